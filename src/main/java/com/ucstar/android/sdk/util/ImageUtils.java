/*
 * Converts AWT images to SWT ImageData and scales ImageData, both producing new data and leaving
 * the input unchanged.
 */
package com.ucstar.android.sdk.util;

import java.awt.image.BufferedImage;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

public class ImageUtils {

	/**
	 * A 24-bit SWT copy of the image, with its alpha when it has one.
	 */
	public static ImageData convertToSWTEx(BufferedImage image) {
		int width = image.getWidth();
		int height = image.getHeight();
		// The masks match the low 24 bits of the ARGB int from getRGB, so each pixel is copied
		// without reordering channels.
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		boolean alpha = image.getColorModel().hasAlpha();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int argb = image.getRGB(x, y);
				data.setPixel(x, y, argb & 0xFFFFFF);
				if (alpha) {
					// The unsigned shift leaves the alpha byte as 0 to 255, never negative.
					data.setAlpha(x, y, argb >>> 24);
				}
			}
		}
		return data;
	}

	/**
	 * The data scaled by the factor, at least one pixel each way.
	 */
	public static ImageData resize(ImageData data, float scale) {
		// Rounding can give zero for small images, hence the floor of one. For example, width 2 at
		// scale 0.2 rounds 0.4 down to 0 and becomes 1.
		return data.scaledTo(Math.max(1, Math.round(data.width * scale)), Math.max(1, Math.round(data.height * scale)));
	}
}
