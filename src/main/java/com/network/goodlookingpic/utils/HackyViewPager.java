/*
 * A ViewPager whose swipe paging can be switched off, and which turns an IllegalArgumentException
 * thrown by the superclass's touch handling into a printed stack trace and a "not handled" result.
 * Both touch methods share the same lock check and catch, so a locked pager ignores swipes in both
 * interception and handling.
 */
package com.network.goodlookingpic.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager：可锁定禁止左右滑动，并吞掉多点触控时 ViewPager 抛出的 IllegalArgumentException
 */
public class HackyViewPager extends ViewPager {
    /**
     * False by default, so a new pager swipes normally; only setLocked changes it.
     */
    private boolean isLocked;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false means the pager never takes the gesture from its children while locked.
        if (isLocked) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isLocked) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * true：禁止滑动翻页，只能通过 setCurrentItem 切换
     */
    public void setLocked(boolean locked) {
        isLocked = locked;
    }
}
