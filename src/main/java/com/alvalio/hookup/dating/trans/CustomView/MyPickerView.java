package com.alvalio.hookup.dating.trans.CustomView;

import android.content.Context;
import android.util.AttributeSet;

import org.feezu.liuli.timeselector.view.PickerView;

/**
 * Scroll picker of the selector dialogs (setData, setCanScroll, setSelected, setOnSelectListener),
 * the timeselector PickerView under the app's own name.
 */
public class MyPickerView extends PickerView {

    public MyPickerView(Context context) {
        super(context);
    }

    public MyPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
