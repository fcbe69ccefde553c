/*
 * Saves and reloads cache entries as files at a caller-given path: text through a character writer
 * and reader, and bitmaps as JPEG. Failures are printed rather than thrown, so a caller only
 * notices a missed write when a later read returns null.
 */
package com.ixtanex.hz.selfportrait.material;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixtanex.hz.selfportrait.util.Util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class CacheUtil {
	public static void cacheString(String basePath, String info) {
		FileWriter writer = null;
		try {
			// Opening the writer truncates any existing file, so each call replaces the whole
			// entry.
			writer = new FileWriter(basePath);
			writer.write(info);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Util.closeSilently(writer);
		}
	}

	public static String getCachedString(String basePath) {
		StringBuilder strBuilder = null;
		FileReader reader = null;
		// Stays null when the file cannot be opened or read, and that null is returned; an empty
		// file yields an empty string.
		String str = null;
		try {
			reader = new FileReader(basePath);
			strBuilder = new StringBuilder();
			char[] buffer = new char[512];
			int size = -1;
			while( (size = reader.read(buffer)) >0 ) {
				strBuilder.append(buffer,0,size);
			}
			str = strBuilder.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Util.closeSilently(reader);
		}
		return str;
	}
	
	public static void cacheBitmap(String basePath, Bitmap bmp) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(basePath);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			Util.closeSilently(fos);
		}
	}
	
	public static Bitmap getCachedBitmap(String basePath) {
		return BitmapFactory.decodeFile(basePath);
	}
}
