/*
 * Runs the party menu screen: it adds and removes equipment bonuses on per-hero stat rows, steers
 * keypad input through a two-level menu, and draws the tabbed panel and one hero's detail view.
 * The top level moves cursor between tabs; flagA marks that a tab's submenu is entered, and flagB
 * marks a deeper list inside it. Stats, equipment slots, party Vectors and item tables are static
 * arrays shared across the class, so input handling changes the same data the draw methods read on
 * the next frame. Item properties are read by item id from rows of animTable through getItemData,
 * and an equipment swap removes the old item's bonuses before adding the new one's.
 */
package unnamed;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// This file is one section of the GameCanvas class. It covers item and stat handling, menu input,
// and drawing the party panel and hero detail view. Members used here but declared in other sections:
//   static final String[] helpTexts
//   public static String[] tipTexts
//   public static String[] wrapText(String, int)
//   static void drawClippedImage(Graphics, Image, int, int, int, int, int, int)
//   byte[] getEquipmentIds(int)
//   void applyItem(int, int)
//   public static void applyLevelBonuses(int, int)
//   public static boolean isAltFireHeld()
//   public static boolean isActionHeld()
//   public static boolean isUpHeld()
//   public static boolean isDownHeld()
//   public static boolean isLeftHeld()
//   public static boolean isRightHeld()
//   void releaseImages()
//   void showLoadMenu()
//   void showSoundMenu()
//   void showArchiveMenu()
//   void openSubMenu()
public class GameCanvas extends Canvas implements Runnable {
	public static byte screenState2 = -1;
	public static boolean soundOn = true;
	static boolean paused = false;

	Image backgroundImage2 = null;

	Image cursorImage = null;
	Image[] images;
	public static int frameDelay = 40;
	public static int frameCounter = 0;

	boolean dialogOpen = false;
	public static final Font smallFont = Font.getFont(0, 0, 8);

	/**
	 * Selected top-level tab, 0 to 6; index 4 has no tab in drawPartyPanel and is stepped over by
	 * up and down.
	 */
	static byte cursor;

	byte menuAnimFrame;

	static byte gameState2;
	static int hashSeed = -1996496004;
	static int frameCounter4;

	int scrollOffset;

	int countdown;

	int animFrame;
	boolean scrolling;

	int cameraTimer;
	String[] menuItems;
	private boolean hasPendingSave;

	int mapWidth;
	int level;

	int cellIndex;

	static int[][] enemyData;
	static short[][] animTable;

	static Vector effects = new Vector();

	static Random random = new Random();

	static String[] itemNames;

	static int colorWhite = 16777215;

	static int backgroundColor = 0;

	/**
	 * One row of 11 integers per hero id. Columns 0 and 1 are held at or below columns 6 and 7,
	 * and column 8 is the value compared against an item's requirement before equipping.
	 */
	static int[][] stats = new int[6][11];

	/**
	 * Per hero a pair whose first value is drawn as a fraction of the second; the second must be
	 * nonzero when drawHeroDetail runs.
	 */
	static long[][] hpPairs = new long[6][2];

	int accessoryId;

	/**
	 * Index into heroList, not a hero id; the hero id comes from the Item stored at this index.
	 */
	byte heroIndex2;

	/**
	 * Equipped item id per hero and slot, with -1 meaning the slot is empty; handleMenuInput only
	 * reaches slots 0 to 3.
	 */
	static byte[][] equipSlots = new byte[6][6];
	byte[] currentItems;

	/**
	 * Per-item count; an item is offered by getUsableItems only while its entry is above zero.
	 */
	static int[] dataIndex;

	/**
	 * Per-item number printed after the "*" in equipment list labels.
	 */
	static int[] dataOffset;

	Director messageBox;

	BattleScreen battleManager;

	static Vector heroList = new Vector();

