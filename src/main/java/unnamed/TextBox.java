/*
 * A wrapped text box: text cut into lines by GameCanvas.wrapText, shown height / lineHeight lines
 * at a time; a text longer than the box moves on by speed lines each time its timer runs out.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextBox {
    public String text;
    public String[] lines;
    public int width;
    public int height;
    int lineHeight;
    int speed;
    Font font;
    /** First line shown, and draws since the text last moved. */
    int scroll;
    int timer;

    public TextBox(String text, int width, int height, int lineHeight, int speed, Font font) {
        setText(text, width, height, lineHeight, speed, font, true);
    }

    public void setText(String text, int width, int height, int lineHeight, int speed, Font font) {
        setText(text, width, height, lineHeight, speed, font, true);
    }

    /** With wrap false the lines stay as they are, for a caller that sets them itself. */
    public void setText(String text, int width, int height, int lineHeight, int speed, Font font, boolean wrap) {
        this.text = text;
        this.width = width;
        this.height = height;
        this.lineHeight = lineHeight;
        this.speed = speed;
        this.font = font;
        if (wrap) lines = GameCanvas.wrapText(text, width);
    }

    public void resetScroll() {
        scroll = 0;
    }

    public void resetTimer() {
        timer = 0;
    }

    /** Draws the lines that fit below (x, y), outlined in outlineColor when outlined is set. */
    public void draw(Graphics g, int x, int y, int color, int outlineColor, boolean outlined) {
        int rows = height / lineHeight;
        // every 40 draws a longer text moves on, and starts over once its last line has shown
        if (++timer > 40 && lines.length > rows) {
            timer = 0;
            scroll = scroll + rows >= lines.length ? 0 : scroll + speed;
        }
        g.setClip(x - 1, y - 1, width + 2, height + 2);
        g.setFont(font);
        for (int i = 0; i < rows && scroll + i < lines.length; i++) {
            if (outlined) {
                Draw.drawText(g, lines[scroll + i], x, y + i * lineHeight, color, outlineColor);
            } else {
                g.setColor(color);
                g.drawString(lines[scroll + i], x, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, 240, 320);
    }
}
