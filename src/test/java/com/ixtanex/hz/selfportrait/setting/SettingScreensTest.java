/*
 * Exercises the settings and side screens under Robolectric, with BaseActivityTest.LoadedWebView
 * shadowing WebView. Feedback is mailed to a local GreenMail SMTPS server and read back there. The
 * about, course and app lists are checked once their rows load. The web page, the event button and
 * the CrazyFace download are followed to the intents they start. Device.setUp runs before each
 * test.
 */
package com.ixtanex.hz.selfportrait.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixtanex.hz.selfportrait.AppUtils;
import com.ixtanex.hz.selfportrait.BaseActivityTest;
import com.ixtanex.hz.selfportrait.CrazyFaceActivity;
import com.ixtanex.hz.selfportrait.EventButton;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.Ui;
import com.ixtanex.hz.selfportrait.WebActivity;
import com.ixtanex.hz.selfportrait.apps.AppsActivity;
import com.ixtanex.hz.selfportrait.selfiecourses.SelfieListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Security;

import javax.mail.internet.MimeMessage;

import host.Device;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BaseActivityTest.LoadedWebView.class)
public class SettingScreensTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	@Test
	public void feedbackMailsTheTickedProblemAndTheSuggestion() throws Exception {
		// the mail server's own certificate is trusted for the test, and both ends use the JDK's TLS
		Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName());
		// Conscrypt is removed for this test and kept in a local, so the finally block can put it
		// back at position 1 for later tests.
		java.security.Provider conscrypt = Security.getProvider("Conscrypt");
		Security.removeProvider("Conscrypt");
		GreenMail mail = new GreenMail(new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
		mail.setUser("feedback-sender@mail.example", "YOUR_MAIL_PASSWORD");
		mail.start();
		try {
			SettingFeedBackActivity feedback = Robolectric.buildActivity(
					SettingFeedBackActivity.class).setup().get();
			// A send with no problem ticked and no text typed shows the send_null_msg toast.
			feedback.findViewById(R.id.send).performClick();
			assertEquals(feedback.getString(R.string.send_null_msg),
					ShadowToast.getTextOfLatestToast());

			GridView problems = (GridView) feedback.findViewById(R.id.radio_list);
			// The four problem cells are awaited before clicking, since getChildAt(1) is null
			// until they are laid out; the second cell is then ticked.
			Ui.waitUntil(() -> problems.getChildCount() == 4);
			problems.performItemClick(problems.getChildAt(1), 1, 1);
			((EditText) feedback.findViewById(R.id.answer_qust_edit)).setText("Add more frames");
			feedback.findViewById(R.id.send).performClick();
			// The screen finishes once the mail has gone out, so waiting for it to finish marks
			// the end of the send.
			Ui.waitUntil(() -> feedback.isFinishing());
			assertEquals(feedback.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
			MimeMessage[] got = mail.getReceivedMessages();
			assertEquals(1, got.length);
			String body = GreenMailUtil.getBody(got[0]);
			// The body itself is the failure message, so a failed check prints what arrived;
			// feed_back_msg2 is expected for the ticked second cell.
			assertTrue(body, body.contains(feedback.getString(R.string.feed_back_msg2)));
			assertTrue(body, body.contains("Add more frames"));
		} finally {
			// Runs even when an assertion fails, so the port is freed and the provider list is
			// restored.
			mail.stop();
			if (conscrypt != null) {
				Security.insertProviderAt(conscrypt, 1);
			}
		}
	}

	@Test
	public void theAboutScreenListsItsRows() {
		Activity about = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
		ListView rows = (ListView) about.findViewById(R.id.about_list);
		Ui.waitUntil(() -> rows.getChildCount() == 3);
		assertEquals(about.getString(R.string.web_about), ((TextView) rows.getChildAt(1)
				.findViewById(R.id.logo_txt)).getText().toString());
	}

	@Test
	public void theCourseListShowsTheServersCoursesAndOpensOne() {
		final SelfieListActivity courses = Robolectric.buildActivity(SelfieListActivity.class)
				.setup().get();
		final ListView list = (ListView) courses.findViewById(R.id.selfie_list);
		Ui.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
				&& list.getChildCount() > 0);
		View row = list.getChildAt(0);
		long t = android.os.SystemClock.uptimeMillis();
		// A real down and up, 50 ms apart at (5, 5) inside the first row, sends the click through
		// the row's own touch handling rather than performItemClick.
		row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
		// The course opens in WebActivity, with its page address under the url extra.
		Intent web = shadowOf(courses).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.selfiecam.example/courses/1.html", web.getStringExtra("url"));
	}

	@Test
	public void theAppsListShowsTheServersApps() {
		AppsActivity apps = Robolectric.buildActivity(AppsActivity.class).setup().get();
		final ListView list = (ListView) apps.findViewById(R.id.app_list);
		// Both the adapter count and the laid-out child count must reach 2 before the second row
		// is read.
		Ui.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
				&& list.getChildCount() == 2);
		assertEquals("Collage Maker", ((TextView) list.getChildAt(1)
				.findViewById(R.id.app_item_name)).getText().toString());
	}

	@Test
	public void theWebPageLoadsItsUrlAndALoadErrorCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
		intent.putExtra("url", "http://www.selfiecam.example/courses/1.html");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		// The content view's first child is taken as the WebView; its shadow records the last URL
		// it loaded.
		WebView view = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content))
				.getChildAt(0);
		assertEquals("http://www.selfiecam.example/courses/1.html",
				shadowOf(view).getLastLoadedUrl());
		// Calls the client's onReceivedError directly, with -2 being
		// WebViewClient.ERROR_HOST_LOOKUP, to act out a failed load. The screen must then finish
		// and show the common_network_error toast.
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "no host",
				"http://www.selfiecam.example/courses/1.html");
		Ui.waitUntil(() -> web.isFinishing());
		assertEquals(web.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
		Ui.settle();
	}

	@Test
	public void theEventButtonFetchesItsIconAndOpensItsScreens() {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		EventButton event = new EventButton(home);
		home.setContentView(event);
		// Child 1 stays hidden until its icon has been fetched, so it is clicked only once
		// visible; child 0 opens the course list.
		Ui.waitUntil(() -> event.getChildAt(1).getVisibility() == View.VISIBLE);
		event.getChildAt(1).performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.selfiecam.example/events/special/", web.getStringExtra("url"));
		event.getChildAt(0).performClick();
		assertEquals(SelfieListActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void crazyFaceDownloadSavesTheFileAndAsksToInstall() {
		AppUtils.init(RuntimeEnvironment.getApplication());
		CrazyFaceActivity crazy = Robolectric.buildActivity(CrazyFaceActivity.class).setup().get();
		crazy.findViewById(R.id.download_icon).performClick();
		// The screen closes as soon as the download is tapped, while the file is still being
		// written.
		assertTrue(crazy.isFinishing());
		final File apk = new File(AppUtils.mDirectory, AppUtils.LocalFileCrazyFace);
		// A one-element array lets the lambda keep the intent it pulls. getNextStartedActivity
		// removes the intent, so it must be saved on the same poll that finds it. The install is
		// started from the application, not from the finished screen.
		final Intent[] started = new Intent[1];
		Ui.waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		Intent install = started[0];
		assertTrue(apk.isFile());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertFalse(apk.length() == 0);
	}
}
