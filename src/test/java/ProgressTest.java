/*
 * Runs one booted MIDlet through four tests in name order, each relying on what the previous one
 * saved. The tests cover an honour earned by score and claimed, a challenge stage cleared to its
 * medal, a time attack run lost on its one life, and the exit followed by a restart in the same
 * emulator. Stage outcomes are forced by writing the game's fields from the test thread. Each test
 * checks both the game's fields and the bytes in the stores ach_r, cha_r and contra1n.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Achievements, challenges and time attack through the running MIDlet, then the exit and a restart that
 * finds them saved. What stage play decides (points, reaching a goal, a cleared stage, a death) is set on
 * the game's fields.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest {
	static GameScreen game;

	/**
	 * Emulator.waitFor with a fixed 20 second limit.
	 */
	static void waitUntil(String what, Emulator.Condition c) {
		Emulator.waitFor(what, c, 20000);
	}

	@Test
	public void t1_honourBannerInPlayThenTheListAndClaimingLeadToTheQqScore() {
		game = Emulator.boot();
		Emulator.title(game);
		Emulator.pressAll(game, Emulator.FIRE, Emulator.FIRE);
		Emulator.waitForState(game, 7);
		game.score = 200000; // honour 2 is earned at 200000 points
		waitUntil("the banner", new Emulator.Condition() {
			public boolean holds() {
				return game.honorShowing;
			}
		});
		waitUntil("the banner's end", new Emulator.Condition() {
			public boolean holds() {
				return !game.honorShowing;
			}
		});
		// Once the banner is gone, the earned honour is already saved as 1 in its slot of ach_r.
		assertArrayEquals(new byte[] { 0, 0, 1, 0, 0 }, Emulator.record("ach_r"));
		Emulator.pause(game);
		// From the pause menu, UP twice reaches the entry that leaves for the title, and SOFT_LEFT
		// confirms it.
		Emulator.pressAll(game, Emulator.UP, Emulator.UP, Emulator.FIRE, Emulator.SOFT_LEFT);
		Emulator.waitForState(game, 104); // leaving with an honour pending claims it
		// Claiming raises the slot from 1 to 3.
		assertArrayEquals(new byte[] { 0, 0, 3, 0, 0 }, Emulator.record("ach_r"));
		Emulator.press(game, Emulator.SOFT_RIGHT);
		Emulator.title(game);
		Emulator.press(game, Emulator.SOFT_RIGHT);
		Emulator.waitForState(game, -106);
		assertTrue(game.isAchieved(2));
		// Honour 2 alone is worth 1000 points.
		assertEquals(1000, game.totalHonor());
		Emulator.press(game, Emulator.SOFT_LEFT);
		Emulator.waitForState(game, 104);
		Emulator.press(game, Emulator.SOFT_RIGHT);
		Emulator.waitForState(game, -106);
		Emulator.press(game, Emulator.SOFT_RIGHT);
		Emulator.waitForState(game, 1);
	}

	@Test
	public void t2_challengeListStartsAnUnlockedStageAndSavesItsMedal() {
		Emulator.title(game);
		Emulator.select(game, 1);
		Emulator.press(game, Emulator.FIRE);
		Emulator.waitForState(game, -107);
		Emulator.press(game, Emulator.FIRE);
		assertEquals(-107, game.gameState); // locked until stage 1 is cleared
		game.maxLevelReached = 1; // as clearing stage 1 sets it
		Emulator.pressAll(game, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.FIRE);
		assertEquals(-107, game.gameState); // challenge 4 needs stage 2
		Emulator.pressAll(game, Emulator.LEFT, Emulator.LEFT, Emulator.LEFT, Emulator.FIRE);
		Emulator.waitForState(game, 7);
		assertTrue(game.bonusEnabled);
		assertEquals(0, game.stageIndex);
		// A challenge starts at its first checkpoint; moving mapOffsetX to the next one counts as
		// reaching its goal.
		assertEquals(game.checkpoints[0], game.mapOffsetX);
		game.mapOffsetX = game.checkpoints[1]; // the goal of challenge 1
		waitUntil("the medal", new Emulator.Condition() {
			public boolean holds() {
				return game.medal == 1;
			}
		});
		Emulator.press(game, Emulator.FIRE);
		Emulator.waitForState(game, -107);
		assertTrue(game.isChallengeCleared(0)); // the star
		assertArrayEquals(new byte[] { 1, 1, 0, 0, 0 }, Emulator.record("cha_r"));
		Emulator.press(game, Emulator.SOFT_RIGHT);
		Emulator.waitForState(game, 1);
	}

	@Test
	public void t3_timeAttackShowsItsRecordRunsOnOneLifeAndSavesTheResult() {
		game.cheatEnabled = true; // as beating the game sets them
		game.currentLevel = 8;
		Emulator.title(game);
		Emulator.select(game, 2);
		Emulator.press(game, Emulator.FIRE);
		Emulator.waitForState(game, 13);
		assertEquals(0, game.timeAttackPage); // the record page
		Emulator.press(game, Emulator.FIRE);
		Emulator.waitForState(game, 11);
		assertTrue(game.timeAttackRun);
		assertEquals(1, game.playerData[game.playerIndex][0]);
		game.levelType = 1; // stage 1 cleared, the run goes on in stage 2
		Emulator.waitForState(game, 7);
		// By the time the stage runs, the lives slot reads 0, so the fall below has no life to
		// take.
		assertEquals(0, game.playerData[game.playerIndex][0]);
		// Zeroing field 6 and setting field 3 to 7 lays the player down, as
		// PurchaseTest.loseLastLife does.
		game.playerData[game.playerIndex][6] = 0;
		game.playerData[game.playerIndex][3] = 7; // down
		Emulator.waitForState(game, 13);
		// stateChanged clears once state 13 has set itself up, and only then is the result page
		// filled in.
		waitUntil("the result", new Emulator.Condition() {
			public boolean holds() {
				return !game.stateChanged;
			}
		});
		assertEquals(1, game.timeAttackPage);
		assertTrue(game.newRecord);
		assertEquals(1, game.bestTimeAttackStages);
		// One stage reached is saved at once as byte 7 of contra1n.
		assertEquals(1, Emulator.record("contra1n")[7]);
		Emulator.press(game, Emulator.FIRE);
		Emulator.waitForState(game, 1);
	}

	@Test
	public void t4_exitAsksThenEndsTheMidletAndARestartFindsEverythingSaved() {
		Emulator.title(game);
		Emulator.select(game, 6);
		Emulator.press(game, Emulator.FIRE);
		Emulator.waitForState(game, 14);
		// SOFT_RIGHT on the exit prompt cancels back to the title; SOFT_LEFT confirms and ends the
		// MIDlet's thread.
		Emulator.press(game, Emulator.SOFT_RIGHT);
		Emulator.waitForState(game, 1);
		Emulator.press(game, Emulator.FIRE);
		Emulator.waitForState(game, 14);
		Emulator.press(game, Emulator.SOFT_LEFT);
		waitUntil("the end of the MIDlet", new Emulator.Condition() {
			public boolean holds() {
				return !Contra_I.runThread.isAlive();
			}
		});
		GameScreen old = game;
		// restart relaunches the MIDlet in the same emulator, so the new canvas loads what earlier
		// tests saved. That means the high score from the first test, the challenge from the
		// second, and the level, cheat and best stages from the third.
		game = Emulator.restart(old);
		Emulator.waitForState(game, 1);
		assertEquals(200000, game.highScore);
		assertEquals(8, game.currentLevel);
		assertTrue(game.cheatEnabled);
		assertEquals(1, game.bestTimeAttackStages);
		assertEquals(old.volume, game.volume);
		assertArrayEquals(new byte[] { 0, 0, 3, 0, 0 }, game.achieved);
		assertEquals(1, game.maxLevelReached);
		assertEquals(1, game.clearedChallenges);
		assertFalse(old == game);
	}
}
