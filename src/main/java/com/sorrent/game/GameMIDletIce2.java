package com.sorrent.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import unnamed.GameDialogCanvas;
import unnamed.GameEngine;
import unnamed.Globals;
import unnamed.ImageCache;
import unnamed.KeyMapper;
import unnamed.SoftKeys;
import unnamed.Stage;
import unnamed.TextTable;

/**
 * The game MIDlet: creates the canvas, runs the loop that hands keys on, scrolls and repaints, and
 * shows the title, menu, help and game screens.
 */
public class GameMIDletIce2 extends MIDlet implements Runnable {

	public static final int SCREEN_TITLE = 8;
	public static final int SCREEN_MENU = 10;
	public static final int SCREEN_HELP = 11;
	public static final int SCREEN_GAME = 12;

	/** Sound resource of the title music. */
	private static final int SOUND_TITLE = 0;

	public static boolean skipPause;
	/** The debug keys '#' and '0'; on when the MIDlet property Debug-Mode is "true". */
	public static boolean debugMode;

	public int screen = -1;
	public long lastPaintTime = -1;
	public long lastUpdateTime = -1;
	/** No keys are handled and nothing is repainted while the canvas is hidden. */
	public boolean hidden;
	public boolean resumePending;
	public int idleTime;
	/** 0 to 2: sounds play. */
	public int soundState;
	/** The sound playing, or to play again after the pause screen; -1 for none. */
	public int currentSound = -1;
	public Player player;

	private GameDialogCanvas canvas;
	private boolean running;

	protected void startApp() {
		if (canvas != null) {
			canvas.repaint();
			return;
		}
		debugMode = "true".equals(getAppProperty("Debug-Mode"));
		Globals.midlet = this;
		canvas = new GameDialogCanvas(this);
		Globals.canvas = canvas;
		canvas.setupFont(false);
		running = true;
		new Thread(this).start();
		canvas.activate();
	}

	/** The host pauses the MIDlet where a handset would hide the canvas. */
	protected void pauseApp() {
		canvas.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
		wakeUp();
		onHide();
	}

	public synchronized void wakeUp() {
		notify();
	}

	/** The loop: waits for wakeUp or the next frame, hands the keys on and repaints. */
	public void run() {
		while (running) {
			synchronized (this) {
				try {
					wait(50);
				} catch (InterruptedException e) {
				}
			}
			long now = System.currentTimeMillis();
			int elapsed = lastUpdateTime == -1 ? 0 : (int) (now - lastUpdateTime);
			lastUpdateTime = now;
			if (hidden)
				continue;
			KeyMapper.flushKeys();
			long keys = KeyMapper.pendingKeys;
			if (keys != 0) {
				if (canvas.dialogVisible) {
					canvas.moveCursor(keys);
					if ((keys & 0x600000) != 0)
						handleKey(keys & 0x600000);
				} else
					handleKey(keys);
			}
			canvas.scrollText(elapsed);
			canvas.updateEffects();
			canvas.repaint();
			lastPaintTime = now;
		}
	}

	/** Soft key masks: 0x200000 the first command (or fire), 0x400000 the second. */
	public void handleKey(long mask) {
		switch (screen) {
			case SCREEN_TITLE:
				setScreen(SCREEN_MENU);
				break;
			case SCREEN_MENU:
				if ((mask & 0x200000) != 0) {
					setScreen(canvas.getCursorIndex() == 0 ? GameEngine.getResumeScreen() : SCREEN_HELP);
				} else if ((mask & 0x400000) != 0) {
					destroyApp(true);
					notifyDestroyed();
				}
				break;
			case SCREEN_HELP:
				if ((mask & 0x200000) != 0)
					setScreen(SCREEN_MENU);
				break;
			case SCREEN_GAME:
				if ((mask & 0x200000) != 0) {
					GameEngine.state = -1;
					setScreen(SCREEN_MENU);
				}
				break;
		}
	}

	/** Each screen sets SoftKeys.mode; the canvas applies it when it resets the dialog. */
	public void setScreen(int s) {
		screen = s;
		switch (s) {
			case SCREEN_TITLE:
				canvas.clearMessage();
				canvas.showCentered(4);
				canvas.resetAnimation();
				playSound(SOUND_TITLE, 0);
				break;
			case SCREEN_MENU:
				SoftKeys.mode = SoftKeys.MODE_SELECT_EXIT;
				canvas.showBox(24, 18, false, 0, 0, 0);
				canvas.showOptions(TextTable.get(0x76), null, new String[] {TextTable.get(0x74), TextTable.get(0x75)},
						null, false, 0);
				break;
			case SCREEN_HELP:
				SoftKeys.mode = SoftKeys.MODE_BACK;
				canvas.showBox(24, 8, true, 0, 0, 0);
				canvas.showMessage(TextTable.get(0x75), null, TextTable.get(0x77), 0);
				break;
			case SCREEN_GAME:
				SoftKeys.mode = SoftKeys.MODE_MENU;
				canvas.resetDialog();
				canvas.softKeyCounter = 0;
				GameEngine.loadLevel(GameEngine.level);
				GameEngine.state = 0;
				canvas.showMenu();
				break;
		}
	}

	/** The screen's own content under the dialog: on menus, the backdrop moved by the stage's scroll. */
	public void paintScreen(Graphics g) {
		if (screen == SCREEN_MENU || screen == SCREEN_HELP) {
			int width = canvas.screenWidth;
			int height = canvas.screenHeight;
			g.setClip(0, 0, width, height);
			g.setColor(0x000000);
			g.fillRect(0, 0, width, height);
			g.setColor(0x203048);
			for (int x = -((Stage.scrollX >> 10) % 32); x < width; x += 32)
				g.fillRect(x, 0, 16, height);
		}
	}

	public void paintSplash(Graphics g) {
		g.drawImage(ImageCache.get(4, 0), canvas.screenWidth >> 1, canvas.screenHeight >> 1,
				Graphics.HCENTER | Graphics.VCENTER);
	}

	/** Stops the sound; currentSound stays, to be played again when the pause screen is left. */
	public void onHide() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	/** Plays sound resource id n times, endlessly for 0, in sound states 0 to 2. */
	public void playSound(int id, int n) {
		if (soundState < 0 || soundState > 2)
			return;
		onHide();
		currentSound = id;
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream("/sounds/" + id + ".wav"), "audio/x-wav");
			player.setLoopCount(n > 0 ? n : -1);
			player.start();
		} catch (Exception e) {
			// without an audio device the game goes on silent
		}
	}
}
