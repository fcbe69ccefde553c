/*
 * A two-state slide toggle drawn from three bitmaps: an off background, an on background and a
 * slider knob. Both constructors call init, so the bitmaps are loaded before any draw or touch.
 * onTouch records the finger's x position and whether a slide is in progress, then calls
 * invalidate. onDraw picks the background by comparing that x with half the on-background width,
 * and places the knob under the finger while sliding or at one end when idle. On release the state
 * snaps to the side of the midpoint and the registered listener is told the result.
 */
package com.ixtanex.hz.selfportrait.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.util.DensityUtil;

public class WiperSwitch extends View implements View.OnTouchListener {

	private Bitmap slipper_btn; // 滑竿图片
	private Bitmap bg_on; // 打开状态时的图片
	private Bitmap bg_off; // 关闭状态时的图片

	private float downX; // 手指首次落下点的横标
	/**
	 * Drives both the background choice and the knob position; set by move and down events,
	 * snapped to an end on release, and set by setChecked.
	 */
	private float nowX; // 手指目前落下点的横标
	/**
	 * True from an accepted ACTION_DOWN until ACTION_UP; while true the knob follows nowX instead
	 * of nowStatus.
	 */
	private boolean onSlip = false; // 是否在滑动中
	private boolean nowStatus = false; // 当前状态
	private OnChangedListener listener; // 回调函数

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WiperSwitch(Context context) {
		super(context);
		init();
	}

	// 初始化
	private void init() {
		// 加载图片资源
		bg_on = BitmapFactory
				.decodeResource(getResources(), R.drawable.on_bg);
		bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.off_bg);
		slipper_btn = BitmapFactory.decodeResource(getResources(),
				R.drawable.slide_switch);
		// The view is its own touch listener, so every touch on it reaches onTouch.
		setOnTouchListener(this);
	}

	public void setChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x = 0;
		paint.setColor(Color.WHITE);
		paint.setTextSize(DensityUtil.dip2px(getContext(), 18));
		// Integer half width: with a 100px background the threshold is 50, so nowX 49.9 draws the
		// off image and 50 draws the on image.
		if (nowX < (bg_on.getWidth() / 2)) {// 滑动到前半段与后半段背景各不相同
			canvas.drawBitmap(bg_off, matrix, paint);// 画出关闭时的背景
			// The off label sits 30dp in from the right edge, with its baseline 5dp below the
			// vertical centre.
			canvas.drawText(
					getResources().getString(R.string.common_off),
					(bg_off.getWidth() - DensityUtil.dip2px(getContext(), 30)),
					bg_off.getHeight() / 2 + DensityUtil.dip2px(getContext(), 5), paint);

		} else {
			canvas.drawBitmap(bg_on, matrix, paint);// 画出打开时的背景
			// The on label sits 10dp from the left; its height also uses bg_off so both labels
			// share one baseline.
			canvas.drawText(
					getResources().getString(R.string.common_on),
					DensityUtil.dip2px(getContext(), 10),
					bg_off.getHeight() / 2 + DensityUtil.dip2px(getContext(), 5), paint);

		}
		if (onSlip) { // 是否是在滑动状态,
			if (nowX >= bg_on.getWidth()) {// 是否划出指定范围,不能让滑块跑到外头,必须做这个判断
				x = bg_on.getWidth()
						- slipper_btn.getWidth() / 2;// 减去滑块2分之一的大小比较合适

			} else {
				// Centres the knob on the finger: a 40px knob with nowX 70 gives x = 50.
				x = nowX - slipper_btn.getWidth() / 2;
			}
		} else {// 非滑动状态,根据最后状态绘制滑块
			if (nowStatus) {// 根据当前状态设置滑块的位置
				// The on rest position puts the knob flush against the right edge.
				x = bg_on.getWidth() - slipper_btn.getWidth();
			} else {
				x = 0;
			}
		}

		// Clamps x to [0, bgWidth - knobWidth]; with background 100 and knob 40, nowX 10 gives -10
		// and becomes 0, and nowX 150 gives 80 and becomes 60.
		if (x < 0) { // 限制滑块不超出背景范围
			x = 0;
		} else if (x > bg_on.getWidth() - slipper_btn.getWidth()) {
			x = bg_on.getWidth() - slipper_btn.getWidth();
		}

		canvas.drawBitmap(slipper_btn, x, 0, paint);// 画出游标图

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE: // 滑动
			nowX = event.getX();
			break;
		case MotionEvent.ACTION_DOWN:// 按下
			// A press outside the off-background rectangle returns false before invalidate, so the
			// gesture is not consumed and nothing redraws.
			if (event.getX() > bg_off.getWidth()
					|| event.getY() > bg_off.getHeight()) {
				return false;
			}
			onSlip = true;
			downX = event.getX();
			nowX = downX;
			break;

		case MotionEvent.ACTION_UP: // 抬起
		     onSlip = false;
			// Decided by the release x, not nowX; with background 100 and knob 40, releasing at 50
			// turns the switch on and sets nowX to 60.
			if (event.getX() >= (bg_on.getWidth() / 2)) {// 滑动超过中点值的处理，开
				nowX = bg_on.getWidth() - slipper_btn.getWidth();// 滑块移到最右端
				nowStatus = true;
			} else {// 设置左边背景图片，关
				nowX = 0;
				nowStatus = false;
			}
			// Called on every release, even when the state did not change.
			if (listener != null) {// 接口回调函数，true时开启，false时关闭
				listener.OnChanged(this, nowStatus);
			}

			break;

		}
		// Reached for every action except a rejected press, including actions that change nothing.
		invalidate();// 调用onDraw重绘
		return true;
	}

	// 回调函数，用于设置
	public interface OnChangedListener {

		public void OnChanged(WiperSwitch wiperSwitch, boolean checkState);

	}
	
	/**
	 * Changes state without calling the listener; the new position appears on the next draw.
	 */
	public void setChecked(boolean checkState){
		if (checkState) {
			nowX = bg_off.getWidth() ;
		} else {
			nowX = 0;
		}
		nowStatus = checkState;
	}
}
