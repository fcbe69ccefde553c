/*
 * Static helpers for files on external storage: finding the storage root and its free space,
 * building and creating download paths, reading and deleting cached files, clearing a folder tree
 * and extracting a zip stream into a folder. Reads in readLocalCacheStr and deletes in
 * deleteLocalCacheImage share one lock, so within this class a cache file is not deleted while it
 * is being read.
 */
package com.ixtanex.hz.selfportrait.material.download;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CacheFileUtils {

	private static final String TAG = "CacheFileUtils";

	private static final String KEY_SDCARD = "/sdcard";

	/**
	 * Serves only as the monitor for that lock; its contents never matter.
	 */
	private static byte[] readDeleteSynckey = new byte[0];

	private static int BYTE_TO_MIB = 1024 * 1024;

	/**
	 * Get available space on the specified file system.
	 * 
	 * @return size in Mebibyte (1024*1024 bytes)
	 */
	public static int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// The product is taken in double, as blocks times block size can overflow an int; e.g.
		// 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, giving 3906 after the truncating
		// division by 1,048,576.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize());
		return (int) (sdFreeMB / BYTE_TO_MIB);
	}

	public static String getSDPath() {
		// Falls back to "/sdcard" when external storage is not mounted.
		String dir = KEY_SDCARD;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			File sdDir = Environment.getExternalStorageDirectory();// 获取根目录
			dir = sdDir.getPath();
		}
		return dir;
	}

	/**
	 * Get image input stream from SD card
	 * 
	 * @param fileName
	 *            the name of the target stream.
	 * @return the stream of target, if the bitmap doesn't exist, return null.
	 */
	public static InputStream getBitmapInputStreamFromSDCard(String fileName) {
		String sdPath = getSDPath();
		String dir = "imgs/";
		// Resolves to <storage root>/imgs/<fileName>. A missing or unreadable file gives null
		// after the exception is printed; the caller must close a returned stream.
		fileName = sdPath + File.separator + dir + fileName;
		File file = new File(fileName);
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fin;
	}

	public static boolean isSDCardAvaiable() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		return sdCardExist;
	}

	// 获取本地APK路径
	public static String getApkPath(String apkName, String root) {

		StringBuffer fileSB = new StringBuffer();
		// Joins the root, a separator and the name, e.g. root "/data/res" and name "a.zip" give
		// "/data/res/a.zip"; the root folder is created on the way if missing.
		fileSB.append(getApkRootPath(root)).append(apkName);
		return fileSB.toString();
	}

	// 获取本地根目录
	public static String getApkRootPath(String root) {
		StringBuffer fileSB = new StringBuffer();
		fileSB.append(root);
		fileSB.append(File.separator).append("");
		String rootPath = fileSB.toString();

		File destDir = new File(rootPath);
		if (!destDir.exists() || destDir.getAbsoluteFile() == null) {
			// mkdirs also creates missing parents; its result is not checked, so the path is
			// returned even if creation failed.
			destDir.mkdirs();
		}
		return rootPath;
	}

	public static String readLocalCacheStr(Context mContext,
			String fileLocalPath) {
		// Stays null when the file is missing or reading fails. The whole file is held in memory
		// and decoded with the platform default charset by ByteArrayOutputStream.toString().
		String data = null;
		synchronized (readDeleteSynckey) {
			try {
				FileInputStream fin = new FileInputStream(fileLocalPath);
				ByteArrayOutputStream bin = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int ch = -1;
				while ((ch = fin.read(buf)) != -1) {
					bin.write(buf, 0, ch);
				}

				try {
					data = bin.toString();
				} finally {
					bin.close();
					fin.close();
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	public static void deleteLocalCacheImage(File localCacheFile) {
		// delete image cached file
		synchronized (readDeleteSynckey) {
			localCacheFile.delete();
		}
	}

	/**
	 ** 将file字节单位数值转换为MB
	 * */
	public static float getFileSizeForMB(long fileS) {
		// Divides in float, so 5,242,880 bytes give 5.0 and 1,572,864 give 1.5.
		return (float)fileS/(BYTE_TO_MIB);
	}

	/**
	 * 删除指定文件夹下所有文件
	 * 
	 * @param path
	 *            文件夹完整绝对路径
	 */
	public static void delAllFile(String path) {
		// Deletes files at every depth but leaves the folders themselves, path included; a missing
		// path or a plain file does nothing.
		File file = new File(path);
		if (file.exists()) {
			if (file.isDirectory()) {
				String[] tempList = file.list();
				if (tempList != null && tempList.length > 0) {
					File temp = null;
					for (int i = 0; i < tempList.length; i++) {
						if (path.endsWith(File.separator)) {
							temp = new File(path + tempList[i]);
						} else {
							temp = new File(path + File.separator + tempList[i]);
						}
						if (temp.isFile()) {
							temp.delete();
						}
						if (temp.isDirectory()) {
							delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
						}
					}
				}
			}
		}
	}

	// 依据ApkPath检电本地Apk是否存在，存在返回true,否则返回false
	public static boolean checkApkExist(String ApkPath) {
		File file = new File(getApkPath(ApkPath, ""));
		return file.exists();
	}

	/**
	 * 解压zip包到目标文件夹
	 * 
	 * @param inputStream
	 * @param outputDirectory
	 */
	public static void unZipFile(InputStream inputStream, String outputDirectory) throws IOException {
		// inputStream is always closed here. An IOException is logged and thrown on, so a failed
		// extraction, which can leave some entries written, is not taken as done.
		boolean flag = true;
		ZipInputStream zipInputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			File file = new File(outputDirectory);
			if (!file.exists()) {// 判断目标文件夹是否存在
				flag = file.mkdirs();// 不存在则根据路径创建文件夹
			}
			// When the folder cannot be created no entry is read, and the streams are still closed
			// in finally.
			if (flag) {
				zipInputStream = new ZipInputStream(inputStream);

				ZipEntry zipEntry = zipInputStream.getNextEntry();

				byte[] buffer = new byte[1024 * 1024];
				int count = 0;
				// The trailing separator keeps a sibling such as "/out2" from passing the prefix
				// test for "/out".
				String canonicalDir = new File(outputDirectory).getCanonicalPath() + File.separator;
				while (zipEntry != null) {
					if (!zipEntry.isDirectory()) {
						file = new File(outputDirectory + File.separator
								+ zipEntry.getName());
						if (!file.getCanonicalPath().startsWith(canonicalDir)) {
							// skip entries that would be written outside the target directory
							zipEntry = zipInputStream.getNextEntry();
							continue;
						}
						// createNewFile needs the entry's parent folders to exist, which only an
						// earlier directory entry or the target folder provides; otherwise it
						// throws and extraction stops.
						boolean isDel = file.createNewFile();
						Log.e("Creat file===", "==isDel==" + isDel);
						fileOutputStream = new FileOutputStream(file);

						// ZipInputStream.read returns -1 at the end of the current entry, so this
						// copies exactly one entry.
						while ((count = zipInputStream.read(buffer)) > 0) {
							fileOutputStream.write(buffer, 0, count);
						}
						fileOutputStream.close();
					} else {
						file = new File(outputDirectory + File.separator
								+ zipEntry.getName());
						// A folder that can neither be made nor already exists ends extraction
						// quietly, without an exception, skipping the remaining entries.
						if (!file.mkdirs() && !file.isDirectory()) {
							break;
						}
					}
					zipEntry = zipInputStream.getNextEntry();
				}
				zipInputStream.close();
			}
		} catch (IOException e) {
			Log.e("downZipFile", "close...Exception->e" + e.toString());
			throw e;
		} finally {
			try {
				if (zipInputStream != null) {
					zipInputStream.close();
				}
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e2) {
				Log.e("downZipFile===finally", "close try catch...Exception->e2"
						+ e2.toString());
			}
		}
	}
}
