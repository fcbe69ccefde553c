package com.ixtanex.hz.selfportrait.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;

/**
 * One panel of the photo editor: a top bar, the picture as the engine draws it, an overlay above
 * the bottom bar, and a before/after button. A tool panel's confirm keeps its result (saved into
 * the picture and the history) and its cancel restores the picture; either returns to the main
 * panel through the editor's handler (12291).
 */
public class EditorViewBase extends RelativeLayout {
	protected AppConfig mConfig;
	protected EditEngine mEngine;
	protected Handler mHandler;
	protected DisplayView mDispView;
	protected ViewGroup mPanelTop;
	protected ViewGroup mPanelBottom;
	protected RelativeLayout mPanelOverlay;
	protected ViewGroup mPanelDisplay;
	protected RelativeLayout mMosaicView;
	protected View mBtnBeforAfter;
	protected View mTxtBeforAfter;
	protected boolean isMosaic = false;

	/** Draws the engine, hands it the touches and tells it its size. */
	public class DisplayView extends View {
		public DisplayView(Context context) {
			super(context);
			setId(R.id.editor_display_view);
		}

		public void enableHWAccelerated(boolean enable) {
			setLayerType(enable ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			mEngine.setDispViewSize(w, h);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (mEngine.getEditBitmap() != null) {
				mEngine.draw(canvas);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean handled = mEngine.getEditBitmap() != null && mEngine.dispatchTouchEvent(event);
			invalidate();
			return handled;
		}
	}

	public EditorViewBase(Context context) {
		this(context, null);
	}

	public EditorViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mConfig = AppConfig.getInstance();
		mEngine = EditEngine.getInstance();
		inflate(context, R.layout.editor_view_base, this);
		mPanelTop = (ViewGroup) findViewById(R.id.editor_panel_top);
		mPanelBottom = (ViewGroup) findViewById(R.id.editor_panel_bottom);
		mPanelDisplay = (ViewGroup) findViewById(R.id.editor_display_layout);
		mPanelOverlay = (RelativeLayout) findViewById(R.id.editor_panel_overlay);
		mMosaicView = (RelativeLayout) findViewById(R.id.editor_mosaic_view);
		mBtnBeforAfter = findViewById(R.id.editor_button_ba);
		mTxtBeforAfter = findViewById(R.id.editor_label_ba);
		mDispView = new DisplayView(context);
		mPanelDisplay.addView(mDispView, 0, new ViewGroup.LayoutParams(-1, -1));
		mBtnBeforAfter.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					setOriginal(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					setOriginal(false);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/** Gives the panel the tool's top bar: cancel, the title, confirm. */
	protected void setTitle(int titleRes) {
		mPanelTop.removeAllViews();
		inflate(getContext(), R.layout.editor_panel_base_top, mPanelTop);
		((TextView) findViewById(R.id.editor_label_title)).setText(titleRes);
		findViewById(R.id.editor_button_cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.editor_button_confirm).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onConfirm();
			}
		});
	}

	/** Keeps the tool's result in the picture and the history, then returns to the main panel. */
	protected void onConfirm() {
		onSave();
		mEngine.loadImage(mEngine.saveToBitmap());
		mEngine.reset();
		EditorHistory.getInstance().addHistory(mEngine.getEditBitmap().getBitmap());
		mDispView.invalidate();
		back(Activity.RESULT_OK);
	}

	protected void back(int result) {
		Message.obtain(mHandler, 12291, 0, result).sendToTarget();
	}

	/** A tool panel drops its changes and returns to the main panel. */
	public boolean onBackPressed() {
		mEngine.reset();
		mDispView.invalidate();
		back(Activity.RESULT_CANCELED);
		return true;
	}

	protected void onSave() {
	}

	public boolean isModified() {
		return isMosaic || mEngine.isModified();
	}

	protected void setOriginal(boolean original) {
		mEngine.showOriginal(original);
		((TextView) mTxtBeforAfter).setText(original ? R.string.edt_lbl_original
				: R.string.edt_lbl_compare);
		mDispView.invalidate();
	}

	protected void setBackVisible(boolean visible) {
		View back = findViewById(R.id.editor_button_back);
		if (back != null) {
			back.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/** Runs the leave animation; the listener hears its end once it has run its time. */
	public void startLeaveAnimation(final Animation.AnimationListener listener) {
		animate(R.anim.transition_out, listener);
	}

	public void startEnterAnimation(Animation.AnimationListener listener) {
		animate(R.anim.transition_in, listener);
	}

	private void animate(int res, final Animation.AnimationListener listener) {
		final Animation anim = AnimationUtils.loadAnimation(getContext(), res);
		startAnimation(anim);
		if (listener != null) {
			listener.onAnimationStart(anim);
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					listener.onAnimationEnd(anim);
				}
			}, anim.getDuration());
		}
	}
}
