package com.ixtanex.hz.selfportrait.makeup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixtanex.hz.selfportrait.BaseActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.detect.FaceDetect;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;

/**
 * Where no face was found: the user drags three marks onto the eyes and the mouth. Confirm
 * gives the picture a face laid out around them and returns RESULT_OK with the tool's
 * target_mode.
 */
public class FacePointActivity extends BaseActivity {
	private PointsView mPoints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.face_point_activity);
		mPoints = new PointsView(this, EditEngine.getInstance().getEditBitmap().getBitmap());
		((ViewGroup) findViewById(R.id.face_point_view)).addView(mPoints,
				new ViewGroup.LayoutParams(-1, -1));
		findViewById(R.id.editor_button_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.editor_button_confirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirm();
			}
		});
	}

	private void confirm() {
		float[] p = mPoints.picturePoints();
		float leftX = Math.min(p[0], p[2]), rightX = Math.max(p[0], p[2]);
		float eyeY = p[0] < p[2] ? p[1] : p[3];
		// as makeupsdk.Makeup.setFace lays a face out from the eyes and the mouth
		int w = (int) (2 * (rightX - leftX));
		int h = (int) (2 * (p[5] - eyeY));
		int left = (int) (leftX - w / 4);
		int top = (int) (eyeY - 9 * h / 40);
		FaceInfo face = FaceDetect.fromBox(new Rect(left, top, left + w, top + h),
				mPoints.mPicture.getWidth());
		EditEngine.getInstance().getEditBitmap().setFaces(new FaceInfo[] { face });
		Intent data = new Intent();
		data.putExtra("target_mode", getIntent().getIntExtra("target_mode", 0));
		setResult(RESULT_OK, data);
		finish();
	}

	/** The picture with the three marks: left eye, right eye, mouth. */
	static class PointsView extends View {
		private final Bitmap mPicture;
		private final Matrix mMatrix = new Matrix();
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/** Marks in picture pixels. */
		private final float[] mMarks;
		private int mHeld = -1;

		PointsView(Context context, Bitmap picture) {
			super(context);
			mPicture = picture;
			float w = picture.getWidth(), h = picture.getHeight();
			mMarks = new float[] { w * 0.38f, h * 0.4f, w * 0.62f, h * 0.4f, w * 0.5f, h * 0.6f };
		}

		float[] picturePoints() {
			return mMarks.clone();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			mMatrix.setRectToRect(new RectF(0, 0, mPicture.getWidth(), mPicture.getHeight()),
					new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(mPicture, mMatrix, mPaint);
			float[] v = mMarks.clone();
			mMatrix.mapPoints(v);
			int[] colours = { 0xFF2E9E6B, 0xFF2E9E6B, 0xFFC2185B };
			for (int i = 0; i < 3; i++) {
				mPaint.setColor(colours[i]);
				canvas.drawCircle(v[i * 2], v[i * 2 + 1], 12, mPaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			Matrix inverse = new Matrix();
			mMatrix.invert(inverse);
			float[] p = { e.getX(), e.getY() };
			inverse.mapPoints(p);
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mHeld = 0;
				for (int i = 1; i < 3; i++) {
					if (dist(i, p) < dist(mHeld, p)) {
						mHeld = i;
					}
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mHeld >= 0) {
					mMarks[mHeld * 2] = Math.max(0, Math.min(mPicture.getWidth(), p[0]));
					mMarks[mHeld * 2 + 1] = Math.max(0, Math.min(mPicture.getHeight(), p[1]));
					invalidate();
				}
				return true;
			default:
				mHeld = -1;
				return true;
			}
		}

		private float dist(int i, float[] p) {
			return (float) Math.hypot(mMarks[i * 2] - p[0], mMarks[i * 2 + 1] - p[1]);
		}
	}
}
