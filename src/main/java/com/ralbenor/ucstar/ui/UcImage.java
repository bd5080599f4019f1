/*
 * Loads an SWT image from a file path. On a display whose zoom is not 100, it first looks for a
 * sibling file with @2x before the extension and wraps that file's data in a provider given zoom
 * 200; otherwise it loads the named file as is.
 */
package com.ralbenor.ucstar.ui;

import java.io.File;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.internal.DPIUtil;

public class UcImage {

	public UcImage() {

	}

	/**
	 * 根据屏幕缩放比例和屏幕分辨率，加载相应大小的图片。
	 */
	public Image loadImage(Device device, String name) {
		int dpi = DPIUtil.getDeviceZoom();
		Image image;
		if (dpi == 100) {
			image = new Image(device, name);
		}
		else {
			String subfix = name.substring(name.lastIndexOf("."));
			String id = name.substring(0, name.lastIndexOf("."));
			String fn = null;
			if (id.endsWith("@2x")) {
				//其本身已经是@2x的，因此如果找不到@2x的高分文件，则加载本身即可。
			}
			else {
				//先寻找@2x的高清图
				fn = id + "@2x" + subfix;
			}
			File file = fn != null ? new File(fn) : null;
			// A name already ending in @2x leaves fn null, so the original file is loaded.
			if (file != null && file.exists()) {
				//加载并自动缩放图片。
				image = new Image(device, new UIHelper.AutoScaleImageDataProvider(device, new ImageData(fn), 200));
			}
			else {
				//加载原图片
				image = new Image(device, name);
			}
		}
		return image;
	}

}
