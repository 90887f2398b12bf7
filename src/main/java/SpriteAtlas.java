/*
 * Loads a packed sprite set from a byte array and draws it. load reads sprite sizes, parts made of
 * positioned tiles, point sets that place parts, palettes and run-length pixel data. Drawing goes
 * from a point (drawPoint) to a part (drawFrame, drawPart) to one sprite (drawFrameImage), and
 * each level XORs its own flip bits into the transform: bit 1 is horizontal, bit 2 vertical. A
 * sprite is either cached per palette as an Image by decodeFrames or decoded into the shared
 * scratchPixels on each draw, using the palette chosen by setPalette.
 */
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SpriteAtlas {
	/**
	 * Shared by every instance as the decode target. 0x4000 ints hold a 128 by 128 sprite, and
	 * load replaces the array when a sprite's area is larger.
	 */
	private static int[] scratchPixels = new int[0x4000];
	private Image[][] spriteImages;
	private int transparentIndex;
	private int spriteCount;
	private byte[] spriteWidths;
	private byte[] spriteHeights;
	private byte[] partTilesPerFrame;
	private short[] partDataOffsets;
	private byte[] partBox1;
	private byte[] partBox2;
	private byte[] partTileData;
	private int dataPointsCount;
	private byte[] dataPointsPerSet;
	private short[] dataPointsOffsets;
	private byte[] dataPoints;
	private int[][] palette;
	private int paletteCount;
	private int palIdx;
	byte[] pixels;
	private int colorMask;
	private int[] pixelOffsets;
	boolean hasTransparency = false;

	/**
	 * Reads from offset in this order, little-endian: an int; the sprite count with a width and
	 * height byte per sprite; the part table; the point-set table; the palettes; then per-sprite
	 * pixel offsets and the pixel bytes. An exception is printed, and the fields read up to that
	 * point are kept.
	 */
	void load(byte[] data, int offset) {
		try {
			System.gc();
			ByteReader rd = new ByteReader();
			rd.setPosition(offset);
			int magic = rd.readInt(data);
			this.spriteCount = rd.readShort(data) & 0xFFFF;
			int entryCount;
			if (this.spriteCount > 0) {
				this.spriteWidths = new byte[this.spriteCount];
				this.spriteHeights = new byte[this.spriteCount];
				for (int i = 0; i < this.spriteCount; i++) {
					this.spriteWidths[i] = rd.readByte(data);
					this.spriteHeights[i] = rd.readByte(data);
				}
			}
			int partCount = rd.readShort(data) & 0xFFFF;
			// This count is the total number of tile entries across all parts. Each entry is 4
			// bytes: sprite index, x offset, y offset and flip bits.
			if ((entryCount = rd.readShort(data) & 0xFFFF) > 0) {
				this.partTileData = new byte[(entryCount << 2)];
			}
			if (partCount > 0) {
				this.partDataOffsets = new short[partCount];
				this.partTilesPerFrame = new byte[partCount];
				this.partBox1 = new byte[(partCount << 2)];
				this.partBox2 = new byte[(partCount << 2)];
				for (int i = 0; i < partCount; i++) {
					this.partDataOffsets[i] = rd.readShort(data);
					this.partTilesPerFrame[i] = rd.readByte(data);
					int flags;
					// Flag bit 0 means four box bytes (x, y, width, height) follow for partBox1,
					// and bit 1 means the same for partBox2. A part without the flag keeps zeros
					// in that box.
					if (((flags = rd.readByte(data) & 255) & 0x1) != 0) {
						for (int j = 0; j < 4; j++) {
							this.partBox1[(i << 2) + j] = rd.readByte(data);
						}
					}
					if ((flags & 0x2) != 0) {
						for (int j = 0; j < 4; j++) {
							this.partBox2[(i << 2) + j] = rd.readByte(data);
						}
					}
					// A part's tiles are stored at its declared entry offset times 4, so they must
					// fit inside the entryCount allocation.
					for (int j = 0; j < 4 * this.partTilesPerFrame[i]; j++) {
						this.partTileData[(this.partDataOffsets[i] << 2)
								+ j] = rd.readByte(data);
					}
				}
			}
			this.dataPointsCount = rd.readShort(data) & 0xFFFF;
			// Point entries are 5 bytes each: part index, a value byte read by getPointValue, x
			// offset, y offset and flip bits.
			if ((entryCount = rd.readShort(data) & 0xFFFF) > 0) {
				this.dataPoints = new byte[entryCount * 5];
			}
			if (this.dataPointsCount > 0) {
				this.dataPointsOffsets = new short[this.dataPointsCount];
				this.dataPointsPerSet = new byte[this.dataPointsCount];
				for (int i = 0; i < this.dataPointsCount; i++) {
					this.dataPointsOffsets[i] = rd.readShort(data);
					this.dataPointsPerSet[i] = rd.readByte(data);
					for (int j = 0; j < 5 * this.dataPointsPerSet[i]; j++) {
						this.dataPoints[5
								* this.dataPointsOffsets[i] + j] = rd
								.readByte(data);
					}
				}
			}
			// entryCount is reused here as the number of colours per palette, and every palette
			// holds that many RGB triples.
			entryCount = rd.readShort(data) & 0xFFFF;
			this.transparentIndex = rd.readShort(data);
			this.paletteCount = rd.readByte(data) & 255;
			this.spriteImages = new Image[this.paletteCount][];
			this.palette = new int[this.paletteCount][];
			for (int i = 0; i < this.paletteCount; i++) {
				this.palette[i] = new int[entryCount];
				for (int j = 0; j < entryCount; j++) {
					int r = rd.readByte(data) & 255;
					int g = rd.readByte(data) & 255;
					int b = rd.readByte(data) & 255;
					// Only the colour at transparentIndex gets alpha 0. For example, red 255,
					// green 0, blue 0 at any other index becomes 0xFFFF0000.
					int alpha = j == this.transparentIndex ? 0 : 255;
					this.palette[i][j] = alpha << 24 | r << 16 | g << 8 | b;
				}
			}
			if (this.spriteCount <= 0) {
				System.gc();
				return;
			}
			if (this.spriteCount > 0) {
				for (int i = 0; i < this.paletteCount; i++) {
					this.spriteImages[i] = new Image[this.spriteCount];
				}
				// Sprite i's bytes run from pixelOffsets[i] to pixelOffsets[i+1], and the last
				// offset is the total byte count copied into pixels.
				this.pixelOffsets = new int[this.spriteCount + 1];
				for (int i = 0; i < this.spriteCount + 1; i++) {
					this.pixelOffsets[i] = rd.readInt(data);
				}
				int pixelCount = this.pixelOffsets[this.spriteCount];
				this.pixels = new byte[pixelCount];
				System.arraycopy(data, rd.getPosition(), this.pixels, 0,
						pixelCount);
				rd.setPosition(rd.getPosition() + pixelCount);
			}
			int maxPixelCount = 0;
			for (int i = 0; i < this.spriteCount; i++) {
				int width = this.spriteWidths[i] & 255;
				int height = this.spriteHeights[i] & 255;
				if (width > 0 && height > 0 && width * height > maxPixelCount) {
					maxPixelCount = width * height;
				}
			}
			if (maxPixelCount > scratchPixels.length) {
				scratchPixels = new int[maxPixelCount];
				System.out
						.println(" size of _temp array has changed to max ");
			}
			// colorMask becomes a mask covering palette indices. For example, 16 colours: 15 is
			// shifted until zero four times, giving 1<<4 = 16, then 15.
			entryCount--;
			this.colorMask = 1;
			while (entryCount != 0) {
				entryCount >>= 1;
				this.colorMask <<= 1;
			}
			this.colorMask--;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	int getPointValue(int pointSet, int idx) {
		return this.dataPoints[(this.dataPointsOffsets[pointSet] + idx) * 5
				+ 1] & 255;
	}

	int getPartPointCount(int pointSet) {
		return this.dataPointsPerSet[pointSet] & 255;
	}

	/**
	 * Turns a point entry into a part box. The point's offsets are signed by the flip bits, and
	 * the point's own flip bits are XORed into transform before computePartBox runs.
	 */
	void computePointBox(int[] outRect, int pointSet, int idx, int x, int y,
			int transform, int boxIndex) {
		int xOffset = 0;
		int yOffset = 0;
		int pIdx = (this.dataPointsOffsets[pointSet] + idx) * 5;
		int partIdx = this.dataPoints[pIdx] & 255;
		xOffset = (transform & 0x1) != 0 ? xOffset + this.dataPoints[pIdx + 2]
				: xOffset - this.dataPoints[pIdx + 2];
		yOffset = (transform & 0x2) != 0 ? yOffset + this.dataPoints[pIdx + 3]
				: yOffset - this.dataPoints[pIdx + 3];
		this.computePartBox(outRect, partIdx, x, y,
				transform ^ this.dataPoints[pIdx + 4] & 0xF, xOffset, yOffset,
				boxIndex);
	}

	/**
	 * Writes left, top, right and bottom into outRect, mirrored about the anchor when flipped.
	 * With x 100, point dx 5, box x -3 and width 10, the unflipped box spans 102 to 112 and the
	 * flipped box 88 to 98. A boxIndex of 0 picks partBox1; any other value picks partBox2.
	 */
	void computePartBox(int[] outRect, int part, int x, int y, int transform,
			int xOffset, int yOffset, int boxIndex) {
		byte[] box;
		if (0 == boxIndex) {
			box = this.partBox1;
		} else {
			box = this.partBox2;
		}
		int dataStart = part << 2;
		int partX = box[dataStart++];
		int partY = box[dataStart++];
		int partW = box[dataStart++] & 255;
		int partH = box[dataStart++] & 255;
		partX = (transform & 0x1) != 0 ? xOffset + (partX + partW) : xOffset
				- partX;
		partY = (transform & 0x2) != 0 ? yOffset + (partY + partH) : yOffset
				- partY;
		outRect[0] = x - partX;
		outRect[1] = y - partY;
		outRect[2] = outRect[0] + partW;
		outRect[3] = outRect[1] + partH;
	}

	/**
	 * x - xOffset places the part dx to the right normally and dx to the left when horizontally
	 * flipped; y works the same way.
	 */
	void drawPoint(Graphics g, int pointSet, int idx, int x, int y,
			int transform) {
		int xOffset = 0;
		int yOffset = 0;
		int pIdx = (this.dataPointsOffsets[pointSet] + idx) * 5;
		int part = this.dataPoints[pIdx] & 255;
		xOffset = (transform & 0x1) != 0 ? xOffset + this.dataPoints[pIdx + 2]
				: xOffset - this.dataPoints[pIdx + 2];
		yOffset = (transform & 0x2) != 0 ? yOffset + this.dataPoints[pIdx + 3]
				: yOffset - this.dataPoints[pIdx + 3];
		this.drawFrame(g, part, x - xOffset, y - yOffset,
				transform ^ this.dataPoints[pIdx + 4] & 0xF);
	}

	/**
	 * Tiles are drawn in stored order, so later tiles paint over earlier ones.
	 */
	void drawFrame(Graphics g, int frame, int x, int y, int transform) {
		int tileCount = this.partTilesPerFrame[frame] & 255;
		for (int tileIdx = 0; tileIdx < tileCount; tileIdx++) {
			this.drawPart(g, frame, tileIdx, x, y, transform);
		}
	}

	void drawPart(Graphics g, int frame, int tileIndex, int x, int y,
			int transform) {
		// Addition binds before the shift, so this is (partDataOffsets[frame] + tileIndex) * 4.
		int tileDataStart = this.partDataOffsets[frame] + tileIndex << 2;
		int tileFlip = this.partTileData[tileDataStart + 3] & 255;
		int tileIdx = this.partTileData[tileDataStart + 0] & 255;
		int tileX = (transform & 0x1) != 0 ? x - this.partTileData[tileDataStart
				+ 1] : x + this.partTileData[tileDataStart + 1];
		int tileY = (transform & 0x2) != 0 ? y - this.partTileData[tileDataStart
				+ 2] : y + this.partTileData[tileDataStart + 2];
		// When flipped, the offset is negated and the sprite's own width or height is subtracted,
		// so its far edge lands where its near edge would be.
		tileX = (transform & 0x1) != 0 ? tileX - (this.spriteWidths[tileIdx] & 255)
				: tileX;
		tileY = (transform & 0x2) != 0 ? tileY - (this.spriteHeights[tileIdx] & 255)
				: tileY;
		this.drawFrameImage(g, tileIdx, tileX, tileY, transform ^ tileFlip & 15);
	}

	/**
	 * Draws a sprite image.
	 */
	void drawFrameImage(Graphics g, int frame, int x, int y, int transform) {
		if (frame >= this.spriteCount) return;

		int width = this.spriteWidths[frame] & 255;
		int height = this.spriteHeights[frame] & 255;
		// Sprites that are empty, or lie wholly left of or above the origin, are skipped.
		if (width <= 0 || height <= 0 || x + width <= 0 || y + height <= 0) return;

		// The cache is per palette, so after setPalette a palette not yet filled by decodeFrames
		// is decoded on every draw.
		Image img = this.spriteImages[this.palIdx][frame];
		
		// Uncached frames are decoded into scratchPixels on every draw. Negative x or y are handled by
		// starting the pixel offset inside the buffer and shrinking the drawn size.
		if (img == null) {
			this.decodeFrame(frame, this.palIdx, false);
			this.flipPixels(scratchPixels, transform, width, height);
			try {
				// For example, x -3 on a 10-wide sprite draws 7 columns, starting 3 pixels into
				// each row, at screen x 0.
				if (x >= 0) {
					if (y >= 0) {
						DirectUtils.getDirectGraphics(g).drawPixels(scratchPixels, this.hasTransparency, 0, width, x, y, width, height, 0, 8888);
					} else {
						DirectUtils.getDirectGraphics(g).drawPixels(scratchPixels, this.hasTransparency, -y * width, width, x, 0, width, height + y, 0, 8888);
					}
				} else if (y >= 0) {
					DirectUtils.getDirectGraphics(g).drawPixels(scratchPixels, this.hasTransparency, -x, width, 0, y, width + x, height, 0, 8888);
				} else {
					DirectUtils.getDirectGraphics(g).drawPixels(scratchPixels, this.hasTransparency, -x - y * width, width, 0, 0, width + x, height + y, 0, 8888);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Cached images are flipped by the graphics call instead of in the pixels. Both flips
			// together are drawn as a 180-degree rotation, which gives the same picture.
			if ((transform & 0x1) != 0) {
				if ((transform & 0x2) != 0) {
					DirectUtils.getDirectGraphics(g).drawImage(img, x, y, 0, 180);
				} else {
					DirectUtils.getDirectGraphics(g).drawImage(img, x, y, 0, 8192);
				}
			} else if ((transform & 0x2) != 0) {
				DirectUtils.getDirectGraphics(g).drawImage(img, x, y, 0, 16384);
			} else {
				g.drawImage(img, x, y, 0);
			}
		}
	}

	// bit 1: horizontal flip, bit 2: vertical flip
	void flipPixels(int[] buf, int trans, int width, int height) {
		int imgSize = width * height;
		if ((trans & 0x1) != 0) {
			int rowStart = 0;
			int left = 0;
			int right = width - 1;
			// Each row is reversed by swapping from both ends until they meet, and then the
			// indices move to the next row. For width 4, the pairs (0,3) and (1,2) are swapped.
			while (left < imgSize) {
				int saved = buf[left];
				buf[left] = buf[right];
				buf[right] = saved;
				left++;
				if (left >= --right) {
					rowStart += width;
					left = rowStart;
					right = left + width - 1;
				}
			}
		}
		if ((trans & 0x2) != 0) {
			int rowStart = 0;
			int topHandIdx = 0;
			int bottomHandIdx = imgSize - width;
			// Swaps row k with row height-1-k pixel by pixel, resetting bottomHandIdx to the start
			// of the mirrored row after each row. The middle row of an odd height stays in place.
			while (topHandIdx < bottomHandIdx) {
				int saved = buf[topHandIdx];
				buf[topHandIdx] = buf[bottomHandIdx];
				buf[bottomHandIdx] = saved;
				topHandIdx++;
				bottomHandIdx++;
				if (topHandIdx >= rowStart + width) {
					rowStart += width;
					bottomHandIdx = imgSize - width - topHandIdx;
				}
			}
		}
	}

	/**
	 * Decodes a sprite, with the alpha flag.
	 */
	Image decodeFrame(int frame, int palIdx, boolean cache) {
		int width = this.spriteWidths[frame] & 255;
		int height = this.spriteHeights[frame] & 255;
		if (width <= 0 || height <= 0) {
			return null;
		}
		int[] out = scratchPixels;
		int[] pal = this.palette[palIdx];
		
		if (pal == null) {
			return null;
		}
		
		// With colorMask 15, runShift becomes 4, so byte 0x35 means colour index 5 repeated 3+1 =
		// 4 times.
		int n = this.colorMask;
		byte[] pix = this.pixels;
		int p = this.pixelOffsets[frame];
		int written = 0;
		int pixelCount = width * height;
		int runShift = 0;
		// runShift counts the bits of colorMask, which gives the shift down to the run count.
		while ((n & 1 << runShift) != 0) {
			runShift++;
		}
		// each byte: the low bits are the colour index, the high bits the run count
		while (written < pixelCount) {
			int color = pal[pix[p++] & 255 & n];
			int count = (pix[p - 1] & 255) >> runShift;
			// A stored count of c writes c+1 pixels. A run that overflows width*height can go past
			// the end of the sprite in scratchPixels.
			while (count-- >= 0) {
				out[written++] = color;
			}
			// Any run colour that is not fully opaque sets hasTransparency, and nothing in this
			// class sets it back to false.
			if ((color & 0xFF000000) != 0xFF000000) {
				this.hasTransparency = true;
			}
		}
		// Only cached decodes build an Image; otherwise the pixels stay in scratchPixels for
		// drawFrameImage.
		if (cache) {
			return Image.createRGBImage(scratchPixels, width, height, this.hasTransparency);
		}
		return null;
	}

	int getPaletteCount() {
		return this.paletteCount;
	}

	void setPalette(int idx) {
		this.palIdx = idx;
	}

	int getPointTotal() {
		return this.dataPointsCount;
	}

	/**
	 * Caches Images for sprites from startFrame up to endFrame (exclusive) under one palette. A
	 * negative start means 0, and a negative end means every sprite.
	 */
	void decodeFrames(int paletteSet, int startFrame, int endFrame) {
		if (startFrame < 0) {
			startFrame = 0;
		}
		if (endFrame < 0) {
			endFrame = this.spriteCount;
		}
		for (int i = startFrame; i < endFrame; i++) {
			this.spriteImages[paletteSet][i] = this.decodeFrame(i, paletteSet,
					true);
		}
	}
}
