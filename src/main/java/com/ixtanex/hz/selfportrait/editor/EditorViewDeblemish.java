/*
 * The blemish tool: when a finger lifts, its point is turned into picture pixels, a copy of the
 * picture is pushed onto the undo list and the spot is healed in place in the engine's edit
 * bitmap. Undo pops the newest copy and hands it back to the engine. The slider only sets the size
 * used by the next heal.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.smartcut.MagnifierView;

import java.util.ArrayList;

/**
 * The blemish tool: a touch on the picture, watched through the magnifier, heals a round spot
 * there with the colour around it. The slider sets the spot's size, up to
 * MakeupEngine.MAX_DEBLEMISH_AREA picture pixels across; undo takes back the last spot.
 */
public class EditorViewDeblemish extends EditorViewBase implements
		MagnifierView.OnSelectPointListenter, SeekBar.OnSeekBarChangeListener {
	/**
	 * Copies of the picture taken before each heal, newest last.
	 */
	private final ArrayList<Bitmap> mSteps = new ArrayList<Bitmap>();
	private final MagnifierView mMagnifier;
	private final TextView mText;
	/**
	 * The slider's value, 1 to 100.
	 */
	private int mSize = 50;

	public EditorViewDeblemish(Context context) {
		super(context);
		setTitle(R.string.edt_lbl_deblemish);
		inflate(getContext(), R.layout.editor_panel_deblemish_bottom, mPanelBottom);
		mText = (TextView) findViewById(R.id.editor_deblemish_text);
		mText.setText(R.string.deblemish_info1);
		SeekBar size = (SeekBar) findViewById(R.id.editor_deblemish_seekbar);
		size.setMax(100);
		size.setProgress(mSize);
		size.setOnSeekBarChangeListener(this);
		findViewById(R.id.editor_deblemish_undobn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				undo();
			}
		});
		mMagnifier = new MagnifierView(context);
		mMagnifier.setDisplayView(mDispView);
		mMagnifier.setCircleResource(BitmapFactory.decodeResource(getResources(),
				R.drawable.deblemish_circle));
		mMagnifier.setSelectPointEndListener(this);
		mPanelDisplay.addView(mMagnifier, new ViewGroup.LayoutParams(-1, -1));
		mEngine.setMagnifier(mMagnifier);
	}

	@Override
	public void onSelectBegin(float x, float y, int pointindex) {
	}

	/** Heals the spot under the finger when it is lifted. */
	@Override
	public void onSelectEnd(float x, float y, int pointindex) {
		float[] p = { x, y };
		mEngine.convertScreenPointToPicture(p);
		Bitmap bmp = mEngine.getEditBitmap().getBitmap();
		// A lift outside the picture heals nothing and adds no undo step.
		if (p[0] < 0 || p[1] < 0 || p[0] >= bmp.getWidth() || p[1] >= bmp.getHeight()) {
			return;
		}
		mSteps.add(bmp.copy(Bitmap.Config.ARGB_8888, false));
		// The radius uses integer arithmetic: size 100 gives MAX_DEBLEMISH_AREA / 2, so the spot
		// is that many pixels across; small sizes still give a radius of 2.
		heal(bmp, (int) p[0], (int) p[1], Math.max(2, mSize * MakeupEngine.MAX_DEBLEMISH_AREA / 200));
		mText.setText(R.string.deblemish_info2);
		mDispView.invalidate();
	}

	/** Fills the circle with the average colour of the ring just outside it, fading at its edge. */
	static void heal(Bitmap bmp, int cx, int cy, int r) {
		// The ring is a third of the radius wide, at least 2: a radius of 9 gives outer 12, and
		// pixels with 9 < distance ≤ 12 are averaged.
		int outer = r + Math.max(2, r / 3);
		long red = 0, green = 0, blue = 0, n = 0;
		for (int y = cy - outer; y <= cy + outer; y++) {
			for (int x = cx - outer; x <= cx + outer; x++) {
				int d2 = (x - cx) * (x - cx) + (y - cy) * (y - cy);
				if (x >= 0 && y >= 0 && x < bmp.getWidth() && y < bmp.getHeight() && d2 > r * r
						&& d2 <= outer * outer) {
					int c = bmp.getPixel(x, y);
					red += (c >> 16) & 0xff;
					green += (c >> 8) & 0xff;
					blue += c & 0xff;
					n++;
				}
			}
		}
		// When the whole ring is off the picture there is no colour to use, and the spot is left
		// as it is.
		if (n == 0) {
			return;
		}
		for (int y = Math.max(0, cy - r); y <= Math.min(bmp.getHeight() - 1, cy + r); y++) {
			for (int x = Math.max(0, cx - r); x <= Math.min(bmp.getWidth() - 1, cx + r); x++) {
				double d = Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy)) / r;
				if (d > 1) {
					continue;
				}
				// Full average colour inside 0.7 of the radius, then a linear fade to the pixel's
				// own colour at the edge: at d = 0.85, k = 0.5 gives half of each.
				double k = d < 0.7 ? 1 : (1 - d) / 0.3;
				int c = bmp.getPixel(x, y);
				int rr = (int) (((c >> 16) & 0xff) * (1 - k) + red / n * k);
				int gg = (int) (((c >> 8) & 0xff) * (1 - k) + green / n * k);
				int bb = (int) ((c & 0xff) * (1 - k) + blue / n * k);
				// The pixel's alpha is kept; only red, green and blue are blended.
				bmp.setPixel(x, y, (c & 0xff000000) | (rr << 16) | (gg << 8) | bb);
			}
		}
	}

	/**
	 * The copy is recycled after the engine has taken it.
	 */
	private void undo() {
		if (!mSteps.isEmpty()) {
			Bitmap last = mSteps.remove(mSteps.size() - 1);
			mEngine.apply(last);
			last.recycle();
			mDispView.invalidate();
		}
	}

	/**
	 * Changed while any heal is still on the undo list.
	 */
	@Override
	public boolean isModified() {
		return !mSteps.isEmpty();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// A value of 0 is treated as 1.
		mSize = Math.max(1, progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mText.setText(R.string.deblemish_size_hint);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mText.setText(R.string.deblemish_info1);
	}
}
