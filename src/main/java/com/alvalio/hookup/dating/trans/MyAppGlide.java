/*
 * Sets Glide's disk cache to a directory named image_disk_cache under the app's internal cache,
 * limited to 150 * 1024 * 1024 = 157,286,400 bytes.
 */
package com.alvalio.hookup.dating.trans;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyAppGlide extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "image_disk_cache", (int) (150 * 1024 * 1024)));
    }
}
