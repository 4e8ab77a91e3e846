/*
 * Lets the signed-in user edit their profile: a six-slot photo grid plus basic and extra fields,
 * with a completion percentage in the title. Edits made here are written straight into
 * PreferenceUtil, and onResume's initData redraws every row from those preferences, also on return
 * from the detail activities this screen opens. getOldData snapshots the stored values in
 * onCreate; on leaving, isUpdate compares that snapshot with the current values and
 * UpdateProfileData sends one "update_info" request, finishing the screen only on success. Photo
 * uploads and deletions go to the server at once and then update albumPhotoList, the grid adapter
 * and the "photos" preference.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.Crop.CropImage;
import com.alvalio.hookup.dating.trans.CustomView.Crop.CropImageView;
import com.alvalio.hookup.dating.trans.CustomView.ImagePicker;
import com.alvalio.hookup.dating.trans.CustomView.RemovableImageView;
import com.alvalio.hookup.dating.trans.Dialog.DialogNick;
import com.alvalio.hookup.dating.trans.Dialog.DialogNsfE;
import com.alvalio.hookup.dating.trans.Dialog.DialogSnap;
import com.alvalio.hookup.dating.trans.Entity.GridViewInfo;
import com.alvalio.hookup.dating.trans.Entity.LocationNode;
import com.alvalio.hookup.dating.trans.Entity.Profile;
import com.alvalio.hookup.dating.trans.Event.BadgeUpdateEvent;
import com.alvalio.hookup.dating.trans.Event.FollowUpdateEvent;
import com.alvalio.hookup.dating.trans.Event.NsfEvent;
import com.alvalio.hookup.dating.trans.Manager.ProfileHelper;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.Manager.UserInfoHolder;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.BitmapUtil;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.NsfwUtils;
import com.alvalio.hookup.dating.trans.Utils.PopupMenuFactory;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.PwdCheckUtil;
import com.alvalio.hookup.dating.trans.Utils.SnapUtils;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;
import com.alvalio.hookup.dating.trans.network.NetworkService;
import com.alvalio.hookup.dating.trans.plus.DialogPlus;
import com.alvalio.hookup.dating.trans.plus.ListDialog;
import com.alvalio.hookup.dating.trans.plus.OnClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class  EditProfileActivity extends BaseActivity implements  View.OnClickListener {
    private static final String TAG = "ProfileAlbum";
    private Context context;
    private LinearLayout back;
    private GridView albumView;
    private TextView title, right, pic_num, basic_num, other_num,
            about_tv, gender_tv, look,birth_tv, interest_tv, relation,
            height_tv, fans_tv, hiv_tv, location_tv, sex_tv, preference_tv;
    private EditText nickname;
    private RelativeLayout interest,about_me, gender, look_for, birth, location, rl, sex, preference, height, fans, hiv;
    /**
     * Number of filled photo slots, set by initAlbum and then moved up or down by one on each
     * successful upload or delete; setProgress reads it back as text from pic_num rather than from
     * this field.
     */
    private int photo_num;
    /**
     * Last completion percentage from setProgress, saved under "progress" when the screen is left.
     */
    private int progress;


    //用户编辑个人档案数据
    private static final int LOOK_FOR = 3;
    /**
     * Type codes shared by showSingleSelector and getIntList. In getIntList they only choose which
     * preference keys receive a parsed list: TYPE_GENDER the seeking list, RELATION the
     * looking-for list and LOOK_FOR the privacy list.
     */
    private static final int RELATION = 2;
    private static final int TYPE_GENDER= 1;
    private  static final int HIV_TEST=4;
    /**
     * Per-field filled flags, recomputed from the displayed text by GetBaseNum and GetOtherNum
     * before each recount; a row counts as filled when its text is non-empty.
     */
    private boolean  nickFilled,relationFilled = false,birthFilled,locationFilled,lookForFilled,genderFilled,interestFilled;
    private boolean  sexFilled, heightFilled , fansFilled ,hivFilled , preferenceFilled = false;


    private  AlbumAdapter  albumAdapter;
    private static final int ALBUM_COUNT = 6;            // 相册照片数量
    private static final String FILE ="file0";        // 档案预览图标签
    /**
     * Multipart field name for cover uploads; FILE is used for uploads into the other album slots.
     */
    private static final String PHOTO_FILE ="avatar";

    /**
     * Marker for a vacant album slot and for cleared preferences; the adapter draws an add tile
     * wherever a slot equals it.
     */
    private static final String NO_DATA="";
    /**
     * Written by the tile click handlers before an upload or delete; 0 routes to the cover path
     * (uploadImage, removeImage), any other value to the album path.
     */
    private int pos = -1;                                //判断添加以及删除位置
    /**
     * Picker with cropping turned on in onCreate; it also receives the activity result and
     * permission callbacks forwarded further down.
     */
    private  ImagePicker imagePicker = new ImagePicker();
    /**
     * Kept at ALBUM_COUNT entries from initAlbum on, with index 0 holding the cover photo.
     */
    private LinkedList<String> albumPhotoList = new LinkedList<>();           //档案预览图数据


    /**
     * Working copy taken with clone() from the held profile; pickers write their choices here, and
     * initData falls back to its values when a preference is unset.
     */
    private Profile profileEdit;
    /**
     * Source of the last takePhotoPicker call (1 for startCamera, otherwise ToImage), reused when
     * an NsfEvent asks to pick again.
     */
    private  int pickSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Transition and edge-to-edge setup run before super.onCreate and setContentView.
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_edit_profile);
        // Pads the root layout by the system-bar insets so content stays clear of the status and
        // navigation bars once edge-to-edge is on.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_ed_p), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        imagePicker.setCropImage(true);
        profileEdit= UserInfoHolder.getInstance().getProfile().clone();
        context = this;
        // Registers for NsfEvent; the isRegistered guard avoids a second registration, and
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // initView builds the album and listeners first; getOldData then takes the snapshot,
        // before onResume's initData redraws the rows.
        initView();
        getOldData();
    }

    /**
     * Snapshot of the stored values that isUpdate compares against. List preferences are kept as
     * their toString text, for example "[1, 3]", so they compare as strings.
     */
    private void  getOldData(){
        nick_o=PreferenceUtil.getSharedPreference("nickname");
        seek_o=PreferenceUtil.getListIntPreference("interested_id").toString();
        look_id_o=PreferenceUtil.getListIntPreference("looking_for_id").toString();
        birth_o=PreferenceUtil.getSharedPreference("birthday");
        gender_o=PreferenceUtil.getIntPreference("gender");
        country_o=PreferenceUtil.getSharedPreference("country");
        states_o=PreferenceUtil.getSharedPreference("state");
        city_o=PreferenceUtil.getSharedPreference("city");
        intro_o=PreferenceUtil.getSharedPreference("intro");
        height_o=PreferenceUtil.getSharedPreference("height");
        labels_o=PreferenceUtil.getSharedPreference("labels");
        per_o=PreferenceUtil.getSharedPreference("pre_str");
        fantasy_o=PreferenceUtil.getSharedPreference("fantasy");
        relation_o=PreferenceUtil.getIntPreference("relationship");
        hiv_o=PreferenceUtil.getIntPreference("hiv_test");
    }

    /**
     * Snapshot fields filled by getOldData; the _o suffix marks the value at screen entry.
     */
    private String nick_o,seek_o,look_id_o,birth_o,country_o,states_o,city_o,intro_o,height_o,labels_o,fantasy_o, per_o;
    private int gender_o,relation_o,hiv_o;



    /**
     * Binds every view, wires each row to this activity's onClick, attaches the nickname watcher
     * and finally builds the album grid.
     */
    private void initView() {
        back = findViewById(R.id.back);
        right = findViewById(R.id.right);
        title = findViewById(R.id.title);
        albumView = findViewById(R.id.profile_edit_album);
        nickname = findViewById(R.id.nickname);
        location_tv = findViewById(R.id.location_tv);
        pic_num = findViewById(R.id.pic_num);
        other_num = findViewById(R.id.other_num);
        basic_num = findViewById(R.id.basic_num);
        about_tv = findViewById(R.id.about_tv);
        gender_tv = findViewById(R.id.gender_tv);
        look = findViewById(R.id.look);
        birth_tv =findViewById(R.id.birth_tv);
        interest_tv = findViewById(R.id.interest_tv);
        relation = findViewById(R.id.relation);
        sex_tv = findViewById(R.id.sex_tv);
        preference_tv = findViewById(R.id.preference_tv);
        height_tv = findViewById(R.id.height_tv);
        fans_tv = findViewById(R.id.fans_tv);
        hiv_tv = findViewById(R.id.hiv_tv);

        about_me = findViewById(R.id.about_me);
        gender = findViewById(R.id.gender);
        look_for = findViewById(R.id.look_for);
        birth = findViewById(R.id.birth);
        interest = findViewById(R.id.interest);
        rl = findViewById(R.id.rela);
        sex = findViewById(R.id.sex);
        preference = findViewById(R.id.preference);
        height = findViewById(R.id.height);
        fans = findViewById(R.id.fans);
        hiv = findViewById(R.id.hiv);

        location = findViewById(R.id.location);
        // The right header button acts as Done and goes through the same save path as back.
        right.setVisibility(View.VISIBLE);
        right.setText(getResources().getString(R.string.done));
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        about_me.setOnClickListener(this);
        gender.setOnClickListener(this);
        look_for.setOnClickListener(this);
        birth.setOnClickListener(this);
        location.setOnClickListener(this);
        rl.setOnClickListener(this);
        sex.setOnClickListener(this);
        preference.setOnClickListener(this);
        height.setOnClickListener(this);
        fans.setOnClickListener(this);
        hiv.setOnClickListener(this);
        interest.setOnClickListener(this);

        // The nickname is the only field saved as it is typed; the other rows are saved when a
        // picker returns a choice.
        nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Saves each nickname edit at once, storing empty text as an empty string, and
            // recounts; this also fires when initData sets the text.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length()>0) {
                    PreferenceUtil.putSharedPreference("nickname", s.toString());
                }else PreferenceUtil.putSharedPreference("nickname",NO_DATA);
                GetBaseNum();
            }
        });


        // Runs last because it writes pic_num, which setProgress parses.
        initAlbum();
    }



    /**
     * Builds the six-slot album from the "photos" preference: duplicates are dropped keeping the
     * first occurrence, the list is capped at ALBUM_COUNT, padded with empty slots, and non-empty
     * entries are counted into photo_num. Example: stored [a, b, a, c] becomes [a, b, c, "", "",
     * ""] with photo_num 3.
     */
    private void initAlbum() {
        albumPhotoList.clear();
        if ( PreferenceUtil.getPhotoList("photos").size()>0){
            if (removeDuplicatedElements(PreferenceUtil.getPhotoList("photos")).size()>ALBUM_COUNT) {
                albumPhotoList.addAll(removeDuplicatedElements(PreferenceUtil.getPhotoList("photos")).subList(0, ALBUM_COUNT));
            }else  albumPhotoList.addAll(removeDuplicatedElements(PreferenceUtil.getPhotoList("photos")));
        }

        // Padding up to ALBUM_COUNT keeps six tiles in the grid, and the empty ones render as add
        // tiles.
        int x = albumPhotoList.size();
        for (int i = x; i < ALBUM_COUNT; i++) {
            albumPhotoList.add(NO_DATA);
        }

        // photo_num is added to rather than assigned, so it starts from its field value of zero;
        // initAlbum runs once per activity, from onCreate.
        for (int i=0;i<albumPhotoList.size();i++){
            if (!Common.empty(albumPhotoList.get(i))) {
                photo_num++;
            }
        }
        pic_num.setText(photo_num + NO_DATA);

        albumAdapter = new AlbumAdapter();
        albumView.setAdapter(albumAdapter);
    }
    /**
     * Recomputes the seven basic flags from the visible text and refreshes basic_num, so it must
     * run after those rows have been set.
     */
    private void GetBaseNum(){
        nickFilled=!Common.empty(nickname.getText().toString());
        birthFilled=!Common.empty(birth_tv.getText().toString());
        genderFilled=!Common.empty(gender_tv.getText().toString());
        interestFilled=!Common.empty(interest_tv.getText().toString());
        locationFilled=!Common.empty(location_tv.getText().toString());
        lookForFilled=!Common.empty(look.getText().toString());
        relationFilled=!Common.empty(relation.getText().toString());
        BaseNum();
    }
    /**
     * Same for the five extra fields that feed other_num.
     */
    private void GetOtherNum(){
        sexFilled=!Common.empty(sex_tv.getText().toString());
        heightFilled=!Common.empty(height_tv.getText().toString());
        fansFilled=!Common.empty(fans_tv.getText().toString());
        hivFilled=!Common.empty(hiv_tv.getText().toString());
        preferenceFilled=!Common.empty(preference_tv.getText().toString());
        OtherNum();
    }
    /**
     * Counts the filled basic flags into basic_num, giving 0 to 7, then refreshes the percentage.
     */
    private void BaseNum(){
        int num=0;
        if (nickFilled) {
            num++;
        }
        if (birthFilled) {
            num++;
        }
        if (genderFilled) {
            num++;
        }
        if (interestFilled) {
            num++;
        }
        if (locationFilled) {
            num++;
        }
        if (lookForFilled) {
            num++;
        }
        if (relationFilled) {
            num++;
        }
        // Written as text because setProgress reads the count back from the view.
        basic_num.setText("" + num);
        setProgress();
    }
    /**
     * Counts the filled extra flags into other_num, giving 0 to 5, then refreshes the percentage.
     */
    private void OtherNum(){
        int num=0;
        if (sexFilled) {
            num++;
        }
        if (heightFilled) {
            num++;
        }
        if (fansFilled) {
            num++;
        }
        if (hivFilled) {
            num++;
        }
        if(preferenceFilled){
            num++;
        }
        other_num.setText("" + num);
        setProgress();
    }

    /**
     * Percentage = (photos + basic count + extra count + 1 if intro is set) * 100 / 19, where 19 =
     * 6 photo slots + 7 basic + 5 extra + intro. Integer division rounds down: 3 photos, 5 basic,
     * 2 extra and an intro give 11 * 100 / 19 = 57. The counts are parsed back from pic_num,
     * basic_num and other_num, so each view must already hold integer text.
     */
    private void setProgress(){
        progress= ((Integer.parseInt(pic_num.getText().toString())+Integer.parseInt(basic_num.getText().toString()) +Integer.parseInt(other_num.getText().toString())+( !Common.empty(PreferenceUtil.getSharedPreference("intro")) ? 1:0)))*100/19;
        title.setText(getResources().getString(R.string.ed_pro)+" ("+progress+"%)");
    }

    /**
     * Redraws every row from preferences, falling back to profileEdit for birthday, gender,
     * relationship, height and HIV test when the preference is empty or not positive, then
     * recounts both groups. Runs from onResume so values saved by the detail activities show up on
     * return.
     */
    private void initData(){
        if(!Common.empty(PreferenceUtil.getSharedPreference("intro"))){
            about_tv.setText(PreferenceUtil.getSharedPreference("intro"));
        }else about_tv.setText(NO_DATA);
        if(!Common.empty(PreferenceUtil.getSharedPreference("nickname"))){
            // Setting the text fires the nickname watcher, which writes the same value back and
            // recounts.
            nickname.setText(PreferenceUtil.getSharedPreference("nickname"));
        }else nickname.setText(NO_DATA);
        if(!Common.empty(PreferenceUtil.getSharedPreference("birthday"))){
            setBirthTv(PreferenceUtil.getSharedPreference("birthday"));
        }else setBirthTv(profileEdit.getBirthday());
        if(PreferenceUtil.getIntPreference("gender")>0) {
            gender_tv.setText(ProfileHelper.getSexualityText(this,PreferenceUtil.getIntPreference("gender")));
        }else gender_tv.setText(profileEdit.getGender()>0?ProfileHelper.getSexualityText(this,profileEdit.getGender()):NO_DATA);
        interest_tv.setText(PreferenceUtil.getSharedPreference("interested"));

        // Location shows the city name, or the state name when no city is stored.
        if (!Common.empty(PreferenceUtil.getSharedPreference("cityname"))) {
            location_tv.setText(PreferenceUtil.getSharedPreference("cityname"));
        }else location_tv.setText(PreferenceUtil.getSharedPreference("statename"));
        look.setText(PreferenceUtil.getSharedPreference("looking_for"));

        if(PreferenceUtil.getIntPreference("relationship")>0){
            relation.setText(ProfileHelper.getRelationshipText(this,PreferenceUtil.getIntPreference("relationship")));
        }else relation.setText(profileEdit.getRelationship()>0?ProfileHelper.getRelationshipText(this,profileEdit.getRelationship()):NO_DATA);
        // The extra rows show display strings built from ids (label_str, pre_str, fantasy_str),
        // not the id lists themselves.
        sex_tv.setText(PreferenceUtil.getSharedPreference("label_str"));
        preference_tv.setText(PreferenceUtil.getSharedPreference("pre_str"));
        if(!Common.empty(PreferenceUtil.getSharedPreference("height"))){
            height_tv.setText(PreferenceUtil.getSharedPreference("height"));
        }else height_tv.setText(ProfileHelper.getHeightWeightString(profileEdit.getHeight(),profileEdit.getWeight()));
        fans_tv.setText(PreferenceUtil.getSharedPreference("fantasy_str"));
        if(PreferenceUtil.getIntPreference("hiv_test")>0) {
            hiv_tv.setText(ProfileHelper.getHivTestText(this, PreferenceUtil.getIntPreference("hiv_test")));
        }else hiv_tv.setText(profileEdit.getHivTest()>0?ProfileHelper.getHivTestText(this,profileEdit.getHivTest()):NO_DATA);
        // Both recounts run last so they read the texts just set.
        GetBaseNum();
        GetOtherNum();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Removes repeats in place, keeping each element's first occurrence in order, and returns the
     * same list it was given. Matching goes through HashSet, so equals and hashCode decide; for
     * example [a, b, a] becomes [a, b].
     */
    private static LinkedList removeDuplicatedElements(LinkedList lostList2) {
        HashSet list1 = new HashSet();
        for (Iterator iter = lostList2.listIterator(); iter.hasNext(); ) {
            Object lostEle = iter.next();
            if (!list1.contains(lostEle)){
                list1.add(lostEle);
            }else{
                iter.remove();
            }
        }
        return lostList2;
    }

    /**
     * Single-choice list dialog. Options are zero-based, so the current one-based value is shifted
     * down by one for preselection and the clicked position is stored plus one. type picks the
     * field; each branch updates profileEdit, the row text and the preference, then recounts its
     * group.
     */
    private void showSingleSelector(int resId, final int type, int selected, String displayStr) {
        ListDialog dialog = PopupMenuFactory.createSingleSelectPopupMenu(context, this.getResources().getStringArray(resId), selected - 1, displayStr);
        dialog.setOnItemClickLister((item, view, position) -> {
            switch (type) {
                case TYPE_GENDER:
                    profileEdit.setGender(position + 1);
                    gender_tv.setText(ProfileHelper.getSexualityText(EditProfileActivity.this,profileEdit.getGender()));
                    PreferenceUtil.putIntPreference("gender", position + 1);GetBaseNum();
                    break;
                case RELATION:
                    profileEdit.setRelationship(position + 1);
                    relation.setText(ProfileHelper.getRelationshipText(EditProfileActivity.this,profileEdit.getRelationship()));
                    PreferenceUtil.putIntPreference("relationship", profileEdit.getRelationship());GetBaseNum();
                    break;
                case LOOK_FOR:
                    profileEdit.setLookFor(position + 1);
                    look.setText(ProfileHelper.getLooForText(EditProfileActivity.this,profileEdit.getLookFor()));
                    PreferenceUtil.putIntPreference("looking_for", profileEdit.getLookFor());GetBaseNum();
                    break;
                case HIV_TEST:
                    profileEdit.setHivTest(position + 1);
                    hiv_tv.setText(ProfileHelper.getHivTestText(EditProfileActivity.this,profileEdit.getHivTest()));
                    PreferenceUtil.putIntPreference("hiv_test", profileEdit.getHivTest());GetOtherNum();
                    break;
            }
            // Dismissed after any click, including one whose type matches no case.
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Opens the location picker and copies the chosen country, state and city into profileEdit and
     * the location row.
     */
    private void showLocationSelector(LocationNode countryNode, LocationNode stateNode, LocationNode cityNode) {
        PopupMenuFactory.createLocationSelector(this, countryNode, stateNode, cityNode, (selectedCountry, selectedState, selectedCity) -> {
            profileEdit.setCountry(selectedCountry);
            profileEdit.setDistrict(selectedState);
            profileEdit.setCity(selectedCity);
            location_tv.setText(ProfileHelper.getSimpleLocation(profileEdit));
            // Ids are stored only when both country and state have ids. The city is cleared before
            // it is set, so a city from an earlier choice does not survive a pick without one.
            if(!Common.empty(selectedCountry.id)&&!Common.empty(selectedState.id)){
                PreferenceUtil.putSharedPreference("country", selectedCountry.id);
                PreferenceUtil.putSharedPreference("state", selectedState.id);
                PreferenceUtil.putSharedPreference("statename", selectedState.name);
                PreferenceUtil.putSharedPreference("countryname", selectedCountry.name);
                PreferenceUtil.putSharedPreference("city", "");
                PreferenceUtil.putSharedPreference("cityname", "");
                if(!Common.empty(selectedCity)) {
                    PreferenceUtil.putSharedPreference("city", selectedCity.id);
                    PreferenceUtil.putSharedPreference("cityname", selectedCity.name);
                }
            }
            // The recount runs even when no ids were stored, because the row text has changed.
            GetBaseNum();
        }, 0);
    }



    /**
     * Fetches the full user record through "refresh" and copies it into preferences, the held
     * profile and the badge counters. On failure only a toast is shown and nothing is written.
     */
    private void RefreshProfileData() {
        HashMap<String, String> params = new HashMap<String, String>();
        NetworkService.getInstance().submitRequest(this, "refresh", params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject response) {
                ToastUtil.showShort(EditProfileActivity.this,getResources().getString(R.string.ldfail));
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data;
                int status = response.optInt("status");
                int  follow = response.optInt("follow");
                int  followed_me = response.optInt("followed_me");
                // Only status 1 is acted on; any other status leaves all stored values as they
                // were.
                if (status == 1) {
                    // follow is stored under follow_me and followed_me under my_follow, then
                    // FollowUpdateEvent is posted.
                    PreferenceUtil.putIntPreference("follow_me",follow);
                    PreferenceUtil.putIntPreference("my_follow",followed_me);
                    EventBus.getDefault().post(new FollowUpdateEvent());
                    // Every remaining field comes from the "user" object; when it is missing, only
                    // the follow counters and their event are handled.
                    data = response.optJSONObject("user");
                    if(data!=null) {
                        String user_id = data.optString("user_id");
                        int  gender= data.optInt("gender");
                        int  is_tester= data.optInt("is_tester");
                        String  searching= data.optString("seeking");
                        String  privacy= data.optString("privacy");
                        String  looking_for= data.optString("lookingfor");
                        String  sexual_role= data.optString("sexual_role");
                        String  fantasy= data.optString("fantasy");
                        String  birthday= data.optString("birthday");
                        String  nick_name= data.optString("nickname");
                        String  intro= data.optString("intro");
                        int  relationship= data.optInt("relationship");
                        int  hiv_test= data.optInt("hiv_test");
                        String  cover= data.optString("avatar");
                        String  album= data.optString("album");
                        String  verify_img= data.optString("verify_img");
                        String  height= data.optString("height");
                        String  pub= data.optString("public");
                        int  coins= data.optInt("coins");
                        int  verify= data.optInt("verify");
                        int  processed= data.optInt("processed");
                        int  deleted= data.optInt("deleted");
                        int  changed= data.optInt("changed");
                        int  vip_status= data.optInt("vip_status");
                        int  push_set= data.optInt("push_set");

                        // Derives height_n in centimetres from the stored height text, for use by
                        // the height picker. The first character is read as feet; for a
                        // five-character value the character at index 2 is read as inches, for six
                        // characters the two at indexes 2 and 3. Any other length keeps height_n
                        // at 0. The characters read must be digits for parseInt to succeed.
                        if(!Common.empty(height)){
                            int height_n=0;
                            if (height.length()==2){
                                height_n = Common.footInch2cm(Integer.parseInt(height.substring(0,1)), 0);
                            }
                            if (height.length()==5){
                                height_n = Common.footInch2cm(Integer.parseInt(height.substring(0,1)),
                                        Integer.parseInt(height.substring(2,3)));
                            }
                            if (height.length()==6){
                                height_n = Common.footInch2cm(Integer.parseInt(height.substring(0,1)),
                                        Integer.parseInt(height.substring(2,4)));
                            }
                            PreferenceUtil.putIntPreference("height_n",height_n);
                        }
                        about_tv.setText(intro);
                        PreferenceUtil.putIntPreference("is_tester",is_tester);
                        JSONObject badge =data.optJSONObject("badge");
                        // like_pop becomes 0 when the server's like count differs from the stored
                        // one and 1 when it matches; the new count is stored afterwards, so the
                        // comparison always uses the previous value.
                        if(!Common.empty(badge)){
                            int like2 = badge.optInt("like");
                            int like1 = PreferenceUtil.getIntPreference("like");
                            if(like2!=like1){
                                PreferenceUtil.putIntPreference("like_pop",0);
                            }else PreferenceUtil.putIntPreference("like_pop",1);
                            PreferenceUtil.putIntPreference("match",badge.optInt("match"));
                            PreferenceUtil.putIntPreference("fav",badge.optInt("fav"));
                            PreferenceUtil.putIntPreference("view",badge.optInt("view"));
                            PreferenceUtil.putIntPreference("ntf",badge.optInt("ntf"));
                            PreferenceUtil.putIntPreference("like",badge.optInt("like"));
                            PreferenceUtil.putIntPreference("moment",badge.optInt("moment"));
                            EventBus.getDefault().post(new BadgeUpdateEvent());

                        }
                        // Each list arrives bracketed, like "[1,3]"; getIntList strips the
                        // brackets and stores the ids plus, for the seeking and looking-for lists,
                        // their display text.
                        getIntList(searching,TYPE_GENDER);
                        getIntList(looking_for,RELATION);
                        getIntList(privacy,LOOK_FOR);

                        // Sexual role ids are stored as received and expanded into label_str; an
                        // empty value clears both keys.
                        if(!Common.empty(sexual_role)) {
                            PreferenceUtil.putSharedPreference("labels", sexual_role);
                            SexRole(sexual_role);
                        }else {
                            PreferenceUtil.putSharedPreference("labels", NO_DATA);
                            PreferenceUtil.putSharedPreference("label_str", NO_DATA);
                        }

                        // Fantasy arrives with one wrapping character at each end, which is
                        // stripped before it is stored and expanded; a value of two characters or
                        // fewer, such as "[]", clears both keys.
                        if(!Common.empty(fantasy)) {
                            if (fantasy.length()>2) {
                                PreferenceUtil.putSharedPreference("fantasy", fantasy.substring(1, fantasy.length() - 1));
                                Fantasy(fantasy.substring(1, fantasy.length() - 1));
                            }else {
                                PreferenceUtil.putSharedPreference("fantasy", NO_DATA);
                                PreferenceUtil.putSharedPreference("fantasy_str", NO_DATA);
                            }
                        }else {
                            PreferenceUtil.putSharedPreference("fantasy", NO_DATA);
                            PreferenceUtil.putSharedPreference("fantasy_str", NO_DATA);
                        }


                        // Relationship and HIV test are stored only when positive, so a zero from
                        // the server leaves the local choice in place.
                        if(relationship>0){
                            PreferenceUtil.putIntPreference("relationship",relationship);
                        }
                        if(hiv_test>0){
                            PreferenceUtil.putIntPreference("hiv_test",hiv_test);
                        }

                        PreferenceUtil.putIntPreference("vip_status",vip_status);
                        PreferenceUtil.putIntPreference("gender",gender);
                        PreferenceUtil.putIntPreference("verify",verify);
                        PreferenceUtil.putIntPreference("coins",coins);
                        PreferenceUtil.putIntPreference("deleted",deleted);
                        PreferenceUtil.putIntPreference("processed",processed);
                        PreferenceUtil.putIntPreference("changed",changed);
                        PreferenceUtil.putIntPreference("push_set",push_set);
                        PreferenceUtil.putSharedPreference("avatar",cover);
                        PreferenceUtil.putSharedPreference("intro",intro);
                        PreferenceUtil.putSharedPreference("public",pub);
                        PreferenceUtil.putSharedPreference("birthday",birthday);
                        PreferenceUtil.putSharedPreference("nickname",nick_name);
                        PreferenceUtil.putSharedPreference("height",height);
                        PreferenceUtil.putSharedPreference("verify_img",verify_img);
                        // Rebuilds a Profile from the same user object and hands it to
                        // UserInfoHolder.
                        saveUserProfile(data,vip_status);

                        JSONObject contry = data.optJSONObject("country");
                        JSONObject sta=data.optJSONObject("state");
                        JSONObject ci = data.optJSONObject("city");

                        // Place names are stored only when a country object is present; a missing
                        // city clears cityname, so the location row falls back to the state name.
                        if(!Common.empty(contry )) {
                            String name = contry.optString("name");
                            if (!Common.empty(sta)) {
                                String name1= sta.optString("name");
                                PreferenceUtil.putSharedPreference("statename",name1);
                            }
                            if (!Common.empty(ci)) {
                                String name2= ci.optString("name");
                                PreferenceUtil.putSharedPreference("cityname",name2);
                            }else PreferenceUtil.putSharedPreference("cityname",NO_DATA);
                            PreferenceUtil.putSharedPreference("countryname",name);
                        }


                        // The photo list is rebuilt from the server only when the local one is
                        // empty, so a local slot order is not overwritten.
                        if(PreferenceUtil.getPhotoList("photos").size()==0){
                            savePhotoList(cover,album);
                        }
                        PreferenceUtil.putSharedPreference("user_id",user_id);
                    }

                }
            }
        }, true, false);
    }


    /**
     * Expands a comma-separated id list, for example "2,5", into fantasy_str. Item i of
     * Common.getFantasy is paired with id i + 1, so that list may hold at most 20 entries. The
     * checked list is saved under FantasyDate and then read back to build the names.
     */
    private void Fantasy(String fantasy){
        List<GridViewInfo> ge = new ArrayList<GridViewInfo>();

        int[] ids ={1,2,3, 4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20};
        String[]items = Common.getFantasy(this).toArray(new String[0]);

        String []get=splitByComma(fantasy);
        // With an empty input the saved list is not rebuilt, and the names come from whatever
        // FantasyDate already holds.
        if(!Common.empty(fantasy)) {
            for (int i = 0; i < items.length; i++) {
                ge.add(new GridViewInfo(ids[i], items[i], false));
            }
            for (int j = 0; j < get.length; j++) {
                replaceAll(ge, Integer.parseInt(get[j]));
            }
            PreferenceUtil.putListSharedPreference("FantasyDate", ge);
        }

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < PreferenceUtil.getListSharedPreference("FantasyDate").size(); i++) {
            if (((GridViewInfo) PreferenceUtil.getListSharedPreference("FantasyDate").get(i)).isChecked()) {
                buffer.append(((GridViewInfo) PreferenceUtil.getListSharedPreference("FantasyDate").get(i)).getName()).append(",");
            }
        }
        // The trailing comma is dropped; when nothing is checked, fantasy_str keeps its previous
        // value.
        if(!Common.empty(buffer.toString())) {
            PreferenceUtil.putSharedPreference("fantasy_str", buffer.toString().substring(0, buffer.toString().length() - 1));
        }
    }






    /**
     * Same expansion for sexual roles: ids 1 to 30 are paired with Common.getSexual, the list is
     * saved under ProfileDate, and the checked names are joined into label_str.
     */
    private void SexRole(String sex){
        List<GridViewInfo> g = new ArrayList<GridViewInfo>();
        int[] ids ={1, 2, 3, 4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,
                25,26,27,28,29,30};

        String[]items= Common.getSexual(this).toArray(new String[0]);
        String []get=splitByComma(sex);
        if(!Common.empty(sex)) {
            for (int i=0;i<items.length;i++) {

                g.add(new GridViewInfo(ids[i], items[i], false));
            }
            for (int j= 0; j < get.length; j++) {
                replaceAll(g, Integer.parseInt(get[j]));
            }
            PreferenceUtil.putListSharedPreference("ProfileDate", g);
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < PreferenceUtil.getListSharedPreference("ProfileDate").size(); i++) {
            if (((GridViewInfo) PreferenceUtil.getListSharedPreference("ProfileDate").get(i)).isChecked()) {
                buffer.append(((GridViewInfo) PreferenceUtil.getListSharedPreference("ProfileDate").get(i)).getName())
                        .append(",");
            }
        }
        if(!Common.empty(buffer.toString())) {
            PreferenceUtil.putSharedPreference("label_str", buffer.toString().substring(0, buffer.toString().length() - 1));
        }
    }



    /**
     * Marks every entry whose id equals text as checked; an id with no match changes nothing.
     */
    private void replaceAll(List<GridViewInfo> list, int text) {
        for (int i=0;i<list.size();i++){
            if (text==(list.get(i).getId())){
                list.get(i).setChecked(true);
            }
        }

    }
    /**
     * String.split drops trailing empty parts, so "1,2," yields two parts, while an empty input
     * yields one empty part.
     */
    private String[] splitByComma(String it){
        String ss=it;
        return ss.split(",");
    }

    /**
     * Parses a bracketed id list such as "[1,3]" into integers and saves it under the key chosen
     * by type. Text of two characters or fewer gives an empty list, which is still saved. For the
     * seeking and looking-for types the ids are also turned into comma-joined labels; ids outside
     * the handled cases stay in the list but get no label.
     */
    private void getIntList(String  text,int type) {
        LinkedList<Integer> in = new LinkedList<>();
        String []get =null;
        if (!Common.empty(text)&&text.length()>2) {
            get = splitByComma(text.substring(1, text.length() - 1));
            for (int i1 = 0; i1 < get.length; i1++) {
                in.add(Integer.parseInt(get[i1]));
            }
        }
        switch (type) {
            case LOOK_FOR:
                PreferenceUtil.putListSharedPreference("privacy_id", in);
                break;

            case TYPE_GENDER:

                PreferenceUtil.putListSharedPreference("interested_id", in);

                // A comma goes before each label except the first. Example: ids 1 and 3 give the
                // male text, a comma, then the t_female text.
                StringBuffer interestBuffer = new StringBuffer();
                for (int i=0;i<in.size();i++){
                    switch(in.get(i)){
                        case 1:
                            if(!Common.empty(interestBuffer.toString())) {
                                interestBuffer.append(",");
                            }
                            interestBuffer.append(getResources().getString(R.string.male));
                            break;

                        case 2:
                            if(!Common.empty(interestBuffer.toString())) {
                                interestBuffer.append(",");
                            }
                            interestBuffer.append(getResources().getString(R.string.female));
                            break;

                        case 3:
                            if(!Common.empty(interestBuffer.toString())) {
                                interestBuffer.append(",");
                            }
                            interestBuffer.append(getResources().getString(R.string.t_female));
                            break;

                        case 4:
                            if(!Common.empty(interestBuffer.toString())) {
                                interestBuffer.append(",");
                            }
                            interestBuffer.append(getResources().getString(R.string.t_male));
                            break;

                        case 5:
                            if(!Common.empty(interestBuffer.toString())) {
                                interestBuffer.append(",");
                            }
                            interestBuffer.append(getResources().getString(R.string.queer));
                            break;

                        case 6:
                            if(!Common.empty(interestBuffer.toString())) {
                                interestBuffer.append(",");
                            }
                            interestBuffer.append(getResources().getString(R.string.couple));
                            break;

                        case 7:
                            if(!Common.empty(interestBuffer.toString())) {
                                interestBuffer.append(",");
                            }
                            interestBuffer.append(getResources().getString(R.string.evol));
                            break;
                    }
                }
                /**Save Interested in msg*/
                PreferenceUtil.putSharedPreference("interested", interestBuffer.toString());
                break;

            case RELATION:

                PreferenceUtil.putListSharedPreference("looking_for_id", in);
                // Looking-for ids 1 to 5 map to string resources the same way.
                StringBuffer lookBuffer = new StringBuffer();
                for (int i=0;i<in.size();i++){
                    switch(in.get(i)){
                        case 1:
                            if(!Common.empty(lookBuffer.toString())) {
                                lookBuffer.append(",");
                            }
                            lookBuffer.append(getResources().getString(R.string.chat));
                            break;

                        case 2:
                            if(!Common.empty(lookBuffer.toString())) {
                                lookBuffer.append(",");
                            }
                            lookBuffer.append(getResources().getString(R.string.friends));
                            break;

                        case 3:
                            if(!Common.empty(lookBuffer.toString())) {
                                lookBuffer.append(",");
                            }
                            lookBuffer.append(getResources().getString(R.string.hook));
                            break;

                        case 4:
                            if(!Common.empty(lookBuffer.toString())) {
                                lookBuffer.append(",");
                            }
                            lookBuffer.append(getResources().getString(R.string.sle));
                            break;

                        case 5:
                            if(!Common.empty(lookBuffer.toString())) {
                                lookBuffer.append(",");
                            }
                            lookBuffer.append(getResources().getString(R.string.date));
                            break;
                    }
                }
                /**Save looking for  msg*/
                PreferenceUtil.putSharedPreference("looking_for", lookBuffer.toString());
                break;
        }
    }

    /**
     * Rebuilds the photo list with the cover first, or an empty slot when there is none, followed
     * by the album entries. The album arrives as a bracketed list of quoted ids: the outer
     * brackets are stripped, then one character from each end of every part. Example: ["x","y"]
     * gives x and y, so the list becomes [cover, x, y].
     */
    private void savePhotoList(String cover,String album) {
        LinkedList<String> in1= new LinkedList<>();
        String []get=null;
        if(!Common.empty(cover)){
            in1.add(cover);
        }else in1.add(NO_DATA);
        if(!Common.empty(album)&&album.length()>2) {
            get = splitByComma(album.substring(1, album.length() - 1));
            for (int i1 = 0; i1 < get.length; i1++) {
                in1.add(get[i1].substring(1,get[i1].length()-1));
            }
        }
        PreferenceUtil.putListSharedPreference("photos", in1);

    }

    /**
     * Skips the save when the user object is empty.
     */
    private void saveUserProfile(JSONObject response,int vip) {
        if(!Common.empty(response)) {
            Profile profile = new Profile();
            ProfileHelper.initProfile(profile, response);
            profile.setVipStatus(vip);
            UserInfoHolder.getInstance().saveProfile(profile);
        }
    }

    /**
     * Compares the snapshot from getOldData with the current values, and any difference triggers a
     * server update. Lists are compared by their toString form, so the same ids in another order
     * count as a change. Height is compared against the displayed text, not the preference.
     */
    private boolean isUpdate() {
        String nick1 = nickname.getText().toString();
        String seek1 = PreferenceUtil.getListIntPreference("interested_id").toString();
        String look1 = PreferenceUtil.getListIntPreference("looking_for_id").toString();
        String birth1 = PreferenceUtil.getSharedPreference("birthday");
        String country1 = PreferenceUtil.getSharedPreference("country");
        String states1 = PreferenceUtil.getSharedPreference("state");
        String city1 = PreferenceUtil.getSharedPreference("city");
        String intro1 = PreferenceUtil.getSharedPreference("intro");
        String hw1 = height_tv.getText().toString();
        String lab1 = PreferenceUtil.getSharedPreference("labels");
        String pre1 = PreferenceUtil.getSharedPreference("pre_str");
        String fan1 = PreferenceUtil.getSharedPreference("fantasy");
        int gender1 = PreferenceUtil.getIntPreference("gender");
        int re1 = PreferenceUtil.getIntPreference("relationship");
        int hiv1 = PreferenceUtil.getIntPreference("hiv_test");
        return !nick_o.equals(nick1)||!seek_o.equals(seek1)||!look_id_o.equals(look1)||!birth_o.equals(birth1)
                ||!country_o.equals(country1)||!states_o.equals(states1)||!per_o.equals(pre1)||!city_o.equals(city1)
                ||!intro_o.equals(intro1)||!height_o.equals(hw1)||!labels_o.equals(lab1)||!fantasy_o.equals(fan1)
                ||gender_o!=gender1||relation_o!=re1||hiv_o!=hiv1;
    }

    /**
     * Builds the "update_info" request from preferences and visible text, adding only fields that
     * hold a value. Intro and push_set are always sent, intro as empty when unset, so clearing the
     * intro reaches the server. The activity finishes only on status 1; a failure shows the error
     * and the screen stays open.
     */
    private void UpdateProfileData(){
        String seeking = PreferenceUtil.getListIntPreference("interested_id").toString();
        String lookingfor = PreferenceUtil.getListIntPreference("looking_for_id").toString();
        HashMap<String, String> update_params = new HashMap<String, String>();
        if(!Common.empty(nickname.getText().toString())){
            update_params.put("nickname", nickname.getText().toString());
        }
        if(!Common.empty(birth_tv.getText().toString())){
            update_params.put("birthday", PreferenceUtil.getSharedPreference("birthday"));
        }
        if(PreferenceUtil.getIntPreference("gender")>0){
            update_params.put("gender", PreferenceUtil.getIntPreference("gender") + "");
        }

        if(PreferenceUtil.getIntPreference("pre")>0){
            update_params.put("preference", PreferenceUtil.getIntPreference("pre") + "");
        }

        // List text has the form "[1, 3]"; anything longer than "[]" holds ids, and stripping the
        // brackets and spaces sends "1,3".
        if (lookingfor.length()>2) {
            update_params.put("lookingfor", lookingfor.substring(1, lookingfor.length()-1).replaceAll(" ",""));
        }
        if (seeking.length()>2) {
            update_params.put("seeking", seeking.substring(1, seeking.length()-1).replaceAll(" ",""));
        }


        if(!Common.empty(PreferenceUtil.getSharedPreference("country"))){
            update_params.put("country", PreferenceUtil.getSharedPreference("country"));
        }
        if(!Common.empty(PreferenceUtil.getSharedPreference("state"))){
            update_params.put("state", PreferenceUtil.getSharedPreference("state"));
        }
        if(!Common.empty(PreferenceUtil.getSharedPreference("city"))){
            update_params.put("city", PreferenceUtil.getSharedPreference("city"));
        }

        update_params.put("push_set", PreferenceUtil.getIntPreference("push_set")+"");
        if(!Common.empty(PreferenceUtil.getSharedPreference("intro"))){
            update_params.put("intro", PreferenceUtil.getSharedPreference("intro"));
        }else  update_params.put("intro", NO_DATA);

        // Height is sent as the displayed height-and-weight text.
        if(!Common.empty(height_tv.getText().toString())) {
            update_params.put("height", height_tv.getText().toString());
        }

        if(!Common.empty(PreferenceUtil.getSharedPreference("labels"))){
            update_params.put("sexual_role", PreferenceUtil.getSharedPreference("labels"));
        }

        if(!Common.empty(PreferenceUtil.getSharedPreference("fantasy"))){
            update_params.put("fantasy", PreferenceUtil.getSharedPreference("fantasy"));
        }
        if(PreferenceUtil.getIntPreference("relationship")>0){
            update_params.put("relationship", PreferenceUtil.getIntPreference("relationship")+"");
        }

        if(PreferenceUtil.getIntPreference("hiv_test")>0){
            update_params.put("hiv_test", PreferenceUtil.getIntPreference("hiv_test")+"");
        }
        NetworkService.getInstance().submitRequest(this, "update_info", update_params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject response) {
                showErrorMessage("","",response);
            }

            @Override
            public void onSuccess(JSONObject response) {
                int status= response.optInt("status");
                if (status == 1) {
                    StartUtil.Finish(EditProfileActivity.this);
                }
            }
        }, true, true);

    }
    //adapter
    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return albumPhotoList.size();
        }

        @Override
        public Object getItem(int position) {
            return albumPhotoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new RemovableImageView for each slot. An empty slot shows the add icon and
         * starts the upload flow; a filled slot loads the image URL built by PhotoUtils, opens
         * PhotoEditActivity with the slot index on tap, and deletes through its delete icon. Slot
         * 0 carries the main marker.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final String imageUrl = (String) getItem(position);

            final RemovableImageView removableImageView = new RemovableImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getImageWidth(), (int) (getImageWidth() * 1.3));
            removableImageView.setLayoutParams(layoutParams);
            removableImageView.getContentImageView().setScaleType(ImageView.ScaleType.CENTER);
            if (NO_DATA.equals(imageUrl)) {
                removableImageView.ShowAdd();
                removableImageView.setImageResource(R.drawable.icon_add);
                removableImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the cover slot is empty, any add tile targets slot 0, so the first
                        // upload becomes the cover; otherwise the tapped index is kept, which is
                        // then non-zero and so goes to the album upload.
                        if (!Common.empty(albumPhotoList.get(0))) {
                            pos = position;
                        } else pos = 0;
                        permission();
                    }
                });
                removableImageView.disableDeleteIcon();

            } else {
                removableImageView.disableAdd();
               // The image URL is built from the stored id and the user_id preference.
               String r= PhotoUtils.getImageUrl(imageUrl, 1, PreferenceUtil.getSharedPreference("user_id"));
               removableImageView.setImageUri(r);
               Log.d("avatar_avatar", r);
               // The cover's delete icon uses a different drawable from the album ones.
               if (position==0) {
                  removableImageView.SetImage(R.mipmap.btn_icon);
               }else  removableImageView.SetImage(R.mipmap.del_album);
               removableImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(EditProfileActivity.this,PhotoEditActivity.class);
                    intent.putExtra("position",position);
                    StartUtil.startActivity(EditProfileActivity.this, intent);

                }
            });
                removableImageView.setDeleteIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // pos is written here too because updateLocalProfile reads the field to
                        // choose between clearing slot 0 and removing the entry.
                        pos = position;
                        if (pos == 0) {
                            removeImage(imageUrl, position);
                        } else removeAlbumImage(imageUrl, position);
                    }
                });
            }
            if (position == 0) {
              removableImageView.ShowMain();
            } else removableImageView.disableMain();

            return removableImageView;
        }

        /**
         * Three columns across the screen width minus twice dip2px(20), with height 1.3 times the
         * width. If dip2px(20) returns 60, a 1080 px screen gives (1080 - 120) / 3 = 320 wide and
         * 416 tall.
         */
        private int getImageWidth() {
            return (UiViewHelper.getScreenWidth(context) - Common.dip2px(20) * 2) / 3;
        }
    }


    /**
     * Central click handler for the header buttons, every profile row and the photo option items
     * forwarded by showPopupMenu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                // When PwdCheckUtil.isContain matches the trimmed nickname, DialogNick is shown
                // and the screen stays. Otherwise changes are sent if isUpdate finds any, and
                // progress is stored at once, before the request completes.
                if(!PwdCheckUtil.isContain(nickname.getText().toString().trim())){
                    if (isUpdate()) {
                        UpdateProfileData();
                    } else StartUtil.Finish(this);
                    PreferenceUtil.putIntPreference("progress", progress);
                }else  ShowNick();
                break;
            case R.id.right:
                if(!PwdCheckUtil.isContain(nickname.getText().toString().trim())){
                    if (isUpdate()) {
                        UpdateProfileData();
                    } else StartUtil.Finish(this);
                    PreferenceUtil.putIntPreference("progress", progress);
                }else  ShowNick();
                break;

            // Rows that open their own activity are redrawn from preferences by initData when this
            // screen resumes.
            case R.id.about_me:
                StartUtil.startActivity(this,new Intent(this, AboutMeActivity.class));
                break;
            case R.id.gender:
                // The title strings must match the case labels in showScrollSelector exactly.
                showScrollSelector(PreferenceUtil.getIntPreference("gender"),"Gender");
                break;

            case R.id.look_for:
                StartUtil.startActivity(this,new Intent(this, LookForActivity.class));
                break;

            case R.id.birth:
                // The date picker starts from the stored birthday; the chosen value goes into
                // profileEdit and preferences and is formatted for display.
                PopupMenuFactory.createDateSelector(context, PreferenceUtil.getSharedPreference("birthday"), datetime -> {
                    profileEdit.setBirthday(datetime);
                    setBirthTv(datetime);
                    PreferenceUtil.putSharedPreference("birthday",datetime);
                    GetBaseNum();
                });
                break;
            case R.id.location:
                // Nulls are passed, so the selector opens with no place preselected.
                showLocationSelector(null, null, null);
                break;

            case R.id.interest:
                StartUtil.startActivity(this,new Intent(this, InterestedInActivity.class));
                break;

            case R.id.rela:showScrollSelector(PreferenceUtil.getIntPreference("relationship"),"Relationship");
                break;


            case R.id.sex:
                StartUtil.startActivity(this,new Intent(this,SexualRoleActivity.class));
                break;


            case R.id.preference:
                // PreferenceActivity receives the current value, the options array and the key to
                // write.
                Intent intent=new Intent(this,PreferenceActivity.class);
                intent.putExtra("preference",PreferenceUtil.getIntPreference("pre"));
                intent.putExtra("array",R.array.preference);
                intent.putExtra("item_key","preference");
                StartUtil.startActivity(this,intent);
                break;

            case R.id.height:
              // height_n is the value RefreshProfileData derives from the stored height, or 0 when
              // it could not parse one.
              showHeightWeightSelector(PreferenceUtil.getIntPreference("height_n"), profileEdit.getWeight());
              break;

            case R.id.fans:
                StartUtil.startActivity(this,new Intent(this, FantasyActivity.class));
                break;

            case R.id.hiv:
                showScrollSelector(PreferenceUtil.getIntPreference("hiv_test"),"HIV test");
                break;

            // Option ids come from the photo options popup: 2 calls ToImage, 1 calls startCamera.
            case R.id.photo_options_choose:
                takePhotoPicker(2);
                break;
            case R.id.photo_options_take:
                takePhotoPicker(1);
                break;
        }
    }




    /**
     * Formats a date as "Mon dd,yyyy". The year is the first four characters and the day the last
     * two; the month sits at index 5 when the text contains "-" and at index 4 otherwise. Example:
     * "1990-05-07" and "19900507" both give "May 07,1990". Text shorter than eight characters
     * leaves the row unchanged, and an unknown month code leaves the month blank.
     */
    private void setBirthTv(String birth){
        if(!Common.empty(birth)){
            if (birth.length()>=8){
                String mon="";
                String y=birth.substring(0, 4);
                String d=birth.substring(birth.length()-2);
                if (birth.contains("-")) {
                    mon=birth.substring(5,7);
                }else mon=birth.substring(4,6);
                switch (mon){
                    case "01":
                        mon="Jan";
                        break;
                    case "02":
                        mon="Feb";
                        break;
                    case "03":
                        mon="Mar";
                        break;
                    case "04":
                        mon="Apr";
                        break;
                    case "05":
                        mon="May";
                        break;
                    case "06":
                        mon="Jun";
                        break;
                    case "07":
                        mon="Jul";
                        break;
                    case "08":
                        mon="Aug";
                        break;
                    case "09":
                        mon="Sept";
                        break;
                    case "10":
                        mon="Oct";
                        break;
                    case "11":
                        mon="Nov";
                        break;
                    case "12":
                        mon="Dec";
                        break;
                    default:
                        mon="";
                        break;
                }
                birth_tv.setText(mon+" "+d+","+y);
            }
        }
    }

   /**
    * Opens the height and weight picker at the given values and stores the result as formatted
    * text under "height", which isUpdate and UpdateProfileData read later.
    */
   private void showHeightWeightSelector(int heightCm, int weight) {
        PopupMenuFactory.createHeightWeightSelector(context, heightCm, weight, (h, w) -> {
            profileEdit.setHeight(h);
            profileEdit.setWeight(w);
            height_tv.setText(ProfileHelper.getHeightWeightString(profileEdit.getHeight(),profileEdit.getWeight()));
            PreferenceUtil.putSharedPreference("height",ProfileHelper.getHeightWeightString(profileEdit.getHeight(),profileEdit.getWeight()));
            GetOtherNum();
        });
    }


    /**
     * Scroll selector keyed by its title; index is zero-based and stored plus one. A title with no
     * matching case changes nothing.
     */
    private void showScrollSelector(int selected, String title) {
            PopupMenuFactory.createScrollSelector(context, title, selected, (index, text) -> {
                    switch(title){
                        case "Gender":
                            profileEdit.setGender(index + 1);
                            gender_tv.setText(ProfileHelper.getSexualityText(EditProfileActivity.this,profileEdit.getGender()));
                            PreferenceUtil.putIntPreference("gender", index+1);GetBaseNum();
                            break;
                        case "HIV test":
                            profileEdit.setHivTest(index + 1);
                            hiv_tv.setText(ProfileHelper.getHivTestText(EditProfileActivity.this,profileEdit.getHivTest()));
                            PreferenceUtil.putIntPreference("hiv_test",profileEdit.getHivTest());GetOtherNum();
                            break;
                        case "Relationship":
                            profileEdit.setRelationship(index + 1);
                            relation.setText(ProfileHelper.getRelationshipText(EditProfileActivity.this,profileEdit.getRelationship()));
                            PreferenceUtil.putIntPreference("relationship",profileEdit.getRelationship());GetBaseNum();
                            break;
                    }

            });
    }

    /**
     * Hands results to the picker; any exception it throws becomes a toast instead of reaching the
     * activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            imagePicker.onActivityResult(this,requestCode, resultCode, data);
        }catch (Exception e){
            ToastUtil.showLong(this,R.string.upload_image_inaccessible);
        }
    }
    /**
     * Forwarded so the picker can continue after its own permission requests.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }



    /**
     * Uploads the cropped file as the cover. A null path or a missing file only shows a toast. The
     * file is compressed before the multipart request; on status 1 the returned file_id is stored
     * as the avatar, the photo count and percentage rise by one, and the id fills the first empty
     * slot.
     */
    private void uploadImage(final String pic_local_path) {
        if (pic_local_path == null) {
            ToastUtil.showLong(this,R.string.upload_image_inaccessible);
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("upload_avatar", PHOTO_FILE);
        File file =new File(pic_local_path);
        if(file.exists())
        {
            BitmapUtil.compressBitmapFileForUpload(file);
            NetworkService.getInstance().submitRequest(this, "update_info", params,PHOTO_FILE,file,new NetworkService.OnResponseCallBack() {
                @Override
                public void onFail(JSONObject response) {
                    showErrorMessage("","",response);
                }
                @Override
                public void onSuccess(JSONObject response) {
                    int status = response.optInt("status");
                    if (status == 1) {
                        String avatar = response.optString("file_id");
                        PreferenceUtil.putSharedPreference("avatar",avatar);
                        photo_num++;
                        pic_num.setText(photo_num + "");
                        setProgress();
                        updateLocalProfile(avatar,true,-1);
                    }
                }
            }, true, true);
        } else ToastUtil.showShort(EditProfileActivity.this,getResources().getString(R.string.imnex));
    }



    /**
     * Album counterpart of uploadImage under the FILE field; the count and slot change only when a
     * non-empty file_id comes back.
     */
    private void uploadAlbum(final String pic_local_path) {
        if (pic_local_path == null) {
            ToastUtil.showLong(this,R.string.upload_image_inaccessible);
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("upload_album", FILE);
        File file =new File(pic_local_path);
        if(file.exists())
        {
            BitmapUtil.compressBitmapFileForUpload(file);
            NetworkService.getInstance().submitRequest(this, "update_info", params,FILE,file,new NetworkService.OnResponseCallBack() {
                @Override
                public void onFail(JSONObject response) {
                    showErrorMessage("","",response);
                }
                @Override
                public void onSuccess(JSONObject response) {
                    int status = response.optInt("status");
                    if (status == 1) {
                        String file_id = response.optString("file_id");
                        if(!Common.empty(file_id)) {
                            photo_num++;
                            pic_num.setText(photo_num + "");
                            setProgress();
                            updateLocalProfile(file_id,true,-1);
                        }

                    }

                }
            }, true, true);
        } else ToastUtil.showShort(EditProfileActivity.this,getResources().getString(R.string.imnex));
    }

    public void addPublicPhoto(String url) {
        if (!albumPhotoList.contains(url)) {
            albumPhotoList.add(url);
        }
    }
    /**
     * Adding writes url into the first empty slot; if none is empty nothing changes. Removal
     * clears slot 0 when the field pos is 0 and otherwise removes the entry at pos1, then appends
     * one empty slot to restore six. Both paths persist the list and refresh the grid.
     */
    private void updateLocalProfile(String url,boolean isAdd,int pos1) {
        if(isAdd) {
            for (int i = 0; i < albumPhotoList.size(); i++) {
                if (NO_DATA.equals(albumPhotoList.get(i))) {
                    albumPhotoList.set(i,url);
                    addPublicPhoto(url);
                    break;
                }
            }
        }else {
            if (pos==0){
                albumPhotoList.set(0,NO_DATA);
            }else {
                albumPhotoList.remove(pos1);
            }
            // offer appends at the tail, so empty slots always sit after the photos.
            if (albumPhotoList.size()<ALBUM_COUNT){
                albumPhotoList.offer(NO_DATA);
            }
        }

        // Saved so initAlbum sees the same slot order the next time the screen opens.
        PreferenceUtil.putListSharedPreference("photos", albumPhotoList);
        albumAdapter.notifyDataSetChanged();
    }

    /**
     * Calls startCamera for type 1 and ToImage for any other value, recording the source for
     * retries.
     */
    private void takePhotoPicker(int type){
        pickSource=type;
       ImagePicker.Callback callback = new ImagePicker.Callback() {
            @Override
            public void onPickImage(Uri imageUri) {

            }

            @Override
            public void onCropImage(Uri imageUri) {
                // Cropped images first pass the NsfwUtils and SnapUtils checks; either match shows
                // its dialog and skips the upload.
                final String pic_local_path = imageUri.getPath();
                if (NsfwUtils.NsfwFile(EditProfileActivity.this,pic_local_path)) {
                  ShowNfsE();
                }else {
                    if (SnapUtils.SnapFile(EditProfileActivity.this,pic_local_path)){
                        ShowSnap();
                    } else {

                        // pos, set by the add tile, routes slot 0 to the cover upload and every
                        // other slot to the album upload.
                        if (pos == 0) {
                            uploadImage(pic_local_path);
                        } else uploadAlbum(pic_local_path);
                    }
                }
            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                super.cropConfig(builder);
                // Crop output is fixed at 450 by 600 with a 9:12 ratio, a portrait rectangle
                // without guidelines or multi-touch.
                builder.setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setRequestedSize(450, 600)
                        .setAspectRatio(9, 12);
            }
        };
        if (type==1){
            imagePicker.startCamera(this,callback);
        }else{
            imagePicker.ToImage(this,callback);

        }
    }


    /**
     * Shows DialogSnap, which back or an outside touch can dismiss.
     */
    private void ShowSnap() {
        DialogSnap eventPop = new DialogSnap(this);
        if (eventPop.isShowing()) {
            eventPop.dismiss();

        } else {
            eventPop.setCancelable(true);
            eventPop.setCanceledOnTouchOutside(true);
            eventPop.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * NsfEvent types 2 and 3 reopen the picker with the last source so another image can be
     * chosen; other types are ignored. EventBus delivers it on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDia(NsfEvent event) {
        switch (event.type) {

          case  3:
              takePhotoPicker(pickSource);
              break;

            case  2:
                takePhotoPicker(pickSource);
                break;
        }
    }

    /**
     * Shows DialogNsfE, which back or an outside touch can dismiss.
     */
    private void ShowNfsE() {
        DialogNsfE eventPop = new DialogNsfE(this);
        if (eventPop.isShowing()) {
            eventPop.dismiss();

        } else {
            eventPop.setCancelable(true);
            eventPop.setCanceledOnTouchOutside(true);
            eventPop.show();
        }
    }




    /**
     * Shows the photo options menu and forwards the tapped view to onClick, where its id picks
     * camera or ToImage.
     */
    private void showPopupMenu() {
        PopupMenuFactory.createPopupMenu(context, R.layout.popmenu_photo_options, new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                dialog.dismiss();
                EditProfileActivity.this.onClick(view);
            }
        }, true).show();
    }


    /**
     * Requests the media-read and camera permissions together; the options menu opens only when
     * all are granted. A permanent denial shows the pacam message through Common.showPermission,
     * and a plain denial does nothing.
     */
    private void permission() {
        String[] permission={"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED",
                        "android.permission.CAMERA"};
        XXPermissions.with(this)
                .permission(permission)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            showPopupMenu();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions , boolean never) {
                        if (never) {
                            Common.showPermission(permissions , getResources().getString(R.string.pacam));
                        }
                    }
                });
    }

    /**
     * Deletes the cover through "delete_album". On status 1 the stored avatar is cleared, the
     * count drops by one and slot 0 is emptied; on failure only a toast appears.
     */
    private void removeImage( final String cover, final int pos) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("delete_album", cover );
        NetworkService.getInstance().submitRequest(this, "update_info", params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject response) {
                ToastUtil.showShort(EditProfileActivity.this,getResources().getString(R.string.repfa));
            }

            @Override
            public void onSuccess(JSONObject response) {
                int status = response.optInt("status");
                if (status == 1) {
                    PreferenceUtil.putSharedPreference("avatar",NO_DATA);
                    photo_num--;
                    pic_num.setText(photo_num + "");
                    setProgress();
                    updateLocalProfile(cover,false,pos);
                }
            }
        }, true, true);
    }

    /**
     * Deletes an album photo; on status 1 the count drops and the entry is removed from the list,
     * with a new empty slot appended.
     */
    private void removeAlbumImage(final String file_id,final int pos) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("delete_album", file_id );
        NetworkService.getInstance().submitRequest(this, "update_info", params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject response) {
                ToastUtil.showShort(EditProfileActivity.this,getResources().getString(R.string.repfa));
            }

            @Override
            public void onSuccess(JSONObject response) {
                int status = response.optInt("status");
                if (status == 1) {
                    photo_num--;
                    pic_num.setText(photo_num + "");
                    setProgress();
                    updateLocalProfile(file_id,false,pos);
                }
            }
        }, true, true);
    }

    /**
     * System back follows the same rule as the header buttons: a matched nickname keeps the screen
     * open, otherwise changes are saved or the screen finishes. super.onBackPressed is not called,
     * so leaving by back goes through this path.
     */
    @Override
    public void onBackPressed() {
        if(!PwdCheckUtil.isContain(nickname.getText().toString().trim())){
            if (isUpdate()) {
                UpdateProfileData();
            } else StartUtil.Finish(this);
            PreferenceUtil.putIntPreference("progress", progress);
        }else  ShowNick();
    }

    /**
     * DialogNick cannot be cancelled by back or an outside touch.
     */
    private void ShowNick() {
        DialogNick eventPop = new DialogNick(this);
        if (eventPop.isShowing()) {
            eventPop.dismiss();
        } else {
            eventPop.setCancelable(false);
            eventPop.setCanceledOnTouchOutside(false);
            eventPop.show();

        }
    }

}
