/*
 * Runs the per-tick game logic and several full-screen draws for a 240x320 canvas. update moves
 * and animates the actors in effectList, expires timed actors in effects, pans the camera and
 * advances a state machine keyed on screenState2. The draw helpers render the title menu, paged
 * and scrolling text, a centred status line and the soft key. Most state is static and shared, so
 * screenState2, animTick, the camera and the actor vectors are read and written by update, the
 * draw code and startGame alike. startGame clears that shared state and sets screenState2 to 2,
 * the loading state that update then animates.
 */
package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the game state as fields, most of them static so every caller and draw routine works on
 * one shared copy.
 */
public class GameCanvas extends Canvas implements Runnable {

    boolean initialized = false;
    static byte phase;
    /**
     * Current screen state: update's actor pass runs only above 9 and outside a fixed set of
     * states, and its closing switch acts on a few specific values.
     */
    public static byte screenState2 = -1;
    /**
     * Besides sound, this flag keeps the state-37 loading loop running; that loop clears it once
     * frameCounter passes the end of stageTable, and resetGame follows.
     */
    public static boolean soundOn = true;
    long elapsedTime = 0L;
    static boolean paused = false;
    static boolean muted = false;
    Image backgroundImage;
    Image background;
    Image backgroundImage2 = null;
    Image cursorImage = null;
    Image[] images;

    // frameDelay 프레임 사이의 시간을 계산하기 위해 사용
    public static int frameDelay = 40; // 스테이지 로딩 시 프레임 간 딜레이

    public static int frameCounter = 0; // 스테이지 로딩 시 사용하는 카운터
    int[] columnX = { 35, 88, 140 };
    
    boolean dialogOpen = false;
    public static final Font smallFont = Font.getFont(0, 0, 8);
    static final int fontHeight = smallFont.getHeight();
    static byte cursor;
    byte menuAnimFrame;
    static byte gameState2;
    final int layoutIndex;
    static int comboCount;
    static int frameCounter3;
    static int hashSeed = -1996496004;
    /**
     * Speed step: the value 1 is special and means fastSpeed (50) is used instead, both for actor
     * countdowns and for battleRound.
     */
    static int frameCounter4;
    static int fastSpeed = 50;

    int scrollOffset;
    int menuRow;
    int animTick2;
    int animFrame;
    /**
     * Accumulates speed steps in states 11 and 24; once it reaches a positive animFrame the game
     * goes back to the title.
     */
    static int battleRound;
    int enemyCount;
    byte heroIndex;
    byte partnerIndex;
    boolean blocked;
    static boolean cinematic;
    boolean scrolling;
    int cameraTimer;
    boolean dialogOpen2;
    String heroName;
    String message;
    static String dialogText;
    String[] menuItems;
    private boolean hasPendingSave;
    static boolean hasRecord = false;
    byte difficulty2;
    int cellIndex;
    String[] characterNames;
    Image titleBackground;
    static Image scrollArrowImage;
    static Image softKeyImage;
    static Image textBackground;
	final int centerX;
    int attack;
    int defense;
    int itemCount;
    static int animTick;
	Image leftArrowImage;
    Image arrowLeftImage;
    Popup currentMap;
    static Actor hero; // 유저 조종 캐릭터

    /**
     * Every actor that update moves, animates and touch-resets each tick.
     */
    static Vector effectList = new Vector();
    /**
     * Timed actors: each one is removed and set to state 1 once elapsedSeconds reports more than
     * 60 past timerStart + timerOffset.
     */
    static Vector effects = new Vector();

    static int cameraX; // 맵 좌상단 x
    static int cameraY; // 맵 좌상단 y
    static boolean gameOver;
    String enemyType;
    boolean canSell;
    boolean canEquip;
    int flashTick;

