package com.example.essentialsplus.helpers;

import java.awt.Color;

/** The Blast Furnace highlight colours; the overlay itself is not part of this build. */
public class BlastFurnaceOverlay
{
	public static final Color DEFAULT_MARK_COLOR = new Color(0x00FFFF);
	public static final Color DEFAULT_READY_COLOR = new Color(0x66FF66);
}
