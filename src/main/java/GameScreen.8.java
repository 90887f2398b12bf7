import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
* this class is the core game
*/
class GameScreen extends FullCanvas implements Runnable, PlayerListener {
	PlayerWrapper player;
	public Image backImage;
	public Image background;
	public int score2;
	public boolean bonusEnabled;
	public int stageIndex;
	public int killCount;
	public int ammo;

	Random random;

	int score3;
	int frame;
	boolean cutscene;
	int completionTimer;
	int phase;
	int levelType;
	int pauseTimer;
	int playerIndex;
	/**
	 * This method reads [1] and [2] against screenX/screenY and requires [3] < 6 before aiming or
	 * diving. It reads [7] and [9] for contact kills and writes [12] from riding platforms.
	 */
	int[][] playerData;

	short[] sineTable;

	int[] levelLimits;
	int scrollX3;
	/**
	 * Column-major tile grid with 15 cells per column: index = (worldX / 16) * 15 + y / 16.
	 * Subtracting j therefore steps one cell up the same column.
	 */
	byte[] collisionMap;
	/**
	 * Each object takes 12 ints at i * 12: [0] type, [1] x, [2] y, [3]-[5] packed per-type state,
	 * and [9] read by types 32 and 35.
	 */
	int[] actionTable;
	int currentLevel2;
	int currentMusic;
	boolean paused;
	boolean bannerShowing;
	int frameCounter;
	Image buffer;

