/* Issue 10: the mall of a hasRecord build (114 -> purchase text 110 -> the SMS stand-in), the revive and
   trial-end prompts, what a paid send gives, and the avoid-enemy switch on key 9. The trial test runs last:
   its activation takes the game on to map 2. */
package unnamed;

import static org.junit.Assert.*;

import com.dobetter.client.GameMidlet;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MallTest extends GameTestBase {
    static final int KEY_9 = 57;
    static final String REFUSED = "发送失败,请重试！";
    static GameCanvas game;

    static void map() throws Exception {
        BattleTest.map(0);
        game = GameMidlet.instance.canvas;
    }

    static boolean noticed(String text) {
        return text.equals(game.messageBox.messageText) || game.messageBox.messages.contains(text);
    }

    /** Right soft key on the map, then down to the row and fire: its purchase text. */
    static void openRow(int row) throws Exception {
        BattleTest.key(RIGHT_SOFT, BattleTest.state(114));
        while (game.confirmMenu.selectedIndex < row) {
            final int next = game.confirmMenu.selectedIndex + 1;
            BattleTest.key(DOWN, () -> game.confirmMenu.selectedIndex == next);
        }
        BattleTest.key(FIRE, BattleTest.state(110));
    }

    /** From the cell west of the gate onto it: the cell is sent on the step after entering it. */
    static void gate() throws Exception {
        NewGameTest.place(GameCanvas.hero, 29, 9, 3);
        NewGameTest.hold(RIGHT, 600);
        waitFor(BattleTest.state(117), 3000);
    }

    @After
    public void realBuild() {
        GameCanvas.hasRecord = false;
        NetworkSender.paid = false;
        GameCanvas.avoidAvailable = false;
        game.setFlying(false);
        game.difficulty2 = 0;
    }

    @Test
    public void mallRowsOpenTheirTextPagedAndARefusedSendShowsOnTheMap() throws Exception {
        map();
        BattleTest.key(RIGHT_SOFT, () -> true); // the real build: no mall, no label
        assertEquals(18, GameCanvas.screenState2);
        waitFor(() -> "".equals(game.headerText), 1000);
        GameCanvas.hasRecord = true;
        int[] kinds = {0, 1, 5, 6}; // silver, avoid-enemy, double exp, two levels
        for (int row = 0; row < 4; row++) {
            openRow(row);
            assertEquals(kinds[row], game.mapLayerA);
            assertEquals(game.itemNames3[kinds[row]], game.characterNames[0]);
            BattleTest.key(RIGHT_SOFT, BattleTest.state(18));
        }
        openRow(0);
        game.fadeSpeed = 1; // as a text of two pages: each purchase text fits one page at this font
        BattleTest.key(DOWN, () -> game.fadeY == 1);
        BattleTest.key(DOWN, () -> true);
        assertEquals(1, game.fadeY);
        BattleTest.key(UP, () -> game.fadeY == 0);
        int gold = game.gold;
        BattleTest.key(LEFT_SOFT, BattleTest.state(18)); // 确定: sent, refused
        assertTrue(noticed(REFUSED));
        assertEquals(gold, game.gold);
    }

    @Test
    public void paidMallGivesSilverAvoidDoubleExpAndTwoLevels() throws Exception {
        map();
        GameCanvas.hasRecord = true;
        NetworkSender.paid = true;
        int gold = game.gold, level = GameCanvas.stats[0][8];
        for (int row = 0; row < 4; row++) {
            openRow(row);
            BattleTest.key(LEFT_SOFT, BattleTest.state(18));
        }
        assertEquals(gold + 20000, game.gold);
        assertTrue(GameCanvas.avoidAvailable);
        assertEquals(1, game.difficulty2);
        assertEquals(level + 2, GameCanvas.stats[0][8]);
        BattleTest.key(KEY_9, () -> GameCanvas.avoidEnabled && game.ambushOn);
        assertTrue(noticed("避敌开启"));
        waitFor(() -> "关闭避敌".equals(game.centerLabel), 1000);
        Actor wolf = game.messageBox.findActor("wolf");
        wolf.state = 0; // standing in the hero's way
        GameCanvas.effects.removeElement(wolf);
        NewGameTest.place(wolf, 19, 27, 2);
        NewGameTest.place(GameCanvas.hero, 17, 27, 3);
        NewGameTest.hold(RIGHT, 800);
        assertTrue("walked through the wolf", GameCanvas.hero.x > wolf.x);
        assertFalse(game.blocked);
        assertEquals(18, GameCanvas.screenState2);
        BattleTest.key(KEY_9, () -> !GameCanvas.avoidEnabled && !game.ambushOn);
        assertTrue(noticed("避敌关闭"));
        waitFor(() -> "开启避敌".equals(game.centerLabel), 1000);
    }

    @Test
    public void reviveRefusedGoesBackToTheBattleAndExitLosesIt() throws Exception {
        GameCanvas.hasRecord = true;
        map();
        BattleTest.fall(116);
        BattleTest.key(FIRE, BattleTest.state(110)); // 即时复活
        assertEquals(3, game.mapLayerA);
        BattleTest.key(LEFT_SOFT, BattleTest.state(116)); // refused: the battle, still lost, offers it again
        assertTrue(BattleScreen.active && BattleScreen.phase == 7 && GameCanvas.stats[0][0] == 0);
        assertTrue(noticed(REFUSED));
        BattleTest.key(DOWN, () -> game.aboutMenu.selectedIndex == 1);
        BattleTest.key(FIRE, BattleTest.state(11)); // 退出游戏: declinePurchase
        assertFalse(BattleScreen.active);
        BattleTest.key(FIRE, BattleTest.state(1));
    }

    @Test
    public void trialEndAtTheGateAsksAndOnlyAPaidActivationLetsThrough() throws Exception {
        GameCanvas.hasRecord = true;
        map();
        Director.setFlag("isST", 0); // as a first launch leaves it (this JVM's first new game, hasRecord false, set 1)
        gate(); // its "trial"
        BattleTest.key(DOWN, () -> game.exitButton.selectedIndex == 1);
        BattleTest.key(FIRE, () -> GameCanvas.screenState2 == 18 && Director.mode == 5); // 否
        gate();
        BattleTest.key(FIRE, BattleTest.state(110)); // 是: the activation text
        assertEquals(2, game.mapLayerA);
        BattleTest.key(LEFT_SOFT, () -> GameCanvas.screenState2 == 18 && Director.mode == 5);
        assertTrue(noticed(REFUSED));
        assertEquals(0, Director.getStat("isST"));
        assertEquals("洛阳城外", Director.currentMapName);
        NetworkSender.paid = true;
        gate();
        BattleTest.key(FIRE, BattleTest.state(110));
        BattleTest.key(LEFT_SOFT, () -> "山道".equals(Director.currentMapName));
        assertEquals(1, Director.getStat("isST"));
    }
}
