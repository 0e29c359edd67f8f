package com.example.essentialsplus.wiki;

import static com.example.essentialsplus.TestClient.onEdt;
import static com.example.essentialsplus.TestClient.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.essentialsplus.EssentialsPlusPlugin;
import com.example.essentialsplus.TestClient;
import com.google.inject.Injector;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.text.BadLocationException;

import net.runelite.api.Client;
import net.runelite.api.events.CommandExecuted;
import net.runelite.client.config.ConfigManager;
import net.runelite.client.eventbus.EventBus;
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
        List<WikiWindow> open = windows.windows();
        return open.get(open.size() - 1);
    }

    private void command(String command, String... arguments) throws Exception
    {
        client.getInstance(EventBus.class).post(new CommandExecuted(command, arguments));
    }

    /** a mouse event of this id at p on the game canvas */
    private void mouse(int id, Point p, int modifiers) throws Exception
    {
        Component canvas = client.getInstance(Client.class).getCanvas();
        onEdt(() -> canvas.dispatchEvent(new MouseEvent(canvas, id, 0, modifiers | InputEvent.BUTTON1_DOWN_MASK,
            p.x, p.y, 1, false, MouseEvent.BUTTON1)));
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

        command("wiki", "No", "such", "page");
        until(() -> text(front()).contains("Could not load No such page: The page you specified doesn't exist."));
        assertEquals("Abyssal whip", saved("wikiLastPage"));

        command("wiki");
        until(() -> text(front()).contains("one-handed melee weapon"));
        assertEquals(1, windows.windows().size());
    }

    @Test
    void linksOpenInPlaceOrCascadedAndAnchorsScroll() throws Exception
    {
        windows.open("Abyssal whip", null);
        until(() -> text(front()).contains("one-handed") && front().pane.getWidth() > 0);
        WikiWindow first = front();
        Point obtaining = link(first, "Obtaining below");
        mouse(MouseEvent.MOUSE_CLICKED, obtaining, 0);
        assertTrue(first.scroll > 100, "scrolled to the section");
        first.scroll = 0;

        mouse(MouseEvent.MOUSE_CLICKED, link(first, "Slayer to kill"), InputEvent.CTRL_DOWN_MASK);
        until(() -> windows.windows().size() == 2 && text(front()).contains("combat skill"));
        Rectangle cascaded = new Rectangle(first.bounds);
        cascaded.translate(30, 30);
        assertEquals(cascaded, front().bounds);

        mouse(MouseEvent.MOUSE_CLICKED, link(front(), "abyssal whip."), 0);
        until(() -> text(front()).contains("one-handed"));
        assertEquals(2, windows.windows().size());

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
        Point title = new Point(lower.bounds.x + 10, lower.bounds.y + 5);
        mouse(MouseEvent.MOUSE_PRESSED, title, 0);
        assertSame(lower, front());

        Rectangle moved = new Rectangle(lower.bounds);
        moved.translate(300, 200);
        mouse(MouseEvent.MOUSE_DRAGGED, new Point(title.x + 300, title.y + 200), 0);
        mouse(MouseEvent.MOUSE_RELEASED, new Point(title.x + 300, title.y + 200), 0);
        assertEquals(moved, lower.bounds);
        assertEquals(moved.x + ":" + moved.y + ":" + moved.width + ":" + moved.height, saved("wikiBounds"));

        windows.closeAll();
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
        client.getInstance(PluginManager.class).stopPlugin(client.getInstance(EssentialsPlusPlugin.class));
        until(() -> windows.windows().isEmpty());
        assertFalse(open.get(0).isOpen() || open.get(1).isOpen());
    }
}
