/*
 * Turns the touch height into a camera zoom step, writes the step into the camera's parameters,
 * and draws a track with a knob at the current step. initialize must run with the open camera
 * before touches have any effect.
 */
package com.ixtanex.hz.selfportrait.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The camera's zoom: a vertical drag sets the zoom, top is the largest. Hidden when the camera
 * is missing or can't zoom.
 */
public class ZoomBar extends View {
	private Camera mCamera = null;
	private int mMaxZoom = 0;
	private int mZoom = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ZoomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeWidth(4);
	}

	public void initialize(Camera camera) {
		mCamera = camera;
		// A null camera, or one without zoom, zeroes both values and hides the bar.
		Camera.Parameters params = camera == null ? null : camera.getParameters();
		boolean supported = params != null && params.isZoomSupported();
		mMaxZoom = supported ? params.getMaxZoom() : 0;
		mZoom = supported ? params.getZoom() : 0;
		setVisibility(supported && mMaxZoom > 0 ? View.VISIBLE : View.GONE);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCamera == null || mMaxZoom <= 0) {
			return false;
		}
		// y is clamped to the view. Example: max 30, height 300, y 100 gives round(30 * 200 / 300)
		// = 20. Math.max(1, ...) avoids dividing by zero when the height is 0.
		float y = Math.max(0, Math.min(getHeight(), event.getY()));
		int zoom = Math.round(mMaxZoom * (getHeight() - y) / Math.max(1, getHeight()));
		// The camera is only updated when the step changes, so small moves within one step cost
		// nothing.
		if (zoom != mZoom) {
			Camera.Parameters params = mCamera.getParameters();
			params.setZoom(zoom);
			mCamera.setParameters(params);
			mZoom = zoom;
			invalidate();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x = getWidth() / 2f;
		// The inverse of the touch mapping: step 20 of 30 on a height of 300 puts the knob at y
		// 100.
		float y = getHeight() - getHeight() * (float) mZoom / Math.max(1, mMaxZoom);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(x, 0, x, getHeight(), mPaint);
		mPaint.setColor(Color.WHITE);
		// The knob's radius is 16, or half the width when the view is narrower than that.
		canvas.drawCircle(x, y, Math.min(x, 16), mPaint);
	}
}
