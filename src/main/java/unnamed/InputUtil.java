/*
 * Key state for the game: keyPressed records a key by index (0-3 up/down/left/right, 4 fire,
 * 9/10 left/right soft key, 11-20 digits 0-9); the frame reads it with isHeld, which may consume it.
 */
package unnamed;

public class InputUtil {
    static boolean[] keys = new boolean[21];
    static int pressedCode;

    /** Index of an emulator key code, or -1 for a key the game does not use. */
    static int indexOf(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57) {
            return keyCode - 48 + 11;
        }
        switch (keyCode) {
        case -1: return 0;
        case -2: return 1;
        case -3: return 2;
        case -4: return 3;
        case -5: return 4;
        case -6: return 9;
        case -7: return 10;
        }
        return -1;
    }

    public static synchronized void press(int keyCode) {
        pressedCode = keyCode;
    }

    /** Turns the key recorded by press into its index's held state. */
    public static synchronized void update() {
        int index = indexOf(pressedCode);
        if (index >= 0) {
            keys[index] = true;
        }
        pressedCode = 0;
    }

    /** True while the key is down; with consume the press is seen once and cleared. */
    public static synchronized boolean isHeld(int index, boolean consume) {
        boolean held = keys[index];
        if (consume) {
            keys[index] = false;
        }
        return held;
    }

    public static boolean isKeyPressed(int index, boolean consume) {
        return isHeld(index, consume);
    }

    /** True when some key is down and not yet consumed. */
    public static synchronized boolean hasInput() {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i]) {
                return true;
            }
        }
        return false;
    }

    public static synchronized void releaseKey(int keyCode) {
        int index = indexOf(keyCode);
        if (index >= 0) {
            keys[index] = false;
        }
    }

    public static synchronized void clearKeys() {
        for (int i = 0; i < keys.length; i++) {
            keys[i] = false;
        }
        pressedCode = 0;
    }
}
