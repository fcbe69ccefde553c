package com.ixtanex.hz.selfportrait.editor.engine;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The steps of an editing session, as copies of the picture, for the main panel's undo and redo.
 */
public class EditorHistory {
	private static final int MAX_STEPS = 10;
	private static EditorHistory sInstance;
	private final ArrayList<Bitmap> mSteps = new ArrayList<Bitmap>();
	private int mIndex = -1;
	private int mSavedIndex = -1;

	public static synchronized EditorHistory getInstance() {
		if (sInstance == null) {
			sInstance = new EditorHistory();
		}
		return sInstance;
	}

	public synchronized void clear() {
		for (Bitmap b : mSteps) {
			b.recycle();
		}
		mSteps.clear();
		mIndex = -1;
		mSavedIndex = -1;
	}

	/** Records a copy of bmp as the newest step; steps undone before are dropped. */
	public synchronized void addHistory(Bitmap bmp) {
		while (mSteps.size() > mIndex + 1) {
			mSteps.remove(mSteps.size() - 1).recycle();
		}
		mSteps.add(bmp.copy(Bitmap.Config.ARGB_8888, true));
		if (mSteps.size() > MAX_STEPS) {
			mSteps.remove(0).recycle();
		}
		mIndex = mSteps.size() - 1;
	}

	public synchronized boolean canUndo() {
		return mIndex > 0;
	}

	public synchronized boolean canRedo() {
		return mIndex < mSteps.size() - 1;
	}

	/** A copy of the step before the current one, which becomes current; null if there is none. */
	public synchronized Bitmap undo() {
		return canUndo() ? mSteps.get(--mIndex).copy(Bitmap.Config.ARGB_8888, true) : null;
	}

	public synchronized Bitmap redo() {
		return canRedo() ? mSteps.get(++mIndex).copy(Bitmap.Config.ARGB_8888, true) : null;
	}

	/** The current step is the one saved last. */
	public synchronized void setSaved() {
		mSavedIndex = mIndex;
	}

	public synchronized boolean isSaved() {
		return mIndex == mSavedIndex;
	}
}
