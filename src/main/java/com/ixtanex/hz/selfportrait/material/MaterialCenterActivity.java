/*
 * Shows downloadable decorations, frames and filters as three swipeable grid pages and lets each
 * item be downloaded or deleted. On creation it scans the local folders for each category, pads
 * each path list up to the category's fixed size and seeds per-path flags in AppConfig (-1 means
 * not downloaded). A tap on an item then starts a download on a worker thread or deletes the local
 * files. DownManager reports progress, completion and errors through the FileDownloadListener
 * callbacks, which post Messages to mHandler for view updates and filter unzipping. currIndex is
 * shared by tab clicks, swipes and downloads, and it picks which category a new download is saved
 * into.
 */
package com.ixtanex.hz.selfportrait.material;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.BaseActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.material.download.CacheFileUtils;
import com.ixtanex.hz.selfportrait.material.download.DownManager;
import com.ixtanex.hz.selfportrait.material.download.FileDownloadListener;
import com.ixtanex.hz.selfportrait.material.download.adapter.MaterialTypeElement;
import com.ixtanex.hz.selfportrait.material.download.adapter.OnlineItemAdapter;
import com.ixtanex.hz.selfportrait.material.download.adapter.OnlineItemAdapter.OnlineViewHolder;
import com.ixtanex.hz.selfportrait.util.DensityUtil;
import com.ixtanex.hz.selfportrait.widget.SlidingEvent;
import com.ixtanex.hz.selfportrait.widget.SlidingGroupView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 素材中心Activity
 */
public class MaterialCenterActivity extends BaseActivity implements FileDownloadListener {
    private Button homeImage; // 头部按钮
    private int currIndex = 0; // 当前页面
    /**
     * titleLayouts, cursonImage and the two id arrays run in parallel: slot i is tab i, in the
     * same order as materialElements (0 decorate, 1 frame, 2 filter).
     */
    private RelativeLayout[] titleLayouts = new RelativeLayout[3];
    private int[] layoutResId = { R.id.txt1_rl, R.id.txt2_rl, R.id.txt3_rl };
    private ImageView[] cursonImage = new ImageView[3];
    private int[] cursionResId = { R.id.page_cursor1, R.id.page_cursor2, R.id.page_cursor3 };
    private SlidingGroupView vPage; // 显示列表
    private List<MaterialTypeElement> materialElements = new ArrayList<MaterialTypeElement>();
    private FinalBitmap finalBmp;

    /**
     * Width of one grid cell in pixels: the screen width minus five 6.66 dp gaps, divided by four
     * columns. For example, with a 1080 px screen and a 20 px gap this is (1080 - 100) / 4 = 245.
     */
    private int localItemW = 0;

    /**
     * Filled by getLocatResPath during startup and by onDownloadFinish afterwards; itemListener
     * searches it to find which file or folder to delete for a tapped item.
     */
    private List<String> totalDelList = new ArrayList<String>(); // 所有分类文件的路径

