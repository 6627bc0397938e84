/*
 * Loads one level object from its record, then moves, collides and draws it each tick according to
 * its objType. The objType covers the player, patrolling enemies and bosses, pickups, checkpoints,
 * exits, breath shots, talk triggers, a following partner and celebration sprites. Actors share
 * state through GameScreen statics (player, totals, perk timers, subState) and find each other
 * through the Actors pool. Hit boxes come from frame 0 of the starting anim, and floors come from
 * Collider.floor. Animation states are offsets added to baseAnim by show().
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * One object of a level. Level-file record (big-endian), read by load():
 *   s16 objType, s16 x, s16 y, s16 animId (-1 = not drawn), s8 layer (paint depth 0..5),
 *   s8 nParams, s16 params[nParams]
 * Anims are drawn at (x, y); frame 0 of animId gives the hit box. State anims follow animId:
 * player idle, walk, jump, fall, attack, hurt, die (bank replaced by the dragon bank of the stage);
 * walker/flyer move, die; bosses move, attack, hurt, die.
 * params: [0] variant (player: celebration anim; boss: STR id of its last words, 0 = none;
 * crystal: 1 = hidden; exit: 1 = door to the level's second part), [1] perk gold (player) or kill stat slot, [2] facing (2 = right),
 * [3] max HP, [4] time limit s (player) or contact damage, [5] shot anim, [6] HUD slot (player)
 * or patrol range, [7] HUD slot (player) or speed (gold: falling speed).
 * Talk trigger: [0] right speaker anim (-1 none), [1] page count, [2..] STR ids (-1-id = player speaks).
 */
public final class Actor {
    /**
     * The code treats any objType above 300 as a boss and anything below 300 as an ordinary enemy
     * or item; shots target types 301 to 379.
     */
    static final int PLAYER = 1, WALKER = 10, FLYER = 11, GOLD = 20, CRYSTAL = 21, CHECKPOINT = 30, EXIT = 31,
            FIRE = 40, SHOT = 41, TALK = 50, ENEMY_BOSS = 310, DRACULA = 320, BAT_BOSS = 350, PARTNER = 380, CELEBRATION = 470;

    /** Hides the in-game pause key when set. */
    public static boolean debugMode;
    /**
     * Set by the player's load and shared with the celebration sprites and breath shots spawned
     * later.
     */
    private static int celebrationAnim = -1, fireAnim = -1;

    public int posX, posY;
    /**
     * Grows only when a record has more than eight params; entries the record omits stay 0.
     */
    public int[] params = new int[8];
    public int objType;
    /**
     * Hit points for creatures; for shots, shoot() stores the damage they deal here.
     */
    public short health;

    int index, layer;
    boolean active = true, removed;
    private Animation anim;
    /**
     * timer is reused per type: 75-tick idle countdown for the player, 60-tick boss attack cycle,
     * 12-tick death delay, 40-tick shot lifetime. blink gives invulnerability and flicker. Flyers
     * and celebration sprites use vy as a phase counter.
     */
    private int baseAnim, vx, vy, timer, blink, reload, homeY;
    private int homeX, boxX = -16, boxY = -32, boxW = 32, boxH = 32;
    private boolean onGround, dying;

