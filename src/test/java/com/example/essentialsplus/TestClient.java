package com.example.essentialsplus;

import com.google.inject.Injector;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import net.runelite.client.RuneLite;

/** Starts the stand-in client with the plugin, and finds and uses what it shows. */
public final class TestClient
{
	private TestClient()
	{
	}

	/** a client with settings in a new file */
	public static Injector start() throws Exception
	{
		// a new temporary directory on each call, so no two clients share settings
		return start(Files.createTempDirectory("essentialsplus").resolve("settings.properties").toFile());
	}

	public static Injector start(File settings) throws Exception
	{
		return RuneLite.start(settings, EssentialsPlusPlugin.class.getName());
	}

	/**
	 * depth-first and in component order; the first match wins, and null means none
	 */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match)
	{
		// a JMenu's items live in its popup rather than among its children, so they are read from
		// there
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
		for (Component child : children)
		{
			if (type.isInstance(child) && match.test(type.cast(child)))
			{
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type, match) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** right-clicks the component and returns the item of its menu whose text starts with label */
	public static JMenuItem menuItem(JComponent component, String label) throws Exception
	{
		// a right-button press at (5, 5) with the popup-trigger flag set opens the component's
		// menu
		onEdt(() -> component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, 0,
			InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
		// the first element of the selection path is the popup just opened; this assumes a menu
		// did open
		JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		// the menu is hidden again, but its items can still be found and clicked
		onEdt(() -> menu.setVisible(false));
		return find(menu, JMenuItem.class, item -> item.getText().startsWith(label));
	}

	public static void onEdt(Runnable task) throws Exception
	{
		SwingUtilities.invokeAndWait(task);
	}

	/** waits, up to five seconds, until the condition holds on the Swing thread */
	public static void until(BooleanSupplier condition) throws Exception
	{
		// an array, so the lambda on the Swing thread can write the result
		boolean[] holds = {false};
		// 100 tries 50 ms apart make the five seconds
		for (int i = 0; i < 100 && !holds[0]; i++)
		{
			Thread.sleep(50);
			onEdt(() -> holds[0] = condition.getAsBoolean());
		}
		if (!holds[0])
		{
			throw new AssertionError("timed out waiting");
		}
	}

	/** waits for the dialog with this title to show */
	public static JDialog dialog(String title) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			// an empty task on the Swing thread lets pending events run before the windows are
			// scanned
			onEdt(() ->
			{
			});
			for (Window window : Window.getWindows())
			{
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle()))
				{
					return (JDialog) window;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}
}