    /**
     * 界面按钮事件监听
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the home button is handled; it closes the activity.
            switch (v.getId()) {
            case R.id.btn_home:
                MaterialCenterActivity.this.finish();
                break;

            default:
                break;
            }
        }
    };

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of setup matters. The tab views must be bound before any cursor update.
        // finalBmp and localItemW must exist before the adapters are built. initMaterialElement
        // must fill materialElements before initViewPager reads entries 0 to 2.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_main);

        homeImage = (Button) findViewById(R.id.btn_home);
        homeImage.setOnClickListener(listener);

        for (int i = 0; i < titleLayouts.length; i++) {
            titleLayouts[i] = (RelativeLayout) findViewById(layoutResId[i]);
            cursonImage[i] = (ImageView) findViewById(cursionResId[i]);
            titleLayouts[i].setOnClickListener(new TabListener(i));
        }

        String cachePath = this.getFilesDir() + "/imags/";

        finalBmp = FinalBitmap.create(this);
        finalBmp.configDiskCachePath(cachePath);// 配置缓存路径
        // 100 * 1024 * 1024 = 104,857,600 bytes for both the disk cache and the memory cache.
        finalBmp.configDiskCacheSize(100 * 1024 * 1024);// 配置硬盘缓存
        finalBmp.configMemoryCacheSize(100 * 1024 * 1024);// 配置内存缓存

        localItemW = (this.getWindowManager().getDefaultDisplay().getWidth()-DensityUtil.dip2px(this, 6.66F)*5)/4;
        initMaterialElement();
        initViewPager();
    }

    /**
     * 初始化3个模块的资源池子
     */
    private void initMaterialElement() {
        // The insertion order decorate, frame, filter fixes each category's index. The tabs, the
        // pages and the switch in downRes all rely on those indices. The group size is the total
        // number of cells shown on that page.
        MaterialTypeElement element = new MaterialTypeElement();
        element.setPageName("decorate");
        int decorateGroup = 37;
        element.setGroupSize(decorateGroup);
        List<String> localPathList = new ArrayList<String>();
        localPathList.addAll(this.getLocatResPath(element));
        String[] localGroup = this.getPathGroup(localPathList, decorateGroup);
        element.setSavePathGroup(localGroup);
        materialElements.add(element);

        MaterialTypeElement element1 = new MaterialTypeElement();
        element1.setPageName("frame");
        int frameGroup = 16;
        element1.setGroupSize(frameGroup);
        List<String> localPathList1 = new ArrayList<String>();
        localPathList1.addAll(this.getLocatResPath(element1));
        String[] localGroup1 = this.getPathGroup(localPathList1, frameGroup);
        element1.setSavePathGroup(localGroup1);
        materialElements.add(element1);

        MaterialTypeElement element2 = new MaterialTypeElement();
        element2.setPageName("filter");
        int filterGroup = 22;
        element2.setGroupSize(filterGroup);
        List<String> localPathList2 = new ArrayList<String>();
        localPathList2.addAll(this.getLocatResPath(element2));
        String[] localGroup2 = this.getPathGroup(localPathList2, filterGroup);
        element2.setSavePathGroup(localGroup2);
        materialElements.add(element2);
    }

    /**
     * 根据本地有的资源路径表，得到判断out数据资源路径表
     * 
     * @param localPaths
     *            本地的资源路径
     * @param count
     *            模块数据长度
     * @return 路径表
     */
    private String[] getPathGroup(List<String> localPaths, int count) {
        // The template is the last local path that contains "01". If no path contains it, the
        // template stays empty and every padded entry is an empty string.
        int size = localPaths.size();
        String path = "";
        for (int i = 0; i < size; i++) {
            if(localPaths.get(i).contains("01")){
                path = localPaths.get(i);
            }
        }

        // Adds one synthetic path for each missing slot, numbered from size upward and zero-padded
        // below 10. For example, with 3 local paths and count 16 it adds numbers 03 through 15.
        // replace swaps every "01" in the template. Nothing is added when size is at least count.
        // The caller's list is modified in place.
        int exitCount = count - size;
        for (int i = 0; i < exitCount; i++) {
            if(size+i <= 9){
                localPaths.add(path.replace("01", "0" + (size + i)));
            }else{
                localPaths.add(path.replace("01", (size + i)+""));
            }
        }

        String[] pathGroup = new String[localPaths.size()];
        for (int i = 0; i < localPaths.size(); i++) {
            pathGroup[i] = localPaths.get(i);
            // Flags are paired in reverse: the last path gets flag 0 and the first gets size - 1;
            // a padded path with no file yet is seeded as not downloaded (-1). Only entries whose
            // stored value is -2 are seeded, so flags already set by downloads or deletes are kept.
            String seeded = localPaths.get(localPaths.size() - 1 - i);
            if (AppConfig.getInstance().getSavePath(seeded) == -2) {
                AppConfig.getInstance().setSaveFileFlag(seeded, new File(seeded).exists() ? i : -1);
            }
        }
        return pathGroup;
    }

    /**
     * 初始化在线素材列表页面
     */
    private void initOnlinePageView() {
        // Clears any earlier pages so that repeated calls do not stack extra copies.
        vPage.removeAllViews();
        View[] loadView = new View[3];
        for (int i = 0; i < 3; i++) {
            MaterialTypeElement element = materialElements.get(i);
            // Each of the three pages gets its own grid and adapter. All three share itemListener
            // and downListener, and each adapter receives its category's padded path group and the
            // computed cell width.
            loadView[i] = getLayoutInflater().inflate(R.layout.material_page_grid, null);
            GridView gridView = (GridView) loadView[i].findViewById(R.id.page_grid);

            gridView.setOnItemClickListener(itemListener);

            OnlineItemAdapter adapter = new OnlineItemAdapter(element.getPageName(), finalBmp, downListener,
                    element.getSavePathGroup(),localItemW);
            gridView.setAdapter(adapter);

            vPage.addView(loadView[i]);
        }
        // The first page is shown, which matches the initial currIndex of 0.
        vPage.setmCurrentScreen(0);
    }

