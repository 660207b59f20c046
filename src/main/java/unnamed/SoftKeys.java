package unnamed;

import javax.microedition.lcdui.Command;

/**
 * The soft key codes and the pair of commands shown on the soft key bar.
 */
public final class SoftKeys {

	/** Key codes of the left and right soft keys. */
	public static int firstKeyCode = -6;
	public static int secondKeyCode = -7;

	/** Modes: 0 no commands, then Select and Exit, Back, Menu. */
	public static final int MODE_SELECT_EXIT = 1;
	public static final int MODE_BACK = 2;
	public static final int MODE_MENU = 3;

	/** TextTable ids of each mode's first and second command labels; -1 for none. */
	private static final int labels[][] = {{-1, -1}, {0x70, 0x71}, {0x72, -1}, {0x73, -1}};

	/** 0: the first command on the left, else the two swap sides. */
	public static int order;
	public static int mode;

	private static Command first;
	private static Command second;

	/** Stores order and mode, sets the mode's commands and has the soft key bar repainted. */
	public static void apply(int order, int mode) {
		SoftKeys.order = order;
		SoftKeys.mode = mode;
		Globals.canvas.removeCommand(first);
		Globals.canvas.removeCommand(second);
		first = command(labels[mode][0]);
		second = command(labels[mode][1]);
		Globals.canvas.addCommand(first);
		Globals.canvas.addCommand(second);
	}

	private static Command command(int label) {
		return label < 0 ? null : new Command(TextTable.get(label), Command.SCREEN, 1);
	}

	public static Command getFirstCommand() {
		return first;
	}

	public static Command getSecondCommand() {
		return second;
	}
}
