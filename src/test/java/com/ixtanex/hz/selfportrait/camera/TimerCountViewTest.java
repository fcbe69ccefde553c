/*
 * Checks that TimerCountView, given a Handler, posts one message with what 8196 each time a
 * countdown ends, whether the countdown was started by startTimer or by startTimerFromDetector,
 * and posts nothing once stopTimer has cut a countdown short. Time is advanced with ShadowLooper,
 * so the test never sleeps.
 */
package com.ixtanex.hz.selfportrait.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerCountViewTest {

	@Test
	public void theCountSends8196WhenItEndsWhoeverStartedIt() {
		final List<Integer> sent = new ArrayList<Integer>();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The view is placed in a real activity so that it is attached when it counts.
		TimerCountView timer = new TimerCountView(screen, null);
		screen.setContentView(timer);
		timer.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				sent.add(msg.what);
			}
		});

		// After 1.5 s the count is still running with nothing sent; by 3.5 s it has ended and sent
		// exactly one message.
		timer.startTimer();
		ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(timer.isTimerCounting());
		assertTrue(sent.isEmpty());
		ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertFalse(timer.isTimerCounting());
		assertEquals(1, sent.size());
		assertEquals(8196, (int) sent.get(0));

		// The detector start, with argument 2, also ends within 3 s and sends the same 8196.
		timer.startTimerFromDetector(2);
		ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(2, sent.size());
		assertEquals(8196, (int) sent.get(1));

		// Stopped at once, the count sends nothing more even after 5 s.
		timer.startTimer();
		timer.stopTimer();
		ShadowLooper.idleMainLooper(5000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(2, sent.size());
	}
}
