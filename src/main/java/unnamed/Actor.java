package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An actor on the map: the hero, an NPC or an enemy.
 */
public class Actor {
    static String[] npcNames;
    static String[] npcSprites;
    static String[] npcDialogs;
    static byte[] npcTypes;
    static byte[] npcFlags;
    String id;
    String name;
    String script;
    String prompt;
    SpriteSheet sprite;
    Actor info;
    int x;
    int y;
    int width;
    int height;
    int speed;
    int kind;
    int state;
    byte direction;
    int nextDirection;
    int moveDirection;
    int frame;
    int frameIdx;
    int action;
    int baseAction;
    int animation;
    int countdown;
    int stepCount;
    int stepLimit;
    int wanderCount;
    int wanderLimit;
    int chaseTick;
    int chaseDelay;
    int repeatCount;
    int tick;
    int tickLimit;
    int targetIndex;
    int targetX;
    int targetY;
    int tileX;
    int tileY;
    int hitX;
    int hitY;
    int hitW;
    int hitH;
    long timerStart;
    long timerOffset;
    boolean touched;
    boolean frozen;
    boolean selectable;
    boolean moving;
    boolean pushing;
    boolean counting;
    boolean chasing;
    boolean animating;

    Actor(int heroId) {
    }

    void face(int dir) {
    }

    void setDirection(int dir) {
    }

    void walk(int dir) {
    }

    void step(int action) {
    }

    void animate(int action) {
    }

    void updateBlocked(int action) {
    }

    int nextDirection(int dir) {
        return dir;
    }

    int directionTo(int x, int y, int facing) {
        return direction;
    }

    boolean hasTarget() {
        return false;
    }

    void setTarget(int x, int y) {
    }

    boolean isNear(Actor other) {
        return false;
    }

    boolean canSee(Actor other) {
        return false;
    }

    boolean overlaps(int x, int y, int w, int h) {
        return false;
    }

    void onMapLoaded() {
    }

    void release() {
    }

    void draw(Graphics g, int x, int y) {
    }
}
