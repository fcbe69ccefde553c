/*
 * Sends message codes to WebActivity's mHandler and checks the result of each. 4100 shows the
 * string in arg1 as a toast, and 4102 runs its Runnable on the main thread. 4101 runs its Runnable
 * on another thread, and 4098 finishes the activity. The WebView is shadowed so that its page
 * reports as fully loaded.
 */
package com.ixtanex.hz.selfportrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BaseActivityTest.LoadedWebView.class)
public class BaseActivityTest {

	@Test
	public void handlerCodesToastRunAndFinish() throws Exception {
		ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class)
				.setup();
		WebActivity activity = controller.get();

		Message.obtain(activity.mHandler, 4100, R.string.common_network_error, 0).sendToTarget();
		// Idling the main looper delivers the queued message before the toast is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.common_network_error),
				ShadowToast.getTextOfLatestToast());

		final Thread[] ran = new Thread[2];
		// The off-UI runnable may finish after the looper idles, so the test waits up to five
		// seconds for it.
		final CountDownLatch offUi = new CountDownLatch(1);
		Message.obtain(activity.mHandler, 4102, new Runnable() {
			public void run() {
				ran[0] = Thread.currentThread();
			}
		}).sendToTarget();
		Message.obtain(activity.mHandler, 4101, new Runnable() {
			public void run() {
				ran[1] = Thread.currentThread();
				offUi.countDown();
			}
		}).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(offUi.await(5, TimeUnit.SECONDS));
		assertSame(Looper.getMainLooper().getThread(), ran[0]);
		assertNotSame(Looper.getMainLooper().getThread(), ran[1]);

		activity.mHandler.sendEmptyMessage(4098);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// the page's progress is read on the UI thread, the only one that may call the WebView
		Ui.settle();
		assertSame(Looper.getMainLooper().getThread(), LoadedWebView.progressReadOn);
	}

	/** A WebView whose page has loaded at once, so WebActivity's progress job ends. */
	@Implements(WebView.class)
	public static class LoadedWebView extends ShadowWebView {
		/**
		 * Volatile because it is written on whichever thread calls getProgress and read by the
		 * test thread.
		 */
		static volatile Thread progressReadOn;

		@Implementation
		protected int getProgress() {
			progressReadOn = Thread.currentThread();
			// 100 reports the page as fully loaded.
			return 100;
		}
	}
}
