/*
 * Shows an enlarged inset of another view's snapshot around the finger, for precise point
 * selection. The owner forwards touches to DispachTouchEvent. On down and move it snapshots the
 * view set by setDisplayView into screenbitmap, records the touch point and invalidates; on up it
 * hides the inset. onDraw then paints a box in the top-left or top-right corner, with the snapshot
 * shifted so the touch point sits at its center, plus a frame, a corner triangle, an optional
 * overlay bitmap and a brush-sized circle. setDisplayView and setImageFloats must be called before
 * touches arrive, and setCircleResource too whenever a listener is set.
 */
package com.ixtanex.smartcut;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.util.LogUtil;

public class MagnifierView extends View {

	/**
	 * Zoom factor inside the box; at 1.0 the inset shows the snapshot at its own scale, and the
	 * divisions by it below leave values unchanged.
	 */
	private final static float FACTOR = 1.0f;
	/**
	 * Half-width and half-height of the inset box; static, so every instance shares them, and
	 * onSizeChanged recomputes them from the view width.
	 */
	private static int XRADIUS = 100;
	private static int YRADIUS = 100;
	/**
	 * Clip rectangle of the inset box in box-local coordinates, built in onSizeChanged.
	 */
	private Path mPath = new Path();
	private Matrix matrix = new Matrix();
	boolean bDisplayZoom;
	Context mContext;
	Paint mFramePaint;
	Paint mPaint;
	MotionEvent currentevent;
	Rect leftviewrect;
	Rect rightviewrect;
	private Bitmap zoombitmap = null;
	private Bitmap screenbitmap = null;
	private Bitmap mCurrentBmp = null;
	private Bitmap circleresource;
	float[] boundPoints;
	int mViewHeight;
	int mViewWidth;
	private View dispView;

	Paint paint = new Paint();
	Paint mPaintTriangle;
	Path mPathTriangle = null;
	int mStartX = 0;
	int mStartY = 0;
	int mBottomMargin = 0;
	int mLeftViewX = 0;
	int mTopViewY = 0;
	int mTopViewIndex = -1;
	// 0---left;1--right

	int pointradious = 0;
	int mCurrentpoint = -1;
	int mCurrentX = 0;
	int mCurrentY = 0;
	private OnSelectPointListenter mselectpointListener = null;

	/**
	 * Brush radius in unzoomed units: half the width passed to setPaintWidth.
	 */
	float mCircle = 0;
	/**
	 * Zoom matrix of the editing view; when set, mapRadius converts mCircle to its on-screen size.
	 */
	Matrix mMatCanvas = null;
	/**
	 * Image bounds in view coordinates; DoDraw reads indices 0 and 2 as left and right x, and 1
	 * and 5 as top and bottom y.
	 */
	private float[] mImageFloats = null;

	/**
	 * Receives touch-down and touch-up points relative to this view's layout origin, with half the
	 * circle resource width as the third argument.
	 */
	public interface OnSelectPointListenter {
		public void onSelectBegin(float x, float y, int pointindex);

		public void onSelectEnd(float x, float y, int pointindex);

	}

