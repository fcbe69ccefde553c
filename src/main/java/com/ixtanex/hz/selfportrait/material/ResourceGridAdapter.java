/*
 * Builds list rows for material categories, where each row is either a category title or up to
 * four resources shown side by side. One OnlineResourceDataSource is created per category: load()
 * fetches them all from the network and loadCache() reads their cached JSON. reloadLocalData()
 * then merges each category's online entries with the names MaterialDataSource reports, storing
 * rows in mDataMap by position. getView() turns a String value into a title row and a list value
 * into a ResourceGridItem.
 */
package com.ixtanex.hz.selfportrait.material;

import android.content.Context;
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

public class ResourceGridAdapter extends BaseAdapter {

	// members
	private MaterialDataSource mLocalData = null;
	private Context mContext = null;
	/**
	 * Maps row position to content: a category slug String for a title row, or an ArrayList of at
	 * most four OnlineResource for a grid row. Positions run from 0 with no gaps.
	 */
	private Map<Integer, Object> mDataMap = new HashMap<Integer, Object>();
	private List<OnlineCategory> mCategorieList = null;
	private List<OnlineResourceDataSource> mOnlineDataList = null;

	// methods
	public ResourceGridAdapter(Context context, List<OnlineCategory> categories,
			MaterialDataSource dataSource) {
		mContext = context;
		mCategorieList = categories;
		mOnlineDataList = new ArrayList<OnlineResourceDataSource>();
		for (int i = 0; i < mCategorieList.size(); i++) {
			OnlineResourceDataSource source = new OnlineResourceDataSource(
					context, mCategorieList.get(i));
			mOnlineDataList.add(source);
		}
		mLocalData = dataSource;
	}

	/**
	 * Stops at the first category that fails and returns false, leaving later categories unloaded.
	 */
	public synchronized boolean load() {
		boolean flag;
		for (int i = 0; i < mOnlineDataList.size(); i++) {
			flag = mOnlineDataList.get(i).load();
			if (!flag) {
				return false;
			}
		}
		return true;
	}

	public synchronized boolean loadCache() {
		boolean ret = true;
		for (int i = 0; i < mOnlineDataList.size(); i++) {
			mOnlineDataList.get(i).loadCache();
		}
		reloadLocalData();
		return ret;
	}

	/**
	 * Rebuilds the rows from data already loaded, then asks the attached view to redraw.
	 */
	public synchronized void reload() {
		reloadLocalData();
		this.notifyDataSetChanged();
	}

	private void reloadLocalData() {
		mDataMap.clear();
		int pos = 0;
		for (int j = 0; j < mOnlineDataList.size(); j++) {
			// get data
			OnlineResourceDataSource mOnlineData = mOnlineDataList.get(j);
			OnlineCategory mCate = mCategorieList.get(j);
			ArrayList<OnlineResource> mOnlineList = new ArrayList<OnlineResource>();
			ArrayList<OnlineResource> mLocalList = new ArrayList<OnlineResource>();

			// getCount() is -1 for a category with no loaded data, so the loop below runs zero
			// times and only local names appear.
			int count = mOnlineData.getCount();
			String[] localNames = mLocalData.getEmojiList(mCate.getSlug());
			// 是否下载拆分
			for (int i = 0; i < count; i++) {
				OnlineResource res = mOnlineData.get(i);
				if (localNames != null) {
					for (String name : localNames) {
						// A local name matching the online key marks the item downloaded, which
						// puts it in the local list instead of the online one.
						if (name.equals(res.mKey)) {
							res.mState = OnlineResource.STATE_DOWNLOADED;
							break;
						}
					}
				}
				if (res.mState == OnlineResource.STATE_DOWNLOADED) {
					mLocalList.add(res);
				} else {
					mOnlineList.add(res);
				}
			}
			// 网络被删除，则现在本地目录加入；
			if (localNames != null) {
				for (String name : localNames) {
					boolean isExist = false;
					for (int i = 0; i < count; i++) {
						OnlineResource res = mOnlineData.get(i);
						if (name.equals(res.mKey)) {
							isExist = true;
							break;
						}
					}
					// Names stored locally but missing from the server list are still shown,
					// wrapped as LocalResource.
					if (!isExist) {
						OnlineResource local = new LocalResource(mContext, name,
								mCate.mSlug);
						mLocalList.add(local);
					}
				}
			}

			// ensure local folder
			mLocalData.ensureCategory(mCate.getSlug(), mCate.getName());

			// Within a category, items not yet downloaded come first, followed by downloaded ones.
			List<OnlineResource> allResources = new ArrayList<OnlineResource>();
			allResources.addAll(mOnlineList);
			for (int i = 0; i < mLocalList.size(); i++) {
				allResources.add(mLocalList.get(i));
			}

			if (mCategorieList.size() > 1) {
				mDataMap.put(pos++, mCate.mSlug);
			}
			// Rounds up: 10 resources give 10 / 4 = 2 plus 1 for the remainder, so 3 rows of 4, 4
			// and 2. With two categories of 10 and 3 items, rows are title, three grids, title,
			// one grid, and getCount() is 6.
			int size = allResources.size() / 4;
			if (allResources.size() % 4 != 0) {
				size++;
			}
			for (int i = 0; i < size; i++) {
				ArrayList<OnlineResource> mItemRes = new ArrayList<OnlineResource>();
				for (int k = 0; k < 4; k++) {
					if (i * 4 + k < allResources.size()) {
						mItemRes.add(allResources.get(i * 4 + k));
					}
				}
				mDataMap.put(pos++, mItemRes);
			}
		}
	}

	@Override
	public int getCount() {
		return mDataMap.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself; row content is read from mDataMap in getView.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retView;

		Object object = mDataMap.get(position);

		if (object instanceof String) {
			retView = LayoutInflater.from(mContext).inflate(
					R.layout.materia_type_title, null);
			TextView nameTxt = (TextView) retView
					.findViewById(R.id.material_type_txt);
			String catSlug = (String) object;
			// Titles are chosen by substrings of the slug, tested in this order. A slug that
			// matches none falls back to the magazine string.
			if (catSlug.contains("weather")) {
				nameTxt.setText(R.string.magicstick_frame_weather);
			} else if (catSlug.contains("travel")) {
				nameTxt.setText(R.string.magicstick_frame_travel);
			} else if (catSlug.contains("fashion")) {
				nameTxt.setText(R.string.magicstick_frame_popular);
			} else if (catSlug.contains("draw")) {
				nameTxt.setText(R.string.magicstick_frame_paint);
			} else if (catSlug.contains("katong")) {
				nameTxt.setText(R.string.magicstick_frame_katong);
			} else {
				nameTxt.setText(R.string.magicstick_frame_magazine);
			}
		} else {
			@SuppressWarnings("unchecked")
			ArrayList<OnlineResource> itemResources = (ArrayList<OnlineResource>) mDataMap
					.get(position);
			ResourceGridItem view = new ResourceGridItem(mContext);
			retView = view;
			// Slots past the end of a short row stay null, so the item always receives a
			// four-element array.
			OnlineResource[] res = new OnlineResource[4];
			if (itemResources != null) {
				for (int i = 0; i < 4; i++) {
					if (i < itemResources.size()) {
						res[i] = itemResources.get(i);
					} else {
						res[i] = null;
					}
				}
			}
			String slug = mCategorieList.get(0).getSlug();
			view.initialize(res, slug);
		}
		return retView;
	}
}
