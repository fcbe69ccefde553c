/*
 * Keeps the icon bitmaps and one Sprite per icon pair, lays the sprites out around mActiveIndex in
 * onDraw, and reads touch events as a press, a drag or a lift. onDraw records each sprite's
 * position and visibility, and hitUnit tests taps against those recorded values, so a tap is
 * judged by the last drawn layout. The listeners and the handler are optional, but the wheel
 * ignores touch until installcheelunit has given it at least two bitmaps.
 */
package com.ixtanex.hz.selfportrait.util.slider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The camera's mode wheel: a row of mode icons centred on the active one. A horizontal drag
 * turns it by one icon per icon width (onclickslider(index, false)); a tap on an icon picks it
 * (onclickslider(index, true)); a tap beside the icons is a single tap.
 */
public class cheelview extends View {

	public interface clicksliderListener {
		void onclickslider(int iIndex, boolean bClick);
	}

	public interface singletapListener {
		void onsingleclick(int iIndex);
	}

	public interface OnShowListener {
		void onShow(boolean bShow);

		void onScreen();
	}

	/** Normal and focused icon of unit i at 2i and 2i+1. */
	private Bitmap[] mUnitBitmaps = new Bitmap[0];
	private Sprite[] mUnits = new Sprite[0];
	private int mActiveIndex = 0;
	private SliderState mState = SliderState.PXE_SLIDER_STATE_NONE;
	private float mDownX = 0;
	private float mOffset = 0;
	private clicksliderListener mClickListener = null;
	private singletapListener mTapListener = null;
	private OnShowListener mShowListener = null;
	private Handler mHandler = null;

	public cheelview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void installcheelunit(Bitmap[] bitmaps) {
		mUnitBitmaps = bitmaps;
		// Two bitmaps per unit; an odd trailing bitmap gets no unit.
		mUnits = new Sprite[bitmaps.length / 2];
		for (int i = 0; i < mUnits.length; i++) {
			mUnits[i] = new Sprite();
		}
		invalidate();
	}

	public void setClicksliderListener(clicksliderListener listener) {
		mClickListener = listener;
	}

	public void setSingletapListener(singletapListener listener) {
		mTapListener = listener;
	}

	public void setOnShowListener(OnShowListener listener) {
		mShowListener = listener;
	}

	/** The handler of the screen; a hidden wheel cancels its pending hide (8198). */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void SetActiveIndex(int index) {
		// Clamps to the unit range; with no units this gives max(0, -1) = 0.
		mActiveIndex = Math.max(0, Math.min(mUnits.length - 1, index));
		invalidate();
	}

	public int GetActiveIndex() {
		return mActiveIndex;
	}

	public void show(boolean bShow) {
		setVisibility(bShow ? View.VISIBLE : View.GONE);
		mState = SliderState.PXE_SLIDER_STATE_NONE;
		mOffset = 0;
		if (!bShow && mHandler != null) {
			mHandler.removeMessages(8198);
		}
		if (mShowListener != null) {
			mShowListener.onShow(bShow);
		}
	}

	/** True while a finger is on the wheel. */
	public boolean getDoing() {
		return mState == SliderState.PXE_SLIDER_STATE_DOWN || mState == SliderState.PXE_SLIDER_STATE_MOVE;
	}

	/** True while the wheel is hidden, so it takes no input. */
	public boolean isbDiable() {
		return getVisibility() != View.VISIBLE;
	}

	private float unitWidth() {
		// Splits the width evenly among the units, at least 1 px so that the divisions in
		// onTouchEvent never divide by zero; 5 units on a 500 px view give 100 px each.
		return Math.max(1f, getWidth() / (float) Math.max(1, mUnits.length));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isbDiable() || mUnits.length == 0) {
			return false;
		}
		float unit = unitWidth();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mState = SliderState.PXE_SLIDER_STATE_DOWN;
			mDownX = event.getX();
			if (mShowListener != null) {
				mShowListener.onScreen();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mOffset = event.getX() - mDownX;
			// A drag becomes a move only past a quarter of a unit, 25 px for 100 px units, so a
			// small jitter still counts as a tap.
			if (Math.abs(mOffset) > unit / 4) {
				mState = SliderState.PXE_SLIDER_STATE_MOVE;
			}
			// Each whole unit of drag moves the active index one step the other way, and the down
			// point then advances by the units taken, leaving only the remainder in mOffset; with
			// 100 px units a drag of +250 gives step 2, index active - 2 (clamped), mDownX + 200
			// and mOffset 50.
			int step = (int) (mOffset / unit);
			int index = Math.max(0, Math.min(mUnits.length - 1, mActiveIndex - step));
			if (step != 0) {
				mDownX += step * unit;
				mOffset -= step * unit;
				// At either end the clamp leaves the index unchanged, so no callback fires, though
				// the down point still advances.
				if (index != mActiveIndex) {
					mActiveIndex = index;
					if (mClickListener != null) {
						mClickListener.onclickslider(index, false);
					}
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a press that never passed the move threshold counts as a tap; ACTION_CANCEL is
			// handled the same as a lift.
			if (mState == SliderState.PXE_SLIDER_STATE_DOWN) {
				int hit = hitUnit(event.getX(), event.getY());
				if (hit >= 0) {
					mActiveIndex = hit;
					if (mClickListener != null) {
						mClickListener.onclickslider(hit, true);
					}
				} else if (mTapListener != null) {
					// A tap that hits no visible icon reports the current active index.
					mTapListener.onsingleclick(mActiveIndex);
				}
			}
			// UPUP ends the gesture, so getDoing turns false.
			mState = SliderState.PXE_SLIDER_STATE_UPUP;
			mOffset = 0;
			invalidate();
			break;
		}
		return true;
	}

	private int hitUnit(float x, float y) {
		for (int i = 0; i < mUnits.length; i++) {
			Bitmap bmp = mUnitBitmaps[i * 2];
			// The hit box is a square of the larger side of the unit's normal icon, centred where
			// onDraw last placed it; with no bitmap it is half a unit wide each way.
			int half = bmp == null ? (int) unitWidth() / 2 : Math.max(bmp.getWidth(), bmp.getHeight()) / 2;
			if (mUnits[i].isVisible() && Math.abs(x - mUnits[i].getPosition().x) <= half
					&& Math.abs(y - mUnits[i].getPosition().y) <= half) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float unit = unitWidth();
		for (int i = 0; i < mUnits.length; i++) {
			// Units sit one unit apart with the active one at the centre, shifted by the drag
			// remainder; in a 500 px view with 100 px units and active index 2, unit 0 is at x 50.
			int x = (int) (getWidth() / 2f + (i - mActiveIndex) * unit + mOffset);
			int y = getHeight() / 2;
			mUnits[i].getPosition().set(x, y);
			// The active unit shows its focused icon from the odd slot, the others their normal
			// one.
			Bitmap bmp = mUnitBitmaps[i * 2 + (i == mActiveIndex ? 1 : 0)];
			// Units whose centre falls outside the view are marked hidden, so they are not drawn
			// and hitUnit skips them.
			mUnits[i].setVisible(bmp != null && x >= 0 && x <= getWidth());
			if (mUnits[i].isVisible()) {
				canvas.drawBitmap(bmp, x - bmp.getWidth() / 2f, y - bmp.getHeight() / 2f, null);
			}
		}
	}
}
