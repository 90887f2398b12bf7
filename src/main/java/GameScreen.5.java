import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

class GameScreen extends FullCanvas implements Runnable, PlayerListener {

    GameMidlet midlet;
    boolean paused;
    public Image buffer;
    public Image frontImage;
    public int viewWidth;
    public int viewHeight;
    public String[] texts;
    Graphics backGraphics;
    Random random;
    int frame;
    int mode;
    int subMode;
    int bossX;
    int bossY;
    int bossHealth;
    int bossPhase;
    int shakeOffsetX;
    int shakeOffsetY;

    /**
     * Shake state lives in these fields: bossX is the amplitude, bossY the tick count, bossPhase
     * the mode (0 x, 1 y, 2 both) and bossHealth the elapsed ticks. A new call restarts any shake
     * in progress.
     */
    public void startShake(int amplitude, int duration, int shakeMode) {
        this.bossX = amplitude;
        this.bossY = duration;
        this.bossPhase = shakeMode;
        this.bossHealth = this.shakeOffsetX = this.shakeOffsetY = 0;
    }

    /**
     * Each call advances the shake set up by startShake by one tick and sets shakeOffsetX/Y.
     */
    public void releaseImages() {
        // Once the tick counter reaches the duration, both offsets return to 0. A duration of 0
        // ends here at once, so the divisions below never see a zero divisor.
        if (this.bossHealth >= this.bossY) {
            this.shakeOffsetY = this.shakeOffsetX = 0;
        } else {
            if (this.bossPhase == 0) {
                // Mode 0 shakes horizontally. The sign flips every tick and the size falls
                // linearly to zero. Amplitude 8 over 4 ticks gives 8, -6, 4, -2, then 0.
                this.shakeOffsetX = this.bossX * (1 - (this.bossHealth % 2 << 1)) * (this.bossY - this.bossHealth) / this.bossY;
            } else if (this.bossPhase == 1) {
                this.shakeOffsetY = this.bossX * (1 - (this.bossHealth % 2 << 1)) * (this.bossY - this.bossHealth) / this.bossY;
            } else if (this.bossPhase == 2) {
                // Mode 2 cycles every three ticks through (+a,+a), (-a,+a), (+a,-a), with no
                // decay.
                this.shakeOffsetX = (1 - (this.bossHealth % 3 % 2 << 1)) * this.bossX;
                this.shakeOffsetY = (1 - (this.bossHealth % 3 / 2 << 1)) * this.bossX;
            }
            ++this.bossHealth;
        }
    }

    /**
     * This frees level data for collection. images2[0] and [1], playerData, actionShorts and
     * sineTable stay. images2 needs at least 31 entries and actors at least 67.
     */
    public void releaseResources() {
        this.backImage = null;

        for (int index = 2; index < 31; ++index) {
            this.images2[index] = null;
        }

        for (int index = 0; index < 67; ++index) {
            this.actors[index] = null;
        }

        this.bgTiles = null;
        this.collisionMap = null;
        this.actionValues = null;
        this.mapTypes = null;
        this.layerBack2 = null;
        this.layerBack3 = null;
        this.levelData = null;
        this.bufferB = null;
        this.bufferC = null;
        this.bufferD = null;
        this.bufferE = null;
        this.bufferF = null;
        this.bufferG = null;
        this.bgData = null;
        this.bufferI = null;
        this.bufferJ = null;
        this.animData = null;
        // This is only a request, and the VM may collect later.
        System.gc();
    }
    int cursorMode;
    int scrollX3;
    Image backImage;
    SpriteAtlas[] actors;
    boolean lockedOn;
    int[][] playerData;
    byte[] bgTiles;
    byte[] collisionMap;
    byte[] levelData;
    byte[] bufferB;
    byte[] bufferC;
    byte[] bufferD;
    int[] actionValues;
    short[] actionShorts;
    int actionIndex;
    int[] actionOffsets;
    int score2;
    short[] sineTable;
    public final int panelHeight;
    boolean cutscene;
    int playerIndex;
    boolean bannerShowing;
    int levelType;
    byte[] mapTypes;
    byte[] layerBack2;
    byte[] layerBack3;

