/*
 * Acts only on ACTION_PACKAGE_ADDED. It parses every file in the "apks" cache folder, and for each
 * archive whose package name appears in the broadcast data it reports the install and shows a
 * toast. Reporting is matched by file path against ApkDownloader.BEANS, so only files downloaded
 * through ApkDownloader reach the listener.
 */
package com.ixtanex.hz.selfportrait.launchAds.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.ixtanex.hz.selfportrait.launchAds.download.ApkDownloader;
import com.ixtanex.hz.selfportrait.launchAds.download.DownloadBean;
import com.ixtanex.hz.selfportrait.launchAds.download.IApkListener;

import java.io.File;
import java.util.Iterator;

public class InstalledReceiver extends BroadcastReceiver {
    private IApkListener mApkListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("InstalledReceiver", "install apk:" + intent.getAction());
        // The filter admits many package actions, but all except PACKAGE_ADDED stop here after
        // logging.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            String data = intent.getDataString();
            PackageManager am = context.getPackageManager();
            File cacheDir = ApkDownloader.getDiskCacheDir(context, "apks");
            File[] apks = cacheDir.listFiles();
            if (apks != null) {
                for (int index = 0; index < apks.length; index++) {
                    File file = apks[index];
                    PackageInfo info = am.getPackageArchiveInfo(file.getAbsolutePath(),
                            PackageManager.GET_ACTIVITIES);
                    if (info != null) {
                        String packageName = info.packageName;
                        // The data string has the form package:<name>, so package:com.example.app
                        // contains com.example.app.
                        if (data.contains(packageName)) {
                            callCallBack(packageName, file);
                            Toast.makeText(context, "Installed completed:" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches the bean by case-insensitive absolute path. Removal goes through the iterator and
     * happens only when a listener was called, so without a listener the bean stays for a later
     * broadcast.
     */
    private void callCallBack(String packageName, File file) {
        for (Iterator<DownloadBean> iterator = ApkDownloader.BEANS.iterator(); iterator.hasNext();) {
            DownloadBean bean = iterator.next();
            if (null == file || !file.getAbsolutePath().equalsIgnoreCase(bean.mLocalPath)) {
                continue;
            }

            if (null != mApkListener) {
                mApkListener.onInstalledCompleted(packageName, bean.mTag);
                iterator.remove();
            }
            break;
        }
    }

    public void setApkListener(IApkListener listener) {
        mApkListener = listener;
    }
}
