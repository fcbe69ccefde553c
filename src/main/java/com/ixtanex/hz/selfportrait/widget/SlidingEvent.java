/*
 * Callbacks for the start and end of a slide, the end carrying one integer.
 */
package com.ixtanex.hz.selfportrait.widget;

public interface SlidingEvent {
    public class SlidingMotionEvent {
        public int intParam;
    }

    public void onSlidingStart();

    public void onSlidingEnd(SlidingMotionEvent event);
}
