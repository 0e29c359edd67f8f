/*
 * Holds one floating window's state, paints it onto the canvas and handles the canvas mouse events
 * passed to it. A wiki page is fetched on the executor and applied on the Swing event thread, but
 * only if no newer load has begun. Generated content is set directly, and its images go into the
 * document's image cache under URLs resolved against a fixed base. Mouse points arrive in canvas
 * coordinates: partAt sorts them into parts, drags move or resize the bounds, clicks in the body
 * follow links, and the remaining actions go to the Host.
 */
package com.example.essentialsplus.wiki;

import com.example.essentialsplus.player.PlayerHiscoreHistory;
import com.example.essentialsplus.ui.Ui;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.IntSupplier;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * One window over the game canvas: a title bar with a close button, a body of HTML drawn off screen by
 * Swing's own renderer, and a corner to resize it; a player's window also has a toolbar. A wiki page is fetched through the {@link WikiApi};
 * generated content is given whole, with its images by key.
 */
public class WikiWindow
{
    /**
     * Callbacks for the actions the window does not carry out itself: opening other windows, the
     * player toolbar and link actions, closing, and saving its bounds after a drag.
     */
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
        NONE, TITLE, CLOSE, TOOLBAR, BODY, RESIZE
    }

    /**
     * Height of the title bar, and also the width of the close-button square at its right end.
     */
    private static final int TITLE_HEIGHT = 22;
    private static final int TOOLBAR_HEIGHT = 20;
    /**
     * Side of the square in the bottom-right corner that starts a resize; the grip lines are drawn
     * inside it too.
     */
    private static final int CORNER = 14;
    private static final int MIN_WIDTH = 200;
    private static final int MIN_HEIGHT = 120;
    private static final int WHEEL_STEP = 48;

    /**
     * Null while a wiki page is shown. A key starting with "player:" gives the window its toolbar,
     * and the rest of that key is the player name.
     */
    public String contentKey;
    PlayerHiscoreHistory.Range playerStatsRange = PlayerHiscoreHistory.Range.DAILY;
    boolean playerTracked;
    /**
     * Held in canvas coordinates; drags change this object in place, and it is this object that
     * goes to Host.saveBounds.
     */
    Rectangle bounds;

    private final WikiApi api;
    private final ExecutorService executor;
    private final Host host;
    final JEditorPane pane = new JEditorPane();
    /**
     * Set on the document as its "imageCache" property, where Swing's HTML image view looks images
     * up by URL, so generated content can show images held in memory.
     */
    private final Hashtable<URL, Image> imageCache = new Hashtable<>();
    private final URL imageBase;
    private String title = "";
    /**
     * Generated HTML; it is null while a wiki page is shown, and then refreshContent does nothing.
     */
    private String html;
    private Map<String, BufferedImage> images = Map.of();
    private boolean open = true;
    private boolean haPrices;
    /**
     * Counts loads: open and openContent each raise it, and a fetch that finishes later applies
     * its result only if the count still equals the number it took.
     */
    private int loads;
    /**
     * Pixels of the body scrolled past its top; layoutBody keeps this between 0 and the content
     * height less the body height.
     */
    int scroll;
    /**
     * -1 means layoutBody must measure the content again, which it also does when the body width
     * differs from laidOutWidth.
     */
    private int contentHeight = -1;
    private int laidOutWidth;
    private Part hover = Part.NONE;
    private Part drag = Part.NONE;
    private Point dragOffset;

    WikiWindow(WikiApi api, ExecutorService executor, IntSupplier canvasWidth, IntSupplier canvasHeight,
               Rectangle bounds, Host host)
    {
        this.api = api;
        this.executor = executor;
        this.host = host;
        // Without saved bounds, a 420 by 320 window is centred on the canvas with its corner kept
        // at 0 or more: on a 765 by 503 canvas it sits at (172, 91).
        this.bounds = bounds != null ? bounds : new Rectangle(Math.max(0, (canvasWidth.getAsInt() - 420) / 2),
            Math.max(0, (canvasHeight.getAsInt() - 320) / 2), 420, 320);
        // Set first, because it gives the pane the HTMLDocument that the cast for setBase relies
        // on.
        pane.setContentType("text/html");
        pane.setEditable(false);
        try
        {
            // Relative image sources resolve against this base, so "icon.png" becomes
            // file:/content/icon.png, the same URL refreshContent stores that key under.
            imageBase = new URL("file:/content/");
        }
        catch (MalformedURLException e)
        {
            throw new IllegalStateException(e);
        }
        ((HTMLDocument) pane.getDocument()).setBase(imageBase);
        pane.getDocument().putProperty("imageCache", imageCache);
    }

    /** fetches the wiki page and shows it, scrolled to the anchor when one is given */
    void open(String title, String anchor)
    {
        // Clearing these marks the window as a wiki page: it gets no toolbar, and refreshContent
        // does nothing.
        contentKey = null;
        html = null;
        this.title = title;
        // This load's number; any later open or openContent makes it stale.
        int load = ++loads;
        setBody(message("Loading " + title + "..."));
        // api.page blocks on the network, so it runs on the executor, and both its result and its
        // error are handed back to the Swing event thread, which is where the pane is changed.
        executor.execute(() ->
        {
            try
            {
                String page = api.page(title);
                SwingUtilities.invokeLater(() ->
                {
                    // A stale result is dropped, so a slow fetch cannot replace content opened
                    // after it.
                    if (load == loads)
                    {
                        setBody(page);
                        // Runs after setBody, which resets the scroll to 0; a null anchor leaves
                        // the page at its top.
                        scrollTo(anchor);
                        host.pageOpened(title);
                    }
                });
            }
            catch (IOException e)
            {
                SwingUtilities.invokeLater(() ->
                {
                    if (load == loads)
                    {
                        setBody(message("Could not load " + title + ": " + e.getMessage()));
                    }
                });
            }
        });
    }

    void openContent(String key, String title, String html, Map<String, BufferedImage> images)
    {
        contentKey = key;
        this.title = title;
        this.html = html;
        this.images = images;
        // Raising the count makes any wiki fetch still running stale, so it cannot overwrite this
        // content.
        loads++;
        refreshContent();
    }

    /** draws the generated content again, with its images */
    void refreshContent()
    {
        if (html == null)
        {
            return;
        }
        // Emptied first, so images from earlier content do not linger under their URLs.
        imageCache.clear();
        images.forEach((key, image) ->
        {
            try
            {
                imageCache.put(new URL(imageBase, key), image);
            }
            catch (MalformedURLException e)
            {
                // a key that is no URL path cannot be referenced by an <img> either
            }
        });
        // setBody resets the scroll to 0, so restoring it keeps the reader's place; the next
        // layoutBody clamps it if the new content is shorter.
        int kept = scroll;
        setBody(html);
        scroll = kept;
    }

    boolean isOpen()
    {
        return open;
    }

    void close()
    {
        // After this, partAt reports NONE and render draws nothing.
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
        return haPrices;
    }

    private static String message(String text)
    {
        // & is escaped first, or the & of &lt; would be escaped again: "a<b&c" becomes
        // "a&lt;b&amp;c".
        return "<p>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p>";
    }

    private void setBody(String body)
    {
        pane.setText(body);
        scroll = 0;
        contentHeight = -1;
    }

    /** the body's place on the canvas */
    Rectangle body()
    {
        // Example: bounds (100, 50, 420, 320) with player content give top 42 and a body of (101,
        // 92, 418, 277), one pixel inside the outline.
        int top = TITLE_HEIGHT + (isPlayerEquipmentContent() ? TOOLBAR_HEIGHT : 0);
        return new Rectangle(bounds.x + 1, bounds.y + top, bounds.width - 2, bounds.height - top - 1);
    }

    private String[] toolbar()
    {
        PlayerHiscoreHistory.Range[] ranges = PlayerHiscoreHistory.Range.values();
        // Seven labels in the order toolbarClicked maps indices: 0 search, 1 to 3 the ranges, 4
        // the track toggle, 5 the tracked list, and 6 the price mode in use.
        return new String[]{"Search", ranges[0].toString(), ranges[1].toString(), ranges[2].toString(),
            playerTracked ? "Untrack" : "Track", "Tracked", haPrices ? "HA" : "GE"};
    }

    private void toolbarClicked(int x)
    {
        // The buttons split the width equally. With width 420, a click 130 pixels from the left
        // edge gives 130 * 7 / 420 = 2, which is the second range.
        int button = (x - bounds.x) * toolbar().length / bounds.width;
        // Reached only through the TOOLBAR part, which partAt gives only for player content, so
        // contentKey is set here.
        String player = contentKey.substring("player:".length());
        if (button == 0)
        {
            host.searchPlayer(this, player);
        }
        else if (button <= 3)
        {
            playerStatsRange = PlayerHiscoreHistory.Range.values()[button - 1];
            host.selectPlayerRange(this, playerStatsRange);
        }
        else if (button == 4)
        {
            host.togglePlayerTracking(this, player);
        }
        else if (button == 5)
        {
            host.showTrackedPlayers(this);
        }
        else
        {
            // The mode flips here, and the host then receives the "refresh" action.
            haPrices = !haPrices;
            host.playerProgressAction(this, "refresh");
        }
    }

    /** lays the body out at the window's width and keeps the scroll inside it */
    private void layoutBody()
    {
        Rectangle body = body();
        // Measuring lays out the whole document, so it runs only for new content or a changed
        // width.
        if (contentHeight < 0 || laidOutWidth != body.width)
        {
            // Fixing the width first makes the preferred height that of text wrapped at the body's
            // width.
            pane.setSize(body.width, Short.MAX_VALUE);
            contentHeight = pane.getPreferredSize().height;
            laidOutWidth = body.width;
        }
        pane.setSize(body.width, Math.max(contentHeight, body.height));
        // Example: content 1000 high in a body 277 high keeps the scroll in 0..723, and content
        // shorter than the body forces it to 0.
        scroll = Math.max(0, Math.min(scroll, contentHeight - body.height));
    }

    private void scrollTo(String anchor)
    {
        if (anchor == null)
        {
            return;
        }
        ElementIterator elements = new ElementIterator(pane.getDocument());
        // Elements are visited in document order, and the first one naming the anchor wins; if
        // none does, the scroll stays unchanged.
        for (Element element = elements.next(); element != null; element = elements.next())
        {
            if (names(element.getAttributes(), anchor))
            {
                try
                {
                    // The pane must be sized before modelToView2D can map an offset, and the
                    // second call clamps the new scroll, as near the end of a page.
                    layoutBody();
                    scroll = pane.modelToView2D(element.getStartOffset()).getBounds().y;
                    layoutBody();
                }
                catch (BadLocationException e)
                {
                    // the element is in the document, so its offset is too
                }
                return;
            }
        }
    }

    /** whether the attributes, or those of a tag among them, carry the anchor as id or name */
    private static boolean names(AttributeSet attributes, String anchor)
    {
        if (anchor.equals(attributes.getAttribute(HTML.Attribute.ID))
            || anchor.equals(attributes.getAttribute(HTML.Attribute.NAME)))
        {
            return true;
        }
        // A tag inside text, such as an <a> with a name, is stored as a nested attribute set under
        // the tag, so those sets are searched as well.
        for (Enumeration<?> keys = attributes.getAttributeNames(); keys.hasMoreElements(); )
        {
            Object value = attributes.getAttribute(keys.nextElement());
            if (value instanceof AttributeSet && names((AttributeSet) value, anchor))
            {
                return true;
            }
        }
        return false;
    }

    private String linkAt(Point p)
    {
        Rectangle body = body();
        layoutBody();
        // Turns the canvas point into a pane point by subtracting the body's corner and adding the
        // scroll, since the pane is painted shifted up by the scroll.
        int offset = pane.viewToModel2D(new Point(p.x - body.x, p.y - body.y + scroll));
        // A link's text carries an attribute set under the A tag; any other text gives null.
        Object link = ((HTMLDocument) pane.getDocument()).getCharacterElement(offset).getAttributes().getAttribute(HTML.Tag.A);
        return link instanceof AttributeSet ? (String) ((AttributeSet) link).getAttribute(HTML.Attribute.HREF) : null;
    }

    private void follow(String href, boolean newWindow)
    {
        if (href == null)
        {
            return;
        }
        // The text after the first colon, used by the open:, untrack: and action: forms; with no
        // colon, indexOf gives -1 and the whole href is kept.
        String value = href.substring(href.indexOf(':') + 1);
        if (href.startsWith("#"))
        {
            scrollTo(href.substring(1));
        }
        else if (href.startsWith("/w/"))
        {
            // Example: "/w/Iron_ore#Mining" opens the page "Iron ore" at the anchor "Mining";
            // URLDecoder also turns %-escapes and '+' into characters.
            String[] target = href.substring(3).split("#", 2);
            String page = URLDecoder.decode(target[0], StandardCharsets.UTF_8).replace('_', ' ');
            String anchor = target.length > 1 ? target[1] : null;
            if (newWindow)
            {
                host.openInNewWindow(page, anchor, this);
            }
            else
            {
                open(page, anchor);
            }
        }
        else if (href.startsWith("open:"))
        {
            host.openTrackedPlayer(this, value);
        }
        else if (href.startsWith("untrack:"))
        {
            host.untrackPlayer(this, value);
        }
        else if (href.startsWith("action:"))
        {
            host.playerProgressAction(this, value);
        }
    }

    Part partAt(Point p)
    {
        if (!open || !bounds.contains(p))
        {
            return Part.NONE;
        }
        int x = p.x - bounds.x;
        int y = p.y - bounds.y;
        if (y < TITLE_HEIGHT)
        {
            // The close button is the rightmost TITLE_HEIGHT pixels of the title bar.
            return x >= bounds.width - TITLE_HEIGHT ? Part.CLOSE : Part.TITLE;
        }
        // Checked before the toolbar and the body, so the corner wins where they overlap.
        if (x >= bounds.width - CORNER && y >= bounds.height - CORNER)
        {
            return Part.RESIZE;
        }
        if (isPlayerEquipmentContent() && y < TITLE_HEIGHT + TOOLBAR_HEIGHT)
        {
            return Part.TOOLBAR;
        }
        return Part.BODY;
    }

    void mousePressed(MouseEvent e)
    {
        Part part = partAt(e.getPoint());
        if (part == Part.TITLE || part == Part.RESIZE)
        {
            drag = part;
            // For a move, the origin is the window's corner, so the grab point stays under the
            // pointer. For a resize, it is the current size, so the new size is the old size plus
            // the pointer's travel: a 30 pixel drag to the right makes a width of 420 into 450.
            Point origin = part == Part.TITLE ? bounds.getLocation() : new Point(bounds.width, bounds.height);
            dragOffset = new Point(e.getX() - origin.x, e.getY() - origin.y);
        }
    }

    void mouseDragged(MouseEvent e)
    {
        if (drag == Part.NONE)
        {
            return;
        }
        int x = e.getX() - dragOffset.x;
        int y = e.getY() - dragOffset.y;
        if (drag == Part.TITLE)
        {
            bounds.setLocation(x, y);
        }
        else
        {
            bounds.setSize(Math.max(MIN_WIDTH, x), Math.max(MIN_HEIGHT, y));
        }
    }

    void mouseReleased(MouseEvent e)
    {
        if (drag != Part.NONE)
        {
            drag = Part.NONE;
            // Bounds are saved once per drag, on release.
            host.saveBounds(bounds);
        }
    }

    void mouseClicked(MouseEvent e)
    {
        Part part = partAt(e.getPoint());
        if (part == Part.CLOSE)
        {
            close();
        }
        else if (part == Part.TOOLBAR)
        {
            toolbarClicked(e.getX());
        }
        else if (part == Part.BODY)
        {
            // Holding control or shift opens the link in a new window through the host.
            follow(linkAt(e.getPoint()), e.isControlDown() || e.isShiftDown());
        }
    }

    void mouseMoved(MouseEvent e)
    {
        hover = partAt(e.getPoint());
    }

    void mouseWheelMoved(MouseWheelEvent e)
    {
        // A positive rotation scrolls down; two notches from 0 give 96, which layoutBody then
        // clamps to the content.
        scroll += e.getWheelRotation() * WHEEL_STEP;
        layoutBody();
    }

    void clearHover()
    {
        hover = Part.NONE;
    }

    boolean isDragging()
    {
        return drag != Part.NONE;
    }

    void render(Graphics2D graphics)
    {
        if (!open)
        {
            return;
        }
        // A copy, so the hints and clips set here leave the caller's graphics untouched; it is
        // disposed at the end.
        Graphics2D g = Ui.prepare(graphics);
        g.setColor(Ui.CARD);
        g.fill(bounds);
        g.setColor(hover == Part.CLOSE ? Ui.ACCENT : Ui.TEXT);
        // Centres the cross in the close square, 11 pixels in from the right edge and down from
        // the top.
        int closeX = bounds.x + bounds.width - TITLE_HEIGHT / 2;
        int closeY = bounds.y + TITLE_HEIGHT / 2;
        g.drawLine(closeX - 4, closeY - 4, closeX + 4, closeY + 4);
        g.drawLine(closeX - 4, closeY + 4, closeX + 4, closeY - 4);
        g.setColor(Ui.ACCENT);
        g.drawString(title, bounds.x + 6, bounds.y + TITLE_HEIGHT - 7);

        if (isPlayerEquipmentContent())
        {
            String[] buttons = toolbar();
            for (int i = 0; i < buttons.length; i++)
            {
                // Edges come from cumulative division, so the widths add up to the window's width:
                // a width of 423 gives edges at 0, 60, 120 and 181, so widths of 60, 60 and 61.
                int x = bounds.x + i * bounds.width / buttons.length;
                int width = bounds.x + (i + 1) * bounds.width / buttons.length - x;
                boolean marked = i >= 1 && i <= 3 && PlayerHiscoreHistory.Range.values()[i - 1] == playerStatsRange;
                g.setColor(marked ? Ui.ACCENT : Ui.TEXT);
                g.drawRect(x + 1, bounds.y + TITLE_HEIGHT, width - 3, TOOLBAR_HEIGHT - 3);
                g.drawString(buttons[i], x + (width - g.getFontMetrics().stringWidth(buttons[i])) / 2,
                    bounds.y + TITLE_HEIGHT + TOOLBAR_HEIGHT - 6);
            }
        }

        Rectangle body = body();
        layoutBody();
        // The child graphics is clipped to the body and has its origin at the body's corner, and
        // shifting it up by the scroll shows the scrolled part of the pane.
        Graphics2D content = (Graphics2D) g.create(body.x, body.y, body.width, body.height);
        content.translate(0, -scroll);
        pane.paint(content);
        content.dispose();

        g.setColor(Ui.ACCENT);
        int right = bounds.x + bounds.width - 1;
        int bottom = bounds.y + bounds.height - 1;
        for (int i = 4; i < CORNER; i += 4)
        {
            g.drawLine(right - i, bottom, right, bottom - i);
        }
        g.draw(new Rectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1));
        g.dispose();
    }
}
