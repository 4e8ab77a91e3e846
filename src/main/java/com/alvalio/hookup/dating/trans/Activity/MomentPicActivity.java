/*
 * Full-screen photo viewer that pages through one user's photos, starting at a chosen index, with
 * a row of dots marking the current page. onCreate reads the photo ids, the owner uid and the
 * start index from the intent. initView then builds one page ImageView and one dot per photo,
 * loads each image through GlideUtils, sizes the pager as a square as wide as the screen, and
 * attaches ContentAdapter and MyPageChangeListener. The adapter and the listener share the arrays
 * built in initView and index them by the same page position, so the visible page and the filled
 * dot stay in step.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.RoundImageView;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;

public class MomentPicActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout guide_ll_point;
    private ViewPager vp;
    /**
     * Photo ids from the "photo" extra. initView reads its length directly, so the extra must be
     * present.
     */
    private String[] viewList;
    private LinearLayout back;
    private RelativeLayout re;
    private LinearLayout lin_back;
    /**
     * Page to open first. It defaults to 0 when the "pos" extra is absent.
     */
    private int pos = 0;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        UiViewHelper.showFullScreenWithTransparentStatusBar(this);
        setContentView(R.layout.activity_moment_pic);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.lin_mo_p), (v, insets) -> {
            Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, systemBarsInsets.bottom);
            return insets;
        });

        pos = getIntent().getIntExtra("pos", 0);
        uid = getIntent().getStringExtra("uid");
        viewList = getIntent().getStringArrayExtra("photo");

        initView();
    }

    private void initView() {
        back = (LinearLayout) findViewById(R.id.back);
        lin_back = (LinearLayout) findViewById(R.id.lin_back);
        re = (RelativeLayout) findViewById(R.id.re);
        vp = (ViewPager) findViewById(R.id.vp);
        guide_ll_point = (LinearLayout) findViewById(R.id.guide_ll_point);

        back.setOnClickListener(this);
        re.setOnClickListener(this);
        lin_back.setOnClickListener(this);

        // Parallel arrays: imageViews holds the indicator dots and imgs holds the pages, both
        // indexed by photo position.
        ImageView[] imageViews = new ImageView[viewList.length];
        ImageView[] imgs = new ImageView[viewList.length];
        guide_ll_point.removeAllViews();

        for (int i = 0; i < imageViews.length; i++) {
            RoundImageView img = new RoundImageView(this);
            img.setType(0);
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgs[i] = image;
            // Dots are 20 by 20 with 10 on each side. These are raw pixel values, not
            // density-independent units.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            params.setMargins(10, 0, 10, 0);
            img.setLayoutParams(params);
            imageViews[i] = img;
            // Dots are only added when there are at least two photos, so with a single photo the
            // row stays empty. The first dot starts filled to match page 0.
            if (imgs.length > 1) {
                if (i == 0) {
                    imageViews[i].setBackgroundResource(R.drawable.full_holo_main);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.empty_holo);
                }
                guide_ll_point.addView(imageViews[i]);
            }
            // Stored photo ids are wrapped in one delimiter character at each end
            String url = imageurl(viewList[i].substring(1, viewList[i].length() - 1), uid);
            GlideUtils.setImagView(image, url, this);
        }

        // Display.getWidth gives the width in pixels. Using it as the height of both re and vp
        // makes the photo area a square as wide as the screen.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        re.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
        vp.setLayoutParams(layoutParams);
        vp.setOnPageChangeListener(new MyPageChangeListener(imageViews, viewList));
        ContentAdapter contentAdapter = new ContentAdapter(imgs);
        vp.setAdapter(contentAdapter);
        // Opens on the page given by pos. ViewPager clamps a value outside 0..count-1 to the
        // nearest valid page.
        vp.setCurrentItem(pos);
    }

    private String imageurl(String photo_id, String user_id) {
        return PhotoUtils.getImageUrl(photo_id, 1, user_id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                StartUtil.Finish(this);
                break;
            case R.id.lin_back:
                StartUtil.Finish(this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StartUtil.Finish(this);
    }

    /**
     * Serves the page views already built in initView instead of creating them on demand, so each
     * position always maps to the same ImageView.
     */
    public class ContentAdapter extends PagerAdapter {
        private ImageView[] imgsArray;

        public ContentAdapter(ImageView[] contentArr) {
            this.imgsArray = contentArr;
        }

        @Override
        public int getCount() {
            return imgsArray.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return (arg0 == arg1);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. The ImageView stays in the array and is added again if the
            // page comes back into range.
            container.removeView(imgsArray[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imgsArray[position], 0);
            return imgsArray[position];

        }


    }

    /**
     * Keeps the dot row in step with the page: the selected dot gets the filled background and
     * every other dot gets the empty one.
     */
    public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private ImageView[] ivPointArray;
        private String[] imgs;

        public MyPageChangeListener(ImageView[] ivPointArray, String[] imgs) {
            this.imgs = imgs;
            this.ivPointArray = ivPointArray;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int page, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Positions already run from 0 to length-1 because getCount equals the photo count, so
            // the modulo leaves them unchanged. With 3 photos, page 2 gives 2.
            int newPosition = position % imgs.length;
            int length = imgs.length;
            // Mirrors the check in initView: with one photo no dots were added, so nothing is
            // updated.
            if (length > 1) {
                for (int i = 0; i < length; i++) {
                    ivPointArray[newPosition].setBackgroundResource(R.drawable.full_holo_main);
                    if (newPosition != i) {
                        ivPointArray[i].setBackgroundResource(R.drawable.empty_holo);
                    }
                }
            }
        }
    }
}
