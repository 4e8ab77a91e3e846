package com.alvalio.hookup.dating.trans.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerNewbiesAdapter with one row layout, given as layoutId. Subclasses fill each row in
 * convert(RecycleAllHolder, T, int); the data methods (addData, remove, removeAll, ...) are
 * inherited.
 */
public abstract class RecyclerAllAdapter<T> extends RecyclerNewbiesAdapter<T> {
    private final int layoutId;

    public RecyclerAllAdapter(Context context, List<T> data, int layoutId) {
        super(context, data);
        this.layoutId = layoutId;
    }

    @Override
    public RecycleNewbiesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecycleAllHolder holder = createHolder(getmInflater().inflate(layoutId, parent, false));
        holder.setAdapter(this);
        return holder;
    }

    protected RecycleAllHolder createHolder(View itemView) {
        return new RecycleAllHolder(itemView);
    }

    @Override
    public final void convert(RecycleNewbiesHolder holder, T item, int position) {
        convert((RecycleAllHolder) holder, item, position);
    }

    public abstract void convert(RecycleAllHolder holder, T item, int position);

    /**
     * Every row uses layoutId; subclasses may still return their own types.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
