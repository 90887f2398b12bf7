/*
 * Drives one booted MIDlet, held in a static field, through tests that run in name order, so each
 * test starts where the last one left the game. The first four work the title menu, a stage and
 * the pause menu. The last three build further GameScreen objects on the same MIDlet to check the
 * key bits and the saved records. All of them share the store contra1n, and the last test deletes
 * the three stores, so it has to stay last.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Volume, pause and the secret sequence through the running MIDlet, then the rules of the save record and the keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest {
	static GameScreen game;
	/**
	 * Record 1 of contra1n as a first start writes it; the last test expects these bytes again
	 * after deleting the store.
	 */
	static final byte[] DEFAULTS = { 1, 0, 0, 0x4E, 0x20, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * True only while a player exists and reports STARTED; a stopped or missing player counts as
	 * silent.
	 */
	static boolean playing() {
		return game.musicPlayer != null && game.musicPlayer.getState() == Player.STARTED;
	}

	/** The stage's looping track, which follows the stage track when that reports its end. */
	static void waitForMusic() {
		Emulator.waitFor("the looping stage music", new Emulator.Condition() {
			public boolean holds() {
				// Comparing curSound with musicBossTrack for the current levelType tells the
				// looping track apart from the stage track that plays first.
				return playing() && game.curSound == game.musicBossTrack[game.levelType];
			}
		}, 10000);
	}

	@Test
	public void t1_firstStartWritesTheDefaultsAndPlaysTheTitleMusic() {
		game = Emulator.boot();
		Emulator.waitFor("the title music", new Emulator.Condition() {
			public boolean holds() {
				return game.gameState == 1 && game.curSound == 0;
			}
		}, 20000);
		assertEquals(1, game.volume);
		assertArrayEquals(DEFAULTS, Emulator.record("contra1n"));
		assertNull(Emulator.record("ach_r"));
		assertNull(Emulator.record("cha_r"));
	}

	@Test
	public void t2_volumeCyclesStopsTheMusicAtZeroAndIsSaved() {
		Emulator.title(game);
		Emulator.select(game, 3);
		// Each FIRE on entry 3 steps the volume from the default 1 to 2 and 3, wraps to 0, then
		// goes on to 1 and 2, so it ends at 2.
		for (int volume : new int[] { 2, 3, 0, 1, 2 }) {
			Emulator.press(game, Emulator.FIRE);
			assertEquals(volume, game.volume);
		}
		Emulator.select(game, 0);
		PurchaseTest.startStageOne(game);
		Emulator.press(game, Emulator.SOFT_LEFT); // closes the banner
		waitForMusic(); // the stage track, then the looping boss track
		// SOFT_LEFT pauses; after DOWN, two LEFT presses lower the volume from 2 to 0, which stops
		// the player and writes byte 6 of the record at once.
		Emulator.pressAll(game, Emulator.SOFT_LEFT, Emulator.DOWN, Emulator.LEFT, Emulator.LEFT);
		assertEquals(0, game.volume);
		assertFalse(playing());
		assertEquals(0, Emulator.record("contra1n")[6]);
		Emulator.press(game, Emulator.SOFT_RIGHT);
		Emulator.sleep(500);
		assertFalse(game.paused);
		assertFalse(playing());
		// Raising the volume to 1 from the pause menu saves it, and the looping track starts
		// again.
		Emulator.pressAll(game, Emulator.SOFT_LEFT, Emulator.DOWN, Emulator.RIGHT, Emulator.SOFT_RIGHT);
		assertEquals(1, Emulator.record("contra1n")[6]);
		waitForMusic();
	}

	@Test
	public void t3_pauseAppAndHideNotifyPauseThePlayAndThePauseMenuResumesIt() {
		// pauseApp pauses on a later frame, hence the wait; hideNotify below pauses before it
		// returns.
		game.midlet2.pauseApp();
		Emulator.waitFor("the pause", new Emulator.Condition() {
			public boolean holds() {
				return game.paused;
			}
		}, 2000);
		assertFalse(playing());
		Emulator.press(game, Emulator.FIRE); // entry 0 resumes
		assertFalse(game.paused);
		waitForMusic();
		game.hideNotify();
		assertTrue(game.paused);
		assertFalse(playing());
		// showNotify leaves the game paused; only the pause menu resumes it.
		game.showNotify();
		Emulator.sleep(300);
		assertTrue(game.paused);
		Emulator.press(game, Emulator.SOFT_RIGHT);
		assertFalse(game.paused);
		assertEquals(7, game.gameState);
		waitForMusic();
	}

	@Test
	public void t4_secretSequenceOnTheTitleGivesThirtyLives() {
		Emulator.pressAll(game, Emulator.SOFT_LEFT, Emulator.UP, Emulator.UP, Emulator.FIRE, Emulator.SOFT_LEFT); // entry 3, to the title
		Emulator.title(game);
		Emulator.select(game, 0);
		// LEFT, RIGHT, LEFT, RIGHT cancel out, so entry 0 is still selected when FIRE starts the
		// game; 42 and 35 are the keys mapped to bits 64 and 128 below.
		Emulator.pressAll(game, Emulator.UP, Emulator.UP, Emulator.DOWN, Emulator.DOWN, Emulator.LEFT, Emulator.RIGHT,
				Emulator.LEFT, Emulator.RIGHT, 42, 35);
		assertTrue(game.secretKeyEntered);
		assertEquals(0, game.cycleIndex);
		Emulator.press(game, Emulator.FIRE);
		Emulator.waitForState(game, 11);
		assertEquals(30, game.playerData[game.playerIndex][0]);
		Emulator.press(game, Emulator.SOFT_RIGHT);
		Emulator.waitForState(game, 1);
	}

	@Test
	public void t5_keyCodesMapToBitsAndShopStatesTakeThemAside() {
		GameScreen screen = new GameScreen(game.midlet2);
		int[][] map = { { 50, 1 }, { 56, 2 }, { 52, 4 }, { 54, 8 }, { 53, 16 }, { 48, 32 }, { 42, 64 }, { 35, 128 },
				{ -6, 256 }, { -7, 512 }, { 49, 5 }, { 51, 9 }, { 55, 6 }, { 57, 10 } };
		for (int[] m : map) {
			// Each code is pressed on cleared keys, so keysHeld holds only its bits; diagonals
			// combine two, as 49 gives 1|4 = 5.
			screen.clearKeys();
			screen.keyPressed(m[0]);
			assertEquals("key " + m[0], m[1], screen.keysHeld);
		}
		screen.keyPressed(50);
		// The last loop entry left 57 (10) held; pressing 50 makes 11, and releasing 49 clears
		// bits 1 and 4, leaving 10.
		screen.keyReleased(49);
		assertEquals(10, screen.keysHeld); // key 1 clears up and left; key 9's right and down stay
		// consumeKey reports a held bit once and clears it, so 10 drops to 2.
		assertTrue(screen.consumeKey(8, true));
		assertFalse(screen.consumeKey(8, true));
		assertEquals(2, screen.keysHeld);
		screen.clearKeys();
		// In state 102 a key goes to RmsUtil.keyState instead of keysHeld; that field is static,
		// so it is set to 0 before and after.
		screen.gameState = 102;
		RmsUtil.keyState = 0;
		screen.keyPressed(54);
		assertEquals(0, screen.keysHeld);
		assertEquals(64, RmsUtil.keyState);
		RmsUtil.keyState = 0;
	}

	@Test
	public void t6_saveRecordLayoutAndRoundTrip() {
		GameScreen screen = new GameScreen(game.midlet2);
		screen.highScore = 123456;
		screen.currentLevel = 5;
		screen.volume = 3;
		screen.bestTimeAttackStages = 4;
		screen.bestTimeAttackTime = 0x12345;
		screen.bossDefeated = new boolean[] { true, false, true, false, false, true };
		screen.cheatEnabled = true;
		// saveGame writes the fields set above into record 1 of contra1n in a fixed order.
		screen.saveGame();
		assertArrayEquals(new byte[] { 1, 0, 1, (byte) 0xE2, 0x40, 5, 3, 4, 0, 1, 0x23, 0x45, 1, 0, 1, 0, 0, 1, 1 },
				Emulator.record("contra1n"));
		screen.achieved = new byte[5];
		screen.markClaimed(0, true);
		screen.unlockHonor(4);
		screen.maxLevelReached = 8;
		// clearedChallenges is a bit set; this one is 1 + 512 + 524288 = 524801 and must come back
		// unchanged.
		screen.clearedChallenges = 1 | 1 << 9 | 1 << 19;
		screen.saveProgress();

		GameScreen loaded = new GameScreen(game.midlet2);
		loaded.loadGame();
		loaded.loadAchievements();
		loaded.loadProgress();
		assertEquals(123456, loaded.highScore);
		assertEquals(5, loaded.currentLevel);
		assertEquals(3, loaded.volume);
		assertEquals(4, loaded.bestTimeAttackStages);
		assertEquals(0x12345, loaded.bestTimeAttackTime);
		assertArrayEquals(screen.bossDefeated, loaded.bossDefeated);
		assertTrue(loaded.cheatEnabled);
		assertArrayEquals(new byte[] { 2, 0, 0, 0, 1 }, loaded.achieved);
		assertEquals(8, loaded.maxLevelReached);
		assertEquals(screen.clearedChallenges, loaded.clearedChallenges);
	}

	@Test
	public void t7_shortRecordLoadsItsFirstFieldsAndMissingRecordsGiveTheDefaults() throws Exception {
		// Only six bytes: loadGame fills the fields they cover and leaves the rest as a new screen
		// has them.
		byte[] shortRecord = { 1, 0, 0, 0x27, 0x10, 6 };
		RecordStore rs = RecordStore.openRecordStore("contra1n", false);
		rs.setRecord(1, shortRecord, 0, shortRecord.length);
		rs.closeRecordStore();
		GameScreen screen = new GameScreen(game.midlet2);
		screen.loadGame();
		assertEquals(10000, screen.highScore);
		assertEquals(6, screen.currentLevel);
		assertEquals(0, screen.volume); // not in the record: left as it was
		assertFalse(screen.cheatEnabled);

		// With the stores gone, loadGame writes the defaults, and the other two loads leave their
		// fields empty.
		RecordStore.deleteRecordStore("contra1n");
		RecordStore.deleteRecordStore("ach_r");
		RecordStore.deleteRecordStore("cha_r");
		screen = new GameScreen(game.midlet2);
		screen.loadGame();
		screen.loadAchievements();
		screen.loadProgress();
		assertArrayEquals(DEFAULTS, Emulator.record("contra1n"));
		assertEquals(20000, screen.highScore);
		assertEquals(1, screen.currentLevel);
		assertArrayEquals(new byte[5], screen.achieved);
		assertEquals(0, screen.maxLevelReached);
		assertEquals(0, screen.clearedChallenges);
		GameScreen next = new GameScreen(game.midlet2); // the next start reads what the first one wrote
		next.loadGame();
		assertEquals(screen.volume, next.volume);
		assertEquals(screen.currentLevel, next.currentLevel);
		assertEquals(screen.highScore, next.highScore);
	}
}
