import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Constants, CommandListener {

	/**
	 * Selects the "/full" or "/hybrid" resource folder when loading a level.
	 */
	public static boolean paused = false;
	public static boolean gameOver = false;
	public static byte gameMode;
	/**
	 * Used as a path prefix when the level data is not found at its plain path.
	 */
	public static int campIndex = -1;
	private static boolean campaignMode = false;
	public static int difficulty;
	public static byte keyState = -1;
	/**
	 * Guards quit() against running twice.
	 */
	private static boolean exiting = false;
	public boolean dirty2 = false;
	public static boolean playOk = false;
	public static Menu soundManager;
	public static int screenId = -1;
	private static long lastFrameTime;
	private static int cellWidth;
	private static int cellHeight;
	private static int cellsPerRow;
	private static int lineCount;
	private static int lastCol;
	private static String abcKey;
	public static byte subState;
	public static Animation animLoader;
	public static Animation headSprite;
	public static int hudColor;
	private static int hudMargin;
	private static int frameY;
	public static int panelX;
	public static int menuWidth;
	private static int frameHeight;
	public static int borderWidth;
	private static int arrowX;
	private static int arrowY;
	private static int listTop;
	private static int cellX;
	private static int cellY;
	public static int frameX;
	private static int pulseSize;
	private static int pulseDirection;
	private static int pulseTicks;
	private static int pulseMax;
	private static int listOffset;
	private static int itemIndex;
	private static int charIndex;
	public static int frameCounter2;
	private static long[] cellCache;
	private static int borderSize;
	private static int bgX;
	private static int nameColumnX;
	private static int bgWidth;
	private static int iconY;
	private static int iconHeight;
	public static int killCount;
	public static int killTotal;
	public static int itemTotal;
	public static int scoreTotal;
	public static int itemCount;
	public static int bonusPoints;
	private static int labelX;
	private static int labelY;
	private static int firstRowY;
	private static int rowHeight;
	private static int countdown;
	private static int dragEnd;
	public static ScrollMenu mainMenu;
	private static ScrollMenu dialog;
	public static int[] cooldowns = new int[10];
	private static int infoTop;
	private static int infoSpacing;
	private static int barWidth;
	private static int barHeight;
	private static int[] chosenPerks;
	private static int menuOffset;
	/**
	 * The current level index.
	 */
	public static int levelIndex;
	public static int lastIndex;
	public static byte[] keyStates = new byte[5];
	public static short[] cooldowns2 = new short[16];
	private static int selectX;
	private static int selectY;
	public static int displayWidth;
	public static int displayHeight;
	public static boolean drawExtras;
	public static boolean primaryMode;
	public static boolean alternateMode;
	private static int textX1;
	private static int textY1;
	private static int textX2;
	private static int textY2;
	private static int bonusLeft;
	private static int bonusTop;
	private static int bonusWidth;
	private static int bonusHeight;
	private static int bonusX;
	private static int bonusY;
	private static int levelVariant;
	private static int levelAnimId;
	public static Actor player;
	private static int valueX;
	private static int valueY;
	private static int valueStep;
	public static int[] activeSlots = new int[2];
	public static int frameCount;
	private static int bottomLimit;
	private static int halfWidth;
	public static int buttonSpacing;
	public static int margin;
	private static int rightIconX;
	private static int iconSize;
	private static int tileSize;
	private static int margin2;
	private static int boxX;
	private static int boxW;
	private static Font smallFont2;
	public static Font smallFont;
	public static Font bodyFont;
	private static int rowCount;
	private static int iconOffset;
	private static int barStartX;
	private static int barStep;
	private static int barSegments;
	private static int barX;
	private static int barFillOffset;
	private static int barY;
	private static int barMaxValue;
	private static int barFillWidth;
	public static Actor bossUnit;
	public static int hudVisible;
	public static int scoreMax;
	public static int blinkTimer;
	public static int blinkPhase;
	private static Animation leftAnim;
	public static Animation activeSprite;
	private static Animation activeButton;
	public static int fadeAlpha;
	public static short maxHealth;
	private static int centerX2;
	public static int bottomY;
	private static int menuTop2;
	private static int barFill;
	private static int footerY;
	private static int barMax;
	public static boolean demoMode;
	public static boolean canEnter;
	public static int altCount;
	public static int altMax;
	private static int hintWidth;
	public static boolean hasTutorial;
	private static boolean canShoot;
	public static boolean moving;
	public static boolean alive;
	public static int spawnTimer;
	private static boolean hasFeature = false;

	public static void quit() {
		if (!playOk) {
			if (exiting) {
				return;
			}
			exiting = true;
			if (soundManager != null) {
				if (keyState != -1 && !gameOver) {
					soundManager.setState(keyState);
				}
				soundManager.close();
			}
			if (screenId == 5 && !Main.forceExit) {
				InputHandler.reset();
				initExitScreen();
				screenId = 33;
				keyState = -1;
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
		lastIndex = -1;
		blinkPhase = 0;
		blinkTimer = 0;
		scoreMax = 0;
		hudVisible = 0;
		itemTotal = 0;
		killTotal = 0;
		killCount = 0;
		bonusPoints = 0;
		itemCount = 0;
		scoreTotal = 0;
		moving = false;
		hasTutorial = false;
		alive = true;
		drawExtras = true;
		dragEnd = 0;
		countdown = 0;
		chosenPerks = null;
		resetCounters();
		canShoot = false;
		for (int i = 0; i < 5; keyStates[i++] = -1){}
		for (int i = 0; i < cooldowns2.length; cooldowns2[i++] = 0){}
		spawnTimer = 0;
		fadeAlpha = 0;
		player = null;
		Actors.clear();
		if (levelIndex > 4) {
			if (demoMode == false) {
				LevelLoader.preload();
			}
		}
		try {
			String mapUrl = "";
			String mapLoadUrl = "";
			if (demoMode) {
				mapLoadUrl = "/StartMinigame" + (levelIndex / 10 + 1);
				mapUrl = "/minigame" + (levelIndex < 10 ? "0" : "") + levelIndex;
			} else {
				mapLoadUrl = (campaignMode ? "/StartCampLevel" : "/StartMissionLevel") + (levelIndex + 1);
				mapUrl = "/level" + levelIndex;
			}
			InputStream stream = null;
			if ((stream = MathUtil.openResource(mapUrl + ".dat")) == null) {
				if ((stream = MathUtil.openResource((GameScreen.paused ? "/full" : "/hybrid") + mapUrl + ".dat")) == null) {
					if ((stream = MathUtil.openResource(campIndex + mapUrl + ".dat")) == null) {
						stream = MathUtil.openResource(campIndex + (GameScreen.paused ? "/full" : "/hybrid") + mapUrl + ".dat");
					}
				}
			}

			DataInputStream data = new DataInputStream(stream);
			byte curType = 0;
			int i = 0;
			byte mapCt = 0;
			countUnlocked();
			mapCt = data.readByte();
			for (i = 0; i < mapCt; ++i) {
				if ((curType = data.readByte()) == 2 || curType == 3 || curType == 16 || curType == 1 || curType == 4) {
					Animation.NO_INDEX = curType;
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
		updateAchievements();
		animLoader = new Animation(32);
		animLoader.playing = false;
		animLoader.stopAtEnd = true;
		headSprite = new Animation(31);
		headSprite.playing = false;
		headSprite.stopAtEnd = true;
		menuTop2 = (demoMode == false) ? sumLevelPoints() : 0;
		updateTier();
		updateBarFill();
		canEnter = true;
		subState = 0;
	}

	/**
	 * Clears the bit at the given position if state is 0, sets it otherwise.
	 */
	public static int setBit(int original, int position, int state) {
		return (state == 0) ? (original & ~(1 << position)) : (original | 1 << position);
	}

	private static boolean isBitSet(int original, int position) {
		return ((original >> position & 1) == 1) ? true : false;
	}

	private static void renderHud(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, DeviceScreen.screenWidth, DeviceScreen.screenHeight);
		g.translate(0, 0);
		g.setClip(0, 0, displayWidth, displayHeight);
		Animation2.drawnCount = 0;
		long startTime = System.currentTimeMillis();
		Math.abs(startTime - lastFrameTime);
		lastFrameTime = startTime;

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
		g.setClip(0, 0, DeviceScreen.screenWidth, DeviceScreen.screenHeight);
		if (player != null) {
			Animation.drawFrame(g, 0, 0, 35, levelVariant, 2);
			if (!demoMode) {
				if (screenId != 50 && screenId != 51 && screenId != 52) {
					g.setClip(0, footerY + barMax - barFill, DeviceScreen.screenWidth, barMax);
				}
				Animation.drawFrame(g, 0, 0, 35, 25, 2);
				g.setClip(0, 0, DeviceScreen.screenWidth, DeviceScreen.screenHeight);
			}
			int bonusCurW = (player.speed * bonusWidth / maxHealth);
			if (player.speed > maxHealth) {
				Animation.drawFrame(g, bonusLeft + bonusWidth - (smallFont.getHeight() >> 1), bonusTop + (bonusHeight >> 1), 34, 21, 0);
			} else {
				g.setColor(0);
				g.fillRect(bonusLeft + bonusCurW, bonusTop, bonusWidth - bonusCurW, bonusHeight);
			}
			if (leftAnim == null) {
				if (player.speed > 0) {
					Animation.drawFrame(g, 0, 0, levelAnimId, 0, hudColor);
				}
			}
		}
		if (activeSlots[0] != -1) {
			String txt = "";
			Animation.drawFrame(g, centerX2, 0, 35, 3, 2);
			int y = valueY;
			int slotItem = 0;
			for (short i = 0; i < activeSlots.length; i++) {
				if ((slotItem = activeSlots[i]) == -1) {
					break;
				}
				Animation.drawFrame(g, centerX2, y, 34, slotItem, 0);
				if (Pathfinder.isBetween(slotItem, 7, 10)) {
					switch (slotItem) {
						case 7:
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
							txt = "" + itemCount + "/" + itemTotal;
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
			if (activeSprite != null) {
				Animation.drawFrame(g, DeviceScreen.screenWidth, 0, 35, 24, 2);
			}
		} else {
			hudY = Animation.getBoundsHeight(35, 24);
			Animation.drawFrame(g, DeviceScreen.screenWidth, 0, 35, 24, 2);
			int bossW = bossUnit.speed * bonusY / bossUnit.params[3];
			g.setColor(0x000000);
			g.fillRect(bonusX, bonusTop, bonusY - bossW, bonusHeight);
			if (activeSprite == null) {
				if (bossUnit.objType == 350) {
					Animation.drawFrame(g, DeviceScreen.screenWidth, 0, 1030, 0, 0);
				} else if (bossUnit.objType == 310) {
					Animation.drawFrame(g, DeviceScreen.screenWidth, 0, 8208, 0, 0);
				} else {
					Animation.drawFrame(g, DeviceScreen.screenWidth, 0, 4107, 0, 0);
				}
			}
		}
		if (activeSprite == null) {
			Animation.drawFrame(g, DeviceScreen.screenWidth, hudY, 35, 4, 2);
			if (animLoader.playing) {
				animLoader.draw(g, DeviceScreen.screenWidth, hudY, 0);
			}
			if (headSprite.playing) {
				headSprite.draw(g, DeviceScreen.screenWidth, hudY, 0);
			}
			int txtW = altCount == 0 ? killCount : altCount;
			smallFont.drawString(g, "" + scoreTotal + "/" + txtW, textX1, hudY + textY1, Graphics.TOP | Graphics.LEFT);
			txtW = altMax == 0 ? killTotal : altMax;
			smallFont.drawString(g, "" + bonusPoints + "/" + txtW, textX2, hudY + textY2, Graphics.TOP | Graphics.LEFT);
		}
		int cdY = infoTop;
		for (int i = 0; i < 10; ++i) {
			if (cooldowns[i] > 0) {
				Animation.drawFrame(g, 0, cdY, 34, Constants.slotMap[i], 0);
				cdY += infoSpacing;
				g.setColor(0x137f);
				g.fillRect(0, cdY - barHeight, (barWidth * cooldowns[i]) / Constants.priceList[i], barHeight);
				g.setColor(0x26ff);
				g.drawRect(0, cdY - barHeight, barWidth, barHeight);
				++cdY;
			}
		}
		if (fadeAlpha > 0 && screenId == 5) {
			mainMenu.draw(g);
			--fadeAlpha;
		}
		Math.abs(System.currentTimeMillis() - startTime);
	}

	private static void drawArrows(Graphics g) {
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
		if (pulseTicks > 0 && frameCounter2 % 6 == 0) {
			--pulseTicks;
		}
		/* The pointer triangle sits on the left or right side of the frame */
		if (activeButton == leftAnim) {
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
		displayWidth = DeviceScreen.screenWidth;
		displayHeight = DeviceScreen.screenHeight;
		borderSize = Animation.getBoundsHeight(34, 30);
		buttonSpacing = Animation.getBoundsWidth(34, 15);
		margin = Animation.getBoundsHeight(34, 15);
		rightIconX =  Animation.getBoundsWidth(34, 41);
		iconSize =  Animation.getBoundsHeight(34, 41);
		tileSize =  Animation.getBoundsWidth(35, 9);
		margin2 = tileSize / 3;
		borderWidth = Animation.getBoundsWidth(34, 34);
		hudMargin = displayWidth / 25;
		frameHeight = smallFont2.getHeight() * 3 + borderWidth + (borderSize << 1);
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
		cellX = Math.max(margin2, (buttonSpacing >> 1));
		int minCellWidth = smallFont2.stringWidth("W");
		cellWidth = smallFont2.stringWidth("W") * 3;
		int k = snapToGrid(DeviceScreen.screenWidth);
		int screenWidth = k - (margin2 << 1);
		int screenHeight = clampToGrid(DeviceScreen.screenHeight);
		int bodyHeight = screenHeight - (margin2 << 1)
			- (smallFont2.getHeight() << 1);
		/* Shrink the cells until the whole key string fits */
		while (cellWidth > minCellWidth && (screenWidth / cellWidth)
			* (bodyHeight / cellWidth) < abcKey.length()) {
			--cellWidth;
		}
		cellHeight = cellWidth;
		cellsPerRow = (DeviceScreen.screenWidth - (cellX << 1)) / cellWidth;
		int gridX = cellWidth * cellsPerRow;
		cellX = (DeviceScreen.screenWidth - gridX) >> 1;
		if (abcKey.length() < cellsPerRow) {
			cellsPerRow = abcKey.length();
			lineCount = 1;
			lastCol = cellsPerRow - 1;
		} else {
			lineCount = (abcKey.length() / cellsPerRow);
			if (abcKey.length() % cellsPerRow > 0) {
				++lineCount;
				lastCol = abcKey.length() % cellsPerRow - 1;
			} else {
				lastCol = cellsPerRow - 1;
			}
		}
		int gridSize = lineCount * cellHeight;
		if (margin2 + (screenHeight - (margin2 << 1) - gridSize) >> 1 >= margin2 + (smallFont2.getHeight() << 1)) {
			cellY = margin2 + (screenHeight - (margin2 << 1) - gridSize >> 1);
			listTop = cellY - (smallFont2.getHeight() << 1);
		} else {
			listTop = margin2;
			cellY = listTop + smallFont2.getHeight() + 4;
		}
		int kk = snapToGrid(DeviceScreen.screenWidth);
		bgX = ((DeviceScreen.screenWidth - kk) >> 1) + margin2;
		nameColumnX = bgX + smallFont2.stringWidth("999999");
		bgWidth = ((DeviceScreen.screenWidth - kk) >> 1) + kk - margin2 - borderSize;
		iconY = margin2 + smallFont2.getHeight() + borderSize;
		iconHeight = clampToGrid(DeviceScreen.screenHeight - margin) - (margin2 + smallFont2.getHeight())
			- borderSize - margin2;
		iconOffset = Animation.getBoundsWidth(34, 26) + 2;
		labelX = bgX + iconOffset;
		labelY = bgWidth;
		rowHeight = bodyFont.getHeight();
		firstRowY = margin2 + bodyFont.getHeight() + borderSize;
		rowCount = (clampToGrid(DeviceScreen.screenHeight - margin) - margin2 - firstRowY) / rowHeight;
		int iconX = hudMargin + borderWidth;
		int iconYY = frameY + frameHeight - 2 - iconSize;

		setCell(3, iconX, iconYY, iconSize, iconSize);
		setCell(2, displayWidth - hudMargin - borderWidth - rightIconX, iconYY, iconSize, iconSize);
		setCell(4, cellX, cellY, cellWidth * cellsPerRow, cellHeight * lineCount);
		int[] bounds;
		infoTop = Animation.getBoundsHeight(35, 0) + 2;
		bounds = Animation.computeBounds(34, 0);
		barWidth = (bounds[2] * 3) >> 1;
		barHeight = bounds[3] >> 2;
		infoSpacing = bounds[3] + barHeight;
		menuOffset = DeviceScreen.screenHeight - 3 * smallFont2.getHeight() >> 1;
		if (menuOffset < 0) {
			menuOffset = 0;
		}
		bounds = Animation.computeBounds(34, 6);
		setCell(0, 0, DeviceScreen.screenHeight - bounds[3], bounds[2], bounds[3]);
		setCell(1, DeviceScreen.screenWidth - bounds[2], DeviceScreen.screenHeight - bounds[3], bounds[2], bounds[3]);
		bounds = Actors.unpackRect(Animation.getFrameDelay(35, 4));
		if (bounds[2] > bounds[3]) {
			textX1 = DeviceScreen.screenWidth + bounds[0];
			textY1 = textY2 = bounds[1];
			textX2 = DeviceScreen.screenWidth + bounds[0] + bounds[2];
		} else {
			textX1 = textX2 = DeviceScreen.screenWidth + bounds[0];
			textY1 = bounds[1];
			textY2 = bounds[1] + bounds[3];
		}
		Animation.getBoundsWidth(35, 2);
		Animation.getBoundsWidth(35, 3);
		centerX2 = DeviceScreen.screenWidth >> 1;
		bounds = Actors.unpackRect(Animation.getFrameDelay(35, 3));
		valueX = centerX2 + bounds[0];
		valueY = bounds[1];
		valueStep = bounds[3];
		bounds = Animation.computeBounds(35, 25);
		footerY = bounds[1];
		barMax = bounds[3];
		bounds = Animation.computeBounds(33, 0);
		halfWidth = ((gameMode == 1 || DeviceScreen.screenWidth > 600) ? DeviceScreen.screenWidth : bounds[2]) >> 1;
		setCell(24, bounds[0] + halfWidth, bounds[1] + DeviceScreen.screenHeight, bounds[2], bounds[3]);
		bottomLimit = DeviceScreen.screenHeight + bounds[3];
		barStep = Animation.getBoundsWidth(35, 22);
		barSegments = (DeviceScreen.screenWidth >> 1) / barStep;
		barStartX = Animation.getBoundsWidth(35, 21);
		barX = (DeviceScreen.screenWidth >> 1) - ((barSegments * barStep) >> 1) - barStartX;
		bounds = Actors.unpackRect(Animation.getFrameDelay(35, 21));
		barFillOffset = barX + bounds[0];
		barY = bounds[1];
		barMaxValue = (bounds[2] << 1) + (barStep * barSegments);
		barFillWidth = bounds[3];
		hintWidth = Animation.getBoundsWidth(34, 40);
	}

	/**
	 * Packs a rectangle into one long; x and y are offset by 32000 so they stay positive.
	 */
	private static void setCell(int arrayIndex, int x, int y,
		int width, int height) {

		cellCache[arrayIndex] = ((long)(x + 32000) << 48)
			| ((long)(y + 32000) << 32)
			| ((long)width << 16)
			| (long)height;
	}

	/**
	 * Handles a key code while the on-screen key regions are active.
	 * @return true if the code was consumed, false otherwise.
	 */
	public static boolean handleKey(int code) {
		if (InputHandler.pendingByte == 1 && InputHandler.isPointerInRegion(code)) {
			switch (code) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					triggerEvent(30);
					break;
				case 25:
					if (!primaryMode && (primaryMode && !alternateMode || !InputHandler.leftSoftPressed)) {
						break;
					}
					triggerEvent(30);
					break;
				case 26:
					if (primaryMode && hasFeature) {
						triggerEvent(30);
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
		if (Pathfinder.isWithin(centerY, menu.top, menu.top + menu.visibleLength)) {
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
}
