/*
 * Runs the shop's purchases on one booted MIDlet with Billing set to paid, in name order. It
 * covers buying items from the shop during play and the activation offered at the stage's end. It
 * then sets Billing back to unpaid, so a revive is refused, and finally checks purchase counts on
 * a separate shop. The counts in purchaseRecords are what the store qqSms keeps.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import uc.payment.Billing;

/** Purchases with the billing stand-in set to paid by the tests, through the real MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaidPurchaseTest {
	static GameScreen game;

	static int stat(int i) {
		return game.playerData[game.playerIndex][i];
	}

	/**
	 * SOFT_LEFT buys the row under the cursor; the shop comes back to state 102, and then the
	 * lives and the per-item counts are checked.
	 */
	static void buy(int lives, int[] records) {
		Emulator.press(game, Emulator.SOFT_LEFT);
		Emulator.waitForState(game, 102);
		assertEquals(lives, stat(0));
		assertArrayEquals(records, toInts(game.shop.purchaseRecords));
	}

	static int[] toInts(byte[] b) {
		int[] r = new int[b.length];
		for (int i = 0; i < b.length; i++)
			r[i] = b[i];
		return r;
	}

	@Test
	public void a1PaidShopItemsGrantWhatUpdateStateSaysAndAreKeptInTheStore() throws Exception {
		game = Emulator.boot();
		Billing.setPaid(true);
		PurchaseTest.startStageOne(game);
		Emulator.pressAll(game, Emulator.SOFT_RIGHT, Emulator.SOFT_RIGHT); // the banner, then the shop
		Emulator.waitForState(game, 102);
		buy(16, new int[] { 0, 0, 0, 1, 0, 0 }); // item 3: 16 lives
		buy(16, new int[] { 0, 0, 0, 1, 0, 0 }); // owned: no second sale
		Emulator.press(game, Emulator.DOWN);
		buy(17, new int[] { 0, 0, 0, 1, 1, 0 }); // item 4: a life, grenades to 6
		assertEquals(6, stat(13));
		Emulator.press(game, Emulator.DOWN);
		buy(18, new int[] { 0, 0, 0, 1, 1, 1 }); // item 5: a life and the weapon rows
		Emulator.press(game, Emulator.DOWN);
		// Owning item 5 adds the weapon rows, so a third DOWN reaches row 3 instead of wrapping.
		assertEquals(3, game.shop.menuCursor);
		Emulator.press(game, Emulator.RIGHT);
		assertEquals(1, game.weaponSlots[0]);
		assertEquals(1, stat(8)); // the active slot 0 carries the weapon
		Emulator.press(game, Emulator.DOWN);
		Emulator.press(game, Emulator.LEFT);
		assertEquals(4, game.weaponSlots[1]);
		Emulator.press(game, Emulator.DOWN);
		assertEquals(0, game.shop.menuCursor); // five rows
		RecordStore rs = RecordStore.openRecordStore("qqSms", false);
		assertArrayEquals(new byte[] { 0, 0, 0, 1, 1, 1 }, rs.getRecord(1));
		rs.closeRecordStore();
		Emulator.press(game, Emulator.SOFT_RIGHT);
		Emulator.waitForState(game, 7);
	}

	@Test
	public void a2PaidActivationAddsLivesAndThenARefusedReviveEndsTheRun() {
		int lives = stat(0);
		while (!game.shop.isUnlocked(0)) { // fee mode 0 counts item 0 as item 1, two messages
			final int sent = game.shop.purchaseRecords[1];
			PurchaseTest.scrollToStageOneEnd(game, "a paid activation message", new Emulator.Condition() {
				public boolean holds() {
					return game.shop.purchaseRecords[1] > sent && game.gameState == 7;
				}
			});
			// Each counted message adds 3 lives: after the second, lives are 6 above the start.
			assertEquals(lives + 3 * game.shop.purchaseRecords[1], stat(0));
		}
		assertEquals(2, game.shop.purchaseRecords[1]);
		// Unpaid from here, so the revive offered at the last life is refused and the run goes to
		// the continue screen.
		Billing.setPaid(false);
		PurchaseTest.loseLastLife(game);
		Emulator.waitForState(game, 5);
		assertEquals(2, game.shop.selectedIndex);
	}

	@Test
	public void b1UpdatePurchaseAnswersDonePaidAndCountsOnlyItemsThatKeepACount() {
		Billing.setPaid(true);
		ShopScreen shop = PurchaseTest.freshShop(game, 0);
		shop.startPurchase(3);
		assertEquals(1, shop.updatePurchase());
		// With two activation messages counted, the revive below is a paid one; paid, it answers 1
		// and still adds nothing to its own count.
		shop.purchaseRecords[1] = 2;
		shop.startPurchase(2);
		assertEquals(1, shop.updatePurchase());
		// In fee mode 0, item 0 is counted as item 1, raising that count from 2 to 3.
		shop.startPurchase(0);
		assertEquals(1, shop.updatePurchase());
		assertArrayEquals(new byte[] { 0, 3, 0, 1, 0, 0 }, shop.purchaseRecords);
		assertFalse(shop.items[2].online);
	}
}
