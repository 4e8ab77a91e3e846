/*
 * View holder for the newbies list that finds child views of its item by id, caches them, and
 * offers chained setters for text, colours, images, visibility and listeners, each returning the
 * holder. The adapter creates each holder, passes itself in through setAdapter, and its convert
 * implementation then calls these setters while binding. Child clicks registered through
 * addOnClickListener are sent to the listener held by that adapter.
 */
package com.alvalio.hookup.dating.trans.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;

public class RecycleNewbiesHolder extends RecyclerView.ViewHolder {

    /**
     * Cache from view id to child view, filled lazily by findView; the holder is reused for many
     * rows, so each id is searched for in the item tree only once.
     */
    private SparseArray<View> mViews;
    /**
     * Set by onCreateViewHolder right after construction; handlers from addOnClickListener read
     * its child click listener when a click happens.
     */
    private RecyclerNewbiesAdapter adapter;

    public RecycleNewbiesHolder(View itemView) {
        super(itemView);
        mViews = new SparseArray<View>();
    }

    protected RecycleNewbiesHolder setAdapter(RecyclerNewbiesAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    /**
     * Returns the cached view for the id, or finds it under itemView and caches it. The cast is
     * unchecked, so asking for the wrong type throws ClassCastException where the result is
     * assigned. An id that is not found stores null, and a null entry reads as a miss, so the tree
     * is searched again on the next call.
     */
    public <T extends View> T findView(int ViewId) {
        View view = mViews.get(ViewId);
        if (view == null) {
            view = itemView.findViewById(ViewId);
            mViews.put(ViewId, view);
        }
        return (T) view;
    }

    public RecycleNewbiesHolder setOnClickListener(int viewId, View.OnClickListener l) {
        findView(viewId).setOnClickListener(l);
        return this;
    }

    /**
     * Puts the same listener on two views, such as a button and the row's root, so a tap on either
     * has the same effect.
     */
    public RecycleNewbiesHolder setOnClickListener(int viewId,int holderItemViewId, View.OnClickListener l) {
        findView(viewId).setOnClickListener(l);
        findView(holderItemViewId).setOnClickListener(l);
        return this;
    }

    public RecycleNewbiesHolder setOnLongClickListener(int viewId, View.OnLongClickListener l) {
        findView(viewId).setOnLongClickListener(l);
        return this;
    }

    public RecycleNewbiesHolder setOnLongClickListener(int viewId, int holderItemViewId,View.OnLongClickListener l) {
        findView(viewId).setOnLongClickListener(l);
        findView(holderItemViewId).setOnLongClickListener(l);
        return this;
    }

    public RecycleNewbiesHolder setText(int viewId, String s) {
        TextView textView = findView(viewId);
        textView.setText(s);
        return this;
    }
    public RecycleNewbiesHolder setTextHint(int viewId, String s) {
        TextView textView = findView(viewId);
        textView.setHint(s);
        return this;
    }
    public RecycleNewbiesHolder setText(int viewId, SpannableStringBuilder builder) {
        TextView textView = findView(viewId);
        textView.setText(builder);
        return this;
    }

    public RecycleNewbiesHolder setText(int viewId, SpannableString spannableString) {
        TextView textView = findView(viewId);
        textView.setText(spannableString);
        return this;
    }

    public RecycleNewbiesHolder setMaxLine(int viewId, int line) {
        TextView textView = findView(viewId);
        textView.setMaxLines(line);
        return this;
    }

    public RecycleNewbiesHolder setPadding(int viewId, int left, int top, int right, int bottom) {
        findView(viewId).setPadding(left, top, right, bottom);
        return this;
    }

    /**
     * Appends text in a given colour and size and keeps what the TextView already shows. color is
     * a colour resource id and color_dimen a dimension resource id; getDimension returns pixels as
     * a float and the cast drops the fraction, so 14.7 becomes 14.
     */
    public RecycleNewbiesHolder setAppendTextColor(int viewId, CharSequence text, int color, int color_dimen) {
        TextView tv = findView(viewId);
        SpannableString ss = new SpannableString(text);

        ForegroundColorSpan foregroundColor = new ForegroundColorSpan(tv.getContext().getResources().getColor(color));
        // Both spans cover all of the appended text, from 0 to its length.
        ss.setSpan(foregroundColor, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan((int) tv.getContext().getResources().getDimension(color_dimen));
        ss.setSpan(absoluteSizeSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.append(ss);
        return this;
    }

    public RecycleNewbiesHolder setSelected(int viewId, boolean b) {
        findView(viewId).setSelected(b);
        return this;
    }
    public RecycleNewbiesHolder setEnabled(int viewId, boolean b) {
        findView(viewId).setEnabled(b);
        return this;
    }

    public RecycleNewbiesHolder setEnabled_imgView(int viewId, boolean b) {
        ((ImageView) findView(viewId)).setEnabled(b);
        return this;
    }
    public RecycleNewbiesHolder setText(int viewId, int resId) {
        TextView textView = findView(viewId);
        textView.setText(resId);
        return this;
    }

    public RecycleNewbiesHolder setChecked(int viewId, boolean b) {
        Checkable view = findView(viewId);
        view.setChecked(b);
        return this;
    }

    public RecycleNewbiesHolder setTextColor(int viewId, int textColorRes) {
        TextView view = findView(viewId);
        view.setTextColor(view.getContext().getResources().getColor(textColorRes));
        return this;
    }
    /**
     * Takes a colour string such as "#FF0000"; Color.parseColor throws IllegalArgumentException on
     * text it cannot parse.
     */
    public RecycleNewbiesHolder setTextColor(int viewId, String color) {
        TextView view = findView(viewId);
        view.setTextColor(Color.parseColor(color));
        return this;
    }

    public RecycleNewbiesHolder setImageResource(int viewId, int imgResId) {
        ImageView view = findView(viewId);
        view.setImageResource(imgResId);
        return this;
    }

    public RecycleNewbiesHolder setLayoutParams(int viewId, ViewGroup.LayoutParams layoutParams) {
        View view = findView(viewId);
        view.setLayoutParams(layoutParams);
        return this;
    }

    public RecycleNewbiesHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = findView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }
    /**
     * Loads the image at url through GlideUtils, with the same default drawable passed in all
     * three drawable slots.
     */
    public RecycleNewbiesHolder setGlideImage(int viewId, String url, Activity activity) {
        ImageView view = findView(viewId);
        GlideUtils.setImagView(view,url,activity, R.mipmap.deflautback, R.mipmap.deflautback, R.mipmap.deflautback);
        return this;
    }


    public RecycleNewbiesHolder setImageNet(int viewId, String url) {
        ImageView view = findView(viewId);
        return this;
    }

    public RecycleNewbiesHolder setBackgroundColor(int viewId, int color) {
        findView(viewId).setBackgroundColor(color);
        return this;
    }

    public RecycleNewbiesHolder setBackgroundRes(int viewId, int backgroundRes) {
        findView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    /**
     * false uses GONE, so the view also gives up its layout space; setVisible_invisible keeps that
     * space by using INVISIBLE.
     */
    public RecycleNewbiesHolder setVisible(int viewId, boolean visable) {
        findView(viewId).setVisibility(visable ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Makes the view clickable and sends its clicks to the adapter's child click listener. That
     * listener is read at click time, so one set after binding still gets clicks, and with none
     * set the click does nothing. The position passed is getLayoutPosition at the moment of the
     * click, the row's current place rather than the one it was bound at. If the id is not found,
     * nothing is attached.
     */
    public RecycleNewbiesHolder addOnClickListener(int viewId, final int position) {
        final View view = findView(viewId);
        if (view != null) {
            if (!view.isClickable()) {
                view.setClickable(true);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.getOnItemChildClickListener() != null) {
                        adapter.getOnItemChildClickListener().onItemChildClick(v, getLayoutPosition());
                    }
                }
            });
        }
        return this;
    }
    public RecycleNewbiesHolder setVisible_invisible(int viewId, boolean b) {
        findView(viewId).setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /**
     * The view must be a ProgressBar, or the cast throws.
     */
    public RecycleNewbiesHolder setProgesss(int viewId,int progess) {
        ((ProgressBar)findView(viewId)).setProgress(progess);
        return this;
    }
}
