/*
 * Mutable ad record filled by AdsLaunchConfig. The -1 defaults in ac_type and click_position and
 * the empty click_url stand for values absent from the JSON. AdsLaunchConfig never sets the down
 * and up coordinates.
 */
package com.ixtanex.hz.selfportrait.launchAds;

public class AdsLaunchInfo {
    public int ac_type = -1;
    public int down_x;
    public int down_y;
    public int up_x;
    public int up_y;
    public String image_url;
    public String click_url = "";
    public String impress_notice_urls;
    public String click_notice_urls;
    public String download_start_notice_urls;
    public String download_notice_urls;
    public String install_notice_urls;
    public String before_impress_notice_urls;
    public String app_package;
    public String title;
    public int click_position = -1;
}
