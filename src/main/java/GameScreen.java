import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Screen controller of the game. paint draws the screen named by screenId and update advances it
 * as a state machine over screen numbers. Nearly all state is static and shared between screens.
 */
public final class GameScreen implements Constants, CommandListener {
   private static boolean gatingEnabled = false;
   /**
    * Saved as fullGraph. It picks /full or /hybrid level files and is set by the graphics question
    * and menu kind 24.
    */
   public static boolean paused = false;
   private static int friendState = 0;
   private static int padRadius = 0;
   private static int knobRadius = 0;
   private static int offsetX = 0;
   private static int offsetY = 0;
   private static int bottomPad = 0;
   private static int rightPad = 0;
   private static int topPad = 0;
   private static int bottomMargin = 0;
   public static boolean gameOver = false;
   private static boolean onlyMusic;
   private static boolean interactive;
   public static byte gameMode;
   /**
    * Index of the first size in /dnach that covers the display. It is also a folder name for level
    * files.
    */
   public static int screenSetIndex = -1;
   private static String fontDir = "";
   private static String dataPrefix = "";
   private static boolean dialogOpen = false;
   private static boolean campaignMode = false;
   private static String leaderboardId = null;
   private static byte purchaseType = -1;
   private static int currentProfile = -1;
   private static int highlightIndex = -1;
   public static boolean playedSinceSync = false;
   private static boolean hasWarned = false;
   private static boolean promoActive = false;
   private static boolean bonusActive = false;
   private static boolean bonusReady = false;
   private static String[] messageLines = null;
   public static int joystickMode;
   private static int padX;
   private static int padY;
   private static int buttonSize;
   private static int padHeight;
   private static int padHalfWidth;
   private static int padLowerRowHeight = 25;
   private static int padDiagonalOffset = 32;
   private static int padUpHalfWidth = 11;
   private static int fireX;
   private static int fireY;
   private static int specialX;
   private static int specialY;
   private static Image padImage;
   private static Image fireImage;
   private static Image specialImage;
   private static Image padLowImage;
   private static Image[] litImages = new Image[12];
   private static int jumpX;
   private static int jumpY;
   private static Image jumpImage;
   private static Image knobImage;
   private static int knobX = -1;
   private static int knobY = -1;
   private static boolean dragActive = false;
   private static int menuCursor = 0;
   private Animation buttonCursor;
   private static int[][] buttonPositions = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
   private static int buttonWidth;
   private static int buttonHeight;
   private static String playerName;
   private static boolean nameEntered;
   private static boolean showingHelp = false;
   private static boolean soundOn = false;
   private static byte vibraMode = 1;
   public static byte musicId = -1;
   private static boolean musicPlaying = false;
   public static boolean dirty = false;
   private static boolean exiting = false;
   public boolean musicResumePending = false;
   private static int musicResumeDelay = 0;
   public static boolean appDestroyed = false;
   public static SoundManager soundManager;
   public static boolean hasError = false;
   /**
    * -1 draws nothing.
    */
   public static int screenId = -1;
   private static Image splashImage = null;
   public static int orientation;
   private static long lastFrameTime;
   /**
    * Lockstep flag for the in-game screens. paint draws only while it is false and then sets it.
    * update does its work only while it is set and then clears it. The game therefore advances at
    * most one step per drawn frame, and a second paint before the next update draws nothing.
    */
   private static boolean framePainted;
   private static int cellWidth;
   private static int cellHeight;
   private static int cellsPerRow;
   private static int lineCount;
   private static int cursorCol;
   private static int cursorRow;
   private static int lastCol;
   private static String abcKey;
   private static int nextScreen;
   private static String[] cachedItems;
   private static int firstVisibleItem;
   private static int lastRevealRow;
   /**
    * 1 won, -1 lost, 2 load the second part, 0 playing.
    */
   public static byte subState;
   public static Animation animLoader;
   public static Animation crystalFlash;
   public static int dragonColorSlot;
   private static int hudMargin;
   private static int frameY;
   public static int panelX;
   public static int menuWidth;
   private static Animation mapAvatar;
   private static int frameHeight;
   public static int borderWidth;
   private static int arrowX;
   private static int arrowY;
   private static int listTop;
   private static int cellX;
   private static int cellY;
   public static int frameX;
   private static Particle loadingSpinner;
   private static int pulseSize;
   private static int pulseDirection;
   private static int pulseTicks;
   private static int pulseMax;
   private static int listOffset;
   private static int itemIndex;
   private static int charIndex;
   public static int tickCount;
   /**
    * 75 touch regions, each packed into one long by setRegionRect. Ids: 0 and 1 are the soft keys,
    * 2 to 4 the dialogue arrows and letter grid, 12 to 16 the shop tabs, 17 to 23 and 72 to 74 the
    * game controls, 24 the perk button, 25 and 26 the menu corners, 27 to 66 the achievement
    * cells, 67 to 71 the minigame buttons.
    */
   private static long[] regionRects;
   private static int borderSize;
   private static int listLeftX;
   private static int nameColumnX;
   private static int listRightX;
   private static int scoreListTop;
   private static int scoreListHeight;
   /**
    * Output of loadRegionRect as x, y, width, height. It is overwritten by every load.
    */
   public static int[] rect = new int[4];
   private static int shopCategory;
   private static byte selectedItem;
   private static byte selectedVariant;
   private static boolean tellFriendEnabled;
   public static boolean glimitOn = false;
   private static int galleryIndex;
   public static int flagsBeforeGallery;
   private static long levelStartTime;
   public static int goldTotal;
   public static int crystalTotal;
   public static int enemyTotal;
   public static int goldCollected;
   public static int enemiesKilled;
   public static int crystalsCollected;
   private static boolean minigameUnlocked;
   private static int lastItemIndex;
   private static int labelX;
   private static int valueRightX;
   private static int firstRowY;
   private static int rowHeight;
   private static String[] itemKeys;
   private static int[] itemIcons;
   private static int noticeHoldFrames;
   private static int goldBonus;
   private static int allGoldBonus;
   private static int crystalBonus;
   private static int enemyBonus;
   private static int healthBonus;
   private static int bonusPopupX;
   private static int bonusPopupY;
   private static String bonusPopupText;
   private static int bonusPopupIcon;
   /**
    * 1 marks an achievement unlocked but not yet shown.
    */
   private static byte[] newAchievements = new byte[40];
   private static int newAchievementFrame;
   private static int newAchievementX;
   private static int newAchievementY;
   private static String marqueeText = "";
   private static int marqueeTextX = 0;
   private static boolean scrollHintShown = false;
   private static boolean returnToMenu;
   private static boolean finalLevel;
   private static int perkPoints;
   private static int perksUsed;
   public static int goldPerPerkPoint;
   public static ScrollMenu mainMenu;
   private static ScrollMenu dialog;
   /**
    * Frames left per perk. Only perks at 0 are offered.
    */
   public static int[] perkTimers = new int[10];
   private static int goldPrice;
   private static int unlockPrice;
   private static int infoTop;
   private static int infoSpacing;
   private static int barWidth;
   private static int barHeight;
   private static int[] chosenPerks;
   private static int[] savedScores;
   private static int menuOffset;
   public static int levelIndex;
   /**
    * Frames until the level ends; -1 never ends it.
    */
   public static int endDelay;
   public static int spawnDelay;
   public static byte[] keyStates = new byte[5];
   public static short[] killsByKind = new short[16];
   private static int selectX;
   private static int selectY;
   private static boolean[] controlPressed = new boolean[8];
   public static boolean[] activeFlags = new boolean[8];
   public static int displayWidth;
   public static int displayHeight;
   public static boolean drawExtras;
   public static boolean touchScreen;
   public static boolean alternateMode;
   private static int goldTextX;
   private static int goldTextY;
   private static int crystalTextX;
   private static int crystalTextY;
   private static int healthBarX;
   private static int healthBarY;
   private static int healthBarWidth;
   private static int healthBarHeight;
   private static int bossBarX;
   private static int bossBarWidth;
   private static int levelVariant;
   private static int levelAnimId;
   public static Actor player;
   private static int valueX;
   private static int valueY;
   private static int valueStep;
   public static int[] activeSlots = new int[2];
   public static int frameCount;
   private static int bottomLimit;
   private static int slideX;
   private static int slideY;
   private static Animation perkButtonSprite;
   private static int scrollPos;
   private static int dragMax;
   private static int hallFrameWidth;
   private static int clipX;
   private static int clipWidth;
   private static int barOffset;
   private static int rowOffset;
   private static Particle[] particles;
   private static int[] particleOffsets;
   private static int scrollStep;
   private static int spawnMinX;
   private static int spawnMinY;
   private static int spawnMaxX;
   private static int spawnMaxY;
   private static int bobOffset;
   private static int bobStep;
   public static int buttonSpacing;
   public static int margin;
   private static int rightIconWidth;
   private static int iconSize;
   private static int tileSize;
   private static int innerMargin;
   private static int arrowWidth;
   private static int arrowStep;
   private static int shopX;
   private static int shopWidth;
   private static int contentX;
   private static int contentY;
   private static int contentWidth;
   private static int contentHeight;
   private static int gridWidth;
   private static int menuSpacing;
   private static int variantListX;
   private static int variantListTop;
   private static int variantListWidth;
   private static int variantListHeight;
   private static int menuTop;
   private static int boxX;
   private static int boxY;
   private static int boxW;
   private static int boxH;
   private static boolean firstLoad = true;
   private static Animation leftSprite;
   private static Animation animPanel;
   private static Font listFont;
   private static Font greyFont;
   public static Font smallFont;
   public static Font bodyFont;
   public static int fontHeight;
   private static int rowCount;
   private static boolean finished;
   private static int iconOffset;
   private static boolean achievementsClosing;
   private static boolean listVisible;
   private static int rankIndex;
   private static int rankX;
   private static boolean fromProfileMenu;
   private static int barStartX;
   private static int barStep;
   private static int barSegments;
   private static int barX;
   private static int barFillOffset;
   private static int barY;
   private static int barMaxValue;
   private static int barFillHeight;
   public static Actor bossUnit;
   public static int hudVisible;
   public static int scoreMax;
   public static int blinkTimer;
   public static int blinkPhase;
   private static int dragStartX;
   private static int avatarX;
   private static int avatarY;
   /**
    * Pairs of speaker and string id; -2 as the speaker means the player.
    */
   public static int[] dialoguePages;
   private static int pageOffset;
   private static Animation playerPortrait;
   public static Animation speakerPortrait;
   private static Animation talkingPortrait;
   public static int perkTipFrames;
   /**
    * Variant order per minigame kind, walked by nextRandomSequence.
    */
   private static int[][] randomSequences = new int[][]{new int[]{0, 1, 2}, new int[]{0, 1, 2}, new int[]{0, 1, 2}, new int[]{0, 1, 2}, new int[]{0, 1, 2}};
   private static int[] sequenceIndexes = new int[5];
   public static short maxHealth;
   public static Animation banner;
   public static int flagsBeforeGrowth;
   public static int flagsAfterGrowth;
   public static int fadeCounter;
   private static int slotX;
   public static int bottomY;
   private static int slideAmount;
   private static int upgradeTop;
   private static int upgradeHeight;
   private static int bannerY;
   private static int tierMax;
   static int tierMin;
   static int earlierLevelPoints;
   private static int barFill;
   private static int footerY;
   private static int barMax;
   public static boolean minigameMode;
   private static boolean openedFromResults;
   public static boolean canEnter;
   public static int goldTotalOverride;
   public static int crystalTotalOverride;
   private static int deleteIconX;
   private static int deleteIconWidth;
   private static int profileToDelete;
   public static int checkpointIndex;
   private static int respawnCount;
   public static Animation coinSprite;
   public static Animation backgroundSprite;
   public static boolean hasUpdate;
   private static int[] unlockPrices = new int[6];
   private static int iconIndex;
   private static boolean bonusAvailable;
   public static boolean disableTutorial;
   private static boolean perkPointEarned;
   public static boolean stoodStill;
   public static boolean alive;
   private static boolean fromGameMenu;
   private static Animation backdropSprite;
   public static int growthBannerDelay;
   public static boolean flipFallback = false;
   private static Image noFlipImage = null;
   public static int savedWidth = -1;
   public static int savedHeight = -1;
   private static boolean showExtraButton = false;
   private static boolean hasFeature = false;
   private static boolean bp1Reset = false;
   private static Animation achievementAnim;
   public static boolean netDone = false;
   /**
    * The running network request, read by screen 9; -1 when none.
    */
   private static byte netStatus = -1;
   private boolean asyncCycle = false;
   private static int effectX;
   private static int effectY;
   private static Command okCommand;
   private static Command cancelCommand;
   private static TextField phoneField;
   private static String enteredPhone;
   private static boolean awaitingInput;
   private static boolean inputAccepted;
   private static int lastSoundId = -1;
   private static long lastSoundTime;
   private static Vector scoreEntries = new Vector();
   private static Vector wrappedLines = new Vector();
   private static int rightTextX = 0;
   private static int leftTextX = 0;
   private static int centerTextX = 0;
   private static int[] localPoints;
   private static int[] localRanks;
   private static String[] localNames;
   private static int[] globalRanks;
   private static int[] globalPoints;
   private static String[] globalNames;

