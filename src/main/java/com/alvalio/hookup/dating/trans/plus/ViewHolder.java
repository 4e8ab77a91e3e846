/*
 * Wraps one inflated layout in a vertical LinearLayout so that headers can sit above it and
 * footers below it. The background colour and key listener must be set before getView, which
 * applies them to the new layout. Each getView call builds a new container and layout, replacing
 * the ones held.
 */
package com.alvalio.hookup.dating.trans.plus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Holder for a DialogPlus built from a single layout resource. Headers go above the layout and
 * footers below it.
 */
public class ViewHolder implements Holder {

    private final int layoutResId;
    private int backgroundColor;
    private View.OnKeyListener keyListener;
    private LinearLayout container;
    private View contentView;

    public ViewHolder(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent, DialogPlus.Gravity actualGravity) {
        container = new LinearLayout(parent.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        // Inflated with the container as parent for its layout params but not attached, so the
        // addView below places it.
        contentView = inflater.inflate(layoutResId, container, false);
        // backgroundColor is a color resource id; 0 keeps the layout's own background.
        if (backgroundColor != 0) {
            contentView.setBackgroundColor(parent.getResources().getColor(backgroundColor));
        }
        contentView.setOnKeyListener(keyListener);
        container.addView(contentView);
        return container;
    }

    @Override
    public View getInflatedView() {
        return contentView;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener listener) {
        this.keyListener = listener;
    }

    /**
     * Needs getView first, since the container is created there. Each header goes to index 0, so
     * the last one added is topmost.
     */
    @Override
    public void addHeader(View header) {
        if (header != null) {
            container.addView(header, 0);
        }
    }

    @Override
    public void addFooter(View footer) {
        if (footer != null) {
            container.addView(footer);
        }
    }
}
