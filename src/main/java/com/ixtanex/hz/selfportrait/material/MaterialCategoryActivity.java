/*
 * Lists the material categories passed in the intent, loads their items on a background job and
 * refreshes the list on the UI thread. onCreate builds the adapter from one category or a category
 * list, fills it from the cache first and starts the load, whose outcome comes back to
 * handleMessage as message 1 or 2. The edit button opens MaterialManageActivity, and a RESULT_OK
 * reply reloads the adapter. onDestroy releases the data source and clears the shared download
 * service.
 */
package com.ixtanex.hz.selfportrait.material;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.BaseActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.util.ToastUtil;
import com.ixtanex.hz.selfportrait.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MaterialCategoryActivity extends BaseActivity {
    private static final int RESUEST_CODE_MANAGE = 1;
    public static final String INTENT_EXTRA_CATEGORY = "slug";
    public static final String INTENT_EXTRA_CATEGORY_LIST = "slug_list";
    public static final String INTENT_EXTRA_CATEGORY_INDEX = "slug_index";
    public static final String INTENT_EXTRA_CATEGORY_STYLE = "slug_style";

    private ListView mCategoryListView;
    private ResourceGridAdapter mAdapter = null;

    private MaterialDataSource mDataSource;
    private OnlineCategory mCate;
    private List<OnlineCategory> mCategories;
    /**
     * Titles by category index. The last entry marks the type whose style extra picks a starting
     * scroll position.
     */
    private int[] mTitleTxt = {R.string.material_stamp,
            R.string.material_frame_txt, R.string.material_filter_txt,
            R.string.material_writting, R.string.edt_lbl_blackground};
    /**
     * Set from the "mark_magicStickFrame" extra; when true, finish returns RESULT_OK to the
     * caller.
     */
    private boolean mIsFromMagicStickFrameAct = false;
    private int mType = 0;
    private int mItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_category_main);

        TextView titleView = (TextView) findViewById(R.id.editor_label_title);
        // Both default to -1. The index must lie in 0..4 to pick a title, while a style of -1
        // turns off the initial scroll.
        mType = getIntent().getIntExtra(INTENT_EXTRA_CATEGORY_INDEX, -1);
        mItem = getIntent().getIntExtra(INTENT_EXTRA_CATEGORY_STYLE, -1);
        titleView.setText(mTitleTxt[mType]);
        mIsFromMagicStickFrameAct = getIntent().getBooleanExtra(
                "mark_magicStickFrame", false);
        mCategoryListView = (ListView) findViewById(R.id.category_grid);
        mCate = (OnlineCategory) getIntent().getExtras().get(
                INTENT_EXTRA_CATEGORY);
        mDataSource = new MaterialDataSource();
        // A single "slug" category takes precedence; only when it is absent is the "slug_list"
        // list used, and one of the two must be present for the adapter.
        if (mCate == null) {
            mCategories = getIntent().getExtras()
                    .<OnlineCategory>getParcelableArrayList(INTENT_EXTRA_CATEGORY_LIST);
        } else {
            mCategories = new ArrayList<OnlineCategory>();
            mCategories.add(mCate);
        }
        mAdapter = new ResourceGridAdapter(this, mCategories, mDataSource);
        // Cached items show at once, before the background load replaces them.
        mAdapter.loadCache();
        mCategoryListView.setAdapter(mAdapter);

        // 1: 加载成功, 2: 加载失败
        Util.startBackgroundJob(this, "", "", new Runnable() {
            @Override
            public void run() {
                if (!mAdapter.load()) {
                    mHandler.sendEmptyMessage(2);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }

        }, mHandler);

        findViewById(R.id.btn_editor).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(MaterialCategoryActivity.this,
                                MaterialManageActivity.class);
                        // The categories are Parcelable, so the list travels as a parcelable list.
                        intent.putParcelableArrayListExtra("category",
                                new ArrayList<OnlineCategory>(mCategories));
                        startActivityForResult(intent, RESUEST_CODE_MANAGE);
                    }
                });

        findViewById(R.id.category_button_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();

                    }
                });

    }

    @Override
    public void finish() {
        // RESULT_OK is set here only for a launch with the magic-stick flag, so that caller can
        // tell this screen closed through finish.
        if (mIsFromMagicStickFrameAct) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // the loaded data enters the list here, on the UI thread
                mAdapter.reload();
                // The adapter is set again after reload, which resets the list before the scroll
                // below.
                mCategoryListView.setAdapter(mAdapter);
                // Applies only to the last title, index 4. Each style maps to a fixed row: for
                // example, style 2 scrolls to row 5, and styles 4 and 5 both land on row 12.
                if (mType == (mTitleTxt.length - 1) && mItem > -1) {
                    switch (mItem) {
                        case 0:
                            mCategoryListView.setSelection(0);
                            break;
                        case 1:
                            mCategoryListView.setSelection(2);
                            break;
                        case 2:
                            mCategoryListView.setSelection(5);
                            break;
                        case 3:
                            mCategoryListView.setSelection(9);
                            break;
                        case 4:
                            mCategoryListView.setSelection(12);
                            break;
                        case 5:
                            mCategoryListView.setSelection(12);
                        default:
                            break;
                    }
                }
                break;
            case 2:
                ToastUtil.showShortToast(this,
                        getString(R.string.common_network_error));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RESUEST_CODE_MANAGE:
                // Any other result leaves the adapter as it was.
                if (resultCode == RESULT_OK) {
                    mAdapter.reload();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (mDataSource != null) {
            mDataSource.uninitialize();
        }
        // The download service is a shared instance, so its tasks, listener and data are cleared
        // when this screen is destroyed.
        ResourceDownloadService.getInstance().clearDownloadTask();
        ResourceDownloadService.getInstance().clearOnDownladListener();
        ResourceDownloadService.getInstance().unInitData();
        super.onDestroy();
    }
}
