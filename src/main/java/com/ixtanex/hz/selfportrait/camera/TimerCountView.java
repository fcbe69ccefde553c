/*
 * Counts seconds down on the viewfinder. Each tick plays a sound when sound is on, redraws the
 * number and schedules the next tick in one second. When the count reaches zero the view hides
 * itself and sends 8196 to the handler, if one is set.
 */
package com.ixtanex.hz.selfportrait.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.util.SoundUtil;

/**
 * The shot countdown over the viewfinder. When the count ends it sends 8196 to its handler.
 */
public class TimerCountView extends View {
	/** Seconds of the timer mode, and of the short count after a detector fired. */
	private static final int TIMER_SECONDS = 3;
	private static final int DETECTOR_SECONDS = 1;

	private Handler mHandler = null;
	private int mCount = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// Runs one second after each tick. A count of 3 shows 3, 2 and 1, and the message goes
			// out one second after 1, three seconds after the start.
			mCount--;
			if (mCount > 0) {
				tick();
			} else {
				stopTimer();
				if (mHandler != null) {
					mHandler.sendEmptyMessage(8196);
				}
			}
		}
	};

	public TimerCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setShadowLayer(4, 0, 0, Color.BLACK);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void startTimer() {
		start(TIMER_SECONDS);
	}

	/** detectMode is the detector that fired: 2 smile, 4 gesture, 8 sound. */
	public void startTimerFromDetector(int detectMode) {
		// detectMode has no effect on the count; every detector gets the same one-second count.
		start(DETECTOR_SECONDS);
	}

	private void start(int seconds) {
		// Dropping a pending tick first means a restart never leaves two ticks running, which
		// would count down twice as fast.
		removeCallbacks(mTick);
		mCount = seconds;
		setVisibility(View.VISIBLE);
		tick();
	}

	private void tick() {
		if (AppConfig.getInstance().isSoundOn()) {
			SoundUtil.getInstance().playSound(1);
		}
		invalidate();
		postDelayed(mTick, 1000);
	}

	public void stopTimer() {
		removeCallbacks(mTick);
		mCount = 0;
		setVisibility(View.GONE);
	}

	public boolean isTimerCounting() {
		return mCount > 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCount > 0) {
			// The number's size is a third of the shorter side. Because ascent is negative, the
			// baseline at (height - ascent - descent) / 2 centres the glyphs vertically.
			mPaint.setTextSize(Math.min(getWidth(), getHeight()) / 3f);
			canvas.drawText(String.valueOf(mCount), getWidth() / 2f,
					(getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
		}
	}
}
