/*
 * Builds a framed picture from a source bitmap using eight border tiles, four edges and four
 * corners, plus optional decoration stamps. On its first call, generateOutputBitmap loads the
 * tiles and a frame.json from mPathRoot, reading app assets or, with internal set, the file
 * system; the json gives the frame type and the stamp entries. The outer type makes a new canvas
 * of whole tiles, centres the photo on it and draws the border over it. The inner type draws the
 * border, inset, onto a copy of the full photo. setInputBitmap must come first; recycle frees the
 * tiles and stamps and forces a reload.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.mm.sdk.platformtools.BackwardSupportUtil;
import com.ixtanex.hz.selfportrait.util.Util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简单相框滤镜
 *
 */
public class SimpleFrameFilter {
	
	/**
	 * Values for mType, taken from the json "type" field.
	 */
	private final static int TYPE_OUTER = 1;
	private final static int TYPE_INNER = 2;
	
	private Context mContext = null;
	private String mPathRoot = null;
	private int mType = TYPE_OUTER;
	
	private boolean mIsLoaded = false;
	
	private Bitmap mBmpSrc = null;
	
	private Bitmap mL = null;
	private Bitmap mT = null;
	private Bitmap mR = null;
	private Bitmap mB = null;
	
	private Bitmap mLT = null;
	private Bitmap mRT = null;
	private Bitmap mLB = null;
	private Bitmap mRB = null;
	
	private SimpleFrameStamp mStamps[] = null;
	/**
	 * When true, every path is a file-system path opened with FileInputStream; otherwise it is an
	 * asset path.
	 */
	private boolean mIsLocal = false;
	
	public SimpleFrameFilter(Context c, String path) {
		mContext = c;
		mPathRoot = path;
	}
	
	public SimpleFrameFilter(Context c, String path, boolean internal) {
		mContext = c;
		mPathRoot = path;
		mIsLocal = internal;
	}
	
