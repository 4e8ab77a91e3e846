/*
 * The fourth sign-up step, whose page counter is set to "4", lets the user pick a country,
 * district and city from a popup selector. Each pick updates a location label and, when both
 * country and district ids are present, stores the chosen ids and names in shared preferences. A
 * text watcher on the label keeps the isClick flag and the Next button background in step with
 * whether the label has text. onResume refills the label from the stored names, and Next only
 * navigates once the flag is set and the label is non-empty.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.alvalio.hookup.dating.trans.Entity.LocationNode;
import com.alvalio.hookup.dating.trans.Entity.Profile;
import com.alvalio.hookup.dating.trans.Manager.ProfileHelper;
import com.alvalio.hookup.dating.trans.Manager.UserInfoHolder;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.PopupMenuFactory;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;

public class SignUpFourFragment extends Fragment implements View.OnClickListener{

    LinearLayout back, page;
    TextView num, next, location;
    RelativeLayout check_address;
    /**
     * Filled by the selector callback and used only to format the label through
     * ProfileHelper.getSimpleLocation; nothing in this class writes it back to UserInfoHolder.
     */
    private Profile profileEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_sign_up_four, container, false);
        profileEdit = UserInfoHolder.getInstance().getProfile().clone();
        initView(view);
        return view;
    }

    /**
     * Mirrors whether the location label currently has text; onClick ignores Next while this is
     * false.
     */
    private boolean isClick = false;
    private void initView(View view) {
        back = view.findViewById(R.id.back);
        num = view.findViewById(R.id.num);
        check_address = view.findViewById(R.id.check_address);
        location = view.findViewById(R.id.location);
        next = view.findViewById(R.id.next);
        page = view.findViewById(R.id.page);
        page.setVisibility(View.VISIBLE);

        num.setText("4");

        back.setOnClickListener(this);
        next.setOnClickListener(this);
        check_address.setOnClickListener(this);


        // In this class the label is set by the selector callback and by onResume, so this watcher
        // reacts to both. Any non-empty text such as "Texas" sets isClick and the main_color
        // background; empty text clears isClick and restores login_back.
        location.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().length()>0){
                    isClick = true;
                    next.setBackgroundResource(R.drawable.main_color);
                }else {
                    isClick = false;
                    next.setBackgroundResource(R.drawable.login_back);
                }
            }
        });


    }

    /**
     * onClick calls this with three nulls as the starting nodes; the callback receives the chosen
     * country, district and city nodes.
     */
    private void showLocationSelector(LocationNode country,LocationNode state,LocationNode city) {
        PopupMenuFactory.createLocationSelector(getActivity(), country, state, city
                , (selectedCountry, selectedDistrict, selectedCity) -> {
                        profileEdit.setCountry(selectedCountry);
                        profileEdit.setDistrict(selectedDistrict);
                        profileEdit.setCity(selectedCity);

                        location.setText(ProfileHelper.getSimpleLocation(profileEdit));

                        // The label is always updated, but preferences change only when both
                        // country and district ids are non-empty; otherwise the earlier stored
                        // values remain.
                        if (!Common.empty(selectedCountry.id) && !Common.empty(selectedDistrict.id)) {
                            PreferenceUtil.putSharedPreference("country", selectedCountry.id);
                            PreferenceUtil.putSharedPreference("state", selectedDistrict.id);
                            PreferenceUtil.putSharedPreference("statename", selectedDistrict.name);
                            PreferenceUtil.putSharedPreference("countryname", selectedCountry.name);

                            // City keys are cleared before the optional city is written, so an
                            // earlier city cannot outlive a new pick. For example, choosing a
                            // district with no city stores an empty cityname, and onResume then
                            // falls back to statename.
                            PreferenceUtil.putSharedPreference("city", "");
                            PreferenceUtil.putSharedPreference("cityname", "");
                            if (!Common.empty(selectedCity)) {
                                PreferenceUtil.putSharedPreference("city", selectedCity.id);
                                PreferenceUtil.putSharedPreference("cityname", selectedCity.name);
                            }
                        }

                }, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The city name wins over the state name, and the country name is never shown here; if
        // both are empty the label keeps its current text.
        if (!Common.empty(PreferenceUtil.getSharedPreference("cityname"))) {
            location.setText(PreferenceUtil.getSharedPreference("cityname"));
        } else if (!Common.empty(PreferenceUtil.getSharedPreference("statename"))) {
            location.setText(PreferenceUtil.getSharedPreference("statename"));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.back:
                Navigation.findNavController(view).popBackStack();
                break;
            case R.id.check_address:
                showLocationSelector(null,null,null);
                break;
            case R.id.next:
                // A tap while isClick is false does nothing. Otherwise an empty label shows the
                // lcanbept toast instead of navigating.
                if (isClick){
                    if (!Common.empty(location.getText().toString())) {
                        Navigation.findNavController(view).navigate(R.id.action_signUp_four_to_last);
                    } else {
                        ToastUtil.showShort(getContext(), getResources().getString(R.string.lcanbept));
                    }
                }
                break;
        }
    }
}
