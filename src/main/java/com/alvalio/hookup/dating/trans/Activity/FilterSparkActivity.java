/*
 * Screen where the user edits match filter settings: distance, age range, location, a fantasy
 * filter and seven interest toggles, each saved to preference keys that mostly end in "_s".
 * initView loads the saved values and applies VIP gating, then initData restores the age bar and
 * the toggles. Distance and age are written to preferences as they change, but interests are
 * written only by Save. Done saves, posts RefreshSparkEvent and finishes; the back key saves
 * without posting; back_left and lin finish without saving.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.DoubleSeekBar;
import com.alvalio.hookup.dating.trans.Entity.LocationNode;
import com.alvalio.hookup.dating.trans.Entity.Profile;
import com.alvalio.hookup.dating.trans.Entity.SearchFilter;
import com.alvalio.hookup.dating.trans.Event.RefreshSparkEvent;
import com.alvalio.hookup.dating.trans.Manager.ProfileHelper;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.Manager.UserInfoHolder;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.FirebaseAnalyticsUtil;
import com.alvalio.hookup.dating.trans.Utils.PopupMenuFactory;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Every clickable view shares this instance as its click listener, and onClick routes by view id;
 * the distance bar also reports to it through the seek bar callbacks.
 */
public class FilterSparkActivity extends BaseActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {
    private AppCompatSeekBar distance_seekBar ;
    private TextView distance_text;
    private TextView age_range_text;
    private DoubleSeekBar age_seekBar ;
    private TextView done;
    /**
     * Seven interest toggles; toggle N pairs with flag isSelectN and interest id N.
     */
    private TextView ibt1,ibt2,ibt3,ibt4,ibt5,ibt6,ibt7;
    private LinearLayout lin,dialog;
    /**
     * Working copy taken from UserInfoHolder; location picks are set on it to build the location
     * label, and it is cleared when location is reset.
     */
    private Profile profileEdit;
    private String city_name,state_name,country_name ;
    private RelativeLayout location,fans,vip_show;
    private TextView location_tv,fans_tv,get_vip;
    private String filterType;
    private TextView reset;
    private ImageView back_left;
    /**
     * Receives the age and distance picks; initData also reads its bounds when no age range was
     * saved.
     */
    private SearchFilter newFilter;
    /**
     * These flags hold the toggle state; the id list is rebuilt from them whenever it is needed.
     */
    private boolean isSelect1 = false;
    private boolean isSelect2 = false;
    private boolean isSelect3 = false;
    private boolean isSelect4 = false;
    private boolean isSelect5 = false;
    private boolean isSelect6 = false;
    private boolean isSelect7 = false;
    private String interest = "";
    /**
     * Starts as the saved interest list, then Save and canUnchoose reuse it as scratch space,
     * clearing and refilling it from the flags.
     */
    private List<Integer> id=new ArrayList<>();
    /**
     * Saved distance from "distance_s"; 0 is treated as unset.
     */
    private int distance;
    /**
     * Saved age range in "min,max" form, as written by AgeRange.
     */
    private String age_range;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        UiViewHelper.showFullScreenWithTransparentStatusBar(this);
        setContentView(R.layout.activity_filter_spark);
        // With edge-to-edge enabled, the root is padded by the system bar insets so content clears
        // the status and navigation bars; the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.lin), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
    }

    private void initView() {
        // Key passed to getSearchFilter to pick which stored filter is cloned.
        filterType = "spark_preference";
        profileEdit = UserInfoHolder.getInstance().getProfile().clone();
        distance = PreferenceUtil.getIntPreference("distance_s");
        age_range = PreferenceUtil.getSharedPreference("agerange_s");
        newFilter = UserInfoHolder.getInstance().getSearchFilter(filterType).clone();
        city_name = PreferenceUtil.getSharedPreference("citynamef_s");
        state_name = PreferenceUtil.getSharedPreference("statefname_s");
        country_name = PreferenceUtil.getSharedPreference("countrynamef_s");
        // When no interests were saved for this screen, the general "interested_id" list seeds the
        // toggles, so a first visit starts from that list.
        if(PreferenceUtil.getListIntPreference("interested_id_s").size()==0){
            id=PreferenceUtil.getListIntPreference("interested_id");
        }else{
            id=PreferenceUtil.getListIntPreference("interested_id_s");
        }
        reset = (TextView) findViewById(R.id.reset);
        lin = (LinearLayout) findViewById(R.id.lin);
        vip_show = (RelativeLayout) findViewById(R.id.vip_show);
        dialog = (LinearLayout) findViewById(R.id.dialog);
        back_left = (ImageView) findViewById(R.id.back_left);
        get_vip = (TextView) findViewById(R.id.get_vip);
        distance_text = (TextView) findViewById(R.id.search_filter_distance_text);
        distance_seekBar =  findViewById(R.id.search_filter_distance_seekbar);
        location = (RelativeLayout) findViewById(R.id.location);
        location_tv = (TextView) findViewById(R.id.location_tv);
        fans = (RelativeLayout) findViewById(R.id.fans);
        fans_tv = (TextView) findViewById(R.id.fans_tv);
        age_range_text = (TextView) findViewById(R.id.search_filter_age_range_text);
        age_seekBar = (DoubleSeekBar) findViewById(R.id.search_filter_age_seekbar);
        done = (TextView) findViewById(R.id.done);
        ibt1 = (TextView) findViewById(R.id.ibt1);
        ibt2 = (TextView) findViewById(R.id.ibt2);
        ibt3 = (TextView) findViewById(R.id.ibt3);
        ibt4 = (TextView) findViewById(R.id.ibt4);
        ibt5 = (TextView) findViewById(R.id.ibt5);
        ibt6 = (TextView) findViewById(R.id.ibt6);
        ibt7 = (TextView) findViewById(R.id.ibt7);

        lin.setOnClickListener(this);
        // dialog has no case in onClick, so a tap on it does nothing, but because it now has a
        // listener it takes the tap instead of letting it reach lin, whose click closes the
        // screen.
        dialog.setOnClickListener(this);
        reset.setOnClickListener(this);
        back_left.setOnClickListener(this);
        get_vip.setOnClickListener(this);
        location.setOnClickListener(this);
        fans.setOnClickListener(this);
        done.setOnClickListener(this);
        ibt1.setOnClickListener(this);
        ibt2.setOnClickListener(this);
        ibt3.setOnClickListener(this);
        ibt4.setOnClickListener(this);
        ibt5.setOnClickListener(this);
        ibt6.setOnClickListener(this);
        ibt7.setOnClickListener(this);

        distance_seekBar.setOnSeekBarChangeListener(this);
        // For a user whose vip_status is 0, a press shows the VIP dialog. Returning false lets the
        // bar still handle the touch, while onProgressChanged keeps such moves out of storage.
        distance_seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()== MotionEvent.ACTION_DOWN){
                    int vipstatus = PreferenceUtil.getIntPreference("vip_status");
                    if(vipstatus==0){
                        Common.showVipDialog(FilterSparkActivity.this,1);
                    }
                }
                return false;
            }
        });
        // Only status 1 counts as VIP; any other value takes the else branch, which wipes the
        // saved location, forces distance to 200 and shows the VIP banner.
        if (PreferenceUtil.getIntPreference("vip_status") == 1) {
            vip_show.setVisibility(View.GONE);
            if (distance == 0) {
                // If the new progress differs from the bar's current one, onProgressChanged fires
                // and rewrites distance_s and the label through renderDistance.
                distance_seekBar.setProgress(200);
            } else {
                distance_seekBar.setProgress(distance);
            }
            // The label prefers city over state, each paired with country; when both are empty it
            // keeps its layout text.
            if (!Common.empty(city_name)) {
                location_tv.setText(city_name + "," + country_name);
            } else if (!Common.empty(state_name)) {
                location_tv.setText(state_name + "," + country_name);
            }
        }else{
            location_tv.setText("");
            PreferenceUtil.putSharedPreference("countryf_s", "");
            PreferenceUtil.putSharedPreference("statef_s", "");
            PreferenceUtil.putSharedPreference("statefname_s", "");
            PreferenceUtil.putSharedPreference("cityf_s", "");
            PreferenceUtil.putSharedPreference("citynamef_s", "");
            PreferenceUtil.putSharedPreference("countrynamef_s", "");
            profileEdit.clear();
            // The label is set here directly because renderDistance runs only for VIP users. The
            // put below is what stores 200, since the listener skips non-VIP users.
            distance_text.setText("200+" + getResources().getString(R.string.s_mle));
            distance_seekBar.setProgress(200);
            PreferenceUtil.putIntPreference("distance_s", 200);
            vip_show.setVisibility(View.VISIBLE);
        }
        initData();
    }
    private void initData() {
        // The string must hold two comma-separated integers. For "25,40" the filter gets min 25
        // and max 40, and the label reads "25-40"; a value without a comma or with non-numbers
        // makes the index or parseInt throw.
        if (!Common.empty(age_range)) {
            newFilter.setMinAge(Integer.parseInt(age_range.split(",")[0]));
            newFilter.setMaxAge(Integer.parseInt(age_range.split(",")[1]));
            age_seekBar.setStartingMinMax(Integer.parseInt(age_range.split(",")[0]),Integer.parseInt(age_range.split(",")[1]));
            age_range_text.setText(age_range.replace(",", "-"));
        }else {
            // With no saved range the bar takes the filter's bounds, and the label keeps its
            // layout text.
            age_seekBar.setStartingMinMax(newFilter.getMinAge(),newFilter.getMaxAge());
        }
        // Each moved thumb updates one end of newFilter, then AgeRange refreshes the label and
        // saves the pair.
        age_seekBar.setRangeSliderListener(new DoubleSeekBar.RangeSliderListener() {
            @Override
            public void onMaxChanged(int maxProgress) {
                newFilter.setMaxAge(maxProgress);
                AgeRange();
            }

            @Override
            public void onMinChanged(int minProgress) {
                newFilter.setMinAge(minProgress);
                AgeRange();
            }
        });
        // Lets horizontal drags on the age bar stay with the bar inside a scrolling parent.
        Touch(age_seekBar);
        // Ids outside 1 to 7 are ignored and duplicates set the same flag twice, so the list only
        // decides which flags are on.
        for (int i = 0; i < id.size() ; i ++){
            switch (id.get(i)){
                case 1:
                    isSelect1=true;
                    break;
                case 2:
                    isSelect2=true;
                    break;
                case 3:
                    isSelect3=true;
                    break;
                case 4:
                    isSelect4=true;
                    break;
                case 5:
                    isSelect5=true;
                    break;
                case 6:
                    isSelect6=true;
                    break;
                case 7:
                    isSelect7=true;
                    break;
            }
        }
        // Only chosen toggles are restyled; the others keep the unselected look from the layout.
        if (isSelect1){
            Selected(ibt1);
        }
        if (isSelect2){
            Selected(ibt2);
        }
        if (isSelect3){
            Selected(ibt3);
        }
        if (isSelect4){
            Selected(ibt4);
        }
        if (isSelect5){
            Selected(ibt5);
        }
        if (isSelect6){
            Selected(ibt6);
        }
        if (isSelect7){
            Selected(ibt7);
        }
    }

    /**
     * On down the parent is told not to intercept. On each move the offset from the down point
     * decides: if horizontal is greater or equal, the bar keeps the gesture, otherwise the parent
     * may scroll. For example, 30 px right and 10 px down keeps it, while 5 px right and 40 px
     * down releases it. Returning false leaves the bar's own handling intact.
     */
    private void Touch(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
                private float offsetx,offsety,startx,starty;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            //滑动使seekbar可以滑动的代码
                            offsetx=Math.abs(event.getX()-startx);
                            offsety=Math.abs(event.getY()-starty);
                            if(offsetx>=offsety){
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                            }else{
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                            break;
                        case MotionEvent.ACTION_DOWN:
                            //禁用外部事件
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            startx=event.getX();
                            starty=event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            break;
                    }
                    return false;
                }
            });
    }
    /**
     * Flags are read in order 1 to 7, so the stored id list is always ascending. Labels are joined
     * with commas: flags 2 and 5 give [2, 5] and "Female,Queer". Case 1 needs no comma check
     * because Male can only come first.
     */
    private void Save(){
        StringBuffer sb =new StringBuffer();
        interest="";
        id.clear();
        if(isSelect1){
            id.add(1);
        }
        if(isSelect2){
            id.add(2);
        }
        if(isSelect3){
            id.add(3);
        }
        if(isSelect4){
            id.add(4);
        }
        if(isSelect5){
            id.add(5);
        }
        if(isSelect6){
            id.add(6);
        }
        if(isSelect7){
            id.add(7);
        }
        for (int i = 0; i < id.size(); i++){
            switch (id.get(i)) {
                case 1:
                    sb.append("Male");
                    break;
                case 2:
                    if(!Common.empty(sb.toString())){
                        sb.append(",");
                    }
                    sb.append("Female");
                    break;
                case 3:
                    if(!Common.empty(sb.toString())){
                        sb.append(",");
                    }
                    sb.append("Trans Female");
                    break;
                case 4:
                    if(!Common.empty(sb.toString())){
                        sb.append(",");
                    }
                    sb.append("Trans Male");
                    break;
                case 5:
                    if(!Common.empty(sb.toString())){
                        sb.append(",");
                    }
                    sb.append("Queer");
                    break;
                case 6:
                    if(!Common.empty(sb.toString())){
                        sb.append(",");
                    }
                    sb.append("Couple");
                    break;
                case 7:
                    if(!Common.empty(sb.toString())){
                        sb.append(",");
                    }
                    sb.append("Evolving");
                    break;
            }
        }
        interest = sb.toString();
        // Only interests are written here; age and distance were already saved as they changed.
        PreferenceUtil.putListSharedPreference("interested_id_s", id);
        PreferenceUtil.putSharedPreference("interested_s", interest);
    }

    private void AgeRange() {
        // The event fires on every thumb change, so one drag can log many events.
        FirebaseAnalyticsUtil.onEvent("ageSpark", new Bundle());
        age_range_text.setText(newFilter.getMinAge() + "-" + newFilter.getMaxAge());
        // Stored as "min,max", the format initData splits on a comma, while the label uses a dash.
        // For min 18 and max 30 the text is "18-30" and the preference "18,30".
        PreferenceUtil.putSharedPreference("agerange_s", newFilter.getMinAge() + "," + newFilter.getMaxAge());
    }

    private void Selected(TextView tv) {
        // Fires an analytics event on every call, including when initData restores saved
        // selections.
        FirebaseAnalyticsUtil.onEvent("interestSpark", new Bundle());
        tv.setTextColor(getResources().getColor(R.color.white_fd));
        tv.setBackgroundResource(R.drawable.submit_back);
        // Both styles turn fake bold off, so only text color and background tell the states apart.
        tv.getPaint().setFakeBoldText(false);
    }

    /**
     * Changes only the look; callers set the matching isSelect flag themselves.
     */
    private void UnSelected(TextView tv) {
        tv.setTextColor(getResources().getColor(R.color.text_color));
        tv.setBackgroundResource(R.drawable.layout_blockx);
        tv.getPaint().setFakeBoldText(false);
    }

    /**
     * The callback sets the picks on profileEdit and builds the label from it. Preferences change
     * only when both country and state ids are non-empty, so a pick without a state updates the
     * label without saving.
     */
    private void showLocationSelector(LocationNode country, LocationNode state, LocationNode city) {
        PopupMenuFactory.createLocationSelector(this, country, state, city, (countryNode, stateNode, cityNode) -> {
            profileEdit.setCountry(countryNode);
            profileEdit.setDistrict(stateNode);
            profileEdit.setCity(cityNode);
            location_tv.setText(ProfileHelper.getSimpleLocation(profileEdit));
            if (!Common.empty(countryNode.id) && !Common.empty(stateNode.id)){
                PreferenceUtil.putSharedPreference("countryf_s", countryNode.id);
                PreferenceUtil.putSharedPreference("statef_s", stateNode.id);
                PreferenceUtil.putSharedPreference("statefname_s", stateNode.name);
                PreferenceUtil.putSharedPreference("countrynamef_s", countryNode.name);
                // City keys are cleared before being refilled, so a city from an earlier pick
                // doesn't stay when the new pick has none.
                PreferenceUtil.putSharedPreference("cityf_s", "");
                PreferenceUtil.putSharedPreference("citynamef_s", "");
                if (!Common.empty(cityNode)){
                    PreferenceUtil.putSharedPreference("cityf_s", cityNode.id);
                    PreferenceUtil.putSharedPreference("citynamef_s", cityNode.name);
                }
            }
        }, 1);
    }

    /**
     * Restores defaults for every setting on the screen: location, fantasy filter, interests, age
     * label "18-99" and distance 200. It is the one path that can leave no interest chosen. If
     * Save runs afterwards, an empty list is stored, and the next initView falls back to
     * "interested_id".
     */
    private void Reset(){
        newFilter.clear();
        location_tv.setText("");
        fans_tv.setText("");
        PreferenceUtil.putSharedPreference("countryf_s", "");
        PreferenceUtil.putSharedPreference("statef_s", "");
        PreferenceUtil.putSharedPreference("statefname_s", "");
        PreferenceUtil.putSharedPreference("cityf_s", "");
        PreferenceUtil.putSharedPreference("citynamef_s", "");
        PreferenceUtil.putSharedPreference("countrynamef_s", "");
        profileEdit.clear();
        age_range_text.setText("18-99");
        distance_text.setText("200+" + getResources().getString(R.string.s_mle));
        age_seekBar.reset();
        PreferenceUtil.putSharedPreference("agerange_s", "");
        // For a VIP user whose bar wasn't already at 200, onProgressChanged also fires here and
        // relabels the distance through renderDistance.
        distance_seekBar.setProgress(200);
        PreferenceUtil.putIntPreference("distance_s", 200);
        // Empty lists used to overwrite the stored lists; these are locals, so the id field is
        // left untouched.
        List<Integer> id =new ArrayList<>();
        List<String> fans = new ArrayList<>();
        PreferenceUtil.putSharedPreference("fantasyFilter_str","");
        PreferenceUtil.putSharedPreference("fantasyFilter","");
        PreferenceUtil.getListSharedPreference("FansFilterDate").clear();
        PreferenceUtil.putListSharedPreference("FansFilterDate",fans);
        // The put that follows is what stores the empty interest list.
        PreferenceUtil.getListIntPreference("interested_id_s").clear();
        PreferenceUtil.putListSharedPreference("interested_id_s", id);
        PreferenceUtil.putSharedPreference("interested_s", "");
        UnSelected(ibt1);
        UnSelected(ibt2);
        UnSelected(ibt3);
        UnSelected(ibt4);
        UnSelected(ibt5);
        UnSelected(ibt6);
        UnSelected(ibt7);
        isSelect1 = false;
        isSelect2 = false;
        isSelect3 = false;
        isSelect4 = false;
        isSelect5 = false;
        isSelect6 = false;
        isSelect7 = false;
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Runs on every resume, so returning from FantasyFilterActivity shows the text that screen
        // saved.
        fans_tv.setText(PreferenceUtil.getSharedPreference("fantasyFilter_str"));
    }
    @Override
    public void onBackPressed() {
        // Interests are saved on back too, but no RefreshSparkEvent is posted, unlike the done
        // button.
        super.onBackPressed();
        Save();
        StartUtil.Finish(this);
    }

    /**
     * Rebuilds id from the flags and returns true only when more than one interest is on, so the
     * last chosen toggle can't be turned off. Overwrites the id field as a side effect.
     */
    private boolean canUnchoose() {
        id.clear();
        if(isSelect1){
            id.add(1);
        }
        if(isSelect2){
            id.add(2);
        }
        if(isSelect3){
            id.add(3);
        }
        if(isSelect4){
            id.add(4);
        }
        if(isSelect5){
            id.add(5);
        }
        if(isSelect6){
            id.add(6);
        }
        if(isSelect7){
            id.add(7);
        }
        if (id.size() > 1) {
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // back_left and lin close without calling Save, so toggle changes since the last save are
        // dropped.
        switch (v.getId()) {
            case R.id.get_vip:
                Common.showVipDialog(this,1);
                break;
            case R.id.reset:
                Reset();
                break;
            case R.id.location:
                FirebaseAnalyticsUtil.onEvent("locationSpark", new Bundle());
                // Opens the selector with no country, state or city passed in.
                showLocationSelector(null, null, null);
                break;
            case R.id.back_left:
                StartUtil.Finish(this);
                break;
            case R.id.lin:
                StartUtil.Finish(this);
                break;
            case R.id.fans:
                // The fantasy filter is edited on its own screen; onResume reads its text back.
                StartUtil.startActivity(this, new Intent(this,FantasyFilterActivity.class));
                break;
            case R.id.done:
                // Save must run before the event is posted, so listeners read the new interests.
                Save();
                EventBus.getDefault().post(new RefreshSparkEvent());
                StartUtil.Finish(this);
                break;
            case R.id.ibt1:
                // The && only calls canUnchoose when the toggle is already on. If only ibt1 is on,
                // a tap on it falls to the else branch and it stays selected.
                if (isSelect1 && canUnchoose()) {
                    UnSelected(ibt1);
                    isSelect1 = false;
                } else {
                    Selected(ibt1);
                    isSelect1 = true;
                }
                break;
            case R.id.ibt2:
                if (isSelect2 && canUnchoose()) {
                    UnSelected(ibt2);
                    isSelect2 = false;
                } else {
                    Selected(ibt2);
                    isSelect2 = true;
                }
                break;
            case R.id.ibt3:
                if (isSelect3 && canUnchoose()) {
                    UnSelected(ibt3);
                    isSelect3 = false;
                } else {
                    Selected(ibt3);
                    isSelect3 = true;
                }
                break;
            case R.id.ibt4:
                if (isSelect4 && canUnchoose()) {
                    UnSelected(ibt4);
                    isSelect4 = false;
                } else {
                    Selected(ibt4);
                    isSelect4 = true;
                }
                break;
            case R.id.ibt5:
                if (isSelect5 && canUnchoose()) {
                    UnSelected(ibt5);
                    isSelect5 = false;
                } else {
                    Selected(ibt5);
                    isSelect5 = true;
                }
                break;
            case R.id.ibt6:
                if (isSelect6 && canUnchoose()) {
                    UnSelected(ibt6);
                    isSelect6 = false;
                } else {
                    Selected(ibt6);
                    isSelect6 = true;
                }
                break;
            case R.id.ibt7:
                if (isSelect7 && canUnchoose()) {
                    UnSelected(ibt7);
                    isSelect7 = false;
                } else {
                    Selected(ibt7);
                    isSelect7 = true;
                }
                break;
        }
    }

    /**
     * For 150 the label reads "150miles"; 200 gets a plus, giving "200+miles".
     */
    private void renderDistance(int progress){
        StringBuffer sbuf = new StringBuffer();
        sbuf.append(progress);
        if (progress == 200){
            sbuf.append("+");
        }
        sbuf.append("miles");
        distance_text.setText(sbuf.toString());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so setProgress calls from initView and Reset also land here.
        // Every change for status 1 updates the filter, saves distance_s, logs an event and
        // redraws the label.
        int vipstatus = PreferenceUtil.getIntPreference("vip_status");
        if(vipstatus==1){
            FirebaseAnalyticsUtil.onEvent("distanceSpark", new Bundle());
            newFilter.setDistance(progress);
            PreferenceUtil.putIntPreference("distance_s", progress);
            renderDistance(progress);
        }
    }

    /**
     * Required by the listener interface; nothing happens when a drag starts.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Required by the listener interface; the distance was already saved during the drag.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
