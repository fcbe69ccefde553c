/*
 * A Java wrapper around a native renderer loaded from glrenderer_jni and addressed by an int
 * handle from create. A zero handle means there is no instance, and most public methods do nothing
 * in that case; applyBitmap and setParameter pass the handle on even when it is zero. The display
 * rotation is cached in fields, so a newly created instance gets the last rotation that was set.
 * initialize(int, Camera) also switches the camera's denoise and skin-tone settings to match the
 * filter.
 */
package com.ixtanex.hz.selfportrait.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;

public class GLRenderer {
	/**
	 * Set by create and reset to zero by uninitialize.
	 */
	private int mHandle = 0;
	
	public final static int FILTER_NONE = 0;
	public final static int FILTER_MAKEUP = 3;
	
	private int mXRotate = 0;
	private int mYRotate = 0;
	private int mZRotate = 0;
	
	private static native int create(int filterType);
	private static native void destroy(int nHandle);
	private static native void setPreviewFrame(int nHandle, byte[] yuv,
			int nWidth, int nHeight);
	private static native void draw(int nHandle, int width, int height);
	private static native void setDisplayOrientation(int nHandle, int xdegree, int ydegree, int zdegree);
	private static native void processPreviewFrame(int nHandle);
	private static native void setFaces(int nHandle, Rect[] faces, byte[] yuv);
	private static native void applyBitmap(int nHandle, Bitmap bmp, Rect[] faces);
	private static native void setParameter(int nHandle, int param, int value);
	
	static {
		// The library loads when the class loads, before any native method can be called. If the
		// library is missing, an UnsatisfiedLinkError is thrown here.
		System.loadLibrary("glrenderer_jni");
	}
	
	/**
	 * This overwrites mHandle without destroying an existing instance, so call uninitialize first.
	 * The cached rotation is applied right away: after setDisplayOrientation(0, 0, 90) with no
	 * instance, the new instance gets 90.
	 */
	void initialize(int nFilter) {
		mHandle = create(nFilter);
		setDisplayOrientation(mXRotate, mYRotate, mZRotate);
	}
	
	/**
	 * Any exception from the camera, including a null camera, is printed and swallowed, so the GL
	 * instance stays created even if the camera settings fail.
	 */
	public void initialize(int nFilter, Camera c) {
		initialize(nFilter);
		try {
			// config the camera device denoise feature
			Camera.Parameters params = c.getParameters();

			// FILTER_MAKEUP turns both camera features on; any other filter turns both off.
			if (nFilter == GLRenderer.FILTER_MAKEUP) {
				params.set("denoise", "denoise-on");// denoise-on,denoise-off
				params.set("skinToneEnhancement", "enable");
			} else {
				params.set("denoise", "denoise-off");// denoise-on,denoise-off
				// 关闭增强开关，图像处理无光照不均
				// disable skin tone enhancement,image processing, no illumination equalization
				params.set("skinToneEnhancement", "disable");
			}
			
			c.setParameters(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After the first call, the handle is zero, so further calls do nothing.
	 */
	public void uninitialize() {
		if (mHandle != 0) {
			destroy(mHandle);
		}

		mHandle = 0;
	}

	public void setPreviewFrame(byte[] yuv, int nWidth, int nHeight) {
		if (mHandle != 0) {
			setPreviewFrame(mHandle, yuv, nWidth, nHeight);
		}
	}
	
	public void draw(int width, int height) {
		if (mHandle != 0) {
			draw(mHandle, width, height);
		}
	}
	
	public void setDisplayOrientation(int xdegree, int ydegree, int zdegree) {
		if (mHandle != 0) {
			setDisplayOrientation(mHandle, xdegree, ydegree, zdegree);
		}
		
		// The values are stored even when there is no instance, so initialize can apply them
		// later.
		mXRotate = xdegree;
		mYRotate = ydegree;
		mZRotate = zdegree;
	}
	
	public void processPreviewFrame() {
		if (mHandle != 0) {
			processPreviewFrame(mHandle);
		}
	}
	
	public void setFaces(Rect[] faces, byte[] yuv) {
		if (mHandle != 0) {
			setFaces(mHandle, faces, yuv);
		}
	}
	
	public void applyBitmap(Bitmap bmp, Rect[] faces) {
		applyBitmap(mHandle, bmp, faces);
	}
	
	public void setParameter(int param, int value) {
		setParameter(mHandle, param, value);
	}
}
