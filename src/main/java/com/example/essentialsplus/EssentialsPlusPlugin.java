/*
 * Registers the plugin's side panel with the helpers card, and creates the in-game wiki windows,
 * which get mouse input from the canvas and are drawn by an overlay. The "wiki" and "player" chat
 * commands open pages in these windows. A player page combines a blocking hiscore lookup (run on
 * the executor), gains from the player's stored snapshots when the player is tracked, and the worn
 * equipment read on the client thread. Helper options, the tracked-player list, the last wiki page
 * and the window bounds are all stored as configuration under one group. startUp must run before
 * any command arrives, because it creates the windows and the history; shutDown undoes the
 * registrations.
 */
package com.example.essentialsplus;

import com.example.essentialsplus.helpers.ChatHelper;
import com.example.essentialsplus.helpers.ItemCharges;
import com.example.essentialsplus.player.PlayerHiscoreHistory;
import com.example.essentialsplus.ui.HelpersCard;
import com.example.essentialsplus.wiki.WikiApi;
import com.example.essentialsplus.wiki.WikiOverlay;
import com.example.essentialsplus.wiki.WikiWindow;
import com.example.essentialsplus.wiki.WikiWindows;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.swing.JOptionPane;

import net.runelite.api.Client;
import net.runelite.api.ItemComposition;
import net.runelite.api.Player;
import net.runelite.api.events.CommandExecuted;
import net.runelite.client.callback.ClientThread;
import net.runelite.client.config.ConfigManager;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.game.ItemManager;
import net.runelite.client.hiscore.HiscoreClient;
import net.runelite.client.hiscore.HiscoreResult;
import net.runelite.client.hiscore.HiscoreSkill;
import net.runelite.client.hiscore.Skill;
import net.runelite.client.input.MouseManager;
import net.runelite.client.plugins.Plugin;
import net.runelite.client.plugins.PluginDescriptor;
import net.runelite.client.ui.ClientToolbar;
import net.runelite.client.ui.NavigationButton;
import net.runelite.client.ui.PluginPanel;
import net.runelite.client.ui.components.colorpicker.ColorPickerManager;
import net.runelite.client.ui.overlay.OverlayManager;
import okhttp3.OkHttpClient;

/**
 * A single instance per injector, so the helpers card and every window callback reach the same
 * windows and history.
 */
@Singleton
@PluginDescriptor(name = "Essentials Plus")
public class EssentialsPlusPlugin extends Plugin
{
	/**
	 * Every helper option lives under this group; the tests read saved values back under the same
	 * name.
	 */
	public static final String CONFIG_GROUP = "essentialsplus";
	/**
	 * Prefix of a player window's content key; playerProgressAction strips it off again to get the
	 * name back.
	 */
	private static final String PLAYER = "player:";
	/** an equipment slot holding an item holds its id plus this */
	private static final int ITEM_OFFSET = 512;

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

	/**
	 * Runs the hiscore lookups off the calling thread, because they block and then also wait on
	 * the client thread.
	 */
	@Inject
	private ScheduledExecutorService executor;

	@Inject
	private HiscoreClient hiscoreClient;

	@Inject
	private ItemManager itemManager;

	@Inject
	private ItemCharges itemCharges;

	@Inject
	private ChatHelper chatHelper;

	/**
	 * These four are created in startUp and are null before it runs.
	 */
	private NavigationButton navigationButton;
	private WikiWindows wikiWindows;
	private WikiOverlay wikiOverlay;
	/**
	 * Holds snapshots only for tracked players, stored through the config manager.
	 */
	private PlayerHiscoreHistory history;

	@Override
	protected void startUp()
	{
		// The empty anonymous subclass is needed because PluginPanel is abstract.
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

		// The live clock is UTC; the tests build histories with fixed or offset clocks instead.
		history = new PlayerHiscoreHistory(configManager, Clock.systemUTC());
		// The canvas size is read through suppliers, so each call sees the current size. Saved
		// bounds are null until a window is first moved, and each move saves them again. Every
		// page title shown is saved as the last page. The player callbacks that follow cover
		// search, range change, tracking toggle, the tracked list, opening a listed name in that
		// player's keyed window, untracking, and the refresh and reset links. A range change
		// simply re-renders the page.
		wikiWindows = new WikiWindows(
			new WikiApi(okHttpClient, getHelperValue("wikiUrl", String.class, "https://oldschool.runescape.wiki")),
			executor, client::getCanvasWidth, client::getCanvasHeight,
			getHelperValue("wikiBounds", Rectangle.class, null), bounds -> setHelperOption("wikiBounds", bounds),
			title -> setHelperOption("wikiLastPage", title),
			this::searchPlayer, (window, range) -> playerProgressAction(window, "refresh"),
			this::togglePlayerTracking, window -> showTrackedPlayers(), (window, name) -> showPlayer(null, name),
			this::untrackPlayer, this::playerProgressAction);
		// Without these listeners, clicks and wheel turns on the canvas would never reach the
		// windows.
		mouseManager.registerMouseListener(wikiWindows);
		mouseManager.registerMouseWheelListener(wikiWindows);
		wikiOverlay = new WikiOverlay(wikiWindows);
		overlayManager.add(wikiOverlay);
	}

