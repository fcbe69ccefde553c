/*
 * Wraps the native smart_cut_jni library behind one lazily created shared instance. loadImage
 * builds a native context from a bitmap and keeps its handle. Every other method passes that
 * handle to a native call that reads from or writes into a caller-supplied bitmap, so loadImage
 * must come first. destroyInstance frees the native side and clears the instance. mIsFirst records
 * whether a cut has succeeded since the last load or reset and is sent with each cut.
 */
package com.ixtanex.smartcut;

import android.graphics.Bitmap;

import com.ixtanex.hz.selfportrait.util.LogUtil;

public class SmartCutEngine {
    static {
        System.loadLibrary("smart_cut_jni");
    }

    public static final int EFFECT_MONO = 0;
    public static final int EFFECT_BLUR = 1;
    public static final int EFFECT_MOSAIC = 2;
    public static final int EFFECT_BLACK = 3;
    public static final int EFFECT_BACKGROUND = 4;

    /**
     * Native context id; 0 means none is held.
     */
    private int mHandle = 0;
    private boolean mIsFirst = true;

    // bitmap size
    private int mWidth = 0;
    private int mHeight = 0;

    private static SmartCutEngine sInstance = null;

    private SmartCutEngine() {
    }

    public static SmartCutEngine getInstance() {
        if (sInstance == null) {
            sInstance = new SmartCutEngine();
        }

        return sInstance;
    }

    public static void destroyInstance() {
        if (sInstance != null) {
            sInstance.recycle();
            sInstance = null;
        }
    }

    public void loadImage(Bitmap bmp) {
        mIsFirst = true;

        // Free any earlier native context before creating the next, so reloading does not keep two
        // alive.
        recycle();

        // record current bitmap size
        mWidth = bmp.getWidth();
        mHeight = bmp.getHeight();

        mHandle = init(bmp);
    }

    private void recycle() {
        if (mHandle != 0) {
            uninit(mHandle);
            mHandle = 0;
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Returns the native state to its starting point and marks the next cut as first again.
     */
    public void reset(Bitmap outImage) {
        mIsFirst = true;

        reset(mHandle, outImage);
    }

    public boolean doSmartCut(Bitmap inPath, Bitmap outImage, Mode mode, boolean bMultithread) {
        // Sends 0 while no cut has succeeded since load or reset, and 1 afterward; CUT_REGION_ADD
        // becomes 0 and any other mode 1.
        int isFirst = mIsFirst ? 0 : 1;
        int newMode = (mode == Mode.CUT_REGION_ADD) ? 0 : 1;

        LogUtil.startLogTime("doSmartCut");
        boolean res = doSmartCut(mHandle, inPath, outImage, isFirst, newMode, bMultithread);
        LogUtil.stopLogTime("doSmartCut");

        // Only a successful cut clears the first-cut flag, so a failed first attempt is retried as
        // first.
        if (res) {
            mIsFirst = false;
        }

        return res;
    }

    /* get current contour points */
    public int[][] getContour() {
        return getContour(mHandle);
    }

    /* get current internal mask */
    public void getMask(Bitmap mask) {
        getMask(mHandle, mask);
    }

    /* set current internal mask */
    public void setMask(Bitmap mask) {
        setMask(mHandle, mask);
    }

    /* get current internal image */
    public void getImage(Bitmap bmp) {
        getImage(mHandle, bmp);
    }

    public boolean canRedo() {
        return canRedo(mHandle);
    }

    public boolean canUndo() {
        return canUndo(mHandle);
    }

    public void undo(Bitmap outImage) {
        undo(mHandle, outImage);
    }

    public void redo(Bitmap outImage) {
        redo(mHandle, outImage);
    }

    /**
     * method is handed to the native code as its effectType argument.
     */
    public void save(Bitmap outBmp, int method) {
        save(mHandle, outBmp, method);
    }

    public enum Mode {
        CUT_REGION_ADD, CUT_REGION_REMOVE
    }

    /**
     * Returns the handle that is later passed to every other native method.
     */
    private static native int init(Bitmap bmp);

    private static native void uninit(int handle);

    private static native void reset(int handle, Bitmap outImage);

    private static native boolean doSmartCut(int handle, Bitmap path, Bitmap outImage, int isFirst, int mode,
                                             boolean multithread);

    private static native void save(int handle, Bitmap out, int effectType);

    private static native void undo(int handle, Bitmap outImage);

    private static native void redo(int handle, Bitmap outImage);

    private static native boolean canUndo(int handle);

    private static native boolean canRedo(int handle);

    private static native int[][] getContour(int handle);

    private static native void getImage(int handle, Bitmap bmp);

    private static native void getMask(int handle, Bitmap mask);

    private static native void setMask(int handle, Bitmap mask);
}
