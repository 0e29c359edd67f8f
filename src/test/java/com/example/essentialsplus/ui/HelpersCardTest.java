/*
 * Starts one client with its own settings file before all tests, finds the helpers card in the
 * side panel, and drives it through Swing and real keyboard and mouse input. Each check reads the
 * saved value back from the config under the plugin's group, or inspects the rebuilt menus. Every
 * test shares the one client and settings file, so options saved in one test stay saved for the
 * others. The hotkey tests send real key presses through Robot, so they need a display with input.
 */
package com.example.essentialsplus.ui;

import static com.example.essentialsplus.TestClient.dialog;
import static com.example.essentialsplus.TestClient.find;
import static com.example.essentialsplus.TestClient.menuItem;
import static com.example.essentialsplus.TestClient.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.essentialsplus.TestClient;
import com.example.essentialsplus.helpers.GemstoneCrabHelper;
import com.google.inject.Injector;

import java.awt.Color;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.runelite.api.Client;
import net.runelite.client.config.ConfigManager;
import net.runelite.client.ui.ClientToolbar;
import net.runelite.client.ui.components.colorpicker.RuneliteColorPicker;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HelpersCardTest
{
	/**
	 * Kept so a second client can be started on the same saved settings.
	 */
	private static File settings;
	private static Injector client;
	private static HelpersCard card;
	private static ConfigManager config;

	@BeforeAll
	static void start() throws Exception
	{
		settings = Files.createTempDirectory("essentialsplus").resolve("settings.properties").toFile();
		client = TestClient.start(settings);
		card = card(client);
		config = client.getInstance(ConfigManager.class);
	}

	private static HelpersCard card(Injector injector)
	{
		// The first helpers card found in the side panel.
		return find(injector.getInstance(ClientToolbar.class).getSidePanel(), HelpersCard.class, c -> true);
	}

	private static JCheckBox helper(String name)
	{
		return find(card, JCheckBox.class, b -> b.getText().equals(name));
	}

	private static String saved(String key)
	{
		// The raw saved string, or null when unset.
		return config.getConfiguration("essentialsplus", key);
	}

	@Test
	void togglesAreSavedAndShownAfterRestart() throws Exception
	{
		onEdt(() -> helper("Tree cooldowns").doClick());
		// A second click saves "false" rather than unsetting the key.
		onEdt(() -> helper("Idle Notifier").doClick());
		onEdt(() -> helper("Idle Notifier").doClick());
		assertEquals("true", saved("treeCooldowns"));
		assertEquals("false", saved("idleNotifier"));

		// A second client on the same file must show the saved choices.
		HelpersCard restarted = card(TestClient.start(settings));
		assertTrue(find(restarted, JCheckBox.class, b -> b.getText().equals("Tree cooldowns")).isSelected());
		assertFalse(find(restarted, JCheckBox.class, b -> b.getText().equals("Idle Notifier")).isSelected());
	}

	@Test
	void searchHidesOtherHelpersAndEmptyCategories() throws Exception
	{
		JTextField search = find(card, JTextField.class, f -> true);
		onEdt(() -> search.setText("tree"));
		for (String name : new String[]{"Blast Furnace", "Attack timer", "Chat helper", "Item information"})
		{
			assertFalse(helper(name).isVisible(), name);
		}
		assertTrue(helper("Tree cooldowns").isVisible());
		// The checkbox's grandparent is its category section, which hides when none of its helpers
		// match.
		assertFalse(helper("Attack timer").getParent().getParent().isVisible(), "Combat is hidden");
		assertTrue(helper("Tree cooldowns").getParent().getParent().isVisible(), "Skilling shows");
		onEdt(() -> search.setText(""));
		assertTrue(helper("Attack timer").getParent().getParent().isVisible());
	}

	@Test
	void menuChoiceIsSavedShownSelectedAndReset() throws Exception
	{
		// Each menuItem call right-clicks anew, so every later check sees a menu built from the
		// saved state.
		onEdt(menuItem(helper("Tree cooldowns"), "High")::doClick);
		assertEquals("80", saved("treeCooldownOffset"));
		assertTrue(menuItem(helper("Tree cooldowns"), "High").isSelected());
		onEdt(menuItem(helper("Tree cooldowns"), "Show progress bar")::doClick);
		assertTrue(menuItem(helper("Tree cooldowns"), "Show progress bar").isSelected());

		// Reset unsets both keys, and the offset choice falls back to Normal.
		onEdt(menuItem(helper("Tree cooldowns"), "Reset look")::doClick);
		assertNull(saved("treeCooldownOffset"));
		assertNull(saved("treeCooldownBar"));
		assertTrue(menuItem(helper("Tree cooldowns"), "Normal").isSelected());
	}

	/** opens the capture dialog from the menu item and types the keys into it */
	private static void capture(String helper, String item, String dialogTitle, int... keys) throws Exception
	{
		// invokeLater, because the modal capture dialog would block invokeAndWait until it closed.
		SwingUtilities.invokeLater(menuItem(helper(helper), item)::doClick);
		dialog(dialogTitle);
		// Gives the dialog time to take focus before Robot types.
		Thread.sleep(200);
		Robot robot = new Robot();
		for (int key : keys)
		{
			robot.keyPress(key);
		}
		// Keys are released in reverse order, so a modifier stays held: Ctrl then K is captured as
		// "Ctrl+K".
		for (int i = keys.length - 1; i >= 0; i--)
		{
			robot.keyRelease(keys[i]);
		}
		robot.waitForIdle();
	}

	@Test
	void hotkeysAreCapturedAndTheOtherHopKeyIsRefused() throws Exception
	{
		capture("World hop tracker", "Next world", "Set Next world hotkey", KeyEvent.VK_K);
		assertEquals("Next world: K", menuItem(helper("World hop tracker"), "Next world").getText());
		capture("World hop tracker", "Random world", "Set Random world hotkey", KeyEvent.VK_CONTROL, KeyEvent.VK_K);
		assertEquals("Random world: Ctrl+K", menuItem(helper("World hop tracker"), "Random world").getText());

		// K already belongs to Next world, so a warning appears and the capture dialog stays open.
		capture("World hop tracker", "Random world", "Set Random world hotkey", KeyEvent.VK_K);
		JDialog capturing = dialog("Set Random world hotkey");
		JDialog warning = dialog("Hotkey already used");
		onEdt(find(warning, JButton.class, b -> b.getText().equals("OK"))::doClick);
		// no window manager gives the capture dialog back its focus: click it, as its user would
		Robot robot = new Robot();
		robot.mouseMove(capturing.getX() + 20, capturing.getY() + 40);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(200);
		// Escape cancels the capture and leaves Ctrl+K in place.
		robot.keyPress(KeyEvent.VK_ESCAPE);
		robot.keyRelease(KeyEvent.VK_ESCAPE);
		robot.waitForIdle();
		onEdt(() -> assertFalse(capturing.isShowing()));
		assertEquals("Random world: Ctrl+K", menuItem(helper("World hop tracker"), "Random world").getText());

		SwingUtilities.invokeLater(menuItem(helper("World hop tracker"), "Next world")::doClick);
		// Clear unsets the hotkey, so the item reads "Not set".
		onEdt(find(dialog("Set Next world hotkey"), JButton.class, b -> b.getText().equals("Clear"))::doClick);
		assertEquals("Next world: Not set", menuItem(helper("World hop tracker"), "Next world").getText());
		// A lone modifier is accepted as a hotkey.
		capture("World hop tracker", "Next world", "Set Next world hotkey", KeyEvent.VK_ALT);
		assertEquals("Next world: Alt", menuItem(helper("World hop tracker"), "Next world").getText());
	}

	@Test
	void pickedColourIsSaved() throws Exception
	{
		onEdt(menuItem(helper("Blast Furnace"), "Ready color...")::doClick);
		RuneliteColorPicker picker = (RuneliteColorPicker) dialog("Blast Furnace ready color");
		// Choosing a colour saves it at once as the colour's RGB int.
		onEdt(() -> ((JColorChooser) picker.getContentPane()).setColor(Color.MAGENTA));
		assertEquals(String.valueOf(Color.MAGENTA.getRGB()), saved("blastFurnaceReadyColor"));
		onEdt(picker::dispose);
	}

	private static void enterThresholds(String text) throws Exception
	{
		SwingUtilities.invokeLater(menuItem(helper("Gemstone Crab"), "HP thresholds")::doClick);
		// "Input" is the title JOptionPane gives an input dialog by default.
		JDialog input = dialog("Input");
		onEdt(() -> find(input, JTextField.class, f -> true).setText(text));
		onEdt(find(input, JButton.class, b -> b.getText().equals("OK"))::doClick);
		// The sleep and the empty Swing task let the OK handler finish and the dialog close.
		Thread.sleep(100);
		onEdt(() ->
		{
		});
	}

	@Test
	void thresholdsAreSavedNormalisedOrRefused() throws Exception
	{
		// Spaces are trimmed, the duplicate 5 is dropped, and the values are saved highest first.
		enterThresholds("1, 5,5");
		assertEquals("5,1", saved("gemstoneCrabThresholds"));
		enterThresholds("20,10");
		// Refused input raises a warning and keeps the previously saved value.
		enterThresholds("0,abc");
		JDialog warning = dialog("Invalid HP thresholds");
		assertTrue(find(warning, JLabel.class, l -> l.getText().startsWith("Enter one or more")) != null);
		onEdt(find(warning, JButton.class, b -> b.getText().equals("OK"))::doClick);
		assertEquals("20,10", saved("gemstoneCrabThresholds"));
	}

	@Test
	void normalizeThresholdsRules()
	{
		assertEquals("5,1", GemstoneCrabHelper.normalizeThresholds("1, 5,5"));
		assertEquals("100,50,1", GemstoneCrabHelper.normalizeThresholds(" 50 ,100,1"));
		// Refused: empty and blank input, values out of range, non-digits, an empty part between
		// commas, a sign, a decimal point, and numbers separated only by a space.
		for (String refused : new String[]{"", " ", "0", "101", "abc", "5,,1", "-1", "2.5", "5 1"})
		{
			assertNull(GemstoneCrabHelper.normalizeThresholds(refused), refused);
		}
	}

	@Test
	void testSoundPlaysTheChosenSoundAtTheChosenVolume() throws Exception
	{
		onEdt(menuItem(helper("Idle Notifier"), "Bell")::doClick);
		// These choices are expected to give sound 3813 at volume 96, while the untouched Gemstone
		// Crab keeps 3925 at 64.
		onEdt(menuItem(helper("Idle Notifier"), "Loud")::doClick);
		PrintStream out = System.out;
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		// The played sounds are checked through the text written to standard output.
		System.setOut(new PrintStream(played, true));
		try
		{
			onEdt(menuItem(helper("Idle Notifier"), "Test sound")::doClick);
			onEdt(menuItem(helper("Gemstone Crab"), "Test sound")::doClick);
		}
		finally
		{
			// Standard output is restored even when a click fails.
			System.setOut(out);
		}
		assertEquals(String.format("Playing sound effect 3813 at volume 96%nPlaying sound effect 3925 at volume 64%n"),
			played.toString());
	}

	@Test
	void savedChargesAndCoalBagAreForgotten() throws Exception
	{
		config.setConfiguration("essentialsplus", "charges.4151", 100);
		config.setConfiguration("essentialsplus", "charges.12926", 2500);
		config.setConfiguration("essentialsplus", "coalBag", 27);
		// Only keys under the "charges." prefix are removed; the coal bag count stays until it is
		// forgotten separately.
		onEdt(menuItem(helper("Item information"), "Reset saved charges")::doClick);
		assertTrue(config.getConfigurationKeys("essentialsplus.charges.").isEmpty());
		assertEquals("27", saved("coalBag"));
		onEdt(menuItem(helper("Item information"), "Forget coal bag")::doClick);
		assertNull(saved("coalBag"));
	}

	@Test
	void clearChatNowEmptiesTheChat() throws Exception
	{
		Client game = client.getInstance(Client.class);
		onEdt(() -> game.addChatMessage("hello"));
		onEdt(menuItem(helper("Chat helper"), "Clear chat now")::doClick);
		// After clearing, every chat line buffer must be empty.
		assertTrue(game.getChatLineMap().values().stream().allMatch(b -> b.getLines().length == 0));
	}
}
