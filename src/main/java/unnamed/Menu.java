/*
 * A list menu: labelled rows with one selected row moved by up/down. Fire sends the row to the
 * listener's handleCommand; a menu without a listener leaves fire to its caller. Popups and panel lists.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Menu {
    /** Gets handleCommand(this, 0, row) on fire; null leaves the fire key unread. */
    GameCanvas listener;
    public String[] items;
    public int selectedIndex;
    /** First row shown; update scrolls it to keep selectedIndex among the visibleRows. */
    public int firstVisible;
    public int x;
    public int y;
    public int width;
    public int visibleRows;
    /** Rows are rowHeight + textOffset apart; each label sits centred in rowHeight. */
    public int rowHeight = GameCanvas.smallFont.getHeight() + 8;
    public int textOffset;
    public int textColor = GameCanvas.colorWhite;
    /** The selected row is drawn yellow while both are set; an unfocused menu takes no keys. */
    public boolean showHighlight = true;
    public boolean focused = true;
    /** Up on the first row goes to the last, down on the last to the first. */
    public boolean scrollable;
    /** modal blacks out the screen behind the menu; modal and resident menus get a framed box. */
    public boolean modal;
    public boolean resident;
    /** Labels centred in the width. */
    public boolean centered;
    /** A closed menu neither draws nor takes keys. */
    public boolean closed;

    public Menu(GameCanvas listener, String[] items, int x, int y, int visibleRows, int columns, int width) {
        setItems(listener, items, x, y, visibleRows, columns, width, 0);
    }

    /** Refills the menu as the constructor does, first row selected; columns is always 1. */
    public void setItems(GameCanvas listener, String[] items, int x, int y, int visibleRows, int columns,
            int width, int textOffset) {
        this.listener = listener;
        this.items = items;
        this.x = x;
        this.y = y;
        this.visibleRows = visibleRows;
        this.width = width;
        this.textOffset = textOffset;
        selectedIndex = 0;
        firstVisible = 0;
    }

    public int selectedIndex() {
        return selectedIndex;
    }

    /** Height of the rows shown. */
    public int totalHeight() {
        return Math.min(visibleRows, items.length) * (rowHeight + textOffset);
    }

    /** Centres the menu on the screen. */
    public void reset() {
        x = (240 - width) / 2;
        y = (320 - totalHeight()) / 2;
    }

    /** Shows the menu afresh: centred across the screen, first row selected, taking keys. */
    public void open() {
        x = (240 - width) / 2;
        selectedIndex = 0;
        firstVisible = 0;
        activate();
    }

    /** Gives the keys back to the menu when the screen returns to it. */
    public void activate() {
        focused = true;
        closed = false;
    }

    /** Keeps selectedIndex inside the items and firstVisible where that row shows. */
    public void resetLayout() {
        int n = items.length;
        if (selectedIndex >= n) selectedIndex = n - 1;
        if (selectedIndex < 0) selectedIndex = 0;
        if (firstVisible > n - visibleRows) firstVisible = Math.max(0, n - visibleRows);
        if (firstVisible > selectedIndex) firstVisible = selectedIndex;
        if (selectedIndex >= firstVisible + visibleRows) firstVisible = selectedIndex - visibleRows + 1;
    }

    /** Moves the selection on up/down; fire goes to the listener, which then consumes it. */
    public void update() {
        if (closed || !focused) return;
        int n = items.length;
        if (GameCanvas.isUpHeld()) {
            if (--selectedIndex < 0) selectedIndex = scrollable ? n - 1 : 0;
        } else if (GameCanvas.isDownHeld()) {
            if (++selectedIndex >= n) selectedIndex = scrollable ? 0 : n - 1;
        } else if (listener != null && GameCanvas.isActionHeld()) {
            listener.handleCommand(this, 0, selectedIndex);
        }
        resetLayout();
    }

    public void draw(Graphics g) {
        if (closed) return;
        g.setClip(0, 0, 240, 320);
        if (modal) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }
        if (modal || resident) {
            g.setColor(0x102040);
            g.fillRect(x - 4, y - 4, width + 8, totalHeight() + 8);
            g.setColor(GameCanvas.colorWhite);
            g.drawRect(x - 4, y - 4, width + 8, totalHeight() + 8);
        }
        Font font = GameCanvas.smallFont;
        g.setFont(font);
        for (int i = 0; i < visibleRows && firstVisible + i < items.length; i++) {
            int row = firstVisible + i;
            String label = items[row];
            g.setColor(showHighlight && focused && row == selectedIndex ? GameCanvas.colorYellow : textColor);
            g.drawString(label, centered ? x + (width - font.stringWidth(label)) / 2 : x,
                    y + i * (rowHeight + textOffset) + (rowHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
    }
}
