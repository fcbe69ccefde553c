/*
 * Backs the selfie course list with one JSON array entry per row. A SelfieItem is built for each
 * position the first time getView asks for it, and that item is kept in items and returned from
 * then on. This way each row's images are fetched only once, and convertView is not used. All rows
 * share one disk cache in the "selfie" subdirectory, opened in the constructor with PNG
 * compression. The SectionIndexer methods report no sections.
 */
package com.ixtanex.hz.selfportrait.selfiecourses;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.ixtanex.hz.selfportrait.gallery.DiskLruCache;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class SelfieListAdapter extends BaseAdapter implements SectionIndexer {
	private static final String DISK_CACHE_SUBDIR = "selfie";
	/**
	 * 1024*1024*4 = 4,194,304 bytes.
	 */
	private static final int DISK_CACHE_SIZE = 1024*1024*4; // 4MB
	
	private Context mContext = null;
	private JSONArray mData = null;
	private String mHost = null;

	private SelfieItem[] items = null;

	public DiskLruCache mDiskCache;

	public SelfieListAdapter(Context context, JSONArray data, String host) {
		super();
		mContext = context;
		mData = data;
		mHost = host;
		File cacheDir = DiskLruCache.getDiskCacheDir(mContext, DISK_CACHE_SUBDIR);
		mDiskCache = DiskLruCache.openCache(mContext, cacheDir, DISK_CACHE_SIZE);
		mDiskCache.setCompressParams(Bitmap.CompressFormat.PNG, 70);

		// There is one slot per JSON entry, and getView fills each slot lazily.
		items = new SelfieItem[mData.length()];

	}

	public int getCount() {
		return mData.length();
	}

	/**
	 * Rows expose no data object, and every row reports id 0.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int index, View convertView, ViewGroup parent) {
		// A row built earlier is returned as is, so it keeps its loaded images and touch listener.
		SelfieItem item = items[index];
		if (item == null) {
			item = new SelfieItem(mContext, mDiskCache);
			try {
				// The first row hides its top background and the last row shows its bottom one. A
				// one-entry list does both to the same item.
				if(index == 0){
					item.setFirstBGGone();
				}
				if(index == mData.length()-1){
					item.setLastBGVisiable();
				}
				// load's result is not checked. Even if getJSONObject throws, the empty item is
				// still stored and shown.
				item.load(mHost, mData.getJSONObject(index));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			items[index] = item;
			
		}

		return items[index];
	}

	/**
	 * The null sections mean no fast-scroll section labels, and every position maps to section 0.
	 */
	public Object[] getSections() {
		return null;
	}

	public int getPositionForSection(int sectionIndex) {
		return 0;
	}

	public int getSectionForPosition(int position) {
		return 0;
	}
}
