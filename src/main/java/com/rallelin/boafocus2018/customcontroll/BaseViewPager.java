package com.rallelin.boafocus2018.customcontroll;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.rallelin.boafocus2018.Util.SwipeDirection;

/**
 * A ViewPager whose swipes can be limited to one direction. right lets the user swipe on to the
 * next page only (finger moving to the left), left back to the previous page only; none blocks
 * swiping, all (the default) allows both. Pages changed in code (setCurrentItem) are not limited.
 */
public class BaseViewPager extends ViewPager {

    private SwipeDirection allowedDirection = SwipeDirection.all;
    private float downX;

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowedSwipeDirection(SwipeDirection direction) {
        this.allowedDirection = direction;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isSwipeAllowed(event) && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isSwipeAllowed(event) && super.onTouchEvent(event);
    }

    private boolean isSwipeAllowed(MotionEvent event) {
        if (allowedDirection == SwipeDirection.all) {
            return true;
        }
        if (allowedDirection == SwipeDirection.none) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float diffX = event.getX() - downX;
            // a finger moving right shows the previous page, moving left the next one
            if (diffX > 0 && allowedDirection == SwipeDirection.right) {
                return false;
            }
            if (diffX < 0 && allowedDirection == SwipeDirection.left) {
                return false;
            }
        }
        return true;
    }
}
