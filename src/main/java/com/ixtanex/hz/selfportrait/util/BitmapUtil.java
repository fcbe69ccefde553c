package com.ixtanex.hz.selfportrait.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Decoding, scaling and saving of bitmaps. Decoders give mutable ARGB_8888 bitmaps, subsampled
 * so that they fit the bounds asked for, or null when the input can't be read.
 */
public class BitmapUtil {
	private static final String TAG = "BitmapUtil";
	private static final int MOSAIC_BLOCK = 16;

	private interface Source {
		InputStream open() throws IOException;
	}

	private static Bitmap decode(Source src, int maxW, int maxH) {
		InputStream in = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			in = src.open();
			BitmapFactory.decodeStream(in, null, opts);
			Util.closeSilently(in);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, maxW, maxH);
			opts.inJustDecodeBounds = false;
			opts.inMutable = true;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			in = src.open();
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			LogUtil.logE(TAG, "decode failed", e);
			return null;
		} finally {
			Util.closeSilently(in);
		}
	}

	/** The smallest power of two that brings w x h within maxW x maxH. */
	private static int sampleSize(int w, int h, int maxW, int maxH) {
		int sample = 1;
		while ((w + sample - 1) / sample > maxW || (h + sample - 1) / sample > maxH) {
			sample *= 2;
		}
		return sample;
	}

	public static Bitmap getBitmap(final String path, int maxW, int maxH) {
		if (path == null) {
			return null;
		}
		return decode(new Source() {
			public InputStream open() throws IOException {
				return new java.io.FileInputStream(path);
			}
		}, maxW, maxH);
	}

	public static Bitmap getBitmap(final Uri uri, final Context context, int maxW, int maxH) {
		return decode(new Source() {
			public InputStream open() throws IOException {
				return context.getContentResolver().openInputStream(uri);
			}
		}, maxW, maxH);
	}

	public static Bitmap getBitmap(final byte[] data, int maxW, int maxH) {
		if (data == null) {
			return null;
		}
		return decode(new Source() {
			public InputStream open() {
				return new java.io.ByteArrayInputStream(data);
			}
		}, maxW, maxH);
	}

	/**
	 * A thumbnail no larger than w x h, keeping the picture's shape; with crop it is cut from the
	 * centre to exactly w x h. Small pictures are not enlarged.
	 */
	public static Bitmap getThumbnail(String path, int w, int h, boolean crop) {
		Bitmap bmp = getBitmap(path, w, h);
		if (bmp == null) {
			return null;
		}
		float scale = crop ? Math.max((float) w / bmp.getWidth(), (float) h / bmp.getHeight())
				: Math.min((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bmp,
					Math.max(1, Math.round(bmp.getWidth() * scale)),
					Math.max(1, Math.round(bmp.getHeight() * scale)), true);
			if (scaled != bmp) {
				bmp.recycle();
			}
			bmp = scaled;
		}
		if (crop && (bmp.getWidth() > w || bmp.getHeight() > h)) {
			int cw = Math.min(w, bmp.getWidth());
			int ch = Math.min(h, bmp.getHeight());
			Bitmap cut = Bitmap.createBitmap(bmp, (bmp.getWidth() - cw) / 2,
					(bmp.getHeight() - ch) / 2, cw, ch);
			if (cut != bmp) {
				bmp.recycle();
			}
			bmp = cut;
		}
		return bmp;
	}

	/** A thumbnail of the newest picture in the folder dir, or null when it holds none. */
	public static Bitmap getLatestImage(ContentResolver resolver, String dir) {
		String bucketId = String.valueOf(dir.toLowerCase().hashCode());
		Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA },
				MediaStore.Images.Media.BUCKET_ID + "=?", new String[] { bucketId },
				MediaStore.Images.Media.DATE_TAKEN + " DESC");
		if (c == null) {
			return null;
		}
		try {
			while (c.moveToNext()) {
				Bitmap bmp = getThumbnail(c.getString(0), 96, 96, true);
				if (bmp != null) {
					return bmp;
				}
			}
			return null;
		} finally {
			c.close();
		}
	}

	public static Bitmap decodeBitmapHttp(String url) {
		return decodeBitmapHttp(url, null);
	}

	public static Bitmap decodeBitmapHttp(Context context, String url) {
		return decodeBitmapHttp(url, null);
	}

	/** Fetches and decodes a picture; null on any network or decoding failure. */
	public static Bitmap decodeBitmapHttp(String url, BitmapFactory.Options opts) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			in = conn.getInputStream();
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			LogUtil.logE(TAG, "decodeBitmapHttp failed: " + url, e);
			return null;
		} finally {
			Util.closeSilently(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static Bitmap decodeBitmapResource(Context context, InputStream in) {
		if (in == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeStream(in, null, opts);
	}

	public static Bitmap decodeBitmapAssets(Context context, String filename) {
		InputStream in = null;
		try {
			in = context.getAssets().open(filename);
			return decodeBitmapResource(context, in);
		} catch (IOException e) {
			return null;
		} finally {
			Util.closeSilently(in);
		}
	}

	public static byte[] SaveBitmapToMemory(Bitmap bmp, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(format, 90, out);
		return out.toByteArray();
	}

	public static void saveBmp(Bitmap bmp, String path) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			LogUtil.logE(TAG, "saveBmp failed: " + path, e);
		} finally {
			Util.closeSilently(out);
		}
	}

	private static Bitmap transform(Bitmap src, Matrix m) {
		Bitmap out = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
		if (out != src) {
			src.recycle();
		}
		return out;
	}

	/** Turns the picture clockwise by degrees; the source is recycled. */
	public static Bitmap rotate(Bitmap src, int degrees) {
		if (src == null || degrees % 360 == 0) {
			return src;
		}
		Matrix m = new Matrix();
		m.setRotate(degrees);
		return transform(src, m);
	}

	/** Mirrors the picture left to right when mirror is set, then turns it; the source is recycled. */
	public static Bitmap MirrorConvert(Bitmap src, int degrees, boolean mirror) {
		Matrix m = new Matrix();
		if (mirror) {
			m.setScale(-1, 1);
		}
		m.postRotate(degrees);
		return transform(src, m);
	}

	/**
	 * A mosaic of the picture: blocks of one colour each. With a texture, each block shows the
	 * texture tinted by the block's colour.
	 */
	public static Bitmap makeMosaicBitmap(Bitmap src, Bitmap texture) {
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		for (int by = 0; by < h; by += MOSAIC_BLOCK) {
			for (int bx = 0; bx < w; bx += MOSAIC_BLOCK) {
				int r = 0, g = 0, b = 0, n = 0;
				for (int y = by; y < Math.min(by + MOSAIC_BLOCK, h); y++) {
					for (int x = bx; x < Math.min(bx + MOSAIC_BLOCK, w); x++) {
						int c = px[y * w + x];
						r += (c >> 16) & 0xff;
						g += (c >> 8) & 0xff;
						b += c & 0xff;
						n++;
					}
				}
				int color = 0xff000000 | ((r / n) << 16) | ((g / n) << 8) | (b / n);
				Rect block = new Rect(bx, by, Math.min(bx + MOSAIC_BLOCK, w),
						Math.min(by + MOSAIC_BLOCK, h));
				if (texture == null) {
					paint.setColorFilter(null);
					paint.setColor(color);
					canvas.drawRect(block, paint);
				} else {
					paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
					canvas.drawBitmap(texture, null, block, paint);
				}
			}
		}
		return out;
	}

	/**
	 * Cuts the picture down to the box around its non-transparent pixels, giving that box in
	 * bounds when bounds isn't null. Null when every pixel is transparent. The source is recycled
	 * when a new bitmap is made.
	 */
	public static Bitmap trimBitmap(Bitmap src, Rect bounds) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		int left = w, top = h, right = -1, bottom = -1;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if ((px[y * w + x] >>> 24) != 0) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		if (right < 0) {
			return null;
		}
		Rect box = new Rect(left, top, right + 1, bottom + 1);
		if (bounds != null) {
			bounds.set(box);
		}
		Bitmap out = Bitmap.createBitmap(src, box.left, box.top, box.width(), box.height());
		if (out != src) {
			src.recycle();
		}
		return out;
	}
}
