/*
 * Runs the face-slimming editor panel. On construction it passes the current edit bitmap to
 * MakeupEngine, together with the first detected face's rectangle, eye and mouth centres and
 * landmark arrays. It then renders once with a FeatureInfo whose intensity the seek bar sets.
 * Dragging the slider only stores the new intensity and label; ManageImgae runs again on the same
 * bitmap, and the display redraws, when the finger lifts. Saving or backing out ends the analytics
 * event opened at setup.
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

/**
 * 瘦脸微整形的编辑视图
 */
public class EditorViewFaceTrim extends EditorViewBase implements
		SeekBar.OnSeekBarChangeListener {

	private DisplayvalueSeekBar mSeekBar = null;
	private Bitmap mCurrentBitmap = null;
	/**
	 * Holds the slimming intensity shared by the slider callbacks, isModified and each ManageImgae
	 * call.
	 */
	private FeatureInfo mFeatureInfo = null;
	private CommonHelpView mHelpView = null;

	public EditorViewFaceTrim(Context context) {
		super(context);
		initControls();
	}

	public EditorViewFaceTrim(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();
	}

	private void initControls() {
		this.setTitle(R.string.edt_lbl_facetrim);
		inflate(getContext(), R.layout.editor_panel_trim_bottom, mPanelBottom);
		// Runs before the ReplaceImage and ManageImgae calls below.
		MakeupEngine.Init_Lib();

		mFeatureInfo = new FeatureInfo(4);
		// Fetched once, so every later render here works on this same bitmap object.
		mCurrentBitmap = mEngine.getEditBitmap().getBitmap();
		mSeekBar = (DisplayvalueSeekBar) findViewById(R.id.editor_trim_seek);
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBar.setMax(100);
		mSeekBar.setMinimumHeight(10);
		// The listener is attached before this call, so setting 50 goes through onProgressChanged
		// and the first render below uses intensity 50.
		mSeekBar.setProgress(50);
		mHelpView = new CommonHelpView(mConfig.appContext);
		mHelpView.setText(R.string.edt_help_seekbar);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.bottomMargin = DensityUtil.dip2px(getContext(), 10);
		mPanelOverlay.addView(mHelpView, params);

		FaceInfo[] faces = EditEngine.getInstance().getEditBitmap().getFaces();

		// These are one-slot arrays, except for the two eye slots, so only faces[0] is used even
		// when several faces were detected.
		int face_num[] = new int[1];
		Rect face_rect[] = new Rect[1];
		Point eye_point[] = new Point[2];
		Point mouth_point[] = new Point[1];
		int marks[] = null;
		int eyeMarks[] = null;

		if (faces != null && faces.length > 0) {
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
		} else {
			// With no face, the rect and point slots stay null and both mark arrays stay null.
			face_num[0] = 0;
		}
		System.out.println("dbg face_num=" + face_num[0]);
		// face_num is passed as an array, and its value is logged again after the call.
		MakeupEngine.ReplaceImage(mCurrentBitmap, face_num, face_rect,
				eye_point, mouth_point, marks, eyeMarks, false);

		System.out.println("dbg face_num=" + face_num[0]);
		// This is the initial render at the slider's starting intensity.
		MakeupEngine.ManageImgae(mCurrentBitmap, mFeatureInfo);
		mDispView.invalidate();
		MobclickAgent.onEventBegin(getContext(), "Begin to faceTrimMakeUp");
	}

	@Override
	public boolean isModified() {
		// A slider at 0 counts as unmodified; any value from 1 to 100 counts as modified.
		return mFeatureInfo.GetIntensity() > 0;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only stores the value and label; nothing is rendered while dragging.
		mFeatureInfo.setIntensity(progress);
		mSeekBar.setSeekBarText(progress + "");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The hint is hidden on the first touch and nothing here shows it again.
		mHelpView.setVisibility(View.GONE);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Rendering happens once per drag, at release, using the last intensity stored by
		// onProgressChanged.
		MakeupEngine.ManageImgae(mCurrentBitmap, mFeatureInfo);
		mDispView.invalidate();
	}

	@Override
	protected void onSave() {
		HashMap<String, String> args = new HashMap<String, String>();
		// Records the slider position in the range 0 to 100.
		args.put("strength", String.valueOf(mSeekBar.getProgress()));
		MobclickAgent.onEvent(mConfig.appContext, "UseFaceTrim", args);
		MobclickAgent.onEventEnd(getContext(), "End to faceTrimMakeUp");
	}

	@Override
	public boolean onBackPressed() {
		MobclickAgent.onEventEnd(getContext(), "End to faceTrimMakeUp");
		return super.onBackPressed();
	}
}
