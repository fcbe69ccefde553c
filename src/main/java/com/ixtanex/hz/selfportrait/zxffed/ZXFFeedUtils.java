/*
 * Runs native feed ads for app views through one shared instance. Each view ID maps to an ad slot
 * string and an ImageView is bound to that slot. A request for the view ID fetches the slot's ad,
 * loads its image with Glide into the bound view and reports the outcome to one request listener.
 * Loaded ads are kept per view ID so later clicks can be forwarded to them. setListener and
 * addAdViewMap must run before a request, because the callbacks use the stored activity, listener
 * and view.
 */
package com.ixtanex.hz.selfportrait.zxffed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixtanex.hz.selfportrait.AppConfig;
import com.belroto.utils.comm.IADWalkListener;
import com.belroto.utils.comm.ZXFAD;
import com.belroto.utils.comm.feeds.ZXFFeeds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZXFFeedUtils {
	/**
	 * View IDs used as keys of youdaoViewIdMap; these three are registered when the instance is
	 * built.
	 */
	public static final int Line_3_P_1 = 2233;
	public static final int Line_3_P_2 = 22243;
	public static final int SettingItemIcon = 265475;
	
	/**
	 * Consecutive view IDs 28532 to 28539, mapped to slots only after initRecommedSdk has run.
	 */
	public static final int RECOMMED_ITEM_POS_1 = 28532;
	public static final int RECOMMED_ITEM_POS_2 = 28533;
	public static final int RECOMMED_ITEM_POS_3 = 28534;
	public static final int RECOMMED_ITEM_POS_4 = 28535;
	public static final int RECOMMED_ITEM_POS_5 = 28536;
	public static final int RECOMMED_ITEM_POS_6 = 28537;
	public static final int RECOMMED_ITEM_POS_7 = 28538;
	public static final int RECOMMED_ITEM_POS_8 = 28539;
	
	public Activity mContext = null;
	
	/**
	 * Every slot passed to requestForYoudaoAd, appended on each call so a slot can appear more
	 * than once; recycleRes walks this list.
	 */
	private static List<String> adIdList = new ArrayList<String>(); 
	
	private static ZXFFeedUtils manager = null;
	
	private final static String TAG = "ZXFFeedUtils";
	
	public Map<Integer, String> youdaoViewIdMap = new HashMap<Integer,String>();
	/**
	 * Ad whose image loaded last for each view ID; handleAdvertiseClick reads it.
	 */
	private Map<Integer, ZXFAD> youdaoResponseMap = new HashMap<Integer,ZXFAD>();
	/**
	 * Only RESPONSE_TYPE_ZXFFEED is ever stored here; a missing entry means no loaded ad.
	 */
	private Map<Integer, Integer> advertiseResponseType = new HashMap<Integer, Integer>();
	private Map<String, ImageView> mViewMap = new HashMap<String, ImageView>();
	private Map<String, Integer> mViewIdMap = new HashMap<String, Integer>();
	private Map<String, String> mUrlMap = new HashMap<String, String>();
	
	/**
	 * Latest feeds object and listener per slot, kept so that a repeat request or recycleRes can
	 * detach the old listener.
	 */
	public static Map<String,ZXFFeeds> zxfFeedNativeMap = new HashMap<String,ZXFFeeds>();
	public static Map<String, IADWalkListener> iadWalkNativeMap = new HashMap<String, IADWalkListener>();
	
	private ZXFFeedUtils(){
		initZXFFeed();
	}
	
	public static ZXFFeedUtils getInstance(){
    	if(manager == null){
    		manager = new ZXFFeedUtils();
    	}
    	return manager;
    }
	
	public requestOneAdvertiseListener mRequestListener = null;
	
	/**
	 * The activity runs the callbacks on the UI thread and serves as Glide's context; each call
	 * replaces both values rather than adding to them.
	 */
	public void setListener(Activity context, requestOneAdvertiseListener listener){
		mContext = context;
		mRequestListener = listener;
	}
	
	public interface requestOneAdvertiseListener {
    	public void onAdvertiseGetSucceed(int viewID, Bitmap bitmap, String adTitle, String adDesc);
    	public void onAdvertiseGetFailed(int viewID);
    }
	
	private static final int RESPONSE_TYPE_ZXFFEED = 1;
	
	private void initZXFFeed(){
		
		mViewMap.clear();
		
		youdaoViewIdMap.put(Line_3_P_1, "gdtcmxjys503073");
		youdaoViewIdMap.put(Line_3_P_2, "hdcmxjtb003");
		youdaoViewIdMap.put(SettingItemIcon, "gdtcmxjys403033");	
	}
	
	public void initRecommedSdk() {
		youdaoViewIdMap.put(RECOMMED_ITEM_POS_1, "gdtcmxjys502003");
		youdaoViewIdMap.put(RECOMMED_ITEM_POS_2, "gdtcmxjys904003");
		youdaoViewIdMap.put(RECOMMED_ITEM_POS_3, "gdtcmxjys505023");

		youdaoViewIdMap.put(RECOMMED_ITEM_POS_4, "gdtcmxjys807043");

		youdaoViewIdMap.put(RECOMMED_ITEM_POS_5, "gdtcmxjys209073");

		youdaoViewIdMap.put(RECOMMED_ITEM_POS_6, "gdtcmxjys7000335");
		
		youdaoViewIdMap.put(RECOMMED_ITEM_POS_7, "gdtcmxjys401033");
		
		youdaoViewIdMap.put(RECOMMED_ITEM_POS_8, "gdtcmxjys403013");
		

	}
	
	/**
	 * A view ID with no slot is logged and ignored, leaving no view bound for that slot.
	 */
	public void addAdViewMap(int viewId, ImageView view){
		String adId = youdaoViewIdMap.get(viewId);
		
		if(adId == null || adId == ""){
			// AD ID dismatch 
			Log.e("ZXFFeedUtils", "youdao AD ID dismatch viewID");
			return;
		}
		mViewMap.put(adId, view);
		mViewIdMap.put(adId, viewId);
	}
	
	/**
	 * Detaches the listener of any earlier request for the same slot, then creates a feeds object
	 * for the slot under the "mid" key, registers the new listener, starts the request and records
	 * all three; it returns true on every path.
	 */
	public boolean requestForYoudaoAd(String AdID, IADWalkListener netReturnListener) {
		
		Log.e("AdDebug", "====Request=====");
		
		ZXFFeeds lastfeeds = zxfFeedNativeMap.get(AdID);
		IADWalkListener iadWalkLisener = iadWalkNativeMap.get(AdID);
		if(lastfeeds!=null && iadWalkLisener!=null){
			lastfeeds.removeAdListener(iadWalkLisener);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mid", AdID);
		
		ZXFFeeds feeds = new ZXFFeeds(params);
		feeds.registAdListener(netReturnListener);
		feeds.requestFeeds(params);
		
		adIdList.add(AdID);
		zxfFeedNativeMap.put(AdID, feeds);
		
		iadWalkNativeMap.put(AdID, netReturnListener);			
		
		return true;
	}
	
	/**
	 * Requests the ad mapped to the given view ID, loads its image into the
	 * registered view and reports the result to the request listener.
	 * @param viewId 		View ID for caller's callback function
	 */
	public void requestForYoudaoOneAdvertise(final int viewId, ImageView view) {
		
		String adId = youdaoViewIdMap.get(viewId);
		
		if(adId == null || adId == ""){
			// AD ID dismatch 
			Log.e("ZXFFeedUtils", "youdao AD ID dismatch viewID");
		}
		
		
		// Result path: ZXFFeedWalkListener filters the ad list, onResultSuccess saves the image
		// URL and loads it on the UI thread, and the Glide listener reports exposure, records the
		// ad by view ID and informs mRequestListener.
		requestForYoudaoAd(adId, new ZXFFeedWalkListener(adId, new CustomWalkListener() {
			
			@Override
			public void onResultSuccess(final String adId, final ZXFAD fad) {
				
				mUrlMap.put(adId, fad.getImageUrl());
				
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Glide.with(mContext).load(mUrlMap.get(adId)).
							listener(new GlideCustomRequestListener(fad, new GlideCustomListener() {
								@Override
								public void onResourceReady(ZXFAD zxfad) {
									try {
										zxfad.exposureAdOpen(mViewMap.get(adId));
										youdaoResponseMap.put(mViewIdMap.get(adId), zxfad);
										advertiseResponseType.put(mViewIdMap.get(adId), RESPONSE_TYPE_ZXFFEED);
										Log.e("AdDebug", "glide success======");
										// The bitmap is null because Glide has already drawn the
										// image into the view.
										mRequestListener.onAdvertiseGetSucceed(mViewIdMap.get(adId), null, zxfad.getTitle(), zxfad.getDescription());
									} catch (Exception e) {}
								}
								
								@Override
								public void onException() {
									try {
										Log.e("AdDebug", "glide fail======");
										mRequestListener.onAdvertiseGetFailed(mViewIdMap.get(adId));
									} catch (Exception e2) {}
									
								}
							})).into(mViewMap.get(adId));
							
						} catch (Exception e) {
							// no view to load the image into: the slot's ad has failed
							mRequestListener.onAdvertiseGetFailed(viewId);
						}
					}
				});
				
			}
			
			@Override
			public void onResultFail(final String adId) {
				
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							mRequestListener.onAdvertiseGetFailed(mViewIdMap.get(adId));
						} catch (Exception e) {
							
						}
					}
				});
				
			}
		}));
	
	}
	
	public void handleAdvertiseClick(final int viewId, Point[] points) {
		Integer type = advertiseResponseType.get(viewId);
		// A null type maps to -1 and the default branch, so clicks on views without a loaded ad do
		// nothing; for example, once view 2233 has loaded its ad, type 1 forwards the click points
		// to that ad.
		switch(type != null ? type : -1) {
		case RESPONSE_TYPE_ZXFFEED:
			ZXFAD zxfad = youdaoResponseMap.get(viewId);
			if(zxfad != null){
				try {
					zxfad.onClick(points);
				} catch (Exception e) {
					Log.e(TAG, "YOUDAO DIALOG ERROR");
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Detaches each recorded listener from its feeds object, empties the static maps and the slot
	 * list, then has AppConfig clear its ad map; view bindings and loaded ads are kept.
	 */
	public void recycleRes(){
		for (String adID : adIdList) {
			if (!TextUtils.isEmpty(adID)) {
				ZXFFeeds feeds = zxfFeedNativeMap.get(adID);
				IADWalkListener iadWalkLisener = iadWalkNativeMap.get(adID);
				if(feeds != null && iadWalkLisener != null){
					feeds.removeAdListener(iadWalkLisener);
				}
			}
		}
		zxfFeedNativeMap.clear();
		iadWalkNativeMap.clear();
		adIdList.clear();
		Log.e("AdDebug", "clear***********");
		AppConfig.getInstance().clearAdMap();
	}
	
	public void destoryRes(){
		recycleRes();
		// After this, clicks do nothing until new ads load, and views must be bound again through
		// addAdViewMap before images can be shown.
		youdaoResponseMap.clear();
		advertiseResponseType.clear();	
		mViewMap.clear();
		mViewIdMap.clear();
	}
}
