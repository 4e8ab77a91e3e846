package com.alvalio.hookup.dating.trans.CustomView;

import android.content.Context;

import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.plus.DialogPlus;
import com.alvalio.hookup.dating.trans.plus.ViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Bottom dialog with year, month and day pickers limited to the days from startDate to endDate
 * (both yyyyMMdd). Done passes the chosen day to the ResultHandler as yyyy-MM-dd.
 */
public class DateSelector {

    private final int startYear, startMonth, startDay;
    private final int endYear, endMonth, endDay;
    private int year, month, day;

    private final DialogPlus selectorDialog;
    private final MyPickerView yearPV;
    private final MyPickerView monthPV;
    private final MyPickerView dayPV;

    public DateSelector(Context context, ResultHandler handler, String startDate, String endDate) {
        startYear = Integer.parseInt(startDate.substring(0, 4));
        startMonth = Integer.parseInt(startDate.substring(4, 6));
        startDay = Integer.parseInt(startDate.substring(6, 8));
        endYear = Integer.parseInt(endDate.substring(0, 4));
        endMonth = Integer.parseInt(endDate.substring(4, 6));
        endDay = Integer.parseInt(endDate.substring(6, 8));

        selectorDialog = new DialogPlus.Builder(context).setCancelable(true)
                .setContentHolder(new ViewHolder(R.layout.popmenu_date_selector))
                .setGravity(DialogPlus.Gravity.BOTTOM).create();
        yearPV = selectorDialog.getHolderView().findViewById(R.id.year_pv);
        monthPV = selectorDialog.getHolderView().findViewById(R.id.month_pv);
        dayPV = selectorDialog.getHolderView().findViewById(R.id.day_pv);

        selectorDialog.getHolderView().findViewById(R.id.tv_cancle).setOnClickListener(v -> selectorDialog.dismiss());
        selectorDialog.getHolderView().findViewById(R.id.tv_select).setOnClickListener(v -> {
            handler.handle(String.format(Locale.US, "%04d-%02d-%02d", year, month, day));
            selectorDialog.dismiss();
        });
        yearPV.setOnSelectListener(text -> {
            year = Integer.parseInt(text);
            updateMonths();
        });
        monthPV.setOnSelectListener(text -> {
            month = Integer.parseInt(text);
            updateDays();
        });
        dayPV.setOnSelectListener(text -> day = Integer.parseInt(text));
    }

    /**
     * The pickers stop at the first and last entries; they never wrap round, whatever is passed.
     */
    public void setIsLoop(boolean isLoop) {
    }

    /**
     * Opens on currentDate: its digits read as yyyyMMdd (so "1990-05-20" and "19900520" both
     * work), moved into the allowed range. A null or unreadable date opens on endDate.
     */
    public void show(String currentDate) {
        String digits = currentDate == null ? "" : currentDate.replaceAll("[^0-9]", "");
        int value = digits.length() == 8 ? Integer.parseInt(digits) : toInt(endYear, endMonth, endDay);
        value = Math.max(toInt(startYear, startMonth, startDay), Math.min(toInt(endYear, endMonth, endDay), value));
        year = value / 10000;
        month = value / 100 % 100;
        day = value % 100;

        List<String> years = new ArrayList<>();
        for (int y = startYear; y <= endYear; y++) {
            years.add(String.valueOf(y));
        }
        yearPV.setData(years);
        yearPV.setCanScroll(true);
        yearPV.setSelected(year - startYear);
        updateMonths();
        selectorDialog.show();
    }

    private static int toInt(int y, int m, int d) {
        return y * 10000 + m * 100 + d;
    }

    /**
     * Months allowed in the chosen year; the chosen month is moved inside them.
     */
    private void updateMonths() {
        int first = year == startYear ? startMonth : 1;
        int last = year == endYear ? endMonth : 12;
        month = Math.max(first, Math.min(last, month));
        monthPV.setData(numbers(first, last));
        monthPV.setCanScroll(true);
        monthPV.setSelected(month - first);
        updateDays();
    }

    /**
     * Days allowed in the chosen month; the chosen day is moved inside them.
     */
    private void updateDays() {
        int first = year == startYear && month == startMonth ? startDay : 1;
        int last = year == endYear && month == endMonth ? endDay
                : new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        day = Math.max(first, Math.min(last, day));
        dayPV.setData(numbers(first, last));
        dayPV.setCanScroll(true);
        dayPV.setSelected(day - first);
    }

    private static List<String> numbers(int first, int last) {
        List<String> list = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            list.add(String.format(Locale.US, "%02d", i));
        }
        return list;
    }

    public interface ResultHandler {
        void handle(String time);
    }
}
