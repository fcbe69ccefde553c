/*
 * Grid adapter that shows image files from a list of paths, each as a square cell of the given
 * width. Every cell gets a holder with its path and the adapter's type and tag strings, and that
 * holder is attached as the view's tag.
 */
package com.ixtanex.hz.selfportrait.material;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtanex.hz.selfportrait.R;

import java.util.ArrayList;
import java.util.List;

public class LocalItemAdapter extends BaseAdapter{
	
	private List<String> dataList = new ArrayList<String>();

	private LayoutInflater inflater;

	private int itemW = 0;
	
	private String mType;
	
	private String mTag;
	
	public LocalItemAdapter(Context context, List<String> dataList,int itemWidth,String type ,String tag) {
		inflater = LayoutInflater.from(context);
		this.itemW = itemWidth;
		this.mType = type;
		this.mTag = tag;
		// The constructor copies the caller's list, but setDataList keeps the given list itself,
		// so later changes to that list show through.
		this.dataList.addAll(dataList);
	}
	
	public List<String> getDataList() {
		return dataList;
	}

	public void setDataList(List<String> dataList) {
		this.dataList = dataList;
	}

	

	@Override
	public int getCount() {
		return dataList.size() > 0 ? dataList.size() : 0;
	}


	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// A new view is inflated for every position and convertView is not reused, so each call
		// also decodes the file again at full size.
		LocalViewHolder holder = new LocalViewHolder();
		convertView = inflater.inflate(R.layout.page_grid_item, null);
		holder.iconImage = (ImageView)convertView.findViewById(R.id.item_image);
		RelativeLayout.LayoutParams pam = new RelativeLayout.LayoutParams(itemW, itemW);
		holder.iconImage.setLayoutParams(pam);
		holder.iconImage.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.checkImage = (ImageView)convertView.findViewById(R.id.check_item);
		convertView.setTag(holder);
		holder.type = mType;
		holder.tag = mTag;
		holder.url =  dataList.get(position);
			Bitmap bmp = BitmapFactory.decodeFile(dataList.get(position));
			
			if(bmp != null){
				holder.iconImage.setImageBitmap(bmp);
			}else{
				holder.iconImage.setBackgroundResource(R.drawable.icn_image_normal);
			}
		holder.checkImage.setImageResource(R.drawable.sns_ic_fail);
		return convertView;
	}
	
	public class LocalViewHolder {
		public ImageView iconImage;
		public ImageView checkImage;
		public String url;
		public String type;
		public String tag;
	}


}
