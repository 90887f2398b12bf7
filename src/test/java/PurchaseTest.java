import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The QQ logo, the shop during play and the activation and revive purchases, through the real
 * MIDlet, with the billing stand-in answering unpaid; then the rules they rest on. The flows run
 * in name order on one booted game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
	static GameScreen game;

	@BeforeClass
	public static void boot() {
		game = Emulator.boot();
	}

	/** From the title menu into stage 1 (world map first), up to its first tutorial banner. */
	static void startStageOne(final GameScreen game) {
		Emulator.startStage(game, 0);
		Emulator.waitFor("the first banner", new Emulator.Condition() {
			public boolean holds() {
				return game.bannerShowing;
			}
		}, 10000);
	}

	/** Lays the player down as a fatal hit does, with no life left to lose. */
	static void loseLastLife(GameScreen game) {
		game.playerData[game.playerIndex][0] = 0;
		game.playerData[game.playerIndex][6] = 0;
		game.playerData[game.playerIndex][3] = 7;
	}

	/**
	 * Sets stage 1 scrolling itself to its end and waits for what the offer there leaves (state 101
	 * lasts one frame); a scroll off the 4 px grid asks once more at once. Play goes on after it.
	 */
	static void scrollToStageOneEnd(GameScreen game, String what, Emulator.Condition offerTaken) {
		game.mapOffsetX = 2976;
		Emulator.waitFor(what, offerTaken, 20000);
		Emulator.frames(game, 3, 250);
		assertEquals(7, game.gameState);
	}

	static int lives() {
		return game.playerData[game.playerIndex][0];
	}

	@Test
	public void a1QQLogoAtBootHandsOnToTheSplash() {
		Emulator.waitForState(game, 100);
		Emulator.waitForState(game, 9);
		Emulator.waitForState(game, 1);
	}

	@Test
	public void a2ShopDuringPlayMovesRefusesUnpaidAndReturnsWithTheStageMusic() {
		startStageOne(game);
		Emulator.press(game, Emulator.SOFT_RIGHT); // drops the banner, and only that
		assertEquals(7, game.gameState);
		Emulator.press(game, Emulator.SOFT_RIGHT); // opens the shop
		Emulator.waitForState(game, 102);
		assertEquals(0, game.shop.menuCursor);
		Emulator.press(game, Emulator.UP);
		assertEquals(2, game.shop.menuCursor); // three rows while item 5 is not owned
		Emulator.press(game, Emulator.DOWN);
		Emulator.press(game, Emulator.DOWN);
		assertEquals(1, game.shop.menuCursor);
		int lives = lives();
		Emulator.press(game, Emulator.SOFT_LEFT); // buy the grenades: refused
		Emulator.waitForState(game, 102);
		assertEquals(4, game.shop.selectedIndex);
		assertEquals(lives, lives());
		assertEquals(3, game.playerData[game.playerIndex][13]);
		assertArrayEquals(new byte[6], game.shop.purchaseRecords);
		game.volume = 1; // sound on, as the title menu's sound entry sets it
		Emulator.press(game, Emulator.SOFT_RIGHT);
		Emulator.waitForState(game, 7);
		Emulator.waitFor("the stage music", new Emulator.Condition() {
			public boolean holds() {
				return game.curSound == game.musicBossTrack[0];
			}
		}, 5000);
		game.volume = 0;
	}

	@Test
	public void a3ActivationAndReviveRefusalsGoWhereUpdateStateSendsThem() {
		scrollToStageOneEnd(game, "the refused activation", new Emulator.Condition() { // returns to play, once
			public boolean holds() {
				return game.shop.selectedIndex == 1 && !game.firstTime; // item 0 is bought as item 1 outside fee mode 1
			}
		});
		assertFalse(game.firstTime);
		loseLastLife(game);
		Emulator.waitFor("the revive and the respawn", new Emulator.Condition() {
			public boolean holds() {
				return game.shop.selectedIndex == 2 && lives() == 9;
			}
		}, 20000);
		assertEquals(7, game.gameState); // before the activation the revive costs nothing
		game.completionTimer = 0;
		game.cutscene = true; // the boss is beaten: the stage clear asks for the activation again
		Emulator.waitForState(game, 5); // later refusals lead to the continue screen
		assertEquals(1, game.shop.selectedIndex);
		assertArrayEquals(new byte[6], game.shop.purchaseRecords);
	}

	@Test
	public void a4GameEndWithAnHonorPendingShowsTheQQScoreThenTheTitle() {
		game.unlockHonor(3);
		Emulator.press(game, Emulator.DOWN); // "back to the title" on the continue screen
		for (int i = 0; i < 60 && game.gameState == 5; i++)
			Emulator.press(game, Emulator.FIRE); // taken once the screen has settled
		assertEquals(104, game.gameState);
		assertEquals(1, game.shop.returnState);
		assertEquals(game.achievementNames[3], game.shop.scoreParts[0]);
		Emulator.press(game, Emulator.SOFT_RIGHT);
		Emulator.waitForState(game, 1);
	}

	@Test
	public void b1ScoreRowReadsTheItemTable() {
		ScoreRow activation = new ScoreRow(game.shop.menuItems[1]);
		assertEquals("01", activation.name);
		assertEquals(2, activation.rank); // the fee of one message
		assertEquals(2, activation.points); // messages needed
		assertEquals("01", activation.avatar);
		assertEquals("01", activation.nickname);
		assertTrue(activation.online);
		assertEquals(game.shop.menuItems[1][6], activation.extra);
		assertFalse(new ScoreRow(game.shop.menuItems[2]).online); // the revive keeps no count
		assertEquals(1, game.shop.items[0].points);
	}

	/** A shop of the game's items with its own, empty counts. */
	static ShopScreen freshShop(GameScreen game, int feeMode) {
		ShopScreen shop = new ShopScreen(game.midlet2, game);
		shop.items = game.shop.items;
		shop.purchaseRecords = new byte[shop.items.length];
		shop.feeMode = feeMode;
		return shop;
	}

	@Test
	public void b2IsUnlockedSharesItems0And1OutsideFeeMode1() {
		ShopScreen shop = freshShop(game, 0);
		shop.purchaseRecords[0] = 1;
		assertFalse(shop.isUnlocked(0));
		shop.purchaseRecords[1] = 1;
		assertFalse(shop.isUnlocked(0)); // item 1 needs two
		shop.purchaseRecords[1] = 2;
		assertTrue(shop.isUnlocked(0));
		assertTrue(shop.isUnlocked(1));
		shop.feeMode = 1;
		shop.purchaseRecords[1] = 0;
		assertTrue(shop.isUnlocked(0)); // fee mode 1 keeps item 0 to itself
		assertFalse(shop.isUnlocked(1));
	}

	@Test
	public void b3UpdatePurchaseAnswersDoneForTheFreeReviveAndRefusedUnpaid() {
		ShopScreen shop = freshShop(game, 0);
		shop.startPurchase(2);
		assertEquals(1, shop.updatePurchase()); // no activation yet: the revive needs no payment
		shop.purchaseRecords[1] = 2;
		shop.startPurchase(2);
		assertEquals(2, shop.updatePurchase());
		shop.startPurchase(0);
		assertEquals(1, shop.selectedIndex);
		assertEquals(2, shop.updatePurchase());
		shop.startPurchase(5);
		assertEquals(2, shop.updatePurchase());
		assertArrayEquals(new byte[] { 0, 2, 0, 0, 0, 0 }, shop.purchaseRecords);
	}
}
