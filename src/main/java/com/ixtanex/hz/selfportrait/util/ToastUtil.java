/*
 * Shows a toast right away from a string resource, plain text or a String.format pattern with
 * arguments; the short variants fix the length to LENGTH_SHORT, the others take it from duration.
 */
package com.ixtanex.hz.selfportrait.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void showShortToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showShortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int duration, int resId) {
		Toast.makeText(context, resId, duration).show();
	}

	public static void showToast(Context context, int duration, String msg) {
		Toast.makeText(context, msg, duration).show();
	}

	public static void showToast(Context context, int duration, String fmt, Object... args) {
		Toast.makeText(context, String.format(fmt, args), duration).show();
	}
}
