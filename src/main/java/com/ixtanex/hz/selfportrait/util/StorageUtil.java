/*
 * Writes captured images to files, registers them with the MediaStore, and reports free space.
 * Each addImage first writes the file and returns null if that fails; otherwise it inserts a row
 * describing the file, and the Bitmap variant also stores the turn as an EXIF tag. DIRECTORY, a
 * Camera folder under the public DCIM directory, is where getAvailableSpace and
 * ensureOSXCompatible create and measure storage. The constants give the negative status codes and
 * the size limits that callers compare against.
 */
package com.ixtanex.hz.selfportrait.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageUtil {

	/**
	 * These are negative codes that getAvailableSpace returns in place of a byte count: PREPARING
	 * while media is being checked, UNAVAILABLE when the folder can't be made or written, and
	 * UNKNOWN_SIZE when StatFs fails.
	 */
	public static final long PREPARING = -2L;
	public static final long UNKNOWN_SIZE = -3L;
	public static final long UNAVAILABLE = -1L;
	public static final long PICTURE_SIZE = 1500000L;
	public static final long LOW_STORAGE_THRESHOLD = 5000000L;

	private static final int BUFSIZE = 4096;
	private static final String TAG = "CameraStorage";
	public static final String DCIM = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
			.toString();
	public static final String DIRECTORY = DCIM + "/Camera";
	/**
	 * The bucket id is the hash of the lower-cased folder path, written as decimal text.
	 */
	public static final String BUCKET_ID = String.valueOf(DIRECTORY
			.toLowerCase().hashCode());

	public static Uri addImage(ContentResolver resolver, String filepath,
			long date, Location location, int orientation, byte[] jpeg,
			int width, int height) {

		if (!saveImageToStorage(filepath, jpeg)) {
			return null;
		}
		// Here the size column gets the JPEG byte count, while the Bitmap variant passes 0.
		return insertImageToMediaStore(filepath, date, orientation,
				jpeg.length, location, resolver);
	}

	public static Uri addImage(ContentResolver resolver, String filepath,
			long date, Location location, int orientation, Bitmap bitmap) {
		if (!saveImageToStorage(filepath, bitmap))
			return null;
		// Only a non-zero turn is tagged: 90 maps to ROTATE_90, 180 to ROTATE_180, and any other
		// value, such as 270 or 45, to ROTATE_270. An EXIF write failure is logged, and the insert
		// still goes ahead.
		if (orientation != 0) {
			try {
				ExifInterface exif = new ExifInterface(filepath);
				// EXIF holds a code for the turn, not its degrees
				exif.setAttribute("Orientation", String.valueOf(orientation == 90 ? ExifInterface.ORIENTATION_ROTATE_90
						: orientation == 180 ? ExifInterface.ORIENTATION_ROTATE_180 : ExifInterface.ORIENTATION_ROTATE_270));
				exif.saveAttributes();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return insertImageToMediaStore(filepath, date, orientation, 0L,
				location, resolver);
	}

	public static boolean saveImageToStorage(String filepath, Bitmap b) {

		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		// The format follows the extension: ".png" or ".PNG" gives PNG, and anything else gives
		// JPEG at quality 80, a setting that PNG ignores.
		if (filepath.endsWith(".png") || filepath.endsWith(".PNG")) {
			format = Bitmap.CompressFormat.PNG;
		}
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(filepath);
			b.compress(format, 80, fout);
		} catch (Exception e) {
			LogUtil.logE(TAG, "Failed to write image", e);
			return false;
		} finally {
			try {
				fout.close();
			} catch (Exception e) {
			}
		}
		return true;

	}

	private static boolean saveImageToStorage(String filepath, byte[] buff) {

		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(filepath);
			fout.write(buff);
		} catch (Exception e) {
			LogUtil.logE(TAG, "Failed to write image", e);
			return false;
		} finally {
			try {
				fout.close();
			} catch (Exception e) {
			}
		}
		return true;

	}

	private static Uri insertImageToMediaStore(String filePath, long date,
			int orientation, long size, Location location,
			ContentResolver mResolver) {

		// The title is the name between the last slash and the last dot, so "a/b/IMG_1.jpg" gives
		// "IMG_1". The display name always gets ".jpg" and the MIME type is always image/jpeg,
		// whatever the file's real format.
		int tileBegin = filePath.lastIndexOf("/") + 1;
		int tileend = filePath.lastIndexOf(".");
		String title = filePath.substring(tileBegin, tileend);

		ContentValues cv = new ContentValues(9);
		cv.put("title", title);
		cv.put("_display_name", title + ".jpg");
		cv.put("datetaken", date);
		cv.put("mime_type", "image/jpeg");
		cv.put("orientation", orientation);
		cv.put("_data", filePath);
		cv.put("_size", size);

		// Set path_type only where the MediaStore has that column
		Cursor cursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		// The probe query only reads the column layout, and the cursor is closed before the
		// insert.
		if (cursor != null) {
			int type_index = cursor.getColumnIndex("path_type");
			Log.d("mira","index===========" + type_index);
			cursor.close();
			if (type_index != -1) {
				cv.put("path_type", 1);
			}
		}

		if (location != null) {
			cv.put("latitude", location.getLatitude());
			cv.put("longitude", location.getLongitude());
		}

		// Returns the new row's content Uri, or null if the insert fails.
		Uri uri = mResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
		if (uri == null) {
			LogUtil.logE(TAG, "Failed to write MediaStore");
			uri = null;
		}
		return uri;
	}

	public static long getAvailableSpace() {
		String state = Environment.getExternalStorageState();
		LogUtil.logV(TAG, "External storage state=" + state);
		if (Environment.MEDIA_CHECKING.equals(state)) {
			return PREPARING;
		}
		// mkdirs runs on every call, so a missing folder is created before it is checked and
		// measured.
		File dir = new File(DIRECTORY);
		dir.mkdirs();
		if ((!dir.isDirectory()) || (!dir.canWrite())) {
			return UNAVAILABLE;
		}
		try {
			StatFs stat = new StatFs(DIRECTORY);
			// Casting before multiplying keeps the product in long; for example, 2,000,000 blocks
			// of 4096 bytes give 8,192,000,000 instead of overflowing int.
			return stat.getAvailableBlocks() * (long) stat.getBlockSize();
		} catch (Exception e) {
			LogUtil.logE(TAG, "Fail to access external storage", e);
		}
		return UNKNOWN_SIZE;
	}

	/**
	 * Only makes sure DIRECTORY exists, and logs when it can't be created.
	 */
	public static void ensureOSXCompatible() {
		File dirFile = new File(StorageUtil.DIRECTORY);
		if (!dirFile.exists()) {
			if (!dirFile.mkdirs()) {
				LogUtil.logE(TAG, "Failed to create " + dirFile.getPath());
				return;
			}
		}
	}
	
    public static long getSystemAvailableSize() {
    	// Measures the internal /data partition, not DIRECTORY.
    	return getAvailableSize("/data");
    }
    
    private static long getAvailableSize(String path) {
    	StatFs fileStats = new StatFs(path);
    	// restat refreshes the figures for the path before they are read.
    	fileStats.restat(path);
    	return (long)fileStats.getAvailableBlocks() * fileStats.getBlockSize();
    }
    
    public static boolean checkStorage() {
    	// Returns true only above LOW_STORAGE_THRESHOLD (5,000,000 bytes); every negative status
    	// code also counts as too little space.
    	return getAvailableSpace() > StorageUtil.LOW_STORAGE_THRESHOLD;
    }

}
