/*
 * Blurs a bitmap in place with RenderScript's intrinsic blur and returns that same bitmap object.
 */
package com.alvalio.hookup.dating.trans.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurUtils {
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        // Only radii in (0, 25] pass, the range ScriptIntrinsicBlur accepts; 0 or 30, for example,
        // throw here.
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Blur radius must be between 0 and 25");
        }
        final RenderScript rsContext = RenderScript.create(context);
        final Allocation input = Allocation.createFromBitmap(rsContext, bitmap);
        final Allocation output = Allocation.createTyped(rsContext, input.getType());
        try {
            final ScriptIntrinsicBlur script
                    = ScriptIntrinsicBlur.create(rsContext, Element.U8_4(rsContext));
            script.setInput(input);
            script.setRadius(radius);
            script.forEach(output);
            // Writes the result back over the caller's pixels.
            output.copyTo(bitmap);
        } finally {
            // Runs even if the script throws, so the allocations and the context are always
            // released.
            input.destroy();
            output.destroy();
            rsContext.destroy();
        }
        return bitmap;
    }
}
