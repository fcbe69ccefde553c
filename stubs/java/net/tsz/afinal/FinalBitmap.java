/*
 * Stand-in for afinal's FinalBitmap (not served by a registry): a small working replacement
 * that shows a picture from a URL in a view. The picture is fetched on a worker thread, kept in a
 * memory cache and in files of a disk cache folder, and set on the view on its thread; the
 * loading picture shows meanwhile and the failed one when the fetch fails.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {
	private final Context mContext;
	private final ExecutorService mWorkers = Executors.newFixedThreadPool(2);
	private File mDiskDir;
	private LruCache<String, Bitmap> mMemory = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private FinalBitmap(Context context) {
		mContext = context;
		mDiskDir = new File(context.getCacheDir(), "afinal");
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configDiskCachePath(String path) {
		mDiskDir = new File(path);
		return this;
	}

	public FinalBitmap configDiskCacheSize(int size) {
		return this;
	}

	public FinalBitmap configMemoryCacheSize(final int size) {
		mMemory = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		return this;
	}

	public void display(final View view, final String url, Bitmap loading, final Bitmap failed) {
		Bitmap cached = mMemory.get(url);
		if (cached != null) {
			show(view, cached);
			return;
		}
		show(view, loading);
		view.setTag(url);
		mWorkers.execute(new Runnable() {
			public void run() {
				final Bitmap bmp = load(url);
				if (bmp != null) {
					mMemory.put(url, bmp);
				}
				view.post(new Runnable() {
					public void run() {
						if (url.equals(view.getTag())) {
							show(view, bmp != null ? bmp : failed);
						}
					}
				});
			}
		});
	}

	private static void show(View view, Bitmap bmp) {
		if (bmp == null) {
			return;
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bmp);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bmp));
		}
	}

	private Bitmap load(String url) {
		File file = new File(mDiskDir, Integer.toHexString(url.hashCode()));
		if (!file.isFile()) {
			mDiskDir.mkdirs();
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				if (conn.getResponseCode() / 100 != 2) {
					return null;
				}
				try (InputStream in = conn.getInputStream();
						FileOutputStream out = new FileOutputStream(file)) {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				}
			} catch (IOException e) {
				file.delete();
				return null;
			}
		}
		return BitmapFactory.decodeFile(file.getPath());
	}
}
