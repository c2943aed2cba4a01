/*
 * Builds a paged text screen whose title and body depend on the app state, which the constructor
 * reads once. State 7 fills a template from app properties. State 8 assembles a body from several
 * strings, with optional demo, debug and purchase parts. States 9 to 12 show a fixed text and note
 * whether the matching rulesShown flag is still false. The constructor then cuts the body into
 * pages, draw shows the slice for currentPage, and handleKey moves currentPage or closes the
 * screen.
 */
package com.drarolix.AwBG;

import unnamed.StringUtils;

final public class HelpScreen extends GameScreen
{
	private int currentPage = 0;
	private int pageCount;
	private String title, content;
	/**
	 * Holds each page's start offset plus one end offset after the last page, so the 50 slots
	 * allow at most 49 pages.
	 */
	private int [] screenOffsets = new int [50];
	/**
	 * True when the matching rulesShown entry was false. It selects the softkey messages in update
	 * and decides which of two keys closes the screen.
	 */
	private boolean isInfo = false;

	public HelpScreen()
	{
		switch(BoardGameApp.instance.state)
		{
			case 7:
				this.title = BoardGameApp.getString(2150);
				this.content = BoardGameApp.getString(2152);

				String game = BoardGameApp.instance.getProperty("MIDlet-Name");
				if( game== null )
				{
					game = BoardGameApp.getString(1000);
				}

				String version = BoardGameApp.instance.getProperty("MIDlet-Version");
				if( version== null )
				{
					version = BoardGameApp.getString(1001);
				}

				String vendor = BoardGameApp.instance.getProperty("MIDlet-Vendor");
				if( vendor== null )
				{
					vendor = "Example Vendor Inc";
				}

				String build = BoardGameApp.getString(1002);
				String l2010 = "2010";

				int buildy;
				int l2010y;

				try
				{
					buildy  = Integer.parseInt(build);
					l2010y  = Integer.parseInt(l2010);
				}
				catch(NumberFormatException ex)
				{
					buildy  = 9900;
					l2010y  = 9999;
				}

				// A build value that parses below the second value gives a range, so 2008 becomes
				// "2008-2010". If either parse fails, both fall back, and 9900 < 9999 yields
				// "9900-9999".
				if( buildy < l2010y )
				{
					build = String.valueOf(buildy) + "-" + String.valueOf(l2010y);
				}
				else
				{
					build = String.valueOf(buildy);
				}

				content = StringUtils.replace(content, "#game", game);
				// The version gets a "v" prefix, so "1.2" becomes "v1.2".
				content = StringUtils.replace(content, "#version", "v" + version);
				content = StringUtils.replace(content, "#year", build);
				content = StringUtils.replace(content, "#vendor", vendor);

			break;
			case 8:
			{
				this.title = BoardGameApp.getString(1112);
				String paragraph = "\n\n";
				String newline = "\n";
				StringBuffer sb = new StringBuffer();

				if (BoardGameApp.instance.isDemo())
				{
					sb.append(BoardGameApp.getString(5087) + paragraph);
				}
				sb.append(BoardGameApp.getString(5080) + newline);
				if (Util.debug)
				{
					sb.append(newline + BoardGameApp.getString(5088) + newline);
				}

				sb.append(newline + BoardGameApp.getString(5081) + paragraph);
				sb.append(BoardGameApp.getString(5083) + paragraph);

				String buysetup = BoardGameApp.instance.getProperty("C2M-BuySetup");
				// The purchase line is added only when the C2M-BuySetup property contains "menu"
				// and a URL exists. Demo and full builds get different strings.
				if(buysetup != null && buysetup.indexOf("menu") != -1 && BoardGameApp.instance.getUrl() != null)
				{
					if(BoardGameApp.instance.isDemo())
						sb.append(BoardGameApp.getString(5085) + paragraph);
					else
						sb.append(BoardGameApp.getString(5084) + paragraph);
				}

				sb.append(BoardGameApp.getString(5086));
				this.content = sb.toString();

				int gameSize = Util.gameCount;

				this.content = StringUtils.replace(this.content, "#n", String.valueOf(gameSize));

				// #a and #b get the same value: the label if it is set, otherwise one of two fixed
				// strings chosen by demo mode.
				String label = BoardGameApp.instance.getLabel();
				if(label != null)
				{
					this.content = StringUtils.replace(this.content, "#a", label);
					this.content = StringUtils.replace(this.content, "#b", label);
				}
				else if(BoardGameApp.instance.isDemo())
				{
					this.content = StringUtils.replace(this.content, "#a", BoardGameApp.getString(5003));
					this.content = StringUtils.replace(this.content, "#b", BoardGameApp.getString(5003));
				}
				else
				{
					this.content = StringUtils.replace(this.content, "#a", BoardGameApp.getString(2357));
					this.content = StringUtils.replace(this.content, "#b", BoardGameApp.getString(2357));
				}
			}
			break;
			case 9:
			{
				this.title = BoardGameApp.getString(2313);
				this.content = BoardGameApp.getString(3350);
				isInfo = !BoardGameApp.instance.rulesShown[0];
				break;
			}
			case 10:
			{
				this.title = BoardGameApp.getString(2319);
				this.content = BoardGameApp.getString(2750);
				isInfo = !BoardGameApp.instance.rulesShown[1];
				break;
			}
			case 11:
			{
				this.title = BoardGameApp.getString(2317);
				this.content = BoardGameApp.getString(4550);
				isInfo = !BoardGameApp.instance.rulesShown[2];
				break;
			}
			case 12:
			{
				this.title = BoardGameApp.getString(2315);
				this.content = BoardGameApp.getString(2550);
				isInfo = !BoardGameApp.instance.rulesShown[3];
				break;
			}
		}
		
		// Split the text into pages that fit the screen
		int linesPerPage = (BoardGameApp.screenHeight - BoardGameApp.footerHeight - 30) / font.getLineHeight();
		int pos = 0, line = 0;
		int max = content.length();
		int measured, step;
		screenOffsets[0] = 0;
		pageCount = 1;
		// Each pass takes as many characters as fit in 160 pixels from pos, then skips one more
		// character as the line break. After linesPerPage lines, the next start, clamped to max,
		// is stored and a new page begins. With a 208 pixel screen, a 20 pixel footer and 16 pixel
		// lines, for example, a page holds (208 - 20 - 30) / 16 = 9 lines.
		while(pos < max)
		{
			measured = font.fitLength(content, pos, 160, false);
			step = measured + 1;
			++line;
			pos += step;
			if(line >= linesPerPage)
			{
				screenOffsets[pageCount] = pos < max ? pos : max;
				++pageCount;
				line = 0;
			}
		}
		// If the text ended exactly on a page boundary, the loop already opened an empty page, so
		// that page is dropped. The end offset then overwrites that slot with pos - 1, which takes
		// back the skipped character counted after the last line.
		if(line == 0)
			--pageCount;
		screenOffsets[pageCount] = pos - 1;
		update();
	}

