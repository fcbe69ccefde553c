/*
 * Lists locally kept material categories for management. It takes them from the intent's category
 * extra and hands them, with the handler and a MaterialDataSource, to ManageGridAdapter. An
 * empty-state layout is shown when the adapter reports no entries, checked at start and after each
 * MSG_DELETE_OK. Leaving by the back button or the back key sets RESULT_OK, and onDestroy closes
 * the data source's database.
 */
package com.ixtanex.hz.selfportrait.material;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixtanex.hz.selfportrait.BaseActivity;
import com.ixtanex.hz.selfportrait.R;

import java.util.List;

public class MaterialManageActivity extends BaseActivity {

	public static final String INTENT_EXTRA_CATEGORY = "category";
	private static final int MSG_DELETE_OK = 1;
	private List<OnlineCategory> mLocCategories;
	private ListView mListView = null;
	private ManageGridAdapter mAdapter;
	private RelativeLayout mLayoutNullData;

	private MaterialDataSource mDataSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.material_manager);

		mLocCategories = getIntent().getExtras().<OnlineCategory>getParcelableArrayList("category");
		
		mListView = (ListView) findViewById(R.id.material_manage_grid);
		mDataSource = new MaterialDataSource();
		mAdapter = new ManageGridAdapter(this, mLocCategories, mHandler,mDataSource);
		 mListView.setAdapter(mAdapter);
		 mLayoutNullData =(RelativeLayout) findViewById(R.id.material_manage_null_rl);
		 if (mAdapter.getMapSize() > 0) {
			 mLayoutNullData.setVisibility(View.GONE);
		} else {
			mLayoutNullData.setVisibility(View.VISIBLE);
		}
		 findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setResult(RESULT_OK);
					finish();
				}
			});
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		// After a delete, the adapter rebuilds its data and redraws. The empty layout is only ever
		// made visible here and is never hidden again.
		case MSG_DELETE_OK:
			mAdapter.initData();
			mAdapter.notifyDataSetChanged();
			if (mAdapter.getMapSize() == 0) {
				mLayoutNullData.setVisibility(View.VISIBLE);
			}
			break;

		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (mDataSource != null) {
			mDataSource.uninitialize();
		}
		super.onDestroy();
	}

}
