import javax.microedition.lcdui.CommandListener;

public final class GameScreen implements Constants, CommandListener {
	public static boolean paused = false;
	private static int friendState = 0;
	public static byte gameMode;
	private static boolean inCamp = false;
	private static int highlightIndex = -1;
	private static String playerName;
	private static boolean soundOn = false;
	private static byte sfxMode = 1;
	public static byte keyState = -1;
	public static boolean hideHudPause = false;
	public static Menu menu;
	public static int screenId = -1;
	private static String[] cachedItems;
	private static int firstVisibleItem;
	private static int starsToDraw;
	public static byte subState;
	public static Animation animLoader;
	private static int borderSize;
	private static boolean bonusUnlocked;
	private static long lastTime;
	public static int killCount;
	public static int killTotal;
	public static int itemTotal;
	public static int scoreTotal;
	public static int itemCount;
	public static int bonusPoints;
	private static boolean flagDone;
	private static int lastItemIndex;
	private static String[] itemKeys;
	private static int[] itemIcons;
	private static int bonusA;
	private static int bonusB;
	private static int bonusC;
	private static int bonusD;
	private static int bonusE;
	private static byte[] winAchievement = new byte[40];
	private static int menuFrame;
	private static int menuX;
	private static int menuY;
	private static boolean hasExtra;
	private static int dragEnd;
	public static ScrollMenu mainMenu;
	private static ScrollMenu dialog;
	public static int[] cooldowns = new int[10];
	public static int levelIndex;
	public static int lastIndex;
	public static int deathEffectId;
	public static short[] cooldowns2 = new short[16];
	public static int displayWidth;
	public static int displayHeight;
	public static boolean drawExtras;
	public static boolean extraActive;
	public static boolean alternateMode;
	public static Actor player;
	public static int[] activeSlots = new int[2];
	public static int frameCount;
	private static int barWidth2;
	private static int dragMax;
	private static int screenHeight;
	private static int clipX;
	private static int clipWidth;
	private static int barOffset;
	private static int rowOffset;
	private static int dragStep;
	private static int bobOffset;
	private static int bobStep;
	public static int buttonSpacing;
	public static int margin;
	private static int tileSize;
	private static int margin2;
	private static int boxX;
	private static int boxY;
	private static int boxW;
	private static int boxH;
	private static BitmapFont smallFont2;
	private static BitmapFont fontSmall;
	public static BitmapFont bodyFont;
	public static int fontHeight;
	public static short maxHealth;
	private static boolean allUnlocked;
	private static int avatarXBase;
	private static int hitIndex;
	public static int checkpointIndex;
	private static boolean bonusAvailable;
	public static boolean disableTutorial;
	private static boolean canShoot;
	public static boolean moving;
	public static boolean alive;
	private static Animation background;
	private static int background_h;
	private static int background_y;

	private static void initLayout() {
		unloadAnims();
		screenId = 47;
		Animation.loadBank("/anims", 14);
		int[] b = Animation.computeBounds(0x3801, 0);
		dragMax = b[2];
		int dragHandleHeight = b[3];
		screenHeight = Animation.getBoundsWidth(0x3801, 1);
		barWidth2 = dragMax;
		rowOffset = 0;
		if (MainCanvas.screenHeight < dragHandleHeight) {
			rowOffset = MainCanvas.screenHeight - dragHandleHeight;
		}
		clipWidth = ((dragMax < MainCanvas.screenWidth) ? dragMax : MainCanvas.screenWidth);
		clipX = MainCanvas.screenWidth - clipWidth >> 1;
		barOffset = screenHeight - dragMax * 120 / 100;
		dragStep = dragMax / 45;
		bobStep = -1;
		bobOffset = 0;
		int[] bb = Animation.computeBounds(0x3802, 5);
		int x = bb[2] >> 1;
		int y = 0;

		// 8 columns of 5 cells each, starting at cell 27
		for (int i = 0; i < 8; i++) {
			y = 0;

			for (int j = 0; j < 5; j++) {
				setCell(27 + i * 5 + j, x + bb[0], y
						+ bb[1], bb[2], bb[3]);
				y += bb[3] * 110 / 100;
			}

			x += bb[2] * 130 / 100;
		}

		background_h = x;
		background_y = y;
		initParticles(10, 1694, 0, 0, background_h, background_y);
		background = new Animation(14336);
		updateRankText();
	}

