package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The script runner: loads and runs the story scripts, keeps the named ints and the notices.
 */
public class Director {
    static int mode;
    static int loadStatus;
    static int scaleNum;
    static int scaleDen = 1;
    static boolean skipLogo;
    static String currentMapName;
    static Vector eventQueue = new Vector();
    static Vector menuItems = new Vector();
    /** The store of named ints: names[i] is the name of variables[i]; heroCount is its size. */
    static String[] names = new String[64];
    static int[] variables = new int[64];
    static int heroCount;
    GameCanvas canvas;
    Vector messages = new Vector();
    int messageIndex;
    String messageText = " ";
    boolean continued;

    Director(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /** Returns the slot of a named int, adding the name when it is new. */
    static int indexOf(String name) {
        for (int i = 0; i < heroCount; i++) {
            if (names[i].equals(name)) return i;
        }
        names[heroCount] = name;
        variables[heroCount] = 0;
        return heroCount++;
    }

    static int getStat(String name) {
        return variables[indexOf(name)];
    }

    static void setFlag(String name, int value) {
        variables[indexOf(name)] = value;
    }
    void reset() {
    }

    void load(String path) {
    }

    void start() {
    }

    void tick() {
    }

    void signal(int event) {
    }

    void setState(int state) {
    }

    void setState(String label) {
    }

    void setMode(int mode) {
    }

    void changeMode(int mode) {
    }

    Actor findActor(String id) {
        return null;
    }

    void runScript(String script) {
    }

    void sendMessage(String message) {
    }

    String nameAt(int col, int row) {
        return null;
    }

    void show(String text) {
    }

    void showMessage(String text) {
    }

    void showMessage(String text, int time, boolean queued, boolean centered) {
    }

    void addGold(int amount, boolean notify) {
    }

    void addItem(int itemId, int count, boolean notify) {
    }
}
