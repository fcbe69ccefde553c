/*
 * Exercises the frame composer, which sets a saved cut-out over a background picture. open()
 * writes a red-rectangle cut-out, starts the composer with its path and placement, and waits until
 * the thumbnail list has filled and the red figure shows at the centre. Pixel checks then read the
 * bitmap that SpliceEngine renders for the current composition. The tests cover category
 * backgrounds, dragging and pinching the figure, the gamma slider, a background picked from the
 * gallery, reloading after a download, and confirm leading either to sharing or back to WeChat.
 * tearDown resets the AppConfig flags these tests set and destroys the SpliceEngine instance, so
 * no composition carries over between tests.
 */
package com.ixtanex.hz.selfportrait.magicstick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.MainActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.Ui;
import com.ixtanex.hz.selfportrait.gallery.Defaultgallery;
import com.ixtanex.hz.selfportrait.material.MaterialCategoryActivity;
import com.ixtanex.hz.selfportrait.splice.free.detect.SpliceEngine;
import com.ixtanex.smartcut.HistoryDataSource;
import com.ixvovo.ucomm.sns.ShareActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MagicStickFrameTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		// the first start unpacks the bundled backgrounds
		MainActivity home = Ui.home();
		home.findViewById(R.id.home_splice).performClick();
		// The intent home started is taken off the queue, and home is finished so it does not stay
		// open during the test.
		shadowOf(home).getNextStartedActivity();
		home.finish();
	}

	@After
	public void tearDown() {
		AppConfig.getInstance().mIsFromWx = false;
		AppConfig.getInstance().mToDestroy = false;
		// Ui.settle runs pending work before SpliceEngine.destroy, so nothing queued uses the
		// engine after it is gone.
		Ui.settle();
		SpliceEngine.destroy();
	}

	/** The composer as the cut-out editor opens it: a red figure cut out of a 300 x 400 photo. */
	private static MagicStickFrameActivity open() throws Exception {
		// The history directory may not exist on a fresh device, and the FileOutputStream below
		// would fail without it.
		new File(HistoryDataSource.RES_PATH).mkdirs();
		String path = HistoryDataSource.RES_PATH + "/figure.png";
		// The 120 x 200 cut-out is transparent except for a red rectangle inset 10 pixels on each
		// side.
		Bitmap cut = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
		Paint red = new Paint();
		red.setColor(Color.RED);
		new Canvas(cut).drawRect(10, 10, 110, 190, red);
		try (FileOutputStream out = new FileOutputStream(path)) {
			cut.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagicStickFrameActivity.class);
		intent.putExtra("bitmap_resoure", path);
		// The placement spans 0.3 to 0.7 across and 0.25 to 0.75 down, so the centre of the
		// rendered picture falls inside the figure.
		intent.putExtra("pos", new RectF(0.3f, 0.25f, 0.7f, 0.75f));
		MagicStickFrameActivity frame = Robolectric.buildActivity(MagicStickFrameActivity.class, intent).setup().get();
		// More than one child means the list holds at least one background besides its first
		// entry, which opens the category screen.
		Ui.waitUntil(() -> ((ViewGroup) frame.findViewById(R.id.mosaic_thumb_list)).getChildCount() > 1
				&& Ui.near(Color.RED, centre()));
		return frame;
	}

	private static Bitmap picture() {
		// Renders the current composition to a new bitmap through the shared engine.
		return SpliceEngine.getInstance().saveToBitmap();
	}

	private static int centre() {
		Bitmap shot = picture();
		return shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2);
	}

	private static int top() {
		Bitmap shot = picture();
		// Samples at one eighth of the height, above the figure, which starts at 0.25, so the
		// pixel shows the background alone.
		return shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 8);
	}

	private static int background(String item) {
		// Reads a bundled background's image at the same relative point as top(), for comparison
		// with the rendered picture.
		Bitmap bmp = BitmapFactory.decodeFile(AppConfig.RES_PATH + "/res/" + item + "/image.jpg");
		return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 8);
	}

	@Test
	public void eachCategoryListsItsBackgroundsAndThePickShowsTheCutOutOnIt() throws Exception {
		MagicStickFrameActivity frame = open();
		// The two bundled backgrounds must differ at that point, or a switch between them could
		// not be seen.
		assertNotEquals(background("bundled_weather_1"), background("bundled_fashion_1"));
		// The weather background is the one shown first, before any category is picked.
		assertTrue(Ui.near(background("bundled_weather_1"), top()));
		frame.findViewById(R.id.frame_rl_popular).performClick();
		Ui.waitUntil(() -> Ui.near(background("bundled_fashion_1"), top()) && Ui.near(Color.RED, centre()));
		// The popular tab holds the first entry plus its single bundled background.
		assertEquals(2, ((ViewGroup) frame.findViewById(R.id.mosaic_thumb_list)).getChildCount());
	}

	private static int reds(Bitmap shot) {
		// Counts red samples on every second column of the middle row, so a wider figure gives a
		// larger count.
		int count = 0;
		for (int x = 0; x < shot.getWidth(); x += 2) {
			count += Ui.near(Color.RED, shot.getPixel(x, shot.getHeight() / 2)) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void theCutOutMovesAndScalesOnTheBackground() throws Exception {
		MagicStickFrameActivity frame = open();
		View view = Ui.findAll(frame.findViewById(R.id.frame_rl), MagicStickFrameView.class).get(0);
		float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
		int wide = reds(picture());
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
		// The drag moves right by a quarter of the view's width and keeps the same height.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, cx + view.getWidth() / 4f, cy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, cx + view.getWidth() / 4f, cy, 0));
		Bitmap moved = picture();
		// the figure spanned the middle two fifths; now it reaches three quarters across
		assertTrue(Ui.near(Color.RED, moved.getPixel(moved.getWidth() * 3 / 4, moved.getHeight() / 2)));

		// mx is where the centre of the figure lies after the drag, so the pinch lands on it.
		float mx = cx + view.getWidth() / 4f;
		t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, mx - 10, cy, 0));
		// The pointer index 1 is packed into the action by shifting it by
		// ACTION_POINTER_INDEX_SHIFT. The fingers start 20 pixels apart and close to 10, halving
		// the distance, which should shrink the figure.
		view.dispatchTouchEvent(Ui.twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), mx - 10, cy, mx + 10, cy));
		view.dispatchTouchEvent(Ui.twoFingers(t, MotionEvent.ACTION_MOVE, mx - 5, cy, mx + 5, cy));
		view.dispatchTouchEvent(Ui.twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), mx - 5, cy, mx + 5, cy));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, mx - 5, cy, 0));
		// wide was counted before the drag, and the pinched figure must cover fewer red samples on
		// the middle row than that.
		assertTrue(reds(picture()) < wide);
	}

	@Test
	public void theGammaSliderChangesThePicture() throws Exception {
		MagicStickFrameActivity frame = open();
		Bitmap shot = picture();
		int red = shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2);
		assertTrue(Ui.near(Color.RED, red));
		// down to the bottom: the figure darkens to half
		View seek = frame.findViewById(R.id.gamma_trim_seek);
		long t = SystemClock.uptimeMillis();
		// The touch lands one pixel above the bottom edge of the slider. The red channel must then
		// fall by more than 60, and the failure message shows the darker pixel in hex.
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, seek.getHeight() - 1, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, seek.getHeight() - 1, 0));
		shot = picture();
		int darker = shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2);
		assertTrue(Integer.toHexString(darker), Color.red(darker) < Color.red(red) - 60);
	}

	/** Where the red figure lies on the picture, in fractions of it. */
	private static RectF box(Bitmap shot) {
		// Starts with left and top at 1 and right and bottom at 0. Each red sample on the
		// every-second-pixel grid is merged in as a fraction of the picture's width and height.
		RectF box = new RectF(1, 1, 0, 0);
		for (int x = 0; x < shot.getWidth(); x += 2) {
			for (int y = 0; y < shot.getHeight(); y += 2) {
				if (Ui.near(Color.RED, shot.getPixel(x, y))) {
					box.union((float) x / shot.getWidth(), (float) y / shot.getHeight());
				}
			}
		}
		return box;
	}

	@Test
	public void theGalleryTabPutsThePickedPhotoBehindTheCutOut() throws Exception {
		MagicStickFrameActivity frame = open();
		RectF place = box(picture());
		frame.findViewById(R.id.frame_rl_gallery).performClick();
		// The gallery tab starts Defaultgallery. Its result is imitated with a yellow 300 x 400
		// photo whose path is passed in the "SIGNALSELECTED" extra.
		Intent request = shadowOf(frame).getNextStartedActivity();
		assertEquals(Defaultgallery.class.getName(), request.getComponent().getClassName());
		String photo = Ui.savePhoto("beach.jpg", 300, 400, Color.YELLOW);
		shadowOf(frame).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SIGNALSELECTED", photo));
		// Yellow at one eighth of the height shows the new background, and red at the centre shows
		// the figure is still drawn over it.
		Ui.waitUntil(() -> {
			Bitmap shot = picture();
			return Ui.near(Color.YELLOW, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 8))
					&& Ui.near(Color.RED, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
		});
		// the figure keeps its place on the new background
		RectF moved = box(picture());
		// Each edge may shift by up to 0.02 of the picture, which allows for the grid sampling
		// every second pixel.
		assertEquals(place.left, moved.left, 0.02f);
		assertEquals(place.top, moved.top, 0.02f);
		assertEquals(place.right, moved.right, 0.02f);
		assertEquals(place.bottom, moved.bottom, 0.02f);
	}

	@Test
	public void downloadMoreOpensTheCategoryScreenAndTheListReloadsOnReturn() throws Exception {
		MagicStickFrameActivity frame = open();
		ViewGroup list = (ViewGroup) frame.findViewById(R.id.mosaic_thumb_list);
		// The first entry of the list opens the category screen with slug_index 4.
		list.getChildAt(0).performClick();
		Intent request = shadowOf(frame).getNextStartedActivity();
		assertEquals(MaterialCategoryActivity.class.getName(), request.getComponent().getClassName());
		assertEquals(4, request.getIntExtra("slug_index", 0));
		// Imitates a download by copying bundled_weather_1 into bundled_weather_2 and recording it
		// under the weather category with addEmoji.
		com.ixtanex.hz.selfportrait.material.MaterialDataSource data = new com.ixtanex.hz.selfportrait.material.MaterialDataSource();
		data.initialize();
		// a download brings another background of the category
		File got = new File(AppConfig.RES_PATH + "/res/bundled_weather_2");
		got.mkdirs();
		for (File f : new File(AppConfig.RES_PATH + "/res/bundled_weather_1").listFiles()) {
			java.nio.file.Files.copy(f.toPath(), new File(got, f.getName()).toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		data.addEmoji("bundled_weather_2", 0, "herCamera-resource-stick-weather");
		data.uninitialize();
		// Returning RESULT_OK makes the composer reload its list, which must then hold three
		// entries: the first one and two weather backgrounds.
		shadowOf(frame).receiveResult(request, Activity.RESULT_OK, new Intent());
		Ui.waitUntil(() -> list.getChildCount() == 3);
		data = new com.ixtanex.hz.selfportrait.material.MaterialDataSource();
		data.initialize();
		// The record is deleted again so other tests see only the bundled weather background; the
		// copied directory is left on disk.
		data.deleteEmoji("bundled_weather_2");
		data.uninitialize();
	}

	@Test
	public void confirmSavesThePictureAndSharesItOrSendsItBackToWeChat() throws Exception {
		MagicStickFrameActivity frame = open();
		frame.findViewById(R.id.frame_button_confirm).performClick();
		Ui.waitUntil(() -> shadowOf(frame).peekNextStartedActivity() != null);
		Intent share = shadowOf(frame).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The share intent's data is a content URI, and its "_data" column must name a file that
		// exists.
		try (Cursor row = frame.getContentResolver().query(share.getData(), new String[] { "_data" }, null, null, null)) {
			assertTrue(row.moveToFirst());
			assertTrue(new File(row.getString(0)).isFile());
		}

		// With mIsFromWx set, confirm sends the picture through the WeChat API and returns to
		// MainActivity instead of sharing. SENT is cleared first so the count covers only this
		// confirm.
		AppConfig.getInstance().mIsFromWx = true;
		WXAPIFactory.SENT.clear();
		MagicStickFrameActivity again = open();
		again.findViewById(R.id.frame_button_confirm).performClick();
		Ui.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, WXAPIFactory.SENT.size());
	}
}
