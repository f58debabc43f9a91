/*
 * Pairs a bitmap with an integer count, filled either by the two-argument constructor or by
 * setters.
 */
package net.taldalor.xfinityshare.pojo;

import android.graphics.Bitmap;

public class ImageDetails {
	private Bitmap mImage;
	private int count;
	
	/**
	 * Leaves mImage null and count zero until the setters run.
	 */
	public ImageDetails() {
		
	}

	public Bitmap getmImage() {
		return mImage;
	}

	public void setmImage(Bitmap mImage) {
		this.mImage = mImage;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ImageDetails(Bitmap mImage, int count) {
		super();
		this.mImage = mImage;
		this.count = count;
	}
}
