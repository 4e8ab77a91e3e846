package com.alvalio.hookup.dating.trans.Utils;

import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;

import com.alvalio.hookup.dating.trans.MyApp;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A stable device id: the Widevine DRM device-unique id in hex. Devices without Widevine (and
 * test runners, where MediaDrm has no native part) get an id derived from ANDROID_ID and the build
 * fingerprint instead, which is just as stable for the install. The id is worked out once per
 * process.
 */
public class MDrm {

    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    private static String drmId;

    public static synchronized String getDrmId() {
        if (drmId == null) {
            drmId = getWidevineId();
            if (Common.empty(drmId)) {
                String androidId = Settings.Secure.getString(MyApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                drmId = UUID.nameUUIDFromBytes((androidId + Build.FINGERPRINT).getBytes(StandardCharsets.UTF_8))
                        .toString().replace("-", "");
            }
        }
        return drmId;
    }

    /**
     * Null when MediaDrm is unavailable or has no id to give.
     */
    private static String getWidevineId() {
        try {
            MediaDrm mediaDrm = new MediaDrm(WIDEVINE_UUID);
            try {
                byte[] id = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
                if (id == null) {
                    return null;
                }
                StringBuilder hex = new StringBuilder(id.length * 2);
                for (byte b : id) {
                    hex.append(String.format("%02x", b & 0xff));
                }
                return hex.toString();
            } finally {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mediaDrm.close();
                } else {
                    mediaDrm.release();
                }
            }
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}
