/*
 * Lists the filter folders reported by a MaterialDataSource as grid items, each showing a
 * thumbnail, a localized name and a "new" badge. The constructor opens the data source and builds
 * one FilterItem per folder, and onDestroy closes it again, so call it once the adapter is no
 * longer used. Each FilterItem reads its files lazily from AppConfig.RES_PATH + "/res/" + folder.
 * It reads name.txt on the first getName call, reloads thumb.png whenever the weakly held
 * thumbnail has been collected, and decodes the gzipped bitmaps under res/ on every getBitmapRes
 * call. isNew and needResScale only reflect name.txt after getName has parsed it.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.material.MaterialDataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

public class FilterAdapter extends ThumbnailAdapter {
    
    /**
     * Asset subdirectory name handed back through getAssertThumbnailDir.
     */
    private static final String FILTER_DIR = "filters";
    
    private Context mContext = null;
    private FilterItem[] mFilterItems = null;
    private MaterialDataSource mData = null;

    public FilterAdapter(Context context) {
        super(context);
        mContext = context;
        
        mData = new MaterialDataSource();
        mData.initialize();
        
        // A null list leaves mFilterItems null, which getCount reports as zero items.
        String[] filterFolders = mData.getEmojiList("herCamera-resource-material-filter-center");
        if (filterFolders != null) {
            mFilterItems = new FilterItem[filterFolders.length];
            for (int i = 0; i < filterFolders.length; i++) {
                mFilterItems[i] = new FilterItem(context, filterFolders[i]);
            }
        }
    }

    @Override
    public int getCount() {
        return mFilterItems != null ? mFilterItems.length : 0;
    }

    @Override
    public Object getItem(int index) {
        // Valid only for 0 <= index < getCount(); when no folders were listed, mFilterItems is
        // null.
        return mFilterItems[index];
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        // A new view is inflated on every call, and the passed-in view is not reused.
        view = LayoutInflater.from(mContext).inflate(R.layout.editor_filter_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.filter_image);
        ImageView imageNew = (ImageView) view.findViewById(R.id.filter_new_icon);
        TextView txtView = (TextView) view.findViewById(R.id.filter_txt);
        FilterItem item = mFilterItems[index];
        // Records on the item the list position it was last shown at.
        item.positon = index;
        imageView.setImageBitmap(item.getThumbnail());
        // getName runs before isNew below, so name.txt has been parsed by the time the badge flag
        // is read.
        txtView.setText(item.getName());
        // Tagging the view with its FilterItem lets click handlers reach the item without looking
        // up the index.
        view.setTag(item);
        if (item.isNew()) {
            imageNew.setVisibility(View.VISIBLE);
        } else {
            imageNew.setVisibility(View.GONE);
        }
        view.setBackgroundDrawable(null);
        return view;
    }

    @Override
    protected String getAssertThumbnailDir() {
        return FILTER_DIR;
    }

    /**
     * Releases the data source opened in the constructor.
     */
    public void onDestroy() {
        if (mData != null) {
            mData.uninitialize();
        }
    }
    
    public static class FilterItem {
        
        private Context mContext = null;
        private String mFilterFolder = null;
        
        /**
         * Set by getView; stays -1 until the item has been shown.
         */
        public int positon = -1;
        /**
         * Mode number parsed from the first line of name.txt; stays 0 until parsed or if parsing
         * fails.
         */
        public int mMode = 0;
        private String mName = null;
        private String mEnglisthName = null;
        /**
         * Held weakly so the decoded thumbnail can be collected; getThumbnail decodes it again
         * when that happens.
         */
        private WeakReference<Bitmap> mThumb = null;
        private boolean mbResScale = true;
        private boolean mIsNew = false;
        
        public FilterItem(Context context, String folder) {
            mContext = context;
            mFilterFolder = folder;
        }
        
        public String getName() {
            // If parsing fails, mName stays null and the file is read again on the next call.
            if (mName == null) {
                String filePath = AppConfig.RES_PATH + "/res/" + mFilterFolder + "/name.txt";
                parseStyleData(filePath);
            }
            
            Configuration config = mContext.getResources().getConfiguration();
            // Only the country code decides: any locale whose country is "CN" gets the first name
            // line, and every other locale gets the second.
            return config.locale.getCountry().equals("CN") ? mName : mEnglisthName;
        }
        
        public Bitmap getThumbnail() {
            Bitmap resBmp = null;
            // A failed decode stores a reference to null, so the next call tries the file again.
            if (mThumb == null || mThumb.get() == null) {
                String thumbPath = AppConfig.RES_PATH + "/res/" + mFilterFolder + "/thumb.png";
                try {
                    InputStream istream = new FileInputStream(thumbPath);
                    resBmp = BitmapFactory.decodeStream(istream);
                    istream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mThumb = new WeakReference<Bitmap>(resBmp);
            }
            return mThumb.get();
        }
        
        /**
         * name.txt is read line by line in a fixed order: mode number, name, English name, then an
         * optional "resScale=false" line and an optional "isNew=true" line. Any other text on the
         * last two lines keeps the defaults, which are scaling on and not new.
         */
        private void parseStyleData(String filepath) {
            try {
                 InputStream in = new FileInputStream(filepath);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                 String str = reader.readLine();
                 // A missing first line gives null; the NullPointerException this raises in
                 // parseInt is caught below, and later fields keep their defaults.
                 mMode = parseInt(str);
                 mName = reader.readLine();
                 mEnglisthName = reader.readLine();
                 str = reader.readLine();
                 if ("resScale=false".equals(str)) {
                     mbResScale = false;
                 } 
                 str = reader.readLine();
                 if ("isNew=true".equals(str)) {
                     mIsNew = true;
                 }
                 
                 in.close();
            } catch (Exception e) {
                 e.printStackTrace();
            }
        }
        
        /**
         * Decodes every file in the folder's res directory, sorted by file name so the order is
         * stable, each as a gzip-compressed image in ARGB_8888. A directory that cannot be listed
         * gives an empty array.
         */
        public Bitmap[] getBitmapRes() {
            Bitmap[] res = null;
            String assertPath = AppConfig.RES_PATH + "/res/" + mFilterFolder + "/res";
            
            try {
                String[] resNames = new File(assertPath).list();
                if (resNames != null) {
                    Arrays.sort(resNames);
                }
                if (resNames != null) {
                    // The array is allocated before decoding starts, so an IOException part-way
                    // through returns it with the remaining slots null.
                    res = new Bitmap[resNames.length];
                    for (int idx =0; idx < resNames.length; idx++) {
                        InputStream is = new FileInputStream(assertPath + "/" + resNames[idx]);
                        GZIPInputStream gis = new GZIPInputStream(is);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        res[idx] = BitmapFactory.decodeStream(gis, null, options);
                        gis.close();
                        is.close();
                    }
                } else {
                    res = new Bitmap[0];
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            return res;
        }
        
        public boolean needResScale() {
            return mbResScale;
        }
        
        public boolean isNew() {
            return mIsNew;
        }

        // Reads the digits of the string as a decimal number, skipping any other characters.
        private int parseInt(String str) {
            // count starts at the string length and drops by one for each non-digit, so each digit
            // gets place value 10^(count - index). For "x12", 'x' makes count 2, '1' adds 1*10^1 =
            // 10 and '2' adds 2*10^0, giving 12.
            char c[]=str.toCharArray();
            int len = c.length;
            int count = len;
            int index = 0;
            int n = 0;
            for (int i = 0; i < len; i++) {
                int t = c[i] - '0';
                if (t >= 0 && t <= 9) {     
                    index++;
                    n = (int) (n + t * Math.pow(10, count - index));
                } else {
                    count--;
                }          
            }
            
            return n;
        }
    }
}
