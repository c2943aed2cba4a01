/*
 * Builds the content of a two-button dialog for a numeric prompt type: a title, an optional
 * message and up to two button labels. The constructor's switch either sets string ids, which are
 * resolved after the switch, or writes message directly when a name must be substituted into a
 * template. Several types read the winner or current player from the current popup and cast it to
 * the screen type they expect. closeDialog clears whatever dialog the app holds and renders again.
 */
package com.drarolix.AwBG;

import unnamed.Renderer;
import unnamed.StringUtils;

public final class PromptScreen
{
	Renderer canvas = BoardGameApp.graphics;

	int type = 0;
	String title, message;
	/**
	 * A null entry means that button gets no label.
	 */
	String [] buttonTexts = { null, null };

	public PromptScreen(int promptType)
	{
		type = promptType;

		// An id of zero means no lookup, so a message built directly in the switch is kept.
		int titleId = 0, messageId = 0;

		switch(type)
		{
			case 1:
				titleId = 1104;
				messageId = 5007;
				setButtonIds(2248, 2249);
				break;
			case 2:
				titleId = 5008;
				messageId = 5009;
				// In demo mode the first button uses the app label when there is one, otherwise a
				// fixed string. Full builds get the usual pair.
				if(BoardGameApp.instance.isDemo())
				{
					String labelText = BoardGameApp.instance.getLabel();
					if(labelText != null)
						setButtonTexts(labelText, 1014);
					else
						setButtonIds(5004, 1014);
				}
				else
					setButtonIds(2248, 2249);
				break;
			case 3:
				titleId = 5008;
				messageId = 5009;
				setButtonIds(2248, 2249);
				break;
			case 4:
				titleId = 2246;
				messageId = 2247;
				setButtonIds(2248, 2249);
				break;
			case 5:
			{
				titleId = 5003;
				String url = BoardGameApp.instance.getUrl();
				if(url == null)
				{
					messageId = 5014;
					// Without a URL, only the second button gets a label.
					setButtonIds(0, 1011);
				}
				else
				{
					messageId = 5005;
					String labelText = BoardGameApp.instance.getLabel();
					if(labelText != null)
						setButtonTexts(labelText, 1011);
					else
						setButtonIds(5004, 1011);
				}
				break;
			}
			case 6:
			{
				titleId = 2274;
				// The popup must be a GameScene here. A winner of -1 uses message 2700, the same
				// one type 10 uses when there is no majority.
				GameScene scene = (GameScene)BoardGameApp.instance.popup;
				int winner = scene.winner;
				if(winner == -1)
					messageId = 2700;
				else
				{
					String pl = scene.getLabel(winner);
					message = StringUtils.replace(BoardGameApp.getString(2701), "#a", pl);
				}
				setButtonIds(2248, 2249);
				break;
			}
			case 7:
			{
				titleId = 2274;
				OthelloGameScreen game = (OthelloGameScreen)BoardGameApp.instance.popup;
				int winner = game.leadingSide;
				if(winner == -1)
					messageId = 2700;
				else
				{
					String pl = game.getPlayerName(winner);
					message = StringUtils.replace(BoardGameApp.getString(2701), "#a", pl);
				}
				setButtonIds(2248, 2249);
				break;
			}
			case 8:
			{
				titleId = 4502;
				OthelloGameScreen game = (OthelloGameScreen)BoardGameApp.instance.popup;
				String label = game.current.label;
				message = StringUtils.replace(BoardGameApp.getString(4503), "#a", label);
				setButtonIds(1012, 0);
				break;
			}
			case 9:
				titleId = 2274;
				message = null;
				setButtonIds(1012, 0);
				break;
			case 10:
			{
				titleId = 2274;
				GameBoard board = (GameBoard)BoardGameApp.instance.popup;
				int typ = board.majoritySide();
				// majoritySide 2 names side 1, 1 names side 0, and any other value shows message
				// 2700.
				if(typ == 2)
				{
					String pl = board.moveText(1);
					message = StringUtils.replace(BoardGameApp.getString(2701), "#a", pl);
				}
				else if(typ == 1)
				{
					String pl = board.moveText(0);
					message = StringUtils.replace(BoardGameApp.getString(2701), "#a", pl);
				}
				else
					messageId = 2700;
				setButtonIds(2248, 2249);
				break;
			}
			case 12:
			{
				titleId = 2500;
				messageId = 2501;
				setButtonIds(1012, 0);
				break;
			}
			case 14:
			{
				titleId = 2524;
				message = null;
				setButtonIds(1012, 0);
				break;
			}
			case 15:
				titleId = 5012;
				messageId = 5013;
				setButtonIds(2248, 2249);
				break;
			case 16:
				titleId = 2315;
				message = null;
				setButtonIds(2248, 2249);
				break;
			// Types without a case, such as 11 and 13, get literal title and message strings and
			// the default buttons.
			default:
				title = "title!?";
				message = "question text?";
				setButtonIds(2248, 2249);
		}

		// The ids resolve last, so an id set in the switch overrides any text assigned there.
		if(titleId > 0)
			title = BoardGameApp.resources.findByKey(titleId).getText();
		if(messageId > 0)
			message = BoardGameApp.resources.findByKey(messageId).getText();
	}

	private void setButtonIds(int id1, int id2)
	{
		// An id of 0 or below leaves that button without text.
		if(id1 > 0)
			buttonTexts[0] = BoardGameApp.resources.findByKey(id1).getText();
		else
			buttonTexts[0] = null;
		if(id2 > 0)
			buttonTexts[1] = BoardGameApp.resources.findByKey(id2).getText();
		else
			buttonTexts[1] = null;
	}

	private void setButtonTexts(String text1, int id2)
	{
		// Null or empty text also leaves the first button blank.
		if(text1 == null || text1.length() == 0)
			buttonTexts[0] = null;
		else
			buttonTexts[0] = text1;
		if(id2 > 0)
			buttonTexts[1] = BoardGameApp.resources.findByKey(id2).getText();
		else
			buttonTexts[1] = null;
	}

	static void closeDialog()
	{
		// Clearing the app's dialog reference removes the prompt from what the next render draws.
		BoardGameApp.instance.dialog = null;
		BoardGameApp.instance.render();
	}
}
