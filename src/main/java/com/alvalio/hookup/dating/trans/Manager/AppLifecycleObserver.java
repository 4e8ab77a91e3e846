package com.alvalio.hookup.dating.trans.Manager;

import androidx.lifecycle.DefaultLifecycleObserver;

/**
 * Observer of the whole process's lifecycle, added by MyApp to ProcessLifecycleOwner. The app
 * takes no action when it moves between foreground and background, so every callback keeps the
 * interface's empty default.
 */
public class AppLifecycleObserver implements DefaultLifecycleObserver {
}
