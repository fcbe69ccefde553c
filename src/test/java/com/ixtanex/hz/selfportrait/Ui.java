package com.ixtanex.hz.selfportrait;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixtanex.hz.selfportrait.util.StorageUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: waiting on the main looper, finding views, saving photos. */
public class Ui {

	/**
	 * Runs the main looper until the condition holds, letting worker threads go on meanwhile;
	 * the looper's clock moves on with the waiting, so delayed messages come due.
	 */
	public static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not reached");
	}

	/** Waits until the app's own background work (jobs and the editor's flash) has ended. */
	public static void settle() {
		waitUntil(() -> !running("BackgroundJob") && !running("TimeSchedlue"));
	}

	/** A thread of the app's with this name is still at work. */
	public static boolean running(String thread) {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.isAlive() && t.getName().equals(thread));
	}

	/** The home screen as the start brings it up, once its buttons show. */
	public static MainActivity home() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> home.findViewById(R.id.home_rl).getVisibility() == View.VISIBLE);
		return home;
	}

	/** Taps the view where it shows, as a finger does: a view with no width, or under another, fails. */
	public static void tap(View view) {
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			fail("0 px: " + view);
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A touch event with two fingers, at (x0, y0) and (x1, y1). */
	public static MotionEvent twoFingers(long down, int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		props[1].id = 1;
		coords[0].x = x0;
		coords[0].y = y0;
		coords[1].x = x1;
		coords[1].y = y1;
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Whether two colours match as closely as JPEG keeps them. */
	public static boolean near(int expected, int actual) {
		return Math.abs(Color.red(expected) - Color.red(actual)) < 24
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 24
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
	}

	public static <T extends View> List<T> findAll(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), type, found);
			}
		}
	}

	public static List<View> findAllById(View root, int id) {
		List<View> found = new ArrayList<View>();
		for (View v : findAll(root, View.class)) {
			if (v.getId() == id) {
				found.add(v);
			}
		}
		return found;
	}

	/** Saves the picture as a photo in folder and the media store, as the app saves its own. */
	public static String savePhoto(String folder, String name, Bitmap bmp) {
		new File(folder).mkdirs();
		String path = folder + "/" + name;
		Uri uri = StorageUtil.addImage(RuntimeEnvironment.getApplication().getContentResolver(),
				path, System.currentTimeMillis(), null, 0, bmp);
		if (uri == null) {
			fail("photo not saved: " + path);
		}
		return path;
	}

	/** A photo of one colour. */
	public static Bitmap solid(int w, int h, int color) {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return bmp;
	}

	public static String savePhoto(String folder, String name, int w, int h, int color) {
		return savePhoto(folder, name, solid(w, h, color));
	}

	public static String savePhoto(String name, int w, int h, int color) {
		return savePhoto(StorageUtil.DIRECTORY, name, w, h, color);
	}
}
