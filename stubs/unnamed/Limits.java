package unnamed;

/**
 * Stand-in for the game engine's limits, which are not in this source.
 */
public final class Limits {

	public static final int values[] = new int[2];
}
