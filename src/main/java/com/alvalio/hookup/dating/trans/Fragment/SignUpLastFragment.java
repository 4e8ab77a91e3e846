/*
 * The final sign-up step, whose page counter is set to "5", collects nickname, email and password.
 * Text watchers store each non-empty value in shared preferences and enable Next only when all
 * three fields are filled, and onResume puts the stored values back. Next runs local checks on
 * nickname, email format and password length, then an email_check request. On status 1 that
 * request calls SignUp with the stored avatar path. SignUp checks the fields and the gender,
 * interest and birthday preferences that this class does not write, sends a sign_up request with
 * the avatar file, and on status 1 stores the session and user data and starts MainActivity.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.alvalio.hookup.dating.trans.Activity.MainActivity;
import com.alvalio.hookup.dating.trans.Manager.SessionManager;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Service.DeviceToken;
import com.alvalio.hookup.dating.trans.Utils.BitmapUtil;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.MD5Util;
import com.alvalio.hookup.dating.trans.Utils.OnClickUtils;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.PwdCheckUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.Utils.VpnAct;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SignUpLastFragment extends Fragment implements View.OnClickListener{

    LinearLayout back, page;
    TextView num, next, error, error_nick;
    EditText email, name, password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_sign_up_lasts, container, false);
        initView(view);
        return view;
    }

    /**
     * Holds the reason from the last failing check in isComplete; SignUp shows it as a toast.
     */
    private String message = "";
    /**
     * True only when the last watcher to run saw all three fields non-empty.
     */
    private boolean isClick = false;
    private void initView(View view) {
        back = view.findViewById(R.id.back);
        num = view.findViewById(R.id.num);

        name = view.findViewById(R.id.name);
        email = view.findViewById(R.id.email);
        password = view.findViewById(R.id.password);

        next = view.findViewById(R.id.next);
        error = view.findViewById(R.id.error);
        error_nick = view.findViewById(R.id.error_nick);

        page = view.findViewById(R.id.page);
        page.setVisibility(View.VISIBLE);
        num.setText("5");

        back.setOnClickListener(this);
        next.setOnClickListener(this);

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field does not remove the stored value, so onResume restores the
                // last non-empty nickname.
                if(s.toString().length()>0){
                    PreferenceUtil.putSharedPreference("nickname",s.toString());
                }

                // Each watcher applies the same all-three-fields rule, checking its own text
                // together with the other two fields.
                if(s.toString().length()>0&&email.getText().toString().length()>0&&password.getText().toString().length()>0){
                    isClick = true;
                    next.setBackgroundResource(R.drawable.main_color);
                }else {
                    isClick = false;
                    next.setBackgroundResource(R.drawable.login_back);
                }
            }
        });
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().length()>0){
                    // The address is stored under two keys; onResume reads back only email_in.
                    PreferenceUtil.putSharedPreference("email_in",s.toString());
                    PreferenceUtil.putSharedPreference("email",s.toString());
                }

                if(s.toString().length()>0&&name.getText().toString().length()>0&&password.getText().toString().length()>0){
                    isClick = true;
                    next.setBackgroundResource(R.drawable.main_color);
                }else {
                    isClick = false;
                    next.setBackgroundResource(R.drawable.login_back);
                }
            }
        });
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().length()>0){
                    PreferenceUtil.putSharedPreference("password",s.toString());
                }

                if(s.toString().length()>0&&email.getText().toString().length()>0&&name.getText().toString().length()>0){
                    isClick = true;
                    next.setBackgroundResource(R.drawable.main_color);
                }else {
                    isClick = false;
                    next.setBackgroundResource(R.drawable.login_back);
                }
            }
        });


    }
    public boolean isEmail(String strEmail) {
        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }
    @Override
    public void onResume() {
        // setText fires the watchers, which store each value again and recompute isClick, so
        // returning here with all three values stored re-enables Next.
        super.onResume();
        if(!Common.empty(PreferenceUtil.getSharedPreference("nickname"))){
            name.setText(PreferenceUtil.getSharedPreference("nickname"));
        }
        if(!Common.empty(PreferenceUtil.getSharedPreference("email_in"))){
            email.setText(PreferenceUtil.getSharedPreference("email_in"));
        }
        if(!Common.empty(PreferenceUtil.getSharedPreference("password"))){
            password.setText(PreferenceUtil.getSharedPreference("password"));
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

    /**
     * Checks run in a fixed order and the first failure sets message and returns false. A gender
     * of 0 counts as unset, and an empty interested_id list or an empty birthday also fails.
     */
    private boolean isComplete() {
        if (Common.empty(email.getText().toString())) {
            message = getResources().getString(R.string.uecb);
            return false;
        } else if (Common.empty(password.getText().toString())) {
            message = getResources().getString(R.string.upcb);
            return false;
        } else if (Common.empty(name.getText().toString())) {
            message = getResources().getString(R.string.uncb);
            return false;
        } else if (PreferenceUtil.getIntPreference("gender") == 0) {
            message =  getResources().getString(R.string.ugcb);
            return false;
        } else if (PreferenceUtil.getListIntPreference("interested_id").size() == 0) {
            message = getResources().getString(R.string.uscb);
            return false;
        } else if(Common.empty(PreferenceUtil.getSharedPreference("birthday"))){
            message = getResources().getString(R.string.ubcb);
            return false;
        }
        return true;
    }
    private void SignUp(String imgPath) {

        // An empty avatar path stops sign-up with the uacb toast before any field check runs.
        if (Common.empty(imgPath)) {
            ToastUtil.showShort(getContext(),  getContext().getResources().getString(R.string.uacb));
            return;
        }

        if(isComplete()) {
            // When no location is available, long and lat are simply left out of the request.
            Location location = MyApp.getLocationManager().getLocation();
            String interested_id = PreferenceUtil.getListIntPreference("interested_id").toString();

            HashMap<String, Object> params = new HashMap<>();
            params.put("email", email.getText().toString());
            if (location != null) {
                params.put("long", "" + location.getLongitude());
                params.put("lat", "" + location.getLatitude());
            }
            params.put("nickname", name.getText().toString());
            // The password is sent as the MD5Util.encode output, not as typed.
            params.put("pwd", MD5Util.encode(password.getText().toString()));
            params.put("gender", "" + PreferenceUtil.getIntPreference("gender"));
            params.put("birthday", PreferenceUtil.getSharedPreference("birthday"));
            // The list's toString gives text like "[1, 3]", and the substring drops the brackets
            // to give "1, 3". isComplete has already rejected an empty list, so the shortest input
            // is like "[2]", which becomes "2".
            params.put("seeking", interested_id.substring(1, interested_id.length()-1 ));
            params.put("public","0");
            // Names the multipart field "avatar_file", the same name passed to submitRequest
            // below.
            params.put("photo","avatar_file");

            if (VpnAct.vpnActive(getActivity())) {
                params.put("v_d", "1");
            }

            File file = new File(imgPath);
            // If the avatar file does not exist, no request is sent and no message is shown.
            if(file.exists()) {
                BitmapUtil.compressBitmapFileForUpload(file);

                NetworkService.getInstance().submitRequest(getActivity(), "sign_up", params, "avatar_file", file, new NetworkService.OnResponseCallBack() {
                    @Override
                    public void onFail(JSONObject errJson) {
                        UiViewHelper.showErrorMessage(getContext(), "", "", errJson);
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        // dp is stored only when the response has a non-zero value. current_v,
                        // complete_ls and sign_up are reset on every successful response, whatever
                        // its status.
                        int status = json.optInt("status");
                        int dp = json.optInt("dp");
                        if (dp != 0) PreferenceUtil.putIntPreference("dp", dp);
                        PreferenceUtil.putSharedPreference("current_v", "");
                        PreferenceUtil.putSharedPreference("complete_ls", "");
                        PreferenceUtil.putSharedPreference("sign_up", "1");
                        if (status == 1) {

                            DeviceToken.sendToken(getActivity());
                            String sessionId = json.optString("x_tn");
                            PreferenceUtil.putSharedPreference("im",password.getText().toString());
                            PreferenceUtil.putIntPreference("progress", 31);
                            String user_id = json.optString("uid");
                            // The session id from x_tn is stored before onAuthenticated is called,
                            // and user_id is stored alongside it.
                            SessionManager.setSessionId(sessionId);
                            PreferenceUtil.putSharedPreference("user_id",user_id );
                            MyApp.getAuthenManager().onAuthenticated();
                            JSONObject country = json.optJSONObject("country");
                            JSONObject state = json.optJSONObject("state");
                            JSONObject city = json.optJSONObject("city");

                            // Location names from the response replace the ones stored in the
                            // fourth step only when a country object is present. A missing state
                            // stores an empty statename, and a missing city stores an empty
                            // cityname.
                            if (!Common.empty(country)) {
                                String nameCounTry = country.optString("name");
                                String nameState = "";
                                if (!Common.empty(state)) {
                                    nameState = state.optString("name");
                                }

                                if (!Common.empty(city)) {
                                    PreferenceUtil.putSharedPreference("cityname", city.optString("name"));

                                } else {
                                    PreferenceUtil.putSharedPreference("cityname", "");
                                }
                                PreferenceUtil.putSharedPreference("countryname", nameCounTry);
                                PreferenceUtil.putSharedPreference("statename", nameState);

                            }
                            // MainActivity is started, then StartUtil.Finish is called on the
                            // current activity.
                            Intent currentIntent = new Intent(getActivity(), MainActivity.class);
                            StartUtil.startActivity(getActivity(), currentIntent);
                            StartUtil.Finish(getActivity());
                        }
                    }
                }, true, true);
            }
        }else{
            ToastUtil.showShort(getContext(), message);
        }
    }

    /**
     * The typed email is appended to the request path with an empty parameter map. Status 1
     * continues to SignUp with the stored avatar_path; any other status passes the response to
     * showErrorMessage.
     */
    private void SignUpEmail() {

        HashMap<String, Object> params = new HashMap<>();

        NetworkService.getInstance().submitRequest(getActivity(), "email_check/"+email.getText().toString(), params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject errJson) {
                UiViewHelper.showErrorMessage(getContext(), "", "", errJson);
            }

            @Override
            public void onSuccess(JSONObject json) {
                int status = json.optInt("status");
                if (status == 1) {
                    SignUp(PreferenceUtil.getSharedPreference("avatar_path"));
                }else{
                    UiViewHelper.showErrorMessage(getContext(), "", "", json);
                }
            }
        }, true, false);


    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.back:
                Navigation.findNavController(view).popBackStack();
                break;
            case R.id.next:
                // A tap that OnClickUtils.DoubleClick flags returns at once, before any check
                // runs.
                if(OnClickUtils.DoubleClick()) return;
                if(isClick){
                    if (!Common.empty(email.getText().toString()) && !Common.empty(password.getText().toString())&& !Common.empty(name.getText().toString())) {
                       // Checks run in this order: the trimmed nickname against
                       // PwdCheckUtil.isContain, then email format, then a password of at least 6
                       // characters. For example, "12345" gets the tpcb toast, and only when all
                       // pass is email_check sent.
                       if(!PwdCheckUtil.isContain(name.getText().toString().trim())){
                           error_nick.setVisibility(View.GONE);
                           boolean isEmail = isEmail(email.getText().toString());
                           if(isEmail){
                               error.setVisibility(View.GONE);
                               if(password.getText().toString().length()>=6) {
                                   SignUpEmail();
                               }else {
                                   ToastUtil.showLong(getContext(),  getContext().getResources().getString(R.string.tpcb));
                               }
                           }else {
                               error.setVisibility(View.VISIBLE);
                           }
                       }
                       else {
                           error_nick.setVisibility(View.VISIBLE);
                       }
                    }else {
                        // Reached when any of the three fields is empty even though isClick is
                        // set; it shows the nepcb toast.
                        ToastUtil.showShort(getContext(),  getContext().getResources().getString(R.string.nepcb));
                    }
                }
                break;
        }
    }
}
