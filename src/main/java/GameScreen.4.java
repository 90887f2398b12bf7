import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

class GameScreen extends FullCanvas implements Runnable, PlayerListener{

    public final int baseValue;
    public Image offscreenImage;
    public Image overlayImage;
    public int counter;
    public int selection;
    public boolean bonusEnabled;
    public String[] messages;
    public byte coins;
    public int tick;
    Contra_I midlet;
    public DirectGraphics directGraphics;
    Random random;
    int gameState;
    int cycleIndex;
    int cameraX;
    int frame;
    boolean cutscene;
    int phase;
    int level;
    int pauseTimer;
    int playerIndex;
    int[][] playerData;
    short[] sineTable;
    byte[] levelData;
    int scrollX3;
    byte[] collisionMap;
    short[] actionShorts;
    int actionIndex;
    int[] actionTable;
    int firstAction;
    int actionCount;
    int actionPhase;
    int[] actionOffsets;
    int scene;
    boolean spawnPending;
    boolean forceMenu;
    boolean paused;
    int endTimer;
    int deathTimer;
    int animTimer;
    Image backgroundImage;
    int menuIndex;

    /**
     * Walks actionCount slots of 12 ints from actionPhase. Most slots are replaced by a type 5 or
     * 6 effect near their position and then removed. Types 2..7, 68 and 69 are kept, except type 7
     * in mode 1; in mode 2, the types guarded by i != 2 are kept as well.
     */
    public void updateProjectiles(int i) {
        int j = actionPhase;
        for(int k = 0; k < actionCount; k++) {
            int l = actionTable[j * 12 + 1];
            int i1 = actionTable[j * 12 + 2];
            if(actionTable[j * 12] >= 2 && actionTable[j * 12] <= 7 || actionTable[j * 12] == 68 || actionTable[j * 12] == 69) {
                if(i == 1 && actionTable[j * 12] == 7)
                    removeSlot(j);
            } else
                if(actionTable[j * 12] == 9 || actionTable[j * 12] == 15 || actionTable[j * 12] == 56 || actionTable[j * 12] == 23 || actionTable[j * 12] == 63 || actionTable[j * 12] == 39 || actionTable[j * 12] == 40 || actionTable[j * 12] == 29 || actionTable[j * 12] == 47 || actionTable[j * 12] == 30 || actionTable[j * 12] == 34 || actionTable[j * 12] == 52 || actionTable[j * 12] == 18 || actionTable[j * 12] == 27 || actionTable[j * 12] == 19 || actionTable[j * 12] == 20 || actionTable[j * 12] == 26 || actionTable[j * 12] == 44 || actionTable[j * 12] == 43 || actionTable[j * 12] == 62 || actionTable[j * 12] == 49 || actionTable[j * 12] == 38 || actionTable[j * 12] == 45) {
                    if(i != 2)
                        removeSlot(j);
                } else
                    if(actionTable[j * 12] == 50) {
                        // Type 50 holds its position scaled by 256. Its effect goes at the
                        // unscaled spot, and only while the unscaled y is at most 196. Example: y
                        // 50000 gives 195, so the effect is made.
                        if(i1 >> 8 <= 196)
                            addSlot(6, l >> 8, i1 >> 8, 0, 0, 0);
                        removeSlot(j);
                    } else
                        if(actionTable[j * 12] == 0) {
                            addSlot(5, l, i1 - 12, 0, 0, 0);
                            removeSlot(j);
                        } else
                            if(actionTable[j * 12] == 71 || actionTable[j * 12] == 72) {
                                // Types 71 and 72 are the ones updateRankLoad spawns.
                                addSlot(5, l, i1 - 13, 0, 0, 0);
                                removeSlot(j);
                            } else
                                if(actionTable[j * 12] >= 58 && actionTable[j * 12] <= 60) {
                                    addSlot(5, l, i1 - 12, 0, 0, 0);
                                    removeSlot(j);
                                } else
                                    if(actionTable[j * 12] == 1) {
                                        addSlot(5, l + 12, i1 + 20, 0, 0, 0);
                                        removeSlot(j);
                                    } else
                                        if(actionTable[j * 12] == 21) {
                                            addSlot(5, l + 8, i1 - 8, 0, 0, 0);
                                            removeSlot(j);
                                            // coins is a byte, so it wraps to -128 after 127.
                                            if(bonusEnabled)
                                                coins++;
                                        } else
                                            if(actionTable[j * 12] == 22) {
                                                addSlot(5, l, i1, 0, 0, 0);
                                                removeSlot(j);
                                            } else
                                                if(actionTable[j * 12] == 10) {
                                                    addSlot(6, l + 16, i1 + 16, 0, 0, 1);
                                                    removeSlot(j);
                                                } else
                                                    if(actionTable[j * 12] == 11) {
                                                        addSlot(6, l, i1 - 16, 0, 0, 1);
                                                        removeSlot(j);
                                                    } else
                                                        if(actionTable[j * 12] == 28 || actionTable[j * 12] == 42 || actionTable[j * 12] == 41 || actionTable[j * 12] == 8 || actionTable[j * 12] == 17 || actionTable[j * 12] == 57 || actionTable[j * 12] == 53 || actionTable[j * 12] == 64) {
                                                            addSlot(6, l, i1, 0, 0, 0);
                                                            removeSlot(j);
                                                        } else
                                                            if(actionTable[j * 12] == 46 || actionTable[j * 12] == 55 || actionTable[j * 12] == 54) {
                                                                if(i != 2) {
                                                                    addSlot(6, l, i1, 0, 0, 0);
                                                                    removeSlot(j);
                                                                }
                                                            } else
                                                                if(actionTable[j * 12] == 31 || actionTable[j * 12] == 32) {
                                                                    addSlot(5, l + 16, i1 + 16, 0, 0, 0);
                                                                    removeSlot(j);
                                                                } else
                                                                    if(actionTable[j * 12] == 33) {
                                                                        addSlot(5, l + 8, i1 + 8, 0, 0, 0);
                                                                        removeSlot(j);
                                                                    } else
                                                                        if(actionTable[j * 12] == 14 || actionTable[j * 12] == 66) {
                                                                            if(i != 2) {
                                                                                addSlot(6, l + 4, i1 + 4, 0, 0, 0);
                                                                                removeSlot(j);
                                                                            }
                                                                        } else
                                                                            if(actionTable[j * 12] == 24) {
                                                                                if(i != 2) {
                                                                                    addSlot(6, l + 8, i1 + 8, 0, 0, 0);
                                                                                    removeSlot(j);
                                                                                }
                                                                            } else
                                                                                if(actionTable[j * 12] == 35) {
                                                                                    if(i != 2) {
                                                                                        addSlot(5, l + 16, i1 + 8, 0, 0, 0);
                                                                                        removeSlot(j);
                                                                                    }
                                                                                } else
                                                                                    if(actionTable[j * 12] == 36) {
                                                                                        // The offset comes from [3] % 100 and [5]. Other
                                                                                        // values spawn nothing, yet the slot is still
                                                                                        // removed.
                                                                                        if(actionTable[j * 12 + 3] % 100 == 0) {
                                                                                            if(actionTable[j * 12 + 5] == -1) addSlot(5, l + 16, (i1 + 8) - 5, 0, 0, 0);
                                                                                            else
                                                                                                if(actionTable[j * 12 + 5] == 0) addSlot(5, l + 16, i1 + 8, 0, 0, 0);
                                                                                                else
                                                                                                    if(actionTable[j * 12 + 5] == 1) addSlot(5, l + 16, i1 + 16, 0, 0, 0);
                                                                                        } else
                                                                                            if(actionTable[j * 12 + 3] % 100 == 1) {
                                                                                                if(actionTable[j * 12 + 5] == -1) addSlot(5, l + 16, i1 - 8 + 5, 0, 0, 0);
                                                                                                else
                                                                                                    if(actionTable[j * 12 + 5] == 0) addSlot(5, l + 16, i1 - 8, 0, 0, 0);
                                                                                                    else
                                                                                                        if(actionTable[j * 12 + 5] == 1) addSlot(5, l + 16, i1 - 8, 0, 0, 0);
                                                                                            }
                                                                                        removeSlot(j);
                                                                                    } else
                                                                                        removeSlot(j);

            // follow the linked list of slots, wrapping to the first one
            j = actionTable[j * 12 + 7];
            if(j == -1)
                j = firstAction;
        }
    }

