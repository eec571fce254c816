/*
 * A player of sprite data (an Animation): the shared tables of parts, frames and sequences, plus the
 * sequence (index) and tick (frame) this player is at; Actor and the draining-ground effect draw through it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteSheet {
    Animation anim;
    /** Ticks into the sequence drawn by draw(g, x, y). */
    int frame;
    /** The sequence drawn by draw(g, x, y). */
    int index;
    /** The foot box the map collides with, from the .an "box" line. */
    int width;
    int height;
    Frame[] frames;
    Part[] sprites;
    Animation.Sequence[] animations;

    /** A picture: the parts drawn in order. */
    static class Frame {
        short[] spriteIds;
    }

    /** A region of image at (srcX, srcY); box gives its size and its place from the actor's x, y. */
    static class Part {
        int image;
        int srcX;
        int srcY;
        Box box;
    }

    static class Box {
        int width;
        int height;
        int offsetX;
        int offsetY;
    }

    SpriteSheet(Animation anim) {
        this.anim = anim;
        width = anim.width;
        height = anim.height;
        frames = anim.cells;
        sprites = anim.parts;
        animations = anim.sequences;
    }

    /** Draws sequence index at tick frame. */
    void draw(Graphics g, int x, int y) {
        Animation.Sequence s = animations[index];
        drawFrame(g, s.frameIds[Math.min(frame / s.ticks, s.frameCount - 1)], x, y);
    }

    /** Draws the picture frames[id] with its parts placed from (x, y). */
    void drawFrame(Graphics g, int id, int x, int y) {
        g.setClip(0, 0, 240, 320);
        short[] ids = frames[id].spriteIds;
        for (int i = 0; i < ids.length; i++) {
            Part p = sprites[ids[i]];
            Draw.drawRegion(g, anim.frames[p.image], p.srcX, p.srcY, p.box.width, p.box.height, 0,
                    x + p.box.offsetX, y + p.box.offsetY);
        }
    }
}
