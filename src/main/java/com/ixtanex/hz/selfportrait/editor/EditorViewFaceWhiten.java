/*
 * The skin tool: the edit bitmap and the first detected face are handed to MakeupEngine once, when
 * the panel is built. Each of the three buttons selects one FeatureInfo, the slider edits that
 * feature's strength, and releasing the slider renders the selected feature into the same bitmap.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.DisplayvalueSeekBar;

/**
 * The skin tool: soften, whiten and colour, each with its own strength from the slider. The
 * picture is rendered again from the panel's starting picture each time the slider is let go.
 */
public class EditorViewFaceWhiten extends EditorViewBase implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	/**
	 * Matches mButtons by index: soften, whiten, colour.
	 */
	private final FeatureInfo[] mFeatures = { new FeatureInfo(3), new FeatureInfo(2),
			new FeatureInfo(1) };
	private final int[] mButtons = { R.id.whiten_button_soften, R.id.whiten_button_whiten,
			R.id.whiten_button_color };
	private FeatureInfo mCurrent;
	private DisplayvalueSeekBar mSeekBar;
	/**
	 * The engine's edit bitmap when the panel was built; each render writes into it.
	 */
	private Bitmap mCurrentBitmap;

	public EditorViewFaceWhiten(Context context) {
		super(context);
		setTitle(R.string.edt_lbl_facewhiten);
		inflate(getContext(), R.layout.editor_panel_whiten_bottom, mPanelBottom);
		// The library is set up before any other MakeupEngine call here.
		MakeupEngine.Init_Lib();
		for (int id : mButtons) {
			findViewById(id).setOnClickListener(this);
		}
		mSeekBar = new DisplayvalueSeekBar(mConfig.appContext);
		mSeekBar.setMax(100);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.leftMargin = params.rightMargin = 26;
		mPanelOverlay.addView(mSeekBar, params);
		mSeekBar.setOnSeekBarChangeListener(this);

		mCurrentBitmap = mEngine.getEditBitmap().getBitmap();
		FaceInfo[] faces = mEngine.getEditBitmap().getFaces();
		// Only the first face is passed. With no faces the count stays 0 and the rectangle and
		// point arrays stay null.
		int[] faceNum = { 0 };
		Rect[] faceRect = new Rect[1];
		Point[] eyes = new Point[2];
		Point[] mouth = new Point[1];
		if (faces != null && faces.length > 0) {
			faceNum[0] = 1;
			faceRect[0] = faces[0].face;
			eyes[0] = new Point(faces[0].eye1.centerX(), faces[0].eye1.centerY());
			eyes[1] = new Point(faces[0].eye2.centerX(), faces[0].eye2.centerY());
			mouth[0] = new Point(faces[0].mouth.centerX(), faces[0].mouth.centerY());
		}
		MakeupEngine.ReplaceImage(mCurrentBitmap, faceNum, faceRect, eyes, mouth, null, null,
				false);
		MakeupEngine.ResetParameter();
		// Must come after the slider exists, because select sets its value.
		select(0);
	}

	/**
	 * mCurrent is set before setProgress, so when onProgressChanged fires from setProgress it
	 * writes the same strength back into the right feature.
	 */
	private void select(int index) {
		mCurrent = mFeatures[index];
		for (int i = 0; i < mButtons.length; i++) {
			findViewById(mButtons[i]).setSelected(i == index);
		}
		mSeekBar.setProgress(mCurrent.GetIntensity());
		mSeekBar.setSeekBarText(String.valueOf(mCurrent.GetIntensity()));
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mButtons.length; i++) {
			if (v.getId() == mButtons[i]) {
				select(i);
			}
		}
	}

	/**
	 * Changed if any of the three features has a strength above 0.
	 */
	@Override
	public boolean isModified() {
		for (FeatureInfo f : mFeatures) {
			if (f.GetIntensity() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only stores the strength and shows it; nothing is rendered until the slider is released.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mCurrent.setIntensity(progress);
		mSeekBar.setSeekBarText(String.valueOf(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		MakeupEngine.ManageImgae(mCurrentBitmap, mCurrent);
		mDispView.invalidate();
	}
}
