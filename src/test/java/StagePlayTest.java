import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Stage play through the real MIDlet; the tests run in name order on one booted game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StagePlayTest {
	static GameScreen game;

	@BeforeClass
	public static void boot() {
		game = Emulator.boot();
		Emulator.waitForState(game, 1);
	}

	@Test(timeout = 300000)
	public void a_stageOneIsPlayedToItsClearAndTheRefusedActivationEndsOnTheContinueScreen() {
		PurchaseTest.startStageOne(game);
		Emulator.press(game, Emulator.SOFT_LEFT); // dismisses the first tutorial banner, and only that
		assertEquals(false, game.bannerShowing);
		assertEquals(false, game.paused);
		boolean jumped = false, shot = false;
		while (!game.cutscene) {
			Emulator.play(game, Emulator.RIGHT);
			jumped |= game.playerData[0][3] == 3;
			shot |= game.activeShots > 0;
			assertTrue("stage 1 goes on", game.gameState == 7 || game.gameState == 101);
		}
		assertTrue(jumped && shot);
		assertTrue("walkers and the boss fell to shots", game.score > 10000);
		Emulator.waitForState(game, 5); // activation refused a second time: continue or leave
		for (int i = 0; i < 60 && game.gameState == 5; i++)
			Emulator.press(game, Emulator.FIRE); // taken once the jingle ends or the screen has settled
		assertEquals(11, game.gameState);
		assertEquals(10, game.playerData[0][0]);
	}

	@Test(timeout = 240000)
	public void b_contactCostsALifeAndWithNoneLeftTheReviveOfferIsMade() {
		Emulator.startStage(game, 0);
		while (game.mapOffsetX < 240)
			Emulator.walk(game, Emulator.RIGHT); // brings walkers in
		int lives = game.playerData[0][0];
		while (game.playerData[0][0] == lives)
			Emulator.walk(game, Emulator.LEFT); // faces away from the walkers, which walk into the player
		assertEquals(lives - 1, game.playerData[0][0]);
		game.playerData[0][0] = 0;
		while (game.playerData[0][0] <= 0)
			Emulator.walk(game, Emulator.LEFT);
		assertEquals(2, game.shop.selectedIndex); // the revive (state 101): it costs nothing before the activation
		assertEquals(7, game.gameState);
		assertTrue(game.playerData[0][0] >= 9); // ten lives, one spent on dropping in
		Emulator.quitToTitle(game);
	}

	@Test(timeout = 300000)
	public void c_eachStageLoadsAndPlays() {
		game.currentLevel = 8; // every stage reached, as a save of a beaten game gives
		for (int stage = 1; stage < 8; stage++) {
			Emulator.startStage(game, stage);
			int frames = game.paintCount;
			for (int i = 0; i < 8; i++)
				Emulator.play(game, Emulator.RIGHT);
			assertEquals(7, game.gameState);
			assertEquals(stage, game.levelType);
			assertTrue("frames drawn whole on stage " + (stage + 1), game.paintCount > frames + 30);
			Emulator.quitToTitle(game);
		}
	}

	@Test(timeout = 400000)
	public void d_clearingStageEightShowsTheEnding() {
		game.currentLevel = 8;
		Emulator.startStage(game, 7);
		game.playerData[0][0] = 30; // the lives the title's secret sequence gives
		while (game.gameState == 7)
			Emulator.play(game, Emulator.RIGHT);
		Emulator.waitForState(game, 12);
		Emulator.sleep(7000);
		Emulator.press(game, Emulator.FIRE);
		assertTrue("the ending leaves for the title or the honour points", game.gameState == 1 || game.gameState == 104);
	}
}
