/*
 * Writes verbose and error messages to the Android log, passing them through String.format when
 * arguments are given, and measures the time between a startLogTime and a stopLogTime call that
 * use the same name.
 */
package com.ixtanex.hz.selfportrait.util;

import android.util.Log;

import java.util.HashMap;

/**
 * Logging with optional format arguments, and timing of named steps.
 */
public class LogUtil {
	/**
	 * Shared by all threads, so both timing methods lock it; starting a name twice keeps only the
	 * later start time.
	 */
	private static final HashMap<String, Long> sStartTimes = new HashMap<String, Long>();

	public static void logV(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void logV(String tag, String fmt, Object... args) {
		Log.v(tag, String.format(fmt, args));
	}

	public static void logE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void logE(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	public static void logE(String tag, String fmt, Object... args) {
		Log.e(tag, String.format(fmt, args));
	}

	public static void startLogTime(String name) {
		synchronized (sStartTimes) {
			sStartTimes.put(name, System.currentTimeMillis());
		}
	}

	public static void stopLogTime(String name) {
		Long start;
		synchronized (sStartTimes) {
			// remove makes each start report at most once; a stop without a matching start logs
			// nothing.
			start = sStartTimes.remove(name);
		}
		if (start != null) {
			Log.v("LogTime", name + " took " + (System.currentTimeMillis() - start) + " ms");
		}
	}
}
