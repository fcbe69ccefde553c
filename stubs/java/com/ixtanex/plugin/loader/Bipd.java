/* Stand-in for the ad SDK's plugin loader start call: there is no plugin to start here. */
package com.ixtanex.plugin.loader;

import android.app.Activity;
import android.util.Log;

public class Bipd {
	public static void start(Activity activity) {
		Log.d("Bipd", "start");
	}
}