	public MagnifierView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Intial(context);
	}

	public void setCircleResource(Bitmap circle) {
		circleresource = circle;
	}

	public void setPaintWidth(float width) {
		mCircle = width / 2;

	}

	public MagnifierView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Intial(context);
	}

	public MagnifierView(Context context) {
		super(context);
		Intial(context);
	}

	/**
	 * Shared setup for all three constructors; mTopViewIndex 0 starts the inset on the left.
	 */
	private void Intial(Context context) {
		mContext = context;
		bDisplayZoom = false;
		paint.setAntiAlias(true);
		mCurrentpoint = -1;
		mFramePaint = new Paint();
		mFramePaint.setStrokeWidth(10);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);

		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);

		leftviewrect = new Rect();
		rightviewrect = new Rect();
		mTopViewIndex = 0;
		mPaintTriangle = new Paint();
		mPaintTriangle.setStyle(Paint.Style.FILL);
		mPaintTriangle.setColor(Color.WHITE);
		mPathTriangle = new Path();
		disableHWAccelerated();
		bringToFront();
	}

	/**
	 * Draws through a software layer from Honeycomb on, so clipPath with an arbitrary Path works
	 * whatever the device's hardware-acceleration support.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void disableHWAccelerated() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void setDisplayView(View view) {
		dispView = view;
	}

	public void intialbackgroudbmp(Bitmap bitmap) {
		screenbitmap = bitmap;

	}

	/**
	 * Keeps the layout origin, later subtracted from touch points before they reach the listener,
	 * and the gap between this view's bottom and the screen height from AppConfig; updated only
	 * when the bounds change.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (changed) {
			mStartX = left;
			mStartY = top;
			mBottomMargin = AppConfig.getInstance().screenHeight - bottom;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		if (w != oldw || h != oldh) {
			// A size change hides the inset until the next touch-down.
			bDisplayZoom = false;
			mViewWidth = w;
			mViewHeight = h;
			// Worked example at width 1080 and mLeftViewX 0: XRADIUS is 270 and YRADIUS 180. The
			// left box spans x 0 to 540, the right box 539 to 1079, and both span y 0 to 360.
			XRADIUS = (w - mLeftViewX * 2) / 4;
			YRADIUS = XRADIUS * 2 / 3;
			mPath.addRect(0, 0, XRADIUS * 2, YRADIUS * 2, Path.Direction.CW);

			leftviewrect.left = mLeftViewX;
			leftviewrect.right = mLeftViewX + XRADIUS * 2;

			rightviewrect.left = mViewWidth - 1 - mLeftViewX - XRADIUS * 2;
			rightviewrect.right = mViewWidth - 1 - mLeftViewX;

			leftviewrect.top = rightviewrect.top = mTopViewY;
			leftviewrect.bottom = rightviewrect.bottom = mTopViewY + YRADIUS
					* 2;
			mTopViewIndex = 0;
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Draws the inset only while a touch is active.
	 */
	protected void onDraw(Canvas canvas) {
		if (bDisplayZoom) {
			DoDraw(canvas);
		}
		super.onDraw(canvas);
	}

	void DoDraw(Canvas canvas) {
		try {
			int viewleft = leftviewrect.left;
			if (bDisplayZoom) {

				LogUtil.logV("magnifer", "mStartY=" + mStartY);
				LogUtil.logV("magnifer", "mCurrentY=" + mCurrentY);
				canvas.save();

				// Swap boxes so the inset never sits under the finger: touching inside the left
				// box moves it to the right, and touching inside the right box moves it back.
				if (mTopViewIndex == 0) {
					if (leftviewrect.contains(mCurrentX, mCurrentY)) {
						mTopViewIndex = 1;
					}
				}
				if (mTopViewIndex == 1) {
					if (rightviewrect.contains(mCurrentX, mCurrentY)) {
						mTopViewIndex = 0;
					}
				}
				if (mTopViewIndex == 1)
					viewleft = rightviewrect.left;
				canvas.translate(viewleft, mTopViewY);
				canvas.clipPath(mPath);
				canvas.scale(FACTOR, FACTOR);

				// Clamp the center so it strays at most one brush radius past the image edge, or
				// past the view edge when the image extends beyond the view; e.g. with the image
				// left at 100 and radius 20, a touch at x 50 becomes 80.
				float circleRadiuT = mCircle;
				if (mMatCanvas != null) { // ZoomIn gesture
					circleRadiuT = mMatCanvas.mapRadius(mCircle);
				}
				// Bounding for magnify region
				// left
				if (mCurrentX < mImageFloats[0] - circleRadiuT
						&& mImageFloats[0] > 0)
					mCurrentX = (int) (mImageFloats[0] - circleRadiuT);
				else if (mCurrentX <= 0 - circleRadiuT && mImageFloats[0] < 0)
					mCurrentX = (int) (0 - circleRadiuT);
				// right
				else if (mCurrentX >= mImageFloats[2] + circleRadiuT
						&& mImageFloats[2] <= mViewWidth)
					mCurrentX = (int) (mImageFloats[2] + circleRadiuT);
				else if (mCurrentX > mViewWidth + circleRadiuT
						&& mImageFloats[2] > mViewWidth)
					mCurrentX = (int) (mViewWidth + circleRadiuT);
				// Top
				if (mCurrentY < mImageFloats[1] - circleRadiuT
						&& mImageFloats[1] > 0)
					mCurrentY = (int) (mImageFloats[1] - circleRadiuT);
				else if (mCurrentY <= 0 - circleRadiuT && mImageFloats[1] < 0)
					mCurrentY = (int) (0 - circleRadiuT);
				// Bottom
				else if (mCurrentY >= mImageFloats[5] + circleRadiuT
						&& mImageFloats[5] <= mViewHeight)
					mCurrentY = (int) (mImageFloats[5] + circleRadiuT);
				else if (mCurrentY > mViewHeight + circleRadiuT
						&& mImageFloats[5] > mViewHeight)
					mCurrentY = (int) (mViewHeight + circleRadiuT);

				// Shift so the touch point lands at the box center: with XRADIUS 270 and touch x
				// 400 the shift is -130, which draws pixel 400 at x 270.
				canvas.translate(XRADIUS / FACTOR - mCurrentX, YRADIUS / FACTOR
						- mCurrentY);

				// Black fill shows wherever the snapshot does not reach, such as past the clamped
				// edges.
				canvas.drawColor(Color.BLACK);
				canvas.drawBitmap(screenbitmap, 0, 0, paint);
				// Ends the clip and shift before the decorations are drawn in view coordinates.
				canvas.restore();

				canvas.save();

				canvas.drawRect(viewleft + 5, mTopViewY + 5, XRADIUS * 2
						+ viewleft - 5, mTopViewY + YRADIUS * 2 - 5, mFramePaint);
				// Triangle legs are a quarter of the box width, drawn at the box's left edge; the
				// path is reset after drawing so the next frame starts empty.
				float dx = XRADIUS * 2 / 4;
				float dy = dx;
				LogUtil.logV("huoliren", "dx=" + dx + ",dy=" + dy);
				mPathTriangle.moveTo(viewleft, 0);
				mPathTriangle.lineTo(viewleft + dx, 0);
				mPathTriangle.lineTo(viewleft, dy);
				mPathTriangle.close();
				canvas.drawPath(mPathTriangle, mPaintTriangle);

				mPathTriangle.reset();

				if (mCurrentBmp != null)
					canvas.drawBitmap(mCurrentBmp, viewleft, 0, null);
				// The circle marks the brush at its on-screen size and is skipped when it would
				// not fit inside the box with a 10-pixel margin.
				if (mMatCanvas != null) {// get current size
					float circleRadiu = mMatCanvas.mapRadius(mCircle);
					LogUtil.logV("huoliren", "circleRadiu=" + circleRadiu
							+ ",mCircle=" + mCircle);
					if (circleRadiu < Math.min(XRADIUS - 10, YRADIUS - 10))
						canvas.drawCircle(XRADIUS + viewleft, mTopViewY
								+ YRADIUS, circleRadiu, mPaint);
				} else
					canvas.drawCircle(XRADIUS + viewleft, mTopViewY + YRADIUS,
							mCircle, mPaint);

				canvas.restore();
			}
		} catch (NullPointerException e) {
			// Reached when drawing needs a field not yet set, for instance mImageFloats before
			// setImageFloats.
			LogUtil.logE("SCALE", "canvas null");
		}
	}

	public void setSelectPointEndListener(OnSelectPointListenter l) {
		mselectpointListener = l;
	}

	/**
	 * Called by the owner with its touches. Returns true for down, move and up, and false for any
	 * other action, such as cancel.
	 */
	public boolean DispachTouchEvent(MotionEvent e1) {
		boolean b_consume = false;
		currentevent = e1;
		LogUtil.logV("facepoint",
				"DispachTouchEvent mCurrentY:" + currentevent.getY());
		int status = e1.getAction();
		switch (status) {
		case MotionEvent.ACTION_DOWN:
			mTopViewIndex = 0;
			bDisplayZoom = true;
			// Frees the previous snapshot before taking a fresh one, so at most one stays alive.
			if (screenbitmap != null && !screenbitmap.isRecycled()) {
				screenbitmap.recycle();
				screenbitmap = null;
			}
			screenbitmap = convertViewToBitmap(dispView);
			mCurrentX = (int) currentevent.getX();
			mCurrentY = (int) currentevent.getY();

			// circleresource must be set by now, since its width is read whenever a listener
			// exists.
			if (mselectpointListener != null) {
				mselectpointListener.onSelectBegin(e1.getX() - mStartX,
						e1.getY() - mStartY,
						(int) (circleresource.getWidth() / 2 / FACTOR));
			}
			invalidate();
			b_consume = true;
			break;

		case MotionEvent.ACTION_UP:
			LogUtil.logE("scale", "LEAVE_LONGPRESS");
			// Hides the inset and reports where the finger lifted, offset by the layout origin.
			bDisplayZoom = false;
			mCurrentX = (int) currentevent.getX();
			mCurrentY = (int) currentevent.getY();
			invalidate();
			if (mselectpointListener != null) {
				mselectpointListener.onSelectEnd(e1.getX() - mStartX,
						e1.getY() - mStartY,
						(int) (circleresource.getWidth() / 2 / FACTOR));
			}
			b_consume = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Re-snapshots on every move so the inset follows changes in the displayed view.
			if (screenbitmap != null && !screenbitmap.isRecycled()) {
				screenbitmap.recycle();
				screenbitmap = null;
			}
			screenbitmap = convertViewToBitmap(dispView);
			mCurrentX = (int) currentevent.getX();
			mCurrentY = (int) currentevent.getY();
			invalidate();
			b_consume = true;
			break;
		}
		return b_consume;
	}

	/**
	 * Renders a laid-out view into a new RGB_565 bitmap, two bytes per pixel with no alpha; a zero
	 * width or height makes createBitmap throw. The caller owns the result and must recycle it.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * Keeps the caller's matrix object itself, so later changes by its owner show on the next
	 * draw.
	 */
	public void setMatCanvas(Matrix mMatCanvas) {
		this.mMatCanvas = mMatCanvas;
	}

	public void setbDisplayZoom(boolean b) {
		bDisplayZoom = false;
	}

	public void setCurrentBmp(Bitmap mBmp) {
		this.mCurrentBmp = mBmp;
	}

	public void setImageFloats(float[] mImageFloats) {
		this.mImageFloats = mImageFloats;
	}

}
