/*
 * One animation frame: a bitmap plus how long it stays shown; Brush moves on once accumulated time
 * exceeds frameTime.
 */
package com.jalbeza.app.firedrawing.domain;

import android.graphics.Bitmap;

public class Frame{
	public Bitmap bitmap;
	public int frameTime;
	public Integer drawableId = null;
	public String filePath = null;
	public String assetPath = null;

	public Frame(Bitmap bitmap, int frameTime) {
		this.bitmap = bitmap;
		this.frameTime = frameTime;
	}
	
	public void recycle(){
		if(bitmap != null){
			bitmap.recycle();
		}
	}
}
