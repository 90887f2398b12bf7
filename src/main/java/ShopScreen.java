/*
 * Runs the in-game shop, the score-upload screen and the ranking screen. It turns a fixed item
 * table into purchasable items and charges for them through an SMS helper and a payment platform.
 * It keeps a per-item purchase count in a record store. initShop must run before the menu or
 * purchase methods, because it builds items and loads purchaseRecords, which isUnlocked indexes.
 * Each screen pairs an update method with a draw method that share state, pageIndex, pageCount and
 * returnState, and leaving a screen hands returnState back to the game. Score and ranking replies
 * arrive through notify, which fills resultInfo for the screens to poll.
 */
import com.qq.sms.QQSMS;
import com.tencent.mbox.MBoxClient;
import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.ResponseInfo;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import uc.payment.PayPlatform;

public class ShopScreen implements InfoListener {
	/**
	 * One row per item index 0 to 5, each wrapped in a ScoreRow by initShop; column 6 is the
	 * confirmation text passed to launchPay, and the rows run parallel to payCodes and payAmounts.
	 */
	String menuItems[][];
	String paySubCode, payType, payCodes[];
	/**
	 * pageIndex and pageCount are shared: drawPagedText recomputes pageCount on every draw, and
	 * the update methods clamp pageIndex against that value.
	 */
	int payAmounts[], screenWidth, screenHeight, fontHeight, menuCursor, optionValues[], imageIndex,
			frameCount, offsetX, offsetY, charWidth, rankScore, selectedIndex, pageIndex, pageCount,
			menuItemIndexes[], keySoftLeft, keySoftRight, keyFire, returnState, optionCursors[], feeMode;
	Font font;
	Contra_I midlet;
	int state;
	Image logo, images[];
	ScoreRow items[];
	String message, smsContent, smsPort, gameCode, channelCode, gameCenterUrl, optionLabels[],
			channelFirst, channelSecond, interChannel, term, qq, productCode, resultInfo[],
			menuLabels[], scoreParts[];
	MBoxClient mbox;
	GameScreen game;
	QQSMS qqSms;
	SmsSender smsResult;
	/**
	 * One byte per item counting completed purchases; isUnlocked compares it with the item's
	 * points.
	 */
	byte purchaseRecords[];
	boolean pending, lastScreen;
	/**
	 * updateRankLoad gives up once more than timeout milliseconds have passed since startTime.
	 */
	long startTime, timeout;
	RankingPanel rankingPanel;

	/**
	 * Screen size, offsets and font are copied from game here, so game must already hold them.
	 */
	ShopScreen(Contra_I midlet, GameScreen game) {
		menuItems = new String[][] {
				{ "01", "4", "1", "01", "01", "1", "Xác nhận kích hoạt trò chơi ！ Cần trả tin tức phí 4 nguyên ." },
				{ "01", "2", "2", "01", "01", "1", "Xác nhận kích hoạt trò chơi ！ Cần trả tin tức phí 4 nguyên ." },
				{ "02", "2", "1", "02", "02", "0", "Tại chỗ sống lại ! Tiếp tục trò chơi ！ Cần trả tin tức phí 2 nguyên ." },
				{ "03", "2", "1", "04", "03", "1", "Mua 15 mạng ！ Cần trả tin tức phí 2 nguyên ." },
				{ "04", "2", "1", "04", "03", "1", "muốn đem mới bắt đầu tạc đạn tăng tới 6 viên sao ！ Cần trả tin tức phí 2 nguyên ." },
				{ "05", "2", "1", "04", "03", "1", "Mua 2 balô ！！ cần trả tin tức phí 2 nguyên ." } };
		paySubCode = "246";
		payType = "01";
		payCodes = new String[] { "03", "03", "06", "07", "08", "09" };
		payAmounts = new int[] { 40, 40, 20, 20, 20, 20 };
		menuLabels = new String[] { "Tăng số mạng", "Tăng số lựu đạn", "Mua vũ khí" };
		// Maps the three menu labels to item rows 3, 4 and 5.
		menuItemIndexes = new int[] { 3, 4, 5 };
		keySoftLeft = -6;
		keySoftRight = -7;
		keyFire = -5;
		// One cursor per weapon slot, each cycling through the five optionValues and optionLabels.
		optionCursors = new int[] { 0, 0 };
		optionValues = new int[] { 0, 1, 2, 3, 4 };
		optionLabels = new String[] { "N", "M", "L", "F", "S" };
		this.midlet = midlet;
		this.game = game;
		offsetX = game.offsetX;
		offsetY = game.offsetY;
		screenWidth = game.screenWidth;
		screenHeight = game.screenHeight;
		font = game.font;
		charWidth = font.stringWidth("Trở về") >> 1;
		fontHeight = font.getHeight();
		smsResult = new SmsSender();
		qqSms = new QQSMS(this.midlet);
	}

