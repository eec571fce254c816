/*
 * The map, read from "/map" + id: the tiles drawn under and
 * over the actors, which cells can be walked on, the named cells, the actors it places, and the map timer.
 *
 * The map format is plain UTF-8 text, one record per line ('#' starts a comment):
 *   tileset <name>                        the tile image /map<name>: 16x16 tiles side by side, numbered from 0
 *   tile <char> <back> <front> <walk>     what a map character means: the tile drawn under the actors, the
 *                                         tile drawn over them (-1 none), 1 when it can be walked on
 *   row <chars>                           the next row of cells, one character each, every row as long
 *   actor <id> <npc row> <col> <row> <dir> <script label or -> [<prompt>]
 *                                         an actor (kind and state from its npc.tbd row) on that cell, facing
 *                                         dir (0 up, 1 down, 2 left, 3 right); <id> must be unique on the map
 *   cell <col> <row> <name>               a named cell: the hero stepping on it sends "/" + name
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
    int columns;
    int rows;
    int tileWidth = 16;
    int tileHeight = 16;
    int widthPx;
    int heightPx;
    /** Ticks left on the map timer, shown while above 0 (GameCanvas counts it down while canSell). */
    int timer;
    int viewWidth;
    int viewHeight;
    /** The view's top-left on the map. */
    int offsetX;
    int offsetY;
    String tileset;
    Image tiles;
    byte[] back;
    byte[] front;
    boolean[] walkable;
    /** Name of each named cell, keyed by row * columns + col. */
    Hashtable cells = new Hashtable();

    TileMap(String path, int viewWidth, int viewHeight, boolean visible) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        load(path, visible);
    }

    /** Reads a map and puts its actors into GameCanvas.effectList; the tile image is read again only if
     *  reload is set or the map names another one. */
    void load(String path, boolean reload) {
        String[] lines = Animation.readLines(path);
        Hashtable legend = new Hashtable();
        Vector grid = new Vector();
        cells.clear();
        timer = 0;
        for (int i = 0; i < lines.length; i++) {
            String[] w = Animation.words(lines[i]);
            if (w[0].equals("tileset")) {
                if (reload || !w[1].equals(tileset)) tiles = GameCanvas.loadImage(w[1], 2, null);
                tileset = w[1];
            } else if (w[0].equals("tile")) {
                legend.put(w[1], new int[] {Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])});
            } else if (w[0].equals("row")) {
                grid.addElement(w[1]);
            }
        }
        rows = grid.size();
        columns = ((String) grid.elementAt(0)).length();
        widthPx = columns * tileWidth;
        heightPx = rows * tileHeight;
        back = new byte[rows * columns];
        front = new byte[rows * columns];
        walkable = new boolean[rows * columns];
        for (int r = 0; r < rows; r++) {
            String row = (String) grid.elementAt(r);
            for (int c = 0; c < columns; c++) {
                int[] t = (int[]) legend.get(row.substring(c, c + 1));
                back[r * columns + c] = (byte) t[0];
                front[r * columns + c] = (byte) t[1];
                walkable[r * columns + c] = t[2] == 1;
            }
        }
        for (int i = 0; i < lines.length; i++) {
            String[] w = Animation.words(lines[i]);
            if (w[0].equals("actor")) {
                Actor a = new Actor(Integer.parseInt(w[2]));
                a.id = a.name = w[1];
                a.x = Integer.parseInt(w[3]) * tileWidth + (tileWidth - a.width) / 2;
                a.y = Integer.parseInt(w[4]) * tileHeight + (tileHeight - a.height) / 2;
                a.face(Integer.parseInt(w[5]));
                a.onMapLoaded();
                a.script = w[6].equals("-") ? null : w[6];
                a.prompt = w.length > 7 ? w[7] : null;
                GameCanvas.effectList.addElement(a);
            } else if (w[0].equals("cell")) {
                cells.put(new Integer(Integer.parseInt(w[2]) * columns + Integer.parseInt(w[1])), w[3]);
            }
        }
    }

    /** Whether the pixel (x, y) lies on a cell that can be walked on. */
    boolean isPassable(int x, int y) {
        return x >= 0 && y >= 0 && isWalkable(x / tileWidth, y / tileHeight);
    }

    boolean isWalkable(int col, int row) {
        return col >= 0 && row >= 0 && col < columns && row < rows && walkable[row * columns + col];
    }

    void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    void drawBack(Graphics g, int x, int y) {
        drawLayer(g, x, y, back);
    }

    /** The tiles over the actors, then the map timer in seconds at the top left while it runs. */
    void drawFront(Graphics g, int x, int y) {
        drawLayer(g, x, y, front);
        if (timer > 0) {
            g.setClip(0, 0, viewWidth, viewHeight);
            Draw.drawText(g, "\u65f6\u95f4 " + (timer + 19) / 20, x + 4, y + 4, GameCanvas.colorYellow, 0);
        }
    }

    void drawLayer(Graphics g, int x, int y, byte[] layer) {
        g.setClip(0, 0, viewWidth, viewHeight);
        for (int r = Math.max(0, offsetY / tileHeight); r < rows && r * tileHeight < offsetY + viewHeight; r++) {
            for (int c = Math.max(0, offsetX / tileWidth); c < columns && c * tileWidth < offsetX + viewWidth; c++) {
                int t = layer[r * columns + c];
                if (t >= 0) {
                    Draw.drawRegion(g, tiles, t * tileWidth, 0, tileWidth, tileHeight, 0,
                            x + c * tileWidth - offsetX, y + r * tileHeight - offsetY);
                }
            }
        }
    }
}
