/*
 * Draws a bitmap cut to the shape of a mask drawable, over a border drawable, all centered in a
 * fixed-size view. Construction centers both drawables for the stored size, and onDraw composites
 * the image through the mask in an off-screen layer. Nothing is drawn until setBitmap or
 * setResourseId supplies an image; either one triggers a redraw.
 */
package com.ixtanex.hz.selfportrait.magicstick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ixtanex.hz.selfportrait.R;

/*
 * Draws a bitmap clipped to a mask, framed by a border drawable
 */
public class RoundImageView extends View {
	private Context mContext;
	private Bitmap mBitmap;
	private PorterDuffXfermode mXfermode;
	private Paint mPaint;
	private int mWidth;
	private int mHeight;
	private Drawable mDrwBorder;
	private Drawable mDrwMask;

	public RoundImageView(Context context, int width, int height) {
		// Chaining runs initControl with a zero size, so the second call below re-centers the
		// drawables once the real size is stored.
		this(context, null);

		mContext = context;
		mWidth = width;
		mHeight = height;

		initControl();
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		initControl();
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	private void initControl() {
		mDrwBorder = getResources().getDrawable(R.drawable.tick_border);
		int width = mDrwBorder.getIntrinsicWidth();
		int height = mDrwBorder.getIntrinsicHeight();
		// Centering example: a 200-wide view and a 180-wide border give left = 10; a drawable
		// wider than the view gets a negative offset.
		int left = (mWidth - width) / 2;
		int top = (mHeight - height) / 2;

		mDrwBorder.setBounds(left, top, left + width, top + height);

		mDrwMask = getResources().getDrawable(R.drawable.tick_mask);
		width = mDrwMask.getIntrinsicWidth();
		height = mDrwMask.getIntrinsicHeight();
		left = (mWidth - width) / 2;
		top = (mHeight - height) / 2;

		mDrwMask.setBounds(left, top, left + width, top + height);

		mPaint = new Paint();
		mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs and reports the stored size, which stays 0 when the view is
		// built through the XML constructors.
		setMeasuredDimension(mWidth, mHeight);
	}

	// decode a bitmap from a drawable resource
	private Bitmap decodeBitmap(int resourseId) {
		Bitmap b = BitmapFactory.decodeResource(mContext.getResources(),
				resourseId);

		return b;
	}

	public void setResourseId(int resourseId) {
		mBitmap = decodeBitmap(resourseId);
		invalidate();
	}

	public void setBitmap(Bitmap bmp) {
		mBitmap = bmp;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			mDrwBorder.draw(canvas);
			// Drawing into a separate layer keeps the mask compositing off the border already on
			// the canvas.
			canvas.saveLayer(0, 0, mWidth, mHeight, null,
					Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
							| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
							| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
							| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			mDrwMask.draw(canvas);
			// SRC_IN keeps bitmap pixels only where the mask has alpha, so the picture takes the
			// mask's shape.
			mPaint.setXfermode(mXfermode);

			// A 200-wide view and a 150-wide bitmap give left = 100 - 75 = 25.
			int left = (mWidth / 2) - (mBitmap.getWidth() / 2);
			int top = (mHeight / 2) - (mBitmap.getHeight() / 2);
			canvas.drawBitmap(mBitmap, left, top, mPaint);
			mPaint.setXfermode(null);
			// Restoring composites the masked layer over the border.
			canvas.restore();
		}
	}

}
