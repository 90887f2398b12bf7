import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Full-screen canvas that runs the whole game from paint(). gameState picks the screen. Setting
 * stateChanged makes that state's one-time setup run on the next paint, and the setup clears it
 * again.
 */
class GameScreen extends FullCanvas implements Runnable, PlayerListener {
    boolean firstAction = true;
    GameMenu game2;
    public final int fixedWidth;
    public String[] textLines;
    public boolean flagChanged;
    public Image splashImage;
    public int honorTimer;
    public boolean honorShowing;
    public boolean honorPending;
    public int score2;
    public int bonusScore;
    public final int fixedHeight;
    public final int fixedScale;
    public int extraValue;
    public boolean bonusEnabled;
    public int medal;
    public int stageIndex;
    public byte maxLevelReached;
    public String[] messageLines;
    public boolean hasShield;
    public boolean hasSpecial;
    public int hudValue;
    public int ammo;
    Font font2;
    int fontHeight2;
    long frameDelay;
    long frameNow;
    long lastFrameEnd;
    int animTick2;
    boolean paused2;
    boolean isReady;
    Graphics bufferGraphics;
    Graphics backGraphics;
    int screenWidth2;
    int screenHeight2;
    int offsetX2;
    int offsetY2;
    int savedOffsetX;
    int savedOffsetY;
    int endingOriginX;
    int endingOriginY;
    boolean specialActive;
    boolean quitRequested;
    long lastPaintTime;
    Image[] images;
    Image aboutImage;
    Image[] iconImages;
    int scrollX;
    int scrollY;
    int scrollVelX;
    int scrollVelY;
    int scrollAccX;
    int scrollAccY;
    int scrollSteps;
    int score3;
    int highScore;
    int gameState;
    int cycleIndex;
    boolean stateChanged;
    /**
     * Per-state frame counter rather than a camera. It runs the intro in state 1 and the splash in
     * 9, and times the delays in 5 and 11. In stage type 3 play it also serves as a trigger, with
     * values -1, 0 and 100.
     */
    int cameraX;
    /**
     * Animation counter. Stage play wraps it at 24, menus at 8, and the splash uses it as the logo
     * index.
     */
    int frame;
    boolean stageFlag;
    boolean cutscene;
    /**
     * Frames since the stage-clear sequence began (while cutscene is true). The ending reuses it,
     * starting from 132.
     */
    int completionTimer;
    boolean bossAlive;
    int phase;
    int difficulty;
    int levelType;
    boolean dropping;
    /**
     * Shared counter. It stores the start x during movement state 9, and in room stages it gates
     * scripted events at 3, 4, 5, 10, 20 and 30.
     */
    int pauseTimer;
    /**
     * Number of stages cleared. Every 4 shorten the spawn period hudY by 8 frames.
     */
    int cursor;
    boolean cheatEnabled;
    /**
     * Best stage count recorded for time attack.
     */
    int animFrame;
    /**
     * Best time-attack time in frames. 0 means none recorded.
     */
    int ammoCount;
    /**
     * Stages reached in the current time-attack run. 8 means all were cleared and the time decides
     * the record.
     */
    int animRow;
    /**
     * Frame count of the current time-attack run, shown at 71 ms per frame.
     */
    int animColumn;
    /**
     * Time-attack page: 0 shows the best record before a run, 1 the result after one.
     */
    int cursorX;
    boolean newRecord;
    int playerIndex;
    /**
     * Per-player record indexed by playerIndex. Index 0 is drawn in the HUD and capped at 99. 1
     * and 2 are horizontal and vertical position, 3 the movement state, 4 facing (0 or 1), 5 the
     * pose, 6 the state timer, 10 the mini-map flag, 11 the walking flag, 12 the push direction
     * (-1 for none) and 13 the count spent by key 128.
     */
    int[][] playerData;
    /**
     * Index (0 or 1) of the selected checkpoint entry, toggled by key 64 during play.
     */
    int mapWidth;
    int[] checkpoint;
    int camera;
    boolean inputLocked;
    boolean dialogOpen;
    boolean dialogDone;
    int loadStep;
    int[] bgScroll;
    int[] bgScrollPos;
    byte[] bgTiles;
    byte[] mapDataB;
    byte[] layerBack2;
    byte[] layerBack3;
    byte[] levelData;
    byte[] bufferB;
    byte[] objectLayer0;
    byte[] objectLayer1;
    byte[] objectLayer2;
    byte[] objectLayer3;
    byte[] objectLayer4;
    byte[] objectLayer5;
    byte[] objectLayer6;
    byte[] objectLayer7;
    byte[] objectLayer8;
    int[][] slotTable;
    int[] levelLimits;
    int[] bossOffsets;
    /**
     * Write position inside a wrapping cached background. In room stages it instead acts as a
     * flag: the value 1 draws image 59.
     */
    int bgOffset;
    /**
     * mapOffsetX at the last cached-background update. Comparing tile columns (value / 16) with it
     * decides when a strip is redrawn, and in room stages when a room changes.
     */
    int currentLevel2;
    /**
     * Scroll position in px for scrolling stages. In stage types 1 and 3 it is a room index into
     * collisionMap and must stay below levelLimits.
     */
    int mapOffsetX;
    boolean lockedOn;
    byte[] collisionMap;
    int spawnIndex;
    int[] actionValues;
    short[] actionShorts;
    int actionIndex;
    int[] actionTable;
    int slotIndex;
    int activeEnemy;
    int activeBoss;
    int[] markers;
    int[] actionLengths;
    int actionMode;
    boolean actionDone;
    int spawnTick;
    int hudY;
    boolean spawnPending;
    int enemyCount;
    int nextMusic;
    boolean forceMenu;
    short[] musicBossTrack;
    short[] musicStageTrack;
    boolean paused;
    /**
     * Pause menu cursor, 0-4.
     */
    int endTimer;
    /**
     * Pause page: 0 is the menu, 1 shows image 9 full screen, 2 and 3 are confirmation pages.
     */
    int deathTimer;
    int waveCount;
    int continueState;
    /**
     * Number of stages the map can pick from, 1 to 8. It is the modulus for cursor wrap and bounds
     * markerPositions.
     */
    int currentLevel;
    int mapCursor;
    /**
     * True when the map screen lets the player choose a stage. False passes straight on to loading
     * after 30 frames.
     */
    boolean jumpFlag;
    /**
     * True during a time-attack run, where stages start just before their boss.
     */
    boolean fallFlag;
    /**
     * Cursor (0 or 1) of the state 5 menu.
     */
    int bonusCount;
    /**
     * One-shot flags for the stage type 0 banners. Each banner shows once per flag.
     */
    boolean[] bossDefeated;
    boolean bannerShowing;
    int alertIndex;
    int frameCounter;
    int animTimer;
    Sprite[] sprites;
    Image hudImage;
    int shakeOffsetX;
    int shakeOffsetY;

