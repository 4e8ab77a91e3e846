/*
 * Lets the user pick any number of role labels from a grid and stores the choice in preferences.
 * Items come from Common.getSexual and get ids counting up from 1 by position. The saved
 * selection, a comma-separated id string under "labels", is read at start to pre-check items.
 * Every tap toggles an item and rewrites the whole list to the "ProfileDate" list preference, so
 * that preference mirrors the grid. Leaving by the back arrow, the save button or the system back
 * key runs labels(), which reads "ProfileDate" and writes the checked ids to "labels" and their
 * names to "label_str".
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.annotation.SuppressLint;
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

public class SexualRoleActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back;
    private GridView gridView;
    private TextView title, right;

    private GridViewAdapter adapter;
    private List<GridViewInfo> mData = new ArrayList<>();
    /**
     * Item ids by position: id[i] is i + 1, so the item at index 0 has id 1.
     */
    private int[] id;
    /**
     * Raw stored selection string, for example "3,7"; labels holds it split at the commas.
     */
    private String label;
    private String[] labels;
    private String[] hobbies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_sexual_role);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.lin_sex_rol), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
    }

    private void initView() {

        back = findViewById(R.id.back);
        right = findViewById(R.id.right);
        title = findViewById(R.id.title);
        gridView = findViewById(R.id.grid_view);

        right.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.sex_role));
        right.setText(getResources().getString(R.string.save));

        back.setOnClickListener(this);
        right.setOnClickListener(this);
        label = PreferenceUtil.getSharedPreference("labels");
        labels = splitByComma(label);
        initLabelsView();
    }

    /**
     * Checks every item whose id equals the given value and never unchecks any, so applying each
     * stored id in turn only adds checks; for the value 3 that is the item at index 2.
     */
    private void replaceAll(List<GridViewInfo> mArrayList, int position) {

        for (int i = 0; i < mArrayList.size(); i++) {
            if (position == mArrayList.get(i).getId()) {
                mArrayList.get(i).setChecked(true);
            }
        }
    }

    /**
     * An empty input gives a one-element array holding "", so labels is never empty;
     * initLabelsView only parses it when the stored string is not empty.
     */
    private String[] splitByComma(String label) {
        String[] split = label.split(",");
        return split;
    }

    private void initLabelsView() {
        List<String> cvalue = new ArrayList<>();
        cvalue.add(getString(R.string.mast));
        cvalue.add(getString(R.string.mistress));
        cvalue.add(getString(R.string.swi));
        cvalue.add(getString(R.string.submissive));
        cvalue.add(getString(R.string.slave));
        cvalue.add(getString(R.string.pet));
        cvalue.add(getString(R.string.bot));
        cvalue.add(getString(R.string.sadist));
        cvalue.add(getString(R.string.masochist));
        cvalue.add(getString(R.string.sst));

        cvalue.add(getString(R.string.ageplayer));
        cvalue.add(getString(R.string.daddy));
        cvalue.add(getString(R.string.mommy));
        cvalue.add(getString(R.string.babygirl));
        cvalue.add(getString(R.string.babyboy));
        cvalue.add(getString(R.string.brat));
        cvalue.add(getString(R.string.primal));
        cvalue.add(getString(R.string.fetishist));
        cvalue.add(getString(R.string.kinkster));
        cvalue.add(getString(R.string.hedonist));
        cvalue.add(getString(R.string.cds));
        cvalue.add(getString(R.string.cuckold));
        cvalue.add(getString(R.string.vanilla));
        cvalue.add(getString(R.string.unsure));

        cvalue.add(getString(R.string.dominant));
        cvalue.add(getString(R.string.domme));
        cvalue.add(getString(R.string.top));
        cvalue.add(getString(R.string.little));
        cvalue.add(getString(R.string.middle));
        cvalue.add(getString(R.string.biggie));

        // Display names for the grid; the list must hold no more than the 30 entries in id, since
        // each index i reads id[i].
        List<String> sexual = Common.getSexual(this);

        hobbies = sexual.toArray(new String[0]);
        id = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30};

        // With a stored selection, each entry must parse as an integer, since Integer.parseInt
        // throws on anything else, and ids with no matching item are passed over. Without one, all
        // items start unchecked. Either way the fresh list is written to "ProfileDate", so
        // labels() finds it even when the user taps nothing.
        if (!Common.empty(label)) {
            for (int i = 0; i < hobbies.length; i++) {
                mData.add(new GridViewInfo(id[i], hobbies[i], false));
            }
            for (int i = 0; i < labels.length; i++) {
                replaceAll(mData, Integer.parseInt(labels[i]));
            }
            PreferenceUtil.putListSharedPreference("ProfileDate", mData);
        } else {
            for (int i = 0; i < hobbies.length; i++) {
                mData.add(new GridViewInfo(id[i], hobbies[i], false));
            }
            PreferenceUtil.putListSharedPreference("ProfileDate", mData);
            for (int i = 0; i < PreferenceUtil.getListSharedPreference("ProfileDate").size(); i++) {
                boolean checked = ((GridViewInfo) PreferenceUtil.getListSharedPreference("ProfileDate").get(i)).isChecked();
            }
        }
        adapter = new GridViewAdapter(SexualRoleActivity.this, mData);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped item and saves the whole list right away, so "ProfileDate"
                // matches the grid after every tap; notifyDataSetChanged then redraws the cells
                // with their new styling.
                if (!mData.get(position).isChecked()) {
                    mData.get(position).setChecked(true);
                    PreferenceUtil.putListSharedPreference("ProfileDate", mData);
                } else {
                    mData.get(position).setChecked(false);
                    PreferenceUtil.putListSharedPreference("ProfileDate", mData);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Joins the checked items in list order with a trailing comma, which the substring then drops:
     * with items 3 and 7 checked, "3,7," becomes "3,7", and the names are joined the same way.
     * With nothing checked, both keys are set to an empty string. It reads "ProfileDate", not
     * mData, and relies on each tap having saved the list.
     */
    private void labels() {
        StringBuffer labels = new StringBuffer();
        StringBuffer label_str = new StringBuffer();

        for (int i = 0; i < PreferenceUtil.getListSharedPreference("ProfileDate").size(); i++) {
            if (((GridViewInfo) PreferenceUtil.getListSharedPreference("ProfileDate").get(i)).isChecked()) {
                labels.append(((GridViewInfo) PreferenceUtil.getListSharedPreference("ProfileDate").get(i)).getId() + ",");
                label_str.append(((GridViewInfo) PreferenceUtil.getListSharedPreference("ProfileDate").get(i)).getName() + ",");
            }
        }

        if (!Common.empty(labels.toString())) {
            PreferenceUtil.putSharedPreference("labels", labels.toString().substring(0, labels.toString().length() - 1));
            PreferenceUtil.putSharedPreference("label_str", label_str.toString().substring(0, label_str.toString().length() - 1));
        } else {
            PreferenceUtil.putSharedPreference("labels", "");
            PreferenceUtil.putSharedPreference("label_str", "");
        }
    }

    /**
     * Grid adapter over the same list object the activity toggles, so notifyDataSetChanged shows
     * changes without passing the data again.
     */
    public class GridViewAdapter extends BaseAdapter {

        private Context mContext;
        private List<GridViewInfo> mData;

        //constructor
        public GridViewAdapter(Context mContext, List<GridViewInfo> mData) {
            new ArrayList<>();
            this.mContext = mContext;
            this.mData = mData;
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

            // Uses the position as the item id, so the id handed to item listeners is an index,
            // not a GridViewInfo id.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Cells are recycled through a ViewHolder stored as the view tag, so each call sets
            // both the text and the full checked or unchecked styling; setting only the checked
            // case would let a reused cell keep an earlier item's checked look.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                //convertView为null的时候初始化convertView。
                convertView = LayoutInflater.from(mContext).inflate(R.layout.sexual_item, null);
                holder.relative = convertView.findViewById(R.id.relative);
                holder.mTextView = convertView.findViewById(R.id.tv);
                holder.image = convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mTextView.setText(mData.get(position).getName());
            if (mData.get(position).isChecked()) {
                Selected(holder.mTextView, holder.relative, holder.image);
            } else {
                UnSelected(holder.mTextView, holder.relative, holder.image);
            }
            return convertView;
        }
        class ViewHolder {
            private ImageView image;
            private TextView mTextView;
            private RelativeLayout relative;
        }
    }

    /**
     * Checked styling: white text, the checked background and the tick image; UnSelected sets the
     * matching three unchecked values.
     */
    private void Selected(TextView undecided, RelativeLayout relative, ImageView image) {
        undecided.setTextColor(getResources().getColor(R.color.white));
        relative.setBackgroundResource(R.drawable.checked_fantasy);
        image.setImageResource(R.mipmap.gou_fant);
    }

    private void UnSelected(TextView undecided, RelativeLayout relative, ImageView image) {
        undecided.setTextColor(getResources().getColor(R.color.text_color));
        relative.setBackgroundResource(R.drawable.main_gray);
        image.setImageResource(R.mipmap.normal_fant);
    }

    @Override
    public void onClick(View view) {

        // Both the back arrow and the save button store the selection before finishing, so leaving
        // by the back arrow also saves.
        switch (view.getId()) {
            case R.id.back:
                labels();
                StartUtil.Finish(SexualRoleActivity.this);
                break;
            case R.id.right:
                labels();
                StartUtil.Finish(SexualRoleActivity.this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        labels();
        StartUtil.Finish(SexualRoleActivity.this);
    }
}
