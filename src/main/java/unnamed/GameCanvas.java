/*
 * Declares the shared state of a game canvas: timing, fonts, images, menu and dialog objects, text
 * tables, save-slot strings, per-hero stat grids, battle and map fields, and color constants.
 * Static fields are shared by every instance and live as long as the class, while instance fields
 * belong to one canvas. Static initializers run once in textual order when the class loads, and
 * instance initializers run in textual order each time a canvas is constructed. Some initializers
 * read fields declared earlier, so that order matters.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import com.dobetter.client.GameMidlet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.rms.RecordStore;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * A concrete subclass must implement Canvas's abstract paint(Graphics) and Runnable's run(); being
 * a Runnable lets an instance be handed to a Thread such as gameThread while the platform calls
 * its key and paint methods.
 */
public class GameCanvas extends Canvas implements Runnable {
    boolean pending = false;
    /**
     * Holds the screen state to return to; showLoadMenu, showSoundMenu and showArchiveMenu set it,
     * and loadSettings reads it.
     */
    static byte gameState;
    /**
     * Starts at -1, not the default 0, so its starting value can be told apart from a real state
     * 0.
     */
    /**
     * Screen id shared across the game. It is -1 at class load and after startGame, 0 after
     * loadImages, 1 after resetGame, and 126 after hideNotify.
     */
    /**
     * Current screen state: update's actor pass runs only above 9 and outside a fixed set of
     * states, and its closing switch acts on a few specific values.
     */
    /**
     * Screen code that renderFrame, drawSoftKeys and drawExitConfirm switch on. The starting value
     * -1 matches none of their cases, so only the shared layers (cinematic, flash) can draw until it
     * is set.
     */
    public static byte screenState2 = -1;
    /**
     * Besides sound, this flag keeps the state-37 loading loop running; that loop clears it once
     * frameCounter passes the end of stageTable, and resetGame follows.
     */
    public static boolean soundOn = true;
    long elapsedTime = 0L;
    static boolean paused = false;
    static boolean exiting = false;
    Image backgroundImage;
    Image logo51Image = null;
    Image loadingBackground = null;
    Image logo52Image = null;
    Image background;
    Image[] images;
    /**
     * Static, so stageTable reads it while each canvas is built; changing it later leaves rows
     * already built at the old value.
     */
    // frameDelay 프레임 사이의 시간을 계산하기 위해 사용
    public static int frameDelay = 40;
    /**
     * Public and static, so every canvas and any outside code share one counter; frameCounter2 is
     * the per-instance counterpart.
     */
    // 스테이지 로딩 시 프레임 간 딜레이
    public static int frameCounter = 0;
    /**
     * Three x positions spaced 53 and 52 apart.
     */
    // 스테이지 로딩 시 사용하는 카운터
    /**
     * X centers of the three stage columns used by drawLevelMap; entry codes 3 and 4 reuse the
     * first and last column instead of their own.
     */
    int[] columnX = {35, 88, 140};
    /**
     * Read by stageTable's initializer, so it must stay declared above it; an instance field
     * declared later would still be null when the table is built and throw a NullPointerException.
     */
    int[] moveSpeeds = {16, 14, 5, 1, -3, -2, 2};
    int[] jumpHeights = {16, 12, 2, -8, -12};
    /**
     * Like moveSpeeds, it must be declared before stageTable, whose rows copy its values.
     */
    /**
     * Only the first three entries are read: drawLevelMap compares an entry's offset with them to
     * pick which cursor image to draw for entry code 5.
     */
    int[] attackOffsets = {18, 15, -2, 0};
    int screenY = 72;
    /**
     * Each row copies its values when the canvas is built, so later edits to moveSpeeds,
     * attackOffsets or frameDelay do not change it. Indices 0, 2 and 4 hold small codes (-1, 2, 3,
     * 4 or 5), each followed by a value taken from moveSpeeds or attackOffsets, and index 6 holds
     * frameDelay or a fixed 500 or 1000. For example, row 1 becomes {2, 5, 0, 5, 1, 5, 40}. Rows 3
     * and 10 carry an eighth entry (2 and 1), so code reading index 7 must check the row length
     * first.
     */
    int[][] stageTable = {{2, moveSpeeds[6], 0, moveSpeeds[6], 1, moveSpeeds[6], 500},
            {2, moveSpeeds[2], 0, moveSpeeds[2], 1, moveSpeeds[2], frameDelay},
            {2, moveSpeeds[1], 0, moveSpeeds[1], 1, moveSpeeds[1], frameDelay},
            {2, moveSpeeds[0], 0, moveSpeeds[0], 1, moveSpeeds[0], frameDelay, 2},
            {-1, attackOffsets[0], -1, attackOffsets[0], -1, attackOffsets[0], frameDelay},
            {-1, attackOffsets[0], 5, attackOffsets[0], -1, attackOffsets[0], frameDelay},
            {-1, attackOffsets[0], 5, attackOffsets[1], -1, attackOffsets[0], frameDelay},
            {-1, attackOffsets[0], 5, attackOffsets[2], -1, attackOffsets[0], frameDelay},
            {-1, attackOffsets[0], 5, attackOffsets[3], -1, attackOffsets[0], frameDelay},
            {-1, attackOffsets[0], 5, attackOffsets[0], -1, attackOffsets[0], frameDelay},
            {-1, attackOffsets[0], 5, attackOffsets[1], 5, attackOffsets[0], frameDelay, 1},
            {-1, attackOffsets[0], 5, attackOffsets[2], 5, attackOffsets[1], frameDelay},
            {5, attackOffsets[0], 5, attackOffsets[3], 5, attackOffsets[2], frameDelay},
            {5, attackOffsets[1], 5, attackOffsets[0], 5, attackOffsets[3], frameDelay},
            {5, attackOffsets[2], 5, attackOffsets[1], 5, attackOffsets[0], frameDelay},
            {5, attackOffsets[3], 5, attackOffsets[2], 5, attackOffsets[1], frameDelay},
            {5, attackOffsets[0], 5, attackOffsets[3], 5, attackOffsets[2], frameDelay},
            {5, attackOffsets[1], 5, attackOffsets[0], 5, attackOffsets[3], frameDelay},
            {5, attackOffsets[2], 2, moveSpeeds[0], 5, attackOffsets[0], frameDelay},
            {5, attackOffsets[3], 2, moveSpeeds[1], 5, attackOffsets[1], frameDelay},
            {5, attackOffsets[0], 2, moveSpeeds[2], 5, attackOffsets[2], frameDelay},
            {5, attackOffsets[1], 2, moveSpeeds[3], 5, attackOffsets[3], frameDelay},
            {5, attackOffsets[2], 2, moveSpeeds[4], 5, attackOffsets[0], frameDelay},
            {5, attackOffsets[3], 2, moveSpeeds[5], 5, attackOffsets[1], frameDelay},
            {3, moveSpeeds[0], 2, moveSpeeds[6], 5, attackOffsets[2], frameDelay},
            {3, moveSpeeds[1], 2, moveSpeeds[6], 5, attackOffsets[3], frameDelay},
            {3, moveSpeeds[2], 2, moveSpeeds[6], 5, attackOffsets[0], frameDelay},
            {3, moveSpeeds[3], 2, moveSpeeds[6], 5, attackOffsets[1], frameDelay},
            {3, moveSpeeds[4], 2, moveSpeeds[6], 5, attackOffsets[2], frameDelay},
            {3, moveSpeeds[5], 2, moveSpeeds[6], 5, attackOffsets[3], frameDelay},
            {4, moveSpeeds[0], 2, moveSpeeds[6], 3, moveSpeeds[6], frameDelay},
            {4, moveSpeeds[1], 2, moveSpeeds[6], 3, moveSpeeds[6], frameDelay},
            {4, moveSpeeds[2], 2, moveSpeeds[6], 3, moveSpeeds[6], frameDelay},
            {4, moveSpeeds[6], 2, moveSpeeds[6], 3, moveSpeeds[6], 1000}};
    static int difficulty = 1;
    boolean dialogOpen = false;
    int dialogIndex = 0;
    /**
     * Static and public, so the scene index is shared and starts at 2 rather than 0.
     */
    public static int currentScene = 2;
    static byte previousState = 0;
    /**
     * MIDP Font arguments are face, style and size: 0, 0 means the system face in plain style, and
     * size 8 is SIZE_SMALL.
     */
    /**
     * With the standard MIDP constants this is the system face, plain style, small size;
     * fontHeight is read once from it at class load.
     */
    public static final Font smallFont = Font.getFont(0, 0, 8);
    /**
     * Size 0 is SIZE_MEDIUM.
     */
    public static final Font defaultFont = Font.getFont(0, 0, 0);
    /**
     * Size 16 is SIZE_LARGE.
     */
    public static final Font largeFont = Font.getFont(0, 0, 16);
    /**
     * Computed once at class load from smallFont, which is declared just above. Moving this line
     * above smallFont would read a null field and fail class initialization.
     */
    /**
     * Computed once when the class loads. Soft-key and hint text rows are placed relative to it from
     * the bottom edge at 320.
     */
    /**
     * Line height used both to stack the two dialog lines and to place the speaker's name just
     * above the dialog box.
     */
    static final int fontHeight = smallFont.getHeight();
    TextBox descriptionBox;
    Thread gameThread;
    public static PopupPanel currentScreen;
    /**
     * All five slots start at -1, distinct from any zero or positive byte.
     */
    byte[] keyCodes = {-1, -1, -1, -1, -1};
    byte cursorLevel;
    /**
     * Starts at 1, not the default 0.
     */
    /**
     * Selected top-level tab, 0 to 6; index 4 has no tab in drawPartyPanel and is stepped over by
     * up and down.
     */
    /**
     * Selects which list openSubMenu builds: 1 equipment choices, 2 items, 4 formation entries, 5
     * resets screenTimer; any other value changes nothing.
     */
    static byte cursor;
    /**
     * Typewriter phase of drawDialogText: 0 types the first line of the page, 1 types the second,
     * 2 shows both in full.
     */
    byte typingPhase;
    byte menuAnimFrame;
    static byte gameState2;
    int frameCounter2;
    /**
     * Blank final: every constructor must assign it exactly once, and it cannot change afterwards.
     */
    final int layoutIndex;
    static int comboCount;
    static int frameCounter3;
    static int seedA = -1996496005;
    static int seedB = -2013265920;
    /**
     * Equal to seedA plus one.
     */
    static int hashSeed = -1996496004;
    /**
     * Speed step: the value 1 is special and means fastSpeed (50) is used instead, both for actor
     * countdowns and for waitElapsed.
     */
    static int speedStep;
    static int fastSpeed = 50;
    int scrollOffset;
    int countdown;
    /**
     * Number of characters already revealed of the line being typed; drawDialogText resets it to 0
     * at each phase change.
     */
    int typedChars;
    int previousIndex;
    int menuRow;
    /**
     * Vertical offset added to the page arrow's y of 300 in drawDialogText.
     */
    int pageArrowOffset;
    int animFrame;
    /**
     * Accumulates speed steps in states 11 and 24; once it reaches a positive animFrame the game
     * goes back to the title.
     */
    static int waitElapsed;
    /**
     * Index into dialogLines of the first line on the current dialog page.
     */
    int pageFirstLine;
    byte heroIndex;
    byte partnerIndex;
    /**
     * moveEntity stores the result of findFreeDirection here, with -1 meaning no other direction
     * is used.
     */
    int freeDirection;
    boolean battleOver;
    boolean canAttack;
    boolean canDefend;
    /**
     * Set by canMove when the hero touches a kind 1 actor; while true, canMove refuses every hero
     * move at its first check.
     */
    boolean blocked;
    boolean pageFlipped;
    public boolean endingReady;
    boolean scrolling;
    boolean busy;
    int cameraTimer;
    boolean scrollHeld;
    boolean showSkill;
    boolean clearBackground;
    static boolean flagQ;
    static boolean flagR;
    static boolean flagS;
    static boolean flagT;
    public static String versionText;
    String heroName;
    String saveTitle;
    String itemName;
    String levelName;
    String message;
    static String dialogText;
    String[] menuLabels;
    String[] menuItems;
    static String[] gameOverLines;
    static String[] dialogLines;
    private boolean hasPendingSave;
    String[] itemNames3;
    /**
     * Two long texts whose embedded \n escapes set their line breaks.
     */
    static final String[] helpTexts = {" \n\n\u6e38\u620f\u7b80\u4ecb:\n  \u9648\u9690\u9760\u7740\u81ea\u5df1\u7684\u667a\u52c7\u65e0\u53cc\uff0c\u5e2e\u52a9\u6768\u5e7f\u4e00\u7edf\u5929\u4e0b\uff0c\u5e76\u5148\u540e\u5f39\u538b\u4e86\u7a81\u53a5\u548c\u9ad8\u53e5\u4e3d\u7684\u53cd\u53db\uff01\u53ef\u5374\u56e0\u4e3a\u53cd\u5bf9\u6768\u5e7f\u6a2a\u5f81\u66b4\u655b\u800c\u88ab\u6768\u5e7f\u5f03\u7528\uff0c\u5e76\u88ab\u8d2c\u56de\u5efa\u5eb7\u57ce\u8f6f\u7981\uff0c\u65e0\u5723\u65e8\u4e0d\u53ef\u79bb\u57ce\u3002\u5341\u5e74\u4e4b\u540e\u5404\u5730\u519c\u6c11\u7eb7\u7eb7\u8d77\u4e49\u53cd\u6297\u968b\u7080\u5e1d\u6768\u5e7f\u7684\u66b4\u653f\u3002\u521a\u521a\u4e00\u7edf\u7684\u5927\u968b\u738b\u671d\u53c8\u5728\u98ce\u96e8\u98d8\u6447\u4e2d\u660f\u660f\u6b32\u5012\u3002\u3002\u3002\u3002\u6b64\u65f6\uff0c\u968b\u7080\u5e1d\u6768\u5e7f\uff0c\u53c8\u60f3\u5230\u4e86\u8eab\u5728\u5efa\u5eb7\u7684\u767d\u9a6c\u6218\u795e\u9648\u9690\uff01 \n- \u64cd\u4f5c\u8bf4\u660e -\n\u65b9\u5411\u952e\u4e0a/\u6570\u5b57\u952e2:\u5411\u4e0a\u79fb\u52a8\n\u65b9\u5411\u952e\u4e0b/\u6570\u5b57\u952e8:\u5411\u4e0b\u79fb\u52a8\n\u65b9\u5411\u952e\u5de6/\u6570\u5b57\u952e4:\u5411\u5de6\u79fb\u52a8\n\u65b9\u5411\u952e\u53f3/\u6570\u5b57\u952e6:\u5411\u53f3\u79fb\u52a8\n\u786e\u5b9a\u952e/\u6570\u5b57\u952e5:\u5bf9\u8bdd\n\u5de6\u8f6f\u952e:\u6e38\u620f\u83dc\u5355/\u786e\u5b9a\n\u53f3\u8f6f\u952e:\u53d6\u6d88 ",
            " \u5173\u4e8e\n\u6e38\u620f\u540d\u79f0:\u4e71\u4e16\u6218\u795e-\u968b\u5510II\n\u7248\u672c:v1.0.0\n\u793a\u4f8b\u5de5\u4f5c\u5ba4\u7248\u6743\u6240\u6709\n\u5ba2\u670d\u7535\u8bdd:000-00000000\n\u90ae\u7bb1:service@studio.example"};
    /**
     * Starts with the same text as subTaskText; both are non-final, so either can be replaced
     * while the game runs.
     */
    /**
     * Shown on the task panel; when null, paintTask falls back to a different message.
     */
    static String taskText = "暂无任务";
    static String subTaskText = "\u6682\u65e0\u4efb\u52a1";
    static final String[] soundLabels = {"音效："};
    static final String[] onOffLabels = {"\u5173", "\u5f00"};
    /**
     * Three null slots, one per entry of saveSlotNames; each stays null until assigned.
     */
    static String[] saveSlotInfo = new String[3];
    static String[] saveSlotNames = {"\u5b58\u6863\u4e00\uff1a", "\u5b58\u6863\u4e8c\uff1a", "\u81ea\u52a8\u5b58\u6863\uff1a"};
    static final String[] equipMenuLabels = {"\u8d2d\u4e70\u88c5\u5907", "\u5356\u51fa\u88c5\u5907"};
    static final String[] itemMenuLabels = {"\u8d2d\u4e70\u9053\u5177", "\u5356\u51fa\u9053\u5177"};
    static final String[] shopActionLabels = {"\u8d2d\u4e70", "\u8bf4\u660e", "\u53d6\u6d88"};
    static final String[] sellActionLabels = {"\u5356\u51fa", "\u8bf4\u660e", "\u53d6\u6d88"};
    static final String[] equipActionLabels = {"\u9009\u62e9\u88c5\u5907", "\u5378\u4e0b\u88c5\u5907"};
    static final String[] undoErrorLabels = {"\u64a4\u9000\u5931\u8d25\uff01", "\u65e0\u6cd5\u64a4\u9000\uff01"};
    /**
     * Two entries, matching the two entries of smsExpTexts, smsResultTexts, smsNumbers and
     * smsTexts, so one index can be used across all of them.
     */
    static final String[] expBonusLabels = {"\u53cc\u500d\u6218\u6597\u7ecf\u9a8c\u5956\u52b1",
            "\u56db\u500d\u6218\u6597\u7ecf\u9a8c\u5956\u52b1"};
    static final String[] uiCoinLabels = {"\u5982\u4f55\u83b7\u5f97UI\u5e01", "UI\u5e01\u7684\u4f5c\u7528",
            "UI\u5e01\u6570\u91cf", "\u5df2\u53d1\u9001\u77ed\u4fe1", "\u8fd4\u56de"};
    static final String[] dialogActionLabels = {"\u8d2d\u4e70", "\u8bf4\u660e", "\u8fd4\u56de"};
    static final String[] elementBuyLabels = {"\u8d2d\u4e70\u5730\u4e4b\u6781", "\u8d2d\u4e70\u6c34\u4e4b\u6781",
            "\u8d2d\u4e70\u706b\u4e4b\u6781", "\u8d2d\u4e70\u91d1\u4e4b\u6781", "\u8d2d\u4e70\u5149\u4e4b\u6781",
            "\u8d2d\u4e70\u6697\u4e4b\u6781", "\u8bf4\u660e", "\u8fd4\u56de"};
    static final String[] enterLabels = {"\u8fdb\u5165", "\u8bf4\u660e", "\u79bb\u5f00"};
    static final String[] smsExpTexts = {"\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u6218\u6597\u83b7\u5f97\u7684\u7ecf\u9a8c\u503c\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76842\u500d\uff01",
            "\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u6218\u6597\u83b7\u5f97\u7684\u7ecf\u9a8c\u503c\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76844\u500d\uff01"};
    static final String[] smsResultTexts = {"\u7ecf\u9a8c\u5df2\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76842\u500d\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f",
            "\u7ecf\u9a8c\u5df2\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76844\u500d\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f"};
    static boolean hasRecord = false;
    int mapWidth;
    int level;
    byte mapLayerA;
    byte difficulty2;
    int cellIndex;
    String hintText;
    /**
     * Blank final, like saveFileName below: each constructor must set it once.
     */
    final String recordStoreName;
    final String saveFileName;
    String[] characterNames;
    String playerName;
    String armorName;
    String accessoryName;
    static String currentMapName;
    Image logo;
    Image backdrop;
    Image logoImage;
    Image buttonImage;
    static Image arrowImage;
    static Image arrowDownImage;
    static Image backImage;
    Image portraitImage;
    Image skillImage;
    static Image shadowImage;
    static Image frameImage;
    static Image bgFrameImage;
    static Image cornerImage;
    /**
     * Blank final: each constructor must assign it once.
     */
    /**
     * Fixed at construction as (panelWidth >> 1) - 3, which is (176 >> 1) - 3 = 85 with the
     * constructor's width; hp and mp start at the same value.
     */
    final int centerX;
    int hp;
    int mp;
    int attack;
    int defense;
    /**
     * npcIds, enemyData and animTable stay null until code assigns them; reading them before that
     * throws a NullPointerException.
     */
    static short[] npcIds;
    static int[][] enemyData;
    static short[][] animTable;
    int itemCount;
    /**
     * Static bytes but not final, so these field counts can be changed at run time and any table
     * sized from them must agree.
     */
    /**
     * Columns per row in the enemy, item and skill tables, set by the static initializer to 9, 15
     * and 9. Each loader reads column 0, then a name string, then columns 1 to count - 1, so these
     * must match the resource files.
     */
    static byte enemyFieldCount = 9;
    static byte itemFieldCount = 15;
    static byte skillFieldCount = 9;
    static int animTick;
    Image leftArrowImage;
    Image arrowLeftImage;
    TileMap currentMap;
    static int hoverCount = 0;
    static Actor hero;
    /**
     * Raw Vector built with a diamond, so elements come back as Object and need a cast. Being
     * static, it and the other static Vectors below keep their contents across every canvas
     * instance until cleared.
     */
    // 유저 조종 캐릭터
    
