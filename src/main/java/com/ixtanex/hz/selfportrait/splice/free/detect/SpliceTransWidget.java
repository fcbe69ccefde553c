package com.ixtanex.hz.selfportrait.splice.free.detect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * One stamp that the user moves, turns and scales: a drag on it moves it, a drag on the control
 * icon (at its lower right corner) turns and scales it about its centre, two fingers pinch and
 * turn it, and a tap on the delete icon (upper left) asks its listener to delete it. Its matrix
 * maps the stamp's pixels onto the view.
 */
public class SpliceTransWidget implements SpliceWidget {
	/** The size of the backgrounds that initial positions are given in. */
	private static final float REF_WIDTH = 600f;
	private static final float REF_HEIGHT = 800f;
	private static final int NONE = 0, DRAG = 1, CONTROL = 2, PINCH = 3;

	public interface OnSpliceDeleteClickListener {
		void onDeleteClick(SpliceTransWidget w);
	}

	private final Bitmap mBmpCtrl;
	private final Bitmap mBmpDel;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	private Bitmap mBmp;
	private RectF mImageRect = null;
	private RectF mDisplayRect = null;
	private boolean mShowIcons = false;
	private boolean mShowFrame = false;
	private OnSpliceDeleteClickListener mListener = null;
	private int mMode = NONE;
	private float mLastX, mLastY, mLastDist, mLastAngle;
	boolean mCenterLoad = false;

	public SpliceTransWidget(Bitmap stamp, Bitmap ctrlIcon, Bitmap delIcon) {
		mBmp = stamp;
		mBmpCtrl = ctrlIcon;
		mBmpDel = delIcon;
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setColor(0xFFFFFFFF);
		mFramePaint.setStrokeWidth(2);
	}

	public void setOnDeleteClickListener(OnSpliceDeleteClickListener listener) {
		mListener = listener;
	}

	/** The picture's rect on the view; the stamp keeps its place and share of the picture. */
	public void setImagDispRect(RectF rect) {
		if (mImageRect != null && rect != null && !mImageRect.isEmpty() && !rect.isEmpty()) {
			float[] c = centre();
			float s = (float) Math.sqrt(rect.width() * rect.height()
					/ (mImageRect.width() * mImageRect.height()));
			mMatrix.postScale(s, s, c[0], c[1]);
			mMatrix.postTranslate(rect.left + (c[0] - mImageRect.left) * rect.width() / mImageRect.width() - c[0],
					rect.top + (c[1] - mImageRect.top) * rect.height() / mImageRect.height() - c[1]);
		}
		mImageRect = rect;
	}

	public void setDisplayRect(RectF rect) {
		mDisplayRect = rect;
	}

	/**
	 * Places the stamp fitted into rect, given in pixels of a 600 x 800 background laid over the
	 * picture's rect, or centred in the picture at half its size when rect is null; then turns it
	 * by degrees about its centre.
	 */
	public void setInitPosition(RectF rect, int degrees) {
		RectF target;
		if (rect == null || mCenterLoad) {
			target = new RectF(mImageRect);
			target.inset(mImageRect.width() / 4, mImageRect.height() / 4);
		} else {
			float sx = mImageRect.width() / REF_WIDTH;
			float sy = mImageRect.height() / REF_HEIGHT;
			target = new RectF(mImageRect.left + rect.left * sx, mImageRect.top + rect.top * sy,
					mImageRect.left + rect.right * sx, mImageRect.top + rect.bottom * sy);
		}
		mMatrix.setRectToRect(new RectF(0, 0, mBmp.getWidth(), mBmp.getHeight()), target,
				Matrix.ScaleToFit.CENTER);
		mMatrix.postRotate(degrees, target.centerX(), target.centerY());
	}

	public void move(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
	}

	public void scale(float sx, float sy) {
		mMatrix.postScale(sx, sy);
	}

	public void showCtrl(boolean showIcons, boolean showFrame) {
		mShowIcons = showIcons;
		mShowFrame = showFrame;
	}

	public void clearStampBmp() {
		if (mBmp != null && !mBmp.isRecycled()) {
			mBmp.recycle();
		}
	}

