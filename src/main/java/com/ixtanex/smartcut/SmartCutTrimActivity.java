/*
 * Builds the screen for hand-correcting a cut-out mask. It copies the current image and mask out
 * of the SmartCutEngine singleton into two ARGB bitmaps and gives them to a SmartCutTrimView, with
 * a MagnifierView laid over it. Toolbar clicks switch the view between pen, eraser and move modes,
 * and the seek bar snaps to five steps that set the stroke width. Confirm hands the edited mask
 * bitmap to mConfig and sets mMaskImageChanged, while cancel and back clear that flag. finish()
 * reads the flag to decide whether the engine copies are recycled. A help overlay plays a video
 * and blocks touches to the editor beneath.
 */
package com.ixtanex.smartcut;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.BaseActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.magicstick.MagicStickButton;
import com.ixtanex.hz.selfportrait.magicstick.MagicStickPlayer;
import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.util.CompatibilityUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * SmartCutTrimActivity 人像去抠图编辑器
 */
public class SmartCutTrimActivity extends BaseActivity implements View.OnClickListener {

	private SmartCutTrimView mSmartCutTrimView = null;
	private MagnifierView mMagnifierView = null;

	private MagicStickButton mPen = null;
	private MagicStickButton mEraser = null;
	private MagicStickButton mMove = null;
	private ImageView mImageViewHelp = null;
	private TextView mTextViewTitle;

	/**
	 * The size and starting pixels of both working bitmaps come from this singleton;
	 * Bitmap.createBitmap throws if it reports a width or height of zero.
	 */
	private SmartCutEngine mEngine = SmartCutEngine.getInstance();

	// 画笔的宽度
	private SeekBar mSeekBarPaintWidth = null;
	// 0~4,默认为2,值越小画笔越小
	int mSeekbarValue = 2;
	private RelativeLayout mRlTrimBrush = null;
	/**
	 * True only in move mode; while set, touches no longer hide and show the brush-size panel.
	 */
	private boolean mIsMoveable = false;
	/* help */
	private View mHelpView = null;
	private MagicStickPlayer mHelpPlayer = null;

	/**
	 * Edited in place by the trim view, so after confirm this same object is what
	 * mConfig.mMaskImage holds.
	 */
	private Bitmap mBmpMask = null;
	private Bitmap mBmpImage = null;
	/**
	 * Cursor icons that the magnifier shows for the eraser and the pen; they are freed in
	 * onDestroy.
	 */
	private Bitmap mBmpEraser = null;
	private Bitmap mBmpPen = null;

