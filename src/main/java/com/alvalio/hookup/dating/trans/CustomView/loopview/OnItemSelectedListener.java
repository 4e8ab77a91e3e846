/*
 * Callback that receives the index of the item that was selected.
 */
package com.alvalio.hookup.dating.trans.CustomView.loopview;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
