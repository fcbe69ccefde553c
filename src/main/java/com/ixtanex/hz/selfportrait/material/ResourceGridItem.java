/*
 * Shows a row of four resource cells, each with an icon, name, download button and progress bar,
 * and keeps them in step with the download service. initialize binds views and resources by cell
 * index, starts a thumbnail thread per filled cell and registers the row as a download listener.
 * Service events and finished thumbnails become messages on mHandler, which updates the matching
 * cell. The row also offers bulk actions (queue all, cancel queued) and compares rows by their
 * resources.
 */
package com.ixtanex.hz.selfportrait.material;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.util.ToastUtil;
import com.ixtanex.hz.selfportrait.util.Util;

public class ResourceGridItem extends FrameLayout implements ResourceDownloadService.OnDownloadListener {
    private static final int MSG_SET_ICON = 0;
    /**
     * The view arrays, viewGroup and viewId are parallel: slot i holds the parts of cell i, found
     * under the layout id viewId[i].
     */
    private ImageView[] mViewIcon = new ImageView[4];
    private Context mContext = null;
    private String mSlug;
    private TextView[] mViewName = new TextView[4];
    private ImageView[] mBtnDownload = new ImageView[4];
    private SeekBar[] mSeekBar = new SeekBar[4];
    private View[] viewGroup = new View[4];
    private int[] viewId = { R.id.item1, R.id.item2, R.id.item3, R.id.item4 };
    /**
     * Set by initialize; its positions line up with the cell slots, and getIndexOf matches
     * download events against it.
     */
    private OnlineResource[] mOlRes = null;

    public ResourceGridItem(Context context) {
        super(context);
        mContext = context;
    }

    public ResourceGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Created while the view is constructed, so it runs on that thread's Looper; thumbnail threads
     * and download callbacks post here instead of touching views. For download events arg2 is the
     * cell index and arg1 the progress; for MSG_SET_ICON arg1 is the index.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_ICON:
                    Bitmap bmpIcon = (Bitmap) msg.obj;
                    // A null thumbnail leaves the icon as it was.
                    if (bmpIcon != null) {
                        mViewIcon[msg.arg1].setImageBitmap(bmpIcon);
                    }
                    break;
                case 24578: // download failed
                    int failedIndex = msg.arg2;
                    // Failure returns the cell to its not-downloaded look, with the button shown
                    // and able to be pressed again.
                    mSeekBar[failedIndex].setVisibility(View.GONE);
                    mBtnDownload[failedIndex].setVisibility(View.VISIBLE);
                    mBtnDownload[failedIndex].setImageResource(R.drawable.load_btn_select);
                    ToastUtil.showShortToast(getContext(), R.string.common_network_error);
                    break;

                case 24579: // download progress
                    int progressIndex = msg.arg2;
                    mBtnDownload[progressIndex].setVisibility(View.GONE);
                    mSeekBar[progressIndex].setVisibility(View.VISIBLE);
                    mSeekBar[progressIndex].setProgress(msg.arg1);
                    break;

                case 24580: // download started
                    int startedIndex = msg.arg2;
                    mBtnDownload[startedIndex].setVisibility(View.GONE);
                    mSeekBar[startedIndex].setVisibility(View.VISIBLE);
                    break;
                case 24577: // download finished
                    int index = msg.arg2;
                    mSeekBar[index].setVisibility(View.GONE);
                    mBtnDownload[index].setVisibility(View.VISIBLE);
                    // A finished cell gets the done icon and a disabled button, the same look
                    // initialize gives STATE_DOWNLOADED.
                    mBtnDownload[index].setImageResource(R.drawable.loaded_btn);
                    mBtnDownload[index].setEnabled(false);
                    break;