	private RelativeLayout mDisplay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smartcut_trim);
		initControls();
	}

	/**
	 * 初始化控件
	 */
	private void initControls() {
		// Each icon is decoded only if its field is still null, and each stream is closed after
		// use.
		InputStream is = getResources().openRawResource(R.drawable.icn_magnifier_eraser);
		if (null == mBmpEraser) {

			mBmpEraser = BitmapUtil.decodeBitmapResource(this, is);

		}

		com.ixtanex.hz.selfportrait.util.Util.closeSilently(is);
		is = getResources().openRawResource(R.drawable.icn_magnifier_pen);
		if (null == mBmpPen) {

			mBmpPen = BitmapUtil.decodeBitmapResource(this, is);

		}
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		View viewTop = findViewById(R.id.smartcut_trim_top);

		// back to last step
		viewTop.findViewById(R.id.editor_button_cancel).setOnClickListener(this);

		mTextViewTitle = (TextView) viewTop.findViewById(R.id.editor_label_title);

		// confirm
		viewTop.findViewById(R.id.editor_button_confirm).setOnClickListener(this);

		// 画笔宽度调节
		mSeekBarPaintWidth = (SeekBar) findViewById(R.id.editor_deblemish_seekbar);
		// Steps 0 to 4 map to progress 0, 25, 50, 75 and 100.
		mSeekBarPaintWidth.setProgress(mSeekbarValue * 25);
		mSeekBarPaintWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// 拖动结束后，进度对齐到档位并更新画笔宽度
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Snaps the thumb to its step on release. For example, a release at 60 has already
				// set the step to 2, so the thumb jumps to 50 and the stroke width becomes 14 * 3
				// = 42.
				mSeekBarPaintWidth.setProgress(mSeekbarValue * 25);

				// Stroke width grows linearly from 14 at step 0 to 70 at step 4.
				mSmartCutTrimView.setPaintWidth(14 * (mSeekbarValue + 1), mSeekbarValue);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Rounds to the nearest step: progress 60 gives 2.4 + 0.5, truncated to 2, and
				// progress 63 gives 3.02, truncated to 3.
				mSeekbarValue = (int) (progress * 4 / 100.0f + 0.5f);
				Log.d("trimdebug", "progress=" + progress + ",mSeekbarValue=" + mSeekbarValue);
			}

		});

		View viewBottom = findViewById(R.id.smartcut_trim_bottom);

		// pen
		mPen = (MagicStickButton) viewBottom.findViewById(R.id.smartcut_bottom_ll_mainitem_1pen);
		mPen.setSelected(true);
		mPen.setOnClickListener(this);

		// eraser
		mEraser = (MagicStickButton) viewBottom.findViewById(R.id.smartcut_bottom_ll_mainitem_2eraser);
		mEraser.setOnClickListener(this);

		// move
		mMove = (MagicStickButton) viewBottom.findViewById(R.id.smartcut_bottom_ll_mainitem_3move);
		mMove.setOnClickListener(this);

		// 帮助
		mImageViewHelp = (ImageView) findViewById(R.id.smartcut_trim_help);
		mImageViewHelp.setOnClickListener(this);

		mDisplay = (RelativeLayout) findViewById(R.id.viewcenter);
		mRlTrimBrush = (RelativeLayout) findViewById(R.id.smartcut_trim_brush);

		// Both bitmaps match the engine's size, so mask and image pixels line up one to one when
		// the view draws them with the same matrix.
		mBmpMask = Bitmap.createBitmap(mEngine.getWidth(), mEngine.getHeight(), Bitmap.Config.ARGB_8888);
		mBmpImage = Bitmap.createBitmap(mEngine.getWidth(), mEngine.getHeight(), Bitmap.Config.ARGB_8888);
		mEngine.getMask(mBmpMask);
		mEngine.getImage(mBmpImage);

		// Must run after mDisplay and mBmpPen are set, because loadBmp adds views to mDisplay and
		// gives the pen icon to the magnifier.
		loadBmp(mBmpImage, mBmpMask);
		initHelpView();
	}

	private void initHelpView() {
		mHelpView = findViewById(R.id.smartcut_help_view);
		// Returning true consumes every touch on the overlay, so strokes cannot reach the editor
		// while help is shown.
		mHelpView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		SurfaceView surfaceView = (SurfaceView) mHelpView.findViewById(R.id.surfaceView1);
		mHelpPlayer = new MagicStickPlayer(this, surfaceView, getWindowManager().getDefaultDisplay());
		mHelpPlayer.initAssetResource("magicStick/trim_help.mp4");
		ImageView closeImage = (ImageView) mHelpView.findViewById(R.id.tick_help_close);
		closeImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mHelpPlayer.stop();
				mHelpView.setVisibility(View.GONE);
			}
		});

		// Shows the help automatically only for a Chinese locale, and only when the config reports
		// a first load after an update for this key.
		if (CompatibilityUtil.isZh(mConfig.appContext)) { // 用中文展示新手指导
			if (mConfig.isFirstLoadAfterUpdate("need_magictrim_help")) {
				mHelpView.setVisibility(View.VISIBLE);
				mHelpPlayer.start();
			}

		}
	}

	private void loadBmp(Bitmap bmp, Bitmap mask) {

		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The magnifier is added after the trim view, so RelativeLayout draws it on top.
		mMagnifierView = new MagnifierView(this);
		mMagnifierView.setCurrentBmp(mBmpPen);

		mSmartCutTrimView = new SmartCutTrimView(this, bmp, mMagnifierView);
		mSmartCutTrimView.setMaskImage(mask);

		mDisplay.addView(mSmartCutTrimView, params);
		mDisplay.addView(mMagnifierView, params);

		// The view calls this for every touch event before its own handling. In draw modes the
		// brush panel is hidden while a finger is down and shown again on lift.
		mSmartCutTrimView.setActionUpListener(new SmartCutTrimView.ActionUpListener() {

			@Override
			public void onActionUp(MotionEvent event) {

				if (!mIsMoveable) {

					// Raw getAction() is compared, so secondary-pointer events never match and
					// leave the panel as it is.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mRlTrimBrush.setVisibility(View.GONE);
						break;
					case MotionEvent.ACTION_UP:
						mRlTrimBrush.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				}

			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void finish() {
		if (mSmartCutTrimView != null) {
			mSmartCutTrimView.destroyCanvasBmp();
		}
		// After confirm the mask bitmap now belongs to mConfig, so neither copy is recycled; on
		// cancel or back both engine copies are freed.
		if (!mConfig.mMaskImageChanged) {

			mBmpMask.recycle();
			mBmpImage.recycle();
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Back first closes a visible help overlay and leaves the activity only when no overlay is
		// showing.
		if (mHelpView.getVisibility() == View.VISIBLE) {
			mHelpPlayer.stop();
			mHelpView.setVisibility(View.GONE);
		} else {
			// Cleared before super.onBackPressed(), which calls finish(), so finish recycles the
			// bitmaps.
			mConfig.mMaskImageChanged = false;
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHelpPlayer.uninit();
		if (null != mBmpEraser) {
			mBmpEraser.recycle();
			mBmpEraser = null;
		}

		if (null != mBmpPen) {
			mBmpPen.recycle();
			mBmpPen = null;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editor_button_cancel: {
			mConfig.mMaskImageChanged = false;
			finish();
		}
			break;
		case R.id.editor_button_confirm: {
			// This is mBmpMask itself, modified in place by the strokes, not a new copy.
			Bitmap bmp = mSmartCutTrimView.getmMaskImage();
			mConfig.mMaskImage = bmp;
			mConfig.mMaskImageChanged = true;
			finish();
		}
			break;
		// pen
		case R.id.smartcut_bottom_ll_mainitem_1pen: {

			// Pen puts the view in add-path mode and turns dragging off, so single touches draw
			// again.
			mSmartCutTrimView.setMode(true);
			mSmartCutTrimView.setMoveEnable(false);
			mMagnifierView.setCurrentBmp(mBmpPen);

			mIsMoveable = false;

			mPen.setSelected(true);
			mEraser.setSelected(false);
			mMove.setSelected(false);
			mRlTrimBrush.setVisibility(View.VISIBLE);
		}
			break;
		// eraser
		case R.id.smartcut_bottom_ll_mainitem_2eraser: {
			// Eraser routes new points to the delete path, which paints opaque colour into the
			// mask.
			mSmartCutTrimView.setMode(false);
			mSmartCutTrimView.setMoveEnable(false);

			mMagnifierView.setCurrentBmp(mBmpEraser);

			mIsMoveable = false;
			mEraser.setSelected(true);
			mPen.setSelected(false);
			mMove.setSelected(false);
			mRlTrimBrush.setVisibility(View.VISIBLE);
		}
			break;
		// move
		case R.id.smartcut_bottom_ll_mainitem_3move: {
			// In move mode single-finger drags pan the canvas, and the brush panel stays hidden.
			mMove.setSelected(true);
			mPen.setSelected(false);
			mEraser.setSelected(false);
			mRlTrimBrush.setVisibility(View.GONE);
			mSmartCutTrimView.setMoveEnable(true);
			mIsMoveable = true;
		}
			break;
		case R.id.smartcut_trim_help: {
			mHelpView.setVisibility(View.VISIBLE);
			if (mHelpPlayer != null) {
				mHelpPlayer.start();
			}
		}
			break;
		default:
			break;
		}
	}

}
