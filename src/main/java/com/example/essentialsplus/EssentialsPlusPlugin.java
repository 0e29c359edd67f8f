package com.example.essentialsplus;

import com.example.essentialsplus.helpers.ChatHelper;
import com.example.essentialsplus.helpers.ItemCharges;
import com.example.essentialsplus.ui.HelpersCard;
import com.example.essentialsplus.wiki.WikiApi;
import com.example.essentialsplus.wiki.WikiOverlay;
import com.example.essentialsplus.wiki.WikiWindows;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.runelite.api.Client;
import net.runelite.api.events.CommandExecuted;
import net.runelite.client.callback.ClientThread;
import net.runelite.client.config.ConfigManager;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.input.MouseManager;
import net.runelite.client.plugins.Plugin;
import net.runelite.client.plugins.PluginDescriptor;
import net.runelite.client.ui.ClientToolbar;
import net.runelite.client.ui.NavigationButton;
import net.runelite.client.ui.PluginPanel;
import net.runelite.client.ui.components.colorpicker.ColorPickerManager;
import net.runelite.client.ui.overlay.OverlayManager;
import okhttp3.OkHttpClient;

@Singleton
@PluginDescriptor(name = "Essentials Plus")
public class EssentialsPlusPlugin extends Plugin
{
	public static final String CONFIG_GROUP = "essentialsplus";

	@Inject
	private Client client;

	@Inject
	private ClientThread clientThread;

	@Inject
	private ConfigManager configManager;

	@Inject
	private ClientToolbar clientToolbar;

	@Inject
	private ColorPickerManager colorPickerManager;

	@Inject
	private MouseManager mouseManager;

	@Inject
	private OverlayManager overlayManager;

	@Inject
	private OkHttpClient okHttpClient;

	@Inject
	private ScheduledExecutorService executor;

	@Inject
	private ItemCharges itemCharges;

	@Inject
	private ChatHelper chatHelper;

	private NavigationButton navigationButton;
	private WikiWindows wikiWindows;
	private WikiOverlay wikiOverlay;

	@Override
	protected void startUp()
	{
		PluginPanel panel = new PluginPanel()
		{
		};
		panel.add(new HelpersCard(this));
		navigationButton = NavigationButton.builder()
			.tooltip("Essentials Plus")
			.icon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
			.panel(panel)
			.build();
		clientToolbar.addNavigation(navigationButton);

		wikiWindows = new WikiWindows(
			new WikiApi(okHttpClient, getHelperValue("wikiUrl", String.class, "https://oldschool.runescape.wiki")),
			executor, client::getCanvasWidth, client::getCanvasHeight,
			getHelperValue("wikiBounds", Rectangle.class, null), bounds -> setHelperOption("wikiBounds", bounds),
			title -> setHelperOption("wikiLastPage", title),
			(window, name) -> { }, (window, range) -> { }, (window, name) -> { }, window -> { },
			(window, name) -> { }, (window, name) -> { }, (window, action) -> { });
		mouseManager.registerMouseListener(wikiWindows);
		mouseManager.registerMouseWheelListener(wikiWindows);
		wikiOverlay = new WikiOverlay(wikiWindows);
		overlayManager.add(wikiOverlay);
	}

	@Override
	protected void shutDown()
	{
		wikiWindows.closeAll();
		overlayManager.remove(wikiOverlay);
		mouseManager.unregisterMouseWheelListener(wikiWindows);
		mouseManager.unregisterMouseListener(wikiWindows);
		clientToolbar.removeNavigation(navigationButton);
	}

	@Subscribe
	public void onCommandExecuted(CommandExecuted command)
	{
		String arguments = String.join(" ", command.getArguments()).trim();
		if (command.getCommand().equalsIgnoreCase("wiki"))
		{
			String title = arguments.isEmpty() ? getHelperValue("wikiLastPage", String.class, null) : arguments;
			if (title != null)
			{
				wikiWindows.open(title, null);
			}
		}
	}

	/** saves a helper option; null unsets it */
	public void setHelperOption(String key, Object value)
	{
		if (value == null)
		{
			configManager.unsetConfiguration(CONFIG_GROUP, key);
		}
		else
		{
			configManager.setConfiguration(CONFIG_GROUP, key, value);
		}
	}

	public boolean isHelperOption(String key)
	{
		return getHelperValue(key, Boolean.class, false);
	}

	public <T> T getHelperValue(String key, Class<T> type, T defaultValue)
	{
		T value = configManager.getConfiguration(CONFIG_GROUP, key, type);
		return value == null ? defaultValue : value;
	}

	public ItemCharges getItemCharges()
	{
		return itemCharges;
	}

	public ChatHelper getChatHelper()
	{
		return chatHelper;
	}

	public ColorPickerManager getColorPickerManager()
	{
		return colorPickerManager;
	}

	public void previewGemstoneCrabSound()
	{
		previewSound("gemstoneCrab");
	}

	public void previewIdleNotifierSound()
	{
		previewSound("idleNotifier");
	}

	private void previewSound(String helper)
	{
		int soundId = getHelperValue(helper + "SoundId", Integer.class, 3925);
		int volume = getHelperValue(helper + "SoundVolume", Integer.class, 64);
		clientThread.invoke(() -> client.playSoundEffect(soundId, volume));
	}
}
