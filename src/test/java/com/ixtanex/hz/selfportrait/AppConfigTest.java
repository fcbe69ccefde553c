/*
 * Robolectric tests of the AppConfig singleton: the first-load-after-update flag per key and app
 * version, the screenshot setting, and the crash handler the application installs.
 */
package com.ixtanex.hz.selfportrait;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

	@Test
	public void firstLoadAfterUpdateIsTrueOncePerVersionAndKey() throws Exception {
		AppConfig config = AppConfig.getInstance();
		// Each key is true only on its first query for the current version code, and each key
		// counts apart from the others.
		assertTrue(config.isFirstLoadAfterUpdate("need_guide"));
		assertFalse(config.isFirstLoadAfterUpdate("need_guide"));
		assertTrue(config.isFirstLoadAfterUpdate("need_updatedatebase"));

		Context context = RuntimeEnvironment.getApplication();
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		// Raising the version code and reinstalling the package info makes the same key true once
		// more.
		info.versionCode = info.versionCode + 1;
		shadowOf(context.getPackageManager()).installPackage(info);
		assertTrue(config.isFirstLoadAfterUpdate("need_guide"));
		assertFalse(config.isFirstLoadAfterUpdate("need_guide"));
	}

	@Test
	public void screenShotFlagIsWrittenAndReadAsOne() {
		AppConfig config = AppConfig.getInstance();
		config.setScreenShotOn(true);
		assertTrue(config.isScreenShotOn());
		config.setScreenShotOn(false);
		assertFalse(config.isScreenShotOn());
	}

	@Test
	public void applicationInstallsItsCrashHandler() {
		// Robolectric creates the application before the test, so its default uncaught exception
		// handler should already be in place.
		assertSame(MainApplication.MainExceptionHandler.class,
				Thread.getDefaultUncaughtExceptionHandler().getClass());
	}
}
