import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules stage play rests on, on a GameScreen of its own beside the booted game. */
public class StageRulesTest {
	static GameScreen game;

	@BeforeClass
	public static void boot() {
		GameScreen running = Emulator.boot();
		Emulator.waitForState(running, 1);
		game = new GameScreen(running.midlet2);
		game.shop.initShop();
	}

	@Test
	public void collisionMapColumnsGiveGroundEmptyAndWall() {
		byte[] map = new byte[3 * 15];
		map[11] = 1; // column 0: ground on row 11
		map[15 + 11] = 1; // column 1: ground
		for (int row = 0; row < 15; row++)
			map[30 + row] = 2; // column 2: wall
		game.collisionMap = map;
		game.levelType = 0;
		game.mapOffsetX = 16;
		assertEquals(1, game.getTileCost(8, 176, 0, -1, -1)); // walking on ground
		assertEquals(100, game.getTileCost(8, 80, 0, -1, -1)); // an empty cell
		assertEquals(20, game.getTileCost(24, 176, 0, 0, -1)); // a wall one column ahead
		assertEquals(1, game.getTileCost(8, 176, 1, -1, -1)); // falling lands on the ground's top edge
		assertEquals(-1, game.getTileCost(8, 170, 1, -1, -1)); // between edges nothing is found
		assertEquals(-1, game.getTileCost(8, -1, 1, -1, -1));
		assertEquals(2, game.getTileCost(40, 16, 3, -1, -1));
	}

	@Test
	public void spawnRecordsAreReleasedInTableOrderAsTheViewReachesThem() {
		game.levelType = 0;
		game.mapOffsetX = 0;
		game.actionTicks = 0;
		game.actionValues = new int[] { 100, 176, 0, 0, 400, 176, 0, 0, 120, 176, 0, 0 };
		game.spawnLevelObjects();
		assertEquals("the record at 400 holds back the one at 120", 1, game.actionTicks);
		game.mapOffsetX = 140;
		game.spawnLevelObjects();
		assertEquals(3, game.actionTicks);
		assertEquals(0, game.actionTable[game.actionPhase * 12]); // a walker
	}

	@Test
	public void aLifeIsLostOnRespawnAndNoneLeftOffersTheRevive() {
		game.collisionMap = new byte[3120];
		for (int column = 0; column < 208; column++)
			game.collisionMap[column * 15 + 11] = 1;
		game.levelType = 0;
		game.mapOffsetX = 0;
		game.dropping = true;
		game.playerData[0][0] = 1;
		game.loadRecords();
		assertEquals(0, game.playerData[0][0]);
		assertEquals(3, game.playerData[0][3]); // drops in again
		game.gameState = 7;
		game.loadRecords();
		assertEquals(101, game.gameState);
		assertEquals(2, game.shop.selectedIndex); // the revive offer
		game.bonusEnabled = true; // in a challenge the run ends with a failed medal instead
		game.playerData[0][0] = 0;
		game.gameState = 7;
		game.loadRecords();
		assertEquals(2, game.medal);
		assertEquals(7, game.gameState);
	}
}
