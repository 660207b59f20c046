/*
 * Drives the running MIDlet through Host: each test goes to the menu, presses keys through the
 * host's display and waits for the loop to handle them, then checks the screen, the canvas cursor
 * and fields, the engine state and pixels of a fresh paint. The MIDlet is started once and its
 * static state is shared, so every test begins from Host.menu and puts back what it changes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.canvas;
import static unnamed.Host.midlet;
import static unnamed.Host.paint;
import static unnamed.Host.pixel;
import static unnamed.Host.press;

import com.sorrent.game.GameMIDletIce2;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of the MIDlet, driven through its canvas as the host drives it. */
public class GameMIDletIce2Test {

	/**
	 * Key codes as the host sends them: negative numbers for the arrows, fire and the soft keys,
	 * and digits and symbols as their characters.
	 */
	static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	/**
	 * Colours are compared as RGB, since pixel masks off the alpha.
	 */
	static final int BAR = 0x065E7B;
	static final int WHITE = 0xFFFFFF;

	@BeforeClass
	public static void start() throws Exception {
		Host.start();
	}

	@Test
	public void startShowsTheTitleAndItsSplashOnTheFullScreen() {
		assertEquals(GameMIDletIce2.SCREEN_TITLE, Host.firstScreen);
		assertEquals(176, canvas.getWidth());
		assertEquals(240, canvas.screenHeight);
		// The splash is centred at half of 176 by 240, so its middle is checked against a corner
		// outside it.
		assertEquals(WHITE, pixel(Host.firstImage, 88, 120));
		assertEquals(0, pixel(Host.firstImage, 2, 2));
	}

	@Test
	public void keyCodesBecomeMasks() {
		// Each code pairs with the mask at the same index; 13 and 100 have no mask and map to -1.
		int codes[] = {UP, DOWN, -3, -4, FIRE, '2', '4', '5', '6', '8', LEFT_SOFT, RIGHT_SOFT, '*', '#', 13, 100};
		long masks[] = {0x1, 0x8, 0x2, 0x4, 0x10, 0x2000, 0x8000, 0x10000, 0x20000, 0x80000, 0x200000, 0x400000,
				0x400, 0x200, -1, -1};
		for (int i = 0; i < codes.length; i++)
			assertEquals("key code " + codes[i], masks[i], KeyMapper.keyCodeToMask(codes[i]));
	}

	@Test
	public void menuCursorMovesStopsAtTheEndsAndSelectOpensTheItem() throws Exception {
		Host.menu();
		assertEquals(0, canvas.getCursorIndex());
		// The cursor is clamped: UP on item 0 and DOWN on item 1, the last of two, leave it where
		// it is.
		press(UP);
		assertEquals(0, canvas.getCursorIndex());
		press(DOWN);
		assertEquals(1, canvas.getCursorIndex());
		press(DOWN);
		assertEquals(1, canvas.getCursorIndex());
		// The left soft key selects like fire, and item 1 opens help.
		press(LEFT_SOFT);
		assertEquals(GameMIDletIce2.SCREEN_HELP, midlet.screen);
	}

	@Test
	public void helpIsWrappedToTheBoxScrollsAndBackReturns() throws Exception {
		Host.menu();
		press(DOWN);
		press(FIRE);
		assertEquals(GameMIDletIce2.SCREEN_HELP, midlet.screen);
		// tLines is private and read by reflection; each wrapped line must fit the box width less
		// both paddings and 5 more pixels.
		String lines[] = (String[]) Host.field(canvas, "tLines");
		for (int i = 0; i < lines.length; i++)
			assertTrue(lines[i], TextRenderer.stringWidth(canvas.font, lines[i]) <= canvas.boxWidth - 2 * canvas.padding - 5);
		// Joining the lines with spaces must give the text with its newlines as spaces, so
		// wrapping neither drops nor adds a word.
		assertEquals(TextTable.get(0x77).replace('\n', ' '), String.join(" ", lines));
		String paragraphs[] = TextTable.get(0x77).split("\n");
		assertEquals(5, paragraphs.length);
		// The first 12 characters of each paragraph must begin some line, so each newline starts a
		// new line.
		for (String paragraph : paragraphs) // each starts a line
			assertTrue(paragraph, Arrays.stream(lines).anyMatch(line -> line.startsWith(paragraph.substring(0, 12))));
		// No white arrow shows above the box at first; after one DOWN the text has scrolled and
		// the up arrow is drawn.
		assertNotEquals(WHITE, pixel(paint(), canvas.boxX, canvas.boxY - 2));
		press(DOWN);
		assertEquals(1, canvas.getCursorIndex());
		assertEquals("up arrow", WHITE, pixel(paint(), canvas.boxX, canvas.boxY - 2));
		press(LEFT_SOFT);
		assertEquals(GameMIDletIce2.SCREEN_MENU, midlet.screen);
	}

