/*
 * Shows a bitmap fitted into the view and lets the user draw add or remove strokes over it, which
 * are turned into seed marks for the shared SmartCutEngine. Strokes are kept in view coordinates;
 * when a stroke ends, doSmartCut redraws both stroke paths at quarter image size on a worker job
 * and passes them to the engine with the current mode. After each cut, undo, redo or mask change,
 * refreshContour pulls the engine's contour, and onDraw paints it dashed in image coordinates
 * under mMatImage. doFaceCut seeds the engine from a detected face instead of strokes, and the
 * save methods write the engine's result to storage.
 */
package com.ixtanex.smartcut;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.detect.FaceDetect;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.util.DensityUtil;
import com.ixtanex.hz.selfportrait.util.LogUtil;
import com.ixtanex.hz.selfportrait.util.StorageUtil;
import com.ixtanex.hz.selfportrait.util.Util;

import java.io.File;

public class SmartCutView extends View {
	/**
	 * One engine instance is shared through getInstance, so its loaded image, mask and undo
	 * history belong to whichever view loaded last until destroy() calls destroyInstance.
	 */
	private SmartCutEngine mEngine = SmartCutEngine.getInstance();
	private boolean mIsAddPath = true;
	private Bitmap mBmpImage = null;
	private Matrix mMatImage = new Matrix();
	private boolean mbMultiThread = true;
	private int mCostTime = 0;
	private Paint mPaintTime = null;
	private Path mAddPath = null;
	private Path mDelPath = null;
	/**
	 * Always aliases mAddPath or mDelPath, so touch handling extends whichever path setMode last
	 * chose; reset() replaces both paths and must call setMode again to re-alias.
	 */
	private Path mCurPath = null;
	private Paint mContourPaint = null;
	private Path[] mContourPath = null;
	private int mContourPhase = 0;
	private float[] mContourDash = null;
	private static final float TOUCH_TOLERANCE = 4;
	private static final int MIN_TOUCH_DIST = 10;
	private static final boolean DISPLAY_TIME = false;
	private static final int PEN_WIDTH = 8;
	private static final int CONTOUR_WIDTH = 2;
	private static final int DASH_WIDTH = 10;
	private float mX, mY;
	private float mStartX, mStartY;
	/**
	 * Full view bounds, set in onSizeChanged and used by onDraw for the background rectangle, so
	 * it is null until the first layout.
	 */
	RectF viewRect;
	private Handler mHandler = null;
	private OnSmartCutListener mListener = null;
	private FaceInfo mFace = null;
	// / Using for view's background
	private Paint mViewPaint;
	private Paint mAddPaint;
	private Paint mDelPaint;
	// / Using for internal processing
	private Paint mInAddPaint;
	private Paint mInDelPaint;

	/**
	 * doSmartCut and doFaceCut call this after every cut; from a stroke it runs on the background
	 * job's thread, not the UI thread.
	 */
	public interface OnSmartCutListener {
		public void onSmartCutDone(SmartCutView v);
	}

