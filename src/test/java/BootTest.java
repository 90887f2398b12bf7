/*
 * Boots the MIDlet, waits for the title menu (state 1), and checks two things: RIGHT and LEFT move
 * cycleIndex past a hidden entry, and FIRE opens the help and about screens, each of which
 * SOFT_RIGHT leaves back to the title.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BootTest {
	@Test
	public void bootsThroughLogoAndSplashToTitleMenuWhereKeysMoveAndOpenScreens() {
		GameScreen game = Emulator.boot();
		Emulator.waitForState(game, 1);
		Emulator.press(game, Emulator.FIRE); // skips the title intro
		Emulator.sleep(300);
		// The cursor starts at 0, so one RIGHT gives 1.
		Emulator.press(game, Emulator.RIGHT);
		assertEquals(1, game.cycleIndex);
		Emulator.press(game, Emulator.RIGHT);
		assertEquals(3, game.cycleIndex); // entry 2 is hidden until the game is beaten
		Emulator.press(game, Emulator.LEFT);
		assertEquals(1, game.cycleIndex);
		Emulator.press(game, Emulator.RIGHT);
		Emulator.press(game, Emulator.RIGHT);
		Emulator.press(game, Emulator.FIRE);
		Emulator.waitForState(game, 3); // help
		Emulator.press(game, Emulator.SOFT_RIGHT);
		Emulator.waitForState(game, 1);
		Emulator.press(game, Emulator.RIGHT);
		Emulator.press(game, Emulator.FIRE);
		Emulator.waitForState(game, 16); // about
		Emulator.press(game, Emulator.SOFT_RIGHT);
		Emulator.waitForState(game, 1);
	}
}
