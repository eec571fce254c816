/*
 * The MIDlet the phone (MicroEmulator) loads: it makes the one GameCanvas, shows it, and ends
 * the game when the canvas asks (quit/exitApp) or the host destroys it.
 */
package com.dobetter.client;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    /** The one canvas; its constructor starts the frame thread. */
    public GameCanvas canvas;

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after pauseApp: the canvas and its thread are made once only.
        if (canvas == null) {
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
        // Nothing to do here: the canvas pauses itself in hideNotify (state 126).
    }

    protected void destroyApp(boolean unconditional) {
        release();
        instance = null;
    }

    /** Ends the canvas's frame loop and closes the music player; exitRequested keeps the host's
        hideNotify on the way out from pausing (and closing the player again). */
    public void release() {
        if (canvas != null) {
            canvas.endingReady = true;
            canvas.exitRequested = true;
        }
        if (GameCanvas.currentScreen != null) {
            GameCanvas.currentScreen.close();
            GameCanvas.currentScreen = null;
        }
    }

    /** Ends the MIDlet; a second call (the frame loop ending after quit) does nothing. */
    public static void quit() {
        GameMidlet midlet = instance;
        if (midlet != null) {
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        }
    }

    /** Called by GameCanvas.run() once its loop has ended. */
    public static void exitApp() {
        quit();
    }
}
