package com.alvalio.hookup.dating.trans.CustomView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Page dots under a ViewPager; the drawing and setViewPager come from the circleindicator library.
 */
public class CircleIndicator extends me.relex.circleindicator.CircleIndicator {

    public CircleIndicator(Context context) {
        super(context);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