	public void setGameState(int state) {
		game.gameState = state;
	}

	/**
	 * Reads fee mode and channel values from QQSMS, fixes the game, channel and product codes,
	 * then builds items.
	 */
	public void initShop() {
		String tmpMenuItems[][];
		try {
			if (midlet.getAppProperty("GameCenterUrl") != null)
				gameCenterUrl = midlet.getAppProperty("GameCenterUrl");
		} catch (Exception e) {
		}
		feeMode = qqSms.getFeeMode();
		channelCode = "133";
		gameCode = "012";
		productCode = "Z600";
		channelFirst = qqSms.getChannelFirst();
		channelSecond = qqSms.getChannelSecond();
		interChannel = qqSms.getInterChannel();
		term = qqSms.getTerm();
		qq = qqSms.getQQ();
		tmpMenuItems = menuItems;
		items = new ScoreRow[tmpMenuItems.length];
		for (int i = 0; i < items.length; i++)
			items[i] = new ScoreRow(tmpMenuItems[i]);
		// Must follow the items loop, because a first run sizes the new record by items.length.
		loadRecords();
	}

	/**
	 * Item 0 stands in for item 1 only in fee mode 1; in any other mode a request for 0 is
	 * redirected to 1. An item is unlocked once its count reaches points, e.g. points 1 after one
	 * purchase.
	 */
	public boolean isUnlocked(int itemIndex) {
		if (itemIndex == 0 && feeMode != 1)
			itemIndex = 1;
		if (purchaseRecords[itemIndex] >= items[itemIndex].points)
			return true;
		return false;
	}

	/**
	 * Only fee modes 0 and 1 set smsInfo, so feeMode must be one of them before smsInfo[1] is
	 * read.
	 */
	public void startPurchase(int itemIndex) {
		String smsInfo[];
		if (itemIndex == 0 && feeMode != 1)
			itemIndex = 1;
		selectedIndex = itemIndex;
		smsInfo = null;
		if (feeMode == 0)
			smsInfo = qqSms.requestSMS(items[selectedIndex].rank);
		else if (feeMode == 1)
			smsInfo = qqSms.getDoFeeCode(Integer.parseInt(items[selectedIndex].nickname),
					Integer.parseInt(channelCode));
		smsPort = smsInfo[1];
		// Mode 0 sends a space-separated message built from the SMS code, the channel, game and
		// product fields, and the item's values; mode 1 sends the returned code unchanged.
		if (feeMode == 0)
			smsContent = new StringBuffer().append(smsInfo[0]).append(" ").append(channelCode).append(" ")
					.append(gameCode).append(" ").append(productCode).append(" ").append(channelFirst).append(" ")
					.append(channelSecond).append(" ").append(interChannel).append(" ").append(term).append(" ")
					.append(qq).append(" ").append(items[selectedIndex].avatar).append(" ")
					.append(items[selectedIndex].name).append(" ").append(productCode).toString();
		else if (feeMode == 1)
			smsContent = smsInfo[0];
		// Clears the SMS status, paging and state so updatePurchase begins in state 0.
		smsResult.status = 0;
		pageIndex = 0;
		pageCount = 1;
		pending = false;
		state = 0;
	}

