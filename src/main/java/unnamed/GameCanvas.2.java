/*
 * Runs the game's main Canvas and its frame loop. The constructor turns on full screen and creates
 * the Director, BattleScreen and Panel helpers. It then starts the thread that runs run(), loads
 * the item, NPC, enemy and skill tables from .tbd resources into static arrays shared with Actor,
 * EnemyTable, BattleScreen and SkillIcons, and loads the title images. The static screenState2
 * drives screen flow: loadImages sets it to 0, resetGame to 1, startGame to -1, and hideNotify to
 * 126. Settings live in a one-record RMS store named GameSet, and loadSettings must read fields in
 * the order saveSettings writes them.
 */
package unnamed;

import com.dobetter.client.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable {
   static byte gameState;
   /**
    * Screen id shared across the game. It is -1 at class load and after startGame, 0 after
    * loadImages, 1 after resetGame, and 126 after hideNotify.
    */
   public static byte screenState2 = -1;
   public static boolean soundOn = true;
   long elapsedTime = 0L;
   static boolean paused;
   static boolean exiting;
   Image background;
   Image backgroundImage2 = null;
   Image cursorImage = null;
   Image cursorImage2 = null;
   Image[] images;
   static byte previousState;
   static final int fontHeight;
   Thread gameThread;
   public static PopupPanel currentScreen;
   static byte gameState2;
   final int layoutIndex;
   static int pClock1;
   static int pClock2;
   /**
    * Frame budget in milliseconds for run(). The constructor copies it from
    * frameCounter4DefaultValue2, which is 50, so a frame whose work takes 20 ms then sleeps 30 ms.
    */
   static int frameCounter4DefaultValue;
   static int frameCounter4DefaultValue2;
   int scrollOffset;
   int countdown;
   int menuRow;
   int animFrame;
   int enemyCount;
   boolean battleOver;
   boolean endingReady;
   boolean scrolling;
   int cameraTimer;
   boolean dialogOpen2;
   static boolean flagQ;
   static boolean flagR;
   static boolean flagS;
   static boolean flagT;
   String saveTitle;
   String[] itemNames3;
   static boolean hasRecord;
   int level;
   final String recordStoreName;
   final String saveFileName;
   String playerName;
   String armorName;
   String accessoryName;
   static String currentMapName;
   Image logo;
   Image backdrop;
   Image logoImage;
   static Image arrowDownImage;
   static Image backImage;
   static Image shadowImage;
   static Image frameImage;
   static Image bgFrameImage;
   /**
    * Fixed at construction as (panelWidth >> 1) - 3, which is (176 >> 1) - 3 = 85 with the
    * constructor's width; hp and mp start at the same value.
    */
   final int centerX;
   int hp;
   int mp;
   static short[] npcIds;
   static int[][] enemyData;
   static short[][] animTable;
   int itemCount;
   /**
    * Columns per row in the enemy, item and skill tables, set by the static initializer to 9, 15
    * and 9. Each loader reads column 0, then a name string, then columns 1 to count - 1, so these
    * must match the resource files.
    */
   static byte enemyFieldCount;
   static byte itemFieldCount;
   static byte skillFieldCount;
   static int animTick;
   Image leftArrowImage;
   Image arrowLeftImage;
   Panel2 menu;
   boolean exitRequested;
   static String[] itemNames;
   static String[] itemDescTable;
   boolean[][] flagGrid;
   int accessoryId;
   int[][] collisionGrid;
   int[][] bagItems;
   /**
    * Sized to the item count by loadItemTable, which leaves every entry at zero.
    */
   static int[] dataIndex;
   static int[] dataOffset;
   static byte[] enemyLevels;
   static int[] enemyGold;
   Director messageBox;
   BattleScreen battleManager;
   Panel shopScreen;
   boolean hasBoss;
   boolean isLocked;
   boolean ambushEnabled;
   boolean ambushOn;
   int hoverX;
   int hoverY;
   int hpBarWidth;
   int mpBarWidth;
   static boolean keyDown;
   int lastKey;
   static Image panelBackground;
   static int panelX;
   static int panelY;
   static int panelWidth;
   static int panelHeight;
   public boolean autoSave;
   int drawCounter;


   public GameCanvas() {
      this.scrollOffset = 0;
      this.countdown = 60;
      this.enemyCount = 0;
      this.scrolling = true;
      this.cameraTimer = 0;
      this.saveTitle = "";
      this.itemNames3 = new String[]{"\u83b7\u5f97\u94f6\u4e24", "\u5f00\u542f\u907f\u654c", "\u6b63\u7248\u6fc0\u6d3b", "\u6b7b\u4ea1\u590d\u6d3b", "\u4e00\u51fb\u5fc5\u6740", "\u53cc\u500d\u7ecf\u9a8c", "\u63d0\u5347\u7b49\u7ea7"};
      this.level = 1;
      this.recordStoreName = "\u5171\u97006\u5143\uff0c\u9700\u53d1\u90012\u6761\u4ed8\u8d39\u77ed\u4fe1\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002\u5982\u9047\u4ea7\u54c1\u4f7f\u7528\u95ee\u9898\uff0c\u8bf7\u54a8\u8be2\uff1a010-55501234\u3002\u4fe1\u606f\u8d393 \u5143/\u6761\uff0c\u7ee7\u7eed\u70b9\u64ad\u5f00\u59cb\u4eab\u53d7\u670d\u52a1\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002";
      this.saveFileName = "\u5171\u97003\u5143\uff0c\u9700\u53d1\u90011\u6761\u4ed8\u8d39\u77ed\u4fe1\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002\u5982\u9047\u4ea7\u54c1\u4f7f\u7528\u95ee\u9898\uff0c\u8bf7\u54a8\u8be2\uff1a010-55501234\u3002\u4fe1\u606f\u8d393 \u5143/\u6761\uff0c\u7ee7\u7eed\u70b9\u64ad\u5f00\u59cb\u4eab\u53d7\u670d\u52a1\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002";
      this.playerName = "";
      this.armorName = "1065550123";
      this.accessoryName = "YOUR_SERVICE_CODE";
      this.exitRequested = false;
      this.accessoryId = 500;
      this.bagItems = new int[5][2];
      this.collisionGrid = new int[5][2];
      this.hasBoss = true;
      this.isLocked = true;
      this.ambushEnabled = false;
      this.ambushOn = false;
      this.hoverX = 0;
      this.hoverY = 0;
      this.hpBarWidth = 50;
      this.mpBarWidth = 30;
      this.lastKey = 0;
      this.layoutIndex = 2;
      this.autoSave = false;
      this.drawCounter = 0;
      this.setFullScreenMode(true);
      // Each helper receives this canvas. battleManager must exist before loadSkillTable runs,
      // because that loader allocates battleManager.skillLevels.
      this.messageBox = new Director(this);
      this.battleManager = new BattleScreen(this);
      this.shopScreen = new Panel(this);
      // Panel geometry set here replaces the static initializer's origin of 25/55 with 32/56; the
      // width and height stay 176 and 208.
      pClock1 = 56;
      pClock2 = 96;
      panelX = 32;
      panelY = 56;
      panelWidth = 176;
      panelHeight = 208;
      int center = (panelWidth >> 1) - 3;
      this.centerX = center;
      this.mp = center;
      this.hp = center;
      frameCounter4DefaultValue = frameCounter4DefaultValue2;
      // The frame thread starts here and keeps looping until endingReady becomes true.
      this.gameThread = new Thread(this);
      this.gameThread.start();
      this.loadItemTable();
      this.loadNpcTable();
      this.loadEnemyTable();
      this.loadSkillTable();
      this.loadImages();
   }

   /**
    * Integer division truncates, so 2999 ms since startTime gives 1 and 3000 ms gives 3.
    */
   long elapsedSeconds(long startTime) {
      return (System.currentTimeMillis() - startTime) / 1000L;
   }

   /**
    * Reads record 1 of GameSet as one byte followed by one int, the same layout saveSettings
    * writes. The int goes into the Director variable named isST.
    */
   void loadSettings() {
      try {
         RecordStore store = RecordStore.openRecordStore("GameSet", true);
         if(store.getNumRecords() > 0) {
            byte[] record = store.getRecord(1);
            ByteArrayInputStream byteInput = new ByteArrayInputStream(record);
            DataInputStream input = new DataInputStream(byteInput);
            gameState2 = input.readByte();
            gameState2 = 0;
            int storedFlag = input.readInt();
            Director.variables[Director.indexOf("isST")] = storedFlag;
            // Unless hasRecord is set, the stored isST value is replaced by 1.
            if(!hasRecord) { Director.variables[Director.indexOf("isST")] = 1; }
            System.out.println("pppppppp" + Director.getVariable("isST"));
         } else {
            // An empty store, as on first launch, leaves gameState2 at 0 and isST untouched.
            gameState2 = 0;
         }

         store.closeRecordStore();
         if(gameState2 > 0) { playMusic(1); }
      } catch (Exception e) {
         // Any RMS or stream failure, including a record shorter than 5 bytes, goes to
         // Draw.handleException and the settings are not applied.
         Draw.handleException(e);
      }

   }

   /**
    * Writes gameState2 as a byte, then the isST variable as an int, into a single record of
    * GameSet.
    */
   void saveSettings() {
      try {
         RecordStore store = RecordStore.openRecordStore("GameSet", true);
         ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(byteOutput);
         int storedFlag = Director.variables[Director.indexOf("isST")];
         System.out.println(storedFlag + "]]]]]]]");
         output.writeByte(gameState2);
         output.writeInt(storedFlag);
         byte[] data = byteOutput.toByteArray();
         // Overwrites record 1 when one exists; otherwise addRecord creates the first record,
         // which RMS numbers 1, so loadSettings can always read id 1.
         if(store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }

         store.closeRecordStore();
         byteOutput.close();
         output.close();
      } catch (Exception e) {
         Draw.handleException(e);
      }

   }

   /**
    * Called when the canvas leaves the display. It saves the current screen id in previousState
    * and switches to state 126, unless the screen is already 126 or 124 or an exit has been
    * requested.
    */
   public void hideNotify() {
      if(screenState2 != 126 && screenState2 != 124 && !this.exitRequested) {
         previousState = screenState2;
         screenState2 = 126;
         if(gameState2 != 0) {
            // While gameState2 is non-zero, currentScreen is closed and dropped, so it must be
            // non-null whenever that holds.
            currentScreen.close();
            currentScreen = null;
         }
      }

   }

   public void showNotify() {}

   /**
    * Reads /item.tbd: an int row count, then for each row a short, a UTF name, itemFieldCount - 1
    * further shorts and a UTF description. The count sizes animTable, the name and description
    * arrays, and the four per-item int and byte arrays.
    */
   void loadItemTable() {
      DataInputStream input = null;

      try {
         input = new DataInputStream(this.getClass().getResourceAsStream("/item.tbd"));
         this.itemCount = input.readInt();
         // With itemFieldCount at 15, each row holds 15 shorts: column 0 before the name and
         // columns 1 to 14 after it.
         animTable = new short[this.itemCount][itemFieldCount];
         itemNames = new String[this.itemCount];
         itemDescTable = new String[this.itemCount];
         dataIndex = new int[this.itemCount];
         dataOffset = new int[this.itemCount];
         enemyLevels = new byte[this.itemCount];
         enemyGold = new int[this.itemCount];

         for(int row = 0; row < this.itemCount; ++row) {
            animTable[row][0] = input.readShort();
            itemNames[row] = input.readUTF();

            for(int column = 1; column < itemFieldCount; ++column) {
               animTable[row][column] = input.readShort();
            }

            itemDescTable[row] = input.readUTF();
         }
      } catch (Exception e) {
         // On a missing resource or short file, the error is only printed. Arrays already
         // allocated stay partly filled, and the remaining entries keep their default values.
         e.printStackTrace();
      } finally {
         // The stream is closed whether or not reading succeeded.
         try {
            if(input != null) {
               input.close();
               input = null;
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

   }

   /**
    * Reads /npc.tbd: an int count, then per NPC a short id, three UTF strings for name, sprite and
    * dialog, and two bytes for type and flags. The results go into npcIds and Actor's static
    * arrays, all indexed by row.
    */
   void loadNpcTable() {
      DataInputStream input = null;

      try {
         input = new DataInputStream(this.getClass().getResourceAsStream("/npc.tbd"));
         int count = input.readInt();
         npcIds = new short[count];
         Actor.npcNames = new String[count];
         Actor.npcSprites = new String[count];
         Actor.npcDialogs = new String[count];
         Actor.npcTypes = new byte[count];
         Actor.npcFlags = new byte[count];

         for(int row = 0; row < count; ++row) {
            npcIds[row] = input.readShort();
            Actor.npcNames[row] = input.readUTF();
            Actor.npcSprites[row] = input.readUTF();
            Actor.npcDialogs[row] = input.readUTF();
            Actor.npcTypes[row] = input.readByte();
            Actor.npcFlags[row] = input.readByte();
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            if(input != null) {
               input.close();
               input = null;
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

   }

   /**
    * Reads /enemy.tbd: an int count stored in EnemyTable.count, then per enemy an int, a UTF name,
    * enemyFieldCount - 1 more ints, a UTF description, a UTF sprite name and an int reward.
    */
   void loadEnemyTable() {
      DataInputStream inputStream = null;

      try {
         inputStream = new DataInputStream(this.getClass().getResourceAsStream("/enemy.tbd"));
         EnemyTable.count = inputStream.readInt();
         enemyData = new int[EnemyTable.count][enemyFieldCount];
         EnemyTable.names = new String[EnemyTable.count];
         EnemyTable.descriptions = new String[EnemyTable.count];
         EnemyTable.spriteNames = new String[EnemyTable.count];
         EnemyTable.rewards = new int[EnemyTable.count];

         for(int i = 0; i < EnemyTable.count; ++i) {
            enemyData[i][0] = inputStream.readInt();
            EnemyTable.names[i] = inputStream.readUTF();

            for(int j = 1; j < enemyFieldCount; ++j) {
               enemyData[i][j] = inputStream.readInt();
            }

            EnemyTable.descriptions[i] = inputStream.readUTF();
            EnemyTable.spriteNames[i] = inputStream.readUTF();
            EnemyTable.rewards[i] = inputStream.readInt();
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            if(inputStream != null) {
               inputStream.close();
               inputStream = null;
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

   }

   /**
    * Reads /skill.tbd: an int count into BattleScreen.skillCount, then per skill a short, a UTF
    * name, skillFieldCount - 1 more shorts, and UTF description, effect and icon strings.
    */
   void loadSkillTable() {
      DataInputStream dataInputStream = null;

      try {
         dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/skill.tbd"));
         BattleScreen.skillCount = dataInputStream.readInt();
         BattleScreen.skillData = new short[BattleScreen.skillCount][skillFieldCount];
         // skillLevels and flagGrid both have 6 rows with one column per skill, so a skill's row
         // index from this file addresses them too.
         battleManager.skillLevels = new byte[6][BattleScreen.skillCount];
         this.flagGrid = new boolean[6][BattleScreen.skillCount];
         SkillIcons.names = new String[BattleScreen.skillCount];
         SkillIcons.descriptions = new String[BattleScreen.skillCount];
         SkillIcons.effects = new String[BattleScreen.skillCount];
         SkillIcons.icons = new String[BattleScreen.skillCount];

         for(int row = 0; row < BattleScreen.skillCount; ++row) {
            BattleScreen.skillData[row][0] = dataInputStream.readShort();
            SkillIcons.names[row] = dataInputStream.readUTF();

            for(int column = 1; column < skillFieldCount; ++column) {
               BattleScreen.skillData[row][column] = dataInputStream.readShort();
            }

            SkillIcons.descriptions[row] = dataInputStream.readUTF();
            SkillIcons.effects[row] = dataInputStream.readUTF();
            SkillIcons.icons[row] = dataInputStream.readUTF();
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            if(dataInputStream != null) {
               dataInputStream.close();
               dataInputStream = null;
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

   }

   /**
    * Loads the title logos and the shared back, tile, bgframe and arrow images, resets animTick,
    * selects the default music resource and sets screen 0.
    */
   void loadImages() {
      this.logoImage = this.loadImage("flogo", 4, null);
      this.logo = this.loadImage("gamelogo", 4, null);
      backImage = this.loadImage("back", 0, null);
      shadowImage = this.loadImage("tile", 1, null);
      bgFrameImage = this.loadImage("bgframe", 1, null);
      this.arrowLeftImage = this.loadImage("arrow_l", 1, null);
      animTick = 0;
      currentMapName = "/luoyang.mid";
      screenState2 = 0;
   }

   void resetGame() {
      this.exitRequested = false;
      this.logoImage = null;
      this.logo = null;
      this.cursorImage2 = null;
      this.images = null;
      this.backgroundImage2 = null;
      this.cursorImage = null;
      this.background = null;
      // resetGame clears the title images above and sets the exiting flag before loading the menu
      // resources.
      exiting = true;
      currentMapName = "/luoyang.mid";
      if(gameState2 == 1) { playMusic(1); }

      // Each image loads only when its field is null, so repeated calls reuse images still held
      // and reload only those cleared, such as the backdrop and option image that startGame drops.
      if(panelBackground == null) { panelBackground = this.loadImage("kuang1", 4, null); }
      if(this.backdrop == null) { this.backdrop = this.loadImage("cover", 0, null); }
      if(this.leftArrowImage == null) { this.leftArrowImage = this.loadImage("option", 0, null); }
      if(this.arrowLeftImage == null) { this.arrowLeftImage = this.loadImage("arrow_l", 1, null); }
      if(frameImage == null) { frameImage = this.loadImage("talkframe", 1, null); }
      if(bgFrameImage == null) { bgFrameImage = this.loadImage("bgframe", 1, null); }
      if(arrowDownImage == null) { arrowDownImage = this.loadImage("arrow_d", 1, null); }
      if(shadowImage == null) { shadowImage = this.loadImage("tile", 1, null); }
      if(backImage == null) { backImage = this.loadImage("back", 0, null); }
      // playMusic(1) may run twice here, once for gameState2 == 1 and once for a non-zero
      // gameState.
      if(gameState != 0) { playMusic(1); }

      // Builds a fresh Panel2 menu with the cursor at row 0, then sets screen 1.
      this.menu = new Panel2();
      animTick = 0;
      this.dialogOpen2 = false;
      this.menuRow = 0;
      screenState2 = 1;
   }

   /**
    * index is used only when loadSave is true; a new game always calls enterGame(false, 0).
    */
   void startGame(boolean loadSave, int index) {
      this.exitRequested = false;
      this.dialogOpen2 = false;
      // Sets screen -1 and drops the menu backdrop and option image, which resetGame reloads
      // lazily next time.
      screenState2 = -1;
      this.backdrop = null;
      this.leftArrowImage = null;
      Draw.reset();
      if(loadSave) {
         this.enterGame(loadSave, index);
      } else {
         // A new game starts with an empty event queue of initial capacity 90, Director state 3
         // and scrolling reset before enterGame runs.
         Director.eventQueue = new Vector(90);
         this.messageBox.setState(3);
         this.scrollOffset = 0;
         this.scrolling = true;
         this.cameraTimer = 0;
         this.enterGame(false, 0);
         animTick = 0;
      }

   }

   /**
    * Each pass updates the game state, clears input latched during the frame, ticks Draw, updates
    * and flushes the screen, and then sleeps for whatever remains of frameCounter4DefaultValue.
    */
   public void run() {
      while(!this.endingReady) {
         long startTime = System.currentTimeMillis();
         this.updateState();
         // keyDown marks that a key was handled this frame. Releasing lastKey and clearing the
         // flags here ensures each press is acted on for one frame only.
         if(keyDown) {
            keyDown = false;
            InputUtil.releaseKey(this.lastKey);
            InputUtil.clearKeys();
            this.battleOver = false;
            flagS = false;
            flagT = false;
            flagR = false;
            flagQ = false;
            this.lastKey = 0;
         }

         Draw.tick();
         this.update();
         this.flushScreen();
         // sleep off the rest of the frame time
         long elapsed = System.currentTimeMillis() - startTime;
         // A frame that runs over budget, for example 70 ms against 50, does not sleep at all, and
         // the next frame starts at once.
         if(elapsed < frameCounter4DefaultValue) {
            try {
               Thread.sleep(frameCounter4DefaultValue - elapsed);
            } catch (Exception e) {
               ;
            }
         }
      }

      // Reached only after endingReady becomes true, at which point the whole application exits.
      GameMidlet.exitApp();
   }

   static {
      paused = false;
      exiting = false;
      previousState = 0;
      fontHeight = ((GameCanvas)null).smallFont.getHeight();
      // Default frame length of 50 ms, about 20 frames per second, which the constructor copies
      // into frameCounter4DefaultValue.
      frameCounter4DefaultValue2 = 50;
      hasRecord = false;
      enemyFieldCount = 9;
      itemFieldCount = 15;
      skillFieldCount = 9;
      keyDown = false;
      panelX = 25;
      panelY = 55;
      panelWidth = 176;
      panelHeight = 208;
   }
}