	/** The stamp's corners on the view: upper left, upper right, lower right, lower left. */
	private float[] corners() {
		float[] pts = { 0, 0, mBmp.getWidth(), 0, mBmp.getWidth(), mBmp.getHeight(), 0,
				mBmp.getHeight() };
		mMatrix.mapPoints(pts);
		return pts;
	}

	private float[] centre() {
		float[] c = { mBmp.getWidth() / 2f, mBmp.getHeight() / 2f };
		mMatrix.mapPoints(c);
		return c;
	}

	private static boolean near(Bitmap icon, float cx, float cy, float x, float y) {
		float r = icon == null ? 0 : Math.max(icon.getWidth(), icon.getHeight()) / 2f;
		return icon != null && Math.abs(x - cx) <= r && Math.abs(y - cy) <= r;
	}

	private boolean hits(float x, float y) {
		Matrix inverse = new Matrix();
		mMatrix.invert(inverse);
		float[] p = { x, y };
		inverse.mapPoints(p);
		return p[0] >= 0 && p[1] >= 0 && p[0] <= mBmp.getWidth() && p[1] <= mBmp.getHeight();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		float[] c = centre();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float[] k = corners();
			if (mShowIcons && near(mBmpDel, k[0], k[1], x, y)) {
				if (mListener != null) {
					mListener.onDeleteClick(this);
				}
				return true;
			}
			if (mShowIcons && near(mBmpCtrl, k[4], k[5], x, y)) {
				mMode = CONTROL;
			} else if (hits(x, y)) {
				mMode = DRAG;
			} else {
				mMode = NONE;
				return false;
			}
			mLastX = x;
			mLastY = y;
			mLastDist = (float) Math.hypot(x - c[0], y - c[1]);
			mLastAngle = angle(c[0], c[1], x, y);
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (mMode == NONE || event.getPointerCount() < 2) {
				return false;
			}
			mMode = PINCH;
			mLastDist = spacing(event);
			mLastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mMode == DRAG) {
				mMatrix.postTranslate(x - mLastX, y - mLastY);
				mLastX = x;
				mLastY = y;
			} else if (mMode == CONTROL) {
				float dist = (float) Math.hypot(x - c[0], y - c[1]);
				float a = angle(c[0], c[1], x, y);
				if (mLastDist > 0) {
					mMatrix.postScale(dist / mLastDist, dist / mLastDist, c[0], c[1]);
				}
				mMatrix.postRotate(a - mLastAngle, c[0], c[1]);
				mLastDist = dist;
				mLastAngle = a;
			} else if (mMode == PINCH && event.getPointerCount() >= 2) {
				float dist = spacing(event);
				float a = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
				if (mLastDist > 0) {
					mMatrix.postScale(dist / mLastDist, dist / mLastDist, c[0], c[1]);
				}
				mMatrix.postRotate(a - mLastAngle, c[0], c[1]);
				mLastDist = dist;
				mLastAngle = a;
			} else {
				return false;
			}
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			return mMode != NONE;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean active = mMode != NONE;
			mMode = NONE;
			return active;
		default:
			return false;
		}
	}

	private static float spacing(MotionEvent e) {
		return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
	}

	private static float angle(float x0, float y0, float x1, float y1) {
		return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
	}

	@Override
	public void draw(Canvas canvas) {
		if (mBmp == null || mBmp.isRecycled()) {
			return;
		}
		canvas.drawBitmap(mBmp, mMatrix, mPaint);
		float[] k = corners();
		if (mShowFrame) {
			for (int i = 0; i < 4; i++) {
				canvas.drawLine(k[i * 2], k[i * 2 + 1], k[(i * 2 + 2) % 8], k[(i * 2 + 3) % 8],
						mFramePaint);
			}
		}
		if (mShowIcons) {
			if (mBmpCtrl != null) {
				canvas.drawBitmap(mBmpCtrl, k[4] - mBmpCtrl.getWidth() / 2f,
						k[5] - mBmpCtrl.getHeight() / 2f, mPaint);
			}
			if (mBmpDel != null) {
				canvas.drawBitmap(mBmpDel, k[0] - mBmpDel.getWidth() / 2f,
						k[1] - mBmpDel.getHeight() / 2f, mPaint);
			}
		}
	}
}
