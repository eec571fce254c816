package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The battle screen (state 15).
 */
public class BattleScreen {
    static int skillCount;
    static short[][] skillData;
    static int slotCount = 8;
    static boolean active;
    static int phase;
    GameCanvas canvas;
    byte[][] skillLevels;
    /** Per hero, the skill ids in its slots, -1 where empty. */
    byte[][] skillIds = new byte[6][slotCount];
    byte[] selected = new byte[6];
    Menu actionMenu;
    Menu optionsPanel;
    boolean autoBattle;

    BattleScreen(GameCanvas canvas) {
        this.canvas = canvas;
    }

    void addItem(int heroId, byte skillId, boolean notify) {
    }

    void update() {
    }

    void draw(Graphics g) {
    }

    void onSelect(int option) {
    }

    void resumeAfterRevive() {
    }

    void applyPurchase() {
    }

    void declinePurchase() {
    }
}
