/*
 * Overlay view that registers itself as a listener on a DetectEngine and draws what it reports.
 * Face, gesture and smile rectangles and the sound volume are stored, and postInvalidate is
 * called, so the callbacks may arrive off the UI thread. onDraw draws a nine-patch frame around
 * each face. For the combined face and sound type it also draws a volume meter with two threshold
 * markers. Capture requests go to the handler as message 8193: arg1 is 4 for a gesture and 2 for a
 * smile, sent from the callbacks. arg1 is 8 for sound, sent from onDraw once the volume exceeds
 * the adaptive threshold. setEngine and setHandler must be called before detections or any nonzero
 * volume arrive, because both fields are used without null checks.
 */
package com.ixtanex.hz.selfportrait.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.detect.DetectEngine;
import com.ixtanex.hz.selfportrait.detect.OnDetectListener;
import com.ixtanex.hz.selfportrait.util.DensityUtil;

public class DetectView extends View implements OnDetectListener {
    /** 识别引擎 */
    private DetectEngine  mEngine              = null;

    /** 消息句柄 */
    private Handler       mHandler             = null;

    /** 人脸数据 */
    private Rect          mRectFaces[]         = null;

    /** 手势数据 */
    private Rect          mRectGestures[]      = null;

    /** 笑脸数据 */
    private Rect          mRectSmiles[]        = null;

    /** 人脸绘图资源 */
    private Bitmap        mDrawFace            = null;

    /** 人脸绘图资源 */
    private NinePatch     mNpFace              = null;

    /** 绘图资源 */
    private Bitmap        mDrawRes             = null;

    /** 声音绘图资源 */
    private Bitmap        mDrawSound           = null;

    /** 声音音量 */
    private float         mVolumn              = 0.0f;

    /** 声音音量判定值 */
    private float         mVolThreshold        = 1.0f;

    /** 声音画笔 */
    private Paint         mVolPnt              = null;

    /** 声音界面边距 */
    private int           mVolMargin           = 10;

    /** 声音界面高度 */
    private int           mVolHeight           = 20;

    /** 连续检测到目标的次数 */
    private int           mDetectLast          = 0;

    /** 自动快门触发门限 */
    private static final int    CAPTURE_THRESHOLD    = 1;

    /**
     * 构造函数
     *
     * @param context 上下文环境
     */
    public DetectView(Context context) {
        super(context);

        initialize();
    }

    /**
     * 设置识别引擎
     *
     * @param e 识别引擎
     */
    public void setEngine(DetectEngine e) {
        mEngine = e;
        // Registering here routes the engine's callbacks into the onDetect methods below; the
        // engine is later read in onDraw for its type and to stop it.
        mEngine.addOnDetectListener(this);
    }

    /**
     * 设置消息句柄
     *
     * @param h 消息句柄
     */
    public void setHandler(Handler h) {
        mHandler = h;
    }

    /**
     * 初始化
     */
    private void initialize() {
        // 缺省/笑脸/拍手的绘图资源
        mDrawFace = BitmapFactory.decodeResource(this.getResources(), R.drawable.camera_face_rect_normal);
        // The nine-patch is built from the decoded bitmap's own chunk, so the frame stretches to
        // fit any face rectangle without distorting its borders.
        mNpFace = new NinePatch(mDrawFace, mDrawFace.getNinePatchChunk(), "");
        mDrawRes = BitmapFactory.decodeResource(this.getResources(), R.drawable.sound_base_line);
        mDrawSound = BitmapFactory.decodeResource(this.getResources(), R.drawable.sound_volum);
        mVolPnt = new Paint();
        mVolPnt.setColor(0xFF00FF00);
        // The meter height follows the sound bitmap's pixel height, while the margin converts the
        // field's default of 10 from dp to pixels.
        mVolHeight = mDrawSound.getHeight();
        mVolMargin = DensityUtil.dip2px(getContext(), mVolMargin);
    }

    /**
     * 设置人脸框图片资源
     *
     * @param resid 资源ID
     */
    public void setFaceRectResource(int resid) {
        mDrawFace = BitmapFactory.decodeResource(this.getResources(), resid);
        // Replaces both the bitmap and the nine-patch but does not invalidate, so the new frame
        // appears on the next redraw.
        mNpFace = new NinePatch(mDrawFace, mDrawFace.getNinePatchChunk(), "");
    }

    /**
     * 设置人脸数据
     *
     * @param faces 人脸数据列表
     */
    public void setFaces(Rect[] faces) {
        mRectFaces = faces;
        // Using postInvalidate rather than invalidate lets engine callbacks set data from a worker
        // thread.
        postInvalidate();
    }

    /**
     * 设置手势数据
     *
     * @param gestures 手势数据列表
     */
    public void setGestures(Rect[] gestures) {
        mRectGestures = gestures;
        postInvalidate();
    }

    /**
     * 设置笑脸数据
     *
     * @param smiles 笑脸数据列表
     */
    public void setSmiles(Rect[] smiles) {
        mRectSmiles = smiles;
        postInvalidate();
    }

