/*
 * Runs one background worker that downloads queued OnlineResource items one at a time, unpacks
 * each zip into the resource folder, and records it in a MaterialDataSource. Callers take the
 * shared instance, call start() to spawn the thread, and feed it through addDownloadTask(). The
 * thread waits on mLockTask while the queue is empty and is woken by notify() on each add.
 * mLockTask guards the queue and mLockLstn guards the listener list, and each event loop below
 * iterates the listeners while holding mLockLstn, on whichever thread raised the event.
 */
package com.ixtanex.hz.selfportrait.material;

import android.net.http.AndroidHttpClient;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.material.download.CacheFileUtils;
import com.ixtanex.hz.selfportrait.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class ResourceDownloadService implements Runnable {
    
    // interface
    public interface OnDownloadListener {
        /**
         * Event codes passed as the what argument of onDownloadEvent. The pro argument carries a
         * percentage for DOWNLOAD_PROGRESS and is 0 for every other code sent by this class.
         */
        public static final int DOWNLOAD_START = 0;
        public static final int DOWNLOAD_FINISH = 1;
        public static final int DOWNLOAD_PROGRESS = 2;
        public static final int DOWNLOAD_CANCEL = 3;
        public static final int DOWNLOAD_ERROR = 4;

        public void onDownloadEvent(OnlineResource res, int what, int pro);
    }
    
    // instance
    private static ResourceDownloadService sInstance = null;
    
    // members
    private LinkedList<OnlineResource> mTaskQueue = null;
    private LinkedList<OnDownloadListener> mDownladListener = null;
    /**
     * Guards mTaskQueue and is also the monitor the worker waits on.
     */
    private Object mLockTask = new Object();
    /**
     * Guards mDownladListener, including while events are being dispatched.
     */
    private Object mLockLstn = new Object();
    private Thread mDownloadThread = null;
    /**
     * Cleared by stop(). The worker sees the change only when it next tests the loop condition or
     * wakes from wait(), so a download already in progress runs to its end.
     */
    private boolean mIsRunning = false;
    /**
     * Receives addEmoji() for each finished resource and is released by unInitData().
     */
    private MaterialDataSource mDataSource = new MaterialDataSource();
    
    // methods
    public static ResourceDownloadService getInstance() {
        if (sInstance == null) {
            sInstance = new ResourceDownloadService();
        }
        return sInstance;
    }
    
    private ResourceDownloadService() {
        mTaskQueue = new LinkedList<OnlineResource>();
        mDownladListener = new LinkedList<ResourceDownloadService.OnDownloadListener>();
    }
    
    public void start() {
        // Calls made while mIsRunning is already true are ignored.
        if (!mIsRunning) {
            mIsRunning = true;
            mDownloadThread = new Thread(this);
            mDownloadThread.start();
        }
    }
    
    public void stop() {
        mIsRunning = false;
    }
    
    public boolean isEmpty() {
        return mTaskQueue.isEmpty();
    }
    
    public void addOnDownloadListener(OnDownloadListener lst) {
        synchronized (mLockLstn) {
            // Removing and then re-adding moves an existing listener to the end instead of
            // registering it twice, so it receives each event once.
            if (mDownladListener.contains(lst)) {
                mDownladListener.remove(lst);
            }
            mDownladListener.add(lst);
        }
    }
    
    public void delOnDownloadListener(OnDownloadListener lst) {
        synchronized (mLockLstn) {
            mDownladListener.remove(lst);
        }
    }
    
    public void removeOnDownloadListener(OnDownloadListener lst) {
        synchronized (mLockLstn) {
            mDownladListener.remove(lst);
        }
    }

    public void clearOnDownladListener() {
        synchronized (mLockLstn) {
            mDownladListener.clear();
        }
    }
    
    /**
     * The lookup uses OnlineResource.equals, so a different object with the same key is reported
     * as queued.
     */
    public boolean contains(OnlineResource resource) {
        synchronized (mLockTask) {
            return mTaskQueue.contains(resource);
        }
    }
    
    public void addDownloadTask(OnlineResource resource) {
        synchronized (mLockTask) {
            // A resource whose key is already queued is ignored, and the existing entry keeps its
            // state.
            if (!mTaskQueue.contains(resource)) {
                resource.mState = OnlineResource.STATE_PENDING_DOWNLOAD;
                mTaskQueue.add(resource);
                // Wakes the worker if it is waiting. notify() must be called while holding
                // mLockTask, which the enclosing synchronized block provides.
                mLockTask.notify();
            }
        }
    }
    
    public void delDownloadTask(OnlineResource resource) {
        boolean ret = false;
        synchronized (mLockTask) {
            // Only an item still in the queue can be removed. One already polled by the worker
            // keeps downloading and gets no cancel event.
            ret = mTaskQueue.remove(resource);
            if (ret) {
                resource.mState = OnlineResource.STATE_UN_DOWNLOAD;
            }
        }
        // Listeners are called after mLockTask is released, so callbacks never run while holding
        // the queue lock.
        if (ret && mDownladListener != null) {
            synchronized (mLockLstn) {
                for (OnDownloadListener downlst : mDownladListener) {
                    downlst.onDownloadEvent(resource, OnDownloadListener.DOWNLOAD_CANCEL, 0);
                }
            }
        }
    }
    
    public void clearDownloadTask() {
        // Copies and clears the queue under the lock, then sends one CANCEL per removed item
        // outside it, as delDownloadTask does.
        ArrayList<OnlineResource> removeItem = new ArrayList<OnlineResource>();
        synchronized (mLockTask) {
            removeItem.addAll(mTaskQueue);
            mTaskQueue.clear();
        }
        if (mDownladListener != null) {
            for (OnlineResource resource : removeItem) {
                synchronized (mLockLstn) {
                    for (OnDownloadListener downlst : mDownladListener) {
                        downlst.onDownloadEvent(resource, OnDownloadListener.DOWNLOAD_CANCEL, 0);
                    }
                }
            }
        }
    }
    
    @Override
    public void run() {
        while (mIsRunning) {
            while (mTaskQueue.isEmpty()) {
                synchronized (mLockTask) {
                    try {
                        // checked again under the lock, so a task added just before is not missed
                        if (mTaskQueue.isEmpty() && mIsRunning) {
                            mLockTask.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // After stop() and a wake-up, the worker thread ends here.
                if (!mIsRunning) {
                    return;
                }
            }
            OnlineResource res = null;
            synchronized (mLockTask) {
                res = mTaskQueue.poll();
            }
            if (res == null) {
                return;
            }
            downloadResource(res);
        }
    }
    
    /**
     * Runs on the worker thread. It fires START, checks storage, fetches res.mPath while following
     * redirects, and streams the body to a temporary file with progress events. It then renames
     * that file to the key's .zip, unzips it into the res folder and deletes the zip. The handled
     * failure paths fire ERROR and reset mState to STATE_UN_DOWNLOAD; only a completed unzip fires
     * FINISH.
     */
    private void downloadResource(OnlineResource res) {
        res.mState = OnlineResource.STATE_DOWNLOADING;
        if (mDownladListener != null) {
            synchronized (mLockLstn) {
                for (OnDownloadListener downlst : mDownladListener) {
                    downlst.onDownloadEvent(res, OnDownloadListener.DOWNLOAD_START, 0);
                }
            }
        }
        
        // Without external storage nothing is fetched, and listeners see START followed at once by
        // ERROR.
        if (!CacheFileUtils.isSDCardAvaiable()) {
            if (mDownladListener != null) {
                synchronized (mLockLstn) {
                    for (OnDownloadListener downlst : mDownladListener) {
                        downlst.onDownloadEvent(res, OnDownloadListener.DOWNLOAD_ERROR, 0);
                    }
                }
            }
            res.mState = OnlineResource.STATE_UN_DOWNLOAD;
            return;
        }
        
        String resPath = AppConfig.RES_PATH + "/res";

        StringBuilder sb = new StringBuilder();
        sb.append(res.mKey);
        sb.append(".zip");
        // The zip is named after the resource key (key abc gives abc.zip) and is resolved by
        // CacheFileUtils.getApkPath against RES_PATH + "/res".
        String des = sb.toString();
        
        String resApkPath = CacheFileUtils.getApkPath(des, resPath);
        File dirFile = new File(resApkPath);
        // Whatever already sits at the zip path is removed first, so the later rename has a free
        // target.
        if (dirFile.exists()) {
            Util.deleteDir(dirFile);
        }

        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
        HttpGet mHttpGet = null;
        HttpResponse resp = null;
        String stringPathUrl = res.mPath;
        int statusCode = 0;
        // Follows redirects by hand. A 3xx response replaces the URL with its Location header and
        // repeats the request. Any other status, or an IOException (recorded as status 0), leaves
        // the loop.
        while (true) {
            mHttpGet = new HttpGet(stringPathUrl);
            // A range starting at byte 0 asks for the whole body. A 206 partial-content reply
            // still passes the 2xx check below.
            mHttpGet.addHeader("RANGE", "bytes=0-");
            try {
                resp = httpClient.execute(mHttpGet);
                statusCode = resp.getStatusLine().getStatusCode();
                if(statusCode / 100 == 3){
                    Header header = resp.getLastHeader("Location");//relocation
                    stringPathUrl = header.getValue();
                    continue;
                }
            }catch (IOException e) {
                statusCode = 0;
            }
            break;
        }
        if(statusCode / 100 == 2){
            File tmp = null;
            try {
                long fileLength = resp.getEntity().getContentLength();
                InputStream inStream = resp.getEntity().getContent();
                // The body goes to a separate temporary name first, so an interrupted transfer
                // leaves nothing at the .zip path.
                String tmpPath = CacheFileUtils.getApkPath(des + ".vmeipai",
                        resPath);
                tmp = new File(tmpPath);
                if (tmp.exists()) {
                    tmp.delete();
                }
    
                FileOutputStream output = new FileOutputStream(tmp);
                BufferedInputStream bis = new BufferedInputStream(inStream);
                byte[] buffer = new byte[1024];
                int readsize = 0;
                long totalsize = 0;
                int progress = 0;
                int newprogress = 0;
                while ((readsize = bis.read(buffer)) != -1) {
                    output.write(buffer, 0, readsize);
                    output.flush();
                    totalsize += readsize;
                    newprogress = (int) (totalsize * 100 / fileLength);
                    // Progress is a whole percent of Content-Length and is reported only when it
                    // rises to a multiple of 5. With 1000 bytes, 50 read gives 5 and fires, 60
                    // gives 6 and is skipped, and 100 gives 10 and fires. A jump from 4 straight
                    // to 7 reports nothing.
                    if (newprogress > progress && newprogress % 5 == 0) {
                        progress = newprogress;
                        if (mDownladListener != null) {
                            synchronized (mLockLstn) {
                                for (OnDownloadListener downlst : mDownladListener) {
                                    downlst.onDownloadEvent(res, OnDownloadListener.DOWNLOAD_PROGRESS,
                                            progress);
                                }
                            }
                        }
                    }
                }
    
                bis.close();
                inStream.close();
                output.close();
    
            } catch (IOException e) {
                if (mDownladListener != null) {
                    synchronized (mLockLstn) {
                        for (OnDownloadListener downlst : mDownladListener) {
                            downlst.onDownloadEvent(res, OnDownloadListener.DOWNLOAD_ERROR, 0);
                        }
                    }
                }
                res.mState = OnlineResource.STATE_UN_DOWNLOAD;
                if (httpClient != null) {
                    httpClient.close();
                }
                return;
            }
            // The client is closed once the body has been read, before the local rename and unzip.
            if (httpClient != null) {
                httpClient.close();
            }
    
            File file = new File(resApkPath);
    
            if (tmp != null) {
                tmp.renameTo(file);
                InputStream inStream;
                try {
                    inStream = new BufferedInputStream(new FileInputStream(file));
                    CacheFileUtils.unZipFile(inStream, resPath);
                    // The zip is deleted only after extraction into resPath returns without
                    // throwing.
                    file.delete();
                    res.mState = OnlineResource.STATE_DOWNLOADED;
                    // addEmoji records the key under the resource's category before FINISH is
                    // sent, so listeners handle FINISH after the store call has run.
                    mDataSource.addEmoji(res.mKey, 0, res.mCateSlug);
                    if (mDownladListener != null) {
                        synchronized (mLockLstn) {
                            for (OnDownloadListener downlst : mDownladListener) {
                                downlst.onDownloadEvent(res, OnDownloadListener.DOWNLOAD_FINISH,
                                        0);
                            }
                        }
                    }
                    res.mState = OnlineResource.STATE_DOWNLOADED;
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else{
            if (mDownladListener != null) {
                synchronized (mLockLstn) {
                    for (OnDownloadListener downlst : mDownladListener) {
                        downlst.onDownloadEvent(res, OnDownloadListener.DOWNLOAD_ERROR, 0);
                    }
                }
            }
            res.mState = OnlineResource.STATE_UN_DOWNLOAD;
            if (httpClient != null) {
                httpClient.close();
            }
            return;
        }
        // Reached only when opening or extracting the renamed zip throws, since the success path
        // returns above.
        if (mDownladListener != null) {
            synchronized (mLockLstn) {
                for (OnDownloadListener downlst : mDownladListener) {
                    downlst.onDownloadEvent(res, OnDownloadListener.DOWNLOAD_ERROR,0);
                }
            }
        }
        res.mState = OnlineResource.STATE_UN_DOWNLOAD; 
    }
    
    public void unInitData() {
        if(mDataSource != null){
            mDataSource.uninitialize();
        }
    }
 
}
