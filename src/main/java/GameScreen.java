import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas that runs the whole game from paint(). gameState picks the screen. Setting
 * stateChanged makes that state's one-time setup run on the next paint, and the setup clears it
 * again.
 */
class GameScreen extends FullCanvas implements Runnable, PlayerListener
{
    
    
    /**
     * Cleared only on a result-2 purchase of item 0 or 1 while it is still set.
     */
    boolean firstTime=true;
   static boolean logEnabled =false;
   ShopScreen shop;
   
   // bit 0: achievement unlocked, bit 1: its honor already claimed
   public byte[] achieved;
   public  boolean startedFromFirstStage=false;
   public Image honorBannerImage,honorNameStrip;  
   public int honorTimer;
   public int honorBannerIndex;
   public Image  titleImage,nameImage,descImage;
   public  int listScroll,listCursorRow,selectedAchievement;

Image digitImage;

public boolean    bonusEnabled;
/**
 * 0 means undecided until updateBonusStage sets 1 or 2; only 1 records the stage flag.
 */
public int        medal, stageIndex;
public byte       maxLevelReached;
public int        clearedChallenges;
public int        weaponPickups, fortPartsDestroyed;
public boolean    targetDestroyed;
public int        waterKills;
public boolean    partDestroyed;
public int        soldierKills;
public boolean    stealthItemTaken;
public int        killCount,lairPartsDestroyed;
public Image      hudImage,menuImage;
int shakeTimer;
long frameNow;
Contra_I midlet;
long lastTouchTime;
int animFrame2;
boolean shakeVertical,halfSpeed;

Graphics  bufferGraphics;
Graphics  backGraphics;
public DirectGraphics directGraphics;
/**
 * cachedMapOffset: mapOffsetX at the last cached-background update. Comparing tile columns
 * (value / 16) with it decides when a strip is redrawn, and in room stages when a room changes.
 */
int       screenWidth,screenHeight,offsetX,offsetY,panelX,panelY,cachedMapOffset,spawnPeriod;
boolean   spawnPending;
boolean   quitRequested;
long scoreFlash;
Image[]   buttonImages;
Image     screenImage;
Image[]   frameImages;
Random random;
int  scrollOffset, warpCounter,crosshairX,crosshairY,crosshairVelX,crosshairVelY;
int        monoTimer,blinkTimer,videoTimer;
int gameState;
int        bossTime;
boolean stateChanged;
int        wordCharacter;
int        phase;
int        wordOffset;
int        levelType;
boolean    hitByEnemy;
int scoreTimer;
boolean    touchingBoss;
int        currentMusic,nextSound;
int mapCursor;
boolean    jumpFlag2;
int cameraY;
boolean    inputLocked;
boolean     dialogOpen,dialogDone;
int        dialogEntry;
int[] bgScroll, bgScrollPos;
byte[] bgTiles, layerBack1, layerBack2, layerBack3;
byte[]       layerBack4,layerBack5,objectLayer0,objectLayer1,objectLayer2,objectLayer3,objectLayer4,
            objectLayer5,objectLayer6,objectLayer7,objectLayer8;
/**
 * Write position inside a wrapping cached background. In room stages it instead acts as a
 * flag: the value 1 draws image 59.
 */
int bgOffset;
/**
 * Scroll position in px for scrolling stages. In stage types 1 and 3 it is a room index into
 * collisionMap and must stay below levelLimits.
 */
int mapOffsetX;
boolean achAllSet;
byte[]       collisionMap;
int       spawnIndex;
int secretKeyProgress,activeShots,lastSlot,firstSlot;
int[]       collisionOffsets;
int[]       honorValues;
int rowIndex;
boolean     lockedOn;
int shakeAmplitude;
boolean       noClose;
int shakeDuration,shakeElapsed;
boolean secretKeyEntered;
boolean bossJump;
int shakeMode;
boolean bossFall;
int bossDir, bossTimer, bossCounter;
boolean exitFlag;
/**
 * True during a time-attack run, where stages start just before their boss.
 */
boolean timeAttackRun;
int iceIndex;
InputStream   dataStream;
Image        buffer;
int mapIdNo, mapTypeNo, nextPalette;
int        levelX1, levelY1, levelX2, levelY2;
int        levelFlags;
/**
 * Static, so all instances share one set. initParticles must run with the same kind before
 * drawParticles reads it.
 */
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
                                // this holds. mapOffsetX must be a valid index into collisionMap.
                                if (((levelType == 1) || (levelType == 3)) && (collisionMap[mapOffsetX] == 4)) {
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
                                // The extra unit is withheld while timeAttackRun is set or during a bonus
                                // stage, but the state still returns to 102.
                                if (!timeAttackRun && !bonusEnabled) {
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
                    if (shop.lastScreen) {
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

public void markAchieved(int index,boolean unlocked)
{
    if(unlocked){
        // Only sets bit 0. Passing false leaves the flags as they are, so an unlock is never
        // undone here.
        this.achieved[index]|=1;
       log("achSetArrByIndex: ");
        // The log reads indices 0..4, so unlocked must hold at least five entries.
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

public boolean isClaimed(int index) // checked if got honor yet
{
    if((achieved[index]&2)!=0)
    {
        return true;
    }
    return false;
}

public String[] claimTopAchievements()
{
        String[] names = new String[2];
        int maxHonor = 0;
        int bestIndex = -1;

        // Find the unclaimed achievement with the highest honor points
        for (int i = 0; i < 5; i++) {
            // Strict > means ties go to the lower index, and achievements worth zero or fewer
            // points are never picked.
            if (isAchieved(i) && !isClaimed(i) && honorPoints[i] > maxHonor) {
                maxHonor = honorPoints[i];
                bestIndex = i;
            }
        }

        // At most two achievements are claimed per call. The second name stays null when only one
        // qualifies; when none do, null is returned and nothing is saved.
        if (bestIndex != -1) {
            names[0] = achievementNames[bestIndex];
            markClaimed(bestIndex, true);
            maxHonor = 0;
            bestIndex = -1;
            // Find the next unclaimed achievement with the highest honor points
            for (int i = 0; i < 5; i++) {
                if (isAchieved(i) && !isClaimed(i) && honorPoints[i] > maxHonor) {
                    maxHonor = honorPoints[i];
                    bestIndex = i;
                }
            }

            if (bestIndex != -1) {
                names[1] = achievementNames[bestIndex];
                markClaimed(bestIndex, true);
            }

            RmsUtil.saveRecord(achRecordKey, achieved);
            log("Thành tựu : " + names[0] + ","+ names[1]);
            return names;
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
    honorBannerIndex=index;
    honorShowing=true;
    honorPending=true;
    honorDirty=true;
    markAchieved(index,true);
    RmsUtil.saveRecord(achRecordKey, achieved);
    log("got honor: "+achievementNames[index]);
}

public void paintHonor(Graphics g, int timer, int honorIndex) {
    try {
        // Images are loaded only when the timer is 0, so honorTimer must be reset to 0 before a
        // new banner is painted.
        if (timer == 0) {

            honorBannerImage = Image.createImage("/ach_honor.png");
            honorNameStrip = Image.createImage("/ach_name_score.png");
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
            int drawY = yOffset + offsetY;
            g.setClip(0, 0, screenWidth, screenHeight);
              drawImageAt(g,honorBannerImage,  (240  - honorBannerImage.getWidth()) / 2, drawY);
            // Shows one 106x12 strip of the name-score image, taken honorIndex rows of 12 pixels
            // from the top. That image needs one such row per achievement.
            drawClippedImage(g,honorNameStrip,  (240  - honorBannerImage.getWidth()) / 2+34, drawY+16,106,12,0,honorIndex*12);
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
    honorBannerImage=null;
    honorNameStrip=null;
}

/**
 * Squares are 22 pixels, and each row steps by 44 with every second row shifted 22 in. Row 0 gets
 * squares at x 0, 44, 88 and row 1 at 22, 66, 110.
 */
public void fillCheckers(Graphics g, int x, int y, int w, int h, int c1, int c2) {
        int dx = 0;
        int dy = 0;
        boolean toggle = true;
        // The clip stays on this area afterwards. drawClippedImage sets its own clip, so the parts
        // drawn after it are not affected.
        g.setClip(x, y, w, h);
        g.setColor(c1);
        g.fillRect(x, y, w, h);
        g.setColor(c2);

        while (dy < h) {
            if (!toggle) {
                dx += 22;
            }
            while (dx < w) {
                g.fillRect(x + dx, y + dy, 22, 22);
                dx += 44;
            }
            dy += 22;
            toggle = !toggle;
            dx = 0;
        }
    }
public void loadAchievements() // load ach_r
{
    // Loads only once per instance. A missing record falls back to zeroed flags sized to
    // achievementNames.
    if (achieved == null) {

        achieved = RmsUtil.loadRecord(achRecordKey);
        if (achieved == null) {
            achieved = new byte[achievementNames.length];
        }
    }
}

public void initAchievementImages() {
        try {
            selectedAchievement = 0;
            listScroll = 0;
            listCursorRow = 0;
            titleImage = Image.createImage("/ach_title.png");
            nameImage = Image.createImage("/ach_name.png");
            descImage = Image.createImage("/ach_des.png");
        } catch ( Exception e) {
            log("error in achInitKonamiHero: " + e.toString());
        }
    }

/**
 * Clears the three list images before asking for garbage collection. initAchievementImages loads them
 * again.
 */
public void releaseAchievementImages() {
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
	fillCheckers(g,0,0,screenWidth,screenHeight,5399,8240);
    drawTitleTabs(g);
    drawAchievementList(g);
    drawDescription(g);
    drawSoftKeys(g);
	
}

public void drawClippedImage(Graphics g,Image img,int x,int y,int w,int h,int cX,int cY)
{
    // x and y are relative to offsetX/offsetY, and (cX, cY) is the top-left of the slice inside img.
    // For example, cX 60 with w 30 shows image columns 60..89.
    g.setClip(offsetX+x,offsetY+y,w,h);
    g.drawImage(img,offsetX+x-cX,offsetY+y-cY,Graphics.LEFT|Graphics.TOP);
    // Restores the clip to the 240x320 window at offsetX/offsetY, so later drawing is not confined to
    // this slice.
    g.setClip(offsetX,offsetY,240,320);
}

public void drawFrame(Graphics g, int x, int y, int w, int h)
{
     g.drawRect(offsetX+x,offsetY+y,w,h);
}

public void drawImageAt(Graphics g, Image img, int x, int y)
{
	g.drawImage(img,offsetX+x,offsetY+y,Graphics.LEFT|Graphics.TOP);
}
public void drawTitleTabs(Graphics g)
{
    drawClippedImage(g, titleImage, 19, 0, 30, 15, 0, 0);
    drawClippedImage(g, titleImage, 110, 0, 30, 15, 60, 0);
    drawClippedImage(g, titleImage, 200, 0, 30, 15, 90, 0);
}

public void slideMenu(boolean isUp) {
        if(isUp){
            if(selectedAchievement>0)
            {
                    selectedAchievement--;
                if(listCursorRow>0){
                    listCursorRow--;
                } else {
                     listScroll--;
                }
            }
       }
        else {
          
              
               // selectedAchievement is the selected entry and stays in 0..4 for the five achievements.
               // listCursorRow is its visible row, capped at 11 because the list area holds twelve
               // 15-pixel rows; listScroll moves only past that cap.
               if(selectedAchievement<5-1)
               {
                    selectedAchievement++;
                    if(listCursorRow<11){
                            listCursorRow++;
                    } else {
                         listScroll++;
                    }
               }
                
        }
}


public void drawAchievementList(Graphics g)
{
    // Each scroll step moves the list up 15 pixels. With listScroll = 1, row 0 lands at y 30 and
    // fails the bounds check below.
    int yOffset = -1 * listScroll * 15;
    g.setColor(0xffffff);
    g.setClip(offsetX, offsetY, 240, 320);
	drawFrame(g,3,27,234,231);
    if (listScroll > 0) {
        drawClippedImage(g,titleImage, 120, 30, 15, 15, 120, 0);
    }
    if (listScroll < -7)
    {
        drawClippedImage(g, titleImage, 120, 225, 15, 15, 135, 0);
    }
    drawClippedImage(g, titleImage, 4, 45 + listCursorRow * 15, 15, 15, 165, 0);
    for (int i = 0; i < 5; i++) {
        int posY = yOffset + 45 + i * 15;
        // draw only the rows inside the visible list area
        if (posY >= 45 && posY < 225) {
            drawClippedImage(g, nameImage, 19, posY, 75, 15, 0, i * 15);
            g.setClip(offsetX, offsetY, 240, 320);
            drawNumber(g, honorPoints[i], 138, posY+2, false);
            if (isAchieved(i)) {
                drawClippedImage(g, titleImage, 200, posY, 15, 15, 180, 0);
            }
        }
    }
   // total honor
   drawClippedImage(g, titleImage, 19, 240, 60, 15, 30, 0);
   g.setClip(offsetX,offsetY,240,320);
   drawNumber(g, totalHonor(), 138, 245, false);
}


public void drawDescription(Graphics g)
{
    int descW =descImage.getWidth();
    g.setClip(offsetX,offsetY,240,320);
    g.setColor(0xffffff);
    drawFrame(g,3, 265-3, 234, 21);
    // The description image holds one 15-pixel strip per entry in list order, chosen by
    // selectedAchievement.
    drawClippedImage(g,descImage,4,265,descW, 15,0,selectedAchievement* 15);

}

public void drawSoftKeys(Graphics g)
{
    if(totalHonor()>0){
        drawClippedImage(g,titleImage,2-offsetX,304+offsetY,30, 15,195,0);
    }
    drawClippedImage(g,titleImage,208+offsetX,304+offsetY,30, 15,225,0);
    
}


public void handleAchievementInput()
{
    try {
        if (consumeKey(1, true)) {
            slideMenu(true);
        }
        if (consumeKey(2, true)) {
            slideMenu(false);
        }
        // The && skips claimTopAchievements when the total is zero, so nothing gets claimed and
        // the result screen is not entered.
        if (consumeKey(256, true) && totalHonor() >0) {
                shop.enterResult(totalHonor(), claimTopAchievements(), gameState);
                gameState = 104;
        }

        if (consumeKey(512, true)) {
            gameState = 1;
            releaseAchievementImages();
        }
    } catch (Exception e) {
    }
}




/**
 * Counts every unlocked achievement whether or not its honor was claimed, so the total does not
 * drop after claimTopAchievements.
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
       g.setClip(offsetX+writeX - 8, offsetY+writeY, 8, 8);
        // Each digit is an 8x8 cell, and the strip holds digit d at x = d*8. Shifting the strip
        // left by d<<3 under an 8-pixel clip shows just that digit.
        g.drawImage(digitImage, offsetX+writeX - 8 - (((number % 10)) << 3), offsetY+writeY, 0);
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
                    mapOffsetX=checkpoints[stageIndex*2];
                    cachedMapOffset=checkpoints[stageIndex*2];
                    bgScrollPos[0]=bgScrollPos[1]=mapOffsetX;
                    // Background layers start at 2/5 of the scroll position, so 500 gives 200.
                    bgScroll[0]=bgScroll[1]=mapOffsetX*2/5;
                    bgOffset=0;
                    spawnIndex=3;
                    break;
                case 1:
                    mapOffsetX=checkpoints[stageIndex*2];
                    cachedMapOffset=checkpoints[stageIndex*2];
                    bgScrollPos[0]=bgScrollPos[1]=mapOffsetX;
                    bgScroll[0]=bgScroll[1]=mapOffsetX*2/5;
                    bgOffset=0;
                    spawnIndex=10;
                    shootingAllowed=0;
                    break;
                case 2:
                    mapOffsetX=checkpoints[stageIndex*2];
                    cachedMapOffset=checkpoints[stageIndex*2];
                    bgScrollPos[0]=bgScrollPos[1]=mapOffsetX;
                    bgScroll[0]=bgScroll[1]=mapOffsetX*2/5;
                    bgOffset=0;
                    spawnIndex=0;
                    weaponPickups=0;
                    break;
                case 3:
                   // This stage starts at a fixed 20 instead of its checkpoint.
                   mapOffsetX=20;
                   spawnIndex=13;
                   setNextMusic(19);
                   targetDestroyed=false;
                    break;
                case 4:
                   mapOffsetX=checkpoints[stageIndex*2];
                   cachedMapOffset=checkpoints[stageIndex*2];
                   bgOffset=240;
                   spawnIndex=3;
                   waterKills=0;
                    break;
                case 5:
                   mapOffsetX=checkpoints[stageIndex*2];
                   cachedMapOffset=checkpoints[stageIndex*2];
                   bgOffset=240;
                   spawnIndex=9;
                   shootingAllowed=0;
                    break;
                case 6:
                   mapOffsetX=checkpoints[stageIndex*2];
                   cachedMapOffset=checkpoints[stageIndex*2];
                   bgOffset=240;
                   spawnIndex=27;
                   partDestroyed=false;
                    break;
                case 7:
                   mapOffsetX=checkpoints[stageIndex*2];
                   spawnIndex=0;
                   soldierKills=0;
                    break;
                case 8:
                   mapOffsetX=checkpoints[stageIndex*2];
                   spawnIndex=24;
                   setNextMusic(19);
                   targetDestroyed=false;
                    break;
                case 9:
                   mapOffsetX=checkpoints[stageIndex*2];
                   spawnIndex=7;
                   fortPartsDestroyed=0;
                    break;
                case 10:
                   mapOffsetX=checkpoints[stageIndex*2];
                   cachedMapOffset=checkpoints[stageIndex*2];
                   spawnIndex=17;
                   waterKills=0;
                    break;
                case 11:
                  mapOffsetX=checkpoints[stageIndex*2];
                  cachedMapOffset=checkpoints[stageIndex*2];
                  spawnIndex=0;
                    break;
                case 12:
                  mapOffsetX=checkpoints[stageIndex*2];
                  cachedMapOffset=checkpoints[stageIndex*2];
                  spawnIndex=11;
                  stealthItemTaken=false;
                    break;
                case 13:
                  mapOffsetX=checkpoints[stageIndex*2];
                  cachedMapOffset=checkpoints[stageIndex*2];
                  spawnIndex=0;
				  shootingAllowed=0;
                    break;
                case 14:
                  mapOffsetX=checkpoints[stageIndex*2];
                  cachedMapOffset=checkpoints[stageIndex*2];
                  spawnIndex=4;
                    break;
                case 15:
                  mapOffsetX=checkpoints[stageIndex*2];
                  cachedMapOffset=checkpoints[stageIndex*2];
                  bgOffset=0;
                  spawnIndex=0;
                    break;
                case 16:
                  mapOffsetX=checkpoints[stageIndex*2];
                  cachedMapOffset=checkpoints[stageIndex*2];
                  bgOffset=0;
                  spawnIndex=26;
                  stealthItemTaken=false;
                    break;
                case 17:
                  mapOffsetX=checkpoints[stageIndex*2];
                  cachedMapOffset=checkpoints[stageIndex*2];
                  bgOffset=0;
                  spawnIndex=0;
				  shootingAllowed=0;
                    break;
                case 18:
                  mapOffsetX=checkpoints[stageIndex*2];
                  cachedMapOffset=checkpoints[stageIndex*2];
                  bgOffset=0;
                  spawnIndex=4;
                  phase=3;
                  killCount=0;
                    break;
                case 19:
                  mapOffsetX=checkpoints[stageIndex*2];
                  cachedMapOffset=checkpoints[stageIndex*2];
                  bgOffset=0;
                  spawnIndex=28;
                  phase=3;
                  lairPartsDestroyed=0;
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
                   // exit key below wait for a decision. Stages 3, 6, 8, 9 and 19 are never decided
                   // here: their medal is set elsewhere in play or at the stage clear.
                   if(medal==0)
                   {
                       switch(stageIndex){
                           case 0:
                                // If playerData[...][2] goes above 200 before the end checkpoint,
                                // the medal is 2; reaching the checkpoint first gives 1.
                                if(mapOffsetX<checkpoints[(stageIndex*2)+1]&&playerData[playerIndex][2]>200)
                                {
                                    medal=2;
                                } else                          
                                if(mapOffsetX>=checkpoints[(stageIndex*2)+1]){
                                    medal=1;
                                }
                                return;
                           case 2://coin  
                                if(mapOffsetX>=checkpoints[(stageIndex*2)+1])
                                {
                                    if(weaponPickups>=7){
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
                               if(mapOffsetX>=checkpoints[(stageIndex*2)+1]){
                                    medal=1;
                               }
                               return;
                           case 4: 
                               // Stages 4, 5, 7, 12 and 16 are judged against a checkpoint at or
                               // below the current position, hence <=.
                               if(mapOffsetX<=checkpoints[(stageIndex*2)+1])
                               { 
                                   if(waterKills>=3){
                                       medal=1;  
                                   }
                                   else{
                                       medal=2;
                                   }
                               }
                               return;
                           case 5:   
                               if(mapOffsetX<=checkpoints[(stageIndex*2)+1]){
                                    medal=1;
                               }
                               return;
                           case 6:
                               return;
                           case 8:
                               return;
                           case 10:
                               if(mapOffsetX>checkpoints[(stageIndex*2)+1])
                               {
                                    if(waterKills>=2){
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
                                // At or below the checkpoint, medal 1 comes once soldierKills
                                // reaches 30 and otherwise stays undecided. Above it, medal 2 is
                                // set at once.
                                if(mapOffsetX<=checkpoints[(stageIndex*2)+1])
                                {
                                     if(soldierKills>=30)
                                     {  
                                         medal=1;
                                     }     
                                }
                                else{
                                  medal=2;
                                }
                                return;
                           case 18:
                               if(mapOffsetX>checkpoints[(stageIndex*2)+1])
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
                               // Same rule as stage 7, with stealthItemTaken as the condition.
                               if(mapOffsetX<=checkpoints[(stageIndex*2)+1])
                               {
                                  if(stealthItemTaken)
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
                   if(consumeKey(784,true))
                   {
                       endBonusStage();
                       // Only medal 1 sets and saves the stage flag. The honor after it fires at
                       // most once, because isAchieved(1) is true from then on.
                       if(medal==1)
                       {
                           setChallengeCleared(stageIndex, true);
                           saveProgress();
                           if (allFlagsSet() && !isAchieved(1)) {
                                  unlockHonor(1);
                          }
                       }
					   shootingAllowed=1;
                       gameState=-107;
                       stateChanged=true;
                   }
        }
        
    }

    // runs every frame while the medal panel shows: the stage track is stopped, keys and medal are left alone
    public void updateBonusResult()
    {
        checkMusic();
    }

    // leaves the bonus stage once its result is dismissed; medal and stageIndex are kept for the flag
    public void endBonusStage()
    {
        stopMusic();
        nextSound = -1;
    }


    public Image starImage;
    public Image lockIcon;
    int step;
    boolean bossAlive;
    boolean dropping;
    int timer;
    int camera;
    /**
     * Time-attack page: 0 shows the best record before a run, 1 the result after one.
     */
    int timeAttackPage;
    byte[] tileLayer;
    int[] actionValues;
    int counter;
    int count;
    int waveCount;
    int delay;
    Image bufferImage;

    public void drawMedalPanel(Graphics g) {
        if (bonusEnabled && hasResult()) {
            String subtitle = "";
            // Any medal other than 1 or 2 leaves the subtitle empty.
            if (this.medal == 1) {
                subtitle = "Hoàn thành thử thách";
            } else if (this.medal == 2) {
                subtitle = "Thử thách thất bại";
            }
            // Anchor 17 is TOP | HCENTER.
            g.drawImage(this.images[0], this.screenWidth / 2, (this.screenHeight - this.images[0].getHeight()) / 2, 17);
            g.setColor(11250118);
            g.drawString(subtitle, this.screenWidth / 2, (this.screenHeight - this.fontHeight) / 2, 17);
            drawRegion(g, 1, 0, 301, 19, 0, 19, 18, 0);
            drawRegion(g, 1, 221, 301, 0, 0, 19, 18, 0);
        }
    }

    /**
     * True only in bonus mode once medal is nonzero.
     */
    public boolean hasResult() {
        if (!bonusEnabled) {
            return false;
        }
        if (this.medal != 0) {
            return true;
        }
        return false;
    }

    /**
     * Loads the challenge menu images.
     */
    public void initChallengeMenu() {
        // Any exception skips the remaining loads and leaves shootingAllowed unchanged.
        try {
            // Releases resources and empties slots 31 to 112 before gc so their memory can be
            // reclaimed before the menu images are loaded.
            releaseResources();

            // Frees the old images
            for (int i = 31; i < images.length; i++) {
                this.images[i] = null;
            }
            System.gc();

            // Loads the new ones
            loadImage(10, "/menu/p10.png");
            loadImage(15, "/menu/p15.png");
            for (int i = 16; i <= 23; i++) {
                loadImage(i, "/menu/p" + i + ".png");
            }

            // Loads the star and the lock if they are not loaded yet
            if (this.starImage == null) {
                this.starImage = Image.createImage("/cha_imgStar.png");
            }
            if (this.lockIcon == null) {
                this.lockIcon = Image.createImage("/cha_imgLock.png");
            }

                        shootingAllowed = 1;

        } catch (Exception e) {
        }
    }

    /**
     * Releases the challenge menu images.
     */
    public void releaseChallengeMenuImages() {
        // drawChallengeMenu draws both images, so release them only after leaving that screen.
        // handleChallengeMenuInput releases them on both exits.
        this.starImage = null;
        this.lockIcon = null;

        System.gc();
    }
    
    public void handleChallengeMenuInput() {
        if (consumeKey(272, true) && isChallengeUnlocked(stageIndex)) {
            // difficultyTable entries are 1-based, and levelType is 0-based.
            levelType = difficultyTable[stageIndex] - 1;
            stateChanged = true;
            medal = 0;

            bonusEnabled = true;
            playerData[playerIndex][0] = 1;
            playerData[playerIndex][13] = 0;

            gameState = 8;

            releaseChallengeMenuImages();
            return;
        }

        if (consumeKey(512, true)) {
            gameState = 1;
            releaseChallengeMenuImages();
            stateChanged = true;
            return;
        }

        if (consumeKey(4, true)) {
            // Adding 20 before the modulo keeps the result non-negative: from stage 0, (0 - 1 +
            // 20) % 20 = 19. labels and difficultyTable need at least 20 entries.
            stageIndex = (stageIndex - 1 + 20) % 20;
            // This is a one-frame slide direction. drawChallengeMenu shifts the matching arrow by 5
            // px and then sets it back to 0.
            currentStage = -1;
            return;
        }
        if (consumeKey(8, true)) {
            stageIndex = (stageIndex + 1) % 20;
            currentStage = 1;
        }
    }

    
    public void drawChallengeMenu(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.drawImage(images[10], screenWidth / 2, 14, Graphics.HCENTER | Graphics.TOP);
        // Only images 16 to 23 are loaded by initChallengeMenu, so difficultyTable entries must be 1 to 8.
        g.drawImage(images[16 + difficultyTable[stageIndex] - 1], screenWidth / 2, 242, Graphics.HCENTER | Graphics.TOP);

        // Stage slide effect
        int leftShift = (currentStage == -1) ? -1 : 0;
        int rightShift = (currentStage == 1) ? 1 : 0;
        g.drawRegion(images[15], 0, 0, images[15].getWidth(), images[15].getHeight(),
                Sprite.TRANS_MIRROR, screenWidth / 2 - 118 + leftShift * 5, 161, Graphics.TOP | Graphics.LEFT);
        g.drawImage(images[15], screenWidth / 2 + 118 - images[15].getWidth() + rightShift * 5, 161, Graphics.TOP | Graphics.LEFT);

        // Progress title
        g.setColor(0xABA9C6);
        g.drawString("Thử thách " + (stageIndex + 1), screenWidth / 2, 14 +
                (images[10].getHeight() - this.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP);

        // Content box
        int boxWidth = 180;
        int boxHeight = 140;
        g.setColor(0x2D2D2D);
        g.fillRect((screenWidth - boxWidth) / 2 - 1, 87, boxWidth + 2, boxHeight + 2);
        g.setColor(0x242331);
        g.fillRect((screenWidth - boxWidth) / 2, 88, boxWidth, boxHeight);

        if (isChallengeUnlocked(stageIndex)) {
            g.setColor(0xABA9C6);
            drawPagedText(g, this.labels[stageIndex], (screenWidth - boxWidth) / 2 + 3, 91,
                    boxWidth - 6, boxHeight - 6, 1);
        } else {
            g.drawImage(this.lockIcon, screenWidth / 2, 123, Graphics.HCENTER | Graphics.TOP);
        }

        // If the challenge is cleared
        if (isChallengeCleared(this.stageIndex)) {
            g.drawImage(this.starImage, screenWidth / 2 + 63, 20, Graphics.TOP | Graphics.LEFT);
        }

        // Direction arrows
        drawRegion(g, 1, 0, 301, 19, 0, 19, 18, 0);
        drawRegion(g, 1, 221, 301, 0, 0, 19, 18, 0);

        currentStage = 0;
    }
    
    /**
     * Bits are only ever set here, never cleared. index must be 0 to 31: Java masks an int shift
     * to 5 bits, so 32 would reuse bit 0.
     */
    public void setChallengeCleared(int index, boolean value) {
        if (value) {
            clearedChallenges |= (1 << index);
        }
    }

    public boolean isChallengeCleared(int index) {
        return ((clearedChallenges & (1 << index)) != 0);
    }
    
    /**
     * A stage is unlocked when its difficultyTable entry is at most maxLevelReached. With
     * maxLevelReached 2, entries 1 and 2 are unlocked.
     */
    public boolean isChallengeUnlocked(int stage) {
        if (maxLevelReached + 1 > difficultyTable[stage]) {
            return true;
        }
        return false;
    }
    
    /**
     * Each table entry maps to one bit of clearedChallenges, so the table is limited to 32 stages. An
     * empty table returns true.
     */
    public boolean allFlagsSet() {
        for (int i = 0; i < difficultyTable.length; i++) {
            if (!this.isChallengeCleared(i)) {
                return false;
            }
        }
        return true;
    }
    
    public void loadProgress() {
        // With no saved record, progress starts at level 0 with no flags.
        byte[] data = RmsUtil.loadRecord("cha_r");
        if (data == null) {
            this.maxLevelReached = 0;
            this.clearedChallenges = 0;
        } else {
            this.maxLevelReached = data[0];
            // Bytes 1 to 4 hold clearedChallenges low byte first, the order saveProgress writes them.
            // Each byte is masked after shifting so a negative byte cannot sign-extend into the
            // higher bits: data[1] = (byte)0xFF adds 0xFF, not -1.
            this.clearedChallenges = (data[1] & 0xFF) | ((data[2] << 8) & 0xFF00) | ((data[3] << 16) & 0xFF0000) | ((data[4] << 24) & 0xFF000000);
        }
    }
    
    public void saveProgress() {
        byte[] data = new byte[5];
        data[0] = this.maxLevelReached;
        // The record is always 5 bytes: byte 0 is maxLevelReached and bytes 1 to 4 are clearedChallenges,
        // low byte first, matching what loadProgress reads back.
        data[1] = (byte) (this.clearedChallenges & 0xFF);
        data[2] = (byte) ((this.clearedChallenges >> 8) & 0xFF);
        data[3] = (byte) ((this.clearedChallenges >> 16) & 0xFF);
        data[4] = (byte) ((this.clearedChallenges >> 24) & 0xFF);
        RmsUtil.saveRecord("cha_r", data);
    }
    
    /**
     * Splits text into fixed chunks of w / charWidth characters with no word breaks, and draws
     * only the first page. With w 174 and charWidth 6, a line holds 29 characters, so 70
     * characters give lines of 29, 29 and 12. Anchor 36 is BOTTOM | LEFT.
     */
    public void drawPagedText(Graphics g, String text, int x, int y, int w, int h, int lineGap) {
        int totalChars = text.length();
        int charsPerLine = w / this.charWidth;
        int linesPerPage = h / (lineGap + this.fontHeight);
        int totalLines = totalChars / charsPerLine;
        if (totalChars % charsPerLine > 0) {
            totalLines++;
        }
        int pageIndex = 0;
        
        for (int i = 0; i < linesPerPage; i++) {
            int lineIndex = linesPerPage * pageIndex + i;
            
            if (lineIndex < totalLines - 1) {
                int start = (linesPerPage * pageIndex + i) * charsPerLine;
                int end = (linesPerPage * pageIndex + i + 1) * charsPerLine;
                g.drawString(text.substring(start, end), x, y + (i + 1) * (lineGap + this.fontHeight), 36);
            } else {
                // The last line runs to the end of the text because it may be shorter than
                // charsPerLine. Lines beyond linesPerPage are not drawn.
                g.drawString(text.substring((linesPerPage * pageIndex + i) * charsPerLine, totalChars), x, y + (i + 1) * (lineGap + this.fontHeight), 36);
                return;
            }
        }
    }
    /**
     * powersOfTen[i] is 10 to the power i for i of 1 or more, so digit i is
     * number % 10^(i+1) / 10^i. powersOfTen
     * stops at 10^7, so dig can be at most 7. Leading zeros are drawn: 345 with dig 4 draws 0, 3,
     * 4, 5. Digit j uses the frame at x = w * j.
     */
    private void drawNumber(int number, int x, int y, int dig, int image, int w, int h) {
        int [] powersOfTen = { 0, 10, 100, 1000, 10000, 100000, 1000000, 10000000 };
        int i = 0;
        boolean shown = false;
        try {
            if(number < 0) number = 0;
            for (i = dig - 1; i >= 0; i--) {
                int j = 0;
                if (i == 0) {
                    j = number % 10;
                } else {
                    j = number % powersOfTen[i + 1] / powersOfTen[i];
                }
                if(j != 0 || j ==0 || i == 0 || shown == true) {
                    drawSpriteShifted(bufferGraphics, image, x + (w * (dig -1)) - w * i, y, w * j, 0, w, h, Sprite.TRANS_NONE);
                    shown = true;
                }
            } 
        } catch (Exception e) {
       }
    }
    public void drawTileImage(int image, int x, int y, int clipW, int clipH, int clipX, int clipY) {
        drawRegion(backGraphics, image, x, y, clipX, clipY, clipW, clipH, 0);
    }
    
    public void drawSpriteDefault(Graphics g, int image, int dx, int dy, int clipRectX, int clipRectY, int clipRectWidth, int clipRectHeight) {
        drawSpriteAt(g, image, dx, dy, clipRectX, clipRectY, clipRectWidth, clipRectHeight, 0);
    }
    
    public void drawSpriteAt(Graphics g, int image, int dx, int dy, int clipRectX, int clipRectY, int clipRectWidth, int clipRectHeight, int trans) {
        drawSpriteClipped(g, image, dx, dy, clipRectX, clipRectY, clipRectWidth, clipRectHeight, trans);
    }
    
    public void drawRegionNoFlip(Graphics g, int image, int dx, int dy, int clipRectX, int clipRectY, int clipRectWidth, int clipRectHeight) {
        // draws the layout
        drawRegion(g, image, dx, dy, clipRectX, clipRectY, clipRectWidth, clipRectHeight, 0);
    } 

    /**
     * Adds the screen offset. drawSpriteAt and drawSpriteDefault do not add it, and they are the
     * ones used to draw into off-screen buffers.
     */
    public void drawRegion(Graphics g, int image, int dx, int dy, int clipRectX, int clipRectY, int clipRectWidth, int clipRectHeight, int trans) {
        drawSpriteClipped(g, image, dx + offsetX, dy + offsetY, clipRectX, clipRectY, clipRectWidth, clipRectHeight, trans);
    }

    public void drawSpriteShifted(Graphics g, int image, int dx, int dy, int clipRectX, int clipRectY, int clipRectWidth, int clipRectHeight, int trans) {
        drawSpriteClipped(g, image, dx + offsetX, dy + offsetY, clipRectX, clipRectY, clipRectWidth, clipRectHeight, trans);
    }

    /**
     * Clips to the target rectangle, then draws the whole image offset so the source rectangle
     * lands in it. The clip is always reset to the full screen afterwards, so a clip set by the
     * caller is lost. An empty image slot draws nothing, and trans values other than 0, 1 and 2
     * draw nothing.
     */
    public void drawSpriteClipped(Graphics g, int image, int x, int y, int clipX, int clipY, int clipW, int clipH, int trans) {
        if (this.images[image] == null) {
            return;
        }
        g.setClip(x, y, clipW, clipH);
        // trans: 0 = no flip, 1 = vertical flip, 2 = horizontal flip
        switch (trans) {
            case 0:
                g.drawImage(this.images[image], x - clipX, y - clipY, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                this.directGraphics = DirectUtils.getDirectGraphics(g);
                // When flipped vertically, the source rows count from the bottom. With height 64,
                // clipY 16 and clipH 16, the image is placed at y - 32.
                this.directGraphics.drawImage(this.images[image], x - clipX, y - (this.images[image].getHeight() - clipY - clipH), Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
                break;
            case 2:
                this.directGraphics = DirectUtils.getDirectGraphics(g);
                this.directGraphics.drawImage(this.images[image], x - (this.images[image].getWidth() - clipX - clipW), y - clipY, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                break;
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }
    
    /**
     * Keeps a ring buffer of map tiles 16 px wide. scroll[0] is the scroll in pixels, scroll[1] is the
     * scroll last drawn into the buffer, and scroll[2] is the x in the buffer where the next column
     * goes. After the first full fill, each call adds at most one new column, so the scroll must
     * not move more than one tile column between calls.
     */
    public void updateTileCache(int cacheImage, int cachedWidth, int cachedHeight, int numRows, int numVisibleCols, int tileSheet, byte[] mapLayout, int[] scroll) {
        // scroll[0] : scroll screen
        // scroll[1] : the latest scroll drawn into the buffer image
        // scroll[2] : where the next strip is drawn into the buffer image
        int lineWidth = (mapLayout.length / numRows);
        if (images[cacheImage] == null) {
            images[cacheImage] = Image.createImage(cachedWidth, cachedHeight);
            Graphics g = images[cacheImage].getGraphics();
            g.setColor(0x000000);
            g.fillRect(0, 0, cachedWidth, cachedHeight);
            // Draws the whole buffer
            for (int i = 0; i < numRows; ++i) {
                for (int j = 0; j < numVisibleCols; ++j) {
                    int mapIndex = (i * lineWidth + j + scroll[0] / 16);
                    // The mask makes the tile index 0 to 255, and 0 means empty. The tile sheet is
                    // 16 tiles wide: index 37 is taken from x = 5 * 16 = 80, y = 2 * 16 = 32.
                    int tileIdx =  mapLayout[mapIndex] & 0xFF;
                    if (tileIdx != 0) {
                        drawSpriteDefault(g, tileSheet, j * 16, i * 16, tileIdx % 16 * 16, tileIdx / 16 * 16, 16, 16);
                    }
                }
            }
        } else {
            // redraws only once the scroll reaches a new tile column
            if (scroll[0] / 16 != scroll[1] / 16) {
                Graphics g = images[cacheImage].getGraphics();
                g.setColor(0x000000);
                g.fillRect(scroll[2], 0, 16, cachedHeight);
                for (int i = 0; i < numRows; ++i) {
                    int mapIndex = (i * lineWidth + (numVisibleCols - 1) + scroll[0] / 16);
                    int tileIdx =  mapLayout[mapIndex] & 0xFF;
                    if (tileIdx != 0) {
                        drawSpriteDefault(g, tileSheet, scroll[2], i * 16, tileIdx % 16 * 16, tileIdx / 16 * 16, 16, 16);
                    }
                }
                // update
                scroll[2] = (scroll[2] + 16) % cachedWidth;
                scroll[1] = scroll[0];
            }
        }
    }

    public void drawMapTiles(int targetImage, int screenX, int screenY, int visibleW, int visibleH, int numRows, int numVisibleCols, int tileSheet, byte[] mapLayout, int scrollX) {
        if (images[targetImage] == null) {
            return;
        }
        int lineWidth = (mapLayout.length / numRows);
        Graphics g = images[targetImage].getGraphics();
        for (int i = 0; i < numRows; ++i) {
            for (int j = 0; j < numVisibleCols; ++j) {
                int mapIndex = (i * lineWidth + j + scrollX / 16);
                int tileIdx =  mapLayout[mapIndex] & 0xFF;
                if (tileIdx != 0) {
                    drawSpriteDefault(g, tileSheet, screenX + j * 16 - scrollX % 16, screenY + i * 16, tileIdx % 16 * 16, tileIdx / 16 * 16, 16, 16);
                }
            }
        }
    }

    public void drawMapColumnTiles(int targetImage, int screenX, int screenY, int visibleW, int visibleH, int numRows, int numVisibleCols, int tileSheet, byte[] mapLayout, int scrollX, int columnX) {
        if (images[targetImage] == null) {
            return;
        }
        int lineWidth = (mapLayout.length / numRows);
        Graphics g = images[targetImage].getGraphics();
        for (int i = 0; i < numRows; ++i) {
            int mapIndex = (i * lineWidth + (numVisibleCols - 1) + scrollX / 16);
            int tileIdx =  mapLayout[mapIndex] & 0xFF;
            if (tileIdx != 0) {
                drawSpriteDefault(g, tileSheet, columnX, i * 16, tileIdx % 16 * 16, tileIdx / 16 * 16, 16, 16);
            }
        }
    }

    // The right half is drawn by flipping the tiles of the left half horizontally
    public void drawMapFlipped(int targetImage, int screenX, int screenY, int visibleW, int visibleH, int numRows, int numVisibleCols, int tileSheet, byte[] mapLayout, int scrollX) {
        if (images[targetImage] == null) {
            return;
        }
        int lineWidth = (mapLayout.length / numRows);
        Graphics g = images[targetImage].getGraphics();
        for (int i = 0; i < numRows; ++i) {
            for (int j = 0; j < numVisibleCols; ++j) {
                int tileIdx = 0;
                int trans = Sprite.TRANS_NONE;
                if (j > numVisibleCols / 2) {
                    int mapIndex = (i * lineWidth + (numVisibleCols - 1) - j + scrollX / 16);
                    tileIdx =  mapLayout[mapIndex] & 0xFF;
                    trans = Sprite.TRANS_MIRROR;
                } else {
                    int mapIndex = (i * lineWidth + j + scrollX / 16);
                    tileIdx =  mapLayout[mapIndex] & 0xFF;
                }
                if (tileIdx != 0) {
                    drawSpriteAt(g, tileSheet, screenX + j * 16 - scrollX % 16, screenY + i * 16, tileIdx % 16 * 16, tileIdx / 16 * 16, 16, 16, trans);
                }
            }
        }
    }

    public void drawVerticalMapTiles(int targetImage, int numRows, int numVisibleCols, int tileSheet, byte[] mapLayout, int scrollY) {
        if (images[targetImage] == null) {
            return;
        }
        int lineWidth = 15;
        Graphics g = images[targetImage].getGraphics();
        for (int i = 0; i < numRows; ++i) {
            for (int j = 0; j < numVisibleCols; ++j) {
                int mapIndex = ((i + scrollY / 16) * lineWidth + j);
                int tileIdx =  mapLayout[mapIndex] & 0xFF;
                if (tileIdx != 0) {
                    drawSpriteDefault(g, tileSheet, j * 16, i * 16, tileIdx % 16 * 16, tileIdx / 16 * 16, 16, 16);
                }
            }
        }
    }

    public void drawMapRowTiles(int targetImage, int screenX, int numVisibleCols, int tileSheet, byte[] mapLayout, int scrollY, int rowY) {
        if (images[targetImage] == null) {
            return;
        }
        int lineWidth = 15;
        Graphics g = images[targetImage].getGraphics();
        int i = 0;
        for (int j = 0; j < numVisibleCols; ++j) {
            int mapIndex = ((i + scrollY / 16) * lineWidth + j);
            int tileIdx =  mapLayout[mapIndex] & 0xFF;
            if (tileIdx != 0) {
                drawSpriteDefault(g, tileSheet, j * 16, rowY, tileIdx % 16 * 16, tileIdx / 16 * 16, 16, 16);
            }
        }
    }

    /**
     * Draws the horizontally scrolled buffer image on the screen, joining its two parts at the ring
     * position scroll[2].
     */
    public void drawTiledRow(Graphics g, int image, int dx, int dy, int w, int h, int[] scroll) {
        int tileSize = 16;
        
        // The image must be loaded
        if (images[image] == null) {
            return;
        }
        
        if (scroll[2] == 0) {
            // Draws the initial background
            drawRegionNoFlip(g, image, dx - (scroll[0] % tileSize), dy, 0, 0, w, h);
        } else {
            // Draws the shifted background (the part the horizontal scroll adds)
            drawRegionNoFlip(g, image, dx - (scroll[0] % tileSize), dy, scroll[2], 0, w - scroll[2], h);
            drawRegionNoFlip(g, image, dx + w - scroll[2] - (scroll[0] % tileSize), dy, 0, 0, scroll[2], h);
        }
    }
    
    public void drawHorizontalStrip(Graphics g, int image, int dx, int dy, int w, int h, int scrollX, int wrapX) {
        int tileSize = 16;
        if (images[image] == null) {
            return;
        }
        if (wrapX == 0) {
            // Freshly drawn into the buffer
            drawRegionNoFlip(g, image, dx - (scrollX % tileSize), dy, 0, 0, w, h);
        } else {
            // the whole part
            drawRegionNoFlip(g, image, dx - (scrollX % tileSize), dy, wrapX, 0, w - wrapX, h);
            // the remaining part
            drawRegionNoFlip(g, image, dx + w - wrapX - (scrollX % tileSize), dy, 0, 0, wrapX, h);
        }
    }
    
    public void drawColumnStrip(Graphics g, int image, int dx, int dy, int w, int h, int scrollY, int wrapY) {
        int tileSize = 16;
        if (images[image] == null) {
            return;
        }
        if (wrapY == 240) {
            // the buffer is fully updated
            drawRegionNoFlip(g, image, dx, dy - (scrollY % tileSize), 0, 0, w, h);
        } else {
            // whole tiles, less one corner
            drawRegionNoFlip(g, image, dx, dy - (scrollY % tileSize), 0, wrapY + tileSize, w, h - wrapY - tileSize);
            // whole tiles, and the head of the missing part
            drawRegionNoFlip(g, image, dx, dy + h - wrapY - tileSize - (scrollY % tileSize), 0, 0, w, wrapY + tileSize);
        }
    }
    
    /**
     * Each entry is 6 bytes: three big-endian unsigned 16-bit values for image offset, x and y.
     * The loop stops at the first entry past the right edge, and firstVisible[0] skips entries already off
     * the left edge, so entries must be sorted by ascending x.
     */
    public void drawObjectLayer(Graphics g, byte[] entries, int firstImage, int scrollX, int scrollY, int[] firstVisible) {
        // firstVisible[0] : the offset of the entry being drawn
        // each entry is 6 bytes: image, x, y
        int imageIndex =  0;
        int entryX, entryY, width, height = 0;
        if (firstVisible[0] < entries.length / 6) {
        for (int i = firstVisible[0]; i < entries.length / 6; i++) {
                imageIndex = firstImage + readU16(entries, i * 6);
                entryX = readU16(entries, i * 6 + 2);
                entryY = readU16(entries, i * 6 + 4); 
                width = images[imageIndex].getWidth();
                height = images[imageIndex].getHeight();
                if (entryX < scrollX - width) {
                    // off the left edge: firstVisible[0] moves on so this entry is not checked again
                    firstVisible[0]++;
                } else if (entryX > scrollX + 240) {
                    // the entry is past the right edge of the screen: stop drawing
                    break;
                } else if (entryY < scrollY - height || entryY > scrollY + 240) {
                    // off the screen vertically: skip it
                } else {
                    g.drawImage(images[imageIndex], this.offsetX + (entryX - scrollX), this.offsetY + (entryY - scrollY), Graphics.TOP | Graphics.LEFT);
                }
            } 
        }
    }
    
    /**
     * Reads a big-endian unsigned value: the bytes 0x01, 0xF4 give 500.
     */
    public int readU16(byte[] array, int index) {
        return ((array[index] << 8) & 0xFF00 | array[index + 1] & 0xFF) & 0xFFFF;
    }

    public void loadLevelData(String string, int ref) {
        try {
            // ref 0 fills tileLayer, ref 1 fills collisionMap, and ref 2 decodes
            // objectCounts[levelType] big-endian 16-bit values into actionValues. All errors are
            // ignored.
            byte[] result = new byte[objectCounts[levelType] << 1];
            DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(string));
            switch (ref) {
            case 0:
                dataInputStream.read(tileLayer);
                break;

            case 1:
                dataInputStream.read(collisionMap);
                break;

            case 2:
                dataInputStream.read(result);
                for (int i = 0; i < objectCounts[levelType]; i++) {
                    actionValues[i] = ((result[i << 1] & 0xFF) << 8) + (result[(i << 1) + 1] & 0xFF);
                }
                break;

            default:
                break;
            }
            dataInputStream.close();
            System.gc();
        } catch (Throwable throwable) {}
    }

    /**
     * Loads only into an empty slot, so reloading a path needs the slot set to null first. On
     * failure the slot stays null, and drawing from it is then skipped.
     */
    public void loadImage(int t, String path) {
        try {
            if (this.images[t] == null) {
                this.images[t] = Image.createImage(path);
            }
        } catch (Exception e) {}
    }

    
    public byte[] readPrefixedBytes(String path) {
        byte[] data = null;
        try {
            DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(path));
            // The resource starts with a 2-byte big-endian length, so at most 65535 bytes follow.
            // Returns null if anything fails.
            data = new byte[((dataInputStream.read() & 0xFF) << 8) | (dataInputStream.read() & 0xFF)];
            dataInputStream.read(data);
            dataInputStream.close();
            System.gc();
        } catch (Throwable throwable) {}
        return data;
    }
    
    public byte[] readBytesSized(String path, int size) {
        byte[] data = null;
        try {
            DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(path));
            data = new byte[size];
            dataInputStream.read(data);
            dataInputStream.close();
            System.gc();
        } catch (Throwable e) {}
        return data;
    }

    /**
     * When dropping, decrements playerData[playerIndex][0]. When it goes below 0 the run ends:
     * bonus mode sets medal 2, timeAttackRun moves to state 13, and otherwise the purchase screen opens
     * in state 101.
     */
    public void respawnPlayer() {
        if (dropping) {
            playerData[playerIndex][0]--;
            if (shop.isUnlocked(5)) {
                weaponSlots[0] = shop.optionCursors[0];
                weaponSlots[1] = shop.optionCursors[1];
            } else {
                weaponSlots[activeSlot] = 0;
            }
            if (bonusEnabled) {
                playerData[playerIndex][13] = 0;
            } else {
                // Outside bonus mode [13] is set to 3, and to 6 when timeAttackRun is false and
                // shop.isUnlocked(4) is true.
                playerData[playerIndex][13] = 3;
                if (!timeAttackRun && shop.isUnlocked(4)) {
                    playerData[playerIndex][13] += 3;
                }
            }
        }
        if (playerData[playerIndex][0] < 0) {
            checkMusic();
            if (bonusEnabled) {
                medal = 2;
            } else if (timeAttackRun) {
                gameState = 13;
                timeAttackStages = levelType;
                stateChanged = true;
            } else {
                shop.startPurchase(2);
                gameState = 101;
            }
            return;
        }
        if (levelType >= 1 && levelType <= 3) {
            // levelType 1 and 3 give 120, and levelType 2 gives 96.
            playerData[playerIndex][2] = 96 + (levelType % 2) * 24;
        } else {
            playerData[playerIndex][2] = 0;
        }
        playerData[playerIndex][3] = 3;
        playerData[playerIndex][6] = 8;
        playerData[playerIndex][9] = -30;
        playerData[playerIndex][12] = -1;
        // [8] is restored only when no boss was alive and shop.isUnlocked(5) is false. bossAlive
        // is then cleared, so it affects only this respawn.
        if (!bossAlive) {
            if (!shop.isUnlocked(5)) {
                if(continueState == 0) {
                    playerData[playerIndex][8] = camera;
                } else {
                    playerData[playerIndex][8] = waveCount;
                }
            }
        }
        bossAlive = false;
        playerData[playerIndex][7] = 0;
        resetPlayerX();
    }

    public void resetPlayerX() {
        if (levelType == 1 || levelType == 3) {
            playerData[playerIndex][1] = 120;
        } else {
            // Steps down 16 px at a time from 16 until checkColumn accepts the tile column.
            // Without scroll the start is fixed at 56.
            if (mapOffsetX > 0) {
                playerData[playerIndex][1] = 16;
                while (!checkColumn(playerData[playerIndex][1] / 16)) {
                    playerData[playerIndex][1] += 16;
                }
            } else {
                playerData[playerIndex][1] = 56;
            }
        }
    }

    /**
     * collisionMap has rows of 15 cells. For levelType 2, it looks in rows 6 to 14 below the
     * scrolled row for a value 3 in both column and column - 1. Otherwise it looks for any odd
     * value in the row scroll / 16 + column, and accepts it only when that row's first cell is not
     * 2.
     */
    public boolean checkColumn(int column) {
        if (levelType == 2) {
            for (int j = 6; j < 15; j++) {
                if (collisionMap[(mapOffsetX / 16 + j) * 15 + column] == 3) {
                    if (collisionMap[(mapOffsetX / 16 + j) * 15 + column - 1] == 3) {
                        return true;
                    }
                }
            }
        } else {
            for (int i = 0; i < 15; i++) {
                if (collisionMap[(mapOffsetX / 16 + column) * 15 + i] % 2 == 1) {
                    if (collisionMap[(mapOffsetX / 16 + column) * 15] != 2) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public int stageX2;
    /**
     * stateTimer is a per-state frame counter rather than a camera. It runs the intro in state 1 and
     * the splash in 9, and times the delays in 5 and 11. In stage type 3 play it also serves as a
     * trigger, with values -1, 0 and 100.
     * frame is an animation counter. Stage play wraps it at 24, menus at 8, and the splash uses it
     * as the logo index.
     */
    int stateTimer, frame;
    byte directionIndex[], bufferF[];
    int slotCount, progress;

    /**
     * Cost lookup against collisionMap, which stores 15 tiles of 16 pixels per column, column
     * after column. For example, x=40, y=50 gives index 2*15+3 = 33. Apart from the y<0 tests,
     * coordinates are not range-checked here.
     */
    public int getTileCost(int x, int y, int direction, int ability, int size) {
        switch (direction) {
            case 0:
                if (mapOffsetX == 0) {
                    // With no scroll, ability 0 looks one column to the right for a tile of value
                    // 2 and reports 20 before the tile's own value.
                    if (ability == 0 && collisionMap[(x / 16 + 1) * 15 + y / 16] == 2)
                        return 20;
                    // An empty tile (0) costs 100. Any other tile costs its own value.
                    if (collisionMap[(x / 16) * 15 + y / 16] == 0)
                        return 100;
                    else
                        return collisionMap[(x / 16) * 15 + y / 16];
                }
                if (y < 0)
                    return 0;
                // Sizes 2 and 3 also test the tile one row lower. They only ever return 20 or fall
                // through to the final 0, never a tile value.
                if (size == 3 || size == 2) {
                    if (levelType == 2) {
                        // 224 and 16 lie near the bottom and top of the 240-pixel-high map (15
                        // rows of 16), so in level type 2 the vertical edges count instead of
                        // neighbouring tiles.
                        if (ability == 0 && y >= 224)
                            return 20;
                        if (ability == 1 && y <= 16)
                            return 20;
                    } else
                    if (ability == 0) {
                        // Ability 0 checks the next column and ability 1 the previous one.
                        if (collisionMap[(x / 16 + 1) * 15 + y / 16] == 2 || collisionMap[(x / 16 + 1) * 15 + y / 16 + 1] == 2)
                            return 20;
                    } else if (ability == 1 && (collisionMap[(x / 16 - 1) * 15 + y / 16] == 2 || collisionMap[(x / 16 - 1) * 15 + y / 16 + 1] == 2))
                        return 20;
                } else {
                    if (levelType == 2) {
                        if (ability == 0 && y >= 224 || ability == 1 && y <= 16)
                            return 20;
                        if (collisionMap[(x / 16) * 15 + y / 16] == 0)
                            return 100;
                        else
                            return collisionMap[(x / 16) * 15 + y / 16];
                    }
                    if (ability == 0 && collisionMap[(x / 16 + 1) * 15 + y / 16] == 2 || ability == 1 && collisionMap[(x / 16 - 1) * 15 + y / 16] == 2)
                        return 20;
                    if (collisionMap[(x / 16) * 15 + y / 16] == 0)
                        return 100;
                    else
                        return collisionMap[(x / 16) * 15 + y / 16];
                }
                break;

            // Case 1 returns -1 for nothing found. 30 marks a blocking neighbour or map edge, and
            // any other value is the tile itself.
            case 1:
                if (y < 0)
                    return -1;
                if (levelType == 2) {
                    // At scroll position 1936, anything 240 or more pixels right of mapOffsetX
                    // counts as nothing found.
                    if (mapOffsetX == 1936 && x - mapOffsetX >= 240)
                        return -1;
                    // Tile value 3 is only reported when x sits exactly on a tile boundary.
                    if (x % 16 == 0) {
                        if (ability == 0 && y <= 16 || ability == 1 && y >= 224)
                            return 30;
                        if (collisionMap[(x / 16) * 15 + y / 16] == 3)
                            return 3;
                    } else if (ability == 0 && y <= 16 || ability == 1 && y >= 224)
                        return 30;
                } else if (y % 16 == 0) {
                    // Reached only when y is on a tile boundary. Here odd tile values and 4 are
                    // returned as they are, while off a boundary only the neighbour test applies.
                    if (ability == 0 && collisionMap[(x / 16 - 1) * 15 + y / 16] == 2 || ability == 1 && collisionMap[(x / 16 + 1) * 15 + y / 16] == 2)
                        return 30;
                    if (collisionMap[(x / 16) * 15 + y / 16] % 2 == 1 || collisionMap[(x / 16) * 15 + y / 16] == 4)
                        return collisionMap[(x / 16) * 15 + y / 16];
                } else if (ability == 0 && collisionMap[(x / 16 - 1) * 15 + y / 16] == 2 || ability == 1 && collisionMap[(x / 16 + 1) * 15 + y / 16] == 2)
                    return 30;
                return -1;

            case 2:
                // Case 2 only distinguishes tile 3. Everything else gives 0.
                if (collisionMap[(x / 16) * 15 + y / 16] == 3)
                    return 3;
                break;

            case 3:
                return collisionMap[(x / 16) * 15 + y / 16];

            case 4:
                // Reads the tile two rows above y. For y below 32 the index falls back into the
                // previous column.
                return collisionMap[(x / 16) * 15 + (y / 16) - 2];

            default:
                return 0;
        }
        return 0;
    }

    /**
     * Entities live in actionShorts as 15 records of 9 shorts: field 0 is 1 while active, and
     * fields 1 and 2 hold x and y. In level types 5 and 6, before the scroll reaches levelLimits
     * for the level, an entity on a tile of value 2 is dropped and a type-4 slot is spawned where
     * it was.
     */
    public void removeStrayEntities() {
        for (int i = 0; i < 15; i++) {
            if (actionShorts[i * 9] != 1)
                continue;
            if ((levelType == 5 || levelType == 6) && mapOffsetX < levelLimits[levelType] && collisionMap[(actionShorts[i * 9 + 1] / 16) * 15 + actionShorts[i * 9 + 2] / 16] == 2) {
                addSlot(4, actionShorts[i * 9 + 1], actionShorts[i * 9 + 2], 0, 0, 0);
                // Clearing the active flag and lowering activeShots always go together, as in
                // collideEntities.
                actionShorts[i * 9] = 0;
                activeShots--;
            }
        }

    }

    // Each spawn record in actionValues is four ints: x, y, type and a fourth value.
    public void spawnLevelObjects() {
        if (levelType == 2) {
            // Level type 2 spawns by y: a record is released once field 1 is at least mapOffsetX, so
            // records must be ordered by falling field 1. spawnIndex only moves forward, so an
            // out-of-order record holds back all later ones.
            while (spawnIndex < actionValues.length / 4 && actionValues[spawnIndex * 4 + 1] >= mapOffsetX) {
                // Type 20 packs x into the subtype: x=120 with a fourth value of 5 gives 120005.
                if (actionValues[spawnIndex * 4 + 2] == 20)
                    addSlot(actionValues[spawnIndex * 4 + 2], actionValues[spawnIndex * 4], actionValues[spawnIndex * 4 + 1], actionValues[spawnIndex * 4] * 1000 + actionValues[spawnIndex * 4 + 3], 0, 0);
                else
                    addSlot(actionValues[spawnIndex * 4 + 2], actionValues[spawnIndex * 4], actionValues[spawnIndex * 4 + 1], actionValues[spawnIndex * 4 + 3], 0, 0);
                spawnIndex++;
            }
        } else if (levelType != 1 && levelType != 3) {
            // Other levels spawn by x, up to 260 pixels ahead of mapOffsetX, so records must be
            // sorted by rising x.
            while (spawnIndex < actionValues.length / 4 && actionValues[spawnIndex * 4] <= mapOffsetX + 260) {
                // Type 38 packs x*1000 plus the fourth value, and y*1000. Type 44 packs x*100000.
                // Type 45 starts 16 pixels right with param2 = 1 - value/10, so a value of 12
                // gives 0.
                if (actionValues[spawnIndex * 4 + 2] == 9) {
                    // four linked pieces, each referring to the one spawned before it
                    int piece3 = addSlot(actionValues[spawnIndex * 4 + 2], actionValues[spawnIndex * 4] + 96, actionValues[spawnIndex * 4 + 1], 2, 0, -1);
                    int piece2 = addSlot(actionValues[spawnIndex * 4 + 2], actionValues[spawnIndex * 4] + 64, actionValues[spawnIndex * 4 + 1], 1, 0, piece3);
                    int piece1 = addSlot(actionValues[spawnIndex * 4 + 2], actionValues[spawnIndex * 4] + 32, actionValues[spawnIndex * 4 + 1], 1, 0, piece2);
                    addSlot(actionValues[spawnIndex * 4 + 2], actionValues[spawnIndex * 4], actionValues[spawnIndex * 4 + 1], 0, 0, piece1);
                } else if (actionValues[spawnIndex * 4 + 2] == 38)
                    addSlot(actionValues[spawnIndex * 4 + 2], actionValues[spawnIndex * 4], actionValues[spawnIndex * 4 + 1], actionValues[spawnIndex * 4] * 1000 + actionValues[spawnIndex * 4 + 3], actionValues[spawnIndex * 4 + 1] * 1000, 0);
                else if (actionValues[spawnIndex * 4 + 2] == 45)
                    addSlot(actionValues[spawnIndex * 4 + 2], actionValues[spawnIndex * 4] + 16, actionValues[spawnIndex * 4 + 1], actionValues[spawnIndex * 4 + 3], 1 - actionValues[spawnIndex * 4 + 3] / 10, 0);
                else if (actionValues[spawnIndex * 4 + 2] == 44)
                    addSlot(actionValues[spawnIndex * 4 + 2], actionValues[spawnIndex * 4], actionValues[spawnIndex * 4 + 1], actionValues[spawnIndex * 4] * 100000 + actionValues[spawnIndex * 4 + 3], 0, 0);
                else if (actionValues[spawnIndex * 4 + 2] == 31)
                    addSlot(actionValues[spawnIndex * 4 + 2], actionValues[spawnIndex * 4], actionValues[spawnIndex * 4 + 1], actionValues[spawnIndex * 4 + 3], 0, 8);
                else if (actionValues[spawnIndex * 4 + 2] == 36)
                    addSlot(actionValues[spawnIndex * 4 + 2], actionValues[spawnIndex * 4], actionValues[spawnIndex * 4 + 1], actionValues[spawnIndex * 4 + 3], 0, 0);
                else
                    addSlot(actionValues[spawnIndex * 4 + 2], actionValues[spawnIndex * 4], actionValues[spawnIndex * 4 + 1], actionValues[spawnIndex * 4 + 3], 0, 0);
                spawnIndex++;
            }
        } else {
            // Level types 1 and 3 release a record only while its fourth value equals mapOffsetX
            // exactly. Records must therefore be grouped in rising order of that value, and a
            // value mapOffsetX never takes stops all later records.
            while (spawnIndex < actionValues.length / 4 && actionValues[spawnIndex * 4 + 3] == mapOffsetX) {
                // In level type 3 at step 4, y is fixed at 104 and the record's y, less 30, goes
                // into param2.
                if (levelType == 3 && mapOffsetX == 4)
                    addSlot(actionValues[spawnIndex * 4 + 2], actionValues[spawnIndex * 4], 104, 0, actionValues[spawnIndex * 4 + 1] - 30, 0);
                else
                    addSlot(actionValues[spawnIndex * 4 + 2], actionValues[spawnIndex * 4], actionValues[spawnIndex * 4 + 1], 0, 0, 0);
                // stateTimer counts spawned type 52 and 62 objects in level type 3.
                if (levelType == 3 && (actionValues[spawnIndex * 4 + 2] == 52 || actionValues[spawnIndex * 4 + 2] == 62))
                    stateTimer++;
                spawnIndex++;
            }
        }
    }

    /**
     * Places a 2 by 5 grid of type-24 objects into ten consecutive free slots, linking each at the
     * tail as addSlot does. With no ten free slots in a row, nothing is placed.
     */
    public void placeBossGrid() {
        try {
            int first = 0;
            int freeRun = 0;
            int slot = 0;
            // pick where the ten new slots start
            for (int k = 0; k < 60; k++) {
                // The counter counts free slots in a row and starts again at a used one. When it
                // reaches 10, the start is taken as nine slots before the last free one found.
                if (actionTable[k * 12 + 6] == -1) {
                    first = k;
                    freeRun++;
                } else
                    freeRun = 0;
                if (freeRun == 10) {
                    first = first - 9;
                    break;
                }
            }
            if (freeRun < 10)
                return;

            for (int row = 0; row < 2; row++) {
                for (int col = 0; col < 5; col++) {
                    slot = first + col + row * 5;
                    actionTable[slot * 12 + 0] = 24;
                    // Row 0 sits at 56 and row 1 at 168. The subtype encodes the cell as 10 +
                    // row*10 + col, giving 10 to 14 and then 20 to 24.
                    actionTable[slot * 12 + 1] = row != 0 ? 168 : 56;
                    actionTable[slot * 12 + 2] = 95;
                    actionTable[slot * 12 + 3] = col + (1 + row) * 10;
                    actionTable[slot * 12 + 4] = row != 0 ? 2 : 6;
                    actionTable[slot * 12 + 5] = -8;
                    assignActorSprite(slot);
                    actionTable[slot * 12 + 9] = 0;
                    actionTable[slot * 12 + 10] = 0;
                    actionTable[slot * 12 + 11] = 0;
                    // An empty list makes this slot both head (firstSlot) and tail (lastSlot).
                    if (slotCount == 0) {
                        firstSlot = slot;
                        lastSlot = slot;
                        actionTable[slot * 12 + 6] = -2;
                        actionTable[slot * 12 + 7] = -2;
                    } else {
                        actionTable[lastSlot * 12 + 7] = slot;
                        actionTable[slot * 12 + 6] = lastSlot;
                        actionTable[slot * 12 + 7] = -2;
                        lastSlot = slot;
                    }
                    slotCount++;
                }

            }

        }
        catch (Exception exception) {
            return;
        }
    }

    // Each slot in actionTable holds 12 ints; entries 6 and 7 link it to the previous and
    // next active slot (-1 marks a free slot, -2 the end of the list).
    public int addSlot(int type, int x, int y, int subtype, int param2, int param3) {
        try {
            int slot = 0;
            boolean found = false;
            // Takes the lowest free slot of the 60. Returns -1 when all are in use or on any
            // exception.
            for (int candidate = 0; candidate < 60; candidate++) {
                if (actionTable[candidate * 12 + 6] != -1)
                    continue;
                slot = candidate;
                found = true;
                break;
            }

            if (found) {
                actionTable[slot * 12 + 0] = type;
                actionTable[slot * 12 + 1] = x;
                actionTable[slot * 12 + 2] = y;
                actionTable[slot * 12 + 3] = subtype;
                actionTable[slot * 12 + 4] = param2;
                actionTable[slot * 12 + 5] = param3;
                assignActorSprite(slot);
                actionTable[slot * 12 + 9] = 0;
                actionTable[slot * 12 + 10] = 0;
                actionTable[slot * 12 + 11] = 0;
                // firstSlot is the head and lastSlot the tail. New slots always go last, so
                // the list runs in order of creation.
                if (slotCount == 0) {
                    firstSlot = slot;
                    lastSlot = slot;
                    actionTable[slot * 12 + 6] = -2;
                    actionTable[slot * 12 + 7] = -2;
                } else {
                    actionTable[lastSlot * 12 + 7] = slot;
                    actionTable[slot * 12 + 6] = lastSlot;
                    actionTable[slot * 12 + 7] = -2;
                    lastSlot = slot;
                }
                slotCount++;
                return slot;
            } else {
                return -1;
            }
        }
        catch (Exception exception) {
            return -1;
        }
    }

    /**
     * Unlinks a slot and marks it free. Calling it on a slot that is already free changes nothing.
     */
    public void removeSlot(int slot) {
        try {
            if (actionTable[slot * 12 + 6] != -1) {
                if (firstSlot == slot)
                    firstSlot = actionTable[slot * 12 + 7];
                if (lastSlot == slot)
                    lastSlot = actionTable[slot * 12 + 6];
                if (actionTable[slot * 12 + 6] >= 0)
                    actionTable[actionTable[slot * 12 + 6] * 12 + 7] = actionTable[slot * 12 + 7];
                if (actionTable[slot * 12 + 7] >= 0)
                    actionTable[actionTable[slot * 12 + 7] * 12 + 6] = actionTable[slot * 12 + 6];
                // The removed slot's neighbours are kept in removedPrev and removedNext so a walk
                // that has just freed its current slot can carry on from the old next link.
                removedPrev = actionTable[slot * 12 + 6];
                removedNext = actionTable[slot * 12 + 7];
                // -1 in the previous link is what addSlot treats as free.
                actionTable[slot * 12 + 6] = -1;
                actionTable[slot * 12 + 7] = -1;
                slotCount--;
            }
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Paints, then updates, each slot from the head. The count is taken once at the start. When an
     * update frees the current slot, its next link reads -1 and the walk resumes from removedNext.
     */
    public void runAllSlots() {
        int k = firstSlot;
        for (int j = slotCount; j > 0; j--) {
            paintObject(k);
            updateSprite(k);
            updateEntity(k);
            if ((k = actionTable[k * 12 + 7]) == -1)
                k = removedNext;
        }

    }

    public void runSlotsExceptEffects() {
        for (int k = firstSlot, j = slotCount; j > 0; j--) {
            // Types 16 and 4 to 7 are skipped here and painted by runEffectSlots.
            if (actionTable[k * 12 + 0] != 16 && (actionTable[k * 12 + 0] < 4 || actionTable[k * 12 + 0] > 7))
                paintObject(k);
            if ((k = actionTable[k * 12 + 7]) == -1)
                k = removedNext;
        }

    }

    public void runEffectSlots() {
        int k = firstSlot;
        for (int j = slotCount; j > 0; j--) {
            // Only effect types are painted here, but every slot is updated.
            if (actionTable[k * 12 + 0] == 16 || actionTable[k * 12 + 0] >= 4 && actionTable[k * 12 + 0] <= 7)
                paintObject(k);
            updateSprite(k);
            updateEntity(k);
            if ((k = actionTable[k * 12 + 7]) == -1)
                k = removedNext;
        }

    }

    /**
     * Same test as collideEntities, but it spawns no hit effects.
     */
    public int checkHit(int x, int y, int width, int height) {
        return collideEntities(x, y, width, height, false);
    }

    /**
     * Returns the number of entities hit minus one, so -1 means none and 0 means one. Box edges
     * are inclusive. With spawnEffect set, each hit spawns a slot at the contact point: type 74 for a
     * beam, type 4 otherwise.
     */
    public int collideEntities(int x, int y, int width, int height, boolean spawnEffect) {
        int hits = -1;
        for (int entity = 0; entity < 15; entity++) {
            if (actionShorts[entity * 9 + 0] != 1)
                continue;
            // Flat test in map coordinates. Level types 1 and 3 use it only when collisionMap at
            // index mapOffsetX is 4 or more, and otherwise take the projected test below.
            if (levelType != 1 && levelType != 3 || collisionMap[mapOffsetX] >= 4) {
                int px = actionShorts[entity * 9 + 1];
                int py = actionShorts[entity * 9 + 2];
                if (actionShorts[entity * 9 + 3] % 10 == 3) {
                    // circling entity: offset by the sine table and widen the test box
                    px += 16 * sineTable[(4 + (24 - frame + entity << 2)) % 16] / 256;
                    py += 16 * sineTable[(8 + (24 - frame + entity << 2)) % 16] / 256;
                    x--;
                    y--;
                    width += 2;
                    height += 2;
                }
                // A kind ending in 2 with field 7 between 1 and 4 is a beam. It hits when the box
                // touches the ray from its point along direction field 4, and it stays active
                // after a hit.
                if (actionShorts[entity * 9 + 3] % 10 == 2 && actionShorts[entity * 9 + 7] >= 1 && actionShorts[entity * 9 + 7] <= 4) {
                    boolean hit = false;
                    if (px >= x && px <= x + width && py >= y && py <= y + height) {
                        hit = true;
                    } else {
                        // test the box against the line the entity points along
                        int dx = x - px;
                        int dy = y - py;
                        // Direction codes on screen: 0 right, 4 up, 8 left, 12 down, with 2, 6, 10
                        // and 14 the diagonals between them. px and py are moved to where the ray
                        // meets the box. Other codes only hit through the point test.
                        switch (actionShorts[entity * 9 + 4]) {
                            case 0:
                                if (dx >= 0 && dy <= 0 && dy + height >= 0) {
                                    hit = true;
                                    px += dx;
                                }
                                break;
                            case 2:
                                if (dx >= 0 && -dx >= dy && -dx <= dy + height) {
                                    hit = true;
                                    px += dx;
                                    py -= dx;
                                    break;
                                }
                                if (dy + height <= 0 && -(dy + height) >= dx && -(dy + height) <= dx + width) {
                                    hit = true;
                                    px -= dy + height;
                                    py += dy + height;
                                }
                                break;
                            case 4:
                                if (dy + height <= 0 && dx <= 0 && dx + width >= 0) {
                                    hit = true;
                                    py += dy + height;
                                }
                                break;
                            case 6:
                                if (dx + width <= 0 && dx + width >= dy && dx + width <= dy + height) {
                                    hit = true;
                                    px += dx + width;
                                    py += dx + width;
                                    break;
                                }
                                if (dy + height <= 0 && dy + height >= dx && dy + height <= dx + width) {
                                    hit = true;
                                    px += dy + height;
                                    py += dy + height;
                                }
                                break;
                            case 8:
                                if (dx + width <= 0 && dy <= 0 && dy + height >= 0) {
                                    hit = true;
                                    px += dx + width;
                                }
                                break;
                            case 10:
                                if (dx + width <= 0 && -(dx + width) >= dy && -(dx + width) <= dy + height) {
                                    hit = true;
                                    px += dx + width;
                                    py -= dx + width;
                                    break;
                                }
                                if (dy >= 0 && -dy >= dx && -dy <= dx + width) {
                                    hit = true;
                                    px -= dy;
                                    py += dy;
                                }
                                break;
                            case 12:
                                if (dy >= 0 && dx <= 0 && dx + width >= 0) {
                                    hit = true;
                                    py += dy;
                                }
                                break;
                            case 14:
                                if (dx >= 0 && dx >= dy && dx <= dy + height) {
                                    hit = true;
                                    px += dx;
                                    py += dx;
                                    break;
                                }
                                if (dy >= 0 && dy >= dx && dy <= dx + width) {
                                    hit = true;
                                    px += dy;
                                    py += dy;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    if (hit) {
                        if (spawnEffect)
                            addSlot(74, px, py, 0, 0, 0);
                        hits++;
                    }
                } else if (px >= x && px <= x + width && py >= y && py <= y + height) {
                    if (spawnEffect)
                        addSlot(4, px, py, 0, 0, 0);
                    // Non-beam entities are used up by a hit: the flag is cleared and activeShots
                    // lowered.
                    actionShorts[entity * 9 + 0] = 0;
                    activeShots--;
                    hits++;
                }
                // the wider box was for the circling entity alone
                if (actionShorts[entity * 9 + 3] % 10 == 3) {
                    x++;
                    y++;
                    width -= 2;
                    height -= 2;
                }
            } else {
                // Projected test: a shot is checked only on the step where field 4 % 100 equals
                // steps + 2. steps is 8, or 10 for a kind ending in 3, and 2 less when the kind is
                // 10 or more.
                int steps = 8;
                if (actionShorts[entity * 9 + 3] % 10 == 3)
                    steps += 2;
                if (actionShorts[entity * 9 + 3] >= 10)
                    steps -= 2;
                if (actionShorts[entity * 9 + 3] % 10 == 2 && actionShorts[entity * 9 + 7] >= 1 && actionShorts[entity * 9 + 7] <= 4) {
                    // The beam tip uses a fixed 10/8 fraction. 38*10/8 = 47 matches the drop a
                    // shot has at step 10 of 8.
                    int px = actionShorts[entity * 9 + 1] + (67 - actionShorts[entity * 9 + 1] * 9 / 16) * 10 / 8;
                    int py = actionShorts[entity * 9 + 2] - 47;
                    if (px >= x && px <= x + width && py >= y && py <= y + height) {
                        if (spawnEffect)
                            addSlot(74, px, py, 0, 0, 0);
                        hits++;
                    }
                } else if (actionShorts[entity * 9 + 4] % 100 == steps + 2) {
                    // For x=48, field 4 = 10 and steps 8: 48*9/16 = 27 and (67-27)*10/8 = 50, so
                    // px = 98, and py = y - 38*10/8 = y - 47.
                    int px = actionShorts[entity * 9 + 1] + (67 - actionShorts[entity * 9 + 1] * 9 / 16) * actionShorts[entity * 9 + 4] / steps;
                    int py = actionShorts[entity * 9 + 2] - 38 * (actionShorts[entity * 9 + 4] % 100) / steps;
                    // A kind ending in 3 repeats the sine offset before projecting. A kind ending
                    // in 4 shifts the target 6 pixels for each hundred field 4 holds above 200.
                    if (actionShorts[entity * 9 + 3] % 10 == 3)
                        px = actionShorts[entity * 9 + 1] + (16 * sineTable[((24 - frame + entity << 2) + 4) % 16]) / 256 + (67 - ((actionShorts[entity * 9 + 1] + (16 * sineTable[((24 - frame + entity << 2) + 4) % 16]) / 256) * 9) / 16) * actionShorts[entity * 9 + 4] / steps;
                    else if (actionShorts[entity * 9 + 3] % 10 == 4)
                        px = actionShorts[entity * 9 + 1] + (67 + 6 * (actionShorts[entity * 9 + 4] / 100 - 2) - actionShorts[entity * 9 + 1] * 9 / 16) * (actionShorts[entity * 9 + 4] % 100) / steps;
                    if (px >= x && px <= x + width && py >= y && py <= y + height) {
                        if (spawnEffect)
                            addSlot(4, px, py, 0, 0, 0);
                        actionShorts[entity * 9 + 0] = 0;
                        activeShots--;
                        hits++;
                    }
                }
            }
        }

        return hits;
    }

    public Image offscreenImage;
    public Image overlayImage;
    public int selection;
    public String[] messages;
    public int tick;
    Contra_I midlet2;
    int cycleIndex;
    boolean cutscene;
    /**
     * Shared counter. It stores the start x during movement state 9, and in room stages it gates
     * scripted events at 3, 4, 5, 10, 20 and 30.
     */
    int pauseTimer;
    int spawnTick;
    Image backgroundImage;
    int menuIndex;

    /**
     * Walks slotCount slots of 12 ints from firstSlot. Most slots are replaced by a type 5 or
     * 6 effect near their position and then removed. Types 2..7, 68 and 69 are kept, except type 7
     * in mode 1; in mode 2, the types guarded by mode != 2 are kept as well.
     */
    public void explodeAllSlots(int mode) {
        int slot = firstSlot;
        for(int n = 0; n < slotCount; n++) {
            int x = actionTable[slot * 12 + 1];
            int y = actionTable[slot * 12 + 2];
            if(actionTable[slot * 12] >= 2 && actionTable[slot * 12] <= 7 || actionTable[slot * 12] == 68 || actionTable[slot * 12] == 69) {
                if(mode == 1 && actionTable[slot * 12] == 7)
                    removeSlot(slot);
            } else
                if(actionTable[slot * 12] == 9 || actionTable[slot * 12] == 15 || actionTable[slot * 12] == 56 || actionTable[slot * 12] == 23 || actionTable[slot * 12] == 63 || actionTable[slot * 12] == 39 || actionTable[slot * 12] == 40 || actionTable[slot * 12] == 29 || actionTable[slot * 12] == 47 || actionTable[slot * 12] == 30 || actionTable[slot * 12] == 34 || actionTable[slot * 12] == 52 || actionTable[slot * 12] == 18 || actionTable[slot * 12] == 27 || actionTable[slot * 12] == 19 || actionTable[slot * 12] == 20 || actionTable[slot * 12] == 26 || actionTable[slot * 12] == 44 || actionTable[slot * 12] == 43 || actionTable[slot * 12] == 62 || actionTable[slot * 12] == 49 || actionTable[slot * 12] == 38 || actionTable[slot * 12] == 45) {
                    if(mode != 2)
                        removeSlot(slot);
                } else
                    if(actionTable[slot * 12] == 50) {
                        // Type 50 holds its position scaled by 256. Its effect goes at the
                        // unscaled spot, and only while the unscaled y is at most 196. Example: y
                        // 50000 gives 195, so the effect is made.
                        if(y >> 8 <= 196)
                            addSlot(6, x >> 8, y >> 8, 0, 0, 0);
                        removeSlot(slot);
                    } else
                        if(actionTable[slot * 12] == 0) {
                            addSlot(5, x, y - 12, 0, 0, 0);
                            removeSlot(slot);
                        } else
                            if(actionTable[slot * 12] == 71 || actionTable[slot * 12] == 72) {
                                // Types 71 and 72 are the ones spawnSideWalkers spawns.
                                addSlot(5, x, y - 13, 0, 0, 0);
                                removeSlot(slot);
                            } else
                                if(actionTable[slot * 12] >= 58 && actionTable[slot * 12] <= 60) {
                                    addSlot(5, x, y - 12, 0, 0, 0);
                                    removeSlot(slot);
                                } else
                                    if(actionTable[slot * 12] == 1) {
                                        addSlot(5, x + 12, y + 20, 0, 0, 0);
                                        removeSlot(slot);
                                    } else
                                        if(actionTable[slot * 12] == 21) {
                                            addSlot(5, x + 8, y - 8, 0, 0, 0);
                                            removeSlot(slot);
                                            if(bonusEnabled)
                                                waterKills++;
                                        } else
                                            if(actionTable[slot * 12] == 22) {
                                                addSlot(5, x, y, 0, 0, 0);
                                                removeSlot(slot);
                                            } else
                                                if(actionTable[slot * 12] == 10) {
                                                    addSlot(6, x + 16, y + 16, 0, 0, 1);
                                                    removeSlot(slot);
                                                } else
                                                    if(actionTable[slot * 12] == 11) {
                                                        addSlot(6, x, y - 16, 0, 0, 1);
                                                        removeSlot(slot);
                                                    } else
                                                        if(actionTable[slot * 12] == 28 || actionTable[slot * 12] == 42 || actionTable[slot * 12] == 41 || actionTable[slot * 12] == 8 || actionTable[slot * 12] == 17 || actionTable[slot * 12] == 57 || actionTable[slot * 12] == 53 || actionTable[slot * 12] == 64) {
                                                            addSlot(6, x, y, 0, 0, 0);
                                                            removeSlot(slot);
                                                        } else
                                                            if(actionTable[slot * 12] == 46 || actionTable[slot * 12] == 55 || actionTable[slot * 12] == 54) {
                                                                if(mode != 2) {
                                                                    addSlot(6, x, y, 0, 0, 0);
                                                                    removeSlot(slot);
                                                                }
                                                            } else
                                                                if(actionTable[slot * 12] == 31 || actionTable[slot * 12] == 32) {
                                                                    addSlot(5, x + 16, y + 16, 0, 0, 0);
                                                                    removeSlot(slot);
                                                                } else
                                                                    if(actionTable[slot * 12] == 33) {
                                                                        addSlot(5, x + 8, y + 8, 0, 0, 0);
                                                                        removeSlot(slot);
                                                                    } else
                                                                        if(actionTable[slot * 12] == 14 || actionTable[slot * 12] == 66) {
                                                                            if(mode != 2) {
                                                                                addSlot(6, x + 4, y + 4, 0, 0, 0);
                                                                                removeSlot(slot);
                                                                            }
                                                                        } else
                                                                            if(actionTable[slot * 12] == 24) {
                                                                                if(mode != 2) {
                                                                                    addSlot(6, x + 8, y + 8, 0, 0, 0);
                                                                                    removeSlot(slot);
                                                                                }
                                                                            } else
                                                                                if(actionTable[slot * 12] == 35) {
                                                                                    if(mode != 2) {
                                                                                        addSlot(5, x + 16, y + 8, 0, 0, 0);
                                                                                        removeSlot(slot);
                                                                                    }
                                                                                } else
                                                                                    if(actionTable[slot * 12] == 36) {
                                                                                        // The offset comes from [3] % 100 and [5]. Other
                                                                                        // values spawn nothing, yet the slot is still
                                                                                        // removed.
                                                                                        if(actionTable[slot * 12 + 3] % 100 == 0) {
                                                                                            if(actionTable[slot * 12 + 5] == -1) addSlot(5, x + 16, (y + 8) - 5, 0, 0, 0);
                                                                                            else
                                                                                                if(actionTable[slot * 12 + 5] == 0) addSlot(5, x + 16, y + 8, 0, 0, 0);
                                                                                                else
                                                                                                    if(actionTable[slot * 12 + 5] == 1) addSlot(5, x + 16, y + 16, 0, 0, 0);
                                                                                        } else
                                                                                            if(actionTable[slot * 12 + 3] % 100 == 1) {
                                                                                                if(actionTable[slot * 12 + 5] == -1) addSlot(5, x + 16, y - 8 + 5, 0, 0, 0);
                                                                                                else
                                                                                                    if(actionTable[slot * 12 + 5] == 0) addSlot(5, x + 16, y - 8, 0, 0, 0);
                                                                                                    else
                                                                                                        if(actionTable[slot * 12 + 5] == 1) addSlot(5, x + 16, y - 16, 0, 0, 0);
                                                                                            }
                                                                                        removeSlot(slot);
                                                                                    } else
                                                                                        removeSlot(slot);

            // follow the linked list of slots, wrapping to the first one
            slot = actionTable[slot * 12 + 7];
            if(slot == -1)
                slot = removedNext;
        }
    }

    public void spawnEnemies() {
        // Each level spawns only inside a mapOffsetX window, and level 7 never spawns. Levels 1 and
        // 3 also wait on collisionMap[mapOffsetX], and on phase or stateTimer.
        if(levelType == 0) {
            if(mapOffsetX <= 32 || mapOffsetX > 2800)
                return;
        } else
            if(levelType == 1) {
                if(collisionMap[mapOffsetX] > 0 || phase > -1)
                    return;
            } else
                if(levelType == 2) {
                    if(mapOffsetX <= 368 || mapOffsetX >= 1920)
                        return;
                } else
                    if(levelType == 3) {
                        if(collisionMap[mapOffsetX] > 0 || stateTimer % 100 == 0)
                            return;
                    } else
                        if(levelType == 4) {
                            if(mapOffsetX < 80 || mapOffsetX > 2000 && mapOffsetX < 2672 || mapOffsetX > 2800 && mapOffsetX < 3408 || mapOffsetX > 4032)
                                return;
                        } else
                            if(levelType == 5) {
                                if(mapOffsetX < 48 || mapOffsetX > 1264 && mapOffsetX < 1664 || mapOffsetX > 2672)
                                    return;
                            } else
                                if(levelType == 6) {
                                    if(mapOffsetX < 112 || mapOffsetX > 576 && mapOffsetX < 1792 || mapOffsetX > 2112 && mapOffsetX < 2832 || mapOffsetX > 3344)
                                        return;
                                } else
                                    if(levelType == 7)
                                        return;
        if(spawnTick == 0) {
            if(levelType != 1 && levelType != 3) {
                // candidate rows and the side (1 = left, 0 = right) they can be entered from
                // (up to two per row, one for each edge)
                short[] rows = new short[30];
                short[] sides = new short[30];
                int count = 0;
                // collisionMap holds 15 rows per 16 px column, indexed column * 15 + row. A row
                // qualifies when its tile and the next tile inward both have odd values, checked
                // at the left edge and again at mapOffsetX + 240. On level 2 the scroll runs along y
                // instead: the entry column is 0 or 14, and the tile must equal 3.
                for(short row = 0; row < 15; row++) {
                    if(levelType == 2) {
                        if(collisionMap[(mapOffsetX / 16 + row) * 15] == 3) {
                            sides[count] = 1;
                            rows[count++] = row;
                        }
                    } else
                        if((levelType != 5 || (mapOffsetX <= 1264 || mapOffsetX > 1872) && mapOffsetX < 1952) && (levelType != 6 || mapOffsetX <= 480 || mapOffsetX > 576))
                            if(collisionMap[mapOffsetX / 16 * 15 + row] % 2 == 1 && collisionMap[(mapOffsetX / 16 + 1) * 15 + row] % 2 == 1) {
                                sides[count] = 1;
                                rows[count++] = row;
                            }
                    if(levelType == 2) {
                        if(collisionMap[(mapOffsetX / 16 + row) * 15 + 14] == 3) {
                            sides[count] = 0;
                            rows[count++] = row;
                        }
                    } else
                        if((levelType != 5 || mapOffsetX < 1168 || mapOffsetX > 1664) && collisionMap[(mapOffsetX + 240) / 16 * 15 + row] % 2 == 1 && collisionMap[((mapOffsetX + 240) / 16 - 1) * 15 + row] % 2 == 1) {
                            sides[count] = 0;
                            rows[count++] = row;
                        }
                }
                if(count > 0) {
                    // A single spawn arms spawnPending. The next pass then has a 1-in-6 chance of
                    // spawning a group of three, which disarms it. Level 5 only ever gets singles.
                    if(levelType != 5 && Math.abs(random.nextInt()) % 6 == 0 && spawnPending) {
                        int entry = Math.abs(random.nextInt()) % count;
                        // Entry x lies just outside the 240 px view: -12 on the left, 252 on the
                        // right.
                        int entryX = sides[entry] == 0 ? 252 : -12;
                        // The spawn is skipped when the player is within 16 px of the row and
                        // within 80 px of the entry x.
                        if(Math.abs(rows[entry] * 16 - playerData[playerIndex][2]) > 16 || (Math.abs(playerData[playerIndex][1] - entryX) > 80)) {
                            if(levelType == 2) {
                                addSlot(0, entryX, mapOffsetX - mapOffsetX % 16 + rows[entry] * 16, 0, sides[entry], 0);
                            } else {
                                addSlot(0, mapOffsetX - mapOffsetX % 16 + entryX, rows[entry] * 16, 0, sides[entry], 0);
                            }

                            if(levelType == 2) {
                                // Group members sit 16 px apart: side 1 gives x -12, 4, 20, and
                                // side 0 gives 252, 236, 220.
                                addSlot(0, entryX + ((sides[entry] << 1) - 1) * 16, mapOffsetX - mapOffsetX % 16 + rows[entry] * 16, 0, sides[entry], 0);
                            } else {
                                addSlot(0, mapOffsetX - mapOffsetX % 16 + entryX + ((sides[entry] << 1) - 1) * 16, rows[entry] * 16, 0, sides[entry], 0);
                            }

                            if(levelType == 2) {
                                addSlot(0, entryX + ((sides[entry] << 1) - 1) * 32, mapOffsetX - mapOffsetX % 16 + rows[entry] * 16, 0, sides[entry], 0);
                            } else {
                                addSlot(0, mapOffsetX - mapOffsetX % 16 + entryX + ((sides[entry] << 1) - 1) * 32, rows[entry] * 16, 0, sides[entry], 0);
                            }
                            spawnPending = false;
                            return;
                        }
                    } else {
                        int entry = Math.abs(random.nextInt()) % count;
                        int entryX = sides[entry] == 0 ? 252 : -12;
                        if(Math.abs(rows[entry] * 16 - playerData[playerIndex][2]) > 16 || (Math.abs(playerData[playerIndex][1] - entryX) > 80)) {
                            if(levelType == 2) {
                                addSlot(0, entryX, mapOffsetX - mapOffsetX % 16 + rows[entry] * 16, 0, sides[entry], 0);
                            } else {
                                addSlot(0, mapOffsetX - mapOffsetX % 16 + entryX, rows[entry] * 16, 0, sides[entry], 0);
                            }

                            spawnPending = true;
                        }
                    }
                }
            } else
                if(collisionMap[mapOffsetX] == 0) {
                    int side;
                    // Entry x is 68 or 172 at random; side 0 gives 68.
                    int entryX = ((side = Math.abs(random.nextInt()) % 2) == 0) ? 68 : 172;
                    if(pauseTimer == 4 && !spawnPending)
                        pauseTimer = Math.abs(random.nextInt()) % 4;
                    if(pauseTimer == 4 && spawnPending) {
                        if(mapOffsetX == 8)
                            addSlot(58, entryX, 112, side, 0, 10);
                        else
                            if(mapOffsetX == 20)
                                addSlot(58, entryX, 112, side, 0, 20);
                            else {
                                // The last argument cycles 1..4, except at mapOffsetX 8 and 20,
                                // which use 10 and 20.
                                addSlot(58, entryX, 112, side, 0, cycleIndex + 1);
                                cycleIndex = (cycleIndex + 1) % 4;
                            }
                        spawnPending = false;
                    } else
                        if(pauseTimer == 1)
                            addSlot(59, entryX, 112, side, 0, 0);
                        else
                            if(pauseTimer == 3) {
                                addSlot(60, entryX, 112, side * 10 + side, 0, 0);
                                // The four are spaced 8 px apart, heading right for side 1 and
                                // left for side 0. The fourth argument is 11, 11, 1, 1 for side 1
                                // and 0, 0, 10, 10 for side 0.
                                addSlot(60, entryX + ((side << 1) - 1) * 16 / 2, 112, side * 10 + side, 0, 0);
                                addSlot(60, entryX + ((side << 1) - 1) * 16, 112, (1 - side) * 10 + side, 0, 0);
                                addSlot(60, entryX + ((side << 1) - 1) * 24, 112, (1 - side) * 10 + side, 0, 0);
                            } else {
                                if(pauseTimer == 0 || pauseTimer == 2) {
                                    if(levelType != 3 || mapOffsetX == 20) {
                                        addSlot(60, 68, 112, 0, 1, 0);
                                        addSlot(60, 172, 112, 1, 1, 0);
                                    } else
                                        addSlot(60, entryX, 112, side, 2, 0);
                                }
                            }
                    pauseTimer = (pauseTimer + 1) % 5;
                }
        }
    }

    public void handleInterruption() {
        checkMusic();
        // notifyDestroyed does not return here, so musicStopped and clearKeys still run this
        // tick.
        if(gameState == 9)
            midlet2.notifyDestroyed();
        else
            if(gameState == 7 && !paused && (
                    (playerData[playerIndex][0] > 0 || (playerData[playerIndex][3] != 6 && playerData[playerIndex][3] != 7)) &&
            !cutscene && (!bonusEnabled || !hasResult()))) {
                // Pausing resets both timers. It is skipped when the player has no [0] left and is
                // in pose 6 or 7, during a cutscene, or when bonus mode already has a result.
                paused = true;
                pauseCursor = 0;
                pausePage = 0;
            }

        musicStopped = true;
        clearKeys();
    }

    void spawnSideWalkers() {

        // On level 3, once every 100 ticks of animTimer, while collisionMap[mapOffsetX] is 4 and
        // pauseTimer is below 3, four slots appear. They sit at x 0 and 240, at y 118 and 177, and
        // the type alternates between 71 and 72 each time.
        if(levelType == 3 && collisionMap[mapOffsetX] == 4 && pauseTimer < 3 && !cutscene && animTimer % 100 == 0) {
            int type = 0x47 + animTimer / 100 % 2;
            addSlot(type, 0, 118, 0, 0, 0);
            addSlot(type, 240, 118, 1, 0, 0);
            addSlot(type, 0, 177, 0, 0, 0);
            addSlot(type, 240, 177, 1, 0, 0);
        }
    }

    public void spawnScatter(int count, int x, int y, int width, int height, int param3) {
        int cellSize = 20;
        int cols = width / cellSize;
        int rows = height / cellSize;
        // The area is cut into 20 px cells, width/20 across and height/20 down. The count is capped at the
        // cell total so that each piece gets its own cell. Example: 100 by 60 gives 15 cells. An
        // area under 20 px in either direction has no cells and spawns nothing, which also keeps
        // the modulo below from dividing by zero.
        if(count > cols * rows)
            count = cols * rows;
        // usedCells marks used cells as bits of one int, hence the cap of 32.
        if(count > 32)
            count = 32;
        int usedCells = 0;


        for(int piece = 0; piece < count; piece++) {
            int cell = -1;
            // pick a cell that has not been used yet
            do {
                // After a random first pick, probing steps modulo count, not modulo the cell total.
                // Fewer than count cells are taken at this point, so one of cells 0..count-1 is always
                // free and the loop ends.
                if (cell == -1)
                    cell = Math.abs(random.nextInt()) % (cols * rows);
                else
                    cell = (cell + 1) % count;
            } while((usedCells & 1 << cell) != 0);

            usedCells |= 1 << cell;

            // Every third piece, starting with the first, is type 5. The rest are type 6 and carry
            // param3. nextInt() % 6 keeps its sign, so each piece lands up to 5 px either way from its
            // cell centre.
            if(piece % 3 == 0) {
                addSlot(5, x + cellSize / 2 + cellSize * (cell % cols) + random.nextInt() % 6, y + cellSize / 2 + cellSize * (cell / cols) + random.nextInt() % 6, 0, Math.abs(random.nextInt()) % 4, 0);
            } else {
                addSlot(6, x + cellSize / 2 + cellSize * (cell % cols) + random.nextInt() % 6, y + cellSize / 2 + cellSize * (cell / cols) + random.nextInt() % 6, 0, Math.abs(random.nextInt()) % 4, param3);
            }
        }
    }

    public boolean checkCollision(int x, int y, int width, int height) {
        return checkPlayerHit(x, y, width, height, false);
    }

    public boolean checkPlayerHit(int x, int y, int width, int height, boolean lethal) {
        // The player box is 16 px wide and centred on [1]. Its height comes from the pose in [3]:
        // 0 and 8 give 32 px, 2 gives 24, 3 and 4 give 16. Pose 1 also gives 16, except on levels
        // 1 and 3, where no box is made and nothing can hit.
        int boxW = 16;
        int boxX = playerData[playerIndex][1] - 8;
        int boxY = playerData[playerIndex][2];
        int boxH = 0;
        if(playerData[playerIndex][3] != 0 && playerData[playerIndex][3] != 8) {
            if(playerData[playerIndex][3] == 2) {
                boxH = 24;
                boxY = playerData[playerIndex][2] - 32 + 8;
            } else {
                if(playerData[playerIndex][3] == 1) {
                    if(levelType != 1 && levelType != 3) {
                        boxH = 16;
                        boxY = playerData[playerIndex][2] - 16 + 8;
                    }
                } else if(playerData[playerIndex][3] == 3) {
                    boxH = 16;
                    boxY = playerData[playerIndex][2] - 32 + 8 + 8;
                } else if(playerData[playerIndex][3] == 4) {
                    boxH = 16;
                    boxY = playerData[playerIndex][2] - 16 + 8;
                }
            }
        } else {
            boxH = 32;
            boxY = playerData[playerIndex][2] - 32 + 8;
        }


        // Poses 5 and above, other than 8, are never hit, and nothing is hit during a cutscene.
        // With lethal, a hit also needs [9] == 30, or [9] below 30 with [7] == 1.
        if((playerData[playerIndex][3] >= 5 && playerData[playerIndex][3] != 8 || (playerData[playerIndex][9] != 30 && lethal &&
            (playerData[playerIndex][9] >= 30 || playerData[playerIndex][7] != 1))) || (cutscene || boxH <= 0))
            return false;
        boolean hit = false;
        // The box that is at least 16 px wide goes first, since rectsOverlap misses a second box
        // wider than the first.
        if(width >= boxW)
            hit = rectsOverlap(x, y, width, height, boxX, boxY, boxW, boxH);
        else
            hit = rectsOverlap(boxX, boxY, boxW, boxH, x, y, width, height);
        // Only with lethal and [9] == 30 does a hit set pose 6 and [6] to 1.
        if(hit && lethal)
            if(playerData[playerIndex][9] == 30) {
                playerData[playerIndex][3] = 6;
                playerData[playerIndex][6] = 1;
            }
        return hit;
    }

    /**
     * Like checkPlayerHit, but without the level-dependent and the extra pose cases.
     * **/
    public boolean checkPlayerHitBasic(int x, int y, int width, int height, boolean lethal) {
        int boxW = 16;
        int boxX = playerData[playerIndex][1] - 8;
        int boxY = playerData[playerIndex][2];
        int boxH = 0;
        // Pose 1 always gets a 16 px box here; poses 3 and 4 get none and never register.
        if(playerData[playerIndex][3] != 0 && playerData[playerIndex][3] != 8) {
            if(playerData[playerIndex][3] == 2) {
                boxH = 24;
                boxY = playerData[playerIndex][2] - 32 + 8;
            } else if(playerData[playerIndex][3] == 1) {
                boxH = 16;
                boxY = playerData[playerIndex][2] - 16 + 8;
            }
        } else {
            boxH = 32;
            boxY = playerData[playerIndex][2] - 32 + 8;
        }

        if((playerData[playerIndex][3] >= 5 && playerData[playerIndex][3] != 8 || (playerData[playerIndex][9] != 30 && lethal &&
            (playerData[playerIndex][9] >= 30 || playerData[playerIndex][7] != 1))) || (cutscene || boxH <= 0))
            return false;
        boolean hit = false;
        if(width >= boxW)
            hit = rectsOverlap(x, y, width, height, boxX, boxY, boxW, boxH);
        else
            hit = rectsOverlap(boxX, boxY, boxW, boxH, x, y, width, height);
        if(hit && lethal)
            if(playerData[playerIndex][9] == 30) {
                playerData[playerIndex][3] = 6;
                playerData[playerIndex][6] = 1;
            }
        return hit;
    }

    /**
     * Checks whether an edge of the second rectangle (bx, by, bw, bh) lies within the first (ax, ay, aw, ah),
     * or the second spans the first vertically; callers pass the wider rectangle first.
     * @return if the two rectangles overlap
     * **/
    public boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        // The test is false when neither x-edge of the second box lies in the first's x-span, or
        // when neither y-edge lies in its y-span and the second does not span it vertically. Edges
        // count as inside. A second box wider than the first on both sides reads as no overlap:
        // first (0,0,10,10) and second (-5,2,30,4) give false although they cross.
        if(((bx < ax || bx > ax + aw) && (bx + bw < ax || bx + bw > ax + aw) || (by < ay || by > ay + ah) && (by + bh < ay || by + bh > ay + ah)) && ((bx < ax || bx > ax + aw) && (bx + bw < ax || bx + bw > ax + aw) || by > ay || by + bh < ay + ah))
            return false;
        return true;
    }

    public int getAngleTo(int x, int y) {
        // Aims 12 px above the player's [2], not at it.
        return computeAngle(x, y, playerData[playerIndex][1], playerData[playerIndex][2] - 12);
    }

    /**
     * Calculate the difference between two points ((fromX,fromY) and (toX,toY)), scale it down and look up the angle in atanTable.
     * @return angle
     * **/
    public int computeAngle(int fromX, int fromY, int toX, int toY) {
        // Both deltas are halved together until each lies in -7..7, so their ratio is roughly
        // kept; integer division rounds toward zero. Example: dx 40, dy -20 becomes 10,-5, then
        // 5,-2, and the result is 32 - atanTable[5 + 16]. The index is |dx| + 8 * |dy|, so
        // atanTable must hold 64 entries. The other quadrants mirror the table value around 32
        // and 64.
        int dx = toX - fromX;
        int dy = toY - fromY;
        for(; dy >= 8 || dy <= -8; dy /= 2)
            dx /= 2;

        if(0 <= dx) {
            for(; 8 <= dx; dy /= 2)
                dx /= 2;

            if(0 <= dy) {
                return atanTable[dx + (dy << 3)];
            } else {
                return 32 - atanTable[dx - (dy << 3)];
            }
        } else {
            for(; -8 >= dx; dy /= 2)
                dx /= 2;
            if(0 <= dy) {
                return 64 - atanTable[-dx + (dy << 3)];
            } else {
                return 32 + atanTable[-dx - (dy << 3)];
            }
        }
    }

    /**
     * Signed shortest step from one position to another on a ring of the given size. Example: from
     * 10, to 90, size 100 gives -20.
     * from and to must lie within one size of each other, because size is added or subtracted only once. A
     * gap of exactly half the ring returns +size/2 from either direction.
     */
    public int wrappedDistance(int from, int to, int size) {
        if(from == to)
            return 0;
        if(to - from > 0 && to - from <= size / 2)
            return to - from;
        if(to - from > size / 2)
            return (to - from) - size;
        if(to - from < 0 && to - from > -size / 2)
            return to - from;
        if(to - from <= -size / 2)
            return (to - from) + size;
        return 0;
    }
    
    /**
     * Tests the 15 entries of 9 shorts in actionShorts against the box at (x, y), width wide and height
     * high. Only active entries ([0] == 1) with [2] of at least 151 are tested. Returns the hit
     * count minus one, so -1 means nothing was hit.
     */
    public int checkEnemyHits(int x, int y, int width, int height, boolean spawnEffect) {
        int hits = -1;
        for(int shot = 0; shot < 15; shot++) {
            if(actionShorts[shot * 9 + 0] == 1 && actionShorts[shot * 9 + 2] >= 151) {
                int divisor = 8;
                // Type 3 divides by 10 instead of 8, so it advances more slowly.
                if(actionShorts[shot * 9 + 3] % 10 == 3)
                    divisor += 2;
                // Position is projected from progress [4]. y drops by 38 * progress / divisor, and x
                // closes on column 119 (67 * 16 / 9). Example: x 40, progress 4, divisor 8 gives x 40 +
                // 45 * 4 / 8 = 62, and y lowered by 19.
                int py = actionShorts[shot * 9 + 2] - 38 * (actionShorts[shot * 9 + 4] % 100) / divisor;
                int px = actionShorts[shot * 9 + 1] + (67 - actionShorts[shot * 9 + 1] * 9 / 16) * actionShorts[shot * 9 + 4] / divisor;
                // Type 3 also sways by sineTable; a table value of 256 shifts it by 16 px. Type 4
                // takes its progress from [4] % 100, and each hundred of [4] above 200 raises the
                // constant 67 by 6.
                if(actionShorts[shot * 9 + 3] % 10 == 3)
                    px = actionShorts[shot * 9 + 1] + 16 * sineTable[(4 + ((24 - frame + shot) << 2)) % 16] / 256 + (67 - (actionShorts[shot * 9 + 1] + 16 * sineTable[(4 + ((24 - frame + shot) << 2)) % 16] / 256) * 9 / 16) * actionShorts[shot * 9 + 4] / divisor;
                else
                    if(actionShorts[shot * 9 + 3] % 10 == 4)
                        px = actionShorts[shot * 9 + 1] + (67 + 6 * ((actionShorts[shot * 9 + 4] / 100 - 2)) - actionShorts[shot * 9 + 1] * 9 / 16) * (actionShorts[shot * 9 + 4] % 100) / divisor;
                // Type 2 entries with [7] in 1..4 are tested along a line running up from the
                // entry to the box's bottom edge. [6] picks the line's drift toward x 120: 0 is
                // vertical, and 1..4 drift 1/5, 10/24, 10/15 and 10/12 px per px climbed.
                if(actionShorts[shot * 9 + 3] % 10 == 2 && actionShorts[shot * 9 + 7] >= 1 && actionShorts[shot * 9 + 7] <= 4) {
                    boolean hit = false;
                    if(px >= x && px <= x + width && py >= y && py <= y + height)
                        hit = true;
                    else {
                        int dx = x - px;
                        int dy = y - py;
                        // direction of the slant: right half of the screen is positive
                        int slant = px > 120 ? 1 : -1;

                        switch(actionShorts[shot * 9 + 6]) {
                            case 0:
                                // Counts only when the entry lies at or below the box's bottom
                                // edge (dy + height <= 0).
                                if(dy + height <= 0 && dx <= 0 && dx + width >= 0)
                                    hit = true;
                                break;

                            case 1:
                                if(dy + height <= 0 && (slant * (dy + height) * 1) / 5 >= dx && (slant * (dy + height) * 1) / 5 <= dx + width) {
                                    // Moves the reported point to where the line meets the box's
                                    // bottom edge.
                                    px += (slant * (dy + height) * 1) / 5;
                                    py += dy + height;
                                    hit = true;
                                }
                                break;

                            case 2:
                                if(dy + height <= 0 && (slant * (dy + height) * 10) / 24 >= dx && (slant * (dy + height) * 10) / 24 <= dx + width) {
                                    px += (slant * (dy + height) * 10) / 24;
                                    py += dy + height;
                                    hit = true;
                                }
                                break;

                            case 3:
                                if(dy + height <= 0 && (slant * (dy + height) * 10) / 15 >= dx && (slant * (dy + height) * 10) / 15 <= dx + width) {
                                    px += (slant * (dy + height) * 10) / 15;
                                    py += dy + height;
                                    hit = true;
                                }
                                break;

                            case 4:
                                if(dy + height <= 0 && (slant * (dy + height) * 10) / 12 >= dx && (slant * (dy + height) * 10) / 12 <= dx + width) {
                                    px += (slant * (dy + height) * 10) / 12;
                                    py += dy + height;
                                    hit = true;
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    // A slanted hit leaves the entry active; only its effect depends on
                    // spawnEffect.
                    if(hit) {
                        if(spawnEffect)
                            addSlot(74, px, py, 0, 0, 0);
                        hits++;
                    }
                } else
                    if(px >= x && px <= x + width && py >= y && py <= y + height) {
                        addSlot(4, px, py, 0, 0, 0);
                        // A direct hit clears the entry and lowers activeShots to match.
                        actionShorts[shot * 9 + 0] = 0;
                        activeShots--;
                        hits++;
                    }
            }
        }

        return hits;
    }

    public Image frontImage;
    public int viewWidth;
    public int viewHeight;
    public String[] texts;
    int mode;
    int subMode;

    /**
     * Shake state lives in these fields: shakeAmplitude is the amplitude, shakeDuration the tick count, shakeMode
     * the mode (0 x, 1 y, 2 both) and shakeElapsed the elapsed ticks. A new call restarts any shake
     * in progress.
     */
    public void startShake(int amplitude, int duration, int shakeMode) {
        this.shakeAmplitude = amplitude;
        this.shakeDuration = duration;
        this.shakeMode = shakeMode;
        this.shakeElapsed = this.shakeOffsetX = this.shakeOffsetY = 0;
    }

    /**
     * Each call advances the shake set up by startShake by one tick and sets shakeOffsetX/Y.
     */
    public void updateShake() {
        // Once the tick counter reaches the duration, both offsets return to 0. A duration of 0
        // ends here at once, so the divisions below never see a zero divisor.
        if (this.shakeElapsed >= this.shakeDuration) {
            this.shakeOffsetY = this.shakeOffsetX = 0;
        } else {
            if (this.shakeMode == 0) {
                // Mode 0 shakes horizontally. The sign flips every tick and the size falls
                // linearly to zero. Amplitude 8 over 4 ticks gives 8, -6, 4, -2, then 0.
                this.shakeOffsetX = this.shakeAmplitude * (1 - (this.shakeElapsed % 2 << 1)) * (this.shakeDuration - this.shakeElapsed) / this.shakeDuration;
            } else if (this.shakeMode == 1) {
                this.shakeOffsetY = this.shakeAmplitude * (1 - (this.shakeElapsed % 2 << 1)) * (this.shakeDuration - this.shakeElapsed) / this.shakeDuration;
            } else if (this.shakeMode == 2) {
                // Mode 2 cycles every three ticks through (+a,+a), (-a,+a), (+a,-a), with no
                // decay.
                this.shakeOffsetX = (1 - (this.shakeElapsed % 3 % 2 << 1)) * this.shakeAmplitude;
                this.shakeOffsetY = (1 - (this.shakeElapsed % 3 / 2 << 1)) * this.shakeAmplitude;
            }
            ++this.shakeElapsed;
        }
    }

    /**
     * This frees level data for collection. images[0] and [1], playerData, actionShorts and
     * sineTable stay. images needs at least 31 entries and actors at least 67.
     */
    public void releaseResources() {
        this.levelImage = null;

        for (int index = 2; index < 31; ++index) {
            this.images[index] = null;
        }

        for (int index = 0; index < 67; ++index) {
            this.actors[index] = null;
        }

        this.bgTiles = null;
        this.collisionMap = null;
        this.actionValues = null;
        this.layerBack1 = null;
        this.layerBack2 = null;
        this.layerBack3 = null;
        this.layerBack4 = null;
        this.layerBack5 = null;
        this.objectLayer0 = null;
        this.objectLayer1 = null;
        this.objectLayer2 = null;
        this.objectLayer3 = null;
        this.objectLayer4 = null;
        this.objectLayer5 = null;
        this.objectLayer6 = null;
        this.objectLayer7 = null;
        this.objectLayer8 = null;
        // This is only a request, and the VM may collect later.
        System.gc();
    }
    Image levelImage;

    // projectile slots are 9 shorts wide; the first short marks the slot as active
    public void addProjectile(int x, int y, int direction, int type) {
        // Slot layout after the active flag: 1 x, 2 y, 3 type, 4 direction or step counter, 5
        // sprite, 6 frame, 7-8 cleared. Nothing is added when shootingAllowed is 0, when 15 shots are
        // counted, or when no slot is free, and the caller cannot tell.
        if (this.shootingAllowed != 0) {
            if (this.activeShots < 15) {
                for (int slot = 0; slot < 15; ++slot) {
                    if (this.actionShorts[slot * 9] == 0) {
                        this.actionShorts[slot * 9] = 1;
                        this.actionShorts[slot * 9 + 1] = (short) x;
                        this.actionShorts[slot * 9 + 2] = (short) y;
                        this.actionShorts[slot * 9 + 4] = (short) direction;
                        this.actionShorts[slot * 9 + 3] = (short) type;
                        int spriteId = 0;
                        // Only the last decimal digit of type picks the sprite. Type 10 and up
                        // keeps the same look with a different speed and lifetime.
                        switch (type % 10) {
                            case 0:
                                spriteId = 3;
                                break;
                            case 1:
                                spriteId = 4;
                                break;
                            case 2:
                                if (this.levelType != 1 && this.levelType != 3 || this.collisionMap[this.mapOffsetX] >= 4) {
                                    spriteId = 21;
                                } else {
                                    spriteId = 22;
                                }
                                break;
                            case 3:
                                spriteId = 5;
                                break;
                            case 4:
                                spriteId = 4;
                        }

                        this.actionShorts[slot * 9 + 5] = (short) spriteId;
                        this.actionShorts[slot * 9 + 6] = 0;
                        this.actionShorts[slot * 9 + 7] = 0;
                        this.actionShorts[slot * 9 + 8] = 0;
                        // On levelType 1 and 3 the starting frame follows bands of x: 44-60 and
                        // 180-196 give 3, the bands between give 5, and 95-145 gives 4. Other x
                        // keeps 0.
                        if ((spriteId == 3 || spriteId == 4 || spriteId == 4) && (this.levelType == 1 || this.levelType == 3)) {
                            if (x >= 44 && x <= 60 || x >= 180 && x <= 196) {
                                this.actionShorts[slot * 9 + 6] = 3;
                            } else if (x > 60 && x < 95 || x > 145 && x < 180) {
                                this.actionShorts[slot * 9 + 6] = 5;
                            } else if (x >= 95 && x <= 145) {
                                this.actionShorts[slot * 9 + 6] = 4;
                            }
                        }

                        // activeShots has to equal the number of slots flagged 1, and every place
                        // that clears a flag decrements it.
                        ++this.activeShots;
                        return;
                    }
                }
            }

        }
    }

    /**
     * Spawns, moves, draws and retires player shots for one frame. The first branch is flat play,
     * with 16 directions. The second is the into-screen view, used on levelType 1 and 3 while
     * collisionMap at mapOffsetX is below 4.
     */
    public void updatePlayerShots() {
        int drawn = 0;
        if (this.levelType != 1 && this.levelType != 3 || this.collisionMap[this.mapOffsetX] >= 4) {
            if (!this.paused && !this.bannerShowing && !this.hasResult()) {
                int fireInterval = 3;
                if (this.playerData[this.playerIndex][8] % 10 == 3) {
                    fireInterval = 3;
                }

                if (this.frame % fireInterval == 0) {
                    int maxShots = 4;
                    if (this.playerData[this.playerIndex][8] % 10 == 1) {
                        maxShots = 6;
                    } else if (this.playerData[this.playerIndex][8] % 10 == 2) {
                        maxShots = 1;
                    } else if (this.playerData[this.playerIndex][8] % 10 == 3) {
                        maxShots = 3;
                    }

                    // Type 4 fires five shots per volley, so the cap counts volleys: 10 active
                    // shots count as 2.
                    int shotCount = this.activeShots;
                    if (this.playerData[this.playerIndex][8] % 10 == 4) {
                        shotCount /= 5;
                    }

                    if (shotCount < maxShots && this.playerData[this.playerIndex][3] < 5 && !this.cutscene) {
                        int shotType = this.playerData[this.playerIndex][8] % 10;
                        int originX = this.playerData[this.playerIndex][1];
                        int originY = this.playerData[this.playerIndex][2] + 7;
                        int[] bounds = new int[4];
                        this.getPlayerBounds(bounds, this.playerIndex, originX, originY, this.playerData[this.playerIndex][4], 1);
                        int shotX = bounds[0];
                        int shotY = bounds[1];
                        // Shots are stored in world coordinates. levelType 2 scrolls vertically, 1
                        // and 3 do not scroll, and the rest scroll horizontally.
                        if (this.levelType == 2) {
                            shotY += this.mapOffsetX;
                        } else if (this.levelType != 1 && this.levelType != 3) {
                            shotX += this.mapOffsetX;
                        }

                        if (shotType != 0 && shotType != 1) {
                            if (shotType == 4) {
                                // The facing 0-7 is doubled into a 16-step direction. The spread
                                // adds ±1 and ±2 steps, with +15 and +14 standing for -1 and -2
                                // modulo 16. Facing 3 gives 6, 7, 5, 8, 4.
                                this.addProjectile(shotX, shotY, this.playerData[this.playerIndex][5] << 1, this.playerData[this.playerIndex][8]);
                                // A pair is only tried while at least two slots remain, so a side
                                // shot is not added without its mirror.
                                if (this.activeShots < 14) {
                                    this.addProjectile(shotX, shotY, ((this.playerData[this.playerIndex][5] << 1) + 1) % 16, this.playerData[this.playerIndex][8]);
                                    this.addProjectile(shotX, shotY, ((this.playerData[this.playerIndex][5] << 1) + 15) % 16, this.playerData[this.playerIndex][8]);
                                }

                                if (this.activeShots < 14) {
                                    this.addProjectile(shotX, shotY, ((this.playerData[this.playerIndex][5] << 1) + 2) % 16, this.playerData[this.playerIndex][8]);
                                    this.addProjectile(shotX, shotY, ((this.playerData[this.playerIndex][5] << 1) + 14) % 16, this.playerData[this.playerIndex][8]);
                                }
                            } else if (shotType == 2) {
                                this.addProjectile(shotX, shotY, this.playerData[this.playerIndex][5] << 1, this.playerData[this.playerIndex][8]);
                            } else if (shotType == 3) {
                                this.addProjectile(shotX + 0 * this.sineTable[(4 + (this.playerData[this.playerIndex][5] << 1)) % 16] / 256, shotY + 0 * this.sineTable[(8 + (this.playerData[this.playerIndex][5] << 1)) % 16] / 256, this.playerData[this.playerIndex][5] << 1, this.playerData[this.playerIndex][8]);
                            }
                        } else {
                            this.addProjectile(shotX, shotY, this.playerData[this.playerIndex][5] << 1, this.playerData[this.playerIndex][8]);
                        }
                    }
                }
            }

            // drawn stays 0, so the loop visits every slot until no shot is counted.
            for (int slot = 0; slot < 15 && drawn < this.activeShots; ++slot) {
                if (this.actionShorts[slot * 9] == 1) {
                    int screenX = this.actionShorts[slot * 9 + 1];
                    int screenY = this.actionShorts[slot * 9 + 2];
                    if (this.levelType == 2) {
                        screenY = this.actionShorts[slot * 9 + 2] - this.mapOffsetX;
                    } else if (this.levelType != 1 && this.levelType != 3) {
                        screenX = this.actionShorts[slot * 9 + 1] - this.mapOffsetX;
                    }

                    // Type 3 circles its stored point at radius 16. The table index moves 4 of 16
                    // steps, a quarter turn, per frame and is offset by slot so shots are out of
                    // phase.
                    if (this.actionShorts[slot * 9 + 3] % 10 == 3) {
                        screenX += 16 * this.sineTable[(4 + (24 - this.frame + slot << 2)) % 16] / 256;
                        screenY += 16 * this.sineTable[(8 + (24 - this.frame + slot << 2)) % 16] / 256;
                    }

                    int frameIndex = 0;
                    int transform = 0;
                    switch (this.actionShorts[slot * 9 + 3] % 10) {
                        case 0:
                        case 1:
                        case 4:
                            // Five drawn frames cover the 16 directions, and transform mirrors
                            // them for the other quadrants.
                            switch (this.actionShorts[slot * 9 + 4]) {
                                case 0:
                                    frameIndex = 0;
                                    transform = 0;
                                    break;
                                case 1:
                                    frameIndex = 1;
                                    transform = 0;
                                    break;
                                case 2:
                                    frameIndex = 2;
                                    transform = 0;
                                    break;
                                case 3:
                                    frameIndex = 3;
                                    transform = 0;
                                    break;
                                case 4:
                                    frameIndex = 4;
                                    transform = 0;
                                    break;
                                case 5:
                                    frameIndex = 3;
                                    transform = 1;
                                    break;
                                case 6:
                                    frameIndex = 2;
                                    transform = 1;
                                    break;
                                case 7:
                                    frameIndex = 1;
                                    transform = 1;
                                    break;
                                case 8:
                                    frameIndex = 0;
                                    transform = 1;
                                    break;
                                case 9:
                                    frameIndex = 1;
                                    transform = 3;
                                    break;
                                case 10:
                                    frameIndex = 2;
                                    transform = 3;
                                    break;
                                case 11:
                                    frameIndex = 3;
                                    transform = 3;
                                    break;
                                case 12:
                                    frameIndex = 4;
                                    transform = 2;
                                    break;
                                case 13:
                                    frameIndex = 3;
                                    transform = 2;
                                    break;
                                case 14:
                                    frameIndex = 2;
                                    transform = 2;
                                    break;
                                case 15:
                                    frameIndex = 1;
                                    transform = 2;
                            }

                            // The sequence is only reset when the frame changes, so a shot flying
                            // straight keeps animating.
                            if (this.actionShorts[slot * 9 + 6] != frameIndex) {
                                this.setEffectSequence(slot, frameIndex);
                            }

                            this.drawEffect(this.backGraphics, slot, screenX, screenY, transform);
                            this.updateEffectAnim(slot);
                            break;
                        // The type 2 beam stays on the muzzle. It is re-placed from the player
                        // every frame, drawn at the screen coordinates in bounds, and ends when
                        // its effect animation finishes rather than when it leaves the screen.
                        case 2:
                            int[] bounds = new int[4];
                            this.getPlayerBounds(bounds, this.playerIndex, this.playerData[this.playerIndex][1], this.playerData[this.playerIndex][2] + 7, this.playerData[this.playerIndex][4], 1);
                            int boundX = bounds[0];
                            int boundY = bounds[1];
                            if (this.levelType == 2) {
                                boundY += this.mapOffsetX;
                            } else if (this.levelType != 1 && this.levelType != 3) {
                                boundX += this.mapOffsetX;
                            }

                            this.actionShorts[slot * 9 + 1] = (short) boundX;
                            this.actionShorts[slot * 9 + 2] = (short) boundY;
                            this.actionShorts[slot * 9 + 4] = (short) (this.playerData[this.playerIndex][5] << 1);
                            switch (this.actionShorts[slot * 9 + 4]) {
                                case 0:
                                    frameIndex = 0;
                                    transform = 0;
                                    break;
                                case 2:
                                    frameIndex = 1;
                                    transform = 2;
                                    break;
                                case 4:
                                    frameIndex = 2;
                                    transform = 2;
                                    break;
                                case 6:
                                    frameIndex = 1;
                                    transform = 3;
                                    break;
                                case 8:
                                    frameIndex = 0;
                                    transform = 1;
                                    break;
                                case 10:
                                    frameIndex = 1;
                                    transform = 1;
                                    break;
                                case 12:
                                    frameIndex = 2;
                                    transform = 0;
                                    break;
                                case 14:
                                    frameIndex = 1;
                                    transform = 0;
                            }

                            this.actionShorts[slot * 9 + 6] = (short) frameIndex;
                            this.drawEffect(this.backGraphics, slot, bounds[0], bounds[1], transform);
                            if (this.isEffectAnimEnd(slot)) {
                                this.actionShorts[slot * 9] = 0;
                                --this.activeShots;
                            }

                            this.updateEffectAnim(slot);
                            break;
                        case 3:
                            this.drawEffect(this.backGraphics, slot, screenX, screenY, transform);
                            this.updateEffectAnim(slot);
                    }

                    // Speed in pixels per frame is 12, plus 4 for type 10 and up, minus 4 for type
                    // 3.
                    int speed = 12;
                    if (this.actionShorts[slot * 9 + 3] >= 10) {
                        speed += 4;
                    }

                    if (this.actionShorts[slot * 9 + 3] % 10 == 3) {
                        speed -= 4;
                    }

                    // Frozen shots are still drawn, and beams are never moved here.
                    if (this.paused || this.bannerShowing || this.actionShorts[slot * 9 + 3] % 10 == 2 || this.hasResult()) {
                        continue;
                    }

                    // sineTable values are scaled by 256. Index +4 gives the x component and index
                    // +8 the y component of the direction.
                    this.actionShorts[slot * 9 + 1] += speed * this.sineTable[(4 + this.actionShorts[slot * 9 + 4]) % 16] / 256;
                    this.actionShorts[slot * 9 + 2] += speed * this.sineTable[(8 + this.actionShorts[slot * 9 + 4]) % 16] / 256;
                    int newX = this.actionShorts[slot * 9 + 1];
                    int newY = this.actionShorts[slot * 9 + 2];
                    if (this.levelType == 2) {
                        newY = this.actionShorts[slot * 9 + 2] - this.mapOffsetX;
                    } else if (this.levelType != 1 && this.levelType != 3) {
                        newX = this.actionShorts[slot * 9 + 1] - this.mapOffsetX;
                    }

                    // A shot is freed once its screen position is 8 pixels or more outside 0..240
                    // on either axis.
                    if (newX <= -8 || newX >= 248 || newY <= -8 || newY >= 248) {
                        this.actionShorts[slot * 9] = 0;
                        --this.activeShots;
                    }
                }
            }
        } else {
            if (!this.paused && !this.bannerShowing && !this.hasResult()) {
                int fireInterval = 3;
                if (this.playerData[this.playerIndex][8] % 10 == 3) {
                    fireInterval = 2;
                } else if (this.playerData[this.playerIndex][8] % 10 == 4) {
                    fireInterval = 6;
                }

                if (this.frame % fireInterval == 0) {
                    int maxShots = 4;
                    if (this.playerData[this.playerIndex][8] % 10 == 1) {
                        maxShots = 6;
                    } else if (this.playerData[this.playerIndex][8] % 10 == 2) {
                        maxShots = 1;
                    } else if (this.playerData[this.playerIndex][8] % 10 == 3) {
                        maxShots = 3;
                    }

                    int shotCount = this.activeShots;
                    if (this.playerData[this.playerIndex][8] % 10 == 4) {
                        shotCount /= 5;
                    }

                    // In this view shots are also held back while collisionMap at mapOffsetX is
                    // non-zero or lockedOn is set.
                    if (shotCount < maxShots && this.playerData[this.playerIndex][3] < 5 && !this.cutscene && this.collisionMap[this.mapOffsetX] == 0 && !this.lockedOn) {
                        int shotType = this.playerData[this.playerIndex][8] % 10;
                        int shotX = this.playerData[this.playerIndex][1];
                        // The muzzle sits 35 pixels above field 2 by default, 25 in state 1 and 12
                        // in state 3.
                        int shotY = this.playerData[this.playerIndex][2] - 35;
                        if (this.playerData[this.playerIndex][3] == 3) {
                            shotY = this.playerData[this.playerIndex][2] - 12;
                        } else if (this.playerData[this.playerIndex][3] == 1) {
                            shotY = this.playerData[this.playerIndex][2] - 25;
                        }

                        if (shotType != 0 && shotType != 1) {
                            if (shotType == 4) {
                                // In this view field 4 is a step counter that starts at 0. For
                                // type 4 the hundreds hold a lane 0-4, and lane-2 gives a sideways
                                // offset of -12..12 pixels at full travel.
                                this.addProjectile(shotX, shotY, 200, this.playerData[this.playerIndex][8]);
                                if (this.activeShots < 14) {
                                    this.addProjectile(shotX, shotY, 100, this.playerData[this.playerIndex][8]);
                                    this.addProjectile(shotX, shotY, 300, this.playerData[this.playerIndex][8]);
                                }

                                if (this.activeShots < 14) {
                                    this.addProjectile(shotX, shotY, 0, this.playerData[this.playerIndex][8]);
                                    this.addProjectile(shotX, shotY, 400, this.playerData[this.playerIndex][8]);
                                }
                            } else if (shotType == 2) {
                                this.addProjectile(shotX, shotY, 0, this.playerData[this.playerIndex][8]);
                            } else if (shotType == 3) {
                                this.addProjectile(shotX + 0 * this.sineTable[(4 + (this.playerData[this.playerIndex][5] << 1)) % 16] / 256, shotY + 0 * this.sineTable[(8 + (this.playerData[this.playerIndex][5] << 1)) % 16] / 256, 2, this.playerData[this.playerIndex][8]);
                            }
                        } else {
                            this.addProjectile(shotX, shotY, 0, this.playerData[this.playerIndex][8]);
                        }
                    }
                }
            }

            for (int slot = 0; slot < 15 && drawn < this.activeShots; ++slot) {
                if (this.actionShorts[slot * 9] == 1) {
                    // Lifetime in steps is 8, plus 2 for type 3, minus 2 for type 10 and up.
                    int lifetime = 8;
                    if (this.actionShorts[slot * 9 + 3] % 10 == 3) {
                        lifetime += 2;
                    }

                    if (this.actionShorts[slot * 9 + 3] >= 10) {
                        lifetime -= 2;
                    }

                    // Shots move toward a point that pulls x in toward the centre and rises 38
                    // pixels over lifetime steps. For x=200 and lifetime 8, step 4 gives 200 +
                    // (67-112)*4/8 = 178 and y-19. x=120 keeps its column, since 120*9/16 = 67.
                    int projX = this.actionShorts[slot * 9 + 1] + (67 - this.actionShorts[slot * 9 + 1] * 9 / 16) * this.actionShorts[slot * 9 + 4] / lifetime;
                    int projY = this.actionShorts[slot * 9 + 2] - 38 * this.actionShorts[slot * 9 + 4] / lifetime;
                    if (this.actionShorts[slot * 9 + 3] % 10 == 3) {
                        projX = this.actionShorts[slot * 9 + 1] + 16 * this.sineTable[(4 + (24 - this.frame + slot << 2)) % 16] / 256 + (67 - (this.actionShorts[slot * 9 + 1] + 16 * this.sineTable[(4 + (24 - this.frame + slot << 2)) % 16] / 256) * 9 / 16) * this.actionShorts[slot * 9 + 4] / lifetime;
                        projY = this.actionShorts[slot * 9 + 2] + 8 * this.sineTable[(8 + (24 - this.frame + slot << 2)) % 16] / 256 - 38 * this.actionShorts[slot * 9 + 4] / lifetime;
                    } else if (this.actionShorts[slot * 9 + 3] % 10 == 4) {
                        projX = this.actionShorts[slot * 9 + 1] + (67 + 6 * (this.actionShorts[slot * 9 + 4] / 100 - 2) - this.actionShorts[slot * 9 + 1] * 9 / 16) * (this.actionShorts[slot * 9 + 4] % 100) / lifetime;
                        projY = this.actionShorts[slot * 9 + 2] - 38 * (this.actionShorts[slot * 9 + 4] % 100) / lifetime;
                    }

                    // The beam follows the muzzle. Its frame comes from 16-pixel bands mirrored
                    // about the centre (108-134 gives 0, 44-60 gives 4), and it is flipped when x
                    // is right of 120. The y shift of 10 or 5 comes after storing, so it only
                    // moves the drawing.
                    if (this.actionShorts[slot * 9 + 3] % 10 == 2) {
                        int trackX = this.playerData[this.playerIndex][1];
                        int trackY = this.playerData[this.playerIndex][2] - 35;
                        if (this.playerData[this.playerIndex][3] == 3) {
                            trackY = this.playerData[this.playerIndex][2] - 12;
                        } else if (this.playerData[this.playerIndex][3] == 1) {
                            trackY = this.playerData[this.playerIndex][2] - 25;
                        }

                        this.actionShorts[slot * 9 + 1] = (short) trackX;
                        this.actionShorts[slot * 9 + 2] = (short) trackY;
                        int frameIndex = 0;
                        int transform = 0;
                        if (trackX >= 44 && trackX < 60 || trackX > 180 && trackX <= 196) {
                            frameIndex = 4;
                        } else if (trackX >= 60 && trackX < 76 || trackX > 166 && trackX <= 180) {
                            frameIndex = 3;
                        } else if (trackX >= 76 && trackX < 92 || trackX > 150 && trackX <= 166) {
                            frameIndex = 2;
                        } else if (trackX >= 92 && trackX < 108 || trackX > 134 && trackX <= 150) {
                            frameIndex = 1;
                        } else if (trackX >= 108 && trackX <= 134) {
                            frameIndex = 0;
                        }

                        if (trackX > 120) {
                            transform = 1;
                        }

                        this.actionShorts[slot * 9 + 6] = (short) frameIndex;
                        if (this.playerData[this.playerIndex][3] == 0) {
                            trackY += 10;
                        } else if (this.playerData[this.playerIndex][3] == 1) {
                            trackY += 5;
                        }

                        this.drawEffect(this.backGraphics, slot, trackX, trackY, transform);
                        if (this.isEffectAnimEnd(slot)) {
                            this.actionShorts[slot * 9] = 0;
                            --this.activeShots;
                        }

                        this.updateEffectAnim(slot);
                    } else {
                        if (!this.paused && !this.bannerShowing && !this.hasResult()) {
                            // Steps only advance while play runs, so paused shots stay put.
                            this.actionShorts[slot * 9 + 4]++;
                        }

                        // A shot lives lifetime+3 steps. For type 4 only the remainder below 100
                        // counts, so the lane does not shorten it.
                        if (this.actionShorts[slot * 9 + 4] % 100 > lifetime + 2) {
                            this.actionShorts[slot * 9] = 0;
                            --this.activeShots;
                            // The effect spawns at the last drawn spot. projX was computed before
                            // the increment, and y is recomputed for step-1, without the type 3
                            // wobble.
                            this.addSlot(4, projX, this.actionShorts[slot * 9 + 2] - 38 * ((this.actionShorts[slot * 9 + 4] - 1) % 100) / lifetime, 0, 0, 0);
                        } else {
                            int transform = 0;
                            switch (this.actionShorts[slot * 9 + 3] % 10) {
                                case 0:
                                case 1:
                                case 4:
                                    if (projX > 120) {
                                        transform = 1;
                                    }

                                    this.drawEffect(this.backGraphics, slot, projX, projY, transform);
                                    this.updateEffectAnim(slot);
                                    break;
                                case 3:
                                    this.drawEffect(this.backGraphics, slot, projX, projY, transform);
                                    this.updateEffectAnim(slot);
                            }
                        }
                    }
                }
            }
        }

    }

    public void drawPlayer() {
        int layerOffset = 0;
        int sequence = 0;
        int fixedFrame = -1;
        switch (this.playerData[this.playerIndex][3]) {
            case 0:
                if (this.playerData[this.playerIndex][5] != 0 && this.playerData[this.playerIndex][5] != 4) {
                    if (this.playerData[this.playerIndex][5] != 1 && this.playerData[this.playerIndex][5] != 3) {
                        if (this.playerData[this.playerIndex][5] != 5 && this.playerData[this.playerIndex][5] != 7) {
                            if (this.playerData[this.playerIndex][5] == 2) {
                                if (this.levelType != 1 && this.levelType != 3) {
                                    sequence = 1;
                                } else {
                                    layerOffset = 28;
                                    sequence = 4;
                                }
                            }
                        } else {
                            sequence = 4;
                        }
                    } else {
                        sequence = 3;
                    }
                } else if (this.playerData[this.playerIndex][11] == 0) {
                    if (this.cutscene) {
                        sequence = 15;
                    } else {
                        sequence = 0;
                    }
                } else {
                    sequence = 2;
                }

                // In the into-screen view, state 0 ignores facing and uses offset 28 with sequence
                // 1 or 3, chosen by field 11.
                if ((this.levelType == 1 || this.levelType == 3) && this.collisionMap[this.mapOffsetX] <= 3) {
                    if (this.playerData[this.playerIndex][11] == 1) {
                        layerOffset = 28;
                        sequence = 1;
                    } else {
                        layerOffset = 28;
                        sequence = 3;
                    }
                }
                break;
            case 1:
                if (this.levelType != 1 && this.levelType != 3) {
                    sequence = 5;
                } else {
                    layerOffset = 28;
                    sequence = 5;
                }
                break;
            case 2:
                fixedFrame = 1;
                break;
            case 3:
                layerOffset = 0;
                sequence = 6;
                break;
            case 4:
                if (this.playerData[this.playerIndex][5] != 0 && this.playerData[this.playerIndex][5] != 4) {
                    if (this.playerData[this.playerIndex][5] != 1 && this.playerData[this.playerIndex][5] != 3) {
                        if (this.playerData[this.playerIndex][5] == 2) {
                            sequence = 10;
                        }
                    } else {
                        sequence = 12;
                    }
                } else if (this.playerData[this.playerIndex][11] == 0) {
                    sequence = 9;
                } else {
                    sequence = 11;
                }
                break;
            case 5:
                sequence = 13;
                break;
            case 6:
                if (this.levelType != 1 && this.levelType != 3) {
                    sequence = 7;
                } else {
                    layerOffset = 28;
                    fixedFrame = 21;
                }
                break;
            case 7:
                if (this.levelType != 1 && this.levelType != 3) {
                    sequence = 8;
                } else {
                    layerOffset = 28;
                    fixedFrame = 14;
                }
                break;
            case 8:
                layerOffset = 28;
                sequence = 2;
                break;
            case 9:
                layerOffset = 28;
                sequence = 0;
        }

        // Field 14 holds the current layer offset. A change of offset alone restarts the sequence,
        // even when the sequence number stays the same.
        if (this.playerData[this.playerIndex][14] != layerOffset) {
            this.playerData[this.playerIndex][14] = layerOffset;
            this.setPlayerSequence(this.playerIndex, sequence);
        }

        if (this.playerData[this.playerIndex][15] != sequence) {
            this.setPlayerSequence(this.playerIndex, sequence);
        }

        this.removeStrayEntities();
        // Shots are drawn to backGraphics before the player, so the player covers them.
        this.updatePlayerShots();
        // The player is drawn only while field 10 is 1. Unless field 9 is 30 it blinks, shown for
        // two frames and hidden for two.
        if ((this.playerData[this.playerIndex][9] == 30 || this.frame / 2 % 2 == 0) && this.playerData[this.playerIndex][10] == 1) {
            // A fixed frame skips updatePlayerAnim, so its animation does not advance.
            if (fixedFrame != -1) {
                this.drawPlayerFrame(this.backGraphics, this.playerIndex, fixedFrame, this.playerData[this.playerIndex][1], this.playerData[this.playerIndex][2] + 7, this.playerData[this.playerIndex][4]);
            } else {
                this.drawPlayerAnim(this.backGraphics, this.playerIndex, this.playerData[this.playerIndex][1], this.playerData[this.playerIndex][2] + 7, this.playerData[this.playerIndex][4]);
                this.updatePlayerAnim(this.playerIndex);
            }
        }

    }
    int snowStep;


    /**
     * Kind 1 fills 20 values, 10 offsets then 10 spacings, each scale*32 plus 0..scale*8-1; scale
     * 240 gives 7680..9599. Kind 2 fills 64, 32 offsets then 32 spacings. Kind 1 with scale 0, or
     * kind 2 with scale below 2, makes % throw ArithmeticException.
     */
    public void initParticles(int kind, int scale) {
        switch (kind) {
            case 0:
                break;
            case 1:
                particles = new int[20];

                for (int index = 0; index != 20; ++index) {
                    particles[index] = (scale << 5) + Math.abs(this.random.nextInt()) % (scale << 3);
                }

                return;
            case 2:
                particles = new int[64];

                for (int index = 0; index != 64; ++index) {
                    particles[index] = (scale >> 2) + Math.abs(this.random.nextInt()) % (scale >> 1) + (24 + Math.abs(this.random.nextInt()) % 40) * scale;
                }

                return;
            default:
        }

    }

    public void drawParticles(Graphics g, int kind, int width, int height, int scrollX, int scrollY, int top, int bottom) {
        switch (kind) {
            case 1: {
                g.setColor(11184827);
                int animate;
                if (!this.paused && !this.hasResult()) {
                    animate = 1;
                } else {
                    animate = 0;
                }

                for (int drop = 0; 10 != drop; ++drop) {
                    // Streak length runs 3..7 with the drop index. The slant follows scrollX,
                    // scaled by 1/2048.
                    int dropLength = 3 + (drop >> 1);
                    int slant = dropLength * scrollX >> 11;
                    if (animate != 0) {
                        // Each frame moves the pattern down one streak length (width*dropLength
                        // indices), sideways by slant, and by a jitter of -1..1.
                        particles[drop] += Math.abs(this.random.nextInt()) % 3 - 1 + slant + width * dropLength;
                    }

                    int spacing = particles[10 + drop];
                    // Positions are linear indices into a width-wide grid of the rows between top
                    // and bottom. Every spacing-th index gets a streak, with pos/width as the row
                    // and pos%width as the column.
                    int pos = (particles[drop] + scrollX + scrollY * width) % spacing;

                    while (pos < width * (height - top - bottom)) {
                        int lineX = pos % width;
                        int lineY = pos / width + top;
                        g.drawLine(lineX, lineY, lineX + slant, lineY + dropLength);
                        pos += spacing;
                    }
                }

                return;
            }
            case 2: {
                g.setColor(16777215);
                int animate;
                if (!this.paused && !this.hasResult()) {
                    animate = 1;
                } else {
                    animate = 0;
                }

                for (int flake = 0; 32 != flake; ++flake) {
                    if (animate != 0) {
                        // Flakes drift sideways by snowDrift plus 0..2 and fall snowStep plus 0..2
                        // rows per frame.
                        particles[flake] += Math.abs(this.random.nextInt()) % 3 + this.snowDrift + (Math.abs(this.random.nextInt()) % 3 + this.snowStep) * width;
                    }

                    int size;
                    // flake & 14 is 0 only for flakes 0, 1, 16 and 17, so 4 of the 32 flakes are 2
                    // pixels.
                    if (0 == (flake & 14)) {
                        size = 2;
                    } else {
                        size = 1;
                    }

                    int spacing = particles[32 + flake];
                    for (int pos = particles[flake] % spacing; pos < width * (height - top - bottom); pos += spacing) {
                        // Positions wrap against the scroll on both axes. y wraps over the full
                        // height and then has top added.
                        g.fillRect((pos + width - scrollX % width) % width, (pos / width + height - scrollY % height) % height + top, size, size);
                    }
                }
            }
        }

    }

    
    
    

    /**
     * Draws one object by its type. This is not a pure draw: several types advance their
     * animation, rewrite slot 3 or 4, or release their slot, so it should run once per object per
     * frame. It draws the object record from actionTable into backGraphics; direct image draws add
     * offsetX and offsetY themselves.
     */
    public void paintObject(int objIdx) {
        // Each object takes 12 slots: [type, x, y, param3, param4, param5, ..., anim sequence at 9, ...]
        int x = actionTable[objIdx * 12 + 1];
        int y = actionTable[objIdx * 12 + 2];
        int sequence = 0;
        int transform = 0;
        
        // Calculate screen-relative position based on scroll mode
        if (levelType == 2) {
            // Type 2 scrolls vertically, so the scroll comes off y. Types 1 and 3 do not scroll,
            // and every other type scrolls horizontally.
            y = y - mapOffsetX;
        } else if (levelType != 1 && levelType != 3) {
            x = x - mapOffsetX;
        }
        
        int objType = actionTable[objIdx * 12 + 0];
        
        switch (objType) {
            case 0:
                int groundOffset = 4;
                if (actionTable[objIdx * 12 + 3] == 0) {
                    int rotation = actionTable[objIdx * 12 + 4];
                    // (v + 1) % 2 swaps 0 and 1, so a stored 0 draws with 1. A negative value
                    // stays negative, for example -2 gives -1.
                    rotation = (rotation + 1) % 2;
                    drawObject(backGraphics, objIdx, x, y + groundOffset, rotation);
                } else if (actionTable[objIdx * 12 + 3] == 1) {
                    int rotation = actionTable[objIdx * 12 + 4];
                    rotation = (rotation + 1) % 2;
                    drawActorFrame(backGraphics, objIdx, 1, x, y + groundOffset, rotation);
                } else if (actionTable[objIdx * 12 + 3] == 2) {
                    int rotation = actionTable[objIdx * 12 + 4];
                    rotation = (rotation + 1) % 2;
                    drawActorFrame(backGraphics, objIdx, 1, x, y + groundOffset, rotation);
                }
                updateAnim(objIdx);
                break;

            case 1:
                x = x + 15;
                y = y + 36;
                if (actionTable[objIdx * 12 + 3] == 1) {
                    switch (actionTable[objIdx * 12 + 4]) {
                        case 0: drawActorFrame(backGraphics, objIdx, 0, x, y, 0); break;
                        case 1: drawActorFrame(backGraphics, objIdx, 2, x, y, 0); break;
                        case 2: drawActorFrame(backGraphics, objIdx, 2, x, y, 1); break;
                        case 3: drawActorFrame(backGraphics, objIdx, 0, x, y, 1); break;
                        case 4: drawActorFrame(backGraphics, objIdx, 1, x, y, 1); break;
                        case 5: drawActorFrame(backGraphics, objIdx, 1, x, y, 0); break;
                    }
                } else if (actionTable[objIdx * 12 + 3] == 2) {
                    drawActorFrame(backGraphics, objIdx, 2, x, y, 1);
                } else if (actionTable[objIdx * 12 + 3] == 3) {
                    drawActorFrame(backGraphics, objIdx, 2, x, y, 0);
                }
                break;

            case 2:
                x = x + 16;
                y = y + 32;
                if ((actionTable[objIdx * 12 + 4] >= 0 && actionTable[objIdx * 12 + 4] <= 4) ||
                    actionTable[objIdx * 12 + 4] == 99) {
                    drawActorFrame(backGraphics, objIdx, 0, x, y, 0);
                } else if (actionTable[objIdx * 12 + 4] >= 5 && actionTable[objIdx * 12 + 4] <= 8) {
                    drawActorFrame(backGraphics, objIdx, 1, x, y, 0);
                } else if (actionTable[objIdx * 12 + 4] >= 9 && actionTable[objIdx * 12 + 4] <= 20) {
                    // The tile alternates every three counts: 9 to 11 give 3, 12 to 14 give 2, 15
                    // to 17 give 3 and 18 to 20 give 2. Values outside 0 to 20, other than 99,
                    // draw nothing.
                    drawActorFrame(backGraphics, objIdx, 2 + actionTable[objIdx * 12 + 4] / 3 % 2, x, y, 0);
                }
                break;

            case 3:
                if (actionTable[objIdx * 12 + 4] > 0) {
                    // Offset follows a 32-step up and down cycle
                    int heightOffset = 0;
                    // Slot 5 values 0 to 7 give 0 to 7, 8 gives 8, 16 gives 0, 23 gives -7, 24
                    // gives -8 and 31 gives -1, a triangle wave between -8 and 8. Values of 32 or
                    // more leave 0, and negative values pass through unchanged.
                    if (actionTable[objIdx * 12 + 5] < 8) {
                        heightOffset = actionTable[objIdx * 12 + 5];
                    } else if (actionTable[objIdx * 12 + 5] < 24) {
                        heightOffset = 16 - actionTable[objIdx * 12 + 5];
                    } else if (actionTable[objIdx * 12 + 5] < 32) {
                        heightOffset = actionTable[objIdx * 12 + 5] - 32;
                    }
                    if (levelType == 2) {
                        // On level type 2 the bob moves along x instead of y. The shift by 2
                        // scales it to at most 32 pixels either way.
                        drawObject(backGraphics, objIdx, x + (heightOffset << 2) - 1 + 14, y + 7, 0);
                    } else {
                        if (levelType == 0 && bannerShowing && alertIndex == 3 &&
                                paintCount / 3 % 2 == 0) {
                            drawRegion(backGraphics, 26, x - 5, y + (heightOffset << 2) - 6, 0, 0, 6, 24, 0);
                            drawRegion(backGraphics, 26, x + 25, y + (heightOffset << 2) - 6, 0, 0, 6, 24, 2);
                        }
                        drawObject(backGraphics, objIdx, x - 1 + 14, y + (heightOffset << 2) + 7, 0);
                    }
                    updateAnim(objIdx);
                }
                break;

            case 5:
                // Two parameter values share each image: 0 and 1 give image 31, 2 and 3 give 32.
                // The image is centred on x and y.
                int spikeIdx = 31 + actionTable[objIdx * 12 + 3] / 2;
                int spikeX = x - images[spikeIdx].getWidth() / 2;
                int spikeY = y - images[spikeIdx].getHeight() / 2;
                backGraphics.drawImage(images[spikeIdx], offsetX + spikeX, offsetY + spikeY, Graphics.TOP | Graphics.LEFT);
                break;

            case 6:
                // Drawn only while parameter 4 is zero or below.
                if (actionTable[objIdx * 12 + 4] <= 0) {
                    int explIdx;
                    if (actionTable[objIdx * 12 + 3] == 0) {
                        explIdx = 34;
                    } else {
                        // Values 1 and 2 give image 35, and 3 and 4 give 36. The image is centred
                        // like case 5.
                        explIdx = 34 + (actionTable[objIdx * 12 + 3] + 1) / 2;
                    }
                    int explX = x - images[explIdx].getWidth() / 2;
                    int explY = y - images[explIdx].getHeight() / 2;
                    backGraphics.drawImage(images[explIdx], offsetX + explX, offsetY + explY, Graphics.TOP | Graphics.LEFT);
                }
                break;

            case 7:
                if (actionTable[objIdx * 12 + 3] >= 1 && actionTable[objIdx * 12 + 3] <= 4) {
                    // Parameter 3 values 1 to 4 select sequences 0 to 3, and 10, 20 and 30 select
                    // 5, 6 and 7. Any other value keeps the running sequence.
                    if (actionTable[objIdx * 12 + 9] != actionTable[objIdx * 12 + 3] - 1) {
                        setAnimSequence(objIdx, actionTable[objIdx * 12 + 3] - 1);
                    }
                } else if (actionTable[objIdx * 12 + 3] == 10) {
                    if (actionTable[objIdx * 12 + 9] != 5) {
                        setAnimSequence(objIdx, 5);
                    }
                } else if (actionTable[objIdx * 12 + 3] == 20) {
                    if (actionTable[objIdx * 12 + 9] != 6) {
                        setAnimSequence(objIdx, 6);
                    }
                } else if (actionTable[objIdx * 12 + 3] == 30) {
                    if (actionTable[objIdx * 12 + 9] != 7) {
                        setAnimSequence(objIdx, 7);
                    }
                }
                drawObject(backGraphics, objIdx, x, y - 16, 0);
                updateAnim(objIdx);
                break;

            case 8:
                drawObject(backGraphics, objIdx, x + 9, y + 8, 0);
                updateAnim(objIdx);
                break;

            case 9:
                drawObject(backGraphics, objIdx, x, y, 0);
                updateAnim(objIdx);
                break;

            case 10:
                x = x + 16;
                y = y + 32;
                // Parameter 4 packs a state in its units digit and a flag in its hundreds digit.
                // Units 0, or exactly 99, show static tile 0. Units 1 plays the sequence once and
                // then steps to 2, and units 2 animates only while the hundreds digit is 1. Any
                // other units digit draws nothing.
                if ((actionTable[objIdx * 12 + 4] % 10) != 0 && 
                    actionTable[objIdx * 12 + 4] != 99) {
                    if (actionTable[objIdx * 12 + 4] % 10 == 1) {
                        drawObject(backGraphics, objIdx, x, y, 0);
                        if (!isAnimEnd(objIdx)) {
                            updateAnim(objIdx);
                        } else {
                            // Stepping the units digit from 1 to 2 (101 becomes 102) sends the
                            // next frame into the branch below.
                            actionTable[objIdx * 12 + 4]++;
                        }
                    } else if (actionTable[objIdx * 12 + 4] % 10 == 2) {
                        drawObject(backGraphics, objIdx, x, y, 0);
                        if (actionTable[objIdx * 12 + 4] / 100 == 1) {
                            if (isAnimEnd(objIdx)) {
                                // Dropping the hundreds digit (102 becomes 2) stops later frames
                                // from animating. updateAnim still runs once more in this frame.
                                actionTable[objIdx * 12 + 4] = actionTable[objIdx * 12 + 4] - 100;
                            }
                            updateAnim(objIdx);
                        }
                    }
                } else {
                    drawActorFrame(backGraphics, objIdx, 0, x, y, 0);
                }
                break;

            case 11:
                // This uses the same digit packing as case 10, but units 0 shows tile 8, and every
                // units digit other than 0 and 1 takes the last branch.
                if (actionTable[objIdx * 12 + 4] % 10 == 0) {
                    drawActorFrame(backGraphics, objIdx, 8, x, y, 0);
                } else if (actionTable[objIdx * 12 + 4] % 10 == 1) {
                    drawObject(backGraphics, objIdx, x, y, 0);
                    if (!isAnimEnd(objIdx)) {
                        updateAnim(objIdx);
                    } else {
                        actionTable[objIdx * 12 + 4]++;
                        // Finishing state 1 moves to state 2 and switches to sequence 1 in the
                        // same frame.
                        setAnimSequence(objIdx, 1);
                    }
                } else {
                    drawObject(backGraphics, objIdx, x, y, 0);
                    if (actionTable[objIdx * 12 + 4] / 100 == 1) {
                        if (isAnimEnd(objIdx)) {
                            actionTable[objIdx * 12 + 4] = actionTable[objIdx * 12 + 4] - 100;
                        }
                        updateAnim(objIdx);
                    }
                }
                break;

            case 14:
            case 66:
                // Tile 1 shows on exactly one count of slot 5, and that count depends on parameter
                // 3. With parameter 3 = 2 the count is 20.
                if (actionTable[objIdx * 12 + 5] == 8 + actionTable[objIdx * 12 + 3] * 6) {
                    drawActorFrame(backGraphics, objIdx, 1, x, y, 0);
                } else {
                    drawActorFrame(backGraphics, objIdx, 0, x, y, 0);
                }
                break;

            case 15:
                drawObject(backGraphics, objIdx, x, y, 0);
                updateAnim(objIdx);
                break;

            // Parameter 3 selects one of 16 directions
            case 16:
                // The 16 directions share five sequences, 0 to 4. transform, passed as
                // drawObject's last argument, tells the variants apart: direction 6 uses sequence
                // 2 like direction 2, but with map 1. Values outside 0 to 15 keep the initial 0
                // and 0.
                switch (actionTable[objIdx * 12 + 3]) {
                    case 0: sequence = 0; transform = 0; break;
                    case 1: sequence = 1; transform = 0; break;
                    case 2: sequence = 2; transform = 0; break;
                    case 3: sequence = 3; transform = 0; break;
                    case 4: sequence = 4; transform = 0; break;
                    case 5: sequence = 3; transform = 1; break;
                    case 6: sequence = 2; transform = 1; break;
                    case 7: sequence = 1; transform = 1; break;
                    case 8: sequence = 0; transform = 1; break;
                    case 9: sequence = 1; transform = 3; break;
                    case 10: sequence = 2; transform = 3; break;
                    case 11: sequence = 3; transform = 3; break;
                    case 12: sequence = 4; transform = 2; break;
                    case 13: sequence = 3; transform = 2; break;
                    case 14: sequence = 2; transform = 2; break;
                    case 15: sequence = 1; transform = 2; break;
                }
                // Comparing with slot 9 calls setAnimSequence only when the sequence actually
                // changes.
                if (actionTable[objIdx * 12 + 9] != sequence) {
                    setAnimSequence(objIdx, sequence);
                }
                drawObject(backGraphics, objIdx, x, y, transform);
                updateAnim(objIdx);
                break;

            case 17:
                drawObject(backGraphics, objIdx, x, y, 0);
                updateAnim(objIdx);
                break;

            case 18:
                if (actionTable[objIdx * 12 + 3] <= 10) {
                    // frame % 2 << 1 is (frame % 2) * 2, so the offset alternates between -1 and
                    // +1. While parameter 3 is 10 or less the object shakes by a pixel each frame
                    // and does not animate.
                    drawObject(backGraphics, objIdx, x + ((frame % 2 << 1) - 1) + 12, y + 16, 0);
                } else {
                    drawObject(backGraphics, objIdx, x + 12, y + 16, 0);
                    updateAnim(objIdx);
                }
                break;

            case 19:
                drawObject(backGraphics, objIdx, x + 8, y + 12, 0);
                updateAnim(objIdx);
                break;

            case 20:
                drawObject(backGraphics, objIdx, x + 16, y + 22, 0);
                updateAnim(objIdx);
                break;

            case 21:
                setAnimSequence(objIdx, actionTable[objIdx * 12 + 3]);
                drawObject(backGraphics, objIdx, x + 8, y, 0);
                updateAnim(objIdx);
                break;

            // Parameters 4 and 5 give the movement vector
            case 22:
                // angle and sector are declared here and reused by case 70, because a switch body
                // is one scope. Moving or renaming them breaks case 70.
                int angle = computeAngle(0, 0, actionTable[objIdx * 12 + 4], actionTable[objIdx * 12 + 5]);
                // Adding 48 and taking % 64 rotates a non-negative angle by three quarters of a
                // 64-step turn, and dividing by 4 gives one of 16 sectors. Angle 24 becomes 72 %
                // 64 = 8, which is sector 2. Only sectors 2 to 6 have their own pose; every other
                // sector falls back to sequence 0 with map 0.
                angle = (angle + 48) % 64;
                int sector = angle / 4;
                switch (sector) {
                    case 2: sequence = 2; transform = 0; break;
                    case 3: sequence = 1; transform = 0; break;
                    case 4: sequence = 0; transform = 0; break;
                    case 5: sequence = 1; transform = 1; break;
                    case 6: sequence = 2; transform = 1; break;
                    default: sequence = 0; transform = 0; break;
                }
                setAnimSequence(objIdx, sequence);
                drawObject(backGraphics, objIdx, x, y, transform);
                updateAnim(objIdx);
                break;

            case 23:
                if (actionTable[objIdx * 12 + 3] == 40 || actionTable[objIdx * 12 + 3] == 79) {
                    drawActorFrame(backGraphics, objIdx, 1, x, y, 0);
                } else if (actionTable[objIdx * 12 + 3] > 40 && actionTable[objIdx * 12 + 3] < 79) {
                    drawActorFrame(backGraphics, objIdx, 2, x, y, 0);
                } else {
                    drawActorFrame(backGraphics, objIdx, 0, x, y, 0);
                }
                break;

            case 24:
                // The visibility threshold comes from the units digit of parameter 3: units 0
                // needs slot 5 of at least -8, and units 3 needs at least -2. A nonzero units
                // digit draws image 75 by its top-left corner. Units 0 uses parameter 3 / 1000 as
                // a direction, as in case 16, so 5000 gives sequence 3 with map 1.
                if (actionTable[objIdx * 12 + 5] >= -2 * (4 - actionTable[objIdx * 12 + 3] % 10)) {
                    if ((actionTable[objIdx * 12 + 3] % 10) != 0) {
                        backGraphics.drawImage(images[75], offsetX + x, offsetY + y, Graphics.TOP | Graphics.LEFT);
                    } else {
                        switch (actionTable[objIdx * 12 + 3] / 1000) {
                            case 0: sequence = 0; transform = 0; break;
                            case 1: sequence = 1; transform = 0; break;
                            case 2: sequence = 2; transform = 0; break;
                            case 3: sequence = 3; transform = 0; break;
                            case 4: sequence = 4; transform = 0; break;
                            case 5: sequence = 3; transform = 1; break;
                            case 6: sequence = 2; transform = 1; break;
                            case 7: sequence = 1; transform = 1; break;
                            case 8: sequence = 0; transform = 1; break;
                            case 9: sequence = 1; transform = 3; break;
                            case 10: sequence = 2; transform = 3; break;
                            case 11: sequence = 3; transform = 3; break;
                            case 12: sequence = 4; transform = 2; break;
                            case 13: sequence = 3; transform = 2; break;
                            case 14: sequence = 2; transform = 2; break;
                            case 15: sequence = 1; transform = 2; break;
                        }
                        setAnimSequence(objIdx, sequence);
                        drawObject(backGraphics, objIdx, x + 8, y + 8, transform);
                        updateAnim(objIdx);
                    }
                }
                break;

            case 25:
                drawObject(backGraphics, objIdx, x, y, 0);
                updateAnim(objIdx);
                break;

            // Parameter 3 holds direction flags 0x100, 0x200 and 0x400
            case 26:
                // Parameter 4 equal to 1 draws steadily; any other value blinks.
                if (actionTable[objIdx * 12 + 4] == 1) {
                    // The flags are tested in the order 0x100, 0x200, 0x400, so when several are
                    // set only the first one is drawn.
                    if ((actionTable[objIdx * 12 + 3] & 0x100) != 0) {
                        drawObject(backGraphics, objIdx, x + 8, y, 0);
                    } else if ((actionTable[objIdx * 12 + 3] & 0x200) != 0) {
                        drawObject(backGraphics, objIdx, x + 16, y + 8, 1);
                    } else if ((actionTable[objIdx * 12 + 3] & 0x400) != 0) {
                        drawObject(backGraphics, objIdx, x, y + 8, 0);
                    }
                } else if (frame / 2 % 2 == 0) {
                    // Blinks: drawn on every other pair of frames
                    if ((actionTable[objIdx * 12 + 3] & 0x100) != 0) {
                        drawActorFrame(backGraphics, objIdx, 13, x + 8, y, 0);
                    } else if ((actionTable[objIdx * 12 + 3] & 0x200) != 0) {
                        drawActorFrame(backGraphics, objIdx, 0, x + 15, y + 7, 1);
                    } else if ((actionTable[objIdx * 12 + 3] & 0x400) != 0) {
                        drawActorFrame(backGraphics, objIdx, 0, x + 1, y + 7, 0);
                    }
                }
                break;

            case 27:
                drawActorFrame(backGraphics, objIdx, actionTable[objIdx * 12 + 4], x + 23, y + 40, 0);
                break;

            // Parameters 4 and 5 give the movement vector
            case 70:
                angle = computeAngle(0, 0, actionTable[objIdx * 12 + 4], actionTable[objIdx * 12 + 5]);
                angle = (angle + 48) % 64;
                sector = angle / 4;
                switch (sector) {
                    case 0: sequence = 0; transform = 0; break;
                    case 1: sequence = 1; transform = 0; break;
                    case 2: sequence = 2; transform = 0; break;
                    case 3: sequence = 3; transform = 0; break;
                    case 4: sequence = 4; transform = 0; break;
                    case 5: sequence = 3; transform = 1; break;
                    case 6: sequence = 2; transform = 1; break;
                    case 7: sequence = 1; transform = 1; break;
                    case 8: sequence = 0; transform = 1; break;
                    case 9: sequence = 1; transform = 3; break;
                    case 10: sequence = 2; transform = 3; break;
                    case 11: sequence = 3; transform = 3; break;
                    case 12: sequence = 4; transform = 2; break;
                    case 13: sequence = 3; transform = 2; break;
                    case 14: sequence = 2; transform = 2; break;
                    case 15: sequence = 1; transform = 2; break;
                }
                setAnimSequence(objIdx, sequence);
                drawObject(backGraphics, objIdx, x, y, transform);
                updateAnim(objIdx);

            // Case 70 falls through to here
            case 28:
                break;

            case 29:
                y = y + 5;
                if (actionTable[objIdx * 12 + 4] % 10 == 0) {
                    setAnimSequence(objIdx, 0);
                    // (p3 % 10 + 1) % 2 flips the parity: units 0 gives orientation 1 and units 1
                    // gives 0. A negative parameter 3 can give a negative result, for example -2
                    // gives -1.
                    drawObject(backGraphics, objIdx, x, y, (actionTable[objIdx * 12 + 3] % 10 + 1) % 2);
                    // Animates only once the scroll has reached this level type's limit.
                    // levelLimits is indexed by levelType, so it needs an entry for every type
                    // that places this object.
                    if (mapOffsetX == levelLimits[levelType]) {
                        updateAnim(objIdx);
                    }
                } else if (actionTable[objIdx * 12 + 4] % 10 == 1) {
                    // Slot 5 of 0 shows tile 12 and 1 shows 11. Values 2 to 8 and negative values
                    // show 10, and values above 8 show 11.
                    if (actionTable[objIdx * 12 + 5] <= 8) {
                        if (actionTable[objIdx * 12 + 5] == 0) {
                            drawActorFrame(backGraphics, objIdx, 12, x, y, (actionTable[objIdx * 12 + 3] % 10 + 1) % 2);
                        } else if (actionTable[objIdx * 12 + 5] == 1) {
                            drawActorFrame(backGraphics, objIdx, 11, x, y, (actionTable[objIdx * 12 + 3] % 10 + 1) % 2);
                        } else {
                            drawActorFrame(backGraphics, objIdx, 10, x, y, (actionTable[objIdx * 12 + 3] % 10 + 1) % 2);
                        }
                    } else {
                        drawActorFrame(backGraphics, objIdx, 11, x, y, (actionTable[objIdx * 12 + 3] % 10 + 1) % 2);
                    }
                } else if (actionTable[objIdx * 12 + 4] % 10 == 2) {
                    setAnimSequence(objIdx, 1);
                    drawObject(backGraphics, objIdx, x, y, (actionTable[objIdx * 12 + 3] % 10 + 1) % 2);
                    updateAnim(objIdx);
                }
                break;

            case 30:
                if (actionTable[objIdx * 12 + 5] < 14) {
                    drawObject(backGraphics, objIdx, x, y, 0);
                }
                break;

            case 31:
                drawObject(backGraphics, objIdx, x + 16, y + 16, 0);
                updateAnim(objIdx);
                break;

            case 32:
                drawObject(backGraphics, objIdx, x + 16, y + 16, 0);
                // x here already has the scroll removed. Past 208 the object is still drawn, but
                // its animation stops advancing.
                if (x > 208) {
                    break;
                }
                updateAnim(objIdx);
                break;

            case 33:
                drawObject(backGraphics, objIdx, x + 8, y + 8, 0);
                updateAnim(objIdx);
                break;

            case 34:
                // Slot 5 is the length of one phase. With 10, parameter 3 of 0 to 9 shows tile 0,
                // 10 to 19 tile 1, 20 to 29 tile 2, and anything else tile 1. A slot 5 of zero or
                // less empties the first three ranges, so tile 1 always shows.
                if (actionTable[objIdx * 12 + 3] >= 0 && actionTable[objIdx * 12 + 3] < actionTable[objIdx * 12 + 5]) {
                    drawActorFrame(backGraphics, objIdx, 0, x + 48, y + 37, 0);
                } else if (actionTable[objIdx * 12 + 3] >= actionTable[objIdx * 12 + 5] && actionTable[objIdx * 12 + 3] < 2 * actionTable[objIdx * 12 + 5]) {
                    drawActorFrame(backGraphics, objIdx, 1, x + 48, y + 37, 0);
                } else if (actionTable[objIdx * 12 + 3] >= 2 * actionTable[objIdx * 12 + 5] && actionTable[objIdx * 12 + 3] < 3 * actionTable[objIdx * 12 + 5]) {
                    drawActorFrame(backGraphics, objIdx, 2, x + 48, y + 37, 0);
                } else {
                    drawActorFrame(backGraphics, objIdx, 1, x + 48, y + 37, 0);
                }
                break;

            case 35:
                // Parameter 3 % 100 of 0 draws at y with last argument 2. A value of 1 draws 20
                // pixels lower with last argument 0.
                drawObject(backGraphics, objIdx, x + 14, y + actionTable[objIdx * 12 + 3] % 100 * 20, 2 - (actionTable[objIdx * 12 + 3] % 100 << 1));
                break;

            case 36:
                if (actionTable[objIdx * 12 + 3] % 100 == 0) {
                    if (actionTable[objIdx * 12 + 5] == -1) {
                        setAnimSequence(objIdx, 0);
                        drawObject(backGraphics, objIdx, x + 16, y - 8, 2);
                        updateAnim(objIdx);
                    } else if (actionTable[objIdx * 12 + 5] == 0) {
                        setAnimSequence(objIdx, 1);
                        drawObject(backGraphics, objIdx, x + 14, y - 6, 2);
                        updateAnim(objIdx);
                    } else if (actionTable[objIdx * 12 + 5] == 1) {
                        setAnimSequence(objIdx, 1);
                        drawObject(backGraphics, objIdx, x + 14, y + 38, 0);
                        // This reads the stored y in slot 2 before scrolling. The animation
                        // advances only while that value is 160 or more.
                        if (actionTable[objIdx * 12 + 2] >= 160) {
                            updateAnim(objIdx);
                        }
                    }
                } else if (actionTable[objIdx * 12 + 3] % 100 == 1) {
                    if (actionTable[objIdx * 12 + 5] == -1) {
                        setAnimSequence(objIdx, 0);
                        drawObject(backGraphics, objIdx, x + 16, y + 8, 0);
                        updateAnim(objIdx);
                    } else if (actionTable[objIdx * 12 + 5] == 0) {
                        setAnimSequence(objIdx, 1);
                        drawObject(backGraphics, objIdx, x + 14, y + 6, 0);
                        updateAnim(objIdx);
                    } else if (actionTable[objIdx * 12 + 5] == 1) {
                        setAnimSequence(objIdx, 1);
                        drawObject(backGraphics, objIdx, x + 14, y + 6, 0);
                        // Also uses the unscrolled y from slot 2; the animation advances only at
                        // 80 or less.
                        if (actionTable[objIdx * 12 + 2] <= 80) {
                            updateAnim(objIdx);
                        }
                    }
                }
                break;

            case 37:
                if (actionTable[objIdx * 12 + 4] >= 0 && actionTable[objIdx * 12 + 4] < 8) {
                    // The last argument toggles between 0 and 16 every two frames.
                    drawTileImage(102, x, y - 16, 16, 16, 0, frame / 2 % 2 * 16);
                } else if (actionTable[objIdx * 12 + 4] >= 8 && actionTable[objIdx * 12 + 4] < 12) {
                    drawTileImage(102, x, y - 16, 16, 16, 0, 32);
                } else if (actionTable[objIdx * 12 + 4] >= 12 && actionTable[objIdx * 12 + 4] < 16) {
                    drawTileImage(102, x - 4, y - 16, 24, 16, 24, 8);
                } else if (actionTable[objIdx * 12 + 4] >= 16 && actionTable[objIdx * 12 + 4] < 20) {
                    drawTileImage(102, x - 8, y - 20, 32, 24, 16, 24);
                } else if (actionTable[objIdx * 12 + 4] >= 20) {
                    // The last argument cycles through 48, 80 and 112, changing every two frames.
                    // A negative parameter 4 draws nothing.
                    drawTileImage(102, x - 16, y - 24, 48, 32, 0, 48 + frame / 2 % 3 * 32);
                }
                break;

            case 38:
                drawObject(backGraphics, objIdx, x, y, 0);
                updateAnim(objIdx);
                break;

            case 39:
                drawObject(backGraphics, objIdx, x + 47, y + 70, 0);
                updateAnim(objIdx);
                break;

            case 40:
                // Parameter 3 runs a fixed script. At 30, sequence 0 plays once, then the value
                // jumps to 31. From 31 to 117, sequence 1 animates with extra sprites. At 118,
                // sequence 2 plays once and the value steps to 119. From 119 on, and below 30,
                // nothing is drawn.
                if (actionTable[objIdx * 12 + 3] == 30) {
                    setAnimSequence(objIdx, 0);
                    drawObject(backGraphics, objIdx, x, y + 28, 0);
                    if (!isAnimEnd(objIdx)) {
                        updateAnim(objIdx);
                    } else {
                        actionTable[objIdx * 12 + 3] = 31;
                    }
                } else if (actionTable[objIdx * 12 + 3] == 118) {
                    setAnimSequence(objIdx, 2);
                    drawObject(backGraphics, objIdx, x, y + 28, 0);
                    if (!isAnimEnd(objIdx)) {
                        updateAnim(objIdx);
                    } else {
                        actionTable[objIdx * 12 + 3]++;
                    }
                } else if (actionTable[objIdx * 12 + 3] >= 31 && actionTable[objIdx * 12 + 3] < 118) {
                    setAnimSequence(objIdx, 1);
                    drawObject(backGraphics, objIdx, x, y + 28, 0);
                    updateAnim(objIdx);
                    // The fifth argument cycles through 0, 6 and 12 with frame. The image 84
                    // sprite below steps by 9 instead: 0, 9, 18.
                    drawRegion(backGraphics, 83, x - 21, y + 28 + 6, frame % 3 * 6, 0, 6, 19, 0);
                    drawRegion(backGraphics, 83, x + 16, y + 28 + 6, frame % 3 * 6, 0, 6, 19, 0);
                    drawRegion(backGraphics, 84, x - 4, y + 28 + 14, frame % 3 * 9, 0, 9, 36, 0);
                }
                break;

            case 41:
                drawObject(backGraphics, objIdx, x, y, 0);
                updateAnim(objIdx);
                break;

            case 42:
                drawObject(backGraphics, objIdx, x, y, 0);
                updateAnim(objIdx);
                break;

            // Stack of parameter 5 + 1 tiles; the last one uses a different tile
            case 43:
                // When slot 5 is -1 or less the loop never runs, so the division below is never
                // evaluated with a zero divisor.
                for (int stackSize = 1; stackSize <= actionTable[objIdx * 12 + 5] + 1; stackSize++) {
                    // Integer division makes stackSize / (p5 + 1) zero for every tile but the
                    // last, where it is 1. Only the last tile reads row 16; with slot 5 = 2 the
                    // rows are 0, 0 and 16.
                    drawTileImage(90, x, y + (stackSize - 1) * 16, 16, 16, 0, stackSize / (actionTable[objIdx * 12 + 5] + 1) * 16);
                }
                break;

            case 44:
                setAnimSequence(objIdx, actionTable[objIdx * 12 + 5] % 10);
                drawObject(backGraphics, objIdx, x, y + 28, 0);
                // Slot 5 packs the sequence in its units digit and an animate flag in its tens
                // digit. 13 plays sequence 3, while 3 holds it still.
                if (actionTable[objIdx * 12 + 5] / 10 == 1) {
                    updateAnim(objIdx);
                }
                break;

            // Column of parameter 4 tiles drawn upward
            case 45:
                // The tens digit of parameter 3 picks the layout. In layout 0 the base tile (row
                // 48) sits at y and the column grows upward. The first tile above uses row 32 when
                // parameter 4 is above 2, the top tile uses row 0, and the rest use row 16. A
                // parameter 4 of 1 or less leaves only the base.
                if (actionTable[objIdx * 12 + 3] % 100 / 10 == 0) {
                    for (int lenStack = 1; lenStack < actionTable[objIdx * 12 + 4]; lenStack++) {
                        if (lenStack == 1 && actionTable[objIdx * 12 + 4] > 2) {
                            drawTileImage(91, x - 16, y - lenStack * 16, 30, 16, 0, 32);
                        } else if (lenStack == actionTable[objIdx * 12 + 4] - 1) {
                            drawTileImage(91, x - 16, y - lenStack * 16, 30, 16, 0, 0);
                        } else {
                            drawTileImage(91, x - 16, y - lenStack * 16, 30, 16, 0, 16);
                        }
                    }
                    drawTileImage(91, x - 16, y, 30, 16, 0, 48);
                } else if (actionTable[objIdx * 12 + 3] % 100 / 10 == 1) {
                    // Layout 1 draws parameter 4 tiles starting at y, using rows 48 and 32 for the
                    // first two and row 16 above them. A parameter 4 of 0 or less draws nothing.
                    for (int lenStack = 0; lenStack < actionTable[objIdx * 12 + 4]; lenStack++) {
                        if (lenStack >= 2) {
                            drawTileImage(91, x - 16, y - lenStack * 16, 30, 16, 0, 16);
                        } else {
                            drawTileImage(91, x - 16, y - lenStack * 16, 30, 16, 0, 48 - lenStack * 16);
                        }
                    }
                }
                break;

            case 46:
                setAnimSequence(objIdx, actionTable[objIdx * 12 + 5]);
                drawObject(backGraphics, objIdx, x, y + 16, 0);
                updateAnim(objIdx);
                break;

            case 47:
                drawObject(backGraphics, objIdx, x - 17, y + 1, 0);
                updateAnim(objIdx);
                break;

            case 49:
                // Five copies 12 pixels apart, spanning x to x + 48.
                drawActorFrame(backGraphics, objIdx, 2, x, y, 0);
                drawActorFrame(backGraphics, objIdx, 2, x + 12, y, 0);
                drawActorFrame(backGraphics, objIdx, 2, x + 24, y, 0);
                drawActorFrame(backGraphics, objIdx, 2, x + 36, y, 0);
                drawActorFrame(backGraphics, objIdx, 2, x + 48, y, 0);
                break;

            // Position is stored in 8.8 fixed point
            case 50:
                backGraphics.setClip(offsetX + 24, offsetY + 32, 192, 160);
                // Shifting by 8 drops the fraction: a stored 4736 gives pixel 18.
                drawActorFrame(backGraphics, objIdx, actionTable[objIdx * 12 + 4], x >> 8, y >> 8, 0);
                // Reset the clip before leaving, since every later draw shares backGraphics. This
                // sets the full-screen clip, not whatever clip was active before.
                backGraphics.setClip(offsetX + 0, offsetY + 0, screenWidth, screenHeight);
                break;

            case 52:
                if (actionTable[objIdx * 12 + 3] == -1) {
                    drawActorFrame(backGraphics, objIdx, 17, x, y, 0);
                } else if (mapOffsetX == 16 + levelType / 3 * 12) {
                    if (actionTable[objIdx * 12 + 9] != 0) {
                        setAnimSequence(objIdx, 0);
                    }
                    drawObject(backGraphics, objIdx, x, y, 0);
                    updateAnim(objIdx);
                } else if (actionTable[objIdx * 12 + 4] < 30) {
                    drawActorFrame(backGraphics, objIdx, 3, x, y, 0);
                    // Sequence 1 is set one frame early, at count 29, so it is already selected
                    // when count 30 plays it through.
                    if (actionTable[objIdx * 12 + 4] == 29) {
                        setAnimSequence(objIdx, 1);
                    }
                } else if (actionTable[objIdx * 12 + 4] == 30) {
                    drawObject(backGraphics, objIdx, x, y, 0);
                    if (!isAnimEnd(objIdx)) {
                        updateAnim(objIdx);
                    } else {
                        // Once sequence 1 ends, this switches to sequence 2 and moves to 31, so
                        // this branch runs only once.
                        setAnimSequence(objIdx, 2);
                        actionTable[objIdx * 12 + 4] = 31;
                    }
                } else {
                    if (actionTable[objIdx * 12 + 9] != 2) {
                        setAnimSequence(objIdx, 2);
                    }
                    drawObject(backGraphics, objIdx, x, y, 0);
                    updateAnim(objIdx);
                }
                break;

            case 53:
                if (actionTable[objIdx * 12 + 4] == -1) {
                    drawActorFrame(backGraphics, objIdx, 17, x, y, 0);
                } else if (actionTable[objIdx * 12 + 4] < 15) {
                    drawActorFrame(backGraphics, objIdx, 3, x, y, 0);
                    // This follows the same pattern as case 52, with counts 14, 15 and 16 and
                    // sequences 5 and then 4.
                    if (actionTable[objIdx * 12 + 4] == 14) {
                        setAnimSequence(objIdx, 5);
                    }
                } else if (actionTable[objIdx * 12 + 4] == 15) {
                    drawObject(backGraphics, objIdx, x, y, 0);
                    if (!isAnimEnd(objIdx)) {
                        updateAnim(objIdx);
                    } else {
                        setAnimSequence(objIdx, 4);
                        actionTable[objIdx * 12 + 4] = 16;
                    }
                } else {
                    drawObject(backGraphics, objIdx, x, y, 0);
                    updateAnim(objIdx);
                }
                break;

            case 54:
                // Count 10 plays sequence 4 to its end, then steps to 11, after which sequence 5
                // runs.
                if (actionTable[objIdx * 12 + 4] == 10) {
                    setAnimSequence(objIdx, 4);
                    drawObject(backGraphics, objIdx, x, y, 0);
                    if (!isAnimEnd(objIdx)) {
                        updateAnim(objIdx);
                    } else {
                        actionTable[objIdx * 12 + 4]++;
                    }
                } else if (actionTable[objIdx * 12 + 4] > 10) {
                    setAnimSequence(objIdx, 5);
                    drawObject(backGraphics, objIdx, x, y, 0);
                    updateAnim(objIdx);
                } else {
                    drawObject(backGraphics, objIdx, x, y, 0);
                    updateAnim(objIdx);
                }
                break;

            case 55:
                // Counts 18 and 35 each play one sequence to its end and then step on, switching
                // to sequence 2 and 0 respectively. Other counts animate whatever sequence is set.
                if (actionTable[objIdx * 12 + 4] == 18) {
                    setAnimSequence(objIdx, 1);
                    drawObject(backGraphics, objIdx, x, y, 0);
                    if (!isAnimEnd(objIdx)) {
                        updateAnim(objIdx);
                    } else {
                        setAnimSequence(objIdx, 2);
                        actionTable[objIdx * 12 + 4]++;
                    }
                } else if (actionTable[objIdx * 12 + 4] == 35) {
                    setAnimSequence(objIdx, 3);
                    drawObject(backGraphics, objIdx, x, y, 0);
                    if (!isAnimEnd(objIdx)) {
                        updateAnim(objIdx);
                    } else {
                        setAnimSequence(objIdx, 0);
                        actionTable[objIdx * 12 + 4]++;
                    }
                } else if (actionTable[objIdx * 12 + 4] > 19 && actionTable[objIdx * 12 + 4] < 35) {
                    drawObject(backGraphics, objIdx, x, y, 0);
                    updateAnim(objIdx);
                } else {
                    drawObject(backGraphics, objIdx, x, y, 0);
                    updateAnim(objIdx);
                }
                break;

            case 56:
                drawObject(backGraphics, objIdx, x, y, 0);
                updateAnim(objIdx);
                break;

            case 57:
                drawObject(backGraphics, objIdx, x, y, 0);
                updateAnim(objIdx);
                break;

            case 58:
                // Restricted to a 64 by 47 window. The reset at the end of the case returns to the
                // full screen.
                backGraphics.setClip(offsetX + 84, offsetY + 64, 64, 47);
                setActorPalette(objIdx, 1);
                // From parameter 4 of 5 upward, sequence 2 is shown without advancing.
                if (actionTable[objIdx * 12 + 4] >= 5) {
                    setAnimSequence(objIdx, 2);
                    drawObject(backGraphics, objIdx, x, y, actionTable[objIdx * 12 + 3]);
                } else {
                    setAnimSequence(objIdx, 1);
                    drawObject(backGraphics, objIdx, x, y, actionTable[objIdx * 12 + 3]);
                    updateAnim(objIdx);
                }
                backGraphics.setClip(offsetX + 0, offsetY + 0, screenWidth, screenHeight);
                break;

            case 59:
                backGraphics.setClip(offsetX + 84, offsetY + 64, 64, 47);
                setActorPalette(objIdx, 0);
                if (actionTable[objIdx * 12 + 4] >= 5) {
                    setAnimSequence(objIdx, 2);
                    drawObject(backGraphics, objIdx, x, y, actionTable[objIdx * 12 + 3]);
                } else {
                    setAnimSequence(objIdx, 1);
                    drawObject(backGraphics, objIdx, x, y, actionTable[objIdx * 12 + 3]);
                    updateAnim(objIdx);
                }
                backGraphics.setClip(offsetX + 0, offsetY + 0, screenWidth, screenHeight);
                break;

            case 60:
                backGraphics.setClip(offsetX + 84, offsetY + 64, 64, 47);
                setActorPalette(objIdx, 0);
                // Tile 6 replaces the animation while parameter 4 is 0 and slot 5 is 16 to 20.
                if (actionTable[objIdx * 12 + 4] == 0 && actionTable[objIdx * 12 + 5] >= 16 && actionTable[objIdx * 12 + 5] <= 20) {
                    drawActorFrame(backGraphics, objIdx, 6, x, y, 0);
                } else {
                    setAnimSequence(objIdx, 0);
                    drawObject(backGraphics, objIdx, x, y, actionTable[objIdx * 12 + 3] % 10);
                    updateAnim(objIdx);
                }
                backGraphics.setClip(offsetX + 0, offsetY + 0, screenWidth, screenHeight);
                break;

            case 61:
                // The offsets of 5 centre the 10 by 10 tile on x and y.
                drawTileImage(38, x - 5, y - 5, 10, 10, 0, 0);
                break;

            case 62:
                // Slot 5 of 20 or more shows tile 16, 10 to 19 shows tile 15, and below 10 shows
                // tile 14.
                if (actionTable[objIdx * 12 + 5] >= 20) {
                    drawActorFrame(backGraphics, objIdx, 16, x, y, 0);
                } else if (actionTable[objIdx * 12 + 5] >= 10) {
                    drawActorFrame(backGraphics, objIdx, 15, x, y, 0);
                } else {
                    drawActorFrame(backGraphics, objIdx, 14, x, y, 0);
                }
                break;

            // Parameter 3 drives a split into two copies that move apart and back together
            case 63:
                // Slot 5 divided by 11 picks the sequence: 0 to 10 give 0, and 11 to 21 give 1.
                setAnimSequence(objIdx, actionTable[objIdx * 12 + 5] / 11);
                if (actionTable[objIdx * 12 + 3] <= 17) {
                    setActorPalette(objIdx, 0);
                    drawObject(backGraphics, objIdx, x, y, 0);
                    updateAnim(objIdx);
                } else if (actionTable[objIdx * 12 + 3] >= 18 && actionTable[objIdx * 12 + 3] <= 37) {
                    setActorPalette(objIdx, 1);
                    // Subtraction binds tighter than the shift, so this is (p3 - 17) * 2. At 18
                    // the copies are 2 pixels from the centre; at 37 they are 40.
                    drawObject(backGraphics, objIdx, x - (actionTable[objIdx * 12 + 3] - 17 << 1), y, 0);
                    drawObject(backGraphics, objIdx, x + (actionTable[objIdx * 12 + 3] - 17 << 1), y, 0);
                    updateAnim(objIdx);
                } else if (actionTable[objIdx * 12 + 3] >= 38 && actionTable[objIdx * 12 + 3] <= 55) {
                    setActorPalette(objIdx, 1);
                    drawObject(backGraphics, objIdx, x - 40, y, 0);
                    drawObject(backGraphics, objIdx, x + 40, y, 0);
                    updateAnim(objIdx);
                } else if (actionTable[objIdx * 12 + 3] >= 56) {
                    setActorPalette(objIdx, 1);
                    // (76 - p3) * 2 is 40 at 56 and 0 at 76. Above 76 it turns negative and the
                    // copies swap sides.
                    drawObject(backGraphics, objIdx, x - (76 - actionTable[objIdx * 12 + 3] << 1), y, 0);
                    drawObject(backGraphics, objIdx, x + (76 - actionTable[objIdx * 12 + 3] << 1), y, 0);
                    updateAnim(objIdx);
                }
                break;

            case 64:
                drawObject(backGraphics, objIdx, x, y, 0);
                updateAnim(objIdx);
                break;

            // Parameter 3 selects one of 16 directions
            case 67:
                switch (actionTable[objIdx * 12 + 3]) {
                    case 0: sequence = 0; transform = 0; break;
                    case 1: sequence = 1; transform = 0; break;
                    case 2: sequence = 2; transform = 0; break;
                    case 3: sequence = 3; transform = 0; break;
                    case 4: sequence = 4; transform = 0; break;
                    case 5: sequence = 3; transform = 1; break;
                    case 6: sequence = 2; transform = 1; break;
                    case 7: sequence = 1; transform = 1; break;
                    case 8: sequence = 0; transform = 1; break;
                    case 9: sequence = 1; transform = 3; break;
                    case 10: sequence = 2; transform = 3; break;
                    case 11: sequence = 3; transform = 3; break;
                    case 12: sequence = 4; transform = 2; break;
                    case 13: sequence = 3; transform = 2; break;
                    case 14: sequence = 2; transform = 2; break;
                    case 15: sequence = 1; transform = 2; break;
                }
                if (actionTable[objIdx * 12 + 9] != sequence) {
                    setAnimSequence(objIdx, sequence);
                }
                drawObject(backGraphics, objIdx, x, y, transform);
                updateAnim(objIdx);
                break;

            case 68:
                if (pauseTimer == 10) {
                    // While pauseTimer is 10, y comes from the player's entry in playerData plus
                    // 4, replacing the stored y for this draw only.
                    y = playerData[playerIndex][2] + 4;
                }
                drawObject(backGraphics, objIdx, x, y, 0);
                updateAnim(objIdx);
                break;

            case 69:
                drawObject(backGraphics, objIdx, x, y, 1);
                updateAnim(objIdx);
                break;

            case 71:
                // Clipped to a 198-pixel-wide strip. The end of the case restores the full screen.
                backGraphics.setClip(offsetX + 21, offsetY + 0, 198, 240);
                // Parameter 4 of 1 plays sequence 1 and stops advancing at its end, so its last
                // frame stays on screen.
                if (actionTable[objIdx * 12 + 4] == 0 || actionTable[objIdx * 12 + 4] == 2) {
                    setAnimSequence(objIdx, 0);
                    drawObject(backGraphics, objIdx, x, y, actionTable[objIdx * 12 + 3]);
                    updateAnim(objIdx);
                } else if (actionTable[objIdx * 12 + 4] == 1) {
                    setAnimSequence(objIdx, 1);
                    drawObject(backGraphics, objIdx, x, y, actionTable[objIdx * 12 + 3]);
                    if (!isAnimEnd(objIdx)) {
                        updateAnim(objIdx);
                    }
                }
                backGraphics.setClip(offsetX + 0, offsetY + 0, screenWidth, screenHeight);
                break;

            case 72:
                backGraphics.setClip(offsetX + 21, offsetY + 0, 198, 240);
                if (actionTable[objIdx * 12 + 4] == 0) {
                    setAnimSequence(objIdx, 0);
                } else if (actionTable[objIdx * 12 + 4] == 1) {
                    setAnimSequence(objIdx, 1);
                } else if (actionTable[objIdx * 12 + 4] == 2) {
                    setAnimSequence(objIdx, 2);
                } else if (actionTable[objIdx * 12 + 4] == 3) {
                    // State 3 picks sequence 3 when slot 5 is negative, and sequence 4 otherwise.
                    if (actionTable[objIdx * 12 + 5] < 0) {
                        setAnimSequence(objIdx, 3);
                    } else {
                        setAnimSequence(objIdx, 4);
                    }
                }
                drawObject(backGraphics, objIdx, x, y, actionTable[objIdx * 12 + 3]);
                updateAnim(objIdx);
                backGraphics.setClip(offsetX + 0, offsetY + 0, screenWidth, screenHeight);
                break;

            case 73:
                drawObject(backGraphics, objIdx, x, y, 0);
                updateAnim(objIdx);
                if (isAnimEnd(objIdx)) {
                    // The object releases its own slot inside the draw once its animation ends,
                    // after drawing that final frame.
                    removeSlot(objIdx);
                }
                break;

            case 4:
            case 74:
                drawObject(backGraphics, objIdx, x, y, 0);
                updateAnim(objIdx);
                if (isAnimEnd(objIdx)) {
                    removeSlot(objIdx);
                }
                break;

            // Types without a case, such as 12, 13, 48, 51 and 65, draw nothing. Case 28 does the
            // same explicitly.
            default:
                break;
        }
    }

    public Image mainImage;
    int score;
    /**
     * Frames since the stage-clear sequence began (while cutscene is true). The ending reuses it,
     * starting from 132.
     */
    int completionTimer;
    Image spriteImage;

    /**
     * Advances one entry of actionTable per call, and the counters kept in each entry count these
     * calls.
     */
    // Each slot takes 12 ints of actionTable: [0] type, [1] x, [2] y,
    // [3]..[5] type-specific state, [7] index of a linked slot.
    public void updateSprite(int slot) {

        // No slot advances while paused, while a banner is up, or once hasResult() is true, so
        // every timer and counter below freezes too.
        if (paused || bannerShowing || hasResult()) {
            return;
        }

        // drawX and drawY are screen positions. On levelType 2 the view scrolls vertically, so
        // mapOffsetX is taken off y; types 1 and 3 take nothing off; every other type takes it off
        // x.
        int drawX = actionTable[slot * 12 + 1];
        int drawY = actionTable[slot * 12 + 2];
        // rawX and rawY keep the position from before this call's movement. Later spawns and hit
        // boxes use these, not the updated fields.
        int rawX = actionTable[slot * 12 + 1];
        int rawY = actionTable[slot * 12 + 2];
        if (levelType == 2) {
            drawY = actionTable[slot * 12 + 2] - mapOffsetX;
        } else if (levelType == 1 || levelType == 3) {
        } else {
            drawX = actionTable[slot * 12 + 1] - mapOffsetX;
        }
        switch (actionTable[slot * 12 + 0]) {
            case 0:
                if (actionTable[slot * 12 + 3] == 0) {
                    // Shift binds looser than minus, so this is ((d << 1) - 1) << 2: direction 0
                    // moves x by -4 and direction 1 by +4.
                    actionTable[slot * 12 + 1] += (actionTable[slot * 12 + 4] << 1) - 1 << 2;
                    int tile;
                    if (levelType == 2) {
                        // On the vertically scrolling level the two coordinates are passed to
                        // getTileCost swapped.
                        tile = getTileCost(rawY, rawX, 0, -1, -1);
                    } else {
                        tile = getTileCost(rawX, rawY, 0,
                                (actionTable[slot * 12 + 4] + 1) % 2, -1);
                    }
                    if (tile >= 0) {
                        if (tile == 20) {
                            // && binds tighter than ||. Type 4 always stops here; type 5 only once
                            // mapOffsetX sits at levelLimits[5]. Otherwise tile 20 just turns the
                            // walker round.
                            if (levelType == 4
                                    || levelType == 5
                                    && mapOffsetX == levelLimits[levelType]) {
                                actionTable[slot * 12 + 3] = 2;
                                actionTable[slot * 12 + 5] = 4;
                                return;
                            }
                            actionTable[slot * 12 + 4] =
                                    (actionTable[slot * 12 + 4] + 1) % 2;
                        } else if (tile % 2 == 1) {
                            if (Math.abs(random.nextInt()) % 50 == 43) {
                            }
                        } else if (tile == 100 || tile == 4 || drawY >= 240) {
                            // State 1 is a jump, and its counter in [5] restarts at 0.
                            actionTable[slot * 12 + 3] = 1;
                            actionTable[slot * 12 + 5] = 0;
                        }
                    }
                } else if (actionTable[slot * 12 + 3] == 1) {
                    // At counter 0 to 4 it rises 8 px each (40 px in all), at 5 and 6 it hangs,
                    // and only from 7 on is ground tested.
                    if (actionTable[slot * 12 + 5] <= 6) {
                        if (actionTable[slot * 12 + 5] < 5) {
                            actionTable[slot * 12 + 2] -= 8;
                        }
                        actionTable[slot * 12 + 5]++;
                    } else {
                        int tile;
                        if (levelType == 2) {
                            tile = getTileCost(rawY, rawX, 1, -1, -1);
                        } else {
                            tile = getTileCost(rawX, rawY, 1,
                                    actionTable[slot * 12 + 4], -1);
                        }
                        // Falls 8 px per call. The 272 limit tests drawY from before this fall.
                        if (tile < 0 || tile == 4 || drawY >= 240) {
                            actionTable[slot * 12 + 2] += 8;
                            if (drawY >= 272) {
                                removeSlot(slot);
                            }
                        } else if (tile == 30) {
                            if (levelType == 4) {
                                actionTable[slot * 12 + 2] += 8;
                                if (drawY >= 272) {
                                    removeSlot(slot);
                                }
                            } else {
                                actionTable[slot * 12 + 4] =
                                        (actionTable[slot * 12 + 4] + 1) % 2;
                            }
                        } else if (tile % 2 == 1) {
                            // An odd tile counts as ground here and returns the walker to state 0.
                            actionTable[slot * 12 + 3] = 0;
                        }
                    }
                    // Horizontal drift continues through the whole jump.
                    actionTable[slot * 12 + 1] += (actionTable[slot * 12 + 4] << 1) - 1 << 2;
                } else if (actionTable[slot * 12 + 3] == 2) {
                    // The sign is opposite to walking: direction 0 gives +4 and 1 gives -4, so the
                    // body is thrown back while it rises 4 px per call.
                    actionTable[slot * 12 + 1] += 1 - (actionTable[slot * 12 + 4] << 1) << 2;
                    actionTable[slot * 12 + 2] -= 4;
                    actionTable[slot * 12 + 5]++;
                    // After three calls in state 2 the body is replaced by an explosion 12 px
                    // higher, scoring 100.
                    if (actionTable[slot * 12 + 5] > 2) {
                        addSlot(5, rawX, rawY - 12, 0, 0, 0);
                        score += 100;
                        removeSlot(slot);
                        return;
                    }
                } else if (actionTable[slot * 12 + 3] == 4) {
                    if (actionTable[slot * 12 + 5] == 0) {
                        // (1 - d) << 3 gives shot direction 8 for d = 0 and 0 for d = 1, opposite
                        // halves of the 16-step circle. The walker resumes at counter 4.
                        addSlot(16, rawX + ((actionTable[slot * 12 + 4] << 1) - 1) * 12,
                                rawY - 17, 1 - actionTable[slot * 12 + 4] << 3,
                                0, 0);
                    } else if (actionTable[slot * 12 + 5] == 4) {
                        actionTable[slot * 12 + 3] = 0;
                    }
                    actionTable[slot * 12 + 5]++;
                }
                // Reads as state != 2 && (collideEntities hit || (checkPlayerHit && [9] < 30 &&
                // [7] == 1)). checkPlayerHit runs only when collideEntities found nothing.
                if (actionTable[slot * 12 + 3] != 2
                        && (collideEntities(rawX - 8, rawY - 24, 16, 24, true) >= 0
                        || checkPlayerHit(drawX - 4, drawY - 16, 8, 12, true)
                        && playerData[playerIndex][9] < 30
                        && playerData[playerIndex][7] == 1)) {
                    actionTable[slot * 12 + 3] = 2;
                    actionTable[slot * 12 + 5] = 0;
                }
                // A walker is removed only at the edge it heads for, so one placed past the other
                // edge is kept.
                if (drawY >= 272
                        || (drawX <= -12
                        && actionTable[slot * 12 + 4] == 0)
                        || (drawX >= 256
                        && actionTable[slot * 12 + 4] == 1)) {
                    removeSlot(slot);
                    return;
                }
                return;
            case 1:
                if (actionTable[slot * 12 + 3] == 0) {
                    // On the first call only, facing is set to 3 and the turret goes active.
                    actionTable[slot * 12 + 4] = 3;
                    actionTable[slot * 12 + 3] = 1;
                } else if (actionTable[slot * 12 + 3] == 1) {
                    // [5] loops 0..39, and shots go out at 20, 25 and 30: three per 40 calls.
                    actionTable[slot * 12 + 5] = (actionTable[slot * 12 + 5] + 1)
                            % 40;
                    if (playerData[playerIndex][3] < 6
                            && playerData[playerIndex][9] == 30
                            && drawX < 220
                            && (actionTable[slot * 12 + 5] == 20
                            || actionTable[slot * 12 + 5] == 25
                            || actionTable[slot * 12 + 5] == 30)) {
                        // getAngleTo gives a 64-step angle, and +48 mod 64 turns it. Each band
                        // below picks one of the 16 shot directions, while [4] keeps a coarser
                        // facing 0..5.
                        int angle = (getAngleTo(drawX + 12, drawY + 20) + 48) % 64;
                        int[] rect = new int[4];
                        int offsetX = 15, offsetY = 36;
                        if (angle >= 2 && angle < 6) {
                            getSpriteBounds(rect, slot, 2, rawX + offsetX,
                                    rawY + offsetY, 0, 1);
                            addSlot(16, rect[0], rect[1], 1, 0, 0);
                            actionTable[slot * 12 + 4] = 1;
                        } else if (angle >= 6 && angle < 10) {
                            getSpriteBounds(rect, slot, 2, rawX + offsetX,
                                    rawY + offsetY, 0, 1);
                            addSlot(16, rect[0], rect[1], 2, 0, 0);
                            actionTable[slot * 12 + 4] = 1;
                        } else if (angle >= 10 && angle < 14) {
                            getSpriteBounds(rect, slot, 2, rawX + offsetX,
                                    rawY + offsetY, 0, 1);
                            addSlot(16, rect[0], rect[1], 3, 0, 0);
                            actionTable[slot * 12 + 4] = 1;
                        } else if (angle >= 14 && angle < 16) {
                            getSpriteBounds(rect, slot, 2, rawX + offsetX,
                                    rawY + offsetY, 0, 1);
                            addSlot(16, rect[0], rect[1], 4, 0, 0);
                            actionTable[slot * 12 + 4] = 1;
                        } else if (angle >= 16 && angle < 18) {
                            getSpriteBounds(rect, slot, 2, rawX + offsetX,
                                    rawY + offsetY, 1, 1);
                            addSlot(16, rect[0], rect[1], 4, 0, 0);
                            actionTable[slot * 12 + 4] = 2;
                        } else if (angle >= 18 && angle < 22) {
                            getSpriteBounds(rect, slot, 2, rawX + offsetX,
                                    rawY + offsetY, 1, 1);
                            addSlot(16, rect[0], rect[1], 5, 0, 0);
                            actionTable[slot * 12 + 4] = 2;
                        } else if (angle >= 22 && angle < 26) {
                            getSpriteBounds(rect, slot, 2, rawX + offsetX,
                                    rawY + offsetY, 1, 1);
                            addSlot(16, rect[0], rect[1], 6, 0, 0);
                            actionTable[slot * 12 + 4] = 2;
                        } else if (angle >= 26 && angle < 30) {
                            getSpriteBounds(rect, slot, 2, rawX + offsetX,
                                    rawY + offsetY, 1, 1);
                            addSlot(16, rect[0], rect[1], 7, 0, 0);
                            actionTable[slot * 12 + 4] = 2;
                        } else if (angle >= 30 && angle < 34) {
                            getSpriteBounds(rect, slot, 0, rawX + offsetX,
                                    rawY + offsetY, 1, 1);
                            addSlot(16, rect[0], rect[1], 8, 0, 0);
                            actionTable[slot * 12 + 4] = 3;
                        } else if (angle >= 34 && angle < 38) {
                            getSpriteBounds(rect, slot, 1, rawX + offsetX,
                                    rawY + offsetY, 1, 1);
                            addSlot(16, rect[0], rect[1], 9, 0, 0);
                            actionTable[slot * 12 + 4] = 4;
                        } else if (angle >= 38 && angle < 42) {
                            getSpriteBounds(rect, slot, 1, rawX + offsetX,
                                    rawY + offsetY, 1, 1);
                            addSlot(16, rect[0], rect[1], 10, 0, 0);
                            actionTable[slot * 12 + 4] = 4;
                        } else if (angle >= 42 && angle < 46) {
                            getSpriteBounds(rect, slot, 1, rawX + offsetX,
                                    rawY + offsetY, 1, 1);
                            addSlot(16, rect[0], rect[1], 11, 0, 0);
                            actionTable[slot * 12 + 4] = 4;
                        } else if (angle >= 46 && angle <= 48) {
                            getSpriteBounds(rect, slot, 1, rawX + offsetX,
                                    rawY + offsetY, 1, 1);
                            addSlot(16, rect[0], rect[1], 12, 0, 0);
                            actionTable[slot * 12 + 4] = 4;
                        } else if (angle > 48 && angle < 50) {
                            getSpriteBounds(rect, slot, 1, rawX + offsetX,
                                    rawY + offsetY, 0, 1);
                            addSlot(16, rect[0], rect[1], 12, 0, 0);
                            actionTable[slot * 12 + 4] = 5;
                        } else if (angle >= 50 && angle < 54) {
                            getSpriteBounds(rect, slot, 1, rawX + offsetX,
                                    rawY + offsetY, 0, 1);
                            addSlot(16, rect[0], rect[1], 13, 0, 0);
                            actionTable[slot * 12 + 4] = 5;
                        } else if (angle >= 54 && angle < 58) {
                            getSpriteBounds(rect, slot, 1, rawX + offsetX,
                                    rawY + offsetY, 0, 1);
                            addSlot(16, rect[0], rect[1], 14, 0, 0);
                            actionTable[slot * 12 + 4] = 5;
                        } else if (angle >= 58 && angle < 62) {
                            getSpriteBounds(rect, slot, 1, rawX + offsetX,
                                    rawY + offsetY, 0, 1);
                            addSlot(16, rect[0], rect[1], 15, 0, 0);
                            actionTable[slot * 12 + 4] = 5;
                        } else if (angle >= 62 || angle < 2) {
                            getSpriteBounds(rect, slot, 0, rawX + offsetX,
                                    rawY + offsetY, 0, 1);
                            addSlot(16, rect[0], rect[1], 0, 0, 0);
                            actionTable[slot * 12 + 4] = 0;
                        }
                    }
                    checkPlayerHit(drawX + 8, drawY + 16, 8, 24, true);
                    if (checkHit(rawX, rawY + 8, 24, 32) >= 0) {
                        // Facing 2..4 leads to state 2, any other facing to state 3. [4] then
                        // counts the death calls from 0.
                        if (actionTable[slot * 12 + 4] >= 2
                                && actionTable[slot * 12 + 4] < 5) {
                            actionTable[slot * 12 + 3] = 2;
                        } else {
                            actionTable[slot * 12 + 3] = 3;
                        }
                        actionTable[slot * 12 + 4] = 0;
                    }
                } else {
                    actionTable[slot * 12 + 4]++;
                    // For state 2, ((3 - 2) << 1) - 1 = 1, so x moves +8; state 3 gives -1, so -8.
                    // With y falling 8 per call, it explodes on the third call for 500.
                    actionTable[slot * 12 + 1] += (3 - actionTable[slot * 12 + 3] << 1) - 1 << 3;
                    actionTable[slot * 12 + 2] -= 8;
                    if (actionTable[slot * 12 + 4] >= 3) {
                        addSlot(5, rawX + 12, rawY + 20, 0, 0, 0);
                        score += 500;
                        removeSlot(slot);
                    }
                }
                if (drawX < -32
                        || drawY > 240) {
                    removeSlot(slot);
                    return;
                }
                return;
            case 2:
                // [4] stays 0 until the object reaches the screen: drawX < 204, or drawY > 24 on
                // the vertical level.
                if (actionTable[slot * 12 + 4] == 0) {
                    if (drawX < 204 && levelType != 2
                            || drawY > 24 && levelType == 2) {
                        actionTable[slot * 12 + 4] = 1;
                    }
                } else if (actionTable[slot * 12 + 4] > 0
                        && actionTable[slot * 12 + 4] < 21) {
                    // Counts 1..20 and wraps, since 20 % 20 + 1 = 1.
                    actionTable[slot * 12 + 4] =
                            actionTable[slot * 12 + 4] % 20 + 1;
                    if (drawX <= 0 && levelType != 2
                            || drawY >= 208 && levelType == 2) {
                        // 99 falls outside both branches, so the counter stops once the far edge
                        // is reached.
                        actionTable[slot * 12 + 4] = 99;
                    }
                }
                // bombTimer / 3 == 1 holds only for bombTimer 3, 4 and 5. Every target in
                // this switch treats this clear window like a hit or a kill.
                if (collideEntities(rawX + 8, rawY + 8, 16, 16, true) >= 0
                        || bombTimer / 3 == 1) {
                    // A collideEntities hit destroys it only once [4] is above 4: after its first
                    // four active calls, or after it reached 99.
                    if (actionTable[slot * 12 + 4] > 4
                            || bombTimer / 3 == 1) {
                        addSlot(6, rawX + 16, rawY + 16, 0, 0, 1);
                        // The drop gets a last argument of 1 only on the vertical level when its
                        // kind [3] is not 1.
                        if (actionTable[slot * 12 + 3] != 1
                                && levelType == 2) {
                            addSlot(7, rawX + 16, rawY + 16,
                                    actionTable[slot * 12 + 3], 0, 1);
                        } else {
                            addSlot(7, rawX + 16, rawY + 16,
                                    actionTable[slot * 12 + 3], 0, 0);
                        }
                        removeSlot(slot);
                    }
                }
                if (drawX <= -32 && levelType != 2
                        || drawY >= 240 && levelType == 2) {
                    removeSlot(slot);
                    return;
                }
                return;
            case 3:
                // On the first call the flyer is moved 280 px back along the scroll axis; after
                // that it flies in.
                if (actionTable[slot * 12 + 4] == 0) {
                    if (levelType == 2) {
                        actionTable[slot * 12 + 2] += 280;
                    } else {
                        actionTable[slot * 12 + 1] -= 280;
                    }
                    actionTable[slot * 12 + 4] = 1;
                    return;
                }
                int wave = 0;
                // Triangle wave of period 32 over [5]: 0..7 gives 0..7, 8..23 goes from 8 down to
                // -7, and 24..31 goes from -8 up to -1. Shifted << 2, the swing is -32..+32 px.
                if (actionTable[slot * 12 + 5] < 8) {
                    wave = actionTable[slot * 12 + 5];
                } else if (actionTable[slot * 12 + 5] < 24) {
                    wave = 16 - actionTable[slot * 12 + 5];
                } else if (actionTable[slot * 12 + 5] < 32) {
                    wave = actionTable[slot * 12 + 5] - 32;
                }
                actionTable[slot * 12 + 5] = (actionTable[slot * 12 + 5] + 1)
                        % 32;
                if (levelType == 2) {
                    actionTable[slot * 12 + 2] -= 8;
                    if (checkHit(rawX + (wave << 2), rawY, 24, 14) >= 0) {
                        addSlot(6, rawX + 12 + (wave << 2), rawY + 8, 0, 0, 0);
                        addSlot(7, rawX + 12 + (wave << 2), rawY + 8,
                                actionTable[slot * 12 + 3], 0, 0);
                        removeSlot(slot);
                    }
                    if (drawY < -16) {
                        removeSlot(slot);
                        return;
                    }
                    return;
                }
                // Banner 3 shows only once, because achieved[3] is set along with it.
                if (levelType == 0 && !bossDefeated[3]
                        && mapOffsetX < 1000 && drawX >= 4) {
                    bannerShowing = true;
                    alertIndex = 3;
                    bossDefeated[3] = true;
                }
                actionTable[slot * 12 + 1] += 8;
                if (checkHit(rawX, rawY + (wave << 2), 24, 14) >= 0
                        || bombTimer / 3 == 1) {
                    addSlot(6, rawX + 12, rawY + 8 + (wave << 2), 0, 0, 0);
                    addSlot(7, rawX + 12, rawY + 8 + (wave << 2),
                            actionTable[slot * 12 + 3], 0, 0);
                    removeSlot(slot);
                }
                if (drawX > 240) {
                    removeSlot(slot);
                    return;
                }
                return;
            case 4:
                return;
            case 5:
                // With [4] == 1 the blast is tested against the player. Every blast lasts six
                // calls.
                if (actionTable[slot * 12 + 4] == 1) {
                    checkPlayerHit(drawX - 12, drawY - 12, 24, 24, true);
                }
                actionTable[slot * 12 + 3]++;
                if (actionTable[slot * 12 + 3] == 6) {
                    removeSlot(slot);
                    return;
                }
                return;
            case 6:
                // Post-decrement: the delay in [4] is tested before it drops. Only after the delay
                // does [3] step, and the slot goes at [3] == 7.
                if ((actionTable[slot * 12 + 4]--) <= 0) {
                    actionTable[slot * 12 + 3]++;
                    // With [5] == 1, a type 73 slot appears at step 3.
                    if (actionTable[slot * 12 + 3] == 3
                            && actionTable[slot * 12 + 5] == 1) {
                        addSlot(73, rawX, rawY, 0, 0, 0);
                    }
                    if (actionTable[slot * 12 + 3] == 7) {
                        removeSlot(slot);
                    }
                }
                return;
            case 7:
                if (levelType == 1 || levelType == 3) {
                    // On types 1 and 3, items spread away from x 120 by x = x0 + 2 * x0 * t / 24 -
                    // 240 * t / 24, with x0 in [4] and t in [5]. With x0 = 60 at t = 12 this gives
                    // 60 + 60 - 120 = 0; x0 = 120 stays at 120.
                    if (actionTable[slot * 12 + 5] < 19) {
                        actionTable[slot * 12 + 1] =
                                actionTable[slot * 12 + 4]
                                + ((actionTable[slot * 12 + 4]
                                * 2 * actionTable[slot * 12 + 5]) / 24)
                                - (240 * actionTable[slot * 12 + 5] / 24);
                        // The item goes up 8 px for four calls, then down 8 px until t reaches 19,
                        // after which it rests.
                        if (actionTable[slot * 12 + 5] < 4) {
                            actionTable[slot * 12 + 2] -= 8;
                        } else {
                            actionTable[slot * 12 + 2] += 8;
                        }
                        actionTable[slot * 12 + 5]++;
                    }
                } else {
                    // At 9 the item falls 8 px per call until getTileCost returns >= 0 while it is
                    // on screen. Then 11 ends all movement.
                    if (actionTable[slot * 12 + 4] == 9) {
                        actionTable[slot * 12 + 2] += 8;
                        if (drawY > 0
                                && drawY < 240) {
                            int tile;
                            if (levelType == 2) {
                                tile = getTileCost(rawY, rawX + 4, 1, -1, -1);
                            } else {
                                tile = getTileCost(rawX + 4, rawY, 1, -1, -1);
                            }
                            if (tile >= 0) {
                                actionTable[slot * 12 + 4] = 11;
                            }
                        }
                    } else if (actionTable[slot * 12 + 4] < 9) {
                        // In the rising phase, [4] runs up to 9. Kind [3] == 1 skips from 7
                        // straight to 9.
                        actionTable[slot * 12 + 4]++;
                        if (actionTable[slot * 12 + 3] == 1
                                && actionTable[slot * 12 + 4] == 8) {
                            actionTable[slot * 12 + 4] = 9;
                        }
                        // First snaps y onto the 8-px grid: y = 101 loses 5 to give 96, and an
                        // aligned y loses 8. Java's % keeps the sign, so a negative y moves toward
                        // 0 instead.
                        if (actionTable[slot * 12 + 2] % 8 != 0) {
                            actionTable[slot * 12 + 2] -=
                                    (actionTable[slot * 12 + 2] % 8);
                        } else {
                            actionTable[slot * 12 + 2] -= 8;
                        }
                    }
                    if (actionTable[slot * 12 + 4] <= 9) {
                        if (actionTable[slot * 12 + 5] == 0) {
                            actionTable[slot * 12 + 1] += 4;
                        } else {
                            actionTable[slot * 12 + 1] -= 4;
                        }
                        int tile;
                        if (levelType == 2) {
                            tile = getTileCost(rawY, rawX + 4, 1,
                                    actionTable[slot * 12 + 5], -1);
                        } else {
                            tile = getTileCost(rawX + 4, rawY, 1,
                                    actionTable[slot * 12 + 5], -1);
                        }
                        // Turns toward smaller x for good on tile 2 or 30 or past x 228. Nothing
                        // sets [5] back to 0.
                        if (tile == 2 || tile == 30
                                || drawX > 228) {
                            actionTable[slot * 12 + 5] = 1;
                        }
                    }
                }
                // On types 1 and 3 the item can't be picked up until its flight counter passes 17.
                if ((levelType == 1 || levelType == 3)
                        && actionTable[slot * 12 + 5] <= 17) {
                } else {
                    if (checkCollision(drawX - 8, drawY - 16 - 8, 16, 16)) {
                        if (actionTable[slot * 12 + 3] == 30) {
                            // Kind 30 adds to playerData[...][13]. Kind 20 sets [9] to -180 and
                            // [7] to 1.
                            playerData[playerIndex][13]++;
                        } else if (actionTable[slot * 12 + 3] == 20) {
                            if (bonusEnabled) {
                                stealthItemTaken = true;
                            }
                            playerData[playerIndex][9] = -180;
                            playerData[playerIndex][7] = 1;
                        }
                        if (!shop.isUnlocked(5)) {
                            // Unless shop item 5 is unlocked, playerData[...][8] is kept as two
                            // decimal digits. Kind 10 forces the tens digit to 1 (5 becomes 15);
                            // other kinds replace the ones digit (15 with kind 2 becomes 12). The
                            // result is copied to weaponSlots[activeSlot].
                            if (actionTable[slot * 12 + 3] == 10) {
                                playerData[playerIndex][8] =
                                        playerData[playerIndex][8] % 10 + 10;
                            } else {
                                playerData[playerIndex][8] =
                                        actionTable[slot * 12 + 3] + playerData[playerIndex][8] / 10 * 10;
                            }
                            weaponSlots[activeSlot] =
                                    playerData[playerIndex][8];
                        }
                        if (bonusEnabled
                                && levelType == 0) {
                            weaponPickups++;
                        }
                        score += 1000;
                        removeSlot(slot);
                    }
                }
                if (drawX < -32 || drawX > 248
                        || drawY > 260) {
                    removeSlot(slot);
                    return;
                }
                return;
            case 9:
                // Waits with [4] == 0. Only [3] == 0 starts on its own past x 124; the others wait
                // for a linked slot to set [4] to 1.
                if (drawX < 124
                        && actionTable[slot * 12 + 4] == 0) {
                    if (actionTable[slot * 12 + 3] == 0) {
                        actionTable[slot * 12 + 4] = 5;
                        return;
                    }
                }
                // Counts up to 11, with blasts at 8, 9 and 10; the first blast also shakes.
                if (actionTable[slot * 12 + 4] >= 1) {
                    if (actionTable[slot * 12 + 4] == 8) {
                        startShake(1, 5, 2);
                        addSlot(6, rawX + 16, drawY, 0, 0, 1);
                    } else if (actionTable[slot * 12 + 4] == 9) {
                        addSlot(6, rawX + 8, drawY + 24, 0, 0, 1);
                    } else if (actionTable[slot * 12 + 4] == 10) {
                        addSlot(6, rawX + 24, drawY + 24, 0, 0, 1);
                    }
                    actionTable[slot * 12 + 4]++;
                    if (actionTable[slot * 12 + 4] > 10) {
                        // [5] holds the index of the next slot in a chain, or a negative value for
                        // none. Setting that slot's [4] to 1 starts its countdown.
                        if (actionTable[slot * 12 + 5] >= 0) {
                            actionTable[actionTable[slot * 12 + 5]
                                    * 12 + 4] = 1;
                        }
                        // collisionMap is column-major with 15 cells per column. x = 40, y = 100
                        // clears cells 2 * 15 + 6 = 36 and 51.
                        collisionMap[rawX / 16 * 15 + drawY / 16] = 0;
                        collisionMap[(rawX / 16 + 1) * 15 + drawY / 16] = 0;
                        // mapOffsetX - mapOffsetX % 8 rounds the scroll down to a multiple of 8 (1237
                        // gives 1232). If the cell under a player in state 0 is now empty, the
                        // player drops into state 2.
                        if (playerData[playerIndex][3] == 0
                                && getTileCost(
                                mapOffsetX - mapOffsetX % 8 + playerData[playerIndex][1],
                                playerData[playerIndex][2], 3, -1, -1) == 0) {
                            playerData[playerIndex][3] = 2;
                            playerData[playerIndex][2] += 8;
                        }
                        removeSlot(slot);
                        return;
                    }
                    return;
                }
                return;
            case 10:
                // [4] packs decimal digits. The ones digit selects the branch below (0 waiting, 2
                // active), the tens digit counts hits left, and the hundreds digit grows by one
                // per shot. Waking sets 81.
                if (actionTable[slot * 12 + 4] % 10 == 0) {
                    if (drawX < 204 && levelType == 0
                            || drawY > 24 && levelType == 2) {
                        actionTable[slot * 12 + 4] = 1;
                        actionTable[slot * 12 + 4] += 80;
                        actionTable[slot * 12 + 3] = 6;
                        setAnimSequence(slot, 0);
                    }
                } else if (actionTable[slot * 12 + 4] % 10 == 2) {
                    if (drawX <= 0 && levelType == 0
                            || drawY >= 208 && levelType == 2) {
                        // 99 leaves ones digit 9, which matches neither branch, so the object
                        // stops acting.
                        actionTable[slot * 12 + 4] = 99;
                    }
                    // [5] loops 0..19, and a turn-or-fire check runs at 14.
                    actionTable[slot * 12 + 5] = (actionTable[slot * 12 + 5] + 1) % 20;
                    if (playerData[playerIndex][3] < 6
                            && playerData[playerIndex][9] == 30
                            && actionTable[slot * 12 + 5] == 14) {
                        // The 64-step angle is cut into 12 sectors of 4 to 7 steps, matching the
                        // 12 facings in [3]. Each sector names the 16-step shot direction for that
                        // facing.
                        int angle = (getAngleTo(drawX + 16, drawY + 16) + 48) % 64;
                        int turn = 0, shotDir = -1;
                        if (angle >= 3 && angle < 8) {
                            // Fires only if the facing is within one step of the target sector.
                            // wrappedDistance gets 12, so turning across 11/0 counts as one step.
                            turn = wrappedDistance(actionTable[slot * 12 + 3], 1, 12);
                            if (turn <= -2 || turn >= 2) {
                            } else {
                                shotDir = 1;
                            }
                        } else if (angle >= 8 && angle < 13) {
                            turn = wrappedDistance(actionTable[slot * 12 + 3], 2, 12);
                            if (turn <= -2 || turn >= 2) {
                            } else {
                                shotDir = 3;
                            }
                        } else if (angle >= 13 && angle <= 19) {
                            turn = wrappedDistance(actionTable[slot * 12 + 3], 3, 12);
                            if (turn <= -2 || turn >= 2) {
                            } else {
                                shotDir = 4;
                            }
                        } else if (angle > 19 && angle < 24) {
                            turn = wrappedDistance(actionTable[slot * 12 + 3], 4, 12);
                            if (turn <= -2 || turn >= 2) {
                            } else {
                                shotDir = 5;
                            }
                        } else if (angle >= 24 && angle < 29) {
                            turn = wrappedDistance(actionTable[slot * 12 + 3], 5, 12);
                            if (turn <= -2 || turn >= 2) {
                            } else {
                                shotDir = 7;
                            }
                        } else if (angle >= 29 && angle <= 35) {
                            turn = wrappedDistance(actionTable[slot * 12 + 3], 6, 12);
                            if (turn <= -2 || turn >= 2) {
                            } else {
                                shotDir = 8;
                            }
                        } else if (angle > 35 && angle < 40) {
                            turn = wrappedDistance(actionTable[slot * 12 + 3], 7, 12);
                            if (turn <= -2 || turn >= 2) {
                            } else {
                                shotDir = 9;
                            }
                        } else if (angle >= 40 && angle < 45) {
                            turn = wrappedDistance(actionTable[slot * 12 + 3], 8, 12);
                            if (turn <= -2 || turn >= 2) {
                            } else {
                                shotDir = 11;
                            }
                        } else if (angle >= 45 && angle <= 51) {
                            turn = wrappedDistance(actionTable[slot * 12 + 3], 9, 12);
                            if (turn <= -2 || turn >= 2) {
                            } else {
                                shotDir = 12;
                            }
                        } else if (angle > 51 && angle < 56) {
                            turn = wrappedDistance(actionTable[slot * 12 + 3], 10, 12);
                            if (turn <= -2 || turn >= 2) {
                            } else {
                                shotDir = 13;
                            }
                        } else if (angle >= 56 && angle < 61) {
                            turn = wrappedDistance(actionTable[slot * 12 + 3], 11, 12);
                            if (turn <= -2 || turn >= 2) {
                            } else {
                                shotDir = 15;
                            }
                        } else if (angle >= 61 || angle <= 3) {
                            turn = wrappedDistance(actionTable[slot * 12 + 3], 0, 12);
                            if (turn <= -2 || turn >= 2) {
                            } else {
                                shotDir = 0;
                            }
                        }
                        // When off by two or more, the check repeats after 10 calls instead of 20:
                        // 14 + 10 wraps to 4, and the counter meets 14 again ten calls later.
                        if (turn <= -2 || turn >= 2) {
                            actionTable[slot * 12 + 5] = (actionTable[slot * 12 + 5] + 10) % 20;
                        }
                        if (turn > 0) {
                            // Turns one step per check. Adding 11 mod 12 is a step back that never
                            // goes negative.
                            actionTable[slot * 12 + 3] = (actionTable[slot * 12 + 3] + 1) % 12;
                        } else if (turn < 0) {
                            actionTable[slot * 12 + 3] = (actionTable[slot * 12 + 3] + 11) % 12;
                        }
                        setAnimSequence(slot, actionTable[slot * 12 + 3] + 1);
                        if (shotDir != -1) {
                            int[] rect = new int[4];
                            getObjectBounds(rect, slot, rawX + 16, rawY + 32, 0, 1);
                            // Adding 100 leaves the tens and ones digits untouched.
                            actionTable[slot * 12 + 4] += 100;
                            addSlot(16, rect[0], rect[1], shotDir, 0, 0);
                        }
                    }
                    if (collideEntities(rawX + 4, rawY + 4, 24, 24, true) >= 0) {
                        // Each hit takes 10. From 82 the eighth hit leaves 2, and % 100 < 10
                        // destroys it.
                        actionTable[slot * 12 + 4] -= 10;
                        if (actionTable[slot * 12 + 4] % 100 < 10) {
                            addSlot(6, rawX + 16, rawY + 16, 0, 0, 1);
                            score += 500;
                            removeSlot(slot);
                            return;
                        }
                    }
                }
                if (drawX < -32 || drawY > 240) {
                    removeSlot(slot);
                    return;
                }
                return;
            case 11:
                // Uses the same digit packing as type 10, but with three facings 0..2 starting at
                // 2, and shots at 10, 15 and 20 of a 40-call loop.
                if (actionTable[slot * 12 + 4] % 10 == 0) {
                    if (drawX < 204 && levelType == 0
                            || drawY > 24 && levelType == 2) {
                        actionTable[slot * 12 + 4] = 1;
                        actionTable[slot * 12 + 3] = 2;
                        actionTable[slot * 12 + 4] += 80;
                        setAnimSequence(slot, 0);
                    }
                } else if (actionTable[slot * 12 + 4] % 10 == 2) {
                    actionTable[slot * 12 + 5] = (actionTable[slot * 12 + 5] + 1)
                            % 40;
                    if (playerData[playerIndex][3] < 6
                            && playerData[playerIndex][9] == 30
                            && (actionTable[slot * 12 + 5] == 10
                            || actionTable[slot * 12 + 5] == 15
                            || actionTable[slot * 12 + 5] == 20)) {
                        int angle = (getAngleTo(drawX, drawY - 16) + 48) % 64;
                        int turn = 0, shotDir = -1;
                        // Only angles 16..44 turn or fire. The difference is plain subtraction,
                        // since the three facings don't wrap.
                        if (angle >= 16 && angle < 24) {
                            turn = 0 - actionTable[slot * 12 + 3];
                            if (turn <= -2 || turn >= 2) {
                            } else {
                                shotDir = 5;
                            }
                        } else if (angle >= 24 && angle < 30) {
                            turn = 1 - actionTable[slot * 12 + 3];
                            if (turn <= -2 || turn >= 2) {
                            } else {
                                shotDir = 7;
                            }
                        } else if (angle >= 30 && angle < 45) {
                            turn = 2 - actionTable[slot * 12 + 3];
                            if (turn <= -2 || turn >= 2) {
                            } else {
                                shotDir = 8;
                            }
                        }
                        if (turn > 0) {
                            actionTable[slot * 12 + 3]++;
                        } else if (turn < 0) {
                            actionTable[slot * 12 + 3]--;
                        }
                        // Frames run opposite to the facing, as 3 - [3].
                        setAnimSequence(slot, 3 - actionTable[slot * 12 + 3]);
                        if (shotDir != -1) {
                            int[] rect = new int[4];
                            getObjectBounds(rect, slot, rawX, rawY, 0, 1);
                            actionTable[slot * 12 + 4] += 100;
                            addSlot(67, rect[0], rect[1], shotDir, 0, 0);
                        }
                    }
                    if (drawX <= 0 && levelType == 0
                            || drawY >= 208 && levelType == 2) {
                        actionTable[slot * 12 + 4] = 99;
                    }
                    if (collideEntities(rawX - 16, rawY - 32, 32, 32, true) >= 0) {
                        actionTable[slot * 12 + 4] -= 10;
                        if (actionTable[slot * 12 + 4] % 100 < 10) {
                            addSlot(6, rawX, rawY - 16, 0, 0, 1);
                            score += 500;
                            removeSlot(slot);
                            return;
                        }
                    }
                }
                if (drawX < -32 || drawY > 240) {
                    removeSlot(slot);
                    return;
                }
                return;
            case 14:
            case 66:
                // Acts only while phase is 0.
                if (phase == 0) {
                    if (actionTable[slot * 12 + 4] == 0) {
                        actionTable[slot * 12 + 4] = 1;
                        return;
                    } else if (actionTable[slot * 12 + 4] % 10 == 1) {
                        actionTable[slot * 12 + 5] = (actionTable[slot * 12 + 5] + 1)
                                % 20;
                        int[] rect = new int[4];
                        // [5] loops 0..19, so only [3] 0 (firing at 8) and 1 (at 14) ever fire; 8
                        // + 2 * 6 = 20 is never reached.
                        if (actionTable[slot * 12 + 5] == 8 + actionTable[slot * 12 + 3] * 6) {
                            getSpriteBounds(rect, slot, 0, rawX, rawY, 0, 1);
                            // The debris gets a random sideways speed 1..7 in [4].
                            addSlot(17, rect[0], rect[1], 0,
                                    Math.abs(random.nextInt()) % 7 + 1, 0);
                        }
                        getSpriteBounds(rect, slot, 0, rawX, rawY, 0, 0);
                        if (collideEntities(rect[0], rect[1],
                                rect[2] - rect[0], rect[3] - rect[1], true) >= 0) {
                            // Adding 10 or 50 keeps the ones digit at 1. From 1, sixteen hits
                            // reach 161 >= 160.
                            actionTable[slot * 12 + 4] += 10;
                        }
                        if (bombTimer / 3 == 1) {
                            actionTable[slot * 12 + 4] += 50;
                        }
                        if (actionTable[slot * 12 + 4] >= 160) {
                            addSlot(6, rawX, rawY - 10, 0, 0, 0);
                            score += 1500;
                            removeSlot(slot);
                            return;
                        }
                        return;
                    }
                }
                return;
            case 15:
                if (actionTable[slot * 12 + 4] == 0) {
                    actionTable[slot * 12 + 4] = 1;
                    return;
                } else if (actionTable[slot * 12 + 4] % 10 == 1) {
                    if (collideEntities(rawX, drawY + 16, 24, 20, true) >= 0) {
                        actionTable[slot * 12 + 4] += 10;
                    }
                    if (bombTimer / 3 == 1) {
                        actionTable[slot * 12 + 4] += 50;
                    }
                    // From 1 it takes 32 hits (321), or clear windows, to end the level. The slot
                    // is not removed here.
                    if (actionTable[slot * 12 + 4] >= 320) {
                        addSlot(6, rawX + 8, drawY + 16, 0, 0, 0);
                        score += 10000;
                        cutscene = true;
                        completionTimer = 0;
                        return;
                    }
                }
                return;
            case 16:
            case 67:
                // [3] is one of 16 directions. x and y read the 16-entry table four steps apart, a
                // quarter turn. Dividing by 256 treats entries as fractions of 256, scaled to 6 px
                // per call.
                actionTable[slot * 12 + 1] += 6
                        * sineTable[(4 + actionTable[slot * 12 + 3]) % 16]
                        / 256;
                actionTable[slot * 12 + 2] += 6
                        * sineTable[(8 + actionTable[slot * 12 + 3]) % 16]
                        / 256;
                // Reads as (type is neither 1 nor 3) || (collisionMap[mapOffsetX] is neither 0 nor
                // 4). In that case the shot ends on leaving the screen, on wall value 2 at its
                // cell or the cell below, or on hitting the player.
                if (levelType != 1 && levelType != 3
                        || collisionMap[mapOffsetX] != 0
                        && collisionMap[mapOffsetX] != 4) {
                    if (drawX >= 0 && drawX <= 240
                            && drawY >= 0 && drawY <= 240) {
                    } else {
                        removeSlot(slot);
                        return;
                    }
                    if (collisionMap[rawX / 16 * 15 + rawY / 16] == 2
                            || collisionMap[rawX / 16 * 15 + rawY / 16 + 1] == 2) {
                        removeSlot(slot);
                        return;
                    }
                    if (checkPlayerHit(drawX - 1, drawY - 1, 2, 2, true)) {
                        removeSlot(slot);
                        return;
                    } else {
                        return;
                    }
                }
                // Otherwise, map value 0 keeps the shot inside 32..208 by 50..190, and value 4
                // inside the full screen.
                if (collisionMap[mapOffsetX] == 0
                        && (drawX < 32 || drawX > 208
                        || drawY < 50 || drawY > 190)
                        || collisionMap[mapOffsetX] == 4
                        && (drawX < 0 || drawX > 240
                        || drawY < 0 || drawY > 240)) {
                    removeSlot(slot);
                    return;
                }
                actionTable[slot * 12 + 4]++;
                // Short-circuit: for the first 14 calls above y 160 the player is not even tested.
                // After that the shot vanishes only on a player hit.
                if (actionTable[slot * 12 + 4] < 15
                        && drawY < 160
                        || !checkPlayerHit(drawX - 1, drawY - 1, 2, 2, true)) {
                    return;
                }
                removeSlot(slot);
                return;
            case 17:
                checkPlayerHit(drawX - 2, drawY - 2, 4, 4, true);
                // [5] is vertical speed gaining 2 per call; [4] moves the debris toward smaller x
                // each call.
                actionTable[slot * 12 + 5] += 2;
                int animIndex = 0;
                // The frame follows the velocity's angle in 16 sectors. Only sectors 10..12 pick
                // frames 1..3; all others give frame 0.
                switch ((computeAngle(0, 0,
                        -actionTable[slot * 12 + 4],
                        actionTable[slot * 12 + 5]) + 48) % 64 / 4) {
                    case 8:
                        animIndex = 0;
                        break;
                    case 9:
                        animIndex = 0;
                        break;
                    case 10:
                        animIndex = 1;
                        break;
                    case 11:
                        animIndex = 2;
                        break;
                    case 12:
                        animIndex = 3;
                        break;
                    default:
                        break;
                }
                setAnimSequence(slot, animIndex);
                actionTable[slot * 12 + 2] += actionTable[slot * 12 + 5];
                if (actionTable[slot * 12 + 2] >= 232) {
                    addSlot(6, rawX, drawY, 0, 0, 0);
                    removeSlot(slot);
                }
                actionTable[slot * 12 + 1] -= actionTable[slot * 12 + 4];
                actionTable[slot * 12 + 3]++;
                return;
            case 21:
                // [4] loops 0..49. The object is open ([3] = 1) for counts 25..32, and only then
                // can it be hit.
                actionTable[slot * 12 + 4] = (actionTable[slot * 12 + 4] + 1) % 50;
                if (actionTable[slot * 12 + 4] == 25) {
                    actionTable[slot * 12 + 3] = 1;
                    // Launch speed is -20, or -24 for levelType 4..7, since levelType / 4 << 2 is
                    // 4 there.
                    addSlot(22, rawX + 12, rawY - 33, 0, 0,
                            -20 - (levelType / 4 << 2));
                } else if (actionTable[slot * 12 + 4] == 33) {
                    actionTable[slot * 12 + 3] = 0;
                }
                if (actionTable[slot * 12 + 3] == 1
                        && collideEntities(rawX, rawY - 20, 16, 20, true) >= 0) {
                    addSlot(5, rawX + 8, rawY - 8, 0, 0, 0);
                    score += 500;
                    removeSlot(slot);
                    if (bonusEnabled) {
                        waterKills++;
                    }
                }
                if (drawX <= -16 || drawY >= 256) {
                    removeSlot(slot);
                    return;
                }
                return;
            case 22:
            case 70:
                actionTable[slot * 12 + 1] += actionTable[slot * 12 + 4];
                actionTable[slot * 12 + 2] += actionTable[slot * 12 + 5];
                // [3] gains 10 a call, so its ones digit works as a tag: 0 for the shell, 1..3 for
                // fragments. Gravity of 4 is added on every second call.
                actionTable[slot * 12 + 3] += 10;
                if (actionTable[slot * 12 + 3] / 10 % 2 == 0) {
                    actionTable[slot * 12 + 5] += 4;
                }
                checkPlayerHit(drawX - 2, drawY - 2, 5, 5, true);
                int cost;
                if (actionTable[slot * 12 + 3] % 10 == 0) {
                    // The shell bursts at the apex. It hits 0 exactly only because its start speed
                    // is a multiple of 4: -20 reaches 0 after 10 calls, and -24 after 12.
                    if (actionTable[slot * 12 + 5] == 0) {
                        addSlot(6, rawX, rawY, 0, 0, 0);
                        // The fragments get x speeds -4, 0 and +4, each with y speed -8.
                        addSlot(70, rawX, rawY, 1, -4, -8);
                        addSlot(70, rawX, rawY, 2, 0, -8);
                        addSlot(70, rawX, rawY, 3, 4, -8);
                        removeSlot(slot);
                    }
                } else {
                    if (levelType == 2) {
                        cost = getTileCost(rawY, rawX, 3, -1, -1);
                    } else {
                        cost = getTileCost(rawX, rawY, 3, -1, -1);
                    }
                    // A fragment explodes on a tile with cost above 0 while falling, or at drawY
                    // 168 on levelType 6.
                    if (cost > 0 && actionTable[slot * 12 + 5] > 0
                            || levelType == 6 && drawY >= 168) {
                        addSlot(5, rawX, rawY, 0, 1, 0);
                        removeSlot(slot);
                    }
                }
                if (drawX > -8 && drawY < 248) {
                } else {
                    removeSlot(slot);
                    return;
                }
                return;
            case 23:
                // [5] counts up to 120 and stays. Records are saved at 10, and the attack cycle
                // starts at 60.
                if (actionTable[slot * 12 + 5] == 10) {
                    placeBossGrid();
                } else if (actionTable[slot * 12 + 5] >= 60) {
                    actionTable[slot * 12 + 3] = (actionTable[slot * 12 + 3] + 1)
                            % 80;
                    // [3] loops 0..79: a fan of three shots goes out at 40, and the boss can be
                    // hit from 41 through 79.
                    if (actionTable[slot * 12 + 3] == 40) {
                        addSlot(25, rawX, rawY + 4, 11, 0, 0);
                        addSlot(25, rawX, rawY + 4, 12, 0, 0);
                        addSlot(25, rawX, rawY + 4, 13, 0, 0);
                    } else if (actionTable[slot * 12 + 3] > 40
                            && actionTable[slot * 12 + 3] < 80) {
                        if (collideEntities(rawX - 17, rawY - 8, 34, 16, true) >= 0) {
                            actionTable[slot * 12 + 4]++;
                        }
                    }
                }
                if (bombTimer / 3 == 1) {
                    actionTable[slot * 12 + 4] += 5;
                }
                // 22 hits, or enough clear windows at 5 each, end the level.
                if (actionTable[slot * 12 + 4] >= 22) {
                    addSlot(6, rawX + 16, rawY + 8, 0, 0, 0);
                    score += 10000;
                    cutscene = true;
                    completionTimer = 0;
                }
                if (actionTable[slot * 12 + 5] < 120) {
                    actionTable[slot * 12 + 5]++;
                }
                return;
            case 24:
                // [3] packs decimal digits: ones 0 marks a part that takes damage and fires, tens
                // is the side (1 or 2), hundreds the damage 0..9, thousands the frame 0..15. [5]
                // below 0 is an entry countdown, its low byte an orbit phase, and a high byte
                // above 0 a charge. [7] is the index of the centre slot.
                int orbit;
                // While entering, for [5] from -2 * (4 - ones digit) up to -1, the part moves
                // along direction [4] by 9 px in x and 7 px in y scale.
                if (actionTable[slot * 12 + 5] >= -2
                        * (4 - (actionTable[slot * 12 + 3]) % 10)
                        && actionTable[slot * 12 + 5] < 0) {
                    actionTable[slot * 12 + 3] =
                            actionTable[slot * 12 + 3] % 1000
                            + actionTable[slot * 12 + 4] * 1000;
                    actionTable[slot * 12 + 1] += 9
                            * sineTable[(4 + actionTable[slot * 12 + 4]) % 16] / 256;
                    actionTable[slot * 12 + 2] += 7
                            * sineTable[(8 + actionTable[slot * 12 + 4]) % 16] / 256;
                } else if (actionTable[slot * 12 + 5] >= 0
                        && actionTable[slot * 12 + 5] >> 8 == 0
                        && actionTable[slot * 12 + 3] % 10 != 4) {
                    // Side 1 multiplies by 3 - 2 = 1 and side 2 by -1, so the two sides orbit
                    // opposite ways. A negative index gets +48, three whole turns of 16, so % 16
                    // keeps the same step in range: 20 - 2 * 30 = -40 becomes 8.
                    if ((orbit = 20 + actionTable[slot * 12 + 4]
                            * actionTable[slot * 12 + 5]
                            * (3 - ((actionTable[slot * 12 + 3] % 100 / 10)
                            << 1))) < 0) {
                        orbit += 48;
                    }
                    // The frame follows the angle from the centre slot to this part.
                    final int facing = (computeAngle(actionTable[actionTable[slot * 12 + 7]
                            * 12 + 1],
                            actionTable[actionTable[slot * 12 + 7]
                            * 12 + 2],
                            actionTable[slot * 12 + 1],
                            actionTable[slot * 12 + 2])
                            + 48) % 64 / 4;
                    actionTable[slot * 12 + 3] =
                            actionTable[slot * 12 + 3] % 1000
                            + facing * 1000;
                    // The part sits 15 px from the centre at the orbit step.
                    actionTable[slot * 12 + 1] =
                            actionTable[actionTable[slot * 12 + 7]
                            * 12 + 1]
                            + 15 * sineTable[(4 + orbit) % 16] / 256;
                    actionTable[slot * 12 + 2] =
                            actionTable[actionTable[slot * 12 + 7]
                            * 12 + 2]
                            + 15 * sineTable[(8 + orbit) % 16] / 256;
                } else if (actionTable[slot * 12 + 5] >> 8 > 0
                        && actionTable[slot * 12 + 3] % 10 != 4) {
                    // A charging part aims at x 64 for side 1 or x 176 for side 2, at y 103. Only
                    // lower-half angles give directions 8..15; any other angle gives 0.
                    final int angle = (getAngleTo(
                            56 + (actionTable[slot * 12 + 3] % 100 / 10 - 1) * 112 + 8,
                            103) + 48) % 64;
                    int dir = 0;
                    if (angle >= 30 && angle < 34) {
                        dir = 8;
                    } else if (angle >= 34 && angle < 38) {
                        dir = 9;
                    } else if (angle >= 38 && angle < 42) {
                        dir = 10;
                    } else if (angle >= 42 && angle < 46) {
                        dir = 11;
                    } else if (angle >= 46 && angle < 50) {
                        dir = 12;
                    } else if (angle >= 50 && angle < 54) {
                        dir = 13;
                    } else if (angle >= 54 && angle < 58) {
                        dir = 14;
                    } else if (angle >= 58 && angle < 62) {
                        dir = 15;
                    } else if (angle >= 62 || angle < 2) {
                        dir = 0;
                    }
                    actionTable[slot * 12 + 3] =
                            actionTable[slot * 12 + 3] % 1000
                            + dir * 1000;
                    actionTable[slot * 12 + 1] =
                            actionTable[actionTable[slot * 12 + 7]
                            * 12 + 1]
                            + 15 * sineTable[(4 + dir) % 16] / 256;
                    actionTable[slot * 12 + 2] =
                            actionTable[actionTable[slot * 12 + 7]
                            * 12 + 2]
                            + 15 * sineTable[(8 + dir) % 16] / 256;
                }
                if ((actionTable[slot * 12 + 5] >= 0
                        && actionTable[slot * 12 + 5] >> 8 == 0)) {
                    // The orbit phase loops 0..63. Reaching 45 sets the high byte to 1 and starts
                    // a charge.
                    actionTable[slot * 12 + 5] = (actionTable[slot * 12 + 5] + 1) % 64;
                    if (actionTable[slot * 12 + 5] % 64 == 45) {
                        actionTable[slot * 12 + 5] += 256;
                    }
                    // Every 8 phase steps, [4] takes the next animFrames entry.
                    if (actionTable[slot * 12 + 5] % 8 == 0) {
                        actionTable[slot * 12 + 4] =
                                animFrames[((actionTable[slot * 12 + 5] & 255)
                                / 8) % 8];
                    }
                } else if (actionTable[slot * 12 + 5] >> 8 > 0) {
                    // A charge lasts until the high byte reaches 64, which is 63 calls. The low
                    // byte, still 45, then resumes the orbit.
                    actionTable[slot * 12 + 5] += 256;
                    if (actionTable[slot * 12 + 5] >> 8 >= 64) {
                        actionTable[slot * 12 + 5] =
                                actionTable[slot * 12 + 5] & 255;
                        actionTable[slot * 12 + 4] =
                                animFrames[((actionTable[slot * 12 + 5] & 255)
                                / 8) % 8];
                    }
                } else if (actionTable[slot * 12 + 5] < 0) {
                    actionTable[slot * 12 + 5]++;
                    if (actionTable[slot * 12 + 5] == 0) {
                        // The entry countdown ends with [4] = 1.
                        actionTable[slot * 12 + 4] = 1;
                    }
                }
                // In pauseTimer, the tens digit flags side 1 and the hundreds digit side 2. Once a
                // flag is set, every part of that side is removed on its next call. Both sides
                // down leaves 110, which meets both tests.
                if ((actionTable[slot * 12 + 3] % 100 / 10 * 10 == 10
                        && pauseTimer % 100 == 10)
                        || (actionTable[slot * 12 + 3] % 100 / 10 * 10 == 20
                        && pauseTimer / 100 == 1)) {
                    addSlot(6, drawX, rawY - 8 + 16, 0, 0, 0);
                    removeSlot(slot);
                    return;
                }
                if (actionTable[slot * 12 + 3] % 10 == 0
                        && actionTable[slot * 12 + 5] >= 0) {
                    if (collideEntities(rawX, rawY, 16, 16, true) >= 0) {
                        // Each hit adds one to the hundreds digit.
                        actionTable[slot * 12 + 3] += 100;
                    }
                    if (bombTimer / 3 == 1) {
                        // A clear window adds 5 when damage is below 4 and otherwise sets damage
                        // to exactly 9. Damage 2 becomes 7; damage 5 gets +4.
                        if ((actionTable[slot * 12 + 3] % 1000) / 100 < 4) {
                            actionTable[slot * 12 + 3] += 500;
                        } else {
                            actionTable[slot * 12 + 3] +=
                                    (9
                                            - (actionTable[slot * 12 + 3] % 1000) / 100) * 100;
                        }
                    }
                    // Damage 9 scores and sets its side's flag in pauseTimer, so the part is
                    // removed on its next call.
                    if ((actionTable[slot * 12 + 3] % 1000) / 100 == 9) {
                        if (bonusEnabled) {
                            if (stageIndex == 6) {
                                partDestroyed = true;
                            }
                        }
                        score += 2000;
                        if (actionTable[slot * 12 + 3] % 100 / 10 * 10 == 10) {
                            pauseTimer += 10;
                        } else if (actionTable[slot * 12 + 3] % 100 / 10 * 10 == 20) {
                            pauseTimer += 100;
                        }
                    }
                    checkPlayerHit(drawX + 4, drawY + 4, 8, 8, true);
                    // Fires when the low byte is 0 or 32, or during a charge when the high byte is
                    // 32. The high byte only runs 1..63, so 32 is its only multiple of 32 there.
                    if ((actionTable[slot * 12 + 5] & 255) % 32 != 0
                            && ((actionTable[slot * 12 + 5] >> 8) % 32 != 0
                            || actionTable[slot * 12 + 5] >> 8 <= 0)) {
                    } else if (playerData[playerIndex][9] == 30) {
                        final int angle = (getAngleTo(drawX + 8, drawY + 8) + 48) % 64;
                        // Shots start 8 px to the right of drawX.
                        drawX += 8;
                        if (angle >= 2 && angle < 6) {
                            addSlot(25, drawX, rawY + 16, 1, 0, 0);
                        } else if (angle >= 6 && angle < 10) {
                            addSlot(25, drawX, rawY + 16, 2, 0, 0);
                        } else if (angle >= 10 && angle < 14) {
                            addSlot(25, drawX, rawY + 16, 3, 0, 0);
                        } else if (angle >= 14 && angle < 16) {
                            addSlot(25, drawX, rawY + 16, 4, 0, 0);
                        } else if (angle >= 16 && angle < 18) {
                            addSlot(25, drawX, rawY + 16, 4, 0, 0);
                        } else if (angle >= 18 && angle < 22) {
                            addSlot(25, drawX, rawY + 16, 5, 0, 0);
                        } else if (angle >= 22 && angle < 26) {
                            addSlot(25, drawX, rawY + 16, 6, 0, 0);
                        } else if (angle >= 26 && angle < 30) {
                            addSlot(25, drawX, rawY + 16, 7, 0, 0);
                        } else if (angle >= 30 && angle < 34) {
                            addSlot(25, drawX, rawY + 16, 8, 0, 0);
                        } else if (angle >= 34 && angle < 38) {
                            addSlot(25, drawX, rawY + 16, 9, 0, 0);
                        } else if (angle >= 38 && angle < 42) {
                            addSlot(25, drawX, rawY + 16, 10, 0, 0);
                        } else if (angle >= 42 && angle < 46) {
                            addSlot(25, drawX, rawY + 16, 11, 0, 0);
                        } else if (angle >= 46 && angle <= 48) {
                            addSlot(25, drawX, rawY + 16, 12, 0, 0);
                        } else if (angle > 48 && angle < 50) {
                            addSlot(25, drawX, rawY + 16, 12, 0, 0);
                        } else if (angle >= 50 && angle < 54) {
                            addSlot(25, drawX, rawY + 16, 13, 0, 0);
                        } else if (angle >= 54 && angle < 58) {
                            addSlot(25, drawX, rawY + 16, 14, 0, 0);
                        } else if (angle >= 58 && angle < 62) {
                            addSlot(25, drawX, rawY + 16, 15, 0, 0);
                        } else if (angle < 62 && angle >= 2) {
                        } else {
                            addSlot(25, drawX, rawY + 16, 0, 0, 0);
                        }
                    }
                } else {
                    return;
                }
                return;
            case 25:
                actionTable[slot * 12 + 1] += 8
                        * sineTable[(4 + actionTable[slot * 12 + 3]) % 16] / 256;
                actionTable[slot * 12 + 2] += 6
                        * sineTable[(8 + actionTable[slot * 12 + 3]) % 16] / 256;
                if (drawX <= -16 || drawX >= 240
                        || drawY <= -16 || drawY >= 240) {
                    removeSlot(slot);
                    return;
                } else if (checkPlayerHit(drawX - 4, drawY - 4, 8, 8, true)) {
                    removeSlot(slot);
                    return;
                } else {
                    return;
                }
            case 27:
                // [3] loops 0..19. At 12 it fires in direction 8, and [4] flags that call.
                if (actionTable[slot * 12 + 3] == 12) {
                    addSlot(67, rawX, drawY + 15, 8, 0, 0);
                }
                if (actionTable[slot * 12 + 3] == 12) {
                    actionTable[slot * 12 + 4] = 1;
                } else {
                    actionTable[slot * 12 + 4] = 0;
                }
                actionTable[slot * 12 + 3] = (actionTable[slot * 12 + 3] + 1)
                        % 20;
                if (collideEntities(rawX + 1, drawY + 9, 40, 30, true) >= 0) {
                    actionTable[slot * 12 + 5]++;
                }
                // Twelve hits or a clear window destroy it.
                if (actionTable[slot * 12 + 5] >= 12
                        || bombTimer / 3 == 1) {
                    score += 1000;
                    addSlot(6, rawX + 16, drawY + 24, 0, 0, 0);
                    removeSlot(slot);
                    return;
                }
                if (checkPlayerHit(drawX + 6, drawY + 11, 20, 21, true)
                        && playerData[playerIndex][9] < 30
                        && playerData[playerIndex][7] == 1) {
                    score += 1000;
                    addSlot(6, rawX + 16, drawY + 24,
                            0, 0, 0);
                    removeSlot(slot);
                    return;
                }
                if (drawX < -32) {
                    removeSlot(slot);
                    return;
                }
                return;
            case 28:
            case 61:
                // [5] is the speed and [3] one of 16 directions, as for type 16.
                actionTable[slot * 12 + 1] += actionTable[slot * 12 + 5]
                        * sineTable[(4 + actionTable[slot * 12 + 3]) % 16] / 256;
                actionTable[slot * 12 + 2] += actionTable[slot * 12 + 5]
                        * sineTable[(8 + actionTable[slot * 12 + 3]) % 16] / 256;
                if (checkPlayerHit(drawX - 2, drawY - 2, 5, 5, true)) {
                    // Only shots made with [4] = 1000 vanish on touching the player.
                    if (actionTable[slot * 12 + 4] == 1000) {
                        removeSlot(slot);
                    }
                }
                // With [4] == 3 the shot can be shot down, and it bursts at drawY 160.
                if (actionTable[slot * 12 + 4] == 3) {
                    final int hit = collideEntities(rawX - 6, drawY - 6, 12, 12, true);
                    if (hit >= 0 || drawY >= 160) {
                        addSlot(6, rawX, rawY, 0, 0, 0);
                        removeSlot(slot);
                        if (hit >= 0) {
                            score += 200;
                        }
                    }
                }
                if (drawX < 0 || drawX > 240
                        || drawY > 240) {
                    removeSlot(slot);
                    return;
                }
                return;
            case 41:
                actionTable[slot * 12 + 1] += actionTable[slot * 12 + 5]
                        * sineTable[(4 + actionTable[slot * 12 + 3]) % 16] / 256;
                actionTable[slot * 12 + 2] += actionTable[slot * 12 + 5]
                        * sineTable[(8 + actionTable[slot * 12 + 3]) % 16] / 256;
                if (checkPlayerHit(drawX - 2, drawY - 2, 5, 5, true)) {
                    if (actionTable[slot * 12 + 4] == 1000) {
                        removeSlot(slot);
                    }
                }
                int struck;
                // Unlike types 28 and 61, this shot can always be shot down and always bursts at
                // drawY 160.
                if ((struck = collideEntities(rawX - 6, drawY - 6, 12, 12, true)) >= 0
                        || drawY >= 160) {
                    addSlot(6, rawX, rawY, 0, 0, 0);
                    removeSlot(slot);
                    if (struck >= 0) {
                        score += 200;
                    }
                }
                if (drawX < 0 || drawX > 240
                        || drawY > 240) {
                    removeSlot(slot);
                    return;
                }
                return;
            case 49:
                int period = 100;
                // Each entry: spawn time in the high 16 bits, column in the low 16 bits
                int patterns[][] = {
                    {3276800, 3276801, 3276802, 3276803, 3276804},
                    {3276800, 3801089, 4325378, 4849667, 5373956},
                    {3276804, 3801091, 4325378, 4849665, 5373952},
                    {3276802, 4325377, 4325379, 5373952, 5373956},
                    {3276800, 3276804, 4325379, 4325377, 5373954}
                };
                // Every 101 calls a random row of patterns is picked and replayed from its first
                // entry.
                if (actionTable[slot * 12 + 3] > period) {
                    actionTable[slot * 12 + 3] = 0;
                    actionTable[slot * 12 + 4] = Math.abs(random.nextInt()) % 5;
                    actionTable[slot * 12 + 5] = 0;
                }
                // Entries in a row must be in rising time order. The loop stops at the first entry
                // not yet due, and every entry already due spawns in the same call. An entry (60
                // << 16) | 3 would drop column 3 once the timer reaches 60.
                if (actionTable[slot * 12 + 5]
                        < patterns[actionTable[slot * 12 + 4]].length) {
                    int column = 0;
                    do {
                        if (actionTable[slot * 12 + 3]
                                < ((patterns[actionTable[slot * 12 + 4]]
                                [actionTable[slot * 12 + 5]] >> 16) & 65535)) {
                            break;
                        }
                        column = patterns[actionTable[slot * 12 + 4]]
                                [actionTable[slot * 12 + 5]] & 65535;
                        // Positions go to type 50 in 8.8 fixed point (<< 8). Column c starts 6 +
                        // 12 * c px to the right.
                        addSlot(50,
                                (actionTable[slot * 12 + 1] + 6 + 12 * column) << 8,
                                (actionTable[slot * 12 + 2] + 7) << 8, column, 0, 0);
                        actionTable[slot * 12 + 5]++;
                    } while (actionTable[slot * 12 + 5]
                            < patterns[actionTable[slot * 12 + 4]].length);
                }
                actionTable[slot * 12 + 3]++;
                return;
            case 50:
                // 512 in 8.8 fixed point is 2 px a call.
                int fallSpeed = 512;
                actionTable[slot * 12 + 2] += fallSpeed;
                // Columns 0 and 1 drift toward smaller x by 384 and 194 (1.5 px and about 0.76
                // px). Columns 3 and 4 drift the other way by the same amounts, and column 2 falls
                // straight.
                switch (actionTable[slot * 12 + 3]) {
                    case 0:
                        actionTable[slot * 12 + 1] -= (fallSpeed * 75) / 100;
                        break;
                    case 1:
                        actionTable[slot * 12 + 1] -= (fallSpeed * 38) / 100;
                        break;
                    case 3:
                        actionTable[slot * 12 + 1] += (fallSpeed * 38) / 100;
                        break;
                    case 4:
                        actionTable[slot * 12 + 1] += (fallSpeed * 75) / 100;
                        break;
                }
                // [4] picks a frame from the height band.
                if ((actionTable[slot * 12 + 2] >> 8) < 130) {
                    actionTable[slot * 12 + 4] = 0;
                } else if ((actionTable[slot * 12 + 2] >> 8) < 151) {
                    actionTable[slot * 12 + 4] = 1;
                } else if ((actionTable[slot * 12 + 2] >> 8) < 168) {
                    actionTable[slot * 12 + 4] = 2;
                } else {
                    actionTable[slot * 12 + 4] = 3;
                }
                if (checkEnemyHits((actionTable[slot * 12 + 1] >> 8) - 12,
                        (actionTable[slot * 12 + 2] >> 8) - 10,
                        24, 14, true) >= 0) {
                    actionTable[slot * 12 + 5]++;
                    if (actionTable[slot * 12 + 5] >= 3) {
                        addSlot(6, actionTable[slot * 12 + 1]
                                >> 8, ((actionTable[slot * 12 + 2] >> 8) - 5),
                                0, 0, 0);
                        removeSlot(slot);
                    }
                }
                // Only below y 170 can it reach the player.
                if ((actionTable[slot * 12 + 2] >> 8) >= 170) {
                    checkPlayerHitBasic((actionTable[slot * 12 + 1] >> 8) - 10,
                            ((actionTable[slot * 12 + 2] >> 8) - 5), 20, 5, true);
                }
                if ((actionTable[slot * 12 + 2] >> 8) > 220) {
                    removeSlot(slot);
                    return;
                }
                return;
            case 52:
                // [3] == -1 marks it destroyed; the slot stays but does nothing.
                if (actionTable[slot * 12 + 3] > -1) {
                    if (actionTable[slot * 12 + 4] < 30) {
                        actionTable[slot * 12 + 4]++;
                    }
                    // [4] stops at 30, so unless the slot was made with [4] above 30, it acts only
                    // while mapOffsetX equals 16 (levelType 0..2) or 28 (3..5). Type 62 makes it
                    // with 31.
                    if (actionTable[slot * 12 + 4] <= 30) {
                        if (mapOffsetX != 16 + levelType / 3 * 12) {
                            return;
                        }
                    }
                    if (collideEntities(rawX - 6, rawY - 6, 12, 12, true) >= 0) {
                        actionTable[slot * 12 + 5]++;
                    }
                    if (bombTimer / 3 == 1) {
                        actionTable[slot * 12 + 5] += 5;
                    }
                    // Hits needed are 12 + (mapOffsetX / that value) * 12. At the matching scroll
                    // that is 24; made with 31 at scroll 0, it is 12.
                    if (actionTable[slot * 12 + 5] > 12
                            + ((mapOffsetX
                            / (16 + levelType / 3 * 12)) * 12)) {
                        // A medal is set only when mapOffsetX equals the second checkpoint of this
                        // stage.
                        if (mapOffsetX == checkpoints[(stageIndex << 1) + 1]
                                ) {
                            if (fortPartsDestroyed >= 4) {
                                medal = 1;
                            } else {
                                medal = 2;
                            }
                        }
                        addSlot(6, rawX, rawY, 0, 0, 0);
                        score += 500;
                        stateTimer--;
                        phase = 0;
                        // phase was just set to 0, so type 1 always sets bgOffset; type 3 does
                        // only when stateTimer is a multiple of 100.
                        if (levelType == 1
                                && phase == 0
                                || levelType == 3
                                && stateTimer % 100 == 0) {
                            bgOffset = 1;
                        }
                        actionTable[slot * 12 + 3] = -1;
                        return;
                    }
                    return;
                }
                return;
            case 53:
                if (actionTable[slot * 12 + 4] > -1
                        && actionTable[slot * 12 + 4] < 15) {
                    actionTable[slot * 12 + 4]++;
                }
                if (actionTable[slot * 12 + 4] > 15) {
                    actionTable[slot * 12 + 5] = (actionTable[slot * 12 + 5] + 1)
                            % 30;
                    if ((playerData[playerIndex][3] < 5
                            || playerData[playerIndex][3] == 8)
                            && playerData[playerIndex][9] == 30
                            && actionTable[slot * 12 + 5] == 1) {
                        addSlot(16, rawX, rawY + 4, (getAngleTo(drawX, drawY) + 48) % 64 / 4, 0, 0);
                    }
                    if (collideEntities(rawX - 6, rawY - 6, 12, 12, true) >= 0) {
                        // Nine hits destroy it.
                        actionTable[slot * 12 + 3]++;
                        if (actionTable[slot * 12 + 3] > 8) {
                            if (bonusEnabled
                                    && stageIndex == 9) {
                                fortPartsDestroyed++;
                            }
                            score += 500;
                            addSlot(6, rawX, rawY, 0, 0, 0);
                            // [4] = -1 keeps the slot but stops its counter and its firing.
                            actionTable[slot * 12 + 4] = -1;
                            return;
                        }
                        return;
                    }
                }
                return;
            case 54:
                if (actionTable[slot * 12 + 4] != 10) {
                    actionTable[slot * 12 + 4]++;
                }
                if (actionTable[slot * 12 + 4] > 20
                        && collideEntities(rawX - 14, rawY - 5, 28, 16, true) >= 0) {
                    actionTable[slot * 12 + 5]++;
                }
                if (bombTimer / 3 == 1) {
                    actionTable[slot * 12 + 5] += 5;
                }
                if (actionTable[slot * 12 + 5] > 10) {
                    // Each one destroyed adds 1 to pauseTimer.
                    pauseTimer++;
                    score += 500;
                    addSlot(6, rawX, rawY, 0, 0, 0);
                    removeSlot(slot);
                    return;
                }
                return;
            case 55:
                if (actionTable[slot * 12 + 4] != 18
                        && actionTable[slot * 12 + 4] != 35) {
                    actionTable[slot * 12 + 4] = (actionTable[slot * 12 + 4] + 1) % 60;
                }
                if (actionTable[slot * 12 + 4] == 20) {
                    // Three type 61 shots go out in directions 11..13 at speed 8. Their [4] of
                    // 1000 makes them vanish on touching the player.
                    addSlot(61, rawX - 10, rawY + 5, 11, 1000, 8);
                    addSlot(61, rawX, rawY + 5, 12, 1000, 8);
                    addSlot(61, rawX + 10, rawY + 5, 13, 1000, 8);
                }
                if (actionTable[slot * 12 + 4] >= 20
                        && actionTable[slot * 12 + 4] < 35) {
                    if (collideEntities(rawX - 14, rawY - 5, 28, 16, true) >= 0) {
                        actionTable[slot * 12 + 5]++;
                    }
                }
                if (bombTimer / 3 == 1) {
                    actionTable[slot * 12 + 5] += 5;
                }
                if (actionTable[slot * 12 + 5] > 10) {
                    if (bonusEnabled) {
                        if (stageIndex == 3
                                || stageIndex == 8) {
                            targetDestroyed = true;
                        }
                    }
                    score += 1000;
                    addSlot(6, rawX, rawY, 0, 0, 1);
                    removeSlot(slot);
                    return;
                }
                return;
            case 56:
                // Patrols by 4 px and turns only at exactly x 76 or 164, so x must stay on that
                // 4-px grid.
                actionTable[slot * 12 + 1] += (1
                        - (actionTable[slot * 12 + 3] << 1)) << 2;
                if (actionTable[slot * 12 + 1] == 164
                        || actionTable[slot * 12 + 1] == 76) {
                    actionTable[slot * 12 + 3] =
                            (actionTable[slot * 12 + 3] + 1)
                            % 2;
                }
                actionTable[slot * 12 + 5] = (actionTable[slot * 12 + 5] + 1)
                        % 40;
                // Fires on count 3 of each 40, and only at lower-half angles.
                if (playerData[playerIndex][3] < 5
                        && actionTable[slot * 12 + 5] == 3) {
                    int angle;
                    if ((angle = (getAngleTo(drawX, drawY) + 48) % 64) >= 30
                            && angle < 34) {
                        addSlot(57, rawX, rawY + 12, 8, 0, 0);
                    } else if (angle >= 34 && angle < 38) {
                        addSlot(57, rawX, rawY + 12, 9, 0, 0);
                    } else if (angle >= 38 && angle < 42) {
                        addSlot(57, rawX, rawY + 12, 10, 0, 0);
                    } else if (angle >= 42 && angle < 46) {
                        addSlot(57, rawX, rawY + 12, 11, 0, 0);
                    } else if (angle >= 46 && angle < 50) {
                        addSlot(57, rawX, rawY + 12, 12, 0, 0);
                    } else if (angle >= 50 && angle < 54) {
                        addSlot(57, rawX, rawY + 12, 13, 0, 0);
                    } else if (angle >= 54 && angle < 58) {
                        addSlot(57, rawX, rawY + 12, 14, 0, 0);
                    } else if (angle >= 58 && angle < 62) {
                        addSlot(57, rawX, rawY + 12, 15, 0, 0);
                    } else if (angle >= 62 || angle < 2) {
                        addSlot(57, rawX, rawY + 12, 0, 0, 0);
                    }
                }
                if (collideEntities(rawX - 12, rawY - 12, 24, 24, true) >= 0) {
                    actionTable[slot * 12 + 4]++;
                }
                if (bombTimer / 3 == 1) {
                    actionTable[slot * 12 + 4] += 5;
                }
                // 20 hits, or clear windows, end the level.
                if (actionTable[slot * 12 + 4] >= 20) {
                    addSlot(6, rawX, rawY, 0, 0, 0);
                    score += 10000;
                    cutscene = true;
                    completionTimer = 0;
                    return;
                }
                return;
            case 57:
                actionTable[slot * 12 + 4] = (actionTable[slot * 12 + 4] + 1) % 4;
                actionTable[slot * 12 + 1] += 6
                        * sineTable[(4 + actionTable[slot * 12 + 3]) % 16] / 256;
                actionTable[slot * 12 + 2] += 6
                        * sineTable[(8 + actionTable[slot * 12 + 3]) % 16] / 256;
                if (drawX <= -16 || drawX >= 256
                        || drawY >= 256) {
                    removeSlot(slot);
                    return;
                }
                checkPlayerHit(drawX - 10, drawY - 10, 20, 20, true);
                if (collideEntities(rawX - 12, rawY - 12, 24, 24, true) >= 0) {
                    score += 200;
                    addSlot(6, rawX, rawY, 0, 0, 0);
                    removeSlot(slot);
                    return;
                }
                return;
            case 58:
            case 59:
                actionTable[slot * 12 + 4] = (actionTable[slot * 12 + 4] + 1)
                        % 8;
                // Bobs over the 8-call loop: y is 96 for 1..3, 112 for 5..7, and 104 for 0 and 4.
                // It steps forward only on 0..4.
                if (actionTable[slot * 12 + 4] < 1
                        || actionTable[slot * 12 + 4] > 3) {
                    if (actionTable[slot * 12 + 4] >= 5
                            && actionTable[slot * 12 + 4] <= 7) {
                        actionTable[slot * 12 + 2] = 112;
                    } else {
                        actionTable[slot * 12 + 2] = 104;
                    }
                } else {
                    actionTable[slot * 12 + 2] = 96;
                }
                if (actionTable[slot * 12 + 4] < 5) {
                    actionTable[slot * 12 + 1] += (1
                            - (actionTable[slot * 12 + 3] << 1)) << 2;
                }
                if (actionTable[slot * 12 + 0] == 59
                        && actionTable[slot * 12 + 4] == 5
                        && (playerData[playerIndex][3] < 6
                        || playerData[playerIndex][3] == 8)
                        && playerData[playerIndex][9] == 30
                        && drawX >= 88
                        && drawX <= 152) {
                    addSlot(16, rawX, rawY - 11, (getAngleTo(drawX, drawY - 11) +
                            48) % 64 / 4, 0, 0);
                }
                if (collideEntities(rawX - 8, rawY - 17, 16, 12, true) >= 0) {
                    addSlot(5, rawX, rawY - 12, 0, 0, 0);
                    score += 500;
                    if (actionTable[slot * 12 + 0] == 58) {
                        // Type 58 drops an item of kind [5] whose [4] is this x, the origin that
                        // the item's spread on types 1 and 3 starts from.
                        addSlot(7, rawX, rawY - 8,
                                actionTable[slot * 12 + 5], rawX, 0);
                    }
                    removeSlot(slot);
                    if (bonusEnabled) {
                        soldierKills++;
                    }
                }
                // Direction 0 leaves at x 164 and direction 1 at x 76.
                if ((actionTable[slot * 12 + 3] == 0
                        && drawX >= 164)
                        || (actionTable[slot * 12 + 3] == 1
                        && drawX <= 76)) {
                    removeSlot(slot);
                    return;
                }
                return;
            case 60:
                // [4] picks the mode. Mode 1 walks and fires on count 8 of each 10; mode 2 walks
                // and drops bombs; any other value walks, pauses and turns.
                if (actionTable[slot * 12 + 4] == 1) {
                    actionTable[slot * 12 + 1] += (1
                            - (actionTable[slot * 12 + 3] << 1)) << 2;
                    actionTable[slot * 12 + 5] = (actionTable[slot * 12 + 5] + 1)
                            % 10;
                    if (actionTable[slot * 12 + 5] == 8
                            && (playerData[playerIndex][3] < 6
                            || playerData[playerIndex][3] == 8)
                            && playerData[playerIndex][9] == 30
                            && drawX >= 88
                            && drawX <= 152) {
                        addSlot(16, rawX, rawY - 11, (getAngleTo(drawX, drawY - 11) +
                                48) % 64 / 4, 0, 0);
                    }
                } else if (actionTable[slot * 12 + 4] == 2) {
                    actionTable[slot * 12 + 1] += (1
                            - (actionTable[slot * 12 + 3] << 1)) << 2;
                    actionTable[slot * 12 + 5]++;
                    // Drops at x 96, 108, 120, 132 and 144. (x - 96) / 12 gives type 50's column
                    // 0..4, so x 120 drops straight down.
                    if (rawX >= 96
                            && rawX <= 144
                            && (rawX - 96) % 12 == 0) {
                        addSlot(50, (rawX) << 8, (rawY) << 8, (rawX - 96) / 12, 0, 0);
                    }
                } else {
                    actionTable[slot * 12 + 5]++;
                    // Stops for counts 16..20 and fires at 18. Before 16 it walks by the ones
                    // digit of [3]; at 20, [3] becomes its tens digit. [3] = 10 walks toward
                    // larger x, then turns back.
                    if (actionTable[slot * 12 + 5] >= 16
                            && actionTable[slot * 12 + 5] <= 20) {
                        if (actionTable[slot * 12 + 5] == 18
                                && (playerData[playerIndex][3] < 6
                                || playerData[playerIndex][3] == 8)
                                && playerData[playerIndex][9] == 30
                                && drawX >= 88
                                && drawX <= 152) {
                            addSlot(16, rawX, rawY - 11, (getAngleTo(drawX, drawY - 11) +
                                    48) % 64 / 4, 0, 0);
                        }
                        if (actionTable[slot * 12 + 5] == 20) {
                            actionTable[slot * 12 + 3] =
                                    actionTable[slot * 12 + 3] / 10;
                        }
                    } else {
                        actionTable[slot * 12 + 1] += (1
                                - ((actionTable[slot * 12 + 3] % 10) << 1)) << 2;
                    }
                }
                if (collideEntities(rawX - 8, rawY - 20, 16, 16, true) >= 0) {
                    score += 500;
                    addSlot(5, rawX, rawY - 12, 0, 0, 0);
                    removeSlot(slot);
                    if (bonusEnabled) {
                        soldierKills++;
                    }
                }
                if ((actionTable[slot * 12 + 3] == 0
                        && drawX >= 164)
                        || (actionTable[slot * 12 + 3] == 1
                        && drawX <= 76)) {
                    removeSlot(slot);
                    return;
                }
                return;
            case 62:
                if (collideEntities(rawX - 6, rawY - 6, 12, 12, true) >= 0) {
                    actionTable[slot * 12 + 5]++;
                }
                if (bombTimer / 3 == 1) {
                    actionTable[slot * 12 + 5] += 5;
                }
                // At 30 it is replaced by type 52 made with [4] = 31, which skips that type's
                // scroll wait.
                if (actionTable[slot * 12 + 5] >= 30) {
                    addSlot(52, rawX, rawY, 0, 31, 0);
                    removeSlot(slot);
                    return;
                }
                // [4] is the damage stage, hits / 10.
                actionTable[slot * 12 + 4] = actionTable[slot * 12 + 5] / 10;
                return;
            case 63:
                // [3] loops 0..75 and sets the spread; [4] loops 0..79 and fires at 10, once per
                // 80 calls. Between volleys [3] moves on by 80 mod 76 = 4, so each volley samples
                // a different spread.
                actionTable[slot * 12 + 3] = (actionTable[slot * 12 + 3] + 1)
                        % 76;
                actionTable[slot * 12 + 4] = (actionTable[slot * 12 + 4] + 1)
                        % 80;
                if (actionTable[slot * 12 + 4] == 10
                        && playerData[playerIndex][3] < 6
                        && playerData[playerIndex][9] == 30
                        ) {
                    if (actionTable[slot * 12 + 3] <= 17) {
                        addSlot(64, rawX, rawY, 12, 0, 0);
                    } else if (actionTable[slot * 12 + 3] >= 18
                            && actionTable[slot * 12 + 3] <= 37) {
                        // During [3] 18..37 the pair opens by 2 px per step, reaching ±40 at 37.
                        // During 38..55 it holds at ±40, and during 56..75 it closes from ±40 to
                        // ±2.
                        addSlot(64,
                                rawX - (actionTable[slot * 12 + 3]
                                - 17 << 1), rawY, 12, 0, 0);
                        addSlot(64,
                                rawX + (actionTable[slot * 12 + 3]
                                - 17 << 1), rawY, 12, 0, 0);
                    } else if (actionTable[slot * 12 + 3] >= 38
                            && actionTable[slot * 12 + 3] <= 55) {
                        addSlot(64, rawX - 40, rawY, 12, 0, 0);
                        addSlot(64, rawX + 40, rawY, 12, 0, 0);
                    } else if (actionTable[slot * 12 + 3] >= 56) {
                        addSlot(64,
                                rawX - (76 - actionTable[slot * 12 + 3]
                                << 1), rawY, 12, 0, 0);
                        addSlot(64,
                                rawX + (76 - actionTable[slot * 12 + 3]
                                << 1), rawY, 12, 0, 0);
                    }
                }
                // Takes hits only during the single-shot part, while [3] <= 17.
                if (actionTable[slot * 12 + 3] <= 17) {
                    if (collideEntities(rawX - 12, rawY - 12, 24, 24, true) >= 0) {
                        actionTable[slot * 12 + 5]++;
                    }
                }
                if (bombTimer / 3 == 1) {
                    actionTable[slot * 12 + 5] += 5;
                }
                if (actionTable[slot * 12 + 5] >= 20) {
                    addSlot(6, rawX, rawY, 0, 0, 0);
                    score += 5000;
                    // pauseTimer holds 10 for each one of these still alive; the level ends when
                    // it reaches 0.
                    pauseTimer -= 10;
                    if (pauseTimer == 0) {
                        cutscene = true;
                        completionTimer = 0;
                    }
                    removeSlot(slot);
                    return;
                }
                return;
            case 64:
                actionTable[slot * 12 + 1] += 8
                        * sineTable[(4 + actionTable[slot * 12 + 3]) % 16] / 256;
                actionTable[slot * 12 + 2] += 8
                        * sineTable[(8 + actionTable[slot * 12 + 3]) % 16] / 256;
                actionTable[slot * 12 + 4] = (actionTable[slot * 12 + 4] + 1)
                        % 10;
                // Re-aims on count 5 of each 10, and on a random one in four calls.
                if ((actionTable[slot * 12 + 4] == 5
                        || (Math.abs(random.nextInt()) % 4 == 0))
                        && playerData[playerIndex][3] < 6
                        && playerData[playerIndex][9] == 30
                        ) {
                    actionTable[slot * 12 + 5] =
                            (getAngleTo(drawX, drawY)
                            + 48) % 64 / 4;
                    int diff;
                    // Turns one of 16 steps toward the target only when within two steps; a larger
                    // gap keeps the heading.
                    if ((diff = wrappedDistance(actionTable[slot * 12 + 3],
                            actionTable[slot * 12 + 5], 16)) <= -3 || diff >= 3) {
                    } else {
                        if (diff > 0) {
                            actionTable[slot * 12 + 3] = (actionTable[slot * 12 + 3] + 1) % 16;
                        } else if (diff < 0) {
                            actionTable[slot * 12 + 3] = (actionTable[slot * 12 + 3] + 15) % 16;
                        }
                    }
                }
                checkPlayerHit(drawX - 4, drawY - 4, 8, 8, true);
                if (collideEntities(rawX - 7, rawY - 7, 14, 14, true) >= 0) {
                    score += 200;
                    addSlot(6, rawX, rawY, 0, 0, 0);
                    removeSlot(slot);
                }
                if (drawX <= -8 || drawX >= 248
                        || drawY <= -8 || drawY >= 248) {
                    removeSlot(slot);
                    return;
                }
                return;
            case 71:
                if (actionTable[slot * 12 + 4] == 0) {
                    // Walks until within range of the player's x: 60 px while drawY is below 177,
                    // and 20 px from 177 on.
                    if (drawX < 40 || drawX > 200) {
                        actionTable[slot * 12 + 1] += (1
                                - (2 * actionTable[slot * 12 + 3])) << 2;
                    } else if (Math.abs(drawX - playerData[playerIndex][1])
                            <= 60 - ((drawY / 177) * 40)) {
                        actionTable[slot * 12 + 4] = 1;
                    } else {
                        actionTable[slot * 12 + 1] += (1
                                - (2 * actionTable[slot * 12 + 3])) << 2;
                    }
                } else if (actionTable[slot * 12 + 4] == 1) {
                    // Fires at [5] 0, 30 and 60, then walks on in mode 2.
                    if ((actionTable[slot * 12 + 5] % 30 == 0)) {
                        if (playerData[playerIndex][3] < 5
                                && playerData[playerIndex][9] == 30
                                ) {
                            int angle;
                            if ((angle = (getAngleTo(drawX, drawY) + 48) % 64) >= 2
                                    && angle < 6) {
                                addSlot(16, drawX, drawY - 17, 1, 0, 0);
                            } else if (angle >= 6 && angle < 10) {
                                addSlot(16, drawX, drawY - 17, 2, 0, 0);
                            } else if (angle >= 10 && angle < 14) {
                                addSlot(16, drawX, drawY - 17, 3, 0, 0);
                            } else if (angle >= 14 && angle < 16) {
                                addSlot(16, drawX, drawY - 17, 4, 0, 0);
                            } else if (angle >= 16 && angle < 18) {
                                addSlot(16, drawX, drawY - 17, 4, 0, 0);
                            } else if (angle >= 18 && angle < 22) {
                                addSlot(16, drawX, drawY - 17, 5, 0, 0);
                            } else if (angle >= 22 && angle < 26) {
                                addSlot(16, drawX, drawY - 17, 6, 0, 0);
                            } else if (angle >= 26 && angle < 30) {
                                addSlot(16, drawX, drawY - 17, 7, 0, 0);
                            } else if (angle >= 30 && angle < 34) {
                                addSlot(16, drawX, drawY - 17, 8, 0, 0);
                            } else if (angle >= 34 && angle < 38) {
                                addSlot(16, drawX, drawY - 17, 9, 0, 0);
                            } else if (angle >= 38 && angle < 42) {
                                addSlot(16, drawX, drawY - 17, 10, 0, 0);
                            } else if (angle >= 42 && angle < 46) {
                                addSlot(16, drawX, drawY - 17, 11, 0, 0);
                            } else if (angle >= 46 && angle <= 48) {
                                addSlot(16, drawX, drawY - 17, 12, 0, 0);
                            } else if (angle > 48 && angle < 50) {
                                addSlot(16, drawX, drawY - 17, 12, 0, 0);
                            } else if (angle >= 50 && angle < 54) {
                                addSlot(16, drawX, drawY - 17, 13, 0, 0);
                            } else if (angle >= 54 && angle < 58) {
                                addSlot(16, drawX, drawY - 17, 14, 0, 0);
                            } else if (angle >= 58 && angle < 62) {
                                addSlot(16, drawX, drawY - 17, 15, 0, 0);
                            } else if (angle >= 62 || angle < 2) {
                                addSlot(16, drawX, drawY - 17, 0, 0, 0);
                            }
                        }
                    }
                    actionTable[slot * 12 + 5]++;
                    if (actionTable[slot * 12 + 5] > 60) {
                        actionTable[slot * 12 + 4] = 2;
                    }
                } else if (actionTable[slot * 12 + 4] == 2) {
                    actionTable[slot * 12 + 1] += (1
                            - (2 * actionTable[slot * 12 + 3])) << 2;
                }
                // This type uses drawX and drawY, not the raw position, for its hit box and blast.
                if (collideEntities(drawX - 7, drawY - 26, 14, 26, true) >= 0) {
                    addSlot(5, drawX, drawY - 13, 0, 0, 0);
                    removeSlot(slot);
                }
                if (drawX < 0 || drawX > 240) {
                    removeSlot(slot);
                    return;
                }
                return;
            case 72:
                if (actionTable[slot * 12 + 4] == 0) {
                    // Range is 40 px while drawY is below 177, and 20 px from there on.
                    if (drawX >= 40
                            && drawX <= 200
                            && Math.abs(drawX - playerData[playerIndex][1])
                            <= 40 - ((drawY / 177) * 20)) {
                        actionTable[slot * 12 + 4] = 1;
                    } else {
                        actionTable[slot * 12 + 1] += (1
                                - (2 * actionTable[slot * 12 + 3])) << 2;
                    }
                } else if (actionTable[slot * 12 + 4] == 1) {
                    // Two wind-up stages of four calls each come first. Then a hop starts with
                    // vertical speed -10, gaining 2 a call, and moves 1 px sideways a call.
                    actionTable[slot * 12 + 5]++;
                    if (actionTable[slot * 12 + 5] > 3) {
                        actionTable[slot * 12 + 4]++;
                        actionTable[slot * 12 + 5] = 0;
                    }
                } else if (actionTable[slot * 12 + 4] == 2) {
                    actionTable[slot * 12 + 5]++;
                    if (actionTable[slot * 12 + 5] > 3) {
                        actionTable[slot * 12 + 4]++;
                        actionTable[slot * 12 + 5] = -10;
                    }
                } else if (actionTable[slot * 12 + 4] == 3) {
                    actionTable[slot * 12 + 1] += (1
                            - (2 * actionTable[slot * 12 + 3]));
                    actionTable[slot * 12 + 2] += actionTable[slot * 12 + 5];
                    actionTable[slot * 12 + 5] += 2;
                    checkPlayerHit(drawX - 5, drawY - 23, 10, 20, true);
                }
                int hit;
                // During the hop the hit box widens to 40 by 30.
                if (actionTable[slot * 12 + 4] == 3) {
                    hit = collideEntities(drawX - 20, drawY - 30, 40, 30, true);
                } else {
                    hit = collideEntities(drawX - 10, drawY - 26, 20, 26, true);
                }
                if (hit >= 0) {
                    addSlot(5, drawX, drawY - 13, 0, 0, 0);
                    removeSlot(slot);
                }
                if (drawY > 280) {
                    removeSlot(slot);
                    return;
                }
                return;
            case 73:
                return;
        }
    }


	/**
	 * Updates the object in slot; every object takes 12 ints in actionTable: type, x, y and state values,
	 * and [9] is read by types 32 and 35. Of playerData it reads [1] and [2] against
	 * screenX/screenY and requires [3] < 6 before aiming or diving; it reads [7] and [9] for
	 * contact kills and writes [12] from riding platforms. collisionMap is a column-major tile grid
	 * with 15 cells per column: index = (worldX / 16) * 15 + y / 16.
	 */
	public void updateEntity(int slot) {
		// Nothing updates while paused, while the banner shows, or while hasResult() is
		// true.
		if (!paused && !bannerShowing && !hasResult()) {
			// All four coordinates are read before any move, so every later use means the
			// start-of-frame position.
			int screenX = actionTable[slot * 12 + 1];
			int screenY = actionTable[slot * 12 + 2];
			int worldX = actionTable[slot * 12 + 1];
			int worldY = actionTable[slot * 12 + 2];
			// levelType 2 scrolls vertically, 1 and 3 do not scroll, and all other types scroll
			// horizontally.
			if (levelType == 2) {
				screenY = actionTable[slot * 12 + 2] - mapOffsetX;
			} else if (levelType != 1 && levelType != 3) {
				screenX = actionTable[slot * 12 + 1] - mapOffsetX;
			}
			switch (actionTable[slot * 12 + 0]) {
				case 8:
					{
						// The direction indexes 16 sine entries: +4 gives the x component, +8 the
						// y component. The step is speed * entry / 256, truncated toward zero.
						actionTable[slot * 12 + 1] += 8 * sineTable[(4 + actionTable[slot * 12 + 3]) % 16] / 256;
						if (screenY < 168) {
							actionTable[slot * 12 + 2] += 8 * sineTable[(8 + actionTable[slot * 12 + 3]) % 16] / 256;
						}
						checkPlayerHit(screenX + 2, screenY + 5, 12, 7, true);
						if (screenX > -16 && screenX < 240) {
							break;
						}
						removeSlot(slot);
						return;
					}
				case 18:
					if (actionTable[slot * 12 + 3] == 0) {
						// Field 5 keeps the starting y. It serves as home on reset and for the
						// removal check below.
						actionTable[slot * 12 + 5] = actionTable[slot * 12 + 2];
						actionTable[slot * 12 + 4] = 0;
					}
					actionTable[slot * 12 + 2] += actionTable[slot * 12 + 4];
					actionTable[slot * 12 + 3]++;
					if (actionTable[slot * 12 + 3] > 10) {
						// f3 packs the frame count (below 10000), hits (10000s) and a bounce step
						// (100000s). Ground contact starts step 1. Steps 1-4 rise 2 per frame,
						// later steps fall 8, and past step 6 the step digit is cleared.
						if (getTileCost(worldY + 32, worldX + 12, 1, -1, -1) >= 0 && actionTable[slot * 12 + 3] / 100000 == 0) {
							actionTable[slot * 12 + 3] += 100000;
						}
						if (actionTable[slot * 12 + 3] / 100000 > 0 && actionTable[slot * 12 + 3] / 100000 < 5) {
							actionTable[slot * 12 + 4] = -2;
						} else {
							actionTable[slot * 12 + 4] = 8;
						}
						if (actionTable[slot * 12 + 3] / 100000 > 0) {
							actionTable[slot * 12 + 3] += 100000;
							if (actionTable[slot * 12 + 3] / 100000 > 6) {
								actionTable[slot * 12 + 3] %= 100000;
							}
						}
						checkPlayerHit(screenX + 8, screenY + 12, 8, 8, true);
						if (collideEntities(worldX + 4, worldY + 8, 16, 16, true) >= 0) {
							actionTable[slot * 12 + 3] += 10000;
						}
						// Killed after 5 hits (the 10000s digit above 4), or whenever bombTimer
						// / 3 == 1, which holds for bombTimer 3, 4 and 5. Either way it goes
						// back to its home y.
						if (actionTable[slot * 12 + 3] % 100000 / 10000 <= 4 && bombTimer / 3 != 1) {
							if (screenY >= 240) {
								actionTable[slot * 12 + 2] = actionTable[slot * 12 + 5];
								actionTable[slot * 12 + 3] = 0;
							}
						} else {
							addSlot(6, worldX + 12, worldY + 16, 0, 0, 0);
							score += 500;
							actionTable[slot * 12 + 2] = actionTable[slot * 12 + 5];
							actionTable[slot * 12 + 3] = 0;
						}
					}
					if (actionTable[slot * 12 + 5] >= 240 + mapOffsetX) {
						removeSlot(slot);
						return;
					}
					break;
				case 19:
					{
						// (1 - 2*dir) << 1 gives +2 for dir 0 and -2 for dir 1. It turns only on
						// exact equality with 48 or 160, so x must start even.
						actionTable[slot * 12 + 1] += 1 - (actionTable[slot * 12 + 3] << 1) << 1;
						if (actionTable[slot * 12 + 1] == 48) {
							actionTable[slot * 12 + 3] = 0;
						} else if (actionTable[slot * 12 + 1] == 160) {
							actionTable[slot * 12 + 3] = 1;
						}
						checkPlayerHit(screenX + 3, screenY + 3, 10, 10, true);
						if (screenY >= 240) {
							removeSlot(slot);
							return;
						}
						break;
					}
				case 20:
					// A rider gets field 5 before this frame's move and turn, i.e. the direction
					// the platform had when the frame began.
					if (checkCollision(screenX + 4, screenY, 24, 1) && playerData[playerIndex][2] == screenY) {
						playerData[playerIndex][12] = actionTable[slot * 12 + 5];
					}
					// The step is (1 - 2*dir) << 2, so dir 0 moves +4 and dir 1 moves -4. Field 3
					// packs the turn points as low*1000 + high; e.g. 48160 turns at 48 and 160.
					// Both must be hit exactly in steps of 4 from the start x, or it never turns.
					actionTable[slot * 12 + 1] += 1 - (actionTable[slot * 12 + 5] << 1) << 2;
					if (actionTable[slot * 12 + 1] == actionTable[slot * 12 + 3] / 1000) {
						actionTable[slot * 12 + 5] = 0;
					} else if (actionTable[slot * 12 + 1] == actionTable[slot * 12 + 3] % 1000) {
						actionTable[slot * 12 + 5] = 1;
					}
					if (screenY >= 240) {
						removeSlot(slot);
						return;
					}
					break;
				case 26:
					// Flags 0x100, 0x200 and 0x400 pick the variant. The low nibble is the length
					// in 15-pixel segments; for 0x200, bits 4-7 add to the wait.
					if ((actionTable[slot * 12 + 3] & 0x100) != 0) {
						if (playerData[playerIndex][1] - screenX >= -32 && playerData[playerIndex][1] - screenX <= 32 || actionTable[slot * 12 + 4] == 1) {
							if (actionTable[slot * 12 + 4] == 0) {
								// Post-increment: it fires on the frame f5 already reads 10, the
								// 11th waiting frame. The "|| f4 == 1" above keeps an active one
								// running after the trigger area is left.
								if (actionTable[slot * 12 + 5]++ >= 10) {
									actionTable[slot * 12 + 4] = 1;
									actionTable[slot * 12 + 5] = 0;
									if ((actionTable[slot * 12 + 3] & 0xf) == 5) {
										setAnimSequence(slot, 3);
									} else if ((actionTable[slot * 12 + 3] & 0xf) == 7) {
										setAnimSequence(slot, 4);
									} else if ((actionTable[slot * 12 + 3] & 0xf) == 8) {
										setAnimSequence(slot, 5);
									}
								}
							} else if (actionTable[slot * 12 + 4] == 1) {
								// The hitbox grows two segments per frame, 15 * (2*f5 + 1), until
								// it reaches the length. E.g. length 5 gives 15, 45, then 75 px.
								if ((actionTable[slot * 12 + 5] << 1) + 1 <= (actionTable[slot * 12 + 3] & 0xf)) {
									checkPlayerHit(screenX + 3, screenY, 10, 15 * ((actionTable[slot * 12 + 5] << 1) + 1), true);
								} else {
									checkPlayerHit(screenX + 3, screenY, 10, 15 * (actionTable[slot * 12 + 3] & 0xf), true);
								}
								actionTable[slot * 12 + 5]++;
								if (isAnimEnd(slot)) {
									actionTable[slot * 12 + 4] = 0;
									actionTable[slot * 12 + 5] = 0;
								}
								updateAnim(slot);
							}
						}
					} else if ((actionTable[slot * 12 + 3] & 0x200) != 0) {
						if (screenX < 240 && screenX >= 48 || actionTable[slot * 12 + 4] == 1) {
							if (actionTable[slot * 12 + 4] == 0) {
								if (actionTable[slot * 12 + 5]++ >= 15 + ((actionTable[slot * 12 + 3] & 0xf0) >> 4)) {
									actionTable[slot * 12 + 4] = 1;
									actionTable[slot * 12 + 5] = 0;
									if ((actionTable[slot * 12 + 3] & 0xf) == 3) {
										setAnimSequence(slot, 0);
									} else if ((actionTable[slot * 12 + 3] & 0xf) == 5) {
										setAnimSequence(slot, 1);
									} else if ((actionTable[slot * 12 + 3] & 0xf) == 7) {
										setAnimSequence(slot, 2);
									}
								}
							} else if (actionTable[slot * 12 + 4] == 1) {
								if ((actionTable[slot * 12 + 5] << 1) + 1 <= (actionTable[slot * 12 + 3] & 0xf)) {
									// Extends leftward, with the left edge moving 30 px per frame.
									// At full length it offsets by the length rounded down to
									// even; e.g. length 5 gives x - 60 and width 75.
									checkPlayerHit(screenX - 15 * (actionTable[slot * 12 + 5] << 1), screenY + 3, 15 * ((actionTable[slot * 12 + 5] << 1) + 1), 10,
											true);
								} else {
									checkPlayerHit(screenX - 15 * (actionTable[slot * 12 + 3] & 0xe), screenY + 3, 15 * (actionTable[slot * 12 + 3] & 0xf), 10, true);
								}
								actionTable[slot * 12 + 5]++;
								if (isAnimEnd(slot)) {
									actionTable[slot * 12 + 4] = 2;
								}
								updateAnim(slot);
							} else if (actionTable[slot * 12 + 4] == 2 && actionTable[slot * 12 + 5]++ > 30) {
								actionTable[slot * 12 + 4] = 0;
								actionTable[slot * 12 + 5] = 15 + ((actionTable[slot * 12 + 3] & 0xf0) >> 4);
							}
						}
					} else if ((actionTable[slot * 12 + 3] & 0x400) != 0 && (screenX < 240 && screenX >= 48 || actionTable[slot * 12 + 4] == 1)) {
						if (actionTable[slot * 12 + 4] == 0) {
							if (actionTable[slot * 12 + 5]++ >= 10) {
								actionTable[slot * 12 + 4] = 1;
								actionTable[slot * 12 + 5] = 0;
								if ((actionTable[slot * 12 + 3] & 0xf) == 3) {
									setAnimSequence(slot, 0);
								} else if ((actionTable[slot * 12 + 3] & 0xf) == 5) {
									setAnimSequence(slot, 1);
								} else if ((actionTable[slot * 12 + 3] & 0xf) == 7) {
									setAnimSequence(slot, 2);
								}
							}
						} else if (actionTable[slot * 12 + 4] == 1) {
							if ((actionTable[slot * 12 + 5] << 1) + 1 <= (actionTable[slot * 12 + 3] & 0xf)) {
								checkPlayerHit(screenX, screenY + 3, 15 * ((actionTable[slot * 12 + 5] << 1) + 1), 10, true);
							} else {
								checkPlayerHit(screenX, screenY + 3, 15 * (actionTable[slot * 12 + 3] & 0xf), 10, true);
							}
							actionTable[slot * 12 + 5]++;
							if (isAnimEnd(slot)) {
								actionTable[slot * 12 + 4] = 0;
								actionTable[slot * 12 + 5] = 0;
							}
							updateAnim(slot);
						}
					}
					if (screenX <= 0) {
						removeSlot(slot);
						return;
					}
					break;
				case 29:
					{
						// Acts only once the scroll has stopped at this level's limit.
						if (mapOffsetX == levelLimits[levelType]) {
							// f4 packs the action (units: 0 walk, 1 jump, 2 fire), a done flag
							// (tens) and a count of fire picks (hundreds). f3 units give facing: 1
							// moves left, 0 moves right.
							if (actionTable[slot * 12 + 4] % 10 == 0) {
								if (actionTable[slot * 12 + 3] % 10 == 1 && screenX > 32) {
									actionTable[slot * 12 + 1] -= 4;
								} else if (actionTable[slot * 12 + 3] % 10 == 0 && screenX < 200) {
									actionTable[slot * 12 + 1] += 4;
								}
								if (actionTable[slot * 12 + 3] % 10 == 1 && screenX <= 32) {
									actionTable[slot * 12 + 3]--;
									actionTable[slot * 12 + 4] += 10;
								} else if (actionTable[slot * 12 + 3] % 10 == 0 && screenX >= 200) {
									actionTable[slot * 12 + 3]++;
									actionTable[slot * 12 + 4] += 10;
								}
							} else if (actionTable[slot * 12 + 4] % 10 == 1) {
								// Rises 16 per frame for f5 0-6, hangs at 7 and 8, then falls 16
								// per frame until getTileCost reports ground.
								if (actionTable[slot * 12 + 5] <= 8) {
									if (actionTable[slot * 12 + 5] < 7) {
										actionTable[slot * 12 + 2] -= 16;
									}
									actionTable[slot * 12 + 5]++;
								} else if (getTileCost(mapOffsetX + screenX, screenY, 1, -1, -1) >= 0) {
									actionTable[slot * 12 + 4] += 10;
								} else {
									actionTable[slot * 12 + 2] += 16;
								}
							} else if (actionTable[slot * 12 + 4] % 10 == 2) {
								// f5 cycles 0..5. The shot leaves at 2 on the facing side, and the
								// action ends at 5.
								if (actionTable[slot * 12 + 5] == 2) {
									if (actionTable[slot * 12 + 3] % 10 == 1) {
										addSlot(8, worldX - 40, screenY - 43, 9, 0, 0);
									} else if (actionTable[slot * 12 + 3] % 10 == 0) {
										addSlot(8, worldX + 19, screenY - 43, 15, 0, 0);
									}
								} else if (actionTable[slot * 12 + 5] == 5) {
									actionTable[slot * 12 + 4] += 10;
								}
								actionTable[slot * 12 + 5] = (actionTable[slot * 12 + 5] + 1) % 6;
							}
							// When done, the flag and action are cleared and a new action 0..2 is
							// picked at random. Each fire pick adds 100, and a fire pick made
							// while the hundreds digit is above 3 becomes a walk. The count only
							// wraps through % 1000; it is never cleared here.
							if (actionTable[slot * 12 + 4] % 100 / 10 == 1) {
								actionTable[slot * 12 + 4] -= 10;
								actionTable[slot * 12 + 4] -= actionTable[slot * 12 + 4] % 10;
								actionTable[slot * 12 + 4] += Math.abs(random.nextInt()) % 3;
								if (actionTable[slot * 12 + 4] % 10 == 2) {
									actionTable[slot * 12 + 4] += 100;
									if (actionTable[slot * 12 + 4] % 1000 / 100 > 3) {
										actionTable[slot * 12 + 4] -= actionTable[slot * 12 + 4] % 10;
									}
								}
								actionTable[slot * 12 + 5] = 0;
							}
						}
						checkPlayerHit(screenX - 12, screenY - 30, 24, 24, true);
						if (collideEntities(worldX - 12, screenY - 52, 26, 56, true) >= 0) {
							actionTable[slot * 12 + 3] += 10;
						}
						if (bombTimer / 3 == 1) {
							actionTable[slot * 12 + 3] += 50;
						}
						// f3 % 10000 / 10 is damage: 1 per hit, 5 in the bombTimer window. The
						// 10000s added here lie outside it.
						if (actionTable[slot * 12 + 3] % 10000 / 10 == 32) {
							actionTable[slot * 12 + 3] += 10000;
							return;
						}
						if (actionTable[slot * 12 + 3] % 10000 / 10 == 48) {
							actionTable[slot * 12 + 3] += 10000;
							return;
						}
						if (actionTable[slot * 12 + 3] % 10000 / 10 >= 64) {
							spawnScatter(9, worldX - 30, screenY - 60, 60, 60, 0);
							score += 10000;
							cutscene = true;
							completionTimer = 0;
							startShake(-1, 10, 2);
							return;
						}
						break;
					}
				case 30:
					if (actionTable[slot * 12 + 5] == 0) {
						if (actionTable[slot * 12 + 3] % 58 == 45) {
							int spread = Math.abs(random.nextInt()) % 3 << 1;
							// (3 + spread / 4) << 8 is 768 for spread 0 or 2 and 1024 for spread
							// 4. These match the bands type 31 uses for the directions passed
							// last: 8 and 10 give 768, 12 gives 1024.
							addSlot(31, 657 - (4 - spread), 81 - spread, 3 + spread / 4 << 8, 0, 8 + spread);
							addSlot(31, 657, 81, 3 + spread / 4 << 8, 0, 8 + spread);
						}
						if (actionTable[slot * 12 + 3] % 58 < 45 || actionTable[slot * 12 + 3] % 58 >= 53) {
							updateAnim(slot);
						}
						actionTable[slot * 12 + 3] = (actionTable[slot * 12 + 3] + 1) % 58;
						if (collideEntities(worldX + 6, screenY + 73, 48, 36, true) >= 0) {
							actionTable[slot * 12 + 4]++;
						}
						if (bombTimer / 3 == 1) {
							actionTable[slot * 12 + 4] += 5;
						}
						if (actionTable[slot * 12 + 4] >= 50) {
							actionTable[slot * 12 + 5] = 1;
							score += 5000;
							return;
						}
					} else if (actionTable[slot * 12 + 5] == 2) {
						addSlot(6, worldX + 32, screenY + 16, 0, 0, 0);
						spawnScatter(25, worldX, screenY, 100, 100, 0);
						startShake(1, 20, 2);
					} else if (actionTable[slot * 12 + 5] == 4) {
						addSlot(6, worldX + 16, screenY - 16, 0, 0, 0);
						addSlot(6, worldX + 48, screenY - 16, 0, 0, 0);
					} else if (actionTable[slot * 12 + 5] == 6) {
						spawnScatter(8, 610, 124, 50, 60, 0);
						addSlot(6, worldX + 16, screenY + 32, 0, 0, 0);
						addSlot(6, worldX + 64, screenY - 16, 0, 0, 0);
						addSlot(6, worldX + 64, screenY + 48, 0, 0, 0);
					} else if (actionTable[slot * 12 + 5] == 8) {
						addSlot(6, worldX, screenY - 16, 0, 0, 0);
						addSlot(6, worldX, screenY + 48, 0, 0, 0);
					} else if (actionTable[slot * 12 + 5] == 10) {
						addSlot(6, worldX + 96, screenY + 80, 0, 0, 0);
						addSlot(6, worldX + 96, screenY - 48, 0, 0, 0);
					} else if (actionTable[slot * 12 + 5] == 12) {
						addSlot(6, worldX - 32, screenY - 48, 0, 0, 0);
						addSlot(6, worldX + 32, screenY + 96, 0, 0, 0);
					} else if (actionTable[slot * 12 + 5] == 14) {
						phase = 2;
						for (int column = 0; column < 3; column++) {
							for (int row = 0; row < 5; row++) {
								// This uses the column-major collision grid: columns 39-41, cells
								// 8-12 of each. Cell 12 (row 4) becomes 1 and cells 8-11 become 0.
								int cell = (39 + column) * 15 + 8 + row;
								if (row == 4) {
									collisionMap[cell] = 1;
								} else {
									collisionMap[cell] = 0;
								}
							}
						}
						pauseTimer = 30;
					}
					// Once dying starts, f5 counts up every frame and the even steps above run in
					// order. The object is not removed here.
					if (actionTable[slot * 12 + 5] > 0) {
						actionTable[slot * 12 + 5]++;
						return;
					}
					break;
				case 31:
					{
						// Retargets only at ages 0, 30 and 60. It also requires
						// playerData[playerIndex][3] < 6 and the object inside 0..208 on both
						// axes.
						if (actionTable[slot * 12 + 4] % 30 == 0 && actionTable[slot * 12 + 4] <= 60 && playerData[playerIndex][3] < 6 && screenX > 0 && screenX < 208
								&& screenY > 0 && screenY < 208) {
							int angle;
							// Same 16-direction mapping as type 32, plus a random turn of -2..+2.
							// Adding 16 before % 16 keeps the result in 0..15; e.g. base 0 with -2
							// gives 14.
							if ((angle = (getAngleTo(screenX + 16, screenY + 16) + 48) % 64) >= 2 && angle < 6) {
								actionTable[slot * 12 + 5] = (1 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 6 && angle < 10) {
								actionTable[slot * 12 + 5] = (2 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 10 && angle < 14) {
								actionTable[slot * 12 + 5] = (3 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 14 && angle < 16) {
								actionTable[slot * 12 + 5] = (4 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 16 && angle < 18) {
								actionTable[slot * 12 + 5] = (4 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 18 && angle < 22) {
								actionTable[slot * 12 + 5] = (5 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 22 && angle < 26) {
								actionTable[slot * 12 + 5] = (6 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 26 && angle < 30) {
								actionTable[slot * 12 + 5] = (7 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 30 && angle < 34) {
								actionTable[slot * 12 + 5] = (8 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 34 && angle < 38) {
								actionTable[slot * 12 + 5] = (9 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 38 && angle < 42) {
								actionTable[slot * 12 + 5] = (10 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 42 && angle < 46) {
								actionTable[slot * 12 + 5] = (11 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 46 && angle <= 48) {
								actionTable[slot * 12 + 5] = (12 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle > 48 && angle < 50) {
								actionTable[slot * 12 + 5] = (12 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 50 && angle < 54) {
								actionTable[slot * 12 + 5] = (13 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 54 && angle < 58) {
								actionTable[slot * 12 + 5] = (14 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 58 && angle < 62) {
								actionTable[slot * 12 + 5] = (15 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 62 || angle < 2) {
								actionTable[slot * 12 + 5] = (0 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							}
							// The high bits of f3 record the direction band (256, 512, 768, 1024);
							// the low byte is kept as the hit count.
							if (actionTable[slot * 12 + 5] >= 3 && actionTable[slot * 12 + 5] <= 6) {
								actionTable[slot * 12 + 3] = (actionTable[slot * 12 + 3] & 0xff) + 512;
							} else if (actionTable[slot * 12 + 5] >= 7 && actionTable[slot * 12 + 5] <= 10) {
								actionTable[slot * 12 + 3] = (actionTable[slot * 12 + 3] & 0xff) + 768;
							} else if (actionTable[slot * 12 + 5] >= 11 && actionTable[slot * 12 + 5] <= 14) {
								actionTable[slot * 12 + 3] = (actionTable[slot * 12 + 3] & 0xff) + 1024;
							} else {
								actionTable[slot * 12 + 3] = (actionTable[slot * 12 + 3] & 0xff) + 256;
							}
						}
						actionTable[slot * 12 + 1] += 4 * sineTable[(4 + actionTable[slot * 12 + 5]) % 16] / 256;
						actionTable[slot * 12 + 2] += 4 * sineTable[(8 + actionTable[slot * 12 + 5]) % 16] / 256;
						actionTable[slot * 12 + 4]++;
						if (collideEntities(worldX + 3, screenY + 4, 24, 24, true) >= 0) {
							actionTable[slot * 12 + 3]++;
							if ((actionTable[slot * 12 + 3] & 0xff) >= 1) {
								addSlot(5, worldX + 16, screenY + 16, 0, 0, 0);
								score += 600;
								removeSlot(slot);
								pauseTimer = 0;
								return;
							}
						}
						checkPlayerHit(screenX + 10, screenY + 10, 12, 12, true);
						if (screenX > -26 && screenX < 266 && screenY > -26 && screenY < 266) {
							break;
						}
						removeSlot(slot);
						return;
					}
				case 32:
					{
						if (actionTable[slot * 12 + 9] == 0 && isAnimEnd(slot)) {
							setAnimSequence(slot, 1);
						}
						// Shoots only while field 9 is 1 and screenX is 16..208. There is one
						// unjittered shot per 56-frame cycle, at step 5.
						if (actionTable[slot * 12 + 9] == 1 && screenX >= 16 && screenX <= 208) {
							if (actionTable[slot * 12 + 3] % 56 == 5) {
								int angle;
								// Maps the 64-step angle, shifted by 48, to 16 directions of 4
								// steps each. Direction d covers 4d-2 through 4d+1; e.g. 18-21
								// give 5, and 62, 63, 0, 1 give 0. The split bands at 16 and 48
								// still yield 4 and 12.
								if ((angle = (getAngleTo(screenX + 16, screenY + 16) + 48) % 64) >= 2 && angle < 6) {
									actionTable[slot * 12 + 5] = 1;
								} else if (angle >= 6 && angle < 10) {
									actionTable[slot * 12 + 5] = 2;
								} else if (angle >= 10 && angle < 14) {
									actionTable[slot * 12 + 5] = 3;
								} else if (angle >= 14 && angle < 16) {
									actionTable[slot * 12 + 5] = 4;
								} else if (angle >= 16 && angle < 18) {
									actionTable[slot * 12 + 5] = 4;
								} else if (angle >= 18 && angle < 22) {
									actionTable[slot * 12 + 5] = 5;
								} else if (angle >= 22 && angle < 26) {
									actionTable[slot * 12 + 5] = 6;
								} else if (angle >= 26 && angle < 30) {
									actionTable[slot * 12 + 5] = 7;
								} else if (angle >= 30 && angle < 34) {
									actionTable[slot * 12 + 5] = 8;
								} else if (angle >= 34 && angle < 38) {
									actionTable[slot * 12 + 5] = 9;
								} else if (angle >= 38 && angle < 42) {
									actionTable[slot * 12 + 5] = 10;
								} else if (angle >= 42 && angle < 46) {
									actionTable[slot * 12 + 5] = 11;
								} else if (angle >= 46 && angle <= 48) {
									actionTable[slot * 12 + 5] = 12;
								} else if (angle > 48 && angle < 50) {
									actionTable[slot * 12 + 5] = 12;
								} else if (angle >= 50 && angle < 54) {
									actionTable[slot * 12 + 5] = 13;
								} else if (angle >= 54 && angle < 58) {
									actionTable[slot * 12 + 5] = 14;
								} else if (angle >= 58 && angle < 62) {
									actionTable[slot * 12 + 5] = 15;
								} else if (angle >= 62 || angle < 2) {
									actionTable[slot * 12 + 5] = 0;
								}
								addSlot(33, worldX + 8, screenY + 8, 0, 0, actionTable[slot * 12 + 5]);
							}
							actionTable[slot * 12 + 3] = (actionTable[slot * 12 + 3] + 1) % 56;
						}
						if (collideEntities(worldX + 3, screenY + 3, 26, 26, true) >= 0) {
							actionTable[slot * 12 + 4]++;
							if (actionTable[slot * 12 + 4] >= 4) {
								addSlot(5, worldX + 16, screenY + 16, 0, 0, 0);
								score += 500;
								removeSlot(slot);
								if (bonusEnabled) {
									killCount++;
									return;
								}
								break;
							}
						}
						checkPlayerHit(screenX + 10, screenY + 10, 12, 12, true);
						if (screenX > -32 && screenX < 272 && screenY > -32 && screenY < 272) {
							break;
						}
						removeSlot(slot);
						return;
					}
				case 33:
					{
						// For its first 20 frames it flies at speed 4 on the turret's aim. It then
						// re-aims once with jitter and speeds up to 8.
						if (actionTable[slot * 12 + 4] < 20) {
							actionTable[slot * 12 + 1] += 4 * sineTable[(4 + actionTable[slot * 12 + 5]) % 16] / 256;
							actionTable[slot * 12 + 2] += 4 * sineTable[(8 + actionTable[slot * 12 + 5]) % 16] / 256;
						} else {
							if (actionTable[slot * 12 + 4] == 20 && playerData[playerIndex][3] < 6) {
								int angle;
								if ((angle = (getAngleTo(screenX + 8, screenY + 8) + 48) % 64) >= 2 && angle < 6) {
									// Jitter here is -1..+1.
									actionTable[slot * 12 + 5] = (1 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 6 && angle < 10) {
									actionTable[slot * 12 + 5] = (2 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 10 && angle < 14) {
									actionTable[slot * 12 + 5] = (3 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 14 && angle < 16) {
									actionTable[slot * 12 + 5] = (4 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 16 && angle < 18) {
									actionTable[slot * 12 + 5] = (4 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 18 && angle < 22) {
									actionTable[slot * 12 + 5] = (5 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 22 && angle < 26) {
									actionTable[slot * 12 + 5] = (6 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 26 && angle < 30) {
									actionTable[slot * 12 + 5] = (7 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 30 && angle < 34) {
									actionTable[slot * 12 + 5] = (8 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 34 && angle < 38) {
									actionTable[slot * 12 + 5] = (9 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 38 && angle < 42) {
									actionTable[slot * 12 + 5] = (10 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 42 && angle < 46) {
									actionTable[slot * 12 + 5] = (11 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 46 && angle <= 48) {
									actionTable[slot * 12 + 5] = (12 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle > 48 && angle < 50) {
									actionTable[slot * 12 + 5] = (12 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 50 && angle < 54) {
									actionTable[slot * 12 + 5] = (13 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 54 && angle < 58) {
									actionTable[slot * 12 + 5] = (14 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 58 && angle < 62) {
									actionTable[slot * 12 + 5] = (15 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 62 || angle < 2) {
									actionTable[slot * 12 + 5] = (0 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								}
							}
							actionTable[slot * 12 + 1] += 8 * sineTable[(4 + actionTable[slot * 12 + 5]) % 16] / 256;
							actionTable[slot * 12 + 2] += 8 * sineTable[(8 + actionTable[slot * 12 + 5]) % 16] / 256;
						}
						actionTable[slot * 12 + 4]++;
						if (collideEntities(worldX + 1, screenY + 1, 14, 14, true) >= 0) {
							actionTable[slot * 12 + 3]++;
							if (actionTable[slot * 12 + 3] >= 1) {
								addSlot(5, worldX + 8, screenY + 8, 0, 0, 0);
								score += 300;
								removeSlot(slot);
								return;
							}
						}
						checkPlayerHit(screenX + 5, screenY + 5, 6, 6, true);
						if (screenX > -16 && screenX < 256 && screenY > -16 && screenY < 256) {
							break;
						}
						removeSlot(slot);
						return;
					}
				case 34:
					// The cycle length uses f5 from the previous frame, so f5 must be nonzero at
					// spawn or the modulo divides by zero. After that the step below keeps it in
					// 1..5.
					actionTable[slot * 12 + 3] = (actionTable[slot * 12 + 3] + 1) % (4 * actionTable[slot * 12 + 5]);
					if (collideEntities(worldX + 8, screenY + 8, 48, 48, true) >= 0) {
						actionTable[slot * 12 + 4]++;
					}
					if (bombTimer / 3 == 1) {
						actionTable[slot * 12 + 4] += 5;
					}
					if (actionTable[slot * 12 + 4] < 50) {
						// Damage 0-9 gives 5 (a 20-frame cycle); damage 40-49 gives 1 (a 4-frame
						// cycle).
						actionTable[slot * 12 + 5] = 5 - actionTable[slot * 12 + 4] / 10;
					}
					// !cutscene limits the reward and spawns to one time. Later frames with f4 >=
					// 50 fall through to break.
					if (!cutscene && actionTable[slot * 12 + 4] >= 50) {
						score += 10000;
						addSlot(6, worldX + 32, screenY + 32, 0, 0, 0);
						addSlot(6, 2803, 77, 0, 0, 0);
						addSlot(6, 2803, 166, 0, 0, 0);
						cutscene = true;
						completionTimer = 0;
						return;
					}
					break;
				case 35:
					if (actionTable[slot * 12 + 9] == 1 && isAnimEnd(slot)) {
						setAnimSequence(slot, 0);
					}
					updateAnim(slot);
					if (actionTable[slot * 12 + 4] < 0) {
						actionTable[slot * 12 + 4]++;
					} else {
						actionTable[slot * 12 + 5] = Math.abs(random.nextInt()) % 16;
						// f5 is re-rolled every frame, so the period (112..127) changes each time
						// and firing comes at irregular intervals.
						if (actionTable[slot * 12 + 4] % (112 + actionTable[slot * 12 + 5]) == 10) {
							setAnimSequence(slot, 1);
							// Side is f3 % 100 (0 or 1). The child gets vertical speed 14 * (1 -
							// 2*side), i.e. +14 or -14, and state -1.
							addSlot(36, worldX, screenY + actionTable[slot * 12 + 3] % 100 * 16, actionTable[slot * 12 + 3] % 100,
									14 * (1 - (actionTable[slot * 12 + 3] % 100 << 1)), -1);
						}
						actionTable[slot * 12 + 4] = (actionTable[slot * 12 + 4] + 1) % (112 + actionTable[slot * 12 + 5]);
					}
					if (collideEntities(worldX, screenY + (actionTable[slot * 12 + 3] % 100 << 2), 28, 16, true) >= 0) {
						actionTable[slot * 12 + 3] += 100;
					}
					if (bombTimer / 3 == 1) {
						actionTable[slot * 12 + 3] += 500;
					}
					// f3 / 100 is damage: 1 per hit, 5 in the bombTimer window. 24 kills it.
					if (actionTable[slot * 12 + 3] / 100 >= 24) {
						if (bonusEnabled && stageIndex == 19) {
							lairPartsDestroyed++;
						}
						addSlot(5, worldX + 16, screenY + 8, 0, 0, 0);
						score += 2500;
						removeSlot(slot);
						return;
					}
					break;
				case 36:
					if (actionTable[slot * 12 + 3] % 100 == 0) {
						if (actionTable[slot * 12 + 5] == -1) {
							actionTable[slot * 12 + 1]--;
							// State -1 arcs, with speed changing by 2 per frame, until y clamps at
							// 48 (side 0) or 192 (side 1). It then runs left as state 0.
							actionTable[slot * 12 + 2] += actionTable[slot * 12 + 4];
							actionTable[slot * 12 + 4] -= 2;
							if (actionTable[slot * 12 + 2] <= 48) {
								actionTable[slot * 12 + 2] = 48;
								actionTable[slot * 12 + 4] = 0;
								actionTable[slot * 12 + 5] = 0;
							}
							if (collideEntities(worldX + 8, screenY - 5, 16, 16, true) >= 0) {
								actionTable[slot * 12 + 3] += 100;
								if (actionTable[slot * 12 + 3] / 100 >= 2) {
									addSlot(5, worldX + 16, screenY + 8 - 5, 0, 0, 0);
									score += 500;
									removeSlot(slot);
									return;
								}
							}
							checkPlayerHit(screenX + 8, screenY - 5, 16, 16, true);
						} else if (actionTable[slot * 12 + 5] == 0) {
							actionTable[slot * 12 + 1] -= 6;
							// Side 0 dives only when the player is 16-32 px ahead; side 1 dives at
							// 1-32 px. Both need a 1-in-4 roll and playerData[playerIndex][3] < 6.
							// The dive direction is 11 for side 0 and 7 for side 1.
							if (screenX > playerData[playerIndex][1] && screenX - playerData[playerIndex][1] >= 16 && screenX - playerData[playerIndex][1] <= 32
									&& Math.abs(random.nextInt()) % 4 == 1 && playerData[playerIndex][3] < 6) {
								actionTable[slot * 12 + 5] = 1;
								actionTable[slot * 12 + 4] = 11;
							}
							if (collideEntities(worldX + 2, screenY - 5, 27, 25, true) >= 0) {
								actionTable[slot * 12 + 3] += 100;
								if (actionTable[slot * 12 + 3] / 100 >= 2) {
									addSlot(5, worldX + 16, screenY + 8, 0, 0, 0);
									score += 500;
									removeSlot(slot);
									return;
								}
							}
							checkPlayerHit(screenX + 2, screenY - 5, 27, 25, true);
						} else if (actionTable[slot * 12 + 5] == 1) {
							// Dives at speed 8 until y reaches 160, then runs left again.
							if (actionTable[slot * 12 + 2] < 160) {
								actionTable[slot * 12 + 1] += 8 * sineTable[(4 + actionTable[slot * 12 + 4]) % 16] / 256;
								actionTable[slot * 12 + 2] += 8 * sineTable[(8 + actionTable[slot * 12 + 4]) % 16] / 256;
								if (actionTable[slot * 12 + 2] >= 160) {
									actionTable[slot * 12 + 2] = 160;
								}
							} else {
								actionTable[slot * 12 + 1] -= 6;
							}
							if (collideEntities(worldX + 2, screenY + 7, 27, 25, true) >= 0) {
								actionTable[slot * 12 + 3] += 100;
								if (actionTable[slot * 12 + 3] / 100 >= 2) {
									addSlot(5, worldX + 16, screenY + 16, 0, 0, 0);
									score += 500;
									removeSlot(slot);
									return;
								}
							}
							checkPlayerHit(screenX + 2, screenY + 7, 27, 25, true);
						}
					} else if (actionTable[slot * 12 + 3] % 100 == 1) {
						if (actionTable[slot * 12 + 5] == -1) {
							actionTable[slot * 12 + 1]--;
							actionTable[slot * 12 + 2] += actionTable[slot * 12 + 4];
							actionTable[slot * 12 + 4] += 2;
							if (actionTable[slot * 12 + 2] >= 192) {
								actionTable[slot * 12 + 2] = 192;
								actionTable[slot * 12 + 4] = 0;
								actionTable[slot * 12 + 5] = 0;
							}
							if (collideEntities(worldX + 8, screenY - 16 + 5, 16, 16, true) >= 0) {
								actionTable[slot * 12 + 3] += 100;
								if (actionTable[slot * 12 + 3] / 100 >= 2) {
									addSlot(5, worldX + 16, screenY - 8 + 5, 0, 0, 0);
									score += 500;
									removeSlot(slot);
									return;
								}
							}
							checkPlayerHit(screenX + 8, screenY - 16 + 5, 16, 16, true);
						} else if (actionTable[slot * 12 + 5] == 0) {
							actionTable[slot * 12 + 1] -= 6;
							if (screenX > playerData[playerIndex][1] && screenX - playerData[playerIndex][1] <= 32 && Math.abs(random.nextInt()) % 4 == 1 && playerData[playerIndex][3] < 6) {
								actionTable[slot * 12 + 5] = 1;
								actionTable[slot * 12 + 4] = 7;
							}
							if (collideEntities(worldX + 2, screenY - 25 + 5, 27, 25, true) >= 0) {
								actionTable[slot * 12 + 3] += 100;
								if (actionTable[slot * 12 + 3] / 100 >= 2) {
									addSlot(5, worldX + 16, screenY - 8, 0, 0, 0);
									score += 500;
									removeSlot(slot);
									return;
								}
							}
							checkPlayerHit(screenX + 2, screenY - 25 + 5, 27, 25, true);
						} else if (actionTable[slot * 12 + 5] == 1) {
							if (actionTable[slot * 12 + 2] > 80) {
								actionTable[slot * 12 + 1] += 8 * sineTable[(4 + actionTable[slot * 12 + 4]) % 16] / 256;
								actionTable[slot * 12 + 2] += 8 * sineTable[(8 + actionTable[slot * 12 + 4]) % 16] / 256;
								if (actionTable[slot * 12 + 2] <= 80) {
									actionTable[slot * 12 + 2] = 80;
								}
							} else {
								actionTable[slot * 12 + 1] -= 6;
							}
							if (collideEntities(worldX + 2, screenY - 25, 27, 25, true) >= 0) {
								actionTable[slot * 12 + 3] += 100;
								if (actionTable[slot * 12 + 3] / 100 >= 2) {
									addSlot(5, worldX + 16, screenY - 8, 0, 0, 0);
									score += 500;
									removeSlot(slot);
									return;
								}
							}
							checkPlayerHit(screenX + 2, screenY - 25, 27, 25, true);
						}
					}
					if (screenX > -32 && screenX < 272 && screenY > -32 && screenY < 272) {
						break;
					}
					removeSlot(slot);
					return;
				case 37:
					actionTable[slot * 12 + 1] += 4 * sineTable[(4 + actionTable[slot * 12 + 3]) % 16] / 256;
					actionTable[slot * 12 + 2] += 4 * sineTable[(8 + actionTable[slot * 12 + 3]) % 16] / 256;
					if (actionTable[slot * 12 + 4] == 8) {
						actionTable[slot * 12 + 3] = 4;
					} else if (actionTable[slot * 12 + 4] == 16) {
						actionTable[slot * 12 + 3] = 3;
					} else if (actionTable[slot * 12 + 4] == 20) {
						actionTable[slot * 12 + 3] = 2;
					}
					actionTable[slot * 12 + 4]++;
					if (screenX < 288 && screenY > -32) {
						break;
					}
					removeSlot(slot);
					break;
				case 38:
					if (bombTimer / 3 == 1) {
						addSlot(5, worldX, screenY, 0, 0, 0);
						// f3 packs homeX*1000 + groundY, and f4 packs homeY*1000 + age. A reset
						// restores x and y and clears only the age.
						actionTable[slot * 12 + 1] = actionTable[slot * 12 + 3] / 1000;
						actionTable[slot * 12 + 2] = actionTable[slot * 12 + 4] / 1000;
						actionTable[slot * 12 + 4] /= 1000;
						actionTable[slot * 12 + 4] *= 1000;
						actionTable[slot * 12 + 5] = 0;
						return;
					}
					// Rises 8 per frame at ages 0-4, holds at 5-7, then falls 8 per frame until
					// reaching the ground y.
					if (actionTable[slot * 12 + 4] % 1000 < 5) {
						actionTable[slot * 12 + 2] -= 8;
					} else if (actionTable[slot * 12 + 4] % 1000 >= 8) {
						actionTable[slot * 12 + 2] += 8;
						if (screenY >= actionTable[slot * 12 + 3] % 1000) {
							addSlot(5, worldX, screenY, 0, 1, 0);
							actionTable[slot * 12 + 1] = actionTable[slot * 12 + 3] / 1000;
							actionTable[slot * 12 + 2] = actionTable[slot * 12 + 4] / 1000;
							actionTable[slot * 12 + 4] /= 1000;
							actionTable[slot * 12 + 4] *= 1000;
							actionTable[slot * 12 + 5] = 0;
							return;
						}
					}
					// Drift shrinks with age, 4 - age/12 - age/16: 4 at age 0, 3 at 12, 2 at 16, 1
					// at 24.
					actionTable[slot * 12 + 1] += 4 - actionTable[slot * 12 + 4] % 1000 / 12 - actionTable[slot * 12 + 4] % 1000 / 16;
					actionTable[slot * 12 + 4]++;
					actionTable[slot * 12 + 5] = (actionTable[slot * 12 + 5] + 1) % 4;
					if (screenX <= -8) {
						removeSlot(slot);
						return;
					}
					break;
				case 39:
					{
						// Moves left 4 per frame, so it must land on 136 exactly. It stays there
						// while the low digits of f4 are below 210 and the player is no more than
						// 32 px to its right.
						if (screenX <= 136 && actionTable[slot * 12 + 4] % 10000 < 210 && screenX >= playerData[playerIndex][1] - 32) {
							if (screenX == 136) {
								actionTable[slot * 12 + 4]++;
								actionTable[slot * 12 + 5] = (actionTable[slot * 12 + 5] + 1) % 50;
								if (playerData[playerIndex][3] < 6
										&& (actionTable[slot * 12 + 5] == 20 || actionTable[slot * 12 + 5] == 25 || actionTable[slot * 12 + 5] == 30)) {
									// The aim index is f3 % 100. Angles 24-32 want 0 (shot 8),
									// 33-37 want 1 (shot 9), 38-48 want 2 (shot 11). It turns one
									// step toward the target and fires only if the target was at
									// most one step away. Other angles leave it idle.
									int angle = (getAngleTo(screenX + 22, screenY + 16) + 48) % 64;
									int turn = 0;
									int shotType = -1;
									if (angle >= 24 && angle < 33) {
										if ((turn = 0 - actionTable[slot * 12 + 3] % 100) > -2 && turn < 2) {
											shotType = 8;
										}
									} else if (angle >= 33 && angle < 38) {
										if ((turn = 1 - actionTable[slot * 12 + 3] % 100) > -2 && turn < 2) {
											shotType = 9;
										}
									} else if (angle >= 38 && angle <= 48 && (turn = 2 - actionTable[slot * 12 + 3] % 100) > -2 && turn < 2) {
										shotType = 11;
									}
									if (turn > 0) {
										actionTable[slot * 12 + 3]++;
									} else if (turn < 0) {
										actionTable[slot * 12 + 3]--;
									}
									setAnimSequence(slot, 1 + actionTable[slot * 12 + 3]);
									if (shotType != -1) {
										int[] point = new int[4];
										getObjectBounds(point, slot, worldX + 47, worldY + 70, 0, 1);
										addSlot(67, point[0], point[1], shotType, 0, 0);
									}
								}
							}
						} else {
							actionTable[slot * 12 + 1] -= 4;
							setAnimSequence(slot, 0);
							if (screenX == 140) {
								setAnimSequence(slot, 1);
							}
						}
						if (screenX > -80 && screenX <= 232) {
							if (collideEntities(worldX + 8, screenY + 8, 80, 56, true) >= 0) {
								actionTable[slot * 12 + 4] += 10000;
							}
							if (bombTimer / 3 == 1) {
								actionTable[slot * 12 + 4] += 50000;
							}
							// Damage is f4 / 10000 (1 per hit, 5 in the bombTimer window). It
							// is taken only while screenX is in -79..232; the frame timer lives in
							// the low digits.
							if (actionTable[slot * 12 + 4] / 10000 >= 50) {
								spawnScatter(8, worldX + 16, worldY + 16, 80, 40, 1);
								startShake(1, 8, 2);
								score += 2000;
								removeSlot(slot);
								return;
							}
							if (actionTable[slot * 12 + 4] / 10000 % 40 == 0 && actionTable[slot * 12 + 4] / 10000 != 0) {
								actionTable[slot * 12 + 3] += 100;
							}
						}
						checkPlayerHit(screenX + 8, screenY + 8, 80, 56, true);
						if (screenX <= -96) {
							removeSlot(slot);
							return;
						}
						break;
					}
				case 40:
					{
						// The counter stops advancing while it equals 30 or 118.
						if (actionTable[slot * 12 + 3] != 30 && actionTable[slot * 12 + 3] != 118) {
							actionTable[slot * 12 + 3] = (actionTable[slot * 12 + 3] + 1) % 120;
						}
						if (actionTable[slot * 12 + 3] == 0) {
							// f4 packs a position index (tens and up) and shots fired (units).
							// Frames 40, 50 ... 110 give exactly eight shots, so the net +2 clears
							// them and moves the index by one. E.g. 58 becomes 60: index 6, column
							// 2, row 0, so x = scroll + 136 and y = 28.
							actionTable[slot * 12 + 4] += 10;
							actionTable[slot * 12 + 4] -= 8;
							actionTable[slot * 12 + 1] = mapOffsetX + 64 + actionTable[slot * 12 + 4] / 10 % 4 * 36;
							actionTable[slot * 12 + 2] = 28 + actionTable[slot * 12 + 4] / 10 % 3 * 32;
						}
						checkPlayerHit(screenX - 16, screenY - 12, 32, 32, true);
						if (actionTable[slot * 12 + 3] >= 40) {
							if (actionTable[slot * 12 + 3] % 10 == 0 && actionTable[slot * 12 + 4] % 10 < 8) {
								addSlot(41, worldX, screenY, 12, 0, 16);
								// Alternates by shot count: an even count spawns at +38 moving
								// right, an odd count at -38 moving left.
								addSlot(42, worldX + (1 - (actionTable[slot * 12 + 4] % 10 % 2 << 1)) * 38, screenY + 10, actionTable[slot * 12 + 4] % 10 % 2,
										actionTable[slot * 12 + 4] % 10 % 2, 0);
								actionTable[slot * 12 + 4]++;
							}
							if (collideEntities(worldX - 24, screenY - 16, 48, 48, true) >= 0) {
								actionTable[slot * 12 + 5]++;
							}
							if (bombTimer / 3 == 1) {
								actionTable[slot * 12 + 5] += 5;
							}
							if (actionTable[slot * 12 + 5] >= 35) {
								spawnScatter(16, worldX - 40, screenY - 20, 80, 80, 0);
								score += 10000;
								cutscene = true;
								completionTimer = 0;
								startShake(-2, 10, 2);
								return;
							}
						}
						break;
					}
				case 42:
					{
						actionTable[slot * 12 + 5]++;
						if (actionTable[slot * 12 + 4] == 0) {
							actionTable[slot * 12 + 1] += 4;
							if (actionTable[slot * 12 + 1] >= 212 + mapOffsetX && actionTable[slot * 12 + 3] == 0) {
								actionTable[slot * 12 + 1] = 212 + mapOffsetX;
								actionTable[slot * 12 + 4] = 2;
							}
						} else if (actionTable[slot * 12 + 4] == 2) {
							actionTable[slot * 12 + 2] += 4;
							if (actionTable[slot * 12 + 2] >= 168) {
								actionTable[slot * 12 + 2] = 168;
								// After landing at 168 the state becomes 1 - f3, so it walks away
								// from the wall it dropped at.
								actionTable[slot * 12 + 4] -= actionTable[slot * 12 + 3] + 1;
							}
						} else if (actionTable[slot * 12 + 4] == 1) {
							actionTable[slot * 12 + 1] -= 4;
							if (actionTable[slot * 12 + 1] <= 20 + mapOffsetX && actionTable[slot * 12 + 3] == 1) {
								actionTable[slot * 12 + 1] = 20 + mapOffsetX;
								actionTable[slot * 12 + 4] = 2;
							}
						}
						checkPlayerHit(screenX - 8, screenY - 8, 16, 16, true);
						if (collideEntities(worldX - 8, screenY - 8, 16, 16, true) >= 0) {
							score += 200;
							addSlot(6, worldX, screenY, 0, 0, 0);
							removeSlot(slot);
						}
						if (screenX > -12 && screenX < 252) {
							break;
						}
						removeSlot(slot);
						return;
					}
				case 43:
					{
						checkPlayerHit(screenX + 5, screenY + 5 + actionTable[slot * 12 + 5] * 16, 6, 6, true);
						// f3 packs length*100 + trigger frame. When frame matches the trigger it
						// extends to length - 1 steps of 16 px, then retracts to 0.
						if (actionTable[slot * 12 + 3] % 100 == frame && actionTable[slot * 12 + 4] == 0) {
							actionTable[slot * 12 + 4] = 1;
						}
						if (actionTable[slot * 12 + 4] == 1) {
							actionTable[slot * 12 + 5]++;
							if (actionTable[slot * 12 + 5] == actionTable[slot * 12 + 3] / 100 - 1) {
								actionTable[slot * 12 + 4] = 2;
							}
						} else if (actionTable[slot * 12 + 4] == 2) {
							actionTable[slot * 12 + 5]--;
							if (actionTable[slot * 12 + 5] == 0) {
								actionTable[slot * 12 + 4] = 0;
							}
						}
						if (screenX <= -16) {
							removeSlot(slot);
							return;
						}
						break;
					}
				case 44:
					{
						if (actionTable[slot * 12 + 3] % 10 == 1) {
							if (checkCollision(screenX - 8, screenY, 16, 8)) {
								actionTable[slot * 12 + 4] = 1;
							} else {
								actionTable[slot * 12 + 4] = 0;
							}
							if (actionTable[slot * 12 + 4] == 1) {
								playerData[playerIndex][12] = 1;
							}
							actionTable[slot * 12 + 5] = 11;
							actionTable[slot * 12 + 1] -= 4;
							// f3 packs leftBound*100000 + rightBound*10 + variant. E.g. 32004800
							// gives left 320, right 480, variant 0.
							if (worldX <= actionTable[slot * 12 + 3] % 100000 / 10) {
								addSlot(6, worldX, screenY + 12, 0, 0, 1);
								removeSlot(slot);
								return;
							}
							if (screenX <= -16) {
								removeSlot(slot);
								return;
							}
						} else if (actionTable[slot * 12 + 3] % 10 % 2 == 0) {
							if (checkCollision(screenX - 8, screenY, 16, 8)) {
								actionTable[slot * 12 + 4] = 1;
								// Standing on it latches f5 to 10 plus its current direction bit.
								// This starts the movement, which continues after the player
								// leaves.
								actionTable[slot * 12 + 5] = (actionTable[slot * 12 + 5] & 1) + 10;
							} else {
								actionTable[slot * 12 + 4] = 0;
							}
							if (actionTable[slot * 12 + 5] / 10 == 1) {
								if (actionTable[slot * 12 + 3] % 10 == 0) {
									if (actionTable[slot * 12 + 5] % 10 == 0) {
										// Rider direction follows the type 20 convention: 0 while
										// this moves right, 1 while it moves left.
										if (actionTable[slot * 12 + 4] == 1) {
											playerData[playerIndex][12] = 0;
										}
										actionTable[slot * 12 + 1] += 4;
										if (worldX >= actionTable[slot * 12 + 3] % 100000 / 10) {
											actionTable[slot * 12 + 5] = 11;
										}
										if (screenX >= 256) {
											removeSlot(slot);
											return;
										}
									} else if (actionTable[slot * 12 + 5] % 10 == 1) {
										if (actionTable[slot * 12 + 4] == 1) {
											playerData[playerIndex][12] = 1;
										}
										actionTable[slot * 12 + 1] -= 4;
										if (worldX <= actionTable[slot * 12 + 3] / 100000) {
											actionTable[slot * 12 + 5] = 10;
										}
										if (screenX <= -16) {
											removeSlot(slot);
											return;
										}
									}
								} else if (actionTable[slot * 12 + 3] % 10 == 2) {
									if (actionTable[slot * 12 + 4] == 1) {
										playerData[playerIndex][12] = 0;
									}
									actionTable[slot * 12 + 1] += 4;
									if (worldX >= actionTable[slot * 12 + 3] % 100000 / 10) {
										actionTable[slot * 12 + 2] += 4;
									}
									if (screenX >= 256 || screenY >= 240) {
										removeSlot(slot);
										return;
									}
								}
							}
						}
						// Short-circuit: the second checkPlayerHit call runs only when the first
						// returns false. Contact under it destroys it only while
						// playerData[playerIndex][9] < 30 and [7] == 1; otherwise only a shot
						// does.
						if (!checkPlayerHit(screenX - 12, screenY + 16, 8, 8, true) && !checkPlayerHit(screenX + 4, screenY + 16, 8, 8, true) || playerData[playerIndex][9] >= 30
								|| playerData[playerIndex][7] != 1) {
							if (collideEntities(worldX - 15, screenY - 2, 30, 25, true) >= 0) {
								addSlot(6, worldX, screenY + 12, 0, 0, 1);
								score += 500;
								removeSlot(slot);
								return;
							}
							break;
						}
						addSlot(6, worldX, screenY + 12, 0, 0, 1);
						score += 500;
						removeSlot(slot);
						return;
					}
				case 45:
					{
						// f3 packs a grown flag (100s), a mode (tens: 0 grows one cell per frame,
						// 1 appears full) and the full height in cells (units).
						if (actionTable[slot * 12 + 3] / 100 == 0) {
							if (actionTable[slot * 12 + 3] % 100 / 10 == 0) {
								actionTable[slot * 12 + 4]++;
								if (actionTable[slot * 12 + 4] == actionTable[slot * 12 + 3] % 10) {
									actionTable[slot * 12 + 3] += 100;
								}
							} else if (actionTable[slot * 12 + 3] % 100 / 10 == 1) {
								actionTable[slot * 12 + 4] = actionTable[slot * 12 + 3] % 10;
								actionTable[slot * 12 + 3] += 100;
							}
							for (int j = 0; j < actionTable[slot * 12 + 4]; j++) {
								// Writes f4 cells upward from the base cell. The height must not
								// exceed the base row + 1, or the index runs into the previous
								// column.
								collisionMap[(mapOffsetX + screenX) / 16 * 15 + screenY / 16 - j] = 2;
							}
						}
						checkPlayerHit(screenX - 8, screenY - (actionTable[slot * 12 + 4] - 1) * 16, 24, (actionTable[slot * 12 + 4] - 1) * 16, true);
						if (collideEntities(worldX - 16, screenY - (actionTable[slot * 12 + 4] - 1) * 16, 32, (actionTable[slot * 12 + 4] - 1) * 16, true) >= 0) {
							actionTable[slot * 12 + 5]++;
							if (actionTable[slot * 12 + 5] == 12) {
								// Twelve hits end it. It spawns 3 effects (4 when the height is 7
								// or more), and the column is restored with 1 at the base and 0
								// above.
								for (int j = 0; j < 3 + actionTable[slot * 12 + 3] % 10 / 7; j++) {
									addSlot(6, worldX, screenY - j * 32, 0, 0, 0);
								}
								for (int j = 0; j < actionTable[slot * 12 + 3] % 10; j++) {
									if (j == 0) {
										collisionMap[(mapOffsetX + screenX) / 16 * 15 + screenY / 16 - j] = 1;
									} else {
										collisionMap[(mapOffsetX + screenX) / 16 * 15 + screenY / 16 - j] = 0;
									}
								}
								score += 500;
								removeSlot(slot);
							}
						}
						if (screenX <= -16) {
							removeSlot(slot);
							return;
						}
						break;
					}
				case 46:
					if (phase == 1) {
						actionTable[slot * 12 + 4] = (actionTable[slot * 12 + 4] + 1) % 120;
						// f3 % 100 is the firing frame within the 120-frame cycle. f5 becomes 1
						// the frame before, 2 during the 25-frame damage window, and 1 at its end.
						// An offset of 0 never gets the frame-before signal.
						if (actionTable[slot * 12 + 4] == actionTable[slot * 12 + 3] % 100) {
							addSlot(22, worldX, worldY, 0, -1 * (1 + Math.abs(random.nextInt()) % 4), -24);
						} else if (actionTable[slot * 12 + 4] == actionTable[slot * 12 + 3] % 100 - 1) {
							actionTable[slot * 12 + 5] = 1;
						} else {
							actionTable[slot * 12 + 5] = 0;
						}
						if (actionTable[slot * 12 + 4] >= actionTable[slot * 12 + 3] % 100 && actionTable[slot * 12 + 4] <= actionTable[slot * 12 + 3] % 100 + 25) {
							actionTable[slot * 12 + 5] = 2;
							if (actionTable[slot * 12 + 4] == actionTable[slot * 12 + 3] % 100 + 25) {
								actionTable[slot * 12 + 5] = 1;
							}
							if (collideEntities(worldX - 9, screenY - 9, 18, 18, true) >= 0) {
								actionTable[slot * 12 + 3] += 100;
							}
							if (bombTimer / 3 == 1) {
								actionTable[slot * 12 + 3] += 500;
							}
							if (actionTable[slot * 12 + 3] / 100 >= 10) {
								addSlot(6, worldX, screenY, 0, 0, 1);
								score += 2000;
								removeSlot(slot);
								return;
							}
						}
					}
					break;
				case 47:
					// At frame 40 of each 180, four type 0 objects appear 12 px apart behind
					// mapOffsetX at y 176.
					actionTable[slot * 12 + 4] = (actionTable[slot * 12 + 4] + 1) % 180;
					if (actionTable[slot * 12 + 4] == 40) {
						addSlot(0, mapOffsetX - 12, 176, 0, 1, 0);
						addSlot(0, mapOffsetX - 24, 176, 0, 1, 0);
						addSlot(0, mapOffsetX - 36, 176, 0, 1, 0);
						addSlot(0, mapOffsetX - 48, 176, 0, 1, 0);
					}
					if (collideEntities(worldX, screenY, 32, 32, true) >= 0) {
						actionTable[slot * 12 + 5]++;
					}
					if (bombTimer / 3 == 1) {
						actionTable[slot * 12 + 5] += 5;
					}
					if (actionTable[slot * 12 + 5] >= 20) {
						score += 10000;
						cutscene = true;
						completionTimer = 0;
						spawnScatter(8, worldX, screenY, 48, 80, 1);
						return;
					}
					break;
				default:
					break;
			}
		}
	}
	public final String achRecordKey = "ach_r";	
	public final int bthread1 = 0;
	public final int bthread2 = 1;
	public final int bthread3 = 2;
	public final int bthread4 = 3;
	public final int bthread5 = 4;
	public final int target = 5;
	public String[] achievementNames = 
										{
											"L\u1ef1c l\u01b0\u1ee3ng \u0111\u1eb7c bi\u1ec7t",
											"Chi\u1ebfn \u0111\u1ecba tinh anh",
											"Th\u00e2n tr\u1ea3i tr\u0103m tr\u1eadn",
											"BOSS\u514b\u661f",
											"H\u1ed3n \u0111\u1ea5u"
										};
	public final int[] honorPoints = {2000,2500,1000,1500,3000};
	public final int value_max = 200000;
	public final int maxBlink = 40;
	public boolean honorShowing = false;
	public boolean honorPending = false;
	public boolean honorDirty = false;
	public String lastMessage = null;	
	public final int playerWidth = 11 << 1;
	public final int colorBlue = 0x252525;
	public final int colorWhite = 0x373737;

	public final int fieldSizeX = 4800 + 599;
	public final int bodyLimit = 8240;
	
    public final int bulletSpeed = 15;
    public final int gridStepY = 15;
    public final int gridOffset = 45;
    public final int cursorIndex = 19;
	public final int cursorRow = 110;
	public final int cursorColumn = 200;
    
	public final int panelHeight = 15;
	public final int hitRadius = 12;
	public int currentStage = 0;
	public byte[] difficultyTable = {1, 1, 1, 2, 3, 3, 3, 4, 4, 4, 5, 5, 6, 6, 6, 7, 7, 7, 8, 8};
	public String[] labels =
		{
			"Kh\u00f4ng b\u1ecb r\u01a1i xu\u1ed1ng c\u1ea7u",
			"Kh\u00f4ng b\u1eafn   \u0111i t\u1edbi\u0111i\u1ec3m  cu\u1ed1i",
			"Nh\u1eb7t  \u0111\u01b0\u1ee3c  t\u1ea5t c\u1ea3v\u0169 kh\u00ed",
			"Ph\u00eda tr\u00ean hai ph\u00e1o \u0111\u00e0i ti\u00eau di\u1ec7t BOSS",
			"Ti\u00eau di\u1ec7t 3 t\u00ean \u0111\u1ecbch trong th\u00e1c n\u01b0\u1edbc",
			"Kh\u00f4ng b\u1eafn   \u0111i t\u1edbi\u0111i\u1ec3m  cu\u1ed1i",
			"Tr\u1ef1c  ti\u1ebfp  gi\u1ebft  ch\u1ebft  BOSS",
			"Gi\u1ebft ch\u1ebft 30 t\u00ean l\u00ednh",
			"Ph\u00eda tr\u00ean ph\u00e1o \u0111\u00e0i ti\u00eau di\u1ec7t BOSS",
			"Ph\u00e1 h\u1ee7y ph\u00e1o \u0111\u00e0i",
			"Ti\u00eau di\u1ec7t hai t\u00ean \u0111\u1ecbch trong n\u01b0\u1edbc",
			"Kh\u00f4ng d\u00f9ng  l\u1ef1u   \u0111\u1ea1n \u0111i t\u1edbi   \u0111i\u1ec3m  cu\u1ed1i",
			"\u0110\u1ea1t   \u0111\u01b0\u1ee3c  \u0111\u1ea1o c\u1ee5\u1ea9n    th\u00e2n",
			"Kh\u00f4ng b\u1eafn   \u0111i t\u1edbi\u0111i\u1ec3m  cu\u1ed1i",
			"Kh\u00f4ng b\u1ecb l\u1eedal\u00e0m   ch\u1ebft  ch\u00e1y  \u0111i t\u1edbi \u0111i\u1ec3m  cu\u1ed1i",
			"Kh\u00f4ng b\u1ecb b\u1eaft c\u00e2u \u0111\u1ee5ng ph\u1ea3i t\u1edbi \u0111i\u1ec3m cu\u1ed1i",
			"\u0110\u1ea1t   \u0111\u01b0\u1ee3c  \u0111\u1ea1o c\u1ee5\u1ea9n    th\u00e2n",
			"Kh\u00f4ng b\u1eafn   \u0111i t\u1edbi\u0111i\u1ec3m  cu\u1ed1i",
			"Ti\u00eau di\u1ec7t t\u1ea5t c\u1ea3 qu\u00e2n \u0111\u1ecbch",
			"Ti\u00eau di\u1ec7t s\u00e0o huy\u1ec7t BOSS"
		};
	/**
	 * One pair per stage: index 2*stageIndex is the start scroll position, and 2*stageIndex+1 is the
	 * position the medal is judged against.
	 */
	public short[] checkpoints =
		{
			532, 1180, 1444, 2764, 0, 2532, 20, 20, 1552, 672, 1200, 456, 0, 0, 0, 28, 32, 32, 8, 16,
			1588, 2036, 0, 1496, 1196, 1644, 124, 916, 916, 1844, 224, 1300, 1296, 1480,
			144, 700, 652, 1504, 2576, 2576
		};  
	Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);	
	int fontHeight = font.getHeight();
	int charWidth = font.stringWidth("Ch\u00fang ta") >> 1;
	
	long frameDelay = 70L;
	int	pendingAction = 0;	
	long lastFrameEnd = 0;
    int paintCount = 0;
	boolean firstPaintPending = true;
	boolean resetPending = true;
	boolean flagA = false;
	boolean exiting = false;

	Image[] images = new Image[113];
	Image aboutImage = null;
	Image[] logoImages = new Image[4];
	
	int currentY2;

	int currentScore = 0;


	int volume = 0;
	int hintCounter;
	boolean cheatEnabled = false;

	int executeState = 0;
	/**
	 * Best stage count recorded for time attack.
	 */
	int bestTimeAttackStages = 0;
	int animEnd = 0;
	
	/**
	 * Best time-attack time in frames. 0 means none recorded.
	 */
	int bestTimeAttackTime = 0;
	/**
	 * Stages reached in the current time-attack run. 8 means all were cleared and the time decides
	 * the record.
	 */
	int timeAttackStages = 0;
	
	boolean isFiring = false;

	int playerIndex = 0;
	/**
	 * Two players with 18 ints each: [14] sprite, [15] sequence, [16] frame, [17] tick.
	 * Per-player record indexed by playerIndex. Index 0 is drawn in the HUD and capped at 99. 1
	 * and 2 are horizontal and vertical position, 3 the movement state, 4 facing (0 or 1), 5 the
	 * pose, 6 the state timer, 10 the mini-map flag, 11 the walking flag, 12 the push direction
	 * (-1 for none) and 13 the count spent by key 128.
	 */
	int playerData[][] = new int[2][ 18 ];
	/**
	 * Index (0 or 1) of the selected weapon slot, toggled by key 64 during play.
	 */
	int activeSlot = 0;
	int weaponSlots[] = new int[2];
	int continueState = 0;
	/**
	 * Sine in steps of 22.5 degrees, scaled by 256. Index 4 (90 degrees) holds 256, and 98 is
	 * about 256 times sin 22.5.
	 */
	short[] sineTable = { 0, 98, 181, 237, 256, 237, 181, 98, 0, -98, -181, -237, -256, -237, -181, -98 };
	int[] animFrames = { 1, -1, 1, -1, -1, -1, -1, 1 };
	int shootingAllowed = 1;
	int[] lineTable = { 1376, 1888, 2048, 2208, 2496, 2560 };
	int[][] layerFirstEntries = new int[9][1];
	int[] levelLimits = { 3088, 21, 0, 33, 4528, 3056, 3568, 2576 };
	int[] spawnTableB = { 3120, 1125, 2040, 1125, 4470, 3090, 3570, 2640 };
	int[] objectCounts = { 108, 84, 112, 112, 140, 144, 272, 124 };
	// 720 ints hold 60 actor records and 135 shorts hold 15 effect records.
	// effects: 9 shorts each, [5] sprite, [6] sequence, [7] frame, [8] tick
	short actionShorts[] = new short[135];
	// actors: 12 ints each, [8] sprite, [9] sequence, [10] frame, [11] tick
	int actionTable[] = new int[720];
	int removedPrev = 0;
	int removedNext = 0;
	int[] atanTable =
		{
			0, 16, 16, 16, 16, 16, 16, 16, 0, 8, 11, 12, 13, 13, 14, 14, 0, 4, 8, 10, 
			11, 12, 12, 13, 0, 3, 5, 8, 9, 10, 11, 11, 0, 2, 4, 6, 8, 9, 10, 10, 0, 2, 
			3, 5, 6, 8, 8,  9, 0, 1, 3, 4, 5, 7, 8, 8, 0, 1, 2, 4, 5, 6, 7, 8
		};
	int[] secretKeySequence =
		{1, 1, 2, 2, 4, 8, 4, 8, 64, 128};
	int lastSound;
	int curSound;
	boolean musicStopped = true;
	
	/**
	 * Both tables are indexed by levelType and pair each level's stage track with its boss track.
	 */
	short[] musicBossTrack = { 4, 5, 6, 5, 7, 8, 4, 9 };
	short[] musicStageTrack = { 13, 14, 15, 14, 16, 17, 13, 18 };	
	boolean paused = false;
	/**
	 * Pause menu cursor, 0-4.
	 */
	int pauseCursor = 0;
	/**
	 * Pause page: 0 is the menu, 1 shows image 9 full screen, 2 and 3 are confirmation pages.
	 */
	int pausePage = 0;
	
	boolean isShaking = false;
	int altSpeed = 0; 
	int endingPhase = 0;
	/**
	 * Number of stages the map can pick from, 1 to 8. It is the modulus for cursor wrap and bounds
	 * markerPositions.
	 */
	int currentLevel = 1;
	/**
	 * Cursor (0 or 1) of the state 5 menu.
	 */
	int gameOverCursor = 0;
	/**
	 * One-shot flags for the stage type 0 banners. Each banner shows once per flag.
	 */
	boolean bossDefeated[] = { false, false, false, false, false, false };
	boolean bannerShowing = false;
	int alertIndex = 0;
	int bombTimer = 0;
	int animTimer = 0;
	int pendingKey = 0;

	SpriteAtlas actors[] = new SpriteAtlas[67];
	
    int shakeOffsetX = 0;
	int shakeOffsetY = 0;

	int bossSpeed = -6;
	int flag1 = 8;
	int bossFlags = 0;
	int bossStep = -1;
	int snowDrift = 1;
	int hudTick = 0;
	int hudFrame = 0;

	
	/**
	 * Returns null on any failure, which is why every draw and update checks its actors[] slot.
	 * With decodeAll set, every palette is decoded up front and the raw pixel data is dropped to free
	 * heap.
	 */
	public SpriteAtlas loadSprite( String path, boolean decodeAll )
    {
        SpriteAtlas atlas = null;
		
        try
        {
			atlas = new SpriteAtlas( );
			atlas.load( readPrefixedBytes( path ), 0 );
			
			if ( decodeAll )
			{
				int i;
				
				for ( i = 0; i < atlas.getPaletteCount( ); ++i )
				{
					atlas.decodeFrames( i, -1, -1 );
				}
				
				atlas.pixels = null;
				
				System.gc( );
			}
        }
        catch ( Exception e )
        {
            e.printStackTrace( );
            return null;
        }
		
        return atlas;
    }

	/**
	 * Maps the actor type in slot 0 to an atlas index in actors[] and stores it in slot 8. Types
	 * not listed fall back to atlas 0.
	 */
	public void assignActorSprite(int index)
	{
		int spriteId = 0;
		
		switch (actionTable[ index * 12 + 0 ])
		{
			case  0 : spriteId = 13; break;
			case  1 : spriteId = 14; break;
			case  2 : spriteId = 12; break;
			case  3 : spriteId =  1; break;
			case  4 : spriteId =  8; break;
			case  7 : spriteId =  2; break;
			case  8 : spriteId = 55; break;
			case  9 : spriteId = 27; break;
			case 10 : spriteId = 15; break;
			case 11 : spriteId = 16; break;
			case 14 : spriteId = 23; break;
			case 15 : spriteId = 26; break;
			case 16 : spriteId =  6; break;
			case 17 : spriteId = 25; break;
			case 18 : spriteId = 43; break;  
			case 19 : spriteId = 44; break; 
			case 20 : spriteId = 45; break;
			case 21 : spriteId = 17; break;
			case 22 : spriteId = 18; break;
			case 23 : spriteId = 46; break;
			case 24 : spriteId = 47; break;  
			case 25 : spriteId = 48; break;
			case 26 : spriteId = 56; break;
			case 27 : spriteId = 20; break;
			case 29 : spriteId = 54; break;
			case 30 : spriteId = 62; break;
			case 31 : spriteId = 63; break;
			case 32 : spriteId = 60; break;
			case 33 : spriteId = 61; break;
			case 34 : spriteId = 66; break;			
			case 35 : spriteId = 64; break;			
			case 36 : spriteId = 65; break;			
			case 38 : spriteId = 49; break;
			case 39 : spriteId = 50; break;
			case 40 : spriteId = 51; break;
			case 41 : spriteId = 53; break;
			case 42 : spriteId = 52; break;
			case 44 : spriteId = 57; break;
			case 46 : spriteId = 58; break;
			case 47 : spriteId = 59; break;
			case 49 : spriteId = 32; break;
			case 50 : spriteId = 33; break;  
			case 52 : spriteId = 31; break;
			case 53 : spriteId = 31; break;
			case 54 : spriteId = 34; break;
			case 55 : spriteId = 34; break;
			case 56 : spriteId = 37; break;
			case 57 : spriteId = 38; break;
			case 58 :  
			case 59 :  
			case 60 : spriteId = 29; break;
			case 62 : spriteId = 31; break;			
			case 63 : spriteId = 39; break;
			case 64 : spriteId = 40; break;
			case 66 : spriteId = 24; break;
			case 67 : spriteId =  7; break;
			case 68 : spriteId = 35; break;
			case 69 : spriteId = 35; break;
			case 70 : spriteId = 19; break;
			case 71 : spriteId = 41; break;
			case 72 : spriteId = 42; break;
			case 73 : spriteId = 9; break;	
			case 74 : spriteId = 11; break;					
		}
		
		actionTable[ index * 12 + 8 ] = spriteId;
	}
	
	/**
	 * Out-of-range indices are ignored. Setting the sequence already playing does not restart it,
	 * so this can be called every frame.
	 */
	public void setAnimSequence( int index, int animIndex )
	{
		if ( animIndex < 0 || animIndex >= actors[ actionTable[ index * 12 + 8 ] ].getPointTotal( ) )
		{
			return;
		}
		
		if ( animIndex != actionTable[ index * 12 + 9 ] )
		{
			actionTable[ index * 12 + 9 ] = animIndex;
			actionTable[ index * 12 + 10 ] = 0;
			actionTable[ index * 12 + 11 ] = 0;
		}
	}
	
	/**
	 * The palette belongs to the shared atlas in actors[], so the change shows on every record
	 * that uses the same sprite id.
	 */
	public void setActorPalette( int index, int paletteIndex )
	{
		if ( paletteIndex < 0 || paletteIndex >= actors[ actionTable[ index * 12 + 8 ] ].getPaletteCount( ) )
		{
			return;
		}
		
		actors[ actionTable[ index * 12 + 8 ] ].setPalette( paletteIndex );
	}
	
	/**
	 * True only on the sequence's last frame and, for a timed frame, on its final tick (length 4
	 * means tick 3, the highest value updateAnim leaves there). A zero-length last frame counts as
	 * ended at once.
	 */
	public boolean isAnimEnd( int index )
	{
		if ( actionTable[ index * 12 + 10 ] != actors[ actionTable[ index * 12 + 8 ] ].getPartPointCount( actionTable[ index * 12 + 9 ] ) - 1 )
		{
			return false;
		}
		
		int length = actors[ actionTable[ index * 12 + 8 ] ].getPointValue( actionTable[ index * 12 + 9 ], actionTable[ index * 12 + 10 ] );
		
		if ( length != 0 && actionTable[ index * 12 + 11 ] != length - 1 )
		{
			return false;
		}
		
		return true;
	}

	/**
	 * Advances the actor's frame by one tick. A frame whose duration is N stays for N calls, then
	 * moves on; after the last frame the sequence wraps to 0. For example, duration 3 gives ticks
	 * 1, 2, 3, then a reset to 0 with the next frame. A duration of 0 holds the frame forever, and
	 * a negative tick freezes it. Paused, banner or result screens stop every animation.
	 */
	void updateAnim( int index )
	{
		if ( paused || bannerShowing || actors[ actionTable[ index * 12 + 8 ] ] == null || hasResult( ) )
		{
			return;
		}

		if ( actionTable[ index * 12 + 11 ] < 0 )
		{
			return;
		}

		int current = actors[ actionTable[ index * 12 + 8 ] ].getPointValue( actionTable[ index * 12 + 9 ], actionTable[ index * 12 + 10 ] );

		if ( current == 0 )
		{
			return;
		}
		
		actionTable[ index * 12 + 11 ]++;
		
		if ( current <= actionTable[ index * 12 + 11 ] )
		{
			actionTable[ index * 12 + 11 ] = 0;
			actionTable[ index * 12 + 10 ]++;
			
			if ( actionTable[ index * 12 + 10 ] >= actors[ actionTable[ index * 12 + 8 ] ].getPartPointCount( actionTable[ index * 12 + 9 ] ) )
			{
				actionTable[ index * 12 + 10 ] = 0;
			}
		}
	}
	
	/**
	 * Adds the centering offset, so x and y are in 240x320 layout coordinates. The bounds methods
	 * add no offset, so hit boxes stay in layout space.
	 */
	void drawObject( Graphics g, int index, int x, int y, int transform )
    {
		if ( actors[ actionTable[ index * 12 + 8 ] ] == null )
		{
			return;
		}

		x += offsetX;
		y += offsetY;

		actors[ actionTable[ index * 12 + 8 ] ].drawPoint( g, actionTable[ index * 12 + 9 ], actionTable[ index * 12 + 10 ], x, y, transform );
    }
	
	void drawActorFrame( Graphics g, int index, int frame, int x, int y, int transform )
    {
		if ( actors[ actionTable[ index * 12 + 8 ] ] == null )
		{
			return;
		}

		x += offsetX;
		y += offsetY;

		actors[ actionTable[ index * 12 + 8 ] ].drawFrame( g, frame, x, y, transform );
    }

	/**
	 * rect holds two corners, both shifted by x and y. It is left unchanged when the atlas is
	 * missing, so callers should not reuse a stale rect.
	 */
	public void getObjectBounds( int[] rect, int index, int x, int y, int oX, int oY )
	{
		if ( actors[ actionTable[ index * 12 + 8 ] ] == null )
		{
			return;
		}
		
		actors[ actionTable[ index * 12 + 8 ] ].computePointBox( rect, actionTable[ index * 12 + 9 ], actionTable[ index * 12 + 10 ], 0, 0, oX, oY );
		
		rect[ 0 ] += x;
		rect[ 1 ] += y;
		rect[ 2 ] += x;
		rect[ 3 ] += y;
	}

	/**
	 * Measures one given frame of the atlas rather than the index's current sequence frame.
	 */
	public void getSpriteBounds( int[] rect, int index, int frame, int x, int y, int oX, int oY )
	{
		if ( actors[ actionTable[ index * 12 + 8 ] ] == null )
		{
			return;
		}

		actors[ actionTable[ index * 12 + 8 ] ].computePartBox( rect, frame, 0, 0, oX, 0, 0, oY );

		rect[ 0 ] += x;
		rect[ 1 ] += y;
		rect[ 2 ] += x;
		rect[ 3 ] += y;
	}
	
	public void setEffectSequence( int index, int animIndex )
	{
		if ( animIndex < 0 || animIndex >= actors[ actionShorts[ index * 9 + 5 ] ].getPointTotal( ) )
		{
			return;
		}
		
		if ( animIndex != actionShorts[ index * 9 + 6 ] )
		{
			actionShorts[ index * 9 + 6 ] = (short)animIndex;
			actionShorts[ index * 9 + 7 ] = 0;
			actionShorts[ index * 9 + 8 ] = 0;
		}
	}
	
	public boolean isEffectAnimEnd( int index )
	{
		if ( actionShorts[ index * 9 + 7 ] != actors[ actionShorts[ index * 9 + 5 ] ].getPartPointCount( actionShorts[ index * 9 + 6 ] ) - 1 )
		{
			return false;
		}
		
		int length = actors[ actionShorts[ index * 9 + 5 ] ].getPointValue( actionShorts[ index * 9 + 6 ], actionShorts[ index * 9 + 7 ] );
		
		if ( length != 0 && actionShorts[ index * 9 + 8 ] != length - 1 )
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Advances an effect record's animation by the same rules as updateAnim, using the short
	 * fields 5 to 8.
	 */
	void updateEffectAnim( int index )
	{
		if ( paused || bannerShowing || actors[ actionShorts[ index * 9 + 5 ] ] == null || hasResult( ) )
		{
			return;
		}

		if ( actionShorts[ index * 9 + 8 ] < 0 )
		{
			return;
		}

		int current = actors[ actionShorts[ index * 9 + 5 ] ].getPointValue( actionShorts[ index * 9 + 6 ], actionShorts[ index * 9 + 7 ] );

		if ( current == 0 )
		{
			return;
		}
		
		actionShorts[ index * 9 + 8 ]++;
		
		if ( current <= actionShorts[ index * 9 + 8 ] )
		{
			actionShorts[ index * 9 + 8 ] = 0;
			actionShorts[ index * 9 + 7 ]++;
			
			if ( actionShorts[ index * 9 + 7 ] >= actors[ actionShorts[ index * 9 + 5 ] ].getPartPointCount( actionShorts[ index * 9 + 6 ] ) )
			{
				actionShorts[ index * 9 + 7 ] = 0;
			}
		}
	}

	void drawEffect( Graphics g, int index, int x, int y, int transform )
    {
		if ( actors[ actionShorts[ index * 9 + 5 ] ] == null )
		{
			return;
		}

		x += offsetX;
		y += offsetY;

		actors[ actionShorts[ index * 9 + 5 ] ].drawPoint( g, actionShorts[ index * 9 + 6 ], actionShorts[ index * 9 + 7 ], x, y, transform );
    }
	
	void drawSprite( Graphics g, int spriteIndex, int spriteFrame, int x, int y, int transform )
    {
		if ( actors[ spriteIndex ] == null )
		{
			return;
		}

		actors[ spriteIndex ].drawFrame( g, spriteFrame, x + offsetX, y + offsetY, transform );
    }
	
	public void setPlayerSequence( int index, int animIndex )
	{
		if ( animIndex < 0 || animIndex >= actors[ playerData[ index ][ 14 ] ].getPointTotal( ) )
		{
			return;
		}
		
		if ( animIndex != playerData[ index ][ 15 ] )
		{
			playerData[ index ][ 15 ] = animIndex;
			playerData[ index ][ 16 ] = 0;
			playerData[ index ][ 17 ] = 0;
		}
	}
	
	/**
	 * Same tick rule as updateAnim, applied to playerData fields 14 to 17.
	 */
	void updatePlayerAnim( int index )
	{
		if ( paused || bannerShowing || actors[ playerData[ index ][ 14 ] ] == null || hasResult( ) )
		{
			return;
		}

		if ( playerData[ index ][ 17 ] < 0 )
		{
			return;
		}

		int current = actors[ playerData[ index ][ 14 ] ].getPointValue( playerData[ index ][ 15 ], playerData[ index ][ 16 ] );

		if ( current == 0 )
		{
			return;
		}
		
		playerData[ index ][ 17 ]++;
		
		if ( current <= playerData[ index ][ 17 ] )
		{
			playerData[ index ][ 17 ] = 0;
			playerData[ index ][ 16 ]++;
			
			if ( playerData[ index ][ 16 ] >= actors[ playerData[ index ][ 14 ] ].getPartPointCount( playerData[ index ][ 15 ] ) )
			{
				playerData[ index ][ 16 ] = 0;
			}
		}
	}

	void drawPlayerAnim( Graphics g, int index, int x, int y, int transform )
    {
		if ( actors[ playerData[ index ][ 14 ] ] == null )
		{
			return;
		}

		x += offsetX;
		y += offsetY;

		actors[ playerData[ index ][ 14 ] ].drawPoint( g, playerData[ index ][ 15 ], playerData[ index ][ 16 ], x, y, transform );
    }
	
	void drawPlayerFrame( Graphics g, int index, int frame, int x, int y, int transform )
    {
		if ( actors[ playerData[ index ][ 14 ] ] == null )
		{
			return;
		}

		x += offsetX;
		y += offsetY;

		actors[ playerData[ index ][ 14 ] ].drawFrame( g, frame, x, y, transform );
    }

	public void getPlayerBounds( int[] rect, int index, int x, int y, int oX, int oY )
	{
		if ( actors[ playerData[ index ][ 14 ] ] == null )
		{
			return;
		}
		
		actors[ playerData[ index ][ 14 ] ].computePointBox( rect, playerData[ index ][ 15 ], playerData[ index ][ 16 ], 0, 0, oX, oY );
		
		rect[ 0 ] += x;
		rect[ 1 ] += y;
		rect[ 2 ] += x;
		rect[ 3 ] += y;
	}
	
	/**
	 * Unlike the object draw methods, no centering offset is added here; x and y are used as
	 * given.
	 */
	void drawHud( Graphics g, int x, int y )
	{
		if ( actors[ 10 ] == null )
		{
			return;
		}

		actors[ 10 ].drawPoint( g, 0, hudFrame, x, y, 0 );
	}

	/**
	 * Animates sequence 0 of atlas 10 with hudFrame as the frame and hudTick as the tick,
	 * following the same rule as updateAnim.
	 */
	void updateHud( )
	{
		if ( paused || bannerShowing || actors[ 10 ] == null || hasResult( ) )
		{
			return;
		}

		if ( hudTick < 0 )
		{
			return;
		}

		int current = actors[ 10 ].getPointValue( 0, hudFrame );

		if ( current == 0 )
		{
			return;
		}
		
		hudTick++;
		
		if ( current <= hudTick )
		{
			hudTick = 0;
			hudFrame++;
			
			if ( hudFrame >= actors[ 10 ].getPartPointCount( 0 ) )
			{
				hudFrame = 0;
			}
		}
	}
	
	public void setNextMusic( int nextMusicID )
	{
		nextSound = nextMusicID;
	}

    public void checkMusic( )
    {
        if ( curSound >= 0 )
        {
        	stopMusic( );
        }
    }
	
	/**
	 * Setting curSound to -1 marks that nothing is playing, and checkMusic relies on that. A
	 * realized player is only prefetched here, not stopped.
	 */
	public void stopMusic( )
	{
		try
		{
			if ( curSound != -1 )
			{
				if ( musicPlayer.getState( ) == Player.STARTED )
				{
					musicPlayer.stop( );
					musicPlayer.deallocate( );
				}
				else if ( musicPlayer.getState( ) == Player.REALIZED )
				{
					musicPlayer.prefetch( );
				}
			}
			
			System.gc( );
			
			curSound = -1;
		}
		catch ( Exception e )
		{
			
		}
	}
	
    /**
     * Does nothing but clear nextSound when volume is 0. curSound is taken from nextSound, not
     * from id, so setNextMusic must run first or curSound records the wrong track. Any exception
     * is swallowed, which leaves the previous curSound in place.
     */
    public void playMusic( int id )
    {
    	try
    	{
	        if (volume > 0)
	        {
	            if ( musicPlayer != null )
	            {
	            	if ( musicPlayer.getState( ) == Player.STARTED )
	            	{
	            		musicPlayer.stop( );
	            		musicPlayer.deallocate( );
	            		musicPlayer.close( );

	            		musicPlayer = null;
	            	}	            	
	            	else
	            	{
	            		musicPlayer.close( );

	            		musicPlayer = null;
	            	}
	            }
	            
				System.gc( );

	        	dataStream = this.getClass( ).getResourceAsStream( "/s" + id );
	    		musicPlayer = Manager.createPlayer( dataStream, "audio/midi" );
	        	musicPlayer.realize( );
	            musicPlayer.prefetch( );
	            
	            dataStream.close( );
	            dataStream = null;
	            
	            // these tracks loop; the others report their end
	            if ( ( id >= 4 && id <= 9 ) || id == 19 )
	            {
	                musicPlayer.setLoopCount( -1 );
	            }
	            else
	            {
	            	musicPlayer.addPlayerListener( this );
	            }
	
	            musicStopped = false;

				// Volume is set before start so the track never begins at the device's default
				// level.
				applyVolume( );
	            musicPlayer.start( );
	            
	            curSound = nextSound;
	        }
	        
	        nextSound = -1;
    	}
    	catch ( Exception e )
    	{
    		
    	}
    }
    
    /**
     * Only events from the current player count, because a player replaced in playMusic can still
     * deliver a late END_OF_MEDIA. When a stage track (13 to 18) ends while gameState is 7 and
     * nothing is queued, the boss track for the same levelType is queued. The end of tracks 0, 1,
     * 2 or 11 sets musicStopped.
     */
    public void playerUpdate( final Player player, final String s, final Object o )
    {
        if ( player != musicPlayer )
        {
            return;
        }
        
    	if ( s == PlayerListener.END_OF_MEDIA )
        {
            if ( curSound >= 13 && curSound <= 18 && nextSound == -1 && gameState == 7 )
            {
            	setNextMusic( musicBossTrack[ levelType ] );
            }
            else if ( curSound == 0 || curSound == 1 || curSound == 2 || curSound == 11 ) 
            {
                musicStopped = true;
            }
        }
    }

	/**
	 * Maps volume to a percentage: 1 gives 33, 2 gives 66, 3 gives 100. A volume of 0 leaves the
	 * volume untouched, matching playMusic, which plays nothing then.
	 */
	public void applyVolume( )
	{
		if ( volume == 0 )
		{
			return;
		}
		
		try
		{
			VolumeControl vc = ( VolumeControl )musicPlayer.getControl( "VolumeControl" );
			vc.setLevel( volume * 100 / 3 );
		}
		catch ( Exception e )
		{
			
		}
	}

    public GameScreen( Contra_I g )
    {
		midlet2 = g;

		screenWidth = this.getWidth();
		screenHeight = this.getHeight( );
		// The layout is built for 240x320 and centered on larger screens. For example, 360x640
		// gives offsets 60 and 160. Smaller screens get 0 and draw from the corner.
		if(screenWidth>=240){
			offsetX=(screenWidth-240)/2;
		}
		else{offsetX=0;}
		if(screenHeight>=320){
			offsetY=(screenHeight-320)/2;
		}
		else{offsetY=0;}
		firstPaintPending = true;
		resetPending = true;
		random = new Random(System.currentTimeMillis());
		shop = new ShopScreen( g ,this);
    }

    /**
     * Resetting lastFrameEnd keeps the time spent before this reset out of the next frame's
     * timing. The clip is widened back to the full screen, so bufferGraphics must already exist.
     */
    private void resetForFirstFrame()
	{
		lastFrameEnd = System.currentTimeMillis();
		gameState = 0;
		stateChanged = true;
		stateTimer = 0;
		frame = 0;
		curSound = -1;
		nextSound = -1;
		bufferGraphics.setClip( 0, 0, screenWidth, screenHeight );
	}
    static boolean finished = false;
    public Image image;



    int highScore;

    // bit mask of the keys currently held down
    int keysHeld;

    byte[] data;
    boolean fired;

    public void run() {
        try {
            while (true) {
                if (quitRequested) {
                    midlet2.notifyDestroyed();
                    return;
                }
                // A shared flag set outside this thread triggers one handleInterruption(), then is cleared.
                if (Contra_I.m_Pause) {
                    handleInterruption();
                    Contra_I.m_Pause = false;
                }

                // Once finished, drawing stops but updateState() keeps running.
                if (!finished) {
                    repaint();
                    if (!firstPaintPending) {
                        // Waits for paint to complete; skipped while firstPaintPending so the loop does not
                        // block on it.
                        serviceRepaints();
                    }
                }

                updateState();
            }
        } catch (Exception e) {
            // Any exception ends the game thread and shows its text on a plain form instead.
            Form form = new Form("Ex");
            StringItem item = new StringItem("content", "null");
            item.setText(e.toString());
            form.append(item);
            Display.getDisplay(midlet2).setCurrent(form);
            return;
        }
    }

    public void showNotify() {
        handleInterruption();
    }

    public void hideNotify() {
        handleInterruption();
    }

    public void keyPressed(int key) {
        // Keys that handleKey consumes never enter the held mask.
        if (!handleKey(key)) {
             keysHeld |= mapKeyCode(key);
        }
    }

    public void keyReleased(int key) {
        if (key == 0) {
            return;
        } else {
             // Clears every bit the key maps to, so releasing 1 (up+left) clears up even if 2 is
             // still held.
             keysHeld = keysHeld & (mapKeyCode(key) ^ 0xFFFFFFFF);
        }
    }

    // maps a key code to the bit mask of directions and buttons it stands for
    private int mapKeyCode(int key) {
        int result = 0;
        if (key == 0) {
            return 0;
        } else {
            // Bits: 1 up, 2 down, 4 left, 8 right, 16 fire. Keys 1, 3, 7 and 9 set two bits, e.g.
            // 3 gives 1+8 = 9.
            switch (key) {
                case -7: {
                    result = 512;
                    break;
                }
                case -6: {
                    result = 256;
                    break;
                }
                case KEY_POUND: {
                    result = 128;
                    break;
                }
                case KEY_STAR: {
                    result = 64;
                    break;
                }
                case KEY_NUM0: {
                    result = 32;
                    break;
                }
                case KEY_NUM1: {
                    result = 1 + 4;
                    break;
                }
                case KEY_NUM2: {
                    result = 1;
                    break;
                }
                case KEY_NUM3: {
                    result = 1 + 8;
                    break;
                }
                case KEY_NUM4: {
                    result = 4;
                    break;
                }
                case KEY_NUM5: {
                    result = 16;
                    break;
                }
                case KEY_NUM6: {
                    result = 8;
                    break;
                }
                case KEY_NUM7: {
                    result = 4 + 2;
                    break;
                }
                case KEY_NUM8: {
                    result = 2;
                    break;
                }
                case KEY_NUM9: {
                    result = 8 + 2;
                    break;
                }
                default: {
                    // Keys with no game action map to 0, as does a failing getGameAction.
                    try {
                        result = getGameAction(key);
                        switch (result) {
                            case FIRE: {
                                result = 16;
                                break;
                            }
                            case UP: {
                                result = 1;
                                break;
                            }
                            case DOWN: {
                                result = 2;
                                break;
                            }
                            case LEFT: {
                                result = 4;
                                break;
                            }
                            case RIGHT: {
                                result = 8;
                                break;
                            }
                            default: {
                                result = 0;
                                break;
                            }
                        }
                        break;
                    } catch (Exception e) {
                        result = 0;
                        break;
                    }
                }
            }
        }

        return result;
    }

    public boolean consumeKey(int keyCode, boolean release) {
        // True if any bit of keyCode is held. With release set, those bits are cleared, so the
        // next call is false until the key is pressed again.
        if ((keysHeld & keyCode) != 0) {
            if (release) {
                keysHeld &= keyCode ^ 0xFFFFFFFF;
            }
            return true;
        }
        return false;
    }

    public void clearKeys() {
        keysHeld = 0;
    }

    public void saveGame() {
        try {
            // Fails with no save if the store does not exist yet, because it is opened without
            // create; loadGame is what creates it.
            RecordStore store = RecordStore.openRecordStore("contra1n",
                    false);

            // Record layout: byte 0 is 0x01, bytes 1-4 highScore big-endian, 5-7 one byte each,
            // 8-11 bestTimeAttackTime big-endian, 12-17 the six boss flags, 18 the cheat flag. For example,
            // 20000 is 0x00004E20, stored as 00 00 4E 20.
            byte[] buffer = new byte[19];

            buffer[0] = 0x01;
            buffer[1] = (byte) ((highScore & 0xFF000000) >> 24);
            buffer[2] = (byte) ((highScore & 0x00FF0000) >> 16);
            buffer[3] = (byte) ((highScore & 0x0000FF00) >> 8);
            buffer[4] = (byte) (highScore & 0x000000FF);

            // Single bytes only round-trip values from -128 to 127.
            buffer[5] = (byte) currentLevel;
            buffer[6] = (byte) volume;
            buffer[7] = (byte) bestTimeAttackStages;

            buffer[8] = (byte) ((bestTimeAttackTime & 0xFF000000) >> 24);
            buffer[9] = (byte) ((bestTimeAttackTime & 0x00FF0000) >> 16);
            buffer[10] = (byte) ((bestTimeAttackTime & 0x0000FF00) >> 8);
            buffer[11] = (byte) (bestTimeAttackTime & 0x000000FF);

            // bossDefeated must hold at least six entries, here and in loadGame.
            buffer[12] = bossDefeated[0] ? (byte) 1 : (byte) 0;
            buffer[13] = bossDefeated[1] ? (byte) 1 : (byte) 0;
            buffer[14] = bossDefeated[2] ? (byte) 1 : (byte) 0;
            buffer[15] = bossDefeated[3] ? (byte) 1 : (byte) 0;
            buffer[16] = bossDefeated[4] ? (byte) 1 : (byte) 0;
            buffer[17] = bossDefeated[5] ? (byte) 1 : (byte) 0;

            buffer[18] = cheatEnabled ? (byte) 1 : (byte) 0;

            // Overwrites record 1, which the first addRecord in loadGame created. Any failure is
            // swallowed, so a save can be lost silently; the store is closed either way.
            try {
                store.setRecord(1, buffer, 0, 19);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception r) {
        }
    }

    public void loadGame() {
        try {
            RecordStore store;
            // Creating the store here lets saveGame open it later without create.
            store = RecordStore.openRecordStore("contra1n", true);

            // First run: set defaults in memory and write an initial record, then return without
            // reading anything back.
            if (store.getNumRecords() == 0) {
                highScore = 20000;
                currentLevel = 1;
                volume = 1;
                bestTimeAttackStages = 0;
                bestTimeAttackTime = 0;
                cheatEnabled = false;

                byte[] defaults;
                defaults = new byte[19];

                defaults[0] = 0x01;

                defaults[1] = (byte) ((highScore & 0xFF000000) >> 24);
                defaults[2] = (byte) ((highScore & 0x00FF0000) >> 16);
                defaults[3] = (byte) ((highScore & 0x0000FF00) >> 8);
                defaults[4] = (byte) (highScore & 0x000000FF);

                defaults[5] = 1;

                defaults[6] = 1;

                defaults[7] = 0;
                defaults[8] = 0;
                defaults[9] = 0;
                defaults[10] = 0;
                defaults[11] = 0;

                defaults[12] = 0;
                defaults[13] = 0;
                defaults[14] = 0;
                defaults[15] = 0;
                defaults[16] = 0;
                defaults[17] = 0;

                defaults[18] = 0;

                try {
                    store.addRecord(defaults, 0, defaults.length);
                } finally {
                    store.closeRecordStore();
                }
                return;
            }

            // Assumes the record has all 19 bytes. A shorter one throws part way through, and the
            // exception is swallowed, leaving only the earlier fields loaded.
            byte[] buffer;
            try {
                buffer = store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }

            // Masking with 0xFF stops sign extension, so stored byte 0xC8 adds 200, not -56.
            highScore = ((0xFF & buffer[1]) << 24)
                    + ((0xFF & buffer[2]) << 16)
                    + ((0xFF & buffer[3]) << 8)
                    + (0xFF & buffer[4]);

            currentLevel = buffer[5];

            volume = buffer[6];

            bestTimeAttackStages = buffer[7];

            bestTimeAttackTime = ((0xFF & buffer[8]) << 24)
                    + ((0xFF & buffer[9]) << 16)
                    + ((0xFF & buffer[10]) << 8)
                    + (0xFF & buffer[11]);

            // Only exactly 1 counts as true; any other byte value reads as false.
            bossDefeated[0] = buffer[12] == 1 ? true : false;
            bossDefeated[1] = buffer[13] == 1 ? true : false;
            bossDefeated[2] = buffer[14] == 1 ? true : false;
            bossDefeated[3] = buffer[15] == 1 ? true : false;
            bossDefeated[4] = buffer[16] == 1 ? true : false;
            bossDefeated[5] = buffer[17] == 1 ? true : false;

            cheatEnabled = buffer[18] == 1;
        } catch (Exception e) {
        }
    }
    public String[] textLines;
    public Image splashImage;
    public int bonusScore;
    public int extraValue;
    public String[] messageLines;
    public int hudValue;
    int savedOffsetX;
    int savedOffsetY;
    int endingOriginX;
    int endingOriginY;
    boolean specialActive;
    long lastPaintTime;
    int crosshairAccX;
    int crosshairAccY;
    int crosshairSteps;
    boolean stageFlag;
    /**
     * Number of stages cleared. Every 4 shorten the spawn period spawnPeriod by 8 frames.
     */
    int stagesCleared;
    /**
     * Frame count of the current time-attack run, shown at 71 ms per frame.
     */
    int timeAttackTime;
    boolean newRecord;
    int loadStep;
    int[] markers;
    int enemyCount;
    /**
     * True when the map screen lets the player choose a stage. False passes straight on to loading
     * after 30 frames.
     */
    boolean stageSelectable;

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
            this.bufferGraphics.setFont(font);
            backGraphics = this.bufferGraphics;
            if (firstPaintPending) {
                firstPaintPending = false;
            }
            if (resetPending) {
                resetForFirstFrame();
                resetPending = false;
            }
            // Music requested by setNextMusic is started here, so a request made while one paint
            // runs takes effect at the start of the next paint.
            if (nextSound >= 0) {
                checkMusic();
                playMusic(nextSound);
            }
            screenWidth = getWidth();
            screenHeight = getHeight();
            // Centers the 240x320 layout. A 360x640 screen gives offsets 60 and 160. Smaller
            // screens get 0 and are clipped on the right or bottom.
            if (screenWidth >= 240) {
                offsetX = (screenWidth - 240) / 2;
            } else {
                offsetX = 0;
            }
            if (screenHeight >= 320) {
                offsetY = (screenHeight - 320) / 2;
            } else {
                offsetY = 0;
            }
            shop.screenWidth = getWidth();
            shop.screenHeight = getHeight();
            // landscape orientation is not supported
            if (getWidth() > getHeight()) {
                this.bufferGraphics.setColor(0, 0, 0);
                this.bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
                this.bufferGraphics.setColor(255, 255, 255);
                this.bufferGraphics.drawString("vốn trò chơi không ủng hộ hoành bình mô thức ,",
                        (getWidth() - font.stringWidth("vốn trò chơi không ủng hộ hoành bình mô thức ,")) / 2,
                        getHeight() / 2 - fontHeight, 0);
                this.bufferGraphics.drawString("xin/mời ở thụ bình mô thức hạ du hí !",
                        (getWidth() - font.stringWidth("xin/mời ở thụ bình mô thức hạ du hí !")) / 2,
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
            this.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
            this.bufferGraphics.fillRect(offsetX + (0 - offsetX), offsetY + (0 - offsetY), screenWidth, screenHeight);
            // renderState runs before the state switch, so whatever a state draws lands on top of
            // it.
            renderState(this.bufferGraphics);
            switch (gameState) {
                case -107:
                    if (stateChanged) {
                        initChallengeMenu();
                        stateChanged = false;
                    }
                    drawChallengeMenu(this.bufferGraphics);
                    handleChallengeMenuInput();
                    break;
                case -106:
                    if (stateChanged) {
                        initAchievementImages();
                        stateChanged = false;
                    }
                    handleAchievementInput();
                    // handleAchievementInput can change the state. The rank is drawn only if it did not, so
                    // the new state's art is not overwritten.
                    if (gameState == -106) {
                        drawAchievementScreen(this.bufferGraphics);
                    }
                    break;
                // Start-up hand-off. ShopScreen is told to return to state 9, and this screen then
                // waits in state 100. State 100 has no case here, so meanwhile only renderState and
                // the honor overlay draw.
                case 0:
                    gameState = 9;
                    shop.initShop();
                    shop.initMBox();
                    shop.setReturnState(9);
                    gameState = 100;
                    loadAchievements();
                    loadProgress();
                    stateChanged = true;
                    break;
                case 1: {
                    // Entering the title menu saves the game, frees image slots 10-112, reloads
                    // menu images 0-9 and resets the run values used by a new game.
                    if (stateChanged) {
                        saveGame();
                        setNextMusic(0);
                        releaseResources();
                        for (int i = 10; i < images.length; i++) {
                            images[i] = null;
                        }
                        System.gc();
                        for (int i = 0; i < 10; i++) {
                            loadImage(i, new StringBuffer().append("/menu/p").append(i).append(".png").toString());
                        }
                        cycleIndex = 0;
                        stagesCleared = 0;
                        levelType = 0;
                        // A new run starts index 0 at 10, or at 15 when item 3 is unlocked. The
                        // same rule is repeated where state 5 starts a game.
                        playerData[playerIndex][0] = 10;
                        if (shop.isUnlocked(3)) {
                            playerData[playerIndex][0] += 5;
                        }
                        score = 0;
                        dropping = true;
                        bossAlive = false;
                        // Without item 5 the selected slot and both weapon slots are
                        // cleared. With it they carry over into the new run.
                        if (!shop.isUnlocked(5)) {
                            activeSlot = 0;
                            weaponSlots[0] = 0;
                            weaponSlots[1] = 0;
                        }
                        playerData[playerIndex][13] = 3;
                        timeAttackTime = 0;
                        secretKeyEntered = false;
                        secretKeyProgress = 0;
                        bonusEnabled = false;
                        startedFromFirstStage = false;
                        frame = 0;
                        stateTimer = 0;
                        inputLocked = false;
                        stateChanged = false;
                    }
                    // intro timing: title drops, menu reveals, bar rises
                    int dropTime = 3;
                    int revealTime = 60;
                    int riseTime = 4;
                    // Intro timeline in stateTimer frames: 0-3 the title slides in, 4-63 image 3 is
                    // revealed downward, 64-67 the bottom bar rises, and from 68 the menu takes
                    // input.
                    if (stateTimer <= dropTime) {
                        // At stateTimer 0 the title's top sits at minus its height, fully above the
                        // view. At 3 it reaches y 11, and the later phases draw it at y 6.
                        this.bufferGraphics.drawImage(images[2], offsetX + 0,
                                offsetY + (11 + (-images[2].getHeight() - 11) * (dropTime - stateTimer) / dropTime), 20);
                    } else if (stateTimer <= dropTime + revealTime) {
                        this.bufferGraphics.drawImage(images[2], offsetX + 0, offsetY + 6, 20);
                        // The revealed height grows linearly. At stateTimer 33 it is (33 - 3) / 60 of
                        // image 3, which is half.
                        drawSpriteShifted(this.bufferGraphics, 3, 0, 108, 0, 0, 240,
                                images[3].getHeight() * (stateTimer - dropTime) / revealTime, 0);
                    } else if (stateTimer <= dropTime + revealTime + riseTime) {
                        this.bufferGraphics.drawImage(images[2], offsetX + 0, offsetY + 6, 20);
                        this.bufferGraphics.drawImage(images[3], offsetX + 0, offsetY + 108, 20);
                        // The bar starts 67 px low and closes the gap in 4 frames. At stateTimer 64
                        // the offset is 67 * 3 / 4 = 50, at 67 it is 0 (y 253), and the settled
                        // menu draws it at 258.
                        this.bufferGraphics.drawImage(images[4], offsetX + 0,
                                offsetY + (253 + 67 * (dropTime + revealTime + riseTime - stateTimer) / riseTime), 20);
                        drawRegion(this.bufferGraphics, 6, 180, 261 + 67 * (dropTime + revealTime + riseTime - stateTimer) / riseTime,
                                0, 0, 19, 16, 0);
                        drawRegion(this.bufferGraphics, 6, 41, 261 + 67 * (dropTime + revealTime + riseTime - stateTimer) / riseTime,
                                0, 0, 19, 16, 2);
                        drawRegion(this.bufferGraphics, 5, 85, 260 + 67 * (dropTime + revealTime + riseTime - stateTimer) / riseTime,
                                0, 18 * cycleIndex, 72, 18, 0);
                    } else {
                        this.bufferGraphics.drawImage(images[2], offsetX + 0, offsetY + 6, 20);
                        this.bufferGraphics.drawImage(images[3], offsetX + 0, offsetY + 108, 20);
                        // Three one-pixel rows of image 3, shifted left by 1, 2 and 1 px, move
                        // down one row per frame and wrap at the image height. This gives a
                        // travelling ripple over the static copy.
                        drawSpriteShifted(this.bufferGraphics, 3, -1,
                                108 + (stateTimer - dropTime - revealTime - riseTime) % images[3].getHeight(), 0,
                                (stateTimer - dropTime - revealTime - riseTime) % images[3].getHeight(), 240, 1, 0);
                        drawSpriteShifted(this.bufferGraphics, 3, -2,
                                108 + (stateTimer - dropTime - revealTime - riseTime + 1) % images[3].getHeight(), 0,
                                (stateTimer - dropTime - revealTime - riseTime + 1) % images[3].getHeight(), 240, 1, 0);
                        drawSpriteShifted(this.bufferGraphics, 3, -1,
                                108 + (stateTimer - dropTime - revealTime - riseTime + 2) % images[3].getHeight(), 0,
                                (stateTimer - dropTime - revealTime - riseTime + 2) % images[3].getHeight(), 240, 1, 0);
                        this.bufferGraphics.drawImage(images[4], offsetX + 0, offsetY + 258, 20);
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
                            // Volume icon. (3 - volume) * 18 picks columns right to left:
                            // volume 0 at x 54 and 3 at x 0.
                            drawRegion(this.bufferGraphics, 5, 139, 265, 0 + (3 - volume) * 18, 126, 18, 18, 0);
                        } else {
                            drawRegion(this.bufferGraphics, 5, 85, 265, 0, 18 * cycleIndex, 72, 18, 0);
                        }
                        // This image is placed against the real screen size, not the 240x320
                        // layout. Its top sits four thirds of its height above the bottom edge.
                        this.bufferGraphics.drawImage(images[7], (getWidth() - images[7].getWidth()) / 2,
                                getHeight() - (images[7].getHeight() << 2) / 3, 0);
                    }
                    // Input is read only after the intro. Before that, key 272 jumps stateTimer to
                    // the end of the rise phase, and the increment below then puts it at 68.
                    if (stateTimer > dropTime + revealTime + riseTime) {
                        // secret key sequence
                        if (!secretKeyEntered) {
                            // secretKeyProgress counts how many keys of the 10-entry sequence in
                            // secretKeySequence have matched. A mismatch restarts at 0 and tests the
                            // same input against the first entry, so the key that broke one
                            // attempt can begin the next. A full match sets secretKeyEntered.
                            if (consumeKey(secretKeySequence[secretKeyProgress], true)) {
                                secretKeyProgress++;
                                if (secretKeyProgress == 10) {
                                    secretKeyEntered = true;
                                    secretKeyProgress = 0;
                                }
                            } else if (keysHeld != 0) {
                                secretKeyProgress = 0;
                                if (consumeKey(secretKeySequence[secretKeyProgress], true)) {
                                    secretKeyProgress++;
                                }
                            }
                        }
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
                        if (consumeKey(272, true)) {
                            if (cycleIndex == 0) {
                                // With the sequence done, starting a game sets index 0 to 30
                                // instead of the normal value and clears the sequence, so it
                                // applies to one game only.
                                if (secretKeyEntered) {
                                    playerData[playerIndex][0] = 30;
                                    if (continueState == 0) {
                                        camera = 0;
                                    }
                                    secretKeyProgress = 0;
                                    secretKeyEntered = false;
                                }
                                gameState = 11;
                                stageSelectable = true;
                                timeAttackRun = false;
                                stateChanged = true;
                                inputLocked = false;
                            } else if (cycleIndex == 2 && currentLevel == 8) {
                                gameState = 13;
                                timeAttackRun = true;
                                timeAttackPage = 0;
                                timeAttackTime = 0;
                                timeAttackStages = 0;
                                stateChanged = true;
                            } else if (cycleIndex == 3) {
                                // Difficulty cycles 0-3. Wrapping to 0 calls checkMusic and sets
                                // musicStopped; any other value calls applyVolume. The pause menu
                                // repeats this rule in three places.
                                volume = (volume + 1) % 4;
                                if (volume == 0) {
                                    checkMusic();
                                    musicStopped = true;
                                } else {
                                    applyVolume();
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
                            gameState = -106;
                            stateChanged = true;
                        }
                    } else if (consumeKey(272, true)) {
                        stateTimer = dropTime + revealTime + riseTime;
                    }
                    // stateTimer keeps counting after the intro and drives the ripple offset. frame
                    // wraps at 8 in this menu.
                    stateTimer++;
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
                    this.bufferGraphics.drawImage(images[8], offsetX + 0, offsetY + 0, 20);
                    this.bufferGraphics.drawImage(images[9], offsetX + (240 - images[9].getWidth()) / 2, offsetY + 44, 20);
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
                        gameOverCursor = 0;
                        stateTimer = 0;
                        inputLocked = false;
                        stateChanged = false;
                    }
                    // Two entries. Adding 2 - 1 before the modulo wraps 0 to 1.
                    if (consumeKey(1, true)) {
                        gameOverCursor = (gameOverCursor + 2 - 1) % 2;
                    } else if (consumeKey(2, true)) {
                        gameOverCursor = (gameOverCursor + 1) % 2;
                    } else if ((consumeKey(16, true) || consumeKey(256, true)) && (musicStopped || stateTimer > 100)) {
                        // Entry 0 starts a new game with the same resets as the title menu. Entry
                        // 1 returns to the title, going through the honor screen (state 104) first
                        // if an honor is pending.
                        if (gameOverCursor == 0) {
                            gameState = 11;
                            stageSelectable = false;
                            stagesCleared = 0;
                            playerData[playerIndex][0] = 10;
                            if (shop.isUnlocked(3)) {
                                playerData[playerIndex][0] += 5;
                            }
                            score = 0;
                            dropping = true;
                            bossAlive = false;
                            if (!shop.isUnlocked(5)) {
                                activeSlot = 0;
                                weaponSlots[0] = 0;
                                weaponSlots[1] = 0;
                            }
                            playerData[playerIndex][13] = 3;
                            stateChanged = true;
                        } else if (gameOverCursor == 1) {
                            gameState = 1;
                            stateChanged = true;
                            if (honorPending) {
                                shop.enterResult(totalHonor(), claimTopAchievements(), gameState);
                                gameState = 104;
                                honorPending = false;
                            }
                        }
                    }
                    stateTimer++;
                    frame = (frame + 1) % 8;
                    this.bufferGraphics.drawImage(images[8], offsetX + 0, offsetY + 0, 20);
                    this.bufferGraphics.drawImage(images[0], offsetX + 20, offsetY + 81, 20);
                    drawRegion(this.bufferGraphics, 11, 70, 124, 48, 36, 24, 11, 0);
                    drawNumber(score, 115, 126, 7, 28, 6, 8);
                    drawRegion(this.bufferGraphics, 11, 70, 138, 72, 36, 35, 11, 0);
                    drawNumber(highScore, 115, 140, 7, 28, 6, 8);
                    drawRegion(this.bufferGraphics, 30, 80, 102, 0, 0, 81, 14, 0);
                    drawRegion(this.bufferGraphics, 30, 80, 180, 0, 14, 81, 14, 0);
                    drawRegion(this.bufferGraphics, 30, 80, 220, 0, 28, 81, 14, 0);
                    // The cursor image moves 40 px per entry: y 180 for entry 0, 220 for entry 1.
                    this.bufferGraphics.drawImage(images[15], offsetX + 58, offsetY + (180 + gameOverCursor * 40), 20);
                    drawRegion(this.bufferGraphics, 1, 0, 301, 19, 0, 19, 18, 0);
                    break;
                case 7: {
                    // Stage play. The layout offsets are saved, moved 40 px down to the play field
                    // and shifted by the shake. They are put back near the end of this case,
                    // before the HUD is drawn.
                    savedOffsetX = offsetX;
                    savedOffsetY = offsetY;
                    offsetY += 40;
                    offsetX += shakeOffsetX;
                    offsetY += shakeOffsetY;
                    // Clips to the 240x240 play field so stage layers do not spill into the HUD
                    // above or the bar below.
                    backGraphics.setClip(offsetX + 0, offsetY + 0, 240, 240);
                    updateBonusStage();
                    // Either key dismisses a banner and is used up by it, so the same press opens
                    // neither the pause menu nor the shop. Banner image slot 27 is freed and the game
                    // is saved.
                    if (bannerShowing && (consumeKey(256, true) || consumeKey(512, true))) {
                        updateShake();
                        bannerShowing = false;
                        if (images[27] != null) {
                            images[27] = null;
                        }
                        System.gc();
                        saveGame();
                    }
                    // Opening pause resets the cursor and page, sets musicStopped and calls
                    // checkMusic.
                    if (!cutscene && !paused && consumeKey(256, true)) {
                        paused = true;
                        pauseCursor = 0;
                        pausePage = 0;
                        musicStopped = true;
                        checkMusic();
                    }
                    // The other key hands control to ShopScreen, passing the current state to come
                    // back to, while this screen waits in state 102.
                    if (!cutscene && !paused && consumeKey(512, true)) {
                        checkMusic();
                        shop.enterMenu(gameState);
                        gameState = 102;
                    }
                    if (paused) {
                        // pausePage picks the pause page and pauseCursor runs over 5 entries.
                        // Entry 0 resumes, 1 changes volume, 2 shows image 9, 3 asks to leave
                        // to the title, and 4 asks to quit.
                        switch (pausePage) {
                            case 0:
                                if (consumeKey(1, true)) {
                                    pauseCursor = (pauseCursor + 5 - 1) % 5;
                                } else if (consumeKey(2, true)) {
                                    pauseCursor = (pauseCursor + 1) % 5;
                                }
                                if (pauseCursor == 1) {
                                    if (consumeKey(4, true)) {
                                        volume = (volume - 1 + 4) % 4;
                                        if (volume == 0) {
                                            checkMusic();
                                            musicStopped = true;
                                        } else {
                                            applyVolume();
                                        }
                                        saveGame();
                                    } else if (consumeKey(8, true)) {
                                        volume = (volume + 1) % 4;
                                        if (volume == 0) {
                                            checkMusic();
                                            musicStopped = true;
                                        } else {
                                            applyVolume();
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
                                if (pauseCursor == 0) {
                                    setNextMusic(musicBossTrack[levelType]);
                                    if ((levelType == 1 || levelType == 3) && collisionMap[mapOffsetX] == 4) {
                                        setNextMusic(19);
                                    }
                                    gameState = 7;
                                    paused = false;
                                    break;
                                }
                                if (pauseCursor == 1) {
                                    volume = (volume + 1) % 4;
                                    if (volume == 0) {
                                        checkMusic();
                                        musicStopped = true;
                                    } else {
                                        applyVolume();
                                    }
                                    saveGame();
                                    break;
                                }
                                if (pauseCursor == 2) {
                                    loadImage(9, "/menu/p9.png");
                                    // Image 9 is loaded only for this page and dropped again when
                                    // the page closes.
                                    pausePage = 1;
                                    break;
                                }
                                if (pauseCursor == 3) {
                                    pausePage = 2;
                                    break;
                                }
                                if (pauseCursor == 4) {
                                    pausePage = 3;
                                }
                                break;
                            case 1:
                                if (!consumeKey(512, true) && !consumeKey(256, true) && !consumeKey(16, true)) {
                                    break;
                                }
                                pausePage = 0;
                                images[9] = null;
                                break;
                            case 2:
                                if (consumeKey(256, true)) {
                                    gameState = 1;
                                    stateChanged = true;
                                    paused = false;
                                    if (honorPending) {
                                        shop.enterResult(totalHonor(), claimTopAchievements(), gameState);
                                        gameState = 104;
                                        honorPending = false;
                                    }
                                }
                                if (consumeKey(512, true)) {
                                    pausePage = 0;
                                }
                                break;
                            case 3:
                                if (consumeKey(256, true)) {
                                    quitRequested = true;
                                    inputLocked = false;
                                    saveGame();
                                }
                                if (consumeKey(512, true)) {
                                    pausePage = 0;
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
                            timeAttackTime++;
                        }
                        // In states 0-5 outside the clear sequence, key 64 toggles the selected
                        // slot and copies its weapon value into index 8. Key 128 spends one of
                        // index 13, sets a 3-frame flash, fires explodeAllSlots(2) and starts a
                        // shake.
                        if (playerData[playerIndex][3] < 6 && !cutscene) {
                            if (consumeKey(64, true)) {
                                activeSlot = (activeSlot + 1) % 2;
                                playerData[playerIndex][8] = weaponSlots[activeSlot];
                            } else if (consumeKey(128, true) && playerData[playerIndex][13] > 0) {
                                bombTimer = 3;
                                explodeAllSlots(2);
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
                                            respawnPlayer();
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
                                respawnPlayer();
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
                                // and resets phase, stateTimer and spawning. Any other room stands
                                // the player at y 176 and sets lockedOn.
                                if (collisionMap[mapOffsetX] % 4 == 0) {
                                    playerData[playerIndex][3] = 3;
                                    playerData[playerIndex][6] = 3;
                                    lockedOn = false;
                                    phase = -1;
                                    stateTimer = -1;
                                    spawnPending = true;
                                    if ((levelType == 1 || levelType == 3) && collisionMap[mapOffsetX] == 4) {
                                        setNextMusic(19);
                                    }
                                } else {
                                    playerData[playerIndex][3] = 0;
                                    playerData[playerIndex][6] = 0;
                                    playerData[playerIndex][2] = 176;
                                    lockedOn = true;
                                    explodeAllSlots(1);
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
                        updateTileCache(55, 256, 128, 8, 16 - mapOffsetX / levelLimits[levelType], 49, layerBack1, bgScroll);
                        drawTiledRow(backGraphics, 55, 0, 0, 256, 128, bgScroll);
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
                                            drawSpriteDefault(layer, tileset, col * 16, row * 16, tile % 16 * 16, tile / 16 * 16, 16, 16);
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
                                            drawSpriteDefault(layer, 51, col * 16, (row + 1) * 16, tile % 16 * 16, tile / 16 * 16, 16, 16);
                                        }
                                    }
                                }
                            } else if (scroll[0] / 16 != scroll[1] / 16) {
                                Graphics layer;
                                (layer = images[imageIndex].getGraphics()).setColor(0, 0, 0);
                                layer.fillRect(scroll[2], 0, 16, height);
                                int col = cols - 1;
                                drawSpriteDefault(layer, 50, scroll[2], 0, scroll[2] % 128, 0, 16, 64);
                                for (int row = 0; row < rows; row++) {
                                    int tile;
                                    if ((tile = tiles[(row + firstRow) * rowLength + col + scroll[0] / 16] & 0xff) != 0
                                            && (tile < 42 || tile > 73)) {
                                        drawSpriteDefault(layer, tileset, scroll[2], row * 16, tile % 16 * 16, tile / 16 * 16, 16, 16);
                                    }
                                }
                                int overlayRows = 3;
                                for (int row = 0; row < overlayRows; row++) {
                                    int tile;
                                    if (col + scroll[0] / 16 < 108 && (tile = layerBack3[row * 108 + col + scroll[0] / 16] & 0xff) != 0) {
                                        tile += 14;
                                        drawSpriteDefault(layer, 51, scroll[2], (row + 1) * 16, tile % 16 * 16, tile / 16 * 16, 16, 16);
                                    }
                                }
                            }
                        }
                        // bgScrollPos is copied before updateTileCache, which may change it.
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
                        updateTileCache(56, 256, 112, 7, 16 - mapOffsetX / levelLimits[levelType], 48, this.bgTiles, this.bgScrollPos);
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
                                            drawSpriteDefault(layer, 51, col * 16, (row + 4) * 16, tile % 16 * 16, tile / 16 * 16, 16, 16);
                                        }
                                    }
                                }
                            } else if (scroll[0] / 16 != scroll[1] / 16) {
                                int overlayRows = 3;
                                int col = cols - 1;
                                for (int row = 0; row < overlayRows; row++) {
                                    int tile;
                                    if (col + scroll[0] / 16 < 108 && (tile = layerBack3[row * 108 + col + scroll[0] / 16] & 0xff) != 0) {
                                        drawSpriteDefault(layer, 51, scroll[2], (row + 4) * 16, tile % 16 * 16, tile / 16 * 16, 16, 16);
                                    }
                                }
                            }
                        }
                        drawTiledRow(backGraphics, 56, 0, 128, 256, 112, this.bgScrollPos);
                        // frame % 8 / 4 is 1 on frames 4-7 of every 8, so layer 57 blinks.
                        if (this.bgScrollPos[0] < 1728 && frame % 8 / 4 > 0) {
                            drawTiledRow(backGraphics, 57, 0, 176, 256, 64, this.bgScrollPos);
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
                                    drawRegionNoFlip(backGraphics, 48, drawX, drawY, sourceX, sourceY, 16, 16);
                                }
                            }
                        }
                        // The nine object layers are drawn in this order, each with its own
                        // layerFirstEntries row, so later layers cover earlier ones.
                        drawObjectLayer(backGraphics, objectLayer0, 39, mapOffsetX, 0, layerFirstEntries[0]);
                        drawObjectLayer(backGraphics, objectLayer1, 39, mapOffsetX, 0, layerFirstEntries[1]);
                        drawObjectLayer(backGraphics, objectLayer2, 39, mapOffsetX, 0, layerFirstEntries[2]);
                        drawObjectLayer(backGraphics, objectLayer3, 39, mapOffsetX, 0, layerFirstEntries[3]);
                        drawObjectLayer(backGraphics, objectLayer4, 39, mapOffsetX, 0, layerFirstEntries[4]);
                        drawObjectLayer(backGraphics, objectLayer5, 39, mapOffsetX, 0, layerFirstEntries[5]);
                        drawObjectLayer(backGraphics, objectLayer6, 39, mapOffsetX, 0, layerFirstEntries[6]);
                        drawObjectLayer(backGraphics, objectLayer7, 39, mapOffsetX, 0, layerFirstEntries[7]);
                        drawObjectLayer(backGraphics, objectLayer8, 39, mapOffsetX, 0, layerFirstEntries[8]);
                        // The end-of-stage images appear once map x 3226 comes within the 256 px
                        // view.
                        if (3226 - mapOffsetX < 256) {
                            backGraphics.drawImage(images[52], offsetX + (3226 - mapOffsetX), offsetY + 32, 20);
                            backGraphics.drawImage(images[54], offsetX + (3226 - mapOffsetX), offsetY + 159, 20);
                            if (cutscene && (!cutscene || completionTimer > 24)) {
                                backGraphics.drawImage(images[53], offsetX + (3248 - mapOffsetX), offsetY + 158, 20);
                            } else {
                                backGraphics.drawImage(images[53], offsetX + (3248 - mapOffsetX), offsetY + 158, 20);
                                backGraphics.drawImage(images[47], offsetX + (3226 - mapOffsetX), offsetY + 150, 20);
                            }
                        }
                    } else if (levelType != 1 && levelType != 3) {
                        // Two cached 240x256 images, 76 and 77, hold alternate animation frames
                        // and swap every 2 frames. Each is built from layerBack1 and bgTiles.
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
                                drawVerticalMapTiles(76, columns, 15, 71, layerBack1, mapOffsetX);
                                drawVerticalMapTiles(76, columns, 15, 70, this.bgTiles, mapOffsetX);
                            } else if (mapOffsetX / 16 != cachedMapOffset / 16) {
                                drawMapRowTiles(76, columns, 15, 71, layerBack1, mapOffsetX, bgOffset);
                                drawMapRowTiles(76, columns, 15, 70, this.bgTiles, mapOffsetX, bgOffset);
                            }
                            if (images[77] == null) {
                                images[77] = Image.createImage(240, 256);
                                Graphics layer;
                                (layer = images[77].getGraphics()).setColor(0, 0, 0);
                                layer.fillRect(0, 0, 240, 256);
                                drawVerticalMapTiles(77, columns, 15, 72, layerBack1, mapOffsetX);
                                drawVerticalMapTiles(77, columns, 15, 70, this.bgTiles, mapOffsetX);
                            } else if (mapOffsetX / 16 != cachedMapOffset / 16) {
                                drawMapRowTiles(77, columns, 15, 72, layerBack1, mapOffsetX, bgOffset);
                                drawMapRowTiles(77, columns, 15, 70, this.bgTiles, mapOffsetX, bgOffset);
                            }
                            // Crossing a tile row moves the wrap point 16 px back: (240 + 240) %
                            // 256 = 224, then 208.
                            if (mapOffsetX / 16 != cachedMapOffset / 16) {
                                bgOffset = (bgOffset + 240) % 256;
                                cachedMapOffset = mapOffsetX;
                            }
                            drawColumnStrip(backGraphics, 76 + frame / 2 % 2, 0, 0, 240, 256, mapOffsetX, bgOffset);
                            // For offsets up to 224, a black band of 224 - offset px covers the
                            // area past the map. Offset 100 gives 124 px.
                            if (mapOffsetX <= 224) {
                                backGraphics.setColor(0);
                                backGraphics.fillRect(offsetX + 0, offsetY + 0, 240, 224 - mapOffsetX);
                            }
                            if (phase >= 0) {
                                backGraphics.drawImage(images[68], offsetX + 80, offsetY + 80, 20);
                                backGraphics.drawImage(images[69], offsetX + 0, offsetY + 96, 20);
                                drawRegion(backGraphics, 69, 160, 96, 0, 0, 80, 128, 2);
                                if (!cutscene) {
                                    backGraphics.drawImage(images[73], offsetX + 80, offsetY + 128, 20);
                                    drawRegion(backGraphics, 73, 120, 128, 0, 0, 40, 96, 2);
                                    backGraphics.drawImage(images[74], offsetX + 40, offsetY + 19, 20);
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
                            backGraphics.fillRect(offsetX + 0, offsetY + 0, 240, 240);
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
                                        drawRegionNoFlip(backGraphics, 79, drawX, drawY, sourceX, sourceY, 16, 16);
                                    }
                                }
                            }
                            // The 2x16 tiles of layerBack1 (32 bytes) sit at map x 1840. On
                            // alternate 3-frame periods they use the tile 14 further on.
                            if (mapOffsetX > 1600) {
                                for (int row = 0; row < 2; row++) {
                                    for (int col = 0; col < 16; col++) {
                                        int tile;
                                        if ((tile = layerBack1[row * 16 + col] & 0xff) != 0) {
                                            if (frame / 3 % 2 == 0) {
                                                tile += 14;
                                            }
                                            int drawX = 1840 + col * 16 - mapOffsetX;
                                            int drawY = 208 + row * 16;
                                            int sourceX = tile % 16 * 16;
                                            int sourceY = tile / 16 * 16;
                                            drawRegionNoFlip(backGraphics, 51, drawX, drawY, sourceX, sourceY, 16, 16);
                                        }
                                    }
                                }
                            }
                            if (mapOffsetX > 4480) {
                                backGraphics.drawImage(images[80], offsetX + (4720 - mapOffsetX), offsetY + 110, 20);
                            }
                        } else if (levelType == 5) {
                            // The backdrop repeats every 144 px at a quarter speed. Each block is
                            // image 86 at x 0 plus a region of it drawn with transform 2 at x 72.
                            int farScroll = mapOffsetX / 4;
                            for (int column = 0; column < 3; column++) {
                                for (int row = 0; row < 3; row++) {
                                    backGraphics.drawImage(images[86], offsetX + (0 - farScroll % 144 + 144 * column), offsetY + row * 112, 20);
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
                                        drawRegionNoFlip(backGraphics, 87, drawX, drawY, sourceX, sourceY, 16, 16);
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
                                drawMapTiles(93, 0, 0, 256, 240, 15, 16 - mapOffsetX / levelLimits[levelType], 89, this.bgTiles, mapOffsetX);
                            } else if (mapOffsetX / 16 != cachedMapOffset / 16) {
                                Graphics layer;
                                (layer = images[93].getGraphics()).setColor(0, 0, 0);
                                layer.fillRect(bgOffset, 0, 16, 240);
                                drawMapColumnTiles(93, 0, 0, 256, 240, 15, 16 - mapOffsetX / levelLimits[levelType], 89, this.bgTiles, mapOffsetX, bgOffset);
                                bgOffset = (bgOffset + 16) % 256;
                                cachedMapOffset = mapOffsetX;
                            }
                            int rowLength = this.bgTiles.length / 15;
                            images[93].getGraphics();
                            drawHorizontalStrip(backGraphics, 93, 0, 0, 256, 240, mapOffsetX, bgOffset);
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
                                        drawRegionNoFlip(backGraphics, 89, drawX, drawY, sourceX, sourceY, 16, 16);
                                    }
                                }
                            }
                            if (!cutscene) {
                                backGraphics.drawImage(images[92], offsetX + (3760 - mapOffsetX), offsetY + 136, 20);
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
                                drawMapTiles(101, 0, 0, 64, 240, 15, 4, 94, this.bgTiles, 0);
                            }
                            for (int column = 0; column < 5; column++) {
                                backGraphics.drawImage(images[101], offsetX + (0 - farScroll % 64 + 64 * column), offsetY + 0, 20);
                            }
                            for (int column = 0; column < 4; column++) {
                                // Triangle wave from 0 to 100. With animTimer 10, column 0 and
                                // scroll 0 the value is 40 and the swing is 40. With animTimer 30
                                // it is 120, which is 20 mirrored to 80 because 120 / 100 is odd.
                                int swing = (animTimer + (column + midScroll / 64) * 30 << 2) % 100;
                                if ((animTimer + (column + midScroll / 64) * 30 << 2) / 100 % 2 == 1) {
                                    swing = 100 - swing;
                                }
                                backGraphics.drawImage(images[95], offsetX + (40 - midScroll % 64 + 64 * column), offsetY + (-160 + swing), 20);
                                drawRegion(backGraphics, 95, 40 - midScroll % 64 + 64 * column, 40 + swing, 0, 0, 32, 200, 1);
                            }
                            // layerBack1 is 15 rows, so the 2640-byte file gives rows of 176 tiles.
                            // Tiles 186-190 cycle through 3 sets 5 apart, every 2 frames.
                            int rowLength = layerBack1.length / 15;
                            for (int row = 0; row < 15; row++) {
                                for (int col = 0; col < 16 - mapOffsetX / levelLimits[levelType]; col++) {
                                    int tile;
                                    if ((tile = layerBack1[row * rowLength + col + mapOffsetX / 16] & 0xff) != 0) {
                                        if (tile >= 186 && tile < 191) {
                                            tile += frame / 2 % 3 * 5;
                                        }
                                        int drawX = col * 16 - mapOffsetX % 16;
                                        int drawY = row * 16;
                                        int sourceX = tile % 16 * 16;
                                        int sourceY = tile / 16 * 16;
                                        drawRegionNoFlip(backGraphics, 96, drawX, drawY, sourceX, sourceY, 16, 16);
                                    }
                                }
                            }
                            if (phase < 2) {
                                backGraphics.drawImage(images[100], offsetX + (610 - mapOffsetX), offsetY + 124, 20);
                            }
                            if (mapOffsetX > 2440) {
                                backGraphics.drawImage(images[97], offsetX + (2697 - mapOffsetX), offsetY + 25, 20);
                                drawRegion(backGraphics, 97, 2697 - mapOffsetX, 146, 0, 0, 119, 73, 1);
                                backGraphics.drawImage(images[98], offsetX + (2722 - mapOffsetX), offsetY + 98, 20);
                                if (!cutscene) {
                                    backGraphics.drawImage(images[99], offsetX + (2796 - mapOffsetX), offsetY + 71, 20);
                                    drawRegion(backGraphics, 99, 2796 - mapOffsetX, 159, 0, 0, 14, 13, 1);
                                }
                            }
                        }
                    } else {
                        // room stages are redrawn only when the room changes
                        if (images[66] == null || mapOffsetX != cachedMapOffset) {
                            // mapOffsetX is a room index in these stages. Image 66 holds the whole
                            // room and is rebuilt only when the index changes.
                            if (images[66] == null) {
                                images[66] = Image.createImage(240, 240);
                            }
                            Graphics layer;
                            (layer = images[66].getGraphics()).setColor(0, 0, 0);
                            layer.fillRect(0, 0, 240, 240);
                            // Rooms valued below 4 use the 15x15 frame from bgTiles (225 bytes)
                            // plus one of four 13x10 interiors. A room valued 4 uses layerBack5 with
                            // tileset 64.
                            if (collisionMap[mapOffsetX] < 4) {
                                drawMapTiles(66, 0, 0, 240, 240, 15, 15, 58, this.bgTiles, 0);
                            } else {
                                drawMapFlipped(66, 0, 0, 240, 240, 15, 15, 64, layerBack5, 0);
                            }
                            if (collisionMap[mapOffsetX] == 0) {
                                drawMapFlipped(66, 16, 32, 208, 160, 10, 13, 60, layerBack1, 0);
                            } else if (collisionMap[mapOffsetX] == 1) {
                                // Building a room valued 1 clears a bgOffset of 1, which stops
                                // image 59 below from being drawn.
                                if (bgOffset == 1) {
                                    bgOffset = 0;
                                }
                                drawMapFlipped(66, 16, 32, 208, 160, 10, 13, 61, layerBack2, 0);
                            } else if (collisionMap[mapOffsetX] == 2) {
                                drawMapFlipped(66, 16, 32, 208, 160, 10, 13, 62, layerBack3, 0);
                            } else if (collisionMap[mapOffsetX] == 3) {
                                drawMapFlipped(66, 16, 32, 208, 160, 10, 13, 63, layerBack4, 0);
                            }
                            if (mapOffsetX != cachedMapOffset) {
                                cachedMapOffset = mapOffsetX;
                            }
                        }
                        // Drawn through bufferGraphics, which is the same object as backGraphics.
                        this.bufferGraphics.drawImage(images[66], offsetX + 0, offsetY + 0, 20);
                        if (images[66] != null) {
                            if (bgOffset == 1) {
                                backGraphics.drawImage(images[59], offsetX + 88, offsetY + 64, 20);
                                drawRegion(backGraphics, 59, 120, 64, 0, 0, 33, 45, 2);
                            }
                            if (collisionMap[mapOffsetX] == 4) {
                                // The flame tiles cycle through 3 frames.
                                int fireFrame = frame % 3;
                                if (levelType == 1) {
                                    drawRegionNoFlip(backGraphics, 64, 80, 96, (88 + fireFrame) % 16 * 16, (88 + fireFrame) / 16 * 16, 16, 16);
                                    drawRegion(backGraphics, 64, 144, 96, (88 + fireFrame) % 16 * 16, (88 + fireFrame) / 16 * 16, 16, 16, 2);
                                    drawRegionNoFlip(backGraphics, 64, 64, 112, (94 + fireFrame) % 16 * 16, (94 + fireFrame) / 16 * 16, 16, 16);
                                    drawRegion(backGraphics, 64, 160, 112, (94 + fireFrame) % 16 * 16, (94 + fireFrame) / 16 * 16, 16, 16, 2);
                                    drawRegionNoFlip(backGraphics, 64, 112, 160, (91 + fireFrame) % 16 * 16, (91 + fireFrame) / 16 * 16, 16, 16);
                                    drawSprite(backGraphics, 36, frame % 2, 120, 32, 0);
                                } else if (levelType == 3) {
                                    for (int k = 0; k < 5; k++) {
                                        drawRegionNoFlip(backGraphics, 64, 32 + k * 16, 176, (63 + k + fireFrame * 5) % 16 * 16,
                                                (63 + k + fireFrame * 5) / 16 * 16, 16, 16);
                                        drawRegion(backGraphics, 64, 192 - k * 16, 176, (63 + k + fireFrame * 5) % 16 * 16,
                                                (63 + k + fireFrame * 5) / 16 * 16, 16, 16, 2);
                                    }
                                }
                            }
                        }
                    }
                    // In stage type 3, stateTimer -1 marks a freshly entered room. In a room valued 0
                    // it becomes 0, and the slot step below turns that into 100.
                    if (levelType == 3) {
                        if (stateTimer == -1 && collisionMap[mapOffsetX] == 0) {
                            stateTimer = 0;
                        }
                    } else if (levelType != 4 && levelType != 7) {
                        if (levelType == 5 && phase >= 0 && (!cutscene || completionTimer < 1)) {
                            backGraphics.drawImage(images[88], offsetX + (levelLimits[levelType] - mapOffsetX + 224), offsetY + 116, 20);
                        }
                    } else if (pauseTimer == 30) {
                        pauseTimer = 0;
                        explodeAllSlots(0);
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
                                    explodeAllSlots(0);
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
                                                explodeAllSlots(0);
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
                                // condition holds, otherwise 1. Stages 3 and 8 check targetDestroyed, 6
                                // checks partDestroyed and 19 checks lairPartsDestroyed below 4.
                                if (bonusEnabled) {
                                    if (stageIndex != 3 && stageIndex != 8) {
                                        if (stageIndex == 6) {
                                            if (partDestroyed) {
                                                medal = 2;
                                            } else {
                                                medal = 1;
                                            }
                                        } else if (stageIndex == 19) {
                                            if (lairPartsDestroyed < 4) {
                                                medal = 2;
                                            } else {
                                                medal = 1;
                                            }
                                        }
                                    } else if (targetDestroyed) {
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
                        spawnLevelObjects();
                        spawnEnemies();
                        spawnSideWalkers();
                    }
                    // Room stages in a room valued 0 run every slot except effects, then redraw
                    // two 65x47 parts of image 66 on top, so those parts cover actors behind them.
                    if (levelType != 1 && levelType != 3 || collisionMap[mapOffsetX] != 0 || gameState != 7) {
                        runAllSlots();
                    } else {
                        runSlotsExceptEffects();
                        // One-time trigger: stage 1 at phase 0, or stage 3 at stateTimer 0, moves to
                        // phase 1 and stateTimer 100, sets lockedOn and starts effects.
                        if (levelType == 1 && phase == 0 || levelType == 3 && stateTimer == 0) {
                            phase = 1;
                            stateTimer = 100;
                            lockedOn = true;
                            explodeAllSlots(0);
                            spawnScatter(12, 80, 60, 80, 60, 1);
                            startShake(1, 10, 2);
                        }
                        if (levelType == 1 || levelType == 3) {
                            drawRegionNoFlip(backGraphics, 66, 23, 64, 23, 64, 65, 47);
                            drawRegionNoFlip(backGraphics, 66, 152, 64, 152, 64, 65, 47);
                        }
                    }
                    if (levelType == 1 && collisionMap[mapOffsetX] == 4) {
                        backGraphics.drawImage(images[65], offsetX + 0, offsetY + 220, 20);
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
                            && (levelType == 1 && phase == -1 || levelType == 3 && stateTimer % 100 != 0)) {
                        drawSprite(backGraphics, 30, frame % 2, 120, 140, 0);
                        drawSprite(backGraphics, 30, frame % 2, 120, 156, 0);
                    }
                    drawPlayer();
                    if (levelType == 4 && mapOffsetX > 4502) {
                        backGraphics.drawImage(images[81], offsetX + (4742 - mapOffsetX), offsetY + 127, 20);
                    }
                    if ((levelType == 1 || levelType == 3) && collisionMap[mapOffsetX] == 0) {
                        runEffectSlots();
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
                    if (score > 9999900) {
                        score = 9999900;
                    }
                    if (score > highScore) {
                        highScore = score;
                    }
                    if (score >= 200000 && !isAchieved(2)) {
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
                                // 0, the ShopScreen purchase (state 101) opens there.
                                if (mapOffsetX + 4 > levelLimits[levelType] && !shop.isUnlocked(0)) {
                                    checkMusic();
                                    firstTime = true;
                                    shop.startPurchase(0);
                                    gameState = 101;
                                }
                            }
                            if (mapOffsetX == levelLimits[levelType]) {
                                phase = 0;
                            }
                            if (cutscene && completionTimer > 24 + exitDelay && gameState == 7) {
                                backGraphics.drawImage(images[53], offsetX + (3248 - mapOffsetX), offsetY + 158, 20);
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
                        drawParticles(backGraphics, 2, 240, offsetY + 240, mapOffsetX, 0, 0, 0);
                    }
                    if (!paused && !bannerShowing && !hasResult()) {
                        // spawnTick wraps at spawnPeriod, which stage setup keeps at 24 or more. frame
                        // wraps at 24, a multiple of 2, 3, 4 and 8, so every frame / n cycle used
                        // in drawing stays regular.
                        this.spawnTick = (this.spawnTick + 1) % spawnPeriod;
                        frame = (frame + 1) % 24;
                        animTimer++;
                    }
                    if (cutscene) {
                        if (levelType == 7) {
                            // The last stage ends after 131 + 48 frames, when volume is 0 or
                            // musicStopped is set. It leads to the ending (state 12), or to the
                            // time-attack result (state 13) with timeAttackStages 8.
                            if (completionTimer > 131 + exitDelay && (volume == 0 || volume > 0 && musicStopped)) {
                                if (timeAttackRun) {
                                    gameState = 13;
                                    timeAttackStages = 8;
                                    bestTimeAttackStages = 8;
                                    stateChanged = true;
                                    timeAttackPage = 1;
                                } else {
                                    gameState = 12;
                                    stateChanged = true;
                                }
                                if (maxLevelReached != 8) {
                                    maxLevelReached = 8;
                                    saveProgress();
                                }
                                if (levelType == 7) {
                                    if (!isAchieved(0)) {
                                        unlockHonor(0);
                                    }
                                    if (timeAttackRun && !isAchieved(3)) {
                                        unlockHonor(3);
                                    }
                                    if (!timeAttackRun && startedFromFirstStage && !isAchieved(4)) {
                                        unlockHonor(4);
                                    }
                                }
                                // Stage type wraps to 0 after the last stage.
                                levelType = (levelType + 1) % 8;
                                stagesCleared++;
                                currentLevel = 8;
                                cheatEnabled = true;
                                saveGame();
                            }
                        } else if (completionTimer > 131 + exitDelay && (volume == 0 || volume > 0 && musicStopped)) {
                            // Without item 0 the purchase screen comes first, and the break leaves
                            // the switch here.
                            if (!shop.isUnlocked(0)) {
                                checkMusic();
                                shop.startPurchase(0);
                                gameState = 101;
                                break;
                            }
                            gameState = 11;
                            stageSelectable = false;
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
                            if (levelType == 7 && timeAttackRun) {
                                gameState = 13;
                                timeAttackStages = 8;
                                bestTimeAttackStages = 8;
                                stateChanged = true;
                                timeAttackPage = 1;
                            }
                            if (levelType == 7) {
                                if (!isAchieved(0)) {
                                    unlockHonor(0);
                                }
                                if (timeAttackRun && !isAchieved(3)) {
                                    unlockHonor(3);
                                }
                                if (startedFromFirstStage && !isAchieved(4)) {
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
                            stagesCleared++;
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
                    backGraphics.setClip(0, 0, screenWidth, screenHeight);
                    backGraphics.setColor(0);
                    backGraphics.fillRect(0, 0, offsetX, screenHeight + 1);
                    backGraphics.fillRect(offsetX + 240, 0, offsetX, screenHeight + 1);
                    backGraphics.fillRect(0, 0, screenWidth, offsetY);
                    backGraphics.fillRect(0, offsetY + 240, screenWidth, offsetY + 1);
                    // The layout offsets are restored, so the HUD below uses the unshifted offsets
                    // plus the shake.
                    offsetX = savedOffsetX;
                    offsetY = savedOffsetY;
                    if (images[111] != null) {
                        this.bufferGraphics.drawImage(images[111], offsetX + (0 + shakeOffsetX), offsetY + (40 + shakeOffsetY), 20);
                    }
                    if (playerData[playerIndex][10] == 1 || levelType == 2) {
                        drawHud(this.bufferGraphics, 17 + offsetX, 23 + offsetY);
                        updateHud();
                    }
                    drawRegion(this.bufferGraphics, 24, 29, 20, 70, 1, 6, 7, 0);
                    drawNumber(playerData[playerIndex][0], 40, 19, 2, 24, 7, 9);
                    drawRegion(this.bufferGraphics, 24, 76, 14, 78, 1, 4, 7, 0);
                    drawRegion(this.bufferGraphics, 24, 112, 14, 84, 1, 6, 7, 0);
                    for (int slot = 0; slot < 2; slot++) {
                        // Slot icon frame is 32 + 2 * (value % 10). The selected slot adds 1 on
                        // alternate 2-frame periods, so it blinks.
                        int iconFrame = 32 + (weaponSlots[slot] % 10 << 1);
                        if (slot == activeSlot) {
                            iconFrame += frame / 2 % 2;
                        }
                        drawSprite(this.bufferGraphics, 2, iconFrame, 97 + 36 * slot, 23, 0);
                    }
                    drawSprite(this.bufferGraphics, 2, 42, 195, 23, 0);
                    drawRegion(this.bufferGraphics, 24, 213, 20, 70, 1, 6, 7, 0);
                    drawNumber(playerData[playerIndex][13], 224, 19, 1, 24, 7, 9);
                    if (timeAttackRun) {
                        // Frames become a clock at 71 ms each. 1000 frames give 71000 ms, shown as
                        // 1 min 11 s 000 ms.
                        int minutes = timeAttackTime * 71 / 60000;
                        int seconds = timeAttackTime * 71 % 60000 / 1000;
                        int millis = timeAttackTime * 71 % 1000;
                        drawNumber(minutes, 93, 286, 2, 28, 6, 8);
                        drawRegion(this.bufferGraphics, 28, 104, 286, 60, 0, 6, 8, 0);
                        drawNumber(seconds, 111, 286, 2, 28, 6, 8);
                        drawRegion(this.bufferGraphics, 28, 122, 286, 60, 0, 6, 8, 0);
                        drawNumber(millis, 129, 286, 3, 28, 6, 8);
                    }
                    if (paused) {
                        switch (pausePage) {
                            case 0:
                                this.bufferGraphics.drawImage(images[0], offsetX + 19, offsetY + 109, 20);
                                this.bufferGraphics.setColor(94, 93, 104);
                                // The highlight moves 12 px per entry: entry 2 sits at y 147.
                                this.bufferGraphics.fillRect(offsetX + 21, offsetY + (123 + pauseCursor * 12), 196, 11);
                                drawRegion(this.bufferGraphics, 25, 96, 123, 0, 0, 59, 59, 0);
                                drawRegion(this.bufferGraphics, 25, 132, 135, (3 - volume) * 12, 60, 12, 12, 0);
                                break;
                            case 1:
                                this.bufferGraphics.setColor(0);
                                this.bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
                                this.bufferGraphics.drawImage(images[9], (screenWidth - images[9].getWidth()) / 2,
                                        (screenHeight - images[9].getHeight()) / 2, 0);
                                break;
                            case 2:
                                this.bufferGraphics.drawImage(images[0], offsetX + 19, offsetY + 109, 20);
                                drawRegion(this.bufferGraphics, 25, 80, 145, 0, 72, 24, 11, 0);
                                drawRegion(this.bufferGraphics, 25, 104, 145, 0, 36, 59, 12, 0);
                                drawRegion(this.bufferGraphics, 25, 164, 145, 24, 72, 5, 11, 0);
                                break;
                            case 3:
                                this.bufferGraphics.drawImage(images[0], offsetX + 19, offsetY + 109, 20);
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
                                this.bufferGraphics.drawImage(images[0], offsetX + 20, offsetY + 120, 20);
                                this.bufferGraphics.drawImage(images[27], offsetX + 51, offsetY + 145, 20);
                                break;
                            case 1:
                                this.bufferGraphics.drawImage(images[0], offsetX + 20, offsetY + 120, 20);
                                this.bufferGraphics.drawImage(images[27], offsetX + 51, offsetY + 152, 20);
                                break;
                            case 2:
                                this.bufferGraphics.drawImage(images[0], offsetX + 20, offsetY + 90, 20);
                                this.bufferGraphics.drawImage(images[27], offsetX + 51, offsetY + 122, 20);
                                if (paintCount / 3 % 2 == 0) {
                                    drawRegion(this.bufferGraphics, 26, 200, 203, 0, 0, 6, 24, 0);
                                    drawRegion(this.bufferGraphics, 26, 220, 203, 0, 0, 6, 24, 2);
                                }
                                break;
                            case 3:
                                this.bufferGraphics.drawImage(images[0], offsetX + 20, offsetY + 195, 20);
                                this.bufferGraphics.drawImage(images[27], offsetX + 51, offsetY + 227, 20);
                                break;
                            case 4:
                                this.bufferGraphics.drawImage(images[0], offsetX + 20, offsetY + 120, 20);
                                this.bufferGraphics.drawImage(images[27], offsetX + 51, offsetY + 145, 20);
                                if (paintCount / 3 % 2 == 0) {
                                    drawRegion(this.bufferGraphics, 26, 70, 10, 0, 0, 6, 24, 0);
                                    drawRegion(this.bufferGraphics, 26, 146, 10, 0, 0, 6, 24, 2);
                                }
                                break;
                            case 5:
                                this.bufferGraphics.drawImage(images[0], offsetX + 20, offsetY + 120, 20);
                                this.bufferGraphics.drawImage(images[27], offsetX + 51, offsetY + 152, 20);
                                if (paintCount / 3 % 2 == 0) {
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
                        if (bombTimer % 2 == 1) {
                            this.bufferGraphics.setColor(255, 255, 255);
                            this.bufferGraphics.fillRect(offsetX + 0, offsetY + 0, 240, 320);
                        }
                        updateShake();
                        if (bombTimer > 0) {
                            bombTimer--;
                        }
                    }
                    lastPaintTime = System.currentTimeMillis();
                    drawMedalPanel(this.bufferGraphics);
                    this.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
                    break;
                }
                // The loading text shows for one frame, then the next paint does the blocking load
                // in state 15 with the text already on screen.
                case 8:
                    this.bufferGraphics.setColor(0, 0, 0);
                    this.bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
                    this.bufferGraphics.setColor(255, 255, 255);
                    this.bufferGraphics.drawString("Đang tải ...", screenWidth - font.stringWidth("Đang tải ...") >> 1,
                            screenHeight - fontHeight >> 1, 0);
                    gameState = 15;
                    break;
                case 9:
                    // Missing logo images are ignored here. The timeline still runs and loads the
                    // game at frame 18.
                    if (stateChanged) {
                        try {
                            if (logoImages == null) {
                                logoImages = new Image[4];
                            }
                            if (logoImages[0] == null) {
                                logoImages[0] = Image.createImage("/l0");
                            }
                            if (logoImages[1] == null) {
                                logoImages[1] = Image.createImage("/l1");
                            }
                            if (logoImages[2] == null) {
                                logoImages[2] = Image.createImage("/l2");
                            }
                            if (logoImages[3] == null) {
                                logoImages[3] = Image.createImage("/l3");
                            }
                        } catch (Exception ex) {
                        }
                        stateTimer = 0;
                        frame = 0;
                        stateChanged = false;
                    }
                    // The logo index steps every 2 frames: 0 from stateTimer 2, 1 from 4, 2 from 6,
                    // and 3 from 8 through 17.
                    if (stateTimer == 2) {
                        frame = 0;
                    } else if (stateTimer == 4) {
                        frame = 1;
                    } else if (stateTimer == 6) {
                        frame = 2;
                    } else if (stateTimer == 8) {
                        frame = 3;
                    }
                    if (stateTimer >= 2) {
                        this.bufferGraphics.drawImage(logoImages[frame], screenWidth - logoImages[frame].getWidth() >> 1,
                                screenHeight - logoImages[frame].getHeight() >> 1, 0);
                    }
                    stateTimer++;
                    if (stateTimer == 18) {
                        loadGame();
                        gameState = 1;
                        logoImages[0] = null;
                        logoImages[1] = null;
                        logoImages[2] = null;
                        logoImages[3] = null;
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
                        for (int i = 39; i < images.length; i++) {
                            images[i] = null;
                        }
                        System.gc();
                        for (int i = 10; i < 16; i++) {
                            loadImage(i, new StringBuffer().append("/menu/p").append(i).append(".png").toString());
                        }
                        loadImage(28, "/menu/p28.png");
                        if (stageSelectable) {
                            for (int i = 16; i <= 23; i++) {
                                loadImage(i, new StringBuffer().append("/menu/p").append(i).append(".png").toString());
                            }
                        } else {
                            loadImage(16 + levelType,
                                    new StringBuffer().append("/menu/p").append(16 + levelType).append(".png").toString());
                            mapCursor = levelType;
                        }
                        stateTimer = 0;
                        cycleIndex = 0;
                        stateChanged = false;
                        crosshairX = markerPositions[mapCursor][0] << 8;
                        crosshairY = markerPositions[mapCursor][1] << 8;
                    }
                    int rightNudge = 0;
                    int leftNudge = 0;
                    if (stageSelectable) {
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
                            crosshairVelX = ((markerPositions[mapCursor][0] << 8) - crosshairX << 1) / 5;
                            crosshairVelY = ((markerPositions[mapCursor][1] << 8) - crosshairY << 1) / 5;
                            crosshairAccX = (0 - crosshairVelX) / 5;
                            crosshairAccY = (0 - crosshairVelY) / 5;
                            crosshairSteps = 5;
                        }
                        // Four eased steps, then the next frame snaps to the exact marker,
                        // dropping the rounding error.
                        if (crosshairSteps > 1) {
                            crosshairX += crosshairVelX + crosshairAccX / 2;
                            crosshairY += crosshairVelY + crosshairAccY / 2;
                            crosshairVelX += crosshairAccX;
                            crosshairVelY += crosshairAccY;
                            crosshairSteps--;
                        } else {
                            crosshairX = markerPositions[mapCursor][0] << 8;
                            crosshairY = markerPositions[mapCursor][1] << 8;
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
                    } else if (stateTimer++ >= 30) {
                        gameState = 8;
                        stateChanged = true;
                    }
                    this.bufferGraphics.drawImage(images[10], offsetX + 7, offsetY + 7, 20);
                    int markerOffset = 8;
                    this.bufferGraphics.drawImage(images[12], offsetX + 3, offsetY + (43 + markerOffset), 20);
                    for (int stage = 0; stage < currentLevel; stage++) {
                        this.bufferGraphics.drawImage(images[14], offsetX + (markerPositions[stage][0] - 4),
                                offsetY + (markerPositions[stage][1] - 4 + markerOffset), 20);
                    }
                    this.bufferGraphics.setColor(255, 255, 255);
                    this.bufferGraphics.drawLine(offsetX + 7, offsetY + ((crosshairY >> 8) + markerOffset), offsetX + 230,
                            offsetY + ((crosshairY >> 8) + markerOffset));
                    this.bufferGraphics.drawLine(offsetX + (crosshairX >> 8), offsetY + (58 + markerOffset), offsetX + (crosshairX >> 8),
                            offsetY + (200 + markerOffset));
                    drawRegion(this.bufferGraphics, 13, (crosshairX >> 8) - 16, (crosshairY >> 8) - 16 + markerOffset,
                            paintCount / 2 % 2 * 34, 0, 34, 34, 0);
                    // Thumbnail 16 + mapCursor must have been loaded by the setup above.
                    this.bufferGraphics.drawImage(images[16 + mapCursor], offsetX + 44, offsetY + 231, 20);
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
                    drawNumber(score, 165, 18, 7, 28, 6, 8);
                    drawRegion(this.bufferGraphics, 11, 123, 32, 72, 36, 35, 11, 0);
                    drawNumber(highScore, 165, 34, 7, 28, 6, 8);
                    if (stageSelectable) {
                        this.bufferGraphics.drawImage(images[15], offsetX + (212 + rightNudge), offsetY + 254, 20);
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
                    endingOriginX = offsetX;
                    endingOriginY = offsetY + 40;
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
                            this.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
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
                                shop.enterResult(totalHonor(), claimTopAchievements(), gameState);
                                gameState = 104;
                                honorPending = false;
                            }
                        }
                    }
                    runAllSlots();
                    completionTimer++;
                    backGraphics.translate(0 - backGraphics.getTranslateX(), 0 - backGraphics.getTranslateY());
                    backGraphics.setClip(offsetX + 0, offsetY + 0, screenWidth, screenHeight);
                    backGraphics.setColor(0);
                    backGraphics.fillRect(0, 0, offsetX, screenHeight + 1);
                    backGraphics.fillRect(offsetX + 240, 0, offsetX, screenHeight + 1);
                    backGraphics.fillRect(0, 0, screenWidth, endingOriginY);
                    backGraphics.fillRect(0, (screenHeight - 240) / 2 + 240, screenWidth, (screenHeight - 240) / 2 + 1);
                    break;
                case 13:
                    if (stateChanged) {
                        if (timeAttackPage == 1) {
                            releaseResources();
                            for (int i = 31; i < images.length; i++) {
                                images[i] = null;
                            }
                            System.gc();
                            newRecord = false;
                            // With fewer than 8 stages, the stage count is the record and higher
                            // wins. With all 8 cleared, the lower time wins, and 0 means none
                            // recorded yet.
                            if (timeAttackStages < 8) {
                                if (timeAttackStages > bestTimeAttackStages) {
                                    bestTimeAttackStages = timeAttackStages;
                                    newRecord = true;
                                }
                            } else if (bestTimeAttackTime == 0 || timeAttackTime < bestTimeAttackTime) {
                                bestTimeAttackTime = timeAttackTime;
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
                    this.bufferGraphics.drawImage(images[8], offsetX + 0, offsetY + 0, 20);
                    this.bufferGraphics.drawImage(images[0], offsetX + 20, offsetY + 105, 20);
                    if (timeAttackPage == 0) {
                        drawRegion(this.bufferGraphics, 29, 90, 130, 0, 0, 56, 12, 0);
                        if (bestTimeAttackTime == 0) {
                            drawRegion(this.bufferGraphics, 29, 76, 154, 0, 12, 26, 12, 0);
                            drawNumber(bestTimeAttackStages, 108, 156, 1, 28, 6, 8);
                            drawRegion(this.bufferGraphics, 29, 120, 154, 28, 12, 46, 12, 0);
                        } else {
                            int minutes = bestTimeAttackTime * 71 / 60000;
                            int seconds = bestTimeAttackTime * 71 % 60000 / 1000;
                            int millis = bestTimeAttackTime * 71 % 1000;
                            drawNumber(minutes, 93, 156, 2, 28, 6, 8);
                            drawRegion(this.bufferGraphics, 28, 104, 156, 60, 0, 6, 8, 0);
                            drawNumber(seconds, 111, 156, 2, 28, 6, 8);
                            drawRegion(this.bufferGraphics, 28, 122, 156, 60, 0, 6, 8, 0);
                            drawNumber(millis, 129, 156, 3, 28, 6, 8);
                        }
                    } else if (timeAttackPage == 1) {
                        if (newRecord) {
                            drawRegion(this.bufferGraphics, 29, 46, 130, 0, 24, 84, 11, 0);
                            drawRegion(this.bufferGraphics, 29, 132, 130, 0, 0, 66, 12, 0);
                        } else {
                            drawRegion(this.bufferGraphics, 29, 106, 130, 28, 0, 28, 12, 0);
                        }
                        if (timeAttackStages < 8) {
                            drawRegion(this.bufferGraphics, 29, 76, 154, 0, 12, 26, 12, 0);
                            drawNumber(timeAttackStages, 108, 156, 1, 28, 6, 8);
                            drawRegion(this.bufferGraphics, 29, 120, 154, 28, 12, 46, 12, 0);
                        } else {
                            int minutes = timeAttackTime * 71 / 60000;
                            int seconds = timeAttackTime * 71 % 60000 / 1000;
                            int millis = timeAttackTime * 71 % 1000;
                            drawNumber(minutes, 93, 156, 2, 28, 6, 8);
                            drawRegion(this.bufferGraphics, 28, 104, 156, 60, 0, 6, 8, 0);
                            drawNumber(seconds, 111, 156, 2, 28, 6, 8);
                            drawRegion(this.bufferGraphics, 28, 122, 156, 60, 0, 6, 8, 0);
                            drawNumber(millis, 129, 156, 3, 28, 6, 8);
                        }
                    }
                    if (timeAttackPage == 0) {
                        drawRegion(this.bufferGraphics, 1, 0, 301, 19, 0, 19, 18, 0);
                        drawRegion(this.bufferGraphics, 1, 221, 301, 0, 0, 19, 18, 0);
                    } else {
                        drawRegion(this.bufferGraphics, 1, 0, 301, 19, 0, 19, 18, 0);
                    }
                    if (timeAttackPage == 0) {
                        if (!consumeKey(256, true) && !consumeKey(16, true)) {
                            if (consumeKey(512, true)) {
                                gameState = 1;
                            }
                            break;
                        }
                        // A run starts at stage 0 with index 0 set to 1 and the stage and frame
                        // counters cleared.
                        timeAttackPage = 1;
                        gameState = 11;
                        stageSelectable = false;
                        timeAttackRun = true;
                        levelType = 0;
                        playerData[playerIndex][0] = 1;
                        stateChanged = true;
                        timeAttackStages = 0;
                        timeAttackTime = 0;
                        break;
                    }
                    if (timeAttackPage == 1 && (consumeKey(16, true) || consumeKey(256, true))) {
                        gameState = 1;
                        stateChanged = true;
                    }
                    break;
                case 14:
                    if (stateChanged) {
                        stateChanged = false;
                    }
                    this.bufferGraphics.drawImage(images[8], offsetX + 0, offsetY + 0, 20);
                    this.bufferGraphics.setColor(255, 255, 255);
                    this.bufferGraphics.drawString("Xác nhận thoát trò chơi ?",
                            screenWidth - font.stringWidth("Xác nhận thoát trò chơi ?") >> 1,
                            screenHeight - fontHeight >> 1, 0);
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
                            if (timeAttackRun) {
                                loadImage(29, "/menu/p29.png");
                                loadImage(28, "/menu/p28.png");
                            }
                            for (int i = 31; i < 39; i++) {
                                loadImage(i, new StringBuffer().append("/cmd/p").append(i - 31).append(".png").toString());
                            }
                            // Sprites 0-11 and 21 load for every stage; the rest depend on the
                            // stage type.
                            for (int i = 0; i <= 11; i++) {
                                actors[i] = loadSprite(new StringBuffer().append("/spr/s").append(i).toString(), true);
                            }
                            if (levelType != 1 && levelType != 3 && levelType != 7) {
                                actors[12] = loadSprite("/spr/s12", true);
                                actors[13] = loadSprite("/spr/s13", true);
                            }
                            if (levelType == 0 || levelType == 2) {
                                actors[14] = loadSprite("/spr/s14", true);
                                actors[15] = loadSprite("/spr/s15", true);
                                actors[16] = loadSprite("/spr/s16", true);
                            }
                            if (levelType == 4 || levelType == 2) {
                                actors[17] = loadSprite("/spr/s17", true);
                            }
                            if (levelType == 4 || levelType == 2 || levelType == 6) {
                                actors[18] = loadSprite("/spr/s18", true);
                                actors[19] = loadSprite("/spr/s19", true);
                            }
                            if (levelType == 4 || levelType == 5 || levelType == 6) {
                                actors[20] = loadSprite("/spr/s20", true);
                            }
                            actors[21] = loadSprite("/spr/s21", true);
                            if (levelType == 1 || levelType == 3) {
                                actors[22] = loadSprite("/spr/s22", true);
                            }
                            if (levelType == 0) {
                                loadImage(26, "/menu/p26.png");
                                // Stage type 0 layer files: bg0 is 7 rows of 208, bg1 is 8 rows of
                                // 208, bg2 is 2 rows of 74 and bg3 is 3 rows of 108.
                                this.bgTiles = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg0").toString(), 1456);
                                layerBack1 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg1").toString(), 1664);
                                layerBack2 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg2").toString(), 148);
                                layerBack3 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg3").toString(), 324);
                                collisionMap = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/pz1").toString(), 3120);
                                actionValues = new int[objectCounts[levelType]];
                                loadLevelData(new StringBuffer().append("/st").append(levelType + 1).append("/be1").toString(), 2);
                                objectLayer0 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/m0").toString(), 4734);
                                objectLayer1 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/m1").toString(), 1146);
                                objectLayer2 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/m2").toString(), 1602);
                                objectLayer3 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/m3").toString(), 408);
                                objectLayer4 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/m4").toString(), 2088);
                                objectLayer5 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/m5").toString(), 558);
                                objectLayer6 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/m6").toString(), 594);
                                objectLayer7 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/m7").toString(), 90);
                                objectLayer8 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/m8").toString(), 768);
                                for (int i = 0; i < layerFirstEntries.length; i++) {
                                    layerFirstEntries[i][0] = 0;
                                }
                                for (int i = 39; i < 55; i++) {
                                    loadImage(i, new StringBuffer().append("/st1/p").append(i - 39).append(".png").toString());
                                }
                                for (int i = 23; i < 28; i++) {
                                    actors[i] = loadSprite(new StringBuffer().append("/spr/s").append(i).toString(), true);
                                }
                                bgScroll = new int[3];
                                this.bgScrollPos = new int[3];
                            } else if (levelType != 1 && levelType != 3) {
                                if (levelType == 2) {
                                    this.bgTiles = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg0")
                                            .toString(), 2040);
                                    layerBack1 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg1").toString(),
                                            2040);
                                    this.bgScrollPos = new int[3];
                                    bgScroll = new int[3];
                                    collisionMap = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/pz").append(levelType + 1)
                                            .toString(), 2040);
                                    actionValues = new int[objectCounts[levelType]];
                                    loadLevelData(new StringBuffer().append("/st").append(levelType + 1).append("/be").append(levelType + 1)
                                            .toString(), 2);
                                    for (int i = 68; i < 76; i++) {
                                        loadImage(i, new StringBuffer().append("/st").append(levelType + 1).append("/p").append(i - 68)
                                                .append(".png").toString());
                                    }
                                    for (int i = 43; i < 49; i++) {
                                        actors[i] = loadSprite(new StringBuffer().append("/spr/s").append(i).toString(), true);
                                    }
                                } else if (levelType == 4) {
                                    this.bgTiles = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg0")
                                            .toString(), 4470);
                                    layerBack1 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg1").toString(),
                                            32);
                                    collisionMap = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/pz").append(levelType + 1)
                                            .toString(), 4470);
                                    actionValues = new int[objectCounts[levelType]];
                                    loadLevelData(new StringBuffer().append("/st").append(levelType + 1).append("/be").append(levelType + 1)
                                            .toString(), 2);
                                    for (int i = 78; i < 86; i++) {
                                        loadImage(i, new StringBuffer().append("/st").append(levelType + 1).append("/p").append(i - 78)
                                                .append(".png").toString());
                                    }
                                    loadImage(51, "/st1/p12.png");
                                    for (int i = 49; i < 54; i++) {
                                        actors[i] = loadSprite(new StringBuffer().append("/spr/s").append(i).toString(), true);
                                    }
                                    initParticles(2, 240);
                                } else if (levelType == 5) {
                                    this.bgTiles = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg0")
                                            .toString(), 3090);
                                    collisionMap = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/pz").append(levelType + 1)
                                            .toString(), 3090);
                                    actionValues = new int[objectCounts[levelType]];
                                    loadLevelData(new StringBuffer().append("/st").append(levelType + 1).append("/be").append(levelType + 1)
                                            .toString(), 2);
                                    for (int i = 86; i < 89; i++) {
                                        loadImage(i, new StringBuffer().append("/st").append(levelType + 1).append("/p").append(i - 86)
                                                .append(".png").toString());
                                    }
                                    for (int i = 54; i < 57; i++) {
                                        actors[i] = loadSprite(new StringBuffer().append("/spr/s").append(i).toString(), true);
                                    }
                                } else if (levelType == 6) {
                                    this.bgTiles = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg0")
                                            .toString(), 3570);
                                    collisionMap = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/pz").append(levelType + 1)
                                            .toString(), 3570);
                                    actionValues = new int[objectCounts[levelType]];
                                    loadLevelData(new StringBuffer().append("/st").append(levelType + 1).append("/be").append(levelType + 1)
                                            .toString(), 2);
                                    for (int i = 89; i < 93; i++) {
                                        loadImage(i, new StringBuffer().append("/st").append(levelType + 1).append("/p").append(i - 89)
                                                .append(".png").toString());
                                    }
                                    for (int i = 57; i < 60; i++) {
                                        actors[i] = loadSprite(new StringBuffer().append("/spr/s").append(i).toString(), true);
                                    }
                                } else if (levelType == 7) {
                                    this.bgTiles = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg0")
                                            .toString(), 60);
                                    layerBack1 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg1").toString(),
                                            2640);
                                    collisionMap = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/pz").append(levelType + 1)
                                            .toString(), 2640);
                                    actionValues = new int[objectCounts[levelType]];
                                    loadLevelData(new StringBuffer().append("/st").append(levelType + 1).append("/be").append(levelType + 1)
                                            .toString(), 2);
                                    for (int i = 94; i < 101; i++) {
                                        loadImage(i, new StringBuffer().append("/st").append(levelType + 1).append("/p").append(i - 94)
                                                .append(".png").toString());
                                    }
                                    for (int i = 60; i < 67; i++) {
                                        actors[i] = loadSprite(new StringBuffer().append("/spr/s").append(i).toString(), true);
                                    }
                                }
                            } else {
                                this.bgTiles = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg0").toString(),
                                        225);
                                layerBack1 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg1").toString(), 70);
                                layerBack2 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg2").toString(), 70);
                                layerBack3 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg3").toString(), 70);
                                layerBack4 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg4").toString(), 70);
                                layerBack5 = readBytesSized(new StringBuffer().append("/st").append(levelType + 1).append("/bg5").toString(), 120);
                                // Room stages get an empty collisionMap with one entry per room,
                                // levelLimits long, then loadLevelData is called on the pz file with
                                // mode 1.
                                collisionMap = new byte[levelLimits[levelType]];
                                loadLevelData(new StringBuffer().append("/st").append(levelType + 1).append("/pz").append(levelType + 1)
                                        .toString(), 1);
                                actionValues = new int[objectCounts[levelType]];
                                loadLevelData(new StringBuffer().append("/st").append(levelType + 1).append("/be").append(levelType + 1)
                                        .toString(), 2);
                                for (int i = 58; i < 66; i++) {
                                    loadImage(i, new StringBuffer().append("/st").append(levelType + 1).append("/p").append(i - 58)
                                            .append(".png").toString());
                                }
                                if (levelType == 3) {
                                    loadImage(67, new StringBuffer().append("/st").append(levelType + 1).append("/p7.png").toString());
                                }
                                for (int i = 28; i < 35; i++) {
                                    actors[i] = loadSprite(new StringBuffer().append("/spr/s").append(i).toString(), true);
                                }
                                if (levelType == 1) {
                                    for (int i = 35; i < 39; i++) {
                                        actors[i] = loadSprite(new StringBuffer().append("/spr/s").append(i).toString(), true);
                                    }
                                } else if (levelType == 3) {
                                    for (int i = 39; i < 43; i++) {
                                        actors[i] = loadSprite(new StringBuffer().append("/spr/s").append(i).toString(), true);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                        }
                        playerData[playerIndex][4] = 0;
                        playerData[playerIndex][5] = 0;
                        phase = -1;
                        pauseTimer = 0;
                        stateTimer = -1;
                        spawnPending = true;
                        stageFlag = false;
                        playerData[playerIndex][10] = 1;
                        // Stage type 2 starts at offset 1936 and scrolls toward levelLimits.
                        // bgScrollPos is seeded with that offset and the wrap point with 240.
                        if (levelType == 2) {
                            mapOffsetX = 1936;
                            cachedMapOffset = 1936;
                            bgOffset = 240;
                            this.bgScrollPos[0] = this.bgScrollPos[1] = mapOffsetX;
                            this.bgScrollPos[2] = bgOffset;
                        } else {
                            mapOffsetX = 0;
                            cachedMapOffset = 0;
                            bgOffset = 0;
                        }
                        spawnIndex = 0;
                        lockedOn = false;
                        respawnPlayer();
                        activeShots = 0;
                        for (int i = 0; i < 15; i++) {
                            // Clears field 0 of 15 records of 9 shorts.
                            actionShorts[i * 9] = 0;
                        }
                        for (int i = 0; i < 60; i++) {
                            // Sets field 6 of 60 records of 12 ints to -1.
                            actionTable[i * 12 + 6] = -1;
                        }
                        slotCount = 0;
                        firstSlot = -1;
                        lastSlot = -1;
                        this.spawnTick = 0;
                        // The spawn period shrinks 8 frames per 4 stages cleared: stagesCleared 8 gives
                        // 56. It never drops below 24.
                        spawnPeriod = 72 - (stagesCleared / 4 << 3);
                        if (spawnPeriod < 24) {
                            spawnPeriod = 24;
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
                        pauseCursor = 0;
                        stateChanged = false;
                        // time attack starts right before each boss
                        if (timeAttackRun) {
                            // Each branch places the map offset, spawn index and phase at the
                            // point just before that stage's boss.
                            if (levelType == 0) {
                                mapOffsetX = 2972;
                                cachedMapOffset = 2972;
                                bgOffset = 0;
                                spawnIndex = 22;
                                bgScroll[0] = this.bgScrollPos[0] = mapOffsetX;
                                bgScroll[1] = this.bgScrollPos[1] = cachedMapOffset;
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
                                cachedMapOffset = 0;
                                bgOffset = 240;
                                spawnIndex = 27;
                            } else if (levelType == 4) {
                                mapOffsetX = 4476;
                                cachedMapOffset = 4476;
                                bgOffset = 0;
                                spawnIndex = 34;
                            } else if (levelType == 5) {
                                mapOffsetX = 2956;
                                cachedMapOffset = 2956;
                                bgOffset = 0;
                                spawnIndex = 35;
                                phase = 0;
                            } else if (levelType == 6) {
                                mapOffsetX = 3488;
                                cachedMapOffset = 3488;
                                bgOffset = 0;
                                spawnIndex = 66;
                                phase = -1;
                            } else if (levelType == 7) {
                                mapOffsetX = 2460;
                                cachedMapOffset = 2460;
                                bgOffset = 0;
                                spawnIndex = 28;
                                phase = 3;
                            }
                        }
                        bombTimer = 0;
                        updateShake();
                        if (levelType == 0) {
                            startedFromFirstStage = true;
                        }
                        setupStage();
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
                    this.bufferGraphics.drawImage(images[8], offsetX + 0, offsetY + 0, 20);
                    this.bufferGraphics.drawImage(aboutImage, screenWidth - aboutImage.getWidth() >> 1,
                            screenHeight - aboutImage.getHeight() >> 1, 0);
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
                    this.bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
                    this.bufferGraphics.setColor(11250118);
                    this.bufferGraphics.drawString("Cửa ải kết thúc",
                            screenWidth - font.stringWidth("Cửa ải kết thúc") >> 1, screenHeight - fontHeight >> 1, 0);
                    break;
                default:
                    break;
            }
            if (honorShowing) {
                // The honor overlay is drawn on top of every state.
                paintHonor(this.bufferGraphics, honorTimer, honorBannerIndex);
            }
            paintCount++;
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
