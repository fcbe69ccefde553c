/*
 * Checks the makeup engine on a drawn portrait, and checks how a style level expands into
 * features. change sums the per-channel colour difference of two bitmaps over a rectangle, so 0
 * means the area is identical. withFeature applies one feature at a given intensity to the working
 * bitmap and returns a copy of the result, which the tests compare with the source and with each
 * other.
 */
package com.ixtanex.hz.selfportrait.makeup.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ixtanex.hz.selfportrait.detect.FaceFindingTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MakeupEngineTest {

	/**
	 * Adds the absolute red, green and blue differences of each pixel in r, up to 765 per pixel,
	 * in a long so a large area does not overflow.
	 */
	private static long change(Bitmap a, Bitmap b, Rect r) {
		long sum = 0;
		for (int y = r.top; y < r.bottom; y++) {
			for (int x = r.left; x < r.right; x++) {
				int p = a.getPixel(x, y), q = b.getPixel(x, y);
				sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
						+ Math.abs(Color.blue(p) - Color.blue(q));
			}
		}
		return sum;
	}

	/**
	 * ManageImgae works on work in place, so the result is copied to an immutable bitmap that
	 * later calls cannot change.
	 */
	private static Bitmap withFeature(Bitmap source, Bitmap work, int type, int intensity) {
		FeatureInfo f = new FeatureInfo(type);
		f.setIntensity(intensity);
		MakeupEngine.ManageImgae(work, f);
		return work.copy(Bitmap.Config.ARGB_8888, false);
	}

	@Test
	public void effectsGrowWithIntensityAndRenderFromTheSource() {
		Rect face = new Rect(120, 100, 280, 320);
		Bitmap source = FaceFindingTest.portrait(400, 500, new RectF(face));
		Paint dark = new Paint();
		dark.setColor(Color.rgb(30, 20, 20));
		// Two dark dots mark the eye points passed below, at (160, 150) and (240, 150), both
		// inside the face box.
		new Canvas(source).drawCircle(160, 150, 8, dark);
		new Canvas(source).drawCircle(240, 150, 8, dark);
		Bitmap work = source.copy(Bitmap.Config.ARGB_8888, true);
		MakeupEngine.Init_Lib();
		MakeupEngine.ResetParameter();
		MakeupEngine.ReplaceImage(work, new int[] { 1 }, new Rect[] { face },
				new Point[] { new Point(160, 150), new Point(240, 150) },
				new Point[] { new Point(200, 260) }, null, null, false);

		for (int type : new int[] { 2, 4, 5 }) {
			MakeupEngine.ResetParameter();
			Bitmap weak = withFeature(source, work, type, 20);
			Bitmap strong = withFeature(source, work, type, 80);
			// A stronger effect must change the face more, and a second run at 80 must match the
			// first exactly, so repeated runs do not stack.
			assertTrue("type " + type, change(source, strong, face) > change(source, weak, face));
			Bitmap again = withFeature(source, work, type, 80);
			assertEquals("type " + type, 0, change(strong, again, face));
		}
		MakeupEngine.ResetParameter();
		// At intensity 0 the face is left as it was, and even at 100 the band from y 0 to 90,
		// above the face box at 100, does not change.
		assertEquals(0, change(source, withFeature(source, work, 2, 0), face));
		// outside the face nothing moves
		assertEquals(0, change(source, withFeature(source, work, 2, 100), new Rect(0, 0, 400, 90)));
	}

	@Test
	public void aLevelExpandsIntoItsEffects() {
		StyleInfo face = new StyleInfo(2, false);
		StyleInfo whole = new StyleInfo(2, true);
		StyleInfo stronger = new StyleInfo(4, false);
		// A face-only style holds more features than a whole-picture style, whose features are
		// only of types 2 and 3. Level 4 gives its first feature a higher intensity than level 2,
		// and level -1 gives none.
		assertTrue(face.mFeaturelist.size() > whole.mFeaturelist.size());
		for (FeatureInfo f : whole.mFeaturelist) {
			assertTrue(f.type == 2 || f.type == 3);
		}
		assertTrue(stronger.mFeaturelist.get(0).GetIntensity() > face.mFeaturelist.get(0)
				.GetIntensity());
		assertEquals(0, new StyleInfo(-1, false).mFeaturelist.size());
	}
}
