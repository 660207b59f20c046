package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws parts of a sheet of equal parts laid in rows.
 */
public final class SpriteSheet {

	/**
	 * The dialog frame's sheet: image id, variant, parts per row, rows, part width, part height.
	 * Parts 0 to 7 are the top left corner, top edge, top right corner, left edge, right edge,
	 * bottom left corner, bottom edge and bottom right corner.
	 */
	public static final int frameData[] = {7, 0, 8, 1, 6, 6};

	public static void draw(Graphics g, int data[], int part, int x, int y) {
		int width = data[4];
		int height = data[5];
		g.drawRegion(ImageCache.get(data[0], data[1]), part % data[2] * width, part / data[2] * height,
				width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
