/*
 * Robolectric tests that drive the editing engine singleton through loading and fitting a picture,
 * drawing it, stamping with synthetic touches, cover and frame overlays, undo and redo, and saving
 * a JPEG that gets a media store row. Each test gets its own engine because setUp destroys any
 * earlier instance before getInstance and tearDown destroys it again. Pictures are solid colours
 * from Ui.solid, so each check reads single pixels.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import static com.ixtanex.hz.selfportrait.Ui.solid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.ixtanex.hz.selfportrait.editor.SimpleFrameFilter;
import com.ixtanex.hz.selfportrait.editor.SimpleFrameStamp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;

import host.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class EditEngineTest {
	private EditEngine engine;

	@Before
	public void setUp() {
		// Destroying first makes getInstance build a new engine, not one left over from an earlier
		// test.
		EditEngine.destroy();
		engine = EditEngine.getInstance();
	}

	@After
	public void tearDown() {
		EditEngine.destroy();
	}

	@Test
	public void aFrameOrStampWhoseFilesAreMissingIsLeftOut() throws Exception {
		// The frame and stamp both point at a folder that does not exist. The filter must return
		// null, and the stamp's draw must return without throwing; the test passes by not
		// throwing.
		SimpleFrameFilter frame = new SimpleFrameFilter(RuntimeEnvironment.getApplication(), "/missing/frame", true);
		frame.setInputBitmap(solid(40, 30, Color.RED));
		assertEquals(null, frame.generateOutputBitmap());
		new SimpleFrameStamp(RuntimeEnvironment.getApplication(), new org.json.JSONObject(
				"{\"pivotX\":0,\"pivotY\":0,\"size\":0.2,\"src\":\"s.png\",\"ref\":\"left_top\"}"),
				"/missing/frame", true).draw(new Canvas(solid(40, 30, Color.RED)), 40, 30);
	}

	@Test
	public void aLoadedPictureIsFittedToTheViewAndDrawn() {
		// A 200x100 picture in a 400x400 view fits at scale 2 to 400x200 and sits in the band
		// y=100..300. So (2,102) is red and (200,50), above the band, stays transparent.
		assertTrue(engine.loadImage(solid(200, 100, Color.RED)));
		engine.setDispViewSize(400, 400);
		Bitmap screen = solid(400, 400, Color.TRANSPARENT);
		engine.draw(new Canvas(screen));
		assertEquals(Color.RED, screen.getPixel(200, 200));
		assertEquals(Color.RED, screen.getPixel(2, 102));
		assertEquals(Color.TRANSPARENT, screen.getPixel(200, 50));
		float[] p = { 200, 200 };
		// Screen (200,200) maps back through the scale of 2 and the 100 pixel offset to picture
		// (100,50).
		engine.convertScreenPointToPicture(p);
		assertEquals(100f, p[0], 0.01f);
		assertEquals(50f, p[1], 0.01f);
	}

	@Test
	public void editBitmapAppliesResetsSavesAndRestores() {
		// apply writes into the same working bitmap rather than replacing it, which assertSame
		// checks. save and restore keep a snapshot (blue). setToOriginal shows red and then
		// returns to green without losing it. reset goes back to red.
		EditBitmap edit = new EditBitmap(solid(10, 10, Color.RED));
		Bitmap working = edit.getBitmap();
		edit.apply(solid(10, 10, Color.BLUE));
		assertSame(working, edit.getBitmap());
		assertEquals(Color.BLUE, working.getPixel(5, 5));
		edit.save();
		edit.apply(solid(10, 10, Color.GREEN));
		edit.setToOriginal(true);
		assertEquals(Color.RED, edit.getBitmap().getPixel(5, 5));
		edit.setToOriginal(false);
		assertEquals(Color.GREEN, edit.getBitmap().getPixel(5, 5));
		edit.restore();
		assertEquals(Color.BLUE, working.getPixel(5, 5));
		edit.reset();
		assertEquals(Color.RED, working.getPixel(5, 5));
	}

	/**
	 * Builds a single-pointer event whose down time and event time are equal, with no meta state.
	 */
	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		engine.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void aStampIsAddedMovedAndDeleted() {
		// Picture and view are both 200x200, so screen and picture coordinates match one to one.
		engine.loadImage(solid(200, 200, Color.WHITE));
		engine.setDispViewSize(200, 200);
		engine.setEditMode(SpliceEngineModes.STAMP);
		engine.addStamp(solid(40, 40, Color.RED));
		assertEquals(1, engine.getStampCount());
		Bitmap out = engine.saveToBitmap();
		assertEquals(Color.RED, out.getPixel(100, 100));
		assertEquals(Color.WHITE, out.getPixel(20, 20));

		// Touching the stamp at the centre and dragging 40 pixels up and left moves it, so (20,20)
		// turns red and (140,140) turns white.
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 80, 80);
		touch(MotionEvent.ACTION_MOVE, 60, 60);
		touch(MotionEvent.ACTION_UP, 60, 60);
		out = engine.saveToBitmap();
		assertEquals(Color.RED, out.getPixel(20, 20));
		assertEquals(Color.WHITE, out.getPixel(140, 140));

		// Removing the moved stamp brings the count back to 0 and clears its pixels.
		engine.removeStamp();
		assertEquals(0, engine.getStampCount());
		assertEquals(Color.WHITE, engine.saveToBitmap().getPixel(60, 60));
	}

	@Test
	public void coverAndFrameAreDrawnIntoTheSavedPicture() {
		engine.loadImage(solid(100, 100, Color.WHITE));
		engine.setDispViewSize(100, 100);
		Bitmap cover = solid(100, 100, Color.TRANSPARENT);
		new Canvas(cover).drawColor(Color.BLUE);
		// The cover is a 100x20 blue band, placed with ScaleToFit.START, so only the top rows turn
		// blue and (50,50) stays white.
		Bitmap band = Bitmap.createBitmap(cover, 0, 0, 100, 20);
		engine.setCover(band, Matrix.ScaleToFit.START);
		Bitmap frame = solid(100, 100, Color.TRANSPARENT);
		// The frame is transparent except for a green bottom row at y=99.
		for (int x = 0; x < 100; x++) {
			frame.setPixel(x, 99, Color.GREEN);
		}
		engine.setFrame(frame);
		assertTrue(engine.isModified());
		Bitmap out = engine.saveToBitmap();
		assertEquals(Color.BLUE, out.getPixel(50, 10));
		assertEquals(Color.WHITE, out.getPixel(50, 50));
		assertEquals(Color.GREEN, out.getPixel(50, 99));

		// reset drops the cover and frame and clears the modified flag.
		engine.reset();
		assertFalse(engine.isModified());
		assertEquals(Color.WHITE, engine.saveToBitmap().getPixel(50, 50));
	}

	@Test
	public void historyUndoesAndRedoes() {
		// The history is a singleton outside the engine, so it is cleared here. Each undo steps
		// back one entry (blue to green to red). Adding yellow after a redo discards the blue
		// entry that could have been redone.
		EditorHistory history = EditorHistory.getInstance();
		history.clear();
		history.addHistory(solid(4, 4, Color.RED));
		history.addHistory(solid(4, 4, Color.GREEN));
		history.addHistory(solid(4, 4, Color.BLUE));
		assertEquals(Color.GREEN, history.undo().getPixel(1, 1));
		assertEquals(Color.RED, history.undo().getPixel(1, 1));
		assertFalse(history.canUndo());
		assertEquals(Color.GREEN, history.redo().getPixel(1, 1));
		history.addHistory(solid(4, 4, Color.YELLOW));
		assertFalse(history.canRedo());
		assertEquals(Color.GREEN, history.undo().getPixel(1, 1));
	}

	@Test
	public void saveToUriWritesAJpegAndAMediaStoreRow() throws Exception {
		// The media store is backed by a test provider, and the storage folder must exist before
		// the JPEG is written.
		MediaStoreProvider.register();
		new java.io.File(com.ixtanex.hz.selfportrait.util.StorageUtil.DIRECTORY).mkdirs();
		engine.loadImage(solid(64, 48, Color.RED));
		engine.setDispViewSize(64, 48);
		Uri uri = engine.saveToUri();
		assertNotNull(uri);
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_data" }, null, null,
				null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		byte[] head = new byte[2];
		try (FileInputStream in = new FileInputStream(c.getString(0))) {
			in.read(head);
		}
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the saved file is a JPEG.
		assertEquals((byte) 0xFF, head[0]);
		assertEquals((byte) 0xD8, head[1]);
	}

	/** The engine's stamp mode. */
	private static class SpliceEngineModes {
		static final int STAMP = EditEngine.EDIT_MODE_STAMP;
	}
}
