/* Stand-in for the ad SDK's storage helper: a folder in the app's external cache, else its cache. */
package com.belroto.utils.comm.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SDCardUtils {
	public static File getDiskCacheDir(Context context, String name) {
		File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& context.getExternalCacheDir() != null ? context.getExternalCacheDir()
				: context.getCacheDir();
		File dir = new File(base, name);
		dir.mkdirs();
		return dir;
	}
}
