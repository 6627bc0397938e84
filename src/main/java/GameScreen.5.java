import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class GameScreen implements Constants, CommandListener {
    public static boolean paused = false;
    public static byte gameMode;
    public static boolean flashing = false;
    public static int difficulty;
    private static boolean soundOn = false;
    private static byte sfxMode = 1;
    public static byte keyState = -1;
    public static boolean dirty = false;
    public boolean dirty2 = false;
    public static Menu soundManager;
    public static int screenId = -1;
    private static boolean levelDrawn;
    private static int firstVisibleItem;
    public static byte subState;
    public static Animation animLoader;
    public static int menuWidth;
    private static Animation headerSprite;
    private static int listOffset;
    private static int itemIndex;
    private static int charIndex;
    public static int frameCounter2;
    private static int borderSize;
    public static int[] labelPos = new int[4];
    private static byte selectedItem;
    private static byte levelIndex2;
    private static boolean bonusUnlocked;
    public static int bonusPoints;
    private static int lastItemIndex;
    private static int labelX;
    private static int labelY;
    private static int firstRowY;
    private static int rowHeight;
    private static int menuFrame;
    private static String perkText = "";
    private static int perkTextX = 0;
    public static int cellSize;
    public static ScrollMenu mainMenu;
    private static ScrollMenu dialog;
    public static int[] cooldowns = new int[10];
    public static int levelIndex;
    public static int lastIndex;
    public static int spawnDelay;
    public static byte[] keyStates = new byte[5];
    public static short[] cooldowns2 = new short[16];
    public static boolean[] activeFlags = new boolean[8];
    public static int displayWidth;
    public static int displayHeight;
    private static int barWidth2;
    private static int dragMax;
    private static int screenHeight;
    private static int clipX;
    private static int clipWidth;
    private static int barOffset;
    private static int rowOffset;
    private static Particle[] particles;
    private static int[] menuIndices;
    private static int spawnMinX;
    private static int spawnMinY;
    private static int spawnMaxX;
    private static int spawnMaxY;
    private static int bobOffset;
    private static int bobStep;
    public static int margin;
    private static int tileSize;
    private static int margin2;
    private static int arrowWidth;
    private static int arrowStep;
    private static int menuSpacing;
    private static int gridX;
    private static int cellGap;
    private static int gridLeft;
    private static int gridRight;
    private static int menuTop;
    private static int boxX;
    private static int boxY;
    private static int boxW;
    private static int boxH;
    private static Font smallFont2;
    private static Font fontSmall;
    public static Font smallFont;
    public static Font bodyFont;
    private static int rowCount;
    private static boolean finished;
    private static boolean inDrag;
    private static int rankIndex;
    private static int rankX;
    private static int avatarX;
    private static int avatarY;
    public static int[] cellColors;
    private static int pageOffset;
    private static Animation leftAnim;
    public static Animation activeSprite;
    private static Animation activeButton;
    public static int fadeAlpha;
    private static int[][] randomSequences = new int[][]{new int[]{0, 1, 2}, new int[]{0, 1, 2}, new int[]{0, 1, 2}, new int[]{0, 1, 2}, new int[]{0, 1, 2}};
    private static int[] sequenceIndexes = new int[5];
    public static Animation banner;
    public static int savedMode;
    public static int fadeCounter;
    private static int slideAmount;
    private static int upgradeTop;
    private static int upgradeHeight;
    private static int bannerY;
    private static int tierMax;
    private static int tierMin;
    private static int menuTop2;
    private static int barFill;
    private static int barMax;
    public static boolean demoMode;
    public static int altCount;
    private static boolean bonusAvailable;
    private static Animation animSprite;
    private static Animation background;

    private static void drawBar(Graphics g, int centreTargetPixel) {
        int numBlocks = (centreTargetPixel - (arrowWidth << 1)) / arrowStep;
        if (numBlocks < 0) {
            numBlocks = 0;
        }
        int xPos = ((MainCanvas.width - (numBlocks * arrowStep)) >> 1) - arrowWidth;
        Animation.drawFrame(g, xPos, menuTop, 13313, 0, 1);
        xPos += arrowWidth;
        for (int i = 0; i < numBlocks; i++) {
            Animation.drawFrame(g, xPos, menuTop, 13313, 1, 1);
            xPos += arrowStep;
        }
        Animation.drawFrame(g, xPos, menuTop, 13313, 2, 1);
    }

    private static int addMarginLeft(int width) {
        return width + margin2;
    }

    private static int addMarginRight(int width) {
        return width + margin2;
    }

    private static int removeMargins(int width) {
        return width - (margin2 << 1);
    }

    private static int removeMarginsAlt(int width) {
        return width - (margin2 << 1);
    }

    private static int snapToGrid(int value) {
        int i = (value / tileSize) * tileSize;
        if (i <= 0) {
            i = tileSize << 1;
        }
        return i;
    }

    private static int clampToGrid(int value) {
        int i = tileSize * (value / tileSize);
        if (value > i) {
            i += tileSize;
        }
        if (i <= 0) {
            i = tileSize << 1;
        } else if (i > MainCanvas.height - margin) {
            i = ((MainCanvas.height - margin) / tileSize) * tileSize;
        }
        return i;
    }

    private static void setLayout(int y, int width, int height) {
        boxW = snapToGrid(width);
        boxX = (MainCanvas.width - boxW) >> 1;
        boxY = y;
        boxH = clampToGrid(height);
    }

    private static void drawTextBox(ScrollMenu menu, String content) {
        int innerY = boxY + margin2;
        int innerHeight = boxH - (margin2 << 1);
        int innerX = boxX + margin2;
        int innerWidth = boxW - (margin2 << 1);
        menu.setup(innerX, innerY, innerWidth, innerHeight, content, 1, smallFont2, fontSmall);
        menu.centerVertically();
    }

    private static void buildThingMenu() {
        mainMenu.setup(gridX, cellGap, gridLeft, gridRight, null, 4, smallFont2, fontSmall);
        int firstEnabled;
        int i;
        if (selectedItem == 4) {
            firstEnabled = -1;
            for (i = 0; i < 5; i++) {
                mainMenu.addItem(Strings.get(new StringBuffer().append("THING").append(selectedItem).append("").append(i).toString()), i);
                if (!isFlagSet(selectedItem, i)) {
                    if (firstEnabled == -1) {
                        firstEnabled = i;
                    }
                } else {
                    mainMenu.setFlag(i, false);
                }
            }
            if (firstEnabled < 0) {
                drawTextBox(mainMenu, Strings.get("NO_MINIGAMES"));
                screenId = 22;
                return;
            }
            mainMenu.select(firstEnabled);
            menuTop = -menuSpacing;
            mainMenu.top = menuTop + cellGap;
            screenId = 19;
        } else {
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
            mainMenu.top = menuTop + cellGap;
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
            if (levelIndex2 == (byte) -1) {
                setFlag(selectedItem, 0, 0);
                setFlag(selectedItem, 1, 0);
                setFlag(selectedItem, 2, 0);
            } else {
                setFlag(selectedItem, levelIndex2, 1);
            }
        } else {
            setFlag(selectedItem, levelIndex2, 1);
        }
        i = ((4 + (selectedItem * 4)) - (selectedItem == 4 ? 1 : 0)) + (levelIndex2 + 1);
        GameData.current.unlocked[i] = true;
        recordUnlock();
    }

    private static void drawBackdrop(Graphics g) {
        g.setColor(5024255);
        g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
        if (Animation.hasBank(12)) {
            animSprite.draw(g, displayWidth >> 1, displayHeight >> 1, 0);
        }
    }

    private static void loadAnims() {
        int oldState = screenId;
        screenId = 47;
        Animation.loadBank("/anims", 12);
        animSprite = new Animation(12288);
        screenId = oldState;
    }

    private static void unloadAnims() {
        animSprite = null;
        Animation.unloadBank(12);
    }

    public static void showMainMenu() {
        setLayout((MainCanvas.height - (tileSize * 6)) >> 1, MainCanvas.width, tileSize * 6);
        int innerX = boxX + margin2;
        int innerY = boxY + margin2;
        int innerWidth = boxW - (margin2 << 1);
        int innerHeight = boxH - (margin2 << 1);
        dialog.setup(innerX, innerY, innerWidth, innerHeight, null, 1, smallFont2, fontSmall);
        dialog.addItem(Strings.get("CONTINUE"), 0);
        dialog.addItem(Strings.get(soundOn ? "SOUND_ON" : "SOUND_OFF"), 2);
        if (sfxMode != (byte) -1) {
            dialog.addItem(Strings.get(Menu.vibraEnabled ? "VIBRA_ON" : "VIBRA_OFF"), 3);
        }
        dialog.addItem(Strings.get("HELP"), 4);
        dialog.addItem(Strings.get("EXIT"), 5);
        dialog.centerVertically();
    }

    private static void clampScroll() {
        if ((lastItemIndex - firstVisibleItem) >= rowCount) {
            firstVisibleItem = (lastItemIndex - rowCount) + 1;
        }
    }

    public static void initParticles(int count, int selector, int minX, int minY, int maxX, int maxY) {
        spawnMinX = minX;
        spawnMinY = minY;
        spawnMaxX = maxX;
        spawnMaxY = maxY;
        menuIndices = new int[count << 1];
        particles = new Particle[count];
        for (int idx = 0; idx < count; idx++) {
            particles[idx] = new Particle(selector);
            particles[idx].stopAtEnd = true;
            // run the particle's script a random number of steps so the particles start out of phase
            for (int steps = MathUtil.random(0, 7); steps > 0; steps--) {
                Particle particle;
                if ((particle = particles[idx]).running) {
                    while (true) {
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
            menuIndices[idx << 1] = MathUtil.random(spawnMinX, spawnMaxX);
            menuIndices[(idx << 1) + 1] = MathUtil.random(spawnMinY, spawnMaxY);
        }
    }

    private static void updateBob() {
        if (frameCounter2 % 2 == 0) {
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

    private static void drawHud2(Graphics g) {
        int coinFrame = 0;
        int healthFrame = 0;
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
        g.setClip(clipX, 0, clipWidth, MainCanvas.height);
        int barX = clipX - (((barWidth2 * 120) / 100) + barOffset - clipWidth);
        Animation.drawFrame(g, barX, rowOffset, 14337, 1, 0);
        if (GameData.current.money > 0) {
            if (GameData.current.money < 500) {
                coinFrame = 2;
            } else if (GameData.current.money < 3000) {
                coinFrame = 3;
            } else if (GameData.current.money < 5500) {
                coinFrame = 4;
            } else {
                coinFrame = 5;
            }
            Animation.drawFrame(g, barX + (screenHeight >> 1), rowOffset, 14337, coinFrame, 0);
        }
        int clickLimit = getHitCount();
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
            Animation.drawFrame(g, barX + screenHeight, rowOffset, 14338, healthFrame, 1);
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
            if (frameCounter2 % 5 == 0) {
                textOffsetX = MathUtil.random(-1, 1);
                textOffsetY = MathUtil.random(-1, 1);
            }
            smallFont.drawString(g, new StringBuffer().append("").append(resourceCount).toString(), ((rankX + ((dragMax + textBounds[2]) >> 1)) + textBounds[0]) + textOffsetX, ((rowOffset + textBounds[1]) - smallFont.getHeight()) + textOffsetY, 17);
        }
        if (inDrag) {
            int gridCellCount = 40;
            if (!bonusUnlocked) {
                gridCellCount = 40 - 1;
            }
            if (!Features.isEnabled(1)) {
                gridCellCount--;
            }
            if (!Features.isEnabled(0)) {
                gridCellCount--;
            }
            for (int i = 0; i < gridCellCount; i++) {
                int idIndex = i;
                if (!Features.isEnabled(1) && i >= 29) {
                    idIndex++;
                }
                if (!bonusUnlocked && i >= 30) {
                    idIndex++;
                }
                loadScoreRecord(i + 27);
                int iconX = rankX + labelPos[0];
                int iconY = labelPos[1];
                if (GameData.current.hasRank(idIndex)) {
                    Animation.drawFrame(g, iconX, iconY + bobStep, 14338, idIndex + 5, 1);
                } else {
                    Animation.drawFrame(g, iconX, iconY, 14338, 4, 1);
                }
                if (i == rankIndex) {
                    background.draw(g, iconX, iconY, 1);
                }
            }
            bodyFont.drawString(g, perkText, perkTextX, displayHeight - margin, 36);
            int lineWidth = bodyFont.stringWidth(perkText);
            if (lineWidth > displayWidth) {
                int step = bodyFont.getHeight() / 6;
                if (MainCanvas.width <= 240) {
                    step >>= 1;
                }
                if (step == 0) {
                    step = 1;
                }
                perkTextX -= step;
                if (perkTextX + lineWidth < displayWidth >> 1) {
                    bodyFont.drawString(g, perkText, (perkTextX + lineWidth) + (displayWidth >> 1), displayHeight - margin, 36);
                }
                if (perkTextX + lineWidth < 0) {
                    perkTextX = (perkTextX + lineWidth) + (displayWidth >> 1);
                }
            }
            if (screenId != 58) {
                drawParticles(g, rankX, rowOffset);
            }
        } else if (screenId == 15 && (frameCounter2 >> 4) % 2 == 0) {
            Animation.drawFrame(g, 0, displayHeight >> 1, 35, 26, 2);
        }
        if (GameData.current.money > 0) {
            int printX = 0;
            int printY = 0;
            int[] bounds = Animation.computeBounds(14337, coinFrame);
            if (frameCounter2 % 5 == 0) {
                printX = MathUtil.random(-1, 1);
                printY = MathUtil.random(-1, 1);
            }
            smallFont.drawString(g, new StringBuffer().append("").append(GameData.current.money).toString(), ((barX + ((screenHeight + bounds[2]) >> 1)) + bounds[0]) + printX, ((rowOffset + bounds[1]) - smallFont.getHeight()) + printY, 17);
        }
        if (clickLimit > 0) {
            int printX = 0;
            int printY = 0;
            int[] bounds = Animation.computeBounds(14338, healthFrame);
            if (frameCounter2 % 5 == 0) {
                printX = MathUtil.random(-1, 1);
                printY = MathUtil.random(-1, 1);
            }
            smallFont.drawString(g, new StringBuffer().append("").append(clickLimit).toString(), ((barX + screenHeight) + bounds[0]) + (bounds[2] >> 1) + printX, ((rowOffset + bounds[1]) - smallFont.getHeight()) + printY, 17);
        }
        g.setClip(0, 0, MainCanvas.width, MainCanvas.height);
    }

    private static void updateRankText() {
        int rank = rankIndex;
        if (!Features.isEnabled(1)) {
            if (rank >= 29) {
                rank++;
            }
        }
        if (!bonusUnlocked) {
            if (rank >= 30) {
                rank++;
            }
        }
        String newText = new StringBuffer().append(Strings.get(new StringBuffer().append("RANK").append(rank).toString())).append(": ").append(Strings.get(new StringBuffer().append("RANKTXT").append(rank).toString())).toString();
        if (!newText.equals(perkText)) {
            perkText = newText;
            int lineWidth = bodyFont.stringWidth(perkText);
            perkTextX = lineWidth <= displayWidth ? displayWidth - lineWidth : displayWidth;
            perkTextX >>= 1;
        }
    }

    public static void showStringMessage(int id) {
        dialog.setup(0, 0, menuWidth, 9999, Strings.get(new StringBuffer().append("STR").append(id).toString()), 0, bodyFont, bodyFont);
        itemIndex = 0;
        listOffset = 0;
        charIndex = 0;
    }

    private static void drawPaddedText(ScrollMenu menu, int x, int y, int width, int height, int padChars, boolean rightAlign, Font font) {
        int i;
        String filler = "";
        for (i = 0; i < padChars - 1; i++) {
            filler = new StringBuffer().append(filler).append("^").toString();
        }
        menu.setup(x, y, width + borderSize, height, filler, 4, font, font);
        if (rightAlign) {
            i = menu.totalLength - menu.visibleLength;
            menu.scrollOffset = i;
        }
    }

    private static void drawLevelSummary(Graphics g) {
        g.setColor(5024255);
        g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
        int centerX = MainCanvas.width >> 1;
        animLoader.draw(g, centerX, 0, 0);
        int type;
        headerSprite.draw(g, avatarX, avatarY, 1);
        int levelCount = GameData.current.levelReached + 1;
        if (levelCount == 25) {
            levelCount--;
        }
        for (int i = 0; i <= levelCount; i++) {
            int pct = GameData.current.levelStats[i][3];
            if (pct < 75) {
                type = 2;
            } else if (pct < 95) {
                type = 3;
            } else {
                type = 4;
            }
            Animation.drawFrame(g, centerX, 0, 11265, i, type);
            if (pct >= 0) {
                int[] labelBounds = Scene.getBounds(i + 50);
                smallFont.drawString(g, new StringBuffer().append("").append(pct).append("%").toString(), ((MainCanvas.width + labelBounds[2]) >> 1) + labelBounds[0], labelBounds[1], 33);
            }
        }
    }

    public static void loadSpecialSprite() {
        switch (GameData.current.character) {
            case 1:
                leftAnim = new Animation(5142);
                return;
            case 3:
                leftAnim = new Animation(7198);
                return;
            default:
                return;
        }
    }

    private static void swapActiveSprite() {
        if (cellColors[pageOffset] == -2) {
            activeButton = leftAnim;
            leftAnim.playing = true;
            if (activeSprite != null) {
                activeSprite.playing = false;
                activeSprite.frame = 0;
            }
        } else {
            activeButton = activeSprite;
            activeSprite.playing = true;
            if (leftAnim != null) {
                leftAnim.playing = false;
                leftAnim.frame = 0;
            }
        }
        showStringMessage(cellColors[pageOffset + 1]);
    }

    public static void drawParticles(Graphics g, int originX, int originY) {
        for (int i = 0; i < particles.length; i++) {
            particles[i].draw(g, originX + menuIndices[i << 1], originY + menuIndices[(i << 1) + 1]);
            menuIndices[(i << 1) + 1]--;
            if (!particles[i].running) {
                particles[i].reset();
                particles[i].stopAtEnd = true;
                menuIndices[i << 1] = MathUtil.random(spawnMinX, spawnMaxX);
                menuIndices[(i << 1) + 1] = MathUtil.random(spawnMinY, spawnMaxY);
            }
        }
    }

    public static void startGame() {
        stopSound(keyState);
        triggerEvent(16);
        subState = (byte) 1;
        lastIndex = 60;
        spawnDelay = 60;
        for (int i = 0; i < 3; i++) {
            Actor npc = Scene.spawnActor();
            npc.setState(470);
            npc.posY = TileMap.viewY + (displayHeight >> 2);
            npc.params[0] = MathUtil.random(0, 3) * 5;
        }
    }

    public static void endGame(int delayFrames) {
        Actor actor;
        while (true) {
            actor = Scene.findActor(470);
            if (actor != null) {
                actor.remove();
            } else {
                fadeAlpha = 0;
                subState = (byte) -1;
                spawnDelay = delayFrames;
                lastIndex = delayFrames;
                return;
            }
        }
    }

    private static int nextRandomSequence(int seq) {
        int value = randomSequences[seq][sequenceIndexes[seq]];
        sequenceIndexes[seq] = sequenceIndexes[seq] + 1;
        if (sequenceIndexes[seq] == randomSequences[seq].length) {
            sequenceIndexes[seq] = 0;
        }
        if (seq == 0 && value == 1 && GameData.current.levelReached < 7) {
            value = 0;
        }
        return value;
    }

    public static void showUpgradeMenu() {
        ScrollMenu scrollMenu = dialog;
        int snap = snapToGrid(MainCanvas.width);
        scrollMenu.setup(((MainCanvas.width - snap) >> 1) + margin2, (MainCanvas.height >> 1) + smallFont2.getHeight(), snapToGrid(MainCanvas.width) - (margin2 << 1), MainCanvas.height >> 1, Strings.get("UPGRADE"), 1, smallFont2, fontSmall);
        int time = Animation.getBoundsHeight(banner.animId, 0);
        upgradeHeight = (dialog.itemCount + 1) * smallFont2.getHeight();
        upgradeHeight += time;
        upgradeHeight += tileSize << 1;
        upgradeTop = (MainCanvas.height - upgradeHeight) >> 1;
        bannerY = (upgradeTop + (tileSize >> 1)) + time;
        dialog.top = bannerY + smallFont2.getHeight();
        fadeCounter = 100;
        slideAmount = tileSize << 1;
        GameData.current.flags = savedMode;
    }

    private static boolean drawFrame(Graphics g) {
        if (!Animation.hasBank(12)) {
            if (levelDrawn) {
                return false;
            }
            levelDrawn = true;
            Animation.enabled = false;
            renderHud(g);
            Animation.enabled = true;
        } else {
            drawBackdrop(g);
            drawPanel(g, 0, MainCanvas.width, MainCanvas.height - margin);
            bodyFont.drawString(g, Strings.get("LEVEL_DONE"), MainCanvas.width >> 1, margin2, 17);
            drawItemList(g);
        }
        drawPanel(g, upgradeTop, slideAmount, upgradeHeight);
        Animation.drawFrame(g, MainCanvas.width, MainCanvas.height, 34, 14, 0);
        return true;
    }

    public static void resetCounters() {
        for (int i = 0; i < 10; i++) {
            cooldowns[i] = 0;
        }
    }

    private static int sumLevelPoints() {
        int total = 0;
        for (int i = 0; i < levelIndex; i++) {
            total += GameData.current.levelStats[i][1];
        }
        return total;
    }

    public static void updateTier() {
        int totalPoints = menuTop2 + bonusPoints;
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
        barFill = ((((menuTop2 + bonusPoints) - tierMin) * barMax) / (tierMax - tierMin));
        if (barFill > barMax) {
            barFill = barMax;
        }
    }

    private static void showTargetText() {
        String text;
        setLayout(0, MainCanvas.width, MainCanvas.height - margin);
        if (demoMode) {
            text = Strings.get(Strings.get(new StringBuffer().append("TARGET_MG").append(levelIndex / 10).toString()));
        } else {
            text = Strings.get(new StringBuffer().append("TARGET").append(levelIndex).toString());
        }
        mainMenu.setup(boxX + margin2, boxY + margin2, boxW - (margin2 << 1), (boxH - Animation.getBoundsHeight(35, 21)) - (margin2 << 1), text, 1, bodyFont, bodyFont);
        mainMenu.centerVertically();
        Animation.loadCounter = 0;
    }

    private static void openRankList(boolean bonus) {
        int rank;
        finished = true;
        rank = 11;
        if (!bonusAvailable) {
            rank = 11 - 1;
        }
        drawPaddedText(mainMenu, labelX, firstRowY, labelY - labelX, rowHeight * rowCount, rank, true, bodyFont);
        if (!bonus) {
            screenId = 25;
        } else {
            menuFrame = takeFreeSlot();
            if (menuFrame >= 0) {
                ensureAnimationsLoaded();
                triggerEvent(32);
                screenId = 31;
            } else {
                screenId = 25;
            }
        }
    }
}
