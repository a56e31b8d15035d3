// Stand-in for the circlemenu library's CircleLayout: a ViewGroup that lays its children out
// evenly on a circle, child 0 first at the top and the others clockwise. Dragging rotates the
// circle (a fling coasts on), and on release it snaps so that one child sits at the top: that child
// is the selected item. Tapping a child rotates it to the top. Each rotation fires the rotation
// start listener, then the item selected listener for the child now at the top, then the rotation
// finished listener. A tap inside the ring, off the children, fires the center click listener.
package com.szugyi.circlemenu.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

public class CircleLayout extends ViewGroup {

    public interface OnItemSelectedListener {
        void onItemSelected(View view, String name, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String name);
    }

    public interface OnCenterClickListener {
        void onCenterClick(View view, String name);
    }

    public interface OnRotationStartListener {
        void onRotationStart();
    }

    public interface OnRotationFinishedListener {
        void onRotationFinished();
    }

    /** Screen angle of the selected place: the top of the circle (angles run clockwise from 3 o'clock). */
    private static final float SELECTED_ANGLE = 270f;
    /** How long a fling coasts on at its release speed, in seconds. */
    private static final float FLING_COAST = 0.3f;

    private OnItemSelectedListener itemSelectedListener;
    private OnItemClickListener itemClickListener;
    private OnCenterClickListener centerClickListener;
    private OnRotationStartListener rotationStartListener;
    private OnRotationFinishedListener rotationFinishedListener;

    /** Angle of child 0; child i sits at firstChildAngle + i * the angle between children. */
    private float firstChildAngle = SELECTED_ANGLE;
    private int selectedPosition = 0;
    private float radius;

    private final int touchSlop;
    private float touchStartX, touchStartY, lastTouchAngle;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private ValueAnimator rotationAnimator;

    private final OnClickListener childClickListener = new OnClickListener() {
        @Override
        public void onClick(View child) {
            int position = indexOfChild(child);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(child, nameOf(child));
            }
            fireRotationStart();
            rotateTo(firstChildAngle + normalize(SELECTED_ANGLE - position * itemAngle() - firstChildAngle));
        }
    };

    public CircleLayout(Context context) {
        this(context, null);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnCenterClickListener(OnCenterClickListener listener) {
        centerClickListener = listener;
    }

    public void setOnRotationStartListener(OnRotationStartListener listener) {
        rotationStartListener = listener;
    }

    public void setOnRotationFinishedListener(OnRotationFinishedListener listener) {
        rotationFinishedListener = listener;
    }

    public View getSelectedItem() {
        return getChildAt(selectedPosition);
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(childClickListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        radius = (Math.min(r - l - getPaddingLeft() - getPaddingRight(), b - t - getPaddingTop() - getPaddingBottom())
                - largestChildSize()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            double angle = Math.toRadians(firstChildAngle + i * itemAngle());
            int x = Math.round(centerX() + radius * (float) Math.cos(angle));
            int y = Math.round(centerY() + radius * (float) Math.sin(angle));
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            child.layout(x - childWidth / 2, y - childHeight / 2, x - childWidth / 2 + childWidth, y - childHeight / 2 + childHeight);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taps reach the children; a drag that starts on a child is taken over here.
        trackVelocity(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDragIfMoved(event);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackVelocity(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfMoved(event)) {
                    float angle = touchAngle(event.getX(), event.getY());
                    firstChildAngle += normalize(angle - lastTouchAngle);
                    lastTouchAngle = angle;
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float dx = event.getX() - centerX();
                    float dy = event.getY() - centerY();
                    float distanceSquared = Math.max(dx * dx + dy * dy, 1f);
                    // Angular speed (degrees per second) of the finger around the centre.
                    float angularSpeed = (float) Math.toDegrees(
                            (dx * velocityTracker.getYVelocity() - dy * velocityTracker.getXVelocity()) / distanceSquared);
                    float coast = Math.max(-720f, Math.min(720f, angularSpeed * FLING_COAST));
                    rotateTo(snap(firstChildAngle + coast));
                } else if (isInCenter(event.getX(), event.getY()) && centerClickListener != null) {
                    centerClickListener.onCenterClick(getSelectedItem(), nameOf(getSelectedItem()));
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    rotateTo(snap(firstChildAngle));
                }
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void startTouch(MotionEvent event) {
        touchStartX = event.getX();
        touchStartY = event.getY();
        dragging = false;
    }

    private boolean startDragIfMoved(MotionEvent event) {
        if (!dragging && Math.hypot(event.getX() - touchStartX, event.getY() - touchStartY) > touchSlop) {
            dragging = true;
            if (rotationAnimator != null) {
                rotationAnimator.cancel();
            }
            lastTouchAngle = touchAngle(event.getX(), event.getY());
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            fireRotationStart();
        }
        return dragging;
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void fireRotationStart() {
        if (rotationStartListener != null) {
            rotationStartListener.onRotationStart();
        }
    }

    /**
     * Turns the circle so that child 0 ends at the given angle, then selects the child at the top.
     */
    private void rotateTo(final float targetAngle) {
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        float distance = Math.abs(targetAngle - firstChildAngle);
        if (distance < 0.5f) {
            firstChildAngle = targetAngle;
            requestLayout();
            finishRotation();
            return;
        }
        rotationAnimator = ValueAnimator.ofFloat(firstChildAngle, targetAngle);
        rotationAnimator.setDuration((long) Math.min(800, 200 + distance));
        rotationAnimator.setInterpolator(new DecelerateInterpolator());
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                firstChildAngle = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        rotationAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    firstChildAngle = targetAngle;
                    requestLayout();
                    finishRotation();
                }
            }
        });
        rotationAnimator.start();
    }

    private void finishRotation() {
        firstChildAngle = ((firstChildAngle % 360f) + 360f) % 360f;
        if (getChildCount() == 0) {
            return;
        }
        int nearest = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (Math.abs(normalize(firstChildAngle + i * itemAngle() - SELECTED_ANGLE))
                    < Math.abs(normalize(firstChildAngle + nearest * itemAngle() - SELECTED_ANGLE))) {
                nearest = i;
            }
        }
        selectedPosition = nearest;
        View selected = getChildAt(selectedPosition);
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(selected, nameOf(selected), selectedPosition);
        }
        if (rotationFinishedListener != null) {
            rotationFinishedListener.onRotationFinished();
        }
    }

    /** The angle nearest to the given one at which child 0 puts some child at the top. */
    private float snap(float angle) {
        float step = itemAngle();
        return SELECTED_ANGLE + Math.round((angle - SELECTED_ANGLE) / step) * step;
    }

    private float itemAngle() {
        return getChildCount() == 0 ? 360f : 360f / getChildCount();
    }

    private float touchAngle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY(), x - centerX()));
    }

    private boolean isInCenter(float x, float y) {
        float inner = radius - largestChildSize() / 2f;
        return Math.hypot(x - centerX(), y - centerY()) < inner;
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private int largestChildSize() {
        int size = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            size = Math.max(size, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        return size;
    }

    /** The angle brought into -180 (inclusive) to 180 (exclusive). */
    private static float normalize(float angle) {
        return ((angle % 360f) + 540f) % 360f - 180f;
    }

    private static String nameOf(View view) {
        return view instanceof CircleImageView ? ((CircleImageView) view).getName() : null;
    }
}
