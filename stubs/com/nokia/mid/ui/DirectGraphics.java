// Stand-in for Nokia UI's DirectGraphics, which no registry serves: draws through MIDP 2.0's
// Graphics.drawRegion (flips, rotation) and Graphics.drawRGB (ARGB 8888 pixels).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
	public static final int FLIP_HORIZONTAL = 8192;
	public static final int FLIP_VERTICAL = 16384;
	public static final int ROTATE_180 = 180;
	public static final int TYPE_INT_8888_ARGB = 8888;

	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	/** manipulation: FLIP_HORIZONTAL, FLIP_VERTICAL, ROTATE_180 or their sum; both flips make a 180 turn. */
	public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
		boolean h = (manipulation & FLIP_HORIZONTAL) != 0;
		boolean v = (manipulation & FLIP_VERTICAL) != 0;
		if ((manipulation & 0x1FFF) == ROTATE_180) {
			h = !h;
			v = !v;
		}
		int transform = h ? (v ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR) : (v ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	/** Pixels are ARGB (format 8888); with transparency false the alpha is ignored. */
	public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height,
			int manipulation, int format) {
		if (width <= 0 || height <= 0) {
			return;
		}
		g.drawRGB(pixels, offset, scanlength, x, y, width, height, transparency);
	}
}
