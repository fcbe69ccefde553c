/*
 * Plain holder of one collage cell's state: each setter stores its argument as given and each
 * getter returns the stored field, with no checks or copies, so a null bitmap or matrix is kept as
 * it is.
 */
package com.ixtanex.hz.selfportrait.splice.mode;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * One cell of the mode collage: its picture, the matrix that draws it and the rect it fills.
 */
public class BitmapCoord {
	private Bitmap mBitmap;
	private float mScale;
	private int mScaleStyle;
	private float mCoordX;
	private float mCoordY;
	private int mPosition;
	/**
	 * A new Matrix is the identity, so it maps points unchanged until callers edit it or setMatrix
	 * replaces it.
	 */
	private Matrix mMatrix = new Matrix();
	private float mChangeScale;
	private float mPointX;
	private float mPointY;
	/**
	 * Package-private with no accessor here, and null until code in this package assigns it.
	 */
	RectF mCanvasRectF;

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public float getScale() {
		return mScale;
	}

	public void setScale(float scale) {
		mScale = scale;
	}

	public int getScaleStyle() {
		return mScaleStyle;
	}

	public void setScaleStyle(int scaleStyle) {
		mScaleStyle = scaleStyle;
	}

	public float getCoordX() {
		return mCoordX;
	}

	public void setCoordX(float coordX) {
		mCoordX = coordX;
	}

	public float getCoordY() {
		return mCoordY;
	}

	public void setCoordY(float coordY) {
		mCoordY = coordY;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	/** The stored instance: callers change it in place. */
	public Matrix getMatrix() {
		return mMatrix;
	}

	/**
	 * Swaps the stored reference, so a matrix got earlier from getMatrix is no longer the one this
	 * cell returns, and edits to it no longer reach the cell.
	 */
	public void setMatrix(Matrix matrix) {
		mMatrix = matrix;
	}

	public void setChangeScale(float changeScale) {
		mChangeScale = changeScale;
	}

	public void setmPointX(float pointX) {
		mPointX = pointX;
	}

	public void setmPointY(float pointY) {
		mPointY = pointY;
	}
}