	private static void showRankDialog(boolean spawnParticles) {
		int[] cb = Animation.computeBounds(14338, 4);
		dialog.setup(margin2, 0, MainCanvas.screenWidth - (margin2 << 1),
				MainCanvas.screenHeight, new StringBuffer().append(
						Strings.get("NEW_RANK")).append(
						Strings.get(new StringBuffer().append("RANK").append(
								menuFrame - 5).toString())).toString(), 1,
				bodyFont, bodyFont);
		int dialogContentExtraHeight = dialog.itemCount * dialog.itemHeight;
		dialog.height = dialogContentExtraHeight;
		dialogContentExtraHeight += margin2 * 3 + cb[3] + tileSize;
		setLayout(MainCanvas.screenHeight, MainCanvas.screenWidth,
				dialogContentExtraHeight);
		dialog.top = boxY + margin2;
		menuX = (MainCanvas.screenWidth - cb[2] >> 1) - cb[0];
		menuY = dialog.top + dialog.height + margin2 - cb[1];

		if (spawnParticles) {
			initParticles(10, 1694, cb[0], cb[1] - (cb[3] >> 1), cb[0]
					+ cb[2], cb[1] - (cb[3] >> 1) + (cb[3] << 1));
			bobStep = -1;
			bobOffset = 0;
		}
	}

	private static int takeFreeSlot() {
		for (int i = 0; i < 40; i++) {
			if (winAchievement[i] == 1) {
				winAchievement[i] = 0;
				return i + 5;
			}
		}
		return -1;
	}

	private static void updateOptionIcons() {
		ColumnBoard.clearSelection();
		ColumnBoard.replaceKind(18, soundOn ? 18 : 19);

		if (sfxMode != -1) {
			ColumnBoard.replaceKind(19, Menu.sfxOn ? 20 : 21);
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
			int tmp = smallFont2.stringWidth(profileNames[i]);
			if (tmp > profileHeaderX) profileHeaderX = tmp;

			if (profileNames[i].equals(playerName)) {
				highlightIndex = i;
			}
		}

		avatarXBase = mainMenu.left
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
		if ((tmp1 = MainCanvas.screenHeight - margin) > targetH)
			y = tmp1 - targetH >> 1;
		else if (targetH > tmp1) targetH = tmp1;
		setLayout(y, screenWidth, targetH);
		mainMenu.setup(boxX + margin2, boxY + margin2, boxW - (margin2 << 1),
				boxH - (margin2 << 1), null, 1, smallFont2, fontSmall);
	}

	private static void showDeleteProfile() {
		int targetH = (fontHeight << 1) + (margin << 1);
		int y = MainCanvas.screenHeight - margin - targetH >> 1;
		int screenWidth = MainCanvas.screenWidth;
		setLayout(y, screenWidth, targetH);
		dialog.setup(boxX + margin2, boxY + margin2, boxW - (margin2 << 1),
				boxH - (margin2 << 1), new StringBuffer().append(
				Strings.get("DELPROFILEQ")).append(" ").append(
				Profiles.getName(hitIndex)).append("?").toString(), 1,
				smallFont2, fontSmall);
		dialog.centerVertically();
	}

	private static void showMessage(String message) {
		int tmp;
		if ((tmp = tileSize << 2) > MainCanvas.screenHeight) tmp = MainCanvas.screenHeight;
		setLayout(MainCanvas.screenHeight - tmp >> 1,
				MainCanvas.screenWidth, tmp);
		drawTextBox(dialog, message);
	}

	private static void restoreMap() {
		player.speed = maxHealth;
		Actor actor = Actors.get(checkpointIndex);
		player.setActive(true);
		player.setPosition(actor.posX, actor.posY);
		player.setIdle();
		player.updateIdleAnim();
		resetCounters();

		if (levelIndex == 4) {
			Actor partner = Actors.find(380);
			partner.setPosition(player.posX + displayWidth, player.posY
					- displayHeight);
		}

		lastIndex = -1;
		subState = 0;
	}

	private static int sumLevelStat(int col) {
		int sum = 0;

		for (int i = 0; i <= GameState.instance.questId; i++) {
			sum += GameState.instance.cells[i][col];
		}

		return sum;
	}

