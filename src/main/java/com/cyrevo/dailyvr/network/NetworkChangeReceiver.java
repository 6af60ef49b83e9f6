/*
 * Forwards Wi-Fi state, Wi-Fi network and general connectivity broadcasts to a single callback.
 * Every branch, unknown actions included, calls onNetworkChanged in the same way; the action only
 * decides which comment path is taken. With the no-arg constructor the callback is null, so
 * broadcasts are only logged.
 */
package com.cyrevo.dailyvr.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public static final String TAG = NetworkChangeReceiver.class.getSimpleName();

    public interface Callback {
        public void onNetworkChanged();
    }

    /**
     * Null unless set through the one-argument constructor, so each branch checks it before
     * calling.
     */
    Callback callback;

    public NetworkChangeReceiver() {
        Log.d(TAG, "NetworkChangeReceiver: ");
    }

    public NetworkChangeReceiver(Callback callback) {
        this.callback = callback;
        Log.d(TAG, "NetworkChangeReceiver: callback=" + callback);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: action=" + intent.getAction());

        String action = intent.getAction();

        // Which actions arrive depends on how the receiver is registered; the outcome is the same
        // callback whatever the action.
        if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)){
            // wifi turned on or off
            if (callback != null)
                callback.onNetworkChanged();
        }else if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)){
            // wifi network connection state changed
            if (callback != null)
                callback.onNetworkChanged();
        }else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
            // general connectivity changed
            if (callback != null)
                callback.onNetworkChanged();
        }else{
            // unhandle
            if (callback != null)
                callback.onNetworkChanged();
            Log.d(TAG, "onReceive: unhandle event");
        }
    }
}
