/* Issue 8, the shop (states 109 list, 112 quantity): talking to the shopkeeper opens it; buy, sell,
   back steps; then the money and quantity rules. */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

public class ShopTest extends GameTestBase {
    static GameCanvas game;

    /** A new game from the title by keys, once; waits until the hero walks on the first map. */
    static void newGame() throws Exception {
        NewGameTest.onMap();
        game = NewGameTest.game;
    }

    /** The shop opened directly on this stock, as the shopkeeper's "shop" line does; gold set directly
        (no key path sets it). The rules tests start here to choose their own stock and gold. */
    static Panel openShop(int gold, int[] stock) throws Exception {
        newGame();
        game.gold = gold;
        game.shopScreen.open(stock);
        return game.shopScreen;
    }

    /** Each test leaves the shop by keys, back on the map. */
    @After
    public void backToMap() throws Exception {
        if (GameCanvas.screenState2 == 112) key(RIGHT_SOFT, state(109));
        if (GameCanvas.screenState2 == 109) key(RIGHT_SOFT, state(18));
    }

    static void key(int code, Condition after) throws Exception {
        press(code);
        waitFor(after, 2000);
    }

    static Condition state(final int s) {
        return new Condition() { public boolean holds() { return GameCanvas.screenState2 == s; } };
    }

    /** The frame has read the key with this InputUtil index. */
    static Condition taken(final int index) {
        return new Condition() { public boolean holds() { return !InputUtil.keys[index]; } };
    }

    /** The list shows this row (refresh has filled the rows). */
    static Condition listed(final Panel shop, final String label) {
        return new Condition() { public boolean holds() { return Arrays.asList(shop.listMenu.items).contains(label); } };
    }

    /** The trade is over: disarmed, quantity back to 0. */
    static Condition done() {
        return new Condition() { public boolean holds() { return !GameCanvas.muted && GameCanvas.buyAmount == 0; } };
    }

    static Condition amount(final int n) {
        return new Condition() { public boolean holds() { return GameCanvas.buyAmount == n; } };
    }

    /** Moves the list cursor down to the row of item id and fires it: the quantity panel. */
    static void pick(final Panel shop, int id) throws Exception {
        int row = 0;
        while (GameCanvas.shopItemIds[row] != id) row++;
        for (int i = 0; i < row; i++) {
            final int r = i + 1;
            key(DOWN, new Condition() { public boolean holds() { return shop.listIndex == r; } });
        }
        key(FIRE, new Condition() { public boolean holds() { return GameCanvas.screenState2 == 112 && GameCanvas.muted; } });
    }

    @Test
    public void talkingToTheShopkeeperOpensTheShop() throws Exception {
        newGame();
        GameCanvas.dataIndex[35] = 2; // owned: no key path fills the bag here
        // The hero is put just below the shopkeeper: walking there by keys crosses a cell event and roaming wolves.
        Actor keeper = game.messageBox.findActor("shopkeeper");
        game.hero.x = keeper.x;
        game.hero.y = keeper.y + keeper.sprite.height + 1;
        game.hero.direction = 0;
        display().keyPressed(UP); // held: the hero walks into him
        waitFor(new Condition() { public boolean holds() { return game.canAttack; } }, 2000);
        display().keyReleased(UP);
        waitFor(new Condition() { public boolean holds() { return !GameCanvas.flagQ; } }, 2000); // the frame took the release
        key(FIRE, state(10)); // his line, typed out: fire shows it whole, then closes it
        for (int i = 0; i < 3 && GameCanvas.screenState2 == 10; i++) key(FIRE, taken(4));
        waitFor(state(109), 2000);
        final Panel shop = game.shopScreen;
        assertEquals(0, shop.tabIndex);
        assertTrue(shop.listMenu.items.length > 1);
        for (int i = 0; i < shop.listMenu.items.length; i++) { // the stock at its price
            int id = GameCanvas.shopItemIds[i];
            assertEquals(GameCanvas.getItemData(id, 3), GameCanvas.shopPrices[i]);
            assertEquals(GameCanvas.itemNames[id] + "  " + GameCanvas.shopPrices[i], shop.listMenu.items[i]);
        }
        key(DOWN, new Condition() { public boolean holds() { // the description follows the cursor
            return shop.listIndex == 1 && shop.body != null && shop.body.text == GameCanvas.itemDescTable[GameCanvas.shopItemIds[1]]; } });

        key(RIGHT, listed(shop, "止血草 x2  15")); // sell: what is owned, count, half price
        assertEquals(0, shop.listIndex);
        for (int i = 0; i < shop.listMenu.items.length; i++) assertTrue(GameCanvas.dataIndex[GameCanvas.shopItemIds[i]] > 0);
        key(LEFT, new Condition() { public boolean holds() { return shop.tradeMode == 0; } });
        GameCanvas.dataIndex[35] = 0;
    }