	/**
	 * Heroes chosen to fight, a subset of heroList kept at three or fewer, with the hero at
	 * heroList row 0 never removable.
	 */
	static Vector battleParty = new Vector();
	static Vector failedList = new Vector();

	/**
	 * Hero id whose level bonuses are active from the tab 4 list, or -1 when none is.
	 */
	static int equippedIndex = -1;

	static Image panelBackground;

	static Image iconHelm;

	static Image iconBoots;

	static Image confirmIcon;

	static Image cancelIcon;

	static Image iconPotion;

	static Image iconCoin;

	static Image barImage;

	static Image slotImage;

	static Image digitImage;

	static Image bonusImage;

	static Image dividerImage;

	static Image expBarImage;

	static Image goldIcon;

	static Image heroPortraitStrip;

	static Image[] heroPortraits;

	static final int[] borderColors = { 136215 };

	/**
	 * Display names indexed by hero id, the same id used for stats and equipSlots rows.
	 */
	static String[] characterNamesList = { "陈隐", "陈淼", "兰陵", "李世民", "罗成", "火麒麟" };

	static int panelX = 25;
	static int panelY = 55;

	static int panelWidth = 176;

	static int panelHeight = 208;

	static Menu itemList;

	static Menu dialogMenu;

	/**
	 * Reused as the row cursor for tabs 5 and 6, and reset to 0 whenever alt-fire backs out of a
	 * submenu.
	 */
	static int screenTimer = 0;

