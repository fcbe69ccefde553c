package com.ixtanex.gputool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Colour filters for a picture given with setImage; getImage draws the source through a method
 * into the out bitmap. Methods: 0 none, 1 grey, 2 sepia, 3 cool, 4 strong contrast, 104 brightness
 * by the factor value (1 leaves it); any other method multiplies the picture by its first
 * resource bitmap, or leaves it when there is none.
 */
public class GpuToolLib {
	public static final int METHOD_BRIGHTNESS = 104;
	private Bitmap mSource = null;
	private int mMethod = 0;

	public void initGLFilter() {
		mMethod = 0;
	}

	public void uninitGLFilter() {
		if (mSource != null) {
			mSource.recycle();
			mSource = null;
		}
	}

	public void setImage(Bitmap bmp) {
		uninitGLFilter();
		mSource = bmp.copy(Bitmap.Config.ARGB_8888, false);
	}

	public int getCurrentMethod() {
		return mMethod;
	}

	public Bitmap getImage(int method, float value, Bitmap out, Bitmap[] res) {
		mMethod = method;
		Canvas canvas = new Canvas(out);
		Rect dst = new Rect(0, 0, out.getWidth(), out.getHeight());
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		ColorMatrix cm = matrix(method, value);
		if (cm != null) {
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
		}
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		canvas.drawBitmap(mSource, null, dst, paint);
		if (cm == null && method != 0 && res != null && res.length > 0 && res[0] != null) {
			Paint blend = new Paint(Paint.FILTER_BITMAP_FLAG);
			blend.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			canvas.drawBitmap(res[0], null, dst, blend);
		}
		return out;
	}

	private static ColorMatrix matrix(int method, float value) {
		ColorMatrix cm = new ColorMatrix();
		switch (method) {
		case 1:
			cm.setSaturation(0);
			return cm;
		case 2:
			cm.set(new float[] { 0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
					0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0 });
			return cm;
		case 3:
			cm.setScale(0.85f, 0.95f, 1.15f, 1);
			return cm;
		case 4:
			cm.set(new float[] { 1.5f, 0, 0, 0, -64, 0, 1.5f, 0, 0, -64, 0, 0, 1.5f, 0, -64, 0,
					0, 0, 1, 0 });
			return cm;
		case METHOD_BRIGHTNESS:
			cm.setScale(value, value, value, 1);
			return cm;
		default:
			return null;
		}
	}
}
