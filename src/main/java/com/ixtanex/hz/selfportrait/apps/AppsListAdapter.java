/*
 * Adapts the JSON array of recommendations to AppItem rows, where each position maps to the array
 * element at that index. getView reuses a recycled row when one is given and reloads it with that
 * element and the stored host.
 */
package com.ixtanex.hz.selfportrait.apps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class AppsListAdapter extends BaseAdapter {
	private Context mContext = null;
	private JSONArray mData = null;
	private String mHost = null;

	public AppsListAdapter(Context c, JSONArray data, String host) {
		mContext = c;
		mData = data;
		mHost = host;
	}
	
	@Override
	public int getCount() {
		return mData.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItem item;
		// A recycled convertView is cast to AppItem; reloading it updates its mIconUrl, so an icon
		// still downloading for the old entry is not shown.
		if (convertView == null) {
			item = new AppItem(mContext);
		} else {
			item = (AppItem)convertView;
		}
		
		try {
			item.load(mHost, mData.getJSONObject(position));
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
		return item;
	}

}
