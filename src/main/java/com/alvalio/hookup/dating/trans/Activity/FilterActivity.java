/*
 * A search-filter screen that edits who the user wants to see: seven interest options, an age
 * range, a distance and a location, plus a link to a fantasy filter screen. Most values are
 * written to PreferenceUtil keys as soon as they change. The interest options are saved only by
 * Save, which runs on the done button and on back. VIP status decides whether distance and
 * location can be used. For non-VIP users, initView wipes the stored location keys and forces the
 * distance to 200. The done button also posts RefreshSparkEvent on the default EventBus.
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

public class FilterActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * These are the seven interest chips. Chip ibtN pairs with flag isSelectN, with id value N,
     * and with the Nth label written in Save.
     */
    private TextView ibt1,ibt2,ibt3,ibt4,ibt5,ibt6,ibt7;
    /**
     * The flags are what Save and canUnchoose read. The chips' colours are only a display of these
     * flags, updated by Selected and UnSelected.
     */
    private boolean isSelect1=false,isSelect2=false,isSelect3=false,isSelect4=false,isSelect5=false,isSelect6=false,isSelect7=false;
    private ImageView back_left;
    private TextView reset,get_vip;
    private TextView done;
    /**
     * Distance in miles, read from the "distance" preference. In the VIP branch a stored 0 is
     * treated as no value and replaced by 200.
     */
    private int distance;
    private TextView distance_text;
    private AppCompatSeekBar distance_seekbar;
    private RelativeLayout vip_show;
    private RelativeLayout location,fans;
    private DoubleSeekBar age_seekbar;
    private TextView location_tv, fans_tv;
    private TextView age_range_text;
    private LinearLayout dialog,lin;
    /**
     * Comma-joined labels that Save builds from the selected ids.
     */
    private String interest="";
    /**
     * Stored under "agerange" as "min,max", or empty when no range has been saved.
     */
    private String age_range;
    private String city_name,state_name,country_name;
    private String filterType;
    /**
     * Working filter that comes from clone() in initView. Only its ages and distance are set here,
     * and Reset clears it.
     */
    private SearchFilter newFilter;
    /**
     * Loaded from preferences in initView, then rebuilt from the flags each time canUnchoose or
     * Save runs.
     */
    private List<Integer> id=new ArrayList<>();
    /**
     * Holds the picked country, state and city so ProfileHelper can format the location label.
     * Reset and the non-VIP path clear it.
     */
    private Profile profileEdit;
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        UiViewHelper.showFullScreenWithTransparentStatusBar(this);
        setContentView(R.layout.activity_filter);
        // Pads the root by the system bar insets so content stays clear of the status and
        // navigation bars once EdgeToEdge is on. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.lin), (view, compat) -> {
            Insets insets = compat.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return compat;
        });
        initView();
    }

    private void initView() {
        filterType="search_preference";
        profileEdit = UserInfoHolder.getInstance().getProfile().clone();
        distance= PreferenceUtil.getIntPreference("distance");

        age_range= PreferenceUtil.getSharedPreference("agerange");
        newFilter = UserInfoHolder.getInstance().getSearchFilter(filterType).clone();

        city_name = PreferenceUtil.getSharedPreference("citynamef");
        state_name = PreferenceUtil.getSharedPreference("statefname");
        country_name = PreferenceUtil.getSharedPreference("countrynamef");

        // The search-specific list "interested_id_se" takes priority. When it is empty, for
        // example before Save has ever run, the general "interested_id" list is used instead.
        if(PreferenceUtil.getListIntPreference("interested_id_se").size()==0){
            id=PreferenceUtil.getListIntPreference("interested_id");
        }else {
            id= PreferenceUtil.getListIntPreference("interested_id_se");
        }

        reset=findViewById(R.id.reset);
        lin=findViewById(R.id.lin);
        vip_show=findViewById(R.id.vip_show);
        dialog=findViewById(R.id.dialog);
        back_left=findViewById(R.id.back_left);
        get_vip=findViewById(R.id.get_vip);

        distance_text =  findViewById(R.id.search_filter_distance_text);
        distance_seekbar = findViewById(R.id.search_filter_distance_seekbar);
        location = findViewById(R.id.location);
        location_tv =  findViewById(R.id.location_tv);
        fans = findViewById(R.id.fans);
        fans_tv =  findViewById(R.id.fans_tv);
        age_range_text =  findViewById(R.id.search_filter_age_range_text);
        age_seekbar =  findViewById(R.id.search_filter_age_seekbar);
        done =  findViewById(R.id.done);

        ibt1=findViewById(R.id.ibt1);
        ibt2=findViewById(R.id.ibt2);
        ibt3=findViewById(R.id.ibt3);
        ibt4=findViewById(R.id.ibt4);
        ibt5=findViewById(R.id.ibt5);
        ibt6=findViewById(R.id.ibt6);
        ibt7=findViewById(R.id.ibt7);

        lin.setOnClickListener(this);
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

        distance_seekbar.setOnSeekBarChangeListener(this);

        // For non-VIP users a press on the distance bar only opens the VIP dialog. It returns
        // false, so the bar still moves, but onProgressChanged ignores the change unless
        // vip_status is 1.
        distance_seekbar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    if(PreferenceUtil.getIntPreference("vip_status")==0){
                        Common.showVipDialog(FilterActivity.this,1);
                    }
                }
                return false;
            }
        });

        // The VIP branch restores the saved distance and location. City is preferred over state,
        // and the country is appended, so city "Lyon" with country "France" shows "Lyon,France".
        if(PreferenceUtil.getIntPreference("vip_status")==1){
            vip_show.setVisibility(View.GONE);
            if(distance==0){
                distance_seekbar.setProgress(200);//设置默认值
            }else {
                distance_seekbar.setProgress(distance);
            }
            if(!Common.empty(city_name)) {
                location_tv.setText(city_name + "," + country_name);
            }else if(!Common.empty(state_name)){
                location_tv.setText(state_name+","+country_name);
            }

        }else {
            // Without VIP, every stored location key is blanked and the distance is pinned to 200.
            // These filters therefore do not stay in effect for a non-VIP user.
            location_tv.setText("");
            PreferenceUtil.putSharedPreference("countryf", "");
            PreferenceUtil.putSharedPreference("statef", "");
            PreferenceUtil.putSharedPreference("statefname", "");
            PreferenceUtil.putSharedPreference("cityf", "");
            PreferenceUtil.putSharedPreference("citynamef", "");
            PreferenceUtil.putSharedPreference("countrynamef", "");
            profileEdit.clear();
            distance_text.setText("200+"+getResources().getString(R.string.s_mle));
            distance_seekbar.setProgress(200);//设置默认值
            PreferenceUtil.putIntPreference("distance", 200);//设置默认值
            vip_show.setVisibility(View.VISIBLE);
        }
        initData();
    }
    private void initData(){
        // With no saved range, the slider starts from the filter's own ages and the label text is
        // left unchanged.
        if(Common.empty(age_range)){
            age_seekbar.setStartingMinMax(newFilter.getMinAge(),newFilter.getMaxAge());
        }else {
            // Assumes "min,max" holding two integers. For example, "30,45" sets min 30 and max 45
            // and shows "30-45". Any other shape throws while parsing.
            newFilter.setMinAge(Integer.parseInt(age_range.split(",")[0]));
            newFilter.setMaxAge(Integer.parseInt(age_range.split(",")[1]));
            age_seekbar.setStartingMinMax(Integer.parseInt(age_range.split(",")[0]),Integer.parseInt(age_range.split(",")[1]));
            age_range_text.setText(age_range.replace(",", "-"));
        }
        // Each thumb move updates newFilter and, through AgeRange, writes the preference right
        // away. A range change therefore persists even if the screen is left with back_left.
        age_seekbar.setRangeSliderListener(new DoubleSeekBar.RangeSliderListener() {
            @Override
            public void onMinChanged(int min) {
                newFilter.setMinAge(min);
                AgeRange();
            }

            @Override
            public void onMaxChanged(int max) {
                newFilter.setMaxAge(max);
                AgeRange();
            }
        });

        // This replaces any touch listener already set on the age slider.
        Touch(age_seekbar);

        // Ids outside 1 to 7 are ignored, and a repeated id just sets the same flag again.
        for(int i=0;i<id.size();i++){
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
        if(isSelect1){
            Selected(ibt1);
        }
        if(isSelect2){
            Selected(ibt2);
        }
        if(isSelect3){
            Selected(ibt3);
        }
        if(isSelect4){
            Selected(ibt4);
        }
        if(isSelect5){
            Selected(ibt5);
        }
        if(isSelect6){
            Selected(ibt6);
        }
        if(isSelect7){
            Selected(ibt7);
        }
    }

    // Keeps the parent from intercepting mostly horizontal drags on the slider
    private void Touch(View v){
        v.setOnTouchListener(new View.OnTouchListener() {
            // These hold the down position of the current gesture, used on each move to compare
            // horizontal and vertical travel.
            private float starty;
            private float endy;
            private float startx;
            private float endx;
            private float offsetx;
            private float offsety;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The parent is blocked from the start of the press. Each move then
                        // re-checks the direction.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        startx = event.getX();
                        starty = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        endx = event.getX();
                        endy = event.getY();
                        offsetx = Math.abs(endx - startx);
                        offsety = Math.abs(endy - starty);
                        // A tie, including no movement, keeps the parent blocked. A move of 10
                        // across and 30 down lets the parent intercept, for example to scroll
                        // vertically.
                        if (offsetx >= offsety) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                }
                // Returning false lets the slider's own touch handling run after this listener.
                return false;
            }
        });
    }

    /**
     * Rebuilds id from the flags in ascending order and maps each id to its label. It then stores
     * both the list and the joined string. Flags 2 and 5 give id [2,5] and the text
     * "Female,Queer". With no flags set, both are stored empty.
     */
    private void Save(){
        StringBuffer buffer = new StringBuffer();
        interest = "";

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

        for(int i=0;i<id.size();i++){
            switch (id.get(i)){
                // No comma is needed here because id is built in ascending order, so 1 can only
                // come first.
                case 1:
                    buffer.append("Male");
                    break;
                case 2:
                    // A comma is added only when the buffer already holds a label, so the result
                    // never starts with a separator.
                    if(!Common.empty(buffer.toString())){
                        buffer.append(",");
                    }
                    buffer.append("Female");
                    break;
                case 3:
                    if(!Common.empty(buffer.toString())){
                        buffer.append(",");
                    }
                    buffer.append("Trans Female");
                    break;
                case 4:
                    if(!Common.empty(buffer.toString())){
                        buffer.append(",");
                    }
                    buffer.append("Trans Male");
                    break;
                case 5:
                    if(!Common.empty(buffer.toString())){
                        buffer.append(",");
                    }
                    buffer.append("Queer");
                    break;
                case 6:
                    if(!Common.empty(buffer.toString())){
                        buffer.append(",");
                    }
                    buffer.append("Couple");
                    break;
                case 7:
                    if(!Common.empty(buffer.toString())){
                        buffer.append(",");
                    }
                    buffer.append("Evolving");
                    break;

            }
        }
        interest=buffer.toString();
        PreferenceUtil.putListSharedPreference("interested_id_se",id);
        PreferenceUtil.putSharedPreference("interested_se",interest);
    }

    /**
     * Called on every thumb move. Min 25 and max 40 show "25-40" and are stored as "25,40", the
     * form initData parses. Each call also logs an analytics event.
     */
    private void AgeRange(){
        FirebaseAnalyticsUtil.onEvent("ageSearch", new Bundle());
        age_range_text.setText(newFilter.getMinAge() + "-" + newFilter.getMaxAge());
        PreferenceUtil.putSharedPreference("agerange", newFilter.getMinAge()+","+newFilter.getMaxAge());
    }

    /**
     * This also logs an analytics event, including for each option restored in initData.
     */
    private void Selected(TextView ib){
        FirebaseAnalyticsUtil.onEvent("interestSearch", new Bundle());
        ib.setTextColor(getResources().getColor(R.color.white_fd));
        ib.setBackgroundResource(R.drawable.submit_back);
        ib.getPaint().setFakeBoldText(false);
    }

    private void UnSelected(TextView ib){
        ib.setTextColor(getResources().getColor(R.color.text_color));
        ib.setBackgroundResource(R.drawable.layout_blockx);
        ib.getPaint().setFakeBoldText(false);
    }

    /**
     * The callback always updates profileEdit and the label. The preference keys are written only
     * when both the country id and the state id are non-empty.
     */
    private void showLocationSelector(LocationNode country, LocationNode state, LocationNode city) {
        PopupMenuFactory.createLocationSelector(this, country, state, city, (country1, state1, city2) -> {
            profileEdit.setCountry(country1);
            profileEdit.setDistrict(state1);
            profileEdit.setCity(city2);
            location_tv.setText(ProfileHelper.getSimpleLocation(profileEdit));
            if(!Common.empty(country1.id)&&!Common.empty(state1.id)) {
                PreferenceUtil.putSharedPreference("countryf", country1.id);
                PreferenceUtil.putSharedPreference("statef",state1.id);
                PreferenceUtil.putSharedPreference("statefname",state1.name);
                PreferenceUtil.putSharedPreference("countrynamef",country1.name);

                // The city keys are blanked before the optional city is written. This way a
                // state-only pick does not keep a city from an earlier pick.
                PreferenceUtil.putSharedPreference("cityf", "");
                PreferenceUtil.putSharedPreference("citynamef", "");
                if(!Common.empty(city2)) {
                    PreferenceUtil.putSharedPreference("cityf", city2.id);
                    PreferenceUtil.putSharedPreference("citynamef", city2.name);
                }
            }
        }, 1);
    }

    /**
     * Restores defaults both on screen and in the stored preferences: no location, age label
     * "18-99", distance 200, an empty fantasy filter and no interests. After Reset no chip is
     * selected, so the next tap on any chip selects it.
     */
    private void Reset(){
        newFilter.clear();
        location_tv.setText("");
        fans_tv.setText("");
        PreferenceUtil.putSharedPreference("countryf", "");
        PreferenceUtil.putSharedPreference("statef", "");
        PreferenceUtil.putSharedPreference("statefname", "");
        PreferenceUtil.putSharedPreference("cityf", "");
        PreferenceUtil.putSharedPreference("citynamef", "");
        PreferenceUtil.putSharedPreference("countrynamef", "");
        profileEdit.clear();
        age_range_text.setText("18-99");
        distance_text.setText("200+"+getResources().getString(R.string.s_mle));
        age_seekbar.reset();
        PreferenceUtil.putSharedPreference("agerange", "");
        distance_seekbar.setProgress(200);
        PreferenceUtil.putIntPreference("distance", 200);
        // Empty lists that are written below to replace the stored fantasy and interest lists.
        ArrayList key_words = new ArrayList<>();
        ArrayList mDatas1=new ArrayList<>();
        PreferenceUtil.putSharedPreference("fantasyFilter_str","");
        PreferenceUtil.putSharedPreference("fantasyFilter","");
        // The put on the next line is what stores the empty list under "FansFilterDate".
        PreferenceUtil.getListSharedPreference("FansFilterDate").clear();
        PreferenceUtil.putListSharedPreference("FansFilterDate",mDatas1);

        // Likewise, putListSharedPreference with the empty key_words list is what stores an empty
        // "interested_id_se".
        PreferenceUtil.getListIntPreference("interested_id_se").clear();
        PreferenceUtil.putListSharedPreference("interested_id_se",key_words);
        PreferenceUtil.putSharedPreference("interested_se","");

        UnSelected(ibt1);
        UnSelected(ibt2);
        UnSelected(ibt3);
        UnSelected(ibt4);
        UnSelected(ibt5);
        UnSelected(ibt6);
        UnSelected(ibt7);
        isSelect1=false;
        isSelect2=false;
        isSelect3=false;
        isSelect4=false;
        isSelect5=false;
        isSelect6=false;
        isSelect7=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so the label shows whatever is stored under "fantasyFilter_str"
        // when this screen comes back to the front.
        fans_tv.setText(PreferenceUtil.getSharedPreference("fantasyFilter_str"));
    }

    @Override
    public void onBackPressed() {
        // Back saves the interest selection but, unlike done, posts no RefreshSparkEvent.
        super.onBackPressed();
        Save();
        StartUtil.Finish(this);
    }

    /**
     * Side effect: overwrites id with the current selection. It returns true only when two or more
     * flags are set. With only ibt3 selected the size is 1, so a tap on ibt3 falls into the else
     * branch and keeps it selected. Selected logs its event again in that case.
     */
    private boolean canUnchoose(){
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

        return id.size()>1;
    }

    @Override
    public void onClick(View v) {
        // The blank area and the back arrow close without Save. Chip changes are lost, while age,
        // distance and location changes were already stored as they happened.
        switch (v.getId()) {
            case R.id.reset://重置
                Reset();
                break;
            case R.id.lin://空白处
                StartUtil.Finish(this);
                break;
            case R.id.back_left://返回键
                StartUtil.Finish(this);
                break;
            case R.id.get_vip:
                Common.showVipDialog(FilterActivity.this,1);
                break;
            case R.id.ibt1:
                // The && skips canUnchoose for an unselected chip, and that path always selects
                // it. A selected chip turns off only while another is also selected.
                if(isSelect1&&canUnchoose()){
                    UnSelected(ibt1);
                    isSelect1=false;
                }else{
                    Selected(ibt1);
                    isSelect1=true;
                }
                break;
            case R.id.ibt2:
                if(isSelect2&&canUnchoose()){
                    UnSelected(ibt2);
                    isSelect2=false;
                }else {
                    Selected(ibt2);
                    isSelect2=true;
                }
                break;
            case R.id.ibt3:
                if(isSelect3&&canUnchoose()){
                    UnSelected(ibt3);
                    isSelect3=false;
                }else {
                    Selected(ibt3);
                    isSelect3=true;
                }
                break;
            case R.id.ibt4:
                if(isSelect4&&canUnchoose()){
                    UnSelected(ibt4);
                    isSelect4=false;
                }else {
                    Selected(ibt4);
                    isSelect4=true;
                }
                break;
            case R.id.ibt5:
                if(isSelect5&&canUnchoose()){
                    UnSelected(ibt5);
                    isSelect5=false;
                }else {
                    Selected(ibt5);
                    isSelect5=true;
                }
                break;
            case R.id.ibt6:
                if(isSelect6&&canUnchoose()){
                    UnSelected(ibt6);
                    isSelect6=false;
                }else {
                    Selected(ibt6);
                    isSelect6=true;
                }
                break;
            case R.id.ibt7:
                if(isSelect7&&canUnchoose()){
                    UnSelected(ibt7);
                    isSelect7=false;
                }else {
                    Selected(ibt7);
                    isSelect7=true;
                }
                break;
            case R.id.location:
                FirebaseAnalyticsUtil.onEvent("locationSearch", new Bundle());
                // Null nodes open the selector with nothing preselected.
                showLocationSelector(null, null, null);
                break;
            case R.id.fans:
                Intent intent = new Intent(this, FantasyFilterActivity.class);
                StartUtil.startActivity(this, intent);
                break;
            case R.id.done://确定。
                // Save has to run before the event is posted and the screen is finished.
                Save();
                EventBus.getDefault().post(new RefreshSparkEvent());
                StartUtil.Finish(FilterActivity.this);
                break;
            default:
                break;
        }
    }

    private void renderDistance(int distance) {
        // 200 is shown with a "+", so 200 gives "200+miles" and 150 gives "150miles". This text
        // uses a literal "miles", while initView and Reset use R.string.s_mle.
        distance_text.setText(new StringBuffer().append(distance).append(distance==200?"+":"").append( "miles"));
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so calls to setProgress in initView also reach this path for
        // VIP users. Each accepted change logs an analytics event and stores the distance at once.
        // For non-VIP users nothing is stored or shown.
        if(PreferenceUtil.getIntPreference("vip_status")==1) {
            FirebaseAnalyticsUtil.onEvent("distanceSearch", new Bundle());
            newFilter.setDistance(progress);
            PreferenceUtil.putIntPreference("distance", progress);
            renderDistance(progress);
        }
    }

    /**
     * Left empty because all distance handling happens in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Left empty for the same reason: the value is stored on every change, not when the drag ends.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
