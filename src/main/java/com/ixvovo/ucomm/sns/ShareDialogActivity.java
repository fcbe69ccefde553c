/*
 * Shows a dialog where the user writes a message, can attach a location, and shares a photo to the
 * target chosen by pos. The constructor builds the views, decodes a thumbnail in the background
 * and, for targets with a service id, loads that ShareService's saved session. Pressing send
 * either logs in first or calls sendMsg, which builds the content and runs a ShareTask. Login and
 * share results come back through callbacks that post messages to mHandler, which then dismisses
 * the dialog, shows a toast or alert, or sends. mUriData is set by loadBitmapFromUri and later
 * used by both the location lookup and the ShareFile.
 */
package com.ixvovo.ucomm.sns;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.util.DensityUtil;
import com.ixtanex.hz.selfportrait.util.ToastUtil;
import com.ixvovo.ucomm.sns.services.LoginListener;
import com.ixvovo.ucomm.sns.services.ServiceProvider;
import com.ixvovo.ucomm.sns.services.ShareContent;
import com.ixvovo.ucomm.sns.services.ShareFile;
import com.ixvovo.ucomm.sns.services.ShareService;

import java.util.ArrayList;

import org.scribe.model.Token;

/**
 * Receives both login results for the chosen service and share results from ShareTask; each
 * callback only posts a message, so the real work happens in mHandler.
 */
public class ShareDialogActivity extends Dialog implements LoginListener,ShareTask.onRespResult {
    private Activity mContext;
    private RelativeLayout mainLayout;
    private Button backBtn,sendBtn;
    private TextView titleTxt;
    private ImageView shareImage;
    private EditText sayEdit;
    /**
     * titleRes and serviceRes are parallel arrays indexed by pos, so pos must be 0 to 3; a
     * serviceRes entry of -1 means no ShareService is looked up.
     */
    private int[] titleRes = {R.string.sns_label_sina,R.string.renren,R.string.share_weixin_name,R.string.share_weixin_name1};
    private int[] serviceRes = {5,4,-1,-1};

    private static final int SEND_SUCCESS = 1;
    private static final int SEND_FAIL = 0;
    private static final int SEND_MSG = 2;
    private static final int SEND_MSG_FAIL = 3;

    private int pos = -1;//选择分享的服务

    private Uri mUri;

    private CheckBox mCheckLocation;
    /**
     * Keeps the constructor uri only when it is non-null; otherwise it stays null for both the
     * location lookup and the ShareFile.
     */
    private Uri mUriData;

    private String mStrLocation;
    private String mLatitude;
    private String mLongitude;
    private ShareService mShareService;
    /**
     * Static, so every dialog instance shares it; when it is null, checking the box fetches the
     * location without any prompt.
     */
    public static ShareActivity.PermissionNotice mPermissionNotice;
    /**
     * Built without an explicit Looper, so it is bound to the thread that constructs the dialog;
     * callbacks send empty messages here so dismiss, toasts and sendMsg run on that thread.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SEND_SUCCESS:
                // The dialog closes only on success; on a share failure it stays open with the
                // text intact.
                ShareDialogActivity.this.dismiss();//关闭当前对话框
                //分享完毕后
                ToastUtil.showShortToast(mContext, mContext.getString(R.string.share_succ));
                break;

            case SEND_FAIL:
                ToastUtil.showShortToast(mContext, mContext.getString(R.string.share_fail));
                break;

            case SEND_MSG:
                sendMsg();
                break;

            case SEND_MSG_FAIL:
                Util.showAlert(mContext, mContext.getString(R.string.sns_title_login),
                        mContext.getString(R.string.sns_msg_fail_login));
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    };
    /**
     * initControls runs here, so the views and the service session are ready before the dialog is
     * shown.
     */
    public ShareDialogActivity(Activity context, int theme,int pos,Uri uri) {
        super(context, theme);
        this.mContext = context;
        this.pos = pos;
        this.mUri =uri;
        initControls();
    }
    private void initControls() {
        setContentView(R.layout.share_main_dialog);
        mainLayout =  (RelativeLayout)findViewById(R.id.dialog_share_main);

        View view = LayoutInflater.from(mContext).inflate(R.layout.share_dialog_info, null);
        // Width is the screen width minus an 8.66 dp margin on each side; if DensityUtil turns
        // 8.66 dp into 17 px, a 720 px screen gives 720 - 34 = 686 px.
        RelativeLayout.LayoutParams pam = new RelativeLayout.LayoutParams(
                AppConfig.getInstance().getScreenW() - DensityUtil.dip2px(mContext, 8.66f)*2, 
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(view,pam);

        backBtn = (Button)findViewById(R.id.dialog_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialogActivity.this.dismiss();//关闭当前对话框
            }
        });

