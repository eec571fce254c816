package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A player of sprite data.
 */
public class SpriteSheet {
    Animation anim;
    int frame;
    int index;
    int width;
    int height;
    Frame[] frames;
    Part[] sprites;
    Sequence[] animations;

    static class Frame {
        short[] spriteIds;
    }

    static class Part {
        Box box;
    }

    static class Box {
        int width;
        int height;
        int offsetX;
        int offsetY;
    }

    static class Sequence {
        int frameCount;
    }

    void draw(Graphics g, int x, int y) {
    }
}
