/*
 * Links a download id to its local file path and caller tag.
 */
package com.ixtanex.hz.selfportrait.launchAds.download;

public class DownloadBean {
    public long mId;
    public Object mTag;
    public String mLocalPath;
}
