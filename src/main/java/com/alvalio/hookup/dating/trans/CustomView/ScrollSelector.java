/*
 * A bottom-sheet dialog with two pickers whose values are returned together through
 * ResultHandler.handle. The first picker lists resource strings for one of three titles, "Gender",
 * "Relationship" or "HIV test", filled once in initView, and its result is an index into that
 * list. The second picker lists ProfileHelper's weight strings ending in "lb", and its result is
 * the number before that suffix. show must be called to load both pickers, preselect the incoming
 * values and open the dialog. The height and weight fields hold the current picks that the select
 * button reports.
 */
package com.alvalio.hookup.dating.trans.CustomView;

import android.content.Context;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Manager.ProfileHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.plus.DialogPlus;
import com.alvalio.hookup.dating.trans.plus.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ScrollSelector {
    private Context context;
    /**
     * Despite its name, this holds the first picker's result, which after show is an index into
     * datas.
     */
    private int height;
    private int weight;

    private MyPickerView heightPV;
    private MyPickerView weightPV;

    private DialogPlus selectorDialog;
    private ResultHandler handler;
    private TextView tv_cancel;
    private TextView tv_select;
    private TextView tv_title;

    /**
     * The options for the first picker. They are filled once from the title and reused by every
     * show.
     */
    private List<String> datas = new ArrayList<>();
    private String title;

    public ScrollSelector(Context context, String title, ResultHandler handler) {
        this.context = context;
        this.handler = handler;
        this.title = title;

        initDialog();
        initView();
    }

    private void initDialog() {
        if (selectorDialog == null) {
            selectorDialog = new DialogPlus.Builder(context).setCancelable(true)
                    .setContentHolder(new ViewHolder(R.layout.popmenu_scrool_selector))
                    .setGravity(DialogPlus.Gravity.BOTTOM).create();

        }
    }

    private void initView() {
        heightPV = selectorDialog.getHolderView().findViewById(R.id.height_pv);
        weightPV = selectorDialog.getHolderView().findViewById(R.id.weight_pv);
        tv_title = selectorDialog.getHolderView().findViewById(R.id.tv_title);
        tv_cancel = selectorDialog.getHolderView().findViewById(R.id.tv_cancle);
        tv_select = selectorDialog.getHolderView().findViewById(R.id.tv_select);

        tv_cancel.setOnClickListener(view -> {
            selectorDialog.dismiss();
        });

        tv_select.setOnClickListener(view -> {
            // This reports whatever the two fields hold at the moment of the tap, whether seeded
            // by show or updated by a scroll listener.
            handler.handle(height, weight);
            selectorDialog.dismiss();
        });
        datas.clear();
        // The title must match one of these three strings exactly. Any other title leaves datas
        // empty and the title text unchanged.
        if (title.equals("Gender")) {
            tv_title.setText(context.getResources().getString(R.string.gender));
            datas.add(context.getResources().getString(R.string.male));
            datas.add(context.getResources().getString(R.string.female));
            datas.add(context.getResources().getString(R.string.t_female));
            datas.add(context.getResources().getString(R.string.t_male));
            datas.add(context.getResources().getString(R.string.queer));
            datas.add(context.getResources().getString(R.string.couple));
            datas.add(context.getResources().getString(R.string.evol));
        } if (title.equals("Relationship")) {
            tv_title.setText(context.getResources().getString(R.string.rela));
            datas.add(context.getResources().getString(R.string.sing));
            datas.add(context.getResources().getString(R.string.marr));
            datas.add(context.getResources().getString(R.string.divo));
            datas.add(context.getResources().getString(R.string.wido));
            datas.add(context.getResources().getString(R.string.part));
            datas.add(context.getResources().getString(R.string.orp));
            datas.add(context.getResources().getString(R.string.poly));
            datas.add(context.getResources().getString(R.string.dating));
        } if (title.equals("HIV test")){
            tv_title.setText(context.getResources().getString(R.string.h_test));
            datas.add(context.getResources().getString(R.string.n2w));
            datas.add(context.getResources().getString(R.string.nam));
            datas.add(context.getResources().getString(R.string.n6m));
            datas.add(context.getResources().getString(R.string.n1y));
            datas.add(context.getResources().getString(R.string.positive));
            datas.add(context.getResources().getString(R.string.nht));
        }
    }

    public void show(int height, int weight) {
        this.height = height;
        heightPV.setData(datas);
        heightPV.setCanScroll(true);
        // The stored value is turned into an option index through ProfileHelper's text for it. A
        // value that matches no option gives 0.
        int heightIndex = getSelectedIndex(height, title);
        if (heightIndex < 0) {
            heightIndex = 0;
        }
        heightPV.setSelected(heightIndex);
        // The selected text is matched back to its position by exact string equality, and unknown
        // text gives 0.
        heightPV.setOnSelectListener(text -> this.height = getSelectedIndex(text));
        // Until the user scrolls, the result is the index of the option shown.
        this.height = heightIndex;

        this.weight = weight;
        weightPV.setData(ProfileHelper.getWeightList());
        weightPV.setCanScroll(true);
        // The weight is looked up as a string, so weight 150 matches only an entry that is exactly
        // "150lb".
        int weightIndex = ProfileHelper.getWeightList().indexOf(weight + "lb");
        if (weightIndex < 0) {
            weightIndex = 0;
        }
        weightPV.setSelected(weightIndex);
        // The last two characters, the "lb" suffix, are cut off and the rest is parsed. For
        // example, "150lb" gives 150.
        weightPV.setOnSelectListener(text -> this.weight = Integer.valueOf(text.substring(0, text.length() - 2)));
        // When the incoming weight was not found, or was the first entry, the reported weight
        // becomes ProfileHelper's value for index 0 instead of the raw input.
        if (weightIndex == 0) {
            this.weight = ProfileHelper.getWeightFromIndex(0);
        }
        selectorDialog.show();
    }

    /**
     * Each case returns the first option whose text contains ProfileHelper's text for the stored
     * value. Because contains matches substrings, an earlier option holding that text wins.
     */
    private int getSelectedIndex(int height, String title) {
        int index;
        switch (title) {
            case "Gender":
                index = 0;
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).contains(ProfileHelper.getSexualityText(context, height))) {
                        index = i;
                        break;
                    }
                }
                return index;
            case "Relationship":
                index = 0;
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).contains(ProfileHelper.getRelationshipText(context, height))) {
                        index = i;
                        break;
                    }
                }
                return index;
            case "HIV test":
                index = 0;
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).contains(ProfileHelper.getHivTestText(context, height))) {
                        index = i;
                        break;
                    }
                }
                return index;
        }
        // Reached only for a title with no case, and it selects the first option.
        return 0;
    }

    private int getSelectedIndex(String value) {
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).equals(value)) {
                return i;
            }
        }

        // Falls back to the first option when no option equals the value.
        return 0;
    }


    /**
     * height is the first picker's option index and weight is the number parsed from the weight
     * picker.
     */
    public interface ResultHandler {
        void handle(int height, int weight);
    }
}
