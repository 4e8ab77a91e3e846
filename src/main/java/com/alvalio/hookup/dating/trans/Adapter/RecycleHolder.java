package com.alvalio.hookup.dating.trans.Adapter;

import android.view.View;

/**
 * Holder of RecyclerAdapter rows; the same holder as RecycleAllHolder.
 */
public class RecycleHolder extends RecycleAllHolder {

    public RecycleHolder(View itemView) {
        super(itemView);
    }
}
