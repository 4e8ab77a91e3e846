/*
 * Shows one person's profile as a rounded card and lets the user step through their photos.
 * setContent stores the People object, fills the text and badge views, loads the avatar, and
 * builds a photo list from the avatar plus the album string. The left and right tap areas move
 * picPosition through that list, redraw the six-dot indicator through show, and load the chosen
 * photo with one of two GlideUtils loaders, picked by whether isCache finds it in Glide's cache.
 * Other taps open the chat page or UserDetailsActivity. The sizing methods keep the inner image's
 * height equal to the card's.
 */
package com.alvalio.hookup.dating.trans.CustomView.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;
import com.alvalio.hookup.dating.trans.Activity.UserDetailsActivity;
import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.RoundImageView;
import com.alvalio.hookup.dating.trans.Entity.People;
import com.alvalio.hookup.dating.trans.GlideOptions;
import com.alvalio.hookup.dating.trans.IM.MessageUtils;
import com.alvalio.hookup.dating.trans.Manager.ProfileHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.LinkedList;

public class PlayCardView extends CardView {
    /**
     * Shared by every instance and only assigned in initView, so the static isCache and getCache
     * calls need at least one card to have been constructed first.
     */
    private static Context context;
    private RoundImageView imageView;
    private ImageView is_verify;
    private TextView nickname;
    private TextView is_vip;
    private View is_online;
    private TextView address_distance;
    private TextView age_gender;
    /**
     * The six indicator dots, one per photo, so the indicator can mark at most six photos.
     */
    private View view1;
    private View view2;
    private View view3;
    private View view4;
    private View view5;
    private View view6;
    private LinearLayout point;
    /**
     * Index into the current photo list of the photo on screen, kept between 0 and size - 1 by the
     * click handlers and reset to 0 by each setContent.
     */
    private int picPosition = 0;
    /**
     * Tap areas that step to the previous and next photo; their listeners are attached in
     * setContent.
     */
    private View left;
    private View right;
    private ImageView send_message;
    private LinearLayout tips;
    private People people;
    private LinearLayout to_user;

    public PlayCardView(Context context) {
        super(context);
        initView(context);
    }