   // Draws the screen selected by screenId.
   public final void paint(Graphics graphics) {
      if (screenId == -1) {
         return;
      }
      // Every screen but the splash shows the fallback image centred on black. The image is loaded
      // on first use.
      if (flipFallback && screenId != 6) {
         if (noFlipImage == null) {
            try {
               noFlipImage = Image.createImage("/other/noflip.png");
               Thread.sleep(50L);
            } catch (Throwable err) {
            }
         }
         int cw = Main.canvas.getWidth();
         int ch = Main.canvas.getHeight();
         graphics.setClip(0, 0, cw, ch);
         graphics.setColor(0x000000);
         graphics.fillRect(0, 0, cw, ch);
         try {
            graphics.drawImage(noFlipImage, cw >> 1, ch >> 1, Graphics.VCENTER | Graphics.HCENTER);
            return;
         } catch (Throwable err) {
            return;
         }
      }
      switch(screenId ) {
      case 1:
         drawBackdrop(graphics);
         ColumnBoard.draw(graphics);
         if (touchScreen) {
            Animation.drawFrame(graphics, 0, 0, 12289, 16, 1);
            if (hasFeature) {
               Animation.drawFrame(graphics, MainCanvas.screenWidth, 0, 12289, 17, 1);
            }
         }else{
            Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 16, 0);
         }
         if (gameMode != 1) {
            Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 12, 0);
         }
         return;
      case 2:
      case 4:
      case 65:
      case 68:
      case 71:
      case 75:
         drawBackdrop(graphics);
         drawBox(graphics);
         if (screenId != 65 && screenId != 68 && screenId != 71 && screenId != 75) {
            dialog.draw(graphics);
            drawScrollBar(graphics, dialog);
         }else{
            mainMenu.draw(graphics);
            drawScrollBar(graphics, mainMenu);
         }
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 11, 0);
         if (screenId == 4) {
            if (showExtraButton) {
               Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 43, 0);
            }
            if (bonusActive && bonusReady) {
               Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
               return;
            }
         }
         break;
      case 3:
      case 63:
      case 66:
      case 69:
      case 73:
         drawBackdrop(graphics);
         drawBox(graphics);
         mainMenu.draw(graphics);
         drawScrollBar(graphics, mainMenu);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 5:
         {
            // Lockstep with update: draw only if update has consumed the previous frame (see
            // framePainted).
            if (framePainted) {
               return;
            }
            framePainted = true;
            drawLevel(graphics);
            if (perkPoints > 0 && subState != -1 && player.health > 0 && canEnter) {
               // The perk button slides up 4 pixels per frame from below the screen (bottomLimit)
               // until it reaches the bottom edge.
               if (slideY > MainCanvas.screenHeight && (slideY -= 4) <= MainCanvas.screenHeight) {
                  slideY = MainCanvas.screenHeight;
               }
               perkButtonSprite.draw(graphics, slideX, slideY, 0);
            }
            boolean[] highlights = null;
            if (hasUpdate) {
               highlights = activeFlags;
            }else if (joystickMode == 3 && (controlPressed[0] || controlPressed[7] || controlPressed[4] || controlPressed[5] || controlPressed[6])) {
               highlights = new boolean[8];
               if (controlPressed[0] || controlPressed[4] || controlPressed[5]) {
                  highlights[0] = true;
               }
               if (controlPressed[7] && GameState.instance.stageIndex == 3) {
                  highlights[7] = true;
               }
               if (controlPressed[6] && (GameState.instance.stageIndex == 2 || GameState.instance.stageIndex == 3)) {
                  highlights[6] = true;
               }
            }
            if (joystickMode == 1 && highlights != null) {
               graphics.setColor(0x00FF00);
               graphics.setStrokeStyle(Graphics.DOTTED);
               for (int idx = 0; idx < highlights.length; ++idx) {
                  if (highlights[idx]) {
                     loadRegionRect(idx + 17);
                     graphics.drawRoundRect(rect[0], rect[1], rect[2], rect[3], 20, 20);
                     graphics.drawRoundRect(rect[0] + 1, rect[1] + 1, rect[2] - 2, rect[3] - 2, 20, 20);
                  }
               }
               graphics.setStrokeStyle(Graphics.SOLID);
            }
            if (gameMode != 1 && canEnter && !Actor.debugMode) {
               Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 6, 0);
            }
            if (joystickMode == 2 && drawExtras) {
               graphics.drawImage(padImage, padX, padY, Graphics.BOTTOM | Graphics.HCENTER);
               if (MainCanvas.screenWidth >= 1024) {
                  graphics.drawImage(padLowImage, padX, padY, Graphics.TOP | Graphics.HCENTER);
               }
               if (GameState.instance.stageIndex == 3) {
                  graphics.drawImage(specialImage, specialX, specialY, Graphics.VCENTER | Graphics.HCENTER);
                  graphics.drawImage(fireImage, fireX, fireY, Graphics.VCENTER | Graphics.HCENTER);
               } else if (GameState.instance.stageIndex == 2) {
                  graphics.drawImage(specialImage, specialX, specialY, Graphics.VCENTER | Graphics.HCENTER);
               }
            }
            if (joystickMode == 2 && highlights != null) {
               graphics.setColor(0x00FF00);
               for (int idx = 0; idx < highlights.length; ++idx) {
                  if (highlights[idx] && idx >= 0 && idx <= 7) {
                     if (idx != 1) {
                        if (idx == 6) {
                           graphics.drawImage(litImages[idx], fireX, fireY, Graphics.VCENTER | Graphics.HCENTER);
                        }else if (idx == 7) {
                           graphics.drawImage(litImages[idx], specialX, specialY, Graphics.VCENTER | Graphics.HCENTER);
                        }else{
                           graphics.drawImage(litImages[idx], padX, padY, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                     }else{
                        graphics.setStrokeStyle(Graphics.DOTTED);
                        loadRegionRect(idx + 17);
                        graphics.drawRoundRect(rect[0], rect[1], rect[2], rect[3], 20, 20);
                        graphics.drawRoundRect(rect[0] + 1, rect[1] + 1, rect[2] - 2, rect[3] - 2, 20, 20);
                        graphics.setStrokeStyle(Graphics.SOLID);
                     }
                  }
               }
            }
            if (joystickMode == 3 && drawExtras) {
               graphics.drawImage(padImage, padX, padY, Graphics.VCENTER | Graphics.HCENTER);
               if (knobX != -1 && knobY != -1) {
                  graphics.drawImage(knobImage, knobX, knobY, Graphics.VCENTER | Graphics.HCENTER);
               } else {
                  graphics.drawImage(knobImage, padX, padY, Graphics.VCENTER | Graphics.HCENTER);
               }
               if (GameState.instance.stageIndex == 3) {
                  graphics.drawImage(specialImage, specialX, specialY, Graphics.VCENTER | Graphics.HCENTER);
                  graphics.drawImage(fireImage, fireX, fireY, Graphics.VCENTER | Graphics.HCENTER);
               } else if (GameState.instance.stageIndex == 2) {
                  graphics.drawImage(specialImage, specialX, specialY, Graphics.VCENTER | Graphics.HCENTER);
               }
               graphics.drawImage(jumpImage, jumpX, jumpY, Graphics.VCENTER | Graphics.HCENTER);
               if (highlights != null) {
                  if (highlights[0]) {
                     graphics.drawImage(litImages[11], jumpX, jumpY, Graphics.VCENTER | Graphics.HCENTER);
                  }
                  if (highlights[7]) {
                     graphics.drawImage(litImages[10], specialX, specialY, Graphics.VCENTER | Graphics.HCENTER);
                  }
                  if (highlights[6]) {
                     graphics.drawImage(litImages[9], fireX, fireY, Graphics.VCENTER | Graphics.HCENTER);
                  }
               }
            }
            return;
         }
      case 6:
         if (splashImage != null) {
            int cw = Main.canvas.getWidth();
            int ch = Main.canvas.getHeight();
            graphics.setClip(0, 0, cw, ch);
            graphics.setColor(Strings.getInt("ProvColor", 0));
            graphics.fillRect(0, 0, cw, ch);
            try {
               graphics.drawImage(splashImage, cw >> 1, ch >> 1, Graphics.VCENTER | Graphics.HCENTER);
               return;
            } catch (Throwable err) {
               return;
            }
         }
         break;
      case 7:
         {
            drawBackdrop(graphics);
            drawPanel(graphics, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            listFont.drawString(graphics, playerName, MainCanvas.screenWidth >> 1, listTop, Graphics.HCENTER | Graphics.TOP);
            // The cursor bar is on for 8 ticks and off for 8.
            if ((tickCount >> 3) % 2 != 0) {
               graphics.setColor(0xD6B10E);
               graphics.fillRect((MainCanvas.screenWidth >> 1) + (listFont.stringWidth(playerName) >> 1), listTop + listFont.getHeight(), listFont.stringWidth("A"), 3);
               graphics.setColor(0x8C4B04);
               graphics.drawRect((MainCanvas.screenWidth >> 1) + (listFont.stringWidth(playerName) >> 1), listTop + listFont.getHeight(), listFont.stringWidth("A"), 3);
            }
            int curX = cellX;
            int curY = cellY;
            for (int row = 0; row < lineCount; ++row) {
               for (int col = 0; col < cellsPerRow; ++col) {
                  // The last row ends at lastCol.
                  if (row == lineCount - 1 && col > lastCol) {
                     break;
                  }
                  listFont.drawString(graphics, abcKey.substring(row * cellsPerRow + col, row * cellsPerRow + col + 1), curX + (cellWidth >> 1), curY + (cellHeight >> 1), Graphics.HCENTER | Graphics.BASELINE);
                  if (row * cellsPerRow + col == cursorRow * cellsPerRow + cursorCol) {
                     graphics.setColor(0xFFFFFF);
                     graphics.drawRect(curX + 1, curY + 1, cellWidth - 2, cellHeight - 2);
                  }
                  curX += cellWidth;
               }
               curX = cellX;
               if ((curY += cellHeight) >= clampToGrid(MainCanvas.screenHeight) - innerMargin - cellHeight) {
                  break;
               }
            }
            Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
            Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
            return;
         }
      case 8:
         drawBackdrop(graphics);
         drawPanel(graphics, MainCanvas.screenHeight >> 2, MainCanvas.screenWidth, MainCanvas.screenHeight >> 1);
         listFont.drawString(graphics, Strings.get("PAUSE"), MainCanvas.screenWidth >> 1, (MainCanvas.screenHeight >> 2) + (clampToGrid(MainCanvas.screenHeight >> 1) >> 1), Graphics.HCENTER | Graphics.BASELINE);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         return;
      case 9:
      case 64:
      case 67:
      case 70:
      case 74:
         drawBackdrop(graphics);
         drawBox(graphics);
         mainMenu.draw(graphics);
         return;
      case 10:
         {
            graphics.setColor(0x4CA9FF);
            graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            drawBox(graphics);
            int barTopY = boxH - Animation.getBoundsHeight(35, 21) - (Animation.getBoundsHeight(35, 21) >> 1);
            Animation.drawFrame(graphics, barX, barTopY, 35, 21, 2);
            int segmentX = barX + barStartX;
            for (int seg = 0; seg < barSegments; ++seg) {
               Animation.drawFrame(graphics, segmentX, barTopY, 35, 22, 2);
               segmentX += barStep;
            }
            Animation.drawFrame(graphics, segmentX, barTopY, 35, 23, 2);
            // loadCounter runs from 0 to 600. Example: barMaxValue 200 at 300 leaves the right 100
            // pixels covered in black.
            int filled = barMaxValue * Animation.loadCounter / 600;
            int emptyX = filled + barFillOffset;
            int emptyWidth;
            if ((emptyWidth = barMaxValue - filled) > 0) {
               graphics.setColor(0x000000);
               graphics.fillRect(emptyX, barTopY + barY, emptyWidth, barFillHeight);
            }
            mainMenu.draw(graphics);
            return;
         }
      case 11:
      case 48:
         {
            if (framePainted) {
               return;
            }
            framePainted = true;
            Animation.enabled = false;
            drawLevel(graphics);
            int innerWidth = displayWidth - (frameX << 1);
            Animation.drawFrame(graphics, frameX, frameY, 34, 34, 0);
            Animation.drawFrame(graphics, frameX + innerWidth, frameY, 34, 35, 0);
            Animation.drawFrame(graphics, frameX + innerWidth, frameY + frameHeight, 34, 36, 0);
            Animation.drawFrame(graphics, frameX, frameY + frameHeight, 34, 37, 0);
            graphics.setColor(0xB2EBFB);
            graphics.fillRect(frameX, frameY + borderWidth, innerWidth, frameHeight - (borderWidth << 1));
            graphics.fillRect(frameX + borderWidth, frameY, innerWidth - (borderWidth << 1), frameHeight);
            graphics.setColor(0x076AC6);
            graphics.drawLine(frameX, frameY + borderWidth, frameX, frameY + frameHeight - borderWidth);
            graphics.drawLine(frameX + innerWidth, frameY + borderWidth, frameX + innerWidth, frameY + frameHeight - borderWidth);
            graphics.drawLine(frameX + borderWidth, frameY, frameX + innerWidth - borderWidth, frameY);
            graphics.drawLine(frameX + borderWidth, frameY + frameHeight, frameX + innerWidth - borderWidth, frameY + frameHeight);
            if (playerPortrait != null) {
               playerPortrait.draw(graphics, 0, 0, dragonColorSlot);
            }
            if (speakerPortrait != null) {
               speakerPortrait.draw(graphics, displayWidth, 0, 0);
            }
            Animation.enabled = true;
            return;
         }
      case 12:
         if (framePainted) {
            return;
         }
         framePainted = true;
         Animation.enabled = false;
         drawLevel(graphics);
         drawSpeechBubble(graphics);
         Animation.enabled = true;
         if (playerPortrait != null) {
            playerPortrait.draw(graphics, 0, 0, dragonColorSlot);
         }
         if (speakerPortrait != null) {
            speakerPortrait.draw(graphics, displayWidth, 0, 0);
         }
         drawTextList(graphics);
         return;
      case 13:
         drawScoreboard(graphics, false);
         if (Input.isOnlineEnabled()) {
            Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 39, 0);
         }
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 11, 0);
         return;
      case 14:
         drawScoreboard(graphics, false);
         drawBox(graphics);
         drawIndicator(graphics, mainMenu);
         mainMenu.draw(graphics);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 15:
         // Skips the hall's first paint after it opens; update clears dialogOpen on its first
         // pass.
         if (dialogOpen) {
            return;
         }
         drawHall(graphics);
         if (Input.isOnlineEnabled()) {
            Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 43, 0);
         }
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 11, 0);
         return;
      case 16:
         {
            drawShopBackground(graphics);
            int iconX;
            switch(shopCategory ) {
            case 3:
            case 4:
               iconX = shopX + (shopWidth >> 1);
               break;
            case 5:
               iconX = shopX + shopWidth;
               break;
            default:
               iconX = shopX;
               break;
            }
            // The tab marker blinks every 10 ticks.
            if (tickCount / 10 % 2 == 0) {
               Animation.drawFrame(graphics, iconX, 0, 13314, shopCategory, 0);
            }
            for (int i = 0; i < 5; ++i) {
               byte dir = tabToCategory(i + 1);
               if (!GameState.instance.unlocked[dir]) {
                  int frameIdx = i + 6;
                  int[] size = Layout.unpack(Animation.getLayoutId(13314, frameIdx));
                  Animation.drawFrame(graphics, shopX, 0, 13314, frameIdx, 0);
                  smallFont.drawString(graphics, "" + unlockPrices[dir], shopX + size[0], size[1], Graphics.HCENTER | Graphics.BASELINE);
               }
            }
            mainMenu.draw(graphics);
            drawScrollArrows(graphics, mainMenu);
            // A negative bank is shown as 0, and a bank of 0 is not shown.
            int countValue = GameState.instance.bankAccount.get() < 0 ? 0 : GameState.instance.bankAccount.get();
            smallFont.drawString(graphics, "" + GameState.instance.goldPurse.get() + (countValue == 0 ? "" : " / " + countValue), MainCanvas.screenWidth >> 1, 0, Graphics.RIGHT | Graphics.TOP);
            Animation.drawFrame(graphics, MainCanvas.screenWidth + iconOffset >> 1, 0 + (smallFont.getHeight() >> 1), 34, iconIndex, 0);
            Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
            Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 11, 0);
            return;
         }
      case 17:
      case 18:
         drawShopBackground(graphics);
         drawBox(graphics);
         mainMenu.draw(graphics);
         drawScrollBar(graphics, mainMenu);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 19:
         {
            drawShopBackground(graphics);
            drawBar(graphics, gridWidth);
            int cy = mainMenu.getSelectedY() + (mainMenu.itemHeight >> 1);
            drawArrowIcon(graphics, variantListX - borderSize, cy, 2);
            drawArrowIcon(graphics, variantListX + variantListWidth, cy, -2);
            drawScrollArrows(graphics, mainMenu);
            mainMenu.draw(graphics);
            if (menuTop == 0) {
               Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
            }
            return;
         }
      case 20:
      case 21:
      case 22:
         drawShopBackground(graphics);
         drawBox(graphics);
         mainMenu.draw(graphics);
         drawScrollBar(graphics, mainMenu);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 23:
         drawBackdrop(graphics);
         drawBox(graphics);
         Animation.drawAnimation(graphics, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, animLoader, dragonColorSlot);
         if (galleryIndex > 0) {
            drawArrowIcon(graphics, boxX + innerMargin, boxY + (boxH >> 1), -2);
         }
         if (galleryIndex < GameState.instance.items.size() - 1) {
            drawArrowIcon(graphics, boxX + boxW - innerMargin - borderSize, boxY + (boxH >> 1), 2);
         }
         listFont.drawString(graphics, "" + (galleryIndex + 1) + "/" + GameState.instance.items.size(), MainCanvas.screenWidth >> 1, (MainCanvas.screenHeight << 1) / 3, Graphics.HCENTER | Graphics.BOTTOM);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 11, 0);
         return;
      case 24:
      case 25:
         drawBackdrop(graphics);
         drawPanel(graphics, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
         bodyFont.drawString(graphics, Strings.get("LEVEL_DONE"), MainCanvas.screenWidth >> 1, innerMargin, Graphics.HCENTER | Graphics.TOP);
         drawItemList(graphics);
         if (finished) {
            if (minigameUnlocked) {
               Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 43, 0);
            } else {
               Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
            }
            Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 13, 0);
            return;
         }
         break;
      case 26:
         drawBackdrop(graphics);
         drawPanel(graphics, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
         bodyFont.drawString(graphics, Strings.get("LEVEL_DONE"), MainCanvas.screenWidth >> 1, innerMargin, Graphics.HCENTER | Graphics.TOP);
         drawItemList(graphics);
         drawBox(graphics);
         if (noticeHoldFrames <= 0) {
            mainMenu.draw(graphics);
            return;
         }
         if ((tickCount >> 2) % 2 == 0) {
            mainMenu.draw(graphics);
            return;
         }
         break;
      case 27:
         drawBackdrop(graphics);
         drawBox(graphics);
         Animation.drawFrame(graphics, buttonPositions[0][0], buttonPositions[0][1], 12294, isFlagSet(4, 0) ? 0 : 1, 2);
         Animation.drawFrame(graphics, buttonPositions[1][0], buttonPositions[1][1], 12294, isFlagSet(4, 1) ? 2 : 3, 2);
         Animation.drawFrame(graphics, buttonPositions[2][0], buttonPositions[2][1], 12294, isFlagSet(4, 2) ? 4 : 5, 2);
         Animation.drawFrame(graphics, buttonPositions[3][0], buttonPositions[3][1], 12294, isFlagSet(4, 3) ? 6 : 7, 2);
         Animation.drawFrame(graphics, buttonPositions[4][0], buttonPositions[4][1], 12294, isFlagSet(4, 4) ? 8 : 9, 2);
         if (!touchScreen || alternateMode) {
            buttonCursor.draw(graphics, buttonPositions[menuCursor][0], buttonPositions[menuCursor][1], 1);
         }
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 11, 0);
         return;
      case 28:
         drawBackdrop(graphics);
         drawPanel(graphics, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
         bodyFont.drawString(graphics, Strings.get("LEVEL_DONE"), MainCanvas.screenWidth >> 1, innerMargin, Graphics.HCENTER | Graphics.TOP);
         drawItemList(graphics);
         bodyFont.drawString(graphics, bonusPopupText, bonusPopupX, bonusPopupY, Graphics.LEFT | Graphics.TOP);
         Animation.drawFrame(graphics, valueRightX - (iconOffset >> 1), bonusPopupY + (rowHeight >> 1), 34, bonusPopupIcon, 0);
         return;
      case 29:
         drawBackdrop(graphics);
         drawPanel(graphics, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
         bodyFont.drawString(graphics, Strings.get("GAME_OVER"), MainCanvas.screenWidth >> 1, innerMargin, Graphics.HCENTER | Graphics.TOP);
         drawItemList(graphics);
         if (finished) {
            Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
            return;
         }
         break;
      case 30:
         drawBackdrop(graphics);
         drawPanel(graphics, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
         bodyFont.drawString(graphics, Strings.get("MINIGAME"), MainCanvas.screenWidth >> 1, innerMargin, Graphics.HCENTER | Graphics.TOP);
         drawItemList(graphics);
         if (finished) {
            Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
            return;
         }
         break;
      case 31:
         drawBackdrop(graphics);
         drawPanel(graphics, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
         bodyFont.drawString(graphics, Strings.get("LEVEL_DONE"), MainCanvas.screenWidth >> 1, innerMargin, Graphics.HCENTER | Graphics.TOP);
         drawItemList(graphics);
         drawBox(graphics);
         dialog.draw(graphics);
         Animation.drawFrame(graphics, newAchievementX, newAchievementY + bobOffset, 14338, newAchievementFrame, 1);
         drawParticles(graphics, newAchievementX, newAchievementY);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         return;
      case 32:
         {
            if (framePainted) {
               return;
            }
            framePainted = true;
            Animation.enabled = false;
            drawLevel(graphics);
            Animation.enabled = true;
            drawBox(graphics);
            int boxTop = addMarginTop(boxY) + fontHeight * 3 + borderSize;
            int boxHeight = removeVerticalMargins(boxH) - fontHeight * 3 - borderSize;
            graphics.setColor(0x7FC9FF);
            graphics.drawRect(dialog.left, boxTop, dialog.width, boxHeight);
            graphics.drawRect(dialog.left + 1, boxTop + 1, dialog.width, boxHeight);
            graphics.setColor(0x436A87);
            graphics.drawLine(dialog.left, boxTop, dialog.left + dialog.width + 1, boxTop);
            graphics.drawLine(dialog.left, boxTop + 1, dialog.left + dialog.width, boxTop + 1);
            graphics.drawLine(dialog.left, boxTop, dialog.left, boxTop + boxHeight + 1);
            graphics.drawLine(dialog.left + 1, boxTop, dialog.left + 1, boxTop + boxHeight);
            drawIndicator(graphics, mainMenu);
            mainMenu.draw(graphics);
            graphics.setClip(dialog.left + 5, boxTop, dialog.width + 1 - 10, boxHeight);
            bodyFont.drawString(graphics, marqueeText, marqueeTextX, boxTop + 1 + (boxHeight >> 1) - (bodyFont.getHeight() >> 1), Graphics.VCENTER | Graphics.LEFT);
            graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            int textW;
            if ((textW = bodyFont.stringWidth(marqueeText)) > dialog.width - 10) {
               int step;
               if ((step = bodyFont.getHeight() / 6) == 0) {
                  step = 1;
               }
               // Scrolls fontHeight / 6 pixels per frame, at least 1. Example: an 18-pixel font
               // moves 3. A second copy follows half a box width behind, and the first wraps once
               // it is fully out.
               if ((marqueeTextX -= step) + textW < dialog.width >> 1) {
                  graphics.setClip(dialog.left + 5, boxTop, dialog.width + 1 - 10, boxHeight);
                  bodyFont.drawString(graphics, marqueeText, marqueeTextX + textW + (dialog.width >> 1), boxTop + 1 + (boxHeight >> 1) - (bodyFont.getHeight() >> 1), Graphics.VCENTER | Graphics.LEFT);
                  graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
               }
               if (marqueeTextX + textW < 0) {
                  marqueeTextX = marqueeTextX + textW + (dialog.width >> 1);
               }
            }
            Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
            return;
         }
      case 33:
         if (framePainted) {
            return;
         }
         framePainted = true;
         Animation.enabled = false;
         drawLevel(graphics);
         Animation.enabled = true;
         drawBox(graphics);
         drawIndicator(graphics, dialog);
         dialog.draw(graphics);
         drawScrollArrows(graphics, dialog);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 34:
         if (framePainted) {
            return;
         }
         framePainted = true;
         Animation.enabled = false;
         drawLevel(graphics);
         Animation.enabled = true;
         drawBox(graphics);
         dialog.draw(graphics);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 35:
      case 62:
      case 78:
         drawBackdrop(graphics);
         drawBox(graphics);
         mainMenu.draw(graphics);
         drawScrollBar(graphics, mainMenu);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 36:
         graphics.setColor(0x000000);
         graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
         animLoader.draw(graphics, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, 0);
         return;
      case 37:
         graphics.setColor(0x6FE4CF);
         graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
         animLoader.draw(graphics, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, 0);
         if (!animLoader.playing) {
            Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
            return;
         }
         break;
      case 38:
         drawLevelMap(graphics);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 39:
         drawProfileMenu(graphics);
         drawScrollArrows(graphics, mainMenu);
         if (touchScreen) {
            if (Profiles.count() < 5 && Profiles.count() < 20) {
               Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 38, 0);
            }
            if (GameState.instance.hasQuest && gameMode == 1) {
               Animation.drawFrame(graphics, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight - (margin >> 1), 12289, 26, 1);
            }
         } else {
            Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 39, 0);
         }
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 11, 0);
         return;
      case 40:
         drawBackdrop(graphics);
         drawBox(graphics);
         drawIndicator(graphics, dialog);
         dialog.draw(graphics);
         drawScrollArrows(graphics, dialog);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 41:
         drawBackdrop(graphics);
         drawBox(graphics);
         dialog.draw(graphics);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         break;
      case 42:
         drawShopBackground(graphics);
         drawBox(graphics);
         mainMenu.draw(graphics);
         drawScrollBar(graphics, mainMenu);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         return;
      case 43:
      case 44:
      case 45:
         drawShopBackground(graphics);
         drawBar(graphics, gridWidth);
         graphics.setColor(0x888888);
         graphics.drawRect(variantListX, mainMenu.getSelectedY(), variantListWidth, mainMenu.itemHeight);
         mainMenu.draw(graphics);
         drawBox(graphics);
         dialog.draw(graphics);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 46:
         {
            drawShopBackground(graphics);
            drawBar(graphics, gridWidth);
            int cy = mainMenu.getSelectedY() + (mainMenu.itemHeight >> 1);
            drawArrowIcon(graphics, variantListX - borderSize, cy, 2);
            drawArrowIcon(graphics, variantListX + variantListWidth, cy, -2);
            drawScrollArrows(graphics, mainMenu);
            mainMenu.draw(graphics);
            return;
         }
      case 47:
         graphics.setColor(0x000000);
         graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
         loadingSpinner.draw(graphics, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1);
         return;
      case 49:
         graphics.setColor(0x4CA9FF);
         graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
         drawBox(graphics);
         mainMenu.draw(graphics);
         drawScrollBar(graphics, mainMenu);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         return;
      case 50:
         if (!drawGrowthPanel(graphics)) {
            return;
         }
         Animation.drawAnimation(graphics, MainCanvas.screenWidth >> 1, bannerY, banner, dragonColorSlot);
         dialog.draw(graphics);
         return;
      case 51:
      case 52:
         if (!drawGrowthPanel(graphics)) {
            return;
         }
         break;
      case 53:
      case 54:
         if (framePainted) {
            return;
         }
         framePainted = true;
         Animation.enabled = false;
         drawLevel(graphics);
         Animation.enabled = true;
         drawBox(graphics);
         dialog.draw(graphics);
         drawScrollBar(graphics, dialog);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         if (screenId == 54) {
            Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         }
         if (screenId == 53 && hasWarned) {
            Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
            return;
         }
         break;
      case 56:
         drawBackdrop(graphics);
         drawBox(graphics);
         drawIndicator(graphics, mainMenu);
         mainMenu.draw(graphics);
         drawScrollArrows(graphics, mainMenu);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 57:
         drawShopBackground(graphics);
         drawBox(graphics);
         dialog.draw(graphics);
         Animation.drawFrame(graphics, newAchievementX, newAchievementY + bobOffset, 14338, newAchievementFrame, 1);
         drawParticles(graphics, newAchievementX, newAchievementY);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         return;
      case 58:
         if (dialogOpen) {
            return;
         }
         drawHall(graphics);
         drawBox(graphics);
         dialog.draw(graphics);
         Animation.drawFrame(graphics, newAchievementX, newAchievementY + bobOffset, 14338, newAchievementFrame, 1);
         drawParticles(graphics, newAchievementX, newAchievementY);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         return;
      case 59:
         drawBackdrop(graphics);
         drawBox(graphics);
         dialog.draw(graphics);
         drawScrollBar(graphics, dialog);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 60:
      case 77:
         drawBackdrop(graphics);
         drawBox(graphics);
         dialog.draw(graphics);
         drawScrollBar(graphics, dialog);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 61:
         drawLanguageList(graphics);
         if (Main.languageIndex >= 0) {
            Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 11, 0);
            return;
         }
         break;
      case 72:
         {
            drawBackdrop(graphics);
            drawBox(graphics);
            drawScrollBar(graphics, mainMenu);
            mainMenu.draw(graphics);
            int rowY = boxY + (boxH >> 1) - margin / 3;
            int rows = Input.getScoreMode() == 1 ? 1 : 3;
            for (int row = 1; row <= rows; ++row) {
               boolean french;
               if (Main.languageCount == 1) {
                  french = Device.getLanguage().equals("fr");
               } else {
                  french = Main.localeCodes[Main.languageIndex].equals("fr");
               }
               // French on screens 240 or fewer wide uses the body font to fit.
               if (french && MainCanvas.screenWidth <= 240) {
                  bodyFont.drawString(graphics, Strings.get("SCORE_INFO" + row), listLeftX, rowY, Graphics.LEFT | Graphics.TOP);
               } else {
                  listFont.drawString(graphics, Strings.get("SCORE_INFO" + row), listLeftX, rowY, Graphics.LEFT | Graphics.TOP);
               }
               // -1000 marks a missing value and is shown as "-".
               String value = savedScores[row] == -1000 ? "-" : "" + savedScores[row];
               if (french && MainCanvas.screenWidth <= 240) {
                  bodyFont.drawString(graphics, value, listRightX, rowY, Graphics.RIGHT | Graphics.TOP);
               } else {
                  listFont.drawString(graphics, value, listRightX, rowY, Graphics.RIGHT | Graphics.TOP);
               }
               rowY += listFont.getHeight();
            }
            Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
            return;
         }
      case 76:
         drawScoreboard(graphics, true);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         return;
      default:
         break;
      }
   }

    public final void update() {
        if (LevelLoader.isLoading()) {
            MathUtil.sleep(5L);
            return;
        }
        // While the fallback image is shown nothing else runs.
        if (flipFallback) {
            try {
                Thread.sleep(100L);
                return;
            } catch (Throwable ignored) {
                return;
            }
        }
        // Window resize adaptation
        if (savedWidth != -1 && savedHeight != -1) {
            restoreSize();
            return;
        }
        tickCount++;
        // Sound & vibro processing
        if (musicResumePending && !exiting) {
            // After onResume the restart waits musicResumeDelay updates (set to 5). At 0 the track
            // is stopped and played again, with 100 ms pauses around, and only if music was
            // playing.
            if (musicResumeDelay == 0) {
                if (soundManager != null && musicPlaying && musicId != -1) {
                    // stopSound sets musicId to -1, so the track is copied first to restart it
                    // afterwards.
                    byte track = musicId;
                    stopSound(musicId);
                    MathUtil.sleep(100L);
                    playMusic(track, -1);
                    MathUtil.sleep(100L);
                }
                musicResumePending = false;
            } else if (musicResumeDelay > 0) {
                musicResumeDelay--;
            }
        }
        // Promo banner processing
        if (promoActive) {
            // The promo banner shows only on the main menu, is suspended in play and is hidden
            // elsewhere. It hides when its second time value runs out.
            if (screenId == 1) {
                if (Promo.getState() == -1) {
                    Promo.load();
                }
                if (!Promo.isVisible()) {
                    Promo.show();
                } else if (Promo.getTimes()[1] <= 0) {
                    Promo.hide();
                }
            } else if (screenId == 5) {
                Promo.suspend();
            } else {
                Promo.hide();
            }
        }
        // Once the promo reports state 1, the extra corner button (region 26) is no longer
        // offered.
        if (hasFeature && Promo.getState() == 1) {
            hasFeature = false;
        }
        // Main state machine: processing
        int previousScreen = screenId;
        stateLoop:
        switch (screenId) {
            case 1:
                if (!KeyState.rightSoftPressed && (gameMode == 1 || !isRegionTapped(1))) {
                    if (touchScreen && isRegionTapped(25) || (!touchScreen || alternateMode) && KeyState.leftSoftPressed) {
                        KeyState.leftSoftPressed = false;
                        KeyState.pointerState = 0;
                        fromGameMenu = true;
                        openShop();
                        initPrices();
                        screenId = 16;
                        break;
                    }
                    if (touchScreen && hasFeature && isRegionTapped(26)) {
                        KeyState.resetKeys();
                        if (MathUtil.openUrl(GameState.instance.moreGamesUrl())) {
                            Main.instance.destroyApp(false);
                            return;
                        }
                        break;
                    }
                    ColumnBoard.updateSelection();
                    if (ColumnBoard.selectedKind != -1) {
                        switch (ColumnBoard.selectedKind) {
                            case 2:
                            case 5:
                                // Enter gameplay
                                playedSinceSync = true;
                                if (!nameEntered) {
                                    cursorRow = 0;
                                    cursorCol = 0;
                                    screenId = 7;
                                    break;
                                }
                                finalLevel = false;
                                // questId 24 means the last level is done, so it is replayed as
                                // the final level.
                                if (GameState.instance.questId == 24) {
                                    finalLevel = true;
                                }
                                if (finalLevel) {
                                    levelIndex = 24;
                                } else if ((levelIndex = GameState.instance.questId + 1) > 24) {
                                    levelIndex = 24;
                                }
                                returnToMenu = true;
                                campaignMode = ColumnBoard.selectedKind == 2;
                                openLevelMap();
                                screenId = 38;
                                break;
                            case 6:
                                menuCursor = 0;
                                layoutMinigameButtons(false);
                                screenId = 27;
                                break;
                            case 7:
                                buildHelpMenu();
                                screenId = 56;
                                break;
                            case 8:
                                openAchievements();
                                for (int j = 0; j < 40; j++) {
                                    newAchievements[j] = 0;
                                }
                                if (!GameState.instance.isAchievementUnlocked(29) && GameState.instance.checkpointsBought >= 3) {
                                    GameState.instance.unlockAchievement(29);
                                    newAchievements[29] = 1;
                                }
                                if (!GameState.instance.isAchievementUnlocked(30) && GameState.instance.friendsTold >= 13) {
                                    GameState.instance.unlockAchievement(30);
                                    newAchievements[30] = 1;
                                }
                                if (!GameState.instance.isAchievementUnlocked(22)) {
                                    int unlocked = 0;
                                    for (int l = 0; l < 40; l++) {
                                        unlocked += GameState.instance.isAchievementUnlocked(l) ? 1 : 0;
                                    }
                                    if (unlocked == 39) {
                                        GameState.instance.unlockAchievement(22);
                                        newAchievements[22] = 1;
                                    }
                                }
                                returnToMenu = true;
                                if ((newAchievementFrame = takeNewAchievementFrame()) >= 0) {
                                    showNewAchievementDialog();
                                    playSound(32);
                                    dialogOpen = true;
                                    screenId = 58;
                                    break;
                                }
                                dialogOpen = true;
                                screenId = 15;
                                break;
                            case 9:
                                returnToMenu = true;
                                buildScoreboard(false);
                                screenId = 13;
                                break;
                            case 10:
                                galleryIndex = 0;
                                flagsBeforeGallery = GameState.instance.flags;
                                // Spinner screen during the blocking load, as elsewhere.
                                // flagsBeforeGallery is saved because loadSelectedPlayer
                                // overwrites the flags.
                                screenId = 47;
                                loadSelectedPlayer();
                                setLayout(MainCanvas.screenHeight / 6, MainCanvas.screenWidth, (MainCanvas.screenHeight << 1) / 3);
                                screenId = 23;
                                break;
                            case 11:
                                if (tellFriendEnabled) {
                                    setLayout(MainCanvas.screenHeight >> 2, MainCanvas.screenWidth, MainCanvas.screenHeight >> 1);
                                    setupTextBox(dialog, Strings.get("TFQ"));
                                    screenId = 59;
                                }
                                break;
                            case 12:
                            case 13:
                            case 15:
                                {
                                    // Kinds 15, 13 and 12 open links 0, 1 and 2. An opened link
                                    // ends the app.
                                    int linkIndex = -10;
                                    if (ColumnBoard.selectedKind == 15) {
                                        linkIndex = 0;
                                    } else if (ColumnBoard.selectedKind == 13) {
                                        linkIndex = 1;
                                    } else if (ColumnBoard.selectedKind == 12) {
                                        linkIndex = 2;
                                    }
                                    String s;
                                    if (linkIndex != -10 && ((s = Input.getLinkUrl(linkIndex)) != null && MathUtil.openUrl(s))) {
                                        Main.instance.destroyApp(false);
                                        return;
                                    }
                                    break;
                                }
                            case 14:
                                if (MathUtil.openUrl(GameState.instance.extraUrl())) {
                                    Main.instance.destroyApp(false);
                                    return;
                                }
                                break;
                            case 17:
                                KeyState.resetKeys();
                                if (MathUtil.openUrl(GameState.instance.moreGamesUrl())) {
                                    Main.instance.destroyApp(false);
                                    return;
                                }
                                break;
                            case 18:
                                // Assignment inside the condition: soundOn flips first, and the
                                // icon and music follow the new value.
                                if (soundOn = !soundOn) {
                                    ColumnBoard.replaceKind(18, 18);
                                    soundManager.refresh(true);
                                    playMusic((byte) 0, -1);
                                    break;
                                }
                                ColumnBoard.replaceKind(18, 19);
                                soundManager.refresh(true);
                                break;
                            case 19:
                                // Vibration flips, and the choice is saved at once.
                                vibraMode = (byte) ((SoundManager.vibration = !SoundManager.vibration) ? 1 : 0);
                                ColumnBoard.replaceKind(19, SoundManager.vibration ? 20 : 21);
                                saveProfile();
                                break;
                            case 20:
                                if (nameEntered) {
                                    buildProfileMenu();
                                    screenId = 39;
                                    break;
                                }
                                cursorRow = 0;
                                cursorCol = 0;
                                fromProfileMenu = true;
                                screenId = 7;
                                break;
                            case 22:
                                buildLanguageMenu();
                                screenId = 61;
                                break;
                            case 23:
                                setLayout(displayHeight >> 2, displayWidth, displayHeight >> 1);
                                setupTextBox(mainMenu, Strings.get("CLEAR_Q"));
                                screenId = 62;
                                break;
                            case 24:
                                paused = !paused;
                                ColumnBoard.replaceKind(24, paused ? 27 : 28);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                KeyState.rightSoftPressed = false;
                KeyState.pointerState = 0;
                setLayout(MainCanvas.screenHeight >> 2, MainCanvas.screenWidth, MainCanvas.screenHeight >> 1);
                if (playedSinceSync && Input.isOnlineEnabled()) {
                    setupTextBox(mainMenu, Strings.get("SYNC_Q"));
                    screenId = 66;
                    break;
                }
                setupTextBox(mainMenu, Strings.get("EXITQ"));
                screenId = 3;
                break;
            case 2:
                dialog.update();
                if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                    break;
                }
                KeyState.resetKeys();
                KeyState.pointerState = 0;
                if (showingHelp) {
                    showingHelp = false;
                    screenId = 5;
                    break;
                }
                buildHelpMenu();
                screenId = 56;
                break;
            case 3:
                mainMenu.update();
                if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                    if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                        break;
                    }
                    KeyState.resetKeys();
                    KeyState.pointerState = 0;
                    screenId = 1;
                    break;
                }
                KeyState.resetKeys();
                KeyState.pointerState = 0;
                Main.instance.destroyApp(true);
                break;
            case 4:
                dialog.update();
                if (KeyState.leftSoftPressed || isRegionTapped(0)) {
                    KeyState.resetKeys();
                    KeyState.pointerState = 0;
                    if (showExtraButton) {
                        String updateUrl;
                        if ((updateUrl = Input.getUpdateUrl()) != null) {
                            MathUtil.openUrl(updateUrl);
                            Main.instance.destroyApp(true);
                            Main.running = false;
                            return;
                        }
                        showExtraButton = false;
                        break;
                    }
                    // With a bonus message the left soft key sends the given SMS, opens the given
                    // link if any, and ends the app.
                    if (bonusActive && bonusReady) {
                        try {
                            MathUtil.sendSms(messageLines[1], messageLines[2]);
                        } catch (Exception ex) {
                            System.out.println("Error!!! Defence!!!");
                        }
                        if (messageLines[3] != null) {
                            MathUtil.openUrl(messageLines[3]);
                        }
                        Main.instance.destroyApp(true);
                        return;
                    }
                }
                if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                    break;
                }
                KeyState.resetKeys();
                KeyState.pointerState = 0;
                if (bonusActive) {
                    if (messageLines[3] != null) {
                        MathUtil.openUrl(messageLines[3]);
                    }
                    Main.instance.destroyApp(true);
                    return;
                }
                buildHelpMenu();
                screenId = 56;
                break;
            case 5:
                if (KeyState.cheatMatched) {
                    KeyState.cheatMatched = false;
                    subState = 1;
                    finished = false;
                    endDelay = 0;
                    stopSound(musicId);
                    if (minigameMode) {
                        finishMinigame();
                        playSound(33);
                        screenId = 30;
                        break;
                    }
                    finishLevel();
                    playSound(33);
                    screenId = 24;
                    break;
                }
                // Runs once per painted frame. paint sets framePainted and this clears it, so play
                // speed follows the paint rate.
                if (framePainted) {
                    framePainted = false;
                    long tickStart = System.currentTimeMillis();
                    // The growth banner can also come up during play, once growthBannerDelay
                    // frames have passed.
                    if (growthBannerDelay > 0 && --growthBannerDelay == 0) {
                        updateStats();
                        flagsBeforeGrowth = GameState.instance.flags;
                        updateGrowthFlags();
                        flagsAfterGrowth = GameState.instance.flags;
                        if (GameState.instance.stageIndex == 1) {
                            banner = new Animation(5139);
                        } else if (GameState.instance.stageIndex == 2) {
                            banner = new Animation(6166);
                        } else {
                            banner = new Animation(7195);
                        }
                        showUpgradeMenu();
                        screenId = 51;
                        return;
                    }
                    if (drawExtras) {
                        if (joystickMode == 3) {
                            // The knob returns to the pad centre each frame and follows the finger
                            // only while a zone is touched. pointerState 1 and 2 count as
                            // touching, and -1 releases every control.
                            knobY = -1;
                            knobX = -1;
                            if (KeyState.pointerState != 1 && KeyState.pointerState != 2) {
                                if (KeyState.pointerState == -1) {
                                    controlPressed[2] = controlPressed[3] = controlPressed[0] = controlPressed[1] = controlPressed[4] = controlPressed[5] = controlPressed[6] = controlPressed[7] = false;
                                    KeyState.resetKeys();
                                    KeyState.pointerState = 0;
                                    dragActive = false;
                                }
                            } else {
                                // Down holds only while the finger is on the down wedge, and in a
                                // drag only if the touch began there. While down holds, left and
                                // right are ignored.
                                if (isTouchOnPadDown() && (KeyState.pointerState == 1 || KeyState.pointerState == 2 && dragActive)) {
                                    dragActive = true;
                                    knobX = KeyState.pointerX;
                                    knobY = KeyState.pointerY;
                                    controlPressed[1] = true;
                                    KeyState.anyKeyPressed = true;
                                    KeyState.key8Pressed = true;
                                } else {
                                    dragActive = false;
                                    controlPressed[1] = false;
                                    KeyState.key8Pressed = false;
                                }
                                if (!dragActive && KeyState.isPointerInRegion(19)) {
                                    if (KeyState.isPointerInRegion(19)) {
                                        knobX = KeyState.pointerX;
                                        knobY = KeyState.pointerY;
                                    } else {
                                        knobX = 0;
                                        knobY = 0;
                                    }
                                    controlPressed[2] = true;
                                    KeyState.anyKeyPressed = true;
                                    KeyState.key4Pressed = true;
                                } else {
                                    controlPressed[2] = false;
                                    KeyState.key4Pressed = false;
                                }
                                if (!dragActive && KeyState.isPointerInRegion(20)) {
                                    if (KeyState.isPointerInRegion(20)) {
                                        knobX = KeyState.pointerX;
                                        knobY = KeyState.pointerY;
                                    } else {
                                        knobX = 0;
                                        knobY = 0;
                                    }
                                    controlPressed[3] = true;
                                    KeyState.anyKeyPressed = true;
                                    KeyState.key6Pressed = true;
                                } else {
                                    controlPressed[3] = false;
                                    KeyState.key6Pressed = false;
                                }
                                if (KeyState.isPointerInRegion(72)) {
                                    controlPressed[7] = true;
                                    KeyState.anyKeyPressed = true;
                                    KeyState.key7Pressed = true;
                                } else {
                                    controlPressed[7] = false;
                                    KeyState.key7Pressed = false;
                                }
                                if (!KeyState.isPointerInRegion(17)) {
                                    controlPressed[0] = false;
                                    KeyState.key2Pressed = false;
                                } else {
                                    controlPressed[0] = true;
                                    KeyState.anyKeyPressed = true;
                                    KeyState.key2Pressed = true;
                                }
                                if (!dragActive) {
                                    KeyState.isPointerInRegion(19);
                                }
                                controlPressed[4] = false;
                                KeyState.key1Pressed = false;
                                if (!dragActive) {
                                    KeyState.isPointerInRegion(20);
                                }
                                controlPressed[5] = false;
                                KeyState.key3Pressed = false;
                                if (KeyState.isPointerInRegion(23)) {
                                    controlPressed[6] = true;
                                    KeyState.anyKeyPressed = true;
                                    KeyState.firePressed = true;
                                } else {
                                    controlPressed[6] = false;
                                    KeyState.firePressed = false;
                                }
                            }
                        } else if (joystickMode != 0) {
                            if (KeyState.pointerState != 1 && KeyState.pointerState != 2) {
                                if (KeyState.pointerState == -1) {
                                    controlPressed[2] = controlPressed[3] = controlPressed[0] = controlPressed[1] = controlPressed[4] = controlPressed[5] = controlPressed[6] = controlPressed[7] = false;
                                    KeyState.resetKeys();
                                    KeyState.pointerState = 0;
                                }
                            } else {
                                if (KeyState.isPointerInRegion(19)) {
                                    controlPressed[2] = true;
                                    KeyState.anyKeyPressed = true;
                                    KeyState.key4Pressed = true;
                                } else {
                                    controlPressed[2] = false;
                                    KeyState.key4Pressed = false;
                                }
                                if (KeyState.isPointerInRegion(20)) {
                                    controlPressed[3] = true;
                                    KeyState.anyKeyPressed = true;
                                    KeyState.key6Pressed = true;
                                } else {
                                    controlPressed[3] = false;
                                    KeyState.key6Pressed = false;
                                }
                                // On screens 1024 or more wide, the lower pad image (region 74)
                                // also presses down.
                                if (!KeyState.isPointerInRegion(18) && (MainCanvas.screenWidth < 1024 || !KeyState.isPointerInRegion(74))) {
                                    controlPressed[1] = false;
                                    KeyState.key8Pressed = false;
                                } else {
                                    controlPressed[1] = true;
                                    KeyState.anyKeyPressed = true;
                                    KeyState.key8Pressed = true;
                                }
                                // In edge-zone mode (1) the special button works only with
                                // alternateMode.
                                if (joystickMode != 1 || joystickMode == 1 && alternateMode) {
                                    if (KeyState.isPointerInRegion(72)) {
                                        controlPressed[7] = true;
                                        KeyState.anyKeyPressed = true;
                                        KeyState.key7Pressed = true;
                                    } else {
                                        controlPressed[7] = false;
                                        KeyState.key7Pressed = false;
                                    }
                                }
                                if (joystickMode == 2) {
                                    int zone;
                                    // getTouchedZone resolves the pad's upper row, so a touch
                                    // presses just one of up, up-left and up-right.
                                    if ((zone = getTouchedZone()) == 17) {
                                        controlPressed[0] = true;
                                        KeyState.anyKeyPressed = true;
                                        KeyState.key2Pressed = true;
                                    } else {
                                        controlPressed[0] = false;
                                        KeyState.key2Pressed = false;
                                    }
                                    if (zone == 21) {
                                        controlPressed[4] = true;
                                        KeyState.anyKeyPressed = true;
                                        KeyState.key1Pressed = true;
                                    } else {
                                        controlPressed[4] = false;
                                        KeyState.key1Pressed = false;
                                    }
                                    if (zone == 22) {
                                        controlPressed[5] = true;
                                        KeyState.anyKeyPressed = true;
                                        KeyState.key3Pressed = true;
                                    } else {
                                        controlPressed[5] = false;
                                        KeyState.key3Pressed = false;
                                    }
                                    if (KeyState.isPointerInRegion(23)) {
                                        controlPressed[6] = true;
                                        KeyState.anyKeyPressed = true;
                                        KeyState.firePressed = true;
                                    } else {
                                        controlPressed[6] = false;
                                        KeyState.firePressed = false;
                                    }
                                } else {
                                    if (KeyState.isPointerInRegion(17)) {
                                        controlPressed[0] = true;
                                        KeyState.anyKeyPressed = true;
                                        KeyState.key2Pressed = true;
                                    } else {
                                        controlPressed[0] = false;
                                        KeyState.key2Pressed = false;
                                    }
                                    if (KeyState.isPointerInRegion(21)) {
                                        controlPressed[4] = true;
                                        KeyState.anyKeyPressed = true;
                                        KeyState.key1Pressed = true;
                                    } else {
                                        controlPressed[4] = false;
                                        KeyState.key1Pressed = false;
                                    }
                                    if (KeyState.isPointerInRegion(22)) {
                                        controlPressed[5] = true;
                                        KeyState.anyKeyPressed = true;
                                        KeyState.key3Pressed = true;
                                    } else {
                                        controlPressed[5] = false;
                                        KeyState.key3Pressed = false;
                                    }
                                    if (KeyState.isPointerInRegion(23)) {
                                        controlPressed[6] = true;
                                        KeyState.anyKeyPressed = true;
                                        KeyState.firePressed = true;
                                    } else {
                                        controlPressed[6] = false;
                                        KeyState.firePressed = false;
                                    }
                                }
                            }
                        }
                    }
                    // A tap on the right soft region pauses, except in gameMode 1. A fresh tap on
                    // the perk button acts as the left soft key while points are available.
                    if (gameMode != 1 && isRegionTapped(1)) {
                        KeyState.pointerState = 0;
                        KeyState.anyKeyPressed = true;
                        KeyState.rightSoftPressed = true;
                    } else if (KeyState.pointerState == 1 && KeyState.isPointerInRegion(24) && perkPoints > 0) {
                        KeyState.pointerState = 0;
                        KeyState.anyKeyPressed = true;
                        KeyState.leftSoftPressed = true;
                    }
                    Actors.updateAll();
                    if (!minigameMode) {
                        int oldPoints = perkPoints;
                        // One point per goldPerPerkPoint gold, less the perks already used.
                        // Example: 45 gold at 20 per point with one perk used leaves 1.
                        // goldPerPerkPoint must not be 0 outside minigames.
                        perkPoints = goldCollected / goldPerPerkPoint - perksUsed;
                        if (oldPoints == 0 && perkPoints > 0) {
                            playSound(22);
                            slideY = bottomLimit;
                            if (!GameState.instance.perkTipShown) {
                                mainMenu.setup(panelX, bottomY, menuWidth, displayHeight, Strings.get("TIP_PERKS"), 1, bodyFont, bodyFont);
                                playSound(28);
                                perkTipFrames = 175;
                                GameState.instance.perkTipShown = true;
                            }
                            perkPointEarned = true;
                        }
                    }
                    if (KeyState.rightSoftPressed && canEnter) {
                        KeyState.resetKeys();
                        buildPauseMenu();
                        if (soundManager != null) {
                            if (musicId != -1 && !gameOver) {
                                soundManager.stop(musicId);
                            }
                            soundManager.stopAll();
                        }
                        screenId = 33;
                    } else if (KeyState.leftSoftPressed && perkPoints > 0 && subState != -1 && player.health > 0 && canEnter) {
                        KeyState.resetKeys();
                        // The offer is drawn once and kept until a perk is taken, so closing and
                        // reopening the menu shows the same perks. Only perks whose timer is 0 are
                        // candidates, and at most three are offered.
                        if (chosenPerks == null) {
                            int count = 0;
                            int[] free = new int[10];
                            for (int i2 = 0; i2 < 10; i2++) {
                                if (perkTimers[i2] == 0) {
                                    free[count++] = i2;
                                }
                            }
                            // Shuffle the free perks
                            for (int i2 = 0; i2 < count - 1; i2++) {
                                int first = MathUtil.random(0, count - 1);
                                int second = MathUtil.random(0, count - 1);
                                int swap = free[first];
                                free[first] = free[second];
                                free[second] = swap;
                            }
                            if (count > 3) {
                                count = 3;
                            }
                            chosenPerks = new int[count];
                            for (int i2 = 0; i2 < count; i2++) {
                                chosenPerks[i2] = free[i2];
                            }
                        }
                        int listHeight = fontHeight * 3;
                        setLayout(0, MainCanvas.screenWidth, fontHeight * 5);
                        mainMenu.setup(addMarginLeft(boxX), addMarginTop(boxY), removeMargins(boxW), listHeight, null, 1, listFont, greyFont);
                        for (int i2 = 0; i2 < chosenPerks.length; i2++) {
                            mainMenu.addItem(Strings.get(new StringBuffer().append("PERK").append(chosenPerks[i2]).toString()), chosenPerks[i2]);
                        }
                        mainMenu.keepSelection = true;
                        dialog.setup(addMarginLeft(boxX), addMarginTop(boxY) + listHeight + borderSize, removeMargins(boxW), removeVerticalMargins(boxH) - listHeight - borderSize,
                                Strings.get(new StringBuffer().append("PERK_TXT").append(chosenPerks[0]).toString()), 1, listFont, greyFont);
                        dialog.centerVertically();
                        perkTipFrames = 0;
                        marqueeText = "";
                        marqueeTextX = dialog.left + 20;
                        screenId = 32;
                    }
                    tickCooldowns();
                    // endDelay counts frames to the end of the level. The -1 set on level start
                    // never reaches 0, so nothing ends until winLevel or loseLevel sets a positive
                    // count.
                    if (endDelay > 0) {
                        endDelay--;
                    }
                    if (endDelay == 0) {
                        finished = false;
                        stopSound(musicId);
                        // subState: 1 won, -1 lost, 2 go on to the level's second part, 0 playing.
                        if (minigameMode && (subState == 1 || subState == -1)) {
                            finishMinigame();
                            playSound(33);
                            screenId = 30;
                        } else if (subState == 1) {
                            finishLevel();
                            playSound(33);
                            screenId = 24;
                        } else if (subState == -1) {
                            // Offers after a death, in order, each needing a checkpoint: a
                            // checkpoint bought for this level respawns for free every time;
                            // otherwise two free respawns per level ("RESPAWN1 2", then "RESPAWN1
                            // 1"; respawnCount resets when the level is read); then an SMS respawn
                            // if available; otherwise game over.
                            if (checkpointIndex >= 0 && GameState.instance.checkpointBought[levelIndex]) {
                                showMessage(Strings.get("RESPAWN2"));
                                hasWarned = true;
                                screenId = 53;
                            } else if (checkpointIndex >= 0 && respawnCount < 2) {
                                showMessage(new StringBuffer().append(Strings.get("RESPAWN1")).append(" ").append(2 - respawnCount).toString());
                                respawnCount++;
                                hasWarned = true;
                                screenId = 53;
                            } else if (checkpointIndex >= 0 && Input.isSmsAvailable() && Input.isSmsEnabled(1)) {
                                showMessage(Strings.get("RESPAWN_SMS"));
                                screenId = 54;
                            } else {
                                finishDeath();
                                playSound(33);
                                screenId = 29;
                            }
                        } else if (subState == 2) {
                            // screenId 47 shows the loading spinner if a repaint comes during the
                            // blocking load. The real screen is set once the load returns.
                            screenId = 47;
                            loadLevelPartB();
                            clearKeyStates();
                            screenId = 5;
                        }
                    }
                    Math.abs(System.currentTimeMillis() - tickStart);
                }
                break;
            case 7:
                if (KeyState.key6Pressed) {
                    KeyState.key6Pressed = false;
                    cursorCol++;
                    if (cursorRow == lineCount - 1) {
                        if (cursorCol > lastCol) {
                            cursorRow = 0;
                            cursorCol = 0;
                        }
                        break;
                    }
                    if (cursorCol > cellsPerRow - 1) {
                        cursorCol = 0;
                        cursorRow++;
                    }
                    break;
                }
                if (KeyState.key4Pressed) {
                    KeyState.key4Pressed = false;
                    cursorCol--;
                    if (cursorRow == 0) {
                        if (cursorCol < 0) {
                            cursorCol = lastCol;
                            cursorRow = lineCount - 1;
                        }
                        break;
                    }
                    if (cursorCol < 0) {
                        cursorCol = cellsPerRow - 1;
                        cursorRow--;
                    }
                    break;
                }
                if (KeyState.key2Pressed) {
                    KeyState.key2Pressed = false;
                    if (--cursorRow < 0) {
                        cursorRow = lineCount - 1;
                        if (cursorCol > lastCol) {
                            cursorCol = lastCol;
                        }
                    }
                    break;
                }
                if (KeyState.key8Pressed) {
                    KeyState.key8Pressed = false;
                    if (++cursorRow == lineCount - 1) {
                        if (cursorCol > lastCol) {
                            cursorCol = lastCol;
                        }
                        break;
                    }
                    if (cursorRow > lineCount - 1) {
                        cursorRow = 0;
                    }
                    break;
                }
                if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                    if (KeyState.firePressed) {
                        KeyState.firePressed = false;
                        // The grid's last cell deletes. Other cells append their character while
                        // the name is under 8 characters.
                        if (cursorRow == lineCount - 1 && cursorCol == lastCol) {
                            if (playerName.length() > 0) {
                                playerName = playerName.substring(0, playerName.length() - 1);
                            }
                            break;
                        }
                        if (playerName.length() < 8) {
                            playerName = new StringBuffer().append(playerName)
                                    .append(abcKey.substring(cursorRow * cellsPerRow + cursorCol, cursorRow * cellsPerRow + cursorCol + 1)).toString();
                        }
                        break;
                    }
                    if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                        if (isRegionTapped(4)) {
                            KeyState.pointerState = 0;
                            int col = (KeyState.pointerX - cellX) / cellWidth;
                            int row;
                            if ((row = (KeyState.pointerY - cellY) / cellHeight) == lineCount - 1 && col > lastCol) {
                                break;
                            }
                            cursorCol = col;
                            cursorRow = row;
                            if (row == lineCount - 1 && cursorCol == lastCol) {
                                if (playerName.length() > 0) {
                                    playerName = playerName.substring(0, playerName.length() - 1);
                                }
                                break;
                            }
                            if (playerName.length() < 8) {
                                playerName = new StringBuffer().append(playerName)
                                        .append(abcKey.substring(cursorRow * cellsPerRow + cursorCol, cursorRow * cellsPerRow + cursorCol + 1)).toString();
                            }
                        }
                        break;
                    }
                    KeyState.leftSoftPressed = false;
                    KeyState.pointerState = 0;
                    // An empty name is not accepted. Creating a profile with a name already in use
                    // shows an error (77). The first name given renames the profile made at first
                    // launch.
                    if (playerName.length() != 0) {
                        if (Profiles.exists(playerName)) {
                            if (nameEntered) {
                                int boxHeight = (fontHeight << 1) + (tileSize << 1);
                                setLayout(MainCanvas.screenHeight - margin - boxHeight, MainCanvas.screenWidth, boxHeight);
                                setupTextBox(dialog, Strings.get("PROFILE_EXIST"));
                                screenId = 77;
                                return;
                            }
                        } else if (nameEntered) {
                            Profiles.create(playerName);
                            currentProfile = Profiles.currentIndex();
                        } else {
                            Profiles.renameCurrent(playerName);
                            currentProfile = Profiles.currentIndex();
                        }
                        nameEntered = true;
                        saveProfile();
                        if (fromProfileMenu) {
                            fromProfileMenu = false;
                            buildProfileMenu();
                            screenId = 39;
                            break;
                        }
                        levelIndex = 0;
                        returnToMenu = true;
                        openLevelMap();
                        screenId = 38;
                    }
                    break;
                }
                // The right soft key skips naming and keeps the default name.
                KeyState.rightSoftPressed = false;
                KeyState.pointerState = 0;
                nameEntered = true;
                saveProfile();
                if (fromProfileMenu) {
                    playerName = GameState.instance.getProfileName();
                    fromProfileMenu = false;
                    buildProfileMenu();
                    screenId = 39;
                    break;
                }
                playerName = Strings.get("DEFNAME", "PLAYER");
                levelIndex = 0;
                returnToMenu = true;
                openLevelMap();
                screenId = 38;
                break;
            case 8:
                if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                    break;
                }
                KeyState.resetKeys();
                KeyState.pointerState = 0;
                clearKeyStates();
                screenId = 0;
                break;
            case 9:
                stopSound(musicId);
                if (netDone) {
                    // netStatus names the running request: 2 rank sync, 3 score sync, 4 score
                    // submit, 5 submit before a fetch, 6 fetch of the top list. This screen waits
                    // until netDone.
                    if (netStatus == 2) {
                        if (hasError) {
                            setupTextBox(mainMenu, Strings.get("YC_ERR"));
                        } else {
                            setupTextBox(mainMenu, Strings.get("YC_OK"));
                        }
                        netStatus = -1;
                        screenId = 65;
                        break;
                    }
                    if (netStatus == 3) {
                        if (hasError) {
                            setupTextBox(mainMenu, Strings.get("YC_ERR"));
                        } else {
                            setupTextBox(mainMenu, Strings.get("YC_OK"));
                        }
                        netStatus = -1;
                        screenId = 68;
                        break;
                    }
                    if (netStatus == 4) {
                        if (hasError) {
                            setupTextBox(mainMenu, Strings.get("YC_ERR"));
                        } else {
                            savedScores = GameState.savedIds;
                            GameState.savedIds = null;
                            setupTextBox(mainMenu, Strings.get("YC_OK"));
                        }
                        netStatus = -1;
                        screenId = 71;
                        break;
                    }
                    // After the submit the top list is fetched at once.
                    if (netStatus == 5) {
                        netDone = false;
                        MathUtil.prepareNetwork();
                        MathUtil.sleep(1000L);
                        GameState.instance.fetchScoresAsync(leaderboardId, 0, 3, 3, 3, null);
                        netStatus = 6;
                        break;
                    }
                    if (netStatus == 6) {
                        if (hasError) {
                            globalRanks = null;
                            globalNames = null;
                            globalPoints = null;
                            System.gc();
                            setLayout(MainCanvas.screenHeight >> 2, MainCanvas.screenWidth, MainCanvas.screenHeight >> 1);
                            setupTextBox(mainMenu, Strings.get("YC_ERR"));
                        } else {
                            String[][] scores = GameState.savedNames;
                            GameState.savedNames = null;
                            for (int i1 = 0; i1 < scores.length && i1 < 10; i1++) {
                                globalRanks[i1] = Integer.parseInt(scores[i1][0]);
                                globalNames[i1] = scores[i1][1];
                                globalPoints[i1] = Integer.parseInt(scores[i1][2]);
                                // "*" marks the player's own row. It is kept as negative points
                                // and later drawn in the grey font without the sign.
                                if (scores[i1][3].equals("*")) {
                                    globalPoints[i1] = -globalPoints[i1];
                                }
                            }
                            // Pads to ten rows with rank 0 and a blank name.
                            if (scores.length < 10) {
                                for (int length = scores.length; length < 10; length++) {
                                    globalRanks[length] = 0;
                                    globalNames[length] = " ";
                                    globalPoints[length] = 0;
                                }
                            }
                            setupTextBox(mainMenu, Strings.get("YC_OK"));
                            hasError = false;
                            buildScoreboard(true);
                        }
                        netStatus = -1;
                        screenId = hasError ? 75 : 76;
                    }
                    break;
                }
                mainMenu.update();
                showSendingScreen();
                setLayout(MainCanvas.screenHeight >> 2, MainCanvas.screenWidth, MainCanvas.screenHeight >> 1);
                break;
            case 10:
                unloadAnims();
                resetLevel();
                // The bar is set full and the screen repainted ten times so the full bar is seen
                // before the goal screen (49).
                Animation.loadCounter = 600;
                for (int i1 = 0; i1 < 10; i1++) {
                    Main.canvas.refresh();
                }
                screenId = 49;
                break;
            case 11:
                if (framePainted) {
                    framePainted = false;
                    // The box slides a twentieth of the width per frame. Example: a 240-pixel
                    // display moves it 12 pixels per frame.
                    if ((frameX -= displayWidth / 20) <= hudMargin) {
                        frameX = hudMargin;
                        pageOffset = 0;
                        switchSpeaker();
                        pulseSize = 0;
                        pulseDirection = 0;
                        pulseTicks = pulseMax;
                        screenId = 12;
                        playTalkSound(29, -1);
                    }
                }
                break;
            case 12:
                if (framePainted) {
                    framePainted = false;
                    // One more character per frame. Pages hold three lines, and listOffset moves
                    // by 3. At the third line or the last line the talking portrait stops.
                    if (charIndex < ((String) dialog.items.elementAt(listOffset + itemIndex)).length() - 1) {
                        charIndex++;
                    } else if (itemIndex == 2) {
                        talkingPortrait.playing = false;
                        talkingPortrait.frame = 0;
                        if (!onlyMusic) {
                            if (gameOver) {
                                soundManager.stopAll();
                            } else {
                                soundManager.stop(29);
                            }
                        }
                    } else if (listOffset + itemIndex + 1 < dialog.itemCount) {
                        itemIndex++;
                        charIndex = 0;
                    } else {
                        talkingPortrait.playing = false;
                        talkingPortrait.frame = 0;
                        if (!onlyMusic) {
                            if (gameOver) {
                                soundManager.stopAll();
                            } else {
                                soundManager.stop(29);
                            }
                        }
                    }
                    if (!KeyState.leftSoftPressed && !isRegionTapped(3)) {
                        if (!KeyState.rightSoftPressed && !KeyState.key8Pressed && !KeyState.key6Pressed && !KeyState.firePressed && !isRegionTapped(2)) {
                            break;
                        }
                        KeyState.firePressed = false;
                        KeyState.key6Pressed = false;
                        KeyState.key8Pressed = false;
                        KeyState.rightSoftPressed = false;
                        KeyState.pointerState = 0;
                        if (listOffset + 3 < dialog.itemCount) {
                            playTalkSound(29, -1);
                            listOffset += 3;
                            charIndex = 0;
                            itemIndex = 0;
                            talkingPortrait.playing = true;
                            break;
                        }
                        // dialoguePages holds pairs of speaker and string id, and -2 as the
                        // speaker means the player. At the last pair the dialogue closes through
                        // the slide-out screen (48).
                        if (pageOffset == dialoguePages.length - 2) {
                            talkingPortrait.playing = false;
                            talkingPortrait.frame = 0;
                            if (!onlyMusic) {
                                if (gameOver) {
                                    soundManager.stopAll();
                                } else {
                                    soundManager.stop(29);
                                }
                            }
                            screenId = 48;
                            break;
                        }
                        playTalkSound(29, -1);
                        pageOffset += 2;
                        switchSpeaker();
                        break;
                    }
                    // The left soft key or the left arrow skips the whole dialogue at once.
                    KeyState.leftSoftPressed = false;
                    KeyState.pointerState = 0;
                    talkingPortrait = null;
                    speakerPortrait = null;
                    playerPortrait = null;
                    dialoguePages = null;
                    clearKeyStates();
                    if (!onlyMusic) {
                        if (gameOver) {
                            soundManager.stopAll();
                        } else {
                            soundManager.stop(29);
                        }
                    }
                    screenId = 5;
                }
                break;
            case 13:
                dialog.update();
                if (Input.isOnlineEnabled() && (KeyState.leftSoftPressed || isRegionTapped(0))) {
                    KeyState.leftSoftPressed = false;
                    KeyState.pointerState = 0;
                    int boxHeight = fontHeight << 2;
                    setLayout(MainCanvas.screenHeight - boxHeight >> 1, MainCanvas.screenWidth, boxHeight);
                    mainMenu.setup(addMarginLeft(boxX), addMarginTop(boxY), removeMargins(boxW), removeVerticalMargins(boxH), null, 1, listFont, greyFont);
                    mainMenu.addItem(Strings.get("SEND"), 0);
                    mainMenu.addItem(Strings.get("SCORES_GLOBAL"), 1);
                    mainMenu.centerVertically();
                    // SEND is disabled while the total points are 0.
                    if (sumAllLevelPoints() == 0) {
                        mainMenu.setFlag(0, false);
                        mainMenu.select(1);
                    }
                    buildScoreboard(false);
                    screenId = 14;
                    break;
                }
                if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                    break;
                }
                KeyState.rightSoftPressed = false;
                KeyState.pointerState = 0;
                if (finalLevel) {
                    levelIndex = 24;
                    updateOptionIcons();
                    ColumnBoard.selectByKind(2);
                    screenId = 1;
                    break;
                }
                if (returnToMenu) {
                    updateOptionIcons();
                    ColumnBoard.selectByKind(9);
                    screenId = 1;
                    break;
                }
                returnToMenu = false;
                openLevelMap();
                screenId = 38;
                break;
            case 14:
                if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                    mainMenu.update();
                    switch (mainMenu.pressedIndex) {
                        case 0:
                            setLayout(MainCanvas.screenHeight >> 2, MainCanvas.screenWidth, MainCanvas.screenHeight >> 1);
                            setupTextBox(mainMenu, Strings.get("SCORES_LOCAL_SEND"));
                            screenId = 69;
                            break stateLoop;
                        case 1:
                            if (Input.hasFeature(2L)) {
                                // Score modes 0 and 2 open the web list, which ends the app when
                                // it opens. Mode 1 fetches the list in the game.
                                if (Input.getScoreMode() == 0 || Input.getScoreMode() == 2) {
                                    if (MathUtil.openUrl(GameState.instance.scoresUrl(leaderboardId, 0, 3, 3, 3))) {
                                        Main.instance.destroyApp(false);
                                        return;
                                    }
                                    return;
                                }
                                if (Input.getScoreMode() == 1) {
                                    setLayout(MainCanvas.screenHeight >> 2, MainCanvas.screenWidth, MainCanvas.screenHeight >> 1);
                                    setupTextBox(mainMenu, Strings.get("SCORES_GLOBAL_Q"));
                                    screenId = 73;
                                }
                            }
                            break stateLoop;
                        default:
                            break stateLoop;
                    }
                }
                KeyState.rightSoftPressed = false;
                KeyState.pointerState = 0;
                buildScoreboard(false);
                screenId = 13;
                break;
            case 15:
                dialogOpen = false;
                updateBob();
                if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                    if (Input.isOnlineEnabled() && (KeyState.leftSoftPressed || isRegionTapped(0))) {
                        KeyState.leftSoftPressed = false;
                        KeyState.pointerState = 0;
                        setLayout(MainCanvas.screenHeight >> 2, MainCanvas.screenWidth, MainCanvas.screenHeight >> 1);
                        setupTextBox(mainMenu, Strings.get("SYNC_RANKS_Q"));
                        screenId = 63;
                        break;
                    }
                    if (!listVisible && KeyState.pointerState == 1 && KeyState.isPointInRect(0, displayHeight - margin >> 1, margin, margin)) {
                        KeyState.pointerState = 0;
                        scrollPos = clipWidth;
                    }
                    if (KeyState.pointerState == 1) {
                        dragStartX = KeyState.pointerX;
                        KeyState.pointerState = 2;
                    } else {
                        // Drag
                        int dragDelta;
                        if (KeyState.pointerState == 2 && Math.abs(dragDelta = KeyState.pointerX - dragStartX) > 0) {
                            // scrollPos stays between clipWidth (the start) and dragMax. rankX
                            // equals clipX at the start and moves left as scrollPos grows.
                            if ((scrollPos -= dragDelta) < clipWidth) {
                                scrollPos = clipWidth;
                            } else if (scrollPos > dragMax) {
                                scrollPos = dragMax;
                            }
                            dragStartX = KeyState.pointerX;
                        }
                    }
                    if (KeyState.key4Pressed) {
                        if ((scrollPos -= scrollStep) < clipWidth) {
                            scrollPos = clipWidth;
                        }
                    } else if (KeyState.key6Pressed && (scrollPos += scrollStep) > dragMax) {
                        scrollPos = dragMax;
                    }
                    rankX = clipX - (scrollPos - clipWidth);
                    loadRegionRect(70);
                    if (rankX + rect[0] + rect[2] > 0) {
                        if (!scrollHintShown) {
                            scrollHintShown = true;
                        }
                    } else {
                        scrollHintShown = false;
                    }
                    loadRegionRect(66);
                    // The achievement list counts as shown once the right edge of its last cell
                    // (region 66) is right of the screen's left edge.
                    if (rankX + rect[0] + rect[2] > 0) {
                        listVisible = true;
                        // Achievements this setup cannot offer are left out of the count.
                        // updateRankText shifts the ids past the missing ones.
                        int count = 40;
                        if (!tellFriendEnabled) {
                            count--;
                        }
                        if (!Input.isSmsEnabled(1)) {
                            count--;
                        }
                        if (!Input.isSmsEnabled(0)) {
                            count--;
                        }
                        if (KeyState.pointerState != 1 && KeyState.pointerState != 2) {
                            // Keys move the selection one cell every second tick.
                            if (KeyState.key2Pressed && tickCount % 2 == 0) {
                                KeyState.key2Pressed = false;
                                if (rankIndex > 0) {
                                    rankIndex--;
                                    updateRankText();
                                }
                                break;
                            }
                            if (KeyState.key8Pressed && tickCount % 2 == 0) {
                                KeyState.key8Pressed = false;
                                if (rankIndex < count - 1) {
                                    rankIndex++;
                                    updateRankText();
                                }
                            }
                            break;
                        }
                        for (int i2 = 0; i2 < count; i2++) {
                            loadRegionRect(i2 + 27);
                            if (KeyState.isPointInRect(rankX + rect[0], rect[1], rect[2], rect[3]) && rankIndex != i2) {
                                rankIndex = i2;
                                updateRankText();
                                KeyState.pointerState = 0;
                                break stateLoop;
                            }
                        }
                        break;
                    }
                    listVisible = false;
                    break;
                }
                KeyState.rightSoftPressed = false;
                KeyState.pointerState = 0;
                Animation.unloadBank(14);
                particles = null;
                particleOffsets = null;
                achievementAnim = null;
                loadAnims();
                if (returnToMenu) {
                    updateOptionIcons();
                    ColumnBoard.selectByKind(8);
                    screenId = 1;
                    break;
                }
                setupBlankRows(mainMenu, labelX, firstRowY, valueRightX - labelX, rowCount * rowHeight, 11, true, bodyFont);
                screenId = 25;
                break;
            case 16:
                {
                    int chosen = -1;
                    mainMenu.update();
                    if (KeyState.key4Pressed) {
                        KeyState.key4Pressed = false;
                        if (shopCategory > 1) {
                            shopCategory--;
                            setupShopTitle();
                        }
                    } else if (KeyState.key6Pressed) {
                        KeyState.key6Pressed = false;
                        if (shopCategory < 5) {
                            shopCategory++;
                            setupShopTitle();
                        }
                    } else {
                        if (KeyState.rightSoftPressed || isRegionTapped(1)) {
                            KeyState.rightSoftPressed = false;
                            KeyState.pointerState = 0;
                            // Leaving the shop runs the achievement checks that purchases can
                            // complete, then saves.
                            for (int i2 = 0; i2 < 40; i2++) {
                                newAchievements[i2] = 0;
                            }
                            boolean allOwned = true;
                            for (int i3 = 0; i3 < 4; i3++) {
                                if (!GameState.instance.unlocked[i3]) {
                                    allOwned = false;
                                    break;
                                }
                            }
                            if (allOwned && !GameState.instance.isAchievementUnlocked(16)) {
                                GameState.instance.unlockAchievement(16);
                                newAchievements[16] = 1;
                            }
                            boolean allMinigames = true;
                            for (int i4 = 0; i4 < 5; i4++) {
                                if (!isFlagSet(4, i4)) {
                                    allMinigames = false;
                                    break;
                                }
                            }
                            if (allMinigames && !GameState.instance.isAchievementUnlocked(17)) {
                                GameState.instance.unlockAchievement(17);
                                newAchievements[17] = 1;
                            }
                            if (!GameState.instance.isAchievementUnlocked(39) && GameState.instance.purchaseCount >= 3) {
                                GameState.instance.unlockAchievement(39);
                                newAchievements[39] = 1;
                            }
                            if (!GameState.instance.isAchievementUnlocked(29) && GameState.instance.checkpointsBought >= 3) {
                                GameState.instance.unlockAchievement(29);
                                newAchievements[29] = 1;
                            }
                            if (!GameState.instance.isAchievementUnlocked(30) && GameState.instance.friendsTold >= 13) {
                                GameState.instance.unlockAchievement(30);
                                newAchievements[30] = 1;
                            }
                            if (!GameState.instance.isAchievementUnlocked(22)) {
                                int unlocked = 0;
                                for (int i5 = 0; i5 < 40; i5++) {
                                    unlocked += GameState.instance.isAchievementUnlocked(i5) ? 1 : 0;
                                }
                                if (unlocked == 39) {
                                    GameState.instance.unlockAchievement(22);
                                    newAchievements[22] = 1;
                                }
                            }
                            GameState.instance.save();
                            if ((newAchievementFrame = takeNewAchievementFrame()) >= 0) {
                                showNewAchievementDialog();
                                playSound(32);
                                screenId = 57;
                                break;
                            }
                            returnToMainMenu();
                            break;
                        }
                        if (KeyState.firePressed || KeyState.leftSoftPressed || isRegionTapped(0)) {
                            KeyState.leftSoftPressed = false;
                            KeyState.firePressed = false;
                            KeyState.pointerState = 0;
                            chosen = shopCategory;
                        }
                    }
                    if (KeyState.pointerState == 1 || KeyState.pointerState == 2) {
                        int touched = -1;
                        if (KeyState.isPointerInRegion(12)) {
                            touched = 1;
                        } else if (KeyState.isPointerInRegion(13)) {
                            touched = 2;
                        } else if (KeyState.isPointerInRegion(14)) {
                            touched = 3;
                        } else if (KeyState.isPointerInRegion(15)) {
                            touched = 4;
                        } else if (KeyState.isPointerInRegion(16)) {
                            touched = 5;
                        }
                        if (touched >= 0) {
                            if (shopCategory != touched) {
                                shopCategory = touched;
                                setupShopTitle();
                                KeyState.pointerState = 0;
                            } else if (KeyState.pointerState == 1) {
                                chosen = shopCategory;
                            }
                        }
                    }
                    if (chosen >= 0) {
                        KeyState.pointerState = 0;
                        selectedItem = tabToCategory(chosen);
                        if (!GameState.instance.unlocked[selectedItem]) {
                            unlockPrice = unlockPrices[selectedItem];
                            String question;
                            if (GameState.instance.goldPurse.get() + GameState.instance.bankAccount.get() < unlockPrice && Input.isSmsAvailable() && Input.isSmsEnabled(0)) {
                                question = Font.format(Strings.get("SMS_UNLOCK_Q"),
                                        new Object[]{new StringBuffer().append("").append(unlockPrice).toString(),
                                        new StringBuffer().append("").append(GameState.instance.goldPurse.get() + GameState.instance.bankAccount.get()).toString(), "300"});
                                screenId = 18;
                            } else {
                                question = Font.format(Strings.get("UNLOCK_Q"), new Object[]{new Integer(unlockPrice)});
                                screenId = 17;
                            }
                            setupTextBox(mainMenu, question);
                            break;
                        }
                        buildThingMenu();
                    }
                    break;
                }
            case 17:
                mainMenu.update();
                if (KeyState.rightSoftPressed || isRegionTapped(1)) {
                    KeyState.rightSoftPressed = false;
                    KeyState.pointerState = 0;
                    setupShopTitle();
                    animPanel.playing = true;
                    screenId = 16;
                }
                if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                    break;
                }
                KeyState.leftSoftPressed = false;
                KeyState.pointerState = 0;
                if (GameState.instance.goldPurse.get() + GameState.instance.bankAccount.get() >= unlockPrice) {
                    spendGold(unlockPrice);
                    GameState.instance.unlocked[selectedItem] = true;
                    GameState.instance.purchaseCount++;
                    buildThingMenu();
                    break;
                }
                setupTextBox(mainMenu, Font.format(Strings.get("NO_MONEY"),
                        new Object[]{new StringBuffer().append("").append(GameState.instance.goldPurse.get() + GameState.instance.bankAccount.get()).toString(),
                        new StringBuffer().append("").append(unlockPrice).toString()}));
                screenId = 21;
                break;
            case 18:
                mainMenu.update();
                if (KeyState.rightSoftPressed || isRegionTapped(1)) {
                    KeyState.rightSoftPressed = false;
                    KeyState.pointerState = 0;
                    setupShopTitle();
                    animPanel.playing = true;
                    screenId = 16;
                }
                if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                    break;
                }
                KeyState.leftSoftPressed = false;
                KeyState.pointerState = 0;
                // A successful SMS puts 300 in the bank, and the category price (the same amounts
                // as initPrices) is then paid from it. Example: 300 less 220 leaves 80 in the
                // bank.
                if (GameState.instance.buyBySms(0)) {
                    GameState.instance.bankAccount.add(300);
                    switch (selectedItem) {
                        case 0:
                            spendGold(200);
                            break;
                        case 1:
                            spendGold(220);
                            break;
                        case 2:
                            spendGold(240);
                            break;
                        case 3:
                            spendGold(260);
                            break;
                        case 4:
                            spendGold(280);
                            break;
                        default:
                            break;
                    }
                    GameState.instance.unlocked[selectedItem] = true;
                    GameState.instance.purchaseCount++;
                    buildThingMenu();
                    break;
                }
                setupShopTitle();
                animPanel.playing = true;
                screenId = 16;
                break;
            case 19:
                if (menuTop < 0) {
                    // The list slides in by a fifth of menuSpacing per frame from -menuSpacing,
                    // five steps in all.
                    if ((menuTop += menuSpacing / 5) > 0) {
                        menuTop = 0;
                    }
                    mainMenu.top = menuTop + variantListTop;
                    break;
                }
                if (KeyState.rightSoftPressed || isRegionTapped(1)) {
                    KeyState.rightSoftPressed = false;
                    KeyState.pointerState = 0;
                    nextScreen = 16;
                    screenId = 46;
                }
                mainMenu.update();
                if (mainMenu.pressedIndex != -1) {
                    if (selectedItem != 3 && selectedItem != 4) {
                        selectedVariant = (byte) (mainMenu.pressedIndex - 1);
                    } else {
                        selectedVariant = (byte) mainMenu.pressedIndex;
                    }
                    GameState.instance.equipped[selectedItem] = selectedVariant;
                    // Order of offers for a variant. "None" (variant -1) and variant 0 of category
                    // 3 are free. Owned variants are reselected without payment. Otherwise the
                    // player pays with gold if the purse plus the bank cover the price, else by
                    // SMS if available, else sees the no-money message.
                    if (selectedVariant != -1 && (selectedItem != 3 || selectedVariant != 0)) {
                        // Same slot formula as applyChoice: an already-owned variant only asks for
                        // confirmation.
                        if (GameState.instance.unlocked[4 + 4 * selectedItem - (selectedItem == 4 ? 1 : 0) + selectedVariant + 1]) {
                            setupTextBox(dialog, Strings.get("BUY_PAID_Q"));
                            screenId = 43;
                            break;
                        }
                        if (GameState.instance.goldPurse.get() + GameState.instance.bankAccount.get() >= goldPrice) {
                            String question = Font.format(Strings.get("BUY_GOLD_Q"), new Object[]{new Integer(goldPrice)});
                            setupTextBox(dialog, question);
                            screenId = 44;
                            break;
                        }
                        if (Input.isSmsAvailable() && Input.isSmsEnabled(0)) {
                            String question = Font.format(Strings.get("BUY_SMS_Q"),
                                    new Object[]{new StringBuffer().append("").append(goldPrice).toString(),
                                    new StringBuffer().append("").append(GameState.instance.goldPurse.get() + GameState.instance.bankAccount.get()).toString(), "300"});
                            setupTextBox(dialog, question);
                            screenId = 45;
                            break;
                        }
                        nextScreen = 21;
                        screenId = 46;
                        break;
                    }
                    setupTextBox(dialog, Strings.get("BUY_PAID_Q_GRATIS"));
                    screenId = 43;
                }
                break;
            case 20:
            case 21:
            case 22:
                mainMenu.update();
                if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                    break;
                }
                KeyState.rightSoftPressed = false;
                KeyState.pointerState = 0;
                setupShopTitle();
                animPanel.playing = true;
                screenId = 16;
                break;
            case 23:
                if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                    // A tap on the right half, fire or right goes to the next entry; the left half
                    // or left goes back.
                    if (!KeyState.key6Pressed && !KeyState.firePressed && (KeyState.pointerState != 1 || !KeyState.isPointInRect(MainCanvas.screenWidth >> 1, 0, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight - margin))) {
                        if (!KeyState.key4Pressed && (KeyState.pointerState != 1 || !KeyState.isPointInRect(0, 0, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight - margin))) {
                            break;
                        }
                        KeyState.key4Pressed = false;
                        KeyState.pointerState = 0;
                        if (galleryIndex > 0) {
                            galleryIndex--;
                            screenId = 47;
                            loadSelectedPlayer();
                            screenId = 23;
                        }
                        break;
                    }
                    KeyState.firePressed = false;
                    KeyState.key6Pressed = false;
                    KeyState.pointerState = 0;
                    if (galleryIndex < GameState.instance.items.size() - 1) {
                        galleryIndex++;
                        screenId = 47;
                        loadSelectedPlayer();
                        screenId = 23;
                    }
                    break;
                }
                KeyState.rightSoftPressed = false;
                KeyState.pointerState = 0;
                // With firstLoad the stage banks the gallery loaded are unloaded again.
                if (firstLoad) {
                    Animation.unloadBank(5);
                    Animation.unloadBank(6);
                    Animation.unloadBank(7);
                }
                animLoader = null;
                GameState.instance.flags = flagsBeforeGallery;
                updateOptionIcons();
                ColumnBoard.selectByKind(10);
                screenId = 1;
                break;
            case 24:
                // Any confirm key or a tap reveals the whole list at once. Otherwise rows appear
                // one by one, each after animLoader ends. Positive bonuses pop up after the gold,
                // crystal, enemy and health rows.
                if (!KeyState.key8Pressed && !KeyState.firePressed && !KeyState.leftSoftPressed && KeyState.pointerState != 1) {
                    if (!animLoader.playing) {
                        if (lastItemIndex < lastRevealRow) {
                            if (lastItemIndex == 1 && goldBonus > 0) {
                                bonusPopupY = firstRowY + lastItemIndex * rowHeight;
                                bonusPopupText = new StringBuffer().append("+").append(goldBonus).toString();
                                bonusPopupX = valueRightX - listFont.stringWidth(bonusPopupText) - iconOffset;
                                bonusPopupIcon = 24;
                                screenId = 28;
                                break;
                            }
                            if (lastItemIndex == 2 && crystalBonus > 0) {
                                bonusPopupY = firstRowY + lastItemIndex * rowHeight;
                                bonusPopupText = new StringBuffer().append("+").append(crystalBonus).toString();
                                bonusPopupX = valueRightX - listFont.stringWidth(bonusPopupText) - iconOffset;
                                bonusPopupIcon = 22;
                                screenId = 28;
                                break;
                            }
                            if (lastItemIndex == 4 && healthBonus > 0) {
                                bonusPopupY = firstRowY + lastItemIndex * rowHeight;
                                bonusPopupText = new StringBuffer().append("+").append(healthBonus).toString();
                                bonusPopupX = valueRightX - listFont.stringWidth(bonusPopupText) - iconOffset;
                                bonusPopupIcon = 22;
                                screenId = 28;
                                break;
                            }
                            if (lastItemIndex == 3 && enemyBonus > 0) {
                                bonusPopupY = firstRowY + lastItemIndex * rowHeight;
                                bonusPopupText = new StringBuffer().append("+").append(enemyBonus).toString();
                                bonusPopupX = valueRightX - listFont.stringWidth(bonusPopupText) - iconOffset;
                                bonusPopupIcon = 22;
                                screenId = 28;
                                break;
                            }
                            playSound(31);
                            lastItemIndex++;
                            clampScroll();
                            animLoader.reset();
                            animLoader.stopAtEnd = true;
                            break;
                        }
                        if (minigameUnlocked) {
                            setLayout(MainCanvas.screenHeight, MainCanvas.screenWidth, tileSize * 3);
                            setupTextBox(mainMenu, Strings.get("HAVE_MINIGAME"));
                            noticeHoldFrames = -1;
                            screenId = 26;
                            break;
                        }
                        lastItemIndex++;
                        clampScroll();
                        // 10 rows when the gold-gain row is shown, 9 without.
                        lastRevealRow = bonusAvailable ? 10 : 9;
                        animLoader.reset();
                        animLoader.stopAtEnd = true;
                        screenId = 25;
                    }
                    break;
                }
                KeyState.leftSoftPressed = false;
                KeyState.firePressed = false;
                KeyState.key8Pressed = false;
                KeyState.pointerState = 0;
                animLoader.playing = false;
                showResultsList(true);
                break;
            case 25:
                if (!finished) {
                    if (!KeyState.key8Pressed && !KeyState.firePressed && !KeyState.leftSoftPressed && KeyState.pointerState != 1) {
                        if (!animLoader.playing) {
                            if (lastItemIndex < lastRevealRow) {
                                lastItemIndex++;
                                clampScroll();
                                animLoader.reset();
                                animLoader.stopAtEnd = true;
                                break;
                            }
                            flagsBeforeGrowth = GameState.instance.flags;
                            updateGrowthFlags();
                            if ((flagsAfterGrowth = GameState.instance.flags) != flagsBeforeGrowth) {
                                finished = true;
                                setupBlankRows(mainMenu, labelX, firstRowY, valueRightX - labelX, rowCount * rowHeight, 11, true, bodyFont);
                                if (GameState.instance.stageIndex == 1) {
                                    if (!Animation.hasBank(5)) {
                                        screenId = 47;
                                        Animation.loadBank("/anims", 5);
                                    }
                                    banner = new Animation(5139);
                                } else if (GameState.instance.stageIndex == 2) {
                                    if (!Animation.hasBank(6)) {
                                        screenId = 47;
                                        Animation.loadBank("/anims", 6);
                                    }
                                    banner = new Animation(6166);
                                } else {
                                    if (!Animation.hasBank(7)) {
                                        screenId = 47;
                                        Animation.loadBank("/anims", 7);
                                    }
                                    banner = new Animation(7195);
                                }
                                showUpgradeMenu();
                                screenId = 51;
                                break;
                            }
                            showResultsList(true);
                        }
                        break;
                    }
                    KeyState.leftSoftPressed = false;
                    KeyState.firePressed = false;
                    KeyState.key8Pressed = false;
                    KeyState.pointerState = 0;
                    animLoader.playing = false;
                    showResultsList(true);
                    break;
                }
                mainMenu.update();
                if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                    if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                        break;
                    }
                    KeyState.rightSoftPressed = false;
                    KeyState.pointerState = 0;
                    openAchievements();
                    returnToMenu = false;
                    dialogOpen = true;
                    screenId = 15;
                    break;
                }
                KeyState.leftSoftPressed = false;
                KeyState.pointerState = 0;
                animLoader = null;
                cachedItems = null;
                if (minigameUnlocked) {
                    int kind;
                    // The minigame kind comes from the level just finished. Example: kind 2 with
                    // variant 1 is level 21.
                    levelIndex = (kind = Constants.minigameKinds[levelIndex]) * 10 + nextRandomSequence(kind);
                    returnToMenu = false;
                    minigameMode = true;
                    stopSound(musicId);
                    startLevelLoad();
                    screenId = 10;
                    break;
                }
                if (!finalLevel && GameState.instance.questId == 24) {
                    levelIndex = 24;
                    unloadAnims();
                    screenId = 47;
                    Animation.loadBank("/anims", 15);
                    (animLoader = new Animation(15360)).stopAtEnd = true;
                    screenId = 37;
                    break;
                }
                if (finalLevel) {
                    levelIndex = 24;
                } else if ((levelIndex = GameState.instance.questId + 1) > 24) {
                    levelIndex = 24;
                }
                returnToMenu = false;
                openLevelMap();
                screenId = 38;
                break;
            case 26:
                if (!KeyState.key8Pressed && !KeyState.firePressed && !KeyState.leftSoftPressed && KeyState.pointerState != 1) {
                    // The notice rises one font height per frame and waits 50 frames once its
                    // centre reaches mid-screen. -1 means the wait has not started. Then it rises
                    // off the top.
                    if (boxY + boxH > 0) {
                        int step = listFont.getHeight();
                        if (boxY + (boxH >> 1) <= MainCanvas.screenHeight >> 1) {
                            if (noticeHoldFrames < 0) {
                                noticeHoldFrames = 50;
                                break;
                            }
                            if (noticeHoldFrames > 0) {
                                noticeHoldFrames--;
                                break;
                            }
                        }
                        boxY -= step;
                        mainMenu.top -= step;
                        break;
                    }
                    lastItemIndex++;
                    clampScroll();
                    lastRevealRow = bonusAvailable ? 10 : 9;
                    animLoader.reset();
                    animLoader.stopAtEnd = true;
                    screenId = 25;
                    break;
                }
                KeyState.leftSoftPressed = false;
                KeyState.firePressed = false;
                KeyState.key8Pressed = false;
                KeyState.pointerState = 0;
                showResultsList(true);
                break;
            case 27:
                {
                    int chosen = -1;
                    if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                        if (KeyState.key6Pressed) {
                            KeyState.key6Pressed = false;
                            if (++menuCursor > 4) {
                                menuCursor = 0;
                            }
                        } else if (KeyState.key4Pressed) {
                            KeyState.key4Pressed = false;
                            if (--menuCursor < 0) {
                                menuCursor = 4;
                            }
                        } else if (KeyState.firePressed) {
                            KeyState.firePressed = false;
                            if (isFlagSet(4, menuCursor)) {
                                chosen = menuCursor;
                            }
                        } else {
                            for (int i2 = 0; i2 < 5; i2++) {
                                if (isRegionTapped(i2 + 67)) {
                                    menuCursor = i2;
                                    KeyState.pointerState = 0;
                                    if (isFlagSet(4, menuCursor)) {
                                        chosen = menuCursor;
                                    }
                                }
                            }
                        }
                    } else {
                        KeyState.rightSoftPressed = false;
                        KeyState.pointerState = 0;
                        updateOptionIcons();
                        ColumnBoard.selectByKind(6);
                        screenId = 1;
                    }
                    if (chosen >= 0) {
                        levelIndex = chosen * 10 + nextRandomSequence(chosen);
                        minigameMode = true;
                        returnToMenu = true;
                        stopSound(musicId);
                        startLevelLoad();
                        screenId = 10;
                    }
                    break;
                }
            case 28:
                if (!KeyState.key8Pressed && !KeyState.firePressed && !KeyState.leftSoftPressed && KeyState.pointerState != 1) {
                    // The popup rises 3 pixels per frame until it leaves the top. Then the
                    // all-gold popup runs once, because allGoldBonus is zeroed.
                    if (bonusPopupY > 0) {
                        bonusPopupY -= 3;
                        break;
                    }
                    if (lastItemIndex == 1 && allGoldBonus > 0) {
                        bonusPopupY = firstRowY + lastItemIndex * rowHeight;
                        bonusPopupText = new StringBuffer().append("+").append(allGoldBonus).toString();
                        bonusPopupX = valueRightX - listFont.stringWidth(bonusPopupText) - iconOffset;
                        bonusPopupIcon = 27;
                        allGoldBonus = 0;
                        break;
                    }
                    lastItemIndex++;
                    clampScroll();
                    animLoader.reset();
                    animLoader.stopAtEnd = true;
                    soundManager.refresh(true);
                    screenId = 24;
                    break;
                }
                KeyState.leftSoftPressed = false;
                KeyState.firePressed = false;
                KeyState.key8Pressed = false;
                KeyState.pointerState = 0;
                animLoader.playing = false;
                showResultsList(true);
                break;
            case 29:
                if (!finished) {
                    if (!KeyState.firePressed && !KeyState.key8Pressed && KeyState.pointerState != 1) {
                        if (!animLoader.playing) {
                            if (lastItemIndex < lastRevealRow) {
                                lastItemIndex++;
                                clampScroll();
                                animLoader.reset();
                                animLoader.stopAtEnd = true;
                                break;
                            }
                            finished = true;
                            setupBlankRows(mainMenu, labelX, firstRowY, valueRightX - labelX, rowCount * rowHeight, 6, true, bodyFont);
                        }
                        break;
                    }
                    KeyState.key8Pressed = false;
                    KeyState.firePressed = false;
                    KeyState.pointerState = 0;
                    lastItemIndex = lastRevealRow;
                    clampScroll();
                    finished = true;
                    setupBlankRows(mainMenu, labelX, firstRowY, valueRightX - labelX, rowCount * rowHeight, 6, true, bodyFont);
                    animLoader.playing = false;
                    break;
                }
                mainMenu.update();
                if (!KeyState.firePressed && !KeyState.leftSoftPressed && !isRegionTapped(0)) {
                    break;
                }
                KeyState.leftSoftPressed = false;
                KeyState.pointerState = 0;
                animLoader = null;
                cachedItems = null;
                returnToMenu = false;
                buildScoreboard(false);
                screenId = 13;
                break;
            case 30:
                if (!finished) {
                    if (!KeyState.firePressed && !KeyState.key8Pressed && KeyState.pointerState != 1) {
                        if (!animLoader.playing) {
                            if (lastItemIndex < lastRevealRow) {
                                lastItemIndex++;
                                clampScroll();
                                animLoader.reset();
                                animLoader.stopAtEnd = true;
                                break;
                            }
                            finished = true;
                            setupBlankRows(mainMenu, labelX, firstRowY, valueRightX - labelX, rowCount * rowHeight, lastRevealRow + 1, true, bodyFont);
                        }
                        break;
                    }
                    KeyState.key8Pressed = false;
                    KeyState.firePressed = false;
                    KeyState.pointerState = 0;
                    lastItemIndex = lastRevealRow;
                    clampScroll();
                    finished = true;
                    setupBlankRows(mainMenu, labelX, firstRowY, valueRightX - labelX, rowCount * rowHeight, lastRevealRow + 1, true, bodyFont);
                    animLoader.playing = false;
                    break;
                }
                mainMenu.update();
                if (!KeyState.firePressed && !KeyState.leftSoftPressed && !isRegionTapped(0)) {
                    break;
                }
                KeyState.leftSoftPressed = false;
                KeyState.firePressed = false;
                KeyState.pointerState = 0;
                animLoader = null;
                cachedItems = null;
                if (returnToMenu) {
                    menuCursor = 0;
                    layoutMinigameButtons(false);
                    loadAnims();
                    screenId = 27;
                    break;
                }
                if (!finalLevel && GameState.instance.questId == 24) {
                    levelIndex = 24;
                    unloadAnims();
                    screenId = 47;
                    Animation.loadBank("/anims", 15);
                    (animLoader = new Animation(15360)).stopAtEnd = true;
                    screenId = 37;
                    break;
                }
                if (finalLevel) {
                    levelIndex = 24;
                } else if ((levelIndex = GameState.instance.questId + 1) > 24) {
                    levelIndex = 24;
                }
                returnToMenu = false;
                openLevelMap();
                screenId = 38;
                break;
            case 58:
                // Screen 58 restores the hall's scroll state, then shares the dialog code of 31
                // and 57.
                if (dialogOpen) {
                    rankX = clipX - (scrollPos - clipWidth);
                    loadRegionRect(66);
                    listVisible = rankX + rect[0] + rect[2] > 0;
                }
                dialogOpen = false;
            case 31:
            case 57:
                // The box rises one font height per frame until centred. After closing it keeps
                // rising until fully off the top, and then the next screen is chosen.
                if (boxY > MainCanvas.screenHeight - boxH >> 1) {
                    int step = listFont.getHeight();
                    boxY -= step;
                    dialog.top -= step;
                    newAchievementY -= step;
                } else if (!achievementsClosing) {
                    updateBob();
                    // The left soft key shows the next pending achievement or starts the closing
                    // slide. Fire or a tap on the medal closes at once.
                    if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                        if (KeyState.firePressed || KeyState.pointerState == 1 && KeyState.isPointInRect(newAchievementX - margin, newAchievementY - margin, margin << 1, margin << 1)) {
                            KeyState.firePressed = false;
                            KeyState.pointerState = 0;
                            openedFromResults = false;
                            // Screen 58 returns to the hall, which still needs bank 14, so the
                            // bank is kept.
                            if (screenId != 58) {
                                Animation.unloadBank(14);
                            }
                            particles = null;
                            particleOffsets = null;
                            if (screenId == 57) {
                                if (fromGameMenu) {
                                    fromGameMenu = false;
                                    returnToMenu = true;
                                }
                                returnToMainMenu();
                            } else if (screenId == 31) {
                                openAchievements();
                                returnToMenu = false;
                                dialogOpen = true;
                                screenId = 15;
                            } else {
                                initParticles(10, 1694, 0, 0, effectX, effectY);
                                updateRankText();
                                dialogOpen = true;
                                screenId = 15;
                            }
                        }
                    } else {
                        KeyState.leftSoftPressed = false;
                        KeyState.pointerState = 0;
                        int next;
                        if ((next = takeNewAchievementFrame()) == -1) {
                            achievementsClosing = true;
                        } else {
                            newAchievementFrame = next;
                            showRankDialog(false);
                        }
                    }
                } else if (boxY + boxH > 0) {
                    int step = listFont.getHeight();
                    boxY -= step;
                    dialog.top -= step;
                    newAchievementY -= step;
                } else {
                    if (screenId != 58) {
                        Animation.unloadBank(14);
                    }
                    particles = null;
                    particleOffsets = null;
                    if (screenId == 31) {
                        if (openedFromResults) {
                            openAchievements();
                            returnToMenu = false;
                            dialogOpen = true;
                            screenId = 15;
                        } else {
                            showResultsList(false);
                        }
                    } else if (screenId == 57) {
                        returnToMainMenu();
                    } else {
                        initParticles(10, 1694, 0, 0, effectX, effectY);
                        updateRankText();
                        dialogOpen = true;
                        screenId = 15;
                    }
                }
                break;
            case 32:
                if (framePainted) {
                    framePainted = false;
                    int previousHighlight = mainMenu.selected;
                    String description = Strings.get(new StringBuffer().append("PERK_TXT").append(mainMenu.getValue(mainMenu.selected)).toString());
                    mainMenu.update();
                    if (mainMenu.selected != previousHighlight) {
                        description = Strings.get(new StringBuffer().append("PERK_TXT").append(mainMenu.getValue(mainMenu.selected)).toString());
                    }
                    if (!description.equals(marqueeText)) {
                        marqueeText = description;
                        int textWidth;
                        marqueeTextX = ((textWidth = bodyFont.stringWidth(marqueeText)) <= displayWidth ? displayWidth - textWidth : displayWidth) >> 1;
                    }
                    if (mainMenu.pressedIndex >= 0) {
                        perkTimers[mainMenu.selectedValue] = Constants.perkDurations[mainMenu.selectedValue];
                        perksUsed++;
                        // Apply perk effects
                        if (mainMenu.selectedValue == 2 && player.health < maxHealth) {
                            player.health = maxHealth;
                        } else if (mainMenu.selectedValue == 6) {
                            // This can take health above maxHealth. drawLevel then shows an icon
                            // in place of the bar's empty part.
                            player.health += maxHealth / 3;
                        } else if (mainMenu.selectedValue == 8) {
                            goldCollected += 5;
                            goldTotal += 5;
                        }
                        chosenPerks = null;
                        clearKeyStates();
                        screenId = 5;
                    }
                    if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                        break;
                    }
                    KeyState.rightSoftPressed = false;
                    KeyState.pointerState = 0;
                    clearKeyStates();
                    screenId = 5;
                }
                break;
            case 33:
                if (framePainted) {
                    framePainted = false;
                    if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                        dialog.update();
                        if (dialog.pressedIndex >= 0) {
                            switch (dialog.getValue(dialog.pressedIndex)) {
                                case 0:
                                    screenId = 5;
                                    break;
                                case 2:
                                    {
                                        // Assignment inside the expression flips soundOn.
                                        // Positions 1 and 2 are the sound and vibration rows of
                                        // buildPauseMenu.
                                        String label = Strings.get((soundOn = !soundOn) ? "SOUND_ON" : "SOUND_OFF");
                                        dialog.items.setElementAt(label, 1);
                                        break;
                                    }
                                case 3:
                                    {
                                        vibraMode = (byte) ((SoundManager.vibration = !SoundManager.vibration) ? 1 : 0);
                                        String label = Strings.get(SoundManager.vibration ? "VIBRA_ON" : "VIBRA_OFF");
                                        dialog.items.setElementAt(label, 2);
                                        break;
                                    }
                                case 4:
                                    setLayout(0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
                                    if (touchScreen) {
                                        if (joystickMode == 3) {
                                            setupTextBox(dialog, Strings.get("HELPTEXT_JST2"));
                                        } else if (joystickMode == 1) {
                                            setupTextBox(dialog, Strings.get("HELPTEXT_ZONA"));
                                        } else {
                                            setupTextBox(dialog, Strings.get("HELPTEXT"));
                                        }
                                    } else {
                                        setupTextBox(dialog, Strings.get("HELPTEXT"));
                                    }
                                    showingHelp = true;
                                    screenId = 2;
                                    break;
                                case 5:
                                    setLayout(MainCanvas.screenHeight >> 2, MainCanvas.screenWidth, MainCanvas.screenHeight >> 1);
                                    setupTextBox(dialog, Strings.get("ABORTQ"));
                                    screenId = 34;
                                    soundManager.refresh(true);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    KeyState.rightSoftPressed = false;
                    KeyState.pointerState = 0;
                    clearKeyStates();
                    screenId = 5;
                }
                break;
            case 34:
                if (framePainted) {
                    framePainted = false;
                    if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                        if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                            break;
                        }
                        KeyState.rightSoftPressed = false;
                        KeyState.pointerState = 0;
                        buildPauseMenu();
                        if (soundManager != null) {
                            if (musicId != -1 && !gameOver) {
                                soundManager.stop(musicId);
                            }
                            soundManager.stopAll();
                        }
                        screenId = 33;
                        break;
                    }
                    KeyState.leftSoftPressed = false;
                    KeyState.pointerState = 0;
                    releaseResources();
                    if (minigameMode) {
                        menuCursor = 0;
                        layoutMinigameButtons(false);
                        loadAnims();
                        screenId = 27;
                        break;
                    }
                    openLevelMap();
                    screenId = 38;
                }
                break;
            case 35:
                mainMenu.update();
                if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                    if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                        break;
                    }
                    KeyState.rightSoftPressed = false;
                    KeyState.pointerState = 0;
                    soundOn = true;
                    if (gameMode == 1 && LevelLoader.isFirstLaunch()) {
                        askGraphicsQuestion();
                        break;
                    }
                    updateOptionIcons();
                    ColumnBoard.selectByKind(2);
                    screenId = 1;
                    break;
                }
                // The left soft key turns sound off and the right one turns it on. On a first
                // launch in gameMode 1 the graphics question follows.
                KeyState.leftSoftPressed = false;
                KeyState.pointerState = 0;
                soundOn = false;
                if (gameMode == 1 && LevelLoader.isFirstLaunch()) {
                    askGraphicsQuestion();
                    break;
                }
                updateOptionIcons();
                ColumnBoard.setCell(4 - friendState, 1, 19);
                ColumnBoard.selectByKind(2);
                screenId = 1;
                break;
            case 37:
                if (!animLoader.playing && (KeyState.leftSoftPressed || isRegionTapped(0))) {
                    KeyState.resetKeys();
                    KeyState.pointerState = 0;
                    animLoader = null;
                    Animation.unloadBank(15);
                    loadAnims();
                    buildScoreboard(false);
                    screenId = 13;
                }
                break;
            case 38:
                {
                    boolean start = false;
                    if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                        if (KeyState.key8Pressed) {
                            KeyState.resetKeys();
                            if (levelIndex > 0) {
                                levelIndex--;
                                computeAvatarPos();
                            }
                        } else if (KeyState.key2Pressed) {
                            KeyState.resetKeys();
                            if (levelIndex < GameState.instance.questId + 1 && levelIndex < 24) {
                                levelIndex++;
                                computeAvatarPos();
                            }
                        } else if (KeyState.firePressed) {
                            KeyState.resetKeys();
                            start = true;
                            finalLevel = GameState.instance.questId == 24;
                        } else if (KeyState.pointerState == 1) {
                            KeyState.pointerState = 0;
                            int lastOpen;
                            // questId + 1 is the next open level, capped at 24, the last.
                            if ((lastOpen = GameState.instance.questId + 1) == 25) {
                                lastOpen--;
                            }
                            finalLevel = GameState.instance.questId == 24;
                            for (int i3 = 0; i3 <= lastOpen; i3++) {
                                int[] rect = Layout.unpack(i3 + 50);
                                if (KeyState.isPointInRect((MainCanvas.screenWidth >> 1) + rect[0], rect[1], rect[2], rect[3])) {
                                    levelIndex = i3;
                                    int oldAvatarX = avatarX;
                                    int oldAvatarY = avatarY;
                                    computeAvatarPos();
                                    // A tap on another level moves the avatar there. A tap on the
                                    // level where it already stands starts that level.
                                    start = avatarX == oldAvatarX && avatarY == oldAvatarY;
                                    break;
                                }
                            }
                        }
                    } else {
                        KeyState.rightSoftPressed = false;
                        KeyState.pointerState = 0;
                        Animation.unloadBank(11);
                        loadAnims();
                        updateOptionIcons();
                        ColumnBoard.selectByKind(2);
                        screenId = 1;
                    }
                    if (start) {
                        stopSound(musicId);
                        Animation.unloadBank(11);
                        minigameMode = false;
                        startLevelLoad();
                        screenId = 10;
                    }
                    break;
                }
            case 39:
                {
                    if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                        if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                            // A tap on the corner item clears progress after a question.
                            if (touchScreen && GameState.instance.hasQuest && gameMode == 1 && KeyState.pointerState == 1 && KeyState.isPointInRect(MainCanvas.screenWidth - Animation.getBoundsWidth(12289, 26) >> 1, MainCanvas.screenHeight - margin, Animation.getBoundsWidth(12289, 26), Animation.getBoundsHeight(12289, 26))) {
                                KeyState.pointerState = 0;
                                setLayout(displayHeight >> 2, displayWidth, displayHeight >> 1);
                                setupTextBox(mainMenu, Strings.get("CLEAR_Q"));
                                screenId = 62;
                                break;
                            }
                            if (touchScreen && Profiles.count() > 1 && KeyState.pointerState == 1 && KeyState.isPointInRect(deleteIconX, mainMenu.top, deleteIconWidth, mainMenu.height)) {
                                KeyState.pointerState = 0;
                                int touchedRow = -1;
                                for (int row = mainMenu.getFirstVisible(); row < Profiles.count(); row++) {
                                    int rowY = mainMenu.getItemY(row);
                                    if (KeyState.pointerY >= rowY && KeyState.pointerY < rowY + mainMenu.itemHeight) {
                                        touchedRow = row;
                                        break;
                                    }
                                }
                                if (touchedRow >= 0) {
                                    profileToDelete = Profiles.indexOf(mainMenu.getItem(touchedRow));
                                    showDeleteProfile();
                                    screenId = 41;
                                }
                                break;
                            }
                            if (KeyState.pointerState == 1 && KeyState.isPointInRect((MainCanvas.screenWidth >> 1) - borderSize, mainMenu.top - (3 * borderSize >> 1), borderSize << 1, borderSize) && mainMenu.targetScroll == -1) {
                                mainMenu.scrollBy(-1);
                            } else if (KeyState.pointerState == 1 && KeyState.isPointInRect((MainCanvas.screenWidth >> 1) - borderSize, mainMenu.top + mainMenu.visibleLength + (borderSize >> 1), borderSize << 1, borderSize)
                                    && mainMenu.targetScroll == -1) {
                                mainMenu.scrollBy(1);
                            }
                            mainMenu.update();
                            if (mainMenu.pressedIndex != -1 && mainMenu.pressedIndex != highlightIndex) {
                                Profiles.select(Profiles.indexOf(playerName = mainMenu.getItem(mainMenu.pressedIndex)));
                                currentProfile = Profiles.currentIndex();
                                highlightIndex = mainMenu.pressedIndex;
                                if (Main.languageIndex != GameState.instance.languageIndex && Main.languageIndex != -1 && Main.isLoaded) {
                                    Main.languageIndex = GameState.instance.languageIndex;
                                    loadLocaleMenu(1);
                                }
                                saveProfile();
                            }
                            break;
                        }
                        KeyState.rightSoftPressed = false;
                        KeyState.pointerState = 0;
                        updateOptionIcons();
                        ColumnBoard.selectByKind(20);
                        screenId = 1;
                        break;
                    }
                    KeyState.leftSoftPressed = false;
                    KeyState.pointerState = 0;
                    if (touchScreen) {
                        if (Profiles.count() < 5 && Profiles.count() < 20) {
                            playerName = Strings.get("DEFNAME", "PLAYER");
                            cursorRow = 0;
                            cursorCol = 0;
                            fromProfileMenu = true;
                            screenId = 7;
                        }
                        break;
                    }
                    int boxHeight = fontHeight + tileSize << 1;
                    setLayout(MainCanvas.screenHeight - margin - boxHeight >> 1, MainCanvas.screenWidth, boxHeight);
                    dialog.setup(addMarginLeft(boxX), addMarginTop(boxY), removeMargins(boxW), removeVerticalMargins(boxH), null, 1, listFont, greyFont);
                    dialog.addItem(Strings.get("ADDPROFILE"), 0);
                    dialog.addItem(Strings.get("DELPROFILE"), 1);
                    if (Profiles.count() >= 5 || Profiles.count() >= 20) {
                        dialog.setFlag(0, false);
                        dialog.select(1);
                    }
                    if (Profiles.count() == 1) {
                        dialog.setFlag(1, false);
                    }
                    dialog.centerVertically();
                    screenId = 40;
                    break;
                }
            case 40:
                if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                    dialog.update();
                    switch (dialog.pressedIndex) {
                        case 0:
                            playerName = Strings.get("DEFNAME", "PLAYER");
                            cursorRow = 0;
                            cursorCol = 0;
                            fromProfileMenu = true;
                            screenId = 7;
                            break stateLoop;
                        case 1:
                            profileToDelete = Profiles.indexOf(mainMenu.getItem(mainMenu.selected));
                            showDeleteProfile();
                            screenId = 41;
                            break stateLoop;
                        default:
                            break stateLoop;
                    }
                }
                KeyState.rightSoftPressed = false;
                KeyState.pointerState = 0;
                buildProfileMenu();
                screenId = 39;
                break;
            case 41:
                if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                    if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                        break;
                    }
                    KeyState.rightSoftPressed = false;
                    KeyState.pointerState = 0;
                    buildProfileMenu();
                    screenId = 39;
                    break;
                }
                KeyState.leftSoftPressed = false;
                KeyState.pointerState = 0;
                deleteProfile(profileToDelete);
                buildProfileMenu();
                screenId = 39;
                break;
            case 42:
                mainMenu.update();
                if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                    break;
                }
                KeyState.leftSoftPressed = false;
                KeyState.pointerState = 0;
                setupShopTitle();
                animPanel.playing = true;
                screenId = 16;
                break;
            case 43:
                dialog.update();
                if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                    if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                        break;
                    }
                    KeyState.leftSoftPressed = false;
                    KeyState.pointerState = 0;
                    applyChoice();
                    GameState.instance.purchaseCount++;
                    purchaseType = 0;
                    nextScreen = 42;
                    screenId = 46;
                    break;
                }
                KeyState.rightSoftPressed = false;
                KeyState.pointerState = 0;
                screenId = 19;
                break;
            case 44:
                dialog.update();
                if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                    if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                        break;
                    }
                    KeyState.leftSoftPressed = false;
                    KeyState.pointerState = 0;
                    spendGold(goldPrice);
                    applyChoice();
                    GameState.instance.purchaseCount++;
                    purchaseType = 1;
                    nextScreen = 42;
                    screenId = 46;
                    break;
                }
                KeyState.rightSoftPressed = false;
                KeyState.pointerState = 0;
                screenId = 19;
                break;
            case 45:
                dialog.update();
                if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                    if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                        break;
                    }
                    KeyState.leftSoftPressed = false;
                    KeyState.pointerState = 0;
                    if (GameState.instance.buyBySms(0)) {
                        applyChoice();
                        GameState.instance.purchaseCount++;
                        // As with the unlock SMS: 300 into the bank, then the variant price of 100
                        // (goldPrice) taken out.
                        GameState.instance.bankAccount.add(300);
                        spendGold(100);
                        purchaseType = 2;
                        nextScreen = 42;
                        screenId = 46;
                        break;
                    }
                    nextScreen = 16;
                    screenId = 46;
                    break;
                }
                KeyState.rightSoftPressed = false;
                KeyState.pointerState = 0;
                screenId = 19;
                break;
            case 46:
                // The list slides out the same way before switching to nextScreen.
                menuTop -= menuSpacing / 5;
                mainMenu.top = menuTop + variantListTop;
                if (menuTop <= -menuSpacing) {
                    switch (nextScreen) {
                        case 16:
                            setupShopTitle();
                            animPanel.playing = true;
                            break;
                        case 20:
                            setupTextBox(mainMenu, Strings.get("SMS_ERR"));
                            break;
                        case 21:
                            setupTextBox(mainMenu, Strings.get("NO_MONEY"));
                            break;
                        case 42:
                            if (selectedItem == 4) {
                                setupTextBox(mainMenu, Strings.get("BUY_OK_MG"));
                            } else if (selectedVariant != -1 && purchaseType != 0) {
                                if (purchaseType > 0) {
                                    setupTextBox(mainMenu, new StringBuffer().append(Strings.get("BUY_OK_THING")).append("^")
                                            .append(Strings.get("SEL_OK")).toString());
                                }
                            } else {
                                setupTextBox(mainMenu, Strings.get("SEL_OK"));
                            }
                            purchaseType = -1;
                            break;
                        default:
                            break;
                    }
                    screenId = nextScreen;
                }
                break;
            case 48:
                if (framePainted) {
                    framePainted = false;
                    if ((frameX += displayWidth / 20) >= (displayWidth >> 1) - borderWidth) {
                        talkingPortrait = null;
                        speakerPortrait = null;
                        playerPortrait = null;
                        dialoguePages = null;
                        clearKeyStates();
                        screenId = 5;
                    }
                }
                break;
            case 49:
                mainMenu.update();
                if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                    break;
                }
                KeyState.leftSoftPressed = false;
                KeyState.pointerState = 0;
                levelStartTime = System.currentTimeMillis();
                screenId = 5;
                break;
            case 50:
                if (!Animation.hasBank(12)) {
                    if (!framePainted) {
                        break;
                    }
                    framePainted = false;
                }
                if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                    if (fadeCounter > 0) {
                        // fadeCounter starts at 100. For 24 frames the old look shows, then old
                        // and new swap every 4 frames for 59 frames, then the new look stays.
                        if (--fadeCounter > 75) {
                            GameState.instance.flags = flagsBeforeGrowth;
                            break;
                        }
                        if (fadeCounter > 16) {
                            // Blink between the old and the new status
                            if (fadeCounter % 4 == 0) {
                                GameState.instance.flags = GameState.instance.flags == flagsAfterGrowth ? flagsBeforeGrowth : flagsAfterGrowth;
                            }
                            break;
                        }
                        GameState.instance.flags = flagsAfterGrowth;
                        break;
                    }
                    screenId = 52;
                    break;
                }
                KeyState.resetKeys();
                screenId = 52;
                break;
            case 51:
                if (!Animation.hasBank(12)) {
                    if (!framePainted) {
                        break;
                    }
                    framePainted = false;
                }
                if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                    // The panel widens by one tile per frame until full width, then the fade
                    // starts (50).
                    if ((slideAmount += tileSize) > MainCanvas.screenWidth) {
                        slideAmount = MainCanvas.screenWidth;
                        screenId = 50;
                    }
                    break;
                }
                KeyState.resetKeys();
                screenId = 52;
                break;
            case 52:
                if (!Animation.hasBank(12)) {
                    if (!framePainted) {
                        break;
                    }
                    framePainted = false;
                }
                // The panel narrows by one tile per frame until under two tiles.
                if ((slideAmount -= tileSize) < tileSize << 1) {
                    banner = null;
                    // Without bank 12 the banner came up during play (growthBannerDelay), so play
                    // resumes with the new stage applied. With bank 12 it came from the results
                    // screen, which is shown again.
                    if (!Animation.hasBank(12)) {
                        GameState.instance.flags = flagsAfterGrowth;
                        applyStatusChange();
                        updateStats();
                        clearKeyStates();
                        screenId = 5;
                        break;
                    }
                    if (firstLoad) {
                        Animation.unloadAll();
                    }
                    KeyState.resetKeys();
                    showResultsList(true);
                }
                break;
            case 53:
                if (framePainted) {
                    framePainted = false;
                    dialog.update();
                    if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                        if (screenId == 53 && hasWarned && (KeyState.rightSoftPressed || isRegionTapped(1))) {
                            KeyState.resetKeys();
                            KeyState.pointerState = 0;
                            clearKeyStates();
                            finishDeath();
                            playSound(33);
                            screenId = 29;
                        }
                        break;
                    }
                    KeyState.resetKeys();
                    KeyState.pointerState = 0;
                    respawnAtCheckpoint();
                    clearKeyStates();
                    screenId = 5;
                }
                break;
            case 54:
                if (framePainted) {
                    framePainted = false;
                    dialog.update();
                    if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                        if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                            break;
                        }
                        KeyState.resetKeys();
                        KeyState.pointerState = 0;
                        finishDeath();
                        playSound(33);
                        screenId = 29;
                        break;
                    }
                    KeyState.resetKeys();
                    KeyState.pointerState = 0;
                    if (GameState.instance.buyBySms(1)) {
                        respawnAtCheckpoint();
                        GameState.instance.checkpointsBought++;
                        GameState.instance.checkpointBought[levelIndex] = true;
                        GameState.instance.save();
                        new StringBuffer().append("/BuyCheckpointLevel").append(levelIndex + 1).toString();
                        clearKeyStates();
                        screenId = 5;
                        break;
                    }
                    finishDeath();
                    playSound(33);
                    screenId = 29;
                }
                break;
            case 56:
                if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                    mainMenu.update();
                    if (mainMenu.pressedIndex != -1) {
                        switch (mainMenu.selectedValue) {
                            case 0:
                                setLayout(0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
                                if (touchScreen) {
                                    if (joystickMode == 3) {
                                        setupTextBox(dialog, Strings.get("HELPTEXT_JST2"));
                                    } else if (joystickMode == 1) {
                                        setupTextBox(dialog, Strings.get("HELPTEXT_ZONA"));
                                    } else {
                                        setupTextBox(dialog, Strings.get("HELPTEXT"));
                                    }
                                } else {
                                    setupTextBox(dialog, Strings.get("HELPTEXT"));
                                }
                                screenId = 2;
                                break;
                            case 1:
                                setLayout(0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
                                setupTextBox(dialog, Font.format(Strings.get("ABOUTTEXT"),
                                        new Object[]{new StringBuffer().append(LevelLoader.hasPrefixMark() ? "." : "").append(Main.appVersion)
                                        .append(LevelLoader.hasSuffixMark() ? "." : "").toString()}));
                                if (showExtraButton && Input.getUpdateUrl() == null) {
                                    showExtraButton = false;
                                }
                                screenId = 4;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                KeyState.rightSoftPressed = false;
                KeyState.pointerState = 0;
                updateOptionIcons();
                ColumnBoard.selectByKind(7);
                screenId = 1;
                break;
            case 59:
                dialog.update();
                if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                    if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                        break;
                    }
                    KeyState.resetKeys();
                    KeyState.pointerState = 0;
                    screenId = 1;
                    break;
                }
                KeyState.resetKeys();
                KeyState.pointerState = 0;
                if (showTellFriendForm()) {
                    showSendingOverlay();
                    String smsText = Strings.get("TFT");
                    if (MathUtil.sendSms(enteredPhone, smsText)) {
                        GameState.instance.friendsTold++;
                        setupTextBox(dialog, Strings.get("SMS_OK"));
                    } else {
                        setupTextBox(dialog, Strings.get("SMS_ERR"));
                    }
                } else {
                    setupTextBox(dialog, Strings.get("SMS_ERR"));
                }
                screenId = 60;
                break;
            case 60:
                dialog.update();
                if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                    break;
                }
                KeyState.rightSoftPressed = false;
                KeyState.pointerState = 0;
                screenId = 1;
                break;
            case 61:
                mainMenu.update();
                if (Main.languageIndex >= 0 && (KeyState.rightSoftPressed || isRegionTapped(1))) {
                    KeyState.rightSoftPressed = false;
                    KeyState.pointerState = 0;
                    updateOptionIcons();
                    ColumnBoard.selectByKind(4);
                    screenId = 1;
                    break;
                }
                if (mainMenu.pressedIndex >= 0) {
                    int previousLanguage = Main.languageIndex;
                    GameState.instance.languageIndex = Main.languageIndex = mainMenu.pressedIndex;
                    loadLocaleMenu(1);
                    GameState.instance.save();
                    saveProfile();
                    // On first start the language choice leads on to the sound question.
                    if (previousLanguage == -1) {
                        askSoundQuestion();
                        break;
                    }
                    screenId = 1;
                }
                break;
            case 62:
                mainMenu.update();
                if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                    if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                        break;
                    }
                    KeyState.rightSoftPressed = false;
                    KeyState.pointerState = 0;
                    ColumnBoard.selectByKind(4);
                    if (gameMode == 1) {
                        buildProfileMenu();
                        screenId = 39;
                        break;
                    }
                    screenId = 1;
                    break;
                }
                KeyState.leftSoftPressed = false;
                KeyState.pointerState = 0;
                GameState.instance.reset();
                GameState.instance.save();
                updateOptionIcons();
                ColumnBoard.selectByKind(4);
                if (gameMode == 1) {
                    buildProfileMenu();
                    screenId = 39;
                    break;
                }
                screenId = 1;
                break;
            case 63:
                mainMenu.update();
                if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                    if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                        break;
                    }
                    KeyState.rightSoftPressed = false;
                    KeyState.pointerState = 0;
                    screenId = 15;
                    break;
                }
                KeyState.leftSoftPressed = false;
                KeyState.pointerState = 0;
                showSendingScreen();
                setLayout(MainCanvas.screenHeight >> 2, MainCanvas.screenWidth, MainCanvas.screenHeight >> 1);
                screenId = 64;
                break;
            case 64:
                stopSound(musicId);
                if (!GameState.instance.isSynced()) {
                    if (asyncCycle) {
                        netDone = false;
                        MathUtil.prepareNetwork();
                        MathUtil.sleep(1000L);
                        GameState.instance.syncRanksAsync(null);
                        netStatus = 2;
                        screenId = 9;
                        break;
                    }
                    try {
                        GameState.instance.syncRanks();
                        setupTextBox(mainMenu, Strings.get("YC_OK"));
                        hasError = false;
                    } catch (Listener ex) {
                        hasError = true;
                        setupTextBox(mainMenu, Strings.get("YC_ERR"));
                    }
                    screenId = 65;
                    break;
                }
                setupTextBox(mainMenu, Strings.get("SYNC_NENADO"));
                screenId = 65;
                break;
            case 65:
                mainMenu.update();
                if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                    break;
                }
                KeyState.rightSoftPressed = false;
                KeyState.pointerState = 0;
                screenId = 15;
                break;
            case 66:
                mainMenu.update();
                if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                    if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                        break;
                    }
                    KeyState.rightSoftPressed = false;
                    KeyState.pointerState = 0;
                    setLayout(MainCanvas.screenHeight >> 2, MainCanvas.screenWidth, MainCanvas.screenHeight >> 1);
                    setupTextBox(mainMenu, Strings.get("EXITQ"));
                    screenId = 3;
                    break;
                }
                KeyState.leftSoftPressed = false;
                KeyState.pointerState = 0;
                showSendingScreen();
                setLayout(MainCanvas.screenHeight >> 2, MainCanvas.screenWidth, MainCanvas.screenHeight >> 1);
                screenId = 67;
                break;
            case 67:
                stopSound(musicId);
                if (asyncCycle) {
                    netDone = false;
                    MathUtil.prepareNetwork();
                    MathUtil.sleep(1000L);
                    GameState.instance.syncScoresAsync(null);
                    netStatus = 3;
                    screenId = 9;
                    break;
                }
                try {
                    GameState.instance.syncScores();
                    setupTextBox(mainMenu, Strings.get("YC_OK"));
                    hasError = false;
                } catch (Listener ex) {
                    hasError = true;
                    setupTextBox(mainMenu, Strings.get("YC_ERR"));
                }
                screenId = 68;
                break;
            case 68:
                mainMenu.update();
                if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                    break;
                }
                KeyState.rightSoftPressed = false;
                KeyState.pointerState = 0;
                setLayout(MainCanvas.screenHeight >> 2, MainCanvas.screenWidth, MainCanvas.screenHeight >> 1);
                setupTextBox(mainMenu, Strings.get("EXITQ"));
                screenId = 3;
                break;
            case 69:
                mainMenu.update();
                if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                    if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                        break;
                    }
                    KeyState.rightSoftPressed = false;
                    KeyState.pointerState = 0;
                    buildScoreboard(false);
                    screenId = 13;
                    break;
                }
                KeyState.leftSoftPressed = false;
                KeyState.pointerState = 0;
                showSendingScreen();
                setLayout(MainCanvas.screenHeight >> 2, MainCanvas.screenWidth, MainCanvas.screenHeight >> 1);
                screenId = 70;
                break;
            case 70:
                stopSound(musicId);
                GameState.instance.setScore(leaderboardId, sumAllLevelPoints());
                if (asyncCycle) {
                    netDone = false;
                    MathUtil.prepareNetwork();
                    MathUtil.sleep(1000L);
                    GameState.instance.submitScoreAsync(leaderboardId, null);
                    netStatus = 4;
                    screenId = 9;
                    break;
                }
                try {
                    savedScores = GameState.instance.submitScore(leaderboardId);
                    setupTextBox(mainMenu, Strings.get("YC_OK"));
                    hasError = false;
                } catch (Listener ex) {
                    hasError = true;
                    setLayout(MainCanvas.screenHeight >> 2, MainCanvas.screenWidth, MainCanvas.screenHeight >> 1);
                    setupTextBox(mainMenu, Strings.get("YC_ERR"));
                }
                screenId = 71;
                break;
            case 71:
                mainMenu.update();
                if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                    break;
                }
                KeyState.rightSoftPressed = false;
                KeyState.pointerState = 0;
                setLayout(0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
                mainMenu.setup(listLeftX, innerMargin, listRightX - listLeftX, (boxH >> 1) - innerMargin, Strings.get("SCORE_INFO"), 1, listFont, greyFont);
                screenId = hasError ? 13 : 72;
                break;
            case 72:
                if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                    break;
                }
                KeyState.rightSoftPressed = false;
                KeyState.pointerState = 0;
                buildScoreboard(false);
                screenId = 13;
                break;
            case 73:
                mainMenu.update();
                if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                    if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                        break;
                    }
                    KeyState.rightSoftPressed = false;
                    KeyState.pointerState = 0;
                    buildScoreboard(false);
                    screenId = 13;
                    break;
                }
                KeyState.leftSoftPressed = false;
                KeyState.pointerState = 0;
                showSendingScreen();
                setLayout(MainCanvas.screenHeight >> 2, MainCanvas.screenWidth, MainCanvas.screenHeight >> 1);
                screenId = 74;
                break;
            case 74:
                stopSound(musicId);
                GameState.instance.setScore(leaderboardId, sumAllLevelPoints());
                // The score is sent first only when there are points and it has not been sent yet.
                if (sumAllLevelPoints() > 0 && !GameState.instance.isScoreSubmitted(leaderboardId)) {
                    if (asyncCycle) {
                        netDone = false;
                        MathUtil.prepareNetwork();
                        MathUtil.sleep(1000L);
                        GameState.instance.submitScoreAsync(leaderboardId, null);
                        netStatus = 5;
                        screenId = 9;
                        return;
                    }
                    try {
                        GameState.instance.submitScore(leaderboardId);
                        hasError = false;
                    } catch (Listener ex) {
                        hasError = true;
                    }
                }
                globalNames = new String[10];
                globalPoints = new int[10];
                globalRanks = new int[10];
                if (asyncCycle) {
                    netDone = false;
                    MathUtil.prepareNetwork();
                    MathUtil.sleep(1000L);
                    GameState.instance.fetchScoresAsync(leaderboardId, 0, 3, 3, 3, null);
                    netStatus = 6;
                    screenId = 9;
                    return;
                }
                try {
                    String[][] scores = GameState.instance.fetchScores(leaderboardId, 0, 3, 3, 3);
                    for (int i1 = 0; i1 < scores.length && i1 < 10; i1++) {
                        globalRanks[i1] = Integer.parseInt(scores[i1][0]);
                        globalNames[i1] = scores[i1][1];
                        globalPoints[i1] = Integer.parseInt(scores[i1][2]);
                        if (scores[i1][3].equals("*")) {
                            globalPoints[i1] = -globalPoints[i1];
                        }
                    }
                    if (scores.length < 10) {
                        for (int length = scores.length; length < 10; length++) {
                            globalRanks[length] = 0;
                            globalNames[length] = " ";
                            globalPoints[length] = 0;
                        }
                    }
                    hasError = false;
                    buildScoreboard(true);
                } catch (Listener ex) {
                    hasError = true;
                    globalRanks = null;
                    globalNames = null;
                    globalPoints = null;
                    System.gc();
                    setLayout(MainCanvas.screenHeight >> 2, MainCanvas.screenWidth, MainCanvas.screenHeight >> 1);
                    setupTextBox(mainMenu, Strings.get("YC_ERR"));
                }
                screenId = hasError ? 75 : 76;
                break;
            case 75:
                if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                    break;
                }
                KeyState.rightSoftPressed = false;
                KeyState.pointerState = 0;
                setLayout(0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
                buildScoreboard(!hasError);
                screenId = hasError ? 13 : 76;
                break;
            case 76:
                dialog.update();
                if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                    break;
                }
                KeyState.leftSoftPressed = false;
                KeyState.pointerState = 0;
                globalRanks = null;
                globalNames = null;
                globalPoints = null;
                System.gc();
                buildScoreboard(false);
                screenId = 13;
                break;
            case 77:
                dialog.update();
                if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                    break;
                }
                KeyState.rightSoftPressed = false;
                KeyState.pointerState = 0;
                screenId = 7;
                break;
            case 78:
                mainMenu.update();
                if (!KeyState.leftSoftPressed && !isRegionTapped(0)) {
                    if (!KeyState.rightSoftPressed && !isRegionTapped(1)) {
                        break;
                    }
                    KeyState.rightSoftPressed = false;
                    KeyState.pointerState = 0;
                    paused = false;
                    updateOptionIcons();
                    ColumnBoard.selectByKind(2);
                    screenId = 1;
                    break;
                }
                KeyState.leftSoftPressed = false;
                KeyState.pointerState = 0;
                // The left soft key sets paused (saved as fullGraph) and the right one clears it.
                paused = true;
                updateOptionIcons();
                ColumnBoard.selectByKind(2);
                screenId = 1;
                break;
            default:
                break;
        }
        KeyState.pressPending = false;
        // Music starts only when the screen changes: the menu track on the main and minigame
        // menus, the stage track in play, and the map track on the level map.
        if (screenId != previousScreen) {
            switch (screenId) {
                case 1:
                    playMusic((byte) 0, -1);
                    return;
                case 5:
                    playStateSound();
                    return;
                // The minigame menu keeps running its own update after the music starts.
                case 27:
                    playMusic((byte) 0, -1);
                    break;
                case 38:
                    if (gatingEnabled) {
                        soundManager.stopAll();
                        MathUtil.sleep(50L);
                    }
                    playMusic((byte) 1, -1);
                    return;
                default:
                    break;
            }
        }
    }

	public static void quit() {
		if (!appDestroyed) {
			if (exiting) {
				return;
			}
			exiting = true;
			if (soundManager != null) {
				if (musicId != -1 && !gameOver) {
					soundManager.release(musicId);
				}
				soundManager.close();
			}
			// During play the first quit request only opens the pause menu, unless the MIDlet is
			// already destroyed. exiting blocks a second run until onResume clears it.
			if (screenId == 5 && !Main.destroyed) {
				KeyState.resetKeys();
				buildPauseMenu();
				screenId = 33;
				musicId = -1;
				return;
			}
			Main.instance.exit();
		}
	}

	/**
	 * Loads an image, trying the ".png" file first and then the ".jpg" file.
	 * Returns null if neither can be loaded.
	 */
	private static Image loadImage(String name) {
		Image image = null;
		try {
			image = Image.createImage(name + ".png");
		} catch (Exception ex) {
			try {
				image = Image.createImage(name + ".jpg");
			} catch (Exception ex2) {}
		}
		return image;
	}

	private static void drawScrollBar(Graphics g, ScrollMenu menu) {
		// Nothing is drawn when everything fits.
		if (menu.totalLength <= menu.visibleLength) {
			return;
		}
		int x = menu.left + menu.width;
		int y = menu.top + borderSize;
		int trackWidth = borderSize >> 1;
		int trackHeight = menu.visibleLength - (borderSize << 1);
		int total = menu.totalLength;
		int visible = menu.visibleLength;
		int offset = menu.scrollOffset;
		g.setColor(13146636);
		g.drawLine(x, y + 1, x, y + trackHeight - 1);
		g.drawLine(x + trackWidth, y + 1, x + trackWidth, y + trackHeight - 1);
		g.drawLine(x + 1, y, x + trackWidth - 1, y);
		g.drawLine(x + 1, y + trackHeight, x + trackWidth - 1, y + trackHeight);
		// Example: a 100-pixel track with 200 total, 100 visible and 50 scrolled gives a thumb 50
		// high, starting 25 down.
		int thumbY = y + trackHeight * offset / total;
		int thumbHeight = trackHeight * visible / total;
		/* The thumb is drawn column by column with a colour gradient */
		int red = 250;
		int green = 232;
		int blue = 30;
		int redStep = 0;
		int greenStep = 0;
		int blueStep = 0;
		if (trackWidth > 1) {
			redStep = -67 / (trackWidth - 1);
			greenStep = -98 / (trackWidth - 1);
			blueStep = -20 / (trackWidth - 1);
		}
		for (int i = 0; i < trackWidth - 1; i++) {
			g.setColor(red << 16 | green << 8 | blue);
			g.drawLine(i + x + 1, thumbY + 1, i + x + 1, thumbY + thumbHeight);
			red += redStep;
			green += greenStep;
			blue += blueStep;
		}
	}

	private static void resetLevel() {
		endDelay = -1;
		blinkPhase = 0;
		blinkTimer = 0;
		scoreMax = 0;
		hudVisible = 0;
		enemyTotal = 0;
		crystalTotal = 0;
		goldTotal = 0;
		crystalsCollected = 0;
		enemiesKilled = 0;
		goldCollected = 0;
		stoodStill = false;
		disableTutorial = false;
		alive = true;
		drawExtras = true;
		perksUsed = 0;
		perkPoints = 0;
		chosenPerks = null;
		resetCounters();
		perkPointEarned = false;
		for (int i = 0; i < 5; keyStates[i++] = -1){}
		for (int i = 0; i < killsByKind.length; killsByKind[i++] = 0){}
		growthBannerDelay = 0;
		perkTipFrames = 0;
		player = null;
		Actors.clear();
		if (levelIndex > 4) {
			if (minigameMode == false) {
				LevelLoader.preload();
			}
		}
		try {
			String mapUrl = "";
			String mapLoadUrl = "";
			if (minigameMode) {
				// Minigame levels are numbered kind * 10 + variant. Example: level 3 reads
				// /minigame03 and level 21 reads /minigame21. Their start name uses kind + 1.
				mapLoadUrl = "/StartMinigame" + (levelIndex / 10 + 1);
				mapUrl = "/minigame" + (levelIndex < 10 ? "0" : "") + levelIndex;
			} else {
				mapLoadUrl = (campaignMode ? "/StartCampLevel" : "/StartMissionLevel") + (levelIndex + 1);
				mapUrl = "/level" + levelIndex;
			}
			InputStream stream = null;
			// Lookup order: the plain path, then /full or /hybrid as chosen by paused (saved as
			// fullGraph), then the same two under the folder named by screenSetIndex. If none
			// exists, the read fails inside the try and only the stack trace is printed.
			if ((stream = MathUtil.openResource(mapUrl + ".dat")) == null) {
				if ((stream = MathUtil.openResource((paused ? "/full" : "/hybrid") + mapUrl + ".dat")) == null) {
					if ((stream = MathUtil.openResource(screenSetIndex + mapUrl + ".dat")) == null) {
						stream = MathUtil.openResource(screenSetIndex + (paused ? "/full" : "/hybrid") + mapUrl + ".dat");
					}
				}
			}

			DataInputStream data = new DataInputStream(stream);
			byte curType = 0;
			int i = 0;
			byte mapCt = 0;
			updateDragonColorSlot();
			mapCt = data.readByte();
			for (i = 0; i < mapCt; ++i) {
				// Bank types 1, 2, 3, 4 and 16 also set the scenery bank that playStateSound picks
				// the music from. Types 5, 6 and 7 are loaded per dragon colour through
				// loadAnimSet.
				if ((curType = data.readByte()) == 2 || curType == 3 || curType == 16 || curType == 1 || curType == 4) {
					Animation.sceneryBank = curType;
				}
				if (curType == 5 || curType == 6 || curType == 7) {
					loadAnimSet(curType);
				} else if (Animation.hasBank(curType) == false) {
					Animation.loadBank("/anims", curType);
				}
			}
			readLevelData(data);
			MathUtil.closeStream(data);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		MathUtil.clearCache();
		updateGrowthFlags();
		animLoader = new Animation(32);
		animLoader.playing = false;
		animLoader.stopAtEnd = true;
		crystalFlash = new Animation(31);
		crystalFlash.playing = false;
		crystalFlash.stopAtEnd = true;
		// Points of the levels before this one; minigames start from 0.
		earlierLevelPoints = (minigameMode == false) ? sumLevelPoints() : 0;
		updateTier();
		updateBarFill();
		canEnter = true;
		subState = 0;
	}

	/**
	 * Clears the bit at the given position if state is 0, sets it otherwise.
	 */
	public static int setBit(int original, int position, int state) {
		// Example: setBit(0b0101, 1, 1) gives 0b0111 and setBit(0b0111, 0, 0) gives 0b0110.
		return (state == 0) ? (original & ~(1 << position)) : (original | 1 << position);
	}

	/**
	 * Example: original 0b1010, position 3 gives true.
	 */
	static boolean isBitSet(int original, int position) {
		return (original >> position & 1) == 1;
	}

	private static void drawLevel(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.translate(0, 0);
		g.setClip(0, 0, displayWidth, displayHeight);
		Particle.drawnCount = 0;
		long startTime = System.currentTimeMillis();
		Math.abs(startTime - lastFrameTime);
		lastFrameTime = startTime;

		// Draw order sets depth. In mode 0 the overlay and the back bands and layers come first,
		// and actor layers 1 and 0 are drawn last, over the tiles. In scroll mode only layers 1
		// and 0 are drawn over the scroll.
		if (TileMap.mode == 0) {
			TileMap.paintOverlay(g);
			Actors.paintLayer(g, 5);
			TileMap.paintBand(g, 2);
			Actors.paintLayer(g, 4);
			TileMap.paintBand(g, 1);
			TileMap.paintBand(g, 0);
			Actors.paintLayer(g, 2);
			TileMap.paintTiles(g);
			Actors.paintLayer(g, 1);
			Actors.paintLayer(g, 0);
		} else {
			TileMap.paintScroll(g);
			Actors.paintLayer(g, 1);
			Actors.paintLayer(g, 0);
		}
		g.translate(0, 0);
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		if (player != null) {
			Animation.drawFrame(g, 0, 0, 35, levelVariant, 2);
			if (!minigameMode) {
				if (screenId != 50 && screenId != 51 && screenId != 52) {
					// Only the bottom barFill pixels of the bar show. Example: barMax 60 and
					// barFill 20 show the lower third. The growth screens show the whole bar.
					g.setClip(0, footerY + barMax - barFill, MainCanvas.screenWidth, barMax);
				}
				Animation.drawFrame(g, 0, 0, 35, 25, 2);
				g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			}
			// maxHealth must not be 0. Example: health 30 of 120 on an 80-pixel bar fills 20
			// pixels and blacks out the other 60.
			int healthFillWidth = (player.health * healthBarWidth / maxHealth);
			if (player.health > maxHealth) {
				Animation.drawFrame(g, healthBarX + healthBarWidth - (smallFont.getHeight() >> 1), healthBarY + (healthBarHeight >> 1), 34, 21, 0);
			} else {
				g.setColor(0);
				g.fillRect(healthBarX + healthFillWidth, healthBarY, healthBarWidth - healthFillWidth, healthBarHeight);
			}
			if (playerPortrait == null) {
				if (player.health > 0) {
					Animation.drawFrame(g, 0, 0, levelAnimId, 0, dragonColorSlot);
				}
			}
		}
		if (activeSlots[0] != -1) {
			String txt = "";
			Animation.drawFrame(g, slotX, 0, 35, 3, 2);
			int y = valueY;
			int slotItem = 0;
			for (short i = 0; i < activeSlots.length; i++) {
				if ((slotItem = activeSlots[i]) == -1) {
					break;
				}
				Animation.drawFrame(g, slotX, y, 34, slotItem, 0);
				if (MathUtil.isBetween(slotItem, 7, 10)) {
					switch (slotItem) {
						case 7:
							// frameCount / 25 is taken as seconds. Example: 1875 frames give 75
							// seconds, shown as 1:15.
							int sec = (frameCount / 25);
							txt = "" + (sec / 60) + ":" + ((sec % 60) < 10 ? "0" : "") + (sec % 60);
							break;
						case 8:
							txt = "" + blinkTimer + "/" + blinkPhase;
							break;
						case 9:
							txt = "" + hudVisible + "/" + scoreMax;
							break;
						case 10:
							txt = "" + enemiesKilled + "/" + enemyTotal;
							break;
						default:
							break;
					}
					smallFont.drawString(g, txt, valueX, y, Graphics.TOP | Graphics.LEFT);
				}
				y += valueStep;
			}
		}
		int hudY;
		if (bossUnit == null) {
			hudY = 0;
			if (speakerPortrait != null) {
				Animation.drawFrame(g, MainCanvas.screenWidth, 0, 35, 24, 2);
			}
		} else {
			hudY = Animation.getBoundsHeight(35, 24);
			Animation.drawFrame(g, MainCanvas.screenWidth, 0, 35, 24, 2);
			// Scaled by bossUnit.params[3], which must not be 0. The black part covers what is
			// missing.
			int bossW = bossUnit.health * bossBarWidth / bossUnit.params[3];
			g.setColor(0x000000);
			g.fillRect(bossBarX, healthBarY, bossBarWidth - bossW, healthBarHeight);
			if (speakerPortrait == null) {
				if (bossUnit.objType == Actor.BAT_BOSS) {
					Animation.drawFrame(g, MainCanvas.screenWidth, 0, 1030, 0, 0);
				} else if (bossUnit.objType == Actor.ENEMY_BOSS) {
					Animation.drawFrame(g, MainCanvas.screenWidth, 0, 8208, 0, 0);
				} else {
					Animation.drawFrame(g, MainCanvas.screenWidth, 0, 4107, 0, 0);
				}
			}
		}
		if (speakerPortrait == null) {
			Animation.drawFrame(g, MainCanvas.screenWidth, hudY, 35, 4, 2);
			if (animLoader.playing) {
				animLoader.draw(g, MainCanvas.screenWidth, hudY, 0);
			}
			if (crystalFlash.playing) {
				crystalFlash.draw(g, MainCanvas.screenWidth, hudY, 0);
			}
			int txtW = goldTotalOverride == 0 ? goldTotal : goldTotalOverride;
			smallFont.drawString(g, "" + goldCollected + "/" + txtW, goldTextX, hudY + goldTextY, Graphics.TOP | Graphics.LEFT);
			txtW = crystalTotalOverride == 0 ? crystalTotal : crystalTotalOverride;
			smallFont.drawString(g, "" + crystalsCollected + "/" + txtW, crystalTextX, hudY + crystalTextY, Graphics.TOP | Graphics.LEFT);
		}
		int cdY = infoTop;
		for (int i = 0; i < 10; ++i) {
			if (perkTimers[i] > 0) {
				Animation.drawFrame(g, 0, cdY, 34, Constants.perkIcons[i], 0);
				cdY += infoSpacing;
				g.setColor(0x137f);
				// Bar width follows the time left against the perk's full duration.
				g.fillRect(0, cdY - barHeight, (barWidth * perkTimers[i]) / Constants.perkDurations[i], barHeight);
				g.setColor(0x26ff);
				g.drawRect(0, cdY - barHeight, barWidth, barHeight);
				++cdY;
			}
		}
		if (perkTipFrames > 0 && screenId == 5) {
			mainMenu.draw(g);
			--perkTipFrames;
		}
		Math.abs(System.currentTimeMillis() - startTime);
	}

	private static void drawSpeechBubble(Graphics g) {
		int sideOffset = frameX - pulseSize;
		int sideH = frameY - pulseSize;
		int sideW = (displayWidth - ((frameX + pulseSize) << 1));
		int sideHH = frameHeight + (pulseSize << 1);
		int arrowFromLeft = (sideW * 25) / 100;
		int arrowFromRight = (sideW * 35) / 100;
		Animation.drawFrame(g, sideOffset, sideH, 34, 34, 0);
		Animation.drawFrame(g, sideOffset + sideW, sideH, 34, 35, 0);
		Animation.drawFrame(g, sideOffset + sideW, sideH + sideHH, 34, 36, 0);
		Animation.drawFrame(g, sideOffset, sideH + sideHH, 34, 37, 0);
		g.setColor(0xb2ebfb);
		g.fillRect(sideOffset, sideH + borderWidth, sideW, sideHH - (borderWidth << 1));
		g.fillRect(sideOffset + borderWidth, sideH, sideW - (borderWidth << 1), sideHH);
		g.setColor(0x076ac6);
		g.drawLine(sideOffset,sideH + borderWidth,sideOffset,sideH + sideHH - borderWidth);
		g.drawLine(sideOffset + sideW, sideH + borderWidth, sideOffset + sideW, sideH + sideHH - borderWidth);

		g.drawLine(sideOffset + borderWidth, sideH, sideOffset + sideW - borderWidth, sideH);
		g.drawLine(sideOffset + borderWidth, sideH + sideHH, sideOffset + sideW - borderWidth, sideH + sideHH);
		if (pulseDirection == 0) {
			if (++pulseSize > pulseTicks) {
				pulseSize = pulseTicks;
				pulseDirection = 1;
			}
		} else {
			if (--pulseSize < 0) {
				pulseDirection = 0;
				pulseSize = 0;
			}
		}
		// The pulse limit drops by one every 6 ticks, so the bubble's throb dies away to nothing.
		if (pulseTicks > 0 && tickCount % 6 == 0) {
			--pulseTicks;
		}
		/* The pointer triangle sits on the left or right side of the frame */
		if (talkingPortrait == playerPortrait) {
			g.setColor(0xb2ebfb);
			g.fillTriangle(arrowX, arrowY,
				sideOffset + arrowFromLeft, sideH + 1,
				sideOffset + arrowFromRight, sideH + 1);
			g.setColor(0x076ac6);
			g.drawLine(arrowX, arrowY, sideOffset + arrowFromLeft, sideH + 1);
			g.drawLine(arrowX, arrowY, sideOffset + arrowFromRight, sideH + 1);
		} else {
			g.setColor(0xb2ebfb);
			g.fillTriangle(displayWidth - arrowX, arrowY,
				sideOffset + sideW - arrowFromLeft, sideH + 1,
				sideOffset + sideW - arrowFromRight, sideH + 1);
			g.setColor(0x076ac6);
			g.drawLine(displayWidth - arrowX, arrowY,sideOffset + sideW - arrowFromLeft, sideH + 1);
			g.drawLine(displayWidth - arrowX, arrowY,sideOffset + sideW - arrowFromRight, sideH + 1);
		}
	}

	private static void drawTextList(Graphics g) {
		/* Lines before the current one are drawn whole, the current one up to charIndex */
		int menuItemY = frameY + ((frameHeight - ((itemIndex + 1) * bodyFont.getHeight()) - (bodyFont.getHeight() >> 1)) >> 1);
		for (int i = 0; i < itemIndex; ++i) {
			bodyFont.drawString(g, (String)dialog.items.elementAt(listOffset + i), panelX + (menuWidth >> 1), menuItemY, Graphics.TOP | Graphics.HCENTER);
			menuItemY += dialog.itemHeight;
		}
		String selectedMenuItem = (String)dialog.items.elementAt(listOffset + itemIndex);
		selectedMenuItem = selectedMenuItem.substring(0, charIndex + 1);
		bodyFont.drawString(g, selectedMenuItem, panelX + (menuWidth >> 1), menuItemY, Graphics.TOP | Graphics.HCENTER);
		int arrowX = hudMargin + borderWidth - pulseSize;
		int arrowY = frameY + frameHeight - 2 + pulseSize;
		Animation.drawFrame(g, arrowX, arrowY, 34, 42, 0);
		Animation.drawFrame(g, (displayWidth - hudMargin - borderWidth + pulseSize), arrowY, 34, 41, 0);
	}

	private static void layoutScreen() {
		selectY = 0;
		selectX = 0;
		displayWidth = MainCanvas.screenWidth;
		displayHeight = MainCanvas.screenHeight;
		borderSize = Animation.getBoundsHeight(34, 30);
		buttonSpacing = Animation.getBoundsWidth(34, 15);
		margin = Animation.getBoundsHeight(34, 15);
		rightIconWidth =  Animation.getBoundsWidth(34, 41);
		iconSize =  Animation.getBoundsHeight(34, 41);
		tileSize =  Animation.getBoundsWidth(35, 9);
		innerMargin = tileSize / 3;
		borderWidth = Animation.getBoundsWidth(34, 34);
		hudMargin = displayWidth / 25;
		frameHeight = listFont.getHeight() * 3 + borderWidth + (borderSize << 1);
		int margT = Animation.getBoundsWidth(35, 0);
		int margU = Animation.getBoundsHeight(35, 0);
		frameY = margU + ((displayHeight - margU < frameHeight) ? 0 : ((displayHeight - margU - frameHeight) >> 1));
		panelX = hudMargin + borderWidth;
		menuWidth = displayWidth - (hudMargin + borderWidth << 1);
		arrowX = (margT * 53) / 100;
		arrowY = (margU * 67) / 100;
		bottomY = margU;
		pulseMax = hudMargin / 6;
		if (pulseMax < 2) {
			pulseMax = 2;
		}
		cellX = Math.max(innerMargin, (buttonSpacing >> 1));
		int minCellWidth = listFont.stringWidth("W");
		cellWidth = listFont.stringWidth("W") * 3;
		int k = snapToGrid(MainCanvas.screenWidth);
		int screenWidth = k - (innerMargin << 1);
		int screenHeight = clampToGrid(MainCanvas.screenHeight);
		int bodyHeight = screenHeight - (innerMargin << 1)
			- (listFont.getHeight() << 1);
		/* Shrink the cells until the whole key string fits */
		while (cellWidth > minCellWidth && (screenWidth / cellWidth)
			* (bodyHeight / cellWidth) < abcKey.length()) {
			--cellWidth;
		}
		// Cells start three "W" widths wide and shrink until the key string fits. Example: 37 keys
		// on 200 by 150 pixels with a 12-pixel "W" start at 36 and stop at 25, where 8 * 6 = 48
		// cells fit.
		cellHeight = cellWidth;
		cellsPerRow = (MainCanvas.screenWidth - (cellX << 1)) / cellWidth;
		int keyboardWidth = cellWidth * cellsPerRow;
		cellX = (MainCanvas.screenWidth - keyboardWidth) >> 1;
		if (abcKey.length() < cellsPerRow) {
			cellsPerRow = abcKey.length();
			lineCount = 1;
			lastCol = cellsPerRow - 1;
		} else {
			// Example: 37 characters at 10 per row give 4 lines with last column index 6.
			lineCount = (abcKey.length() / cellsPerRow);
			if (abcKey.length() % cellsPerRow > 0) {
				++lineCount;
				lastCol = abcKey.length() % cellsPerRow - 1;
			} else {
				lastCol = cellsPerRow - 1;
			}
		}
		int gridSize = lineCount * cellHeight;
		// The grid is centred when that leaves two text lines above it for the name. Otherwise the
		// name sits at the top and the grid one line plus 4 pixels under it.
		if (innerMargin + (screenHeight - (innerMargin << 1) - gridSize) >> 1 >= innerMargin + (listFont.getHeight() << 1)) {
			cellY = innerMargin + (screenHeight - (innerMargin << 1) - gridSize >> 1);
			listTop = cellY - (listFont.getHeight() << 1);
		} else {
			listTop = innerMargin;
			cellY = listTop + listFont.getHeight() + 4;
		}
		int kk = snapToGrid(MainCanvas.screenWidth);
		listLeftX = ((MainCanvas.screenWidth - kk) >> 1) + innerMargin;
		nameColumnX = listLeftX + listFont.stringWidth("999999");
		listRightX = ((MainCanvas.screenWidth - kk) >> 1) + kk - innerMargin - borderSize;
		scoreListTop = innerMargin + listFont.getHeight() + borderSize;
		scoreListHeight = clampToGrid(MainCanvas.screenHeight - margin) - (innerMargin + listFont.getHeight())
			- borderSize - innerMargin;
		iconOffset = Animation.getBoundsWidth(34, 26) + 2;
		labelX = listLeftX + iconOffset;
		valueRightX = listRightX;
		rowHeight = bodyFont.getHeight();
		firstRowY = innerMargin + bodyFont.getHeight() + borderSize;
		rowCount = (clampToGrid(MainCanvas.screenHeight - margin) - innerMargin - firstRowY) / rowHeight;
		int iconX = hudMargin + borderWidth;
		int iconYY = frameY + frameHeight - 2 - iconSize;

		setRegionRect(3, iconX, iconYY, iconSize, iconSize);
		setRegionRect(2, displayWidth - hudMargin - borderWidth - rightIconWidth, iconYY, iconSize, iconSize);
		setRegionRect(4, cellX, cellY, cellWidth * cellsPerRow, cellHeight * lineCount);
		int[] bounds;
		infoTop = Animation.getBoundsHeight(35, 0) + 2;
		bounds = Animation.computeBounds(34, 0);
		barWidth = (bounds[2] * 3) >> 1;
		barHeight = bounds[3] >> 2;
		infoSpacing = bounds[3] + barHeight;
		menuOffset = MainCanvas.screenHeight - 3 * listFont.getHeight() >> 1;
		if (menuOffset < 0) {
			menuOffset = 0;
		}
		bounds = Animation.computeBounds(34, 6);
		setRegionRect(0, 0, MainCanvas.screenHeight - bounds[3], bounds[2], bounds[3]);
		setRegionRect(1, MainCanvas.screenWidth - bounds[2], MainCanvas.screenHeight - bounds[3], bounds[2], bounds[3]);
		bounds = Layout.unpack(Animation.getLayoutId(35, 4));
		if (bounds[2] > bounds[3]) {
			goldTextX = MainCanvas.screenWidth + bounds[0];
			goldTextY = crystalTextY = bounds[1];
			crystalTextX = MainCanvas.screenWidth + bounds[0] + bounds[2];
		} else {
			goldTextX = crystalTextX = MainCanvas.screenWidth + bounds[0];
			goldTextY = bounds[1];
			crystalTextY = bounds[1] + bounds[3];
		}
		Animation.getBoundsWidth(35, 2);
		Animation.getBoundsWidth(35, 3);
		slotX = MainCanvas.screenWidth >> 1;
		bounds = Layout.unpack(Animation.getLayoutId(35, 3));
		valueX = slotX + bounds[0];
		valueY = bounds[1];
		valueStep = bounds[3];
		bounds = Animation.computeBounds(35, 25);
		footerY = bounds[1];
		barMax = bounds[3];
		bounds = Animation.computeBounds(33, 0);
		slideX = ((gameMode == 1 || MainCanvas.screenWidth > 600) ? MainCanvas.screenWidth : bounds[2]) >> 1;
		setRegionRect(24, bounds[0] + slideX, bounds[1] + MainCanvas.screenHeight, bounds[2], bounds[3]);
		bottomLimit = MainCanvas.screenHeight + bounds[3];
		barStep = Animation.getBoundsWidth(35, 22);
		barSegments = (MainCanvas.screenWidth >> 1) / barStep;
		barStartX = Animation.getBoundsWidth(35, 21);
		barX = (MainCanvas.screenWidth >> 1) - ((barSegments * barStep) >> 1) - barStartX;
		bounds = Layout.unpack(Animation.getLayoutId(35, 21));
		barFillOffset = barX + bounds[0];
		barY = bounds[1];
		barMaxValue = (bounds[2] << 1) + (barStep * barSegments);
		barFillHeight = bounds[3];
		deleteIconWidth = Animation.getBoundsWidth(34, 40);
	}

	/**
	 * Packs a rectangle into one long; x and y are offset by 32000 so they stay positive.
	 */
	private static void setRegionRect(int arrayIndex, int x, int y,
		int width, int height) {

		// Each field keeps 16 bits: x + 32000 in bits 48 to 63, y + 32000 in bits 32 to 47, width
		// in 16 to 31, height in 0 to 15. So x and y must lie in -32000..33535 and width and
		// height in 0..65535. Example: x = -10 is stored as 31990.
		regionRects[arrayIndex] = ((long)(x + 32000) << 48)
			| ((long)(y + 32000) << 32)
			| ((long)width << 16)
			| (long)height;
	}

	/**
	 * Whether the pointer was just pressed inside the touch region; some regions play the tap sound.
	 */
	public static boolean isRegionTapped(int regionId) {
		// Only a fresh press (pointerState 1) counts. Callers clear pointerState afterwards to
		// consume the tap.
		if (KeyState.pointerState == 1 && KeyState.isPointerInRegion(regionId)) {
			switch (regionId) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					playSound(30);
					break;
				case 25:
					if (!touchScreen && (touchScreen && !alternateMode || !KeyState.leftSoftPressed)) {
						break;
					}
					playSound(30);
					break;
				case 26:
					if (touchScreen && hasFeature) {
						playSound(30);
						try {
							Thread.sleep(30);
						} catch (InterruptedException ex) {}
					}
					break;
				default:
					break;
			}
			return true;
		}
		return false;
	}

	private static void drawIndicator(Graphics g, ScrollMenu menu) {
		int startX = boxX + tileSize;
		int centerY = menu.getSelectedY() + (menu.itemHeight >> 1);
		if (MathUtil.isBetween(centerY, menu.top, menu.top + menu.visibleLength)) {
			/* Left tile */
			Animation.drawFrame(g, startX, centerY, 35, 15, 2);
			for (int i = boxW / tileSize - 2; i > 0; --i) {
				Animation.drawFrame(g, startX, centerY, 35, 16, 2);
				startX += tileSize;
			}
			/* Right tile */
			Animation.drawFrame(g, startX, centerY, 35, 17, 2);
		}
	}

	private static void drawScoreboard(Graphics g, boolean isGlobal)
	{

		if (isGlobal)
		{
			drawBackdrop(g);
			drawPanel(
					g, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
			String title = Strings.get("SCORES_GLOBAL");
			listFont.drawString(g, title, MainCanvas.screenWidth >> 1, scoreListTop - listFont.getHeight() - borderSize, Graphics.HCENTER | Graphics.TOP);
			g.setClip(dialog.left, dialog.top, dialog.width, dialog.height);
			int i = 0;
			int y = dialog.getItemY(0);
			while (i < scoreEntries.size())
			{

				Font font = ((ScoreEntry) scoreEntries.elementAt(i)).highlighted ? greyFont : listFont;
				if (((ScoreEntry) scoreEntries.elementAt(i)).rank > 0)
				{
					g.setColor(10599368);
					g.drawLine(listLeftX, y, listRightX, y);
					font.drawString(g, new StringBuffer().append("").append(((ScoreEntry) scoreEntries.elementAt(i)).rank).toString(), leftTextX, y, Graphics.RIGHT | Graphics.TOP);
				}
				font.drawString(g, ((ScoreEntry) scoreEntries.elementAt(i)).name, centerTextX, y, Graphics.LEFT | Graphics.TOP);
				if (((ScoreEntry) scoreEntries.elementAt(i)).points > 0)
				{
					font.drawString(g, new StringBuffer().append("").append(((ScoreEntry) scoreEntries.elementAt(i)).points).toString(), rightTextX, y, Graphics.RIGHT | Graphics.TOP);
				}
				y += dialog.itemHeight;
				i++;
				if (y > dialog.top + dialog.height)
				{
					break;
				}
			}
			g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			drawScrollBar(g, dialog);
			return;
		}
		int pts = sumAllLevelPoints();
		int[] ranks;
		String[] names;
		int[] pointsArr;
		String name;
		if (isGlobal)
		{
			ranks = globalRanks;
			names = globalNames;
			pointsArr = globalPoints;
			name = GameState.instance.getProfileName();
		} else
		{
			ranks = localRanks;
			names = localNames;
			pointsArr = localPoints;
			name = playerName;
		}
		drawBackdrop(g);
		drawPanel(
				g, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
		String s = Strings.get(isGlobal ? "SCORES_GLOBAL" : "SCORES_LOCAL");
		listFont.drawString(g, s, MainCanvas.screenWidth >> 1, scoreListTop - listFont.getHeight() - borderSize, Graphics.HCENTER | Graphics.TOP);
		g.setClip(dialog.left, dialog.top, dialog.width, dialog.height);
		int i = 0;
		int y = dialog.getItemY(0);
		while (i < pointsArr.length && i < 10)
		{
			Font font = (isGlobal && pointsArr[i] < 0) || (!isGlobal && name != null && names[i].equals(name) && pointsArr[i] == pts) ? greyFont : listFont;
			if (ranks[i] != 0)
			{
				font.drawString(g, new StringBuffer().append("").append(ranks[i]).toString(), listLeftX, y, Graphics.LEFT | Graphics.TOP);
			}
			font.drawString(g, names[i], nameColumnX, y, Graphics.LEFT | Graphics.TOP);
			y += dialog.itemHeight;
			if (pointsArr[i] != 0)
			{
				font.drawString(g, new StringBuffer().append("").append(Math.abs(pointsArr[i])).toString(), nameColumnX, y, Graphics.LEFT | Graphics.TOP);
				y += dialog.itemHeight;
			}
			i++;
			g.setColor(10599368);
			g.drawLine(listLeftX, y, listRightX, y);
			if (y > dialog.top + dialog.height)
			{
				break;
			}
		}
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		drawScrollBar(g, dialog);
	}

	private static void buildScoreboard(boolean isGlobal)
	{

		if (isGlobal)
		{
			scoreEntries.removeAllElements();
			int maxPointsW = 0;
			int maxRankW = 0;
			int maxNameW = 0;
			centerTextX = 0;
			leftTextX = 0;
			rightTextX = 0;
			int oWidth = listFont.stringWidth("O");
			int i = 0;
			int rankW;
			int pointsW;
			int nameW;
			while (i < globalPoints.length)
			{

				if ((rankW = listFont.stringWidth(new StringBuffer().append("").append(globalRanks[i]).toString())) > maxRankW)
				{
					maxRankW = rankW;
				}
				if ((pointsW = listFont.stringWidth(new StringBuffer().append("").append(globalPoints[i]).toString())) > maxPointsW)
				{
					maxPointsW = pointsW;
				}
				if ((nameW = listFont.stringWidth(globalNames[i])) > maxNameW)
				{
					maxNameW = nameW;
				}
				i++;
			}
			int available = listRightX - listLeftX;
			if (maxNameW + maxPointsW + maxRankW + (oWidth << 1) < available)
			{
				// Spare width is split into quarters: one before the ranks, one between ranks and
				// names, and one after the points.
				int gap = available - maxRankW - maxPointsW - (maxNameW) >> 2;
				centerTextX = (leftTextX = (listLeftX + gap) + maxRankW) + gap;
				rightTextX = listRightX - gap;
			} else
			{
				// Names too wide for the rest are wrapped to the space left.
				centerTextX = (leftTextX = listLeftX + maxRankW) + oWidth;
				rightTextX = listRightX;
				maxNameW = listRightX - centerTextX - maxPointsW - oWidth;
			}
			for (i = 0; i < globalPoints.length; i++)
			{

				if (listFont.stringWidth(globalNames[i]) <= maxNameW)
				{
					if (globalPoints[i] < 0)
					{
						scoreEntries.addElement(new ScoreEntry(globalRanks[i], globalNames[i], -globalPoints[i], true));
					} else
					{
						scoreEntries.addElement(new ScoreEntry(globalRanks[i], globalNames[i], globalPoints[i], false));
					}
				} else
				{
					wrappedLines.removeAllElements();
					wrappedLines = listFont.wrapText(globalNames[i], maxNameW, true);
					boolean highlight = globalPoints[i] < 0;
					if (globalPoints[i] < 0)
					{
						globalPoints[i] = -globalPoints[i];
					}
					scoreEntries.addElement(new ScoreEntry(globalRanks[i], (String) wrappedLines.elementAt(0), globalPoints[i], highlight));
					if (wrappedLines.size() > 1)
					{
						for (int k = 1; k < wrappedLines.size(); k++)
						{

							// Continuation lines have rank 0 and points 0, so no rank, line or
							// points are drawn for them.
							scoreEntries.addElement(new ScoreEntry(0, (String) wrappedLines.elementAt(k), 0, highlight));
						}
					}
				}
			}
			setupBlankRows(dialog, listLeftX, scoreListTop, listRightX - listLeftX, scoreListHeight, scoreEntries.size(), false, listFont);
			return;
		}
		int count = 0;
		for (int i = 0; i < localPoints.length && i < 10; i++)
		{
			if (localPoints[i] > 0)
			{
				count++;
			}
		}
		// Each scoring entry takes two lines (name, then points), giving ten lines plus one per
		// scoring entry. Example: three scoring entries give 13.
		setupBlankRows(dialog, listLeftX, scoreListTop, listRightX - listLeftX, scoreListHeight, count + 10, false, listFont);
	}

	public static void loadRegionRect(int regionId)
	{
		// The result goes into the shared static rect array, and every call overwrites it. Read
		// rect before loading another region.
		long packed = regionRects[regionId];
		rect[0] = (int) (packed >> 48 & 0xFFFF) - 32000;
		rect[1] = (int) (packed >> 32 & 0xFFFF) - 32000;
		rect[2] = (int) (packed >> 16) & 0xFFFF;
		rect[3] = (int) packed & 0xFFFF;
	}

	/**
	 * Draws an arrow icon at the specified screen coordinates: 1 up, -1 down, others sideways.
	 */
	private static void drawArrowIcon(Graphics g, int x, int y, int direction)
	{
		if (direction == 1)
		{
			Animation.drawFrame(g, x, y, 34, 30, 0);
			return;
		}
		if (direction == -1)
		{
			Animation.drawFrame(g, x, y, 34, 31, 0);
			return;
		}
		if (direction == -2)
		{
			Animation.drawFrame(g, x, y, 34, 32, 0);
			return;
		} else
		{
			Animation.drawFrame(g, x, y, 34, 33, 0);
			return;
		}
	}

	/**
	 * Rebuilds the text of the shopping menu topic. Initializes the shop menu.
	 */
	private static void setupShopTitle()
	{
		String titleText = "";
		switch (shopCategory)
		{
			case 0:
			{
				break;
			}
			case 1:
			{
				titleText = Strings.get("SHOP_NECK");
				break;
			}
			case 2:
			{
				titleText = Strings.get("SHOP_COLOR");
				break;
			}
			case 3:
			{
				titleText = Strings.get("MINIGAMES");
				break;
			}
			case 4:
			{
				titleText = Strings.get("SHOP_HEAD");
				break;
			}
			case 5:
			{
				titleText = Strings.get("SHOP_PLUME");
				break;
			}
		}
		mainMenu.setup(buttonSpacing, MainCanvas.screenHeight - (listFont.getHeight() << 1) - (borderSize), MainCanvas.screenWidth - (buttonSpacing << 1), listFont.getHeight(), titleText, 1, bodyFont, bodyFont);
	}

	private static void drawShopBackground(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		Animation.drawFrame(g, shopX, 0, 13314, 0, 0);
		// The left sprite is hidden on its frame 0.
		leftSprite.visible = leftSprite.frame != 0;
		leftSprite.draw(g, shopX + (shopWidth >> 1), 0, 0);
		if (!animPanel.playing)
		{
			animPanel.frame = 0;
		}
		animPanel.draw(g, shopX + (shopWidth >> 1), 0, 0);
	}

	/**
	 * Tests one bit of the flags, taken from groups of three bits.
	 */
	private static boolean isFlagSet(int flagIndex, int i)
	{
		// GameState.flags holds the growth bits 0 to 2, then groups starting at bit 3 + 3 *
		// flagIndex. Group 3 covers bits 12 to 14. Group 4 is last and runs over five bits, 15 to
		// 19, one per minigame. Example: isFlagSet(4, 2) reads bit 17.
		return isBitSet(GameState.instance.flags, 3 + flagIndex * 3 + i);
	}

	public static void setFlag(int flagIndex, int bitIndex, int value)
	{
		GameState.instance.flags = setBit(GameState.instance.flags, 3 + flagIndex * 3 + bitIndex, value);
		if (flagIndex == 4)
		{
			// Minigame flags also mark unlocked[20 + bit], the slots applyChoice uses for item 4.
			GameState.instance.unlocked[bitIndex + 20] = true;
		}
	}

	private static void recordUnlock()
	{
		// Keeps stageIndex in bits 0 and 1 and flags bits 0 to 14 above it, so the minigame bits
		// 15 up are not stored. Example: stage 2 with flags 0x1009 packs to 0x4026. An entry
		// already in the list is not added twice.
		int packed = GameState.instance.stageIndex | ((GameState.instance.flags & 0x7fff) << 2);
		if (!GameState.instance.items.contains(new Integer(packed)))
		{
			GameState.instance.items.addElement(new Integer(packed));
		}
	}

	/**
	 * Loads an animation bank together with its frames for the current dragonColorSlot.
	 */
	private static void loadAnimSet(int setId)
	{
		// Nothing is loaded only when the bank is present with this colour slot. Otherwise the
		// bank is reloaded with its frames tied to the slot.
		if (Animation.hasBank(setId) && Animation.hasSlot(setId, dragonColorSlot))
		{
			return;
		}
		Animation.unloadBank(setId);
		Animation.loadData("/anims", setId);
		for (int i = 0; i < Animation.frameData[setId].length; i++)
		{
			Animation.assignSlots((setId << 10) + i, dragonColorSlot);
		}
		Animation.loadImages("/anims", setId);
	}

	/**
	 * Restores the selected character entry and loads its animations.
	 */
	private static void loadSelectedPlayer()
	{
		// Gallery entries come from recordUnlock.
		int packed = ((Integer) GameState.instance.items.elementAt(galleryIndex)).intValue();
		// Reverses recordUnlock: the low two bits are the stage and the rest replaces flags. This
		// clears the minigame bits, which is why the gallery saves flagsBeforeGallery on entry and
		// restores it on exit.
		int ch = packed & 3;
		GameState.instance.flags = packed >> 2;
		updateDragonColorSlot();
		if (ch == 1)
		{
			loadAnimSet(5);
		} else if (ch == 2)
		{
			loadAnimSet(6);
		} else
		{
			loadAnimSet(7);
		}
		if (ch == 1)
		{
			animLoader = new Animation(5 << 10 | 8);
		} else if (ch == 2)
		{
			animLoader = new Animation(6 << 10 | 8);
		} else
		{
			animLoader = new Animation(7 << 10 | 12);
		}
	}

	/**
	 * Counts the leading unset bits of flag group 3 into dragonColorSlot (0, 1, 2 or 3).
	 */
	private static void updateDragonColorSlot()
	{
		dragonColorSlot = 0;
		// Example: bit 12 clear and bit 13 set give slot 1. All three clear give 3.
		for (int i = 0; i < 3 && !isFlagSet(3, i); i++)
		{

			dragonColorSlot++;
		}
	}

	private static void drawItemList(Graphics g)
	{

		if (!finished)
		{
			// Render the item rows directly
			int y = firstRowY;

			// Finished rows are drawn in full. The newest row shows its value only after
			// animLoader ends.
			for (int i = firstVisibleItem; i < lastItemIndex; i++)
			{
				// Draw label
				bodyFont.drawString(
						g,
						Strings.get(itemKeys[i]),
						labelX, y, 20
				);

				// Draw small icon
				Animation.drawFrame(
						g,
						labelX - (iconOffset >> 1),
						y + (rowHeight >> 1),
						34, itemIcons[i], 0
				);

				// Draw value
				bodyFont.drawString(
						g,
						cachedItems[i],
						valueRightX, y, 24
				);

				y += rowHeight;
			}

			// Draw the last item
			bodyFont.drawString(
					g,
					Strings.get(itemKeys[lastItemIndex]),
					labelX, y, 20
			);

			// Draw its icon
			Animation.drawFrame(
					g,
					labelX - (iconOffset >> 1),
					y + (rowHeight >> 1),
					34, itemIcons[lastItemIndex], 0
			);

			// Draw value text (only if the animation isn't active)
			if (!animLoader.playing)
			{
				bodyFont.drawString(
						g,
						cachedItems[lastItemIndex],
						valueRightX, y, 24
				);
			} else
			{
				animLoader.draw(g, valueRightX, y, 0);
			}
		} else
		{
			{
				g.setClip(0, mainMenu.top, MainCanvas.screenWidth, mainMenu.height);
				int idx = mainMenu.getFirstVisible();
				int y = mainMenu.getItemY(idx);
				do
				{
					// Draw label
					bodyFont.drawString(g, Strings.get(itemKeys[idx]), labelX, y, Graphics.LEFT | Graphics.TOP);

					// Draw value
					bodyFont.drawString(g, new StringBuffer().append("").append(cachedItems[idx]).toString(), valueRightX, y, Graphics.RIGHT | Graphics.TOP);

					// Draw icon
					Animation.drawFrame(g, labelX - (iconOffset >> 1), y + (rowHeight >> 1), 34, itemIcons[idx], 0);
					idx++;
				}
				while (((y += (mainMenu.itemHeight))) < mainMenu.top + mainMenu.height && idx < cachedItems.length);
				g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				drawScrollBar(g, mainMenu);
			}
		}
	}

	/**
	 * Decrements the running timers in perkTimers at indices 0, 1, 3, 4, 5, 7 and 9.
	 */
	private static void tickCooldowns()
	{
		// Timers 2, 6 and 8 are not counted down here. Those perks act at once when chosen, and
		// their timers stay non-zero until resetCounters, which keeps them out of the offer until
		// then.
		if (perkTimers[0] > 0)
		{
			perkTimers[0]--;
		}
		if (perkTimers[1] > 0)
		{
			perkTimers[1]--;
		}
		if (perkTimers[3] > 0)
		{
			perkTimers[3]--;
		}
		if (perkTimers[4] > 0)
		{
			perkTimers[4]--;
		}
		if (perkTimers[5] > 0)
		{
			// Every 25 frames the player regains 5 points, up to maxHealth.
			if (tickCount % 25 == 0 && player.health < maxHealth)
			{
				player.health += 5;
				if (player.health > maxHealth)
				{
					player.health = maxHealth;
				}
			}
			perkTimers[5]--;
		}

		if (perkTimers[7] > 0)
		{
			perkTimers[7]--;
		}

		if (perkTimers[9] > 0)
		{
			perkTimers[9]--;
		}
	}

	/**
	 * Sets flag bits 0 to 2 from the points reached in the current stage and records the result.
	 */
	public static void updateGrowthFlags()
	{
		int points = 0;
		if (minigameMode)
		{
			if (!returnToMenu)
			{
			}
		} else
		{
			points = sumLevelPoints() + crystalsCollected;
		}
		GameState.instance.flags = setBit(GameState.instance.flags, 0, 0);
		GameState.instance.flags = setBit(GameState.instance.flags, 1, 0);
		GameState.instance.flags = setBit(GameState.instance.flags, 2, 0);
		// Bits 0 to 2 fill like a thermometer. Example: stage 2 with 160 points sets bits 0 and 1.
		// In a minigame points stay 0, so all three bits are cleared.
		switch (GameState.instance.stageIndex)
		{
			case 1:
			{
				if (points >= 14 && points < 34)
				{
					GameState.instance.flags = setBit(GameState.instance.flags, 0, 1);
				} else if (points >= 34 && points < 70)
				{
					GameState.instance.flags = setBit(GameState.instance.flags, 0, 1);
					GameState.instance.flags = setBit(GameState.instance.flags, 1, 1);
				} else if (points >= 70)
				{
					GameState.instance.flags = setBit(GameState.instance.flags, 0, 1);
					GameState.instance.flags = setBit(GameState.instance.flags, 1, 1);
					GameState.instance.flags = setBit(GameState.instance.flags, 2, 1);
				}
				break;
			}
			case 2:
			{
				if (points >= 120 && points < 150)
				{
					GameState.instance.flags = setBit(GameState.instance.flags, 0, 1);
				} else if (points >= 150 && points < 215)
				{
					GameState.instance.flags = setBit(GameState.instance.flags, 0, 1);
					GameState.instance.flags = setBit(GameState.instance.flags, 1, 1);
				} else if (points >= 215)
				{
					GameState.instance.flags = setBit(GameState.instance.flags, 0, 1);
					GameState.instance.flags = setBit(GameState.instance.flags, 1, 1);
					GameState.instance.flags = setBit(GameState.instance.flags, 2, 1);
				}
				break;
			}
			case 3:
			{
				if (points >= 330 && points < 370)
				{
					GameState.instance.flags = setBit(GameState.instance.flags, 0, 1);
				} else if (points >= 370 && points < 405)
				{
					GameState.instance.flags = setBit(GameState.instance.flags, 0, 1);
					GameState.instance.flags = setBit(GameState.instance.flags, 1, 1);
				} else if (points >= 405)
				{
					GameState.instance.flags = setBit(GameState.instance.flags, 0, 1);
					GameState.instance.flags = setBit(GameState.instance.flags, 1, 1);
					GameState.instance.flags = setBit(GameState.instance.flags, 2, 1);
				}
				break;
			}
		}
		recordUnlock();
	}

	private static void releaseResources()
	{
		// Free the animations, tile map data and cached arrays of the previous map.
		if (firstLoad)
		{
			// With firstLoad every bank is unloaded.
			Animation.unloadAll();
		}
		backgroundSprite = null;
		coinSprite = null;
		crystalFlash = null;
		animLoader = null;
		TileMap.clearResources();
		particles = null;
		particleOffsets = null;
		MathUtil.clearCache();
	}

	private static void openLevelMap()
	{
		computeAvatarPos();
		unloadAnims();
		screenId = 47;
		Animation.loadBank("/anims", 11);
		animLoader = new Animation(11264);
		mapAvatar = new Animation(11266);
	}

	private static void computeAvatarPos()
	{
		// Layout entries from 50 up hold the map position of each level, relative to the screen
		// centre.
		int[] box = Layout.unpack(50 + levelIndex);
		avatarX = ((MainCanvas.screenWidth + box[2]) >> 1) + box[0];
		avatarY = box[1] + (box[3] >> 1);
	}

	public static int sumAllLevelPoints()
	{
		int sum = 0;
		// Counts every level up to questId. sumLevelPoints counts only those before levelIndex.
		for (int i = 0; i <= GameState.instance.questId; i++)
		{
			sum += GameState.instance.levelStats[i][1];
		}
		return sum;
	}

	private static void setLevelFlag(int level, int bit)
	{
		// Levels 0 and 1 never carry these flags, and countFlagged starts at level 2 to match.
		if (level < 2)
		{
			return;
		}
		GameState.instance.levelStats[level][4] = setBit(GameState.instance.levelStats[level][4], bit, 1);
	}

	private static int countFlagged(int bitIndex)
	{
		int total = 0;
		for (int i = 2; i <= GameState.instance.questId; i++)
		{
			if (isBitSet(GameState.instance.levelStats[i][4], bitIndex))
			{
				total++;
			}
		}
		return total;
	}

	private static void drawProfileMenu(Graphics g)
	{
		drawBackdrop(g);
		drawBox(g);
		if (!touchScreen || alternateMode)
		{
			drawIndicator(g, mainMenu);
		}
		mainMenu.draw(g);
		if (highlightIndex >= mainMenu.getFirstVisible() && highlightIndex < mainMenu.getFirstVisible() + mainMenu.getVisibleRows())
		{
			int width = listFont.stringWidth((String) mainMenu.items.elementAt(highlightIndex));
			int x = (width >> 1) + (borderSize);
			int y = (mainMenu.getSelectedY()) + ((highlightIndex - mainMenu.selected) * fontHeight) + (fontHeight >> 1);
			int menuCenterX = mainMenu.left + (mainMenu.width >> 1);
			if (y >= mainMenu.top && y < mainMenu.top + mainMenu.visibleLength)
			{
				drawArrowIcon(g, menuCenterX - x - ((borderSize) >> 1), y, 2);
			}
		}
		if (touchScreen && Profiles.count() > 1)
		{
			for (int i = mainMenu.getFirstVisible(); i < mainMenu.itemCount; i++)
			{

				int y = mainMenu.getItemY(i) + (mainMenu.itemHeight >> 1);
				if (MathUtil.isBetween(y, mainMenu.top, mainMenu.top + mainMenu.visibleLength))
				{
					Animation.drawFrame(g, deleteIconX, y, 34, 40, 0);
				}
			}
		}
	}

	private static void loadLevelPartB()
	{
		endDelay = -1;
		resetCounters();
		for (int i = 0; i < 5; i++)
		{
			keyStates[i] = -1;
		}
		perkTipFrames = 0;
		if (levelIndex == 8)
		{
			// On level 8 the totals of the second part are what was collected in the first part.
			// finishLevel does the same.
			goldTotal = goldCollected;
			crystalTotal = crystalsCollected;
			enemyTotal = enemiesKilled;
		}
		Actors.clear();
		try
		{
			// The level file is looked up in several resource folders in turn.
			java.io.InputStream levelStream;
			if ((levelStream = MathUtil.openResource(new StringBuffer().append("/level").append(levelIndex).append("b.dat").toString())) == null && (levelStream = MathUtil.openResource(new StringBuffer().append(paused ? "/full" : "/hybrid").append("/level").append(levelIndex).append("b.dat").toString())) == null && (levelStream = MathUtil.openResource(new StringBuffer().append(screenSetIndex).append("/level").append(levelIndex).append("b.dat").toString())) == null)
			{
				levelStream = MathUtil.openResource(new StringBuffer().append(screenSetIndex).append(paused ? "/full" : "/hybrid").append("/level").append(levelIndex).append("b.dat").toString());
			}
			DataInputStream dis = new DataInputStream(levelStream);
			byte animCount = dis.readByte();
			byte[] animIds = new byte[animCount];
			for (int i = 0; i < animCount; i++)
			{
				animIds[i] = dis.readByte();
			}
			// With firstLoad, banks the second part does not list are unloaded first. Bank 0 is
			// always kept.
			if (firstLoad)
			{
				for (int bankId = 1; bankId < Animation.bankCount; bankId++)
				{
					if (Animation.hasBank(bankId))
					{
						boolean needed = false;
						for (int j = 0; j < animCount; j++)
						{
							if (animIds[j] == bankId)
							{
								needed = true;
								break;
							}
						}
						if (!needed)
						{
							Animation.unloadBank(bankId);
						}
					}
				}
			}
			for (int i = 0; i < animCount; i++)
			{
				byte bankId = animIds[i];
				if (bankId == 5 || bankId == 6 || bankId == 7)
				{
					loadAnimSet(bankId);
				} else if (!Animation.hasBank(bankId))
				{
					Animation.loadBank("/anims", bankId);
				}
			}
			readLevelData(dis);
			updateGrowthFlags();
			MathUtil.close(dis);
			System.gc();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		subState = 0;
	}

	/**
	 * Reads level data from a file containing the level binary model.
	 */
	private static void readLevelData(DataInputStream dis) throws java.io.IOException
	{
		for (int i = 0; i < activeSlots.length; i++)
		{
			activeSlots[i] = -1;
		}
		// Reset the checkpoint index.
		checkpointIndex = -1;
		respawnCount = 0;
		TileMap.load(dis);
		// Cleared before the actors are read, so the check below sees only a boss from this level.
		bossUnit = null;
		crystalTotalOverride = 0;
		goldTotalOverride = 0;
		// The number of actors is written after the tile map, and the
		// actors themselves follow.
		short actorCount = dis.readShort();
		for (int i = 0; i < actorCount; i++)
		{
			Actor actor = Actors.create();
			actor.load(dis);
		}
		if (TileMap.mode != 0)
		{
			TileMap.resetView();
		}
		switch (GameState.instance.stageIndex)
		{
			case 1:
			{
				levelVariant = 0;
				levelAnimId = 5142;
				break;
			}
			case 2:
			{
				levelVariant = 1;
				levelAnimId = 6169;
				break;
			}
			case 3:
			{
				levelVariant = 2;
				levelAnimId = 7198;
				break;
			}
		}
		int[] box = Layout.unpack(Animation.getLayoutId(35, levelVariant));
		healthBarX = box[0];
		healthBarY = box[1];
		healthBarWidth = box[2];
		healthBarHeight = box[3];
		if (bossUnit != null)
		{
			box = Layout.unpack(Animation.getLayoutId(35, 24));
			bossBarX = MainCanvas.screenWidth + (box[0]);
			bossBarWidth = box[2];
			for (int i = 0; i < activeSlots.length; i++)
			{
				// With a boss on screen, the slot with value 10 (killed/total enemies) is dropped.
				if (activeSlots[i] == 10)
				{
					activeSlots[i] = -1;
					break;
				}
			}
		}
		for (int i = 0; i < controlPressed.length; i++)
		{
			activeFlags[i] = controlPressed[i] = false;
		}
		hasUpdate = false;
	}

	/**
	 * Draws the decorative border panel, horizontally centered on the screen.
	 *
	 * @param g      rendering context
	 * @param startY top y-coordinate
	 * @param panelW panel width in pixels
	 * @param panelH panel height in pixels
	 */
	private static void drawPanel(Graphics g, int startY, int panelW, int panelH)
	{
		// Calculate column and row counts based on panel size
		int cols = Math.max(0, (panelW - (tileSize << 1)) / tileSize);
		// Partial tiles are dropped and the panel is centred. Example: tile 16 and width 240 give
		// 13 middle columns, a panel 15 tiles wide, starting at x 0.
		int rows = Math.max(0, (panelH - (tileSize << 1)) / tileSize);

		int centerX = MainCanvas.screenWidth;
		// Offset x so the whole panel is visually centered
		int x = ((centerX - cols * tileSize) >> 1) - tileSize;
		int y = startY;

		// ---- TOP BORDER ----
		// Top-left corner
		Animation.drawFrame(g, x, y, 35, 14, 2);
		x += tileSize;

		for (int i = 0; i < cols; i++)
		{
			Animation.drawFrame(g, x, y, 35, 6, 2);
			x += tileSize;
		}

		// Top-right corner
		Animation.drawFrame(g, x, y, 35, 7, 2);
		y += tileSize;

		// ---- SIDE BORDERS (and fill) ----
		for (int i = 0; i < rows; i++)
		{
			x = ((centerX - cols * tileSize) >> 1) - tileSize;

			// Left border
			Animation.drawFrame(g, x, y, 35, 8, 2);
			x += tileSize;

			// Filling the center
			for (int j = 0; j < cols; j++)
			{
				Animation.drawFrame(g, x, y, 35, 9, 2);
				x += tileSize;
			}

			// Right border
			Animation.drawFrame(g, x, y, 35, 10, 2);
			y += tileSize;
		}

		// ---- BOTTOM BORDER ----
		x = ((centerX - cols * tileSize) >> 1) - tileSize;

		// Bottom-left corner
		Animation.drawFrame(g, x, y, 35, 11, 2);
		x += tileSize;

		for (int i = 0; i < cols; i++)
		{
			Animation.drawFrame(g, x, y, 35, 12, 2);
			x += tileSize;
		}

		// Bottom-right corner
		Animation.drawFrame(g, x, y, 35, 13, 2);
	}

	private static void drawBox(Graphics g)
	{
		drawPanel(g, boxY, boxW, boxH);
	}

    private static void drawBar(Graphics g, int totalWidth) {
        // Same tiling as drawPanel, across the shop bar.
        int numBlocks = (totalWidth - (arrowWidth << 1)) / arrowStep;
        if (numBlocks < 0) {
            numBlocks = 0;
        }
        int xPos = ((MainCanvas.screenWidth - (numBlocks * arrowStep)) >> 1) - arrowWidth;
        Animation.drawFrame(g, xPos, menuTop, 13313, 0, 1);
        xPos += arrowWidth;
        for (int i = 0; i < numBlocks; i++) {
            Animation.drawFrame(g, xPos, menuTop, 13313, 1, 1);
            xPos += arrowStep;
        }
        Animation.drawFrame(g, xPos, menuTop, 13313, 2, 1);
    }

    private static int addMarginLeft(int width) {
        return width + innerMargin;
    }

    private static int addMarginTop(int y) {
        return y + innerMargin;
    }

    private static int removeMargins(int width) {
        return width - (innerMargin << 1);
    }

    private static int removeVerticalMargins(int height) {
        return height - (innerMargin << 1);
    }

    private static int snapToGrid(int value) {
        // Rounds down to whole tiles; less than one tile becomes two tiles. Example: tile 16 and
        // width 250 give 240.
        int i = (value / tileSize) * tileSize;
        if (i <= 0) {
            i = tileSize << 1;
        }
        return i;
    }

    private static int clampToGrid(int value) {
        // Rounds up to whole tiles, at most the whole tiles that fit above the soft-key margin; a
        // result of 0 or less becomes two tiles. Example: tile 16 and value 100 give 112; with 300
        // pixels above the margin the cap is 288.
        int i = tileSize * (value / tileSize);
        if (value > i) {
            i += tileSize;
        }
        if (i <= 0) {
            i = tileSize << 1;
        } else if (i > MainCanvas.screenHeight - margin) {
            i = ((MainCanvas.screenHeight - margin) / tileSize) * tileSize;
        }
        return i;
    }

    private static void setLayout(int y, int width, int height) {
        boxW = snapToGrid(width);
        boxX = (MainCanvas.screenWidth - boxW) >> 1;
        boxY = y;
        boxH = clampToGrid(height);
    }

    private static void setupTextBox(ScrollMenu menu, String content) {
        int innerY = boxY + innerMargin;
        int innerHeight = boxH - (innerMargin << 1);
        int innerX = boxX + innerMargin;
        int innerWidth = boxW - (innerMargin << 1);
        menu.setup(innerX, innerY, innerWidth, innerHeight, content, 1, listFont, greyFont);
        menu.centerVertically();
    }

    private static void buildThingMenu() {
        mainMenu.setup(variantListX, variantListTop, variantListWidth, variantListHeight, null, 4, listFont, greyFont);
        int firstEnabled;
        int i;
        if (selectedItem == 4) {
            firstEnabled = -1;
            for (i = 0; i < 5; i++) {
                mainMenu.addItem(Strings.get(new StringBuffer().append("THING").append(selectedItem).append("").append(i).toString()), i);
                // Owned minigames are disabled and the first one not owned is selected. When all
                // are owned a notice is shown instead.
                if (!isFlagSet(selectedItem, i)) {
                    if (firstEnabled == -1) {
                        firstEnabled = i;
                    }
                } else {
                    mainMenu.setFlag(i, false);
                }
            }
            if (firstEnabled < 0) {
                setupTextBox(mainMenu, Strings.get("NO_MINIGAMES"));
                screenId = 22;
                return;
            }
            mainMenu.select(firstEnabled);
            menuTop = -menuSpacing;
            mainMenu.top = menuTop + variantListTop;
            screenId = 19;
        } else {
            // Categories other than 3 start with a "none" row, so their variants sit one row down.
            // The variant screen subtracts 1 again, making "none" variant -1.
            if (selectedItem != 3) {
                mainMenu.addItem(Strings.get(new StringBuffer().append("THING").append(selectedItem).toString()), 0);
            }
            for (i = 0; i < 3; i++) {
                mainMenu.addItem(Strings.get(new StringBuffer().append("THING").append(selectedItem).append("").append(i).toString()), i);
                if (isFlagSet(selectedItem, i)) {
                    mainMenu.setFlag(i + (selectedItem != 3 ? 1 : 0), false);
                }
            }
            mainMenu.setFlag(0, true);
            menuTop = -menuSpacing;
            mainMenu.top = menuTop + variantListTop;
            screenId = 19;
        }
    }

    private static void applyChoice() {
        int i;
        if (selectedItem != 4) {
            for (i = 0; i < 3; i++) {
                setFlag(selectedItem, i, 0);
            }
        }
        if (selectedItem != 3) {
            if (selectedVariant == -1) {
                setFlag(selectedItem, 0, 0);
                setFlag(selectedItem, 1, 0);
                setFlag(selectedItem, 2, 0);
            } else {
                setFlag(selectedItem, selectedVariant, 1);
            }
        } else {
            setFlag(selectedItem, selectedVariant, 1);
        }
        // Slot of a bought variant. Item 0 uses 5 to 7, item 1 uses 9 to 11, item 2 uses 13 to 15
        // and item 3 uses 17 to 19. Item 4 uses 20 to 24, the same slots setFlag(4, bit) marks for
        // minigames. Example: item 2, variant 1 gives 4 + 8 + 1 + 1 = 14.
        i = ((4 + (selectedItem * 4)) - (selectedItem == 4 ? 1 : 0)) + (selectedVariant + 1);
        if (selectedVariant != -1) { // the free "none" variant owns no slot
            GameState.instance.unlocked[i] = true;
        }
        recordUnlock();
    }

    private static void drawBackdrop(Graphics g) {
        g.setColor(5024255);
        // The backdrop sprite is drawn only while bank 12 is loaded.
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        if (Animation.hasBank(12)) {
            backdropSprite.draw(g, displayWidth >> 1, displayHeight >> 1, 0);
        }
    }

    private static void loadAnims() {
        int oldState = screenId;
        // Spinner screen during the bank load; the previous screen is restored afterwards.
        screenId = 47;
        Animation.loadBank("/anims", 12);
        backdropSprite = new Animation(12288);
        screenId = oldState;
    }

    private static void unloadAnims() {
        backdropSprite = null;
        Animation.unloadBank(12);
    }

    public static void buildPauseMenu() {
        setLayout((MainCanvas.screenHeight - (tileSize * 6)) >> 1, MainCanvas.screenWidth, tileSize * 6);
        int innerX = boxX + innerMargin;
        int innerY = boxY + innerMargin;
        int innerWidth = boxW - (innerMargin << 1);
        int innerHeight = boxH - (innerMargin << 1);
        dialog.setup(innerX, innerY, innerWidth, innerHeight, null, 1, listFont, greyFont);
        dialog.addItem(Strings.get("CONTINUE"), 0);
        // Values: 0 continue, 2 sound, 3 vibration, 4 help, 5 exit. The vibration row is left out
        // when vibraMode is -1.
        dialog.addItem(Strings.get(soundOn ? "SOUND_ON" : "SOUND_OFF"), 2);
        if (vibraMode != -1) {
            dialog.addItem(Strings.get(SoundManager.vibration ? "VIBRA_ON" : "VIBRA_OFF"), 3);
        }
        dialog.addItem(Strings.get("HELP"), 4);
        dialog.addItem(Strings.get("EXIT"), 5);
        dialog.centerVertically();
    }

    private static void clampScroll() {
        // Keeps the newest row on screen. Example: rowCount 5 and lastItemIndex 6 give
        // firstVisibleItem 2.
        if ((lastItemIndex - firstVisibleItem) >= rowCount) {
            firstVisibleItem = (lastItemIndex - rowCount) + 1;
        }
    }

    public static void initParticles(int count, int selector, int minX, int minY, int maxX, int maxY) {
        spawnMinX = minX;
        spawnMinY = minY;
        spawnMaxX = maxX;
        spawnMaxY = maxY;
        particleOffsets = new int[count << 1];
        particles = new Particle[count];
        for (int idx = 0; idx < count; idx++) {
            particles[idx] = new Particle(selector);
            particles[idx].stopAtEnd = true;
            // run the particle's script a random number of steps so the particles start out of phase
            for (int steps = MathUtil.random(0, 7); steps > 0; steps--) {
                Particle particle;
                if ((particle = particles[idx]).running) {
                    while (true) {
                        // Commands: 0 skips 6 values; 1, 11 and 12 skip their operands; 2 and 3
                        // flip a direction and 4 resets both; 5 ends one step; 7 calls a
                        // subroutine and 8 returns or ends the script; 9 moves by the next two
                        // values and 10 clears the offset.
                        switch (Particle.commands[particle.position++]) {
                            case 0:
                                particle.position += 6;
                                continue;
                            case 1:
                                particle.position++;
                                continue;
                            case 2:
                                particle.dirX = (short) -particle.dirX;
                                continue;
                            case 3:
                                particle.dirY = (short) -particle.dirY;
                                continue;
                            case 4:
                                particle.dirY = 1;
                                particle.dirX = 1;
                                continue;
                            case 5:
                                break;
                            case 7:
                                try {
                                    particle.returnStack[particle.stackDepth++] = particle.position + 1;
                                } catch (Exception ex) {
                                    System.out.println("retStack overflow");
                                }
                                particle.position = Particle.commands[particle.position];
                                continue;
                            case 8:
                                if (particle.stackDepth > 0) {
                                    particle.position = particle.returnStack[--particle.stackDepth];
                                    continue;
                                }
                                particle.position = particle.startPosition;
                                if (particle.stopAtEnd) {
                                    particle.running = false;
                                }
                                break;
                            case 9:
                                particle.offsetX += Particle.commands[particle.position++] * particle.dirX;
                                particle.offsetY += Particle.commands[particle.position++] * particle.dirY;
                                continue;
                            case 10:
                                particle.offsetY = 0;
                                particle.offsetX = 0;
                                continue;
                            case 11:
                                particle.position += 4;
                                continue;
                            case 12:
                                particle.position += 4;
                                continue;
                            default:
                                System.out.println("Unknown draw command.");
                                continue;
                        }
                        break;
                    }
                }
            }
            particleOffsets[idx << 1] = MathUtil.random(spawnMinX, spawnMaxX);
            particleOffsets[(idx << 1) + 1] = MathUtil.random(spawnMinY, spawnMaxY);
        }
    }

    private static void updateBob() {
        // Every second tick bobOffset moves by bobStep and turns at 0 and -4, so the icons bob up
        // to 4 pixels.
        if (tickCount % 2 == 0) {
            bobOffset += bobStep;
            if (bobStep > 0) {
                if (bobOffset >= 0) {
                    bobStep = -bobStep;
                }
            } else if (bobOffset <= -4) {
                bobStep = -bobStep;
            }
        }
    }

    private static void drawHall(Graphics g) {
        int coinFrame = 0;
        int healthFrame = 0;
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setClip(clipX, 0, clipWidth, MainCanvas.screenHeight);
        // The backdrop row moves at 120 percent of the scroll.
        int barX = clipX - (((scrollPos * 120) / 100) + barOffset - clipWidth);
        Animation.drawFrame(g, barX, rowOffset, 14337, 1, 0);
        if (GameState.instance.score > 0) {
            if (GameState.instance.score < 500) {
                coinFrame = 2;
            } else if (GameState.instance.score < 3000) {
                coinFrame = 3;
            } else if (GameState.instance.score < 5500) {
                coinFrame = 4;
            } else {
                coinFrame = 5;
            }
            Animation.drawFrame(g, barX + (hallFrameWidth >> 1), rowOffset, 14337, coinFrame, 0);
        }
        int clickLimit = countUnlockedAchievements();
        if (clickLimit > 0) {
            if (clickLimit < 10) {
                healthFrame = 0;
            } else if (clickLimit < 20) {
                healthFrame = 1;
            } else if (clickLimit < 30) {
                healthFrame = 2;
            } else {
                healthFrame = 3;
            }
            Animation.drawFrame(g, barX + hallFrameWidth, rowOffset, 14338, healthFrame, 1);
        }
        Animation.drawFrame(g, rankX, rowOffset, 14337, 0, 0);
        int resourceCount = sumLevelStat(2);
        if (resourceCount > 0) {
            int scoreFrame;
            if (resourceCount < 10) {
                scoreFrame = 6;
            } else if (resourceCount < 20) {
                scoreFrame = 7;
            } else if (resourceCount < 30) {
                scoreFrame = 8;
            } else {
                scoreFrame = 9;
            }
            Animation.drawFrame(g, rankX + (dragMax >> 1), rowOffset, 14337, scoreFrame, 0);
            int textOffsetY = 0;
            int[] textBounds = Animation.computeBounds(14337, scoreFrame);
            int textOffsetX = 0;
            if (tickCount % 5 == 0) {
                textOffsetX = MathUtil.random(-1, 1);
                textOffsetY = MathUtil.random(-1, 1);
            }
            smallFont.drawString(g, new StringBuffer().append("").append(resourceCount).toString(), ((rankX + ((dragMax + textBounds[2]) >> 1)) + textBounds[0]) + textOffsetX, ((rowOffset + textBounds[1]) - smallFont.getHeight()) + textOffsetY, Graphics.HCENTER | Graphics.TOP);
        }
        if (listVisible) {
            int gridCellCount = 40;
            if (!tellFriendEnabled) {
                gridCellCount = 40 - 1;
            }
            if (!Input.isSmsEnabled(1)) {
                gridCellCount--;
            }
            if (!Input.isSmsEnabled(0)) {
                gridCellCount--;
            }
            for (int i = 0; i < gridCellCount; i++) {
                int idIndex = i;
                if (!Input.isSmsEnabled(1) && i >= 29) {
                    idIndex++;
                }
                if (!tellFriendEnabled && i >= 30) {
                    idIndex++;
                }
                loadRegionRect(i + 27);
                int iconX = rankX + rect[0];
                int iconY = rect[1];
                if (GameState.instance.isAchievementUnlocked(idIndex)) {
                    Animation.drawFrame(g, iconX, iconY + bobStep, 14338, idIndex + 5, 1);
                } else {
                    Animation.drawFrame(g, iconX, iconY, 14338, 4, 1);
                }
                if (i == rankIndex) {
                    achievementAnim.draw(g, iconX, iconY, 1);
                }
            }
            bodyFont.drawString(g, marqueeText, marqueeTextX, displayHeight - margin, Graphics.LEFT | Graphics.BOTTOM);
            int lineWidth = bodyFont.stringWidth(marqueeText);
            if (lineWidth > displayWidth) {
                int step = bodyFont.getHeight() / 6;
                if (MainCanvas.screenWidth <= 240) {
                    step >>= 1;
                }
                if (step == 0) {
                    step = 1;
                }
                marqueeTextX -= step;
                if (marqueeTextX + lineWidth < displayWidth >> 1) {
                    bodyFont.drawString(g, marqueeText, (marqueeTextX + lineWidth) + (displayWidth >> 1), displayHeight - margin, Graphics.LEFT | Graphics.BOTTOM);
                }
                if (marqueeTextX + lineWidth < 0) {
                    marqueeTextX = (marqueeTextX + lineWidth) + (displayWidth >> 1);
                }
            }
            if (screenId != 58) {
                drawParticles(g, rankX, rowOffset);
            }
        } else if (screenId == 15 && (tickCount >> 4) % 2 == 0) {
            Animation.drawFrame(g, 0, displayHeight >> 1, 35, 26, 2);
        }
        if (GameState.instance.score > 0) {
            int printX = 0;
            int printY = 0;
            int[] bounds = Animation.computeBounds(14337, coinFrame);
            if (tickCount % 5 == 0) {
                printX = MathUtil.random(-1, 1);
                printY = MathUtil.random(-1, 1);
            }
            smallFont.drawString(g, new StringBuffer().append("").append(GameState.instance.score).toString(), ((barX + ((hallFrameWidth + bounds[2]) >> 1)) + bounds[0]) + printX, ((rowOffset + bounds[1]) - smallFont.getHeight()) + printY, Graphics.HCENTER | Graphics.TOP);
        }
        if (clickLimit > 0) {
            int printX = 0;
            int printY = 0;
            int[] bounds = Animation.computeBounds(14338, healthFrame);
            if (tickCount % 5 == 0) {
                printX = MathUtil.random(-1, 1);
                printY = MathUtil.random(-1, 1);
            }
            smallFont.drawString(g, new StringBuffer().append("").append(clickLimit).toString(), ((barX + hallFrameWidth) + bounds[0]) + (bounds[2] >> 1) + printX, ((rowOffset + bounds[1]) - smallFont.getHeight()) + printY, Graphics.HCENTER | Graphics.TOP);
        }
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    private static void updateRankText() {
        int rank = rankIndex;
        // Visible index to achievement id. Without SMS respawns id 29 is skipped, and without
        // tell-a-friend id 30 is skipped. Example: with both missing, index 29 shows id 31. Id 39
        // is last, so dropping it needs no shift.
        if (!Input.isSmsEnabled(1)) {
            if (rank >= 29) {
                rank++;
            }
        }
        if (!tellFriendEnabled) {
            if (rank >= 30) {
                rank++;
            }
        }
        String newText = new StringBuffer().append(Strings.get(new StringBuffer().append("RANK").append(rank).toString())).append(": ").append(Strings.get(new StringBuffer().append("RANKTXT").append(rank).toString())).toString();
        if (!newText.equals(marqueeText)) {
            marqueeText = newText;
            int lineWidth = bodyFont.stringWidth(marqueeText);
            // Text that fits is centred. Longer text starts at mid-screen and scrolls. Example:
            // 100-pixel text on a 240-pixel display starts at 70.
            marqueeTextX = lineWidth <= displayWidth ? displayWidth - lineWidth : displayWidth;
            marqueeTextX >>= 1;
        }
    }

    public static void showStringMessage(int id) {
        dialog.setup(0, 0, menuWidth, 9999, Strings.get(new StringBuffer().append("STR").append(id).toString()), 0, bodyFont, bodyFont);
        itemIndex = 0;
        listOffset = 0;
        charIndex = 0;
    }

    private static void setupBlankRows(ScrollMenu menu, int x, int y, int width, int height, int rows, boolean scrollToEnd, Font font) {
        int i;
        String filler = "";
        // rows - 1 "^" separators make rows empty lines. The menu then supplies only the row and
        // scroll geometry, and the caller draws the rows. Example: 11 rows need ten separators.
        for (i = 0; i < rows - 1; i++) {
            filler = new StringBuffer().append(filler).append("^").toString();
        }
        menu.setup(x, y, width + borderSize, height, filler, 4, font, font);
        if (scrollToEnd) {
            i = menu.totalLength - menu.visibleLength;
            menu.scrollOffset = i;
        }
    }

    private static void drawLevelMap(Graphics g) {
        g.setColor(5024255);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int centerX = MainCanvas.screenWidth >> 1;
        animLoader.draw(g, centerX, 0, 0);
        int type;
        mapAvatar.draw(g, avatarX, avatarY, 1);
        // questId + 1 is the next open level, capped at 24.
        int levelCount = GameState.instance.questId + 1;
        if (levelCount == 25) {
            levelCount--;
        }
        for (int i = 0; i <= levelCount; i++) {
            int pct = GameState.instance.levelStats[i][3];
            // Colour by rating: below 75, below 95, else. -1 (unplayed) shows no percent.
            if (pct < 75) {
                type = 2;
            } else if (pct < 95) {
                type = 3;
            } else {
                type = 4;
            }
            Animation.drawFrame(g, centerX, 0, 11265, i, type);
            if (pct >= 0) {
                int[] labelBounds = Layout.unpack(i + 50);
                smallFont.drawString(g, new StringBuffer().append("").append(pct).append("%").toString(), ((MainCanvas.screenWidth + labelBounds[2]) >> 1) + labelBounds[0], labelBounds[1], Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
    }

    public static void loadPlayerPortrait() {
        switch (GameState.instance.stageIndex) {
            case 1:
                playerPortrait = new Animation(5142);
                return;
            case 2:
                playerPortrait = new Animation(6169);
                return;
            case 3:
                playerPortrait = new Animation(7198);
                return;
            default:
                return;
        }
    }

    private static void switchSpeaker() {
        if (dialoguePages[pageOffset] == -2) {
            talkingPortrait = playerPortrait;
            playerPortrait.playing = true;
            if (speakerPortrait != null) {
                speakerPortrait.playing = false;
                speakerPortrait.frame = 0;
            }
        } else {
            talkingPortrait = speakerPortrait;
            speakerPortrait.playing = true;
            if (playerPortrait != null) {
                playerPortrait.playing = false;
                playerPortrait.frame = 0;
            }
        }
        showStringMessage(dialoguePages[pageOffset + 1]);
    }

    public static void drawParticles(Graphics g, int originX, int originY) {
        for (int i = 0; i < particles.length; i++) {
            particles[i].draw(g, originX + particleOffsets[i << 1], originY + particleOffsets[(i << 1) + 1]);
            // Particles rise one pixel per frame and respawn at a random point once their script
            // has ended.
            particleOffsets[(i << 1) + 1]--;
            if (!particles[i].running) {
                particles[i].reset();
                particles[i].stopAtEnd = true;
                particleOffsets[i << 1] = MathUtil.random(spawnMinX, spawnMaxX);
                particleOffsets[(i << 1) + 1] = MathUtil.random(spawnMinY, spawnMaxY);
            }
        }
    }

    public static void winLevel() {
        stopSound(musicId);
        playSound(16);
        subState = 1;
        endDelay = 60;
        spawnDelay = 60;
        for (int i = 0; i < 3; i++) {
            Actor celebration = Actors.create();
            celebration.setType(Actor.CELEBRATION);
            celebration.posY = TileMap.cameraY + (displayHeight >> 2);
            // Three celebrations a quarter of the view below the camera's top, each with params[0]
            // of 0, 5, 10 or 15.
            celebration.params[0] = MathUtil.random(0, 3) * 5;
        }
    }

    public static void loseLevel(int delayFrames) {
        Actor actor;
        while (true) {
            // Celebration actors from a win are removed first, so a loss overrides a pending win.
            actor = Actors.find(Actor.CELEBRATION);
            if (actor != null) {
                actor.remove();
            } else {
                perkTipFrames = 0;
                subState = -1;
                spawnDelay = delayFrames;
                endDelay = delayFrames;
                return;
            }
        }
    }

    private static int nextRandomSequence(int seq) {
        // Cycles 0, 1, 2 for each kind. Kind 0 gives 0 instead of 1 while questId is below 7.
        int value = randomSequences[seq][sequenceIndexes[seq]];
        sequenceIndexes[seq] = sequenceIndexes[seq] + 1;
        if (sequenceIndexes[seq] == randomSequences[seq].length) {
            sequenceIndexes[seq] = 0;
        }
        if (seq == 0 && value == 1 && GameState.instance.questId < 7) {
            value = 0;
        }
        return value;
    }

    public static void showUpgradeMenu() {
        int snap = snapToGrid(MainCanvas.screenWidth);
        dialog.setup(((MainCanvas.screenWidth - snap) >> 1) + innerMargin, (MainCanvas.screenHeight >> 1) + listFont.getHeight(), snapToGrid(MainCanvas.screenWidth) - (innerMargin << 1), MainCanvas.screenHeight >> 1, Strings.get("UPGRADE"), 1, listFont, greyFont);
        // Box height: the text rows plus one, the banner, and two tiles.
        int bannerHeight = Animation.getBoundsHeight(banner.animId, 0);
        upgradeHeight = (dialog.itemCount + 1) * listFont.getHeight();
        upgradeHeight += bannerHeight;
        upgradeHeight += tileSize << 1;
        upgradeTop = (MainCanvas.screenHeight - upgradeHeight) >> 1;
        bannerY = (upgradeTop + (tileSize >> 1)) + bannerHeight;
        dialog.top = bannerY + listFont.getHeight();
        fadeCounter = 100;
        slideAmount = tileSize << 1;
        // Flags go back to the old look so the banner starts from it.
        GameState.instance.flags = flagsBeforeGrowth;
    }

    private static boolean drawGrowthPanel(Graphics g) {
        if (!Animation.hasBank(12)) {
            if (framePainted) {
                return false;
            }
            framePainted = true;
            Animation.enabled = false;
            drawLevel(g);
            Animation.enabled = true;
        } else {
            drawBackdrop(g);
            drawPanel(g, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
            bodyFont.drawString(g, Strings.get("LEVEL_DONE"), MainCanvas.screenWidth >> 1, innerMargin, Graphics.HCENTER | Graphics.TOP);
            drawItemList(g);
        }
        drawPanel(g, upgradeTop, slideAmount, upgradeHeight);
        Animation.drawFrame(g, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
        return true;
    }

    public static void resetCounters() {
        for (int i = 0; i < 10; i++) {
            perkTimers[i] = 0;
        }
    }

    private static int sumLevelPoints() {
        int total = 0;
        for (int i = 0; i < levelIndex; i++) {
            total += GameState.instance.levelStats[i][1];
        }
        return total;
    }

    public static void updateTier() {
        // The tier edges are the growth thresholds of updateGrowthFlags (14, 34, 70; 120, 150,
        // 215; 330, 370, 405) plus the stage steps at 100 and 300. The bar therefore fills between
        // one change and the next.
        int totalPoints = earlierLevelPoints + crystalsCollected;
        if (totalPoints < 14) {
            tierMax = 14;
            tierMin = 0;
        } else if (totalPoints < 34) {
            tierMax = 34;
            tierMin = 14;
        } else if (totalPoints < 70) {
            tierMax = 70;
            tierMin = 34;
        } else if (totalPoints < 100) {
            tierMax = 100;
            tierMin = 70;
        } else if (totalPoints < 120) {
            tierMax = 120;
            tierMin = 100;
        } else if (totalPoints < 150) {
            tierMax = 150;
            tierMin = 120;
        } else if (totalPoints < 215) {
            tierMax = 215;
            tierMin = 150;
        } else if (totalPoints < 300) {
            tierMax = 300;
            tierMin = 215;
        } else if (totalPoints < 330) {
            tierMax = 330;
            tierMin = 300;
        } else if (totalPoints < 370) {
            tierMax = 370;
            tierMin = 330;
        } else {
            tierMax = 405;
            tierMin = 370;
        }
    }

    public static void updateBarFill() {
        // Example: 50 points fall in the tier from 34 to 70. With barMax 60 the fill is (50 - 34)
        // * 60 / 36 = 26 pixels. From 405 on the fill is capped at barMax.
        barFill = ((((earlierLevelPoints + crystalsCollected) - tierMin) * barMax) / (tierMax - tierMin));
        if (barFill > barMax) {
            barFill = barMax;
        }
    }

    private static void startLevelLoad() {
        String text;
        setLayout(0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
        if (minigameMode) {
            text = Strings.get(Strings.get(new StringBuffer().append("TARGET_MG").append(levelIndex / 10).toString()));
        } else {
            text = Strings.get(new StringBuffer().append("TARGET").append(levelIndex).toString());
        }
        mainMenu.setup(boxX + innerMargin, boxY + innerMargin, boxW - (innerMargin << 1), (boxH - Animation.getBoundsHeight(35, 21)) - (innerMargin << 1), text, 1, bodyFont, bodyFont);
        mainMenu.centerVertically();
        // The load bar starts empty. The goal text fills the box above the bar.
        Animation.loadCounter = 0;
    }

    private static void showResultsList(boolean showNewAchievement) {
        int rank;
        finished = true;
        // 11 rows with the gold-gain row, 10 without.
        rank = 11;
        if (!bonusAvailable) {
            rank = 11 - 1;
        }
        setupBlankRows(mainMenu, labelX, firstRowY, valueRightX - labelX, rowHeight * rowCount, rank, true, bodyFont);
        if (!showNewAchievement) {
            screenId = 25;
        } else {
            newAchievementFrame = takeNewAchievementFrame();
            if (newAchievementFrame >= 0) {
                showNewAchievementDialog();
                playSound(32);
                screenId = 31;
            } else {
                screenId = 25;
            }
        }
    }

	private static void openAchievements() {
		unloadAnims();
		screenId = 47;
		Animation.loadBank("/anims", 14);
		int[] b = Animation.computeBounds(0x3801, 0);
		dragMax = b[2];
		int dragHandleHeight = b[3];
		hallFrameWidth = Animation.getBoundsWidth(0x3801, 1);
		scrollPos = dragMax;
		rowOffset = 0;
		// On a screen shorter than the hall image, the row is raised so its bottom stays on
		// screen.
		if (MainCanvas.screenHeight < dragHandleHeight) {
			rowOffset = MainCanvas.screenHeight - dragHandleHeight;
		}
		clipWidth = ((dragMax < MainCanvas.screenWidth) ? dragMax : MainCanvas.screenWidth);
		clipX = MainCanvas.screenWidth - clipWidth >> 1;
		barOffset = hallFrameWidth - dragMax * 120 / 100;
		scrollStep = dragMax / 45;
		bobStep = -1;
		bobOffset = 0;
		int[] bb = Animation.computeBounds(0x3802, 5);
		int x = bb[2] >> 1;
		int y = 0;

		// 8 columns of 5 cells each, starting at cell 27
		for (int i = 0; i < 8; i++) {
			y = 0;

			for (int j = 0; j < 5; j++) {
				setRegionRect(27 + i * 5 + j, x + bb[0], y
						+ bb[1], bb[2], bb[3]);
				// Cells step 110 percent of their height down and 130 percent of their width
				// across. Example: 20 by 20 cells step 22 down and 26 across.
				y += bb[3] * 110 / 100;
			}

			x += bb[2] * 130 / 100;
		}

		effectX = x;
		effectY = y;
		initParticles(10, 1694, 0, 0, effectX, effectY);
		achievementAnim = new Animation(14336);
		updateRankText();
	}

	private static void showRankDialog(boolean spawnParticles) {
		int[] cb = Animation.computeBounds(14338, 4);
		dialog.setup(innerMargin, 0, MainCanvas.screenWidth - (innerMargin << 1),
				MainCanvas.screenHeight, new StringBuffer().append(
						Strings.get("NEW_RANK")).append(
						Strings.get(new StringBuffer().append("RANK").append(
								newAchievementFrame - 5).toString())).toString(), 1,
				bodyFont, bodyFont);
		int dialogContentExtraHeight = dialog.itemCount * dialog.itemHeight;
		dialog.height = dialogContentExtraHeight;
		dialogContentExtraHeight += innerMargin * 3 + cb[3] + tileSize;
		// The box is laid out starting at the bottom edge. Screens 31, 57 and 58 then slide it up
		// into view.
		setLayout(MainCanvas.screenHeight, MainCanvas.screenWidth,
				dialogContentExtraHeight);
		dialog.top = boxY + innerMargin;
		newAchievementX = (MainCanvas.screenWidth - cb[2] >> 1) - cb[0];
		newAchievementY = dialog.top + dialog.height + innerMargin - cb[1];

		if (spawnParticles) {
			initParticles(10, 1694, cb[0], cb[1] - (cb[3] >> 1), cb[0]
					+ cb[2], cb[1] - (cb[3] >> 1) + (cb[3] << 1));
			bobStep = -1;
			bobOffset = 0;
		}
	}

	/**
	 * The first pending id wins.
	 */
	private static int takeNewAchievementFrame() {
		// Returns the icon frame of the first pending achievement and clears that entry. Frames 5
		// to 44 of the icon sheet are the achievements and frame 4 is the locked icon, so the
		// frame is id + 5. Returns -1 when nothing is pending.
		for (int i = 0; i < 40; i++) {
			if (newAchievements[i] == 1) {
				newAchievements[i] = 0;
				return i + 5;
			}
		}
		return -1;
	}

	private static void updateOptionIcons() {
		ColumnBoard.collapseColumn();
		ColumnBoard.replaceKind(18, soundOn ? 18 : 19);

		if (vibraMode != -1) {
			ColumnBoard.replaceKind(19, SoundManager.vibration ? 20 : 21);
		}

		if (gameMode == 1) {
			ColumnBoard.replaceKind(24, paused ? 27 : 28);
		} else if (GameState.instance.hasQuest != ColumnBoard
				.containsKind(4 - friendState, 23)) {
			if (GameState.instance.hasQuest) {
				ColumnBoard.addCell(4 - friendState, 23, 26);
			} else {
				ColumnBoard.removeCell(4 - friendState, 23);
			}
		}
	}

	private static void buildProfileMenu() {
		int numProfiles = Profiles.count();
		layoutMenu(numProfiles);
		int profileHeaderX = 0;
		String[] profileNames = Profiles.getNames();

		for (int i = 0; i < numProfiles; i++) {
			mainMenu.addItem(profileNames[i], i);
			int tmp = listFont.stringWidth(profileNames[i]);
			if (tmp > profileHeaderX) profileHeaderX = tmp;

			if (profileNames[i].equals(playerName)) {
				highlightIndex = i;
			}
		}

		// The delete icons stand right of the widest name.
		deleteIconX = mainMenu.left
				+ (mainMenu.width + profileHeaderX >> 1) + borderSize;
		mainMenu.select(highlightIndex);
		mainMenu.centerVertically();
	}

	private static void buildHelpMenu() {
		layoutMenu(2);
		mainMenu.addItem(Strings.get("HELP"), 0);
		mainMenu.addItem(Strings.get("ABOUT"), 1);
		mainMenu.centerVertically();
	}

	private static void layoutMenu(int itemCount) {
		int y = 0;
		int screenWidth = MainCanvas.screenWidth;
		int targetH = fontHeight * itemCount + (borderSize << 2);
		int tmp1;
		// The menu is centred above the soft-key margin and is cut to that height if taller.
		if ((tmp1 = MainCanvas.screenHeight - margin) > targetH)
			y = tmp1 - targetH >> 1;
		else if (targetH > tmp1) targetH = tmp1;
		setLayout(y, screenWidth, targetH);
		mainMenu.setup(boxX + innerMargin, boxY + innerMargin, boxW - (innerMargin << 1),
				boxH - (innerMargin << 1), null, 1, listFont, greyFont);
	}

	private static void showDeleteProfile() {
		int targetH = (fontHeight << 1) + (margin << 1);
		int y = MainCanvas.screenHeight - margin - targetH >> 1;
		int screenWidth = MainCanvas.screenWidth;
		setLayout(y, screenWidth, targetH);
		dialog.setup(boxX + innerMargin, boxY + innerMargin, boxW - (innerMargin << 1),
				boxH - (innerMargin << 1), new StringBuffer().append(
				Strings.get("DELPROFILEQ")).append(" ").append(
				Profiles.getName(profileToDelete)).append("?").toString(), 1,
				listFont, greyFont);
		dialog.centerVertically();
	}

	private static void showMessage(String message) {
		int tmp;
		// Four tiles high, capped to the screen, and centred.
		if ((tmp = tileSize << 2) > MainCanvas.screenHeight) tmp = MainCanvas.screenHeight;
		setLayout(MainCanvas.screenHeight - tmp >> 1,
				MainCanvas.screenWidth, tmp);
		setupTextBox(dialog, message);
	}

	private static void respawnAtCheckpoint() {
		player.health = maxHealth;
		Actor actor = Actors.get(checkpointIndex);
		player.setActive(true);
		player.setPosition(actor.posX, actor.posY);
		player.setIdle();
		player.updateIdleAnim();
		resetCounters();

		// On level 4 the partner is placed one display right and one display up from the player.
		if (levelIndex == 4) {
			Actor partner = Actors.find(Actor.PARTNER);
			partner.setPosition(player.posX + displayWidth, player.posY
					- displayHeight);
		}

		endDelay = -1;
		subState = 0;
	}

	private static int sumLevelStat(int col) {
		int sum = 0;

		for (int i = 0; i <= GameState.instance.questId; i++) {
			sum += GameState.instance.levelStats[i][col];
		}

		return sum;
	}

	private static void finishLevel() {
		int goldGain = 0;

		if (levelIndex == 8) {
			goldTotal = goldCollected;
			crystalTotal = crystalsCollected;
			enemyTotal = enemiesKilled;
		}

		// levelStats[level][3] stays -1 until the level is first finished, so questId only
		// advances on a first clear.
		if (GameState.instance.levelStats[levelIndex][3] == -1) {
			GameState.instance.questId = levelIndex;
		}

		GameState.instance.hasQuest = true;
		short endHealth = 0;

		if (player != null) {
			endHealth = player.health;
		}

		releaseResources();
		lastItemIndex = 0;
		firstVisibleItem = 0;
		lastRevealRow = 6;
		animLoader = new Animation(38);
		animLoader.stopAtEnd = true;
		bonusAvailable = true;
		int crystalPercent = 0;
		int enemyPercent = 0;
		int goldPercent = 0;
		// number of percentages that count towards the rating
		int categories = 4;
		enemyBonus = 0;
		crystalBonus = 0;
		healthBonus = 0;
		allGoldBonus = 0;
		goldBonus = 0;

		// Achievements still pending from an earlier screen are committed here, so this level's
		// checks start from an empty list.
		for (int i = 0; i < 40; i++) {
			if (newAchievements[i] == 1) {
				GameState.instance.unlockAchievement(i);
			}

			newAchievements[i] = 0;
		}

		openedFromResults = true;

		for (int i = 0; i < 40; i++) {
			if (GameState.instance.isAchievementUnlocked(i)) {
				openedFromResults = false;
				break;
			}
		}

		if (perkPointEarned && perksUsed == 0) setLevelFlag(levelIndex, 7);
		if (!stoodStill) setLevelFlag(levelIndex, 8);
		if (enemiesKilled > 0 && alive) setLevelFlag(levelIndex, 9);
		int levelScore = goldCollected;

		// Collecting all gold gives twice the gold as bonus and marks column 2. Collecting 90
		// percent or more gives the gold once more. Example: 40 of 40 gold gives a bonus of 80 and
		// a level score of 120.
		if (goldTotal > 0) {
			goldPercent = goldCollected * 100 / goldTotal;

			if (goldCollected == goldTotal) {
				goldBonus = goldCollected << 1;
				allGoldBonus = 1;
				levelScore += goldBonus;

				if (allGoldBonus > GameState.instance.levelStats[levelIndex][2]) {
					GameState.instance.levelStats[levelIndex][2] = allGoldBonus;
				}

				if (!GameState.instance.isAchievementUnlocked(11) && sumLevelStat(2) >= 10) {
					GameState.instance.unlockAchievement(11);
					newAchievements[11] = 1;
				}

				if (!GameState.instance.isAchievementUnlocked(12) && sumLevelStat(2) >= 20) {
					GameState.instance.unlockAchievement(12);
					newAchievements[12] = 1;
				}
			} else if (goldPercent >= 90) {
				goldBonus = goldCollected;
				levelScore += goldBonus;
			}
		} else {
			categories--;
		}

		if (crystalTotal > 0) {
			crystalPercent = crystalsCollected * 100 / crystalTotal;
		} else {
			categories--;
		}

		if (goldPercent == 100 && crystalPercent == 100) {
			setLevelFlag(levelIndex, 2);

			if (!GameState.instance.isAchievementUnlocked(6) && countFlagged(2) == 7) {
				GameState.instance.unlockAchievement(6);
				newAchievements[6] = 1;
			}

			if (!GameState.instance.isAchievementUnlocked(7) && countFlagged(2) == 14) {
				GameState.instance.unlockAchievement(7);
				newAchievements[7] = 1;
			}
		}

		if (goldPercent == 100) {
			setLevelFlag(levelIndex, 3);

			if (!GameState.instance.isAchievementUnlocked(8) && countFlagged(3) == 6) {
				GameState.instance.unlockAchievement(8);
				newAchievements[8] = 1;
			}
		}

		if (crystalPercent == 100) {
			setLevelFlag(levelIndex, 4);

			if (!GameState.instance.isAchievementUnlocked(9) && countFlagged(4) == 7) {
				GameState.instance.unlockAchievement(9);
				newAchievements[9] = 1;
			}

			if (!GameState.instance.isAchievementUnlocked(10) && countFlagged(4) == 14) {
				GameState.instance.unlockAchievement(10);
				newAchievements[10] = 1;
			}
		}

		int healthPercent;
		if ((healthPercent = endHealth * 100 / maxHealth) > 100) healthPercent = 100;

		if (healthPercent == 100) {
			setLevelFlag(levelIndex, 0);

			if (!GameState.instance.isAchievementUnlocked(0) && countFlagged(0) == 6) {
				GameState.instance.unlockAchievement(0);
				newAchievements[0] = 1;
			}

			if (!GameState.instance.isAchievementUnlocked(1) && countFlagged(0) == 12) {
				GameState.instance.unlockAchievement(1);
				newAchievements[1] = 1;
			}

			if (!GameState.instance.isAchievementUnlocked(2) && countFlagged(0) == 18) {
				GameState.instance.unlockAchievement(2);
				newAchievements[2] = 1;
			}
		}

		if (enemyTotal > 0) {
			enemyPercent = enemiesKilled * 100 / enemyTotal;
		} else {
			categories--;
		}

		if (enemyPercent == 100) {
			setLevelFlag(levelIndex, 1);

			if (!GameState.instance.isAchievementUnlocked(3) && countFlagged(1) == 5) {
				GameState.instance.unlockAchievement(3);
				newAchievements[3] = 1;
			}

			if (!GameState.instance.isAchievementUnlocked(4) && countFlagged(1) == 10) {
				GameState.instance.unlockAchievement(4);
				newAchievements[4] = 1;
			}

			if (!GameState.instance.isAchievementUnlocked(5) && countFlagged(1) == 15) {
				GameState.instance.unlockAchievement(5);
				newAchievements[5] = 1;
			}
		}

		int levelBonus = crystalsCollected;

		// One point at 75 percent plus one per further 5 percent: 75 gives 1, 80 gives 2, 99 gives
		// 5, 100 gives 6. All three at 100 give a flat 25 instead.
		if (crystalPercent == 100 && healthPercent == 100 && enemyPercent == 100) {
			crystalBonus = 25;
			levelBonus += crystalBonus;
		} else {
			if (crystalPercent >= 75) {
				crystalBonus = (crystalPercent - 75) / 5 + 1;
				levelBonus += crystalBonus;
			}

			if (healthPercent >= 75) {
				healthBonus = (healthPercent - 75) / 5 + 1;
				levelBonus += healthBonus;
			}

			if (enemyPercent >= 75) {
				enemyBonus = (enemyPercent - 75) / 5 + 1;
				levelBonus += enemyBonus;
			}
		}

		// categories counts only totals above zero, plus health, which always counts, so it is at
		// least 1. Example: gold 80, crystals 100, health 90 and no enemies give (80 + 100 + 90 +
		// 0) / 3 = 90.
		int rating = (goldPercent + crystalPercent + healthPercent + enemyPercent) / categories;
		// the result path built here is not used further
		new StringBuffer().append(
				campaignMode ? "/EndCampLevel" : "/EndMissionLevel").append("/")
				.append(rating < 75 ? "1"
						: rating < 95 ? "2" : "3").toString();
		minigameUnlocked = false;

		// Only a new best rating is stored. A rating of 91 or more on any level but the first also
		// unlocks the minigame of that level's kind.
		if (rating >= GameState.instance.levelStats[levelIndex][3]) {
			GameState.instance.levelStats[levelIndex][3] = rating;
			if (levelIndex > 0 && rating >= 91) {
				setFlag(4, Constants.minigameKinds[levelIndex], 1);
				minigameUnlocked = true;
			}
		}

		GameState.instance.levelStats[levelIndex][9]++;

		if (levelIndex >= 2 && GameState.instance.levelStats[levelIndex][9] > 3
				&& !GameState.instance.isAchievementUnlocked(37)) {
			GameState.instance.unlockAchievement(37);
			newAchievements[37] = 1;
		}

		if (levelBonus > GameState.instance.levelStats[levelIndex][1]) {
			GameState.instance.levelStats[levelIndex][1] = levelBonus;
		}

		// Only the gain over the best score is paid out and added to the total score. Example: a
		// best of 90 and a new 120 pay 30.
		if (levelScore > GameState.instance.levelStats[levelIndex][0]) {
			int scoreBonus = levelScore - GameState.instance.levelStats[levelIndex][0];

			if (bonusAvailable) {
				goldGain = scoreBonus;

				// a negative bank balance is paid off first
				if (GameState.instance.bankAccount.get() < 0) {
					// Example: a bank of -50 and a gain of 30 leave the bank at -20. A gain of 80
					// clears the bank and puts the remaining 30 in the purse.
					if (-GameState.instance.bankAccount.get() > goldGain) {
						GameState.instance.bankAccount.add(goldGain);
					} else {
						GameState.instance.goldPurse.add(goldGain + GameState.instance.bankAccount.get());
						GameState.instance.bankAccount.set(0);
					}
				} else {
					GameState.instance.goldPurse.add(goldGain);
				}
			}

			GameState.instance.score += scoreBonus;
			GameState.instance.levelStats[levelIndex][0] = levelScore;
		}

		int totalScore;
		if ((totalScore = sumLevelStat(0)) >= 500
				&& !GameState.instance.isAchievementUnlocked(13)) {
			GameState.instance.unlockAchievement(13);
			newAchievements[13] = 1;
		}

		if (totalScore >= 1000 && !GameState.instance.isAchievementUnlocked(14)) {
			GameState.instance.unlockAchievement(14);
			newAchievements[14] = 1;
		}

		if (totalScore >= 1500 && !GameState.instance.isAchievementUnlocked(15)) {
			GameState.instance.unlockAchievement(15);
			newAchievements[15] = 1;
		}

		if (!GameState.instance.isAchievementUnlocked(17)) {
			boolean allFlagsSet = true;

			for (int i = 0; i < 5; i++) {
				if (!isFlagSet(4, i)) {
					allFlagsSet = false;
					break;
				}
			}

			if (allFlagsSet) {
				GameState.instance.unlockAchievement(17);
				newAchievements[17] = 1;
			}
		}

		int sum;
		if ((sum = killsByKind[7] + killsByKind[8]) > GameState.instance.levelStats[levelIndex][5]) {
			GameState.instance.levelStats[levelIndex][5] = sum;
		}

		if ((sum = killsByKind[0] + killsByKind[1]) > GameState.instance.levelStats[levelIndex][6]) {
			GameState.instance.levelStats[levelIndex][6] = sum;
		}

		if ((sum = killsByKind[2] + killsByKind[3]) > GameState.instance.levelStats[levelIndex][7]) {
			GameState.instance.levelStats[levelIndex][7] = sum;
		}

		if ((sum = killsByKind[4] + killsByKind[5] + killsByKind[6]) > GameState.instance.levelStats[levelIndex][8]) {
			GameState.instance.levelStats[levelIndex][8] = sum;
		}

		if (!GameState.instance.isAchievementUnlocked(18) && sumLevelStat(5) >= 20) {
			GameState.instance.unlockAchievement(18);
			newAchievements[18] = 1;
		}

		if (!GameState.instance.isAchievementUnlocked(19) && sumLevelStat(6) >= 30) {
			GameState.instance.unlockAchievement(19);
			newAchievements[19] = 1;
		}

		if (!GameState.instance.isAchievementUnlocked(20) && sumLevelStat(7) >= 50) {
			GameState.instance.unlockAchievement(20);
			newAchievements[20] = 1;
		}

		if (!GameState.instance.isAchievementUnlocked(21) && sumLevelStat(8) >= 100) {
			GameState.instance.unlockAchievement(21);
			newAchievements[21] = 1;
		}

		if (goldCollected >= 200 && !GameState.instance.isAchievementUnlocked(23)) {
			GameState.instance.unlockAchievement(23);
			newAchievements[23] = 1;
		}

		if (!GameState.instance.isAchievementUnlocked(24) && levelIndex == 8) {
			GameState.instance.unlockAchievement(24);
			newAchievements[24] = 1;
		}

		if (!GameState.instance.isAchievementUnlocked(25) && levelIndex == 15) {
			GameState.instance.unlockAchievement(25);
			newAchievements[25] = 1;
		}

		if (!GameState.instance.isAchievementUnlocked(28) && levelIndex == 24) {
			GameState.instance.unlockAchievement(28);
			newAchievements[28] = 1;
		}

		if (!GameState.instance.isAchievementUnlocked(26) && levelIndex == 13) {
			GameState.instance.unlockAchievement(26);
			newAchievements[26] = 1;
		}

		if (!GameState.instance.isAchievementUnlocked(27) && levelIndex == 8) {
			GameState.instance.unlockAchievement(27);
			newAchievements[27] = 1;
		}

		if (!disableTutorial) {
			setLevelFlag(levelIndex, 5);

			if (!GameState.instance.isAchievementUnlocked(31) && countFlagged(5) == 5) {
				GameState.instance.unlockAchievement(31);
				newAchievements[31] = 1;
			}
		}

		if (enemyTotal > 0 && enemiesKilled == 0) {
			setLevelFlag(levelIndex, 6);

			if (!GameState.instance.isAchievementUnlocked(32) && countFlagged(6) == 5) {
				GameState.instance.unlockAchievement(32);
				newAchievements[32] = 1;
			}
		}

		if (!GameState.instance.isAchievementUnlocked(33) && GameState.instance.experience >= 20) {
			GameState.instance.unlockAchievement(33);
			newAchievements[33] = 1;
		}

		if (perkPointEarned && perksUsed == 0) {
			setLevelFlag(levelIndex, 7);

			if (!GameState.instance.isAchievementUnlocked(35) && countFlagged(7) == 7) {
				GameState.instance.unlockAchievement(35);
				newAchievements[35] = 1;
			}
		}

		if (!stoodStill) {
			setLevelFlag(levelIndex, 8);

			if (!GameState.instance.isAchievementUnlocked(36) && countFlagged(8) == 3) {
				GameState.instance.unlockAchievement(36);
				newAchievements[36] = 1;
			}
		}

		if (enemiesKilled > 0 && alive) {
			setLevelFlag(levelIndex, 9);

			if (!GameState.instance.isAchievementUnlocked(38) && countFlagged(9) == 5) {
				GameState.instance.unlockAchievement(38);
				newAchievements[38] = 1;
			}
		}

		boolean allSet = true;

		for (int i = 0; i < 5; i++) {
			if (!isFlagSet(4, i)) {
				allSet = false;
				break;
			}
		}

		if (allSet && !GameState.instance.isAchievementUnlocked(17)) {
			GameState.instance.unlockAchievement(17);
			newAchievements[17] = 1;
		}

		itemKeys = Constants.hudLabels;
		itemIcons = Constants.hudIcons;
		cachedItems = new String[11];
		// Wall time since the goal screen was left (levelStartTime). It is shown below as H:MM:SS,
		// so 3725 seconds gives 1:02:05.
		int seconds = (int) Math.abs(System.currentTimeMillis() - levelStartTime)
				/ 1000;

		if (!GameState.instance.isAchievementUnlocked(34) && seconds / 60 >= 13) {
			GameState.instance.unlockAchievement(34);
			newAchievements[34] = 1;
		}

		if (!GameState.instance.isAchievementUnlocked(29) && GameState.instance.checkpointsBought >= 3) {
			GameState.instance.unlockAchievement(29);
			newAchievements[29] = 1;
		}

		if (!GameState.instance.isAchievementUnlocked(30) && GameState.instance.friendsTold >= 13) {
			GameState.instance.unlockAchievement(30);
			newAchievements[30] = 1;
		}

		// Achievement 22 needs all 39 others, less those this setup cannot offer (tell a friend
		// and the two SMS ones) that are still locked.
		if (!GameState.instance.isAchievementUnlocked(22)) {
			int unlocked = 0;

			for (int i = 0; i < 40; i++) {
				unlocked += GameState.instance.isAchievementUnlocked(i) ? 1 : 0;
			}

			// achievements that cannot be earned on this setup
			int unavailable = 0;

			if (!tellFriendEnabled && !GameState.instance.isAchievementUnlocked(30)) {
				unavailable++;
			}

			if (!Input.isSmsEnabled(1) && !GameState.instance.isAchievementUnlocked(29)) {
				unavailable++;
			}

			if (!Input.isSmsEnabled(0) && !GameState.instance.isAchievementUnlocked(39)) {
				unavailable++;
			}

			if (unlocked == 39 - unavailable) {
				GameState.instance.unlockAchievement(22);
				newAchievements[22] = 1;
			}
		}

		int hours = seconds / 3600;
		int rest = seconds % 3600;
		int minutes = rest / 60;
		int secs = rest % 60;
		cachedItems[0] = new StringBuffer().append(hours).append(":")
				.toString();

		if (minutes < 10) {
			cachedItems[0] = new StringBuffer().append(cachedItems[0]).append(
					"0").toString();
		}

		cachedItems[0] = new StringBuffer().append(cachedItems[0]).append(
				minutes).append(":").toString();

		if (secs < 10) {
			cachedItems[0] = new StringBuffer().append(cachedItems[0]).append(
					"0").toString();
		}

		cachedItems[0] = new StringBuffer().append(cachedItems[0]).append(
				secs).toString();

		// Together with the check before the achievement tests, openedFromResults stays true only
		// when nothing was unlocked before this level and something is now. Closing the
		// new-achievement dialog then opens the achievements hall.
		for (int i = 0; i < 40 && !GameState.instance.isAchievementUnlocked(i); i++) {
			if (i == 39) {
				openedFromResults = false;
			}
		}

		cachedItems[1] = new StringBuffer().append(goldCollected).append("/")
				.append(goldTotal).toString();
		cachedItems[2] = new StringBuffer().append(crystalsCollected).append("/")
				.append(crystalTotal).toString();
		cachedItems[3] = new StringBuffer().append(enemiesKilled).append("/")
				.append(enemyTotal).toString();
		cachedItems[4] = new StringBuffer().append("").append(healthPercent)
				.append("%").toString();
		cachedItems[5] = new StringBuffer().append("").append(levelBonus)
				.toString();
		// From here crystalsCollected holds the level's whole bonus, not just the crystals. The
		// growth check on the results screen (updateGrowthFlags) therefore counts the bonuses too.
		crystalsCollected = levelBonus;
		cachedItems[6] = new StringBuffer().append(rating).append("%")
				.toString();
		cachedItems[7] = new StringBuffer().append("").append(
				GameState.instance.score).toString();
		cachedItems[8] = new StringBuffer().append("").append(
				sumLevelStat(2)).toString();
		int points = sumAllLevelPoints();
		addScore(playerName, points);
		cachedItems[9] = new StringBuffer().append("").append(points)
				.toString();

		// The last row shows the gold paid out: "+N", or "0" when nothing was gained.
		if (bonusAvailable) {
			if (goldGain > 0) {
				cachedItems[10] = "+";
			} else {
				cachedItems[10] = "";
			}

			cachedItems[10] = new StringBuffer().append(cachedItems[10])
					.append(goldGain).toString();
		}

		loadAnims();
		GameState.instance.save();
		saveProfile();
	}

	private static void finishMinigame() {
		new StringBuffer().append("/EndMinigame").append(
				levelIndex / 10 + 1).toString();
		releaseResources();
		bonusAvailable = true;
		itemKeys = Constants.rewardLabels;
		itemIcons = Constants.rewardIcons;
		cachedItems = new String[3];
		lastItemIndex = 0;
		firstVisibleItem = 0;

		if (bonusAvailable) {
			lastRevealRow = 2;
		} else {
			lastRevealRow = 1;
		}

		animLoader = new Animation(38);
		animLoader.stopAtEnd = true;
		cachedItems[0] = new StringBuffer().append(goldCollected).append("/")
				.append(goldTotal).toString();

		// Started from the minigame menu (returnToMenu), nothing is paid and the row shows 0.
		// After a level the gold is added to the score and paid out as in finishLevel.
		if (!returnToMenu) {
			GameState.instance.score += goldCollected;
		}

		cachedItems[1] = new StringBuffer().append("").append(
				GameState.instance.score).toString();

		if (bonusAvailable) {
			if (!returnToMenu) {
				int p;
				if ((p = goldCollected) > 0) {
					cachedItems[2] = "+";
				} else {
					cachedItems[2] = "";
				}

				cachedItems[2] = new StringBuffer().append(cachedItems[2])
						.append(p).toString();

				// a negative bank balance is paid off first
				if (GameState.instance.bankAccount.get() < 0) {
					if (-GameState.instance.bankAccount.get() > p) {
						GameState.instance.bankAccount.add(p);
					} else {
						GameState.instance.goldPurse.add(p + GameState.instance.bankAccount.get());
						GameState.instance.bankAccount.set(0);
					}
				} else {
					GameState.instance.goldPurse.add(p);
				}
			} else {
				cachedItems[2] = "0";
			}
		}

		loadAnims();
	}

	private static void finishDeath() {
		new StringBuffer().append("/DeathLevel").append(levelIndex + 1)
				.toString();
		releaseResources();
		itemKeys = Constants.statLabels;
		itemIcons = Constants.statIcons;
		cachedItems = new String[6];
		lastItemIndex = 0;
		firstVisibleItem = 0;
		// Six rows: gold, crystals, enemies, total score, all-gold count and points.
		lastRevealRow = 5;
		animLoader = new Animation(38);
		animLoader.stopAtEnd = true;
		cachedItems[0] = new StringBuffer().append(goldCollected).append("/")
				.append(goldTotal).toString();
		cachedItems[1] = new StringBuffer().append(crystalsCollected).append("/")
				.append(crystalTotal).toString();
		cachedItems[2] = new StringBuffer().append(enemiesKilled).append("/")
				.append(enemyTotal).toString();
		cachedItems[3] = new StringBuffer().append("").append(
				GameState.instance.score).toString();
		cachedItems[4] = new StringBuffer().append("").append(
				sumLevelStat(2)).toString();
		int p = sumAllLevelPoints();
		cachedItems[5] = new StringBuffer().append("").append(p).toString();
		loadAnims();
	}

	private static void openShop()
	{
		if(fromGameMenu)
			unloadAnims();
		else Animation.unloadBank(14);
		screenId = 47;
		Animation.loadBank("/anims", 13);
		arrowWidth = Animation.getBoundsWidth(13313, 0);
		arrowStep = Animation.getBoundsWidth(13313, 1);
		shopWidth = Animation.getBoundsWidth(13314, 0);
		shopX = MainCanvas.screenWidth - shopWidth >> 1;
		int[] pos = Layout.unpack(45);
		setRegionRect(12, shopX + pos[0], pos[1], pos[2], pos[3]);
		int[] pos1 = Layout.unpack(46);
		setRegionRect(13, shopX + pos1[0], pos1[1], pos1[2], pos1[3]);
		int[] pos2 = Layout.unpack(47);
		setRegionRect(14, shopX + pos2[0], pos2[1], pos2[2], pos2[3]);
		int[] pos3 = Layout.unpack(48);
		setRegionRect(15, shopX + pos3[0], pos3[1], pos3[2], pos3[3]);
		int[] pos4 = Layout.unpack(49);
		setRegionRect(16, shopX + pos4[0], pos4[1], pos4[2], pos4[3]);
		int w = contentWidth = snapToGrid(MainCanvas.screenWidth);
		contentX = MainCanvas.screenWidth - w >> 1;
		contentHeight = clampToGrid(MainCanvas.screenHeight >> 1);
		contentY = MainCanvas.screenHeight - contentHeight >> 1;
		int slots;
		if((slots = (MainCanvas.screenWidth - (arrowWidth << 1)) / arrowStep) < 0)
			slots = 0;
		gridWidth = (arrowWidth << 1) + slots * arrowStep;
		variantListX = (MainCanvas.screenWidth - gridWidth >> 1) + (arrowStep << 1);
		variantListWidth = gridWidth - (arrowStep << 2);
		variantListTop = arrowStep;
		variantListHeight = (menuSpacing = Animation.getBoundsHeight(13313, 1)) - (arrowStep << 1);
		shopCategory = 1;
		setupShopTitle();
		setLayout(contentY, contentWidth, contentHeight);
		leftSprite = new Animation(13312);
		(animPanel = new Animation(13315)).stopAtEnd = true;
	}

	private static byte tabToCategory(int tab)
	{
		// Tabs 1 to 5 give categories 1, 3, 4, 0 and 2; anything else gives -1.
		switch(tab)
		{
		case 1:
			return 1;
		case 2:
			return 3;
		case 3:
			return 4;
		case 4:
			return 0;
		case 5:
			return 2;
		default:
			return -1;
		}
	}

	private static void initPrices()
	{
		unlockPrices[0] = 200;
		unlockPrices[1] = 220;
		unlockPrices[2] = 240;
		unlockPrices[3] = 260;
		unlockPrices[4] = 280;
		goldPrice = 100;
	}

	private static void showSendingScreen()
	{
		mainMenu.setup(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, Strings.get("SENDING"), 1, listFont, greyFont);
		mainMenu.centerVertically();
		try
		{
			Main.canvas.refresh();
			MathUtil.sleep(20L);
			return;
		}
		catch(Throwable error)
		{
			return;
		}
	}

	private static void showSendingOverlay()
	{
		dialog.setup(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, Strings.get("SENDING"), 1, listFont, greyFont);
		dialog.centerVertically();
		try
		{
			Main.canvas.refresh();
			MathUtil.sleep(20L);
			return;
		}
		catch(Throwable error)
		{
			return;
		}
	}

	private static void returnToMainMenu()
	{
		animPanel = null;
		leftSprite = null;
		Animation.unloadBank(13);
		if(fromGameMenu)
		{
			loadAnims();
			updateOptionIcons();
			ColumnBoard.selectByKind(2);
			screenId = 1;
		}
		else
		{
			openAchievements();
			updateRankText();
			dialogOpen = true;
			screenId = 15;
		}
	}

	private static void showNewAchievementDialog()
	{
		// Only the locked icon and the 40 achievement frames are loaded when the bank is not
		// already present.
		if(!Animation.hasBank(14))
		{
			screenId = 47;
			Animation.loadData("/anims", 14);
			Animation.assignFrameSlots(14338, 4, 1);
			for(int i = 0; i < 40; i++)
				Animation.assignFrameSlots(14338, i + 5, 1);
			Animation.loadImages("/anims", 14);
		}
		showRankDialog(true);
		achievementsClosing = false;
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		if(command == cancelCommand)
		{
			inputAccepted = false;
			awaitingInput = false;
			return;
		}
		if(command == okCommand)
		{
			// OK with an empty number is ignored and the form stays open.
			if((enteredPhone = phoneField.getString().trim()).length() == 0)
				return;
			inputAccepted = true;
			awaitingInput = false;
		}
	}

	private static boolean showTellFriendForm()
	{
		Form form = new Form(Strings.get("TELL_FRIEND"));
		okCommand = new Command(Strings.get("OK"), Command.OK, 1);
		cancelCommand = new Command(Strings.get("CANCEL"), Command.CANCEL, 2);
		form.addCommand(okCommand);
		form.addCommand(cancelCommand);
		form.setCommandListener(Main.engine);
		phoneField = new TextField(Strings.get("PHONE"), "", 25, TextField.PHONENUMBER);
		form.append(phoneField);
		awaitingInput = true;
		MainCanvas.showDisplay(form);
		// Blocks this thread, polling every 30 ms, until commandAction ends the input.
		while(awaitingInput)
			MathUtil.sleep(30L);
		MainCanvas.showDisplay(null);
		return inputAccepted;
	}

	private static void clearKeyStates()
	{
		controlPressed[7] = false;
		controlPressed[6] = false;
		controlPressed[5] = false;
		controlPressed[4] = false;
		controlPressed[1] = false;
		controlPressed[0] = false;
		controlPressed[3] = false;
		controlPressed[2] = false;
	}

	private static void drawScrollArrows(Graphics graphics, ScrollMenu scroll)
	{
		if(scroll.scrollOffset > 0)
			drawArrowIcon(graphics, MainCanvas.screenWidth >> 1, scroll.top - (borderSize >> 1), 1);
		if(scroll.scrollOffset + scroll.visibleLength < scroll.totalLength)
			drawArrowIcon(graphics, MainCanvas.screenWidth >> 1, scroll.top + scroll.visibleLength - (borderSize >> 1), -1);
	}

	private static void loadLocaleMenu(int languageIndex)
	{
		try
		{
			String path = "/trans/translateloc";
			if(Main.languageCount == 1 && languageIndex == -1)
			{
				Strings.load(path, true);
				LocaleList.select(0);
			}
			else if(Main.languageCount != 1)
			{
				Strings.loadLanguage(path, Main.languageIndex, true);
				String[] locales = LocaleList.getCodes();
				for(int i = 0; i < locales.length; i++)
					if(locales[i].equals(Main.localeCodes[Main.languageIndex]))
					{
						LocaleList.select(i);
						break;
					}
			}
			// Column 3 is rebuilt with the items the loaded language offers.
			if(friendState == 0)
			{
				tellFriendEnabled = LevelLoader.canTellFriend() && Strings.getInt("FRIEND", 0) == 1;
				ColumnBoard.trimColumn(3);
				if(tellFriendEnabled)
					ColumnBoard.addCell(3, 11, 11);
				if(Input.getLinkUrl(2) != null)
					ColumnBoard.addCell(3, 12, 12);
				if(Input.getLinkUrl(1) != null)
					ColumnBoard.addCell(3, 13, 13);
				if(Input.getLinkUrl(0) != null)
					ColumnBoard.addCell(3, 15, 25);
				if(LevelLoader.canShowExtras() && Input.hasFeature(256L))
					ColumnBoard.addCell(3, 14, 14);
			}
			return;
		}
		catch(Exception error)
		{
			return;
		}
	}

	private static void buildLanguageMenu()
	{
		layoutMenu(Main.languageCount);
		for(int i = 0; i < Main.languageCount; i++)
		{
			mainMenu.addItem(Strings.get(Main.languageNameKeys[i]), i);
			if(Main.languageIndex == i)
			{
				mainMenu.select(i);
				// The current language is selected and disabled.
				mainMenu.setFlag(i, false);
			}
		}
		mainMenu.centerVertically();
	}

	private static void layoutMinigameButtons(boolean show)
	{
		setLayout(margin >> 2, MainCanvas.screenWidth - 10, MainCanvas.screenHeight - margin);
		if(show)
		{
			int gap;
			int inset;
			int rowStep;
			// Landscape: three buttons in the first row and two centred below. Portrait: rows of
			// two, two and one.
			if(MainCanvas.screenWidth > MainCanvas.screenHeight)
			{
				gap = boxW - buttonWidth * 3 >> 2;
				inset = boxW - gap - (buttonWidth << 1) >> 1;
				rowStep = (boxH - (buttonHeight << 1)) / 3;
				for(int i = 0; i < 5; i++)
					if(i < 3)
					{
						buttonPositions[i][0] = boxX + gap * (i + 1) + buttonWidth * i;
						buttonPositions[i][1] = boxY + rowStep;
					}
					else
					{
						buttonPositions[i][0] = boxX + inset + buttonWidth * (i - 3) + gap * (i - 3);
						buttonPositions[i][1] = boxY + (rowStep << 1) + buttonHeight;
					}
			}
			else
			{
				gap = (boxW - (buttonWidth << 1)) / 3;
				inset = boxW - buttonWidth >> 1;
				rowStep = boxH - buttonHeight * 3 >> 2;
				for(int i = 0; i < 5; i++)
					if(i < 2)
					{
						buttonPositions[i][0] = boxX + gap * (i + 1) + buttonWidth * i;
						buttonPositions[i][1] = boxY + rowStep;
					}
					else if(i < 4)
					{
						buttonPositions[i][0] = boxX + gap + buttonWidth * (i - 2) + gap * (i - 2);
						buttonPositions[i][1] = boxY + (rowStep << 1) + buttonHeight;
					}
					else
					{
						buttonPositions[i][0] = boxX + inset;
						buttonPositions[i][1] = boxY + rowStep * 3 + (buttonHeight << 1);
					}
			}
			setRegionRect(67, buttonPositions[0][0], buttonPositions[0][1], buttonWidth, buttonHeight);
			setRegionRect(68, buttonPositions[1][0], buttonPositions[1][1], buttonWidth, buttonHeight);
			setRegionRect(69, buttonPositions[2][0], buttonPositions[2][1], buttonWidth, buttonHeight);
			setRegionRect(70, buttonPositions[3][0], buttonPositions[3][1], buttonWidth, buttonHeight);
			setRegionRect(71, buttonPositions[4][0], buttonPositions[4][1], buttonWidth, buttonHeight);
		}
	}

	private static void drawLanguageList(Graphics graphics)
	{
		mainMenu.draw(graphics);
		drawBox(graphics);
		drawIndicator(graphics, mainMenu);
		mainMenu.draw(graphics);
		drawScrollArrows(graphics, mainMenu);
	}

	private static void layoutTouchZones()
	{
		switch(joystickMode)
		{
		case 1:
		{
			// Edge-zone mode: side strips for left and right, a bottom strip for down, top corners
			// for the diagonals, the top centre for up, and the middle for fire. On tall screens
			// everything is pushed down by two margins.
			int edge = margin << 1;
			int inset = margin << 1;
			int offset = 0;
			if(displayHeight > displayWidth)
				offset = margin << 1;
			setRegionRect(19, 0, inset + offset, edge, MainCanvas.screenHeight - (inset << 1) - offset);
			setRegionRect(20, MainCanvas.screenWidth - edge, inset + offset, edge, MainCanvas.screenHeight - inset - margin - offset);
			setRegionRect(18, 0, MainCanvas.screenHeight - inset, MainCanvas.screenWidth - buttonSpacing, inset);
			setRegionRect(23, edge, inset + offset, MainCanvas.screenWidth - (edge << 1), MainCanvas.screenHeight - (inset << 1) - offset);
			setRegionRect(17, edge, 0, MainCanvas.screenWidth - (edge << 1), inset + offset);
			setRegionRect(21, 0, 0, edge, inset + offset);
			setRegionRect(22, MainCanvas.screenWidth - edge, 0, edge, inset + offset);
			return;
		}
		case 2:
			setRegionRect(21, padX - padHalfWidth, padY - padHeight, padHalfWidth - padDiagonalOffset, padHeight - padLowerRowHeight);
			setRegionRect(17, padX - padUpHalfWidth, padY - padHeight, padUpHalfWidth << 1, padHeight - padLowerRowHeight);
			setRegionRect(22, padX + padDiagonalOffset, padY - padHeight, padHalfWidth - padDiagonalOffset, padHeight - padLowerRowHeight);
			setRegionRect(73, padX - padHalfWidth, padY - padHeight, padHalfWidth << 1, padHeight - padLowerRowHeight);
			setRegionRect(19, padX - padHalfWidth, padY - padLowerRowHeight, padHalfWidth, padLowerRowHeight);
			setRegionRect(20, padX, padY - padLowerRowHeight, padHalfWidth, padLowerRowHeight);
			if(MainCanvas.screenWidth >= 1024)
			{
				setRegionRect(18, padX + padHalfWidth, padY - padLowerRowHeight + padImage.getHeight(), specialX - (buttonSize >> 1) - (padHalfWidth << 1), padLowerRowHeight);
				setRegionRect(74, padX - padHalfWidth, padY, litImages[8].getWidth(), litImages[8].getHeight());
			}
			else
				setRegionRect(18, padX + padHalfWidth, padY - padLowerRowHeight, specialX - (buttonSize >> 1) - (padHalfWidth << 1), padLowerRowHeight);
			setRegionRect(23, fireX - (buttonSize >> 1), fireY - (buttonSize >> 1), buttonSize, buttonSize);
			setRegionRect(72, specialX - (buttonSize >> 1), specialY - (buttonSize >> 1), buttonSize, buttonSize);
			return;
		case 3:
			padRadius = padImage.getWidth() >> 1;
			knobRadius = knobImage.getWidth() >> 1;
			buttonSize = fireImage.getWidth();
			offsetX = 0;
			offsetY = padRadius;
			rightPad = knobRadius;
			topPad = knobRadius;
			bottomMargin = margin;
			padX = padRadius + offsetY;
			if(MainCanvas.screenWidth >= 1024)
			{
				bottomPad = knobRadius;
				padY = MainCanvas.screenHeight - padRadius - offsetY - bottomPad;
			}
			else
			{
				bottomPad = 0;
				padY = MainCanvas.screenHeight - padRadius - offsetY;
			}
			// Jump above special on the right, fire left of special, and the pad in the
			// bottom-left corner.
			jumpX = specialX = MainCanvas.screenWidth - (buttonSize >> 1) - rightPad;
			fireX = jumpX - buttonSize - topPad;
			fireY = specialY = MainCanvas.screenHeight - (buttonSize >> 1) - bottomMargin;
			jumpY = specialY - buttonSize - topPad;
			setRegionRect(21, 0, 0, 0, 0);
			setRegionRect(22, 0, 0, 0, 0);
			setRegionRect(19, 0, padY - padRadius - offsetY, offsetY + padRadius, offsetY + padRadius << 1);
			setRegionRect(20, padX, padY - padRadius - offsetY, offsetY + padRadius, offsetY + padRadius << 1);
			setRegionRect(18, 0 + offsetY, padY, padRadius << 1, offsetY + padRadius);
			setRegionRect(23, fireX - (buttonSize >> 1), fireY - (buttonSize >> 1), buttonSize, buttonSize);
			setRegionRect(72, specialX - (buttonSize >> 1), specialY - (buttonSize >> 1), buttonSize, buttonSize);
			setRegionRect(17, jumpX - (buttonSize >> 1), jumpY - (buttonSize >> 1), buttonSize, buttonSize);
		default:
		}
	}

	private static int getTouchedZone()
	{
		if(KeyState.isPointerInRegion(73))
		{
			if(KeyState.isPointerInRegion(17))
				return 17;
			if(KeyState.isPointerInRegion(21))
				return 21;
			if(KeyState.isPointerInRegion(22))
				return 22;
			// Between the zone rectangles the split follows a diagonal. It runs from the top of
			// the row at padX - padDiagonalOffset down to its bottom at padX - padUpHalfWidth,
			// mirrored on the right. Above the line is up, below it the diagonal. Multiplying by
			// 100 before the division keeps two decimals in integer maths.
			if(KeyState.pointerX < padX)
			{
				if(100 * KeyState.pointerY < 100 * (KeyState.pointerX - (padX - padDiagonalOffset)) * (padHeight - padLowerRowHeight) / (padDiagonalOffset - padUpHalfWidth) + (padY - padHeight) * 100)
					return 17;
				return 21;
			}
			if(100 * KeyState.pointerY < 100 * (KeyState.pointerX - (padX + padDiagonalOffset)) * (padHeight - padLowerRowHeight) / (padUpHalfWidth - padDiagonalOffset) + (padY - padHeight) * 100)
				return 17;
			return 22;
		}
		return -1;
	}

	private static boolean isTouchOnPadDown()
	{
		int half = padImage.getWidth() >> 1;
		if(KeyState.pointerY < padY || KeyState.pointerY > padY + half && (KeyState.pointerX < padX - half || KeyState.pointerX > padX + half) || KeyState.pointerX < padX - (half >> 1) || KeyState.pointerX > padX + (half >> 1))
			return false;
		// The down wedge lies below padY: a point dx pixels from padX must be at least 2 * dx
		// below padY. Example: 10 pixels right of the centre needs padY + 20 or lower. Points
		// farther than a quarter of the pad width from padX are rejected first.
		if(KeyState.pointerX < padX)
		{
			if(KeyState.pointerY < padY + (padX - KeyState.pointerX << 1))
				return false;
			return true;
		}
		if(KeyState.pointerY < padY + (KeyState.pointerX - padX << 1))
			return false;
		return true;
	}

	public static void playSound(int soundId)
	{
		if(soundOn && !onlyMusic)
		{
			// Repeats are held back: 500 ms after sounds 14 or 15 when gating, sound 25 or (with
			// bp1Reset) 2 repeated within 500 ms, and 1600 ms after sound 17 on level 24. Sound 19
			// is skipped while dirty.
			if(gatingEnabled && (lastSoundId == 15 || lastSoundId == 14) && System.currentTimeMillis() - lastSoundTime < 500L)
				return;
			if(soundId == 19 && dirty)
				return;
			if(lastSoundId == 25 && soundId == lastSoundId && System.currentTimeMillis() - lastSoundTime < 500L)
				return;
			if(levelIndex == 24 && lastSoundId == 17 && System.currentTimeMillis() - lastSoundTime < 1600L)
				return;
			if(bp1Reset && lastSoundId == 2 && soundId == lastSoundId && System.currentTimeMillis() - lastSoundTime < 500L)
				return;
			soundManager.play(soundId, 1);
			lastSoundId = soundId;
			lastSoundTime = System.currentTimeMillis();
		}
	}

	private static void playTalkSound(int soundId, int loops)
	{
		if(soundOn && !onlyMusic)
			soundManager.play(29, -1);
	}

	private static void playMusic(byte soundId, int loops)
	{
		if(soundOn)
		{
			// A different track stops the old one first. musicId is recorded even with sound off.
			if(musicId >= 0 && musicId != soundId)
				if(gameOver)
					soundManager.stopAll();
				else soundManager.stop(musicId);
			if(!exiting)
				soundManager.play(soundId, -1);
			musicPlaying = true;
		}
		musicId = soundId;
	}

	public final void onResume()
	{
		exiting = false;
		musicResumeDelay = 5;
		musicResumePending = true;
	}

	public static void stopSound(byte soundId)
	{
		if(soundId < 0)
			return;
		// With gameOver set every sound stops, not just this one.
		if(gameOver)
			soundManager.stopAll();
		else soundManager.stop(soundId);
		musicId = -1;
		musicPlaying = false;
	}

	private static void playStateSound()
	{
		if(!interactive && !onlyMusic)
			return;
		if(minigameMode)
		{
			playMusic((byte) 37, -1);
			return;
		}
		// Level 15 always gets track 38. Otherwise scenery banks 1 and 4 use 38, 2 uses 34, 3 uses
		// 35 and 16 uses 36, and any other bank plays nothing.
		if(levelIndex != 15)
			switch(Animation.sceneryBank)
			{
			default:
				return;
			case 1:
			case 4:
				break;
			case 3:
				playMusic((byte) 35, -1);
				return;
			case 2:
				playMusic((byte) 34, -1);
				return;
			case 16:
				playMusic((byte) 36, -1);
				return;
			}
		playMusic((byte) 38, -1);
	}

	private static void loadProfileData()
	{
		if((currentProfile = LevelLoader.getInt("currentProfileInd", currentProfile)) != -1)
		{
			resetScores();
			String scoreText;
			if((scoreText = LevelLoader.getString("scores", (String) null)) != null)
			{
				// Format written by saveProfile: ten "name:points|" entries, such as
				// "PLAYER:120|EMPTY:0|...". All ten must be present.
				String[] entries = MathUtil.split(scoreText, '|');
				for(int i = 0; i < 10; i++)
				{
					String[] parts = MathUtil.split(entries[i], ':');
					localNames[i] = parts[0];
					localPoints[i] = Integer.parseInt(parts[1]);
				}
			}
			nameEntered = LevelLoader.getBoolean("nameEntered", false);
			SoundManager.vibration = (vibraMode = (byte) LevelLoader.getInt("vibraOn", 0)) == 1;
			paused = LevelLoader.getBoolean("fullGraph", false);
			Profiles.select(currentProfile);
			Main.languageIndex = GameState.instance.languageIndex;
			playerName = Profiles.getName(currentProfile);
		}
		else
		{
			resetScores();
			nameEntered = false;
			Profiles.create(playerName);
			currentProfile = Profiles.currentIndex();
			saveProfile();
		}
	}

	private static void saveProfile()
	{
		LevelLoader.putInt("currentProfileInd", currentProfile);
		String scoreText = "";
		for(int i = 0; i < 10; i++)
			scoreText = new StringBuffer().append(scoreText).append(localNames[i]).append(":").append(localPoints[i]).append("|").toString();
		LevelLoader.putString("scores", scoreText);
		LevelLoader.putBoolean("nameEntered", nameEntered);
		LevelLoader.putInt("vibraOn", vibraMode);
		LevelLoader.putBoolean("fullGraph", paused);
		LevelLoader.save();
	}

	private static void deleteProfile(int profileIndex)
	{
		int count;
		// The last profile is never deleted.
		if((count = Profiles.count()) < 2)
			return;
		Profiles.select(profileIndex);
		Profiles.removeCurrent();
		if(Profiles.currentIndex() == -1)
			Profiles.select(0);
		currentProfile = Profiles.currentIndex();
		playerName = GameState.instance.getProfileName();
		if(Main.languageIndex != GameState.instance.languageIndex && Main.languageIndex != -1 && Main.isLoaded)
		{
			Main.languageIndex = GameState.instance.languageIndex;
			loadLocaleMenu(1);
		}
		saveProfile();
	}

	public static void showMessage(String messageText, String smsNumber, String smsText, String url)
	{
		bonusActive = true;
		messageLines = null;
		bonusReady = false;
		(messageLines = new String[4])[0] = messageText;
		messageLines[1] = smsNumber;
		messageLines[2] = smsText;
		messageLines[3] = url;
		bonusReady = smsNumber != null && smsText != null;
		showExtraButton = false;
		String text = messageText != null ? messageText : Strings.get("ABOUTTEXT");
		setLayout(0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
		setupTextBox(dialog, Font.format(text, new Object[] { new StringBuffer().append(LevelLoader.showsVersionDot() ? "." : "").append(Main.appVersion).append(".").toString() }));
		screenId = 4;
	}

	private static void resetScores()
	{
		localNames = new String[10];
		localPoints = new int[10];
		localRanks = new int[10];
		for(int i = 0; i < 10; i++)
		{
			localNames[i] = "EMPTY";
			localRanks[i] = i + 1;
			localPoints[i] = 0;
		}
	}

	/**
	 * Keeps ten local names sorted by points, highest first. A score of 0 is ignored. A known name
	 * is only ever raised. A new name replaces the last row only if it scores at least as much.
	 * Example: a new 50 against a last row of 40 takes that row and is sorted upward.
	 */
	public static void addScore(String name, int score)
	{
		if(score == 0)
			return;
		int slot = -1;
		for(int i = 0; i < localPoints.length; i++)
			if(localNames[i].equals(name))
			{
				slot = i;
				break;
			}
		if(slot >= 0)
		{
			if(localPoints[slot] > score)
				return;
			localPoints[slot] = score;
		}
		else
		{
			if(localPoints[localPoints.length - 1] > score)
				return;
			localNames[localNames.length - 1] = name;
			localPoints[localPoints.length - 1] = score;
		}
		for(int i = 0; i < localPoints.length - 1; i++)
			for(int j = i + 1; j < localPoints.length; j++)
				if(localPoints[j] > localPoints[i])
				{
					int tmpPoints = localPoints[i];
					String tmpName = localNames[i];
					localPoints[i] = localPoints[j];
					localNames[i] = localNames[j];
					localPoints[j] = tmpPoints;
					localNames[j] = tmpName;
				}
	}

	private static void spendGold(int amount)
	{
		// The bank pays while it stays above zero. Otherwise the bank is emptied and the purse
		// pays the rest. Example: a bank of 50 and an amount of 80 leave the bank at 0 and take 30
		// from the purse. A negative bank adds its debt to what the purse pays.
		if(GameState.instance.bankAccount.get() - amount > 0)
			GameState.instance.bankAccount.subtract(amount);
		else
		{
			GameState.instance.goldPurse.subtract(amount - GameState.instance.bankAccount.get());
			GameState.instance.bankAccount.set(0);
		}
	}

	private static void restoreSize()
	{
		MainCanvas.screenWidth = savedWidth;
		MainCanvas.screenHeight = savedHeight;
		savedHeight = -1;
		savedWidth = -1;
		if(screenId != 0 && screenId != 6)
		{
			// Applies the size saved while another display was shown and asks for the music
			// restart.
			exiting = false;
			if(Main.engine != null)
				Main.engine.musicResumePending = true;
		}
	}

	private static void loadScreenTable(int pixelHeight, int pixelWidth)
	{
		DataReader reader = new DataReader(MathUtil.openResource("/dnach"));
		String line = "";
		String spec = "";
		while(line != null)
			try
			{
				if((line = reader.readLine()) == null)
					continue;
				if(!line.startsWith("SCRNNDXS"))
					continue;
				// Line format "SCRNNDXS: WxH,WxH,..."; the list starts two characters after the
				// colon.
				spec = line.substring(line.indexOf(":") + 2);
				break;
			}
			catch(IOException ioe)
			{
				System.out.println("!!! dnach Error");
				ioe.printStackTrace();
			}
		MathUtil.close(reader);
		String[] parts = null;
		if(spec.length() > 0)
			parts = MathUtil.split(spec, ',');
		joystickMode = Strings.getInt("JSTK", 0);
		if(parts != null)
		{
			screenSetIndex = parts.length;
			int[][] table = new int[parts.length][2];
			for(int i = 0; i < parts.length; i++)
			{
				int indexOf = parts[i].indexOf("x");
				table[i][0] = Integer.parseInt(parts[i].substring(0, indexOf));
				table[i][1] = Integer.parseInt(parts[i].substring(indexOf + 1, parts[i].length()));
				// The first size that covers the screen wins. Example: "176x208,240x320" on 240 by
				// 320 gives 1. If none covers it, the index is the entry count.
				if(pixelHeight <= table[i][1] && pixelWidth <= table[i][0])
				{
					screenSetIndex = i;
					return;
				}
			}
		}
	}

	private static void setFontPaths()
	{
		if(MainCanvas.screenWidth == 640)
		{
			dataPrefix = "/fonts/";
			fontDir = "/other/640/";
			return;
		}
		dataPrefix = "/fonts/";
	}

	private static boolean hasLinkItems()
	{
		if(LevelLoader.canTellFriend() && Strings.getInt("FRIEND", 0) == 1 || Input.getLinkUrl(2) != null || Input.getLinkUrl(1) != null || Input.getLinkUrl(0) != null || Input.hasFeature(256L))
			return true;
		return false;
	}

    // Start-up, step 1 (Main.run): the device, the language pack and the global settings.
    public final void loadSettings() {
        regionRects = new long[75];
        touchScreen = Main.canvas.hasPointerEvents();
        alternateMode = true;
        interactive = true;
        soundOn = true;
        Main.appVersion = Main.instance.getAppProperty("MIDlet-Version");
        Strings.load("/trans/translateloc", true);
        Main.localeCodes = LocaleList.getCodes();
        Main.languageCount = Main.localeCodes.length;
        Main.languageNameKeys = new String[Main.languageCount];
        for (int i = 0; i < Main.languageCount; i++) {
            Main.languageNameKeys[i] = "LANG_" + Main.localeCodes[i].toUpperCase();
        }
        // The key string's last character fills the grid's last cell, which the name screen uses
        // to delete.
        abcKey = Strings.get("ABC", "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789<");
        playerName = Strings.get("DEFNAME", "PLAYER");
        loadProfileData();
        if (Main.languageIndex >= 0) {
            Strings.loadLanguage("/trans/translateloc", Main.languageIndex, true);
        }
    }

    // Start-up, step 2: screen set, fonts, sound, common art, layout and the main menu board.
    public final void loadResources() {
        loadingSpinner = new Particle(Particle.SPINNER);
        perkButtonSprite = new Animation(2);
        loadScreenTable(MainCanvas.screenHeight, MainCanvas.screenWidth);
        setFontPaths();
        listFont = new Font(dataPrefix + "list.fnt");
        greyFont = new Font(dataPrefix + "grey.fnt");
        smallFont = new Font(dataPrefix + "small.fnt");
        bodyFont = new Font(dataPrefix + "body.fnt");
        fontHeight = listFont.getHeight();
        soundManager = new SoundManager();
        mainMenu = new ScrollMenu();
        dialog = new ScrollMenu();
        Animation.loadBank("/anims", 0);
        loadAnims();
        buttonCursor = new Animation(12295);
        layoutScreen();
        if (joystickMode > 1) { // touch pad (JSTK 2) or drag joystick (3): their images, highlights lit0..lit11
            padImage = loadImage("/other/pad" + joystickMode);
            fireImage = loadImage("/other/fire");
            specialImage = loadImage("/other/special");
            for (int i = 0; i < 12; i++) {
                litImages[i] = loadImage("/other/lit" + i);
            }
            if (joystickMode == 3) {
                knobImage = loadImage("/other/knob");
                jumpImage = loadImage("/other/jump");
            } else { // the pad in the bottom-left corner, fire above-left of the special button
                padLowImage = loadImage("/other/padlow");
                padHalfWidth = padImage.getWidth() >> 1;
                padHeight = padImage.getHeight();
                buttonSize = fireImage.getWidth();
                padX = padHalfWidth;
                padY = MainCanvas.screenHeight - margin;
                specialX = MainCanvas.screenWidth - (buttonSize >> 1);
                specialY = padY - (buttonSize >> 1);
                fireX = specialX - buttonSize;
                fireY = specialY - buttonSize;
            }
        }
        layoutTouchZones();
        buttonWidth = Animation.getBoundsWidth(12294, 0);
        buttonHeight = Animation.getBoundsHeight(12294, 0);
        layoutMinigameButtons(true);
        initPrices();
        int[] b = Animation.computeBounds(12289, 16);
        setRegionRect(25, b[0], b[1], b[2], b[3]);
        b = Animation.computeBounds(12289, 17);
        setRegionRect(26, MainCanvas.screenWidth + b[0], b[1], b[2], b[3]);
        friendState = hasLinkItems() ? 0 : 1;
        ColumnBoard.init(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin, 12290, 12290);
        ColumnBoard.addColumn(1, 1);
        ColumnBoard.addCell(0, 2, 2);
        ColumnBoard.addCell(0, 5, 5);
        ColumnBoard.addCell(0, 6, 6);
        ColumnBoard.addCell(0, 10, 10);
        ColumnBoard.addColumn(3, 3);
        ColumnBoard.addCell(1, 8, 8);
        ColumnBoard.addCell(1, 9, 9);
        ColumnBoard.addCell(1, 17, 15);
        ColumnBoard.addColumn(7, 7);
        if (friendState == 0) {
            ColumnBoard.addColumn(0, 0);
        }
        ColumnBoard.addColumn(4, 4);
        ColumnBoard.addCell(4 - friendState, 18, 18);
        ColumnBoard.addCell(4 - friendState, 19, 20);
        ColumnBoard.addCell(4 - friendState, 20, 22);
        if (Main.languageCount > 1) {
            ColumnBoard.addCell(4 - friendState, 22, 23);
        }
        if (gameMode == 1) {
            ColumnBoard.addCell(4 - friendState, 24, paused ? 27 : 28);
        }
        loadLocaleMenu(Main.languageIndex);
        updateOptionIcons();
        ColumnBoard.selectByKind(2);
    }

    // Start-up, step 3: provider splash, logo, then the first question (language list or sound).
    public final void prepareStart() {
        if ((splashImage = loadImage("/other/splash")) != null) {
            screenId = 6;
            showFor(1500L);
            splashImage = null;
        }
        Animation.loadBank("/anims", 10);
        (animLoader = new Animation(10240)).stopAtEnd = true;
        screenId = 36;
        long end = System.currentTimeMillis() + 5000L;
        while (animLoader.playing && System.currentTimeMillis() < end) {
            showFor(40L);
        }
        animLoader = null;
        Animation.unloadBank(10);
        Main.isLoaded = true;
        if (Main.languageIndex == -1 && Main.languageCount > 1) {
            buildLanguageMenu();
            screenId = 61;
        } else {
            askSoundQuestion();
        }
    }

    private static void showFor(long millis) {
        Main.canvas.refresh();
        MathUtil.sleep(millis);
    }

    // The sound question (35), asked once the language is known.
    private static void askSoundQuestion() {
        setLayout(MainCanvas.screenHeight >> 2, MainCanvas.screenWidth, MainCanvas.screenHeight >> 1);
        setupTextBox(mainMenu, Strings.get("SOUND_Q"));
        screenId = 35;
    }

    // The graphics question (78), asked on the first launch after the sound question.
    private static void askGraphicsQuestion() {
        setLayout(MainCanvas.screenHeight >> 2, MainCanvas.screenWidth, MainCanvas.screenHeight >> 1);
        setupTextBox(mainMenu, Strings.get("GRAPH_Q"));
        screenId = 78;
    }

    public static void releaseMusic() {
        if (soundManager != null) {
            stopSound(musicId);
            soundManager.stopAll();
            soundManager.close();
            soundManager = null;
        }
        musicId = -1;
    }

    private static void updateStats() {
        updateTier();
        updateBarFill();
    }

    // After the growth banner: with the points of the next stage (100, then 300) the dragon enters it,
    // and the player takes on the look of its stage.
    private static void applyStatusChange() {
        if (nextStageReached()) {
            GameState.instance.stageIndex++;
            updateGrowthFlags();
        }
        player.updateIdleAnim();
    }

    // Whether the crystals (updateTier's total) have the next stage's points, 100 then 300, below stage 3.
    static boolean nextStageReached() {
        int stage = GameState.instance.stageIndex;
        return stage < 3 && earlierLevelPoints + crystalsCollected >= (stage == 1 ? 100 : 300);
    }

    // Number of achievements unlocked, shown as the medal on the achievements screen.
    private static int countUnlockedAchievements() {
        int count = 0;
        for (int i = 0; i < 40; i++) {
            if (GameState.instance.isAchievementUnlocked(i)) {
                count++;
            }
        }
        return count;
    }
}
