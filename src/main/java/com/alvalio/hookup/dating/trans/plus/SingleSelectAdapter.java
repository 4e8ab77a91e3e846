/*
 * Adapter for a single-choice list. Each row shows its string. The row whose zero-based position
 * equals selectedIndex is drawn on the highlight background with white bold text, and all other
 * rows use the plain style.
 */
package com.alvalio.hookup.dating.trans.plus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.R;

import java.util.List;

public class SingleSelectAdapter extends SelectableAdapter {

  private Context mContext;
  private List<String> valueList;
  /**
   * Zero-based, unlike the one-based list in MultiSelectAdapter. It defaults to 0, so the first
   * row is highlighted until setSelectedIndex is called. getVisibleSelectedIndex returns it for
   * ListHolder to scroll to.
   */
  private int selectedIndex;

  public SingleSelectAdapter(Context context, List<String> valueList) {
    this.mContext = context;
    this.valueList = valueList;
  }

  @Override
  public void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
  }

  @Override
  public void setSelectedIndexList(List<Integer> selectedIndexList) {
  }

  @Override
  public int getVisibleSelectedIndex() {
    return selectedIndex;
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
    View itemView =
        LayoutInflater.from(mContext).inflate(R.layout.layout_single_select_list_item, null);
    TextView label = ((TextView) itemView.findViewById(R.id.single_select_node_label));
    label.setText(valueList.get(position));
    itemView.findViewById(R.id.single_select_node_checked);
    // Each branch sets background, text color and bold, so every newly inflated row gets a
    // definite style. For example, selectedIndex 2 highlights only the third row.
    if(selectedIndex == position){
      label.setBackgroundResource(R.drawable.main_fang_color);
      label.setTextColor(mContext.getResources().getColor(R.color.white));
      label.getPaint().setFakeBoldText(true);
    }else{
      label.setBackgroundResource(R.drawable.dialog_back_fang);
      label.setTextColor(mContext.getResources().getColor(R.color.gray_666666));
      label.getPaint().setFakeBoldText(false);
    }
    return itemView;
  }
}