        sendBtn = (Button)findViewById(R.id.dialog_send);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no service (id -1 or a null result from the provider), send goes straight
                // out; an unauthorized service logs in first, and sending resumes from
                // onSuccess(Token) via SEND_MSG.
                if(mShareService != null && !(mShareService.isAuthorized())){
                    mShareService.login(mContext, ShareDialogActivity.this);

                }else{
                    sendMsg();//已授权，分享图片
                }
            }
        });
        titleTxt = (TextView)findViewById(R.id.dialog_header);
        sayEdit = (EditText)findViewById(R.id.edit_share);
        shareImage = (ImageView)findViewById(R.id.share_photo);
        // A pos outside 0 to 3 throws ArrayIndexOutOfBoundsException here.
        titleTxt.setText(mContext.getText(titleRes[pos]));

        // This must run before any location request, because getLocation reads the mUriData it
        // sets.
        loadBitmapFromUri(mUri);
        
        mCheckLocation = (CheckBox) findViewById(R.id.place_check);
        mCheckLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK starts or shows the location; cancel unchecks the box, which
                            // re-enters this listener with isChecked false and restores the
                            // hidden-location icon and label.
                            if (which == DialogInterface.BUTTON1) { // Ok
                                updateLocationUI();
                            } else if (which ==DialogInterface.BUTTON2){
                                // cancel
                                mCheckLocation.setChecked(false);
                            }
                        }
                    };

                    // The location is fetched at once when no notice is registered or it shows no
                    // dialog; otherwise the callback above decides.
                    if (mPermissionNotice==null || !mPermissionNotice.showDialogIfNeeded(mContext, callback)){
                        mCheckLocation.setButtonDrawable(R.drawable.weizhi_pressed);
                        updateLocationUI();
                    }
                    
                } else {
                    mCheckLocation.setButtonDrawable(R.drawable.weizhi_normal);
                    mCheckLocation.setText(R.string.sns_label_hide_location);
                }
            }
        });
        
        // The session is loaded up front so isAuthorized reflects stored credentials when send is
        // pressed.
        if (serviceRes[pos]!=-1) {
            mShareService = ServiceProvider.getProvider().getService(serviceRes[pos]);
            if (mShareService != null){
                mShareService.loadSession(mContext);
            }
        }
    }

    
    public static final void setPermissionNotice(ShareActivity.PermissionNotice dialog) {
        mPermissionNotice = dialog;
    }
    
    
    
    //更新位置信息
    private void updateLocationUI(){
        // Cached text from an earlier lookup is reused, so only the first check starts a lookup.
        if (!TextUtils.isEmpty(mStrLocation)) {
            mCheckLocation.setText(mStrLocation);
        }
        else {
            mCheckLocation.setText(R.string.sns_msg_getting_location);
            getLocation();
        }
    }
    
    private void getLocation(){
        LocationHelper locationHelper=new LocationHelper(mContext);
        LocationHelper.TextLocationCallBack listener=new LocationHelper.TextLocationCallBack() {
            public void obtainLocation(String textString, String latitude,	String longitude) {
                // Results are stored even if the box was unchecked meanwhile; the label only
                // changes while it is still checked.
                mStrLocation = textString;
                mLatitude=latitude;
                mLongitude=longitude;
                
                if (mCheckLocation != null && mCheckLocation.isChecked()) {
                    mCheckLocation.setText(mStrLocation);
                }
            }

            @Override
            public void opError(int errCode) {
                ToastUtil.showToast(mContext, Toast.LENGTH_LONG, R.string.sns_toast_location_error);
                // Unchecking fires the checkbox listener, which resets the icon and the
                // hidden-location label.
                mCheckLocation.setChecked(false);
            }
        };
        
        locationHelper.getTextLocation(mUriData, listener);
    }
    private void loadBitmapFromUri(final Uri uri) {
        if (uri != null) {
            mUriData = uri;
            // Decoding runs off the UI thread; onPostExecute runs on it and shows the placeholder
            // when decoding gave null.
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    return loadBitmap(uri);
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    if(result!=null){
                        shareImage.setImageBitmap(result);
                    }else{
                        shareImage.setImageResource(R.drawable.sns_thumbnail);
                    }
                }
            }.execute();
        }
    }
    /**
     * Returns null for a null uri, a failed decode or any exception; extractThumbnail scales and
     * center-crops to the thumbnail dimensions.
     */
    private Bitmap loadBitmap(Uri uri) {
        Bitmap bp = null;
        if (uri != null) {
            try {
                BitmapUtil bu = BitmapUtil.create(mContext);
                Bitmap bitmap = bu.createBitmap(uri);
                if (bitmap != null) {
                    int fixW = mContext.getResources().getDimensionPixelSize(R.dimen.sns_thumbnail_width);
                    int fixH = mContext.getResources().getDimensionPixelSize(R.dimen.sns_thumbnail_height);
                    bp = ThumbnailUtils.extractThumbnail(bitmap, fixW, fixH);
                }
            } catch (Exception e) {
            }
        }

        return bp;
    }

    private void sendMsg(){
        String message = sayEdit.getText().toString();
        ShareContent content = new ShareContent(mContext.getString(R.string.sns_ucam_link), message);
        content.setUCamShare(mContext.getString(R.string.sns_ucam_share));
        // Location is attached only if the box is checked and both coordinates have arrived, so a
        // lookup still in progress means the share goes without location.
        if (mCheckLocation.isChecked() && !TextUtils.isEmpty(mLatitude) && !TextUtils.isEmpty(mLongitude)) {
            content.setLocation(mLatitude, mLongitude);
        }
        ArrayList<ShareItemView> targets = new ArrayList<ShareItemView>();
        // Only one target is shared, the ShareItem picked by the same pos used for the title.
        ShareItem item = ShareItem.getShareItem(pos);
        ShareItemView itemView =ShareItemView.create(mContext, item, null);
        targets.add(itemView);
        new ShareTask(mContext,targets,content,new ShareFile(mContext, mUriData), false, ShareDialogActivity.this).execute();
    }


    @Override
    public void onSuccess(Token accessToken) {//授权成功后
        if (mShareService!=null) {
            // The session is saved before sending, so dialogs created later load an authorized
            // service and skip login.
            mShareService.saveSession(mContext);
        }
        mHandler.sendEmptyMessage(SEND_MSG);//分享图片
    }

    @Override
    public void onFail(String msg) {//授权失败后
        mHandler.sendEmptyMessage(SEND_MSG_FAIL);//提示用户授权失败
    }

    /**
     * A cancelled login posts nothing; the dialog stays open and the user can press send again.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onSuccess() {//分享成功后
        mHandler.sendEmptyMessage(SEND_SUCCESS);//关闭对话框
    }

    @Override
    public void onFail() {
        // Failure only shows a toast; nothing is resent automatically.
        mHandler.sendEmptyMessage(SEND_FAIL);//提示用户分享失败
        //NO try again
    }
}
