/*
 * Music player for one MIDI resource (javax.microedition.media); GameCanvas keeps the playing one
 * in currentScreen. Without a MIDI device the player is dropped and the game goes on silent.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class PopupPanel {
    Player player;

    /** loopCount 1 plays the tune once, -1 loops it until stopped. */
    public PopupPanel(String path, int loopCount) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
            player.realize();
            player.setLoopCount(loopCount);
        } catch (Exception e) {
            player = null;
        }
    }

    public void play() {
        try {
            if (player != null) {
                player.prefetch();
                player.start();
            }
        } catch (Exception e) {
            // no MIDI device: carry on without music
        }
    }

    /** Resumes after stop. */
    public void start() {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
        }
    }

    public void stop() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }

    /** Silences the tune while the player is kept (back to title). */
    public void hide() {
        stop();
    }

    /** Stops and frees the player for good. */
    public void close() {
        try {
            if (player != null) {
                player.close();
            }
        } catch (Exception e) {
        }
        player = null;
    }

    /** Discards the player before another is made (playMusic). */
    public void destroy() {
        close();
    }
}