	public SmartCutView(Context c, Bitmap image) {
		super(c);
		mBmpImage = image;
		mAddPath = new Path();
		mDelPath = new Path();
		this.setMode(true);
		mEngine.loadImage(image);
		// / calculate the pen's width on the screen
		DisplayMetrics disp = c.getResources().getDisplayMetrics();
		int penWidth = DensityUtil.dip2px(c, PEN_WIDTH);
		int contourWidth = DensityUtil.dip2px(c, CONTOUR_WIDTH);
		// Contour paths are drawn after concat(mMatImage), which shrinks the image by about
		// 1/scale, so widths are multiplied by scale to look roughly dip-sized on screen; e.g. a
		// 2000x1500 image on a 1000x1500 screen gives scale max(2, 1) = 2, and a width of 4 image
		// pixels shows as about 2 screen pixels.
		float scaleX = (float) mBmpImage.getWidth() / disp.widthPixels;
		float scaleY = (float) mBmpImage.getHeight() / disp.heightPixels;
		float scale = Math.max(scaleX, scaleY);
		contourWidth *= scale;
		float dashWidth = DensityUtil.dip2px(c, DASH_WIDTH);
		mContourDash = new float[] { dashWidth * scale, dashWidth * scale };
		// // init paints
		mViewPaint = new Paint();
		mViewPaint.setAntiAlias(true);
		mViewPaint.setDither(true);
		mViewPaint.setColor(0x00000000);
		mViewPaint.setStrokeJoin(Paint.Join.ROUND);
		mViewPaint.setStrokeCap(Paint.Cap.ROUND);
		mViewPaint.setStrokeWidth(penWidth);
		//
		mAddPaint = new Paint();
		mAddPaint.setAntiAlias(true);
		mAddPaint.setDither(true);
		mAddPaint.setColor(0xcc00cdfb);
		mAddPaint.setStyle(Paint.Style.STROKE);
		mAddPaint.setStrokeJoin(Paint.Join.ROUND);
		mAddPaint.setStrokeCap(Paint.Cap.ROUND);
		mAddPaint.setStrokeWidth(penWidth);
		//
		mDelPaint = new Paint();
		mDelPaint.setAntiAlias(true);
		mDelPaint.setDither(true);
		mDelPaint.setColor(0xccffd6e9);
		mDelPaint.setStyle(Paint.Style.STROKE);
		mDelPaint.setStrokeJoin(Paint.Join.ROUND);
		mDelPaint.setStrokeCap(Paint.Cap.ROUND);
		mDelPaint.setStrokeWidth(penWidth);
		//
		mContourPaint = new Paint();
		mContourPaint.setStyle(Paint.Style.STROKE);
		mContourPaint.setColor(0xffffd6e9);
		mContourPaint.setStrokeJoin(Paint.Join.ROUND);
		mContourPaint.setStrokeCap(Paint.Cap.ROUND);
		mContourPaint.setStrokeWidth(contourWidth);
		mContourPaint.setPathEffect(new DashPathEffect(
				mContourDash, mContourPhase));
		//
		mPaintTime = new Paint();
		mPaintTime.setTextSize(24);
		mPaintTime.setColor(Color.RED);
		// // Init internal proessing color
		mInAddPaint = new Paint();
		mInAddPaint.setColor(Color.argb(250, 250, 250, 250));
		mInAddPaint.setStyle(Paint.Style.STROKE);
		mInAddPaint.setStrokeJoin(Paint.Join.ROUND);
		mInAddPaint.setStrokeCap(Paint.Cap.ROUND);
		mInAddPaint.setStrokeWidth(12f);
		//
		mInDelPaint = new Paint();
		mInDelPaint.setColor(Color.argb(128, 128, 128, 128));
		mInDelPaint.setStyle(Paint.Style.STROKE);
		mInDelPaint.setStrokeJoin(Paint.Join.ROUND);
		mInDelPaint.setStrokeCap(Paint.Cap.ROUND);
		mInDelPaint.setStrokeWidth(12f);
	}
	
	public void setHandler(Handler h) {
		mHandler = h;
	}
	
	@Override
	public Handler getHandler() {
		// Messages from touch_up and the background job go to the injected handler when one is
		// set, otherwise to the view's own handler.
		return mHandler != null ? mHandler : super.getHandler(); 
	}

	public void setMode(boolean bAdd) {
		mIsAddPath = bAdd;
		if (bAdd) {
			mCurPath = mAddPath;
		} else {
			mCurPath = mDelPath;
		}
	}
	
	//// Mask Operation
	public Bitmap getMask() {
		// Hands a new bitmap sized to the engine's image to its setMask and returns it; the caller
		// owns the returned bitmap.
		Bitmap mask = Bitmap.createBitmap(
				mEngine.getWidth(), mEngine.getHeight(), Bitmap.Config.ARGB_8888);
		mEngine.setMask(mask);
		return mask;
	}
	
