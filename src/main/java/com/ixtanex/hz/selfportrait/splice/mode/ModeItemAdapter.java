/*
 * Supplies thumbnail bitmaps decoded from asset files to a list widget. initData picks one asset
 * folder, either the fixed thumbnail folder or the subfolder of frame_style at index mode - 2, and
 * lists its file names. getCount, getItem and getView all read that list. getItem decodes an asset
 * on first request and keeps it in one of two weak-reference caches keyed by position, chosen by
 * the free flag, so a bitmap may be decoded again after the collector clears it. getView inflates
 * a new item view on each call and fills it from getItem.
 */
package com.ixtanex.hz.selfportrait.splice.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ModeItemAdapter extends BaseAdapter{
	
	private Context mContext = null;
	private String[] mAssetsNames = null;	
	private static final String FRAME_DIR = "frame_style";
	/**
	 * Keyed by list position; weak values let decoded bitmaps be reclaimed under memory pressure.
	 */
	private SparseArray<WeakReference<Bitmap>> mCacheMode;
	private SparseArray<WeakReference<Bitmap>> mCacheFree ;
	private boolean isFree = false;
	private String assertPath;

	public ModeItemAdapter(Context context) {
		mContext = context;
		mCacheMode = new SparseArray<WeakReference<Bitmap>>();
		mCacheFree = new SparseArray<WeakReference<Bitmap>>();
	}
	
	public void initData(int mode, boolean flag) {
		isFree = flag;
		try {
			String filterStyle[] = mContext.getAssets().list(FRAME_DIR);
			if (isFree) {
				assertPath = FRAME_DIR + "/thumbnail";
			} else {
				// Folder names come in AssetManager.list order, so mode 2 selects the first entry,
				// mode 3 the second, and so on.
				assertPath = FRAME_DIR + "/" + filterStyle[mode - 2];
			}
			mAssetsNames = mContext.getAssets().list(assertPath);    //由于路径是相对路径,因此FRAME_DIR是不需要"/"
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public int getCount() {
		// Needs initData to have run first; if listing threw, mAssetsNames keeps its previous
		// value.
		return mAssetsNames.length;
	}

	public Object getItem(int position) {
		Bitmap bmp = null;
		WeakReference<Bitmap> wrBmp = null;
		if (isFree) {
			wrBmp = mCacheFree.get(position);
		} else {
			wrBmp = mCacheMode.get(position);
		}

		if ((wrBmp != null)) {
			bmp = wrBmp.get();
		}

		// A cache miss and a cleared weak reference both lead here, and the asset is decoded again
		// from its path.
		if (bmp == null) {
			InputStream is = null;
			try {
				is = mContext.getAssets().open((assertPath+"/"+mAssetsNames[position]));
				bmp = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace(); 
			} finally {
				if (is!=null) {
					Util.closeSilently(is);
				}
			}

			// If decoding failed, a reference to null is cached, so the next call finds null again
			// and retries the decode.
			wrBmp = new WeakReference<Bitmap>(bmp);
			if ( isFree ) {
				mCacheFree.put(position,wrBmp); 
			} else {
				mCacheMode.put(position,wrBmp);
			}
		}
		return bmp;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View view_box = layoutInflater.inflate(R.layout.mode_item_image, null);
		ImageView imageView = (ImageView) view_box.findViewById(R.id.mode_image);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap((Bitmap)getItem(position));
		view_box.setTag(position);
		return view_box;
	}
}
