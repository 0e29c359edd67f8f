package com.example.essentialsplus.wiki;

import com.example.essentialsplus.player.PlayerHiscoreHistory;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.IntSupplier;

/** A wiki window drawn over the game canvas (its drawing and input are not part of this build yet). */
public class WikiWindow
{
    public interface Host
    {
        void openInNewWindow(String title, String anchor, WikiWindow from);

        void searchPlayer(WikiWindow window, String currentName);

        void selectPlayerRange(WikiWindow window, PlayerHiscoreHistory.Range range);

        void togglePlayerTracking(WikiWindow window, String playerName);

        void showTrackedPlayers(WikiWindow window);

        void openTrackedPlayer(WikiWindow window, String playerName);

        void untrackPlayer(WikiWindow window, String playerName);

        void playerProgressAction(WikiWindow window, String action);

        void closed(WikiWindow window);

        void saveBounds(Rectangle bounds);

        void pageOpened(String title);
    }

    public enum Part
    {
        NONE, TITLE, CLOSE, BODY, RESIZE
    }

    public String contentKey;
    PlayerHiscoreHistory.Range playerStatsRange = PlayerHiscoreHistory.Range.DAILY;
    boolean playerTracked;
    Rectangle bounds;
    private final Host host;
    private boolean open = true;

    WikiWindow(WikiApi api, ExecutorService executor, IntSupplier canvasWidth, IntSupplier canvasHeight,
               Rectangle bounds, Host host)
    {
        this.bounds = bounds == null ? new Rectangle(40, 40, 420, 320) : bounds;
        this.host = host;
    }

    void open(String title, String anchor)
    {
        contentKey = null;
    }

    void openContent(String key, String title, String html, Map<String, BufferedImage> images)
    {
        contentKey = key;
    }

    boolean isOpen()
    {
        return open;
    }

    void close()
    {
        open = false;
        host.closed(this);
    }

    boolean isPlayerEquipmentContent()
    {
        return contentKey != null && contentKey.startsWith("player:");
    }

    public PlayerHiscoreHistory.Range playerStatsRange()
    {
        return playerStatsRange;
    }

    public boolean playerHaPrices()
    {
        return false;
    }

    void refreshContent()
    {
    }

    Part partAt(Point p)
    {
        return open && bounds.contains(p) ? Part.BODY : Part.NONE;
    }

    void mousePressed(MouseEvent e)
    {
    }

    void mouseReleased(MouseEvent e)
    {
    }

    void mouseClicked(MouseEvent e)
    {
    }

    void mouseDragged(MouseEvent e)
    {
    }

    void mouseMoved(MouseEvent e)
    {
    }

    void mouseWheelMoved(MouseWheelEvent e)
    {
    }

    void clearHover()
    {
    }

    boolean isDragging()
    {
        return false;
    }

    void render(Graphics2D g)
    {
    }
}
