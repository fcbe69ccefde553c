/*
 * Builds an eye-retouching panel where four eye features share one seekbar. A row of four buttons
 * picks which FeatureInfo the bar edits, and each feature keeps its own intensity. On setup, the
 * edit bitmap and the first detected face's eye, mouth and landmark data go to
 * MakeupEngine.ReplaceImage. ManageImgae then applies the selected feature to that same bitmap,
 * and the display view is redrawn. Dragging the bar only stores the value; the image is
 * reprocessed when the finger lifts or another feature is chosen. A Umeng timed event opened here
 * is closed by onSave or onBackPressed.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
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

public class EditorViewEnlargeEyes extends EditorViewBase implements SeekBar.OnSeekBarChangeListener,View.OnClickListener{
	private DisplayvalueSeekBar mSeekBar = null;
	/**
	 * Bitmap taken from the edit engine at setup; every ManageImgae call in this class is given
	 * this one bitmap.
	 */
	private Bitmap mCurrentBitmap = null;
	/**
	 * Points at one of the four features below; seekbar moves and renders always act on it, and
	 * after setup only onClick changes it.
	 */
	private FeatureInfo mCurrentFeature = null;
	private FeatureInfo mFeatureBig = null;
	private FeatureInfo mFeatureEye = null;
	private FeatureInfo mFeatureBlack = null;
	private FeatureInfo mFeatureShine = null;
    private RelativeLayout bigLayout;
    private RelativeLayout eyeLayout;
    private RelativeLayout blackLayout;
    private RelativeLayout shineLayout;
	private CommonHelpView mHelpView = null;
	

	public EditorViewEnlargeEyes(Context context) {
		super(context);
		initControls();
	}

	public EditorViewEnlargeEyes(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();
	}
	
	private void initControls(){
		setTitle(R.string.edt_lbl_beau_eye);

		inflate(getContext(), R.layout.editor_panel_eye_bottom, mPanelBottom);

		// Called before any other MakeupEngine use in this view.
		MakeupEngine.Init_Lib();
		
		mPanelOverlay.setGravity(Gravity.BOTTOM);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// Empty view pinned to the bottom of the overlay so the seekbar can be placed above it;
		// RelativeLayout rules refer to views by id, hence the hashCode id.
		FrameLayout dummyView = new FrameLayout(mConfig.appContext);
		dummyView.setId(dummyView.hashCode());
		mPanelOverlay.addView(dummyView, params);
		
		
		
		
		mFeatureBig = new FeatureInfo(5);
		mFeatureEye = new FeatureInfo(7);
		mFeatureBlack = new FeatureInfo(8);
		mFeatureShine = new FeatureInfo(9);
		
		mCurrentBitmap = mEngine.getEditBitmap().getBitmap();
		
		// initialize the seekbar
						mSeekBar = new DisplayvalueSeekBar(mConfig.appContext);
						// The help view's ABOVE rule below needs this id.
						mSeekBar.setId(mSeekBar.hashCode());
						mSeekBar.setMax(100);
						// The listener is attached only later, so this starting 50 is not reported
						// back; the four intensities are set to match by hand below.
						mSeekBar.setProgress(50);
						mSeekBar.setMinimumHeight(10);
								
						Drawable resProgress = getResources().getDrawable(
								R.drawable.playbackbar);
						mSeekBar.setProgressDrawable(resProgress);
						Drawable resProgressThumb = getResources().getDrawable(
								R.drawable.face_progress_thumb_select);
						mSeekBar.setThumb(resProgressThumb);
						mSeekBar.setThumbOffset(DensityUtil.dip2px(mConfig.appContext, 4.38f));
						mSeekBar.setPadding(0, 0, DensityUtil.dip2px(mConfig.appContext, 4.38f), 0);
						mSeekBar.setOnSeekBarChangeListener(this);
						RelativeLayout.LayoutParams pam = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						pam.addRule(RelativeLayout.ABOVE, dummyView.getId());
						pam.bottomMargin = 14;
						pam.leftMargin = 26;
						pam.rightMargin = 26;
						mPanelOverlay.addView(mSeekBar, pam);
						
						// set seekbar help text
						mHelpView = new CommonHelpView(mConfig.appContext);
						mHelpView.setText(R.string.edt_help_seekbar);
						RelativeLayout.LayoutParams pams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						pams.addRule(RelativeLayout.ABOVE, mSeekBar.getId());
						pams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						pams.bottomMargin = DensityUtil.dip2px(getContext(), 10.0f);
						mPanelOverlay.addView(mHelpView, pams);
		
		// Every feature starts at 50, the bar's starting progress, so the first switch to any
		// feature shows 50.
		mFeatureBig.intensity = 50;
		mFeatureBlack.intensity = 50;
		mFeatureEye.intensity = 50;
		mFeatureShine.intensity = 50;	
		mCurrentFeature = mFeatureBig;
		mCurrentFeature.setIntensity(50);
		
		bigLayout = ((RelativeLayout) findViewById(R.id.big_button));
		bigLayout.setOnClickListener(this);
	
		eyeLayout = ((RelativeLayout) findViewById(R.id.eye_button));
		eyeLayout.setOnClickListener(this);
	
		blackLayout = ((RelativeLayout) findViewById(R.id.black_button));
		blackLayout.setOnClickListener(this);
		
		shineLayout = ((RelativeLayout) findViewById(R.id.shine_button));
		shineLayout.setOnClickListener(this);
			
		
		// Only the first detected face is passed on; with none, face_num is 0 and the rect and
		// point arrays stay filled with nulls.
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
		// Hands the bitmap and face geometry to the engine; this comes before ManageImgae, which
		// then processes this bitmap for the current feature.
		MakeupEngine.ReplaceImage(mCurrentBitmap, face_num, face_rect, eye_point, mouth_point, marks, eyeMarks, false);
		System.out.println("jdoe face_num="+face_num[0]);	
		
		MakeupEngine.ManageImgae(mCurrentBitmap, mCurrentFeature);		
		mDispView.invalidate();
		MobclickAgent.onEventBegin(getContext(), "Begin to BeautyEyesMakeUp");
		
	}

	@Override
	public boolean isModified() {
		// True while any of the four has a positive intensity; since each starts at 50, it stays
		// true until all four are dragged to 0.
		return (mFeatureBig.GetIntensity() > 0 || mFeatureEye.GetIntensity() > 0|| mFeatureBlack.GetIntensity() > 0||mFeatureShine.GetIntensity() > 0);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		   // Only records the value and shows it as the bar's label; rendering waits for
		   // onStopTrackingTouch.
		   mCurrentFeature.setIntensity(progress);
			mSeekBar.setSeekBarText("" + progress);			
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Hides the hint once the bar is touched; nothing in this class shows it again.
		mHelpView.setVisibility(View.GONE);
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Reprocesses the bitmap once per drag, using the intensity last stored by
		// onProgressChanged.
		MakeupEngine.ManageImgae(mCurrentBitmap, mCurrentFeature);
		mDispView.invalidate();
	}
	
	@Override
	protected void onSave() {
		// Reports the final intensity of every feature, then closes the timed event begun in
		// initControls.
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("UseEnlargeEyes",
				String.valueOf(mFeatureBig.GetIntensity()));
		args.put("UseEyeBag",
				String.valueOf(mFeatureEye.GetIntensity()));
		args.put("UseEyeDark",
				String.valueOf(mFeatureBlack.GetIntensity()));
		args.put("UseEyeShine",
				String.valueOf(mFeatureShine.GetIntensity()));
		MobclickAgent.onEvent(mConfig.appContext, "UseBeautyEyes", args);
		MobclickAgent.onEventEnd(getContext(), "End to BeautyEyesMakeUp");
	}
	
	@Override
	public boolean onBackPressed(){
		// Closes the same timed event when leaving without saving, so either exit path ends it.
		MobclickAgent.onEventEnd(getContext(), "End to BeautyEyesMakeUp");
		 return super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
	      // Resets all four buttons to their unselected backgrounds before the switch highlights
	      // the one tapped.
	      bigLayout
          .setBackgroundResource(R.drawable.edit_face_soften_select);
      eyeLayout.setBackgroundResource(R.drawable.edit_face_white_select);
      blackLayout.setBackgroundResource(R.drawable.edit_face_white_select);
      shineLayout.setBackgroundResource(R.drawable.edit_face_color_select);
    
     // An unmatched id keeps the previous feature, and no button is highlighted.
     switch (v.getId()) {
        case R.id.big_button: 
        	bigLayout
            .setBackgroundResource(R.drawable.but_bg_left_pressed);
        	   mCurrentFeature = mFeatureBig;
            break;
     case R.id.eye_button:
    	    eyeLayout
            .setBackgroundResource(R.drawable.but_bg_middle_pressed);
    	    mCurrentFeature = mFeatureEye;
          break;
     case R.id.black_button:
    	 blackLayout
            .setBackgroundResource(R.drawable.but_bg_middle_pressed);
    	 mCurrentFeature = mFeatureBlack;
          break;
     case R.id.shine_button:
    	 shineLayout
            .setBackgroundResource(R.drawable.but_bg_right_pressed);
    	 mCurrentFeature = mFeatureShine;
          break;
        default:
            break;
     }	
     // Moves the bar to the chosen feature's stored intensity; a programmatic setProgress still
     // notifies onProgressChanged, which writes the same value back. Example: with eye_button's
     // feature left at 30, tapping black_button moves the bar from 30 to 50 and renders
     // mFeatureBlack at 50.
     mSeekBar.setProgress(mCurrentFeature.GetIntensity());	
     // The bitmap is reprocessed at once, so the selected feature's effect appears without a drag.
     MakeupEngine.ManageImgae(mCurrentBitmap, mCurrentFeature);
	 mDispView.invalidate();
	}
}
