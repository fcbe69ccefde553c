/*
 * Plays a looping video from the app assets on a SurfaceView, sized to fit the display. The
 * constructor registers this object as the holder's callback and creates the MediaPlayer. Callers
 * then use initAssetResource to reset the player and load an asset, and start to prepare it
 * asynchronously; onPrepared rewinds and plays. stop halts playback and uninit releases the
 * player. surfaceCreated resizes the view to a 480x704 frame scaled to the display.
 */
package com.ixtanex.hz.selfportrait.magicstick;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import java.io.IOException;

public class MagicStickPlayer implements SurfaceHolder.Callback {

    private Context mContext;

    private SurfaceView mSurfaceView;

    private SurfaceHolder surfaceHolder;

    public MediaPlayer mediaPlayer;

    private Display currDisplay;

    private int vWidth;

    private int vHeight;

    public MagicStickPlayer(Context context, SurfaceView surfaceView, Display currentDisplay) {
        mContext = context;
        mSurfaceView = surfaceView;
        this.currDisplay = currentDisplay;
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mediaPlayer = new MediaPlayer();
    }

    /**
     * reset returns the player to its idle state so a new data source can be set; on any caught
     * error the trace is printed and the player is left as it is.
     */
    public void initAssetResource(String assetsName) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                AssetFileDescriptor afd = mContext.getAssets().openFd(assetsName);
                mediaPlayer.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                mediaPlayer.setDisplay(surfaceHolder);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * After release the player cannot be used again, so this must be the last call.
     */
    public void uninit() {
        mediaPlayer.release();
    }

    public void start() {
        try {
            mediaPlayer.setLooping(true);
            // prepared once, here: onPrepared starts the video
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
                               int width, int height) {
        // Rebinds the player to the holder the surface reports, and keeps that holder for later
        // calls.
        mediaPlayer.setDisplay(holder);
        surfaceHolder = holder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        try {
            // Scale the fixed video size to fit the display
            vWidth = 480;
            vHeight = 704;
            // Uses the smaller of the two ratios so the whole frame fits. For example, a 1080x1920
            // display gives cw 2.25 and ch about 2.73, so c is 2.25 and the view becomes
            // 1080x1584.
            float cw = ((float) currDisplay.getWidth()) / vWidth;
            float ch = ((float) currDisplay.getHeight()) / vHeight;
            float c = Math.min(cw, ch);
            vWidth = (int) Math.ceil(vWidth * c);
            vHeight = (int) Math.ceil(vHeight * c);
            LinearLayout.LayoutParams surfaceParam = new LinearLayout.LayoutParams(vWidth, vHeight);
            mSurfaceView.setLayoutParams(surfaceParam);
            mSurfaceView.getHolder().setFixedSize(vWidth, vHeight);
            mediaPlayer.setDisplay(holder);
        } catch (Exception e) {

        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

}
