/* Issue 2, the jobs before the game: launch (0 -> 38 -> 37 -> 1), title menu, help and about text,
   pause on hideNotify (126), and exit through "确认退出" (34) and the page after it (35). Run in name
   order: each test goes on from the screen the one before left, and the last one ends the MIDlet. */
package unnamed;

import static org.junit.Assert.*;

import com.dobetter.client.GameMidlet;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchTest extends GameTestBase {

    static Condition state(final int s) {
        return new Condition() { public boolean holds() { return GameCanvas.screenState2 == s; } };
    }

    static void key(int code, Condition after) throws Exception {
        press(code);
        waitFor(after, 5000);
    }

    static GameCanvas game() {
        return GameMidlet.instance.canvas;
    }

    /** The lines of the scrolled text (state 3), joined. */
    static String text() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < game().menuItems.length; i++) b.append(game().menuItems[i]);
        return b.toString();
    }

    /** Moves the title menu right (it wraps after row 6) to the row. */
    static void toRow(final int row) throws Exception {
        while (game().menuRow != row) {
            final int next = (game().menuRow + 1) % 7;
            key(RIGHT, new Condition() { public boolean holds() { return game().menuRow == next; } });
        }
    }

    @Test
    public void a_launchGoesSplashSoundPromptStudioTitle() throws Exception {
        assertEquals("splash first", 0, GameCanvas.screenState2);
        waitFor(state(38), 5000);
        assertEquals("sound off until asked", 0, GameCanvas.gameState2);
        press(LEFT_SOFT); // left soft key: sound on
        waitFor(new Condition() { public boolean holds() { return GameCanvas.screenState2 != 38; } }, 5000);
        assertEquals(1, GameCanvas.gameState2);
        assertEquals("the studio animation", 37, GameCanvas.screenState2);
        waitFor(state(1), 10000); // its frames run in one update, then the title
        assertNotNull("title music plays", GameCanvas.currentScreen);
        assertEquals(0, game().menuRow);
    }

    @Test
    public void b_titleMenuMovesOverSevenRowsAndFirePicks() throws Exception {
        key(LEFT, new Condition() { public boolean holds() { return game().menuRow == 6; } });
        for (int i = 0; i < 7; i++) {
            final int row = i;
            key(RIGHT, new Condition() { public boolean holds() { return game().menuRow == row; } });
        }
        toRow(5);
        key(FIRE, state(3));
        assertTrue("about text", text().indexOf("版本") >= 0);
        key(RIGHT_SOFT, state(1));
        assertEquals(5, game().menuRow);
    }

    @Test
    public void c_helpTextScrollsAndRightSoftKeyGoesBack() throws Exception {
        toRow(4);
        key(FIRE, state(3));
        final GameCanvas g = game();
        assertTrue("help text", text().indexOf("游戏简介") >= 0);
        // it scrolls by itself until its end fits, then up/down move it
        waitFor(new Condition() { public boolean holds() { return g.scrolling; } }, 20000);
        final int end = g.scrollOffset;
        assertTrue("auto-scrolled", end < -30);
        key(UP, new Condition() { public boolean holds() { return g.scrollOffset == 0; } });
        key(DOWN, new Condition() { public boolean holds() { return g.scrollOffset <= end + 3; } });
        key(RIGHT_SOFT, state(1));
    }

    @Test
    public void d_hiddenCanvasPausesAndRightSoftKeyResumes() throws Exception {
        toRow(4);
        key(FIRE, state(3));
        // Another Displayable on screen, as the phone shows a call: MicroEmulator calls the canvas's hideNotify.
        Display display = Display.getDisplay(GameMidlet.instance);
        display.setCurrent(new Form("call"));
        waitFor(state(126), 5000);
        assertEquals(3, GameCanvas.previousState);
        assertNull("music closed while paused", GameCanvas.currentScreen);
        display.setCurrent(game());
        waitFor(new Condition() { public boolean holds() { return canvas() != null; } }, 5000);
        press(FIRE);
        press(LEFT_SOFT);
        Thread.sleep(200);
        assertEquals("only the right soft key resumes", 126, GameCanvas.screenState2);
        key(RIGHT_SOFT, state(3));
        assertNotNull("music again", GameCanvas.currentScreen);
        key(RIGHT_SOFT, state(1));
    }

    @Test
    public void e_exitConfirmThenMoreGamesPageQuits() throws Exception {
        toRow(6);
        key(FIRE, state(34));
        key(FIRE, state(1)); // "否": back to the title
        key(FIRE, state(34));
        key(RIGHT_SOFT, state(35)); // "是": the more-games page
        press(RIGHT_SOFT); // "退出" sets optionSelected, which nothing reads: the page stays
        Thread.sleep(200);
        assertEquals(35, GameCanvas.screenState2);
        press(LEFT_SOFT); // "确定": quit
        // the emulator's launcher takes the screen once the MIDlet is destroyed
        waitFor(new Condition() { public boolean holds() { return canvas() == null; } }, 5000);
        assertNull(GameMidlet.instance);
        assertEquals("the host's hideNotify on the way out does not pause", 35, GameCanvas.screenState2);
    }
}
