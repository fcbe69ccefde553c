/*
 * Wraps a native makeup engine behind static calls that share one face record. The face comes
 * either from two detectors run on a bitmap (detectFace) or from three points given by hand
 * (setFace); either way it is stored in mFaces. load() then passes the first face to the engine,
 * or the whole image when there is none, and records the outcome in mbFaceDetected. The setters
 * queue feature intensities, eye and face trimming only when load found a face, and takeEffect
 * renders into an output bitmap. The expected order is initialize, detectFace or setFace, load,
 * setters, takeEffect, then uninitialize.
 */
package com.ixtanex.makeupsdk;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.ixtanex.hz.selfportrait.detect.FaceDetect;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.detect.FacialMarksTrack;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.StyleInfo;

public class Makeup {
	private final static int MAKEUP_LEVEL1 = 1;
	private final static int MAKEUP_LEVEL2 = 2;
	private final static int MAKEUP_LEVEL3 = 3;
	private final static int MAKEUP_LEVEL4 = 4;
	private final static int MAKEUP_LEVEL5 = 5;
	
	/**
	 * Written only by load; it gates setEnlargeEye and setTrimFace and flips the flag passed to
	 * the engine in doMakeup.
	 */
	private static boolean mbFaceDetected = false;
	/**
	 * Written by detectFace and setFace and read by load; only element 0 is ever used.
	 */
	private static FaceInfo[] mFaces = null;
	
	static{
		// Runs once when the class is first touched, so the native libraries are loaded before any
		// engine call below.
		System.loadLibrary("stlport_shared");
		System.loadLibrary("wfacialtrack");
		System.loadLibrary("self_portrait_jni");
	}
	
	private Makeup(){
		
	}
	
	public static void initialize(){
		MakeupEngine.Init_Lib();
	}
	
	public static boolean detectFace(Bitmap img){
		FaceDetect fd = new FaceDetect();
		fd.initialize();
		// The result may be null or empty; it is still handed to the landmark tracker below, which
		// fills in the same FaceInfo objects.
		mFaces = fd.dectectFeatures(img);
		fd.uninitialize();
		
		FacialMarksTrack md = new FacialMarksTrack();
		md.initialize();
		md.dectectFeatures(img, mFaces);
		md.uninitialize();
		
		// True only when at least one face was found.
		return(mFaces != null && mFaces.length > 0);
	}
	
	public static void setFace(Point lefteye, Point righteye, Point mouth){
		int eye1_x = lefteye.x;
		int eye1_y = lefteye.y;
		int eye2_x = righteye.x;
		int eye2_y = righteye.y;
		int mouth_x = mouth.x;
		int mouth_y = mouth.y;
		// Swaps the points so eye1 is the one with the smaller x, which keeps faceWidth below
		// positive whichever order the caller used.
		if(eye1_x > eye2_x){
			int x = eye1_x;
			int y = eye1_y;
			eye1_x = eye2_x;
			eye1_y = eye2_y;
			eye2_x = x;
			eye2_y = y;
		}
		
		FaceInfo face = new FaceInfo();
		
		// Worked example: eyes (100,200) and (200,200), mouth (150,300) give width 200, height
		// 200, left 50, top 200-45=155, so the face rect is (50,155,250,355).
		int faceWidth = 2*(eye2_x - eye1_x);
		int faceHeight = 2*(mouth_y - eye1_y);
		int faceLeft = eye1_x - faceWidth/4;
		int faceTop =  eye1_y - 9*faceHeight/40;		
		face.face = new Rect(faceLeft, faceTop, faceLeft+faceWidth, faceTop+faceHeight);
		
		// With that 200x200 face each eye box is 60x50 centred on its point, e.g. eye1
		// (70,175,130,225), and the mouth box is 100x50.
		int eyeWidth = 6*faceWidth/20;
		int eyeHeight = 5*faceHeight/20;
		int mouthWidth = 1*faceWidth/2;
		int mouthHeight = 1*faceHeight/4;
		face.eye1 = new Rect(eye1_x-eyeWidth/2, eye1_y-eyeHeight/2, eye1_x+eyeWidth/2, eye1_y+eyeHeight/2);
		face.eye2 = new Rect(eye2_x-eyeWidth/2, eye2_y-eyeHeight/2, eye2_x+eyeWidth/2, eye2_y+eyeHeight/2);
		face.mouth = new Rect(mouth_x-mouthWidth/2, mouth_y-mouthHeight/2, mouth_x+mouthWidth/2, mouth_y+mouthHeight/2);

		mFaces = new FaceInfo[]{face};
	}
	
