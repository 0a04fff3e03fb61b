/*
 * Base for frame-animated drawables: it keeps the current frame index, the time spent in that
 * frame, the frame list, a placement matrix and the resulting screen bounds. Subclasses build the
 * matrix and screenRect in init, then draw repeatedly, passing the time since the previous call as
 * Brush does.
 */
package com.jalbeza.app.firedrawing.domain;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jalbeza.app.firedrawing.Const;

import java.util.ArrayList;
import java.util.List;

public abstract class AnimatedObject implements Const
{
	protected long elapsedTime = 0;
	protected int currentFrame = 0;
	public List<Frame> frames = new ArrayList<Frame>();
	protected Matrix matrix;
	/**
	 * Bounds of the scaled, translated bitmap; stays empty until init runs.
	 */
	public Rect screenRect = new Rect(0, 0, 0, 0);
	public String selectedAnim;
	public float scale = 1f;
	public float x = 0;
	public float y = 0;
	public int width = 0;
	public int height = 0;

	public int getCurrentFrame()
	{
		return currentFrame;
	}

	public long getElapsedTime()
	{
		return elapsedTime;
	}

	public void setCurrentFrame(int currentFrame)
	{
		this.currentFrame = currentFrame;
	}

	public void setElapsedTime(long elapsedTime)
	{
		this.elapsedTime = elapsedTime;
	}

	abstract public void draw(Canvas canvas, long elapsedTime,
			final Paint paint);
	abstract public void init();
	abstract public void init(float w, float h);
	abstract public void recycle();

}
