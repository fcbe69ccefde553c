/*
 * A grid that lets the user reorder picture cells by long-pressing and dragging.
 * onInterceptTouchEvent stores each press point, and the long-click listener installed by
 * setOnItemLongClickListener(MotionEvent) uses it to copy the pressed cell into a translucent
 * overlay window and hide the cell. On each move, onTouchEvent moves the overlay and scrolls the
 * grid. OnMove slides the cells between the start and the cell under the finger, and swaps the
 * data in LinkItemAdapter when the last slide ends. On lift the overlay is removed and the cell
 * slides from the drop point into its slot.
 */
package com.ixtanex.hz.selfportrait.splice.link;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixtanex.hz.selfportrait.util.LogUtil;

public class LinkGridView extends GridView {
    private static final int step = 1;

    /**
     * Adapter index the dragged picture currently holds in the data; it becomes dropPosition after
     * each exchange.
     */
    private int startPosition;              //初始位置
    /**
     * Index that OnMove walks from startPosition toward dropPosition, one neighbouring cell per
     * step.
     */
    private int dragPosition;               //移动位置
    /**
     * Adapter index of the cell last found under the finger; it is the target of the next
     * exchange.
     */
    private int dropPosition;               //释放位置
    /**
     * Neighbour of dragPosition that the current step slides; doDropAnimation also reads it.
     */
    private int holdPosition;               //选中位置

    /**
     * Pixels passed to smoothScrollBy on the latest move; a negative value scrolls up.
     */
    private int current_Step;
    private int dragPointX; 				//ACTION_DOWN时手指触点的x与移动View的left之间的距离
    private int dragPointY;					//ACTION_DOWN时手指触点的y与移动View的top之间的距离
    /**
     * dragOffsetX and dragOffsetY are the raw (screen) coordinates of the press minus its
     * grid-local ones, and turn grid positions into overlay window positions.
     */
    private int dragOffsetX;
    private int dragOffsetY;

    /**
     * upScrollBounce and downScrollBounce are set by getSpacing and stay 0 until the first long
     * press.
     */
    private int upScrollBounce;             //上滚动区域。
    private int downScrollBounce;           //下滚动区域。

    private int itemTotalCount;				//itemCount
    private int nColumns;					//列数
    private int nRows;                      //行数
    private int Remainder; 					//最后一行的图片数量

    private int halfItemHeight;
    private int halfItemWidth;
    
    /**
     * toString() of the slide for the final step of a move; only that slide's end triggers the
     * data exchange.
     */
    private String LastAnimationID;
    private ImageView dragImageView = null;
    private ViewGroup dragItemView = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams windowParams = null;
    
    private int specialItemY = 1;			//倒数第一行Y坐标
    private int leftBtmItemY = 1;			//倒数第二行Y坐标

    /**
     * True from the start of a slide until the exchange, so OnMove is skipped in the meantime.
     */
    private boolean isMoving = false;
    private boolean bCanScroll = false;		//是否可以执行滚动
    /**
     * Set by getSpacing so that measuring runs only on the first long press.
     */
    private boolean bHasGetSapcing = false;
    
    /**
     * These hold the screen distance between the left edges of neighbouring columns and between
     * the tops of neighbouring rows, which is one full cell step including the gap.
     */
    private int mItemHorizontalSpacing = 0;	//水平间距
    private int mItemVerticalSpacing = 0;	//垂直间距
    /**
     * Grid-local and raw coordinates of the latest ACTION_DOWN, kept because the long-click
     * callback receives no coordinates.
     */
    private int mX;
    private int mY;
    private int mRawX;
    private int mRawY;

    private Context mContext;
    
    boolean flag = false;
    public LinkGridView(Context context) {
        super(context);
        mContext = context;
    }

