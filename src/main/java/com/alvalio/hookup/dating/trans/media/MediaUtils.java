package com.alvalio.hookup.dating.trans.media;

import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.Constants;

public class MediaUtils {

    public static final int AVATAR = 1;
    public static final int MOMENT = 2;
    public static final int ALBUM = 3;
    public static final int PRIVATE = 4;
    public static final int VERIFICATION = 6;
    public static final int VOICE_INTRO = 7;//个人语音介绍
    public static final int IM_PHOTO = 8;
    public static final int IM_VOICE = 9;
    public static final String AVATAR_PREFIX = "/userimg/";
    public static final String MOMENT_PREFIX = "/moment/";
    public static final String IM_PREFIX = "/im/";
    public static final String AUDIO_PREFIX = "/voice/";
    public static final String JPG_SUFFIX = ".jpg";
    public static final String AUDIO_SUFFIX = ".amr";
    public static final String THUMB_SUFFIX = "_s.jpg";
    public static final String VOICE_FILE = "voice";
    public static final String PHOTO_FILE = "avatar_file";
    public static final String UPLOAD_IMAGE_FILE = "upload_photo.jpg";
    public static final String CROP_IMAGE_FILE = "crop_image.jpg";
    public static final String VERIFY_IMAGE_FILE = "verify_photo.jpg";

    public static String getMediaUrl(String data, int mediaType, String uid) {
        return getMediaUrl(data, mediaType, uid, false);
    }

    /**
     * Example: data "abc", AVATAR, uid "42" and thumb true give Constants.IMAGE_SERVER_URL +
     * "42/userimg/abc_s.jpg". The voice types ignore thumb and always end in .amr.
     */
    public static String getMediaUrl(String data, int mediaType, String uid, boolean thumb) {
        if (!Common.empty(data) && (data.startsWith("http://") || data.startsWith("file://"))) {
            return data;
        }

        switch (mediaType) {
            case AVATAR:
                return getBaseImageServerUrl() + uid + AVATAR_PREFIX + data + (thumb ? THUMB_SUFFIX : JPG_SUFFIX);
            case MOMENT:
                return getBaseImageServerUrl() + uid + MOMENT_PREFIX + data + (thumb ? THUMB_SUFFIX : JPG_SUFFIX);
            case VOICE_INTRO:
                return getBaseImageServerUrl() + uid + AUDIO_PREFIX + data + AUDIO_SUFFIX;
            case IM_PHOTO:
                return getBaseImageServerUrl() + uid + IM_PREFIX + data + (thumb ? THUMB_SUFFIX : JPG_SUFFIX);
            case IM_VOICE:
                return getBaseImageServerUrl() + uid + IM_PREFIX + data + AUDIO_SUFFIX;
        }

        // ALBUM, PRIVATE, VERIFICATION and any unknown code fall through to an empty string rather
        // than an exception.
        return "";
    }

    // 图片服务器存储图片
    private static String getBaseImageServerUrl() {
        return Constants.IMAGE_SERVER_URL;
    }
}
