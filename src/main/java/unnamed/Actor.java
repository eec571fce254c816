/*
 * An actor on the map: the hero, an NPC or an enemy, made from an npc.tbd row; its position, facing,
 * steps, targets and the animation GameCanvas.update plays each tick.
 *
 * x, y is the top-left of the foot box (sprite.width x sprite.height) that collides; the picture hangs
 * from it as the sprite's parts say. direction: 0 up, 1 down, 2 left, 3 right. Sequences of a walker
 * sprite: 0-3 stand facing each direction, 4-7 walk, 8 on for scripted animations.
 * kind (what canMove does with it): 0 party hero, passed through; 1 roaming enemy, its touch sends
 * prompt; 2 merchant, 3 townsperson: solid, fire beside them runs script; 4 hidden, 5 passed
 * through, 6 solid only, 7 floor decal. state: 0 stands; 1 roams and chases the hero when near and in
 * sight; 4 away (not drawn, not touched; a timed actor in GameCanvas.effects comes back in state 1);
 * 6 wanders, turning every wanderLimit ticks; 8 sleeps until talked to.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Actor {
    static String[] npcNames;
    static String[] npcSprites;
    static String[] npcDialogs;
    static byte[] npcTypes;
    static byte[] npcFlags;
    /** kind for each npc.tbd type: 0 party hero, 1 townsperson, 2 merchant, 3 enemy. */
    static final int[] KINDS = {0, 3, 2, 1};
    /** Turning clockwise: up, down, left, right go right, left, up, down. */
    static final int[] CLOCKWISE = {3, 2, 0, 1};
    /** Unique on its map, and the same String as name: GameCanvas matches either against enemyType. */
    String id;
    String name;
    /** The script label fire beside it runs, or null. */
    String script;
    /** The event a kind 1 actor sends when it touches the hero. */
    String prompt;
    SpriteSheet sprite;
    /** The actor whose speed is added to y for the drawing order: itself. */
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
    /** Frame of the animation shown, and ticks into it up to tickLimit. */
    int frame;
    int tick;
    int tickLimit;
    /** The frames-table entry shown now. */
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
    /** The walk sequence of the current direction, played by step. */
    int targetIndex;
    int targetX = -1;
    int targetY = -1;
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
    /** A step was taken since the last animate. */
    boolean walked;
    String spriteName;

    /** The actor of npc.tbd row; rows 0-5 are the party heroes, whose actor is "hero". */
    Actor(int row) {
        id = name = row < 6 ? "hero" : npcNames[row];
        spriteName = npcSprites[row];
        kind = KINDS[npcTypes[row]];
        state = npcFlags[row] == 1 ? (kind == 1 ? 1 : 6) : 0;
        speed = row < 6 ? 4 : 2;
        wanderLimit = 20;
        chaseDelay = 4;
        info = this;
        selectable = kind == 2 || kind == 3;
        face(1);
        onMapLoaded();
    }

    /** Turns to dir and stands. */
    void face(int dir) {
        setDirection(dir);
        action = baseAction;
    }

    void setDirection(int dir) {
        direction = (byte) dir;
        baseAction = dir;
        targetIndex = 4 + dir;
    }

    /** The hero's step: turns to dir and steps. */
    void walk(int dir) {
        setDirection(dir);
        step(targetIndex);
    }

    /** One step of speed pixels the way it faces, playing action; an actor that sent its prompt holds still. */
    void step(int action) {
        if (pushing) return;
        switch (direction) {
        case 0: y -= speed; break;
        case 1: y += speed; break;
        case 2: x -= speed; break;
        default: x += speed;
        }
        tileX = (x + width / 2) / 16;
        tileY = (y + height / 2) / 16;
        this.action = action;
        walked = true;
    }

    /** One tick of action: a new action starts at its first frame. Back to standing when no step came. */
    void animate(int action) {
        Animation.Sequence s = sprite.animations[action];
        if (action != animation) {
            animation = action;
            frame = 0;
            tick = 0;
        } else if (++tick > tickLimit) {
            tick = 0;
            frame = (frame + 1) % s.frameCount;
        }
        tickLimit = s.ticks - 1;
        frameIdx = s.frameIds[frame];
        if (!walked && !animating && !moving) this.action = baseAction;
        walked = false;
    }

    /** A touched actor holds the first frame of its action. */
    void updateBlocked(int action) {
        animation = action;
        frame = 0;
        tick = 0;
        frameIdx = sprite.animations[action].frameIds[0];
        walked = false;
    }

    /** The direction after dir when a chasing move turns: clockwise. */
    int nextDirection(int dir) {
        return CLOCKWISE[dir];
    }

    /** The direction from this actor's tile to tile (x, y); on the same tile, against facing. */
    int directionTo(int x, int y, int facing) {
        int dx = x - tileX;
        int dy = y - tileY;
        if (dx == 0 && dy == 0) return facing ^ 1;
        if (Math.abs(dx) > Math.abs(dy)) return dx > 0 ? 3 : 2;
        return dy > 0 ? 1 : 0;
    }

    boolean hasTarget() {
        return targetX >= 0;
    }

    /** Aims at the point (x, y), or drops the target once the foot box centre is within a step of it. */
    void setTarget(int x, int y) {
        targetX = x;
        targetY = y;
        int dx = x - (this.x + width / 2);
        int dy = y - (this.y + height / 2);
        if (Math.abs(dx) <= speed && Math.abs(dy) <= speed) {
            targetX = targetY = -1;
        } else if (Math.abs(dx) > Math.abs(dy)) {
            setDirection(dx > 0 ? 3 : 2);
        } else {
            setDirection(dy > 0 ? 1 : 0);
        }
    }

    /** Within six tiles (counted along both axes). */
    boolean isNear(Actor other) {
        return Math.abs(other.x - x) + Math.abs(other.y - y) < 96;
    }

    /** The other stands in the quarter this actor faces. */
    boolean canSee(Actor other) {
        int dx = other.x - x;
        int dy = other.y - y;
        switch (direction) {
        case 0: return dy < 0 && Math.abs(dx) <= -dy;
        case 1: return dy > 0 && Math.abs(dx) <= dy;
        case 2: return dx < 0 && Math.abs(dy) <= -dx;
        default: return dx > 0 && Math.abs(dy) <= dx;
        }
    }

    /** Whether the box meets the foot box; an actor away (state 4) meets nothing. A met actor is touched. */
    boolean overlaps(int x, int y, int w, int h) {
        if (state == 4) return false;
        boolean hit = x < this.x + width && this.x < x + w && y < this.y + height && this.y < y + h;
        if (hit) touched = true;
        return hit;
    }

    /** On a new map: the sprite again (clearCaches released it), standing, no move, target or prompt. */
    void onMapLoaded() {
        if (sprite == null) {
            sprite = new SpriteSheet(GameCanvas.loadAction(spriteName, new String[] {spriteName}, null));
            width = sprite.width;
            height = sprite.height;
        }
        moving = animating = pushing = chasing = false;
        targetX = targetY = -1;
        tileX = (x + width / 2) / 16;
        tileY = (y + height / 2) / 16;
        action = baseAction;
        frameIdx = sprite.animations[action].frameIds[0];
    }

    void release() {
        sprite = null;
    }

    void draw(Graphics g, int x, int y) {
        if (state != 4) sprite.drawFrame(g, frameIdx, x, y);
    }
}
