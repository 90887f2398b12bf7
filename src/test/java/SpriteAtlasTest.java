/*
 * Writes a small atlas byte by byte, least significant byte first, and loads it into SpriteAtlas
 * two bytes into a larger array. It then checks the counts, the point values, the pixel bytes and
 * two computed boxes. It also checks that ByteReader reads signed little-endian values and
 * advances its position. Last, it checks that RmsUtil key codes and actions set bits in keyState,
 * which consumeKey only clears when asked to.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class SpriteAtlasTest {
	/**
	 * JUnit 4 makes a new instance for each test method, so every atlas() call starts from an
	 * empty stream.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private SpriteAtlasTest b(int... values) {
		for (int v : values)
			out.write(v);
		return this;
	}

	private SpriteAtlasTest s16(int v) {
		// Low byte first, so 0x1234 is written as 0x34, 0x12.
		return b(v & 255, (v >> 8) & 255);
	}

	private SpriteAtlasTest i32(int v) {
		return s16(v).s16(v >> 16);
	}

	/** One 3x2 sprite, one part with both boxes, one point set of two points, four colours. */
	private byte[] atlas() {
		i32(0x41544C53).s16(1).b(3, 2);
		// -8 & 255 writes 248, the byte that reads back as -8 when read signed.
		s16(1).s16(1).s16(0).b(1, 3).b(-8 & 255, -16 & 255, 16, 20).b(0, -20 & 255, 0, 0).b(0, 1, 2, 0);
		s16(1).s16(2).s16(0).b(2).b(0, 7, 5, 6, 1).b(0, 9, 0, 0, 0);
		s16(4).s16(0).b(1).b(0, 0, 0, 255, 0, 0, 0, 255, 0, 0, 0, 255);
		i32(0).i32(3).b(0x05, 0x02, 0x13);
		return out.toByteArray();
	}

	@Test
	public void loadReadsPartsPointsAndPixels() {
		SpriteAtlas atlas = new SpriteAtlas();
		byte[] data = atlas();
		// The two leading bytes make load honour its start offset rather than read from 0.
		byte[] withHeader = new byte[data.length + 2];
		System.arraycopy(data, 0, withHeader, 2, data.length);
		atlas.load(withHeader, 2);
		assertEquals(1, atlas.getPaletteCount());
		assertEquals(1, atlas.getPointTotal());
		assertEquals(2, atlas.getPartPointCount(0));
		assertEquals(7, atlas.getPointValue(0, 0));
		assertEquals(9, atlas.getPointValue(0, 1));
		assertArrayEquals(new byte[] { 0x05, 0x02, 0x13 }, atlas.pixels);
		int[] box = new int[4];
		// box 1 of part 0 is (-8,-16) 16x20; the point (dx 5, dy 6) flips it horizontally: the box turns about its far edge
		atlas.computePointBox(box, 0, 0, 100, 100, 0, 0);
		// The box is anchored at 100+5=105. Flipped, x runs from 105-(-8)-16=97 to 113, and y from
		// 100+6-16=90 to 110.
		assertArrayEquals(new int[] { 97, 90, 113, 110 }, box);
		atlas.computePartBox(box, 0, 100, 100, 0, 0, 0, 1);
		assertArrayEquals(new int[] { 100, 80, 100, 80 }, box);
	}

	@Test
	public void byteReaderIsLittleEndianAndSigned() {
		ByteReader rd = new ByteReader();
		byte[] data = { 0x34, 0x12, (byte) 0xFF, (byte) 0xFF, 1, 0, 0, (byte) 0x80 };
		assertEquals(0x1234, rd.readShort(data));
		assertEquals(-1, rd.readShort(data));
		// The bytes 01 00 00 80 read as 0x80000001, a negative int.
		assertEquals(0x80000001, rd.readInt(data));
		assertEquals(8, rd.getPosition());
	}

	@Test
	public void keyCodesAndActionsSetTheSameBitsUntilConsumed() {
		RmsUtil.keyState = 0;
		RmsUtil.setKeyFromCode(54, 0);
		RmsUtil.setKeyFromCode(0, 6);
		RmsUtil.setKeyFromCode(-6, 0);
		assertEquals(64 | 16 | 1, RmsUtil.keyState);
		assertEquals(true, RmsUtil.consumeKey(64, false));
		// Passing false reports the bit but leaves it set; passing true reports it and clears it,
		// so the next check fails.
		assertEquals(true, RmsUtil.consumeKey(64, true));
		assertEquals(false, RmsUtil.consumeKey(64, true));
		assertEquals(16 | 1, RmsUtil.keyState);
	}
}
