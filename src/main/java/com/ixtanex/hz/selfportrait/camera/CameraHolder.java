package com.ixtanex.hz.selfportrait.camera;

import android.hardware.Camera;

/**
 * Owns the one open camera: opening another id releases the one that is open, and release
 * frees it, so that the next open starts afresh.
 */
public class CameraHolder {
	private static CameraHolder sHolder;
	private Camera mCamera = null;
	private int mCameraId = -1;

	public static synchronized CameraHolder instance() {
		if (sHolder == null) {
			sHolder = new CameraHolder();
		}
		return sHolder;
	}

	public synchronized Camera open(int cameraId) throws CameraHardwareException,
			CameraDisabledException {
		if (mCamera != null && mCameraId == cameraId) {
			return mCamera;
		}
		release();
		try {
			mCamera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			throw new CameraHardwareException(e);
		}
		if (mCamera == null) {
			throw new CameraDisabledException();
		}
		mCameraId = cameraId;
		return mCamera;
	}

	public synchronized void release() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
			mCameraId = -1;
		}
	}
}
