import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

class GameScreen extends FullCanvas implements Runnable, PlayerListener
{
    
    
    /**
     * Cleared only on a result-2 purchase of item 0 or 1 while it is still set.
     */
    boolean firstTime=true;
   static boolean logEnabled =false;
   ShopScreen shop;
   
   public final String achRecordKey;
   public final int optionExit;
   public final int optionSound;
   public final int optionLast;
   public final  int columnCount;
   public final int fieldSizeX;
   public final int bodyLimit;
   // bit 0: achievement unlocked, bit 1: its honor already claimed
   public byte[] achieved;
   public  String[] achievementNames;
   public final int[] honorPoints;
   public final int honorCount;
   public  boolean flagChanged=false;
   public Image backImage,background;  
   public final int maxBlink;
   public int honorTimer;
   public boolean honorShowing,honorPending,honorDirty;
   public String lastMessage;
   public int score2;
   public final int achDun,achXung,achTong,achDongTien,achDongText;
   public Image  titleImage,nameImage,descImage;
   public  int scrollX2,cursorY,slideOffset;
   public final int bulletSpeed,gridStepY,gridOffset,cursorIndex,cursorRow,cursorColumn,panelHeight;
   public final int panelWidth;

Image digitImage;

public int        currentStage;
public boolean    bonusEnabled;
/**
 * 0 means undecided until updateBonusStage sets 1 or 2; only 1 records the stage flag.
 */
public int        medal, stageIndex;
public byte       maxLevelReached;
public int        stageCount;
public byte[] difficultyTable;
public String[] labels;
/**
 * One pair per stage: index 2*stageIndex is the start scroll position, and 2*stageIndex+1 is the
 * position the medal is judged against.
 */
public short[] checkpoints;
public int        coinCount, bestScore;
public boolean    hasShield;
public byte       spinCounter;
public boolean    hasSpecial;
public int        clearCount;
public boolean    alertFlag;
public int        killCount,ammo;
public Image      hudImage,menuImage;
Font font;
int shakeTimer;
int frameCounter;
long frameNow;
int animTick;
Contra_I midlet;
long lastFrameEnd;
long lastTouchTime;
int animFrame2;
boolean shakeVertical,halfSpeed;

Graphics  bufferGraphics;
Graphics  backGraphics;
public DirectGraphics directGraphics;
int       screenWidth2,screenHeight2,baseX,baseY,panelX,panelY,currentLevel2,hudY;
boolean   spawnPending;
boolean   quitRequested;
long scoreFlash;
Image[]   buttonImages;
Image     screenImage;
Image[]   frameImages;
Random random;
int  scrollOffset, warpCounter,scrollX,scrollY,scrollVelX,scrollVelY;
int        monoTimer,blinkTimer,videoTimer;
int gameState;
int        bossTime;
boolean stateChanged;
int        endTimer,deathTimer;
boolean    paused;
boolean    isShaking;
int        wordCharacter;
boolean    forceMenu;
int        phase;
int        wordOffset;
int        levelType;
boolean    hitByEnemy;
int        scoreTimer,altSpeed;
boolean    touchingBoss;
int        endingPhase;
int        currentMusic,nextMusic;
int currentLevel,mapCursor;
boolean    jumpFlag2;
int playerIndex;
int[][] playerData;
int cameraY;
int[] checkpoint;
int continueState;
short[] actionShorts;
int[] animFrames;
boolean    inputLocked;
boolean     dialogOpen,dialogDone;
int        dialogEntry;
int cursorMode;
int[] lineTable,bgScroll,bgScrollPos;
byte[] bgTiles, mapTypes, layerBack2, layerBack3;
byte[]       levelData,bufferB,bufferC,bufferD,bufferE,bufferF,bufferG,
            bgData,bufferI,bufferJ,animData;
int[][] slotTable;
int[] levelLimits;
int[] spawnTableB;
int[] actionTable;
int      bgOffset,lastBgX;
int scrollX3;
boolean achAllSet;
byte[]       collisionMap;
int       actionTicks;
int[] actionOffsets;
short[] sineTable;
int actionCount;
int[] actionLengths;
int actionMode,actionIndex,actionStep,actionPhase;
int rowStep;
int[]       collisionOffsets;
int[]       honorValues;
int rowIndex;
boolean     lockedOn;
int       actionDelay;
int bossX;
boolean       noClose;
int bossY,bossHealth;
boolean actionDone;
short      musicBossTrack[],musicStageTrack[];
boolean bossJump;
int bossPhase;
int bossSpeed;
boolean bossFall;
int bossFlags,bossDir,bossTimer,bossCounter;
boolean exitFlag;
boolean lifeLocked;
int bonusCount;
boolean    bossDefeated[];
boolean      bannerShowing;   
int       alertIndex;
int iceIndex;
int shakeOffsetX,shakeOffsetY;
ShopItem  actors[];
InputStream   dataStream;
Image        buffer;
int mapIdNo, mapTypeNo, nextPalette;
int        levelX1, levelY1, levelX2, levelY2;
int        levelFlags;
int                  pendingKey;
private static int particles[];
int cutsceneTimer,groundY,waterY,waterType;

Player musicPlayer;


public void updateState()
{
    // Without a shop, none of the states 100-106 does anything.
    if(shop!=null)
    {
        switch (gameState) {
            case 100:
                return;
            case 101:
                // Results 1 and 2 pick different follow-ups for the same selectedIndex. Any other
                // result leaves gameState unchanged.
                switch (shop.updatePurchase()) {
                    case 1:
                        switch (shop.selectedIndex) {
                            case 0:
                            case 1:
                                playerData[playerIndex][0] += 3;
                                // firstTime is not cleared on this path; only the result-2 branch
                                // for items 0 and 1 clears it.
                                if (firstTime) {
                                    setNextMusic(musicBossTrack[levelType]);

                                }
                                gameState = 7;
                                return;
                            case 2:
                                // Sets rather than adds: base 10, plus 1 if unlock 0 is owned and
                                // 5 if unlock 3 is, giving 10, 11, 15 or 16.
                                playerData[playerIndex][0] = 10;
                                if (shop.isUnlocked(0)) {
                                    playerData[playerIndex][0] += 1;
                                }
                                if (shop.isUnlocked(3)) {
                                    playerData[playerIndex][0] += 5;
                                }

                                spawnEnemies();
                                setNextMusic(musicBossTrack[levelType]);
                                // Runs after the boss track is set, so track 19 replaces it when
                                // this holds. scrollX3 must be a valid index into collisionMap.
                                if (((levelType == 1) || (levelType == 3)) && (collisionMap[scrollX3] == 4)) {
                                    setNextMusic(19);
                                }
                                gameState = 7;
                                return;
                            case 3:
                                playerData[playerIndex][0] = 16;
                                gameState = 102;
                                return;
                            case 4://shield
                                playerData[playerIndex][0] += 1;
                                playerData[playerIndex][13] = 6;
                                gameState = 102;
                                return;
                            case 5://life
                                // The extra unit is withheld while lifeLocked or during a bonus
                                // stage, but the state still returns to 102.
                                if (!lifeLocked && !bonusEnabled) {
                                    playerData[playerIndex][0] += 1;
                                }
                                gameState = 102;
                            default:

                        }
                        break;
                    case 2:
                        switch (shop.selectedIndex) {
                            case 0:
                            case 1:
                                if(firstTime){
                                    setNextMusic(musicBossTrack[levelType]);
                                    gameState=7;
                                    firstTime=false;
                                }else {
                                  gameState=5;
                                  stateChanged=true;
                                }

                                break;
                            case 2:
                                 gameState=5;
                                 stateChanged=true;
                                break;
                            case 3:
                            case 4:
                            case 5:
                                gameState = 102;
                            default:

                        }
                        break;
                }
                break;
            case 102:
                shop.updateMenu();
                return;
            case 103:
                if (RmsUtil.consumeKey(32, true)) {
                    // The index stays within 0..images.length-1, and only images[0] is replaced.
                    // If loading fails, the index has moved but the previous image stays shown.
                    if (shop.imageIndex > 0) {
                        shop.imageIndex--;
                        try {
                            shop.images[0] = Image.createImage("/tj" + shop.imageIndex + ".png");
                        } catch (Exception e) {
                        }
                    }
                }
                if (RmsUtil.consumeKey(64, true)) {
                    if (shop.imageIndex < shop.images.length - 1) {
                        shop.imageIndex++;
                        try {
                            shop.images[0] = Image.createImage("/tj" + shop.imageIndex + ".png");
                        } catch (Exception e) {
                        }
                    }
                }
                if (RmsUtil.consumeKey(1, true)) {
                    shop.setMessage(shop.imageNames[shop.imageIndex], gameState);
                    gameState = 106;
                }

                if (RmsUtil.consumeKey(2, true)) {
                    if (shop.lastMenu) {
                        quitRequested = true;
                        inputLocked=false;
                        saveGame();
                    } else {
                        shop.imageIndex = 0;
                        gameState = 1;
                        shop.releaseImages();
                    }
                }
                return;
            case 104:
                shop.updateResult();
                return;
            case 105:
                shop.updateRankLoad();
                return;
            case 106:
                if (RmsUtil.consumeKey(1, true)) {
                    // Quit is flagged and the game saved before openUrl is called with the
                    // message.
                    quitRequested = true;
                    inputLocked=false;
                    saveGame();

                    shop.openUrl(shop.message);
                }

                if (RmsUtil.consumeKey(2, true)) {
                    // Goes back to the state that was passed to setMessage.
                    gameState = shop.returnState;
                }
        }
    }
}
public void renderState(Graphics g)
{
        switch(gameState){
            case 100:
                shop.drawLogo(g);
                break;
            case 101:
                g.setColor(0);
                g.fillRect(0,0,640,640);
                break;
            case 102:
                shop.drawMenu(g);
                break;
            case 103:
                shop.drawImageSlider(g);
                break;
            case 104:
                shop.drawResultScore(g);
                break;
            case 105:
                shop.drawRank(g);
                break;
            case 106:
                shop.drawConfirm(g);
                break;
        }
}



/**
 * Keys are taken only in states 101-106; false means the key was not used here. getGameAction can
 * throw for a code with no game action, and in that case action stays 0.
 */
public boolean handleKey(int code)
{
    int action=0;
    if(shop==null || (gameState!=101 && gameState!=102 && gameState!=103
            && gameState!=104 && gameState!=105 && gameState!=106)) return false;
    try{
        action=getGameAction(code);

    }catch(Exception e){}
    RmsUtil.setKeyFromCode(code,action);
    return true;
}

public void markAchieved(int index,boolean achieved)
{
    if(achieved){
        // Only sets bit 0. Passing false leaves the flags as they are, so an unlock is never
        // undone here.
        this.achieved[index]|=1;
       log("achSetArrByIndex: ");
        // The log reads indices 0..4, so achieved must hold at least five entries.
        for(int i= 0;i<5;++i)
        {
            log((i + 1) + " : " + this.achieved[i]);
        }
          log("\n");
    }
}

public boolean isAchieved(int index)
{
    if((achieved[index]&1)!=0)
    {
        return true;
    }
    return false;
}

public void markClaimed(int index, boolean claimed)
{
    if (claimed) {
        this.achieved[index] |= 2;
    }
}

public boolean onEnter(int index) // checked if got honor yet
{
    if((achieved[index]&2)!=0)
    {
        return true;
    }
    return false;
}

public String[] unlockTopAchievements()
{
        String[] names11 = new String[2];
        int maxHonor = 0;
        int bestIndex = -1;

        // Find the unclaimed achievement with the highest honor points
        for (int i = 0; i < 5; i++) {
            // Strict > means ties go to the lower index, and achievements worth zero or fewer
            // points are never picked.
            if (isAchieved(i) && !onEnter(i) && honorPoints[i] > maxHonor) {
                maxHonor = honorPoints[i];
                bestIndex = i;
            }
        }

        // At most two achievements are claimed per call. The second name stays null when only one
        // qualifies; when none do, null is returned and nothing is saved.
        if (bestIndex != -1) {
            names11[0] = achievementNames[bestIndex];
            markClaimed(bestIndex, true);
            maxHonor = 0;
            bestIndex = -1;
            // Find the next unclaimed achievement with the highest honor points
            for (int i = 0; i < 5; i++) {
                if (isAchieved(i) && !onEnter(i) && honorPoints[i] > maxHonor) {
                    maxHonor = honorPoints[i];
                    bestIndex = i;
                }
            }

            if (bestIndex != -1) {
                names11[1] = achievementNames[bestIndex];
                markClaimed(bestIndex, true);
            }

            RmsUtil.saveRecord("ach_r", achieved);
            log("Thành tựu : " + names11[0] + ","+ names11[1]);
            return names11;
        }
        return null;
    }

/**
 * Resets the banner timer so paintHonor reloads its images, and saves right away so the unlock is
 * stored even if the banner never finishes.
 */
public void unlockHonor(int index)
{
    honorTimer=0;
    score2=index;
    honorShowing=true;
    honorPending=true;
    honorDirty=true;
    markAchieved(index,true);
    RmsUtil.saveRecord("ach_r", achieved);
    log("got honor: "+achievementNames[index]);
}

public void paintHonor(Graphics g, int timer, int honorIndex) {
    try {
        // Images are loaded only when the timer is 0, so honorTimer must be reset to 0 before a
        // new banner is painted.
        if (timer == 0) {

            backImage = Image.createImage("/ach_honor.png");
            background = Image.createImage("/ach_name_score.png");
        } else if (timer >= 120) {
            endHonor();
        } else {
            int yOffset;
            // The timer advances by 2 per call. Ticks 1-39 slide the banner up from 320 (timer 20
            // gives 300), 40-79 hold it at 280, and 80-119 slide it back down (timer 100 gives
            // 300). Timer 120 ends it.
            switch (timer/40) {
                case 0:
                yOffset = 320 -timer;
                    break;
                case 1:
                    yOffset = 280;
                    break;
                case 2:
                 yOffset = 320 - (120 - timer);
                    break;
                default:
                    yOffset = 0;
                    log("achPaintHonor error..");
                    break;
            }
            int drawY = yOffset + baseY;
            g.setClip(0, 0, screenWidth2, screenHeight2);
              drawImageAt(g,backImage,  (240  - backImage.getWidth()) / 2, drawY);
            // Shows one 106x12 strip of the name-score image, taken honorIndex rows of 12 pixels
            // from the top. That image needs one such row per achievement.
            drawClippedImage(g,background,  (240  - backImage.getWidth()) / 2+34, drawY+16,106,12,0,honorIndex*12);
        }
        // This advances the field honorTimer, not the timer argument, so the banner only moves if
        // honorTimer is what gets passed in.
        honorTimer += 2;
    } catch (Exception e) {
        System.out.println("error in achPaintHonor: " + e.toString());
    }
}
/**
 * Dropping both images makes the next showing load them again at timer 0.
 */
public void endHonor()
{
    log("achPaintHonorOver...");
    honorShowing=false;
    honorTimer=0;
    backImage=null;
    background=null;
}

/**
 * Squares are 22 pixels, and each row steps by 44 with every second row shifted 22 in. Row 0 gets
 * squares at x 0, 44, 88 and row 1 at 22, 66, 110.
 */
public void fillCheckers(Graphics g, int x, int y, int w, int h, int c1, int c2) {
        int i0 = 0;
        int j0 = 0;
        boolean toggle = true;
        // The clip stays on this area afterwards. drawClippedImage sets its own clip, so the parts
        // drawn after it are not affected.
        g.setClip(x, y, w, h);
        g.setColor(c1);
        g.fillRect(x, y, w, h);
        g.setColor(c2);

        while (j0 < h) {
            if (!toggle) {
                i0 += 22;
            }
            while (i0 < w) {
                g.fillRect(x + i0, y + j0, 22, 22);
                i0 += 44;
            }
            j0 += 22;
            toggle = !toggle;
            i0 = 0;
        }
    }
public void loadAchievements() // load ach_r
{
    // Loads only once per instance. A missing record falls back to zeroed flags sized to
    // achievementNames.
    if (achieved == null) {

        achieved = RmsUtil.loadRecord("ach_r");
        if (achieved == null) {
            achieved = new byte[achievementNames.length];
        }
    }
}

public void initHeroImages() {
        try {
            slideOffset = 0;
            scrollX2 = 0;
            cursorY = 0;
            titleImage = Image.createImage("/ach_title.png");
            nameImage = Image.createImage("/ach_name.png");
            descImage = Image.createImage("/ach_des.png");
        } catch ( Exception e) {
            log("error in achInitKonamiHero: " + e.toString());
        }
    }

/**
 * Clears the three list images before asking for garbage collection. initHeroImages loads them
 * again.
 */
public void releaseImages3() {
        if (titleImage != null || nameImage != null || descImage != null) {
            titleImage = null;
            nameImage = null;
            descImage = null;
        }
        System.gc();
    }
public void drawAchievementScreen(Graphics g)
{
	// Drawn first because it fills the whole screen; tabs, list, description and soft keys are
	// painted over it.
	fillCheckers(g,0,0,screenWidth2,screenHeight2,5399,8240);
    drawTitleTabs(g);
    drawAchievementList(g);
    drawDescription(g);
    drawSoftKeys(g);
	
}

public void drawClippedImage(Graphics g,Image img,int x,int y,int w,int h,int cX,int cY)
{
    // x and y are relative to baseX/baseY, and (cX, cY) is the top-left of the slice inside img.
    // For example, cX 60 with w 30 shows image columns 60..89.
    g.setClip(baseX+x,baseY+y,w,h);
    g.drawImage(img,baseX+x-cX,baseY+y-cY,Graphics.LEFT|Graphics.TOP);
    // Restores the clip to the 240x320 window at baseX/baseY, so later drawing is not confined to
    // this slice.
    g.setClip(baseX,baseY,240,320);
}

public void drawFrame(Graphics g, int x, int y, int w, int h)
{
     g.drawRect(baseX+x,baseY+y,w,h);
}

public void drawImageAt(Graphics g, Image img, int x, int y)
{
	g.drawImage(img,baseX+x,baseY+y,Graphics.LEFT|Graphics.TOP);
}
public void drawTitleTabs(Graphics g)
{
    drawClippedImage(g, titleImage, 19, 0, 30, 15, 0, 0);
    drawClippedImage(g, titleImage, 110, 0, 30, 15, 60, 0);
    drawClippedImage(g, titleImage, 200, 0, 30, 15, 90, 0);
}

public void slideMenu(boolean isUp) {
        if(isUp){
            if(slideOffset>0)
            {
                    slideOffset--;
                if(cursorY>0){
                    cursorY--;
                } else {
                     scrollX2--;
                }
            }
       }
        else {
          
              
               // slideOffset is the selected entry and stays in 0..4 for the five achievements.
               // cursorY is its visible row, capped at 11 because the list area holds twelve
               // 15-pixel rows; scrollX2 moves only past that cap.
               if(slideOffset<5-1)
               {
                    slideOffset++;
                    if(cursorY<11){
                            cursorY++;
                    } else {
                         scrollX2++;
                    }
               }
                
        }
}


public void drawAchievementList(Graphics g)
{
    int dx = scrollX2;
    int dy = cursorY;
    // Each scroll step moves the list up 15 pixels. With scrollX2 = 1, row 0 lands at y 30 and
    // fails the bounds check below.
    int yOffset = -1 * dx * 15;
    g.setColor(0xffffff);
    g.setClip(baseX, baseY, 240, 320);
	drawFrame(g,3,27,234,231);
    if (dx > 0) {
        drawClippedImage(g,titleImage, 120, 30, 15, 15, 120, 0);
    }
    if (dx < -7)
    {
        drawClippedImage(g, titleImage, 120, 225, 15, 15, 135, 0);
    }
    drawClippedImage(g, titleImage, 4, 45 + dy * 15, 15, 15, 165, 0);
    for (int i = 0; i < 5; i++) {
        int posY = yOffset + 45 + i * 15;
        // draw only the rows inside the visible list area
        if (posY >= 45 && posY < 225) {
            drawClippedImage(g, nameImage, 19, posY, 75, 15, 0, i * 15);
            g.setClip(baseX, baseY, 240, 320);
            drawNumber(g, honorPoints[i], 138, posY+2, false);
            if (isAchieved(i)) {
                drawClippedImage(g, titleImage, 200, posY, 15, 15, 180, 0);
            }
        }
    }
   // total honor
   drawClippedImage(g, titleImage, 19, 240, 60, 15, 30, 0);
   g.setClip(baseX,baseY,240,320);
   drawNumber(g, totalHonor(), 138, 245, false);
}


public void drawDescription(Graphics g)
{
    int descW =descImage.getWidth();
    g.setClip(baseX,baseY,240,320);
    g.setColor(0xffffff);
    drawFrame(g,3, 265-3, 234, 21);
    // The description image holds one 15-pixel strip per entry in list order, chosen by
    // slideOffset.
    drawClippedImage(g,descImage,4,265,descW, 15,0,slideOffset* 15);

}

public void drawSoftKeys(Graphics g)
{
    if(totalHonor()>0){
        drawClippedImage(g,titleImage,2-baseX,304+baseY,30, 15,195,0);
    }
    drawClippedImage(g,titleImage,208+baseX,304+baseY,30, 15,225,0);
    
}


public void handleInput2()
{
    try {
        if (consumeInput(1, true)) {
            slideMenu(true);
        }
        if (consumeInput(2, true)) {
            slideMenu(false);
        }
        // The && skips unlockTopAchievements when the total is zero, so nothing gets claimed and
        // the result screen is not entered.
        if (consumeInput(256, true) && totalHonor() >0) {
                shop.enterResult(totalHonor(), unlockTopAchievements(), gameState);
                gameState = 104;
        }

        if (consumeInput(512, true)) {
            gameState = 1;
            releaseImages3();
        }
    } catch (Exception e) {
    }
}




/**
 * Counts every unlocked achievement whether or not its honor was claimed, so the total does not
 * drop after unlockTopAchievements.
 */
public int totalHonor()
{
    int total = 0;
    for (int i=0;i<5; i++) {
        if (isAchieved(i)) {
            total += honorPoints[i];
        }
    }
    return total;
}

public void log(String text)
{
    System.out.println(text);
}

public void drawNumber(Graphics g,  int number, int writeX, int writeY,boolean padding)
    {   int pad = 0;
        // With padding the loop runs at least seven times, so 42 prints as 0000042. Longer numbers
        // still print in full.
        if (padding) pad = 7;
        try
                {
                        if (digitImage == null) digitImage = Image.createImage("/f2.png");
                }
        catch (Exception e)
                {
                        System.out.println(e.toString());
                }
        // Digits are drawn right to left and end at writeX, so the number is right-aligned. For
        // example, 305 at writeX 138 puts 5 at x 130, 0 at 122 and 3 at 114. The do-while still
        // draws a single 0 when the number is zero.
        do 
        {
       g.setClip(baseX+writeX - 8, baseY+writeY, 8, 8);
        // Each digit is an 8x8 cell, and the strip holds digit d at x = d*8. Shifting the strip
        // left by d<<3 under an 8-pixel clip shows just that digit.
        g.drawImage(digitImage, baseX+writeX - 8 - (((number % 10)) << 3), baseY+writeY, 0);
         writeX -= 8;
         number /= 10;
         pad -=1;
                    if (pad == 0) padding = false;
        } while (number != 0 || padding);
    }

