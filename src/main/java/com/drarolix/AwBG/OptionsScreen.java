/*
 * Shows a three-row options menu: sound on or off, difficulty, and a row that opens prompt 15 as a
 * dialog. selectedRow, kept between 0 and 2, decides both the highlight drawn in draw and the
 * action handleKey runs on the confirm key. The other softkey saves state and closes the screen.
 */
package com.drarolix.AwBG;

import unnamed.Renderer;
import unnamed.SpriteSetLoader;

public final class OptionsScreen extends GameScreen
{
	private Renderer canvas = BoardGameApp.graphics;
	private int selectedRow = 0;

	public OptionsScreen()
	{
		update();
	}

	final void update()
	{
		BoardGameApp.instance.setMessages(2135, 1014);
	}

	public final void draw()
	{
		BoardGameApp.drawSidebar();

		// Rows are 17 pixels apart, and the block of three is centred above the footer.
		int top = (BoardGameApp.screenHeight - BoardGameApp.footerHeight - 17 * 3) / 2;
		int width = SpriteSetLoader.getCached(16).getAdvance();

		canvas.drawText(BoardGameApp.getString(1103), BoardGameApp.font, 78, 6, 1, 0, 256);
		int row = top + selectedRow * 17;
		int ii;
		for (ii = 0; ii < 156 - width; ii += width)
			canvas.drawTile(16, ii, row, 0, 256);
		canvas.drawTile(17, ii, row, 0, 256);

		String soundMessage = BoardGameApp.getString(2111);
		String soundValue;
		if(BoardGameApp.sound.isRunning())
			soundValue = soundMessage + ": " + BoardGameApp.getString(5001);
		else
			soundValue = soundMessage + ": " + BoardGameApp.getString(5002);
		canvas.drawText(soundValue, font, 78, top  + 4,
			1, 0, 256);

		String difficultyMessage = BoardGameApp.getString(2281);
		// Difficulty 0 to 2 picks one of three consecutive strings starting at 2282.
		String difficultyValue = difficultyMessage + " " + BoardGameApp.getString(2282 + BoardGameApp.instance.difficulty);
		canvas.drawText(difficultyValue, font, 78, top  + 17 + 4,
			1, 0, 256);

		canvas.drawText(BoardGameApp.getString(5012), font, 78, top + 17 * 2 + 4,
			1, 0, 256);
	}

	public final void handleKey(char key)
	{
		boolean redraw = false;
		switch(key)
		{
			case '\ue002':
				// The sound plays even when the selection is already at the edge.
				BoardGameApp.playSound(4000);
				if(selectedRow < 2)
				{
					++selectedRow;
					redraw = true;
				}
				break;
			case '\ue001':
				BoardGameApp.playSound(4000);
				if(selectedRow > 0)
				{
					--selectedRow;
					redraw = true;
				}
				break;
			case '\ue006':
				if(selectedRow == 0)
					BoardGameApp.sound.setRunning(!BoardGameApp.sound.isRunning());
				else if(selectedRow == 1)
					BoardGameApp.instance.difficulty = (BoardGameApp.instance.difficulty + 1) % 3;
				else if(selectedRow == 2)
					BoardGameApp.instance.dialog = new PromptScreen(15);
				redraw = true;
				break;
			case '\ue007':
				// State is saved before the screen closes, so sound and difficulty changes are
				// included.
				BoardGameApp.instance.saveState();
				close();
				redraw = true;
				break;
		}
		if(redraw)
			BoardGameApp.instance.render();
	}

	public final void reset()
	{
	}
}
