/*
 * Animates itself through the Drawable callback. start schedules updater, which advances angle and
 * invalidates so that draw paints the arc at the new angle, then reschedules itself while running
 * is true. stop clears the flag and removes the pending run. scheduleSelf does nothing without a
 * Callback, so the arc only turns while attached to a view.
 */
package com.alvalio.hookup.dating.trans.CustomView;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Indeterminate spinner: a quarter-circle arc in the given colour and stroke width that turns
 * once a second between start() and stop().
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

    private static final long FRAME_DELAY = 16;
    /**
     * 16 ms frames give 5.76 degrees each, so 62.5 frames make one full turn per second.
     */
    private static final float DEGREES_PER_FRAME = 360f * FRAME_DELAY / 1000f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float strokeWidth;
    private float angle;
    private boolean running;

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            angle = (angle + DEGREES_PER_FRAME) % 360f;
            invalidateSelf();
            if (running) {
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
            }
        }
    };

    public CircularProgressDrawable(int color, float strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        float half = strokeWidth / 2f;
        RectF oval = new RectF(getBounds());
        // Centres a square in the bounds: 100x60 bounds are inset by 20 on each side to 60x60,
        // then by half the stroke so the stroke stays inside.
        float inset = Math.abs(oval.width() - oval.height()) / 2f;
        if (oval.width() > oval.height()) {
            oval.inset(inset, 0);
        } else {
            oval.inset(0, inset);
        }
        oval.inset(half, half);
        canvas.drawArc(oval, angle, 90, false, paint);
    }

    @Override
    public void start() {
        // Without this guard, a second start would queue another updater chain and double the
        // speed.
        if (running) {
            return;
        }
        running = true;
        scheduleSelf(updater, SystemClock.uptimeMillis() + FRAME_DELAY);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(updater);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
