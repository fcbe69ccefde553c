/*
 * Drives the one-key makeup screen: five level buttons apply makeup styles 1 to 5 to the edit
 * bitmap, and results are cached on disk by level. Tapping the active level again resets the
 * engine. The work is posted to the shared handler as a Runnable, and mIsWorking drops taps that
 * arrive while a level is being processed. The other buttons send handler messages for save,
 * cancel and mode switches (crop, main), and log the last level to analytics.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.StyleInfo;
import com.ixtanex.hz.selfportrait.util.BitmapDiskCache;
import com.ixtanex.hz.selfportrait.util.DensityUtil;
import com.umeng.analytics.MobclickAgent;

public class EditorViewOnekeyMakeup extends EditorViewBase implements View.OnClickListener {
    /**
     * Index of the applied level, 0 to 4, or -1 when no makeup is applied.
     */
    private int mLastLevel = -1;
    private BitmapDiskCache mBmpCache = null;
    private View mItemStrength = null;
    /**
     * Becomes true on any level tap and false on save; isModified reports it.
     */
    private boolean mIsModified = true;
    /**
     * Set while a level is being applied. It is cleared on a cache hit, after the posted UI
     * update, or when the result bitmap was recycled.
     */
    private boolean mIsWorking = false;
    private ImageView mapUpView;
    private ImageView levelView[] = new ImageView[5];
    private Button backImage;
    private Button saveView;
    
    /**
     * Drawable shown for each level when it is not the active one, indexed by level.
     */
    private int[] levelRes = {
    		R.drawable.onkey_level_1_select,R.drawable.onkey_level_2_select,
    		R.drawable.onkey_level_3_select,R.drawable.onkey_level_4_select,
    		R.drawable.onkey_level_5_select
    };
    
    /**
     * Drawable shown for the active level, using the same indexes as levelRes.
     */
    private int[] levelPressRes = {
    		R.drawable.level_1_pressed,R.drawable.level_2_pressed,
    		R.drawable.level_3_pressed,R.drawable.level_4_pressed,R.drawable.level_5_pressed
    };
    
    private boolean isHome;
    
	public EditorViewOnekeyMakeup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();
	}
	
	public EditorViewOnekeyMakeup(Context context,boolean isHome) {
		super(context);
		this.isHome = isHome;
		initControls();
	}
	
	private void initControls() {
		inflate(mConfig.appContext, R.layout.editor_panel_main_top, mPanelTop);
		inflate(mConfig.appContext, R.layout.editor_panel_onekey_bottom, mPanelBottom);
		
		RelativeLayout.LayoutParams pam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(getContext(), 50.66f));
		pam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mPanelBottom.setLayoutParams(pam);
		
		mapUpView = (ImageView) findViewById(R.id.onekey_btn_makeup);
		mapUpView.setOnClickListener(this);
		findViewById(R.id.onekey_btn_advance).setOnClickListener(this);
		findViewById(R.id.onekey_btn_crop).setOnClickListener(this);
		
		// Strength row with the five level buttons. It is placed in the overlay, and the makeup
		// button toggles its visibility.
		mItemStrength = inflate(mConfig.appContext, R.layout.editor_item_onekey_strength, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 60f));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mPanelOverlay.addView(mItemStrength, params);
		
		findViewById(R.id.editor_button_save).setOnClickListener(this);
		saveView = (Button) findViewById(R.id.editor_button_save);
		
		backImage = (Button) findViewById(R.id.editor_button_back);
		backImage.setOnClickListener(this);
		if (isHome) {
			backImage.setText(R.string.home);
		}else {
			backImage.setText(R.string.camera);
		}
		
		levelView[0] = (ImageView) findViewById(R.id.editor_onekey_level_1);
		levelView[0].setOnClickListener(this);
		levelView[1] = (ImageView) findViewById(R.id.editor_onekey_level_2);
		levelView[1].setOnClickListener(this);
		levelView[2] = (ImageView) findViewById(R.id.editor_onekey_level_3);
		levelView[2].setOnClickListener(this);
		levelView[3] = (ImageView) findViewById(R.id.editor_onekey_level_4);
		levelView[3].setOnClickListener(this);
		levelView[4] = (ImageView) findViewById(R.id.editor_onekey_level_5);
		levelView[4].setOnClickListener(this);
		mBmpCache = new BitmapDiskCache(mConfig.appContext);
		// Clears cached results at start, so no bitmap from an earlier image is reused.
		mBmpCache.clear();
		
		MobclickAgent.onEventBegin(mConfig.appContext, "Begin to OnekeyMakeUp");
	}
	
	private void onCropClick() {
		// switch to the crop panel
		Message msg = Message.obtain(mHandler, 12291, EditEngine.EDIT_MODE_CROP, 0);
		mHandler.sendMessage(msg);
		MobclickAgent.onEvent(mConfig.appContext,"Crop");
	}
	
	private void onAdvanceClick() {
		// Bakes the current result into the engine and records it in history before leaving this
		// mode.
		mEngine.loadImage(mEngine.saveToBitmap());
		EditorHistory.getInstance().addHistory(mEngine.getEditBitmap().getBitmap());
		// switch to the main panel
		Message msg = Message.obtain(mHandler, 12291, EditEngine.EDIT_MODE_MAIN, 0);
		mHandler.sendMessage(msg);
		
		MobclickAgent.onEvent(mConfig.appContext,"Advance");
		// Analytics sends mLastLevel, which is -1 when no level is applied.
		MobclickAgent.onEvent(mConfig.appContext,"MakeupLevel", String.valueOf(mLastLevel));
	}
	
	private void onMakeupClick() {
        if (mItemStrength.getVisibility() == View.VISIBLE) {
            mapUpView.setImageResource(R.drawable.icn_filter_normal);
            mItemStrength.setVisibility(View.GONE);
        } else {
            mItemStrength.setVisibility(View.VISIBLE);
            mapUpView.setImageResource(R.drawable.icn_filter_pressed);
        }
	}
	
	public void doMakeupAsync(final int progress) {
		if (mIsWorking) return;
		mIsWorking = true;
		// Face presence decides the style's whole-image flag: bEntireBmp is true when no face was
		// found.
		final boolean faceDetected = ensureFace();
		if (mLastLevel == progress) return;
		if (mLastLevel != -1) {
			// Restores the normal drawable of the previous level before highlighting the new one.
			levelView[mLastLevel].setImageResource(levelRes[mLastLevel]);
        }
		levelView[progress].setImageResource(levelPressRes[progress]);
		mLastLevel = progress;
		// A cached result for this level is applied directly, which skips the makeup pass.
		Bitmap bmp = mBmpCache.get(progress);
		if (bmp == null) {
			// run the makeup on the handler
			Message.obtain(mHandler, 4101, new Runnable() {
					@Override
					public void run() {
						doMakeup(progress, !faceDetected);
					}}).sendToTarget();
			
		} else {
			mEngine.apply(bmp);
			bmp.recycle();
			mDispView.invalidate();
			mIsWorking = false;
		}
	}
	
	public void doMakeup(final int progress, boolean bEntireBmp) {
		mIsWorking = true;
		int nStyle = -1;
		// Maps levels 0 to 4 to styles 1 to 5. Any other value leaves nStyle at -1.
		switch (progress) {	
		case 0:
			nStyle = 1;
			break;
		case 1:
			nStyle = 2;
			break;
		case 2:
			nStyle = 3;
			break;
		case 3:
			nStyle = 4;
			break;
		case 4:
			nStyle = 5;
			break;
		}
		Bitmap bm = mEngine.getEditBitmap().getBitmap();
		StyleInfo info = new StyleInfo(nStyle, bEntireBmp);
		// Runs makeup on the engine's edit bitmap in place; the same bitmap is then applied and
		// cached.
		MakeupEngine.ManageImgae(bm, info);
		mEngine.apply(bm);
		
		// Caching and the UI update are done only when the bitmap was not recycled during the
		// pass.
		if (!bm.isRecycled()) {
			mBmpCache.set(progress, bm);
			mDispView.postInvalidate();
			// Icon changes and the mIsWorking reset go through mHandler, while postInvalidate can
			// be called from any thread.
			mHandler.post(new Runnable(){

				@Override
				public void run() {
					mapUpView.setImageResource(R.drawable.icn_filter_pressed);
					levelView[progress].setImageResource(levelPressRes[progress]);
					mIsWorking = false;
				}});
			mLastLevel = progress;
		} else {
			mIsWorking = false;
		}
	}
	
	@Override
	public void onClick(View v) {
		int makeuplevel = -1;
		switch(v.getId()) {
    	case R.id.onekey_btn_makeup:
    		onMakeupClick();
    		return;
    	case R.id.onekey_btn_crop:
    		onCropClick();
    		MobclickAgent.onEvent(mConfig.appContext,"MakeupLevel", String.valueOf(mLastLevel));
    		return;
    	case R.id.onekey_btn_advance:
    		onAdvanceClick();
    		return;
    	case R.id.editor_button_save:
    		// save
    		mHandler.sendEmptyMessage(12290);
    	    MobclickAgent.onEvent(mConfig.appContext,"MakeupLevel", String.valueOf(mLastLevel));
    		return;
    	case R.id.editor_button_back:
			// cancel editing
			mHandler.sendEmptyMessage(12294);
			return;
    	case R.id.editor_onekey_level_1:
    		makeuplevel = 0;
    		break;
    	case R.id.editor_onekey_level_2:
    		makeuplevel = 1;
    		break;
    	case R.id.editor_onekey_level_3:
    		makeuplevel = 2;
    		break;
    	case R.id.editor_onekey_level_4:
    		makeuplevel = 3;
    		break;
    	case R.id.editor_onekey_level_5:
    		makeuplevel = 4;
    		break;
    	default:
    		// Any view id not listed above throws.
    		throw new RuntimeException("onClick Not find View: "+v);
		}
		if (makeuplevel > -1) {
			// Tapping the active level again resets the engine, restores that level's normal
			// drawable and marks no level as applied.
			if (makeuplevel == mLastLevel) {
				mEngine.reset();
				mapUpView.setImageResource(R.drawable.icn_filter_pressed);
				levelView[mLastLevel].setImageResource(levelRes[mLastLevel]);
				mDispView.invalidate();
				mLastLevel = -1;
			} else {
			    doMakeupAsync(makeuplevel);
			}
			mIsModified = true;
		}
	}
	
	private boolean ensureFace() {
        FaceInfo[] faces = mEngine.getEditBitmap().getFaces();
        // True when the edit bitmap has at least one detected face; a null array counts as no
        // face.
        return faces != null && faces.length >= 1;
	}

	@Override
	protected void onSave() {
		mIsModified = false;
	}
	
	@Override
	public boolean isModified() {
		return mIsModified;
	}
	
	@Override
	public boolean onBackPressed() {
        setBackVisible(false);
		// Hides the back control and returns false.
		return false;
	}
}
