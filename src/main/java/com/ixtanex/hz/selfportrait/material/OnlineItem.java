/*
 * Base for downloadable items: it holds a name and a thumbnail URL, and fetches the thumbnail
 * through a bitmap cache shared by all items.
 */
package com.ixtanex.hz.selfportrait.material;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixtanex.hz.selfportrait.util.BitmapUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class OnlineItem {
	protected Context mContext = null;
	protected String mName = null;
	protected String mThumbOnline = null;
	/**
	 * Keyed by URL. Weak references let unused bitmaps be collected, after which the next request
	 * downloads the image again.
	 */
	protected static HashMap<String, WeakReference<Bitmap>> sMapBmp = new HashMap<String, WeakReference<Bitmap>>();

	public OnlineItem(Context c) {
		mContext = c;
	}

	public Bitmap getThumbnail() {
		return getOnlineBitmap(mContext, mThumbOnline);
	}

	public String getName() {
		return mName;
	}

	/**
	 * A miss or a cleared reference decodes the URL anew and replaces the map entry. A hit returns
	 * the cached bitmap without any request.
	 */
	protected static Bitmap getOnlineBitmap(Context c, String url) {
		Bitmap bmp;
		WeakReference<Bitmap> ref = sMapBmp.get(url);
		if (ref == null || ref.get() == null) {
			bmp = BitmapUtil.decodeBitmapHttp(c, url);
			ref = new WeakReference<Bitmap>(bmp);
			sMapBmp.put(url, ref);
		} else {
			bmp = ref.get();
		}
		return bmp;
	}
}
