/*
 * Holds the game's canvas state and persists it: saveGame writes the party, hero position, map,
 * per-slot stats, equipment and flags into record 1 of a per-slot RecordStore, and loadGame reads
 * the same fields back in the same order. levelUp uses getExpForLevel and applyItemEffect to grow
 * a slot's stats, loadMap resets map state and loads a TileMap, and the static is*Held helpers
 * combine InputUtil key codes with the inputLocked flag. Much of the state is static and shared
 * with Director and BattleScreen, so saves and loads must agree on their array sizes, such as
 * dataIndex.length and BattleScreen.unitCount.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable
{
    static byte flag5;
    public static byte screenState2 = -1;
    public static boolean soundOn = true;
    long elapsedTime = 0L;
    static boolean paused = false;
    Image backgroundImage;
    Image backgroundImage2 = null;
    Image cursorImage = null;
    boolean dialogOpen = false;
    public static PopupPanel currentScreen;
    static byte sceneMode;
    byte subState;
    static byte gameState2;
    int frameCounter;
    static int selectIndex;
    static int battleCount;
    int countdown;
    int animFrame;
    static int battleRound;
    int moveDirection;
    String saveTitle;
    String itemName;
    static String challengeContent = "暂无任务";
    byte storyStage;
    int eventCounter;
    int offsetX;
    int offsetY;
    TileMap tileMap;
    static Actor hero;
    static Vector doodads = new Vector();
    static int mapX;
    static int screenState4;
    String mapName;
    static boolean inputLocked;
    int cameraX;
    int cameraY;
    int screenState1;
    int windowState2;
    byte screenState;
    int clickCount;
    int clickX;
    /**
     * One row per party slot (0 to 5) with 11 columns; column 8 is the value getExpForLevel and
     * levelUp read as the slot's level, and levelUp grows columns 2, 3, 4, 6, 7, 9 and 10.
     */
    static int[][] stats = new int[6][11];
    static int[][] stats2 = new int[6][11];
    /**
     * Per slot, levelUp stores getExpForLevel's result in column 1 and resets column 0 to zero.
     */
    static long[][] hpPairs = new long[6][2];
    boolean[][] cellFlags;
    int progressValue;
    /**
     * Six bytes per party slot; levelUp passes only the first five to applyItemEffect, while save
     * and load carry all six.
     */
    static byte[][] equipment = new byte[6][6];
    /**
     * Its length decides how many ints are saved and loaded, so it must be allocated with the same
     * length before both calls.
     */
    static int[] dataIndex;
    int cameraTimer;
    Image[] mapImages;
    boolean cutSceneActive;
    Director messageBox;
    BattleScreen battleManager;
    boolean eventTriggered;
    boolean optionEnabled;
    boolean flightActive;
    int stepCounter;
    static boolean keyWasReleased = false;
    int releasedKey;
    static Vector heroList = new Vector();
    static Vector battleHeroList = new Vector();
    public static boolean flying = false;
    public static boolean inMap = false;
    public static boolean transitionPending = false;
    public static boolean optionFlag = true;
    public static boolean allowLevelReset = false;

    // The read order here must match the write order in saveGame.
    void loadGame(int slot)
    {
        try
        {
            // The second argument creates the store when it is missing, so a slot that was never
            // saved opens as an empty store instead of throwing.
            RecordStore recordStore = RecordStore.openRecordStore("suitang" + slot, true);

            if (recordStore.getNumRecords() <= 0)
            {
                // An empty slot leaves nothing to read; setting the status to 3 reports the load
                // as finished.
                Director.loadStatus = 3;
                recordStore.closeRecordStore();
                return;
            }

            // Stays at 5 if any read below throws, because the catch block is empty and nothing
            // else resets it.
            Director.loadStatus = 5;
            Director.menuItems.removeAllElements();
            Draw.clearCache();
            messageBox.message = " ";
            flushScreen();
            byte[] byteArray = recordStore.getRecord(1);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            this.saveTitle = dataInputStream.readUTF();
            this.itemName = this.saveTitle;
            int totalHeroes = dataInputStream.readInt();

            // Loaded ids are appended to heroList, and entry 0 later picks the hero Actor, so the
            // save must hold at least one hero.
            for (int i = 0; i < totalHeroes; i++)
            {
                Item newItem = new Item();
                newItem.id = dataInputStream.readInt();
                heroList.addElement(newItem);
            }

            int battleHeroes = dataInputStream.readInt();

            for (int i = 0; i < battleHeroes; i++)
            {
                Item newItem = new Item();
                newItem.id = dataInputStream.readInt();
                battleHeroList.addElement(newItem);
            }

            // The count was written from Director.heroCount and tells how many ints go into
            // Director.heroStats.
            short heroStatsLength = dataInputStream.readShort();

            for (int i = 0; i < heroStatsLength; i++)
            {
                Director.heroStats[i] = dataInputStream.readInt();
            }

            int selectedHero = ((Item)heroList.elementAt(0)).id;
            hero = new Actor(selectedHero);
            hero.state = 0;
            challengeContent = dataInputStream.readUTF();
            mapX = dataInputStream.readShort();
            screenState4 = dataInputStream.readShort();
            hero.x = dataInputStream.readShort();
            hero.y = dataInputStream.readShort();
            hero.dir = dataInputStream.readByte();
            // The camera starts at the saved map offset, so the view opens where the save was
            // taken.
            this.cameraX = mapX;
            this.cameraY = screenState4;
            this.mapName = dataInputStream.readUTF();
            this.progressValue = dataInputStream.readInt();

            for (int i = 0; i < dataIndex.length; i++)
            {
                dataIndex[i] = dataInputStream.readInt();
            }

            for (int i = 0; i < 6; i++)
            {
                for (int j = 0; j < 6; j++)
                {
                    equipment[i][j] = dataInputStream.readByte();
                }

                // The inner count comes from BattleScreen.unitCount, so that value must be the
                // same at load time as when the slot was saved, or every later field is read from
                // the wrong position.
                for (int j = 0; j < BattleScreen.unitCount; j++)
                {
                    battleManager.cellTypes[i][j] = dataInputStream.readByte();
                    cellFlags[i][j] = dataInputStream.readBoolean();
                }

                battleManager.cellStates[i] = dataInputStream.readByte();

                for (int j = 0; j < 11; j++)
                {
                    stats[i][j] = dataInputStream.readInt();
                }

                for (int j = 0; j < 11; j++)
                {
                    stats2[i][j] = dataInputStream.readInt();
                }

                for (int j = 0; j < 2; j++)
                {
                    hpPairs[i][j] = dataInputStream.readLong();
                }
            }

            this.offsetX = dataInputStream.readInt();
            this.offsetY = dataInputStream.readInt();
            this.storyStage = dataInputStream.readByte();
            this.optionEnabled = dataInputStream.readBoolean();
            this.eventCounter = dataInputStream.readInt();
            this.eventTriggered = dataInputStream.readBoolean();

            // These copies of the hero position, direction and offsets are taken after all reads,
            // so they hold the values just loaded.
            this.screenState1 = hero.x;
            this.windowState2 = hero.y;
            this.screenState = hero.dir;
            this.clickCount = this.offsetX;
            this.clickX = this.offsetY;
            optionFlag = dataInputStream.readBoolean();
            allowLevelReset = dataInputStream.readBoolean();
            // Runs before the streams close and after every field is read, so the map name shown
            // is the saved one.
            messageBox.showMessage(this.mapName);
            dataInputStream.close();
            byteArrayInputStream = null;
            dataInputStream = null;
            recordStore.closeRecordStore();
            recordStore = null;
            Draw.clearCache();
            Director.loadStatus = 3;
        }
        catch (Exception e) {}
    }

    public void saveGame(int slot)
    {
        try
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            // Slot 2 stores a completion text built from Director stats as its title; other slots
            // store itemName, which loadGame fills from the title it read.
            if (slot == 2)
            {
                String progressMessage = "完成度 ";

                // Below 160 the "ST" value picks the band, for example 95 gives "25%"; from 160
                // upward the "hd" value 1 to 4 picks 65% to 95%, and any other value leaves only
                // the prefix with no percentage.
                if (Director.getStat("ST") < 20)
                {
                    progressMessage += "5%";
                }
                else if (Director.getStat("ST") >= 20 && Director.getStat("ST") < 40)
                {
                    progressMessage += "10%";
                }
                else if (Director.getStat("ST") >= 40 && Director.getStat("ST") < 80)
                {
                    progressMessage += "20%";
                }
                else if (Director.getStat("ST") >= 80 && Director.getStat("ST") < 100)
                {
                    progressMessage += "25%";
                }
                else if (Director.getStat("ST") >= 100 && Director.getStat("ST") < 120)
                {
                    progressMessage += "35%";
                }
                else if (Director.getStat("ST") >= 120 && Director.getStat("ST") < 140)
                {
                    progressMessage += "45%";
                }
                else if (Director.getStat("ST") >= 140 && Director.getStat("ST") < 160)
                {
                    progressMessage += "55%";
                }
                else if (Director.getStat("hd") == 1)
                {
                    progressMessage += "65%";
                }
                else if (Director.getStat("hd") == 2)
                {
                    progressMessage += "75%";
                }
                else if (Director.getStat("hd") == 3)
                {
                    progressMessage += "85%";
                }
                else if (Director.getStat("hd") == 4)
                {
                    progressMessage += "95%";
                }

                dataOutputStream.writeUTF(progressMessage);
                System.out.println("fasdfasdf111");
            }
            else
            {
                dataOutputStream.writeUTF(this.itemName);
            }

            int totalHeroes = heroList.size();
            dataOutputStream.writeInt(totalHeroes);

            for (int i = 0; i < totalHeroes; i++)
            {
                dataOutputStream.writeInt(((Item)heroList.elementAt(i)).id);
            }

            int battleHeroes = battleHeroList.size();
            dataOutputStream.writeInt(battleHeroes);

            for (int i = 0; i < battleHeroes; i++)
            {
                dataOutputStream.writeInt(((Item)battleHeroList.elementAt(i)).id);
            }

            // Written as a short, so loadGame reads it back with readShort before the same number
            // of ints.
            dataOutputStream.writeShort(Director.heroCount);

            for (int i = 0; i < Director.heroCount; i++)
            {
                dataOutputStream.writeInt(Director.heroStats[i]);
            }

            dataOutputStream.writeUTF(challengeContent);
            dataOutputStream.writeShort(mapX);
            dataOutputStream.writeShort(screenState4);
            dataOutputStream.writeShort(hero.x);
            dataOutputStream.writeShort(hero.y);
            dataOutputStream.writeByte(hero.dir);
            dataOutputStream.writeUTF(this.mapName);
            dataOutputStream.writeInt(this.progressValue);

            for (int i = 0; i < dataIndex.length; i++)
            {
                dataOutputStream.writeInt(dataIndex[i]);
            }

            for (int i = 0; i < 6; i++)
            {
                for (int j = 0; j < 6; j++)
                {
                    dataOutputStream.writeByte(equipment[i][j]);
                }

                for (int j = 0; j < BattleScreen.unitCount; j++)
                {
                    dataOutputStream.writeByte(battleManager.cellTypes[i][j]);
                    dataOutputStream.writeBoolean(cellFlags[i][j]);
                }

                dataOutputStream.writeByte(battleManager.cellStates[i]);

                // The loops use each row's length; with the arrays as allocated this is 11 ints
                // and 2 longs, the counts loadGame reads.
                for (int j = 0; j < stats[i].length; j++)
                {
                    dataOutputStream.writeInt(stats[i][j]);
                }

                for (int j = 0; j < stats2[i].length; j++)
                {
                    dataOutputStream.writeInt(stats2[i][j]);
                }

                for (int j = 0; j < hpPairs[i].length; j++)
                {
                    dataOutputStream.writeLong(hpPairs[i][j]);
                }
            }

            dataOutputStream.writeInt(this.offsetX);
            dataOutputStream.writeInt(this.offsetY);
            dataOutputStream.writeByte(this.storyStage);
            dataOutputStream.writeBoolean(this.optionEnabled);
            dataOutputStream.writeInt(this.eventCounter);
            dataOutputStream.writeBoolean(this.eventTriggered);
            dataOutputStream.writeBoolean(optionFlag);
            dataOutputStream.writeBoolean(allowLevelReset);
            // The store is opened only after the whole buffer is built, so a failure while writing
            // fields leaves the stored record as it was.
            RecordStore recordStore = RecordStore.openRecordStore("suitang" + slot, true);
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            // Each slot keeps a single record: record 1 is overwritten when it exists, otherwise
            // it is created by addRecord.
            if (recordStore.getNumRecords() > 0)
            {
                recordStore.setRecord(1, byteArray, 0, byteArray.length);
            }
            else
            {
                recordStore.addRecord(byteArray, 0, byteArray.length);
            }

            recordStore.closeRecordStore();
            byteArrayOutputStream.close();
            dataOutputStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Runs after the try block, so the toast appears whether or not the write succeeded.
        messageBox.showToast("游戏已保存", 800, true, false);
    }

    boolean hasSave(int slot)
    {
        boolean hasData = false;

        try
        {
            // Opening with create set to true makes an empty store for an unused slot, which then
            // reports no records; any exception also yields false.
            RecordStore recordStore = RecordStore.openRecordStore("suitang" + slot, true);

            if (recordStore.getNumRecords() > 0)
            {
                hasData = true;
            }
            else
            {
                hasData = false;
            }

            recordStore.closeRecordStore();
        }
        catch (Exception e) {}

        return hasData;
    }

    /**
     * Keeps the static flying flag and the instance flightActive flag equal; loadMap clears only
     * flightActive and uses flying to switch flight back on.
     */
    public void setFlying(boolean enabled)
    {
        if (enabled)
        {
            flying = true;
            flightActive = true;
        }
        else
        {
            flying = false;
            flightActive = false;
        }
    }

    /**
     * The argument indexes a party slot, and stats[slot][8] picks the formula: for example a value
     * of 5 gives 120 * 7 / 5 + 400 = 168 + 400 = 568, with integer division.
     */
    long getExpForLevel(int level)
    {
        if (stats[level][8] == 0)
        {
            return 100L;
        }

        if (stats[level][8] == 1)
        {
            return 300L;
        }
        else if (stats[level][8] < 9)
        {
            // Inside each band the divisor shrinks as the value rises, so the requirement grows
            // faster near the top; int arithmetic truncates before widening to long.
            return 120 * (stats[level][8] + 2) / (10 - stats[level][8]) + 400;
        }
        else if (stats[level][8] == 9)
        {
            return 1300L;
        }
        else if (stats[level][8] < 19)
        {
            return 1200 * (stats[level][8] + 3) / (20 - stats[level][8]) + 700;
        }
        else if (stats[level][8] == 19)
        {
            return 15500L;
        }
        else if (stats[level][8] < 29)
        {
            return 4000 * stats[level][8] / (30 - stats[level][8]) + 1000;
        }
        else if (stats[level][8] == 29)
        {
            return 170000L;
        }
        else if (stats[level][8] <= 49)
        {
            return 20000 * (stats[level][8] + 10) / (50 - stats[level][8]) + 10000;
        }
        else
        {
            // Reached only for values above 49; levelUp returns before calling this once column 8
            // is above 49.
            return 80000 * (stats[level][8] + 10) / (51 - stats[level][8]) + 10000;
        }
    }

    void levelUp(int level)
    {
        // Caps growth: the column can reach at most 50, because a value of 49 still passes and is
        // incremented once more.
        if (stats[level][8] > 49)
        {
            return;
        }

        // The requirement is computed before the increment, so it uses the level the slot had
        // before this call.
        hpPairs[level][1] = getExpForLevel(level);
        hpPairs[level][0] = 0L;
        stats[level][8]++;
        // Holds the seven growth factors, in percent of the multiplier, applied to columns 6, 7,
        // 2, 3, 4, 9 and 10 in that order.
        int[] fivusss = new int[7];

        // Equipment bonuses are removed before the growth is applied and added back afterwards.
        for (int i = 0; i < 5; i++)
        {
            applyItemEffect(level, equipment[level][i], -1);
        }

        int multiplier = 100;

        // Below 40 each party slot has its own factors; from 40 to 49 every factor is 101;
        // reaching exactly 50 uses 108 over 105.
        if (stats[level][8] < 40)
        {
            switch (level)
            {
                case 0:
                    fivusss[0] = 106;
                    fivusss[1] = 103;
                    fivusss[2] = 108;
                    fivusss[3] = 104;
                    fivusss[4] = 100;
                    fivusss[5] = 101;
                    fivusss[6] = 101;
                    break;

                case 1:
                    fivusss[0] = 104;
                    fivusss[1] = 103;
                    fivusss[2] = 104;
                    fivusss[3] = 103;
                    fivusss[4] = 104;
                    fivusss[5] = 103;
                    fivusss[6] = 103;
                    break;

                case 2:
                    fivusss[0] = 101;
                    fivusss[1] = 107;
                    fivusss[2] = 101;
                    fivusss[3] = 102;
                    fivusss[4] = 100;
                    fivusss[5] = 105;
                    fivusss[6] = 110;
                    break;

                case 3:
                    fivusss[0] = 104;
                    fivusss[1] = 105;
                    fivusss[2] = 103;
                    fivusss[3] = 104;
                    fivusss[4] = 100;
                    fivusss[5] = 104;
                    fivusss[6] = 105;
                    break;

                case 4:
                    fivusss[0] = 106;
                    fivusss[1] = 103;
                    fivusss[2] = 106;
                    fivusss[3] = 103;
                    fivusss[4] = 102;
                    fivusss[5] = 104;
                    fivusss[6] = 102;
                    break;

                case 5:
                    fivusss[0] = 102;
                    fivusss[1] = 108;
                    fivusss[2] = 106;
                    fivusss[3] = 102;
                    fivusss[4] = 100;
                    fivusss[5] = 110;
                    fivusss[6] = 103;
            }
        }
        else if (stats[level][8] < 50)
        {
            for (int i = 0; i < 7; i++)
            {
                fivusss[i] = 101;
            }
        }
        else if (stats[level][8] < 60)
        {
            for (int i = 0; i < 7; i++)
            {
                fivusss[i] = 108;
            }

            multiplier = 105;
        }

        // Integer scaling, for example a value of 200 with factor 106 and multiplier 100 becomes
        // 212; small values can stay unchanged, as 10 * 104 / 100 truncates to 10.
        stats[level][6] = stats[level][6] * fivusss[0] / multiplier;
        stats[level][7] = stats[level][7] * fivusss[1] / multiplier;
        stats[level][2] = stats[level][2] * fivusss[2] / multiplier;
        stats[level][3] = stats[level][3] * fivusss[3] / multiplier;
        stats[level][4] = stats[level][4] * fivusss[4] / multiplier;
        stats[level][9] = stats[level][9] * fivusss[5] / multiplier;
        stats[level][10] = stats[level][10] * fivusss[6] / multiplier;
        stats2[level][6] = stats2[level][6] * fivusss[0] / multiplier;
        stats2[level][7] = stats2[level][7] * fivusss[1] / multiplier;
        stats2[level][2] = stats2[level][2] * fivusss[2] / multiplier;
        stats2[level][3] = stats2[level][3] * fivusss[3] / multiplier;
        stats2[level][4] = stats2[level][4] * fivusss[4] / multiplier;
        stats2[level][9] = stats2[level][9] * fivusss[5] / multiplier;
        stats2[level][10] = stats2[level][10] * fivusss[6] / multiplier;

        for (int i = 0; i < 5; i++)
        {
            applyItemEffect(level, equipment[level][i], 1);
        }

        System.out.println("adsfadsfadfasdf");
        // Copies the grown columns 6 and 7 into columns 0 and 1 after equipment is applied again.
        stats[level][0] = stats[level][6];
        stats[level][1] = stats[level][7];
    }

    boolean loadMap(String mapId)
    {
        // Clears pending messages and per-map counters before the new map is loaded, so nothing
        // from the previous map carries over.
        messageBox.messages.removeAllElements();
        transitionPending = false;
        stepCounter = 0;
        messageBox.setMode(4);
        screenState4 = 0;
        mapX = 0;
        offsetY = 0;
        offsetX = 0;
        resetMapState();
        cutSceneActive = false;
        screenState4 = 0;
        mapX = 0;
        cameraTimer = 0;
        flightActive = false;
        stepCounter = 0;
        inMap = true;
        mapImages = null;
        mapName = Director.currentMapName;
        // The hero is added to the doodads list for the new map.
        doodads.addElement(hero);

        // The TileMap is built once with a 240 by 320 view; later maps reuse the same object
        // through load.
        if (tileMap == null)
        {
            tileMap = new TileMap("/map" + mapId, 240, 320, true);
        }
        else
        {
            tileMap.load("/map" + mapId, false);
        }

        hero.onMapLoaded();

        // flying survives the reset above, so a flight that was active before the map change is
        // switched back on here.
        if (inMap && flying)
        {
            System.out.println(" 开飞机~~~");
            setFlying(true);
        }

        messageBox.setMode(3);
        return true;
    }

    public void keyPressed(int keyCode)
    {
        // The key is recorded and InputUtil is updated straight away, so the held state is current
        // before the next frame reads it.
        InputUtil.press(keyCode);
        InputUtil.update();
    }

    public void keyReleased(int keyCode)
    {
        keyWasReleased = true;
        this.releasedKey = keyCode;

        // In screen state 3, releasing any key clears moveDirection.
        if (screenState2 == 3)
        {
            moveDirection = 0;
        }
    }

    public static boolean isFireHeld()
    {
        // Key 9 counts only while input is unlocked, except in screen state 126, where it passes
        // even when locked.
        if (InputUtil.isHeld(9, true) && (!inputLocked || screenState2 == 126))
        {
            return true;
        }

        return false;
    }

    public static boolean isAltFireHeld()
    {
        if (InputUtil.isHeld(10, true) && (!inputLocked || screenState2 == 126))
        {
            return true;
        }

        return false;
    }

    public static boolean isActionHeld()
    {
        // True when isFireHeld is true or key 4 or 16 is held; those two keys are not checked
        // against inputLocked.
        if (!isFireHeld() && !InputUtil.isHeld(4, true) && !InputUtil.isHeld(16, true))
        {
            return false;
        }

        return true;
    }

    public static boolean isUpHeld()
    {
        // Each direction accepts either of two key codes, and any of them reports false while
        // inputLocked is set.
        if (!InputUtil.isHeld(0, true) && !InputUtil.isHeld(13, true))
        {
            return false;
        }

        return !inputLocked;
    }

    public static boolean isDownHeld()
    {
        if (!InputUtil.isHeld(1, true) && !InputUtil.isHeld(19, true))
        {
            return false;
        }

        return !inputLocked;
    }

    public static boolean isLeftHeld()
    {
        if (!InputUtil.isHeld(2, true) && !InputUtil.isHeld(15, true))
        {
            return false;
        }

        return !inputLocked;
    }

    public static boolean isRightHeld()
    {
        if (!InputUtil.isHeld(3, true) && !InputUtil.isHeld(17, true))
        {
            return false;
        }

        return !inputLocked;
    }

    public static boolean isMenuHeld()
    {
        if (InputUtil.isHeld(20, true) && !inputLocked)
        {
            return true;
        }

        return false;
    }

    void exitStage()
    {
        // With gameState2 equal to 1 only music is changed, chosen by flag5; otherwise the open
        // popup is closed and cleared.
        if (gameState2 == 1)
        {
            if (flag5 == 0)
            {
                playMusic(3);
            }
            else
            {
                playMusic(1);
            }
        }
        else
        {
            if (currentScreen != null)
            {
                currentScreen.close();
            }

            currentScreen = null;
        }

        // Both branches end by moving to screen state 37 and refreshing the screen.
        screenState2 = 37;
        updateScreen();
    }
}