    /**
     * 素材列表按钮监听
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OnlineItemAdapter adapter = (OnlineItemAdapter) parent.getAdapter();
            final OnlineViewHolder holder = (OnlineViewHolder) view.getTag();
            // A flag of exactly -1 starts a download. Any other value, including -2 or a saved
            // position, takes the delete branch.
            int isDown = AppConfig.getInstance().getSavePath(holder.local_url);
            if (isDown == -1) {
                holder.downLayout.setVisibility(View.VISIBLE);
                holder.downTxt.setText("0%");
                downRes(holder);
            } else {
                String delectMsg = "";
                // Picks the target from totalDelList, and the last match wins. For a stamps list
                // with real-size entries, the thumb path maps to its real-size counterpart, e.g.
                // ".../thumb/thumb_05.png" becomes ".../realsize/real_05.png". For filters, the
                // matching entry is the folder whose path appears inside the tapped thumb.png
                // path. For frames, the entry must equal the path exactly. With no match,
                // delectMsg stays empty and delectFile finds no file.
                for (int j = 0; j < totalDelList.size(); j++) {
                    String path = holder.local_url;

                    if (totalDelList.get(j).contains("stamps")) {
                        if (totalDelList.get(j).contains("real_")) {
                            delectMsg = path.replace("/thumb/", "/realsize/").replace("thumb_", "real_");
                        }

                    } else if (totalDelList.get(j).contains("filters")) {
                        if (holder.local_url.contains(totalDelList.get(j))) {
                            delectMsg = totalDelList.get(j);
                        }

                    } else {
                        if (totalDelList.get(j).equals(holder.local_url)) {
                            delectMsg = totalDelList.get(j);
                        }
                    }
                }

                // A decoration has two files, so its thumbnail is deleted here and its real-size
                // image in the next call.
                if(holder.type.equals("decorate")){
                    delectFile(holder.local_url, holder.local_url);
                }
                delectFile(delectMsg, holder.local_url);
                // Redraws the grid so that each cell reflects its new flag.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 列表中的下载按钮监听
     */
    private OnlineItemAdapter.downLoadListener downListener = new OnlineItemAdapter.downLoadListener() {

        @Override
        public void down(OnlineViewHolder holder) {
            // The button shows 0% and is disabled right away, so a second press cannot start the
            // same download again while it runs.
            downRes(holder);
            holder.btn.setText("0%");
            holder.btn.setEnabled(false);
        }
    };

    /**
     * 删除文件 如果文件夹非空，直接删除（deleteFile）会导致无法删除
     * 
     * @param path
     *            文件路径
     */
    private void delectFile(String path, String localPath) {
        // A flag is reset to -1 only when the file existed. A failed delete is taken to mean a
        // non-empty folder, so its contents are cleared and the delete is tried again.
        File file = new File(path);
        if (file.exists()) {
            if (!file.delete()) {
                CacheFileUtils.delAllFile(path);
                file.delete();
            }

            // For a filter, path is the folder, but the flag lives under the tapped thumb.png
            // path, so that key is reset instead.
            if (localPath.contains("filters")) {
                AppConfig.getInstance().setSaveFileFlag(localPath, -1);
            } else {
                AppConfig.getInstance().setSaveFileFlag(path, -1);
            }
        }
    }

    /**
     * 将需要展现出来的本地资源列表返回
     * 
     * @param element
     *            操作对象
     * @return 本地资源列表
     */
    private List<String> getLocatResPath(MaterialTypeElement element) {
        List<String> pathList = new ArrayList<String>();
        File file = new File(this.getCurrTagPath(element));
        // listFiles returns null for a missing folder, which the null check below covers before
        // anything is iterated.
        File[] files = file.listFiles();
        if (file.exists()) {
            if(files != null){
            for (int i = 0; i < files.length; i++) {
                // Decorations sit one folder level deeper. Every file is recorded for deletion,
                // but only paths containing "thumb" are shown.
                if (element.getPageName().equals("decorate")) {
                    String path1 = files[i].getPath() + "/";
                    File file2 = new File(path1);
                    File[] fileGoup = file2.listFiles();
                    if (fileGoup != null) {
                        for (int j = 0; j < fileGoup.length; j++) {
                            if (fileGoup[j].getPath().contains("thumb")) {
                                pathList.add(fileGoup[j].getPath());
                            }
                            totalDelList.add(fileGoup[j].getPath());
                        }
                    }
                } else if (element.getPageName().equals("frame")) {
                    // Frames are loose files. Every file except Thumbs.db is both shown and
                    // recorded for deletion.
                    if (!files[i].getPath().contains("Thumbs.db")){
                    pathList.add(files[i].getPath());
                    totalDelList.add(files[i].getPath());
                    }
                }else{
                    // Each filter is a folder. The folder itself is recorded for deletion and its
                    // thumb.png is shown.
                    File file2 = new File(files[i].getPath());
                    totalDelList.add(files[i].getPath());
                    File[] fileGoup = file2.listFiles();
                    if (fileGoup != null) {
                        for (int j = 0; j < fileGoup.length; j++) {
                            if (fileGoup[j].getPath().contains("thumb.png")) {
                                pathList.add(fileGoup[j].getPath());
                            }
                        }
                    }
                }
            }
        }
        }
        return pathList;
    }

