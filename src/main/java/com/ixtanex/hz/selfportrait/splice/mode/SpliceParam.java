/*
 * Carries the layout for one collage: the frame bitmap, the pictures, and three per-cell arrays of
 * fractions and divisors that ModeView reads in its constructor and in refreshView. setFrameBmp is
 * the only method that does more than store or return a value.
 */
package com.ixtanex.hz.selfportrait.splice.mode;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class SpliceParam {
	
	private Bitmap frameBmp;
	private boolean isMaxWidth;
	private List<Bitmap> normalBmp= new ArrayList<Bitmap>();
	private float[][] resIndex;
	private float[][] limitResIndex; 
	private float[][] scaleResIndex;
	
	private int drawWidth,drawHeight;
	
	private Context context;
	
	public SpliceParam(Context context) {
		this.context = context;
	}
	
	public Bitmap getFrameBmp() {
		return frameBmp;
	}
	
	/**
	 * Recycles the previous frame bitmap before storing the new one; passing in the bitmap already
	 * held would recycle the one being stored.
	 */
	public void setFrameBmp(Bitmap bitmap) {
		if (frameBmp!=null) {
			frameBmp.recycle();   
		}
		
		frameBmp = bitmap;
	}
	
	public boolean isMaxWidth() {
		return isMaxWidth;
	}
	
	public void setMaxWidth(boolean maxWidth) {
		isMaxWidth = maxWidth;
	}
	
	public List<Bitmap> getNormalBmp() {
		return normalBmp;
	}
	
	/**
	 * Stores the list itself, so swaps that ModeView makes in it show up here too.
	 */
	public void setNormalBmp(List<Bitmap> normalBmp) {
		this.normalBmp = normalBmp;
	}
	
	public float[][] getScaleResIndex() {
		return scaleResIndex;
	}
	
	public void setScaleResIndex(float[][] scaleResIndex) {
		this.scaleResIndex = scaleResIndex;
	}
	
	public int getDrawWidth() {
		return drawWidth;
	}
	
	public void setDrawWidth(int drawWidth) {
		this.drawWidth = drawWidth;
	}
	
	public int getDrawHeight() {
		return drawHeight;
	}
	
	public void setDrawHeight(int drawHeight) {
		this.drawHeight = drawHeight;
	}
	
	public float[][] getLimitResIndex() {
		return limitResIndex;
	}
	
	public void setLimitResIndex(float[][] limitResIndex) {
		this.limitResIndex = limitResIndex;
	}
	
	public Context getContext() {
		return context;
	}

	public float[][] getResIndex() {
		return resIndex;
	}

	public void setResIndex(float[][] resIndex) {
		this.resIndex = resIndex;
	}
}
