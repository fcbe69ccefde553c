/*
 * Supplies the item views for a frame picker list. Each position gets a FrameItem, reused when the
 * list passes one back, and marked selected when it equals mSelectedPos. The view is tagged with
 * its position and filled with that position's thumbnail and name from the ResourceAdapter base.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.ixtanex.hz.selfportrait.AppConfig;

public class SimpleFrameAdapter extends ResourceAdapter {

	private final static String FRAME_DIR = "simple_frames";
	private static SimpleFrameAdapter sInstance = null;
	
	
	
	protected SimpleFrameAdapter(Context c, boolean bExtFs) {
		super(c, bExtFs);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The cast assumes every recycled view was created by this method.
		FrameItem view = (FrameItem)convertView;
		if (view == null) {
			view = new FrameItem(mContext);
		}
		if (mSelectedPos == position) {
			view.setSelected(true);
		} else {
			view.setSelected(false);
		}
		view.setTag(position);

		Bitmap bmp = getThumbnail(position, true);
		view.setImage(bmp);
		
		// 显示文本
		view.setText(getName(position));	
		
		return view;
	}

	@Override
	protected String getRootDir() {
		// Resources are looked up under the res folder of AppConfig.RES_PATH.
		return AppConfig.RES_PATH + "/res";
	}
}
