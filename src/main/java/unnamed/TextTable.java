/*
 * Reads the whole resource once, on the first get, into a table keyed by Integer id; later gets
 * only look it up, and an id absent from the file gives null.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Strings by id from the UTF-8 resource /text.txt: one "id=text" a line, the id in hex, "\n" in
 * the text for a line break.
 */
public final class TextTable {

	private static Hashtable strings;

	public static String get(int id) {
		if (strings == null)
			strings = load();
		return (String) strings.get(new Integer(id));
	}

	private static Hashtable load() {
		Hashtable table = new Hashtable();
		StringBuffer text = new StringBuffer();
		try {
			InputStream in = TextTable.class.getResourceAsStream("/text.txt");
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			for (int c = reader.read(); c != -1; c = reader.read())
				text.append((char) c);
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String all = text.toString();
		int start = 0;
		while (start < all.length()) {
			int end = all.indexOf('\n', start);
			if (end < 0)
				end = all.length();
			String line = all.substring(start, end).trim();
			int split = line.indexOf('=');
			// A split above 0 skips blank lines and lines with nothing before the '='.
			if (split > 0) {
				StringBuffer value = new StringBuffer();
				for (int i = split + 1; i < line.length(); i++) {
					char c = line.charAt(i);
					// A backslash followed by n becomes one line break; any other backslash is
					// kept as it is.
					if (c == '\\' && i + 1 < line.length() && line.charAt(i + 1) == 'n') {
						c = '\n';
						i++;
					}
					value.append(c);
				}
				// The id is hex, so a line starting 77= is stored under 0x77; an id that is not
				// hex throws NumberFormatException.
				table.put(new Integer(Integer.parseInt(line.substring(0, split), 16)), value.toString());
			}
			start = end + 1;
		}
		return table;
	}
}
