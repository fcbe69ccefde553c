/*
 * The crop tool's screen: a view over the picture keeps a box in view coordinates, the shape
 * buttons fix its width-to-height ratio, and confirm turns the box into picture pixels, cuts the
 * edit bitmap to it and carries the detected faces over. Touches go only to the box view; the
 * picture is left alone until confirm. Confirm and cancel both answer the editor's handler with
 * message 12291, carrying the mode to return to as arg1 and the result as arg2.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;

/**
 * The crop tool: a box over the picture, free or of a fixed shape (1:1, 3:4, 4:3). A drag inside
 * it moves it, a drag near a corner resizes it. Confirm cuts the picture to the box, moves the
 * faces with it and returns to the panel the tool was opened from.
 */
public class EditorViewCrop extends EditorViewBase implements View.OnClickListener {
	/**
	 * BUTTONS, RATIOS, ICONS and LABELS are read by the same index, so a new shape needs an entry
	 * in each array, in the same place.
	 */
	private static final int[] BUTTONS = { R.id.editor_crop_free, R.id.editor_crop_1_1,
			R.id.editor_crop_3_4, R.id.editor_crop_4_3 };
	/**
	 * Width over height; 0 means free. 3f / 4f gives a box 3 wide for every 4 tall.
	 */
	private static final float[] RATIOS = { 0, 1f, 3f / 4f, 4f / 3f };
	private static final int[] ICONS = { R.drawable.editor_crop_btn_free,
			R.drawable.editor_crop_btn_1_1, R.drawable.editor_crop_btn_3_4,
			R.drawable.editor_crop_btn_4_3 };
	private static final int[] LABELS = { R.string.edt_crop_free, R.string.edt_crop_1_1,
			R.string.edt_crop_3_4, R.string.edt_crop_4_3 };

	/**
	 * The mode sent back on confirm and cancel, fixed when the panel is built.
	 */
	private final int mReturnMode;
	private final CropBox mBox;
	private float mRatio = 0;

	/**
	 * Builds each shape button from one item layout, marks the free shape chosen, and puts the box
	 * view after the display view so that it draws on top and gets touches first.
	 */
	public EditorViewCrop(Activity activity, Handler handler) {
		super(activity);
		setHandler(handler);
		// opened from the one-key panel, the tool goes back there
		mReturnMode = mEngine.getEditMode() == EditEngine.EDIT_MODE_ONEKEY ? EditEngine.EDIT_MODE_ONEKEY
				: EditEngine.EDIT_MODE_MAIN;
		setTitle(R.string.edt_lbl_crop);
		inflate(getContext(), R.layout.editor_panel_crop_bottom, mPanelBottom);
		for (int i = 0; i < BUTTONS.length; i++) {
			ViewGroup button = (ViewGroup) findViewById(BUTTONS[i]);
			inflate(getContext(), R.layout.editor_item_crop, button);
			((ImageView) button.findViewById(R.id.editor_crop_btn_image)).setImageResource(ICONS[i]);
			((TextView) button.findViewById(R.id.editor_crop_btn_text)).setText(LABELS[i]);
			button.setOnClickListener(this);
		}
		findViewById(BUTTONS[0]).setSelected(true);
		mBox = new CropBox(activity);
		mPanelDisplay.addView(mBox, new ViewGroup.LayoutParams(-1, -1));
	}

	/**
	 * Only the clicked shape button stays selected; its ratio is taken and the box is fitted
	 * again, so any earlier drag or resize is lost.
	 */
	@Override
	public void onClick(View v) {
		for (int i = 0; i < BUTTONS.length; i++) {
			findViewById(BUTTONS[i]).setSelected(v.getId() == BUTTONS[i]);
			if (v.getId() == BUTTONS[i]) {
				mRatio = RATIOS[i];
				mBox.fitRatio();
			}
		}
	}

	/**
	 * The crop tool always reports no changes.
	 */
	@Override
	public boolean isModified() {
		return false;
	}

	/**
	 * Unlike the base confirm, this does not call onSave or reset the engine: it builds the cut
	 * itself, loads it, and sends 12292 before the 12291 return message.
	 */
	@Override
	protected void onConfirm() {
		Rect crop = mBox.imageRect();
		Bitmap src = mEngine.getEditBitmap().getBitmap();
		// createBitmap on a part of the picture is copied to a mutable ARGB_8888 bitmap before
		// being loaded.
		Bitmap cut = Bitmap.createBitmap(src, crop.left, crop.top, crop.width(), crop.height())
				.copy(Bitmap.Config.ARGB_8888, true);
		// The faces are read from the old edit bitmap before loadImage, then set on the new one
		// once moved.
		FaceInfo[] faces = mEngine.getEditBitmap().getFaces();
		mEngine.loadImage(cut);
		mEngine.getEditBitmap().setFaces(shift(faces, crop));
		EditorHistory.getInstance().addHistory(mEngine.getEditBitmap().getBitmap());
		mHandler.sendEmptyMessage(12292);
		android.os.Message.obtain(mHandler, 12291, mReturnMode, Activity.RESULT_OK).sendToTarget();
	}

