/*
 * Dialog that shows the captured photo four times in a grid, rotated by 0, 90, 180 and 270
 * degrees, so the user can tap the copy that looks upright. The tapped position times 90 is stored
 * as the picture correction in AppConfig and reported as an analytics event, and then the dialog
 * closes. setJpeg must be called before the dialog is shown, because the adapter reads the bitmap
 * without a null check. For the front camera every copy is also mirrored horizontally.
 */
package com.ixtanex.hz.selfportrait.camera;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.util.DensityUtil;
import com.ixtanex.hz.selfportrait.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class DlgPictureOrientation extends Dialog implements OnItemClickListener {
    private AppConfig                   mConfig         = null;
    private GridView                    mGridView       = null;
    private Bitmap                      mBmp            = null;
    private ImageView cancelImage;

    public DlgPictureOrientation(Context context, int theme) {
        super(context, theme);
    }

    /// 设置照相数据，用于生成预览数据
    public void setJpeg(byte[] jpg) {
        // Decodes the JPEG through BitmapUtil with size arguments 480 and 360; the result is
        // shared by all four grid cells.
        mBmp = BitmapUtil.getBitmap(jpg, 480, 360);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_picture_orientation);
        cancelImage = (ImageView) findViewById(R.id.cancel_image);
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DlgPictureOrientation.this.dismiss();
            }
        });

        mConfig = AppConfig.getInstance();
        mGridView = (GridView) this.findViewById(R.id.dlg_ori_gridview);

        mGridView.setOnItemClickListener(this);

        // Each cell is half of what remains of 253 dp after four 6.66 dp gaps, converted to
        // pixels, so two cells fit per row; at density 2.0 that is about 227 px.
        final int size = (DensityUtil.dip2px(mConfig.appContext, 253.0f) - DensityUtil.dip2px(mConfig.appContext, 6.66f) * 4) / 2;
        mGridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // One cell per quarter turn; position maps directly to the rotation step.
                return 4;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates a fresh layout and image view on every call and ignores convertView,
                // which is enough for a fixed four items.
                View v = LayoutInflater.from(getContext()).inflate(R.layout.dlg_layout_main, null);
                ImageView iv = new ImageView(mConfig.appContext);
                iv.setScaleType(ScaleType.MATRIX);
                RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.add_image_rl);
                LayoutParams pam = new LayoutParams(size, size);
                // Positions 2 and 3 form the second row, so only they get a top gap.
                if (position > 1) {
                    pam.topMargin = DensityUtil.dip2px(mConfig.appContext, 6.66f);
                }
                rl.addView(iv, pam);
                
                float scx = (float)size / mBmp.getWidth();
                float scy = (float)size / mBmp.getHeight();
                // The larger ratio makes the bitmap cover the square cell. A 480×360 bitmap in a
                // 227 px cell uses 0.631, and the overflow is clipped by the view. Because the
                // cell is square, this still covers it after a 90-degree turn.
                float sc = scx > scy ? scx : scy;
                Matrix mat = new Matrix();
                // The order matters: the bitmap's centre is moved to the origin, rotated, scaled
                // and possibly mirrored about that centre, and only then moved to the cell centre.
                mat.postTranslate(-mBmp.getWidth()/2.0f, -mBmp.getHeight()/2.0f);
                mat.postRotate(position*90);
                mat.postScale(sc, sc);
                if (mConfig.cameraId == CameraInfo.CAMERA_FACING_FRONT)
                {
                    // Mirrors front-camera previews so each copy matches the mirrored image the
                    // user saw while shooting.
                    mat.postScale(-1.0f, 1.0f);
                }
                mat.postTranslate(size/2.0f, size/2.0f);
                iv.setImageMatrix(mat);
                iv.setImageBitmap(mBmp);
                return v;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        ToastUtil.showToast(mConfig.appContext, 1, R.string.set_camera_success);
        // Grid position becomes degrees: 0, 90, 180 or 270.
        int ori = 90*pos;
        mConfig.setPictureCorrect(ori);
        
        Map<String, String> event_args = new HashMap<String,String>();
        String device = Build.MODEL;
        // The event key is the device model with spaces turned into underscores, followed by _Back
        // or _Front and then _Picture. For example, a model "A B" on the back camera gives
        // "A_B_Back_Picture".
        device = device.replace(' ', '_');
        if (mConfig.cameraId == CameraInfo.CAMERA_FACING_BACK)
        {
            device = device + "_Back";
        }
        else
        {
            device = device + "_Front";
        }
        // Logs the value read back from the config rather than ori, so the event records whatever
        // setPictureCorrect stored.
        event_args.put(device + "_Picture", String.valueOf(mConfig.getPictureCorrect()));
        // 采集用户在"照片需要摆正"的设置操作
        MobclickAgent.onEvent(getContext(), "OrientationCorrection", event_args);
        dismiss();
    }
}
