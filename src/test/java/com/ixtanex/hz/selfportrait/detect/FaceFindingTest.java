/*
 * Tests face finding on synthetic pictures: a skin-coloured oval on blue stands in for a face.
 * FaceDetect must find the oval with eyes and mouth inside it, FacialMarksTrack must place its
 * marks on the face, and a plain picture must give null. DetectEngine is fed NV21 preview frames
 * made by nv21() and must report faces scaled to its display size and, once white teeth are drawn,
 * a smile. portrait(), nv21() and SKIN are public so the camera and editor tests build their
 * frames the same way.
 */
package com.ixtanex.hz.selfportrait.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FaceFindingTest {
	/**
	 * Public so other tests can draw hands and compare pixels with the same skin colour.
	 */
	public static final int SKIN = Color.rgb(224, 172, 140);
	private static final int BACKGROUND = Color.rgb(40, 80, 160);

	/** A skin-coloured oval on a plain blue background. */
	public static Bitmap portrait(int w, int h, RectF oval) {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(BACKGROUND);
		Paint paint = new Paint();
		paint.setColor(SKIN);
		new Canvas(bmp).drawOval(oval, paint);
		return bmp;
	}

	/**
	 * Counts a feature as inside when its centre lies in the outer rectangle, even if its edges do
	 * not.
	 */
	private static boolean inside(Rect outer, Rect inner) {
		return outer.contains(inner.centerX(), inner.centerY());
	}

	@Test
	public void theSkinOvalIsTheFaceWithEyesAndMouthInside() {
		Bitmap bmp = portrait(400, 500, new RectF(120, 100, 280, 320));
		FaceDetect fd = new FaceDetect();
		fd.initialize();
		FaceInfo[] faces = fd.dectectFeatures(bmp);
		fd.uninitialize();

		assertEquals(1, faces.length);
		Rect face = faces[0].face;
		// The found face may differ from the drawn oval by up to 4 px on each side.
		assertTrue(face.toString(), Math.abs(face.left - 120) <= 4 && Math.abs(face.right - 280) <= 4);
		assertTrue(face.toString(), Math.abs(face.top - 100) <= 4 && Math.abs(face.bottom - 320) <= 4);
		// The eyes are returned left to right and the mouth sits lower than the first eye.
		assertTrue(inside(face, faces[0].eye1) && inside(face, faces[0].eye2));
		assertTrue(faces[0].eye1.centerX() < faces[0].eye2.centerX());
		assertTrue(inside(face, faces[0].mouth));
		assertTrue(faces[0].mouth.centerY() > faces[0].eye1.centerY());

		// marks holds x, y pairs, so at least 20 values means at least 10 points, and each point
		// must land inside the face on a non-background pixel.
		FacialMarksTrack marks = new FacialMarksTrack();
		marks.initialize();
		marks.dectectFeatures(bmp, faces);
		marks.uninitialize();
		assertTrue(faces[0].marks.length >= 20);
		for (int i = 0; i < faces[0].marks.length; i += 2) {
			assertTrue(face.contains(faces[0].marks[i], faces[0].marks[i + 1]));
			assertTrue(bmp.getPixel(faces[0].marks[i], faces[0].marks[i + 1]) != BACKGROUND);
		}

		Bitmap plain = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		plain.eraseColor(Color.rgb(40, 80, 160));
		// The detector is initialized again because it was uninitialized above.
		fd.initialize();
		assertNull(fd.dectectFeatures(plain));
	}

	/** An NV21 frame of the picture, as the camera gives its preview. */
	public static byte[] nv21(Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		byte[] out = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = bmp.getPixel(x, y);
				int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
				out[y * w + x] = (byte) ((77 * r + 150 * g + 29 * b) >> 8);
				if (y % 2 == 0 && x % 2 == 0) {
					int i = w * h + (y / 2) * w + x;
					out[i] = (byte) (128 + ((128 * r - 107 * g - 21 * b) >> 8));
					out[i + 1] = (byte) (128 + ((-43 * r - 85 * g + 128 * b) >> 8));
				}
			}
		}
		return out;
	}

	/**
	 * The frame is 160 x 120 and the display 320 x 240, so reported faces are scaled by 2. The
	 * latch counts smile callbacks: the first loop waits for the first one before the teeth are
	 * drawn, and await waits for the second.
	 */
	@Test
	public void previewFramesGiveFacesInViewCoordinatesAndSmiles() throws Exception {
		final List<String> seen = new ArrayList<String>();
		final List<Rect> found = new ArrayList<Rect>();
		final CountDownLatch done = new CountDownLatch(2);
		DetectEngine engine = new DetectEngine();
		engine.setDisplaySize(320, 240);
		engine.setDisplayOritation(0);
		engine.setDetectType(3);
		engine.setFrameCallbackExternal(true);
		engine.addOnDetectListener(new OnDetectListener() {
			public void onDetectFace(Rect[] faces) {
				seen.add("face " + faces.length);
				found.add(faces.length > 0 ? faces[0] : null);
			}

			public void onDetectGesture(Rect[] gestures) {
			}

			public void onDetectSmile(Rect[] faces) {
				seen.add("smile " + faces.length);
				done.countDown();
			}

			public void onDetectSound(float volumn, int interval) {
			}
		});
		// The engine reads the preview size from AppConfig, so it is set before detection starts.
		com.ixtanex.hz.selfportrait.AppConfig.getInstance().previewWidth = 160;
		com.ixtanex.hz.selfportrait.AppConfig.getInstance().previewHeight = 120;
		engine.startDetect(null);

		Bitmap face = portrait(160, 120, new RectF(40, 20, 120, 110));
		engine.onPreviewFrame(nv21(face), null);
		while (done.getCount() == 2) {
			Thread.sleep(10);
		}
		Paint teeth = new Paint();
		teeth.setColor(Color.WHITE);
		// The white bar, 64–96 x 82–94, lies in the lower part of the oval where a mouth would be.
		new Canvas(face).drawRect(64, 82, 96, 94, teeth);
		engine.onPreviewFrame(nv21(face), null);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		engine.destroy();

		// the oval spans 40..120 x 20..110 of the 160 x 120 frame; the view is twice as large
		Rect f = found.get(0);
		assertTrue(f.toShortString(), Math.abs(f.left - 80) <= 4 && Math.abs(f.right - 240) <= 4
				&& Math.abs(f.top - 40) <= 4 && Math.abs(f.bottom - 220) <= 4);
		// Each frame reports a face and then a smile, so the second frame's smile is entry 3.
		assertEquals("face 1", seen.get(0));
		assertEquals("smile 0", seen.get(1));
		assertEquals("smile 1", seen.get(3));
	}
}
