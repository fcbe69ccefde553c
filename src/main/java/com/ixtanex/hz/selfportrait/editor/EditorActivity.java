/*
 * Hosts the photo editor. It takes a captured bitmap or JPEG from the shared config, or an image
 * Uri from the launching intent, and applies the picture correction (mirroring for the front
 * camera). It then loads the result into the EditEngine singleton and passes the first detected
 * face, or the whole image, to MakeupEngine. Startup runs one-key makeup in a background job, then
 * a delayed handler message starts the flash animation. One EditorViewBase is shown at a time; the
 * handler it shares receives numbered messages to save, switch mode, reload faces or go back.
 * Face-based modes need detected faces or send the user to FacePointActivity, whose result retries
 * the switch.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Toast;

import com.ixtanex.hz.selfportrait.BaseActivity;
import com.ixtanex.hz.selfportrait.MainActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.dialog.NoticeBox;
import com.ixtanex.hz.selfportrait.dialog.NoticeParams;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.ixtanex.hz.selfportrait.makeup.FacePointActivity;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.util.CameraUtil;
import com.ixtanex.hz.selfportrait.util.ExifUtil;
import com.ixtanex.hz.selfportrait.util.Faceflushview;
import com.ixtanex.hz.selfportrait.util.LogUtil;
import com.ixtanex.hz.selfportrait.util.SoundUtil;
import com.ixtanex.hz.selfportrait.util.StorageUtil;
import com.ixtanex.hz.selfportrait.util.ToastUtil;
import com.ixtanex.hz.selfportrait.util.Util;
import com.ixtanex.hz.selfportrait.wxapi.WXUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity that owns the current editor view and routes its handler messages; the engine singleton
 * is torn down both on create and on finish.
 */
public class EditorActivity extends BaseActivity {

    private static final String TAG = "EditorActivity";

    public static final int REQUEST_CODE_CROP = 0;
    /**
     * Request code for FacePointActivity, launched from the no-face dialog; onActivityResult
     * matches it to reload faces and retry the mode switch.
     */
    public static final int REQUEST_CODE_FACE = 1;


    private EditEngine mEngine = null;
    /**
     * View currently set as content; the handler and the back, pause and resume calls all go to
     * whichever view this holds.
     */
    private EditorViewBase mEditorView = null;
    /**
     * Flash animation overlay, added only to the one-key view; back presses are ignored while it
     * is visible.
     */
    private Faceflushview mAnimView = null;
    private Dialog mFaceDialog;
    /**
     * One-key view kept across mode switches, so returning to one-key mode reuses it unless the
     * switch result is RESULT_OK.
     */
    private EditorViewOnekeyMakeup mOnekeyView = null;
    /**
     * Uri of the last save; it is reused for sharing when a later save finds nothing modified.
     */
    private Uri mSavedUri = null;
    /**
     * Copied from the "from_home" intent extra; when set, confirming the quit dialog starts
     * MainActivity and the view constructors receive it.
     */
    private boolean isHome;
    private SoundUtil soundUtil;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // History and engine are reset before EditEngine.getInstance() is called below.
        EditorHistory.getInstance().clear();
        EditEngine.destroy();

        isHome = getIntent().getBooleanExtra("from_home", false);
        // The one-key view is always the first mode shown; switchEditorMode can later replace it.
        mOnekeyView = new EditorViewOnekeyMakeup(mConfig.appContext, isHome);

        mAnimView = new Faceflushview(mConfig.appContext);
        mOnekeyView.addView(mAnimView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        soundUtil = SoundUtil.getInstance();

        mEditorView = mOnekeyView;
        setContentView(mEditorView);
        // The view receives this activity's handler, so its messages arrive in handleMessage
        // below.
        mEditorView.setHandler(mHandler);

        mEngine = EditEngine.getInstance();

        Util.startBackgroundJob(this, null,
                getResources().getString(R.string.edt_dlg_wait), new Runnable() {
                    @Override
                    public void run() {
                        // Face loading and makeup run only when an image was loaded; doMakeup gets
                        // true as its second argument when no face was found.
                        if (loadImage()) {
                            loadFaces();
                            FaceInfo[] faces = mEngine.getEditBitmap().getFaces();
                            boolean bFaceDetected = false;
                            if (null != faces && faces.length > 0) {
                                bFaceDetected = true;
                            }
                            ((EditorViewOnekeyMakeup) mEditorView).doMakeup(2,
                                    !bFaceDetected);
                            // The 10 ms delay queues the animation start on the handler (case
                            // 4103) after the makeup call returns.
                            mHandler.sendEmptyMessageDelayed(4103, 10);

                        } else {
                            // The failure message carries a string resource id in arg1; neither
                            // 4100 nor 4098 is handled here, so both reach the base class
                            // handleMessage.
                            Message msg = Message.obtain(mHandler,
                                    4100, R.string.edt_tst_load_failed, 0);
                            msg.sendToTarget();
                            mHandler.sendEmptyMessage(4098);
                        }
                    }
                }, mHandler);
        Util.initializeScreenBrightness(getWindow(), getContentResolver());
    }

