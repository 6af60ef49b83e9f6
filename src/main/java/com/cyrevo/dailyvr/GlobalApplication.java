/*
 * Starts the app's shared services when the process starts. onCreate first stores this object as
 * the static instance that getInstance returns; code such as NetworkUtils and VersionInfo reads
 * the application through it, so getInstance is null until then. It then sets up the preferences,
 * loads the notifiable app list, builds the WebSocket connection manager and registers a receiver
 * for Wi-Fi network state changes.
 */
package com.cyrevo.dailyvr;

import android.app.Application;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.cyrevo.dailyvr.connection.WebSocketConnectionManager;
import com.cyrevo.dailyvr.network.GlobalNetworkChangeReceiver;
import com.cyrevo.dailyvr.notify.NotifyAppManager;
import com.cyrevo.dailyvr.prefs.PrefsHelper;

/**
 * Application entry: preferences, the notifiable app list, the WebSocket receiver and the
 * app-wide Wi-Fi receiver.
 */
public class GlobalApplication extends Application {
    private static final String TAG = GlobalApplication.class.getSimpleName();
    private static final String PREFS_NAME = "dailyvr_prefs";

    private static GlobalApplication mInstance;

    public static GlobalApplication getInstance() {
        return mInstance;
    }

    public static String getPrefsName() {
        return PREFS_NAME;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
        // Set before the setup calls below, so any of them that reads getInstance gets this object
        // and not null.
        mInstance = this;

        PrefsHelper.initPrefs();
        NotifyAppManager.getInstance();
        // The constructor creates and registers the WebSocketMessageReceiver.
        new WebSocketConnectionManager();

        // Registered on the application itself rather than on an activity, so Wi-Fi state changes
        // reach the receiver while no screen is open.
        registerReceiver(new GlobalNetworkChangeReceiver(),
                new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }
}
