/*
 * Keeps a stack of in-game wiki windows, opens pages or generated content in them, and routes
 * mouse and wheel input to the right window. The list order is the z-order: the last element is
 * the front window, which is drawn and hit-tested first. Most open and update calls are queued
 * onto the Swing event thread, while input handlers and range queries run on the calling thread,
 * so the list is copy-on-write to allow iteration during changes. Window callbacks arrive through
 * the Host interface and are mostly forwarded to the consumers given at construction.
 */
package com.example.essentialsplus.wiki;

import com.example.essentialsplus.player.PlayerHiscoreHistory;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

import javax.swing.SwingUtilities;

import net.runelite.client.input.MouseListener;
import net.runelite.client.input.MouseWheelListener;

public class WikiWindows implements MouseListener, MouseWheelListener, WikiWindow.Host
{
    /**
     * Pixel offset on both axes between a new window and the window it is cascaded from.
     */
    private static final int CASCADE = 30;

    private final WikiApi api;
    private final ExecutorService executor;
    private final IntSupplier canvasWidth;
    private final IntSupplier canvasHeight;
    private final Consumer<Rectangle> saveBounds;
    private final Consumer<String> onPageOpened;
    private final BiConsumer<WikiWindow, String> onPlayerSearch;
    private final BiConsumer<WikiWindow, PlayerHiscoreHistory.Range> onPlayerRange;
    private final BiConsumer<WikiWindow, String> onTogglePlayerTracking;
    private final Consumer<WikiWindow> onShowTrackedPlayers;
    private final BiConsumer<WikiWindow, String> onOpenTrackedPlayer;
    private final BiConsumer<WikiWindow, String> onUntrackPlayer;
    private final BiConsumer<WikiWindow, String> onPlayerProgressAction;

    /**
     * The order is the z-order, with index size-1 as the front window. Copy-on-write means each
     * loop iterates a snapshot, so an add or remove made during a loop does not affect that loop.
     */
    private final List<WikiWindow> windows = new CopyOnWriteArrayList<>();
    /**
     * Range that newly shown equipment-content windows adopt, and the fallback returned by
     * playerStatsRange when no window shows the key. It is volatile because it is written on the
     * caller's thread and read inside event-thread tasks.
     */
    private volatile PlayerHiscoreHistory.Range sharedPlayerRange = PlayerHiscoreHistory.Range.DAILY;
    /** last-known window geometry; a newly opened window without a parent adopts it */
    private Rectangle lastBounds;
    /** the window that owns the in-progress gesture */
    private WikiWindow captured;

    public WikiWindows(WikiApi api, ExecutorService executor,
                       IntSupplier canvasWidth, IntSupplier canvasHeight,
                       Rectangle savedBounds, Consumer<Rectangle> saveBounds,
                       Consumer<String> onPageOpened,
                       BiConsumer<WikiWindow, String> onPlayerSearch,
                       BiConsumer<WikiWindow, PlayerHiscoreHistory.Range> onPlayerRange,
                       BiConsumer<WikiWindow, String> onTogglePlayerTracking,
                       Consumer<WikiWindow> onShowTrackedPlayers,
                       BiConsumer<WikiWindow, String> onOpenTrackedPlayer,
                       BiConsumer<WikiWindow, String> onUntrackPlayer,
                       BiConsumer<WikiWindow, String> onPlayerProgressAction)
    {
        this.api = api;
        this.executor = executor;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        // The restored geometry seeds lastBounds, so the first window opened without a parent
        // takes the saved position.
        this.lastBounds = savedBounds;
        this.saveBounds = saveBounds;
        this.onPageOpened = onPageOpened;
        this.onPlayerSearch = onPlayerSearch;
        this.onPlayerRange = onPlayerRange;
        this.onTogglePlayerTracking = onTogglePlayerTracking;
        this.onShowTrackedPlayers = onShowTrackedPlayers;
        this.onOpenTrackedPlayer = onOpenTrackedPlayer;
        this.onUntrackPlayer = onUntrackPlayer;
        this.onPlayerProgressAction = onPlayerProgressAction;
    }

    List<WikiWindow> windows()
    {
        return windows;
    }

