package com.alvalio.hookup.dating.trans.CustomView;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 圆角图片, cut to the view's proportions from the middle of the bitmap (BlurRoundedBitmapDisplayer
 * without the blur).
 */
public class CenterCropRoundedBitmapDisplayer extends RoundedBitmapDisplayer {

    public CenterCropRoundedBitmapDisplayer(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        int viewWidth = imageAware.getWidth();
        int viewHeight = imageAware.getHeight();
        Bitmap cropped = bitmap;
        // An unmeasured view (0 or less) keeps the whole bitmap.
        if (viewWidth > 0 && viewHeight > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Keep the largest middle part with the view's width:height ratio, e.g. a 400x200
            // bitmap for a square view gives its middle 200x200.
            if (width * viewHeight > height * viewWidth) {
                int cropWidth = Math.max(1, height * viewWidth / viewHeight);
                cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, 0, cropWidth, height);
            } else if (width * viewHeight < height * viewWidth) {
                int cropHeight = Math.max(1, width * viewHeight / viewWidth);
                cropped = Bitmap.createBitmap(bitmap, 0, (height - cropHeight) / 2, width, cropHeight);
            }
        }
        super.display(cropped, imageAware, loadedFrom);
    }
}