    /**
     * One row per party member (six) with eleven stat columns filled by startGame; levelGrid uses
     * the same layout.
     */
    static int[][] stats = new int[6][11];
    static int[][] levelGrid = new int[6][11];
    /**
     * Per-member pair that a new game resets to {0, 1}.
     */
    static long[][] hpPairs = new long[6][2];
    boolean[][] flagGrid;
    int accessoryId;
    /**
     * -1 marks an empty equipment slot.
     */
    static byte[][] equipSlots = new byte[6][6];
    static int[] dataIndex;
    static int[] dataOffset;    
    static byte[] enemyLevels;
    static int[] packedOffset;
    /**
     * Remaining pan distance in pixels for state 23; moveStep is the most one tick moves.
     */
    int offsetX;
    int offsetY;
    int moveStep;
    static int busyFlag = 0;
    Director messageBox; // 메시지 박스
    BattleScreen battleManager;
    boolean ambushEnabled;
    boolean ambushOn;

    static Vector heroList = new Vector();
    static Vector battleParty = new Vector();
    static Vector failedList = new Vector();
    static boolean flagD = false;
    public static boolean avoidEnabled = false;
    public static boolean cmdEnabled = false;
    /**
     * In drawTextPage fadeY counts pages, each shifting the text up by fadeX lines, and fadeSpeed
     * is the last page that still shows a down arrow.
     */
    int fadeX;
    int fadeY;
    int fadeSpeed;
    static boolean bossSpawned;

