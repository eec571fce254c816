/*
 * The shop (states 109 list, 112 quantity): a buy tab over the stock open was given and a sell tab
 * over what the party owns; list row i is item GameCanvas.shopItemIds[i] at price shopPrices[i].
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public class Panel {
    GameCanvas canvas;
    /** 0 buy, 1 sell; tradeMode is the tab the list was built for (state 112 caps by it). */
    int tabIndex;
    int tradeMode;
    /** The row under the list cursor. */
    int listIndex;
    /** Item ids on sale. */
    int[] stock;
    Menu tabMenu;
    /** The item list; itemMenu, leftPanel (drawn in 109) and rightPanel (112) are the same list. */
    Menu listMenu;
    Menu detailMenu;
    Menu itemMenu;
    Menu leftPanel;
    Menu rightPanel;
    TextBox header;
    /** The description of the cursor row in state 109. */
    TextBox body;
    TextBox footer;

    Panel(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /** Opens the shop on the buy tab selling these item ids. */
    void open(int[] itemIds) {
        stock = itemIds;
        tabIndex = 0;
        listIndex = 0;
        GameCanvas.muted = false;
        GameCanvas.buyAmount = 0;
        tabMenu = new Menu(canvas, new String[] {"购买", "出售"}, 80, 8, 1, 1, 80);
        tabMenu.centered = true;
        tabMenu.resident = true;
        listMenu = null;
        refresh();
        GameCanvas.screenState2 = 109;
    }

    /** Rebuilds the rows for tabIndex: the stock at its price, or what the party owns, with counts, at half price. */
    void refresh() {
        if (tradeMode != tabIndex) listIndex = 0;
        tradeMode = tabIndex;
        Vector labels = new Vector();
        int n = tabIndex == 0 ? stock.length : GameCanvas.dataIndex.length;
        for (int i = 0; i < n; i++) {
            int id = tabIndex == 0 ? stock[i] : i;
            if (tabIndex == 0 || GameCanvas.dataIndex[id] > 0) {
                int row = labels.size();
                GameCanvas.shopItemIds[row] = (byte) id;
                GameCanvas.shopPrices[row] = GameCanvas.getItemData(id, 3) / (tabIndex + 1);
                labels.addElement(GameCanvas.itemNames[id] + (tabIndex == 0 ? "" : " x" + GameCanvas.dataIndex[id])
                        + "  " + GameCanvas.shopPrices[row]);
            }
        }
        String[] items = new String[labels.size()];
        labels.copyInto(items);
        if (listMenu == null) listMenu = newList();
        listMenu.setItems(canvas, items, 20, 48, 6, 1, 200, 0);
        listMenu.selectedIndex = listIndex;
        listMenu.resetLayout();
        listIndex = listMenu.selectedIndex;
        listMenu.resident = true;
        listMenu.activate();
        itemMenu = leftPanel = rightPanel = listMenu;
        tabMenu.selectedIndex = tabIndex;
        tabMenu.resetLayout();
    }

    /** The list: left/right pick the tab through tabMenu; an empty list takes no other key. */
    Menu newList() {
        return new Menu(canvas, new String[0], 0, 0, 1, 1, 0) {
            public void update() {
                boolean left = GameCanvas.isLeftHeld();
                if ((left || GameCanvas.isRightHeld()) && tabIndex != (left ? 0 : 1)) {
                    tabMenu.selectedIndex = left ? 0 : 1;
                    canvas.handleCommand(tabMenu, 0, tabMenu.selectedIndex);
                    return;
                }
                if (items.length > 0) super.update();
                listIndex = selectedIndex;
            }

            /** The tab, the rows, the gold held and, in state 109, the cursor row's description. */
            public void draw(Graphics g) {
                tabMenu.draw(g);
                Draw.drawText(g, "<", tabMenu.x - 20, tabMenu.y, GameCanvas.colorWhite, 0);
                Draw.drawText(g, ">", tabMenu.x + tabMenu.width + 12, tabMenu.y, GameCanvas.colorWhite, 0);
                super.draw(g);
                Draw.drawText(g, "当前持有金钱：" + canvas.gold, 20, 184, GameCanvas.colorYellow, 0);
                if (GameCanvas.screenState2 != 109 || items.length == 0) return;
                String text = GameCanvas.itemDescTable[GameCanvas.shopItemIds[listIndex]];
                if (body == null || body.text != text)
                    body = new TextBox(text, 150, 75, GameCanvas.smallFont.getHeight(), 1, GameCanvas.smallFont);
                GameCanvas.drawFramedBox(g, GameCanvas.panelBackground, 5, 35, 200, 170, 95, 0, GameCanvas.borderColors);
                body.draw(g, 45, 210, GameCanvas.colorYellow, 0, false);
            }
        };
    }
}
