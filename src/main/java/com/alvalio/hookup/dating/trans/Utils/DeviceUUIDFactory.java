package com.alvalio.hookup.dating.trans.Utils;

import android.content.Context;

import com.alvalio.hookup.dating.trans.Entity.Profile;

import java.util.UUID;

/**
 * Makes the device UUID that NetworkService sends as the X-De header. It is stored under "d_uuid"
 * the first time and kept from then on; ClearPreference empties it at logout, and the next start
 * makes a new one.
 */
public class DeviceUUIDFactory {

    public DeviceUUIDFactory(Context context) {
        if (Common.empty(PreferenceUtil.getSharedPreference(Profile.UUID))) {
            PreferenceUtil.putSharedPreference(Profile.UUID, UUID.randomUUID().toString());
        }
    }
}
