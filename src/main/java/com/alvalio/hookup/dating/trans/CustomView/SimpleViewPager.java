/*
 * Sets a fixed page-switch animation time by putting its own scroller in place of the ViewPager's
 * private scroller through reflection. The new scroller reuses the pager's own interpolator, so
 * only the timing changes and not the easing.
 */
package com.alvalio.hookup.dating.trans.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager whose page-switch animation lasts a set time.
 */
public class SimpleViewPager extends ViewPager {

    public SimpleViewPager(Context context) {
        super(context);
    }

    public SimpleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the pager's private scroller with one that always takes duration milliseconds.
     * If the field cannot be reached the pager keeps its own timing.
     */
    public void setViewPagerScrollerDuraTion(int duration) {
        try {
            // Both fields are private to ViewPager, so each is looked up on that class and opened
            // before use.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            // sInterpolator is static, so it is read with a null target.
            scrollerField.set(this, new FixedDurationScroller(getContext(), (Interpolator) interpolatorField.get(null), duration));
        } catch (Exception ignored) {
        }
    }

    private static class FixedDurationScroller extends Scroller {
        private final int duration;

        FixedDurationScroller(Context context, Interpolator interpolator, int duration) {
            super(context, interpolator);
            this.duration = duration;
        }

        /**
         * The pager passes its own duration, which is ignored in favour of the fixed one.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int ignoredDuration) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // The four-argument form would otherwise use Scroller's default duration.
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