    @Test
    public void buy() throws Exception {
        final Panel shop = openShop(5500, new int[] {34, 33});
        int owned = GameCanvas.dataIndex[33];
        pick(shop, 33);
        for (int i = 1; i <= 3; i++) key(RIGHT, amount(i));
        key(FIRE, done());
        assertEquals(112, GameCanvas.screenState2);
        assertEquals(5500 - 3 * 50, game.gold);
        assertEquals(owned + 3, GameCanvas.dataIndex[33]);
    }

    @Test
    public void sell() throws Exception {
        GameCanvas.dataIndex[34] = 3;
        final Panel shop = openShop(1000, new int[] {33});
        key(RIGHT, listed(shop, "回气丹 x3  40"));
        pick(shop, 34);
        for (int i = 1; i <= 2; i++) key(RIGHT, amount(i));
        key(FIRE, listed(shop, "回气丹 x1  40")); // the list shows the new count
        assertEquals(1, GameCanvas.dataIndex[34]);
        assertEquals(1000 + 2 * 40, game.gold);
    }

    @Test
    public void rightSoftKeyStepsBackToListThenMap() throws Exception {
        final Panel shop = openShop(5500, new int[] {33});
        pick(shop, 33);
        key(RIGHT, amount(1));
        key(RIGHT_SOFT, state(109));
        assertFalse("back disarms the trade", GameCanvas.muted);
        assertEquals(0, GameCanvas.buyAmount);
        key(FIRE, state(112)); // the list fires again after the back step: arms, buys nothing
        assertTrue(GameCanvas.muted);
        assertEquals(5500, game.gold);
        key(RIGHT_SOFT, state(109));
        key(RIGHT_SOFT, state(18));
        assertNull(shop.listMenu);
    }

    @Test
    public void buyQuantityStopsAtWhatTheGoldPays() throws Exception {
        final Panel shop = openShop(120, new int[] {33});
        pick(shop, 33);
        key(RIGHT, amount(1));
        key(RIGHT, amount(2));
        key(RIGHT, taken(3));
        assertEquals("3 x 50 > 120", 2, GameCanvas.buyAmount);
    }

    @Test
    public void sellQuantityStopsAtWhatIsOwned() throws Exception {
        GameCanvas.dataIndex[36] = 2;
        final Panel shop = openShop(0, new int[] {33});
        key(RIGHT, listed(shop, "人参 x2  150"));
        pick(shop, 36);
        key(RIGHT, amount(1));
        key(RIGHT, amount(2));
        key(RIGHT, taken(3));
        assertEquals("only 2 owned", 2, GameCanvas.buyAmount);
        key(FIRE, new Condition() { public boolean holds() { return !Arrays.asList(shop.listMenu.items).contains("人参 x2  150"); } });
        assertEquals(0, GameCanvas.dataIndex[36]);
        for (int i = 0; i < shop.listMenu.items.length; i++) assertTrue(GameCanvas.shopItemIds[i] != 36);
    }

    @Test
    public void tooLittleGoldIsRefused() throws Exception {
        final Panel shop = openShop(500, new int[] {36});
        int owned = GameCanvas.dataIndex[36];
        pick(shop, 36);
        key(RIGHT, amount(1));
        game.gold = 100; // the gold fell while the panel was open: no key path does this
        key(FIRE, done());
        assertEquals(100, game.gold);
        assertEquals(owned, GameCanvas.dataIndex[36]);
    }
}