	/** The faces that lie inside the box, moved into its coordinates. */
	private static FaceInfo[] shift(FaceInfo[] faces, Rect crop) {
		if (faces == null) {
			return null;
		}
		java.util.ArrayList<FaceInfo> kept = new java.util.ArrayList<FaceInfo>();
		for (FaceInfo f : faces) {
			if (crop.contains(f.face)) {
				for (Rect r : new Rect[] { f.face, f.eye1, f.eye2, f.mouth }) {
					r.offset(-crop.left, -crop.top);
				}
				// Hair rectangles are optional, unlike the face, eye and mouth rectangles, which
				// are offset without a null check.
				if (f.hair != null) {
					for (Rect r : f.hair) {
						r.offset(-crop.left, -crop.top);
					}
				}
				f.marks = move(f.marks, crop);
				f.eyeMarks = move(f.eyeMarks, crop);
				kept.add(f);
			}
		}
		return kept.toArray(new FaceInfo[kept.size()]);
	}

	/**
	 * Points are x, y pairs; a last unpaired value is left as it is, and a null array is returned
	 * unchanged.
	 */
	private static int[] move(int[] pts, Rect crop) {
		if (pts != null) {
			for (int i = 0; i + 1 < pts.length; i += 2) {
				pts[i] -= crop.left;
				pts[i + 1] -= crop.top;
			}
		}
		return pts;
	}

	/**
	 * Nothing was written to the picture before confirm, so cancelling only sends the return
	 * message; the engine is not reset here.
	 */
	@Override
	public boolean onBackPressed() {
		android.os.Message.obtain(mHandler, 12291, mReturnMode, Activity.RESULT_CANCELED)
				.sendToTarget();
		return true;
	}

	/** The crop box over the picture, in view coordinates. */
	private class CropBox extends View {
		private final Paint mShade = new Paint();
		private final Paint mLine = new Paint();
		/**
		 * The box in view coordinates, always kept inside mPicture by the touch code.
		 */
		private final RectF mBoxRect = new RectF();
		/**
		 * Where the picture lies in this view, rebuilt by pictureRect.
		 */
		private final RectF mPicture = new RectF();
		private float mLastX, mLastY;
		/**
		 * The corner being dragged: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, as in
		 * the corners array of onTouchEvent; -1 for none.
		 */
		private int mCorner = -1;
		private boolean mDragging = false;

		CropBox(Context context) {
			super(context);
			mShade.setColor(0x88000000);
			mLine.setColor(0xFFFFFFFF);
			mLine.setStyle(Paint.Style.STROKE);
			mLine.setStrokeWidth(3);
		}

