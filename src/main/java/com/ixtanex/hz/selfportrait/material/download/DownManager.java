/*
 * Downloads a file over HTTP into a root folder and reports error, progress and completion to a
 * FileDownloadListener, handing back the caller's isVisible flag and view holder unchanged. An
 * existing final file counts as done without any request. Data goes first into a temporary file
 * with the suffix ".vmeipai", which is renamed to the final name after the body is read.
 */
package com.ixtanex.hz.selfportrait.material.download;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.ixtanex.hz.selfportrait.material.download.adapter.OnlineItemAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class DownManager {

	private Context context;
	private static DownManager downManager;

	public DownManager(Context context) {
		this.context = context;
	}

	/**
	 * Lazily creates one shared instance that keeps the Context of the first call; downLoadFile is
	 * static and does not use it.
	 */
	public static DownManager getInstance(Context context) {
		if (downManager == null) {
			downManager = new DownManager(context);
		}
		return downManager;

	}

	public static void downLoadFile(final boolean isVisible, String url,
			String fileName, String ROOT_PATH, FileDownloadListener down,
			final OnlineItemAdapter.OnlineViewHolder holder) throws IOException {
		//判断SD卡状态
		if (!CacheFileUtils.isSDCardAvaiable()) {
			// 500 here is this code's own value for missing storage, not a server response.
			down.onDownloadError(isVisible, 500,
					holder);
		} else {
			String filePath = CacheFileUtils.getApkPath(fileName, ROOT_PATH);
			File downloadFile = new File(filePath);
			
		    //若指定文件存在
			if (downloadFile.exists()) {
				down.onDownloadFinish(isVisible, downloadFile, holder);
			} else {
				//文件不存在，开始下载
				HttpGet get = new HttpGet(url);
				// Asks for the whole file from byte 0, so both 200 and 206 are accepted below.
				get.addHeader("RANGE", "bytes=" + 0 + "-");
				AndroidHttpClient client = null;
				client = AndroidHttpClient.newInstance("Android");
				HttpResponse response = client.execute(get);
				int httpStatusCode = response.getStatusLine().getStatusCode();
				// 若当前执行结果状态码是200或者206
				if (httpStatusCode == HttpStatus.SC_OK
						|| httpStatusCode == HttpStatus.SC_PARTIAL_CONTENT) {
					
					long size = response.getEntity().getContentLength();
					InputStream getIs = response.getEntity().getContent();
					
					String downfilePath = CacheFileUtils.getApkPath(fileName+".vmeipai", ROOT_PATH);
					downloadFile = new File(downfilePath);
					if (downloadFile.exists()) {
						downloadFile.delete();
					}
					
					FileOutputStream fileOutput = new FileOutputStream(
							downloadFile);
					BufferedInputStream bis = new BufferedInputStream(getIs);
					byte buf[] = new byte[1024];
					int count = 0;
					long total = 0L;
					int percentage = 0;
					int p;
					while ((count = bis.read(buf)) != -1) {
						fileOutput.write(buf, 0, count);
						fileOutput.flush();
						total = total + count;
						// Progress is reported only when the percentage rises to a multiple of 5;
						// with size 2000 and 1024-byte reads, the first read gives 51 and is
						// skipped, the second gives 100 and is reported. An unknown length of -1
						// makes p negative, so nothing is reported.
						p = (int) (total * 100L / size);
						if ((p > percentage) && (p % 5 == 0)) {
							down.onDownloading(isVisible, p, holder);
							percentage = p;
						}
					}
					if (bis != null) {
						bis.close();
					}
					if (getIs != null) {
						getIs.close();
					}
					if (fileOutput != null) {
						fileOutput.close();
					}
				} else {
					// no body came: the download failed and nothing is finished
					down.onDownloadError(isVisible, httpStatusCode, holder);
					downloadFile = null;
				}
				if (client != null) {
					client.close();
				}
				// The temporary file takes the final name before finish is reported, so listeners
				// receive the file under filePath.
				File saveFile = new File(filePath);
				if (downloadFile != null) {
					downloadFile.renameTo(saveFile);
					down.onDownloadFinish(isVisible, saveFile, holder);
				}

			}
		}
	}

}
