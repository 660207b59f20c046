package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.canvas;
import static unnamed.Host.midlet;
import static unnamed.Host.pixel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The rules that the jobs rest on: key masks, two-line items, frame clipping and row counts. */
public class RulesTest {

	@Before
	public void menu() throws Exception {
		Host.start();
		Host.menu();
	}

	@Test
	public void keysJoinTheirDirectionGroupAndLatchUntilReleased() throws Exception {
		long up = KeyMapper.actionMasks[0];
		long left = KeyMapper.actionMasks[2];
		midlet.hidden = true; // the loop does not flush while the canvas is hidden
		try {
			KeyMapper.flushKeys();
			KeyMapper.pressKeys(0x2000); // key 2 counts as up
			assertEquals(up, KeyMapper.pressedKeys);
			assertEquals(up, KeyMapper.latchedKeys);
			KeyMapper.pressKeys(0x10); // fire while up is held joins the press, not the latch
			assertEquals(up | KeyMapper.actionMasks[4], KeyMapper.pressedKeys);
			KeyMapper.releaseKeys(0x2000);
			KeyMapper.releaseKeys(0x10);
			assertEquals(0, KeyMapper.latchedKeys);
			KeyMapper.flushKeys();
			KeyMapper.pressKeys(-1); // no mask
			assertEquals(0, KeyMapper.pressedKeys);
			// key 4 pressed and released: the latch is cleared, the press stays until the flush
			Host.key('4');
			Host.until(() -> KeyMapper.pressedKeys == left && KeyMapper.latchedKeys == 0);
			GameEngine.state = 1; // a busy engine drops keys
			KeyMapper.pressKeys(0x1);
			GameEngine.state = 5; // and state 5 drops soft keys outside screens 25 and 60
			KeyMapper.pressKeys(0x200000);
			assertEquals(left, KeyMapper.pressedKeys);
		} finally {
			GameEngine.state = -1;
			KeyMapper.flushKeys();
			midlet.hidden = false;
		}
	}

	@Test
	public void twoLineItemsMoveAsOneAndAreHighlightedWhole() throws Exception {
		canvas.setBoxLayout(10, 10, 150, 200, 4, 0x80, 0, 0, 0, null);
		canvas.showOptions(null, null, new String[] {"Aaa", "Bbb\nBbb", "Ccc"}, null, false, 0);
		canvas.moveCursor(0x8);
		assertEquals(1, canvas.getCursorIndex());
		Image image = Host.paint();
		int fontHeight = TextRenderer.getFontHeight(canvas.font);
		for (int line = 0; line < 4; line++) {
			int yellow = 0;
			for (int y = 14 + line * fontHeight; y < 14 + (line + 1) * fontHeight; y++)
				for (int x = 10; x < 160; x++)
					if (pixel(image, x, y) == 0xFFFF00)
						yellow++;
			assertEquals("line " + line, line == 1 || line == 2, yellow > 0);
		}
		canvas.moveCursor(0x8);
		assertEquals(3, canvas.getCursorIndex());
		canvas.moveCursor(0x8);
		assertEquals(3, canvas.getCursorIndex());
		canvas.moveCursor(0x1);
		assertEquals(1, canvas.getCursorIndex());
	}

	@Test
	public void imageFrameDrawsOnlyItsFrameWithinTheClipAndRestoresIt() {
		Image strip = Image.createImage(4, 8);
		Graphics s = strip.getGraphics();
		s.setColor(0xFF0000);
		s.fillRect(0, 0, 4, 4);
		s.setColor(0x00FF00);
		s.fillRect(0, 4, 4, 4);
		Image image = Image.createImage(20, 20);
		Graphics g = image.getGraphics();
		g.setClip(0, 0, 20, 10);
		// frame 1 with its bottom centre at 10, 10 covers x 8 to 11, y 6 to 9
		GameDialogCanvas.drawImageFrame(g, strip, 1, 4, 4, 10, 10, Graphics.BOTTOM | Graphics.HCENTER, false, false);
		assertEquals(0x00FF00, pixel(image, 8, 6));
		assertEquals(0x00FF00, pixel(image, 11, 9));
		assertEquals(0xFFFFFF, pixel(image, 8, 5));
		assertEquals(0xFFFFFF, pixel(image, 12, 9));
		// a frame reaching past the clip is cut at it
		GameDialogCanvas.drawImageFrame(g, strip, 1, 4, 4, 0, 8, Graphics.TOP | Graphics.LEFT, false, false);
		assertEquals(0x00FF00, pixel(image, 0, 9));
		assertEquals(0xFFFFFF, pixel(image, 0, 10));
		assertEquals(0, g.getClipX());
		assertEquals(20, g.getClipWidth());
		assertEquals(10, g.getClipHeight());
	}

	@Test
	public void rowsAreThoseThatFitBetweenThePaddingsOrTwoWithFlag0x200() {
		int fontHeight = TextRenderer.getFontHeight(canvas.font);
		String lines[] = new String[12];
		for (int i = 0; i < lines.length; i++)
			lines[i] = "line " + i;
		int height = 6 * fontHeight - 1 + 2 * 4; // five rows fit, not six
		assertEquals(12 - 5, lastTopLine(height, 0, lines, 0x8));
		assertEquals(12 - 2, lastTopLine(height, 0x200, lines, 0x4));
		assertEquals(0, lastTopLine(height, 0, new String[] {"a", "b", "c"}, 0x8));
	}

	/** The top line where a scrolling list stops. */
	private static int lastTopLine(int height, int flags, String lines[], long nextKey) {
		canvas.setBoxLayout(0, 0, 150, height, 4, 0x80 | flags, 0, 0, 0, null);
		canvas.showOptions(null, null, lines, null, true, 0);
		for (int i = 0; i < lines.length; i++)
			canvas.moveCursor(nextKey);
		return canvas.getCursorIndex();
	}
}