    public void spawnEnemies() {
        // Each level spawns only inside a scrollX3 window, and level 7 never spawns. Levels 1 and
        // 3 also wait on collisionMap[scrollX3], and on phase or cameraX.
        if(level == 0) {
            if(scrollX3 <= 32 || scrollX3 > 2800)
                return;
        } else
            if(level == 1) {
                if(collisionMap[scrollX3] > 0 || phase > -1)
                    return;
            } else
                if(level == 2) {
                    if(scrollX3 <= 368 || scrollX3 >= 1920)
                        return;
                } else
                    if(level == 3) {
                        if(collisionMap[scrollX3] > 0 || cameraX % 100 == 0)
                            return;
                    } else
                        if(level == 4) {
                            if(scrollX3 < 80 || scrollX3 > 2000 && scrollX3 < 2672 || scrollX3 > 2800 && scrollX3 < 3408 || scrollX3 > 4032)
                                return;
                        } else
                            if(level == 5) {
                                if(scrollX3 < 48 || scrollX3 > 1264 && scrollX3 < 1664 || scrollX3 > 2672)
                                    return;
                            } else
                                if(level == 6) {
                                    if(scrollX3 < 112 || scrollX3 > 576 && scrollX3 < 1792 || scrollX3 > 2112 && scrollX3 < 2832 || scrollX3 > 3344)
                                        return;
                                } else
                                    if(level == 7)
                                        return;
        if(scene == 0) {
            if(level != 1 && level != 3) {
                // candidate rows and the side (1 = left, 0 = right) they can be entered from
                short[] rows = new short[15];
                short[] sides = new short[15];
                int count = 0;
                // collisionMap holds 15 rows per 16 px column, indexed column * 15 + row. A row
                // qualifies when its tile and the next tile inward both have odd values, checked
                // at the left edge and again at scrollX3 + 240. On level 2 the scroll runs along y
                // instead: the entry column is 0 or 14, and the tile must equal 3.
                for(short row = 0; row < 15; row++) {
                    if(level == 2) {
                        if(collisionMap[(scrollX3 / 16 + row) * 15] == 3) {
                            sides[count] = 1;
                            rows[count++] = row;
                        }
                    } else
                        if((level != 5 || (scrollX3 <= 1264 || scrollX3 > 1872) && scrollX3 < 1952) && (level != 6 || scrollX3 <= 480 || scrollX3 > 576))
                            if(collisionMap[scrollX3 / 16 * 15 + row] % 2 == 1 && collisionMap[(scrollX3 / 16 + 1) * 15 + row] % 2 == 1) {
                                sides[count] = 1;
                                rows[count++] = row;
                            }
                    if(level == 2) {
                        if(collisionMap[(scrollX3 / 16 + row) * 15 + 14] == 3) {
                            sides[count] = 0;
                            rows[count++] = row;
                        }
                    } else
                        if((level != 5 || scrollX3 < 1168 || scrollX3 > 1664) && collisionMap[(scrollX3 + 240) / 16 * 15 + row] % 2 == 1 && collisionMap[((scrollX3 + 240) / 16 - 1) * 15 + row] % 2 == 1) {
                            sides[count] = 0;
                            rows[count++] = row;
                        }
                }
                if(count > 0) {
                    // A single spawn arms spawnPending. The next pass then has a 1-in-6 chance of
                    // spawning a group of three, which disarms it. Level 5 only ever gets singles.
                    if(level != 5 && Math.abs(random.nextInt()) % 6 == 0 && spawnPending) {
                        int i = Math.abs(random.nextInt()) % count;
                        // Entry x lies just outside the 240 px view: -12 on the left, 252 on the
                        // right.
                        int j = sides[i] == 0 ? 252 : -12;
                        // The spawn is skipped when the player is within 16 px of the row and
                        // within 80 px of the entry x.
                        if(Math.abs(rows[i] * 16 - playerData[playerIndex][2]) > 16 || (Math.abs(playerData[playerIndex][1] - j) > 80)) {
                            if(level == 2) {
                                addSlot(0, j, scrollX3 - scrollX3 % 16 + rows[i] * 16, 0, sides[i], 0);
                            } else {
                                addSlot(0, scrollX3 - scrollX3 % 16 + j, rows[i] * 16, 0, sides[i], 0);
                            }

                            if(level == 2) {
                                // Group members sit 16 px apart: side 1 gives x -12, 4, 20, and
                                // side 0 gives 252, 236, 220.
                                addSlot(0, j + ((sides[i] << 1) - 1) * 16, scrollX3 - scrollX3 % 16 + rows[i] * 16, 0, sides[i], 0);
                            } else {
                                addSlot(0, scrollX3 - scrollX3 % 16 + j + ((sides[i] << 1) - 1) * 16, rows[i] * 16, 0, sides[i], 0);
                            }

                            if(level == 2) {
                                addSlot(0, j + ((sides[i] << 1) - 1) * 32, scrollX3 - scrollX3 % 16 + rows[i] * 16, 0, sides[i], 0);
                            } else {
                                addSlot(0, scrollX3 - scrollX3 % 16 + j + ((sides[i] << 1) - 1) * 32, rows[i] * 16, 0, sides[i], 0);
                            }
                            spawnPending = false;
                            return;
                        }
                    } else {
                        int k = Math.abs(random.nextInt()) % count;
                        int i1 = sides[k] == 0 ? 252 : -12;
                        if(Math.abs(rows[k] * 16 - playerData[playerIndex][2]) > 16 || (Math.abs(playerData[playerIndex][1] - i1) > 80)) {
                            if(level == 2) {
                                addSlot(0, i1, scrollX3 - scrollX3 % 16 + rows[k] * 16, 0, sides[k], 0);
                            } else {
                                addSlot(0, scrollX3 - scrollX3 % 16 + i1, rows[k] * 16, 0, sides[k], 0);
                            }

                            spawnPending = true;
                        }
                    }
                }
            } else
                if(collisionMap[scrollX3] == 0) {
                    int side;
                    // Entry x is 68 or 172 at random; side 0 gives 68.
                    int l = ((side = Math.abs(random.nextInt()) % 2) == 0) ? 68 : 172;
                    if(pauseTimer == 4 && !spawnPending)
                        pauseTimer = Math.abs(random.nextInt()) % 4;
                    if(pauseTimer == 4 && spawnPending) {
                        if(scrollX3 == 8)
                            addSlot(58, l, 112, side, 0, 10);
                        else
                            if(scrollX3 == 20)
                                addSlot(58, l, 112, side, 0, 20);
                            else {
                                // The last argument cycles 1..4, except at scrollX3 8 and 20,
                                // which use 10 and 20.
                                addSlot(58, l, 112, side, 0, cycleIndex + 1);
                                cycleIndex = (cycleIndex + 1) % 4;
                            }
                        spawnPending = false;
                    } else
                        if(pauseTimer == 1)
                            addSlot(59, l, 112, side, 0, 0);
                        else
                            if(pauseTimer == 3) {
                                addSlot(60, l, 112, side * 10 + side, 0, 0);
                                // The four are spaced 8 px apart, heading right for side 1 and
                                // left for side 0. The fourth argument is 11, 11, 1, 1 for side 1
                                // and 0, 0, 10, 10 for side 0.
                                addSlot(60, l + ((side << 1) - 1) * 16 / 2, 112, side * 10 + side, 0, 0);
                                addSlot(60, l + ((side << 1) - 1) * 16, 112, (1 - side) * 10 + side, 0, 0);
                                addSlot(60, l + ((side << 1) - 1) * 24, 112, (1 - side) * 10 + side, 0, 0);
                            } else {
                                if(pauseTimer == 0 || pauseTimer == 2) {
                                    if(level != 3 || scrollX3 == 20) {
                                        addSlot(60, 68, 112, 0, 1, 0);
                                        addSlot(60, 172, 112, 1, 1, 0);
                                    } else
                                        addSlot(60, l, 112, side, 2, 0);
                                }
                            }
                    pauseTimer = (pauseTimer + 1) % 5;
                }
        }
    }

