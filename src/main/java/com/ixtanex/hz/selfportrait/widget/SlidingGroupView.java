/*
 * Lays its children side by side, each as wide as the view, and shows one page by scrolling in
 * whole widths. A horizontal move past the touch slop takes the gesture from the children. The
 * scroll then follows the finger, and on release it snaps to a page at most one away. The start of
 * a drag and each snap are reported to the registered SlidingEvent.
 */
package com.ixtanex.hz.selfportrait.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Its children side by side as pages of its own width. A horizontal drag moves between them: it
 * turns the page when it goes past a quarter of the width, and the page it settles on is reported
 * through onSlidingEnd, as is a page set with setmCurrentScreen.
 */
public class SlidingGroupView extends ViewGroup {
	private final int mTouchSlop;
	private SlidingEvent mEvent = null;
	private int mCurrentScreen = 0;
	private float mDownX;
	private float mLastX;
	private boolean mDragging = false;

	public SlidingGroupView(Context context) {
		this(context, null);
	}

	public SlidingGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void registerDragEvent(SlidingEvent event) {
		mEvent = event;
	}

	public void setmCurrentScreen(int screen) {
		snapTo(screen);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			// Every child is forced to the view's width; the height is the tallest child's, then
			// fitted to the height spec.
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Re-applies the page's scroll after each layout, so a width change keeps the same page in
		// view.
		scrollTo(mCurrentScreen * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				startDrag(ev.getX());
			}
			break;
		default:
			break;
		}
		// Returning true takes the gesture from the children, and the rest of its events go to
		// onTouchEvent.
		return mDragging;
	}

	private void startDrag(float x) {
		mDragging = true;
		mLastX = x;
		if (mEvent != null) {
			mEvent.onSlidingStart();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				startDrag(ev.getX());
			}
			if (mDragging) {
				int max = Math.max(0, (getChildCount() - 1) * getWidth());
				// Scrolls by the finger's movement since the last event, clamped to 0..max; with 3
				// pages 400 px wide, max is 800.
				int x = (int) Math.max(0, Math.min(max, getScrollX() + mLastX - ev.getX()));
				scrollTo(x, 0);
				mLastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				float moved = mDownX - ev.getX();
				int page = mCurrentScreen;
				// A quarter width decides: on a 400 px view a finger moving 150 px left turns to
				// the next page, while 90 px snaps back.
				if (moved > getWidth() / 4f) {
					page++;
				} else if (-moved > getWidth() / 4f) {
					page--;
				}
				snapTo(page);
			}
			return true;
		default:
			return true;
		}
	}

	private void snapTo(int screen) {
		// Clamps to an existing page, so a snap past either end stays on the end page and still
		// reports it.
		mCurrentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		scrollTo(mCurrentScreen * getWidth(), 0);
		if (mEvent != null) {
			SlidingEvent.SlidingMotionEvent event = new SlidingEvent.SlidingMotionEvent();
			event.intParam = mCurrentScreen;
			mEvent.onSlidingEnd(event);
		}
	}
}
