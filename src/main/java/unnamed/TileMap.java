package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The map.
 */
public class TileMap {
    int columns;
    int tileWidth = 16;
    int tileHeight = 16;
    int widthPx;
    int heightPx;
    int timer;

    TileMap(String path, int viewWidth, int viewHeight, boolean visible) {
    }

    void load(String path, boolean visible) {
    }

    boolean isPassable(int col, int row) {
        return true;
    }

    boolean isWalkable(int col, int row) {
        return true;
    }

    void setOffset(int x, int y) {
    }

    void drawBack(Graphics g, int x, int y) {
    }

    void drawFront(Graphics g, int x, int y) {
    }
}
