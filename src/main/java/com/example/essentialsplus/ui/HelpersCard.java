/*
 * Builds a side-panel card of helper checkboxes, grouped under category headings and filtered live
 * by a search field, each bound to one boolean helper option on the plugin. Ticking a box writes
 * its option through setHelperOption, and refresh() pulls the stored values back into the boxes.
 * Right-clicking a box builds a fresh popup menu from the option values stored at that moment.
 * Each menu item writes its own key straight back to the plugin, so no menu state is kept between
 * openings. Hotkey items open a modal capture dialog, and colour items open the library colour
 * picker, which also write through setHelperOption.
 */
package com.example.essentialsplus.ui;

import com.example.essentialsplus.EssentialsPlusPlugin;
import com.example.essentialsplus.helpers.BlastFurnaceOverlay;
import com.example.essentialsplus.helpers.GemstoneCrabHelper;
import com.example.essentialsplus.helpers.TimerTextSize;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.runelite.client.config.Keybind;
import net.runelite.client.ui.FontManager;
import net.runelite.client.ui.components.colorpicker.RuneliteColorPicker;
import net.runelite.client.ui.overlay.OverlayPosition;

/**
 * Helper toggles, grouped by category and filterable by a search field. Each helper has its own right-click
 * menu; the two attack timers share one (prefixed by feature).
 */
public class HelpersCard extends JPanel
{
	/**
	 * All reads and writes of option values go through this plugin reference; the card keeps no
	 * copies of option values apart from the checkbox selection states.
	 */
	private final EssentialsPlusPlugin plugin;
	/**
	 * Category name to its outer section panel (heading plus rows). Insertion order is the order
	 * sections are added to the card, so categories appear in the order addHelper first sees them.
	 */
	private final Map<String, JPanel> categorySections = new LinkedHashMap<>();
	/**
	 * Category name to the inner panel that holds only that category's checkboxes; filterHelpers
	 * casts every child to JCheckBox, so nothing else may be added here.
	 */
	private final Map<String, JPanel> categoryRows = new LinkedHashMap<>();
	/**
	 * Its text is the filter query; every document change re-runs filterHelpers, so the view never
	 * lags the typed text.
	 */
	private final JTextField searchField = new JTextField();

	/**
	 * The label and tooltip set here are also the text the search matches against, so changing
	 * wording changes which queries find a helper.
	 */
	private final JCheckBox attackDistance = box("Attack Distance", "Outlines bow and crossbow range based on the active style. Right-click for options.");
	private final JCheckBox attackTimer = box("Attack timer", "Ticks until your next attack, above your head. Right-click for options");
	private final JCheckBox enemyAttackStyle = box("Enemy attack style", "Melee, range or mage icon above NPCs attacking you. Right-click for options");
	private final JCheckBox enemyAttackTimer = box("Enemy attack timer", "Ticks until attacking NPCs hit next, above their heads. Right-click for options");
	private final JCheckBox gemstoneCrab = box("Gemstone Crab", "Alerts at selected health thresholds while you are fighting the Gemstone Crab. Right-click for notification options.");
	private final JCheckBox itemInformation = box("Item information", "Shows item prices, banked quantities and charge information. Right-click for options.");
	private final JCheckBox treeCooldowns = box("Tree cooldowns", "Respawn countdown on felled trees and remaining chopping time. Right-click for options");
	private final JCheckBox blastFurnace = box("Blast Furnace", "Highlights conveyor belt, bar dispenser & bank chest, shows coal in furnace, coffer time, and bars craftable from bank ores. Right-click for options");
	private final JCheckBox chatHelper = box("Chat helper", "Auto-clear after one minute, duplicate collapsing, spam filtering, name highlighting, and copying. Right-click for options");
	private final JCheckBox worldHopTracker = box("World hop tracker", "Show world-hop attempts per hour and today in chat. Right-click for hop hotkeys and filters.");
	private final JCheckBox playerHoverStats = box("Player hover stats", "Hold a hotkey over another player to show stats. Right-click to set the hotkey.");
	private final JCheckBox npcHoverStats = box("NPC hover stats", "Hold a hotkey over an NPC to show combat stats. Right-click to set the hotkey.");
	private final JCheckBox idleNotifier = box("Idle Notifier", "Blink and play a sound after a sustained activity ends. Right-click for timing, sound, and repeat options.");

	/**
	 * Wiring order matters: each checkbox gets its action listener and right-click menu, then
	 * addHelper places it, and refresh() runs last so boxes show stored state rather than their
	 * unticked default.
	 */
	public HelpersCard(EssentialsPlusPlugin plugin)
	{
		this.plugin = plugin;
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(6, 10, 8, 10));

		JLabel title = new JLabel("Helpers");
		title.setFont(FontManager.getRunescapeBoldFont());
		title.setForeground(Ui.ACCENT);
		title.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
		add(title);

		JLabel searchLabel = new JLabel("Search helpers");
		searchLabel.setForeground(Color.LIGHT_GRAY);
		searchLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		add(searchLabel);

