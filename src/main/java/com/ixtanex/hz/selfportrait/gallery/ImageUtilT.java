/*
 * Loads thumbnails into ImageViews asynchronously and caches them in memory and on disk. A single
 * instance, created on the UI thread, queues requests and sends them one at a time to a background
 * HandlerThread. That thread reads from the disk cache or decodes the file, rotating it by its
 * EXIF orientation, then fills both caches. It replies to a handler on the UI thread, which
 * applies the bitmap only if the view's tag still names the same URL, then starts the next
 * request. The two queues and the idle flag are touched only on the UI thread.
 */
package com.ixtanex.hz.selfportrait.gallery;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class ImageUtilT {
    private static final String DISK_CACHE_SUBDIR = "thumbnails";
    /**
     * Caps the disk cache at 20 MB.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20;
    /**
     * MSG_REQUEST goes to the worker, MSG_REPLY comes back to the UI thread, and MSG_STOP quits
     * the worker's looper.
     */
    private static final int MSG_REQUEST = 1;
    private static final int MSG_REPLY = 2;
    private static final int MSG_STOP = 3;
    public DiskLruCache mDiskCache;
    public LruCache<String, Bitmap> mMemoryCache;
    private static Context mContext;
    private static ImageUtilT imageManager;
    private Handler mImageLoaderHandler;
    /**
     * Holds requests not yet sent, with at most one per ImageView because queueImage replaces
     * older ones.
     */
    private Queue<ImageRef> mImageQueue = new LinkedList<ImageRef>();
    /**
     * Holds requests already sent to the worker, in order; there is at most one, and each reply
     * removes its head.
     */
    private Queue<ImageRef> mRequestQueue = new LinkedList<ImageRef>();
    /**
     * Is true when no request is in flight; only the reply handler sets it back to true.
     */
    private boolean mImageLoaderIdle = true;
    private boolean isFromNet = true;
    private ImageUtilT(Context context) {
        mContext = context.getApplicationContext();
        ActivityManager am = (ActivityManager) context.
                getSystemService(Context.ACTIVITY_SERVICE);
        int iMemoryClass = am.getMemoryClass();
        int cacheSize = 0;
        // Caps the budget at one eighth of 32 MB, so a device with memory class 64 gets 32 * 1 MB
        // / 8 = 4 MB, and one with class 16 gets 2 MB.
        if (iMemoryClass > 32) {
        	iMemoryClass = 32;
        }
        cacheSize = 1024 * 1024 * iMemoryClass / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            // Measures entries in bytes so that the cache limit counts bytes rather than entries.
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        File diskCacheDir = DiskLruCache.getDiskCacheDir(context,
                DISK_CACHE_SUBDIR);
        mDiskCache = DiskLruCache.openCache(context, diskCacheDir,
                DISK_CACHE_SIZE);
    }
    public static ImageUtilT from(Context context) {
        // Must run on the UI thread because the reply handler, created with this instance, binds
        // to the calling thread's looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Cannot instantiate outside UI thread.");
        }
        if (imageManager == null) {
            imageManager = new ImageUtilT(context);
        }
        return imageManager;
    }
    public void displayImage(ImageView imageView, String url,int resId) {
        if (imageView == null) {
            return;
        }
        // A view already tagged with this URL is either showing it or waiting for it, so it is
        // left alone.
        if (imageView.getTag() != null
                && imageView.getTag().toString().equals(url)) {
            return;
        }
        // A negative resId leaves the view untouched; otherwise the placeholder is set only if the
        // view has no background, and the old image is cleared.
        if (resId >= 0) {
            if (imageView.getBackground() == null) {
                imageView.setBackgroundResource(resId);
            }
            imageView.setImageDrawable(null);
        }
        if (url == null || url.equals("")) {
            return;
        }
        // The tag records the latest URL for this view, and the reply handler compares against it
        // to drop stale results.
        imageView.setTag(url);
        Bitmap bitmap;
        bitmap = mMemoryCache.get(url);
        if (bitmap != null) {
            setImageBitmap(imageView, bitmap, false);
        } else {
            queueImage(new ImageRef(imageView, url,resId));
        }
    }
    public void displayImage(ImageView imageView, String url,int resId, int width,int height) {
        if (imageView == null) {
            return;
        }
        if (resId >= 0) {
            if (imageView.getBackground() == null) {
                imageView.setBackgroundResource(resId);
            }
            imageView.setImageDrawable(null);
        }
        if (url == null || url.equals("")) {
            return;
        }
        imageView.setTag(url);
        Bitmap bitmap;
        // The cache key joins the URL and both sizes as text, so "a.jpg" at 100 by 100 becomes
        // "a.jpg100100".
        bitmap = mMemoryCache.get(url + width +height);
        if (bitmap != null) {
            setImageBitmap(imageView, bitmap, false);
        } else {
            queueImage(new ImageRef(imageView, url,resId,width, height));
        }

    }

    /**
     * Drops any pending request for the same view, so a recycled view loads only its newest URL.
     */
    public void queueImage(ImageRef ref) {
        Iterator<ImageRef> iterator = mImageQueue.iterator();
        while (iterator.hasNext()) {
            ImageRef storedRef = iterator.next();
            if (storedRef.imageView == ref.imageView) {
                iterator.remove();
            }
        }
        mImageQueue.add(ref);
        sendRequest();
    }

    private void sendRequest() {

        // Starts the worker thread on first use and reuses it afterwards.
        if (mImageLoaderHandler == null) {
            HandlerThread thread = new HandlerThread("image_loader");
            thread.start();
            mImageLoaderHandler = new ImageLoaderHandler(thread.getLooper());
        }
        // Sends a request only when none is in flight; later ones wait until the reply handler
        // calls back here.
        if (mImageLoaderIdle && mImageQueue.size() > 0) {

            ImageRef ref = mImageQueue.remove();
            Message message = mImageLoaderHandler.obtainMessage(MSG_REQUEST,
                    ref);
            mImageLoaderHandler.sendMessage(message);
            mImageLoaderIdle = false;
            mRequestQueue.add(ref);
        }
    }
	public Bitmap getBmp (String uri) {
		int type = 0;
		Bitmap bmp = null;
		Bitmap tbmp = null;
		try {
			ExifInterface exifInterface =  new ExifInterface(uri);
			// Maps EXIF orientation to degrees; any other value, including a missing tag, leaves
			// the image unrotated.
			int result = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (result) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				type = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				type = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				type = 270;
				break;
			}

			// Uses the thumbnail embedded in the EXIF data when there is one, so the full image
			// never has to be decoded.
			byte[] thumb = exifInterface.getThumbnail();
			if (thumb != null) {
				bmp = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
			} else	{
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				// The first pass decodes only the bounds to fill outWidth and outHeight. For a
				// 1000 by 600 file, 1000/96 = 10 beats 600/96 = 6, so the second pass samples by
				// 10 to about 100 by 60. Files under 96 pixels give 0, which the decoder treats as
				// 1.
				bmp = BitmapFactory.decodeFile(uri, opt);
				
				// Downsample to roughly 96 px on the larger side
				opt.inSampleSize = (opt.outWidth/96 > opt.outHeight/96)? opt.outWidth/96:opt.outHeight/96;
				opt.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeFile(uri, opt);
			}
			// Rotates with a filtered matrix; the result replaces the source, which is then
			// recycled.
			if (type > 0) {
				Matrix matrix = new Matrix();  
				matrix.setRotate(type);  
				tbmp = Bitmap.createBitmap(
						bmp, 
						0, 
						0, 
						bmp.getWidth(),
						bmp.getHeight(), 
						matrix,
						true
						);
			}
			if (tbmp != null) {
				bmp.recycle();
				bmp = tbmp;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}
    /**
     * Runs on the worker thread, so the disk and memory caches are used from both threads.
     */
    class ImageLoaderHandler extends Handler {
        public ImageLoaderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MSG_STOP :
                        Looper.myLooper().quit();
                        break;
                    case MSG_REQUEST :
                        Bitmap bitmap = null;
                        if (msg.obj != null && msg.obj instanceof ImageRef) {
                            ImageRef ref = (ImageRef) msg.obj;
                            String url = ref.url;
                            if (url == null) {
                                break;
                            }
                            // The lookup key always appends width and height.
                            bitmap = mDiskCache.get(url+ref.width +ref.height);
                            if (bitmap == null) {
                            	bitmap = getBmp(url);
                            }

                            // Sized requests are stored under the same combined key; unsized ones
                            // are stored under the bare URL.
                            if (bitmap != null) {
                                if (ref.width != 0 && ref.height != 0) {
                                	mDiskCache.put(url+ref.width +ref.height, bitmap);
                                	mMemoryCache.put(url+ref.width +ref.height, bitmap);
                                } else {
                                	mDiskCache.put(url, bitmap);
                                	mMemoryCache.put(url, bitmap);
                                }
                            }

                        }
                        // Replies with the bitmap, or null when loading failed, so the UI thread
                        // can clear the idle flag.
                        if (mImageManagerHandler != null) {
                            Message message = mImageManagerHandler
                                    .obtainMessage(MSG_REPLY, bitmap);
                            mImageManagerHandler.sendMessage(message);
                        }
                        break;
                }
            }
        }

    }

    /**
     * Is created during construction on the UI thread, so replies run there and may touch views.
     */
    private Handler mImageManagerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MSG_REPLY :
                        // The head is the single request in flight, which matches this reply.
                        ImageRef ref = mRequestQueue.remove();
                        if (ref!=null && ref.imageView != null && ref.imageView.getTag() != null
                                && ref.url != null && msg.obj instanceof Bitmap 
                                && msg.obj != null) {
                            Bitmap bitmap = (Bitmap) msg.obj;
                            String url = (String) ref.imageView.getTag();
                            // Skips the result if the view was reused for another URL while
                            // loading.
                            if (ref.url.equals(url)) {
                                setImageBitmap(ref.imageView,bitmap,true);
                            }
                        }
                        break;
                }
            }
            // Marks the loader idle on every message and pulls the next pending request.
            mImageLoaderIdle = true;
            if (mImageLoaderHandler != null) {

                sendRequest();
            }
        }
    };

    private void setImageBitmap(ImageView imageView, Bitmap bitmap,
            boolean transition) {
        // Fresh loads cross-fade in over 300 ms; memory-cache hits are set at once.
        if (transition) {

            TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(android.R.color.transparent),
                    new BitmapDrawable(bitmap)
            });
            td.setCrossFadeEnabled(true);
            imageView.setImageDrawable(td);
            td.startTransition(300);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    public  String urlToFilePath(String url) {
        int index = url.lastIndexOf('.');
        if (index == -1) {
            return null;
        }
        StringBuilder filePath = new StringBuilder();
        filePath.append(mContext.getCacheDir().getPath()).append('/');
        return filePath.toString();
    }
    /**
     * Discards only requests not yet sent; the one in flight still completes and is applied.
     */
    public void stop() {
        mImageQueue.clear();
    }
    class ImageRef {
        ImageView imageView;
        String url;
        int resId;
        /**
         * A width and height of 0 mark an unsized request.
         */
        int width = 0;
        int height = 0;
        ImageRef(ImageView imageView, String url,int resId) {
            this.imageView = imageView;
            this.url = url;
            this.resId = resId;
        }
        ImageRef(ImageView imageView, String url,int resId, int width, int height) {
            this.imageView = imageView;
            this.url = url;
            this.resId = resId;
            this.width = width;
            this.height = height;
        }
    }

}
