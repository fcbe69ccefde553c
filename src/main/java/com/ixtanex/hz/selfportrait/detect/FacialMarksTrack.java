package com.ixtanex.hz.selfportrait.detect;

import android.graphics.Bitmap;

/**
 * Finds the marks of faces already found: points along the edge of the skin in each face box
 * (marks) and the darkest point of each eye box, the pupil (eyeMarks).
 */
public class FacialMarksTrack {
	private boolean mInitialized = false;

	private static native int[] nativeOutline(Bitmap bmp, int left, int top, int right, int bottom);

	private static native int[] nativePupils(Bitmap bmp, int[] eyeBoxes);

	public void initialize() {
		mInitialized = true;
	}

	public void uninitialize() {
		mInitialized = false;
	}

	/** Fills the marks of each face in place; true when there were faces to mark. */
	public boolean dectectFeatures(Bitmap bmp, FaceInfo[] faces) {
		if (!mInitialized || bmp == null || faces == null) {
			return false;
		}
		for (FaceInfo face : faces) {
			face.marks = nativeOutline(bmp, face.face.left, face.face.top, face.face.right,
					face.face.bottom);
			face.eyeMarks = nativePupils(bmp, new int[] { face.eye1.left, face.eye1.top,
					face.eye1.right, face.eye1.bottom, face.eye2.left, face.eye2.top,
					face.eye2.right, face.eye2.bottom });
		}
		return faces.length > 0;
	}
}
