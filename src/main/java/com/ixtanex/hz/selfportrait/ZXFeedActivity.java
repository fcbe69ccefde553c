/*
 * Shows up to eight list rows, each filled from a one-ad request made through the ZXFFeedUtils
 * manager. onCreate binds a row container, image and title view for each slot, initialises the
 * manager and installs advanceListener. It then maps each image to its slot id and requests one ad
 * per slot. When a request succeeds, the listener reveals the matching row, shows the title and
 * attaches a touch handler that reports the press and release points back to the manager. finish()
 * releases the manager's resources before the activity closes, and the back control goes through
 * that same path.
 */
package com.ixtanex.hz.selfportrait;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.zxffed.ZXFFeedUtils;

public class ZXFeedActivity extends BaseActivity{

	/**
	 * Slot views come in eight parallel groups: mRlN is the row container, mIvN the image handed
	 * to the manager and mTvN the title, and N matches RECOMMED_ITEM_POS_N.
	 */
	private ImageView mIv1;
	private ImageView mIv2;
	private ImageView mIv3;
	private ImageView mIv4;
	private ImageView mIv5;
	private ImageView mIv6;
	private ImageView mIv7;
	private ImageView mIv8;
	private RelativeLayout mRl1;
	private RelativeLayout mRl2;
	private RelativeLayout mRl3;
	private RelativeLayout mRl4;
	private RelativeLayout mRl5;
	private RelativeLayout mRl6;
	private RelativeLayout mRl7;
	private RelativeLayout mRl8;
	/**
	 * Taken from the static getInstance() accessor when the activity object is constructed, so it
	 * is already set when onCreate uses it.
	 */
	private ZXFFeedUtils advertiseManager = ZXFFeedUtils.getInstance();
	private TextView mTv1;
	private TextView mTv2;
	private TextView mTv3;
	private TextView mTv4;
	private TextView mTv5;
	private TextView mTv6;
	private TextView mTv7;
	private TextView mTv8;
	
