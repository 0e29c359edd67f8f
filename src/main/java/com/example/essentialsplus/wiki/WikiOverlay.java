/*
 * Paints every wiki window onto the game canvas on the top layer, in the order the list yields
 * them, so a later window covers an earlier one; closed windows draw nothing themselves.
 */
package com.example.essentialsplus.wiki;

import java.awt.Dimension;
import java.awt.Graphics2D;

import net.runelite.client.ui.overlay.Overlay;
import net.runelite.client.ui.overlay.OverlayLayer;
import net.runelite.client.ui.overlay.OverlayPosition;

/** Draws the wiki windows over the game canvas, back to front. */
public class WikiOverlay extends Overlay
{
    final WikiWindows windows;

    public WikiOverlay(WikiWindows windows)
    {
        this.windows = windows;
        setPosition(OverlayPosition.DYNAMIC);
        setLayer(OverlayLayer.ALWAYS_ON_TOP);
    }

    @Override
    public Dimension render(Graphics2D graphics)
    {
        for (WikiWindow window : windows.windows())
        {
            window.render(graphics);
        }
        // Null: the overlay reports no size of its own, and each window draws at its own bounds.
        return null;
    }
}
