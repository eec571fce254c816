/* Issue 3: a new game from the title (loading screen, /start.s, the first map), walking with the arrow
   keys, the actors on the map, and Director.mode 5 ruling the map keys and soft keys. */
package unnamed;

import static org.junit.Assert.*;

import com.dobetter.client.GameMidlet;
import org.junit.Test;

public class NewGameTest extends GameTestBase {
    static GameCanvas game;
    static int barShown;

    /** Title row 0 by keys, once per JVM; notes a part-filled loading bar on the way. */
    static void onMap() throws Exception {
        if (game != null) return;
        game = GameMidlet.instance.canvas;
        waitFor(() -> GameCanvas.screenState2 == 38, 15000);
        press(RIGHT_SOFT); // sound off
        waitFor(() -> GameCanvas.screenState2 == 1, 15000);
        press(FIRE); // new game
        waitFor(() -> {
            if (GameCanvas.screenState2 == 2 && Director.scaleNum > 0 && Director.scaleNum < Director.scaleDen) barShown++;
            return GameCanvas.screenState2 == 18 && Director.mode == 5;
        }, 15000);
    }

    /** Holds an arrow key for ms, then lets it go. */
    static void hold(int key, long ms) throws Exception {
        display().keyPressed(key);
        Thread.sleep(ms);
        display().keyReleased(key);
        Thread.sleep(150);
    }

    /** Puts an actor on a cell (no key path moves the hero across the map in one step). */
    static void place(Actor a, int col, int row, int dir) {
        a.x = col * 16 + 2;
        a.y = row * 16 + 3;
        a.face(dir);
    }

    static Actor actor(String id) {
        return game.messageBox.findActor(id);
    }

    @Test
    public void newGameLoadsTheStartScriptAndShowsTheFirstMap() throws Exception {
        onMap();
        assertTrue("loading bar filled by steps", barShown > 0);
        assertNotNull("tip on the loading screen", GameCanvas.bannerBox);
        assertTrue(GameCanvas.effectList.contains(GameCanvas.hero));
        assertTrue("hero and 3+ actors", GameCanvas.effectList.size() >= 4);
        assertEquals(GameCanvas.getEnemyData(0, 2), GameCanvas.stats[0][6]);
        assertEquals(GameCanvas.getEnemyData(5, 8), GameCanvas.stats[5][10]);
        assertEquals(28, game.battleManager.skillIds[0][0]);
        assertEquals(1, Director.getStat("isST"));
        assertEquals(1, Director.getStat("key"));
        assertEquals("洛阳城外", game.itemName);
        // the name slides in, and after 50 idle frames slides in again and rests
        waitFor(() -> GameCanvas.idleFrames > 50 && GameCanvas.nameShift < 0, 8000);
        waitFor(() -> GameCanvas.nameShift == 80, 5000);
    }

    @Test
    public void walkingMovesWhileHeldIsBlockedSidestepsAndTheCameraFollows() throws Exception {
        onMap();
        Actor hero = GameCanvas.hero;
        place(hero, 8, 12, 1);
        hold(RIGHT, 400);
        int x = hero.x;
        assertTrue("moved right", x > 8 * 16 + 2 && hero.direction == 3);
        assertEquals("camera follows", -(x + hero.width / 2 - 120), GameCanvas.cameraX);
        Thread.sleep(300);
        assertEquals("stopped on release", x, hero.x);
        hold(LEFT, 2500); // into the west wall
        assertEquals(18, hero.x);
        assertEquals("camera stops at the map's edge", 0, GameCanvas.cameraX);
        place(hero, 10, 8, 0); // two cells below the elder
        hold(UP, 800);
        assertTrue("the elder blocks", hero.y > actor("elder").y && hero.y < 8 * 16);
        assertTrue(game.canAttack && "elder".equals(game.enemyType));
        place(hero, 7, 19, 0); // under a lone tree
        hold(UP, 1500);
        assertTrue("sidestepped the tree", hero.x < 7 * 16 && hero.y < 18 * 16);
    }

    @Test
    public void actorsWanderChaseStandAndATimedOneComesBack() throws Exception {
        onMap();
        Actor villager = actor("villager"), elder = actor("elder"), wolf = actor("wolf"), wolf2 = actor("wolf2");
        int vx = villager.x, vy = villager.y, ex = elder.x, ey = elder.y;
        place(wolf, 22, 24, 2);
        place(GameCanvas.hero, 17, 24, 3); // in front of the wolf, five cells away
        Thread.sleep(500);
        int gap = wolf.x - GameCanvas.hero.x;
        place(GameCanvas.hero, 8, 12, 1);
        assertTrue("the wolf chases", gap < 5 * 16 - 8);
        Thread.sleep(1000);
        assertTrue("the villager wanders", villager.x != vx || villager.y != vy);
        assertTrue("the elder stands", elder.x == ex && elder.y == ey);
        assertEquals(4, wolf2.state);
        assertTrue(GameCanvas.effects.contains(wolf2));
        wolf2.timerStart = System.currentTimeMillis() - 61000; // 60 s of play
        waitFor(() -> wolf2.state == 1 && !GameCanvas.effects.contains(wolf2), 2000);
    }

    @Test
    public void modeFiveGivesTheMapKeysAndSoftKeys() throws Exception {
        onMap();
        assertEquals(5, Director.mode);
        waitFor(() -> "菜单".equals(game.footerText), 2000);
        place(GameCanvas.hero, 8, 12, 1);
        Director.mode = 6; // as while a script waits
        waitFor(() -> game.footerText == null, 2000);
        hold(RIGHT, 400);
        assertEquals("no walking outside mode 5", 8 * 16 + 2, GameCanvas.hero.x);
        Director.mode = 5;
        hold(RIGHT, 400);
        assertTrue(GameCanvas.hero.x > 8 * 16 + 2);
        Actor elder = actor("elder");
        int ey = elder.y;
        game.enemyType = new String("elder"); // the talk partner's name, read again with its map
        game.messageBox.exec(new String[] {"move", "elder", "1", "2"}); // mode 6 while it walks
        waitFor(() -> !elder.moving, 2000);
        assertEquals("the talk partner holds still outside mode 5", ey, elder.y);
        waitFor(() -> Director.mode == 5, 2000);
        game.enemyType = null;
    }
}
