package com.ixtanex.hz.selfportrait.splice.free.detect;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * 可执行显示绘制和触碰事件逻辑的控件接口
 */
public interface SpliceWidget {

    /**
     * 触屏事件
     * @param event 事件
     * @return true 已消费 false 没有消费
     */
    boolean dispatchTouchEvent(MotionEvent event);

    /**
     * 显示绘制控件
     * @param canvas　画布
     */
    void draw(Canvas canvas);
}
