package com.welronix.util;

import android.graphics.Bitmap;

import com.welronix.system.ImageManager;

/**
 * A named image and the part of it (rect) to show.
 */
public class ImageRect
{
	public Rect rect;
	public String imageName;

	/**
	 * The whole image: rect is sized from ImageManager.getImage(imageName), or 0 by 0 when the
	 * image can't be loaded.
	 */
	public ImageRect(String imageName) {
		Bitmap image = ImageManager.getImage(imageName);
		this.rect = image == null ? new Rect.Int(0, 0, 0, 0) : new Rect.Int(0, 0, image.getWidth(), image.getHeight());
		this.imageName = imageName;
	}

	public ImageRect(Rect rect, String imageName) {
		this.rect = rect;
		this.imageName = imageName;
	}

	public ImageRect(int x, int y, int w, int h, String imageName) {
		this(new Rect.Int(x, y, w, h), imageName);
	}
}