	@Override
	protected void shutDown()
	{
		// Windows close first, and the registrations are then removed in the reverse of their
		// order in startUp.
		wikiWindows.closeAll();
		overlayManager.remove(wikiOverlay);
		mouseManager.unregisterMouseWheelListener(wikiWindows);
		mouseManager.unregisterMouseListener(wikiWindows);
		clientToolbar.removeNavigation(navigationButton);
	}

	@Subscribe
	public void onCommandExecuted(CommandExecuted command)
	{
		// Joining with spaces turns "wiki Abyssal whip" into the single title "Abyssal whip"; the
		// trim makes blank arguments count as none.
		String arguments = String.join(" ", command.getArguments()).trim();
		if (command.getCommand().equalsIgnoreCase("wiki"))
		{
			// With no title, the last page shown is reopened; if none was ever saved, the value is
			// null and nothing opens.
			String title = arguments.isEmpty() ? getHelperValue("wikiLastPage", String.class, null) : arguments;
			if (title != null)
			{
				wikiWindows.open(title, null);
			}
		}
		else if (command.getCommand().equalsIgnoreCase("player") && !arguments.isEmpty())
		{
			// A null window means the player's keyed window is reused, or created when there is
			// none.
			showPlayer(null, arguments);
		}
	}

	/** shows the player in the window, or in the window of their key (a new one when none) */
	private void showPlayer(WikiWindow window, String name)
	{
		// The key is case-sensitive, so the same player typed with other capitals gets a separate
		// window.
		String key = PLAYER + name;
		if (window == null)
		{
			// Only a new or keyed window shows the placeholder; a given window keeps its old
			// content until the lookup finishes.
			wikiWindows.openContent(key, name, "<p>Looking up " + name + "...</p>");
		}
		executor.execute(() ->
		{
			String html;
			try
			{
				html = playerHtml(window, key, name);
			}
			catch (IOException e)
			{
				// A failed lookup still fills the window, with the exception's message in the
				// text.
				html = "<p>Could not look up " + name + ": " + e.getMessage() + "</p>";
			}
			if (window == null)
			{
				wikiWindows.updateContent(key, name, html, Collections.emptyMap());
			}
			else
			{
				wikiWindows.updateContent(window, key, name, html, Collections.emptyMap());
			}
			// Tracking is an exact, case-sensitive match against the saved list.
			wikiWindows.setPlayerTracked(key, trackedPlayers().contains(name));
		});
	}

	/** the player's levels and XP, gains when tracked, and worn equipment when in view */
	private String playerHtml(WikiWindow window, String key, String name) throws IOException
	{
		// A null result means the name has no hiscore entry.
		HiscoreResult result = hiscoreClient.lookup(name);
		if (result == null)
		{
			return "<p>" + name + " is not on the hiscores.</p>";
		}
		boolean tracked = trackedPlayers().contains(name);
		// The range comes from the given window, or from the window holding this key.
		PlayerHiscoreHistory.Range range = window == null ? wikiWindows.playerStatsRange(key) : window.playerStatsRange();
		Map<HiscoreSkill, Long> gains = Collections.emptyMap();
		if (tracked)
		{
			// The current result is recorded before gains are computed, so each refresh of a
			// tracked player adds a snapshot.
			history.record(result);
			gains = history.gains(result, range);
		}
		// The gains column, headed with the range's text, appears only for tracked players.
		StringBuilder html = new StringBuilder("<table><tr><th align=left>Skill</th><th>Level</th><th>XP</th>")
			.append(tracked ? "<th>" + range + "</th>" : "").append("</tr>");
		for (HiscoreSkill skill : HiscoreSkill.values())
		{
			// Skills missing from the result are skipped, not shown as zero.
			Skill entry = result.getSkill(skill);
			if (entry != null)
			{
				html.append("<tr><td>").append(skill.getName()).append("</td><td align=right>").append(entry.getLevel())
					.append(String.format("</td><td align=right>%,d</td>", entry.getExperience()))
					.append(tracked ? String.format("<td align=right>+%,d</td>", gains.getOrDefault(skill, 0L)) : "")
					.append("</tr>");
			}
		}
		html.append("</table>");

		// Chooses High Alchemy values over Grand Exchange prices for the equipment table.
		boolean ha = window == null ? wikiWindows.playerHaPrices(key) : window.playerHaPrices();
		// players in view and item definitions are the game's state: read them on the client thread
		CompletableFuture.runAsync(() ->
		{
			for (Player player : client.getPlayers())
			{
				// Matching here ignores case, unlike the tracked check; each matching player in
				// view adds a table.
				if (name.equalsIgnoreCase(player.getName()))
				{
					html.append("<h3>Equipment (").append(ha ? "High Alchemy" : "Grand Exchange").append(")</h3><table>");
					long total = 0;
					for (int slot : player.getPlayerComposition().getEquipmentIds())
					{
						if (slot < ITEM_OFFSET)
						{
							continue; // an empty slot, or a body part's kit
						}
						// A slot value of 600, for example, gives item id 88.
						int itemId = slot - ITEM_OFFSET;
						ItemComposition item = itemManager.getItemComposition(itemId);
						// Prices are summed into a long, so large totals do not overflow an int.
						int price = ha ? item.getHaPrice() : itemManager.getItemPrice(itemId);
						total += price;
						html.append(String.format("<tr><td>%s</td><td align=right>%,d</td></tr>", item.getName(), price));
					}
					html.append(String.format("<tr><td><b>Total</b></td><td align=right><b>%,d</b></td></tr></table>", total));
				}
			}
		}, clientThread::invoke).join();
		// The "action:" links come back through the window's callback to playerProgressAction.
		return html.append("<p><a href=\"action:refresh\">Refresh</a> &nbsp; <a href=\"action:reset\">Reset progress</a></p>")
			.toString();
	}