    /**
     * 更新采集声音音量
     *
     * @param volumn 采集声音音量
     * @param interval 从上一次调用到现在经过的毫秒数
     */
    public void setSound(float volumn, int interval) {
        // The threshold adapts on each call. It falls by fChgDown while the volume stays more than
        // 0.13 below it, and rises by fChgUp otherwise. Both rates are per 2000 ms, scaled by
        // interval / 2000: at 100 ms fChgDown becomes 0.002. An interval of 0 or less keeps the
        // base rates.
        float fChgDown = 0.04f;
        float fChgUp = 0.09f;

        if (interval > 0) {
            fChgDown = fChgDown * interval / 2000.0f;
            fChgUp = fChgUp * interval / 2000.0f;
        }

        // Worked case at a 100 ms interval with the threshold at 0.7: a volume of 0.5 gives 0.63 <
        // 0.7, so the threshold drops to 0.7 × 0.998 = 0.6986. A volume of 0.6 gives 0.73, so it
        // rises by 0.0045, to 0.70315.
        if (volumn + 0.13 < mVolThreshold) {
            mVolThreshold *= (1 - fChgDown);
        }
        else {
            mVolThreshold *= (1 + fChgUp);
        }

        mVolumn = volumn;
        postInvalidate();
    }

    /**
     * 恢复声音识别阀值
     */
    public void resetSoundThreshold() {
        // Resets to 0.7, lower than the field's starting value of 1.0, so after a reset a quieter
        // sound can trigger capture.
        mVolThreshold = 0.7f;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        if (mRectFaces != null) {
            for (Rect rect : mRectFaces) {
                // Face rectangles are drawn as given, so they must already be in this view's pixel
                // coordinates.
                mNpFace.draw(c, rect);
            }
        }
        // The small epsilon rather than 0 treats float noise near silence as no sound, which skips
        // both the meter and the capture check.
        if (mVolumn > 0.00001) {
            float fx1, fx2;
            int iy1;
            // The meter is drawn only for the face and sound type. The capture check below runs
            // for any type.
            if (mEngine.getDetectType() == (DetectEngine.TYPE_FACE | DetectEngine.TYPE_SOUND)) {
                // draw volumn
                fx2 = getWidth() * mVolumn;
                // The meter is centred and its width is proportional to the volume: at a width of
                // 1000 and a volume of 0.4, fx2 is 400, fx1 is 300, and fx2 becomes 700.
                fx1 = (getWidth() - fx2) / 2;
                fx2 += fx1;
                iy1 = mVolMargin + mVolHeight;
                c.save();
                float srcx1 = mDrawSound.getWidth() * mVolumn;
                // The source crop takes the same centred fraction of the bitmap, so the bitmap's
                // middle part is shown unscaled in width relative to the full meter.
                float srcx0 = (mDrawSound.getWidth() - srcx1) / 2;
                srcx1 += srcx0;
                float srcy0 = 0;
                float srcy1 = mDrawSound.getHeight();
                Rect rectSrc = new Rect((int) srcx0, (int) srcy0, (int) srcx1, (int) srcy1);
                RectF rectDst = new RectF(fx1, mVolMargin, fx2, iy1);
                c.drawBitmap(mDrawSound, rectSrc, rectDst, null);
                c.restore();

                // draw for threshold
                c.save();
                fx2 = getWidth() * mVolThreshold;
                // The markers sit at the two ends of a centred span of width × threshold, each
                // shifted by half its own width. At width 1000, threshold 0.7 and a 20 px marker,
                // fx1 is 140 and fx2 is 840, which centres the markers on 150 and 850.
                fx1 = (getWidth() - fx2) / 2 - mDrawRes.getWidth() / 2.0f;
                fx2 += fx1;
                iy1 = mVolMargin + mVolHeight;
                
                Matrix mat = new Matrix();
                mat.postTranslate(fx1, mVolMargin);
                c.drawBitmap(mDrawRes, mat, null);
                Matrix mat2 = new Matrix();
                mat2.postTranslate(fx2, mVolMargin);
                c.drawBitmap(mDrawRes, mat2, null);
                c.restore();
            }

            // capture
            if (mVolumn > mVolThreshold) {
                mEngine.stopDetect();
                Message.obtain(mHandler, 8193, 8, 0).sendToTarget();
            }
        }
    }

    @Override
    public void onDetectFace(Rect[] faces) {
        setFaces(faces);
    }

    @Override
    public void onDetectGesture(Rect[] gestures) {
        setGestures(gestures);

        if ((gestures != null) && (gestures.length > 0)) {
            // mDetectLast is shared with onDetectSmile. With CAPTURE_THRESHOLD at 1, the first
            // non-empty result sends the capture message and resets the count.
            ++ mDetectLast;
            if (mDetectLast >= CAPTURE_THRESHOLD) {
                Message.obtain(mHandler, 8193, 4, 0).sendToTarget();
                mDetectLast = 0;
            }
        }
        else {
            // A null or empty result breaks the run of consecutive detections, so the count
            // restarts from zero.
            mDetectLast = 0;
        }
    }

    @Override
    public void onDetectSmile(Rect[] faces) {
        setSmiles(faces);

        // Uses the same counter and threshold as gestures; only arg1 (2 instead of 4) tells the
        // handler which trigger fired.
        if ((faces != null) && (faces.length > 0)) {
            ++ mDetectLast;
            if (mDetectLast >= CAPTURE_THRESHOLD) {
                Message.obtain(mHandler, 8193, 2, 0).sendToTarget();
                mDetectLast = 0;
            }
        }
        else {
            mDetectLast = 0;
        }
    }

    @Override
    public void onDetectSound(float volumn, int interval) {
        setSound(volumn, interval);
    }
}