    /**
     * Views must be looked up right after setContentView and before the manager receives them,
     * because addAdViewMap and the requests below take the ImageView references, which are null
     * until findViewById runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.youdao_activity);
        // The back control calls finish(), so it passes through the override below that releases
        // the manager's resources.
        findViewById(R.id.youdao_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZXFeedActivity.this.finish();
			}
		});
        mRl1 = (RelativeLayout) findViewById(R.id.list_item_rl1);
        mRl2 = (RelativeLayout) findViewById(R.id.list_item_rl2);
        mRl3 = (RelativeLayout) findViewById(R.id.list_item_rl3);
        mRl4 = (RelativeLayout) findViewById(R.id.list_item_rl4);
        mRl5 = (RelativeLayout) findViewById(R.id.list_item_rl5);
        mRl6 = (RelativeLayout) findViewById(R.id.list_item_rl6);
        mRl7 = (RelativeLayout) findViewById(R.id.list_item_rl7);
        mRl8 = (RelativeLayout) findViewById(R.id.list_item_rl8);
        
		mIv1 = (ImageView) findViewById(R.id.item_image1);
		mIv2 = (ImageView) findViewById(R.id.item_image2);
		mIv3 = (ImageView) findViewById(R.id.item_image3);
		mIv4 = (ImageView) findViewById(R.id.item_image4);
		mIv5 = (ImageView) findViewById(R.id.item_image5);
		mIv6 = (ImageView) findViewById(R.id.item_image6);
		mIv7 = (ImageView) findViewById(R.id.item_image7);
		mIv8 = (ImageView) findViewById(R.id.item_image8);
	
		mTv1 = (TextView) findViewById(R.id.item_txt1);
		mTv2 = (TextView) findViewById(R.id.item_txt2);
		mTv3 = (TextView) findViewById(R.id.item_txt3);
		mTv4 = (TextView) findViewById(R.id.item_txt4);
		mTv5 = (TextView) findViewById(R.id.item_txt5);
		mTv6 = (TextView) findViewById(R.id.item_txt6);
		mTv7 = (TextView) findViewById(R.id.item_txt7);
		mTv8 = (TextView) findViewById(R.id.item_txt8);
		
		// SDK initialisation and the listener come first, so no slot is mapped or requested until
		// advanceListener is installed; the eight requests then go out in slot order 1 to 8.
		advertiseManager.initRecommedSdk();
        advertiseManager.setListener(this, advanceListener);
        // ad view ids RECOMMED_ITEM_POS_1..8 map to the eight list slots
    	advertiseManager.addAdViewMap(ZXFFeedUtils.RECOMMED_ITEM_POS_1, mIv1);
    	advertiseManager.addAdViewMap(ZXFFeedUtils.RECOMMED_ITEM_POS_2, mIv2);
    	advertiseManager.addAdViewMap(ZXFFeedUtils.RECOMMED_ITEM_POS_3, mIv3);
    	advertiseManager.addAdViewMap(ZXFFeedUtils.RECOMMED_ITEM_POS_4, mIv4);
    	advertiseManager.addAdViewMap(ZXFFeedUtils.RECOMMED_ITEM_POS_5, mIv5);
    	advertiseManager.addAdViewMap(ZXFFeedUtils.RECOMMED_ITEM_POS_6, mIv6);
    	advertiseManager.addAdViewMap(ZXFFeedUtils.RECOMMED_ITEM_POS_7, mIv7);
    	advertiseManager.addAdViewMap(ZXFFeedUtils.RECOMMED_ITEM_POS_8, mIv8);
        // Each request repeats the slot id and image already mapped above; only the success
        // callback changes a row's visibility.
        advertiseManager.requestForYoudaoOneAdvertise(ZXFFeedUtils.RECOMMED_ITEM_POS_1, mIv1);
        advertiseManager.requestForYoudaoOneAdvertise(ZXFFeedUtils.RECOMMED_ITEM_POS_2, mIv2);
        advertiseManager.requestForYoudaoOneAdvertise(ZXFFeedUtils.RECOMMED_ITEM_POS_3, mIv3);
        advertiseManager.requestForYoudaoOneAdvertise(ZXFFeedUtils.RECOMMED_ITEM_POS_4, mIv4);
        advertiseManager.requestForYoudaoOneAdvertise(ZXFFeedUtils.RECOMMED_ITEM_POS_5, mIv5);
        advertiseManager.requestForYoudaoOneAdvertise(ZXFFeedUtils.RECOMMED_ITEM_POS_6, mIv6);
        advertiseManager.requestForYoudaoOneAdvertise(ZXFFeedUtils.RECOMMED_ITEM_POS_7, mIv7);
        advertiseManager.requestForYoudaoOneAdvertise(ZXFFeedUtils.RECOMMED_ITEM_POS_8, mIv8);
    }
    
    /**
     * recycleRes runs before super.finish(), so the manager is cleared on each explicit finish
     * call, including the one from the back control.
     */
    @Override
    public void finish() { 
    	advertiseManager.recycleRes();
    	super.finish();
    }
    
	
    /**
     * Listener handed to setListener in onCreate; as a field initialiser it is built when the
     * activity object is constructed, so it is non-null by the time onCreate passes it.
     */
    private ZXFFeedUtils.requestOneAdvertiseListener advanceListener = new ZXFFeedUtils.requestOneAdvertiseListener() {
		
		@Override
		public void onAdvertiseGetSucceed(final int viewId, Bitmap bitmap, final String title, String text) {
			switch (viewId) {
			// A success for RECOMMED_ITEM_POS_3, for example, makes mRl3 visible and writes the
			// title to mTv3, leaving the other rows as they were.
			case ZXFFeedUtils.RECOMMED_ITEM_POS_1:
				mRl1.setVisibility(View.VISIBLE);
				mTv1.setText(title);
				// A repeat success for the same slot replaces the previous touch listener along
				// with its stored points.
				mRl1.setOnTouchListener(new View.OnTouchListener() {
					// point[0] holds the press position and point[1] the release position, both in
					// the row's own coordinates from getX()/getY(); each listener owns its array,
					// so rows never share points.
					Point[] point = new Point[2];

					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction(); 
						if (action == MotionEvent.ACTION_DOWN){ 
							point[0] = new Point();  
							point[0].x = (int) event.getX();  
							point[0].y = (int) event.getY();  
						}else if (action == MotionEvent.ACTION_UP) { 
							point[1] = new Point();  
							point[1].x = (int) event.getX();  
							point[1].y = (int) event.getY();  
							// Only a release reports a click, passing both points; for example, a
							// press at (12, 40) and a release at (15, 42) give point = {(12,40),
							// (15,42)}. Moves and cancels send nothing.
							advertiseManager.handleAdvertiseClick(viewId, point);
						}
						// Returning true for ACTION_DOWN is what makes Android deliver the later
						// ACTION_UP to this listener; without it point[1] would never be filled
						// and no click would be reported.
						return true;
					}
				});
				break;
			case ZXFFeedUtils.RECOMMED_ITEM_POS_2:
				mRl2.setVisibility(View.VISIBLE);
				mTv2.setText(title);
				// Slots 2 to 8 repeat the slot 1 handling with their own row, title and a fresh
				// point array.
				mRl2.setOnTouchListener(new View.OnTouchListener() {
					Point[] point = new Point[2];

					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction(); 
						if (action == MotionEvent.ACTION_DOWN){ 
							point[0] = new Point();  
							point[0].x = (int) event.getX();  
							point[0].y = (int) event.getY();  
						}else if (action == MotionEvent.ACTION_UP) { 
							point[1] = new Point();  
							point[1].x = (int) event.getX();  
							point[1].y = (int) event.getY();  
							advertiseManager.handleAdvertiseClick(viewId, point);
						}
						return true;
					}
				});
				break;
			case ZXFFeedUtils.RECOMMED_ITEM_POS_3:
				mRl3.setVisibility(View.VISIBLE);
				mTv3.setText(title);
				mRl3.setOnTouchListener(new View.OnTouchListener() {
					Point[] point = new Point[2];

					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction(); 
						if (action == MotionEvent.ACTION_DOWN){ 
							point[0] = new Point();  
							point[0].x = (int) event.getX();  
							point[0].y = (int) event.getY();  
						}else if (action == MotionEvent.ACTION_UP) { 
							point[1] = new Point();  
							point[1].x = (int) event.getX();  
							point[1].y = (int) event.getY();  
							advertiseManager.handleAdvertiseClick(viewId, point);
						}
						return true;
					}
				});
				break;
			case ZXFFeedUtils.RECOMMED_ITEM_POS_4:
				mRl4.setVisibility(View.VISIBLE);
				mTv4.setText(title);
				mRl4.setOnTouchListener(new View.OnTouchListener() {
					Point[] point = new Point[2];

					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction(); 
						if (action == MotionEvent.ACTION_DOWN){ 
							point[0] = new Point();  
							point[0].x = (int) event.getX();  
							point[0].y = (int) event.getY();  
						}else if (action == MotionEvent.ACTION_UP) { 
							point[1] = new Point();  
							point[1].x = (int) event.getX();  
							point[1].y = (int) event.getY();  
							advertiseManager.handleAdvertiseClick(viewId, point);
						}
						return true;
					}
				});
				break;
			case ZXFFeedUtils.RECOMMED_ITEM_POS_5:
				mRl5.setVisibility(View.VISIBLE);
				mTv5.setText(title);
				mRl5.setOnTouchListener(new View.OnTouchListener() {
					Point[] point = new Point[2];

					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction(); 
						if (action == MotionEvent.ACTION_DOWN){ 
							point[0] = new Point();  
							point[0].x = (int) event.getX();  
							point[0].y = (int) event.getY();  
						}else if (action == MotionEvent.ACTION_UP) { 
							point[1] = new Point();  
							point[1].x = (int) event.getX();  
							point[1].y = (int) event.getY();  
							advertiseManager.handleAdvertiseClick(viewId, point);
						}
						return true;
					}
				});
				break;
			case ZXFFeedUtils.RECOMMED_ITEM_POS_6:
				mRl6.setVisibility(View.VISIBLE);
				mTv6.setText(title);
				mRl6.setOnTouchListener(new View.OnTouchListener() {
					Point[] point = new Point[2];

					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction(); 
						if (action == MotionEvent.ACTION_DOWN){ 
							point[0] = new Point();  
							point[0].x = (int) event.getX();  
							point[0].y = (int) event.getY();  
						}else if (action == MotionEvent.ACTION_UP) { 
							point[1] = new Point();  
							point[1].x = (int) event.getX();  
							point[1].y = (int) event.getY();  
							advertiseManager.handleAdvertiseClick(viewId, point);
						}
						return true;
					}
				});
				break;
			case ZXFFeedUtils.RECOMMED_ITEM_POS_7:
				mRl7.setVisibility(View.VISIBLE);
				mTv7.setText(title);
				mRl7.setOnTouchListener(new View.OnTouchListener() {
					Point[] point = new Point[2];

					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction(); 
						if (action == MotionEvent.ACTION_DOWN){ 
							point[0] = new Point();  
							point[0].x = (int) event.getX();  
							point[0].y = (int) event.getY();  
						}else if (action == MotionEvent.ACTION_UP) { 
							point[1] = new Point();  
							point[1].x = (int) event.getX();  
							point[1].y = (int) event.getY();  
							advertiseManager.handleAdvertiseClick(viewId, point);
						}
						return true;
					}
				});
				break;
			case ZXFFeedUtils.RECOMMED_ITEM_POS_8:
				mRl8.setVisibility(View.VISIBLE);
				mTv8.setText(title);
				mRl8.setOnTouchListener(new View.OnTouchListener() {
					Point[] point = new Point[2];

					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction(); 
						if (action == MotionEvent.ACTION_DOWN){ 
							point[0] = new Point();  
							point[0].x = (int) event.getX();  
							point[0].y = (int) event.getY();  
						}else if (action == MotionEvent.ACTION_UP) { 
							point[1] = new Point();  
							point[1].x = (int) event.getX();  
							point[1].y = (int) event.getY();  
							advertiseManager.handleAdvertiseClick(viewId, point);
						}
						return true;
					}
				});
				break;
			
			// Ids other than the eight slot constants are ignored.
			default:
				break;
			}
		}
		
		// A failed request leaves its row as it was, and nothing is retried here.
		@Override
		public void onAdvertiseGetFailed(int viewId) {
		}
	};
}
