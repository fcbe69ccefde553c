/*
 * Checks the splice layout tables and the stamp engine without any screen. For 2 to 9 pictures,
 * the styles that ModeItemAdapter offers must match SpliceIndexUtil's polygons and limit boxes. A
 * stamp on the SpliceEngine singleton must move, scale and turn with touches, as read from the
 * saved bitmap. tearDown destroys the singleton after each test.
 */
package com.ixtanex.hz.selfportrait.splice;

import static com.ixtanex.hz.selfportrait.Ui.solid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixtanex.hz.selfportrait.Ui;
import com.ixtanex.hz.selfportrait.splice.free.detect.SpliceEngine;
import com.ixtanex.hz.selfportrait.splice.mode.ModeItemAdapter;
import com.ixtanex.hz.selfportrait.splice.mode.SpliceIndexUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplicePartsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		SpliceEngine.destroy();
	}

	@Test
	public void eachCountHasAStylePerThumbnailAndItsCellsLieInTheView() {
		ModeItemAdapter adapter = new ModeItemAdapter(context);
		for (int n = 2; n <= 9; n++) {
			adapter.initData(n, false);
			float[][][] polygons = SpliceIndexUtil.getRes(n);
			float[][][] limits = SpliceIndexUtil.getLimitRes(n);
			assertEquals("count " + n, adapter.getCount(), polygons.length);
			assertEquals(polygons.length, limits.length);
			// Each limit box is {left, top, right, bottom} as fractions of the view, so it must
			// lie in 0..1 with left < right and top < bottom; for example, {0, 0, 0.5, 1} is the
			// left half.
			for (int s = 0; s < limits.length; s++) {
				// A style may hold more boxes than pictures; only the first n are checked.
				assertTrue(limits[s].length >= n);
				for (int c = 0; c < n; c++) {
					float[] l = limits[s][c];
					assertTrue(Arrays.toString(l), 0 <= l[0] && l[0] < l[2] && l[2] <= 1 && 0 <= l[1] && l[1] < l[3] && l[3] <= 1);
					// Polygons are flat x, y pairs, hence the step of 2; every vertex must lie
					// inside its cell's box.
					for (int v = 0; v < polygons[s][c].length; v += 2) {
						assertTrue(polygons[s][c][v] >= l[0] && polygons[s][c][v] <= l[2]);
						assertTrue(polygons[s][c][v + 1] >= l[1] && polygons[s][c][v + 1] <= l[3]);
					}
				}
			}
		}
		// Called with (0, true), the adapter's count must equal the number of files under
		// frame_style/real in the assets.
		adapter.initData(0, true);
		int thumbnails = adapter.getCount();
		assertTrue(thumbnails > 0);
		try {
			assertEquals(thumbnails, context.getAssets().list("frame_style/real").length);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aStampMovesScalesAndTurnsInTheSavedPicture() {
		SpliceEngine engine = SpliceEngine.getInstance();
		// The picture and the view are both 600 x 800, so touch points and saved pixels share
		// coordinates.
		engine.loadImage(solid(600, 800, Color.WHITE));
		engine.setDispViewSize(600, 800);
		engine.setEditMode(SpliceEngine.EDIT_MODE_STAMP);
		engine.addStamp(solid(100, 100, Color.RED), new RectF(100, 100, 200, 200), 0);
		Bitmap out = engine.saveToBitmap();
		assertEquals(Color.RED, out.getPixel(150, 150));
		assertEquals(Color.WHITE, out.getPixel(250, 250));

		long down = SystemClock.uptimeMillis();
		// Dragging from the stamp's centre by (100, 100) moves it to 200..300 on both axes, so
		// (150, 150) turns white while (210, 210) and (290, 290) are red.
		engine.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 150, 150, 0));
		engine.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 250, 250, 0));
		engine.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 250, 250, 0));
		out = engine.saveToBitmap();
		assertEquals(Color.WHITE, out.getPixel(150, 150));
		assertEquals(Color.RED, out.getPixel(210, 210));
		assertEquals(Color.RED, out.getPixel(290, 290));

		// Two fingers 100 apart across the centre (250, 250) spread to 200 apart along the
		// diagonal: twice the size, turned by 45 degrees.
		down = SystemClock.uptimeMillis();
		// d = 100 / sqrt 2, about 70.7, so fingers at (179.3, 179.3) and (320.7, 320.7) are 200
		// apart on the diagonal through (250, 250).
		float d = (float) (100 / Math.sqrt(2));
		engine.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 250, 0));
		engine.dispatchTouchEvent(Ui.twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 250, 300, 250));
		engine.dispatchTouchEvent(Ui.twoFingers(down, MotionEvent.ACTION_MOVE, 250 - d, 250 - d, 250 + d, 250 + d));
		engine.dispatchTouchEvent(Ui.twoFingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250 - d, 250 - d, 250 + d, 250 + d));
		engine.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 250 - d, 250 - d, 0));
		out = engine.saveToBitmap();
		// The corners of the 200 x 200 square now point up, right, down and left, 141 from the centre.
		assertEquals(Color.RED, out.getPixel(250, 115));
		// The corners lie at (250, 109) and (391, 250), so (250, 115) and (385, 250) are inside.
		// (250, 100) is 150 out, and (165, 165) has |dx| + |dy| = 170 > 141, so both are white.
		assertEquals(Color.RED, out.getPixel(385, 250));
		assertEquals(Color.WHITE, out.getPixel(250, 100));
		assertEquals(Color.WHITE, out.getPixel(165, 165));
	}
}