	public static void load(Bitmap img){
		int[] face_num = new int[1];
		Rect[] face_rect = new Rect[1];
		Point[] eye_point = new Point[2];
		Point[] mouth_point = new Point[1];
		int[] marks = null;
		int[] eyeMarks = null;
		
		// Only the first face is sent to the engine; any further faces are ignored.
		if (mFaces != null && mFaces.length > 0) {
			face_num[0] = 1;
			
			face_rect[0] = mFaces[0].face;
			
			Rect eye1 = mFaces[0].eye1;
			eye_point[0] = new Point(eye1.centerX(), eye1.centerY());
			Rect eye2 = mFaces[0].eye2;
			eye_point[1] = new Point(eye2.centerX(), eye2.centerY());
			Rect mouth = mFaces[0].mouth;
			mouth_point[0] = new Point(mouth.centerX(), mouth.centerY());
			
			// These landmark arrays are null when the face came from setFace.
			marks = mFaces[0].marks;
			eyeMarks = mFaces[0].eyeMarks;
			
			mbFaceDetected = true;
		} else{
			face_num[0] = 1;
			
			// no face: use the whole image, aligned to a multiple of 8
			int width = img.getWidth();
			// Subtracting 7 before masking the low three bits: width 100 gives 88 and width 104
			// gives 96.
			width = (width - 7)&(~7);
			int height = img.getHeight();
			height = (height - 7)&(~7);
			face_rect[0] = new Rect(0,0, width, height);
			
			eye_point[0] = new Point();
			eye_point[1] = new Point();
			
			mouth_point[0] = new Point();
			
			mbFaceDetected = false;
		}
		
		MakeupEngine.ReplaceImage(img, face_num, face_rect, eye_point, mouth_point, marks, eyeMarks, true);		
	}
	
	private static void doMakeup(Bitmap outBitmap, int makeupLevel){
		// The second argument is true when load found no face.
		MakeupEngine.ManageImgae(outBitmap, new StyleInfo(makeupLevel, !mbFaceDetected));
	}

	
	public static void setWhitenSkin(int intensity){
		FeatureInfo feature = new FeatureInfo(2);
		feature.setIntensity(intensity);
		MakeupEngine.SetParameter(feature);
	}
	
	public static void setSoftenSkin(int intensity){
		FeatureInfo feature = new FeatureInfo(3);
		feature.setIntensity(intensity);
		MakeupEngine.SetParameter(feature);
	}
	
	public static void setEnlargeEye(int intensity){
		// Ignored unless the last load had a face, since this feature needs eye positions.
		if(mbFaceDetected){
			FeatureInfo feature = new FeatureInfo(5);
			feature.setIntensity(intensity);
			MakeupEngine.SetParameter(feature);
		}
	}
	
	public static void setTrimFace(int intensity){
		if(mbFaceDetected){
			FeatureInfo feature = new FeatureInfo(4);
			feature.setIntensity(intensity);
			MakeupEngine.SetParameter(feature);
		}
	}
	
	public static void takeEffect(Bitmap outBitmap){
		MakeupEngine.TakeEffect(outBitmap);
		// The engine reset follows every render, so set the intensities again before each
		// takeEffect.
		MakeupEngine.ResetParameter();
	}
	
	public static void uninitialize(){
		MakeupEngine.UnInit_Lib();
		
		// Clearing the faces makes a later load fall back to the whole image unless detectFace or
		// setFace runs again.
		mFaces = null;
	}
}
