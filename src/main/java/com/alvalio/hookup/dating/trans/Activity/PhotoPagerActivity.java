/*
 * Full-screen, swipeable photo viewer that reads an image list, a start index, an owner id, an
 * image type and a manage flag from the launching Intent. Each entry is shown in a zoomable
 * PhotoView loaded through Universal Image Loader. In manage mode the user can delete the current
 * photo after confirming. Deleted entries collect in removedImageList, and every exit path goes
 * through onBackPressed, which returns them as "result" with RESULT_OK. The pager's transition
 * name follows the selected page.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.CircleIndicator;
import com.alvalio.hookup.dating.trans.CustomView.CircularLoadingDrawable;
import com.alvalio.hookup.dating.trans.CustomView.ImageLoaderHelper;
import com.alvalio.hookup.dating.trans.CustomView.SimpleViewPager;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.DialogFactory;
import com.alvalio.hookup.dating.trans.Utils.FileUtils;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;

import java.util.ArrayList;

public class PhotoPagerActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<String> removedImageList = new ArrayList<>();
    private SimpleViewPager viewPager;
    private CircleIndicator indicator;
    private ImageView deleteButton;
    private ArrayList<String> imageList;
    private int startIndex = 0;
    private PagerAdapter adapter;
    private boolean manageMode = false;
    private int outAnim = 0;
    private String ownerId;
    private int imageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        Transition enterTransition = new Fade();
        enterTransition.setDuration(100);
        getWindow().setEnterTransition(enterTransition);
        getWindow().setExitTransition(enterTransition);

        Intent intent = getIntent();
        if (intent != null) {
            imageList = (ArrayList<String>) intent.getSerializableExtra("images");
            startIndex = intent.getIntExtra("start_index", 0);
            ownerId = intent.getStringExtra("uid");
            imageType = intent.getIntExtra("type", 1);
            manageMode = intent.getBooleanExtra("manageMode", false);
            outAnim = intent.getIntExtra("outAnim", 0);
        }

        // With no images, the activity finishes at once. super.onCreate is still called before
        // returning because Android throws if an activity's onCreate skips it.
        if (Common.empty(imageList)) {
            ToastUtil.showShort(this, getResources().getString(R.string.aisty));
            finishAndBack();
            super.onCreate(savedInstanceState);
            return;
        }

        EdgeToEdge.enable(this);

        super.onCreate(savedInstanceState);
        StatusBarUtil.setLightMode(this);
        setContentView(R.layout.activity_album_manage);

        // Pads the root by the system bar insets so that, with edge-to-edge enabled, the pager and
        // delete button are not drawn under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.album_m), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        initView();
    }

    private void initView() {
        viewPager = (SimpleViewPager) findViewById(R.id.image_browse_pager);
        indicator = (CircleIndicator) findViewById(R.id.image_browse_indicator);
        deleteButton = (ImageView) findViewById(R.id.image_browse_delete);
        deleteButton.setOnClickListener(this);
        // The delete button only appears when the caller asked for manage mode.
        deleteButton.setVisibility(manageMode ? View.VISIBLE : View.GONE);
        // The transition name is "photo#" plus the page index, e.g. "photo#3" when opened at index
        // 3. It is updated on every page change so it always matches the visible photo.
        setTransitionName(startIndex);
        viewPager.setViewPagerScrollerDuraTion(300);
        // A limit of one less than the list size keeps every page instantiated, so swiping back
        // and forth does not reload images.
        viewPager.setOffscreenPageLimit(imageList.size() - 1);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setTransitionName(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return imageList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final String vImg = imageList.get(position);

                View view = LayoutInflater.from(PhotoPagerActivity.this).inflate(R.layout.layout_photo_view, null);
                PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view_image);
                photoView.setTag(vImg);

                // Entries containing a path separator are local files, the rest are remote image ids
                String filePath;
                if (vImg.contains("/")) {
                    filePath = FileUtils.getFilePath(vImg);
                } else {
                    filePath = PhotoUtils.getImageUrl(vImg, imageType, ownerId);
                }
                // Logs the resolved local path or remote URL for each page as it is created.
                Log.d("url_image", filePath);
                // While the image downloads, the placeholder is replaced by a circular progress
                // drawable filled to current/total. For example, 512 of 2048 bytes draws a quarter
                // circle, in the app's main colour.
                ImageLoader.getInstance().displayImage(filePath, photoView, ImageLoaderHelper.getDisplayOptions(new SimpleBitmapDisplayer(), R.drawable.empty_image, false), null, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        int color = getResources().getColor(R.color.main_color);
                        CircularLoadingDrawable clDrawable = new CircularLoadingDrawable(view.getWidth(), view.getHeight(), color, color, (float) current / total);
                        ((PhotoView) view).setImageDrawable(clDrawable);
                    }
                });

                container.addView(view);
                // Tapping the photo leaves the viewer the same way the back button does, so the
                // removed list is still returned.
                photoView.setOnPhotoTapListener(new OnPhotoTapListener() {

                    @Override
                    public void onPhotoTap(ImageView view, float x, float y) {
                        onBackPressed();
                    }
                });

                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                View view = (View) object;
                container.removeView(view);
            }


            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every
                // page. After a deletion shifts the later entries down, no page keeps showing the
                // removed image.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the inflated view itself as the page key, so identity
                // comparison is enough.
                return arg0 == arg1;
            }


        };

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startIndex);
        // The dot indicator is bound only when there is more than one photo to swipe between.
        if (imageList.size() > 1) {
            indicator.setViewPager(viewPager);
        }
    }

    private void setTransitionName(int position) {
        viewPager.setTransitionName("photo#" + position);
    }

    @Override
    public void onBackPressed() {
        // The result always carries removedImageList, even when it is empty, so the caller can
        // tell which images were deleted here.
        Intent intent = new Intent();
        intent.putExtra("result", removedImageList);
        setResult(RESULT_OK, intent);
        StartUtil.Finish(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_browse_delete) {
            DialogFactory.showAlertDialog(this, getResources().getString(R.string.sure_delete_photo), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming deletes whichever page is showing when the dialog's positive
                    // button is pressed.
                    deleteImage(viewPager.getCurrentItem());
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        }
    }

    /**
     * Removes the entry at the given index and records it. For example, with [a, b, c] on page 1,
     * the list becomes [a, c] and removed becomes [b]. Deleting the last remaining photo exits
     * with the result. Otherwise the indicator is rebound so its dot count matches the shorter
     * list.
     */
    private void deleteImage(int currentItem) {
        String image = imageList.remove(currentItem);
        removedImageList.add(image);
        adapter.notifyDataSetChanged();

        if (imageList.size() == 0) {
            onBackPressed();
        } else {
            indicator.setViewPager(viewPager);
        }
    }
}
