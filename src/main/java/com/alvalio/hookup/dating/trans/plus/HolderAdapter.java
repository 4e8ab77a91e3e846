/*
 * Lets a holder take a list adapter and an item-click callback.
 */
package com.alvalio.hookup.dating.trans.plus;

import android.widget.BaseAdapter;

public interface HolderAdapter {
	void setAdapter(BaseAdapter adapter);
	void setOnItemClickListener(OnHolderListener listener);
}
