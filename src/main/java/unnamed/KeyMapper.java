package unnamed;

/**
 * Collects key presses as bit masks until flushKeys hands them over as pendingKeys.
 */
public final class KeyMapper {

  	private static Object lock = new Object();
	/** Keys collected at the last flush. */
	public static long pendingKeys;
	/** Direction key mask that is held down; cleared on release. */
	public static long latchedKeys;
	/** Keys pressed since the last flush. */
	public static long pressedKeys;

	/** Maps key codes and game actions to mask values. */
	private static long keyCodeMasks[] = {
        -1,
        (1L << 0), (1L << 1),
        -1, -1,
        (1L << 2), (1L << 3),
        -1,
        (1L << 4), (1L << 5), (1L << 6), (1L << 7), (1L << 8),
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        (1L << 9),
        -1, -1, -1, -1, -1, -1,
        (1L << 10),
        -1, -1, -1, -1, -1,
        (1L << 11), (1L << 12), (1L << 13), (1L << 14), (1L << 15),
        (1L << 16), (1L << 17), (1L << 18), (1L << 19), (1L << 20),
        -1, -1
		};

	/** Direction and fire masks, each joining a game action with its number key. */
	public static final long actionMasks[] = {
		0x00000001L | 0x00002000L, // up or key 2
		0x00000008L | 0x00080000L, // down or key 8
		0x00000002L | 0x00008000L, // left or key 4
		0x00000004L | 0x00020000L, // right or key 6
		0x00000010L | 0x00010000L};// fire or key 5

	public static final long navMask =
		(actionMasks[0]
		|actionMasks[1]
		|actionMasks[2]
		|actionMasks[3]);

	/**
	 * Converts a key code to the corresponding key mask. Negative key codes
	 * are converted to their game action first.
	 */
	public static final long keyCodeToMask(int key) {
		long mask = -1;
		// Soft keys are checked before negative codes are converted, so they never reach
		// getGameAction.
		if (key == SoftKeys.firstKeyCode)
			return 0x00200000;
		if (key == SoftKeys.secondKeyCode)
			return 0x00400000;

		if (key<0) {
			key = Globals.canvas.getGameAction(key);
		}
		// Out-of-range codes give -1, ignored by pressKeys and releaseKeys as not positive. Game
		// actions up, left, right, down, fire map to bits 0 to 4, '#' bit 9, '*' bit 10, digits
		// bits 11 to 20.
		if (key < keyCodeMasks.length && key>-1) {
			mask = keyCodeMasks[key];
		}
		return mask;
	}

	// replaces the mask by the last direction group it touches
	private static long prioritizeMask(long mask) {
		// Later checks win: fire over right, left, down, up, e.g. up plus fire gives the fire
		// mask; a mask in no group is returned unchanged.
		long group = actionMasks[0];
		if ((mask & group) != 0)
			mask = group;
		group = actionMasks[1];
		if ((mask & group) != 0)
			mask = group;
		group = actionMasks[2];
		if ((mask & group) != 0)
			mask = group;
		group = actionMasks[3];
		if ((mask & group) != 0)
			mask = group;
		group = actionMasks[4];
		if ((mask & group) != 0)
			mask = group;
		return mask;
	}

	/**
	 * Locks this key map and adds the given key code to it.
	 * 
	 * @param keyMask
	 *            Key mask to add. If specifying keys as integer values instead
	 *            of masks, they must be passed through keyCodeToMask.
	 */
	public static final void pressKeys(long keyMask) {
		if (GameEngine.state == 1) {
			return;
		}
		if (GameEngine.state == 5 && (keyMask == 0x00200000||keyMask==0x00400000)
				&& Globals.midlet.screen!=60 && Globals.midlet.screen!=25 ) {
			return;
		}
		if (keyMask > 0) {
			keyMask = prioritizeMask(keyMask);
			synchronized (lock) {
				pressedKeys |= keyMask;
				// A direction press becomes the latched mask; other keys leave the latch as it is.
				if ((keyMask & navMask) != 0) {
					latchedKeys = keyMask;
				}
			}
            Globals.midlet.wakeUp();
		}
	}
	/**
	 * Releases the given key mask from the key map.
	 * 
	 * @param keyMask
	 *            Key mask to release. If specifying keys as integer values
	 *            instead of masks, they must be passed through keyCodeToMask.
	 */
	public static final void releaseKeys(long keyMask) {
		if (keyMask > 0) {
			if ((keyMask & navMask) != 0) {
				synchronized(lock) {
					// Releasing clears only the latch; pressedKeys keeps the press until the next
					// flush so short taps are not lost.
					latchedKeys &= ~prioritizeMask(keyMask);
				}
			}
		}
	}

	public static final void flushKeys()
	{
            synchronized(lock) {
                // Swapped under the lock so a press cannot land between the copy and the clear.
                pendingKeys = pressedKeys;
                pressedKeys = 0;
            }
        }
}
