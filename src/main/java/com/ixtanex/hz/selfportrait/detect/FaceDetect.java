package com.ixtanex.hz.selfportrait.detect;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * Finds faces in a picture: the native finder gives the boxes of the largest skin-coloured
 * regions, largest first; the eyes and mouth are placed in proportion to each box, and the hair
 * beside and above it where the picture is not the wall.
 */
public class FaceDetect {
	private boolean mInitialized = false;

	private static native int[] nativeFindFaces(Bitmap bmp);

	public void initialize() {
		mInitialized = true;
	}

	public void uninitialize() {
		mInitialized = false;
	}

	/** The faces found, largest first, or null when there is none. */
	public FaceInfo[] dectectFeatures(Bitmap bmp) {
		if (!mInitialized || bmp == null) {
			return null;
		}
		int[] boxes = nativeFindFaces(bmp);
		if (boxes == null || boxes.length < 4) {
			return null;
		}
		FaceInfo[] faces = new FaceInfo[boxes.length / 4];
		for (int i = 0; i < faces.length; i++) {
			faces[i] = fromBox(new Rect(boxes[i * 4], boxes[i * 4 + 1], boxes[i * 4 + 2],
					boxes[i * 4 + 3]), bmp.getWidth());
			for (Rect hair : faces[i].hair) {
				hairOnly(bmp, hair, faces[i].face);
			}
		}
		return faces;
	}

	/**
	 * Shrinks a hair box to its pixels that are not of the wall (the colours of the picture's
	 * corners); a box all on the wall shrinks to the face's middle point.
	 */
	private static void hairOnly(Bitmap bmp, Rect box, Rect face) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] wall = { bmp.getPixel(0, 0), bmp.getPixel(w - 1, 0), bmp.getPixel(0, h - 1),
				bmp.getPixel(w - 1, h - 1) };
		Rect hair = new Rect();
		for (int y = box.top; y < Math.min(box.bottom, h); y++) {
			for (int x = box.left; x < box.right; x++) {
				int c = bmp.getPixel(x, y);
				boolean onWall = false;
				for (int k : wall) {
					onWall |= Math.abs(Color.red(c) - Color.red(k)) + Math.abs(Color.green(c) - Color.green(k))
							+ Math.abs(Color.blue(c) - Color.blue(k)) < 60;
				}
				if (!onWall) {
					hair.union(x, y, x + 1, y + 1);
				}
			}
		}
		if (hair.isEmpty()) {
			hair.set(face.centerX(), face.centerY(), face.centerX(), face.centerY());
		}
		box.set(hair);
	}

	/**
	 * The eyes sit a quarter of the width in from each side, 9/40 of the height down; the mouth
	 * half the height below them, as makeupsdk.Makeup.setFace lays a face out.
	 */
	public static FaceInfo fromBox(Rect box, int imageWidth) {
		FaceInfo face = new FaceInfo();
		int w = box.width();
		int h = box.height();
		face.face = box;
		int eyeY = box.top + 9 * h / 40;
		int mouthY = eyeY + h / 2;
		int eyeW = 6 * w / 20;
		int eyeH = 5 * h / 20;
		face.eye1 = centred(box.left + w / 4, eyeY, eyeW, eyeH);
		face.eye2 = centred(box.left + 3 * w / 4, eyeY, eyeW, eyeH);
		face.mouth = centred(box.centerX(), mouthY, w / 2, h / 4);
		int hairH = h / 4;
		face.hair = new Rect[] {
				new Rect(box.left, Math.max(0, box.top - hairH), box.right, box.top),
				new Rect(Math.max(0, box.left - w / 8), box.top, box.left, box.top + h / 2),
				new Rect(box.right, box.top, Math.min(imageWidth, box.right + w / 8),
						box.top + h / 2) };
		return face;
	}

	private static Rect centred(int x, int y, int w, int h) {
		return new Rect(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
	}
}
