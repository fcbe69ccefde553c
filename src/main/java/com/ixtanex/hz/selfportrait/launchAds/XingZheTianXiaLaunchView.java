/*
 * Runs a full-screen launch ad with a skip countdown. initControl shows the ad view and starts a
 * worker thread that fetches AdsLaunchInfo through PostAdsManager and posts a success or failure
 * code to mHandler. On success the handler fires before-impression trackers and loads the image
 * with Picasso. Once the image is shown it fires after-impression trackers and arms mTouchListener
 * and the countdown, or it closes the ad if there is no click URL. A tap fires click trackers and
 * opens the click URL or, for ac_type 4, downloads an APK with download and install trackers. The
 * view's visibility is the shared closed flag: the worker and handler drop late results once it is
 * GONE.
 */
package com.ixtanex.hz.selfportrait.launchAds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.launchAds.download.ApkDownloader;
import com.ixtanex.hz.selfportrait.launchAds.download.IApkListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class XingZheTianXiaLaunchView {
    public View mLaunchView;

    private Activity mActivity;
    private String SKIP_TEXT = null;
    private int mWidth;
    private int mHeight;
    private ImageView mLaunchImage = null;
    private TextView mTvSkipView = null;

    private Timer timer;
    private TimerTask timerTask;
    public boolean mBlCanJump = false;
    private AdsLaunchInfo mLaunchInfo = null;
    private AdsDownloadInfo mDownloadInfo = null;
    /**
     * Seconds left on the skip countdown. It is decremented once per timer tick and never reset,
     * so the countdown runs once per instance.
     */
    private  int mCurrTime = 5;
    /**
     * Codes the fetch thread posts to mHandler.
     */
    private final static int LAUNCH_RESPONSE_SUCCESS = 86;
    private final static int LAUNCH_RESPONSE_FAIL = 87;
    /**
     * Built with the no-argument Handler, so it runs on the looper of the thread that constructs
     * this object. The image loading and view changes in it need that to be the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The user may have skipped, or the ad may have closed, while the fetch was running; a
            // hidden view ignores the late result.
            if(mLaunchView.getVisibility() == View.GONE)
                return;
            switch (msg.what) {
                case LAUNCH_RESPONSE_SUCCESS:
                    sendBeforeImpressUrls();
                    Picasso.with(mActivity)
                            .load(mLaunchInfo.image_url)
                            .resize(mWidth,mHeight)
                            .into(mLaunchImage,new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {//加载完出现调用
                                    // After-impression trackers go out only once the image is
                                    // actually shown; the before-impression ones were sent when
                                    // loading began.
                                    sendAfterImpressUrls();
                                    if(!TextUtils.isEmpty(mLaunchInfo.click_url)){
                                        mLaunchView.setOnTouchListener(mTouchListener);
                                        startTimer();
                                    }else{
                                        // Without a click URL a tap has nowhere to go, so the ad
                                        // closes right after it is shown instead of counting down.
                                        closeLaunchView();
                                    }
                                }
                                @Override
                                public void onError() {
                                    Log.e("xuu","onErrow bitmap========");
                                    closeLaunchView();
                                }
                            });
                    break;
                case LAUNCH_RESPONSE_FAIL:
                    Log.e("xuu","onErrow uri========");
                    closeLaunchView();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Records raw screen coordinates on down and up and acts only on up. Returning true consumes
     * every event, so the overlay handles all touches itself.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    mLaunchInfo.down_x = (int) event.getRawX();
                    mLaunchInfo.down_y = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    mLaunchInfo.up_x = (int) event.getRawX();
                    mLaunchInfo.up_y = (int) event.getRawY();
                    // Sends click trackers and hides the overlay. If the ad has no click notice
                    // URLs, the view stays up and only the URL below opens.
                    sendClickUrils();

                    // For click_position 1 the coordinates travel with the click. For example,
                    // down at (100,200) and up at (102,205) append a JSON object with down_x
                    // "100", down_y "200", up_x "102" and up_y "205" to click_url.
                    if(mLaunchInfo.click_position == 1){
                        // action type 4 (download) is handled in sendClickUrils
                        if (mLaunchInfo.ac_type != 4) {
                            try {
                                JSONObject jObject = new JSONObject();
                                jObject.put("down_x", mLaunchInfo.down_x +"");
                                jObject.put("down_y", mLaunchInfo.down_y+"");
                                jObject.put("up_x", mLaunchInfo.up_x+"");
                                jObject.put("up_y", mLaunchInfo.up_y+"");
                                String uri = mLaunchInfo.click_url + jObject.toString();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(uri));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mActivity.startActivity(intent);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        // Any other click_position opens click_url unchanged.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(mLaunchInfo.click_url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(intent);
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Package name read from the last downloaded APK; the install callback compares against it. It
     * starts empty and becomes null when the archive could not be parsed, which matches no
     * install.
     */
    private String mDownloadedPackageName = "";


    /**
     * Expects activity to hold launch_image and skip_view; width and height are the size the ad
     * image is resized to. The fetch runs on its own thread, so this returns at once.
     */
    public void initControl(Activity activity,View launchView,int width,int height){
        mActivity = activity;
        mWidth = width;
        mHeight = height;
        mLaunchView = launchView;
        launchView.setVisibility(View.VISIBLE);
        // An empty click listener makes the overlay clickable, so taps on it do not fall through
        // to the views beneath while the ad loads.
        launchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mLaunchImage = (ImageView)activity.findViewById(R.id.launch_image);
        mTvSkipView = (TextView)activity.findViewById(R.id.skip_view);
        mTvSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLaunchView();
            }
        });
        SKIP_TEXT = mActivity.getResources().getString(R.string.text_gdt_skip);

        final PostAdsManager adsManager = new PostAdsManager(activity.getApplicationContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
               mLaunchInfo = adsManager.getAdsLaunchResponse();
                if(mLaunchView.getVisibility() == View.VISIBLE){
                    // A null response, or one without image_url, counts as failure. Nothing is
                    // posted if the view was already closed.
                    mHandler.sendEmptyMessage(mLaunchInfo == null || TextUtils.isEmpty(mLaunchInfo.image_url)? LAUNCH_RESPONSE_FAIL:LAUNCH_RESPONSE_SUCCESS);
                }
            }
        }).start();
    }


    /**
     * Shows the starting count at once, then ticks every second after a one-second delay. With
     * mCurrTime at 5 the label reads 5, 4, 3, 2, 1, and the fifth tick closes the ad. SKIP_TEXT is
     * a format string that receives the count.
     */
    private void startTimer() {

        mTvSkipView.setText(String.format(SKIP_TEXT, mCurrTime));
        if(timer == null)
            timer = new Timer();
        if(timerTask == null){
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on the Timer's own thread, so each tick is moved onto
                    // mHandler's thread before it touches mCurrTime and the label.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mCurrTime -= 1 ;
                            if(mCurrTime == 0 ){
                                stopTimer();
                                closeLaunchView();
                            }else{
                                mTvSkipView.setText(String.format(SKIP_TEXT, mCurrTime));
                            }
                        }
                    });
                }
            };
        }
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Cancelling the Timer also ends its thread. Clearing both fields lets a later startTimer
     * build new ones.
     */
    private void stopTimer() {
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();    // 将原任务从队列中移除
            timerTask = null;
        }

    }

    /**
     * Only hides the overlay; other steps learn of it by checking visibility.
     */
    private void closeLaunchView(){
        mLaunchView.setVisibility(View.GONE);
    }

    /**
     * Fires each before-impression URL with a GET on one worker thread, in list order. An empty
     * field or empty list sends nothing.
     */
    private void sendBeforeImpressUrls(){
        if(TextUtils.isEmpty(mLaunchInfo.before_impress_notice_urls))
            return;

        final String[] urls = splitString(mLaunchInfo.before_impress_notice_urls);
        if(urls == null || urls.length<=0)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for(int i = 0 ; i < urls.length ; i ++){
                    // Each list element keeps one wrapping character at each end from splitString,
                    // which substring(1, length-1) strips.
                    String url = urls[i].substring(1,urls[i].length()-1);
                    HttpUtil.doGet(url,"implese before"+i);
                    Log.e("xuww",url+"***implese before***"+i);
                }
            }
        }).start();
    }

    /**
     * Same as sendBeforeImpressUrls, but for the after-impression list, called only after the
     * image has loaded.
     */
    private void sendAfterImpressUrls(){
        if(TextUtils.isEmpty(mLaunchInfo.impress_notice_urls))
            return;

        final String[] urls = splitString(mLaunchInfo.impress_notice_urls);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for(int i = 0 ; i < urls.length ; i ++){
                    String url = urls[i].substring(1,urls[i].length()-1);
                    HttpUtil.doGet(url,"implese after"+i);
                    Log.e("xuww",url+"***implese after***"+i);
                }
            }
        }).start();
    }

    /**
     * Hides the overlay at once and does the tracking on a worker thread, and only for
     * click_position 1. For ac_type 1 it sends every click URL. For ac_type 4 the first click URL
     * is a click request for the download and the rest are plain trackers. Other types send
     * nothing.
     */
    private void sendClickUrils(){
        if(TextUtils.isEmpty(mLaunchInfo.click_notice_urls))
            return;

        final  String[] urls = splitString(mLaunchInfo.click_notice_urls);

        closeLaunchView();

        new Thread(new Runnable() {
            @Override
            public void run() {
                if(mLaunchInfo.click_position == 1){
                    if (mLaunchInfo.ac_type == 1) {
                        for(int i = 0 ; i < urls.length ; i ++){
                            String url = urls[i].substring(1,urls[i].length() - 1);
                            HttpUtil.doGet(url,"click "+i);
                        }
                    }else if(mLaunchInfo.ac_type == 4){
                        try {
                            JSONObject jObject = new JSONObject();
                            jObject.put("down_x",mLaunchInfo.down_x+"");
                            jObject.put("down_y", mLaunchInfo.down_y+"");
                            jObject.put("up_x", mLaunchInfo.up_x+"");
                            jObject.put("up_y", mLaunchInfo.up_y+"");

                            // The first click URL gets the touch coordinates appended as JSON, in
                            // the same form used when opening click_url for other types.
                            String url = urls[0].substring(1,urls[0].length() - 1) + jObject.toString();
                            String response = HttpUtil.doGet(url,"");
                            Log.e("xuww",url+"***click requst***");

                           if(!TextUtils.isEmpty(response)){
                               mDownloadInfo = new AdsDownloadInfo();

                               JSONObject jsonObject = new JSONObject(response);
                               // Only ret "0" with a data object yields clickid and dstlink. Any
                               // other JSON reply leaves dstlink empty and starts no download,
                               // though the trackers below still go out. A reply that is not JSON
                               // throws, which ends this branch before those trackers.
                               if(jsonObject.has("ret")){
                                   mDownloadInfo.ret = jsonObject.getString("ret");
                                   if(mDownloadInfo.ret.equals("0")&& jsonObject.has("data")){
                                          JSONObject data = jsonObject.getJSONObject("data");
                                           if(data.has("clickid")){
                                               mDownloadInfo.clickid =  data.getString("clickid") ;
                                           }
                                          if(data.has("dstlink")){
                                              mDownloadInfo.dstlink =  data.getString("dstlink") ;
                                          }

                                         if(!TextUtils.isEmpty(mDownloadInfo.dstlink)){
                                             // This runs on the current worker thread, so the
                                             // download-start trackers finish before the download
                                             // is queued.
                                             sendDownloadUrils(mLaunchInfo.download_start_notice_urls,"befor");
                                             long time =  System.currentTimeMillis();
                                             // The file name is the current millisecond time plus
                                             // .apk.
                                             String fileName = time +".apk";
                                             ApkDownloader downloader = new ApkDownloader(mActivity.getApplicationContext());
                                             downloader.setListener(new IApkListener() {
                                                 @Override
                                                 public void onDownloadCompleted(String localUri,Object tag) {
                                                     Log.d("ApkDownloader", localUri+ "<--onDownloadCompleted-->"+tag);
                                                     new Thread(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             sendDownloadUrils(mLaunchInfo.download_notice_urls,"after");
                                                         }
                                                     }).start();
                                                     PackageInfo info = mActivity.getPackageManager().getPackageArchiveInfo(localUri,PackageManager.GET_ACTIVITIES);
                                                     // a broken or cut-off file has no package info
                                                     mDownloadedPackageName = info != null ? info.packageName : null;
                                                 }
                                                 @Override
                                                 public void onInstalledCompleted(String uriString, Object tag) {
                                                     Log.d("ApkDownloader", uriString+ "<--onInstalledCompleted-->" + tag);
                                                     // Install trackers go out only for the package this
                                                     // download produced.
                                                     if(uriString.equals(mDownloadedPackageName))
                                                        sendInstallUrils();
                                                 }
                                             });
                                             downloader.startDownload(mActivity,mDownloadInfo.dstlink,fileName,fileName,mLaunchInfo.title);
                                     }
                                   }

                               }

                            }

                            // Index 0 was the click request above; every further click URL is a
                            // plain tracker.
                            for(int i = 1 ; i < urls.length ; i ++){
                                String temp = urls[i].substring(1,urls[i].length()-1);
                                HttpUtil.doGet(temp,"downloadclick "+i);
                                Log.e("xuww",temp+"***downloadclick***"+i);
                            }

                            Log.e("xuuf","*************");
                            Log.e("xuuf","dstlink****"+mDownloadInfo.dstlink );
                        }catch (Exception e){

                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Sends a tracker list synchronously on the caller's thread, and sends nothing without a
     * clickid from the click reply. The clickid is appended to the first stripped URL only: with
     * clickid abc that URL ends in abc, and the rest go out unchanged.
     */
    private void sendDownloadUrils(String urls,String tag){
        if(TextUtils.isEmpty(urls) || mDownloadInfo == null || TextUtils.isEmpty(mDownloadInfo.clickid)){
            return;
        }

        String[] aurls = splitString(urls);
        Log.e("xuff","download "+tag+":"+urls+mDownloadInfo.clickid+ "======"+aurls.length);
        for(int i = 0 ; i < aurls.length ; i ++){
            String url = aurls[i].substring(1,aurls[i].length()-1);
            Log.e("xww","link:"+url);
            if(i == 0){
                url = url + mDownloadInfo.clickid;
            }
            HttpUtil.doGet(url,"download "+tag+"***"+i);
            Log.e("xuww",url+"***"+"download "+tag+"***"+i);
        }
    }

    /**
     * Like sendDownloadUrils, but on its own thread and for install_notice_urls, again appending
     * clickid to the first URL only. It reads mDownloadInfo as set from the click reply.
     */
    private void sendInstallUrils(){
        if(TextUtils.isEmpty(mLaunchInfo.install_notice_urls)  )
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] urls = splitString(mLaunchInfo.install_notice_urls);

                String clickid = mDownloadInfo.clickid;
                Log.e("xuff","install==="+mLaunchInfo.install_notice_urls+clickid );
                for(int i = 0 ; i < urls.length ; i ++){
                    String url = urls[i].substring(1,urls[i].length()-1);
                    if(i ==0){
                        url += mDownloadInfo.clickid;
                    }
                    HttpUtil.doGet(url,"install***"+i);
                    Log.e("xuww",url+"***install***"+i);
                }
            }
        }).start();
    }

    /**
     * Takes the text between the first '[' and the first ']' and splits it on commas, leaving each
     * element's wrapping characters for callers to strip. For ["a","b"], p is 0, so p2-p equals p2
     * and the two elements "a" and "b" come back still quoted. With no brackets at all both
     * indexes are -1, so the substring is empty and so is the result.
     */
    private String[] splitString(String urls){
        int p = urls.indexOf('[');
        int p2 = urls.indexOf(']');
        String sub = urls.substring(p+1,p2-p);
        // an empty list ("[]") has no urls, not one empty one
        String[] aurls = sub.isEmpty() ? new String[0] : sub.split(",");
        return aurls;
    }
}