    public PlayCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // context is static and holds the application context, shared by every card.
        // isCache depends on it.
        this.context = context.getApplicationContext();
        // Passing attachToRoot true adds the layout's children straight under this card, which is
        // why the findViewById lookups below can find them; the inflate must run before those
        // lookups.
        LayoutInflater.from(context).inflate(R.layout.layout_single_card, this, true);
        setRadius(Common.dip2px(15));
        setElevation(0);
        imageView = findViewById(R.id.card_image);
        point = findViewById(R.id.point);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        view4 = findViewById(R.id.view4);
        view5 = findViewById(R.id.view5);
        view6 = findViewById(R.id.view6);
        to_user=findViewById(R.id.to_user);
        left = findViewById(R.id.left);
        right = findViewById(R.id.right);
        is_verify = findViewById(R.id.is_verify);
        nickname = findViewById(R.id.nickname);
        is_vip = findViewById(R.id.is_vip);
        is_online = findViewById(R.id.is_online);
        address_distance = findViewById(R.id.address_distance);
        age_gender = findViewById(R.id.age_gender);
        tips = findViewById(R.id.tips);
        send_message = findViewById(R.id.send_message);
    }

    /**
     * String.split takes a regex and drops trailing empty strings, so "a,b," yields two entries.
     */
    private String[] splitByComma(String path) {
        String arr[] = path.split(",");
        return arr;
    }

    /**
     * Builds the photo sequence with the avatar first (if non-empty), then each album entry. The
     * album is expected as a bracketed, quoted, comma-separated list: for ["a.jpg","b.jpg"] the
     * outer brackets are cut, the rest is split on commas, and each "a.jpg" loses its first and
     * last character to give a.jpg.
     */
    private LinkedList<String> getList(String icon, String album) {
        LinkedList<String> list = new LinkedList<>();
        if (!Common.empty(icon)) {
            list.add(icon);
        }
        // Requiring more than two characters skips an album that is only its two brackets, such as
        // [], which would otherwise yield one empty split entry.
        if (!Common.empty(album) && album.length() > 2) {
            String arr[] = splitByComma(album.substring(1, album.length() - 1));
            for (int i = 0; i < arr.length; i++) {
                String tem = arr[i];
                // Assumes each entry is wrapped in one character on each side; an entry shorter
                // than two characters throws StringIndexOutOfBoundsException.
                list.add(tem.substring(1, tem.length() - 1));
            }
        }
        return list;
    }

    /**
     * Marks dot i (0 to 5) as current: that dot gets the sub_back background, alpha 0.6 and a 15
     * dp width, while every other dot gets sub_back_white, alpha 1 and an 8 dp width. Any other
     * value changes nothing.
     */
    private void show(int i) {
        switch (i) {
            case 0:
                view1.setBackgroundResource(R.drawable.sub_back);
                view1.setAlpha(0.6f);
                view2.setAlpha(1f);
                view3.setAlpha(1f);
                view4.setAlpha(1f);
                view5.setAlpha(1f);
                view6.setAlpha(1f);
                // view1 gets plain LayoutParams with no margin because it is the first dot; only
                // the dots after it get the 3 dp leading gap from setParam.
                view1.setLayoutParams(new LinearLayout.LayoutParams(Common.dip2px(15), Common.dip2px(2)));
                view2.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view2, 8);
                view3.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view3, 8);
                view4.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view4, 8);
                view5.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view5, 8);
                view6.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view6, 8);
                break;
            case 1:
                view1.setBackgroundResource(R.drawable.sub_back_white);
                view1.setLayoutParams(new LinearLayout.LayoutParams(Common.dip2px(8), Common.dip2px(2)));
                view2.setBackgroundResource(R.drawable.sub_back);
                view1.setAlpha(1f);
                view2.setAlpha(0.6f);
                view3.setAlpha(1f);
                view4.setAlpha(1f);
                view5.setAlpha(1f);
                view6.setAlpha(1f);
                setParam(view2, 15);
                view3.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view3, 8);
                view4.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view4, 8);
                view5.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view5, 8);
                view6.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view6, 8);
                break;
            case 2:
                view1.setBackgroundResource(R.drawable.sub_back_white);
                view1.setLayoutParams(new LinearLayout.LayoutParams(Common.dip2px(8), Common.dip2px(2)));
                view3.setBackgroundResource(R.drawable.sub_back);
                view3.setAlpha(0.6f);
                view1.setAlpha(1f);
                view2.setAlpha(1f);
                view4.setAlpha(1f);
                view5.setAlpha(1f);
                view6.setAlpha(1f);
                setParam(view3, 15);
                view2.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view2, 8);
                view4.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view4, 8);
                view5.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view5, 8);
                view6.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view6, 8);
                break;
            case 3:
                view1.setBackgroundResource(R.drawable.sub_back_white);
                view1.setLayoutParams(new LinearLayout.LayoutParams(Common.dip2px(8), Common.dip2px(2)));
                view4.setBackgroundResource(R.drawable.sub_back);
                view4.setAlpha(0.6f);
                view2.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view2, 8);
                view1.setAlpha(1f);
                view2.setAlpha(1f);
                view3.setAlpha(1f);
                view5.setAlpha(1f);
                view6.setAlpha(1f);
                setParam(view4, 15);
                view3.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view3, 8);
                view5.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view5, 8);
                view6.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view6, 8);
                break;
            case 4:
                view1.setBackgroundResource(R.drawable.sub_back_white);
                view1.setLayoutParams(new LinearLayout.LayoutParams(Common.dip2px(8), Common.dip2px(2)));
                view5.setBackgroundResource(R.drawable.sub_back);
                view5.setAlpha(0.6f);
                view2.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view2, 8);
                view1.setAlpha(1f);
                view2.setAlpha(1f);
                view3.setAlpha(1f);
                view4.setAlpha(1f);
                view6.setAlpha(1f);
                setParam(view5, 15);
                view6.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view6, 8);
                view4.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view4, 8);
                view3.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view3, 8);
                break;
            case 5:
                view1.setBackgroundResource(R.drawable.sub_back_white);
                view1.setLayoutParams(new LinearLayout.LayoutParams(Common.dip2px(8), Common.dip2px(2)));
                view6.setBackgroundResource(R.drawable.sub_back);
                view1.setAlpha(1f);
                view2.setAlpha(1f);
                view3.setAlpha(1f);
                view4.setAlpha(1f);
                view5.setAlpha(1f);
                view6.setAlpha(0.6f);
                setParam(view6, 15);
                view5.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view5, 8);
                view2.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view2, 8);
                view3.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view3, 8);
                view4.setBackgroundResource(R.drawable.sub_back_white);
                setParam(view4, 8);
                break;
        }
    }

    /**
     * Sizes a dot to p dp wide by 2 dp high with a 3 dp left margin, replacing any earlier layout
     * params.
     */
    private void setParam(View view, float p) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Common.dip2px(p), Common.dip2px(2));
        lp.setMargins(Common.dip2px(3), 0, 0, 0);
        view.setLayoutParams(lp);
    }

    /**
     * Rebinds this card to another person; all state from an earlier call is overwritten here or
     * in the listeners below.
     */
    public void setContent(final People people) {
        this.people = people;
        // A reused card starts again from its first photo.
        picPosition = 0;
        nickname.setText(people.getNickname());
        address_distance.setText(people.getDistance() + " " + getContext().getResources().getString(R.string.s_mle) + "  " + ProfileHelper.getLocationDescription(people));
        age_gender.setText(ProfileHelper.getDescription(getContext(), people));
        if (!Common.empty(people.getAvatar())) {
            // PhotoUtils builds the avatar URL from the stored value and the person's id; without
            // an avatar the bundled placeholder image is shown.
            GlideUtils.setImagView(imageView, PhotoUtils.getImageUrl(people.getAvatar(), 1,people.getId()), getContext());
        } else {
            imageView.setImageResource(R.mipmap.deflautback);
        }
        is_vip.setVisibility(people.isVip() ? VISIBLE : GONE);
        is_verify.setVisibility(people.isVerified() ? VISIBLE : GONE);
        // getLogin_time is taken as seconds and scaled to milliseconds; the elapsed time is
        // truncated to whole hours, so a login 90 minutes ago gives 1 and shows the online mark,
        // while 150 minutes gives 2 and hides it.
        boolean f = (int) ((System.currentTimeMillis() - (people.getLogin_time() * 1000l)) / (1000l * 60 * 60)) < 2;
        is_online.setVisibility(f ? VISIBLE : GONE);
        // linkedList is captured by the click listeners below, so each pair of listeners keeps
        // stepping through the list built for this person.
        LinkedList<String> linkedList = getList(people.getAvatar(), people.getAlbumStr());
        // The indicator and the photo stepping are set up only when there are at least two photos;
        // with zero or one, the dots are hidden.
        if (linkedList.size() > 1) {
            point.setVisibility(View.VISIBLE);
            // Shows one dot per photo for two to six photos; a list of more than six matches no
            // case and the dots keep the visibility they had before.
            switch (linkedList.size()) {
                case 6:
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    view3.setVisibility(View.VISIBLE);
                    view4.setVisibility(View.VISIBLE);
                    view5.setVisibility(View.VISIBLE);
                    view6.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    view3.setVisibility(View.VISIBLE);
                    view4.setVisibility(View.VISIBLE);
                    view5.setVisibility(View.VISIBLE);
                    view6.setVisibility(View.GONE);
                    break;
                case 4:
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    view3.setVisibility(View.VISIBLE);
                    view4.setVisibility(View.VISIBLE);
                    view5.setVisibility(View.GONE);
                    view6.setVisibility(View.GONE);
                    break;
                case 3:
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    view3.setVisibility(View.VISIBLE);
                    view4.setVisibility(View.GONE);
                    view5.setVisibility(View.GONE);
                    view6.setVisibility(View.GONE);
                    break;
                case 2:
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    view3.setVisibility(View.GONE);
                    view4.setVisibility(View.GONE);
                    view5.setVisibility(View.GONE);
                    view6.setVisibility(View.GONE);
                    break;
            }
            // Puts view1 in the same "current" style that show(0) gives it, to match the reset
            // picPosition of 0.
            view1.setBackgroundResource(R.drawable.sub_back);
            view1.setAlpha(0.6f);
            view1.setLayoutParams(new LinearLayout.LayoutParams(Common.dip2px(15), Common.dip2px(2)));
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps back only while picPosition is above 0, so tapping on the first photo
                    // does nothing.
                    if (linkedList != null && linkedList.size() > 0 && picPosition > 0) {
                        picPosition--;
                        show(picPosition);
                        Log.d("positions", "left load pic" + (picPosition + 1));
                        String cache = PhotoUtils.getImageUrl(linkedList.get(picPosition), 1,people.getId());
                        // isCache waits for a Glide cache-only lookup on the calling thread before
                        // picking the loader; a cached photo goes through setSparkImageView,
                        // anything else through setImagView.
                        if (isCache(cache)) {
                            GlideUtils.setSparkImageView(imageView, cache, getContext());
                        } else {
                            GlideUtils.setImagView(imageView, cache, getContext());
                        }
                    }
                }
            });
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps forward only while picPosition is below the last index; for a 3-photo
                    // list it stops at 2.
                    if (linkedList != null && linkedList.size() > 0 && picPosition < linkedList.size() - 1) {
                        picPosition++;
                        show(picPosition);
                        Log.d("positions", "load pic" + (picPosition + 1));
                        String cache = PhotoUtils.getImageUrl(linkedList.get(picPosition), 1,people.getId());
                        if (isCache(cache)) {
                            GlideUtils.setSparkImageView(imageView, cache, getContext());
                        } else {
                            GlideUtils.setImagView(imageView, cache, getContext());
                        }
                    }
                }
            });
        } else {
            point.setVisibility(View.GONE);
        }
        send_message.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the card's own context to be a BaseActivity; any other context
                // throws ClassCastException on tap.
                MessageUtils.showChatPage((BaseActivity) getContext(),people);
            }
        });
        // The tip is shown on the first card bound while Common.isFirstUsage is true; markUsed
        // runs right away, so cards bound after it do not show the tip.
        if (Common.isFirstUsage()) {
            tips.setVisibility(View.VISIBLE);
            Common.markUsed();
        }

        to_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Age defaults to 25 when the birthday is empty or shorter than four characters.
                // Otherwise it is counted in whole years by ProfileHelper.getAge, so it is one
                // less while this year's birthday is still to come.
                int birth =25;
                if(!Common.empty(people.getBirthday())&&people.getBirthday().length()>=4){
                    birth=ProfileHelper.getAge(people.getBirthday());
                }
                Intent intent = new Intent(getContext(), UserDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("address", ProfileHelper.getLocationDescription(people));
                // The person's id must be a decimal string within long range, or Long.parseLong
                // throws NumberFormatException and no activity starts.
                bundle.putLong("uid", Long.parseLong(people.getId()));
                bundle.putString("name", people.getNickname());
                bundle.putString("show", "show");
                bundle.putInt("birth",birth );
                // The fixed type 3, "show" flag and position_item 0 are read by
                // UserDetailsActivity; their meaning is decided there.
                bundle.putInt("type", 3);
                bundle.putInt("position_item", 0);
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        });
        tips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tips.setVisibility(GONE);
            }
        });
    }

    /**
     * The same view whose click listener setContent sets to open the chat page.
     */
    public View getSayHiButton() {
        return send_message;
    }

    public People getContent() {
        return people;
    }

    public ImageView getMainImage() {
        return imageView;
    }

    /**
     * Requires layout params to be present already, as after the card is added to a parent;
     * otherwise getLayoutParams returns null and this throws.
     */
    public void setWidth(int width) {
        getLayoutParams().width = width;
        requestLayout();
    }

    /**
     * Sets the same height on the image so the photo fills the card; has the same layout-params
     * precondition as setWidth.
     */
    public void setHeight(int height) {
        getLayoutParams().height = height;
        if (imageView != null && imageView.getLayoutParams() != null) {
            imageView.getLayoutParams().height = height;
        }
        requestLayout();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (imageView != null && imageView.getLayoutParams() != null) {
            imageView.getLayoutParams().height = params.height;
            requestLayout();
        }
    }

    // Looks up the file in Glide's cache only and reads it from the target's private "resource" field.
    public static File getCache(Context context, String url) {
        // onlyRetrieveFromCache makes Glide report a miss instead of downloading the file.
        RequestBuilder<File> mRequestBuilder = Glide.with(context)
                .downloadOnly()
                .load(url)
                .apply(new GlideOptions().onlyRetrieveFromCache(true));
        // submit starts the lookup at once and returns a future that Glide completes on its own
        // threads.
        FutureTarget<File> future = mRequestBuilder.submit();
        File outFile = null;
        Class futureClass = future.getClass();
        try {
            // wait must be called while holding the future's monitor, and the loop re-checks
            // isDone after each wake-up, so the calling thread stays blocked until Glide completes
            // the future.
            synchronized (future) {
                while (!future.isDone()) {
                    future.wait();
                }
            }
            // The private field is looked up by the name "resource" in the future's runtime class;
            // if the class has no field by that name, NoSuchFieldException is caught below and
            // null is returned.
            Field resourceField = futureClass.getDeclaredField("resource");
            resourceField.setAccessible(true);
            outFile = (File) resourceField.get(future);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Null on a cache miss, when the field is missing or unreadable, or when the wait is
        // interrupted; otherwise the cached file.
        return outFile;
    }

    /**
     * True only when getCache returns a file, using the shared context set by the most recently
     * constructed card.
     */
    public static boolean isCache(String url) {
        return getCache(context, url) != null ? true : false;
    }
}
