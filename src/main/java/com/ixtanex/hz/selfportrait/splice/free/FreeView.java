/*
 * Lays out a list of photos as framed, angled stamps and forwards drawing and touch handling to
 * the shared SpliceEngine singleton. initData stores the source bitmaps and loads the frame image.
 * setLoadImage then gives the engine its base image and, on the first call only, wraps each photo
 * in a nine-patch frame and adds it as a stamp at the preset rectangle and angle for that photo
 * count. Each handled touch redraws, sets a change flag and restarts a two-second timer that hides
 * the stamp controls. clearBmpList recycles the bitmaps, nulls the lists and destroys the engine
 * singleton.
 */
package com.ixtanex.hz.selfportrait.splice.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.splice.free.detect.SpliceEngine;
import com.ixtanex.hz.selfportrait.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class FreeView extends View {

	private static final int MSG_HIDE_CTRL = 0;
	/**
	 * Delay in milliseconds before the stamp controls are hidden after the last handled touch.
	 */
	private static final int DLY_HIDE_CTRL = 2000;
	private List<Bitmap> normalBmps = new ArrayList<Bitmap>();
	private List<Bitmap> drawBmps = new ArrayList<Bitmap>();

	public SpliceEngine mEngine = null;
	private Context mContext;

	/**
	 * DispHandler is static and takes the target view from msg.obj rather than holding a reference
	 * to it.
	 */
	private Handler mHandler = new DispHandler();
	/**
	 * Makes addStamp run once, so later setLoadImage calls only replace the base image and never
	 * add the stamps twice.
	 */
	private boolean mIsStampAdded = false;
	private Bitmap mBg;
	private boolean isOperateChange = false;

	public FreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mEngine = SpliceEngine.getInstance();
		mContext = context;

	}

	public FreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mEngine = SpliceEngine.getInstance();
		mContext = context;
	}

	public FreeView(Context context) {
		super(context);
		mEngine = SpliceEngine.getInstance();
		mContext = context;
	}

	/**
	 * Must run before setLoadImage, because addStamp reads this list and mBg; the list needs 2 to
	 * 9 bitmaps, since the layout tables are indexed by size minus two.
	 */
	public void initData(List<Bitmap> bmpList) {
		normalBmps.addAll(bmpList);
		mBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.photo_kuang);
	}

	public void setLoadImage(Bitmap bmp) {
		// The base image is loaded before the stamps are added on top of it.
		mEngine.loadImage(bmp);
		addStamp();
		invalidate();
	}

	public Uri save() {
		mEngine.saveToUri();
		return mEngine.getmUri();
	}

	private void addStamp() {
		if (!mIsStampAdded) {
		
			mIsStampAdded = true;
			// 添加自由模式
			mEngine.setMode(SpliceEngine.EDIT_MODE_STAMP);
			float[][][] pointTag = FreeIndexUtil.getPoint(2);
			// Three photos give index 1, the three_point rows; the angle table uses the same
			// index.
			float[][] pointIndex = pointTag[normalBmps.size() - 2];
			float[][][] rotateTag = FreeIndexUtil.getRotate(FreeIndexUtil.ROTATE_TAG);
			float[][] rotateIndex = rotateTag[normalBmps.size() - 2];

			for (int i = 0; i < normalBmps.size(); i++) {
				mEngine.showStampCtrl(false);
				
				float scale = 1.0f;				
				// 透明边界是根据手机dpi来的，所以适配的时候会出现差异
				int padding = DensityUtil.dip2px(mContext, 10);
				drawBmps.add(Bitmap.createBitmap((int) (normalBmps.get(i).getWidth() * scale + padding * 2),
						(int) (normalBmps.get(i).getHeight() * scale + padding * 2),
						Bitmap.Config.ARGB_8888));
			
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				
				Canvas canvas = new Canvas(drawBmps.get(i));

				// The frame is stretched over the whole canvas and the photo is drawn inset by the
				// padding, so the frame shows as a border around it.
				NinePatch npBg = new NinePatch(mBg, mBg.getNinePatchChunk(), null);
				Rect dstRect = new Rect(0, 0, padding * 2 + (int) (normalBmps
						.get(i).getWidth() * scale), (int) (normalBmps.get(i).getHeight()
						* scale) + padding * 2);
				npBg.draw(canvas, dstRect);	
				
				Rect dstRect1 = new Rect(padding, padding, (int) (normalBmps.get(i).getWidth()* scale)+ padding,
						(int) (normalBmps.get(i).getHeight() * scale) + padding);
				canvas.drawBitmap(normalBmps.get(i), null, dstRect1, paint);
				RectF point = new RectF(pointIndex[i][0], pointIndex[i][1],
						pointIndex[i][2], pointIndex[i][3]);
				// The preset angle is truncated to int when the stamp is added.
				mEngine.addStamp(drawBmps.get(i), point, (int) rotateIndex[i][0]);
				mEngine.showStampCtrl(true);
			}
		}
	}

	public void closeBmpContrl() {
		mEngine.setStampCtrl();
	}

	public void clearBmpList() {
		if (normalBmps != null) {
			for (int i = 0; i < normalBmps.size(); i++) {
				if (normalBmps.get(i) != null) {
					normalBmps.get(i).recycle();
					normalBmps.set(i, null);
				}
			}
			normalBmps = null;
		}
		if (drawBmps != null) {
			for (int i = 0; i < drawBmps.size(); i++) {
				if (drawBmps.get(i) != null) {
					drawBmps.get(i).recycle();
					drawBmps.set(i, null);
				}
			}
			drawBmps = null;
		}
		if (mBg != null) {
			mBg.recycle();
			mBg = null;
		}
		// Destroys the shared engine singleton, not just this view's reference to it.
		SpliceEngine.destroy();
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Gives the engine the current display size whenever the view is resized.
		mEngine.setDispViewSize(w, h);
		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		mEngine.draw(canvas);
	}

	public boolean onTouchEvent(MotionEvent event) {

		if (null == mEngine) {
			return false;
		}

		// The engine decides whether the event hit a stamp; an unhandled event returns false so it
		// can go to other handlers.
		boolean bHandled = mEngine.dispatchTouchEvent(event);
		if (bHandled) {
			invalidate();
			// Removing the pending message first keeps only one hide pending, so the controls hide
			// 2000ms after the last handled touch.
			mHandler.removeMessages(MSG_HIDE_CTRL);
			Message msg = Message.obtain(mHandler, MSG_HIDE_CTRL, this);
			mHandler.sendMessageDelayed(msg, DLY_HIDE_CTRL);
			// A handled touch changed the stamps. Callers clear it through setOperateChange.
			isOperateChange = true;
		}

		return bHandled;

	}
	
	/**
	 * Clears or sets the flag that handled touches set to true.
	 */
	public void setOperateChange(boolean change){
		isOperateChange = change;
	}
	
	public boolean isOperateChange(){
		return isOperateChange;
	}	

	private static class DispHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the view that onTouchEvent passed to Message.obtain.
			FreeView view = (FreeView) (msg.obj);
			switch (msg.what) {
			case MSG_HIDE_CTRL:
				view.mEngine.showStampCtrl(false);
				view.invalidate();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

}
