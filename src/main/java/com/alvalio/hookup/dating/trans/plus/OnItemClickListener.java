/*
 * Item click callback that also receives the DialogPlus the item belongs to.
 */
package com.alvalio.hookup.dating.trans.plus;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(DialogPlus dialog, Object item, View view, int position);
}
