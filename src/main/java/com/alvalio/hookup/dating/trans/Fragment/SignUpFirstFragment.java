/*
 * Runs the first sign-up step: the user picks one of seven buttons stored as gender (bt1–bt7) and
 * any number of seven toggles (ibt1–ibt7). The gender is written to preferences as soon as a
 * button is tapped. The toggle flags live in fields and are only stored when next is pressed.
 * onResume restores both from preferences, and click() recomputes after each change whether next
 * is enabled. Save turns the flags into ids 1–7 plus a comma-joined label string, stores both, and
 * then moves to the second step or shows a toast.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.alvalio.hookup.dating.trans.Activity.LoginActivity;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SignUpFirstFragment extends Fragment implements View.OnClickListener {


    /**
     * isSelect1 to isSelect7 track ibt1 to ibt7; flag n pairs with id n in init and Save.
     */
    private boolean isSelect1 = false;
    private boolean isSelect2 = false;
    private boolean isSelect3 = false;
    private boolean isSelect4 = false;
    private boolean isSelect5 = false;
    private boolean isSelect6 = false;
    private boolean isSelect7 = false;

    /**
     * Written only by click(); a tap on next does nothing while this is false.
     */
    private boolean isClick = false;

    TextView num;

    TextView bt1;
    TextView bt2;
    TextView bt3;
    TextView bt4;
    TextView bt5;
    TextView bt6;
    LinearLayout back;
    TextView next;

    TextView ibt1;
    TextView ibt2;
    TextView ibt3;
    TextView ibt4;
    TextView ibt5;
    TextView ibt6;
    TextView ibt7;
    TextView bt7;

    LinearLayout login_to;


    LinearLayout page;

    /**
     * Comma-joined labels built by Save, for example the R.string.female text, a comma, and the
     * R.string.queer text for ids 2 and 5.
     */
    private String interested = "";

    /**
     * Loaded in onCreateView and read once by init, which then clears it. Save clears it and
     * rebuilds it from the flags.
     */
    private List<Integer> id = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sign_up_first, container, false);

        // The stored list replaces the empty list from the field initializer; init applies it
        // later from onResume.
        id = PreferenceUtil.getListIntPreference("interested_id");
        initView(view);

        return view;
    }

    private void initView(View view) {
        back = (LinearLayout) view.findViewById(R.id.back);
        num = (TextView) view.findViewById(R.id.num);

        bt1 = (TextView) view.findViewById(R.id.bt1);
        bt2 = (TextView) view.findViewById(R.id.bt2);
        bt3 = (TextView) view.findViewById(R.id.bt3);
        bt4 = (TextView) view.findViewById(R.id.bt4);
        bt5 = (TextView) view.findViewById(R.id.bt5);
        bt6 = (TextView) view.findViewById(R.id.bt6);
        bt7 = (TextView) view.findViewById(R.id.bt7);

        ibt1 = (TextView) view.findViewById(R.id.ibt1);
        ibt2 = (TextView) view.findViewById(R.id.ibt2);
        ibt3 = (TextView) view.findViewById(R.id.ibt3);
        ibt4 = (TextView) view.findViewById(R.id.ibt4);
        ibt5 = (TextView) view.findViewById(R.id.ibt5);
        ibt6 = (TextView) view.findViewById(R.id.ibt6);
        ibt7 = (TextView) view.findViewById(R.id.ibt7);

        next = (TextView) view.findViewById(R.id.next);
        login_to = (LinearLayout) view.findViewById(R.id.login_to);

        page = (LinearLayout) view.findViewById(R.id.page);


        page.setVisibility(View.VISIBLE);
        num.setText("1");

        back.setOnClickListener(this);
        bt1.setOnClickListener(this);
        bt2.setOnClickListener(this);
        bt3.setOnClickListener(this);
        bt4.setOnClickListener(this);
        bt5.setOnClickListener(this);
        bt6.setOnClickListener(this);
        bt7.setOnClickListener(this);
        ibt1.setOnClickListener(this);
        ibt2.setOnClickListener(this);
        ibt3.setOnClickListener(this);
        ibt4.setOnClickListener(this);
        ibt5.setOnClickListener(this);
        ibt6.setOnClickListener(this);
        ibt7.setOnClickListener(this);
        next.setOnClickListener(this);
        login_to.setOnClickListener(this);
    }

    /**
     * Runs on every onResume. A stored gender from 1 to 7 picks the button to highlight, and any
     * other value highlights nothing. Each Selected call also runs click(), so next is
     * re-evaluated several times here, and the last call sees the fully restored flags.
     */
    private void init() {
        switch (PreferenceUtil.getIntPreference("gender")) {
            case 1:
                Selected(bt1);

                break;
            case 2:
                Selected(bt2);

                break;
            case 3:
                Selected(bt3);

                break;
            case 4:
                Selected(bt4);

                break;
            case 5:
                Selected(bt5);

                break;
            case 6:
                Selected(bt6);

                break;
            case 7:
                Selected(bt7);

                break;
            default:
                break;
        }

        // Ids outside 1–7 are ignored, and a duplicate id just sets the same flag again.
        for (int i = 0; i < id.size(); i++) {
            switch (id.get(i)) {
                case 1:
                    isSelect1 = true;
                    break;
                case 2:
                    isSelect2 = true;
                    break;
                case 3:
                    isSelect3 = true;
                    break;
                case 4:
                    isSelect4 = true;
                    break;
                case 5:
                    isSelect5 = true;
                    break;
                case 6:
                    isSelect6 = true;
                    break;
                case 7:
                    isSelect7 = true;
                    break;
                default:
                    break;
            }
        }
        // After clearing, a later onResume on the same view finds no ids and relies on the flags
        // already held in the fields, which it shows again below.
        id.clear();


        if (isSelect1) {
            Selected(ibt1);
        }

        if (isSelect2) {
            Selected(ibt2);
        }

        if (isSelect3) {
            Selected(ibt3);
        }
        if (isSelect4) {
            Selected(ibt4);
        }
        if (isSelect5) {
            Selected(ibt5);
        }
        if (isSelect6) {
            Selected(ibt6);
        }
        if (isSelect7) {
            Selected(ibt7);
        }


    }


    @Override
    public void onResume() {
        super.onResume();

        init();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shared by the gender and interest buttons. It changes only the look, not the isSelect flags,
     * which callers set themselves, and then re-evaluates next.
     */
    private void Selected(TextView x) {
        x.setTextColor(getResources().getColor(R.color.main_color));
        x.setBackgroundResource(R.drawable.checked);
        x.getPaint().setFakeBoldText(true);
        click();

    }

    /**
     * Does not call click(); callers either call it afterwards or rely on saveGender to do it.
     */
    private void UnSelected(TextView x) {
        x.setTextColor(getResources().getColor(R.color.text_color));
        x.setBackgroundResource(R.drawable.layout_blockx);
        x.getPaint().setFakeBoldText(false);
    }

    /**
     * The click() inside Selected ran before the new gender was stored, so this second call is the
     * one that sees the new value.
     */
    private void saveGender(int gender) {
        PreferenceUtil.putIntPreference("gender", gender);
        click();
    }


    /**
     * Rebuilds id in ascending order from the flags, so the saved list has no duplicates and the
     * label order is fixed. Example: flags 1 and 4 give id [1, 4] and interested is the male text,
     * a comma, and the t_male text.
     */
    private void Save(View view) {
        StringBuffer buff = new StringBuffer();
        interested = "";
        id.clear();

        if (isSelect1) {
            id.add(1);


        }


        if (isSelect2) {
            id.add(2);

        }


        if (isSelect3) {
            id.add(3);

        }


        if (isSelect4) {
            id.add(4);

        }

        if (isSelect5) {
            id.add(5);

        }

        if (isSelect6) {
            id.add(6);

        }

        if (isSelect7) {
            id.add(7);

        }
        for (int i = 0; i < id.size(); i++) {
            switch (id.get(i)) {
                // No comma check is needed because id 1, when present, always comes first, so buff
                // is empty at this point.
                case 1:
                    buff.append(getResources().getString(R.string.male));
                    break;
                case 2:
                    // A comma is added only when buff already holds text, so the string never
                    // starts with one.
                    if (!Common.empty(buff.toString())) {
                        buff.append(",");
                    }
                    buff.append(getResources().getString(R.string.female));
                    break;
                case 3:
                    if (!Common.empty(buff.toString())) {
                        buff.append(",");
                    }
                    buff.append(getResources().getString(R.string.t_female));

                    break;
                case 4:
                    if (!Common.empty(buff.toString())) {
                        buff.append(",");
                    }
                    buff.append(getResources().getString(R.string.t_male));
                    break;

                case 5:
                    if (!Common.empty(buff.toString())) {
                        buff.append(",");
                    }
                    buff.append(getResources().getString(R.string.queer));

                    break;
                case 6:
                    if (!Common.empty(buff.toString())) {
                        buff.append(",");
                    }
                    buff.append(getResources().getString(R.string.couple));
                    break;

                case 7:
                    if (!Common.empty(buff.toString())) {
                        buff.append(",");
                    }
                    buff.append(getResources().getString(R.string.evol));
                    break;

            }
        }

        interested = buff.toString();
        // Both values are stored before the check below, so they are saved even when navigation is
        // refused.
        PreferenceUtil.putListSharedPreference("interested_id", id);
        PreferenceUtil.putSharedPreference("interested", interested);

        // The gender is read back from preferences, so this check needs a gender that saveGender
        // has already stored.
        if (id.size() > 0 && PreferenceUtil.getIntPreference("gender") > 0) {
            Navigation.findNavController(view).navigate(R.id.action_signUp_first_to_second);
        } else {
            ToastUtil.showShort(getContext(), getContext().getResources().getString(R.string.gaini));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                StartUtil.Finish(getActivity());
                break;

            // The gender buttons act as a radio group: the tapped one is marked, the other six are
            // cleared, and its code is stored.
            case R.id.bt1:
                Selected(bt1);
                UnSelected(bt2);
                UnSelected(bt3);
                UnSelected(bt4);
                UnSelected(bt5);
                UnSelected(bt6);
                UnSelected(bt7);
                saveGender(1);

                break;
            case R.id.bt2:
                UnSelected(bt1);
                Selected(bt2);
                UnSelected(bt3);
                UnSelected(bt4);
                UnSelected(bt5);
                UnSelected(bt6);
                UnSelected(bt7);
                saveGender(2);

                break;
            case R.id.bt3:
                UnSelected(bt1);
                UnSelected(bt2);
                Selected(bt3);
                UnSelected(bt4);
                UnSelected(bt5);
                UnSelected(bt6);
                UnSelected(bt7);
                saveGender(3);

                break;
            case R.id.bt4:
                UnSelected(bt1);
                UnSelected(bt2);
                UnSelected(bt3);
                Selected(bt4);
                UnSelected(bt5);
                UnSelected(bt6);
                UnSelected(bt7);
                saveGender(4);

                break;
            case R.id.bt5:
                UnSelected(bt1);
                UnSelected(bt2);
                UnSelected(bt3);
                UnSelected(bt4);
                Selected(bt5);
                UnSelected(bt6);
                UnSelected(bt7);
                saveGender(5);

                break;
            case R.id.bt6:
                UnSelected(bt1);
                UnSelected(bt2);
                UnSelected(bt3);
                UnSelected(bt4);
                UnSelected(bt5);
                Selected(bt6);
                UnSelected(bt7);
                saveGender(6);

                break;
            case R.id.bt7:
                UnSelected(bt1);
                UnSelected(bt2);
                UnSelected(bt3);
                UnSelected(bt4);
                UnSelected(bt5);
                UnSelected(bt6);
                Selected(bt7);
                saveGender(7);

                break;

            // Interest buttons toggle independently; the flag and the look flip together, then
            // click() updates next.
            case R.id.ibt1:
                if (isSelect1) {
                    UnSelected(ibt1);
                    isSelect1 = false;
                } else {
                    Selected(ibt1);
                    isSelect1 = true;
                }
                click();
                break;
            case R.id.ibt2:
                if (isSelect2) {
                    UnSelected(ibt2);
                    isSelect2 = false;
                } else {
                    Selected(ibt2);
                    isSelect2 = true;
                }
                click();
                break;
            case R.id.ibt3:
                if (isSelect3) {
                    UnSelected(ibt3);
                    isSelect3 = false;
                } else {
                    Selected(ibt3);
                    isSelect3 = true;
                }
                click();
                break;
            case R.id.ibt4:
                if (isSelect4) {
                    UnSelected(ibt4);
                    isSelect4 = false;
                } else {
                    Selected(ibt4);
                    isSelect4 = true;
                }
                click();
                break;
            case R.id.ibt5:
                if (isSelect5) {
                    UnSelected(ibt5);
                    isSelect5 = false;
                } else {
                    Selected(ibt5);
                    isSelect5 = true;
                }
                click();
                break;
            case R.id.ibt6:
                if (isSelect6) {
                    UnSelected(ibt6);
                    isSelect6 = false;
                } else {
                    Selected(ibt6);
                    isSelect6 = true;
                }

                click();
                break;
            case R.id.ibt7:
                if (isSelect7) {
                    UnSelected(ibt7);
                    isSelect7 = false;
                } else {
                    Selected(ibt7);
                    isSelect7 = true;
                }
                click();
                break;
            case R.id.next:
                // Taps on next are ignored until click() has enabled it.
                if (isClick) {
                    Save(v);
                }
                break;
            case R.id.login_to:
                Intent i = new Intent(getActivity(), LoginActivity.class);
                StartUtil.startActivity(getActivity(), i);
                break;
            default:
                break;
        }
    }

    /**
     * Enables next only when at least one flag is true and the stored gender is above 0. Example:
     * flag 3 is set but no gender has been picked, so next is disabled; tapping bt2 makes
     * saveGender store 2 and call this method, which enables next.
     */
    private void click() {
        if (isSelect1 || isSelect2 || isSelect3 || isSelect4
                || isSelect5 || isSelect6 || isSelect7) {
            if (PreferenceUtil.getIntPreference("gender") > 0) {
                isClick = true;
                next.setBackgroundResource(R.drawable.main_color);
            } else {
                isClick = false;
                next.setBackgroundResource(R.drawable.login_back);
            }
        } else {
            isClick = false;
            next.setBackgroundResource(R.drawable.login_back);
        }
    }
}
