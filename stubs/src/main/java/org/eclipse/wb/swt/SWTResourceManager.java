/*
 * Replaces org.eclipse.wb.swt.SWTResourceManager, the resource cache that
 * Eclipse WindowBuilder generates into projects (no Maven artifact serves it).
 * Only the members the editor calls. Resources are cached and never disposed
 * by the callers.
 */
package org.eclipse.wb.swt;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {

	private static final int MISSING_IMAGE_SIZE = 10;

	private static Map<RGB, Color> _colors = new HashMap<RGB, Color>();
	private static Map<String, Image> _images = new HashMap<String, Image>();
	private static Map<String, Font> _fonts = new HashMap<String, Font>();

	/**
	 * @return the system color of the given SWT.COLOR_* id
	 */
	public static Color getColor(int systemColorID) {
		return Display.getCurrent().getSystemColor(systemColorID);
	}

	public static Color getColor(int r, int g, int b) {
		RGB rgb = new RGB(r, g, b);
		Color color = _colors.get(rgb);
		if (color == null) {
			color = new Color(Display.getCurrent(), rgb);
			_colors.put(rgb, color);
		}
		return color;
	}

	/**
	 * @param path
	 *            class path of the image, relative to clazz (absolute with a
	 *            leading '/')
	 * @return the image, or a placeholder image if it cannot be read
	 */
	public static Image getImage(Class<?> clazz, String path) {
		String key = clazz.getName() + '|' + path;
		Image image = _images.get(key);
		if (image == null) {
			try (InputStream stream = clazz.getResourceAsStream(path)) {
				image = new Image(Display.getCurrent(), stream);
			}
			catch (Exception e) {
				image = getMissingImage();
			}
			_images.put(key, image);
		}
		return image;
	}

	private static Image getMissingImage() {
		Image image = new Image(Display.getCurrent(), MISSING_IMAGE_SIZE, MISSING_IMAGE_SIZE);
		GC gc = new GC(image);
		gc.setBackground(getColor(SWT.COLOR_RED));
		gc.fillRectangle(0, 0, MISSING_IMAGE_SIZE, MISSING_IMAGE_SIZE);
		gc.dispose();
		return image;
	}

	public static Font getFont(String name, int size, int style) {
		String key = name + '|' + size + '|' + style;
		Font font = _fonts.get(key);
		if (font == null) {
			font = new Font(Display.getCurrent(), new FontData(name, size, style));
			_fonts.put(key, font);
		}
		return font;
	}
}
