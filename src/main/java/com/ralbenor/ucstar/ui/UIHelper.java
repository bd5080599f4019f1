/*
 * Image helpers for screens with different zoom levels.
 */
package com.ralbenor.ucstar.ui;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageDataProvider;

public class UIHelper {

	/**
	 * Image data made for one zoom level, handed out scaled to the zoom SWT asks for.
	 */
	public static class AutoScaleImageDataProvider implements ImageDataProvider {
		private final ImageData data;
		private final int zoom;

		public AutoScaleImageDataProvider(Device device, ImageData data, int zoom) {
			this.data = data;
			this.zoom = zoom;
		}

		@Override
		public ImageData getImageData(int zoom) {
			if (zoom == this.zoom) {
				return data;
			}
			// Scales by the ratio of the zooms with integer division, with each side kept at one
			// pixel or more. For example, 32x32 made at 100 and asked at 150 gives 48x48, and
			// asked at 1 gives 1x1.
			return data.scaledTo(Math.max(1, data.width * zoom / this.zoom), Math.max(1, data.height * zoom / this.zoom));
		}
	}
}
