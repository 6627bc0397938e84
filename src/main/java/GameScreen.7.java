import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class GameScreen implements Constants, CommandListener
{
	private static boolean gatingEnabled = false;
	public static boolean paused = false;
	private static int friendState = 0;
	private static int bannerHalfWidth = 0;
	private static int iconHalfWidth = 0;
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
	public static int campIndex = -1;
	private static String fontDir = "";
	private static String dataPrefix = "";
	private static boolean dialogOpen = false;
	private static int currentProfile = -1;
	private static boolean bonusActive = false;
	private static boolean bonusReady = false;
	private static String[] messageLines = null;
	public static int difficulty;
	private static int centerX;
	private static int baseY;
	private static int buttonSize;
	private static int screenBottom;
	private static int buttonHalf;
	private static int hudHeight = 25;
	private static int hudOffset = 32;
	private static int hudOffsetSmall = 11;
	private static int barLeft;
	private static int barTop;
	private static int barRight;
	private static int barBottom;
	private static Image bannerImage;
	private static Image buttonImage;
	private static Image[] digitImages = new Image[12];
	private static int handX;
	private static int handY;
	private static Image cursorImage;
	private static int[][] buttonPositions = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
	private static int buttonWidth;
	private static int buttonHeight;
	private static String playerName;
	private static boolean nameEntered;
	private static boolean soundOn = false;
	private static byte sfxMode = 1;
	public static byte keyState = -1;
	private static boolean hasBanner = false;
	public static boolean dirty = false;
	private static boolean exiting = false;
	public boolean dirty2 = false;
	private static int frameCounter = 0;
	public static Menu soundManager;
	public static int screenId = -1;
	public static Animation animLoader;
	public static int menuWidth;
	public static int borderWidth;
	public static int frameCounter2;
	private static int borderSize;
	private static int layoutMode;
	private static boolean bonusUnlocked;
	public static ScrollMenu mainMenu;
	private static ScrollMenu dialog;
	public static int[] cooldowns = new int[10];
	private static int goldPrice;
	public static int levelIndex;
	public static int spawnDelay;
	private static boolean[] controlPressed = new boolean[8];
	public static int displayWidth;
	public static int displayHeight;
	public static boolean drawExtras;
	public static int buttonSpacing;
	public static int margin;
	private static int arrowWidth;
	private static int arrowStep;
	private static int menuX2;
	private static int shopWidth;
	private static int contentX;
	private static int contentY;
	private static int contentHeight;
	private static int rowHeight2;
	private static int gridWidth;
	private static int menuSpacing;
	private static int gridX;
	private static int cellGap;
	private static int gridLeft;
	private static int gridRight;
	private static int boxX;
	private static int boxY;
	private static int boxW;
	private static int boxH;
	private static Animation leftSprite;
	private static Animation animPanel;
	private static Font smallFont2;
	private static Font fontSmall;
	public static Font bodyFont;
	public static Font smallFontRef;
	public static int stateCounter;
	private static boolean menuRefresh;
	public static Actor playerActor;
	public static int hudVisible;
	public static int blinkTimer;
	public static int blinkPhase;
	public static int[] cellColors;
	public static short maxHealth;
	public static Animation banner;
	public static int fadeCounter;
	public static int bottomY;
	public static boolean demoMode;
	public static int altCount;
	private static int[] itemHeights = new int[6];
	private static boolean firstRun;
	public static int savedWidth = -1;
	public static int savedHeight = -1;
	private static boolean showExtraButton = false;
	private static boolean bp1Reset = false;
	private static Command okCommand;
	private static Command cancelCommand;
	private static TextField phoneField;
	private static String enteredPhone;
	private static boolean awaitingInput;
	private static boolean inputAccepted;
	private static int lastEventId = -1;
	private static long lastEventTime;
	private static int[] localPoints;
	private static int[] localRanks;
	private static String[] localNames;

	private static void initLayout2()
	{
		if(firstRun)
			unloadAnims();
		else Animation.unloadBank(14);
		screenId = 47;
		Animation.loadBank("/anims", 13);
		arrowWidth = Animation.getBoundsWidth(13313, 0);
		arrowStep = Animation.getBoundsWidth(13313, 1);
		shopWidth = Animation.getBoundsWidth(13314, 0);
		menuX2 = MainCanvas.screenWidth - shopWidth >> 1;
		int[] pos = Actors.getRect(45);
		setCell(12, menuX2 + pos[0], pos[1], pos[2], pos[3]);
		int[] pos1 = Actors.getRect(46);
		setCell(13, menuX2 + pos1[0], pos1[1], pos1[2], pos1[3]);
		int[] pos2 = Actors.getRect(47);
		setCell(14, menuX2 + pos2[0], pos2[1], pos2[2], pos2[3]);
		int[] pos3 = Actors.getRect(48);
		setCell(15, menuX2 + pos3[0], pos3[1], pos3[2], pos3[3]);
		int[] pos4 = Actors.getRect(49);
		setCell(16, menuX2 + pos4[0], pos4[1], pos4[2], pos4[3]);
		int w = contentHeight = snapToGrid(MainCanvas.screenWidth);
		contentX = MainCanvas.screenWidth - w >> 1;
		rowHeight2 = clampToGrid(MainCanvas.screenHeight >> 1);
		contentY = MainCanvas.screenHeight - rowHeight2 >> 1;
		int screenW;
		int slots;
		if((slots = ((screenW = MainCanvas.screenWidth) - (arrowWidth << 1)) / arrowStep) < 0)
			slots = 0;
		gridWidth = (arrowWidth << 1) + slots * arrowStep;
		gridX = (MainCanvas.screenWidth - gridWidth >> 1) + (arrowStep << 1);
		gridLeft = gridWidth - (arrowStep << 2);
		cellGap = arrowStep;
		gridRight = (menuSpacing = Animation.getBoundsHeight(13313, 1)) - (arrowStep << 1);
		layoutMode = 1;
		drawShopTitle();
		setLayout(contentY, contentHeight, rowHeight2);
		leftSprite = new Animation(13312);
		(animPanel = new Animation(13315)).stopAtEnd = true;
	}

	private static byte keyToDirection(int key)
	{
		switch(key)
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

	private static void initItemHeights()
	{
		itemHeights[0] = 200;
		itemHeights[1] = 220;
		itemHeights[2] = 240;
		itemHeights[3] = 260;
		itemHeights[4] = 280;
		goldPrice = 100;
	}

	private static void showSendingScreen()
	{
		mainMenu.setup(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, Strings.get("SENDING"), 1, smallFont2, fontSmall);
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
		dialog.setup(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, Strings.get("SENDING"), 1, smallFont2, fontSmall);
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
		if(firstRun)
		{
			loadAnims();
			updateOptionIcons();
			ColumnBoard.selectByKind(2);
			screenId = 1;
		}
		else
		{
			initLayout();
			updateRankText();
			dialogOpen = true;
			screenId = 15;
		}
	}

	private static void ensureAnimationsLoaded()
	{
		if(!Animation.hasBank(14))
		{
			screenId = 47;
			Animation.loadData("/anims", 14);
			Animation.assignBossSlots(14338, 4, 1);
			for(int i = 0; i < 40; i++)
				Animation.assignBossSlots(14338, i + 5, 1);
			Animation.loadImages("/anims", 14);
		}
		showRankDialog(true);
		menuRefresh = false;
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
		while(awaitingInput)
			MathUtil.sleep(30L);
		MainCanvas.showDisplay(null);
		return inputAccepted;
	}

	private static void clearKeyStates()
	{
		boolean[] pressed1 = controlPressed;
		boolean[] pressed2 = controlPressed;
		boolean[] pressed3 = controlPressed;
		boolean[] pressed4 = controlPressed;
		boolean[] pressed5 = controlPressed;
		boolean[] pressed6 = controlPressed;
		boolean[] pressed7 = controlPressed;
		controlPressed[7] = false;
		pressed7[6] = false;
		pressed6[5] = false;
		pressed5[4] = false;
		pressed4[1] = false;
		pressed3[0] = false;
		pressed2[3] = false;
		pressed1[2] = false;
	}

	private static void drawScrollArrows(Graphics graphics, ScrollMenu scroll)
	{
		if(scroll.scrollOffset > 0)
			drawRankIcon(graphics, MainCanvas.screenWidth >> 1, scroll.top - (borderSize >> 1), 1);
		if(scroll.scrollOffset + scroll.visibleLength < scroll.totalLength)
			drawRankIcon(graphics, MainCanvas.screenWidth >> 1, scroll.top + scroll.visibleLength - (borderSize >> 1), -1);
	}

	private static void loadLocaleMenu(int languageIndex)
	{
		try
		{
			String path = "/trans/translateloc";
			if(Main.counter == 1 && languageIndex == -1)
			{
				Strings.load(path, true);
				LocaleList.select(0);
			}
			else if(Main.counter != 1)
			{
				Strings.loadLanguage(path, Main.pendingIndex, true);
				String[] locales = LocaleList.getCodes();
				for(int i = 0; i < locales.length; i++)
					if(locales[i].equals(Main.textsPrimary[Main.pendingIndex]))
					{
						LocaleList.select(i);
						break;
					}
			}
			if(friendState == 0)
			{
				bonusUnlocked = LevelLoader.canTellFriend() && Strings.getInt("FRIEND", 0) == 1;
				ColumnBoard.trimColumn(3);
				if(bonusUnlocked)
					ColumnBoard.addCell(3, 11, 11);
				if(Input.getEntry(2) != null)
					ColumnBoard.addCell(3, 12, 12);
				if(Input.getEntry(1) != null)
					ColumnBoard.addCell(3, 13, 13);
				if(Input.getEntry(0) != null)
					ColumnBoard.addCell(3, 15, 25);
				if(LevelLoader.canShowExtras() && Input.hasFlag(256L))
					ColumnBoard.addCell(3, 14, 14);
			}
			return;
		}
		catch(Exception error)
		{
			return;
		}
	}

	private static void drawProfileList()
	{
		layoutMenu(Main.counter);
		for(int i = 0; i < Main.counter; i++)
		{
			mainMenu.addItem(Strings.get(Main.textsSecondary[i]), i);
			if(Main.pendingIndex == i)
			{
				mainMenu.select(i);
				mainMenu.setFlag(i, false);
			}
		}
		mainMenu.centerVertically();
	}

	private static void layoutAndDrawButtons(boolean show)
	{
		setLayout(margin >> 2, MainCanvas.screenWidth - 10, MainCanvas.screenHeight - margin);
		if(show)
		{
			int gap;
			int inset;
			int rowStep;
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
			setCell(67, buttonPositions[0][0], buttonPositions[0][1], buttonWidth, buttonHeight);
			setCell(68, buttonPositions[1][0], buttonPositions[1][1], buttonWidth, buttonHeight);
			setCell(69, buttonPositions[2][0], buttonPositions[2][1], buttonWidth, buttonHeight);
			setCell(70, buttonPositions[3][0], buttonPositions[3][1], buttonWidth, buttonHeight);
			setCell(71, buttonPositions[4][0], buttonPositions[4][1], buttonWidth, buttonHeight);
		}
	}

	private static void drawFrame2(Graphics graphics)
	{
		mainMenu.draw(graphics);
		drawHud(graphics);
		drawIndicator(graphics, mainMenu);
		mainMenu.draw(graphics);
		drawScrollArrows(graphics, mainMenu);
	}

	private static void drawControls()
	{
		switch(difficulty)
		{
		case 1:
		{
			int edge = margin << 1;
			int inset = margin << 1;
			int offset = 0;
			if(displayHeight > displayWidth)
				offset = margin << 1;
			setCell(19, 0, inset + offset, edge, MainCanvas.screenHeight - (inset << 1) - offset);
			setCell(20, MainCanvas.screenWidth - edge, inset + offset, edge, MainCanvas.screenHeight - inset - margin - offset);
			setCell(18, 0, MainCanvas.screenHeight - inset, MainCanvas.screenWidth - buttonSpacing, inset);
			setCell(23, edge, inset + offset, MainCanvas.screenWidth - (edge << 1), MainCanvas.screenHeight - (inset << 1) - offset);
			setCell(17, edge, 0, MainCanvas.screenWidth - (edge << 1), inset + offset);
			setCell(21, 0, 0, edge, inset + offset);
			setCell(22, MainCanvas.screenWidth - edge, 0, edge, inset + offset);
			return;
		}
		case 2:
			setCell(21, centerX - buttonHalf, baseY - screenBottom, buttonHalf - hudOffset, screenBottom - hudHeight);
			setCell(17, centerX - hudOffsetSmall, baseY - screenBottom, hudOffsetSmall << 1, screenBottom - hudHeight);
			setCell(22, centerX + hudOffset, baseY - screenBottom, buttonHalf - hudOffset, screenBottom - hudHeight);
			setCell(73, centerX - buttonHalf, baseY - screenBottom, buttonHalf << 1, screenBottom - hudHeight);
			setCell(19, centerX - buttonHalf, baseY - hudHeight, buttonHalf, hudHeight);
			setCell(20, centerX, baseY - hudHeight, buttonHalf, hudHeight);
			if(MainCanvas.screenWidth >= 1024)
			{
				setCell(18, centerX + buttonHalf, baseY - hudHeight + bannerImage.getHeight(), barRight - (buttonSize >> 1) - (buttonHalf << 1), hudHeight);
				setCell(74, centerX - buttonHalf, baseY, digitImages[8].getWidth(), digitImages[8].getHeight());
			}
			else
				setCell(18, centerX + buttonHalf, baseY - hudHeight, barRight - (buttonSize >> 1) - (buttonHalf << 1), hudHeight);
			setCell(23, barLeft - (buttonSize >> 1), barTop - (buttonSize >> 1), buttonSize, buttonSize);
			setCell(72, barRight - (buttonSize >> 1), barBottom - (buttonSize >> 1), buttonSize, buttonSize);
			return;
		case 3:
			bannerHalfWidth = bannerImage.getWidth() >> 1;
			iconHalfWidth = cursorImage.getWidth() >> 1;
			buttonSize = buttonImage.getWidth();
			offsetX = 0;
			offsetY = bannerHalfWidth;
			rightPad = iconHalfWidth;
			topPad = iconHalfWidth;
			bottomMargin = margin;
			centerX = bannerHalfWidth + offsetY;
			if(MainCanvas.screenWidth >= 1024)
			{
				bottomPad = iconHalfWidth;
				baseY = MainCanvas.screenHeight - bannerHalfWidth - offsetY - bottomPad;
			}
			else
			{
				bottomPad = 0;
				baseY = MainCanvas.screenHeight - bannerHalfWidth - offsetY;
			}
			handX = barRight = MainCanvas.screenWidth - (buttonSize >> 1) - rightPad;
			barLeft = handX - buttonSize - topPad;
			barTop = barBottom = MainCanvas.screenHeight - (buttonSize >> 1) - bottomMargin;
			handY = barBottom - buttonSize - topPad;
			setCell(21, 0, 0, 0, 0);
			setCell(22, 0, 0, 0, 0);
			setCell(19, 0, baseY - bannerHalfWidth - offsetY, offsetY + bannerHalfWidth, offsetY + bannerHalfWidth << 1);
			setCell(20, centerX, baseY - bannerHalfWidth - offsetY, offsetY + bannerHalfWidth, offsetY + bannerHalfWidth << 1);
			setCell(18, 0 + offsetY, baseY, bannerHalfWidth << 1, offsetY + bannerHalfWidth);
			setCell(23, barLeft - (buttonSize >> 1), barTop - (buttonSize >> 1), buttonSize, buttonSize);
			setCell(72, barRight - (buttonSize >> 1), barBottom - (buttonSize >> 1), buttonSize, buttonSize);
			setCell(17, handX - (buttonSize >> 1), handY - (buttonSize >> 1), buttonSize, buttonSize);
		default:
		}
	}

	private static int getTouchedZone()
	{
		if(KeyState.isZoneTouched(73))
		{
			if(KeyState.isZoneTouched(17))
				return 17;
			if(KeyState.isZoneTouched(21))
				return 21;
			if(KeyState.isZoneTouched(22))
				return 22;
			if(KeyState.pointerX < centerX)
			{
				if(100 * KeyState.pointerY < 100 * (KeyState.pointerX - (centerX - hudOffset)) * (screenBottom - hudHeight) / (hudOffset - hudOffsetSmall) + (baseY - screenBottom) * 100)
					return 17;
				return 21;
			}
			if(100 * KeyState.pointerY < 100 * (KeyState.pointerX - (centerX + hudOffset)) * (screenBottom - hudHeight) / (hudOffsetSmall - hudOffset) + (baseY - screenBottom) * 100)
				return 17;
			return 22;
		}
		return -1;
	}

	private static boolean isTouchOnButton()
	{
		int half = bannerImage.getWidth() >> 1;
		if(KeyState.pointerY < baseY || KeyState.pointerY > baseY + half && (KeyState.pointerX < centerX - half || KeyState.pointerX > centerX + half) || KeyState.pointerX < centerX - (half >> 1) || KeyState.pointerX > centerX + (half >> 1))
			return false;
		if(KeyState.pointerX < centerX)
		{
			if(KeyState.pointerY < baseY + (centerX - KeyState.pointerX << 1))
				return false;
			return true;
		}
		if(KeyState.pointerY < baseY + (KeyState.pointerX - centerX << 1))
			return false;
		return true;
	}

	public static void triggerEvent(int eventId)
	{
		if(soundOn && !onlyMusic)
		{
			if(gatingEnabled && (lastEventId == 15 || lastEventId == 14) && System.currentTimeMillis() - lastEventTime < 500L)
				return;
			if(eventId == 19 && dirty)
				return;
			if(lastEventId == 25 && eventId == lastEventId && System.currentTimeMillis() - lastEventTime < 500L)
				return;
			if(levelIndex == 24 && lastEventId == 17 && System.currentTimeMillis() - lastEventTime < 1600L)
				return;
			if(bp1Reset && lastEventId == 2 && eventId == lastEventId && System.currentTimeMillis() - lastEventTime < 500L)
				return;
			soundManager.play(eventId, 1);
			lastEventId = eventId;
			lastEventTime = System.currentTimeMillis();
		}
	}

	private static void sendSoundStop(int argA, int argB)
	{
		if(soundOn && !onlyMusic)
			soundManager.play(29, -1);
	}

	private static void queueSound(byte soundId, int loops)
	{
		if(soundOn)
		{
			if(keyState >= 0 && keyState != soundId)
				if(gameOver)
					soundManager.stopAll();
				else soundManager.stop(keyState);
			if(!exiting)
				soundManager.play(soundId, -1);
			hasBanner = true;
		}
		keyState = soundId;
	}

	public final void onResume()
	{
		exiting = false;
		frameCounter = 5;
		dirty2 = true;
	}

	public static void stopSound(byte soundId)
	{
		if(soundId < 0)
			return;
		if(gameOver)
			soundManager.stopAll();
		else soundManager.stop(soundId);
		keyState = -1;
		hasBanner = false;
	}

	private static void playStateSound()
	{
		if(!interactive && !onlyMusic)
			return;
		if(demoMode)
		{
			queueSound((byte) 37, -1);
			return;
		}
		if(levelIndex != 15)
			switch(Animation.NO_INDEX)
			{
			default:
				return;
			case 1:
			case 4:
				break;
			case 3:
				queueSound((byte) 35, -1);
				return;
			case 2:
				queueSound((byte) 34, -1);
				return;
			case 16:
				queueSound((byte) 36, -1);
				return;
			}
		queueSound((byte) 38, -1);
	}

	private static void loadProfileData()
	{
		if((currentProfile = LevelLoader.getInt("currentProfileInd", currentProfile)) != -1)
		{
			resetScores();
			String scoreText;
			if((scoreText = LevelLoader.getString("scores", (String) null)) != null)
			{
				String[] entries = MathUtil.split(scoreText, '|');
				for(int i = 0; i < 10; i++)
				{
					String[] parts = MathUtil.split(entries[i], ':');
					localNames[i] = parts[0];
					localPoints[i] = Integer.parseInt(parts[1]);
				}
			}
			nameEntered = LevelLoader.getBoolean("nameEntered", false);
			Menu.vibraEnabled = (sfxMode = (byte) LevelLoader.getInt("vibraOn", 0)) == 1;
			paused = LevelLoader.getBoolean("fullGraph", false);
			Profiles.select(currentProfile);
			Main.pendingIndex = GameState.instance.worldId;
			playerName = Profiles.getName(currentProfile);
		}
		else
		{
			resetScores();
			nameEntered = false;
			Profiles.create(playerName);
			currentProfile = Profiles.getSelected();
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
		LevelLoader.putInt("vibraOn", sfxMode);
		LevelLoader.putBoolean("fullGraph", paused);
		LevelLoader.save();
	}

	private static void selectProfile(int profileIndex)
	{
		int count;
		if((count = Profiles.count()) < 2)
			return;
		Profiles.select(profileIndex);
		Profiles.update();
		if(Profiles.indexOfActive() == -1)
			Profiles.selectFirst();
		currentProfile = Profiles.getSelected();
		playerName = GameState.instance.getProfileName();
		if(Main.pendingIndex != GameState.instance.worldId && Main.pendingIndex != -1 && Main.isLoaded)
		{
			Main.pendingIndex = GameState.instance.worldId;
			loadLocaleMenu(1);
		}
		saveProfile();
	}

	public static void showMessage(String s1, String s2, String s3, String s4)
	{
		bonusActive = true;
		messageLines = null;
		bonusReady = false;
		(messageLines = new String[4])[0] = s1;
		messageLines[1] = s2;
		messageLines[2] = s3;
		messageLines[3] = s4;
		bonusReady = s2 != null && s3 != null;
		showExtraButton = false;
		String text = s1 != null ? s1 : Strings.get("ABOUTTEXT");
		setLayout(0, MainCanvas.screenWidth, MainCanvas.screenHeight - margin);
		drawTextBox(dialog, Font.format(text, new Object[] { new StringBuffer().append(LevelLoader.showsVersionDot() ? "." : "").append(Main.message).append(".").toString() }));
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

	private static void adjustEnergy(int amount)
	{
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
			exiting = false;
			if(Main.engine != null)
				Main.engine.dirty2 = true;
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
		difficulty = Strings.getInt("JSTK", 0);
		if(parts != null)
		{
			campIndex = parts.length;
			int[][] table = new int[parts.length][2];
			for(int i = 0; i < parts.length; i++)
			{
				int indexOf = parts[i].indexOf("x");
				table[i][0] = Integer.parseInt(parts[i].substring(0, indexOf));
				table[i][1] = Integer.parseInt(parts[i].substring(indexOf + 1, parts[i].length()));
				if(pixelHeight <= table[i][1] && pixelWidth <= table[i][0])
				{
					campIndex = i;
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

	private static boolean hasPaidUnlock()
	{
		if(LevelLoader.canTellFriend() && Strings.getInt("FRIEND", 0) == 1 || Input.getEntry(2) != null || Input.getEntry(1) != null || Input.getEntry(0) != null || Input.hasFlag(256L))
			return true;
		return false;
	}
}
