package com.alvalio.hookup.dating.trans.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

/**
 * Where the app keeps its working files, and the local addresses Universal Image Loader opens.
 */
public class FileUtils {

    /**
     * A file in the app's cache directory, for short-lived files such as the voice recording.
     */
    public static File getFile(String name, Context context) {
        return new File(context.getCacheDir(), name);
    }

    /**
     * A file in the app's private files directory.
     */
    public static File getLocalFile(String name, Context context) {
        return new File(context.getFilesDir(), name);
    }

    /**
     * A local path as the file:// address ImageLoader loads.
     */
    public static String getFilePath(String localPath) {
        return ImageDownloader.Scheme.FILE.wrap(localPath);
    }

    /**
     * The address ImageLoader needs for a picked image: a file (or bare path) Uri becomes its
     * file:// address, and a content:// Uri is kept, since ImageLoader opens it through the
     * content resolver.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return getFilePath(uri.getPath());
        }
        return uri.toString();
    }
}