	/**
	 * The given bitmap becomes the displayed image and the previous one is recycled, so callers
	 * must not use the old image after this call.
	 */
	public void setMask(Bitmap bmp) {
		mEngine.setMask(bmp);
		Bitmap temp = mBmpImage;
		mBmpImage = bmp;
		temp.recycle();
		refreshContour();
		postInvalidate();
	}

	public void useMultiThread(boolean bMultithread) {
		mbMultiThread = bMultithread;
	}

	public void reset() {
		// Clearing mContourPath makes onDraw skip the contour until the next cut or undo refreshes
		// it.
		mEngine.reset(mBmpImage);
		mAddPath = new Path();
		mDelPath = new Path();
		mContourPath = null;
		this.setMode(true);
		this.postInvalidate();
	}
	
	/**
	 * These synchronized methods share the view's lock with doSmartCut and doFaceCut, so undo or
	 * redo waits while a cut is still running on the worker thread.
	 */
	public synchronized boolean canRedo() {
		return mEngine.canRedo();
	}
	
	public synchronized boolean canUndo() {
		return mEngine.canUndo();
	}
	
	public synchronized void redo() {
		mEngine.redo(mBmpImage);
		refreshContour();
		invalidate();
	}
	
	public synchronized void undo() {
		mEngine.undo(mBmpImage);
		refreshContour();
		invalidate();
	}
	
	public Uri save() {
		Uri saveUri = null;
		// Output matches the current image size; the engine renders into it and trimBitmap crops
		// it, and a null crop result leaves the method returning null.
		Bitmap bmpSave = Bitmap.createBitmap(
				mBmpImage.getWidth(), mBmpImage.getHeight(), Bitmap.Config.ARGB_8888);
		mEngine.save(bmpSave, SmartCutEngine.EFFECT_BACKGROUND);
		bmpSave = BitmapUtil.trimBitmap(bmpSave, null);
		if (bmpSave != null) {
			long dateTaken = System.currentTimeMillis();
			// The file name is the current time in milliseconds, e.g. 1234.png, so two saves in
			// the same millisecond produce the same path.
			String title = String.format("%d", dateTaken);
			String name = title + ".png";
			String dir = HistoryDataSource.RES_PATH;
			String path = dir + "/" + name;
			File file = new File(dir);
			if (!file.exists()) {
				if (!file.mkdirs()) {
					LogUtil.logE("", "Failed to create " + file.getPath());
				}
			}
			StorageUtil.ensureOSXCompatible();
			saveUri = StorageUtil.addImage(getContext().getContentResolver(),
					path, dateTaken, null, 0, bmpSave);
			bmpSave.recycle();
		}
		return saveUri;
	}
	
	public String saveReturnPath(RectF cutPos) {
		String path = null;
		Bitmap bmpSave = Bitmap.createBitmap(
				mBmpImage.getWidth(), mBmpImage.getHeight(), Bitmap.Config.ARGB_8888);
		mEngine.save(bmpSave, SmartCutEngine.EFFECT_BACKGROUND);
		Rect trimRect = new Rect();
		bmpSave = BitmapUtil.trimBitmap(bmpSave, trimRect);
		// Converts the trimmed rectangle to fractions of the image size, e.g. a left edge of 100
		// on a 400-pixel-wide image gives 0.25.
		if (cutPos != null) {
			cutPos.left = (float) trimRect.left / mBmpImage.getWidth();
			cutPos.top = (float) trimRect.top / mBmpImage.getHeight();
			cutPos.right = (float) trimRect.right / mBmpImage.getWidth();
			cutPos.bottom = (float) trimRect.bottom / mBmpImage.getHeight();
		}
		if (bmpSave != null) {
			long dateTaken = System.currentTimeMillis();
			String title = String.format("%d", Long.valueOf(dateTaken));
			String name = title + ".png";
			String dir = HistoryDataSource.RES_PATH;
			path = dir + "/" + name;
			File file = new File(dir);
			if (!file.exists()) {
				if (!file.mkdirs()) {
					LogUtil.logE("", "Failed to create " + file.getPath());
				}
			}
			StorageUtil.ensureOSXCompatible();
			// A failed write returns null and skips the database entry; on success the file path,
			// timestamp and fractional crop are recorded in HistoryDataSource.
			if (!StorageUtil.saveImageToStorage(path, bmpSave)) {
				path = null; 
			} else {
				// Insert into database
				HistoryDataSource temp = HistoryDataSource.getInstance();
				temp.initialize();
				temp.addBmp(path, dateTaken, cutPos);
				temp.uninitialize();
				bmpSave.recycle();
			}
		}
		return path;
	}