    public void updateGame() {
        checkMusic();
        // notifyDestroyed does not return here, so forceMenu and updatePurchase still run this
        // tick.
        if(gameState == 9)
            midlet.notifyDestroyed();
        else
            if(gameState == 7 && !paused && (
                    (playerData[playerIndex][0] > 0 || (playerData[playerIndex][3] != 6 && playerData[playerIndex][3] != 7)) &&
            !cutscene && (!bonusEnabled || !hasResult()))) {
                // Pausing resets both timers. It is skipped when the player has no [0] left and is
                // in pose 6 or 7, during a cutscene, or when bonus mode already has a result.
                paused = true;
                endTimer = 0;
                deathTimer = 0;
            }

        forceMenu = true;
        updatePurchase();
    }

    void updateRankLoad() {

        // On level 3, once every 100 ticks of animTimer, while collisionMap[scrollX3] is 4 and
        // pauseTimer is below 3, four slots appear. They sit at x 0 and 240, at y 118 and 177, and
        // the type alternates between 71 and 72 each time.
        if(level == 3 && collisionMap[scrollX3] == 4 && pauseTimer < 3 && !cutscene && animTimer % 100 == 0) {
            int i = 0x47 + animTimer / 100 % 2;
            addSlot(i, 0, 118, 0, 0, 0);
            addSlot(i, 240, 118, 1, 0, 0);
            addSlot(i, 0, 177, 0, 0, 0);
            addSlot(i, 240, 177, 1, 0, 0);
        }
    }

