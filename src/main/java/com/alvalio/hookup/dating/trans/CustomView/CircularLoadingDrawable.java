package com.alvalio.hookup.dating.trans.CustomView;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A ring showing how much of an image has loaded: a faint full ring in ringColor and, over it, an
 * arc from the top, clockwise, in progressColor covering progress (0..1) of the circle.
 */
public class CircularLoadingDrawable extends Drawable {

    private final int width;
    private final int height;
    private final float progress;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularLoadingDrawable(int width, int height, int ringColor, int progressColor, float progress) {
        this.width = width;
        this.height = height;
        this.progress = Math.max(0f, Math.min(1f, progress));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(ringColor);
        ringPaint.setAlpha(60);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        float w = getBounds().width() > 0 ? getBounds().width() : width;
        float h = getBounds().height() > 0 ? getBounds().height() : height;
        // The ring is a fifth of the shorter side across, centred, with a stroke a tenth of that.
        float radius = Math.min(w, h) / 10f;
        float stroke = Math.max(2f, radius / 5f);
        ringPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        float cx = getBounds().left + w / 2f;
        float cy = getBounds().top + h / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        canvas.drawArc(oval, -90, 360 * progress, false, progressPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        ringPaint.setAlpha(60 * alpha / 255);
        progressPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        ringPaint.setColorFilter(colorFilter);
        progressPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
