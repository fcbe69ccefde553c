/*
 * A singleton thumbnail adapter for plain frames, using the normal_frames/thumbnail and
 * normal_frames/realsize asset folders. getView reuses a recycled FrameItem, marks it selected
 * when its position equals mSelectedPos, and shows that position's bitmap with a "Frame:" label.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.ixtanex.hz.selfportrait.AppConfig;

public class NormalFrameAdapter extends ThumbnailAdapter {

    private static final String FRAME_THUMBNAIL_DIR = "normal_frames/thumbnail";
    private static final String FRAME_REALSIZE_DIR = "normal_frames/realsize";

    private static NormalFrameAdapter sInstance = null;

    public static NormalFrameAdapter getInstance() {
        if (sInstance == null) {
            sInstance = new NormalFrameAdapter(AppConfig.getInstance().appContext);
        }

        return sInstance;
    }

    /**
     * Protected rather than private, so subclasses can create their own instances apart from
     * getInstance.
     */
    protected NormalFrameAdapter(Context c) {
        super(c);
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
        // The position tag lets click handlers read back the item's index.
        view.setTag(position);
        Bitmap bmp = (Bitmap) getItem(position);
        view.setImage(bmp);
        view.setText("Frame:" + position);
        
        return view;
    }

    @Override
    protected String getAssertRealsizeDir() {
        return FRAME_REALSIZE_DIR;
    }

    @Override
    protected String getAssertThumbnailDir() {
        return FRAME_THUMBNAIL_DIR;
    }
}
