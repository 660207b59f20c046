/*
 * Builds a resource path from the id and variant, then returns the Image stored under it, or loads
 * and stores it on the first request.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Images by id and variant, loaded once from /images/ID_VARIANT.png and kept.
 */
public final class ImageCache {

	private static final Hashtable images = new Hashtable();

	public static Image get(int id, int variant) {
		String name = "/images/" + id + "_" + variant + ".png";
		Image image = (Image) images.get(name);
		if (image == null) {
			try {
				image = Image.createImage(name);
			} catch (IOException e) {
				// A missing or unreadable image stops the caller with the path as the message.
				throw new RuntimeException(name);
			}
			images.put(name, image);
		}
		return image;
	}
}
