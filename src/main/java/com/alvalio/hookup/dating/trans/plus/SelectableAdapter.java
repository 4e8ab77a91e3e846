/*
 * Base adapter for selectable lists: single-index and index-list setters, plus the index
 * ListHolder scrolls to.
 */
package com.alvalio.hookup.dating.trans.plus;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class SelectableAdapter extends BaseAdapter {

  public abstract void setSelectedIndex(int selectedIndex);
  public abstract void setSelectedIndexList(List<Integer> selectedIndexList);
  public abstract int getVisibleSelectedIndex();
}