    /**
     * One game frame. It clears the screen, runs and draws the current state, draws the honor
     * overlay, then waits out the frame time. Input, music, loading and saving all happen in here,
     * so each paint advances the game by exactly one step.
     */
    public void paint(Graphics graphics) {
        try {
            // Everything in this frame goes to the graphics the system passes in. bufferGraphics
            // and backGraphics are the same object, so the stage layers and the HUD share one clip
            // and one translation.
            this.bufferGraphics = graphics;
            this.bufferGraphics.setFont(font2);
            backGraphics = this.bufferGraphics;
            if (paused2) {
                paused2 = false;
            }
            if (isReady) {
                releaseResultView();
                isReady = false;
            }
            // Music requested by setNextMusic is started here, so a request made while one paint
            // runs takes effect at the start of the next paint.
            if (nextMusic >= 0) {
                checkMusic();
                playMusic(nextMusic);
            }
            screenWidth2 = getWidth();
            screenHeight2 = getHeight();
            // Centers the 240x320 layout. A 360x640 screen gives offsets 60 and 160. Smaller
            // screens get 0 and are clipped on the right or bottom.
            if (screenWidth2 >= 240) {
                offsetX2 = (screenWidth2 - 240) / 2;
            } else {
                offsetX2 = 0;
            }
            if (screenHeight2 >= 320) {
                offsetY2 = (screenHeight2 - 320) / 2;
            } else {
                offsetY2 = 0;
            }
            game2.screenWidth = getWidth();
            game2.screenHeight = getHeight();
            // landscape orientation is not supported
            if (getWidth() > getHeight()) {
                this.bufferGraphics.setColor(0, 0, 0);
                this.bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
                this.bufferGraphics.setColor(255, 255, 255);
                this.bufferGraphics.drawString("vốn trò chơi không ủng hộ hoành bình mô thức ,",
                        (getWidth() - font2.stringWidth("vốn trò chơi không ủng hộ hoành bình mô thức ,")) / 2,
                        getHeight() / 2 - fontHeight2, 0);
                this.bufferGraphics.drawString("xin/mời ở thụ bình mô thức hạ du hí !",
                        (getWidth() - font2.stringWidth("xin/mời ở thụ bình mô thức hạ du hí !")) / 2,
                        getHeight() / 2, 0);
                // Returning here leaves the game state alone and also skips the frame wait at the
                // end. Nothing advances while the screen is wider than it is tall.
                return;
            }
            // States 9 and 10 clear to white, every other state to black.
            if ((gameState == 9) || (gameState == 10)) {
                this.bufferGraphics.setColor(255, 255, 255);
            } else {
                this.bufferGraphics.setColor(0, 0, 0);
            }
            this.bufferGraphics.setClip(0, 0, screenWidth2, screenHeight2);
            this.bufferGraphics.fillRect(offsetX2 + (0 - offsetX2), offsetY2 + (0 - offsetY2), screenWidth2, screenHeight2);
            // drawState runs before the state switch, so whatever a state draws lands on top of
            // it.
            drawState(this.bufferGraphics);
            switch (gameState) {
                case -107:
                    if (stateChanged) {
                        initShop();
                        stateChanged = false;
                    }
                    drawResultScore(this.bufferGraphics);
                    handleInput();
                    break;
                case -106:
                    if (stateChanged) {
                        initHeroImages();
                        stateChanged = false;
                    }
                    handleInput2();
                    // handleInput2 can change the state. The rank is drawn only if it did not, so
                    // the new state's art is not overwritten.
                    if (gameState == -106) {
                        drawRank(this.bufferGraphics);
                    }
                    break;
                // Start-up hand-off. GameMenu is told to return to state 9, and this screen then
                // waits in state 100. State 100 has no case here, so meanwhile only drawState and
                // the honor overlay draw.
                case 0:
                    gameState = 9;
                    game2.initShop();
                    game2.initMBox();
                    game2.setReturnState(9);
                    gameState = 100;
                    loadAchievements();
                    initMBox();
                    stateChanged = true;
                    break;
                case 1: {
                    // Entering the title menu saves the game, frees image slots 10-112, reloads
                    // menu images 0-9 and resets the run values used by a new game.
                    if (stateChanged) {
                        saveGame();
                        setNextMusic(0);
                        releaseResources();
                        for (int i = 10; i < 113; i++) {
                            images[i] = null;
                        }
                        System.gc();
                        for (int i = 0; i < 10; i++) {
                            loadImage(i, new StringBuffer().append("/menu/p").append(i - 0).append(".png").toString());
                        }
                        cycleIndex = 0;
                        cursor = 0;
                        levelType = 0;
                        // A new run starts index 0 at 10, or at 15 when item 3 is unlocked. The
                        // same rule is repeated where state 5 starts a game.
                        playerData[playerIndex][0] = 10;
                        if (game2.isUnlocked(3)) {
                            playerData[playerIndex][0] += 5;
                        }
                        score3 = 0;
                        dropping = true;
                        bossAlive = false;
                        // Without item 5 the selected slot and both checkpoint entries are
                        // cleared. With it they carry over into the new run.
                        if (!game2.isUnlocked(5)) {
                            mapWidth = 0;
                            checkpoint[0] = 0;
                            checkpoint[1] = 0;
                        }
                        playerData[playerIndex][13] = 3;
                        animColumn = 0;
                        actionDone = false;
                        actionMode = 0;
                        bonusEnabled = false;
                        flagChanged = false;
                        frame = 0;
                        cameraX = 0;
                        inputLocked = false;
                        stateChanged = false;
                    }
                    // intro timing: title drops, menu reveals, bar rises
                    int dropTime = 3;
                    int revealTime = 60;
                    int riseTime = 4;
                    // Intro timeline in cameraX frames: 0-3 the title slides in, 4-63 image 3 is
                    // revealed downward, 64-67 the bottom bar rises, and from 68 the menu takes
                    // input.
                    if (cameraX <= dropTime) {
                        // At cameraX 0 the title's top sits at minus its height, fully above the
                        // view. At 3 it reaches y 11, and the later phases draw it at y 6.
                        this.bufferGraphics.drawImage(images[2], offsetX2 + 0,
                                offsetY2 + (11 + (-images[2].getHeight() - 11) * (dropTime - cameraX) / dropTime), 20);
                    } else if (cameraX <= dropTime + revealTime) {
                        this.bufferGraphics.drawImage(images[2], offsetX2 + 0, offsetY2 + 6, 20);
                        // The revealed height grows linearly. At cameraX 33 it is (33 - 3) / 60 of
                        // image 3, which is half.
                        drawRegionClipped(this.bufferGraphics, 3, 0, 108, 0, 0, 240,
                                images[3].getHeight() * (cameraX - dropTime) / revealTime, 0);
                    } else if (cameraX <= dropTime + revealTime + riseTime) {
                        this.bufferGraphics.drawImage(images[2], offsetX2 + 0, offsetY2 + 6, 20);
                        this.bufferGraphics.drawImage(images[3], offsetX2 + 0, offsetY2 + 108, 20);
                        // The bar starts 67 px low and closes the gap in 4 frames. At cameraX 64
                        // the offset is 67 * 3 / 4 = 50, at 67 it is 0 (y 253), and the settled
                        // menu draws it at 258.
                        this.bufferGraphics.drawImage(images[4], offsetX2 + 0,
                                offsetY2 + (253 + 67 * (dropTime + revealTime + riseTime - cameraX) / riseTime), 20);
                        drawRegion(this.bufferGraphics, 6, 180, 261 + 67 * (dropTime + revealTime + riseTime - cameraX) / riseTime,
                                0, 0, 19, 16, 0);
                        drawRegion(this.bufferGraphics, 6, 41, 261 + 67 * (dropTime + revealTime + riseTime - cameraX) / riseTime,
                                0, 0, 19, 16, 2);
                        drawRegion(this.bufferGraphics, 5, 85, 260 + 67 * (dropTime + revealTime + riseTime - cameraX) / riseTime,
                                0, 18 * cycleIndex, 72, 18, 0);
                    } else {
                        this.bufferGraphics.drawImage(images[2], offsetX2 + 0, offsetY2 + 6, 20);
                        this.bufferGraphics.drawImage(images[3], offsetX2 + 0, offsetY2 + 108, 20);
                        // Three one-pixel rows of image 3, shifted left by 1, 2 and 1 px, move
                        // down one row per frame and wrap at the image height. This gives a
                        // travelling ripple over the static copy.
                        drawRegionClipped(this.bufferGraphics, 3, -1,
                                108 + (cameraX - dropTime - revealTime - riseTime) % images[3].getHeight(), 0,
                                (cameraX - dropTime - revealTime - riseTime) % images[3].getHeight(), 240, 1, 0);
                        drawRegionClipped(this.bufferGraphics, 3, -2,
                                108 + (cameraX - dropTime - revealTime - riseTime + 1) % images[3].getHeight(), 0,
                                (cameraX - dropTime - revealTime - riseTime + 1) % images[3].getHeight(), 240, 1, 0);
                        drawRegionClipped(this.bufferGraphics, 3, -1,
                                108 + (cameraX - dropTime - revealTime - riseTime + 2) % images[3].getHeight(), 0,
                                (cameraX - dropTime - revealTime - riseTime + 2) % images[3].getHeight(), 240, 1, 0);
                        this.bufferGraphics.drawImage(images[4], offsetX2 + 0, offsetY2 + 258, 20);
                        // The arrows step out 5 px on frames where consumeKey with false reports
                        // their key.
                        int rightNudge = 0;
                        if (consumeKey(8, false)) {
                            rightNudge = 5;
                        }
                        int leftNudge = 0;
                        if (consumeKey(4, false)) {
                            leftNudge = -5;
                        }
                        drawRegion(this.bufferGraphics, 6, 180 + rightNudge, 266, 0, 0, 19, 16, 0);
                        drawRegion(this.bufferGraphics, 6, 41 + leftNudge, 266, 0, 0, 19, 16, 2);
                        // Entry 2 shows the label at row 144 until cheatEnabled is set.
                        if (cycleIndex == 2 && !cheatEnabled) {
                            drawRegion(this.bufferGraphics, 5, 85, 265, 0, 144, 72, 18, 0);
                        } else if (cycleIndex == 3) {
                            drawRegion(this.bufferGraphics, 5, 85, 265, 0, 18 * cycleIndex, 72, 18, 0);
                            // Difficulty icon. (3 - difficulty) * 18 picks columns right to left:
                            // difficulty 0 at x 54 and 3 at x 0.
                            drawRegion(this.bufferGraphics, 5, 139, 265, 0 + (3 - difficulty) * 18, 126, 18, 18, 0);
                        } else {
                            drawRegion(this.bufferGraphics, 5, 85, 265, 0, 18 * cycleIndex, 72, 18, 0);
                        }
                        // This image is placed against the real screen size, not the 240x320
                        // layout. Its top sits four thirds of its height above the bottom edge.
                        this.bufferGraphics.drawImage(images[7], (getWidth() - images[7].getWidth()) / 2,
                                getHeight() - (images[7].getHeight() << 2) / 3, 0);
                    }
                    // Input is read only after the intro. Before that, key 272 jumps cameraX to
                    // the end of the rise phase, and the increment below then puts it at 68.
                    if (cameraX > dropTime + revealTime + riseTime) {
                        if (consumeKey(4, true)) {
                            // Adding 7 - 1 before the modulo wraps 0 back to 6 without a negative
                            // remainder.
                            cycleIndex = (cycleIndex + 7 - 1) % 7;
                            // Entry 2 is skipped in both directions while cheatEnabled is false.
                            // Moving back from 3 lands on 1, and moving forward from 1 lands on 3.
                            if (cycleIndex == 2 && !cheatEnabled) {
                                cycleIndex--;
                            }
                            if (cycleIndex == 2 && !cheatEnabled) {
                                cycleIndex--;
                            }
                        } else if (consumeKey(8, true)) {
                            cycleIndex = (cycleIndex + 1) % 7;
                            if (cycleIndex == 2 && !cheatEnabled) {
                                cycleIndex++;
                            }
                        }
                        // secret key sequence
                        if (!actionDone) {
                            // actionMode counts how many keys of the 10-entry sequence in
                            // actionLengths have matched. A mismatch restarts at 0 and tests the
                            // same input against the first entry, so the key that broke one
                            // attempt can begin the next. A full match sets actionDone.
                            if (consumeKey(actionLengths[actionMode], true)) {
                                actionMode++;
                                if (actionMode == 10) {
                                    actionDone = true;
                                    actionMode = 0;
                                }
                            } else {
                                actionMode = 0;
                                if (consumeKey(actionLengths[actionMode], true)) {
                                    actionMode++;
                                }
                            }
                        }
                        if (consumeKey(272, true)) {
                            if (cycleIndex == 0) {
                                // With the sequence done, starting a game sets index 0 to 30
                                // instead of the normal value and clears the sequence, so it
                                // applies to one game only.
                                if (actionDone) {
                                    playerData[playerIndex][0] = 30;
                                    if (continueState == 0) {
                                        camera = 0;
                                    }
                                    actionMode = 0;
                                    actionDone = false;
                                }
                                gameState = 11;
                                jumpFlag = true;
                                fallFlag = false;
                                stateChanged = true;
                                inputLocked = false;
                            } else if (cycleIndex == 2 && currentLevel == 8) {
                                gameState = 13;
                                fallFlag = true;
                                cursorX = 0;
                                animColumn = 0;
                                animRow = 0;
                                stateChanged = true;
                            } else if (cycleIndex == 3) {
                                // Difficulty cycles 0-3. Wrapping to 0 calls checkMusic and sets
                                // forceMenu; any other value calls updateResult. The pause menu
                                // repeats this rule in three places.
                                difficulty = (difficulty + 1) % 4;
                                if (difficulty == 0) {
                                    checkMusic();
                                    forceMenu = true;
                                } else {
                                    updateResult();
                                }
                            } else if (cycleIndex == 4) {
                                gameState = 3;
                                stateChanged = true;
                            } else if (cycleIndex == 5) {
                                gameState = 16;
                                stateChanged = true;
                            } else if (cycleIndex == 1) {
                                gameState = -107;
                                stageIndex = 0;
                                stateChanged = true;
                            } else if (cycleIndex == 6) {
                                checkMusic();
                                gameState = 14;
                            }
                        } else if (consumeKey(512, true)) {
                        }
                    } else if (consumeKey(272, true)) {
                        cameraX = dropTime + revealTime + riseTime;
                    }
                    // cameraX keeps counting after the intro and drives the ripple offset. frame
                    // wraps at 8 in this menu.
                    cameraX++;
                    frame = (frame + 1) % 8;
                    break;
                }
                case 3:
                    if (stateChanged) {
                        stateChanged = false;
                    }
                    if (consumeKey(512, true)) {
                        gameState = 1;
                    }
                    this.bufferGraphics.drawImage(images[8], offsetX2 + 0, offsetY2 + 0, 20);
                    this.bufferGraphics.drawImage(images[9], offsetX2 + (240 - images[9].getWidth()) / 2, offsetY2 + 44, 20);
                    drawRegion(this.bufferGraphics, 1, 221, 301, 0, 0, 19, 18, 0);
                    break;
                case 5:
                    if (stateChanged) {
                        frame = 0;
                        setNextMusic(1);
                        loadImage(1, "/menu/p1.png");
                        loadImage(30, "/menu/p30.png");
                        loadImage(8, "/menu/p8.png");
                        loadImage(0, "/menu/p0.png");
                        loadImage(11, "/menu/p11.png");
                        loadImage(28, "/menu/p28.png");
                        loadImage(15, "/menu/p15.png");
                        bonusCount = 0;
                        cameraX = 0;
                        inputLocked = false;
                        stateChanged = false;
                    }
                    // Two entries. Adding 2 - 1 before the modulo wraps 0 to 1.
                    if (consumeKey(1, true)) {
                        bonusCount = (bonusCount + 2 - 1) % 2;
                    } else if (consumeKey(2, true)) {
                        bonusCount = (bonusCount + 1) % 2;
                    } else if ((consumeKey(16, true) || consumeKey(256, true)) && (forceMenu || cameraX > 100)) {
                        // Entry 0 starts a new game with the same resets as the title menu. Entry
                        // 1 returns to the title, going through the honor screen (state 104) first
                        // if an honor is pending.
                        if (bonusCount == 0) {
                            gameState = 11;
                            jumpFlag = false;
                            cursor = 0;
                            playerData[playerIndex][0] = 10;
                            if (game2.isUnlocked(3)) {
                                playerData[playerIndex][0] += 5;
                            }
                            score3 = 0;
                            dropping = true;
                            bossAlive = false;
                            if (!game2.isUnlocked(5)) {
                                mapWidth = 0;
                                checkpoint[0] = 0;
                                checkpoint[1] = 0;
                            }
                            playerData[playerIndex][13] = 3;
                            stateChanged = true;
                        } else if (bonusCount == 1) {
                            gameState = 1;
                            stateChanged = true;
                            if (honorPending) {
                                game2.onEnter(totalHonor(), unlockTopAchievements(), gameState);
                                gameState = 104;
                                honorPending = false;
                            }
                        }
                    }
                    cameraX++;
                    frame = (frame + 1) % 8;
                    this.bufferGraphics.drawImage(images[8], offsetX2 + 0, offsetY2 + 0, 20);
                    this.bufferGraphics.drawImage(images[0], offsetX2 + 20, offsetY2 + 81, 20);
                    drawRegion(this.bufferGraphics, 11, 70, 124, 48, 36, 24, 11, 0);
                    drawNumber(score3, 115, 126, 7, 28, 6, 8);
                    drawRegion(this.bufferGraphics, 11, 70, 138, 72, 36, 35, 11, 0);
                    drawNumber(highScore, 115, 140, 7, 28, 6, 8);
                    drawRegion(this.bufferGraphics, 30, 80, 102, 0, 0, 81, 14, 0);
                    drawRegion(this.bufferGraphics, 30, 80, 180, 0, 14, 81, 14, 0);
                    drawRegion(this.bufferGraphics, 30, 80, 220, 0, 28, 81, 14, 0);
                    // The cursor image moves 40 px per entry: y 180 for entry 0, 220 for entry 1.
                    this.bufferGraphics.drawImage(images[15], offsetX2 + 58, offsetY2 + (180 + bonusCount * 40), 20);
                    drawRegion(this.bufferGraphics, 1, 0, 301, 19, 0, 19, 18, 0);
                    break;
                case 7: {
                    // Stage play. The layout offsets are saved, moved 40 px down to the play field
                    // and shifted by the shake. They are put back near the end of this case,
                    // before the HUD is drawn.
                    savedOffsetX = offsetX2;
                    savedOffsetY = offsetY2;
                    offsetY2 += 40;
                    offsetX2 += shakeOffsetX;
                    offsetY2 += shakeOffsetY;
                    // Clips to the 240x240 play field so stage layers do not spill into the HUD
                    // above or the bar below.
                    backGraphics.setClip(offsetX2 + 0, offsetY2 + 0, 240, 240);
                    updateMenu();
                    // Either key dismisses a banner. Banner image slot 27 is freed and the game is
                    // saved.
                    if (bannerShowing && (consumeKey(256, false) || consumeKey(512, false))) {
                        releaseImages();
                        bannerShowing = false;
                        if (images[27] != null) {
                            images[27] = null;
                        }
                        System.gc();
                        saveGame();
                    }
                    // Opening pause resets the cursor and page, sets forceMenu and calls
                    // checkMusic.
                    if (!cutscene && !paused && consumeKey(256, true)) {
                        paused = true;
                        endTimer = 0;
                        deathTimer = 0;
                        forceMenu = true;
                        checkMusic();
                    }
                    // The other key hands control to GameMenu, passing the current state to come
                    // back to, while this screen waits in state 102.
                    if (!cutscene && !paused && consumeKey(512, true)) {
                        checkMusic();
                        game2.enterMenu(gameState);
                        gameState = 102;
                    }
                    if (paused) {
                        // deathTimer is the pause page and endTimer the cursor over 5 entries.
                        // Entry 0 resumes, 1 changes difficulty, 2 shows image 9, 3 asks to leave
                        // to the title, and 4 asks to quit.
                        switch (deathTimer) {
                            case 0:
                                if (consumeKey(1, true)) {
                                    endTimer = (endTimer + 5 - 1) % 5;
                                } else if (consumeKey(2, true)) {
                                    endTimer = (endTimer + 1) % 5;
                                }
                                if (endTimer == 1) {
                                    if (consumeKey(4, true)) {
                                        difficulty = (difficulty - 1 + 4) % 4;
                                        if (difficulty == 0) {
                                            checkMusic();
                                            forceMenu = true;
                                        } else {
                                            updateResult();
                                        }
                                        saveGame();
                                    } else if (consumeKey(8, true)) {
                                        difficulty = (difficulty + 1) % 4;
                                        if (difficulty == 0) {
                                            checkMusic();
                                            forceMenu = true;
                                        } else {
                                            updateResult();
                                        }
                                        saveGame();
                                    }
                                }
                                // When neither confirm key is pressed, only the back key acts, and
                                // it resumes the same way entry 0 does.
                                if (!consumeKey(16, true) && !consumeKey(256, true)) {
                                    if (consumeKey(512, true)) {
                                        // Resuming restores the stage track, or track 19 in a room
                                        // valued 4 in stage types 1 and 3.
                                        setNextMusic(musicBossTrack[levelType]);
                                        if ((levelType == 1 || levelType == 3) && collisionMap[mapOffsetX] == 4) {
                                            setNextMusic(19);
                                        }
                                        gameState = 7;
                                        paused = false;
                                    }
                                    break;
                                }
                                if (endTimer == 0) {
                                    setNextMusic(musicBossTrack[levelType]);
                                    if ((levelType == 1 || levelType == 3) && collisionMap[mapOffsetX] == 4) {
                                        setNextMusic(19);
                                    }
                                    gameState = 7;
                                    paused = false;
                                    break;
                                }
                                if (endTimer == 1) {
                                    difficulty = (difficulty + 1) % 4;
                                    if (difficulty == 0) {
                                        checkMusic();
                                        forceMenu = true;
                                    } else {
                                        updateResult();
                                    }
                                    saveGame();
                                    break;
                                }
                                if (endTimer == 2) {
                                    loadImage(9, "/menu/p9.png");
                                    // Image 9 is loaded only for this page and dropped again when
                                    // the page closes.
                                    deathTimer = 1;
                                    break;
                                }
                                if (endTimer == 3) {
                                    deathTimer = 2;
                                    break;
                                }
                                if (endTimer == 4) {
                                    deathTimer = 3;
                                }
                                break;
                            case 1:
                                if (!consumeKey(512, true) && !consumeKey(256, true) && !consumeKey(16, true)) {
                                    break;
                                }
                                deathTimer = 0;
                                images[9] = null;
                                break;
                            case 2:
                                if (consumeKey(256, true)) {
                                    gameState = 1;
                                    stateChanged = true;
                                    paused = false;
                                    if (honorPending) {
                                        game2.onEnter(totalHonor(), unlockTopAchievements(), gameState);
                                        gameState = 104;
                                        honorPending = false;
                                    }
                                }
                                if (consumeKey(512, true)) {
                                    deathTimer = 0;
                                }
                                break;
                            case 3:
                                if (consumeKey(256, true)) {
                                    quitRequested = true;
                                    inputLocked = false;
                                    saveGame();
                                }
                                if (consumeKey(512, true)) {
                                    deathTimer = 0;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // The player, actors and spawns advance only while not paused, no banner is
                    // showing and hasResult() is false. The same three conditions gate every step
                    // of play below.
                    if (!paused && !bannerShowing && !hasResult()) {
                        if (!cutscene) {
                            // Counts frames of play for the time-attack clock. It stops during the
                            // clear sequence.
                            animColumn++;
                        }
                        // In states 0-5 outside the clear sequence, key 64 toggles the selected
                        // slot and copies its checkpoint value into index 8. Key 128 spends one of
                        // index 13, sets a 3-frame flash, fires updateProjectiles(2) and starts a
                        // shake.
                        if (playerData[playerIndex][3] < 6 && !cutscene) {
                            if (consumeKey(64, true)) {
                                mapWidth = (mapWidth + 1) % 2;
                                playerData[playerIndex][8] = checkpoint[mapWidth];
                            } else if (consumeKey(128, true) && playerData[playerIndex][13] > 0) {
                                frameCounter = 3;
                                updateProjectiles(2);
                                playerData[playerIndex][13]--;
                                startShake(1, 4, 0);
                            }
                        }
                        // State 2 falls 8 px per frame while getTileCost reports a negative value
                        // and no push is active. Past y 240 it turns into state 6 with timer 1. An
                        // odd value, or an active push, lands in state 0. Value 4 switches to
                        // state 4, and any other even value holds the player still in state 2.
                        if (playerData[playerIndex][3] == 2) {
                            int tile;
                            // Stage type 2 scrolls on the other axis: the map offset is added to
                            // the vertical position and the two coordinates are passed swapped.
                            // Other types round the offset down to a multiple of 8 (13 gives 8)
                            // and add the horizontal position.
                            if (levelType == 2) {
                                tile = getTileCost(mapOffsetX + playerData[playerIndex][2], playerData[playerIndex][1], 1, -1, -1);
                            } else {
                                tile = getTileCost(mapOffsetX - mapOffsetX % 8 + playerData[playerIndex][1], playerData[playerIndex][2], 1, -1, -1);
                            }
                            if (tile < 0 && playerData[playerIndex][12] <= -1) {
                                playerData[playerIndex][2] += 8;
                                if (playerData[playerIndex][2] >= 240) {
                                    playerData[playerIndex][3] = 6;
                                    playerData[playerIndex][6] = 1;
                                }
                            } else if (tile % 2 != 1 && playerData[playerIndex][12] <= -1) {
                                if (tile == 4) {
                                    playerData[playerIndex][3] = 4;
                                }
                            } else {
                                playerData[playerIndex][3] = 0;
                            }
                        } else if (playerData[playerIndex][3] == 3) {
                            if (playerData[playerIndex][6] <= 9) {
                                if (playerData[playerIndex][6] < 8) {
                                    // In stage type 2 the rise stops at y 120 and the map offset
                                    // moves instead, down to levelLimits.
                                    if (levelType == 2) {
                                        if (playerData[playerIndex][2] >= 120) {
                                            playerData[playerIndex][2] -= 8;
                                        } else if (mapOffsetX > levelLimits[levelType]) {
                                            mapOffsetX -= 8;
                                        }
                                    } else if (levelType != 5 && levelType != 6) {
                                        playerData[playerIndex][2] -= 8;
                                    } else if (getTileCost(mapOffsetX - mapOffsetX % 8 + playerData[playerIndex][1], playerData[playerIndex][2], 4, -1, -1) != 2) {
                                        playerData[playerIndex][2] -= 8;
                                    }
                                }
                                playerData[playerIndex][6]++;
                            } else if (levelType != 1 && levelType != 3) {
                                int tile;
                                if (levelType == 2) {
                                    tile = getTileCost(mapOffsetX + playerData[playerIndex][2], playerData[playerIndex][1], 1, -1, -1);
                                } else {
                                    tile = getTileCost(mapOffsetX - mapOffsetX % 8 + playerData[playerIndex][1], playerData[playerIndex][2], 1, -1, -1);
                                }
                                if (tile < 0 && playerData[playerIndex][12] <= -1) {
                                    playerData[playerIndex][2] += 8;
                                    if (playerData[playerIndex][2] >= 240) {
                                        playerData[playerIndex][3] = 6;
                                        playerData[playerIndex][6] = 1;
                                    }
                                } else if (tile % 2 != 1 && playerData[playerIndex][12] <= -1) {
                                    if (tile == 4) {
                                        playerData[playerIndex][3] = 4;
                                    }
                                } else {
                                    playerData[playerIndex][3] = 0;
                                }
                            } else if (playerData[playerIndex][2] >= 176 + collisionMap[mapOffsetX] / 4 * 40) {
                                playerData[playerIndex][3] = 0;
                                playerData[playerIndex][6] = 0;
                            } else {
                                playerData[playerIndex][2] += 8;
                            }
                        } else if (playerData[playerIndex][3] == 6) {
                            if (levelType != 1 && levelType != 3) {
                                int tile;
                                if (levelType == 2) {
                                    tile = getTileCost(mapOffsetX + playerData[playerIndex][2], playerData[playerIndex][1], 1, playerData[playerIndex][4], -1);
                                } else {
                                    tile = getTileCost(mapOffsetX - mapOffsetX % 8 + playerData[playerIndex][1], playerData[playerIndex][2], 1, playerData[playerIndex][4], -1);
                                }
                                if (tile != 30) {
                                    // Facing 0 drifts toward x 16. Facing 1 drifts the other way
                                    // using the same screen-then-scroll rule as walking.
                                    if (playerData[playerIndex][4] == 0) {
                                        if (playerData[playerIndex][1] > 16) {
                                            playerData[playerIndex][1] -= 4;
                                        }
                                    } else if (levelType == 2) {
                                        if (playerData[playerIndex][1] < 224) {
                                            playerData[playerIndex][1] += 4;
                                        }
                                    } else if (playerData[playerIndex][1] < 120) {
                                        playerData[playerIndex][1] += 4;
                                    } else if (mapOffsetX < levelLimits[levelType]) {
                                        mapOffsetX += 4;
                                    } else if (playerData[playerIndex][1] < 208) {
                                        playerData[playerIndex][1] += 4;
                                    }
                                }
                            }
                            // dialogDone is cleared on the first tick of state 6, but only when
                            // index 0 is 0.
                            if (playerData[playerIndex][6] == 1 && playerData[playerIndex][0] == 0) {
                                dialogDone = false;
                            }
                            if (levelType != 1 && levelType != 3) {
                                if (playerData[playerIndex][6] <= 4) {
                                    if (playerData[playerIndex][6] < 3) {
                                        playerData[playerIndex][2] -= 8;
                                    }
                                    playerData[playerIndex][6]++;
                                } else {
                                    int tile;
                                    if (levelType == 2) {
                                        tile = getTileCost(mapOffsetX + playerData[playerIndex][2], playerData[playerIndex][1], 1, -1, -1);
                                    } else {
                                        tile = getTileCost(mapOffsetX - mapOffsetX % 8 + playerData[playerIndex][1], playerData[playerIndex][2], 1, -1, -1);
                                    }
                                    if (tile % 2 == 1) {
                                        playerData[playerIndex][3] = 7;
                                        playerData[playerIndex][6] = 0;
                                    } else {
                                        playerData[playerIndex][2] += 8;
                                        if (playerData[playerIndex][2] > 264) {
                                            dropping = true;
                                            loadRecords();
                                        }
                                    }
                                }
                            } else if (playerData[playerIndex][6] <= 6) {
                                if (playerData[playerIndex][6] < 5) {
                                    playerData[playerIndex][2] -= 8;
                                }
                                playerData[playerIndex][6]++;
                            } else if (playerData[playerIndex][2] >= 176 + collisionMap[mapOffsetX] / 4 * 40) {
                                playerData[playerIndex][3] = 7;
                                playerData[playerIndex][6] = 0;
                            } else {
                                playerData[playerIndex][2] += 8;
                            }
                        } else if (playerData[playerIndex][3] == 7) {
                            playerData[playerIndex][6]++;
                            if (playerData[playerIndex][6] > 20) {
                                dropping = true;
                                loadRecords();
                            }
                        } else if (playerData[playerIndex][3] == 8) {
                            playerData[playerIndex][6]++;
                            if (playerData[playerIndex][6] > 12) {
                                playerData[playerIndex][3] = 0;
                                playerData[playerIndex][6] = 0;
                            }
                        } else if (playerData[playerIndex][3] == 9) {
                            // Room change over 12 ticks. x moves from the start x kept in
                            // pauseTimer by (67 - start * 9 / 16) * t / 35, while y rises 2 px per
                            // tick. For start 40 at t 11 this is 45 * 11 / 35 = 14, so x 54. Then
                            // the room index advances, x returns to the start and pauseTimer is
                            // cleared.
                            if (playerData[playerIndex][6] < 12) {
                                playerData[playerIndex][1] = pauseTimer + (67 - pauseTimer * 9 / 16) * playerData[playerIndex][6] / 35;
                                playerData[playerIndex][2] -= 2;
                                playerData[playerIndex][6]++;
                            } else {
                                mapOffsetX++;
                                playerData[playerIndex][1] = pauseTimer;
                                pauseTimer = 0;
                                // A room valued 0 or 4 begins with a drop-in (state 3 at timer 3)
                                // and resets phase, cameraX and spawning. Any other room stands
                                // the player at y 176 and sets lockedOn.
                                if (collisionMap[mapOffsetX] % 4 == 0) {
                                    playerData[playerIndex][3] = 3;
                                    playerData[playerIndex][6] = 3;
                                    lockedOn = false;
                                    phase = -1;
                                    cameraX = -1;
                                    spawnPending = true;
                                    if ((levelType == 1 || levelType == 3) && collisionMap[mapOffsetX] == 4) {
                                        setNextMusic(19);
                                    }
                                } else {
                                    playerData[playerIndex][3] = 0;
                                    playerData[playerIndex][6] = 0;
                                    playerData[playerIndex][2] = 176;
                                    lockedOn = true;
                                    updateProjectiles(1);
                                }
                            }
                        }
                        // The walking flag and pose are recomputed every frame. With no direction
                        // input the pose is facing * 4 in scrolling stages and 2 in rooms.
                        playerData[playerIndex][11] = 0;
                        if (levelType != 1 && levelType != 3) {
                            playerData[playerIndex][5] = playerData[playerIndex][4] << 2;
                        } else {
                            playerData[playerIndex][5] = 2;
                        }
                        // Player input is read only in states 0-5 and outside the clear sequence.
                        if (playerData[playerIndex][3] <= 5 && !cutscene) {
                            int allowVertical = 1;
                            // Key 16 starts a jump only from standing and only with the state
                            // timer at 0. From state 1 it instead drops through a tile that
                            // reports 3 in mode 2.
                            if (consumeKey(16, true) && playerData[playerIndex][6] == 0) {
                                if (playerData[playerIndex][3] == 0) {
                                    playerData[playerIndex][3] = 3;
                                    if (levelType == 2) {
                                        playerData[playerIndex][6] = 2;
                                    } else {
                                        playerData[playerIndex][6] = 1;
                                    }
                                } else if (playerData[playerIndex][3] == 1 && levelType != 1 && levelType != 3) {
                                    int tile;
                                    if (levelType == 2) {
                                        tile = getTileCost(mapOffsetX + playerData[playerIndex][2], playerData[playerIndex][1], 2, -1, -1);
                                    } else {
                                        tile = getTileCost(mapOffsetX - mapOffsetX % 8 + playerData[playerIndex][1], playerData[playerIndex][2], 2, -1, -1);
                                    }
                                    if (tile == 3) {
                                        playerData[playerIndex][3] = 2;
                                        playerData[playerIndex][2] += 8;
                                    }
                                }
                            }
                            if (consumeKey(32, true) && playerData[playerIndex][6] == 0 && playerData[playerIndex][3] == 0
                                    && levelType != 1 && levelType != 3) {
                                int tile;
                                if (levelType == 2) {
                                    tile = getTileCost(mapOffsetX + playerData[playerIndex][2], playerData[playerIndex][1], 2, -1, -1);
                                } else {
                                    tile = getTileCost(mapOffsetX - mapOffsetX % 8 + playerData[playerIndex][1], playerData[playerIndex][2], 2, -1, -1);
                                }
                                if (tile == 3) {
                                    playerData[playerIndex][3] = 2;
                                    playerData[playerIndex][2] += 8;
                                }
                            }
                            // State 1 lasts one frame. It is cleared here and set again below only
                            // while its key is still reported.
                            inputLocked = false;
                            dialogOpen = false;
                            if (playerData[playerIndex][3] == 1) {
                                playerData[playerIndex][3] = 0;
                            }
                            // Walking speed in px per frame. Offsets and positions move in
                            // multiples of 4, and the equality triggers further down rely on that.
                            int step = 4;
                            if (consumeKey(4, false)) {
                                playerData[playerIndex][4] = 1;
                                playerData[playerIndex][11] = 1;
                                // Holding key 2 blocks walking in state 4, and in room stages
                                // except in a room valued 4.
                                if (!consumeKey(2, false) || playerData[playerIndex][3] != 4
                                        && (levelType != 1 && levelType != 3 || collisionMap[mapOffsetX] == 4)) {
                                    if (levelType != 1 && levelType != 3) {
                                        int tile;
                                        if (levelType == 2) {
                                            tile = getTileCost(mapOffsetX + playerData[playerIndex][2], playerData[playerIndex][1], 0,
                                                    playerData[playerIndex][4], playerData[playerIndex][3]);
                                        } else {
                                            tile = getTileCost(mapOffsetX - mapOffsetX % 8 + playerData[playerIndex][1], playerData[playerIndex][2], 0,
                                                    playerData[playerIndex][4], playerData[playerIndex][3]);
                                        }
                                        // Walking onto a tile that reports 100, from standing with
                                        // no push, drops the player into state 2.
                                        if (tile == 100 && playerData[playerIndex][3] == 0 && playerData[playerIndex][12] == -1) {
                                            playerData[playerIndex][3] = 2;
                                        }
                                        // A negative result or 20 blocks the step. Value 4 enters
                                        // state 4 from standing, and value 1 leaves it.
                                        if (tile >= 0 && tile != 20) {
                                            if (tile == 4 && playerData[playerIndex][3] == 0) {
                                                playerData[playerIndex][3] = 4;
                                            } else if (tile == 1 && playerData[playerIndex][3] == 4) {
                                                playerData[playerIndex][3] = 0;
                                            }
                                            // The left edge is x 12 in scrolling stages. Rooms
                                            // stop at 44, or at 32 in a room valued 4.
                                            if (playerData[playerIndex][1] > 12) {
                                                playerData[playerIndex][1] -= step;
                                            }
                                        }
                                    } else if (playerData[playerIndex][1] > 44 - collisionMap[mapOffsetX] / 4 * 12) {
                                        playerData[playerIndex][1] -= step;
                                    }
                                    // Holding a vertical key while walking picks a diagonal pose
                                    // and clears allowVertical, so the vertical handling below is
                                    // skipped this frame.
                                    playerData[playerIndex][5] = 4;
                                    if (consumeKey(1, false) && (levelType != 1 && levelType != 3 || collisionMap[mapOffsetX] == 4)) {
                                        playerData[playerIndex][5] = 3;
                                        allowVertical = 0;
                                    } else if (consumeKey(2, false) && playerData[playerIndex][3] != 4 && levelType != 1 && levelType != 3) {
                                        playerData[playerIndex][5] = 5;
                                        allowVertical = 0;
                                    }
                                }
                            } else if (consumeKey(8, false)) {
                                playerData[playerIndex][4] = 0;
                                playerData[playerIndex][11] = 1;
                                if (!consumeKey(2, false) || playerData[playerIndex][3] != 4
                                        && (levelType != 1 && levelType != 3 || collisionMap[mapOffsetX] == 4)) {
                                    if (levelType != 1 && levelType != 3) {
                                        int tile;
                                        if (levelType == 2) {
                                            tile = getTileCost(mapOffsetX + playerData[playerIndex][2], playerData[playerIndex][1], 0,
                                                    playerData[playerIndex][4], playerData[playerIndex][3]);
                                        } else {
                                            tile = getTileCost(mapOffsetX - mapOffsetX % 8 + playerData[playerIndex][1], playerData[playerIndex][2], 0,
                                                    playerData[playerIndex][4], playerData[playerIndex][3]);
                                        }
                                        if (tile == 100 && playerData[playerIndex][3] == 0 && playerData[playerIndex][12] == -1) {
                                            playerData[playerIndex][3] = 2;
                                        }
                                        if (tile >= 0 && tile != 20) {
                                            if (tile == 4 && playerData[playerIndex][3] == 0) {
                                                playerData[playerIndex][3] = 4;
                                            } else if (tile == 1 && playerData[playerIndex][3] == 4) {
                                                playerData[playerIndex][3] = 0;
                                            }
                                            // Type 2 walks freely up to x 228. Other scrolling
                                            // stages move the player to x 120, then scroll the map
                                            // up to levelLimits, then move the player again up to
                                            // x 208. Rooms stop at 196, or at 208 in a room valued
                                            // 4.
                                            if (levelType == 2) {
                                                if (playerData[playerIndex][1] < 228) {
                                                    playerData[playerIndex][1] += step;
                                                }
                                            } else if (playerData[playerIndex][1] < 120) {
                                                playerData[playerIndex][1] += step;
                                            } else if (mapOffsetX < levelLimits[levelType]) {
                                                mapOffsetX += step;
                                            } else if (playerData[playerIndex][1] < 208) {
                                                playerData[playerIndex][1] += step;
                                            }
                                        }
                                    } else if (playerData[playerIndex][1] < 196 + collisionMap[mapOffsetX] / 4 * 12) {
                                        playerData[playerIndex][1] += step;
                                    }
                                    playerData[playerIndex][5] = 0;
                                    if (consumeKey(1, false) && (levelType != 1 && levelType != 3 || collisionMap[mapOffsetX] == 4)) {
                                        playerData[playerIndex][5] = 1;
                                        allowVertical = 0;
                                    } else if (consumeKey(2, false) && playerData[playerIndex][3] != 4 && levelType != 1 && levelType != 3) {
                                        playerData[playerIndex][5] = 7;
                                        allowVertical = 0;
                                    }
                                }
                            }
                            // Key 2 turns standing into state 1 and state 4 into state 5. In rooms
                            // it only acts in rooms valued below 4.
                            if (consumeKey(2, false) && allowVertical != 0
                                    && (levelType != 1 && levelType != 3 || (levelType == 1 || levelType == 3) && collisionMap[mapOffsetX] < 4)) {
                                if (playerData[playerIndex][3] == 0) {
                                    playerData[playerIndex][3] = 1;
                                } else if (playerData[playerIndex][3] == 4) {
                                    playerData[playerIndex][3] = 5;
                                } else if (playerData[playerIndex][3] == 3 && levelType != 1 && levelType != 3) {
                                    playerData[playerIndex][5] = 6;
                                }
                            } else if (consumeKey(1, false) && allowVertical != 0) {
                                // In rooms, key 1 starts state 8 in a room valued 0 when not
                                // locked on, or the room change (state 9) when locked on, saving
                                // the start x in pauseTimer.
                                if (levelType != 1 && levelType != 3) {
                                    playerData[playerIndex][5] = 2;
                                } else if (playerData[playerIndex][3] == 0 && collisionMap[mapOffsetX] == 0 && !lockedOn) {
                                    playerData[playerIndex][3] = 8;
                                    playerData[playerIndex][6] = 1;
                                } else if (playerData[playerIndex][3] == 0 && lockedOn) {
                                    playerData[playerIndex][3] = 9;
                                    playerData[playerIndex][6] = 1;
                                    pauseTimer = playerData[playerIndex][1];
                                    lockedOn = false;
                                }
                            }
                        }
                        // conveyor push
                        if (levelType == 2 || levelType == 6) {
                            // Index 12 is the push direction: 1 pushes toward lower x, 0 toward
                            // higher x. It is reset to -1 below, so each setting pushes for one
                            // frame. Type 6 cancels the push where mode 4 reports 2, unless the
                            // player is in state 1.
                            if (playerData[playerIndex][12] == 1) {
                                if (levelType == 2) {
                                    playerData[playerIndex][1] -= 4;
                                } else if ((getTileCost(mapOffsetX - mapOffsetX % 8 + playerData[playerIndex][1], playerData[playerIndex][2], 4, -1, -1) != 2
                                        || playerData[playerIndex][3] == 1) && playerData[playerIndex][1] > 8) {
                                    playerData[playerIndex][1] -= 4;
                                }
                            } else if (playerData[playerIndex][12] == 0) {
                                if (levelType == 2) {
                                    playerData[playerIndex][1] += 4;
                                } else if (getTileCost(mapOffsetX - mapOffsetX % 8 + playerData[playerIndex][1], playerData[playerIndex][2], 4, -1, -1) != 2
                                        || playerData[playerIndex][3] == 1) {
                                    if (playerData[playerIndex][1] < 120) {
                                        playerData[playerIndex][1] += 4;
                                    } else if (mapOffsetX < levelLimits[levelType]) {
                                        mapOffsetX += 4;
                                    } else if (playerData[playerIndex][1] < 208) {
                                        playerData[playerIndex][1] += 4;
                                    }
                                }
                            }
                            playerData[playerIndex][12] = -1;
                        }
                        // tutorial banners of the first stage
                        if (levelType == 0) {
                            // Each banner shows once, guarded by its bossDefeated flag. The
                            // equality tests work because this stage's offset moves on multiples
                            // of 4.
                            if (!bossDefeated[0] && mapOffsetX < 40 && playerData[playerIndex][3] != 3) {
                                bannerShowing = true;
                                bossDefeated[0] = true;
                                alertIndex = 0;
                            } else if (!bossDefeated[1] && mapOffsetX == 40) {
                                bannerShowing = true;
                                bossDefeated[1] = true;
                                alertIndex = 1;
                            } else if (!bossDefeated[2] && mapOffsetX == 124) {
                                bannerShowing = true;
                                bossDefeated[2] = true;
                                alertIndex = 2;
                            } else if (!bossDefeated[4] && mapOffsetX == 320) {
                                bannerShowing = true;
                                bossDefeated[4] = true;
                                alertIndex = 4;
                            } else if (!bossDefeated[5] && mapOffsetX == 400) {
                                bannerShowing = true;
                                bossDefeated[5] = true;
                                alertIndex = 5;
                            }
                        }
                    }
                    // Extra frames in the clear sequence. 24 + exitDelay = 48 is the medal check,
                    // 49 the music change, and 131 + 48 = 179 ends the stage.
                    int exitDelay = 24;
                    if (levelType == 0) {
                        // The far layer moves at two fifths of map speed: offset 1000 gives 400.
                        bgScroll[0] = (mapOffsetX << 1) / 5;
                        // 16 - offset / levelLimits gives 16 columns below the limit and 15 at it.
                        // levelLimits must be nonzero for every stage type that reaches this
                        // division.
                        updateScrolledLayer(55, 256, 128, 8, 16 - mapOffsetX / levelLimits[levelType], 49, mapDataB, bgScroll);
                        drawScrolledLayer(backGraphics, 55, 0, 0, 256, 128, bgScroll);
                        this.bgScrollPos[0] = mapOffsetX;
                        // Below offset 1728 the cached layer 57 is built or patched. From 1728 on
                        // it is neither patched nor drawn.
                        if (this.bgScrollPos[0] < 1728) {
                            int imageIndex = 57;
                            int width = 256;
                            int height = 64;
                            int rows = 4;
                            int cols = 16 - mapOffsetX / levelLimits[levelType];
                            int tileset = 48;
                            byte[] tiles = this.bgTiles;
                            int[] scroll = this.bgScrollPos;
                            int firstRow = 3;
                            // bgTiles holds 7 rows, so the 1456-byte file gives rows of 208 tiles.
                            int rowLength = tiles.length / 7;
                            // First use draws the whole 256x64 image: three copies of image 50
                            // wrapped every 128 px, then tiles of rows 3-6 skipping values 42-73,
                            // then the 3-row overlay from layerBack3 (108 columns, 324 bytes) with
                            // 14 added to each tile index.
                            if (images[imageIndex] == null) {
                                images[imageIndex] = Image.createImage(width, height);
                                Graphics layer;
                                (layer = images[imageIndex].getGraphics()).setColor(0, 0, 0);
                                layer.fillRect(0, 0, width, height);
                                layer.drawImage(images[50], 0 - this.bgScrollPos[0] % 128, 0, 20);
                                layer.drawImage(images[50], 128 - this.bgScrollPos[0] % 128, 0, 20);
                                layer.drawImage(images[50], 256 - this.bgScrollPos[0] % 128, 0, 20);
                                for (int row = 0; row < rows; row++) {
                                    for (int col = 0; col < cols; col++) {
                                        int tile;
                                        if ((tile = tiles[(row + firstRow) * rowLength + col + scroll[0] / 16] & 0xff) != 0
                                                && (tile < 42 || tile > 73)) {
                                            blitTile(layer, tileset, col * 16, row * 16, tile % 16 * 16, tile / 16 * 16, 16, 16);
                                        }
                                    }
                                }
                                int overlayRows = 3;
                                for (int row = 0; row < overlayRows; row++) {
                                    for (int col = 0; col < cols; col++) {
                                        int tile;
                                        if (col + scroll[0] / 16 < 108
                                                && (tile = layerBack3[row * 108 + col + scroll[0] / 16] & 0xff) != 0) {
                                            tile += 14;
                                            blitTile(layer, 51, col * 16, (row + 1) * 16, tile % 16 * 16, tile / 16 * 16, 16, 16);
                                        }
                                    }
                                }
                            } else if (scroll[0] / 16 != scroll[1] / 16) {
                                Graphics layer;
                                (layer = images[imageIndex].getGraphics()).setColor(0, 0, 0);
                                layer.fillRect(scroll[2], 0, 16, height);
                                int col = cols - 1;
                                blitTile(layer, 50, scroll[2], 0, scroll[2] % 128, 0, 16, 64);
                                for (int row = 0; row < rows; row++) {
                                    int tile;
                                    if ((tile = tiles[(row + firstRow) * rowLength + col + scroll[0] / 16] & 0xff) != 0
                                            && (tile < 42 || tile > 73)) {
                                        blitTile(layer, tileset, scroll[2], row * 16, tile % 16 * 16, tile / 16 * 16, 16, 16);
                                    }
                                }
                                int overlayRows = 3;
                                for (int row = 0; row < overlayRows; row++) {
                                    int tile;
                                    if (col + scroll[0] / 16 < 108 && (tile = layerBack3[row * 108 + col + scroll[0] / 16] & 0xff) != 0) {
                                        tile += 14;
                                        blitTile(layer, 51, scroll[2], (row + 1) * 16, tile % 16 * 16, tile / 16 * 16, 16, 16);
                                    }
                                }
                            }
                        }
                        // bgScrollPos is copied before updateScrolledLayer, which may change it.
                        // The overlay below is therefore patched against the positions this frame
                        // started with.
                        int needsFullDraw = 0;
                        int[] previousScroll;
                        (previousScroll = new int[3])[0] = this.bgScrollPos[0];
                        previousScroll[1] = this.bgScrollPos[1];
                        previousScroll[2] = this.bgScrollPos[2];
                        // The overlay is drawn in full only when image 56 did not exist before the
                        // call below.
                        if (images[56] == null) {
                            needsFullDraw = 1;
                        }
                        updateScrolledLayer(56, 256, 112, 7, 16 - mapOffsetX / levelLimits[levelType], 48, this.bgTiles, this.bgScrollPos);
                        if (this.bgScrollPos[0] < 1728) {
                            Graphics layer = images[56].getGraphics();
                            int cols = 16 - mapOffsetX / levelLimits[levelType];
                            int[] scroll = previousScroll;
                            if (needsFullDraw != 0) {
                                int overlayRows = 3;
                                for (int row = 0; row < overlayRows; row++) {
                                    for (int col = 0; col < cols; col++) {
                                        int tile;
                                        if (col + scroll[0] / 16 < 108
                                                && (tile = layerBack3[row * 108 + col + scroll[0] / 16] & 0xff) != 0) {
                                            blitTile(layer, 51, col * 16, (row + 4) * 16, tile % 16 * 16, tile / 16 * 16, 16, 16);
                                        }
                                    }
                                }
                            } else if (scroll[0] / 16 != scroll[1] / 16) {
                                int overlayRows = 3;
                                int col = cols - 1;
                                for (int row = 0; row < overlayRows; row++) {
                                    int tile;
                                    if (col + scroll[0] / 16 < 108 && (tile = layerBack3[row * 108 + col + scroll[0] / 16] & 0xff) != 0) {
                                        blitTile(layer, 51, scroll[2], (row + 4) * 16, tile % 16 * 16, tile / 16 * 16, 16, 16);
                                    }
                                }
                            }
                        }
                        drawScrolledLayer(backGraphics, 56, 0, 128, 256, 112, this.bgScrollPos);
                        // frame % 8 / 4 is 1 on frames 4-7 of every 8, so layer 57 blinks.
                        int blink = frame % 8 / 4;
                        if (this.bgScrollPos[0] < 1728 && blink > 0) {
                            drawScrolledLayer(backGraphics, 57, 0, 176, 256, 64, this.bgScrollPos);
                        }
                        // layerBack2 holds 2 rows of 74 columns (148 bytes), placed from map
                        // column 86. Columns outside 0-73 are skipped.
                        int startColumn = 86;
                        int firstRow = 6;
                        int rowLength = 74;
                        for (int row = 0; row < 2; row++) {
                            for (int col = 0; col < 16; col++) {
                                int column;
                                int tile;
                                if ((column = mapOffsetX / 16 + col - startColumn) >= 0 && column < rowLength
                                        && (tile = layerBack2[row * rowLength + column] & 0xff) != 0) {
                                    int drawX = col * 16 - mapOffsetX % 16;
                                    int drawY = (firstRow + row) * 16;
                                    int sourceX = tile % 16 * 16;
                                    int sourceY = tile / 16 * 16;
                                    drawTile(backGraphics, 48, drawX, drawY, sourceX, sourceY, 16, 16);
                                }
                            }
                        }
                        // The nine object layers are drawn in this order, each with its own
                        // slotTable row, so later layers cover earlier ones.
                        drawObjectLayer(backGraphics, objectLayer0, 39, mapOffsetX, 0, slotTable[0]);
                        drawObjectLayer(backGraphics, objectLayer1, 39, mapOffsetX, 0, slotTable[1]);
                        drawObjectLayer(backGraphics, objectLayer2, 39, mapOffsetX, 0, slotTable[2]);
                        drawObjectLayer(backGraphics, objectLayer3, 39, mapOffsetX, 0, slotTable[3]);
                        drawObjectLayer(backGraphics, objectLayer4, 39, mapOffsetX, 0, slotTable[4]);
                        drawObjectLayer(backGraphics, objectLayer5, 39, mapOffsetX, 0, slotTable[5]);
                        drawObjectLayer(backGraphics, objectLayer6, 39, mapOffsetX, 0, slotTable[6]);
                        drawObjectLayer(backGraphics, objectLayer7, 39, mapOffsetX, 0, slotTable[7]);
                        drawObjectLayer(backGraphics, objectLayer8, 39, mapOffsetX, 0, slotTable[8]);
                        // The end-of-stage images appear once map x 3226 comes within the 256 px
                        // view.
                        if (3226 - mapOffsetX < 256) {
                            backGraphics.drawImage(images[52], offsetX2 + (3226 - mapOffsetX), offsetY2 + 32, 20);
                            backGraphics.drawImage(images[54], offsetX2 + (3226 - mapOffsetX), offsetY2 + 159, 20);
                            if (cutscene && (!cutscene || completionTimer > 24)) {
                                backGraphics.drawImage(images[53], offsetX2 + (3248 - mapOffsetX), offsetY2 + 158, 20);
                            } else {
                                backGraphics.drawImage(images[53], offsetX2 + (3248 - mapOffsetX), offsetY2 + 158, 20);
                                backGraphics.drawImage(images[47], offsetX2 + (3226 - mapOffsetX), offsetY2 + 150, 20);
                            }
                        }
                    } else if (levelType != 1 && levelType != 3) {
                        // Two cached 240x256 images, 76 and 77, hold alternate animation frames
                        // and swap every 2 frames. Each is built from mapDataB and bgTiles.
                        if (levelType == 2) {
                            int columns = 16;
                            // 15 columns at both ends of the range: the limit, and the starting
                            // offset 1936.
                            if (mapOffsetX == levelLimits[levelType] || mapOffsetX == 1936) {
                                columns = 15;
                            }
                            if (images[76] == null) {
                                images[76] = Image.createImage(240, 256);
                                Graphics layer;
                                (layer = images[76].getGraphics()).setColor(0, 0, 0);
                                layer.fillRect(0, 0, 240, 256);
                                buildTileImage(76, columns, 15, 71, mapDataB, mapOffsetX);
                                buildTileImage(76, columns, 15, 70, this.bgTiles, mapOffsetX);
                            } else if (mapOffsetX / 16 != currentLevel2 / 16) {
                                updateTileImage(76, columns, 15, 71, mapDataB, mapOffsetX, bgOffset);
                                updateTileImage(76, columns, 15, 70, this.bgTiles, mapOffsetX, bgOffset);
                            }
                            if (images[77] == null) {
                                images[77] = Image.createImage(240, 256);
                                Graphics layer;
                                (layer = images[77].getGraphics()).setColor(0, 0, 0);
                                layer.fillRect(0, 0, 240, 256);
                                buildTileImage(77, columns, 15, 72, mapDataB, mapOffsetX);
                                buildTileImage(77, columns, 15, 70, this.bgTiles, mapOffsetX);
                            } else if (mapOffsetX / 16 != currentLevel2 / 16) {
                                updateTileImage(77, columns, 15, 72, mapDataB, mapOffsetX, bgOffset);
                                updateTileImage(77, columns, 15, 70, this.bgTiles, mapOffsetX, bgOffset);
                            }
                            // Crossing a tile row moves the wrap point 16 px back: (240 + 240) %
                            // 256 = 224, then 208.
                            if (mapOffsetX / 16 != currentLevel2 / 16) {
                                bgOffset = (bgOffset + 240) % 256;
                                currentLevel2 = mapOffsetX;
                            }
                            drawWrappedVertical(backGraphics, 76 + frame / 2 % 2, 0, 0, 240, 256, mapOffsetX, bgOffset);
                            // For offsets up to 224, a black band of 224 - offset px covers the
                            // area past the map. Offset 100 gives 124 px.
                            if (mapOffsetX <= 224) {
                                backGraphics.setColor(0);
                                backGraphics.fillRect(offsetX2 + 0, offsetY2 + 0, 240, 224 - mapOffsetX);
                            }
                            if (phase >= 0) {
                                backGraphics.drawImage(images[68], offsetX2 + 80, offsetY2 + 80, 20);
                                backGraphics.drawImage(images[69], offsetX2 + 0, offsetY2 + 96, 20);
                                drawRegion(backGraphics, 69, 160, 96, 0, 0, 80, 128, 2);
                                if (!cutscene) {
                                    backGraphics.drawImage(images[73], offsetX2 + 80, offsetY2 + 128, 20);
                                    drawRegion(backGraphics, 73, 120, 128, 0, 0, 40, 96, 2);
                                    backGraphics.drawImage(images[74], offsetX2 + 40, offsetY2 + 19, 20);
                                    drawRegion(backGraphics, 74, 120, 19, 0, 0, 80, 88, 2);
                                }
                            }
                        } else if (levelType == 4) {
                            // The far strip moves at a quarter speed over a 480 px image. Up to
                            // 240 px into the image one blit covers the view; beyond that it
                            // splits in two. At 300, 180 px come from x 300 and the remaining 60
                            // px from x 0, drawn at screen x 180.
                            int farScroll = mapOffsetX / 4;
                            backGraphics.setColor(0, 0, 0);
                            backGraphics.fillRect(offsetX2 + 0, offsetY2 + 0, 240, 240);
                            if (farScroll % 480 <= 240) {
                                drawRegion(backGraphics, 78, 0, 54, farScroll % 480, 0, 240, 64, 0);
                            } else {
                                drawRegion(backGraphics, 78, 0, 54, farScroll % 480, 0, 480 - farScroll % 480, 64, 0);
                                drawRegion(backGraphics, 78, 480 - farScroll % 480, 54, 0, 0, farScroll % 480 - 240, 64, 0);
                            }
                            if (mapOffsetX > 1584) {
                                int waveFrame = frame / 3 % 2;
                                drawRegion(backGraphics, 82, 1824 - mapOffsetX, 192, 0, waveFrame * 64, 128, 64, 0);
                                drawRegion(backGraphics, 82, 1952 - mapOffsetX, 192, 0, waveFrame * 64, 128, 64, 0);
                                drawRegion(backGraphics, 82, 2080 - mapOffsetX, 192, 0, waveFrame * 64, 128, 64, 0);
                            }
                            // bgTiles is 15 rows, so the 4470-byte file gives rows of 298 tiles.
                            int rowLength = this.bgTiles.length / 15;
                            for (int row = 0; row < 15; row++) {
                                for (int col = 0; col < 16 - mapOffsetX / levelLimits[levelType]; col++) {
                                    int tile;
                                    if ((tile = this.bgTiles[row * rowLength + col + mapOffsetX / 16] & 0xff) != 0) {
                                        int drawX = col * 16 - mapOffsetX % 16;
                                        int drawY = row * 16;
                                        int sourceX = tile % 16 * 16;
                                        int sourceY = tile / 16 * 16;
                                        drawTile(backGraphics, 79, drawX, drawY, sourceX, sourceY, 16, 16);
                                    }
                                }
                            }
                            // The 2x16 tiles of mapDataB (32 bytes) sit at map x 1840. On
                            // alternate 3-frame periods they use the tile 14 further on.
                            if (mapOffsetX > 1600) {
                                for (int row = 0; row < 2; row++) {
                                    for (int col = 0; col < 16; col++) {
                                        int tile;
                                        if ((tile = mapDataB[row * 16 + col] & 0xff) != 0) {
                                            if (frame / 3 % 2 == 0) {
                                                tile += 14;
                                            }
                                            int drawX = 1840 + col * 16 - mapOffsetX;
                                            int drawY = 208 + row * 16;
                                            int sourceX = tile % 16 * 16;
                                            int sourceY = tile / 16 * 16;
                                            drawTile(backGraphics, 51, drawX, drawY, sourceX, sourceY, 16, 16);
                                        }
                                    }
                                }
                            }
                            if (mapOffsetX > 4480) {
                                backGraphics.drawImage(images[80], offsetX2 + (4720 - mapOffsetX), offsetY2 + 110, 20);
                            }
                        } else if (levelType == 5) {
                            // The backdrop repeats every 144 px at a quarter speed. Each block is
                            // image 86 at x 0 plus a region of it drawn with transform 2 at x 72.
                            int farScroll = mapOffsetX / 4;
                            for (int column = 0; column < 3; column++) {
                                for (int row = 0; row < 3; row++) {
                                    backGraphics.drawImage(images[86], offsetX2 + (0 - farScroll % 144 + 144 * column), offsetY2 + row * 112, 20);
                                    drawRegion(backGraphics, 86, 72 - farScroll % 144 + 144 * column, row * 112, 0, 0, 72, 112, 2);
                                }
                            }
                            int rowLength = this.bgTiles.length / 15;
                            for (int row = 0; row < 15; row++) {
                                for (int col = 0; col < 16 - mapOffsetX / levelLimits[levelType]; col++) {
                                    int tile;
                                    if ((tile = this.bgTiles[row * rowLength + col + mapOffsetX / 16] & 0xff) != 0) {
                                        // Tiles 172-173 alternate with 174-175 every 2 frames.
                                        if (tile >= 172 && tile < 174) {
                                            tile += frame / 2 % 2 << 1;
                                        }
                                        int drawX = col * 16 - mapOffsetX % 16;
                                        int drawY = row * 16;
                                        int sourceX = tile % 16 * 16;
                                        int sourceY = tile / 16 * 16;
                                        drawTile(backGraphics, 87, drawX, drawY, sourceX, sourceY, 16, 16);
                                    }
                                }
                            }
                        } else if (levelType == 6) {
                            // Cached 256x240 image used as a horizontal ring. When the offset
                            // crosses a tile column, the column at bgOffset is cleared and
                            // redrawn, then bgOffset advances 16 px mod 256.
                            if (images[93] == null) {
                                images[93] = Image.createImage(256, 240);
                                Graphics layer;
                                (layer = images[93].getGraphics()).setColor(0, 0, 0);
                                layer.fillRect(0, 0, 256, 240);
                                fillTileImage(93, 0, 0, 256, 240, 15, 16 - mapOffsetX / levelLimits[levelType], 89, this.bgTiles, mapOffsetX);
                            } else if (mapOffsetX / 16 != currentLevel2 / 16) {
                                Graphics layer;
                                (layer = images[93].getGraphics()).setColor(0, 0, 0);
                                layer.fillRect(bgOffset, 0, 16, 240);
                                updateTileColumn(93, 0, 0, 256, 240, 15, 16 - mapOffsetX / levelLimits[levelType], 89, this.bgTiles, mapOffsetX, bgOffset);
                                bgOffset = (bgOffset + 16) % 256;
                                currentLevel2 = mapOffsetX;
                            }
                            int rowLength = this.bgTiles.length / 15;
                            images[93].getGraphics();
                            drawWrappedHorizontal(backGraphics, 93, 0, 0, 256, 240, mapOffsetX, bgOffset);
                            for (int row = 0; row < 15; row++) {
                                for (int col = 0; col < 16 - mapOffsetX / levelLimits[levelType]; col++) {
                                    int tile = this.bgTiles[row * rowLength + col + mapOffsetX / 16] & 0xff;
                                    // Tiles 154-167 animate by being drawn again over the cached
                                    // image with 0, 14 or 28 added, changing every frame.
                                    if (levelType == 6 && tile >= 154 && tile < 168) {
                                        int animated = tile + frame % 3 * 14;
                                        int drawX = col * 16 - mapOffsetX % 16;
                                        int drawY = row * 16;
                                        int sourceX = animated % 16 * 16;
                                        int sourceY = animated / 16 * 16;
                                        drawTile(backGraphics, 89, drawX, drawY, sourceX, sourceY, 16, 16);
                                    }
                                }
                            }
                            if (!cutscene) {
                                backGraphics.drawImage(images[92], offsetX2 + (3760 - mapOffsetX), offsetY2 + 136, 20);
                            }
                        } else if (levelType == 7) {
                            // Two parallax speeds: the wall image 101 at a quarter of the map
                            // speed, the swinging images at half.
                            int farScroll = mapOffsetX / 4;
                            int midScroll = mapOffsetX / 2;
                            if (images[101] == null) {
                                images[101] = Image.createImage(64, 240);
                                Graphics layer;
                                (layer = images[101].getGraphics()).setColor(0, 0, 0);
                                layer.fillRect(0, 0, 64, 240);
                                fillTileImage(101, 0, 0, 64, 240, 15, 4, 94, this.bgTiles, 0);
                            }
                            for (int column = 0; column < 5; column++) {
                                backGraphics.drawImage(images[101], offsetX2 + (0 - farScroll % 64 + 64 * column), offsetY2 + 0, 20);
                            }
                            for (int column = 0; column < 4; column++) {
                                // Triangle wave from 0 to 100. With animTimer 10, column 0 and
                                // scroll 0 the value is 40 and the swing is 40. With animTimer 30
                                // it is 120, which is 20 mirrored to 80 because 120 / 100 is odd.
                                int swing = (animTimer + (column + midScroll / 64) * 30 << 2) % 100;
                                if ((animTimer + (column + midScroll / 64) * 30 << 2) / 100 % 2 == 1) {
                                    swing = 100 - swing;
                                }
                                backGraphics.drawImage(images[95], offsetX2 + (40 - midScroll % 64 + 64 * column), offsetY2 + (-160 + swing), 20);
                                drawRegion(backGraphics, 95, 40 - midScroll % 64 + 64 * column, 40 + swing, 0, 0, 32, 200, 1);
                            }
                            // mapDataB is 15 rows, so the 2640-byte file gives rows of 176 tiles.
                            // Tiles 186-190 cycle through 3 sets 5 apart, every 2 frames.
                            int rowLength = mapDataB.length / 15;
                            for (int row = 0; row < 15; row++) {
                                for (int col = 0; col < 16 - mapOffsetX / levelLimits[levelType]; col++) {
                                    int tile;
                                    if ((tile = mapDataB[row * rowLength + col + mapOffsetX / 16] & 0xff) != 0) {
                                        if (tile >= 186 && tile < 191) {
                                            tile += frame / 2 % 3 * 5;
                                        }
                                        int drawX = col * 16 - mapOffsetX % 16;
                                        int drawY = row * 16;
                                        int sourceX = tile % 16 * 16;
                                        int sourceY = tile / 16 * 16;
                                        drawTile(backGraphics, 96, drawX, drawY, sourceX, sourceY, 16, 16);
                                    }
                                }
                            }
                            if (phase < 2) {
                                backGraphics.drawImage(images[100], offsetX2 + (610 - mapOffsetX), offsetY2 + 124, 20);
                            }
                            if (mapOffsetX > 2440) {
                                backGraphics.drawImage(images[97], offsetX2 + (2697 - mapOffsetX), offsetY2 + 25, 20);
                                drawRegion(backGraphics, 97, 2697 - mapOffsetX, 146, 0, 0, 119, 73, 1);
                                backGraphics.drawImage(images[98], offsetX2 + (2722 - mapOffsetX), offsetY2 + 98, 20);
                                if (!cutscene) {
                                    backGraphics.drawImage(images[99], offsetX2 + (2796 - mapOffsetX), offsetY2 + 71, 20);
                                    drawRegion(backGraphics, 99, 2796 - mapOffsetX, 159, 0, 0, 14, 13, 1);
                                }
                            }
                        }
                    } else {
                        // room stages are redrawn only when the room changes
                        if (images[66] == null || mapOffsetX != currentLevel2) {
                            // mapOffsetX is a room index in these stages. Image 66 holds the whole
                            // room and is rebuilt only when the index changes.
                            if (images[66] == null) {
                                images[66] = Image.createImage(240, 240);
                            }
                            Graphics layer;
                            (layer = images[66].getGraphics()).setColor(0, 0, 0);
                            layer.fillRect(0, 0, 240, 240);
                            // Rooms valued below 4 use the 15x15 frame from bgTiles (225 bytes)
                            // plus one of four 13x10 interiors. A room valued 4 uses bufferB with
                            // tileset 64.
                            if (collisionMap[mapOffsetX] < 4) {
                                fillTileImage(66, 0, 0, 240, 240, 15, 15, 58, this.bgTiles, 0);
                            } else {
                                overlayTileImage(66, 0, 0, 240, 240, 15, 15, 64, bufferB, 0);
                            }
                            if (collisionMap[mapOffsetX] == 0) {
                                overlayTileImage(66, 16, 32, 208, 160, 10, 13, 60, mapDataB, 0);
                            } else if (collisionMap[mapOffsetX] == 1) {
                                // Building a room valued 1 clears a bgOffset of 1, which stops
                                // image 59 below from being drawn.
                                if (bgOffset == 1) {
                                    bgOffset = 0;
                                }
                                overlayTileImage(66, 16, 32, 208, 160, 10, 13, 61, layerBack2, 0);
                            } else if (collisionMap[mapOffsetX] == 2) {
                                overlayTileImage(66, 16, 32, 208, 160, 10, 13, 62, layerBack3, 0);
                            } else if (collisionMap[mapOffsetX] == 3) {
                                overlayTileImage(66, 16, 32, 208, 160, 10, 13, 63, levelData, 0);
                            }
                            if (mapOffsetX != currentLevel2) {
                                currentLevel2 = mapOffsetX;
                            }
                        }
                        // Drawn through bufferGraphics, which is the same object as backGraphics.
                        this.bufferGraphics.drawImage(images[66], offsetX2 + 0, offsetY2 + 0, 20);
                        if (images[66] != null) {
                            if (bgOffset == 1) {
                                backGraphics.drawImage(images[59], offsetX2 + 88, offsetY2 + 64, 20);
                                drawRegion(backGraphics, 59, 120, 64, 0, 0, 33, 45, 2);
                            }
                            if (collisionMap[mapOffsetX] == 4) {
                                // The flame tiles cycle through 3 frames.
                                int fireFrame = frame % 3;
                                if (levelType == 1) {
                                    drawTile(backGraphics, 64, 80, 96, (88 + fireFrame) % 16 * 16, (88 + fireFrame) / 16 * 16, 16, 16);
                                    drawRegion(backGraphics, 64, 144, 96, (88 + fireFrame) % 16 * 16, (88 + fireFrame) / 16 * 16, 16, 16, 2);
                                    drawTile(backGraphics, 64, 64, 112, (94 + fireFrame) % 16 * 16, (94 + fireFrame) / 16 * 16, 16, 16);
                                    drawRegion(backGraphics, 64, 160, 112, (94 + fireFrame) % 16 * 16, (94 + fireFrame) / 16 * 16, 16, 16, 2);
                                    drawTile(backGraphics, 64, 112, 160, (91 + fireFrame) % 16 * 16, (91 + fireFrame) / 16 * 16, 16, 16);
                                    drawSpriteFrame(backGraphics, 36, frame % 2, 120, 32, 0);
                                } else if (levelType == 3) {
                                    for (int k = 0; k < 5; k++) {
                                        drawTile(backGraphics, 64, 32 + k * 16, 176, (63 + k + fireFrame * 5) % 16 * 16,
                                                (63 + k + fireFrame * 5) / 16 * 16, 16, 16);
                                        drawRegion(backGraphics, 64, 192 - k * 16, 176, (63 + k + fireFrame * 5) % 16 * 16,
                                                (63 + k + fireFrame * 5) / 16 * 16, 16, 16, 2);
                                    }
                                }
                            }
                        }
                    }
                    // In stage type 3, cameraX -1 marks a freshly entered room. In a room valued 0
                    // it becomes 0, and the slot step below turns that into 100.
                    if (levelType == 3) {
                        if (cameraX == -1 && collisionMap[mapOffsetX] == 0) {
                            cameraX = 0;
                        }
                    } else if (levelType != 4 && levelType != 7) {
                        if (levelType == 5 && phase >= 0 && (!cutscene || completionTimer < 1)) {
                            backGraphics.drawImage(images[88], offsetX2 + (levelLimits[levelType] - mapOffsetX + 224), offsetY2 + 116, 20);
                        }
                    } else if (pauseTimer == 30) {
                        pauseTimer = 0;
                        updateProjectiles(0);
                    }
                    if (!paused && !bannerShowing && !hasResult()) {
                        // Clear sequence, counted by completionTimer. At 0 it starts music and a
                        // shake. From 0 to 25 it spawns effects every 5 frames. At 48 it checks
                        // the medal, at 49 it changes the music, after 48 the player walks out,
                        // and after 179 the next stage follows.
                        if (cutscene) {
                            if (completionTimer == 0) {
                                dialogDone = false;
                                setNextMusic(3);
                                if (levelType != 7) {
                                    updateProjectiles(0);
                                }
                                if (levelType != 4 && levelType != 5) {
                                    startShake(2, 30, 2);
                                } else {
                                    startShake(2, 10, 2);
                                }
                            }
                            if (completionTimer < 24 + exitDelay) {
                                if (levelType == 0) {
                                    switch (completionTimer) {
                                        case 0:
                                            for (int k = 0; k < 15; k++) {
                                                // Frame 0 of stage type 0 clears 15 collision
                                                // entries starting at tile column offset / 16 + 9.
                                                collisionMap[mapOffsetX / 16 + 9 + k] = 0;
                                            }
                                            collisionMap[mapOffsetX / 16 + 1 + 14] = 0;
                                            spawnScatter(30, mapOffsetX + 138, 34, 100, 200, 1);
                                            break;
                                        case 5:
                                        case 10:
                                        case 15:
                                        case 20:
                                        case 25:
                                            spawnScatter(30, mapOffsetX + 138, 34, 100, 200, 1);
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (levelType != 1 && levelType != 3) {
                                    if (levelType == 2) {
                                        switch (completionTimer) {
                                            case 0:
                                            case 5:
                                            case 10:
                                            case 15:
                                            case 20:
                                            case 25:
                                                spawnScatter(20, 70, 45, 100, 160, 1);
                                                break;
                                            default:
                                                break;
                                        }
                                    } else if (levelType == 5) {
                                        switch (completionTimer) {
                                            case 0:
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 4:
                                                // Type 5 stamps one tile region over image 88 for
                                                // frames 0-4 and another at frame 5.
                                                drawTileImage(88, 224, 116, 14, 47, 0, 18);
                                                break;
                                            case 5:
                                                drawTileImage(88, 224, 116, 14, 24, 0, 41);
                                                break;
                                            default:
                                                break;
                                        }
                                    } else if (levelType == 6) {
                                        switch (completionTimer) {
                                            case 0:
                                            case 5:
                                            case 10:
                                            case 15:
                                            case 20:
                                            case 25:
                                                spawnScatter(20, mapOffsetX + 160, 0, 80, 180, 1);
                                                break;
                                            default:
                                                break;
                                        }
                                    } else if (levelType == 7) {
                                        switch (completionTimer) {
                                            case 0:
                                            case 5:
                                            case 10:
                                            case 15:
                                            case 20:
                                            case 25:
                                                spawnScatter(30, mapOffsetX + 120, 27, 120, 180, 0);
                                                break;
                                            case 26:
                                                updateProjectiles(0);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } else {
                                    switch (completionTimer) {
                                        case 0:
                                        case 5:
                                        case 10:
                                        case 15:
                                        case 20:
                                        case 25:
                                            spawnScatter(40, 30, 25, 180, 160, 1);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else if (completionTimer == 24 + exitDelay) {
                                // A medal is awarded only with bonusEnabled: 2 when the stage's
                                // condition holds, otherwise 1. Stages 3 and 8 check hasShield, 6
                                // checks hasSpecial and 19 checks ammo below 4.
                                if (bonusEnabled) {
                                    if (stageIndex != 3 && stageIndex != 8) {
                                        if (stageIndex == 6) {
                                            if (hasSpecial) {
                                                medal = 2;
                                            } else {
                                                medal = 1;
                                            }
                                        } else if (stageIndex == 19) {
                                            if (ammo < 4) {
                                                medal = 2;
                                            } else {
                                                medal = 1;
                                            }
                                        }
                                    } else if (hasShield) {
                                        medal = 2;
                                    } else {
                                        medal = 1;
                                    }
                                }
                            } else if (completionTimer == 25 + exitDelay) {
                                if (playerData[playerIndex][3] <= 5) {
                                    playerData[playerIndex][3] = 0;
                                }
                                if (levelType == 7) {
                                    setNextMusic(11);
                                } else {
                                    setNextMusic(2);
                                }
                            } else if (completionTimer > 24 + exitDelay && playerData[playerIndex][3] < 6) {
                                // Walk-out facing: in rooms, and in type 2 right of x 120, the
                                // player faces 1. Everywhere else the player faces 0.
                                if (levelType == 2 && playerData[playerIndex][1] > 120 || levelType == 1 || levelType == 3) {
                                    playerData[playerIndex][4] = 1;
                                    playerData[playerIndex][5] = 4;
                                } else {
                                    playerData[playerIndex][4] = 0;
                                    playerData[playerIndex][5] = 0;
                                }
                                if (levelType == 7) {
                                    if (completionTimer != 120 + exitDelay && completionTimer > 120 + exitDelay
                                            && completionTimer <= 131 + exitDelay) {
                                    }
                                } else {
                                    playerData[playerIndex][11] = 1;
                                    if (levelType == 2 && playerData[playerIndex][3] == 0 && playerData[playerIndex][1] > 104
                                            && playerData[playerIndex][1] < 136) {
                                        playerData[playerIndex][3] = 3;
                                        playerData[playerIndex][6] = 1;
                                    } else if (levelType != 1 && levelType != 3 || pauseTimer != 10 || playerData[playerIndex][3] != 0) {
                                        if (levelType != 2 || playerData[playerIndex][3] != 3) {
                                            // Walk-out step: 4 * (1 - 2 * facing) gives +4 for
                                            // facing 0 and -4 for facing 1.
                                            playerData[playerIndex][1] += 4 * (1 - (playerData[playerIndex][4] << 1));
                                        }
                                    } else {
                                        playerData[playerIndex][11] = 0;
                                        playerData[playerIndex][2] -= 4;
                                        playerData[playerIndex][4] = 0;
                                        playerData[playerIndex][5] = 0;
                                    }
                                    if (levelType == 0) {
                                        if (playerData[playerIndex][1] < 240
                                                && getTileCost(mapOffsetX + playerData[playerIndex][1], playerData[playerIndex][2], 0, -1, -1) == 100) {
                                            playerData[playerIndex][3] = 2;
                                        }
                                    } else if (levelType == 2) {
                                        if (playerData[playerIndex][2] >= 172 && playerData[playerIndex][6] > 9) {
                                            playerData[playerIndex][10] = 0;
                                        }
                                    } else if (levelType == 1 || levelType == 3) {
                                        // Reaching x 16 in a room pins the player there and sets
                                        // pauseTimer to 10, which switches to the rise above. y
                                        // stops at -50.
                                        if (playerData[playerIndex][1] <= 16) {
                                            playerData[playerIndex][1] = 16;
                                            pauseTimer = 10;
                                        }
                                        if (playerData[playerIndex][2] < -50) {
                                            playerData[playerIndex][2] = -50;
                                        }
                                    }
                                    // x stops at 260, at most 20 px past the play field.
                                    if (playerData[playerIndex][1] > 260) {
                                        playerData[playerIndex][1] = 260;
                                    }
                                }
                            }
                            completionTimer++;
                        }
                        // Actors, spawns and the rank load advance inside the same gate as the
                        // player.
                        updateActors();
                        spawnEnemies();
                        updateRankLoad();
                    }
                    // Room stages in a room valued 0 run every slot except effects, then redraw
                    // two 65x47 parts of image 66 on top, so those parts cover actors behind them.
                    if (levelType != 1 && levelType != 3 || collisionMap[mapOffsetX] != 0 || gameState != 7) {
                        runAllSlots();
                    } else {
                        runSlotsExceptEffects();
                        // One-time trigger: stage 1 at phase 0, or stage 3 at cameraX 0, moves to
                        // phase 1 and cameraX 100, sets lockedOn and starts effects.
                        if (levelType == 1 && phase == 0 || levelType == 3 && cameraX == 0) {
                            phase = 1;
                            cameraX = 100;
                            lockedOn = true;
                            updateProjectiles(0);
                            spawnScatter(12, 80, 60, 80, 60, 1);
                            startShake(1, 10, 2);
                        }
                        if (levelType == 1 || levelType == 3) {
                            drawTile(backGraphics, 66, 23, 64, 23, 64, 65, 47);
                            drawTile(backGraphics, 66, 152, 64, 152, 64, 65, 47);
                        }
                    }
                    if (levelType == 1 && collisionMap[mapOffsetX] == 4) {
                        backGraphics.drawImage(images[65], offsetX2 + 0, offsetY2 + 220, 20);
                        drawRegion(backGraphics, 65, 208, 220, 0, 0, 32, 20, 2);
                    } else if (levelType == 3 && collisionMap[mapOffsetX] == 4) {
                        int leftY = 206;
                        int rightY = 206;
                        // After 24 frames of the clear sequence, the left piece follows the
                        // player's y minus 10.
                        if (completionTimer > 24) {
                            leftY = playerData[playerIndex][2] - 10;
                        }
                        drawRegion(backGraphics, 67, 0, leftY, 0, 0, 32, 23, 0);
                        drawRegion(backGraphics, 67, 208, rightY, 0, 0, 32, 23, 2);
                    }
                    if ((levelType == 1 || levelType == 3) && collisionMap[mapOffsetX] == 0
                            && (levelType == 1 && phase == -1 || levelType == 3 && cameraX % 100 != 0)) {
                        drawSpriteFrame(backGraphics, 30, frame % 2, 120, 140, 0);
                        drawSpriteFrame(backGraphics, 30, frame % 2, 120, 156, 0);
                    }
                    drawHero();
                    if (levelType == 4 && mapOffsetX > 4502) {
                        backGraphics.drawImage(images[81], offsetX2 + (4742 - mapOffsetX), offsetY2 + 127, 20);
                    }
                    if ((levelType == 1 || levelType == 3) && collisionMap[mapOffsetX] == 0) {
                        drawForeground();
                    }
                    // State 5 lasts one frame before going back to state 4.
                    if (playerData[playerIndex][3] == 5) {
                        playerData[playerIndex][3] = 4;
                    }
                    // The state timer is cleared in states 0-5 except the jump, so the jump check
                    // on index 6 == 0 can pass again.
                    if (playerData[playerIndex][3] != 3 && playerData[playerIndex][6] != 0 && playerData[playerIndex][3] <= 5) {
                        playerData[playerIndex][6] = 0;
                    }
                    // Index 9 counts play frames up to 30, and index 7 is set when it gets there.
                    if (!paused && !bannerShowing && playerData[playerIndex][9] < 30 && !hasResult()) {
                        playerData[playerIndex][9]++;
                        if (playerData[playerIndex][9] == 30) {
                            playerData[playerIndex][7] = 1;
                        }
                    }
                    // The score stops at 9999900, which fits the 7-digit display.
                    if (score3 > 9999900) {
                        score3 = 9999900;
                    }
                    if (score3 > highScore) {
                        highScore = score3;
                    }
                    if (score3 >= 200000 && !hasHonor(2)) {
                        unlockHonor(2);
                    }
                    // scripted scrolling and boss triggers per stage
                    if (!paused && !bannerShowing && !hasResult()) {
                        if (levelType == 0) {
                            // From 2976 the map scrolls itself 4 px per frame up to the limit
                            // while the player is pushed back 4 px, so the player keeps the same
                            // screen position.
                            if (mapOffsetX >= 2976 && mapOffsetX < levelLimits[levelType]) {
                                mapOffsetX += 4;
                                if (playerData[playerIndex][1] > 12) {
                                    playerData[playerIndex][1] -= 4;
                                }
                                // Checking 4 px ahead fires on the last scroll step. Without item
                                // 0, the GameMenu purchase (state 101) opens there.
                                if (mapOffsetX + 4 > levelLimits[levelType] && !game2.isUnlocked(0)) {
                                    checkMusic();
                                    firstAction = true;
                                    game2.startPurchase(0);
                                    gameState = 101;
                                }
                            }
                            if (mapOffsetX == levelLimits[levelType]) {
                                phase = 0;
                            }
                            if (cutscene && completionTimer > 24 + exitDelay && gameState == 7) {
                                backGraphics.drawImage(images[53], offsetX2 + (3248 - mapOffsetX), offsetY2 + 158, 20);
                            }
                        } else if (levelType == 1) {
                            if (pauseTimer == 4 && collisionMap[mapOffsetX] == 4) {
                                addSlot(56, 76, 60, 0, 0, 0);
                                pauseTimer = 5;
                            }
                        } else if (levelType == 2) {
                            // Type 2 scrolls toward lower offsets: from 96 down to the limit, 8 px
                            // per frame.
                            if (mapOffsetX <= 96 && mapOffsetX > levelLimits[levelType]) {
                                mapOffsetX -= 8;
                                if (playerData[playerIndex][6] < 8) {
                                    playerData[playerIndex][2] += 8;
                                }
                            }
                            if (mapOffsetX == levelLimits[levelType] && phase == -1) {
                                phase = 0;
                                addSlot(23, 120, 96, 0, 0, 0);
                            }
                        } else if (levelType == 3) {
                            if (pauseTimer == 3 && collisionMap[mapOffsetX] == 4) {
                                addSlot(63, 96, 48, 0, 0, 0);
                                addSlot(63, 144, 48, 0, 40, 0);
                                pauseTimer = 20;
                            }
                        } else if (levelType == 4) {
                            if (mapOffsetX >= 4480 && mapOffsetX < levelLimits[levelType]) {
                                mapOffsetX += 4;
                                if (playerData[playerIndex][1] > 12) {
                                    playerData[playerIndex][1] -= 4;
                                }
                            }
                            if (mapOffsetX == levelLimits[levelType] && phase == -1) {
                                phase = 0;
                                addSlot(40, 4592, 28, 0, 0, 0);
                            }
                        } else if (levelType == 5) {
                            if (mapOffsetX >= 2960 && mapOffsetX < levelLimits[levelType]) {
                                mapOffsetX += 4;
                                if (playerData[playerIndex][1] > 12) {
                                    playerData[playerIndex][1] -= 4;
                                }
                            }
                            if (mapOffsetX == 2816) {
                                phase = 0;
                            }
                            if (phase == 0 && mapOffsetX == 2992) {
                                phase = 1;
                                addSlot(29, 3250, 176, 1, 0, 0);
                            }
                        } else if (levelType == 6) {
                            if (mapOffsetX >= 3504 && mapOffsetX < levelLimits[levelType]) {
                                mapOffsetX += 4;
                                if (playerData[playerIndex][1] > 12) {
                                    playerData[playerIndex][1] -= 4;
                                }
                            }
                            if (mapOffsetX == levelLimits[levelType]) {
                                phase = 1;
                            }
                            if (phase == -1 && mapOffsetX == 3536) {
                                phase = 0;
                                addSlot(47, 3776, 112, 0, 0, 0);
                            }
                        } else if (levelType == 7) {
                            if (phase == -1 && mapOffsetX == 384) {
                                phase = 0;
                                addSlot(30, 649, 0, 0, 0, 0);
                            } else if (mapOffsetX >= 432 && mapOffsetX < 512) {
                                mapOffsetX += 4;
                                if (playerData[playerIndex][1] > 36) {
                                    playerData[playerIndex][1] -= 4;
                                }
                                if (mapOffsetX == 512) {
                                    phase = 1;
                                }
                            } else if (mapOffsetX == 2448) {
                                phase = 3;
                            } else if (mapOffsetX >= 2464 && mapOffsetX < levelLimits[levelType]) {
                                mapOffsetX += 4;
                                if (playerData[playerIndex][1] > 12) {
                                    playerData[playerIndex][1] -= 4;
                                }
                                if (mapOffsetX == levelLimits[levelType]) {
                                    phase = 5;
                                }
                            }
                            // phase 3, set at 2448 or by a time-attack start, places the five boss
                            // slots once and moves on to 4.
                            if (phase == 3) {
                                phase = 4;
                                addSlot(34, 2734, 85, 0, 0, 5);
                                addSlot(35, 2726, 51, 0, -40, 0);
                                addSlot(35, 2767, 51, 0, -44, 0);
                                addSlot(35, 2726, 172, 1, -40, 0);
                                addSlot(35, 2767, 172, 1, -44, 0);
                            }
                        }
                    }
                    if (levelType == 4) {
                        drawParticles(backGraphics, 2, 240, offsetY2 + 240, mapOffsetX, 0, 0, 0);
                    }
                    if (!paused && !bannerShowing && !hasResult()) {
                        // spawnTick wraps at hudY, which stage setup keeps at 24 or more. frame
                        // wraps at 24, a multiple of 2, 3, 4 and 8, so every frame / n cycle used
                        // in drawing stays regular.
                        this.spawnTick = (this.spawnTick + 1) % hudY;
                        frame = (frame + 1) % 24;
                        animTimer++;
                    }
                    if (cutscene) {
                        if (levelType == 7) {
                            // The last stage ends after 131 + 48 frames, when difficulty is 0 or
                            // forceMenu is set. It leads to the ending (state 12), or to the
                            // time-attack result (state 13) with animRow 8.
                            if (completionTimer > 131 + exitDelay && (difficulty == 0 || difficulty > 0 && forceMenu)) {
                                if (fallFlag) {
                                    gameState = 13;
                                    animRow = 8;
                                    animFrame = 8;
                                    stateChanged = true;
                                    cursorX = 1;
                                } else {
                                    gameState = 12;
                                    stateChanged = true;
                                }
                                if (maxLevelReached != 8) {
                                    maxLevelReached = 8;
                                    saveProgress();
                                }
                                if (levelType == 7) {
                                    if (!hasHonor(0)) {
                                        unlockHonor(0);
                                    }
                                    if (fallFlag && !hasHonor(3)) {
                                        unlockHonor(3);
                                    }
                                    if (!fallFlag && flagChanged && !hasHonor(4)) {
                                        unlockHonor(4);
                                    }
                                }
                                // Stage type wraps to 0 after the last stage.
                                levelType = (levelType + 1) % 8;
                                cursor++;
                                currentLevel = 8;
                                cheatEnabled = true;
                                saveGame();
                            }
                        } else if (completionTimer > 131 + exitDelay && (difficulty == 0 || difficulty > 0 && forceMenu)) {
                            // Without item 0 the purchase screen comes first, and the break leaves
                            // the switch here.
                            if (!game2.isUnlocked(0)) {
                                checkMusic();
                                game2.startPurchase(0);
                                gameState = 101;
                                break;
                            }
                            gameState = 11;
                            jumpFlag = false;
                            bossAlive = true;
                            stateChanged = true;
                            dropping = false;
                            // Index 0 is capped at 99 between stages.
                            if (playerData[playerIndex][0] > 99) {
                                playerData[playerIndex][0] = 99;
                            }
                            if (maxLevelReached < levelType + 1) {
                                maxLevelReached = (byte) (levelType + 1);
                                saveProgress();
                            }
                            if (levelType == 7 && fallFlag) {
                                gameState = 13;
                                animRow = 8;
                                animFrame = 8;
                                stateChanged = true;
                                cursorX = 1;
                            }
                            if (levelType == 7) {
                                if (!hasHonor(0)) {
                                    unlockHonor(0);
                                }
                                if (fallFlag && !hasHonor(3)) {
                                    unlockHonor(3);
                                }
                                if (flagChanged && !hasHonor(4)) {
                                    unlockHonor(4);
                                }
                            }
                            levelType = (levelType + 1) % 8;
                            // Wrapping back to stage 0 ends the run: cheatEnabled is set and state
                            // 17 shows the closing text.
                            if (levelType == 0) {
                                cheatEnabled = true;
                                gameState = 17;
                            }
                            cursor++;
                            // currentLevel only grows, so replaying an earlier stage does not
                            // shrink the map.
                            if (currentLevel < levelType + 1) {
                                currentLevel = levelType + 1;
                            }
                            saveGame();
                        }
                    }
                    // Black bands cover anything drawn outside the play field with the shifted
                    // offsets, including the shake.
                    backGraphics.setClip(0, 0, screenWidth2, screenHeight2);
                    backGraphics.setColor(0);
                    backGraphics.fillRect(0, 0, offsetX2, screenHeight2 + 1);
                    backGraphics.fillRect(offsetX2 + 240, 0, offsetX2, screenHeight2 + 1);
                    backGraphics.fillRect(0, 0, screenWidth2, offsetY2);
                    backGraphics.fillRect(0, offsetY2 + 240, screenWidth2, offsetY2 + 1);
                    // The layout offsets are restored, so the HUD below uses the unshifted offsets
                    // plus the shake.
                    offsetX2 = savedOffsetX;
                    offsetY2 = savedOffsetY;
                    if (images[111] != null) {
                        this.bufferGraphics.drawImage(images[111], offsetX2 + (0 + shakeOffsetX), offsetY2 + (40 + shakeOffsetY), 20);
                    }
                    if (playerData[playerIndex][10] == 1 || levelType == 2) {
                        drawMiniMap(this.bufferGraphics, 17 + offsetX2, 23 + offsetY2);
                        updateMiniMap();
                    }
                    drawRegion(this.bufferGraphics, 24, 29, 20, 70, 1, 6, 7, 0);
                    drawNumber(playerData[playerIndex][0], 40, 19, 2, 24, 7, 9);
                    drawRegion(this.bufferGraphics, 24, 76, 14, 78, 1, 4, 7, 0);
                    drawRegion(this.bufferGraphics, 24, 112, 14, 84, 1, 6, 7, 0);
                    for (int slot = 0; slot < 2; slot++) {
                        // Slot icon frame is 32 + 2 * (value % 10). The selected slot adds 1 on
                        // alternate 2-frame periods, so it blinks.
                        int iconFrame = 32 + (checkpoint[slot] % 10 << 1);
                        if (slot == mapWidth) {
                            iconFrame += frame / 2 % 2;
                        }
                        drawSpriteFrame(this.bufferGraphics, 2, iconFrame, 97 + 36 * slot, 23, 0);
                    }
                    drawSpriteFrame(this.bufferGraphics, 2, 42, 195, 23, 0);
                    drawRegion(this.bufferGraphics, 24, 213, 20, 70, 1, 6, 7, 0);
                    drawNumber(playerData[playerIndex][13], 224, 19, 1, 24, 7, 9);
                    if (fallFlag) {
                        // Frames become a clock at 71 ms each. 1000 frames give 71000 ms, shown as
                        // 1 min 11 s 000 ms.
                        int minutes = animColumn * 71 / 60000;
                        int seconds = animColumn * 71 % 60000 / 1000;
                        int millis = animColumn * 71 % 1000;
                        drawNumber(minutes, 93, 286, 2, 28, 6, 8);
                        drawRegion(this.bufferGraphics, 28, 104, 286, 60, 0, 6, 8, 0);
                        drawNumber(seconds, 111, 286, 2, 28, 6, 8);
                        drawRegion(this.bufferGraphics, 28, 122, 286, 60, 0, 6, 8, 0);
                        drawNumber(millis, 129, 286, 3, 28, 6, 8);
                    }
                    if (paused) {
                        switch (deathTimer) {
                            case 0:
                                this.bufferGraphics.drawImage(images[0], offsetX2 + 19, offsetY2 + 109, 20);
                                this.bufferGraphics.setColor(94, 93, 104);
                                // The highlight moves 12 px per entry: entry 2 sits at y 147.
                                this.bufferGraphics.fillRect(offsetX2 + 21, offsetY2 + (123 + endTimer * 12), 196, 11);
                                drawRegion(this.bufferGraphics, 25, 96, 123, 0, 0, 59, 59, 0);
                                drawRegion(this.bufferGraphics, 25, 132, 135, (3 - difficulty) * 12, 60, 12, 12, 0);
                                break;
                            case 1:
                                this.bufferGraphics.setColor(0);
                                this.bufferGraphics.fillRect(0, 0, screenWidth2, screenHeight2);
                                this.bufferGraphics.drawImage(images[9], (screenWidth2 - images[9].getWidth()) / 2,
                                        (screenHeight2 - images[9].getHeight()) / 2, 0);
                                break;
                            case 2:
                                this.bufferGraphics.drawImage(images[0], offsetX2 + 19, offsetY2 + 109, 20);
                                drawRegion(this.bufferGraphics, 25, 80, 145, 0, 72, 24, 11, 0);
                                drawRegion(this.bufferGraphics, 25, 104, 145, 0, 36, 59, 12, 0);
                                drawRegion(this.bufferGraphics, 25, 164, 145, 24, 72, 5, 11, 0);
                                break;
                            case 3:
                                this.bufferGraphics.drawImage(images[0], offsetX2 + 19, offsetY2 + 109, 20);
                                drawRegion(this.bufferGraphics, 25, 80, 145, 0, 72, 24, 11, 0);
                                drawRegion(this.bufferGraphics, 25, 104, 145, 0, 48, 48, 12, 0);
                                drawRegion(this.bufferGraphics, 25, 152, 145, 24, 72, 5, 11, 0);
                                break;
                            default:
                                break;
                        }
                    }
                    if (bannerShowing) {
                        // The banner image for alertIndex n is /menu/p27_(n+1).png. It is loaded
                        // on every frame the banner shows.
                        loadImage(27, new StringBuffer().append("/menu/p27_").append(alertIndex + 1).append(".png").toString());
                        switch (alertIndex) {
                            case 0:
                                this.bufferGraphics.drawImage(images[0], offsetX2 + 20, offsetY2 + 120, 20);
                                this.bufferGraphics.drawImage(images[27], offsetX2 + 51, offsetY2 + 145, 20);
                                break;
                            case 1:
                                this.bufferGraphics.drawImage(images[0], offsetX2 + 20, offsetY2 + 120, 20);
                                this.bufferGraphics.drawImage(images[27], offsetX2 + 51, offsetY2 + 152, 20);
                                break;
                            case 2:
                                this.bufferGraphics.drawImage(images[0], offsetX2 + 20, offsetY2 + 90, 20);
                                this.bufferGraphics.drawImage(images[27], offsetX2 + 51, offsetY2 + 122, 20);
                                if (animTick2 / 3 % 2 == 0) {
                                    drawRegion(this.bufferGraphics, 26, 200, 203, 0, 0, 6, 24, 0);
                                    drawRegion(this.bufferGraphics, 26, 220, 203, 0, 0, 6, 24, 2);
                                }
                                break;
                            case 3:
                                this.bufferGraphics.drawImage(images[0], offsetX2 + 20, offsetY2 + 195, 20);
                                this.bufferGraphics.drawImage(images[27], offsetX2 + 51, offsetY2 + 227, 20);
                                break;
                            case 4:
                                this.bufferGraphics.drawImage(images[0], offsetX2 + 20, offsetY2 + 120, 20);
                                this.bufferGraphics.drawImage(images[27], offsetX2 + 51, offsetY2 + 145, 20);
                                if (animTick2 / 3 % 2 == 0) {
                                    drawRegion(this.bufferGraphics, 26, 70, 10, 0, 0, 6, 24, 0);
                                    drawRegion(this.bufferGraphics, 26, 146, 10, 0, 0, 6, 24, 2);
                                }
                                break;
                            case 5:
                                this.bufferGraphics.drawImage(images[0], offsetX2 + 20, offsetY2 + 120, 20);
                                this.bufferGraphics.drawImage(images[27], offsetX2 + 51, offsetY2 + 152, 20);
                                if (animTick2 / 3 % 2 == 0) {
                                    drawRegion(this.bufferGraphics, 26, 179, 11, 0, 0, 6, 24, 0);
                                    drawRegion(this.bufferGraphics, 26, 228, 11, 0, 0, 6, 24, 2);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    if (!cutscene) {
                        if (!paused && !bannerShowing) {
                            drawRegion(this.bufferGraphics, 1, 0, 301, 38, 0, 19, 18, 0);
                            drawRegion(this.bufferGraphics, 1, 221, 301, 57, 0, 19, 18, 0);
                        } else {
                            drawRegion(this.bufferGraphics, 1, 0, 301, 19, 0, 19, 18, 0);
                            drawRegion(this.bufferGraphics, 1, 221, 301, 0, 0, 19, 18, 0);
                        }
                    }
                    if (!paused && !bannerShowing) {
                        // screen flash after a bomb
                        if (frameCounter % 2 == 1) {
                            this.bufferGraphics.setColor(255, 255, 255);
                            this.bufferGraphics.fillRect(offsetX2 + 0, offsetY2 + 0, 240, 320);
                        }
                        updateEffects();
                        if (frameCounter > 0) {
                            frameCounter--;
                        }
                    }
                    long elapsed = System.currentTimeMillis() - lastPaintTime;
                    lastPaintTime = System.currentTimeMillis();
                    drawOverlay(this.bufferGraphics);
                    this.bufferGraphics.setClip(0, 0, screenWidth2, screenHeight2);
                    break;
                }
                // The loading text shows for one frame, then the next paint does the blocking load
                // in state 15 with the text already on screen.
                case 8:
                    this.bufferGraphics.setColor(0, 0, 0);
                    this.bufferGraphics.fillRect(0, 0, screenWidth2, screenHeight2);
                    this.bufferGraphics.setColor(255, 255, 255);
                    this.bufferGraphics.drawString("Đang tải ...", screenWidth2 - font2.stringWidth("Đang tải ...") >> 1,
                            screenHeight2 - fontHeight2 >> 1, 0);
                    gameState = 15;
                    break;
                case 9:
                    // Missing logo images are ignored here. The timeline still runs and loads the
                    // game at frame 18.
                    if (stateChanged) {
                        try {
                            if (iconImages == null) {
                                iconImages = new Image[4];
                            }
                            if (iconImages[0] == null) {
                                iconImages[0] = Image.createImage("/l0");
                            }
                            if (iconImages[1] == null) {
                                iconImages[1] = Image.createImage("/l1");
                            }
                            if (iconImages[2] == null) {
                                iconImages[2] = Image.createImage("/l2");
                            }
                            if (iconImages[3] == null) {
                                iconImages[3] = Image.createImage("/l3");
                            }
                        } catch (Exception ex) {
                        }
                        cameraX = 0;
                        frame = 0;
                        stateChanged = false;
                    }
                    // The logo index steps every 2 frames: 0 from cameraX 2, 1 from 4, 2 from 6,
                    // and 3 from 8 through 17.
                    if (cameraX == 2) {
                        frame = 0;
                    } else if (cameraX == 4) {
                        frame = 1;
                    } else if (cameraX == 6) {
                        frame = 2;
                    } else if (cameraX == 8) {
                        frame = 3;
                    }
                    if (cameraX >= 2) {
                        this.bufferGraphics.drawImage(iconImages[frame], screenWidth2 - iconImages[frame].getWidth() >> 1,
                                screenHeight2 - iconImages[frame].getHeight() >> 1, 0);
                    }
                    cameraX++;
                    if (cameraX == 18) {
                        loadGame();
                        gameState = 1;
                        iconImages[0] = null;
                        iconImages[1] = null;
                        iconImages[2] = null;
                        iconImages[3] = null;
                        stateChanged = true;
                    }
                    break;
                case 11: {
                    // Marker centers for the 8 stages. mapCursor and currentLevel must stay within
                    // 8 entries.
                    int[][] markerPositions = {{107, 134}, {137, 124}, {126, 116}, {118, 102}, {105, 102}, {92, 99}, {74, 98},
                            {54, 93}};
                    if (stateChanged) {
                        mapCursor = 0;
                        // Frees stage images 39-112 before loading the map art. All stage
                        // thumbnails 16-23 load when the player chooses; otherwise only the next
                        // stage's loads.
                        for (int i = 39; i < 113; i++) {
                            images[i] = null;
                        }
                        System.gc();
                        for (int i = 10; i < 16; i++) {
                            loadImage(i, new StringBuffer().append("/menu/p").append(i - 0).append(".png").toString());
                        }
                        loadImage(28, "/menu/p28.png");
                        if (jumpFlag) {
                            for (int i = 16; i <= 23; i++) {
                                loadImage(i, new StringBuffer().append("/menu/p").append(i - 0).append(".png").toString());
                            }
                        } else {
                            loadImage(16 + levelType,
                                    new StringBuffer().append("/menu/p").append(16 + levelType).append(".png").toString());
                            mapCursor = levelType;
                        }
                        cameraX = 0;
                        cycleIndex = 0;
                        stateChanged = false;
                        scrollX = markerPositions[mapCursor][0] << 8;
                        scrollY = markerPositions[mapCursor][1] << 8;
                    }
                    int rightNudge = 0;
                    int leftNudge = 0;
                    if (jumpFlag) {
                        int previousCursor = mapCursor;
                        if (consumeKey(4, true)) {
                            // Wraps over the unlocked stages. currentLevel must be at least 1.
                            mapCursor = (mapCursor + currentLevel - 1) % currentLevel;
                            leftNudge = -3;
                        } else if (consumeKey(8, true)) {
                            mapCursor = (mapCursor + 1) % currentLevel;
                            rightNudge = 3;
                        }
                        // ease the cross-hair towards the selected stage (8.8 fixed point)
                        if (previousCursor != mapCursor) {
                            // Ease over 30 px (7680 in 8.8): the velocity starts at 3072 and slows
                            // by 614 per step. Four steps cover 2765 + 2151 + 1537 + 923 = 7376,
                            // and the snap supplies the rest.
                            scrollVelX = ((markerPositions[mapCursor][0] << 8) - scrollX << 1) / 5;
                            scrollVelY = ((markerPositions[mapCursor][1] << 8) - scrollY << 1) / 5;
                            scrollAccX = (0 - scrollVelX) / 5;
                            scrollAccY = (0 - scrollVelY) / 5;
                            scrollSteps = 5;
                        }
                        // Four eased steps, then the next frame snaps to the exact marker,
                        // dropping the rounding error.
                        if (scrollSteps > 1) {
                            scrollX += scrollVelX + scrollAccX / 2;
                            scrollY += scrollVelY + scrollAccY / 2;
                            scrollVelX += scrollAccX;
                            scrollVelY += scrollAccY;
                            scrollSteps--;
                        } else {
                            scrollX = markerPositions[mapCursor][0] << 8;
                            scrollY = markerPositions[mapCursor][1] << 8;
                        }
                        if (!consumeKey(16, true) && !consumeKey(256, true)) {
                            if (consumeKey(512, true)) {
                                gameState = 1;
                                stateChanged = true;
                            }
                        } else {
                            loadStep = 0;
                            levelType = mapCursor;
                            gameState = 8;
                            stateChanged = true;
                        }
                    } else if (cameraX++ >= 30) {
                        gameState = 8;
                        stateChanged = true;
                    }
                    this.bufferGraphics.drawImage(images[10], offsetX2 + 7, offsetY2 + 7, 20);
                    int markerOffset = 8;
                    this.bufferGraphics.drawImage(images[12], offsetX2 + 3, offsetY2 + (43 + markerOffset), 20);
                    for (int stage = 0; stage < currentLevel; stage++) {
                        this.bufferGraphics.drawImage(images[14], offsetX2 + (markerPositions[stage][0] - 4),
                                offsetY2 + (markerPositions[stage][1] - 4 + markerOffset), 20);
                    }
                    this.bufferGraphics.setColor(255, 255, 255);
                    this.bufferGraphics.drawLine(offsetX2 + 7, offsetY2 + ((scrollY >> 8) + markerOffset), offsetX2 + 230,
                            offsetY2 + ((scrollY >> 8) + markerOffset));
                    this.bufferGraphics.drawLine(offsetX2 + (scrollX >> 8), offsetY2 + (58 + markerOffset), offsetX2 + (scrollX >> 8),
                            offsetY2 + (200 + markerOffset));
                    drawRegion(this.bufferGraphics, 13, (scrollX >> 8) - 16, (scrollY >> 8) - 16 + markerOffset,
                            animTick2 / 2 % 2 * 34, 0, 34, 34, 0);
                    // Thumbnail 16 + mapCursor must have been loaded by the setup above.
                    this.bufferGraphics.drawImage(images[16 + mapCursor], offsetX2 + 44, offsetY2 + 231, 20);
                    drawRegion(this.bufferGraphics, 11, 15, 16, 96, 0, 11, 11, 0);
                    drawRegion(this.bufferGraphics, 11, 27, 16, 12 * mapCursor, 0, 11, 11, 0);
                    drawRegion(this.bufferGraphics, 11, 39, 16, 0, 12, 11, 11, 0);
                    switch (mapCursor) {
                        case 0:
                            drawRegion(this.bufferGraphics, 11, 63, 16, 12, 12, 24, 11, 0);
                            break;
                        case 1:
                            drawRegion(this.bufferGraphics, 11, 63, 16, 36, 12, 24, 11, 0);
                            drawRegion(this.bufferGraphics, 11, 87, 16, 0, 0, 11, 11, 0);
                            break;
                        case 2:
                            drawRegion(this.bufferGraphics, 11, 63, 16, 60, 12, 24, 11, 0);
                            break;
                        case 3:
                            drawRegion(this.bufferGraphics, 11, 63, 16, 36, 12, 24, 11, 0);
                            drawRegion(this.bufferGraphics, 11, 87, 16, 12, 0, 11, 11, 0);
                            break;
                        case 4:
                            drawRegion(this.bufferGraphics, 11, 63, 16, 84, 12, 23, 11, 0);
                            break;
                        case 5:
                            drawRegion(this.bufferGraphics, 11, 63, 16, 0, 24, 36, 11, 0);
                            break;
                        case 6:
                            drawRegion(this.bufferGraphics, 11, 63, 16, 36, 24, 24, 11, 0);
                            break;
                        case 7:
                            drawRegion(this.bufferGraphics, 11, 63, 16, 60, 24, 47, 11, 0);
                            break;
                        default:
                            break;
                    }
                    drawRegion(this.bufferGraphics, 11, 15, 32, 0, 36, 48, 11, 0);
                    drawNumber(playerData[playerIndex][0], 70, 34, 2, 28, 6, 8);
                    drawRegion(this.bufferGraphics, 11, 123, 16, 48, 36, 24, 11, 0);
                    drawNumber(score3, 165, 18, 7, 28, 6, 8);
                    drawRegion(this.bufferGraphics, 11, 123, 32, 72, 36, 35, 11, 0);
                    drawNumber(highScore, 165, 34, 7, 28, 6, 8);
                    if (jumpFlag) {
                        this.bufferGraphics.drawImage(images[15], offsetX2 + (212 + rightNudge), offsetY2 + 254, 20);
                        drawRegion(this.bufferGraphics, 15, 16 + leftNudge, 254, 0, 0, 12, 17, 2);
                        drawRegion(this.bufferGraphics, 1, 0, 301, 19, 0, 19, 18, 0);
                        drawRegion(this.bufferGraphics, 1, 221, 301, 0, 0, 19, 18, 0);
                    }
                    break;
                }
                case 12:
                    frame = (frame + 1) % 24;
                    if (stateChanged) {
                        try {
                            releaseResources();
                            for (int i = 34; i <= 37; i++) {
                                loadImage(i, new StringBuffer().append("/cmd/p").append(i - 31).append(".png").toString());
                            }
                            for (int i = 102; i < 111; i++) {
                                loadImage(i, new StringBuffer().append("/end/p").append(i - 102).append(".png").toString());
                            }
                        } catch (Exception ex) {
                        }
                        stateChanged = false;
                        completionTimer = 132;
                    }
                    endingOriginX = offsetX2;
                    endingOriginY = offsetY2 + 40;
                    // The ending draws at raw coordinates through a translation to the play-field
                    // origin plus the shake. The translation is reset after runAllSlots.
                    backGraphics.translate(endingOriginX + shakeOffsetX - backGraphics.getTranslateX(),
                            endingOriginY + shakeOffsetY - backGraphics.getTranslateY());
                    // completionTimer starts at 132 here, so this block runs from the first frame.
                    // Frames 132-152 place the slots and frame 200 changes the music.
                    if (completionTimer > 131) {
                        backGraphics.drawImage(images[107], 0, 0, 20);
                        backGraphics.drawImage(images[108 + frame / 3 % 3], 0, 123, 20);
                        if (completionTimer <= 148) {
                            backGraphics.drawImage(images[103], 56, 113, 20);
                        } else {
                            backGraphics.drawImage(images[104], 56, 118, 20);
                            if (frame / 2 % 3 == 1) {
                                backGraphics.drawImage(images[105], 120, 118, 20);
                            } else if (frame / 2 % 3 == 2) {
                                backGraphics.drawImage(images[106], 120, 118, 20);
                            }
                        }
                        int slotOffsetY = -25;
                        if (completionTimer == 132) {
                            addSlot(37, mapOffsetX + 112, 144 + slotOffsetY, 6, 0, 0);
                        } else if (completionTimer == 142) {
                            setNextMusic(3);
                            addSlot(6, mapOffsetX + 80, 128 + slotOffsetY, 0, 0, 0);
                        } else if (completionTimer == 144) {
                            addSlot(6, mapOffsetX + 144, 128 + slotOffsetY, 0, 0, 0);
                            addSlot(6, mapOffsetX + 96, 144 + slotOffsetY, 0, 0, 0);
                        } else if (completionTimer == 146) {
                            addSlot(6, mapOffsetX + 64, 144 + slotOffsetY, 0, 0, 0);
                        } else if (completionTimer == 147) {
                            addSlot(6, mapOffsetX + 96, 144 + slotOffsetY, 0, 0, 0);
                            addSlot(6, mapOffsetX + 176, 144 + slotOffsetY, 0, 0, 0);
                        } else if (completionTimer == 149) {
                            addSlot(6, mapOffsetX + 112, 128 + slotOffsetY, 0, 0, 0);
                            addSlot(6, mapOffsetX + 128, 144 + slotOffsetY, 0, 0, 0);
                            addSlot(6, mapOffsetX + 144, 128 + slotOffsetY, 0, 0, 0);
                        } else if (completionTimer == 151) {
                            addSlot(6, mapOffsetX + 160, 144 + slotOffsetY, 0, 0, 0);
                            addSlot(6, mapOffsetX + 112, 144 + slotOffsetY, 0, 0, 0);
                        } else if (completionTimer == 152) {
                            addSlot(6, mapOffsetX + 144, 144 + slotOffsetY, 0, 0, 0);
                            addSlot(6, mapOffsetX + 64, 144 + slotOffsetY, 0, 0, 0);
                            addSlot(6, mapOffsetX + 96, 144 + slotOffsetY, 0, 0, 0);
                        } else if (completionTimer == 200) {
                            setNextMusic(12);
                        } else if (completionTimer > 210 && continueState == 0) {
                            this.bufferGraphics.setClip(0, 0, screenWidth2, screenHeight2);
                        }
                        // Keys are accepted only after frame 210.
                        if (completionTimer > 210 && consumeKey(272, true)) {
                            gameState = 1;
                            continueState = 1;
                            bossAlive = true;
                            stateChanged = true;
                            dropping = false;
                            if (playerData[playerIndex][0] > 99) {
                                playerData[playerIndex][0] = 99;
                            }
                            if (honorPending) {
                                game2.onEnter(totalHonor(), unlockTopAchievements(), gameState);
                                gameState = 104;
                                honorPending = false;
                            }
                        }
                    }
                    runAllSlots();
                    completionTimer++;
                    backGraphics.translate(0 - backGraphics.getTranslateX(), 0 - backGraphics.getTranslateY());
                    backGraphics.setClip(offsetX2 + 0, offsetY2 + 0, screenWidth2, screenHeight2);
                    backGraphics.setColor(0);
                    backGraphics.fillRect(0, 0, offsetX2, screenHeight2 + 1);
                    backGraphics.fillRect(offsetX2 + 240, 0, offsetX2, screenHeight2 + 1);
                    backGraphics.fillRect(0, 0, screenWidth2, endingOriginY);
                    backGraphics.fillRect(0, (screenHeight2 - 240) / 2 + 240, screenWidth2, (screenHeight2 - 240) / 2 + 1);
                    break;
                case 13:
                    if (stateChanged) {
                        if (cursorX == 1) {
                            releaseResources();
                            for (int i = 31; i < 113; i++) {
                                images[i] = null;
                            }
                            System.gc();
                            newRecord = false;
                            // With fewer than 8 stages, the stage count is the record and higher
                            // wins. With all 8 cleared, the lower time wins, and 0 means none
                            // recorded yet.
                            if (animRow < 8) {
                                if (animRow > animFrame) {
                                    animFrame = animRow;
                                    newRecord = true;
                                }
                            } else if (ammoCount == 0 || animColumn < ammoCount) {
                                ammoCount = animColumn;
                                newRecord = true;
                            }
                            if (newRecord) {
                                saveGame();
                            }
                        }
                        loadImage(8, "/menu/p8.png");
                        loadImage(0, "/menu/p0.png");
                        loadImage(29, "/menu/p29.png");
                        loadImage(28, "/menu/p28.png");
                        loadImage(1, "/menu/p1.png");
                        stateChanged = false;
                    }
                    this.bufferGraphics.drawImage(images[8], offsetX2 + 0, offsetY2 + 0, 20);
                    this.bufferGraphics.drawImage(images[0], offsetX2 + 20, offsetY2 + 105, 20);
                    if (cursorX == 0) {
                        drawRegion(this.bufferGraphics, 29, 90, 130, 0, 0, 56, 12, 0);
                        if (ammoCount == 0) {
                            drawRegion(this.bufferGraphics, 29, 76, 154, 0, 12, 26, 12, 0);
                            drawNumber(animFrame, 108, 156, 1, 28, 6, 8);
                            drawRegion(this.bufferGraphics, 29, 120, 154, 28, 12, 46, 12, 0);
                        } else {
                            int minutes = ammoCount * 71 / 60000;
                            int seconds = ammoCount * 71 % 60000 / 1000;
                            int millis = ammoCount * 71 % 1000;
                            drawNumber(minutes, 93, 156, 2, 28, 6, 8);
                            drawRegion(this.bufferGraphics, 28, 104, 156, 60, 0, 6, 8, 0);
                            drawNumber(seconds, 111, 156, 2, 28, 6, 8);
                            drawRegion(this.bufferGraphics, 28, 122, 156, 60, 0, 6, 8, 0);
                            drawNumber(millis, 129, 156, 3, 28, 6, 8);
                        }
                    } else if (cursorX == 1) {
                        if (newRecord) {
                            drawRegion(this.bufferGraphics, 29, 46, 130, 0, 24, 84, 11, 0);
                            drawRegion(this.bufferGraphics, 29, 132, 130, 0, 0, 66, 12, 0);
                        } else {
                            drawRegion(this.bufferGraphics, 29, 106, 130, 28, 0, 28, 12, 0);
                        }
                        if (animRow < 8) {
                            drawRegion(this.bufferGraphics, 29, 76, 154, 0, 12, 26, 12, 0);
                            drawNumber(animRow, 108, 156, 1, 28, 6, 8);
                            drawRegion(this.bufferGraphics, 29, 120, 154, 28, 12, 46, 12, 0);
                        } else {
                            int minutes = animColumn * 71 / 60000;
                            int seconds = animColumn * 71 % 60000 / 1000;
                            int millis = animColumn * 71 % 1000;
                            drawNumber(minutes, 93, 156, 2, 28, 6, 8);
                            drawRegion(this.bufferGraphics, 28, 104, 156, 60, 0, 6, 8, 0);
                            drawNumber(seconds, 111, 156, 2, 28, 6, 8);
                            drawRegion(this.bufferGraphics, 28, 122, 156, 60, 0, 6, 8, 0);
                            drawNumber(millis, 129, 156, 3, 28, 6, 8);
                        }
                    }
                    if (cursorX == 0) {
                        drawRegion(this.bufferGraphics, 1, 0, 301, 19, 0, 19, 18, 0);
                        drawRegion(this.bufferGraphics, 1, 221, 301, 0, 0, 19, 18, 0);
                    } else {
                        drawRegion(this.bufferGraphics, 1, 0, 301, 19, 0, 19, 18, 0);
                    }
                    if (cursorX == 0) {
                        if (!consumeKey(256, true) && !consumeKey(16, true)) {
                            if (consumeKey(512, true)) {
                                gameState = 1;
                            }
                            break;
                        }
                        // A run starts at stage 0 with index 0 set to 1 and the stage and frame
                        // counters cleared.
                        cursorX = 1;
                        gameState = 11;
                        jumpFlag = false;
                        fallFlag = true;
                        levelType = 0;
                        playerData[playerIndex][0] = 1;
                        stateChanged = true;
                        animRow = 0;
                        animColumn = 0;
                        break;
                    }
                    if (cursorX == 1 && (consumeKey(16, true) || consumeKey(256, true))) {
                        gameState = 1;
                        stateChanged = true;
                    }
                    break;
                case 14:
                    if (stateChanged) {
                        stateChanged = false;
                    }
                    this.bufferGraphics.drawImage(images[8], offsetX2 + 0, offsetY2 + 0, 20);
                    this.bufferGraphics.setColor(255, 255, 255);
                    this.bufferGraphics.drawString("Xác nhận thoát trò chơi ?",
                            screenWidth2 - font2.stringWidth("Xác nhận thoát trò chơi ?") >> 1,
                            screenHeight2 - fontHeight2 >> 1, 0);
                    drawRegion(this.bufferGraphics, 1, 0, 301, 19, 0, 19, 18, 0);
                    drawRegion(this.bufferGraphics, 1, 221, 301, 0, 0, 19, 18, 0);
                    if (consumeKey(256, true)) {
                        quitRequested = true;
                        inputLocked = false;
                        saveGame();
                        break;
                    }
                    if (consumeKey(512, true)) {
                        gameState = 1;
                    }
                    break;
                case 15:
                    if (stateChanged) {
                        // Any exception while loading is swallowed. The state still moves to 7
                        // below with whatever was loaded.
                        try {
                            releaseResources();
                            loadImage(24, "/menu/p24.png");
                            loadImage(25, "/menu/p25.png");
                            if (fallFlag) {
                                loadImage(29, "/menu/p29.png");
                                loadImage(28, "/menu/p28.png");
                            }
                            for (int i = 31; i < 39; i++) {
                                loadImage(i, new StringBuffer().append("/cmd/p").append(i - 31).append(".png").toString());
                            }
                            // Sprites 0-11 and 21 load for every stage; the rest depend on the
                            // stage type.
                            for (int i = 0; i <= 11; i++) {
                                sprites[i] = loadSprite(new StringBuffer().append("/spr/s").append(i).toString(), true);
                            }
                            if (levelType != 1 && levelType != 3 && levelType != 7) {
                                sprites[12] = loadSprite("/spr/s12", true);
                                sprites[13] = loadSprite("/spr/s13", true);
                            }
                            if (levelType == 0 || levelType == 2) {
                                sprites[14] = loadSprite("/spr/s14", true);
                                sprites[15] = loadSprite("/spr/s15", true);
                                sprites[16] = loadSprite("/spr/s16", true);
                            }
                            if (levelType == 4 || levelType == 2) {
                                sprites[17] = loadSprite("/spr/s17", true);
                            }
                            if (levelType == 4 || levelType == 2 || levelType == 6) {
                                sprites[18] = loadSprite("/spr/s18", true);
                                sprites[19] = loadSprite("/spr/s19", true);
                            }
                            if (levelType == 4 || levelType == 5 || levelType == 6) {
                                sprites[20] = loadSprite("/spr/s20", true);
                            }
                            sprites[21] = loadSprite("/spr/s21", true);
                            if (levelType == 1 || levelType == 3) {
                                sprites[22] = loadSprite("/spr/s22", true);
                            }
                            if (levelType == 0) {
                                loadImage(26, "/menu/p26.png");
                                // Stage type 0 layer files: bg0 is 7 rows of 208, bg1 is 8 rows of
                                // 208, bg2 is 2 rows of 74 and bg3 is 3 rows of 108.
                                this.bgTiles = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg0").toString(), 1456);
                                mapDataB = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg1").toString(), 1664);
                                layerBack2 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg2").toString(), 148);
                                layerBack3 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg3").toString(), 324);
                                collisionMap = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/pz1").toString(), 3120);
                                actionValues = new int[bossOffsets[levelType]];
                                setMessage(new StringBuffer().append("/st").append(levelType + 1).append("/be1").toString(), 2);
                                objectLayer0 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/m0").toString(), 4734);
                                objectLayer1 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/m1").toString(), 1146);
                                objectLayer2 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/m2").toString(), 1602);
                                objectLayer3 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/m3").toString(), 408);
                                objectLayer4 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/m4").toString(), 2088);
                                objectLayer5 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/m5").toString(), 558);
                                objectLayer6 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/m6").toString(), 594);
                                objectLayer7 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/m7").toString(), 90);
                                objectLayer8 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/m8").toString(), 768);
                                for (int i = 0; i < slotTable.length; i++) {
                                    slotTable[i][0] = 0;
                                }
                                for (int i = 39; i < 55; i++) {
                                    loadImage(i, new StringBuffer().append("/st1/p").append(i - 39).append(".png").toString());
                                }
                                for (int i = 23; i < 28; i++) {
                                    sprites[i] = loadSprite(new StringBuffer().append("/spr/s").append(i).toString(), true);
                                }
                                bgScroll = new int[3];
                                this.bgScrollPos = new int[3];
                            } else if (levelType != 1 && levelType != 3) {
                                if (levelType == 2) {
                                    this.bgTiles = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg0")
                                            .toString(), 2040);
                                    mapDataB = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg1").toString(),
                                            2040);
                                    this.bgScrollPos = new int[3];
                                    bgScroll = new int[3];
                                    collisionMap = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/pz").append(levelType + 1)
                                            .toString(), 2040);
                                    actionValues = new int[bossOffsets[levelType]];
                                    setMessage(new StringBuffer().append("/st").append(levelType + 1).append("/be").append(levelType + 1)
                                            .toString(), 2);
                                    for (int i = 68; i < 76; i++) {
                                        loadImage(i, new StringBuffer().append("/st").append(levelType + 1).append("/p").append(i - 68)
                                                .append(".png").toString());
                                    }
                                    for (int i = 43; i < 49; i++) {
                                        sprites[i] = loadSprite(new StringBuffer().append("/spr/s").append(i).toString(), true);
                                    }
                                } else if (levelType == 4) {
                                    this.bgTiles = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg0")
                                            .toString(), 4470);
                                    mapDataB = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg1").toString(),
                                            32);
                                    collisionMap = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/pz").append(levelType + 1)
                                            .toString(), 4470);
                                    actionValues = new int[bossOffsets[levelType]];
                                    setMessage(new StringBuffer().append("/st").append(levelType + 1).append("/be").append(levelType + 1)
                                            .toString(), 2);
                                    for (int i = 78; i < 86; i++) {
                                        loadImage(i, new StringBuffer().append("/st").append(levelType + 1).append("/p").append(i - 78)
                                                .append(".png").toString());
                                    }
                                    loadImage(51, "/st1/p12.png");
                                    for (int i = 49; i < 54; i++) {
                                        sprites[i] = loadSprite(new StringBuffer().append("/spr/s").append(i).toString(), true);
                                    }
                                    initParticles(2, 240);
                                } else if (levelType == 5) {
                                    this.bgTiles = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg0")
                                            .toString(), 3090);
                                    collisionMap = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/pz").append(levelType + 1)
                                            .toString(), 3090);
                                    actionValues = new int[bossOffsets[levelType]];
                                    setMessage(new StringBuffer().append("/st").append(levelType + 1).append("/be").append(levelType + 1)
                                            .toString(), 2);
                                    for (int i = 86; i < 89; i++) {
                                        loadImage(i, new StringBuffer().append("/st").append(levelType + 1).append("/p").append(i - 86)
                                                .append(".png").toString());
                                    }
                                    for (int i = 54; i < 57; i++) {
                                        sprites[i] = loadSprite(new StringBuffer().append("/spr/s").append(i).toString(), true);
                                    }
                                } else if (levelType == 6) {
                                    this.bgTiles = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg0")
                                            .toString(), 3570);
                                    collisionMap = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/pz").append(levelType + 1)
                                            .toString(), 3570);
                                    actionValues = new int[bossOffsets[levelType]];
                                    setMessage(new StringBuffer().append("/st").append(levelType + 1).append("/be").append(levelType + 1)
                                            .toString(), 2);
                                    for (int i = 89; i < 93; i++) {
                                        loadImage(i, new StringBuffer().append("/st").append(levelType + 1).append("/p").append(i - 89)
                                                .append(".png").toString());
                                    }
                                    for (int i = 57; i < 60; i++) {
                                        sprites[i] = loadSprite(new StringBuffer().append("/spr/s").append(i).toString(), true);
                                    }
                                } else if (levelType == 7) {
                                    this.bgTiles = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg0")
                                            .toString(), 60);
                                    mapDataB = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg1").toString(),
                                            2640);
                                    collisionMap = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/pz").append(levelType + 1)
                                            .toString(), 2640);
                                    actionValues = new int[bossOffsets[levelType]];
                                    setMessage(new StringBuffer().append("/st").append(levelType + 1).append("/be").append(levelType + 1)
                                            .toString(), 2);
                                    for (int i = 94; i < 101; i++) {
                                        loadImage(i, new StringBuffer().append("/st").append(levelType + 1).append("/p").append(i - 94)
                                                .append(".png").toString());
                                    }
                                    for (int i = 60; i < 67; i++) {
                                        sprites[i] = loadSprite(new StringBuffer().append("/spr/s").append(i).toString(), true);
                                    }
                                }
                            } else {
                                this.bgTiles = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg0").toString(),
                                        225);
                                mapDataB = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg1").toString(), 70);
                                layerBack2 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg2").toString(), 70);
                                layerBack3 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg3").toString(), 70);
                                levelData = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg4").toString(), 70);
                                bufferB = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg5").toString(), 120);
                                // Room stages get an empty collisionMap with one entry per room,
                                // levelLimits long, then setMessage is called on the pz file with
                                // mode 1.
                                collisionMap = new byte[levelLimits[levelType]];
                                setMessage(new StringBuffer().append("/st").append(levelType + 1).append("/pz").append(levelType + 1)
                                        .toString(), 1);
                                actionValues = new int[bossOffsets[levelType]];
                                setMessage(new StringBuffer().append("/st").append(levelType + 1).append("/be").append(levelType + 1)
                                        .toString(), 2);
                                for (int i = 58; i < 66; i++) {
                                    loadImage(i, new StringBuffer().append("/st").append(levelType + 1).append("/p").append(i - 58)
                                            .append(".png").toString());
                                }
                                if (levelType == 3) {
                                    loadImage(67, new StringBuffer().append("/st").append(levelType + 1).append("/p7.png").toString());
                                }
                                for (int i = 28; i < 35; i++) {
                                    sprites[i] = loadSprite(new StringBuffer().append("/spr/s").append(i).toString(), true);
                                }
                                if (levelType == 1) {
                                    for (int i = 35; i < 39; i++) {
                                        sprites[i] = loadSprite(new StringBuffer().append("/spr/s").append(i).toString(), true);
                                    }
                                } else if (levelType == 3) {
                                    for (int i = 39; i < 43; i++) {
                                        sprites[i] = loadSprite(new StringBuffer().append("/spr/s").append(i).toString(), true);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                        }
                        playerData[playerIndex][4] = 0;
                        playerData[playerIndex][5] = 0;
                        phase = -1;
                        pauseTimer = 0;
                        cameraX = -1;
                        spawnPending = true;
                        stageFlag = false;
                        playerData[playerIndex][10] = 1;
                        // Stage type 2 starts at offset 1936 and scrolls toward levelLimits.
                        // bgScrollPos is seeded with that offset and the wrap point with 240.
                        if (levelType == 2) {
                            mapOffsetX = 1936;
                            currentLevel2 = 1936;
                            bgOffset = 240;
                            this.bgScrollPos[0] = this.bgScrollPos[1] = mapOffsetX;
                            this.bgScrollPos[2] = bgOffset;
                        } else {
                            mapOffsetX = 0;
                            currentLevel2 = 0;
                            bgOffset = 0;
                        }
                        spawnIndex = 0;
                        lockedOn = false;
                        loadRecords();
                        actionIndex = 0;
                        for (int i = 0; i < 15; i++) {
                            // Clears field 0 of 15 records of 9 shorts.
                            actionShorts[i * 9] = 0;
                        }
                        for (int i = 0; i < 60; i++) {
                            // Sets field 6 of 60 records of 12 ints to -1.
                            actionTable[i * 12 + 6] = -1;
                        }
                        slotIndex = 0;
                        activeEnemy = -1;
                        activeBoss = -1;
                        this.spawnTick = 0;
                        // The spawn period shrinks 8 frames per 4 stages cleared: cursor 8 gives
                        // 56. It never drops below 24.
                        hudY = 72 - (cursor / 4 << 3);
                        if (hudY < 24) {
                            hudY = 24;
                        }
                        cutscene = false;
                        completionTimer = 0;
                        setNextMusic(musicStageTrack[levelType]);
                        frame = 0;
                        inputLocked = false;
                        dialogOpen = false;
                        dialogDone = false;
                        specialActive = false;
                        paused = false;
                        endTimer = 0;
                        stateChanged = false;
                        // time attack starts right before each boss
                        if (fallFlag) {
                            // Each branch places the map offset, spawn index and phase at the
                            // point just before that stage's boss.
                            if (levelType == 0) {
                                mapOffsetX = 2972;
                                currentLevel2 = 2972;
                                bgOffset = 0;
                                spawnIndex = 22;
                                bgScroll[0] = this.bgScrollPos[0] = mapOffsetX;
                                bgScroll[1] = this.bgScrollPos[1] = currentLevel2;
                            } else if (levelType == 1) {
                                mapOffsetX = 20;
                                spawnIndex = 13;
                                setNextMusic(19);
                            } else if (levelType == 3) {
                                mapOffsetX = 32;
                                spawnIndex = 24;
                                setNextMusic(19);
                            } else if (levelType == 2) {
                                mapOffsetX = 0;
                                currentLevel2 = 0;
                                bgOffset = 240;
                                spawnIndex = 27;
                            } else if (levelType == 4) {
                                mapOffsetX = 4476;
                                currentLevel2 = 4476;
                                bgOffset = 0;
                                spawnIndex = 34;
                            } else if (levelType == 5) {
                                mapOffsetX = 2956;
                                currentLevel2 = 2956;
                                bgOffset = 0;
                                spawnIndex = 35;
                                phase = 0;
                            } else if (levelType == 6) {
                                mapOffsetX = 3488;
                                currentLevel2 = 3488;
                                bgOffset = 0;
                                spawnIndex = 66;
                                phase = -1;
                            } else if (levelType == 7) {
                                mapOffsetX = 2460;
                                currentLevel2 = 2460;
                                bgOffset = 0;
                                spawnIndex = 28;
                                phase = 3;
                            }
                        }
                        frameCounter = 0;
                        releaseImages();
                        if (levelType == 0) {
                            flagChanged = true;
                        }
                        startLevel();
                    }
                    // Setup runs only when stateChanged is set; the state becomes 7 either way.
                    gameState = 7;
                    break;
                case 16:
                    if (stateChanged) {
                        try {
                            if (aboutImage == null) {
                                aboutImage = Image.createImage("/about.png");
                            }
                        } catch (Exception ex) {
                        }
                        stateChanged = false;
                    }
                    this.bufferGraphics.drawImage(images[8], offsetX2 + 0, offsetY2 + 0, 20);
                    this.bufferGraphics.drawImage(aboutImage, screenWidth2 - aboutImage.getWidth() >> 1,
                            screenHeight2 - aboutImage.getHeight() >> 1, 0);
                    drawRegion(this.bufferGraphics, 1, 221, 301, 0, 0, 19, 18, 0);
                    if (consumeKey(512, true)) {
                        aboutImage = null;
                        System.gc();
                        gameState = 1;
                    }
                    break;
                case 17:
                    // Closing screen after the last stage. Key 16 returns to the title.
                    if (consumeKey(16, true)) {
                        gameState = 1;
                        stateChanged = true;
                    }
                    this.bufferGraphics.setColor(0);
                    this.bufferGraphics.fillRect(0, 0, screenWidth2, screenHeight2);
                    this.bufferGraphics.setColor(11250118);
                    this.bufferGraphics.drawString("Cửa ải kết thúc",
                            screenWidth2 - font2.stringWidth("Cửa ải kết thúc") >> 1, screenHeight2 - fontHeight2 >> 1, 0);
                    break;
                default:
                    break;
            }
            if (honorShowing) {
                // The honor overlay is drawn on top of every state.
                paintHonor(this.bufferGraphics, honorTimer, score2);
            }
            animTick2++;
            // wait out the rest of the frame time
            do {
                frameNow = System.currentTimeMillis();
            } while (frameNow < lastFrameEnd + frameDelay && frameNow >= lastFrameEnd);
            lastFrameEnd = System.currentTimeMillis();
            return;
        } catch (Exception ex) {
            return;
        }
    }
}
