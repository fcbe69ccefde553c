/*
 * Runs a paged first-run guide. onCreate stores the display size in the shared AppConfig, shows
 * the start image and hands a GuidePageAdapter to a ViewPager. A row of seven indicator images
 * follows the selected page: each selection gives the new page's indicator the current_page
 * drawable and resets its neighbours to normal_page. currIndex keeps the last page so the listener
 * can tell a forward step from a backward one. startActivityForResult is overridden so launches
 * from here use the fade/hold transition.
 */
package com.ixtanex.hz.selfportrait;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.ixtanex.hz.selfportrait.material.download.CacheFileUtils;
import com.ixtanex.hz.selfportrait.util.CompatibilityUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GuideActivity extends Activity {

	private ViewPager mGuidViewPage = null;

	/**
	 * The same singleton that MainApplication fills at startup, so the screen size written in
	 * onCreate replaces the one it stored.
	 */
	protected AppConfig mConfig = AppConfig.getInstance();

	/**
	 * Indicator dots, one per guide page, switched between the current_page and normal_page
	 * drawables. mPage5 is hidden unless CompatibilityUtil.useFilterCamera() is true.
	 */
	private ImageView mPage0;
	private ImageView mPage1;
	private ImageView mPage2;
	private ImageView mPage3;
	private ImageView mPage4;
	private ImageView mPage5;
	private ImageView mPage6;

	private ImageView startView;
	/**
	 * Index of the last selected page, compared with each new index to tell the direction of a
	 * one-page move. It starts at 0 to match the indicator lit in initControls.
	 */
	private int currIndex = 0;

	private Handler mHandler = new Handler();

	private Animation alphaAnim = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Display.getWidth and getHeight are deprecated, so the warning is suppressed for this
		// local only.
		@SuppressWarnings("deprecation")
		Display disp = getWindowManager().getDefaultDisplay();

		mConfig.screenWidth = disp.getWidth();
		mConfig.screenHeight = disp.getHeight();
		setContentView(R.layout.guide_main);

		CompatibilityUtil.getUMengChannel(mConfig.appContext);
		startView = (ImageView) findViewById(R.id.start_image);
		startView.setBackgroundResource(R.drawable.start_home);
		// Must follow setContentView, because initControls looks up views in the inflated
		// guide_main layout.
		initControls();
	}

	/**
	 * Fades the start image. When the fade starts the main layout becomes visible, and when it
	 * ends the start layout is removed. Fill-after keeps the last frame, so the image doesn't snap
	 * back.
	 */
	private void initAnim() {
		CompatibilityUtil.getUMengChannel(mConfig.appContext);
		alphaAnim = AnimationUtils.loadAnimation(this, R.anim.welcome_alpha);
		alphaAnim.setFillEnabled(true);
		alphaAnim.setFillAfter(true);
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				findViewById(R.id.layout_main).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.start_layout).setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		startView.startAnimation(alphaAnim);
	}

	/**
	 * Formats the current time as year:month:day in the default time zone, splits it on the colons
	 * and compares the three numbers. A month string of 03 parses to 3, so callers pass months
	 * from 1 to 12.
	 */
	private boolean ISTime(int year, int month, int day) {
		SimpleDateFormat formatters = new SimpleDateFormat("yyyy:MM:dd");
		Date curDates = new Date(System.currentTimeMillis());
		String strs = formatters.format(curDates);
		String[] dds = strs.split(":");
		int tyear = Integer.parseInt(dds[0]);
		int tmonth = Integer.parseInt(dds[1]);
		int tday = Integer.parseInt(dds[2]);
		if (tyear == year && tmonth == month && tday == day) {
			return true;
		}
		return false;
	}

	private void initControls() {
		mPage0 = (ImageView) findViewById(R.id.page0);
		mPage1 = (ImageView) findViewById(R.id.page1);
		mPage2 = (ImageView) findViewById(R.id.page2);
		mPage3 = (ImageView) findViewById(R.id.page3);
		mPage4 = (ImageView) findViewById(R.id.page4);
		mPage5 = (ImageView) findViewById(R.id.page5);
		// When the filter camera isn't available, the fifth indicator is removed from the layout,
		// so the row shows one dot fewer.
		if (CompatibilityUtil.useFilterCamera()) {
			mPage5.setVisibility(View.VISIBLE);
		} else {
			mPage5.setVisibility(View.GONE);
		}
		mPage6 = (ImageView) findViewById(R.id.page6);

		mPage0.setImageDrawable(getResources()
				.getDrawable(R.drawable.current_page));

		// The adapter is attached before the listener, and the listener reads the adapter's page
		// count in case 5.
		mGuidViewPage = (ViewPager) findViewById(R.id.guid_view_page);
		GuidePageAdapter adapter = new GuidePageAdapter(this);
		mGuidViewPage.setAdapter(adapter);
		mGuidViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int index) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int index) {
				// An animation is built only when the new page is exactly one step from currIndex,
				// going forward with (index - 1, index) or back with (index + 1, index).
				Animation animation = null;

				switch (index) {
				case 0:
					mPage0.setImageDrawable(getResources().getDrawable(
							R.drawable.current_page));
					mPage1.setImageDrawable(getResources().getDrawable(
							R.drawable.normal_page));
					// Page 0 can only be entered backwards from page 1. With currIndex 1 this
					// builds TranslateAnimation(1, 0, 0, 0), moving x from 1 to 0.
					if (currIndex == (index + 1)) {
						animation = new TranslateAnimation(index + 1, index,
								0, 0);
					}
					break;
				case 1:
					mPage1.setImageDrawable(getResources().getDrawable(
							R.drawable.current_page));
					mPage0.setImageDrawable(getResources().getDrawable(
							R.drawable.normal_page));
					mPage2.setImageDrawable(getResources().getDrawable(
							R.drawable.normal_page));
					if (currIndex == (index - 1)) {
						// TranslateAnimation takes pixel deltas. For example, moving from page 0
						// to page 1 slides along x from 0 to 1.
						animation = new TranslateAnimation(index - 1, index,
								0, 0);
					} else if (currIndex == (index + 1)) {
						animation = new TranslateAnimation(index + 1, index,
								0, 0);
					}
					break;
				case 2:
					mPage2.setImageDrawable(getResources().getDrawable(
							R.drawable.current_page));
					mPage1.setImageDrawable(getResources().getDrawable(
							R.drawable.normal_page));
					mPage3.setImageDrawable(getResources().getDrawable(
							R.drawable.normal_page));

					if (currIndex == (index - 1)) {
						animation = new TranslateAnimation(index - 1, index,
								0, 0);
					} else if (currIndex == (index + 1)) {
						animation = new TranslateAnimation(index + 1, index,
								0, 0);
					}
					break;
				case 3:
					mPage3.setImageDrawable(getResources().getDrawable(
							R.drawable.current_page));
					mPage4.setImageDrawable(getResources().getDrawable(
							R.drawable.normal_page));
					mPage2.setImageDrawable(getResources().getDrawable(
							R.drawable.normal_page));

					if (currIndex == (index - 1)) {
						animation = new TranslateAnimation(index - 1, index,
								0, 0);
					} else if (currIndex == (index + 1)) {
						animation = new TranslateAnimation(index + 1, index,
								0, 0);
					}
					break;
				case 4:
					mPage4.setImageDrawable(getResources().getDrawable(
							R.drawable.current_page));
					mPage3.setImageDrawable(getResources().getDrawable(
							R.drawable.normal_page));
					mPage5.setImageDrawable(getResources().getDrawable(
							R.drawable.normal_page));
					mPage6.setImageDrawable(getResources().getDrawable(
							R.drawable.normal_page));

					if (currIndex == (index - 1)) {
						animation = new TranslateAnimation(index - 1, index,
								0, 0);
					} else if (currIndex == (index + 1)) {
						animation = new TranslateAnimation(index + 1, index,
								0, 0);
					}
					break;
				case 5:
					// With more than six pages, index 5 is its own page and lights mPage5 while
					// mPage6 is reset. With six or fewer, index 5 is the last page, so mPage6 is
					// lit instead.
					if (adapter.getCount() > 6) {
						mPage5.setImageDrawable(getResources().getDrawable(
								R.drawable.current_page));
						mPage6.setImageDrawable(getResources().getDrawable(
								R.drawable.normal_page));
					} else {
						mPage6.setImageDrawable(getResources().getDrawable(
								R.drawable.current_page));
					}
					mPage4.setImageDrawable(getResources().getDrawable(
							R.drawable.normal_page));

					if (currIndex == (index - 1)) {
						animation = new TranslateAnimation(index - 1, index,
								0, 0);
					} else if (currIndex == (index + 1)) {
						animation = new TranslateAnimation(index + 1, index,
								0, 0);
					}
					break;

				// Any index of 6 or more lights the last indicator, mPage6, and resets mPage5.
				default:
					mPage6.setImageDrawable(getResources().getDrawable(
							R.drawable.current_page));
					mPage5.setImageDrawable(getResources().getDrawable(
							R.drawable.normal_page));

					if (currIndex == (index - 1)) {
						animation = new TranslateAnimation(index - 1, index,
								0, 0);
					} else if (currIndex == (index + 1)) {
						animation = new TranslateAnimation(index + 1, index,
								0, 0);
					}
					break;
				}

				// Stored before the next selection arrives, so the next direction check compares
				// against this page.
				currIndex = index;
				animation.setFillAfter(true);
				animation.setDuration(300);
			}
		});
	}

	/**
	 * Prepares the HerCameras folder under the SD path. If the folder exists and can be listed,
	 * even when empty, it is kept as it is. If it exists but listFiles returns null, its contents
	 * are deleted first. Otherwise the Res_local.zip asset is unzipped into it. An IOException is
	 * only logged.
	 */
	private void initLocalDataFile() {
		String ImageDir = CacheFileUtils.getSDPath() + "/" + "HerCameras";

		File imageFile = new File(ImageDir);
		// This is read before the existence check. For a folder that doesn't exist it is null, but
		// that branch is never reached, so the code goes straight to unzipping.
		File[] cacheFiles = imageFile.listFiles();
		if (imageFile.exists()) {
			if (cacheFiles != null) {
				return;
			} else {
				CacheFileUtils.delAllFile(ImageDir);
			}
		}

		// Res_local
		InputStream is = null;
		try {
			is = getAssets().open("Res_local.zip");
			CacheFileUtils.unZipFile(is, ImageDir);
		} catch (IOException e) {
			Log.e("initLocalDataFile=======", "close...Exception->e"
					+ e.toString());
		}
	}

	/**
	 * Every startActivityForResult call made from this activity fades the new screen in while this
	 * one holds still.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
}
