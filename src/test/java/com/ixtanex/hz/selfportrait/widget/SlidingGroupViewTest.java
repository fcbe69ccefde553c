/*
 * Drives a SlidingGroupView of three 400 px pages with synthetic drags and checks where it settles
 * and which callbacks fire. pages builds, measures and lays out the view and logs its callbacks;
 * drag sends one whole gesture.
 */
package com.ixtanex.hz.selfportrait.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlidingGroupViewTest {
	/**
	 * JUnit makes a new instance for each test, so this log starts empty every time.
	 */
	private final List<String> events = new ArrayList<String>();

	private SlidingGroupView pages(int count) {
		SlidingGroupView view = new SlidingGroupView(RuntimeEnvironment.getApplication());
		for (int i = 0; i < count; i++) {
			view.addView(new View(RuntimeEnvironment.getApplication()));
		}
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 200);
		view.registerDragEvent(new SlidingEvent() {
			public void onSlidingStart() {
				events.add("start");
			}

			public void onSlidingEnd(SlidingMotionEvent event) {
				events.add("end " + event.intParam);
			}
		});
		return view;
	}

	private static void drag(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE,
				(fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void dragsTurnPagesAndReportWhereTheySettle() {
		SlidingGroupView view = pages(3);
		// A 200 px swipe left turns to page 1 (scroll 400) and a 50 px swipe does not turn.
		// Swiping right on page 0 stays at 0 rather than scrolling past the first page.
		drag(view, 350, 150);
		assertEquals(400, view.getScrollX());
		drag(view, 200, 150);
		assertEquals(400, view.getScrollX());
		drag(view, 100, 300);
		assertEquals(0, view.getScrollX());
		drag(view, 150, 350);
		assertEquals(0, view.getScrollX());
		assertEquals("[start, end 1, start, end 1, start, end 0, start, end 0]",
				events.toString());

		// Asking for page 5 of 3 lands on the last page, at scroll 2 x 400 = 800, and reports end
		// 2 through the same callback.
		view.setmCurrentScreen(5);
		assertEquals(800, view.getScrollX());
		assertEquals("end 2", events.get(events.size() - 1));
	}
}
