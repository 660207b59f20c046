package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in fonts made of a MIDP Font, a text colour and an outline colour. Drawing goes to
 * the Graphics given to begin until end.
 */
public final class TextRenderer {

	private static final Vector fonts = new Vector();
	private static final Vector colors = new Vector();
	private static Graphics graphics;
	private static int current;

	/** Returns the handle of a new font; face, style and size are Font values, the colours ARGB. */
	public static int createFont(int face, int style, int size, int color, int outlineColor) {
		fonts.addElement(Font.getFont(face, style, size));
		colors.addElement(new int[] {color, outlineColor});
		return fonts.size() - 1;
	}

	private static Font font(int font) {
		return (Font) fonts.elementAt(font);
	}

	public static int getFontHeight(int font) {
		return font(font).getHeight();
	}

	public static int stringWidth(int font, String s) {
		return font(font).stringWidth(s);
	}

	public static void begin(Graphics g) {
		graphics = g;
	}

	public static void end() {
		graphics = null;
	}

	public static void setFont(int font) {
		current = font;
	}

	/** Draws s at x, y with a Graphics anchor, outlined one pixel round in the outline colour. */
	public static void drawString(String s, int x, int y, int anchor) {
		int color[] = (int[]) colors.elementAt(current);
		graphics.setFont(font(current));
		graphics.setColor(color[1]);
		graphics.drawString(s, x - 1, y, anchor);
		graphics.drawString(s, x + 1, y, anchor);
		graphics.drawString(s, x, y - 1, anchor);
		graphics.drawString(s, x, y + 1, anchor);
		graphics.setColor(color[0]);
		graphics.drawString(s, x, y, anchor);
	}

	/** Breaks text at newlines, and at spaces into lines no wider than width where a word allows. */
	public static String[] wrap(int font, String text, int width) {
		Font f = font(font);
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int start = 0;
		while (start <= text.length()) {
			int end = start;
			while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n')
				end++;
			String word = text.substring(start, end);
			if (line.length() > 0 && f.stringWidth(line.toString() + ' ' + word) > width) {
				lines.addElement(line.toString());
				line.setLength(0);
			}
			if (line.length() > 0)
				line.append(' ');
			line.append(word);
			if (end == text.length() || text.charAt(end) == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
			}
			start = end + 1;
		}
		String result[] = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