	@Test
	public void softKeyLabelsStandLeftAndRightAndSwapWithOrder() throws Exception {
		Host.menu();
		int y = canvas.screenHeight - 1;
		int select = TextRenderer.stringWidth(canvas.commandFont, "SELECT") + 6;
		int exit = TextRenderer.stringWidth(canvas.commandFont, "EXIT") + 6;
		// For each order the bar colour must reach from each edge to the label width plus 6 and no
		// further, so order 1 puts EXIT on the left.
		for (int order = 0; order < 2; order++) {
			SoftKeys.order = order;
			try {
				int left = order == 0 ? select : exit;
				int right = order == 0 ? exit : select;
				Image image = paint();
				assertEquals(BAR, pixel(image, left - 1, y));
				assertNotEquals(BAR, pixel(image, left, y));
				assertEquals(BAR, pixel(image, canvas.screenWidth - right, y));
				assertNotEquals(BAR, pixel(image, canvas.screenWidth - right - 1, y));
			} finally {
				// order is static and shared, so it is put back even when an assertion fails.
				SoftKeys.order = 0;
			}
		}
	}

	@Test
	public void playRunsTheEngineAndTheSoftKeyBarSlidesOut() throws Exception {
		Host.menu();
		press(FIRE);
		assertEquals(GameMIDletIce2.SCREEN_GAME, midlet.screen);
		assertEquals(0, GameEngine.state);
		Image image = paint();
		// The engine fills the screen with 0x103060 while the bar still covers the bottom row at
		// first.
		assertEquals(0x103060, pixel(image, 88, 150));
		assertEquals(BAR, pixel(image, 1, canvas.screenHeight - 1));
		// The bar slides away over time, so the test polls for up to five seconds until the bottom
		// row changes.
		Host.until(() -> pixel(paint(), 1, canvas.screenHeight - 1) != BAR);
		press(LEFT_SOFT);
		assertEquals(GameMIDletIce2.SCREEN_MENU, midlet.screen);
		// The left soft key leaves the game and sets the engine state back to -1.
		assertEquals(-1, GameEngine.state);
	}

	@Test
	public void hiddenCanvasPausesUntilStarThenTheEngineAndTheSoundGoOn() throws Exception {
		Host.menu();
		press(FIRE);
		assertNotNull(midlet.player);
		// Pausing the MIDlet hides the canvas: the engine clock stops, the player is closed and
		// the bar is gone, and text is drawn on the row half a font height above 120.
		MIDletBridge.getMIDletAccess(midlet).pauseApp(); // as the host does when its window is minimised
		assertTrue(GameDialogCanvas.paused);
		assertTrue(GameEngine.pausedAt >= 0);
		assertNull(midlet.player);
		Image image = paint();
		assertEquals(0, pixel(image, 1, canvas.screenHeight - 1));
		boolean text = false;
		for (int x = 0; x < canvas.screenWidth; x++)
			text |= pixel(image, x, 120 - TextRenderer.getFontHeight(canvas.font) / 2) == WHITE;
		assertTrue("pause text", text);
		// The sound restarts on another thread, so the test waits for a player before it checks
		// the rest.
		Host.key('*');
		Host.until(() -> midlet.player != null); // the sound plays again
		assertFalse(GameDialogCanvas.paused);
		assertFalse(midlet.hidden);
		assertEquals(-1, GameEngine.pausedAt);
		Host.settle();
		press(LEFT_SOFT);
		assertEquals(GameMIDletIce2.SCREEN_MENU, midlet.screen);
	}

	@Test
	public void debugKeysRaiseTheProgressAndEndTheLevel() throws Exception {
		// debug.jad sets Debug-Mode to true, which turns on the '0' and '#' keys.
		assertTrue(GameMIDletIce2.debugMode);
		Host.menu();
		press(FIRE);
		int progress = GameEngine.progress;
		boolean flag = GameEngine.debugFlag;
		// '0' adds 8 to progress and flips debugFlag, and '#' ends the level, which is state 3.
		press('0');
		assertEquals(progress + 8, GameEngine.progress);
		assertEquals(!flag, GameEngine.debugFlag);
		press('#');
		assertTrue(GameEngine.isFinished());
		press(LEFT_SOFT);
		assertEquals(GameMIDletIce2.SCREEN_MENU, midlet.screen);
	}
}
