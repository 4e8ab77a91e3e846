/*
 * Lets the user pick a birth date on three scrolling wheels for day, month and year, and stores
 * the pick in the "birthday" preference as a year followed by a two-digit month and a two-digit
 * day. onCreateView runs initView, initData and initEvent in that order: initData fills the wheels
 * that initView looks up, and initEvent then attaches listeners to them. The year, month and day
 * fields hold the current pick. Every wheel listener updates one field and calls selectData, so
 * the stored string is rewritten on each change. Back pops the navigation stack, and next moves to
 * the third step without checking the date.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.alvalio.hookup.dating.trans.CustomView.loopview.LoopView;
import com.alvalio.hookup.dating.trans.CustomView.loopview.OnItemSelectedListener;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.TimeUtil;

import java.util.ArrayList;

public class SignUpSecondFragment extends Fragment implements View.OnClickListener {
    LinearLayout back;
    /**
     * day, month and year hold the wheel selections, with month and day counting from 1;
     * selectData reads all three together.
     */
    int day;
    LoopView loopView_day;
    LoopView loopView_month;
    LoopView loopView_year;
    int month;
    TextView next;
    TextView num;
    LinearLayout page;
    int year;
    /**
     * Backing lists for the wheels, kept as strings. The listeners map a wheel index back to a
     * value through these lists, so each list must match what its wheel shows.
     */
    private ArrayList<String> list_year = new ArrayList<>();
    private ArrayList<String> list_month = new ArrayList<>();
    private ArrayList<String> list_day = new ArrayList<>();

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sign_up_second, container, false);
        initView(root);
        initData();
        initEvent();
        return root;
    }

    private void initView(View root) {
        this.back = (LinearLayout) root.findViewById(R.id.back);
        this.num = (TextView) root.findViewById(R.id.num);
        this.next = (TextView) root.findViewById(R.id.next);
        this.page = (LinearLayout) root.findViewById(R.id.page);
        this.loopView_day = (LoopView) root.findViewById(R.id.loopView_day);
        this.loopView_month = (LoopView) root.findViewById(R.id.loopView_month);
        this.loopView_year = (LoopView) root.findViewById(R.id.loopView_year);
        // 0 is View.VISIBLE.
        this.page.setVisibility(0);
        this.num.setText("2");
        this.back.setOnClickListener(this);
        this.next.setOnClickListener(this);
    }

    private void initData() {
        // The starting pick joins a fixed year with today's month and day. It is stored at once,
        // so the preference exists even if the user never scrolls. For example, year 1987, month 3
        // and day 7 give "19870307".
        this.year = 1987;
        this.month = getMonth();
        this.day = getDay();
        String mon = this.month < 10 ? "0" + this.month : this.month + "";
        String day = this.day < 10 ? "0" + this.day : this.day + "";
        PreferenceUtil.putSharedPreference("birthday", this.year + mon + day);
        // Years run from 1930 up to and including the current year minus 18, because the loop
        // stops before getYear() - 17. With a current year Y, the last entry is Y - 18.
        int num = getYear() - 17;
        for (int i = 1930; i < num; i++) {
            this.list_year.add(i + "");
        }
        this.loopView_year.setItems(this.list_year);
        this.loopView_year.setCenterTextColor(getActivity().getResources().getColor(R.color.black));
        this.loopView_year.setOuterTextColor(getActivity().getResources().getColor(R.color.gray_bfbfbf));
        this.loopView_year.setItemsVisibleCount(9);
        this.loopView_year.setDividerColor(getActivity().getResources().getColor(R.color.white));
        // Puts the year wheel on the entry equal to the default year, so the wheel and the year
        // field agree.
        for (int i2 = 0; i2 < this.list_year.size(); i2++) {
            if (Integer.parseInt(this.list_year.get(i2)) == 1987) {
                this.loopView_year.setCurrentPosition(i2);
            }
        }
        // Month names are in calendar order, so wheel index i is month i + 1. The month listener
        // relies on this mapping.
        this.list_month.add("January");
        this.list_month.add("February");
        this.list_month.add("March");
        this.list_month.add("April");
        this.list_month.add("May");
        this.list_month.add("June");
        this.list_month.add("July");
        this.list_month.add("August");
        this.list_month.add("September");
        this.list_month.add("October");
        this.list_month.add("November");
        this.list_month.add("December");
        this.loopView_month.setItems(this.list_month);
        this.loopView_month.setCenterTextColor(getActivity().getResources().getColor(R.color.black));
        this.loopView_month.setOuterTextColor(getActivity().getResources().getColor(R.color.gray_bfbfbf));
        this.loopView_month.setItemsVisibleCount(9);
        this.loopView_month.setDividerColor(getActivity().getResources().getColor(R.color.white));
        // getMonth() counts from 1, so subtracting 1 gives the wheel index. The same holds for the
        // day wheel below.
        this.loopView_month.setCurrentPosition(getMonth() - 1);
        // The day list starts with 31 entries whatever today's month is. The month listener
        // resizes it later.
        for (int i3 = 1; i3 < 32; i3++) {
            this.list_day.add(i3 + "");
        }
        this.loopView_day.setItems(this.list_day);
        this.loopView_day.setCenterTextColor(getActivity().getResources().getColor(R.color.black));
        this.loopView_day.setOuterTextColor(getActivity().getResources().getColor(R.color.gray_bfbfbf));
        this.loopView_day.setItemsVisibleCount(9);
        this.loopView_day.setDividerColor(getActivity().getResources().getColor(R.color.white));
        this.loopView_day.setCurrentPosition(getDay() - 1);
    }

    private void initEvent() {
        this.loopView_year.setListener(new OnItemSelectedListener() { // from class: com.alvalio.hookup.dating.trans.Fragment.SignUpSecondFragment.1
            @Override // com.alvalio.hookup.dating.trans.CustomView.loopview.OnItemSelectedListener
            public void onItemSelected(int index) {
                // The year is read from the list text rather than worked out from the index,
                // because the list starts at 1930, not at 0.
                SignUpSecondFragment.this.year = Integer.parseInt(SignUpSecondFragment.this.list_year.get(index));
                SignUpSecondFragment.this.selectData();
            }
        });
        this.loopView_month.setListener(new OnItemSelectedListener() { // from class: com.alvalio.hookup.dating.trans.Fragment.SignUpSecondFragment.2
            @Override // com.alvalio.hookup.dating.trans.CustomView.loopview.OnItemSelectedListener
            public void onItemSelected(int index) {
                // The birthday is stored before the day list is resized. A day past the new
                // month's length is saved for a moment and then corrected by syncDayWheel.
                SignUpSecondFragment.this.month = index + 1;
                SignUpSecondFragment.this.selectData();
                if (SignUpSecondFragment.this.loopView_day == null) {
                    return;
                }
                // Indexes are 0-based months: 0, 2, 4, 6, 7, 9 and 11 get 31 entries, 1 gets 28,
                // and 3, 5, 8 and 10 get 30. Each branch returns early when the list already has
                // that length, which also skips syncDayWheel; going from January to March leaves
                // day 31 as it is.
                switch (index) {
                    case 0:
                    case 2:
                    case 4:
                    case 6:
                    case 7:
                    case 9:
                    case 11:
                        if (SignUpSecondFragment.this.list_day.size() == 31) {
                            return;
                        }
                        SignUpSecondFragment.this.list_day.clear();
                        for (int i = 1; i < 32; i++) {
                            SignUpSecondFragment.this.list_day.add(i + "");
                        }
                        SignUpSecondFragment.this.loopView_day.setItems(SignUpSecondFragment.this.list_day);
                        // After a rebuild the day wheel returns to the chosen day, capped at the
                        // month's length, and the birthday is stored again.
                        SignUpSecondFragment.this.syncDayWheel();
                        return;
                    case 1:
                        if (SignUpSecondFragment.this.list_day.size() == 28) {
                            return;
                        }
                        SignUpSecondFragment.this.list_day.clear();
                        for (int i2 = 1; i2 < 29; i2++) {
                            SignUpSecondFragment.this.list_day.add(i2 + "");
                        }
                        SignUpSecondFragment.this.loopView_day.setItems(SignUpSecondFragment.this.list_day);
                        SignUpSecondFragment.this.syncDayWheel();
                        return;
                    case 3:
                    case 5:
                    case 8:
                    case 10:
                        if (SignUpSecondFragment.this.list_day.size() == 30) {
                            return;
                        }
                        SignUpSecondFragment.this.list_day.clear();
                        for (int i3 = 1; i3 < 31; i3++) {
                            SignUpSecondFragment.this.list_day.add(i3 + "");
                        }
                        SignUpSecondFragment.this.loopView_day.setItems(SignUpSecondFragment.this.list_day);
                        SignUpSecondFragment.this.syncDayWheel();
                        return;
                    default:
                        return;
                }
            }
        });
        this.loopView_day.setListener(new OnItemSelectedListener() { // from class: com.alvalio.hookup.dating.trans.Fragment.SignUpSecondFragment.3
            @Override // com.alvalio.hookup.dating.trans.CustomView.loopview.OnItemSelectedListener
            public void onItemSelected(int index) {
                // Day entries are the numbers 1 up to the list length, so parsing the text gives
                // the day of the month directly.
                SignUpSecondFragment.this.day = Integer.parseInt(SignUpSecondFragment.this.list_day.get(index));
                SignUpSecondFragment.this.selectData();
            }
        });
    }

    /**
     * Adds a leading zero to a month or day below 10, so both always take two digits. For example,
     * year 1990, month 11 and day 5 give "19901105".
     */
    public void selectData() {
        String mon = this.month < 10 ? "0" + this.month : this.month + "";
        String day = this.day < 10 ? "0" + this.day : this.day + "";
        PreferenceUtil.putSharedPreference("birthday", this.year + mon + day);
    }

    /**
     * Worked case: day 31 with a switch to April gives a 30-entry list, so day becomes 30 and the
     * wheel moves to index 29 before the birthday is written again.
     */
    private void syncDayWheel() {
        if (this.day > this.list_day.size()) {
            this.day = this.list_day.size();
        }
        this.loopView_day.setCurrentPosition(this.day - 1);
        selectData();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reads today's day of the month from TimeUtil, used here as a 1-based wheel position.
     * getMonth and getYear below do the same with the "MM" and "yyyy" patterns.
     */
    public int getDay() {
        return TimeUtil.getTimeInt("dd");
    }

    public int getMonth() {
        return TimeUtil.getTimeInt("MM");
    }

    public int getYear() {
        return TimeUtil.getTimeInt("yyyy");
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        int id = v.getId();
        // Next navigates without any checks; the birthday preference already holds the latest
        // pick.
        if (id == R.id.back) {
            Navigation.findNavController(v).popBackStack();
        } else if (id == R.id.next) {
            Navigation.findNavController(v).navigate(R.id.action_signUp_second_to_third);
        }
    }
}
