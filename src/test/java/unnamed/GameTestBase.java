/* JUnit 4 base class for game tests: starts the MIDlet in-process once per JVM the way MicroEmulator's
   Headless does (RMS in memory, system class loader so tests share the game's classes and statics),
   and gives tests the canvas, key presses through the emulator's key path, and polling waits. */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public abstract class GameTestBase {
    public static final String MIDLET = "com.dobetter.client.GameMidlet";
    /** Key codes as MicroEmulator delivers them; the digits are Canvas.KEY_NUM0..KEY_NUM9 (48-57). */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** A condition polled by waitFor (a lambda or an anonymous class). */
    public interface Condition { boolean holds() throws Exception; }

    private static boolean started;
    private static volatile Throwable crash;

    /** Starts the MIDlet once per JVM (surefire forks a fresh JVM per test class) and waits for its canvas. */
    @BeforeClass
    public static void startMidlet() throws Exception {
        if (!started) {
            started = true;
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread t, Throwable e) {
                    if (crash == null) crash = e;
                    e.printStackTrace();
                }
            });
            // Headless.main adds "--rms memory" itself, starts the MIDlet (startApp) and returns.
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", MIDLET});
        }
        waitFor(new Condition() { public boolean holds() { return canvas() != null; } }, 10000);
    }

    /** The Display as the emulator sees it (null before the MIDlet runs). */
    protected static DisplayAccess display() {
        MIDletAccess m = MIDletBridge.getMIDletAccess();
        return m == null ? null : m.getDisplayAccess();
    }

    /** The canvas on the screen: cast to GameCanvas for its instance members (GameMidlet.instance holds the same). */
    protected static Canvas canvas() {
        DisplayAccess d = display();
        Displayable c = d == null ? null : d.getCurrent();
        return c instanceof Canvas ? (Canvas) c : null;
    }

    /** keyPressed then keyReleased as the emulator posts them (DisplayAccess, the event thread); returns once both ran. */
    protected static void press(int keyCode) throws InterruptedException {
        DisplayAccess d = display();
        d.keyPressed(keyCode);
        d.keyReleased(keyCode);
        final boolean[] done = new boolean[1];
        d.getDisplay().callSerially(new Runnable() {
            public void run() { synchronized (done) { done[0] = true; done.notifyAll(); } }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 5000;
            while (!done[0] && System.currentTimeMillis() < end) done.wait(100);
        }
        if (!done[0]) throw new AssertionError("event thread did not deliver key " + keyCode, crash);
    }

    /** A key, then waits for its effect and for the frame that took it to end (a key pressed before that end would be dropped). */
    static void key(int code, Condition after) throws Exception {
        press(code);
        waitFor(after, 5000);
        waitFor(new Condition() { public boolean holds() { return !GameCanvas.keyDown; } }, 1000);
    }

    /** Polls the condition every 10 ms; fails on timeout or as soon as a game thread died. */
    protected static void waitFor(Condition c, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!c.holds()) {
            if (crash != null) throw new AssertionError("a game thread died", crash);
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + timeoutMs + " ms");
            Thread.sleep(10);
        }
    }
}
