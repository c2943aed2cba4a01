/*
 * Offers the languages listed in the C2M-LangList property, or five defaults, and loads the
 * strings for the chosen one. The constructor maps each recognised code to three string ids stored
 * at the same index in nameIds, titleIds and helpIds, and selected indexes all three. handleKey
 * moves selected and applies it on one key. With a single language, nothing is drawn and reset
 * applies that language and closes at once.
 */
package com.drarolix.AwBG;

import unnamed.GameClock;
import unnamed.Renderer;
import unnamed.SpriteSetLoader;
import unnamed.StringUtils;

public final class LanguageScreen extends GameScreen
{
	private Renderer canvas = BoardGameApp.graphics;
	/**
	 * Holds up to five entries, and count says how many are filled.
	 */
	private int [] nameIds = new int [5];
	private int [] titleIds = new int [5];
	private int [] helpIds = new int [5];
	private int count;
	private int selected = 0;

	public LanguageScreen()
	{
		String [] langs = { "en-GB", "fr-FR", "de-DE", "it-IT", "es-ES" };
		String langList = BoardGameApp.instance.getProperty("C2M-LangList");
		if (langList != null)
			langs = StringUtils.split(langList, ",");
		for (int ii = 0; ii < langs.length; ++ii)
		{
			if (langs[ii].trim().equals("en-GB") || langs[ii].trim().equals("en-US"))
			{
				nameIds[count] = 2452;
				titleIds[count] = 5090;
				helpIds[count] = 5095;
			}
			else if (langs[ii].trim().equals("fr-FR"))
			{
				nameIds[count] = 2454;
				titleIds[count] = 5091;
				helpIds[count] = 5096;
			}
			else if (langs[ii].trim().equals("it-IT"))
			{
				nameIds[count] = 2455;
				titleIds[count] = 5092;
				helpIds[count] = 5097;
			}
			else if (langs[ii].trim().equals("de-DE"))
			{
				nameIds[count] = 2451;
				titleIds[count] = 5093;
				helpIds[count] = 5098;
			}
			else if (langs[ii].trim().equals("es-ES"))
			{
				nameIds[count] = 2453;
				titleIds[count] = 5094;
				helpIds[count] = 5099;
			}
			else
				continue;
			++count;
			
			// Stops once all five slots are filled and ignores any further codes.
			if (count >= nameIds.length)
				break;
		}
		update();
	}

	final void update()
	{
		// With one language there is nothing to choose, so the messages are cleared.
		if (count == 1)
		{
			BoardGameApp.instance.setMessages(0, 0);
			return;
		}
		BoardGameApp.instance.setMessage(BoardGameApp.getString(helpIds[selected]), 0);
	}

	public final void draw()
	{
		if (count == 1)
			return;
		
		BoardGameApp.drawSidebar();
		
		// Vertical centring uses the array length of five rows, not count, so a shorter list sits
		// above the centre.
		int top = (BoardGameApp.screenHeight - BoardGameApp.footerHeight - nameIds.length * 17) / 2;
		int width = SpriteSetLoader.getCached(16).getAdvance();

		canvas.drawText(BoardGameApp.getString(titleIds[selected]), BoardGameApp.font, 78, 6, 1, 0, 256);
		int row = top + selected * 17;
		int ii;
		// The highlight row is sprite 16 repeated across up to 156 pixels, finished with sprite 17
		// where the loop stops.
		for (ii = 0; ii < 156 - width; ii += width)
			canvas.drawTile(16, ii, row, 0, 256);
		canvas.drawTile(17, ii, row, 0, 256);
		for (ii = 0; ii < count; ++ii)
		{
			String name = BoardGameApp.getString(nameIds[ii]);
			canvas.drawText(name, BoardGameApp.font, 78, top + 4 + ii * 17, 1, 0, 256);
		}
	}

	public final void handleKey(char key)
	{
		boolean change = false;
		switch(key)
		{
			case '\ue002':
				if (selected < count - 1)
				{
					++selected;
					BoardGameApp.instance.setMessage(BoardGameApp.getString(helpIds[selected]), 0);
					change = true;
				}
				break;
			case '\ue001':
				if (selected > 0)
				{
					--selected;
					BoardGameApp.instance.setMessage(BoardGameApp.getString(helpIds[selected]), 0);
					change = true;
				}
				break;
			case '\ue006':
				applyLanguage();
				close();
				break;
		}
		if (change)
			BoardGameApp.instance.render();
	}

	public final void close()
	{
		// Clears the popup and switches the app to state 1, recording the start time before
		// rendering.
		BoardGameApp.instance.popup = null;
		BoardGameApp.instance.state = 1;
		BoardGameApp.instance.stateStart = GameClock.getTimeCentis();
		BoardGameApp.instance.render();
	}

	public final void reset()
	{
		if (count == 1)
		{
			applyLanguage();
			close();
		}
	}

	private void applyLanguage()
	{
		// Each known name id picks a resource set to refresh. Any other id, including the English
		// entry and an empty list's zero, takes the last branch.
		if (nameIds[selected] == 2454)
		{
			BoardGameApp.resources.refresh(1, 1036);
		}
		else if (nameIds[selected] == 2455)
		{
			BoardGameApp.resources.refresh(1, 1040);
		}
		else if (nameIds[selected] == 2451)
		{
			BoardGameApp.resources.refresh(1, 1031);
		}
		else if (nameIds[selected] == 2453)
		{
			BoardGameApp.resources.refresh(1, 1034);
		}
		else
		{
			BoardGameApp.resources.refresh(1, 1033);
		}
		
	}
}