	public void setOnSmartCutListener(OnSmartCutListener l) {
		mListener = l;
	}

	public Matrix getmMatImage() {
		return mMatImage;
	}
	
	public int getBmpWidth() {
		return mBmpImage.getWidth();
	}
	
	public int getBmpHeight() {
		return mBmpImage.getHeight();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// CENTER keeps the aspect ratio and centers the image, e.g. a 2000x1000 bitmap in a
		// 1000x1000 view is scaled by 0.5 and drawn from y = 250 to 750.
		RectF bmpRect = new RectF(0,0, mBmpImage.getWidth(), mBmpImage.getHeight());
		viewRect = new RectF(0,0, w, h);
		mMatImage = new Matrix();
		mMatImage.setRectToRect(bmpRect, viewRect, Matrix.ScaleToFit.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draw the background
		canvas.drawRect(viewRect, mViewPaint);
		// Draw the image
		canvas.drawBitmap(mBmpImage, mMatImage, null);
		// draw the contour
		if (mContourPath != null && mContourPath.length > 0) {
			// Contour points are in image pixels, so only the contour is drawn through mMatImage;
			// the stroke paths below are already in view coordinates and are drawn without it.
			canvas.save();
			canvas.concat(mMatImage);
			for (Path c : mContourPath) {
				if (c != null)
					canvas.drawPath(c, mContourPaint);
			}
			canvas.restore();
		}

		canvas.drawPath(mAddPath, mAddPaint);
		canvas.drawPath(mDelPath, mDelPaint);
	}

	/**
	 * The start point is kept separately from mX/mY so touch_up can tell a tap from a real stroke.
	 */
	protected void touch_start(float x, float y) {
		mCurPath.moveTo(x, y);
		mX = x;
		mY = y;
		mStartX = x;
		mStartY = y;
	}

	protected void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		// Moves under 4 pixels on both axes are ignored; otherwise the last point becomes a
		// control point and the curve ends at the midpoint, which smooths the stroke.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mCurPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
	}

	/**
	 * A stroke that ends within MIN_TOUCH_DIST dip of its start on both axes is discarded with a
	 * message instead of running a cut.
	 */
	protected void touch_up(float x, float y) {
		mCurPath.lineTo(x, y);
		int min = DensityUtil.dip2px(getContext(), MIN_TOUCH_DIST);
		if (Math.abs(x - mStartX) < min
				&& Math.abs(y - mStartY) < min) {
			mCurPath.reset();
			Message.obtain(getHandler(),
					4100,
					R.string.magicstick_editor_invalid_action,
					0).sendToTarget();
		} else {
			// The cut runs off the UI thread through Util.startBackgroundJob with this view's
			// handler; the cast requires the view's context to be an Activity.
			Util.startBackgroundJob((Activity) getContext(), null,
					"Please wait...", new Runnable() {
						public void run() {
							long t = System.currentTimeMillis();
							boolean res = doSmartCut(mbMultiThread);
							mCostTime = (int) (System.currentTimeMillis() - t);
							// mCurPath aliases mAddPath or mDelPath, so this clears the finished
							// stroke from the screen once the cut has run, on the UI thread that
							// draws it.
							post(new Runnable() {
								public void run() {
									mCurPath.reset();
									invalidate();
								}
							});
							// A failed cut reports a message chosen by the current mode,
							// foreground for add and background for remove.
							if (!res) {
								if (mIsAddPath) {
									Message.obtain(getHandler(),
											4100,
											R.string.magicstick_editor_fgfailed,
											0).sendToTarget();
								} else {
									Message.obtain(getHandler(),
											4100,
											R.string.magicstick_editor_bgfailed,
											0).sendToTarget();
								}
							}
						}
					}, getHandler());
		}
	}
	
