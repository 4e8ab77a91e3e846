package com.alvalio.hookup.dating.trans.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.alvalio.hookup.dating.trans.GlideApp;
import com.alvalio.hookup.dating.trans.R;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Loads pictures into views through GlideApp. Callers pass the Context freely from adapters and
 * callbacks, so a load for an activity that is already destroyed, or without a context (a fragment
 * no longer attached), is skipped (Glide would throw).
 */
public class GlideUtils {

    public static void setImagView(ImageView imageView, String url, Context context) {
        if (isDestroyed(context)) return;
        GlideApp.with(context).load(url)
                .placeholder(R.mipmap.deflautback)
                .error(R.mipmap.deflautback)
                .into(imageView);
    }

    /**
     * The placeholder shows while loading, error when the load fails and fallback when url is
     * null.
     */
    public static void setImagView(ImageView imageView, String url, Activity activity, int placeholder, int error, int fallback) {
        if (isDestroyed(activity)) return;
        GlideApp.with(activity).load(url)
                .placeholder(placeholder)
                .error(error)
                .fallback(fallback)
                .into(imageView);
    }

    /**
     * An avatar, with the default user icon while loading and on failure.
     */
    public static void setHeadImagView(ImageView imageView, String url, Context context) {
        if (isDestroyed(context)) return;
        GlideApp.with(context).load(url)
                .placeholder(R.mipmap.user_icon)
                .error(R.mipmap.user_icon)
                .into(imageView);
    }

    /**
     * A blurred picture, for photos a non-VIP user may not see.
     */
    public static void setBlurImageView(ImageView imageView, String url, Context context) {
        if (isDestroyed(context)) return;
        GlideApp.with(context).load(url)
                .placeholder(R.mipmap.deflautback)
                .error(R.mipmap.deflautback)
                .transform(new BlurTransformation(context.getApplicationContext()))
                .into(imageView);
    }

    /**
     * A card photo already in Glide's cache: it is shown at once, so no placeholder flashes in
     * between.
     */
    public static void setSparkImageView(ImageView imageView, String url, Context context) {
        if (isDestroyed(context)) return;
        GlideApp.with(context).load(url).into(imageView);
    }

    private static boolean isDestroyed(Context context) {
        return context == null || context instanceof Activity && ((Activity) context).isDestroyed();
    }

    /**
     * Blurs with BlurUtils after scaling to a quarter per side, as BlurRoundedBitmapDisplayer
     * does, which makes the blur cheaper and wider.
     */
    private static class BlurTransformation extends BitmapTransformation {
        private static final String ID = "com.alvalio.hookup.dating.trans.Utils.GlideUtils.BlurTransformation";
        private static final byte[] ID_BYTES = ID.getBytes(StandardCharsets.UTF_8);

        private final Context context;

        BlurTransformation(Context context) {
            this.context = context;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(toTransform,
                    Math.max(1, toTransform.getWidth() / 4), Math.max(1, toTransform.getHeight() / 4), false);
            return BlurUtils.blurBitmap(context, scaledBitmap, 25.0F);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(ID_BYTES);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof BlurTransformation;
        }

        @Override
        public int hashCode() {
            return ID.hashCode();
        }
    }
}
