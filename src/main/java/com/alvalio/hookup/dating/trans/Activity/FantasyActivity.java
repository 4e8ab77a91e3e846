/*
 * Shows a grid of selectable fantasy labels, restores the earlier choice and saves it when the
 * screen is left. initView reads the saved comma-separated ids under "fantasy", and initLabelsView
 * builds one GridViewInfo per label from Common.getFantasy, checks the saved ids and writes the
 * list to the "FantasyDate" list preference. Each tap toggles an item and rewrites that list.
 * fantasies() later reads the list back and stores the checked ids under "fantasy" and their names
 * under "fantasy_str".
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

public class FantasyActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back;
    private TextView right;
    private TextView title;
    private GridView gridView;
    private GridViewAdapter adapter;
    private String fantasy;
    private String[] fantasies,fans;
    private int[] id;

    /**
     * The adapter holds this same list object, so a toggle made here is what the grid draws after
     * notifyDataSetChanged.
     */
    private List<GridViewInfo> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_fantasy);
        // Pads lin_fan by the system bar insets so that, with edge-to-edge drawing enabled, the
        // title bar and grid sit clear of the status and navigation bars.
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
        title.setText(getResources().getString(R.string.fantasy));
        right.setText(getResources().getString(R.string.save));
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        // A saved value such as "3,7" is split below into ["3","7"].
        fantasy = PreferenceUtil.getSharedPreference("fantasy");
        fantasies = splitByComma(fantasy);
        initLabelsView();
    }

    /**
     * Checks every item whose id equals the value; an id that matches nothing changes nothing, and
     * a repeated id sets the same flag again. Items are never unchecked here.
     */
    private  void replaceAll(List<GridViewInfo> list, int oldString) {
        for(int i = 0; i < list.size(); i++) {
            if(oldString == list.get(i).getId()){
                list.get(i).setChecked(true);
            }
        }

    }

    /**
     * An empty input gives one empty element, so the parts are parsed only in initLabelsView's
     * non-empty branch.
     */
    private String[] splitByComma(String a) {
        String[] first =a.split(",");
        return first;
    }

    private void initLabelsView() {

        fans = Common.getFantasy(this).toArray(new String[0]);
        // Position i gets id i+1, so saved ids point at label positions in the order
        // Common.getFantasy returns them.
        id = new int[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20};

        // With a saved selection, all labels are added unchecked and the saved ids are then
        // switched on; otherwise all stay unchecked. Both branches store the list, so fantasies()
        // has one to read even if nothing is tapped.
        if(!Common.empty(fantasy)){
            for (int i =0; i < fans.length; i ++){
                mData.add(new GridViewInfo(id[i], fans[i],false));
            }

            for (int u =0; u< fantasies.length; u ++){
                String word = fantasies[u];
                // Integer.parseInt throws NumberFormatException unless each part is a whole
                // number; "3,7" checks the items with ids 3 and 7.
                int oldInt = Integer.parseInt(word);
                replaceAll(mData,oldInt);
            }

            PreferenceUtil.putListSharedPreference("FantasyDate", mData);
        }else{

            for (int i =0; i < fans.length; i ++){
                mData.add(new GridViewInfo(id[i], fans[i],false));
            }

            PreferenceUtil.putListSharedPreference("FantasyDate", mData);

            for (int i = 0; i < PreferenceUtil.getListSharedPreference("FantasyDate").size(); i++){
                if (((GridViewInfo) PreferenceUtil.getListSharedPreference("FantasyDate").get(i)).isChecked()){

                }
            }
        }

        adapter = new GridViewAdapter(this, mData);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole list is stored again after every toggle, so the saved list matches the
                // grid when fantasies() reads it.
                if (!mData.get(position).isChecked()){
                    mData.get(position).setChecked(true);
                    PreferenceUtil.putListSharedPreference("FantasyDate", mData);
                }else{
                    mData.get(position).setChecked(false);
                    PreferenceUtil.putListSharedPreference("FantasyDate", mData);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Works from the stored "FantasyDate" list, not mData. With ids 3 and 7 checked, sb becomes
     * "3,7," and its last character is cut to give "3,7"; names are joined the same way. With
     * nothing checked, both keys are set to empty strings.
     */
    private void fantasies() {
        StringBuffer sb = new StringBuffer();
        StringBuffer sb1 = new StringBuffer();
        for (int i = 0; i < PreferenceUtil.getListSharedPreference("FantasyDate").size(); i++){
            if (((GridViewInfo) PreferenceUtil.getListSharedPreference("FantasyDate").get(i)).isChecked()){
                sb.append(((GridViewInfo) PreferenceUtil.getListSharedPreference("FantasyDate").get(i)).getId()+",");
                sb1.append(((GridViewInfo) PreferenceUtil.getListSharedPreference("FantasyDate").get(i)).getName()+",");
            }
        }
        if(!Common.empty(sb.toString())){
            PreferenceUtil.putSharedPreference("fantasy",sb.toString().substring(0,sb.toString().length() - 1));
            PreferenceUtil.putSharedPreference("fantasy_str",   sb1.toString().substring(0,sb1.toString().length() - 1));
        }else{
            PreferenceUtil.putSharedPreference("fantasy","");
            PreferenceUtil.putSharedPreference("fantasy_str","");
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

        // Back and save do the same thing: store the selection, then close.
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
            // A cell is inflated only when no recycled view is passed in; its child views are kept
            // in a ViewHolder in the tag so reused cells skip findViewById.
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
            // Both branches set the full style, because a recycled cell still carries the look of
            // the item it showed before.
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
        // The system back key also saves the selection after the default back handling runs.
        super.onBackPressed();
        fantasies();
        StartUtil.Finish(this);
    }
}
