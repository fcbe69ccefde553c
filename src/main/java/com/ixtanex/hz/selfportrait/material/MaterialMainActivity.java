/*
 * Shows the material center menu: five fixed rows, each with a label and an icon, backed by
 * categories fetched from the resource server. If the cached category data parses, the list
 * appears at once. A background job then fetches fresh data and either attaches the list or shows
 * a network error toast. Tapping a row opens MaterialCategoryActivity with the category at that
 * index, or, for the last row, with every category from index four onward.
 */
package com.ixtanex.hz.selfportrait.material;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.BaseActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.util.ToastUtil;
import com.ixtanex.hz.selfportrait.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MaterialMainActivity extends BaseActivity {
	private static final int MSG_LOAD_FAILED = 1;
	private static final int MSG_LOAD_DONE = 2;

	private OnlineCategoryDataSource mDataSource = null;
	private ListView mListView;
	private MaterialListAdapter mItemAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.material_main_activity);

		mDataSource = new OnlineCategoryDataSource(this);

		mListView = (ListView) findViewById(R.id.material_list);
		mItemAdapter = new MaterialListAdapter(this);
		// The adapter is attached here only when the cached data parsed, so rows appear once the
		// data source holds categories, either from this cache or from the network load.
		if (loadCache()) {
			mListView.setAdapter(mItemAdapter);
		}

		// The load result is sent to mHandler as MSG_LOAD_DONE or MSG_LOAD_FAILED. MSG_LOAD_DONE
		// attaches the adapter again even if the cache already did.
		Util.startBackgroundJob(this, "", "", new Runnable() {
			public void run() {
				if (mDataSource.load()) {
					mHandler.sendEmptyMessage(MSG_LOAD_DONE);
				} else {
					mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
				}
			}
		}, mHandler);

        findViewById(R.id.btn_main_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// get returns null when no data is loaded or the data is shorter than the row
				// index, and that case is reported like a failed load.
				if (mDataSource.get(position) != null) {
					Intent i = new Intent(MaterialMainActivity.this,
							MaterialCategoryActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Row four is the last of the five rows. It passes every category from index
					// four to the end as a list under slug_list, while other rows pass one
					// category under slug. For example, with seven categories the last row sends
					// categories 4, 5 and 6; slug_index is sent either way.
					if (position == 4) {
						List<OnlineCategory> mCategories = new ArrayList<OnlineCategory>();
						for (int j = position; j < mDataSource.getCount(); j++) {
							mCategories.add(mDataSource.get(j));
						}
						i.putParcelableArrayListExtra("slug_list", new ArrayList<OnlineCategory>(mCategories));
					} else {
						i.putExtra("slug", mDataSource.get(position));
					}
					i.putExtra("slug_index", position);
					startActivity(i);
				} else {
					mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
				}
			}
		});
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_DONE:
			mListView.setAdapter(mItemAdapter);
			break;
		case MSG_LOAD_FAILED:
			ToastUtil.showShortToast(MaterialMainActivity.this,
					getString(R.string.common_network_error));
			break;
		}
	}

	public boolean loadCache() {
		return mDataSource.loadCache();
	}

	/**
	 * The two arrays are parallel: row i uses the i-th label and the i-th icon. Their length of
	 * five fixes the row count, whatever the data source holds.
	 */
	private class MaterialListAdapter extends BaseAdapter {
		private int[] mListItemTxt = { R.string.material_stamp,
				R.string.material_frame_txt, R.string.material_filter_txt,
				R.string.material_writting, R.string.edt_lbl_blackground };
		private int[] mListItemRes = { R.drawable.material_stamp,
				R.drawable.material_frame, R.drawable.material_filter,
				R.drawable.material_writting, R.drawable.material_stick };
		private LayoutInflater inflater;
		private TextView mNameTxt;
		private ImageView mIconImage;

		public MaterialListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mListItemTxt.length;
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
			// A fresh row view is inflated on every call, and convertView is not reused.
			View view = inflater.inflate(R.layout.share_item, null);
			mNameTxt = (TextView) view.findViewById(R.id.name_share);
			mNameTxt.setText(mListItemTxt[position]);
			mIconImage = (ImageView) view.findViewById(R.id.icon_share);
			mIconImage.setImageResource(mListItemRes[position]);
			return view;
		}

	}
}
