package com.alvalio.hookup.dating.trans.Utils;

import android.os.Build;

import java.util.Locale;

/**
 * Describes the device for the User-Agent header.
 */
public class DeviceInfo {

    /**
     * Manufacturer and model, e.g. "Google Pixel 7"; the model alone when it already starts with
     * the manufacturer's name.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return model;
        }
        return manufacturer + " " + model;
    }
}
