/*
 * Feeds a list of stamp bitmaps into an AdapterView, inflating one item layout per bitmap.
 * setSelection stores a position, but getView uses it only to show a badge on item 0 when the
 * stored position is 0.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixtanex.hz.selfportrait.R;

import java.util.List;

public class StampAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private Context mContext;

	private int mPos = -1;

	private List<Bitmap>bmps;

	public StampAdapter(Context c, List<Bitmap> bmps) {
		mContext = c;
		this.bmps = bmps;
		inflater = LayoutInflater.from(c);
	}

	public View getView(int position, View v, ViewGroup arg2) {
		// A new view is inflated on every call and the passed-in view is ignored, so a badge never
		// carries over to another position.
		v = inflater.inflate(R.layout.editor_face_stamp_item, null);

		ImageView image = (ImageView) v.findViewById(R.id.stamp_image);
		image.setImageBitmap(bmps.get(position));
		if (position == 0 && mPos == 0) {
			ImageView iconNew = (ImageView) v.findViewById(R.id.filter_new_icon);
			iconNew.setImageResource(R.drawable.down_free);
			iconNew.setVisibility(View.VISIBLE);
		}
		return v;
	}
	@Override
	public int getCount() {
		return  bmps.size();
	}

	@Override
	public Object getItem(int arg0) {
		return bmps.get(arg0);
	}
	@Override
	public long getItemId(int arg0) {
		// Every item reports id 0.
		return 0;
	}

	public void setSelection(int i) {
		mPos = i;
	}
}
