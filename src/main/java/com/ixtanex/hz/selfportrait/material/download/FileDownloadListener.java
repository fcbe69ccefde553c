/*
 * Callbacks for downLoadFile: an error code, a progress percentage in steps of 5, or the finished
 * file, each with the caller's isVisible flag and holder.
 */
package com.ixtanex.hz.selfportrait.material.download;

import com.ixtanex.hz.selfportrait.material.download.adapter.OnlineItemAdapter;

import java.io.File;

public interface FileDownloadListener {

	public void onDownloadError(boolean isVisible,int downErroCode,OnlineItemAdapter.OnlineViewHolder holder);

	public void onDownloading(boolean isVisible,int proent,OnlineItemAdapter.OnlineViewHolder holder);

	public void onDownloadFinish(boolean isVisible,File downFile,OnlineItemAdapter.OnlineViewHolder holder);


}