	final void update()
	{
		if(isInfo)
			BoardGameApp.instance.setMessages(2103, 0);
		else
			BoardGameApp.instance.setMessages(0, 1014);
	}

	public final void draw()
	{
		BoardGameApp.drawSidebar();

		display.drawText(title, font, BoardGameApp.screenWidth / 2, 6, 1, 0, 256);
		// The slice runs from this page's start to the next stored offset, which is why the array
		// keeps one end offset past the last page.
		String activeText = content.substring(screenOffsets[currentPage], screenOffsets[currentPage + 1]);
		BoardGameApp.drawWrappedText(activeText, 4, 30, 160, 0);
		if(pageCount > 1)
		{
			// The scroll thumb is (barLength - 2) / pageCount high and moves down by that much per
			// page. For example, barLength 158 with 3 pages gives a 52 pixel thumb at y 30, 82 and
			// 134.
			final int barLength = (BoardGameApp.screenHeight - 30 - BoardGameApp.footerHeight);
			display.fillRect(65535, 168, 30, 5, barLength, 255);
			display.fillRect(63503, 169, 30 + currentPage * (barLength - 2) / pageCount, 3, (barLength - 2) / pageCount, 255);
		}
	}

	public final void reset()
	{
	}

	public final void handleKey(char key)
	{
		// Step through pages
		boolean redraw = false;
		switch(key)
		{
			case '\ue001':
				// Paging stops at the first and last page without wrapping, and only an actual
				// change triggers a render.
				if(currentPage > 0)
				{
					--currentPage;
					redraw = true;
				}
				break;
			case '\ue002':
				if(currentPage < pageCount - 1)
				{
					++currentPage;
					redraw = true;
				}
				break;
		}
		// Which key closes the screen depends on isInfo, so the other key does nothing here.
		if(key == '\ue006' && isInfo)
		{
			close();
			redraw = true;
		}
		else if( key == '\ue007' && !isInfo)
		{
			close();
			redraw = true;
		}
		if(redraw)
			BoardGameApp.instance.render();
	}
}