    /**
     * One game tick: message box, actor pass when the state allows, state-specific work in the
     * switch, then the sell and flash countdowns.
     */
    void update() {
        if((screenState2 == 18)
        || (screenState2 == 0)
        || (screenState2 == 2)
        || (screenState2 == 15)) {	
        	// The message box ticks in these states even when the actor pass below is skipped.
        	messageBox.tick();
        }

        if (screenState2 > 9 && !cinematic && screenState2 != 114 && screenState2 != 115 && screenState2 != 110 && screenState2 != 24	&& screenState2 != 11) {

            // Removes actors whose timer has run out.
            for (int i = 0; i < effects.size(); i++) {
                Actor name = (Actor) effects.elementAt(i);
                if (elapsedSeconds(name.timerStart + name.timerOffset) > 60L) {
                    name.state = 1;
                    name.timerOffset = 0L;
                    effects.removeElementAt(i);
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
                	// frameCounter4 1 goes 70, 20, then 0 and counting ends.
                	if (name.countdown >= (frameCounter4 == 1 ? fastSpeed :  frameCounter4)) {
                		name.countdown -= (frameCounter4 == 1 ? fastSpeed : frameCounter4);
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
                            if (Director.mode != 5 && name.id == enemyType) {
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
                      if (animTick2++ > 3) {
                    	  animTick2 = 0;
                      }
                    }
                }
                break;

            case 11 :
                System.out.println(battleRound);
                // Example: frameCounter4 1 and animFrame 200 add 50 per tick, so the fourth tick
                // reaches 200 and returns to the title.
                battleRound += frameCounter4 == 1 ? fastSpeed : frameCounter4; // 속도에 따른 변경
                if (animFrame > 0 && battleRound >= animFrame) {
                   backToTitle();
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
                battleRound += frameCounter4 == 1 ? fastSpeed : frameCounter4; // 속도에 따른 변경
                if (animFrame > 0 && battleRound >= animFrame) {
                    backToTitle();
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
        graphics.drawImage(titleBackground, 0, 0, 20);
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
            Draw.drawRegion(graphics, scrollArrowImage, 0, 0, 13, 13, 0, 121, 320 - fontHeight);
        }
        if (fadeY > 0) {
            Draw.drawRegion(graphics, scrollArrowImage, 0, 0, 13, 13, 1, 106, 320 - fontHeight);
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
        drawPanel(graphics, textBackground, 0, 0, 240, 320, 3, false);
        int speed = 3;
        if (!scrolling && !dialogOpen2) {
            // 257 is the visible height, 320 minus the 63-pixel clip margin; text longer than that
            // keeps scrolling unless dialogOpen2 holds it.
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
                Draw.drawRegion(graphics, scrollArrowImage, 0, 0, scrollArrowImage.getWidth(), scrollArrowImage.getHeight(), 1, (240 - scrollArrowImage.getWidth()) / 2, 10);
            }
            if (menuItems.length * (fontHeight + 4) + scrollOffset >= 257) {
                Draw.drawImage(graphics, scrollArrowImage, (240 - scrollArrowImage.getWidth()) / 2, 300, 0);
            }
        }
    }

    static void drawSoftKey(Graphics graphics) {
        int bottomOffset = 17;
        // In cinematic mode the soft key sits 65 pixels from the bottom instead of 17.
        if (cinematic) {
            bottomOffset = 65;
        }
        graphics.setClip(0, 320 - bottomOffset, 240, softKeyImage.getHeight());
        graphics.drawImage(softKeyImage, 240 - softKeyImage.getWidth() - 10, 320 - bottomOffset, 20);
    }

    private void handleScrollInput() {
        // Key 10 leaves the text: state 1 when a save is pending, otherwise state 7 and the intro
        // starts.
        if (Input.pressed(10, true)) {
            Draw.clear();
            if (hasPendingSave) {
                screenState2 = 1;
            } else {
                screenState2 = 7;
                startIntro();
            }
        }
        if (scrolling) {
            // Up and down are only read once auto-scrolling has finished.
            if (isUpKey()) {
                cameraTimer = 1;
            } else if (isDownKey()) {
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
            if (i != vector.size() - 1 && lines[i].charAt(0) == '\n') {
                lines[i] = lines[i].substring(1, lines[i].length());
            }
        }
        return lines;
    }

    // 새 게임 초기화 또는 저장 슬롯 불러오기
    void startGame(boolean continueGame, int slot) {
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
        // Collects the ids 33 to 47 whose flag 4 reads 0, so enemyLevels needs room for 15
        // entries.
        for (int id = 33; id <= 47; id++) {
            if (getFlag(id, 4) == 0) {
                enemyLevels[count] = (byte) id;
                count++;
            }
        }
        // With no such id, packedOffset keeps its previous array.
        if (count > 0) {
            packedOffset = new int[count];
            for (int i = 0; i < count; i++) {
                packedOffset[i] = enemyLevels[i];
            }
        }
        messageBox.reset();
        if (!continueGame) {
            hero = new Actor(0);
            hero.state = 0;
            Marker marker = new Marker();
            marker.type = 0;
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
                stats[i][6] = stats[i][0] = statValue(i, 2);
                stats[i][7] = stats[i][1] = statValue(i, 3);
                stats[i][2] = statValue(i, 4);
                stats[i][3] = statValue(i, 5);
                stats[i][4] = statValue(i, 6);
                stats[i][9] = statValue(i, 7);
                stats[i][10] = statValue(i, 8);
                stats[i][8] = 1;
                // levelGrid gets the same start values; stats columns 0 and 1 are written again
                // with the same numbers.
                levelGrid[i][6] = stats[i][0] = statValue(i, 2);
                levelGrid[i][7] = stats[i][1] = statValue(i, 3);
                levelGrid[i][2] = statValue(i, 4);
                levelGrid[i][3] = statValue(i, 5);
                levelGrid[i][4] = statValue(i, 6);
                levelGrid[i][9] = statValue(i, 7);
                levelGrid[i][10] = statValue(i, 8);
                levelGrid[i][8] = 1;
            }
            for (int i = 0; i < hpPairs.length; i++) {
                hpPairs[i][0] = 0L;
                hpPairs[i][1] = 1L;
            }
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < BattleScreen.slotCount; j++) {
                    // -1 marks an empty battle slot and no selection.
                    battleManager.slots[i][j] = -1;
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
            accessoryId = 5500;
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
            loadSlot(slot);
        }
        messageBox.start();
        // isST is set only when no record exists; key is set for every game.
        if (!hasRecord) {
            Director.setFlag("isST", 1);
        }
        Director.setFlag("key", 1);
    }
}
