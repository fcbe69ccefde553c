/*
 * Checks helper code under Robolectric: a background job behind a progress dialog, subsampled
 * bitmap decoding, trimming to the opaque pixels, saving a turned picture through the media
 * provider, and replacing backslash-u escapes. Each test builds its own inputs, in memory or in
 * temp files.
 */
package com.ixtanex.hz.selfportrait.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void backgroundJobRunsOffTheUiThreadThenDismissesItsDialog() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-slot array lets the anonymous Runnable record its thread; the latch's countDown
		// and await order that write before the read in assertNotSame.
		final Thread[] ran = new Thread[1];
		final CountDownLatch done = new CountDownLatch(1);
		Util.startBackgroundJob(activity, "title", "wait", new Runnable() {
			public void run() {
				ran[0] = Thread.currentThread();
				done.countDown();
			}
		}, new Handler(Looper.getMainLooper()));
		ProgressDialog dialog = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertNotSame(Looper.getMainLooper().getThread(), ran[0]);
		// Polls for up to 50 rounds of 20 ms, idling the main looper each round so that a
		// dismissal posted through the handler gets to run.
		for (int i = 0; i < 50 && dialog.isShowing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(dialog.isShowing());
	}

	private static byte[] png(int w, int h) {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void decodersSubsampleToTheBoundsAndRefuseBadInput() throws Exception {
		// 800 x 600 into 200 x 200: the expected width of 200 is a quarter of the source, which
		// also puts the height at 150.
		Bitmap bmp = BitmapUtil.getBitmap(png(800, 600), 200, 200);
		assertTrue(bmp.getWidth() <= 200 && bmp.getHeight() <= 200);
		assertEquals(200, bmp.getWidth());
		assertTrue(bmp.isMutable());

		File file = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(png(300, 100));
		}
		// 300 x 100 fits 1024 x 1024 whole; in 200 x 200 the expected 150 is half the width,
		// because 300 does not fit.
		assertEquals(300, BitmapUtil.getBitmap(file.getPath(), 1024, 1024).getWidth());
		assertEquals(150, BitmapUtil.getBitmap(file.getPath(), 200, 200).getWidth());

		assertNull(BitmapUtil.getBitmap(new byte[] { 1, 2, 3 }, 100, 100));
		assertNull(BitmapUtil.getBitmap("/no/such/file.jpg", 100, 100));
	}

	@Test
	public void trimKeepsTheBoxAroundOpaquePixels() {
		// Blue fills x 10..39 and y 20..49; the box has exclusive right and bottom edges, hence
		// Rect(10, 20, 40, 50) and a trimmed width of 30.
		Bitmap bmp = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.TRANSPARENT);
		for (int y = 20; y < 50; y++) {
			for (int x = 10; x < 40; x++) {
				bmp.setPixel(x, y, Color.BLUE);
			}
		}
		Rect box = new Rect();
		Bitmap trimmed = BitmapUtil.trimBitmap(bmp, box);
		assertEquals(new Rect(10, 20, 40, 50), box);
		assertEquals(30, trimmed.getWidth());

		// A new bitmap is fully transparent, so nothing is kept and the result is null; a null box
		// is accepted here.
		Bitmap empty = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		assertNull(BitmapUtil.trimBitmap(empty, null));
	}

	@Test
	public void aPictureSavedTurnedRecordsTheTurnAsItsExifCode() throws Exception {
		// addImage writes to the MediaStore, so the provider is registered first; the default of 0
		// makes a missing orientation tag fail the assertion.
		host.MediaStoreProvider.register();
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
		StorageUtil.addImage(RuntimeEnvironment.getApplication().getContentResolver(), file.getPath(),
				0L, null, 90, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
		assertEquals(android.media.ExifInterface.ORIENTATION_ROTATE_90, new android.media.ExifInterface(file.getPath())
				.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, 0));
	}

	@Test
	public void decodeUnicodeTurnsEscapesIntoCharacters() {
		assertEquals("Frame \u76f8\u6846!", Util.decodeUnicode("Frame \\u76f8\\u6846!"));
		// A backslash-u followed by non-hex characters stays as written.
		assertEquals("a\\uZZ", Util.decodeUnicode("a\\uZZ"));
	}
}
