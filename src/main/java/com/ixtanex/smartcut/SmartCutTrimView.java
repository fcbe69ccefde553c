/*
 * Shows the photo with the mask drawn over it at partial alpha and lets the user paint straight
 * into the mask bitmap. Single-finger points are mapped through the inverse of the pan/zoom matrix
 * mMatCanvas and collected into the current Path. The whole path is redrawn into the mask on every
 * event through a canvas that maps view coordinates back to mask pixels. The add path uses a CLEAR
 * paint, which makes mask pixels transparent, while the delete path paints them opaque. Two
 * fingers pan and pinch-zoom mMatCanvas up to MAX_ZOOM, and ensureTransform resets or clamps the
 * result. The MagnifierView receives the touch events, the image corners and the adjusted matrix.
 */
package com.ixtanex.smartcut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.hz.selfportrait.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SmartCutTrimView extends View {

	/**
	 * Created lazily on the first stroke, so it uses whatever mMatImage onSizeChanged has set by
	 * then.
	 */
	Canvas mCanvasMask = null;

	private static final boolean DISPLAY_TIME = false;

	private SmartCutEngine mEngine = SmartCutEngine.getInstance();
	private boolean mIsAddPath = true;
	private Bitmap mBmpImage = null;
	/**
	 * Fits the bitmap centred in the view, with its aspect ratio kept; it is rebuilt on every size
	 * change.
	 */
	private Matrix mMatImage = new Matrix();
	private boolean mbMultiThread = false;
	private int mCostTime = 0;
	private Paint mPaintTime = null;
	// 向canvas中添加渲染path
	private Path mAddPath = null;
	// 向canvas中减去渲染path
	private Path mDelPath = null;
	// 画笔浮动窗口
	MagnifierView mMagnifierView = null;
	/**
	 * Moves shorter than 4 px on both axes are dropped, which keeps tiny jitters out of the path.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	private static final int DASH_WIDTH = 5;
	private static final int CONTOUR_WIDTH = 2;
	private static final int PEN_WIDTH = 8;
	private float mX, mY;
	private static int mSeekbarValue = 2;
	/**
	 * Static default of 14 * (2 + 1) = 42, the same width the activity gives for step 2.
	 */
	private static float mPaintDefaultWidth = 14 * (mSeekbarValue + 1);

	private Paint mPaint = null;
	// 用于记录矩阵的当前值
	private Matrix mMatCanvas = null;
	/**
	 * The inverse of mMatCanvas, taken at each ACTION_DOWN; it turns screen touches into unzoomed
	 * view coordinates.
	 */
	private Matrix mMatInverse = null;
	/**
	 * Scratch array for mapping points in draw mode; in move mode it holds the last raw touch
	 * position instead.
	 */
	private float[] mPosBuffer = null;
	/**
	 * Set by a one-finger down and cleared when a second finger arrives, so a finger left on
	 * screen after a pinch is ignored until a new down.
	 */
	private boolean mIsSingleTouch = false;
	private boolean mIsMoveEnable = false;
	private Bitmap mMaskImage = null;
	private int mCurrentX;
	private int mCurrentY;
	private float[] mImageFloats = null;
	private ActionUpListener mActionUpListener = null;
	private boolean mIsActionUp = true;
	MotionEvent mEvent = null;
	private float mLastX0, mLastY0;
	private float mLastX1, mLastY1;
	float mScale = 1.0f;
	private Path mCurPath;
	Context mContext;
	private static final float MAX_ZOOM = 4.0f;
	private Paint mInAddPaint;
	private Paint mInDelPaint;
	/**
	 * Largest gap allowed between a zoomed edge and the view border, as a fraction of the view
	 * width.
	 */
	private static final float MAX_PADDING = 0.1f;
	RectF viewRect;

	public SmartCutTrimView(Context context, Bitmap image, MagnifierView pathview) {
		super(context);
		this.mContext = context;
		mMagnifierView = pathview;
		mMagnifierView.setDisplayView(this);
		mMatCanvas = new Matrix();
		mMatInverse = new Matrix();
		mPosBuffer = new float[2];
		mBmpImage = image;

		mAddPath = new Path();
		mDelPath = new Path();

		// Makes the add path current before any touch arrives.
		setMode(true);
		mPaint = new Paint();
		// The mask overlay is drawn at 178 of 255 alpha, about 70%, so the photo shows through.
		mPaint.setAlpha(178);

		mPaintTime = new Paint();
		mPaintTime.setTextSize(24);
		mPaintTime.setColor(Color.RED);

		mInAddPaint = new Paint();
		mInAddPaint.setColor(Color.argb(0, 0, 0, 0));
		mInAddPaint.setStyle(Paint.Style.STROKE);
		mInAddPaint.setStrokeJoin(Paint.Join.ROUND);
		mInAddPaint.setStrokeCap(Paint.Cap.ROUND);
		mInAddPaint.setStrokeWidth(mPaintDefaultWidth);
		mInAddPaint.setAntiAlias(true);
		// CLEAR ignores the colour and makes every stroked mask pixel fully transparent.
		mInAddPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		mInDelPaint = new Paint();
		mInDelPaint.setColor(Color.parseColor("#ff93e9ff"));
		mInDelPaint.setStyle(Paint.Style.STROKE);
		mInDelPaint.setStrokeJoin(Paint.Join.ROUND);
		mInDelPaint.setStrokeCap(Paint.Cap.ROUND);
		mInDelPaint.setStrokeWidth(mPaintDefaultWidth);
		mInDelPaint.setAntiAlias(true);

		setPaintWidth(mPaintDefaultWidth, mSeekbarValue);
	}

	/**
	 * 初始化编辑器后，可获取其ActionUpListener用于获取用户终端事件动作
	 */
	public interface ActionUpListener {
		void onActionUp(MotionEvent event);
	}

	/**
	 * set maskImage
	 * 
	 * @param bmp
	 */
	public void setMaskImage(Bitmap bmp) {
		mMaskImage = bmp;
	}

	public Bitmap getmMaskImage() {
		return mMaskImage;
	}

	/**
	 * free canvasBmp
	 */
	public void destroyCanvasBmp() {
	}

	/**
	 * 设置move的可用性
	 * 
	 * @param enable
	 */
	public void setMoveEnable(boolean enable) {
		mIsMoveEnable = enable;
	}

	/**
	 * 设置切换模式
	 * 
	 * @param bAdd
	 *            true（pen），false（eraser）
	 */
	public void setMode(boolean bAdd) {

		// Switching only changes which path takes new points; doSmartCutTrim draws both paths
		// every time.
		mIsAddPath = bAdd;
		if (mIsAddPath) {

			mCurPath = mAddPath;

		} else

		{

			mCurPath = mDelPath;

		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: a 1000x500 bitmap in a 500x500 view is scaled by 0.5 and shifted 125 px down.
		RectF bmpRect = new RectF(0, 0, mBmpImage.getWidth(), mBmpImage.getHeight());
		viewRect = new RectF(0, 0, w, h);
		mMatImage = new Matrix();
		mMatImage.setRectToRect(bmpRect, viewRect, Matrix.ScaleToFit.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.concat(mMatCanvas);

		canvas.drawBitmap(mBmpImage, mMatImage, null);
		canvas.drawBitmap(mMaskImage, mMatImage, mPaint);

		// The bitmap's four corners are mapped through the fit matrix and then the pan/zoom matrix
		// into screen coordinates for the magnifier.
		mImageFloats = new float[] { 0, 0, mBmpImage.getWidth(), 0, 0,
				mBmpImage.getHeight(), mBmpImage.getWidth(),
				mBmpImage.getHeight() };
		mMatImage.mapPoints(mImageFloats);
		mMatCanvas.mapPoints(mImageFloats);
		mMagnifierView.setImageFloats(mImageFloats);

		canvas.restore();
	}

	// 手指按下
	protected void touch_start(float x, float y) {
		mCurPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	// 手指移动
	protected void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// Uses the previous point as the control point and ends at the midpoint, which smooths
			// the stroke.
			mCurPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
	}

	// 手指弹起
	protected void touch_up() {
		mCurPath.lineTo(mX, mY);

	}

	protected void touch_reset() {

		mCurPath.reset();
	}

	public void doSmartCutTrim() {

		// The matrix maps the image's on-screen rectangle back to the bitmap bounds. Using the
		// earlier numbers, the view rect (0,125)-(500,375) maps to (0,0)-(1000,500), so view point
		// (250,250) lands on mask pixel (500,250).
		if (mCanvasMask == null) {
			mCanvasMask = new Canvas(mMaskImage);
			RectF bmpRect = new RectF(0, 0, mMaskImage.getWidth(),
					mMaskImage.getHeight());
			mMatImage.mapRect(bmpRect);
			RectF pathRect = new RectF(0, 0, mMaskImage.getWidth(),
					mMaskImage.getHeight());
			Matrix matrix = new Matrix();
			matrix.setRectToRect(bmpRect, pathRect, Matrix.ScaleToFit.FILL);
			mCanvasMask.setMatrix(matrix);
		}

		// The growing current path is redrawn whole on each event. Repeated clear or opaque
		// strokes give the same pixels, so redrawing earlier segments does no harm.
		mCanvasMask.drawPath(mAddPath, mInAddPaint);
		mCanvasMask.drawPath(mDelPath, mInDelPaint);

	}

	/**
	 * 设置ActionUp监听器
	 * 
	 * @param listener
	 */
	public void setActionUpListener(final ActionUpListener listener) {
		mActionUpListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (mActionUpListener != null) {
			// The listener sees every event, including ones this view goes on to reject.
			mActionUpListener.onActionUp(event);
		}

		boolean bHandled = false;
		int pCount = event.getPointerCount();
		// Events with three or more pointers fall through unhandled and return false.
		switch (pCount) {
		case 1:

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				mIsSingleTouch = true;
				// The inverse is fixed at touch-down, so a whole stroke uses the matrix of that
				// moment.
				mMatCanvas.invert(mMatInverse);
			} else {
				if (!mIsSingleTouch) {
					return false;
				}
			}

			bHandled = handleSingleTouhEvent(event);

			break;
		case 2:

			// A second finger mid-stroke drops the unfinished path; segments already drawn into
			// the mask stay there.
			if (mIsSingleTouch) {

				touch_reset();

				mIsSingleTouch = false;

				mIsActionUp = true;
				mMagnifierView.setbDisplayZoom(false);

			}

			bHandled = handleMultiTouchEvent(event);
			break;

		}

		if (bHandled) {

			invalidate();
		}
		return bHandled;
	}

	private boolean handleSingleTouhEvent(MotionEvent event) {
		boolean bHandled = true;
		if (!mIsMoveEnable) {
			mMagnifierView.DispachTouchEvent(event);

			mPosBuffer[0] = event.getX();
			mPosBuffer[1] = event.getY();
			mMatInverse.mapPoints(mPosBuffer);
			float x = mPosBuffer[0];
			float y = mPosBuffer[1];

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mCurrentX = (int) x;
				mCurrentY = (int) y;
				mIsActionUp = false;

				touch_start(x, y);
				doSmartCutTrim();

				break;

			case MotionEvent.ACTION_UP:
				mIsActionUp = true;
				touch_up();
				doSmartCutTrim();

				// Reset after the final draw so the finished stroke is not drawn again; its pixels
				// remain in the mask.
				mCurPath.reset();

				break;

			case MotionEvent.ACTION_MOVE:

				mCurrentX = (int) x;
				mCurrentY = (int) y;
				mIsActionUp = false;

				touch_move(x, y);

				doSmartCutTrim();

				break;

			default:
				bHandled = false;
				break;
			}
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Move mode works in raw screen coordinates, because the deltas are applied after
				// the existing matrix.
				mPosBuffer[0] = event.getX();
				mPosBuffer[1] = event.getY();
			}
				break;
			case MotionEvent.ACTION_MOVE: {
				float x = event.getX();
				float y = event.getY();
				float dx = x - mPosBuffer[0];
				float dy = y - mPosBuffer[1];
				mMatCanvas.postTranslate(dx, dy);

				mPosBuffer[0] = x;
				mPosBuffer[1] = y;
			}
				break;

			case MotionEvent.ACTION_UP: {

				// Pulls the panned image back within bounds once the finger lifts.
				ensureTransform();

			}

				break;
			}
		}

		return bHandled;
	}

	private boolean handleMultiTouchEvent(MotionEvent event) {
		// Masking removes the pointer index, so POINTER_DOWN and POINTER_UP match whichever finger
		// caused them.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		// 第二个手指按下，记录两点初始位置
		case MotionEvent.ACTION_POINTER_DOWN: {

			mLastX0 = event.getX(0);
			mLastY0 = event.getY(0);
			mLastX1 = event.getX(1);
			mLastY1 = event.getY(1);

		}
			break;
		// 两指移动：平移并缩放，缩放不超过MAX_ZOOM
		case MotionEvent.ACTION_MOVE:

			float x0 = event.getX(0);
			float y0 = event.getY(0);
			float x1 = event.getX(1);
			float y1 = event.getY(1);
			// Pans by the average movement of the two fingers.
			float dx = ((x0 - mLastX0) + (x1 - mLastX1)) / 2;
			float dy = ((y0 - mLastY0) + (y1 - mLastY1)) / 2;

			mMatCanvas.postTranslate(dx, dy);
			// Ratio of the current finger spread to the previous one; for example, 100 px growing
			// to 120 px scales by 1.2 about the midpoint.
			float scale = getScale(x0, y0, x1, y1);
			mMatCanvas.postScale(scale, scale, (x0 + x1) / 2, (y0 + y1) / 2);
			scale = getScale(mMatCanvas);
			// Only translate and scale are ever applied, so MSCALE_X is the total zoom. A zoom of
			// 4.8 is multiplied by 4 / 4.8, about 0.833, bringing it back to 4.0.
			if (scale > MAX_ZOOM) {
				scale = MAX_ZOOM / scale;
				mMatCanvas.postScale(scale, scale, (x0 + x1) / 2, (y0 + y1) / 2);

			}

			mLastX0 = x0;
			mLastY0 = y0;
			mLastX1 = x1;
			mLastY1 = y1;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			ensureTransform();

			break;
		}

		return true;
	}

	private void ensureTransform() {
		float pos[] = new float[] { 0, 0, this.getWidth(), this.getHeight() };
		mMatCanvas.mapPoints(pos);
		System.out.println("l=" + pos[0] + " t=" + pos[1] + " r=" + pos[2]
				+ " b=" + pos[3]);

		// If the zoomed width is smaller than the view, the matrix goes back to identity.
		// Otherwise each edge is shifted so any gap is at most padding. For example, with a width
		// of 1000 the padding is 100, so a left edge at 150 gives dx = -50. The vertical padding
		// also uses the width.
		if (this.getWidth() > (pos[2] - pos[0])) {
			mMatCanvas.reset();

		} else {
			float dx = 0;
			float dy = 0;
			float padding = MAX_PADDING *this.getWidth();
			if (pos[0] > padding){
				dx = padding- pos[0];
				
			} else if (pos[2] < this.getWidth() - padding) {
				dx = this.getWidth() - padding - pos[2];
			}
				
			if (pos[1] > padding) {
				dy = padding - pos[1];
				
			} else if (pos[3] < this.getHeight() - padding) {
				dy = this.getHeight() - padding - pos[3];
				
			}
			mMatCanvas.postTranslate(dx, dy);

			mMagnifierView.setMatCanvas(mMatCanvas);

		}

	}

	private float getScale(float x0, float y0, float x1, float y1) {

		// Spread of the two fingers at their previous positions, recorded on POINTER_DOWN or the
		// last move.
		double s1 = Math.sqrt((mLastX0 - mLastX1) * (mLastX0 - mLastX1)
				+ (mLastY0 - mLastY1) * (mLastY0 - mLastY1));
		double s2 = Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
		return (float) (s2 / s1);
	}

	public float getScale(Matrix m) {
		float v[] = new float[9];
		m.getValues(v);
		// Index 0 of the matrix values is the x scale.
		return v[0];
	}

	/**
	 * 保存图片
	 * 
	 * @param bitName
	 * @param bmp
	 */
	public static void saveMyBitmap(String bitName, Bitmap bmp) {
		// Writes a PNG to the fixed path; the quality argument does not affect PNG output. Write
		// and close errors are swallowed, and an open failure returns early.
		File f = new File("/sdcard/" + bitName + ".png");
		try {
			f.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fo = null;
		try {
			fo = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			// nothing can be written there
			return;
		}
		bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
		try {
			fo.flush();
			fo.close();
		} catch (IOException e) {
		}
	}

	/**
	 * 设置画笔宽度，并同步到放大镜
	 * 
	 * @param paintWidth
	 *            添加与擦除画笔共用的宽度
	 */
	public void setPaintWidth(float paintWidth, int seekbarVaule) {
		LogUtil.logV("trimdebug", "paintWidth=" + paintWidth);

		// The add paint, the delete paint and the magnifier always share one width.
		mInAddPaint.setStrokeWidth(paintWidth);
		mInDelPaint.setStrokeWidth(paintWidth);
		mMagnifierView.setPaintWidth(paintWidth);

	}

}
