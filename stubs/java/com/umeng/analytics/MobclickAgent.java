/*
 * Stand-in for Umeng analytics: events and errors are logged; online parameters come from the
 * stub settings file (see com.umeng.StubSettings).
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.StubSettings;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void setDebugMode(boolean debug) {
		Log.d(TAG, "setDebugMode " + debug);
	}

	public static void onError(Context context) {
		Log.d(TAG, "onError");
	}

	/** Also printed to the standard error, where a crash shows up in a test run's output. */
	public static void reportError(Context context, String error) {
		Log.e(TAG, "reportError " + error);
		System.err.println("MobclickAgent.reportError " + error);
	}

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig");
	}

	/** An online parameter, or "" when the settings have none. */
	public static String getConfigParams(Context context, String key) {
		return StubSettings.load().getProperty("param." + key, "");
	}

	public static void onEvent(Context context, String id) {
		Log.d(TAG, "event " + id);
	}

	public static void onEvent(Context context, String id, String label) {
		Log.d(TAG, "event " + id + " " + label);
	}

	public static void onEvent(Context context, String id, int count) {
		Log.d(TAG, "event " + id + " x" + count);
	}

	public static void onEvent(Context context, String id, Map<String, String> args) {
		Log.d(TAG, "event " + id + " " + args);
	}

	public static void onEventBegin(Context context, String id) {
		Log.d(TAG, "begin " + id);
	}

	public static void onEventEnd(Context context, String id) {
		Log.d(TAG, "end " + id);
	}
}
