/*
 * Lists frame thumbnails from a shared NormalFrameAdapter and applies the tapped frame to the edit
 * engine as a cover. The frame the engine already holds is matched against the adapter items and
 * shown as selected.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixtanex.hz.selfportrait.R;

public class EditorViewNormalFrame extends EditorViewBase implements View.OnClickListener{
	private LinearLayout mFrames = null;
	private ThumbnailAdapter mAdapter = null;
	private View mSelectedView = null;
	
	public EditorViewNormalFrame(Context context) {
		super(context);
		initControls();
	}

	public EditorViewNormalFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();
	}
	
	private void initControls() {
		setTitle(R.string.edt_lbl_frame);		
		inflate(getContext(), R.layout.editor_panel_roundframe_bottom, mPanelBottom);
		mFrames = (LinearLayout)findViewById(R.id.frame_thumb_list);
		// Disable the HW acceleration
		mDispView.enableHWAccelerated(false);
		
		bindAdapter();
	}
	
	private void bindAdapter() {
		// The adapter is a shared instance, so its selection carries over between panels. It is
		// reset to -1 when the engine has no frame.
		mAdapter = NormalFrameAdapter.getInstance();
		mFrames.removeAllViews();
		Bitmap selectedFrame = mEngine.getFrame();
		if (selectedFrame == null) mAdapter.select(-1);
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View v = mAdapter.getView(i, null, mFrames);			
			mFrames.addView(v);
			v.setOnClickListener(this);
			Object item = mAdapter.getItem(i);
			// Compares by reference: the item is selected only if it is the very bitmap object the
			// engine holds.
			if (selectedFrame == item) {
				mAdapter.select(i);
				select(v);
			}
		}
	}

	private void select(View v) {
		if (mSelectedView != null) mSelectedView.setSelected(false);
		mSelectedView = v;
		mSelectedView.setSelected(true);
	}
	
	@Override
	public void onClick(View v) {
		int index = (Integer)v.getTag();
		Bitmap bmp = null;
		// A negative tag loads no bitmap, so setCover receives null.
		if (index >= 0)	bmp = mAdapter.getRealsizeBitmap(index);
		mEngine.setCover(bmp);
		mDispView.invalidate();
		select(v);
		mAdapter.select(index);
	}
}
