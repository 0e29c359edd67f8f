// Stand-in for RuneLite's side-panel page.
package net.runelite.client.ui;

import java.awt.Color;
import javax.swing.JPanel;

public abstract class PluginPanel extends JPanel
{
	protected PluginPanel()
	{
		setBackground(new Color(0x282828));
	}
}
