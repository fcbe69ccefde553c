/*
 * Vibrates once for ms milliseconds, and does nothing when no vibrator service is returned.
 */
package com.ixtanex.hz.selfportrait.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateHelper {
	public static void Vibrate(Context context, long ms) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(ms);
		}
	}
}
