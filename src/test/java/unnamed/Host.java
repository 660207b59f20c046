package unnamed;

import com.sorrent.game.GameMIDletIce2;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's headless host on the handset stand-in, with the debug
 * keys on, and drives it as the host does.
 */
final class Host {

	static GameMIDletIce2 midlet;
	static GameDialogCanvas canvas;
	/** The screen and the picture right after the start. */
	static int firstScreen;
	static Image firstImage;

	static synchronized void start() throws Exception {
		if (midlet != null)
			return;
		Headless.main(new String[] {"--device", "handset/device.xml", "--appclassloader", "system",
				"--propertiesjad", "debug.jad", "com.sorrent.game.GameMIDletIce2"});
		until(() -> Globals.midlet != null && Globals.midlet.screen == GameMIDletIce2.SCREEN_TITLE);
		midlet = Globals.midlet;
		canvas = (GameDialogCanvas) Globals.canvas;
		firstScreen = midlet.screen;
		firstImage = paint();
	}

	static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(2);
		}
	}

	/** Waits until the loop has been round once in full. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 2; i++) {
			long time = midlet.lastUpdateTime;
			until(() -> midlet.lastUpdateTime != time);
		}
	}

	/** Presses and releases a key through the host's display, as its keyboard does. */
	static void key(int keyCode) {
		DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
	}

	/** Presses a key and waits until the loop has handled it. */
	static void press(int keyCode) throws InterruptedException {
		key(keyCode);
		settle();
	}

	/** Shows the menu, whatever the screen. */
	static void menu() throws InterruptedException {
		GameEngine.state = -1;
		midlet.setScreen(GameMIDletIce2.SCREEN_MENU);
		settle();
	}

	/** Paints the canvas into a new image on the host's event thread, between its own paints. */
	static Image paint() {
		Image image = Image.createImage(canvas.screenWidth, canvas.screenHeight);
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(() -> {
			canvas.paint(image.getGraphics());
			done.countDown();
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		return image;
	}

	static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static int pixel(Image image, int x, int y) {
		int rgb[] = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
