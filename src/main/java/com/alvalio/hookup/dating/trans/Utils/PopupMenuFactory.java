/*
 * Builds and shows the app's picker and bottom-sheet dialogs, and returns each one so the caller
 * keeps a handle to it. Each factory method constructs a selector or dialog from the custom view
 * and dialog classes, calls its show method with the initial values, and hands back the instance.
 * The exception is createPopupMenu, which returns a DialogPlus that has been created but not
 * shown, so the caller must show it.
 */
package com.alvalio.hookup.dating.trans.Utils;

import android.app.Activity;
import android.content.Context;

import com.alvalio.hookup.dating.trans.CustomView.DateSelector;
import com.alvalio.hookup.dating.trans.CustomView.HeightWeightSelector;
import com.alvalio.hookup.dating.trans.CustomView.LocationSelector;
import com.alvalio.hookup.dating.trans.CustomView.ScrollSelector;
import com.alvalio.hookup.dating.trans.Entity.LocationNode;
import com.alvalio.hookup.dating.trans.plus.DialogPlus;
import com.alvalio.hookup.dating.trans.plus.ListDialog;
import com.alvalio.hookup.dating.trans.plus.OnClickListener;
import com.alvalio.hookup.dating.trans.plus.ViewHolder;

import java.util.Calendar;
import java.util.List;

public class PopupMenuFactory {

    /**
     * The selectable range runs from 1 January 1930 to 1 January of the year 18 years before the
     * one Calendar reports. If the current year is Y, maxTime is the string (Y-18) followed by
     * "0101".
     */
    public static DateSelector createDateSelector(Context context, String nowtime, DateSelector.ResultHandler resultHandler) {
        int nowYear = Calendar.getInstance().get(Calendar.YEAR)-18;
        // Both bounds are built as yyyyMMdd strings by concatenating a year with "0101".
        String minTime = 1930+"0101";
        String maxTime = (nowYear)+"0101";
        DateSelector dateSelector = new DateSelector(context, resultHandler, minTime, maxTime);
        dateSelector.setIsLoop(false);

        // A null nowtime reaches show unchanged. A value containing a slash is first converted
        // from DateTimeUtil.sdf to DateTimeUtil.stdSdf, so the selector receives the standard
        // form.
        if (nowtime != null){
            if(nowtime.contains("/")){
                nowtime = DateTimeUtil.timeFormat(nowtime, DateTimeUtil.sdf, DateTimeUtil.stdSdf);
            }
        }
        dateSelector.show(nowtime);
        return dateSelector;
    }

    /**
     * The flag goes to the LocationSelector constructor, and the three nodes are passed to show as
     * the initial selection.
     */
    public static LocationSelector createLocationSelector(Activity context, LocationNode initialCount, LocationNode initialProvince, LocationNode initialCity, LocationSelector.ResultHandler resultHandler,int flag) {
        LocationSelector selector = new LocationSelector(context, resultHandler,flag);
        selector.show(initialCount, initialProvince, initialCity);
        return selector;
    }

    /**
     * touchCancelable goes to setCancelable. The content is resourceId wrapped in a ViewHolder,
     * and the dialog is anchored to the bottom gravity.
     */
    public static DialogPlus createPopupMenu(Context context, int resourceId, OnClickListener listener, boolean touchCancelable) {
        DialogPlus dialogPlus = new DialogPlus.Builder(context)
                .setCancelable(touchCancelable)
                .setContentHolder(new ViewHolder(resourceId))
                .setOnClickListener(listener)
                .setGravity(DialogPlus.Gravity.BOTTOM)
                .create();
        return dialogPlus;
    }

    public static ListDialog createSingleSelectPopupMenu(Context context, String[] data, int selectIndex, String title) {
        ListDialog listDialog = new ListDialog(context, data, selectIndex, title);
        // show runs before makeSelectItemVisible, so the list is already displayed when it is
        // asked to reveal the selected row.
        listDialog.show();
        listDialog.makeSelectItemVisible();
        return listDialog;
    }

    public static ListDialog createMultiSelectPopupMenu(Context context, String[] data, List<Integer> selectedIndexs){
        // For multiple selection the ListDialog takes a list of selected indices instead of one
        // index and a title.
        ListDialog listDialog = new ListDialog(context, data, selectedIndexs);
        listDialog.show();
        listDialog.makeSelectItemVisible();
        return listDialog;
    }

    public static HeightWeightSelector createHeightWeightSelector(Context context, int preheight, int preweight, HeightWeightSelector.ResultHandler resultHandler) {
        HeightWeightSelector selector = new HeightWeightSelector(context, resultHandler);
        selector.show(preheight, preweight);
        return selector;
    }

    public static ScrollSelector createScrollSelector(Context context, String mUnit, int mMaxData, ScrollSelector.ResultHandler resultHandler) {
        ScrollSelector selector = new ScrollSelector(context, mUnit, resultHandler);
        // mMaxData is passed as the first show argument and 0 as the second.
        selector.show(mMaxData, 0);
        return selector;
    }



}
