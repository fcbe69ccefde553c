/*
 * Feeds the grid one cell per bitmap, each scaled to a fixed width with its aspect ratio kept, and
 * reorders the list on exchange. After an exchange the cell at the target stays hidden until
 * showDropItem(true).
 */
package com.ixtanex.hz.selfportrait.splice.link;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtanex.hz.selfportrait.R;

import java.util.List;

public class LinkItemAdapter extends BaseAdapter{
	
	private Context context;
	
	private List<Bitmap> bmpList;
	private boolean isChanged = false;
	private boolean ShowItem = false;
	
	private int width = 0;
	private int holdPosition;
	private boolean longClicked = true;
		
	public LinkItemAdapter(Context mContext, List<Bitmap> data, int width){
		this.context = mContext;
		this.bmpList = data;
		this.width = width;
	}
	
	@Override
	public int getCount() {
		return bmpList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return bmpList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Moves the item at startPosition to endPosition and shifts the items between them. With
	 * [A,B,C,D] and (1,3), B is inserted at 4 and index 1 removed, giving [A,C,D,B]. With (3,1), D
	 * is inserted at 1 and index 4 removed, giving [A,D,B,C].
	 */
	public void exchange(int startPosition,int endPosition){
		System.out.println(startPosition+"--"+endPosition);
		holdPosition = endPosition;
		Object startObject = getItem(startPosition);
		System.out.println(startPosition+"========"+endPosition);
		if(startPosition < endPosition){
			bmpList.add(endPosition + 1, (Bitmap)startObject);
			bmpList.remove(startPosition);
		}else{
			bmpList.add(endPosition, (Bitmap)startObject);
			bmpList.remove(startPosition + 1);
		}
		isChanged = true;
		notifyDataSetChanged();
	}
	
	public void showDropItem(boolean showItem){
		ShowItem = showItem;
		longClicked = false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bitmap bmp = bmpList.get(position);
		ViewHold hold = new ViewHold();
		// A new view is inflated on every call; convertView is not reused.
		convertView = LayoutInflater.from(context).inflate(R.layout.link_grid_item, null);
		RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.add_image_rl);
		hold.imageView = new ImageView(context);
		hold.imageView.setTag(hold);
		// Height keeps the aspect ratio: a width of 300 and a 600x800 bitmap give a scale of 0.5
		// and a height of 400.
		float scale = width * 1.0f /bmp.getWidth();
		int height = (int) (bmp.getHeight() * scale);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		layout.addView(hold.imageView, params);
		hold.imageView.setImageBitmap(bmp);
		
		// Hidden only during a drag that has already exchanged data, before showDropItem(true) is
		// called.
		if(isChanged && (position == holdPosition) && !ShowItem){
			hold.imageView.setVisibility(View.INVISIBLE);
		}else{
			hold.imageView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	private class ViewHold{
		ImageView imageView;
	}
	
	private View.OnLongClickListener longListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View arg0) {
			longClicked = true;
			return false;
		}
	};
	
	/**
	 * Consumes an ACTION_UP that follows a long click flagged by longListener, and clears the
	 * flag.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			boolean flag = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if(longClicked){
					longClicked = false;
					flag = true;
				}
				break;
			}
			return flag;
		}
	};
}