    // projectile slots are 9 shorts wide; the first short marks the slot as active
    public void addProjectile(int x, int y, int direction, int type) {
        // Slot layout after the active flag: 1 x, 2 y, 3 type, 4 direction or step counter, 5
        // sprite, 6 frame, 7-8 cleared. Nothing is added when cursorMode is 0, when 15 shots are
        // counted, or when no slot is free, and the caller cannot tell.
        if (this.cursorMode != 0) {
            if (this.actionIndex < 15) {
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
                                if (this.levelType != 1 && this.levelType != 3 || this.collisionMap[this.scrollX3] >= 4) {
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

                        // actionIndex has to equal the number of slots flagged 1, and every place
                        // that clears a flag decrements it.
                        ++this.actionIndex;
                        return;
                    }
                }
            }

        }
    }

    /**
     * Spawns, moves, draws and retires player shots for one frame. The first branch is flat play,
     * with 16 directions. The second is the into-screen view, used on levelType 1 and 3 while
     * collisionMap at scrollX3 is below 4.
     */
    public void updateBattle() {
        int drawn = 0;
        if (this.levelType != 1 && this.levelType != 3 || this.collisionMap[this.scrollX3] >= 4) {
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
                    int shotCount = this.actionIndex;
                    if (this.playerData[this.playerIndex][8] % 10 == 4) {
                        shotCount /= 5;
                    }

                    if (shotCount < maxShots && this.playerData[this.playerIndex][3] < 5 && !this.cutscene) {
                        int shotType = this.playerData[this.playerIndex][8] % 10;
                        int originX = this.playerData[this.playerIndex][1];
                        int originY = this.playerData[this.playerIndex][2] + 7;
                        int[] bounds = new int[4];
                        this.getObjectBoundsAt(bounds, this.playerIndex, originX, originY, this.playerData[this.playerIndex][4], 1);
                        int shotX = bounds[0];
                        int shotY = bounds[1];
                        // Shots are stored in world coordinates. levelType 2 scrolls vertically, 1
                        // and 3 do not scroll, and the rest scroll horizontally.
                        if (this.levelType == 2) {
                            shotY += this.scrollX3;
                        } else if (this.levelType != 1 && this.levelType != 3) {
                            shotX += this.scrollX3;
                        }

                        if (shotType != 0 && shotType != 1) {
                            if (shotType == 4) {
                                // The facing 0-7 is doubled into a 16-step direction. The spread
                                // adds ±1 and ±2 steps, with +15 and +14 standing for -1 and -2
                                // modulo 16. Facing 3 gives 6, 7, 5, 8, 4.
                                this.addProjectile(shotX, shotY, this.playerData[this.playerIndex][5] << 1, this.playerData[this.playerIndex][8]);
                                // A pair is only tried while at least two slots remain, so a side
                                // shot is not added without its mirror.
                                if (this.actionIndex < 14) {
                                    this.addProjectile(shotX, shotY, ((this.playerData[this.playerIndex][5] << 1) + 1) % 16, this.playerData[this.playerIndex][8]);
                                    this.addProjectile(shotX, shotY, ((this.playerData[this.playerIndex][5] << 1) + 15) % 16, this.playerData[this.playerIndex][8]);
                                }

                                if (this.actionIndex < 14) {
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
            for (int slot = 0; slot < 15 && drawn < this.actionIndex; ++slot) {
                if (this.actionShorts[slot * 9] == 1) {
                    int screenX = this.actionShorts[slot * 9 + 1];
                    int screenY = this.actionShorts[slot * 9 + 2];
                    if (this.levelType == 2) {
                        screenY = this.actionShorts[slot * 9 + 2] - this.scrollX3;
                    } else if (this.levelType != 1 && this.levelType != 3) {
                        screenX = this.actionShorts[slot * 9 + 1] - this.scrollX3;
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
                            this.startPurchase(slot);
                            break;
                        // The type 2 beam stays on the muzzle. It is re-placed from the player
                        // every frame, drawn at the screen coordinates in bounds, and ends when
                        // its effect animation finishes rather than when it leaves the screen.
                        case 2:
                            int[] bounds = new int[4];
                            this.getObjectBoundsAt(bounds, this.playerIndex, this.playerData[this.playerIndex][1], this.playerData[this.playerIndex][2] + 7, this.playerData[this.playerIndex][4], 1);
                            int boundX = bounds[0];
                            int boundY = bounds[1];
                            if (this.levelType == 2) {
                                boundY += this.scrollX3;
                            } else if (this.levelType != 1 && this.levelType != 3) {
                                boundX += this.scrollX3;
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
                                --this.actionIndex;
                            }

                            this.startPurchase(slot);
                            break;
                        case 3:
                            this.drawEffect(this.backGraphics, slot, screenX, screenY, transform);
                            this.startPurchase(slot);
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
                        newY = this.actionShorts[slot * 9 + 2] - this.scrollX3;
                    } else if (this.levelType != 1 && this.levelType != 3) {
                        newX = this.actionShorts[slot * 9 + 1] - this.scrollX3;
                    }

                    // A shot is freed once its screen position is 8 pixels or more outside 0..240
                    // on either axis.
                    if (newX <= -8 || newX >= 248 || newY <= -8 || newY >= 248) {
                        this.actionShorts[slot * 9] = 0;
                        --this.actionIndex;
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

                    int shotCount = this.actionIndex;
                    if (this.playerData[this.playerIndex][8] % 10 == 4) {
                        shotCount /= 5;
                    }

                    // In this view shots are also held back while collisionMap at scrollX3 is
                    // non-zero or lockedOn is set.
                    if (shotCount < maxShots && this.playerData[this.playerIndex][3] < 5 && !this.cutscene && this.collisionMap[this.scrollX3] == 0 && !this.lockedOn) {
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
                                if (this.actionIndex < 14) {
                                    this.addProjectile(shotX, shotY, 100, this.playerData[this.playerIndex][8]);
                                    this.addProjectile(shotX, shotY, 300, this.playerData[this.playerIndex][8]);
                                }

                                if (this.actionIndex < 14) {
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

            for (int slot = 0; slot < 15 && drawn < this.actionIndex; ++slot) {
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
                            --this.actionIndex;
                        }

                        this.startPurchase(slot);
                    } else {
                        if (!this.paused && !this.bannerShowing && !this.hasResult()) {
                            // Steps only advance while play runs, so paused shots stay put.
                            this.actionShorts[slot * 9 + 4]++;
                        }

                        // A shot lives lifetime+3 steps. For type 4 only the remainder below 100
                        // counts, so the lane does not shorten it.
                        if (this.actionShorts[slot * 9 + 4] % 100 > lifetime + 2) {
                            this.actionShorts[slot * 9] = 0;
                            --this.actionIndex;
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
                                    this.startPurchase(slot);
                                    break;
                                case 3:
                                    this.drawEffect(this.backGraphics, slot, projX, projY, transform);
                                    this.startPurchase(slot);
                            }
                        }
                    }
                }
            }
        }

    }

    public void drawUnit() {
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
                if ((this.levelType == 1 || this.levelType == 3) && this.collisionMap[this.scrollX3] <= 3) {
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
            this.setObjectSequence(this.playerIndex, sequence);
        }

        if (this.playerData[this.playerIndex][15] != sequence) {
            this.setObjectSequence(this.playerIndex, sequence);
        }

        this.removeStrayEntities();
        // Shots are drawn to backGraphics before the player, so the player covers them.
        this.updateBattle();
        // The player is drawn only while field 10 is 1. Unless field 9 is 30 it blinks, shown for
        // two frames and hidden for two.
        if ((this.playerData[this.playerIndex][9] == 30 || this.frame / 2 % 2 == 0) && this.playerData[this.playerIndex][10] == 1) {
            // A fixed frame skips updateObject, so its animation does not advance.
            if (fixedFrame != -1) {
                this.drawObjectFrameAt(this.backGraphics, this.playerIndex, fixedFrame, this.playerData[this.playerIndex][1], this.playerData[this.playerIndex][2] + 7, this.playerData[this.playerIndex][4]);
            } else {
                this.drawObjectFrame(this.backGraphics, this.playerIndex, this.playerData[this.playerIndex][1], this.playerData[this.playerIndex][2] + 7, this.playerData[this.playerIndex][4]);
                this.updateObject(this.playerIndex);
            }
        }

    }
    Image[] images2;
    byte[] bufferE;
    byte[] bufferF;
    byte[] bufferG;
    byte[] bgData;
    byte[] bufferI;
    byte[] bufferJ;
    byte[] animData;
    int lastRow;
    int rowStep;

    /**
     * Static, so all instances share one set. initParticles must run with the same kind before
     * drawParticles reads it.
     */
    private static int[] particles;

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
                        // Flakes drift sideways by lastRow plus 0..2 and fall rowStep plus 0..2
                        // rows per frame.
                        particles[flake] += Math.abs(this.random.nextInt()) % 3 + this.lastRow + (Math.abs(this.random.nextInt()) % 3 + this.rowStep) * width;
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
}
