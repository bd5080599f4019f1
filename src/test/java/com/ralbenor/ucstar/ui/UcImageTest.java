/*
 * Checks that UcImage.loadImage picks the @2x file beside the named one when the device zoom is
 * above 100%. Without such a file, SWT scales the named one. Widths are read back at a chosen
 * zoom, with the device zoom reset to 100 afterwards.
 */
package com.ralbenor.ucstar.ui;

import static com.ralbenor.ucstar.TestSupport.display;
import static com.ralbenor.ucstar.TestSupport.ui;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.internal.DPIUtil;
import org.junit.Test;

/**
 * UcImage.loadImage: above 100% zoom the @2x file beside the named one, when there is one.
 */
public class UcImageTest {

	static String png(File dir, String name, int size) throws Exception {
		File file = new File(dir, name);
		// A blank size-by-size RGB PNG; only its width matters here.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getPath();
	}

	/** Width of the pixels SWT gives for the zoom, of the image loaded at the device zoom. */
	static int width(int deviceZoom, String path, int zoom) throws Exception {
		return ui(() -> {
			// The device zoom is changed on the UI thread and restored to 100 in finally, so later
			// checks start from 100%.
			DPIUtil.setDeviceZoom(deviceZoom);
			try {
				Image image = new UcImage().loadImage(display(), path);
				int width = image.getImageData(zoom).width;
				// Disposed once the width is read, since each check loads a new image.
				image.dispose();
				return width;
			} finally {
				DPIUtil.setDeviceZoom(100);
			}
		});
	}

	@Test
	public void theHighResolutionFileIsUsedAboveHundredPercent() throws Exception {
		File dir = Files.createTempDirectory("images").toFile();
		String both = png(dir, "both.png", 10);
		png(dir, "both@2x.png", 40);
		String single = png(dir, "single.png", 12);
		// At 100% the 10 px file is used as is.
		assertEquals(10, width(100, both, 100));
		assertEquals(40, width(200, both, 200));
		// Without an @2x file, the named file, scaled up by SWT.
		assertEquals(12, width(200, single, 100));
		assertEquals(24, width(200, single, 200));
	}
}