    public void load(DataInputStream in) throws IOException {
        objType = in.readShort();
        // homeX and homeY anchor the patrol range and the flyer's bobbing.
        posX = homeX = in.readShort();
        posY = homeY = in.readShort();
        int id = in.readShort();
        layer = in.readByte();
        int n = in.readByte();
        if (n > params.length) {
            params = new int[n];
        }
        for (int i = 0; i < n; i++) {
            params[i] = in.readShort();
        }
        // Starts at max HP, params[3].
        health = (short) params[3];
        switch (objType) {
            case PLAYER:
                // No player yet means the first part of a level, so the time limit is loaded as
                // ticks: 60 s gives 1500.
                if (GameScreen.player == null) {
                    GameScreen.frameCount = params[4] * 25;
                } else {
                    health = GameScreen.player.health; // second part of a level
                }
                GameScreen.player = this;
                Actors.focus = this;
                GameScreen.maxHealth = (short) params[3];
                GameScreen.goldPerPerkPoint = params[1];
                GameScreen.activeSlots[0] = params[6];
                GameScreen.activeSlots[1] = params[7];
                celebrationAnim = params[0];
                n = (4 + GameState.instance.stageIndex) << 10; // dragon bank of the current stage
                // Example: stageIndex 1 gives bank 5 << 10 = 5120, so anim id 37 becomes 5157; the
                // low 10 bits select the anim inside the bank.
                id = n | id & 1023;
                fireAnim = n | params[5] & 1023;
                timer = 75;
                break;
            case WALKER:
            case FLYER:
                GameScreen.enemyTotal++;
                if (GameScreen.minigameMode) {
                    GameScreen.goldTotal++;
                }
                break;
            case GOLD:
                GameScreen.goldTotal++;
                break;
            case CRYSTAL:
                GameScreen.crystalTotal++;
                break;
            case CHECKPOINT:
                if (params[0] == 1) {
                    GameScreen.checkpointIndex = index;
                }
                break;
            case ENEMY_BOSS:
            case DRACULA:
            case BAT_BOSS:
                GameScreen.bossUnit = this;
                break;
        }
        setAnim(id);
        if (objType == CHECKPOINT) {
            // The frame shows the checkpoint state (0 unreached, 1 reached), so auto-advance is
            // turned off to keep it fixed.
            anim.autoAdvance = false;
            anim.frame = params[0];
        } else if (objType == PLAYER) {
            // Smoothing is off for one update so the camera jumps straight to the player, then the
            // previous setting is restored.
            boolean smooth = TileMap.smoothCamera;
            TileMap.smoothCamera = false;
            TileMap.cameraLag = posY;
            TileMap.updateCamera();
            TileMap.smoothCamera = smooth;
        }
    }

    /** Makes this a spawned actor of that type; 470 is a celebration sprite drifting down the view. */
    public void setType(int type) {
        objType = type;
        if (type == CELEBRATION) {
            // Random x inside the current view with a 16 px margin on each side.
            posX = TileMap.cameraX + MathUtil.random(16, GameScreen.displayWidth - 16);
            setAnim(celebrationAnim);
        }
    }

    public void remove() {
        removed = true;
        active = false;
    }

    public void setActive(boolean on) {
        active = on;
    }

