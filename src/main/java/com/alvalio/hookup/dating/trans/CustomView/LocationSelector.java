/*
 * A bottom-sheet dialog that lets the user pick a country, then a state in that country, then a
 * city in that state, and passes the three LocationNode values to a ResultHandler. show seeds the
 * current picks and builds the three list adapters from MyApp's location manager. Tapping a header
 * toggles its list and hides the other two. Picking an item fills that level's text view, hides
 * its list, reloads the next level's list and clears the levels below it. The picks live in the
 * country, state and city fields, which the click handlers share, and the select button checks
 * them before it calls the handler.
 */
package com.alvalio.hookup.dating.trans.CustomView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Entity.LocationNode;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.plus.DialogPlus;
import com.alvalio.hookup.dating.trans.plus.ViewHolder;

import java.util.List;

/**
 * One instance owns one dialog. Its views are looked up once in the constructor, and show can be
 * called again to reseed the picks.
 */
public class LocationSelector implements View.OnClickListener {

    private Activity context;
    /**
     * When this is 1, a non-VIP user is blocked from confirming a choice (see onClick).
     */
    private int type;
    private DialogPlus selectorDialog;
    private ResultHandler handler;


    private LocationAdapter cityAdapter;
    private LocationAdapter countryAdapter;
    private LocationAdapter stateAdapter;

    /**
     * These start as empty nodes, but show overwrites them with the caller's values, and the item
     * handlers set the lower levels to null.
     */
    private LocationNode country = new LocationNode();
    private LocationNode state = new LocationNode();
    private LocationNode city = new LocationNode();


    private TextView tv_cancel;
    private TextView tv_select;
    private TextView countryTextView;
    private TextView stateTextView;
    private TextView cityTextView;
    private ListView countryListView;
    private ListView stateListView;
    private ListView cityListView;

    public LocationSelector(Activity context, ResultHandler handler, int type) {
        this.context = context;
        this.handler = handler;
        this.type = type;
        initDialog();
        initView();
    }

    private void initDialog() {
        if (selectorDialog == null) {
            // The null check means a dialog that already exists is reused and not rebuilt.
            selectorDialog = new DialogPlus.Builder(context).setCancelable(true)
                    .setContentHolder(new ViewHolder(R.layout.popmenu_location_selector))
                    .setGravity(DialogPlus.Gravity.BOTTOM).create();
        }
    }

    private void initView() {
        tv_cancel = selectorDialog.getHolderView().findViewById(R.id.tv_cancle);
        tv_select = selectorDialog.getHolderView().findViewById(R.id.tv_select);
        countryTextView = selectorDialog.getHolderView().findViewById(R.id.tv_country_value);
        stateTextView = selectorDialog.getHolderView().findViewById(R.id.tv_state_value);
        cityTextView = selectorDialog.getHolderView().findViewById(R.id.tv_city_value);
        countryListView = selectorDialog.getHolderView().findViewById(R.id.tv_country_list);
        stateListView = selectorDialog.getHolderView().findViewById(R.id.tv_state_list);
        cityListView = selectorDialog.getHolderView().findViewById(R.id.tv_city_list);

        tv_cancel.setOnClickListener(this);
        tv_select.setOnClickListener(this);
        countryTextView.setOnClickListener(this);
        stateTextView.setOnClickListener(this);
        cityTextView.setOnClickListener(this);

        // The header labels and the value text views share the click cases in onClick, so tapping
        // either one toggles the same list.
        selectorDialog.getHolderView().findViewById(R.id.tv_country).setOnClickListener(this);
        selectorDialog.getHolderView().findViewById(R.id.tv_state).setOnClickListener(this);
        selectorDialog.getHolderView().findViewById(R.id.tv_city).setOnClickListener(this);
    }