    // --- open/close API ------------------------------------------------------------------

    public void open(String title, String anchor)
    {
        SwingUtilities.invokeLater(() ->
        {
            // Reuses the front window when there is one and creates a window only when the list is
            // empty. So repeated open calls navigate a single window rather than stacking new
            // ones.
            WikiWindow front = windows.isEmpty() ? null : windows.get(windows.size() - 1);
            if (front == null)
            {
                front = create(null);
            }
            front.open(title, anchor);
        });
    }

    public void openNew(String title, String anchor)
    {
        SwingUtilities.invokeLater(() ->
        {
            WikiWindow front = windows.isEmpty() ? null : windows.get(windows.size() - 1);
            // Always makes a new window, cascaded from the front one when it exists. With no
            // window open, create(null) falls back to lastBounds.
            create(front).open(title, anchor);
        });
    }

    public void openContent(String key, String title, String html)
    {
        openContent(key, title, html, Collections.emptyMap());
    }

    /**
     * opens (or re-renders) a generated-content window: the first open window showing {@code key}
     * if there is one, else a new window cascaded from the front window, else a fresh one.
     */
    public void openContent(String key, String title, String html, Map<String, BufferedImage> images)
    {
        SwingUtilities.invokeLater(() ->
        {
            WikiWindow target = null;
            // Scans from the back of the z-order, so if several windows hold the same key, the one
            // furthest back is reused.
            for (WikiWindow w : windows)
            {
                if (w.isOpen() && key.equals(w.contentKey))
                {
                    target = w;
                    break;
                }
            }
            if (target == null)
            {
                WikiWindow front = windows.isEmpty() ? null : windows.get(windows.size() - 1);
                target = create(front);
            }
            target.openContent(key, title, html, images);
            // The check comes after openContent, so it sees the content just loaded. Equipment
            // content, whether new or re-rendered, then picks up the shared range.
            if (target.isPlayerEquipmentContent())
            {
                target.playerStatsRange = sharedPlayerRange;
            }
        });
    }

    /**
     * Runs on the caller's thread, not through invokeLater. A null range is ignored. Otherwise it
     * becomes the new shared default, and each open equipment window is set to it and reported
     * through onPlayerRange, one callback per window.
     */
    public void setPlayerStatsRange(PlayerHiscoreHistory.Range range)
    {
        if (range == null)
        {
            return;
        }
        sharedPlayerRange = range;
        for (WikiWindow w : windows)
        {
            if (w.isOpen() && w.isPlayerEquipmentContent())
            {
                w.playerStatsRange = range;
                onPlayerRange.accept(w, range);
            }
        }
    }

    /**
     * re-renders the first open window showing generated content {@code key}. A key no longer
     * open is dropped silently.
     */
    public void updateContent(String key, String title, String html, Map<String, BufferedImage> images)
    {
        SwingUtilities.invokeLater(() ->
        {
            for (WikiWindow w : windows)
            {
                if (w.isOpen() && key.equals(w.contentKey))
                {
                    w.openContent(key, title, html, images);
                    return;
                }
            }
        });
    }

    /** like {@link #updateContent} but targets the exact window instead of whichever key window is first */
    public void updateContent(WikiWindow target, String key, String title, String html,
                              Map<String, BufferedImage> images)
    {
        SwingUtilities.invokeLater(() ->
        {
            // The windows.contains check drops updates for a window that has already been removed,
            // even if the caller still holds a reference to it.
            if (target != null && target.isOpen() && windows.contains(target))
            {
                target.openContent(key, title, html, images);
            }
        });
    }

    /** range currently shown by the open generated-content window for key, or the shared default */
    public PlayerHiscoreHistory.Range playerStatsRange(String key)
    {
        // Runs on the caller's thread. Key must be non-null whenever any window exists, because
        // key.equals is called on it. The per-window range wins over the shared default.
        for (WikiWindow w : windows)
        {
            if (w.isOpen() && key.equals(w.contentKey))
            {
                return w.playerStatsRange();
            }
        }
        return sharedPlayerRange;
    }

