/*
 * Shows one row of up to four downloaded materials, each a folder under AppConfig.RES_PATH +
 * "/res", with a name, a thumbnail and a delete button. initControls must run first, since it
 * stores the folder names, the data source and the cache that the other methods use. Names come
 * from name.txt or string.json depending on the first category's slug, and thumbnails pass through
 * a per-slot weak cache. A delete removes the entry and its folder, reloads the source and posts
 * message 1 to the constructor's handler.
 */
package com.ixtanex.hz.selfportrait.material;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量管理下一行的Item
 */
public class ManageGridItem extends FrameLayout {

    private String[] mChildDirs;
    private MaterialDataSource mDataSource;
    /**
     * Thumbnails are keyed by slot position and held weakly, so a reclaimed bitmap is decoded
     * again by getThumbnail.
     */
    private SparseArray<WeakReference<Bitmap>> mCache = null;
    private Context mContext = null;
    /**
     * Each view array holds one entry per slot and lines up with the four ids in viewId.
     */
    private ImageView[] mViewIcon = new ImageView[4];
    private TextView[] mViewName = new TextView[4];
    private ImageView[] mBtnDownload = new ImageView[4];
    private View[] viewGroup = new View[4];
    /**
     * Receives message 1 after a delete; only the constructor that takes a Handler sets it.
     */
    private Handler mHandler;
    private int[] viewId = {R.id.delect_item1,
            R.id.delect_item2, R.id.delect_item3, R.id.delect_item4};

    public ManageGridItem(Context context, Handler handler) {
        super(context);
        this.mContext = context;
        this.mHandler = handler;
    }

    public ManageGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * Inflates the row into this view and binds slot i to strings[i] for i from 0 to 3, so strings
     * needs at least four entries. Only the first category's slug decides how names are read; a
     * slug with neither "filter" nor "frame" leaves the name views untouched.
     */
    public View initControls(String[] strings, List<OnlineCategory> categories,
                             MaterialDataSource dataSource) {
        View view = inflate(mContext, R.layout.store_manage_item, this);
        mChildDirs = strings;
        mDataSource = dataSource;
        mCache = new SparseArray<WeakReference<Bitmap>>();

        for (int i = 0; i < 4; i++) {
            // Copied into a final local so each click listener keeps its own slot index.
            final int pos = i;

            viewGroup[i] = view.findViewById(viewId[i]);
            mViewName[i] = (TextView) viewGroup[i]
                    .findViewById(R.id.store_res_name);
            if (categories.get(0).mSlug.contains("filter")) {
                mViewName[i].setVisibility(View.VISIBLE);
                mViewName[i].setText(getName(i));
            } else if (categories.get(0).mSlug.contains("frame")) {
                mViewName[i].setVisibility(View.VISIBLE);
                mViewName[i].setText(getJsonName(i));
            }
            mViewIcon[i] = (ImageView) viewGroup[i]
                    .findViewById(R.id.store_res_icon);
            mViewIcon[i].setImageBitmap(getThumbnail(i));

            mBtnDownload[i] = (ImageView) viewGroup[i]
                    .findViewById(R.id.store_res_download);
            mBtnDownload[i].setImageResource(R.drawable.material_delect_select);
            mBtnDownload[i].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteCheckedEmoji(pos);
                    // 通知页面素材已删除
                    mHandler.sendEmptyMessage(1);
                }
            });
            if (strings[i] != null) {
                viewGroup[i].setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space in the row.
                viewGroup[i].setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    /**
     * Returns the "zh_CN" value when the locale's country is CN and the "default" value otherwise;
     * a missing file or key yields an empty string.
     */
    private String getJsonName(int pos) {
        String mPath = AppConfig.RES_PATH + "/res" + "/"
                + mChildDirs[pos]
                + "/string.json";
        JSONObject object = getJsonObject(mPath);
        if (null != object) {
            try {
                if (mContext.getResources().getConfiguration().locale.getCountry().equals("CN")) {
                    return object.getString("zh_CN");
                } else {
                    return object.getString("default");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Reads the whole file in 512-char chunks with the platform default charset, runs the text
     * through Util.decodeUnicode and parses it. Any failure, including a missing file or bad JSON,
     * returns null, and both streams are closed in finally.
     */
    private static JSONObject getJsonObject(String path) {
        InputStream fis = null;
        InputStreamReader reader = null;
        try {
            fis = new FileInputStream(path);
            reader = new InputStreamReader(fis);
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[512];
            while (true) {
                int len = reader.read(buffer);
                if (len <= 0) {
                    break;
                }
                sb.append(buffer, 0, len);
            }
            final String jsonText = Util.decodeUnicode(sb.toString());
            return new JSONObject(jsonText);
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            Util.closeSilently(reader);
            Util.closeSilently(fis);
        }
        return null;
    }

    private String getName(int position) {
        String mName = null;
        String mEnglisthName = null;

        String namePath = AppConfig.RES_PATH + "/res" + "/"
                + mChildDirs[position]
                + "/name.txt";
        try {
            FileInputStream inputStream = new FileInputStream(namePath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream, "UTF-8"));
            reader.readLine();
            mName = reader.readLine();
            mEnglisthName = reader.readLine();

            reader.readLine();
            reader.readLine();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!mContext.getResources().getConfiguration().locale.getCountry().equals("CN")) {
            mName = mEnglisthName;
        }
        return mName;
    }

    /**
     * The entry leaves the data source first, then its folder is removed, and reload refreshes the
     * source from what remains. This slot's views and cache are not changed here.
     */
    public void deleteCheckedEmoji(int position) {
        String emoji = mChildDirs[position];
        mDataSource.deleteEmoji(emoji);
        Util.deleteDir(new File(AppConfig.RES_PATH + "/res" + "/" + mChildDirs[position]));
        mDataSource.reload();
    }

    /**
     * Returns the cached bitmap while its weak reference still holds one, otherwise decodes
     * thumb.png from the slot's folder. On an IOException the result is null and a reference to
     * null is cached, so the next call finds it empty and tries the file again.
     */
    public Bitmap getThumbnail(int position) {
        Bitmap bitmap = null;
        WeakReference<Bitmap> bref = mCache.get(position);
        if (bref != null) {
            bitmap = bref.get();
        }
        if (bitmap == null) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(AppConfig.RES_PATH + "/res" + "/" + mChildDirs[position]
                        + "/thumb.png");
                bitmap = BitmapUtil.decodeBitmapResource(mContext, fis);
            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                if (fis != null)
                    Util.closeSilently(fis);
            }
            WeakReference<Bitmap> wref = new WeakReference<Bitmap>(bitmap);
            mCache.put(position, wref);
        }
        return bitmap;
    }
}