	/**
	 * True while input goes to the selected tab's submenu rather than to tab navigation.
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
	static int counterA = 0;
	public static int bannerIndex = 0;

	public static TextBox bannerBox;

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
			GraphicsUtil.drawRegion(graphics, image, id * borderSize, borderSize, borderSize, borderSize, 0,
					x + borderSize + i * borderSize, y);
			GraphicsUtil.drawRegion(graphics, image, id * borderSize, borderSize, borderSize, borderSize, 0x3,
					x + borderSize + i * borderSize, y + height - borderSize);
		}

		for (int i = 0; i < _height; i++) {
			GraphicsUtil.drawRegion(graphics, image, id * borderSize, borderSize, borderSize, borderSize, 0x5,
					x + width - borderSize, y + borderSize + i * borderSize);
			GraphicsUtil.drawRegion(graphics, image, id * borderSize, borderSize, borderSize, borderSize, 0x6, x,
					y + borderSize + i * borderSize);
		}

		// Corners are drawn last so they cover the ends of the edge runs.
		GraphicsUtil.drawRegion(graphics, image, id * borderSize, 0, borderSize, borderSize, 0, x, y);
		GraphicsUtil.drawRegion(graphics, image, id * borderSize, 0, borderSize, borderSize, 0x2, x + width - borderSize, y);
		GraphicsUtil.drawRegion(graphics, image, id * borderSize, 0, borderSize, borderSize, 0x1, x, y + height - borderSize);
		GraphicsUtil.drawRegion(graphics, image, id * borderSize, 0, borderSize, borderSize, 0x3, x + width - borderSize,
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
					effect.startTime = System.currentTimeMillis() - effect.startTime;
				}
			}

			switch (cursor) {
				case 0:
				case 1:
					// On tabs 0 and 1, key 11 cycles heroIndex2 through heroList and wraps to 0
					// after the last hero.
					if (InputUtil.isKeyPressed(11, true)) {
						++heroIndex2;
						if (heroIndex2 == heroList.size()) {
							heroIndex2 = 0;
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
							counterA = counterA < 1 ? 3 : --counterA;
							openSubMenu();
						}

						if (isDownHeld()) {
							counterA = counterA > 2 ? 0 : ++counterA;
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
								heroId = ((Item) heroList.elementAt(heroIndex2)).id;
								if (equipSlots[heroId][counterA] != -1) {
									applyEquipmentStats(heroId, equipSlots[heroId][counterA], -1);
									equipSlots[heroId][counterA] = -1;
								} else {
									messageBox.showMessage("无装备可卸下", 0, true, false);
								}
							} else {
								heroId = ((Item) heroList.elementAt(heroIndex2)).id;
								// Equips only when the hero's stat column 8 reaches the item's
								// column 6. The old item's bonuses come off first; an empty slot
								// holds -1, which applyEquipmentStats ignores.
								if (stats[heroId][8] >= getItemData(currentItems[itemList.selectedIndex - 1], 6)) {
									applyEquipmentStats(heroId, equipSlots[heroId][counterA], -1);
									equipSlots[heroId][counterA] = currentItems[itemList.selectedIndex - 1];
									applyEquipmentStats(heroId, currentItems[itemList.selectedIndex - 1], 1);
								} else {
									messageBox.showMessage("等级不足无法装备", 0, true, false);
								}
							}

							// Rebuilds the list after every change so counts and labels follow the
							// new state; each label is the item name, "*", and its dataOffset
							// value, with the unequip row in front.
							currentItems = getEquipmentIds(counterA);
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
							heroId = ((Item) heroList.elementAt(heroIndex2)).id;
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
									effect.startTime = System.currentTimeMillis() - effect.startTime;
								}

								return;
							case 1:
								showArchiveMenu();
								break;
							case 2:
								showLoadMenu();

								for (int i = 0; i < effects.size(); ++i) {
									Actor effect = (Actor) effects.elementAt(i);
									effect.startTime = System.currentTimeMillis() - effect.startTime;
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
								scrolling = true;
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
			GraphicsUtil.drawRegion(graphics, iconHelm, 0, 0, 21, 40, 0, panelX + panelWidth, panelY + i * 28);
			GraphicsUtil.drawRegion(graphics, iconBoots, 0 + i * 16, 0, 16, 27, 0, panelX + panelWidth, panelY + 6 + i * 28);
		}

		// Tabs 5 and 6 are drawn one row up, in rows 4 and 5, so no row is left empty for the
		// missing tab 4.
		for (i = 5; i <= 6; ++i) {
			GraphicsUtil.drawRegion(graphics, iconHelm, 0, 0, 21, 40, 0, panelX + panelWidth, panelY + (i - 1) * 28);
			GraphicsUtil.drawRegion(graphics, iconBoots, 0 + i * 16, 0, 16, 27, 0, panelX + panelWidth,
					panelY + 6 + (i - 1) * 28);
		}

		// Redraws the selected tab on top using the second 21-pixel frame of iconHelm, moving the
		// row up one past tab 3 just as the loop above does.
		if (cursor <= 3) {
			GraphicsUtil.drawRegion(graphics, iconHelm, 21, 0, 21, 40, 0, panelX + panelWidth, panelY + cursor * 28);
			GraphicsUtil.drawRegion(graphics, iconBoots, 0 + cursor * 16, 0, 16, 27, 0, panelX + panelWidth,
					panelY + 6 + cursor * 28);
		} else {
			GraphicsUtil.drawRegion(graphics, iconHelm, 21, 0, 21, 40, 0, panelX + panelWidth, panelY + (cursor - 1) * 28);
			GraphicsUtil.drawRegion(graphics, iconBoots, 0 + cursor * 16, 0, 16, 27, 0, panelX + panelWidth,
					panelY + 6 + (cursor - 1) * 28);
		}

		GraphicsUtil.drawImage(graphics, confirmIcon, panelX + panelWidth - confirmIcon.getWidth() - 8, panelY + 67 + 117, 0);
		GraphicsUtil.drawImage(graphics, cancelIcon, panelX + 3 + 6, panelY + 67 + 117, 0);
	}

	/**
	 * Draws four framed boxes and fills them with the selected hero's portrait, stats, a bar, a
	 * level figure and skill names; the hero is heroList at heroIndex2.
	 */
	public void drawHeroDetail(Graphics graphics) {
		drawFramedBox(graphics, panelBackground, 5, panelX + 3, panelY, 75, 67, 0, borderColors);
		drawFramedBox(graphics, panelBackground, 5, panelX + 77, panelY + 15, 96, 52, 0, borderColors);
		drawFramedBox(graphics, panelBackground, 5, panelX + 3, panelY + 67, 75, 112, 0, borderColors);
		drawFramedBox(graphics, panelBackground, 5, panelX + 77, panelY + 67, 96, 112, 0, borderColors);

		int i;
		for (i = 0; i < 3; ++i) {
			GraphicsUtil.drawRegion(graphics, iconPotion, i * 22, 0, 22, 10, 0, panelX + 85, panelY + 22 + 14 * i);
		}

		for (i = 0; i < 6; ++i) {
			GraphicsUtil.drawRegion(graphics, slotImage, 0, 0, 50, 17, 0, panelX + 9, panelY + 72 + 17 * i);
			GraphicsUtil.drawRegion(graphics, slotImage, 0, 0, 50, 17, 0, panelX + 22, panelY + 72 + 17 * i);
		}

		for (i = 0; i < 6; ++i) {
			GraphicsUtil.drawRegion(graphics, iconCoin, 0, 13 * i, 31, 13, 0, panelX + 8, panelY + 3 + 72 + i * 17);
		}

		for (i = 0; i < 5; ++i) {
			GraphicsUtil.drawRegion(graphics, barImage, 0, 0, 50, 20, 0, panelX + 72 + 10, panelY + 5 + 68 + i * 20);
			GraphicsUtil.drawRegion(graphics, barImage, 0, 0, 50, 20, 0, panelX + 72 + 35 + 10, panelY + 5 + 68 + i * 20);
		}

		int heroId = ((Item) heroList.elementAt(heroIndex2)).id;
		GraphicsUtil.drawImage(graphics, heroPortraits[heroId], panelX + 5 + 3, panelY - 32, 0);
		// Right-aligns a value to four digits: the x is shifted by one glyph width for each digit
		// fewer than four, so a two-digit value starts two glyphs further right than a four-digit
		// one.
		drawNumber(graphics, digitImage, (long) stats[heroId][2],
				panelX + 35 + 8 + digitImage.getWidth() / 10 * (4 - GraphicsUtil.countDigits(stats[heroId][2])),
				panelY + 5 + 72, 5);
		drawNumber(graphics, digitImage, (long) stats[heroId][9],
				panelX + 35 + 8 + digitImage.getWidth() / 10 * (4 - GraphicsUtil.countDigits(stats[heroId][9])),
				panelY + 5 + 72 + 17, 5);
		drawNumber(graphics, digitImage, (long) stats[heroId][10],
				panelX + 35 + 8 + digitImage.getWidth() / 10 * (4 - GraphicsUtil.countDigits(stats[heroId][10])),
				panelY + 5 + 72 + 34, 5);
		drawNumber(graphics, digitImage, (long) stats[heroId][3],
				panelX + 35 + 8 + digitImage.getWidth() / 10 * (4 - GraphicsUtil.countDigits(stats[heroId][3])),
				panelY + 5 + 72 + 51, 5);
		drawNumber(graphics, digitImage, (long) stats[heroId][4],
				panelX + 35 + 8 + digitImage.getWidth() / 10 * (4 - GraphicsUtil.countDigits(stats[heroId][4])),
				panelY + 5 + 72 + 68, 5);
		drawNumber(graphics, digitImage, (long) this.accessoryId,
				panelX + 35 + 8 + digitImage.getWidth() / 10 * (4 - GraphicsUtil.countDigits(this.accessoryId)),
				panelY + 5 + 71 + 85, 5);
		for (i = 0; i < 9; ++i) {
			GraphicsUtil.drawRegion(graphics, dividerImage, 5, 0, 5, 10, 0, panelX + 5 + 110 + 5 * i, panelY + 23 + 26);
		}

		for (i = 2; i < 3; ++i) {
			GraphicsUtil.drawRegion(graphics, dividerImage, 0, 0, 5, 10, 0, panelX + 110 + 5, panelY + 23 + i * 13);
			GraphicsUtil.drawRegion(graphics, dividerImage, 0, 0, 5, 10, 2, panelX + 110 + 5 + 45, panelY + 23 + i * 13);
		}

		// Draws stat 0, the glyph at pixel 70 of the digit strip, then stat 6, placing each piece
		// from the width returned by drawNumber; the row below does the same for stats 1 and 7.
		int hpWidth = drawNumber(graphics, digitImage, (long) stats[heroId][0], panelX + 5 + 100 + 5, panelY + 5 + 15, 5);
		GraphicsUtil.drawRegion(graphics, digitImage, 70, 0, 7, 13, 0, panelX + 5 + 100 + 5 + hpWidth, panelY + 5 + 15);
		drawNumber(graphics, digitImage, (long) stats[heroId][6], panelX + 5 + 100 + 5 + hpWidth + 7, panelY + 5 + 15, 5);
		int mpWidth = drawNumber(graphics, digitImage, (long) stats[heroId][1], panelX + 5 + 100 + 5, panelY + 5 + 30, 5);
		GraphicsUtil.drawRegion(graphics, digitImage, 70, 0, 7, 13, 0, panelX + 5 + 100 + 5 + mpWidth, panelY + 5 + 30);
		drawNumber(graphics, digitImage, (long) stats[heroId][7], panelX + 5 + 100 + 5 + mpWidth + 7, panelY + 5 + 30, 5);
		// Scales the pair to parts per thousand before the width is taken, so integer division
		// keeps precision; 300 of 1200 gives 250 and a clip width of 46*250/1000 = 11 pixels.
		long ratio = hpPairs[heroId][0] * 1000L / hpPairs[heroId][1];
		graphics.setClip(panelX + 5 + 100 + 12, panelY + 25 + 26, (int) (46L * ratio / 1000L), 6);

		// Five 10-pixel tiles cover 50 pixels, and the clip above trims them to the filled width
		// of at most 46 when the first value does not exceed the second.
		for (int segment = 0; segment < 5; ++segment) {
			graphics.drawImage(expBarImage, panelX + 5 + 100 + 12 + segment * 10, panelY + 25 + 26, 0);
		}

		GraphicsUtil.drawRegion(graphics, heroPortraitStrip, 0, 23 * heroId, 60, 23, 0, panelX + 95, panelY - 8);
		GraphicsUtil.drawImage(graphics, goldIcon, panelX + 35 + 10, panelY + 5 + 45, 0);
		// Shows stat column 8, the value that gates equipping, using bonusImage as the digit
		// strip.
		drawNumber(graphics, bonusImage, (long) stats[heroId][8], panelX + 5 + 8 + goldIcon.getWidth() + 34,
				panelY + 5 + 45, 4);

		for (int slotIdx = 0; slotIdx < 5; ++slotIdx) {
			byte skillIdx = this.battleManager.skillIds[heroId][slotIdx];
			// Stops at the first negative id, so a hero's skills must be stored before any unused
			// slot; at most five names are drawn, 20 pixels apart.
			if (skillIdx < 0) {
				break;
			}

			graphics.setClip(panelX + 85, panelY + 75, 150, 150);
			GraphicsUtil.drawText(graphics, SkillIcons.skillNames[skillIdx], panelX + 85, panelY + 75 + 20 * slotIdx,
					colorWhite, backgroundColor);
		}

		graphics.setClip(panelX + 45, panelY + 150 + 32, 100, 100);
		GraphicsUtil.drawText(graphics, "按0键换人", panelX + 45, panelY + 35 + 150, 5043455, backgroundColor);
	}

}
