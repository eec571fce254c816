/*
 * Static helpers shared by the screens: region, image,
 * translucent and outlined-text drawing, image loading with an optional palette table, random
 * numbers, digit counts, and garbage collection between frames.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Draw {
    /** TOP|LEFT: text and images are placed by their top-left corner. */
    static final int textAnchor = Graphics.TOP | Graphics.LEFT;
    static Random rnd = new Random();
    /** Set when the game has dropped images or streams; tick() then collects once. */
    static boolean collect;

    /**
     * Draws the w x h region at (sx, sy) of img, turned by a Sprite transform, at (x, y); the clip is
     * left on the drawn area (the callers set their own clip before they draw text).
     */
    static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y) {
        if (transform >= 4) {
            g.setClip(x, y, h, w);
        } else {
            g.setClip(x, y, w, h);
        }
        g.drawRegion(img, sx, sy, w, h, transform, x, y, textAnchor);
    }

    /** Draws the whole image turned by a Sprite transform (2 mirrors it) with its top-left at (x, y). */
    static void drawAnchored(Graphics g, Image img, int x, int y, int transform) {
        drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y);
    }

    /** Draws the whole image with its top-left at (x, y), leaving the clip on it as drawRegion does. */
    static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        g.setClip(x, y, img.getWidth(), img.getHeight());
        g.drawImage(img, x, y, anchor);
    }

    /** Fills a rectangle with an 0xAARRGGBB colour, blending by its alpha. */
    static void fillRect(Graphics g, int argb, int x, int y, int w, int h) {
        int[] rgb = new int[w * h];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = argb;
        }
        g.drawRGB(rgb, 0, w, x, y, w, h, true);
    }

    /** Draws text in the current font with a 1-pixel outline of outlineColor around it. */
    static void drawText(Graphics g, String text, int x, int y, int color, int outlineColor) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, textAnchor);
        g.drawString(text, x + 1, y, textAnchor);
        g.drawString(text, x, y - 1, textAnchor);
        g.drawString(text, x, y + 1, textAnchor);
        g.setColor(color);
        g.drawString(text, x, y, textAnchor);
    }

    static Image loadImage(String path) throws IOException {
        return Image.createImage(path);
    }

    /**
     * Loads a PNG with its colours taken from a palette table: the table file is a whole PNG PLTE
     * chunk (length, "PLTE", RGB triples, CRC) that replaces the image's own PLTE chunk.
     */
    static Image loadImage(String path, String tablePath) throws IOException {
        byte[] png = read(path);
        byte[] table = read(tablePath);
        // Chunks follow the 8-byte signature: 4-byte length, 4-byte type, data, 4-byte CRC.
        for (int at = 8; at < png.length; ) {
            int len = (png[at] & 0xff) << 24 | (png[at + 1] & 0xff) << 16 | (png[at + 2] & 0xff) << 8 | png[at + 3] & 0xff;
            int end = at + len + 12;
            if (png[at + 4] == 'P' && png[at + 5] == 'L' && png[at + 6] == 'T' && png[at + 7] == 'E') {
                byte[] out = new byte[png.length - (end - at) + table.length];
                System.arraycopy(png, 0, out, 0, at);
                System.arraycopy(table, 0, out, at, table.length);
                System.arraycopy(png, end, out, at + table.length, png.length - end);
                return Image.createImage(out, 0, out.length);
            }
            at = end;
        }
        return Image.createImage(png, 0, png.length);
    }

    static byte[] read(String path) throws IOException {
        InputStream in = Draw.class.getResourceAsStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** A random int from min up to but not including max. */
    static int randomInt(int min, int max) {
        return min + rnd.nextInt(max - min);
    }

    static int random(int min, int max) {
        return randomInt(min, max);
    }

    /** Decimal digits of n as drawNumber draws it: negatives draw as 0, so 1 digit. */
    static int digitCount(int n) {
        int count = 1;
        while (n > 9) {
            n /= 10;
            count++;
        }
        return count;
    }

    static void handleException(Exception e) {
        e.printStackTrace();
    }

    /** Asks for one garbage collection after the caller dropped its references. */
    static void clear() {
        collect = true;
    }

    static void clearCache() {
        clear();
    }

    static void reset() {
        clear();
    }

    /** Runs once per frame between input and update: collects if asked since the last frame. */
    static void tick() {
        if (collect) {
            collect = false;
            System.gc();
        }
    }
}
