/*
 * A base adapter for folder-based editor resources, where each child directory under the
 * subclass's getRootDir is one item. Each item has a thumb.png thumbnail, a string.json localized
 * name and an enabled flag kept in SharedPreferences. Child directories are listed either from the
 * app assets or, with the local constructor, from a MaterialDataSource, and callers must use the
 * matching getThumbnail and isEnable overloads for that source. Thumbnails are cached weakly per
 * position until recycle is called, and onDestroy releases the data source if one was opened.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.widget.BaseAdapter;

import com.ixtanex.hz.selfportrait.material.MaterialDataSource;
import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.util.Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public abstract class ResourceAdapter extends BaseAdapter {
    public static final String THUMB_NAME = "thumb.png";

    protected Context mContext = null;
    private String[] mChildDirs = null;
    private LocalizedString[] mNames = null;
    /**
     * Keyed by position; entries are weak so decoded thumbnails can be collected and decoded again
     * later.
     */
    private SparseArray<WeakReference<Bitmap>> mCache = null;
    
    private MaterialDataSource mData = null;

    /**
     * -1 means nothing is selected; subclasses compare this with each position they bind.
     */
    protected int mSelectedPos = -1;
    private SharedPreferences mPref = null;

    protected ResourceAdapter(Context context) {
        mContext = context;
        mCache = new SparseArray<WeakReference<Bitmap>>();

        try {
            // getRootDir is called from the constructor, so subclasses must return it without
            // relying on their own instance fields. If listing fails, mChildDirs stays null and
            // getCount reports zero.
            mChildDirs = context.getAssets().list(getRootDir());
            mNames = new LocalizedString[mChildDirs.length];
            for (int i = 0; i < mNames.length; i++) {
                mNames[i] = new LocalizedString(mContext, getDir(i) + "/string.json");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected ResourceAdapter(Context context, boolean local) {
        mContext = context;
        mCache = new SparseArray<WeakReference<Bitmap>>();
        // With local set to false, nothing is listed and the adapter stays empty.
        if(local){
            mData = new MaterialDataSource();
            mData.initialize();
            mChildDirs = mData.getEmojiList("herCamera-resource-material-frame-center");
            if(mChildDirs != null){
                mNames = new LocalizedString[mChildDirs.length];
                for (int i = 0; i < mNames.length; i++) {
                    mNames[i] = new LocalizedString(mContext, getDir(i) + "/string.json", local);
                }
            }
        }
    }
    @Override
    public int getCount() {
        return mChildDirs != null ? mChildDirs.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return getChildDir(position);
    }

    protected String getChildDir(int i) {
        return mChildDirs[i];
    }

    public String getDir(int i) {
        // For example, root "a/b" and child "c" give "a/b/c".
        return getRootDir() + "/" + mChildDirs[i];
    }

    public Bitmap getThumbnail(int position) {
        Bitmap bmp = null;
        WeakReference<Bitmap> wrBmp = mCache.get(position);
        if (wrBmp != null) {
            bmp = wrBmp.get();
        }

        if (bmp == null) {
            InputStream is = null;
            try {
                is = mContext.getAssets().open(getDir(position) + "/" + THUMB_NAME);
                bmp = BitmapUtil.decodeBitmapResource(mContext, is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    Util.closeSilently(is);
                }
            }
            // A failed decode caches a reference to null, so the next call retries the decode.
            wrBmp = new WeakReference<Bitmap>(bmp);
            mCache.put(position, wrBmp);
        }
        return bmp;
    }
    
    public Bitmap getThumbnail(int position, boolean local){
        Bitmap bmp = null;
        // Local mode reads the same path from the filesystem and shares the cache with the asset
        // variant; when local is false this returns null.
        if(local){
            WeakReference<Bitmap> wrBmp = mCache.get(position);
            if (wrBmp != null) {
                bmp = wrBmp.get();
            }

            if (bmp == null) {
                InputStream is = null;
                try {
                    is = new FileInputStream(getDir(position) + "/" + THUMB_NAME);
                    bmp = BitmapUtil.decodeBitmapResource(mContext, is);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        Util.closeSilently(is);
                    }
                }
                wrBmp = new WeakReference<Bitmap>(bmp);
                mCache.put(position, wrBmp);
            }
        }
        return bmp;
    }

    public String getName(int position) {
        return mNames[position].getString();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void select(int pos) {
        mSelectedPos = pos;
    }

    /**
     * Recycles every cached bitmap still reachable, so bitmaps returned earlier must not be drawn
     * afterwards; later thumbnails are decoded again.
     */
    public void recycle() {
        // Cache keys are positions, so only indices below getCount are visited.
        int size = getCount();

        for (int i = 0; i < size; i++) {
            WeakReference<Bitmap> ref = mCache.get(i);
            Bitmap bmp;
            if (ref != null && (bmp = ref.get()) != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        // recycled bitmaps are not handed out again; they are decoded anew
        mCache.clear();
    }

    protected abstract String getRootDir();

    public boolean isEnable(int position) {
        if (mPref == null) {
            // The preferences file is named after the root with slashes turned into dots, so "a/b"
            // becomes "a.b".
            String pref = getRootDir().replace('/', '.');
            mPref = mContext.getSharedPreferences(pref, Context.MODE_PRIVATE);
        }
        // Keyed by the position as text; an item counts as enabled unless it has been set
        // otherwise.
        return mPref.getBoolean(String.valueOf(position), true);
    }
    
    public boolean isEnable(int position, boolean local) {
        if (mPref == null) {
            String pref = getRootDir().replace('/', '.');
            mPref = mContext.getSharedPreferences(pref, Context.MODE_PRIVATE);
        }
        // Local items are keyed by their folder path instead, so the flag follows the folder
        // rather than its list position.
        return mPref.getBoolean(getDir(position), true);
    }

    public void setEnable(int position, boolean enable) {
        if (mPref == null) {
            String pref = getRootDir().replace('/', '.');
            mPref = mContext.getSharedPreferences(pref, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor edt = mPref.edit();
        edt.putBoolean(String.valueOf(position), enable);
        // the local check reads the folder's key
        edt.putBoolean(getDir(position), enable);
        // commit writes synchronously before returning.
        edt.commit();
    }
    
    public void onDestroy() {
        if (mData != null) {
            mData.uninitialize();
        }
    }
}
