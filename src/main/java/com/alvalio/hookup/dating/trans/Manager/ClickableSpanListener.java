package com.alvalio.hookup.dating.trans.Manager;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span that hands the click to the listener it wraps.
 */
public class ClickableSpanListener extends ClickableSpan {

    private final View.OnClickListener listener;

    public ClickableSpanListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(widget);
    }
}
