/*
 * A touch drawing view that paints strokes with a repeating bitmap shader over a scaled copy of a
 * picture. The constructor renders the picture into mBitmap. Each down-move-up gesture builds a
 * Path, which onDraw shows live; on release it is committed into mBitmap and saved in mPathList as
 * a DrawPath. reset, undo, clear and initLastRecord redraw the picture into a new mBitmap and
 * replay saved strokes. setThumb must set the shader bitmap before the first stroke, because
 * onDraw and touchUp read mPaintBmp.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.hz.selfportrait.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class SketchView extends View {

	public static final float DEFAULT_PAINT_WIDTH = 6;

	/**
	 * Moves shorter than this many pixels on both axes are skipped, which thins out the points and
	 * smooths the stroke.
	 */
	private static final float TOUCH_TOLERANCE = 4;

	private Paint mPaint;
	private Path mPath;
	private Paint mBitmapPaint;// 画布的画笔

	private Bitmap mBitmap; // 保存笔迹对应的图像
	/**
	 * Keeps the first mBitmap: the picture plus any strokes committed before the first reset.
	 * reset creates new bitmaps, so this one stays the source for the mosaic in setThumb.
	 */
	private Bitmap mOrginBmp;
	private Bitmap mPaintBmp;

	private Canvas mCanvas;

	private float mX, mY;

	private OnSketchTouchListener touchListener;

	// 每次按下和抬起，都是一个笔迹，用一个DrawPath 对象保存
	private List<UmFunc.DrawPath> mPathList;
	// 当前的正在绘制的笔迹 DrawPath 对象
	private UmFunc.DrawPath mDrawPath;

	public List<UmFunc.DrawPath> getmPathList() {
		return mPathList;
	}

	private int width, height;// 画布的宽高

	private Bitmap mDrawBmp;// 原始图片

	/**
	 * The scale given to the constructor, applied each time the picture is redrawn.
	 */
	private Matrix mDrawnMatrix;

	public SketchView(Context context, int w, int h, Bitmap mBmp, float scale) {
		super(context);
		width = w;
		height = h;
		mDrawBmp = mBmp;

		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap); // 所有mCanvas画的东西都被保存在了mBitmap中

		mDrawnMatrix = new Matrix();

		mDrawnMatrix.setScale(scale, scale);// 设置图像的缩放
		mCanvas.drawBitmap(mDrawBmp, mDrawnMatrix, null);

		mOrginBmp = mBitmap;
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		// 设置画笔
		initPaint();

		mPaint.setStrokeWidth(24);// 画笔宽度

		mPathList = new ArrayList<UmFunc.DrawPath>();
	}


	public Bitmap getmBitmap() {
		return mBitmap;
	}

	/**
	 * 复写 onDraw(Canvas canvas) ，在onDraw 处理绘制的笔迹
	 */
	@Override
	public void onDraw(Canvas canvas) {

		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);// 显示旧的画布

		// mPath is non-null only between a down and an up, so only the stroke in progress is drawn
		// here.
		if (mPath != null) {// 实时的显示
			BitmapShader bitmapShader = new BitmapShader(mPaintBmp,
					Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			mPaint.setShader(bitmapShader);

			canvas.drawPath(mPath, mPaint);
		}
	}

	/**
	 * 初始化画笔
	 */
	private void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);// 不显示（不填充）
		mPaint.setStrokeJoin(Paint.Join.ROUND);// 笔迹样式：圆滑
		mPaint.setStrokeCap(Paint.Cap.ROUND);

	}

	private void touchDown(float x, float y) {
		mPath.moveTo(x, y);

		mX = x;
		mY = y;
	}

	private void touchMove(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(mY - y);

		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {// 判断笔记移动距离是否满足要求，满足才进行绘制
			// The last point is the control point and the midpoint is the end, which gives a
			// smooth curve. The final point is added by lineTo in touchUp.
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);

			mX = x;
			mY = y;
		}
	}

	private void touchUp() {
		mPath.lineTo(mX, mY);

		BitmapShader bitmapShader = new BitmapShader(mPaintBmp,
				Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		mPaint.setShader(bitmapShader);// 设置画笔的图片

		mCanvas.drawPath(mPath, mPaint);// 将笔记保存到画布上

		// The saved DrawPath holds the mPaint object that was current when the stroke began.
		mPathList.add(mDrawPath);
		mPath = null;// 重新置空

	}

	/**
	 * 设置画笔宽度
	 *
	 * @param wid
	 */
	public void setPaintWidth(float wid) {
		int lastColor = mPaint.getColor();
		// initPaint creates a new Paint instead of changing the current one, because saved
		// DrawPaths still refer to the old one; changing it would change earlier strokes on
		// replay. The shader is not carried over, and onDraw and touchUp set it again.
		initPaint();
		mPaint.setStrokeWidth(wid);
		mPaint.setColor(lastColor);
	}

	/**
	 * 获取画笔宽度
	 *
	 * @return float
	 */
	public float getPaintWidth() {
		return mPaint.getStrokeWidth();
	}

	public List<UmFunc.DrawPath> getPathList() {
		return mPathList;
	}

	public void setPathList(List<UmFunc.DrawPath> mPathList) {
		this.mPathList = mPathList;
	}

	/**
	 * 重绘已保存的笔迹
	 */
	public void initLastRecord() {
		// Each saved stroke is replayed with its own paint, so it keeps its width and shader.
		reset();
		if (mPathList == null || mPathList.isEmpty()) {
			return;
		} else {

			for (UmFunc.DrawPath dp : mPathList) {
				mCanvas.drawPath(dp.path, dp.paint);
			}

			invalidate();
		}
	}

	/**
	 * 清除缓存
	 */
	public void reset() {

		// Earlier references, such as mOrginBmp or a bitmap returned by getmBitmap, still point to
		// the old bitmap.
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // 重新设置画布，相当于清空画布
		mCanvas.setBitmap(mBitmap);// 重新设置画布
		mCanvas.drawBitmap(mDrawBmp, mDrawnMatrix, null);
		invalidate();
	}

	/**
	 * 清除画纸
	 */
	public void clear() {
		reset();
		mPathList.clear();
	}

	/**
	 * 撤销
	 */
	public void undo() {
		// Removes only the newest stroke and replays the rest. With an empty list, the result is
		// just the plain picture.
		reset();

		if (mPathList != null && mPathList.size()>0) {
			//对保存的路径进行重新绘制
			mPathList.remove(mPathList.size()-1);
			for (UmFunc.DrawPath dp : mPathList) {
				mCanvas.drawPath(dp.path, dp.paint);
			}
			invalidate();
		}

	}

	/**
	 * 触摸事件
	 */
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// The listener receives the coordinates of every touch event, whatever its action.
		if (touchListener != null) {
			touchListener.onTouch(x, y);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath = new Path();
			mDrawPath = new UmFunc.DrawPath();
			mDrawPath.path = mPath;
			mDrawPath.paint = mPaint;

			touchDown(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touchMove(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touchUp();
			invalidate();
			break;
		}
		// Returning true keeps this view receiving the move and up events of the gesture.
		return true;
	}

	public void setOnTouchListener(OnSketchTouchListener l) {
		touchListener = l;
	}

	public interface OnSketchTouchListener {
		public void onTouch(float x, float y);
	}

	/**
	 * With bmp null, the shader bitmap is a mosaic of mOrginBmp, with paintBitmap (possibly null)
	 * passed on; otherwise bmp is used as given. Every saved stroke is then replayed with a new
	 * shader on its own paint, so existing strokes take on the new pattern.
	 */
	public void setThumb(Bitmap bmp, Bitmap paintBitmap) {

		if (bmp == null) {
			if (paintBitmap == null) {
				mPaintBmp = BitmapUtil.makeMosaicBitmap(mOrginBmp, null);
			} else
				mPaintBmp = BitmapUtil.makeMosaicBitmap(mOrginBmp, paintBitmap);
		} else
			mPaintBmp = bmp;

		reset();
		if (mPathList != null && mPathList.size() > 0) {
			for (UmFunc.DrawPath dp : mPathList) {
				BitmapShader bitmapShader = new BitmapShader(mPaintBmp,
						Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				dp.paint.setShader(bitmapShader);// 设置画笔的图片

				mCanvas.drawPath(dp.path, dp.paint);// 将笔记保存到画布上
			}

			invalidate();
		}
	}
}
