import static org.junit.Assert.assertTrue;

/**
 * Boots the real MIDlet in MicroEmulator (headless, in this JVM, records in memory) and presses
 * keys on its canvas as the emulator's key events do. Each test class runs in a JVM of its own.
 */
class Emulator {
	static final int LEFT = 52, RIGHT = 54, UP = 50, DOWN = 56, FIRE = 53, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	interface Condition {
		boolean holds();
	}

	static GameScreen boot() {
		org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320", "Contra_I" });
		waitFor("the canvas", new Condition() {
			public boolean holds() {
				return Contra_I.gameCanvas != null;
			}
		}, 10000);
		return Contra_I.gameCanvas;
	}

	static void waitFor(String what, Condition c, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!c.holds()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	static void waitForState(final GameScreen game, final int state) {
		waitFor("gameState " + state + " (now " + game.gameState + ")", new Condition() {
			public boolean holds() {
				return game.gameState == state;
			}
		}, 20000);
	}

	/** From the title (or the world map), skips its intro, starts a game and picks the stage on the world map. */
	static void startStage(GameScreen game, int stage) {
		if (game.gameState != 11) {
			title(game);
			press(game, FIRE);
			waitForState(game, 11);
		}
		sleep(300);
		for (int i = 0; i < stage; i++)
			press(game, RIGHT);
		press(game, FIRE);
		waitForState(game, 7);
	}

	/** Walks a step; a tutorial banner is closed first and a pause resumed. */
	static void walk(GameScreen game, int key) {
		if (game.bannerShowing)
			press(game, SOFT_LEFT);
		if (game.paused)
			press(game, FIRE);
		press(game, key);
	}

	/** Walks with the key held for a moment and jumps. */
	static void play(GameScreen game, int key) {
		walk(game, key);
		game.keyPressed(key);
		sleep(400);
		press(game, FIRE);
		game.keyReleased(key);
	}

	/** Opens the pause menu during play. */
	static void pause(GameScreen game) {
		while (!game.paused)
			press(game, SOFT_LEFT); // not taken during a cutscene; a banner takes the first press
	}

	/** Opens the pause menu and takes its fourth entry, back to the title. */
	static void quitToTitle(final GameScreen game) {
		pause(game);
		while (game.pauseCursor != 3)
			press(game, DOWN);
		press(game, FIRE);
		press(game, SOFT_LEFT);
		waitForState(game, 1);
	}

	/** Holds the key for a few frames, then lets it go. */
	static void press(GameScreen game, int key) {
		game.keyPressed(key);
		frames(game, 3, 250);
		game.keyReleased(key);
		frames(game, 1, 100);
	}

	/** Waits for at least this many frames to be drawn and this long, however slow the machine. */
	static void frames(GameScreen game, int count, long millis) {
		int start = game.paintCount;
		long end = System.currentTimeMillis() + millis, limit = end + 5000;
		do
			sleep(20);
		while ((System.currentTimeMillis() < end || game.paintCount - start < count) && System.currentTimeMillis() < limit);
	}

	/** Starts the MIDlet again in the same emulator, whose record stores are kept, as a new launch does. */
	static GameScreen restart(final GameScreen old) {
		try {
			java.lang.reflect.Method instance = org.microemu.app.Common.class.getDeclaredMethod("getInstance");
			instance.setAccessible(true);
			((org.microemu.app.Common) instance.invoke(null)).initMIDlet(true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		waitFor("the new canvas", new Condition() {
			public boolean holds() {
				return Contra_I.gameCanvas != old;
			}
		}, 10000);
		return Contra_I.gameCanvas;
	}

	/** Record 1 of the store, or null when the store or the record is missing. */
	static byte[] record(String store) {
		try {
			javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(store, false);
			byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
			rs.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	/** Waits on the title menu until it takes keys (FIRE skips an intro that has just begun). */
	static void title(final GameScreen game) {
		waitFor("the title menu's setup", new Condition() {
			public boolean holds() {
				return game.gameState == 1 && !game.stateChanged;
			}
		}, 20000);
		if (game.stateTimer < 40)
			press(game, FIRE);
		waitFor("the title menu", new Condition() {
			public boolean holds() {
				return game.stateTimer > 67;
			}
		}, 10000);
	}

	/** Moves the title menu right to the entry. */
	static void select(GameScreen game, int entry) {
		for (int i = 0; i < 7 && game.cycleIndex != entry; i++)
			press(game, RIGHT);
		assertTrue("title entry " + entry, game.cycleIndex == entry);
	}

	static void pressAll(GameScreen game, int... keys) {
		for (int key : keys)
			press(game, key);
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