    public void spawnScatter(int i, int j, int k, int l, int i1, int j1) {
        int k1 = 20;
        int l1 = l / k1;
        int i2 = i1 / k1;
        // The area is cut into 20 px cells, l/20 across and i1/20 down. The count is capped at the
        // cell total so that each piece gets its own cell. Example: 100 by 60 gives 15 cells. An
        // area under 20 px in either direction has no cells and spawns nothing, which also keeps
        // the modulo below from dividing by zero.
        if(i > l1 * i2)
            i = l1 * i2;
        // j2 marks used cells as bits of one int, hence the cap of 32.
        if(i > 32)
            i = 32;
        int j2 = 0;


        for(int k2 = 0; k2 < i; k2++) {
            int l2 = -1;
            // pick a cell that has not been used yet
            do {
                // After a random first pick, probing steps modulo i, not modulo the cell total.
                // Fewer than i cells are taken at this point, so one of cells 0..i-1 is always
                // free and the loop ends.
                if (l2 == -1)
                    l2 = Math.abs(random.nextInt()) % (l1 * i2);
                else
                    l2 = (l2 + 1) % i;
            } while((j2 & 1 << l2) != 0);

            j2 |= 1 << l2;

            // Every third piece, starting with the first, is type 5. The rest are type 6 and carry
            // j1. nextInt() % 6 keeps its sign, so each piece lands up to 5 px either way from its
            // cell centre.
            if(k2 % 3 == 0) {
                addSlot(5, j + k1 / 2 + k1 * (l2 % l1) + random.nextInt() % 6, k + k1 / 2 + k1 * (l2 / l1) + random.nextInt() % 6, 0, Math.abs(random.nextInt()) % 4, 0);
            } else {
                addSlot(6, j + k1 / 2 + k1 * (l2 % l1) + random.nextInt() % 6, k + k1 / 2 + k1 * (l2 / l1) + random.nextInt() % 6, 0, Math.abs(random.nextInt()) % 4, j1);
            }
        }
    }

