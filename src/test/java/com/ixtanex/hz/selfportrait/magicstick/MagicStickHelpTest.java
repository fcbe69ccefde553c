/*
 * Walks the cut-out help screen through its steps: the tips button, the foreground choice and
 * stroke, then the background choice and stroke, and finally closing. finder reads the private
 * finderPathView by reflection, and lift sends a down and an up at one point given as fractions of
 * that view. tip reads which drawable resource the tips image was created from, which shows the
 * current step.
 */
package com.ixtanex.hz.selfportrait.magicstick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixtanex.hz.selfportrait.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MagicStickHelpTest {

	private static View finder(MagicStickHelpActivity help) throws Exception {
		Field f = MagicStickHelpActivity.class.getDeclaredField("finderPathView");
		f.setAccessible(true);
		return (View) f.get(help);
	}

	/** A finger lifted at the fractions (fx, fy) of the picture. */
	private static void lift(View finder, float fx, float fy) {
		long t = SystemClock.uptimeMillis();
		float x = finder.getWidth() * fx, y = finder.getHeight() * fy;
		finder.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		finder.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static int tip(MagicStickHelpActivity help) {
		// Uses the Robolectric shadow's getCreatedFromResId to learn which drawable resource the
		// tips image holds.
		return shadowOf(((ImageView) help.findViewById(R.id.do_tips)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theHelpWalksThroughTheForegroundThenTheBackground() throws Exception {
		MagicStickHelpActivity help = Robolectric.buildActivity(MagicStickHelpActivity.class).setup().get();
		View tips = help.findViewById(R.id.do_tips);
		View front = help.findViewById(R.id.smartcut_help_front);
		View back = help.findViewById(R.id.smartcut_help_back);
		tips.performClick();
		assertEquals(View.VISIBLE, front.getVisibility());

		help.findViewById(R.id.smart_forground_rl).performClick();
		assertEquals(View.GONE, front.getVisibility());
		assertEquals(R.drawable.smart_line_tip1, tip(help));
		// the pen it marks as chosen shows, half the bar wide
		assertTrue(help.findViewById(R.id.magicstick_btn_foreground).getWidth() > 0);
		// The tips button stays disabled until the expected stroke is drawn.
		assertFalse(tips.isEnabled());
		// the foreground stroke ends in the right third of the lower half
		lift(finder(help), 0.2f, 0.8f);
		assertFalse(tips.isEnabled());
		// A lift at 0.2 across is left of the right third and is not accepted; one at 0.9 is, and
		// the tip changes to forge_tip.
		lift(finder(help), 0.9f, 0.8f);
		assertEquals(R.drawable.forge_tip, tip(help));
		tips.performClick();
		assertEquals(View.VISIBLE, back.getVisibility());

		help.findViewById(R.id.smart_background_rl).performClick();
		assertEquals(R.drawable.smart_line_tip2, tip(help));
		assertEquals(View.VISIBLE, finder(help).getVisibility());
		// The background stroke is accepted on the left side of the lower half, at 0.1 across and
		// 0.8 down.
		lift(finder(help), 0.1f, 0.8f);
		assertEquals(R.drawable.back_tip, tip(help));
		tips.performClick();
		// The third tap on tips, after both strokes, closes the help.
		assertTrue(help.isFinishing());
	}
}