    public LinkGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLongFlag(boolean temp) {
        flag = temp;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    
    /**
     * Measures the cell step from the screen positions of child 0, child 1 (next column) and child
     * 3 (next row, since the column count is fixed at 3). A missing child leaves the matching
     * spacing at 0.
     */
    private void getSpacing() {
    	bHasGetSapcing = true;
    	// The top third and the part below two thirds of the grid's height are the zones where
    	// doScroller scrolls.
    	upScrollBounce = getHeight() / 3;
        downScrollBounce = getHeight() * 2 / 3;
        
        int[] tempLocation0 = new int[2];
        int[] tempLocation1 = new int[2];
        int[] tempLocation2 = new int[2];
        nColumns = 3;
        ViewGroup itemView0 = (ViewGroup) getChildAt(0);
        ViewGroup itemView1 = (ViewGroup) getChildAt(1);
        ViewGroup itemView2 = (ViewGroup) getChildAt(nColumns);
        if (itemView0 != null) {
        	itemView0.getLocationOnScreen(tempLocation0);
        	if (itemView1 != null) {
        		itemView1.getLocationOnScreen(tempLocation1);
                mItemHorizontalSpacing = Math.abs(tempLocation1[0] - tempLocation0[0]);
                if (itemView2 != null) {
                	itemView2.getLocationOnScreen(tempLocation2);
                    mItemVerticalSpacing = Math.abs(tempLocation2[1] - tempLocation0[1]);
                    LogUtil.logV("LinkDrag", "mItemHorizontalSpacing " + mItemHorizontalSpacing);
                    LogUtil.logV("LinkDrag", "mItemVerticalSpacing; " + mItemVerticalSpacing);
                }
        	}
        }
    }
    
    /**
     * Installs the listener that starts a drag on a long click, then returns GridView's normal
     * interception result for ev. The listener reads mX and mY when the long click fires, not when
     * it is installed.
     */
    public boolean setOnItemLongClickListener(final MotionEvent ev) {
    	setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				int x = mX;
				int y = mY;
				if (!bHasGetSapcing) {
					getSpacing();
				}
				
				// All three positions begin at the pressed cell, so nothing slides until the
				// finger reaches another cell.
				dropPosition = dragPosition = startPosition = position;
				if (dragPosition != AdapterView.INVALID_POSITION) {
					// Subtracting the first visible position turns the adapter index into a child
					// index, because only visible cells are children.
					ViewGroup dragger = (ViewGroup) getChildAt(startPosition - getFirstVisiblePosition());
					// Finger offset inside the cell, kept so the overlay stays under the same
					// point of the cell while dragging.
					dragPointX = x - dragger.getLeft();
	                dragPointY = y - dragger.getTop();
	                dragOffsetX = mRawX - x;
	                dragOffsetY = mRawY - y;
	                
	                LogUtil.logV("LinkDrag", "dragOffsetX " + dragOffsetX);
	                LogUtil.logV("LinkDrag", "dragOffsetY " + dragOffsetY);
	                if (dragger != null) {
	                    dragger.setFocusable(false);
	                    dragItemView = dragger;
	                    // Clearing and then re-enabling the cache makes getDrawingCache render the
	                    // cell as it is now; the result is copied before the cell is hidden.
	                    dragger.destroyDrawingCache();
	                    dragger.setDrawingCacheEnabled(true);
	                    Bitmap bm = Bitmap.createBitmap(dragger.getDrawingCache(true));
	                    Matrix scaler = new Matrix();  
	                    Bitmap simBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), scaler, true);
	                    // Because x - dragPointX equals the cell's left edge, the overlay starts
	                    // exactly over the cell.
	                    startDrag(getScaleBitmap(simBitmap, dragger.getWidth()/2, dragger.getHeight()/2), x, y);
	                    // Hiding the cell in the adapter as well keeps it hidden after data is
	                    // exchanged and views are rebuilt; the current view is hidden directly
	                    // below.
	                    hideDropItem();
	                    dragger.setVisibility(View.INVISIBLE);
	                    isMoving = false;
	                    // the drag consumes the long press, so no click follows the lift
	                    return true;
	                }
				}
				return false;
			}
		});
        return super.onInterceptTouchEvent(ev);
    }
    
    private Bitmap getScaleBitmap(Bitmap bitmap, int x, int y){
    	Matrix matrix = new Matrix();
    	matrix.setTranslate(x, y);
    	matrix.postScale(1.0f, 1.0f);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    
    public void GetItemShadow(int x,int y) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	boolean z = false;
    	int x = (int) ev.getX();
        int y = (int) ev.getY();
    	switch(ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	mX = x;
            mY = y;
            mRawX = (int) ev.getRawX();
            mRawY = (int) ev.getRawY();
            LogUtil.logV("LinkDrag", "onInterceptTouchEvent x " + x);
            LogUtil.logV("LinkDrag", "onInterceptTouchEvent y " + y);
        default:
    		z = super.onInterceptTouchEvent(ev);
    		break;
    	case MotionEvent.ACTION_UP:
    		 if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
    			 stopDrag();
                 onDrop(x,y);
             }
    		 break;
    	}
        return z;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	LogUtil.logV("LinkDrag", "onTouchEvent ========= " + ev.getAction());
        if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // stopDrag nulls dragImageView, so later events of the gesture go to GridView.
                stopDrag();
                onDrop(x,y);
                break;
            case MotionEvent.ACTION_MOVE:
                onDrag(x,y);
                if (!isMoving) {
                	OnMove(x,y);
                }
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * True inside the top or bottom scroll zone set by getSpacing.
     */
    private boolean isCanScroll(int y) {
        return (y < upScrollBounce || y > downScrollBounce);
    }

    /**
     * Shows bm in its own window over the screen at the cell's position. Any earlier overlay is
     * removed first, so only one is shown at a time.
     */
    private void startDrag(Bitmap bm, int x, int y) {
        stopDrag();
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowParams.x = x - dragPointX + dragOffsetX;
        windowParams.y = y - dragPointY + dragOffsetY;
        
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touchable, so input keeps reaching the grid while the overlay
        // follows the finger.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.windowAnimations = 0; 
        windowParams.alpha = 0.8f;
        windowParams.format = PixelFormat.TRANSLUCENT;
        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(bm);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(iv, windowParams);
        LogUtil.logV("LinkDrag", "windowParams.x " + windowParams.x);
        LogUtil.logV("LinkDrag", "windowParams.y " + windowParams.y);
        // A non-null dragImageView is what both touch handlers treat as an active drag.
        dragImageView = iv;
    }

    /**
     * Plans a move from startPosition to the cell under the finger. It walks dragPosition one
     * index at a time, slides each neighbour one cell toward the start, and exchanges the data
     * when the final slide ends.
     */
    public void OnMove (int x,int y) {
    	int currentPosition = pointToPosition(x, y);
    	LogUtil.logV("LinkDrag", "pointToPosition(x,y) " + pointToPosition(x, y));
        // pointToPosition returns -1 over gaps and outside cells, and then the previous target is
        // kept.
        if (currentPosition != -1 && currentPosition != dragPosition) {
            dropPosition = currentPosition;
        }
        if (dragPosition != startPosition) {
        	dragPosition = startPosition;
	    }
                
        // Signed number of cells between the start and the target; a positive value means the
        // target comes later in the grid.
        int MoveNum = dropPosition - dragPosition;
        if (dragPosition != startPosition && dragPosition == dropPosition) {
        	MoveNum = 0;
	    }
        
        if (MoveNum != 0) {
        	int itemMoveNum = Math.abs(MoveNum);
        	for (int i=0;i<itemMoveNum;i++) {
        		int xAbsOffset;
        		int yAbsOffset;
            	if (MoveNum > 0) {
                	// Forward step: the next cell moves back one column, or, when it begins a new
                	// row, right to the last column and up one row. With 3 columns, start 1 and
                	// target 3, cell 2 slides left one step, then cell 3 slides right two steps
                	// and up one.
                	holdPosition=dragPosition+1;
                	boolean isSameRow = isSameRow(dragPosition,holdPosition);
                	if(isSameRow){
                		xAbsOffset = -mItemHorizontalSpacing;	//水平
                	} else {
                		xAbsOffset = (nColumns - 1) * mItemHorizontalSpacing;	//换行
                	}
                	yAbsOffset = (isSameRow) ? 0 : (-mItemVerticalSpacing);		//换行
                } else {
                	// Backward step mirrors the forward one: one column to the right, or left to
                	// the first column and down one row.
                	holdPosition = dragPosition-1;
                	boolean isSameRow = isSameRow(dragPosition,holdPosition);	
                	if(isSameRow){
                		xAbsOffset = mItemHorizontalSpacing;
                	} else {
                		xAbsOffset = -(nColumns - 1) * mItemHorizontalSpacing;
                	}
                	yAbsOffset = (isSameRow) ? 0 : mItemVerticalSpacing;
                }
                // The neighbour's view is looked up among the visible children, so that neighbour
                // must be on screen.
                ViewGroup moveView = (ViewGroup) getChildAt(holdPosition - getFirstVisiblePosition());
                final Animation animation = getAbsMoveAnimation(xAbsOffset, yAbsOffset);
                moveView.startAnimation(animation);
                dragPosition = holdPosition;
                // Only the slide for the final step is remembered, so a move of several steps
                // leads to a single exchange.
                if(dragPosition == dropPosition ){
                	LastAnimationID=animation.toString();
				}
                final LinkItemAdapter adapter = (LinkItemAdapter) getAdapter();
                animation.setAnimationListener(new Animation.AnimationListener() {
                	
                	@Override
                	public void onAnimationStart(Animation animation) {
                		// Blocks OnMove until the exchange, so a new move is not planned on top of
                		// this one.
                		isMoving = true;
                	}
                	
                	@Override
                	public void onAnimationRepeat(Animation animation) {
                	}
                	
                	@Override
                	public void onAnimationEnd(Animation animation) {
                		String animaionID = animation.toString();
						// Slides from earlier steps also end here but do not match, so their cells
						// stay shifted by fill-after until the exchange refreshes the grid.
						if(animaionID.equalsIgnoreCase(LastAnimationID)){
							// Moves the picture from startPosition to dropPosition in the list and
							// makes dropPosition the new start, so the next move is planned from
							// there.
							adapter.exchange(startPosition, dropPosition);
							startPosition = dropPosition;
							isMoving = false;
						}
                	}
                });
            }
        	return;
        }
    }
    
    /**
     * Exchanges the data if dragPosition has left startPosition, then sets dragPosition to the
     * first-column cell at height y. It clamps to the first or last index when y is above the
     * first visible child or below the last.
     */
    private void onChange(int y) {
        if (dragPosition < getAdapter().getCount()) {
            LinkItemAdapter adapter = (LinkItemAdapter) getAdapter();
            if (dragPosition != startPosition) {
                adapter.exchange(startPosition, dropPosition);
                startPosition = dropPosition;
            }
            
        }
        int position = pointToPosition(0, y);
        if (position != AdapterView.INVALID_POSITION) {
            dragPosition = position;
        }
        if (y < getChildAt(0).getTop()) {
            dragPosition = 0;
        }else if (y > getChildAt(getChildCount() - 1).getBottom()) {
            dragPosition = getAdapter().getCount() - 1;
        }

    }
    
    /**
     * A cell's row is its index divided by the column count: with 3 columns, indexes 2 and 3 give
     * rows 0 and 1.
     */
    private boolean isSameRow(int position1, int position2) {
        return position1 / nColumns == position2 / nColumns;
    }
    
    private void onDrop(int x,int y) {
    	doDropAnimation(x,y);
    }
    
    /**
     * Shows the cell at dragPosition again and slides it from the overlay's last screen position
     * back into its own slot over 200 ms.
     */
    private void doDropAnimation(final int x,final int y) {
    	dragItemView = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
    	dragItemView.setVisibility(View.VISIBLE);
    	int[] location = new int[2];
    	dragItemView.getLocationOnScreen(location);
        
        // The overlay position as onDrag computes it, minus the cell's screen location, is where
        // the slide starts.
        int dragX = x - dragPointX + dragOffsetX;
        int dragY = y - dragPointY + dragOffsetY;
        LogUtil.logV("LinkDrag", "doDropAnimation x " + dragX);
        LogUtil.logV("LinkDrag", "doDropAnimation y " + dragY);
        LogUtil.logV("LinkDrag", "doDropAnimation location[0] " + location[0]);
        LogUtil.logV("LinkDrag", "doDropAnimation location[1] " + location[1]);
        final Animation animation = getAbsMoveAnimation2(dragX-location[0], dragY-location[1]);
        // The drop replaces a slide still running on this cell, whose end would make the move:
        // the move is made now.
        Animation slide = dragItemView.getAnimation();
        if (isMoving && slide != null && !slide.hasEnded() && slide.toString().equalsIgnoreCase(LastAnimationID)) {
            ((LinkItemAdapter) getAdapter()).exchange(startPosition, dropPosition);
            startPosition = dropPosition;
            isMoving = false;
        }
        dragItemView.startAnimation(animation);
        dragPosition = holdPosition;
        animation.setAnimationListener(new Animation.AnimationListener() {
  			
  			@Override
  			public void onAnimationStart(Animation animation) {
  		
  			}
  			
  			@Override
  			public void onAnimationRepeat(Animation animation) {
  				
  			}
  			
  			@Override
  			public void onAnimationEnd(Animation animation) {
  				LinkItemAdapter adapter = (LinkItemAdapter) getAdapter();
         		// Ends the adapter's hidden-cell rule and refreshes, so the cell that received the
         		// picture becomes visible.
         		adapter.showDropItem(true);
         		adapter.notifyDataSetChanged();
  			}
  		});
    }
    
    /**
     * Overlay position is the finger point minus the grab offset (which gives the cell's edge in
     * the grid) plus the raw offset. Example: a press at local y 220 and raw y 400 on a cell with
     * top 200 gives dragPointY 20 and dragOffsetY 180, so at y 300 the overlay top is 460.
     */
    private void onDrag(int x, int y) {
        if (dragImageView != null) {
            windowParams.alpha = 0.8f;
            windowParams.x = x - dragPointX + dragOffsetX;
            // When the cell's top would rise above the grid, the overlay is held at the grid's top
            // on screen.
            if(y - dragPointY > 0){
            	windowParams.y = y - dragPointY + dragOffsetY;
            } else {
            	windowParams.y =  dragOffsetY;
            }
            windowManager.updateViewLayout(dragImageView, windowParams);
        }
        doScroller(y);
    }
    
    /**
     * Scrolls by a tenth of how far y lies inside a scroll zone. With upScrollBounce 300 and y 99
     * the step is -(202)/10 = -20 pixels; in the middle band it is 0.
     */
    public void doScroller(int y) {
    	LogUtil.logV("LinkDrag", "y " + y);
    	LogUtil.logV("LinkDrag", "upScrollBounce " + upScrollBounce);
    	LogUtil.logV("LinkDrag", "downScrollBounce " + downScrollBounce);
        if (y < upScrollBounce){
        	current_Step = -(upScrollBounce - y + 1) / 10;
        }else if (y > downScrollBounce){
        	current_Step = (y - downScrollBounce + 1) / 10;
        }
        else {
        	current_Step = 0;
        }
        getChildAt(dragPosition - getFirstVisiblePosition());
        smoothScrollBy(current_Step, 0);
    }

    /**
     * Does nothing when no overlay is shown, so callers may call it without checking first.
     */
    private void stopDrag() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * Tells the adapter to keep the cell at its last exchange target hidden while the drag lasts.
     */
    private void hideDropItem() {
        ((LinkItemAdapter) getAdapter()).showDropItem(false);
    }
    
    /**
     * Slides the view by x and y times its own width and height over 2 s and keeps it there
     * afterwards.
     */
    public Animation getMoveAnimation(float x, float y) {
        TranslateAnimation go = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, x,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, y
        );
        go.setFillAfter(true);
        go.setDuration(2000);
        return go;
    }

    /**
     * Slides the view from its own place to an offset of x, y pixels over 2 s with easing, and
     * keeps the offset after ending; OnMove uses it for each step.
     */
    public Animation getAbsMoveAnimation(int x, int y) {
        TranslateAnimation go = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.ABSOLUTE, x,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.ABSOLUTE, y
        );
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(2000);
        return go;
    }
    
    /**
     * The reverse of getAbsMoveAnimation: starts at an offset of x, y pixels and returns to the
     * view's own place in 200 ms; the drop uses it.
     */
    public Animation getAbsMoveAnimation2(int x, int y) {
        TranslateAnimation go = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0.0f+x,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.ABSOLUTE, y,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f
        );
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(200);
        return go;
    }
}