		searchField.setToolTipText("Search helper names and descriptions");
		searchField.setAlignmentX(Component.LEFT_ALIGNMENT);
		searchField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 26));
		// Insert, remove and attribute changes all refilter, so typing, deleting or pasting over
		// the text are handled the same way.
		searchField.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void insertUpdate(DocumentEvent e) { filterHelpers(); }

			@Override
			public void removeUpdate(DocumentEvent e) { filterHelpers(); }

			@Override
			public void changedUpdate(DocumentEvent e) { filterHelpers(); }
		});
		add(searchField);

		// Action events fire only on user clicks, so this writes the new tick state under the same
		// key refresh() reads back.
		attackDistance.addActionListener(e -> plugin.setHelperOption("attackDistance", attackDistance.isSelected()));
		attackDistance.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				// Both checks are used because the popup-trigger gesture differs by platform;
				// accepting any right-button press as well makes the menu open on press
				// everywhere.
				if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
				{
					// A new menu is built on every press, so it always reflects the values stored
					// at that moment.
					attackDistanceMenu().show(attackDistance, e.getX(), e.getY());
				}
			}
		});
		addHelper("Combat", attackDistance);

		attackTimer.addActionListener(e -> plugin.setHelperOption("attackTimer", attackTimer.isSelected()));
		enemyAttackTimer.addActionListener(e -> plugin.setHelperOption("enemyAttackTimer", enemyAttackTimer.isSelected()));
		// The two timer boxes share buildMenu through optionsMenu, distinguished only by key
		// prefix, display name and default colour; the enemy timer defaults to an orange tint and
		// the player timer to white.
		optionsMenu(attackTimer, "attackTimer", "Attack timer", Color.WHITE);
		optionsMenu(enemyAttackTimer, "enemyAttackTimer", "Enemy attack timer", new Color(0xFF7043));
		addHelper("Combat", attackTimer);
		addHelper("Combat", enemyAttackTimer);

		enemyAttackStyle.addActionListener(e -> plugin.setHelperOption("enemyAttackStyle", enemyAttackStyle.isSelected()));
		enemyAttackStyle.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
				{
					styleMenu().show(enemyAttackStyle, e.getX(), e.getY());
				}
			}
		});
		addHelper("Combat", enemyAttackStyle);

		gemstoneCrab.addActionListener(e -> plugin.setHelperOption("gemstoneCrab", gemstoneCrab.isSelected()));
		gemstoneCrab.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
				{
					gemstoneCrabMenu().show(gemstoneCrab, e.getX(), e.getY());
				}
			}
		});
		addHelper("Combat", gemstoneCrab);

		itemInformation.addActionListener(e -> plugin.setHelperOption("itemInformation", itemInformation.isSelected()));
		itemInformation.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
				{
					itemInformationMenu().show(itemInformation, e.getX(), e.getY());
				}
			}
		});
		addHelper("Items", itemInformation);

		treeCooldowns.addActionListener(e -> plugin.setHelperOption("treeCooldowns", treeCooldowns.isSelected()));
		treeCooldowns.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
				{
					treeMenu().show(treeCooldowns, e.getX(), e.getY());
				}
			}
		});
		addHelper("Skilling", treeCooldowns);

		blastFurnace.addActionListener(e -> plugin.setHelperOption("blastFurnace", blastFurnace.isSelected()));
		blastFurnace.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
				{
					blastFurnaceMenu().show(blastFurnace, e.getX(), e.getY());
				}
			}
		});
		addHelper("Skilling", blastFurnace);

		chatHelper.addActionListener(e -> plugin.setHelperOption("chatHelper", chatHelper.isSelected()));
		chatHelper.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
				{
					chatMenu().show(chatHelper, e.getX(), e.getY());
				}
			}
		});
		addHelper("Utility", chatHelper);

		worldHopTracker.addActionListener(e -> plugin.setHelperOption("worldHopTracker", worldHopTracker.isSelected()));
		worldHopTracker.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
				{
					worldHopMenu().show(worldHopTracker, e.getX(), e.getY());
				}
			}
		});
		addHelper("Utility", worldHopTracker);

		playerHoverStats.addActionListener(e -> plugin.setHelperOption("playerHoverStats", playerHoverStats.isSelected()));
		playerHoverStats.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
				{
					playerHoverMenu().show(playerHoverStats, e.getX(), e.getY());
				}
			}
		});
		// Added to Combat after Items, Skilling and Utility already exist, yet it lands in the
		// existing Combat rows panel, so Combat ends with attack distance, both timers, attack
		// style, gemstone crab, then the two hover-stat boxes.
		addHelper("Combat", playerHoverStats);

		npcHoverStats.addActionListener(e -> plugin.setHelperOption("npcHoverStats", npcHoverStats.isSelected()));
		npcHoverStats.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
				{
					npcHoverMenu().show(npcHoverStats, e.getX(), e.getY());
				}
			}
		});
		addHelper("Combat", npcHoverStats);

		idleNotifier.addActionListener(e -> plugin.setHelperOption("idleNotifier", idleNotifier.isSelected()));
		idleNotifier.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
				{
					idleNotifierMenu().show(idleNotifier, e.getX(), e.getY());
				}
			}
		});
		addHelper("Utility", idleNotifier);

		// Must follow every addHelper call so each box already exists in its section when its
		// stored value is applied.
		refresh();
	}

	/**
	 * Creates a category section lazily the first time a category name is seen, appending it to
	 * the card, then adds the checkbox to that category's rows panel. For example, the first call
	 * with "Combat" creates heading and rows; later "Combat" calls only append rows.
	 */
	private void addHelper(String category, JCheckBox helper)
	{
		// A null lookup is the signal that this category is new; both maps are filled together
		// below, so they always hold the same keys.
		JPanel section = categorySections.get(category);
		if (section == null)
		{
			section = new JPanel();
			section.setOpaque(false);
			section.setLayout(new BoxLayout(section, BoxLayout.Y_AXIS));
			// Left alignment on heading, rows and section is needed because BoxLayout aligns
			// children by alignmentX; mixed values would offset the rows horizontally.
			section.setAlignmentX(Component.LEFT_ALIGNMENT);
			JLabel heading = new JLabel(category);
			heading.setFont(FontManager.getRunescapeBoldFont());
			heading.setForeground(Ui.ACCENT);
			heading.setBorder(BorderFactory.createEmptyBorder(8, 0, 2, 0));
			heading.setAlignmentX(Component.LEFT_ALIGNMENT);
			section.add(heading);
			JPanel rows = new JPanel();
			rows.setOpaque(false);
			rows.setLayout(new BoxLayout(rows, BoxLayout.Y_AXIS));
			rows.setAlignmentX(Component.LEFT_ALIGNMENT);
			section.add(rows);
			categorySections.put(category, section);
			categoryRows.put(category, rows);
			add(section);
		}
		helper.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Safe to look up directly because the block above guarantees the rows panel exists for
		// this category.
		categoryRows.get(category).add(helper);
	}

	/**
	 * Shows a helper when the lowercase query is empty or appears in its category name, label or
	 * tooltip, then hides any section with no visible helper. For example "bar" matches only the
	 * Blast Furnace tooltip ("bar dispenser"), leaving just the Skilling section; "combat" matches
	 * every Combat helper through its category name.
	 */
	private void filterHelpers()
	{
		// Trimming means a query of only spaces counts as empty and shows everything; Locale.ROOT
		// keeps lowercasing independent of the user's locale.
		String query = searchField.getText().trim().toLowerCase(Locale.ROOT);
		for (Map.Entry<String, JPanel> category : categoryRows.entrySet())
		{
			boolean hasMatches = false;
			for (Component component : category.getValue().getComponents())
			{
				JCheckBox helper = (JCheckBox) component;
				// The category name is part of the searchable text, so typing a category shows
				// every helper inside it even when their labels do not contain that word.
				String searchableText = (category.getKey() + " " + helper.getText() + " " + helper.getToolTipText())
					.toLowerCase(Locale.ROOT);
				boolean matches = query.isEmpty() || searchableText.contains(query);
				helper.setVisible(matches);
				// OR-accumulates so one match keeps the whole section visible.
				hasMatches |= matches;
			}
			// Hiding the outer section removes the heading too, so empty categories leave no stray
			// title.
			categorySections.get(category.getKey()).setVisible(hasMatches);
		}
		// Visibility changes alter layout size, so revalidate and repaint are required for the
		// card to shrink or grow immediately.
		revalidate();
		repaint();
	}

	/**
	 * Copies each stored boolean into its checkbox. setSelected does not fire action events, so
	 * this does not write values back through the listeners; call it whenever options change
	 * outside this card.
	 */
	public void refresh()
	{
		attackDistance.setSelected(plugin.isHelperOption("attackDistance"));
		attackTimer.setSelected(plugin.isHelperOption("attackTimer"));
		enemyAttackTimer.setSelected(plugin.isHelperOption("enemyAttackTimer"));
		enemyAttackStyle.setSelected(plugin.isHelperOption("enemyAttackStyle"));
		gemstoneCrab.setSelected(plugin.isHelperOption("gemstoneCrab"));
		itemInformation.setSelected(plugin.isHelperOption("itemInformation"));
		treeCooldowns.setSelected(plugin.isHelperOption("treeCooldowns"));
		blastFurnace.setSelected(plugin.isHelperOption("blastFurnace"));
		chatHelper.setSelected(plugin.isHelperOption("chatHelper"));
		worldHopTracker.setSelected(plugin.isHelperOption("worldHopTracker"));
		playerHoverStats.setSelected(plugin.isHelperOption("playerHoverStats"));
		npcHoverStats.setSelected(plugin.isHelperOption("npcHoverStats"));
		idleNotifier.setSelected(plugin.isHelperOption("idleNotifier"));
	}

	/**
	 * Default "ready" colour, offered as the colour-at-zero default for the attack timers and tree
	 * cooldowns.
	 */
	private static final Color READY = new Color(0x66FF66);
	/**
	 * Height offsets paired by index with HEIGHT_LABELS, so both arrays must keep the same length
	 * and order; 30 is the default, shown as "Normal".
	 */
	private static final int[] HEIGHTS = {10, 30, 60, 100};
	private static final String[] HEIGHT_LABELS = {"Low", "Normal", "High", "Very high"};
	/**
	 * The attack-style menu offers one extra, taller step (150, "Highest") than the timer menus;
	 * again paired by index with its label array.
	 */
	private static final int[] STYLE_HEIGHTS = {10, 30, 60, 100, 150};
	private static final String[] STYLE_HEIGHT_LABELS = {"Low", "Normal", "High", "Very high", "Highest"};

	/** Attack-distance options: behaviour toggles only. Range is set by the active attack style, not tuned here. */
	private JPopupMenu attackDistanceMenu()
	{
		JPopupMenu menu = new JPopupMenu();

		// Defaults to false, so the option is off until the user ticks it.
		boolean hideOutOfCombat = plugin.getHelperValue("attackDistanceHideOutOfCombat", Boolean.class, false);
		JCheckBoxMenuItem hideItem = new JCheckBoxMenuItem("Hide out of combat", hideOutOfCombat);
		// Reads the item's own state after the click, so the written value matches what the menu
		// showed.
		hideItem.addActionListener(e -> plugin.setHelperOption("attackDistanceHideOutOfCombat", hideItem.isSelected()));
		menu.add(hideItem);

		return menu;
	}

	/**
	 * Lists the current next/random hop keybinds, each opening the capture dialog, plus the
	 * dangerous-world avoidance toggle that defaults to on.
	 */
	private JPopupMenu worldHopMenu()
	{
		JPopupMenu menu = new JPopupMenu();
		// NOT_SET is the default when no hop key has been stored, and its text is what the item
		// label shows.
		Keybind nextKey = plugin.getHelperValue("worldHopNextKey", Keybind.class, Keybind.NOT_SET);
		JMenuItem next = new JMenuItem("Next world: " + nextKey);
		next.addActionListener(e -> captureWorldHopKey("worldHopNextKey", "Next world"));
		menu.add(next);
		Keybind randomKey = plugin.getHelperValue("worldHopRandomKey", Keybind.class, Keybind.NOT_SET);
		JMenuItem random = new JMenuItem("Random world: " + randomKey);
		random.addActionListener(e -> captureWorldHopKey("worldHopRandomKey", "Random world"));
		menu.add(random);
		menu.addSeparator();
		boolean avoidDangerous = plugin.getHelperValue("worldHopAvoidDangerous", Boolean.class, true);
		JCheckBoxMenuItem avoid = new JCheckBoxMenuItem("Avoid PvP and high-risk worlds", avoidDangerous);
		avoid.addActionListener(e -> plugin.setHelperOption("worldHopAvoidDangerous", avoid.isSelected()));
		menu.add(avoid);
		// A disabled item, so it shows as information only and cannot be clicked.
		JMenuItem bounty = new JMenuItem("Bounty worlds are always skipped");
		bounty.setEnabled(false);
		menu.add(bounty);
		return menu;
	}

	private JPopupMenu playerHoverMenu()
	{
		JPopupMenu menu = new JPopupMenu();
		// The hover hotkey falls back to Alt when none is stored; the player and NPC menus read
		// separate keys with the same default.
		Keybind hotkey = plugin.getHelperValue("playerHoverKey", Keybind.class, Keybind.ALT);
		JMenuItem setHotkey = new JMenuItem("Hold hotkey: " + hotkey);
		// Passing null as the other key skips the duplicate check, which applies only to the two
		// world-hop keys.
		setHotkey.addActionListener(e -> captureHotkey("playerHoverKey", "Player hover", playerHoverStats, null));
		menu.add(setHotkey);
		return menu;
	}

	private JPopupMenu npcHoverMenu()
	{
		JPopupMenu menu = new JPopupMenu();
		Keybind hotkey = plugin.getHelperValue("npcHoverKey", Keybind.class, Keybind.ALT);
		JMenuItem setHotkey = new JMenuItem("Hold hotkey: " + hotkey);
		setHotkey.addActionListener(e -> captureHotkey("npcHoverKey", "NPC hover", npcHoverStats, null));
		menu.add(setHotkey);
		return menu;
	}

	/**
	 * Points the duplicate check at whichever hop key is not being set, so next and random can
	 * never be saved to the same binding.
	 */
	private void captureWorldHopKey(String key, String action)
	{
		// Any key other than the next-world key is treated as the random key, so the other key
		// resolves to next-world.
		String otherKeyName = "worldHopNextKey".equals(key) ? "worldHopRandomKey" : "worldHopNextKey";
		captureHotkey(key, action, worldHopTracker, otherKeyName);
	}

	/**
	 * Shows a modal dialog that records one keybind: a key press (with any held modifiers) saves
	 * immediately, while pressing and then releasing only modifiers saves a modifier-only bind.
	 * Escape or Cancel closes without saving, and Clear stores NOT_SET.
	 */
	private void captureHotkey(String key, String action, JCheckBox parent, String otherKeyName)
	{
		// Application-modal, so setVisible at the end blocks this call until the dialog is
		// disposed by one of the paths below.
		JDialog dialog = new JDialog(
			SwingUtilities.getWindowAncestor(parent),
			"Set " + action + " hotkey",
			Dialog.ModalityType.APPLICATION_MODAL);
		JPanel panel = new JPanel(new BorderLayout(8, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 8, 12));
		// The panel, not a button, must hold keyboard focus, since the key listener is attached to
		// it.
		panel.setFocusable(true);
		JLabel prompt = new JLabel("Press a key or combination. Release Ctrl/Alt/Shift to use it alone. Esc cancels.");
		panel.add(prompt, BorderLayout.CENTER);
		// Single-element arrays let the anonymous listener update these counters, since captured
		// locals must be effectively final. pressed tracks modifiers currently held; captured
		// accumulates every modifier pressed during this dialog.
		final int[] pressedModifiers = {0};
		final int[] capturedModifiers = {0};
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
		JButton clear = new JButton("Clear");
		// Non-focusable buttons keep focus on the panel, so key presses keep reaching the listener
		// after a click.
		clear.setFocusable(false);
		clear.addActionListener(e -> {
			plugin.setHelperOption(key, Keybind.NOT_SET);
			dialog.dispose();
		});
		JButton cancel = new JButton("Cancel");
		cancel.setFocusable(false);
		cancel.addActionListener(e -> dialog.dispose());
		buttons.add(clear);
		buttons.add(cancel);
		panel.add(buttons, BorderLayout.SOUTH);
		panel.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				// Escape is checked first so it cancels even though it would otherwise be saved as
				// an ordinary key.
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
				{
					dialog.dispose();
					e.consume();
					return;
				}
				// A modifier press is only recorded, not saved, because the user may still add a
				// main key. For example pressing Ctrl sets both masks to Ctrl's bit.
				Integer modifier = Keybind.getModifierForKeyCode(e.getExtendedKeyCode());
				if (modifier != null)
				{
					pressedModifiers[0] |= modifier;
					capturedModifiers[0] |= modifier;
					prompt.setText("Release the modifier to use it alone, or press another key for a combination.");
					e.consume();
					return;
				}
				// Presses with no defined key code are ignored, leaving the dialog open for the
				// next key.
				if (e.getExtendedKeyCode() == KeyEvent.VK_UNDEFINED)
				{
					return;
				}
				// A non-modifier key completes the bind, built from the event; for example Ctrl
				// then K saves immediately, before Ctrl is released.
				Keybind selected = new Keybind(e);
				Keybind otherKey = otherKeyName == null
					? Keybind.NOT_SET
					: plugin.getHelperValue(otherKeyName, Keybind.class, Keybind.NOT_SET);
				// Rejects a bind equal to the other hop key but keeps the dialog open for another
				// try; an unset other key never counts as a clash.
				if (!Keybind.NOT_SET.equals(otherKey) && otherKey.equals(selected))
				{
					JOptionPane.showMessageDialog(dialog,
						"That hotkey is already assigned to the other hop action.",
						"Hotkey already used",
						JOptionPane.WARNING_MESSAGE);
					e.consume();
					return;
				}
				// Saving happens before dispose so the value is stored by the time the blocked
				// setVisible call returns.
				plugin.setHelperOption(key, selected);
				dialog.dispose();
				e.consume();
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
				// Only modifier releases matter here; releasing a normal key after a saved
				// combination does nothing more.
				Integer modifier = Keybind.getModifierForKeyCode(e.getExtendedKeyCode());
				if (modifier == null)
				{
					return;
				}
				// Clears just this modifier from the held set; the captured set keeps it so a
				// multi-modifier bind is not lost.
				pressedModifiers[0] &= ~modifier;
				// Saves only once every held modifier is released and at least one was pressed.
				// For example Ctrl down, Shift down, Shift up, Ctrl up stores Ctrl+Shift with no
				// main key.
				if (pressedModifiers[0] == 0 && capturedModifiers[0] != 0)
				{
					plugin.setHelperOption(key, new Keybind(KeyEvent.VK_UNDEFINED, capturedModifiers[0]));
					dialog.dispose();
				}
				e.consume();
			}
		});
		// Disabling focus traversal lets Tab and Shift+Tab reach keyPressed as bindable keys
		// instead of moving focus.
		panel.setFocusTraversalKeysEnabled(false);
		dialog.setContentPane(panel);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		// Queued before setVisible because that call blocks; the modal dialog keeps dispatching
		// events, so the focus request runs once the dialog is showing.
		SwingUtilities.invokeLater(panel::requestFocusInWindow);
		dialog.setVisible(true);
	}

	/**
	 * Attaches a right-click listener that opens the shared timer-look menu for the given prefix;
	 * used by both attack-timer boxes.
	 */
	private void optionsMenu(JCheckBox box, String prefix, String name, Color defColor)
	{
		box.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
				{
					buildMenu(prefix, name, defColor).show(box, e.getX(), e.getY());
				}
			}
		});
	}

	/** The "how it looks" options shared by the attack timers, keyed by a per-feature config prefix. */
	private JPopupMenu buildMenu(String prefix, String name, Color defColor)
	{
		JPopupMenu menu = new JPopupMenu();

		// Every key in this menu is the prefix plus a suffix, so "attackTimer" yields
		// attackTimerBar, attackTimerSize, attackTimerOffset and so on; the reset list below must
		// use the same suffixes.
		boolean bar = plugin.getHelperValue(prefix + "Bar", Boolean.class, false);
		JCheckBoxMenuItem barItem = new JCheckBoxMenuItem("Show tick bar", bar);
		// Writes the opposite of the value read when the menu was built; correct because the menu
		// is rebuilt on each open.
		barItem.addActionListener(e -> plugin.setHelperOption(prefix + "Bar", !bar));
		menu.add(barItem);

		JMenu size = new JMenu("Text size");
		TimerTextSize currentSize = plugin.getHelperValue(prefix + "Size", TimerTextSize.class, TimerTextSize.NORMAL);
		for (TimerTextSize s : TimerTextSize.values())
		{
			// Enum identity comparison marks the stored size; NORMAL is the default.
			JRadioButtonMenuItem sizeItem = new JRadioButtonMenuItem(s.toString(), s == currentSize);
			sizeItem.addActionListener(e -> plugin.setHelperOption(prefix + "Size", s));
			size.add(sizeItem);
		}
		menu.add(size);

		JMenu height = new JMenu("Height");
		// If the stored offset is not one of HEIGHTS, for example 45, no height entry appears
		// selected.
		int currentHeight = plugin.getHelperValue(prefix + "Offset", Integer.class, 30);
		for (int i = 0; i < HEIGHTS.length; i++)
		{
			int value = HEIGHTS[i];
			JRadioButtonMenuItem heightItem = new JRadioButtonMenuItem(HEIGHT_LABELS[i], value == currentHeight);
			heightItem.addActionListener(e -> plugin.setHelperOption(prefix + "Offset", value));
			height.add(heightItem);
		}
		menu.add(height);

		menu.addSeparator();
		menu.add(colorItem("Color...", prefix + "Color", name + " color", defColor));
		// The colour used when the timer reaches zero, defaulting to READY.
		menu.add(colorItem("Color at 0...", prefix + "ReadyColor", name + " color at 0", READY));

		menu.addSeparator();
		// Resets all five suffixed keys by writing null; adding a new look option means adding its
		// suffix here as well.
		JMenuItem reset = new JMenuItem("Reset look");
		reset.addActionListener(e ->
		{
			for (String key : new String[]{"Bar", "Size", "Offset", "Color", "ReadyColor"})
			{
				plugin.setHelperOption(prefix + key, null);
			}
		});
		menu.add(reset);

		return menu;
	}

	/** Enemy attack style: display style (prayer icon vs text) plus its text size, height and reset. */
	private JPopupMenu styleMenu()
	{
		JPopupMenu menu = new JPopupMenu();

		// Text mode defaults to off, so icon mode shows unless text has been stored as true.
		boolean text = plugin.getHelperValue("enemyAttackStyleText", Boolean.class, false);
		// Choosing the icon writes null rather than false; since the read above defaults to false,
		// both mean icon mode.
		menu.add(radio("Prayer icon", !text, () -> plugin.setHelperOption("enemyAttackStyleText", null)));
		menu.add(radio("Text (Melee / Range / Mage)", text, () -> plugin.setHelperOption("enemyAttackStyleText", true)));

		menu.addSeparator();
		JMenu size = new JMenu("Size");
		TimerTextSize current = plugin.getHelperValue("enemyAttackStyleSize", TimerTextSize.class, TimerTextSize.NORMAL);
		for (TimerTextSize s : TimerTextSize.values())
		{
			size.add(radio(s.toString(), s == current, () -> plugin.setHelperOption("enemyAttackStyleSize", s)));
		}
		menu.add(size);

		JMenu height = new JMenu("Height");
		// Attack style sits higher by default than the timers: 60 maps to "High" in STYLE_HEIGHTS.
		int currentHeight = plugin.getHelperValue("enemyAttackStyleOffset", Integer.class, 60);
		for (int i = 0; i < STYLE_HEIGHTS.length; i++)
		{
			int value = STYLE_HEIGHTS[i];
			height.add(radio(STYLE_HEIGHT_LABELS[i], value == currentHeight,
				() -> plugin.setHelperOption("enemyAttackStyleOffset", value)));
		}
		menu.add(height);

		menu.addSeparator();
		JMenuItem reset = new JMenuItem("Reset look");
		reset.addActionListener(e ->
		{
			for (String key : new String[]{"enemyAttackStyleText", "enemyAttackStyleSize", "enemyAttackStyleOffset"})
			{
				plugin.setHelperOption(key, null);
			}
		});
		menu.add(reset);

		return menu;
	}

	/**
	 * Tree-specific height offsets, paired by index with the labels below; 50 is the default
	 * ("Normal").
	 */
	private static final int[] TREE_HEIGHTS = {20, 50, 80, 120};
	private static final String[] TREE_HEIGHT_LABELS = {"Low", "Normal", "High", "Very high"};

	/** Tree cooldowns: which countdowns/bar to show, plus text size, height and colors. */
	private JPopupMenu treeMenu()
	{
		JPopupMenu menu = new JPopupMenu();

		for (String[] opt : new String[][]{
			{"treeCooldownRespawn", "Show respawn countdown"},
			{"treeCooldownChop", "Show remaining chopping time"},
			{"treeCooldownBar", "Show progress bar"}})
		{
			// Respawn and chop countdowns default to on and the progress bar defaults to off,
			// decided by comparing the key name.
			boolean on = plugin.getHelperValue(opt[0], Boolean.class, !opt[0].equals("treeCooldownBar"));
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(opt[1], on);
			// Each item captures its own opt row and starting value, so it writes the inverse of
			// what it displayed.
			item.addActionListener(e -> plugin.setHelperOption(opt[0], !on));
			menu.add(item);
		}

		menu.addSeparator();
		JMenu size = new JMenu("Text size");
		TimerTextSize currentSize = plugin.getHelperValue("treeCooldownSize", TimerTextSize.class, TimerTextSize.NORMAL);
		for (TimerTextSize s : TimerTextSize.values())
		{
			size.add(radio(s.toString(), s == currentSize, () -> plugin.setHelperOption("treeCooldownSize", s)));
		}
		menu.add(size);

		JMenu height = new JMenu("Height");
		// Default height 50 matches the "Normal" entry of TREE_HEIGHTS.
		int currentHeight = plugin.getHelperValue("treeCooldownOffset", Integer.class, 50);
		for (int i = 0; i < TREE_HEIGHTS.length; i++)
		{
			int value = TREE_HEIGHTS[i];
			height.add(radio(TREE_HEIGHT_LABELS[i], value == currentHeight,
				() -> plugin.setHelperOption("treeCooldownOffset", value)));
		}
		menu.add(height);

		menu.addSeparator();
		menu.add(colorItem("Color...", "treeCooldownColor", "Tree Cooldown color", new Color(0x8FBF3F)));
		menu.add(colorItem("Ready color...", "treeCooldownReadyColor", "Tree Cooldown ready color", READY));

		menu.addSeparator();
		JMenuItem reset = new JMenuItem("Reset look");
		reset.addActionListener(e ->
		{
			// Clears both the visibility toggles and the appearance keys, so reset restores all
			// seven tree settings, not just the look.
			for (String key : new String[]{"treeCooldownRespawn", "treeCooldownChop", "treeCooldownBar", "treeCooldownSize",
				"treeCooldownOffset", "treeCooldownColor", "treeCooldownReadyColor"})
			{
				plugin.setHelperOption(key, null);
			}
		});
		menu.add(reset);

		return menu;
	}

	// Item information: category toggles, target toggles, charge/bag filters, low-charge threshold and
	// the item-info text appearance.
	private static final int[] INFO_LOW_VALUES = {0, 10, 50, 100, 500, 1000};
	/**
	 * Paired by index with INFO_LOW_VALUES, where 0 is labelled "Off" and is the default
	 * threshold.
	 */
	private static final String[] INFO_LOW_LABELS = {"Off", "≤ 10", "≤ 50", "≤ 100", "≤ 500", "≤ 1000"};

	/**
	 * Builds the item-information menu: four top-level category toggles, charge sub-filters,
	 * where-to-show toggles, text size, low-charge threshold, three colours, charge-tracking
	 * resets and an appearance reset. Every boolean here defaults to true.
	 */
	private JPopupMenu itemInformationMenu()
	{
		JPopupMenu menu = new JPopupMenu();

		boolean geOn = plugin.getHelperValue("itemInformationGe", Boolean.class, true);
		JCheckBoxMenuItem geItem = new JCheckBoxMenuItem("Show GE price", geOn);
		geItem.addActionListener(e -> plugin.setHelperOption("itemInformationGe", !geOn));
		menu.add(geItem);
		boolean haOn = plugin.getHelperValue("itemInformationHa", Boolean.class, true);
		JCheckBoxMenuItem haItem = new JCheckBoxMenuItem("Show High Alchemy value", haOn);
		haItem.addActionListener(e -> plugin.setHelperOption("itemInformationHa", !haOn));
		menu.add(haItem);
		boolean bankedOn = plugin.getHelperValue("itemInformationBanked", Boolean.class, true);
		JCheckBoxMenuItem bankedItem = new JCheckBoxMenuItem("Show banked quantity", bankedOn);
		bankedItem.addActionListener(e -> plugin.setHelperOption("itemInformationBanked", !bankedOn));
		menu.add(bankedItem);
		boolean chargesOn = plugin.getHelperValue("itemInformationCharges", Boolean.class, true);
		JCheckBoxMenuItem chargesItem = new JCheckBoxMenuItem("Show item charges", chargesOn);
		chargesItem.addActionListener(e -> plugin.setHelperOption("itemInformationCharges", !chargesOn));
		menu.add(chargesItem);

		menu.addSeparator();
		boolean weaponsOn = plugin.getHelperValue("itemInformationChargesWeapons", Boolean.class, true);
		JCheckBoxMenuItem weaponsItem = new JCheckBoxMenuItem("Weapons and armor", weaponsOn);
		// The charge sub-options are disabled while charges are off; the enabled state updates
		// only when the menu is next opened.
		weaponsItem.setEnabled(chargesOn);
		weaponsItem.addActionListener(e -> plugin.setHelperOption("itemInformationChargesWeapons", !weaponsOn));
		menu.add(weaponsItem);
		boolean bagsOn = plugin.getHelperValue("itemInformationChargesBags", Boolean.class, true);
		JCheckBoxMenuItem bagsItem = new JCheckBoxMenuItem("Bags and containers", bagsOn);
		bagsItem.setEnabled(chargesOn);
		bagsItem.addActionListener(e -> plugin.setHelperOption("itemInformationChargesBags", !bagsOn));
		menu.add(bagsItem);

		menu.addSeparator();
		boolean bankHover = plugin.getHelperValue("itemInformationBank", Boolean.class, true);
		JCheckBoxMenuItem bankHoverItem = new JCheckBoxMenuItem("Show in bank", bankHover);
		bankHoverItem.addActionListener(e -> plugin.setHelperOption("itemInformationBank", !bankHover));
		menu.add(bankHoverItem);
		boolean equipOn = plugin.getHelperValue("itemInformationEquipment", Boolean.class, true);
		JCheckBoxMenuItem equipItem = new JCheckBoxMenuItem("Show charges in equipment", equipOn);
		equipItem.setEnabled(chargesOn);
		equipItem.addActionListener(e -> plugin.setHelperOption("itemInformationEquipment", !equipOn));
		menu.add(equipItem);
		boolean bankCharges = plugin.getHelperValue("itemInformationChargesBank", Boolean.class, true);
		JCheckBoxMenuItem bankChargesItem = new JCheckBoxMenuItem("Show charges in bank", bankCharges);
		bankChargesItem.setEnabled(chargesOn);
		bankChargesItem.addActionListener(e -> plugin.setHelperOption("itemInformationChargesBank", !bankCharges));
		menu.add(bankChargesItem);

		menu.addSeparator();
		JMenu size = new JMenu("Text size");
		// Item text defaults to SMALL, unlike the timers, which default to NORMAL.
		TimerTextSize currentSize = plugin.getHelperValue("itemInformationSize", TimerTextSize.class, TimerTextSize.SMALL);
		for (TimerTextSize s : TimerTextSize.values())
		{
			size.add(radio(s.toString(), s == currentSize, () -> plugin.setHelperOption("itemInformationSize", s)));
		}
		menu.add(size);
		JMenu lowThreshold = new JMenu("Low-charge warning");
		// The stored threshold is compared against INFO_LOW_VALUES; a value outside that list
		// leaves no entry selected.
		int currentLowAt = plugin.getHelperValue("itemInformationLowAt", Integer.class, 0);
		for (int i = 0; i < INFO_LOW_VALUES.length; i++)
		{
			final int value = INFO_LOW_VALUES[i];
			lowThreshold.add(radio(INFO_LOW_LABELS[i], value == currentLowAt,
				() -> plugin.setHelperOption("itemInformationLowAt", value)));
		}
		menu.add(lowThreshold);

		menu.addSeparator();
		menu.add(colorItem("Primary color...", "itemInformationColor", "Item info primary color", Color.WHITE));
		menu.add(colorItem("Secondary color...", "itemInformationSecondaryColor", "Item info secondary color", new Color(0xC0C0C0)));
		menu.add(colorItem("Warning color...", "itemInformationLowColor", "Item info warning color", new Color(0xFF3333)));

		menu.addSeparator();
		JMenuItem forgetCharges = new JMenuItem("Reset saved charges");
		forgetCharges.addActionListener(e ->
		{
			// The charges tracker may be null, so both reset actions check before calling it and
			// otherwise do nothing.
			if (plugin.getItemCharges() != null)
			{
				plugin.getItemCharges().resetAllTracked();
			}
		});
		menu.add(forgetCharges);
		JMenuItem forgetCoal = new JMenuItem("Forget coal bag");
		forgetCoal.addActionListener(e ->
		{
			if (plugin.getItemCharges() != null)
			{
				plugin.getItemCharges().resetCoalBag();
			}
		});
		menu.add(forgetCoal);

		menu.addSeparator();
		JMenuItem reset = new JMenuItem("Reset appearance");
		reset.addActionListener(e ->
		{
			// Clears the itemInformation appearance keys together with matching itemCharges keys;
			// the show and filter toggles above are not part of this reset.
			for (String key : new String[]{"itemInformationSize", "itemInformationLowAt", "itemInformationColor",
				"itemInformationSecondaryColor", "itemInformationLowColor",
				"itemChargesSize", "itemChargesLowAt", "itemChargesColor", "itemChargesSecondaryColor", "itemChargesLowColor"})
			{
				plugin.setHelperOption(key, null);
			}
		});
		menu.add(reset);
		return menu;
	}

	/**
	 * Wraps a radio item whose click runs the given action; the menus below add it to a
	 * ButtonGroup only where they need exclusive selection.
	 */
	private static JRadioButtonMenuItem radio(String label, boolean selected, Runnable action)
	{
		JRadioButtonMenuItem item = new JRadioButtonMenuItem(label, selected);
		item.addActionListener(e -> action.run());
		return item;
	}

	/**
	 * Offered bank-row counts for the info panel; 3 is the default.
	 */
	private static final int[] BF_BANK_LINES = {1, 2, 3, 5};
	/**
	 * Panel corner choices, paired by index with BF_POSITION_LABELS.
	 */
	private static final OverlayPosition[] BF_POSITIONS = {OverlayPosition.TOP_LEFT, OverlayPosition.TOP_RIGHT,
		OverlayPosition.BOTTOM_LEFT, OverlayPosition.BOTTOM_RIGHT};
	private static final String[] BF_POSITION_LABELS = {"Top left", "Top right", "Bottom left", "Bottom right"};

	/** Blast Furnace: in-world tile highlights/labels, the on-screen info panel, and its appearance. */
	private JPopupMenu blastFurnaceMenu()
	{
		JPopupMenu menu = new JPopupMenu();

		// Tile highlights and in-world labels.
		for (String[] opt : new String[][]{
			{"blastFurnaceMarkBelt", "Highlight conveyor belt"},
			{"blastFurnaceMarkDispenser", "Highlight bar dispenser"},
			{"blastFurnaceMarkBank", "Highlight bank chest"},
			{"blastFurnaceMarkBankItems", "Highlight ores in bank"},
			{"blastFurnaceMarkItems", "Highlight ores & bars in inventory"},
			{"blastFurnaceStamina", "Drink stamina potion at <= 30 energy"},
			{"blastFurnaceLabels", "Object labels"}})
		{
			// toggle() defaults each of these to on and writes the inverse of the displayed state.
			menu.add(toggle(opt[0], opt[1]));
		}

		// On-screen furnace info panel.
		menu.addSeparator();
		menu.add(toggle("blastFurnacePanel", "Show info panel"));
		JMenu lines = new JMenu("Info panel: Rows");
		for (String[] opt : new String[][]{
			{"blastFurnaceShowCoal", "Coal in furnace"},
			{"blastFurnaceShowFurnaceBars", "Bars in furnace"},
			{"blastFurnaceShowCoffer", "Coffer"},
			{"blastFurnaceShowCofferTime", "Coffer time"},
			{"blastFurnaceShowBankBars", "Bars from bank ores"}})
		{
			lines.add(toggle(opt[0], opt[1]));
		}
		JMenu bankLines = new JMenu("Bank rows");
		// If the stored count is not in BF_BANK_LINES, no row count appears selected.
		int currentLines = plugin.getHelperValue("blastFurnaceBankLines", Integer.class, 3);
		for (int value : BF_BANK_LINES)
		{
			bankLines.add(radio(String.valueOf(value), value == currentLines,
				() -> plugin.setHelperOption("blastFurnaceBankLines", value)));
		}
		lines.add(bankLines);
		menu.add(lines);

		JMenu position = new JMenu("Info panel: Position");
		// OverlayPosition is an enum, so == is a reliable match; TOP_LEFT is the default.
		OverlayPosition currentPosition = plugin.getHelperValue("blastFurnacePosition", OverlayPosition.class, OverlayPosition.TOP_LEFT);
		for (int i = 0; i < BF_POSITIONS.length; i++)
		{
			OverlayPosition value = BF_POSITIONS[i];
			position.add(radio(BF_POSITION_LABELS[i], value == currentPosition,
				() -> plugin.setHelperOption("blastFurnacePosition", value)));
		}
		menu.add(position);

		// Shared appearance: label text size and colours.
		menu.addSeparator();
		JMenu size = new JMenu("Label text size");
		TimerTextSize currentSize = plugin.getHelperValue("blastFurnaceTextSize", TimerTextSize.class, TimerTextSize.SMALL);
		for (TimerTextSize s : TimerTextSize.values())
		{
			size.add(radio(s.toString(), s == currentSize, () -> plugin.setHelperOption("blastFurnaceTextSize", s)));
		}
		menu.add(size);
		// The defaults come from the overlay's own constants, so the picker starts from the colour
		// the overlay draws when nothing is stored.
		menu.add(colorItem("Color...", "blastFurnaceColor", "Blast Furnace highlight color", BlastFurnaceOverlay.DEFAULT_MARK_COLOR));
		menu.add(colorItem("Ready color...", "blastFurnaceReadyColor", "Blast Furnace ready color", BlastFurnaceOverlay.DEFAULT_READY_COLOR));

		menu.addSeparator();
		JMenuItem reset = new JMenuItem("Reset appearance");
		reset.addActionListener(e ->
		{
			// Clears every Blast Furnace key this menu reads, both toggles and appearance, despite
			// the item's "appearance" label.
			for (String key : new String[]{"blastFurnaceMarkBelt", "blastFurnaceMarkDispenser", "blastFurnaceMarkBank",
				"blastFurnaceMarkBankItems", "blastFurnaceMarkItems", "blastFurnaceStamina", "blastFurnaceLabels",
				"blastFurnacePanel", "blastFurnaceShowCoal", "blastFurnaceShowFurnaceBars",
				"blastFurnaceShowCoffer", "blastFurnaceShowCofferTime", "blastFurnaceShowBankBars",
				"blastFurnaceBankLines", "blastFurnacePosition", "blastFurnaceTextSize",
				"blastFurnaceColor", "blastFurnaceReadyColor"})
			{
				plugin.setHelperOption(key, null);
			}
		});
		menu.add(reset);

		return menu;
	}

	// Auto-clear delay presets, in seconds.
	private static final int[] CHAT_CLEAR_TIMES = {0, 30, 60, 120, 300};
	/**
	 * Paired by index with CHAT_CLEAR_TIMES; 0 is labelled as off and 60 carries the "(default)"
	 * label, matching the read default below.
	 */
	private static final String[] CHAT_CLEAR_TIME_LABELS = {
		"Off (0s)", "30 seconds", "1 minute (default)", "2 minutes", "5 minutes"
	};

	/** Chat helper: auto-clear, per-type filters, spam filtering, name highlight, and color/click tweaks. */
	private JPopupMenu chatMenu()
	{
		JPopupMenu menu = new JPopupMenu();

		// Auto-clear defaults to on; the delay menu stays active regardless of this setting.
		boolean autoClear = plugin.getHelperValue("chatAutoClear", Boolean.class, true);
		JCheckBoxMenuItem autoClearItem = new JCheckBoxMenuItem("Auto-clear messages", autoClear);
		autoClearItem.addActionListener(e -> plugin.setHelperOption("chatAutoClear", !autoClear));
		menu.add(autoClearItem);

		JMenu clearTimeMenu = new JMenu("Auto-clear delay");
		// 60 seconds is the fallback, so an unset value selects "1 minute (default)".
		int currentTime = plugin.getHelperValue("chatAutoClearTime", Integer.class, 60);
		for (int i = 0; i < CHAT_CLEAR_TIMES.length; i++)
		{
			int time = CHAT_CLEAR_TIMES[i];
			clearTimeMenu.add(radio(CHAT_CLEAR_TIME_LABELS[i], time == currentTime,
				() -> plugin.setHelperOption("chatAutoClearTime", time)));
		}
		menu.add(clearTimeMenu);

		// Which message types to clear
		JMenu typesMenu = new JMenu("Message types to clear");
		for (String[] opt : new String[][]{
			{"chatClearGame", "Game and system messages", "true"},
			{"chatClearPublic", "Public chat", "true"},
			{"chatClearPrivate", "Private messages (PMs)", "false"},
			{"chatClearClan", "Clan and friends chat", "false"}})
		{
			// Defaults are kept as strings in the table and parsed here: game and public chat are
			// cleared by default, private and clan chat are not.
			boolean def = Boolean.parseBoolean(opt[2]);
			boolean on = plugin.getHelperValue(opt[0], Boolean.class, def);
			JCheckBoxMenuItem typeItem = new JCheckBoxMenuItem(opt[1], on);
			typeItem.addActionListener(e -> plugin.setHelperOption(opt[0], !on));
			typesMenu.add(typeItem);
		}
		menu.add(typesMenu);

		// Features
		menu.addSeparator();
		for (String[] opt : new String[][]{
			{"chatCollapseDuplicates", "Collapse duplicates (x2, x3...)"},
			{"chatFilterSpam", "Filter spam and game noise"},
			{"chatHighlightName", "Highlight your name"},
			{"chatCopyToClipboard", "Enable right-click copying"}})
		{
			// All four feature toggles default to on.
			boolean on = plugin.getHelperValue(opt[0], Boolean.class, true);
			JCheckBoxMenuItem optionItem = new JCheckBoxMenuItem(opt[1], on);
			optionItem.addActionListener(e -> plugin.setHelperOption(opt[0], !on));
			menu.add(optionItem);
		}

		menu.add(colorItem("Highlight color...", "chatHighlightColor", "Chat highlight color", new Color(0xFFD700)));
		menu.add(colorItem("Clan message color...", "chatClanMessageColor", "Clan message color", new Color(0x66FFFF)));

		menu.addSeparator();
		JMenuItem clearNow = new JMenuItem("Clear chat now");
		clearNow.addActionListener(e ->
		{
			// The chat helper may be null, in which case "Clear chat now" does nothing.
			if (plugin.getChatHelper() != null)
			{
				plugin.getChatHelper().clearAllChat();
			}
		});
		menu.add(clearNow);

		JMenuItem reset = new JMenuItem("Reset settings");
		reset.addActionListener(e ->
		{
			// Resets every chat key this menu reads, colours included, by writing null for each.
			for (String key : new String[]{"chatAutoClear", "chatAutoClearTime", "chatClearGame", "chatClearPublic",
				"chatClearPrivate", "chatClearClan", "chatCollapseDuplicates", "chatFilterSpam",
				"chatHighlightName", "chatHighlightColor", "chatClanMessageColor", "chatCopyToClipboard"})
			{
				plugin.setHelperOption(key, null);
			}
		});
		menu.add(reset);

		return menu;
	}

	private JPopupMenu gemstoneCrabMenu()
	{
		JPopupMenu menu = new JPopupMenu();
		// Thresholds are stored as a comma-separated string; "5,1" is the default.
		String thresholds = plugin.getHelperValue("gemstoneCrabThresholds", String.class, "5,1");
		// Formats the string for display: "5,1" becomes "HP thresholds: 5%, 1%".
		JMenuItem editThresholds = new JMenuItem("HP thresholds: " + thresholds.replace(",", "%, ") + "%");
		editThresholds.addActionListener(e ->
		{
			// The input dialog starts from the stored string, as read when the menu was built.
			String entered = JOptionPane.showInputDialog(
				this,
				"Enter percentages from 1 to 100, separated by commas. Example: 5,1",
				thresholds);
			// A null result means the dialog was cancelled, so nothing is stored.
			if (entered == null)
			{
				return;
			}
			// Only the normalized form is stored; a null from the helper is treated as invalid
			// input, which shows a warning and leaves the stored value unchanged.
			String normalized = GemstoneCrabHelper.normalizeThresholds(entered);
			if (normalized == null)
			{
				JOptionPane.showMessageDialog(
					this,
					"Enter one or more whole percentages from 1 to 100.",
					"Invalid HP thresholds",
					JOptionPane.WARNING_MESSAGE);
				return;
			}
			plugin.setHelperOption("gemstoneCrabThresholds", normalized);
		});
		menu.add(editThresholds);

		menu.addSeparator();
		// The three notification channels use toggle(), so each defaults to on.
		menu.add(toggle("gemstoneCrabDesktopNotification", "Desktop notification"));
		menu.add(toggle("gemstoneCrabInGameNotification", "In-game screen flash"));
		menu.add(toggle("gemstoneCrabSound", "Play sound"));

		JMenu blinkDuration = new JMenu("Flash duration");
		int currentDuration = plugin.getHelperValue("gemstoneCrabFlashDurationMs", Integer.class, 1500);
		int[] durations = {750, 1000, 1500, 2000, 3000, 5000};
		// A ButtonGroup keeps exactly one duration selected while the menu is open; the other
		// radio groups below do the same.
		ButtonGroup durationGroup = new ButtonGroup();
		for (int duration : durations)
		{
			// Whole seconds print as integers and the rest as decimals: 2000 gives "2 seconds",
			// 1500 gives "1.5 seconds", 750 gives "0.75 seconds".
			String label = duration % 1000 == 0
				? (duration / 1000) + " seconds"
				: (duration / 1000.0) + " seconds";
			JRadioButtonMenuItem durationItem = radio(
				label,
				duration == currentDuration,
				() -> plugin.setHelperOption("gemstoneCrabFlashDurationMs", duration));
			durationGroup.add(durationItem);
			blinkDuration.add(durationItem);
		}
		menu.add(blinkDuration);

		JMenu blinkInterval = new JMenu("Blink speed");
		int currentInterval = plugin.getHelperValue("gemstoneCrabBlinkIntervalMs", Integer.class, 250);
		int[] intervals = {100, 150, 250, 400, 600};
		ButtonGroup intervalGroup = new ButtonGroup();
		for (int interval : intervals)
		{
			JRadioButtonMenuItem intervalItem = radio(
				interval + " ms",
				interval == currentInterval,
				() -> plugin.setHelperOption("gemstoneCrabBlinkIntervalMs", interval));
			intervalGroup.add(intervalItem);
			blinkInterval.add(intervalItem);
		}
		menu.add(blinkInterval);

		JMenu soundChoice = new JMenu("Sound effect");
		// Sound ids are paired by index with soundLabels; the first id is the default. Both arrays
		// are repeated in the idle notifier menu.
		int currentSoundId = plugin.getHelperValue("gemstoneCrabSoundId", Integer.class, 3925);
		int[] soundIds = {3925, 2266, 3924, 3813};
		String[] soundLabels = {"GE ding", "Soft boop", "Coin tinkle", "Bell"};
		ButtonGroup soundGroup = new ButtonGroup();
		for (int i = 0; i < soundIds.length; i++)
		{
			int soundId = soundIds[i];
			JRadioButtonMenuItem soundItem = radio(
				soundLabels[i],
				soundId == currentSoundId,
				() -> plugin.setHelperOption("gemstoneCrabSoundId", soundId));
			soundGroup.add(soundItem);
			soundChoice.add(soundItem);
		}
		menu.add(soundChoice);

		JMenu volume = new JMenu("Sound volume");
		// Volumes are paired by index with volumeLabels; 64 ("Normal") is the default.
		int currentVolume = plugin.getHelperValue("gemstoneCrabSoundVolume", Integer.class, 64);
		int[] volumes = {32, 64, 96, 127};
		String[] volumeLabels = {"Quiet", "Normal", "Loud", "Full"};
		ButtonGroup volumeGroup = new ButtonGroup();
		for (int i = 0; i < volumes.length; i++)
		{
			int value = volumes[i];
			JRadioButtonMenuItem volumeItem = radio(
				volumeLabels[i],
				value == currentVolume,
				() -> plugin.setHelperOption("gemstoneCrabSoundVolume", value));
			volumeGroup.add(volumeItem);
			volume.add(volumeItem);
		}
		menu.add(volume);

		JMenuItem testSound = new JMenuItem("Test sound");
		// Playback is left entirely to the plugin; this item only triggers it.
		testSound.addActionListener(e -> plugin.previewGemstoneCrabSound());
		menu.add(testSound);

		menu.addSeparator();
		JMenuItem reset = new JMenuItem("Reset options");
		reset.addActionListener(e ->
		{
			for (String key : new String[]{
				"gemstoneCrabThresholds",
				"gemstoneCrabDesktopNotification",
				"gemstoneCrabInGameNotification",
				"gemstoneCrabSound",
				"gemstoneCrabSoundId",
				"gemstoneCrabSoundVolume",
				"gemstoneCrabFlashDurationMs",
				"gemstoneCrabBlinkIntervalMs"})
			{
				plugin.setHelperOption(key, null);
			}
		});
		menu.add(reset);
		return menu;
	}

	private JPopupMenu idleNotifierMenu()
	{
		JPopupMenu menu = new JPopupMenu();
		// Both timing menus default to 5 seconds; secondsMenu builds the labelled radio list for
		// each.
		menu.add(secondsMenu("Minimum action", "idleNotifierMinActionSeconds", 5, new int[]{5, 10, 15, 30, 60, 120}));
		menu.add(secondsMenu("Idle delay", "idleNotifierIdleSeconds", 5, new int[]{1, 2, 3, 5, 10, 15, 30, 60}));
		JMenu blinkDuration = new JMenu("Blink duration");
		int currentDuration = plugin.getHelperValue("idleNotifierFlashDurationMs", Integer.class, 1500);
		int[] durations = {750, 1000, 1500, 2000, 3000, 5000};
		ButtonGroup durationGroup = new ButtonGroup();
		for (int duration : durations)
		{
			String label = duration % 1000 == 0
				? (duration / 1000) + " seconds"
				: (duration / 1000.0) + " seconds";
			JRadioButtonMenuItem durationItem = radio(
				label,
				duration == currentDuration,
				() -> plugin.setHelperOption("idleNotifierFlashDurationMs", duration));
			durationGroup.add(durationItem);
			blinkDuration.add(durationItem);
		}
		menu.add(blinkDuration);

		JMenu blinkInterval = new JMenu("Blink speed");
		int currentInterval = plugin.getHelperValue("idleNotifierBlinkIntervalMs", Integer.class, 250);
		int[] intervals = {100, 150, 250, 400, 600};
		ButtonGroup intervalGroup = new ButtonGroup();
		for (int interval : intervals)
		{
			JRadioButtonMenuItem intervalItem = radio(
				interval + " ms",
				interval == currentInterval,
				() -> plugin.setHelperOption("idleNotifierBlinkIntervalMs", interval));
			intervalGroup.add(intervalItem);
			blinkInterval.add(intervalItem);
		}
		menu.add(blinkInterval);
		menu.addSeparator();
		// Sound defaults to on and repeat to off.
		boolean soundOn = plugin.getHelperValue("idleNotifierSound", Boolean.class, true);
		JCheckBoxMenuItem sound = new JCheckBoxMenuItem("Play sound", soundOn);
		// Unlike toggle(), these two write the item's post-click state rather than the inverse of
		// a captured value.
		sound.addActionListener(e -> plugin.setHelperOption("idleNotifierSound", sound.isSelected()));
		menu.add(sound);
		boolean repeatOn = plugin.getHelperValue("idleNotifierRepeat", Boolean.class, false);
		JCheckBoxMenuItem repeat = new JCheckBoxMenuItem("Repeat while idle", repeatOn);
		repeat.addActionListener(e -> plugin.setHelperOption("idleNotifierRepeat", repeat.isSelected()));
		menu.add(repeat);
		// The repeat interval defaults to 5 seconds and the repeat duration to 15; both are
		// offered whether or not repeat is on.
		menu.add(secondsMenu("Repeat every", "idleNotifierRepeatIntervalSeconds", 5, new int[]{1, 2, 3, 5, 10, 15, 30, 60}));
		menu.add(secondsMenu("Repeat for", "idleNotifierRepeatDurationSeconds", 15, new int[]{5, 10, 15, 30, 60, 120, 300}));

		JMenu soundChoice = new JMenu("Sound effect");
		int currentSoundId = plugin.getHelperValue("idleNotifierSoundId", Integer.class, 3925);
		int[] soundIds = {3925, 2266, 3924, 3813};
		String[] soundLabels = {"GE ding", "Soft boop", "Coin tinkle", "Bell"};
		ButtonGroup soundGroup = new ButtonGroup();
		for (int i = 0; i < soundIds.length; i++)
		{
			int soundId = soundIds[i];
			JRadioButtonMenuItem soundItem = radio(
				soundLabels[i],
				soundId == currentSoundId,
				() -> plugin.setHelperOption("idleNotifierSoundId", soundId));
			soundGroup.add(soundItem);
			soundChoice.add(soundItem);
		}
		menu.add(soundChoice);
		JMenu volume = new JMenu("Sound volume");
		int currentVolume = plugin.getHelperValue("idleNotifierSoundVolume", Integer.class, 64);
		int[] volumes = {32, 64, 96, 127};
		String[] volumeLabels = {"Quiet", "Normal", "Loud", "Full"};
		ButtonGroup volumeGroup = new ButtonGroup();
		for (int i = 0; i < volumes.length; i++)
		{
			int value = volumes[i];
			JRadioButtonMenuItem volumeItem = radio(
				volumeLabels[i],
				value == currentVolume,
				() -> plugin.setHelperOption("idleNotifierSoundVolume", value));
			volumeGroup.add(volumeItem);
			volume.add(volumeItem);
		}
		menu.add(volume);
		JMenuItem testSound = new JMenuItem("Test sound");
		testSound.addActionListener(e -> plugin.previewIdleNotifierSound());
		menu.add(testSound);

		menu.addSeparator();
		JMenuItem reset = new JMenuItem("Reset options");
		reset.addActionListener(e ->
		{
			for (String key : new String[]{
				"idleNotifierMinActionSeconds",
				"idleNotifierIdleSeconds",
				"idleNotifierFlashDurationMs",
				"idleNotifierBlinkIntervalMs",
				"idleNotifierSound", "idleNotifierSoundId", "idleNotifierSoundVolume", "idleNotifierRepeat", "idleNotifierRepeatIntervalSeconds", "idleNotifierRepeatDurationSeconds"})
			{
				plugin.setHelperOption(key, null);
			}
		});
		menu.add(reset);
		return menu;
	}

	/**
	 * Builds a submenu of exclusive second-count choices for one integer key, marking the stored
	 * value, or the given default when none is stored.
	 */
	private JMenu secondsMenu(String title, String key, int defaultValue, int[] values)
	{
		JMenu menu = new JMenu(title);
		int current = plugin.getHelperValue(key, Integer.class, defaultValue);
		ButtonGroup group = new ButtonGroup();
		for (int value : values)
		{
			// Pluralises by value: 1 gives "1 second", 5 gives "5 seconds".
			JRadioButtonMenuItem item = radio(value + (value == 1 ? " second" : " seconds"), value == current,
				() -> plugin.setHelperOption(key, value));
			group.add(item);
			menu.add(item);
		}
		return menu;
	}

	/**
	 * A boolean menu item that defaults to on when nothing is stored.
	 */
	private JCheckBoxMenuItem toggle(String key, String label)
	{
		boolean on = plugin.getHelperValue(key, Boolean.class, true);
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(label, on);
		// Writes the inverse of the value captured when the menu was built; valid because each
		// menu is discarded after use and rebuilt on the next open.
		item.addActionListener(e -> plugin.setHelperOption(key, !on));
		return item;
	}

	/**
	 * Reads the current colour only when clicked, then opens a picker owned by this card's window
	 * and starting from that colour or the given default.
	 */
	private JMenuItem colorItem(String label, String key, String title, Color def)
	{
		JMenuItem item = new JMenuItem(label);
		item.addActionListener(e ->
		{
			Color current = plugin.getHelperValue(key, Color.class, def);
			RuneliteColorPicker picker = plugin.getColorPickerManager().create(
				SwingUtilities.getWindowAncestor(this), current, title, true);
			picker.setLocationRelativeTo(this);
			// Every colour change in the picker is written at once, so there is no separate
			// confirm step.
			picker.setOnColorChange(c -> plugin.setHelperOption(key, c));
			picker.setVisible(true);
		});
		return item;
	}

	/**
	 * Shared checkbox styling; the tooltip set here doubles as searchable text for filterHelpers.
	 */
	private static JCheckBox box(String text, String tooltip)
	{
		JCheckBox b = new JCheckBox(text);
		b.setFont(FontManager.getRunescapeSmallFont());
		b.setForeground(Ui.TEXT);
		b.setOpaque(false);
		b.setFocusPainted(false);
		b.setToolTipText(tooltip);
		return b;
	}

	/**
	 * Width is fixed at 209 so the card keeps one size in the panel; only the height follows the
	 * visible sections, shrinking as the filter hides them.
	 */
	@Override
	public Dimension getPreferredSize()
	{
		// Fixed width; height follows the content.
		return new Dimension(209, super.getPreferredSize().height);
	}

	@Override
	protected void paintComponent(Graphics graphics)
	{
		// Paints the card background itself: a rounded rectangle over the full bounds, then the
		// drag outline drawn on top.
		Graphics2D g = Ui.prepare(graphics);
		g.setColor(Ui.CARD);
		g.fillRoundRect(0, 0, getWidth(), getHeight(), 8, 8);
		Ui.paintDragOutline(g, this);
		// Disposes the Graphics2D that Ui.prepare returned once painting is done.
		g.dispose();
	}
}
