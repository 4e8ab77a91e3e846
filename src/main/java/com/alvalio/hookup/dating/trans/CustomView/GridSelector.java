/*
 * Shows a grid of text labels and tracks which positions the user has picked, in single- or
 * multi-choice mode. The adapter reads the label arrays and the shared selectedList to draw each
 * row with the selected or unselected layout. A click updates selectedList, redraws the rows and
 * then tells the optional listener.
 */
package com.alvalio.hookup.dating.trans.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.R;

import java.util.ArrayList;
import java.util.HashSet;

public class GridSelector extends MyGridView{

    private GridLabelAdapter mAdapter;
    private GridItemSelectListener itemSelectListener;
    private String[] mLabels = new String[]{};
    private SpannableStringBuilder[] mSpanBuilders = new SpannableStringBuilder[]{};

    /**
     * Positions of the selected rows, in the order they were picked; getSelectedList hands out
     * this same list, so changes made by a caller alter the selection.
     */
    private ArrayList<Integer> selectedList = new ArrayList<>();
    private int unselectLayoutRes = R.layout.v_grid_item;
    private int selectedLayoutRes = R.layout.v_grid_sel_item;
    private boolean isMultiChoice = false;
    private boolean isStatic = false;

    public GridSelector(Context context) {
        this(context, null);
    }

    public GridSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(attrs);
    }

    private void initView(AttributeSet attrs){

        if(attrs!=null){
            // Attribute index 0 sets multi-choice, index 1 the selected row layout and index 2 the
            // unselected one; each falls back to the field's default when absent.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GridLabelLayout, 0, 0);

            // indices into R.styleable.GridLabelLayout
            isMultiChoice = a.getBoolean(0,false);
            unselectLayoutRes = a.getResourceId(2,R.layout.v_grid_item);
            selectedLayoutRes = a.getResourceId(1,R.layout.v_grid_sel_item);
            a.recycle();
        }

        mAdapter = new GridLabelAdapter();
        setAdapter(mAdapter);

        setOnItemClickListener((parent, view, position, id) -> {

            if(isMultiChoice){
                // A multi-choice click toggles the position: picking 2 then 5 gives [2, 5], and
                // picking 2 again leaves [5]; Integer.valueOf makes remove drop that value rather
                // than the element at that index.
                if(!selectedList.contains(position))
                    selectedList.add(position);
                else
                    selectedList.remove(Integer.valueOf(position));
            }else{
                // Single choice keeps exactly one entry, the last clicked position.
                selectedList.clear();
                selectedList.add(position);
            }
            mAdapter.notifyDataSetChanged();
            if(itemSelectListener!=null)
                itemSelectListener.onItemSelect(position);
        });
    }

    public ArrayList<Integer> getSelectedList() {
        return selectedList;
    }

    /**
     * Replaces the selection with the set's positions in its iteration order; no redraw is
     * triggered here, so rows show it on the next adapter refresh.
     */
    public void setSelectedList(HashSet<Integer> list) {
        this.selectedList.clear();
        this.selectedList.addAll(list);
    }

    public void setItemSelectListener(GridItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    public void setLabels(String[] labels){
        mLabels = labels;
        mAdapter.notifyDataSetChanged();
    }

    public void setLabels(SpannableStringBuilder[] labels){
        mSpanBuilders = labels;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Every row then uses the selected layout, and with no click listener the selection cannot
     * change.
     */
    public void setStaticLabels(String[] labels){
        isStatic = true;
        setOnItemClickListener(null);
        setLabels(labels);
    }

    private class GridLabelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // String labels win: styled labels are used only while the string array is empty.
            return mLabels.length > 0 ? mLabels.length : mSpanBuilders.length;
        }

        @Override
        public Object getItem(int position) {
            return mLabels.length > 0 ? mLabels[position] : mSpanBuilders.length > 0 ? mSpanBuilders[position] : "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new view is inflated on every call because a recycled one may carry the other
            // layout; static mode or a selected position picks selectedLayoutRes.
            convertView = LayoutInflater.from(getContext()).inflate(isStatic || selectedList.contains(position) ? selectedLayoutRes : unselectLayoutRes,null);

            // Both row layouts need a TextView with this id.
            TextView label = (TextView) convertView.findViewById(R.id.wrap_labels_item_text);

            if(mLabels.length > 0){
                label.setText(mLabels[position]);
            }else if(mSpanBuilders.length > 0){
                label.setText(mSpanBuilders[position]);
            }
            return convertView;
        }
    }

    public interface GridItemSelectListener{
        void onItemSelect(int index);
    }
}
