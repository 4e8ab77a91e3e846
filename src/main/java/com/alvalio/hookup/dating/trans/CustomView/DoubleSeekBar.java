/*
 * Maps the whole numbers from RANGE_MIN to RANGE_MAX linearly onto the width inside the padding,
 * inset by the thumb radius so that thumbs at either end are drawn whole. onDraw paints the grey
 * track, the coloured span between the thumbs and the two circles from minValue and maxValue.
 * onTouchEvent picks a thumb on ACTION_DOWN, and moveThumb updates it on each move, keeping
 * minValue ≤ maxValue and calling the listener only when the value really changes. The setters
 * redraw without notifying anyone.
 */
package com.alvalio.hookup.dating.trans.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alvalio.hookup.dating.trans.Entity.SearchFilter;
import com.alvalio.hookup.dating.trans.R;

/**
 * Two-thumb slider over the age range SearchFilter.MIN_AGE_VALUE..MAX_AGE_VALUE (18..99). Dragging
 * a thumb reports the new value through the RangeSliderListener; the thumbs cannot pass each other.
 */
public class DoubleSeekBar extends View {

    public interface RangeSliderListener {
        void onMinChanged(int min);

        void onMaxChanged(int max);
    }

    private static final int RANGE_MIN = SearchFilter.MIN_AGE_VALUE;
    private static final int RANGE_MAX = SearchFilter.MAX_AGE_VALUE;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private int minValue = RANGE_MIN;
    private int maxValue = RANGE_MAX;
    /**
     * Chosen on ACTION_DOWN and cleared on up or cancel; while it is 0, moveThumb does nothing.
     */
    private int dragged; // 0 none, 1 min thumb, 2 max thumb
    private RangeSliderListener listener;

    public DoubleSeekBar(Context context) {
        this(context, null);
    }

    public DoubleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackPaint.setColor(ContextCompat.getColor(context, R.color.gray_bfbfbf));
        trackPaint.setStrokeWidth(3 * density);
        rangePaint.setColor(ContextCompat.getColor(context, R.color.main_color));
        rangePaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(ContextCompat.getColor(context, R.color.main_color));
    }

    public void setRangeSliderListener(RangeSliderListener listener) {
        this.listener = listener;
    }

    /**
     * Places the thumbs at min and max, kept inside the slider's range; the listener is not told.
     */
    public void setStartingMinMax(int min, int max) {
        minValue = Math.max(RANGE_MIN, Math.min(min, RANGE_MAX));
        // max is raised to at least min, so even reversed input leaves the thumbs uncrossed; for
        // example, (40, 30) gives 40 and 40.
        maxValue = Math.max(minValue, Math.min(max, RANGE_MAX));
        invalidate();
    }

    /**
     * Moves the thumbs back to the ends of the range; the listener is not told.
     */
    public void reset() {
        setStartingMinMax(RANGE_MIN, RANGE_MAX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the thumb's diameter plus vertical padding as height; the width is simply what
        // the parent's spec allows.
        int height = resolveSize((int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom()), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(int value) {
        // The fraction of the range is computed in float, so any value lands at its exact share of
        // the track; RANGE_MIN is at left() and RANGE_MAX at right().
        return left() + (right() - left()) * (value - RANGE_MIN) / (RANGE_MAX - RANGE_MIN);
    }

    private int valueAt(float x) {
        float width = right() - left();
        // Before layout, or when the padding leaves no room, the width is 0 or less; returning the
        // minimum avoids dividing by it.
        if (width <= 0) {
            return RANGE_MIN;
        }
        // Touches beyond either end clamp to that end, and the fraction is rounded to the nearest
        // whole value.
        float fraction = Math.max(0f, Math.min(1f, (x - left()) / width));
        return RANGE_MIN + Math.round(fraction * (RANGE_MAX - RANGE_MIN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        canvas.drawLine(left(), cy, right(), cy, trackPaint);
        canvas.drawLine(xOf(minValue), cy, xOf(maxValue), cy, rangePaint);
        canvas.drawCircle(xOf(minValue), cy, thumbRadius, thumbPaint);
        canvas.drawCircle(xOf(maxValue), cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie, the side of the touch decides.
                float toMin = Math.abs(x - xOf(minValue));
                float toMax = Math.abs(x - xOf(maxValue));
                // When the two thumbs overlap, a touch to the left of them takes the min thumb and
                // any other takes the max thumb, so overlapping thumbs can still be pulled apart
                // in either direction.
                dragged = toMin < toMax || (toMin == toMax && x < xOf(minValue)) ? 1 : 2;
                // On touch-down the chosen thumb jumps straight to the finger.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(float x) {
        int value = valueAt(x);
        if (dragged == 1) {
            // The min thumb may reach the max thumb's value but not pass it; moveThumb holds the
            // max thumb the same way.
            value = Math.min(value, maxValue);
            // The listener is called only on an actual change, so a run of move events that round
            // to the same value is reported once.
            if (value != minValue) {
                minValue = value;
                invalidate();
                if (listener != null) {
                    listener.onMinChanged(minValue);
                }
            }
        } else if (dragged == 2) {
            value = Math.max(value, minValue);
            if (value != maxValue) {
                maxValue = value;
                invalidate();
                if (listener != null) {
                    listener.onMaxChanged(maxValue);
                }
            }
        }
    }
}
