package unnamed;

/**
 * The shop: buy and sell tabs, the item list, the description and the quantity panel.
 */
public class Panel {
    GameCanvas canvas;
    int tabIndex;
    int tradeMode;
    int listIndex;
    Menu tabMenu;
    Menu listMenu;
    Menu detailMenu;
    Menu itemMenu;
    Menu leftPanel;
    Menu rightPanel;
    TextBox header;
    TextBox body;
    TextBox footer;

    Panel(GameCanvas canvas) {
        this.canvas = canvas;
    }

    void refresh() {
    }
}