    public boolean checkCollision(int i, int j, int k, int l) {
        return checkPlayerHit(i, j, k, l, false);
    }

    /**
     * @param i x
     * @param j y
     * @param k width
     * **/
    public boolean checkPlayerHit(int i, int j, int k, int l, boolean isports) {
        // The player box is 16 px wide and centred on [1]. Its height comes from the pose in [3]:
        // 0 and 8 give 32 px, 2 gives 24, 3 and 4 give 16. Pose 1 also gives 16, except on levels
        // 1 and 3, where no box is made and nothing can hit.
        int i1 = 16;
        int j1 = playerData[playerIndex][1] - 8;
        int k1 = playerData[playerIndex][2];
        int l1 = 0;
        if(playerData[playerIndex][3] != 0 && playerData[playerIndex][3] != 8) {
            if(playerData[playerIndex][3] == 2) {
                l1 = 24;
                k1 = playerData[playerIndex][2] - 32 + 8;
            } else {
                if(playerData[playerIndex][3] == 1) {
                    if(level != 1 && level != 3) {
                        l1 = 16;
                        k1 = playerData[playerIndex][2] - 16 + 8;
                    }
                } else if(playerData[playerIndex][3] == 3) {
                    l1 = 16;
                    k1 = playerData[playerIndex][2] - 32 + 8 + 8;
                } else if(playerData[playerIndex][3] == 4) {
                    l1 = 16;
                    k1 = playerData[playerIndex][2] - 16 + 8;
                }
            }
        } else {
            l1 = 32;
            k1 = playerData[playerIndex][2] - 32 + 8;
        }


        // Poses 5 and above, other than 8, are never hit, and nothing is hit during a cutscene.
        // With isports, a hit also needs [9] == 30, or [9] below 30 with [7] == 1.
        if((playerData[playerIndex][3] >= 5 && playerData[playerIndex][3] != 8 || (playerData[playerIndex][9] != 30 && isports &&
            (playerData[playerIndex][9] >= 30 || playerData[playerIndex][7] != 1))) || (cutscene || l1 <= 0))
            return false;
        boolean insanena = false;
        // The box that is at least 16 px wide goes first, since rectsOverlap misses a second box
        // wider than the first.
        if(k >= i1)
            insanena = rectsOverlap(i, j, k, l, j1, k1, i1, l1);
        else
            insanena = rectsOverlap(j1, k1, i1, l1, i, j, k, l);
        // Only with isports and [9] == 30 does a hit set pose 6 and [6] to 1.
        if(insanena && isports)
            if(playerData[playerIndex][9] == 30) {
                playerData[playerIndex][3] = 6;
                playerData[playerIndex][6] = 1;
            }
        return insanena;
    }

