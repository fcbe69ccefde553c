package com.ixtanex.hz.selfportrait.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.ixtanex.hz.selfportrait.camera.CameraHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraUtil {
	private static final int ORIENTATION_HYSTERESIS = 5;
	private static final double ASPECT_TOLERANCE = 0.05;

	public static Camera openCamera(Activity activity, int cameraId) throws Exception {
		return CameraHolder.instance().open(cameraId);
	}

	/** Rounds a sensor orientation to 0, 90, 180 or 270, holding the last one near the edges. */
	public static int roundOrientation(int orientation, int orientationHistory) {
		boolean changeOrientation = false;
		if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
			changeOrientation = true;
		} else {
			int dist = Math.abs(orientation - orientationHistory);
			dist = Math.min(dist, 360 - dist);
			changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
		}
		if (changeOrientation) {
			return ((orientation + 45) / 90 * 90) % 360;
		}
		return orientationHistory;
	}

	public static int getDisplayRotation(Activity activity) {
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}

	/** The angle to give setDisplayOrientation so that the preview stands upright. */
	public static int getDisplayOrientation(int degrees, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			int result = (info.orientation + degrees) % 360;
			return (360 - result) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	/** The rotation to write into a picture taken with the device turned by orientation. */
	public static int getPictureRotation(int cameraId, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
			return info.orientation;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (info.orientation - orientation + 360) % 360;
		}
		return (info.orientation + orientation) % 360;
	}

	/**
	 * The size of the given aspect ratio whose height is nearest the screen's short side; the
	 * nearest in height of any ratio when none has it.
	 */
	public static Size getOptimalPreviewSize(Activity activity, List<Size> sizes,
			double targetRatio) {
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int targetHeight = Math.min(dm.widthPixels, dm.heightPixels);
		Size optimal = null;
		double minDiff = Double.MAX_VALUE;
		for (Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
				continue;
			}
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimal = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}
		if (optimal == null) {
			for (Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimal = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimal;
	}

	/** A new JPEG's path in the camera folder, named after the time it was taken. */
	public static String createJpegPath(long dateTaken) {
		String title = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US)
				.format(new Date(dateTaken));
		return StorageUtil.DIRECTORY + "/" + title + ".jpg";
	}

	public static void broadcastNewPicture(Context context, Uri uri) {
		context.sendBroadcast(new Intent(android.hardware.Camera.ACTION_NEW_PICTURE, uri));
	}
}