	/**
	 * Updates object i; every object takes 12 ints in actionTable: type, x, y and state values.
	 */
	public void updateObject(int i) {
		// Nothing updates while paused, while the banner shows, or while isUpdateSuspended() is
		// true.
		if (!paused && !bannerShowing && !isUpdateSuspended()) {
			// All four coordinates are read before any move, so every later use means the
			// start-of-frame position.
			int screenX = actionTable[i * 12 + 1];
			int screenY = actionTable[i * 12 + 2];
			int worldX = actionTable[i * 12 + 1];
			int worldY = actionTable[i * 12 + 2];
			// levelType 2 scrolls vertically, 1 and 3 do not scroll, and all other types scroll
			// horizontally.
			if (levelType == 2) {
				screenY = actionTable[i * 12 + 2] - scrollX3;
			} else if (levelType != 1 && levelType != 3) {
				screenX = actionTable[i * 12 + 1] - scrollX3;
			}
			switch (actionTable[i * 12 + 0]) {
				case 8:
					{
						// The direction indexes 16 sine entries: +4 gives the x component, +8 the
						// y component. The step is speed * entry / 256, truncated toward zero.
						actionTable[i * 12 + 1] += 8 * sineTable[(4 + actionTable[i * 12 + 3]) % 16] / 256;
						if (screenY < 168) {
							actionTable[i * 12 + 2] += 8 * sineTable[(8 + actionTable[i * 12 + 3]) % 16] / 256;
						}
						touchesPlayer(screenX + 2, screenY + 5, 12, 7, true);
						if (screenX > -16 && screenX < 240) {
							break;
						}
						removeObject(i);
						return;
					}
				case 18:
					if (actionTable[i * 12 + 3] == 0) {
						// Field 5 keeps the starting y. It serves as home on reset and for the
						// removal check below.
						actionTable[i * 12 + 5] = actionTable[i * 12 + 2];
						actionTable[i * 12 + 4] = 0;
					}
					actionTable[i * 12 + 2] += actionTable[i * 12 + 4];
					actionTable[i * 12 + 3]++;
					if (actionTable[i * 12 + 3] > 10) {
						// f3 packs the frame count (below 10000), hits (10000s) and a bounce step
						// (100000s). Ground contact starts step 1. Steps 1-4 rise 2 per frame,
						// later steps fall 8, and past step 6 the step digit is cleared.
						if (terrainAt(worldY + 32, worldX + 12, 1, -1, -1) >= 0 && actionTable[i * 12 + 3] / 100000 == 0) {
							actionTable[i * 12 + 3] += 100000;
						}
						if (actionTable[i * 12 + 3] / 100000 > 0 && actionTable[i * 12 + 3] / 100000 < 5) {
							actionTable[i * 12 + 4] = -2;
						} else {
							actionTable[i * 12 + 4] = 8;
						}
						if (actionTable[i * 12 + 3] / 100000 > 0) {
							actionTable[i * 12 + 3] += 100000;
							if (actionTable[i * 12 + 3] / 100000 > 6) {
								actionTable[i * 12 + 3] %= 100000;
							}
						}
						touchesPlayer(screenX + 8, screenY + 12, 8, 8, true);
						if (shotHitIndex(worldX + 4, worldY + 8, 16, 16, true) >= 0) {
							actionTable[i * 12 + 3] += 10000;
						}
						// Killed after 5 hits (the 10000s digit above 4), or whenever frameCounter
						// / 3 == 1, which holds for frameCounter 3, 4 and 5. Either way it goes
						// back to its home y.
						if (actionTable[i * 12 + 3] % 100000 / 10000 <= 4 && frameCounter / 3 != 1) {
							if (screenY >= 240) {
								actionTable[i * 12 + 2] = actionTable[i * 12 + 5];
								actionTable[i * 12 + 3] = 0;
							}
						} else {
							spawnObject(6, worldX + 12, worldY + 16, 0, 0, 0);
							score3 += 500;
							actionTable[i * 12 + 2] = actionTable[i * 12 + 5];
							actionTable[i * 12 + 3] = 0;
						}
					}
					if (actionTable[i * 12 + 5] >= 240 + scrollX3) {
						removeObject(i);
						return;
					}
					break;
				case 19:
					{
						// (1 - 2*dir) << 1 gives +2 for dir 0 and -2 for dir 1. It turns only on
						// exact equality with 48 or 160, so x must start even.
						actionTable[i * 12 + 1] += 1 - (actionTable[i * 12 + 3] << 1) << 1;
						if (actionTable[i * 12 + 1] == 48) {
							actionTable[i * 12 + 3] = 0;
						} else if (actionTable[i * 12 + 1] == 160) {
							actionTable[i * 12 + 3] = 1;
						}
						touchesPlayer(screenX + 3, screenY + 3, 10, 10, true);
						if (screenY >= 240) {
							removeObject(i);
							return;
						}
						break;
					}
				case 20:
					// A rider gets field 5 before this frame's move and turn, i.e. the direction
					// the platform had when the frame began.
					if (isPlayerOn(screenX + 4, screenY, 24, 1) && playerData[playerIndex][2] == screenY) {
						playerData[playerIndex][12] = actionTable[i * 12 + 5];
					}
					// The step is (1 - 2*dir) << 2, so dir 0 moves +4 and dir 1 moves -4. Field 3
					// packs the turn points as low*1000 + high; e.g. 48160 turns at 48 and 160.
					// Both must be hit exactly in steps of 4 from the start x, or it never turns.
					actionTable[i * 12 + 1] += 1 - (actionTable[i * 12 + 5] << 1) << 2;
					if (actionTable[i * 12 + 1] == actionTable[i * 12 + 3] / 1000) {
						actionTable[i * 12 + 5] = 0;
					} else if (actionTable[i * 12 + 1] == actionTable[i * 12 + 3] % 1000) {
						actionTable[i * 12 + 5] = 1;
					}
					if (screenY >= 240) {
						removeObject(i);
						return;
					}
					break;
				case 26:
					// Flags 0x100, 0x200 and 0x400 pick the variant. The low nibble is the length
					// in 15-pixel segments; for 0x200, bits 4-7 add to the wait.
					if ((actionTable[i * 12 + 3] & 0x100) != 0) {
						if (playerData[playerIndex][1] - screenX >= -32 && playerData[playerIndex][1] - screenX <= 32 || actionTable[i * 12 + 4] == 1) {
							if (actionTable[i * 12 + 4] == 0) {
								// Post-increment: it fires on the frame f5 already reads 10, the
								// 11th waiting frame. The "|| f4 == 1" above keeps an active one
								// running after the trigger area is left.
								if (actionTable[i * 12 + 5]++ >= 10) {
									actionTable[i * 12 + 4] = 1;
									actionTable[i * 12 + 5] = 0;
									if ((actionTable[i * 12 + 3] & 0xf) == 5) {
										setObjectFrame(i, 3);
									} else if ((actionTable[i * 12 + 3] & 0xf) == 7) {
										setObjectFrame(i, 4);
									} else if ((actionTable[i * 12 + 3] & 0xf) == 8) {
										setObjectFrame(i, 5);
									}
								}
							} else if (actionTable[i * 12 + 4] == 1) {
								// The hitbox grows two segments per frame, 15 * (2*f5 + 1), until
								// it reaches the length. E.g. length 5 gives 15, 45, then 75 px.
								if ((actionTable[i * 12 + 5] << 1) + 1 <= (actionTable[i * 12 + 3] & 0xf)) {
									touchesPlayer(screenX + 3, screenY, 10, 15 * ((actionTable[i * 12 + 5] << 1) + 1), true);
								} else {
									touchesPlayer(screenX + 3, screenY, 10, 15 * (actionTable[i * 12 + 3] & 0xf), true);
								}
								actionTable[i * 12 + 5]++;
								if (isAnimationDone(i)) {
									actionTable[i * 12 + 4] = 0;
									actionTable[i * 12 + 5] = 0;
								}
								animateObject(i);
							}
						}
					} else if ((actionTable[i * 12 + 3] & 0x200) != 0) {
						if (screenX < 240 && screenX >= 48 || actionTable[i * 12 + 4] == 1) {
							if (actionTable[i * 12 + 4] == 0) {
								if (actionTable[i * 12 + 5]++ >= 15 + ((actionTable[i * 12 + 3] & 0xf0) >> 4)) {
									actionTable[i * 12 + 4] = 1;
									actionTable[i * 12 + 5] = 0;
									if ((actionTable[i * 12 + 3] & 0xf) == 3) {
										setObjectFrame(i, 0);
									} else if ((actionTable[i * 12 + 3] & 0xf) == 5) {
										setObjectFrame(i, 1);
									} else if ((actionTable[i * 12 + 3] & 0xf) == 7) {
										setObjectFrame(i, 2);
									}
								}
							} else if (actionTable[i * 12 + 4] == 1) {
								if ((actionTable[i * 12 + 5] << 1) + 1 <= (actionTable[i * 12 + 3] & 0xf)) {
									// Extends leftward, with the left edge moving 30 px per frame.
									// At full length it offsets by the length rounded down to
									// even; e.g. length 5 gives x - 60 and width 75.
									touchesPlayer(screenX - 15 * (actionTable[i * 12 + 5] << 1), screenY + 3, 15 * ((actionTable[i * 12 + 5] << 1) + 1), 10,
											true);
								} else {
									touchesPlayer(screenX - 15 * (actionTable[i * 12 + 3] & 0xe), screenY + 3, 15 * (actionTable[i * 12 + 3] & 0xf), 10, true);
								}
								actionTable[i * 12 + 5]++;
								if (isAnimationDone(i)) {
									actionTable[i * 12 + 4] = 2;
								}
								animateObject(i);
							} else if (actionTable[i * 12 + 4] == 2 && actionTable[i * 12 + 5]++ > 30) {
								actionTable[i * 12 + 4] = 0;
								actionTable[i * 12 + 5] = 15 + ((actionTable[i * 12 + 3] & 0xf0) >> 4);
							}
						}
					} else if ((actionTable[i * 12 + 3] & 0x400) != 0 && (screenX < 240 && screenX >= 48 || actionTable[i * 12 + 4] == 1)) {
						if (actionTable[i * 12 + 4] == 0) {
							if (actionTable[i * 12 + 5]++ >= 10) {
								actionTable[i * 12 + 4] = 1;
								actionTable[i * 12 + 5] = 0;
								if ((actionTable[i * 12 + 3] & 0xf) == 3) {
									setObjectFrame(i, 0);
								} else if ((actionTable[i * 12 + 3] & 0xf) == 5) {
									setObjectFrame(i, 1);
								} else if ((actionTable[i * 12 + 3] & 0xf) == 7) {
									setObjectFrame(i, 2);
								}
							}
						} else if (actionTable[i * 12 + 4] == 1) {
							if ((actionTable[i * 12 + 5] << 1) + 1 <= (actionTable[i * 12 + 3] & 0xf)) {
								touchesPlayer(screenX, screenY + 3, 15 * ((actionTable[i * 12 + 5] << 1) + 1), 10, true);
							} else {
								touchesPlayer(screenX, screenY + 3, 15 * (actionTable[i * 12 + 3] & 0xf), 10, true);
							}
							actionTable[i * 12 + 5]++;
							if (isAnimationDone(i)) {
								actionTable[i * 12 + 4] = 0;
								actionTable[i * 12 + 5] = 0;
							}
							animateObject(i);
						}
					}
					if (screenX <= 0) {
						removeObject(i);
						return;
					}
					break;
				case 29:
					{
						// Acts only once the scroll has stopped at this level's limit.
						if (scrollX3 == levelLimits[levelType]) {
							// f4 packs the action (units: 0 walk, 1 jump, 2 fire), a done flag
							// (tens) and a count of fire picks (hundreds). f3 units give facing: 1
							// moves left, 0 moves right.
							if (actionTable[i * 12 + 4] % 10 == 0) {
								if (actionTable[i * 12 + 3] % 10 == 1 && screenX > 32) {
									actionTable[i * 12 + 1] -= 4;
								} else if (actionTable[i * 12 + 3] % 10 == 0 && screenX < 200) {
									actionTable[i * 12 + 1] += 4;
								}
								if (actionTable[i * 12 + 3] % 10 == 1 && screenX <= 32) {
									actionTable[i * 12 + 3]--;
									actionTable[i * 12 + 4] += 10;
								} else if (actionTable[i * 12 + 3] % 10 == 0 && screenX >= 200) {
									actionTable[i * 12 + 3]++;
									actionTable[i * 12 + 4] += 10;
								}
							} else if (actionTable[i * 12 + 4] % 10 == 1) {
								// Rises 16 per frame for f5 0-6, hangs at 7 and 8, then falls 16
								// per frame until terrainAt reports ground.
								if (actionTable[i * 12 + 5] <= 8) {
									if (actionTable[i * 12 + 5] < 7) {
										actionTable[i * 12 + 2] -= 16;
									}
									actionTable[i * 12 + 5]++;
								} else if (terrainAt(scrollX3 + screenX, screenY, 1, -1, -1) >= 0) {
									actionTable[i * 12 + 4] += 10;
								} else {
									actionTable[i * 12 + 2] += 16;
								}
							} else if (actionTable[i * 12 + 4] % 10 == 2) {
								// f5 cycles 0..5. The shot leaves at 2 on the facing side, and the
								// action ends at 5.
								if (actionTable[i * 12 + 5] == 2) {
									if (actionTable[i * 12 + 3] % 10 == 1) {
										spawnObject(8, worldX - 40, screenY - 43, 9, 0, 0);
									} else if (actionTable[i * 12 + 3] % 10 == 0) {
										spawnObject(8, worldX + 19, screenY - 43, 15, 0, 0);
									}
								} else if (actionTable[i * 12 + 5] == 5) {
									actionTable[i * 12 + 4] += 10;
								}
								actionTable[i * 12 + 5] = (actionTable[i * 12 + 5] + 1) % 6;
							}
							// When done, the flag and action are cleared and a new action 0..2 is
							// picked at random. Each fire pick adds 100, and a fire pick made
							// while the hundreds digit is above 3 becomes a walk. The count only
							// wraps through % 1000; it is never cleared here.
							if (actionTable[i * 12 + 4] % 100 / 10 == 1) {
								actionTable[i * 12 + 4] -= 10;
								actionTable[i * 12 + 4] -= actionTable[i * 12 + 4] % 10;
								actionTable[i * 12 + 4] += Math.abs(random.nextInt()) % 3;
								if (actionTable[i * 12 + 4] % 10 == 2) {
									actionTable[i * 12 + 4] += 100;
									if (actionTable[i * 12 + 4] % 1000 / 100 > 3) {
										actionTable[i * 12 + 4] -= actionTable[i * 12 + 4] % 10;
									}
								}
								actionTable[i * 12 + 5] = 0;
							}
						}
						touchesPlayer(screenX - 12, screenY - 30, 24, 24, true);
						if (shotHitIndex(worldX - 12, screenY - 52, 26, 56, true) >= 0) {
							actionTable[i * 12 + 3] += 10;
						}
						if (frameCounter / 3 == 1) {
							actionTable[i * 12 + 3] += 50;
						}
						// f3 % 10000 / 10 is damage: 1 per hit, 5 in the frameCounter window. The
						// 10000s added here lie outside it.
						if (actionTable[i * 12 + 3] % 10000 / 10 == 32) {
							actionTable[i * 12 + 3] += 10000;
							return;
						}
						if (actionTable[i * 12 + 3] % 10000 / 10 == 48) {
							actionTable[i * 12 + 3] += 10000;
							return;
						}
						if (actionTable[i * 12 + 3] % 10000 / 10 >= 64) {
							spawnExplosion(9, worldX - 30, screenY - 60, 60, 60, 0);
							score3 += 10000;
							cutscene = true;
							completionTimer = 0;
							startShake(-1, 10, 2);
							return;
						}
						break;
					}
				case 30:
					if (actionTable[i * 12 + 5] == 0) {
						if (actionTable[i * 12 + 3] % 58 == 45) {
							int spread = Math.abs(random.nextInt()) % 3 << 1;
							// (3 + spread / 4) << 8 is 768 for spread 0 or 2 and 1024 for spread
							// 4. These match the bands type 31 uses for the directions passed
							// last: 8 and 10 give 768, 12 gives 1024.
							spawnObject(31, 657 - (4 - spread), 81 - spread, 3 + spread / 4 << 8, 0, 8 + spread);
							spawnObject(31, 657, 81, 3 + spread / 4 << 8, 0, 8 + spread);
						}
						if (actionTable[i * 12 + 3] % 58 < 45 || actionTable[i * 12 + 3] % 58 >= 53) {
							animateObject(i);
						}
						actionTable[i * 12 + 3] = (actionTable[i * 12 + 3] + 1) % 58;
						if (shotHitIndex(worldX + 6, screenY + 73, 48, 36, true) >= 0) {
							actionTable[i * 12 + 4]++;
						}
						if (frameCounter / 3 == 1) {
							actionTable[i * 12 + 4] += 5;
						}
						if (actionTable[i * 12 + 4] >= 50) {
							actionTable[i * 12 + 5] = 1;
							score3 += 5000;
							return;
						}
					} else if (actionTable[i * 12 + 5] == 2) {
						spawnObject(6, worldX + 32, screenY + 16, 0, 0, 0);
						spawnExplosion(25, worldX, screenY, 100, 100, 0);
						startShake(1, 20, 2);
					} else if (actionTable[i * 12 + 5] == 4) {
						spawnObject(6, worldX + 16, screenY - 16, 0, 0, 0);
						spawnObject(6, worldX + 48, screenY - 16, 0, 0, 0);
					} else if (actionTable[i * 12 + 5] == 6) {
						spawnExplosion(8, 610, 124, 50, 60, 0);
						spawnObject(6, worldX + 16, screenY + 32, 0, 0, 0);
						spawnObject(6, worldX + 64, screenY - 16, 0, 0, 0);
						spawnObject(6, worldX + 64, screenY + 48, 0, 0, 0);
					} else if (actionTable[i * 12 + 5] == 8) {
						spawnObject(6, worldX, screenY - 16, 0, 0, 0);
						spawnObject(6, worldX, screenY + 48, 0, 0, 0);
					} else if (actionTable[i * 12 + 5] == 10) {
						spawnObject(6, worldX + 96, screenY + 80, 0, 0, 0);
						spawnObject(6, worldX + 96, screenY - 48, 0, 0, 0);
					} else if (actionTable[i * 12 + 5] == 12) {
						spawnObject(6, worldX - 32, screenY - 48, 0, 0, 0);
						spawnObject(6, worldX + 32, screenY + 96, 0, 0, 0);
					} else if (actionTable[i * 12 + 5] == 14) {
						phase = 2;
						for (int row = 0; row < 3; row++) {
							for (int col = 0; col < 5; col++) {
								// This uses the collision grid layout, so despite the names it
								// covers columns 39-41, cells 8-12 of each. Cell 12 (col 4)
								// becomes 1 and cells 8-11 become 0.
								int cell = (39 + row) * 15 + 8 + col;
								if (col == 4) {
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
					if (actionTable[i * 12 + 5] > 0) {
						actionTable[i * 12 + 5]++;
						return;
					}
					break;
				case 31:
					{
						// Retargets only at ages 0, 30 and 60. It also requires
						// playerData[playerIndex][3] < 6 and the object inside 0..208 on both
						// axes.
						if (actionTable[i * 12 + 4] % 30 == 0 && actionTable[i * 12 + 4] <= 60 && playerData[playerIndex][3] < 6 && screenX > 0 && screenX < 208
								&& screenY > 0 && screenY < 208) {
							int angle;
							// Same 16-direction mapping as type 32, plus a random turn of -2..+2.
							// Adding 16 before % 16 keeps the result in 0..15; e.g. base 0 with -2
							// gives 14.
							if ((angle = (angleToPlayer(screenX + 16, screenY + 16) + 48) % 64) >= 2 && angle < 6) {
								actionTable[i * 12 + 5] = (1 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 6 && angle < 10) {
								actionTable[i * 12 + 5] = (2 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 10 && angle < 14) {
								actionTable[i * 12 + 5] = (3 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 14 && angle < 16) {
								actionTable[i * 12 + 5] = (4 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 16 && angle < 18) {
								actionTable[i * 12 + 5] = (4 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 18 && angle < 22) {
								actionTable[i * 12 + 5] = (5 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 22 && angle < 26) {
								actionTable[i * 12 + 5] = (6 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 26 && angle < 30) {
								actionTable[i * 12 + 5] = (7 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 30 && angle < 34) {
								actionTable[i * 12 + 5] = (8 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 34 && angle < 38) {
								actionTable[i * 12 + 5] = (9 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 38 && angle < 42) {
								actionTable[i * 12 + 5] = (10 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 42 && angle < 46) {
								actionTable[i * 12 + 5] = (11 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 46 && angle <= 48) {
								actionTable[i * 12 + 5] = (12 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle > 48 && angle < 50) {
								actionTable[i * 12 + 5] = (12 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 50 && angle < 54) {
								actionTable[i * 12 + 5] = (13 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 54 && angle < 58) {
								actionTable[i * 12 + 5] = (14 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 58 && angle < 62) {
								actionTable[i * 12 + 5] = (15 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							} else if (angle >= 62 || angle < 2) {
								actionTable[i * 12 + 5] = (0 + (2 - Math.abs(random.nextInt()) % 5) + 16) % 16;
							}
							// The high bits of f3 record the direction band (256, 512, 768, 1024);
							// the low byte is kept as the hit count.
							if (actionTable[i * 12 + 5] >= 3 && actionTable[i * 12 + 5] <= 6) {
								actionTable[i * 12 + 3] = (actionTable[i * 12 + 3] & 0xff) + 512;
							} else if (actionTable[i * 12 + 5] >= 7 && actionTable[i * 12 + 5] <= 10) {
								actionTable[i * 12 + 3] = (actionTable[i * 12 + 3] & 0xff) + 768;
							} else if (actionTable[i * 12 + 5] >= 11 && actionTable[i * 12 + 5] <= 14) {
								actionTable[i * 12 + 3] = (actionTable[i * 12 + 3] & 0xff) + 1024;
							} else {
								actionTable[i * 12 + 3] = (actionTable[i * 12 + 3] & 0xff) + 256;
							}
						}
						actionTable[i * 12 + 1] += 4 * sineTable[(4 + actionTable[i * 12 + 5]) % 16] / 256;
						actionTable[i * 12 + 2] += 4 * sineTable[(8 + actionTable[i * 12 + 5]) % 16] / 256;
						actionTable[i * 12 + 4]++;
						if (shotHitIndex(worldX + 3, screenY + 4, 24, 24, true) >= 0) {
							actionTable[i * 12 + 3]++;
							if ((actionTable[i * 12 + 3] & 0xff) >= 1) {
								spawnObject(5, worldX + 16, screenY + 16, 0, 0, 0);
								score3 += 600;
								removeObject(i);
								pauseTimer = 0;
								return;
							}
						}
						touchesPlayer(screenX + 10, screenY + 10, 12, 12, true);
						if (screenX > -26 && screenX < 266 && screenY > -26 && screenY < 266) {
							break;
						}
						removeObject(i);
						return;
					}
				case 32:
					{
						if (actionTable[i * 12 + 9] == 0 && isAnimationDone(i)) {
							setObjectFrame(i, 1);
						}
						// Shoots only while field 9 is 1 and screenX is 16..208. There is one
						// unjittered shot per 56-frame cycle, at step 5.
						if (actionTable[i * 12 + 9] == 1 && screenX >= 16 && screenX <= 208) {
							if (actionTable[i * 12 + 3] % 56 == 5) {
								int angle;
								// Maps the 64-step angle, shifted by 48, to 16 directions of 4
								// steps each. Direction d covers 4d-2 through 4d+1; e.g. 18-21
								// give 5, and 62, 63, 0, 1 give 0. The split bands at 16 and 48
								// still yield 4 and 12.
								if ((angle = (angleToPlayer(screenX + 16, screenY + 16) + 48) % 64) >= 2 && angle < 6) {
									actionTable[i * 12 + 5] = 1;
								} else if (angle >= 6 && angle < 10) {
									actionTable[i * 12 + 5] = 2;
								} else if (angle >= 10 && angle < 14) {
									actionTable[i * 12 + 5] = 3;
								} else if (angle >= 14 && angle < 16) {
									actionTable[i * 12 + 5] = 4;
								} else if (angle >= 16 && angle < 18) {
									actionTable[i * 12 + 5] = 4;
								} else if (angle >= 18 && angle < 22) {
									actionTable[i * 12 + 5] = 5;
								} else if (angle >= 22 && angle < 26) {
									actionTable[i * 12 + 5] = 6;
								} else if (angle >= 26 && angle < 30) {
									actionTable[i * 12 + 5] = 7;
								} else if (angle >= 30 && angle < 34) {
									actionTable[i * 12 + 5] = 8;
								} else if (angle >= 34 && angle < 38) {
									actionTable[i * 12 + 5] = 9;
								} else if (angle >= 38 && angle < 42) {
									actionTable[i * 12 + 5] = 10;
								} else if (angle >= 42 && angle < 46) {
									actionTable[i * 12 + 5] = 11;
								} else if (angle >= 46 && angle <= 48) {
									actionTable[i * 12 + 5] = 12;
								} else if (angle > 48 && angle < 50) {
									actionTable[i * 12 + 5] = 12;
								} else if (angle >= 50 && angle < 54) {
									actionTable[i * 12 + 5] = 13;
								} else if (angle >= 54 && angle < 58) {
									actionTable[i * 12 + 5] = 14;
								} else if (angle >= 58 && angle < 62) {
									actionTable[i * 12 + 5] = 15;
								} else if (angle >= 62 || angle < 2) {
									actionTable[i * 12 + 5] = 0;
								}
								spawnObject(33, worldX + 8, screenY + 8, 0, 0, actionTable[i * 12 + 5]);
							}
							actionTable[i * 12 + 3] = (actionTable[i * 12 + 3] + 1) % 56;
						}
						if (shotHitIndex(worldX + 3, screenY + 3, 26, 26, true) >= 0) {
							actionTable[i * 12 + 4]++;
							if (actionTable[i * 12 + 4] >= 4) {
								spawnObject(5, worldX + 16, screenY + 16, 0, 0, 0);
								score3 += 500;
								removeObject(i);
								if (bonusEnabled) {
									killCount++;
									return;
								}
								break;
							}
						}
						touchesPlayer(screenX + 10, screenY + 10, 12, 12, true);
						if (screenX > -32 && screenX < 272 && screenY > -32 && screenY < 272) {
							break;
						}
						removeObject(i);
						return;
					}
				case 33:
					{
						// For its first 20 frames it flies at speed 4 on the turret's aim. It then
						// re-aims once with jitter and speeds up to 8.
						if (actionTable[i * 12 + 4] < 20) {
							actionTable[i * 12 + 1] += 4 * sineTable[(4 + actionTable[i * 12 + 5]) % 16] / 256;
							actionTable[i * 12 + 2] += 4 * sineTable[(8 + actionTable[i * 12 + 5]) % 16] / 256;
						} else {
							if (actionTable[i * 12 + 4] == 20 && playerData[playerIndex][3] < 6) {
								int angle;
								if ((angle = (angleToPlayer(screenX + 8, screenY + 8) + 48) % 64) >= 2 && angle < 6) {
									// Jitter here is -1..+1.
									actionTable[i * 12 + 5] = (1 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 6 && angle < 10) {
									actionTable[i * 12 + 5] = (2 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 10 && angle < 14) {
									actionTable[i * 12 + 5] = (3 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 14 && angle < 16) {
									actionTable[i * 12 + 5] = (4 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 16 && angle < 18) {
									actionTable[i * 12 + 5] = (4 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 18 && angle < 22) {
									actionTable[i * 12 + 5] = (5 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 22 && angle < 26) {
									actionTable[i * 12 + 5] = (6 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 26 && angle < 30) {
									actionTable[i * 12 + 5] = (7 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 30 && angle < 34) {
									actionTable[i * 12 + 5] = (8 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 34 && angle < 38) {
									actionTable[i * 12 + 5] = (9 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 38 && angle < 42) {
									actionTable[i * 12 + 5] = (10 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 42 && angle < 46) {
									actionTable[i * 12 + 5] = (11 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 46 && angle <= 48) {
									actionTable[i * 12 + 5] = (12 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle > 48 && angle < 50) {
									actionTable[i * 12 + 5] = (12 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 50 && angle < 54) {
									actionTable[i * 12 + 5] = (13 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 54 && angle < 58) {
									actionTable[i * 12 + 5] = (14 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 58 && angle < 62) {
									actionTable[i * 12 + 5] = (15 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								} else if (angle >= 62 || angle < 2) {
									actionTable[i * 12 + 5] = (0 + (1 - Math.abs(random.nextInt()) % 3) + 16) % 16;
								}
							}
							actionTable[i * 12 + 1] += 8 * sineTable[(4 + actionTable[i * 12 + 5]) % 16] / 256;
							actionTable[i * 12 + 2] += 8 * sineTable[(8 + actionTable[i * 12 + 5]) % 16] / 256;
						}
						actionTable[i * 12 + 4]++;
						if (shotHitIndex(worldX + 1, screenY + 1, 14, 14, true) >= 0) {
							actionTable[i * 12 + 3]++;
							if (actionTable[i * 12 + 3] >= 1) {
								spawnObject(5, worldX + 8, screenY + 8, 0, 0, 0);
								score3 += 300;
								removeObject(i);
								return;
							}
						}
						touchesPlayer(screenX + 5, screenY + 5, 6, 6, true);
						if (screenX > -16 && screenX < 256 && screenY > -16 && screenY < 256) {
							break;
						}
						removeObject(i);
						return;
					}
				case 34:
					// The cycle length uses f5 from the previous frame, so f5 must be nonzero at
					// spawn or the modulo divides by zero. After that the step below keeps it in
					// 1..5.
					actionTable[i * 12 + 3] = (actionTable[i * 12 + 3] + 1) % (4 * actionTable[i * 12 + 5]);
					if (shotHitIndex(worldX + 8, screenY + 8, 48, 48, true) >= 0) {
						actionTable[i * 12 + 4]++;
					}
					if (frameCounter / 3 == 1) {
						actionTable[i * 12 + 4] += 5;
					}
					if (actionTable[i * 12 + 4] < 50) {
						// Damage 0-9 gives 5 (a 20-frame cycle); damage 40-49 gives 1 (a 4-frame
						// cycle).
						actionTable[i * 12 + 5] = 5 - actionTable[i * 12 + 4] / 10;
					}
					// !cutscene limits the reward and spawns to one time. Later frames with f4 >=
					// 50 fall through to break.
					if (!cutscene && actionTable[i * 12 + 4] >= 50) {
						score3 += 10000;
						spawnObject(6, worldX + 32, screenY + 32, 0, 0, 0);
						spawnObject(6, 2803, 77, 0, 0, 0);
						spawnObject(6, 2803, 166, 0, 0, 0);
						cutscene = true;
						completionTimer = 0;
						return;
					}
					break;
				case 35:
					if (actionTable[i * 12 + 9] == 1 && isAnimationDone(i)) {
						setObjectFrame(i, 0);
					}
					animateObject(i);
					if (actionTable[i * 12 + 4] < 0) {
						actionTable[i * 12 + 4]++;
					} else {
						actionTable[i * 12 + 5] = Math.abs(random.nextInt()) % 16;
						// f5 is re-rolled every frame, so the period (112..127) changes each time
						// and firing comes at irregular intervals.
						if (actionTable[i * 12 + 4] % (112 + actionTable[i * 12 + 5]) == 10) {
							setObjectFrame(i, 1);
							// Side is f3 % 100 (0 or 1). The child gets vertical speed 14 * (1 -
							// 2*side), i.e. +14 or -14, and state -1.
							spawnObject(36, worldX, screenY + actionTable[i * 12 + 3] % 100 * 16, actionTable[i * 12 + 3] % 100,
									14 * (1 - (actionTable[i * 12 + 3] % 100 << 1)), -1);
						}
						actionTable[i * 12 + 4] = (actionTable[i * 12 + 4] + 1) % (112 + actionTable[i * 12 + 5]);
					}
					if (shotHitIndex(worldX, screenY + (actionTable[i * 12 + 3] % 100 << 2), 28, 16, true) >= 0) {
						actionTable[i * 12 + 3] += 100;
					}
					if (frameCounter / 3 == 1) {
						actionTable[i * 12 + 3] += 500;
					}
					// f3 / 100 is damage: 1 per hit, 5 in the frameCounter window. 24 kills it.
					if (actionTable[i * 12 + 3] / 100 >= 24) {
						if (bonusEnabled && stageIndex == 19) {
							ammo++;
						}
						spawnObject(5, worldX + 16, screenY + 8, 0, 0, 0);
						score3 += 2500;
						removeObject(i);
						return;
					}
					break;
				case 36:
					if (actionTable[i * 12 + 3] % 100 == 0) {
						if (actionTable[i * 12 + 5] == -1) {
							actionTable[i * 12 + 1]--;
							// State -1 arcs, with speed changing by 2 per frame, until y clamps at
							// 48 (side 0) or 192 (side 1). It then runs left as state 0.
							actionTable[i * 12 + 2] += actionTable[i * 12 + 4];
							actionTable[i * 12 + 4] -= 2;
							if (actionTable[i * 12 + 2] <= 48) {
								actionTable[i * 12 + 2] = 48;
								actionTable[i * 12 + 4] = 0;
								actionTable[i * 12 + 5] = 0;
							}
							if (shotHitIndex(worldX + 8, screenY - 5, 16, 16, true) >= 0) {
								actionTable[i * 12 + 3] += 100;
								if (actionTable[i * 12 + 3] / 100 >= 2) {
									spawnObject(5, worldX + 16, screenY + 8 - 5, 0, 0, 0);
									score3 += 500;
									removeObject(i);
									return;
								}
							}
							touchesPlayer(screenX + 8, screenY - 5, 16, 16, true);
						} else if (actionTable[i * 12 + 5] == 0) {
							actionTable[i * 12 + 1] -= 6;
							// Side 0 dives only when the player is 16-32 px ahead; side 1 dives at
							// 1-32 px. Both need a 1-in-4 roll and playerData[playerIndex][3] < 6.
							// The dive direction is 11 for side 0 and 7 for side 1.
							if (screenX > playerData[playerIndex][1] && screenX - playerData[playerIndex][1] >= 16 && screenX - playerData[playerIndex][1] <= 32
									&& Math.abs(random.nextInt()) % 4 == 1 && playerData[playerIndex][3] < 6) {
								actionTable[i * 12 + 5] = 1;
								actionTable[i * 12 + 4] = 11;
							}
							if (shotHitIndex(worldX + 2, screenY - 5, 27, 25, true) >= 0) {
								actionTable[i * 12 + 3] += 100;
								if (actionTable[i * 12 + 3] / 100 >= 2) {
									spawnObject(5, worldX + 16, screenY + 8, 0, 0, 0);
									score3 += 500;
									removeObject(i);
									return;
								}
							}
							touchesPlayer(screenX + 2, screenY - 5, 27, 25, true);
						} else if (actionTable[i * 12 + 5] == 1) {
							// Dives at speed 8 until y reaches 160, then runs left again.
							if (actionTable[i * 12 + 2] < 160) {
								actionTable[i * 12 + 1] += 8 * sineTable[(4 + actionTable[i * 12 + 4]) % 16] / 256;
								actionTable[i * 12 + 2] += 8 * sineTable[(8 + actionTable[i * 12 + 4]) % 16] / 256;
								if (actionTable[i * 12 + 2] >= 160) {
									actionTable[i * 12 + 2] = 160;
								}
							} else {
								actionTable[i * 12 + 1] -= 6;
							}
							if (shotHitIndex(worldX + 2, screenY + 7, 27, 25, true) >= 0) {
								actionTable[i * 12 + 3] += 100;
								if (actionTable[i * 12 + 3] / 100 >= 2) {
									spawnObject(5, worldX + 16, screenY + 16, 0, 0, 0);
									score3 += 500;
									removeObject(i);
									return;
								}
							}
							touchesPlayer(screenX + 2, screenY + 7, 27, 25, true);
						}
					} else if (actionTable[i * 12 + 3] % 100 == 1) {
						if (actionTable[i * 12 + 5] == -1) {
							actionTable[i * 12 + 1]--;
							actionTable[i * 12 + 2] += actionTable[i * 12 + 4];
							actionTable[i * 12 + 4] += 2;
							if (actionTable[i * 12 + 2] >= 192) {
								actionTable[i * 12 + 2] = 192;
								actionTable[i * 12 + 4] = 0;
								actionTable[i * 12 + 5] = 0;
							}
							if (shotHitIndex(worldX + 8, screenY - 16 + 5, 16, 16, true) >= 0) {
								actionTable[i * 12 + 3] += 100;
								if (actionTable[i * 12 + 3] / 100 >= 2) {
									spawnObject(5, worldX + 16, screenY - 8 + 5, 0, 0, 0);
									score3 += 500;
									removeObject(i);
									return;
								}
							}
							touchesPlayer(screenX + 8, screenY - 16 + 5, 16, 16, true);
						} else if (actionTable[i * 12 + 5] == 0) {
							actionTable[i * 12 + 1] -= 6;
							if (screenX > playerData[playerIndex][1] && screenX - playerData[playerIndex][1] <= 32 && Math.abs(random.nextInt()) % 4 == 1 && playerData[playerIndex][3] < 6) {
								actionTable[i * 12 + 5] = 1;
								actionTable[i * 12 + 4] = 7;
							}
							if (shotHitIndex(worldX + 2, screenY - 25 + 5, 27, 25, true) >= 0) {
								actionTable[i * 12 + 3] += 100;
								if (actionTable[i * 12 + 3] / 100 >= 2) {
									spawnObject(5, worldX + 16, screenY - 8, 0, 0, 0);
									score3 += 500;
									removeObject(i);
									return;
								}
							}
							touchesPlayer(screenX + 2, screenY - 25 + 5, 27, 25, true);
						} else if (actionTable[i * 12 + 5] == 1) {
							if (actionTable[i * 12 + 2] > 80) {
								actionTable[i * 12 + 1] += 8 * sineTable[(4 + actionTable[i * 12 + 4]) % 16] / 256;
								actionTable[i * 12 + 2] += 8 * sineTable[(8 + actionTable[i * 12 + 4]) % 16] / 256;
								if (actionTable[i * 12 + 2] <= 80) {
									actionTable[i * 12 + 2] = 80;
								}
							} else {
								actionTable[i * 12 + 1] -= 6;
							}
							if (shotHitIndex(worldX + 2, screenY - 25, 27, 25, true) >= 0) {
								actionTable[i * 12 + 3] += 100;
								if (actionTable[i * 12 + 3] / 100 >= 2) {
									spawnObject(5, worldX + 16, screenY - 8, 0, 0, 0);
									score3 += 500;
									removeObject(i);
									return;
								}
							}
							touchesPlayer(screenX + 2, screenY - 25, 27, 25, true);
						}
					}
					if (screenX > -32 && screenX < 272 && screenY > -32 && screenY < 272) {
						break;
					}
					removeObject(i);
					return;
				case 37:
					actionTable[i * 12 + 1] += 4 * sineTable[(4 + actionTable[i * 12 + 3]) % 16] / 256;
					actionTable[i * 12 + 2] += 4 * sineTable[(8 + actionTable[i * 12 + 3]) % 16] / 256;
					if (actionTable[i * 12 + 4] == 8) {
						actionTable[i * 12 + 3] = 4;
					} else if (actionTable[i * 12 + 4] == 16) {
						actionTable[i * 12 + 3] = 3;
					} else if (actionTable[i * 12 + 4] == 20) {
						actionTable[i * 12 + 3] = 2;
					}
					actionTable[i * 12 + 4]++;
					if (screenX < 288 && screenY > -32) {
						break;
					}
					removeObject(i);
					break;
				case 38:
					if (frameCounter / 3 == 1) {
						spawnObject(5, worldX, screenY, 0, 0, 0);
						// f3 packs homeX*1000 + groundY, and f4 packs homeY*1000 + age. A reset
						// restores x and y and clears only the age.
						actionTable[i * 12 + 1] = actionTable[i * 12 + 3] / 1000;
						actionTable[i * 12 + 2] = actionTable[i * 12 + 4] / 1000;
						actionTable[i * 12 + 4] /= 1000;
						actionTable[i * 12 + 4] *= 1000;
						actionTable[i * 12 + 5] = 0;
						return;
					}
					// Rises 8 per frame at ages 0-4, holds at 5-7, then falls 8 per frame until
					// reaching the ground y.
					if (actionTable[i * 12 + 4] % 1000 < 5) {
						actionTable[i * 12 + 2] -= 8;
					} else if (actionTable[i * 12 + 4] % 1000 >= 8) {
						actionTable[i * 12 + 2] += 8;
						if (screenY >= actionTable[i * 12 + 3] % 1000) {
							spawnObject(5, worldX, screenY, 0, 1, 0);
							actionTable[i * 12 + 1] = actionTable[i * 12 + 3] / 1000;
							actionTable[i * 12 + 2] = actionTable[i * 12 + 4] / 1000;
							actionTable[i * 12 + 4] /= 1000;
							actionTable[i * 12 + 4] *= 1000;
							actionTable[i * 12 + 5] = 0;
							return;
						}
					}
					// Drift shrinks with age, 4 - age/12 - age/16: 4 at age 0, 3 at 12, 2 at 16, 1
					// at 24.
					actionTable[i * 12 + 1] += 4 - actionTable[i * 12 + 4] % 1000 / 12 - actionTable[i * 12 + 4] % 1000 / 16;
					actionTable[i * 12 + 4]++;
					actionTable[i * 12 + 5] = (actionTable[i * 12 + 5] + 1) % 4;
					if (screenX <= -8) {
						removeObject(i);
						return;
					}
					break;
				case 39:
					{
						// Moves left 4 per frame, so it must land on 136 exactly. It stays there
						// while the low digits of f4 are below 210 and the player is no more than
						// 32 px to its right.
						if (screenX <= 136 && actionTable[i * 12 + 4] % 10000 < 210 && screenX >= playerData[playerIndex][1] - 32) {
							if (screenX == 136) {
								actionTable[i * 12 + 4]++;
								actionTable[i * 12 + 5] = (actionTable[i * 12 + 5] + 1) % 50;
								if (playerData[playerIndex][3] < 6
										&& (actionTable[i * 12 + 5] == 20 || actionTable[i * 12 + 5] == 25 || actionTable[i * 12 + 5] == 30)) {
									// The aim index is f3 % 100. Angles 24-32 want 0 (shot 8),
									// 33-37 want 1 (shot 9), 38-48 want 2 (shot 11). It turns one
									// step toward the target and fires only if the target was at
									// most one step away. Other angles leave it idle.
									int angle = (angleToPlayer(screenX + 22, screenY + 16) + 48) % 64;
									int turn = 0;
									int shotType = -1;
									if (angle >= 24 && angle < 33) {
										if ((turn = 0 - actionTable[i * 12 + 3] % 100) > -2 && turn < 2) {
											shotType = 8;
										}
									} else if (angle >= 33 && angle < 38) {
										if ((turn = 1 - actionTable[i * 12 + 3] % 100) > -2 && turn < 2) {
											shotType = 9;
										}
									} else if (angle >= 38 && angle <= 48 && (turn = 2 - actionTable[i * 12 + 3] % 100) > -2 && turn < 2) {
										shotType = 11;
									}
									if (turn > 0) {
										actionTable[i * 12 + 3]++;
									} else if (turn < 0) {
										actionTable[i * 12 + 3]--;
									}
									setObjectFrame(i, 1 + actionTable[i * 12 + 3]);
									if (shotType != -1) {
										int[] point = new int[4];
										attachPoint(point, i, worldX + 47, worldY + 70, 0, 1);
										spawnObject(67, point[0], point[1], shotType, 0, 0);
									}
								}
							}
						} else {
							actionTable[i * 12 + 1] -= 4;
							setObjectFrame(i, 0);
							if (screenX == 140) {
								setObjectFrame(i, 1);
							}
						}
						if (screenX > -80 && screenX <= 232) {
							if (shotHitIndex(worldX + 8, screenY + 8, 80, 56, true) >= 0) {
								actionTable[i * 12 + 4] += 10000;
							}
							if (frameCounter / 3 == 1) {
								actionTable[i * 12 + 4] += 50000;
							}
							// Damage is f4 / 10000 (1 per hit, 5 in the frameCounter window). It
							// is taken only while screenX is in -79..232; the frame timer lives in
							// the low digits.
							if (actionTable[i * 12 + 4] / 10000 >= 50) {
								spawnExplosion(8, worldX + 16, worldY + 16, 80, 40, 1);
								startShake(1, 8, 2);
								score3 += 2000;
								removeObject(i);
								return;
							}
							if (actionTable[i * 12 + 4] / 10000 % 40 == 0 && actionTable[i * 12 + 4] / 10000 != 0) {
								actionTable[i * 12 + 3] += 100;
							}
						}
						touchesPlayer(screenX + 8, screenY + 8, 80, 56, true);
						if (screenX <= -96) {
							removeObject(i);
							return;
						}
						break;
					}
				case 40:
					{
						// The counter stops advancing while it equals 30 or 118.
						if (actionTable[i * 12 + 3] != 30 && actionTable[i * 12 + 3] != 118) {
							actionTable[i * 12 + 3] = (actionTable[i * 12 + 3] + 1) % 120;
						}
						if (actionTable[i * 12 + 3] == 0) {
							// f4 packs a position index (tens and up) and shots fired (units).
							// Frames 40, 50 ... 110 give exactly eight shots, so the net +2 clears
							// them and moves the index by one. E.g. 58 becomes 60: index 6, column
							// 2, row 0, so x = scroll + 136 and y = 28.
							actionTable[i * 12 + 4] += 10;
							actionTable[i * 12 + 4] -= 8;
							actionTable[i * 12 + 1] = scrollX3 + 64 + actionTable[i * 12 + 4] / 10 % 4 * 36;
							actionTable[i * 12 + 2] = 28 + actionTable[i * 12 + 4] / 10 % 3 * 32;
						}
						touchesPlayer(screenX - 16, screenY - 12, 32, 32, true);
						if (actionTable[i * 12 + 3] >= 40) {
							if (actionTable[i * 12 + 3] % 10 == 0 && actionTable[i * 12 + 4] % 10 < 8) {
								spawnObject(41, worldX, screenY, 12, 0, 16);
								// Alternates by shot count: an even count spawns at +38 moving
								// right, an odd count at -38 moving left.
								spawnObject(42, worldX + (1 - (actionTable[i * 12 + 4] % 10 % 2 << 1)) * 38, screenY + 10, actionTable[i * 12 + 4] % 10 % 2,
										actionTable[i * 12 + 4] % 10 % 2, 0);
								actionTable[i * 12 + 4]++;
							}
							if (shotHitIndex(worldX - 24, screenY - 16, 48, 48, true) >= 0) {
								actionTable[i * 12 + 5]++;
							}
							if (frameCounter / 3 == 1) {
								actionTable[i * 12 + 5] += 5;
							}
							if (actionTable[i * 12 + 5] >= 35) {
								spawnExplosion(16, worldX - 40, screenY - 20, 80, 80, 0);
								score3 += 10000;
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
						actionTable[i * 12 + 5]++;
						if (actionTable[i * 12 + 4] == 0) {
							actionTable[i * 12 + 1] += 4;
							if (actionTable[i * 12 + 1] >= 212 + scrollX3 && actionTable[i * 12 + 3] == 0) {
								actionTable[i * 12 + 1] = 212 + scrollX3;
								actionTable[i * 12 + 4] = 2;
							}
						} else if (actionTable[i * 12 + 4] == 2) {
							actionTable[i * 12 + 2] += 4;
							if (actionTable[i * 12 + 2] >= 168) {
								actionTable[i * 12 + 2] = 168;
								// After landing at 168 the state becomes 1 - f3, so it walks away
								// from the wall it dropped at.
								actionTable[i * 12 + 4] -= actionTable[i * 12 + 3] + 1;
							}
						} else if (actionTable[i * 12 + 4] == 1) {
							actionTable[i * 12 + 1] -= 4;
							if (actionTable[i * 12 + 1] <= 20 + scrollX3 && actionTable[i * 12 + 3] == 1) {
								actionTable[i * 12 + 1] = 20 + scrollX3;
								actionTable[i * 12 + 4] = 2;
							}
						}
						touchesPlayer(screenX - 8, screenY - 8, 16, 16, true);
						if (shotHitIndex(worldX - 8, screenY - 8, 16, 16, true) >= 0) {
							score3 += 200;
							spawnObject(6, worldX, screenY, 0, 0, 0);
							removeObject(i);
						}
						if (screenX > -12 && screenX < 252) {
							break;
						}
						removeObject(i);
						return;
					}
				case 43:
					{
						touchesPlayer(screenX + 5, screenY + 5 + actionTable[i * 12 + 5] * 16, 6, 6, true);
						// f3 packs length*100 + trigger frame. When frame matches the trigger it
						// extends to length - 1 steps of 16 px, then retracts to 0.
						if (actionTable[i * 12 + 3] % 100 == frame && actionTable[i * 12 + 4] == 0) {
							actionTable[i * 12 + 4] = 1;
						}
						if (actionTable[i * 12 + 4] == 1) {
							actionTable[i * 12 + 5]++;
							if (actionTable[i * 12 + 5] == actionTable[i * 12 + 3] / 100 - 1) {
								actionTable[i * 12 + 4] = 2;
							}
						} else if (actionTable[i * 12 + 4] == 2) {
							actionTable[i * 12 + 5]--;
							if (actionTable[i * 12 + 5] == 0) {
								actionTable[i * 12 + 4] = 0;
							}
						}
						if (screenX <= -16) {
							removeObject(i);
							return;
						}
						break;
					}
				case 44:
					{
						if (actionTable[i * 12 + 3] % 10 == 1) {
							if (isPlayerOn(screenX - 8, screenY, 16, 8)) {
								actionTable[i * 12 + 4] = 1;
							} else {
								actionTable[i * 12 + 4] = 0;
							}
							if (actionTable[i * 12 + 4] == 1) {
								playerData[playerIndex][12] = 1;
							}
							actionTable[i * 12 + 5] = 11;
							actionTable[i * 12 + 1] -= 4;
							// f3 packs leftBound*100000 + rightBound*10 + variant. E.g. 32004800
							// gives left 320, right 480, variant 0.
							if (worldX <= actionTable[i * 12 + 3] % 100000 / 10) {
								spawnObject(6, worldX, screenY + 12, 0, 0, 1);
								removeObject(i);
								return;
							}
							if (screenX <= -16) {
								removeObject(i);
								return;
							}
						} else if (actionTable[i * 12 + 3] % 10 % 2 == 0) {
							if (isPlayerOn(screenX - 8, screenY, 16, 8)) {
								actionTable[i * 12 + 4] = 1;
								// Standing on it latches f5 to 10 plus its current direction bit.
								// This starts the movement, which continues after the player
								// leaves.
								actionTable[i * 12 + 5] = (actionTable[i * 12 + 5] & 1) + 10;
							} else {
								actionTable[i * 12 + 4] = 0;
							}
							if (actionTable[i * 12 + 5] / 10 == 1) {
								if (actionTable[i * 12 + 3] % 10 == 0) {
									if (actionTable[i * 12 + 5] % 10 == 0) {
										// Rider direction follows the type 20 convention: 0 while
										// this moves right, 1 while it moves left.
										if (actionTable[i * 12 + 4] == 1) {
											playerData[playerIndex][12] = 0;
										}
										actionTable[i * 12 + 1] += 4;
										if (worldX >= actionTable[i * 12 + 3] % 100000 / 10) {
											actionTable[i * 12 + 5] = 11;
										}
										if (screenX >= 256) {
											removeObject(i);
											return;
										}
									} else if (actionTable[i * 12 + 5] % 10 == 1) {
										if (actionTable[i * 12 + 4] == 1) {
											playerData[playerIndex][12] = 1;
										}
										actionTable[i * 12 + 1] -= 4;
										if (worldX <= actionTable[i * 12 + 3] / 100000) {
											actionTable[i * 12 + 5] = 10;
										}
										if (screenX <= -16) {
											removeObject(i);
											return;
										}
									}
								} else if (actionTable[i * 12 + 3] % 10 == 2) {
									if (actionTable[i * 12 + 4] == 1) {
										playerData[playerIndex][12] = 0;
									}
									actionTable[i * 12 + 1] += 4;
									if (worldX >= actionTable[i * 12 + 3] % 100000 / 10) {
										actionTable[i * 12 + 2] += 4;
									}
									if (screenX >= 256 || screenY >= 240) {
										removeObject(i);
										return;
									}
								}
							}
						}
						// Short-circuit: the second touchesPlayer call runs only when the first
						// returns false. Contact under it destroys it only while
						// playerData[playerIndex][9] < 30 and [7] == 1; otherwise only a shot
						// does.
						if (!touchesPlayer(screenX - 12, screenY + 16, 8, 8, true) && !touchesPlayer(screenX + 4, screenY + 16, 8, 8, true) || playerData[playerIndex][9] >= 30
								|| playerData[playerIndex][7] != 1) {
							if (shotHitIndex(worldX - 15, screenY - 2, 30, 25, true) >= 0) {
								spawnObject(6, worldX, screenY + 12, 0, 0, 1);
								score3 += 500;
								removeObject(i);
								return;
							}
							break;
						}
						spawnObject(6, worldX, screenY + 12, 0, 0, 1);
						score3 += 500;
						removeObject(i);
						return;
					}
				case 45:
					{
						// f3 packs a grown flag (100s), a mode (tens: 0 grows one cell per frame,
						// 1 appears full) and the full height in cells (units).
						if (actionTable[i * 12 + 3] / 100 == 0) {
							if (actionTable[i * 12 + 3] % 100 / 10 == 0) {
								actionTable[i * 12 + 4]++;
								if (actionTable[i * 12 + 4] == actionTable[i * 12 + 3] % 10) {
									actionTable[i * 12 + 3] += 100;
								}
							} else if (actionTable[i * 12 + 3] % 100 / 10 == 1) {
								actionTable[i * 12 + 4] = actionTable[i * 12 + 3] % 10;
								actionTable[i * 12 + 3] += 100;
							}
							for (int j = 0; j < actionTable[i * 12 + 4]; j++) {
								// Writes f4 cells upward from the base cell. The height must not
								// exceed the base row + 1, or the index runs into the previous
								// column.
								collisionMap[(scrollX3 + screenX) / 16 * 15 + screenY / 16 - j] = 2;
							}
						}
						touchesPlayer(screenX - 8, screenY - (actionTable[i * 12 + 4] - 1) * 16, 24, (actionTable[i * 12 + 4] - 1) * 16, true);
						if (shotHitIndex(worldX - 16, screenY - (actionTable[i * 12 + 4] - 1) * 16, 32, (actionTable[i * 12 + 4] - 1) * 16, true) >= 0) {
							actionTable[i * 12 + 5]++;
							if (actionTable[i * 12 + 5] == 12) {
								// Twelve hits end it. It spawns 3 effects (4 when the height is 7
								// or more), and the column is restored with 1 at the base and 0
								// above.
								for (int j = 0; j < 3 + actionTable[i * 12 + 3] % 10 / 7; j++) {
									spawnObject(6, worldX, screenY - j * 32, 0, 0, 0);
								}
								for (int j = 0; j < actionTable[i * 12 + 3] % 10; j++) {
									if (j == 0) {
										collisionMap[(scrollX3 + screenX) / 16 * 15 + screenY / 16 - j] = 1;
									} else {
										collisionMap[(scrollX3 + screenX) / 16 * 15 + screenY / 16 - j] = 0;
									}
								}
								score3 += 500;
								removeObject(i);
							}
						}
						if (screenX <= -16) {
							removeObject(i);
							return;
						}
						break;
					}
				case 46:
					if (phase == 1) {
						actionTable[i * 12 + 4] = (actionTable[i * 12 + 4] + 1) % 120;
						// f3 % 100 is the firing frame within the 120-frame cycle. f5 becomes 1
						// the frame before, 2 during the 25-frame damage window, and 1 at its end.
						// An offset of 0 never gets the frame-before signal.
						if (actionTable[i * 12 + 4] == actionTable[i * 12 + 3] % 100) {
							spawnObject(22, worldX, worldY, 0, -1 * (1 + Math.abs(random.nextInt()) % 4), -24);
						} else if (actionTable[i * 12 + 4] == actionTable[i * 12 + 3] % 100 - 1) {
							actionTable[i * 12 + 5] = 1;
						} else {
							actionTable[i * 12 + 5] = 0;
						}
						if (actionTable[i * 12 + 4] >= actionTable[i * 12 + 3] % 100 && actionTable[i * 12 + 4] <= actionTable[i * 12 + 3] % 100 + 25) {
							actionTable[i * 12 + 5] = 2;
							if (actionTable[i * 12 + 4] == actionTable[i * 12 + 3] % 100 + 25) {
								actionTable[i * 12 + 5] = 1;
							}
							if (shotHitIndex(worldX - 9, screenY - 9, 18, 18, true) >= 0) {
								actionTable[i * 12 + 3] += 100;
							}
							if (frameCounter / 3 == 1) {
								actionTable[i * 12 + 3] += 500;
							}
							if (actionTable[i * 12 + 3] / 100 >= 10) {
								spawnObject(6, worldX, screenY, 0, 0, 1);
								score3 += 2000;
								removeObject(i);
								return;
							}
						}
					}
					break;
				case 47:
					// At frame 40 of each 180, four type 0 objects appear 12 px apart behind
					// scrollX3 at y 176.
					actionTable[i * 12 + 4] = (actionTable[i * 12 + 4] + 1) % 180;
					if (actionTable[i * 12 + 4] == 40) {
						spawnObject(0, scrollX3 - 12, 176, 0, 1, 0);
						spawnObject(0, scrollX3 - 24, 176, 0, 1, 0);
						spawnObject(0, scrollX3 - 36, 176, 0, 1, 0);
						spawnObject(0, scrollX3 - 48, 176, 0, 1, 0);
					}
					if (shotHitIndex(worldX, screenY, 32, 32, true) >= 0) {
						actionTable[i * 12 + 5]++;
					}
					if (frameCounter / 3 == 1) {
						actionTable[i * 12 + 5] += 5;
					}
					if (actionTable[i * 12 + 5] >= 20) {
						score3 += 10000;
						cutscene = true;
						completionTimer = 0;
						spawnExplosion(8, worldX, screenY, 48, 80, 1);
						return;
					}
					break;
				default:
					break;
			}
		}
	}
}