    /**
     * Like checkPlayerHit, but without the level-dependent and the extra pose cases.
     * **/
    public boolean checkPlayerHitBasic(int i, int j, int k, int l, boolean isports) {
        int i1 = 16;
        int j1 = playerData[playerIndex][1] - 8;
        int k1 = playerData[playerIndex][2];
        int l1 = 0;
        // Pose 1 always gets a 16 px box here; poses 3 and 4 get none and never register.
        if(playerData[playerIndex][3] != 0 && playerData[playerIndex][3] != 8) {
            if(playerData[playerIndex][3] == 2) {
                l1 = 24;
                k1 = playerData[playerIndex][2] - 32 + 8;
            } else if(playerData[playerIndex][3] == 1) {
                l1 = 16;
                k1 = playerData[playerIndex][2] - 16 + 8;
            }
        } else {
            l1 = 32;
            k1 = playerData[playerIndex][2] - 32 + 8;
        }

        if((playerData[playerIndex][3] >= 5 && playerData[playerIndex][3] != 8 || (playerData[playerIndex][9] != 30 && isports &&
            (playerData[playerIndex][9] >= 30 || playerData[playerIndex][7] != 1))) || (cutscene || l1 <= 0))
            return false;
        boolean insanena = false;
        if(k >= i1)
            insanena = rectsOverlap(i, j, k, l, j1, k1, i1, l1);
        else
            insanena = rectsOverlap(j1, k1, i1, l1, i, j, k, l);
        if(insanena && isports)
            if(playerData[playerIndex][9] == 30) {
                playerData[playerIndex][3] = 6;
                playerData[playerIndex][6] = 1;
            }
        return insanena;
    }