	protected void touch_reset() {
		mCurPath.reset();
	}
	
	/**
	 * Only the first detected face is used; reset() clears all strokes and sets add mode, so the
	 * engine receives only the face marks in add mode.
	 */
	public synchronized boolean doFaceCut() {
		// / Detect face
		boolean bOk = false;
		FaceDetect fd = new FaceDetect();
		fd.initialize();
		FaceInfo[] faces = fd.dectectFeatures(mBmpImage);
		if (faces != null && faces.length >= 1) {
			fd.uninitialize();
			FaceInfo face = faces[0];
			reset();
			this.mFace = face;
			// The seed bitmap is a quarter of the image size and the canvas scales by 1/4, so the
			// face marks can be drawn in image coordinates.
			Bitmap inPath = Bitmap.createBitmap(
					mBmpImage.getWidth() / 4,
					mBmpImage.getHeight() / 4, 
					Bitmap.Config.ARGB_8888);
			Canvas inCanvas = new Canvas(inPath);
			Matrix mat = new Matrix();
			mat.setScale(1.0f / 4, 1.0f / 4);
			inCanvas.setMatrix(mat);
			drawFaceCut1(face, inCanvas);
			drawFaceCut4(face, inCanvas);
			drawFaceCut2(face, inCanvas);
			drawFaceCut3(face, inCanvas);
			mEngine.doSmartCut(inPath, mBmpImage, mIsAddPath ?
					SmartCutEngine.Mode.CUT_REGION_ADD : SmartCutEngine.Mode.CUT_REGION_REMOVE, mbMultiThread);
			inPath.recycle();
			refreshContour();
			if (mListener != null)
				mListener.onSmartCutDone(SmartCutView.this);
			postInvalidate();
			bOk = true;
		}
		return bOk;
	}
	
	private void drawFaceCut1(FaceInfo face, Canvas c) {
		RectF r = new RectF();
		// Marks the central half of the face box, e.g. a box from x = 100 to 300 gives an oval
		// from 150 to 250 at full face height.
		r.left = face.face.left + face.face.width() / 4;
		r.right = face.face.right - face.face.width() / 4;
		r.top = face.face.top;
		r.bottom = face.face.bottom;
		c.drawOval(r, mInAddPaint);
	}
	
	private void drawFaceCut2(FaceInfo face, Canvas c) {
		RectF r = new RectF();
		// Marks a body region below the face, a quarter face-width wider on each side and one
		// face-height tall, capped at the image bottom, with its top then lowered by a quarter of
		// that height.
		r.left = face.face.left - face.face.width() / 4;
		r.right = face.face.right + face.face.width() / 4;
		r.top = face.face.bottom;
		r.bottom = face.face.bottom + face.face.height();
		if (r.bottom > mBmpImage.getHeight()) r.bottom = mBmpImage.getHeight();
		r.top += r.height() / 4.0f;
		c.drawOval(r, mInAddPaint);
	}
	
