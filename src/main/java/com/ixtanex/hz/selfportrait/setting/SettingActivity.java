/*
 * Drives a settings panel that lives inside another Activity rather than being one. The
 * constructor looks up the panel's views in that Activity, hooks one shared click listener and the
 * save-original switch to them, then runs a silent update check. Clicks are dispatched by view id
 * to other screens, a share chooser or the update flow. The update flow reads the stored check
 * status and result from AppConfig and can offer a download dialog. It tracks a running download
 * in version_isLoading, which the download listener clears when the download ends.
 */
package com.ixtanex.hz.selfportrait.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.MainTipsDialog;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.dialog.NoticeBox;
import com.ixtanex.hz.selfportrait.dialog.NoticeParams;
import com.ixtanex.hz.selfportrait.material.MaterialMainActivity;
import com.ixtanex.hz.selfportrait.util.ToastUtil;
import com.ixvovo.ucomm.sns.AccountsActivity;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

public class SettingActivity implements WiperSwitch.OnChangedListener{
    private ImageView back;
    public ImageView mYouDaoImage ;
    private RelativeLayout bindCountLayout;
    private RelativeLayout feedBackLayout;
    private RelativeLayout updateVersionLayout;
    private RelativeLayout checkVersionLayout;
    private TextView checkTxt;
    private WiperSwitch wSwitch;
    private Activity mContext;
    /**
     * True while a download is under way; while set, a manual check shows the in-progress toast
     * instead of offering the update again.
     */
    private boolean version_isLoading;
    public boolean isVersion_isLoading() {
		return version_isLoading;
	}
	private Dialog updateVersionDialog;
	private UpdateResponse mUpdateInfo;
	/**
	 * isLoad seeds the download flag, so a helper built while a download runs still blocks a
	 * second offer of the same update.
	 */
	public SettingActivity(Activity activity, boolean isLoad) {
    	version_isLoading = isLoad;
    	mContext = activity;
    	initControlView();
    }
    
    private void initControlView() {
        bindCountLayout = (RelativeLayout) mContext.findViewById(R.id.share_rl);
        bindCountLayout.setOnClickListener(listener);
        
        back =(ImageView) mContext.findViewById(R.id.setting_back);
        back.setVisibility(View.GONE);
        back.setOnClickListener(listener);
        
        feedBackLayout = (RelativeLayout) mContext.findViewById(R.id.help_rl);
        feedBackLayout.setOnClickListener(listener);
        
        updateVersionLayout = (RelativeLayout) mContext.findViewById(R.id.check_rl);
        updateVersionLayout.setOnClickListener(listener);
        mContext.findViewById(R.id.material_center_rl).setOnClickListener(listener);
        mContext.findViewById(R.id.share_friend_rl).setOnClickListener(listener);
        wSwitch = (WiperSwitch) mContext.findViewById(R.id.wiper);
        // The switch starts from the stored save-original flag, and its changes come back through
        // OnChanged.
        wSwitch.setChecked(AppConfig.getInstance().isSaveOriginalOn());
        wSwitch.setChangeListener(this);
        
        mContext.findViewById(R.id.about_rl).setOnClickListener(listener);
        
        checkVersionLayout = (RelativeLayout) mContext.findViewById(R.id.check_version_rl);
        checkTxt = (TextView) mContext.findViewById(R.id.opter_save_image);
        // checkVersionLayout and checkTxt are looked up first because the manual path of
        // checkForUpdate writes to them; this call is not manual, so it only loads the stored
        // result and registers the download listener, with no toast or dialog.
        checkForUpdate(false);
        mYouDaoImage = (ImageView) mContext.findViewById(R.id.youdao_image);
    }
    
