/*
 * Splash screen. On the first load after an update, on a device where CompatibilityUtil.isZh is
 * true, it finishes itself and opens GuideActivity. Otherwise it may show a channel-specific
 * publish icon, sets mConfig.openAd from the alluser online setting and fades in the start image.
 * When the fade ends it opens MainActivity. isPause and mJumpWaiting hold that jump back while the
 * activity is paused.
 */
package com.ixtanex.hz.selfportrait;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ixtanex.hz.selfportrait.util.CompatibilityUtil;
import com.umeng.analytics.MobclickAgent;

public class StartActivity extends BaseActivity {

	/**
	 * isPause is true from onPause until onResume. mJumpWaiting records that the fade ended while
	 * paused, so the jump still owes a launch.
	 */
	private boolean isPause = false;
	private boolean mJumpWaiting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		if (mConfig.isFirstLoadAfterUpdate("need_guide")
				&& CompatibilityUtil.isZh(mConfig.appContext)) {
			finish();
			startActivity(new Intent(mConfig.appContext, GuideActivity.class));
		} else {

			// Only for the CHL_HUAWEI channel value, the splash also shows that channel's publish
			// icon.
			if (CompatibilityUtil.getUMengChannel(getApplicationContext())
					.equals("CHL_HUAWEI")) {
				ImageView splashIv = (ImageView) findViewById(R.id.home_publish_icon);
				splashIv.setBackgroundResource(R.drawable.publish_icon_huawei);
				splashIv.setVisibility(View.VISIBLE);
			}
			MobclickAgent.updateOnlineConfig(this);

			String optAd = MobclickAgent.getConfigParams(this, "alluser");
			// A missing, empty or off value turns ads off, and on turns them on. Any other value
			// leaves openAd as it was.
			if (optAd == null || optAd.equals("off") || optAd.equals("")) {
				mConfig.openAd = false;
			} else if (optAd.equals("on")) {
				mConfig.openAd = true;
			}
			initAnim();
		}
	}

	private void initAnim() {
		View startView = findViewById(R.id.home_start_image);
		Animation alphaAnim = AnimationUtils.loadAnimation(this,
				R.anim.welcome_alpha);
		alphaAnim.setFillEnabled(true);
		alphaAnim.setFillAfter(true);
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				jumpToMain();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

		});
		startView.startAnimation(alphaAnim);
	}

	private void jumpToMain() {
		// The jump waits while paused, so the main screen isn't launched over another app. An
		// animation that ends during a pause jumps on the next resume.
		mJumpWaiting = isPause;
		if (!isPause) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("fromGuide", true);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Set before super.onPause, so an animation end that arrives during the pause sees it.
		isPause = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Cleared before the retry below, so the deferred jumpToMain actually launches.
		isPause = false;
		super.onResume();
		if (mJumpWaiting) {
			jumpToMain();
		}
	}
}
