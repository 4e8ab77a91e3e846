/*
 * An image-loader displayer that blurs each bitmap before drawing it with rounded corners. The
 * bitmap is shrunk to a quarter of its width and height, then blurred by BlurUtils with the set
 * radius, then handed to the rounded displayer.
 */
package com.alvalio.hookup.dating.trans.CustomView;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.alvalio.hookup.dating.trans.Utils.BlurUtils;

/**
 * 圆形模糊图片
 */
public class BlurRoundedBitmapDisplayer extends RoundedBitmapDisplayer {
    /**
     * Blur radius, 25 unless the second constructor sets it.
     */
    private int radius = 25;
    private Context context;

    public BlurRoundedBitmapDisplayer(Context context, int cornerRadiusPixels) {
        super(cornerRadiusPixels);
        this.context = context;
    }

    public BlurRoundedBitmapDisplayer(int cornerRadiusPixels, int radius) {
        super(cornerRadiusPixels);
        this.radius = radius;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // For a 400x400 source this blurs a 100x100 copy, which is cheaper to blur and softens the
        // image further when it is scaled back up.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4, false);
        Bitmap blurredBitmap = BlurUtils.blurBitmap(context, scaledBitmap, (float) radius);
        super.display(blurredBitmap, imageAware, loadedFrom);
    }
}
