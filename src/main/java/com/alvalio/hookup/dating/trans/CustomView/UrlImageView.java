/*
 * Shows a remote image by URI through the shared Universal Image Loader instance, and can draw a
 * circular progress drawable while the image downloads. The setImageURI overloads all lead to the
 * three-argument form, which ignores empty URIs, stores the URI and starts the display task.
 * Detaching the view cancels its pending task unless the caller turns that off. The index and
 * photoId fields are caller-set tags that the loading code never reads.
 */
package com.alvalio.hookup.dating.trans.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;

public class UrlImageView extends AppCompatImageView {
    /**
     * Last URI that passed the emptiness check; an empty URI leaves the previous value in place.
     */
    private String uri;

    /**
     * When true, both detach hooks cancel this view's pending loader task, so a download that
     * finishes later is not drawn into a view that has gone or been reused.
     */
    private boolean mClearWhenDetached = true;
    private ImageLoadingProgressListener listener;
    private int index = 0;
    private String photoId;

    public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLoadingListener();
    }

    public UrlImageView(Context context) {
        this(context, null);
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setClearTaskWhenDetached(boolean clearWhenDetached) {
        mClearWhenDetached = clearWhenDetached;
    }

    /**
     * Built once per view in the constructor and passed to the loader only when setImageURI is
     * asked to use it.
     */
    private void initLoadingListener() {
        listener = new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {

                // Each progress update replaces the current image with a new drawable filled to
                // current/total; for example 512 of 2048 bytes draws a quarter-filled ring.
                int color = getResources().getColor(R.color.brown);
                CircularLoadingDrawable bg = new CircularLoadingDrawable(view.getWidth(), view.getHeight(), color, color, (float)current / total);
                ((UrlImageView) view).setImageDrawable(bg);
            }
        };
    }
    @Override
    protected void onDetachedFromWindow() {
        // Cancels before the superclass detach runs.
        if (mClearWhenDetached)
            ImageLoader.getInstance().cancelDisplayTask(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onStartTemporaryDetach() {
        // Temporary detaches, such as a parent list recycling this view, cancel the task the same
        // way.
        if (mClearWhenDetached)
            ImageLoader.getInstance().cancelDisplayTask(this);
        super.onStartTemporaryDetach();
    }

    /**
     * Plain position tag for callers; loading never reads it.
     */
    public void setIndex(int position) {
        this.index = position;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Defaults to null options and no progress listener.
     */
    public void setImageURI(String uri) {
        setImageURI(uri, (DisplayImageOptions) null);
    }

    public void setImageURI(String uri, DisplayImageOptions options) {
        setImageURI(uri, options, false);
    }

    public void setImageURI(String uri, DisplayImageOptions options, boolean usingListener) {
        // Empty input, as judged by Common.empty, returns before anything changes, so the view
        // keeps its current image and stored URI.
        if (Common.empty(uri))
            return;
        this.uri = uri;

        // Only this path passes the progress listener; the loading listener argument is null
        // either way.
        if(usingListener) {
            ImageLoader.getInstance().displayImage(uri, this, options, null, listener);
        }else {
            ImageLoader.getInstance().displayImage(uri, this, options);
        }
    }

    public String getImageURI() {
        return this.uri;
    }

    /**
     * Edits the existing layout params, so the view must already have them (normally by being
     * added to a parent); requestLayout makes the new size take effect.
     */
    public void setWidth(int newWidth){
        getLayoutParams().width = newWidth;
        requestLayout();
    }

    public void setHeight(int newHeight){
        getLayoutParams().height = newHeight;
        requestLayout();
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }
}
