/*
 * Stand-in for Umeng update: a check offers the update named in the stub settings file (see
 * com.umeng.StubSettings) and tells the listener on the main thread; startDownload fetches the
 * offered file from its URL into the cache folder and reports the end to the download listener.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.StubSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";
	private static final Handler sMain = new Handler(Looper.getMainLooper());
	private static UmengUpdateListener sUpdateListener;
	private static UmengDownloadListener sDownloadListener;

	/**
	 * Ignored here, unlike the Umeng SDK, where this setting limits update checks to Wi-Fi.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/**
	 * Ignored here, unlike the Umeng SDK, which on true shows its own update dialog.
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sUpdateListener = listener;
	}

	public static void setOnDownloadListener(UmengDownloadListener listener) {
		sDownloadListener = listener;
	}

	public static void update(Context context) {
		Properties props = StubSettings.load();
		final UpdateResponse info;
		if (props.getProperty("update.version") != null) {
			info = new UpdateResponse();
			info.hasUpdate = true;
			info.version = props.getProperty("update.version");
			info.size = props.getProperty("update.size", "0");
			info.updateLog = props.getProperty("update.log", "");
			info.path = props.getProperty("update.path");
		} else {
			info = null;
		}
		sMain.post(new Runnable() {
			public void run() {
				if (sUpdateListener != null) {
					// Only status 0 or 1 here; the Umeng SDK can also report no Wi-Fi or a
					// timeout.
					sUpdateListener.onUpdateReturned(info != null ? 0 : 1, info);
				}
			}
		});
	}

	public static void startDownload(final Context context, final UpdateResponse info) {
		new Thread(new Runnable() {
			public void run() {
				final int result = download(context, info) ? 1 : 0;
				sMain.post(new Runnable() {
					public void run() {
						if (sDownloadListener != null) {
							sDownloadListener.OnDownloadEnd(result);
						}
					}
				});
			}
		}, "UmengDownload").start();
	}

	private static boolean download(Context context, UpdateResponse info) {
		File dir = new File(context.getCacheDir(), "umeng_update");
		dir.mkdirs();
		File target = new File(dir, "update_" + info.version + ".apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(info.path).openConnection();
			if (conn.getResponseCode() / 100 != 2) {
				return false;
			}
			try (InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(target)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			}
			Log.d(TAG, "downloaded " + target);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "download failed", e);
			target.delete();
			return false;
		}
	}
}
