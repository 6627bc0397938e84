import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

// Game state machine and menu UI hub: runs the menu input handling, profile and sound management.

public final class GameScreen implements Constants, CommandListener {
    private static boolean gatingEnabled = false;
    public static boolean paused = false;
    private static int soundMenuShift = 0;
    public static boolean gameOver = false;
    private static boolean soundSuppressed;
    public static byte gameMode;
    private static boolean dialogOpen = false;
    private static boolean playChosen = false;
    private static String leaderboardId = null;
    private static byte purchaseType = -1;
    private static int currentProfile = -1;
    private static int highlightIndex = -1;
    public static boolean flashing = false;
    private static boolean hasWarned = false;
    private static boolean bonusActive = false;
    private static boolean hasTimerTask = false;
    private static boolean bonusReady = false;
    private static String[] messageLines = null;
    public static int difficulty;
    private static int cursorX = -1;
    private static int cursorY = -1;
    private static boolean dragActive = false;
    private static int menuCursor = 0;
    private static String playerName;
    private static boolean nameEntered;
    private static boolean showingHelp = false;
    private static boolean soundOn = false;
    private static byte sfxMode = 1;
    public static byte keyState = -1;
    private static boolean hasBanner = false;
    public static boolean pendingFlag = false;
    private static boolean exiting = false;
    public boolean dirty2 = false;
    private static int frameCounter = 0;
    public static SoundManager soundManager;
    public static boolean hasError = false;
    public static int screenId = -1;
    private static boolean levelDrawn;
    private static int cellWidth;
    private static int cellHeight;
    private static int cellsPerRow;
    private static int lineCount;
    private static int cursorCol;
    private static int cursorRow;
    private static int lastCol;
    private static String abcKey;
    private static int nextScreen;
    private static String[] resultLines;
    private static int perkCount;
    public static byte subState;
    public static Animation animLoader;
    private static int slideTargetX;
    public static int panelX;
    public static int menuWidth;
    public static int borderWidth;
    private static int cellX;
    private static int cellY;
    public static int frameX;
    private static int introTick;
    private static int introFrame;
    private static int introDelay;
    private static int introDelayInit;
    private static int textPage;
    private static int textLine;
    private static int textChar;
    public static int frameCounter2;
    private static int borderSize;
    private static int bgX;
    private static int bgWidth;
    public static int[] itemRect = new int[4];
    private static int layoutMode;
    private static byte selectedItem;
    private static byte selectedVariant;
    private static boolean bonusUnlocked;
    public static boolean optionEnabled = false;
    private static int galleryIndex;
    public static int savedStatus;
    private static long lastTime;
    public static int killCount;
    public static int killTotal;
    public static int itemTotal;
    public static int scoreTotal;
    public static int itemCount;
    public static int bonusPoints;
    private static boolean flagDone;
    private static int lastItemIndex;
    private static int labelX;
    private static int labelY;
    private static int firstRowY;
    private static int rowHeight;
    private static int cursorSlide;
    private static int bonusB;
    private static int extraBonusB;
    private static int bonusC;
    private static int bonusD;
    private static int bonusE;
    private static int hudX;
    private static int hudY;
    private static String hudText;
    private static int hudType;
    private static byte[] achievements = new byte[40];
    private static int menuFrame;
    private static int closeButtonX;
    private static int closeButtonY;
    private static String perkText = "";
    private static int perkTextX = 0;
    private static boolean scrollHintShown = false;
    private static boolean returnToMenu;
    private static boolean finalLevel;
    private static int perkPoints;
    private static int perksUsed;
    public static int cellSize;
    public static Menu mainMenu;
    private static Menu dialog;
    public static int[] cooldowns = new int[10];
    private static int itemPrice;
    private static int unlockPrice;
    private static int[] chosenPerks;
    private static int[] savedIds;
    public static int levelIndex;
    public static int endDelay;
    public static int auxCounter;
    public static byte[] flagBytes = new byte[5];
    private static boolean[] controlPressed = new boolean[8];
    public static boolean[] controlLatched = new boolean[8];
    public static int displayWidth;
    public static int displayHeight;
    public static boolean drawExtras;
    public static boolean extendedMode;
    public static boolean alternateMode;
    public static Player player;
    public static int[] playerPos = new int[2];
    public static int auxValue;
    private static int hintDuration;
    private static int hintTimer;
    private static int scrollPos;
    private static int scrollMax;
    private static int scrollBase;
    private static int scrollMin;
    private static Icon[] achievementIcons;
    private static int[] achievementIds;
    private static int scrollStep;
    public static int marginTop;
    public static int margin;
    private static int slideStep;
    private static int infoY;
    private static int slideRange;
    private static int slideBaseY;
    private static int slideOffset;
    private static int boxX;
    private static int boxY;
    private static int boxW;
    private static int boxH;
    private static boolean unloadAnims = true;
    private static Animation selectAnim;
    private static Font bodyFont;
    private static Font smallFont2;
    public static Font smallFont;
    public static Font titleFont;
    public static int spawnDelay;
    private static int resultRows;
    private static boolean resultsShown;
    private static int fontGap;
    private static boolean achievementsClosing;
    private static boolean listVisible;
    private static int selectedAchievement;
    private static int listX;
    private static boolean fromProfileMenu;
    public static Player secondPlayer;
    public static int bonusTimer;
    public static int bonusValue;
    public static int bonusLimit;
    private static int dragStartX;
    private static int avatarX;
    private static int avatarY;
    public static int[] introPages;
    private static int introPage;
    private static Animation introBackground;
    public static Animation activeSprite;
    private static Animation talkAnim;
    public static int fadeAlpha;
    public static short maxHealth;
    public static Animation banner;
    public static int savedMode;
    public static int savedMoneyNew;
    public static int fadeCounter;
    public static int panelY;
    private static int bannerOffset;
    public static boolean minigameMode;
    private static boolean openedFromResults;
    public static boolean canEnter;
    private static int listAreaX;
    private static int listAreaWidth;
    private static int profileToDelete;
    public static int checkpointIndex;
    private static int respawnCount;
    public static boolean menuLocked;
    private static int[] unlockPrices = new int[6];
    private static boolean hasExtraRow;
    private static boolean perkHintActive;
    private static boolean fromGameMenu;
    public static int spawnTimer;
    public static boolean suspended = false;
    public static int savedWidth = -1;
    public static int savedHeight = -1;
    private static boolean updateAvailable = false;
    private static boolean hintShown = false;
    private static Animation achievementAnim;
    public static boolean netDone = false;
    private static byte netStatus = -1;
    private boolean asyncCycle = false;
    private static int effectX;
    private static int effectY;
    private static Command softCommand;
    private static String enteredPhone;

