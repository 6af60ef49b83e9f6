/*
 * Shows the WiFi step and waits for a connection. While resumed, it registers a
 * NetworkChangeReceiver for WiFi network state changes, which calls back onNetworkChanged; that
 * method advances the host PreCheckActivity once WiFi is on and connected. Enable opens the system
 * WiFi settings, and the receiver registered again on return picks up the new state. Skip advances
 * at once without WiFi. onResume and onPause must stay paired, because onPause unregisters the
 * receiver and nulls the field.
 */
package com.cyrevo.dailyvr.ui.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyrevo.dailyvr.R;
import com.cyrevo.dailyvr.network.NetworkChangeReceiver;
import com.cyrevo.dailyvr.network.NetworkUtils;
import com.cyrevo.dailyvr.ui.activity.PreCheckActivity;

public class AskWifiFragment extends Fragment implements NetworkChangeReceiver.Callback {
    private static final String TAG = AskWifiFragment.class.getSimpleName();
    /**
     * One receiver per instance. onPause clears it, and the next onResume creates a new one.
     */
    private NetworkChangeReceiver mNetworkChangeReceiver;

    private Button mBtnEnable;
    private Button mBtnSkip;


    @Override
    public void onNetworkChanged() {
        // Any network state broadcast lands here, so the connection is checked again rather than
        // taken from the event; if WiFi is still not connected, the screen stays.
        Log.d(TAG, "updateStatus: ");
        if (NetworkUtils.isWifiOnAndConnected()) {
            ((PreCheckActivity) getActivity()).checkRedirectProcess();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "[onCreate] in");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView] in");
        View view = inflater.inflate(R.layout.fragment_ask_wifi, container, false);
        mBtnSkip = (Button) view.findViewById(R.id.btn_skip);
        mBtnEnable = (Button) view.findViewById(R.id.btn_enalbe);

        mBtnEnable.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "[onCreateView]mBtnEnable click : go to wifi settings");

                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

            }
        });

        mBtnSkip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // checkRedirectProcess never looks at WiFi, so this moves on to the notification
                // or permission step even while disconnected.
                Log.d(TAG, "[onCreateView]mBtnSkip click : ");
                ((PreCheckActivity) getActivity()).checkRedirectProcess();

            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "[onDestroy] in");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "[onPause] in");
        // Pairs with the registration in onResume. Without it, broadcasts would keep reaching this
        // fragment while it is paused.
        getActivity().unregisterReceiver(mNetworkChangeReceiver);
        mNetworkChangeReceiver = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "[onResume] in");
        // monitor the status of Network
        if (mNetworkChangeReceiver == null) {
            mNetworkChangeReceiver = new NetworkChangeReceiver(this);
        }

        // Registration happens on every resume, including the return from WiFi settings, so a
        // connection made there is reported to onNetworkChanged.
        getActivity().registerReceiver(mNetworkChangeReceiver,
                new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }
}
