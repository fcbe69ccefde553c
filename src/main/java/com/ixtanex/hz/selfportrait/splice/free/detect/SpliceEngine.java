/*
 * Drives a single shared photo-editing session: one loaded picture held in an EditBitmap, with
 * frame, cover, stamp and GPU filter layers composed over it. mMat fits the picture's pixel
 * rectangle, centered, into the view rectangle. Both loadImage and setDispViewSize go through
 * refreshWidgetSize, which pushes the mapped rectangle into the widgets. On screen the frame
 * widget draws the picture, then the stamps, then the cover, unless stamp mode has baked frame and
 * cover into the edit bitmap, which is undone when stamp mode ends. saveToBitmap draws the same
 * layers through the inverse of mMat at full picture size, and touches are routed by the current
 * mode.
 */
package com.ixtanex.hz.selfportrait.splice.free.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;

import com.ixtanex.gputool.GpuToolLib;
import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.CoverWidget;
import com.ixtanex.hz.selfportrait.editor.engine.EditBitmap;
import com.ixtanex.hz.selfportrait.editor.engine.RoundFrameWidget;
import com.ixtanex.smartcut.MagnifierView;
import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.util.CameraUtil;
import com.ixtanex.hz.selfportrait.util.LogUtil;
import com.ixtanex.hz.selfportrait.util.StorageUtil;

public class SpliceEngine implements SpliceWidget {
    public static final int EDIT_MODE_ONEKEY = -1;
    public static final int EDIT_MODE_MAIN = 0;
    public static final int EDIT_MODE_FRAME = 1;
    public static final int EDIT_MODE_STAMP = 2;
    public static final int EDIT_MODE_COVER = 3;
    public static final int EDIT_MODE_FILTER = 4;
    public static final int EDIT_MODE_CROP = 5;
    public static final int EDIT_MODE_FACEWHITEN = 6;
    public static final int EDIT_MODE_FACETRIM = 7;
    public static final int EDIT_MODE_ENLAGEEYES = 8;
    public static final int EDIT_MODE_DEBLEMISH = 9;
    public static final int EDIT_MODE_EYEBAG = 10;
    private static final String TAG = "EditSpliceEngine";

    private static SpliceEngine sInstance = null;


    /**
     * Built lazily on the first call from the application context held by AppConfig, so AppConfig
     * must already have that context; later calls return the same engine until destroy clears it.
     */
    public static SpliceEngine getInstance() {
        if (sInstance == null) {
            Context context = AppConfig.getInstance().appContext;
            sInstance = new SpliceEngine(context);
        }
        return sInstance;
    }

    /**
     * Calls reset(false) so the widgets are emptied without resetting the edit bitmap, which is
     * recycled right after; the next getInstance builds a fresh engine.
     */
    public static void destroy() {
        if (sInstance != null) {
            sInstance.reset(false);
            if (sInstance.mEditBmp != null) {
                sInstance.mEditBmp.recycle();
                sInstance.mEditBmp = null;
            }
            sInstance = null;
        }
    }

    protected Context mContext = null;// 上下文
    private RoundFrameWidget mWgtFrame = null;// 边框控件
    private CoverWidget mWgtCover = null;// 背景控件
    private SpliceTransListWidget mWgtStamp = null;// 贴纸控件
    private GpuToolLib mWgtFilter = null;// 滤镜控件
    /**
     * True whenever the edit bitmap has changed since it was last handed to the GPU filter;
     * loadImage and apply set it, and setFilter clears it after pushing the image.
     */
    private boolean mbNeedRefreshFilter = true;// 当前需要刷新滤镜否

    /**
     * Maps picture pixels to view coordinates; its inverse turns view coordinates back into
     * picture pixels when saving, baking and converting touch points.
     */
    private Matrix mMat = null;// 变换矩阵
    protected EditBitmap mEditBmp = null;// 二级缓存的编辑图片
    private RectF mRectView = null;// 显示整体区域
    private RectF mRectCanv = null;// 画布大小区域
    private int mMode = EDIT_MODE_MAIN;// 当前编辑模式
    private boolean mbOriginal = false;// 是否显示原图

    /**
     * True while frame and cover have been drawn into the edit bitmap itself; draw then skips both
     * widgets, and a picture from loadImage starts with it cleared.
     */
    private boolean mbUseDrawingCache = false;// 是否采用缓存方式绘制图片


    protected static final int RES_STAMP_CTRL = R.drawable.icon_rotate;//贴纸旋转按钮位图资源

