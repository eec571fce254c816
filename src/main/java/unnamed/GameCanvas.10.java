/*
 * Draws the in-game menu panels inside a panel anchored at panelX/panelY: hero status and
 * equipment, items, task text, formation list, hero roster and a fixed six-row grid. It also fills
 * the shared list that those panels show. Nearly all state is static and shared: openSubMenu picks
 * rows for itemList according to cursor and loads description text into currentScreen2, and the
 * paint methods then reposition and draw those same objects every frame. flagA and flagB choose
 * each panel's sub-state (focus, highlight, description or hero picker), while counterA,
 * screenTimer and itemList's selection give the highlighted row. heroList, battleParty and
 * failedList hold Hero objects whose id indexes the per-hero tables stats and equipSlots and the
 * name arrays.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    Image[] images;
    public static final Font smallFont = Font.getFont(0, 0, 8);
    /**
     * Selects which list openSubMenu builds: 1 equipment choices, 2 items, 4 formation entries, 5
     * resets screenTimer; any other value changes nothing.
     */
    static byte cursor;
    static int frameCounter4;
    int scrollOffset;
    int countdown;
    int animFrame;
    /**
     * Shown on the task panel; when null, paintTask falls back to a different message.
     */
    static String taskText = "暂无任务";
    int cellIndex;
    static Image arrowDownImage;
    static Image backImage;
    static String[] itemNames;
    static String[] itemDescTable;
    static int colorWhite = 0xffffff;
    static int backgroundColor = 0;
    /**
     * Per-hero numbers indexed by Hero id, six heroes with 11 values each; paintStatus shows
     * indices 2, 9, 10, 3, 4 and 8, and the hero picker shows 0 and 1 beside the 生命 and 魔法 labels.
     */
    static int[][] stats = new int[6][11];
    int accessoryId;
    byte heroIndex2;
    /**
     * Item ids indexed by Hero id, then slot; -1 marks an empty slot, only slots 0 to 3 are
     * painted, and each id indexes itemNames and itemDescTable.
     */
    static byte[][] equipSlots = new byte[6][6];
    byte[] currentItems;
    /**
     * Indexed by item id; paintItems paints this value as the number on each item row.
     */
    static int[] dataIndex;
    /**
     * Indexed by item id; openSubMenu appends this value after '*' in each equipment choice.
     */
    static int[] dataOffset;
    static Vector heroList = new Vector();  //英雄列表
    static Vector battleParty = new Vector();  //当前上阵英雄
    /**
     * Hero entries listed on the formation panel; their ids index artNames and cmdLabels and are
     * compared with equippedIndex.
     */
    static Vector failedList = new Vector();
    /**
     * -1 means no formation entry gets the badge.
     */
    static int equippedIndex = -1;  //对应Hero里的id值
    static Image panelBackground;
    static Image iconScroll;
    static Image iconCoin;
    static Image barImage;
    static Image slotImage;
    static Image digitImage;
    static Image bonusImage;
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
    final static int[] borderColors = {0x021417};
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
     * Highlighted row (0 to 5) on the arts and grid panels; openSubMenu case 5 sets it back to 0.
     */
    static int screenTimer = 0;
    /**
     * flagA and flagB are sub-state switches whose meaning differs per panel; on the item panel,
     * for example, flagA shows the description and flagB opens the hero picker.
     */
    static boolean flagA = false;
    static boolean flagB = false;
    /**
     * Equipment slot (0 to 3) under the cursor on the status panel; openSubMenu reads it to choose
     * which slot's candidates to list.
     */
    static int counterA = 0;
    public static String[] artNames;
    public static String[] cmdLabels;

    /**
     * Paints the hero at heroIndex2 in heroList: portrait, the numbers from stats, the four
     * equipment slots and a two-row choice list; flagA adds a marker beside slot counterA plus the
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
        // beside slot counterA.
        if (flagA) {
            Draw.drawRegion(graphics, backImage, 0, 0, 4, 12, 0, panelX + 165, panelY + 17 + 19 * counterA);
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
        // heroIndex2 must be a valid index into heroList; paintItems sets it from the hero picker.
        int heroId = ((Hero) heroList.elementAt(heroIndex2)).id;
        Draw.drawImage(graphics, heroPortraits[heroId], panelX + 8, panelY - 32, 0);
        // Each value is right-aligned in four digit cells: digitImage holds ten glyphs side by
        // side, so one cell is width/10, and a two-digit value such as 37 starts two cells right
        // of panelX + 43.
        drawNumber(graphics, digitImage, stats[heroId][2], panelX + 43 + digitImage.getWidth() / 10 * (4 - Draw.digitCount(stats[heroId][2])), panelY + 77, 5);
        drawNumber(graphics, digitImage, stats[heroId][9], panelX + 43 + digitImage.getWidth() / 10 * (4 - Draw.digitCount(stats[heroId][9])), panelY + 77 + 17, 5);
        drawNumber(graphics, digitImage, stats[heroId][10], panelX + 43 + digitImage.getWidth() / 10 * (4 - Draw.digitCount(stats[heroId][10])), panelY + 77 + 34, 5);
        drawNumber(graphics, digitImage, stats[heroId][3], panelX + 43 + digitImage.getWidth() / 10 * (4 - Draw.digitCount(stats[heroId][3])), panelY + 77 + 51, 5);
        drawNumber(graphics, digitImage, stats[heroId][4], panelX + 43 + digitImage.getWidth() / 10 * (4 - Draw.digitCount(stats[heroId][4])), panelY + 77 + 68, 5);
        // accessoryId goes in the sixth row with the same alignment, one pixel higher.
        drawNumber(graphics, digitImage, accessoryId, panelX + 43 + digitImage.getWidth() / 10 * (4 - Draw.digitCount(accessoryId)), panelY + 76 + 85, 5);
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
            currentScreen2.paint(graphics, panelX + 80, panelY + 130, 0xEDECAB, backgroundColor, true);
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
        itemList.paint(graphics);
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
        byte[] bs = getItemIds();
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
        itemList.paint(graphics);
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
            currentScreen2.paint(graphics, panelX + 15, panelY + 15, 0xEDECAB, backgroundColor, true);
        }
        // Hero picker: its framed box grows with dialogMenu.totalHeight(), and the stats box is
        // placed just below it.
        if (flagB) {
            drawFramedBox(graphics, panelBackground, 5, panelX + 40, panelY + 3 + 80, 90, dialogMenu.totalHeight(), 0, borderColors);
            dialogMenu.focused = true;
            // The picked hero becomes heroIndex2, the hero paintStatus then shows.
            heroIndex2 = (byte) dialogMenu.selectedIndex;
            dialogMenu.resetLayout();
            dialogMenu.visibleRows = 3;
            dialogMenu.x = panelX + 40;
            dialogMenu.y = panelY + 85;
            dialogMenu.textOffset = -2;
            dialogMenu.width = 90;
            dialogMenu.paint(graphics);
            int heroId = ((Hero) heroList.elementAt(dialogMenu.selectedIndex)).id;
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
        currentScreen2.paint(graphics, panelX + 15, 105, 0xEDECAB, backgroundColor, true);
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
        itemList.paint(graphics);
        // With no entries the list holds only the placeholder row, so the lookup into failedList
        // below would fail; returning here avoids it.
        if (failedList.size() == 0) {
            return;
        }
        // selectedIndex indexes failedList directly, so the list rows must follow failedList
        // order, as openSubMenu case 4 builds them.
        Hero hero = (Hero) failedList.elementAt(itemList.selectedIndex);
        currentScreen2.setText(cmdLabels[hero.id], 95, 165, smallFont.getHeight(), 1, GameCanvas.smallFont, false);
        graphics.setColor(0xEDECAB);
        currentScreen2.resetScroll();
        currentScreen2.resetTimer();
        currentScreen2.width = 75;
        currentScreen2.height = 155;
        // The text is always prepared but painted only while flagA is set.
        currentScreen2.lines = wrapText(currentScreen2.text, 70);
        if (flagA) {
            currentScreen2.paint(graphics, panelX + 85, panelY + 15, 0xEDECAB, backgroundColor, true);
        }
        // Finds the entry with id equippedIndex and badges it only inside the six visible rows:
        // firstVisible 2 and a match at index 9 give visible row 7, outside 0 to 5, so the method
        // returns without a badge.
        if (equippedIndex != -1) {
            for (int i = 0; i < failedList.size(); i++) {
                if (((Hero) (failedList.elementAt(i))).id == equippedIndex) {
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
            int heroId = ((Hero) heroList.elementAt(i)).id;
            // iconWood holds one 14-pixel-high strip per hero id, so id 2 reads from y 28.
            Draw.drawRegion(graphics, iconWood, 0, 14 * heroId, 53, 14, 0, panelX + 25, panelY + 14 + i * 29);
            // Membership in battleParty is decided by matching id, not by object identity.
            for (int j = 0; j < battleParty.size(); j++) {
                if (heroId == ((Hero) battleParty.elementAt(j)).id) {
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
                // Without flagB, shows the description of the item in slot counterA and lists 卸下
                // first, then each candidate as its name, '*' and its dataOffset value.
                if (!flagB) {
                    int heroId = ((Hero) heroList.elementAt(heroIndex2)).id;
                    if (equipSlots[heroId][(int) counterA] != -1) {
                        currentScreen2.setText(itemDescTable[equipSlots[heroId][(int) counterA]], 70, 50, smallFont.getHeight(), 1, GameCanvas.smallFont);
                    } else {
                        currentScreen2.setText(" ", 70, 50, smallFont.getHeight(), 1, GameCanvas.smallFont);
                    }
                    currentItems = getEquipmentIds(counterA);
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
                currentItems = getEquipmentIds(counterA);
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
                byte[] bs = getItemIds();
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
                    Hero hero = (Hero) failedList.elementAt(i);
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
}
