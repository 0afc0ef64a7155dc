/*
 * Registers one shared static callback with ConnectivityManager. Each time a network becomes
 * available, the callback posts a BooksUpdatedEvent, which BackendEventHandler.onNetworkAvailable
 * handles. unregisterCallback removes that same instance.
 */
package com.fenteria.backend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.RequiresApi;

import events.BooksUpdatedEvent;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("NewApi")
public class NetworkMonitor {
    private static final String TAG = "d";

    /**
     * Callbacks run on a ConnectivityManager thread, and EventBus delivers default-mode
     * subscribers on the posting thread.
     */
    static ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onAvailable(Network network) {
            EventBus.getDefault().post(new BooksUpdatedEvent());
        }

        @Override
        public void onLost(Network network) {

        }
    };

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void registerCallback(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // From Android N on, only the default network is watched. Older versions listen for any
        // network with internet capability, so onAvailable can fire once per matching network.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } else {
            connectivityManager.registerNetworkCallback(
                    new NetworkRequest.Builder()
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), networkCallback);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void unregisterCallback(Context context) {
        ConnectivityManager connectivityManager = null;
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // ConnectivityManager throws IllegalArgumentException for a callback that is not
            // registered. Catching it keeps a call without a prior registerCallback quiet.
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (IllegalArgumentException ex) {
            // ignored
        }
    }

}
