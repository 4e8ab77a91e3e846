package com.alvalio.hookup.dating.trans.Utils;

import android.app.Activity;
import android.view.Window;

import androidx.core.view.WindowCompat;

/**
 * Sets the colour of the status-bar icons to suit the screen behind them.
 */
public class StatusBarUtil {

    /**
     * Dark icons, for the light screens.
     */
    public static void setDarkMode(Activity activity) {
        Window window = activity.getWindow();
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(true);
    }

    /**
     * Light icons, for the dark photo viewer.
     */
    public static void setLightMode(Activity activity) {
        Window window = activity.getWindow();
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(false);
    }
}
