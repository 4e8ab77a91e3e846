package com.alvalio.hookup.dating.trans.media;

import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.Constants;

public class PhotoUtils {

    public static final int AVATAR = 1;
    public static final int ALBUM = 2;
    public static final int VERIFICATION = 3;
    public static final int IM = 4;
    public static final int AUDIO = 5;
    public static final int MOMENT = 6;
    public static final String AVATAR_PREFIX = "/";
    public static final String AVATAR_PREFIX_USER_IMG = "/userimg/";
    public static final String AVATAR_PREFIX_AUDIO = "/audio/";
    public static final String IM_PREFIX = "/im/";
    public static final String MOMENT_PREFIX = "/moments/";
    public static final String JPG_SUFFIX = ".jpg";
    public static final String THUMB_SUFFIX = "_s.jpg";
    public static final String AUDIO_SUFFIX = ".amr";
    public static final String IMAGE_SERVER_URL = Constants.IMAGE_SERVER_URL;
    public static final String IMAGE_SERVER_URL_TEST = "https://cdn.example/Tupload/";

    public static String getImageUrl(String data, int photoType, String uid, boolean thumb) {
        if (!Common.empty(data) && (data.startsWith("http://") || data.startsWith("file://"))) {
            return data;
        }

        int id = 0;
        if (!Common.empty(uid)) {
            // A non-empty uid must be numeric, because Integer.parseInt throws
            // NumberFormatException otherwise. An empty uid leaves id at 0, which takes the plain
            // avatar path.
            id = Integer.parseInt(uid);
        }
        switch (photoType) {
            case AVATAR:
                // Only ids 1000 to 1099 keep avatars under /userimg/. For example, uid "1050"
                // gives .../1050/userimg/abc.jpg, while "2000" gives .../2000/abc.jpg.
                if (id >= 1000 && id < 1100) {
                    return IMAGE_SERVER_URL + uid + AVATAR_PREFIX_USER_IMG + data + (thumb ? THUMB_SUFFIX : JPG_SUFFIX);
                } else {
                    return IMAGE_SERVER_URL + uid + AVATAR_PREFIX + data + (thumb ? THUMB_SUFFIX : JPG_SUFFIX);
                }
            case IM:
                return IMAGE_SERVER_URL + uid + AVATAR_PREFIX + data + (thumb ? THUMB_SUFFIX : JPG_SUFFIX);
            case AUDIO:
                return IMAGE_SERVER_URL + uid + AVATAR_PREFIX + data + AUDIO_SUFFIX;
            case MOMENT:
                return IMAGE_SERVER_URL + uid + MOMENT_PREFIX + data + (thumb ? THUMB_SUFFIX : JPG_SUFFIX);
        }
        // ALBUM, VERIFICATION and unknown codes reach this empty result.
        return "";
    }

    public static String getImageUrl(String data, int photoType, String uid) {
        return getImageUrl(data, photoType, uid, false);
    }

    public static String getBigImageUrl(String data, int photoType, String uid) {
        // Passes thumb = true, so the image types end in _s.jpg.
        return getImageUrl(data, photoType, uid, true);
    }

    /**
     * 从AvatarUrl中获取id
     *
     * @param url
     * @return
     */
    public static String getPhotoIdFromURL(String url) {
        if (url.lastIndexOf("/") > 0 && url.endsWith(".jpg"))
            url = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".jpg"));
        return url;
    }

    /**
     * 是否本地图片
     *
     * @param photo
     * @return
     */
    public static boolean isLocal(String photo) {
        if (Common.empty(photo))
            return false;

        if (photo.startsWith("file://"))
            return true;

        return false;
    }
}