    /**
     * 得到当前下载文件所在文件夹路径
     */
    private String getCurrTagPath(MaterialTypeElement element) {
        // Every page name other than decorate or frame resolves to the filters folder.
        String path = CacheFileUtils.getSDPath() + "/" + "HerCameras/Res_local";
        if (element.getPageName().equals("decorate")) {
            path = path + "/stamps";
        } else if (element.getPageName().equals("frame")) {
            path = path + "/frames";
        } else {
            path = path + "/filters";
        }
        return path;
    }

    /**
     * 初始化翻页效果
     */
    private void initViewPager() {
        vPage = (SlidingGroupView) findViewById(R.id.view_page);
        vPage.registerDragEvent(new SlidingEvent() {
            @Override
            public void onSlidingStart() {

            }

            @Override
            public void onSlidingEnd(SlidingMotionEvent sme) {
                // After a swipe, intParam holds the page that was landed on. It becomes currIndex,
                // so later downloads go into that page's category.
                currIndex = sme.intParam;
                getScreenSignImage();
            }
        });

        initOnlinePageView();
    }

    /**
     * 显示当前所在图片标记
     */
    private void getScreenSignImage() {
        // currIndex must be 0 to 2, because it indexes the three cursor images.
        for (int i = 0; i < cursonImage.length; i++) {
            cursonImage[i].setImageDrawable(null);
        }
        cursonImage[currIndex].setImageResource(R.drawable.tab_select);
    }

    /**
     * 下载异步线程
     * 
     * @param holder
     *            当前下载的item
     */
    private void downRes(final OnlineViewHolder holder) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // currIndex is read when the thread runs, not when the item was tapped. The
                    // category and folder therefore follow the tab current at that moment.
                    MaterialTypeElement element = materialElements.get(currIndex);
                    String pos = holder.position + "";
                    // Positions up to 9 are zero-padded, so position 5 gives "05" and 12 gives
                    // "12".
                    if (holder.position <= 9) {
                        pos = "0" + pos;
                    }
                    String url = holder.url;
                    String name = "";
                    String path = getCurrTagPath(element);

