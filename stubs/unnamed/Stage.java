package unnamed;

/**
 * Stand-in for the game engine's stage, which is not in this source: it only stores what the
 * canvas sets. Scroll values are in 1/1024 pixel.
 */
public final class Stage {

	public static boolean enabled;
	public static int limitX, limitY;
	public static int positionX, positionY;
	public static int scrollX, scrollY;

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public static void setLimits(int x, int y) {
		limitX = x;
		limitY = y;
	}

	public static void setPosition(int x, int y) {
		positionX = x;
		positionY = y;
	}

	public static void setScroll(int x, int y) {
		scrollX = x;
		scrollY = y;
	}
}
