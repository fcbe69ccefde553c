/*
 * A singleton thumbnail adapter for magazine covers, built once from the application context held
 * by AppConfig and pointing its base class at the magazines/thumbnail and magazines/realsize asset
 * folders. getView binds each position to a FrameItem, reusing the recycled one, and sets its
 * thumbnail bitmap, a "Cover:" label and the highlight for the selected position.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.ixtanex.hz.selfportrait.AppConfig;

public class MagazineAdapter extends ThumbnailAdapter {

    private static final String MAGZINE_THUMBNAIL_DIR = "magazines/thumbnail";
    private static final String MAGZINE_REALSIZE_DIR = "magazines/realsize";

    private static final int ITEM_WIDTH = 150;
    private static final int ITEM_HEIGHT = 150;

    private static MagazineAdapter sInstance = null;

    /**
     * Creates the shared instance on first use; later calls return that same instance.
     */
    public static MagazineAdapter getInstance() {
        if (sInstance == null) {
            sInstance = new MagazineAdapter(AppConfig.getInstance().appContext);
        }
        return sInstance;
    }

    private MagazineAdapter(Context c) {
        super(c);
    }

    @Override
    protected String getAssertThumbnailDir() {
        return MAGZINE_THUMBNAIL_DIR;
    }

    @Override
    protected String getAssertRealsizeDir() {
        return MAGZINE_REALSIZE_DIR;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FrameItem view = (FrameItem) convertView;
        if (view == null) {
            view = new FrameItem(mContext);
        }     
        if (mSelectedPos == position) {
            view.setSelected(true);
        } else {
            view.setSelected(false);
        }
        // The position tag lets click handlers map the view back to its index.
        view.setTag(position);
        Bitmap bmp = (Bitmap) getItem(position);
        view.setImage(bmp);
        view.setText("Cover:" + position);
        
        return view;
    }
}