    public void setWiperSwitch(){
    	// Re-reads the stored flag and invalidates the switch so it redraws with that state.
    	wSwitch.setChecked(AppConfig.getInstance().isSaveOriginalOn());
    	wSwitch.invalidate();
    }
    
    
    /**
     * Shows the network notice dialog; on confirm, style 0 runs the update
     * check and style 3 opens the feedback screen.
     */
    private void showNetTipDialog(final int style) {
    	final MainTipsDialog mTipsDialog = new MainTipsDialog(mContext, R.style.Theme_dialog,style);
    	// Neither back press nor a touch outside closes this dialog, so it ends only through its
    	// two buttons, and only the sure button goes on to the chosen action.
    	mTipsDialog.setCancelable(false);
        mTipsDialog.setSureClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mTipsDialog != null) {
                    mTipsDialog.dismiss();
                }
                if (style == 0) {
                    checkForUpdate(true);
                } else if (style == 3) {
                	mContext.startActivity(new Intent(mContext, SettingFeedBackActivity.class));
                }
            }
        });
        mTipsDialog.setCancelClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mTipsDialog != null) {
                    mTipsDialog.dismiss();
                }
            }
        });
    	mTipsDialog.setCanceledOnTouchOutside(false);
         if (mTipsDialog != null) {
        	 mTipsDialog.show();
         }
    }
    
    private void showUpdateVersionDialog(final UpdateResponse updateInfo){
    	
    	// Notice style 7 is filled by reusing generic fields: the item id carries the version, the
    	// nick name the update log, and the message the download size.
    	NoticeParams params= new NoticeParams(mContext, 7) ;
    	params.setItemId(updateInfo.version);
    	// The size is divided by 1024*1024 and shown to two decimals as megabytes: 5242880 gives
    	// 5.00, and the message reads 5.00MB.
    	double count = Double.valueOf(updateInfo.size) / (1024 * 1024);
		params.setMessage(String.format("%.2f", count) + "MB");
		params.setNickName(updateInfo.updateLog) ;
		//取消升级
		params.setLeftButtonListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listeners read updateVersionDialog only when clicked, and by then it holds
				// the dialog returned by NoticeBox.showDialog below.
				closeDialog(updateVersionDialog);
				
			}
		});
		//立即升级
		params.setRightButtonListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeDialog(updateVersionDialog);
				// The download starts here. From now on, manual checks only show the in-progress
				// toast until OnDownloadEnd reports its result.
				UmengUpdateAgent.startDownload(mContext, updateInfo);
				ToastUtil.showToast(AppConfig.getInstance().appContext, Toast.LENGTH_SHORT, R.string.check_new_verion) ;
				// Only the right button sets the flag; cancelling or tapping the image leaves it
				// unchanged.
				version_isLoading = true;
				
			}
		});
		
        // Tapping the image closes the dialog without starting a download, just like the left
        // button.
        params.setImageClick(true);
        params.setCommonListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	closeDialog(updateVersionDialog);
            }
        });
         
         
        updateVersionDialog = NoticeBox.showDialog(params);
        
    }
    
    private void closeDialog(Dialog dialog){
		// A null dialog is ignored, so closing before any dialog was shown does nothing.
		if(dialog != null)
			dialog.dismiss();
	}
    
    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves every row: the view id picks the action, and ids with no case,
            // such as the back button, are ignored.
            switch (v.getId()) {
                case R.id.share_rl:
                    mContext.startActivity(new Intent(mContext, AccountsActivity.class));
                    break;
                case R.id.material_center_rl:
                	mContext.startActivity(new Intent(mContext, MaterialMainActivity.class));
                	break;	
                case R.id.share_friend_rl:
                	shareToFriend();
                	break;	
                case R.id.help_rl:
                		// When isNetTip is false, the notice dialog is shown first, and its style,
                		// 3 here and 0 for the update row, tells it which action to run on
                		// confirm.
                		if (AppConfig.getInstance().isNetTip()) {
                			mContext.startActivity(new Intent(mContext, SettingFeedBackActivity.class));
                		} else {
                			showNetTipDialog(3);
                		}
                    break;
                case R.id.check_rl:
                	 if (AppConfig.getInstance().isNetTip()) {
                         checkForUpdate(true);
                     } else {
                         showNetTipDialog(0);
                     }
                    break;
                case R.id.about_rl:
                    mContext.startActivity(new Intent(mContext, SettingAboutActivity.class));
                    break;
                default:
                    break;
            }
        }
    };
    
    @Override
	public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
		AppConfig.getInstance().setSaveOriginalOn(checkState);
	}
	  /*
     * 分享给好友
     */
    private void shareToFriend() {
    	// Builds a plain-text send intent and wraps it in a chooser, so the user picks the
    	// receiving app.
    	Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.setting_share_subject));
        intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.setting_share_text));

        mContext.startActivity(Intent.createChooser(intent,
        		mContext.getString(R.string.setting_share_title)));
    }
	private void checkForUpdate(boolean isManual) {
		// The check's answer may arrive after this helper was built, so it is read here.
		mUpdateInfo = AppConfig.getInstance().getUmengUpdatInfo();

        // Only status 0 looks at mUpdateInfo; 1, 2 and 3 each map to one fixed toast, and any
        // other value, like every non-manual call, shows nothing.
        switch (AppConfig.getInstance().getUpdateStatus()) {
            case 0:
                if (isManual) {
                	// A missing result counts as no update. The branches run in order: an update
                	// with no download marks the row and shows the dialog; a running download
                	// shows the in-progress toast even if an update exists; otherwise the
                	// no-update toast appears.
                	boolean isNewVersion = mUpdateInfo != null?mUpdateInfo.hasUpdate:false; 
                    if (isNewVersion && !version_isLoading) {
                    	checkVersionLayout.setBackgroundResource(R.drawable.but_bg_new_versions);
                    	checkTxt.setText(mContext.getResources().getString(R.string.setting_check_info));
	                	showUpdateVersionDialog(mUpdateInfo);
                    } else if(version_isLoading){
                    	ToastUtil.showToast(AppConfig.getInstance().appContext, Toast.LENGTH_SHORT, R.string.check_new_verion) ;
                    } else if(!isNewVersion){
                      ToastUtil.showToast(AppConfig.getInstance().appContext, Toast.LENGTH_SHORT, R.string.update_info_4);
                    }
                }
                break;
            case 1:
                if (isManual) {
                    ToastUtil.showToast(AppConfig.getInstance().appContext, Toast.LENGTH_SHORT, R.string.update_info_1);
                }
                break;
            case 2:
                if (isManual) {
                    ToastUtil.showToast(AppConfig.getInstance().appContext, Toast.LENGTH_SHORT, R.string.send_fail);
                }
                break;
            case 3:
                if (isManual) {
                    ToastUtil.showToast(AppConfig.getInstance().appContext, Toast.LENGTH_SHORT, R.string.update_info_3);
                }
                break;
        }
        // The listener is registered again on every call, including the silent one from the
        // constructor, so it is in place before any download this object starts.
        UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {
            @Override
            public void OnDownloadEnd(int result) {
                // Any result ends the download, so a later manual check may offer it again.
                version_isLoading = false;
                // Only result 1 shows a toast; any other result just clears the flag.
                if(result == 1){
                	ToastUtil.showToast(AppConfig.getInstance().appContext, Toast.LENGTH_SHORT, R.string.update_info_5);
                }
            }
        });
    }
	
}
