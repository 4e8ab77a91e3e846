/*
 * A compound layout that shows one rounded image, together with a delete icon, an add icon and a
 * view with id main, each shown or hidden by its own methods. It inflates layout_removable_image
 * into itself, reads an optional image resource and scale type from XML attributes, and loads
 * remote images with Universal Image Loader. The index and photoId fields are plain values that
 * callers tag the view with. Nothing in this class reads them.
 */
package com.alvalio.hookup.dating.trans.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;

public class RemovableImageView extends RelativeLayout {
    private ImageView deleteIcon;

    private RoundCornerImageView contentImageView;
    private int contentImageRes;
    private int contentImageScaleType;
    private TextView main;
    private ImageView add;
    /**
     * uri is set only by setImageUri, and only for a non-empty value.
     */
    private String uri, photoId;
    private int index = 0;

    public void setIndex(int s) {
        index = s;
    }

    public int getIndex() {
        return index;
    }


    public String getPhotoId() {
        return this.photoId;
    }

    public void setPhotoId(String id) {
        this.photoId = id;
    }

    public RemovableImageView(Context context) {
        this(context, null);
    }

    public RemovableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemovableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        // Without XML attributes both fields stay 0, so the image resource is 0 and
        // getScaleType(0) gives FIT_XY.
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs,
                    R.styleable.RemovableImageView, 0, 0);
            // Indices 0 and 1 are the positions in the RemovableImageView styleable array. When
            // the scale type is missing it defaults to 1, which maps to CENTER.
            contentImageRes = array.getResourceId(0, R.drawable.empty_image);
            contentImageScaleType = array.getInteger(1, 1); // center default
            array.recycle();
        }

        // With attachToRoot set to true, the layout's children become children of this view, so
        // the findViewById calls below search this view.
        LayoutInflater.from(context).inflate(R.layout.layout_removable_image, this, true);

        contentImageView = (RoundCornerImageView) findViewById(R.id.removable_image_img);
        main = findViewById(R.id.main);
        contentImageView.setImageResource(contentImageRes);
        contentImageView.setScaleType(getScaleType(contentImageScaleType));

        deleteIcon = (ImageView) findViewById(R.id.removable_image_delete_icon);

        add = findViewById(R.id.add_icon);
    }

    public void setImageResource(int resId) {
        contentImageView.setImageResource(resId);
    }

    /**
     * This uses center-crop display with a 0 corner radius and empty_image as the placeholder.
     */
    public void setImageUri(String uri) {
        setImageUri(uri, ImageLoaderHelper.getDisplayOptions(
                new CenterCropRoundedBitmapDisplayer(0), R.drawable.empty_image, false));
    }

    public void setImageUri(String uri, DisplayImageOptions options) {

        // An empty uri is ignored. The image already shown and the stored uri both stay as they
        // were.
        if (!Common.empty(uri)) {
            this.uri = uri;
            ImageLoader.getInstance().displayImage(uri, contentImageView, options);
        }
    }

    public void disableDeleteIcon() {
        deleteIcon.setVisibility(View.GONE);
    }

    public void disableMain(){
        main.setVisibility(View.GONE);
    }
    public void disableAdd() {add.setVisibility(View.GONE);}

    public void ShowMain(){
        main.setVisibility(VISIBLE);
    }
    public void ShowAdd() {add.setVisibility(VISIBLE);}

    /**
     * This changes the delete icon's drawable, not the content image.
     */
    public void SetImage(int id){
        deleteIcon.setImageResource(id);
    }


    public void setDeleteIconClickListener(View.OnClickListener listener) {
        // Passing null hides the icon and clears its listener. Any non-null listener shows the
        // icon.
        deleteIcon.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        deleteIcon.setOnClickListener(listener);
    }

    public ImageView getContentImageView() {
        return this.contentImageView;
    }

    /**
     * The view must already have layout params, for example after it has been added to a parent,
     * because getLayoutParams returns null before that.
     */
    public void setWidth(int width) {
        this.getLayoutParams().width = width;
        requestLayout();
    }

    public void setHeight(int height) {
        this.getLayoutParams().height = height;
        requestLayout();
    }

    /**
     * Maps 1 to CENTER and 2 to CENTER_CROP. Every other value, including 0, gives FIT_XY.
     */
    private ImageView.ScaleType getScaleType(int scaleType) {
        ImageView.ScaleType stype = ImageView.ScaleType.FIT_XY;
        switch (scaleType) {
            case 1:
                stype = ImageView.ScaleType.CENTER;
                break;
            case 2:
                stype = ImageView.ScaleType.CENTER_CROP;
                break;
            default:
                stype = ImageView.ScaleType.FIT_XY;
                break;
        }

        return stype;
    }

}
