/*
 * Keeps the party's combat numbers in static tables with six rows each: current stats, a level
 * baseline kept without equipment, and equipped item ids. applyLevelBonuses strips every equipped
 * item's effect, rebuilds stats from the baseline (plainly or scaled by a percentage row of
 * cmdTable), clamps current values to their caps and then re-applies the items, so item effects
 * are never counted twice. findFreeDirection probes map passability around the hero's center to
 * choose a sidestep. The prompt and dialog builders fill characterNames or exitButton and record
 * screenState2 codes 110 and 117.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public class GameCanvas extends Canvas implements Runnable {
    public static byte screenState2 = -1;
    long timerStart = 0L;
    public static int globalState = 0;
    /**
     * With the standard MIDP constants this is the system face, plain style, small size;
     * fontHeight is read once from it at class load.
     */
    public static final Font smallFont = Font.getFont(0, 0, 8);
    static final int fontHeight = smallFont.getHeight();
    static byte cursor;
    static int tempValue1;
    static int tempValue2;
    static int tempValue3;
    String[] itemNames3;
    byte mapLayerA;
    int dialogState;
    String[] characterNames;
    final int constantValue;
    int offsetX;
    int offsetY;
    MapView currentMap;
    static Actor hero;
    /**
     * Row per party member; columns 0 and 1 are current values capped by columns 6 and 7, and
     * column 8 is never copied to or from levelGrid.
     */
    static int[][] stats = new int[6][11];
    static int[][] levelGrid = new int[6][11];
    static byte[][] equipSlots = new byte[6][6];
    Menu exitButton;
    Panel shopScreen;
    /**
     * Row chosen by bonusIndex; columns 2 to 8 are percentage bonuses read by applyLevelBonuses.
     */
    public static int[][] cmdTable;
    SpriteSheet effectSystem;
    int fadeX;
    int fadeSpeed;

    // Checks the tiles beside the hero and returns a direction to step aside to, or -1 if none is free.
    int findFreeDirection() {
        int spare1 = 0;
        int spare2 = 0;
        int spare3 = 0;
        int spare4 = 0;
        int spare5 = 0;
        int spare6 = 0;
        int spare7 = 0;
        int spare8 = 0;
        // Probes sit at half a step (16) and a full step (32) from the hero's sprite center.
        int step = 32;
        if (hero.direction == 0 || hero.direction == 1) {
            // Direction 0 puts the side row 16 above the center, direction 1 puts it 16 below;
            // e.g. center (116,216) facing 0 probes row 200 and row 216 at x 84, 100, 132 and 148.
            boolean sideLeftFar = this.currentMap.isPassable(hero.x + hero.sprite.width / 2 - step,
                    hero.y + hero.sprite.height / 2 - (hero.direction == 0 ? step / 2 : -step / 2));
            boolean sideLeftNear = this.currentMap.isPassable(hero.x + hero.sprite.width / 2 - step / 2,
                    hero.y + hero.sprite.height / 2 - (hero.direction == 0 ? step / 2 : -step / 2));
            boolean sideRightFar = this.currentMap.isPassable(hero.x + hero.sprite.width / 2 + step,
                    hero.y + hero.sprite.height / 2 - (hero.direction == 0 ? step / 2 : -step / 2));
            boolean sideRightNear = this.currentMap.isPassable(hero.x + hero.sprite.width / 2 + step / 2,
                    hero.y + hero.sprite.height / 2 - (hero.direction == 0 ? step / 2 : -step / 2));
            boolean centerLeftFar = this.currentMap.isPassable(hero.x + hero.sprite.width / 2 - step,
                    hero.y + hero.sprite.height / 2);
            boolean centerLeftNear = this.currentMap.isPassable(hero.x + hero.sprite.width / 2 - step / 2,
                    hero.y + hero.sprite.height / 2);
            boolean centerRightFar = this.currentMap.isPassable(hero.x + hero.sprite.width / 2 + step,
                    hero.y + hero.sprite.height / 2);
            boolean centerRightNear = this.currentMap.isPassable(hero.x + hero.sprite.width / 2 + step / 2,
                    hero.y + hero.sprite.height / 2);
            // All four probes on a side must pass; left is tested first, so when both sides are
            // clear the result is 2.
            if (sideLeftFar && centerLeftFar && sideLeftNear && centerLeftNear) {
                return 2;
            }
            if (sideRightFar && centerRightFar && sideRightNear && centerRightNear) {
                return 3;
            }
        } else if (hero.direction == 2 || hero.direction == 3) {
            // Mirrors the vertical case: the side column is 16 to the right for direction 3 and 16
            // to the left for direction 2, with probes 16 and 32 above and below.
            boolean sideUpFar = this.currentMap.isPassable(
                    hero.x + hero.sprite.width / 2 + (hero.direction == 3 ? step / 2 : -step / 2),
                    hero.y + hero.sprite.height / 2 - step);
            boolean sideUpNear = this.currentMap.isPassable(
                    hero.x + hero.sprite.width / 2 + (hero.direction == 3 ? step / 2 : -step / 2),
                    hero.y + hero.sprite.height / 2 - step / 2);
            boolean sideDownFar = this.currentMap.isPassable(
                    hero.x + hero.sprite.width / 2 + (hero.direction == 3 ? step / 2 : -step / 2),
                    hero.y + hero.sprite.height / 2 + step);
            boolean sideDownNear = this.currentMap.isPassable(
                    hero.x + hero.sprite.width / 2 + (hero.direction == 3 ? step / 2 : -step / 2),
                    hero.y + hero.sprite.height / 2 + step / 2);
            boolean centerUpFar = this.currentMap.isPassable(hero.x + hero.sprite.width / 2,
                    hero.y + hero.sprite.height / 2 - step);
            boolean centerUpNear = this.currentMap.isPassable(hero.x + hero.sprite.width / 2,
                    hero.y + hero.sprite.height / 2 - step / 2);
            boolean centerDownFar = this.currentMap.isPassable(hero.x + hero.sprite.width / 2,
                    hero.y + hero.sprite.height / 2 + step);
            boolean centerDownNear = this.currentMap.isPassable(hero.x + hero.sprite.width / 2,
                    hero.y + hero.sprite.height / 2 + step / 2);
            // Up is tested before down, so it wins when both are clear.
            if (sideUpFar && centerUpFar && sideUpNear && centerUpNear) {
                return 0;
            }
            if (sideDownFar && centerDownFar && sideDownNear && centerDownNear) {
                return 1;
            }
        }
        // Also reached when direction is outside 0 to 3.
        return -1;
    }

    public void selectUpgradeOption() {
        loadUiImages();
        // loadUiImages runs first, then cursor is set to 5 before openSubMenu; selectAttackOption
        // differs only in the value 4.
        cursor = 5;
        openSubMenu();
    }

    public void selectAttackOption() {
        loadUiImages();
        cursor = 4;
        openSubMenu();
    }

    /**
     * gridReset of -1 first copies stats into levelGrid; bonusIndex of -1 restores from levelGrid,
     * any other value scales levelGrid by that cmdTable row.
     */
    public static void applyLevelBonuses(int gridReset, int bonusIndex) {
        // 第1步，等级变化之前先扣除装备
        for (int row = 0; row < 6; row++) {
            // Only slots 0 to 4 are reversed and re-applied; column 5 of equipSlots is untouched
            // here.
            for (int col = 0; col < 5; col++) {
                applyItemEffect(row, equipSlots[row][col], -1);
            }
        }
        // 第2步，应用等级变化前保证基本属性和等级属性相等，如扣除装备一样
        if (gridReset == -1) {
            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 11; col++) {
                    if (col != 8) {
                        levelGrid[row][col] = stats[row][col];
                    }
                }
            }
        }
        if (bonusIndex == -1) {
            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 11; col++) {
                    // Current values in columns 0 and 1 are kept rather than reset, then clamped
                    // below.
                    if (col != 0 && col != 1 && col != 8) {
                        stats[row][col] = levelGrid[row][col];
                    }
                }
                // 扣除装备，避免血量和蓝超过上限
                if (stats[row][0] > stats[row][6]) {
                    stats[row][0] = stats[row][6];
                }
                if (stats[row][1] > stats[row][7]) {
                    stats[row][1] = stats[row][7];
                }
            }
            // 第3步，应用等级变化确保属性变化后和等级属性一致
            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 11; col++) {
                    if (col != 8) {
                        levelGrid[row][col] = stats[row][col];
                    }
                }
            }
        } else {
            // levelGrid is not updated in this branch, so repeated calls scale from the same
            // baseline instead of compounding.
            for (int row = 0; row < 6; row++) {
                // 按百分比加成重新计算属性
                stats[row][6] = levelGrid[row][6] * (100 + cmdTable[bonusIndex][2]) / 100;
                stats[row][7] = levelGrid[row][7] * (100 + cmdTable[bonusIndex][3]) / 100;
                stats[row][2] = levelGrid[row][2] * (100 + cmdTable[bonusIndex][4]) / 100;
                stats[row][3] = levelGrid[row][3] * (100 + cmdTable[bonusIndex][5]) / 100;
                stats[row][9] = levelGrid[row][9] * (100 + cmdTable[bonusIndex][6]) / 100;
                stats[row][10] = levelGrid[row][10] * (100 + cmdTable[bonusIndex][7]) / 100;
                stats[row][4] = levelGrid[row][4] * (100 + cmdTable[bonusIndex][8]) / 100;
                // 确保计算之后，气血和魔法不能超过最上限
                if (stats[row][0] > stats[row][6]) {
                    stats[row][0] = stats[row][6];
                }
                if (stats[row][1] > stats[row][7]) {
                    stats[row][1] = stats[row][7];
                }
            }
        }
        // 第4步，等级变化后增加等级变化前扣除有的装备
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 5; col++) {
                // Delta 1 adds back exactly what the first loop removed, using the same slot ids.
                applyItemEffect(row, equipSlots[row][col], 1);
            }
        }
    }

    void buildPurchasePrompt(int kind) {
        screenState2 = 110;
        // kind also indexes itemNames3, so it must be a valid index there; kinds above 6 add no
        // detail text.
        mapLayerA = (byte) kind;
        String detail = "\n\n";
        switch (mapLayerA) {
            case 0:
                detail += "获取白银20000两 ，";
                break;
            case 1:
                detail += "获取避敌功能，";
                break;
            case 2:
                detail += "试玩结束，正版激活";
                break;
            case 3:
                detail += "战斗失败，想原地满血复活？";
                break;
            case 4:
                detail += "杀敌太慢，想一击必杀？";
                break;
            case 5:
                detail += "升级太慢，获得双倍经验？";
                break;
            case 6:
                detail += "级别太低，全体提升两级？";
                break;
            default:
                break;
        }
        // Kind 2 uses the two-message text; every other kind uses the one-message text.
        if (kind == 2) {
            this.characterNames = wrapText(itemNames3[mapLayerA]
                    + detail
                    + "共需6元，需发送2条付费短信（不含通信费）。如遇产品使用问题，请咨询：010-00000000。信息费3 元/条，继续点播开始享受服务，"
                    + "返回则不扣费。", 200);
        } else {
            this.characterNames = wrapText(itemNames3[mapLayerA]
                    + detail
                    + "共需3元，需发送1条付费短信（不含通信费）。如遇产品使用问题，请咨询：010-00000000。信息费3 元/条，继续点播开始享受服务，"
                    + "返回则不扣费。", 200);
        }
        // Lines that fit one page; with a fontHeight of 15 this is (320-15-23)/15 = 18.
        this.fadeX = (320 - fontHeight - 23) / fontHeight;
        if (this.characterNames.length > this.fadeX) {
            // Integer division: 40 lines over 18 per page gives 2, while exactly 18 lines takes
            // the else branch and gives 0.
            this.fadeSpeed = this.characterNames.length / this.fadeX;
        } else {
            this.fadeSpeed = 0;
        }
    }

    void showConfirmDialog() {
        String[] options = new String[2];
        options[0] = "是";
        options[1] = "否";
        this.exitButton = new Menu(null, options, 0, 40, 2, 1, 100);
        // visible is set before show is called on the new menu.
        this.exitButton.visible = true;
        this.exitButton.show();
        // Set after the menu is built, so this state never appears with exitButton unset.
        GameCanvas.screenState2 = 117;
    }

}