		/**
		 * Fits the bitmap's bounds into the view, centred and keeping its shape. A 2000 by 1000
		 * bitmap in a 1000 by 1000 view is scaled by 0.5 to (0, 250, 1000, 750).
		 */
		private void pictureRect() {
			Bitmap bmp = mEngine.getEditBitmap().getBitmap();
			Matrix m = new Matrix();
			m.setRectToRect(new RectF(0, 0, bmp.getWidth(), bmp.getHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			mPicture.set(0, 0, bmp.getWidth(), bmp.getHeight());
			m.mapRect(mPicture);
		}

		/**
		 * A new size throws away the old box: it starts as the whole picture and is then fitted to
		 * the chosen ratio.
		 */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			pictureRect();
			mBoxRect.set(mPicture);
			fitRatio();
		}

		/** The largest box of the chosen shape in the middle of the picture. */
		void fitRatio() {
			pictureRect();
			if (mRatio > 0) {
				// Takes the widest box that still fits the height. In a 1000 by 500 picture with
				// ratio 3/4: w = min(1000, 500 * 0.75) = 375 and h = 500.
				float w = Math.min(mPicture.width(), mPicture.height() * mRatio);
				float h = w / mRatio;
				mBoxRect.set(mPicture.centerX() - w / 2, mPicture.centerY() - h / 2,
						mPicture.centerX() + w / 2, mPicture.centerY() + h / 2);
			} else {
				mBoxRect.set(mPicture);
			}
			invalidate();
		}

		/** The box in picture pixels. */
		Rect imageRect() {
			Bitmap bmp = mEngine.getEditBitmap().getBitmap();
			// The fit keeps the bitmap's shape, so one scale serves both axes. With the picture at
			// (0, 250, 1000, 750) and a 2000-pixel-wide bitmap, the scale is 2 and a box at (100,
			// 300, 600, 700) becomes (200, 100, 1200, 900).
			float scale = bmp.getWidth() / mPicture.width();
			Rect r = new Rect(Math.round((mBoxRect.left - mPicture.left) * scale),
					Math.round((mBoxRect.top - mPicture.top) * scale),
					Math.round((mBoxRect.right - mPicture.left) * scale),
					Math.round((mBoxRect.bottom - mPicture.top) * scale));
			// Clips rounding that lands a pixel past the bitmap's edge.
			r.intersect(0, 0, bmp.getWidth(), bmp.getHeight());
			return r;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Four bands darken the picture outside the box: the full-width strips above and below
			// it, then the strips to its left and right between its top and bottom.
			canvas.drawRect(mPicture.left, mPicture.top, mPicture.right, mBoxRect.top, mShade);
			canvas.drawRect(mPicture.left, mBoxRect.bottom, mPicture.right, mPicture.bottom, mShade);
			canvas.drawRect(mPicture.left, mBoxRect.top, mBoxRect.left, mBoxRect.bottom, mShade);
			canvas.drawRect(mBoxRect.right, mBoxRect.top, mPicture.right, mBoxRect.bottom, mShade);
			canvas.drawRect(mBoxRect, mLine);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			float x = e.getX(), y = e.getY();
			// Corners answer within 40 dp of the finger, whatever the screen density.
			float reach = 40 * getResources().getDisplayMetrics().density;
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				float[] corners = { mBoxRect.left, mBoxRect.top, mBoxRect.right, mBoxRect.top,
						mBoxRect.right, mBoxRect.bottom, mBoxRect.left, mBoxRect.bottom };
				mCorner = -1;
				// All four corners are tested, so on a box smaller than the reach a later corner
				// wins.
				for (int i = 0; i < 4; i++) {
					if (Math.abs(x - corners[i * 2]) < reach && Math.abs(y - corners[i * 2 + 1]) < reach) {
						mCorner = i;
					}
				}
				mDragging = mCorner < 0 && mBoxRect.contains(x, y);
				mLastX = x;
				mLastY = y;
				// Returning false for a touch outside the box and away from the corners leaves the
				// rest of that gesture to other views.
				return mCorner >= 0 || mDragging;
			case MotionEvent.ACTION_MOVE:
				if (mDragging) {
					// The move is clamped so the box stops at the picture's edge: dx lies between
					// picture.left - box.left and picture.right - box.right, and dy likewise.
					float dx = Math.max(mPicture.left - mBoxRect.left,
							Math.min(mPicture.right - mBoxRect.right, x - mLastX));
					float dy = Math.max(mPicture.top - mBoxRect.top,
							Math.min(mPicture.bottom - mBoxRect.bottom, y - mLastY));
					mBoxRect.offset(dx, dy);
				} else if (mCorner >= 0) {
					// The finger is first clamped into the picture, then handed to resize.
					resize(Math.max(mPicture.left, Math.min(mPicture.right, x)),
							Math.max(mPicture.top, Math.min(mPicture.bottom, y)));
				}
				mLastX = x;
				mLastY = y;
				invalidate();
				return true;
			// Up, cancel and any other action end the corner drag and the move.
			default:
				mCorner = -1;
				mDragging = false;
				return true;
			}
		}

		/** Moves the held corner to x, y, keeping the opposite corner and the chosen shape. */
		private void resize(float x, float y) {
			// The fixed corner is the one opposite the held corner.
			float fx = (mCorner == 0 || mCorner == 3) ? mBoxRect.right : mBoxRect.left;
			float fy = (mCorner == 0 || mCorner == 1) ? mBoxRect.bottom : mBoxRect.top;
			// The box never gets smaller than 20 view pixels on a side.
			float w = Math.max(20, Math.abs(x - fx));
			float h = Math.max(20, Math.abs(y - fy));
			// A fixed shape takes its height from the width, so the vertical finger position only
			// decides the side. Holding corner 2 with the fixed corner at (100, 100), a finger at
			// (400, 300) with ratio 1 gives (100, 100, 400, 400).
			if (mRatio > 0) {
				h = w / mRatio;
			}
			// If the finger crosses the fixed corner, the box is built on the other side of it.
			float left = x < fx ? fx - w : fx;
			float top = y < fy ? fy - h : fy;
			RectF r = new RectF(left, top, left + w, top + h);
			// A box that would leave the picture is rejected and the old one stays.
			if (mPicture.contains(r)) {
				mBoxRect.set(r);
			}
		}
	}
}
