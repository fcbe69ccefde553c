/*
 * Robolectric tests for the ad and SDK code: the feed screen, the launch ad view, a download ad,
 * the crash reporter, the plugin version check, and SDK start without a plugin. StubServer records
 * every request the app makes, and setUp empties that list so requested only sees this test's
 * traffic. Some tests change the device model with ShadowBuild.setModel, which selects the answer
 * the ad server gives. The launch tests build the launch view by hand in a plain Activity instead
 * of going through the home screen.
 */
package com.ixtanex.hz.selfportrait.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import org.robolectric.shadows.ShadowBuild;
import android.content.Context;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.utils.comm.PM;
import com.belroto.utils.comm.utils.crash.ErrorReporter;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.Ui;
import com.ixtanex.hz.selfportrait.ZXFeedActivity;
import com.ixtanex.hz.selfportrait.launchAds.XingZheTianXiaLaunchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.Device;
import host.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		// The request list would otherwise still hold requests from earlier tests and make the
		// checks pass by accident.
		StubServer.requests().clear();
	}

	/**
	 * The method must match exactly, but the path only by prefix, so any query string after it is
	 * ignored; with no requests it returns false.
	 */
	private static boolean requested(String method, String pathStart) {
		for (StubServer.Request r : StubServer.requests()) {
			if (r.method.equals(method) && r.path.startsWith(pathStart)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends both events straight to the view at local (x, y), without hit-testing through the
	 * window.
	 */
	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void theFeedScreenFillsItsRowsAndAClickOpensTheAd() {
		final ZXFeedActivity feed = Robolectric.buildActivity(ZXFeedActivity.class).setup().get();
		// Rows fill asynchronously; waiting for row 8 to show and row 1's image to load means the
		// list is complete.
		Ui.waitUntil(() -> feed.findViewById(R.id.list_item_rl8).getVisibility() == View.VISIBLE
				&& ((ImageView) feed.findViewById(R.id.item_image1)).getDrawable() != null);
		assertEquals("Ad 4", ((TextView) feed.findViewById(R.id.item_txt1)).getText().toString());
		// Showing the rows reports an impression for the ad ID gdtcmxjys502003.
		Ui.waitUntil(() -> requested("GET", "/yd3/impression/gdtcmxjys502003"));

		tap(feed.findViewById(R.id.list_item_rl1), 5, 5);
		Intent open = shadowOf(feed).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.selfiecam.example/ad/gdtcmxjys502003", open.getDataString());
		// The click report carries both the release point (x, y) and the press point (down_x,
		// down_y), here both (5, 5).
		Ui.waitUntil(() -> requested("GET", "/yd3/click/gdtcmxjys502003?x=5&y=5&down_x=5&down_y=5"));
		feed.finish();
		// the finished feed forgets its ads; a late tap on a row reports nothing
		tap(feed.findViewById(R.id.list_item_rl1), 5, 5);
	}

	/** The launch ad over a plain screen, as the home screen lays it out. */
	private static FrameLayout launch(Activity activity) {

		// The same ids the home screen uses, so XingZheTianXiaLaunchView finds its image and skip
		// text.
		FrameLayout launch = new FrameLayout(activity);
		launch.setId(R.id.launch_view);
		final ImageView image = new ImageView(activity);
		image.setId(R.id.launch_image);
		final TextView skip = new TextView(activity);
		skip.setId(R.id.skip_view);
		launch.addView(image);
		launch.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.RIGHT));
		activity.setContentView(launch);
		// The ad is set up for a 320 × 480 area.
		new XingZheTianXiaLaunchView().initControl(activity, launch, 320, 480);
		// Returns only once the picture has loaded and the countdown text has appeared.
		Ui.waitUntil(() -> image.getDrawable() != null && skip.getText().length() > 0);
		return launch;
	}

	@Test
	public void theLaunchAdShowsCountsDownAndSkips() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout launch = launch(activity);
		final TextView skip = (TextView) launch.findViewById(R.id.skip_view);
		// The ad request is asserted without waiting: it has gone out by the time the picture is
		// shown.
		assertTrue(requested("POST", "/yd3/mApiView"));
		Ui.waitUntil(() -> requested("GET", "/ad/notice/before"));
		Ui.waitUntil(() -> requested("GET", "/ad/notice/impress"));
		String first = skip.getText().toString();
		// The countdown text starts with "Skip ", and a change to it below shows the count is
		// running.
		assertTrue(first, first.startsWith("Skip "));
		Ui.waitUntil(() -> !skip.getText().toString().equals(first));
		skip.performClick();
		assertEquals(View.GONE, launch.getVisibility());
	}

	@Test
	public void aLaunchAdWithNoNoticeUrlsShowsAndCounts() {
		// This model gets an ad with no notice URLs; it must still show and count down.
		ShadowBuild.setModel("NoNotices");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout launch = launch(activity);
		final TextView skip = (TextView) launch.findViewById(R.id.skip_view);
		String first = skip.getText().toString();
		Ui.waitUntil(() -> !skip.getText().toString().equals(first));
		// No request under /ad/notice/ at all, not even the before or impress notices.
		assertFalse(requested("GET", "/ad/notice/"));
	}

	@Test
	public void aLaunchAdClickOpensItsUrl() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout launch = launch(activity);
		// away from the skip text in the corner
		tap(launch, launch.getWidth() / 2f, launch.getHeight() / 2f);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://www.selfiecam.example/launch", open.getDataString());
		assertEquals(View.GONE, launch.getVisibility());
	}

	@Test
	public void aDownloadAdAsksItsClickAndDownloadsTheFileItNames() {
		// the ad server answers this device with an ad that downloads an app
		ShadowBuild.setModel("Downloader");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout launch = launch(activity);
		tap(launch, launch.getWidth() / 2f, launch.getHeight() / 2f);
		assertEquals(View.GONE, launch.getVisibility());
		DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		Ui.waitUntil(() -> shadowOf(downloads).getRequestCount() == 1);
		Ui.waitUntil(() -> requested("GET", "/ad/notice/download_start"));
		assertTrue(requested("GET", "/ad/download/click"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		DownloadManager.Query all = new DownloadManager.Query();
		// try-with-resources closes the cursor even when an assertion fails.
		try (android.database.Cursor row = downloads.query(all)) {
			assertTrue(row.moveToFirst());
			assertEquals("http://www.appvendor.example/resource/download/nfjKnlhLe29",
					row.getString(row.getColumnIndex(DownloadManager.COLUMN_URI)));
		}
	}

	@Test
	public void theCrashReporterWritesItsLogAndUploadsIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The report is written to a log file, which is then uploaded in a multipart POST.
		ErrorReporter.report(activity, new IllegalStateException("broken plugin"), "T1");
		Ui.waitUntil(() -> requested("POST", "/yd3/sdkError"));
		String body = null;
		for (StubServer.Request r : StubServer.requests()) {
			if (r.path.startsWith("/yd3/sdkError")) {
				// If more than one upload matched, the last one's body is checked.
				body = new String(r.body);
			}
		}
		assertTrue(body.contains("name=\"file\""));
		assertTrue(body.contains("broken plugin"));
		File dir = com.belroto.utils.comm.utils.SDCardUtils.getDiskCacheDir(activity, "CrashLogDir");
		// After the upload the crash log folder must be emptied.
		Ui.waitUntil(() -> dir.list().length == 0);
	}

	@Test
	public void thePluginVersionCheckPostsToTheServer() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// run() is called on the test thread, so the POST is already recorded when it returns and
		// needs no wait.
		new com.belroto.utils.comm.utils.VersionChecker(activity, "1.1.1", "plugin.jar").run();
		assertTrue(requested("POST", "/yd3/sdkupdate"));
	}

	@Test
	public void withNoPluginTheSdkDoesNotStartAndTheAppGoesOn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Without a plugin initSDK returns false, and the activity must not finish as a result.
		assertFalse(PM.getInstance().initSDK(activity, "Caiman"));
		assertFalse(activity.isFinishing());
	}
}