    protected static final int RES_STAMP_DEL = R.drawable.icon_delete;//贴纸删除按钮位图资源

    /**
     * The rotate and delete icons are decoded once here and shared by every stamp the list widget
     * creates.
     */
    protected SpliceEngine(Context context) {
        mContext = context;
        mMat = new Matrix();

        // 加载边框控件
        mWgtFrame = new RoundFrameWidget();
        // 加载贴纸控件
        Bitmap ctrl = BitmapFactory.decodeResource(mContext.getResources(),
                RES_STAMP_CTRL);
        Bitmap del = BitmapFactory.decodeResource(mContext.getResources(),
                RES_STAMP_DEL);
        mWgtStamp = new SpliceTransListWidget(ctrl, del);
        // 加载背景控件
        mWgtCover = new CoverWidget();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    /**
     * 加载一张图片
     */
    public boolean loadImage(Uri uri) {
        // Each Uri, file and byte overload decodes with a 1024x1024 bound and then goes through
        // loadImage(Bitmap), which returns false when the decode gave null.
        Bitmap bmp = BitmapUtil.getBitmap(uri, mContext,1024, 1024);
        return loadImage(bmp);
    }

    public boolean loadImage(String file) {
        Bitmap bmp = BitmapUtil.getBitmap(file, 1024, 1024);
        return loadImage(bmp);
    }

    /**
     * 加载一张图片
     */
    public boolean loadImage(byte[] data) {
        Bitmap bmp = BitmapUtil.getBitmap(data, 1024, 1024);
        return loadImage(bmp);
    }

    /**
     * 加载一张图片
     */
    public synchronized boolean loadImage(Bitmap bmp) {
        LogUtil.logV(TAG, "loadImage <----- bmp=" + bmp);
        if (bmp == null) {
            LogUtil.logE(TAG, "loadImage failed: bmp=null");
            return false;
        }

        // 保留已有的人脸信息
        FaceInfo[] faces = null;
        // Faces detected on the previous picture are carried over to the new one, and the baking
        // flag is cleared because the new EditBitmap does not hold the frame and cover.
        if (null != mEditBmp) {
            faces = mEditBmp.getFaces();
            mEditBmp.recycle();
            mEditBmp = null;
            mbUseDrawingCache = false;
        }

        // 创建二级缓存
        mEditBmp = new EditBitmap(bmp);
        mEditBmp.setFaces(faces);
        mWgtFrame.setDisplayBitmap(mEditBmp.getBitmap());
        // Does nothing until setDispViewSize has given a view size; setDispViewSize calls it again
        // at that point.
        refreshWidgetSize();
        mbNeedRefreshFilter = true;

        LogUtil.logV(TAG, "loadImage ----->");
        return true;
    }

    /**
     * 设置显示区域大小
     */
    public void setDispViewSize(int width, int height) {
        LogUtil.logV(TAG, "setDispViewSize %d,%d", width, height);
        // The canvas rectangle is first set to the whole view so the stamp widget has areas even
        // before a picture is loaded; refreshWidgetSize below replaces them once a picture exists.
        mRectView = new RectF(0, 0, width, height);
        if (null != mRectView) {
            mRectCanv = new RectF(0, 0, width, height);
            mMat.reset();
            mMat.setRectToRect(mRectCanv, mRectView,
                    Matrix.ScaleToFit.CENTER);
            mMat.mapRect(mRectCanv);

            // 更新贴纸区域和控制区域
            mWgtStamp.setImageDispRect(mRectCanv);
            mWgtStamp.setCtrlDispRect(mRectView);
        }

        refreshWidgetSize();
    }

    /**
     * Fits the picture centered in the view: a 1000x500 picture in a 1080x1920 view scales by 1.08
     * to 1080x540 and sits at top (1920-540)/2 = 690, giving (0,690,1080,1230), which the stamp,
     * frame and cover widgets then use.
     */
    private void refreshWidgetSize() {
        if (null != mRectView && null != mEditBmp) {
            mRectCanv = new RectF(0, 0, mEditBmp.getWidth(),
                    mEditBmp.getHeight());
            mMat.reset();
            mMat.setRectToRect(mRectCanv, mRectView,
                    Matrix.ScaleToFit.CENTER);
            mMat.mapRect(mRectCanv);

            // 更新贴纸区域和控制区域
            mWgtStamp.setImageDispRect(mRectCanv);
            mWgtFrame.setDisplayRect(mRectCanv);
            mWgtStamp.setCtrlDispRect(mRectView);
            mWgtCover.setCoverRect(mRectCanv);
        }
    }

    /**
     * 设置编辑模式
     */
    public void setEditMode(int mode) {
        if (mode != mMode) {
            LogUtil.logV(TAG, "setEditMode -----< mode=%d", mode);

            // 进入或出贴纸模式时相应做处理
            if (mode == EDIT_MODE_STAMP) {
                useDrawingCache();
            } else {
                clearDrawingCache();
            }
            if (mMode == EDIT_MODE_STAMP) {
                showStampCtrl(false);
            }
            mMode = mode;

            LogUtil.logV(TAG, "setEditMode ----->");
        }
    }

    /**
     * 将效果都绘制到缓存图片上
     */
    private void useDrawingCache() {
        // Needs a loaded picture. save() is paired with the restore() in clearDrawingCache. The
        // temporary bitmap has the picture's pixel size and its canvas uses the inverse of mMat,
        // so widgets drawing in view coordinates land on picture pixels.
        if (!mbUseDrawingCache) {
            LogUtil.startLogTime("useDrawingCache");

            mEditBmp.save();

            int width = mEditBmp.getWidth();
            int height = mEditBmp.getHeight();
            Bitmap bmpTemp = Bitmap.createBitmap(width, height,
                    Config.ARGB_8888);
            Canvas canvas = new Canvas(bmpTemp);
            Matrix mat = new Matrix();
            mMat.invert(mat);
            canvas.setMatrix(mat);

            mWgtFrame.draw(canvas);
            mWgtCover.draw(canvas);
            // apply also marks the filter image stale, so the next setFilter works on the baked
            // picture.
            apply(bmpTemp);
            bmpTemp.recycle();
            mbUseDrawingCache = true;

            LogUtil.stopLogTime("useDrawingCache");
        }
    }

    /**
     * 清除将效果都绘制到缓存图片上的操作
     */
    private void clearDrawingCache() {
        if (mbUseDrawingCache) {
            LogUtil.startLogTime("clearDrawingCache");
            mEditBmp.restore();
            mbUseDrawingCache = false;
            LogUtil.stopLogTime("clearDrawingCache");
        }
    }

    public void setFrame(int resid) {
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
                resid);
        setFrame(bmp);
    }

