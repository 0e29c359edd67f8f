package com.example.essentialsplus.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/** Shared look of the plugin's cards. */
public final class Ui
{
	public static final Color ACCENT = new Color(0xFF981F);
	public static final Color TEXT = new Color(0xDCDCDC);
	public static final Color CARD = new Color(0x1E1E1E);

	private Ui()
	{
	}

	/** an antialiased copy of the graphics; the caller disposes it */
	public static Graphics2D prepare(Graphics graphics)
	{
		Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		return g;
	}

	/** an accent outline while the component is being dragged (client property "dragging") */
	public static void paintDragOutline(Graphics2D g, Component component)
	{
		if (component instanceof JComponent && Boolean.TRUE.equals(((JComponent) component).getClientProperty("dragging")))
		{
			g.setColor(ACCENT);
			g.drawRoundRect(0, 0, component.getWidth() - 1, component.getHeight() - 1, 8, 8);
		}
	}
}
