/*
 * Plain holder for three public strings: click id, destination link and return value.
 */
package com.ixtanex.hz.selfportrait.launchAds;

public class AdsDownloadInfo {
    public String clickid;
    public String dstlink;
    public String ret;
}
