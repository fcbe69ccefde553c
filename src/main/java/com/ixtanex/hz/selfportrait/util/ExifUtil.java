/*
 * Reads the orientation tag from JPEG bytes held in memory and maps it to clockwise degrees.
 */
package com.ixtanex.hz.selfportrait.util;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ExifUtil {
	/** The clockwise rotation in degrees that a JPEG's EXIF orientation asks for; 0 if none. */
	public static int getOrientation(byte[] jpeg) {
		if (jpeg == null) {
			return 0;
		}
		try {
			ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
			// A missing tag reads as ORIENTATION_NORMAL; it falls to the default case with the
			// mirrored and unknown values, so all of them give 0, as do null input and read
			// errors.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
