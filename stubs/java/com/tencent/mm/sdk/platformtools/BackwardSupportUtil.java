/* Stand-in for the WeChat SDK's bitmap helper: decodes with Android's BitmapFactory. */
package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;

import java.io.InputStream;

public class BackwardSupportUtil {
	public static class BitmapFactory {
		public static Bitmap decodeStream(InputStream in) {
			return android.graphics.BitmapFactory.decodeStream(in);
		}
	}
}
