package com.ixtanex.hz.selfportrait.editor.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A picture laid over the whole edit (a magazine cover, a cut-out's frame), drawn into its rect.
 */
public class CoverWidget {
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private Bitmap mCover = null;
	private RectF mRect = null;

	public void setCover(Bitmap cover) {
		mCover = cover;
	}

	public Bitmap getCover() {
		return mCover;
	}

	public void setCoverRect(RectF rect) {
		mRect = rect;
	}

	public void draw(Canvas canvas) {
		if (mCover != null && !mCover.isRecycled() && mRect != null) {
			canvas.drawBitmap(mCover, null, mRect, mPaint);
		}
	}

	public void reset() {
		mCover = null;
	}
}
