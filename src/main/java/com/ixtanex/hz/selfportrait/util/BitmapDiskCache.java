package com.ixtanex.hz.selfportrait.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps kept on disk under a number, so that a result can be shown again without being
 * worked out anew. set writes a copy; get decodes a new, mutable bitmap.
 */
public class BitmapDiskCache {
	private final File mDir;

	public BitmapDiskCache(Context context) {
		mDir = new File(context.getCacheDir(), "bitmap_cache");
		mDir.mkdirs();
	}

	private File file(int key) {
		return new File(mDir, key + ".png");
	}

	public Bitmap get(int key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inMutable = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(f.getPath(), opts);
	}

	public void set(int key, Bitmap bmp) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file(key));
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			file(key).delete();
		} finally {
			Util.closeSilently(out);
		}
	}

	public void clear() {
		File[] files = mDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
