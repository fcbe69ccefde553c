/*
 * Shows magazine cover thumbnails from the shared MagazineAdapter and keeps the highlight in step
 * with the engine's cover. When the row is bound, the cell whose item is the same bitmap object as
 * getCover is selected. Tapping a cell sets its full-size bitmap as the cover, or no cover for a
 * negative index, then redraws.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixtanex.hz.selfportrait.R;

/**
 * 相片杂志
 */
public class EditorViewMagazine extends EditorViewBase implements
		View.OnClickListener {

	private ThumbnailAdapter mAdapter = null;
	private View mSelectedView = null;

	public EditorViewMagazine(Context context) {
		super(context);
		initControls();
	}

	public EditorViewMagazine(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();
	}

	private void initControls() {
		this.setTitle(R.string.edt_lbl_magazine);
		inflate(mConfig.appContext, R.layout.editor_panel_magazine_bottom,
				mPanelBottom);
		bindAdapter();
	}

	private void bindAdapter() {
		mAdapter = MagazineAdapter.getInstance();
		LinearLayout thumbList = (LinearLayout) findViewById(R.id.magazine_thumb_list);
		thumbList.removeAllViews();

		Bitmap selectedFrame = mEngine.getCover();
		if (selectedFrame == null) {
			// With no cover, the adapter selection is cleared to -1.
			mAdapter.select(-1);
		}

		for (int i = 0; i < mAdapter.getCount(); ++i) {
			View v = mAdapter.getView(i, null, thumbList);
			thumbList.addView(v);
			v.setOnClickListener(this);

			Object frame = mAdapter.getItem(i);
			// This compares references, so only the identical bitmap object matches.
			if (selectedFrame == frame) {
				mAdapter.select(i);
				select(v);
			}
		}
	}

	/**
	 * Keeps at most one cell in the selected state.
	 */
	private void select(View v) {
		if (mSelectedView != null) {
			mSelectedView.setSelected(false);
		}
		mSelectedView = v;
		mSelectedView.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		// The tag holds the cell's Integer index; a negative index leaves bmp null, so the cover
		// is cleared.
		int index = (Integer) v.getTag();
		Bitmap bmp = null;
		if (index >= 0) {
			bmp = mAdapter.getRealsizeBitmap(index);
		}
		mEngine.setCover(bmp, Matrix.ScaleToFit.CENTER);
		mDispView.invalidate();
		select(v);
		// Keeps the adapter's selection in step with the highlighted view.
		mAdapter.select(index);
	}

}
