/* Stand-in for Umeng update: told the end of a download (1: done, 0: failed). */
package com.umeng.update;

public interface UmengDownloadListener {
	void OnDownloadEnd(int result);
}