    public final void update() {
        if (LevelLoader.isLoading()) {
            MathUtil.sleep(5L);
            return;
        }
        if (suspended) {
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
        frameCounter2++;
        // Sound & vibro processing
        if (dirty2 && !exiting) {
            if (frameCounter == 0) {
                if (soundManager != null && hasBanner && keyState != -1) {
                    byte track = keyState;
                    stopSound(keyState);
                    MathUtil.sleep(100L);
                    queueSound(track, -1);
                    MathUtil.sleep(100L);
                }
                dirty2 = false;
            } else if (frameCounter > 0) {
                frameCounter--;
            }
        }
        // Promo banner processing
        if (bonusActive) {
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
        if (hintShown && Promo.getState() == 1) {
            hintShown = false;
        }
        // Main state machine: processing
        int previousScreen = screenId;
        stateLoop:
        switch (screenId) {
            case 1:
                if (!KeyState.backPressed && (gameMode == 1 || !handleKey(1))) {
                    if (extendedMode && handleKey(25) || (!extendedMode || alternateMode) && KeyState.okPressed) {
                        KeyState.okPressed = false;
                        KeyState.touchState = 0;
                        fromGameMenu = true;
                        finishLevel();
                        finishMinigame();
                        screenId = 16;
                        break;
                    }
                    if (extendedMode && hintShown && handleKey(26)) {
                        KeyState.reset();
                        if (MathUtil.openUrl(GameState.instance.moreGamesUrl())) {
                            Main.instance.destroyApp(false);
                            return;
                        }
                        break;
                    }
                    ColumnBoard.update();
                    if (ColumnBoard.selected != -1) {
                        switch (ColumnBoard.selected) {
                            case 2:
                            case 5:
                                // Enter gameplay
                                flashing = true;
                                if (!nameEntered) {
                                    cursorRow = 0;
                                    cursorCol = 0;
                                    screenId = 7;
                                    break;
                                }
                                finalLevel = false;
                                if (GameState.instance.maxLevel == 24) {
                                    finalLevel = true;
                                }
                                if (finalLevel) {
                                    levelIndex = 24;
                                } else if ((levelIndex = GameState.instance.maxLevel + 1) > 24) {
                                    levelIndex = 24;
                                }
                                returnToMenu = true;
                                playChosen = ColumnBoard.selected == 2;
                                restoreMap();
                                screenId = 38;
                                break;
                            case 6:
                                menuCursor = 0;
                                openMinigameMenu(false);
                                screenId = 27;
                                break;
                            case 7:
                                buildThingMenu();
                                screenId = 56;
                                break;
                            case 8:
                                openAchievements();
                                for (int j = 0; j < 40; j++) {
                                    achievements[j] = 0;
                                }
                                if (!GameState.instance.hasAchievement(29) && GameState.instance.checkpointsBought >= 3) {
                                    GameState.instance.unlockAchievement(29);
                                    achievements[29] = 1;
                                }
                                if (!GameState.instance.hasAchievement(30) && GameState.instance.smsSent >= 13) {
                                    GameState.instance.unlockAchievement(30);
                                    achievements[30] = 1;
                                }
                                if (!GameState.instance.hasAchievement(22)) {
                                    int unlocked = 0;
                                    for (int l = 0; l < 40; l++) {
                                        unlocked += GameState.instance.hasAchievement(l) ? 1 : 0;
                                    }
                                    if (unlocked == 39) {
                                        GameState.instance.unlockAchievement(22);
                                        achievements[22] = 1;
                                    }
                                }
                                returnToMenu = true;
                                if ((menuFrame = takeFreeSlot()) >= 0) {
                                    setupAchievementPopup();
                                    playEffect(32);
                                    dialogOpen = true;
                                    screenId = 58;
                                    break;
                                }
                                dialogOpen = true;
                                screenId = 15;
                                break;
                            case 9:
                                returnToMenu = true;
                                buildScoreTable(false);
                                screenId = 13;
                                break;
                            case 10:
                                galleryIndex = 0;
                                savedStatus = GameState.instance.status;
                                screenId = 47;
                                loadSpecialSprite();
                                initLayout(MainCanvas.height / 6, MainCanvas.width, (MainCanvas.height << 1) / 3);
                                screenId = 23;
                                break;
                            case 11:
                                if (bonusUnlocked) {
                                    initLayout(MainCanvas.height >> 2, MainCanvas.width, MainCanvas.height >> 1);
                                    showTargetText(dialog, Strings.get("TFQ"));
                                    screenId = 59;
                                }
                                break;
                            case 12:
                            case 13:
                            case 15:
                                {
                                    int linkIndex = -10;
                                    if (ColumnBoard.selected == 15) {
                                        linkIndex = 0;
                                    } else if (ColumnBoard.selected == 13) {
                                        linkIndex = 1;
                                    } else if (ColumnBoard.selected == 12) {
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
                                KeyState.reset();
                                if (MathUtil.openUrl(GameState.instance.moreGamesUrl())) {
                                    Main.instance.destroyApp(false);
                                    return;
                                }
                                break;
                            case 18:
                                if (soundOn = !soundOn) {
                                    ColumnBoard.setItemText(18, 18);
                                    soundManager.refresh(true);
                                    queueSound((byte) 0, -1);
                                    break;
                                }
                                ColumnBoard.setItemText(18, 19);
                                soundManager.refresh(true);
                                break;
                            case 19:
                                sfxMode = (byte) ((SoundManager.vibration = !SoundManager.vibration) ? 1 : 0);
                                ColumnBoard.setItemText(19, SoundManager.vibration ? 20 : 21);
                                break;
                            case 20:
                                if (nameEntered) {
                                    openProfileMenu();
                                    screenId = 39;
                                    break;
                                }
                                cursorRow = 0;
                                cursorCol = 0;
                                fromProfileMenu = true;
                                screenId = 7;
                                break;
                            case 22:
                                openLanguageMenu();
                                screenId = 61;
                                break;
                            case 23:
                                initLayout(displayHeight >> 2, displayWidth, displayHeight >> 1);
                                showTargetText(mainMenu, Strings.get("CLEAR_Q"));
                                screenId = 62;
                                break;
                            case 24:
                                paused = !paused;
                                ColumnBoard.setItemText(24, paused ? 27 : 28);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                KeyState.backPressed = false;
                KeyState.touchState = 0;
                initLayout(MainCanvas.height >> 2, MainCanvas.width, MainCanvas.height >> 1);
                if (flashing && Input.isOnlineEnabled()) {
                    showTargetText(mainMenu, Strings.get("SYNC_Q"));
                    screenId = 66;
                    break;
                }
                showTargetText(mainMenu, Strings.get("EXITQ"));
                screenId = 3;
                break;
            case 2:
                dialog.update();
                if (!KeyState.backPressed && !handleKey(1)) {
                    break;
                }
                KeyState.reset();
                KeyState.touchState = 0;
                if (showingHelp) {
                    showingHelp = false;
                    screenId = 5;
                    break;
                }
                buildThingMenu();
                screenId = 56;
                break;
            case 3:
                mainMenu.update();
                if (!KeyState.okPressed && !handleKey(0)) {
                    if (!KeyState.backPressed && !handleKey(1)) {
                        break;
                    }
                    KeyState.reset();
                    KeyState.touchState = 0;
                    screenId = 1;
                    break;
                }
                KeyState.reset();
                KeyState.touchState = 0;
                Main.instance.destroyApp(true);
                break;
            case 4:
                dialog.update();
                if (KeyState.okPressed || handleKey(0)) {
                    KeyState.reset();
                    KeyState.touchState = 0;
                    if (updateAvailable) {
                        String updateUrl;
                        if ((updateUrl = Input.getUpdateUrl()) != null) {
                            MathUtil.openUrl(updateUrl);
                            Main.instance.destroyApp(true);
                            Main.running = false;
                            return;
                        }
                        updateAvailable = false;
                        break;
                    }
                    if (hasTimerTask && bonusReady) {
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
                if (!KeyState.backPressed && !handleKey(1)) {
                    break;
                }
                KeyState.reset();
                KeyState.touchState = 0;
                if (hasTimerTask) {
                    if (messageLines[3] != null) {
                        MathUtil.openUrl(messageLines[3]);
                    }
                    Main.instance.destroyApp(true);
                    return;
                }
                buildThingMenu();
                screenId = 56;
                break;
            case 5:
                if (KeyState.interrupted) {
                    KeyState.interrupted = false;
                    subState = 1;
                    resultsShown = false;
                    endDelay = 0;
                    stopSound(keyState);
                    if (minigameMode) {
                        showMinigameResults();
                        playEffect(33);
                        screenId = 30;
                        break;
                    }
                    showWinResults();
                    playEffect(33);
                    screenId = 24;
                    break;
                }
                if (levelDrawn) {
                    levelDrawn = false;
                    long tickStart = System.currentTimeMillis();
                    if (spawnTimer > 0 && --spawnTimer == 0) {
                        updateStats();
                        savedMode = GameState.instance.status;
                        updateStatus();
                        savedMoneyNew = GameState.instance.status;
                        if (GameState.instance.statusChange == 1) {
                            banner = new Animation(5139);
                        } else if (GameState.instance.statusChange == 2) {
                            banner = new Animation(6166);
                        } else {
                            banner = new Animation(7195);
                        }
                        startBannerAnim();
                        screenId = 51;
                        return;
                    }
                    if (drawExtras) {
                        if (difficulty == 3) {
                            cursorY = -1;
                            cursorX = -1;
                            if (KeyState.touchState != 1 && KeyState.touchState != 2) {
                                if (KeyState.touchState == -1) {
                                    controlPressed[2] = controlPressed[3] = controlPressed[0] = controlPressed[1] = controlPressed[4] = controlPressed[5] = controlPressed[6] = controlPressed[7] = false;
                                    KeyState.reset();
                                    KeyState.touchState = 0;
                                    dragActive = false;
                                }
                            } else {
                                if (isTouchOnButton() && (KeyState.touchState == 1 || KeyState.touchState == 2 && dragActive)) {
                                    dragActive = true;
                                    cursorX = KeyState.touchX;
                                    cursorY = KeyState.touchY;
                                    controlPressed[1] = true;
                                    KeyState.anyPressed = true;
                                    KeyState.downPressed = true;
                                } else {
                                    dragActive = false;
                                    controlPressed[1] = false;
                                    KeyState.downPressed = false;
                                }
                                if (!dragActive && KeyState.isTouched(19)) {
                                    if (KeyState.isTouched(19)) {
                                        cursorX = KeyState.touchX;
                                        cursorY = KeyState.touchY;
                                    } else {
                                        cursorX = 0;
                                        cursorY = 0;
                                    }
                                    controlPressed[2] = true;
                                    KeyState.anyPressed = true;
                                    KeyState.leftPressed = true;
                                } else {
                                    controlPressed[2] = false;
                                    KeyState.leftPressed = false;
                                }
                                if (!dragActive && KeyState.isTouched(20)) {
                                    if (KeyState.isTouched(20)) {
                                        cursorX = KeyState.touchX;
                                        cursorY = KeyState.touchY;
                                    } else {
                                        cursorX = 0;
                                        cursorY = 0;
                                    }
                                    controlPressed[3] = true;
                                    KeyState.anyPressed = true;
                                    KeyState.rightPressed = true;
                                } else {
                                    controlPressed[3] = false;
                                    KeyState.rightPressed = false;
                                }
                                if (KeyState.isTouched(72)) {
                                    controlPressed[7] = true;
                                    KeyState.anyPressed = true;
                                    KeyState.specialPressed = true;
                                } else {
                                    controlPressed[7] = false;
                                    KeyState.specialPressed = false;
                                }
                                if (!KeyState.isTouched(17)) {
                                    controlPressed[0] = false;
                                    KeyState.upPressed = false;
                                } else {
                                    controlPressed[0] = true;
                                    KeyState.anyPressed = true;
                                    KeyState.upPressed = true;
                                }
                                if (!dragActive) {
                                    KeyState.isTouched(19);
                                }
                                controlPressed[4] = false;
                                KeyState.altLeftPressed = false;
                                if (!dragActive) {
                                    KeyState.isTouched(20);
                                }
                                controlPressed[5] = false;
                                KeyState.altRightPressed = false;
                                if (KeyState.isTouched(23)) {
                                    controlPressed[6] = true;
                                    KeyState.anyPressed = true;
                                    KeyState.firePressed = true;
                                } else {
                                    controlPressed[6] = false;
                                    KeyState.firePressed = false;
                                }
                            }
                        } else if (difficulty != 0) {
                            if (KeyState.touchState != 1 && KeyState.touchState != 2) {
                                if (KeyState.touchState == -1) {
                                    controlPressed[2] = controlPressed[3] = controlPressed[0] = controlPressed[1] = controlPressed[4] = controlPressed[5] = controlPressed[6] = controlPressed[7] = false;
                                    KeyState.reset();
                                    KeyState.touchState = 0;
                                }
                            } else {
                                if (KeyState.isTouched(19)) {
                                    controlPressed[2] = true;
                                    KeyState.anyPressed = true;
                                    KeyState.leftPressed = true;
                                } else {
                                    controlPressed[2] = false;
                                    KeyState.leftPressed = false;
                                }
                                if (KeyState.isTouched(20)) {
                                    controlPressed[3] = true;
                                    KeyState.anyPressed = true;
                                    KeyState.rightPressed = true;
                                } else {
                                    controlPressed[3] = false;
                                    KeyState.rightPressed = false;
                                }
                                if (!KeyState.isTouched(18) && (MainCanvas.width < 1024 || !KeyState.isTouched(74))) {
                                    controlPressed[1] = false;
                                    KeyState.downPressed = false;
                                } else {
                                    controlPressed[1] = true;
                                    KeyState.anyPressed = true;
                                    KeyState.downPressed = true;
                                }
                                if (difficulty != 1 || difficulty == 1 && alternateMode) {
                                    if (KeyState.isTouched(72)) {
                                        controlPressed[7] = true;
                                        KeyState.anyPressed = true;
                                        KeyState.specialPressed = true;
                                    } else {
                                        controlPressed[7] = false;
                                        KeyState.specialPressed = false;
                                    }
                                }
                                if (difficulty == 2) {
                                    int zone;
                                    if ((zone = getTouchedZone()) == 17) {
                                        controlPressed[0] = true;
                                        KeyState.anyPressed = true;
                                        KeyState.upPressed = true;
                                    } else {
                                        controlPressed[0] = false;
                                        KeyState.upPressed = false;
                                    }
                                    if (zone == 21) {
                                        controlPressed[4] = true;
                                        KeyState.anyPressed = true;
                                        KeyState.altLeftPressed = true;
                                    } else {
                                        controlPressed[4] = false;
                                        KeyState.altLeftPressed = false;
                                    }
                                    if (zone == 22) {
                                        controlPressed[5] = true;
                                        KeyState.anyPressed = true;
                                        KeyState.altRightPressed = true;
                                    } else {
                                        controlPressed[5] = false;
                                        KeyState.altRightPressed = false;
                                    }
                                    if (KeyState.isTouched(23)) {
                                        controlPressed[6] = true;
                                        KeyState.anyPressed = true;
                                        KeyState.firePressed = true;
                                    } else {
                                        controlPressed[6] = false;
                                        KeyState.firePressed = false;
                                    }
                                } else {
                                    if (KeyState.isTouched(17)) {
                                        controlPressed[0] = true;
                                        KeyState.anyPressed = true;
                                        KeyState.upPressed = true;
                                    } else {
                                        controlPressed[0] = false;
                                        KeyState.upPressed = false;
                                    }
                                    if (KeyState.isTouched(21)) {
                                        controlPressed[4] = true;
                                        KeyState.anyPressed = true;
                                        KeyState.altLeftPressed = true;
                                    } else {
                                        controlPressed[4] = false;
                                        KeyState.altLeftPressed = false;
                                    }
                                    if (KeyState.isTouched(22)) {
                                        controlPressed[5] = true;
                                        KeyState.anyPressed = true;
                                        KeyState.altRightPressed = true;
                                    } else {
                                        controlPressed[5] = false;
                                        KeyState.altRightPressed = false;
                                    }
                                    if (KeyState.isTouched(23)) {
                                        controlPressed[6] = true;
                                        KeyState.anyPressed = true;
                                        KeyState.firePressed = true;
                                    } else {
                                        controlPressed[6] = false;
                                        KeyState.firePressed = false;
                                    }
                                }
                            }
                        }
                    }
                    if (gameMode != 1 && handleKey(1)) {
                        KeyState.touchState = 0;
                        KeyState.anyPressed = true;
                        KeyState.backPressed = true;
                    } else if (KeyState.touchState == 1 && KeyState.isTouched(24) && perkPoints > 0) {
                        KeyState.touchState = 0;
                        KeyState.anyPressed = true;
                        KeyState.okPressed = true;
                    }
                    Actors.updateAll();
                    if (!minigameMode) {
                        int oldPoints = perkPoints;
                        perkPoints = scoreTotal / cellSize - perksUsed;
                        if (oldPoints == 0 && perkPoints > 0) {
                            playEffect(22);
                            hintTimer = hintDuration;
                            if (!GameState.instance.perkTipShown) {
                                mainMenu.setup(panelX, panelY, menuWidth, displayHeight, Strings.get("TIP_PERKS"), 1, titleFont, titleFont);
                                playEffect(28);
                                fadeAlpha = 175;
                                GameState.instance.perkTipShown = true;
                            }
                            perkHintActive = true;
                        }
                    }
                    if (KeyState.backPressed && canEnter) {
                        KeyState.reset();
                        openPauseMenu();
                        if (soundManager != null) {
                            if (keyState != -1 && !gameOver) {
                                soundManager.stop(keyState);
                            }
                            soundManager.stopAll();
                        }
                        screenId = 33;
                    } else if (KeyState.okPressed && perkPoints > 0 && subState != -1 && player.health > 0 && canEnter) {
                        KeyState.reset();
                        if (chosenPerks == null) {
                            int count = 0;
                            int[] free = new int[10];
                            for (int i2 = 0; i2 < 10; i2++) {
                                if (cooldowns[i2] == 0) {
                                    free[count++] = i2;
                                }
                            }
                            // Shuffle the free perks
                            for (int i2 = 0; i2 < count - 1; i2++) {
                                int first = MathUtil.randomInt(0, count - 1);
                                int second = MathUtil.randomInt(0, count - 1);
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
                        int listHeight = spawnDelay * 3;
                        initLayout(0, MainCanvas.width, spawnDelay * 5);
                        mainMenu.setup(addMarginLeft(boxX), addMarginRight(boxY), removeMargins(boxW), listHeight, null, 1, bodyFont, smallFont2);
                        for (int i2 = 0; i2 < chosenPerks.length; i2++) {
                            mainMenu.addItem(Strings.get(new StringBuffer().append("PERK").append(chosenPerks[i2]).toString()), chosenPerks[i2]);
                        }
                        mainMenu.keepSelection = true;
                        dialog.setup(addMarginLeft(boxX), addMarginRight(boxY) + listHeight + borderSize, removeMargins(boxW), removeMarginsAlt(boxH) - listHeight - borderSize,
                                Strings.get(new StringBuffer().append("PERK_TXT").append(chosenPerks[0]).toString()), 1, bodyFont, smallFont2);
                        dialog.layout();
                        fadeAlpha = 0;
                        perkText = "";
                        perkTextX = dialog.x + 20;
                        screenId = 32;
                    }
                    updateGame();
                    if (endDelay > 0) {
                        endDelay--;
                    }
                    if (endDelay == 0) {
                        resultsShown = false;
                        stopSound(keyState);
                        if (minigameMode && (subState == 1 || subState == -1)) {
                            showMinigameResults();
                            playEffect(33);
                            screenId = 30;
                        } else if (subState == 1) {
                            showWinResults();
                            playEffect(33);
                            screenId = 24;
                        } else if (subState == -1) {
                            if (checkpointIndex >= 0 && GameState.instance.checkpoints[levelIndex]) {
                                showPrompt(Strings.get("RESPAWN2"));
                                hasWarned = true;
                                screenId = 53;
                            } else if (checkpointIndex >= 0 && respawnCount < 2) {
                                showPrompt(new StringBuffer().append(Strings.get("RESPAWN1")).append(" ").append(2 - respawnCount).toString());
                                respawnCount++;
                                hasWarned = true;
                                screenId = 53;
                            } else if (checkpointIndex >= 0 && Input.isSmsAvailable() && Input.isSmsEnabled(1)) {
                                showPrompt(Strings.get("RESPAWN_SMS"));
                                screenId = 54;
                            } else {
                                showLoseResults();
                                playEffect(33);
                                screenId = 29;
                            }
                        } else if (subState == 2) {
                            screenId = 47;
                            restartLevel();
                            resumeGame();
                            screenId = 5;
                        }
                    }
                    Math.abs(System.currentTimeMillis() - tickStart);
                }
                break;
            case 7:
                if (KeyState.rightPressed) {
                    KeyState.rightPressed = false;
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
                if (KeyState.leftPressed) {
                    KeyState.leftPressed = false;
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
                if (KeyState.upPressed) {
                    KeyState.upPressed = false;
                    if (--cursorRow < 0) {
                        cursorRow = lineCount - 1;
                        if (cursorCol > lastCol) {
                            cursorCol = lastCol;
                        }
                    }
                    break;
                }
                if (KeyState.downPressed) {
                    KeyState.downPressed = false;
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
                if (!KeyState.backPressed && !handleKey(1)) {
                    if (KeyState.firePressed) {
                        KeyState.firePressed = false;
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
                    if (!KeyState.okPressed && !handleKey(0)) {
                        if (handleKey(4)) {
                            KeyState.touchState = 0;
                            int col = (KeyState.touchX - cellX) / cellWidth;
                            int row;
                            if ((row = (KeyState.touchY - cellY) / cellHeight) == lineCount - 1 && col > lastCol) {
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
                    KeyState.okPressed = false;
                    KeyState.touchState = 0;
                    if (playerName.length() != 0) {
                        if (Profiles.exists(playerName)) {
                            if (nameEntered) {
                                int boxHeight = (spawnDelay << 1) + (slideStep << 1);
                                initLayout(MainCanvas.height - margin - boxHeight, MainCanvas.width, boxHeight);
                                showTargetText(dialog, Strings.get("PROFILE_EXIST"));
                                screenId = 77;
                                return;
                            }
                        } else if (nameEntered) {
                            Profiles.renameCurrent(playerName);
                            currentProfile = Profiles.currentIndex();
                        } else {
                            Profiles.create(playerName);
                            currentProfile = Profiles.currentIndex();
                        }
                        nameEntered = true;
                        saveProfile();
                        if (fromProfileMenu) {
                            fromProfileMenu = false;
                            openProfileMenu();
                            screenId = 39;
                            break;
                        }
                        levelIndex = 0;
                        returnToMenu = true;
                        restoreMap();
                        screenId = 38;
                    }
                    break;
                }
                KeyState.backPressed = false;
                KeyState.touchState = 0;
                nameEntered = true;
                saveProfile();
                if (fromProfileMenu) {
                    playerName = GameState.instance.currentProfileName();
                    fromProfileMenu = false;
                    openProfileMenu();
                    screenId = 39;
                    break;
                }
                playerName = Strings.get("DEFNAME", "PLAYER");
                levelIndex = 0;
                returnToMenu = true;
                restoreMap();
                screenId = 38;
                break;
            case 8:
                if (!KeyState.okPressed && !handleKey(0)) {
                    break;
                }
                KeyState.reset();
                KeyState.touchState = 0;
                resumeGame();
                screenId = 0;
                break;
            case 9:
                stopSound(keyState);
                if (netDone) {
                    if (netStatus == 2) {
                        if (hasError) {
                            showTargetText(mainMenu, Strings.get("YC_ERR"));
                        } else {
                            showTargetText(mainMenu, Strings.get("YC_OK"));
                        }
                        netStatus = -1;
                        screenId = 65;
                        break;
                    }
                    if (netStatus == 3) {
                        if (hasError) {
                            showTargetText(mainMenu, Strings.get("YC_ERR"));
                        } else {
                            showTargetText(mainMenu, Strings.get("YC_OK"));
                        }
                        netStatus = -1;
                        screenId = 68;
                        break;
                    }
                    if (netStatus == 4) {
                        if (hasError) {
                            showTargetText(mainMenu, Strings.get("YC_ERR"));
                        } else {
                            savedIds = GameState.submitResult;
                            GameState.submitResult = null;
                            showTargetText(mainMenu, Strings.get("YC_OK"));
                        }
                        netStatus = -1;
                        screenId = 71;
                        break;
                    }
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
                            initLayout(MainCanvas.height >> 2, MainCanvas.width, MainCanvas.height >> 1);
                            showTargetText(mainMenu, Strings.get("YC_ERR"));
                        } else {
                            String[][] scores = GameState.fetchedScores;
                            GameState.fetchedScores = null;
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
                            showTargetText(mainMenu, Strings.get("YC_OK"));
                            hasError = false;
                            buildScoreTable(true);
                        }
                        netStatus = -1;
                        screenId = hasError ? 75 : 76;
                    }
                    break;
                }
                mainMenu.update();
                showConnecting();
                initLayout(MainCanvas.height >> 2, MainCanvas.width, MainCanvas.height >> 1);
                break;
            case 10:
                prepareLevel();
                loadLevelData();
                Animation.loadCounter = 600;
                for (int i1 = 0; i1 < 10; i1++) {
                    Main.canvas.tick();
                }
                screenId = 49;
                break;
            case 11:
                if (levelDrawn) {
                    levelDrawn = false;
                    if ((frameX -= displayWidth / 20) <= slideTargetX) {
                        frameX = slideTargetX;
                        introPage = 0;
                        loadIntroPage();
                        introTick = 0;
                        introFrame = 0;
                        introDelay = introDelayInit;
                        screenId = 12;
                        playTrack(29, -1);
                    }
                }
                break;
            case 12:
                if (levelDrawn) {
                    levelDrawn = false;
                    if (textChar < ((String) dialog.items.elementAt(textPage + textLine)).length() - 1) {
                        textChar++;
                    } else if (textLine == 2) {
                        talkAnim.playing = false;
                        talkAnim.frame = 0;
                        if (!soundSuppressed) {
                            if (gameOver) {
                                soundManager.stopAll();
                            } else {
                                soundManager.stop(29);
                            }
                        }
                    } else if (textPage + textLine + 1 < dialog.lineCount) {
                        textLine++;
                        textChar = 0;
                    } else {
                        talkAnim.playing = false;
                        talkAnim.frame = 0;
                        if (!soundSuppressed) {
                            if (gameOver) {
                                soundManager.stopAll();
                            } else {
                                soundManager.stop(29);
                            }
                        }
                    }
                    if (!KeyState.okPressed && !handleKey(3)) {
                        if (!KeyState.backPressed && !KeyState.downPressed && !KeyState.rightPressed && !KeyState.firePressed && !handleKey(2)) {
                            break;
                        }
                        KeyState.firePressed = false;
                        KeyState.rightPressed = false;
                        KeyState.downPressed = false;
                        KeyState.backPressed = false;
                        KeyState.touchState = 0;
                        if (textPage + 3 < dialog.lineCount) {
                            playTrack(29, -1);
                            textPage += 3;
                            textChar = 0;
                            textLine = 0;
                            talkAnim.playing = true;
                            break;
                        }
                        if (introPage == introPages.length - 2) {
                            talkAnim.playing = false;
                            talkAnim.frame = 0;
                            if (!soundSuppressed) {
                                if (gameOver) {
                                    soundManager.stopAll();
                                } else {
                                    soundManager.stop(29);
                                }
                            }
                            screenId = 48;
                            break;
                        }
                        playTrack(29, -1);
                        introPage += 2;
                        loadIntroPage();
                        break;
                    }
                    KeyState.okPressed = false;
                    KeyState.touchState = 0;
                    talkAnim = null;
                    activeSprite = null;
                    introBackground = null;
                    introPages = null;
                    resumeGame();
                    if (!soundSuppressed) {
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
                if (Input.isOnlineEnabled() && (KeyState.okPressed || handleKey(0))) {
                    KeyState.okPressed = false;
                    KeyState.touchState = 0;
                    int boxHeight = spawnDelay << 2;
                    initLayout(MainCanvas.height - boxHeight >> 1, MainCanvas.width, boxHeight);
                    mainMenu.setup(addMarginLeft(boxX), addMarginRight(boxY), removeMargins(boxW), removeMarginsAlt(boxH), null, 1, bodyFont, smallFont2);
                    mainMenu.addItem(Strings.get("SEND"), 0);
                    mainMenu.addItem(Strings.get("SCORES_GLOBAL"), 1);
                    mainMenu.layout();
                    if (localScore() == 0) {
                        mainMenu.setItemEnabled(0, false);
                        mainMenu.setHighlighted(1);
                    }
                    buildScoreTable(false);
                    screenId = 14;
                    break;
                }
                if (!KeyState.backPressed && !handleKey(1)) {
                    break;
                }
                KeyState.backPressed = false;
                KeyState.touchState = 0;
                if (finalLevel) {
                    levelIndex = 24;
                    openMainMenu();
                    ColumnBoard.select(2);
                    screenId = 1;
                    break;
                }
                if (returnToMenu) {
                    openMainMenu();
                    ColumnBoard.select(9);
                    screenId = 1;
                    break;
                }
                returnToMenu = false;
                restoreMap();
                screenId = 38;
                break;
            case 14:
                if (!KeyState.backPressed && !handleKey(1)) {
                    mainMenu.update();
                    switch (mainMenu.selected) {
                        case 0:
                            initLayout(MainCanvas.height >> 2, MainCanvas.width, MainCanvas.height >> 1);
                            showTargetText(mainMenu, Strings.get("SCORES_LOCAL_SEND"));
                            screenId = 69;
                            break stateLoop;
                        case 1:
                            if (Input.hasFeature(2L)) {
                                if (Input.getScoreMode() == 0 || Input.getScoreMode() == 2) {
                                    String s1;
                                    if (MathUtil.openUrl(s1 = GameState.instance.scoresUrl(leaderboardId, 0, 3, 3, 3))) {
                                        Main.instance.destroyApp(false);
                                        return;
                                    }
                                    return;
                                }
                                if (Input.getScoreMode() == 1) {
                                    initLayout(MainCanvas.height >> 2, MainCanvas.width, MainCanvas.height >> 1);
                                    showTargetText(mainMenu, Strings.get("SCORES_GLOBAL_Q"));
                                    screenId = 73;
                                }
                            }
                            break stateLoop;
                        default:
                            break stateLoop;
                    }
                }
                KeyState.backPressed = false;
                KeyState.touchState = 0;
                buildScoreTable(false);
                screenId = 13;
                break;
            case 15:
                dialogOpen = false;
                updateAchievementList();
                if (!KeyState.backPressed && !handleKey(1)) {
                    if (Input.isOnlineEnabled() && (KeyState.okPressed || handleKey(0))) {
                        KeyState.okPressed = false;
                        KeyState.touchState = 0;
                        initLayout(MainCanvas.height >> 2, MainCanvas.width, MainCanvas.height >> 1);
                        showTargetText(mainMenu, Strings.get("SYNC_RANKS_Q"));
                        screenId = 63;
                        break;
                    }
                    if (!listVisible && KeyState.touchState == 1 && KeyState.isTouchedIn(0, displayHeight - margin >> 1, margin, margin)) {
                        KeyState.touchState = 0;
                        scrollPos = scrollMin;
                    }
                    if (KeyState.touchState == 1) {
                        dragStartX = KeyState.touchX;
                        KeyState.touchState = 2;
                    } else {
                        // Drag
                        int dragDelta;
                        if (KeyState.touchState == 2 && Math.abs(dragDelta = KeyState.touchX - dragStartX) > 0) {
                            if ((scrollPos -= dragDelta) < scrollMin) {
                                scrollPos = scrollMin;
                            } else if (scrollPos > scrollMax) {
                                scrollPos = scrollMax;
                            }
                            dragStartX = KeyState.touchX;
                        }
                    }
                    if (KeyState.leftPressed) {
                        if ((scrollPos -= scrollStep) < scrollMin) {
                            scrollPos = scrollMin;
                        }
                    } else if (KeyState.rightPressed && (scrollPos += scrollStep) > scrollMax) {
                        scrollPos = scrollMax;
                    }
                    listX = scrollBase - (scrollPos - scrollMin);
                    layoutItem(70);
                    if (listX + itemRect[0] + itemRect[2] > 0) {
                        if (!scrollHintShown) {
                            scrollHintShown = true;
                        }
                    } else {
                        scrollHintShown = false;
                    }
                    layoutItem(66);
                    if (listX + itemRect[0] + itemRect[2] > 0) {
                        listVisible = true;
                        int count = 40;
                        if (!bonusUnlocked) {
                            count--;
                        }
                        if (!Input.isSmsEnabled(1)) {
                            count--;
                        }
                        if (!Input.isSmsEnabled(0)) {
                            count--;
                        }
                        if (KeyState.touchState != 1 && KeyState.touchState != 2) {
                            if (KeyState.upPressed && frameCounter2 % 2 == 0) {
                                KeyState.upPressed = false;
                                if (selectedAchievement > 0) {
                                    selectedAchievement--;
                                    selectAchievement();
                                }
                                break;
                            }
                            if (KeyState.downPressed && frameCounter2 % 2 == 0) {
                                KeyState.downPressed = false;
                                if (selectedAchievement < count - 1) {
                                    selectedAchievement++;
                                    selectAchievement();
                                }
                            }
                            break;
                        }
                        for (int i2 = 0; i2 < count; i2++) {
                            layoutItem(i2 + 27);
                            if (KeyState.isTouchedIn(listX + itemRect[0], itemRect[1], itemRect[2], itemRect[3]) && selectedAchievement != i2) {
                                selectedAchievement = i2;
                                selectAchievement();
                                KeyState.touchState = 0;
                                break stateLoop;
                            }
                        }
                        break;
                    }
                    listVisible = false;
                    break;
                }
                KeyState.backPressed = false;
                KeyState.touchState = 0;
                Animation.unload(14);
                achievementIcons = null;
                achievementIds = null;
                achievementAnim = null;
                releaseMenuImages();
                if (returnToMenu) {
                    openMainMenu();
                    ColumnBoard.select(8);
                    screenId = 1;
                    break;
                }
                fillResultMenu(mainMenu, labelX, firstRowY, labelY - labelX, resultRows * rowHeight, 11, true, titleFont);
                screenId = 25;
                break;
            case 16:
                {
                    int chosen = -1;
                    mainMenu.update();
                    if (KeyState.leftPressed) {
                        KeyState.leftPressed = false;
                        if (layoutMode > 1) {
                            layoutMode--;
                            buildModeSelect();
                        }
                    } else if (KeyState.rightPressed) {
                        KeyState.rightPressed = false;
                        if (layoutMode < 5) {
                            layoutMode++;
                            buildModeSelect();
                        }
                    } else {
                        if (KeyState.backPressed || handleKey(1)) {
                            KeyState.backPressed = false;
                            KeyState.touchState = 0;
                            for (int i2 = 0; i2 < 40; i2++) {
                                achievements[i2] = 0;
                            }
                            boolean allOwned = true;
                            for (int i3 = 0; i3 < 4; i3++) {
                                if (!GameState.instance.owned[i3]) {
                                    allOwned = false;
                                    break;
                                }
                            }
                            if (allOwned && !GameState.instance.hasAchievement(16)) {
                                GameState.instance.unlockAchievement(16);
                                achievements[16] = 1;
                            }
                            boolean allMinigames = true;
                            for (int i4 = 0; i4 < 5; i4++) {
                                if (!isItemOwned(4, i4)) {
                                    allMinigames = false;
                                    break;
                                }
                            }
                            if (allMinigames && !GameState.instance.hasAchievement(17)) {
                                GameState.instance.unlockAchievement(17);
                                achievements[17] = 1;
                            }
                            if (!GameState.instance.hasAchievement(39) && GameState.instance.purchases >= 3) {
                                GameState.instance.unlockAchievement(39);
                                achievements[39] = 1;
                            }
                            if (!GameState.instance.hasAchievement(29) && GameState.instance.checkpointsBought >= 3) {
                                GameState.instance.unlockAchievement(29);
                                achievements[29] = 1;
                            }
                            if (!GameState.instance.hasAchievement(30) && GameState.instance.smsSent >= 13) {
                                GameState.instance.unlockAchievement(30);
                                achievements[30] = 1;
                            }
                            if (!GameState.instance.hasAchievement(22)) {
                                int unlocked = 0;
                                for (int i5 = 0; i5 < 40; i5++) {
                                    unlocked += GameState.instance.hasAchievement(i5) ? 1 : 0;
                                }
                                if (unlocked == 39) {
                                    GameState.instance.unlockAchievement(22);
                                    achievements[22] = 1;
                                }
                            }
                            if ((menuFrame = takeFreeSlot()) >= 0) {
                                setupAchievementPopup();
                                playEffect(32);
                                screenId = 57;
                                break;
                            }
                            returnToMainMenu();
                            break;
                        }
                        if (KeyState.firePressed || KeyState.okPressed || handleKey(0)) {
                            KeyState.okPressed = false;
                            KeyState.firePressed = false;
                            KeyState.touchState = 0;
                            chosen = layoutMode;
                        }
                    }
                    if (KeyState.touchState == 1 || KeyState.touchState == 2) {
                        int touched = -1;
                        if (KeyState.isTouched(12)) {
                            touched = 1;
                        } else if (KeyState.isTouched(13)) {
                            touched = 2;
                        } else if (KeyState.isTouched(14)) {
                            touched = 3;
                        } else if (KeyState.isTouched(15)) {
                            touched = 4;
                        } else if (KeyState.isTouched(16)) {
                            touched = 5;
                        }
                        if (touched >= 0) {
                            if (layoutMode != touched) {
                                layoutMode = touched;
                                buildModeSelect();
                                KeyState.touchState = 0;
                            } else if (KeyState.touchState == 1) {
                                chosen = layoutMode;
                            }
                        }
                    }
                    if (chosen >= 0) {
                        KeyState.touchState = 0;
                        selectedItem = modeForSlot(chosen);
                        if (!GameState.instance.owned[selectedItem]) {
                            unlockPrice = unlockPrices[selectedItem];
                            String question;
                            if (GameState.instance.gold.get() + GameState.instance.bonusGold.get() < unlockPrice && Input.isSmsAvailable() && Input.isSmsEnabled(0)) {
                                question = Font.format(Strings.get("SMS_UNLOCK_Q"),
                                        new Object[]{new StringBuffer().append("").append(unlockPrice).toString(),
                                        new StringBuffer().append("").append(GameState.instance.gold.get() + GameState.instance.bonusGold.get()).toString(), "300"});
                                screenId = 18;
                            } else {
                                question = Font.format(Strings.get("UNLOCK_Q"), new Object[]{new Integer(unlockPrice)});
                                screenId = 17;
                            }
                            showTargetText(mainMenu, question);
                            break;
                        }
                        confirmMode();
                    }
                    break;
                }
            case 17:
                mainMenu.update();
                if (KeyState.backPressed || handleKey(1)) {
                    KeyState.backPressed = false;
                    KeyState.touchState = 0;
                    buildModeSelect();
                    selectAnim.playing = true;
                    screenId = 16;
                }
                if (!KeyState.okPressed && !handleKey(0)) {
                    break;
                }
                KeyState.okPressed = false;
                KeyState.touchState = 0;
                if (GameState.instance.gold.get() + GameState.instance.bonusGold.get() >= unlockPrice) {
                    adjustEnergy(unlockPrice);
                    GameState.instance.owned[selectedItem] = true;
                    GameState.instance.purchases++;
                    confirmMode();
                    break;
                }
                showTargetText(mainMenu, Font.format(Strings.get("NO_MONEY"),
                        new Object[]{new StringBuffer().append("").append(GameState.instance.gold.get() + GameState.instance.bonusGold.get()).toString(),
                        new StringBuffer().append("").append(unlockPrice).toString()}));
                screenId = 21;
                break;
            case 18:
                mainMenu.update();
                if (KeyState.backPressed || handleKey(1)) {
                    KeyState.backPressed = false;
                    KeyState.touchState = 0;
                    buildModeSelect();
                    selectAnim.playing = true;
                    screenId = 16;
                }
                if (!KeyState.okPressed && !handleKey(0)) {
                    break;
                }
                KeyState.okPressed = false;
                KeyState.touchState = 0;
                if (GameState.instance.buyBySms(0)) {
                    GameState.instance.bonusGold.add(300);
                    switch (selectedItem) {
                        case 0:
                            adjustEnergy(200);
                            break;
                        case 1:
                            adjustEnergy(220);
                            break;
                        case 2:
                            adjustEnergy(240);
                            break;
                        case 3:
                            adjustEnergy(260);
                            break;
                        case 4:
                            adjustEnergy(280);
                            break;
                        default:
                            break;
                    }
                    GameState.instance.owned[selectedItem] = true;
                    GameState.instance.purchases++;
                    confirmMode();
                    break;
                }
                buildModeSelect();
                selectAnim.playing = true;
                screenId = 16;
                break;
            case 19:
                if (slideOffset < 0) {
                    if ((slideOffset += slideRange / 5) > 0) {
                        slideOffset = 0;
                    }
                    mainMenu.y = slideOffset + slideBaseY;
                    break;
                }
                if (KeyState.backPressed || handleKey(1)) {
                    KeyState.backPressed = false;
                    KeyState.touchState = 0;
                    nextScreen = 16;
                    screenId = 46;
                }
                mainMenu.update();
                if (mainMenu.selected != -1) {
                    if (selectedItem != 3 && selectedItem != 4) {
                        selectedVariant = (byte) (mainMenu.selected - 1);
                    } else {
                        selectedVariant = (byte) mainMenu.selected;
                    }
                    GameState.instance.choices[selectedItem] = selectedVariant;
                    if (selectedVariant != -1 && (selectedItem != 3 || selectedVariant != 0)) {
                        if (GameState.instance.owned[4 + 4 * selectedItem - (selectedItem == 4 ? 1 : 0) + selectedVariant + 1]) {
                            showTargetText(dialog, Strings.get("BUY_PAID_Q"));
                            screenId = 43;
                            break;
                        }
                        if (GameState.instance.gold.get() + GameState.instance.bonusGold.get() >= itemPrice) {
                            String question = Font.format(Strings.get("BUY_GOLD_Q"), new Object[]{new Integer(itemPrice)});
                            showTargetText(dialog, question);
                            screenId = 44;
                            break;
                        }
                        if (Input.isSmsAvailable() && Input.isSmsEnabled(0)) {
                            String question = Font.format(Strings.get("BUY_SMS_Q"),
                                    new Object[]{new StringBuffer().append("").append(itemPrice).toString(),
                                    new StringBuffer().append("").append(GameState.instance.gold.get() + GameState.instance.bonusGold.get()).toString(), "300"});
                            showTargetText(dialog, question);
                            screenId = 45;
                            break;
                        }
                        nextScreen = 21;
                        screenId = 46;
                        break;
                    }
                    showTargetText(dialog, Strings.get("BUY_PAID_Q_GRATIS"));
                    screenId = 43;
                }
                break;
            case 20:
            case 21:
            case 22:
                mainMenu.update();
                if (!KeyState.backPressed && !handleKey(1)) {
                    break;
                }
                KeyState.backPressed = false;
                KeyState.touchState = 0;
                buildModeSelect();
                selectAnim.playing = true;
                screenId = 16;
                break;
            case 23:
                if (!KeyState.backPressed && !handleKey(1)) {
                    if (!KeyState.rightPressed && !KeyState.firePressed && (KeyState.touchState != 1 || !KeyState.isTouchedIn(MainCanvas.width >> 1, 0, MainCanvas.width >> 1, MainCanvas.height - margin))) {
                        if (!KeyState.leftPressed && (KeyState.touchState != 1 || !KeyState.isTouchedIn(0, 0, MainCanvas.width >> 1, MainCanvas.height - margin))) {
                            break;
                        }
                        KeyState.leftPressed = false;
                        KeyState.touchState = 0;
                        if (galleryIndex > 0) {
                            galleryIndex--;
                            screenId = 47;
                            loadSpecialSprite();
                            screenId = 23;
                        }
                        break;
                    }
                    KeyState.firePressed = false;
                    KeyState.rightPressed = false;
                    KeyState.touchState = 0;
                    if (galleryIndex < GameState.instance.specials.size() - 1) {
                        galleryIndex++;
                        screenId = 47;
                        loadSpecialSprite();
                        screenId = 23;
                    }
                    break;
                }
                KeyState.backPressed = false;
                KeyState.touchState = 0;
                if (unloadAnims) {
                    Animation.unload(5);
                    Animation.unload(6);
                    Animation.unload(7);
                }
                animLoader = null;
                GameState.instance.status = savedStatus;
                openMainMenu();
                ColumnBoard.select(10);
                screenId = 1;
                break;
            case 24:
                if (!KeyState.downPressed && !KeyState.firePressed && !KeyState.okPressed && KeyState.touchState != 1) {
                    if (!animLoader.playing) {
                        if (lastItemIndex < perkCount) {
                            if (lastItemIndex == 1 && bonusB > 0) {
                                hudY = firstRowY + lastItemIndex * rowHeight;
                                hudText = new StringBuffer().append("+").append(bonusB).toString();
                                hudX = labelY - bodyFont.stringWidth(hudText) - fontGap;
                                hudType = 24;
                                screenId = 28;
                                break;
                            }
                            if (lastItemIndex == 2 && bonusC > 0) {
                                hudY = firstRowY + lastItemIndex * rowHeight;
                                hudText = new StringBuffer().append("+").append(bonusC).toString();
                                hudX = labelY - bodyFont.stringWidth(hudText) - fontGap;
                                hudType = 22;
                                screenId = 28;
                                break;
                            }
                            if (lastItemIndex == 4 && bonusE > 0) {
                                hudY = firstRowY + lastItemIndex * rowHeight;
                                hudText = new StringBuffer().append("+").append(bonusE).toString();
                                hudX = labelY - bodyFont.stringWidth(hudText) - fontGap;
                                hudType = 22;
                                screenId = 28;
                                break;
                            }
                            if (lastItemIndex == 3 && bonusD > 0) {
                                hudY = firstRowY + lastItemIndex * rowHeight;
                                hudText = new StringBuffer().append("+").append(bonusD).toString();
                                hudX = labelY - bodyFont.stringWidth(hudText) - fontGap;
                                hudType = 22;
                                screenId = 28;
                                break;
                            }
                            playEffect(31);
                            lastItemIndex++;
                            updateResultRow();
                            animLoader.reset();
                            animLoader.stopAtEnd = true;
                            break;
                        }
                        if (flagDone) {
                            initLayout(MainCanvas.height, MainCanvas.width, slideStep * 3);
                            showTargetText(mainMenu, Strings.get("HAVE_MINIGAME"));
                            cursorSlide = -1;
                            screenId = 26;
                            break;
                        }
                        lastItemIndex++;
                        updateResultRow();
                        perkCount = hasExtraRow ? 10 : 9;
                        animLoader.reset();
                        animLoader.stopAtEnd = true;
                        screenId = 25;
                    }
                    break;
                }
                KeyState.okPressed = false;
                KeyState.firePressed = false;
                KeyState.downPressed = false;
                KeyState.touchState = 0;
                animLoader.playing = false;
                showResults(true);
                break;
            case 25:
                if (!resultsShown) {
                    if (!KeyState.downPressed && !KeyState.firePressed && !KeyState.okPressed && KeyState.touchState != 1) {
                        if (!animLoader.playing) {
                            if (lastItemIndex < perkCount) {
                                lastItemIndex++;
                                updateResultRow();
                                animLoader.reset();
                                animLoader.stopAtEnd = true;
                                break;
                            }
                            savedMode = GameState.instance.status;
                            updateStatus();
                            if ((savedMoneyNew = GameState.instance.status) != savedMode) {
                                resultsShown = true;
                                fillResultMenu(mainMenu, labelX, firstRowY, labelY - labelX, resultRows * rowHeight, 11, true, titleFont);
                                if (GameState.instance.statusChange == 1) {
                                    if (!Animation.isLoaded(5)) {
                                        screenId = 47;
                                        Animation.load("/anims", 5);
                                    }
                                    banner = new Animation(5139);
                                } else if (GameState.instance.statusChange == 2) {
                                    if (!Animation.isLoaded(6)) {
                                        screenId = 47;
                                        Animation.load("/anims", 6);
                                    }
                                    banner = new Animation(6166);
                                } else {
                                    if (!Animation.isLoaded(7)) {
                                        screenId = 47;
                                        Animation.load("/anims", 7);
                                    }
                                    banner = new Animation(7195);
                                }
                                startBannerAnim();
                                screenId = 51;
                                break;
                            }
                            showResults(true);
                        }
                        break;
                    }
                    KeyState.okPressed = false;
                    KeyState.firePressed = false;
                    KeyState.downPressed = false;
                    KeyState.touchState = 0;
                    animLoader.playing = false;
                    showResults(true);
                    break;
                }
                mainMenu.update();
                if (!KeyState.okPressed && !handleKey(0)) {
                    if (!KeyState.backPressed && !handleKey(1)) {
                        break;
                    }
                    KeyState.backPressed = false;
                    KeyState.touchState = 0;
                    openAchievements();
                    returnToMenu = false;
                    dialogOpen = true;
                    screenId = 15;
                    break;
                }
                KeyState.okPressed = false;
                KeyState.touchState = 0;
                animLoader = null;
                resultLines = null;
                if (flagDone) {
                    int kind;
                    levelIndex = (kind = Constants.spriteKinds[levelIndex]) * 10 + minigameLevel(kind);
                    returnToMenu = false;
                    minigameMode = true;
                    stopSound(keyState);
                    startLevelLoad();
                    screenId = 10;
                    break;
                }
                if (!finalLevel && GameState.instance.maxLevel == 24) {
                    levelIndex = 24;
                    prepareLevel();
                    screenId = 47;
                    Animation.load("/anims", 15);
                    (animLoader = new Animation(15360)).stopAtEnd = true;
                    screenId = 37;
                    break;
                }
                if (finalLevel) {
                    levelIndex = 24;
                } else if ((levelIndex = GameState.instance.maxLevel + 1) > 24) {
                    levelIndex = 24;
                }
                returnToMenu = false;
                restoreMap();
                screenId = 38;
                break;
            case 26:
                if (!KeyState.downPressed && !KeyState.firePressed && !KeyState.okPressed && KeyState.touchState != 1) {
                    if (boxY + boxH > 0) {
                        int step = bodyFont.getHeight();
                        if (boxY + (boxH >> 1) <= MainCanvas.height >> 1) {
                            if (cursorSlide < 0) {
                                cursorSlide = 50;
                                break;
                            }
                            if (cursorSlide > 0) {
                                cursorSlide--;
                                break;
                            }
                        }
                        boxY -= step;
                        mainMenu.y -= step;
                        break;
                    }
                    lastItemIndex++;
                    updateResultRow();
                    perkCount = hasExtraRow ? 10 : 9;
                    animLoader.reset();
                    animLoader.stopAtEnd = true;
                    screenId = 25;
                    break;
                }
                KeyState.okPressed = false;
                KeyState.firePressed = false;
                KeyState.downPressed = false;
                KeyState.touchState = 0;
                showResults(true);
                break;
            case 27:
                {
                    int chosen = -1;
                    if (!KeyState.backPressed && !handleKey(1)) {
                        if (KeyState.rightPressed) {
                            KeyState.rightPressed = false;
                            if (++menuCursor > 4) {
                                menuCursor = 0;
                            }
                        } else if (KeyState.leftPressed) {
                            KeyState.leftPressed = false;
                            if (--menuCursor < 0) {
                                menuCursor = 4;
                            }
                        } else if (KeyState.firePressed) {
                            KeyState.firePressed = false;
                            if (isItemOwned(4, menuCursor)) {
                                chosen = menuCursor;
                            }
                        } else {
                            for (int i2 = 0; i2 < 5; i2++) {
                                if (handleKey(i2 + 67)) {
                                    menuCursor = i2;
                                    KeyState.touchState = 0;
                                    if (isItemOwned(4, menuCursor)) {
                                        chosen = menuCursor;
                                    }
                                }
                            }
                        }
                    } else {
                        KeyState.backPressed = false;
                        KeyState.touchState = 0;
                        openMainMenu();
                        ColumnBoard.select(6);
                        screenId = 1;
                    }
                    if (chosen >= 0) {
                        levelIndex = chosen * 10 + minigameLevel(chosen);
                        minigameMode = true;
                        returnToMenu = true;
                        stopSound(keyState);
                        startLevelLoad();
                        screenId = 10;
                    }
                    break;
                }
            case 28:
                if (!KeyState.downPressed && !KeyState.firePressed && !KeyState.okPressed && KeyState.touchState != 1) {
                    if (hudY > 0) {
                        hudY -= 3;
                        break;
                    }
                    if (lastItemIndex == 1 && extraBonusB > 0) {
                        hudY = firstRowY + lastItemIndex * rowHeight;
                        hudText = new StringBuffer().append("+").append(extraBonusB).toString();
                        hudX = labelY - bodyFont.stringWidth(hudText) - fontGap;
                        hudType = 27;
                        extraBonusB = 0;
                        break;
                    }
                    lastItemIndex++;
                    updateResultRow();
                    animLoader.reset();
                    animLoader.stopAtEnd = true;
                    soundManager.refresh(true);
                    screenId = 24;
                    break;
                }
                KeyState.okPressed = false;
                KeyState.firePressed = false;
                KeyState.downPressed = false;
                KeyState.touchState = 0;
                animLoader.playing = false;
                showResults(true);
                break;
            case 29:
                if (!resultsShown) {
                    if (!KeyState.firePressed && !KeyState.downPressed && KeyState.touchState != 1) {
                        if (!animLoader.playing) {
                            if (lastItemIndex < perkCount) {
                                lastItemIndex++;
                                updateResultRow();
                                animLoader.reset();
                                animLoader.stopAtEnd = true;
                                break;
                            }
                            resultsShown = true;
                            fillResultMenu(mainMenu, labelX, firstRowY, labelY - labelX, resultRows * rowHeight, 6, true, titleFont);
                        }
                        break;
                    }
                    KeyState.downPressed = false;
                    KeyState.firePressed = false;
                    KeyState.touchState = 0;
                    lastItemIndex = perkCount;
                    updateResultRow();
                    resultsShown = true;
                    fillResultMenu(mainMenu, labelX, firstRowY, labelY - labelX, resultRows * rowHeight, 6, true, titleFont);
                    animLoader.playing = false;
                    break;
                }
                mainMenu.update();
                if (!KeyState.firePressed && !KeyState.okPressed && !handleKey(0)) {
                    break;
                }
                KeyState.okPressed = false;
                KeyState.touchState = 0;
                animLoader = null;
                resultLines = null;
                returnToMenu = false;
                buildScoreTable(false);
                screenId = 13;
                break;
            case 30:
                if (!resultsShown) {
                    if (!KeyState.firePressed && !KeyState.downPressed && KeyState.touchState != 1) {
                        if (!animLoader.playing) {
                            if (lastItemIndex < perkCount) {
                                lastItemIndex++;
                                updateResultRow();
                                animLoader.reset();
                                animLoader.stopAtEnd = true;
                                break;
                            }
                            resultsShown = true;
                            fillResultMenu(mainMenu, labelX, firstRowY, labelY - labelX, resultRows * rowHeight, perkCount + 1, true, titleFont);
                        }
                        break;
                    }
                    KeyState.downPressed = false;
                    KeyState.firePressed = false;
                    KeyState.touchState = 0;
                    lastItemIndex = perkCount;
                    updateResultRow();
                    resultsShown = true;
                    fillResultMenu(mainMenu, labelX, firstRowY, labelY - labelX, resultRows * rowHeight, perkCount + 1, true, titleFont);
                    animLoader.playing = false;
                    break;
                }
                mainMenu.update();
                if (!KeyState.firePressed && !KeyState.okPressed && !handleKey(0)) {
                    break;
                }
                KeyState.okPressed = false;
                KeyState.firePressed = false;
                KeyState.touchState = 0;
                animLoader = null;
                resultLines = null;
                if (returnToMenu) {
                    menuCursor = 0;
                    openMinigameMenu(false);
                    releaseMenuImages();
                    screenId = 27;
                    break;
                }
                if (!finalLevel && GameState.instance.maxLevel == 24) {
                    levelIndex = 24;
                    prepareLevel();
                    screenId = 47;
                    Animation.load("/anims", 15);
                    (animLoader = new Animation(15360)).stopAtEnd = true;
                    screenId = 37;
                    break;
                }
                if (finalLevel) {
                    levelIndex = 24;
                } else if ((levelIndex = GameState.instance.maxLevel + 1) > 24) {
                    levelIndex = 24;
                }
                returnToMenu = false;
                restoreMap();
                screenId = 38;
                break;
            case 58:
                if (dialogOpen) {
                    listX = scrollBase - (scrollPos - scrollMin);
                    layoutItem(66);
                    listVisible = listX + itemRect[0] + itemRect[2] > 0;
                }
                dialogOpen = false;
            case 31:
            case 57:
                if (boxY > MainCanvas.height - boxH >> 1) {
                    int step = bodyFont.getHeight();
                    boxY -= step;
                    dialog.y -= step;
                    closeButtonY -= step;
                } else if (!achievementsClosing) {
                    updateAchievementList();
                    if (!KeyState.okPressed && !handleKey(0)) {
                        if (KeyState.firePressed || KeyState.touchState == 1 && KeyState.isTouchedIn(closeButtonX - margin, closeButtonY - margin, margin << 1, margin << 1)) {
                            KeyState.firePressed = false;
                            KeyState.touchState = 0;
                            openedFromResults = false;
                            if (screenId != 58) {
                                Animation.unload(14);
                            }
                            achievementIcons = null;
                            achievementIds = null;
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
                                selectAchievement();
                                dialogOpen = true;
                                screenId = 15;
                            }
                        }
                    } else {
                        KeyState.okPressed = false;
                        KeyState.touchState = 0;
                        int next;
                        if ((next = takeFreeSlot()) == -1) {
                            achievementsClosing = true;
                        } else {
                            menuFrame = next;
                            showRankDialog(false);
                        }
                    }
                } else if (boxY + boxH > 0) {
                    int step = bodyFont.getHeight();
                    boxY -= step;
                    dialog.y -= step;
                    closeButtonY -= step;
                } else {
                    if (screenId != 58) {
                        Animation.unload(14);
                    }
                    achievementIcons = null;
                    achievementIds = null;
                    if (screenId == 31) {
                        if (openedFromResults) {
                            openAchievements();
                            returnToMenu = false;
                            dialogOpen = true;
                            screenId = 15;
                        } else {
                            showResults(false);
                        }
                    } else if (screenId == 57) {
                        returnToMainMenu();
                    } else {
                        initParticles(10, 1694, 0, 0, effectX, effectY);
                        selectAchievement();
                        dialogOpen = true;
                        screenId = 15;
                    }
                }
                break;
            case 32:
                if (levelDrawn) {
                    levelDrawn = false;
                    int previousHighlight = mainMenu.highlighted;
                    String description = Strings.get(new StringBuffer().append("PERK_TXT").append(mainMenu.getItemId(mainMenu.highlighted)).toString());
                    mainMenu.update();
                    if (mainMenu.highlighted != previousHighlight) {
                        description = Strings.get(new StringBuffer().append("PERK_TXT").append(mainMenu.getItemId(mainMenu.highlighted)).toString());
                    }
                    if (!description.equals(perkText)) {
                        perkText = description;
                        int textWidth;
                        perkTextX = ((textWidth = titleFont.stringWidth(perkText)) <= displayWidth ? displayWidth - textWidth : displayWidth) >> 1;
                    }
                    if (mainMenu.selected >= 0) {
                        cooldowns[mainMenu.selectedId] = Constants.priceList[mainMenu.selectedId];
                        perksUsed++;
                        // Apply perk effects
                        if (mainMenu.selectedId == 2 && player.health < maxHealth) {
                            player.health = maxHealth;
                        } else if (mainMenu.selectedId == 6) {
                            player.health += maxHealth / 3;
                        } else if (mainMenu.selectedId == 8) {
                            scoreTotal += 5;
                            killCount += 5;
                        }
                        chosenPerks = null;
                        resumeGame();
                        screenId = 5;
                    }
                    if (!KeyState.backPressed && !handleKey(1)) {
                        break;
                    }
                    KeyState.backPressed = false;
                    KeyState.touchState = 0;
                    resumeGame();
                    screenId = 5;
                }
                break;
            case 33:
                if (levelDrawn) {
                    levelDrawn = false;
                    if (!KeyState.backPressed && !handleKey(1)) {
                        dialog.update();
                        if (dialog.selected >= 0) {
                            switch (dialog.getItemId(dialog.selected)) {
                                case 0:
                                    screenId = 5;
                                    break;
                                case 2:
                                    {
                                        String label = Strings.get((soundOn = !soundOn) ? "SOUND_ON" : "SOUND_OFF");
                                        dialog.items.setElementAt(label, 1);
                                        break;
                                    }
                                case 3:
                                    {
                                        sfxMode = (byte) ((SoundManager.vibration = !SoundManager.vibration) ? 1 : 0);
                                        String label = Strings.get(SoundManager.vibration ? "VIBRA_ON" : "VIBRA_OFF");
                                        dialog.items.setElementAt(label, 2);
                                        break;
                                    }
                                case 4:
                                    initLayout(0, MainCanvas.width, MainCanvas.height - margin);
                                    if (extendedMode) {
                                        if (difficulty == 3) {
                                            showTargetText(dialog, Strings.get("HELPTEXT_JST2"));
                                        } else if (difficulty == 1) {
                                            showTargetText(dialog, Strings.get("HELPTEXT_ZONA"));
                                        } else {
                                            showTargetText(dialog, Strings.get("HELPTEXT"));
                                        }
                                    } else {
                                        showTargetText(dialog, Strings.get("HELPTEXT"));
                                    }
                                    showingHelp = true;
                                    screenId = 2;
                                    break;
                                case 5:
                                    initLayout(MainCanvas.height >> 2, MainCanvas.width, MainCanvas.height >> 1);
                                    showTargetText(dialog, Strings.get("ABORTQ"));
                                    screenId = 34;
                                    soundManager.refresh(true);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    KeyState.backPressed = false;
                    KeyState.touchState = 0;
                    resumeGame();
                    screenId = 5;
                }
                break;
            case 34:
                if (levelDrawn) {
                    levelDrawn = false;
                    if (!KeyState.okPressed && !handleKey(0)) {
                        if (!KeyState.backPressed && !handleKey(1)) {
                            break;
                        }
                        KeyState.backPressed = false;
                        KeyState.touchState = 0;
                        openPauseMenu();
                        if (soundManager != null) {
                            if (keyState != -1 && !gameOver) {
                                soundManager.stop(keyState);
                            }
                            soundManager.stopAll();
                        }
                        screenId = 33;
                        break;
                    }
                    KeyState.okPressed = false;
                    KeyState.touchState = 0;
                    abortLevel();
                    if (minigameMode) {
                        menuCursor = 0;
                        openMinigameMenu(false);
                        releaseMenuImages();
                        screenId = 27;
                        break;
                    }
                    restoreMap();
                    screenId = 38;
                }
                break;
            case 35:
                mainMenu.update();
                if (!KeyState.okPressed && !handleKey(0)) {
                    if (!KeyState.backPressed && !handleKey(1)) {
                        break;
                    }
                    KeyState.backPressed = false;
                    KeyState.touchState = 0;
                    soundOn = true;
                    if (gameMode == 1 && LevelLoader.isFirstLaunch()) {
                        startAfterSoundQuestion();
                        break;
                    }
                    openMainMenu();
                    ColumnBoard.select(2);
                    screenId = 1;
                    break;
                }
                KeyState.okPressed = false;
                KeyState.touchState = 0;
                soundOn = false;
                if (gameMode == 1 && LevelLoader.isFirstLaunch()) {
                    startAfterSoundQuestion();
                    break;
                }
                openMainMenu();
                ColumnBoard.setItem(4 - soundMenuShift, 1, 19);
                ColumnBoard.select(2);
                screenId = 1;
                break;
            case 37:
                if (!animLoader.playing && (KeyState.okPressed || handleKey(0))) {
                    KeyState.reset();
                    KeyState.touchState = 0;
                    animLoader = null;
                    Animation.unload(15);
                    releaseMenuImages();
                    buildScoreTable(false);
                    screenId = 13;
                }
                break;
            case 38:
                {
                    boolean start = false;
                    if (!KeyState.backPressed && !handleKey(1)) {
                        if (KeyState.downPressed) {
                            KeyState.reset();
                            if (levelIndex > 0) {
                                levelIndex--;
                                updateLevelCursor();
                            }
                        } else if (KeyState.upPressed) {
                            KeyState.reset();
                            if (levelIndex < GameState.instance.maxLevel + 1 && levelIndex < 24) {
                                levelIndex++;
                                updateLevelCursor();
                            }
                        } else if (KeyState.firePressed) {
                            KeyState.reset();
                            start = true;
                            finalLevel = GameState.instance.maxLevel == 24;
                        } else if (KeyState.touchState == 1) {
                            KeyState.touchState = 0;
                            int lastOpen;
                            if ((lastOpen = GameState.instance.maxLevel + 1) == 25) {
                                lastOpen--;
                            }
                            finalLevel = GameState.instance.maxLevel == 24;
                            for (int i3 = 0; i3 <= lastOpen; i3++) {
                                int[] rect = Actors.getRect(i3 + 50);
                                if (KeyState.isTouchedIn((MainCanvas.width >> 1) + rect[0], rect[1], rect[2], rect[3])) {
                                    levelIndex = i3;
                                    int oldAvatarX = avatarX;
                                    int oldAvatarY = avatarY;
                                    updateLevelCursor();
                                    start = avatarX == oldAvatarX && avatarY == oldAvatarY;
                                    break;
                                }
                            }
                        }
                    } else {
                        KeyState.backPressed = false;
                        KeyState.touchState = 0;
                        Animation.unload(11);
                        releaseMenuImages();
                        openMainMenu();
                        ColumnBoard.select(2);
                        screenId = 1;
                    }
                    if (start) {
                        stopSound(keyState);
                        Animation.unload(11);
                        minigameMode = false;
                        startLevelLoad();
                        screenId = 10;
                    }
                    break;
                }
            case 39:
                {
                    if (!KeyState.okPressed && !handleKey(0)) {
                        if (!KeyState.backPressed && !handleKey(1)) {
                            if (KeyState.isTouchedIn(MainCanvas.width - Animation.frameWidth(12289, 26) >> 1, MainCanvas.height - margin, Animation.frameWidth(12289, 26), Animation.frameHeight(12289, 26))) {
                                KeyState.touchState = 0;
                                initLayout(displayHeight >> 2, displayWidth, displayHeight >> 1);
                                showTargetText(mainMenu, Strings.get("CLEAR_Q"));
                                screenId = 62;
                                break;
                            }
                            if (extendedMode && Profiles.count() > 1 && KeyState.touchState == 1 && KeyState.isTouchedIn(listAreaX, mainMenu.y, listAreaWidth, mainMenu.height)) {
                                KeyState.touchState = 0;
                                int touchedRow = -1;
                                for (int row = mainMenu.getFirstVisible(); row < Profiles.count(); row++) {
                                    int rowY = mainMenu.getItemY(row);
                                    if (KeyState.touchY >= rowY && KeyState.touchY < rowY + mainMenu.itemHeight) {
                                        touchedRow = row;
                                        break;
                                    }
                                }
                                if (touchedRow >= 0) {
                                    profileToDelete = Profiles.indexOf(mainMenu.getItemText(touchedRow));
                                    askDeleteProfile();
                                    screenId = 41;
                                }
                                break;
                            }
                            if (KeyState.touchState == 1 && KeyState.isTouchedIn((MainCanvas.width >> 1) - borderSize, mainMenu.y - (3 * borderSize >> 1), borderSize << 1, borderSize) && mainMenu.dragState == -1) {
                                mainMenu.scroll(-1);
                            } else if (KeyState.touchState == 1 && KeyState.isTouchedIn((MainCanvas.width >> 1) - borderSize, mainMenu.y + mainMenu.listHeight + (borderSize >> 1), borderSize << 1, borderSize)
                                    && mainMenu.dragState == -1) {
                                mainMenu.scroll(1);
                            }
                            mainMenu.update();
                            if (mainMenu.selected != -1 && mainMenu.selected != highlightIndex) {
                                Profiles.select(Profiles.indexOf(playerName = mainMenu.getItemText(mainMenu.selected)));
                                currentProfile = Profiles.currentIndex();
                                highlightIndex = mainMenu.selected;
                                if (Main.pendingIndex != GameState.instance.language && Main.pendingIndex != -1 && Main.isLoaded) {
                                    Main.pendingIndex = GameState.instance.language;
                                    applyLanguage(1);
                                }
                                saveProfile();
                            }
                            break;
                        }
                        KeyState.backPressed = false;
                        KeyState.touchState = 0;
                        openMainMenu();
                        ColumnBoard.select(20);
                        screenId = 1;
                        break;
                    }
                    KeyState.okPressed = false;
                    KeyState.touchState = 0;
                    if (extendedMode) {
                        if (Profiles.count() < 5 && Profiles.count() < 20) {
                            playerName = Strings.get("DEFNAME", "PLAYER");
                            cursorRow = 0;
                            cursorCol = 0;
                            fromProfileMenu = true;
                            screenId = 7;
                        }
                        break;
                    }
                    int boxHeight = spawnDelay + slideStep << 1;
                    initLayout(MainCanvas.height - margin - boxHeight >> 1, MainCanvas.width, boxHeight);
                    dialog.setup(addMarginLeft(boxX), addMarginRight(boxY), removeMargins(boxW), removeMarginsAlt(boxH), null, 1, bodyFont, smallFont2);
                    dialog.addItem(Strings.get("ADDPROFILE"), 0);
                    dialog.addItem(Strings.get("DELPROFILE"), 1);
                    if (Profiles.count() >= 5 || Profiles.count() >= 20) {
                        dialog.setItemEnabled(0, false);
                        dialog.setHighlighted(1);
                    }
                    if (Profiles.count() == 1) {
                        dialog.setItemEnabled(1, false);
                    }
                    dialog.layout();
                    screenId = 40;
                    break;
                }
            case 40:
                if (!KeyState.backPressed && !handleKey(1)) {
                    dialog.update();
                    switch (dialog.selected) {
                        case 0:
                            playerName = Strings.get("DEFNAME", "PLAYER");
                            cursorRow = 0;
                            cursorCol = 0;
                            fromProfileMenu = true;
                            screenId = 7;
                            break stateLoop;
                        case 1:
                            profileToDelete = Profiles.indexOf(mainMenu.getItemText(mainMenu.highlighted));
                            askDeleteProfile();
                            screenId = 41;
                            break stateLoop;
                        default:
                            break stateLoop;
                    }
                }
                KeyState.backPressed = false;
                KeyState.touchState = 0;
                openProfileMenu();
                screenId = 39;
                break;
            case 41:
                if (!KeyState.okPressed && !handleKey(0)) {
                    if (!KeyState.backPressed && !handleKey(1)) {
                        break;
                    }
                    KeyState.backPressed = false;
                    KeyState.touchState = 0;
                    openProfileMenu();
                    screenId = 39;
                    break;
                }
                KeyState.okPressed = false;
                KeyState.touchState = 0;
                deleteProfile(profileToDelete);
                openProfileMenu();
                screenId = 39;
                break;
            case 42:
                mainMenu.update();
                if (!KeyState.okPressed && !handleKey(0)) {
                    break;
                }
                KeyState.okPressed = false;
                KeyState.touchState = 0;
                buildModeSelect();
                selectAnim.playing = true;
                screenId = 16;
                break;
            case 43:
                dialog.update();
                if (!KeyState.backPressed && !handleKey(1)) {
                    if (!KeyState.okPressed && !handleKey(0)) {
                        break;
                    }
                    KeyState.okPressed = false;
                    KeyState.touchState = 0;
                    applyPurchase();
                    GameState.instance.purchases++;
                    purchaseType = 0;
                    nextScreen = 42;
                    screenId = 46;
                    break;
                }
                KeyState.backPressed = false;
                KeyState.touchState = 0;
                screenId = 19;
                break;
            case 44:
                dialog.update();
                if (!KeyState.backPressed && !handleKey(1)) {
                    if (!KeyState.okPressed && !handleKey(0)) {
                        break;
                    }
                    KeyState.okPressed = false;
                    KeyState.touchState = 0;
                    adjustEnergy(itemPrice);
                    applyPurchase();
                    GameState.instance.purchases++;
                    purchaseType = 1;
                    nextScreen = 42;
                    screenId = 46;
                    break;
                }
                KeyState.backPressed = false;
                KeyState.touchState = 0;
                screenId = 19;
                break;
            case 45:
                dialog.update();
                if (!KeyState.backPressed && !handleKey(1)) {
                    if (!KeyState.okPressed && !handleKey(0)) {
                        break;
                    }
                    KeyState.okPressed = false;
                    KeyState.touchState = 0;
                    if (GameState.instance.buyBySms(0)) {
                        applyPurchase();
                        GameState.instance.purchases++;
                        GameState.instance.bonusGold.add(300);
                        adjustEnergy(100);
                        purchaseType = 2;
                        nextScreen = 42;
                        screenId = 46;
                        break;
                    }
                    nextScreen = 16;
                    screenId = 46;
                    break;
                }
                KeyState.backPressed = false;
                KeyState.touchState = 0;
                screenId = 19;
                break;
            case 46:
                slideOffset -= slideRange / 5;
                mainMenu.y = slideOffset + slideBaseY;
                if (slideOffset <= -slideRange) {
                    switch (nextScreen) {
                        case 16:
                            buildModeSelect();
                            selectAnim.playing = true;
                            break;
                        case 20:
                            showTargetText(mainMenu, Strings.get("SMS_ERR"));
                            break;
                        case 21:
                            showTargetText(mainMenu, Strings.get("NO_MONEY"));
                            break;
                        case 42:
                            if (selectedItem == 4) {
                                showTargetText(mainMenu, Strings.get("BUY_OK_MG"));
                            } else if (selectedVariant != -1 && purchaseType != 0) {
                                if (purchaseType > 0) {
                                    showTargetText(mainMenu, new StringBuffer().append(Strings.get("BUY_OK_THING")).append("^")
                                            .append(Strings.get("SEL_OK")).toString());
                                }
                            } else {
                                showTargetText(mainMenu, Strings.get("SEL_OK"));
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
                if (levelDrawn) {
                    levelDrawn = false;
                    if ((frameX += displayWidth / 20) >= (displayWidth >> 1) - borderWidth) {
                        talkAnim = null;
                        activeSprite = null;
                        introBackground = null;
                        introPages = null;
                        resumeGame();
                        screenId = 5;
                    }
                }
                break;
            case 49:
                mainMenu.update();
                if (!KeyState.okPressed && !handleKey(0)) {
                    break;
                }
                KeyState.okPressed = false;
                KeyState.touchState = 0;
                lastTime = System.currentTimeMillis();
                screenId = 5;
                break;
            case 50:
                if (!Animation.isLoaded(12)) {
                    if (!levelDrawn) {
                        break;
                    }
                    levelDrawn = false;
                }
                if (!KeyState.backPressed && !handleKey(1)) {
                    if (fadeCounter > 0) {
                        if (--fadeCounter > 75) {
                            GameState.instance.status = savedMode;
                            break;
                        }
                        if (fadeCounter > 16) {
                            // Blink between the old and the new status
                            if (fadeCounter % 4 == 0) {
                                GameState.instance.status = GameState.instance.status == savedMoneyNew ? savedMode : savedMoneyNew;
                            }
                            break;
                        }
                        GameState.instance.status = savedMoneyNew;
                        break;
                    }
                    screenId = 52;
                    break;
                }
                KeyState.reset();
                screenId = 52;
                break;
            case 51:
                if (!Animation.isLoaded(12)) {
                    if (!levelDrawn) {
                        break;
                    }
                    levelDrawn = false;
                }
                if (!KeyState.backPressed && !handleKey(1)) {
                    if ((bannerOffset += slideStep) > MainCanvas.width) {
                        bannerOffset = MainCanvas.width;
                        screenId = 50;
                    }
                    break;
                }
                KeyState.reset();
                screenId = 52;
                break;
            case 52:
                if (!Animation.isLoaded(12)) {
                    if (!levelDrawn) {
                        break;
                    }
                    levelDrawn = false;
                }
                if ((bannerOffset -= slideStep) < slideStep << 1) {
                    banner = null;
                    if (!Animation.isLoaded(12)) {
                        GameState.instance.status = savedMoneyNew;
                        applyStatusChange();
                        updateStats();
                        resumeGame();
                        screenId = 5;
                        break;
                    }
                    if (unloadAnims) {
                        Animation.releaseAll();
                    }
                    KeyState.reset();
                    showResults(true);
                }
                break;
            case 53:
                if (levelDrawn) {
                    levelDrawn = false;
                    dialog.update();
                    if (!KeyState.okPressed && !handleKey(0)) {
                        if (screenId == 53 && hasWarned && (KeyState.backPressed || handleKey(1))) {
                            KeyState.reset();
                            KeyState.touchState = 0;
                            resumeGame();
                            showLoseResults();
                            playEffect(33);
                            screenId = 29;
                        }
                        break;
                    }
                    KeyState.reset();
                    KeyState.touchState = 0;
                    respawnAtCheckpoint();
                    resumeGame();
                    screenId = 5;
                }
                break;
            case 54:
                if (levelDrawn) {
                    levelDrawn = false;
                    dialog.update();
                    if (!KeyState.okPressed && !handleKey(0)) {
                        if (!KeyState.backPressed && !handleKey(1)) {
                            break;
                        }
                        KeyState.reset();
                        KeyState.touchState = 0;
                        showLoseResults();
                        playEffect(33);
                        screenId = 29;
                        break;
                    }
                    KeyState.reset();
                    KeyState.touchState = 0;
                    if (GameState.instance.buyBySms(1)) {
                        respawnAtCheckpoint();
                        GameState.instance.checkpointsBought++;
                        GameState.instance.checkpoints[levelIndex] = true;
                        GameState.instance.save();
                        new StringBuffer().append("/BuyCheckpointLevel").append(levelIndex + 1).toString();
                        resumeGame();
                        screenId = 5;
                        break;
                    }
                    showLoseResults();
                    playEffect(33);
                    screenId = 29;
                }
                break;
            case 56:
                if (!KeyState.backPressed && !handleKey(1)) {
                    mainMenu.update();
                    if (mainMenu.selected != -1) {
                        switch (mainMenu.selectedId) {
                            case 0:
                                initLayout(0, MainCanvas.width, MainCanvas.height - margin);
                                if (extendedMode) {
                                    if (difficulty == 3) {
                                        showTargetText(dialog, Strings.get("HELPTEXT_JST2"));
                                    } else if (difficulty == 1) {
                                        showTargetText(dialog, Strings.get("HELPTEXT_ZONA"));
                                    } else {
                                        showTargetText(dialog, Strings.get("HELPTEXT"));
                                    }
                                } else {
                                    showTargetText(dialog, Strings.get("HELPTEXT"));
                                }
                                screenId = 2;
                                break;
                            case 1:
                                initLayout(0, MainCanvas.width, MainCanvas.height - margin);
                                showTargetText(dialog, Font.format(Strings.get("ABOUTTEXT"),
                                        new Object[]{new StringBuffer().append(LevelLoader.hasPrefixMark() ? "." : "").append(Main.version)
                                        .append(LevelLoader.hasSuffixMark() ? "." : "").toString()}));
                                if (updateAvailable && Input.getUpdateUrl() == null) {
                                    updateAvailable = false;
                                }
                                screenId = 4;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                KeyState.backPressed = false;
                KeyState.touchState = 0;
                openMainMenu();
                ColumnBoard.select(7);
                screenId = 1;
                break;
            case 59:
                dialog.update();
                if (!KeyState.okPressed && !handleKey(0)) {
                    if (!KeyState.backPressed && !handleKey(1)) {
                        break;
                    }
                    KeyState.reset();
                    KeyState.touchState = 0;
                    screenId = 1;
                    break;
                }
                KeyState.reset();
                KeyState.touchState = 0;
                if (canSendSms()) {
                    prepareSms();
                    String smsText = Strings.get("TFT");
                    if (MathUtil.sendSms(enteredPhone, smsText)) {
                        GameState.instance.smsSent++;
                        showTargetText(dialog, Strings.get("SMS_OK"));
                    } else {
                        showTargetText(dialog, Strings.get("SMS_ERR"));
                    }
                } else {
                    showTargetText(dialog, Strings.get("SMS_ERR"));
                }
                screenId = 60;
                break;
            case 60:
                dialog.update();
                if (!KeyState.backPressed && !handleKey(1)) {
                    break;
                }
                KeyState.backPressed = false;
                KeyState.touchState = 0;
                screenId = 1;
                break;
            case 61:
                mainMenu.update();
                if (Main.pendingIndex >= 0 && (KeyState.backPressed || handleKey(1))) {
                    KeyState.backPressed = false;
                    KeyState.touchState = 0;
                    openMainMenu();
                    ColumnBoard.select(4);
                    screenId = 1;
                    break;
                }
                if (mainMenu.selected >= 0) {
                    int previousLanguage = Main.pendingIndex;
                    GameState.instance.language = Main.pendingIndex = mainMenu.selected;
                    applyLanguage(1);
                    GameState.instance.save();
                    saveProfile();
                    if (previousLanguage == -1) {
                        finishLanguageSetup();
                        break;
                    }
                    screenId = 1;
                }
                break;
            case 62:
                mainMenu.update();
                if (!KeyState.okPressed && !handleKey(0)) {
                    if (!KeyState.backPressed && !handleKey(1)) {
                        break;
                    }
                    KeyState.backPressed = false;
                    KeyState.touchState = 0;
                    ColumnBoard.select(4);
                    if (gameMode == 1) {
                        openProfileMenu();
                        screenId = 39;
                        break;
                    }
                    screenId = 1;
                    break;
                }
                KeyState.okPressed = false;
                KeyState.touchState = 0;
                GameState.instance.clearProgress();
                GameState.instance.save();
                openMainMenu();
                ColumnBoard.select(4);
                if (gameMode == 1) {
                    openProfileMenu();
                    screenId = 39;
                    break;
                }
                screenId = 1;
                break;
            case 63:
                mainMenu.update();
                if (!KeyState.okPressed && !handleKey(0)) {
                    if (!KeyState.backPressed && !handleKey(1)) {
                        break;
                    }
                    KeyState.backPressed = false;
                    KeyState.touchState = 0;
                    screenId = 15;
                    break;
                }
                KeyState.okPressed = false;
                KeyState.touchState = 0;
                showConnecting();
                initLayout(MainCanvas.height >> 2, MainCanvas.width, MainCanvas.height >> 1);
                screenId = 64;
                break;
            case 64:
                stopSound(keyState);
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
                        showTargetText(mainMenu, Strings.get("YC_OK"));
                        hasError = false;
                    } catch (Listener ex) {
                        hasError = true;
                        showTargetText(mainMenu, Strings.get("YC_ERR"));
                    }
                    screenId = 65;
                    break;
                }
                showTargetText(mainMenu, Strings.get("SYNC_NENADO"));
                screenId = 65;
                break;
            case 65:
                mainMenu.update();
                if (!KeyState.backPressed && !handleKey(1)) {
                    break;
                }
                KeyState.backPressed = false;
                KeyState.touchState = 0;
                screenId = 15;
                break;
            case 66:
                mainMenu.update();
                if (!KeyState.okPressed && !handleKey(0)) {
                    if (!KeyState.backPressed && !handleKey(1)) {
                        break;
                    }
                    KeyState.backPressed = false;
                    KeyState.touchState = 0;
                    initLayout(MainCanvas.height >> 2, MainCanvas.width, MainCanvas.height >> 1);
                    showTargetText(mainMenu, Strings.get("EXITQ"));
                    screenId = 3;
                    break;
                }
                KeyState.okPressed = false;
                KeyState.touchState = 0;
                showConnecting();
                initLayout(MainCanvas.height >> 2, MainCanvas.width, MainCanvas.height >> 1);
                screenId = 67;
                break;
            case 67:
                stopSound(keyState);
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
                    showTargetText(mainMenu, Strings.get("YC_OK"));
                    hasError = false;
                } catch (Listener ex) {
                    hasError = true;
                    showTargetText(mainMenu, Strings.get("YC_ERR"));
                }
                screenId = 68;
                break;
            case 68:
                mainMenu.update();
                if (!KeyState.backPressed && !handleKey(1)) {
                    break;
                }
                KeyState.backPressed = false;
                KeyState.touchState = 0;
                initLayout(MainCanvas.height >> 2, MainCanvas.width, MainCanvas.height >> 1);
                showTargetText(mainMenu, Strings.get("EXITQ"));
                screenId = 3;
                break;
            case 69:
                mainMenu.update();
                if (!KeyState.okPressed && !handleKey(0)) {
                    if (!KeyState.backPressed && !handleKey(1)) {
                        break;
                    }
                    KeyState.backPressed = false;
                    KeyState.touchState = 0;
                    buildScoreTable(false);
                    screenId = 13;
                    break;
                }
                KeyState.okPressed = false;
                KeyState.touchState = 0;
                showConnecting();
                initLayout(MainCanvas.height >> 2, MainCanvas.width, MainCanvas.height >> 1);
                screenId = 70;
                break;
            case 70:
                stopSound(keyState);
                GameState.instance.setScore(leaderboardId, localScore());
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
                    savedIds = GameState.instance.submitScore(leaderboardId);
                    showTargetText(mainMenu, Strings.get("YC_OK"));
                    hasError = false;
                } catch (Listener ex) {
                    hasError = true;
                    initLayout(MainCanvas.height >> 2, MainCanvas.width, MainCanvas.height >> 1);
                    showTargetText(mainMenu, Strings.get("YC_ERR"));
                }
                screenId = 71;
                break;
            case 71:
                mainMenu.update();
                if (!KeyState.backPressed && !handleKey(1)) {
                    break;
                }
                KeyState.backPressed = false;
                KeyState.touchState = 0;
                initLayout(0, MainCanvas.width, MainCanvas.height - margin);
                mainMenu.setup(bgX, infoY, bgWidth - bgX, (boxH >> 1) - infoY, Strings.get("SCORE_INFO"), 1, bodyFont, smallFont2);
                screenId = hasError ? 13 : 72;
                break;
            case 72:
                if (!KeyState.backPressed && !handleKey(1)) {
                    break;
                }
                KeyState.backPressed = false;
                KeyState.touchState = 0;
                buildScoreTable(false);
                screenId = 13;
                break;
            case 73:
                mainMenu.update();
                if (!KeyState.okPressed && !handleKey(0)) {
                    if (!KeyState.backPressed && !handleKey(1)) {
                        break;
                    }
                    KeyState.backPressed = false;
                    KeyState.touchState = 0;
                    buildScoreTable(false);
                    screenId = 13;
                    break;
                }
                KeyState.okPressed = false;
                KeyState.touchState = 0;
                showConnecting();
                initLayout(MainCanvas.height >> 2, MainCanvas.width, MainCanvas.height >> 1);
                screenId = 74;
                break;
            case 74:
                stopSound(keyState);
                GameState.instance.setScore(leaderboardId, localScore());
                if (localScore() > 0 && !GameState.instance.isScoreSubmitted(leaderboardId)) {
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
                    buildScoreTable(true);
                } catch (Listener ex) {
                    hasError = true;
                    globalRanks = null;
                    globalNames = null;
                    globalPoints = null;
                    System.gc();
                    initLayout(MainCanvas.height >> 2, MainCanvas.width, MainCanvas.height >> 1);
                    showTargetText(mainMenu, Strings.get("YC_ERR"));
                }
                screenId = hasError ? 75 : 76;
                break;
            case 75:
                if (!KeyState.backPressed && !handleKey(1)) {
                    break;
                }
                KeyState.backPressed = false;
                KeyState.touchState = 0;
                initLayout(0, MainCanvas.width, MainCanvas.height - margin);
                buildScoreTable(!hasError);
                screenId = hasError ? 13 : 76;
                break;
            case 76:
                dialog.update();
                if (!KeyState.okPressed && !handleKey(0)) {
                    break;
                }
                KeyState.okPressed = false;
                KeyState.touchState = 0;
                globalRanks = null;
                globalNames = null;
                globalPoints = null;
                System.gc();
                buildScoreTable(false);
                screenId = 13;
                break;
            case 77:
                dialog.update();
                if (!KeyState.backPressed && !handleKey(1)) {
                    break;
                }
                KeyState.backPressed = false;
                KeyState.touchState = 0;
                screenId = 7;
                break;
            case 78:
                mainMenu.update();
                if (!KeyState.okPressed && !handleKey(0)) {
                    if (!KeyState.backPressed && !handleKey(1)) {
                        break;
                    }
                    KeyState.backPressed = false;
                    KeyState.touchState = 0;
                    paused = false;
                    openMainMenu();
                    ColumnBoard.select(2);
                    screenId = 1;
                    break;
                }
                KeyState.okPressed = false;
                KeyState.touchState = 0;
                paused = true;
                openMainMenu();
                ColumnBoard.select(2);
                screenId = 1;
                break;
            default:
                break;
        }
        KeyState.updated = false;
        if (screenId != previousScreen) {
            switch (screenId) {
                case 1:
                    queueSound((byte) 0, -1);
                    return;
                case 5:
                    onEnterGame();
                    return;
                case 27:
                    queueSound((byte) 0, -1);
                    break;
                case 38:
                    if (gatingEnabled) {
                        soundManager.stopAll();
                        MathUtil.sleep(50L);
                    }
                    queueSound((byte) 1, -1);
                    return;
                default:
                    break;
            }
        }
    }
}