    /**
     * 设置边框
     */
    public void setFrame(Bitmap bmp) {
        mWgtFrame.setFrameBitmap(bmp);
    }

    public Bitmap getFrame() {
        return mWgtFrame.getFrameBitmap();
    }

    /**
     * 设置边框宽度和圆角半径
     */
    public void setFrameBorder(int weight, int radius) {
        mWgtFrame.setFrameBorder(weight, radius);
    }

    public void setFrameBorderWight(int weight) {
        mWgtFrame.setFrameBorderWeight(weight);
    }

    public void setFrameBorderRadius(int radius) {
        mWgtFrame.setFrameBorderRadius(radius);
    }

    public int getFrameBorderWight() {
        return mWgtFrame.getFrameBorderWeight();
    }

    public int getFrameBorderRadius() {
        return mWgtFrame.getFrameBorderRadius();
    }

    public void setCover(int resid) {
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
                resid);
        setCover(bmp);
    }

    /**
     * 设置背景
     */
    public void setCover(Bitmap bmp) {
        mWgtCover.setCover(bmp);
    }

    /**
     * 设置背景,选择适合的方式
     */
    public void setCover(Bitmap bmp, Matrix.ScaleToFit stf) {
        // Places the cover over the current canvas rectangle with the given fit, so a view size
        // must already be set; a null bitmap is passed on without a rectangle.
        mWgtCover.setCover(bmp);
        if (bmp != null) {
            RectF rect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
            Matrix mat = new Matrix();
            mat.setRectToRect(rect, mRectCanv, stf);
            mat.mapRect(rect);

            mWgtCover.setCoverRect(rect);
        }
    }

    public Bitmap getCover() {
        return mWgtCover.getCover();
    }

    /**
     * 设置滤镜
     */
    public void setFilter(int color, Bitmap[] bmps) {

        // The GL filter is created and initialized on the first call only and reused after that.
        if (null == mWgtFilter) {
            mWgtFilter = new GpuToolLib();
            mWgtFilter.initGLFilter();
        }
        // The picture is pushed to the filter only when it has changed since the last push.
        if (mbNeedRefreshFilter) {
            mWgtFilter.setImage(mEditBmp.getBitmap());
            mbNeedRefreshFilter = false;
        }

        //将滤镜资源位图居中裁剪为与编辑图片相同的宽高比
        int dstwidth = mEditBmp.getBitmap().getWidth();
        int dstheight = mEditBmp.getBitmap().getHeight();
        // Each source is center-cropped to the picture's aspect ratio: with a 1000x500 picture and
        // an 800x800 source, 1000*800 > 800*500, so the height becomes 800*500/1000 = 400 and 200
        // rows are cut from the top and from the bottom. Integer division truncates, each source
        // is recycled and the caller's array entries are replaced by the crops.
        for (int i = 0; i < bmps.length; i++) {
            Bitmap src = bmps[i];
            int srcwidth = src.getWidth();
            int srcheight = src.getHeight();
            int tmpwidth = srcwidth;
            int tmpheight = srcheight;
            // Cross-multiplying compares aspect ratios without division: true means the picture is
            // wider than the source, so the source keeps its width and loses height.
            if (dstwidth * srcheight > srcwidth * dstheight) {
                tmpheight = srcwidth * dstheight / dstwidth;
            } else {
                tmpwidth = srcheight * dstwidth / dstheight;
            }
            int xpos = (srcwidth - tmpwidth) / 2;
            int ypos = (srcheight - tmpheight) / 2;
            bmps[i] = Bitmap.createBitmap(tmpwidth, tmpheight,
                    Config.ARGB_8888);
            Canvas cvs = new Canvas(bmps[i]);
            cvs.drawBitmap(src, -xpos, -ypos, null);
            src.recycle();
        }
        mWgtFilter.getImage(color, 0.0f, mEditBmp.getBitmap(), bmps);
    }

    /**
     * 添加一个贴纸
     */
    public void addStamp(Bitmap stamp, RectF point, int p) {
        mWgtStamp.addWidget(stamp, point, p);
    }

    public void addStamp(Bitmap stamp, RectF pos) {
        mWgtStamp.addWidget(stamp, pos);
    }

    /**
     * Affects only the top stamp in the list.
     */
    public void showStampCtrl(boolean bShow) {
        mWgtStamp.showCtrl(bShow);
    }

    /**
     * 移除最后一个贴纸
     */
    public void removeStamp() {
        // Removes the stamp at the end of the list, which is the most recently added or most
        // recently touched one, since selection moves a stamp to the end; does nothing when there
        // are none.
        if (null != mWgtStamp) {
            mWgtStamp.removeTopWidget();
        }
    }

    /**
     * 获取贴纸数量
     */
    public int getStampCount() {
        return null == mWgtStamp ? 0 : mWgtStamp.getCount();
    }

    public void clearStamp() {
        mWgtStamp.reset();
    }

    private MagnifierView mMagniferview;// 放大页面控件

    public void setMagnifier(MagnifierView view) {
        mMagniferview = view;
    }

    private Paint mPaint = null;

    /**
     * 显示原图或经过效果的图
     */
    public void showOriginal(boolean bOriginal) {
        // While set, draw paints only the edit bitmap through mMat, with no frame, stamps or
        // cover.
        mEditBmp.setToOriginal(bOriginal);
        mbOriginal = bOriginal;
    }

    /**
     * 获取二级缓存的编辑图片
     */
    public EditBitmap getEditBitmap() {
        return mEditBmp;
    }


    /**
     * 未实现
     */
    public void apply() {
        throw new RuntimeException("Unimplements.");
    }

    /**
     * 将位图应用到编辑图片上
     */
    public synchronized void apply(Bitmap bmp) {
        mEditBmp.apply(bmp);
        mbNeedRefreshFilter = true;
    }

    /**
     * 取消编辑
     */
    public void reset() {
        reset(true);
    }

    /**
     * Empties the stamp, frame and cover widgets; the public reset() also resets the edit bitmap.
     */
    private void reset(boolean resetBmp) {
        LogUtil.logV(TAG, "reset <----- resetBmp=" + resetBmp);

        // 重置二级缓存的编辑图片
        if (resetBmp) {
            mEditBmp.reset();
        }
        // 重置贴纸控件
        mWgtStamp.reset();
        // 重置边框控件
        mWgtFrame.reset();
        // 重置背景控件
        mWgtCover.reset();

        LogUtil.logV(TAG, "reset ----->");
    }

    private Uri mUri;

    /**
     * 保存图片
     */
    public Uri saveToUri() {
        LogUtil.logV(TAG, "save -----<");

        LogUtil.startLogTime("save");
        Bitmap bmp = saveToBitmap();

        // One timestamp both names the JPEG path and is stored as the time taken; mUri is updated
        // only when insertion gives a Uri, and null is returned otherwise.
        long dateTaken = System.currentTimeMillis();
        String path = CameraUtil.createJpegPath(dateTaken);
        StorageUtil.ensureOSXCompatible();
        Uri uri = StorageUtil.addImage(mContext.getContentResolver(), path, dateTaken, null, 0, bmp);
        if (uri != null) {
            CameraUtil.broadcastNewPicture(mContext, uri);
            mUri = uri;
        }
        LogUtil.stopLogTime("save");

        LogUtil.logV(TAG, "save ----->Path=%s Uri=%s", path, uri);
        return uri;
    }

    public Uri getmUri() {
        return mUri;
    }

    /**
     * Unlike setEditMode, changes the mode with no baking, restoring or hiding of stamp controls.
     */
    public void setMode(int mode) {
        this.mMode = mode;
    }

    public void setStampCtrl() {
        mWgtStamp.showCtrl(false);
    }

    /**
     * Renders at the picture's pixel size through the inverse of mMat, in the same frame, stamp,
     * cover order as draw; stamp controls are hidden first so the handles are not drawn in, and
     * they stay hidden afterwards.
     */
    public Bitmap saveToBitmap() {
        int width = mEditBmp.getWidth();
        int height = mEditBmp.getHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.setDrawFilter(mDrawFilter);
        Matrix mat = new Matrix();
        mMat.invert(mat);
        canvas.setMatrix(mat);

        mWgtFrame.draw(canvas);
        mWgtStamp.showCtrl(false);
        mWgtStamp.draw(canvas);
        mWgtCover.draw(canvas);

        return bmp;
    }

    /**
     * Turns on anti-aliasing and bitmap filtering for every canvas it is set on, both on screen
     * and when saving.
     */
    private PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    @Override
    public synchronized void draw(Canvas canvas) {
        long start = System.currentTimeMillis();
        canvas.setDrawFilter(mDrawFilter);
        // Original mode shows the bare edit bitmap; otherwise the baked bitmap or the frame widget
        // supplies the picture, and the stamps go over it.
        if (mbOriginal) {
            canvas.drawBitmap(mEditBmp.getBitmap(), mMat, mPaint);
        } else {
            if (mbUseDrawingCache) {
                Bitmap bmp = mEditBmp.getBitmap();
                if (bmp != null) {
                    canvas.drawBitmap(bmp, mMat, mPaint);
                }

            } else {

                mWgtFrame.draw(canvas);
            }
            long time = System.currentTimeMillis();
            mWgtStamp.draw(canvas);
            // with the cache the cover is baked into the edit bitmap already
            if (!mbUseDrawingCache) {
                mWgtCover.draw(canvas);
            }
            long end = System.currentTimeMillis();
            System.out.println("draw frame cost:" + (time - start) + ", stamp cost:" + (end - time));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean bHandle = true;
        // In stamp mode the event counts as handled even when no stamp took it, and the top
        // stamp's controls are then hidden. Frame mode leaves it unhandled, blemish mode hands it
        // to the view from setMagnifier, and other modes report it handled without acting.
        switch (mMode) {
            case EDIT_MODE_STAMP:
                if (!mWgtStamp.dispatchTouchEvent(event)) {
                    showStampCtrl(false);
                }
                break;
            case EDIT_MODE_FRAME:
                bHandle = false;
                break;
            case EDIT_MODE_DEBLEMISH:
                bHandle = mMagniferview.DispachTouchEvent(event);
                break;
            default:
                break;
        }
        return bHandle;
    }

    /**
     * Maps view points back to picture pixels in place; with the fit from refreshWidgetSize's
     * example, (540,960) becomes (500,250).
     */
    public void convertScreenPointToPicture(float[] fPoint) {
        Matrix mat = new Matrix();
        mMat.invert(mat);
        mat.mapPoints(fPoint);
    }

    /**
     * 判断图像是否被修改
     */
    public boolean isModified() {
        // A filter counts only once a method above 0 is chosen and the filter still holds the
        // current picture; loading or applying a bitmap makes it stale, so it stops counting.
        return (mWgtFrame != null && mWgtFrame.getFrameBitmap() != null)
                || (mWgtCover != null && mWgtCover.getCover() != null)
                || (mWgtStamp != null && mWgtStamp.getCount() > 0)
                || (mWgtFilter != null && mWgtFilter.getCurrentMethod() > 0 && !mbNeedRefreshFilter);
    }
}