    /**
     * Every actor that update moves, animates and touch-resets each tick.
     */
    /**
     * Actors that canMove tests for overlap; the mover itself is skipped, so the hero may be in
     * the list.
     */
    static Vector effectList = new Vector();
    TitleMenu menu;
    public boolean exitRequested;
    /**
     * Timed actors: each one is removed and set to state 1 once elapsedSeconds reports more than
     * 60 past timerStart + timerOffset.
     */
    static Vector effects = new Vector();
    /**
     * Holds the negated left edge of the view (zero or negative), which is why isOnScreen takes
     * Math.abs of it.
     */
    static int cameraX;
    // 맵 좌상단 x
    static int cameraY;
    String mapName;
    // 맵 좌상단 y
    static boolean gameOver;
    String enemyType;
    String buyHint;
    boolean canBuy;
    boolean canSell;
    boolean canEquip;
    int flashTick;
    /**
     * Cell index from cellIndex at the previous move, so a cell's name is sent only once, on
     * entry.
     */
    int lastCellId;
    int startX;
    int cellCount;
    int clickCount;
    int clickX;
    byte clickY;
    int dragX;
    int dragY;
    /**
     * One shared generator for all instances, seeded by the library default.
     */
    static Random random = new Random();
    /**
     * Holds the same three codes as smsPorts, each wrapped in its own one-element array.
     */
    static final String[][] commandCodes = {{"r011"}, {"r0031"}, {"r0021"}};
    static final String[] smsPorts = {"r011", "r0031", "r0021"};
    static final String[] smsNumbers = {"r1_h", "r1_h"};
    static final String[][] smsTexts = {{"r1_h"}, {"r1_h"}};
    static String[] itemNames;
    static String[] itemDescTable;
    /**
     * Colors are packed 0xRRGGBB ints: this one is 0xFF9126, green is 0x00FF00, blue 0x0000FF,
     * white 0xFFFFFF, yellow 0xFFFF00 and red 0xFF0000.
     */
    static int colorOrange = 16748838;
    static int colorGreen = 65280;
    static int colorBlue = 255;
    /**
     * 0xFFFFFF white, used for the front pass of the soft-key text.
     */
    static int colorWhite = 16777215;
    static int backgroundColor = 0;
    static int colorYellow = 16776960;
    static int colorRed = 16711680;
    /**
     * Six rows, the same count as characterNamesList, each with eleven ints; levelGrid has the
     * same shape.
     */
    /**
     * One row per party member (six) with eleven stat columns filled by startGame; levelGrid uses
     * the same layout.
     */
    /**
     * One row per party slot (0 to 5) with 11 columns; column 8 is the value getExpForLevel and
     * levelUp read as the slot's level, and levelUp grows columns 2, 3, 4, 6, 7, 9 and 10.
     */
    /**
     * Per hero: entries 0 and 1 are current values capped by the maxima in 6 and 7 (see
     * applyItem), and entry 8 is the level checked against an item's stat 6 when equipping.
     */
    /**
     * Six rows of 11 ints. renderFrame reads and lowers column 0 of the row given by an Item's index
     * while cmdEnabled is set.
     */
    /**
     * One row of 11 integers per hero id. Columns 0 and 1 are held at or below columns 6 and 7,
     * and column 8 is the value compared against an item's requirement before equipping.
     */
    /**
     * Per-hero numbers indexed by Item id, six heroes with 11 values each; paintStatus shows
     * indices 2, 9, 10, 3, 4 and 8, and the hero picker shows 0 and 1 beside the 生命 and 魔法 labels.
     */
    /**
     * Row per party member; columns 0 and 1 are current values capped by columns 6 and 7, and
     * column 8 is never copied to or from levelGrid.
     */
    static int[][] stats = new int[6][11];
    static int[][] levelGrid = new int[6][11];
    /**
     * Six rows of two longs each.
     */
    /**
     * Per-member pair that a new game resets to {0, 1}.
     */
    /**
     * Per slot, levelUp stores getExpForLevel's result in column 1 and resets column 0 to zero.
     */
    /**
     * Per hero a pair whose first value is drawn as a fraction of the second; the second must be
     * nonzero when drawHeroDetail runs.
     */
    static long[][] hpPairs = new long[6][2];
    boolean[][] flagGrid;
    int gold;
    /**
     * Index into heroList, not a hero id; the hero id comes from the Item stored at this index.
     */
    byte menuHeroIndex;
    byte mapMax;
    int[][] collisionGrid;
    int[][] bagItems;
    /**
     * A 6-by-6 byte grid shared by all instances; every cell starts at 0.
     */
    /**
     * -1 marks an empty equipment slot.
     */
    /**
     * Six bytes per party slot; levelUp passes only the first five to applyItemEffect, while save
     * and load carry all six.
     */
    /**
     * Item id worn by each hero in each slot; a negative value means the slot is empty, which
     * updateItemCounts relies on.
     */
    /**
     * Equipped item id per hero and slot, with -1 meaning the slot is empty; handleMenuInput only
     * reaches slots 0 to 3.
     */
    /**
     * Item ids indexed by Item id, then slot; -1 marks an empty slot, only slots 0 to 3 are
     * painted, and each id indexes itemNames and itemDescTable.
     */
    static byte[][] equipSlots = new byte[6][6];
    byte[] currentItems;
    byte[] tileAlt;
    byte tileKind;
    static byte[] dataBlock;
    /**
     * Sized to the item count by loadItemTable, which leaves every entry at zero.
     */
    /**
     * Its length decides how many ints are saved and loaded, so it must be allocated with the same
     * length before both calls.
     */
    /**
     * Owned count per item id; applyItem and selling decrement it directly.
     */
    /**
     * Per-item count; an item is offered by getUsableItems only while its entry is above zero.
     */
    /**
     * Indexed by item id; paintItems paints this value as the number on each item row.
     */
    static int[] dataIndex;
    /**
     * Filled by updateItemCounts: dataIndex minus the copies currently worn.
     */
    /**
     * Per-item number printed after the "*" in equipment list labels.
     */
    /**
     * Indexed by item id; openSubMenu appends this value after '*' in each equipment choice.
     */
    static int[] dataOffset;
    /**
     * Eighteen ints reused by whatever fills them, and shared because the field is static.
     */
    static int[] scratchBuffer = new int[18];
    /**
     * Shop rows: the item id for each list row, read by the buy branch of handleCommand.
     */
    static byte[] shopItemIds;
    /**
     * Shop rows: the price per unit for each list row, paid when buying and received when selling.
     */
    static int[] shopPrices;
    static int[] packedOffset;
    int moveCount;
    int colCursor;
    Image[] overlayImages;
    boolean inBattle;
    /**
     * Remaining pan distance in pixels for state 23; moveStep is the most one tick moves.
     */
    int offsetX;
    int offsetY;
    int moveStep;
    static int busyFlag = 0;
    Menu activeMenu;
    Menu menuB;
    Menu cancelButton;
    Menu optionMenu;
    Menu battleMenu;
    Menu buyButton;
    Menu confirmMenu;
    Menu equipButton;
    Menu aboutMenu;
    Menu helpButton;
    Menu exitButton;
    Menu backButton;
    Director messageBox;
    // 메시지 박스
    BattleScreen battleManager;
    Panel shopScreen;
    /**
     * Hashtable is synchronized and throws NullPointerException on a null key or value, so entries
     * put here must never be null.
     */
    /**
     * Maps a resource path, or path plus table path, to its loaded Image.
     */
    public static Hashtable actionCache = new Hashtable();
    boolean hasBoss;
    boolean isLocked;
    boolean ambushEnabled;
    boolean ambushOn;
    int hoverX;
    int hoverY;
    int hpBarWidth;
    int mpBarWidth;
    static boolean keyDown = false;
    int lastKey;
    /**
     * Six packed colors, one per entry of characterNamesList.
     */
    static int[] paletteColors = {11456494, 12879693, 16763955, 16685312, 15792546, 16777215};
    static Vector heroList = new Vector();
    /**
     * Heroes chosen to fight, a subset of heroList kept at three or fewer, with the hero at
     * heroList row 0 never removable.
     */
    //英雄列表
    static Vector battleParty = new Vector();
    //当前上阵英雄
    /**
     * Item entries listed on the formation panel; their ids index artNames and cmdLabels and are
     * compared with equippedIndex.
     */
    static Vector failedList = new Vector();
    /**
     * Starts at -1, outside every valid array index.
     */
    /**
     * Item id whose level bonuses are active from the tab 4 list, or -1 when none is.
     */
    /**
     * -1 means no formation entry gets the badge.
     */
    static int equippedIndex = -1;
    //对应Hero里的id值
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
    /**
     * Single-entry color table passed to every drawFramedBox call.
     */
    static final int[] borderColors = {136215};
    /**
     * Six names, matching the first dimension of stats, levelGrid, hpPairs and equipSlots.
     */
    /**
     * Display names indexed by hero id, the same id used for stats and equipSlots rows.
     */
    static String[] characterNamesList = {"\u9648\u9690", "\u9648\u6dfc", "\u5170\u9675", "\u674e\u4e16\u6c11", "\u7f57\u6210",
            "\u706b\u9e92\u9e9f"};
    /**
     * With panelWidth 176 and panelHeight 208, the panel spans x 25 to 201 and y 55 to 263.
     */
    /**
     * Origin and size of the menu panel, shared by drawMenuScreen, drawItemPanel and the corner
     * icons.
     */
    /**
     * Top-left of the panel area; boxes are offset from panelX/panelY, so changing them moves
     * whole screens, except the few absolute coordinates noted below.
     */
    static int panelX = 25;
    static int panelY = 55;
    static int panelWidth = 176;
    static int panelHeight = 208;
    /**
     * One list object is reused by every panel and rebuilt by openSubMenu, so each paint method
     * sets its own position, width, row height and visible rows before painting.
     */
    static Menu itemList;
    static Menu dialogMenu;
    /**
     * Shared text box: openSubMenu and the paint methods load text into it, and each panel then
     * overrides its size and line wrapping for its own layout.
     */
    static TextBox currentScreen2;
    /**
     * Reused as the row cursor for tabs 5 and 6, and reset to 0 whenever alt-fire backs out of a
     * submenu.
     */
    /**
     * Highlighted row (0 to 5) on the arts and grid panels; openSubMenu case 5 sets it back to 0.
     */
    static int screenTimer = 0;
    /**
     * True while input goes to the selected tab's submenu rather than to tab navigation.
     */
    /**
     * flagA and flagB are sub-state switches whose meaning differs per panel; on the item panel,
     * for example, flagA shows the description and flagB opens the hero picker.
     */
    static boolean flagA = false;
    /**
     * Second submenu level: the item list in tab 1, the hero chooser in tab 2.
     */
    static boolean flagB = false;
    static boolean flagC = true;
    /**
     * Equipment slot picked in tab 1, wrapping within 0 to 3.
     */
    /**
     * Equipment slot (0 to 3) under the cursor on the status panel; openSubMenu reads it to choose
     * which slot's candidates to list.
     */
    static int equipSlotIndex = 0;
    static boolean flagD = false;
    static boolean flagE = false;
    /**
     * Null until assigned; nothing here sets its length.
     */
    public static int[] savedFlags;
    public static boolean avoidEnabled = false;
    public static boolean flagG = false;
    /**
     * Four tip texts, so bannerIndex must stay in 0..3 if it indexes this array.
     */
    public static String[] tipTexts = {"\u5f53\u6253\u4e0d\u8fc7\u67d0\u4e9b\u602a\u7269\u65f6\uff0c\u8bf7\u901a\u8fc7\u53ca\u65f6\u4ece\u5546\u4eba\u5904\u8d2d\u4e70\u5e76\u66f4\u6362\u88c5\u5907\u6765\u63d0\u5347\u6218\u6597\u529b\u3002",
            "\u6709\u4e9b\u602a\u7269\u7269\u9632\u4f4e\uff0c\u6709\u4e9b\u602a\u7269\u6cd5\u9632\u4f4e\u3002\u53ef\u4ee5\u901a\u8fc7\u4e0d\u540c\u7c7b\u578b\u7684\u6280\u80fd\u6253\u51fb\u602a\u7269\u5f31\u70b9\u3002",
            "\u4ed4\u7ec6\u9605\u8bfb\u4efb\u52a1\u63d0\u793a\uff0c\u5c31\u77e5\u9053\u8be5\u53bb\u54ea\u91cc\u3002",
            "20\u7ea7\u300125\u7ea7\u300130\u7ea7\u300135\u7ea7\u300140\u7ea7\u5de6\u53f3\u53ef\u4ee5\u66f4\u6362\u4e00\u6b21\u88c5\u5907\u3002"};
    public static int bannerIndex = 0;
    public static TextBox bannerBox;
    /**
     * Three slots that stay null until images are loaded into them.
     */
    public static Image[] introImages = new Image[3];
    public static int iconSize = 30;
    public static int iconSpacing = 30;
    public static boolean hideBackground = false;
    public static boolean hideSprites = false;
    public static boolean helpEnabled = true;
    public static boolean avoidAvailable = false;
    /**
     * Drives the slide of itemName. From -60 it rises by 2 per frame, moving the text left until the
     * value reaches 3, then lifting it once past 100; it stops at 500.
     */
    public static int nameShift = -60;
    public static int idleFrames = 0;
    public static boolean scrollLocked = false;
    public static String[] artNames;
    /**
     * Row chosen by bonusIndex; columns 2 to 8 are percentage bonuses read by applyLevelBonuses.
     */
    public static int[][] cmdTable;
    public static String[] cmdLabels;
    public static boolean cmdEnabled = false;
    public static int cmdIndex = 0;
    public static int cmdStep = 1;
    SpriteSheet effectSystem;
    public static boolean eventPending = false;
    /**
     * A single space, not an empty string, so it still has a width when measured.
     */
    public static String blankText = " ";
    public static int hitboxWidth = 30;
    public static int hitboxHeight = 30;
    public boolean autoSave;
    public Menu altMenu;
    int drawCounter;
    public static int introPhase = 0;
    /**
     * Used by the shop as an armed flag: true after the first selection of a row, cleared once a
     * trade finishes or is refused.
     */
    public static boolean muted = false;
    /**
     * Quantity applied when an armed shop trade completes; reset to 0 after every attempt.
     */
    public static int buyAmount = 0;
    Image fadeImage;
    /**
     * In drawTextPage fadeY counts pages, each shifting the text up by fadeX lines, and fadeSpeed
     * is the last page that still shows a down arrow.
     */
    int fadeX;
    int fadeY;
    int fadeSpeed;
    static boolean bossSpawned;
    static String fadeText;
    String titleText;
    String bodyText;
    String footerText;
    static int pClock1;
    static int pClock2;
    /**
     * Frame budget in milliseconds for run(). The constructor copies it from
     * defaultFramePeriod, which is 50, so a frame whose work takes 20 ms then sleeps 30 ms.
     */
    static int framePeriod;
    static int defaultFramePeriod;
    boolean initialized = false;
    static byte phase;
    static boolean cinematic;
    static byte flag5;
    static byte sceneMode;
    byte subState;
    static int selectIndex;
    static int battleCount;
    int moveDirection;
    byte storyStage;
    int eventCounter;
    static boolean inputLocked;
    int screenState1;
    int windowState2;
    byte savedDirection;
    Image[] mapImages;
    boolean cutSceneActive;
    boolean eventTriggered;
    boolean optionEnabled;
    int stepCounter;
    public static boolean inMap = false;
    public static boolean transitionPending = false;
    public static boolean optionFlag = true;
    public static boolean allowLevelReset = false;
    public static boolean startupFlag = true;
    static int tickCount;
    static int frameTotal;
    int timer;
    boolean optionSelected;
    int purchaseChoice;
    byte menuStep;
    String headerText;
    String centerLabel;
    static boolean portraitOnLeft = false;
    long timerStart = 0L;
    public static int globalState = 0;
    static int tempValue1;
    static int tempValue2;
    static int tempValue3;
    int dialogState;

    /*
     * Runs the game's main Canvas and its frame loop. The constructor turns on full screen and creates
     * the Director, BattleScreen and Panel helpers. It then starts the thread that runs run(), loads
     * the item, NPC, enemy and skill tables from .tbd resources into static arrays shared with Actor,
     * EnemyTable, BattleScreen and SkillIcons, and loads the title images. The static screenState2
     * drives screen flow: loadImages sets it to 0, resetGame to 1, startGame to -1, and hideNotify to
     * 126. Settings live in a one-record RMS store named GameSet, and loadSettings must read fields in
     * the order saveSettings writes them.
     */



   public GameCanvas() {
      this.scrollOffset = 0;
      this.countdown = 60;
      this.pageFirstLine = 0;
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
      this.gold = 500;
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
      framePeriod = defaultFramePeriod;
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
            System.out.println("pppppppp" + Director.getStat("isST"));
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
         shopItemIds = new byte[this.itemCount];
         shopPrices = new int[this.itemCount];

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
      this.loadingBackground = null;
      this.images = null;
      this.logo51Image = null;
      this.logo52Image = null;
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

      // Builds a fresh TitleMenu menu with the cursor at row 0, then sets screen 1.
      this.menu = new TitleMenu();
      animTick = 0;
      this.scrollHeld = false;
      this.menuRow = 0;
      screenState2 = 1;
   }


