/*
 * Flattens a list of categories into grid rows: an optional title row for each category, followed
 * by rows of up to four entries from the data source. initData maps consecutive positions from
 * zero either to a slug String, which is a title, or to a list of paths, which is a row, and
 * getView chooses the view by which of the two it finds. The map is cleared first, so calling
 * initData again rebuilds the rows from the current categories.
 */
package com.ixtanex.hz.selfportrait.material;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageGridAdapter extends BaseAdapter {
	private List<OnlineCategory> mLocCategories;

	private Context mContext = null;

	private Map<Integer, Object> mLocalMap = new HashMap<Integer, Object>();

	private Handler mHandler;
	
	private MaterialDataSource mDataSource;
	
	public ManageGridAdapter(Context c, List<OnlineCategory> cate,Handler handler,MaterialDataSource mSource) {
		mContext = c;
		mLocCategories = cate;
		mHandler = handler;
		mDataSource = mSource;
		initData();

	}
	
	public void initData() {
		mLocalMap.clear();
		int pos = 0;
		for (int i = 0; i < mLocCategories.size(); i++) {
			String[] mChildDirs = mDataSource.getEmojiList(mLocCategories.get(i).getSlug());
			// A category with no entry list gets neither a title nor any rows.
			if (mChildDirs != null) {
				// Title rows appear only when there is more than one category.
				if (mLocCategories.size() > 1) {
					mLocalMap.put(pos, mLocCategories.get(i).mSlug);
					pos++;
				}
				// split the items into rows of four
				int size = mChildDirs.length / 4;
				if (mChildDirs.length % 4 != 0) {
					size++;
				}
				for (int j = 0; j < size; j++) {
					ArrayList<String> mItemRes = new ArrayList<String>();
					for (int k = 0; k < 4; k++) {
						if (j * 4 + k < mChildDirs.length) {
							mItemRes.add(mChildDirs[j * 4 + k]);
						}
					}
					mLocalMap.put(pos, mItemRes);
					pos++;
				}
			}
		}
	}
	
	public int getMapSize() {
		return mLocalMap.size();
	}

	@Override
	public int getCount() {
		return mLocalMap.size();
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
		Object object = mLocalMap.get(position);
		if (object instanceof String) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.materia_type_title, null);
			TextView name = (TextView) convertView.findViewById(R.id.material_type_txt);
			String type = (String) object;
			// The label is chosen by the first of these substrings that the slug contains, in this
			// order; any other slug gets the magazine label.
			if (type.contains("weather")) {
				name.setText(R.string.magicstick_frame_weather);
			} else if (type.contains("travel")) {
				name.setText(R.string.magicstick_frame_travel);
			} else if (type.contains("fashion")) {
				name.setText(R.string.magicstick_frame_popular);
			} else if (type.contains("draw")) {
				name.setText(R.string.magicstick_frame_paint);
			} else if (type.contains("katong")) {
				name.setText(R.string.magicstick_frame_katong);
			} else {
				name.setText(R.string.magicstick_frame_magazine);
			}
		} else {
			ArrayList<String> resObj = (ArrayList<String>) object;
			String[] res = new String[4];
			convertView =  new ManageGridItem(mContext,mHandler);
			// Short rows are padded with null to four slots, so a row of 2 passes two paths and
			// two nulls.
			for (int i = 0; i < 4; i++) {
				if (i < resObj.size())
					res[i] = resObj.get(i);
				else
					res[i] = null;
			}
			((ManageGridItem) convertView).initControls(res,mLocCategories,mDataSource);
		}
		return convertView;
	}
}
