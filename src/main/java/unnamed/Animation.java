/*
 * Sprite data read from /action/<name>.an (GameCanvas.loadAction caches it): images, parts, frames and sequences.
 *
 * The .an format is plain UTF-8 text, one record per line ('#' starts a comment):
 *   box <w> <h>                          the foot box the map collides with (SpriteSheet.width/height)
 *   grid <image> <cols> <rows> <w> <h> <dx> <dy>
 *                                        cuts image number <image> (the caller's fileNames, /action/<name>.p,
 *                                        recoloured by the .pt of the same index in animNames when given) into
 *                                        cols x rows cells of w x h, left to right, top down; each cell is one
 *                                        part, drawn <dx>, <dy> from the actor's x, y, and one frame of that part
 *   seq <ticks> <frame> [<frame> ...]    a sequence: its frames in turn, each shown <ticks> ticks
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class Animation {
    Image[] frames;
    SpriteSheet.Part[] parts;
    SpriteSheet.Frame[] cells;
    Sequence[] sequences;
    int width;
    int height;

    static class Sequence {
        /** Ticks the whole sequence takes: frameCount * ticks. */
        short duration;
        int frameCount;
        int ticks;
        short[] frameIds;
    }

    static Animation load(String path, String[] fileNames, String[] animNames) {
        Animation a = new Animation();
        a.frames = new Image[fileNames.length];
        for (int i = 0; i < fileNames.length; i++) {
            a.frames[i] = GameCanvas.loadImage(fileNames[i], 3, animNames == null ? null : animNames[i]);
        }
        Vector parts = new Vector();
        Vector seqs = new Vector();
        String[] lines = readLines(path);
        for (int l = 0; l < lines.length; l++) {
            int[] n = numbers(lines[l]);
            if (lines[l].startsWith("box")) {
                a.width = n[0];
                a.height = n[1];
            } else if (lines[l].startsWith("grid")) {
                for (int r = 0; r < n[2]; r++) {
                    for (int c = 0; c < n[1]; c++) {
                        SpriteSheet.Part p = new SpriteSheet.Part();
                        p.image = n[0];
                        p.srcX = c * n[3];
                        p.srcY = r * n[4];
                        p.box = new SpriteSheet.Box();
                        p.box.width = n[3];
                        p.box.height = n[4];
                        p.box.offsetX = n[5];
                        p.box.offsetY = n[6];
                        parts.addElement(p);
                    }
                }
            } else if (lines[l].startsWith("seq")) {
                Sequence s = new Sequence();
                s.ticks = n[0];
                s.frameCount = n.length - 1;
                s.duration = (short) (s.ticks * s.frameCount);
                s.frameIds = new short[s.frameCount];
                for (int i = 0; i < s.frameCount; i++) {
                    s.frameIds[i] = (short) n[i + 1];
                }
                seqs.addElement(s);
            }
        }
        a.parts = new SpriteSheet.Part[parts.size()];
        a.cells = new SpriteSheet.Frame[parts.size()];
        for (int i = 0; i < a.parts.length; i++) {
            a.parts[i] = (SpriteSheet.Part) parts.elementAt(i);
            a.cells[i] = new SpriteSheet.Frame();
            a.cells[i].spriteIds = new short[] {(short) i};
        }
        a.sequences = new Sequence[seqs.size()];
        seqs.copyInto(a.sequences);
        return a;
    }

    /** The lines of a UTF-8 text resource, comments and blank lines left out (Director and TileMap read theirs here too). */
    static String[] readLines(String path) {
        Vector v = new Vector();
        try {
            String text = new String(Draw.read(path), "UTF-8");
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) end = text.length();
                String line = text.substring(start, end).trim();
                if (line.length() > 0 && line.charAt(0) != '#') v.addElement(line);
                start = end + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] lines = new String[v.size()];
        v.copyInto(lines);
        return lines;
    }

    /** The space-separated words of a line. */
    static String[] words(String line) {
        Vector v = new Vector();
        int start = 0;
        while (start < line.length()) {
            int end = line.indexOf(' ', start);
            if (end < 0) end = line.length();
            if (end > start) v.addElement(line.substring(start, end));
            start = end + 1;
        }
        String[] w = new String[v.size()];
        v.copyInto(w);
        return w;
    }

    /** The numbers after a line's keyword. */
    static int[] numbers(String line) {
        String[] w = words(line);
        int[] n = new int[w.length - 1];
        for (int i = 1; i < w.length; i++) {
            n[i - 1] = Integer.parseInt(w[i]);
        }
        return n;
    }
}
