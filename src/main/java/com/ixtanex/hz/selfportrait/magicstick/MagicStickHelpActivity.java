/*
 * Runs a two-step guided tutorial over a sample image. Tapping the foreground card starts a
 * pulsing path and a sliding hand. Lifting a finger in the right region of that path finishes the
 * step and swaps the sample image and tip. mCurrIndex carries the step (0 before any, 1
 * foreground, 2 background) between the card click listeners, the path touch listener and the tip
 * click listener, so the expected order is card tap, accepted lift, then tip tap.
 * controlCallAnimation keeps one shared frame animation, so only the card currently offered
 * animates its line.
 */
package com.ixtanex.hz.selfportrait.magicstick;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ixtanex.hz.selfportrait.BaseActivity;
import com.ixtanex.hz.selfportrait.R;

public class MagicStickHelpActivity extends BaseActivity {
	private MagicStickButton foreIcon, backIcon;
	private View foreGroundView, backGroundView;
	private RelativeLayout finderViewLayout, loadFinderImageLayout,
			foreGroundLayout, backGroundLayout;
	private ImageView finderView, tipsImage, foreGoundLine, backGroundLine,
			handPathImage, finderPathView;
	/**
	 * The single running frame animation of a card line; null when stopped, which also silences
	 * any pre-draw listener still attached.
	 */
	private AnimationDrawable animationDrawable = null;
	private Animation translateAnimation;
	/**
	 * Current tutorial step, starting at 0; set only by the card click listeners.
	 */
	private int mCurrIndex;
	/**
	 * Pulse for the path overlay, shared by both steps.
	 */
	private AlphaAnimation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_cut_main_help);
		foreIcon = (MagicStickButton) findViewById(R.id.magicstick_btn_foreground);
		backIcon = (MagicStickButton) findViewById(R.id.magicstick_btn_background);
		foreGroundView = findViewById(R.id.smartcut_help_front);
		backGroundView = findViewById(R.id.smartcut_help_back);
		finderViewLayout = (RelativeLayout) findViewById(R.id.view_finder_image_rl);
		finderView = new ImageView(this);
		finderView.setBackgroundResource(R.drawable.auto_image_sucess);
		// Sizes are scaled from a 480-wide reference, so w is the screen width and h keeps the
		// 480:558 ratio; a 720-pixel screen gives 720 by 837.
		int w = (mConfig.screenWidth * 480) / 480;
		int h = (mConfig.screenWidth * 558) / 480;
		LayoutParams params = new LayoutParams(w, h);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		loadFinderImageLayout = new RelativeLayout(this);
		finderViewLayout.addView(loadFinderImageLayout, params);

		LayoutParams pams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		loadFinderImageLayout.addView(finderView, pams);
		finderPathView = new ImageView(this);
		loadFinderImageLayout.addView(finderPathView, pams);
		handPathImage = new ImageView(this);
		handPathImage.setImageResource(R.drawable.line_hand);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The hand starts at (382, 424) in reference units, matching the first entry of the select
		// positions; on a 720-pixel screen that is 573, 636.
		params2.leftMargin = mConfig.screenWidth * 382 / 480;
		params2.topMargin = mConfig.screenWidth * 424 / 480;
		loadFinderImageLayout.addView(handPathImage, params2);
		handPathImage.setVisibility(View.INVISIBLE);

		// Builds the hand slide for the foreground step; the hand view is already added above, so
		// no re-add is needed.
		initTranslateAnim(false);
		animation = new AlphaAnimation(0.1f, 1.0f);
		animation.setDuration(300);// 设置动画播放时间
		animation.setRepeatCount(Animation.INFINITE);// INFINITE:infinity [ɪn'fɪnɪti]
														// 无穷多的，无限的
		animation.setRepeatMode(Animation.REVERSE);// REVERSE: [rɪ'vɜːs] 以相反（颠倒）的次序（或位置）
		// Returning true for every event consumes ACTION_DOWN, which keeps the following ACTION_UP
		// coming to this listener.
		finderPathView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					switch (mCurrIndex) {
					case 1:// 前景选择像素限制
						// Foreground lift counts only in the lower-right region: with a 720 by 837
						// view, x must be at least 480 and y at least 418, else the event is
						// swallowed and the step stays open.
						if (event.getX() < finderPathView.getWidth() * 2 / 3
								|| event.getY() < finderPathView.getHeight() / 2) {
							return true;
						}
						break;
					case 2:// 背景选择像素限制
						// Background lift counts only in the lower-left third: x at most 240 and y
						// at least 418 for the same 720 by 837 view.
						if (event.getX() > finderPathView.getWidth() / 3
								|| event.getY() < finderPathView.getHeight() / 2) {
							return true;
						}
						break;
					default:
						break;
					}

					finderPathView.clearAnimation();
					finderPathView.setVisibility(View.GONE);
					handPathImage.clearAnimation();
					handPathImage.setVisibility(View.GONE);
					translateAnimation.cancel();
					// The hand moves to the background start point; it is removed first because a
					// view that still has a parent cannot be added again.
					if (mCurrIndex == 1) {
						translateAnimation = null;
						loadFinderImageLayout.removeView(handPathImage);
						initTranslateAnim(true);
					}
					// Enabling the tip here is what lets the user move on, since it was disabled
					// when the step began.
					switch (mCurrIndex) {
					case 1:
						tipsImage.setImageResource(R.drawable.forge_tip);
						tipsImage.setEnabled(true);
						finderView
								.setImageResource(R.drawable.back_image_sucess1);
						break;
					case 2:
						tipsImage.setImageResource(R.drawable.back_tip);
						tipsImage.setEnabled(true);
						finderView
								.setImageResource(R.drawable.back_image_sucess2);
						break;
					default:
						break;
					}
				}
				return true;
			}
		});
		foreGoundLine = (ImageView) foreGroundView
				.findViewById(R.id.foreground_line);
		foreGoundLine.setBackgroundResource(R.anim.foreground_line_anim);
		// The foreground line animates right away because the foreground card is the first step
		// offered.
		controlCallAnimation(true, foreGoundLine);
		foreGoundLine = (ImageView) foreGroundView
				.findViewById(R.id.foreground_line);
		foreGoundLine.setBackgroundResource(R.anim.foreground_line_anim);
		backGroundLine = (ImageView) backGroundView
				.findViewById(R.id.background_line);
		backGroundLine.setBackgroundResource(R.anim.background_line_anim);
		tipsImage = (ImageView) findViewById(R.id.do_tips);
		foreGroundLayout = (RelativeLayout) foreGroundView
				.findViewById(R.id.smart_forground_rl);
		// Index 1 marks the foreground card and index 2 the background card; the touch and tip
		// listeners branch on these values.
		getClickListeren(foreGroundLayout, 1);
		backGroundLayout = (RelativeLayout) backGroundView
				.findViewById(R.id.smart_background_rl);
		getClickListeren(backGroundLayout, 2);
		initTipsClick();
	}

	/**
	 * Repositions the hand and rebuilds its endless 800 ms slide; with isDelect true the hand is
	 * also added back to the layout, so the caller must have removed it first.
	 */
	private void initTranslateAnim(boolean isDelect) { // handPath position

		// Each array holds start left, start top, slide dx and slide dy in 480-wide reference
		// units.
		int[] selectPosition = new int[] { 382, 424, 102, 121 };
		int[] delectPosition = new int[] { 66, 345, -51, 48 };
		int[] position = selectPosition;
		if (isDelect) {
			position = delectPosition;
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params2.leftMargin = mConfig.screenWidth * position[0] / 480;
			params2.topMargin = mConfig.screenWidth * position[1] / 480;
			loadFinderImageLayout.addView(handPathImage, params2);
		}
		// On a 720-pixel screen the select slide moves by (153, 181) and the other by (-76, 72),
		// because integer division truncates toward zero.
		translateAnimation = new TranslateAnimation(0, mConfig.screenWidth
				* position[2] / 480, 0, mConfig.screenWidth * position[3] / 480);
		translateAnimation.setDuration(800);
		translateAnimation.setRepeatCount(Animation.INFINITE);
	}

	private void getClickListeren(RelativeLayout layout, final int index) {

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recorded before anything else so the touch and tip listeners see the new step.
				mCurrIndex = index;
				switch (index) {
				case 1:
					controlCallAnimation(false, foreGoundLine);
					foreGroundView.setVisibility(View.GONE);
					finderPathView.setImageResource(R.drawable.fore_line_logo);
					handPathImage.setVisibility(View.VISIBLE);
					handPathImage.startAnimation(translateAnimation);
					finderPathView.startAnimation(animation);
					tipsImage.setImageResource(R.drawable.smart_line_tip1);
					tipsImage.setVisibility(View.VISIBLE);
					// A disabled tip ignores clicks until an accepted lift re-enables it.
					tipsImage.setEnabled(false);
					foreIcon.setSelected(true);
					break;
				case 2:
					controlCallAnimation(false, backGroundLine);
					backGroundView.setVisibility(View.GONE);
					// the first step's accepted lift hid the path
					finderPathView.setVisibility(View.VISIBLE);
					finderPathView.setImageResource(R.drawable.back_line_logo);
					finderPathView.startAnimation(animation);
					handPathImage.setVisibility(View.VISIBLE);
					handPathImage.startAnimation(translateAnimation);
					tipsImage.setImageResource(R.drawable.smart_line_tip2);
					tipsImage.setVisibility(View.VISIBLE);
					tipsImage.setEnabled(false);
					foreIcon.setSelected(false);
					backIcon.setSelected(true);
					break;
				}
			}
		});
	}

	/**
	 * Each tip tap hides the tip and advances according to the step just finished.
	 */
	private void initTipsClick() {
		tipsImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipsImage.setVisibility(View.GONE);
				switch (mCurrIndex) {
				case 0:
					foreGroundView.setVisibility(View.VISIBLE);
					controlCallAnimation(true, foreGoundLine);
					break;
				case 1:
					backGroundView.setVisibility(View.VISIBLE);
					controlCallAnimation(true, backGroundLine);
					finderView.setImageResource(R.drawable.back_image_sucess1);
					break;
				case 2:
					finish();
					// The history screen opens only when the launching intent set first_help to
					// true.
					if (getIntent().getBooleanExtra("first_help", false)) {
						startActivityWithoutAnim(new Intent(
								MagicStickHelpActivity.this,
								MagicStickHistoryActivity.class));
					}
					break;
				default:
					break;
				}
			}

		});
	}

	/**
	 * Starting reads the view's background as an AnimationDrawable, so the view needs a
	 * frame-animation background set first.
	 */
	private void controlCallAnimation(boolean open, ImageView imageView) {
		if (open) {
			// Does nothing while an animation is already running, so only one line animates at a
			// time.
			if (animationDrawable != null && animationDrawable.isRunning()) {
				return;
			}
			animationDrawable = (AnimationDrawable) imageView.getBackground();
			// Defers the start to the pre-draw pass; the listener stays registered, and the null
			// check keeps it from restarting a stopped animation.
			ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					if (animationDrawable != null)
						animationDrawable.start();
					return true;
				}
			};
			imageView.getViewTreeObserver().addOnPreDrawListener(
					preDrawListener);
		} else {
			// Stops whichever animation is current, regardless of the view passed in.
			if (animationDrawable != null) {
				animationDrawable.stop();
				animationDrawable = null;
			}
		}
	}
}
