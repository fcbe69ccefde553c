/*
 * Lays out a handle and a content child in the full space it is given, and shows the content only
 * while open. The direction and the two child ids come from styled attributes. onFinishInflate
 * finds the children, hides the content and makes a handle click toggle. open and close each go
 * through move, which sets mOpened and the content's visibility and requests a layout. They then
 * fire the scroll-start listener, the open or close listener and the scroll-end listener, in that
 * order.
 */
package com.ixtanex.hz.selfportrait.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixtanex.hz.selfportrait.R;

/**
 * A drawer: a handle that stays in view and a content panel that it opens and closes. The
 * attribute direction says where the panel comes from (topToBottom, bottomToTop, leftToRight,
 * rightToLeft); handle and content name the two child views. A tap on the handle opens or closes
 * the drawer, telling the scroll, open and close listeners.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {
	private static final int TOP_TO_BOTTOM = 0;
	private static final int BOTTOM_TO_TOP = 1;
	/**
	 * Values of the direction attribute; any other value takes onLayout's default branch, which
	 * anchors the content at the right edge.
	 */
	private static final int LEFT_TO_RIGHT = 2;

	public interface OnDrawerScrollListener {
		void onScrollStarted();

		void onScrollEnded();
	}

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	private final int mDirection;
	private final int mHandleId;
	private final int mContentId;
	/**
	 * Picks whether the handle's height or width is cut from the content's size in onMeasure and
	 * used as the open offset in onLayout.
	 */
	private final boolean mVertical;
	private View mHandle;
	private View mContent;
	private boolean mOpened = false;
	private OnDrawerScrollListener mScrollListener;
	private OnDrawerOpenListener mOpenListener;
	private OnDrawerCloseListener mCloseListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
		mDirection = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, TOP_TO_BOTTOM);
		mHandleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		// Both ids must name children in the layout, as onFinishInflate uses the views it finds
		// without a null check.
		mContentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		a.recycle();
		mVertical = mDirection == TOP_TO_BOTTOM || mDirection == BOTTOM_TO_TOP;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		mContent.setVisibility(View.GONE);
		mHandle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mOpened) {
					close();
				} else {
					open();
				}
			}
		});
	}

	public void setOnDrawerScrollListener(OnDrawerScrollListener listener) {
		mScrollListener = listener;
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		mCloseListener = listener;
	}

	public boolean isOpened() {
		return mOpened;
	}

	public void open() {
		move(true);
		if (mOpenListener != null) {
			mOpenListener.onDrawerOpened();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollEnded();
		}
	}

	public void close() {
		move(false);
		if (mCloseListener != null) {
			mCloseListener.onDrawerClosed();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollEnded();
		}
	}

	private void move(boolean open) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStarted();
		}
		mOpened = open;
		mContent.setVisibility(open ? View.VISIBLE : View.GONE);
		// The handle's position depends on mOpened and is only set in onLayout.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		// The content gets what the handle leaves along the sliding axis: an 800 px tall vertical
		// drawer with a 60 px handle measures its content 740 px tall and full width.
		int handle = mVertical ? mHandle.getMeasuredHeight() : mHandle.getMeasuredWidth();
		mContent.measure(
				MeasureSpec.makeMeasureSpec(mVertical ? width : width - handle, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mVertical ? height - handle : height, MeasureSpec.EXACTLY));
		// Claims the full spec size, so wrap_content takes all the space offered.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		int hw = mHandle.getMeasuredWidth();
		int hh = mHandle.getMeasuredHeight();
		int cw = mContent.getMeasuredWidth();
		int ch = mContent.getMeasuredHeight();
		// The handle sits at the edge the panel comes from, or beside the open panel.
		int offset = mOpened ? (mVertical ? ch : cw) : 0;
		// In the example above, a bottomToTop handle spans 740 to 800 when closed and 0 to 60 when
		// open, sitting just above the content.
		switch (mDirection) {
		case TOP_TO_BOTTOM:
			mContent.layout(0, 0, cw, ch);
			mHandle.layout((w - hw) / 2, offset, (w + hw) / 2, offset + hh);
			break;
		case BOTTOM_TO_TOP:
			mContent.layout(0, h - ch, cw, h);
			mHandle.layout((w - hw) / 2, h - offset - hh, (w + hw) / 2, h - offset);
			break;
		case LEFT_TO_RIGHT:
			mContent.layout(0, 0, cw, ch);
			mHandle.layout(offset, (h - hh) / 2, offset + hw, (h + hh) / 2);
			break;
		default:
			mContent.layout(w - cw, 0, w, ch);
			mHandle.layout(w - offset - hw, (h - hh) / 2, w - offset, (h + hh) / 2);
			break;
		}
	}
}
