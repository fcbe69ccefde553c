/*
 * Eye-bag panel in which one seekbar from the trim layout drives a single FeatureInfo. Setup
 * passes the edit bitmap and the first detected face's data to MakeupEngine.ReplaceImage, applies
 * the feature once with ManageImgae and redraws. After that, each finished drag reapplies the
 * feature. A Umeng timed event opened at setup is closed by onSave or onBackPressed.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.util.DensityUtil;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;
import com.ixtanex.hz.selfportrait.widget.DisplayvalueSeekBar;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class EditorViewEyeBag extends EditorViewBase implements SeekBar.OnSeekBarChangeListener {
	private DisplayvalueSeekBar mSeekBar = null;
	private Bitmap mCurrentBitmap = null;
	private FeatureInfo mFeatureInfo = null;
	private CommonHelpView mHelpView = null;
	

	public EditorViewEyeBag(Context context) {
		super(context);
		initControls();
	}

	public EditorViewEyeBag(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();
	}
	
	private void initControls(){
		setTitle(R.string.eye_bag);
        inflate(getContext(), R.layout.editor_panel_trim_bottom, mPanelBottom);

		MakeupEngine.Init_Lib();
		// Must exist before setProgress below, because the listener is attached first and writes
		// into this object.
		mFeatureInfo = new FeatureInfo(7);
		mCurrentBitmap = mEngine.getEditBitmap().getBitmap();
		
		mSeekBar = ((DisplayvalueSeekBar) findViewById(R.id.editor_trim_seek));
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBar.setMax(100);
		mSeekBar.setMinimumHeight(10);
		// With the listener already attached, moving from 0 to 50 goes through onProgressChanged,
		// which gives mFeatureInfo its starting intensity and the label its first text.
		mSeekBar.setProgress(50);
		
		//set seekbar help text
		mHelpView = new CommonHelpView(mConfig.appContext);
		mHelpView.setText(R.string.edt_help_seekbar);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The hint sits centred at the bottom of the overlay.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = DensityUtil.dip2px(getContext(), 10.0f);
		mPanelOverlay.addView(mHelpView, params);
		
		
		// Only faces[0] is used; without a detected face, face_num is 0 and the arrays stay filled
		// with nulls.
		FaceInfo[] faces = EditEngine.getInstance().getEditBitmap().getFaces();
		int[] face_num = new int[1];
		Rect[] face_rect = new Rect[1];
		Point[] eye_point = new Point[2];
		Point[] mouth_point = new Point[1];
		int[] marks = null;
		int[] eyeMarks = null;
		if(faces != null && faces.length>0){
		
		  face_num[0] = 1;
			
		  face_rect[0] = faces[0].face;
			
		  Rect eye1 = faces[0].eye1;
		  eye_point[0] = new Point(eye1.centerX(), eye1.centerY());
		  Rect eye2 = faces[0].eye2;
		  eye_point[1] = new Point(eye2.centerX(), eye2.centerY());
		  Rect mouth = faces[0].mouth;
		  mouth_point[0] = new Point(mouth.centerX(), mouth.centerY());
		  marks = faces[0].marks;
		  eyeMarks = faces[0].eyeMarks;
		}else{
			face_num[0] = 0;
		}
			
		System.out.println("jdoe face_num="+face_num[0]);
		MakeupEngine.ReplaceImage(mCurrentBitmap, face_num, face_rect, eye_point, mouth_point, marks, eyeMarks, false);
		System.out.println("jdoe face_num="+face_num[0]);	
		
	
		
		// Runs after ReplaceImage, so the feature is applied to the bitmap just handed to the
		// engine.
		MakeupEngine.ManageImgae(mCurrentBitmap, mFeatureInfo);		
		mDispView.invalidate();
		MobclickAgent.onEventBegin(getContext(), "Begin to EyeBagMakeUp");
		
	}

	@Override
	public boolean isModified() {
		// Starting at 50, this reports a change from the moment the panel opens until the bar is
		// dragged to 0.
		return mFeatureInfo.GetIntensity() > 0;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		   // Only stores the value and label; the image is reprocessed in onStopTrackingTouch.
		   mFeatureInfo.setIntensity(progress);
			mSeekBar.setSeekBarText("" + progress);			
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mHelpView.setVisibility(View.GONE);
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Renders once per drag with the last stored intensity.
		MakeupEngine.ManageImgae(mCurrentBitmap, mFeatureInfo);
		mDispView.invalidate();
	}
	@Override
	protected void onSave() {
		HashMap<String, String> args = new HashMap<String, String>();
		// Uses the bar's progress, which equals mFeatureInfo's intensity because onProgressChanged
		// copies every change into it.
		args.put("strength",
				String.valueOf(mSeekBar.getProgress()));
		MobclickAgent.onEvent(mConfig.appContext, "UseEyeBag", args);
		MobclickAgent.onEventEnd(getContext(), "End to EyeBagMakeUp");
	}
	
	@Override
	public boolean onBackPressed(){
		// Ends the timed event on the no-save exit too.
		MobclickAgent.onEventEnd(getContext(), "End to EyeBagMakeUp");
		 return super.onBackPressed();
	}
}
