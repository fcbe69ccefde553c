package com.ixtanex.hz.selfportrait.editor.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.detect.FaceDetect;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.detect.FacialMarksTrack;
import com.ixtanex.hz.selfportrait.splice.free.detect.SpliceEngine;

/**
 * The photo editor's engine: the splice screen's engine, plus the mosaic mode, finding the faces
 * when the first picture is loaded, and the editor's forms of setFilter and addStamp.
 */
public class EditEngine extends SpliceEngine {
	public static final int EDIT_MODE_MOSAIC = 11;

	private static EditEngine sInstance = null;
	// the editor opens on the one-key panel
	private int mEditMode = EDIT_MODE_ONEKEY;

	private EditEngine(Context context) {
		super(context);
	}

	public static synchronized EditEngine getInstance() {
		if (sInstance == null) {
			sInstance = new EditEngine(AppConfig.getInstance().appContext);
		}
		return sInstance;
	}

	public static synchronized void destroy() {
		if (sInstance != null) {
			if (sInstance.mEditBmp != null) {
				sInstance.reset();
				sInstance.mEditBmp.recycle();
				sInstance.mEditBmp = null;
			}
			sInstance = null;
		}
	}

	/** The first picture loaded has its faces found; later ones keep those faces. */
	@Override
	public synchronized boolean loadImage(Bitmap bmp) {
		boolean first = mEditBmp == null;
		if (!super.loadImage(bmp)) {
			return false;
		}
		if (first) {
			FaceDetect fd = new FaceDetect();
			fd.initialize();
			FaceInfo[] faces = fd.dectectFeatures(mEditBmp.getBitmap());
			fd.uninitialize();
			FacialMarksTrack marks = new FacialMarksTrack();
			marks.initialize();
			marks.dectectFeatures(mEditBmp.getBitmap(), faces);
			marks.uninitialize();
			mEditBmp.setFaces(faces);
		}
		return true;
	}

	@Override
	public void setEditMode(int mode) {
		super.setEditMode(mode);
		mEditMode = mode;
	}

	public int getEditMode() {
		return mEditMode;
	}

	/** res are the filter's pictures, fitted to the edit picture's shape. */
	public void setFilter(int mode, Bitmap[] res, boolean resScale) {
		setFilter(mode, res == null ? new Bitmap[0] : res);
	}

	/** A stamp in the middle of the picture. */
	public void addStamp(Bitmap stamp) {
		addStamp(stamp, (RectF) null, 0);
	}
}
