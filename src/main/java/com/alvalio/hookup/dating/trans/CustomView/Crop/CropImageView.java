/*
 * Draws a bitmap scaled to fit and centred in the view, with a crop rectangle in view coordinates
 * over it; touches move or resize that rectangle, and getCroppedImage maps it back to bitmap
 * pixels. imageRect and cropRect are shared by drawing, touch handling and cropping. layoutImage
 * rebuilds both whenever the bitmap, aspect ratio or view size changes, which throws away any
 * adjustment the user made. Until a bitmap is set, onDraw draws nothing and touches are refused.
 */
package com.alvalio.hookup.dating.trans.CustomView.Crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted inside the view with a crop rectangle over it. The rectangle keeps its
 * aspect ratio; dragging inside it moves it, dragging a corner resizes it against the opposite
 * corner. Everything outside the rectangle is dimmed.
 */
public class CropImageView extends View {

    public enum Guidelines {
        OFF
    }

    public enum CropShape {
        RECTANGLE
    }

    /**
     * dragMode value for moving the whole rectangle, set above the corner indices 0..3 so that
     * dragMode >= 0 means a drag of either kind is under way.
     */
    private static final int MOVE = 5;

    private Bitmap bitmap;
    private int aspectX = 1;
    private int aspectY = 1;
    /** Where the picture is drawn, in view pixels. */
    private final RectF imageRect = new RectF();
    /** The crop rectangle, in view pixels, always inside imageRect. */
    private final RectF cropRect = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Corner hit distance in pixels (24dp), tested separately on x and on y, so the hit area is a
     * square.
     */
    private final float touchRadius;
    /**
     * Smallest crop width in pixels (40dp) while resizing, unless the picture leaves less room
     * than that.
     */
    private final float minSize;
    private int dragMode = -1; // -1 none, 0..3 corners (lt, rt, rb, lb), MOVE
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minSize = 40 * density;
        dimPaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
        invalidate();
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        // Values of 0 or below are dropped, so the divisions by aspectX and aspectY in layoutImage
        // and resize never meet zero.
        if (aspectX > 0 && aspectY > 0) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
        }
        layoutImage();
        invalidate();
    }

    /**
     * The picture's pixels under the crop rectangle, scaled to width x height when both are above
     * 0.
     */
    public Bitmap getCroppedImage(int width, int height) {
        if (bitmap == null || imageRect.width() <= 0) {
            return null;
        }
        // One factor serves both axes because layoutImage scales the bitmap uniformly. Example: a
        // 1000 px wide bitmap drawn 500 px wide gives scale 2, so a crop edge 50 px inside
        // imageRect maps to x = 100.
        float scale = bitmap.getWidth() / imageRect.width();
        // Rounding can push the region past the bitmap's edge; the clamps keep x and y inside it
        // and w and h between 1 and the pixels left, so createBitmap gets a valid area.
        int x = clamp(Math.round((cropRect.left - imageRect.left) * scale), 0, bitmap.getWidth() - 1);
        int y = clamp(Math.round((cropRect.top - imageRect.top) * scale), 0, bitmap.getHeight() - 1);
        int w = clamp(Math.round(cropRect.width() * scale), 1, bitmap.getWidth() - x);
        int h = clamp(Math.round(cropRect.height() * scale), 1, bitmap.getHeight() - y);
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, w, h);
        // Scaling to the requested size can change the shape when it does not match the crop's own
        // aspect ratio.
        if (width > 0 && height > 0 && (w != width || h != height)) {
            cropped = Bitmap.createScaledBitmap(cropped, width, height, true);
        }
        return cropped;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Covers a bitmap set before the view had a size, when layoutImage returned early.
        layoutImage();
    }

    /**
     * Fits the picture in the view and starts with the largest crop rectangle that fits it,
     * centred.
     */
    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Uniform fit by the tighter axis. Example: a 1000x500 bitmap in a 400x400 view gives
        // min(0.4, 0.8) = 0.4, so it is drawn 400x200 from top 100 to 300.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);

        // Starts at the full drawn width and falls back to the full height when the ratio makes it
        // too tall. Example: 400x200 at 1:1 gives cropH 400 > 200, so the crop becomes 200x200.
        float cropW = w;
        float cropH = cropW * aspectY / aspectX;
        if (cropH > h) {
            cropH = h;
            cropW = cropH * aspectX / aspectY;
        }
        cropRect.set(imageRect.centerX() - cropW / 2, imageRect.centerY() - cropH / 2,
                imageRect.centerX() + cropW / 2, imageRect.centerY() + cropH / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        // Four bands cover imageRect outside cropRect: full-width strips above and below, and side
        // strips only as tall as the crop, so no area is dimmed twice.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, dimPaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Corners are checked first, so a touch near a corner resizes even though it also
                // lies inside the rectangle.
                dragMode = findCorner(x, y);
                if (dragMode < 0 && cropRect.contains(x, y)) {
                    dragMode = MOVE;
                }
                lastX = x;
                lastY = y;
                // Returning false when nothing was hit lets the gesture go elsewhere, and this
                // view then gets none of its later events.
                return dragMode >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == MOVE) {
                    move(x - lastX, y - lastY);
                } else if (dragMode >= 0) {
                    // Only x is passed; resize derives the height from the aspect ratio, so the
                    // finger's y plays no part in resizing.
                    resize(x);
                }
                // Moves use the step from the previous event, and lastX/lastY advance even when
                // move clamped that step.
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int findCorner(float x, float y) {
        // The order matches dragMode's corner indices 0..3, which resize reads as left/top; when
        // corners lie closer together than touchRadius, the first match wins.
        float[][] corners = {{cropRect.left, cropRect.top}, {cropRect.right, cropRect.top},
                {cropRect.right, cropRect.bottom}, {cropRect.left, cropRect.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= touchRadius && Math.abs(y - corners[i][1]) <= touchRadius) {
                return i;
            }
        }
        return -1;
    }

    private void move(float dx, float dy) {
        // dx is held between the room to the image's left edge (0 or below) and to its right edge
        // (0 or above), so the rectangle stays inside imageRect; dy is held the same way.
        dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
        cropRect.offset(dx, dy);
    }

    /**
     * The dragged corner follows the finger's x; the height follows from the aspect ratio, and
     * the size is held between minSize and what fits in the picture.
     */
    private void resize(float x) {
        // Corners 0 and 3 are on the left, 0 and 1 on the top; the opposite corner becomes the
        // anchor and stays fixed.
        boolean left = dragMode == 0 || dragMode == 3;
        boolean top = dragMode == 0 || dragMode == 1;
        float anchorX = left ? cropRect.right : cropRect.left;
        float anchorY = top ? cropRect.bottom : cropRect.top;
        float maxW = left ? anchorX - imageRect.left : imageRect.right - anchorX;
        float maxH = top ? anchorY - imageRect.top : imageRect.bottom - anchorY;
        // The vertical room also limits the width. Example: at 1:1 with 300 px free to the right
        // and 120 px below, maxW = min(300, 120) = 120.
        maxW = Math.min(maxW, maxH * aspectX / aspectY);
        // The finger's distance from the anchor is held between min(minSize, maxW) and maxW; since
        // the distance is absolute, dragging past the anchor grows the rectangle on the same side
        // instead of flipping it.
        float width = Math.max(Math.min(minSize, maxW), Math.min(maxW, Math.abs(x - anchorX)));
        float height = width * aspectY / aspectX;
        cropRect.set(left ? anchorX - width : anchorX, top ? anchorY - height : anchorY,
                left ? anchorX : anchorX + width, top ? anchorY : anchorY + height);
    }
}
