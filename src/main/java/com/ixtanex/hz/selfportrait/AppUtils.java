/*
 * Downloads APK files over HTTP into external storage on a shared pool of 10 threads, opens the
 * system installer for them, and launches packages that are already installed. downloadApp records
 * each URL in mBannerDownloadList so that a repeat request only shows a toast while that download
 * is in progress. DownApkRunnable fetches the URL, writes it with writeToSDCard and checks the
 * byte count against the declared length. It then renames the file through mUrl2File, fills that
 * map when init has run, and may open the installer. Failures post NETWORK_FAILED to mHandler. The
 * static mContext and mIsShowToast are shared by all of these and are overwritten by each call
 * that sets them.
 */
package com.ixtanex.hz.selfportrait;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppUtils {
	public static final String HOST						= "http://www.appvendor.example:9978";
	public static final String UrlCrazyFace				= "http://www.appvendor.example:9978/resource/download/PzSVOsNfvWe?source=HerCamera";
    public static final String CrazyFace                = "http://www.appvendor.example:9978/resource/download/nfjKnlhLe29";		//直接下载crazyface.apk地址
	public static final String YCamera 					= "http://www.appvendor.example:9978/resource/download/ZM3Ld5TjQS9";
	public static final String Url360Game               = "http://api.np.mobilem.360.cn/redirect/down?sid=YOUR_SID&from=YOUR_CHANNEL_ID";
	/**
	 * Sent by DownApkRunnable on a non-200 status or any exception; it is the only message code
	 * mHandler acts on.
	 */
	public static final int NETWORK_FAILED				= 10;
	public static final int START_DOWNLOAD				= 11;
	public static final int TYPE_BANNER_DOWNLOAD		= 1;
	/**
	 * URLs with a download queued or running: downloadApp adds an entry, and the runnable's
	 * finally block removes it for TYPE_BANNER_DOWNLOAD jobs.
	 */
	public static ArrayList<String> mBannerDownloadList = new ArrayList<String>(); 
	/**
	 * Base directory for both the file named after the URL and the renamed file from mUrl2File.
	 */
	public static final String mDirectory 				= Environment.getExternalStorageDirectory().toString();
	private static final String TAG 					= "AppUtils";
	/**
	 * At most 10 downloads run at once; further submissions wait in the pool's queue.
	 */
	public static ExecutorService executorService 		= Executors.newFixedThreadPool(10);
	public static final String LocalFileCrazyFace       = "CrazyFace.apk";
	public static final String LocalFileName360apk      = "360Game.apk";
	public static ArrayList<String> mBannerUrlList       = new ArrayList<String>();
    /**
     * Maps a download URL to the local file name the finished download is renamed to; URLs missing
     * from it keep the name derived by getNameFromUrl.
     */
    public static HashMap<String, String> mUrl2File     =  new HashMap<String,String>();
    public static ArrayList<String> mBannerNameList 	= new ArrayList<String>(); 
    /**
     * Set by the latest downloadApp call and read by running downloads, so it decides both the
     * toasts and whether the installer opens afterwards.
     */
    private static boolean mIsShowToast = false;
    /**
     * Last context given to init, downloadApp or a non-null isAppInstalled call; mHandler and
     * download360GameApp rely on it being set.
     */
    public static Context mContext       = null;
    
    /**
     * Created during class initialization, so it is bound to the looper of the thread that first
     * loads AppUtils; pool threads post to it so the toast is shown on that thread.
     */
    private static Handler mHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
            case AppUtils.NETWORK_FAILED:
            	if (mIsShowToast) {
            		Toast.makeText(mContext, mContext.getString(R.string.sns_msg_network_unavailable), Toast.LENGTH_LONG).show();
            	}
                break;
            }
        }
    };
    
    /**
     * Must run before a download finishes, or the runnable finds no mapped name and does not
     * rename the file.
     */
    public static void init(Context context) {
    	mContext = context;
        mUrl2File.put(UrlCrazyFace, LocalFileCrazyFace);
        mUrl2File.put(Url360Game, LocalFileName360apk);
    } 
    
    public static void destory() {
    }
    
    /**
     * Reports true when getPackageInfo finds the package and false on NameNotFoundException; a
     * null context falls back to the stored mContext, which is how the download helpers call it.
     */
    public static boolean isAppInstalled(String packagename,Context context) {
    	if(context != null){
    		mContext = context;
    	}
        PackageManager pm = mContext.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
    
    /**
     * Only one download per URL runs at a time: while the URL is in mBannerDownloadList the call
     * just shows the downloading toast and submits nothing.
     */
    public static void downloadApp(String url, Context contextp, boolean bshowtoast){
    	mContext = contextp;
    	mIsShowToast = bshowtoast;
    	if (mBannerDownloadList.contains(url)) { //正在下载
        	if (mIsShowToast) {
        		Toast.makeText(mContext, mContext.getString(R.string.downloading), Toast.LENGTH_LONG).show();
        	}
        } else {
        	executorService.submit(new DownApkRunnable(url, TYPE_BANNER_DOWNLOAD, -1, mContext));
            mBannerDownloadList.add(url);
            if (mIsShowToast) {
                Toast.makeText(mContext, mContext.getString(R.string.start_download), Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * Opens the package installer through ACTION_VIEW with the APK MIME type and a file Uri;
     * NEW_TASK lets a non-activity context start it.
     */
    public static void installApp(Context context, String filepath){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(filepath);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
    
    /**
     * One download job; mType decides whether its URL is released from mBannerDownloadList when it
     * ends.
     */
    private static class DownApkRunnable implements Runnable{
    	private int mType       = -1;
        private int mIndex      = -1;
        private String mUrl     = null;
        private Context mContext= null;
        
        public DownApkRunnable(String url, int type, int index, Context context){
        	this.mType  = type;
        	this.mUrl   = url;
            this.mIndex = index;
            this.mContext = context;
        }
        
		public void run() {
			// The file is first saved under a name taken from the URL; for UrlCrazyFace the part
			// after the last slash is "PzSVOsNfvWe?source=HerCamera", and stripping "?" gives
			// "PzSVOsNfvWesource=HerCamera".
			String fileName = getNameFromUrl(mUrl);
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(mUrl);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (200 == statusCode) {
					HttpEntity entity = httpResponse.getEntity();
					InputStream inputStream = entity.getContent();
					// Number of bytes written, which is 0 when storage is not mounted and is the
					// partial count when a write fails.
					int arclength = writeToSDCard(fileName, inputStream, mContext);
					inputStream.close();
					// Logged for every 200 response whichever URL was fetched, before the length
					// check.
					MobclickAgent.onEvent(mContext, "CrazyFaceActivity", "down_crazyface_ok");
					File file = new File(mDirectory, fileName);
				    String filename = mUrl2File.get(mUrl);
				    // A byte count differing from the declared length, including the -1 HttpEntity
				    // reports for an unknown length, ends the job with no rename and no install.
				    if( entity.getContentLength() !=  arclength) {
				         return;
				    } else if( filename != null && filename != "") {
				          File rname = new File(mDirectory, filename);
				          file.renameTo(rname);
				          if (mIsShowToast) {
				        	  installApp(mContext,rname.getPath());
				          }
				    } else {
				        if (mIsShowToast) {
				             installApp(mContext, file.getPath());
				        }
				    }
				} else {
					mHandler.sendEmptyMessage(NETWORK_FAILED);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(NETWORK_FAILED);
				e.printStackTrace();
			} finally {
				// Also runs after the early return above, so a finished or failed URL can be
				// downloaded again.
				if (mType == TYPE_BANNER_DOWNLOAD) {
					mBannerDownloadList.remove(mUrl);
				}
			}
		}
    }
    
    /**
     * Takes the text after the last "/" (the whole string when there is none), URL-decodes it,
     * then removes characters not allowed in file names; "=" and "&" are kept.
     */
    public static String getNameFromUrl(String url) {
        String str = url.substring(url.lastIndexOf("/") + 1);
        str = URLDecoder.decode(str);
        if (str != null) {
        	str = str.replace("?", "");
        	str = str.replace("/", "");
        	str = str.replace("\\", "");
        	str = str.replace(":", "");
        	str = str.replace("*", "");
        	str = str.replace("\"", "");
        	str = str.replace("<", "");
        	str = str.replace(">", "");
        	str = str.replace("|", "");
        }      
        return str;
    }
    
    /**
     * Copies the stream to mDirectory/fileName in 2048-byte chunks and returns the bytes written;
     * when storage is not mounted it shows a toast, writes nothing and returns 0.
     */
    public static int writeToSDCard(String fileName, InputStream input, Context context) {
        int len = 0;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File file = new File(mDirectory, fileName);
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[2048];
                int off = 0;
                while ((off = input.read(buffer)) != -1) {
                    fos.write(buffer, 0, off);
                    len += off;
                }
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast t = Toast.makeText(context, "NO SDCard", Toast.LENGTH_LONG);
            t.show();
        }
        return len;
    }
      
    /**
     * True only when an active network exists and its type is Wi-Fi; no active network gives
     * false.
     */
    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }
    
    /**
     * An APK left by an earlier download is reused: no file and not installed downloads it, file
     * present and not installed opens the installer, and an installed package is launched in
     * either case.
     */
    public static void downloadCrazyFace(Context sContext) {
        String file = LocalFileCrazyFace;
        if (file != null && file != "") {
            File f = new File(mDirectory, LocalFileCrazyFace);
            if (!f.exists()) {
                // Passing null makes isAppInstalled use the stored mContext, so a context must
                // have been stored earlier.
                if(!isAppInstalled("com.cam001.crazyface",null)) {
                    downloadApp(UrlCrazyFace, sContext, true);
                } else {
                    // Starts the installed package's named activity as a launcher entry; NEW_TASK
                    // allows a non-activity context.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cn = new ComponentName("com.cam001.crazyface","com.cam001.crazyface.StartActivity");
                    intent.setComponent(cn);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sContext.startActivity(intent);
                }
            } else if (file.equalsIgnoreCase(LocalFileCrazyFace)) {
                if (!isAppInstalled("com.cam001.crazyface",null)){
                    installApp(sContext, f.getPath());
                } else {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cn = new ComponentName("com.cam001.crazyface","com.cam001.crazyface.StartActivity");
                    intent.setComponent(cn);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sContext.startActivity(intent);
                }
            }
        }
    }
    
    /**
     * Same flow as downloadCrazyFace for the other URL, but download, install and launch all use
     * the stored mContext rather than sContext.
     */
    public static void download360GameApp(Context sContext) {
        String file = LocalFileName360apk;
        if (file != null && file != "") {
            File f = new File(mDirectory, LocalFileName360apk);	      
            if (!f.exists()) {
                if(!isAppInstalled("com.qihoo.gameunion",null)) {
                    downloadApp(Url360Game, mContext, true);
                } else {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cn = new ComponentName("com.qihoo.gameunion","com.qihoo.gameunion.activity.splash.SplashActivity");
                    intent.setComponent(cn);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            } else if (file.equalsIgnoreCase(LocalFileName360apk)) {
                if (!isAppInstalled("com.qihoo.gameunion",null)) {
                    installApp(mContext,f.getPath());
                } else {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cn = new ComponentName("com.qihoo.gameunion","com.qihoo.gameunion.activity.splash.SplashActivity");
                    intent.setComponent(cn);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        }
    } 
}
