import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Full-screen game canvas. paintObject draws one object record from actionTable into backGraphics;
 * direct image draws add offsetX2 and offsetY2 themselves.
 */
class GameScreen extends FullCanvas implements
        Runnable, PlayerListener {

    ShopScreen game2;
    int offsetX2, offsetY2;
    int screenWidth2;
    int screenHeight2;
    
    Graphics backGraphics;
    Image buffer;
    Image[] images2;
    int animTick2;
    public int score2;
    int levelType;
    
    boolean quitRequested;
    public int currentStage;
    public Image backImage;
    public Image background;
    int frame;
    int playerIndex;
    int[] levelLimits;
    int scrollX3;
    int[] actionTable;
    int[][] playerData;
    int pauseTimer;
    
    boolean bannerShowing;
    int alertIndex;

    /**
     * Draws one object by its type. This is not a pure draw: several types advance their
     * animation, rewrite slot 3 or 4, or release their slot, so it should run once per object per
     * frame.
     */
    public void paintObject(int objIdx) {
        // Each object takes 12 slots: [type, x, y, param3, param4, param5, ..., anim sequence at 9, ...]
        int x = actionTable[objIdx * 12 + 1];
        int y = actionTable[objIdx * 12 + 2];
        int angleVariant = 0;
        int angleDirMap = 0;
        
        // Calculate screen-relative position based on scroll mode
        if (levelType == 2) {
            // Type 2 scrolls vertically, so the scroll comes off y. Types 1 and 3 do not scroll,
            // and every other type scrolls horizontally.
            y = y - scrollX3;
        } else if (levelType != 1 && levelType != 3) {
            x = x - scrollX3;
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
                    drawTriangle(backGraphics, objIdx, 1, x, y + groundOffset, rotation);
                } else if (actionTable[objIdx * 12 + 3] == 2) {
                    int rotation = actionTable[objIdx * 12 + 4];
                    rotation = (rotation + 1) % 2;
                    drawTriangle(backGraphics, objIdx, 1, x, y + groundOffset, rotation);
                }
                updateAnim(objIdx);
                break;

            case 1:
                x = x + 15;
                y = y + 36;
                if (actionTable[objIdx * 12 + 3] == 1) {
                    switch (actionTable[objIdx * 12 + 4]) {
                        case 0: drawTriangle(backGraphics, objIdx, 0, x, y, 0); break;
                        case 1: drawTriangle(backGraphics, objIdx, 2, x, y, 0); break;
                        case 2: drawTriangle(backGraphics, objIdx, 2, x, y, 1); break;
                        case 3: drawTriangle(backGraphics, objIdx, 0, x, y, 1); break;
                        case 4: drawTriangle(backGraphics, objIdx, 1, x, y, 1); break;
                        case 5: drawTriangle(backGraphics, objIdx, 1, x, y, 0); break;
                    }
                } else if (actionTable[objIdx * 12 + 3] == 2) {
                    drawTriangle(backGraphics, objIdx, 2, x, y, 1);
                } else if (actionTable[objIdx * 12 + 3] == 3) {
                    drawTriangle(backGraphics, objIdx, 2, x, y, 0);
                }
                break;

            case 2:
                x = x + 16;
                y = y + 32;
                if ((actionTable[objIdx * 12 + 4] >= 0 && actionTable[objIdx * 12 + 4] <= 4) ||
                    actionTable[objIdx * 12 + 4] == 99) {
                    drawTriangle(backGraphics, objIdx, 0, x, y, 0);
                } else if (actionTable[objIdx * 12 + 4] >= 5 && actionTable[objIdx * 12 + 4] <= 8) {
                    drawTriangle(backGraphics, objIdx, 1, x, y, 0);
                } else if (actionTable[objIdx * 12 + 4] >= 9 && actionTable[objIdx * 12 + 4] <= 20) {
                    // The tile alternates every three counts: 9 to 11 give 3, 12 to 14 give 2, 15
                    // to 17 give 3 and 18 to 20 give 2. Values outside 0 to 20, other than 99,
                    // draw nothing.
                    drawTriangle(backGraphics, objIdx, 2 + actionTable[objIdx * 12 + 4] / 3 % 2, x, y, 0);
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
                                animTick2 / 3 % 2 == 0) {
                            drawSpriteOffset(backGraphics, 26, x - 5, y + (heightOffset << 2) - 6, 0, 0, 6, 24, 0);
                            drawSpriteOffset(backGraphics, 26, x + 25, y + (heightOffset << 2) - 6, 0, 0, 6, 24, 2);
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
                int spikeX = x - images2[spikeIdx].getWidth() / 2;
                int spikeY = y - images2[spikeIdx].getHeight() / 2;
                backGraphics.drawImage(images2[spikeIdx], offsetX2 + spikeX, offsetY2 + spikeY, Graphics.TOP | Graphics.LEFT);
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
                    int explX = x - images2[explIdx].getWidth() / 2;
                    int explY = y - images2[explIdx].getHeight() / 2;
                    backGraphics.drawImage(images2[explIdx], offsetX2 + explX, offsetY2 + explY, Graphics.TOP | Graphics.LEFT);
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
                    drawTriangle(backGraphics, objIdx, 0, x, y, 0);
                }
                break;

            case 11:
                // This uses the same digit packing as case 10, but units 0 shows tile 8, and every
                // units digit other than 0 and 1 takes the last branch.
                if (actionTable[objIdx * 12 + 4] % 10 == 0) {
                    drawTriangle(backGraphics, objIdx, 8, x, y, 0);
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
                    drawTriangle(backGraphics, objIdx, 1, x, y, 0);
                } else {
                    drawTriangle(backGraphics, objIdx, 0, x, y, 0);
                }
                break;

            case 15:
                drawObject(backGraphics, objIdx, x, y, 0);
                updateAnim(objIdx);
                break;

            // Parameter 3 selects one of 16 directions
            case 16:
                // The 16 directions share five sequences, 0 to 4. angleDirMap, passed as
                // drawObject's last argument, tells the variants apart: direction 6 uses sequence
                // 2 like direction 2, but with map 1. Values outside 0 to 15 keep the initial 0
                // and 0.
                switch (actionTable[objIdx * 12 + 3]) {
                    case 0: angleVariant = 0; angleDirMap = 0; break;
                    case 1: angleVariant = 1; angleDirMap = 0; break;
                    case 2: angleVariant = 2; angleDirMap = 0; break;
                    case 3: angleVariant = 3; angleDirMap = 0; break;
                    case 4: angleVariant = 4; angleDirMap = 0; break;
                    case 5: angleVariant = 3; angleDirMap = 1; break;
                    case 6: angleVariant = 2; angleDirMap = 1; break;
                    case 7: angleVariant = 1; angleDirMap = 1; break;
                    case 8: angleVariant = 0; angleDirMap = 1; break;
                    case 9: angleVariant = 1; angleDirMap = 3; break;
                    case 10: angleVariant = 2; angleDirMap = 3; break;
                    case 11: angleVariant = 3; angleDirMap = 3; break;
                    case 12: angleVariant = 4; angleDirMap = 2; break;
                    case 13: angleVariant = 3; angleDirMap = 2; break;
                    case 14: angleVariant = 2; angleDirMap = 2; break;
                    case 15: angleVariant = 1; angleDirMap = 2; break;
                }
                // Comparing with slot 9 calls setAnimSequence only when the sequence actually
                // changes.
                if (actionTable[objIdx * 12 + 9] != angleVariant) {
                    setAnimSequence(objIdx, angleVariant);
                }
                drawObject(backGraphics, objIdx, x, y, angleDirMap);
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
                // velSum and bone2 are declared here and reused by case 70, because a switch body
                // is one scope. Moving or renaming them breaks case 70.
                int velSum = computeAngle(0, 0, actionTable[objIdx * 12 + 4], actionTable[objIdx * 12 + 5]);
                // Adding 48 and taking % 64 rotates a non-negative angle by three quarters of a
                // 64-step turn, and dividing by 4 gives one of 16 sectors. Angle 24 becomes 72 %
                // 64 = 8, which is sector 2. Only sectors 2 to 6 have their own pose; every other
                // sector falls back to sequence 0 with map 0.
                velSum = (velSum + 48) % 64;
                int bone2 = velSum / 4;
                switch (bone2) {
                    case 2: angleVariant = 2; angleDirMap = 0; break;
                    case 3: angleVariant = 1; angleDirMap = 0; break;
                    case 4: angleVariant = 0; angleDirMap = 0; break;
                    case 5: angleVariant = 1; angleDirMap = 1; break;
                    case 6: angleVariant = 2; angleDirMap = 1; break;
                    default: angleVariant = 0; angleDirMap = 0; break;
                }
                setAnimSequence(objIdx, angleVariant);
                drawObject(backGraphics, objIdx, x, y, angleDirMap);
                updateAnim(objIdx);
                break;

            case 23:
                if (actionTable[objIdx * 12 + 3] == 40 || actionTable[objIdx * 12 + 3] == 79) {
                    drawTriangle(backGraphics, objIdx, 1, x, y, 0);
                } else if (actionTable[objIdx * 12 + 3] > 40 && actionTable[objIdx * 12 + 3] < 79) {
                    drawTriangle(backGraphics, objIdx, 2, x, y, 0);
                } else {
                    drawTriangle(backGraphics, objIdx, 0, x, y, 0);
                }
                break;

            case 24:
                // The visibility threshold comes from the units digit of parameter 3: units 0
                // needs slot 5 of at least -8, and units 3 needs at least -2. A nonzero units
                // digit draws image 75 by its top-left corner. Units 0 uses parameter 3 / 1000 as
                // a direction, as in case 16, so 5000 gives sequence 3 with map 1.
                if (actionTable[objIdx * 12 + 5] >= -2 * (4 - actionTable[objIdx * 12 + 3] % 10)) {
                    if ((actionTable[objIdx * 12 + 3] % 10) != 0) {
                        backGraphics.drawImage(images2[75], offsetX2 + x, offsetY2 + y, Graphics.TOP | Graphics.LEFT);
                    } else {
                        switch (actionTable[objIdx * 12 + 3] / 1000) {
                            case 0: angleVariant = 0; angleDirMap = 0; break;
                            case 1: angleVariant = 1; angleDirMap = 0; break;
                            case 2: angleVariant = 2; angleDirMap = 0; break;
                            case 3: angleVariant = 3; angleDirMap = 0; break;
                            case 4: angleVariant = 4; angleDirMap = 0; break;
                            case 5: angleVariant = 3; angleDirMap = 1; break;
                            case 6: angleVariant = 2; angleDirMap = 1; break;
                            case 7: angleVariant = 1; angleDirMap = 1; break;
                            case 8: angleVariant = 0; angleDirMap = 1; break;
                            case 9: angleVariant = 1; angleDirMap = 3; break;
                            case 10: angleVariant = 2; angleDirMap = 3; break;
                            case 11: angleVariant = 3; angleDirMap = 3; break;
                            case 12: angleVariant = 4; angleDirMap = 2; break;
                            case 13: angleVariant = 3; angleDirMap = 2; break;
                            case 14: angleVariant = 2; angleDirMap = 2; break;
                            case 15: angleVariant = 1; angleDirMap = 2; break;
                        }
                        setAnimSequence(objIdx, angleVariant);
                        drawObject(backGraphics, objIdx, x + 8, y + 8, angleDirMap);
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
                        drawTriangle(backGraphics, objIdx, 13, x + 8, y, 0);
                    } else if ((actionTable[objIdx * 12 + 3] & 0x200) != 0) {
                        drawTriangle(backGraphics, objIdx, 0, x + 15, y + 7, 1);
                    } else if ((actionTable[objIdx * 12 + 3] & 0x400) != 0) {
                        drawTriangle(backGraphics, objIdx, 0, x + 1, y + 7, 0);
                    }
                }
                break;

            case 27:
                drawTriangle(backGraphics, objIdx, actionTable[objIdx * 12 + 4], x + 23, y + 40, 0);
                break;

            // Parameters 4 and 5 give the movement vector
            case 70:
                velSum = computeAngle(0, 0, actionTable[objIdx * 12 + 4], actionTable[objIdx * 12 + 5]);
                velSum = (velSum + 48) % 64;
                bone2 = velSum / 4;
                switch (bone2) {
                    case 0: angleVariant = 0; angleDirMap = 0; break;
                    case 1: angleVariant = 1; angleDirMap = 0; break;
                    case 2: angleVariant = 2; angleDirMap = 0; break;
                    case 3: angleVariant = 3; angleDirMap = 0; break;
                    case 4: angleVariant = 4; angleDirMap = 0; break;
                    case 5: angleVariant = 3; angleDirMap = 1; break;
                    case 6: angleVariant = 2; angleDirMap = 1; break;
                    case 7: angleVariant = 1; angleDirMap = 1; break;
                    case 8: angleVariant = 0; angleDirMap = 1; break;
                    case 9: angleVariant = 1; angleDirMap = 3; break;
                    case 10: angleVariant = 2; angleDirMap = 3; break;
                    case 11: angleVariant = 3; angleDirMap = 3; break;
                    case 12: angleVariant = 4; angleDirMap = 2; break;
                    case 13: angleVariant = 3; angleDirMap = 2; break;
                    case 14: angleVariant = 2; angleDirMap = 2; break;
                    case 15: angleVariant = 1; angleDirMap = 2; break;
                }
                setAnimSequence(objIdx, angleVariant);
                drawObject(backGraphics, objIdx, x, y, angleDirMap);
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
                    if (scrollX3 == levelLimits[levelType]) {
                        updateAnim(objIdx);
                    }
                } else if (actionTable[objIdx * 12 + 4] % 10 == 1) {
                    // Slot 5 of 0 shows tile 12 and 1 shows 11. Values 2 to 8 and negative values
                    // show 10, and values above 8 show 11.
                    if (actionTable[objIdx * 12 + 5] <= 8) {
                        if (actionTable[objIdx * 12 + 5] == 0) {
                            drawTriangle(backGraphics, objIdx, 12, x, y, (actionTable[objIdx * 12 + 3] % 10 + 1) % 2);
                        } else if (actionTable[objIdx * 12 + 5] == 1) {
                            drawTriangle(backGraphics, objIdx, 11, x, y, (actionTable[objIdx * 12 + 3] % 10 + 1) % 2);
                        } else {
                            drawTriangle(backGraphics, objIdx, 10, x, y, (actionTable[objIdx * 12 + 3] % 10 + 1) % 2);
                        }
                    } else {
                        drawTriangle(backGraphics, objIdx, 11, x, y, (actionTable[objIdx * 12 + 3] % 10 + 1) % 2);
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
                    drawTriangle(backGraphics, objIdx, 0, x + 48, y + 37, 0);
                } else if (actionTable[objIdx * 12 + 3] >= actionTable[objIdx * 12 + 5] && actionTable[objIdx * 12 + 3] < 2 * actionTable[objIdx * 12 + 5]) {
                    drawTriangle(backGraphics, objIdx, 1, x + 48, y + 37, 0);
                } else if (actionTable[objIdx * 12 + 3] >= 2 * actionTable[objIdx * 12 + 5] && actionTable[objIdx * 12 + 3] < 3 * actionTable[objIdx * 12 + 5]) {
                    drawTriangle(backGraphics, objIdx, 2, x + 48, y + 37, 0);
                } else {
                    drawTriangle(backGraphics, objIdx, 1, x + 48, y + 37, 0);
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
                    drawSpriteOffset(backGraphics, 83, x - 21, y + 28 + 6, frame % 3 * 6, 0, 6, 19, 0);
                    drawSpriteOffset(backGraphics, 83, x + 16, y + 28 + 6, frame % 3 * 6, 0, 6, 19, 0);
                    drawSpriteOffset(backGraphics, 84, x - 4, y + 28 + 14, frame % 3 * 9, 0, 9, 36, 0);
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
                drawTriangle(backGraphics, objIdx, 2, x, y, 0);
                drawTriangle(backGraphics, objIdx, 2, x + 12, y, 0);
                drawTriangle(backGraphics, objIdx, 2, x + 24, y, 0);
                drawTriangle(backGraphics, objIdx, 2, x + 36, y, 0);
                drawTriangle(backGraphics, objIdx, 2, x + 48, y, 0);
                break;

            // Position is stored in 8.8 fixed point
            case 50:
                backGraphics.setClip(offsetX2 + 24, offsetY2 + 32, 192, 160);
                // Shifting by 8 drops the fraction: a stored 4736 gives pixel 18.
                drawTriangle(backGraphics, objIdx, actionTable[objIdx * 12 + 4], x >> 8, y >> 8, 0);
                // Reset the clip before leaving, since every later draw shares backGraphics. This
                // sets the full-screen clip, not whatever clip was active before.
                backGraphics.setClip(offsetX2 + 0, offsetY2 + 0, screenWidth2, screenHeight2);
                break;

            case 52:
                if (actionTable[objIdx * 12 + 3] == -1) {
                    drawTriangle(backGraphics, objIdx, 17, x, y, 0);
                } else if (scrollX3 == 16 + levelType / 3 * 12) {
                    if (actionTable[objIdx * 12 + 9] != 0) {
                        setAnimSequence(objIdx, 0);
                    }
                    drawObject(backGraphics, objIdx, x, y, 0);
                    updateAnim(objIdx);
                } else if (actionTable[objIdx * 12 + 4] < 30) {
                    drawTriangle(backGraphics, objIdx, 3, x, y, 0);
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
                    drawTriangle(backGraphics, objIdx, 17, x, y, 0);
                } else if (actionTable[objIdx * 12 + 4] < 15) {
                    drawTriangle(backGraphics, objIdx, 3, x, y, 0);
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
                backGraphics.setClip(offsetX2 + 84, offsetY2 + 64, 64, 47);
                setAnimFrame(objIdx, 1);
                // From parameter 4 of 5 upward, sequence 2 is shown without advancing.
                if (actionTable[objIdx * 12 + 4] >= 5) {
                    setAnimSequence(objIdx, 2);
                    drawObject(backGraphics, objIdx, x, y, actionTable[objIdx * 12 + 3]);
                } else {
                    setAnimSequence(objIdx, 1);
                    drawObject(backGraphics, objIdx, x, y, actionTable[objIdx * 12 + 3]);
                    updateAnim(objIdx);
                }
                backGraphics.setClip(offsetX2 + 0, offsetY2 + 0, screenWidth2, screenHeight2);
                break;

            case 59:
                backGraphics.setClip(offsetX2 + 84, offsetY2 + 64, 64, 47);
                setAnimFrame(objIdx, 0);
                if (actionTable[objIdx * 12 + 4] >= 5) {
                    setAnimSequence(objIdx, 2);
                    drawObject(backGraphics, objIdx, x, y, actionTable[objIdx * 12 + 3]);
                } else {
                    setAnimSequence(objIdx, 1);
                    drawObject(backGraphics, objIdx, x, y, actionTable[objIdx * 12 + 3]);
                    updateAnim(objIdx);
                }
                backGraphics.setClip(offsetX2 + 0, offsetY2 + 0, screenWidth2, screenHeight2);
                break;

            case 60:
                backGraphics.setClip(offsetX2 + 84, offsetY2 + 64, 64, 47);
                setAnimFrame(objIdx, 0);
                // Tile 6 replaces the animation while parameter 4 is 0 and slot 5 is 16 to 20.
                if (actionTable[objIdx * 12 + 4] == 0 && actionTable[objIdx * 12 + 5] >= 16 && actionTable[objIdx * 12 + 5] <= 20) {
                    drawTriangle(backGraphics, objIdx, 6, x, y, 0);
                } else {
                    setAnimSequence(objIdx, 0);
                    drawObject(backGraphics, objIdx, x, y, actionTable[objIdx * 12 + 3] % 10);
                    updateAnim(objIdx);
                }
                backGraphics.setClip(offsetX2 + 0, offsetY2 + 0, screenWidth2, screenHeight2);
                break;

            case 61:
                // The offsets of 5 centre the 10 by 10 tile on x and y.
                drawTileImage(38, x - 5, y - 5, 10, 10, 0, 0);
                break;

            case 62:
                // Slot 5 of 20 or more shows tile 16, 10 to 19 shows tile 15, and below 10 shows
                // tile 14.
                if (actionTable[objIdx * 12 + 5] >= 20) {
                    drawTriangle(backGraphics, objIdx, 16, x, y, 0);
                } else if (actionTable[objIdx * 12 + 5] >= 10) {
                    drawTriangle(backGraphics, objIdx, 15, x, y, 0);
                } else {
                    drawTriangle(backGraphics, objIdx, 14, x, y, 0);
                }
                break;

            // Parameter 3 drives a split into two copies that move apart and back together
            case 63:
                // Slot 5 divided by 11 picks the sequence: 0 to 10 give 0, and 11 to 21 give 1.
                setAnimSequence(objIdx, actionTable[objIdx * 12 + 5] / 11);
                if (actionTable[objIdx * 12 + 3] <= 17) {
                    setAnimFrame(objIdx, 0);
                    drawObject(backGraphics, objIdx, x, y, 0);
                    updateAnim(objIdx);
                } else if (actionTable[objIdx * 12 + 3] >= 18 && actionTable[objIdx * 12 + 3] <= 37) {
                    setAnimFrame(objIdx, 1);
                    // Subtraction binds tighter than the shift, so this is (p3 - 17) * 2. At 18
                    // the copies are 2 pixels from the centre; at 37 they are 40.
                    drawObject(backGraphics, objIdx, x - (actionTable[objIdx * 12 + 3] - 17 << 1), y, 0);
                    drawObject(backGraphics, objIdx, x + (actionTable[objIdx * 12 + 3] - 17 << 1), y, 0);
                    updateAnim(objIdx);
                } else if (actionTable[objIdx * 12 + 3] >= 38 && actionTable[objIdx * 12 + 3] <= 55) {
                    setAnimFrame(objIdx, 1);
                    drawObject(backGraphics, objIdx, x - 40, y, 0);
                    drawObject(backGraphics, objIdx, x + 40, y, 0);
                    updateAnim(objIdx);
                } else if (actionTable[objIdx * 12 + 3] >= 56) {
                    setAnimFrame(objIdx, 1);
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
                    case 0: angleVariant = 0; angleDirMap = 0; break;
                    case 1: angleVariant = 1; angleDirMap = 0; break;
                    case 2: angleVariant = 2; angleDirMap = 0; break;
                    case 3: angleVariant = 3; angleDirMap = 0; break;
                    case 4: angleVariant = 4; angleDirMap = 0; break;
                    case 5: angleVariant = 3; angleDirMap = 1; break;
                    case 6: angleVariant = 2; angleDirMap = 1; break;
                    case 7: angleVariant = 1; angleDirMap = 1; break;
                    case 8: angleVariant = 0; angleDirMap = 1; break;
                    case 9: angleVariant = 1; angleDirMap = 3; break;
                    case 10: angleVariant = 2; angleDirMap = 3; break;
                    case 11: angleVariant = 3; angleDirMap = 3; break;
                    case 12: angleVariant = 4; angleDirMap = 2; break;
                    case 13: angleVariant = 3; angleDirMap = 2; break;
                    case 14: angleVariant = 2; angleDirMap = 2; break;
                    case 15: angleVariant = 1; angleDirMap = 2; break;
                }
                if (actionTable[objIdx * 12 + 9] != angleVariant) {
                    setAnimSequence(objIdx, angleVariant);
                }
                drawObject(backGraphics, objIdx, x, y, angleDirMap);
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
                backGraphics.setClip(offsetX2 + 21, offsetY2 + 0, 198, 240);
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
                backGraphics.setClip(offsetX2 + 0, offsetY2 + 0, screenWidth2, screenHeight2);
                break;

            case 72:
                backGraphics.setClip(offsetX2 + 21, offsetY2 + 0, 198, 240);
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
                backGraphics.setClip(offsetX2 + 0, offsetY2 + 0, screenWidth2, screenHeight2);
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
}
