/*
 * Reads the GPS position stored in a photo's EXIF data on a background thread. It hands the result
 * to the callback on the activity's UI thread, either as a text and the two coordinates or as
 * ERROR_NO_POSITION.
 */
package com.ixvovo.ucomm.sns;

import android.app.Activity;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.util.Locale;

/**
 * The place a photo was taken, from the position in its EXIF data, as text and as latitude and
 * longitude.
 */
public class LocationHelper {
	public static final int ERROR_NO_POSITION = 1;

	public interface TextLocationCallBack {
		void obtainLocation(String text, String latitude, String longitude);

		void opError(int errCode);
	}

	private final Activity mActivity;

	public LocationHelper(Activity activity) {
		mActivity = activity;
	}

	public void getTextLocation(final Uri uri, final TextLocationCallBack callback) {
		new Thread(new Runnable() {
			public void run() {
				final float[] latLong = new float[2];
				final boolean found = uri != null && readPosition(uri, latLong);
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (found) {
							// The text keeps four decimals in US format, so 30.27412 shows as
							// 30.2741, while the separate strings keep the float's full digits.
							callback.obtainLocation(String.format(Locale.US, "%.4f, %.4f",
									latLong[0], latLong[1]), String.valueOf(latLong[0]),
									String.valueOf(latLong[1]));
						} else {
							callback.opError(ERROR_NO_POSITION);
						}
					}
				});
			}
		}, "LocationHelper").start();
	}

	private boolean readPosition(Uri uri, float[] latLong) {
		String path = uri.getPath();
		// A content URI is resolved to a file path through the media store's DATA column; any
		// other URI uses its path as it is.
		if ("content".equals(uri.getScheme())) {
			Cursor c = mActivity.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (c == null) {
				return false;
			}
			try {
				// An empty result leaves path null, and the method then returns false.
				path = c.moveToFirst() ? c.getString(0) : null;
			} finally {
				c.close();
			}
		}
		try {
			return path != null && new ExifInterface(path).getLatLong(latLong);
		} catch (IOException e) {
			return false;
		}
	}
}
