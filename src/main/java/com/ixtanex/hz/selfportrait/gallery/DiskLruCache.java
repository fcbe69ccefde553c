package com.ixtanex.hz.selfportrait.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of bitmaps in files of one folder, bounded in bytes: the least recently used files go
 * first when it grows past its size.
 */
public class DiskLruCache {
	private static final String PREFIX = "cache_";
	private final File mDir;
	private final long mMaxBytes;
	private long mSize = 0;
	private Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.JPEG;
	private int mQuality = 70;
	private final LinkedHashMap<String, Long> mEntries = new LinkedHashMap<String, Long>(32,
			0.75f, true);

	private DiskLruCache(File dir, long maxBytes) {
		mDir = dir;
		mMaxBytes = maxBytes;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().startsWith(PREFIX)) {
					mEntries.put(f.getName(), f.length());
					mSize += f.length();
				}
			}
		}
	}

	public static File getDiskCacheDir(Context context, String uniqueName) {
		return new File(context.getCacheDir(), uniqueName);
	}

	public static DiskLruCache openCache(Context context, File cacheDir, long maxBytes) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return new DiskLruCache(cacheDir, maxBytes);
	}

	public void setCompressParams(Bitmap.CompressFormat format, int quality) {
		mFormat = format;
		mQuality = quality;
	}

	/** A file name safe for any key, e.g. a path or a URL. */
	private static String fileName(String key) {
		StringBuilder sb = new StringBuilder(PREFIX);
		for (char c : key.toCharArray()) {
			sb.append(Character.isLetterOrDigit(c) || c == '.' || c == '-' ? c : '_');
		}
		return sb.append('_').append(Integer.toHexString(key.hashCode())).toString();
	}

	public synchronized Bitmap get(String key) {
		if (key == null) {
			return null;
		}
		String name = fileName(key);
		File f = new File(mDir, name);
		if (mEntries.get(name) == null || !f.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(f.getPath());
	}

	public synchronized void put(String key, Bitmap bmp) {
		String name = fileName(key);
		File f = new File(mDir, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			bmp.compress(mFormat, mQuality, out);
		} catch (IOException e) {
			f.delete();
			return;
		} finally {
			com.ixtanex.hz.selfportrait.util.Util.closeSilently(out);
		}
		Long old = mEntries.put(name, f.length());
		mSize += f.length() - (old == null ? 0 : old);
		Iterator<Map.Entry<String, Long>> it = mEntries.entrySet().iterator();
		while (mSize > mMaxBytes && it.hasNext()) {
			Map.Entry<String, Long> eldest = it.next();
			if (eldest.getKey().equals(name)) {
				continue;
			}
			mSize -= eldest.getValue();
			new File(mDir, eldest.getKey()).delete();
			it.remove();
		}
	}
}
