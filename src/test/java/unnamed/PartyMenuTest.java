/* Issue 6: the party menu (state 7) opened by the left soft key on the first map: tabs, hero detail,
   equipment with its level check, items used on a hero, task, formation bonuses, battle party, system rows. */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class PartyMenuTest extends GameTestBase {
    static GameCanvas game;
    static int[] st = GameCanvas.stats[0];

    /** A key, once the frame has read it. */
    static void key(int code) throws Exception {
        press(code);
        waitFor(() -> !InputUtil.hasInput(), 2000);
        Thread.sleep(60);
    }

    static void keys(int code, int times) throws Exception {
        for (int i = 0; i < times; i++) key(code);
    }

    static boolean said(String s) {
        return s.equals(game.messageBox.messageText) || game.messageBox.messages.contains(s);
    }

    /** On the map by keys, then the left soft key opens the menu on tab 0. */
    @Before
    public void openMenu() throws Exception {
        ScriptEventsTest.onMap();
        game = ScriptEventsTest.game;
        for (int i = 0; i < 5 && GameCanvas.screenState2 != 18; i++) key(RIGHT_SOFT);
        key(LEFT_SOFT);
        waitFor(ScriptEventsTest.state(7), 3000); // loadUiImages may still be loading
        assertEquals(0, GameCanvas.cursor);
    }

    @Test
    public void tabsSkipFourAndTheRightSoftKeyBacksOut() throws Exception {
        int[] down = {1, 2, 3, 5, 6, 6};
        for (int i = 0; i < down.length; i++) {
            key(DOWN);
            assertEquals(down[i], GameCanvas.cursor);
        }
        keys(UP, 3);
        assertEquals(2, GameCanvas.cursor);
        keys(UP, 1);
        key(FIRE);
        key(FIRE);
        assertTrue(GameCanvas.flagA && GameCanvas.flagB);
        key(RIGHT_SOFT);
        assertTrue(GameCanvas.flagA && !GameCanvas.flagB);
        key(RIGHT_SOFT);
        assertEquals(7, GameCanvas.screenState2);
        key(RIGHT_SOFT);
        assertEquals(18, GameCanvas.screenState2);
    }

    @Test
    public void keyZeroShowsTheNextHero() throws Exception {
        if (GameCanvas.heroList.size() < 2) {
            Item h = new Item(); // a second hero without the guard's talk
            h.id = 2;
            GameCanvas.heroList.addElement(h);
        }
        key('0');
        assertEquals(1, game.menuHeroIndex);
        keys('0', GameCanvas.heroList.size() - 1);
        assertEquals(0, game.menuHeroIndex);
    }

    @Test
    public void equipChecksTheLevelAndUnequipGivesTheStatsBack() throws Exception {
        GameCanvas.dataIndex[0] = 1; // an iron sword (level 1, stat 2 +10) and a level 5 sword, bought
        GameCanvas.dataIndex[15] = 1;
        int attack = st[2];
        key(DOWN);
        key(FIRE); // slot 0, the weapon
        key(FIRE);
        key(FIRE); // row 0 with nothing worn
        assertTrue(said("无装备可卸下"));
        key(DOWN);
        key(FIRE);
        assertEquals(0, GameCanvas.equipSlots[0][0]);
        assertEquals(attack + 10, st[2]);
        assertEquals("worn copies leave the list", "青锋剑*1", game.itemList.items[1]);
        key(DOWN);
        key(FIRE);
        assertTrue(said("等级不足无法装备"));
        assertEquals(0, GameCanvas.equipSlots[0][0]);
        key(FIRE); // the list starts again on row 0
        assertEquals(-1, GameCanvas.equipSlots[0][0]);
        assertEquals(attack, st[2]);
    }

    @Test
    public void itemHealsTheHeroAndIsUsedUp() throws Exception {
        GameCanvas.dataIndex[33] = 1; // the elder's potion (HP +100)
        st[0] = 10;
        keys(DOWN, 2);
        key(FIRE);
        key(FIRE); // the potion, then the hero
        key(FIRE);
        assertEquals(Math.min(110, st[6]), st[0]);
        assertEquals(0, GameCanvas.dataIndex[33]);
        assertTrue(said(GameCanvas.characterNamesList[0] + "使用了金疮药"));
        assertEquals("没有道具", game.itemList.items[0]);
        key(FIRE);
        key(FIRE);
        assertTrue(said("穷人，包里没有道具可以吃了。"));
        // the queued notices show in turn while the menu stays open
        final String shown = game.messageBox.messageText;
        waitFor(() -> !shown.equals(game.messageBox.messageText), 10000);
        assertEquals(7, GameCanvas.screenState2);
    }

    @Test
    public void taskTabShowsTheTask() throws Exception {
        keys(DOWN, 3);
        key(FIRE); // the task tab has no list to enter
        assertFalse(GameCanvas.flagA);
        assertNotNull(GameCanvas.taskText);
        assertEquals(GameCanvas.taskText, game.currentScreen2.text);
    }

    @Test
    public void learnedFormationBonusGoesOnAndOff() throws Exception {
        key(RIGHT_SOFT);
        ScriptEventsTest.walk(27, 8, 3, RIGHT, 18); // beside the guard, whose talk teaches formation 0
        key(FIRE);
        waitFor(() -> {
            if (GameCanvas.screenState2 == 10) ScriptEventsTest.readDialog();
            return GameCanvas.screenState2 == 7;
        }, 10000);
        assertEquals(4, GameCanvas.cursor);
        if (!GameCanvas.flagA) key(FIRE); // into the list (a last dialog key may have done it)
        int hp = st[6], attack = st[2], speed = st[4];
        key(FIRE);
        assertEquals(0, GameCanvas.equippedIndex);
        assertEquals(hp * 110 / 100, st[6]); // 长蛇阵: max HP +10%, stat 2 +15%, stat 4 +10%
        assertEquals(attack * 115 / 100, st[2]);
        assertEquals(speed * 110 / 100, st[4]);
        key(FIRE);
        assertEquals(-1, GameCanvas.equippedIndex);
        assertTrue(hp == st[6] && attack == st[2] && speed == st[4]);
    }

    @Test
    public void battlePartyKeepsTheLeaderAndTakesAtMostThree() throws Exception {
        for (int id = 5; GameCanvas.heroList.size() < 4; id--) {
            Item h = new Item(); // heroes the story has not joined yet
            h.id = id;
            GameCanvas.heroList.addElement(h);
        }
        GameCanvas.battleParty.removeAllElements();
        GameCanvas.battleParty.addElement(GameCanvas.heroList.elementAt(0));
        keys(DOWN, 4);
        key(FIRE);
        key(FIRE);
        assertTrue(said(GameCanvas.characterNamesList[0] + "必须参战"));
        for (int i = 1; i < 4; i++) {
            key(DOWN);
            key(FIRE);
        }
        assertEquals(3, GameCanvas.battleParty.size());
        assertTrue(said("不可以超过3人参战"));
        key(UP);
        key(FIRE);
        assertEquals(2, GameCanvas.battleParty.size());
        assertFalse(GameCanvas.battleParty.contains(GameCanvas.heroList.elementAt(2)));
    }

    @Test
    public void systemRowsOpenTheirScreens() throws Exception {
        keys(DOWN, 5);
        key(FIRE);
        int[] screens = {5, 6, 33, 3};
        for (int i = 0; i < screens.length; i++) {
            key(DOWN);
            key(FIRE);
            assertEquals(screens[i], GameCanvas.screenState2);
            key(RIGHT_SOFT);
            assertEquals(7, GameCanvas.screenState2);
        }
        key(DOWN);
        key(FIRE);
        assertEquals("确认返回主菜单？", 40, GameCanvas.screenState2);
        key(RIGHT_SOFT);
        key(LEFT_SOFT);
        keys(DOWN, 5);
        key(FIRE);
        key(FIRE); // row 0: back to the map
        assertEquals(18, GameCanvas.screenState2);
    }

    @Test
    public void percentItemsHealByTheMaximumAndFormationsLeaveGearUnscaled() {
        GameCanvas.dataIndex[37] = 1; // 大还丹: half the max HP, not over it
        st[0] = st[6] - 5;
        game.applyItem(0, 37);
        assertEquals(st[6], st[0]);
        st[0] = 1;
        GameCanvas.dataIndex[37] = 1;
        game.applyItem(0, 37);
        assertEquals(1 + st[6] / 2, st[0]);
        int attack = st[2];
        GameCanvas.equipSlots[0][0] = 0; // the iron sword, stat 2 +10
        GameCanvas.applyEquipmentStats(0, 0, 1);
        GameCanvas.applyLevelBonuses(-1, 0);
        assertEquals(attack * 115 / 100 + 10, st[2]);
        GameCanvas.applyLevelBonuses(0, -1);
        assertEquals(attack + 10, st[2]);
        GameCanvas.applyEquipmentStats(0, 0, -1);
        GameCanvas.equipSlots[0][0] = -1;
    }
}
