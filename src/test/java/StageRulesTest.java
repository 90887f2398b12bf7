import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		game.spawnIndex = 0;
		game.actionValues = new int[] { 100, 176, 0, 0, 400, 176, 0, 0, 120, 176, 0, 0 };
		game.spawnLevelObjects();
		assertEquals("the record at 400 holds back the one at 120", 1, game.spawnIndex);
		game.mapOffsetX = 140;
		game.spawnLevelObjects();
		assertEquals(3, game.spawnIndex);
		assertEquals(0, game.actionTable[game.firstSlot * 12]); // a walker
	}

	/** Frees every slot, then takes the first count of them through addSlot. */
	static void takeSlots(int count) {
		for (int slot = 0; slot < 60; slot++)
			game.actionTable[slot * 12 + 6] = -1;
		game.slotCount = 0;
		for (int slot = 0; slot < count; slot++)
			game.addSlot(0, 100, 176, 0, 0, 0);
	}

	@Test
	public void theBossGridTakesTenFreeSlotsInARowOrNone() {
		takeSlots(7);
		for (int slot = 0; slot < 6; slot++)
			game.removeSlot(slot); // slot 6 stays in use between free ones
		game.placeBossGrid();
		assertEquals(0, game.actionTable[6 * 12]); // the walker in slot 6 is kept
		assertEquals(11, game.slotCount);
		for (int slot = 7; slot < 17; slot++)
			assertEquals(24, game.actionTable[slot * 12]);
		int listed = 0;
		for (int slot = game.firstSlot; slot >= 0; slot = game.actionTable[slot * 12 + 7])
			listed++;
		assertEquals(11, listed);
		takeSlots(55); // five free slots
		game.placeBossGrid();
		assertEquals(55, game.slotCount);
		assertEquals(-1, game.actionTable[59 * 12 + 6]); // still free
	}

	@Test
	public void walkersMayEnterFromEveryRowAtBothEdges() {
		game.collisionMap = new byte[3120];
		java.util.Arrays.fill(game.collisionMap, (byte) 1);
		game.levelType = 0;
		game.mapOffsetX = 160;
		game.spawnTick = 0;
		game.playerData[0][1] = 120; // far from both edges
		takeSlots(0);
		game.spawnEnemies();
		assertTrue(game.slotCount > 0);
	}

	@Test
	public void aTurretShotTurnedTo49LeavesFromTheTurret() {
		game.levelType = 0;
		game.mapOffsetX = 0;
		game.bonusEnabled = false;
		takeSlots(0);
		game.actors[14] = game.loadSprite("/spr/s14", true);
		int turret = game.addSlot(1, 100, 100, 1, 0, 19); // active, one call before its first shot
		game.playerData[0][3] = 0;
		game.playerData[0][9] = 30;
		for (int y = 0; y < 240 && game.getAngleTo(112, 120) != 1; y++)
			for (int x = 0; x < 240 && game.getAngleTo(112, 120) != 1; x++) {
				game.playerData[0][1] = x;
				game.playerData[0][2] = y;
			}
		assertEquals(1, game.getAngleTo(112, 120)); // turned by 48: 49
		game.updateSprite(turret);
		int shot = game.lastSlot;
		assertEquals(16, game.actionTable[shot * 12]);
		assertTrue(game.actionTable[shot * 12 + 1] >= 100 && game.actionTable[shot * 12 + 2] >= 100);
	}

	@Test
	public void aCirclingEntityWidensTheHitBoxForItselfAlone() {
		game.levelType = 0;
		game.actionShorts = new short[15 * 9];
		game.actionShorts[0] = 1; // entity 0 circles far away
		game.actionShorts[1] = 1000;
		game.actionShorts[2] = 1000;
		game.actionShorts[3] = 3;
		game.actionShorts[9] = 1; // entity 1, a plain shot, lies one pixel left of and above the box
		game.actionShorts[10] = 50;
		game.actionShorts[11] = 50;
		assertEquals(-1, game.checkHit(51, 51, 10, 10));
		assertEquals(0, game.checkHit(50, 50, 10, 10));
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
		game.respawnPlayer();
		assertEquals(0, game.playerData[0][0]);
		assertEquals(3, game.playerData[0][3]); // drops in again
		game.gameState = 7;
		game.respawnPlayer();
		assertEquals(101, game.gameState);
		assertEquals(2, game.shop.selectedIndex); // the revive offer
		game.bonusEnabled = true; // in a challenge the run ends with a failed medal instead
		game.playerData[0][0] = 0;
		game.gameState = 7;
		game.respawnPlayer();
		assertEquals(2, game.medal);
		assertEquals(7, game.gameState);
	}
}
