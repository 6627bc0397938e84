import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Constants, CommandListener {

   public static boolean paused = false;
   public static byte gameMode;
   private static boolean dialogOpen = false;
   public static boolean flashing = false;
   private static boolean hintShown = false;
   private static boolean bonusActive = false;
   private static boolean bonusReady = false;
   public static int difficulty;
   private static int centerX;
   private static int baseY;
   private static int barLeft, barTop, barRight, barBottom;
   private static Image bannerImage;
   private static Image buttonImage;
   private static Image joySide;
   private static Image joyLow;
   private static Image[] digitImages = new Image[12];
   private static int handX, handY;
   private static Image handImage;
   private static Image cursorImage;
   private static int cursorX = -1;
   private static int cursorY = -1;
   private static int menuCursor = 0;
   private Animation fontHolder;
   private static int[][] buttonPositions = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
   private static String playerName;
   public static byte keyState = -1;
   public static boolean dirty = false;
   public boolean dirty2 = false;
   public static Menu soundManager;
   public static int screenId = -1;
   private static Image pauseImage = null;
   private static boolean levelDrawn;                                  //Render-once guard

   private static int cellWidth;
   private static int cellHeight;
   private static int cellsPerRow;
   private static int lineCount;
   private static int cursorCol;
   private static int cursorRow;
   private static int lastCol;
   private static String abcKey;
   public static byte subState;
   public static Animation animLoader;
   public static int hudColor;
   private static int frameY;
   public static int menuWidth;
   private static int frameHeight;
   public static int borderWidth;
   private static int listTop;
   private static int cellX;
   private static int cellY;
   public static int frameX;
   private static Animation2 mapRenderer;
   public static int frameCounter2;
   public static int[] rect = new int[4];
   private static int borderSize;
   private static int bgX;
   private static int bgWidth;
   private static int layoutMode;
   private static int levelIndex3;
   private static boolean flagDone;
   private static int labelY;
   private static int rowHeight;
   private static int cursorSlide;
   private static int hudY;
   private static int hudX;
   private static String hudText;
   private static int hudType;
   private static int menuFrame;
   private static int menuX;
   private static int menuY;
   private static String perkText = "";
   private static int perkTextX = 0;
   private static int countdown;

   public static ScrollMenu mainMenu;
   private static ScrollMenu dialog;
   private static int[] savedScores;
   private static boolean[] controlPressed = new boolean[8];
   public static boolean[] activeFlags = new boolean[8];
   public static int displayWidth;
   public static boolean drawExtras;
   public static boolean inGame;
   public static boolean alternateMode;
   public static Actor player;
   private static int slideX, slideY;
   private static Animation animList;
   private static int bobOffset;
   public static int margin;
   private static int margin2;
   private static int menuX2;
   private static int shopWidth;
   private static int gridWidth;
   private static int gridX;
   private static int gridLeft;
   private static int menuTop;
   private static int boxX, boxY, boxW, boxH;
   private static Font smallFont2;
   public static Font smallFont;
   public static Font bodyFont;
   public static int fontHeight;
   private static boolean finished;
   private static int iconOffset;
   private static int barStartX;
   private static int barStep;
   private static int barSegments;
   private static int barX;
   private static int barFillOffset;
   private static int barY;
   private static int barMaxValue;
   private static int barFillWidth;
   private static Animation leftAnim;
   public static Animation activeSprite;
   public static Animation banner;
   private static int bannerY;
   public static boolean canEnter;
   public static boolean hasUpdate;
   private static int[] itemHeights = new int[6];
   private static int iconIndex;
   public static boolean flipFallback = false;
   private static Image noFlipImage = null;
   private static boolean showExtraButton = false;
   private static boolean hasFeature = false;

   // Draws the screen selected by screenId.
   public final void paint(Graphics graphics) {
      if (screenId == -1) {
         return;
      }
      if (flipFallback && screenId != 6) {
         if (noFlipImage == null) {
            try {
               noFlipImage = Image.createImage("/other/noflip.png");
               Thread.sleep(50L);
            } catch (Throwable err) {
            }
         }
         int cw = ((Displayable)Main.canvas).getWidth();
         int ch = ((Displayable)Main.canvas).getHeight();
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
         Actors.draw(graphics);
         if (inGame) {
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
         drawHud(graphics);
         if (screenId != 65 && screenId != 68 && screenId != 71 && screenId != 75) {
            dialog.draw(graphics);
            drawScrollbar(graphics, dialog);
         }else{
            mainMenu.draw(graphics);
            drawScrollbar(graphics, mainMenu);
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
         drawHud(graphics);
         mainMenu.draw(graphics);
         drawScrollbar(graphics, mainMenu);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 5:
         {
            if (levelDrawn) {
               return;
            }
            levelDrawn = true;
            renderHud(graphics);
            if (countdown > 0 && subState != -1 && player.speed > 0 && canEnter) {
               if (slideY > MainCanvas.screenHeight && (slideY -= 4) <= MainCanvas.screenHeight) {
                  slideY = MainCanvas.screenHeight;
               }
               animList.draw(graphics, slideX, slideY, 0);
            }
            boolean[] highlights = null;
            if (hasUpdate) {
               highlights = activeFlags;
            }else if (difficulty == 3 && (controlPressed[0] || controlPressed[7] || controlPressed[4] || controlPressed[5] || controlPressed[6])) {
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
            if (difficulty == 1 && highlights != null) {
               graphics.setColor(0x00FF00);
               graphics.setStrokeStyle(Graphics.DOTTED);
               for (int idx = 0; idx < highlights.length; ++idx) {
                  if (highlights[idx]) {
                     loadScoreRecord(idx + 17);
                     graphics.drawRoundRect(rect[0], rect[1], rect[2], rect[3], 20, 20);
                     graphics.drawRoundRect(rect[0] + 1, rect[1] + 1, rect[2] - 2, rect[3] - 2, 20, 20);
                  }
               }
               graphics.setStrokeStyle(Graphics.SOLID);
            }
            if (gameMode != 1 && canEnter && !Actor.debugMode) {
               Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 6, 0);
            }
            if (difficulty == 2 && drawExtras) {
               graphics.drawImage(bannerImage, centerX, baseY, Graphics.BOTTOM | Graphics.HCENTER);
               if (MainCanvas.screenWidth >= 1024) {
                  graphics.drawImage(joyLow, centerX, baseY, Graphics.TOP | Graphics.HCENTER);
               }
               if (GameState.instance.stageIndex == 3) {
                  graphics.drawImage(joySide, barRight, barBottom, Graphics.VCENTER | Graphics.HCENTER);
                  graphics.drawImage(buttonImage, barLeft, barTop, Graphics.VCENTER | Graphics.HCENTER);
               } else if (GameState.instance.stageIndex == 2) {
                  graphics.drawImage(joySide, barRight, barBottom, Graphics.VCENTER | Graphics.HCENTER);
               }
            }
            if (difficulty == 2 && highlights != null) {
               graphics.setColor(0x00FF00);
               for (int idx = 0; idx < highlights.length; ++idx) {
                  if (highlights[idx] && idx >= 0 && idx <= 7) {
                     if (idx != 1) {
                        if (idx == 6) {
                           graphics.drawImage(digitImages[idx], barLeft, barTop, Graphics.VCENTER | Graphics.HCENTER);
                        }else if (idx == 7) {
                           graphics.drawImage(digitImages[idx], barRight, barBottom, Graphics.VCENTER | Graphics.HCENTER);
                        }else{
                           graphics.drawImage(digitImages[idx], centerX, baseY, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                     }else{
                        graphics.setStrokeStyle(Graphics.DOTTED);
                        loadScoreRecord(idx + 17);
                        graphics.drawRoundRect(rect[0], rect[1], rect[2], rect[3], 20, 20);
                        graphics.drawRoundRect(rect[0] + 1, rect[1] + 1, rect[2] - 2, rect[3] - 2, 20, 20);
                        graphics.setStrokeStyle(Graphics.SOLID);
                     }
                  }
               }
            }
            if (difficulty == 3 && drawExtras) {
               graphics.drawImage(bannerImage, centerX, baseY, Graphics.VCENTER | Graphics.HCENTER);
               if (cursorX != -1 && cursorY != -1) {
                  graphics.drawImage(cursorImage, cursorX, cursorY, Graphics.VCENTER | Graphics.HCENTER);
               } else {
                  graphics.drawImage(cursorImage, centerX, baseY, Graphics.VCENTER | Graphics.HCENTER);
               }
               if (GameState.instance.stageIndex == 3) {
                  graphics.drawImage(joySide, barRight, barBottom, Graphics.VCENTER | Graphics.HCENTER);
                  graphics.drawImage(buttonImage, barLeft, barTop, Graphics.VCENTER | Graphics.HCENTER);
               } else if (GameState.instance.stageIndex == 2) {
                  graphics.drawImage(joySide, barRight, barBottom, Graphics.VCENTER | Graphics.HCENTER);
               }
               graphics.drawImage(handImage, handX, handY, Graphics.VCENTER | Graphics.HCENTER);
               if (highlights != null) {
                  if (highlights[0]) {
                     graphics.drawImage(digitImages[11], handX, handY, Graphics.VCENTER | Graphics.HCENTER);
                  }
                  if (highlights[7]) {
                     graphics.drawImage(digitImages[10], barRight, barBottom, Graphics.VCENTER | Graphics.HCENTER);
                  }
                  if (highlights[6]) {
                     graphics.drawImage(digitImages[9], barLeft, barTop, Graphics.VCENTER | Graphics.HCENTER);
                  }
               }
            }
            return;
         }
      case 6:
         if (pauseImage != null) {
            int cw = ((Displayable)Main.canvas).getWidth();
            int ch = ((Displayable)Main.canvas).getHeight();
            graphics.setClip(0, 0, cw, ch);
            graphics.setColor(Strings.getInt("ProvColor", 0));
            graphics.fillRect(0, 0, cw, ch);
            try {
               graphics.drawImage(pauseImage, cw >> 1, ch >> 1, Graphics.VCENTER | Graphics.HCENTER);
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
            smallFont2.drawString(graphics, playerName, MainCanvas.screenWidth >> 1, listTop, Graphics.HCENTER | Graphics.TOP);
            if ((frameCounter2 >> 3) % 2 != 0) {
               graphics.setColor(0xD6B10E);
               graphics.fillRect((MainCanvas.screenWidth >> 1) + (smallFont2.stringWidth(playerName) >> 1), listTop + smallFont2.getHeight(), smallFont2.stringWidth("A"), 3);
               graphics.setColor(0x8C4B04);
               graphics.drawRect((MainCanvas.screenWidth >> 1) + (smallFont2.stringWidth(playerName) >> 1), listTop + smallFont2.getHeight(), smallFont2.stringWidth("A"), 3);
            }
            int curX = cellX;
            int curY = cellY;
            for (int row = 0; row < lineCount; ++row) {
               for (int col = 0; col < cellsPerRow; ++col) {
                  if (row == lineCount - 1 && col > lastCol) {
                     break;
                  }
                  smallFont2.drawString(graphics, abcKey.substring(row * cellsPerRow + col, row * cellsPerRow + col + 1), curX + (cellWidth >> 1), curY + (cellHeight >> 1), Graphics.HCENTER | Graphics.BASELINE);
                  if (row * cellsPerRow + col == cursorRow * cellsPerRow + cursorCol) {
                     graphics.setColor(0xFFFFFF);
                     graphics.drawRect(curX + 1, curY + 1, cellWidth - 2, cellHeight - 2);
                  }
                  curX += cellWidth;
               }
               curX = cellX;
               if ((curY += cellHeight) >= clampToGrid(MainCanvas.screenHeight) - margin2 - cellHeight) {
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
         smallFont2.drawString(graphics, Strings.get("PAUSE"), MainCanvas.screenWidth >> 1, (MainCanvas.screenHeight >> 2) + (clampToGrid(MainCanvas.screenHeight >> 1) >> 1), Graphics.HCENTER | Graphics.BASELINE);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         return;
      case 9:
      case 64:
      case 67:
      case 70:
      case 74:
         drawBackdrop(graphics);
         drawHud(graphics);
         mainMenu.draw(graphics);
         return;
      case 10:
         {
            graphics.setColor(0x4CA9FF);
            graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            drawHud(graphics);
            int barTopY = boxH - Animation.getFrameHeight(35, 21) - (Animation.getFrameHeight(35, 21) >> 1);
            Animation.drawFrame(graphics, barX, barTopY, 35, 21, 2);
            int segmentX = barX + barStartX;
            for (int seg = 0; seg < barSegments; ++seg) {
               Animation.drawFrame(graphics, segmentX, barTopY, 35, 22, 2);
               segmentX += barStep;
            }
            Animation.drawFrame(graphics, segmentX, barTopY, 35, 23, 2);
            int filled = barMaxValue * Animation.loadProgress / 600;
            int emptyX = filled + barFillOffset;
            int emptyWidth;
            if ((emptyWidth = barMaxValue - filled) > 0) {
               graphics.setColor(0x000000);
               graphics.fillRect(emptyX, barTopY + barY, emptyWidth, barFillWidth);
            }
            mainMenu.draw(graphics);
            return;
         }
      case 11:
      case 48:
         {
            if (levelDrawn) {
               return;
            }
            levelDrawn = true;
            Animation.enabled = false;
            renderHud(graphics);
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
            if (leftAnim != null) {
               leftAnim.draw(graphics, 0, 0, hudColor);
            }
            if (activeSprite != null) {
               activeSprite.draw(graphics, displayWidth, 0, 0);
            }
            Animation.enabled = true;
            return;
         }
      case 12:
         if (levelDrawn) {
            return;
         }
         levelDrawn = true;
         Animation.enabled = false;
         renderHud(graphics);
         drawMessageBox(graphics);
         Animation.enabled = true;
         if (leftAnim != null) {
            leftAnim.draw(graphics, 0, 0, hudColor);
         }
         if (activeSprite != null) {
            activeSprite.draw(graphics, displayWidth, 0, 0);
         }
         drawMessageOverlay(graphics);
         return;
      case 13:
         drawScoreboard(graphics, false);
         if (Settings.isEnabled()) {
            Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 39, 0);
         }
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 11, 0);
         return;
      case 14:
         drawScoreboard(graphics, false);
         drawHud(graphics);
         drawIndicator(graphics, mainMenu);
         mainMenu.draw(graphics);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 15:
         if (dialogOpen) {
            return;
         }
         drawPlayScreen(graphics);
         if (Settings.isEnabled()) {
            Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 43, 0);
         }
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 11, 0);
         return;
      case 16:
         {
            drawTitleScreen(graphics);
            int iconX;
            switch(layoutMode ) {
            case 3:
            case 4:
               iconX = menuX2 + (shopWidth >> 1);
               break;
            case 5:
               iconX = menuX2 + shopWidth;
               break;
            default:
               iconX = menuX2;
               break;
            }
            if (frameCounter2 / 10 % 2 == 0) {
               Animation.drawFrame(graphics, iconX, 0, 13314, layoutMode, 0);
            }
            for (int i = 0; i < 5; ++i) {
               byte dir = keyToDirection(i + 1);
               if (!GameState.instance.unlocked[dir]) {
                  int frameIdx = i + 6;
                  int[] size = Layout.unpack(Animation.getFrameDelay(13314, frameIdx));
                  Animation.drawFrame(graphics, menuX2, 0, 13314, frameIdx, 0);
                  smallFont.drawString(graphics, "" + itemHeights[dir], menuX2 + size[0], size[1], Graphics.HCENTER | Graphics.BASELINE);
               }
            }
            mainMenu.draw(graphics);
            drawScrollArrows(graphics, mainMenu);
            int countValue = GameState.instance.bankAccount.value() < 0 ? 0 : GameState.instance.bankAccount.value();
            smallFont.drawString(graphics, "" + GameState.instance.goldPurse.value() + (countValue == 0 ? "" : " / " + countValue), MainCanvas.screenWidth >> 1, 0, Graphics.RIGHT | Graphics.TOP);
            Animation.drawFrame(graphics, MainCanvas.screenWidth + iconOffset >> 1, 0 + (smallFont.getHeight() >> 1), 34, iconIndex, 0);
            Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
            Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 11, 0);
            return;
         }
      case 17:
      case 18:
         drawTitleScreen(graphics);
         drawHud(graphics);
         mainMenu.draw(graphics);
         drawScrollbar(graphics, mainMenu);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 19:
         {
            drawTitleScreen(graphics);
            drawBar(graphics, gridWidth);
            int cy = mainMenu.getSelectedY() + (mainMenu.itemHeight >> 1);
            drawRankIcon(graphics, gridX - borderSize, cy, 2);
            drawRankIcon(graphics, gridX + gridLeft, cy, -2);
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
         drawTitleScreen(graphics);
         drawHud(graphics);
         mainMenu.draw(graphics);
         drawScrollbar(graphics, mainMenu);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 23:
         drawBackdrop(graphics);
         drawHud(graphics);
         Animation.drawAnimation(graphics, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, animLoader, hudColor);
         if (levelIndex3 > 0) {
            drawRankIcon(graphics, boxX + margin2, boxY + (boxH >> 1), -2);
         }
         if (levelIndex3 < GameState.instance.items.size() - 1) {
            drawRankIcon(graphics, boxX + boxW - margin2 - borderSize, boxY + (boxH >> 1), 2);
         }
         smallFont2.drawString(graphics, "" + (levelIndex3 + 1) + "/" + GameState.instance.items.size(), MainCanvas.screenWidth >> 1, (MainCanvas.screenHeight << 1) / 3, Graphics.HCENTER | Graphics.BOTTOM);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 11, 0);
         return;
      case 24:
      case 25:
         drawBackdrop(graphics);
         drawPanel(graphics, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
         bodyFont.drawString(graphics, Strings.get("LEVEL_DONE"), MainCanvas.screenWidth >> 1, margin2, Graphics.HCENTER | Graphics.TOP);
         drawItemList(graphics);
         if (finished) {
            if (flagDone) {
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
         bodyFont.drawString(graphics, Strings.get("LEVEL_DONE"), MainCanvas.screenWidth >> 1, margin2, Graphics.HCENTER | Graphics.TOP);
         drawItemList(graphics);
         drawHud(graphics);
         if (cursorSlide <= 0) {
            mainMenu.draw(graphics);
            return;
         }
         if ((frameCounter2 >> 2) % 2 == 0) {
            mainMenu.draw(graphics);
            return;
         }
         break;
      case 27:
         drawBackdrop(graphics);
         drawHud(graphics);
         Animation.drawFrame(graphics, buttonPositions[0][0], buttonPositions[0][1], 12294, isFlagSet(4, 0) ? 0 : 1, 2);
         Animation.drawFrame(graphics, buttonPositions[1][0], buttonPositions[1][1], 12294, isFlagSet(4, 1) ? 2 : 3, 2);
         Animation.drawFrame(graphics, buttonPositions[2][0], buttonPositions[2][1], 12294, isFlagSet(4, 2) ? 4 : 5, 2);
         Animation.drawFrame(graphics, buttonPositions[3][0], buttonPositions[3][1], 12294, isFlagSet(4, 3) ? 6 : 7, 2);
         Animation.drawFrame(graphics, buttonPositions[4][0], buttonPositions[4][1], 12294, isFlagSet(4, 4) ? 8 : 9, 2);
         if (!inGame || alternateMode) {
            fontHolder.draw(graphics, buttonPositions[menuCursor][0], buttonPositions[menuCursor][1], 1);
         }
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 11, 0);
         return;
      case 28:
         drawBackdrop(graphics);
         drawPanel(graphics, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
         bodyFont.drawString(graphics, Strings.get("LEVEL_DONE"), MainCanvas.screenWidth >> 1, margin2, Graphics.HCENTER | Graphics.TOP);
         drawItemList(graphics);
         bodyFont.drawString(graphics, hudText, hudY, hudX, Graphics.LEFT | Graphics.TOP);
         Animation.drawFrame(graphics, labelY - (iconOffset >> 1), hudX + (rowHeight >> 1), 34, hudType, 0);
         return;
      case 29:
         drawBackdrop(graphics);
         drawPanel(graphics, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
         bodyFont.drawString(graphics, Strings.get("GAME_OVER"), MainCanvas.screenWidth >> 1, margin2, Graphics.HCENTER | Graphics.TOP);
         drawItemList(graphics);
         if (finished) {
            Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
            return;
         }
         break;
      case 30:
         drawBackdrop(graphics);
         drawPanel(graphics, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
         bodyFont.drawString(graphics, Strings.get("MINIGAME"), MainCanvas.screenWidth >> 1, margin2, Graphics.HCENTER | Graphics.TOP);
         drawItemList(graphics);
         if (finished) {
            Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
            return;
         }
         break;
      case 31:
         drawBackdrop(graphics);
         drawPanel(graphics, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
         bodyFont.drawString(graphics, Strings.get("LEVEL_DONE"), MainCanvas.screenWidth >> 1, margin2, Graphics.HCENTER | Graphics.TOP);
         drawItemList(graphics);
         drawHud(graphics);
         dialog.draw(graphics);
         Animation.drawFrame(graphics, menuX, menuY + bobOffset, 14338, menuFrame, 1);
         drawCursorAt(graphics, menuX, menuY);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         return;
      case 32:
         {
            if (levelDrawn) {
               return;
            }
            levelDrawn = true;
            Animation.enabled = false;
            renderHud(graphics);
            Animation.enabled = true;
            drawHud(graphics);
            int boxTop = addMarginRight(boxY) + fontHeight * 3 + borderSize;
            int boxHeight = removeMarginsAlt(boxH) - fontHeight * 3 - borderSize;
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
            graphics.setClip(dialog.left + 5, boxTop, dialog.width + 1 - 10, boxTop);
            bodyFont.drawString(graphics, perkText, perkTextX, boxTop + 1 + (boxHeight >> 1) - (bodyFont.getHeight() >> 1), Graphics.VCENTER | Graphics.LEFT);
            graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            int textW;
            if ((textW = bodyFont.stringWidth(perkText)) > dialog.width - 10) {
               int step;
               if ((step = bodyFont.getHeight() / 6) == 0) {
                  step = 1;
               }
               if ((perkTextX -= step) + textW < dialog.width >> 1) {
                  graphics.setClip(dialog.left + 5, boxTop, dialog.width + 1 - 10, boxTop);
                  bodyFont.drawString(graphics, perkText, perkTextX + textW + (dialog.width >> 1), boxTop + 1 + (boxHeight >> 1) - (bodyFont.getHeight() >> 1), Graphics.VCENTER | Graphics.LEFT);
                  graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
               }
               if (perkTextX + textW < 0) {
                  perkTextX = perkTextX + textW + (dialog.width >> 1);
               }
            }
            Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
            return;
         }
      case 33:
         if (levelDrawn) {
            return;
         }
         levelDrawn = true;
         Animation.enabled = false;
         renderHud(graphics);
         Animation.enabled = true;
         drawHud(graphics);
         drawIndicator(graphics, dialog);
         dialog.draw(graphics);
         drawScrollArrows(graphics, dialog);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 34:
         if (levelDrawn) {
            return;
         }
         levelDrawn = true;
         Animation.enabled = false;
         renderHud(graphics);
         Animation.enabled = true;
         drawHud(graphics);
         dialog.draw(graphics);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 35:
      case 62:
      case 78:
         drawBackdrop(graphics);
         drawHud(graphics);
         mainMenu.draw(graphics);
         drawScrollbar(graphics, mainMenu);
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
         if (!animLoader.finished) {
            Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
            return;
         }
         break;
      case 38:
         drawInfoScreen(graphics);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 39:
         drawMenuScreen(graphics);
         drawScrollArrows(graphics, mainMenu);
         if (inGame) {
            if (Records.count() < 5 && Records.count() < 20) {
               Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 38, 0);
            }
            if (GameState.instance.hintAvailable && gameMode == 1) {
               Animation.drawFrame(graphics, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight - (margin >> 1), 12289, 26, 1);
            }
         } else {
            Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 39, 0);
         }
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 11, 0);
         return;
      case 40:
         drawBackdrop(graphics);
         drawHud(graphics);
         drawIndicator(graphics, dialog);
         dialog.draw(graphics);
         drawScrollArrows(graphics, dialog);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 41:
         drawBackdrop(graphics);
         drawHud(graphics);
         dialog.draw(graphics);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         break;
      case 42:
         drawTitleScreen(graphics);
         drawHud(graphics);
         mainMenu.draw(graphics);
         drawScrollbar(graphics, mainMenu);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         return;
      case 43:
      case 44:
      case 45:
         drawTitleScreen(graphics);
         drawBar(graphics, gridWidth);
         graphics.setColor(0x888888);
         graphics.drawRect(gridX, mainMenu.getSelectedY(), gridLeft, mainMenu.itemHeight);
         mainMenu.draw(graphics);
         drawHud(graphics);
         dialog.draw(graphics);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 46:
         {
            drawTitleScreen(graphics);
            drawBar(graphics, gridWidth);
            int cy = mainMenu.getSelectedY() + (mainMenu.itemHeight >> 1);
            drawRankIcon(graphics, gridX - borderSize, cy, 2);
            drawRankIcon(graphics, gridX + gridLeft, cy, -2);
            drawScrollArrows(graphics, mainMenu);
            mainMenu.draw(graphics);
            return;
         }
      case 47:
         graphics.setColor(0x000000);
         graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
         mapRenderer.draw(graphics, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1);
         return;
      case 49:
         graphics.setColor(0x4CA9FF);
         graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
         drawHud(graphics);
         mainMenu.draw(graphics);
         drawScrollbar(graphics, mainMenu);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         return;
      case 50:
         if (!drawFrame(graphics)) {
            return;
         }
         Animation.drawAnimation(graphics, MainCanvas.screenWidth >> 1, bannerY, banner, hudColor);
         dialog.draw(graphics);
         return;
      case 51:
      case 52:
         if (!drawFrame(graphics)) {
            return;
         }
         break;
      case 53:
      case 54:
         if (levelDrawn) {
            return;
         }
         levelDrawn = true;
         Animation.enabled = false;
         renderHud(graphics);
         Animation.enabled = true;
         drawHud(graphics);
         dialog.draw(graphics);
         drawScrollbar(graphics, dialog);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         if (screenId == 54) {
            Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         }
         if (screenId == 53 && hintShown) {
            Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
            return;
         }
         break;
      case 56:
         drawBackdrop(graphics);
         drawHud(graphics);
         drawIndicator(graphics, mainMenu);
         mainMenu.draw(graphics);
         drawScrollArrows(graphics, mainMenu);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 57:
         drawTitleScreen(graphics);
         drawHud(graphics);
         dialog.draw(graphics);
         Animation.drawFrame(graphics, menuX, menuY + bobOffset, 14338, menuFrame, 1);
         drawCursorAt(graphics, menuX, menuY);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         return;
      case 58:
         if (dialogOpen) {
            return;
         }
         drawPlayScreen(graphics);
         drawHud(graphics);
         dialog.draw(graphics);
         Animation.drawFrame(graphics, menuX, menuY + bobOffset, 14338, menuFrame, 1);
         drawCursorAt(graphics, menuX, menuY);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         return;
      case 59:
         drawBackdrop(graphics);
         drawHud(graphics);
         dialog.draw(graphics);
         drawScrollbar(graphics, dialog);
         Animation.drawFrame(graphics, 0, MainCanvas.screenHeight, 34, 15, 0);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 60:
      case 77:
         drawBackdrop(graphics);
         drawHud(graphics);
         dialog.draw(graphics);
         drawScrollbar(graphics, dialog);
         Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 14, 0);
         return;
      case 61:
         drawLanguageScreen(graphics);
         if (Main.languageIndex >= 0) {
            Animation.drawFrame(graphics, MainCanvas.screenWidth, MainCanvas.screenHeight, 34, 11, 0);
            return;
         }
         break;
      case 72:
         {
            drawBackdrop(graphics);
            drawHud(graphics);
            drawScrollbar(graphics, mainMenu);
            mainMenu.draw(graphics);
            int rowY = boxY + (boxH >> 1) - margin / 3;
            int rows = Settings.getMode() == 1 ? 1 : 3;
            for (int row = 1; row <= rows; ++row) {
               boolean french;
               if (Main.languageMode == 1) {
                  french = Device.getLanguage().equals("fr");
               } else {
                  french = Main.languages[Main.languageIndex].equals("fr");
               }
               if (french && MainCanvas.screenWidth <= 240) {
                  bodyFont.drawString(graphics, Strings.get("SCORE_INFO" + row), bgX, rowY, Graphics.LEFT | Graphics.TOP);
               } else {
                  smallFont2.drawString(graphics, Strings.get("SCORE_INFO" + row), bgX, rowY, Graphics.LEFT | Graphics.TOP);
               }
               String value = savedScores[row] == -1000 ? "-" : "" + savedScores[row];
               if (french && MainCanvas.screenWidth <= 240) {
                  bodyFont.drawString(graphics, value, bgWidth, rowY, Graphics.RIGHT | Graphics.TOP);
               } else {
                  smallFont2.drawString(graphics, value, bgWidth, rowY, Graphics.RIGHT | Graphics.TOP);
               }
               rowY += smallFont2.getHeight();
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

}
