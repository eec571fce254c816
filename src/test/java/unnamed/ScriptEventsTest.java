/* Issue 4: talking and the scripted events of /start.s on the first map: dialog pages, a choice, a kind 1
   actor's prompt, a camera pan with an actor's walk and animation, a named cell that changes the map,
   events that give, notices, and the screen effects. */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ScriptEventsTest extends GameTestBase {
    static GameCanvas game;

    /** The first map by keys; the roaming wolf and the villager are parked so they bump into no one. */
    static void onMap() throws Exception {
        NewGameTest.onMap();
        game = NewGameTest.game;
        park("wolf", 20, 27);
        park("villager", 20, 15);
        park("wolf2", 2, 27);
    }

    static void park(String id, int col, int row) {
        Actor a = game.messageBox.findActor(id);
        a.state = 0;
        GameCanvas.effects.removeElement(a);
        NewGameTest.place(a, col, row, 1);
    }

    static Condition state(final int s) {
        return () -> GameCanvas.screenState2 == s;
    }

    /** Steps the hero from a cell towards dir (a short hold of the arrow key) and waits for s. */
    static void walk(int col, int row, int dir, int key, int s) throws Exception {
        NewGameTest.place(GameCanvas.hero, col, row, dir);
        NewGameTest.hold(key, 300);
        waitFor(state(s), 3000);
    }

    /** Fire until this dialog has closed (the script may open the next one). */
    static void readDialog() throws Exception {
        String[] lines = GameCanvas.dialogLines;
        while (GameCanvas.screenState2 == 10 && GameCanvas.dialogLines == lines) {
            press(FIRE);
            Thread.sleep(120);
        }
    }

    @Test
    public void talkOpensPagedDialogFacingTheHeroAndTheScriptGoesOn() throws Exception {
        onMap();
        Director.setFlag("gift", 0); // the choice comes while the gift is not taken
        walk(9, 6, 3, RIGHT, 18); // beside the elder
        assertTrue(game.canAttack);
        press(FIRE);
        waitFor(state(10), 2000);
        Actor elder = game.messageBox.findActor("elder");
        assertEquals("turned to the hero", 2, elder.direction);
        assertEquals("老者", game.levelName);
        assertTrue(GameCanvas.dialogLines.length > 2);
        press(FIRE); // the whole page at once
        waitFor(() -> game.typingPhase == 2 && game.pageFlipped, 1000);
        press(FIRE); // next page
        waitFor(() -> game.pageFirstLine == 2 && game.typingPhase == 0, 1000);
        readDialog();
        assertEquals("陈隐", game.levelName);
        assertTrue(game.portraitImage != null && GameCanvas.portraitOnLeft);
        readDialog();
        waitFor(state(101), 2000); // the choice follows
        press(RIGHT_SOFT); // closed: nothing chosen, the player walks
        waitFor(() -> GameCanvas.screenState2 == 18 && Director.mode == 5, 2000);
        assertEquals(0, Director.getStat("gift"));
    }

    @Test
    public void choiceStoresTheRowAndGoesOnThereGivingGoldAndItemsWithQueuedNotices() throws Exception {
        onMap();
        Director.setFlag("gift", 0);
        walk(9, 6, 3, RIGHT, 18);
        press(FIRE);
        waitFor(state(10), 2000);
        readDialog();
        readDialog();
        waitFor(state(101), 2000);
        assertArrayEquals(new String[] {"收下盘缠", "不必了"}, game.menuLabels);
        int gold = game.gold, potions = GameCanvas.dataIndex[33];
        press(FIRE); // row 0
        waitFor(state(10), 2000);
        assertEquals(0, Director.getStat("optionIndex"));
        assertEquals(gold + 300, game.gold);
        assertEquals(potions + 2, GameCanvas.dataIndex[33]);
        assertTrue("the item notice waits", game.messageBox.messages.contains("获得金疮药×2"));
        readDialog();
        waitFor(() -> "获得白银300两".equals(game.itemName), 8000);
        waitFor(() -> "获得金疮药×2".equals(game.itemName), 8000);
    }

    @Test
    public void kindOneActorsPromptRunsItsEventAndBattle() throws Exception {
        onMap();
        Actor wolf = game.messageBox.findActor("wolf");
        walk(19, 27, 3, RIGHT, 10); // walks into the wolf
        assertTrue(game.blocked);
        assertEquals("野狼", game.levelName);
        readDialog();
        waitFor(state(15), 2000);
        // the battle is BattleScreen's (issue 10): its win hands back as it does
        GameCanvas.cinematic = false;
        GameCanvas.screenState2 = 18;
        game.messageBox.signal(3);
        waitFor(() -> Director.mode == 5 && !game.blocked, 2000);
        assertEquals("away for a while", 4, wolf.state);
        assertTrue(GameCanvas.effects.contains(wolf));
    }

    @Test
    public void panWalkAndAnimationWaitForTheirEnd() throws Exception {
        onMap();
        walk(11, 8, 3, RIGHT, 10); // onto the lookout cell
        readDialog();
        int y = GameCanvas.hero.y;
        waitFor(state(23), 2000);
        waitFor(() -> GameCanvas.hero.moving && GameCanvas.screenState2 == 18, 5000);
        waitFor(() -> GameCanvas.hero.animating, 5000);
        waitFor(state(10), 8000);
        assertEquals("walked back", y, GameCanvas.hero.y);
        readDialog();
        waitFor(() -> Director.mode == 5, 2000);
    }

    @Test
    public void namedCellChangesTheMapAndAutosaves() throws Exception {
        onMap();
        walk(30, 9, 3, RIGHT, 18);
        waitFor(() -> Director.getStat("map") == 2 && Director.mode == 5, 3000);
        assertEquals(20, game.currentMap.columns);
        assertEquals("山道", game.itemName);
        assertEquals(2, (GameCanvas.hero.x + 6) / 16);
        assertTrue(game.hasSave(2));
        walk(1, 10, 2, LEFT, 18);
        waitFor(() -> Director.getStat("map") == 1 && Director.mode == 5, 3000);
        assertEquals(29, (GameCanvas.hero.x + 6) / 16);
        onMap();
    }

    @Test
    public void guardJoinsAHeroTeachesAFormationAndSetsTheTask() throws Exception {
        onMap();
        walk(27, 8, 3, RIGHT, 18);
        press(FIRE);
        waitFor(state(10), 2000);
        readDialog();
        readDialog();
        readDialog();
        waitFor(state(7), 2000); // the formation screen
        assertEquals(4, GameCanvas.cursor);
        assertEquals(0, ((Item) GameCanvas.failedList.elementAt(0)).id);
        assertEquals(2, GameCanvas.heroList.size());
        assertEquals(2, GameCanvas.battleParty.size());
        assertTrue(GameCanvas.taskText.startsWith("和陈淼"));
        assertTrue("queued behind the join notice", game.messageBox.messages.contains("学会阵法长蛇阵"));
        press(RIGHT_SOFT);
        waitFor(state(18), 2000);
        waitFor(() -> Director.mode == 5, 2000);
    }

    @Test
    public void shrineShowsTheScreenEffects() throws Exception {
        onMap();
        walk(5, 19, 1, DOWN, 10);
        readDialog();
        waitFor(state(10), 2000);
        assertTrue("white flash", game.canEquip);
        assertTrue(GameCanvas.cmdEnabled && game.effectSystem != null);
        assertTrue(game.canSell && game.currentMap.timer > 0);
        readDialog();
        waitFor(() -> GameCanvas.hideSprites && !GameCanvas.cmdEnabled, 2000);
        readDialog();
        waitFor(() -> GameCanvas.hideBackground && !GameCanvas.hideSprites, 2000);
        readDialog();
        waitFor(() -> !GameCanvas.hideBackground && Director.mode == 5, 2000);
    }
}
