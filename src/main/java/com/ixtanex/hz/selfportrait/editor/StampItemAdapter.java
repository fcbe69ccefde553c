/*
 * Shows a list of stamp thumbnails read as PNG files from a per-name folder under
 * AppConfig.RES_PATH, with the folder names supplied by the subclass. Thumbnails are decoded on
 * demand in getItem and kept only through weak references, so they are reloaded whenever memory
 * has dropped them. getRealsizeBitmap reads the full-size image from the same folder. Each
 * position also carries an enabled flag that persists in one SharedPreferences file shared by the
 * whole list.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.widget.BaseAdapter;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.util.Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public abstract class StampItemAdapter extends BaseAdapter {

	protected Context mContext = null;
	private String[] mAssetsNames = null;
	/**
	 * Holds one weak reference per position, so a thumbnail stays cached only while something else
	 * still holds the bitmap; a collected entry reads back as null and is decoded again.
	 */
	private SparseArray<WeakReference<Bitmap>> mCache = null;
	/**
	 * -1 means nothing is selected; select stores any value without checking it, and subclasses
	 * read it directly.
	 */
	protected int mSelectedPos = -1;
	private SharedPreferences mPref = null;

	/**
	 * getStampNames is called from this constructor, so a subclass override runs before that
	 * subclass's own fields are initialized and must not depend on them.
	 */
	protected StampItemAdapter(Context c) {
		mContext = c;
		mCache = new SparseArray<WeakReference<Bitmap>>();
		mAssetsNames = getStampNames();
	}
	
	abstract protected String[] getStampNames();

	@Override
	public int getCount() {
		// A subclass that returns null gets an empty list rather than an exception here.
		return mAssetsNames != null ? mAssetsNames.length : 0;
	}
	

	@Override
	public Object getItem(int position) {
		Bitmap bmp = null;
		WeakReference<Bitmap> wrBmp = mCache.get(position);
		if (wrBmp != null) {
			bmp = wrBmp.get();
		}
		// A missing entry and a collected entry both end up here; a failed read caches a reference
		// to null, so the next call tries the file again.
		if (bmp == null) {
			InputStream input = null;
			try {
				input =  new FileInputStream(AppConfig.RES_PATH + "/res/" + mAssetsNames[position] + "/thumb.png");
				bmp = BitmapUtil.decodeBitmapResource(mContext, input);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (input != null) {
					Util.closeSilently(input);
				}
			}

			wrBmp = new WeakReference<Bitmap>(bmp);
			mCache.put(position, wrBmp);
		}
		return bmp;
	}
	
	class stamp {
		String realPic;
		String thumb;
	}
	
	/**
	 * Decodes realsize.png from the same folder at full resolution, with no cache, so each call
	 * reads the file again; returns null if the file cannot be opened.
	 */
	public Bitmap getRealsizeBitmap(int position) {
		Bitmap bmp = null;
		InputStream input = null;
		try {
			String path = AppConfig.RES_PATH + "/res/"+ mAssetsNames[position] + "/realsize.png";
			input = new FileInputStream(path);
			bmp = BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				Util.closeSilently(input);
			}
		}
		return bmp;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void select(int pos) {
		mSelectedPos = pos;
	}
	
	public boolean isEnable(int position) {
		if (mPref == null) {
			// one file for the whole list, whichever position asks first
			String key = AppConfig.RES_PATH + "/res/"+ mAssetsNames[0] + "/thumb.png";
			mPref = mContext.getSharedPreferences(key.replace('/', '.'), 0);
		}
		// Positions never written default to enabled; the key is the position as text, so position
		// 3 is stored under "3".
		return mPref.getBoolean(String.valueOf(position), true);
	}
	
	public void setEnable(int position, boolean enable) {
		if (mPref == null) {
			// one file for the whole list, whichever position asks first
			String key = AppConfig.RES_PATH + "/res/"+ mAssetsNames[0] + "/thumb.png";
			mPref = mContext.getSharedPreferences(key.replace('/', '.'), 0);
		}
		SharedPreferences.Editor edt = mPref.edit();
		edt.putBoolean(String.valueOf(position), enable);
		// commit writes to storage before returning, so an adapter created later reads the new
		// value.
		edt.commit();
	}
}
