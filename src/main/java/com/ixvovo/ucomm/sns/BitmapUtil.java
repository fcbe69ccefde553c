package com.ixvovo.ucomm.sns;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Loads the picture to share, no larger than 1024 pixels a side.
 */
public class BitmapUtil {
	private final Context mContext;

	private BitmapUtil(Context context) {
		mContext = context;
	}

	public static BitmapUtil create(Context context) {
		return new BitmapUtil(context);
	}

	public Bitmap createBitmap(Uri uri) {
		return com.ixtanex.hz.selfportrait.util.BitmapUtil.getBitmap(uri, mContext, 1024, 1024);
	}
}
