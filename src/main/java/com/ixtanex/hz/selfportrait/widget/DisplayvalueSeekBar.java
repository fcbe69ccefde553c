/*
 * Draws a caller-set string centered over the thumb's position at the top of the view;
 * setSeekBarText stores it and forces a redraw.
 */
package com.ixtanex.hz.selfportrait.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that shows a text, such as its value, above the thumb.
 */
public class DisplayvalueSeekBar extends SeekBar {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mText = null;

	public DisplayvalueSeekBar(Context context) {
		this(context, null);
	}

	public DisplayvalueSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setSeekBarText(String text) {
		mText = text;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mText != null && getMax() > 0) {
			int track = getWidth() - getPaddingLeft() - getPaddingRight();
			// Maps progress linearly onto the padded track: width 300, padding 20 each side,
			// progress 50 of 100 gives x = 20 + 260 * 0.5 = 150.
			float x = getPaddingLeft() + track * getProgress() / (float) getMax();
			// Using -ascent as the baseline puts the text's top at the view's top edge.
			canvas.drawText(mText, x, -mPaint.ascent(), mPaint);
		}
	}
}
