/*
 * A process-wide singleton that holds two kinds of state: public fields that screens hand to each
 * other in memory, and settings read and written through one private SharedPreferences file.
 * appContext must be set before any preference, version or package method runs, because prefs(),
 * ManifestUtil and isPkgInstalled all read it. Each setter commits at once. The update status and
 * the two ad maps live only in memory and are lost with the process.
 */
package com.ixtanex.hz.selfportrait;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;

import com.ixtanex.hz.selfportrait.util.ManifestUtil;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;

/**
 * The app's shared state: the settings kept in SharedPreferences, and the values that pass from
 * one screen to the next (the captured picture, the trim mask, the WeChat request).
 */
public class AppConfig {
	/** Where the bundled and downloaded materials are unpacked, with their database res1.db. */
	public static final String RES_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/.HerCamera";

	/**
	 * Name of the single preferences file. Key prefixes such as "version_", "first_", "save_" and
	 * "preview_correct_" keep each family of settings apart inside it.
	 */
	private static final String PREFS = "app_config";
	/**
	 * Created on the first getInstance call. The method is synchronized, so two threads can't each
	 * build their own instance.
	 */
	private static AppConfig sInstance = null;

	public Context appContext = null;
	public boolean isDebuggable = false;
	public int screenWidth = 0;
	public int screenHeight = 0;

	// Passed between screens.
	public byte[] capturedJpeg = null;
	public Bitmap capturedBmp = null;
	public Bitmap mMaskImage = null;
	public boolean mMaskImageChanged = false;
	public boolean mNeedToChangeList = false;
	public boolean mToDestroy = false;
	public boolean mIsFromWx = false;
	public String TANSACTION = null;
	public boolean openAd = false;

	// Camera state; the modes are reset when the camera screen starts anew.
	public int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
	public int cameraNumber = 1;
	public int cameraMode = 0;
	public boolean isSmartShotOn = false;
	public boolean enableTimerCount = false;
	public boolean enableTouchShot = false;
	public int previewWidth = 0;
	public int previewHeight = 0;
	public int pictureWidth = 0;
	public int pictureHeight = 0;
	public boolean makeupOn = true;
	public int filterType = 3;

	/**
	 * Stays -1 until setUpdateStatus is called; it is never written to the preferences.
	 */
	private int mUpdateStatus = -1;
	private UpdateResponse mUpdateInfo = null;
	/**
	 * mAdIds maps url to mid and mAdUrls maps mid to url. setAdId and setUrl fill them separately,
	 * so one map can hold a pair the other lacks.
	 */
	private HashMap<String, String> mAdIds = new HashMap<String, String>();
	private HashMap<String, String> mAdUrls = new HashMap<String, String>();

	public static synchronized AppConfig getInstance() {
		if (sInstance == null) {
			sInstance = new AppConfig();
		}
		return sInstance;
	}