	/**
	 * A tile that fails to decode is left null. An exception while reading the json is printed and
	 * swallowed, so fields set before it keep their values. mIsLoaded is set even after a failure,
	 * so nothing is retried until recycle clears it.
	 */
	private void loadFrame() {
		
		mL = decode(mPathRoot + "/" + "l.png");
		mT = decode(mPathRoot + "/" + "t.png");
		mR = decode(mPathRoot + "/" + "r.png");
		mB = decode(mPathRoot + "/" + "b.png");
		
		mLT = decode(mPathRoot + "/" + "lt.png");		
		mLB = decode(mPathRoot + "/" + "lb.png");
		mRT = decode(mPathRoot + "/" + "rt.png");
		mRB = decode(mPathRoot + "/" + "rb.png");
		
		InputStream is = null;
		InputStreamReader isr = null;
		
		try {
			
			if(!mIsLocal)
				is = mContext.getAssets().open(mPathRoot + "/" + "frame.json");
			else
				is = new FileInputStream(mPathRoot + "/" + "frame.json");
			isr = new InputStreamReader(is);
			StringBuilder builder = new StringBuilder();
			char[] buf = new char[512];
			int readLen = 0;
			
			// Reads the whole file in 512-char chunks; read returns -1 at end of stream, which
			// ends the loop.
			while ((readLen = isr.read(buf)) > 0) {
				builder.append(buf, 0, readLen);
			}
			
			JSONObject data = new JSONObject(builder.toString());
			String type = data.getString("type");
			if (type.equals("outer")) {
				mType = TYPE_OUTER;
			} else if (type.equals("inner")) {
				mType = TYPE_INNER;
			} else {
				// An unknown type goes to Util.Assert, and mType is not changed.
				Util.Assert(false);
			}
			
			JSONArray stamps = data.getJSONArray("stamps");
			int nCount = stamps.length();
			mStamps = new SimpleFrameStamp[nCount];
			for (int i = 0; i < nCount; ++i) {
				JSONObject stampData = stamps.getJSONObject(i);
				mStamps[i] = new SimpleFrameStamp(mContext, stampData, mPathRoot, mIsLocal);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Util.closeSilently(isr);
			Util.closeSilently(is);
		}
		
		mIsLoaded = true;
	}
	
	/**
	 * Any open or decode error is printed and yields null, which generateOutputBitmap then treats
	 * as a missing tile.
	 */
	private Bitmap decode(String path) {
		InputStream is = null;
		Bitmap bmp = null;
		try {
			if(!mIsLocal)
				is = mContext.getAssets().open(path);
			else
				is = new FileInputStream(path);
			bmp = BackwardSupportUtil.BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Util.closeSilently(is);
		}
		return bmp;
	}
	
	public void setInputBitmap(Bitmap src) {
		mBmpSrc = src;
	}
	
	/**
	 * Tiles set here are replaced by loadFrame if generateOutputBitmap runs while mIsLoaded is
	 * still false.
	 */
	public void setFrameBitmap(Bitmap l, Bitmap t, Bitmap r, Bitmap b,
							   Bitmap lt, Bitmap rt, Bitmap lb, Bitmap rb) {
		mL = l;
		mT = t;
		mR = r;
		mB = b;
		mLT = lt;
		mRT = rt;
		mLB = lb;
		mRB = rb;		
	}
	
	/**
	 * Returns null until a source is set, or when the frame failed to load. The frame files are
	 * loaded on the first call.
	 */
	public Bitmap generateOutputBitmap() {
		if (mBmpSrc == null) {
			return null;
		}
		
		if (!mIsLoaded) {
			loadFrame();
		}
		// a frame with a missing tile gives no picture
		if (mL == null || mT == null || mR == null || mB == null || mLT == null || mLB == null
				|| mRT == null || mRB == null) {
			return null;
		}
		
		Bitmap result = null;
		switch (mType) {
		case TYPE_OUTER:
			result = generateOuterBitmap();
			break;
		case TYPE_INNER:
			result = generateInnerBitmap();
			break;
		default:
			Util.Assert(false);
			result = generateOuterBitmap();
			break;
		}
		
		return result;
	}
	
	/**
	 * The top tile's width and the left tile's height are the repeat steps. The edge counts are
	 * how many whole tiles fit between the corners.
	 */
	private Bitmap generateOuterBitmap() {
		int originWidth = mBmpSrc.getWidth();
		int originHeight = mBmpSrc.getHeight();
		int xItem = mT.getWidth();
		int yItem = mL.getHeight();
		int xCorner = mLT.getWidth() + mRT.getWidth();
		int yCorner = mLT.getHeight() + mLB.getHeight();
		
		originWidth -= xCorner;
		originHeight -= yCorner;
		int xCount = originWidth / xItem;
		int yCount = originHeight / yItem;
		int outWidth = xCount * xItem + xCorner;
		int outHeight = yCount * yItem + yCorner;
		// The output is rounded down to whole tiles, so it is usually no bigger than the photo,
		// and the offset is zero or negative. Example: width 510 with 80 px of corners and 30 px
		// top tiles gives xCount = 430/30 = 14, outWidth = 500 and xOffset = -5, so 5 px are cut
		// from each side.
		int xOffset = (outWidth - mBmpSrc.getWidth()) / 2;
		int yOffset = (outHeight - mBmpSrc.getHeight()) / 2;
		
		Bitmap bmpDst = Bitmap.createBitmap(outWidth, outHeight,
				Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bmpDst);
	    
	    // The photo is drawn first so that the tiles cover its edges.
	    canvas.drawBitmap(mBmpSrc, xOffset, yOffset, null);
	    
	    canvas.drawBitmap(mLT, 0, 0, null);
	    canvas.drawBitmap(mLB, 0, outHeight - mLB.getHeight(), null);
	    int x = mLT.getWidth();
	    int y = outHeight - mB.getHeight();
	    for (int i = 0; i < xCount; ++i) {
	    	canvas.drawBitmap(mT, x, 0, null);
	    	canvas.drawBitmap(mB, x, y, null);
	    	x += xItem;
		}
	    // After the loop, x = LT width + xCount*xItem, which is outWidth - RT width, so the right
	    // corners sit flush with the right edge.
	    canvas.drawBitmap(mRT, x, 0, null);
	    canvas.drawBitmap(mRB, x, outHeight - mRB.getHeight(), null);
	    
	    x = outWidth - mR.getWidth();
	    // The side tiles start just under the top-left corner and repeat yCount times down to the
	    // bottom corners.
	    y = mLT.getHeight();
	    for (int i = 0; i < yCount; ++i) {
	    	canvas.drawBitmap(mL, 0, y, null);
	    	canvas.drawBitmap(mR, x, y, null);
	    	y += yItem;
		}
	    
	    // 绘制外框贴纸
	    if (mStamps != null) {
	    	for (SimpleFrameStamp stamp : mStamps) {
	    		stamp.draw(canvas, outWidth, outHeight);
	    	}
	    }
	    
	    return bmpDst;
	}
	
	private Bitmap generateInnerBitmap() {
		int originWidth = mBmpSrc.getWidth();
		int originHeight = mBmpSrc.getHeight();
		int xItem = mT.getWidth();
		int yItem = mL.getHeight();
		int xCorner = mLT.getWidth() + mRT.getWidth();
		int yCorner = mLT.getHeight() + mLB.getHeight();
		
		originWidth -= xCorner;
		originHeight -= yCorner;
		int xCount = originWidth / xItem;
		int yCount = originHeight / yItem;
		int outWidth = xCount * xItem + xCorner;
		int outHeight = yCount * yItem + yCorner;
		// Here the offsets are zero or positive: the frame of whole tiles sits centred inside the
		// photo, with the leftover pixels as a margin around it.
		int xOffset = (mBmpSrc.getWidth() - outWidth) / 2;
		int yOffset = (mBmpSrc.getHeight() - outHeight) / 2;
		
		// A mutable copy keeps the photo at full size and leaves mBmpSrc unchanged.
		Bitmap bmpDst = mBmpSrc.copy(Bitmap.Config.ARGB_8888, true);
	    Canvas canvas = new Canvas(bmpDst);
	    
	    int x = xOffset;
	    int y = yOffset;
	    
	    canvas.drawBitmap(mLT, x, y, null);
	    // The bottom corner's top is yOffset + LT height + yCount*yItem, directly below the last
	    // side tile.
	    canvas.drawBitmap(mLB, x, mLT.getHeight() + y + yCount * yItem, null);
	    x = x + mLT.getWidth();
	    for (int i = 0; i < xCount; ++i) {
	    	canvas.drawBitmap(mT, x, y, null);
	    	// The bottom tiles are placed from the copy's bottom edge minus yOffset, which is
	    	// yOffset + outHeight when the height difference is even.
	    	canvas.drawBitmap(mB, x, bmpDst.getHeight() - yOffset - mB.getHeight(), null);
	    	x += xItem;
		}
	    canvas.drawBitmap(mRT, x, y, null);
	    canvas.drawBitmap(mRB, x, mLT.getHeight() + y + yCount * yItem, null);
	    
	    x = xOffset;
	    y = yOffset + mLT.getHeight();
	    for (int i = 0; i < yCount; ++i) {
	    	canvas.drawBitmap(mL, x, y, null);
	    	canvas.drawBitmap(mR, bmpDst.getWidth() - xOffset - mR.getWidth(), y, null);
	    	y += yItem;
		}
	    
	    // 绘制内框贴纸
	    if (mStamps != null) {
	    	for (SimpleFrameStamp stamp : mStamps) {
	    		// Stamps get the frame size and are placed against the rectangle
	    		// (0,0)-(outWidth,outHeight) of this canvas.
	    		stamp.draw(canvas, outWidth, outHeight);
	    	}
	    }
	    
	    return bmpDst;
	}
	
	/**
	 * Frees the tiles, including any passed to setFrameBitmap, and the stamps, then clears
	 * mIsLoaded so the next output reloads from mPathRoot. mBmpSrc is not recycled.
	 */
	public void recycle() {
		if (mL != null) {
			mL.recycle(); mL = null;
		}
		if (mT != null) {
			mT.recycle(); mT = null;
		}
		if (mR != null) {
			mR.recycle(); mR = null;
		}
		if (mB != null) {
			mB.recycle(); mB = null;
		}
		if (mLT != null) {
			mLT.recycle(); mLT = null;
		}
		if (mLB != null) {
			mLB.recycle(); mLB = null;
		}
		if (mRT != null) {
			mRT.recycle(); mRT = null;
		}
		if (mRB != null) {
			mRB.recycle(); mRB = null;
		}
		
		if (mStamps != null) {
			for (SimpleFrameStamp stamp : mStamps) {
				stamp.recycle();
			}
			mStamps = null;
		}
		
		mIsLoaded = false;
	}
}
