/*
 * Wraps a native makeup library that is loaded on first use of the class; its static synchronized
 * natives run one call at a time. Init_Lib and UnInit_Lib toggle a flag around native setup and
 * teardown. The StyleInfo overload turns a feature list into parameter and processing calls.
 */
package com.ixtanex.hz.selfportrait.makeup.engine;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

public class MakeupEngine {

	static {
		System.loadLibrary("makeupengine");
	}
	public static final int Max_FaceNum = 1;
	public static final int MAX_DEBLEMISH_AREA = 100;
	
	private static synchronized native void Init();
	private static synchronized native void UnInit();
	public static synchronized native void ResetParameter();
	public static synchronized native int SetParameter(FeatureInfo feaInfo);
	public static synchronized native int TakeEffect(Bitmap bm);
	public static synchronized native int ManageImgae(Bitmap bm, FeatureInfo feaInfo);
	public static synchronized native void ReplaceImage(Bitmap bm, int[] faceID, Rect [] faceRect, Point [] leftEye,
			Point [] rightEye, int []  faceAngleY, int [] faceAngleP, boolean flip);
	
	/**
	 * Guards Init and UnInit so that repeated calls to either wrapper do nothing.
	 */
	static boolean bInitial = false;
	public static void Init_Lib() {
		if (!bInitial) {
			Init();
			bInitial = true;
		}
	}
	public static void UnInit_Lib() {
		if (bInitial) {
			UnInit();
			bInitial = false;
		}
	}
	public static int ManageImgae(Bitmap bitmap, StyleInfo st_info){
		int output = 0;
		ResetParameter();
		
		// An empty list leaves the image untouched and returns 0. With three features, items 0 and
		// 1 go to SetParameter and item 2 goes to the native ManageImgae, whose result is
		// returned.
		if(st_info.mFeaturelist.size()>=1){
			// all features but the last are set as parameters; the last one is applied
			for(int i=0; i<st_info.mFeaturelist.size()-1; i++){
				SetParameter(st_info.mFeaturelist.get(i));
			}
			output = ManageImgae(bitmap, st_info.mFeaturelist.get(st_info.mFeaturelist.size()-1));
		}
		return output;
	}
}
