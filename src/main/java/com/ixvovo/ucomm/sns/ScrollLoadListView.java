/*
 * A ListView that reports touch state to a Handler set through setHandle: message 4 on each touch
 * down, and message 5 on touch up, carrying the vertical scroll offset in arg1. Both overrides
 * then fall through to ListView's own handling, so scrolling still works. setHandle must be called
 * before any touch arrives, because mHandler is used without a null check.
 */
package com.ixvovo.ucomm.sns;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScrollLoadListView extends ListView {

	private Handler mHandler;

	public ScrollLoadListView(Context context) {
		super(context);

	}

	public void setHandle(Handler handler) {
		mHandler = handler;
	}

	public ScrollLoadListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public ScrollLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public int computeScrollOffset() {
		return super.computeVerticalScrollOffset();
	}

	public boolean isListTop() {
		int offset = computeVerticalScrollOffset();

		// True only when nothing is scrolled off above the list's top.
		return offset <= 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The down is checked during interception, where the list sees it before its children do.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// touch down message
			mHandler.sendEmptyMessage(4);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Message msg;
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
			// touch up message carrying the current scroll offset
			msg = new Message();
			msg.what = 5;
			// An offset of 0 here means the list was at its top on release, the same test
			// isListTop applies.
			msg.arg1 = computeVerticalScrollOffset();
			mHandler.sendMessage(msg);
			break;
		}

		return super.onTouchEvent(ev);
	}

}
