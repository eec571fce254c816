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
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
  implements Runnable
{
  static byte gameState;
  /**
   * Screen code that renderFrame, drawSoftKeys and drawExitConfirm switch on. The starting value
   * -1 matches none of their cases, so only the shared layers (cinematic, flash) can draw until it
   * is set.
   */
  public static byte screenState2 = -1;

  static boolean paused = false;
  static boolean exiting = false;

  Image backgroundImage;
  Image background;

  public static final Font smallFont = Font.getFont(0,0,8);
  /**
   * Computed once when the class loads. Soft-key and hint text rows are placed relative to it from
   * the bottom edge at 320.
   */
  static final int fontHeight = smallFont.getHeight() ;
 
  TextBox screenState;
  static byte gameState2;
  final int layoutIndex;
  static int comboCount;
  static int frameCounter3;
  static int frameCounter4;
  int scrollOffset;
  int animTick2;
  int animFrame;
  static int battleRound;
  static boolean cinematic;
  boolean scrolling;
  int cameraTimer;
  boolean dialogOpen2;
  boolean clearBackground;
  String itemName;
  String[] menuItems;
  static String[] itemNames2;
  static boolean hasRecord = false;
  String hintText;
  static Image arrowDownImage;
  static int animTick;
  Image arrowLeftImage;
  Popup currentMap;
  static Actor hero;
  static Vector effectList = new Vector();
  static Vector effects = new Vector();
  static int cameraX;
  static int cameraY;
  boolean canEquip;
  int flashTick;
  static String[] itemNames;
  static String[] itemDescTable;
  /**
   * 0xFFFFFF white, used for the front pass of the soft-key text.
   */
  static int colorWhite = 16777215;
  static int backgroundColor = 0;
  static int colorYellow = 16776960;
  /**
   * Six rows of 11 ints. renderFrame reads and lowers column 0 of the row given by an Item's index
   * while cmdEnabled is set.
   */
  static int[][] stats = new int[6][11];
  int accessoryId;
  static byte[] enemyLevels;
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
  Menu exitButton;
  Menu backButton;
  Director messageBox;
  BattleScreen battleManager;
  Panel shopScreen;
  public static Hashtable actionCache = new Hashtable();

  static Vector heroList = new Vector();
  static Image panelBackground;
  static final int[] borderColors = { 136215 };
  public static boolean avoidEnabled = false;
  public static Image[] introImages = new Image[3];
  public static int iconSize = 30;
  public static int iconSpacing = 30;
  public static boolean hideBackground = false;
  public static boolean hideSprites = false;
  public static boolean avoidAvailable = false;
  /**
   * Drives the slide of itemName. From -60 it rises by 2 per frame, moving the text left until the
   * value reaches 3, then lifting it once past 100; it stops at 500.
   */
  public static int nameShift = -60;
  public static int idleFrames = 0;
  public static boolean cmdEnabled = false;
  public static int cmdIndex = 0;
  public static int cmdStep = 1;
  SpriteSheet effectSystem;
  public static boolean eventPending = false;
  public static String blankText = " ";
  public static int hitboxWidth = 30;
  public static int hitboxHeight = 30;
  public boolean autoSave;
  public Menu altMenu;
  int drawCounter;
  public static int introPhase = 0;
  public static boolean muted = false;
  public static int buyAmount = 0;
  String footerText;
  String headerText;
  String centerLabel;

   /**
    * Returns the animation for an action path and reuses the cached entry when one exists. For
    * example, "Hero" becomes the key "/action/hero.an" plus animNames. If a cached entry has lost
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

      drawBorderedText(g, this.footerText, 2, buttonY - 5, 65280, 0, smallFont);
      drawBorderedText(g, this.headerText, 240 - smallFont
        .stringWidth(this.headerText) - 2, buttonY - 5, 16711680, 0, 
        smallFont);
      break;
    case 35:
      this.headerText = "退出";
      this.footerText = "确定";

      drawBorderedText(g, this.footerText, 2, buttonY - 5, 16711680, 0, smallFont);
      drawBorderedText(g, this.headerText, 240 - smallFont
        .stringWidth(this.headerText) - 2, buttonY - 5, 65280, 0, smallFont);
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
        paintFooter(g);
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
      layers[i] = ((Actor)effectList.elementAt(i)).posY + ((Actor)effectList.elementAt(i)).info.speed;
      if (((Actor)effectList.elementAt(i)).type == 7) {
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
      if (sprite.type != 4) {
        if (isOnScreen(sprite))
        {
          sprite.draw(g, sprite.posX + cameraX, sprite.posY + 
            cameraY);
          // The hitbox is shown only while eventPending is set and the actor is selectable. It is
          // a hitboxWidth by hitboxHeight rectangle centred on the actor in screen space.
          if ((!eventPending) || (!sprite.selectable)) continue;
          g.setClip(0, 0, 240, 320);
          g.setColor(16711680);
          g.drawRect(sprite.posX + sprite.width / 2 + cameraX - hitboxWidth / 2, 
            sprite.posY + sprite.height / 2 + cameraY - hitboxHeight / 2, 
            hitboxWidth, hitboxHeight);
          // The overlap test uses world coordinates without the camera offset. In map mode 5,
          // touching the hero shows blankText in messageBox.
          if ((Director.mode == 5) && 
            (hero.contains(sprite.posX + sprite.width / 2 - hitboxWidth / 2, 
            sprite.posY + sprite.height / 2 - hitboxHeight / 2, 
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
      paintTitle(g);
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
            int hp = stats[hero.index][0];

            // Each listed hero's column-0 value drops by cmdStep per frame but never below 1. For
            // example, 3 with step 1 goes 3, 2, 1 and then stays at 1.
            if (hp - cmdStep >= 1) {
              stats[hero.index][0] -= cmdStep;
            }
          }

          cmdIndex += 1;
          if (cmdIndex > 1000) cmdIndex = 0;
          // cmdIndex wraps after 1000, and the red border is drawn on 4 frames of every 10.
          if (cmdIndex % 10 < 4) {
            int lineThickness = 10;
            g.setClip(0, 0, 240, 320);
            g.setColor(16711680);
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
            16776960, smallFont);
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
      paintMenu(g);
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
      drawMenuFrame(g);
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
        drawMenuFrame(g);
      }
      if (this.optionMenu != null) {
        if (this.clearBackground) {
          g.setColor(0);
          g.setClip(0, 0, 240, 320);
          g.fillRect(0, 0, 240, 320);
        }
        // itemNames2 must be non-null here, and the menu is skipped when it is empty.
        if (itemNames2.length > 0)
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
            backToTitle();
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
        if ((!this.scrolling) && (!this.dialogOpen2)) {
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
        g.setColor(16777215);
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
      int leftArrowX = this.cancelButton.left - 30;
      int rightArrowX = this.cancelButton.left + this.cancelButton.width + 10;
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
      g.setColor(16777215);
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
      g.setColor(16777215);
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
      g.setColor(16777215);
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
      drawInfoPage(g);
      break;
    case 40:
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setColor(16777215);
      g.drawString("确认返回主菜单？", 
        240 - smallFont.stringWidth("你确定退出吗？") >> 1, 160, 0);
      drawSoftKeys(g);
      break;
    case 101:
      if (this.activeMenu != null) this.activeMenu.draw(g);
      break;
    case 109:
      this.shopScreen.leftPanel.draw(g);
      break;
    case 110:
      paintCredits(g);
      break;
    case 111:
    case 112:
    {
      this.shopScreen.rightPanel.draw(g);
      g.setClip(0, 0, 240, 320);
      g.setColor(colorYellow);
      // accessoryId is shown as the amount of money held.
      String goldLabel = "当前持有金钱：" + this.accessoryId;
      drawFramedBox(g, panelBackground, 5, 35, 200, 170, 
        95, 0, borderColors);

      // The description is found through enemyLevels and itemDescTable. The TextBox is rebuilt
      // only when the selected string is a different reference from the one it holds.
      if ((this.screenState == null) || 
        (itemDescTable[enemyLevels[this.shopScreen.rightPanel.selected]] != this.screenState.text))
        this.screenState = new TextBox(itemDescTable[enemyLevels[this.shopScreen.rightPanel.selected]], 150, 75, 
          smallFont.getHeight(), 1, smallFont);
      this.screenState.measure();
      this.screenState.prepare();
      this.screenState.draw(g, 45, 210, 16776960, 0, false);

      // The quantity panel prices the purchase as buyAmount times enemyGold at selectedIndex. For
      // example, 3 at 50 gives 150.
      if (muted) {
        drawFramedBox(g, panelBackground, 5, 5, 40, 230, 
          120, 0, borderColors);
        g.setClip(5, 40, 230, 120);
        Draw.drawText(g, itemNames[enemyLevels[this.shopScreen.selectedIndex]], 
          80, 50, colorYellow, 0);

        Draw.drawText(g, "数量：" + buyAmount, 
          40, 70, colorYellow, 0);

        Draw.drawText(g, "价钱：" + buyAmount * enemyGold[this.shopScreen.selectedIndex], 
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
      if ((!this.equipButton.labels[0].equals("关闭遇敌开关")) && (!this.equipButton.labels[0].equals("开启遇敌开关")))
      {
        drawOutlinedText(g, this.hintText, 240 - smallFont.stringWidth(this.hintText) >> 1, 
          320 - (fontHeight << 1) - 5, 0, 16776960, 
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
      paintSending(g);
      break;
    case 125:
      if (this.helpButton != null)
        this.helpButton.draw(g);
      break;
    case 126:
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setColor(16777215);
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
      g.setColor(16777215);
      g.setClip(0, 0, 240, 320);
      g.fillRect(0, 0, 240, 320);
    }
  }
}