    // events can be set for bonus stages
    public void setupStage()
    {
        // Also resets the counter each stage is judged on, so every attempt starts from zero.
        // Stage indices past 19 set nothing.
        if(bonusEnabled){
            switch(stageIndex)
            {
                case 0:
                    scrollX3=checkpoints[stageIndex*2];
                    lastBgX=checkpoints[stageIndex*2];
                    bgScrollPos[0]=bgScrollPos[1]=scrollX3;
                    // Background layers start at 2/5 of the scroll position, so 500 gives 200.
                    bgScroll[0]=bgScroll[1]=scrollX3*2/5;
                    bgOffset=0;
                    actionTicks=3;
                    break;
                case 1:
                    scrollX3=checkpoints[stageIndex*2];
                    lastBgX=checkpoints[stageIndex*2];
                    bgScrollPos[0]=bgScrollPos[1]=scrollX3;
                    bgScroll[0]=bgScroll[1]=scrollX3*2/5;
                    bgOffset=0;
                    actionTicks=10;
                    cursorMode=0;
                    break;
                case 2:
                    scrollX3=checkpoints[stageIndex*2];
                    lastBgX=checkpoints[stageIndex*2];
                    bgScrollPos[0]=bgScrollPos[1]=scrollX3;
                    bgScroll[0]=bgScroll[1]=scrollX3*2/5;
                    bgOffset=0;
                    actionTicks=0;
                    coinCount=0;
                    break;
                case 3:
                   // This stage starts at a fixed 20 instead of its checkpoint.
                   scrollX3=20;
                   actionTicks=13;
                   setNextMusic(19);
                   hasShield=false;
                    break;
                case 4:
                   scrollX3=checkpoints[stageIndex*2];
                   lastBgX=checkpoints[stageIndex*2];
                   bgOffset=240;
                   actionTicks=3;
                   spinCounter=0;
                    break;
                case 5:
                   scrollX3=checkpoints[stageIndex*2];
                   lastBgX=checkpoints[stageIndex*2];
                   bgOffset=240;
                   actionTicks=9;
                   cursorMode=0;
                    break;
                case 6:
                   scrollX3=checkpoints[stageIndex*2];
                   lastBgX=checkpoints[stageIndex*2];
                   bgOffset=240;
                   actionTicks=27;
                   hasSpecial=false;
                    break;
                case 7:
                   scrollX3=checkpoints[stageIndex*2];
                   actionTicks=0;
                   clearCount=0;
                    break;
                case 8:
                   scrollX3=checkpoints[stageIndex*2];
                   actionTicks=24;
                   setNextMusic(19);
                   hasShield=false;
                    break;
                case 9:
                   scrollX3=checkpoints[stageIndex*2];
                   actionTicks=7;
                   bestScore=0;
                    break;
                case 10:
                   scrollX3=checkpoints[stageIndex*2];
                   lastBgX=checkpoints[stageIndex*2];
                   actionTicks=17;
                   spinCounter=0;
                    break;
                case 11:
                  scrollX3=checkpoints[stageIndex*2];
                  lastBgX=checkpoints[stageIndex*2];
                  actionTicks=0;
                    break;
                case 12:
                  scrollX3=checkpoints[stageIndex*2];
                  lastBgX=checkpoints[stageIndex*2];
                  actionTicks=11;
                  alertFlag=false;
                    break;
                case 13:
                  scrollX3=checkpoints[stageIndex*2];
                  lastBgX=checkpoints[stageIndex*2];
                  actionTicks=0;
				  cursorMode=0;
                    break;
                case 14:
                  scrollX3=checkpoints[stageIndex*2];
                  lastBgX=checkpoints[stageIndex*2];
                  actionTicks=4;
                    break;
                case 15:
                  scrollX3=checkpoints[stageIndex*2];
                  lastBgX=checkpoints[stageIndex*2];
                  bgOffset=0;
                  actionTicks=0;
                    break;
                case 16:
                  scrollX3=checkpoints[stageIndex*2];
                  lastBgX=checkpoints[stageIndex*2];
                  bgOffset=0;
                  actionTicks=26;
                  alertFlag=false;
                    break;
                case 17:
                  scrollX3=checkpoints[stageIndex*2];
                  lastBgX=checkpoints[stageIndex*2];
                  bgOffset=0;
                  actionTicks=0;
				  cursorMode=0;
                    break;
                case 18:
                  scrollX3=checkpoints[stageIndex*2];
                  lastBgX=checkpoints[stageIndex*2];
                  bgOffset=0;
                  actionTicks=4;
                  phase=3;
                  killCount=0;
                    break;
                case 19:
                  scrollX3=checkpoints[stageIndex*2];
                  lastBgX=checkpoints[stageIndex*2];
                  bgOffset=0;
                  actionTicks=28;
                  phase=3;
                  ammo=0;
                    break;
            }
        }

    
    }
    // decides the medal of a bonus stage, then waits for the key that leaves it
    public void updateBonusStage()
    {
        if(bonusEnabled)
        {
              
                   // The switch returns every call until a case sets the medal, so the result and
                   // exit key below wait for a decision. Stages 3, 6, 8 and 9 are never decided
                   // here.
                   if(medal==0)
                   {
                       switch(stageIndex){
                           case 0:
                                // If playerData[...][2] goes above 200 before the end checkpoint,
                                // the medal is 2; reaching the checkpoint first gives 1.
                                if(scrollX3<checkpoints[(stageIndex*2)+1]&&playerData[playerIndex][2]>200)
                                {
                                    medal=2;
                                } else                          
                                if(scrollX3>=checkpoints[(stageIndex*2)+1]){
                                    medal=1;
                                }
                                return;
                           case 2://coin  
                                if(scrollX3>=checkpoints[(stageIndex*2)+1])
                                {
                                    if(coinCount>=7){
                                        medal=1;
                                    }
                                    else{
                                        medal=2;
                                    }
                                }
                                return;
                           case 1:
                           case 11:
                           case 13:
                           case 14:
                           case 15:
                           case 17:
                               if(scrollX3>=checkpoints[(stageIndex*2)+1]){
                                    medal=1;
                               }
                               return;
                           case 4: 
                               // Stages 4, 5, 7, 12 and 16 are judged against a checkpoint at or
                               // below the current position, hence <=.
                               if(scrollX3<=checkpoints[(stageIndex*2)+1])
                               { 
                                   if(spinCounter>=3){
                                       medal=1;  
                                   }
                                   else{
                                       medal=2;
                                   }
                               }
                               return;
                           case 5:   
                               if(scrollX3<=checkpoints[(stageIndex*2)+1]){
                                    medal=1;
                               }
                               return;
                           case 6:
                               return;
                           case 8:
                               return;
                           case 10:
                               if(scrollX3>checkpoints[(stageIndex*2)+1])
                               {
                                    if(spinCounter>=2){
                                        medal=1;
                                    }
                                    else{
                                        medal=2;
                                    }
                               }
                               return;
                           case 9:
                               return;
                           case 7:
                                // At or below the checkpoint, medal 1 comes once clearCount
                                // reaches 30 and otherwise stays undecided. Above it, medal 2 is
                                // set at once.
                                if(scrollX3<=checkpoints[(stageIndex*2)+1])
                                {
                                     if(clearCount>=30)
                                     {  
                                         medal=1;
                                     }     
                                }
                                else{
                                  medal=2;
                                }
                                return;
                           case 18:
                               if(scrollX3>checkpoints[(stageIndex*2)+1])
                               {
                                  if(killCount>=9)
                                  {
                                      medal=1;
                                  }
                                  else{
                                      medal=2;
                                  }  
                               }
                               return;
                           case 3:
                               return;
                           case 12:
                           case 16:
                               // Same rule as stage 7, with alertFlag as the condition.
                               if(scrollX3<=checkpoints[(stageIndex*2)+1])
                               {
                                  if(alertFlag)
                                  {
                                      medal=1;
                                  } 
       
                               }
                               else{
                                   medal=2;
                               }
                               return;
                       }
                       return;
                   }
                   updateBonusResult();
                   // 784 is 512|256|16, so any of those three keys leaves the result.
                   if(consumeInput(784,true))
                   {
                       endBonusStage();
                       // Only medal 1 sets and saves the stage flag. The honor after it fires at
                       // most once, because isAchieved(1) is true from then on.
                       if(medal==1)
                       {
                           setFlag(stageIndex, true);
                           saveProgress();
                           if (allFlagsSet() && !isAchieved(1)) {
                                  unlockHonor(1);
                          }
                       }
					   cursorMode=1;
                       gameState=-107;
                       stateChanged=true;
                   }
        }
        
    }
}