	/**
	 * Returns 0 while still in progress, 1 for success and 2 for failure. Because state 0 returns
	 * in the same call, only state 0 runs after startPurchase.
	 */
	public int updatePurchase() {
		switch (state) {
		case 0:
			if (RmsUtil.consumeKey(8, true))
				pageIndex = --pageIndex < 0 ? 0 : pageIndex;
			if (RmsUtil.consumeKey(16, true))
				pageIndex = ++pageIndex <= pageCount - 1 ? pageIndex : pageCount - 1;
			// For item 2 it returns 1 without launching payment unless item 0 is unlocked (item 1
			// when feeMode is not 1).
			if (selectedIndex == 2 && !isUnlocked(0))
				return 1;
			if (selectedIndex == 2)
				PayPlatform.updatePaidMoney(payCodes[selectedIndex], 0);
			if (PayPlatform.launchPay(game.midlet2, game, menuItems[selectedIndex][6], paySubCode, payType,
					payCodes[selectedIndex], "01", payAmounts[selectedIndex])) {
				// Only online items keep a count, and it is saved at once so it survives a
				// restart.
				if (items[selectedIndex].online) {
					purchaseRecords[selectedIndex]++;
					saveRecords();
				}
				return 1;
			} else {
				return 2;
			}

		// Waits for a nonzero smsResult.status; 1 counts as success. If the count is still below
		// points it goes back to state 0; e.g. with points 2, the first success leaves a count of
		// 1.
		case 1:
			if (smsResult.status != 0) {
				state++;
				if (smsResult.status == 1 && items[selectedIndex].online) {
					purchaseRecords[selectedIndex]++;
					if (purchaseRecords[selectedIndex] < items[selectedIndex].points)
						state = 0;
					saveRecords();
				}
			}
			break;

		// The result is reported only when key bit 1 is consumed.
		case 2:
			if (RmsUtil.consumeKey(1, true))
				if (smsResult.status == 1)
					return 1;
				else
					return 2;
			break;
		}
		return 0;
	}

	public void setReturnState(int returnState) {
		this.returnState = returnState;
	}