                    switch (currIndex) {
                    case 0: {
                        // 装饰素材先下载原图，再下载缩略图
                        String name1 = "real_" + pos + ".png";
                        String path1 = path + "/realsize/";
                        DownManager.getInstance(MaterialCenterActivity.this);
                        // The real-size image is fetched with isVisible false, so its progress and
                        // completion messages leave the cell's text and icons alone. Only the
                        // thumbnail download below drives the visible progress.
                        DownManager.downLoadFile(
                                false, holder.exit_url, name1, path1, MaterialCenterActivity.this, holder);
                        
                        name = "thumb_" + pos + ".png";
                        path += "/thumb";
                        break;
                    }
                    case 1:
                        name = pos + ".png";
                        break;
                    case 2:
                        name = pos + ".zip";
                        url = holder.exit_url;
                        // local_url is repointed at the filter's folder, e.g. ".../filters/05".
                        // The handler unzips into that folder, and onDownloadFinish derives the
                        // flag key from it.
                        holder.local_url = path + "/" + pos;
                        break;
                    default:
                        break;
                    }
                    path += "/";
                    DownManager.getInstance(MaterialCenterActivity.this);
                    // This is the visible download for every category, written to the category
                    // folder plus "/", or to the "/thumb/" subfolder for decorations.
                    DownManager.downLoadFile(true, url, name, path,
                            MaterialCenterActivity.this, holder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 下载状态回调后的处理
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            // Message codes: what 0 is progress with the percentage in arg1, 1 is finished and 2
            // is failed. arg2 is 0 when the download is visible and -1 when it is hidden. obj is
            // always the cell's holder.
            final OnlineViewHolder holder = (OnlineViewHolder) msg.obj;
            switch (msg.what) {
            case 0:
                if (msg.arg2 == 0) {
                    // Hidden downloads, such as a decoration's real-size image, never change the
                    // percentage text.
                    holder.downTxt.setText(msg.arg1 + "%");
                }
                break;
            case 1:
                if (msg.arg2 == 0) {
                    // 200 ms later the overlay is hidden and the cell shows the delete icon.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            holder.downLayout.setVisibility(View.GONE);
                            holder.checkImage.setImageResource(R.drawable.mat_del);
                        }
                    }, 200);
                }
                // A filter's zip is unpacked on the handler's thread, whether or not the download
                // was visible and whichever tab shows now. The zip is deleted afterwards even if
                // unzipping threw.
                if (holder.type.equals("filter")) {
                    // The zip was saved beside its target, so ".../filters/05.zip" is unpacked
                    // into ".../filters/05".
                    String path = holder.local_url;
                    InputStream inputStream;
                    try {
                        File file = new File(path + ".zip");
                        inputStream = new BufferedInputStream(new FileInputStream(file));
                        CacheFileUtils.unZipFile(inputStream, path);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    File file1 = new File(path + ".zip");
                    if (file1.exists()) {
                        file1.delete();
                    }
                }
                break;
            case 2:
                if (msg.arg2 == 0) {
                    holder.downTxt.setText(getText(R.string.download_fail));
                }

                // Restores the download icon 200 ms after the failure text is shown; arg2 is read
                // now, before the message is recycled.
                final boolean shown = msg.arg2 == 0;
                this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (shown) {
                            holder.downLayout.setVisibility(View.GONE);
                            holder.checkImage.setImageResource(R.drawable.mat_down);
                        }
                    }
                }, 200);
                break;

            default:
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDownloadFinish(boolean isVisible, File file, OnlineViewHolder holder) {
        // For a filter, local_url is the folder, so "/thumb.png" is appended to reach the same key
        // the grid and itemListener use. For decorations, the hidden real-size download and the
        // thumbnail download both land here, and both write the thumbnail's key.
        String key = holder.local_url;
        if (holder.local_url.contains("filters")) {
            key += "/thumb.png";
        }
        // Storing the position, which is never -1, makes the next tap on this item delete it
        // instead of downloading it again.
        AppConfig.getInstance().setSaveFileFlag(key, holder.position);
        // recorded for deletion as the listing records local files (a filter by its folder)
        totalDelList.add(holder.local_url.contains("filters") ? holder.local_url : file.getPath());
        // The view changes are posted to mHandler instead of being made here.
        Message msg = new Message();
        msg.what = 1;
        
        if(isVisible){
            msg.arg2 = 0;
        }else{
            msg.arg2 = -1;
        }
        
        msg.obj = holder;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDownloading(boolean isVisible, int progress, OnlineViewHolder holder) {
        // Progress is forwarded as a what-0 message. arg2 tells the handler whether the cell's
        // text may change.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = holder;
        msg.arg1 = progress;
        if(isVisible){
            msg.arg2 = 0;
        }else{
            msg.arg2 = -1;
        }
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDownloadError(boolean isVisible, int errorType, OnlineViewHolder holder) {
        // Resetting the flag to -1 lets a later tap on the item retry the download.
        AppConfig.getInstance().setSaveFileFlag(holder.local_url, -1);
        Message msg = new Message();
        msg.what = 2;
        msg.obj = holder;
        if(isVisible){
            msg.arg2 = 0;
        }else{
            msg.arg2 = -1;
        }
        mHandler.sendMessage(msg);
    }

    /**
     * 点击任务条之后触发的事件,切换翻页
     */
    public class TabListener implements View.OnClickListener {
        int mIndex = 0;

        public TabListener(int index) {
            mIndex = index;
        }

        @Override
        public void onClick(View v) {
            // A tab click does what a swipe end does, and also scrolls the pager to the chosen
            // page.
            currIndex = mIndex;
            getScreenSignImage();
            vPage.setmCurrentScreen(currIndex);
        }
    }

    /**
     * 点击任务条之后触发的事件
     */
    public class TagClickListener implements View.OnClickListener {
        int mIndex = 0;

        public TagClickListener(int index) {
            mIndex = index;
        }

        @Override
        public void onClick(View v) {
            // Runs the same three steps as TabListener for the index it was built with.
            currIndex = mIndex;
            getScreenSignImage();
            vPage.setmCurrentScreen(currIndex);
        }
    }
}
