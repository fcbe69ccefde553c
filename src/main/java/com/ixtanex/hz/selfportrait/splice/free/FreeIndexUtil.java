/*
 * Holds static preset layouts for arranging two to nine images: for each image count, a rectangle
 * per image and an angle per image. The static initializer builds the tables once and stores them
 * in two maps, each under a single tag key. Callers fetch the whole set with getPoint(POINT_TAG)
 * or getRotate(ROTATE_TAG) and index it by image count minus two. Any other key returns null.
 */
package com.ixtanex.hz.selfportrait.splice.free;

import java.util.HashMap;
import java.util.Map;

public class FreeIndexUtil {
	
	/**
	 * The only key stored in POINT_MAP, so getPoint returns non-null only for this value; likewise
	 * ROTATE_TAG for ROTATE_MAP.
	 */
	public static final int POINT_TAG = 2;
	public static final int ROTATE_TAG = 3;
	
	/**
	 * Each map holds one entry, whose value is indexed as [imageCount - 2][image][field].
	 */
	private static final Map<Integer, float[][][]> POINT_MAP = new HashMap<Integer, float[][][]>();
	private static final Map<Integer, float[][][]> ROTATE_MAP = new HashMap<Integer, float[][][]>();

	static {
		
		// Each row has four values, which FreeView turns into a RectF as left, top, right, bottom.
		float[][] two_point = new float[][] {
				new float[] {  50.0f,  50.0f,480.0f, 400.0f },
				new float[] {  50.0f, 350.0f,480.0f, 750.0f },				
		};
		
		float[][] three_point = new float[][] {
				new float[] {  50.0f,  50.0f,400.0f, 350.0f },
				new float[] { 200.0f, 300.0f,530.0f, 600.0f },
				new float[] { 100.0f, 450.0f,450.0f, 750.0f },
		};

		float[][] four_point = new float[][] {
				new float[] { 80, 50, 450, 350 },
				new float[] { 50, 200, 250, 600 },
				new float[] { 280, 200, 480, 600 },
				new float[] { 80, 450, 450, 700 },

		};

		float[][] five_point = new float[][] {
				new float[] { 59, 34, 309, 518 },
				new float[] { 59, 300, 318, 596 },
				new float[] { 59, 500, 318, 771 },
				new float[] { 244, 58, 540, 401 },
				new float[] { 244, 401, 540, 737 },
				
		};

		float[][] six_point = new float[][] {
				new float[] { 34, 34, 304, 316 },
				new float[] { 34, 300, 304, 598 },
				new float[] { 34, 598, 304, 771 },
				new float[] { 304, 34, 541, 316 },
				new float[] { 304, 306, 541, 598 },
				new float[] { 304, 588, 541, 771 },

		};

		float[][] seven_point = {
				{ 34, 33, 281, 315 },
				{ 34, 300, 281, 597 },
				{ 34, 577, 281, 771 },
				{ 258, 11, 582, 191 },
				{ 258, 180, 582, 360 },
				{ 258, 350, 582, 540 },
				{ 258, 530, 582, 784 },

		};

		float[][] eight_point = {
				{ 34, 12, 290, 246 },
				{ 34, 226, 290, 480 },
				{ 34, 400, 290, 624 },
				{ 34, 580, 290, 785 },
				{ 270, 12, 550, 246 },
				{ 270, 226, 550, 480 },
				{ 270, 400, 550, 624 },
				{ 270, 580, 550, 785 },

		};

		float[][] nine_point = new float[][] {
				{ 16, 33, 260, 300 },
				{ 150, 33, 404, 300 },
				{ 300, 33, 544, 300 },
				{ 16, 275, 260, 547 },
				{ 150, 275, 404, 547 },
				{ 300, 275, 544, 547 },
				{ 16, 487, 260, 771 },
				{ 150, 487, 404, 771 },
				{ 300, 487, 544, 771 },

		};

		// Order matters: index 0 is the two-image layout and index 7 the nine-image one; five
		// images give index 3, which is five_point.
		float[][][] point_mode = { two_point, three_point, four_point, five_point, six_point,
				seven_point, eight_point, nine_point };

		// Each inner array holds one angle, read as [i][0]. Every table has as many rows as its
		// rectangle table, so index i pairs the same image in both.
		float[][] two_rotate = new float[][] { { 10 }, { -10 } };
		float[][] three_rotate = new float[][] { { 5 }, { 0 }, { 5 } };
		float[][] four_rotate = new float[][] { { 0 }, { 0 }, { 0 }, { 0 } };
		float[][] five_rotate = new float[][] { { 5 }, { 0 }, { 5 }, { 0 },
				{ 10 } };
		float[][] six_rotate = new float[][] { { 0 }, { -5 }, { 5 }, { 5 },
				{ 0 }, { 10 } };
		float[][] seven_rotate = new float[][] { { -5 }, { 0 }, { 5 }, { -5 },
				{ 0 }, { 10 }, { 0 } };
		float[][] eight_rotate = new float[][] { { -5 }, { 0 }, { 5 }, { -5 },
				{ 0 }, { 10 }, { 0 }, { 5 } };
		float[][] nine_rotate = new float[][] { { -5 }, { 0 }, { 5 }, { -5 },
				{ 0 }, { -5 }, { 0 }, { 5 }, { 0 } };

		float[][][] rotate_mode = { two_rotate, three_rotate, four_rotate,
				five_rotate, six_rotate, seven_rotate, eight_rotate,
				nine_rotate };

		/* 在Map中存放相关数据,key值为 POINT_TAG 或 ROTATE_TAG */
		POINT_MAP.put(POINT_TAG, point_mode);
		ROTATE_MAP.put(ROTATE_TAG, rotate_mode);
	}
	
	/*返回位置信息的坐标*/
	public static float[][][] getPoint(int pos) {
		// Returns null for any pos other than POINT_TAG.
		return POINT_MAP.get(pos);
	}
	
	/*返回贴纸的角度信息*/
	public static float[][][] getRotate(int pos) {
		// Returns null for any pos other than ROTATE_TAG.
		return ROTATE_MAP.get(pos);
	}

}
