package com.zenrolio.animationmaker;

import android.graphics.Bitmap;

/**
 * One tile of the trace grid: an image and its file name.
 */
public class Item {
	Bitmap image;
	String title;

	public Item(Bitmap image, String title) {
		this.image = image;
		this.title = title;
	}

	public Bitmap getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}
}
