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

/**
 * A concrete subclass must implement Canvas's abstract paint(Graphics) and Runnable's run(); being
 * a Runnable lets an instance be handed to a Thread such as gameThread while the platform calls
 * its key and paint methods.
 */
public class GameCanvas extends Canvas implements Runnable {
    boolean pending = false;
    static byte gameState;
    /**
     * Starts at -1, not the default 0, so its starting value can be told apart from a real state
     * 0.
     */
    public static byte screenState2 = -1;
    public static boolean soundOn = true;
    long elapsedTime = 0L;
    static boolean paused = false;
    static boolean exiting = false;
    Image backgroundImage;
    Image backgroundImage2;
    Image cursorImage2 = null;
    Image cursorImage = null;
    Image background = null;
    Image[] images;
    /**
     * Static, so stageTable reads it while each canvas is built; changing it later leaves rows
     * already built at the old value.
     */
    public static int frameDelay = 40;
    /**
     * Public and static, so every canvas and any outside code share one counter; frameCounter2 is
     * the per-instance counterpart.
     */
    public static int frameCounter = 0;
    /**
     * Three x positions spaced 53 and 52 apart.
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
    static final int fontHeight = smallFont.getHeight();
    TextBox screenState;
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
    byte cursor = 1;
    static byte cursorX;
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
    static int frameCounter4;
    static int fastSpeed = 50;
    int scrollOffset;
    int countdown;
    int scrollOffset2;
    int previousIndex;
    int menuRow;
    int animTick2;
    int animFrame;
    static int battleRound;
    int enemyCount;
    byte heroIndex;
    byte partnerIndex;
    int gold;
    boolean battleOver;
    boolean canAttack;
    boolean canDefend;
    boolean blocked;
    static boolean pageFlipped;
    boolean endingReady;
    boolean scrolling;
    boolean busy;
    int cameraTimer;
    boolean dialogOpen2;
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
    static String[] itemNames2;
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
    static String taskText = "\u6682\u65e0\u4efb\u52a1";
    static String subTaskText = "\u6682\u65e0\u4efb\u52a1";
    static final String[] soundLabels = {"\u97f3\u6548\uff1a"};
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
    static byte enemyFieldCount = 9;
    static byte itemFieldCount = 15;
    static byte skillFieldCount = 9;
    static int animTick;
    Image leftArrowImage;
    Image arrowLeftImage;
    Popup currentMap;
    static int hoverCount = 0;
    static Actor hero;
    /**
     * Raw Vector built with a diamond, so elements come back as Object and need a cast. Being
     * static, it and the other static Vectors below keep their contents across every canvas
     * instance until cleared.
     */
    static Vector effectList = new Vector<>();
    Panel2 menu;
    boolean exitRequested;
    static Vector effects = new Vector<>();
    static int cameraX;
    static int cameraY;
    String mapName;
    static boolean gameOver;
    String enemyType;
    String buyHint;
    boolean canBuy;
    boolean canSell;
    boolean canEquip;
    int flashTick;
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
    static int colorWhite = 16777215;
    static int backgroundColor = 0;
    static int colorYellow = 16776960;
    static int colorRed = 16711680;
    /**
     * Six rows, the same count as characterNamesList, each with eleven ints; levelGrid has the
     * same shape.
     */
    static int[][] stats = new int[6][11];
    static int[][] levelGrid = new int[6][11];
    /**
     * Six rows of two longs each.
     */
    static long[][] hpPairs = new long[6][2];
    boolean[][] flagGrid;
    int accessoryId;
    byte heroIndex2;
    byte mapMax;
    int[][] collisionGrid;
    int[][] bagItems;
    /**
     * A 6-by-6 byte grid shared by all instances; every cell starts at 0.
     */
    static byte[][] equipSlots = new byte[6][6];
    byte[] currentItems;
    byte[] tileAlt;
    byte tileKind;
    static byte[] dataBlock;
    static int[] dataIndex;
    static int[] dataOffset;
    /**
     * Eighteen ints reused by whatever fills them, and shared because the field is static.
     */
    static int[] scratchBuffer = new int[18];
    static byte[] enemyLevels;
    static int[] enemyGold;
    static int[] packedOffset;
    int moveCount;
    int colCursor;
    Image[] overlayImages;
    boolean inBattle;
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
    BattleScreen battleManager;
    Panel shopScreen;
    /**
     * Hashtable is synchronized and throws NullPointerException on a null key or value, so entries
     * put here must never be null.
     */
    public static Hashtable actionCache = new Hashtable<>();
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
    static Vector heroList = new Vector<>();
    static Vector battleParty = new Vector<>();
    static Vector failedList = new Vector<>();
    /**
     * Starts at -1, outside every valid array index.
     */
    static int equippedIndex = -1;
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
    static final int[] borderColors = {136215};
    /**
     * Six names, matching the first dimension of stats, levelGrid, hpPairs and equipSlots.
     */
    static String[] characterNamesList = {"\u9648\u9690", "\u9648\u6dfc", "\u5170\u9675", "\u674e\u4e16\u6c11", "\u7f57\u6210",
            "\u706b\u9e92\u9e9f"};
    /**
     * With panelWidth 176 and panelHeight 208, the panel spans x 25 to 201 and y 55 to 263.
     */
    static int panelX = 25;
    static int panelY = 55;
    static int panelWidth = 176;
    static int panelHeight = 208;
    static Menu itemList;
    static Menu dialogMenu;
    static TextBox currentScreen2;
    static int screenTimer = 0;
    static boolean flagA = false;
    static boolean flagB = false;
    static boolean flagC = true;
    static int counterA = 0;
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
    public static int nameShift = -60;
    public static int idleFrames = 0;
    public static boolean scrollLocked = false;
    public static String[] artNames;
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
    public static boolean muted = false;
    public static int buyAmount = 0;
    Image fadeImage;
    int fadeX;
    int fadeY;
    int fadeSpeed;
    static boolean bossSpawned;
    static String fadeText;
    String titleText;
    String bodyText;
    String footerText;
}
