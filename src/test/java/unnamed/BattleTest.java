/* Issue 5, the battle (state 15): started from the map, a turn of attack/skill/item/flee, the win, the loss,
   the mall's three calls, then the damage, experience and level-up rules. */
package unnamed;

import static org.junit.Assert.*;

import com.dobetter.client.GameMidlet;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class BattleTest extends GameTestBase {
    static GameCanvas game;
    static BattleScreen battle;

    static Condition state(final int s) {
        return () -> GameCanvas.screenState2 == s;
    }

    static Condition phase(final int p) {
        return () -> GameCanvas.screenState2 == 15 && BattleScreen.phase == p;
    }

    /** A new game from the title by keys, on the map with both wolves away (state 4, as the script's "timed"
        leaves them) so none runs into the hero meanwhile; the party set directly, at its enemy.tbd base stats. */
    static void map(int... party) throws Exception {
        game = GameMidlet.instance.canvas;
        battle = game.battleManager;
        waitFor(() -> GameCanvas.screenState2 == 38 || GameCanvas.screenState2 == 1 || GameCanvas.screenState2 == 18, 15000);
        if (GameCanvas.screenState2 == 38) key(RIGHT_SOFT, () -> GameCanvas.screenState2 == 1); // sound off
        if (GameCanvas.screenState2 == 1) press(FIRE); // new game
        waitFor(() -> GameCanvas.screenState2 == 18 && Director.mode == Director.WALK, 15000);
        for (String id : new String[] {"wolf", "wolf2"}) {
            Actor wolf = game.messageBox.findActor(id);
            wolf.state = 4;
            wolf.timerStart = System.currentTimeMillis();
        }
        GameCanvas.battleParty.removeAllElements();
        for (int id : party) {
            Item hero = new Item();
            hero.id = id;
            GameCanvas.battleParty.addElement(hero);
            int[] s = GameCanvas.stats[id];
            int[] cols = {6, 7, 2, 3, 4, 9, 10};
            for (int c = 0; c < cols.length; c++) s[cols[c]] = GameCanvas.getEnemyData(id, c + 2);
            s[0] = s[6];
            s[1] = s[7];
            s[8] = 1;
            GameCanvas.hpPairs[id][0] = 0;
        }
    }

    /** What canMove does when the hero touches the roaming wolf: blocked, its name kept, its prompt sent; the
        prompt's dialog is paged by fire, then its "battle 6" starts the battle. */
    static void wolf() throws Exception {
        game.blocked = true;
        game.buyHint = "wolf";
        game.messageBox.sendMessage("wolf");
        waitFor(state(10), 3000);
        while (GameCanvas.screenState2 == 10) {
            press(FIRE);
            Thread.sleep(100);
        }
        waitFor(phase(1), 3000);
    }

    /** Moves the action menu down to row and fires it. */
    static void choose(int row, Condition after) throws Exception {
        while (battle.actionMenu.selectedIndex < row) {
            final int next = battle.actionMenu.selectedIndex + 1;
            key(DOWN, () -> battle.actionMenu.selectedIndex == next);
        }
        key(FIRE, after);
    }

    /** A battle in which the hero (HP 1) falls to the wolf's first bite, up to the state that follows. */
    static void fall(int next) throws Exception {
        GameCanvas.stats[0][0] = 1;
        battle.start(new int[] {6}); // as the script command "battle 6" does
        waitFor(phase(1), 3000);
        key(FIRE, phase(18));
        key(FIRE, state(next));
    }

    @Test
    public void theWolfOnTheMapStartsABattleShowingPartyAndEnemies() throws Exception {
        map(0);
        wolf();
        assertTrue(GameCanvas.cinematic && BattleScreen.active);
        assertEquals(Director.WAIT, Director.mode);
        assertArrayEquals(new int[] {6}, battle.enemyIds);
        assertArrayEquals(new int[] {80, 0}, new int[] {battle.enemyHp[0], battle.enemyMp[0]});
        assertArrayEquals(new int[] {0}, battle.heroIds);
        Image frame = Image.createImage(240, 320);
        battle.draw(frame.getGraphics());
        int[] px = new int[2];
        frame.getRGB(px, 0, 1, 120, 40, 1, 1); // the wolf
        frame.getRGB(px, 1, 1, 30, 138, 1, 1); // the hero
        assertArrayEquals(new int[] {0x903030, GameCanvas.paletteColors[0]}, new int[] {px[0] & 0xFFFFFF, px[1] & 0xFFFFFF});
        choose(3, state(18)); // flee: the hero (speed 30) is as fast as the wolf
        assertFalse(GameCanvas.cinematic);
    }

    @Test
    public void aTurnOfAttackSkillItemAndFlee() throws Exception {
        map(0);
        int[] h = GameCanvas.stats[0];
        h[0] = 100;
        GameCanvas.dataIndex[33] = 1; // one 金疮药 in the bag
        battle.start(new int[] {7, 7}); // as "battle 7 7" does
        waitFor(phase(1), 3000);
        key(FIRE, phase(18)); // attack: the target list
        key(FIRE, phase(3)); // the first bandit
        assertEquals(120 - (50 - 18 / 2), battle.enemyHp[0]);
        waitFor(phase(1), 5000); // both bandits hit back
        assertEquals(100 - 2 * (38 - 35 / 2), h[0]);
        choose(1, phase(2)); // skill list
        key(RIGHT_SOFT, phase(1)); // steps back
        choose(1, phase(2));
        assertEquals("刀光 6", battle.optionsPanel.items[0]);
        key(FIRE, phase(18));
        key(RIGHT_SOFT, phase(2));
        key(FIRE, phase(18));
        key(FIRE, phase(3));
        assertArrayEquals(new int[] {60 - 6, 79 - (50 * 160 / 100 - 18 / 2)}, new int[] {h[1], battle.enemyHp[0]});
        waitFor(phase(1), 5000);
        int hp = h[0];
        choose(2, phase(6)); // the bag
        key(FIRE, phase(18));
        key(FIRE, phase(3)); // on the hero
        assertArrayEquals(new int[] {0, hp + 100}, new int[] {GameCanvas.dataIndex[33], h[0]});
        waitFor(phase(1), 5000);
        choose(3, state(18)); // flee: speed 30 against 20
        assertFalse(GameCanvas.cinematic || BattleScreen.active);
    }

    @Test
    public void aWinGivesExpLevelAndGoldAndTheScriptGoesOn() throws Exception {
        map(0);
        GameCanvas.stats[0][2] = 500; // one blow fells the wolf
        GameCanvas.hpPairs[0][0] = game.getExpForLevel(0) - 20; // its 20 exp pass the next level
        int gold = game.gold;
        wolf();
        key(FIRE, phase(18));
        key(FIRE, state(18));
        assertArrayEquals(new long[] {2, 0}, new long[] {GameCanvas.stats[0][8], GameCanvas.hpPairs[0][0]});
        assertEquals(gold + 15, game.gold);
        assertFalse(GameCanvas.cinematic || BattleScreen.active);
        waitFor(() -> Director.mode == Director.WALK, 3000); // signal(3): the script went on to its end
    }

    @Test
    public void aLossEndsTheGameAndFireGoesToTheTitle() throws Exception {
        map(0);
        fall(11);
        assertFalse(GameCanvas.cinematic);
        key(FIRE, state(1));
    }

    @Test
    public void theMallRevivesFellsTheEnemiesOrLosesTheBattle() throws Exception {
        GameCanvas.hasRecord = true; // a build with the mall
        try {
            map(0);
            fall(116); // the revive prompt
            key(FIRE, state(110)); // 即时复活: the purchase text
            NetworkSender.paid = true;
            key(LEFT_SOFT, phase(1)); // sent: resumeAfterRevive
            assertArrayEquals(new int[] {260, 60}, new int[] {GameCanvas.stats[0][0], GameCanvas.stats[0][1]});
            game.buildPurchasePrompt(4); // the one-blow purchase: no menu row opens it
            key(LEFT_SOFT, state(18)); // applyPurchase: the wolf falls and the win follows
            assertEquals(0, battle.enemyHp[0]);
            fall(116);
            key(DOWN, () -> game.aboutMenu.selectedIndex == 1);
            key(FIRE, state(11)); // 退出游戏: declinePurchase
            key(FIRE, state(1));
        } finally {
            GameCanvas.hasRecord = false;
            NetworkSender.paid = false;
        }
    }

    @Test
    public void damageRules() throws Exception {
        map(0);
        assertEquals(50 - 12 / 2, BattleScreen.hit(50, 12));
        assertEquals(1, BattleScreen.hit(10, 100)); // at least 1
        int[] h = GameCanvas.stats[0];
        h[2] = 100;
        h[10] = 40;
        assertEquals(100 * 150 / 100 - 18 / 2, BattleScreen.skillHit(0, 0, 7)); // 重斩: stat 2 against a bandit's 3
        assertEquals(40 * 180 / 100 - 15 / 2, BattleScreen.skillHit(0, 2, 7)); // 火球: stat 10 against its 9
    }

    @Test
    public void experienceRules() throws Exception {
        map(0, 1);
        GameCanvas.stats[1][0] = 0; // fallen
        game.difficulty2 = 1; // double exp bought
        try {
            battle.start(new int[] {6, 7});
            waitFor(phase(1), 3000);
            int gold = game.gold;
            battle.win();
            assertArrayEquals(new long[] {2 * (20 + 30), 0, 1}, new long[] {GameCanvas.hpPairs[0][0],
                    GameCanvas.hpPairs[1][0], GameCanvas.stats[0][8]}); // 100 < 300: no level yet
            assertEquals(gold + 15 + 30, game.gold);
            waitFor(state(18), 5000);
        } finally {
            game.difficulty2 = 0;
        }
    }

    @Test
    public void levelUpRules() throws Exception {
        map(0);
        int[] h = GameCanvas.stats[0];
        h[0] = 1;
        game.levelUp(0);
        assertArrayEquals(new long[] {2, 300, 0}, new long[] {h[8], GameCanvas.hpPairs[0][1], GameCanvas.hpPairs[0][0]});
        assertArrayEquals(new int[] {260 * 106 / 100, 260 * 106 / 100, 50 * 108 / 100}, new int[] {h[6], h[0], h[2]});
        h[8] = 5;
        assertEquals(120 * 7 / 5 + 400, game.getExpForLevel(0));
        h[8] = 9;
        assertEquals(1300, game.getExpForLevel(0));
        h[8] = 50;
        game.levelUp(0);
        assertEquals(50, h[8]); // the top level
    }
}
