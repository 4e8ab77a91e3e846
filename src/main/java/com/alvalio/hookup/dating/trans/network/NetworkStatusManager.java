package com.alvalio.hookup.dating.trans.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import com.alvalio.hookup.dating.trans.MyApp;

/**
 * Watches the default network and tells the listener when it comes and goes, keeping
 * MyApp.networkCon in step. The listener is called on the main thread.
 */
public class NetworkStatusManager {

    public interface NetworkStatusListener {
        void onNetworkConnect();

        void onNetworkDisconnect();
    }

    private static NetworkStatusManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NetworkStatusListener listener;

    /**
     * The system reports the current default network, if any, right after registration, so a
     * connected start-up also reaches onNetworkConnect.
     */
    private NetworkStatusManager(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyApp.networkCon = true;
                        if (listener != null) {
                            listener.onNetworkConnect();
                        }
                    }
                });
            }

            /**
             * Called only when the default network is gone with no other to take its place.
             */
            @Override
            public void onLost(Network network) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyApp.networkCon = false;
                        if (listener != null) {
                            listener.onNetworkDisconnect();
                        }
                    }
                });
            }
        });
    }

    /**
     * Registers the network callback once; later calls do nothing.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new NetworkStatusManager(context);
        }
    }

    /**
     * Null until init has run.
     */
    public static NetworkStatusManager getInstance() {
        return instance;
    }

    public void setNetworkStatusListener(NetworkStatusListener listener) {
        this.listener = listener;
    }
}
