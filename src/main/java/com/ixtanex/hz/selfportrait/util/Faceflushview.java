/*
 * Full-view overlay that plays a fixed sequence of drawable frames once and then hides itself.
 * StartAnimation shows the view, resets the frame index and starts the timer. Each onTime callback
 * decodes the next frame into flashbitmap and queues the previous frame in mUsedBmp, which onDraw
 * recycles after drawing the current one. After the last frame the timer stops, and a posted
 * runnable hides the view and recycles every remaining bitmap. mListLock guards mUsedBmp because
 * both onTime and onDraw change it.
 */
package com.ixtanex.hz.selfportrait.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.util.timer.ITimeListener;
import com.ixtanex.hz.selfportrait.util.timer.TimeSchedlue;

import java.util.ArrayList;

public class Faceflushview extends View implements ITimeListener{
	private Context mContext;
	Bitmap flashbitmap = null;
	TimeSchedlue timer;
	/**
	 * Index into resourceid of the next frame to decode; once it reaches resourceid.length (28),
	 * the animation ends.
	 */
	int iCurrentId = 0;
	final int _refreshtime = 50;
	//动画资源
	final int[] resourceid = {R.drawable.edit_face_flash_2,R.drawable.edit_face_flash_3,R.drawable.edit_face_flash_4,
			R.drawable.edit_face_flash_5,R.drawable.edit_face_flash_6,R.drawable.edit_face_flash_7,
			R.drawable.edit_face_flash_8,R.drawable.edit_face_flash_9,R.drawable.edit_face_flash_10,
			R.drawable.edit_face_flash_11,R.drawable.edit_face_flash_12,R.drawable.edit_face_flash_13,
			R.drawable.edit_face_flash_14,R.drawable.edit_face_flash_15,R.drawable.edit_face_flash_16,
			R.drawable.edit_face_flash_17,R.drawable.edit_face_flash_18,R.drawable.edit_face_flash_19,
			R.drawable.edit_face_flash_20,R.drawable.edit_face_flash_21,R.drawable.edit_face_flash_22,
			R.drawable.edit_face_flash_23,R.drawable.edit_face_flash_24,R.drawable.edit_face_flash_25,
			R.drawable.edit_face_flash_26,R.drawable.edit_face_flash_27,R.drawable.edit_face_flash_28,
			R.drawable.edit_face_flash_29
					};
	
	
	public Faceflushview(Context context) {
		super(context);
		mContext = context;
		// Stays hidden until StartAnimation is called.
		setVisibility(GONE);
		timer = new TimeSchedlue();
		timer.addListener(this);
		matrix.reset();
	}
	public void StartAnimation(){
		setVisibility(VISIBLE);
		iCurrentId = 0;
		timer.startTimer(_refreshtime);
	}
	
	@Override
	public void onTime(long startTime) {
		// The previous frame is not recycled here; it is queued and recycled by onDraw once the
		// new frame has been drawn.
		Bitmap tempbitmap = flashbitmap;
		if(iCurrentId < resourceid.length){
			flashbitmap = BitmapFactory.decodeResource(mContext.getResources(), resourceid[iCurrentId]);
			synchronized (mListLock) {
				if(null != tempbitmap){
					mUsedBmp.add(tempbitmap);
				}
			}
			postInvalidate();
		}
		else{
			// With 28 frames, the callback with iCurrentId 28 lands here; the cleanup is posted,
			// so the visibility change and the recycling run through the view's message queue.
			timer.stopTimer();
			post(new Runnable(){
				@Override
				public void run() {
					setVisibility(GONE);
					synchronized (mListLock) {
						for (Bitmap bmp : mUsedBmp) {
							bmp.recycle();
						}
						mUsedBmp.clear();
					}
					if(null != flashbitmap && !flashbitmap.isRecycled()){
						flashbitmap.recycle();
						flashbitmap = null;
					}
				}
			});
			
		}
		iCurrentId++;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches the view while it is shown.
		return true;
	}
	
	private Matrix matrix = new Matrix();
	private ArrayList<Bitmap> mUsedBmp = new ArrayList<Bitmap>();
	private Object mListLock = new Object();
	
	@Override
    protected void onDraw(Canvas canvas) {
        if(null != flashbitmap){
        	Bitmap bitmap = flashbitmap;
        	RectF src = new RectF(0,0,bitmap.getWidth(),bitmap.getHeight());
			RectF dst = new RectF(0,0,Faceflushview.this.getWidth(),Faceflushview.this.getHeight());
			// Scales the frame to fit the view, keeping its aspect ratio and centering it.
			matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
			if (null != bitmap && !bitmap.isRecycled()){
				canvas.drawBitmap(bitmap, matrix, null);
			}
			
			// Frames queued by onTime are recycled only after the current frame has been drawn.
			synchronized (mListLock) {
				for (Bitmap bmp : mUsedBmp) {
					bmp.recycle();
				}
				mUsedBmp.clear();
			}
        }
        super.onDraw(canvas);
    }

}
