/*
 * Draws a collage: each picture is clipped to a polygon cell whose corners are fractions of the
 * view size, and an optional frame bitmap is drawn over all cells. The first onDraw after
 * construction or refreshView rebuilds the cell paths, hit-test regions and a cover-fit matrix for
 * each picture from modeIndex and limitIndex; later draws reuse them. Touch handling shares
 * pressPosition, currentPosition and the per-picture matrices with onDraw. Dragging inside the
 * pressed cell pans its picture, and pinching with both fingers in one cell scales it. A long
 * press lifts a translucent copy that, dropped on another cell, swaps the two pictures. On release
 * the pressed picture is rescaled and shifted so it covers its rectangle again.
 */
package com.ixtanex.hz.selfportrait.splice.mode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ModeView extends View implements ScaleGestureDetector.OnScaleGestureListener{

	private List<BitmapCoord> bitmapCoords = new ArrayList<BitmapCoord>();
	private Paint paint; 
	/**
	 * Per cell, alternating x,y fractions of the view width and height giving the polygon corners.
	 */
	float[][] modeIndex;
	/**
	 * Per cell, left, top, right and bottom fractions of the view size giving the rectangle its
	 * picture must cover.
	 */
	float[][] limitIndex;  
	/**
	 * Per cell, divisors of the view width at [0] and height at [1], read by decodeBitmapScale and
	 * getCoordXY.
	 */
	float[][] scaleIndex; 

	private int pressPosition =-1 ;   // the position of the first touch bitmap;
	/**
	 * Delta of the last move; the long-press copy is shifted by it on the following move event.
	 */
	private float dx , dy;       
	/**
	 * Position of the previous touch event, used to turn absolute positions into per-event deltas.
	 */
	private float ddx =0, ddy=0;  
	private int currentPosition;  
	private int width, height;                   
	private boolean isReplace = false;
	private GestureDetector gesture= null;  
	private ScaleGestureDetector scaleGestureDetector;
	private MotionEvent touchEvent;
	private int mScaleStyle =-1;    //初始的缩放样式，-1表示无放大模式
	/**
	 * When true, the next onDraw rebuilds paths, regions and matrices from the index arrays.
	 */
	boolean isFirst = true;
	List<Path> pathList = new ArrayList<Path>();
	List<Region> regionList = new ArrayList<Region>();
	List<String> uriList = new ArrayList<String>();
	List<Bitmap> normalBmps = new ArrayList<Bitmap>();
	private Bitmap frameBitmap;   
	private boolean isMove;
	private boolean isChange=false;
	private boolean isOperate=false;   //判断选择图片时的操作行为
	private boolean isChangeOperate=true;  //判断交换图片操作行为

	/**
	 * Maps the lifted picture during a long press; created in onLongPress and shifted by each move
	 * event.
	 */
	private Matrix mMatLongPress=null; 
	private boolean mIsLongPressed=false; //判断是否为长按操作

	public boolean isChangeOperate() {
		return isChangeOperate;
	}

	public void setChangeOperate(boolean isChangeOperate) {
		this.isChangeOperate = isChangeOperate;
	}

	public boolean isOperate() {
		return isOperate;
	}

	public void setOperate(boolean isOperate) {
		this.isOperate = isOperate;
	}

	public ModeView(SpliceParam spliceParam) {
		this(spliceParam.getContext());
		// Same list object the SpliceParam holds, so swaps made here also change that list.
		normalBmps = spliceParam.getNormalBmp();
		modeIndex = spliceParam.getResIndex();
		limitIndex = spliceParam.getLimitResIndex();    //限制图片显示的区域
		scaleIndex = spliceParam.getScaleResIndex();
		init();
	}

	public ModeView(Context context) {
		super(context);
		init();
	}

	public ModeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ModeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);

		gesture = new GestureDetector (new PictureOnGestureListener());
		scaleGestureDetector = new ScaleGestureDetector(getContext(), this);
	}

	public void refreshView(SpliceParam spliceParam) {
		// normalBmps is not replaced here; only the layout arrays and the frame change, and
		// isFirst makes the next draw rebuild from them.
		modeIndex = spliceParam.getResIndex();
		limitIndex = spliceParam.getLimitResIndex();
		scaleIndex = spliceParam.getScaleResIndex();
		frameBitmap = spliceParam.getFrameBmp();
		isFirst = true;
		refresh(); 
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) { 
		super.onDraw(canvas);
		Path path = null;

		width = getWidth();
		height = getHeight();   //获得View控件的实际宽度和实际高度

		if (isFirst) {
			bitmapCoords.clear();
			regionList.clear();
			pathList.clear();
			for (int i = 0; i < modeIndex.length; i++) {
				Region region = new Region(); 
				regionList.add(region);
				path = new Path(); 
				// distance holds per-corner x,y pixel offsets from getSpaceIndex; the first corner
				// instead gets a fixed 3-pixel inset.
				int[] distance = SpliceIndexUtil.getSpaceIndex(modeIndex[i].length /2);
				path.moveTo(width * modeIndex[i][0] + 3.0f, height * modeIndex[i][1] + 3.0f);  

				for (int j = 1; j < modeIndex[i].length/2; j++) {
					path.lineTo(width * modeIndex[i][j * 2] + distance[j * 2], height
							* modeIndex[i][j * 2 + 1] + distance[j * 2 + 1]);
				}

				BitmapCoord bitmapCoordNew = new BitmapCoord();
				bitmapCoordNew.setBitmap(normalBmps.get(i));
				float scale = decodeBitmapScale( i, i);   //按照当前的拼图位置和bitmap的位置来作为参数
				bitmapCoordNew.setScale(scale);
				bitmapCoordNew.setScaleStyle(mScaleStyle);
				// Stores coordinates on the BitmapCoord; drawing below uses its matrix, not these
				// coordinates.
				bitmapCoordNew = getCoordXY(bitmapCoordNew, bitmapCoordNew.getScale(), i);
				bitmapCoordNew.setCoordX(bitmapCoordNew.getCoordX());
				bitmapCoordNew.setCoordY(bitmapCoordNew.getCoordY());
				bitmapCoordNew.setPosition(i);
				bitmapCoords.add(bitmapCoordNew);
				path.close();
				pathList.add(path);
			}

			for (int i = 0; i < bitmapCoords.size(); i++) {
				float[] limitPt = limitIndex[i];
				BitmapCoord bCoord = bitmapCoords.get(i);
				// Cover fit: the larger axis scale makes the picture fill dst and crops the other
				// axis. E.g. a 400x200 bitmap into a 300x300 rect gives sX 0.75, sY 1.5, scale
				// 1.5, so 600x300 centred on dst.
				RectF dst = new RectF(limitPt[0] * width , limitPt[1] * height, limitPt [2] * width, limitPt[3] * height);
				RectF src = new RectF(0, 0, bCoord.getBitmap().getWidth(), bCoord.getBitmap().getHeight());
				Matrix mat = new Matrix();
				float sX = dst.width() / src.width();
				float sY = dst.height() / src.height();
				float scale = sX > sY ? sX : sY;
				// Centre the bitmap on the origin, scale it, then move its centre to the centre of
				// dst.
				mat.postTranslate(-src.width() / 2,-src.height() /2);
				mat.postScale(scale, scale);
				mat.postTranslate(dst.width() / 2, dst.height() / 2);
				mat.postTranslate(dst.left, dst.top);
				bCoord.setMatrix(mat);
				bCoord.mCanvasRectF = dst;

				RectF r = new RectF();
				pathList.get(i).computeBounds(r, true);
				// Clipping to the path's own bounds keeps the full polygon shape, so contains()
				// hit tests follow the cell outline.
				regionList.get(i).setPath(pathList.get(i), new Region((int)r.left, (int)r.top, (int)r.right, (int)r.bottom));
			}

			isFirst = false;
		}

		// During a long press, outline the cell currently under the finger.
		if (mIsLongPressed) { 
			if (currentPosition !=-1) {
				canvas.save();                                 //绘制选中区域
				canvas.drawPath(pathList.get(currentPosition), paint);   //画出红色的笔迹
				paint.setColor(Color.parseColor("#5fcd0b"));
				canvas.drawPath(pathList.get(currentPosition), paint);  //绘制选中区域边框‘
				canvas.restore();
			}
		}else{
			// A swap requested by a move onto another cell is applied on the first draw after the
			// long press ends, once per request.
			if (isReplace) {
				System.err.println("press:" +pressPosition+"  current:"+currentPosition);
				if (currentPosition !=-1) {  
					BitmapCoord coord = bitmapCoords.get(pressPosition);   //按住的这张图片
					BitmapCoord coordNew = bitmapCoords.get(currentPosition); //目标位置

					// The two pictures trade canvas rectangles, each gets a new cover-fit matrix
					// for its new rectangle, and the list entries swap so that index again matches
					// cell.
					RectF rect = coord.mCanvasRectF;
					coord.mCanvasRectF = coordNew.mCanvasRectF;
					coordNew.mCanvasRectF = rect;

					RectF src = new RectF(0, 0, coord.getBitmap().getWidth(), coord.getBitmap().getHeight());
					RectF dst = coord.mCanvasRectF;
					Matrix mat = new Matrix();
					float sX = dst.width() / src.width();
					float sY = dst.height() / src.height();
					float scale = sX > sY ? sX : sY;
					mat.postTranslate(-src.width() / 2,-src.height() /2);
					mat.postScale(scale, scale);
					mat.postTranslate(dst.width() / 2, dst.height() / 2);
					mat.postTranslate(dst.left, dst.top);
					coord.setMatrix(mat);

					RectF src1 = new RectF(0, 0, coordNew.getBitmap().getWidth(), coordNew.getBitmap().getHeight());
					RectF dst1 = coordNew.mCanvasRectF;
					Matrix mat1 = new Matrix();
					sX = dst1.width() / src1.width();
					sY = dst1.height() / src1.height();
					scale = sX > sY ? sX : sY;
					mat1.postTranslate(-src1.width() / 2,-src1.height() /2);
					mat1.postScale(scale, scale);
					mat1.postTranslate(dst1.width() / 2, dst1.height() / 2);
					mat1.postTranslate(dst1.left, dst1.top);

					coordNew.setMatrix(mat1);
					bitmapCoords.set(pressPosition, coordNew);
					bitmapCoords.set(currentPosition, coord);
					// Mirrors the swap into normalBmps, which decodeBitmapScale reads and the
					// SpliceParam shares.
					normalBmps.set(pressPosition, coordNew.getBitmap());
					normalBmps.set(currentPosition,coord.getBitmap());
					isReplace = false;
				}
			}
		}

		// Each picture is clipped to its own polygon; the lifted picture is left out of its cell
		// while a long press is active.
		for (int i = 0; i < bitmapCoords.size(); i++) {
			canvas.save();
			BitmapCoord bCoord = bitmapCoords.get(i);
			canvas.clipPath(pathList.get(i), Region.Op.INTERSECT);

			if (!(mIsLongPressed && pressPosition!=-1 && pressPosition == i)) {
				canvas.drawBitmap(bCoord.getBitmap(), bCoord.getMatrix(), null);
			}

			canvas.restore();
		}

		if (frameBitmap != null) {
			canvas.drawBitmap(frameBitmap, null, new Rect(0,0,getWidth(),getHeight()), null);
		}


		// The lifted copy is drawn last, above the frame, at alpha 200 of 255.
		if (mIsLongPressed) {  
			paint.setAlpha(200);
			canvas.drawBitmap(bitmapCoords.get(pressPosition).getBitmap(), mMatLongPress, paint);
			bitmapCoords.get(pressPosition).setChangeScale(1.0f);  //长按操作后设置成正常的比例
		}
	}

	/**
	 * Picks the scale that fits the bitmap to a cell of width/scaleIndex[0] by
	 * height/scaleIndex[1], and sets mScaleStyle as a side effect. Width fit (style 0) is used if
	 * the scaled height then reaches the cell height; otherwise height fit (style 1) if the scaled
	 * width reaches the cell width; otherwise 1.0 (style -1). E.g. a 1000x1000 view, divisors 2
	 * and 2, and a 250x500 bitmap give a width fit of 2.0, height 1000 ≥ 500, so scale 2.0 and
	 * style 0. Reads the height field, which onDraw sets first.
	 */
	private float decodeBitmapScale(int pressPos,  int currPos) {
		float scale = 1.0f;
		mScaleStyle = -1;  //表明没有放大scale为1.0的时候宽高和拼图的尺寸一样
		Bitmap bitmap = normalBmps.get(pressPos) ;  //当前需要显示的是pressPosition张图片

		float tempwhScale = 1.0f*getWidth()/scaleIndex[currPos][0]/bitmap.getWidth();
		if (tempwhScale * bitmap.getHeight() < height / scaleIndex[currPos][1]) {   //根据图片宽自适应缩放后的高度小于PathRect的高度
			float temphgScale = 1.0f*height/scaleIndex[currPos][1]/bitmap.getHeight();
			if ((temphgScale * bitmap.getWidth()) < getWidth()/scaleIndex[currPos][0]) {  //根据图片高自适应缩放后的宽度小于PathRect的宽度
				scale = 1.0f;
				mScaleStyle = -1;  //表明没有缩放
			}else{
				scale = temphgScale;
				mScaleStyle = 1;
			}
		}else{
			scale = tempwhScale;
			mScaleStyle = 0;
		}

		return scale;
	}

	private class PictureOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		public boolean onSingleTapConfirmed(MotionEvent e){
			return true;
		}

		/**
		 * Starts only when the press began inside a cell and no pinch has happened in this
		 * gesture; the lifted copy is centre-fit, not cover-fit, into the pressed cell's
		 * rectangle.
		 */
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
			if (!isChange && pressPosition != -1) {
				mIsLongPressed = true;
				mMatLongPress = new Matrix();

				mMatLongPress.setRectToRect(new RectF(0, 0, bitmapCoords.get(pressPosition).getBitmap().getWidth(),  
						bitmapCoords.get(pressPosition).getBitmap().getHeight()), bitmapCoords.get(pressPosition).mCanvasRectF,
						Matrix.ScaleToFit.CENTER);
				
				refresh();
			}
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
			return true;
		}
	}

	/**
	 * Returns the last cell whose region contains the point, or -1 if none; where cells overlap,
	 * the higher index wins.
	 */
	private int judgeMovePosition (int pointX, int pointY) {
		int temp = -1;
		for (int i = 0; i < regionList.size(); i++) {
			if (regionList.get(i).contains(pointX, pointY)) {
				temp = i;
			}
		}
		return temp;
	}

	/**
	 * Puts the top-left at the limit rectangle corner plus 3 pixels, then centres the overflowing
	 * axis: width fit moves it up by half the excess height, and height fit moves it left by half
	 * the excess width.
	 */
	private BitmapCoord getCoordXY(BitmapCoord coord, float scale, int index) {
		coord.setCoordX( width * limitIndex[index][0] + 3.0f );
		coord.setCoordY(height * limitIndex[index][1] + 3.0f);

		if (coord.getScaleStyle() == 0) {
			float coordv = ( coord.getBitmap().getHeight() * scale - height / scaleIndex[index][1] ) / 2 ; 
			coord.setCoordY(coord.getCoordY() - coordv);
		} else if (coord.getScaleStyle() == 1) {
			float coordh = ( coord.getBitmap().getWidth() * scale- width/ scaleIndex[index][0]) / 2 ;
			coord.setCoordX(coord.getCoordX() - coordh);
		}
		return coord;
	}

	/**
	 * Both detectors see each event before the switch, so a long press or pinch can set its flags
	 * first. getAction() is compared unmasked, so a second finger's pointer-down and pointer-up
	 * events match none of the cases.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gesture.onTouchEvent(event);                                   //监听手势操作
		scaleGestureDetector.onTouchEvent(event);
		touchEvent = event;   

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressPosition = judgeMovePosition((int) event.getX(), (int) event.getY()); 
			// currentPosition starts equal to pressPosition, so a move that stays in the same cell
			// pans.
			currentPosition = pressPosition;
			ddx = event.getX();
			ddy = event.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			isMove =true;
			isOperate = true;
			currentPosition = judgeMovePosition((int) event.getX(), (int) event.getY());
			if (mIsLongPressed) {
				if (currentPosition != pressPosition) {
					isReplace = true;
					isOperate = true;
					isChangeOperate = true;
				}
				// dx and dy still hold the previous event's delta here, because they are
				// recomputed below.
				mMatLongPress.postTranslate(dx, dy);
				isMove =false;
				isOperate = false;
			}

			dx = event.getX() - ddx;
			dy = event.getY() - ddy;

			if(!mIsLongPressed && currentPosition != -1 && pressPosition==currentPosition){   //该情况下只能平移
				BitmapCoord bc = bitmapCoords.get(currentPosition);
				bc.getMatrix().postTranslate(dx, dy);
			}
			ddx = event.getX();
			ddy = event.getY();

			refresh();
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsLongPressed = false;
			isMove =false;
			isChange = false;

			// Measures the mapped bitmap corners, then scales and shifts the picture so it fills
			// mCanvasRectF again.
			if( pressPosition != -1) {
				BitmapCoord bcBitmapCoord = bitmapCoords.get(pressPosition); 
				float[] currentPoint= new float[]{0f,0f,bcBitmapCoord.getBitmap().getWidth(),bcBitmapCoord.getBitmap().getHeight()};  //左上点 右下点
				bcBitmapCoord.getMatrix().mapPoints(currentPoint);   
				// sv is the factor the picture needs on its tighter axis to cover the rectangle.
				// Above 1 the picture is grown by sv. Below 0.5 it is shrunk by sv/0.5, leaving it
				// twice the covering size. E.g. a 300x300 rect and a 1000x800 picture give sw 0.3,
				// sh 0.375 and sv 0.375, which becomes 0.75, so the picture is 750x600.
				float sw = bcBitmapCoord.mCanvasRectF.width() / (currentPoint[2]-currentPoint[0]);
				float sh = bcBitmapCoord.mCanvasRectF.height() / (currentPoint[3] - currentPoint[1]);
				float sv = sh > sw ? sh : sw;

				if (sv > 1 || sv < 0.5) {                                                    //超过阈值
					if (sv < 0.5) {                                                           
						sv = sv / 0.5f  ;
					}  
					bcBitmapCoord.getMatrix().postScale(sv, sv, bcBitmapCoord.mCanvasRectF.left + bcBitmapCoord.mCanvasRectF.width() / 2, bcBitmapCoord.mCanvasRectF.top + bcBitmapCoord.mCanvasRectF.height() /2 );
					currentPoint= new float[]{0f,0f,bcBitmapCoord.getBitmap().getWidth(),bcBitmapCoord.getBitmap().getHeight()};  //左上点 右下点
					bcBitmapCoord.getMatrix().mapPoints(currentPoint);                 			 	}

				// A negative xl or yt means that edge of the picture sits inside the rectangle and
				// leaves a gap; shifting by that amount closes it, and a positive xr or yb does
				// the same on the right and bottom.
				float xl = bcBitmapCoord.mCanvasRectF.left - currentPoint[0];
				float yt = bcBitmapCoord.mCanvasRectF.top - currentPoint[1];
				float xr = bcBitmapCoord.mCanvasRectF.right - currentPoint[2];
				float yb = bcBitmapCoord.mCanvasRectF.bottom - currentPoint[3];

				if (xl < 0) {                           //负数说明图片小于最大框
					bcBitmapCoord.getMatrix().postTranslate(xl, 0);
				}
				if (yt < 0) {
					bcBitmapCoord.getMatrix().postTranslate(0, yt);
				}
				if (xr > 0) {
					bcBitmapCoord.getMatrix().postTranslate(xr, 0);
				}
				if (yb > 0) {
					bcBitmapCoord.getMatrix().postTranslate(0, yb);
				}
			}

			refresh();
			break;
		}

		return true;
	}

	/**
	 * Averages the first two pointers, so the event must hold at least two.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		BitmapCoord bc = null;
		int flag1 = -3;
		int flag2 = -2;

		if (touchEvent != null) {
			for (int i = 0; i < regionList.size(); i++) {
				if (regionList.get(i).contains((int) touchEvent.getX(0), (int) touchEvent.getY(0))) {
					flag1 = i;
				}

				if (regionList.get(i).contains((int) touchEvent.getX(1),(int) touchEvent.getY(1))) {
					flag2 = i;
				}
			}
		}

		if (flag1 == flag2) {
			PointF pointF = new PointF();

			midPoint(pointF, touchEvent);
			if (currentPosition != -1) {
				bc = bitmapCoords.get(currentPosition);
				float s = detector.getScaleFactor();
				bc.getMatrix().postScale(s, s, pointF.x, pointF.y);
				isChange = true;
				bitmapCoords.get(currentPosition).setmPointX(pointF.x);
				bitmapCoords.get(currentPosition).setmPointY(pointF.y);
				refresh();
			}
		}

		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {

	}
	
	private void refresh(){
		invalidate();
	}
}
