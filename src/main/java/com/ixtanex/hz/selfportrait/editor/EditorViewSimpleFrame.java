/*
 * Applies a decorative frame to the photo by re-rendering it from an unframed copy taken when the
 * panel opens. A strip shows a download tile that opens the material category screen, followed by
 * one tile per enabled frame from a fresh adapter. Tapping a frame tile runs a frame filter over
 * the saved original and loads the result into the engine. Before/after mode swaps the display for
 * an image view that shows the original. Save keeps the framed result and releases the copy. Back
 * reloads the original into the engine. Resuming rebuilds the strip so newly downloaded frames
 * appear.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.material.LocalCategory;
import com.ixtanex.hz.selfportrait.material.MaterialCategoryActivity;
import com.ixtanex.hz.selfportrait.util.DensityUtil;

public class EditorViewSimpleFrame extends EditorViewBase implements View.OnClickListener
{
  private LinearLayout mFrames = null;
  private ResourceAdapter mAdapter = null;
  /**
   * The unframed image as it was on entry; every frame is rendered from it, so picking frames one
   * after another never stacks them, and back restores it.
   */
  private Bitmap mBmpOriginal = null;
  private ImageView mViewCompare = null;
  
  private TextView nullFrameTxt = null;

  private View mSelectedView = null;

  public EditorViewSimpleFrame(Context context)
  {
    super(context);
    initControls();
  }

  public EditorViewSimpleFrame(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initControls();
  }

  private void initControls()
  {
    setTitle(R.string.edt_lbl_frame);
    inflate(getContext(), R.layout.editor_panel_roundframe_bottom, mPanelBottom);
    mFrames = (LinearLayout) findViewById(R.id.frame_thumb_list);
    nullFrameTxt = (TextView) findViewById(R.id.null_msg_txt);
    mViewCompare = new ImageView(mConfig.appContext);
    // Taken before any frame is applied, as a mutable ARGB_8888 copy, so later engine changes do
    // not touch it.
    mBmpOriginal = mEngine.getEditBitmap().getBitmap().copy(Bitmap.Config.ARGB_8888, true);
    mViewCompare.setImageBitmap(mBmpOriginal);
    mViewCompare.setScaleType(ImageView.ScaleType.FIT_CENTER);
    mViewCompare.setVisibility(View.INVISIBLE);
    // -1, -1 means MATCH_PARENT for both width and height; the before/after button and label are
    // raised afterwards so this full-size view does not cover them.
    mPanelDisplay.addView(mViewCompare, -1, -1);
    mBtnBeforAfter.bringToFront();
    mTxtBeforAfter.bringToFront();
    bindAdapter();
  }

  @Override
  protected void setOriginal(boolean bOrig)
  {
    if(bOrig)
    {
      // Hides the framed display and shows the saved original; the else branch restores the framed
      // view.
      mDispView.setVisibility(View.INVISIBLE);
      mViewCompare.setVisibility(View.VISIBLE);
    }
    else
    {
      mDispView.setVisibility(View.VISIBLE);
      mViewCompare.setVisibility(View.INVISIBLE);
    }
    super.setOriginal(bOrig);
  }
  
  private void bindAdapter()
  {
    // A new adapter is created on every bind, which runs both at construction and on each resume.
    mAdapter = new SimpleFrameAdapter(getContext(),true);
    mFrames.removeAllViews();
    Bitmap selectedFrame = mEngine.getFrame();
    // First tile opens the material download page
    View v = LayoutInflater.from(getContext()).inflate(com.ixtanex.hz.selfportrait.R.layout.editor_item_frame, null);
    FrameLayout mFrameLayout = ((FrameLayout) v.findViewById(R.id.editor_frame_bg));
    mFrameLayout.setBackgroundResource(R.drawable.download_normal114);
    ImageView mImageView = ((ImageView) v.findViewById(R.id.editor_frame_img));
    TextView mTextView = ((TextView) v.findViewById(R.id.editor_frame_lable));
    mTextView.setText(getResources().getText(R.string.res_down_more));
    ImageView imageNew = (ImageView) v.findViewById(R.id.filter_new_icon);
    mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    mImageView.setImageResource(R.drawable.download_normal100);
    imageNew.setImageResource(R.drawable.down_free);
    imageNew.setVisibility(View.VISIBLE);
    v.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0)
      {
        LocalCategory cate = new LocalCategory(mConfig.appContext, "", "herCamera-resource-material-frame-center",
            "");
        Intent intent = new Intent(getContext(), MaterialCategoryActivity.class);
        // NEW_TASK lets startActivity work even when the view's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // slug_index 1 and the frame category are passed to the material screen.
        intent.putExtra("slug_index", 1);
        intent.putExtra("slug", cate);
        getContext().startActivity(intent);
      }
    });
    // Tiles are 75dp wide, narrowed to 65dp when the configured screen width is 480 or less; one
    // params object is shared by every tile.
    int screenW = DensityUtil.dip2px(getContext(), 75.0F);
    if (mConfig.getScreenW() <= 480)
    {
      screenW = DensityUtil.dip2px(getContext(), 65.0F);
    }
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenW, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    mFrames.addView(v, params);
    for (int i = 0; i < mAdapter.getCount(); i++)
    {
      if (mAdapter.isEnable(i))
      {
        v = mAdapter.getView(i, null, mFrames);
        mFrames.addView(v,params);
        v.setOnClickListener(this);
        Object frame = mAdapter.getItem(i);
        // Reference comparison against the engine's current frame decides which tile starts
        // highlighted.
        if (selectedFrame == frame)
        {
          mAdapter.select(i);
          select(v);
        }
      }
    }
  }

  private void select(View v)
  {
    if (mSelectedView != null)
    {
      mSelectedView.setSelected(false);
    }
    mSelectedView = v;
    mSelectedView.setSelected(true);
  }

  @Override
  public void onClick(View v)
  {
    int index = (Integer) v.getTag();
    // The tag is the adapter index of the tile, and the adapter maps it to the directory the
    // filter loads its frame from.
    String dir = mAdapter.getDir(index);
    SimpleFrameFilter filter = new SimpleFrameFilter(mConfig.appContext,dir, true);
    filter.setInputBitmap(mBmpOriginal);
    mEngine.loadImage(filter.generateOutputBitmap());
    mDispView.invalidate();
    // The filter is recycled only after its output has been loaded into the engine.
    filter.recycle();
    select(v);
    mAdapter.select(index);
  }
  
  @Override
  public boolean isModified()
  {
    // Counts as modified once any tile is highlighted, either by a tap or by a match during
    // binding.
    return mSelectedView != null;
  }

  @Override
  public void onSave()
  {
    // Saving keeps whatever frame the engine now shows and only frees the original copy and the
    // adapter.
    if (mBmpOriginal != null)
    {
      mBmpOriginal.recycle();
      mBmpOriginal = null;
    }
    if (mAdapter != null)
    {
      mAdapter.onDestroy();
    }
  }

  @Override
  public boolean onBackPressed()
  {
    if (mBmpOriginal != null)
    {
      // Loading the original back discards any frame applied while the panel was open.
      mEngine.loadImage(mBmpOriginal);
    }
    if (mAdapter != null)
    {
      mAdapter.onDestroy();
    }
    return super.onBackPressed();
  }

  @Override
  public void onResume()
  {
    // Rebinding first picks up frames downloaded through the material screen before the base
    // resume runs.
    bindAdapter();
    super.onResume();
  }
}
