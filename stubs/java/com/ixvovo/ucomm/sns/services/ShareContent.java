/* Stand-in for the share library's post: its text, link, signature and place. */
package com.ixvovo.ucomm.sns.services;

public class ShareContent {
	public final String link;
	public final String message;
	public String signature = null;
	public String latitude = null;
	public String longitude = null;

	public ShareContent(String link, String message) {
		this.link = link;
		this.message = message;
	}

	public void setUCamShare(String signature) {
		this.signature = signature;
	}

	public void setLocation(String latitude, String longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
