/*
 * Callbacks for a tracked download finishing and its package installing.
 */
package com.ixtanex.hz.selfportrait.launchAds.download;

public interface IApkListener {
    void onDownloadCompleted(String path, Object tag);

    void onInstalledCompleted(String packageName, Object tag);
}
