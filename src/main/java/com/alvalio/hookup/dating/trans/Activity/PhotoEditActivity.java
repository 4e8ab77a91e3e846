/*
 * Shows a read-only profile card built entirely from values stored in preferences: nickname, a
 * fixed distance text, a line with age, gender text and height, the intro and the photos. initView
 * fills the text views, then builds one page ImageView and one round indicator dot for each
 * non-empty photo id. ContentAdapter serves those prebuilt pages to the ViewPager, and
 * MyPageChangeListener moves the filled dot to the selected page. The page given by the position
 * extra opens first, and both header buttons simply close the screen.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.RoundImageView;
import com.alvalio.hookup.dating.trans.Manager.ProfileHelper;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoEditActivity extends BaseActivity implements View.OnClickListener {
  private LinearLayout back;
  private TextView right,name, is_online,km, age_height, about_me;
  private ViewPager vp;
  private LinearLayout guide_ll_point;
  /**
   * Index of the photo to open first, taken from the position extra and 0 when it is absent.
   */
  private int pos;
  /**
   * User id read from preferences and passed with each photo id to build that photo's URL.
   */
  private String uid;
  private ImageView online_icon;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    EdgeToEdge.enable(this);
    super.onCreate(savedInstanceState);
    UiViewHelper.showFullScreenWithTransparentStatusBar(this);
    setContentView(R.layout.activity_photo_edit);
    // Pads the root view by the system bar insets, so the full-screen content stays clear of the
    // status and navigation bars.
    ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.lin_p_ed), (v, windowInsets) -> {
      Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
      v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
      return windowInsets;
    });
    pos = getIntent().getIntExtra("position", 0);
    uid = PreferenceUtil.getSharedPreference("user_id");
    initView();
  }

  private void initView() {
    back = (LinearLayout) findViewById(R.id.back);
    right = (TextView) findViewById(R.id.right);
    vp = (ViewPager) findViewById(R.id.vp);
    guide_ll_point = (LinearLayout) findViewById(R.id.guide_ll_point);
    name = (TextView) findViewById(R.id.name);
    is_online = (TextView) findViewById(R.id.is_online);
    km = (TextView) findViewById(R.id.km);
    age_height = (TextView) findViewById(R.id.age_height);
    online_icon=(ImageView) findViewById(R.id.online_icon);
    about_me = (TextView) findViewById(R.id.about_me);
    back.setOnClickListener(this);
    right.setOnClickListener(this);
    name.setText(PreferenceUtil.getSharedPreference("nickname"));
    // The distance is always shown as a fixed 1 followed by the unit string; it is not computed.
    km.setText(" · 1 "+getResources().getString(R.string.s_mle));
    String height=PreferenceUtil.getSharedPreference("height");
    String birthday=PreferenceUtil.getSharedPreference("birthday");
    int gender=PreferenceUtil.getIntPreference("gender");
    // Shown when birthday is missing or shorter than four characters.
    int age = 25;
    // Age is counted in whole years by ProfileHelper.getAge, so it is one less while this year's
    // birthday is still to come.
    if (!Common.empty(birthday)&&birthday.length()>=4){
      age=ProfileHelper.getAge(birthday);
    }
    if (!Common.empty(height)){
      // A height containing an apostrophe is shown as stored, and any other value gets cm
      // appended; for example, 170 is shown as 170cm after the age and gender text.
      if (height.contains("'")){
        age_height.setText(age+" · "+ ProfileHelper.getSexualityText(this,gender)+" · "+height);
      }else {
        age_height.setText(age+" · "+ ProfileHelper.getSexualityText(this,gender)+" · "+height+"cm");
      }
    }else {
      age_height.setText(age+" · "+ ProfileHelper.getSexualityText(this,gender));
    }
    about_me.setText(PreferenceUtil.getSharedPreference("intro"));
    // Blank entries are dropped, so indexes in strings and in both view arrays count only
    // non-empty photos, and the position extra is applied to this filtered list.
    List<String> picList = PreferenceUtil.getPhotoList("photos");
    List<String> lists = new ArrayList<>();
    for (int i=0;i<picList.size();i++){
      if (!Common.empty(picList.get(i))) {
        lists.add(picList.get(i));
      }
    }
    String[] strings = new String[lists.size()];
    for (int i = 0; i < lists.size(); i++) {
      strings[i] = lists.get(i);
    }
    // Parallel arrays with one slot per photo: ivPointArray holds the indicator dots and ivArg
    // holds the page images.
    ImageView[] ivPointArray = new ImageView[strings.length];
    ImageView[] ivArg = new ImageView[strings.length];
    // Removes any earlier dots before new ones are added.
    guide_ll_point.removeAllViews();
    for (int i = 0; i < strings.length; i++) {
      RoundImageView ivtem = new RoundImageView(this);
      ivtem.setType(0);
      ImageView ivPoint = new ImageView(this);
      ivPoint.setScaleType(ImageView.ScaleType.CENTER_CROP);
      ivArg[i] = ivPoint;
      // Dot size and margins are raw pixels: 20 by 20, with 10 on the left and right.
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
      layoutParams.setMargins(10, 0, 10, 0);
      ivtem.setLayoutParams(layoutParams);
      ivPointArray[i] = ivtem;
      // Dots get a background and are added to the layout only when there are at least two photos.
      // With a single photo no indicator is shown, although both arrays are still filled.
      if (strings.length > 1) {
        if (i == 0) {
          ivPointArray[i].setBackgroundResource(R.drawable.full_holo_main);
        } else {
          ivPointArray[i].setBackgroundResource(R.drawable.empty_holo);
        }
        guide_ll_point.addView(ivPointArray[i]);
      }
      // Each page image is requested by URL as soon as it is built, before the pager is attached.
      GlideUtils.setImagView(ivPoint, imageurl(strings[i], uid), this);
    }
    // The listener and the adapter share the arrays built above, and the current item is set last,
    // once the adapter supplies pages.
    vp.setOnPageChangeListener(new MyPageChangeListener(ivPointArray, strings));
    vp.setAdapter(new ContentAdapter(ivArg));
    vp.setCurrentItem(pos);
  }

  private String imageurl(String id, String uid) {
   return PhotoUtils.getImageUrl(id, 1, uid);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.back) {
      StartUtil.Finish(this);
    } else if (id == R.id.right) {
      StartUtil.Finish(this);
    }
  }

  /**
   * Serves the prebuilt ImageViews instead of inflating pages. Each view is its own key, which
   * isViewFromObject checks by identity. A view is added to the pager at index 0 when it is needed
   * and removed when the pager destroys that page.
   */
  public class ContentAdapter extends PagerAdapter {

    private ImageView[] imgsArray;

    public ContentAdapter(ImageView[] imgsArray){
      this.imgsArray=imgsArray;
    }

    @Override
    public int getCount() {
      return imgsArray.length;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
      return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup view,int position,Object object){
      view.removeView(imgsArray[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position){
      view.addView(imgsArray[position],0);
      return imgsArray[position];
    }
  }

  public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

    private ImageView[] ivPointArray;
    private String[] imgs;

    public MyPageChangeListener(ImageView[] ivPointArray,String[] imgs){
      this.imgs=imgs;
      this.ivPointArray=ivPointArray;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
      int size=imgs.length;
      // Example: with 3 photos, selecting page 2 fills dot 2 and empties dots 0 and 1.
      int index=i%size;
      // With a single photo no dots were added to the layout, so nothing is updated.
      if (size>1){
        for (int j=0;j<size;j++){
          ivPointArray[index].setBackgroundResource(R.drawable.full_holo_main);
          if (index!=j){
            ivPointArray[j].setBackgroundResource(R.drawable.empty_holo);
          }
        }
      }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
  }
}
