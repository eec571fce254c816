/*
 * Draws the game's screens on a fixed 240x320 canvas: the logo, title, sound prompt, stage map,
 * menu panels and a typewriter-style dialog box. It also moves the hero across a tile map. Images
 * are loaded lazily on first paint, and most drawing goes through Draw.drawRegion. A move runs
 * moveByKeys, then moveEntity, then canMove, then turnHero. canMove tests tile walkability and
 * overlap with the actors in effectList and sets blocked, canAttack and canDefend as side effects;
 * turnHero then recenters the camera. Most shared state is in static fields (hero, camera offsets,
 * effectList, key flags), so every instance reads and writes the same values.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game canvas: screen drawing, menu panels, hero movement, collision and camera.
public class GameCanvas extends Canvas implements Runnable {

	public static byte screenState2 = -1; 
	static boolean exiting = false; 
	Image background; 
	Image cursorImage = null; 
	Image cursorImageLow = null; 
	Image levelMapImage = null; 
	Image[] images; 
	public static int frameDelay = 40; 
	public static int frameCounter = 0; 
	/**
	 * X centers of the three stage columns used by drawLevelMap; entry codes 3 and 4 reuse the
	 * first and last column instead of their own.
	 */
	int[] columnX = {35, 88, 140}; 
	/**
	 * Only the first three entries are read: drawLevelMap compares an entry's offset with them to
	 * pick which cursor image to draw for entry code 5.
	 */
	int[] attackOffsets = {18, 15, -2, 0}; 
	public static final Font smallFont = Font.getFont(0, 0, 8); 
	/**
	 * Line height used both to stack the two dialog lines and to place the speaker's name just
	 * above the dialog box.
	 */
	static final int fontHeight = smallFont.getHeight(); 
	public static PopupPanel currentScreen; 
	/**
	 * Typewriter phase of drawDialogText: 0 types the first line of the page, 1 types the second,
	 * 2 shows both in full.
	 */
	byte dialogPhase; 
	static byte gameState2; 
	static byte cursor; 
	final int layoutIndex; 
	static int comboCount; 
	static int frameCounter3; 
	static int hashSeed = -1996496004; 
	static int frameCounter4; 
	int scrollOffset; 
	int countdown; 
	/**
	 * Number of characters already revealed of the line being typed; drawDialogText resets it to 0
	 * at each phase change.
	 */
	int scrollOffset2; 
	/**
	 * Vertical offset added to the page arrow's y of 300 in drawDialogText.
	 */
	int animTick2; 
	static int battleRound; 
	/**
	 * Index into dialogLines of the first line on the current dialog page.
	 */
	int enemyCount; 
	/**
	 * moveEntity stores the result of findFreeDirection here, with -1 meaning no other direction
	 * is used.
	 */
	int gold; 
	boolean battleOver; 
	boolean canAttack; 
	boolean canDefend; 
	/**
	 * Set by canMove when the hero touches a kind 1 actor; while true, canMove refuses every hero
	 * move at its first check.
	 */
	boolean blocked; 
	boolean pageFlipped; 
	int cameraTimer; 
	static boolean upPressed; 
	static boolean downPressed; 
	static boolean leftPressed; 
	static boolean rightPressed; 
	String itemName; 
	String levelName; 
	static String[] dialogLines; 
	static final String[] soundLabels = {"音效："}; 
	static final String[] onOffLabels = {"关", "开"}; 
	Image logo; 
	Image logoImage; 
	Image buttonImage; 
	static Image arrowImage; 
	static Image arrowDownImage; 
	Image portraitImage; 
	static Image shadowImage; 
	static Image frameImage; 
	static Image cornerImage; 
	Popup currentMap; 
	static int hoverCount = 0; 
	static Actor hero; 
	/**
	 * Actors that canMove tests for overlap; the mover itself is skipped, so the hero may be in
	 * the list.
	 */
	static Vector effectList = new Vector(); 
	/**
	 * Holds the negated left edge of the view (zero or negative), which is why isOnScreen takes
	 * Math.abs of it.
	 */
	static int cameraX; 
	static int cameraY; 
	String enemyType; 
	String buyHint; 
	boolean canBuy; 
	/**
	 * Cell index from cellIndex at the previous move, so a cell's name is sent only once, on
	 * entry.
	 */
	int lastCellId; 
	static Random random = new Random(); 
	static String[] itemDescTable; 
	static int colorWhite = 16777215; 
	static int backgroundColor = 0; 
	static int[] dataIndex; 
	Menu activeMenu; 
	Menu menuB; 
	Menu cancelButton; 
	Director messageBox; 
	Panel shopScreen; 
	public static Hashtable actionCache = new Hashtable(); 
	boolean ambushOn; 
	int hoverX; 
	int hoverY; 
	int mpBarWidth; 
	int hpBarWidth; 
	static Image panelBackground; 
	static Image iconShield; 
	static Image digitImage; 
	static Image dotSheet; 
	static final int[] borderColors = {136215}; 
	/**
	 * Origin and size of the menu panel, shared by drawMenuScreen, drawItemPanel and the corner
	 * icons.
	 */
	static int panelX = 25; 
	static int panelY = 55; 
	static int panelWidth = 176; 
	static int panelHeight = 208; 
	static Menu itemList; 
	static TextBox currentScreen2; 
	static boolean portraitOnLeft = false; 
	public static TextBox bannerBox; 
	Image fadeImage; 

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
		g.drawImage(levelMapImage,
				240 - levelMapImage
						.getWidth() >> 1,
				320 - levelMapImage.getHeight() >> 1, 0);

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
				// For code 5 the offset picks a sprite: attackOffsets[0] draws cursorImage, [1]
				// draws images[5] at a fixed y, [2] draws cursorImageLow, and any other value
				// draws nothing.
				if (stageTable[frameCounter][col * 2 + 1] == attackOffsets[0])
					g.drawImage(cursorImage, imgX + toX[col] + i, 73 + y,
							Graphics.HCENTER | Graphics.TOP);
				else if (stageTable[frameCounter][col * 2 + 1] == attackOffsets[1])
					g.drawImage(images[stageTable[frameCounter][col * 2]],
							imgX + i, 100 + y,
							Graphics.HCENTER | Graphics.VCENTER);
				else if (stageTable[frameCounter][col * 2 + 1] == attackOffsets[2])
					g.drawImage(cursorImageLow, imgX + toX[col] + i, 72 + y,
							Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	void drawMenuScreen(Graphics g) {
		drawPartyPanel(g);
		// The party panel is always drawn first. gameState2 then picks one sub-panel on top, and
		// values outside 0 to 6 add nothing.
		switch (gameState2) {
			case 0 :
				drawHeroDetail(g);
				break;
			case 1 :
				paintItems(g);
				break;
			case 2 :
				paintEquipment(g);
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
		fillPanel(g, panelBackground, 5, panelX + 6, panelY + 3, panelWidth - 12, 80,
				0, borderColors);
		fillPanel(g, panelBackground, 5, panelX + 6, panelY + 3 + 80, panelWidth - 12,
				rows * 23, 0, borderColors);
		byte[] itemIds = getItemIds();
		for (int row = 0; row < rows && itemIds != null
				&& itemList.top + row <= itemIds.length - 1; row++) {
			// The count shown for an item is read from dataIndex, using the item id as index.
			int count = dataIndex[itemIds[itemList.top + row]];
			// Counts below 10 shift right by one tenth of the digit sheet's width, about one
			// digit's width, so one- and two-digit counts line up on the right.
			drawNumber(g, digitImage, count, panelX + 145
					+ (count < 10 ? digitImage.getWidth() / 10 : 0), panelY + 3 + 80
					+ 8 + 19 * row, 3);
			// The icon is chosen by id range: below 47 the first 10 px cell of dotSheet, 47 to 53
			// the second, 54 to 56 the third, 57 and up no icon.
			if (itemIds[itemList.top + row] < 47) {
				Draw.drawRegion(g, dotSheet, 0, 0, 10, 12, 0, panelX + 15,
						panelY + 3 + 80 + 8 + 19 * row);
			} else if (itemIds[itemList.top + row] < 54) {
				Draw.drawRegion(g, dotSheet, 10, 0, 10, 12, 0, panelX + 15,
						panelY + 3 + 80 + 8 + 19 * row);
			} else if (itemIds[itemList.top + row] < 57) {
				Draw.drawRegion(g, dotSheet, 20, 0, 10, 12, 0, panelX + 15,
						panelY + 3 + 80 + 8 + 19 * row);
			}
		}
		itemList.scrollable = true;
		itemList.rowHeight = 20;
		itemList.showFocus = true;
		itemList.refresh();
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
		// re-wrapped to 135 px before drawing.
		currentScreen2.setText(itemDescTable[itemIds[itemList.selected]], 95, 165,
				smallFont.getHeight(), 1, smallFont);
		g.setColor(15592619);
		currentScreen2.reset();
		currentScreen2.layout();
		currentScreen2.width = 140;
		currentScreen2.height = 60;
		currentScreen2.lines = wrapText(currentScreen2.text, 135);
		currentScreen2.draw(g, panelX + 15, panelY + 15, 15592619, backgroundColor,
				true);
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
			g.setClip(225, 300 + animTick2, arrowDownImage.getWidth(),
					arrowDownImage.getHeight());
			g.drawImage(arrowDownImage, 225, 300 + animTick2, 20);
		}
		// Centers two lines of fontHeight + 2 vertically, plus 3 px: for h 60 and fontHeight 16,
		// (60 - 36) / 2 + 3 gives ly = y + 15.
		int ly = y + (h - (fontHeight + 2 << 1) >> 1) + 3;
		g.setClip(10, ly, 240, 50);
		g.setColor(-1);
		// lines are typed out one character per frame, two lines per page
		if (dialogPhase == 0) {
			int chars = dialogLines[enemyCount].length();
			if (scrollOffset2 <= chars - 1) {
				scrollOffset2++;
				g.drawString(
						dialogLines[enemyCount].substring(0, scrollOffset2),
						10,
						ly + (enemyCount - enemyCount) * fontHeight,
						20);
			} else {
				dialogPhase++;
				scrollOffset2 = 0;
			}
		}
		if (dialogPhase == 1) {
			g
					.drawString(dialogLines[enemyCount], 10, ly
							+ (enemyCount - enemyCount)
							* fontHeight, 20);
			// When the page's first line is the last line of dialogLines, the page ends there and
			// the arrow shows.
			if (dialogLines.length - enemyCount < 2) {
				pageFlipped = true;
				return;
			}
			int chars = dialogLines[enemyCount + 1].length();
			if (scrollOffset2 <= chars - 1) {
				scrollOffset2++;
				g.drawString(dialogLines[enemyCount + 1]
						.substring(0, scrollOffset2), 10,
						ly
								+ (enemyCount + 1 - enemyCount)
								* fontHeight, 20);
			} else {
				dialogPhase++;
				scrollOffset2 = 0;
			}
		}
		if (dialogPhase == 2) {
			pageFlipped = true;
			for (int i = 0; i < 2; i++)
				g.drawString(dialogLines[enemyCount + i], 10, ly
						+ (enemyCount + i - enemyCount)
						* fontHeight, 20);
		}
	}

	void moveEntity(int direction) {
		// Facing is set before the lookup so the hero turns even when the move fails.
		hero.setDirection(direction);
		int centerX = hero.x + hero.sheet.width / 2;
		int centerY = hero.y + hero.sheet.height / 2;
		// The tile under the hero's center is named, and its name is sent with a leading slash
		// only when the hero enters a new cell while Director.state is 5.
		String cellName = messageBox.nameAt(centerX / this.currentMap.tileWidth, centerY
				/ this.currentMap.tileHeight);
		int cellId = this.cellIndex(centerX, centerY);
		if (lastCellId != cellId && Director.state == 5 && cellName != null)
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
				gold = this.findFreeDirection();
				battleOver = true;
			} else
				gold = -1;
			if (gold == -1)
				hero.setDirection(hero.nextDirection);
			else {
				hero.setDirection(gold);
				if (this.canMove(hero)) {
					moved = hero.direction;
				}
			}
		}
		if (this.ambushOn == false && Director.state == 5) {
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
		if (upPressed)
			moveEntity(0);
		else if (rightPressed)
			moveEntity(3);
		else if (leftPressed)
			moveEntity(2);
		else if (downPressed)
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
		int width = mover.sheet.width;
		int height = mover.sheet.height;
		// Rejects any step that leaves the map. The top test uses nextY - height, so the mover
		// must stay more than one sprite height below the top edge.
		if (nextX > 0 && nextY - height > 0 && nextX + width < this.currentMap.widthPx
				&& nextY + height < this.currentMap.heightPx) {
			int firstCol = nextX / this.currentMap.tileWidth;
			int firstRow = nextY / this.currentMap.tileHeight;
			int lastCol = (nextX + mover.sheet.width) / this.currentMap.tileWidth;
			int lastRow = (nextY + mover.sheet.height) / this.currentMap.tileHeight;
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
				if (actor.overlaps(nextX, nextY, mover.sheet.width, mover.sheet.height)) {
					// A blocked hero may start a kind 1 interaction, which sets blocked and sends
					// the actor's prompt. Touching kind 2 or 3 sets canAttack and records the
					// actor's name.
					if (mover.equals(hero)) {
						if (actor.kind == 1 && !this.blocked
								&& Director.state == 5 && !this.ambushOn) {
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
									&& Director.state == 5 && !this.ambushOn) {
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
			else if (this.enemyType == mover.name) {
				this.canDefend = false;
				this.canAttack = false;
			}
			return true;
		}
		return false;
	}

	void updateSoundText() {
		String state = new StringBuffer().append("")
				.append(onOffLabels[cursor]).toString();
		// cursor indexes onOffLabels, so it must be 0 or 1; the first entry of cancelButton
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
		short spriteId = actor.sheet.frames[actor.frameIdx].spriteIds[0];
		actor.hitW = actor.sheet.sprites[spriteId].box.width;
		actor.hitH = actor.sheet.sprites[spriteId].box.height;
		actor.hitX = actor.x + actor.sheet.sprites[spriteId].box.offsetX;
		actor.hitY = actor.y + actor.sheet.sprites[spriteId].box.offsetY;
	}

	boolean isOnScreen(Actor actor) {
		this.updateEntityBounds(actor);
		return actor.hitX + actor.hitW > Math.abs(cameraX)
				&& actor.hitY + actor.hitH > Math.abs(cameraY)
				&& actor.hitX < Math.abs(cameraX) + 240
				&& actor.hitY < Math.abs(cameraY) + 320;
	}

	void centerCamera() {
		// Puts the hero's center at screen (120, 160), then clamps to the map. Hero center 600 on
		// a 600 px wide map gives 480, clamped to 360, so cameraX is -360.
		int left = hero.x + hero.sheet.width / 2 - 120;
		int top = hero.y + hero.sheet.height / 2 - 160;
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
			Draw.reset();
			if (mode == 0) {
				if (currentScreen != null) {
					currentScreen.hide();
				}
				this.resetSession();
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
}
