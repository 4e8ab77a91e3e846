/*
 * Callback ListHolder uses to pass a clicked item, its view and position.
 */
package com.alvalio.hookup.dating.trans.plus;

import android.view.View;

public interface OnHolderListener {
    void onItemClick(Object item, View view, int position);
}
