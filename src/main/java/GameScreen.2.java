import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.PlayerListener;

class GameScreen extends FullCanvas implements Runnable, PlayerListener {
    ShopScreen game2;

    // ==== Game state ====
    public final int  MAX_WORLDS;
    public Image backImage;
    public int score2;
    public int cursorY;
    public final int gridOffset;
    public final int panelHeight;
    public int currentStage;
    public boolean bonusEnabled;
    public int medal;
    public int stageIndex;

    public byte maxLevelReached;

    public int stageCount;

    public byte[] difficultyTable;

    public String[] labels;
    public int bestScore;
    public Image leftImage;
    public Image lockIcon;
    int fontHeight2;
    int charWidth;
    Graphics bufferGraphics;
    Graphics backGraphics;
    public DirectGraphics directGraphics;
    int screenWidth2;
    int screenHeight2;
    int offsetX2;
    int offsetY2;
    Image[] images2;
    int step;
    int gameState;
    boolean stateChanged;
    boolean bossAlive;
    int levelType;
    boolean dropping;
    int timer;
    int animRow;
    int playerIndex;
    int[][] playerData;
    int mapWidth;
    int[] checkpoint;
    int continueState;
    int cursorX;
    int cursorMode;
    byte[] tileLayer;
    int[] objectCounts;
    int scrollX3;
    byte[] collisionMap;
    int[] objectValues;
    int counter;
    int count;
    int altSpeed;
    int endingPhase;
    boolean fallFlag;
    int delay;
    Image bufferImage;

