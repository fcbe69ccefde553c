package com.ixtanex.hz.selfportrait.editor.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Draws the picture into its rect, inset by a white border of the given weight and with corners
 * rounded by the given radius, then a frame picture stretched over it.
 */
public class RoundFrameWidget {
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap mDisplay = null;
	private Bitmap mFrame = null;
	private RectF mRect = null;
	private int mWeight = 0;
	private int mRadius = 0;

	public RoundFrameWidget() {
		mBorderPaint.setColor(0xFFFFFFFF);
	}

	public void setDisplayBitmap(Bitmap bmp) {
		mDisplay = bmp;
	}

	public void setDisplayRect(RectF rect) {
		mRect = rect;
	}

	public void setFrameBitmap(Bitmap frame) {
		mFrame = frame;
	}

	public Bitmap getFrameBitmap() {
		return mFrame;
	}

	public void setFrameBorder(int weight, int radius) {
		mWeight = weight;
		mRadius = radius;
	}

	public void setFrameBorderWeight(int weight) {
		mWeight = weight;
	}

	public void setFrameBorderRadius(int radius) {
		mRadius = radius;
	}

	public int getFrameBorderWeight() {
		return mWeight;
	}

	public int getFrameBorderRadius() {
		return mRadius;
	}

	public void draw(Canvas canvas) {
		if (mRect == null || mDisplay == null || mDisplay.isRecycled()) {
			return;
		}
		RectF inner = new RectF(mRect);
		if (mWeight > 0) {
			canvas.drawRect(mRect, mBorderPaint);
			inner.inset(mWeight, mWeight);
		}
		if (mRadius > 0) {
			Path clip = new Path();
			clip.addRoundRect(inner, mRadius, mRadius, Path.Direction.CW);
			canvas.save();
			canvas.clipPath(clip);
			canvas.drawBitmap(mDisplay, null, inner, mPaint);
			canvas.restore();
		} else {
			canvas.drawBitmap(mDisplay, null, inner, mPaint);
		}
		if (mFrame != null && !mFrame.isRecycled()) {
			canvas.drawBitmap(mFrame, null, mRect, mPaint);
		}
	}

	public void reset() {
		mFrame = null;
		mWeight = 0;
		mRadius = 0;
	}
}
