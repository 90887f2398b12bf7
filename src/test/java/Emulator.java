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

	/** Holds the key for a few frames, then lets it go. */
	static void press(GameScreen game, int key) {
		game.keyPressed(key);
		sleep(250);
		game.keyReleased(key);
		sleep(100);
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