    public void drawMenu(Graphics g) {
        if (bonusEnabled && hasResult()) {
            String subtitle = "";
            // Any medal other than 1 or 2 leaves the subtitle empty.
            if (this.medal == 1) {
                subtitle = "Hoàn thành thử thách";
            } else if (this.medal == 2) {
                subtitle = "Thử thách thất bại";
            }
            // Anchor 17 is TOP | HCENTER.
            g.drawImage(this.images2[0], this.screenWidth2 / 2, (this.screenHeight2 - this.images2[0].getHeight()) / 2, 17);
            g.setColor(11250118);
            g.drawString(subtitle, this.screenWidth2 / 2, (this.screenHeight2 - this.fontHeight2) / 2, 17);
            drawSpriteOffset(g, 1, 0, 301, 19, 0, 19, 18, 0);
            drawSpriteOffset(g, 1, 221, 301, 0, 0, 19, 18, 0);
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

    // ================= HÀM TÀI NGUYÊN =================

    /**
     * Khởi tạo dữ liệu menu phụ
     */
    public void initShop() {
        // Any exception skips the remaining loads and leaves cursorMode unchanged.
        try {
            // Releases resources and empties slots 31 to 112 before gc so their memory can be
            // reclaimed before the menu images are loaded.
            releaseResources();

            // Giải phóng ảnh cũ
            for (int i = 31; i < 113; i++) {
                this.images2[i] = null;
            }
            System.gc();

            // Load ảnh mới
            loadImage(10, "/menu/p10.png");
            loadImage(15, "/menu/p15.png");
            for (int i = 16; i <= 23; i++) {
                loadImage(i, "/menu/p" + (i - 0) + ".png");
            }

            // Tải ảnh sao và ổ khóa nếu chưa có
            if (this.leftImage == null) {
                this.leftImage = Image.createImage("/cha_imgStar.png");
            }
            if (this.lockIcon == null) {
                this.lockIcon = Image.createImage("/cha_imgLock.png");
            }

            // Đặt trạng thái menu
            cursorMode = 1;

        } catch (Exception e) {
            // Có thể ghi log hoặc bỏ qua tùy kiểu xử lý
        }
    }

    /**
     * Giải phóng tài nguyên của menu phụ
     */
    public void releaseImages2() {
        // drawResultScore draws both images, so release them only after leaving that screen.
        // handleInput releases them on both exits.
        this.leftImage = null;
        this.lockIcon = null;

        System.gc();
    }
    
    public void handleInput() {
        if (consumeKey(272, true) && isUnlocked2(stageIndex)) {
            // difficultyTable entries are 1-based, and levelType is 0-based.
            levelType = difficultyTable[stageIndex] - 1;
            stateChanged = true;
            medal = 0;

            bonusEnabled = true;
            playerData[playerIndex][0] = 1;
            playerData[playerIndex][13] = 0;

            gameState = 8;

            releaseImages2();
            return;
        }

        if (consumeKey(512, true)) {
            gameState = 1;
            releaseImages2();
            stateChanged = true;
            return;
        }

        if (consumeKey(4, true)) {
            // Adding 20 before the modulo keeps the result non-negative: from stage 0, (0 - 1 +
            // 20) % 20 = 19. labels and difficultyTable need at least 20 entries.
            stageIndex = (stageIndex - 1 + 20) % 20;
            // This is a one-frame slide direction. drawResultScore shifts the matching arrow by 5
            // px and then sets it back to 0.
            currentStage = -1;
            return;
        }
        if (consumeKey(8, true)) {
            stageIndex = (stageIndex + 1) % 20;
            currentStage = 1;
        }
    }

    
    public void drawResultScore(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth2, screenHeight2);

        g.drawImage(images2[10], screenWidth2 / 2, 14, Graphics.HCENTER | Graphics.TOP);
        // Only images 16 to 23 are loaded by initShop, so difficultyTable entries must be 1 to 8.
        g.drawImage(images2[16 + difficultyTable[stageIndex] - 1], screenWidth2 / 2, 242, Graphics.HCENTER | Graphics.TOP);

        // Hiệu ứng trượt stage
        int leftShift = (currentStage == -1) ? -1 : 0;
        int rightShift = (currentStage == 1) ? 1 : 0;
        g.drawRegion(images2[15], 0, 0, images2[15].getWidth(), images2[15].getHeight(),
                Sprite.TRANS_MIRROR, screenWidth2 / 2 - 118 + leftShift * 5, 161, Graphics.TOP | Graphics.LEFT);
        g.drawImage(images2[15], screenWidth2 / 2 + 118 - images2[15].getWidth() + rightShift * 5, 161, Graphics.TOP | Graphics.LEFT);

        // Tiêu đề tiến trình
        g.setColor(0xABA9C6);
        g.drawString("Thử thách " + (stageIndex + 1), screenWidth2 / 2, 14 +
                (images2[10].getHeight() - this.fontHeight2) / 2, Graphics.HCENTER | Graphics.TOP);

        // Hộp nội dung
        int boxWidth = 180;
        int boxHeight = 140;
        g.setColor(0x2D2D2D);
        g.fillRect((screenWidth2 - boxWidth) / 2 - 1, 87, boxWidth + 2, boxHeight + 2);
        g.setColor(0x242331);
        g.fillRect((screenWidth2 - boxWidth) / 2, 88, boxWidth, boxHeight);

        if (isUnlocked2(stageIndex)) {
            g.setColor(0xABA9C6);
            drawPagedText(g, this.labels[stageIndex], (screenWidth2 - boxWidth) / 2 + 3, 91,
                    boxWidth - 6, boxHeight - 6, 1);
        } else {
            g.drawImage(this.lockIcon, screenWidth2 / 2, 123, Graphics.HCENTER | Graphics.TOP);
        }

        // Nếu đã đạt yêu cầu
        if (setGameState(this.stageIndex)) {
            g.drawImage(this.leftImage, screenWidth2 / 2 + 63, 20, Graphics.TOP | Graphics.LEFT);
        }

        // Mũi tên hướng
        drawSpriteOffset(g, 1, 0, 301, 19, 0, 19, 18, 0);
        drawSpriteOffset(g, 1, 221, 301, 0, 0, 19, 18, 0);

        currentStage = 0;
    }
    
    /**
     * Bits are only ever set here, never cleared. index must be 0 to 31: Java masks an int shift
     * to 5 bits, so 32 would reuse bit 0.
     */
    public void setFlag(int index, boolean value) {
        if (value) {
            stageCount |= (1 << index);
        }
    }

    public boolean setGameState(int index) {
        return ((stageCount & (1 << index)) != 0);
    }
    
    /**
     * A stage is unlocked when its difficultyTable entry is at most maxLevelReached. With
     * maxLevelReached 2, entries 1 and 2 are unlocked.
     */
    public boolean isUnlocked2(int stage) {
        if (maxLevelReached + 1 > difficultyTable[stage]) {
            return true;
        }
        return false;
    }
    
    /**
     * Each table entry maps to one bit of stageCount, so the table is limited to 32 stages. An
     * empty table returns true.
     */
    public boolean allFlagsSet() {
        for (int i = 0; i < difficultyTable.length; i++) {
            if (!this.setGameState(i)) {
                return false;
            }
        }
        return true;
    }
    
    public void initMBox() {
        // With no saved record, progress starts at level 0 with no flags.
        byte[] data = RmsUtil.loadRecord("cha_r");
        if (data == null) {
            this.maxLevelReached = 0;
            this.stageCount = 0;
        } else {
            this.maxLevelReached = data[0];
            // Bytes 1 to 4 hold stageCount low byte first, the order saveProgress writes them.
            // Each byte is masked after shifting so a negative byte cannot sign-extend into the
            // higher bits: data[1] = (byte)0xFF adds 0xFF, not -1.
            this.stageCount = (data[1] & 0xFF) | ((data[2] << 8) & 0xFF00) | ((data[3] << 16) & 0xFF0000) | ((data[4] << 24) & 0xFF000000);
        }
    }
    
    public void saveProgress() {
        byte[] data = new byte[5];
        data[0] = this.maxLevelReached;
        // The record is always 5 bytes: byte 0 is maxLevelReached and bytes 1 to 4 are stageCount,
        // low byte first, matching what initMBox reads back.
        data[1] = (byte) (this.stageCount & 0xFF);
        data[2] = (byte) ((this.stageCount >> 8) & 0xFF);
        data[3] = (byte) ((this.stageCount >> 16) & 0xFF);
        data[4] = (byte) ((this.stageCount >> 24) & 0xFF);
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
        int linesPerPage = h / (lineGap + this.fontHeight2);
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
                g.drawString(text.substring(start, end), x, y + (i + 1) * (lineGap + this.fontHeight2), 36);
            } else {
                // The last line runs to the end of the text because it may be shorter than
                // charsPerLine. Lines beyond linesPerPage are not drawn.
                g.drawString(text.substring((linesPerPage * pageIndex + i) * charsPerLine, totalChars), x, y + (i + 1) * (lineGap + this.fontHeight2), 36);
                return;
            }
        }
    }
    /**
     * bai[i] is 10 to the power i for i of 1 or more, so digit i is number % 10^(i+1) / 10^i. bai
     * stops at 10^7, so dig can be at most 7. Leading zeros are drawn: 345 with dig 4 draws 0, 3,
     * 4, 5. Digit j uses the frame at x = w * j.
     */
    private void drawNumber(int number, int x, int y, int dig, int iSpr, int w, int h) {
        int [] bai = { 0, 10, 100, 1000, 10000, 100000, 1000000, 10000000 };
        int i = 0;
        boolean iShow2 = false;
        try {
            if(number < 0) number = 0;
            for (i = dig - 1; i >= 0; i--) {
                int j = 0;
                if (i == 0) {
                    j = number % 10;
                } else {
                    j = number % bai[i + 1] / bai[i];
                }
                if(j != 0 || j ==0 || i == 0 || iShow2 == true) {
                    drawSpriteShifted(bufferGraphics, iSpr, x + (w * (dig -1)) - w * i, y, w * j, 0, w, h, Sprite.TRANS_NONE);
                    iShow2 = true;
                }
            } 
        } catch (Exception e) {
       }
    }
    public void drawTileImage(int iImg, int x, int y, int clipW, int clipH, int clipX, int clipY) {
        drawSpriteOffset(backGraphics, iImg, x, y, clipX, clipY, clipW, clipH, 0);
    }
    
    public void drawSpriteDefault(Graphics g, int iImgA, int dx, int dy, int clipRectX, int clipRectY, int clipRectWidth, int clipRectHeight) {
        drawSpriteAt(g, iImgA, dx, dy, clipRectX, clipRectY, clipRectWidth, clipRectHeight, 0);
    }
    
    public void drawSpriteAt(Graphics g, int iImgA, int dx, int dy, int clipRectX, int clipRectY, int clipRectWidth, int clipRectHeight, int trans) {
        drawSpriteClipped(g, iImgA, dx, dy, clipRectX, clipRectY, clipRectWidth, clipRectHeight, trans);
    }
    
    public void drawCheckerBackground(Graphics g, int iImgA, int dX, int dY, int clipRectX, int clipRectY, int clipRectWidth, int clipRectHeight) {
        // vẽ layout
        drawSpriteOffset(g, iImgA, dX, dY, clipRectX, clipRectY, clipRectWidth, clipRectHeight, 0);
    } 

    /**
     * Adds the screen offset. drawSpriteAt and drawSpriteDefault do not add it, and they are the
     * ones used to draw into off-screen buffers.
     */
    public void drawSpriteOffset(Graphics g, int iImgA, int dx, int dy, int clipRectX, int clipRectY, int clipRectWidth, int clipRectHeight, int trans) {
        drawSpriteClipped(g, iImgA, dx + offsetX2, dy + offsetY2, clipRectX, clipRectY, clipRectWidth, clipRectHeight, trans);
    }

    public void drawSpriteShifted(Graphics g, int iImgA, int dx, int dy, int clipRectX, int clipRectY, int clipRectWidth, int clipRectHeight, int trans) {
        drawSpriteClipped(g, iImgA, dx + offsetX2, dy + offsetY2, clipRectX, clipRectY, clipRectWidth, clipRectHeight, trans);
    }

    /**
     * Clips to the target rectangle, then draws the whole image offset so the source rectangle
     * lands in it. The clip is always reset to the full screen afterwards, so a clip set by the
     * caller is lost. An empty image slot draws nothing, and trans values other than 0, 1 and 2
     * draw nothing.
     */
    public void drawSpriteClipped(Graphics g, int iImg, int x, int y, int clipX, int clipY, int clipW, int clipH, int trans) {
        if (this.images2[iImg] == null) {
            return;
        }
        g.setClip(x, y, clipW, clipH);
        // trans: 0 = không lật, 1 = lật dọc, 2 = lật ngang
        switch (trans) {
            case 0:
                g.drawImage(this.images2[iImg], x - clipX, y - clipY, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                this.directGraphics = DirectUtils.getDirectGraphics(g);
                // When flipped vertically, the source rows count from the bottom. With height 64,
                // clipY 16 and clipH 16, the image is placed at y - 32.
                this.directGraphics.drawImage(this.images2[iImg], x - clipX, y - (this.images2[iImg].getHeight() - clipY - clipH), Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
                break;
            case 2:
                this.directGraphics = DirectUtils.getDirectGraphics(g);
                this.directGraphics.drawImage(this.images2[iImg], x - (this.images2[iImg].getWidth() - clipX - clipW), y - clipY, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                break;
        }
        g.setClip(0, 0, this.screenWidth2, this.screenHeight2);
    }
    
    /**
     * Keeps a ring buffer of map tiles 16 px wide. aa[0] is the scroll in pixels, aa[1] is the
     * scroll last drawn into the buffer, and aa[2] is the x in the buffer where the next column
     * goes. After the first full fill, each call adds at most one new column, so the scroll must
     * not move more than one tile column between calls.
     */
    public void updateTileCache(int iImageA, int cachedWidth, int cachedHeight, int numRows, int numVisibleCols, int iTileImgA, byte[] mapLayout, int[] aa) {
        // aa[0] : scroll screen
        // aa[1] : scroll mới nhất của ảnh buff
        // aa[2] : offset chỗ cần vẽ mới lên ảnh buff
        int lineWidth = (mapLayout.length / numRows);
        if (images2[iImageA] == null) {
            images2[iImageA] = Image.createImage(cachedWidth, cachedHeight);
            Graphics g = images2[iImageA].getGraphics();
            g.setColor(0x000000);
            g.fillRect(0, 0, cachedWidth, cachedHeight);
            // Vẽ trọn 1 buff 
            for (int i = 0; i < numRows; ++i) {
                for (int j = 0; j < numVisibleCols; ++j) {
                    int stkMapIx = (i * lineWidth + j + aa[0] / 16);
                    // The mask makes the tile index 0 to 255, and 0 means empty. The tile sheet is
                    // 16 tiles wide: index 37 is taken from x = 5 * 16 = 80, y = 2 * 16 = 32.
                    int tileIdx =  (int) mapLayout[stkMapIx] & 0xFF;
                    if (tileIdx != 0) {
                        drawSpriteDefault(g, iTileImgA, j * 16, i * 16, tileIdx % 16 * 16, tileIdx / 16 * 16, 16, 16);
                    }
                }
            }
        } else {
            // chỉ vẽ lại khi đã cuộn sang cột gạch mới
            if (aa[0] / 16 != aa[1] / 16) {
                Graphics g = images2[iImageA].getGraphics();
                g.setColor(0x000000);
                g.fillRect(aa[2], 0, 16, cachedHeight);
                for (int i = 0; i < numRows; ++i) {
                    int stkMapIx = (i * lineWidth + (numVisibleCols - 1) + aa[0] / 16);
                    int tileIdx =  (int) mapLayout[stkMapIx] & 0xFF;
                    if (tileIdx != 0) {
                        drawSpriteDefault(g, iTileImgA, aa[2], i * 16, tileIdx % 16 * 16, tileIdx / 16 * 16, 16, 16);
                    }
                }
                // update
                aa[2] = (aa[2] + 16) % cachedWidth;
                aa[1] = aa[0];
            }
        }
    }

    public void drawMapTiles(int iImageA, int screenX, int screenY, int visibleW, int visibleH, int numRows, int numVisibleCols, int iTileImgA, byte[] mapLayout, int aa0) {
        if (images2[iImageA] == null) {
            return;
        }
        int lineWidth = (mapLayout.length / numRows);
        Graphics g = images2[iImageA].getGraphics();
        for (int i = 0; i < numRows; ++i) {
            for (int j = 0; j < numVisibleCols; ++j) {
                int stkMapIx = (i * lineWidth + j + aa0 / 16);
                int tileIdx =  (int) mapLayout[stkMapIx] & 0xFF;
                if (tileIdx != 0) {
                    drawSpriteDefault(g, iTileImgA, screenX + j * 16 - aa0 % 16, screenY + i * 16, tileIdx % 16 * 16, tileIdx / 16 * 16, 16, 16);
                }
            }
        }
    }

    public void drawMapColumnTiles(int iImageA, int screenX, int screenY, int visibleW, int visibleH, int numRows, int numVisibleCols, int iTileImgA, byte[] mapLayout, int aa0, int stkScreenX) {
        if (images2[iImageA] == null) {
            return;
        }
        int lineWidth = (mapLayout.length / numRows);
        Graphics g = images2[iImageA].getGraphics();
        for (int i = 0; i < numRows; ++i) {
            int stkMapIx = (i * lineWidth + (numVisibleCols - 1) + aa0 / 16);
            int tileIdx =  (int) mapLayout[stkMapIx] & 0xFF;
            if (tileIdx != 0) {
                drawSpriteDefault(g, iTileImgA, stkScreenX, i * 16, tileIdx % 16 * 16, tileIdx / 16 * 16, 16, 16);
            }
        }
    }

    // Nửa phải được vẽ bằng cách lật ngang các gạch của nửa trái
    public void drawMapFlipped(int iImageA, int screenX, int screenY, int visibleW, int visibleH, int numRows, int numVisibleCols, int iTileImgA, byte[] mapLayout, int aa0) {
        if (images2[iImageA] == null) {
            return;
        }
        int lineWidth = (mapLayout.length / numRows);
        Graphics g = images2[iImageA].getGraphics();
        for (int i = 0; i < numRows; ++i) {
            for (int j = 0; j < numVisibleCols; ++j) {
                int tileIdx = 0;
                int tran = Sprite.TRANS_NONE;
                if (j > numVisibleCols / 2) {
                    int stkMapIx = (i * lineWidth + (numVisibleCols - 1) - j + aa0 / 16);
                    tileIdx =  (int) mapLayout[stkMapIx] & 0xFF;
                    tran = Sprite.TRANS_MIRROR;
                } else {
                    int stkMapIx = (i * lineWidth + j + aa0 / 16);
                    tileIdx =  (int) mapLayout[stkMapIx] & 0xFF;
                }
                if (tileIdx != 0) {
                    drawSpriteAt(g, iTileImgA, screenX + j * 16 - aa0 % 16, screenY + i * 16, tileIdx % 16 * 16, tileIdx / 16 * 16, 16, 16, tran);
                }
            }
        }
    }

    public void drawMapRow(int iImageA, int numRows, int numVisibleCols, int iTileImgA, byte[] mapLayout, int aa0) {
        if (images2[iImageA] == null) {
            return;
        }
        int lineWidth = 15;
        Graphics g = images2[iImageA].getGraphics();
        for (int i = 0; i < numRows; ++i) {
            for (int j = 0; j < numVisibleCols; ++j) {
                int stkMapIx = ((i + aa0 / 16) * lineWidth + j);
                int tileIdx =  (int) mapLayout[stkMapIx] & 0xFF;
                if (tileIdx != 0) {
                    drawSpriteDefault(g, iTileImgA, j * 16, i * 16, tileIdx % 16 * 16, tileIdx / 16 * 16, 16, 16);
                }
            }
        }
    }

    public void drawMapColumn(int iImageA, int screenX, int numVisibleCols, int iTileImgA, byte[] mapLayout, int aa0, int stkScreenY) {
        if (images2[iImageA] == null) {
            return;
        }
        int lineWidth = 15;
        Graphics g = images2[iImageA].getGraphics();
        int i = 0;
        for (int j = 0; j < numVisibleCols; ++j) {
            int stkMapIx = ((i + aa0 / 16) * lineWidth + j);
            int tileIdx =  (int) mapLayout[stkMapIx] & 0xFF;
            if (tileIdx != 0) {
                drawSpriteDefault(g, iTileImgA, j * 16, stkScreenY, tileIdx % 16 * 16, tileIdx / 16 * 16, 16, 16);
            }
        }
    }

    /**
     * Vẽ ảnh buff cuộn ngang lên màn hình, ghép hai phần theo vị trí vòng aa[2].
     */
    public void drawTiledRow(Graphics g, int iImageA, int dx, int dy, int w, int h, int[] aa) {
        int imgW = 16;
        
        // Đảm bảo ảnh đã được load
        if (images2[iImageA] == null) {
            return;
        }
        
        if (aa[2] == 0) {
            // Vẽ nền ban đầu
            drawCheckerBackground(g, iImageA, dx - (aa[0] % imgW), dy, 0, 0, w, h);
        } else {
            // Vẽ nền có dịch vị trí (phần bổ sung cuộn ngang)
            drawCheckerBackground(g, iImageA, dx - (aa[0] % imgW), dy, aa[2], 0, w - aa[2], h);
            drawCheckerBackground(g, iImageA, dx + w - aa[2] - (aa[0] % imgW), dy, 0, 0, aa[2], h);
        }
    }
    
    public void drawHorizontalStrip(Graphics g, int iImageA, int dx, int dy, int w, int h, int x, int aa0) {
        int imgW = 16;
        if (images2[iImageA] == null) {
            return;
        }
        if (aa0 == 0) {
            // Mới vô buff
            drawCheckerBackground(g, iImageA, dx - (x % imgW), dy, 0, 0, w, h);
        } else {
            // nguyên
            drawCheckerBackground(g, iImageA, dx - (x % imgW), dy, aa0, 0, w - aa0, h);
            // dư phần còn lại
            drawCheckerBackground(g, iImageA, dx + w - aa0 - (x % imgW), dy, 0, 0, aa0, h);
        }
    }
    
    public void drawColumnStrip(Graphics g, int iImageA, int dx, int dy, int w, int h, int y, int aa1) {
        int imgH = 16;
        if (images2[iImageA] == null) {
            return;
        }
        if (aa1 == 240) {
            // update xong mới vô buff
            drawCheckerBackground(g, iImageA, dx, dy - (y % imgH), 0, 0, w, h);
        } else {
            // dư nguyên viên gạch thiếu một góc
            drawCheckerBackground(g, iImageA, dx, dy - (y % imgH), 0, aa1 + imgH, w, h - aa1 - imgH);
            // dư nguyên viên gạch và dư đầu nguyên phần còn thiếu
            drawCheckerBackground(g, iImageA, dx, dy + h - aa1 - imgH - (y % imgH), 0, 0, w, aa1 + imgH);
        }
    }
    
    /**
     * Each entry is 6 bytes: three big-endian unsigned 16-bit values for image offset, x and y.
     * The loop stops at the first entry past the right edge, and aa[0] skips entries already off
     * the left edge, so entries must be sorted by ascending x.
     */
    public void drawEnemies(Graphics g, byte[] array, int imgaeRef, int aa0, int y, int[] aa) {
        // aa[0] : offset entry đang vẽ
        // mỗi entry 6 byte: ảnh, x, y
        int stkImgID =  0;
        int stkX, stkY, stkW, stkH = 0;
        if (aa[0] < array.length / 6) {
        for (int i = aa[0]; i < array.length / 6; i++) {
                stkImgID = imgaeRef + readU16(array, i * 6);
                stkX = readU16(array, i * 6 + 2);
                stkY = readU16(array, i * 6 + 4); 
                stkW = images2[stkImgID].getWidth();
                stkH = images2[stkImgID].getHeight();
                if (stkX < aa0 - stkW) {
                    // đã ra khỏi bên trái, tăng aa[0] để lần sau không xét lại entry này
                    aa[0]++;
                } else if (stkX > aa0 + 240) {
                    // entry nằm quá bên phải màn hình, dừng vẽ
                    break;
                } else if (stkY < y - stkH || stkY > y + 240) {
                    // ngoài màn hình theo chiều dọc, bỏ qua
                } else {
                    g.drawImage(images2[stkImgID], this.offsetX2 + (stkX - aa0), this.offsetY2 + (stkY - y), Graphics.TOP | Graphics.LEFT);
                }
            } 
        }
    }
    
    /**
     * Reads a big-endian unsigned value: the bytes 0x01, 0xF4 give 500.
     */
    public int readU16(byte[] array, int index) {
        return ((int) (array[index] << 8) & 0xFF00 | (int) array[index + 1] & 0xFF) & 0xFFFF;
    }

    public void setMessage(String string, int ref) {
        try {
            // ref 0 fills tileLayer, ref 1 fills collisionMap, and ref 2 decodes
            // objectCounts[levelType] big-endian 16-bit values into objectValues. All errors are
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
                    objectValues[i] = ((int) (result[i << 1] & 0xFF) << 8) + (int) (result[(i << 1) + 1] & 0xFF);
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
            if (this.images2[t] == null) {
                this.images2[t] = Image.createImage(path);
            }
        } catch (Exception e) {}
    }

    
    public byte[] openUrl(String path) {
        byte[] a = null;
        try {
            DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(path));
            // The resource starts with a 2-byte big-endian length, so at most 65535 bytes follow.
            // Returns null if anything fails.
            a = new byte[((int) (dataInputStream.read() & 0xFF) << 8) | ((int) (dataInputStream.read() & 0xFF))];
            dataInputStream.read(a);
            dataInputStream.close();
            System.gc();
        } catch (Throwable throwable) {}
        return a;
    }
    
    public byte[] readBytesSized(String path, int size) {
        byte[] a = null;
        try {
            DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(path));
            a = new byte[size];
            dataInputStream.read(a);
            dataInputStream.close();
            System.gc();
        } catch (Throwable e) {}
        return a;
    }

    /**
     * When dropping, decrements playerData[playerIndex][0]. When it goes below 0 the run ends:
     * bonus mode sets medal 2, fallFlag moves to state 13, and otherwise the purchase screen opens
     * in state 101.
     */
    public void loadRecords() {
        if (dropping) {
            playerData[playerIndex][0]--;
            if (game2.isUnlocked(5)) {
                checkpoint[0] = game2.optionCursors[0];
                checkpoint[1] = game2.optionCursors[1];
            } else {
                checkpoint[mapWidth] = 0;
            }
            if (bonusEnabled) {
                playerData[playerIndex][13] = 0;
            } else {
                // Outside bonus mode [13] is set to 3, and to 6 when fallFlag is false and
                // game2.isUnlocked(4) is true.
                playerData[playerIndex][13] = 3;
                if (!fallFlag && game2.isUnlocked(4)) {
                    playerData[playerIndex][13] += 3;
                }
            }
        }
        if (playerData[playerIndex][0] < 0) {
            checkMusic();
            if (bonusEnabled) {
                medal = 2;
            } else if (fallFlag) {
                gameState = 13;
                animRow = levelType;
                stateChanged = true;
            } else {
                game2.startPurchase(2);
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
        // [8] is restored only when no boss was alive and game2.isUnlocked(5) is false. bossAlive
        // is then cleared, so it affects only this respawn.
        if (!bossAlive) {
            if (!game2.isUnlocked(5)) {
                if(endingPhase == 0) {
                    playerData[playerIndex][8] = continueState;
                } else {
                    playerData[playerIndex][8] = altSpeed;
                }
            }
        }
        bossAlive = false;
        playerData[playerIndex][7] = 0;
        resetPlayerY();
    }

    public void resetPlayerY() {
        if (levelType == 1 || levelType == 3) {
            playerData[playerIndex][1] = 120;
        } else {
            // Steps down 16 px at a time from 16 until checkColumn accepts the tile column.
            // Without scroll the start is fixed at 56.
            if (scrollX3 > 0) {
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
                if (collisionMap[(int) (scrollX3 / 16 + j) * 15 + column] == 3) {
                    if (collisionMap[(int) (scrollX3 / 16 + j) * 15 + column - 1] == 3) {
                        return true;
                    }
                }
            }
        } else {
            for (int i = 0; i < 15; i++) {
                if (collisionMap[(int) (scrollX3 / 16 + column) * 15 + i] % 2 == 1) {
                    if (collisionMap[(int) (scrollX3 / 16 + column) * 15] != 2) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
