import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

class GameScreen extends FullCanvas implements Runnable, PlayerListener {
    ShopScreen game2;
    public Image backImage, background;
    public int score2, stageX2;
    public String labels[];
    public DirectGraphics directGraphics;
    boolean quitRequested;
    int cameraX, frame, levelType;
    short sineTable[];
    byte directionIndex[], bufferF[];
    int levelLimits[], scrollX3;
    byte collisionMap[];
    int actionTicks, actionValues[];
    short actionShorts[];
    int actionIndex, actionTable[], actionCount, actionDelay, slotCount, actionPhase, actionStep, progress, animTimer;
    Image buffer;

    /**
     * Cost lookup against collisionMap, which stores 15 tiles of 16 pixels per column, column
     * after column. For example, x=40, y=50 gives index 2*15+3 = 33. Apart from the y<0 tests,
     * coordinates are not range-checked here.
     */
    public int getTileCost(int x, int y, int direction, int ability, int size) {
        switch (direction) {
            case 0:
                if (scrollX3 == 0) {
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
                    // At scroll position 1936, anything 240 or more pixels right of scrollX3
                    // counts as nothing found.
                    if (scrollX3 == 1936 && x - scrollX3 >= 240)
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
            if ((levelType == 5 || levelType == 6) && scrollX3 < levelLimits[levelType] && collisionMap[(actionShorts[i * 9 + 1] / 16) * 15 + actionShorts[i * 9 + 2] / 16] == 2) {
                addSlot(4, actionShorts[i * 9 + 1], actionShorts[i * 9 + 2], 0, 0, 0);
                // Clearing the active flag and lowering actionIndex always go together, as in
                // collideEntities.
                actionShorts[i * 9] = 0;
                actionIndex--;
            }
        }

    }

    // Each spawn record in actionValues is four ints: x, y, type and a fourth value.
    public void spawnLevelObjects() {
        if (levelType == 2) {
            // Level type 2 spawns by y: a record is released once field 1 is at least scrollX3, so
            // records must be ordered by falling field 1. actionTicks only moves forward, so an
            // out-of-order record holds back all later ones.
            while (actionTicks < actionValues.length / 4 && actionValues[actionTicks * 4 + 1] >= scrollX3) {
                // Type 20 packs x into the subtype: x=120 with a fourth value of 5 gives 120005.
                if (actionValues[actionTicks * 4 + 2] == 20)
                    addSlot(actionValues[actionTicks * 4 + 2], actionValues[actionTicks * 4], actionValues[actionTicks * 4 + 1], actionValues[actionTicks * 4] * 1000 + actionValues[actionTicks * 4 + 3], 0, 0);
                else
                    addSlot(actionValues[actionTicks * 4 + 2], actionValues[actionTicks * 4], actionValues[actionTicks * 4 + 1], actionValues[actionTicks * 4 + 3], 0, 0);
                actionTicks++;
            }
        } else if (levelType != 1 && levelType != 3) {
            // Other levels spawn by x, up to 260 pixels ahead of scrollX3, so records must be
            // sorted by rising x.
            while (actionTicks < actionValues.length / 4 && actionValues[actionTicks * 4] <= scrollX3 + 260) {
                // Type 38 packs x*1000 plus the fourth value, and y*1000. Type 44 packs x*100000.
                // Type 45 starts 16 pixels right with param2 = 1 - value/10, so a value of 12
                // gives 0.
                if (actionValues[actionTicks * 4 + 2] == 9) {
                    // four linked pieces, each referring to the one spawned before it
                    int piece3 = addSlot(actionValues[actionTicks * 4 + 2], actionValues[actionTicks * 4] + 96, actionValues[actionTicks * 4 + 1], 2, 0, -1);
                    int piece2 = addSlot(actionValues[actionTicks * 4 + 2], actionValues[actionTicks * 4] + 64, actionValues[actionTicks * 4 + 1], 1, 0, piece3);
                    int piece1 = addSlot(actionValues[actionTicks * 4 + 2], actionValues[actionTicks * 4] + 32, actionValues[actionTicks * 4 + 1], 1, 0, piece2);
                    addSlot(actionValues[actionTicks * 4 + 2], actionValues[actionTicks * 4], actionValues[actionTicks * 4 + 1], 0, 0, piece1);
                } else if (actionValues[actionTicks * 4 + 2] == 38)
                    addSlot(actionValues[actionTicks * 4 + 2], actionValues[actionTicks * 4], actionValues[actionTicks * 4 + 1], actionValues[actionTicks * 4] * 1000 + actionValues[actionTicks * 4 + 3], actionValues[actionTicks * 4 + 1] * 1000, 0);
                else if (actionValues[actionTicks * 4 + 2] == 45)
                    addSlot(actionValues[actionTicks * 4 + 2], actionValues[actionTicks * 4] + 16, actionValues[actionTicks * 4 + 1], actionValues[actionTicks * 4 + 3], 1 - actionValues[actionTicks * 4 + 3] / 10, 0);
                else if (actionValues[actionTicks * 4 + 2] == 44)
                    addSlot(actionValues[actionTicks * 4 + 2], actionValues[actionTicks * 4], actionValues[actionTicks * 4 + 1], actionValues[actionTicks * 4] * 100000 + actionValues[actionTicks * 4 + 3], 0, 0);
                else if (actionValues[actionTicks * 4 + 2] == 31)
                    addSlot(actionValues[actionTicks * 4 + 2], actionValues[actionTicks * 4], actionValues[actionTicks * 4 + 1], actionValues[actionTicks * 4 + 3], 0, 8);
                else if (actionValues[actionTicks * 4 + 2] == 36)
                    addSlot(actionValues[actionTicks * 4 + 2], actionValues[actionTicks * 4], actionValues[actionTicks * 4 + 1], actionValues[actionTicks * 4 + 3], 0, 0);
                else
                    addSlot(actionValues[actionTicks * 4 + 2], actionValues[actionTicks * 4], actionValues[actionTicks * 4 + 1], actionValues[actionTicks * 4 + 3], 0, 0);
                actionTicks++;
            }
        } else {
            // Level types 1 and 3 release a record only while its fourth value equals scrollX3
            // exactly. Records must therefore be grouped in rising order of that value, and a
            // value scrollX3 never takes stops all later records.
            while (actionTicks < actionValues.length / 4 && actionValues[actionTicks * 4 + 3] == scrollX3) {
                // In level type 3 at step 4, y is fixed at 104 and the record's y, less 30, goes
                // into param2.
                if (levelType == 3 && scrollX3 == 4)
                    addSlot(actionValues[actionTicks * 4 + 2], actionValues[actionTicks * 4], 104, 0, actionValues[actionTicks * 4 + 1] - 30, 0);
                else
                    addSlot(actionValues[actionTicks * 4 + 2], actionValues[actionTicks * 4], actionValues[actionTicks * 4 + 1], 0, 0, 0);
                // cameraX counts spawned type 52 and 62 objects in level type 3.
                if (levelType == 3 && (actionValues[actionTicks * 4 + 2] == 52 || actionValues[actionTicks * 4 + 2] == 62))
                    cameraX++;
                actionTicks++;
            }
        }
    }

    /**
     * Places a 2 by 5 grid of type-24 objects into ten slots, linking each at the tail as addSlot
     * does. Any exception ends the method silently and keeps the slots written so far.
     */
    public void saveRecords() {
        try {
            int first = 0;
            int rank = 0;
            int score = 0;
            // pick where the ten new slots start
            for (int k = 0; k < 60; k++) {
                // The counter rises on a free slot and falls on a used one. When it reaches 10,
                // the start is taken as nine slots before the last free one found. If it never
                // does, the start is the last free slot seen.
                if (actionTable[k * 12 + 6] == -1) {
                    first = k;
                    rank++;
                } else if (rank > 0)
                    rank--;
                if (rank == 10) {
                    first = first - 9;
                    break;
                }
            }

            for (int row = 0; row < 2; row++) {
                for (int col = 0; col < 5; col++) {
                    score = first + col + row * 5;
                    actionTable[score * 12 + 0] = 24;
                    // Row 0 sits at 56 and row 1 at 168. The subtype encodes the cell as 10 +
                    // row*10 + col, giving 10 to 14 and then 20 to 24.
                    actionTable[score * 12 + 1] = row != 0 ? 168 : 56;
                    actionTable[score * 12 + 2] = 95;
                    actionTable[score * 12 + 3] = col + (1 + row) * 10;
                    actionTable[score * 12 + 4] = row != 0 ? 2 : 6;
                    actionTable[score * 12 + 5] = -8;
                    setReturnState(score);
                    actionTable[score * 12 + 9] = 0;
                    actionTable[score * 12 + 10] = 0;
                    actionTable[score * 12 + 11] = 0;
                    // An empty list makes this slot both head (actionPhase) and tail (actionStep).
                    if (slotCount == 0) {
                        actionPhase = score;
                        actionStep = score;
                        actionTable[score * 12 + 6] = -2;
                        actionTable[score * 12 + 7] = -2;
                    } else {
                        actionTable[actionStep * 12 + 7] = score;
                        actionTable[score * 12 + 6] = actionStep;
                        actionTable[score * 12 + 7] = -2;
                        actionStep = score;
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
                setReturnState(slot);
                actionTable[slot * 12 + 9] = 0;
                actionTable[slot * 12 + 10] = 0;
                actionTable[slot * 12 + 11] = 0;
                // actionPhase is the head and actionStep the tail. New slots always go last, so
                // the list runs in order of creation.
                if (slotCount == 0) {
                    actionPhase = slot;
                    actionStep = slot;
                    actionTable[slot * 12 + 6] = -2;
                    actionTable[slot * 12 + 7] = -2;
                } else {
                    actionTable[actionStep * 12 + 7] = slot;
                    actionTable[slot * 12 + 6] = actionStep;
                    actionTable[slot * 12 + 7] = -2;
                    actionStep = slot;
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
                if (actionPhase == slot)
                    actionPhase = actionTable[slot * 12 + 7];
                if (actionStep == slot)
                    actionStep = actionTable[slot * 12 + 6];
                if (actionTable[slot * 12 + 6] >= 0)
                    actionTable[actionTable[slot * 12 + 6] * 12 + 7] = actionTable[slot * 12 + 7];
                if (actionTable[slot * 12 + 7] >= 0)
                    actionTable[actionTable[slot * 12 + 7] * 12 + 6] = actionTable[slot * 12 + 6];
                // The removed slot's neighbours are kept in actionCount and actionDelay so a walk
                // that has just freed its current slot can carry on from the old next link.
                actionCount = actionTable[slot * 12 + 6];
                actionDelay = actionTable[slot * 12 + 7];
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
     * update frees the current slot, its next link reads -1 and the walk resumes from actionDelay.
     */
    public void runAllSlots() {
        int k = actionPhase;
        for (int j = slotCount; j > 0; j--) {
            paintObject(k);
            updateSprite(k);
            updateEntity(k);
            if ((k = actionTable[k * 12 + 7]) == -1)
                k = actionDelay;
        }

    }

    public void runSlotsExceptEffects() {
        for (int k = actionPhase, j = slotCount; j > 0; j--) {
            // Types 16 and 4 to 7 are skipped here and painted by runEffectSlots.
            if (actionTable[k * 12 + 0] != 16 && (actionTable[k * 12 + 0] < 4 || actionTable[k * 12 + 0] > 7))
                paintObject(k);
            if ((k = actionTable[k * 12 + 7]) == -1)
                k = actionDelay;
        }

    }

    public void runEffectSlots() {
        int k = actionPhase;
        for (int j = slotCount; j > 0; j--) {
            // Only effect types are painted here, but every slot is updated.
            if (actionTable[k * 12 + 0] == 16 || actionTable[k * 12 + 0] >= 4 && actionTable[k * 12 + 0] <= 7)
                paintObject(k);
            updateSprite(k);
            updateEntity(k);
            if ((k = actionTable[k * 12 + 7]) == -1)
                k = actionDelay;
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
     * are inclusive. With flag set, each hit spawns a slot at the contact point: type 74 for a
     * beam, type 4 otherwise.
     */
    public int collideEntities(int x, int y, int width, int height, boolean flag) {
        int hits = -1;
        for (int entity = 0; entity < 15; entity++) {
            if (actionShorts[entity * 9 + 0] != 1)
                continue;
            // Flat test in map coordinates. Level types 1 and 3 use it only when collisionMap at
            // index scrollX3 is 4 or more, and otherwise take the projected test below.
            if (levelType != 1 && levelType != 3 || collisionMap[scrollX3] >= 4) {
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
                        if (flag)
                            addSlot(74, px, py, 0, 0, 0);
                        hits++;
                    }
                } else if (px >= x && px <= x + width && py >= y && py <= y + height) {
                    if (flag)
                        addSlot(4, px, py, 0, 0, 0);
                    // Non-beam entities are used up by a hit: the flag is cleared and actionIndex
                    // lowered.
                    actionShorts[entity * 9 + 0] = 0;
                    actionIndex--;
                    hits++;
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
                        if (flag)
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
                        px = actionShorts[entity * 9 + 1] + (16 * (int) sineTable[((24 - frame + entity << 2) + 4) % 16]) / 256 + (67 - ((actionShorts[entity * 9 + 1] + (16 * (int) sineTable[((24 - frame + entity << 2) + 4) % 16]) / 256) * 9) / 16) * actionShorts[entity * 9 + 4] / steps;
                    else if (actionShorts[entity * 9 + 3] % 10 == 4)
                        px = actionShorts[entity * 9 + 1] + (67 + 6 * (actionShorts[entity * 9 + 4] / 100 - 2) - actionShorts[entity * 9 + 1] * 9 / 16) * (actionShorts[entity * 9 + 4] % 100) / steps;
                    if (px >= x && px <= x + width && py >= y && py <= y + height) {
                        if (flag)
                            addSlot(4, px, py, 0, 0, 0);
                        actionShorts[entity * 9 + 0] = 0;
                        actionIndex--;
                        hits++;
                    }
                }
            }
        }

        return hits;
    }
}
