package com.alvalio.hookup.dating.trans.Adapter;

import android.view.View;

/**
 * Holder of RecyclerAllAdapter rows; findView, setText and the other setters come from
 * RecycleNewbiesHolder.
 */
public class RecycleAllHolder extends RecycleNewbiesHolder {

    public RecycleAllHolder(View itemView) {
        super(itemView);
    }
}
