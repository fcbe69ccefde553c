/*
 * Resource that is already on the device and is marked downloaded when created; its thumbnail is
 * decoded from RES_ROOT/<name>/thumb.png. Decoded thumbnails are shared through the inherited
 * sMapBmp map of weak references keyed by file path.
 */
package com.ixtanex.hz.selfportrait.material;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.util.Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class LocalResource extends OnlineResource {
	protected static final String RES_ROOT = AppConfig.RES_PATH + "/res";
	
	private String mThumbLocal = null;
	
	public LocalResource(Context c, String name, String slug) {
		super(c, null, slug);
		mState = STATE_DOWNLOADED;
		mKey = name;
		// The path is built from the name held in mKey, not from the slug passed to the parent.
		mThumbLocal = RES_ROOT + "/" + mKey + "/thumb.png";
	}

	@Override
	public Bitmap getThumbnail() {
		return getLocalBitmap(mContext, mThumbLocal);
	}

	/**
	 * store Bmp for reuse
	 */
	private static Bitmap getLocalBitmap(Context c, String filename) {
		Bitmap bmp = null;
		WeakReference<Bitmap> wb = sMapBmp.get(filename);
		// A failed decode still stores a reference to null, so a later call retries the file.
		if (wb == null || wb.get() == null) {
			InputStream is = null;
			try {
				is = new FileInputStream(filename);
				bmp = BitmapUtil.decodeBitmapResource(c, is);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				if (is != null) {
					Util.closeSilently(is);
				}
			}
			wb = new WeakReference<Bitmap>(bmp);
			sMapBmp.put(filename, wb);
		} else {
			bmp = wb.get();
		}

		return bmp;
	}
}
