import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class GameScreen implements Constants, CommandListener
{

	/** Selects the "/full" resource folder instead of "/hybrid". */
	public static boolean paused = false;

	public static byte gameMode;

	public static int campIndex = -1;
	private static int highlightIndex = -1;
	public static int difficulty;

	private static String playerName;

	public static byte keyState = -1;

	public static boolean dirty = false;

	public boolean dirty2 = false;

	public static Menu soundManager;

	public static int screenId = -1;

	/**
	 * Value texts of the item list rows.
	 */
	private static String [] cachedItems;

	/**
	 * The index of the first item row drawn by the item list.
	 */
	private static int firstVisibleItem;

	public static byte subState;

	public static Animation animLoader;

	public static Animation headSprite;

	public static int hudColor;

	private static Animation headerSprite;

	public static int frameCounter2;

	private static long[] cellCache;

	private static int borderSize;

	/**
	 * X coordinate of the main content area of the menu.
	 */
	private static int bgX;

	private static int nameColumnX;

	private static int bgWidth;

	private static int iconY;

	private static int iconHeight;

	public static int [] bounds = new int[4];

	private static int layoutMode;

	public static boolean glimitOn = false;

	private static int levelIndex3;

	public static int killCount;

	public static int killTotal;

	public static int itemTotal;

	public static int scoreTotal;

	public static int itemCount;

	public static int bonusPoints;

	private static int lastItemIndex;

	private static int labelX;

	private static int labelY;

	private static int firstRowY;

	private static int rowHeight;

	private static String[] itemKeys;

	private static int[] itemIcons;

	private static boolean hasExtra;

	public static ScrollMenu mainMenu;

	private static ScrollMenu dialog;

	public static int[] cooldowns = new int[10];

	public static int levelIndex;
	public static int lastIndex;

	public static byte[] keyStates = new byte[5];

	public static short[] cooldowns2 = new short[16];

	private static boolean[] shownFlags = new boolean[8];

	public static boolean[] activeFlags = new boolean[8];

	public static boolean scrolling;

	public static boolean alternateMode;

	private static int bonusLeft;
	private static int bonusTop;
	private static int bonusWidth;
	private static int bonusHeight;
	private static int bonusX;
	private static int bonusY;
	private static int levelVariant;
	private static int levelAnimId;

	public static Actor player;

	public static int[] activeSlots = new int[2];

	private static Particle[] particles;

	private static int[] menuIndices;

	public static int buttonSpacing;

	public static int margin;

	/** Edge length of one border tile of the decorative panel. */
	private static int tileSize;

	private static int menuX2;
	private static int shopWidth;

	private static int boxY;
	private static int boxW;
	private static int boxH;

	private static boolean firstLoad = true;
	private static Animation leftSprite;
	private static Animation animPanel;

	private static Font smallFont2;
	private static Font fontSmall;
	public static Font bodyFont;

	public static int fontHeight;

	private static boolean finished;

	private static int iconOffset;

	public static Actor bossUnit;

	private static int avatarX;
	private static int avatarY;

	public static int fadeAlpha;

	/**
	 * Upper limit for the player's regenerated value.
	 */
	public static short maxHealth;

	public static boolean demoMode;

	public static int altCount;

	public static int altMax;

	private static int avatarXBase;

	public static int checkpointIndex;

	private static int respawnCount;

	public static Animation coinSprite;

	public static Animation backgroundSprite;

	public static boolean hasUpdate;

	private static Vector scoreEntries = new Vector<>();

	private static Vector wrappedLines = new Vector<>();

	private static int rightTextX = 0;
	private static int leftTextX = 0;
	private static int centerTextX = 0;

	private static int[] localPoints;
	private static int[] localRanks;
	private static String[] localNames;
	private static int[] globalRanks;
	private static int[] globalPoints;
	private static String[] globalNames;

	private static void drawScoreboard(Graphics g, boolean isGlobal)
	{

		if (isGlobal)
		{
			Graphics g2 = g;
			drawBackdrop(g2);
			drawPanel(
					g2, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
			java.lang.String title = Strings.get("SCORES_GLOBAL");
			smallFont2.drawString(g2, title, MainCanvas.screenWidth >> 1, iconY - smallFont2.getHeight() - borderSize, 17);
			g2.setClip(dialog.x, dialog.y, dialog.width, dialog.height);
			int i = 0;
			int y = dialog.getItemY(0);
			while (i < scoreEntries.size())
			{

				Font font = ((ScoreEntry) scoreEntries.elementAt(i)).highlighted ? fontSmall : smallFont2;
				if (((ScoreEntry) scoreEntries.elementAt(i)).rank > 0)
				{
					g2.setColor(10599368);
					g2.drawLine(bgX, y, bgWidth, y);
					font.drawString(g2, new StringBuffer().append("").append(((ScoreEntry) scoreEntries.elementAt(i)).rank).toString(), leftTextX, y, 24);
				}
				font.drawString(g2, ((ScoreEntry) scoreEntries.elementAt(i)).name, centerTextX, y, 20);
				if (((ScoreEntry) scoreEntries.elementAt(i)).points > 0)
				{
					font.drawString(g2, new StringBuffer().append("").append(((ScoreEntry) scoreEntries.elementAt(i)).points).toString(), rightTextX, y, 24);
				}
				y += dialog.rowHeight;
				i++;
				if (y > dialog.y + dialog.height)
				{
					break;
				}
			}
			g2.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			drawScrollbar(g2, dialog);
			return;
		}
		int pts = sumLevelPoints2();
		int[] ranks;
		java.lang.String[] names;
		int[] pointsArr;
		java.lang.String name;
		if (isGlobal)
		{
			ranks = globalRanks;
			names = globalNames;
			pointsArr = globalPoints;
			name = GameState.instance.getPlayerName();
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
		java.lang.String s = Strings.get(isGlobal ? "SCORES_GLOBAL" : "SCORES_LOCAL");
		smallFont2.drawString(g, s, MainCanvas.screenWidth >> 1, iconY - smallFont2.getHeight() - borderSize, 17);
		g.setClip(dialog.x, dialog.y, dialog.width, dialog.height);
		int i = 0;
		int y = dialog.getItemY(0);
		while (i < pointsArr.length && i < 10)
		{
			Font font = (isGlobal && pointsArr[i] < 0) || (!isGlobal && name != null && names[i].equals(name) && pointsArr[i] == pts) ? fontSmall : smallFont2;
			if (ranks[i] != 0)
			{
				font.drawString(g, new StringBuffer().append("").append(ranks[i]).toString(), bgX, y, 20);
			}
			font.drawString(g, names[i], nameColumnX, y, 20);
			y += dialog.rowHeight;
			if (pointsArr[i] != 0)
			{
				font.drawString(g, new StringBuffer().append("").append(Math.abs(pointsArr[i])).toString(), nameColumnX, y, 20);
				y += dialog.rowHeight;
			}
			i++;
			g.setColor(10599368);
			g.drawLine(bgX, y, bgWidth, y);
			if (y > dialog.y + dialog.height)
			{
				break;
			}
		}
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		drawScrollbar(g, dialog);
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
			int oWidth = smallFont2.stringWidth("O");
			int i = 0;
			int rankW;
			int pointsW;
			int nameW;
			while (i < globalPoints.length)
			{

				if ((rankW = smallFont2.stringWidth(new StringBuffer().append("").append(globalRanks[i]).toString())) > maxRankW)
				{
					maxRankW = rankW;
				}
				if ((pointsW = smallFont2.stringWidth(new StringBuffer().append("").append(globalPoints[i]).toString())) > maxPointsW)
				{
					maxPointsW = pointsW;
				}
				if ((nameW = smallFont2.stringWidth(globalNames[i])) > maxNameW)
				{
					maxNameW = nameW;
				}
				i++;
			}
			int available = bgWidth - bgX;
			if (maxNameW + maxPointsW + maxRankW + (oWidth << 1) < available)
			{
				int gap = available - maxRankW - maxPointsW - (maxNameW) >> 1;
				centerTextX = (leftTextX = (bgX + gap) + maxRankW) + gap;
				rightTextX = bgWidth - gap;
			} else
			{
				centerTextX = (leftTextX = bgX + maxRankW) + oWidth;
				rightTextX = bgWidth;
				maxNameW = bgWidth - centerTextX - maxPointsW - oWidth;
			}
			for (i = 0; i < globalPoints.length; i++)
			{

				if (smallFont2.stringWidth(globalNames[i]) <= maxNameW)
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
					wrappedLines = smallFont2.wrapText(globalNames[i], maxNameW, true);
					boolean highlight = globalPoints[i] < 0;
					if (globalPoints[i] < 0)
					{
						globalPoints[i] = -globalPoints[i];
					}
					scoreEntries.addElement(new ScoreEntry(globalRanks[i], (java.lang.String) wrappedLines.elementAt(0), globalPoints[i], highlight));
					if (wrappedLines.size() > 1)
					{
						for (int k = 1; k < wrappedLines.size(); k++)
						{

							scoreEntries.addElement(new ScoreEntry(0, (java.lang.String) wrappedLines.elementAt(k), 0, highlight));
						}
					}
				}
			}
			drawPaddedText(dialog, bgX, iconY, bgWidth - bgX, iconHeight, scoreEntries.size(), false, smallFont2);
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
		drawPaddedText(dialog, bgX, iconY, bgWidth - bgX, iconHeight, count + 10, false, smallFont2);
	}

	public static void loadScoreRecord(int record)
	{
		long packed = cellCache[record];
		bounds[0] = (int) (packed >> 48 & 0xFFFF) - 32000;
		bounds[1] = (int) (packed >> 32 & 0xFFFF) - 32000;
		bounds[2] = (int) (packed >> 16) & 0xFFFF;
		bounds[3] = (int) packed & 0xFFFF;
	}

	/**
	 * Draws a rank icon at the specified screen coordinates.
	 */
	private static void drawRankIcon(Graphics g, int x, int y, int rank)
	{
		if (rank == 1)
		{
			Animation.drawFrame(g, x, y, 34, 30, 0);
			return;
		}
		if (rank == -1)
		{
			Animation.drawFrame(g, x, y, 34, 31, 0);
			return;
		}
		if (rank == -2)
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
	private static void drawShopTitle()
	{
		java.lang.String titleText = "";
		switch (layoutMode)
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
		mainMenu.setup(buttonSpacing, MainCanvas.screenHeight - (smallFont2.getHeight() << 1) - (borderSize), MainCanvas.screenWidth - (buttonSpacing << 1), smallFont2.getHeight(), titleText, 1, bodyFont, bodyFont);
	}

	private static void drawTitleScreen(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		Animation.drawFrame(g, menuX2, 0, 13314, 0, 0);
		leftSprite.visible = leftSprite.frame != 0;
		leftSprite.draw(g, menuX2 + (shopWidth >> 1), 0, 0);
		if (!animPanel.playing)
		{
			animPanel.frame = 0;
		}
		animPanel.draw(g, menuX2 + (shopWidth >> 1), 0, 0);
	}

	/**
	 * Tests one bit of the flags, taken from groups of three bits.
	 */
	private static boolean isFlagSet(int flagIndex, int i)
	{
		return isBitSet(GameState.instance.flags, 3 + flagIndex * 3 + i);
	}

	public static void setFlag(int flagIndex, int bitIndex, int value)
	{
		GameState.instance.flags = setBit(GameState.instance.flags, 3 + flagIndex * 3 + bitIndex, value);
		if (flagIndex == 4)
		{
			GameState.instance.unlocked[bitIndex + 20] = true;
		}
	}

	private static void recordUnlock()
	{
		int packed = GameState.instance.stageIndex | ((GameState.instance.flags & 0x7fff) << 2);
		if (!GameState.instance.items.contains(new Integer(packed)))
		{
			GameState.instance.items.addElement(new Integer(packed));
		}
	}

	/**
	 * Loads an animation bank together with its frames for the current hudColor slot.
	 */
	private static void loadAnimSet(int setId)
	{
		if (Animation.hasBank(setId) && Animation.hasSlot(setId, hudColor))
		{
			return;
		}
		Animation.unloadBank(setId);
		Animation.loadData("/anims", setId);
		for (int i = 0; i < Animation.frameData[setId].length; i++)
		{
			Animation.assignSlots((setId << 10) + i, hudColor);
		}
		Animation.loadImages("/anims", setId);
	}

	/**
	 * Restores the selected character entry and loads its animations.
	 */
	private static void loadSelectedPlayer()
	{
		int packed = ((Integer) GameState.instance.items.elementAt(levelIndex3)).intValue();
		int ch = packed & 3;
		GameState.instance.flags = packed >> 2;
		countUnlocked();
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
	 * Counts the leading unset bits of flag group 3 into hudColor (0, 1, 2 or 3).
	 */
	private static void countUnlocked()
	{
		hudColor = 0;
		for (int i = 0; i < 3 && !isFlagSet(3, i); i++)
		{

			hudColor++;
		}
	}

	private static void drawItemList(Graphics g)
	{

		if (!finished)
		{
			// Render the item rows directly
			int y = firstRowY;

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
						labelY, y, 24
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
						labelY, y, 24
				);
			} else
			{
				animLoader.draw(g, labelY, y, 0);
			}
		} else
		{
			{
				g.setClip(0, mainMenu.y, MainCanvas.screenWidth, mainMenu.height);
				int idx = mainMenu.getFirstVisible();
				int y = mainMenu.getItemY(idx);
				do
				{
					// Draw label
					bodyFont.drawString(g, Strings.get(itemKeys[idx]), labelX, y, 20);

					// Draw value
					bodyFont.drawString(g, new StringBuffer().append("").append(cachedItems[idx]).toString(), labelY, y, 24);

					// Draw icon
					Animation.drawFrame(g, labelX - (iconOffset >> 1), y + (rowHeight >> 1), 34, itemIcons[idx], 0);
					idx++;
				}
				while (((y += (mainMenu.rowHeight))) < mainMenu.y + mainMenu.height);
				g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				drawScrollbar(g, mainMenu);
			}
		}
	}

	/**
	 * Decrements the running timers in cooldowns at indices 0, 1, 3, 4, 5, 7 and 9.
	 */
	private static void tickCooldowns()
	{
		if (cooldowns[0] > 0)
		{
			cooldowns[0]--;
		}
		if (cooldowns[1] > 0)
		{
			cooldowns[1]--;
		}
		if (cooldowns[3] > 0)
		{
			cooldowns[3]--;
		}
		if (cooldowns[4] > 0)
		{
			cooldowns[4]--;
		}
		if (cooldowns[5] > 0)
		{
			// Every 25 frames the player regains 5 points, up to maxHealth.
			if (frameCounter2 % 25 == 0 && player.speed < maxHealth)
			{
				player.speed += 5;
				if (player.speed > maxHealth)
				{
					player.speed = maxHealth;
				}
			}
			cooldowns[5]--;
		}

		if (cooldowns[7] > 0)
		{
			cooldowns[7]--;
		}

		if (cooldowns[9] > 0)
		{
			cooldowns[9]--;
		}
	}

	/**
	 * Sets flag bits 0 to 2 from the points reached in the current stage and records the result.
	 */
	public static void updateAchievements()
	{
		int points = 0;
		if (demoMode)
		{
			if (!hasExtra)
			{
			}
		} else
		{
			points = sumLevelPoints() + bonusPoints;
		}
		GameState.instance.flags = setBit(GameState.instance.flags, 0, 0);
		GameState.instance.flags = setBit(GameState.instance.flags, 1, 0);
		GameState.instance.flags = setBit(GameState.instance.flags, 2, 0);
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
			Animation.unloadAll();
		}
		backgroundSprite = null;
		coinSprite = null;
		headSprite = null;
		animLoader = null;
		TileMap.clearResources();
		particles = null;
		menuIndices = null;
		MathUtil.clearCache();
	}

	private static void initLevel()
	{
		computeAvatarPos();
		unloadAnims();
		screenId = 47;
		Animation.loadBank("/anims", 11);
		animLoader = new Animation(11264);
		headerSprite = new Animation(11266);
	}

	private static void computeAvatarPos()
	{
		int[] box = Actors.getBounds(50 + levelIndex);
		avatarX = ((MainCanvas.screenWidth + box[2]) >> 1) + box[0];
		avatarY = box[1] + (box[3] >> 1);
	}

	public static int sumLevelPoints2()
	{
		int sum = 0;
		for (int i = 0; i <= GameState.instance.questId; i++)
		{
			sum += GameState.instance.cells[i][1];
		}
		return sum;
	}

	private static void addLevelPoints(int cell, int bit)
	{
		if (cell < 2)
		{
			return;
		}
		GameState.instance.cells[cell][4] = setBit(GameState.instance.cells[cell][4], bit, 1);
	}

	private static int countFlagged(int bitIndex)
	{
		int total = 0;
		for (int i = 2; i <= GameState.instance.questId; i++)
		{
			if (isBitSet(GameState.instance.cells[i][4], bitIndex))
			{
				total++;
			}
		}
		return total;
	}

	private static void drawLevelSelect(Graphics g)
	{
		drawBackdrop(g);
		drawHud(g);
		if (!scrolling || alternateMode)
		{
			drawIndicator(g, mainMenu);
		}
		mainMenu.draw(g);
		if (highlightIndex >= mainMenu.getFirstVisible() && highlightIndex < mainMenu.getFirstVisible() + mainMenu.getVisibleRows())
		{
			int width = smallFont2.stringWidth((java.lang.String) mainMenu.items.elementAt(highlightIndex));
			int x = (width >> 1) + (borderSize);
			int y = (mainMenu.getSelectedY()) + ((highlightIndex - mainMenu.firstRow) * fontHeight) + (fontHeight >> 1);
			int menuCenterX = mainMenu.x + (mainMenu.width >> 1);
			if (y >= mainMenu.y && y < mainMenu.y + mainMenu.viewHeight)
			{
				drawRankIcon(g, menuCenterX - x - ((borderSize) >> 1), y, 2);
			}
		}
		if (scrolling && Profiles.getCount() > 1)
		{
			for (int i = mainMenu.getFirstVisible(); i < mainMenu.itemCount; i++)
			{

				int y = mainMenu.getItemY(i) + (mainMenu.rowHeight >> 1);
				if (Pathfinder.isBetween(y, mainMenu.y, mainMenu.y + mainMenu.viewHeight))
				{
					Animation.drawFrame(g, avatarXBase, y, 34, 40, 0);
				}
			}
		}
	}

	private static void loadLevel()
	{
		lastIndex = -1;
		resetCounters();
		for (int i = 0; i < 5; i++)
		{
			keyStates[i] = -1;
		}
		fadeAlpha = 0;
		if (levelIndex == 8)
		{
			killCount = scoreTotal;
			killTotal = bonusPoints;
			itemTotal = itemCount;
		}
		Actors.reset();
		try
		{
			// The level file is looked up in several resource folders in turn.
			java.io.InputStream levelStream;
			if ((levelStream = MathUtil.openResource(new StringBuffer().append("/level").append(levelIndex).append("b.dat").toString())) == null && (levelStream = MathUtil.openResource(new StringBuffer().append(paused ? "/full" : "/hybrid").append("/level").append(levelIndex).append("b.dat").toString())) == null && (levelStream = MathUtil.openResource(new StringBuffer().append(campIndex).append("/level").append(levelIndex).append("b.dat").toString())) == null)
			{
				levelStream = MathUtil.openResource(new StringBuffer().append(campIndex).append(paused ? "/full" : "/hybrid").append("/level").append(levelIndex).append("b.dat").toString());
			}
			DataInputStream dis = new DataInputStream(levelStream);
			byte animCount = dis.readByte();
			byte[] animIds = new byte[animCount];
			for (int i = 0; i < animCount; i++)
			{
				animIds[i] = dis.readByte();
			}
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
			updateAchievements();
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
		bossUnit = null;
		altMax = 0;
		altCount = 0;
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
		int[] box = Actors.getBounds(Animation.getFrameDelay(35, levelVariant));
		bonusLeft = box[0];
		bonusTop = box[1];
		bonusWidth = box[2];
		bonusHeight = box[3];
		if (bossUnit != null)
		{
			box = Actors.getBounds(Animation.getFrameDelay(35, 24));
			bonusX = MainCanvas.screenWidth + (box[0]);
			bonusY = box[2];
			for (int i = 0; i < activeSlots.length; i++)
			{
				if (activeSlots[i] == 10)
				{
					activeSlots[i] = -1;
					break;
				}
			}
		}
		for (int i = 0; i < shownFlags.length; i++)
		{
			activeFlags[i] = shownFlags[i] = false;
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

	private static void drawHud(Graphics g)
	{
		drawPanel(g, boxY, boxW, boxH);
	}
}