    /**
     * Checks whether an edge of the second rectangle (i1, j1, k1, l1) lies within the first (i, j, k, l),
     * or the second spans the first vertically; callers pass the wider rectangle first.
     * @return if the two rectangles overlap
     * **/
    public boolean rectsOverlap(int i, int j, int k, int l, int i1, int j1, int k1, int l1) {
        // The test is false when neither x-edge of the second box lies in the first's x-span, or
        // when neither y-edge lies in its y-span and the second does not span it vertically. Edges
        // count as inside. A second box wider than the first on both sides reads as no overlap:
        // first (0,0,10,10) and second (-5,2,30,4) give false although they cross.
        if(((i1 < i || i1 > i + k) && (i1 + k1 < i || i1 + k1 > i + k) || (j1 < j || j1 > j + l) && (j1 + l1 < j || j1 + l1 > j + l)) && ((i1 < i || i1 > i + k) && (i1 + k1 < i || i1 + k1 > i + k) || j1 > j || j1 + l1 < j + l))
            return false;
        return true;
    }

    public int getAngleTo(int i, int j) {
        // Aims 12 px above the player's [2], not at it.
        return computeAngle(i, j, playerData[playerIndex][1], playerData[playerIndex][2] - 12);
    }

    /**
     * Calculate the difference between two points ((i,j) and (k,l)), scale it down and look up the angle in actionOffsets.
     * @return angle
     * **/
    public int computeAngle(int i, int j, int k, int l) {
        // Both deltas are halved together until each lies in -7..7, so their ratio is roughly
        // kept; integer division rounds toward zero. Example: dx 40, dy -20 becomes 10,-5, then
        // 5,-2, and the result is 32 - actionOffsets[5 + 16]. The index is |dx| + 8 * |dy|, so
        // actionOffsets must hold 64 entries. The other quadrants mirror the table value around 32
        // and 64.
        int i1 = k - i;
        int j1 = l - j;
        for(; j1 >= 8 || j1 <= -8; j1 /= 2)
            i1 /= 2;

        if(0 <= i1) {
            for(; 8 <= i1; j1 /= 2)
                i1 /= 2;

            if(0 <= j1) {
                return actionOffsets[i1 + (j1 << 3)];
            } else {
                return 32 - actionOffsets[i1 - (j1 << 3)];
            }
        } else {
            for(; -8 >= i1; j1 /= 2)
                i1 /= 2;
            if(0 <= j1) {
                return 64 - actionOffsets[-i1 + (j1 << 3)];
            } else {
                return 32 + actionOffsets[-i1 - (j1 << 3)];
            }
        }
    }

    /**
     * Signed shortest step from i to j on a ring of size k. Example: i 10, j 90, k 100 gives -20.
     * i and j must lie within one k of each other, because k is added or subtracted only once. A
     * gap of exactly half the ring returns +k/2 from either direction.
     */
    public int wrappedDistance(int i, int j, int k) {
        if(i == j)
            return 0;
        if(j - i > 0 && j - i <= k / 2)
            return j - i;
        if(j - i > k / 2)
            return (j - i) - k;
        if(j - i < 0 && j - i > -k / 2)
            return j - i;
        if(j - i <= -k / 2)
            return (j - i) + k;
        return 0;
    }
    
