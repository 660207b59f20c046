package unnamed;

import com.sorrent.game.GameMIDletIce2;

import javax.microedition.lcdui.Canvas;

/**
 * The running MIDlet and its canvas, set by the MIDlet when it starts.
 */
public final class Globals {

	public static Canvas canvas;
	public static GameMIDletIce2 midlet;
}
