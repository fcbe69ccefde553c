/*
 * Hosts the cut-out editor. On create it builds the controls, then hands Util.startBackgroundJob a
 * job that loads the captured or passed-in picture into a ScaledSmartCutView and runs doFaceCut on
 * it. The mode, undo, redo, reset and smart buttons all act on the single mView field, which
 * loadImage sets and onDestroy clears, so each path checks it for null first. Confirm saves the
 * cut through saveReturnPath and opens MagicStickFrameActivity with the file path and trim
 * rectangle. onResume copies a mask change flagged in the shared config back into the view.
 * Failures are reported by sending message 4100, carrying a string resource, to mHandler.
 */
package com.ixtanex.hz.selfportrait.magicstick;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtanex.hz.selfportrait.BaseActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.editor.MainItem;
import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.util.LogUtil;
import com.ixtanex.hz.selfportrait.util.ToastUtil;
import com.ixtanex.hz.selfportrait.util.Util;
import com.ixtanex.smartcut.ScaledSmartCutView;
import com.ixtanex.smartcut.SmartCutTrimActivity;
import com.ixtanex.smartcut.SmartCutView;

public class MagicStickEditorActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "MagicStickEditorActivity";

	private RelativeLayout mRoot = null;

	/**
	 * Set only once a picture of at least 200 by 200 has loaded. It stays null before the load job
	 * finishes or when loading fails, and onDestroy sets it back to null.
	 */
	private ScaledSmartCutView mView = null;

	/**
	 * Mode buttons. onClick keeps exactly one of them selected; foreground is selected at start
	 * and after reset.
	 */
	private MainItem mBtnBack = null;
	private MainItem mBtnFore = null;
	private MainItem mBtnMove = null;

	private ImageView mBtnHelp = null;
	private RelativeLayout mLayoutHelp = null;
	/**
	 * Its view fills mLayoutHelp, and closing it goes through closeListeren.
	 */
	private MagicStickHelp magicStickHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magic_stick_editor_activity);

		// The controls must exist before the job starts, because loadImage posts a runnable that
		// adds mView to mRoot and touches mBtnHelp.
		initControls();
		Util.startBackgroundJob(MagicStickEditorActivity.this, null, "",
				new Runnable() {
					@Override
					public void run() {
						loadImage();
						// An automatic face cut runs straight after loading. mView is still null
						// here if the picture was missing or too small.
						if (mView != null)
							mView.doFaceCut();
					}
				}, mHandler);
	}

	@Override
	protected void onDestroy() {
		// The field is cleared after destroy so that runnables still queued see null and return
		// early.
		super.onDestroy();

		if (mView != null) {
			mView.destroy();
			mView = null;
		}
	}

	private void initControls() {
		mRoot = (RelativeLayout) findViewById(R.id.magicstick_editor_panel_center);

		findViewById(R.id.magicstick_btn_foreground).setOnClickListener(this);
		findViewById(R.id.magicstick_btn_background).setOnClickListener(this);
		findViewById(R.id.magicstick_btn_trim).setOnClickListener(this);
		findViewById(R.id.magicstick_btn_help).setOnClickListener(this);
		findViewById(R.id.magicstick_btn_reset).setOnClickListener(this);
		findViewById(R.id.magicstick_btn_undo).setOnClickListener(this);
		findViewById(R.id.magicstick_btn_redo).setOnClickListener(this);
		findViewById(R.id.magicstick_btn_smart).setOnClickListener(this);
		findViewById(R.id.magicstick_btn_move).setOnClickListener(this);
		findViewById(R.id.editor_button_confirm).setOnClickListener(this);
		findViewById(R.id.editor_button_cancel).setOnClickListener(this);

		mBtnBack = (MainItem) findViewById(R.id.magicstick_btn_background);
		mBtnFore = (MainItem) findViewById(R.id.magicstick_btn_foreground);
		mBtnMove = (MainItem) findViewById(R.id.magicstick_btn_move);

		mBtnHelp = (ImageView) findViewById(R.id.magicstick_btn_help);
		mLayoutHelp = (RelativeLayout) findViewById(R.id.load_help_view);

		magicStickHelp = new MagicStickHelp(this, closeListeren);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		mLayoutHelp.addView(magicStickHelp.getmSelfView(), params);

		// Swallow touches so they don't reach the editor below the help overlay
		mLayoutHelp.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		// Foreground is the starting mode, the same selection that reset restores.
		mBtnFore.setSelected(true);

		// This runs last because it needs both mLayoutHelp and magicStickHelp to exist.
		initHelpView();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editor_button_confirm: {
			// Saving is only attempted once the view reports undo or redo history. Otherwise the
			// failure toast is shown at once.
			if (mView != null && (mView.canRedo() || mView.canUndo())) {
				Util.startBackgroundJob(MagicStickEditorActivity.this, null, "",
						new Runnable() {
							@Override
							public void run() {
								// saveReturnPath fills trimPos in place, and the filled rectangle
								// is passed on as the "pos" extra.
								RectF trimPos = new RectF();
								// Read once: onDestroy may null mView before the job runs.
								final ScaledSmartCutView view = mView;
								if (view == null) {
									return;
								}
								String path = view.saveReturnPath(trimPos);
								// A null path means saving failed. The failure string is sent to
								// mHandler as message 4100 instead of being shown from this
								// runnable.
								if (path == null) {
									Message.obtain(mHandler, 4100,
											R.string.magicstick_editor_cutfailed,
											0).sendToTarget();
									return;
								}

								Intent intent = new Intent();
								intent.putExtra("bitmap_resoure", path);
								intent.putExtra("pos", trimPos);
								intent.setData(null);
								// This editor is not finished, so it stays open behind the frame
								// screen.
								intent.setClass(MagicStickEditorActivity.this,
										MagicStickFrameActivity.class);
								startActivity(intent);

							}
						}, mHandler);
			} else {
				ToastUtil.showShortToast(mConfig.appContext,
						R.string.magicstick_editor_cutfailed);
			}
			break;
		}
		case R.id.editor_button_cancel: {
			finish();
			break;
		}
		case R.id.magicstick_btn_undo: {
			if (mView != null) {
				mView.undo();
			}
			// The buttons are refreshed after each step so that each is enabled only while more
			// steps exist in its direction.
			refreshUndoRedo();
			break;
		}
		case R.id.magicstick_btn_redo: {
			if (mView != null) {
				mView.redo();
			}
			refreshUndoRedo();
			break;
		}
		case R.id.magicstick_btn_foreground: {
			mBtnFore.setSelected(true);
			mBtnBack.setSelected(false);

			mBtnMove.setSelected(false);
			if (mView != null) {
				mView.setMode(ScaledSmartCutView.MODE_FOREGROUND);
			}

			break;
		}
		case R.id.magicstick_btn_background: {
			mBtnFore.setSelected(false);
			mBtnBack.setSelected(true);

			mBtnMove.setSelected(false);
			if (mView != null) {
				mView.setMode(ScaledSmartCutView.MODE_BACKGROUND);
			}

			break;
		}
		case R.id.magicstick_btn_move: {
			mBtnFore.setSelected(false);
			mBtnBack.setSelected(false);

			mBtnMove.setSelected(true);
			if (mView != null) {
				mView.setMode(ScaledSmartCutView.MODE_MOVE);
			}

			break;
		}
		case R.id.magicstick_btn_trim: {
			// When this screen returns, onResume applies any mask change flagged in mConfig.
			startActivity(new Intent(MagicStickEditorActivity.this, SmartCutTrimActivity.class));
			break;
		}
		case R.id.magicstick_btn_reset: {
			mBtnFore.setSelected(true);
			mBtnBack.setSelected(false);

			mBtnMove.setSelected(false);
			if (mView != null) {
				// Reset also returns the button selection to foreground, and the undo and redo
				// state is refreshed afterwards.
				mView.reset();
			}
			refreshUndoRedo();
			break;
		}
		case R.id.magicstick_btn_help: {
			mLayoutHelp.setVisibility(View.VISIBLE);
			magicStickHelp.playAnim();
			break;
		}
		case R.id.magicstick_btn_smart: {
			Util.startBackgroundJob(MagicStickEditorActivity.this, null, "",
					new Runnable() {
						@Override
						public void run() {
							final ScaledSmartCutView view = mView;
							if (view == null) {
								return;
							}
							// doFaceCut returns false when no cut was made, and only then is the
							// failure message sent.
							final boolean doCut = view.doFaceCut();
							if (!doCut) {
								Message.obtain(mHandler, 4100,
										R.string.magicstick_editor_facecutfailed,
										0).sendToTarget();
							}
						}
					}, mHandler);
			break;
		}
		default: {
			break;
		}
		}
	}

	private MagicStickHelp.CloseClickListeren closeListeren = new MagicStickHelp.CloseClickListeren() {

		@Override
		public void onCloseListeren() {
			mLayoutHelp.setVisibility(View.GONE);
		}
	};

	/**
	 * Picks the picture source in priority order: first a bitmap in mConfig (re-encoded to JPEG),
	 * then JPEG bytes in mConfig, then the intent's data URI. With none of these, the activity
	 * finishes. Each config field is cleared once it has been taken.
	 */
	private void loadImage() {
		byte[] jpeg = mConfig.capturedJpeg;
		Bitmap bmp = mConfig.capturedBmp;

		if (bmp != null) {
			jpeg = BitmapUtil.SaveBitmapToMemory(bmp,
					Bitmap.CompressFormat.JPEG);
			mConfig.capturedBmp = null;
		}

		if (jpeg != null) {
			mConfig.capturedJpeg = null;

			// Correct it.
			final int correct = mConfig.getPictureCorrect();
			Bitmap loadBmp = null;
			// For cameraId 1 the picture is decoded within 1024 by 1024 bounds and passed to
			// MirrorConvert with the correction angle. Pictures from other cameras are only
			// rotated, and only when the correction is nonzero.
			if (mConfig.cameraId == 1) {
				LogUtil.startLogTime("rotateImage");
				Bitmap bitmaptemp = BitmapUtil.getBitmap(jpeg, 1024,
						1024);
				loadBmp = BitmapUtil.MirrorConvert(
						bitmaptemp, correct, true);
				jpeg = BitmapUtil.SaveBitmapToMemory(
						loadBmp, Bitmap.CompressFormat.JPEG);
				LogUtil.stopLogTime("rotateImage");
			} else {
				if (correct != 0) {
					Bitmap bitmaptemp = BitmapUtil.getBitmap(jpeg, 1024,
							1024);
					loadBmp = BitmapUtil.rotate(bitmaptemp, correct);
					jpeg = BitmapUtil.SaveBitmapToMemory(
							loadBmp, Bitmap.CompressFormat.JPEG);
				}
			}
			// When a corrected bitmap exists it is handed on directly, with no second decode.
			// Otherwise the untouched JPEG bytes are decoded.
			if (loadBmp != null) {
				loadImage(loadBmp);
			} else {
				loadImage(jpeg);
			}
		} else if (getIntent().getData() != null) {
			Uri uri = getIntent().getData();
			// A file URI is read by its path; any other scheme goes through the Uri overload with
			// the application context.
			if (uri.getScheme().equalsIgnoreCase("file")) {
				loadImage(uri.getPath());
			} else {
				loadImage(uri);
			}
		} else {
			LogUtil.logE(TAG, "No image iput, exit.");
			finish();
		}

		// postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
		if (mView != null) {
			mView.postInvalidate();
		}
	}

	private void initHelpView() {
		// Show the help on the first launch after install or update
		if (mConfig.isFirstLoadAfterUpdate("need_magicstick_help")) {
			mLayoutHelp.setVisibility(View.VISIBLE);

			magicStickHelp.playAnim();

		}
	}

	private void loadImage(byte[] jpg) {
		Bitmap bmp = BitmapUtil
				.getBitmap(jpg, 1024, 1024);
		loadImage(bmp);
	}

	private void loadImage(Uri uri) {

		Bitmap bmp = BitmapUtil.getBitmap(uri, getApplicationContext(), 1024, 1024);
		loadImage(bmp);
	}

	private void loadImage(String path) {
		Bitmap bmp = BitmapUtil.getBitmap(path, 1024, 1024);
		loadImage(bmp);
	}

	private void loadImage(Bitmap bmp) {
		// A failed decode (null), or a picture under 200 pixels on either side, ends the activity
		// with the photo_smaill message. For example, 1024 by 150 fails on its height.
		if (!ensureImageSize(bmp)) {
			Message.obtain(mHandler, 4100, R.string.photo_smaill, 0)
					.sendToTarget();
			finish();
		} else {
			// The view always gets an ARGB_8888 bitmap. Any other config is copied as a mutable
			// 8888 bitmap and the original is recycled, so the bitmap passed in must not be used
			// afterwards.
			if (bmp != null && bmp.getConfig() != Bitmap.Config.ARGB_8888) {
				Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, true);
				bmp.recycle();
				bmp = copy;
			}

			mView = new ScaledSmartCutView(this, bmp);

			mView.setHandler(mHandler);
			// Each finished smart cut refreshes the undo and redo buttons through mHandler.
			mView.setOnSmartCutListener(new SmartCutView.OnSmartCutListener() {
				@Override
				public void onSmartCutDone(SmartCutView sender) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							refreshUndoRedo();
						}
					});
				}
			});

			// Adding the view to the layout is posted to mHandler. The help button is brought to
			// the front afterwards so it stays above the newly added view.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// the screen may have closed while the picture loaded
					if (mView == null) {
						return;
					}
					RelativeLayout.LayoutParams pam = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					mRoot.addView(mView, pam);

					mBtnHelp.bringToFront();

					refreshUndoRedo();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is cleared even when the mask is null or recycled, so each flagged change is
		// applied at most once.
		if (mView != null && mConfig.mMaskImageChanged) {
			if (mConfig.mMaskImage != null
					&& !mConfig.mMaskImage.isRecycled()) {
				mView.setMask(mConfig.mMaskImage);
			}
			mConfig.mMaskImageChanged = false;
		}
	}

	private boolean ensureImageSize(Bitmap bmp) {
		return bmp != null && bmp.getWidth() >= 200 && bmp.getHeight() >= 200;
	}

	/**
	 * Nothing changes while mView is null. Otherwise each button is enabled only when the view
	 * reports that step is possible.
	 */
	private void refreshUndoRedo() {
		if (mView != null) {
			boolean visUndo = false;
			boolean visRedo = false;
			if (mView.canUndo()) {
				visUndo = true;
			}
			if (mView.canRedo()) {
				visRedo = true;
			}

			findViewById(R.id.magicstick_btn_undo).setEnabled(visUndo);
			findViewById(R.id.magicstick_btn_redo).setEnabled(visRedo);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
