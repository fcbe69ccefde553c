/*
 * Sets up the process before any screen runs. The static block loads three native libraries when
 * the class loads. onCreate turns on analytics error reporting, fills the shared AppConfig with
 * the app context, the debuggable flag and the screen size, and installs a default handler for
 * uncaught exceptions. That handler reports the stack trace, shows a toast from a helper thread,
 * waits one second and exits the process with status 1.
 */
package com.ixtanex.hz.selfportrait;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ixtanex.hz.selfportrait.util.ManifestUtil;
import com.ixtanex.hz.selfportrait.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainApplication extends Application {
	public static final String TAG = "MainApplication";
	static {
		System.loadLibrary("stlport_shared");
		System.loadLibrary("wfacialtrack");
		System.loadLibrary("self_portrait_jni");
	}
	private MainExceptionHandler mExpHandler = null;

	@Override
	public void onCreate() {
		super.onCreate();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.onError(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		AppConfig.getInstance().appContext = getApplicationContext();
		AppConfig.getInstance().isDebuggable = ManifestUtil
				.isDebuggable(getApplicationContext());
		// The screen size, which the camera and magic-stick screens lay themselves out by.
		AppConfig.getInstance().screenWidth = getResources().getDisplayMetrics().widthPixels;
		AppConfig.getInstance().screenHeight = getResources().getDisplayMetrics().heightPixels;

		mExpHandler = new MainExceptionHandler(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(mExpHandler);
	}

	/**
	 * Holds the application context rather than an activity, so it stays usable after any screen
	 * has gone.
	 */
	static class MainExceptionHandler implements Thread.UncaughtExceptionHandler {
		Context mContext = null;

		public MainExceptionHandler(Context context) {
			mContext = context;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			handleException(ex);
			System.exit(1);
		}

		private void handleException(final Throwable ex) {

			// The crash may happen on any thread, so the toast is shown from a new thread. That
			// thread calls Looper.prepare, which a toast needs, and Looper.loop, which doesn't
			// return, so it runs until System.exit ends the process.
			final Thread thread = new Thread() {
				@Override
				public void run() {
					MobclickAgent.reportError(mContext, Log.getStackTraceString(ex));
					Looper.prepare();
					ToastUtil.showToast(mContext, Toast.LENGTH_LONG,
							"Error Exit");
					Looper.loop();
				}
			};
			thread.start();
			try {
				// Gives the helper thread about one second to send the report and show the toast
				// before the process exits. If the sleep is interrupted, the trace is printed and
				// the exit still follows.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
