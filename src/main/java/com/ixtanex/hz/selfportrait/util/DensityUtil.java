/*
 * Converts dp to pixels and back with the display density, rounding by adding 0.5 before the int
 * cast; at density 2, 10.3 dp gives 21 px.
 */
package com.ixtanex.hz.selfportrait.util;

import android.content.Context;

public class DensityUtil {
	public static int dip2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public static int px2dip(Context context, float px) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}
}
