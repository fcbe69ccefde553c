/*
 * Shows writing thumbnails in a grid through one shared adapter, created on first use with the
 * application context kept in AppConfig. Each cell comes from page_grid_item, which this code
 * fills with the bitmap the base ThumbnailAdapter returns for that position. A check drawable
 * marks positions that isEnable reports as enabled. getAssertThumbnailDir points the adapter at
 * the "writing/thumbnail" directory, and getView inflates a new cell on each call.
 */
package com.ixtanex.hz.selfportrait.material_normal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.editor.ThumbnailAdapter;

public class PageWritingItemAdapter extends ThumbnailAdapter {

    private static final String WRITE_DIR = "writing/thumbnail";

    private static PageWritingItemAdapter sInstance= null;
    /**
     * The static field holds the only instance this method hands out, so every caller shares its
     * items and enabled state.
     */
    public static PageWritingItemAdapter getInstance(){
        if(sInstance == null){
            sInstance = new PageWritingItemAdapter(AppConfig.getInstance().appContext);
        }
        return sInstance;
    }

    protected PageWritingItemAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(AppConfig.getInstance().appContext).inflate(R.layout.page_grid_item, null);
        ImageView img = (ImageView) v.findViewById(R.id.item_image);
        Bitmap item = (Bitmap) getItem(position);
        img.setImageBitmap(item);
        ImageView checkImage = (ImageView) v.findViewById(R.id.check_item);
        if(isEnable(position)){
            checkImage.setImageResource(R.drawable.check);
        } else {
            // Disabled cells get no check drawable, and their background is cleared.
            checkImage.setBackgroundDrawable(null);
        }
        return v;
    }

    @Override
    protected String getAssertThumbnailDir() {
        return WRITE_DIR;
    }
}
