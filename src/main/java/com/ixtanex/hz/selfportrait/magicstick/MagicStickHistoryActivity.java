/*
 * Shows saved magic-stick history entries as thumbnails in swipeable pages of four. Tapping an
 * entry opens it in the frame screen. A long press turns on a delete mode, and the camera and
 * photo buttons start a new cut. onCreate runs initData through Util.startBackgroundJob and posts
 * initControl to mHandler once it returns, so the views are built only after the lists are filled.
 * initData fills three parallel lists, paths, rectangles and thumbnails, whose index i refers to
 * the same entry. initSlDrawnView rebuilds the pages from historyBitmaps, refreshHistory rebuilds
 * and re-syncs the arrows, and handleMessage drives a repeating frame animation on mHandler.
 */
package com.ixtanex.hz.selfportrait.magicstick;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtanex.hz.selfportrait.BaseActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.gallery.Defaultgallery;
import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.util.StorageUtil;
import com.ixtanex.hz.selfportrait.util.Util;
import com.ixtanex.hz.selfportrait.util.VibrateHelper;
import com.ixtanex.hz.selfportrait.widget.SlidingEvent;
import com.ixtanex.hz.selfportrait.widget.SlidingGroupView;
import com.ixtanex.smartcut.HistoryDataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MagicStickHistoryActivity extends BaseActivity{

    /**
     * Parallel to mRectFPos and historyBitmaps: every add and remove in this class touches all
     * three at the same index, so an entry's path, placement and thumbnail stay matched.
     */
    private List<String> mPathList = new ArrayList<String>();

    private List<RectF> mRectFPos = new ArrayList<RectF>();

    private List<Bitmap> historyBitmaps = new ArrayList<Bitmap>();

    private SlidingGroupView mSlidingGroups = null;

    private RelativeLayout mRoot = null;

    /**
     * Page currently shown, from 0 to count; the arrow handlers, the slide callback and
     * refreshHistory all read and update it.
     */
    private int mCurrIndex = 0;

    private ImageView backView, nextView, photoView, cameraView;

    private HistoryDataSource mHistoryDataSource = null;

    /**
     * Delete mode: while true, every cell shows its delete badge and a tap removes the entry
     * instead of opening it.
     */
    private boolean mIsDelImgAble = false;

    private ImageView mHistoryBackView, mHistoryForgetView;
    private ImageView mHistoryLineView;
    /**
     * Frame counter for the first animation phase, running 0..6 over the seven entries of
     * foreGroundRes.
     */
    private int index = 0;
    /**
     * Frame counter for the second animation phase, running 0..3 over the four entries of
     * lineGoundsRes.
     */
    private int mLineIndex = 0;
    private int[] foreGroundRes = {R.drawable.history_line1, R.drawable.history_line2,
            R.drawable.history_line3, R.drawable.history_line4, R.drawable.history_line5,
            R.drawable.history_line6, R.drawable.history_line7};
    private int[] lineGoundsRes = {R.drawable.history_mote_line1, R.drawable.history_mote_line2,
            R.drawable.history_mote_line1, R.drawable.history_mote_line2};

    /**
     * Index of the last page, which is the page count minus one; it is set by initSlDrawnView and
     * bounds mCurrIndex.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magic_tick_activity);

        Util.startBackgroundJob(this, "", "", new Runnable() {
            @Override
            public void run() {
                initData();
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        initControl();
                    }
                });
            }
        }, mHandler);
    }

    private void initData() {
        mHistoryDataSource = HistoryDataSource.getInstance();
        mHistoryDataSource.initialize();
        // The database update runs only on the first load after an update, as tracked under this
        // key.
        if (mConfig.isFirstLoadAfterUpdate("need_update_datesource")) {
            mHistoryDataSource.updateDatabase();
        }
        HistoryDataSource.dataSource[] datas = mHistoryDataSource.getDatas();
        // With no data the lists stay empty, and initSlDrawnView then shows the camera tips
        // instead of the grid.
        if (datas != null) {
            for (int i = 0; i < datas.length; i++) {
                mPathList.add(datas[i].mPath);
                mRectFPos.add(datas[i].mRectFPos);
            }
        }
        // One 141x141 thumbnail is decoded per path, in path order, and the result is added even
        // if null, so historyBitmaps stays aligned with mPathList.
        if (!mPathList.isEmpty()) {
            for (int i = 0; i < mPathList.size(); i++) {
                Bitmap bitmap = BitmapUtil.getThumbnail(
                        mPathList.get(i), 141, 141, false);
                historyBitmaps.add(bitmap);
            }
        }
    }

    private void initControl() {
        // close
        findViewById(R.id.tick_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // In delete mode the close button first leaves delete mode, and only a second
                // press closes the screen.
                if (mIsDelImgAble) {
                    mIsDelImgAble = false;
                    refreshHistory();
                } else {
                    finish();
                }
            }
        });
        mRoot = (RelativeLayout) findViewById(R.id.rl_root_view);
        // Tapping the background outside the grid always leaves delete mode.
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mIsDelImgAble = false;
                refreshHistory();
            }
        });
        mSlidingGroups = (SlidingGroupView) findViewById(R.id.history_view_page);
        // This must run before the check below, because it sets count from the number of
        // thumbnails.
        initSlDrawnView();
        cameraView = (ImageView) findViewById(R.id.tick_camera_btn);
        setOnClickListeren(cameraView, true);
        photoView = (ImageView) findViewById(R.id.tick_photo_btn);
        setOnClickListeren(photoView, false);
        backView = (ImageView) findViewById(R.id.sliding_back);
        getSlidingClickListeren(backView, false);
        // Browsing starts on page 0, so the back arrow starts disabled.
        backView.setEnabled(false);
        nextView = (ImageView) findViewById(R.id.sliding_next);
        getSlidingClickListeren(nextView, true);
        if (count == 0) {
            nextView.setImageResource(R.drawable.sliding_next_disable);
            nextView.setEnabled(false);
        } else {
            nextView.setImageResource(R.drawable.sliding_next);
            nextView.setEnabled(true);
        }
        mHistoryBackView = (ImageView) findViewById(R.id.history_mote);
        mHistoryForgetView = (ImageView) findViewById(R.id.history_mote_anim);
        mHistoryLineView = (ImageView) findViewById(R.id.history_mote_line);
        // Starts the animation loop: message 1 fires after 500 ms and the two phases then keep
        // handing over to each other.
        mHandler.sendEmptyMessageDelayed(1, 500);
    }

    @Override
    protected void handleMessage(Message msg) {
        // Phase 1 shows the seven foreGroundRes frames 200 ms apart, then hides the overlay and
        // schedules phase 2 after 300 ms; phase 2 shows the four line frames 200 ms apart, then
        // schedules phase 1 after 500 ms.
        switch (msg.what) {
            case 1:
                mHistoryLineView.setVisibility(View.GONE);
                // Indexes 0 through 6 cover the seven frames; when index reaches 7 the phase ends
                // and index resets for the next round.
                if (index <= 6) {
                    mHistoryForgetView.setVisibility(View.VISIBLE);
                    mHistoryBackView.setImageResource(R.drawable.history_mote1);
                    mHandler.sendEmptyMessageDelayed(1, 200);
                    mHistoryForgetView.setImageResource(foreGroundRes[index]);
                    index++;
                } else {
                    mHistoryForgetView.setVisibility(View.GONE);
                    index = 0;
                    mHandler.sendEmptyMessageDelayed(2, 300);
                }
                break;
            case 2:
                mHistoryLineView.setVisibility(View.VISIBLE);
                // Values 0 through 3 cover the four line frames before the counter resets.
                if (mLineIndex <= 3) {
                    mHistoryBackView.setImageResource(R.drawable.history_line_mote);
                    mHistoryLineView.setImageResource(lineGoundsRes[mLineIndex]);
                    mLineIndex++;
                    mHandler.sendEmptyMessageDelayed(2, 200);
                } else {
                    mLineIndex = 0;
                    mHandler.sendEmptyMessageDelayed(1, 500);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each arrow moves one page, disables itself on reaching the end and re-enables the opposite
     * arrow; for example, with count 2, pressing next on page 1 reaches page 2, which disables
     * next and enables back.
     */
    private void getSlidingClickListeren(final ImageView imageView, final boolean next) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (next) {
                    mCurrIndex++;
                    mSlidingGroups.setmCurrentScreen(mCurrIndex);
                    if (mCurrIndex == count) {
                        imageView.setImageResource(R.drawable.sliding_next_disable);
                        imageView.setEnabled(false);
                    }
                    if (mCurrIndex > 0) {
                        backView.setImageResource(R.drawable.sliding_back);
                        backView.setEnabled(true);
                    }
                } else {
                    mCurrIndex--;
                    mSlidingGroups.setmCurrentScreen(mCurrIndex);
                    if (mCurrIndex == 0) {
                        imageView.setImageResource(R.drawable.sliding_back_disable);
                        imageView.setEnabled(false);
                    }
                    if (mCurrIndex < count) {
                        nextView.setImageResource(R.drawable.sliding_next);
                        nextView.setEnabled(true);
                    }
                }
            }
        });
    }

    private void setOnClickListeren(ImageView imageView, final boolean camera) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The camera button closes this screen before opening the camera screen; the photo
                // button opens the gallery picker and keeps this screen open for its result.
                if (camera) {
                    finish();
                    Intent intent = new Intent(MagicStickHistoryActivity.this,
                            MagicStickCameraActivity.class);
                    startActivity(intent);
                } else {
                    onBtnGalleryClickBackTrue();
                }
            }
        });
    }

    private void onBtnGalleryClickBackTrue() {
        Intent intent = new Intent();
        intent.setClass(this, Defaultgallery.class);
        intent.putExtra("TYPE", 0);
        intent.putExtra("from_home", true);
        intent.putExtra("back_able", true);
        intent.putExtra("magistick_alert", true);
        intent.putExtra("DERECTORY", StorageUtil.DIRECTORY);
        // Request code 0 is the one onActivityResult matches.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (data != null) {
                // The returned Uri is preferred; if it is absent, the SIGNALSELECTED path is
                // turned into a file Uri instead.
                Uri picUri = data.getData();
                String localPath = data.getExtras().getString("SIGNALSELECTED");
                if (picUri == null && localPath != null) {
                    picUri = Uri.fromFile(new File(localPath));
                }
                // If neither a Uri nor a path came back, this screen stays open.
                if (picUri != null) {
                    finish();
                    Intent intent = new Intent();
                    intent.setData(picUri);
                    intent.putExtra("from_home", true);
                    intent.setClass(mConfig.appContext, MagicStickEditorActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mHistoryDataSource != null) {
            mHistoryDataSource.uninitialize();
        }
        // Recycles every thumbnail and nulls its slot before clearing the list, so the bitmaps are
        // freed when the screen goes away.
        for (int i = 0; i < historyBitmaps.size(); i++) {
            Bitmap bmp = historyBitmaps.get(i);
            if (bmp != null) {
                bmp.recycle();
            }
            historyBitmaps.set(i, null);
        }
        historyBitmaps.clear();
        super.onDestroy();
    }

    private void initSlDrawnView() {
        mSlidingGroups.removeAllViews();
        // Four entries per page, so count is the last page index; for example, 9 thumbnails give
        // count 2, which means three pages holding 4, 4 and 1.
        if (historyBitmaps.size() <= 4) {
            count = 0;
        } else if (historyBitmaps.size() <= 8) {
            count = 1;
        } else if (historyBitmaps.size() <= 12) {
            count = 2;
        } else if (historyBitmaps.size() <= 16) {
            count = 3;
        } else if (historyBitmaps.size() <= 20) {
            count = 4;
        } else if (historyBitmaps.size() <= 24) {
            count = 5;
        }
        // Each page gets its own four-column grid fed with the slice i*4 to i*4+3 of
        // historyBitmaps.
        for (int i = 0; i < (count + 1); i++) {
            GridView itemsView = new GridView(this);
            itemsView.setNumColumns(4);
            itemsView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            List<Bitmap> bmps = new ArrayList<Bitmap>();
            for (int j = 0; j < 4; j++) {
                if (i * 4 + j < historyBitmaps.size()) {
                    bmps.add(historyBitmaps.get(i * 4 + j));
                }
            }
            HistoryItemAdapter itemAdpater = new HistoryItemAdapter(bmps, i);
            itemsView.setAdapter(itemAdpater);
            // Listeners are attached only when there is history; an empty page just shows the
            // adapter's four placeholders.
            if (historyBitmaps.size() > 0) {
                // Set the history picture item click event
                final int page = i;
                itemsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {
                        // A cell's global index is page*4+position, so page 1, position 2 is entry
                        // 6. The bitmap, the path and the place are removed at that same index so
                        // the lists stay aligned.
                        if (mIsDelImgAble) {
                            if (historyBitmaps != null && historyBitmaps.size() > 0) {
                                Bitmap bmp = historyBitmaps.remove(page * 4 + position);
                                if (bmp != null && !bmp.isRecycled()) {
                                    bmp.recycle();
                                }
                            }
                            mHistoryDataSource.deleteBmp(mPathList.remove(page * 4 + position));
                            mRectFPos.remove(page * 4 + position);
                            refreshHistory();
                        } else {
                            finish();
                            Intent intent = new Intent();
                            // Passes this entry's path and rectangle to the frame screen, and
                            // closes this screen first.
                            intent.putExtra("bitmap_resoure", mPathList.get(page * 4 + position));
                            intent.putExtra("pos", mRectFPos.get(page * 4 + position));
                            intent.setData(null);
                            intent.setClass(MagicStickHistoryActivity.this, MagicStickFrameActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                itemsView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                                   long id) {
                        // A long press vibrates for 100 ms and enters delete mode; returning true
                        // consumes the press, so no click fires after it.
                        VibrateHelper
                                .Vibrate(MagicStickHistoryActivity.this, 100L);
                        mIsDelImgAble = true;
                        refreshHistory();
                        return true;
                    }
                });
            }
            RelativeLayout.LayoutParams pams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mSlidingGroups.addView(itemsView, pams);
            mSlidingGroups.setmCurrentScreen(0);
        }
        mSlidingGroups.registerDragEvent(new SlidingEvent() {
            @Override
            public void onSlidingStart() {
            }

            @Override
            public void onSlidingEnd(SlidingEvent.SlidingMotionEvent slidingMotionEvent) {
                // After a swipe, the arrows are set the same way refreshHistory sets them, using
                // the page the view reports.
                mCurrIndex = slidingMotionEvent.intParam;
                if (mCurrIndex == 0) {
                    backView.setImageResource(R.drawable.sliding_back_disable);
                    backView.setEnabled(false);
                    if (mCurrIndex == count) {
                        nextView.setImageResource(R.drawable.sliding_next_disable);
                        nextView.setEnabled(false);
                    }
                    if (mCurrIndex < count) {
                        nextView.setImageResource(R.drawable.sliding_next);
                        nextView.setEnabled(true);
                    }
                }
                if (mCurrIndex > 0) {
                    backView.setImageResource(R.drawable.sliding_back);
                    backView.setEnabled(true);
                    if (mCurrIndex == count) {
                        nextView.setImageResource(R.drawable.sliding_next_disable);
                        nextView.setEnabled(false);
                    }
                    if (mCurrIndex < count) {
                        nextView.setImageResource(R.drawable.sliding_next);
                        nextView.setEnabled(true);
                    }
                }
            }
        });
        // With no history the camera tips replace the history area.
        if (historyBitmaps == null || historyBitmaps.isEmpty()) {
            findViewById(R.id.camera_tips_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.history_rl).setVisibility(View.GONE);
        } else {
            findViewById(R.id.camera_tips_rl).setVisibility(View.GONE);
            findViewById(R.id.history_rl).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds every page, for example after a deletion or a change of mode, then clamps
     * mCurrIndex and resets the arrows.
     */
    private void refreshHistory() {
        initSlDrawnView();
        // If a deletion removed the last page, this steps back one page; for example, with 5
        // entries on page 1, deleting one leaves 4, so count becomes 0 and mCurrIndex drops from 1
        // to 0.
        if (mCurrIndex > count) {
            mCurrIndex--;
        }
        if (count == 0) {
            mCurrIndex = 0;
        }
        mSlidingGroups.setmCurrentScreen(mCurrIndex);

        if (mCurrIndex == 0) {
            backView.setImageResource(R.drawable.sliding_back_disable);
            backView.setEnabled(false);
            if (mCurrIndex == count) {
                nextView.setImageResource(R.drawable.sliding_next_disable);
                nextView.setEnabled(false);
            }
            if (mCurrIndex < count) {
                nextView.setImageResource(R.drawable.sliding_next);
                nextView.setEnabled(true);
            }
        }
        if (mCurrIndex > 0) {
            backView.setImageResource(R.drawable.sliding_back);
            backView.setEnabled(true);
            if (mCurrIndex == count) {
                nextView.setImageResource(R.drawable.sliding_next_disable);
                nextView.setEnabled(false);
            }
            if (mCurrIndex < count) {
                nextView.setImageResource(R.drawable.sliding_next);
                nextView.setEnabled(true);
            }
        }
    }

    @Override
    public void finish() {
        // Every finish call in this class, including those made before starting another screen,
        // goes through finishWithoutAnim of the base class.
        super.finishWithoutAnim();
    }

    @Override
    public void onBackPressed() {
        // While in delete mode with entries present, Back only leaves delete mode.
        if (historyBitmaps != null && historyBitmaps.size() > 0 && mIsDelImgAble) {
            mIsDelImgAble = false;
            refreshHistory();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Feeds one page's grid; mHistoryRowIndex is the page number used to map a cell position back
     * to the shared lists.
     */
    private class HistoryItemAdapter extends BaseAdapter {

        private List<Bitmap> mBitmaps = null;
        private int mHistoryRowIndex = 0;

        public HistoryItemAdapter(List<Bitmap> bitmaps, int i) {
            mBitmaps = bitmaps;
            mHistoryRowIndex = i;
        }

        @Override
        public int getCount() {
            // An empty slice reports 4, so an empty page still shows four placeholder cells.
            if (mBitmaps != null && mBitmaps.size() > 0) {
                return mBitmaps.size();
            } else {
                return 4;
            }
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on every call, since convertView is never reused.
            convertView = LayoutInflater.from(MagicStickHistoryActivity.this).inflate(
                    R.layout.main_magic_history_item, null);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.mode_image);
            // The check is on the whole history, not on this page's slice; with no history each
            // cell gets the tick_frame_normal placeholder.
            if (historyBitmaps != null && historyBitmaps.size() > 0) {
                imageView.setImageBitmap(mBitmaps.get(position));
            } else {
                imageView.setImageResource(R.drawable.tick_frame_normal);
            }
            ImageView delImage = (ImageView) convertView.findViewById(R.id.del_image);
            // The delete badge is shown only in delete mode; every refresh rebuilds the adapters,
            // so the badges follow the flag.
            if (mIsDelImgAble) {
                delImage.setVisibility(View.VISIBLE);
            } else {
                delImage.setVisibility(View.GONE);
            }
            // The badge deletes the same entry a tap does in delete mode: index page*4+position in
            // historyBitmaps, mPathList and mRectFPos, followed by a rebuild.
            delImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (historyBitmaps != null && historyBitmaps.size() > 0) {
                        Bitmap bmp = historyBitmaps.remove(mHistoryRowIndex * 4 + position);
                        if (bmp != null && !bmp.isRecycled()) {
                            bmp.recycle();
                        }
                    }
                    mHistoryDataSource.deleteBmp(mPathList.remove(mHistoryRowIndex * 4 + position));
                    mRectFPos.remove(mHistoryRowIndex * 4 + position);
                    refreshHistory();
                }
            });
            convertView.setTag(position);
            return convertView;
        }
    }
}