	/**
	 * Looked up again on each call. A null appContext makes this throw a NullPointerException.
	 */
	private SharedPreferences prefs() {
		return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private boolean getFlag(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	private void setFlag(String key, boolean value) {
		// commit writes on the calling thread and returns only after the write is done.
		prefs().edit().putBoolean(key, value).commit();
	}

	/**
	 * True the first time it is asked for key after each new app version; the answer is recorded.
	 */
	public boolean isFirstLoadAfterUpdate(String key) {
		int version = ManifestUtil.getVersionCode(appContext);
		// A key never asked for reads -1. Example: stored 12, installed 13, so the answer is true
		// and 13 is stored; the next call gives false until the version changes again.
		boolean first = prefs().getInt("version_" + key, -1) != version;
		if (first) {
			prefs().edit().putInt("version_" + key, version).commit();
		}
		return first;
	}

	/** Records key as done for this version, so isFirstLoadAfterUpdate gives false. */
	public void setFirstLoadAfter(String key) {
		prefs().edit().putInt("version_" + key, ManifestUtil.getVersionCode(appContext)).commit();
	}

	/** True the first time it is asked for key, whatever the version; the answer is recorded. */
	public boolean isFirstLoad(String key) {
		// A missing key defaults to true and is then written false, so each key answers true once
		// for the app's stored data.
		boolean first = getFlag("first_" + key, true);
		if (first) {
			setFlag("first_" + key, false);
		}
		return first;
	}

	/**
	 * Only these three are reset; enableTouchShot, makeupOn and the sizes carry over.
	 */
	public void resetTempConfig() {
		cameraMode = 0;
		isSmartShotOn = false;
		enableTimerCount = false;
	}

	public void setScreenW(int w) {
		screenWidth = w;
	}

	public int getScreenW() {
		return screenWidth;
	}

	/**
	 * Kept per cameraId, so the front and back cameras each have their own correction. Set
	 * cameraId before reading or writing. The default is 0.
	 */
	public int getPreviewCorrect() {
		return prefs().getInt("preview_correct_" + cameraId, 0);
	}

	public void setPreviewCorrect(int degrees) {
		prefs().edit().putInt("preview_correct_" + cameraId, degrees).commit();
	}

	public int getPictureCorrect() {
		return prefs().getInt("picture_correct_" + cameraId, 0);
	}

	public void setPictureCorrect(int degrees) {
		prefs().edit().putInt("picture_correct_" + cameraId, degrees).commit();
	}

	public String getFlashMode() {
		return prefs().getString("flash_mode", Camera.Parameters.FLASH_MODE_OFF);
	}

	public void setFlashMode(String mode) {
		prefs().edit().putString("flash_mode", mode).commit();
	}

	public boolean isSaveOriginalOn() {
		return getFlag("save_original", false);
	}

	public void setSaveOriginalOn(boolean on) {
		setFlag("save_original", on);
	}

	public boolean isGridOn() {
		return getFlag("grid", false);
	}

	public void setGridOn(boolean on) {
		setFlag("grid", on);
	}

	public boolean isSoundOn() {
		return getFlag("sound", true);
	}

	public void setSoundOn(boolean on) {
		setFlag("sound", on);
	}

	public boolean isScreenShotOn() {
		return getFlag("screen_shot", false);
	}

	public void setScreenShotOn(boolean on) {
		setFlag("screen_shot", on);
	}

	public boolean isSmartHelpOn() {
		return getFlag("smart_help", false);
	}

	public void setSmartHelpOn(boolean on) {
		setFlag("smart_help", on);
	}

	public boolean isNetTip() {
		return getFlag("net_tip", false);
	}

	public void setNetTip(boolean on) {
		setFlag("net_tip", on);
	}

	/**
	 * Gives -2 when nothing was stored for path under "save_" + path.
	 */
	public int getSavePath(String path) {
		return prefs().getInt("save_" + path, -2);
	}

	public void setSaveFileFlag(String path, int flag) {
		prefs().edit().putInt("save_" + path, flag).commit();
	}

	public int getUpdateStatus() {
		return mUpdateStatus;
	}

	public void setUpdateStatus(int status) {
		mUpdateStatus = status;
	}

	public void setmUpdateInfo(UpdateResponse info) {
		mUpdateInfo = info;
	}

	public UpdateResponse getUmengUpdatInfo() {
		return mUpdateInfo;
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that isn't installed, which is
	 * mapped to false.
	 */
	public boolean isPkgInstalled(String pkg) {
		try {
			appContext.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public String getAdId(String url) {
		return mAdIds.get(url);
	}

	public String getAdUrl(String mid) {
		return mAdUrls.get(mid);
	}

	public void setAdId(String url, String mid) {
		mAdIds.put(url, mid);
	}

	public void setUrl(String mid, String url) {
		mAdUrls.put(mid, url);
	}

	public void clearAdMap() {
		mAdIds.clear();
		mAdUrls.clear();
	}
}
