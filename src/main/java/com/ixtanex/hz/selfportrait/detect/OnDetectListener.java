package com.ixtanex.hz.selfportrait.detect;

import android.graphics.Rect;

/**
 * What DetectEngine finds in the preview, in the coordinates of the view it is shown in. An empty
 * or null array means none was found.
 */
public interface OnDetectListener {
	void onDetectFace(Rect[] faces);

	void onDetectGesture(Rect[] gestures);

	void onDetectSmile(Rect[] faces);

	/** volumn is the sound level from 0 to 1, measured over interval milliseconds. */
	void onDetectSound(float volumn, int interval);
}
