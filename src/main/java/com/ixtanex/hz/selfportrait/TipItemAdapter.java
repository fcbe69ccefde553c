/*
 * Supplies the four fixed rows of the tips list. Each row shows the text of one string resource
 * from netInfo and an image whose visibility depends on the style given to the constructor.
 */
package com.ixtanex.hz.selfportrait;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class TipItemAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The order of these resource IDs sets the row order, and the array length of 4 is the row
	 * count.
	 */
	private int[] netInfo = { R.string.setting_check,
			R.string.app_title, R.string.sns_title_share,
			R.string.setting_help };

	private int mStyle = -1;
	private Context mContext;
	
	
	public TipItemAdapter(Context context,int style) {
		inflater = LayoutInflater.from(context);
		mContext=context;
		mStyle = style;
	}

	@Override
	public int getCount() {
		return netInfo.length;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no data object and no distinct id, so callers have only the position to go
		// on.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row, and convertView is not used.
		View itemView = inflater.inflate(R.layout.tip_item, null);
		TextView txtView=(TextView) itemView.findViewById(R.id.item_txt);
		txtView.setText(mContext.getString(netInfo[position]));
		ImageView imageView=(ImageView) itemView.findViewById(R.id.item_image);
		// For example, style 2 shows the image only on row 2, the sns_title_share text, while -1
		// shows it on all four rows.
		if(mStyle==-1){
			imageView.setVisibility(View.VISIBLE);
		}else if(mStyle==position){
			imageView.setVisibility(View.VISIBLE);
		}else{
			imageView.setVisibility(View.GONE);
		}
		return itemView;
	}
}
