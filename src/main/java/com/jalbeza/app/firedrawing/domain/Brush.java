/*
 * Animated stamp drawn through a matrix built by init, advancing frames from accumulated time.
 * init must run before draw; draw renders the current frame, then adds the time and may step, so a
 * new frame shows on the next call.
 */
package com.jalbeza.app.firedrawing.domain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class Brush extends AnimatedObject {

	public Brush() {
	}

	public Brush(Brush template) {
		// Shares the template's frame list; recycling either brush recycles the bitmaps of both.
		this.frames = template.frames;
	}

	private void determinateNextFrame() {

		if (frames == null || frames.size() == 1)
			return;

		// increment the frame
		if (this.elapsedTime > frames.get(currentFrame).frameTime) {
			// At most one step per call: frameTime 100 and 250 accumulated leave 50 and advance
			// one frame; frameTime must be above zero.
			this.elapsedTime = elapsedTime % frames.get(currentFrame).frameTime;
			this.currentFrame = ++currentFrame % frames.size();
		}

	}

	@Override
	public void draw(Canvas canvas, long elapsedTime, final Paint paint) {

		if (frames != null && !frames.get(currentFrame).bitmap.isRecycled()) {
			canvas.drawBitmap(frames.get(currentFrame).bitmap, matrix, paint);
		}

		this.elapsedTime += elapsedTime;

		determinateNextFrame();

	}

	@Override
	public void init() {
		RectF src = new RectF(0, 0,
				frames.get(currentFrame).bitmap.getWidth(),
				frames.get(currentFrame).bitmap.getHeight());

		// Create a matrix for the manipulation
		matrix = new Matrix();
		// Resize the bitmap
		matrix.postScale(scale, scale);
		// Move bitmap
		matrix.postTranslate(x, y);

		matrix.mapRect(src);
		src.round(screenRect);

	}
	
	public void init(float w, float h) {
		// x and y act as fractions of w and h, plus 50 downward: x 0.5, y 0.25, w 800, h 400
		// translate to (400, 150).
		RectF src = new RectF(0, 0,
				frames.get(currentFrame).bitmap.getWidth(),
				frames.get(currentFrame).bitmap.getHeight());

		// Create a matrix for the manipulation
		matrix = new Matrix();
		// Resize the bitmap
		matrix.postScale(scale, scale);
		// Move bitmap
		matrix.postTranslate((x * w), (y * h) + 50);

		matrix.mapRect(src);
		src.round(screenRect);

	}

	@Override
	public void recycle() {

		for (Frame frame : frames){
			if(frame.bitmap != null)
				frame.bitmap.recycle();
		}
	}

}
