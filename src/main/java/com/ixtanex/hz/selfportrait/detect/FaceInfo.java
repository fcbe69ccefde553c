package com.ixtanex.hz.selfportrait.detect;

import android.graphics.Rect;

/**
 * A face in image pixels: its box, the eyes and mouth, three boxes of hair above and beside it,
 * and the marks that FacialMarksTrack finds (x,y pairs along the face's outline, and the pupils).
 */
public class FaceInfo {
	public Rect face;
	public Rect eye1;
	public Rect eye2;
	public Rect mouth;
	public Rect[] hair;
	public int[] marks;
	public int[] eyeMarks;
}
