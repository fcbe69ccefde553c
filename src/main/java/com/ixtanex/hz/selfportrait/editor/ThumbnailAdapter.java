/*
 * Shows a list of thumbnail bitmaps taken from an asset folder named by the subclass, one item per
 * file listed there. Thumbnails are decoded on demand in getItem and cached through weak
 * references, so they are reloaded after being collected. getRealsizeBitmap reads from a second
 * asset folder when the subclass names one, and otherwise returns the thumbnail itself. Each
 * position has an enabled flag stored in a SharedPreferences file named after the thumbnail
 * folder.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.widget.BaseAdapter;

import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public abstract class ThumbnailAdapter extends BaseAdapter {

	protected Context mContext = null;
	private String[] mAssetsNames = null;
	protected SparseArray<WeakReference<Bitmap>> mCache = null;
	protected int mSelectedPos = -1;
	private SharedPreferences mPref = null;

	protected ThumbnailAdapter(Context context) {
		mContext = context;
		mCache = new SparseArray<WeakReference<Bitmap>>();
		try {
			// The asset listing fixes both the item count and the order of positions; if listing
			// fails, the names stay null.
			mAssetsNames = context.getAssets().list(getAssertThumbnailDir());
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Returning null here makes getRealsizeBitmap fall back to the cached thumbnail.
	 */
	protected String getAssertRealsizeDir() {
		return null;
	}

	@Override
	public int getCount() {
		return mAssetsNames.length;
	}
	
	@Override
	public Object getItem(int position) {
		Bitmap bmp = null;
		WeakReference<Bitmap> wrBmp = mCache.get(position);
		if (wrBmp != null) {
			bmp = wrBmp.get();
		}
		if (bmp == null) {
			InputStream input = null;
			try {
				// The asset path is the folder, a slash, and the listed file name for this
				// position.
				input = mContext.getAssets().open(getAssertThumbnailDir() + "/" + mAssetsNames[position]);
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
	
	public Bitmap getRealsizeBitmap(int position) {
		String dir = getAssertRealsizeDir();
		Bitmap bmp = null;
		// Without a full-size folder, the result is the same bitmap object that getItem caches.
		if (null == dir) {
			bmp = (Bitmap) getItem(position);
		} else  {
			InputStream input = null;
			try {
				// Pairs the two folders by index, so the full-size listing must hold matching
				// files in the same order; the listing is read again on every call.
				String[] realsizeNames = mContext.getAssets().list(dir);
				input = mContext.getAssets().open(dir + "/" + realsizeNames[position]);
				bmp = BitmapFactory.decodeStream(input);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (input != null) {
					Util.closeSilently(input);
				}
			}
		}
		return bmp;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	protected abstract String getAssertThumbnailDir();
	
	public void select(int pos) {
		mSelectedPos = pos;
	}
	
	public boolean isEnable(int position) {
		if (mPref == null) {
			// The file name is the thumbnail folder with '/' turned into '.', so a folder
			// "stamps/thumb" uses the file "stamps.thumb".
			mPref = mContext.getSharedPreferences(getAssertThumbnailDir().replace('/', '.'), 0);
		}
		// Positions never written read as enabled.
		return mPref.getBoolean(String.valueOf(position), true);
	}
	
	public void setEnable(int position, boolean enable) {
		if (mPref == null) {
			mPref = mContext.getSharedPreferences(getAssertThumbnailDir().replace('/', '.'), 0);
		}
		SharedPreferences.Editor edt = mPref.edit();
		edt.putBoolean(String.valueOf(position), enable);
		edt.commit();
	}
}