    /**
     * Picks the image source in priority order: a captured bitmap (re-encoded to JPEG), then
     * captured JPEG bytes, then the intent's data Uri. It returns whether the engine accepted the
     * image, and it returns false when a front-camera decode yields null or when there is no
     * input.
     */
    private boolean loadImage() {
        boolean res = false;
        byte[] jpeg = mConfig.capturedJpeg;
        Bitmap bmp = mConfig.capturedBmp;
        if (null != bmp) {
            jpeg = BitmapUtil.SaveBitmapToMemory(bmp, Bitmap.CompressFormat.JPEG);
            // The config fields are cleared once read, so a second call here does not see the same
            // capture again.
            mConfig.capturedBmp = null;
        }

        if (null != jpeg) {
            mConfig.capturedJpeg = null;
            int correct = mConfig.getPictureCorrect();
            Bitmap loadBmp = null;
            // Front-camera shots are always decoded and passed through MirrorConvert with the
            // correction. Other shots are decoded and rotated only when the correction is
            // non-zero; with correction 0 the JPEG bytes go to the engine unchanged.
            if (mConfig.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {

                LogUtil.startLogTime("rotateImage");
                Bitmap bitmaptemp = BitmapUtil.getBitmap(jpeg, 1024, 1024);
                if (null == bitmaptemp) {
                    return false;
                }
                loadBmp = BitmapUtil.MirrorConvert(bitmaptemp, correct, true);
                // The JPEG is re-encoded from the corrected bitmap so that the optional original
                // save below stores the corrected pixels.
                jpeg = BitmapUtil.SaveBitmapToMemory(loadBmp, Bitmap.CompressFormat.JPEG);
                LogUtil.stopLogTime("rotateImage");
            } else {
                if (0 != correct) {
                    Bitmap bitmaptemp = BitmapUtil.getBitmap(jpeg, 1024, 1024);
                    loadBmp = BitmapUtil.rotate(bitmaptemp, correct);
                    jpeg = BitmapUtil.SaveBitmapToMemory(loadBmp, Bitmap.CompressFormat.JPEG);
                }
            }
            // When the save-original setting is on, the corrected JPEG is written with a
            // timestamped path and its EXIF orientation, and a 4100 message shows the origin-saved
            // string.
            if (mConfig.isSaveOriginalOn()) {
                long datetaken = System.currentTimeMillis();
                String path = CameraUtil.createJpegPath(datetaken);
                StorageUtil.ensureOSXCompatible();
                int orientation = ExifUtil.getOrientation(jpeg);
                StorageUtil.addImage(this.getContentResolver(), path, datetaken, null, orientation,
                        jpeg, mConfig.pictureWidth, mConfig.pictureHeight);
                Message msg = Message
                        .obtain(mHandler, 4100, R.string.origin_save_image, 0);
                msg.sendToTarget();
            }
            // A bitmap already decoded for correction goes straight to the engine; otherwise the
            // engine gets the raw JPEG bytes.
            if (null != loadBmp) {
                res = mEngine.loadImage(loadBmp);
            } else {
                res = mEngine.loadImage(jpeg);
            }
        } else if (null != getIntent().getData()) {
            Uri uri = getIntent().getData();
            // "file" Uris are loaded by filesystem path and any other scheme by Uri; a Uri whose
            // getScheme() is null would throw here.
            if (uri.getScheme().equalsIgnoreCase("file")) {
                res = mEngine.loadImage(uri.getPath());
            } else {
                res = mEngine.loadImage(uri);
            }
        } else {
            LogUtil.logE(TAG, "No image iput, exit.");
            // With no input at all the activity finishes and res stays false, so the caller sends
            // the load-failed message.
            finish();
        }
        // postInvalidate may be called from a non-UI thread, so the display view is refreshed
        // without switching threads.
        mEditorView.mDispView.postInvalidate();
        return res;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Initialises the makeup library and replaces its image with the edit bitmap plus one face
     * description. Only faces[0] is used even when more faces are found. It is called at startup,
     * after FacePointActivity returns, and on message 12292.
     */
    private void loadFaces() {
        MakeupEngine.Init_Lib();

        FaceInfo[] faces = mEngine.getEditBitmap().getFaces();
        // One- and two-element arrays matching the ReplaceImage parameters; face_num is always 1
        // on both branches.
        int[] face_num = new int[1];
        Rect[] face_rect = new Rect[1];
        Point[] eye_point = new Point[2];
        Point[] mouth_point = new Point[1];
        int marks[] = null;
        int eyeMarks[] = null;
        if (null != faces && faces.length > 0) {
            face_num[0] = 1;
            face_rect[0] = faces[0].face;
            Rect eye1 = faces[0].eye1;
            eye_point[0] = new Point(eye1.centerX(), eye1.centerY());
            Rect eye2 = faces[0].eye2;
            eye_point[1] = new Point(eye2.centerX(), eye2.centerY());
            Rect mouth = faces[0].mouth;
            mouth_point[0] = new Point(mouth.centerX(), mouth.centerY());
            marks = faces[0].marks;
            eyeMarks = faces[0].eyeMarks;
        } else {
            // No face found: use the whole image, aligned down to a multiple of 8
            face_num[0] = 1;
            int width = mEngine.getEditBitmap().getWidth();
            // Subtracting 7 before clearing the low three bits gives the largest multiple of 8 not
            // above width - 7. For example, 1030 becomes 1023 and then 1016, and 1024 becomes 1017
            // and then 1016.
            width = width - 7;
            width = width & (~7);
            int height = mEngine.getEditBitmap().getHeight();
            height = height - 7;
            height = height & (~7);
            face_rect[0] = new Rect(0, 0, width, height);
            // Without a face, the eye and mouth points stay at (0, 0) and marks and eyeMarks
            // remain null.
            eye_point[0] = new Point();
            eye_point[1] = new Point();
            mouth_point[0] = new Point();
        }

        System.out.println("xyz face_num=" + face_num[0]);
        MakeupEngine.ReplaceImage(mEngine.getEditBitmap().getBitmap(), face_num, face_rect,
                eye_point, mouth_point, marks, eyeMarks, true);
        System.out.println("xyz face_num=" + face_num[0]);
    }

    @Override
    public void finish() {
        super.finish();
        // The engine singleton is destroyed after the activity finishes, matching the destroy call
        // in onCreate.
        EditEngine.destroy();
    }

    @Override
    protected void onPause() {
        mEditorView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        mEditorView.onResume();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back is handled only when the flash animation is not showing and the current view does
        // not consume it; otherwise nothing happens.
        if (mAnimView.getVisibility() != View.VISIBLE && !mEditorView.onBackPressed()) {
            // An unmodified edit falls through to the default back behaviour, while a modified one
            // needs confirmation first.
            if (mEditorView.isModified()) {
                ConfirmDialog dlgTmep;
                if (mEditorView.isModified()) {
                    dlgTmep = new ConfirmDialog(EditorActivity.this, R.string.edt_lnl_cancelmsg);
                } else {
                    dlgTmep = new ConfirmDialog(EditorActivity.this, R.string.edt_lnl_quitmsg);
                }
                final ConfirmDialog dlg = dlgTmep;
                dlg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.confirm_button_cancel:
                                dlg.dismiss();
                                break;

                            case R.id.confirm_button_confirm:
                                dlg.dismiss();
                                // The view gets another chance to consume back; only if it
                                // declines does the activity send 4098 and record the analytics
                                // end event.
                                if (!mEditorView.onBackPressed()) {
                                    if (isHome) {
                                        startActivity(new Intent(EditorActivity.this,
                                                MainActivity.class));
                                    }
                                    mHandler.sendEmptyMessage(4098);
                                    setMobclickAgent();
                                }
                                break;

                            default:
                                break;
                        }
                    }
                });
                dlg.show();
            } else {
                super.onBackPressed();
            }
        }
    }
    /**
     * Ends an analytics event whose name depends on whether the one-key view or another view is
     * current.
     */
    private void setMobclickAgent(){

        if(mEditorView instanceof EditorViewOnekeyMakeup){
            MobclickAgent.onEventEnd(this, "End to OneKeyMakeUp");
        }else{
            MobclickAgent.onEventEnd(this, "End to MainMakeUp");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful face-point results are acted on; cancelling leaves the current view and
        // mode unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_FACE:
                    loadFaces();
                    int targetMode = data.getIntExtra("target_mode", 0);
                    // Result 0 is not RESULT_OK (-1), so a switch to one-key mode here reuses the
                    // existing mOnekeyView instead of rebuilding it.
                    switchEditorMode(targetMode, 0);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Started 10 ms after a successful load: it runs the flash animation, plays sound 3
            // when sound is on, and adds the help overlay on the first load after an update.
            case 4103:
                mAnimView.StartAnimation();
                if (mConfig.isSoundOn()) {
                    soundUtil.playSound(3);
                }
                if (mConfig.isFirstLoadAfterUpdate("need_editor_help")) {
                    mEditorView.addView(new EditorHelpView(mConfig.appContext));
                }
                break;
            // Save request: it runs in a background job, writes through the engine only if the
            // view reports changes, and posts the toast back through the handler.
            case 12290:
                closeFaceDialog();
                Util.startBackgroundJob(this, null,
                        getResources().getString(R.string.edt_dlg_wait), new Runnable() {
                            @Override
                            public void run() {
                                if (mEditorView.isModified()) {
                                    final Uri uri = mEngine.saveToUri();

                                    mSavedUri = uri;
                                    mEditorView.onSave();
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToast(mConfig.appContext,
                                                    Toast.LENGTH_LONG, R.string.sns_save_image);
                                        }
                                    });
                                }
                                // When started from the WeChat plugin, the saved Uri is returned
                                // to it and MainActivity is brought forward with CLEAR_TOP;
                                // otherwise the Uri goes to the share screen.
                                if (mConfig.mIsFromWx) {
                                    mConfig.mToDestroy = true;
                                    WxPluginSendBack(mConfig.appContext, mSavedUri,
                                            mConfig.TANSACTION);
                                    Intent intent = new Intent(mConfig.appContext,
                                            MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                } else {
                                    jumpToShare(mSavedUri);
                                }
                            }
                        }, mHandler);
                break;
            // Mode switch request, with the mode in arg1 and a result code in arg2. A RESULT_OK
            // switch clears mSavedUri and rebuilds the one-key view.
            case 12291:
                closeFaceDialog();
                if (msg.arg2 == Activity.RESULT_OK) {
                    mSavedUri = null;
                }
                switchEditorMode(msg.arg1, msg.arg2);
                break;
            // Reloads the makeup engine's image and face data from the current edit bitmap.
            case 12292:
                loadFaces();
                break;
            // Treated the same as a hardware back press after dismissing any open face dialog.
            case 12294:
                closeFaceDialog();
                onBackPressed();
                break;

            default:
                super.handleMessage(msg);
                break;
        }
    }

    private void WxPluginSendBack(Context mContext, Uri contentUri, String tansaction) {
        WXUtil.WXplugin2Pic(mContext, contentUri, tansaction);
    }

    /**
     * Replaces the current view with one for the given mode. If that view type is already shown,
     * it returns without touching the engine mode or running animations. Face-based modes (whiten,
     * trim, enlarge eyes, deblemish, eye bag) first require a detected face. Unknown modes throw
     * RuntimeException.
     */
    private void switchEditorMode(int mode, int result) {
        // The old view is captured before mEditorView is reassigned so that its leave animation
        // can still run.
        final EditorViewBase lastView = mEditorView;
        switch (mode) {
            case EditEngine.EDIT_MODE_ONEKEY:
                if (mEditorView instanceof EditorViewOnekeyMakeup) {
                    return;
                } else {
                    if (result == Activity.RESULT_OK) {
                        mOnekeyView = new EditorViewOnekeyMakeup(mConfig.appContext, getIntent()
                                .getBooleanExtra("from_home", false));
                    }
                    mEditorView = mOnekeyView;
                }
                break;
            case EditEngine.EDIT_MODE_MAIN:
                if (mEditorView instanceof EditorViewMain) {
                    return;
                } else {
                    mEditorView = new EditorViewMain(mConfig.appContext, isHome);
                }
                break;
            case EditEngine.EDIT_MODE_FRAME:
                if (mEditorView instanceof EditorViewSimpleFrame) {
                    return;
                } else {
                    mEditorView = new EditorViewSimpleFrame(mConfig.appContext);
                }
                break;
            case EditEngine.EDIT_MODE_STAMP:
                if (mEditorView instanceof EditorViewStamp) {
                    return;
                } else {
                    mEditorView = new EditorViewStamp(mConfig.appContext);
                }
                break;
            case EditEngine.EDIT_MODE_COVER:
                if (mEditorView instanceof EditorViewMagazine) {
                    return;
                } else {
                    mEditorView = new EditorViewMagazine(mConfig.appContext);
                }
                break;
            case EditEngine.EDIT_MODE_FILTER:
                if (mEditorView instanceof EditorViewFilter) {
                    return;
                } else {
                    mEditorView = new EditorViewFilter(mConfig.appContext);
                }
                break;
            case EditEngine.EDIT_MODE_CROP:
                if (mEditorView instanceof EditorViewCrop) {
                    return;
                } else {
                    mEditorView = new EditorViewCrop(this, mHandler);
                }
                break;
            case EditEngine.EDIT_MODE_FACEWHITEN:
                if (mEditorView instanceof EditorViewFaceWhiten) {
                    return;
                } else {
                    if (!ensureFace(mode)) {
                        return;
                    }
                    mEditorView = new EditorViewFaceWhiten(mConfig.appContext);
                }
                break;
            case EditEngine.EDIT_MODE_FACETRIM:
                if (mEditorView instanceof EditorViewFaceTrim) {
                    return;
                } else {
                    if (!ensureFace(mode)) {
                        return;
                    }
                    mEditorView = new EditorViewFaceTrim(mConfig.appContext);
                }
                break;
            case EditEngine.EDIT_MODE_ENLAGEEYES:
                if (mEditorView instanceof EditorViewEnlargeEyes) {
                    return;
                } else {
                    if (!ensureFace(mode)) {
                        return;
                    }
                    mEditorView = new EditorViewEnlargeEyes(mConfig.appContext);
                }
                break;
            case EditEngine.EDIT_MODE_DEBLEMISH:
                if (mEditorView instanceof EditorViewDeblemish) {
                    return;
                } else {
                    if (!ensureFace(mode)) {
                        return;
                    }
                    mEditorView = new EditorViewDeblemish(mConfig.appContext);
                }
                break;
            case EditEngine.EDIT_MODE_EYEBAG:
                if (mEditorView instanceof EditorViewEyeBag) {
                    return;
                } else {
                    if (!ensureFace(mode)) {
                        return;
                    }
                    mEditorView = new EditorViewEyeBag(mConfig.appContext);
                }
                break;
            case EditEngine.EDIT_MODE_MOSAIC:
                if (mEditorView instanceof EditorViewMosaics) {
                    return;
                } else {
                    // The mosaic view receives the display width and height from the default
                    // display.
                    mEditorView = new EditorViewMosaics(mConfig.appContext, getWindowManager()
                            .getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay()
                            .getHeight());
                }
                break;
            default:
                throw new RuntimeException();
        }

        // The handler and engine mode are updated at once, but the new view becomes the content
        // only after the old view's leave animation ends.
        mEditorView.setHandler(mHandler);
        mEngine.setEditMode(mode);

        lastView.startLeaveAnimation(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The content swap is posted to the handler instead of being done inside the
                // animation callback; the new view then plays its enter animation with no
                // listener.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        setContentView(mEditorView);
                        mEditorView.startEnterAnimation(null);
                    }
                });

            }
        });
    }

    /**
     * Returns false and shows the no-face dialog when the edit bitmap has no faces (null or empty
     * array), so the caller aborts the switch.
     */
    private boolean ensureFace(int mode) {
        boolean res = true;
        FaceInfo[] faces = mEngine.getEditBitmap().getFaces();
        if (null == faces || faces.length < 1) {
            showEnsureFaceDialog(mode);
            res = false;
        }
        return res;
    }

    private void showEnsureFaceDialog(final int mode) {
        // At most one face dialog is open at a time; a repeated request while it is showing is
        // ignored.
        if (null == mFaceDialog) {
            NoticeParams params = new NoticeParams(this, 4);
            params.setHeaderText(getString(R.string.face_check_title));
            params.setMessage(getString(R.string.edt_lbl_noface));
            params.setLeftButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeFaceDialog();
                }
            });
            params.setRightButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The requested mode is passed to FacePointActivity as "target_mode" and comes
                    // back in its result so that onActivityResult can retry the switch.
                    closeFaceDialog();
                    Intent intent = new Intent();
                    intent.setClass(mConfig.appContext, FacePointActivity.class);
                    intent.putExtra("target_mode", mode);
                    startActivityForResult(intent, REQUEST_CODE_FACE);
                }
            });
            mFaceDialog = NoticeBox.showDialog(params);
        }
    }

    private void closeFaceDialog() {
        if (null != mFaceDialog) {
            mFaceDialog.dismiss();
            // The field is cleared so the next showEnsureFaceDialog builds a new dialog.
            mFaceDialog = null;
        }
    }
}
