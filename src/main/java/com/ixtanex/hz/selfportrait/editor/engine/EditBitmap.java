package com.ixtanex.hz.selfportrait.editor.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.ixtanex.hz.selfportrait.detect.FaceInfo;

/**
 * The picture being edited: a working bitmap that the tools change in place, the original it
 * was loaded as, a saved snapshot, and the faces found in it. The working bitmap stays the same
 * object, so that views holding it show each change.
 */
public class EditBitmap {
	private final Bitmap mOriginal;
	private final Bitmap mWorking;
	private Bitmap mSaved = null;
	private FaceInfo[] mFaces = null;
	private boolean mShowOriginal = false;

	public EditBitmap(Bitmap bmp) {
		mOriginal = bmp.copy(Bitmap.Config.ARGB_8888, false);
		mWorking = bmp.isMutable() && bmp.getConfig() == Bitmap.Config.ARGB_8888 ? bmp
				: bmp.copy(Bitmap.Config.ARGB_8888, true);
	}

	/** The working bitmap, or the original while setToOriginal(true) is in force. */
	public Bitmap getBitmap() {
		return mShowOriginal ? mOriginal : mWorking;
	}

	public int getWidth() {
		return mWorking.getWidth();
	}

	public int getHeight() {
		return mWorking.getHeight();
	}

	public FaceInfo[] getFaces() {
		return mFaces;
	}

	public void setFaces(FaceInfo[] faces) {
		mFaces = faces;
	}

	public void setToOriginal(boolean original) {
		mShowOriginal = original;
	}

	/** Copies bmp's pixels into the working bitmap; bmp may be the working bitmap itself. */
	public void apply(Bitmap bmp) {
		if (bmp != mWorking) {
			copy(bmp, mWorking);
		}
	}

	/** Back to the picture as it was loaded. */
	public void reset() {
		copy(mOriginal, mWorking);
	}

	public void save() {
		if (mSaved != null) {
			mSaved.recycle();
		}
		mSaved = mWorking.copy(Bitmap.Config.ARGB_8888, false);
	}

	/** Back to the picture as save() found it. */
	public void restore() {
		if (mSaved != null) {
			copy(mSaved, mWorking);
			mSaved.recycle();
			mSaved = null;
		}
	}

	public void recycle() {
		mWorking.recycle();
		mOriginal.recycle();
		if (mSaved != null) {
			mSaved.recycle();
			mSaved = null;
		}
	}

	private static void copy(Bitmap from, Bitmap to) {
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		new Canvas(to).drawBitmap(from, null,
				new android.graphics.Rect(0, 0, to.getWidth(), to.getHeight()), paint);
	}
}