    /**
     * Same lookup as playerStatsRange, but with no window showing the key the answer is false.
     */
    public boolean playerHaPrices(String key)
    {
        for (WikiWindow w : windows)
        {
            if (w.isOpen() && key.equals(w.contentKey))
            {
                return w.playerHaPrices();
            }
        }
        return false;
    }

    @Override
    public void playerProgressAction(WikiWindow window, String action)
    {
        onPlayerProgressAction.accept(window, action);
    }

    public void setPlayerTracked(String key, boolean tracked)
    {
        SwingUtilities.invokeLater(() ->
        {
            for (WikiWindow w : windows)
            {
                if (w.isOpen() && key.equals(w.contentKey))
                {
                    // Only the first open window matching the key is updated, and the flag is
                    // simply assigned here.
                    w.playerTracked = tracked;
                    return;
                }
            }
        });
    }

    /** re-render the open generated-content window for key, if it is open */
    public void refreshContent(String key)
    {
        SwingUtilities.invokeLater(() ->
        {
            for (WikiWindow w : windows)
            {
                if (w.isOpen() && key.equals(w.contentKey))
                {
                    w.refreshContent();
                    return;
                }
            }
        });
    }

    public void closeAll()
    {
        SwingUtilities.invokeLater(() ->
        {
            // The loop reads a snapshot, so a close that removes the window through closed() does
            // not disturb it. The clear and the capture reset afterwards leave no windows and no
            // gesture owner even if close did not remove anything.
            for (WikiWindow w : windows)
            {
                w.close();
            }
            windows.clear();
            captured = null;
        });
    }

    /**
     * Builds the starting bounds, constructs the window with this object as its host, and appends
     * it, which makes it the front window. The caller must then open something in it.
     */
    private WikiWindow create(WikiWindow cascadeFrom)
    {
        Rectangle b;
        if (cascadeFrom != null)
        {
            // a new window never opens exactly on top of its parent: offset by one cascade
            // step, wrapping to one cascade step from the top-left corner once it would spill
            // off the viewport
            b = new Rectangle(cascadeFrom.bounds);
            b.translate(CASCADE, CASCADE);
            // Example with an 800x600 canvas. A parent at (100,100,400,300) gives (130,130), which
            // fits, because 530 ≤ 800 and 430 ≤ 600. A parent at (420,100) gives (450,130), but
            // 850 > 800, so it resets to (30,30). When either canvas size is 0 or less, the edge
            // check is skipped and the offset is kept.
            int cw = canvasWidth.getAsInt(), ch = canvasHeight.getAsInt();
            if (cw > 0 && ch > 0 && (b.x + b.width > cw || b.y + b.height > ch))
            {
                b.setLocation(CASCADE, CASCADE);
            }
        }
        else
        {
            // The rectangle is copied so the new window and lastBounds do not share one object.
            // When nothing has been saved, null bounds go to the window.
            b = lastBounds == null ? null : new Rectangle(lastBounds);
        }
        WikiWindow w = new WikiWindow(api, executor, canvasWidth, canvasHeight, b, this);
        windows.add(w);
        return w;
    }

    // --- Host callbacks ------------------------------------------------------------------

    @Override
    public void openInNewWindow(String title, String anchor, WikiWindow from)
    {
        // Called from a window's own callback rather than through invokeLater. The new window
        // cascades from the window that asked for it, not from the front window.
        create(from).open(title, anchor);
    }

    @Override
    public void searchPlayer(WikiWindow window, String currentName)
    {
        onPlayerSearch.accept(window, currentName);
    }

    @Override
    public void selectPlayerRange(WikiWindow window, PlayerHiscoreHistory.Range range)
    {
        onPlayerRange.accept(window, range);
    }

    @Override
    public void togglePlayerTracking(WikiWindow window, String playerName)
    {
        onTogglePlayerTracking.accept(window, playerName);
    }

    @Override
    public void showTrackedPlayers(WikiWindow window)
    {
        onShowTrackedPlayers.accept(window);
    }

    @Override
    public void openTrackedPlayer(WikiWindow window, String playerName)
    {
        onOpenTrackedPlayer.accept(window, playerName);
    }

