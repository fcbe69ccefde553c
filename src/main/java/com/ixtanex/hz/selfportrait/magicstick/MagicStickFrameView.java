/*
 * Shows the saved cut-out over a chosen background by handing layout, drawing, touch and export to
 * the engine from SpliceEngine.getInstance. setImageView stores the cut-out bitmap and its trim
 * rectangle. setLoadImage then loads the background and cover and, when asked to redraw, replaces
 * the engine's stamp with that cut-out. Each handled touch redraws the view and schedules the
 * stamp controls to hide.
 */
package com.ixtanex.hz.selfportrait.magicstick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.hz.selfportrait.splice.free.detect.SpliceEngine;

public class MagicStickFrameView extends View {

	private RectF mPos = null;

	private Bitmap tempBitmap;
	public Bitmap saveBitmap;
	
	private static final int MSG_HIDE_CTRL = 0;
	private static final int DLY_HIDE_CTRL = 2000;
	private Handler mHandler = new DispHandler();
	
	public MagicStickFrameView(Context context) {
		super(context);
	}

	public MagicStickFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MagicStickFrameView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private SpliceEngine mEngine = SpliceEngine.getInstance();

	/**
	 * These sizes reach the engine before layout, and onSizeChanged later replaces them with the
	 * real size. A null bitmap keeps the previous cut-out.
	 */
	public void setImageView(final int w, final int h,Bitmap mTempBitmap,RectF pos) {
		mPos = pos;

		if (mTempBitmap != null) {
			 tempBitmap = mTempBitmap;
		}

		mEngine.setDispViewSize(w, h);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mEngine.setDispViewSize(w, h);
		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		mEngine.draw(canvas);
	}
	
	public Bitmap getSaveBitmap(){
    	return mEngine.saveToBitmap();
    }

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean bHandled = false;
		if (mEngine != null) {
			bHandled = mEngine.dispatchTouchEvent(event);
			if (bHandled) {
				invalidate();

				/* 一定时间后隐藏操作标识 */
				mHandler.removeMessages(MSG_HIDE_CTRL);
				Message msg = Message.obtain(mHandler, MSG_HIDE_CTRL, this);
				mHandler.sendMessageDelayed(msg, DLY_HIDE_CTRL);
				
				bHandled = true;
			}
		}

		return bHandled;
	}

	/**
	 * 
	 * @param options 背景图片(窗口)
	 * @param bm 当前用户抠人
	 * @param isDrawn 是否重新绘制图片
	 */
	public void setLoadImage(final Bitmap options,final Bitmap bm,boolean isDrawn) {
		if (options != null) {
			mEngine.loadImage(options);
		}
		
		mEngine.setCover(bm);
		
		if(isDrawn){
			mEngine.removeStamp();	
			addStamp();
		}
		
		invalidate();
	}
	
	private void addStamp(){
		// a cut-out freed by clearBitmap and not given again is not added
		if (tempBitmap == null) {
			return;
		}
		// The cut-out is stamped at the rectangle given to setImageView, with its controls hidden.
		mEngine.setMode(SpliceEngine.EDIT_MODE_STAMP);
		mEngine.showStampCtrl(false);
		mEngine.addStamp(tempBitmap, mPos);
	}
	
	public void clearBitmap() {
		// The cut-out bitmap is recycled, so callers must not use the bitmap they passed to
		// setImageView afterwards.
		mEngine.clearStamp();
		if (tempBitmap != null) {
			tempBitmap.recycle();
			tempBitmap = null;
		}
	}
	
	/**
	 * Static so it holds no reference to a view; the view travels in msg.obj instead.
	 */
	private static class DispHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			MagicStickFrameView ths = (MagicStickFrameView) msg.obj;
			
			switch (msg.what) {
			case MSG_HIDE_CTRL:
				ths.mEngine.showStampCtrl(false);
				ths.invalidate();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}
}
