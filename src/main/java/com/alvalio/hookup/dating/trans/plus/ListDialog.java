/*
 * Wraps a bottom-anchored DialogPlus that shows a list of strings through a ListHolder, in
 * single-select or multi-select form depending on the constructor used. Each constructor copies
 * the strings into valueList, builds the matching adapter with its initial selection, creates the
 * dialog around the holder, and then gives the holder the adapter, the mode and this object as
 * click handler. Clicks the holder forwards reach onClick, where cancel dismisses and done is
 * passed to the caller's listener.
 */
package com.alvalio.hookup.dating.trans.plus;

import android.content.Context;
import android.view.View;

import com.alvalio.hookup.dating.trans.R;

import java.util.ArrayList;
import java.util.List;

public class ListDialog implements View.OnClickListener {
    private DialogPlus dialog;
    private ListHolder listHolder;
    private SelectableAdapter adapter;
    private OnClickListener doneClickListener;
    private OnDismissListener dismissListener;
    /**
     * Mode flags handed to ListHolder.setSelectMode, one fixed per constructor.
     */
    public static final int SINGLE_SELECT_MODE = 0x01;
    public static final int MULTIPLE_SELECT_MODE = 0x02;
    /**
     * Filled once by initValueList before the adapter is built from it.
     */
    private List<String> valueList = new ArrayList<>();

    /**
     * Single-select form: the dialog can be cancelled, and the title text is set on the holder.
     */
    public ListDialog(Context context, String[] dialogValue, int selected, String titleTxt) {
        initValueList(dialogValue);
        adapter = new SingleSelectAdapter(context, valueList);
        adapter.setSelectedIndex(selected);

        listHolder = new ListHolder();
        dialog = new DialogPlus.Builder(context).setContentHolder(listHolder).setGravity(DialogPlus.Gravity.BOTTOM)
                .setBackgroundColorResourceId(android.R.color.white).setCancelable(true).create();
        listHolder.setAdapter(adapter);
        listHolder.setSelectMode(SINGLE_SELECT_MODE);
        listHolder.setOnClickListener(this);
        listHolder.setTitleTxt(titleTxt);
    }

    /**
     * Multi-select form: the dialog cannot be cancelled and no title is set.
     */
    public ListDialog(Context context, String[] dialogValue, List<Integer> selectedIndexes) {
        initValueList(dialogValue);
        adapter = new MultiSelectAdapter(context, valueList);
        adapter.setSelectedIndexList(selectedIndexes);

        listHolder = new ListHolder();
        dialog = new DialogPlus.Builder(context).setContentHolder(listHolder).setGravity(DialogPlus.Gravity.BOTTOM)
                .setBackgroundColorResourceId(android.R.color.white).setCancelable(false).create();
        listHolder.setAdapter(adapter);
        listHolder.setSelectMode(MULTIPLE_SELECT_MODE);
        listHolder.setOnClickListener(this);
    }

    /**
     * Replaces the selection and calls notifyDataSetChanged so the rows redraw with the new marks.
     */
    public void setSelectedIndexList(List<Integer> selectedIndexList) {
        if (adapter != null) {
            adapter.setSelectedIndexList(selectedIndexList);
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickLister(OnHolderListener listener) {
        listHolder.setOnItemClickListener(listener);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.doneClickListener = listener;
    }

    /**
     * A null array throws here; an empty array leaves the list empty.
     */
    private void initValueList(String[] dialogValue) {
        for (int i = 0; i < dialogValue.length; i++) {
            valueList.add(dialogValue[i]);
        }
    }

    public void show() {
        dialog.show();
    }

    /**
     * The listener is called after dialog.dismiss(), with the wrapped DialogPlus as its argument.
     */
    public void dismiss() {
        dialog.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public void makeSelectItemVisible() {
        listHolder.makeSelectItemVisible();
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.dialog_cancel:
                dismiss();
                break;
            // Done leaves the dialog open; the listener must call dismiss itself to close it.
            case R.id.dialog_done:
                if (doneClickListener != null) {
                    doneClickListener.onClick(dialog, v);
                }
                break;
        }
    }
}
