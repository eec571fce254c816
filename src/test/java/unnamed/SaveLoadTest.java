/* Issue 7: saving into a slot from the party menu (tab 6), loading from the title and from the menu, the
   autosave slot 2 and its completion title; a save written and loaded gives back every field. */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class SaveLoadTest extends GameTestBase {
    static GameCanvas game;

    /** On the first map by keys, no menu open, the hero on the start cell. */
    static void onMap() throws Exception {
        ScriptEventsTest.onMap();
        game = ScriptEventsTest.game;
        for (int i = 0; i < 5 && GameCanvas.screenState2 != 18; i++) key(RIGHT_SOFT);
        assertEquals(18, GameCanvas.screenState2);
        NewGameTest.place(GameCanvas.hero, 8, 12, 1);
    }

    /** Let go only once a frame read it, then after that frame (a release within a frame clears keys). */
    static void key(int code) throws Exception {
        display().keyPressed(code);
        waitFor(() -> delivered() && !InputUtil.hasInput(), 2000);
        display().keyReleased(code);
        waitFor(() -> delivered() && !GameCanvas.keyDown, 2000);
    }

    static boolean delivered() throws Exception { // the posted key events have run
        final boolean[] ran = new boolean[1];
        display().getDisplay().callSerially(() -> ran[0] = true);
        waitFor(() -> ran[0], 2000);
        return true;
    }

    /** Left soft key, down to the system tab, into it, fire on row n (1 load, 2 save, 5 title). */
    static void systemRow(int n) throws Exception {
        key(LEFT_SOFT);
        for (int i = 0; i < 5; i++) key(DOWN);
        key(FIRE);
        for (int i = 0; i < n; i++) key(DOWN);
        key(FIRE);
    }

    /** The loading screen, then the map with the player walking. */
    static void loaded() throws Exception {
        waitFor(() -> GameCanvas.screenState2 == 18 && Director.mode == 5 && game.currentMap != null, 10000);
        ScriptEventsTest.onMap();
    }

    static byte[] record(int slot) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("suitang" + slot, false);
        byte[] r = rs.getRecord(1);
        rs.closeRecordStore();
        return r;
    }

    static void empty(int slot) throws Exception {
        if (game.hasSave(slot)) RecordStore.deleteRecordStore("suitang" + slot);
    }

    @Test
    public void saveWritesAFreeSlotAtOnceAndAsksBeforeOverwriting() throws Exception {
        onMap();
        empty(0);
        systemRow(2);
        assertArrayEquals(new String[] {"存档一： 没有存档", "存档二： 没有存档"}, game.battleMenu.items);
        key(FIRE);
        assertEquals("saved, back on the map", 18, GameCanvas.screenState2);
        assertTrue(game.hasSave(0));
        assertTrue(game.messageBox.messages.contains("游戏已保存") || "游戏已保存".equals(game.messageBox.messageText));
        systemRow(2);
        assertEquals("存档一：  洛阳城外", game.battleMenu.items[0]);
        key(FIRE);
        assertArrayEquals(new String[] {"确定覆盖存档", "取消覆盖存档"}, game.altMenu.items);
        key(DOWN);
        key(FIRE); // cancel: the slot list again
        assertTrue(GameCanvas.screenState2 == 6 && !game.autoSave);
        byte[] before = record(0);
        GameCanvas.hero.x += 16; // a step, then overwrite
        key(FIRE);
        key(FIRE);
        assertEquals(18, GameCanvas.screenState2);
        assertFalse("overwritten", Arrays.equals(before, record(0)));
    }

    @Test
    public void loadFromTheTitleSkipsAnEmptySlotAndPutsTheGameBack() throws Exception {
        onMap();
        NewGameTest.hold(RIGHT, 300);
        NewGameTest.hold(UP, 200);
        Actor hero = GameCanvas.hero;
        int x = hero.x, y = hero.y;
        game.saveGame(0); // the save's keys are the test above
        empty(1);
        systemRow(5);
        key(FIRE); // confirm: the title
        waitFor(() -> GameCanvas.screenState2 == 1, 5000);
        key(RIGHT);
        key(FIRE);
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
        assertEquals("洛阳城外", game.itemName);
        hero = GameCanvas.hero;
        assertTrue(x == hero.x && y == hero.y && hero.direction == 0 && hero.action == 0);
    }

    @Test
    public void autosaveTitlesSlotTwoWithTheCompletion() throws Exception {
        onMap();
        Director.setFlag("ST", 100);
        ScriptEventsTest.walk(30, 9, 3, RIGHT, 18); // the gate: map 2, then "save 2"
        waitFor(() -> Director.getStat("map") == 2 && Director.mode == 5, 3000);
        systemRow(1);
        assertEquals("自动存档：  完成度 35%", game.buyButton.items[2]);
        key(RIGHT_SOFT);
        assertEquals("closed back to the menu", 7, GameCanvas.screenState2);
        key(RIGHT_SOFT); // out of the tab, out of the menu
        key(RIGHT_SOFT);
        ScriptEventsTest.walk(1, 10, 2, LEFT, 18); // back to map 1
        waitFor(() -> Director.getStat("map") == 1 && Director.mode == 5, 3000);
    }

    @Test
    public void aSaveThatFailsSaysSoAndOneThatCannotBeReadGoesBackToTheTitle() throws Exception {
        onMap();
        empty(1);
        game.messageBox.messages.removeAllElements(); // no notice waiting from an earlier save
        game.messageBox.nextNotice();
        String name = game.mapName;
        game.mapName = null; // no title to write
        systemRow(2);
        key(DOWN);
        key(FIRE);
        game.mapName = name;
        assertFalse(game.hasSave(1));
        assertEquals("存档失败", game.messageBox.messageText);
        assertFalse(game.messageBox.messages.contains("游戏已保存"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF("旧存档"); // a record that ends after its title
        RecordStore rs = RecordStore.openRecordStore("suitang1", true);
        rs.addRecord(bytes.toByteArray(), 0, bytes.size());
        rs.closeRecordStore();
        systemRow(1);
        key(DOWN);
        key(FIRE);
        waitFor(() -> GameCanvas.screenState2 == 1, 5000);
        Thread.sleep(300);
        assertEquals("no half-loaded game", 1, GameCanvas.screenState2);
        empty(1); // the store was closed again
        key(FIRE); // a new game
        loaded();
    }

    /** Every field a save holds, set directly to values from k (no key path reaches them all). */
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
        NewGameTest.place(GameCanvas.hero, 8 + k, 12, k + 1);
        game.centerCamera();
        game.mapName = "name" + k;
        game.gold = 1000 * k + 7;
        for (int i = 0; i < GameCanvas.dataIndex.length; i++) GameCanvas.dataIndex[i] = (i + k) % 5;
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 11; j++) {
                if (j < 6) GameCanvas.equipSlots[i][j] = (byte) ((i + j + k) % 7 - 1);
                if (j < BattleScreen.slotCount) game.battleManager.skillIds[i][j] = (byte) (i + j + k);
                if (j < BattleScreen.slotCount) game.flagGrid[i][j] = (i + j + k) % 2 == 0;
                if (j < 2) GameCanvas.hpPairs[i][j] = 1000L * k + i + j;
                GameCanvas.stats[i][j] = 100 * k + i * 11 + j;
                GameCanvas.levelGrid[i][j] = 200 * k + i * 11 + j;
            }
            game.battleManager.selected[i] = (byte) (i + k);
        }
        game.storyStage = (byte) k;
        game.eventCounter = 5 * k;
        game.optionEnabled = game.eventTriggered = GameCanvas.optionFlag = GameCanvas.allowLevelReset = k == 1;
    }

    static String snapshot() {
        Actor h = GameCanvas.hero;
        StringBuffer ids = new StringBuffer();
        for (Object o : GameCanvas.heroList) ids.append(((Item) o).id);
        for (Object o : GameCanvas.battleParty) ids.append('/').append(((Item) o).id);
        return Arrays.deepToString(new Object[] {ids, Arrays.copyOf(Director.variables, Director.heroCount),
            GameCanvas.taskText, GameCanvas.cameraX, GameCanvas.cameraY, h.x, h.y, h.direction, h.baseAction,
            game.mapName, game.gold, GameCanvas.dataIndex, GameCanvas.equipSlots, game.battleManager.skillIds,
            game.flagGrid, game.battleManager.selected, GameCanvas.stats, GameCanvas.levelGrid, GameCanvas.hpPairs,
            game.storyStage, game.eventCounter, game.optionEnabled, game.eventTriggered, GameCanvas.optionFlag,
            GameCanvas.allowLevelReset});
    }

    @Test
    public void loadFromTheMenuGivesBackEveryFieldTheSaveHeld() throws Exception {
        onMap();
        empty(1);
        fill(1);
        String saved = snapshot();
        systemRow(2);
        key(DOWN);
        key(FIRE); // the second slot, free: saved at once
        fill(2);
        assertNotEquals(saved, snapshot());
        systemRow(1);
        assertEquals("titled by the map's name", "存档二：  name1", game.buyButton.items[1]);
        key(DOWN);
        key(FIRE);
        loaded();
        assertEquals(saved, snapshot());
        assertEquals("the saved map's name shown", "name1", game.itemName);
    }
}
