/*
 * Downloads APK files through the system DownloadManager into an "apks" cache folder and records
 * each request in the static BEANS list, so that two broadcast receivers can match later events
 * back to the caller's tag. The constructor registers a download-complete receiver and a
 * package-change receiver on the application context, and setListener gives both the same
 * IApkListener. startDownload enqueues the request and appends a DownloadBean with the returned
 * id, the local path and the tag.
 */
package com.ixtanex.hz.selfportrait.launchAds.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ixtanex.hz.selfportrait.launchAds.download.receiver.DownloadCompletedReceiver;
import com.ixtanex.hz.selfportrait.launchAds.download.receiver.InstalledReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkDownloader {
    public static final String TAG = "ApkDownloader";

    /**
     * Notification description; the single %s is filled with the file name.
     */
    private static final String MSG = "%s is downloading";

    private DownloadManager mDownloadManager;
    /**
     * Shared by all instances and both receivers: the download receiver looks beans up by id, and
     * the install receiver matches them by path and removes them.
     */
    public static List<DownloadBean> BEANS = new ArrayList<DownloadBean>();

    private DownloadCompletedReceiver mDownloadCompletedReceiver;
    private InstalledReceiver mInstalledReceiver;

    public ApkDownloader(Context context) {
        if (null == context) {
            throw new IllegalArgumentException("Context is null while get ApkDownloader instance");
        }

        Context appContext = context.getApplicationContext();
        mDownloadCompletedReceiver = new DownloadCompletedReceiver();
        IntentFilter downloadFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        appContext.registerReceiver(mDownloadCompletedReceiver, downloadFilter);

        mInstalledReceiver = new InstalledReceiver();
        IntentFilter installedFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        installedFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        installedFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        installedFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        installedFilter.addAction(Intent.ACTION_INSTALL_PACKAGE);
        installedFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        installedFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        installedFilter.addAction(Intent.ACTION_PACKAGE_FIRST_LAUNCH);
        installedFilter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        installedFilter.addAction(Intent.ACTION_PACKAGE_VERIFIED);
        // Package broadcasts carry a package: data URI, so the filter must declare this scheme to
        // match any of them.
        installedFilter.addDataScheme("package");
        appContext.registerReceiver(mInstalledReceiver, installedFilter);

        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public long startDownload(Context context, String url, String filename, Object tag, String title) {
        File cacheDir = getDiskCacheDir(context, "apks");
        Log.d(TAG, cacheDir.getAbsolutePath());
        long downloadID = startDownload(url, cacheDir.getAbsolutePath(), filename, title);

        DownloadBean bean = new DownloadBean();
        bean.mId = downloadID;
        // Built to equal File.getAbsolutePath() of the downloaded file, which InstalledReceiver
        // compares against; e.g. /x/apks plus a.apk gives /x/apks/a.apk.
        bean.mLocalPath = cacheDir + "/" + filename;
        bean.mTag = tag;
        BEANS.add(bean);
        return downloadID;
    }

    /**
     * Until this is called, both receivers hold no listener and skip their callbacks.
     */
    public void setListener(IApkListener listener) {
        mDownloadCompletedReceiver.setApkListener(listener);
        mInstalledReceiver.setApkListener(listener);
    }

    @SuppressLint("NewApi")
    private long startDownload(String url, String path, String fileName, String title) {
        long downloadID = -1;
        File folder = new File(path);

        // The apks folder may not exist yet on first use.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File file = new File(folder, fileName);
        Uri uri = Uri.fromFile(file);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Asks the server for an uncompressed body so the stored bytes are the APK itself.
        request.addRequestHeader("Accept-Encoding", "identity");
        request.setDestinationUri(uri);

        if (!TextUtils.isEmpty(title)) {
            request.setTitle(title); 
        }
        request.setDescription(String.format(MSG, fileName));

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // ACTION_DOWNLOAD_COMPLETE later reports this id in EXTRA_DOWNLOAD_ID.
        downloadID = mDownloadManager.enqueue(request);
        return downloadID;
    }

    /**
     * Uses the external cache dir when external storage is mounted, otherwise the internal one,
     * and does not create the folder. ApkDownloader and InstalledReceiver both pass "apks", so
     * they resolve the same folder while the storage state is unchanged.
     */
    public static File getDiskCacheDir(Context context, String fileName) {
        boolean isSDCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        File path = null;

        if (isSDCardExist) {
            File cacheDir = context.getExternalCacheDir();
            path = new File(cacheDir, fileName);
        } else {
            String cachePath = context.getCacheDir().getPath();
            path = new File(cachePath + File.separator + fileName);
        }
        return path;
    }
}
