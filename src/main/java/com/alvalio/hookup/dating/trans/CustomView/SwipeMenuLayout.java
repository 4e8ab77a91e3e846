/*
 * Holds a swipe-to-reveal row, with the menu shown by scrolling the whole layout sideways. Taps go
 * to the children until a clearly sideways drag starts. The interception step then takes the
 * gesture and blocks the parent from scrolling, and onTouchEvent follows the finger. On release it
 * animates to fully open or fully closed. The touch fields downX, downY and downScrollX are shared
 * by both handlers, so a drag is always measured from the first touch.
 */
package com.alvalio.hookup.dating.trans.CustomView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Row that slides left to show its menu. The first child is the content and fills the width; the
 * second is the menu, laid out just right of it. A drag past half the menu's width opens it, less
 * closes it.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Smallest sideways travel, in pixels, that counts as a swipe and not a tap.
     */
    private final int touchSlop;
    private boolean swipeEnable = true;
    private float downX;
    private float downY;
    /**
     * Scroll at the touch-down, so a drag on an already open row starts from its open position.
     */
    private int downScrollX;
    private boolean dragging;
    /**
     * The running open or close animation; a new touch cancels it, so the finger takes over at
     * once.
     */
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Only margin params are accepted; anything else is passed to
        // generateLayoutParams(LayoutParams) and converted.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content != null) {
            // The content is forced to the row's full width, and its height becomes the row's
            // height.
            measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        View menu = getMenu();
        if (menu != null) {
            // The menu may be at most the row's width and must be exactly the content's height.
            measureChild(menu, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, width, height);
        }
        View menu = getMenu();
        if (menu != null) {
            // The menu starts at the right edge, just outside the view. It comes into sight only
            // as scrollX grows: at width 1080 and menu 300, scrollX 300 shows the whole menu.
            menu.layout(width, 0, width + menu.getMeasuredWidth(), height);
        }
    }

    private View getMenu() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getMenuWidth() {
        View menu = getMenu();
        return menu == null ? 0 : menu.getMeasuredWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // The down is only recorded and not intercepted, so the children still receive it
                // and can be clicked.
                downScrollX = getScrollX();
                dragging = false;
                stopAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Taken over only when the sideways move passes the slop and is larger than the
                // vertical one, so vertical list scrolling still works.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the content of an open row closes it instead of clicking the content.
                if (getScrollX() > 0 && ev.getX() < getWidth() - getScrollX()) {
                    smoothClose();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                // Reached when no child took the down; returning true keeps the rest of the
                // gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                // Moving the finger left raises the scroll. From downScrollX 0, a move of -120 px
                // gives 120, clamped to between 0 and the menu width.
                int target = downScrollX - (int) (ev.getX() - downX);
                scrollTo(Math.max(0, Math.min(getMenuWidth(), target)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a 300 px menu, a scroll of 151 opens and 150 closes. A touch that ended
                // without a drag also closes.
                if (dragging && getScrollX() > getMenuWidth() / 2) {
                    smoothExpand();
                } else {
                    smoothClose();
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Public, so the row can be closed from outside; it animates from wherever the scroll is.
     */
    public void smoothClose() {
        animateTo(0);
    }

    private void smoothExpand() {
        animateTo(getMenuWidth());
    }

    private void animateTo(int scrollX) {
        stopAnimation();
        // Already at the target, so no animator is started and animator stays null.
        if (getScrollX() == scrollX) {
            return;
        }
        animator = ValueAnimator.ofInt(getScrollX(), scrollX);
        animator.setDuration(200);
        animator.addUpdateListener(a -> scrollTo((Integer) a.getAnimatedValue(), 0));
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            // Cancelling leaves the scroll where the animation had reached.
            animator.cancel();
            animator = null;
        }
    }
}
