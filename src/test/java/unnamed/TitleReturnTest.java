/* Issue 9, back to the title: the menu's confirm screen (40) both ways, game over (11) and the ending (24);
   a new game after the return starts clean. */
package unnamed;

import static org.junit.Assert.*;

import com.dobetter.client.GameMidlet;
import org.junit.Test;

public class TitleReturnTest extends GameTestBase {
    static GameCanvas game;

    static Condition state(final int s) {
        return () -> GameCanvas.screenState2 == s;
    }

    /** A new game from the title by keys (sound off first at launch), or the map a test before left. */
    static void onMap() throws Exception {
        game = GameMidlet.instance.canvas;
        waitFor(() -> GameCanvas.screenState2 == 38 || GameCanvas.screenState2 == 1 || GameCanvas.screenState2 == 18, 15000);
        if (GameCanvas.screenState2 == 38) key(RIGHT_SOFT, state(1));
        if (GameCanvas.screenState2 == 1) press(FIRE);
        waitFor(() -> GameCanvas.screenState2 == 18 && Director.mode == Director.WALK, 15000);
        for (String id : new String[] {"wolf", "wolf2"}) game.messageBox.findActor(id).state = 4; // away: none runs into the hero
    }

    /** The menu (left soft key), down to tab 6, into it, up to its last row, fire: "确认返回主菜单？". */
    static void confirmScreen() throws Exception {
        key(LEFT_SOFT, state(7));
        for (int tab : new int[] {1, 2, 3, 5, 6}) key(DOWN, () -> GameCanvas.cursor == tab);
        key(FIRE, () -> GameCanvas.flagA);
        key(UP, () -> GameCanvas.screenTimer == 5);
        key(FIRE, state(40));
    }

    @Test
    public void confirmLeftSoftKeyGoesToTheTitleAndANewGameStartsClean() throws Exception {
        onMap();
        Actor oldHero = GameCanvas.hero;
        int actors = GameCanvas.effectList.size();
        game.messageBox.exec(new String[] {"join", "1"});
        game.messageBox.exec(new String[] {"gold", "300"});
        game.messageBox.exec(new String[] {"item", "33", "2"});
        confirmScreen();
        key(LEFT_SOFT, state(1));
        assertTrue(GameCanvas.effectList.isEmpty() && GameCanvas.effects.isEmpty() && Director.eventQueue.isEmpty());
        assertNull(game.currentMap);
        key(FIRE, () -> GameCanvas.screenState2 == 18 && Director.mode == Director.WALK); // title row 0
        assertEquals(1, GameCanvas.heroList.size());
        assertEquals(1, GameCanvas.battleParty.size());
        assertEquals(5500, game.gold);
        assertEquals(0, GameCanvas.dataIndex[33]);
        assertEquals(1, Director.getStat("map"));
        assertEquals(actors, GameCanvas.effectList.size());
        assertFalse(GameCanvas.effectList.contains(oldHero));
    }

    @Test
    public void confirmRightSoftKeyGoesBackToTheMapWhereItWas() throws Exception {
        onMap();
        Actor hero = GameCanvas.hero;
        int[] where = {hero.x, hero.y, GameCanvas.cameraX, GameCanvas.cameraY, GameCanvas.effectList.size()};
        confirmScreen();
        key(RIGHT_SOFT, state(18));
        assertArrayEquals(where, new int[] {hero.x, hero.y, GameCanvas.cameraX, GameCanvas.cameraY, GameCanvas.effectList.size()});
        assertSame(hero, GameCanvas.hero);
        assertEquals(Director.WALK, Director.mode);
    }

    @Test
    public void gameOverFireGoesToTheTitleWhileTheMapTimerRuns() throws Exception {
        onMap();
        game.messageBox.exec(new String[] {"timer", "200"}); // the shrine's timer: counts down in every state
        GameCanvas.stats[0][0] = 1;
        game.battleManager.start(new int[] {6}); // as "battle 6" does; the wolf fells the hero
        waitFor(() -> GameCanvas.screenState2 == 15 && BattleScreen.phase == 1, 3000);
        key(FIRE, () -> BattleScreen.phase == 18);
        key(FIRE, state(11));
        key(FIRE, state(1));
        Thread.sleep(300); // frames at the title (waitFor fails if the game thread died)
        key(FIRE, () -> GameCanvas.screenState2 == 18 && Director.mode == Director.WALK);
        assertEquals(GameCanvas.getEnemyData(0, 2), GameCanvas.stats[0][0]);
    }

    @Test
    public void endingScrollsTheCreditsAndTheRightSoftKeyGoesToTheTitle() throws Exception {
        onMap();
        game.messageBox.runScript("won"); // where the second bandit win goes on (the script's last event)
        waitFor(state(10), 3000);
        while (GameCanvas.screenState2 == 10) press(FIRE);
        waitFor(state(24), 3000);
        assertEquals(5, GameCanvas.introPhase);
        waitFor(() -> game.scrolling, 5000); // rolled up until the last line shows
        final int bottom = game.scrollOffset;
        assertTrue(bottom < 0);
        key(UP, () -> game.scrollOffset == 0);
        key(DOWN, () -> game.scrollOffset == bottom);
        key(RIGHT_SOFT, state(1));
        // "|" breaks a line: a text that starts with one starts with an empty line
        assertArrayEquals(new String[] {"", "一", "", "二"}, GameCanvas.wrapText("\n一\n\n二", 184));
    }
}
