/*
 * Handles DownloadManager completion broadcasts by querying the download's status by id. On
 * success it notifies the listener with the path and tag stored in ApkDownloader.BEANS, then opens
 * the system package installer on the downloaded file. Failed downloads only log the reason code;
 * other statuses are ignored.
 */
package com.ixtanex.hz.selfportrait.launchAds.download.receiver;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.ixtanex.hz.selfportrait.launchAds.download.ApkDownloader;
import com.ixtanex.hz.selfportrait.launchAds.download.DownloadBean;
import com.ixtanex.hz.selfportrait.launchAds.download.IApkListener;

public class DownloadCompletedReceiver extends BroadcastReceiver {
    private IApkListener mApkListener;

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        // get the download id
        long downloadedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        DownloadManager mDownloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);

        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadedId);
            // The query filters on one id, so the cursor holds at most that row; moveToFirst
            // returns false if the download no longer exists.
            Cursor c = mDownloadManager.query(query);

            if (c.moveToFirst()) {
                // Download Status
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Determine if download was successful
                if (DownloadManager.STATUS_SUCCESSFUL == status) {
                    // Get the download url
                    String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                    Log.d(ApkDownloader.TAG, "Url--->" + filename);
                    // The listener runs before the installer opens and gets the path recorded at
                    // enqueue time, not the cursor's local URI.
                    callCallBack(downloadedId);

                    String strPath = c.getString(c
                            .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    Log.d(ApkDownloader.TAG, "LocalPath--->" + strPath);

                    Uri uri = Uri.parse(strPath);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    // This MIME type lets ACTION_VIEW resolve to the package installer.
                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // needed to start an activity
                                                                     // from a receiver context
                    context.startActivity(install);

                } else if (status == DownloadManager.STATUS_FAILED) {
                    // Download Failed
                    int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                    Log.d(ApkDownloader.TAG, "Reason:" + reason);
                }
            }

        }

    }

    /**
     * Reports only the first bean with this id; nothing happens if none matches or no listener is
     * set. The bean stays in the list because InstalledReceiver still needs its path.
     */
    private void callCallBack(long downloadedId) {
        for (int i = 0; i < ApkDownloader.BEANS.size(); i++) {
            DownloadBean bean = ApkDownloader.BEANS.get(i);
            if (downloadedId != bean.mId) {
                continue;
            }

            if (null != mApkListener) {
                mApkListener.onDownloadCompleted(bean.mLocalPath, bean.mTag);
            }
            break;
        }
    }

    public void setApkListener(IApkListener listener) {
        mApkListener = listener;
    }
}
