/*
 * Holds one process-wide instance that keeps the current pen settings and a list of drawn paths,
 * each path paired with its Paint. Code anywhere can store these values and read them back through
 * getIns. clearDrawPath drops the list reference rather than emptying it.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

public final class UmFunc {

	
	public static class PenRecord{
		public float penSize;
		public int penColor;
	}
	
	public static class DrawPath{
		public Path path;
		public Paint paint;
	}
	private static UmFunc instance = new UmFunc();
	
	private PenRecord penRecord = null;
	private List<DrawPath> mPathList;
	public static UmFunc getIns() {
		return  instance;
	}
	
	public void setPenRecord(PenRecord penRecord) {
		this.penRecord = penRecord;
	}
	
	public PenRecord getPenRecord() {
		return this.penRecord;
	}
	
	public List<DrawPath> getDrawPath() {
		return mPathList;
	}
	
	public void setDrawPath(List<DrawPath> path) {
		this.mPathList = path;
	}
	
	public void clearDrawPath() {
		this.mPathList = null;
	}
}
