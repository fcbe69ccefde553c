/*
 * Draws one decoration image described by a stamp entry of frame.json. The first draw call loads
 * the entry: it reads pivotX, pivotY, size, src and ref, and decodes src from assets or, with
 * internal set, from a file. draw then scales the image to fit size times the frame's width and
 * height, puts its pivot on the chosen frame corner and paints it. recycle frees the image, so the
 * next draw loads it again.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.util.Util;

import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class SimpleFrameStamp {
	
	private final static int REF_NONE = 0;
	private final static int REF_LEFT_TOP = 1;
	private final static int REF_RIGHT_TOP = 2;
	private final static int REF_LEFT_BOTTOM = 3;
	private final static int REF_RIGHT_BOTTOM = 4;
	
	private Context mContext = null;
	private Bitmap mBmp = null;
	private double mPivotX = 0;
	private double mPivotY = 0;
	private double mSize = 0;
	private JSONObject mData = null;
	private String mPathRoot = null;
	private int mRef = REF_NONE;
	private boolean mIsLocal = false;
	
	public SimpleFrameStamp(Context c, JSONObject data, String pathRoot) {
		mContext = c;
		mData = data;
		mPathRoot = pathRoot;
	}
	
	public SimpleFrameStamp(Context c, JSONObject data, String pathRoot, boolean internal) {
		mContext = c;
		mData = data;
		mPathRoot = pathRoot;
		mIsLocal = internal;
	}
	
	/**
	 * A missing key or a decode error is printed and stops parsing. If the image decodes but ref
	 * fails, mRef stays REF_NONE, and because mBmp is set, draw then skips the stamp without
	 * loading again.
	 */
	private void load() {
		
		try {
			mPivotX = mData.getDouble("pivotX");
			mPivotY = mData.getDouble("pivotY");
			mSize = mData.getDouble("size");
			
			String filename = mPathRoot + "/" + mData.getString("src");
			
			if(!mIsLocal)
				mBmp = BitmapUtil.decodeBitmapAssets(mContext, filename);
			else {
				InputStream is = new FileInputStream(filename);
				mBmp = BitmapUtil.decodeBitmapResource(mContext, is);
				Util.closeSilently(is);
			}
			
			String ref = mData.getString("ref");
			if (ref.equals("left_top")) {
				mRef = REF_LEFT_TOP;
			} else if (ref.equals("right_top")) {
				mRef = REF_RIGHT_TOP;
			} else if (ref.equals("left_bottom")) {
				mRef = REF_LEFT_BOTTOM;
			} else if (ref.equals("right_bottom")) {
				mRef = REF_RIGHT_BOTTOM;
			} else {
				Util.Assert(false);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void draw(Canvas canvas, int outWidth, int outHeight) {
		
		if (mBmp == null) {
			load();
		}
		// a stamp whose image or corner did not load is left out
		if (mBmp == null || mRef == REF_NONE) {
			return;
		}
		
		Point ref = null;
		
		switch (mRef) {
		case REF_LEFT_TOP:
			ref = new Point(0, 0);
			break;
		case REF_RIGHT_TOP:
			ref = new Point(outWidth, 0);
			break;
		case REF_LEFT_BOTTOM:
			ref = new Point(0, outHeight);
			break;
		case REF_RIGHT_BOTTOM:
			ref = new Point(outWidth, outHeight);
			break;
		default:
			Util.Assert(false);
			break;
		}
		
		// The smaller scale keeps the aspect ratio. Example: frame 500x400, size 0.2 and image
		// 100x50 give xScale 1.0 and yScale 1.6, so the scale is 1.0 and the image is 100 px wide.
		double xScale = outWidth * mSize / mBmp.getWidth();
		double yScale = outHeight * mSize / mBmp.getHeight();
		float scale = (float)Math.min(xScale, yScale);
		
		// The pivot is given as fractions of the image size. It is moved to the origin, scaled
		// about, then moved to the corner; for example, pivot (1,1) with right_bottom puts the
		// image's bottom-right corner on the frame's.
		Matrix mat = new Matrix();
		mat.postTranslate((float)(-mBmp.getWidth()) * (float)mPivotX,
				(float)(-mBmp.getHeight()) * (float)mPivotY);
		mat.postScale(scale, scale);
		mat.postTranslate(ref.x, ref.y);
		canvas.drawBitmap(mBmp, mat, null);
	}
	
	public void recycle() {
		if (mBmp != null) {
			mBmp.recycle();
			mBmp = null;
		}
	}
}
