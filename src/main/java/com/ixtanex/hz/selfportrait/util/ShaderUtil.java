package com.ixtanex.hz.selfportrait.util;

import android.opengl.GLES20;

public class ShaderUtil {
	private static final String TAG = "ShaderUtil";

	/** Logs a GL string such as GL_VERSION; null when no GL context is current. */
	public static void printGLString(String name, int s) {
		LogUtil.logV(TAG, "GL %s = %s", name, GLES20.glGetString(s));
	}
}
