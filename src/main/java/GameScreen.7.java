import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Game canvas for a level. updateSprite advances one entry of actionTable per call, and the
 * counters kept in each entry count these calls.
 */
class GameScreen extends FullCanvas implements Runnable, PlayerListener {

    ShopScreen game2;
    public Image mainImage, overlayImage;
    public int score2;
    public boolean bonusEnabled;
    public int medal, stageIndex;
    public short[] checkpoints;
    public int coinCount, bestScore;
    public boolean hasShield;
    public byte coins;
    public boolean hasSpecial;
    public int clearCount;
    public boolean alertFlag;
    public DirectGraphics directGraphics;
    Random random;
    int score3, cameraX;
    boolean cutscene;
    int completionTimer, phase, levelType, pauseTimer;
    int playerIndex, playerData[][], mapWidth, checkpoint[];
    short[] sineTable;
    int[] animFrames,
            levelLimits;
    int bgOffset, scrollX3;
    byte[] collisionMap;
    int[] actionTable;
    int currentLevel2;
    boolean paused;
    boolean[] achieved;
    boolean bannerShowing;
    int alertIndex;
    int frameCounter;
    Image spriteImage;

    // Each slot takes 12 ints of actionTable: [0] type, [1] x, [2] y,
    // [3]..[5] type-specific state, [7] index of a linked slot.
    public void updateSprite(int slot) {

        // No slot advances while paused, while a banner is up, or once hasResult() is true, so
        // every timer and counter below freezes too.
        if (paused || bannerShowing || hasResult()) {
            return;
        }

        // drawX and drawY are screen positions. On levelType 2 the view scrolls vertically, so
        // scrollX3 is taken off y; types 1 and 3 take nothing off; every other type takes it off
        // x.
        int drawX = actionTable[slot * 12 + 1];
        int drawY = actionTable[slot * 12 + 2];
        // rawX and rawY keep the position from before this call's movement. Later spawns and hit
        // boxes use these, not the updated fields.
        int rawX = actionTable[slot * 12 + 1];
        int rawY = actionTable[slot * 12 + 2];
        if (levelType == 2) {
            drawY = actionTable[slot * 12 + 2] - scrollX3;
        } else if (levelType == 1 || levelType == 3) {
        } else {
            drawX = actionTable[slot * 12 + 1] - scrollX3;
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
                            // scrollX3 sits at levelLimits[5]. Otherwise tile 20 just turns the
                            // walker round.
                            if (levelType == 4
                                    || levelType == 5
                                    && scrollX3 == levelLimits[levelType]) {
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
                        score3 += 100;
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
                        int[] sprs = new int[4];
                        int offsetX = 15, offsetY = 36;
                        if (angle >= 2 && angle < 6) {
                            getSpriteBounds(sprs, slot, 2, rawX + offsetX,
                                    rawY + offsetY, 0, 1);
                            addSlot(16, sprs[0], sprs[1], 1, 0, 0);
                            actionTable[slot * 12 + 4] = 1;
                        } else if (angle >= 6 && angle < 10) {
                            getSpriteBounds(sprs, slot, 2, rawX + offsetX,
                                    rawY + offsetY, 0, 1);
                            addSlot(16, sprs[0], sprs[1], 2, 0, 0);
                            actionTable[slot * 12 + 4] = 1;
                        } else if (angle >= 10 && angle < 14) {
                            getSpriteBounds(sprs, slot, 2, rawX + offsetX,
                                    rawY + offsetY, 0, 1);
                            addSlot(16, sprs[0], sprs[1], 3, 0, 0);
                            actionTable[slot * 12 + 4] = 1;
                        } else if (angle >= 14 && angle < 16) {
                            getSpriteBounds(sprs, slot, 2, rawX + offsetX,
                                    rawY + offsetY, 0, 1);
                            addSlot(16, sprs[0], sprs[1], 4, 0, 0);
                            actionTable[slot * 12 + 4] = 1;
                        } else if (angle >= 16 && angle < 18) {
                            getSpriteBounds(sprs, slot, 2, rawX + offsetX,
                                    rawY + offsetY, 1, 1);
                            addSlot(16, sprs[0], sprs[1], 4, 0, 0);
                            actionTable[slot * 12 + 4] = 2;
                        } else if (angle >= 18 && angle < 22) {
                            getSpriteBounds(sprs, slot, 2, rawX + offsetX,
                                    rawY + offsetY, 1, 1);
                            addSlot(16, sprs[0], sprs[1], 5, 0, 0);
                            actionTable[slot * 12 + 4] = 2;
                        } else if (angle >= 22 && angle < 26) {
                            getSpriteBounds(sprs, slot, 2, rawX + offsetX,
                                    rawY + offsetY, 1, 1);
                            addSlot(16, sprs[0], sprs[1], 6, 0, 0);
                            actionTable[slot * 12 + 4] = 2;
                        } else if (angle >= 26 && angle < 30) {
                            getSpriteBounds(sprs, slot, 2, rawX + offsetX,
                                    rawY + offsetY, 1, 1);
                            addSlot(16, sprs[0], sprs[1], 7, 0, 0);
                            actionTable[slot * 12 + 4] = 2;
                        } else if (angle >= 30 && angle < 34) {
                            getSpriteBounds(sprs, slot, 0, rawX + offsetX,
                                    rawY + offsetY, 1, 1);
                            addSlot(16, sprs[0], sprs[1], 8, 0, 0);
                            actionTable[slot * 12 + 4] = 3;
                        } else if (angle >= 34 && angle < 38) {
                            getSpriteBounds(sprs, slot, 1, rawX + offsetX,
                                    rawY + offsetY, 1, 1);
                            addSlot(16, sprs[0], sprs[1], 9, 0, 0);
                            actionTable[slot * 12 + 4] = 4;
                        } else if (angle >= 38 && angle < 42) {
                            getSpriteBounds(sprs, slot, 1, rawX + offsetX,
                                    rawY + offsetY, 1, 1);
                            addSlot(16, sprs[0], sprs[1], 10, 0, 0);
                            actionTable[slot * 12 + 4] = 4;
                        } else if (angle >= 42 && angle < 46) {
                            getSpriteBounds(sprs, slot, 1, rawX + offsetX,
                                    rawY + offsetY, 1, 1);
                            addSlot(16, sprs[0], sprs[1], 11, 0, 0);
                            actionTable[slot * 12 + 4] = 4;
                        } else if (angle >= 46 && angle <= 48) {
                            getSpriteBounds(sprs, slot, 1, rawX + offsetX,
                                    rawY + offsetY, 1, 1);
                            addSlot(16, sprs[0], sprs[1], 12, 0, 0);
                            actionTable[slot * 12 + 4] = 4;
                        } else if (angle > 48 && angle < 50) {
                            addSlot(16, sprs[0], sprs[1], 12, 0, 0);
                            actionTable[slot * 12 + 4] = 5;
                        } else if (angle >= 50 && angle < 54) {
                            getSpriteBounds(sprs, slot, 1, rawX + offsetX,
                                    rawY + offsetY, 0, 1);
                            addSlot(16, sprs[0], sprs[1], 13, 0, 0);
                            actionTable[slot * 12 + 4] = 5;
                        } else if (angle >= 54 && angle < 58) {
                            getSpriteBounds(sprs, slot, 1, rawX + offsetX,
                                    rawY + offsetY, 0, 1);
                            addSlot(16, sprs[0], sprs[1], 14, 0, 0);
                            actionTable[slot * 12 + 4] = 5;
                        } else if (angle >= 58 && angle < 62) {
                            getSpriteBounds(sprs, slot, 1, rawX + offsetX,
                                    rawY + offsetY, 0, 1);
                            addSlot(16, sprs[0], sprs[1], 15, 0, 0);
                            actionTable[slot * 12 + 4] = 5;
                        } else if (angle >= 62 || angle < 2) {
                            getSpriteBounds(sprs, slot, 0, rawX + offsetX,
                                    rawY + offsetY, 0, 1);
                            addSlot(16, sprs[0], sprs[1], 0, 0, 0);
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
                        score3 += 500;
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
                // frameCounter / 3 == 1 holds only for frameCounter 3, 4 and 5. Every target in
                // this switch treats this clear window like a hit or a kill.
                if (collideEntities(rawX + 8, rawY + 8, 16, 16, true) >= 0
                        || frameCounter / 3 == 1) {
                    // A collideEntities hit destroys it only once [4] is above 4: after its first
                    // four active calls, or after it reached 99.
                    if (actionTable[slot * 12 + 4] > 4
                            || frameCounter / 3 == 1) {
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
                if (levelType == 0 && !achieved[3]
                        && scrollX3 < 1000 && drawX >= 4) {
                    bannerShowing = true;
                    alertIndex = 3;
                    achieved[3] = true;
                }
                actionTable[slot * 12 + 1] += 8;
                if (checkHit(rawX, rawY + (wave << 2), 24, 14) >= 0
                        || frameCounter / 3 == 1) {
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
                                alertFlag = true;
                            }
                            playerData[playerIndex][9] = -180;
                            playerData[playerIndex][7] = 1;
                        }
                        if (!game2.isUnlocked(5)) {
                            // Unless shop item 5 is unlocked, playerData[...][8] is kept as two
                            // decimal digits. Kind 10 forces the tens digit to 1 (5 becomes 15);
                            // other kinds replace the ones digit (15 with kind 2 becomes 12). The
                            // result is copied to checkpoint[mapWidth].
                            if (actionTable[slot * 12 + 3] == 10) {
                                playerData[playerIndex][8] =
                                        playerData[playerIndex][8] % 10 + 10;
                            } else {
                                playerData[playerIndex][8] =
                                        actionTable[slot * 12 + 3] + playerData[playerIndex][8] / 10 * 10;
                            }
                            checkpoint[mapWidth] =
                                    playerData[playerIndex][8];
                        }
                        if (bonusEnabled
                                && levelType == 0) {
                            coinCount++;
                        }
                        score3 += 1000;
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
                        // scrollX3 - scrollX3 % 8 rounds the scroll down to a multiple of 8 (1237
                        // gives 1232). If the cell under a player in state 0 is now empty, the
                        // player drops into state 2.
                        if (playerData[playerIndex][3] == 0
                                && getTileCost(
                                scrollX3 - scrollX3 % 8 + playerData[playerIndex][1],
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
                            int[] sprs = new int[4];
                            getObjectBounds(sprs, slot, rawX + 16, rawY + 32, 0, 1);
                            // Adding 100 leaves the tens and ones digits untouched.
                            actionTable[slot * 12 + 4] += 100;
                            addSlot(16, sprs[0], sprs[1], shotDir, 0, 0);
                        }
                    }
                    if (collideEntities(rawX + 4, rawY + 4, 24, 24, true) >= 0) {
                        // Each hit takes 10. From 82 the eighth hit leaves 2, and % 100 < 10
                        // destroys it.
                        actionTable[slot * 12 + 4] -= 10;
                        if (actionTable[slot * 12 + 4] % 100 < 10) {
                            addSlot(6, rawX + 16, rawY + 16, 0, 0, 1);
                            score3 += 500;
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
                            int[] sprs = new int[4];
                            getObjectBounds(sprs, slot, rawX, rawY, 0, 1);
                            actionTable[slot * 12 + 4] += 100;
                            addSlot(67, sprs[0], sprs[1], shotDir, 0, 0);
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
                            score3 += 500;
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
                        int[] sprs = new int[4];
                        // [5] loops 0..19, so only [3] 0 (firing at 8) and 1 (at 14) ever fire; 8
                        // + 2 * 6 = 20 is never reached.
                        if (actionTable[slot * 12 + 5] == 8 + actionTable[slot * 12 + 3] * 6) {
                            getSpriteBounds(sprs, slot, 0, rawX, rawY, 0, 1);
                            // The debris gets a random sideways speed 1..7 in [4].
                            addSlot(17, sprs[0], sprs[1], 0,
                                    Math.abs(random.nextInt()) % 7 + 1, 0);
                        }
                        getSpriteBounds(sprs, slot, 0, rawX, rawY, 0, 0);
                        if (collideEntities(sprs[0], sprs[1],
                                sprs[2] - sprs[0], sprs[3] - sprs[1], true) >= 0) {
                            // Adding 10 or 50 keeps the ones digit at 1. From 1, sixteen hits
                            // reach 161 >= 160.
                            actionTable[slot * 12 + 4] += 10;
                        }
                        if (frameCounter / 3 == 1) {
                            actionTable[slot * 12 + 4] += 50;
                        }
                        if (actionTable[slot * 12 + 4] >= 160) {
                            addSlot(6, rawX, rawY - 10, 0, 0, 0);
                            score3 += 1500;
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
                    if (frameCounter / 3 == 1) {
                        actionTable[slot * 12 + 4] += 50;
                    }
                    // From 1 it takes 32 hits (321), or clear windows, to end the level. The slot
                    // is not removed here.
                    if (actionTable[slot * 12 + 4] >= 320) {
                        addSlot(6, rawX + 8, drawY + 16, 0, 0, 0);
                        score3 += 10000;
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
                // Reads as (type is neither 1 nor 3) || (collisionMap[scrollX3] is neither 0 nor
                // 4). In that case the shot ends on leaving the screen, on wall value 2 at its
                // cell or the cell below, or on hitting the player.
                if (levelType != 1 && levelType != 3
                        || collisionMap[scrollX3] != 0
                        && collisionMap[scrollX3] != 4) {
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
                if (collisionMap[scrollX3] == 0
                        && (drawX < 32 || drawX > 208
                        || drawY < 50 || drawY > 190)
                        || collisionMap[scrollX3] == 4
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
                int frame = 0;
                // The frame follows the velocity's angle in 16 sectors. Only sectors 10..12 pick
                // frames 1..3; all others give frame 0.
                switch ((computeAngle(0, 0,
                        -actionTable[slot * 12 + 4],
                        actionTable[slot * 12 + 5]) + 48) % 64 / 4) {
                    case 8:
                        frame = 0;
                        break;
                    case 9:
                        frame = 0;
                        break;
                    case 10:
                        frame = 1;
                        break;
                    case 11:
                        frame = 2;
                        break;
                    case 12:
                        frame = 3;
                        break;
                    default:
                        break;
                }
                setAnimSequence(slot, frame);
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
                    score3 += 500;
                    removeSlot(slot);
                    if (bonusEnabled) {
                        coins++;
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
                    saveRecords();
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
                if (frameCounter / 3 == 1) {
                    actionTable[slot * 12 + 4] += 5;
                }
                // 22 hits, or enough clear windows at 5 each, end the level.
                if (actionTable[slot * 12 + 4] >= 22) {
                    addSlot(6, rawX + 16, rawY + 8, 0, 0, 0);
                    score3 += 10000;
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
                    if (frameCounter / 3 == 1) {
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
                                hasSpecial = true;
                            }
                        }
                        score3 += 2000;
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
                        || frameCounter / 3 == 1) {
                    score3 += 1000;
                    addSlot(6, rawX + 16, drawY + 24, 0, 0, 0);
                    removeSlot(slot);
                    return;
                }
                if (checkPlayerHit(drawX + 6, drawY + 11, 20, 21, true)
                        && playerData[playerIndex][9] < 30
                        && playerData[playerIndex][7] == 1) {
                    score3 += 1000;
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
                            score3 += 200;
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
                        score3 += 200;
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
                int grid[][] = {
                    {3276800, 3276801, 3276802, 3276803, 3276804},
                    {3276800, 3801089, 4325378, 4849667, 5373956},
                    {3276804, 3801091, 4325378, 4849665, 5373952},
                    {3276802, 4325377, 4325379, 5373952, 5373956},
                    {3276800, 3276804, 4325379, 4325377, 5373954}
                };
                // Every 101 calls a random row of grid is picked and replayed from its first
                // entry.
                if (actionTable[slot * 12 + 3] > period) {
                    actionTable[slot * 12 + 3] = 0;
                    int pattern = Math.abs(random.nextInt()) % 5;
                    actionTable[slot * 12 + 4] = pattern;
                    actionTable[slot * 12 + 5] = 0;
                }
                // Entries in a row must be in rising time order. The loop stops at the first entry
                // not yet due, and every entry already due spawns in the same call. An entry (60
                // << 16) | 3 would drop column 3 once the timer reaches 60.
                if (actionTable[slot * 12 + 5]
                        < grid[actionTable[slot * 12 + 4]].length) {
                    int column = 0;
                    do {
                        if (actionTable[slot * 12 + 3]
                                < ((grid[actionTable[slot * 12 + 4]]
                                [actionTable[slot * 12 + 5]] >> 16) & 65535)) {
                            break;
                        }
                        column = grid[actionTable[slot * 12 + 4]]
                                [actionTable[slot * 12 + 5]] & 65535;
                        // Positions go to type 50 in 8.8 fixed point (<< 8). Column c starts 6 +
                        // 12 * c px to the right.
                        addSlot(50,
                                (actionTable[slot * 12 + 1] + 6 + 12 * column) << 8,
                                (actionTable[slot * 12 + 2] + 7) << 8, column, 0, 0);
                        actionTable[slot * 12 + 5]++;
                    } while (actionTable[slot * 12 + 5]
                            < grid[actionTable[slot * 12 + 4]].length);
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
                    checkPlayerBounds((actionTable[slot * 12 + 1] >> 8) - 10,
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
                    // while scrollX3 equals 16 (levelType 0..2) or 28 (3..5). Type 62 makes it
                    // with 31.
                    if (actionTable[slot * 12 + 4] <= 30) {
                        if (scrollX3 != 16 + levelType / 3 * 12) {
                            return;
                        }
                    }
                    if (collideEntities(rawX - 6, rawY - 6, 12, 12, true) >= 0) {
                        actionTable[slot * 12 + 5]++;
                    }
                    if (frameCounter / 3 == 1) {
                        actionTable[slot * 12 + 5] += 5;
                    }
                    // Hits needed are 12 + (scrollX3 / that value) * 12. At the matching scroll
                    // that is 24; made with 31 at scroll 0, it is 12.
                    if (actionTable[slot * 12 + 5] > 12
                            + ((scrollX3
                            / (16 + levelType / 3 * 12)) * 12)) {
                        // A medal is set only when scrollX3 equals the second checkpoint of this
                        // stage.
                        if (scrollX3 == checkpoints[(stageIndex << 1) + 1]
                                ) {
                            if (bestScore >= 4) {
                                medal = 1;
                            } else {
                                medal = 2;
                            }
                        }
                        addSlot(6, rawX, rawY, 0, 0, 0);
                        score3 += 500;
                        cameraX--;
                        phase = 0;
                        // phase was just set to 0, so type 1 always sets bgOffset; type 3 does
                        // only when cameraX is a multiple of 100.
                        if (levelType == 1
                                && phase == 0
                                || levelType == 3
                                && cameraX % 100 == 0) {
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
                                bestScore++;
                            }
                            score3 += 500;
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
                if (frameCounter / 3 == 1) {
                    actionTable[slot * 12 + 5] += 5;
                }
                if (actionTable[slot * 12 + 5] > 10) {
                    // Each one destroyed adds 1 to pauseTimer.
                    pauseTimer++;
                    score3 += 500;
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
                if (frameCounter / 3 == 1) {
                    actionTable[slot * 12 + 5] += 5;
                }
                if (actionTable[slot * 12 + 5] > 10) {
                    if (bonusEnabled) {
                        if (stageIndex == 3
                                || stageIndex == 8) {
                            hasShield = true;
                        }
                    }
                    score3 += 1000;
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
                if (frameCounter / 3 == 1) {
                    actionTable[slot * 12 + 4] += 5;
                }
                // 20 hits, or clear windows, end the level.
                if (actionTable[slot * 12 + 4] >= 20) {
                    addSlot(6, rawX, rawY, 0, 0, 0);
                    score3 += 10000;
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
                    score3 += 200;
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
                    score3 += 500;
                    if (actionTable[slot * 12 + 0] == 58) {
                        // Type 58 drops an item of kind [5] whose [4] is this x, the origin that
                        // the item's spread on types 1 and 3 starts from.
                        addSlot(7, rawX, rawY - 8,
                                actionTable[slot * 12 + 5], rawX, 0);
                    }
                    removeSlot(slot);
                    if (bonusEnabled) {
                        clearCount++;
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
                    score3 += 500;
                    addSlot(5, rawX, rawY - 12, 0, 0, 0);
                    removeSlot(slot);
                    if (bonusEnabled) {
                        clearCount++;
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
                if (frameCounter / 3 == 1) {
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
                if (frameCounter / 3 == 1) {
                    actionTable[slot * 12 + 5] += 5;
                }
                if (actionTable[slot * 12 + 5] >= 20) {
                    addSlot(6, rawX, rawY, 0, 0, 0);
                    score3 += 5000;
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
                    score3 += 200;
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
}