	private List<String> trackedPlayers()
	{
		String saved = getHelperValue("trackedPlayers", String.class, "");
		// The list is stored as one comma-joined string; a fresh ArrayList lets callers add and
		// remove names.
		return saved.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(saved.split(",")));
	}

	private void saveTrackedPlayers(List<String> names)
	{
		// An empty list unsets the key rather than saving an empty string.
		setHelperOption("trackedPlayers", names.isEmpty() ? null : String.join(",", names));
	}

	private void searchPlayer(WikiWindow window, String currentName)
	{
		// The dialog returns null when cancelled; null and blank input are ignored, and other
		// input is trimmed.
		String name = JOptionPane.showInputDialog(client.getCanvas(), "Player name", currentName);
		if (name != null && !name.isBlank())
		{
			showPlayer(window, name.trim());
		}
	}

	private void togglePlayerTracking(WikiWindow window, String name)
	{
		List<String> tracked = trackedPlayers();
		// remove returns false when the name is absent, so one call both untracks and tracks.
		if (!tracked.remove(name))
		{
			tracked.add(name);
		}
		saveTrackedPlayers(tracked);
		// Re-rendering updates the tracked flag, the gains column, and records a first snapshot
		// once the player is tracked.
		showPlayer(window, name);
	}

	private void showTrackedPlayers()
	{
		StringBuilder html = new StringBuilder();
		for (String name : trackedPlayers())
		{
			// %1$s reuses the single name argument for both links and their text.
			html.append(String.format("<p><a href=\"open:%1$s\">%1$s</a> &nbsp; <a href=\"untrack:%1$s\">Untrack</a></p>", name));
		}
		// The fixed key "tracked" makes the list reuse its own window.
		wikiWindows.openContent("tracked", "Tracked players", html.length() == 0 ? "<p>No players are tracked.</p>" : html.toString());
	}

	private void untrackPlayer(WikiWindow window, String name)
	{
		List<String> tracked = trackedPlayers();
		tracked.remove(name);
		saveTrackedPlayers(tracked);
		// Clears the flag on that player's window, if one is open.
		wikiWindows.setPlayerTracked(PLAYER + name, false);
		showTrackedPlayers();
	}

	/** "refresh" looks the window's player up again; "reset" first forgets their progress */
	private void playerProgressAction(WikiWindow window, String action)
	{
		// The window must hold a player key; the name is everything after the prefix.
		String name = window.contentKey.substring(PLAYER.length());
		if (action.equals("reset"))
		{
			// Once the history is cleared, the refresh below records a new snapshot, so gains
			// start again from +0.
			history.clear(name);
		}
		showPlayer(window, name);
	}

	/** saves a helper option; null unsets it */
	public void setHelperOption(String key, Object value)
	{
		// Unsetting keeps the key out of the saved settings entirely, so reads fall back to their
		// defaults.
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
		// An unset option reads as false.
		return getHelperValue(key, Boolean.class, false);
	}

	public <T> T getHelperValue(String key, Class<T> type, T defaultValue)
	{
		T value = configManager.getConfiguration(CONFIG_GROUP, key, type);
		// A key that was never set reads as null, so the caller's default applies.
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
		// Keys are "<helper>SoundId" and "<helper>SoundVolume"; untouched helpers play sound 3925
		// at volume 64.
		int soundId = getHelperValue(helper + "SoundId", Integer.class, 3925);
		int volume = getHelperValue(helper + "SoundVolume", Integer.class, 64);
		// Playback is handed to the client thread.
		clientThread.invoke(() -> client.playSoundEffect(soundId, volume));
	}
}
