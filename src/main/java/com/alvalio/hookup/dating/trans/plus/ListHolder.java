/*
 * Builds the list content of a DialogPlus. getView inflates the dialog_list layout, sets up the
 * ShowAllListView inside it and keeps the title, cancel and done views. Most other methods act on
 * those kept views, so getView has to run first. Row clicks go to the OnHolderListener with the
 * item taken from the list. Key events go to the stored key listener.
 */
package com.alvalio.hookup.dating.trans.plus;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.R;

public class ListHolder implements Holder, AdapterView.OnItemClickListener {

    private static final String TAG = "ListHolder";

    private ShowAllListView listView;
    private OnHolderListener listener;
    private View.OnKeyListener keyListener;
    /**
     * Holds a color resource id, not a color value, because getView resolves it through getColor.
     * Set it before getView.
     */
    private int backgroundColor;
    private View cancelButton;
    private View doneButton;
    private TextView dialog_name;


    @Override
    public void setBackgroundColor(int colour) {
        this.backgroundColor = colour;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent, DialogPlus.Gravity gravity) {
        final View view = inflater.inflate(R.layout.dialog_list, parent, false);
        listView = (ShowAllListView) view.findViewById(R.id.list);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setBackgroundColor(parent.getResources().getColor(backgroundColor));
        listView.setOnItemClickListener(this);
        // The wrapper reads keyListener at each key event. So setOnKeyListener may come after
        // getView, but it must come before the first key reaches the list, or that event throws
        // NullPointerException.
        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(null == keyListener) {
                    throw new NullPointerException("keyListener" + " should not be null");
                }
                return keyListener.onKey(v, keyCode, event);
            }

        });
        cancelButton = view.findViewById(R.id.dialog_cancel);
        dialog_name = (TextView)view.findViewById(R.id.dialog_name);
        doneButton = view.findViewById(R.id.dialog_done);
        return view;
    }

    @Override
    public void addHeader(View header) {
        if (header == null) {
            return;
        }
        // Headers, like footers below, are added as not selectable, so clicks on them do not reach
        // onItemClick. A null view is ignored.
        listView.addHeaderView(header, null, false);
    }

    @Override
    public void addFooter(View footer) {
        if (footer == null) {
            return;
        }
        listView.addFooterView(footer, null, false);
    }

    public void setOnItemClickListener(OnHolderListener listener) {
        this.listener = listener;
    }

    public void setAdapter(BaseAdapter adapter){
        listView.setAdapter(adapter);
    }

    /**
     * Both buttons share one listener, which tells them apart by the view it receives.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
        doneButton.setOnClickListener(listener);
    }

    public void setTitleTxt(String titleTxt) {
        dialog_name.setText(titleTxt);
    }

    // Mode 1 is single selection, which needs no "done" button
    public void setSelectMode(int selectMode) {
        doneButton.setVisibility(selectMode == 1 ? View.GONE : View.VISIBLE);
    }

    public void makeSelectItemVisible() {
        // Posted so the selection runs after the list has laid out its adapter. The adapter must
        // be a SelectableAdapter, whose getVisibleSelectedIndex gives the position passed to
        // setSelection.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(((SelectableAdapter)listView.getAdapter()).getVisibleSelectedIndex());
            }
        });
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    @Override
    public View getInflatedView() {
        // Returns the list itself, not the root layout that getView returned.
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Called with no null check, so setOnItemClickListener must be called before the first row
        // click.
        listener.onItemClick(parent.getItemAtPosition(position), view, position);
    }

}