	/**
	 * The first call only loads the logo, and later calls draw it centred (anchor 3). Once
	 * frameCount passes 20 the image is dropped and the game returns to returnState.
	 */
	public void drawLogo(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0xffffff);
		g.fillRect(0, 0, screenWidth, screenHeight);
		try {
			if (logo == null)
				logo = Image.createImage("/qqGameLogo.png");
			else
				g.drawImage(logo, screenWidth / 2, screenHeight / 2, 3);
		} catch (Exception e) {
		}
		if (frameCount > 20) {
			logo = null;
			System.gc();
			setGameState(returnState);
		}
		frameCount++;
	}

	public void setMessage(String message, int returnState) {
		this.message = message;
		this.returnState = returnState;
	}

	/**
	 * Static confirmation page, with the buy label on the left and the back label on the right.
	 */
	public void drawConfirm(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xffffff);
		g.drawString("Xác định vào mạng", screenWidth / 2, screenHeight / 2 - 20, 1 | 0x10);
		g.drawString("Thoát khỏi trò chơi ?", screenWidth / 2, screenHeight / 2, 1 | 0x10);
		g.drawString("Mua", 2, screenHeight - fontHeight - 2, 0);
		g.drawString("Trở về", screenWidth - font.stringWidth("Trở về") - 2, screenHeight - fontHeight - 2, 0);
	}

	/**
	 * In bonus or time-attack mode the cursor starts at row 2, the first row these modes allow.
	 */
	public void enterMenu(int returnState) {
		this.returnState = returnState;
		if (game.bonusEnabled || game.timeAttackRun)
			menuCursor = 2;
	}

	/**
	 * Three rows, or five once item 5 is unlocked, which adds the two weapon-slot rows.
	 */
	public void updateMenu() {
		int itemCount;
		itemCount = menuLabels.length;
		if (isUnlocked(5))
			itemCount += 2;
		if (RmsUtil.consumeKey(8, true)) {
			// Wraps around, e.g. up from row 0 with 3 rows gives (0+3-1)%3 = 2. In restricted
			// modes a move onto row 0 or 1 jumps to the last row instead.
			menuCursor = (menuCursor + itemCount - 1) % itemCount;
			if (game.bonusEnabled || game.timeAttackRun)
				menuCursor = menuCursor >= 2 ? menuCursor : itemCount - 1;
		}
		if (RmsUtil.consumeKey(16, true)) {
			// Moving down past the end wraps to 0, which restricted modes lift to 2.
			menuCursor = (menuCursor + 1) % itemCount;
			if (game.bonusEnabled || game.timeAttackRun)
				menuCursor = menuCursor >= 2 ? menuCursor : 2;
		}
		// A purchase starts only on the three label rows, and only for an offline item or an
		// online one not yet unlocked; the game then moves to state 101.
		if (RmsUtil.consumeKey(1, true) && menuCursor < menuLabels.length
				&& (!items[menuItemIndexes[menuCursor]].online || !isUnlocked(menuItemIndexes[menuCursor]))) {
			startPurchase(menuItemIndexes[menuCursor]);
			setGameState(101);
		}
		// Back resets the cursor. When returning to state 7 with volume on, it queues the level's
		// track, or track 19 for level types 1 and 3 when collisionMap at mapOffsetX is 4.
		if (RmsUtil.consumeKey(2, true)) {
			menuCursor = 0;
			if (returnState == 7 && game.volume != 0) {
				game.setNextMusic(game.musicBossTrack[game.levelType]);
				if ((game.levelType == 1 || game.levelType == 3) && game.collisionMap[game.mapOffsetX] == 4)
					game.setNextMusic(19);
			}
			setGameState(returnState);
		}
		if (menuCursor >= 3 && menuCursor <= 4) {
			if (RmsUtil.consumeKey(32, true)) {
				optionCursors[menuCursor - 3] = (optionCursors[menuCursor - 3] - 1 + optionValues.length)
						% optionValues.length;
				game.weaponSlots[menuCursor - 3] = optionCursors[menuCursor - 3];
				game.playerData[game.playerIndex][8] = game.weaponSlots[game.activeSlot];
			} else if (RmsUtil.consumeKey(64, true)) {
				optionCursors[menuCursor - 3] = (optionCursors[menuCursor - 3] + 1) % optionValues.length;
				game.weaponSlots[menuCursor - 3] = optionCursors[menuCursor - 3];
				game.playerData[game.playerIndex][8] = game.weaponSlots[game.activeSlot];
			}
		}
	}

	/**
	 * The rows sit in a vertically centred block of menuLabels.length+2 rows, each fontHeight+2
	 * tall. E.g. height 320 and fontHeight 16 give a block of 90 starting at 115, so row i is at
	 * 115+18i.
	 */
	public void drawMenu(Graphics g) {
		drawCheckerBackground(g, 0, 0, screenWidth, screenHeight, 20, 0x1517, 0x2030);
		g.setColor(0xffffff);
		int startIndex = 0;
		if (game.bonusEnabled || game.timeAttackRun)
			startIndex = 2;
		drawShadowText(g, "Cửa hàng", screenWidth / 2, fontHeight << 1, 1 | 0x10);
		g.setColor(94, 93, 104);
		g.fillRect(0, (screenHeight - (fontHeight + 2) * (menuLabels.length + 2)) / 2 + (fontHeight + 2) * menuCursor
				- 1, screenWidth, fontHeight + 2);
		for (int i = startIndex; i < menuLabels.length; i++) {
			String suffix;
			if (items[menuItemIndexes[i]].online)
				if (isUnlocked(menuItemIndexes[i]))
					suffix = "( Đã mua )";
				else
					suffix = "";
			else
				suffix = "";
			drawShadowText(g, new StringBuffer().append(menuLabels[i]).append(suffix).toString(), screenWidth / 2,
					(screenHeight - (fontHeight + 2) * (menuLabels.length + 2)) / 2 + (fontHeight + 2) * i, 1 | 0x10);
		}

		// The slot rows use row positions 3 and 4 below the three labels.
		if (isUnlocked(5)) {
			int cx = screenWidth / 2;
			int gap = 10;
			drawShadowText(g, "I", cx,
					(screenHeight - (fontHeight + 2) * (menuLabels.length + 2)) / 2 + (fontHeight + 2) * 3, 4 | 0x10);
			// + binds tighter than <<, so this is (fontHeight+2)*4, the position of row 4.
			drawShadowText(g, "II", cx,
					(screenHeight - (fontHeight + 2) * (menuLabels.length + 2)) / 2 + (fontHeight + 2 << 2),
					4 | 0x10);
			for (int i = 0; i < 2; i++) {
				g.setColor(0xffffff);
				drawTriangle(g, cx + font.stringWidth("II") + gap,
						(screenHeight - (fontHeight + 2) * (menuLabels.length + 2)) / 2 + (fontHeight + 2) * (3 + i)
								+ fontHeight / 4,
						fontHeight / 2, fontHeight / 2, 2);
				g.setColor(0xff0000);
				// The label is drawn twice, one pixel apart, to thicken it.
				g.drawString(optionLabels[optionCursors[i]], cx + font.stringWidth("II") + gap + fontHeight / 2 + gap,
						(screenHeight - (fontHeight + 2) * (menuLabels.length + 2)) / 2 + (fontHeight + 2) * (3 + i),
						4 | 0x10);
				g.drawString(optionLabels[optionCursors[i]],
						cx + font.stringWidth("II") + gap + fontHeight / 2 + gap + 1,
						(screenHeight - (fontHeight + 2) * (menuLabels.length + 2)) / 2 + (fontHeight + 2) * (3 + i),
						4 | 0x10);
				g.setColor(0xffffff);
				drawTriangle(g,
						cx + font.stringWidth("IIM") + gap + fontHeight / 2 + gap + 1 + gap,
						(screenHeight - (fontHeight + 2) * (menuLabels.length + 2)) / 2 + (fontHeight + 2) * (3 + i)
								+ fontHeight / 4,
						fontHeight / 2, fontHeight / 2, 0);
			}

		}
		// The buy label appears under the same condition that updateMenu checks before starting a
		// purchase.
		if (menuCursor < menuLabels.length && (!items[menuItemIndexes[menuCursor]].online || !isUnlocked(menuItemIndexes[menuCursor])))
			g.drawString("Mua", 2, screenHeight - fontHeight - 2, 0);
		g.drawString("Trở về", screenWidth - font.stringWidth("Trở về") - 2, screenHeight - fontHeight - 2, 0);
	}

	/**
	 * images and imageNames must be non-null, with images no longer than imageNames.
	 */
	public void releaseImages() {
		for (int i = 0; i < images.length; i++) {
			images[i] = null;
			imageNames[i] = null;
		}
		images = null;
		imageNames = null;
		System.gc();
	}

	String imageNames[];

	/**
	 * Draws images[0] centred, with arrows showing only where there are earlier or later images.
	 */
	public void drawImageSlider(Graphics g) {
		frameCount++;
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(images[0], (screenWidth - images[0].getWidth()) / 2,
				(screenHeight - images[0].getHeight()) / 2, 0);
		// Fades from 255 down to 25 over each 10 frames, e.g. frameCount%10 = 3 gives 178; the
		// arrows also slide one pixel per frame.
		int fade = 255 * (10 - frameCount % 10) / 10;
		g.setColor(fade << 16 | fade << 8 | fade);
		if (imageIndex > 0) {
			drawTriangle(g, 10 - frameCount % 10, 100, 12, 13, 2);
			drawTriangle(g, 22 - frameCount % 10, 100, 12, 13, 2);
		}
		if (imageIndex < images.length - 1) {
			drawTriangle(g, screenWidth - (22 - frameCount % 10), 100, 12, 13, 0);
			drawTriangle(g, screenWidth - (34 - frameCount % 10), 100, 12, 13, 0);
		}
		g.setColor(0xffffff);
		if (lastScreen)
			g.drawString("Thoát", screenWidth - font.stringWidth("Thoát") - 2, screenHeight - fontHeight - 2, 0);
		else
			g.drawString("Trở về", screenWidth - font.stringWidth("Trở về") - 2, screenHeight - fontHeight - 2, 0);
		// The label switches between red and green every three frames.
		if (frameCount / 3 % 2 == 0)
			g.setColor(0xff0000);
		else
			g.setColor(0xff00);
		g.drawString("miễn phí kế tiếp", 2, screenHeight - fontHeight - 2, 0);
	}

	public void initMBox() {
		// Passes this as the listener, so replies come back through notify; the two parsed numbers
		// match gameCode and channelCode.
		mbox = new MBoxClient(midlet, Contra_I.display, game, this, screenWidth, screenHeight,
				keySoftLeft, keySoftRight, Integer.parseInt("012"), Integer.parseInt("133"), "");
	}

	/**
	 * Resets paging and clears any earlier reply before the result screen is shown.
	 */
	public void enterResult(int score, String scoreParts[], int returnState) {
		rankScore = score;
		this.returnState = returnState;
		this.state = 0;
		pageIndex = 0;
		pageCount = 1;
		resultInfo = null;
		this.scoreParts = scoreParts;
	}

	public void updateResult() {
		switch (state) {
		case 0:
			if (RmsUtil.consumeKey(8, true))
				pageIndex = --pageIndex < 0 ? 0 : pageIndex;
			if (RmsUtil.consumeKey(16, true))
				pageIndex = ++pageIndex <= pageCount - 1 ? pageIndex : pageCount - 1;
			// Builds the achievement field from the non-null parts, e.g. {"A","B"} gives "1:A|1:B"
			// and {"A",null} gives "1:A".
			if (RmsUtil.consumeKey(1, true)) {
				String contribData = "";
				if (scoreParts != null) {
					if (scoreParts[0] != null)
						contribData = (new StringBuffer()).append(contribData).append("1:").append(scoreParts[0]).toString();
					if (scoreParts[1] != null)
						contribData = (new StringBuffer()).append(contribData).append("|1:").append(scoreParts[1]).toString();
				}
				mbox.uploadUserData(rankScore, "", 0, 0, "", "", contribData);
				// state 1 shows the reply that notify stores in resultInfo, or a default failure
				// text until one arrives.
				state = 1;
				pageIndex = 0;
			}
			if (RmsUtil.consumeKey(2, true)) {
				setGameState(returnState);
				return;
			}
			break;

		case 1:
			if (RmsUtil.consumeKey(1, true))
				mbox.startMBox(1, 12);
			if (RmsUtil.consumeKey(2, true))
				setGameState(returnState);
			break;
		}
	}

	/**
	 * State 0 appends any achievement names to the congratulation text and shows it in pages;
	 * state 1 shows the reply message.
	 */
	public void drawResultScore(Graphics g) {
		drawCheckerBackground(g, 0, 0, screenWidth, screenHeight, 20, 0x1517, 0x2030);
		switch (state) {
		case 0:
			String scoreText = new StringBuffer().append("Chúc mừng đạt được ").append(rankScore)
					.append("点QQ游戏积分！").toString();
			if (scoreParts != null) {
				if (scoreParts[0] != null)
					scoreText = new StringBuffer().append(scoreText).append("Đạt được thành tựu 【")
							.append(scoreParts[0]).append("】").toString();
				if (scoreParts[1] != null)
					scoreText = new StringBuffer().append(scoreText).append("、【").append(scoreParts[1]).append("】")
							.toString();
			}
			String text = new StringBuffer().append(scoreText)
					.append("！免费上传（不含通信费）QQ游戏积分，挑战QQ手游PK台， PK英雄榜，赢取大奖！").toString();
			g.setColor(255, 255, 255);
			drawShadowText(g, "QQ游戏积分", screenWidth / 2, 2, 1 | 0x10);
			drawPagedText(g, text, 20, fontHeight << 1, 200, screenHeight - 80, 1);
			g.setColor(0xffffff);
			g.drawString("Câu truyện", 2, screenHeight - fontHeight - 2, 0);
			g.drawString("Trở về", screenWidth - font.stringWidth("Trở về") - 2, screenHeight - fontHeight - 2, 0);
			return;

		case 1:
			String reason = "积分上传失败";
			// The catch covers a resultInfo shorter than two entries.
			try {
				if (resultInfo != null && resultInfo[1] != null)
					reason = resultInfo[1];
			} catch (Exception e) {
			}
			g.setColor(255, 255, 255);
			drawShadowText(g, "QQ游戏积分", screenWidth / 2, 2, 1 | 0x10);
			drawPagedText(g, reason, 20, fontHeight << 1, 200, screenHeight - 80, 1);
			g.setColor(0xffffff);
			g.drawString("Cửa ải nhiều hơn", 2, screenHeight - fontHeight - 2, 0);
			g.drawString("Trở về", screenWidth - font.stringWidth("Trở về") - 2, screenHeight - fontHeight - 2, 0);
			break;
		}
	}

	public void releaseRankingPanel() {
		if (rankingPanel != null) {
			rankingPanel.clear();
			rankingPanel = null;
		}
		System.gc();
	}

	/**
	 * Polls resultInfo. Code "0" builds the ranking panel from the message and moves to state 1,
	 * "-1" keeps waiting, and an empty code moves to state 2.
	 */
	public void updateRankLoad() {
		switch (state) {
		case 0:
			try {
				if (resultInfo != null && resultInfo[1] != null)
					if (resultInfo[0].equals("0")) {
						state = 1;
						rankingPanel = new RankingPanel(this, resultInfo[1]);
					} else if (resultInfo[0].equals("-1"))
						;
					else if (resultInfo[0].equals(""))
						state = 2;
			} catch (Exception e) {
			}
			// This check also runs in the call that reached state 1, so a late success can still
			// end in state 2.
			if (System.currentTimeMillis() - startTime > timeout) {
				state = 2;
				return;
			}
			break;

		// States 1 and 2 share their keys: fire opens MBox, and back returns and frees the panel.
		case 1:
		case 2:
			if (RmsUtil.consumeKey(1, true))
				mbox.startMBox(1, 12);
			if (RmsUtil.consumeKey(2, true)) {
				setGameState(returnState);
				releaseRankingPanel();
			}
			break;
		}
	}

	public void drawRank(Graphics g) {
		drawCheckerBackground(g, 0, 0, screenWidth, screenHeight, 20, 0x1517, 0x2030);
		switch (state) {
		case 0:
			g.setColor(0xffffff);
			g.drawString("连接中...", screenWidth / 2, screenHeight / 2 - fontHeight, 1 | 0x10);
			return;

		// rankingPanel is set in the same step that sets state 1, so it is non-null here.
		case 1:
			rankingPanel.paint(g);
			g.setColor(0xffffff);
			g.drawString("Bảng xếp hạng", screenWidth / 2, 2, 1 | 0x10);
			g.setColor(0xffffff);
			g.drawString("Cửa ải nhiều hơn", 2, screenHeight - fontHeight - 2, 0);
			g.drawString("Trở về", screenWidth - font.stringWidth("Trở về") - 2, screenHeight - fontHeight - 2, 0);
			return;

		case 2:
			g.setColor(0xffffff);
			g.drawString("Bảng xếp hạng", screenWidth / 2, 2, 1 | 0x10);
			g.drawString("请返回重新连接", screenWidth / 2, screenHeight / 2 - fontHeight, 1 | 0x10);
			g.setColor(0xffffff);
			g.drawString("Cửa ải nhiều hơn", 2, screenHeight - fontHeight - 2, 0);
			g.drawString("Trở về", screenWidth - font.stringWidth("Trở về") - 2, screenHeight - fontHeight - 2, 0);
			break;
		}
	}

	public void notify(int state, ResponseInfo info) {
		System.out.println(new StringBuffer().append("==========notifyInfo==========").append(state).toString());
		// Replies with state -1 are ignored. Any other reply stores the code as text and the
		// message in a new two-entry resultInfo, which the result and ranking screens poll.
		if (state != -1)
			try {
				if (info != null) {
					resultInfo = new String[2];
					resultInfo[0] = (new StringBuffer()).append("").append(info.getCode()).toString();
					resultInfo[1] = info.getMessage();
				}
				return;
			} catch (Exception e) {
				return;
			}
	}

	/**
	 * Any exception from platformRequest is swallowed, so a refused request shows nothing.
	 */
	public void openUrl(String url) {
		try {
			midlet.platformRequest(url);
		} catch (Exception e) {
		}
	}

	// charWidth (half the width of the back label) serves as the character width for wrapping
	public void drawPagedText(Graphics g, String text, int x, int y, int width, int height,
			int lineSpacing) {
		int textLen = text.length();
		// Lines are cut by character count, not measured width; e.g. width 200 and charWidth 10
		// give 20 characters, so 45 characters make 3 lines.
		int charsPerLine = width / charWidth;
		// E.g. height 240, spacing 1 and fontHeight 16 give 240/17 = 14 lines per page.
		int linesPerPage = height / (lineSpacing + fontHeight);
		int totalLines = textLen / charsPerLine;
		if (textLen % charsPerLine > 0)
			totalLines++;
		// Rounds up, e.g. 3 lines at 14 per page give 1 page; this is the pageCount the update
		// methods clamp against.
		pageCount = totalLines / linesPerPage;
		if (totalLines % linesPerPage > 0)
			pageCount++;
		// Each line is drawn in blue one pixel down-right, then in white on top. The branch that
		// takes the rest of the text up to textLen ends the loop.
		for (int i = 0; i < linesPerPage; i++)
			if (linesPerPage * pageIndex + i < totalLines - 1) {
				g.setColor(0, 0, 255);
				g.drawString(text.substring((linesPerPage * pageIndex + i) * charsPerLine, (linesPerPage
						* pageIndex + i + 1)
						* charsPerLine), offsetX + (x + 1),
						offsetY + (y + (i + 1) * (fontHeight + lineSpacing) + 1), 4 | 0x20);
				g.setColor(0xffffff);
				g.drawString(text.substring((linesPerPage * pageIndex + i) * charsPerLine, (linesPerPage
						* pageIndex + i + 1)
						* charsPerLine), offsetX + x, offsetY + (y + (i + 1) * (fontHeight + lineSpacing)),
						4 | 0x20);
			} else {
				g.setColor(0, 0, 255);
				g.drawString(text.substring((linesPerPage * pageIndex + i) * charsPerLine, textLen),
						offsetX + (x + 1), offsetY + (y + (i + 1) * (fontHeight + lineSpacing) + 1), 4 | 0x20);
				g.setColor(0xffffff);
				g.drawString(text.substring((linesPerPage * pageIndex + i) * charsPerLine, textLen), offsetX + x,
						offsetY + (y + (i + 1) * (fontHeight + lineSpacing)), 4 | 0x20);
				break;
			}

		// An up arrow above the box shows that earlier pages exist; the down arrow below shows
		// later ones.
		if (pageIndex > 0) {
			int cx = x + (width - 9) / 2;
			int cy = y - 9 - 7;
			g.setColor(25, 56, 230);
			g.drawLine(offsetX + (cx + 4), offsetY + cy, offsetX + (cx + 4), offsetY + cy);
			g.fillRect(offsetX + (cx + 3), offsetY + (cy + 1), 3, 2);
			g.setColor(32, 73, 241);
			g.fillRect(offsetX + (cx + 2), offsetY + (cy + 3), 5, 2);
			g.setColor(50, 105, 242);
			g.fillRect(offsetX + (cx + 1), offsetY + (cy + 5), 7, 2);
			g.setColor(76, 144, 241);
			g.fillRect(offsetX + cx, offsetY + (cy + 7), 9, 2);
		}
		if (pageIndex < pageCount - 1) {
			int cx = x + (width - 9) / 2;
			int cy = y + height + 4;
			g.setColor(76, 144, 241);
			g.fillRect(offsetX + cx, offsetY + cy, 9, 2);
			g.setColor(50, 105, 242);
			g.fillRect(offsetX + (cx + 1), offsetY + (cy + 2), 7, 2);
			g.setColor(32, 73, 241);
			g.fillRect(offsetX + (cx + 2), offsetY + (cy + 4), 5, 2);
			g.setColor(25, 56, 230);
			g.fillRect(offsetX + (cx + 3), offsetY + (cy + 6), 3, 2);
			g.drawLine(offsetX + (cx + 4), offsetY + (cy + 8), offsetX + (cx + 4), offsetY + (cy + 8));
		}
		// A three-line frame about 4 pixels outside the text area. Unlike the other draw methods,
		// everything here is shifted by offsetX and offsetY.
		int frameX = x - 4;
		int frameY = y - 4;
		int frameW = width + 4;
		int frameH = height + 4;
		g.setColor(50, 105, 242);
		g.drawRect(offsetX + (frameX - 1), offsetY + (frameY - 1), frameW + 2, frameH + 2);
		g.setColor(25, 56, 230);
		g.drawRect(offsetX + frameX, offsetY + frameY, frameW, frameH);
		g.setColor(50, 105, 242);
		g.drawRect(offsetX + (frameX + 1), offsetY + (frameY + 1), frameW - 2, frameH - 2);
	}

	/**
	 * Leaves the colour set to white.
	 */
	public void drawShadowText(Graphics g, String text, int x, int y, int anchor) {
		g.setColor(0, 0, 255);
		g.drawString(text, x + 1, y + 1, anchor);
		g.setColor(0xffffff);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Direction 0 points right, 1 up, 2 left, 3 down; any other value draws nothing.
	 */
	public void drawTriangle(Graphics g, int x, int y, int width, int height, int direction) {
		if (direction == 0)
			g.fillTriangle(x + width, y + height / 2, x, y, x, y + height);
		else if (direction == 1)
			g.fillTriangle(x + width / 2, y, x, y + height, x + width, y + height);
		else if (direction == 2)
			g.fillTriangle(x, y + height / 2, x + width, y, x + width, y + height);
		else if (direction == 3)
			g.fillTriangle(x + width / 2, y + height, x, y, x + width, y);
	}

	/**
	 * Fills color1, then color2 on cells where row+col is odd. The extra row and column cover any
	 * remainder, e.g. width 250 with cell 20 gives 13 columns.
	 */
	public void drawCheckerBackground(Graphics g, int x, int y, int width, int height,
			int cellSize, int color1, int color2) {
		g.setColor(color1);
		g.fillRect(x, y, width, height);
		g.setColor(color2);
		for (int row = 0; row < 1 + height / cellSize; row++) {
			for (int col = 0; col < 1 + width / cellSize; col++)
				if ((row + col) % 2 != 0)
					g.fillRect(x + col * cellSize, y + row * cellSize, cellSize, cellSize);
		}
	}

	/**
	 * The store is opened without create, so it must already exist; record 1 is overwritten in
	 * full, and any error is ignored.
	 */
	public void saveRecords() {
		try {
			RecordStore rs;
			rs = RecordStore.openRecordStore("qqSms", false);
			rs.setRecord(1, purchaseRecords, 0, purchaseRecords.length);
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * The first run stores a zeroed array as record 1. Later runs read record 1 back, keeping
	 * whatever length was saved.
	 */
	public void loadRecords() {
		try {
			RecordStore rs;
			rs = RecordStore.openRecordStore("qqSms", true);
			if (rs.getNumRecords() == 0) {
				purchaseRecords = new byte[items.length];
				rs.addRecord(purchaseRecords, 0, purchaseRecords.length);
				rs.closeRecordStore();
			} else {
				purchaseRecords = rs.getRecord(1);
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}
}
