/*
 * The title-menu object GameCanvas.resetGame builds into its field menu; nothing reads it back.
 */
package unnamed;

public class TitleMenu {
}
