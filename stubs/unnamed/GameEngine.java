package unnamed;

import com.sorrent.game.GameMIDletIce2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the game's engine (levels and play), which is not in this source. It keeps the
 * state, level and progress that the canvas and the MIDlet use and a clock that pause and resume
 * stop and restart, and paints the loaded level, the progress and the time played as text.
 */
public final class GameEngine {

	/** -1 no game running, 0 playing, 1 busy, 3 level over, 5 soft keys only on screens 25 and 60. */
	public static int state = -1;
	public static int level;
	public static int progress;
	public static int redrawFrames;
	public static boolean debugFlag;
	public static boolean softKeysHidden;

	private static int loadedLevel = -1;
	private static long clockStart;
	/** When the clock was stopped, or -1 while it runs. */
	static long pausedAt = -1;

	public static boolean isFinished() {
		return state == 3;
	}

	public static int getResumeScreen() {
		return GameMIDletIce2.SCREEN_GAME;
	}

	/** Loads level n and starts its clock again; level is left as it is. */
	public static void loadLevel(int n) {
		loadedLevel = n;
		clockStart = pausedAt < 0 ? System.currentTimeMillis() : pausedAt;
	}

	public static void setProgress(int p) {
		progress = p;
	}

	public static void pause() {
		if (pausedAt < 0)
			pausedAt = System.currentTimeMillis();
	}

	public static void resume() {
		if (pausedAt >= 0) {
			clockStart += System.currentTimeMillis() - pausedAt;
			pausedAt = -1;
		}
	}

	public static void paint(Graphics g) {
		Canvas canvas = Globals.canvas;
		int width = canvas.getWidth();
		long time = (pausedAt < 0 ? System.currentTimeMillis() : pausedAt) - clockStart;
		g.setClip(0, 0, width, canvas.getHeight());
		g.setColor(0x103060);
		g.fillRect(0, 0, width, canvas.getHeight());
		g.setColor(0xFFFFFF);
		String lines[] = {"Level " + loadedLevel, "Progress " + progress, "Time " + time / 1000 + " s",
				isFinished() ? "Level over" : ""};
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], width >> 1, 60 + 20 * i, Graphics.TOP | Graphics.HCENTER);
	}
}
