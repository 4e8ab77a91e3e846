/*
 * Narrows the row holder to RecycleHolder: createHolder builds one per row, and the final convert
 * casts to it and hands it to the subclass's convert.
 */
package com.alvalio.hookup.dating.trans.Adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * RecyclerAllAdapter whose rows are filled through RecycleHolder.
 */
public abstract class RecyclerAdapter<T> extends RecyclerAllAdapter<T> {

    public RecyclerAdapter(Context context, List<T> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    protected RecycleAllHolder createHolder(View itemView) {
        return new RecycleHolder(itemView);
    }

    @Override
    public final void convert(RecycleAllHolder holder, T item, int position) {
        // The cast holds as long as createHolder returns a RecycleHolder.
        convert((RecycleHolder) holder, item, position);
    }

    public abstract void convert(RecycleHolder holder, T item, int position);
}
