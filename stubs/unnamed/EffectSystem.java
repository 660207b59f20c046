package unnamed;

/**
 * Stand-in for the game engine's effect system, which is not in this source: it keeps the slot
 * count and counts ticks.
 */
public final class EffectSystem {

	public static int slots;
	public static int ticks;

	public static void init(int n) {
		slots = n;
		ticks = 0;
	}

	public static void tick() {
		ticks++;
	}
}
