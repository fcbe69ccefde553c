/*
 * Lets the user pick images from the device's media store, shown as a list grouped by day, and
 * returns the choice as an activity result. initData(...) queries one album and fills imageSrcs
 * and daytoStrings, then orders the days through trees into daySplits. It builds listIData rows,
 * recording header positions in markForDayCh, and ImageAdapter renders those rows; clearData must
 * run before a reload because all of these lists are appended to. A folder grid backed by
 * initData() switches albums by bucket id. In single-choice mode a tap returns one path and a long
 * press enters a delete mode; in multi-choice mode picks collect in a strip and are returned
 * together, with thumbnails loaded through BitmapWorkerTask and a disk cache.
 */
package com.ixtanex.hz.selfportrait.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixtanex.hz.selfportrait.BaseActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.editor.ConfirmDialog;
import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.util.DensityUtil;
import com.ixtanex.hz.selfportrait.util.LogUtil;
import com.ixtanex.hz.selfportrait.util.ToastUtil;
import com.ixtanex.hz.selfportrait.util.VibrateHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public class Defaultgallery extends BaseActivity {
    private Button bt;
    private GridView gv;
    private TextView title_mutil;
    private Button maingl;
    private Button back;
    private TextView indicate;
    private ListView lv;
    /**
     * Media store bucket id of the album on show; 0 means no bucket id is set, and the delete flow
     * then reloads the Camera album by display name instead.
     */
    public int mBucketId = 0;
    /**
     * 每行展示的图片数目
     */
    public int colNums = 4;
    private Bitmap bmp;
    /**
     * key 数据内容标签
     */
    public final static String KEY_CHOICE_TYPE = "TYPE";
    /**
     * 表示单选 的参数值
     */
    public final static int VALUE_SINGLECHOICE = 0;
    /**
     * 表示多选的参数值
     */
    public final static int VALUE_MULTICHOICE = 1;
    /**
     * 选择相册的目录
     */
    public final static String KEY_DIRECTORY = "DERECTORY";
    /**
     * Extra for the selection limit in multi-choice mode; a missing key reads as 0 from the bundle
     * and, like any value of 0 or below, falls back to 4.
     */
    public final static String MAX_SELECTNUM = "MAX_SELECTNUM";
    public static final String MSG_BACK_ABLE = "back_able";// 返回键是否可用
    public static final String MSG_ALTER_MAGISTICK = "magistick_alert"; // 是否需要魔术贴提示
    /**
     * 多选的标签
     */
    public final static String MULTI_SELECTED = "MULTISELECTED";
    /**
     * 单选标签值
     */
    public final static String SIGN_SELETCTED = "SIGNALSELECTED";
    /**
     * Thumbnail cache on disk, opened in initCache with a 20 MB limit; BitmapWorkerTask reads it
     * before decoding a file and writes each newly decoded thumbnail into it.
     */
    public DiskLruCache mDiskCache;
    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * Log前缀标签
     */
    final static String TAG = "Default";
    private Context context;
    /**
     * Write position into listIData while rows are built; pushDayChIntoListIData and getDayImages
     * advance it, and clearData resets it to 0.
     */
    public int index = 0;
    /**
     * Next entry of daySplits to use as a header row; it counts headers, so it stays in step only
     * if getDayImages is called once per day in daySplits order.
     */
    public int index_dayCh = 0;
    /**
     * Choice mode from KEY_CHOICE_TYPE; it stays 1 (multi-choice) when no extras arrive, but a
     * bundle without the key reads as 0, which is single-choice.
     */
    public int type = 1;
    /**
     * Side of a square image cell in pixels; onCreate estimates it from the screen width, and
     * ImageAdapter.getView recomputes it from the list width on each bind.
     */
    public int Imagedx = 150;
    private ContentResolver cr;
    private HorizontalScrollView hv;
    /**
     * View types for ImageAdapter, date header rows and image rows; their values must stay 0 and 1
     * because getViewTypeCount reports 2.
     */
    final int TYPE_TEXT = 0;
    final int TYPE_PIC = 1;
    private RelativeLayout mRlaltermagistick = null;
    /**
     * Flags that pick the back button's label in setBackImage; in single-choice mode they come
     * from the from_home and MSG_BACK_ABLE extras, in multi-choice mode isHome is forced true.
     */
    private boolean isHome;
    private boolean isBack;
    /**
     * Read from MSG_ALTER_MAGISTICK only in single-choice mode, so the hint layout stays hidden in
     * multi-choice mode.
     */
    private boolean mIsMagistick;
    private String dirName;

    public Defaultgallery() {
    }

    // 图片
    private ArrayList<String> imageSrcs = new ArrayList<String>();
    // 有日期 且首日期在最上面
    private TreeSet<String> trees = new TreeSet<String>();
    // 用于将从数据库中读出的图片已天为单位进行分割
    private HashMap<String, String> daytoStrings = new HashMap<String, String>();
    /**
     * Distinct day strings, newest first; entry k becomes the header of the k-th day block in
     * listIData.
     */
    private ArrayList<String> daySplits = new ArrayList<String>();

    // 将在同一天所拍的照片进行了分割
    private HashMap<Integer, ArrayList<String>> splits = new HashMap<Integer, ArrayList<String>>();

    // 用于储存多选的数据
    private ArrayList<String> selectedDataList = new ArrayList<String>();
    private LinearLayout selectedImageLayout;
    // 最大選択数
    private int max_selectNum;

    /**
     * dirs, bucket_ids, eachThumbs and dirCounts are parallel lists filled by initData(): entry i
     * of each describes the same folder, and DirAdapter indexes all four by position.
     */
    private ArrayList<String> dirs = new ArrayList<String>();
    private ArrayList<Integer> bucket_ids = new ArrayList<Integer>();
    private ArrayList<String> mPaths = new ArrayList<String>();
    private ArrayList<Integer> dirCounts = new ArrayList<Integer>();
    private ArrayList<String> eachThumbs = new ArrayList<String>();

    /**
     * Multi-choice mode only: maps a path to the ToggleButton last bound or clicked for it, so a
     * tap on its strip thumbnail can uncheck the cell.
     */
    private HashMap<String, ToggleButton> markForToggleButton = new HashMap<String, ToggleButton>();
    /**
     * Maps each selected path to its thumbnail view in selectedImageLayout; removePath uses its
     * keys to tell whether a path is selected.
     */
    private HashMap<String, View> hashMap = new HashMap<String, View>();
    private ImageAdapter adapter;
    private DirAdapter adapter_gridview;

    /**
     * Rows of the date list: a header row holds one day string, an image row holds up to colNums
     * paths; ImageAdapter shows one list row per entry.
     */
    private ArrayList<ArrayList<String>> listIData = new ArrayList<ArrayList<String>>();
    /**
     * Keys are the file paths marked for deletion in edit mode; the value is the list row
     * position, which is only logged.
     */
    private HashMap<String, Integer> multiChooseDeletePath = new HashMap<String, Integer>();// 将选中的图片都存入此HashMap
    /**
     * Row positions in listIData that are day headers; getItemViewType checks membership here.
     */
    private ArrayList<Integer> markForDayCh = new ArrayList<Integer>();
    /**
     * Pixel size of each decoded thumbnail keyed by path, written by BitmapWorkerTask; it holds
     * the thumbnail's size, not the file's, and a path has no entry until its load finishes.
     */
    private HashMap<String, ImageSize> imageSizeMap = new HashMap<String, ImageSize>();
    private DisplayMetrics dm = new DisplayMetrics();

    /**
     * Width and height in pixels of one decoded thumbnail.
     */
    public class ImageSize {
        int height;
        int width;
    }

    /**
     * When true, ImageAdapter binds cells with edit-mode listeners and visible toggles, and maingl
     * and back act as delete and cancel.
     */
    private boolean multiChooseInBeautify = false; // ビューティーで選択機能を有効。デフォルトはfalse、つまりマルチ選択機能は無効

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defaultgallery);
        // 获取屏幕 宽 高
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For a 1080-pixel-wide screen: 1080 / 4 − 4 × 4 = 270 − 16 = 254 pixels per cell.
        Imagedx = dm.widthPixels / colNums - colNums * 4;

        index = 0;
        index_dayCh = 0;
        max_selectNum = 4;
        boolean isHave = false;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                dirName = bundle.getString(KEY_DIRECTORY);
                // getInt returns 0 when the key is missing, so a bundle lacking KEY_CHOICE_TYPE
                // opens in single-choice mode.
                type = bundle.getInt(KEY_CHOICE_TYPE);
                Log.d("DD", type + "");
                max_selectNum = bundle.getInt(MAX_SELECTNUM);
                if (max_selectNum <= 0) {
                    max_selectNum = 4;
                }
                isHave = true;
            }
        }

        initview();

        // Extras that name no folder open the Camera album, as no extras do.
        if (isHave && dirName != null) {
            if (dirName != null) {
                // The bucket is matched as the hash code of the lowercased directory string
                // against the media store's bucket_id column, so KEY_DIRECTORY must carry text
                // whose lowercase hash equals that column.
                mBucketId = dirName.toLowerCase().hashCode();
                // The loader runnable goes to mHandler as the object of a 0x1005 message; the
                // adapter is created in a second post only after initData has built listIData, so
                // its first getCount sees the rows.
                Message.obtain(mHandler, 0x1005, new Runnable() {

                    @Override
                    public void run() {
                        initData(mBucketId);
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                adapter = new ImageAdapter(Defaultgallery.this);
                                lv.setAdapter(adapter);
                            }
                        });
                    }
                }).sendToTarget();
            }
        } else {
            // 初始化Camera相册
            Message.obtain(mHandler, 0x1005, new Runnable() {

                @Override
                public void run() {
                    // The Camera album is matched by bucket_display_name, so every folder with
                    // that display name is merged into one list.
                    String dirAll = "Camera";
                    initData(dirAll);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            adapter = new ImageAdapter(Defaultgallery.this);
                            lv.setAdapter(adapter);
                        }
                    });
                }
            }).sendToTarget();
        }

        // Placeholder bitmap that AsyncDrawable shows while a thumbnail loads.
        bmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.dirdefault);
        context = this;
        // Opens the caches that the thumbnail tasks started by loadBitmap read.
        initCache();
        selectedImageLayout = (LinearLayout) findViewById(R.id.selected_image_layout);

        // maingl doubles as the folder button in normal mode and the delete button in edit mode;
        // multiChooseInBeautify picks which branch runs.
        maingl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!multiChooseInBeautify) { // ユーザーは[相册选择]（フォルダー選択）ボタンをクリック
                    title_mutil.setText(R.string.text_gallery_choosedir);
                    maingl.setVisibility(View.GONE);
                    back.setText(R.string.back);
                    lv.setVisibility(View.GONE);
                    gv.setVisibility(View.VISIBLE);
                    findViewById(R.id.no_pic_alter).setVisibility(View.GONE);

                    // The folder adapter is created once and reused; its data lives in the
                    // activity's parallel folder lists.
                    if (adapter_gridview == null) {
                        adapter_gridview = new DirAdapter(context);
                    }

                    initGridView();
                } else { // ユーザーは[删除]（削除）ボタンをクリック
                    // A delete with nothing marked does nothing.
                    int count = multiChooseDeletePath.size();
                    String where = MediaStore.Images.Media.DATA;
                    if (count == 0) {
                        return;
                    }
                    String[] selectionArgs = new String[count];
                    int mtmpIndex = 0;

                    // １つ以上選択した場合
                    if (count > 1) {
                        where += " in(?";
                        // One placeholder per marked path: for count 3 the loop runs for i = 3 and
                        // 2, giving "_data in(?,?,?)"; a single path uses "_data =?".
                        for (int i = count; i > 1; i--) {
                            where += ",?";
                        }
                        where += ")";
                    } else {
                        where += " =?";
                    }
                    Log.d(TAG, "where = " + where);
                    // Fills selectionArgs in the map's iteration order; the placeholders are
                    // interchangeable, and the array length equals the placeholder count.
                    Iterator<Map.Entry<String, Integer>> iterator = multiChooseDeletePath
                            .entrySet().iterator();

                    while (iterator.hasNext()) {
                        Map.Entry<String, Integer> entry = iterator.next();
                        Log.d(TAG, entry.getValue() + " " + entry.getKey());
                        selectionArgs[mtmpIndex++] = entry.getKey();
                    }

                    // Copied to a final local so the dialog listener below can capture it.
                    final String wheres = where;
                    final ConfirmDialog dlg = new ConfirmDialog(Defaultgallery.this, R.string.text_gallery_del_alert);
                    View.OnClickListener dlglistener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                            case R.id.confirm_button_cancel:
                                dlg.dismiss();
                                break;
                            case R.id.confirm_button_confirm:
                                dlg.dismiss();
                                // The confirmed delete removes the rows from the media store
                                // first, then the files on disk, then rebuilds both the folder
                                // lists and the current album before the UI is reset through
                                // mHandler.
                                Message.obtain(mHandler, 0x1005, new Runnable() {
                                    @Override
                                    public void run() {
                                        // remove the images from the media store
                                        ContentResolver cr = getContentResolver();
                                        int mdeleteSize = cr.delete(
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, wheres,
                                                selectionArgs);
                                        Log.d(TAG, "has deleted: " + mdeleteSize);
                                        // delete the selected image files
                                        for (String file : selectionArgs) {
                                            File tDelFile = new File(file);
                                            if (tDelFile.exists()) {
                                                tDelFile.delete();
                                            }
                                        }
                                        // reload data
                                        clearDirsData();
                                        // clearDirsData has emptied dirs, so this call queries the
                                        // folders and their counts again; clearData must run
                                        // before the album reload because initData appends to the
                                        // day lists.
                                        initData();
                                        clearData();
                                        // mBucketId is 0 until a folder is picked or a directory
                                        // extra sets it, and in that case the Camera album is
                                        // reloaded by name.
                                        if (mBucketId != 0) {
                                            initData(mBucketId);
                                        } else {
                                            initData("Camera");
                                        }
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                multiChooseInBeautify = false;
                                                // notifyDataSetChanged rebinds every row, so the
                                                // cells are rebuilt with normal-mode listeners now
                                                // that the flag is false.
                                                adapter.notifyDataSetChanged();
                                                title_mutil.setText(R.string.text_gallery_choosepic);
                                                maingl.setVisibility(View.VISIBLE);
                                                maingl.setText(R.string.folder);
                                                setBackImage();
                                            }
                                        });
                                    }
                                }).sendToTarget();
                                break;
                            default:
                                break;
                            }
                        }
                    };
                    dlg.setOnClickListener(dlglistener);
                    dlg.show();
                }
            }

            // Empties the four parallel folder lists so the next initData() call queries them
            // again.
            public void clearDirsData() {
                dirs.clear();
                bucket_ids.clear();
                eachThumbs.clear();
                dirCounts.clear();
            }

            // Loads the folder list, which does nothing when it is already loaded, and installs
            // the click handler that switches the date list to the tapped folder.
            private void initGridView() {
                initData();
                gv.setAdapter(adapter_gridview);
                gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Clears the old album and any delete marks before loading the new bucket;
                        // listIData is refilled in place, so reattaching the same adapter shows
                        // the new rows.
                        clearData();
                        // DirAdapter.getItemId returns the folder's bucket id, narrowed back to
                        // int here.
                        mBucketId = (int) adapter_gridview.getItemId(position);
                        initData(mBucketId);
                        lv.setAdapter(adapter);
                        title_mutil.setText(R.string.text_gallery_choosepic);
                        lv.setVisibility(View.VISIBLE);
                        gv.setVisibility(View.GONE);
                        maingl.setVisibility(View.VISIBLE);
                        back.setText(R.string.home);
                    }
                });
            }
        });
        // In edit mode it drops the delete marks; otherwise it closes the activity when the date
        // list is showing, and from the folder grid returns to the list.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!multiChooseInBeautify) {
                    if (lv.getVisibility() == View.VISIBLE) {
                        Defaultgallery.this.finish();
                    }
                    title_mutil.setText(R.string.text_gallery_choosepic);
                    maingl.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.VISIBLE);
                    gv.setVisibility(View.GONE);
                } else {
                    multiChooseInBeautify = false;
                    multiChooseDeletePath.clear();
                    adapter.notifyDataSetChanged();
                    title_mutil.setText(R.string.text_gallery_choosepic);
                    maingl.setVisibility(View.VISIBLE);
                    maingl.setText(R.string.folder);
                }
                setBackImage();
            }
        });
        // Returns the selected paths under MULTI_SELECTED in selection order; with fewer than two
        // a toast is shown and the activity stays open.
        bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 必须选择两张以上
                if (selectedDataList.size() > 1) {
                    Intent intent = new Intent();
                    intent.putExtra(MULTI_SELECTED, selectedDataList);
                    setResult(RESULT_OK, intent);
                    for (int i = 0; i < selectedDataList.size(); i++) {
                        LogUtil.logV("sel", selectedDataList.get(i));
                    }

                    Defaultgallery.this.finish();
                } else {
                    ToastUtil.showToast(Defaultgallery.this.context,
                            200, R.string.gallery_least_pic);
                }
            }
        });
    }

    /**
     * Loads one bucket's non-GIF images newest first and builds the day-grouped rows of listIData.
     * It appends to the shared lists, so clearData must run first when switching albums. On a null
     * cursor it sends a 0x1004 message carrying the gallery_query_error string, then a 0x1002
     * message, and builds no rows.
     */
    private void initData(int bucketId) {
        ContentResolver cr = getContentResolver();
        Cursor cs = cr
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.DATE_ADDED},
                        "mime_type!='image/gif' and bucket_id=?",
                        new String[]{bucketId + ""}, "date_added DESC");
        if (null != cs) {
            int count = cs.getCount();
            cs.moveToFirst();
            for (int i = 0; i < count; i++) {
                String data = cs.getString(0);
                imageSrcs.add(data);
                // DATE_ADDED is stored in seconds, hence the multiplication by 1000; the day
                // string is formatted in the device's default time zone.
                Long time = cs.getLong(1);
                String str = new SimpleDateFormat("yyyy-MM-dd")
                        .format(new Date(time * 1000));
                trees.add(str);
                daytoStrings.put(data, str);
                cs.moveToNext();
            }
            //cursor close
            cs.close();
            // The TreeSet sorts the yyyy-MM-dd strings ascending, which is also date order; the
            // count is taken first because pollLast shrinks the set, and with days A < B < C
            // daySplits becomes [C, B, A].
            count = trees.size();
            for (int i = 0; i < count; i++) {
                daySplits.add(trees.pollLast());
            }
            // getDayImages takes its header from daySplits through index_dayCh, so it is called
            // once per day in this order.
            count = daySplits.size();
            for (int i = 0; i < count; i++) {
                getDayImages(daySplits.get(i));
            }

            // count here is the number of days, so it is 0 exactly when the bucket had no images.
            if (count == 0) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.no_pic_alter).setVisibility(View.VISIBLE);
                    }
                });
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.no_pic_alter).setVisibility(View.GONE);
                    }
                });
            }
        } else {
            Message.obtain(mHandler, 0x1004, R.string.gallery_query_error, 0)
                    .sendToTarget();
            mHandler.sendEmptyMessage(0x1002);
        }
    }

    /**
     * Loads the folder list only while dirs is empty; otherwise it returns at once, so callers
     * that need fresh data call clearDirsData first.
     */
    protected void initData() {
        if (dirs.isEmpty()) {
            cr = getContentResolver();
            // The distinct prefix on the first column yields SELECT distinct bucket_id,
            // bucket_display_name, _data; with the grouping below each folder gets one row, and
            // its _data path serves as the folder's cover thumbnail.
            String[] projection = {"distinct " + MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
            // the parentheses in the selection add a GROUP BY clause to the query
            String selection = " _size > 0 and mime_type!=?) GROUP BY 1,(2";
            String[] selectArgs = {"image/gif"};
            // Orders folders by their newest image, so the folder with the latest addition comes
            // first.
            Cursor cs = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectArgs, "MAX(date_added) DESC");
            int count = cs.getCount();
            cs.moveToFirst();
            for (int i = 0; i < count; i++) {
                int id = cs.getInt(0);
                bucket_ids.add(id);
                String str = cs.getString(1);
                dirs.add(str);
                // 目录缩略图
                str = cs.getString(2);
                eachThumbs.add(str);
                cs.moveToNext();
            }
            //cursor close
            cs.close();
            count = dirs.size();
            // One extra query per folder counts its non-GIF images; each count is added in dirs
            // order, so dirCounts stays aligned with the other folder lists.
            for (int i = 0; i < count; i++) {
                cs = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                        "mime_type!='image/gif' and bucket_id="
                                + String.valueOf(bucket_ids.get(i)), null, null);
                int count1 = cs.getCount();
                dirCounts.add(count1);
                cs.moveToFirst();
                //cursor close
                cs.close();
            }
        }
    }

    /**
     * Binds the title bar, list, grid and selection strip, then adapts them to the choice mode; it
     * relies on type and max_selectNum already being read from the extras.
     */
    private void initview() {
        maingl = (Button) findViewById(R.id.title_text_button_imagebutton_maingl);
        title_mutil = (TextView) findViewById(R.id.title_text_button_textview_mutil);
        back = (Button) findViewById(R.id.title_text_button_imagebutton_back);
        indicate = (TextView) findViewById(R.id.indicate_text_button_textview);
        lv = (ListView) findViewById(R.id.listview);
        gv = (GridView) findViewById(R.id.gridview);
        hv = (HorizontalScrollView) findViewById(R.id.activity_pingtu_hscrool_bottom);

        // Builds the counter text from the currentselect, num and max strings: the current count,
        // then the limit in parentheses; the same text is rebuilt after each selection change.
        indicate.setText(getString(R.string.text_gallery_currentselect)
                .toString()
                + selectedDataList.size()
                + getString(R.string.text_gallery_num).toString()
                + "("
                + getString(R.string.text_gallery_max).toString()
                + max_selectNum
                + getString(R.string.text_gallery_num).toString() + ")");
        bt = (Button) findViewById(R.id.indicate_text_button_button);
        mRlaltermagistick = (RelativeLayout) findViewById(R.id.alter_smartcut_rl);

        // 单选时隐藏已选图片栏和提示信息
        if (type == VALUE_SINGLECHOICE) {
            isHome = getIntent().getBooleanExtra("from_home", false);
            isBack = getIntent().getBooleanExtra(MSG_BACK_ABLE, false);
            mIsMagistick = getIntent().getBooleanExtra(MSG_ALTER_MAGISTICK,
                    false);
            hv.setVisibility(View.GONE);
            findViewById(R.id.activity_pingtu_linear_indicateButton)
                    .setVisibility(View.GONE);
            indicate.setVisibility(View.GONE);
        } else {
            isHome = true;
        }
        Log.d("dd", " " + type);
        setBackImage();
        // 设置提示魔术贴是否显示
        setAlterMagistickVisibility();
    }

    /**
     * Shows the hint layout only when the hint extra asked for it.
     */
    private void setAlterMagistickVisibility() {
        // 需要显示提示魔术贴
        if (mIsMagistick) {
            mRlaltermagistick.setVisibility(View.VISIBLE);
        } else {
            mRlaltermagistick.setVisibility(View.GONE);
        }
    }

    /**
     * 设置（回退按钮）文字
     */
    private void setBackImage() {
        // isBack takes precedence over isHome, which takes precedence over the camera label.
        if (isBack) {
            back.setText(R.string.back);
        } else if (isHome) {
            back.setText(R.string.home);
        } else {
            back.setText(R.string.camera);
        }

    }

    /**
     * Same day grouping as initData(int), but folders are matched by display name, so every folder
     * sharing that name contributes to the list.
     */
    private void initData(String dirName) {
        ContentResolver cr = getContentResolver();
        Cursor cs_complete = cr
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.DATE_ADDED},
                        "mime_type!='image/gif' and bucket_display_name=?",
                        new String[]{dirName}, "date_added DESC");
        int count = cs_complete.getCount();
        cs_complete.moveToFirst();
        for (int i = 0; i < count; i++) {
            String data = cs_complete.getString(0);
            imageSrcs.add(data);
            Long time = cs_complete.getLong(1);
            String str = new SimpleDateFormat("yyyy-MM-dd")
                    .format(new Date(time * 1000));
            trees.add(str);
            daytoStrings.put(data, str);
            cs_complete.moveToNext();
        }
        cs_complete.close();
        count = trees.size();
        for (int i = 0; i < count; i++) {
            daySplits.add(trees.pollLast());
        }
        count = daySplits.size();
        for (int i = 0; i < count; i++) {
            getDayImages(daySplits.get(i));
        }
        if (count == 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.no_pic_alter).setVisibility(View.VISIBLE);
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.no_pic_alter).setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Appends the next day header: the row holds daySplits[index_dayCh], and its position goes
     * into markForDayCh so the adapter renders it as a date row. Both counters advance by one.
     */
    private void pushDayChIntoListIData() {
        ArrayList<String> temp = new ArrayList<String>();
        temp.add(daySplits.get(index_dayCh++));
        markForDayCh.add(index);
        listIData.add(index++, temp);
    }

    /**
     * Emits the header and image rows for one day. It scans every loaded path, keeps those whose
     * day string matches in their newest-first order, and cuts a row every colNums matches. With
     * colNums 4 and 6 photos that day: a header, a row of 4 and a row of 2, so index advances by
     * 3.
     */
    private ArrayList<String> getDayImages(String string) {
        pushDayChIntoListIData();
        int count = imageSrcs.size();
        ArrayList<String> images = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            if (daytoStrings.get(imageSrcs.get(i)).equals(string)) {
                images.add(imageSrcs.get(i));
                if (images.size() == colNums) {
                    // The chunk is copied because images is cleared and reused for the next row.
                    ArrayList<String> temp = new ArrayList<String>();
                    temp.addAll(images);
                    listIData.add(index++, temp);
                    images.clear();
                }
            }
        }
        // The final, shorter row is stored as the images list itself.
        if (images.size() != 0) {
            listIData.add(index++, images);
        }
        return images;
    }

    private static final String DISK_CACHE_SUBDIR = "thumbnails";
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20; // 20MB
    static final boolean INIT_LRUCACHE = false;

    // the memory cache is created but not filled; thumbnails are cached on disk
    private void initCache() {
        mMemoryCache = new LruCache<String, Bitmap>(1024 * 1024 * 4) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
        // Opens the 20 MB disk cache in the directory DiskLruCache.getDiskCacheDir gives for the
        // thumbnails name.
        File cacheDir = DiskLruCache.getDiskCacheDir(this, DISK_CACHE_SUBDIR);
        mDiskCache = DiskLruCache.openCache(this, cacheDir, DISK_CACHE_SIZE);
    }

    /**
     * Resets everything the day grouping builds, including both row counters, so the next
     * initData(...) starts at row 0; it also drops any delete marks. The folder lists are kept.
     */
    public void clearData() {
        imageSrcs.clear();
        trees.clear();
        daytoStrings.clear();
        daySplits.clear();
        listIData.clear();
        markForDayCh.clear();
        index = 0;
        index_dayCh = 0;
        multiChooseDeletePath.clear();
    }

    /**
     * Starts an asynchronous thumbnail load of uri into imageView unless a task for the same uri
     * is already attached. Meanwhile the view shows the folder placeholder wrapped in an
     * AsyncDrawable, which ties the view to its task so a later bind can cancel it.
     */
    public void loadBitmap(final String uri, ImageView imageView) {
        final Bitmap bitmap = null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            if (cancelPotentialWork(uri, imageView)) {
                final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
                final AsyncDrawable asyncDrawable = new AsyncDrawable(
                        getResources(), bmp, task);
                imageView.setImageDrawable(asyncDrawable);
                task.execute(uri);
            }
        }
    }

    /**
     * Placeholder drawable that also records which task owns the ImageView; the reference is weak,
     * so the drawable alone does not keep the task reachable.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<Defaultgallery.BitmapWorkerTask>(
                    bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * A key already present on disk is not written again.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // only the disk cache is filled
        if (mDiskCache.get(key) == null && key != null && bitmap != null) {
            mDiskCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Decodes a thumbnail bounded by 120 × 120 through BitmapUtil; it runs on the task's
     * background thread.
     */
    public Bitmap getBmp(String uri) {
        return BitmapUtil.getThumbnail(uri, 120, 120, false);
    }

    /**
     * Loads one thumbnail off the UI thread and fades it into the view that started it, if that
     * view still belongs to this task.
     */
    public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private String uri;
        private final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(ImageView imageview) {
            imageViewReference = new WeakReference<ImageView>(imageview);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bmp;
            // uri is set here, so until doInBackground starts, cancelPotentialWork sees null and
            // treats the task as loading something else.
            uri = params[0];
            if (isCancelled()) {
                bmp = null;
            } else {
                // Disk cache first; on a miss the file is decoded and the result is stored on disk
                // for later binds.
                bmp = mDiskCache.get(uri);
                if (bmp == null) {
                    bmp = getBmp(uri);
                    addBitmapToMemoryCache(uri, bmp); // 将bitmap加入磁盘缓存
                }

                if (bmp != null) {
                    // Records the decoded size for the single-choice size check in ImageAdapter.
                    ImageSize size = new ImageSize();
                    size.width = bmp.getWidth();
                    size.height = bmp.getHeight();
                    imageSizeMap.put(uri, size);
                }
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if (isCancelled()) {
                result = null;
            }
            if (imageViewReference != null) {
                if (result != null) {
                    ImageView imageView = imageViewReference.get();
                    // A recycled ImageView may already show another path; it is updated only if
                    // its current AsyncDrawable still names this task.
                    BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

                    if (this == bitmapWorkerTask && imageView != null) {
                        // Cross-fades over 300 ms into the loaded bitmap. After this the view no
                        // longer holds an AsyncDrawable, so getBitmapWorkerTask returns null for
                        // it.
                        final TransitionDrawable td = new TransitionDrawable(
                                new Drawable[]{
                                        new ColorDrawable(
                                                android.R.color.transparent),
                                        new BitmapDrawable(result)});
                        td.setCrossFadeEnabled(true);
                        imageView.setImageDrawable(td);
                        td.startTransition(300);
                    }
                }
            }
        }
    }

    /**
     * Returns the task recorded in the view's AsyncDrawable, or null when the view is null, shows
     * any other drawable, or the task is no longer referenced.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Decides whether loadBitmap should start a task: it returns false only when the view's
     * current task targets the same data, and a task for other data is cancelled first. Example: a
     * view recycled from a.jpg to b.jpg cancels the a.jpg task and returns true.
     */
    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.uri;
            // If bitmapData is not yet set or it differs from the new data
            if (!data.equals(bitmapData)) {
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Backs the folder grid from the parallel folder lists; getItemId hands back the bucket id
     * that the grid click loads.
     */
    private class DirAdapter extends BaseAdapter {
        private Context mContext;

        public DirAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return dirs.size();
        }

        @Override
        public Object getItem(int position) {
            return dirs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return bucket_ids.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fv,
                        null);
                holder.iv = (ImageView) convertView.findViewById(R.id.imageview);
                holder.iv2 = (ImageView) convertView
                        .findViewById(R.id.backofimageview);
                holder.tv = (TextView) convertView.findViewById(R.id.textview);
                holder.tv2 = (TextView) convertView
                        .findViewById(R.id.textview2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Two tiles per row, each half the grid width minus margins on both sides, at a 4:3
            // aspect. For a 1000-pixel grid and a 10-pixel margin: 1000 / 2 − 20 = 480 wide and
            // 480 × 3 / 4 = 360 high.
            int margin = DensityUtil.dip2px(mContext, 5);
            int with = gv.getWidth() / 2 - 2 * margin;
            holder.tv.setText(dirs.get(position));
            holder.tv.setTextColor(0xFF555555);
            holder.tv.setTextSize(17);
            // The second label shows the folder's image count from dirCounts followed by the
            // maxpics string.
            holder.tv2
                    .setText("("
                            + String.valueOf(dirCounts.get(position))
                            + " "
                            + getString(R.string.text_gallery_maxpics).toString()
                            + ")");
            holder.tv2.setTextColor(0xFF999999);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(with, with * 3 / 4);
            params.leftMargin = params.rightMargin = params.topMargin = params.bottomMargin = margin;

            holder.iv.setLayoutParams(params);
            // A folder without a cover path falls back to the default folder drawable.
            String thumbUri = null;
            if (position < eachThumbs.size() && eachThumbs != null) {
                thumbUri = eachThumbs.get(position);
            }
            if (thumbUri != null) {
                loadBitmap(thumbUri, holder.iv);
            } else {
                holder.iv.setImageResource(R.drawable.dirdefault);
            }
            return convertView;
        }
    }

    /**
     * Holds the views of one folder tile so a recycled tile skips findViewById.
     */
    private class ViewHolder {
        ImageView iv;
        ImageView iv2;
        TextView tv;
        TextView tv2;
    }

    /**
     * Renders listIData: day headers as a date and weekday, image rows as up to colNums square
     * cells whose listeners depend on the choice mode and the edit state.
     */
    private class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<String> eachThumb = new ArrayList<String>();

        public ImageAdapter(Context mContext) {
            this.mContext = mContext;
        }

        /**
         * A row is a header exactly when its position is in markForDayCh; the list then recycles
         * views only within the same type.
         */
        @Override
        public int getItemViewType(int position) {
            if (markForDayCh.contains(position)) {
                return TYPE_TEXT;
            } else {
                return TYPE_PIC;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return listIData.size();
        }

        /**
         * getItem returns the position itself; rows are read from listIData directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            int ttype = getItemViewType(position);
            TextView tvDate = null;
            TextView tvWeekday = null;
            RelativeLayout lin = null;

            // A new view is inflated per type and its child views cached in tags: a header stores
            // two keyed tags and an image row one plain tag, so the recycled branch must read them
            // back the same way.
            if (convertView == null) {
                switch (ttype) {
                    case TYPE_TEXT:
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.layout, null);
                        tvDate = (TextView) convertView.findViewById(R.id.textviewinlayout);
                        tvWeekday = (TextView) convertView.findViewById(R.id.tv_weekday);
                        convertView.setTag(R.id.textviewinlayout, tvDate);
                        convertView.setTag(R.id.tv_weekday, tvWeekday);
                        break;
                    case TYPE_PIC:
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.layout2, null);
                        lin = (RelativeLayout) convertView.findViewById(R.id.imageLinearLayoutinlayout2);
                        convertView.setTag(lin);
                        break;
                }
            } else {
                switch (ttype) {
                    case TYPE_TEXT:
                        tvDate = (TextView) convertView.getTag(R.id.textviewinlayout);
                        tvWeekday = (TextView) convertView.getTag(R.id.tv_weekday);
                        break;
                    case TYPE_PIC:
                        lin = (RelativeLayout) convertView.getTag();
                        break;
                }
            }
            switch (ttype) {
            case TYPE_TEXT:
            {
                // A header row's only entry is its day string.
                String date = listIData.get(position).get(0);

                Log.d(TAG, " date=" + date + " ");
                Date d1;
                try {
                    // The day string is parsed back to show its weekday; a parse failure is caught
                    // and leaves the weekday text as it was, while the date is shown regardless.
                    d1 = new SimpleDateFormat("yyyy-MM-dd").parse(date);
                    String weekday = DateUtils.formatDateTime(mContext,
                            d1.getTime(), DateUtils.FORMAT_SHOW_WEEKDAY);
                    if (tvWeekday != null) {
                        tvWeekday.setText(weekday);
                        Log.d("Default ImageAdapter", "weekday=" + weekday
                                + " tvWeekday(TextView).text="
                                + tvWeekday.getText());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                tvDate.setText(date);
                break;
            }
            case TYPE_PIC:
            {
                // Cells are rebuilt on every bind, so their listeners and toggle state always
                // follow the current mode and selection.
                lin.removeAllViews();
                for (int i = 0; i < listIData.get(position).size(); i++) {
                    final RelativeLayout rl = (RelativeLayout) LayoutInflater
                            .from(mContext).inflate(
                                    R.layout.choose_imageview, null);
                    final ImageView imageview = (ImageView) rl
                            .findViewById(R.id.imageviewinchoose);
                    final ToggleButton togglebutton = (ToggleButton) rl
                            .findViewById(R.id.togglebuttoninchoose);
                    if (multiChooseInBeautify) {
                        togglebutton.setVisibility(View.VISIBLE);
                    }
                    int margin = DensityUtil.dip2px(mContext, 1);
                    // Cell side from the list width: with a 1000-pixel list and a 3-pixel margin,
                    // 1000 / 4 − 6 = 244. The cells sit in a RelativeLayout, so leftMargin places
                    // them: cell 2 starts at 244 × 2 + 3 = 491.
                    Imagedx = lv.getWidth() / colNums;
                    Imagedx -= 2 * margin;
                    final RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
                            Imagedx, Imagedx);
                    layoutparams.leftMargin = Imagedx * i + margin;
                    layoutparams.topMargin = margin;
                    layoutparams.rightMargin = margin;
                    layoutparams.bottomMargin = margin;
                    lin.addView(rl, layoutparams);

                    final String path = listIData.get(position).get(i);
                    final String tag = String.valueOf(position);

                    loadBitmap(path, imageview);

                    // Single-choice mode: a tap returns one path and a long press enters delete
                    // mode; otherwise taps add paths to the selection strip.
                    if (type == VALUE_SINGLECHOICE) {
                        if (!multiChooseInBeautify) { // 非編集状態になる
                            // The long press marks this path, switches to edit mode and rebinds
                            // every row through notifyDataSetChanged, so all cells pick up the
                            // edit-mode listeners; the title shows the count, and maingl and back
                            // are relabelled delete and cancel.
                            imageview.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    togglebutton.setVisibility(View.VISIBLE);
                                    togglebutton.setChecked(true);
                                    multiChooseInBeautify = true;
                                    multiChooseDeletePath.put(path, position);
                                    adapter.notifyDataSetChanged();
                                    VibrateHelper.Vibrate(mContext, 100);
                                    String show = getResources().getString(
                                            R.string.text_gallery_del_hassel);
                                    show += multiChooseDeletePath.size();
                                    show += getResources().getString(
                                            R.string.text_gallery_del_item);
                                    title_mutil.setText(show);
                                    maingl.setText(R.string.delete);
                                    back.setText(R.string.common_cancel);
                                    Log.d(TAG, "longclick");
                                    return true;
                                }
                            });

                            imageview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Rejects a thumbnail whose decoded width or height is 32
                                    // pixels or less; when no size is recorded yet, the path is
                                    // accepted. The activity finishes in both cases, with
                                    // RESULT_OK and SIGN_SELETCTED only when the path is accepted.
                                    ImageSize size = imageSizeMap.get(path);
                                    if (size != null && (size.width <= 32 || size.height <= 32)) {
                                        ToastUtil.showToast(mConfig.appContext, 1, R.string.photo_smaill);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.putExtra(SIGN_SELETCTED, path);
                                        setResult(RESULT_OK, intent);
                                    }
                                    Defaultgallery.this.finish();
                                }
                            });
                        } else { // 編集状態
                            // An edit-mode tap flips the cell's mark; when the last mark goes,
                            // maingl becomes invisible so an empty delete cannot start, and it
                            // reappears with the next mark.
                            imageview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (togglebutton.isChecked()) {
                                        togglebutton.setChecked(false);
                                        multiChooseDeletePath.remove(path);
                                        if (multiChooseDeletePath.isEmpty()) {
                                            maingl.setVisibility(View.INVISIBLE);
                                        }
                                    } else {
                                        togglebutton.setChecked(true);
                                        multiChooseDeletePath.put(path,
                                                position);
                                        if (!multiChooseDeletePath.isEmpty()) {
                                            maingl.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    String show = getResources().getString(R.string.text_gallery_del_hassel);
                                    show += multiChooseDeletePath.size();
                                    show += getResources().getString(R.string.text_gallery_del_item);
                                    title_mutil.setText(show);
                                }
                            });
                            togglebutton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The button has already switched state by the time the
                                    // click arrives.
                                    ToggleButton tb = (ToggleButton) v;
                                    // Mirrors the toggle's new state into multiChooseDeletePath
                                    // and refreshes the count in the title.
                                    if (!tb.isChecked()) {
                                        multiChooseDeletePath.remove(path);
                                    } else {
                                        multiChooseDeletePath.put(path, position);
                                    }
                                    String show = getResources()
                                            .getString(
                                                    R.string.text_gallery_del_hassel);
                                    show += multiChooseDeletePath.size();
                                    show += getResources().getString(
                                            R.string.text_gallery_del_item);
                                    title_mutil.setText(show);
                                }
                            });
                        }

                        // Restores the checkbox from the marks, since the cell was just inflated.
                        if (multiChooseDeletePath.containsKey(path)) {
                            togglebutton.setChecked(true);
                        } else {
                            togglebutton.setChecked(false);
                        }
                    } else {
                        // Multi-choice mode: every cell shows its toggle.
                        togglebutton.setVisibility(View.VISIBLE);
                        // Only refreshes an existing entry so it points at this newly inflated
                        // toggle; a path gets its first entry on click.
                        if (markForToggleButton.containsKey(path)) {
                            markForToggleButton.put(path, togglebutton);
                        }

                        // Reads only the image bounds at bind time, so the click handlers can
                        // refuse images taller than four times their width: 500 × 2100 is refused
                        // because 2100 > 2000.
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        imageview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (options.outHeight > (options.outWidth * 4)) {
                                    ToastUtil.showShortToast(mContext, R.string.gallery_no_orderBl);
                                } else {
                                    // Records and checks this cell's toggle before the limit test;
                                    // at the limit the check is undone.
                                    markForToggleButton.put(path, togglebutton);
                                    markForToggleButton.get(path).setChecked(true);

                                    // At the limit a tap can only deselect: removePath succeeds
                                    // for an already selected path, otherwise the only-N toast is
                                    // shown. With max 4 and 4 selected, tapping a fifth image
                                    // shows the toast and tapping a selected one removes it.
                                    if (selectedDataList.size() >= max_selectNum) {
                                        markForToggleButton.get(path).setChecked(false);
                                        if (!removePath(path)) {
                                            String msg = getString(R.string.text_gallery_onlysel).toString() + max_selectNum + getString(R.string.text_gallery_maxpics).toString();
                                            ToastUtil.showShortToast(context, msg);
                                        }
                                    } else {
                                        // Below the limit a tap adds the path when absent and
                                        // removes it when present, so a second tap deselects.
                                        if (!hashMap.containsKey(path)) {
                                            final View views = LayoutInflater.from(mContext).inflate(R.layout.single_imageview, null);
                                            int size = DensityUtil.dip2px(mContext, 55);
                                            int margin = DensityUtil.dip2px(mContext, 5);
                                            ImageView imageView = (ImageView) views.findViewById(R.id.gallery_select_image);
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                                            params.leftMargin = params.rightMargin = margin;
                                            selectedImageLayout.addView(views, params);
                                            // The scroll waits 100 ms so the added thumbnail has
                                            // been measured, then scrolls the strip to its end
                                            // when it is wider than the scroll view.
                                            views.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    int off = selectedImageLayout.getMeasuredWidth() - hv.getWidth();
                                                    if (off > 0) {
                                                        hv.smoothScrollTo(off, 0);
                                                    }
                                                }
                                            }, 100);
                                            hashMap.put(path, views);
                                            selectedDataList.add(path);
                                            // Loads the strip thumbnail through ImageUtilT,
                                            // passing the default folder drawable and the 55 dp
                                            // size.
                                            ImageUtilT.from(context).displayImage(imageView, path, R.drawable.dirdefault, size, size);

                                            // Tapping a strip thumbnail deselects its path and
                                            // unchecks the toggle last recorded for it.
                                            views.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    removePath(path);
                                                    markForToggleButton.get(path).setChecked(false);
                                                }
                                            });
                                            indicate.setText(getString(R.string.text_gallery_currentselect).toString() + selectedDataList.size() + getString(R.string.text_gallery_num).toString() + "(" + getString(R.string.text_gallery_max).toString() + max_selectNum + getString(R.string.text_gallery_num).toString() + ")");
                                        } else {
                                            removePath(path);
                                            markForToggleButton.get(path).setChecked(false);
                                        }
                                    }
                                }
                            }
                        });

                        // The toggle has already flipped when this runs. The same aspect and limit
                        // rules as for a tap on the image apply, except that a selected path is
                        // only removed without unchecking, since the toggle already shows
                        // unchecked; the strip thumbnail here is requested at 100 × 100.
                        togglebutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToggleButton view = (ToggleButton) v;
                                if (options.outHeight > (options.outWidth * 4)) {
                                    view.setChecked(false);
                                    ToastUtil.showShortToast(mContext, R.string.gallery_no_orderBl);
                                } else {
                                    markForToggleButton.put(path, view);
                                    if (selectedDataList.size() >= max_selectNum) {
                                        view.setChecked(false);
                                        if (!removePath(path)) {
                                            String msg = getString(R.string.text_gallery_onlysel).toString() + max_selectNum + getString(R.string.text_gallery_maxpics).toString();
                                            ToastUtil.showShortToast(context, msg);
                                        }
                                    } else {
                                        if (!hashMap.containsKey(path)) {
                                            final View views = LayoutInflater.from(mContext).inflate(R.layout.single_imageview, null);
                                            int size = DensityUtil.dip2px(mContext, 55);
                                            int margin = DensityUtil.dip2px(mContext, 5);
                                            ImageView imageView = (ImageView) views.findViewById(R.id.gallery_select_image);
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                                            params.leftMargin = params.rightMargin = margin;
                                            selectedImageLayout.addView(views, params);
                                            views.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    int off = selectedImageLayout.getMeasuredWidth() - hv.getWidth();
                                                    if (off > 0) {
                                                        hv.smoothScrollTo(off, 0);
                                                    }
                                                }
                                            }, 100);
                                            hashMap.put(path, views);
                                            selectedDataList.add(path);
                                            ImageUtilT.from(context).displayImage(imageView, path, R.drawable.dirdefault, 100, 100);

                                            views.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    removePath(path);
                                                    markForToggleButton.get(path).setChecked(false);
                                                }
                                            });
                                            indicate.setText(getString(R.string.text_gallery_currentselect).toString() + selectedDataList.size() + getString(R.string.text_gallery_num).toString() + "(" + getString(R.string.text_gallery_max).toString() + max_selectNum + getString(R.string.text_gallery_num).toString() + ")");
                                        } else {
                                            removePath(path);
                                        }
                                    }
                                }
                            }
                        });
                        // The checked state follows selectedDataList, the list the confirm button
                        // returns.
                        if (isInSelectedDataList(path)) {
                            togglebutton.setChecked(true);
                        } else {
                            togglebutton.setChecked(false);
                        }
                    }
                }
                break;
            }
            }
            return convertView;
        }

        /**
         * Linear search with equals; true when path appears at least once.
         */
        private boolean isInSelectedDataList(String path) {
            boolean found = false;
            for (int i = 0; i < selectedDataList.size(); i++) {
                if (selectedDataList.get(i).equals(path)) {
                    found = true;
                    break;
                }
            }
            return found;
        }

        /**
         * Removes entries equal to path; getView adds a path only while hashMap lacks it, so one
         * match is expected.
         */
        private void removeOneData(ArrayList<String> selectedDataList,
                                   String path) {
            for (int i = 0; i < selectedDataList.size(); i++) {
                if (selectedDataList.get(i).equals(path)) {
                    selectedDataList.remove(i);
                }
            }

        }

        /**
         * Deselects a path that has a strip view: removes the view, the map entry and the list
         * entry, then refreshes the counter. Returns false, changing nothing, for a path that was
         * not selected; callers use that to tell a deselect from a refused add.
         */
        protected boolean removePath(String path) {
            boolean removed = false;
            if (hashMap.containsKey(path)) {
                selectedImageLayout.removeView(hashMap.get(path));
                hashMap.remove(path);
                removeOneData(selectedDataList, path);
                indicate.setText(getString(R.string.text_gallery_currentselect)
                        .toString()
                        + selectedDataList.size()
                        + getString(R.string.text_gallery_num)
                        .toString()
                        + "("
                        + getString(R.string.text_gallery_max).toString()
                        + max_selectNum
                        + getString(R.string.text_gallery_num).toString()
                        + ")");
                removed = true;
            } else {
                removed = false;
            }
            return removed;
        }
    }

    /**
     * Follows the back button's rules: it leaves edit mode first; otherwise it finishes only from
     * the date list, and from the folder grid it returns to the list.
     */
    @Override
    public void onBackPressed() {
        if (multiChooseInBeautify) {
            multiChooseInBeautify = false;
            multiChooseDeletePath.clear();
            adapter.notifyDataSetChanged();
            title_mutil.setText(R.string.text_gallery_choosepic);
            maingl.setVisibility(View.VISIBLE);
            maingl.setText(R.string.folder);
        } else {
            if (lv.getVisibility() == View.VISIBLE) {
                super.onBackPressed();
            }
            title_mutil.setText(R.string.text_gallery_choosepic);
            maingl.setVisibility(View.VISIBLE);
            setBackImage();
            lv.setVisibility(View.VISIBLE);
            gv.setVisibility(View.GONE);
        }
    }
}