                default:
                    Util.Assert(false);
                    break;
            }
        }
    };

    /**
     * res must hold at least four entries, one per cell, and slug must be non-null. A null entry
     * hides its cell. This view registers as a download listener here and leaves it when it is
     * detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The adapter makes a new row for every getView, so a row that leaves the list is done.
        ResourceDownloadService.getInstance().removeOnDownloadListener(this);
    }

    /**
     * Returns the inflated layout, which is this view itself because it is passed as the attach
     * root. The other methods read mOlRes and the view arrays, so they need this to have run
     * first.
     */
    public View initialize(OnlineResource[] res, String slug) {
        View v = inflate(mContext, R.layout.store_res_list_item, this);
        mSlug = slug;
        mOlRes = res;
        ResourceDownloadService.getInstance().addOnDownloadListener(this);
        for (int i = 0; i < viewGroup.length; i++) {
            final OnlineResource onResource = res[i];
            // Copies for the click listener and thumbnail thread, which need effectively final
            // values.
            final int index = i;
            viewGroup[i] = v.findViewById(viewId[i]);
            mViewIcon[i] = (ImageView) viewGroup[i].findViewById(R.id.store_res_icon);
            mBtnDownload[i] = (ImageView) viewGroup[i].findViewById(R.id.store_res_download);
            mViewName[i] = (TextView) viewGroup[i].findViewById(R.id.store_res_name);
            mSeekBar[i] = (SeekBar) viewGroup[i].findViewById(R.id.seek_bar);
            // Each press toggles: a resource the service already holds is removed and the download
            // icon returns; otherwise the service is started, the resource queued and the cancel
            // icon shown.
            mBtnDownload[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ResourceDownloadService.getInstance().contains(onResource)) {
                        mBtnDownload[index].setImageResource(R.drawable.load_btn_select);
                        ResourceDownloadService.getInstance().delDownloadTask(onResource);
                    } else {
                        mBtnDownload[index].setImageResource(R.drawable.load_cancel_btn_select);
                        ResourceDownloadService.getInstance().start();
                        ResourceDownloadService.getInstance().addDownloadTask(onResource);
                    }
                }
            });

            if (res[i] != null) {
                // The name is made visible only for slugs containing "filter" or "frame" and a
                // non-empty name; otherwise the name view keeps the visibility the layout gives
                // it.
                if ((mSlug.contains("filter") || mSlug.contains("frame")) && res[i].getName() != null && !res[i].getName().isEmpty()) {
                    mViewName[i].setVisibility(View.VISIBLE);
                }
                mViewIcon[i].setVisibility(View.VISIBLE);
                mBtnDownload[i].setVisibility(View.VISIBLE);
                mViewName[i].setText(res[i].getName());
                // The button follows the stored state: downloaded is disabled with the done icon,
                // pending shows cancel, downloading swaps the button for the progress bar, and any
                // other state shows the download icon.
                mBtnDownload[i].setEnabled(onResource.mState != OnlineResource.STATE_DOWNLOADED);
                if (onResource.mState == OnlineResource.STATE_DOWNLOADED) {
                    mBtnDownload[i].setImageResource(R.drawable.loaded_btn);
                } else if (onResource.mState == OnlineResource.STATE_PENDING_DOWNLOAD) {
                    mBtnDownload[i].setImageResource(R.drawable.load_cancel_btn_select);
                } else if (onResource.mState == OnlineResource.STATE_DOWNLOADING) {
                    mBtnDownload[i].setVisibility(View.GONE);
                    mSeekBar[i].setVisibility(View.VISIBLE);
                } else {
                    mBtnDownload[i].setImageResource(R.drawable.load_btn_select);
                }

                // The thumbnail is fetched off the calling thread, one thread per cell, and handed
                // back with its cell index so mHandler sets the icon.
                Thread iconThread = new Thread() {
                    @Override
                    public void run() {
                        Bitmap bmp = onResource.getThumbnail();
                        Message msg = new Message();
                        msg.what = MSG_SET_ICON;
                        msg.obj = bmp;
                        msg.arg1 = index;
                        mHandler.sendMessage(msg);
                    }
                };
                iconThread.setName("ResIconThread");
                iconThread.start();
            } else {
                // INVISIBLE rather than GONE keeps the empty cell's space in the layout.
                viewGroup[i].setVisibility(View.INVISIBLE);
            }
        }
        return v;
    }

    @Override
    public void onDownloadEvent(OnlineResource res, int event, int arg) {
        int index = getIndexOf(res);
        if (index >= 0) {
            Message msg = new Message();
            msg.obj = res;
            msg.arg1 = arg;
            msg.arg2 = index;
            switch (event) {
                case DOWNLOAD_FINISH:
                    msg.what = 24577;
                    mHandler.sendMessage(msg);
                    break;
                case DOWNLOAD_PROGRESS:
                    msg.what = 24579;
                    mHandler.sendMessage(msg);
                    break;
                case DOWNLOAD_ERROR:
                    msg.what = 24578;
                    mHandler.sendMessage(msg);
                    break;
                case DOWNLOAD_START:
                    msg.what = 24580;
                    mHandler.sendMessage(msg);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Returns the first slot whose resource equals res by OnlineResource.equals, or -1. For
     * example, with mOlRes {a, null, b, c} and res equal to b, the result is 2.
     */
    private int getIndexOf(OnlineResource res) {
        for (int i = 0; i < mOlRes.length; i++) {
            if (res.equals(mOlRes[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only STATE_UN_DOWNLOAD counts as not downloaded, so queued and downloading resources also
     * pass. Null slots are skipped.
     */
    public boolean isAllDownloaded() {
        for (OnlineResource res : mOlRes) {
            if (res != null && res.mState == OnlineResource.STATE_UN_DOWNLOAD) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only STATE_UN_DOWNLOAD resources are queued, so ones already queued or downloading are not
     * added twice.
     */
    public void downloadAll() {
        // The service is started before any task is queued, the same order the single-cell button
        // uses.
        ResourceDownloadService.getInstance().start();
        for (int i = 0; i < mOlRes.length; i++) {
            OnlineResource res = mOlRes[i];
            if (res != null && res.mState == OnlineResource.STATE_UN_DOWNLOAD) {
                mBtnDownload[i].setImageResource(R.drawable.load_cancel_btn_select);
                ResourceDownloadService.getInstance().addDownloadTask(res);
            }
        }
    }

    /**
     * Only queued (STATE_PENDING_DOWNLOAD) tasks are cancelled. Downloads already in progress keep running.
     */
    public void cancelDownloadAll() {
        for (int i = 0; i < mOlRes.length; i++) {
            OnlineResource res = mOlRes[i];
            if (res != null && res.mState == OnlineResource.STATE_PENDING_DOWNLOAD) {
                ResourceDownloadService.getInstance().delDownloadTask(res);
                mBtnDownload[i].setImageResource(R.drawable.load_btn_select);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof ResourceGridItem)) {
            return false;
        }

        ResourceGridItem item = (ResourceGridItem) obj;
        for (int i = 0; i < mOlRes.length; i++) {
            if (mOlRes[i] == null) {
                if (item.mOlRes[i] != null) {
                    return false;
                }
            } else if (!mOlRes[i].equals(item.mOlRes[i])) {
                return false;
            }
        }
        return true;
    }
}
