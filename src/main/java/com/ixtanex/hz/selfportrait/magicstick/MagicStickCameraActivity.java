/*
 * Turns CameraActivity into a stripped-down capture screen: after base setup it hides several
 * controls, shows its own shutter and adds a help label near the bottom of the viewfinder panel.
 * Switching cameras restarts this same activity with the next camera id. A taken picture is stored
 * as JPEG bytes in mConfig and MagicStickEditorActivity opens with a bare intent, so the image
 * reaches it only through that config.
 */
package com.ixtanex.hz.selfportrait.magicstick;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.camera.CameraActivity;
import com.ixtanex.hz.selfportrait.util.DensityUtil;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

public class MagicStickCameraActivity extends CameraActivity {
    /**
     * Only the custom shutter and the front/back button are routed; other ids are ignored.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.magic_shut_btn:
                    onShutterClick(false, 0);
                    break;
                case R.id.camera_btn_frontback:
                    onBtnFrontBackClick();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mbFirstLoad = false;

        findViewById(R.id.camera_btn_smartshot).setVisibility(View.GONE);
        findViewById(R.id.camera_btn_gallery).setVisibility(View.GONE);
        findViewById(R.id.sliding_view).setVisibility(View.GONE);
        findViewById(R.id.camera_btn_mode).setVisibility(View.GONE);
        findViewById(R.id.btn_camera_rl).setVisibility(View.GONE);
        findViewById(R.id.camera_btn_frontback).setOnClickListener(mClickListener);

        ImageView shutImage = (ImageView)findViewById(R.id.magic_shut_btn);
        shutImage.setVisibility(View.VISIBLE);
        shutImage.setOnClickListener(mClickListener);

        // Leaves the help text added below as the only hint on this screen.
        if(helpView != null && helpView.getVisibility() == View.VISIBLE){
            helpView.setVisibility(View.GONE);
            mConfig.setFirstLoadAfter("need_camera_help");
        }

        // Half of the height left after the bottom bar, title bar and vfRect.width(); e.g. (1920 -
        // 300 - 120 - 1080) / 2 = 210.
        int mHeight = (getWindowManager().getDefaultDisplay().getHeight()
                - getViewHeigth(findViewById(R.id.bottom_rl))
                - getViewHeigth(findViewById(R.id.title_rl))
                - vfRect.width())/2;
        CommonHelpView mHelpView = new CommonHelpView(mConfig.appContext);
        mHelpView.setText(R.string.magicstick_camera_txt);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = DensityUtil.px2dip(this, mHeight);
        mPanelViewfinder.addView(mHelpView, params);
    }

    @Override
    protected void onBtnFrontBackClick() {
        // Wraps around the cameras; with two, 0 becomes 1 and 1 becomes 0.
        mConfig.cameraId = (mConfig.cameraId + 1) % mConfig.cameraNumber;

        // The activity is relaunched rather than reopening the camera in place, with the new
        // cameraId already written to mConfig.
        finish();

        Intent cameraActivity = new Intent();
        cameraActivity.putExtra("RemainTempConfig", true);
        cameraActivity.setClass(mConfig.appContext, MagicStickCameraActivity.class);
        startActivity(cameraActivity);

        overridePendingTransition(R.anim.fade, R.anim.hold);
    }


    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        mConfig.capturedJpeg = data;
        showCaptureUI(false);
        jumpToMagicsTickEdit();
    }

    private void jumpToMagicsTickEdit(){
        Intent editorIntent = new Intent();
        editorIntent.setClass(this, MagicStickEditorActivity.class);
        startActivity(editorIntent);
    }

    /**
     * UNSPECIFIED specs let the view report its natural height before layout, as during onCreate.
     */
    private int getViewHeigth(View v) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        return v.getMeasuredHeight();
    }
}