   /**
    * index is used only when loadSave is true; a new game always calls enterGame(false, 0).
    */
   void startGame(boolean loadSave, int index) {
      this.exitRequested = false;
      this.scrollHeld = false;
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
    * and flushes the screen, and then sleeps for whatever remains of framePeriod.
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
         if(elapsed < framePeriod) {
            try {
               Thread.sleep(framePeriod - elapsed);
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
      // Default frame length of 50 ms, about 20 frames per second, which the constructor copies
      // into framePeriod.
      defaultFramePeriod = 50;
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

    /*
     * Runs the per-tick game logic and several full-screen draws for a 240x320 canvas. update moves
     * and animates the actors in effectList, expires timed actors in effects, pans the camera and
     * advances a state machine keyed on screenState2. The draw helpers render the title menu, paged
     * and scrolling text, a centred status line and the soft key. Most state is static and shared, so
     * screenState2, animTick, the camera and the actor vectors are read and written by update, the
     * draw code and startGame alike. startGame clears that shared state and sets screenState2 to 2,
     * the loading state that update then animates.
     */

    /**
     * Holds the game state as fields, most of them static so every caller and draw routine works on
     * one shared copy.
     */


    /**
     * One game tick: message box, actor pass when the state allows, state-specific work in the
     * switch, then the sell and flash countdowns.
     */
    void update() {
        if((screenState2 == 18)
        || (screenState2 == 0)
        || (screenState2 == 2)
        || (screenState2 == 15)
        || (screenState2 == 7) || (screenState2 == 109) || (screenState2 == 112)) {	
        	// The message box ticks in these states even when the actor pass below is skipped; in
        	// the menu and the shop it only moves its notices on.
        	messageBox.tick();
        }

        if (screenState2 > 9 && !cinematic && screenState2 != 114 && screenState2 != 115 && screenState2 != 110 && screenState2 != 24	&& screenState2 != 11) {

            // Removes actors whose timer has run out.
            for (int i = 0; i < effects.size(); i++) {
                Actor name = (Actor) effects.elementAt(i);
                if (elapsedSeconds(name.timerStart + name.timerOffset) > 60L) {
                    name.state = 1;
                    name.timerOffset = 0L;
                    effects.removeElementAt(i--); // the next actor has moved into slot i
                    name = null;
                }
            }

            if(screenState2 != 33) {	
            	// Cycles 0, 1, 2, 3, 0 except in state 33, where it holds still.
            	animTick = animTick < 3 ? ++animTick : 0;
            }

            // Cycles 0 up to partnerIndex - 1, e.g. partnerIndex 3 gives 0, 1, 2, 0; with
            // partnerIndex 1 or less it stays 0.
            heroIndex = (byte) (heroIndex < partnerIndex - 1 ? (short) (heroIndex + 1)	: 0);

            // 상태 초기화
            for (int i = 0; i < effectList.size(); i++) {
                // Clears touched at the start of the tick; an actor still touched at the animation
                // step gets updateBlocked instead of animate.
                Actor targetname = ((Actor) effectList.elementAt(i));
                targetname.touched = false;
            }

            // 키 허용
            if ((screenState2 == 18) && (Director.mode == 5) && (hero.state != 4) && !gameOver) {
            	// Hero keys are read only in map state 18 while Director.mode is 5, the hero is
            	// not in state 4 and the game is not over.
            	moveByKeys();
            }

            // Returns before the actor pass, the switch and the timers if cinematic is set by now.
            if (cinematic) {
                return; // 시네마틱 중에는 통과
            }

            for (int monsterCount = 0; monsterCount < effectList.size(); monsterCount++) {
                Actor name = (Actor) effectList.elementAt(monsterCount);
                
                if (name.counting) {
                	// Countdown shrinks by the speed step and clamps to zero, e.g. 120 with
                	// speedStep 1 goes 70, 20, then 0 and counting ends.
                	if (name.countdown >= (speedStep == 1 ? fastSpeed :  speedStep)) {
                		name.countdown -= (speedStep == 1 ? fastSpeed : speedStep);
                	} else {
                		name.countdown=0;
                		name.counting=false;
                	}
                }

                // ==========================
                // 이동 상태 처리
                // ==========================
                if (name.moving) {

                    //이동한칸카운트
                    if (name.stepCount++ <= name.stepLimit) {

                        // 아군에게 적용
                        if (name.id == hero.id) {
                            // The post-increment above lets stepLimit 3 give four steps (counts 0
                            // to 3) before the else branch stops or redirects the move; the hero
                            // moves through moveEntity rather than canMove and step.
                            int monsterDirection = name.moveDirection;
                            moveEntity(monsterDirection);

                        } else {
                            // 적군에게 적용
                            if (Director.mode != 5 && name.id.equals(enemyType)) {
                                // Outside mode 5 the actor whose id is enemyType does not move; if
                                // chasing, it gives the step back so the run is not shortened.
                                if (name.chasing) { // 추격 이동 실패 시 한번 더
                                    name.stepCount--;
                                }
                            } else {
                                name.setDirection(name.moveDirection);

                                // 이동 시도
                                if (canMove(name)) {
                                    // A step is taken only when canMove allows it; a blocked
                                    // chaser keeps its step count.
                                    name.step(name.action);

                                } else {
                                    // 갈 수 없는 경우
                                    if (name.chasing) { // 추격 이동 실패 시 한번 더
                                        name.stepCount--;
                                    }
                                }
                            }
                        }

                    } else {
                        if (name.chasing) {
                            // 방향 재설정
                            name.moveDirection = name.nextDirection(name.moveDirection);
                            name.stepCount = 0;

                        } else {
                            if (name.id == hero.id) {}
                            // A non-chasing actor stops; if its id equals message, signal 3 goes
                            // to the message box, as it does when an animation tied to dialogText
                            // or a state-23 pan ends.
                            name.moving = false;		// 이동 멈춤
                            name.frame = 0;       		// 애니 타이머 초기화
                            if(name.id.equals(message)) {
                            	messageBox.signal(3);
                            }
                        }
                    }
                }
                else {
                    // Idle choice in order: a set target, then chasing a visible nearby hero, then
                    // a rare random turn, otherwise useUnit.
                    if (name.state == 1 && name.frozen == false) {
                        if ((name.hasTarget())) {
                            name.setTarget(name.targetX, name.targetY); // 목표 좌표 설정
                            useUnit(name);
                        }
                        else if (name.isNear(hero) && name.canSee(hero) && Director.mode == 5 && !blocked && !ambushOn) {
                            // Retargets to the hero's sprite centre only every chaseDelay + 1
                            // calls, e.g. chaseDelay 2 retargets on every third call; between them
                            // the old target stays.
                            if (name.chaseTick >= name.chaseDelay) {
                                name.chaseTick = 0;

                                name.setTarget((hero).x + ((hero).sprite.width >> 1),
                                		(hero).y + ((hero).sprite.height >> 1));
                            } else {
                                name.chaseTick++;
                            }
                            useUnit(name);

                        }
                        else if (Draw.randomInt(0, 20) == 0) { // 5% 확률
                            // A random turn replaces useUnit for this tick.
                            int DirectionDirection = Draw.randomInt(0, 4);
                            name.setDirection(DirectionDirection);
                        } else {
                            useUnit(name);
                        }
                    }

                    // Wandering actors turn randomly every wanderLimit calls, e.g. a limit of 5
                    // turns on every fifth call.
                    if (name.state == 6 && name.wanderLimit > 0) {
                        useUnit(name);

                        name.wanderCount++;

                        if (name.wanderCount >= name.wanderLimit) {
                            name.wanderCount = 0;
                            randomizeDirection(name, 4);
                        }
                    }

                }

                // ==========================
                // 애니메이션 갱신
                // ==========================
                if (name.animating) {
                    int nFrameNum = name.sprite.animations[name.animation].frameCount;

                    if (name.frame == nFrameNum - 1) {
                        // repeatCount is decremented only on the last frame when tick equals
                        // tickLimit.
                        if(name.tick==name.tickLimit) name.repeatCount--;

                        if (name.repeatCount <= 0) { // 종료
                            name.animating = false;
                            // When the repeats are used up the actor returns to its base action at
                            // frame 0.
                            name.animation = (byte) name.baseAction;
                            name.action = (byte) name.baseAction;
                            name.frame = 0;
                            if(name.id.equals(dialogText)) {
                            	messageBox.signal(3);
                            }
                        }
                    }
                }

                // Touched actors not in state 4 use updateBlocked this tick instead of animate.
                if (name.touched && (name.state != 4)) {
                	name.updateBlocked(name.action);
                } else {
                	name.animate(name.action);
                }
                
                name = null;
            }

        }

        switch (screenState2) {
            case 0 :
                if (animTick < 20) {
                	animTick++;
                	break;
                }
                // State 0 is below 10, so only this case moves animTick: from 0 it counts to 20,
                // and on the next tick settings load and the state becomes 38.
                loadSettings();
                screenState2 = 38;
                break;

            case 1 :
                  // Cycles animTick 0 up to 10 and back to 0.
                  if (animTick < 10) {
                	  animTick++;
                	  break;
                  }
                  animTick = 0;
                  break;

            case 2 : // 로딩중
                // Steps by 3 and wraps after passing 60: 57 becomes 60, then 63 resets to 0.
                animTick += 3;
                if (animTick > 60) {
                	animTick = 0;
                }
                break;

            case 10 :
                {
                    if (screenState2 == 10)
                    {
                      if (pageArrowOffset++ > 3) {
                    	  pageArrowOffset = 0;
                      }
                    }
                }
                break;

            case 11 :
                System.out.println(waitElapsed);
                // Example: speedStep 1 and animFrame 200 add 50 per tick, so the fourth tick
                // reaches 200 and returns to the title.
                waitElapsed += speedStep == 1 ? fastSpeed : speedStep; // 속도에 따른 변경
                if (animFrame > 0 && waitElapsed >= animFrame) {
                   resetGame(0);
                }
                break;

            case 15 :
                battleManager.update();
                break;

            case 23 :
                // Pan finished on both axes: signal the message box and go back to map state 18.
                if (offsetX == 0 && offsetY == 0) {
                    // 카메라 이동 종료
                    messageBox.signal(3);
                    screenState2 = 18;
                    break;
                }
                // A positive offset moves cameraX down; attack is moved by the same amount.
                // Example: offsetX 10, moveStep 4 gives 6, 2, then a final move of 2 and 0.
                if (offsetX > 0)
                {
                    if (offsetX >= moveStep) //이동 단위
                    {
                        offsetX -= moveStep;
                        attack -= moveStep;
                        cameraX -= moveStep; // 카메라 위치 변경

                    } else {
                        //최종 단계
                        attack -= offsetX;
                        cameraX -= offsetX;
                        offsetX = 0; // 초기화
                    }
                }
                if (offsetX < 0)
                {
                    if (offsetX <= -moveStep) // 이동 단위
                    {
                        offsetX += moveStep;
                        attack += moveStep;
                        cameraX += moveStep; // 카메라 위치 변경
                    } else {
                        // 최종 단계
                        attack += offsetX;
                        cameraX += offsetX;
                        offsetX = 0; // 초기화
                    }
                }
                if (offsetY > 0)
                {
                    if (offsetY >= moveStep) // 이동 단위
                    {
                        offsetY -= moveStep;
                        defense -= moveStep;
                        cameraY -= moveStep; // 카메라 위치 변경

                    } else {
                        //최종 단계
                        defense -= offsetY;
                        cameraY -= offsetY;
                        offsetY = 0; // 초기화
                    }
                }
                if (offsetY < 0)
                {
                    if (offsetY <= -moveStep) // 이동 단위
                    {
                        offsetY += moveStep;
                        defense += moveStep;
                        cameraY += moveStep; // 카메라 위치 변경
                        // This full step is the last adjustment of the case, so breaking here
                        // skips nothing.
                        break;
                    }
                    // 최종 단계
                    defense += offsetY;
                    cameraY += offsetY;
                    offsetY = 0; // 초기화
                }
                break;
                
            case 24 :
                waitElapsed += speedStep == 1 ? fastSpeed : speedStep; // 속도에 따른 변경
                if (animFrame > 0 && waitElapsed >= animFrame) {
                    resetGame(0);
                }
                break; 

            case 37 :
                // State 37 runs its whole loading sequence inside this call, blocking update until
                // it ends.
                loadBackgrounds();

                // 로딩 처리 부분
                while (soundOn) {
                    // serviceRepaints makes the paint happen before the wait below.
                    repaint();
                    serviceRepaints();

                    try {
                        // Per-frame wait taken from column 6 of the current stageTable row.
                        Thread.sleep(stageTable[frameCounter][6]); // 로딩 프레임 대기
                    } catch (Exception e) {
                    }

                    frameCounter++;

                    // The first frame only records the time; later ones sleep the rest of
                    // frameDelay, e.g. a 15 ms frame sleeps 25 ms more with frameDelay 40.
                    if (elapsedTime == 0L) {
                        elapsedTime = System.currentTimeMillis();
                    } else {
                        long currentTime = System.currentTimeMillis();
                        long frameTime = currentTime - elapsedTime;

                        if (frameTime < frameDelay) {
                            try {
                                Thread.sleep(frameDelay - frameTime);
                            } catch (Exception e) {
                            }
                        }
                        elapsedTime = System.currentTimeMillis();
                    }

                    if (frameCounter >= stageTable.length) {
                        soundOn = false;
                    }
                }

                if (!soundOn) {
                    resetGame();
                }
                break;

            default:
                break;
        }

        if (canSell) {
            // Counts the map timer down to 0, then canSell turns off on the next tick.
            if (currentMap.timer > 0) {
                currentMap.timer--;
            } else {
                canSell = false;
            }
        }
        
        if (canEquip) {
            // Same countdown for the flash effect.
            if (flashTick > 0) {
                flashTick--;
            } else {
                canEquip = false;
            }
        }
    }


    // 외곽선 문자열 출력
    static void drawOutlinedText(Graphics graphics, String text, int x, int y, int outlineColor, int textColor, Font font) {
        // The clip covers the text plus a few pixels so the four 1-pixel shifted copies fit; it
        // stays set for later drawing. Anchor 20 is TOP|LEFT in MIDP Graphics.
        graphics.setClip(x - 1, y - 1, font.stringWidth(text) + 5, font.getHeight() + 5);
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, 20);
        graphics.drawString(text, x + 1, y, 20);
        graphics.drawString(text, x, y - 1, 20);
        graphics.drawString(text, x, y + 1, 20);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, Draw.textAnchor);
    }


    /**
     * Draws exactly as drawOutlinedText does.
     */
    static void drawBorderedText(Graphics graphics, String text, int x, int y, int outlineColor, int textColor, Font font) {
        graphics.setClip(x - 1, y - 1, font.stringWidth(text) + 5, font.getHeight() + 5);
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, 20);
        graphics.drawString(text, x + 1, y, 20);
        graphics.drawString(text, x, y - 1, 20);
        graphics.drawString(text, x, y + 1, 20);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, Draw.textAnchor);
    }


    // 메뉴 항목과 좌우 화살표 출력
    void drawTitleMenu(Graphics graphics) {
        // Draws the selected row of a 7-row menu strip centred near the bottom, with two arrows
        // swaying beside it.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(backdrop, 0, 0, 20);
        int width = leftArrowImage.getWidth();
        int rowHeight = leftArrowImage.getHeight() / 7;
        // Shift binds after subtraction, so this is (240 - width) / 2, the centred x.
        int left = 240 - width >> 1;
        int top = 320 - rowHeight - 25;
        int leftArrowX = left - 18 - 10;
        int rightArrowX = left + width + 10;
        Draw.drawRegion(graphics, leftArrowImage, width - width >> 1, menuRow * rowHeight, width, rowHeight, 0, 240 - width >> 1, top - 2);
        int leftX;
        int rightX;
        // 화살표 흔들림
        if (animTick % 10 < 5) {
            // Arrows sway by animTick % 5 pixels, outward for the first half of each 10-tick span
            // and inward for the second.
            leftX = leftArrowX - animTick % 5;
            rightX = rightArrowX + animTick % 5;
        } else {
            leftX = leftArrowX + animTick % 5;
            rightX = rightArrowX - animTick % 5;
        }
        Draw.drawRegion(graphics, arrowLeftImage, 0, 0, arrowLeftImage.getWidth(), arrowLeftImage.getHeight(), 2, leftX, top - 2 + (rowHeight - arrowLeftImage.getHeight() >> 1));
        Draw.drawRegion(graphics, arrowLeftImage, 0, 0, arrowLeftImage.getWidth(), arrowLeftImage.getHeight(), 0, rightX, top - 2 + (rowHeight - arrowLeftImage.getHeight() >> 1));
    }


    void drawSending(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(-1);
        graphics.setClip(0, 0, 240, 320);
        // Centres the text both ways: (240 - text width) >> 1 and (320 - fontHeight) >> 1.
        graphics.drawString("\u53d1\u9001\u4e2d...", 240 - smallFont.stringWidth("\u53d1\u9001\u4e2d...") >> 1, 320 - fontHeight >> 1,
                20);
    }


    // 페이지 단위 텍스트 출력
    void drawTextPage(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(-1);
        for (int i = 0; i < characterNames.length; i++) {
            int lineY = 20 + i * fontHeight - fadeX * fontHeight * fadeY;
            // Only lines inside the text area are drawn, leaving two font rows plus 4 pixels at
            // the bottom for the arrows.
            if (lineY >= 20 && lineY <= 320 - (fontHeight << 1) - 4) {
                graphics.drawString(characterNames[i], 20, lineY, 20);
            }
        }
        // A down arrow while later pages remain and an up arrow after the first page.
        if (fadeY < fadeSpeed) {
            Draw.drawRegion(graphics, arrowDownImage, 0, 0, 13, 13, 0, 121, 320 - fontHeight);
        }
        if (fadeY > 0) {
            Draw.drawRegion(graphics, arrowDownImage, 0, 0, 13, 13, 1, 106, 320 - fontHeight);
        }
    }


    // 자동 스크롤 후 키로 스크롤하는 텍스트 출력
    private void drawScrollingText(Graphics graphics) {
        // Auto-scrolls the text up 3 pixels a frame until its end fits, then lets up and down keys
        // move it.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        int textX = 28;
        int clipTop = 30;
        int clipMargin = 63;
        drawTiledBox(graphics, bgFrameImage, 0, 0, 240, 320, 3, false);
        int speed = 3;
        if (!scrolling && !scrollHeld) {
            // 257 is the visible height, 320 minus the 63-pixel clip margin; text longer than that
            // keeps scrolling unless scrollHeld holds it.
            if (menuItems.length * (fontHeight + 4) + scrollOffset >= 257) {
                scrollOffset -= speed;
            } else {
                scrolling = true;
            }
        }
        if (scrolling) {
            // cameraTimer is not cleared here, so the chosen direction keeps moving the text each
            // frame until the top or bottom limit.
            if (cameraTimer == 1 && scrollOffset < 0) {
                scrollOffset += speed;
            }
            if (cameraTimer == 2 && menuItems.length * (fontHeight + 4) + scrollOffset >= 257) {
                scrollOffset -= speed;
            }
        }
        graphics.setColor(-1);
        graphics.setClip(0, clipTop, 240, 320 - clipMargin);
        for (int i = 0; i < menuItems.length; i++) {
            int lineY = i * (fontHeight + 4) + 30;
            graphics.drawString(menuItems[i], textX, lineY + scrollOffset, 20);
        }
        if (scrolling) {
            if (scrollOffset < 0) {
                Draw.drawRegion(graphics, arrowDownImage, 0, 0, arrowDownImage.getWidth(), arrowDownImage.getHeight(), 1, (240 - arrowDownImage.getWidth()) / 2, 10);
            }
            if (menuItems.length * (fontHeight + 4) + scrollOffset >= 257) {
                Draw.drawImage(graphics, arrowDownImage, (240 - arrowDownImage.getWidth()) / 2, 300, 0);
            }
        }
    }


    static void drawSoftKey(Graphics graphics) {
        int bottomOffset = 17;
        // In cinematic mode the soft key sits 65 pixels from the bottom instead of 17.
        if (cinematic) {
            bottomOffset = 65;
        }
        graphics.setClip(0, 320 - bottomOffset, 240, backImage.getHeight());
        graphics.drawImage(backImage, 240 - backImage.getWidth() - 10, 320 - bottomOffset, 20);
    }


    private void handleScrollInput() {
        // Key 10 leaves the text: state 1 when a save is pending, otherwise state 7 and the intro
        // starts.
        if (InputUtil.isHeld(10, true)) {
            Draw.clear();
            if (hasPendingSave) {
                screenState2 = 1;
            } else {
                screenState2 = 7;
                openSubMenu();
            }
        }
        if (scrolling) {
            // Up and down are only read once auto-scrolling has finished.
            if (isUpHeld()) {
                cameraTimer = 1;
            } else if (isDownHeld()) {
                cameraTimer = 2;
            }
        }
    }


    // 폭과 줄바꿈 기준으로 문자열 분할 ({ } 안의 문자는 폭에서 제외)
    public static String[] wrapText(String text, int maxWidth) {
        // Splits text where the width reaches maxWidth or at a newline; characters from { through
        // } add no width, nor does the first visible one. Example: ("ab\ncd", 100) breaks at the
        // newline into "ab" and "cd". Empty text gives an empty array.
        int start = 0;
        int end = 0;
        int lineWidth = 0;
        int inBraces = 0;
        int firstSkipped = 0;
        Vector vector = new Vector(90);
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '{') {
                inBraces = 1;
            }
            if (inBraces == 0) {
                if (firstSkipped == 0) {
                    firstSkipped = 1;
                } else {
                    lineWidth += smallFont.charWidth(text.charAt(i));
                }
            }
            if (text.charAt(i) == '}') {
                inBraces = 0;
            }
            if (lineWidth >= maxWidth || text.charAt(i) == '\n') {
                end = i;
                vector.addElement(new String(text.substring(start, end)));
                // The break character starts the next piece; a leading newline is stripped from
                // every piece but the last.
                start = i;
                lineWidth = 0;
            }
        }
        // The tail is taken from the last break, skipping it when it is a newline; with no break
        // the whole text becomes one line.
        if (end < text.length()) {
            if (text.charAt(end) == '\n') {
                end++;
            }
            vector.addElement(new String(text.substring(end, text.length())));
        }
        String[] lines = new String[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            lines[i] = (String) vector.elementAt(i);
            if (i != vector.size() - 1 && lines[i].startsWith("\n")) {
                lines[i] = lines[i].substring(1, lines[i].length());
            }
        }
        return lines;
    }


    // 새 게임 초기화 또는 저장 슬롯 불러오기
    void enterGame(boolean continueGame, int slot) {
        // Resets shared state and lists, then either builds a new game or loads the given slot,
        // and starts the message box.
        BattleScreen.active = false;
        difficulty2 = 0;
        cmdEnabled = false;
        avoidEnabled = false;
        flagD = false;
        screenState2 = 2;
        animTick = 0;
        messageBox.continued = continueGame;
        heroList.removeAllElements();
        battleParty.removeAllElements();
        failedList.removeAllElements();
        cameraY = 0;
        cameraX = 0;
        int count = 0;
        // Collects the ids 33 to 47 whose flag 4 reads 0, so shopItemIds needs room for 15
        // entries.
        for (int id = 33; id <= 47; id++) {
            if (getItemData(id, 4) == 0) {
                shopItemIds[count] = (byte) id;
                count++;
            }
        }
        // With no such id, packedOffset keeps its previous array.
        if (count > 0) {
            packedOffset = new int[count];
            for (int i = 0; i < count; i++) {
                packedOffset[i] = shopItemIds[i];
            }
        }
        messageBox.reset();
        if (!continueGame) {
            hero = new Actor(0);
            hero.state = 0;
            Item marker = new Item();
            marker.id = 0;
            // The same marker object is placed in both heroList and battleParty.
            heroList.addElement(marker);
            battleParty.addElement(marker);
            difficulty2 = 0;
            ambushOn = false;
            ambushEnabled = false;
            bossSpawned = false;
            cellIndex = 0;
            busyFlag = 0;
            for (int i = 0; i < 6; i++) {
                // Columns 0/6 and 1/7 take statValue columns 2 and 3, columns 2, 3, 4, 9 and 10
                // take 4 to 8, and column 8 starts at 1.
                stats[i][6] = stats[i][0] = getEnemyData(i, 2);
                stats[i][7] = stats[i][1] = getEnemyData(i, 3);
                stats[i][2] = getEnemyData(i, 4);
                stats[i][3] = getEnemyData(i, 5);
                stats[i][4] = getEnemyData(i, 6);
                stats[i][9] = getEnemyData(i, 7);
                stats[i][10] = getEnemyData(i, 8);
                stats[i][8] = 1;
                // levelGrid gets the same start values; stats columns 0 and 1 are written again
                // with the same numbers.
                levelGrid[i][6] = stats[i][0] = getEnemyData(i, 2);
                levelGrid[i][7] = stats[i][1] = getEnemyData(i, 3);
                levelGrid[i][2] = getEnemyData(i, 4);
                levelGrid[i][3] = getEnemyData(i, 5);
                levelGrid[i][4] = getEnemyData(i, 6);
                levelGrid[i][9] = getEnemyData(i, 7);
                levelGrid[i][10] = getEnemyData(i, 8);
                levelGrid[i][8] = 1;
            }
            for (int i = 0; i < hpPairs.length; i++) {
                hpPairs[i][0] = 0L;
                hpPairs[i][1] = 1L;
            }
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < BattleScreen.slotCount; j++) {
                    // -1 marks an empty battle slot and no selection.
                    battleManager.skillIds[i][j] = -1;
                }
                battleManager.selected[i] = -1;
            }
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 6; j++) {
                    equipSlots[i][j] = -1;
                }
            }
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < BattleScreen.slotCount; j++) {
                    flagGrid[i][j] = false;
                }
            }
            gold = 5500;
            dataIndex = null;
            dataOffset = null;
            // Fresh arrays sized by itemCount replace any from an earlier game.
            dataIndex = new int[itemCount];
            dataOffset = new int[itemCount];
            // Starting items for members 0, 1 and 5, added with the false flag.
            battleManager.addItem(0, (byte) 28, false);
            battleManager.addItem(0, (byte) 5, false);
            battleManager.addItem(0, (byte) 14, false);
            battleManager.addItem(1, (byte) 31, false);
            battleManager.addItem(1, (byte) 3, false);
            battleManager.addItem(1, (byte) 7, false);
            battleManager.addItem(5, (byte) 6, false);
            battleManager.addItem(5, (byte) 4, false);
            battleManager.addItem(5, (byte) 10, false);
            messageBox.load("/start.s");
        } else {
            loadGame(slot);
        }
        messageBox.start();
        // isST is set only when no record exists; key is set for every game.
        if (!hasRecord) {
            Director.setFlag("isST", 1);
        }
        Director.setFlag("key", 1);
    }

    /*
     * Holds the game's canvas state and persists it: saveGame writes the party, hero position, map,
     * per-slot stats, equipment and flags into record 1 of a per-slot RecordStore, and loadGame reads
     * the same fields back in the same order. levelUp uses getExpForLevel and applyItemEffect to grow
     * a slot's stats, loadMap resets map state and loads a TileMap, and the static is*Held helpers
     * combine InputUtil key codes with the inputLocked flag. Much of the state is static and shared
     * with Director and BattleScreen, so saves and loads must agree on their array sizes, such as
     * dataIndex.length and BattleScreen.slotCount.
     */


    // The read order here must match the write order in saveGame.
    void loadGame(int slot)
    {
        RecordStore recordStore = null;
        try
        {
            // The second argument creates the store when it is missing, so a slot that was never
            // saved opens as an empty store instead of throwing.
            recordStore = RecordStore.openRecordStore("suitang" + slot, true);

            if (recordStore.getNumRecords() <= 0)
            {
                // An empty slot leaves nothing to read; setting the status to 3 reports the load
                // as finished.
                Director.loadStatus = 3;
                recordStore.closeRecordStore();
                return;
            }

            // Stays at 5 if any read below throws; the catch block then closes the store and goes
            // back to the title, so no half-loaded game is played.
            Director.loadStatus = 5;
            Director.menuItems.removeAllElements();
            Draw.clearCache();
            messageBox.messageText = " ";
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
                battleParty.addElement(newItem);
            }

            // The count was written from Director.heroCount and tells how many ints go into
            // Director.variables.
            short heroStatsLength = dataInputStream.readShort();

            for (int i = 0; i < heroStatsLength; i++)
            {
                Director.variables[i] = dataInputStream.readInt();
            }

            int selectedHero = ((Item)heroList.elementAt(0)).id;
            hero = new Actor(selectedHero);
            hero.state = 0;
            taskText = dataInputStream.readUTF();
            cameraX = dataInputStream.readShort();
            cameraY = dataInputStream.readShort();
            hero.x = dataInputStream.readShort();
            hero.y = dataInputStream.readShort();
            hero.direction = dataInputStream.readByte();
            // The camera starts at the saved map offset, so the view opens where the save was
            // taken.
            this.cameraX = cameraX;
            this.cameraY = cameraY;
            this.mapName = dataInputStream.readUTF();
            this.gold = dataInputStream.readInt();

            for (int i = 0; i < dataIndex.length; i++)
            {
                dataIndex[i] = dataInputStream.readInt();
            }

            for (int i = 0; i < 6; i++)
            {
                for (int j = 0; j < 6; j++)
                {
                    equipSlots[i][j] = dataInputStream.readByte();
                }

                // The inner count comes from BattleScreen.slotCount, so that value must be the
                // same at load time as when the slot was saved, or every later field is read from
                // the wrong position.
                for (int j = 0; j < BattleScreen.slotCount; j++)
                {
                    battleManager.skillIds[i][j] = dataInputStream.readByte();
                    flagGrid[i][j] = dataInputStream.readBoolean();
                }

                battleManager.selected[i] = dataInputStream.readByte();

                for (int j = 0; j < 11; j++)
                {
                    stats[i][j] = dataInputStream.readInt();
                }

                for (int j = 0; j < 11; j++)
                {
                    levelGrid[i][j] = dataInputStream.readInt();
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
            this.savedDirection = hero.direction;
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
        catch (Exception e)
        {
            e.printStackTrace();
            try { if (recordStore != null) recordStore.closeRecordStore(); } catch (Exception ce) {}
            messageBox.continued = false; // enterGame's start() then reads no script for it
            resetGame(0);
        }
    }


    public void saveGame(int slot)
    {
        try
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            // Slot 2 stores a completion text built from Director stats as its title; other slots
            // store the map's name (itemName, which loadGame fills from the title it read, also
            // carries the notices).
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
                dataOutputStream.writeUTF(this.mapName);
            }

            int totalHeroes = heroList.size();
            dataOutputStream.writeInt(totalHeroes);

            for (int i = 0; i < totalHeroes; i++)
            {
                dataOutputStream.writeInt(((Item)heroList.elementAt(i)).id);
            }

            int battleHeroes = battleParty.size();
            dataOutputStream.writeInt(battleHeroes);

            for (int i = 0; i < battleHeroes; i++)
            {
                dataOutputStream.writeInt(((Item)battleParty.elementAt(i)).id);
            }

            // Written as a short, so loadGame reads it back with readShort before the same number
            // of ints.
            dataOutputStream.writeShort(Director.heroCount);

            for (int i = 0; i < Director.heroCount; i++)
            {
                dataOutputStream.writeInt(Director.variables[i]);
            }

            dataOutputStream.writeUTF(taskText);
            dataOutputStream.writeShort(cameraX);
            dataOutputStream.writeShort(cameraY);
            dataOutputStream.writeShort(hero.x);
            dataOutputStream.writeShort(hero.y);
            dataOutputStream.writeByte(hero.direction);
            dataOutputStream.writeUTF(this.mapName);
            dataOutputStream.writeInt(this.gold);

            for (int i = 0; i < dataIndex.length; i++)
            {
                dataOutputStream.writeInt(dataIndex[i]);
            }

            for (int i = 0; i < 6; i++)
            {
                for (int j = 0; j < 6; j++)
                {
                    dataOutputStream.writeByte(equipSlots[i][j]);
                }

                for (int j = 0; j < BattleScreen.slotCount; j++)
                {
                    dataOutputStream.writeByte(battleManager.skillIds[i][j]);
                    dataOutputStream.writeBoolean(flagGrid[i][j]);
                }

                dataOutputStream.writeByte(battleManager.selected[i]);

                // The loops use each row's length; with the arrays as allocated this is 11 ints
                // and 2 longs, the counts loadGame reads.
                for (int j = 0; j < stats[i].length; j++)
                {
                    dataOutputStream.writeInt(stats[i][j]);
                }

                for (int j = 0; j < levelGrid[i].length; j++)
                {
                    dataOutputStream.writeInt(levelGrid[i][j]);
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
            try
            {
                if (recordStore.getNumRecords() > 0)
                {
                    recordStore.setRecord(1, byteArray, 0, byteArray.length);
                }
                else
                {
                    recordStore.addRecord(byteArray, 0, byteArray.length);
                }
            }
            finally
            {
                recordStore.closeRecordStore();
            }
            byteArrayOutputStream.close();
            dataOutputStream.close();
            messageBox.showMessage("游戏已保存", 800, true, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            messageBox.showMessage("存档失败", 800, true, false);
        }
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
     * Keeps the static avoidEnabled flag and the instance ambushOn flag equal; loadMap clears only
     * ambushOn and uses avoidEnabled to switch flight back on.
     */
    public void setFlying(boolean enabled)
    {
        if (enabled)
        {
            avoidEnabled = true;
            ambushOn = true;
        }
        else
        {
            avoidEnabled = false;
            ambushOn = false;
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
            applyEquipmentStats(level, equipSlots[level][i], -1);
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
        levelGrid[level][6] = levelGrid[level][6] * fivusss[0] / multiplier;
        levelGrid[level][7] = levelGrid[level][7] * fivusss[1] / multiplier;
        levelGrid[level][2] = levelGrid[level][2] * fivusss[2] / multiplier;
        levelGrid[level][3] = levelGrid[level][3] * fivusss[3] / multiplier;
        levelGrid[level][4] = levelGrid[level][4] * fivusss[4] / multiplier;
        levelGrid[level][9] = levelGrid[level][9] * fivusss[5] / multiplier;
        levelGrid[level][10] = levelGrid[level][10] * fivusss[6] / multiplier;

        for (int i = 0; i < 5; i++)
        {
            applyEquipmentStats(level, equipSlots[level][i], 1);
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
        cameraY = 0;
        cameraX = 0;
        offsetY = 0;
        offsetX = 0;
        clearCaches();
        cutSceneActive = false;
        cameraY = 0;
        cameraX = 0;
        cameraTimer = 0;
        ambushOn = false;
        stepCounter = 0;
        inMap = true;
        mapImages = null;
        mapName = Director.currentMapName;
        // The hero is added to the effectList list for the new map.
        effectList.addElement(hero);

        // The TileMap is built once with a 240 by 320 view; later maps reuse the same object
        // through load.
        if (currentMap == null)
        {
            currentMap = new TileMap("/map" + mapId, 240, 320, true);
        }
        else
        {
            currentMap.load("/map" + mapId, false);
        }

        hero.onMapLoaded();

        // avoidEnabled survives the reset above, so a flight that was active before the map change is
        // switched back on here.
        if (inMap && avoidEnabled)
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
        keyDown = true;
        this.lastKey = keyCode;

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

        // Both branches end by moving to screen state 37 and refreshing the screen, whose images
        // must be loaded before that first paint.
        loadBackgrounds();
        screenState2 = 37;
        flushScreen();
    }


  void updateState()
  {
    if (!InputUtil.hasInput())
    {
      if (screenState2 == 18)
      {
        idleFrames += 1;
        if (idleFrames == 50)
          nameShift = -smallFont.stringWidth(this.itemName );
      }
      return;
    }
    switch (screenState2)
    {
    case 1:
      if (isLeftHeld())
      {
        this.previousIndex = this.menuRow;
        this.menuRow -= 1;
        if (this.menuRow < 0) this.menuRow = 6;
      }
      else if (isRightHeld())
      {
        this.previousIndex = this.menuRow;
        this.menuRow += 1;
        if (this.menuRow > 6) this.menuRow = 0;
      }
      if (isActionHeld())
      {
        switch (this.menuRow)
        {
        case 0:
          startGame(false, 0);
          break;
        case 1:
          showArchiveMenu();
          break;
        case 2:
          this.endingReady = true;
          GameMidlet.instance.release();
          GameMidlet.quit();
          break;
        case 3:
          showSoundMenu();
          break;
        case 4:
        case 5:
          this.menuItems = wrapText(helpTexts[(this.menuRow - 4)], 240 - this.countdown);
          this.scrollOffset = 0;
          this.scrolling = false;
          this.cameraTimer = 0;
          this.hasPendingSave = true;
          screenState2 = 3;
          break;
        case 6:
          screenState2 = 34;
          break;
        }
      }
      break;
    case 3:
      handleScrollInput();
      break;
    case 5:
      this.buyButton.update();
      if (isAltFireHeld())
      {
        screenState2 = gameState;
        if (screenState2 == 7)
          openSubMenu();
      }
      break;
    case 6:
      if (this.autoSave)
        this.altMenu.update();
      else
        this.battleMenu.update();
      if (isAltFireHeld())
      {
        screenState2 = gameState;
        if (screenState2 == 7)
          openSubMenu();
      }
      break;
    case 7:
      handleMenuInput();
      break;
    case 10:
      if (isActionHeld())
      {
        // first press shows the whole page, the next one turns it
        if (!this.pageFlipped)
        {
          this.pageFlipped = true;
          if (dialogLines.length - this.pageFirstLine  >= 2)
            this.typingPhase = 2;
          else
            this.typingPhase = 1;
        }
        else if (this.pageFirstLine < dialogLines.length - 2)
        {
          this.pageFlipped = false;
          this.pageFirstLine += 2;
          this.typingPhase = 0;
          this.typedChars = 0;
        }
        else
        {
          gameState = 10;
          if (Director.mode != 5)
            this.messageBox.changeMode(3);
          this.portraitImage= null;
          screenState2 = 18;
          System.gc();
        }
      }
      break;
    case 11:
      if ((isActionHeld()) && (this.animFrame <= 0))
        resetGame(0);
      break;
    case 15:
      this.battleManager.update();
      break;
    case 18:
      idleFrames = 0;
      if (Director.mode == 5)
      {
        if (isUpHeld())
        {
          hero.face(0);
          flagQ = true;
        }
        if (isDownHeld())
        {
          hero.face(1);
          flagR= true;
        }
        if (isLeftHeld())
        {
          hero.face(2);
          flagS = true;
        }
        if (isRightHeld())
        {
          hero.face(3);
          flagT = true;
        }
        if (isMenuHeld())
        {
          if (!avoidAvailable) {
            return;
          }
          if (avoidEnabled)
          {
            this.messageBox.showMessage("\u907f\u654c\u5173\u95ed", 0, true, false);
            setFlying(false);
          }
          else
          {
            this.messageBox.showMessage("\u907f\u654c\u5f00\u542f", 0, true, false);
            setFlying(true);
          }
        }
        if (isFireHeld())
        {
          loadUiImages();
          for (int i = 0; i < effects.size(); i++)
          {
            ((Actor)effects.elementAt(i)).timerOffset = System.currentTimeMillis();
          }
          screenState2 = 7;
          break;
        }if (isAltFireHeld())
        {
          showRewardMenu();
        }if ((isActionHeld()) && 
          ((this.canDefend) || (this.canAttack)))
        {
          Actor actor = this.messageBox.findActor(this.enemyType);
          if (actor != null)
          {
            if ((actor.state == 8) && (actor.name.equals(this.enemyType)))
            {
              actor.face(0);
              actor.state = 5;
            }
            if (actor.script != null)
            {
              if ((Director.mode == 5) && (actor.kind != 133))
              {
                actor.face(actor.directionTo(hero.tileX, hero.tileY, hero.direction));
              }
              this.messageBox.runScript(actor.script);
            }
          }
        }
      }break;
    case 24:
      if ((isAltFireHeld()) && (this.animFrame <= 0))
        resetGame(0);
      if (!this.scrolling)
        break;
      if (isUpHeld())
      {
        this.cameraTimer = 1;
      }
      else if (isDownHeld())
        this.cameraTimer = 2;
      break;
    case 33:
      if (isAltFireHeld() || isActionHeld())
      {
        this.cancelButton = null;
        if ((gameState == 0) || (gameState == -1))
        {
          resetGame();
        }
        else
        {
          screenState2 = gameState;
          if (screenState2 == 7)
            openSubMenu();
        }
      }if ((isRightHeld()) || (isUpHeld()))
      {
        if (gameState2 < 1)
        {
          gameState2 = (byte)(gameState2 + 1);
          if (gameState2 == 1)
          {
            playMusic(1);
          }
          else
          {
            currentScreen.stop();
            currentScreen.start();
          }
        }
        else
        {
          gameState2 = 0;
          currentScreen.close();
          currentScreen = null;
        }
        saveSettings();
        updateSoundText();
      }if ((isLeftHeld()) || (isDownHeld()))
      {
        if (gameState2 > 0)
        {
          gameState2 = (byte)(gameState2 - 1);
          if (gameState2 > 0)
          {
            currentScreen.stop();
            currentScreen.start();
          }
          else
          {
            currentScreen.close();
            currentScreen = null;
          }
        }
        else
        {
          gameState2 = 1;
          playMusic(1);
        }
        saveSettings();
        updateSoundText();
      }
      break;
    case 34:
      if (isAltFireHeld())
        screenState2 = 35;
      if (isActionHeld())
        screenState2 = 1;
      break;
    case 35:
      if (isAltFireHeld())
        this.optionSelected = true;
      if (isActionHeld())
      {
        GameMidlet.instance.release();
        GameMidlet.quit();
      }
      break;
    case 36:
      if (isAltFireHeld())
        screenState2 = 1;
      if (isActionHeld())
      {
        GameMidlet.instance.release();
        GameMidlet.quit();
      }
      break;
    case 38:
      if (isAltFireHeld())
      {
        gameState2 = 0;
        exitStage();
      }
      if (isFireHeld())
      {
        gameState2 = 1;
        exitStage();
      }
      break;
    case 40:
      if (isAltFireHeld())
      {
        releaseImages();
        screenState2 = 18;
        for (int i = 0; i < effects.size(); i++)
        {
          Actor actor = (Actor)effects.elementAt(i);
          actor.timerOffset = (System.currentTimeMillis() - actor.timerOffset);
        }
      }
      if (isActionHeld())
      {
        screenState2 = -1;
        this.menuStep= 0;
        Draw.clear();
        resetGame(0);
      }
      break;
    case 101:
      this.activeMenu.update();
      if (isAltFireHeld())
      {
        this.activeMenu = null;
        screenState2 = 18;
      }
      break;
    case 109:
      this.shopScreen.listMenu.update();
      if (isAltFireHeld())
      {
        this.shopScreen.listMenu = null;
        screenState2 = 18;
      }
      break;
    case 110:
      // confirmed purchase: send the message, then grant what was bought
      if (isFireHeld())
      {
        screenState2 = 124;
        int index;
        switch (this.mapLayerA)
        {
        case 0:
          if((!NetworkSender.send(armorName, playerName, accessoryName))){
        	  screenState2 = 18;
        	  this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
          }
          else
          {
            screenState2 = 18;
            this.messageBox.addGold(20000, true);
          }
          break;
        case 1:
        	if((!NetworkSender.send(armorName, playerName, accessoryName))){
        		screenState2 = 18;
                this.messageBox.showMessage("发送失败,请重试！", 0, true, false);	
        	}
        	else
        	{
        		screenState2 = 18;
        		avoidAvailable = true;
        		this.messageBox.showMessage("遇敌开关已获得！按9键使用，请继续游戏", 0, true, false);
        	}
        		break;
        case 2:
        	if(!NetworkSender.send(armorName, playerName, accessoryName) ||!NetworkSender.send(armorName, playerName, accessoryName) ){
        		screenState2 = 18;
        		this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
        	}
        	else
        	{
        		screenState2 = 18;
        		Director.variables[Director.indexOf("isST")] = 1;
        		saveSettings();
        	}
        	break;
          case 3:
            if ((!NetworkSender.send(armorName, playerName, accessoryName))) {
          	 screenState2 = 15;
          	 this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
          	}
            else
          	{
          	  for (index = 0; index < heroList.size(); index++)
          	  {
          	    stats[index][0] = stats[index][6];
          	    stats[index][1] = stats[index][7];
          	  }
          	  this.battleManager.resumeAfterRevive();
          	  }
            break;
          case 4:
        	 if((!NetworkSender.send(armorName, playerName, accessoryName)))
        	 {
        		 screenState2 = 15;
        		 this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
        	 }
        	 else{
        		 this.battleManager.applyPurchase();
        		 screenState2 = 15;
        	 }
        	 break;
          case 5:
          	if((!NetworkSender.send(armorName, playerName, accessoryName)))
        	 {
        		 screenState2 = 18;
        		 this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
        	 }
        	 else{
        		screenState2 = 18;
        		this.difficulty2 = 1;
        		this.messageBox.showMessage("经验已调整为初始设定值的2倍，请继续游戏", 0, true, false);
         		}
        	 break;
          case 6:
         	if((!NetworkSender.send(armorName, playerName, accessoryName)))
       	 {
       		 screenState2 = 18;
       		 this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
       	 }
       	 else{
       		screenState2 = 18;
       		for (index = 0; index < heroList.size(); index++)
        	    {
      		 levelUp(((Item)heroList.elementAt(index )).id);
      	     levelUp(((Item)heroList.elementAt(index )).id);
        	    }
       		this.messageBox.showMessage("全角色等级提升2级，请继续游戏", 0, true, false);
        		}
       	 break;
          case 7:
         	if((!NetworkSender.send(armorName, playerName, accessoryName)))
       	 {
       		 screenState2 = 18;
       		 this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
       	 }
       	 else{
       		screenState2 = 18;
       		for (index = 0; index < heroList.size(); index++)
        	    {
      		 levelUp(index );
      	     levelUp(index );
        	    }
       		this.messageBox.showMessage("全角色等级提升2级，请继续游戏", 0, true, false);
        		}
       	 break;
          case 8:
         	if((!NetworkSender.send(armorName, playerName, accessoryName))){
    	        		 screenState2 = 18;
    	    		 this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
    	    	 }
    	    	 else{
    	    		 screenState2 = 18;
    	    		 for(index=0;index<5;index++)
    	    		 {
    	    			 int i =0;
    	    			  i = Draw.random(0, 47);
    	    			  this.messageBox.addItem(i , 1, false);
    	    		 }
    	    		 this.messageBox.showMessage("已成功购买《骑士》幸福大礼包，得到5样物品请查收",0, true, false);
    	    		 }
    	    	 break;
          case 9:
         	if((!NetworkSender.send(armorName, playerName, accessoryName)))
       	 {
       		 screenState2 = 18;
       		 this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
       	 }
       	 else{
       		for (index = 0; index < heroList.size(); index++)
       	  {
       	    stats[index][0] = stats[index][6];
       	    stats[index][1] = stats[index][7];
       	  }
       	  this.battleManager.resumeAfterRevive();
       		}
       	 break;
          case 18:
          	if((!NetworkSender.send(armorName, playerName, accessoryName)))
        	 {
        		 screenState2 = 18;
        		 this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
        	 }
        	 else{
        		screenState2 = 18;
        		this.messageBox.addGold(20000, false);
        		}
        	 break;
          case 16:
          	if((!NetworkSender.send(armorName, playerName, accessoryName)))
        	 {
        		 screenState2 = 18;
        		 this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
        	 }
        	 break;
          case 17:
          	if((!NetworkSender.send(armorName, playerName, accessoryName)))
        	 {
        		 screenState2 = 18;
        		 this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
        	 }
        	 else{
        		screenState2 = 18;
        		this.ambushEnabled= true;
        		}
        	 break;
       }
      }if (isAltFireHeld())
      {
        if ((this.mapLayerA == 3) || (this.mapLayerA == 4))
        {
          screenState2 = 15;
          return;
        }

        screenState2 = 18;
      }

      if((isUpHeld() )&&(this.fadeY > 0))
      {
    	  this.fadeY -= 1;
      }
      if((isDownHeld() )&&(this.fadeY < this.fadeSpeed))
      {
    	  this.fadeY += 1;
      }
      break;
    case 111:
      this.shopScreen.detailMenu.update();
      if (isAltFireHeld())
      {
        this.shopScreen.detailMenu  = null;
        this.shopScreen.itemMenu.activate();
        screenState2 = 112;
      }break;
    case 112:
      if (!muted)
        this.shopScreen.itemMenu.update();
      else
      {
        if (isLeftHeld())
        {
          buyAmount -= 1;
          if (buyAmount < 0)
            buyAmount = 0;
        }
        if (isRightHeld())
        {
          buyAmount += 1;
          if (this.shopScreen.tradeMode != 0)
          {
            // cannot sell more than is owned
            if (buyAmount > dataIndex[shopItemIds[this.shopScreen.listIndex]])
            {
              buyAmount = dataIndex[shopItemIds[this.shopScreen.listIndex]];
            }
          }
          else if (this.gold - shopPrices[this.shopScreen.listIndex] * buyAmount < 0)
          {
            // cannot buy more than the gold allows
            buyAmount -= 1;
          }
        }if (isUpHeld())
        {
        }if (isDownHeld())
        {
        }
        this.shopScreen.itemMenu.update();
      }if (!isAltFireHeld()) break;
      // back to the list disarms the trade (itemMenu is that list, so it stays)
      muted = false;
      buyAmount = 0;
      this.shopScreen.listMenu.activate();
      screenState2 = 109;break;
    case 114:
      this.purchaseChoice = ((byte)this.confirmMenu.selectedIndex());
      if (isActionHeld())
        if(this.purchaseChoice == 0)
        {
        	 buildPurchasePrompt(0);
        }else
        	if(this.purchaseChoice == 1)
        	{
        		if(avoidAvailable ==false)
        		{
        			 buildPurchasePrompt(1);
        		}
        		else{
        			screenState2 = 18;
        			this.messageBox.showMessage("避敌功能已获得，按9键使用！", 0, true, false);
        		}
        	}else
        		if(this.purchaseChoice == 2)
            	{
        			 if(this.difficulty2 != 0)
                	 {
                	 return;
                	 }
        			 buildPurchasePrompt(5);
        		}else
        			if(this.purchaseChoice == 3)
                	{
        				if(this.dialogOpen){
        					buildPurchasePrompt(6);
        				}else{
        				screenState2 = 18;
        				this.messageBox.showMessage("角色等级已满！", 0, true, false);	
        				}
                	}
      this.confirmMenu.update();
      if (isAltFireHeld())
      {
        this.confirmMenu = null;
        screenState2 = 18;
      }break;
    case 115:
      if (isActionHeld())
      {
        int choice = this.equipButton.selectedIndex();
        switch(this.purchaseChoice)
        {
        case 1:
          switch (choice)
          {
          case 1:
        	  if(this.difficulty2 == 0){
        		  this.messageBox.showMessage("发送一条短信将战斗获得的经验值调整为初始设定值的2倍！", 0, true, false);
        	  }else if(this.difficulty2 == 1){
        		  this.messageBox.showMessage("发送一条短信将战斗获得的经验值调整为初始设定值的5倍！", 0, true, false);
        		  }
            break;
          case 2:
            this.equipButton = null;
            this.confirmMenu.activate();
            screenState2 = 114;
          }

          break;
        case 2:
        	 switch (choice)
             {
        	 case 1:
            	  if(this.cellIndex == 0){
            		  this.messageBox.showMessage("发送一条短信将战斗获得的金钱调整为初始设定值的2倍！", 0, true, false);
            	  }else if(this.cellIndex == 1){
            		  this.messageBox.showMessage("发送一条短信将战斗获得的金钱调整为初始设定值的5倍！", 0, true, false);
            		  }
            	  break;
        	 case 2:
                 this.equipButton = null;
                 this.confirmMenu.activate();
                 screenState2 = 114;
        	 }
        	 break;
          case 3:
        	  switch(choice)
        	      {
                	  case 1 :this.messageBox.showMessage("发送一条短信将获得的即时存档的功能！", 0, true, false);break;
                	  case 2 :this.equipButton = null;
                      this.confirmMenu.activate();
                      screenState2 = 114;
                      break;
                  }
        break;
        case 4:
            switch(choice)
        	{
        	     case 1: if (busyFlag == 0)
                	 { this.messageBox.showMessage("发送一条短信将战斗获得的战力调整为初始设定值的2倍！", 0, true, false);}
                	 else if(busyFlag == 1){this.messageBox.showMessage("发送一条短信将战斗获得的战力调整为初始设定值的5倍！", 0, true, false);}
                	 break;
        	     case 2: this.equipButton = null;
                         this.confirmMenu.activate();
                         screenState2 = 114;
                         break;
              }
            break;
        case 5:
        	switch(choice)
        	{
        	case 1 :this.messageBox.showMessage("发送一条短信将全体角色等级提升2级", 0, true, false);break;
        	case 2:this.equipButton = null;
            this.confirmMenu.activate();
            screenState2 = 114;
            break;
        	}
        	break;
        case 6:
        	switch(choice)
        	{
        	case 1 :this.messageBox.showMessage("购买《骑士》幸福大礼包，随机获得5件物品道具", 0, true, false);break;
        	case 2:this.equipButton = null;
            this.confirmMenu.activate();
            screenState2 = 114;
            break;
        	}
        	break;
        case 7:
        	switch(choice)
        	{
        	case 6 :this.messageBox.showMessage("购买顶级魔石一颗", 0, true, false);break;
        	case 7:this.equipButton = null;
            this.confirmMenu.activate();
            screenState2 = 114;
            break;
        	}
        	break;
        case 8:
        	switch(choice)
        	{
        	case 1 :this.messageBox.showMessage("发送一条短信将得到木板2块", 0, true, false);break;
        	case 2:this.equipButton = null;
            this.confirmMenu.activate();
            screenState2 = 114;
            break;
        	}
        	break;
        case 9:
            switch(choice)
        	{
        	    case 0: if(this.ambushEnabled)
        	    	{
        	    	if(this.ambushOn)
        	    	{ this.ambushOn = false;
        	    	  this.confirmMenu.items [9] = "遇敌开关(已关闭)";
        	    	}else{
        	    		this.ambushOn = true;
        	    		this.confirmMenu.items[9] = "遇敌开关(已开启)";}
        	    		this.equipButton = null;
                        this.confirmMenu.activate();
                        screenState2 = 114;
        	    	}
        	    	break;
        	    case 1: if(this.ambushEnabled){
        	    	this.messageBox.showMessage("开启遇敌开关遇到敌人将不会进入战斗，关闭回复正常", 0, true, false);}
        	    	else{
        	    	this.messageBox.showMessage("发送一条短信购买遇敌开关功能", 0, true, false);
        	    	}
        	    	break;
        	    case 2:this.equipButton = null;
                       this.confirmMenu.activate();
                       screenState2 = 114;
                        break;
        	}
        	break;
        case 10:
        	switch(choice)
        	{
        	case 1 :this.messageBox.showMessage("发送一条短信将得到20000G", 0, true, false);break;
        	case 2:this.equipButton = null;
            this.confirmMenu.activate();
            screenState2 = 114;
            break;
        	}
        	break;

        }

      }if (this.equipButton != null)
        this.equipButton.update();
      if (!isAltFireHeld())
        break;
      this.equipButton  = null;
      this.confirmMenu.activate();
      screenState2 = 114;break;
    case 116:
      if (isActionHeld())
        switch (this.aboutMenu.selectedIndex())
        {
        case 0:
          buildPurchasePrompt(3);
          break;
        case 1:
          screenState2 = 15;
          this.battleManager.declinePurchase();
          this.aboutMenu = null;
        }
      if (this.aboutMenu != null)
        this.aboutMenu.update();
      break;
    case 117:
      if (isActionHeld())
        switch (this.exitButton .selectedIndex())
        {
        case 0:
          buildPurchasePrompt(2);
          break;
        case 1:
          screenState2 = 18;
          this.exitButton  = null;
        }
      if (this.exitButton  != null)
        this.exitButton .update();
      break;
    case 126:
      if (isAltFireHeld())
      {
        if (gameState2 != 0)
          if (cinematic)
            playMusic(2);
          else
            playMusic(1);
        screenState2 = previousState;
      }
    }
  }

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
                shopScreen.listIndex = shopScreen.listMenu.selectedIndex();
                shopScreen.detailMenu = null;
                screenState2 = 112;
                // the first selection only arms the trade, the second one carries it out
                if (!muted) {
                    muted = true;
                } else if (shopScreen.tabIndex == 0) {
                    // Total cost is price times quantity: with 500 gold, price 120 and quantity 5,
                    // 500 - 600 < 0, so the buy is refused and the trade is disarmed.
                    if (gold - (shopPrices[shopScreen.listIndex] * buyAmount) < 0) {
                        messageBox.showMessage("真遗憾，钱不够！", 0, true, false);
                        muted = false;
                        buyAmount = 0;
                    } else {
                        // Charges and adds one unit per pass through messageBox, so a quantity of
                        // 3 means three gold changes and three single-item additions.
                        for (int i = 0; i < buyAmount; ++i) {
                            messageBox.addGold(-shopPrices[shopScreen.listIndex], false);
                            messageBox.addItem(shopItemIds[shopScreen.listIndex], 1, false);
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
                        messageBox.addGold(shopPrices[shopScreen.listIndex], false);
                        --dataIndex[shopItemIds[shopScreen.listIndex]];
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
                    resetGame(1);
                    startGame(true, option);
                }
            } else if ((Menu) target == altMenu) {
                // Overwrite prompt: option 0 saves into the slot remembered in battleMenu.selectedIndex,
                // and any other option clears the pending flag and closes the slot menu.
                if (option == 0) {
                    saveGame(battleMenu.selectedIndex);
                    releaseImages();
                    screenState2 = 18; // saved: back on the map, where the notice shows
                } else {
                    autoSave = false;
                    battleMenu.activate();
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
                        screenState2 = 18;
                    } else {
                        // the slot already holds a save: ask before overwriting it
                        autoSave = true;
                        String[] labels = new String[] {
                                "确定覆盖存档", "取消覆盖存档"
                              };
                        altMenu = new Menu(this, labels, 0, 40, labels.length,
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
                int selected = activeMenu.selectedIndex();
                activeMenu = null;
                screenState2 = 18;
                Director.setFlag("optionIndex", selected);
                messageBox.setState(heroName);
            } else if ((Menu) target == battleManager.actionMenu) {
                battleManager.onSelect(option);
            } else if ((Menu) target == backButton) {
                // Acts on the hero currently selected by menuHeroIndex; only option 0 does anything
                // beyond closing the menu.
                int heroId = ((Item) heroList.elementAt(menuHeroIndex)).id;
                backButton = null;
                screenState2 = 7;
                switch (option) {
                case 0:
                    if (cursor == 1) {
                        // The hero's level (stats entry 8) must reach the item's stat 6. The old
                        // item's effect is removed with -1 before the slot changes and the new one
                        // is applied with +1, so the bonuses never stack.
                        if (stats[heroId][8] >= getItemData(currentItems[tileKind], 6)) {
                            applyEquipmentStats(heroId, equipSlots[heroId][mapMax], -1);
                            equipSlots[heroId][mapMax] = currentItems[tileKind];
                            applyEquipmentStats(heroId, equipSlots[heroId][mapMax], 1);
                        } else {
                            messageBox.showMessage("等级不足无法装备", 0, true, false);
                        }

                        currentItems = null;
                    } else if (cursor == 2) {
                        applyItem(heroId, tileAlt[tileKind]);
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
    void closeOverlay() {
        if (battleManager.optionsPanel != null) {
            battleManager.optionsPanel.activate();
            battleManager.optionsPanel.closed = true;
        }

        activeMenu = null;
        waitElapsed = 0;
        if (!cinematic) {
            messageBox.setState(3);
        }

        Draw.clear();
        if (gameState == 112) {
            // The buy tab keeps its list; the sell tab drops its list and rebuilds it, because
            // selling changes the owned counts.
            if (shopScreen.tabIndex == 0) {
                screenState2 = 112;
                shopScreen.listMenu.activate();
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
                equipButton.activate();
            }

            if (gameState == 125) {
                helpButton.activate();
            }

            if (gameState == 111) {
                shopScreen.detailMenu.activate();
            }
        }

    }



    /**
     * Fills saveSlotInfo[slot] from the leading UTF string of record 1; slot must be 0 to 2 to
     * fit both label arrays. Any exception is swallowed and leaves the previous label in place.
     */
    public void loadSaveInfo(int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore("suitang" + slot, true);
            if (store.getNumRecords() <= 0) {
                saveSlotInfo[slot] = saveSlotNames[slot] + " " + "没有存档";
                store.closeRecordStore();
            } else {
                byte[] record = store.getRecord(1);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                DataInputStream dataStream = new DataInputStream(byteStream);
                this.saveTitle = dataStream.readUTF();
                saveSlotInfo[slot] = saveSlotNames[slot] + "  " + this.saveTitle;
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
     * The item category is getItemData(itemId, 2): categories 4 and 5 add stats 7 and 8 as flat
     * amounts, and categories 6 and 7 add them as percentages of the maxima. Afterwards one copy
     * is used up.
     */
    void applyItem(int heroId, int itemId) {
        if (getItemData(itemId, 2) == 4 || getItemData(itemId, 2) == 5) {
            stats[heroId][0] += getItemData(itemId, 7);
            stats[heroId][1] += getItemData(itemId, 8);
        }

        // percentage-based restore
        if (getItemData(itemId, 2) == 6 || getItemData(itemId, 2) == 7) {
            // Integer math truncates: with a maximum of 200 and a stat of 30, this adds 30*200/100
            // = 60; with a maximum of 33 and a stat of 15, it adds 495/100 = 4.
            stats[heroId][0] += getItemData(itemId, 7) * stats[heroId][6] / 100;
            stats[heroId][1] += getItemData(itemId, 8) * stats[heroId][7] / 100;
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
            dataBlock = getUsableItems();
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
     * Runs its loads only while loadingBackground is null, so repeated calls do nothing once the images
     * are present.
     */
    void loadBackgrounds() {
        if (loadingBackground == null) {
            loadingBackground = loadImage("bg2", 4, null);
            this.images = new Image[6];

            for (int i = 0; i < 6; ++i) {
                this.images[i] = loadImage("logo" + i, 4, null);
            }

            this.logo51Image = loadImage("logo51", 4, null);
            this.logo52Image = loadImage("logo52", 4, null);
        }

    }


    /**
     * Each image is loaded only if it is missing, so calling this after releaseImages reloads just
     * what was freed. Type 4 maps a name like "jiao" to "/Ui/jiao.p".
     */
    void loadUiImages() {
        if (panelBackground == null) {
            panelBackground = loadImage("kuang1", 4, null);
        }

        if (iconShield == null) {
            iconShield = loadImage("jiao", 4, null);
        }

        if (iconHelm == null) {
            iconHelm = loadImage("button1", 4, null);
        }

        if (iconBoots == null) {
            iconBoots = loadImage("menu1", 4, null);
        }

        if (confirmIcon == null) {
            confirmIcon = loadImage("back", 4, null);
        }

        if (cancelIcon == null) {
            cancelIcon = loadImage("enter", 4, null);
        }

        if (iconPotion == null) {
            iconPotion = loadImage("word01", 4, null);
        }

        if (iconScroll == null) {
            iconScroll = loadImage("word03", 4, null);
        }

        if (iconCoin == null) {
            iconCoin = loadImage("word02", 4, null);
        }

        if (barImage == null) {
            barImage = loadImage("button2", 4, null);
        }

        if (slotImage == null) {
            slotImage = loadImage("button3", 4, null);
        }

        if (digitImage == null) {
            digitImage = loadImage("num1", 4, null);
        }

        if (bonusImage == null) {
            bonusImage = loadImage("num2", 4, null);
        }

        if (dividerImage == null) {
            dividerImage = loadImage("t1", 4, null);
        }

        if (iconWind == null) {
            iconWind = loadImage("t2", 4, null);
        }

        if (expBarImage == null) {
            expBarImage = loadImage("t3", 4, null);
        }

        if (goldIcon == null) {
            goldIcon = loadImage("lv", 4, null);
        }

        if (heroPortraitStrip == null) {
            heroPortraitStrip = loadImage("name1", 4, null);
        }

        if (iconWood == null) {
            iconWood = loadImage("name2", 4, null);
        }

        if (iconMetal == null) {
            iconMetal = loadImage("icons", 4, null);
        }

        if (gridSheet == null) {
            gridSheet = loadImage("system", 4, null);
        }

        if (iconSpirit == null) {
            iconSpirit = loadImage("zhan", 4, null);
        }

        if (dotSheet == null) {
            dotSheet = loadImage("battle", 4, null);
        }

        if (iconBadge == null) {
            iconBadge = loadImage("right", 4, null);
        }

        if (heroPortraits == null) {
            heroPortraits = new Image[6];

            for (int i = 0; i < heroPortraits.length; ++i) {
                heroPortraits[i] = loadImage("gamemenuhead" + i, 4, null);
            }
        }

        // Fresh helper menus and text box are created on every call, even when the images were
        // already loaded.
        itemList = new Menu((GameCanvas) null, (String[]) null, 0, 0, 1, 1, 10);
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
        menuHeroIndex = 0;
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
        String[] labels = new String[] {saveSlotInfo[0], saveSlotInfo[1]};
        battleMenu = new Menu(this, labels, 0, 0, 3, 1, 215);
        battleMenu.centered = true;
        battleMenu.reset();
        battleMenu.open();
        battleMenu.activate();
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
        cancelButton.activate();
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
            this.buyButton = new Menu(this, saveSlotInfo, 0, 0, 3, 1, 215);
        } else {
            this.buyButton = new Menu(this, saveSlotInfo, 0, 0, 3, 1, 215);
        }

        this.buyButton.modal = true;
        this.buyButton.centered = true;
        this.buyButton.reset();
        this.buyButton.open();
        this.buyButton.activate();
        gameState = screenState2;
        screenState2 = 5;
    }


    /**
     * Unlike the other menus, this one does not update gameState; it opens menuLabels as a
     * resident menu in state 101.
     */
    void showOptionMenu() {
        this.activeMenu = new Menu(this, this.menuLabels, 0, 40,
                                               this.menuLabels.length, 1, 130);
        this.activeMenu.open();
        this.activeMenu.resident = true;
        screenState2 = 101;
    }


    /**
     * Returns the free item ids that the selected hero can wear in slotType, or null when none
     * match. Candidates are items of category 3 or lower that have at least one free copy after
     * updateItemCounts.
     */
    byte[] getEquipmentIds(int slotType) {
        this.updateItemCounts();
        int heroId = ((Item) heroList.elementAt(menuHeroIndex)).id;
        int count = 0;
        byte[] result = null;
        Object placeholder = null;
        byte[] found = new byte[dataIndex.length];

        for (int itemId = 0; itemId < dataIndex.length; ++itemId) {
            if (getItemData(itemId, 2) <= 3 && dataOffset[itemId] > 0) {
                // Item id 4 is checked against the items owned by hero 0.
                if (heroId == 4) {
                    heroId = 0;
                }

                // items for this hero or for everyone (99), of the asked slot type
                if ((getItemData(itemId, 1) == heroId
                     || getItemData(itemId, 1) == 99)
                        && (getItemData(itemId, 2) == slotType && slotType < 4
                            || getItemData(itemId, 2) == -1 && slotType == 4)) {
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

    /*
     * Draws every screen of the game onto an MIDP Canvas, choosing what to paint from the static
     * screen code screenState2. renderFrame first draws a world layer for map-like states: the map
     * back, the depth-sorted actors in effectList, then the map front. It then draws a per-state
     * overlay, the soft-key labels from drawSoftKeys, and an optional full-screen flash. Camera
     * offsets, actor lists, the stats table and actionCache are static and shared with other classes.
     * loadAction fills actionCache, and clearCaches releases and empties it together with both actor
     * lists. Several branches step counters while painting, so each paint call also advances the
     * animations.
     */


   /**
    * Returns the animation for an action path and reuses the cached entry when one exists. For
    * example, "Item" becomes the key "/action/hero.an" plus animNames. If a cached entry has lost
    * its frames (frames == null), each frame is reloaded through loadImage with mode 3, taking the
    * matching animNames entry or null. A non-null animNames must be at least as long as fileNames,
    * or indexing fails. A missing entry is built by Animation.load and stored under the same key.
    */
   static Animation loadAction(String actionPath, String[] fileNames, String[] animNames)
  {
    String cacheKey = "/action/" + actionPath.toLowerCase() + ".an";
    Animation action;
    if (actionCache.containsKey(cacheKey + animNames)) {
      action = (Animation)actionCache.get(cacheKey + animNames);
      if (action.frames == null) {
        action.frames = new Image[fileNames.length];
        for (int i = 0; i < fileNames.length; i++) {
          if (animNames == null)
            action.frames[i] = loadImage(fileNames[i], 3, null);
          else
            action.frames[i] = loadImage(fileNames[i], 3, animNames[i]);
        }
      }
    }
    else {
      action = Animation.load(cacheKey, fileNames, animNames);
      actionCache.put(cacheKey + animNames, action);
    }
    return action;
  }


  void clearCaches()
  {
    // Each actor is released before the vector is emptied, because the references are lost after
    // removeAllElements.
    for (int i = 0; i < effectList.size(); i++) {
      ((Actor)effectList.elementAt(i)).release();
    }
    effectList.removeAllElements();
    effects.removeAllElements();

    // Clearing the cache makes every later loadAction call rebuild its animation through
    // Animation.load.
    actionCache.clear();

    Draw.reset();
  }


   /**
    * Draws the two confirm labels for screens 34 and 35 and nothing for any other state. The
    * labels sit 5 px above the normal soft-key row, one left-aligned at x 2 and one right-aligned
    * 2 px from the edge. The two screens use the same strings' positions but swap the green
    * (65280) and red (16711680) colours.
    */
   void drawExitConfirm(Graphics g)
  {
    this.footerText = null;
    this.headerText = null;
    this.centerLabel = null;
    // The clip is reset because earlier drawing in the frame may have narrowed it.
    g.setClip(0, 0, 240, 320);
    int buttonY = 320 - fontHeight;
    switch (screenState2) {
    case 34:
      this.headerText = "是";
      this.footerText = "否";

      drawBorderedText(g, this.footerText, 2, buttonY - 5, colorGreen, 0, smallFont);
      drawBorderedText(g, this.headerText, 240 - smallFont
        .stringWidth(this.headerText) - 2, buttonY - 5, colorRed, 0, 
        smallFont);
      break;
    case 35:
      this.headerText = "退出";
      this.footerText = "确定";

      drawBorderedText(g, this.footerText, 2, buttonY - 5, colorRed, 0, smallFont);
      drawBorderedText(g, this.headerText, 240 - smallFont
        .stringWidth(this.headerText) - 2, buttonY - 5, colorGreen, 0, smallFont);
    }
  }


   /**
    * Chooses the left (footer), right (header) and centre labels for the current screen, then
    * draws each in two passes: a backgroundColor shadow 1 px up and left, then white text. The
    * labels are cleared first, so a state with no case shows no soft keys.
    */
   void drawSoftKeys(Graphics g)
  {
    this.footerText = null;
    this.headerText = null;
    this.centerLabel = null;
    g.setClip(0, 0, 240, 320);
    switch (screenState2) {
    case 3:
    case 5:
    case 6:
    case 33:
    case 101:
    case 108:
    case 109:
    case 111:
    case 112:
    case 126:
      this.headerText = "返回";
      break;
    case 15:
      // In the battle screen a back label appears only in phases 2, 6 and 18.
      switch (BattleScreen.phase) {
      case 2:
      case 6:
      case 18:
        this.headerText = "返回";
      }
      break;
    case 18:
      // Map labels appear only when Director.mode is 5. The right label becomes an empty string
      // when hasRecord is false, and the centre label shows only while avoidAvailable is set,
      // reflecting avoidEnabled.
      if (Director.mode == 5) {
        this.footerText = "菜单";
        this.headerText = "商城";
        if (!hasRecord) this.headerText = "";

        if (avoidAvailable) {
          this.centerLabel = avoidEnabled ? "关闭避敌" : "开启避敌";
        }
      }
      break;
    case 24:
      this.headerText = "跳过";
      break;
    case 36:
    case 40:
      this.headerText = "返回";
      this.footerText = "确定";
      break;
    case 110:
    case 114:
    case 115:
      this.footerText = "确定";
      this.headerText = "返回";
      break;
    }

    int textY = 320 - fontHeight;
    int dialogInset = 0;
    // During cinematics the labels are raised 35 px, except on screens 110 and 126.
    if (cinematic && screenState2 != 110 && screenState2 != 126) {
      textY = 320 - fontHeight - 35 - dialogInset;
    }

    // shadow pass
    g.setColor(backgroundColor);
    if (this.footerText != null)
    {
      g.drawString(this.footerText, 2, textY - 2, 20);
    }
    // A "返回" header gets no shadow except on screens 110, 114 and 115. Other headers always get
    // one.
    if ((this.headerText != null) && ((!this.headerText.equals("返回")) || (screenState2 == 110) || 
      (screenState2 == 114) || (screenState2 == 115))) {
      g.drawString(this.headerText, 240 - smallFont
        .stringWidth(this.headerText) - 2, textY - 2, 20);
    }

    if (this.centerLabel != null) {
      // - binds tighter than >>, so this is (240 - width) / 2. For example, width 48 gives 96, and
      // the shadow is drawn at 94.
      g.drawString(this.centerLabel, (240 - smallFont
        .stringWidth(this.centerLabel) >> 1) - 2, textY - 2, 
        20);
    }

    g.setColor(colorWhite);
    if (this.footerText != null)
    {
      g.drawString(this.footerText, 3, textY - 1, 20);
    }
    if (this.headerText != null) {
      // A "返回" header is drawn as text only on the listed screens. Elsewhere paintFooter is called
      // in its place.
      if ((!this.headerText.equals("返回")) || (screenState2 == 110) || (screenState2 == 114) || (screenState2 == 115) || 
        (screenState2 == 34) || (screenState2 == 40) || (screenState2 == 36) || 
        (screenState2 == 37) || (screenState2 == 38) || (screenState2 == 35))
      {
        g.drawString(this.headerText, 240 - smallFont
          .stringWidth(this.headerText) - 1, textY - 1, 20);
      } else {
        drawSoftKey(g);
      }

    }

    if (this.centerLabel != null)
      g.drawString(this.centerLabel, (240 - smallFont
        .stringWidth(this.centerLabel) >> 1) - 1, textY - 1, 20);
  }


   /**
    * Draws the actors in effectList back to front. The depth of each actor is posY plus
    * info.speed, and type 7 is forced to -50 so it sorts first and lies under everything else.
    */
   void drawSprites(Graphics g)
  {
    int[] layers = new int[effectList.size()];
    int[] drawOrder = new int[effectList.size()];
    for (int i = 0; i < layers.length; i++) {
      layers[i] = ((Actor)effectList.elementAt(i)).y + ((Actor)effectList.elementAt(i)).info.speed;
      if (((Actor)effectList.elementAt(i)).kind == 7) {
        layers[i] = -50;
      }
      drawOrder[i] = i;
    }

    // selection sort by depth so lower sprites are drawn later
    for (int i = 0; i < effectList.size() - 1; i++) {
      int minVal = layers[i];
      int minObj = drawOrder[i];
      int minIndex = i;
      for (int j = i + 1; j < effectList.size(); j++) {
        if (layers[j] < minVal) {
          minVal = layers[j];
          minObj = drawOrder[j];
          minIndex = j;
        }
      }

      layers[minIndex] = layers[i];
      layers[i] = minVal;
      drawOrder[minIndex] = drawOrder[i];
      drawOrder[i] = minObj;
    }

    for (int i = 0; i < drawOrder.length; i++) {
      Actor sprite = (Actor)effectList.elementAt(drawOrder[i]);

      // Type 4 actors are never drawn here, and actors that fail isOnScreen are skipped.
      if (sprite.kind != 4) {
        if (isOnScreen(sprite))
        {
          sprite.draw(g, sprite.x + cameraX, sprite.y + 
            cameraY);
          // The hitbox is shown only while eventPending is set and the actor is selectable. It is
          // a hitboxWidth by hitboxHeight rectangle centred on the actor in screen space.
          if ((!eventPending) || (!sprite.selectable)) continue;
          g.setClip(0, 0, 240, 320);
          g.setColor(colorRed);
          g.drawRect(sprite.x + sprite.width / 2 + cameraX - hitboxWidth / 2, 
            sprite.y + sprite.height / 2 + cameraY - hitboxHeight / 2, 
            hitboxWidth, hitboxHeight);
          // The overlap test uses world coordinates without the camera offset. In map mode 5,
          // touching the hero shows blankText in messageBox.
          if ((Director.mode == 5) && 
            (hero.overlaps(sprite.x + sprite.width / 2 - hitboxWidth / 2, 
            sprite.y + sprite.height / 2 - hitboxHeight / 2, 
            hitboxWidth, hitboxHeight)))
            messageBox.show(blankText);
        }
      }
    }
  }


   public void paint(Graphics g)
  {
    renderFrame(g);
  }


   /**
    * Paints one frame and advances the animation counters. The first switch draws the shared world
    * layer, cinematic mode then blacks out everything drawn so far and lets battleManager draw,
    * the second switch draws the screen overlay, and soft keys and the flash come last.
    */
   public void renderFrame(Graphics g)
  {
    g.setFont(smallFont);
    if (this.currentMap != null)
      this.currentMap.setOffset(-cameraX, -cameraY);
    switch (screenState2) {
    case 1:
      drawTitleMenu(g);
      break;
    case 7:
    case 10:
    case 11:
    case 12:
    case 18:
    case 23:
    case 33:
    case 101:
    case 109:
    case 111:
    case 112:
    case 114:
    case 115:
    case 117:
    case 125:
    case 126:
      // Screen 11 skips the world layer while gameState is 15. The other listed screens always
      // clear to black first.
      if ((gameState != 15) || (screenState2 != 11)) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        if (!hideBackground) {
          if ((!hideSprites) && (this.currentMap != null) && (screenState2 != 126)) {
            this.currentMap.drawBack(g, 0, 0);
          }
          // Screen 126 keeps the black clear but never draws the map or the actors.
          if (screenState2 != 126) {
            drawSprites(g);
          }
          if ((!hideSprites) && (this.currentMap != null) && (screenState2 != 126)) {
            this.currentMap.drawFront(g, 0, 0);
          }
        }

        if (cmdEnabled) {
          for (int i = 0; i < heroList.size(); i++) {
            Item hero = (Item)heroList.elementAt(i);
            int hp = stats[hero.id][0];

            // Each listed hero's column-0 value drops by cmdStep per frame but never below 1. For
            // example, 3 with step 1 goes 3, 2, 1 and then stays at 1.
            if (hp - cmdStep >= 1) {
              stats[hero.id][0] -= cmdStep;
            }
          }

          cmdIndex += 1;
          if (cmdIndex > 1000) cmdIndex = 0;
          // cmdIndex wraps after 1000, and the red border is drawn on 4 frames of every 10.
          if (cmdIndex % 10 < 4) {
            int lineThickness = 10;
            g.setClip(0, 0, 240, 320);
            g.setColor(colorRed);
            g.fillRect(0, 0, 240, lineThickness);
            g.fillRect(0, 320 - lineThickness, 240, 
              lineThickness);
            g.fillRect(0, 0, lineThickness, 320);
            g.fillRect(240 - lineThickness, 0, lineThickness, 
              320);
          }

          // The effect sprite is drawn four times, 80 px apart, at y 330.
          for (int i = 0; i < 4; i++) {
            this.effectSystem.draw(g, i * 80, 330);
          }

          this.effectSystem.frame += 1;
          short animFrames = this.effectSystem.anim.sequences[this.effectSystem.index].duration;
          // The frame wraps to 0 once it passes the duration of the current sequence.
          if (this.effectSystem.frame > animFrames - 1) {
            this.effectSystem.frame = 0;
          }
        }

        if (this.itemName != null)
        {
          // The x offset uses nameShift capped at 3, and the y offset starts once nameShift passes
          // 100. For example, -60 puts the text 60 px right of its resting place at 240 - width -
          // 3.
          drawOutlinedText(g, this.itemName, 240 - smallFont
            .stringWidth(this.itemName) - (nameShift < 3 ? nameShift : 3), 2 - (nameShift < 100 ? 0 : nameShift - 100), 0, 
            colorYellow, smallFont);
          if (nameShift < 500) {
            nameShift += 2;
            // After 50 idle frames the shift is held at 80, so the name rests on screen instead of
            // lifting away.
            if ((idleFrames > 50) && (nameShift > 80))
              nameShift = 80;
          }
        }
      }
      break;
    default:
      break;
    }

    // Cinematic mode paints over the world layer completely before battleManager draws.
    if (cinematic) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      this.battleManager.draw(g);
    }

    switch (screenState2) {
    case 0:
      drawTitle(g);
      break;
    case 2:
      drawLogo(g);
      break;
    case 3:
      drawScrollingText(g);
      break;
    case 5:
      this.buyButton.draw(g);
      break;
    case 6:
      // autoSave selects altMenu in place of battleMenu. Only the chosen menu needs to be
      // non-null.
      if (!this.autoSave)
        this.battleMenu.draw(g);
      else
        this.altMenu.draw(g);
      break;
    case 7:
      drawMenuScreen(g);
      if (this.backButton != null) {
        this.backButton.draw(g);
      }
      break;
    case 10:
      drawDialogText(g, 270, 50);
      break;
    case 11:
    case 12:
      if (gameState == 7) {
        drawMenuScreen(g);
      }
      if (this.optionMenu != null) {
        if (this.clearBackground) {
          g.setColor(0);
          g.setClip(0, 0, 240, 320);
          g.fillRect(0, 0, 240, 320);
        }
        // gameOverLines must be non-null here, and the menu is skipped when it is empty.
        if (gameOverLines.length > 0)
          this.optionMenu.draw(g);
      }
      g.setClip(0, 0, 240, 320);
      this.drawCounter += 1;
      break;
    case 24:
      g.setColor(0);
      g.setClip(0, 0, 240, 320);
      g.fillRect(0, 0, 240, 320);
      if (introPhase == 0) {
        // Integer division happens before the multiply. For example, an image 600 wide gives (360
        // / 180) * (180 - 30) = 300, so x = -420, reaching -480 when iconSize hits 0.
        Draw.drawImage(g, introImages[0], 
          -120 - (introImages[0].getWidth() - 240) / 180 * (180 - iconSize), 60, 0);

        Draw.drawImage(g, introImages[1], 
          0 - iconSize, 40, 0);

        // iconSize falls by 2 per frame from 30, taking 15 frames, while introImages[1] slides
        // from x -30 to 0.
        iconSize -= 2;
        if (iconSize < 0) iconSize = 0;
        if (iconSize == 0) {
          Draw.fillRect(g, 1711276032, 0, 40, 240, 220);
          g.setClip(0, 40, 240, 220);
          // The third image starts at y 230 and rises 1 px per frame inside the 40..260 band.
          // After iconSpacing passes 600 the game returns to the title.
          g.drawImage(introImages[2], 10, 
            260 - iconSpacing, 0);

          iconSpacing += 1;

          if (iconSpacing > 600)
            resetGame(0);
        }
      } else if (introPhase == 5) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        int itemX = 28;
        int regionUpper = 30;
        int regionLower = 63;
        int scrollSpeed = 3;
        // Until scrolling starts, the list auto-scrolls up 3 px per frame until its bottom (rows
        // of fontHeight + 4 starting at 30) fits within 257. After that, cameraTimer 1 scrolls
        // back toward offset 0 and cameraTimer 2 scrolls further down the list.
        if ((!this.scrolling) && (!this.scrollHeld)) {
          if (this.menuItems.length * (fontHeight + 4) + this.scrollOffset >= 257)
            this.scrollOffset -= scrollSpeed;
          else {
            this.scrolling = true;
          }
        }
        if (this.scrolling) {
          if ((this.cameraTimer == 1) && (this.scrollOffset < 0))
            this.scrollOffset += scrollSpeed;
          if ((this.cameraTimer == 2) && 
            (this.menuItems.length * (fontHeight + 4) + this.scrollOffset >= 257))
            this.scrollOffset -= scrollSpeed;
        }
        g.setColor(colorWhite);
        // The clip height 320 - 63 = 257 matches the fit threshold above.
        g.setClip(0, regionUpper, 240, 320 - regionLower);
        for (int i = 0; i < this.menuItems.length; i++) {
          int textY = i * (fontHeight + 4) + 30;
          g.drawString(this.menuItems[i], itemX, textY + this.scrollOffset, 20);
        }

        if (this.scrolling) {
          // The top arrow shows when earlier rows are hidden above, and the bottom arrow shows
          // when rows remain below 257.
          if (this.scrollOffset < 0) {
            Draw.drawRegion(g, arrowDownImage, 0, 0, 
              arrowDownImage.getWidth(), arrowDownImage.getHeight(), 1, (
              240 - arrowDownImage.getWidth()) / 2, 10);
          }

          if (this.menuItems.length * (fontHeight + 4) + this.scrollOffset >= 257) {
            Draw.drawImage(g, arrowDownImage, 
              (240 - arrowDownImage.getWidth()) / 2, 300, 
              0);
          }
        }
      }
      else
      {
        Draw.drawImage(g, introImages[0], 0, 40, 0);
      }

      g.setClip(0, 0, 240, 320);
      break;
    case 33:
    {
      this.cancelButton.draw(g);
      animTick += 1;
      int lineY = 110;
      int leftArrowX = this.cancelButton.x - 30;
      int rightArrowX = this.cancelButton.x + this.cancelButton.width + 10;
      // arrows bounce every 5 frames
      if (animTick % 10 < 5) {
        leftArrowX -= 3;
        rightArrowX += 3;
      } else {
        leftArrowX += 3;
        rightArrowX -= 3;
      }
      // The same image is drawn with transform 2 on the left and 0 on the right.
      Draw.drawRegion(g, this.arrowLeftImage, 0, 0, this.arrowLeftImage.getWidth(), 
        this.arrowLeftImage.getHeight(), 2, leftArrowX, lineY + (100 - this.arrowLeftImage
        .getHeight() >> 1));
      Draw.drawRegion(g, this.arrowLeftImage, 0, 0, this.arrowLeftImage.getWidth(), 
        this.arrowLeftImage.getHeight(), 0, rightArrowX, lineY + (100 - this.arrowLeftImage
        .getHeight() >> 1));
      break;
    }
    case 34:
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setColor(colorWhite);
      g.drawString("确认退出", 
        240 - smallFont.stringWidth("确认退出") >> 1, 160, 0);
      drawExitConfirm(g);
      break;
    case 35:
      // The image is loaded on first use and then kept for later frames and for screen 36.
      if (this.backgroundImage == null)
        this.backgroundImage = loadImage("last", 4, null);
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.drawImage(this.backgroundImage, 240 - this.backgroundImage.getWidth() >> 1, 
        320 - this.backgroundImage.getHeight() >> 1, 0);
      g.setColor(colorWhite);
      g.drawString("更多精彩游戏", 
        240 - smallFont.stringWidth("更多精彩游戏") >> 1, 135, 0);

      g.drawString("尽在游戏频道", 
        240 - smallFont.stringWidth("更多精彩游戏") >> 1, 160, 0);

      g.drawString("wap.portal.example", 240 - smallFont.stringWidth("wap.portal.example") >> 1, 185, 0);

      drawExitConfirm(g);
      break;
    case 36:
      if (this.backgroundImage == null)
        this.backgroundImage = loadImage("last", 4, null);
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.drawImage(this.backgroundImage, 240 - this.backgroundImage.getWidth() >> 1, 
        320 - this.backgroundImage.getHeight() >> 1, 0);
      g.setColor(colorWhite);
      g.drawString("你确定访问", 
        240 - smallFont.stringWidth("你确定访问") >> 1, 135, 0);

      g.drawString("游戏频道", 240 - smallFont.stringWidth("游戏频道") >> 1, 160, 0);

      g.drawString("并退出游戏?", 
        240 - smallFont.stringWidth("并退出游戏?") >> 1, 185, 0);

      drawSoftKeys(g);
      break;
    case 37:
      drawLevelMap(g);
      break;
    case 38:
      drawSoundPrompt(g);
      break;
    case 40:
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setColor(colorWhite);
      g.drawString("确认返回主菜单？", 
        240 - smallFont.stringWidth("确认返回主菜单？") >> 1, 160, 0);
      drawSoftKeys(g);
      break;
    case 101:
      if (this.activeMenu != null) this.activeMenu.draw(g);
      break;
    case 109:
      this.shopScreen.leftPanel.draw(g);
      break;
    case 110:
      drawTextPage(g);
      break;
    case 111:
    case 112:
    {
      this.shopScreen.rightPanel.draw(g);
      g.setClip(0, 0, 240, 320);
      g.setColor(colorYellow);
      // gold is shown as the amount of money held.
      String goldLabel = "当前持有金钱：" + this.gold;
      drawFramedBox(g, panelBackground, 5, 35, 200, 170, 
        95, 0, borderColors);

      // The description is found through shopItemIds and itemDescTable. The TextBox is rebuilt
      // only when the selected string is a different reference from the one it holds.
      if ((this.descriptionBox == null) || 
        (itemDescTable[shopItemIds[this.shopScreen.listIndex]] != this.descriptionBox.text))
        this.descriptionBox = new TextBox(itemDescTable[shopItemIds[this.shopScreen.listIndex]], 150, 75, 
          smallFont.getHeight(), 1, smallFont);
      this.descriptionBox.resetScroll();
      this.descriptionBox.resetTimer();
      this.descriptionBox.draw(g, 45, 210, colorYellow, 0, false);

      // The quantity panel prices the purchase as buyAmount times shopPrices at selectedIndex. For
      // example, 3 at 50 gives 150.
      if (muted) {
        drawFramedBox(g, panelBackground, 5, 5, 40, 230, 
          120, 0, borderColors);
        g.setClip(5, 40, 230, 120);
        Draw.drawText(g, itemNames[shopItemIds[this.shopScreen.listIndex]], 
          80, 50, colorYellow, 0);

        Draw.drawText(g, "数量：" + buyAmount, 
          40, 70, colorYellow, 0);

        Draw.drawText(g, "价钱：" + buyAmount * shopPrices[this.shopScreen.listIndex], 
          40, 90, colorYellow, 0);

        Draw.drawText(g, "按左右键选择数量", 
          40, 110, 5043455, 0);

        Draw.drawText(g, goldLabel, 40, 130, 
          colorYellow, 0);
      }
      break;
    }
    case 114:
      if (this.confirmMenu != null) {
        this.confirmMenu.draw(g);
      }
      break;
    case 115:
      // The hint is hidden when the first label is one of the two encounter-switch labels. Its row
      // sits two font heights plus 5 px above the bottom edge.
      if (this.equipButton != null && (!this.equipButton.items[0].equals("关闭遇敌开关")) && (!this.equipButton.items[0].equals("开启遇敌开关")))
      {
        drawOutlinedText(g, this.hintText, 240 - smallFont.stringWidth(this.hintText) >> 1, 
          320 - (fontHeight << 1) - 5, 0, colorYellow, 
          smallFont);
      }
      if (this.equipButton != null) {
        this.equipButton.draw(g); }

      break;
    case 116:
      if (this.aboutMenu != null) {
        this.aboutMenu.draw(g);
      }
      break;
    case 117:
      if (this.exitButton != null) {
        this.exitButton.draw(g);
      }
      break;
    case 124:
      drawSending(g);
      break;
    case 125:
      if (this.helpButton != null)
        this.helpButton.draw(g);
      break;
    case 126:
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setColor(colorWhite);
      g.drawString("暂停中", (240 - smallFont.stringWidth("暂停中")) / 2, 160, 0);
      g.drawString("按右软键返回", 
        (240 - smallFont.stringWidth("按右软键返回")) / 2, 
        160 + smallFont.getHeight() + 5, 0);
      break;
    default:
      break;
    }
    // Soft keys are drawn after every screen, on top of any overlay.
    drawSoftKeys(g);

    // white flash on every other frame
    if (this.canEquip && this.flashTick % 2 == 0) {
      g.setColor(colorWhite);
      g.setClip(0, 0, 240, 320);
      g.fillRect(0, 0, 240, 320);
    }
  }

    /*
     * Draws the game's screens on a fixed 240x320 canvas: the logo, title, sound prompt, stage map,
     * menu panels and a typewriter-style dialog box. It also moves the hero across a tile map. Images
     * are loaded lazily on first paint, and most drawing goes through Draw.drawRegion. A move runs
     * moveByKeys, then moveEntity, then canMove, then turnHero. canMove tests tile walkability and
     * overlap with the actors in effectList and sets blocked, canAttack and canDefend as side effects;
     * turnHero then recenters the camera. Most shared state is in static fields (hero, camera offsets,
     * effectList, key flags), so every instance reads and writes the same values.
     */

    // Main game canvas: screen drawing, menu panels, hero movement, collision and camera.
 

	void drawLogo(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		// The black fill above still happens, so skipping the logo leaves a cleared screen.
		if (Director.skipLogo)
			return;
		if (fadeImage == null) {
			fadeImage = loadImage("flogo", 4, null);
		}

		if (bannerBox != null) {
			bannerBox.draw(g, 5, 5, 16753679, 0, false);
		}
		// The clip width is the image width scaled by scaleNum/scaleDen, so only that fraction of
		// the image shows from the left; with 1/2, a 200 px wide image shows 100 px.
		g.setClip(0, 171, fadeImage.getWidth() * Director.scaleNum
				/ Director.scaleDen, fadeImage.getHeight());
		g.drawImage(fadeImage, 0, 171, 0);
	}


	void drawTitle(Graphics g) {
		g.setColor(backgroundColor);
		g.fillRect(0, 0, 240, 320);
		if (logoImage != null) {
			// Subtraction binds tighter than the shift, so this is (240 - width) / 2; a 100 px
			// image lands at x 70.
			g.drawImage(logoImage, 240 - logoImage.getWidth() >> 1, 25, 20);
			g.drawImage(logo, (240 - logo.getWidth()) / 2,
					(320 - logoImage.getHeight()) / 2 + 35, 20);
		}
	}


	void drawSoundPrompt(Graphics g) {
		g.setColor(0);
		g.setClip(0, 0, 240, 320);
		g.fillRect(0, 0, 240, 320);
		if (!exiting) {
			drawTitle(g);
		}
		if (background == null) {
			background = loadImage("soundask", 4, null);
		}
		g.setColor(-1);
		g.drawString("是否开启音效", 240 - smallFont.stringWidth("是否开启音效") >> 1, 320
				- background.getHeight() - 30, 0);
		// Tiles the top 5 pixel rows of the prompt image across the screen every 40 px, seven
		// copies from x 0 to 240, as a strip above the buttons.
		for (int i = 0; i <= 240; i += 40) {
			Draw.drawRegion(g, background, 0, 0, background.getWidth(), 5, 0, i,
					320 - background.getHeight() - 10);
		}

		// The left and right halves of rows 5 to 26 become two buttons pinned to the bottom left
		// and bottom right corners.
		Draw.drawRegion(g, background, 0, 5, background.getWidth() >> 1, 22, 0,
				2, 320 - background.getHeight());
		Draw.drawRegion(g, background, background.getWidth() >> 1, 5,
				background.getWidth() >> 1, 22, 0,
				240 - background.getWidth() / 2 - 2, 320 - background.getHeight());
	}


	void drawLevelMap(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
		g.drawImage(loadingBackground,
				240 - loadingBackground
						.getWidth() >> 1,
				320 - loadingBackground.getHeight() >> 1, 0);

		int i = 32;
		int y = 55;
		// frameCounter selects the row of stageTable, and rows past 33 draw nothing. Each row
		// holds three pairs of (image code, y offset), one pair per column.
		for (int col = 0; col < 3 && frameCounter <= 33; col++) {
			// Code -1 leaves the column empty.
			if (stageTable[frameCounter][col * 2] == -1)
				continue;
			int imgX = columnX[col];
			if (stageTable[frameCounter][col * 2] == 3)
				imgX = columnX[0];
			else if (stageTable[frameCounter][col * 2] == 4)
				imgX = columnX[2];
			// Ordinary codes draw images[code] centered at the column, with the pair's offset
			// added to y 155.
			if (stageTable[frameCounter][col * 2] != 5)
				g.drawImage(images[stageTable[frameCounter][col * 2]],
						imgX + i, stageTable[frameCounter][col * 2 + 1] + 100
								+ y, Graphics.HCENTER | Graphics.VCENTER);
			else {
				// Nudges columns 1 and 2 one pixel left for the cursor images only.
				int[] toX = {0, -1, -1};
				// For code 5 the offset picks a sprite: attackOffsets[0] draws logo52Image, [1]
				// draws images[5] at a fixed y, [2] draws logo51Image, and any other value
				// draws nothing.
				if (stageTable[frameCounter][col * 2 + 1] == attackOffsets[0])
					g.drawImage(logo52Image, imgX + toX[col] + i, 73 + y,
							Graphics.HCENTER | Graphics.TOP);
				else if (stageTable[frameCounter][col * 2 + 1] == attackOffsets[1])
					g.drawImage(images[stageTable[frameCounter][col * 2]],
							imgX + i, 100 + y,
							Graphics.HCENTER | Graphics.VCENTER);
				else if (stageTable[frameCounter][col * 2 + 1] == attackOffsets[2])
					g.drawImage(logo51Image, imgX + toX[col] + i, 72 + y,
							Graphics.HCENTER | Graphics.TOP);
			}
		}
	}


	void drawMenuScreen(Graphics g) {
		drawPartyPanel(g);
		// The party panel is always drawn first. cursor (the tab) then picks one sub-panel on top, and
		// values outside 0 to 6 add nothing.
		switch (cursor) {
			case 0 :
				drawHeroDetail(g);
				break;
			case 1 :
				paintStatus(g);
				break;
			case 2 :
				paintItems(g);
				break;
			case 3 :
				paintTask(g);
				break;
			case 4 :
				paintFormation(g);
				break;
			case 5 :
				paintArts(g);
				break;
			case 6 :
				paintGrid(g);
				break;
			default :
				break;
		}
		// Shield icons go on three panel corners, offset 4 px outward; the last argument is the
		// anchor code passed to Draw.drawAnchored.
		Draw.drawAnchored(g, iconShield, panelX - 4, panelY - 4, 3);
		Draw.drawAnchored(g, iconShield, panelX + panelWidth - iconShield.getWidth() + 4,
				panelY - 4, 1);
		Draw.drawAnchored(g, iconShield, panelX - 4,
				panelY + panelHeight - iconShield.getHeight() + 4, 2);
	}


	void drawItemPanel(Graphics g, int mode, int rows) {
		// Top box of 80 px holds the description text; the box below is rows * 23 px high for the
		// item list.
		drawFramedBox(g, panelBackground, 5, panelX + 6, panelY + 3, panelWidth - 12, 80,
				0, borderColors);
		drawFramedBox(g, panelBackground, 5, panelX + 6, panelY + 3 + 80, panelWidth - 12,
				rows * 23, 0, borderColors);
		byte[] itemIds = getUsableItems();
		for (int row = 0; row < rows && itemIds != null
				&& itemList.firstVisible + row <= itemIds.length - 1; row++) {
			// The count shown for an item is read from dataIndex, using the item id as index.
			int count = dataIndex[itemIds[itemList.firstVisible + row]];
			// Counts below 10 shift right by one tenth of the digit sheet's width, about one
			// digit's width, so one- and two-digit counts line up on the right.
			drawNumber(g, digitImage, count, panelX + 145
					+ (count < 10 ? digitImage.getWidth() / 10 : 0), panelY + 3 + 80
					+ 8 + 19 * row, 3);
			// The icon is chosen by id range: below 47 the first 10 px cell of dotSheet, 47 to 53
			// the second, 54 to 56 the third, 57 and up no icon.
			if (itemIds[itemList.firstVisible + row] < 47) {
				Draw.drawRegion(g, dotSheet, 0, 0, 10, 12, 0, panelX + 15,
						panelY + 3 + 80 + 8 + 19 * row);
			} else if (itemIds[itemList.firstVisible + row] < 54) {
				Draw.drawRegion(g, dotSheet, 10, 0, 10, 12, 0, panelX + 15,
						panelY + 3 + 80 + 8 + 19 * row);
			} else if (itemIds[itemList.firstVisible + row] < 57) {
				Draw.drawRegion(g, dotSheet, 20, 0, 10, 12, 0, panelX + 15,
						panelY + 3 + 80 + 8 + 19 * row);
			}
		}
		itemList.scrollable = true;
		itemList.rowHeight = 20;
		itemList.showHighlight = true;
		itemList.resetLayout();
		if (itemIds != null) {
			// Visible rows are the smaller of the item count and rows; e.g. 9 items with rows 5
			// gives 5, and the down arrow below appears.
			itemList.visibleRows = itemIds.length > rows ? rows : itemIds.length;
		}
		itemList.x = panelX + 45;
		itemList.y = panelY + 88;
		itemList.textColor = -1;
		itemList.width = 90;
		itemList.draw(g);
		if (itemIds != null && itemIds.length > rows) {
			Draw.drawRegion(g, arrowDownImage, 0, 0, arrowDownImage.getWidth(),
					arrowDownImage.getHeight(), 0, panelX + panelWidth - 45,
					panelY + 3 + 60 + rows * 21);
		}
		// The description follows itemList.selected, so it changes as the focus moves; text is
		// re-wrapped to 135 px before drawing. With no items there is none.
		if (itemIds != null) {
			currentScreen2.setText(itemDescTable[itemIds[itemList.selectedIndex]], 95, 165,
					smallFont.getHeight(), 1, smallFont);
			g.setColor(15592619);
			currentScreen2.resetScroll();
			currentScreen2.resetTimer();
			currentScreen2.width = 140;
			currentScreen2.height = 60;
			currentScreen2.lines = wrapText(currentScreen2.text, 135);
			currentScreen2.draw(g, panelX + 15, panelY + 15, 15592619, backgroundColor,
					true);
		}
	}


	// Fills the inside of the box with 16x16 tiles, then draws the border image around it.
	static void drawTiledBox(Graphics g, Image frame, int x, int y, int width,
			int height, int tile, boolean withCorners) {
		// Default inset is 3 px for a frame border; frameImage uses 4 px, and no frame fills the
		// whole rectangle.
		int innerX = x + 3;
		int innerY = y + 3;
		int innerW = width - 6;
		int innerH = height - 6;
		if (frame != null) {
			// the dialog frame has a thicker border
			if (frameImage != null && frame.equals(frameImage)) {
				innerX = x + 4;
				innerY = y + 4;
				innerW = width - 8;
				innerH = height - 8;
			}
		} else {
			innerX = x;
			innerY = y;
			innerW = width;
			innerH = height;
		}
		int tileW = 16;
		int tileH = 16;
		int cols = innerW / tileW;
		int rows = innerH / tileH;
		// Rounds the tile count up so the last partial tile covers the remainder. E.g. an inner
		// size of 44x34 gives 3x3 tiles, with the last column 12 px wide and the last row 2 px
		// high.
		if (cols * tileW < innerW) {
			cols++;
		}
		if (rows * tileH < innerH) {
			rows++;
		}
		for (int n = 0; n < cols * rows; n++) {
			int col = n % cols;
			int row = n / cols;
			int w;
			if (col == cols - 1) {
				w = innerW - (cols - 1) * tileW;
			} else {
				w = tileW;
			}
			int h;
			if (row == rows - 1) {
				h = innerH - (rows - 1) * tileH;
			} else {
				h = tileH;
			}
			// The source x of tile * 16 picks which 16 px pattern of shadowImage fills the box.
			Draw.drawRegion(g, shadowImage, tile * tileW, 0, w, h, 0, innerX + col
					* tileW, innerY + row * tileH);
		}
		if (frame != null) {
			drawFrameBorder(g, frame, x, y, width, height, withCorners);
		}
	}


	static void drawFrameBorder(Graphics g, Image frame, int x, int y,
			int width, int height, boolean withCorners) {
		// The left half of the frame image is the corner piece and the right half is the edge
		// piece; each is drawn with different transform codes for each side.
		int pieceW = frame.getWidth() / 2;
		int pieceH = frame.getHeight();
		// A box no larger than one piece gets no border at all.
		if (width <= pieceW || height <= pieceH)
			return;
		// Edges start at index 1 and stop one short of width / pieceW, leaving the first and last
		// slots for the corner pieces drawn after them.
		for (int i = 1; i < width / pieceW; i++) {
			Draw.drawRegion(g, frame, pieceW, 0, pieceW, pieceH, 0,
					x + pieceW * i, y);
			Draw.drawRegion(g, frame, pieceW, 0, pieceW, pieceH, 3,
					x + pieceW * i, y + height - pieceH);
		}

		for (int i = 1; i < height / pieceH; i++) {
			Draw.drawRegion(g, frame, pieceW, 0, pieceW, pieceH, 6, x,
					y + pieceH * i);
			Draw.drawRegion(g, frame, pieceW, 0, pieceW, pieceH, 5, x + width
					- pieceW, y + pieceH * i);
		}

		Draw.drawRegion(g, frame, 0, 0, pieceW, pieceH, 0, x, y);
		Draw.drawRegion(g, frame, 0, 0, pieceW, pieceH, 2, x + width - pieceW,
				y);
		Draw.drawRegion(g, frame, 0, 0, pieceW, pieceH, 1, x, y + height
				- pieceH);
		Draw.drawRegion(g, frame, 0, 0, pieceW, pieceH, 3, x + width - pieceW,
				y + height - pieceH);
		// Optional extra ornaments at the two bottom corners only.
		if (withCorners) {
			Draw.drawRegion(g, cornerImage, 0, 0, cornerImage.getWidth(),
					cornerImage.getHeight(), 0, x,
					y + height - cornerImage.getHeight());
			Draw.drawRegion(g, cornerImage, 0, 0, cornerImage.getWidth(),
					cornerImage.getHeight(), 2, x + width
							- cornerImage.getWidth(), y + height
							- cornerImage.getHeight());
		}
	}


	void drawDialogText(Graphics g, int y, int h) {
		// the map name line drawn before leaves its clip set, which hid the portrait
		g.setClip(0, 0, 240, 320);
		if (portraitImage != null) {
			// The name label sits above the box, beside a portrait on the left or the right; with
			// no portrait it starts at x 10.
			if (portraitOnLeft) {
				Draw.drawAnchored(g, portraitImage, 0,
						y - portraitImage.getHeight(), 2);
				drawOutlinedText(g, levelName, 10 + portraitImage.getWidth(), y
						- 2 - fontHeight, colorWhite, 0, smallFont);
			} else {
				Draw.drawAnchored(g, portraitImage, 240
						- portraitImage.getWidth(), y
						- portraitImage.getHeight(), 0);
				drawOutlinedText(g, levelName,
						240 - portraitImage.getWidth()
								- smallFont.stringWidth(levelName), y - 2
								- fontHeight, colorWhite, 0, smallFont);
			}
		} else
			drawOutlinedText(g, levelName, 10, y - 2 - fontHeight, colorWhite, 0,
					smallFont);
		// Clears and borders the box after the label, so the label stays outside the cleared area.
		g.setClip(0, y, 240, h);
		g.setColor(0);
		g.fillRect(0, y, 240, h);
		drawFrameBorder(g, frameImage, 0, y, 240, h, false);
		if (pageFlipped) {
			g.setClip(225, 300 + pageArrowOffset, arrowDownImage.getWidth(),
					arrowDownImage.getHeight());
			g.drawImage(arrowDownImage, 225, 300 + pageArrowOffset, 20);
		}
		// Centers two lines of fontHeight + 2 vertically, plus 3 px: for h 60 and fontHeight 16,
		// (60 - 36) / 2 + 3 gives ly = y + 15.
		int ly = y + (h - (fontHeight + 2 << 1) >> 1) + 3;
		g.setClip(10, ly, 240, 50);
		g.setColor(-1);
		// lines are typed out one character per frame, two lines per page
		if (typingPhase == 0) {
			int chars = dialogLines[pageFirstLine].length();
			if (typedChars <= chars - 1) {
				typedChars++;
				g.drawString(
						dialogLines[pageFirstLine].substring(0, typedChars),
						10,
						ly + (pageFirstLine - pageFirstLine) * fontHeight,
						20);
			} else {
				typingPhase++;
				typedChars = 0;
			}
		}
		if (typingPhase == 1) {
			g
					.drawString(dialogLines[pageFirstLine], 10, ly
							+ (pageFirstLine - pageFirstLine)
							* fontHeight, 20);
			// When the page's first line is the last line of dialogLines, the page ends there and
			// the arrow shows.
			if (dialogLines.length - pageFirstLine < 2) {
				pageFlipped = true;
				return;
			}
			int chars = dialogLines[pageFirstLine + 1].length();
			if (typedChars <= chars - 1) {
				typedChars++;
				g.drawString(dialogLines[pageFirstLine + 1]
						.substring(0, typedChars), 10,
						ly
								+ (pageFirstLine + 1 - pageFirstLine)
								* fontHeight, 20);
			} else {
				typingPhase++;
				typedChars = 0;
			}
		}
		if (typingPhase == 2) {
			pageFlipped = true;
			for (int i = 0; i < 2; i++)
				g.drawString(dialogLines[pageFirstLine + i], 10, ly
						+ (pageFirstLine + i - pageFirstLine)
						* fontHeight, 20);
		}
	}


	void moveEntity(int direction) {
		// Facing is set before the lookup so the hero turns even when the move fails.
		hero.setDirection(direction);
		int centerX = hero.x + hero.sprite.width / 2;
		int centerY = hero.y + hero.sprite.height / 2;
		// The tile under the hero's center is named, and its name is sent with a leading slash
		// only when the hero enters a new cell while Director.mode is 5.
		String cellName = messageBox.nameAt(centerX / this.currentMap.tileWidth, centerY
				/ this.currentMap.tileHeight);
		int cellId = this.cellIndex(centerX, centerY);
		if (lastCellId != cellId && Director.mode == 5 && cellName != null)
			messageBox
					.sendMessage(new StringBuffer().append("/").append(cellName)
							.toString());
		lastCellId = cellId;
		hero.nextDirection = direction;
		byte moved = -1;
		// canMove tests the step in the direction just set. If it fails and neither canAttack nor
		// blocked is set, findFreeDirection supplies another direction to try once.
		if (this.canMove(hero)) {
			battleOver = false;
			moved = hero.direction;
			hero.setDirection(hero.nextDirection);
		} else {
			if (!this.canAttack && !this.blocked) {
				freeDirection = this.findFreeDirection();
				battleOver = true;
			} else
				freeDirection = -1;
			if (freeDirection == -1)
				hero.setDirection(hero.nextDirection);
			else {
				hero.setDirection(freeDirection);
				if (this.canMove(hero)) {
					moved = hero.direction;
				}
			}
		}
		if (this.ambushOn == false && Director.mode == 5) {
			hoverX++;
			// The remainder can be negative, so hoverY falls strictly between -hpBarWidth and
			// hpBarWidth; hpBarWidth must be nonzero.
			hoverY = random.nextInt() % hpBarWidth;
			if (hoverX > mpBarWidth + hoverY) {
				hoverX = 0;
			}
		}
		// A move happens only when a step passed canMove; turnHero then walks and recenters the
		// camera.
		if (moved != -1)
			this.turnHero(moved);
	}


	void moveByKeys() {
		// One direction per call, with priority up, right, left, down. Codes 0 to 3 match canMove:
		// 0 is y minus, 1 is y plus, 2 is x minus, 3 is x plus.
		if (flagQ)
			moveEntity(0);
		else if (flagT)
			moveEntity(3);
		else if (flagS)
			moveEntity(2);
		else if (flagR)
			moveEntity(1);
	}


	boolean canMove(Actor mover) {
		if (mover == hero && this.blocked)
			return false;
		// canMove clears canBuy on every call, pass or fail.
		this.canBuy = false;
		int nextX = mover.x;
		int nextY = mover.y;
		switch (mover.direction) {
			case 0 :
				nextY -= mover.speed;
				break;
			case 1 :
				nextY += mover.speed;
				break;
			case 2 :
				nextX -= mover.speed;
				break;
			case 3 :
				nextX += mover.speed;
				break;
			default :
				break;
		}
		int width = mover.sprite.width;
		int height = mover.sprite.height;
		// Rejects any step that leaves the map. The top test uses nextY - height, so the mover
		// must stay more than one sprite height below the top edge.
		if (nextX > 0 && nextY - height > 0 && nextX + width < this.currentMap.widthPx
				&& nextY + height < this.currentMap.heightPx) {
			int firstCol = nextX / this.currentMap.tileWidth;
			int firstRow = nextY / this.currentMap.tileHeight;
			int lastCol = (nextX + mover.sprite.width) / this.currentMap.tileWidth;
			int lastRow = (nextY + mover.sprite.height) / this.currentMap.tileHeight;
			// Every tile the sprite's box touches must be walkable, both end tiles included.
			for (int i = firstCol; i <= lastCol; i++) {
				for (int j = firstRow; j <= lastRow; j++) {
					if (!this.currentMap.isWalkable(i, j)) {
						if (mover == hero) {
							this.canAttack = false;
							this.canDefend = false;
						}
						return false;
					}
				}
			}
			for (int i = 0; i < effectList.size(); i++) {
				Actor actor = (Actor) effectList.elementAt(i);
				// Skips the mover itself and kinds 4, 5 and 7, plus kind 0 actors other than the
				// hero. While ambushOn is set it also skips kind 1 actors, and skips every actor
				// when the mover itself is kind 1.
				if (actor.equals(mover) || actor.kind == 0
						&& !actor.equals(hero) || actor.kind == 4
						|| actor.kind == 5 || actor.kind == 7
						|| actor.kind == 1 && this.ambushOn == true || mover.kind == 1
						&& this.ambushOn == true)
					continue;
				if (actor.overlaps(nextX, nextY, mover.sprite.width, mover.sprite.height)) {
					// A blocked hero may start a kind 1 interaction, which sets blocked and sends
					// the actor's prompt. Touching kind 2 or 3 sets canAttack and records the
					// actor's name.
					if (mover.equals(hero)) {
						if (actor.kind == 1 && !this.blocked
								&& Director.mode == 5 && !this.ambushOn) {
							this.blocked = true;
							actor.pushing = true;
							this.buyHint = actor.name;
							messageBox.sendMessage(actor.prompt);
						}
						if (actor.kind == 2 || actor.kind == 3) {
							this.canAttack = true;
							this.enemyType = actor.name;
						}
						actor = null;
						return false;
					}
					// A kind 1, 2, 3 or 6 mover that walks into the hero either starts the kind 1
					// interaction or sets canDefend. Other movers that overlap are never stopped
					// by actors.
					if (mover.kind == 1 || mover.kind == 3 || mover.kind == 6
							|| mover.kind == 2) {
						if (actor.equals(hero)) {
							if (mover.kind == 1 && !this.blocked
									&& Director.mode == 5 && !this.ambushOn) {
								this.blocked = true;
								mover.pushing = true;
								this.buyHint = mover.name;
								messageBox.sendMessage(mover.prompt);
							} else {
								this.canDefend = true;
								this.enemyType = mover.name;
							}
						}
						actor = null;
						return false;
					}
				}
				actor = null;
			}
			if (mover == hero)
				this.canAttack = false;
			else if (mover.name.equals(this.enemyType)) {
				this.canDefend = false;
				this.canAttack = false;
			}
			return true;
		}
		return false;
	}


	void updateSoundText() {
		String state = new StringBuffer().append("")
				.append(onOffLabels[gameState2]).toString();
		// gameState2 indexes onOffLabels, so it must be 0 or 1; the first entry of cancelButton
		// becomes the label followed by off or on.
		soundLabels[0] = "声音：";
		cancelButton.items[0] = new StringBuffer().append(soundLabels[0]).append(state)
				.toString();
	}


	void randomizeDirection(Actor actor, int chance) {
		int direction = actor.direction;
		// Changes direction with a chance of about 1 in chance, always to a different one; chance
		// must not be 0, or the remainder throws.
		if (random.nextInt() % chance == 0)
			do
				direction = Math.abs(random.nextInt()) % 4;
			while (direction == actor.direction);
		actor.setDirection(direction);
	}


	int cellIndex(int x, int y) {
		// Row-major cell number. With 16 px tiles and 20 columns, point (40, 50) is row 3, column
		// 2, so 62.
		return y / this.currentMap.tileHeight * this.currentMap.columns + x
				/ this.currentMap.tileWidth;
	}


	void updateEntityBounds(Actor actor) {
		// The hitbox comes from the first sprite of the current frame only, offset into world
		// coordinates.
		short spriteId = actor.sprite.frames[actor.frameIdx].spriteIds[0];
		actor.hitW = actor.sprite.sprites[spriteId].box.width;
		actor.hitH = actor.sprite.sprites[spriteId].box.height;
		actor.hitX = actor.x + actor.sprite.sprites[spriteId].box.offsetX;
		actor.hitY = actor.y + actor.sprite.sprites[spriteId].box.offsetY;
	}


	boolean isOnScreen(Actor actor) {
		this.updateEntityBounds(actor);
		return actor.hitX + actor.hitW > Math.abs(cameraX)
				&& actor.hitY + actor.hitH > Math.abs(cameraY)
				&& actor.hitX < Math.abs(cameraX) + 240
				&& actor.hitY < Math.abs(cameraY) + 320;
	}


	void centerCamera() {
		// Puts the hero's center at screen (120, 160), then clamps to the map. Item center 600 on
		// a 600 px wide map gives 480, clamped to 360, so cameraX is -360.
		int left = hero.x + hero.sprite.width / 2 - 120;
		int top = hero.y + hero.sprite.height / 2 - 160;
		if (left > this.currentMap.widthPx - 240)
			left = this.currentMap.widthPx - 240;
		// Runs after the upper clamp, so a map smaller than the screen pins to 0.
		if (left < 0)
			left = 0;
		if (top > this.currentMap.heightPx - 320)
			top = this.currentMap.heightPx - 320;
		if (top < 0)
			top = 0;
		cameraX = -left;
		cameraY = -top;
	}


	void turnHero(int direction) {
		hero.walk(direction);
		this.centerCamera();
	}


	void resetGame(int mode) {
		// Only modes 0 and 1 reset; mode 0 also hides the popup and resets the session. Any other
		// mode does nothing.
		if (mode == 0 || mode == 1) {
			activeMenu = null;
			menuB = null;
			shopScreen.header = null;
			shopScreen.footer = null;
			shopScreen.body = null;
			buttonImage = null;
			itemName = null;
			arrowImage = null;
			currentMap = null;
			canSell = false; // the map timer counts currentMap.timer down in every state
			Draw.reset();
			if (mode == 0) {
				if (currentScreen != null) {
					currentScreen.hide();
				}
				this.resetGame();
			}
			// References are dropped first, then releaseImages and clearCaches run.
			this.releaseImages();
			this.clearCaches();
			Director.eventQueue.removeAllElements();
			messageBox.messageIndex = 0;
			hoverCount = 0;
			messageBox.messageText = " ";
			actionCache.clear();
		}
	}


	void processAction(int action) {
	}

    /*
     * Runs the party menu screen: it adds and removes equipment bonuses on per-hero stat rows, steers
     * keypad input through a two-level menu, and draws the tabbed panel and one hero's detail view.
     * The top level moves cursor between tabs; flagA marks that a tab's submenu is entered, and flagB
     * marks a deeper list inside it. Stats, equipment slots, party Vectors and item tables are static
     * arrays shared across the class, so input handling changes the same data the draw methods read on
     * the next frame. Item properties are read by item id from rows of animTable through getItemData,
     * and an equipment swap removes the old item's bonuses before adding the new one's.
     */


	/**
	 * Adds (sign 1) or subtracts (sign -1) an item's bonuses: item columns 7 to 13 go to stat
	 * columns 6, 7, 2, 3, 4, 9, 10, and only positive item values count. An id outside 0 to
	 * dataIndex.length-1, including the -1 of an empty slot, does nothing.
	 */
	static void applyEquipmentStats(int heroId, int itemId, int sign) {
		if (itemId >= 0 && itemId < dataIndex.length) {
			if (getItemData(itemId, 7) > 0) {
				stats[heroId][6] += sign * getItemData(itemId, 7);
			}
			if (getItemData(itemId, 8) > 0) {
				stats[heroId][7] += sign * getItemData(itemId, 8);
			}
			if (getItemData(itemId, 9) > 0) {
				stats[heroId][2] += sign * getItemData(itemId, 9);
			}
			if (getItemData(itemId, 10) > 0) {
				stats[heroId][3] += sign * getItemData(itemId, 10);
			}
			if (getItemData(itemId, 11) > 0) {
				stats[heroId][4] += sign * getItemData(itemId, 11);
			}
			if (getItemData(itemId, 12) > 0) {
				stats[heroId][9] += sign * getItemData(itemId, 12);
			}

			if (getItemData(itemId, 13) > 0) {
				stats[heroId][10] += sign * getItemData(itemId, 13);
			}

			// Keeps the current values within the lowered caps. Example: stat 0 is 220 and stat 6
			// is 250; removing an item with column 7 = 50 lowers stat 6 to 200 and clamps stat 0
			// to 200, and equipping it again raises stat 6 back to 250 while stat 0 stays at 200.
			if (stats[heroId][0] > stats[heroId][6]) {
				stats[heroId][0] = stats[heroId][6];
			}
			if (stats[heroId][1] > stats[heroId][7]) {
				stats[heroId][1] = stats[heroId][7];
			}
		}
	}


	/**
	 * No bounds check: itemId must be a valid row of animTable and column a valid index in that
	 * row.
	 */
	static int getItemData(int itemId, int column) {
		return animTable[itemId][column];
	}


	static int getEnemyData(int row, int column) {
		return enemyData[row][column];
	}


	/**
	 * Gathers ids whose column 2 exceeds 3 and whose count in dataIndex is positive, in ascending
	 * id order, and returns null rather than an empty array when none qualify.
	 */
	byte[] getUsableItems() {
		int count = 0;
		byte[] candidates = new byte[dataIndex.length];

		for (int i = 0; i < dataIndex.length; ++i) {
			if (getItemData(i, 2) > 3 && dataIndex[i] > 0) {
				candidates[count] = (byte) i;
				++count;
			}
		}

		byte[] result;
		// Copies the filled prefix so the result length equals the number of matches.
		if (count > 0) {
			result = new byte[count];

			for (int i = 0; i < count; ++i) {
				result[i] = candidates[i];
			}
		} else {
			result = null;
		}

		return result;
	}


	/**
	 * Draws value with one glyph per digit from a strip of ten equal-width glyphs and returns the
	 * drawn width; negatives draw as 0, and the digit count is worked out from value.
	 */
	public static int drawNumber(Graphics graphics, Image image, long value, int x, int y, int digitCount) {
		if (value < 0L) {
			value = 0L;
		}
		int idx = 0;
		int digitWidth = image.getWidth() / 10;
		int digitHeight = image.getHeight();
		digitCount = 1;
		long[] temp = new long[2];
		temp[0] = value;
		temp[1] = 1L;

		// Leaves temp[0] holding the leading digit and temp[1] the power of ten at that digit. For
		// 305: temp[0] goes 305, 30, 3 and temp[1] goes 1, 10, 100, giving three digits.
		while (temp[0] > 9L) {
			++digitCount;
			temp[0] /= 10L;
			temp[1] *= 10L;
		}

		// The first glyph is the leading digit; each later pass divides temp[1] by 10 and takes
		// value / temp[1] % 10. For 305 this draws 3, then 305/10%10 = 0, then 305/1%10 = 5.
		for (int i = 0; i < digitCount; i++) {
			if (i == 0) {
				drawClippedImage(graphics, image, x, y, (int) temp[0] * digitWidth, 0, digitWidth, digitHeight);
			} else {
				temp[1] /= 10L;
				drawClippedImage(graphics, image, x + digitWidth * i, y, (int) (value / temp[1] % 10L * digitWidth), 0,
						digitWidth, digitHeight);
			}
		}

		// Callers place a following glyph right after the number using this width.
		return digitCount * digitWidth;
	}


	/**
	 * Draws a tiled frame inside a box, taking edge and corner tiles from column id*borderSize of
	 * image: edges from its second tile row, corners from its first. The clip is left set to the
	 * box, so later drawing by the caller is clipped unless it resets it.
	 */
	public static void drawFramedBox(Graphics graphics, Image image, int borderSize, int x, int y, int width,
			int height, int id, int[] colors) {
		graphics.setClip(x, y, width, height);
		int _width = width / borderSize - 1;
		int _height = height / borderSize - 1;
		// The two overlapping rectangles fill everything except the borderSize-square corners,
		// which are left for the corner tiles; colors must have an entry at index id.
		if (colors != null) {
			graphics.setColor(colors[id]);
			graphics.fillRect(x, y + borderSize, width, height - 2 * borderSize);
			graphics.fillRect(x + borderSize, y, width - 2 * borderSize, height);
		}

		// width/borderSize - 1 tiles along the top and bottom. With width 75 and border 5 that is
		// 14 tiles from x+5 to x+70, the last overlapping the right corner tile, which is drawn
		// afterwards.
		for (int i = 0; i < _width; i++) {
			Draw.drawRegion(graphics, image, id * borderSize, borderSize, borderSize, borderSize, 0,
					x + borderSize + i * borderSize, y);
			Draw.drawRegion(graphics, image, id * borderSize, borderSize, borderSize, borderSize, 0x3,
					x + borderSize + i * borderSize, y + height - borderSize);
		}

		for (int i = 0; i < _height; i++) {
			Draw.drawRegion(graphics, image, id * borderSize, borderSize, borderSize, borderSize, 0x5,
					x + width - borderSize, y + borderSize + i * borderSize);
			Draw.drawRegion(graphics, image, id * borderSize, borderSize, borderSize, borderSize, 0x6, x,
					y + borderSize + i * borderSize);
		}

		// Corners are drawn last so they cover the ends of the edge runs.
		Draw.drawRegion(graphics, image, id * borderSize, 0, borderSize, borderSize, 0, x, y);
		Draw.drawRegion(graphics, image, id * borderSize, 0, borderSize, borderSize, 0x2, x + width - borderSize, y);
		Draw.drawRegion(graphics, image, id * borderSize, 0, borderSize, borderSize, 0x1, x, y + height - borderSize);
		Draw.drawRegion(graphics, image, id * borderSize, 0, borderSize, borderSize, 0x3, x + width - borderSize,
				y + height - borderSize);
	}


	/**
	 * Called once per input pass; the first branch navigates tabs, and the else branch drives the
	 * entered tab's submenu and inner list.
	 */
	void handleMenuInput() {
		if (!flagA) {
			// Index 4 has no menu entry and is skipped while moving.
			if (isUpHeld()) {
				// Trace of the skip: from 5, up first steps to 4 and then to 3; from 3, down steps
				// to 4 and then to 5.
				if (cursor == 5) {
					--cursor;
				}

				cursor = cursor == 0 ? 0 : --cursor;
				openSubMenu();
			} else if (isDownHeld()) {
				if (cursor == 3) {
					++cursor;
				}

				cursor = cursor == 6 ? 6 : ++cursor;
				openSubMenu();
			} else if (isActionHeld() && cursor != 0 && cursor != 3) {
				flagA = true;
				openSubMenu();
			} else if (isAltFireHeld()) {
				// Leaves the menu by setting screen state 18 after freeing images.
				releaseImages();
				screenState2 = 18;

				// Stores each effect's startTime as current time minus its stored value, so a
				// start instant becomes an elapsed span and a span becomes a start instant again.
				for (int i = 0; i < effects.size(); ++i) {
					Actor effect = (Actor) effects.elementAt(i);
					effect.timerOffset = System.currentTimeMillis() - effect.timerOffset;
				}
			}

			switch (cursor) {
				case 0:
				case 1:
					// On tabs 0 and 1, key 11 cycles menuHeroIndex through heroList and wraps to 0
					// after the last hero.
					if (InputUtil.isKeyPressed(11, true)) {
						++menuHeroIndex;
						if (menuHeroIndex == heroList.size()) {
							menuHeroIndex = 0;
						}
					}
				case 2:
				default:
					break;
			}
		} else {
			// Alt-fire backs out one level: it leaves the inner list if one is open, otherwise it
			// leaves the submenu.
			if (isAltFireHeld()) {
				GameCanvas.screenTimer = 0;
				if (flagB) {
					flagB = false;
				} else {
					flagA = false;
				}
			}

			switch (cursor) {
				// Tab 1: first pick a slot with up and down, then act on the slot's item list,
				// where row 0 unequips and row n equips currentItems[n-1].
				case 1:
					if (!flagB) {
						if (isUpHeld()) {
							// Up from 0 wraps to 3, and down from 3 wraps to 0.
							equipSlotIndex = equipSlotIndex < 1 ? 3 : --equipSlotIndex;
							openSubMenu();
						}

						if (isDownHeld()) {
							equipSlotIndex = equipSlotIndex > 2 ? 0 : ++equipSlotIndex;
							openSubMenu();
						}

						if (isActionHeld()) {
							flagB = true;
						}
					} else {
						itemList.update();
						if (isActionHeld()) {
							int heroId;
							if (itemList.selectedIndex == 0) {
								heroId = ((Item) heroList.elementAt(menuHeroIndex)).id;
								if (equipSlots[heroId][equipSlotIndex] != -1) {
									applyEquipmentStats(heroId, equipSlots[heroId][equipSlotIndex], -1);
									equipSlots[heroId][equipSlotIndex] = -1;
								} else {
									messageBox.showMessage("无装备可卸下", 0, true, false);
								}
							} else {
								heroId = ((Item) heroList.elementAt(menuHeroIndex)).id;
								// Equips only when the hero's stat column 8 reaches the item's
								// column 6. The old item's bonuses come off first; an empty slot
								// holds -1, which applyEquipmentStats ignores.
								if (stats[heroId][8] >= getItemData(currentItems[itemList.selectedIndex - 1], 6)) {
									applyEquipmentStats(heroId, equipSlots[heroId][equipSlotIndex], -1);
									equipSlots[heroId][equipSlotIndex] = currentItems[itemList.selectedIndex - 1];
									applyEquipmentStats(heroId, currentItems[itemList.selectedIndex - 1], 1);
								} else {
									messageBox.showMessage("等级不足无法装备", 0, true, false);
								}
							}

							// Rebuilds the list after every change so counts and labels follow the
							// new state; each label is the item name, "*", and its dataOffset
							// value, with the unequip row in front.
							currentItems = getEquipmentIds(equipSlotIndex);
							if (currentItems != null) {
								String[] labels = new String[currentItems.length + 1];

								for (int i = 0; i < labels.length - 1; ++i) {
									if (i == 0) {
										labels[0] = "卸下装备";
									}

									labels[i + 1] = new StringBuffer().append(itemNames[currentItems[i]]).append("*")
											.append(dataOffset[currentItems[i]]).toString();
								}

								itemList.setItems(null, labels, 24, 22, 4, 1, 75, 2);
							} else {
								String[] labels = new String[1];
								labels[0] = "卸下";
								itemList.setItems(null, labels, 24, 22, 4, 1, 75, 2);
							}
						}

						openSubMenu();
					}
					break;
				case 2:
					int heroId;
					String[] labels;
					if (!flagB) {
						itemList.update();
						// Tab 2: confirming in the item list opens a chooser listing every hero
						// name in heroList order.
						if (isActionHeld()) {
							flagB = true;
							labels = new String[heroList.size()];

							for (heroId = 0; heroId < heroList.size(); ++heroId) {
								labels[heroId] = characterNamesList[((Item) heroList.elementAt(heroId)).id];
							}

							dialogMenu.setItems(null, labels, 5, 5, 1, 1, 5, 50);
						}
					} else {
						dialogMenu.update();
						if (isActionHeld()) {
							heroId = ((Item) heroList.elementAt(menuHeroIndex)).id;
							byte[] items = getUsableItems();
							if (items == null) {
								messageBox.showMessage("穷人，包里没有道具可以吃了。", 0, true, false);
								break;
							}

							// The item list row is used directly as an index into getUsableItems,
							// so the list rows must be in that same ascending id order.
							byte itemId = items[itemList.selectedIndex];
							applyItem(heroId, itemId);
							flagB = false;
							openSubMenu();
							labels = new String[] { new StringBuffer().append(characterNamesList[heroId]).append("使用了")
									.append(itemNames[itemId]).toString() };
							messageBox.showMessage(labels[0], 0, true, false);
						}
					}
					break;
				case 3:
					if (isLeftHeld()) {
						flagC = true;
						openSubMenu();
					} else if (isRightHeld()) {
						flagC = false;
						openSubMenu();
					}

					itemList.update();
					break;
				// Tab 4: picking the active entry removes its bonuses and clears the choice;
				// picking another moves the bonuses from the old entry to the new one.
				case 4:
					itemList.update();
					if (isActionHeld() && failedList.size() != 0) {
						Item selected = (Item) failedList.elementAt(itemList.selectedIndex);
						if (selected.id == equippedIndex) {
							applyLevelBonuses(equippedIndex, -1);
							equippedIndex = -1;
						} else {
							applyLevelBonuses(equippedIndex, selected.id);
							equippedIndex = selected.id;
						}
					}
					break;
				// Tab 5: screenTimer walks heroList with wraparound, and confirm adds or removes
				// that hero from battleParty.
				case 5:
					if (isUpHeld()) {
						screenTimer = screenTimer == 0 ? heroList.size() - 1 : --screenTimer;
					} else if (isDownHeld()) {
						screenTimer = screenTimer == heroList.size() - 1 ? 0 : ++screenTimer;
					} else if (isActionHeld()) {
						boolean found = false;
						int foundIndex = 0;

						for (int i = 0; i < battleParty.size(); ++i) {
							if (((Item) heroList.elementAt(screenTimer)).id == ((Item) battleParty.elementAt(i)).id) {
								foundIndex = i;
								found = true;
								break;
							}
						}

						// The hero at heroList row 0 can never be taken out of the party, and a
						// fourth member is refused with a message.
						if (found == true) {
							if (screenTimer != 0) {
								battleParty.removeElementAt(foundIndex);
							} else {
								messageBox.showMessage(new StringBuffer()
										.append(characterNamesList[((Item) heroList.elementAt(0)).id]).append("必须参战")
										.toString(), 0, true, false);
							}
						} else if (battleParty.size() < 3) {
							battleParty.addElement(heroList.elementAt(screenTimer));
						} else {
							messageBox.showMessage("不可以超过3人参战", 0, true, false);
						}
					}
					break;
				case 6:
					int lastOption = 5;
					if (isUpHeld()) {
						screenTimer = screenTimer == 0 ? lastOption : --screenTimer;
					} else if (isDownHeld()) {
						screenTimer = screenTimer == lastOption ? 0 : ++screenTimer;
					} else if (isActionHeld()) {
						// Tab 6 rows: 0 returns to state 18 and exits at once, 1 opens the archive
						// menu, 2 the load menu, 3 the sound menu, 4 help text, 5 state 40.
						switch (screenTimer) {
							case 0:
								releaseImages();
								screenState2 = 18;

								for (int i = 0; i < effects.size(); ++i) {
									Actor effect = (Actor) effects.elementAt(i);
									effect.timerOffset = System.currentTimeMillis() - effect.timerOffset;
								}

								return;
							case 1:
								showArchiveMenu();
								break;
							case 2:
								showLoadMenu();

								for (int i = 0; i < effects.size(); ++i) {
									Actor effect = (Actor) effects.elementAt(i);
									effect.timerOffset = System.currentTimeMillis() - effect.timerOffset;
								}
								break;
							case 3:
								showSoundMenu();
								break;
							case 4:
								// Wraps the first help text to the screen width of 240 minus
								// countdown and starts scrolling it from the top in state 3.
								menuItems = wrapText(helpTexts[0], 240 - countdown);
								scrollOffset = 0;
								scrolling = false;
								cameraTimer = 0;
								screenState2 = 3;
								hasPendingSave = false;
								break;
							case 5:
								screenState2 = 40;
						}
					}
			}

		}
	}


	public static void showRandomBanner() {
		// nextInt() % length lies between -(length-1) and length-1, so its absolute value is a
		// valid index; with 5 tips and nextInt() = -13, -13 % 5 = -3 gives index 3.
		bannerIndex = Math.abs(random.nextInt() % tipTexts.length);
		bannerBox = null;
		bannerBox = new TextBox(tipTexts[bannerIndex], 230, 150, smallFont.getHeight(), 1, smallFont);
	}


	/**
	 * Draws the red-filled framed panel and a column of tabs on its right edge, 28 pixels apart,
	 * with the icon for tab i taken at x = i*16 in the iconBoots strip.
	 */
	void drawPartyPanel(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);

		graphics.setColor(255, 0, 0);
		graphics.fillRect(panelX, panelY, panelWidth, panelHeight);
		drawFramedBox(graphics, panelBackground, 5, panelX, panelY, panelWidth, panelHeight, 0, borderColors);

		int i;
		for (i = 0; i < 4; ++i) {
			Draw.drawRegion(graphics, iconHelm, 0, 0, 21, 40, 0, panelX + panelWidth, panelY + i * 28);
			Draw.drawRegion(graphics, iconBoots, 0 + i * 16, 0, 16, 27, 0, panelX + panelWidth, panelY + 6 + i * 28);
		}

		// Tabs 5 and 6 are drawn one row up, in rows 4 and 5, so no row is left empty for the
		// missing tab 4.
		for (i = 5; i <= 6; ++i) {
			Draw.drawRegion(graphics, iconHelm, 0, 0, 21, 40, 0, panelX + panelWidth, panelY + (i - 1) * 28);
			Draw.drawRegion(graphics, iconBoots, 0 + i * 16, 0, 16, 27, 0, panelX + panelWidth,
					panelY + 6 + (i - 1) * 28);
		}

		// Redraws the selected tab on top using the second 21-pixel frame of iconHelm, moving the
		// row up one past tab 3 just as the loop above does.
		if (cursor <= 3) {
			Draw.drawRegion(graphics, iconHelm, 21, 0, 21, 40, 0, panelX + panelWidth, panelY + cursor * 28);
			Draw.drawRegion(graphics, iconBoots, 0 + cursor * 16, 0, 16, 27, 0, panelX + panelWidth,
					panelY + 6 + cursor * 28);
		} else {
			Draw.drawRegion(graphics, iconHelm, 21, 0, 21, 40, 0, panelX + panelWidth, panelY + (cursor - 1) * 28);
			Draw.drawRegion(graphics, iconBoots, 0 + cursor * 16, 0, 16, 27, 0, panelX + panelWidth,
					panelY + 6 + (cursor - 1) * 28);
		}

		Draw.drawImage(graphics, confirmIcon, panelX + panelWidth - confirmIcon.getWidth() - 8, panelY + 67 + 117, 0);
		Draw.drawImage(graphics, cancelIcon, panelX + 3 + 6, panelY + 67 + 117, 0);
	}


	/**
	 * Draws four framed boxes and fills them with the selected hero's portrait, stats, a bar, a
	 * level figure and skill names; the hero is heroList at menuHeroIndex.
	 */
	public void drawHeroDetail(Graphics graphics) {
		drawFramedBox(graphics, panelBackground, 5, panelX + 3, panelY, 75, 67, 0, borderColors);
		drawFramedBox(graphics, panelBackground, 5, panelX + 77, panelY + 15, 96, 52, 0, borderColors);
		drawFramedBox(graphics, panelBackground, 5, panelX + 3, panelY + 67, 75, 112, 0, borderColors);
		drawFramedBox(graphics, panelBackground, 5, panelX + 77, panelY + 67, 96, 112, 0, borderColors);

		int i;
		for (i = 0; i < 3; ++i) {
			Draw.drawRegion(graphics, iconPotion, i * 22, 0, 22, 10, 0, panelX + 85, panelY + 22 + 14 * i);
		}

		for (i = 0; i < 6; ++i) {
			Draw.drawRegion(graphics, slotImage, 0, 0, 50, 17, 0, panelX + 9, panelY + 72 + 17 * i);
			Draw.drawRegion(graphics, slotImage, 0, 0, 50, 17, 0, panelX + 22, panelY + 72 + 17 * i);
		}

		for (i = 0; i < 6; ++i) {
			Draw.drawRegion(graphics, iconCoin, 0, 13 * i, 31, 13, 0, panelX + 8, panelY + 3 + 72 + i * 17);
		}

		for (i = 0; i < 5; ++i) {
			Draw.drawRegion(graphics, barImage, 0, 0, 50, 20, 0, panelX + 72 + 10, panelY + 5 + 68 + i * 20);
			Draw.drawRegion(graphics, barImage, 0, 0, 50, 20, 0, panelX + 72 + 35 + 10, panelY + 5 + 68 + i * 20);
		}

		int heroId = ((Item) heroList.elementAt(menuHeroIndex)).id;
		Draw.drawImage(graphics, heroPortraits[heroId], panelX + 5 + 3, panelY - 32, 0);
		// Right-aligns a value to four digits: the x is shifted by one glyph width for each digit
		// fewer than four, so a two-digit value starts two glyphs further right than a four-digit
		// one.
		drawNumber(graphics, digitImage, stats[heroId][2],
				panelX + 35 + 8 + digitImage.getWidth() / 10 * (4 - Draw.digitCount(stats[heroId][2])),
				panelY + 5 + 72, 5);
		drawNumber(graphics, digitImage, stats[heroId][9],
				panelX + 35 + 8 + digitImage.getWidth() / 10 * (4 - Draw.digitCount(stats[heroId][9])),
				panelY + 5 + 72 + 17, 5);
		drawNumber(graphics, digitImage, stats[heroId][10],
				panelX + 35 + 8 + digitImage.getWidth() / 10 * (4 - Draw.digitCount(stats[heroId][10])),
				panelY + 5 + 72 + 34, 5);
		drawNumber(graphics, digitImage, stats[heroId][3],
				panelX + 35 + 8 + digitImage.getWidth() / 10 * (4 - Draw.digitCount(stats[heroId][3])),
				panelY + 5 + 72 + 51, 5);
		drawNumber(graphics, digitImage, stats[heroId][4],
				panelX + 35 + 8 + digitImage.getWidth() / 10 * (4 - Draw.digitCount(stats[heroId][4])),
				panelY + 5 + 72 + 68, 5);
		drawNumber(graphics, digitImage, this.gold,
				panelX + 35 + 8 + digitImage.getWidth() / 10 * (4 - Draw.digitCount(this.gold)),
				panelY + 5 + 71 + 85, 5);
		for (i = 0; i < 9; ++i) {
			Draw.drawRegion(graphics, dividerImage, 5, 0, 5, 10, 0, panelX + 5 + 110 + 5 * i, panelY + 23 + 26);
		}

		for (i = 2; i < 3; ++i) {
			Draw.drawRegion(graphics, dividerImage, 0, 0, 5, 10, 0, panelX + 110 + 5, panelY + 23 + i * 13);
			Draw.drawRegion(graphics, dividerImage, 0, 0, 5, 10, 2, panelX + 110 + 5 + 45, panelY + 23 + i * 13);
		}

		// Draws stat 0, the glyph at pixel 70 of the digit strip, then stat 6, placing each piece
		// from the width returned by drawNumber; the row below does the same for stats 1 and 7.
		int hpWidth = drawNumber(graphics, digitImage, stats[heroId][0], panelX + 5 + 100 + 5, panelY + 5 + 15, 5);
		Draw.drawRegion(graphics, digitImage, 70, 0, 7, 13, 0, panelX + 5 + 100 + 5 + hpWidth, panelY + 5 + 15);
		drawNumber(graphics, digitImage, stats[heroId][6], panelX + 5 + 100 + 5 + hpWidth + 7, panelY + 5 + 15, 5);
		int mpWidth = drawNumber(graphics, digitImage, stats[heroId][1], panelX + 5 + 100 + 5, panelY + 5 + 30, 5);
		Draw.drawRegion(graphics, digitImage, 70, 0, 7, 13, 0, panelX + 5 + 100 + 5 + mpWidth, panelY + 5 + 30);
		drawNumber(graphics, digitImage, stats[heroId][7], panelX + 5 + 100 + 5 + mpWidth + 7, panelY + 5 + 30, 5);
		// Scales the pair to parts per thousand before the width is taken, so integer division
		// keeps precision; 300 of 1200 gives 250 and a clip width of 46*250/1000 = 11 pixels.
		long ratio = hpPairs[heroId][0] * 1000L / hpPairs[heroId][1];
		graphics.setClip(panelX + 5 + 100 + 12, panelY + 25 + 26, (int) (46L * ratio / 1000L), 6);

		// Five 10-pixel tiles cover 50 pixels, and the clip above trims them to the filled width
		// of at most 46 when the first value does not exceed the second.
		for (int segment = 0; segment < 5; ++segment) {
			graphics.drawImage(expBarImage, panelX + 5 + 100 + 12 + segment * 10, panelY + 25 + 26, 0);
		}

		Draw.drawRegion(graphics, heroPortraitStrip, 0, 23 * heroId, 60, 23, 0, panelX + 95, panelY - 8);
		Draw.drawImage(graphics, goldIcon, panelX + 35 + 10, panelY + 5 + 45, 0);
		// Shows stat column 8, the value that gates equipping, using bonusImage as the digit
		// strip.
		drawNumber(graphics, bonusImage, stats[heroId][8], panelX + 5 + 8 + goldIcon.getWidth() + 34,
				panelY + 5 + 45, 4);

		for (int slotIdx = 0; slotIdx < 5; ++slotIdx) {
			byte skillIdx = this.battleManager.skillIds[heroId][slotIdx];
			// Stops at the first negative id, so a hero's skills must be stored before any unused
			// slot; at most five names are drawn, 20 pixels apart.
			if (skillIdx < 0) {
				break;
			}

			graphics.setClip(panelX + 85, panelY + 75, 150, 150);
			Draw.drawText(graphics, SkillIcons.names[skillIdx], panelX + 85, panelY + 75 + 20 * slotIdx,
					colorWhite, backgroundColor);
		}

		graphics.setClip(panelX + 45, panelY + 150 + 32, 100, 100);
		Draw.drawText(graphics, "按0键换人", panelX + 45, panelY + 35 + 150, 5043455, backgroundColor);
	}

    /*
     * Draws the in-game menu panels inside a panel anchored at panelX/panelY: hero status and
     * equipment, items, task text, formation list, hero roster and a fixed six-row grid. It also fills
     * the shared list that those panels show. Nearly all state is static and shared: openSubMenu picks
     * rows for itemList according to cursor and loads description text into currentScreen2, and the
     * paint methods then reposition and draw those same objects every frame. flagA and flagB choose
     * each panel's sub-state (focus, highlight, description or hero picker), while equipSlotIndex,
     * screenTimer and itemList's selection give the highlighted row. heroList, battleParty and
     * failedList hold Item objects whose id indexes the per-hero tables stats and equipSlots and the
     * name arrays.
     */


    /**
     * Paints the hero at menuHeroIndex in heroList: portrait, the numbers from stats, the four
     * equipment slots and a two-row choice list; flagA adds a marker beside slot equipSlotIndex plus the
     * description, and flagB highlights the chosen list row.
     */
    public void paintStatus(Graphics graphics) {
        drawFramedBox(graphics, panelBackground, 5, panelX + 3, panelY + 0, 75, 67, 0, borderColors);  //下框是人物属性
        drawFramedBox(graphics, panelBackground, 5, panelX + 3, panelY + 67, 75, 112, 0, borderColors);  //绘制框
        // Six label rows 17 pixels apart, each built from two overlapping slot graphics 13 pixels
        // apart; iconCoin supplies one 13-pixel-high label per row.
        for (int i = 0; i < 6; i++) {
            Draw.drawRegion(graphics, slotImage, 0, 0, 50, 17, 0, panelX + 9, panelY + 72 + 17 * i);
            Draw.drawRegion(graphics, slotImage, 0, 0, 50, 17, 0, panelX + 22, panelY + 72 + 17 * i);
        }
        for (int i = 0; i < 6; i++) {
            Draw.drawRegion(graphics, iconCoin, 0, 13 * i, 31, 13, 0, panelX + 8, panelY + 75 + i * 17);
        }
        // Two background bars, one per visible list row, 20 pixels apart to match
        // itemList.rowHeight.
        for (int i = 0; i < 2; i++) {
            Draw.drawRegion(graphics, barImage, 0, 0, 50, 20, 0, panelX + 82 - 4, panelY + 73 + i * 20 + 14);
            Draw.drawRegion(graphics, barImage, 0, 0, 50, 20, 0, panelX + 82 + 35 + 3, panelY + 73 + i * 20 + 14);
        }
        // The 19-pixel step matches the spacing of the slot names drawn below, so the marker sits
        // beside slot equipSlotIndex.
        if (flagA) {
            Draw.drawRegion(graphics, backImage, 0, 0, 4, 12, 0, panelX + 165, panelY + 17 + 19 * equipSlotIndex);
        }
        // Re-tints the bar of the selected row: selectedIndex minus firstVisible gives its visible
        // row, e.g. selectedIndex 3 with firstVisible 2 draws at row 1, 20 pixels below the first.
        if (flagB) {
            itemList.focused = true;
            Draw.drawRegion(graphics, barImage, 0, 20, 50, 20, 0, panelX + 82 - 4, panelY + 73 + (itemList.selectedIndex - itemList.firstVisible) * 20 + 14);
            Draw.drawRegion(graphics, barImage, 0, 20, 50, 20, 0, panelX + 82 + 35 + 3, panelY + 73 + (itemList.selectedIndex - itemList.firstVisible) * 20 + 14);
        }
        for (int i = 0; i < 4; i++) {
            Draw.drawRegion(graphics, iconMetal, 16 * i, 0, 16, 16, 0, panelX + 80, panelY + 12 + 18 * i);
        }
        // menuHeroIndex must be a valid index into heroList; paintItems sets it from the hero picker.
        int heroId = ((Item) heroList.elementAt(menuHeroIndex)).id;
        Draw.drawImage(graphics, heroPortraits[heroId], panelX + 8, panelY - 32, 0);
        // Each value is right-aligned in four digit cells: digitImage holds ten glyphs side by
        // side, so one cell is width/10, and a two-digit value such as 37 starts two cells right
        // of panelX + 43.
        drawNumber(graphics, digitImage, stats[heroId][2], panelX + 43 + digitImage.getWidth() / 10 * (4 - Draw.digitCount(stats[heroId][2])), panelY + 77, 5);
        drawNumber(graphics, digitImage, stats[heroId][9], panelX + 43 + digitImage.getWidth() / 10 * (4 - Draw.digitCount(stats[heroId][9])), panelY + 77 + 17, 5);
        drawNumber(graphics, digitImage, stats[heroId][10], panelX + 43 + digitImage.getWidth() / 10 * (4 - Draw.digitCount(stats[heroId][10])), panelY + 77 + 34, 5);
        drawNumber(graphics, digitImage, stats[heroId][3], panelX + 43 + digitImage.getWidth() / 10 * (4 - Draw.digitCount(stats[heroId][3])), panelY + 77 + 51, 5);
        drawNumber(graphics, digitImage, stats[heroId][4], panelX + 43 + digitImage.getWidth() / 10 * (4 - Draw.digitCount(stats[heroId][4])), panelY + 77 + 68, 5);
        // gold goes in the sixth row with the same alignment, one pixel higher.
        drawNumber(graphics, digitImage, gold, panelX + 43 + digitImage.getWidth() / 10 * (4 - Draw.digitCount(gold)), panelY + 76 + 85, 5);
        Draw.drawRegion(graphics, heroPortraitStrip, 0, 23 * heroId, 60, 23, 0, panelX + 95, panelY - 9);
        Draw.drawImage(graphics, goldIcon, panelX + 45, panelY + 50, 0);
        // stats[heroId][8] is drawn just right of goldIcon using bonusImage digits.
        drawNumber(graphics, bonusImage, stats[heroId][8], panelX + 47 + goldIcon.getWidth(), +panelY + 50, 4);
        // This clip stays in effect for the slot names, description and list below; the hint at
        // the end narrows it again.
        graphics.setClip(panelX, panelY, 176, 220);
        for (int i = 0; i < 4; i++) {
            if (equipSlots[heroId][i] == -1) {
                Draw.drawText(graphics, "无装备", panelX + 80 + 20, panelY + 10 + 19 * i, colorWhite, backgroundColor);
            } else {
                Draw.drawText(graphics, itemNames[equipSlots[heroId][i]], panelX + 80 + 20, +panelY + 10 + 19 * i, colorWhite, backgroundColor);
            }
        }
        // The description text loaded by openSubMenu at width 70 gets its lines replaced by a
        // 75-pixel wrap to fit the 80 by 50 box.
        if (flagA) {
            graphics.setColor(0xEDECAB);
            currentScreen2.resetScroll();
            currentScreen2.resetTimer();
            currentScreen2.width = 80;
            currentScreen2.height = 50;
            currentScreen2.lines = wrapText(currentScreen2.text, 75);
            currentScreen2.draw(graphics, panelX + 80, panelY + 130, 0xEDECAB, backgroundColor, true);
        }
        // The list is laid out fresh each frame because openSubMenu and the other panels reuse the
        // same itemList.
        itemList.showHighlight = true;
        itemList.rowHeight = 20;
        itemList.resetLayout();
        itemList.visibleRows = 2;
        itemList.x = panelX + 75;
        itemList.y = panelY + 88;
        itemList.textOffset = -2;
        itemList.width = 90;
        itemList.draw(graphics);
        graphics.setClip(panelX + 45, panelY + 182, 100, 100);
        Draw.drawText(graphics, "按0键换人", panelX + 45, panelY + 185, 0x4CF4FF, backgroundColor);
    }



    /**
     * Paints up to five rows of items from getItemIds, each with its number and a category dot.
     * flagA adds the selected item's description; flagB adds a hero picker with that hero's stats
     * 0 and 1.
     */
    public void paintItems(Graphics graphics) {
        drawFramedBox(graphics, panelBackground, 5, panelX + 6, panelY + 3, panelWidth - 12, 75, 0, borderColors);  //下框是道具
        drawFramedBox(graphics, panelBackground, 5, panelX + 6, panelY + 3 + 75, panelWidth - 12, 101, 0, borderColors);
        for (int i = 0; i < 5; i++) {
        }
        if (flagA) {
            itemList.focused = true;
        } else {
            itemList.focused = false;
        }
        // A null result means no items; every use below checks for it before indexing.
        byte[] bs = getUsableItems();
        // Stops at the end of the item array, so fewer than five items draw fewer rows.
        for (int i = 0; i < 5; i++) {  //绘制道具数量
            if (bs == null || itemList.firstVisible + i > bs.length - 1) {
                break;
            }
            // The number painted on the row is dataIndex of the item id, not the id itself.
            int itemId = dataIndex[bs[itemList.firstVisible + i]];
            // One-digit values shift right by one glyph width so they line up with the units digit
            // of two-digit values: 7 moves right, 12 stays at panelX + 145.
            drawNumber(graphics, digitImage, itemId, panelX + 145 + (itemId < 10 ? digitImage.getWidth() / 10 : 0), panelY + 3 + 80 + 8 + 17 * i, 3);  //数字
            // Dot chosen by item id range: below 47 takes the first cell, 47 to 53 the second, 54
            // to 56 the third; ids 57 and above get no dot.
            if (bs[itemList.firstVisible + i] < 47) {
                Draw.drawRegion(graphics, dotSheet, 0, 0, 10, 12, 0, panelX + 15, panelY + 3 + 80 + 8 + 17 * i);
            } else if (bs[itemList.firstVisible + i] < 54) {
                Draw.drawRegion(graphics, dotSheet, 10, 0, 10, 12, 0, panelX + 15, panelY + 3 + 80 + 8 + 17 * i);
            } else if (bs[itemList.firstVisible + i] < 57) {
                Draw.drawRegion(graphics, dotSheet, 20, 0, 10, 12, 0, panelX + 15, panelY + 3 + 80 + 8 + 17 * i);
            }
        }
        itemList.showHighlight = true;
        itemList.resetLayout();
        if (bs != null) {
            // Shows at most five rows: 8 items give 5 visible rows plus the down arrow, 3 items
            // give 3 rows.
            itemList.visibleRows = bs.length > 5 ? 5 : bs.length;
        }
        itemList.rowHeight = 20;
        itemList.x = panelX + 25;
        itemList.y = panelY + 85;
        itemList.textOffset = -2;
        itemList.width = 90;
        itemList.draw(graphics);
        if (bs != null && bs.length > 5) {
            // The arrow uses fixed x 150 and panelHeight + 10 rather than panelX and panelY, so it
            // does not follow the panel if those change.
            Draw.drawRegion(graphics, arrowDownImage, 0, 0, arrowDownImage.getWidth(), arrowDownImage.getHeight(), 0, 150, panelHeight + 10);
        }
        if (bs != null && flagA) {
            // selectedIndex indexes bs directly, so the list rows must have been built from
            // getItemIds in the same order, as openSubMenu case 2 does.
            currentScreen2.setText(itemDescTable[bs[itemList.selectedIndex]], 95, 165, smallFont.getHeight(), 1, GameCanvas.smallFont);
            graphics.setColor(0xEDECAB);
            currentScreen2.resetScroll();
            currentScreen2.resetTimer();
            currentScreen2.width = 140;
            currentScreen2.height = 60;
            currentScreen2.lines = wrapText(currentScreen2.text, 125);
            currentScreen2.draw(graphics, panelX + 15, panelY + 15, 0xEDECAB, backgroundColor, true);
        }
        // Item picker: its framed box grows with dialogMenu.totalHeight(), and the stats box is
        // placed just below it.
        if (flagB) {
            drawFramedBox(graphics, panelBackground, 5, panelX + 40, panelY + 3 + 80, 90, dialogMenu.totalHeight(), 0, borderColors);
            dialogMenu.focused = true;
            // The picked hero becomes menuHeroIndex, the hero paintStatus then shows.
            menuHeroIndex = (byte) dialogMenu.selectedIndex;
            dialogMenu.resetLayout();
            dialogMenu.visibleRows = 3;
            dialogMenu.x = panelX + 40;
            dialogMenu.y = panelY + 85;
            dialogMenu.textOffset = -2;
            dialogMenu.width = 90;
            dialogMenu.draw(graphics);
            int heroId = ((Item) heroList.elementAt(dialogMenu.selectedIndex)).id;
            // Box height covers two text lines plus 10 pixels, e.g. 34 pixels with a 12-pixel
            // font.
            drawFramedBox(graphics, panelBackground, 5, panelX + 20, panelY + 3 + 80 + dialogMenu.totalHeight(), 130, 10 + 2 * GameCanvas.smallFont.getHeight(), 0, borderColors);
            drawOutlinedText(graphics, new StringBuffer().append("生命：").append(stats[heroId][0]).toString(), panelX + 20 + 10, panelY + 3 + 80 + 5 + dialogMenu.totalHeight(), 0, 0xFFFF00, GameCanvas.smallFont);
            drawOutlinedText(graphics, new StringBuffer().append("魔法：").append(stats[heroId][1]).toString(), panelX + 20 + 10, panelY + 3 + 80 + 5 + dialogMenu.totalHeight() + GameCanvas.smallFont.getHeight(), 0, 0xFFFF00, GameCanvas.smallFont);
        }
    }



    /**
     * Paints taskText in a 140 by 120 text box, or a fallback message when taskText is null.
     */
    public void paintTask(Graphics graphics) {
        drawFramedBox(graphics, panelBackground, 5, panelX + 3, panelY + 3, 85, 34, 0, borderColors);
        Draw.drawRegion(graphics, barImage, 0, 0, 50, 20, 0, panelX + 10, panelY + 10);
        Draw.drawRegion(graphics, barImage, 0, 0, 50, 20, 0, panelX + 10 + 21, panelY + 10);  //文字框
        drawFramedBox(graphics, panelBackground, 5, panelX + 3, panelY + 3 + 34, 170, 142, 0, borderColors);
        Draw.drawRegion(graphics, iconScroll, 25, 0, 24, 13, 0, panelX + 32, panelY + 13);
        // Focus here is the inverse of flagA, unlike the other panels.
        if (!flagA) {
            itemList.focused = true;
        } else {
            itemList.focused = false;
        }
        if (taskText != null) {
            currentScreen2.setText(taskText, 140, 120, smallFont.getHeight(), 1, GameCanvas.smallFont);
        } else {
            currentScreen2.setText("没有任务", 140, 120, smallFont.getHeight(), 1, GameCanvas.smallFont);
        }
        graphics.setColor(0x623102);
        currentScreen2.resetScroll();
        currentScreen2.resetTimer();
        currentScreen2.width = 140;
        currentScreen2.height = 120;
        // The text y is the absolute 105, not offset from panelY, and unlike the other panels no
        // wrapText call replaces the lines set by setText.
        currentScreen2.draw(graphics, panelX + 15, 105, 0xEDECAB, backgroundColor, true);
    }



    /**
     * Paints six framed rows for the failedList entries. flagA highlights the selected visible row
     * and shows cmdLabels for that entry's id, and the entry whose id equals equippedIndex gets a
     * badge.
     */
    public void paintFormation(Graphics graphics) {
        for (int i = 0; i < 6; i++) {    //6*29
            drawFramedBox(graphics, panelBackground, 5, panelX + 3, panelY + 6 + i * 29, 72, 28, 0, borderColors);
            Draw.drawRegion(graphics, slotImage, 0, 0, 50, 17, 0, panelX + 10, panelY + 12 + i * 29);  //文字框
            Draw.drawRegion(graphics, slotImage, 0, 0, 50, 17, 0, panelX + 18, panelY + 12 + i * 29);
        }
        drawFramedBox(graphics, panelBackground, 5, panelX + 3 + 72, panelY + 6, 97, 173, 0, borderColors);
        if (flagA) {
            // Visible row is selectedIndex minus firstVisible, at 29 pixels per row to match the
            // framed boxes.
            Draw.drawRegion(graphics, slotImage, 0, 17, 50, 17, 0, panelX + 10, panelY + 12 + (itemList.selectedIndex - itemList.firstVisible) * 29);  //文字框
            Draw.drawRegion(graphics, slotImage, 0, 17, 50, 17, 0, panelX + 19, panelY + 12 + (itemList.selectedIndex - itemList.firstVisible) * 29);
            itemList.focused = true;
        } else {
            itemList.focused = false;
        }
        itemList.showHighlight = true;
        itemList.resetLayout();
        itemList.visibleRows = 6;
        itemList.x = panelX + 6;
        itemList.y = panelY + 11;
        itemList.textOffset = 9;
        itemList.width = 60;
        itemList.rowHeight = 20;
        itemList.draw(graphics);
        // With no entries the list holds only the placeholder row, so the lookup into failedList
        // below would fail; returning here avoids it.
        if (failedList.size() == 0) {
            return;
        }
        // selectedIndex indexes failedList directly, so the list rows must follow failedList
        // order, as openSubMenu case 4 builds them.
        Item hero = (Item) failedList.elementAt(itemList.selectedIndex);
        currentScreen2.setText(cmdLabels[hero.id], 95, 165, smallFont.getHeight(), 1, GameCanvas.smallFont, false);
        graphics.setColor(0xEDECAB);
        currentScreen2.resetScroll();
        currentScreen2.resetTimer();
        currentScreen2.width = 75;
        currentScreen2.height = 155;
        // The text is always prepared but painted only while flagA is set.
        currentScreen2.lines = wrapText(currentScreen2.text, 70);
        if (flagA) {
            currentScreen2.draw(graphics, panelX + 85, panelY + 15, 0xEDECAB, backgroundColor, true);
        }
        // Finds the entry with id equippedIndex and badges it only inside the six visible rows:
        // firstVisible 2 and a match at index 9 give visible row 7, outside 0 to 5, so the method
        // returns without a badge.
        if (equippedIndex != -1) {
            for (int i = 0; i < failedList.size(); i++) {
                if (((Item) (failedList.elementAt(i))).id == equippedIndex) {
                    if (i - itemList.firstVisible < 0 || i - itemList.firstVisible > 5) {
                        return;
                    }
                    Draw.drawImage(graphics, iconBadge, panelX + 60, panelY + 15 + 29 * (i - itemList.firstVisible), 0);
                }
            }
        }
    }



    /**
     * Paints six framed rows, highlights row screenTimer while flagA is set, and lists every hero
     * in heroList with a name strip chosen by hero id; heroes also found in battleParty get the
     * iconSpirit mark.
     */
    public void paintArts(Graphics graphics) {
        for (int i = 0; i < 6; i++) {    //6*29
            drawFramedBox(graphics, panelBackground, 5, panelX + 6, panelY + 6 + i * 29, 164, 29, 0, borderColors);
            Draw.drawRegion(graphics, slotImage, 0, 0, 50, 17, 0, panelX + 13, panelY + 12 + i * 29);  //文字框
            Draw.drawRegion(graphics, slotImage, 0, 0, 50, 17, 0, panelX + 13 + 50, panelY + 12 + i * 29);
            Draw.drawRegion(graphics, slotImage, 0, 0, 50, 17, 0, panelX + 13 + 100, panelY + 12 + i * 29);
        }
        if (flagA) {
            Draw.drawRegion(graphics, slotImage, 0, 17, 50, 17, 0, panelX + 13, panelY + 12 + screenTimer * 29);  //文字框
            Draw.drawRegion(graphics, slotImage, 0, 17, 50, 17, 0, panelX + 13 + 50, panelY + 12 + screenTimer * 29);
            Draw.drawRegion(graphics, slotImage, 0, 17, 50, 17, 0, panelX + 13 + 100, panelY + 12 + screenTimer * 29);
        }
        for (int i = 0; i < heroList.size(); i++) {
            int heroId = ((Item) heroList.elementAt(i)).id;
            // iconWood holds one 14-pixel-high strip per hero id, so id 2 reads from y 28.
            Draw.drawRegion(graphics, iconWood, 0, 14 * heroId, 53, 14, 0, panelX + 25, panelY + 14 + i * 29);
            // Membership in battleParty is decided by matching id, not by object identity.
            for (int j = 0; j < battleParty.size(); j++) {
                if (heroId == ((Item) battleParty.elementAt(j)).id) {
                    Draw.drawImage(graphics, iconSpirit, panelX + 15 + 110, panelY + 8 + i * 29, 0);
                }
            }
        }
    }



    /**
     * Paints six framed rows with fixed labels from gridSheet, one 13-pixel strip per row, and
     * highlights row screenTimer while flagA is set.
     */
    public void paintGrid(Graphics graphics) {
        for (int i = 0; i < 6; i++) {    //6*29
            drawFramedBox(graphics, panelBackground, 5, panelX + 6 + 40, panelY + 6 + i * 29, 90, 29, 0, borderColors);
            Draw.drawRegion(graphics, slotImage, 0, 0, 50, 17, 0, panelX + 13 + 40, panelY + 12 + i * 29);  //文字框
            Draw.drawRegion(graphics, slotImage, 0, 0, 50, 17, 0, panelX + 13 + 66, panelY + 12 + i * 29);
        }
        if (flagA) {
            Draw.drawRegion(graphics, slotImage, 0, 17, 50, 17, 0, panelX + 13 + 40, panelY + 12 + screenTimer * 29);  //文字框
            Draw.drawRegion(graphics, slotImage, 0, 17, 50, 17, 0, panelX + 13 + 66, panelY + 12 + screenTimer * 29);
        }
        for (int i = 0; i < 6; i++) {
            Draw.drawRegion(graphics, gridSheet, 0, 13 * i, 73, 13, 0, panelX + 13 + 40, panelY + 14 + i * 29);
        }
    }



    /**
     * Rebuilds itemList rows and the description in currentScreen2 for the screen chosen by
     * cursor; each case keeps the row order that the matching paint method indexes with.
     */
    void openSubMenu() {  //创建子菜单
        switch (cursor) {
            case 1:
                // Without flagB, shows the description of the item in slot equipSlotIndex and lists 卸下
                // first, then each candidate as its name, '*' and its dataOffset value.
                if (!flagB) {
                    int heroId = ((Item) heroList.elementAt(menuHeroIndex)).id;
                    if (equipSlots[heroId][equipSlotIndex] != -1) {
                        currentScreen2.setText(itemDescTable[equipSlots[heroId][equipSlotIndex]], 70, 50, smallFont.getHeight(), 1, GameCanvas.smallFont);
                    } else {
                        currentScreen2.setText(" ", 70, 50, smallFont.getHeight(), 1, GameCanvas.smallFont);
                    }
                    currentItems = getEquipmentIds(equipSlotIndex);
                    // A null candidate array leaves only the 卸下 row.
                    if (currentItems == null) {
                        String[] ss2 = new String[1];
                        ss2[0] = "卸下";
                        itemList.setItems(null, ss2, 24, 22, 4, 1, 75, 2);
                        break;
                    }
                    // Row 0 is 卸下, so candidate i sits at row i + 1; two candidates give three
                    // rows.
                    String[] ss = new String[currentItems.length + 1];
                    for (int i = 0; i < ss.length - 1; i++) {
                        if (i == 0) {
                            ss[0] = "卸下";
                        }
                        ss[i + 1] = new StringBuffer().append(itemNames[currentItems[i]]).append("*").append(dataOffset[currentItems[i]]).toString();
                    }
                    itemList.setItems(null, ss, 24, 22, 4, 1, 75, 2);
                    break;
                }
                // With flagB the description follows the highlighted row: row 0 or no candidates
                // show a blank, otherwise row n shows candidate n - 1, so row 3 shows
                // currentItems[2].
                currentItems = getEquipmentIds(equipSlotIndex);
                if (currentItems == null || itemList.selectedIndex == 0) {
                    currentScreen2.setText(" ", 70, 50, smallFont.getHeight(), 1, GameCanvas.smallFont);
                    break;
                }
                System.out.println(new StringBuffer().append("    ").append(itemList.selectedIndex).toString());
                currentScreen2.setText(itemDescTable[currentItems[itemList.selectedIndex - 1]], 70, 50, smallFont.getHeight(), 1, GameCanvas.smallFont);
                break;
            case 2:
                // Row i names item bs[i], the order paintItems relies on when it indexes bs with
                // selectedIndex.
                byte[] bs = getUsableItems();
                if (bs != null) {
                    String[] ss1 = new String[bs.length];
                    for (int i = 0; i < ss1.length; i++) {
                        ss1[i] = itemNames[bs[i]];
                    }
                    itemList.setItems(null, ss1, 15, panelY + 102, 4, 1, 78, 2);
                } else {
                    String[] ss2 = new String[1];
                    ss2[0] = "没有道具";
                    itemList.setItems(null, ss2, 15, panelY + 102, 4, 1, 78, 2);
                }
                break;
            case 4:
                // Placeholder row when failedList is empty; paintFormation returns early in that
                // case.
                if (failedList.size() == 0) {
                    String[] ss2 = new String[1];
                    ss2[0] = "没学阵法";
                    itemList.setItems(null, ss2, 22, 5, 7, 1, 80, 0);
                    break;
                }
                String[] ss = new String[failedList.size()];
                for (int i = 0; i < ss.length; i++) {
                    Item hero = (Item) failedList.elementAt(i);
                    ss[i] = artNames[hero.id];
                }
                itemList.setItems(null, ss, 22, 5, 7, 1, 80, 0);
                break;
            case 5:
                // Puts the arts and grid highlight back on the first row.
                screenTimer = 0;
                break;
        }
    }

    /*
     * Keeps the party's combat numbers in static tables with six rows each: current stats, a level
     * baseline kept without equipment, and equipped item ids. applyLevelBonuses strips every equipped
     * item's effect, rebuilds stats from the baseline (plainly or scaled by a percentage row of
     * cmdTable), clamps current values to their caps and then re-applies the items, so item effects
     * are never counted twice. findFreeDirection probes map passability around the hero's center to
     * choose a sidestep. The prompt and dialog builders fill characterNames or exitButton and record
     * screenState2 codes 110 and 117.
     */


    // Checks the tiles beside the hero and returns a direction to step aside to, or -1 if none is free.
    int findFreeDirection() {
        int spare1 = 0;
        int spare2 = 0;
        int spare3 = 0;
        int spare4 = 0;
        int spare5 = 0;
        int spare6 = 0;
        int spare7 = 0;
        int spare8 = 0;
        // Probes sit at half a step (16) and a full step (32) from the hero's sprite center.
        int step = 32;
        if (hero.direction == 0 || hero.direction == 1) {
            // Direction 0 puts the side row 16 above the center, direction 1 puts it 16 below;
            // e.g. center (116,216) facing 0 probes row 200 and row 216 at x 84, 100, 132 and 148.
            boolean sideLeftFar = this.currentMap.isPassable(hero.x + hero.sprite.width / 2 - step,
                    hero.y + hero.sprite.height / 2 - (hero.direction == 0 ? step / 2 : -step / 2));
            boolean sideLeftNear = this.currentMap.isPassable(hero.x + hero.sprite.width / 2 - step / 2,
                    hero.y + hero.sprite.height / 2 - (hero.direction == 0 ? step / 2 : -step / 2));
            boolean sideRightFar = this.currentMap.isPassable(hero.x + hero.sprite.width / 2 + step,
                    hero.y + hero.sprite.height / 2 - (hero.direction == 0 ? step / 2 : -step / 2));
            boolean sideRightNear = this.currentMap.isPassable(hero.x + hero.sprite.width / 2 + step / 2,
                    hero.y + hero.sprite.height / 2 - (hero.direction == 0 ? step / 2 : -step / 2));
            boolean centerLeftFar = this.currentMap.isPassable(hero.x + hero.sprite.width / 2 - step,
                    hero.y + hero.sprite.height / 2);
            boolean centerLeftNear = this.currentMap.isPassable(hero.x + hero.sprite.width / 2 - step / 2,
                    hero.y + hero.sprite.height / 2);
            boolean centerRightFar = this.currentMap.isPassable(hero.x + hero.sprite.width / 2 + step,
                    hero.y + hero.sprite.height / 2);
            boolean centerRightNear = this.currentMap.isPassable(hero.x + hero.sprite.width / 2 + step / 2,
                    hero.y + hero.sprite.height / 2);
            // All four probes on a side must pass; left is tested first, so when both sides are
            // clear the result is 2.
            if (sideLeftFar && centerLeftFar && sideLeftNear && centerLeftNear) {
                return 2;
            }
            if (sideRightFar && centerRightFar && sideRightNear && centerRightNear) {
                return 3;
            }
        } else if (hero.direction == 2 || hero.direction == 3) {
            // Mirrors the vertical case: the side column is 16 to the right for direction 3 and 16
            // to the left for direction 2, with probes 16 and 32 above and below.
            boolean sideUpFar = this.currentMap.isPassable(
                    hero.x + hero.sprite.width / 2 + (hero.direction == 3 ? step / 2 : -step / 2),
                    hero.y + hero.sprite.height / 2 - step);
            boolean sideUpNear = this.currentMap.isPassable(
                    hero.x + hero.sprite.width / 2 + (hero.direction == 3 ? step / 2 : -step / 2),
                    hero.y + hero.sprite.height / 2 - step / 2);
            boolean sideDownFar = this.currentMap.isPassable(
                    hero.x + hero.sprite.width / 2 + (hero.direction == 3 ? step / 2 : -step / 2),
                    hero.y + hero.sprite.height / 2 + step);
            boolean sideDownNear = this.currentMap.isPassable(
                    hero.x + hero.sprite.width / 2 + (hero.direction == 3 ? step / 2 : -step / 2),
                    hero.y + hero.sprite.height / 2 + step / 2);
            boolean centerUpFar = this.currentMap.isPassable(hero.x + hero.sprite.width / 2,
                    hero.y + hero.sprite.height / 2 - step);
            boolean centerUpNear = this.currentMap.isPassable(hero.x + hero.sprite.width / 2,
                    hero.y + hero.sprite.height / 2 - step / 2);
            boolean centerDownFar = this.currentMap.isPassable(hero.x + hero.sprite.width / 2,
                    hero.y + hero.sprite.height / 2 + step);
            boolean centerDownNear = this.currentMap.isPassable(hero.x + hero.sprite.width / 2,
                    hero.y + hero.sprite.height / 2 + step / 2);
            // Up is tested before down, so it wins when both are clear.
            if (sideUpFar && centerUpFar && sideUpNear && centerUpNear) {
                return 0;
            }
            if (sideDownFar && centerDownFar && sideDownNear && centerDownNear) {
                return 1;
            }
        }
        // Also reached when direction is outside 0 to 3.
        return -1;
    }


    public void selectUpgradeOption() {
        loadUiImages();
        // loadUiImages runs first, then cursor is set to 5 before openSubMenu; selectAttackOption
        // differs only in the value 4.
        cursor = 5;
        openSubMenu();
    }


    public void selectAttackOption() {
        loadUiImages();
        cursor = 4;
        openSubMenu();
    }


    /**
     * gridReset of -1 first copies stats into levelGrid; bonusIndex of -1 restores from levelGrid,
     * any other value scales levelGrid by that cmdTable row.
     */
    public static void applyLevelBonuses(int gridReset, int bonusIndex) {
        // 第1步，等级变化之前先扣除装备
        for (int row = 0; row < 6; row++) {
            // Only slots 0 to 4 are reversed and re-applied; column 5 of equipSlots is untouched
            // here.
            for (int col = 0; col < 5; col++) {
                applyEquipmentStats(row, equipSlots[row][col], -1);
            }
        }
        // 第2步，应用等级变化前保证基本属性和等级属性相等，如扣除装备一样
        if (gridReset == -1) {
            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 11; col++) {
                    if (col != 8) {
                        levelGrid[row][col] = stats[row][col];
                    }
                }
            }
        }
        if (bonusIndex == -1) {
            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 11; col++) {
                    // Current values in columns 0 and 1 are kept rather than reset, then clamped
                    // below.
                    if (col != 0 && col != 1 && col != 8) {
                        stats[row][col] = levelGrid[row][col];
                    }
                }
                // 扣除装备，避免血量和蓝超过上限
                if (stats[row][0] > stats[row][6]) {
                    stats[row][0] = stats[row][6];
                }
                if (stats[row][1] > stats[row][7]) {
                    stats[row][1] = stats[row][7];
                }
            }
            // 第3步，应用等级变化确保属性变化后和等级属性一致
            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 11; col++) {
                    if (col != 8) {
                        levelGrid[row][col] = stats[row][col];
                    }
                }
            }
        } else {
            // levelGrid is not updated in this branch, so repeated calls scale from the same
            // baseline instead of compounding.
            for (int row = 0; row < 6; row++) {
                // 按百分比加成重新计算属性
                stats[row][6] = levelGrid[row][6] * (100 + cmdTable[bonusIndex][2]) / 100;
                stats[row][7] = levelGrid[row][7] * (100 + cmdTable[bonusIndex][3]) / 100;
                stats[row][2] = levelGrid[row][2] * (100 + cmdTable[bonusIndex][4]) / 100;
                stats[row][3] = levelGrid[row][3] * (100 + cmdTable[bonusIndex][5]) / 100;
                stats[row][9] = levelGrid[row][9] * (100 + cmdTable[bonusIndex][6]) / 100;
                stats[row][10] = levelGrid[row][10] * (100 + cmdTable[bonusIndex][7]) / 100;
                stats[row][4] = levelGrid[row][4] * (100 + cmdTable[bonusIndex][8]) / 100;
                // 确保计算之后，气血和魔法不能超过最上限
                if (stats[row][0] > stats[row][6]) {
                    stats[row][0] = stats[row][6];
                }
                if (stats[row][1] > stats[row][7]) {
                    stats[row][1] = stats[row][7];
                }
            }
        }
        // 第4步，等级变化后增加等级变化前扣除有的装备
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 5; col++) {
                // Delta 1 adds back exactly what the first loop removed, using the same slot ids.
                applyEquipmentStats(row, equipSlots[row][col], 1);
            }
        }
    }


    void buildPurchasePrompt(int kind) {
        screenState2 = 110;
        // kind also indexes itemNames3, so it must be a valid index there; kinds above 6 add no
        // detail text.
        mapLayerA = (byte) kind;
        String detail = "\n\n";
        switch (mapLayerA) {
            case 0:
                detail += "获取白银20000两 ，";
                break;
            case 1:
                detail += "获取避敌功能，";
                break;
            case 2:
                detail += "试玩结束，正版激活";
                break;
            case 3:
                detail += "战斗失败，想原地满血复活？";
                break;
            case 4:
                detail += "杀敌太慢，想一击必杀？";
                break;
            case 5:
                detail += "升级太慢，获得双倍经验？";
                break;
            case 6:
                detail += "级别太低，全体提升两级？";
                break;
            default:
                break;
        }
        // Kind 2 uses the two-message text; every other kind uses the one-message text.
        if (kind == 2) {
            this.characterNames = wrapText(itemNames3[mapLayerA]
                    + detail
                    + "共需6元，需发送2条付费短信（不含通信费）。如遇产品使用问题，请咨询：010-00000000。信息费3 元/条，继续点播开始享受服务，"
                    + "返回则不扣费。", 200);
        } else {
            this.characterNames = wrapText(itemNames3[mapLayerA]
                    + detail
                    + "共需3元，需发送1条付费短信（不含通信费）。如遇产品使用问题，请咨询：010-00000000。信息费3 元/条，继续点播开始享受服务，"
                    + "返回则不扣费。", 200);
        }
        // Lines that fit one page; with a fontHeight of 15 this is (320-15-23)/15 = 18.
        this.fadeX = (320 - fontHeight - 23) / fontHeight;
        if (this.characterNames.length > this.fadeX) {
            // Integer division: 40 lines over 18 per page gives 2, while exactly 18 lines takes
            // the else branch and gives 0.
            this.fadeSpeed = this.characterNames.length / this.fadeX;
        } else {
            this.fadeSpeed = 0;
        }
    }


    void showConfirmDialog() {
        String[] options = new String[2];
        options[0] = "是";
        options[1] = "否";
        this.exitButton = new Menu(null, options, 0, 40, 2, 1, 100);
        // visible is set before show is called on the new menu.
        this.exitButton.resident = true;
        this.exitButton.open();
        // Set after the menu is built, so this state never appears with exitButton unset.
        GameCanvas.screenState2 = 117;
    }
}
