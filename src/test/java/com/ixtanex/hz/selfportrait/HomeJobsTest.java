/*
 * Robolectric tests that drive the home-side flows end to end: the first-run guide, the settings
 * drawer and its rows, the manual and offered update, the ad slots and launch ad, the splash
 * timing and the WeChat round trip. Each test builds its activities through Robolectric or
 * Ui.home. It then checks the next started intent, the latest dialog or toast, or the requests
 * StubServer recorded. Online settings reach the app through a temporary properties file whose
 * path is put in the "umeng.settings" system property by umeng. tearDown clears that property and
 * two AppConfig flags, which live in a shared instance and would otherwise carry into the next
 * test.
 */
package com.ixtanex.hz.selfportrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixtanex.hz.selfportrait.material.MaterialMainActivity;
import com.ixtanex.hz.selfportrait.setting.SettingAboutActivity;
import com.ixtanex.hz.selfportrait.setting.SettingFeedBackActivity;
import com.ixtanex.hz.selfportrait.splice.SplicePicActivity;
import com.ixtanex.hz.selfportrait.widget.MultiDirectionSlidingDrawer;
import com.ixtanex.hz.selfportrait.wxapi.WXEntryActivity;
import com.ixvovo.ucomm.sns.AccountsActivity;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import host.Device;
import host.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	@After
	public void tearDown() {
		// Without this the next test would still see the last settings file, for example an
		// offered update or ads switched on.
		System.clearProperty("umeng.settings");
		// Reset by hand because AppConfig.getInstance() keeps one object across tests, and the
		// WeChat test sets this flag.
		AppConfig.getInstance().mIsFromWx = false;
		AppConfig.getInstance().mToDestroy = false;
	}

	/** The Umeng online settings: parameters and an offered update. */
	private static void umeng(String settings) throws Exception {
		// A new temporary file for each call, so a second offer in one test simply points the
		// property at a new file.
		File file = File.createTempFile("umeng", ".properties");
		try (FileWriter out = new FileWriter(file)) {
			out.write(settings);
		}
		// Only the path goes into the property; the settings are the file's contents, one
		// key=value per line.
		System.setProperty("umeng.settings", file.getPath());
	}

	private static int resourceOf(ImageView dot) {
		// Compares page dots by the drawable resource they were created from, so a check needs no
		// pixel reading.
		return shadowOf(dot.getDrawable()).getCreatedFromResId();
	}

	@Test
	@Config(qualifiers = "zh")
	public void theFirstChineseStartShowsTheGuideWhoseLastPageEntersTheApp() {
		// setup() runs create, start and resume; under the zh qualifier the first start is
		// expected to hand over to the guide.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		// Built from the intent StartActivity started, so the guide receives whatever extras it
		// was given.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guid_view_page);
		assertTrue(pager.isShown());
		int pages = pager.getAdapter().getCount();
		// Before any paging the first dot is the current one.
		assertEquals(R.drawable.current_page, resourceOf((ImageView) guide.findViewById(R.id.page0)));
		pager.setCurrentItem(1);
		assertEquals(R.drawable.current_page, resourceOf((ImageView) guide.findViewById(R.id.page1)));
		assertEquals(R.drawable.normal_page, resourceOf((ImageView) guide.findViewById(R.id.page0)));
		// Steps one page at a time up to index pages - 1, so every page change fires in turn
		// instead of one jump to the end.
		for (int page = 2; page < pages; page++) {
			pager.setCurrentItem(page);
		}
		assertEquals(R.drawable.current_page, resourceOf((ImageView) guide.findViewById(R.id.page6)));
		// Going back from 6 through 5 to 4 checks that the dot of a page left behind returns to
		// normal_page.
		pager.setCurrentItem(5);
		pager.setCurrentItem(4);
		assertEquals(R.drawable.normal_page, resourceOf((ImageView) guide.findViewById(R.id.page5)));
		// Back on page 6 before the enter view is clicked, since that view is looked up inside the
		// pager.
		pager.setCurrentItem(5);
		pager.setCurrentItem(6);
		Ui.findAll(pager, GuidePageEnter.class).get(0).performClick();
		// Entering returns to StartActivity and finishes the guide, so the guide is not left on
		// the back stack.
		assertEquals(StartActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	/**
	 * The drawer is not open right after the click; waitUntil advances the main looper until
	 * isOpened reports true.
	 */
	private static MultiDirectionSlidingDrawer openDrawer(MainActivity home) {
		MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) home.findViewById(R.id.setting_drawer);
		home.findViewById(R.id.setting_handle).performClick();
		Ui.waitUntil(drawer::isOpened);
		return drawer;
	}

	/**
	 * Returns null if the click started nothing; the caller's getComponent() would then throw.
	 */
	private static Intent row(MainActivity home, int id) {
		home.findViewById(id).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/** The notice before the network rows, confirmed. */
	private static void confirmTip() {
		// The notice is the most recent dialog; its confirm area's first child must show the
		// common_confirm text before it is clicked.
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		assertEquals(tip.getContext().getString(R.string.common_confirm), ((android.widget.TextView)
				((android.view.ViewGroup) tip.findViewById(R.id.tip_rl_sure)).getChildAt(0)).getText().toString());
		tip.findViewById(R.id.tip_rl_sure).performClick();
	}

	@Test
	public void theDrawerOpensFromItsHandleAndItsRowsOpenTheirScreens() {
		MainActivity home = Ui.home();
		openDrawer(home);
		assertEquals(AccountsActivity.class.getName(), row(home, R.id.share_rl).getComponent().getClassName());
		assertEquals(MaterialMainActivity.class.getName(), row(home, R.id.material_center_rl).getComponent().getClassName());
		assertEquals(SettingAboutActivity.class.getName(), row(home, R.id.about_rl).getComponent().getClassName());
		// Help shows the network notice first, so the feedback screen is only started after
		// confirmTip.
		home.findViewById(R.id.help_rl).performClick();
		confirmTip();
		assertEquals(SettingFeedBackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The share row starts a chooser; the text to share sits in the send intent wrapped inside
		// it as EXTRA_INTENT.
		Intent chooser = row(home, R.id.share_friend_rl);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(home.getString(R.string.setting_share_text), send.getStringExtra(Intent.EXTRA_TEXT));

		View wiper = home.findViewById(R.id.wiper);
		// The press is always at x = 2, so only the release point decides: near the right edge
		// (width - 2) switches saving the original on, and x = 2 switches it off.
		slide(wiper, wiper.getWidth() - 2);
		assertTrue(AppConfig.getInstance().isSaveOriginalOn());
		slide(wiper, 2);
		assertFalse(AppConfig.getInstance().isSaveOriginalOn());
	}

	/** A finger down on the switch and up at x. */
	private static void slide(View wiper, float x) {
		// Both events share down time t; the release comes 50 ms later, a short drag rather than a
		// long press.
		long t = SystemClock.uptimeMillis();
		wiper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		wiper.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 2, 0));
	}

	/** The settings offer version 9.9 from path. */
	private static void offer(String path) throws Exception {
		// 5242880 bytes is 5 × 1024 × 1024, an offered download of 5 MB.
		umeng("update.version=9.9\nupdate.size=5242880\nupdate.log=Faster\nupdate.path=" + path + "\n");
	}

	/** A manual update check from the open drawer, past the network notice. */
	private static void check(MainActivity home) {
		home.findViewById(R.id.check_rl).performClick();
		confirmTip();
	}

	@Test
	public void theUpdateCheckOffersTheUpdateAndDownloadsItOrSaysThereIsNone() throws Exception {
		MainActivity home = Ui.home();
		openDrawer(home);
		// With no settings file written, the check ends with the update_info_1 toast.
		check(home);
		assertEquals(home.getString(R.string.update_info_1), ShadowToast.getTextOfLatestToast());

		offer("http://www.appvendor.example/resource/download/nfjKnlhLe29");
		// A new home screen is built after each offer, so the check runs on a screen created after
		// the settings changed.
		home = Ui.home();
		openDrawer(home);
		check(home);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		update.findViewById(R.id.dialog_rightbutton).performClick();
		// The download lands in the cache dir as umeng_update/update_<version>.apk, here
		// update_9.9.apk.
		File apk = new File(home.getCacheDir(), "umeng_update/update_9.9.apk");
		Ui.waitUntil(apk::isFile);

		// a download that fails may be asked for again
		offer("http://www.appvendor.example/resource/download/missing");
		home = Ui.home();
		openDrawer(home);
		check(home);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rightbutton).performClick();
		// The failed download runs on a thread named UmengDownload; waiting for that thread to end
		// makes sure the failure has been handled.
		Ui.waitUntil(() -> !Ui.running("UmengDownload"));
		// Also waits for the app's BackgroundJob and TimeSchedlue threads, so no late work changes
		// the next dialog.
		Ui.settle();
		check(home);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Unlike Ui.tap, sends both events straight to the view at its local point (5, 5), so the
	 * view's size and position in the window play no part.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void withAdsOnTheHomeSlotsShowTheServersAdsAndTheAdButtonOpensTheFeed() throws Exception {
		// The ad2018 parameter switches on the home ad slots and the guide image that opens the
		// feed.
		umeng("param.ad2018=on\n");
		MainActivity home = Ui.home();
		ImageView slot1 = (ImageView) home.findViewById(R.id.youdao_ad_button1);
		ImageView slot2 = (ImageView) home.findViewById(R.id.youdao_ad_button2);
		ImageView drawerSlot = (ImageView) home.findViewById(R.id.youdao_image);
		openDrawer(home);
		// All three ad images load asynchronously; the slots are tapped only once every one has a
		// drawable and both home slots show.
		Ui.waitUntil(() -> slot1.isShown() && slot1.getDrawable() != null && slot2.isShown()
				&& slot2.getDrawable() != null && drawerSlot.getDrawable() != null);
		// A second click on the handle before the slot is tapped.
		home.findViewById(R.id.setting_handle).performClick();
		tap(slot1);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// the click is reported with the point pressed as well as the one released
		Ui.waitUntil(() -> StubServer.requests().stream().anyMatch(r -> r.path.contains("down_x=5&down_y=5")));

		// With ads on, the guide image shows and opens the feed screen.
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_guide_image).getVisibility());
		home.findViewById(R.id.home_guide_image).performClick();
		assertEquals(ZXFeedActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home = Ui.home();
		ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be put back after the offline check.
		android.net.NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		// With no active network the tap shows the network-unavailable toast instead of opening
		// the feed.
		home.findViewById(R.id.home_guide_image).performClick();
		assertEquals(home.getString(R.string.sns_msg_network_unavailable), ShadowToast.getTextOfLatestToast());
		// back online, the next tap opens the feed
		shadowOf(network).setActiveNetworkInfo(online);
		home.findViewById(R.id.home_guide_image).performClick();
		assertEquals(ZXFeedActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withTheLaunchAdOnItShowsOverTheHomeScreenAndHoldsBack() throws Exception {
		// The launch ad parameter makes the home screen show the launch view over itself.
		umeng("param.XingZheTianXiaLaunchAds=on\n");
		MainActivity home = Ui.home();
		View launch = home.findViewById(R.id.launch_view);
		Ui.waitUntil(() -> ((ImageView) home.findViewById(R.id.launch_image)).getDrawable() != null);
		assertEquals(View.VISIBLE, launch.getVisibility());
		// While the launch ad shows, back is consumed (onKeyDown returns true) and the home screen
		// does not finish.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(home.isFinishing());
		home.findViewById(R.id.skip_view).performClick();
		assertEquals(View.GONE, launch.getVisibility());
	}

	@Test
	public void aSplashThatEndsWhilePausedOpensTheHomeOnResume() {
		// The splash is paused before its delay can run out, so the end of the splash happens
		// while the activity is paused.
		org.robolectric.android.controller.ActivityController<StartActivity> start =
				Robolectric.buildActivity(StartActivity.class).create().start().resume().pause().visible();
		// Three seconds of looper time let the splash timer fire; nothing may start while paused.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Only on resume is the home screen started, checked on the application since that is
		// where the start is recorded here.
		start.resume();
		assertEquals(MainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWeChatRequestOpensTheAppWhichSendsTheSavedPictureBackAndGoesHome() {
		Intent request = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
		// A GetMessageFromWX request with a transaction id makes the entry finish, start the home
		// screen and set mIsFromWx.
		request.putExtra(WXAPIFactory.EXTRA_TYPE, GetMessageFromWX.TYPE);
		request.putExtra(WXAPIFactory.EXTRA_TRANSACTION, "wx-42");
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, request).setup().get();
		assertTrue(entry.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		assertTrue(AppConfig.getInstance().mIsFromWx);
		// any other request from WeChat only closes the entry
		Intent other = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
		// Type 4 is not handled as GetMessageFromWX, so the entry only finishes.
		other.putExtra(WXAPIFactory.EXTRA_TYPE, 4);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, other).setup().get().isFinishing());

		Intent splice = new Intent(RuntimeEnvironment.getApplication(), SplicePicActivity.class);
		// The splice screen takes its photo paths as an ArrayList of strings in the "path" extra.
		splice.putExtra("path", new ArrayList<String>(Arrays.asList(Ui.savePhoto("a.jpg", 120, 120, Color.RED),
				Ui.savePhoto("b.jpg", 120, 120, Color.BLUE))));
		// Cleared so the size check below counts only what this save sends.
		WXAPIFactory.SENT.clear();
		SplicePicActivity screen = Robolectric.buildActivity(SplicePicActivity.class, splice).setup().get();
		// Saving only makes sense once the spliced pictures are laid into draw_view.
		Ui.waitUntil(() -> ((android.view.ViewGroup) screen.findViewById(R.id.draw_view)).getChildCount() > 0);
		screen.findViewById(R.id.save_splice).performClick();
		// peek leaves the intent in place for getNextStartedActivity below.
		Ui.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		// Because mIsFromWx is set, saving sends exactly one message to WeChat.
		assertEquals(1, WXAPIFactory.SENT.size());
		Intent back = shadowOf(screen).getNextStartedActivity();
		// The home screen started with that intent finishes at once and clears mIsFromWx, ending
		// the round trip.
		MainActivity home = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		assertTrue(home.isFinishing());
		assertFalse(AppConfig.getInstance().mIsFromWx);
	}
}
