/*
 * Lets the user pick fantasy labels for filtering and stores them apart from FantasyActivity's
 * selection, under the keys "fantasyFilter", "fantasyFilter_str" and "FansFilterDate". The saved
 * id string is split and parsed in initLabelsView to check matching GridViewInfo items. Grid taps
 * flip an item and immediately rewrite the "FansFilterDate" list. On leaving, fantasies() reads
 * that list back and turns the checked items into comma-joined id and name strings.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.Entity.GridViewInfo;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class FantasyFilterActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back;
    private TextView right;
    private TextView title;
    private GridView gridView;
    private GridViewAdapter adapter;
    private String fantasy;
    private String[] fantasies,fans;
    private int[] id;

    /**
     * Passed to the adapter by reference, so both work on one list of labels and checked flags.
     */
    private List<GridViewInfo> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_fantasy);
        // Applies the system bar insets as padding on lin_fan, keeping content out from under the
        // bars while the window draws edge to edge.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.lin_fan), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
    }

    private void initView() {
        back = (LinearLayout) findViewById(R.id.back);
        right = (TextView) findViewById(R.id.right);
        title = (TextView) findViewById(R.id.title);
        gridView = (GridView)findViewById(R.id.grid_view);
        right.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.fftery));
        right.setText(getResources().getString(R.string.save));
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        // Holds ids like "2,5" from a previous save; splitting gives ["2","5"].
        fantasy = PreferenceUtil.getSharedPreference("fantasyFilter");
        fantasies = splitByComma(fantasy);
        initLabelsView();
    }

    /**
     * Sets checked on each item carrying the given id. It only ever turns flags on, and unknown or
     * duplicate ids have no further effect.
     */
    private  void replaceAll(List<GridViewInfo> list, int oldString) {
        for(int i = 0; i < list.size(); i++) {
            if(oldString == list.get(i).getId()){
                list.get(i).setChecked(true);
            }
        }

    }

    /**
     * For "" this returns a single empty string, which is why parsing happens only when the saved
     * value is non-empty.
     */
    private String[] splitByComma(String a) {
        String[] first =a.split(",");
        return first;
    }

    private void initLabelsView() {

        fans = Common.getFantasy(this).toArray(new String[0]);
        // The label at index i is given id i+1, so a stored id of 4 refers to the fourth label
        // from Common.getFantasy.
        id = new int[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20};

        // Either way every label starts unchecked. When a saved value exists, its ids are then
        // checked, and the list is stored so a later save reads the same items.
        if(!Common.empty(fantasy)){
            for (int i =0; i < fans.length; i ++){
                mData.add(new GridViewInfo(id[i], fans[i],false));
            }

            for (int u =0; u< fantasies.length; u ++){
                String word = fantasies[u];
                // NumberFormatException is thrown here for any part that is not a plain integer;
                // "2,5" checks ids 2 and 5.
                int oldInt = Integer.parseInt(word);
                replaceAll(mData,oldInt);
            }

            PreferenceUtil.putListSharedPreference("FansFilterDate", mData);
        }else{

            for (int i =0; i < fans.length; i ++){
                mData.add(new GridViewInfo(id[i], fans[i],false));
            }

            PreferenceUtil.putListSharedPreference("FansFilterDate", mData);

            for (int i = 0; i < PreferenceUtil.getListSharedPreference("FansFilterDate").size(); i++){
                if (((GridViewInfo) PreferenceUtil.getListSharedPreference("FansFilterDate").get(i)).isChecked()){

                }
            }
        }

        adapter = new GridViewAdapter(this, mData);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the tapped item and saves the full list at once, keeping "FansFilterDate"
                // in step with the visible grid.
                if (!mData.get(position).isChecked()){
                    mData.get(position).setChecked(true);
                    PreferenceUtil.putListSharedPreference("FansFilterDate", mData);
                }else{
                    mData.get(position).setChecked(false);
                    PreferenceUtil.putListSharedPreference("FansFilterDate", mData);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reads the stored "FansFilterDate" list and collects checked items. For checked ids 2 and 5
     * the buffer is "2,5,", and dropping the final character gives "2,5"; the names string is
     * built alike. No checked items stores empty strings for both keys.
     */
    private void fantasies() {
        StringBuffer sb = new StringBuffer();
        StringBuffer sb1 = new StringBuffer();
        for (int i = 0; i < PreferenceUtil.getListSharedPreference("FansFilterDate").size(); i++){
            if (((GridViewInfo) PreferenceUtil.getListSharedPreference("FansFilterDate").get(i)).isChecked()){
                sb.append(((GridViewInfo) PreferenceUtil.getListSharedPreference("FansFilterDate").get(i)).getId()+",");
                sb1.append(((GridViewInfo) PreferenceUtil.getListSharedPreference("FansFilterDate").get(i)).getName()+",");
            }
        }
        if(!Common.empty(sb.toString())){
            PreferenceUtil.putSharedPreference("fantasyFilter",sb.toString().substring(0,sb.toString().length() - 1));
            PreferenceUtil.putSharedPreference("fantasyFilter_str",   sb1.toString().substring(0,sb1.toString().length() - 1));
        }else{
            PreferenceUtil.putSharedPreference("fantasyFilter","");
            PreferenceUtil.putSharedPreference("fantasyFilter_str","");
        }
    }

    private void Selected(TextView textView, RelativeLayout relativeLayout,ImageView image){
        textView.setTextColor(getResources().getColor(R.color.white));
        relativeLayout.setBackgroundResource(R.drawable.checked_fantasy);
        image.setImageResource(R.mipmap.gou_fant);
    }

    private void UnSelected(TextView textView, RelativeLayout relativeLayout,ImageView image){
        textView.setTextColor(getResources().getColor(R.color.text_color));
        relativeLayout.setBackgroundResource(R.drawable.main_gray);
        image.setImageResource(R.mipmap.normal_fant);
    }

    @Override
    public void onClick(View v) {

        // Leaving by back or by save both run fantasies() first, so the choice is stored either
        // way.
        switch (v.getId()){
            case R.id.back:
                fantasies();
                StartUtil.Finish(this);
                break;
            case R.id.right:
                fantasies();
                StartUtil.Finish(this);
                break;
        }
    }

    public class GridViewAdapter extends BaseAdapter {
        private List<GridViewInfo> mData = new ArrayList<GridViewInfo>();
        private Context mContext;
        class ViewHolder {
            private RelativeLayout relative;
            private TextView mTextView;
            private ImageView image;
        }

        public GridViewAdapter(Context context, List<GridViewInfo> data) {
            mContext = context;
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder ;
            // Only a missing convertView causes inflation; its views are cached in a ViewHolder
            // set as the tag, and recycled cells fetch it back with getTag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.sexual_item,null);
                holder.relative = (RelativeLayout) convertView.findViewById(R.id.relative);
                holder.mTextView = (TextView) convertView.findViewById(R.id.tv);
                holder.image = (ImageView)convertView.findViewById(R.id.image);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mTextView.setText(mData.get(position).getName());
            // Style is reset on every bind in both branches so a reused cell does not keep the
            // previous item's checked look.
            if (mData.get(position).isChecked()){
                Selected(holder.mTextView,holder.relative,holder.image);
            }else {

                UnSelected(holder.mTextView,holder.relative,holder.image);
            }
            return convertView;
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back also stores the selection, after the default back handling.
        super.onBackPressed();
        fantasies();
        StartUtil.Finish(this);
    }
}
