// Stand-in for RuneLite's font manager: plain fonts in place of the RuneScape ones.
package net.runelite.client.ui;

import java.awt.Font;

public class FontManager
{
	private static final Font BOLD = new Font(Font.SANS_SERIF, Font.BOLD, 14);
	private static final Font SMALL = new Font(Font.SANS_SERIF, Font.PLAIN, 12);

	public static Font getRunescapeBoldFont()
	{
		return BOLD;
	}

	public static Font getRunescapeSmallFont()
	{
		return SMALL;
	}
}
