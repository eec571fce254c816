/* Issue 7: saving into a slot from the party menu (tab 6), loading from the title and from the menu, the
   autosave slot 2 and its completion title; a save written and loaded gives back every field. */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class SaveLoadTest extends GameTestBase {
    static GameCanvas game;

    /** On the first map by keys, the wanderers parked, no menu open. */
    static void onMap() throws Exception {
        ScriptEventsTest.onMap();
        game = ScriptEventsTest.game;
        toMap();
        NewGameTest.place(GameCanvas.hero, 8, 12, 1); // the start cell
    }

    static void toMap() throws Exception {
        for (int i = 0; i < 5 && GameCanvas.screenState2 != 18; i++) key(RIGHT_SOFT);
        assertEquals(18, GameCanvas.screenState2);
    }

    static void key(int code) throws Exception {
        press(code);
        waitFor(() -> !InputUtil.hasInput(), 2000);
        Thread.sleep(60);
    }

    /** Left soft key, down to the system tab, into it, and fire on row n (1 load, 2 save, 5 title). */
    static void systemRow(int n) throws Exception {
        key(LEFT_SOFT);
        for (int i = 0; i < 5; i++) key(DOWN);
        key(FIRE);
        while (GameCanvas.screenTimer != n) key(DOWN); // the tab keeps the row last used
        key(FIRE);
    }

    /** The loading screen, then the map with the player walking. */
    static void loaded() throws Exception {
        waitFor(() -> GameCanvas.screenState2 == 18 && Director.mode == 5 && game.currentMap != null, 10000);
        ScriptEventsTest.onMap();
    }

    static boolean said(String s) {
        return s.equals(game.messageBox.messageText) || game.messageBox.messages.contains(s);
    }

    static void empty(int slot) throws Exception {
        if (game.hasSave(slot)) RecordStore.deleteRecordStore("suitang" + slot);
    }

    @Test
    public void saveWritesAFreeSlotAtOnceAndAsksBeforeOverwriting() throws Exception {
        onMap();
        empty(0);
        systemRow(2);
        assertEquals(6, GameCanvas.screenState2);
        assertArrayEquals(new String[] {"存档一： 没有存档", "存档二： 没有存档"}, game.battleMenu.items);
        key(FIRE);
        assertEquals(18, GameCanvas.screenState2);
        assertTrue(game.hasSave(0));
        assertTrue(said("游戏已保存"));
        systemRow(2);
        assertEquals("存档一：  洛阳城外", game.battleMenu.items[0]);
        key(FIRE);
        assertTrue(game.autoSave);
        assertArrayEquals(new String[] {"确定覆盖存档", "取消覆盖存档"}, game.altMenu.items);
        key(DOWN);
        key(FIRE); // cancel: the slot list again
        assertEquals(6, GameCanvas.screenState2);
        assertFalse(game.autoSave);
        byte[] before = record(0);
        GameCanvas.hero.x += 16; // a step, then overwrite
        key(FIRE);
        key(FIRE);
        assertEquals(18, GameCanvas.screenState2);
        assertFalse("overwritten", Arrays.equals(before, record(0)));
    }

    static byte[] record(int slot) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("suitang" + slot, false);
        byte[] r = rs.getRecord(1);
        rs.closeRecordStore();
        return r;
    }

    @Test
    public void loadFromTheTitleSkipsAnEmptySlotAndPutsTheGameBack() throws Exception {
        onMap();
        NewGameTest.hold(RIGHT, 300);
        NewGameTest.hold(UP, 200);
        Actor hero = GameCanvas.hero;
        int x = hero.x, y = hero.y, gold = game.accessoryId;
        game.saveGame(0); // the save's own keys are the test above
        empty(1);
        systemRow(5);
        key(FIRE); // confirm: the title
        waitFor(() -> GameCanvas.screenState2 == 1, 5000);
        key(RIGHT);
        key(FIRE);
        assertEquals(5, GameCanvas.screenState2);
        assertEquals("存档一：  洛阳城外", game.buyButton.items[0]);
        key(RIGHT_SOFT);
        assertEquals("closed back to the title", 1, GameCanvas.screenState2);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        assertEquals("an empty slot does nothing", 5, GameCanvas.screenState2);
        key(UP);
        key(FIRE);
        loaded();
        assertEquals(1, Director.getStat("map"));
        assertEquals("洛阳城外", game.itemName);
        hero = GameCanvas.hero;
        assertTrue(x == hero.x && y == hero.y && hero.direction == 0 && hero.action == 0);
        assertEquals(gold, game.accessoryId);
    }

    @Test
    public void autosaveTitlesSlotTwoWithTheCompletion() throws Exception {
        onMap();
        Director.setFlag("ST", 100);
        ScriptEventsTest.walk(30, 9, 3, RIGHT, 18); // the gate: map 2 and "save 2"
        waitFor(() -> Director.getStat("map") == 2 && Director.mode == 5, 3000);
        systemRow(1);
        assertEquals(5, GameCanvas.screenState2);
        assertEquals("自动存档：  完成度 35%", game.buyButton.items[2]);
        key(RIGHT_SOFT);
        assertEquals("closed back to the menu", 7, GameCanvas.screenState2);
        toMap();
        ScriptEventsTest.walk(1, 10, 2, LEFT, 18); // back to map 1
        waitFor(() -> Director.getStat("map") == 1 && Director.mode == 5, 3000);
    }

    /** Every field a save holds, with values from k. */
    static void fill(int k) {
        GameCanvas.heroList.removeAllElements();
        GameCanvas.battleParty.removeAllElements();
        for (int i = 0; i < 2 + k; i++) {
            Item h = new Item();
            h.id = i == 0 ? 0 : i + k;
            GameCanvas.heroList.addElement(h);
            if (i < 2) GameCanvas.battleParty.addElement(h);
        }
        for (int i = 0; i < Director.heroCount; i++) {
            if (",isST,key,map,".indexOf("," + Director.names[i] + ",") < 0) Director.variables[i] = i * 10 + k;
        }
        GameCanvas.taskText = "task" + k;
        NewGameTest.place(GameCanvas.hero, 8 + k, 12, k);
        game.centerCamera();
        game.mapName = "name" + k;
        game.accessoryId = 1000 * k + 7;
        for (int i = 0; i < GameCanvas.dataIndex.length; i++) GameCanvas.dataIndex[i] = (i + k) % 5;
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 6; j++) GameCanvas.equipSlots[i][j] = (byte) ((i + j + k) % 7 - 1);
            for (int j = 0; j < BattleScreen.slotCount; j++) {
                game.battleManager.skillIds[i][j] = (byte) (i + j + k);
                game.flagGrid[i][j] = (i + j + k) % 2 == 0;
            }
            game.battleManager.selected[i] = (byte) (i + k);
            for (int j = 0; j < 11; j++) {
                GameCanvas.stats[i][j] = 100 * k + i * 11 + j;
                GameCanvas.levelGrid[i][j] = 200 * k + i * 11 + j;
            }
            GameCanvas.hpPairs[i][0] = 1000L * k + i;
            GameCanvas.hpPairs[i][1] = 3000L * k + i;
        }
        game.storyStage = (byte) k;
        game.eventCounter = 5 * k;
        game.optionEnabled = game.eventTriggered = GameCanvas.optionFlag = game.allowLevelReset = k == 1;
    }

    static String ids(Vector v) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < v.size(); i++) b.append(((Item) v.elementAt(i)).id).append(',');
        return b.toString();
    }

    static String snapshot() {
        Actor h = GameCanvas.hero;
        return Arrays.deepToString(new Object[] {ids(GameCanvas.heroList), ids(GameCanvas.battleParty),
            Arrays.copyOf(Director.variables, Director.heroCount), GameCanvas.taskText, GameCanvas.cameraX,
            GameCanvas.cameraY, h.x, h.y, h.direction, h.baseAction, game.mapName, game.accessoryId,
            GameCanvas.dataIndex, GameCanvas.equipSlots, game.battleManager.skillIds, game.flagGrid,
            game.battleManager.selected, GameCanvas.stats, GameCanvas.levelGrid, GameCanvas.hpPairs,
            game.storyStage, game.eventCounter, game.optionEnabled, game.eventTriggered, GameCanvas.optionFlag,
            game.allowLevelReset});
    }

    @Test
    public void loadFromTheMenuGivesBackEveryFieldTheSaveHeld() throws Exception {
        onMap();
        empty(1);
        fill(1); // set directly: no key path reaches all of these at once
        String saved = snapshot();
        systemRow(2);
        key(DOWN);
        key(FIRE); // slot 2 of the list, free: saved at once
        fill(2);
        assertNotEquals(saved, snapshot());
        systemRow(1);
        key(DOWN);
        key(FIRE);
        loaded();
        assertEquals(saved, snapshot());
        assertEquals("the saved map's name shown", "name1", game.itemName);
    }
}
