/* Issue 2, sound on/off (state 33) kept in the RMS store GameSet across starts: switched by keys, the
   game quit by title row 2, then the MIDlet started a second time in the same emulator (same in-memory RMS). */
package unnamed;

import static org.junit.Assert.*;

import com.dobetter.client.GameMidlet;
import javax.microedition.rms.RecordStore;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class GameSetTest extends GameTestBase {

    static Condition state(final int s) {
        return new Condition() { public boolean holds() { return GameCanvas.screenState2 == s; } };
    }

    /** The sound row shows the state once saveSettings has written it (after the slow player start). */
    static Condition label(final GameCanvas game, final String text) {
        return new Condition() { public boolean holds() { return text.equals(game.cancelButton.items[0]); } };
    }

    /** The sound byte of GameSet record 1, read through the RMS API the game uses. */
    static int storedSound() throws Exception {
        RecordStore store = RecordStore.openRecordStore("GameSet", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record[0];
    }

    @Test
    public void soundSwitchIsSavedInGameSetAndReadOnTheNextStart() throws Exception {
        final GameCanvas game = GameMidlet.instance.canvas;
        waitFor(state(38), 5000);
        press(RIGHT_SOFT); // sound off
        waitFor(state(1), 10000);
        for (int i = 1; i <= 3; i++) {
            final int row = i;
            press(RIGHT);
            waitFor(new Condition() { public boolean holds() { return game.menuRow == row; } }, 2000);
        }
        press(FIRE);
        waitFor(state(33), 5000);
        press(RIGHT);
        waitFor(label(game, "声音：开"), 5000);
        assertEquals(1, GameCanvas.gameState2);
        assertEquals(1, storedSound());
        assertNotNull("music on", GameCanvas.currentScreen);
        press(DOWN);
        waitFor(label(game, "声音：关"), 5000);
        assertEquals(0, GameCanvas.gameState2);
        assertEquals(0, storedSound());
        press(UP);
        waitFor(label(game, "声音：开"), 5000);
        assertEquals(1, storedSound());
        press(RIGHT_SOFT);
        waitFor(state(1), 2000);
        press(LEFT); // row 2 quits
        waitFor(new Condition() { public boolean holds() { return game.menuRow == 2; } }, 2000);
        press(FIRE);
        waitFor(new Condition() { public boolean holds() { return canvas() == null; } }, 5000); // the launcher
        assertNull(GameMidlet.instance);
        // The destroyed MIDlet's display serves no more paints: its frame thread ends or waits for good in
        // serviceRepaints. Either way it no longer reaches exitApp(), which would quit the next start.
        final Thread old = game.gameThread;
        waitFor(new Condition() {
            public boolean holds() { return !old.isAlive() || old.getState() == Thread.State.WAITING; }
        }, 5000);

        // Start again as Headless.main did (Common.initMIDlet). The statics live on, so isST shows the read:
        // set here to 7, loadSettings leaves it without a record and sets it from one (1 while hasRecord is unset).
        Director.variables[Director.indexOf("isST")] = 7;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor(new Condition() {
            public boolean holds() { return GameMidlet.instance != null && GameMidlet.instance.canvas != game; }
        }, 5000);
        waitFor(state(38), 5000);
        assertEquals("the record survived the restart", 1, storedSound());
        assertEquals("loadSettings read the record", 1, Director.getStat("isST"));
        // The stored sound byte is read and then set to 0 by loadSettings: each start asks again (38).
        assertEquals(0, GameCanvas.gameState2);
    }
}
