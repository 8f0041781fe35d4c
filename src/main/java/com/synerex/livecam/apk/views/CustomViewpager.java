package com.synerex.livecam.apk.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The photo pager of viewphoto_fragment. A PhotoView's pinch can leave the pager with a pointer
 * index it no longer has, which ViewPager reports as IllegalArgumentException: that gesture is
 * left to the PhotoView.
 */
public class CustomViewpager extends ViewPager {
    public CustomViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false stops the pager from taking this gesture, so its children keep the
            // event.
            return false;
        }
    }
}