    /**
     * The adapter gets the country node that is current at show time. Later picks do not update
     * the adapter's curNode.
     */
    private void initCountryList() {
        List<LocationNode> countryList = MyApp.getLocationManager().getAllCountries(false);
        countryAdapter = new LocationAdapter(countryList, country);
        countryListView.setAdapter(countryAdapter);

        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used straight as an index into the adapter's current list.
                country = (LocationNode) countryAdapter.getItem(position);
                countryTextView.setText(country.name);
                countryListView.setVisibility(View.GONE);
                // The state list is reloaded before state is cleared. This relies on stateAdapter
                // already existing, which show guarantees by calling initStateList.
                updateStateList(country.id);
                state = null;
                stateTextView.setText("");
                // The city list is reloaded with an empty id because no state has been picked yet
                // for the new country.
                updateCityList("");
                city = null;
                cityTextView.setText("");

            }
        });

    }

    /**
     * The list of states is requested with the "state" type key, and the same method gives cities
     * with "city".
     */
    private void initStateList(String countryId) {
        List<LocationNode> stateList = MyApp.getLocationManager().getAllStateOrCities(countryId, "state", false);
        stateAdapter = new LocationAdapter(stateList, state);
        stateListView.setAdapter(stateAdapter);
        stateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                state = (LocationNode) stateAdapter.getItem(position);
                stateTextView.setText(state.name);
                stateListView.setVisibility(View.GONE);
                // Picking a state reloads the cities for it and clears any earlier city, so the
                // returned city is null until a city is picked again.
                updateCityList(state.id);
                city = null;
                cityTextView.setText("");
            }
        });


    }

    /**
     * This swaps the data of the existing adapter in place instead of creating a new one, so the
     * ListView and its click listener stay as they are.
     */
    private void updateStateList(String countryId) {
        List<LocationNode> stateList = MyApp.getLocationManager().getAllStateOrCities(countryId, "state", false);
        stateAdapter.resetValueList(stateList);
    }


    private void initCityList(String stateId) {
        List<LocationNode> cityList = MyApp.getLocationManager().getAllStateOrCities(stateId, "city", false);
        cityAdapter = new LocationAdapter(cityList, city);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                city = (LocationNode) cityAdapter.getItem(position);
                cityTextView.setText(city.name);
                cityListView.setVisibility(View.GONE);
            }
        });
    }

    private void updateCityList(String stateId){
        List<LocationNode> cityList = MyApp.getLocationManager().getAllStateOrCities(stateId, "city", false);
        cityAdapter.resetValueList(cityList);
    }

    /**
     * The three init calls must run before the dialog opens. They rebuild all the adapters and
     * listeners on every show, so the lists reflect the nodes passed in.
     */
    public void show(LocationNode countryNode, LocationNode stateNode, LocationNode cityNode) {
        this.country = countryNode;
        this.state = stateNode;
        this.city = cityNode;
        initCountryList();
        // A null country or state is replaced by a one-space id. This way the state and city
        // adapters are still created, and later updateStateList and updateCityList calls have an
        // adapter to reset.
        initStateList(countryNode == null ? " " : countryNode.id);
        initCityList(stateNode == null ? " " : stateNode.id);
        selectorDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancle:
                selectorDialog.dismiss();
                break;
            case R.id.tv_select:
                // Only country and state are required here. The city may still be null at this
                // point, so the handler can receive a null city.
                if (Common.empty(country) || Common.empty(state)){
                    ToastUtil.showShort(context, context.getResources().getString(R.string.lcbey));
                    return;
                }
                // This is a VIP gate. When the saved vip_status is 0 and the selector was built
                // with type 1, the VIP dialog is shown, no result is delivered and the selector
                // stays open.
                if (PreferenceUtil.getIntPreference("vip_status") == 0 &&
                        type == 1){
                    Common.showVipDialog(context, 1);
                    return;
                }
                handler.handle(country, state, city);
                selectorDialog.dismiss();
                break;
            case R.id.tv_country_value:
            case R.id.tv_country:
                // At most one list is open at a time. The tapped level toggles its own list, and
                // the other two are always hidden.
                countryListView.setVisibility(countryListView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                stateListView.setVisibility(View.GONE);
                cityListView.setVisibility(View.GONE);
                break;
            case R.id.tv_state:
            case R.id.tv_state_value:
                countryListView.setVisibility(View.GONE);
                stateListView.setVisibility(stateListView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                cityListView.setVisibility(View.GONE);
                break;
            case R.id.tv_city:
            case R.id.tv_city_value:
                countryListView.setVisibility(View.GONE);
                stateListView.setVisibility(View.GONE);
                cityListView.setVisibility(cityListView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
        }
    }

    public interface ResultHandler {
        void handle(LocationNode countryNode, LocationNode stateNode, LocationNode cityNode);
    }

    /**
     * This adapter renders only each node's name. curNode is stored but not read in getView.
     */
    private class LocationAdapter extends BaseAdapter {

        private List<LocationNode> valueList;
        private LocationNode curNode;

        public LocationAdapter(List<LocationNode> valueList, LocationNode curNode) {
            this.valueList = valueList;
            this.curNode = curNode;
        }

        public void resetValueList(List<LocationNode> valueList) {
            this.valueList = valueList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return valueList.size();
        }

        @Override
        public Object getItem(int index) {
            return valueList.get(index);
        }

        /**
         * The item id is just the position.
         */
        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LocationViewHolder holder = null;
            // Views are recycled. A new row is inflated only when there is no convertView, and its
            // holder is saved in the tag so later calls skip findViewById.
            if (convertView == null) {
                holder = new LocationViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_location_item, null);
                holder.labelText = (TextView) convertView.findViewById(R.id.location_item_text);
                holder.selectedIcon = convertView.findViewById(R.id.location_item_selected);
                convertView.setTag(holder);
            } else {
                holder = (LocationViewHolder) convertView.getTag();
            }

            LocationNode node = valueList.get(position);
            holder.labelText.setText(node.name);

            return convertView;
        }

    }

    private static class LocationViewHolder {
        TextView labelText;
        View selectedIcon;
    }
}