	private void drawFaceCut3(FaceInfo face, Canvas c) {
		RectF r = new RectF();
		r.left = face.face.left - face.face.width() / 4;
		r.right = face.face.right + face.face.width() / 4;
		r.top = face.face.bottom;
		r.bottom = face.face.bottom + face.face.height();
		if (r.bottom > mBmpImage.getHeight()) r.bottom = mBmpImage.getHeight();
		r.top += r.height() / 4.0f;
		// Recomputes drawFaceCut2's rectangle and draws two lines from its bottom corners down to
		// the image's bottom edge at its center, forming a V.
		float[] lines = { r.left, r.bottom, 
						r.centerX(), mBmpImage.getHeight(), 
						r.centerX(), mBmpImage.getHeight(), 
						r.right, r.bottom };
		c.drawLines(lines, mInAddPaint);
	}
	
	private void drawFaceCut4(FaceInfo face, Canvas c) {
		// Outlines three hair rectangles from the face info; the stroke paint marks only their
		// borders.
		c.drawRect(face.hair[0], mInAddPaint);
		c.drawRect(face.hair[1], mInAddPaint);
		c.drawRect(face.hair[2], mInAddPaint);
	}

	private synchronized boolean doSmartCut(boolean bMultithread) {
		Bitmap inPath = Bitmap.createBitmap(
				mBmpImage.getWidth() / 4,
				mBmpImage.getHeight() / 4, 
				Bitmap.Config.ARGB_8888);
		Canvas inCanvas = new Canvas(inPath);
		// Maps the image to its on-screen rectangle, then maps that rectangle onto the
		// quarter-size bitmap, so view-coordinate strokes land at image pixel / 4; e.g. a
		// 2000x1000 image shown at (0,250)-(1000,750) maps touch (500,500) to (250,125), the
		// quarter of image pixel (1000,500).
		RectF bmpRect = new RectF(0,0, mBmpImage.getWidth(), mBmpImage.getHeight());
		mMatImage.mapRect(bmpRect);
		RectF pathRect = new RectF(0,0, inPath.getWidth(), inPath.getHeight());
		Matrix mat = new Matrix();
		mat.setRectToRect(bmpRect, pathRect, Matrix.ScaleToFit.FILL);
		inCanvas.setMatrix(mat);
		// Both paths are drawn every time, so earlier add and remove strokes are passed along with
		// the newest stroke; the mode only tells the engine which kind the newest stroke is.
		inCanvas.drawPath(mAddPath, mInAddPaint);
		inCanvas.drawPath(mDelPath, mInDelPaint);
		boolean res = mEngine.doSmartCut(inPath, mBmpImage, mIsAddPath ?
				SmartCutEngine.Mode.CUT_REGION_ADD : SmartCutEngine.Mode.CUT_REGION_REMOVE, bMultithread);
		inPath.recycle();
		refreshContour();
		if (mListener != null)
			mListener.onSmartCutDone(SmartCutView.this);
		return res;
	}

	private void refreshContour() {
		int[][] contour = mEngine.getContour();
		if (contour != null) {
			// Each contour is a flat x,y array, e.g. {0,0, 10,0, 10,10} becomes a path through
			// three points; a trailing odd value is ignored, a null entry stays an empty path, and
			// a null result keeps the previous contour.
			mContourPath = new Path[contour.length];
			for (int i = 0; i < mContourPath.length; i++) {
				mContourPath[i] = new Path();
				int[] c = contour[i];
				if (c != null) {
					mContourPath[i].moveTo(c[0], c[1]);
					for (int j = 1; j < c.length / 2; j++)
						mContourPath[i].lineTo(c[j * 2], c[j * 2 + 1]);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_up(x, y);
			invalidate();
			break;
		default:
		}
		// Returning true for every action keeps the move and up events of the gesture coming to
		// this view.
		return true;
	}
	public boolean onBackPressed() {
		// Drops the contour overlay and returns false, so the back press is not consumed here.
		mContourPath = null;
		return false;
	}
	public void destroy() {
		// Destroys the shared engine and recycles the image, so the view cannot draw or cut after
		// this.
		SmartCutEngine.destroyInstance();
		if (mBmpImage != null) mBmpImage.recycle();
	}
}
