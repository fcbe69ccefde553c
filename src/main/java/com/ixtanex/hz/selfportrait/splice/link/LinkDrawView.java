/*
 * Stacks its bitmaps top to bottom in list order, all scaled by one factor so that, with 2-pixel
 * gaps, together they fill the view's height. onDraw sums the height each would have at the view's
 * width, then rescales and places each in turn.
 */
package com.ixtanex.hz.selfportrait.splice.link;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LinkDrawView extends View {

	private List<Bitmap> bmpList = new ArrayList<Bitmap>();
	int y = 2;
	public LinkDrawView(Context context) {
		super(context);
	}
	
	public LinkDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LinkDrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	public LinkDrawView(Context context, List<Bitmap> bmpsList) {
		this(context);
		this.bmpList = bmpsList;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		y = 2;
		float scaleR = 0;	//按视图宽度缩放后的总高度
		// Only the list constructor gives pictures; with the other constructors nothing is drawn.
		for(int j=0; j<bmpList.size(); j++){
			Bitmap bitmap = bmpList.get(j);
			scaleR += (float) (bitmap.getHeight()*getWidth()/bitmap.getWidth());
		}
		for(int i=0; i<bmpList.size(); i++){
			Bitmap bmp = bmpList.get(i);
			// Share of the width-fitted height that fits. With two 100x200 bitmaps in a 300x606
			// view, scaleR is 1200 and this is 600/1200 = 0.5, so each is drawn at 150x300, at y 4
			// and y 306.
			float scaleH = (getHeight()-4 - (bmpList.size()-1)*2)/scaleR;
			
			float sx = getWidth()*scaleH/bmp.getWidth();
			float sy = sx;
			Matrix matrix = new Matrix();  
			matrix.setScale(sx, sy);
			bmp = Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),bmp.getHeight(),matrix,true);
			canvas.drawBitmap(bmp, 0, y+ 2, null);
			y += bmp.getHeight() + 2;
		}
	}
}
