// Stand-in for RuneLite's client toolbar: each navigation button's panel becomes a tab of the side panel.
package net.runelite.client.ui;

import javax.inject.Singleton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

@Singleton
public class ClientToolbar
{
	private final JTabbedPane sidePanel = new JTabbedPane(JTabbedPane.RIGHT);

	public void addNavigation(NavigationButton button)
	{
		sidePanel.addTab(button.getTooltip(), new JScrollPane(button.getPanel()));
	}

	public void removeNavigation(NavigationButton button)
	{
		int index = sidePanel.indexOfTab(button.getTooltip());
		if (index >= 0)
		{
			sidePanel.removeTabAt(index);
		}
	}

	public JTabbedPane getSidePanel()
	{
		return sidePanel;
	}
}
