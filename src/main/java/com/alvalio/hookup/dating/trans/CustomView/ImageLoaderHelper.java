/*
 * Configures the Universal Image Loader singleton and offers shortcuts that load an image into an
 * ImageView with a placeholder and an optional shape. init sets the memory and disk caches, thread
 * pool and default options. Every show method then calls displayImage on that singleton; all but
 * showMomentImage build their options through getDisplayOptions. Uri inputs are first turned into
 * a file path. clearCache empties both caches.
 */
package com.alvalio.hookup.dating.trans.CustomView;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class ImageLoaderHelper {

    // 图片磁盘缓存的最大容量
    private static final int MAX_DISK_CACHE_SIZE = 100 * 1024 * 1024;
    private static final String IMAGE_PIPELINE_CACHE_DIR = "image_cache";

    /**
     * Read once at class load; the memory cache takes a quarter of it, so a 256 MB heap gives a 64
     * MB cache.
     */
    private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
    private static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;

    /**
     * Must run before any show method, since they all use the singleton configured here.
     */
    public static void init(Context context) {

        // These defaults apply only to displayImage calls that pass no options; every method in
        // this class passes its own.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false) //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) //设置下载的图片是否缓存在磁盘中
                .considerExifParams(false)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new FadeInBitmapDisplayer(300, true, false, false))  //渐入动画时间，仅对网络加载的图片显示
                .bitmapConfig(Bitmap.Config.RGB_565)    //设置图片的解码类型
                .build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.threadPriority(Thread.NORM_PRIORITY-2); //设置当前线程的优先级
        builder.threadPoolSize(5);  //加载图片的线程池的大小
        builder.denyCacheImageMultipleSizesInMemory();  //当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个
        builder.memoryCache(new LruMemoryCache(MAX_MEMORY_CACHE_SIZE));      //设置缓存器
        builder.memoryCacheSize(MAX_MEMORY_CACHE_SIZE); // 内存缓存的最大值
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator()); //缓存文件名使用URI的MD5
        builder.diskCacheSize(MAX_DISK_CACHE_SIZE); // 100M 磁盘图片的缓存最大值
        // Images live in an "image_cache" folder inside the app's internal cache directory; mkdir
        // creates only that last level, because the cache directory itself is supplied by the
        // system.
        File externalCacheDir = context.getApplicationContext().getCacheDir();
        File appCacheDir = new File(externalCacheDir, IMAGE_PIPELINE_CACHE_DIR);
        if (!appCacheDir.exists()) {
            appCacheDir.mkdir();
        }
        // If the custom disk cache cannot be opened, the error is logged and the builder keeps its
        // own disk cache, sized and named by the settings above.
        try {
            builder.diskCache(new LruDiskCache(appCacheDir, new Md5FileNameGenerator(), MAX_DISK_CACHE_SIZE));   //自定义缓存路径
        } catch (IOException e) {
            L.e(e);
        }
        builder.tasksProcessingOrder(QueueProcessingType.FIFO); //先进先出
        builder.defaultDisplayImageOptions(options); //设置默认图片配置options
        ImageLoader.getInstance().init(builder.build());
        L.disableLogging();
    }

    public static void showImage(Context ctx, String url, final ImageView img, int emptyImageId, boolean noCache) {
        // With noCache true, neither memory nor disk cache is used for this load; emptyImageId
        // shows while loading, for an empty URL and on failure.
        ImageLoader.getInstance().displayImage(url, img, getDisplayOptions(null,emptyImageId,noCache));
    }

    public static void showRoundCornerImage(Context ctx, Uri uri, final ImageView img, int imageRadius, int emptyImageId, boolean noCache) {
        ImageLoader.getInstance().displayImage(FileUtils.getRealFilePath(ctx,uri), img, getDisplayOptions(new CenterCropRoundedBitmapDisplayer(imageRadius), emptyImageId,noCache));
    }

    public static void showRoundCornerImage(Context ctx, String url, final ImageView img, int imageRadius, int emptyImageId, boolean noCache) {
        ImageLoader.getInstance().displayImage(url, img, getDisplayOptions(new CenterCropRoundedBitmapDisplayer(imageRadius), emptyImageId,noCache));
    }

    public static void showBlurRoundCornerImage(Context ctx, String url, final ImageView img, int imageRadius, int emptyImageId, boolean noCache) {
        ImageLoader.getInstance().displayImage(url, img, getDisplayOptions(new BlurRoundedBitmapDisplayer(ctx,imageRadius), emptyImageId,noCache));
    }

    public static void showCircleImage(Context ctx, Uri uri,final ImageView img,int emptyImageId){
        ImageLoader.getInstance().displayImage(FileUtils.getRealFilePath(ctx,uri),img,getDisplayOptions(new CircleBitmapDisplayer(),emptyImageId,false));
    }

    public static void showCircleImage(Context ctx, String url,final ImageView img,int emptyImageId){
        ImageLoader.getInstance().displayImage(url,img,getDisplayOptions(new CircleBitmapDisplayer(),emptyImageId,false));
    }

    public static void showCircleImage(Context ctx, String url,final ImageView img,int emptyImageId,boolean noCache){
        ImageLoader.getInstance().displayImage(url,img,getDisplayOptions(new CircleBitmapDisplayer(),emptyImageId,noCache));
    }

    public static void showCircleDrawableResource(int resId, ImageView img){
        ImageLoader.getInstance().displayImage("drawable://"+resId,img,getDisplayOptions(new CircleBitmapDisplayer(),0,false));
    }

    public static void showMomentImage(String url, final ImageView img,  ImageLoadingListener listener) {

        // Fixed options: empty_image for every placeholder, both caches on, a 500 ms fade-in and
        // RGB_565; the listener gets the loader's callbacks for this load.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty_image)
                .showImageForEmptyUri(R.drawable.empty_image)
                .showImageOnFail(R.drawable.empty_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(500))
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().displayImage(url, img, options, listener);
    }


    /**
     * 获取默认的options
     */
    public static DisplayImageOptions getDisplayOptions(BitmapDisplayer bitmapDisplayer, int emptyImageId, boolean noCache) {

        // noCache turns off both caches together; ARGB_8888, ImageScaleType.EXACTLY and EXIF
        // orientation apply to every helper call that uses these options, unlike the defaults set
        // in init.
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                .showImageOnLoading(emptyImageId)
                .showImageForEmptyUri(emptyImageId)
                .showImageOnFail(emptyImageId)
                .cacheInMemory(!noCache)
                .cacheOnDisk(!noCache)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)  //图片质量设置
                .imageScaleType(ImageScaleType.EXACTLY);

        // A null displayer leaves the loader's default displayer in place, which is what showImage
        // relies on.
        if(bitmapDisplayer != null){
            options.displayer(bitmapDisplayer);
        }

        return options.build();
    }

    /**
     * 清除缓存
     */
    public static void clearCache(){
        // Empties the memory cache, then deletes the disk cache files, so later loads fetch images
        // again.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }
}