    /**
     * Tests the 15 entries of 9 shorts in actionShorts against the box at (i, j), i1 wide and j1
     * high. Only active entries ([0] == 1) with [2] of at least 151 are tested. Returns the hit
     * count minus one, so -1 means nothing was hit.
     */
    public int checkEnemyHits(int i, int j, int i1, int j1, boolean spawnEffect) {
        int k1 = -1;
        for(int l1 = 0; l1 < 15; l1++) {
            if(actionShorts[l1 * 9 + 0] == 1 && actionShorts[l1 * 9 + 2] >= 151) {
                int i2 = 8;
                // Type 3 divides by 10 instead of 8, so it advances more slowly.
                if(actionShorts[l1 * 9 + 3] % 10 == 3)
                    i2 += 2;
                // Position is projected from progress [4]. y drops by 38 * progress / i2, and x
                // closes on column 119 (67 * 16 / 9). Example: x 40, progress 4, i2 8 gives x 40 +
                // 45 * 4 / 8 = 62, and y lowered by 19.
                int k2 = actionShorts[l1 * 9 + 2] - 38 * (actionShorts[l1 * 9 + 4] % 100) / i2;
                int j3 = actionShorts[l1 * 9 + 1] + (67 - actionShorts[l1 * 9 + 1] * 9 / 16) * actionShorts[l1 * 9 + 4] / i2;
                // Type 3 also sways by sineTable; a table value of 256 shifts it by 16 px. Type 4
                // takes its progress from [4] % 100, and each hundred of [4] above 200 raises the
                // constant 67 by 6.
                if(actionShorts[l1 * 9 + 3] % 10 == 3)
                    j3 = actionShorts[l1 * 9 + 1] + 16 * sineTable[(4 + ((24 - frame + l1) << 2)) % 16] / 256 + (67 - (actionShorts[l1 * 9 + 1] + 16 * sineTable[(4 + ((24 - frame + l1) << 2)) % 16] / 256) * 9 / 16) * actionShorts[l1 * 9 + 4] / i2;
                else
                    if(actionShorts[l1 * 9 + 3] % 10 == 4)
                        j3 = actionShorts[l1 * 9 + 1] + (67 + 6 * ((actionShorts[l1 * 9 + 4] / 100 - 2)) - actionShorts[l1 * 9 + 1] * 9 / 16) * (actionShorts[l1 * 9 + 4] % 100) / i2;
                // Type 2 entries with [7] in 1..4 are tested along a line running up from the
                // entry to the box's bottom edge. [6] picks the line's drift toward x 120: 0 is
                // vertical, and 1..4 drift 1/5, 10/24, 10/15 and 10/12 px per px climbed.
                if(actionShorts[l1 * 9 + 3] % 10 == 2 && actionShorts[l1 * 9 + 7] >= 1 && actionShorts[l1 * 9 + 7] <= 4) {
                    boolean hit = false;
                    if(j3 >= i && j3 <= i + i1 && k2 >= j && k2 <= j + j1)
                        hit = true;
                    else {
                        int l3 = i - j3;
                        int k4 = j - k2;
                        // direction of the slant: right half of the screen is positive
                        int l4 = j3 > 120 ? 1 : -1;

                        switch(actionShorts[l1 * 9 + 6]) {
                            case 0:
                                // Counts only when the entry lies at or below the box's bottom
                                // edge (k4 + j1 <= 0).
                                if(k4 + j1 <= 0 && l3 <= 0 && l3 + i1 >= 0)
                                    hit = true;
                                break;

                            case 1:
                                if(k4 + j1 <= 0 && (l4 * (k4 + j1) * 1) / 5 >= l3 && (l4 * (k4 + j1) * 1) / 5 <= l3 + i1) {
                                    // Moves the reported point to where the line meets the box's
                                    // bottom edge.
                                    j3 += (l4 * (k4 + j1) * 1) / 5;
                                    k2 += k4 + j1;
                                    hit = true;
                                }
                                break;

                            case 2:
                                if(k4 + j1 <= 0 && (l4 * (k4 + j1) * 10) / 24 >= l3 && (l4 * (k4 + j1) * 10) / 24 <= l3 + i1) {
                                    j3 += (l4 * (k4 + j1) * 10) / 24;
                                    k2 += k4 + j1;
                                    hit = true;
                                }
                                break;

                            case 3:
                                if(k4 + j1 <= 0 && (l4 * (k4 + j1) * 10) / 15 >= l3 && (l4 * (k4 + j1) * 10) / 15 <= l3 + i1) {
                                    j3 += (l4 * (k4 + j1) * 10) / 15;
                                    k2 += k4 + j1;
                                    hit = true;
                                }
                                break;

                            case 4:
                                if(k4 + j1 <= 0 && (l4 * (k4 + j1) * 10) / 12 >= l3 && (l4 * (k4 + j1) * 10) / 12 <= l3 + i1) {
                                    j3 += (l4 * (k4 + j1) * 10) / 12;
                                    k2 += k4 + j1;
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
                            addSlot(74, j3, k2, 0, 0, 0);
                        k1++;
                    }
                } else
                    if(j3 >= i && j3 <= i + i1 && k2 >= j && k2 <= j + j1) {
                        addSlot(4, j3, k2, 0, 0, 0);
                        // A direct hit clears the entry and lowers actionIndex to match.
                        actionShorts[l1 * 9 + 0] = 0;
                        actionIndex--;
                        k1++;
                    }
            }
        }

        return k1;
    }
}