    public void setIdle() {
        vx = vy = 0;
        onGround = dying = false;
        // blink 25 gives a short invulnerability without the hurt anim, which needs blink above
        // 25; timer restarts the idle countdown.
        blink = 25;
        timer = 75;
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public void updateIdleAnim() {
        // Moves the player's anims into the bank of the current stage, in case the stage changed
        // since load.
        if (this == GameScreen.player) { // the dragon bank of the current stage
            int n = (4 + GameState.instance.stageIndex) << 10;
            baseAnim = n | baseAnim & 1023;
            fireAnim = n | fireAnim & 1023;
        }
        show(0);
        anim.frame = 0;
    }

    private void setAnim(int id) {
        baseAnim = id;
        anim = null;
        // With a negative id there is no anim, so paint skips the actor and the hit box keeps its
        // earlier values.
        if (id >= 0) {
            anim = new Animation(id);
            int[] b = Animation.computeBounds(id, 0);
            boxX = b[0];
            boxY = b[1];
            boxW = b[2];
            boxH = b[3];
        }
    }

    private void show(int state) {
        // The frame resets only when the state changes, so a running anim is not restarted every
        // tick.
        if (anim.animId != baseAnim + state) {
            anim.animId = baseAnim + state;
            anim.frame = 0;
        }
    }

    private int dir() {
        // +1 faces right, -1 faces left.
        return params[2] == 2 ? 1 : -1;
    }

    private void turn() {
        params[2] = params[2] == 2 ? 0 : 2;
    }

    private int centerX() {
        return posX + boxX + (boxW >> 1);
    }

    private int centerY() {
        return posY + boxY + (boxH >> 1);
    }

    private boolean touches(Actor o) {
        // Strict overlap of the two hit boxes; boxes whose edges only meet do not touch, and
        // targets that are inactive or dying are ignored.
        return o.active && !o.dying && posX + boxX < o.posX + o.boxX + o.boxW && o.posX + o.boxX < posX + boxX + boxW
                && posY + boxY < o.posY + o.boxY + o.boxH && o.posY + o.boxY < posY + boxY + boxH;
    }

    /** Gravity and floor lines; stays on the floor over steps of up to 8 px. */
    private void fall() {
        posX += vx;
        // Fall speed is capped at 12 px per tick.
        if (vy < 12) {
            vy++;
        }
        // Rising actors pass through floors. On the ground the search spans 8 px above and below,
        // to follow steps. In the air it spans the distance about to be fallen, so fast falls
        // cannot skip a floor: posY 100 with vy 12 searches 100..112.
        int y = vy < 0 ? Collider.NONE : Collider.floor(posX, posY - (onGround ? 8 : 0), posY + (onGround ? 8 : vy));
        onGround = y != Collider.NONE;
        if (onGround) {
            posY = y;
            vy = 0;
        } else {
            posY += vy;
        }
    }

    void update() {
        Actor p = GameScreen.player;
        if (timer > 0) {
            timer--;
        }
        if (blink > 0) {
            blink--;
        }
        // Dying enemies only wait out their 12-tick timer before removal; the dying player is
        // handled in updatePlayer.
        if (dying && objType != PLAYER) {
            if (timer == 0) {
                remove();
            }
            return;
        }
        switch (objType) {
            case PLAYER:
                updatePlayer();
                break;
            case WALKER:
            case FLYER:
            case ENEMY_BOSS:
            case DRACULA:
            case BAT_BOSS:
                boolean boss = objType > 300;
                if (!boss || Math.abs(p.posX - posX) < GameScreen.displayWidth) { // bosses wait for the player
                    if (boss) { // then turn to it, keeping to their patrol range
                        params[2] = p.posX > posX ? 2 : 0;
                        // Anim 2 is hurt while blinking; anim 1 is attack for the first 10 ticks
                        // of the 60-tick cycle, while timer is above 50.
                        show(blink > 0 ? 2 : timer > 50 ? 1 : 0);
                        if (timer == 0) { // jump and shoot at the player
                            timer = 60;
                            if (onGround) {
                                vy = -11;
                            }
                            // Aim divides the offset by a quarter of the Manhattan distance plus
                            // one. Example: dx 60, dy -30 gives t 16 and velocity (3, -1). The
                            // shot deals half the contact damage.
                            int dx = p.centerX() - centerX(), dy = p.centerY() - centerY(), t = (Math.abs(dx) + Math.abs(dy)) / 6 + 1;
                            if (params[5] >= 0) {
                                shoot(SHOT, params[5], params[4] >> 1, dx / t, dy / t);
                            }
                        }
                    }
                    // The patrol range is measured from home in the facing direction only.
                    boolean stop = (posX - homeX) * dir() > params[6]; // end of the patrol range
                    if (objType == FLYER || objType == BAT_BOSS) {
                        // vy cycles 0..63, giving a triangle wave of -16..16 px around homeY (±48
                        // for the bat boss). Example: w 40 gives 64 - 40 - 16 = 8.
                        int w = ++vy & 63;
                        posY = homeY + ((w < 32 ? w : 64 - w) - 16) * (boss ? 3 : 1);
                        if (!stop) {
                            posX += dir() * params[7];
                        } else if (!boss) {
                            turn();
                        }
                    } else {
                        vx = dir() * params[7];
                        // The ledge probe tests the floor just past the leading edge of the box at
                        // the next position. It applies only while on the ground.
                        if (stop || onGround && Collider.floor(centerX() + dir() * (boxW >> 1) + vx, posY - 8, posY + 8) == Collider.NONE) {
                            vx = 0; // end of patrol or of the floor
                            if (!boss) {
                                turn();
                            }
                        }
                        fall();
                        if (posY > TileMap.viewBottom + 64) {
                            remove();
                        }
                    }
                }
                if (touches(p)) {
                    // A stomp needs the player falling with last tick's feet within 6 px below the
                    // enemy box top. Example: box top 168, player posY 176, vy 5 gives 171 <= 174.
                    if (p.vy > 0 && p.posY - p.vy <= posY + boxY + 6) { // stomped
                        damage(1);
                        p.vy = -9;
                    } else {
                        // hurt() ignores the contact while the player is still blinking.
                        p.hurt(params[4]);
                    }
                }
                break;
            case GOLD:
            case CRYSTAL:
                if (touches(p)) {
                    remove();
                    GameScreen.playSound(25);
                    if (objType == GOLD) {
                        score();
                        flash(GameScreen.animLoader);
                    } else {
                        GameScreen.crystalsCollected++;
                        flash(GameScreen.crystalFlash);
                        grow();
                    }
                } else if (params[7] > 0) { // falling coin, lost on the floor
                    posY += params[7];
                    // The floor search covers only the span just fallen this tick.
                    if (Collider.floor(posX, posY - params[7], posY) != Collider.NONE) {
                        remove();
                    }
                } else if (objType == GOLD && GameScreen.perkTimers[4] > 0 && Math.abs(p.posX - posX) < 96
                        && Math.abs(p.centerY() - posY) < 96) { // gold magnet perk
                    // Moves a quarter of the remaining distance toward the player's x and centre
                    // height each tick.
                    posX += p.posX - posX >> 2;
                    posY += p.centerY() - posY >> 2;
                }
                break;
            case CHECKPOINT:
                if (params[0] == 0 && touches(p)) {
                    // Setting params[0] to 1 keeps the checkpoint from triggering again.
                    anim.frame = params[0] = 1;
                    GameScreen.checkpointIndex = index;
                }
                break;
            case EXIT:
                if (GameScreen.subState == 0 && touches(p)) {
                    if (params[0] == 1) { // update case 5 loads the second part after the end delay
                        GameScreen.subState = 2;
                        GameScreen.endDelay = 60;
                    } else {
                        GameScreen.winLevel();
                    }
                }
                break;
            case FIRE:
            case SHOT:
                posX += vx;
                posY += vy;
                // Shots expire 40 ticks after shoot().
                if (timer == 0) {
                    remove();
                } else if (objType == SHOT) {
                    if (touches(p)) {
                        p.hurt(health);
                        remove();
                    }
                } else {
                    // The loop stops once this shot is removed, so one breath shot damages at most
                    // one target.
                    for (int i = 0; !removed && i < Actors.pool.size(); i++) {
                        Actor a = Actors.get(i);
                        if (a.objType == WALKER || a.objType == FLYER || a.objType > 300 && a.objType < PARTNER) {
                            if (touches(a)) {
                                a.damage(GameScreen.perkTimers[0] > 0 ? health << 1 : health); // hot breath perk
                                remove();
                            }
                        }
                    }
                }
                break;
            case TALK:
                if (GameScreen.subState == 0 && p.posX >= posX) { // panel 11 -> pages 12 -> 48
                    // Removed first so the dialogue opens only once, when the player reaches its
                    // x.
                    remove();
                    talk(params[0], params, 2, params[1]);
                }
                break;
            case PARTNER:
                // Eases an eighth of the way toward a point 40 px behind and 40 px above the
                // player. Example: player at 200 facing right, partner at 100, target 160, step 7.
                posX += p.posX - p.dir() * 40 - posX >> 3;
                posY += p.posY - 40 - posY >> 3;
                show(p.vx != 0 ? 1 : 0);
                break;
            case CELEBRATION:
                // Sways 1 px sideways, flipping every 16 ticks with params[0] as phase, while
                // falling 2 px per tick.
                posX += (++vy + params[0] & 16) == 0 ? 1 : -1;
                posY += 2;
                break;
        }
    }

    private void updatePlayer() {
        if (dying) {
            // The dying player falls without floor checks and goes inactive 64 px below the view.
            posY += vy;
            if (vy < 12) {
                vy++;
            }
            if (posY > TileMap.cameraY + GameScreen.displayHeight + 64) {
                active = false;
            }
            return;
        }
        vx = 0;
        if (GameScreen.subState == 0) {
            // A zero limit makes frameCount count elapsed ticks upward; otherwise it counts the
            // remaining time down.
            if (params[4] == 0) {
                GameScreen.frameCount++;
            } else if (--GameScreen.frameCount <= 0) { // time limit: a minigame ends won, a level is lost
                if (GameScreen.minigameMode) {
                    GameScreen.winLevel();
                } else {
                    die();
                    return;
                }
            }
            // Keys 1 and 3 move diagonally and also jump; pressing both directions, or neither,
            // means no move.
            boolean left = KeyState.key4Pressed || KeyState.key1Pressed, right = KeyState.key6Pressed || KeyState.key3Pressed;
            if (left != right) {
                vx = GameScreen.perkTimers[1] > 0 ? 6 : 4; // swift wings perk
                if (left) {
                    vx = -vx;
                }
                // Turns whenever the facing disagrees with the pressed direction.
                if (left == (params[2] == 2)) {
                    turn();
                }
            }
            if (vx != 0) {
                timer = 75;
            } else if (timer == 0) {
                // Set once 75 ticks pass without horizontal movement.
                GameScreen.stoodStill = true; // stood still
            }
            if (onGround && (KeyState.key2Pressed || KeyState.key1Pressed || KeyState.key3Pressed)) {
                vy = GameScreen.perkTimers[5] > 0 ? -17 : -13; // long jump perk
                onGround = false;
                GameScreen.playSound(2);
            }
            if (reload > 0) {
                reload--;
            } else if (KeyState.firePressed && GameState.instance.stageIndex > 1) {
                shoot(FIRE, fireAnim, 1, dir() * 8, 0);
                reload = GameScreen.perkTimers[9] > 0 ? 3 : 8; // quick claws perk
            } else if (KeyState.key7Pressed && GameState.instance.stageIndex > 2) {
                shoot(FIRE, fireAnim, 3, dir() * 10, 0);
                reload = 25;
            }
        }
        // Gravity still runs outside normal play, so the player settles while input is ignored.
        fall();
        // Keeps the player 8 px inside the map's left edge and the view's right edge.
        if (posX < TileMap.mapLeft + 8) {
            posX = TileMap.mapLeft + 8;
        } else if (posX > TileMap.viewRight - 8) {
            posX = TileMap.viewRight - 8;
        }
        if (posY > TileMap.viewBottom + 48 && GameScreen.subState == 0) {
            die();
        } else {
            // Priority: hurt for the first 15 ticks of a 40-tick blink, attack while reload is
            // above 4, then rise, fall, walk, idle. With quick claws reload is 3, so the attack
            // anim never shows.
            show(blink > 25 ? 5 : reload > 4 ? 4 : !onGround ? (vy < 0 ? 2 : 3) : vx != 0 ? 1 : 0);
        }
    }

    private void shoot(int type, int id, int damage, int speedX, int speedY) {
        // Reuses the first removed slot. An appended actor is reached by Actors.updateAll in the
        // same tick, because that loop rereads the size.
        Actor a = Actors.create();
        a.setType(type);
        a.setAnim(id);
        a.layer = layer;
        // Centres the shot half a box width ahead of the shooter on the side it flies; zero speed
        // counts as left.
        a.posX = centerX() + (speedX > 0 ? boxW : -boxW) / 2 - a.boxX - (a.boxW >> 1);
        a.posY = centerY() - a.boxY - (a.boxH >> 1);
        a.vx = speedX;
        a.vy = speedY;
        a.health = (short) damage;
        a.timer = 40;
        GameScreen.playSound(14);
    }

    private void hurt(int damage) {
        // No damage while blinking, while dying, or outside normal play.
        if (blink > 0 || dying || GameScreen.subState != 0) {
            return;
        }
        blink = 40;
        vy = -6;
        onGround = false;
        GameScreen.playSound(19);
        // Iron scales halve the damage, rounding down, so 1 becomes 0.
        if ((health -= GameScreen.perkTimers[3] > 0 ? damage >> 1 : damage) <= 0) { // iron scales perk
            die();
        }
    }

    private void die() {
        health = 0;
        dying = true;
        // A death hop, then updatePlayer's dying branch lets the player fall through the level.
        vy = -12;
        show(6);
        GameScreen.alive = false;
        GameScreen.loseLevel(50);
    }

    private void damage(int hits) {
        // 12 ticks of invulnerability between hits; blink also drives the flicker and a boss's
        // hurt anim.
        if (blink > 0) {
            return;
        }
        blink = 12;
        GameScreen.playSound(objType < 300 ? 15 : 17);
        if ((health -= hits) <= 0) {
            health = 0;
            dying = true;
            timer = 12;
            // Die is state 1 for walkers and flyers and state 3 for bosses.
            show(objType < 300 ? 1 : 3);
            // The mask keeps the stat slot within 0..15.
            GameScreen.killsByKind[params[1] & 15]++;
            if (objType < 300) {
                GameScreen.enemiesKilled++;
                if (GameScreen.minigameMode) {
                    score();
                }
            } else if (GameScreen.subState == 0) {
                GameScreen.winLevel();
                if (params[0] != 0) { // last words, with the portrait the boss HUD uses
                    // One page, the STR id in params[0], with the portrait anim chosen by boss
                    // type.
                    talk(objType == BAT_BOSS ? 1030 : objType == ENEMY_BOSS ? 8208 : 4107, params, 0, 1);
                }
            }
        }
    }

    /** One more gold (or minigame point); a minigame ends won when all are taken. */
    private static void score() {
        if (++GameScreen.goldCollected >= GameScreen.goldTotal && GameScreen.minigameMode && GameScreen.subState == 0) {
            GameScreen.winLevel();
        }
    }

    private static void flash(Animation a) {
        a.frame = 0;
        a.playing = true;
    }

    /** Shows the growth banner (growthBannerDelay) when the crystals reach a tier, or the next stage's points below stage 3. */
    private static void grow() {
        if (GameScreen.minigameMode) {
            return;
        }
        GameScreen.updateTier();
        GameScreen.updateBarFill();
        // The banner shows only when the total lands exactly on the tier's minimum.
        if (GameScreen.earlierLevelPoints + GameScreen.crystalsCollected == GameScreen.tierMin || GameScreen.nextStageReached()) {
            GameScreen.growthBannerDelay = 25;
        }
    }

    /** Opens the in-level dialogue: pages from codes[from..from+count-1], a negative code -1-id is the player's. */
    private static void talk(int speaker, int[] codes, int from, int count) {
        // Pages are pairs of side and STR id: code -6 gives (-2, 5), the player speaking, and code
        // 7 gives (0, 7).
        int[] pages = new int[count << 1];
        for (int i = 0; i < count; i++) {
            int v = codes[from + i];
            pages[i << 1] = v < 0 ? -2 : 0;
            pages[(i << 1) + 1] = v < 0 ? -1 - v : v;
        }
        GameScreen.dialoguePages = pages;
        // A negative speaker anim means no right-hand portrait.
        GameScreen.speakerPortrait = speaker < 0 ? null : new Animation(speaker);
        GameScreen.loadPlayerPortrait();
        GameScreen.frameX = GameScreen.displayWidth >> 1;
        GameScreen.screenId = 11;
    }

    void paint(Graphics g) {
        int x = posX - TileMap.cameraX, y = posY - TileMap.cameraY;
        // Skipped when there is no anim, on blink flicker (2 ticks hidden out of every 4), more
        // than 96 px outside the view, or for a hidden crystal without crystal sense.
        if (anim == null || (blink & 2) != 0 || x < -96 || x > GameScreen.displayWidth + 96 || y < -96
                || y > GameScreen.displayHeight + 96 || objType == CRYSTAL && params[0] == 1 && GameScreen.perkTimers[7] == 0) { // crystal sense perk
            return;
        }
        if (objType == PLAYER) {
            // The player is drawn with the current dragon colour slot.
            Animation.drawAnimation(g, x, y, anim, GameScreen.dragonColorSlot);
        } else {
            anim.draw(g, x, y, objType == FIRE ? GameScreen.dragonColorSlot : 0); // fire is a dragon-bank anim
        }
    }
}
