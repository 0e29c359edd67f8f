// Stand-in for RuneLite's side-panel navigation button and its builder.
package net.runelite.client.ui;

import java.awt.image.BufferedImage;

public class NavigationButton
{
	private String tooltip;
	/**
	 * Stored but unread: there is no getIcon here, unlike RuneLite, and the tabs show no icon.
	 */
	private BufferedImage icon;
	private PluginPanel panel;

	public static Builder builder()
	{
		return new Builder();
	}

	public String getTooltip()
	{
		return tooltip;
	}

	public PluginPanel getPanel()
	{
		return panel;
	}

	public static class Builder
	{
		private final NavigationButton button = new NavigationButton();

		public Builder tooltip(String tooltip)
		{
			button.tooltip = tooltip;
			return this;
		}

		public Builder icon(BufferedImage icon)
		{
			button.icon = icon;
			return this;
		}

		public Builder panel(PluginPanel panel)
		{
			button.panel = panel;
			return this;
		}

		public NavigationButton build()
		{
			return button;
		}
	}
}
