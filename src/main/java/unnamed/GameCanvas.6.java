/*
 * Runs the game's menu screens and shared game state from one canvas: menu selections arrive in
 * handleCommand, which changes hero stats, equipment, gold and item counts and then switches
 * screenState2 to the next screen. Most data is static and shared: stats and equipSlots per hero,
 * dataIndex for owned item counts and dataOffset for the copies still free after worn items are
 * taken out. Before a show method opens a modal menu, it copies screenState2 into gameState, and
 * loadSettings later uses gameState to go back and close the menu that belongs to that state. Save
 * slots are record stores named by a fixed prefix plus the slot number. Images come from
 * loadImage, which builds a resource path from a type code and caches action sprites in
 * actionCache.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameCanvas extends Canvas implements Runnable {
    /**
     * Holds the screen state to return to; showLoadMenu, showSoundMenu and showArchiveMenu set it,
     * and loadSettings reads it.
     */
    static byte gameState;
    public static byte screenState2 = -1;
    static boolean exiting = false;
    Image backgroundImage2 = null;
    Image cursorImage = null;
    Image cursorImage2 = null;
    Image[] images;
    public static int frameDelay = 40;
    boolean dialogOpen = false;
    public static final Font smallFont = Font.getFont(0, 0, 8);
    public static PopupPanel currentScreen;
    static byte cursor;
    static byte gameState2;
    final int layoutIndex;
    static int frameCounter3;
    static int hashSeed = -1996496004;
    static int frameCounter4;
    int scrollOffset;
    int countdown;
    int animTick2;
    int animFrame;
    static int battleRound;
    int gold;
    static boolean cinematic;
    boolean showSkill;
    String heroName;
    String saveTitle;
    String[] menuLabels;
    static final String[] soundLabels = {"音效："};
    static String[] saveSlotNames = new String[3];
    static String[] archiveLabels = { "存档一：", "存档二：", "自动存档：" };
    static boolean hasRecord = false;
    int level;
    byte difficulty2;
    String hintText;
    static String currentMapName;
    /**
     * Per hero: entries 0 and 1 are current values capped by the maxima in 6 and 7 (see
     * applyItem), and entry 8 is the level checked against an item's stat 6 when equipping.
     */
    static int[][] stats = new int[6][3 + 8];
    int accessoryId;
    byte heroIndex2;
    byte mapMax;
    /**
     * Item id worn by each hero in each slot; a negative value means the slot is empty, which
     * updateItemCounts relies on.
     */
    static byte[][] equipSlots= new byte[6][6];
    byte[] currentItems;
    byte[] tileAlt;
    byte tileKind;
    static byte[] dataBlock;
    /**
     * Owned count per item id; applyItem and selling decrement it directly.
     */
    static int[] dataIndex;
    /**
     * Filled by updateItemCounts: dataIndex minus the copies currently worn.
     */
    static int[] dataOffset;
    /**
     * Shop rows: the item id for each list row, read by the buy branch of handleCommand.
     */
    static byte[] enemyLevels;
    /**
     * Shop rows: the price per unit for each list row, paid when buying and received when selling.
     */
    static int[] enemyGold;
    Menu activeMenu;
    Menu cancelButton;
    Menu optionMenu;
    Menu battleMenu;
    Menu buyButton;
    Menu confirmMenu;
    Menu equipButton;
    Menu aboutMenu;
    Menu helpButton;
    Menu backButton;
    Director messageBox;
    BattleScreen battleManager;
    Panel shopScreen;
    /**
     * Maps a resource path, or path plus table path, to its loaded Image.
     */
    public static Hashtable actionCache = new Hashtable();
    static Vector heroList = new Vector();
    static Image panelBackground;
    static Image iconShield;
    static Image iconHelm;
    static Image iconBoots;
    static Image confirmIcon;
    static Image cancelIcon;
    static Image iconPotion;
    static Image iconScroll;
    static Image iconCoin;
    static Image barImage;
    static Image slotImage;
    static Image digitImage;
    static Image bonusImage;
    static Image dividerImage;
    static Image iconWind;
    static Image expBarImage;
    static Image goldIcon;
    static Image heroPortraitStrip;
    static Image iconWood;
    static Image iconMetal;
    static Image gridSheet;
    static Image iconSpirit;
    static Image dotSheet;
    static Image iconBadge;
    static Image[] heroPortraits;
    static Menu tipMenu;
    static Menu dialogMenu;
    static TextBox currentScreen2;
    static boolean flagA = false;
    static boolean flagC = true;
    public static Image[] introImages = new Image[3];
    public static boolean avoidAvailable = false;
    public boolean autoSave;
    public Menu altMenu;
    /**
     * Used by the shop as an armed flag: true after the first selection of a row, cleared once a
     * trade finishes or is refused.
     */
    public static boolean muted = false;
    /**
     * Quantity applied when an armed shop trade completes; reset to 0 after every attempt.
     */
    public static int buyAmount = 0;

    /**
     * Dispatches on the identity of the menu that fired, comparing references, and handles only
     * code 0; any other code and any unmatched menu are ignored.
     */
    void handleCommand(Object target, int code, int option) {
        switch (code) {
        case 0:
            // The tab menu switches between buying (tab 0) and selling; refresh rebuilds the list
            // for that tab.
            if ((Menu) target == shopScreen.tabMenu) {
                shopScreen.tabIndex = option;
                shopScreen.refresh();
            } else if ((Menu) target == shopScreen.listMenu) {
                shopScreen.listIndex = shopScreen.listMenu.getSelected();
                shopScreen.detailMenu = null;
                screenState2 = 112;
                // the first selection only arms the trade, the second one carries it out
                if (!muted) {
                    muted = true;
                } else if (shopScreen.tabIndex == 0) {
                    // Total cost is price times quantity: with 500 gold, price 120 and quantity 5,
                    // 500 - 600 < 0, so the buy is refused and the trade is disarmed.
                    if (accessoryId - (enemyGold[shopScreen.listIndex] * buyAmount) < 0) {
                        messageBox.showMessage("真遗憾，钱不够！", 0, true, false);
                        muted = false;
                        buyAmount = 0;
                    } else {
                        // Charges and adds one unit per pass through messageBox, so a quantity of
                        // 3 means three gold changes and three single-item additions.
                        for (int i = 0; i < buyAmount; ++i) {
                            messageBox.changeGold(-enemyGold[shopScreen.listIndex], false);
                            messageBox.changeItem(enemyLevels[shopScreen.listIndex], 1, false);
                        }

                        // A quantity of 0 still counts as a completed trade and disarms it, but
                        // shows no message.
                        if (buyAmount != 0) {
                            messageBox.showMessage("购买成功！", 0, true, false);
                        }

                        muted = false;
                        buyAmount = 0;
                    }
                } else {
                    // Selling pays the row price per unit and lowers the owned count directly;
                    // refresh is called afterwards so the list shows the new counts.
                    for (int i = 0; i < buyAmount; ++i) {
                        messageBox.changeGold(enemyGold[shopScreen.listIndex], false);
                        --dataIndex[enemyLevels[shopScreen.listIndex]];
                    }

                    if (buyAmount != 0) {
                        messageBox.showMessage("卖出成功！", 0, true, false);
                    }
                    muted = false;
                    buyAmount = 0;
                    shopScreen.refresh();
                }
            } else if ((Menu) target == buyButton) {
                // Load-slot menu: nothing happens for an empty slot; otherwise the UI images are
                // dropped before the game starts from that slot.
                if (hasSave(option)) {
                    releaseImages();
                    buyButton = null;
                    prepareLoad();
                    startGame(true, option);
                }
            } else if ((Menu) target == altMenu) {
                // Overwrite prompt: option 0 saves into the slot remembered in battleMenu.slot,
                // and any other option clears the pending flag and closes the slot menu.
                if (option == 0) {
                    saveGame(battleMenu.slot);
                    releaseImages();
                } else {
                    autoSave = false;
                    battleMenu.close();
                }
            } else if ((Menu) target == battleMenu) {
                try {
                    // Opening with create set to true makes a missing store as an empty one, so a
                    // record count of 0 means the slot is free and can be saved into without
                    // asking.
                    RecordStore store = RecordStore.openRecordStore("suitang" + option,
                                                                                                     true);
                    int recordCount = store.getNumRecords();
                    store.closeRecordStore();
                    if (recordCount <= 0) {
                        saveGame(option);
                        releaseImages();
                    } else {
                        // the slot already holds a save: ask before overwriting it
                        autoSave = true;
                        String[] labels = new String[] {
                                "确定覆盖存档", "取消覆盖存档"
                              };
                        altMenu = new Menu((GameCanvas) null, labels, 0, 40, labels.length,
                                           1, 130);
                        altMenu.open();
                        altMenu.resident = true;
                    }
                } catch (RecordStoreFullException e) {
                    e.printStackTrace();
                } catch (RecordStoreNotFoundException e) {
                    e.printStackTrace();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            } else if ((Menu) target == activeMenu) {
                // The selection is stored under "optionIndex" in Director before the menu
                // reference is dropped, and then the screen returns to state 18.
                int selected = activeMenu.getSelected();
                activeMenu = null;
                screenState2 = 18;
                Director.setInt("optionIndex", selected);
                messageBox.setState(heroName);
            } else if ((Menu) target == battleManager.actionMenu) {
                battleManager.onSelect(option);
            } else if ((Menu) target == backButton) {
                // Acts on the hero currently selected by heroIndex2; only option 0 does anything
                // beyond closing the menu.
                int heroId = ((Item) heroList.elementAt(heroIndex2)).id;
                backButton = null;
                screenState2 = 7;
                switch (option) {
                case 0:
                    if (cursor == 1) {
                        // The hero's level (stats entry 8) must reach the item's stat 6. The old
                        // item's effect is removed with -1 before the slot changes and the new one
                        // is applied with +1, so the bonuses never stack.
                        if (stats[heroId][8] >= getHeroStat(currentItems[tileKind], 6)) {
                            applyItemEffect(heroId, equipSlots[heroId][mapMax], -1);
                            equipSlots[heroId][mapMax] = currentItems[tileKind];
                            applyItemEffect(heroId, equipSlots[heroId][mapMax], 1);
                        } else {
                            messageBox.showMessage("等级不足无法装备", 0, true, false);
                        }

                        currentItems = null;
                    } else if (cursor == 2) {
                        onEvent(heroId);
                        tileAlt = null;
                    }

                    // Reset whether or not the equip succeeded.
                    tileKind = 0;
                    showSkill = false;
                }
            }
        }

    }

    /**
     * Closes whatever overlay is open and returns to the screen saved in gameState; shop state 112
     * and save state 6 return to fixed states instead of the saved one.
     */
    void loadSettings() {
        if (battleManager.optionsPanel != null) {
            battleManager.optionsPanel.close();
            battleManager.optionsPanel.closed = true;
        }

        optionMenu = null;
        battleRound = 0;
        if (!cinematic) {
            messageBox.setState(3);
        }

        Draw.clear();
        if (gameState == 112) {
            // The buy tab keeps its list; the sell tab drops its list and rebuilds it, because
            // selling changes the owned counts.
            if (shopScreen.tabIndex == 0) {
                screenState2 = 112;
                shopScreen.listMenu.close();
            } else {
                shopScreen.listMenu = null;
                screenState2 = 109;
                shopScreen.refresh();
            }
        } else if (gameState == 6) {
            battleMenu = null;
            screenState2 = 18;
        } else {
            // For any other saved state, the screen goes back to that state, the intro images are
            // freed, and the menu that belongs to that state is closed.
            screenState2 = gameState;
            introImages[0] = null;
            introImages[1] = null;
            introImages[2] = null;
            if (gameState == 115) {
                equipButton.close();
            }

            if (gameState == 125) {
                helpButton.close();
            }

            if (gameState == 111) {
                shopScreen.detailMenu.close();
            }
        }

    }


    /**
     * Fills saveSlotNames[slot] from the leading UTF string of record 1; slot must be 0 to 2 to
     * fit both label arrays. Any exception is swallowed and leaves the previous label in place.
     */
    public void loadSaveInfo(int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore("suitang" + slot, true);
            if (store.getNumRecords() <= 0) {
                saveSlotNames[slot] = archiveLabels[slot] + " " + "没有存档";
                store.closeRecordStore();
            } else {
                byte[] record = store.getRecord(1);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                DataInputStream dataStream = new DataInputStream(byteStream);
                this.saveTitle = dataStream.readUTF();
                saveSlotNames[slot] = archiveLabels[slot] + "  " + this.saveTitle;
                dataStream.close();
                store.closeRecordStore();
                byteStream.close();
                dataStream.close();
                Object releasedRecord = null;
                Object releasedStream = null;
                Object releasedReader = null;
                Draw.clear();
            }
        } catch (Exception e) {

        }

    }

    /**
     * The item category is getHeroStat(itemId, 2): categories 4 and 5 add stats 7 and 8 as flat
     * amounts, and categories 6 and 7 add them as percentages of the maxima. Afterwards one copy
     * is used up.
     */
    void applyItem(int heroId, int itemId) {
        if (getHeroStat(itemId, 2) == 4 || getHeroStat(itemId, 2) == 5) {
            stats[heroId][0] += getHeroStat(itemId, 7);
            stats[heroId][1] += getHeroStat(itemId, 8);
        }

        // percentage-based restore
        if (getHeroStat(itemId, 2) == 6 || getHeroStat(itemId, 2) == 7) {
            // Integer math truncates: with a maximum of 200 and a stat of 30, this adds 30*200/100
            // = 60; with a maximum of 33 and a stat of 15, it adds 495/100 = 4.
            stats[heroId][0] += getHeroStat(itemId, 7) * stats[heroId][6] / 100;
            stats[heroId][1] += getHeroStat(itemId, 8) * stats[heroId][7] / 100;
        }

        // Caps the current values at their maxima, so healing beyond full is lost.
        if (stats[heroId][0] > stats[heroId][6]) {
            stats[heroId][0] = stats[heroId][6];
        }

        if (stats[heroId][1] > stats[heroId][7]) {
            stats[heroId][1] = stats[heroId][7];
        }

        if (!cinematic) {
            screenState2 = 7;
        }

        dataIndex[itemId]--;
        // When the last copy is gone, the usable-item list is rebuilt and the cursor mapMax is
        // pulled back into range: with 3 items left and mapMax 3, it becomes 2. A null list leaves
        // mapMax unchanged.
        if (dataIndex[itemId] <= 0) {
            dataBlock = getItemIds();
            if (dataBlock != null && mapMax > dataBlock.length - 1) {
                mapMax = (byte) (dataBlock.length - 1);
            }
        }

    }

    /**
     * Builds dataOffset from scratch each call, so it can be called repeatedly: owning 2 of an
     * item with one copy worn gives 1 free.
     */
    void updateItemCounts() {
        for (int i = 0; i < dataOffset.length; ++i) {
            dataOffset[i] = dataIndex[i];
        }

        // items worn by a hero are not free for use
        for (int i = 0; i < 6; ++i) {
            // Only slots 0 to 4 of each hero are counted here.
            for (int i2 = 0; i2 < 5; ++i2) {
                if (equipSlots[i][i2] >= 0) {

                    --dataOffset[equipSlots[i][i2]];
                }
            }
        }

    }

    /**
     * Drops every UI image that loadUiImages loads except panelBackground; since loadUiImages
     * checks each one for null, a later call reloads them.
     */
    void releaseImages() {
        iconShield = null;
        iconHelm = null;
        iconBoots = null;
        confirmIcon = null;
        cancelIcon = null;
        iconPotion = null;
        iconScroll = null;
        iconCoin = null;
        barImage = null;
        slotImage = null;
        digitImage = null;
        bonusImage = null;
        dividerImage = null;
        iconWind = null;
        expBarImage = null;
        goldIcon = null;
        heroPortraitStrip = null;
        iconWood = null;
        iconMetal = null;
        gridSheet = null;
        iconSpirit = null;
        dotSheet = null;
        iconBadge = null;
        if (heroPortraits != null) {
            for (int i = 0; i < heroPortraits.length; ++i) {
                heroPortraits[i] = null;
            }

            heroPortraits = null;
        }

        Draw.clear();
    }

    /**
     * Runs its loads only while cursorImage2 is null, so repeated calls do nothing once the images
     * are present.
     */
    void loadBackgrounds() {
        if (cursorImage2 == null) {
            cursorImage2 = loadImage("bg2", 4, (String) null);
            this.images = new Image[6];

            for (int i = 0; i < 6; ++i) {
                this.images[i] = loadImage("logo" + i, 4, (String) null);
            }

            this.backgroundImage2 = loadImage("logo51", 4, (String) null);
            this.cursorImage = loadImage("logo52", 4, (String) null);
        }

    }

    /**
     * Each image is loaded only if it is missing, so calling this after releaseImages reloads just
     * what was freed. Type 4 maps a name like "jiao" to "/Ui/jiao.p".
     */
    void loadUiImages() {
        if (panelBackground == null) {
            panelBackground = loadImage("kuang1", 4, (String) null);
        }

        if (iconShield == null) {
            iconShield = loadImage("jiao", 4, (String) null);
        }

        if (iconHelm == null) {
            iconHelm = loadImage("button1", 4, (String) null);
        }

        if (iconBoots == null) {
            iconBoots = loadImage("menu1", 4, (String) null);
        }

        if (confirmIcon == null) {
            confirmIcon = loadImage("back", 4, (String) null);
        }

        if (cancelIcon == null) {
            cancelIcon = loadImage("enter", 4, (String) null);
        }

        if (iconPotion == null) {
            iconPotion = loadImage("word01", 4, (String) null);
        }

        if (iconScroll == null) {
            iconScroll = loadImage("word03", 4, (String) null);
        }

        if (iconCoin == null) {
            iconCoin = loadImage("word02", 4, (String) null);
        }

        if (barImage == null) {
            barImage = loadImage("button2", 4, (String) null);
        }

        if (slotImage == null) {
            slotImage = loadImage("button3", 4, (String) null);
        }

        if (digitImage == null) {
            digitImage = loadImage("num1", 4, (String) null);
        }

        if (bonusImage == null) {
            bonusImage = loadImage("num2", 4, (String) null);
        }

        if (dividerImage == null) {
            dividerImage = loadImage("t1", 4, (String) null);
        }

        if (iconWind == null) {
            iconWind = loadImage("t2", 4, (String) null);
        }

        if (expBarImage == null) {
            expBarImage = loadImage("t3", 4, (String) null);
        }

        if (goldIcon == null) {
            goldIcon = loadImage("lv", 4, (String) null);
        }

        if (heroPortraitStrip == null) {
            heroPortraitStrip = loadImage("name1", 4, (String) null);
        }

        if (iconWood == null) {
            iconWood = loadImage("name2", 4, (String) null);
        }

        if (iconMetal == null) {
            iconMetal = loadImage("icons", 4, (String) null);
        }

        if (gridSheet == null) {
            gridSheet = loadImage("system", 4, (String) null);
        }

        if (iconSpirit == null) {
            iconSpirit = loadImage("zhan", 4, (String) null);
        }

        if (dotSheet == null) {
            dotSheet = loadImage("battle", 4, (String) null);
        }

        if (iconBadge == null) {
            iconBadge = loadImage("right", 4, (String) null);
        }

        if (heroPortraits == null) {
            heroPortraits = new Image[6];

            for (int i = 0; i < heroPortraits.length; ++i) {
                heroPortraits[i] = loadImage("gamemenuhead" + i, 4, (String) null);
            }
        }

        // Fresh helper menus and text box are created on every call, even when the images were
        // already loaded.
        tipMenu = new Menu((GameCanvas) null, (String[]) null, 0, 0, 1, 1, 10);
        dialogMenu = new Menu((GameCanvas) null, (String[]) null, 0, 0, 1, 1, 10);
        currentScreen2 = new TextBox("                   ",
                                                                                                    95, 165, smallFont.getHeight(), 1, smallFont);
        flagA = false;
        flagC = true;
        // Puts the game into the base screen, with the first cursor position and the first hero
        // selected.
        gameState = 18;
        screenState2 = 7;
        cursor = 0;
        heroIndex2 = 0;
    }

    /**
     * Refreshes all three slot labels before building the slot menu, then saves the current screen
     * in gameState so loadSettings can return to it, and switches to state 6.
     */
    void showLoadMenu() {
        autoSave = false;
        for (int i = 0; i < 3; ++i) {
            loadSaveInfo(i);
        }
        String[] labels = new String[] {saveSlotNames[0], saveSlotNames[1]};
        battleMenu = new Menu((GameCanvas) null, labels, 0, 0, 3, 1, 215);
        battleMenu.centered = true;
        battleMenu.reset();
        battleMenu.open();
        battleMenu.close();
        battleMenu.modal = true;
        gameState = screenState2;
        screenState2 = 6;
    }

    /**
     * Same pattern as showLoadMenu for the sound option, switching to state 33.
     */
    void showSoundMenu() {
        cancelButton = new Menu((GameCanvas) null, soundLabels, 0, 0, 1, 1,
                                110);
        this.showRandomBanner();
        cancelButton.modal = true;
        cancelButton.reset();
        cancelButton.open();
        cancelButton.close();
        gameState = screenState2;
        screenState2 = 33;
    }

    /**
     * Opens a resident two-option menu in state 116; the hint string includes the current value of
     * the level field.
     */
    void showReviveMenu() {
        String[] labels = new String[2];
        labels[0] = "即时复活";
        labels[1] = "退出游戏";
        this.aboutMenu = new Menu((GameCanvas) null, labels, 0, 40, 2, 1,
                                              100);
        this.aboutMenu.resident = true;
        this.aboutMenu.open();
        screenState2 = 116;
        this.hintText = "每条短信资费" + this.level + "元";
    }

    /**
     * Does nothing unless hasRecord is set. Each label reflects whether its reward was already
     * granted, based on avoidAvailable and difficulty2.
     */
    void showRewardMenu() {
        if (!hasRecord) {
            return;
        }

        Object placeholder = null;
        String[] labels = new String[4];
        labels[0] = "获得白银20000两";
        if (!avoidAvailable) {
            labels[1] = "获得避敌功能";
        } else {
            labels[1] = "避敌已获得";
        }
        if (difficulty2 == 0) {
            labels[2] = "获得2倍经验奖励";
        } else {
            labels[2] = "2倍经验已获得";
        }

        // Each pass overwrites dialogOpen, so after the loop it holds the result for the last hero
        // in heroList; with an empty list it keeps its previous value.
        for (int i = 0; i < heroList.size(); ++i) {
            if (stats[((Item) heroList.elementAt(i)).id][8]
                    < 50) {
                dialogOpen = true;
            } else {
                dialogOpen = false;
            }
        }

        if (dialogOpen) {
            labels[3] = "全角色提升2级";
        } else {
            labels[3] = "角色等级已满";
        }

        this.confirmMenu = new Menu((GameCanvas) null, labels, 70, 40, 4, 1,
                                               100);
        this.confirmMenu.resident = true;
        this.confirmMenu.open();
        screenState2 = 114;
    }


    /**
     * Refreshes the three slot labels, opens the slot menu used by the load branch of
     * handleCommand, saves the current screen in gameState and switches to state 5.
     */
    void showArchiveMenu() {
        for (int i = 0; i < 3; ++i) {
            loadSaveInfo(i);
        }

        if (gameState == 1) {
            this.buyButton = new Menu((GameCanvas) null, saveSlotNames, 0, 0, 3, 1, 215);
        } else {
            this.buyButton = new Menu((GameCanvas) null, saveSlotNames, 0, 0, 3, 1, 215);
        }

        this.buyButton.modal = true;
        this.buyButton.centered = true;
        this.buyButton.reset();
        this.buyButton.open();
        this.buyButton.close();
        gameState = screenState2;
        screenState2 = 5;
    }

    /**
     * Unlike the other menus, this one does not update gameState; it opens menuLabels as a
     * resident menu in state 101.
     */
    void showOptionMenu() {
        this.optionMenu = new Menu((GameCanvas) null, this.menuLabels, 0, 40,
                                               this.menuLabels.length, 1, 130);
        this.optionMenu.open();
        this.optionMenu.resident = true;
        screenState2 = 101;
    }

    /**
     * Returns the free item ids that the selected hero can wear in slotType, or null when none
     * match. Candidates are items of category 3 or lower that have at least one free copy after
     * updateItemCounts.
     */
    byte[] getEquipmentIds(int slotType) {
        this.updateItemCounts();
        int heroId = ((Item) heroList.elementAt(heroIndex2)).id;
        int count = 0;
        byte[] result = null;
        Object placeholder = null;
        byte[] found = new byte[8];

        for (int itemId = 0; itemId < dataIndex.length; ++itemId) {
            if (getHeroStat(itemId, 2) <= 3 && dataOffset[itemId] > 0) {
                // Hero id 4 is checked against the items owned by hero 0.
                if (heroId == 4) {
                    heroId = 0;
                }

                // items for this hero or for everyone (99), of the asked slot type
                if ((getHeroStat(itemId, 1) == heroId
                     || getHeroStat(itemId, 1) == 99)
                        && (getHeroStat(itemId, 2) == slotType && slotType < 4
                            || getHeroStat(itemId, 2) == -1 && slotType == 4)) {
                    found[count] = (byte) itemId;
                    ++count;
                }
            }
        }

        // Copies the matches into an array of exact length.
        if (count > 0) {
            result = new byte[count];

            for (int i = 0; i < count; ++i) {
                result[i] = found[i];
            }
        }

        return result;
    }

    /**
     * Moves the actor toward targetIndex when the way is open; otherwise it picks a random
     * direction and tries once more, and leaves the actor in place if that is also blocked.
     */
    void useUnit(Actor actor) {
        if (canMove(actor)) {
            actor.step(actor.targetIndex);
        } else {
            randomizeDirection(actor, 1);
            if (canMove(actor)) {
                actor.step(actor.targetIndex);
            }
        }

    }

    /**
     * Draws only the width by height region that starts at (srcX, srcY) of the image at (x, y):
     * the clip limits the output, and the image is shifted left and up by the source offset. A
     * frame at srcX 32 drawn at x 10 places the image at -22. Anchor 20 is TOP|LEFT, and the clip
     * stays set for the caller.
     */
    public static void drawClippedImage(Graphics g, Image image, int x, int y,
                                                           int srcX, int srcY, int width, int height) {
        g.setClip(x, y, width, height);
        g.drawImage(image, x - srcX, y - srcY, 20);
    }

    /**
     * serviceRepaints blocks until the pending paint is done, so the screen is up to date when
     * this returns.
     */
    void flushScreen() {
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Plays music only when gameState2 is positive, and always stops and discards the previous
     * player first. Track 1 plays the current map's tune, track 2 the battle tune and track 3 the
     * logo tune.
     */
    void playMusic(int track) {
        if (gameState2 > 0) {
            if (currentScreen != null) {
                currentScreen.destroy();
                currentScreen = null;
            }

            String path = null;
            switch (track) {
            case 1:
                path = currentMapName;
                break;
            case 2:
                if (this.battleManager.autoBattle) {
                    path = "/zhandou.mid";
                } else {
                    path = "/zhandou.mid";
                }
                break;
            case 3:
                path = "/logo.mid";
            }

            // the logo tune plays once, everything else loops
            if (track == 3) {
                path = "/logo.mid";
                currentScreen = new PopupPanel(path, 1);
            } else {
                currentScreen = new PopupPanel(path, -1);
            }

            System.out.println(path);
            currentScreen.play();
            System.out.println();
        }
    }

    /**
     * Builds the resource path from type (0 root, 1 gameRes, 2 map, 3 action, 4 Ui) with a
     * lowercased name, plus a matching ".pt" table path when tableName is given. Any failure is
     * printed and returns a blank 2x2 image.
     */
    public static Image loadImage(String name, int type, String tableName) {
        Object placeholder = null;
        String path = null;
        String tablePath = null;
        if (name != null) {
            name = name.toLowerCase();
        }

        if (tableName != null) {
            tableName = tableName.toLowerCase();
        }

        try {
            switch (type) {
            case 0:
                path = "/" + name + ".p";
                break;
            case 1:
                path = "/gameRes/" + name + ".p";
                break;
            case 2:
                // Map images are named "/map" plus the name, with no ".p" suffix, unlike the other
                // types.
                path = "/map" + name;
                break;
            case 3:
                path = "/action/" + name + ".p";
                break;
            case 4:
                path = "/Ui/" + name + ".p";
            }

            if (tableName != null) {
                switch (type) {
                case 0:
                    tablePath = "/" + tableName + ".pt";
                    break;
                case 1:
                    tablePath = "/gameRes/" + tableName + ".pt";
                    break;
                case 2:
                    tablePath = "/map" + tableName + ".pt";
                    break;
                case 3:
                    tablePath = "/action/" + tableName + ".pt";
                    break;
                case 4:
                    tablePath = "/Ui/" + tableName + ".pt";
                }
            }

            Object placeholder2 = null;
            // The cache key includes the table path, so the same image loaded with different
            // tables is cached separately.
            String key;
            if (tableName == null) {
                key = path;
            } else {
                key = path + tablePath;
            }

            Image image;
            if (actionCache.containsKey(key)) {
                image = (Image) actionCache.get(key);
                // A key stored with a null value is reloaded and the new image replaces it in the
                // cache.
                if (image == null) {
                    if (tableName == null) {
                        image = Draw.loadImage(path);
                    } else {
                        image = Draw.loadImage(path, tablePath);
                    }

                    actionCache.put(key, image);
                }
            } else {
                System.out.println(path + "  asdf fdfd ");
                if (tableName == null) {
                    image = Draw.loadImage(path);
                } else {
                    image = Draw.loadImage(path, tablePath);
                }

                // only action sprites are cached on first load
                if (type == 3) {
                    actionCache.put(key, image);
                }
            }

            return image;
        } catch (Exception e) {
            e.printStackTrace();
            return Image.createImage(2, 2);
        }
    }


}
