/*
 * Screen showing a bouncing download icon, switched to a start image when the package is already
 * installed. Tapping it hands the work to AppUtils.downloadCrazyFace, logs an analytics event and
 * closes the screen.
 */
package com.ixtanex.hz.selfportrait;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

public class CrazyFaceActivity extends BaseActivity implements View.OnClickListener {

	private Animation mAnimJump = null;
	private ImageView mImageViewDown = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crazy_face_act);
		
		initControls();
	}
	
	private void initControls() {
		mImageViewDown = (ImageView) findViewById(R.id.download_icon);
		mAnimJump = AnimationUtils.loadAnimation(mConfig.appContext, R.anim.jump);
		mImageViewDown.startAnimation(mAnimJump);
		mImageViewDown.setOnClickListener(this);
		// Passing this also stores the activity as AppUtils.mContext.
		if(AppUtils.isAppInstalled("com.cam001.crazyface", this))
			mImageViewDown.setImageResource(R.drawable.action_btn_start);
		else
			mImageViewDown.setImageResource(R.drawable.crazy_download_btn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download_icon:
			AppUtils.downloadCrazyFace(mConfig.appContext);
			MobclickAgent.onEvent(mConfig.appContext, "CrazyFaceActivity", "click_down");
			finish();
			break;
		default:
			break;
		}		
	} 
	
    public void finish() {
    	// Set on every close, whether from the tap or from another path, before the activity
    	// finishes.
    	mConfig.mNeedToChangeList = true;
        super.finish();
	}
}
