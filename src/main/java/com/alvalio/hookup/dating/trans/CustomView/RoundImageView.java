/*
 * Clips the image view to a shape through a view outline rather than by drawing it again. The
 * outline provider reads the current type and size each time the framework asks for the outline,
 * and setType asks for it again. Clip-to-outline is switched on once at construction, so the shape
 * applies for the view's whole life.
 */
package com.alvalio.hookup.dating.trans.CustomView;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView clipped to a circle (TYPE_CIRCLE, the default) or to rounded corners (TYPE_ROUND).
 * The clip covers the background too, so a dot drawn only by its background is round as well.
 */
public class RoundImageView extends AppCompatImageView {

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    private int type = TYPE_CIRCLE;
    private final float cornerRadius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 10 dp in pixels, fixed at construction and used only by the rounded-rectangle shape.
        cornerRadius = 10 * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int w = view.getWidth();
                int h = view.getHeight();
                if (type == TYPE_CIRCLE) {
                    // The circle is the largest one that fits, centred on the longer side: for 200
                    // by 100 px, size is 100, left is 50 and top is 0, giving an oval from 50 to
                    // 150 across.
                    int size = Math.min(w, h);
                    int left = (w - size) / 2;
                    int top = (h - size) / 2;
                    outline.setOval(left, top, left + size, top + size);
                } else {
                    outline.setRoundRect(0, 0, w, h, cornerRadius);
                }
            }
        });
        setClipToOutline(true);
    }

    public void setType(int type) {
        if (this.type != type) {
            this.type = type;
            // The outline is cached, so without this call a new type would not show until the next
            // size change.
            invalidateOutline();
        }
    }
}
