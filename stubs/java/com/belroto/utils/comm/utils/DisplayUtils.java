/* Stand-in for the ad SDK's display helper: keeps the screen's size and density. */
package com.belroto.utils.comm.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {
	public static int screenWidth;
	public static int screenHeight;
	public static float density;

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
	}
}
