/*
 * Checks that a bitmap disk cache keyed by file path hands back what was stored and returns null
 * for a key it never stored. It then checks that, when the same directory is reopened with a
 * smaller size limit, a put evicts the entry read least recently.
 */
package com.ixtanex.hz.selfportrait.gallery;

import static com.ixtanex.hz.selfportrait.Ui.solid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DiskLruCacheTest {

	@Test
	public void putThenGetAndTheOldestGoesPastTheSize() {
		Context context = RuntimeEnvironment.getApplication();
		File dir = DiskLruCache.getDiskCacheDir(context, "test");
		DiskLruCache cache = DiskLruCache.openCache(context, dir, 1000);
		cache.setCompressParams(Bitmap.CompressFormat.PNG, 100);

		cache.put("/sdcard/DCIM/a.jpg", solid(64, 64, Color.GREEN));
		assertEquals(Color.GREEN, cache.get("/sdcard/DCIM/a.jpg").getPixel(5, 5));
		assertNull(cache.get("/sdcard/DCIM/b.jpg"));

		// The length of the first file in the directory sets the new limit at two and a half
		// entries, so a third put must evict one. For example, a 700-byte file gives 700 * 2 + 350
		// = 1750.
		long one = new File(dir.listFiles()[0].getPath()).length();
		DiskLruCache small = DiskLruCache.openCache(context, dir, one * 2 + one / 2);
		small.setCompressParams(Bitmap.CompressFormat.PNG, 100);
		small.put("/sdcard/DCIM/b.jpg", solid(64, 64, Color.RED));
		// Reading a again makes b the entry read least recently, so the put of c drops b and keeps
		// a.
		small.get("/sdcard/DCIM/a.jpg");
		small.put("/sdcard/DCIM/c.jpg", solid(64, 64, Color.BLUE));
		assertNotNull(small.get("/sdcard/DCIM/a.jpg"));
		assertNull(small.get("/sdcard/DCIM/b.jpg"));
		assertNotNull(small.get("/sdcard/DCIM/c.jpg"));
	}
}
