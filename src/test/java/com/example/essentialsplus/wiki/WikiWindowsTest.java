/*
 * Starts a fresh client before each test and takes the wiki windows from the registered overlay.
 * Each test then drives them by posting chat commands on the event bus and dispatching mouse
 * events on the game canvas. Results are polled with until, by reading each window's document as
 * plain text, and saved values are read back from the config. The tests cover wiki pages and load
 * errors, anchors, cascading and keyed windows, dragging and saved bounds, shutdown, and player
 * pages with hiscores, equipment prices, tracked gains, the tracked list and search.
 */
package com.example.essentialsplus.wiki;

import static com.example.essentialsplus.TestClient.onEdt;
import static com.example.essentialsplus.TestClient.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.essentialsplus.EssentialsPlusPlugin;
import com.example.essentialsplus.TestClient;
import com.example.essentialsplus.player.PlayerHiscoreHistory;
import com.google.inject.Injector;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.time.Clock;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import net.runelite.api.Client;
import net.runelite.api.events.CommandExecuted;
import net.runelite.client.config.ConfigManager;
import net.runelite.client.eventbus.EventBus;
import net.runelite.client.hiscore.HiscoreResult;
import net.runelite.client.hiscore.HiscoreSkill;
import net.runelite.client.hiscore.Skill;
import net.runelite.client.plugins.PluginManager;
import net.runelite.client.ui.overlay.OverlayManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WikiWindowsTest
{
    private Injector client;
    private WikiWindows windows;

    @BeforeEach
    void start() throws Exception
    {
        // A new client and settings file per test, so no window or saved option carries over
        // between tests.
        client = TestClient.start();
        windows = client.getInstance(OverlayManager.class).getOverlays().stream()
            .filter(o -> o instanceof WikiOverlay).map(o -> ((WikiOverlay) o).windows).findFirst().orElseThrow();
    }

    static String text(WikiWindow window)
    {
        try
        {
            return window.pane.getDocument().getText(0, window.pane.getDocument().getLength());
        }
        catch (BadLocationException e)
        {
            throw new AssertionError(e);
        }
    }

    private WikiWindow front()
    {
        // The list runs from back to front, so the last window is the frontmost.
        List<WikiWindow> open = windows.windows();
        return open.get(open.size() - 1);
    }

    private void command(String command, String... arguments) throws Exception
    {
        // Posted just as the client posts a typed command.
        client.getInstance(EventBus.class).post(new CommandExecuted(command, arguments));
    }

    /** a mouse event of this id at p on the game canvas */
    private void mouse(int id, Point p, int modifiers) throws Exception
    {
        Component canvas = client.getInstance(Client.class).getCanvas();
        // The event is queued with invokeLater, and the empty invokeAndWait task behind it returns
        // only after the event has been handled. The left-button mask is always added.
        SwingUtilities.invokeLater(() -> canvas.dispatchEvent(new MouseEvent(canvas, id, 0,
            modifiers | InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1)));
        onEdt(() ->
        {
        });
    }

    private String saved(String key)
    {
        return client.getInstance(ConfigManager.class).getConfiguration("essentialsplus", key);
    }

    @Test
    void wikiCommandOpensPagesShowsErrorsAndReopensTheLastPage() throws Exception
    {
        command("wiki", "Abyssal", "whip");
        until(() -> windows.windows().size() == 1 && text(front()).contains("one-handed melee weapon"));
        assertEquals("Abyssal whip", saved("wikiLastPage"));

        // A failed page shows the error but leaves the saved last page unchanged.
        command("wiki", "No", "such", "page");
        until(() -> text(front()).contains("Could not load No such page: The page you specified doesn't exist."));
        assertEquals("Abyssal whip", saved("wikiLastPage"));

        command("wiki");
        until(() -> text(front()).contains("one-handed melee weapon"));
        // Reopening the last page reuses the open window.
        assertEquals(1, windows.windows().size());
    }

    @Test
    void linksOpenInPlaceOrCascadedAndAnchorsScroll() throws Exception
    {
        windows.open("Abyssal whip", null);
        // The pane needs a width before modelToView2D can give positions.
        until(() -> text(front()).contains("one-handed") && front().pane.getWidth() > 0);
        WikiWindow first = front();
        Point obtaining = link(first, "Obtaining below");
        mouse(MouseEvent.MOUSE_CLICKED, obtaining, 0);
        assertTrue(first.scroll > 100, "scrolled to the section");
        // Reset so later positions in this window start from the top.
        first.scroll = 0;

        // A Ctrl-click opens the link in a new window 30 pixels right and down from the first.
        mouse(MouseEvent.MOUSE_CLICKED, link(first, "Slayer to kill"), InputEvent.CTRL_DOWN_MASK);
        until(() -> windows.windows().size() == 2 && text(front()).contains("combat skill"));
        Rectangle cascaded = new Rectangle(first.bounds);
        cascaded.translate(30, 30);
        assertEquals(cascaded, front().bounds);

        // A plain click replaces the page in place.
        mouse(MouseEvent.MOUSE_CLICKED, link(front(), "abyssal whip."), 0);
        until(() -> text(front()).contains("one-handed"));
        assertEquals(2, windows.windows().size());

        // With the front window at the right edge, a further cascade would leave the canvas, so
        // the new window goes to (30, 30).
        front().bounds.setLocation(client.getInstance(Client.class).getCanvasWidth() - front().bounds.width, 40);
        windows.openNew("Slayer", null);
        until(() -> windows.windows().size() == 3);
        assertEquals(new Point(30, 30), front().bounds.getLocation());
    }

    private static Point link(WikiWindow window, String text) throws Exception
    {
        Point[] at = new Point[1];
        onEdt(() ->
        {
            try
            {
                // One character past the start puts the point inside the link rather than on its
                // edge. The body offset is added and the scroll subtracted to turn document
                // coordinates into canvas coordinates.
                Rectangle r = window.pane.modelToView2D(text(window).indexOf(text) + 1).getBounds();
                Rectangle body = window.body();
                at[0] = new Point(body.x + r.x, body.y + r.y + r.height / 2 - window.scroll);
            }
            catch (BadLocationException e)
            {
                throw new AssertionError(e);
            }
        });
        return at[0];
    }

    @Test
    void openContentReusesTheWindowOfItsKey() throws Exception
    {
        windows.openContent("notes", "Notes", "<p>first</p>");
        windows.openContent("other", "Other", "<p>other</p>");
        windows.openContent("notes", "Notes", "<p>second</p>");
        // The keyed window gets the new content and keeps its place at the back.
        until(() -> windows.windows().size() == 2 && text(windows.windows().get(0)).contains("second"));
        assertEquals("notes", windows.windows().get(0).contentKey);
    }

    @Test
    void pressBringsAWindowForwardAndDragMovesItAndSavesItsBounds() throws Exception
    {
        windows.openContent("a", "A", "<p>a</p>");
        windows.openContent("b", "B", "<p>b</p>");
        until(() -> windows.windows().size() == 2);
        WikiWindow lower = windows.windows().get(0);
        // A point inside the lower window's title bar.
        Point title = new Point(lower.bounds.x + 10, lower.bounds.y + 5);
        mouse(MouseEvent.MOUSE_PRESSED, title, 0);
        assertSame(lower, front());

        Rectangle moved = new Rectangle(lower.bounds);
        moved.translate(300, 200);
        // A drag of 300 by 200 moves the bounds by the same amount, and they are saved as
        // "x:y:width:height".
        mouse(MouseEvent.MOUSE_DRAGGED, new Point(title.x + 300, title.y + 200), 0);
        mouse(MouseEvent.MOUSE_RELEASED, new Point(title.x + 300, title.y + 200), 0);
        assertEquals(moved, lower.bounds);
        assertEquals(moved.x + ":" + moved.y + ":" + moved.width + ":" + moved.height, saved("wikiBounds"));

        windows.closeAll();
        // A window opened after all are closed takes the saved bounds.
        windows.openContent("c", "C", "<p>c</p>");
        until(() -> windows.windows().size() == 1);
        assertEquals(moved, front().bounds);
    }

    @Test
    void shuttingThePluginDownClosesEveryWindow() throws Exception
    {
        windows.openContent("a", "A", "<p>a</p>");
        windows.openContent("b", "B", "<p>b</p>");
        until(() -> windows.windows().size() == 2);
        List<WikiWindow> open = List.copyOf(windows.windows());
        // Stopping the plugin runs its shutDown.
        client.getInstance(PluginManager.class).stopPlugin(client.getInstance(EssentialsPlusPlugin.class));
        until(() -> windows.windows().isEmpty());
        assertFalse(open.get(0).isOpen() || open.get(1).isOpen());
    }

    /** clicks a player window's toolbar button: Search, Day, Week, Month, Track, Tracked, GE/HA */
    private void toolbar(WikiWindow window, int button) throws Exception
    {
        Rectangle b = window.bounds;
        // The toolbar spans the window in seven equal slots; button b is clicked at (2b + 1)/14 of
        // the width, so button 6 is at 13/14, 10 pixels above the body.
        mouse(MouseEvent.MOUSE_CLICKED, new Point(b.x + (2 * button + 1) * b.width / 14, window.body().y - 10), 0);
    }

    private WikiWindow player(String name) throws Exception
    {
        command("player", name);
        // Waits until the front window holds this player and its placeholder has been replaced.
        until(() -> (PLAYER + name).equals(front().contentKey) && !text(front()).contains("Looking up"));
        return front();
    }

    private static final String PLAYER = "player:";

    @Test
    void playerWindowShowsHiscoresThenGeAndHaPricesOfTheWornEquipment() throws Exception
    {
        WikiWindow window = player("Zezima");
        // Table cells come out as lines in the plain text.
        assertTrue(text(window).contains("Attack\n99\n13,034,431"), text(window));
        assertTrue(text(window).contains("Abyssal whip\n1,450,000") && text(window).contains("Total\n1,731,800"));
        // Empty slots and body parts must not show up as items.
        assertFalse(text(window).contains("null"), "body parts and empty slots are no items");
        // Switches the equipment table to High Alchemy values.
        toolbar(window, 6);
        until(() -> text(window).contains("Total\n200,520"));
        assertTrue(text(window).contains("Abyssal whip\n72,000"));
    }

    @Test
    void trackingShowsGainsThatResetClearsAndTheListUntracks() throws Exception
    {
        WikiWindow window = player("Zezima");
        toolbar(window, 4);
        // Tracking records a snapshot right away, so every gain reads +0.
        until(() -> window.playerTracked && text(window).contains("+0"));
        assertEquals("Zezima", saved("trackedPlayers"));

        // An older snapshot from two hours ago at 13,000,000 XP; the next refresh gives 13,034,431
        // - 13,000,000 = +34,431.
        new PlayerHiscoreHistory(client.getInstance(ConfigManager.class), Clock.offset(Clock.systemUTC(), Duration.ofHours(-2)))
            .record(new HiscoreResult("Zezima", Map.of(HiscoreSkill.ATTACK, new Skill(99, 13_000_000))));
        Component canvas = client.getInstance(Client.class).getCanvas();
        // Scrolls the window body; link() subtracts the scroll, so later clicks still land on
        // their links.
        onEdt(() -> canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, 0, 0,
            window.bounds.x + 50, window.bounds.y + 100, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 50)));
        mouse(MouseEvent.MOUSE_CLICKED, link(window, "Refresh"), 0);
        until(() -> text(window).contains("+34,431"));
        mouse(MouseEvent.MOUSE_CLICKED, link(window, "Reset progress"), 0);
        // Reset forgets the older snapshot, and gains drop back to +0.
        until(() -> !text(window).contains("+34,431") && text(window).contains("+0"));

        toolbar(window, 5);
        until(() -> "tracked".equals(front().contentKey) && text(front()).contains("Zezima"));
        mouse(MouseEvent.MOUSE_CLICKED, link(front(), "Untrack"), 0);
        // Untracking empties the list, clears the player window's flag, and unsets the key.
        until(() -> text(front()).contains("No players are tracked.") && !window.playerTracked);
        assertNull(saved("trackedPlayers"));
    }

    private void search(WikiWindow window, String name) throws Exception
    {
        // Button 0 is Search, which opens an input dialog.
        toolbar(window, 0);
        JDialog input = TestClient.dialog("Input");
        onEdt(() -> TestClient.find(input, JTextField.class, f -> true).setText(name));
        onEdt(TestClient.find(input, JButton.class, b -> b.getText().equals("OK"))::doClick);
    }

    @Test
    void unknownPlayersAreSaidSoAndAnEmptySearchChangesNothing() throws Exception
    {
        WikiWindow window = player("Nobody");
        assertTrue(text(window).contains("Nobody is not on the hiscores."));
        // A blank name is ignored.
        search(window, " ");
        search(window, "Woox");
        until(() -> text(window).contains("200,000,000"));
        // Searching from a player window reloads that same window under the new player's key.
        assertEquals(List.of(window), windows.windows());
        assertEquals("player:Woox", window.contentKey);
    }
}