    @Override
    public void untrackPlayer(WikiWindow window, String playerName)
    {
        onUntrackPlayer.accept(window, playerName);
    }

    @Override
    public void closed(WikiWindow window)
    {
        windows.remove(window);
        // Drops a gesture owned by the closed window, so later release or drag events are not sent
        // to a window that is gone.
        if (captured == window)
        {
            captured = null;
        }
    }

    @Override
    public void saveBounds(Rectangle bounds)
    {
        // A copy is kept, so later changes to the caller's rectangle do not move the position that
        // future parentless windows open at. The original object is what gets persisted.
        lastBounds = new Rectangle(bounds);
        saveBounds.accept(bounds);
    }

    @Override
    public void pageOpened(String title)
    {
        onPageOpened.accept(title);
    }

    // --- input routing -------------------------------------------------------------------

    /** topmost window with a part under p, or null */
    private WikiWindow windowAt(Point p)
    {
        // Walks from the front window to the back and stops at the first window with any part
        // under the point. Overlapped windows behind it never see the event.
        for (int i = windows.size() - 1; i >= 0; i--)
        {
            WikiWindow w = windows.get(i);
            if (w.partAt(p) != WikiWindow.Part.NONE)
            {
                return w;
            }
        }
        return null;
    }

    private void toFront(WikiWindow w)
    {
        // Remove and re-add moves the window to the end of the list. The list is left unchanged
        // when it has a single entry or the window is already in front.
        if (windows.size() > 1 && windows.get(windows.size() - 1) != w)
        {
            windows.remove(w);
            windows.add(w);
        }
    }

    // --- MouseListener / wheel -----------------------------------------------------------

    @Override
    public MouseEvent mousePressed(MouseEvent e)
    {
        WikiWindow w = windowAt(e.getPoint());
        // Capture is set even when no window was hit, so a stale owner from an earlier gesture is
        // cleared.
        captured = w;
        if (w != null)
        {
            toFront(w);
            w.mousePressed(e);
        }
        return e;
    }

    @Override
    public MouseEvent mouseReleased(MouseEvent e)
    {
        // The release goes to the window where the press landed, even if the cursor has moved onto
        // another window or off all windows. It falls back to hit-testing only when nothing was
        // captured.
        WikiWindow w = captured != null ? captured : windowAt(e.getPoint());
        captured = null;
        if (w != null)
        {
            w.mouseReleased(e);
        }
        return e;
    }

    @Override
    public MouseEvent mouseClicked(MouseEvent e)
    {
        WikiWindow w = windowAt(e.getPoint());
        if (w != null)
        {
            w.mouseClicked(e);
        }
        return e;
    }

    @Override
    public MouseEvent mouseEntered(MouseEvent e)
    {
        // Every handler returns the event it received, so input is passed on to the rest of the
        // client.
        return e;
    }

    @Override
    public MouseEvent mouseExited(MouseEvent e)
    {
        // Leaving the canvas clears hover state on every window, since no move event will arrive
        // to clear it.
        for (WikiWindow w : windows)
        {
            w.clearHover();
        }
        return e;
    }

    @Override
    public MouseEvent mouseDragged(MouseEvent e)
    {
        // a drag belongs to its origin window even if the cursor has left its bounds
        WikiWindow w = captured != null && captured.isDragging() ? captured : windowAt(e.getPoint());
        if (w != null)
        {
            w.mouseDragged(e);
        }
        return e;
    }

    @Override
    public MouseEvent mouseMoved(MouseEvent e)
    {
        WikiWindow top = windowAt(e.getPoint());
        // Clears hover on every window except the one under the cursor, so at most one window
        // keeps a hover highlight after each move.
        for (WikiWindow w : windows)
        {
            if (w != top)
            {
                w.clearHover();
            }
        }
        if (top != null)
        {
            top.mouseMoved(e);
        }
        return e;
    }

    @Override
    public MouseWheelEvent mouseWheelMoved(MouseWheelEvent e)
    {
        // Wheel events follow the cursor only. They ignore capture and do not raise the window.
        WikiWindow w = windowAt(e.getPoint());
        if (w != null)
        {
            w.mouseWheelMoved(e);
        }
        return e;
    }
}
