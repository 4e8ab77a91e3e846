/*
 * Bottom dialog with two pickers for choosing a height and a weight, reporting both to a
 * ResultHandler when confirmed. The constructor builds the dialog and wires its buttons. Each show
 * call loads the lists from ProfileHelper, preselects the entries matching the given values and
 * installs listeners that keep the height and weight fields in step with the pickers. Cancel
 * closes without calling the handler.
 */
package com.alvalio.hookup.dating.trans.CustomView;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Manager.ProfileHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.plus.DialogPlus;
import com.alvalio.hookup.dating.trans.plus.ViewHolder;

import org.feezu.liuli.timeselector.view.PickerView;

public class HeightWeightSelector {

    private Context context;
    private DialogPlus selectorDialog;

    private PickerView heightPV,weightPV;
    private TextView tv_cancel,tv_select;

    /**
     * Current picks, seeded by show and overwritten on each picker selection; these are what the
     * confirm button reports.
     */
    private int height,weight;
    private ResultHandler handler;

    public HeightWeightSelector(Context context, ResultHandler handler){
        this.context = context;
        this.handler = handler;
        // initView reads views from the dialog, so the dialog must be built first.
        initDialog();
        initView();
    }

    private void initDialog(){
        if(selectorDialog == null ){
            selectorDialog = new DialogPlus.Builder(context)
                    .setCancelable(true)
                    .setContentHolder(new ViewHolder(R.layout.popmenu_height_weight_selector))
                    .setGravity(DialogPlus.Gravity.BOTTOM)
                    .create();
        }
    }

    private void initView(){
        heightPV = (PickerView) selectorDialog.getHolderView().findViewById(R.id.height_pv);
        weightPV = (PickerView) selectorDialog.getHolderView().findViewById(R.id.weight_pv);
        tv_cancel = (TextView) selectorDialog.getHolderView().findViewById(R.id.tv_cancle);
        tv_select = (TextView) selectorDialog.getHolderView().findViewById(R.id.tv_select);

        tv_cancel.setOnClickListener(view -> selectorDialog.dismiss());
        tv_select.setOnClickListener(view -> {
            handler.handle(height,weight);
            selectorDialog.dismiss();
        });
    }

    public void show(int height,int weight){
        Log.d("fhhfhfhfhf",height + "-000---");
        this.height = height;
        heightPV.setData(ProfileHelper.getHeightList());
        heightPV.setCanScroll(true);
        int selectedIndex = getSelectedIndex(height);
        if(selectedIndex < 0) selectedIndex = 0;
        heightPV.setSelected(selectedIndex);
        heightPV.setOnSelectListener(text -> {
            // Takes the digits between "(" and the "cm" before ")": for an entry ending "(170cm)"
            // the substring is "170".
            HeightWeightSelector.this.height = Integer.parseInt(text.substring(text.indexOf("(")+1,text.indexOf(")")-2));
        });
        // 选中第一项时使用第一项的值
        if(selectedIndex == 0){
            HeightWeightSelector.this.height = ProfileHelper.getHeightFromIndex(0);
        }

        this.weight = weight;
        weightPV.setData(ProfileHelper.getWeightList());
        weightPV.setCanScroll(true);
        // Weight entries are the number followed by "lb", so 150 is looked up as "150lb"; an
        // unmatched value selects the first entry.
        int index = ProfileHelper.getWeightList().indexOf(weight+"lb");
        if(index < 0) index = 0;
        weightPV.setSelected(index);
        weightPV.setOnSelectListener(text ->{
            // Drops the two-letter unit suffix, turning "150lb" into 150.
            HeightWeightSelector.this.weight = Integer.valueOf(text.substring(0,text.length()-2));
        });
        // 选中第一项时使用第一项的值
        if(index == 0){
            HeightWeightSelector.this.weight = ProfileHelper.getWeightFromIndex(0);
        }
        selectorDialog.show();
    }

    private int getSelectedIndex(int height){
        for(int i = 0 ; i < ProfileHelper.getHeightList().size();i++){
            // Returns the first entry containing "(<height>cm)", or 0 when none does, so an
            // unknown height also lands on the first entry.
            if(ProfileHelper.getHeightList().get(i).contains("("+height+"cm)"))
                return i;
        }
        return 0;
    }


    //回调接口
    public interface ResultHandler {
        void handle(int height,int weight);
    }
}
