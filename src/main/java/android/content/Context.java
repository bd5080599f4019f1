/*
 * Maps resource ids from R to files in the working folder. nameOf finds, by reflection, the R
 * field whose value equals the id, and that field name becomes either a key in strings.properties
 * or a PNG under drawable. Images are cached per id and are loaded again only when missing or
 * disposed.
 */
package android.content;

import com.ralbenor.ucstar.R;
import com.ralbenor.ucstar.config.preference.DefaultConfig;
import com.ralbenor.ucstar.ui.UcImage;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Resolves the ids of com.ralbenor.ucstar.R to the resources in the working folder.
 */
public class Context {

	/**
	 * Keyed by resource id. A disposed entry stays in the map until the next getImage call for
	 * that id replaces it.
	 */
	private final Map<Integer, Image> images = new HashMap<Integer, Image>();

	/**
	 * The string of the id's name in strings.properties (UTF-8), or null when it has none.
	 */
	public String getString(int id) {
		// The properties file is read again on every call. An id with no R.string field throws
		// from nameOf before any lookup happens.
		return DefaultConfig.load("strings.properties").getProperty(nameOf(R.string.class, id));
	}

	/**
	 * drawable/&lt;name&gt;.png, loaded once per id and shared by every caller.
	 */
	public Image getImage(int id) {
		Image image = images.get(id);
		if (image == null || image.isDisposed()) {
			image = new UcImage().loadImage(Display.getCurrent(),
					System.getProperty("user.dir") + "/drawable/" + nameOf(R.drawable.class, id) + ".png");
			images.put(id, image);
		}
		return image;
	}

	private static String nameOf(Class<?> type, int id) {
		for (Field field : type.getFields()) {
			try {
				// getInt(null) reads the static value, so R.drawable.logo yields "logo" and
				// getImage loads drawable/logo.png.
				if (field.getInt(null) == id) {
					return field.getName();
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		// An id that matches no field is rejected; for example, 255 is reported as 0xff.
		throw new IllegalArgumentException("No resource with id 0x" + Integer.toHexString(id));
	}
}
