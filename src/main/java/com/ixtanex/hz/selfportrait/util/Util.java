package com.ixtanex.hz.selfportrait.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import java.io.Closeable;
import java.io.File;

public class Util {
	private static final float DEFAULT_CAMERA_BRIGHTNESS = 0.7f;

	public static void Assert(boolean cond) {
		if (!cond) {
			throw new AssertionError();
		}
	}

	public static void closeSilently(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Throwable t) {
			// do nothing
		}
	}

	public static void joinThreadSilently(Thread t) {
		if (t == null) {
			return;
		}
		try {
			t.join();
		} catch (InterruptedException e) {
			// do nothing
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		dir.delete();
	}

	/** Turns each \\uXXXX escape in the text into its character. */
	public static String decodeUnicode(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '\\' && i + 5 < text.length() && text.charAt(i + 1) == 'u') {
				try {
					sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				} catch (NumberFormatException e) {
					// not an escape: keep the text as it is
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	/** With automatic brightness, the window keeps a fixed, fairly bright level. */
	public static void initializeScreenBrightness(Window win, ContentResolver resolver) {
		int mode = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			WindowManager.LayoutParams lp = win.getAttributes();
			lp.screenBrightness = DEFAULT_CAMERA_BRIGHTNESS;
			win.setAttributes(lp);
		}
	}

	/**
	 * Shows a progress dialog with title and message, runs job on a new thread, then dismisses
	 * the dialog through handler.
	 */
	public static void startBackgroundJob(Activity activity, String title, String message,
			final Runnable job, final Handler handler) {
		final ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
		new Thread(new Runnable() {
			public void run() {
				try {
					job.run();
				} finally {
					handler.post(new Runnable() {
						public void run() {
							if (dialog.getWindow() != null && dialog.isShowing()) {
								try {
									dialog.dismiss();
								} catch (IllegalArgumentException e) {
									// the activity is gone already
								}
							}
						}
					});
				}
			}
		}, "BackgroundJob").start();
	}
}
