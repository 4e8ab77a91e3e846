/*
 * Placeholder card shown where the adapter has no person or no id. Every constructor inflates the
 * empty-card layout into this CardView and gives it rounded corners and zero elevation. Its
 * to_filter view opens FilterSparkActivity.
 */
package com.alvalio.hookup.dating.trans.CustomView.card;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.alvalio.hookup.dating.trans.Activity.FilterSparkActivity;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;

public class EmptyCard extends CardView {

    public EmptyCard(Context context) {
        super(context);
        initView(context);
    }

    public EmptyCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmptyCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The layout must contain a to_filter view, or the listener line fails.
     */
    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_empty_card, this, true);
        setRadius(Common.dip2px(15));
        setElevation(0);
        findViewById(R.id.to_filter).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the activity from the context the card was built with; the adapter passes
                // its own context.
                Intent intent = new Intent(context, FilterSparkActivity.class);
                context.startActivity(intent);
            }
        });
    }
}
