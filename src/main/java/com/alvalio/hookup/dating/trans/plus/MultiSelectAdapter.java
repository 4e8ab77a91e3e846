/*
 * Adapter for a multi-choice list. Each row shows the string at its position and a checked or
 * unchecked icon. The icon depends on whether that row's index, counted from one, is in the
 * selected list.
 */
package com.alvalio.hookup.dating.trans.plus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.R;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectAdapter extends SelectableAdapter {

  private Context mContext;
  private List<String> valueList;
  /**
   * Owned list. setSelectedIndexList replaces its contents instead of keeping the caller's list,
   * so later changes to that list have no effect here.
   */
  private List<Integer> selectedIndexList = new ArrayList<Integer>();
  public MultiSelectAdapter(Context context, List<String> valueList) {
    this.mContext = context;
    this.valueList = valueList;
  }

  public void setSelectedIndex(int selectedIndex) {

  }

  @Override
  public void setSelectedIndexList(List<Integer> selectedIndexList) {
    this.selectedIndexList.clear();
    this.selectedIndexList.addAll(selectedIndexList);
  }

  @Override
  public int getVisibleSelectedIndex() {
    // Returns the first stored entry unchanged, so [3, 5] gives 3. An empty list gives 0.
    if (selectedIndexList.size() > 0) {
      return selectedIndexList.get(0);
    }
    return 0;
  }

  @Override
  public int getCount() {
    return valueList.size();
  }

  @Override
  public Object getItem(int position) {
    return valueList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A new row is inflated on every call, so each row's icon always reflects the current
    // selectedIndexList.
    View itemView =
        LayoutInflater.from(mContext).inflate(R.layout.layout_multiple_select_list_item, null);
    TextView label = ((TextView) itemView.findViewById(R.id.multi_select_node_label));
    label.setText(valueList.get(position));

    // Selected indices are stored one-based
    ImageView checkedImg = ((ImageView) itemView.findViewById(R.id.multi_select_node_checked));
    // For example, the row at position 2 shows the checked icon when the list holds 3.
    checkedImg.setImageResource(
        selectedIndexList.contains(position + 1) ? R.mipmap.checked : R.mipmap.unchecked);
    return itemView;
  }
}