	private static void finishLevel() {
		int goldGain = 0;

		if (levelIndex == 8) {
			killCount = scoreTotal;
			killTotal = bonusPoints;
			itemTotal = itemCount;
		}

		if (GameState.instance.cells[levelIndex][3] == -1) {
			GameState.instance.questId = levelIndex;
		}

		GameState.instance.hasQuest = true;
		short time = 0;

		if (player != null) {
			time = player.speed;
		}

		releaseResources();
		lastItemIndex = 0;
		firstVisibleItem = 0;
		starsToDraw = 6;
		animLoader = new Animation(38);
		animLoader.stopAtEnd = true;
		bonusAvailable = true;
		int killPercent = 0;
		int itemPercent = 0;
		int accuracyPercent = 0;
		// number of percentages that count towards the rating
		int categories = 4;
		bonusD = 0;
		bonusC = 0;
		bonusE = 0;
		bonusB = 0;
		bonusA = 0;

		for (int i = 0; i < 40; i++) {
			if (winAchievement[i] == 1) {
				GameState.instance.unlockAchievement(i);
			}

			winAchievement[i] = 0;
		}

		allUnlocked = true;

		for (int i = 0; i < 40; i++) {
			if (GameState.instance.isAchievementUnlocked(i)) {
				allUnlocked = false;
				break;
			}
		}

		if (canShoot && dragEnd == 0) addLevelPoints(levelIndex, 7);
		if (!moving) addLevelPoints(levelIndex, 8);
		if (itemCount > 0 && alive) addLevelPoints(levelIndex, 9);
		int levelScore = scoreTotal;

		if (killCount > 0) {
			accuracyPercent = scoreTotal * 100 / killCount;

			if (scoreTotal == killCount) {
				bonusA = scoreTotal << 1;
				bonusB = 1;
				levelScore += bonusA;

				if (bonusB > GameState.instance.cells[levelIndex][2]) {
					GameState.instance.cells[levelIndex][2] = bonusB;
				}

				if (!GameState.instance.isAchievementUnlocked(11) && sumLevelStat(2) >= 10) {
					GameState.instance.unlockAchievement(11);
					winAchievement[11] = 1;
				}

				if (!GameState.instance.isAchievementUnlocked(12) && sumLevelStat(2) >= 20) {
					GameState.instance.unlockAchievement(12);
					winAchievement[12] = 1;
				}
			} else if (accuracyPercent >= 90) {
				bonusA = scoreTotal;
				levelScore += bonusA;
			}
		} else {
			categories--;
		}

		if (killTotal > 0) {
			killPercent = bonusPoints * 100 / killTotal;
		} else {
			categories--;
		}

		if (accuracyPercent == 100 && killPercent == 100) {
			addLevelPoints(levelIndex, 2);

			if (!GameState.instance.isAchievementUnlocked(6) && countFlagged(2) == 7) {
				GameState.instance.unlockAchievement(6);
				winAchievement[6] = 1;
			}

			if (!GameState.instance.isAchievementUnlocked(7) && countFlagged(2) == 14) {
				GameState.instance.unlockAchievement(7);
				winAchievement[7] = 1;
			}
		}

		if (accuracyPercent == 100) {
			addLevelPoints(levelIndex, 3);

			if (!GameState.instance.isAchievementUnlocked(8) && countFlagged(3) == 6) {
				GameState.instance.unlockAchievement(8);
				winAchievement[8] = 1;
			}
		}

		if (killPercent == 100) {
			addLevelPoints(levelIndex, 4);

			if (!GameState.instance.isAchievementUnlocked(9) && countFlagged(4) == 7) {
				GameState.instance.unlockAchievement(9);
				winAchievement[9] = 1;
			}

			if (!GameState.instance.isAchievementUnlocked(10) && countFlagged(4) == 14) {
				GameState.instance.unlockAchievement(10);
				winAchievement[10] = 1;
			}
		}

		int healthPercent;
		if ((healthPercent = time * 100 / maxHealth) > 100) healthPercent = 100;

		if (healthPercent == 100) {
			addLevelPoints(levelIndex, 0);

			if (!GameState.instance.isAchievementUnlocked(0) && countFlagged(0) == 6) {
				GameState.instance.unlockAchievement(0);
				winAchievement[0] = 1;
			}

			if (!GameState.instance.isAchievementUnlocked(1) && countFlagged(0) == 12) {
				GameState.instance.unlockAchievement(1);
				winAchievement[1] = 1;
			}

			if (!GameState.instance.isAchievementUnlocked(2) && countFlagged(0) == 18) {
				GameState.instance.unlockAchievement(2);
				winAchievement[2] = 1;
			}
		}

		if (itemTotal > 0) {
			itemPercent = itemCount * 100 / itemTotal;
		} else {
			categories--;
		}

		if (itemPercent == 100) {
			addLevelPoints(levelIndex, 1);

			if (!GameState.instance.isAchievementUnlocked(3) && countFlagged(1) == 5) {
				GameState.instance.unlockAchievement(3);
				winAchievement[3] = 1;
			}

			if (!GameState.instance.isAchievementUnlocked(4) && countFlagged(1) == 10) {
				GameState.instance.unlockAchievement(4);
				winAchievement[4] = 1;
			}

			if (!GameState.instance.isAchievementUnlocked(5) && countFlagged(1) == 15) {
				GameState.instance.unlockAchievement(5);
				winAchievement[5] = 1;
			}
		}

		int levelBonus = bonusPoints;

		if (killPercent == 100 && healthPercent == 100 && itemPercent == 100) {
			bonusC = 25;
			levelBonus += bonusC;
		} else {
			if (killPercent >= 75) {
				bonusC = (killPercent - 75) / 5 + 1;
				levelBonus += bonusC;
			}

			if (healthPercent >= 75) {
				bonusE = (healthPercent - 75) / 5 + 1;
				levelBonus += bonusE;
			}

			if (itemPercent >= 75) {
				bonusD = (itemPercent - 75) / 5 + 1;
				levelBonus += bonusD;
			}
		}

		int rating = (accuracyPercent + killPercent + healthPercent + itemPercent) / categories;
		// the result path built here is not used further
		new StringBuffer().append(
				inCamp ? "/EndCampLevel" : "/EndMissionLevel").append("/")
				.append(rating < 75 ? "1"
						: rating < 95 ? "2" : "3").toString();
		flagDone = false;

		if (rating >= GameState.instance.cells[levelIndex][3]) {
			GameState.instance.cells[levelIndex][3] = rating;
			if (levelIndex > 0 && rating >= 91) {
				setFlag(4, Constants.spriteKinds[levelIndex], 1);
				flagDone = true;
			}
		}

		GameState.instance.cells[levelIndex][9]++;

		if (levelIndex >= 2 && GameState.instance.cells[levelIndex][9] > 3
				&& !GameState.instance.isAchievementUnlocked(37)) {
			GameState.instance.unlockAchievement(37);
			winAchievement[37] = 1;
		}

		if (levelBonus > GameState.instance.cells[levelIndex][1]) {
			GameState.instance.cells[levelIndex][1] = levelBonus;
		}

		if (levelScore > GameState.instance.cells[levelIndex][0]) {
			int scoreBonus = levelScore - GameState.instance.cells[levelIndex][0];

			if (bonusAvailable) {
				goldGain = scoreBonus;

				// a negative bank balance is paid off first
				if (GameState.instance.bankAccount.get() < 0) {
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
			GameState.instance.cells[levelIndex][0] = levelScore;
		}

		int totalScore;
		if ((totalScore = sumLevelStat(0)) >= 500
				&& !GameState.instance.isAchievementUnlocked(13)) {
			GameState.instance.unlockAchievement(13);
			winAchievement[13] = 1;
		}

		if (totalScore >= 1000 && !GameState.instance.isAchievementUnlocked(14)) {
			GameState.instance.unlockAchievement(14);
			winAchievement[14] = 1;
		}

		if (totalScore >= 1500 && !GameState.instance.isAchievementUnlocked(15)) {
			GameState.instance.unlockAchievement(15);
			winAchievement[15] = 1;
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
				winAchievement[17] = 1;
			}
		}

		int sum;
		if ((sum = cooldowns2[7] + cooldowns2[8]) > GameState.instance.cells[levelIndex][5]) {
			GameState.instance.cells[levelIndex][5] = sum;
		}

		if ((sum = cooldowns2[0] + cooldowns2[1]) > GameState.instance.cells[levelIndex][6]) {
			GameState.instance.cells[levelIndex][6] = sum;
		}

		if ((sum = cooldowns2[2] + cooldowns2[3]) > GameState.instance.cells[levelIndex][7]) {
			GameState.instance.cells[levelIndex][7] = sum;
		}

		if ((sum = cooldowns2[4] + cooldowns2[5] + cooldowns2[6]) > GameState.instance.cells[levelIndex][8]) {
			GameState.instance.cells[levelIndex][8] = sum;
		}

		if (!GameState.instance.isAchievementUnlocked(18) && sumLevelStat(5) >= 20) {
			GameState.instance.unlockAchievement(18);
			winAchievement[18] = 1;
		}

		if (!GameState.instance.isAchievementUnlocked(19) && sumLevelStat(6) >= 30) {
			GameState.instance.unlockAchievement(19);
			winAchievement[19] = 1;
		}

		if (!GameState.instance.isAchievementUnlocked(20) && sumLevelStat(7) >= 50) {
			GameState.instance.unlockAchievement(20);
			winAchievement[20] = 1;
		}

		if (!GameState.instance.isAchievementUnlocked(21) && sumLevelStat(8) >= 100) {
			GameState.instance.unlockAchievement(21);
			winAchievement[21] = 1;
		}

		if (scoreTotal >= 200 && !GameState.instance.isAchievementUnlocked(23)) {
			GameState.instance.unlockAchievement(23);
			winAchievement[23] = 1;
		}

		if (!GameState.instance.isAchievementUnlocked(24) && levelIndex == 8) {
			GameState.instance.unlockAchievement(24);
			winAchievement[24] = 1;
		}

		if (!GameState.instance.isAchievementUnlocked(25) && levelIndex == 15) {
			GameState.instance.unlockAchievement(25);
			winAchievement[25] = 1;
		}

		if (!GameState.instance.isAchievementUnlocked(28) && levelIndex == 24) {
			GameState.instance.unlockAchievement(28);
			winAchievement[28] = 1;
		}

		if (!GameState.instance.isAchievementUnlocked(26) && levelIndex == 13) {
			GameState.instance.unlockAchievement(26);
			winAchievement[26] = 1;
		}

		if (!GameState.instance.isAchievementUnlocked(27) && levelIndex == 8) {
			GameState.instance.unlockAchievement(27);
			winAchievement[27] = 1;
		}

		if (!disableTutorial) {
			addLevelPoints(levelIndex, 5);

			if (!GameState.instance.isAchievementUnlocked(31) && countFlagged(5) == 5) {
				GameState.instance.unlockAchievement(31);
				winAchievement[31] = 1;
			}
		}

		if (itemTotal > 0 && itemCount == 0) {
			addLevelPoints(levelIndex, 6);

			if (!GameState.instance.isAchievementUnlocked(32) && countFlagged(6) == 5) {
				GameState.instance.unlockAchievement(32);
				winAchievement[32] = 1;
			}
		}

		if (!GameState.instance.isAchievementUnlocked(33) && GameState.instance.experience >= 20) {
			GameState.instance.unlockAchievement(33);
			winAchievement[33] = 1;
		}

		if (canShoot && dragEnd == 0) {
			addLevelPoints(levelIndex, 7);

			if (!GameState.instance.isAchievementUnlocked(35) && countFlagged(7) == 7) {
				GameState.instance.unlockAchievement(35);
				winAchievement[35] = 1;
			}
		}

		if (!moving) {
			addLevelPoints(levelIndex, 8);

			if (!GameState.instance.isAchievementUnlocked(36) && countFlagged(8) == 3) {
				GameState.instance.unlockAchievement(36);
				winAchievement[36] = 1;
			}
		}

		if (itemCount > 0 && alive) {
			addLevelPoints(levelIndex, 9);

			if (!GameState.instance.isAchievementUnlocked(38) && countFlagged(9) == 5) {
				GameState.instance.unlockAchievement(38);
				winAchievement[38] = 1;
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
			winAchievement[17] = 1;
		}

		itemKeys = Constants.hudLabels;
		itemIcons = Constants.itemIds;
		cachedItems = new String[11];
		int seconds = (int) Math.abs(System.currentTimeMillis() - lastTime)
				/ 1000;

		if (!GameState.instance.isAchievementUnlocked(34) && seconds / 60 >= 13) {
			GameState.instance.unlockAchievement(34);
			winAchievement[34] = 1;
		}

		if (!GameState.instance.isAchievementUnlocked(29) && GameState.instance.health >= 3) {
			GameState.instance.unlockAchievement(29);
			winAchievement[29] = 1;
		}

		if (!GameState.instance.isAchievementUnlocked(30) && GameState.instance.difficulty >= 13) {
			GameState.instance.unlockAchievement(30);
			winAchievement[30] = 1;
		}

		if (!GameState.instance.isAchievementUnlocked(22)) {
			int unlocked = 0;

			for (int i = 0; i < 40; i++) {
				unlocked += GameState.instance.isAchievementUnlocked(i) ? 1 : 0;
			}

			// achievements that cannot be earned on this setup
			int unavailable = 0;

			if (!bonusUnlocked && !GameState.instance.isAchievementUnlocked(30)) {
				unavailable++;
			}

			if (!Input.isAvailable(1) && !GameState.instance.isAchievementUnlocked(29)) {
				unavailable++;
			}

			if (!Input.isAvailable(0) && !GameState.instance.isAchievementUnlocked(39)) {
				unavailable++;
			}

			if (unlocked == 39 - unavailable) {
				GameState.instance.unlockAchievement(22);
				winAchievement[22] = 1;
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

		for (int i = 0; i < 40 && !GameState.instance.isAchievementUnlocked(i); i++) {
			if (i == 39) {
				allUnlocked = false;
			}
		}

		cachedItems[1] = new StringBuffer().append(scoreTotal).append("/")
				.append(killCount).toString();
		cachedItems[2] = new StringBuffer().append(bonusPoints).append("/")
				.append(killTotal).toString();
		cachedItems[3] = new StringBuffer().append(itemCount).append("/")
				.append(itemTotal).toString();
		cachedItems[4] = new StringBuffer().append("").append(healthPercent)
				.append("%").toString();
		cachedItems[5] = new StringBuffer().append("").append(levelBonus)
				.toString();
		bonusPoints = levelBonus;
		cachedItems[6] = new StringBuffer().append(rating).append("%")
				.toString();
		cachedItems[7] = new StringBuffer().append("").append(
				GameState.instance.score).toString();
		cachedItems[8] = new StringBuffer().append("").append(
				sumLevelStat(2)).toString();
		int points = sumLevelPoints2();
		addScore(playerName, points);
		cachedItems[9] = new StringBuffer().append("").append(points)
				.toString();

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
		itemIcons = Constants.bonusIds;
		cachedItems = new String[3];
		lastItemIndex = 0;
		firstVisibleItem = 0;

		if (bonusAvailable) {
			starsToDraw = 2;
		} else {
			starsToDraw = 1;
		}

		animLoader = new Animation(38);
		animLoader.stopAtEnd = true;
		cachedItems[0] = new StringBuffer().append(scoreTotal).append("/")
				.append(killCount).toString();

		if (!hasExtra) {
			GameState.instance.score += scoreTotal;
		}

		cachedItems[1] = new StringBuffer().append("").append(
				GameState.instance.score).toString();

		if (bonusAvailable) {
			if (!hasExtra) {
				int p;
				if ((p = scoreTotal) > 0) {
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
		itemIcons = Constants.subsetIds;
		cachedItems = new String[6];
		lastItemIndex = 0;
		firstVisibleItem = 0;
		starsToDraw = 5;
		animLoader = new Animation(38);
		animLoader.stopAtEnd = true;
		cachedItems[0] = new StringBuffer().append(scoreTotal).append("/")
				.append(killCount).toString();
		cachedItems[1] = new StringBuffer().append(bonusPoints).append("/")
				.append(killTotal).toString();
		cachedItems[2] = new StringBuffer().append(itemCount).append("/")
				.append(itemTotal).toString();
		cachedItems[3] = new StringBuffer().append("").append(
				GameState.instance.score).toString();
		cachedItems[4] = new StringBuffer().append("").append(
				sumLevelStat(2)).toString();
		int p = sumLevelPoints2();
		cachedItems[5] = new StringBuffer().append("").append(p).toString();
		loadAnims();
	}
}
