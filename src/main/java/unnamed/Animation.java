package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Sprite data.
 */
public class Animation {
    Image[] frames;
    Sequence[] sequences;

    static class Sequence {
        short duration;
    }

    static Animation load(String path, String[] fileNames, String[] animNames) {
        return new Animation();
    }
}
