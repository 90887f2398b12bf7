import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** The QQ score screen after claiming achievement points, through the real MIDlet and MBox stand-in. */
public class QQScoreTest {
	/** The white text the score screen draws now (its blue shadow copies left out). */
	static String drawn(GameScreen game) {
		final StringBuffer text = new StringBuffer();
		game.shop.drawResultScore(new Graphics() {
			int color;

			public void setColor(int rgb) {
				color = rgb;
			}

			public void setColor(int r, int g, int b) {
				color = r << 16 | g << 8 | b;
			}

			public void fillRect(int x, int y, int w, int h) {
			}

			public void drawRect(int x, int y, int w, int h) {
			}

			public void drawLine(int x1, int y1, int x2, int y2) {
			}

			public void drawString(String s, int x, int y, int anchor) {
				if (color == 0xffffff)
					text.append(s);
			}
		});
		return text.toString();
	}

	@Test
	public void claimedPointsShowPagedUploadThroughMBoxShowTheNotifiedResultAndBackReturns() {
		GameScreen game = Emulator.boot();
		Emulator.waitForState(game, 1);
		game.unlockHonor(0);
		game.unlockHonor(2);
		Emulator.press(game, Emulator.FIRE); // skips the title intro
		Emulator.sleep(300);
		Emulator.press(game, Emulator.SOFT_RIGHT);
		Emulator.waitForState(game, -106); // achievements list
		Emulator.press(game, Emulator.SOFT_LEFT); // claim the points
		Emulator.waitForState(game, 104);
		assertEquals(-106, game.shop.returnState);
		assertEquals(3000, game.shop.rankScore);
		assertArrayEquals(new String[] { game.achievementNames[0], game.achievementNames[2] }, game.shop.scoreParts);
		String text = drawn(game);
		assertTrue(text, text.contains("3000") && text.contains(game.achievementNames[2]));
		assertEquals(1, game.shop.pageCount); // all of it fits one page at 240x320
		Emulator.press(game, Emulator.DOWN);
		assertEquals(0, game.shop.pageIndex);
		Emulator.press(game, Emulator.SOFT_LEFT); // upload
		assertEquals(1, game.shop.state);
		assertArrayEquals(new String[] { "-1", "No connection: upload failed" }, game.shop.resultInfo);
		assertTrue(drawn(game).contains("No connection: upload failed"));
		Emulator.press(game, Emulator.SOFT_RIGHT);
		Emulator.waitForState(game, -106);
		RankingPanel ranking = new RankingPanel(game.shop, "Server busy"); // a reply with no record in it
		assertNull(ranking.rowScores); // drawn as no ranking yet
		assertEquals(1, ranking.pageCount);
	}
}
