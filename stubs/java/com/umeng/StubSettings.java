/*
 * Stand-in for the Umeng services (analytics, online parameters, update check): not the Umeng
 * SDK. Online parameters and an offered update are read from a settings file, by default
 * stubs/umeng.properties (the system property umeng.settings names another): keys
 * "param.<name>" for parameters, "update.version", "update.size", "update.log" and
 * "update.path" (the file's URL) for an update. With no file or no key: null, no update.
 */
package com.umeng;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class StubSettings {
	public static Properties load() {
		Properties props = new Properties();
		String path = System.getProperty("umeng.settings",
				System.getProperty("stubs.dir", "stubs") + "/umeng.properties");
		File file = new File(path);
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (IOException e) {
				// unreadable: as if absent
			}
		}
		return props;
	}
}
