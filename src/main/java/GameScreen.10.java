import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

class GameScreen extends FullCanvas implements Runnable, PlayerListener {
    static boolean finished = false;
    public Image image;
    public int score2;
    public final int colorWhite;
    public String[] texts;
    public int bestScore;
    Contra_I midlet2;

    int currentLevel;
    int difficulty;
    int animFrame;

    boolean paused2;
    boolean quitRequested;

    int highScore;
    int ammoCount;
    boolean cheatEnabled;

    // bit mask of the keys currently held down
    int cursorX;

    int[][] playerData;
    byte[] data;
    boolean[] bossDefeated;
    boolean fired;
    int bossY;

    public void run() {
        try {
            while (true) {
                if (quitRequested) {
                    midlet2.notifyDestroyed();
                    return;
                }
                // A shared flag set outside this thread triggers one update(), then is cleared.
                if (Contra_I.paused) {
                    update();
                    Contra_I.paused = false;
                }

                // Once finished, drawing stops but tick() keeps running.
                if (!finished) {
                    repaint();
                    if (!paused2) {
                        // Waits for paint to complete; skipped while paused2 so the loop does not
                        // block on it.
                        serviceRepaints();
                    }
                }

                tick();
            }
        } catch (Exception e) {
            // Any exception ends the game thread and shows its text on a plain form instead.
            Form mform = new Form("Ex");
            StringItem aitem = new StringItem("content", "null");
            aitem.setText(e.toString());
            mform.append(aitem);
            Display.getDisplay(midlet2).setCurrent(mform);
            return;
        }
    }

    public void showNotify() {
        update();
    }

    public void hideNotify() {
        update();
    }

    public void keyPressed(int key) {
        // Keys that handleKey consumes never enter the held mask.
        if (!handleKey(key)) {
             int n2 = mapKeyCode(key);
             cursorX |= n2;
        }
    }

    public void keyReleased(int key) {
        if (key == 0) {
            return;
        } else {
             int n2 = mapKeyCode(key);
             // Clears every bit the key maps to, so releasing 1 (up+left) clears up even if 2 is
             // still held.
             cursorX = cursorX & (n2 ^ 0xFFFFFFFF);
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
        if ((cursorX & keyCode) != 0) {
            if (release) {
                cursorX &= keyCode ^ 0xFFFFFFFF;
            }
            return true;
        }
        return false;
    }

    public void clearKeys() {
        cursorX = 0;
    }

    public void saveGame() {
        try {
            // Fails with no save if the store does not exist yet, because it is opened without
            // create; loadGame is what creates it.
            RecordStore rstore = RecordStore.openRecordStore("contra1n",
                    false);

            // Record layout: byte 0 is 0x01, bytes 1-4 highScore big-endian, 5-7 one byte each,
            // 8-11 ammoCount big-endian, 12-17 the six boss flags, 18 the cheat flag. For example,
            // 20000 is 0x00004E20, stored as 00 00 4E 20.
            byte[] buffer = new byte[19];

            buffer[0] = 0x01;
            buffer[1] = (byte) ((highScore & 0xFF000000) >> 24);
            buffer[2] = (byte) ((highScore & 0x00FF0000) >> 16);
            buffer[3] = (byte) ((highScore & 0x0000FF00) >> 8);
            buffer[4] = (byte) (highScore & 0x000000FF);

            // Single bytes only round-trip values from -128 to 127.
            buffer[5] = (byte) currentLevel;
            buffer[6] = (byte) difficulty;
            buffer[7] = (byte) animFrame;

            buffer[8] = (byte) ((ammoCount & 0xFF000000) >> 24);
            buffer[9] = (byte) ((ammoCount & 0x00FF0000) >> 16);
            buffer[10] = (byte) ((ammoCount & 0x0000FF00) >> 8);
            buffer[11] = (byte) (ammoCount & 0x000000FF);

            // bossDefeated must hold at least six entries, here and in loadGame.
            buffer[12] = bossDefeated[0] ? (byte) 1 : (byte) 0;
            buffer[13] = bossDefeated[1] ? (byte) 1 : (byte) 0;
            buffer[14] = bossDefeated[2] ? (byte) 1 : (byte) 0;
            buffer[15] = bossDefeated[3] ? (byte) 1 : (byte) 0;
            buffer[16] = bossDefeated[4] ? (byte) 1 : (byte) 0;
            buffer[17] = bossDefeated[5] ? (byte) 1 : (byte) 0;

            buffer[18] = cheatEnabled ? (byte) 1 : (byte) 0;

            // Overwrites record 1, which the first addRecord in loadGame created. Any failure is
            // swallowed, so a save can be lost silently.
            rstore.setRecord(1, buffer, 0, 19);

            rstore.closeRecordStore();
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
                difficulty = 0;
                animFrame = 0;
                ammoCount = 0;
                cheatEnabled = false;

                byte[] buffer2;
                buffer2 = new byte[(19)];

                buffer2[0] = 0x01;

                buffer2[1] = (byte) ((highScore & 0xFF000000) >> 24);
                buffer2[2] = (byte) ((highScore & 0x00FF0000) >> 16);
                buffer2[3] = (byte) ((highScore & 0x0000FF00) >> 8);
                buffer2[4] = (byte) (highScore & 0x000000FF);

                buffer2[5] = 1;

                buffer2[6] = 1;

                buffer2[7] = 0;
                buffer2[8] = 0;
                buffer2[9] = 0;
                buffer2[10] = 0;
                buffer2[11] = 0;

                buffer2[12] = 0;
                buffer2[13] = 0;
                buffer2[14] = 0;
                buffer2[15] = 0;
                buffer2[16] = 0;
                buffer2[17] = 0;

                buffer2[18] = 0;

                store.addRecord(buffer2, 0, buffer2.length);

                store.closeRecordStore();
                return;
            }

            // Assumes the record has all 19 bytes. A shorter one throws part way through, and the
            // exception is swallowed, leaving only the earlier fields loaded.
            byte[] buffer = store.getRecord(1);
            store.closeRecordStore();

            // Masking with 0xFF stops sign extension, so stored byte 0xC8 adds 200, not -56.
            highScore = ((int) (0xFF & buffer[1]) << 24)
                    + ((int) (0xFF & buffer[2]) << 16)
                    + ((int) (0xFF & buffer[3]) << 8)
                    + ((int) (0xFF & buffer[4]));

            currentLevel = (int) buffer[5];

            difficulty = (int) buffer[6];

            animFrame = (int) buffer[7];

            ammoCount = ((int) (0xFF & buffer[8]) << 24)
                    + ((int) (0xFF & buffer[9]) << 16)
                    + ((int) (0xFF & buffer[10]) << 8)
                    + ((int) (0xFF & buffer[11]));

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
}
