/*
 * Tries to reconnect the WebSocket automatically when Wi-Fi comes up. On a Wi-Fi network-state
 * broadcast with no socket connected or connecting, onReceive loads saved connection records for
 * the current SSID and BSSID and, if any exist, subscribes to the EventBus and starts a LAN port
 * scan. onEvent waits for the scan's done event, unsubscribes and runs a retry loop that calls
 * connectToHost. connectToHost connects to the first saved record whose host the scan saw.
 * connInfoList and the retry count are fields shared across these steps.
 */
package com.cyrevo.dailyvr.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.cyrevo.dailyvr.GlobalApplication;
import com.cyrevo.dailyvr.connection.ConnectionConstant;
import com.cyrevo.dailyvr.connection.WebSocketConnectionManager;
import com.cyrevo.dailyvr.database.ConnInfoDao;
import com.cyrevo.dailyvr.connectionrecord.ConnectionRecord;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GlobalNetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = GlobalNetworkChangeReceiver.class.getSimpleName();

    /**
     * Set in onReceive before a scan starts and read later by onEvent and connectToHost, so a
     * second qualifying broadcast during a scan replaces the list that the pending attempt will
     * use.
     */
    private List<ConnectionRecord> connInfoList;

    public GlobalNetworkChangeReceiver() {
        Log.d(TAG, "GlobalNetworkChangeReceiver: ");
    }

    /**
     * Counts passes of the retry loop in onEvent. It is forced to the max to end the loop early
     * and reset to 0 afterwards, so the next scan starts from zero.
     */
    private int mAutoConnectionRetryCount = 0;

    /**
     * Tries the saved record at index and, on a miss, recurses with index + 1, so recursion depth
     * is at most the record count. Example: records A, B, C with only C seen by the scan: A and B
     * miss and recurse, and C is connected. The walk stops when index passes the end, when Wi-Fi
     * is down or a socket is connected or connecting, or when connect returns true.
     */
    private void connectToHost(int index, List<DeviceItem> deviceItems) {
        boolean hasExist = false;

        Log.d(TAG, "doWebSocketConnect: in");
        try {
            if (index < connInfoList.size()) {
                if (NetworkUtils.isWifiOnAndConnected()
                        && !WebSocketConnectionManager.isConnected()
                        && !WebSocketConnectionManager.isConnecting())
                {
                    Log.d(TAG, "doWebSocketConnect: index = " + index);
                    Log.d(TAG, "doWebSocketConnect: connInfoList.get(index).getHost() = " + connInfoList.get(index).getHost());
                    for (int i = 0; i < deviceItems.size(); i++) {
                        // The saved host must equal the scanned hostname string, which is the
                        // canonical host name and falls back to the dotted address when reverse
                        // lookup finds no name.
                        if (connInfoList.get(index).getHost().equals(deviceItems.get(i).getHostname())) {
                            hasExist = true;
                            break;
                        }
                    }
                    if (hasExist) {
                        String uri = "wss://" + connInfoList.get(index).getHost() + ":"
                                + connInfoList.get(index).getPort();

                        Log.d(TAG, "doWebSocketConnect: try to connect to (" + uri + ")");
                        // Checked again right before connecting, because the state can change
                        // after the first check.
                        if (NetworkUtils.isWifiOnAndConnected() &&
                                !WebSocketConnectionManager.isConnected() &&
                                !WebSocketConnectionManager.isConnecting()) {
                            boolean isSuccess = WebSocketConnectionManager.connect(uri);
                            Log.d(TAG, "doWebSocketConnect: connect to (" + uri + "), result = " + isSuccess);
                            if (!isSuccess) {
                                Log.d(TAG, "doWebSocketConnect: connect failed, try next host");
                                connectToHost(++index, deviceItems);
                            }
                        }

                    } else {
                        Log.d(TAG, "doWebSocketConnect: not exist, try next host");
                        connectToHost(++index, deviceItems);
                    }
                }
            }
        } catch (Exception e){
            Log.d(TAG, "doWebSocketConnect: ex = " + e);
            connectToHost(++index, deviceItems);
        }
    }

    /**
     * Called by the EventBus for every posted scan event. The not-done event posted when a scan
     * starts is ignored. On the done event it unsubscribes first, so later scans do not trigger it
     * again. It then runs the retry loop on its own thread, because the event arrives on the
     * thread that posted it and the loop sleeps.
     */
    public void onEvent(LanNetworkScanEvent event){
        Log.d(TAG, "onEvent: event=" + event);
        if (event.isScanningDone()) {
            EventBus.getDefault().unregister(this);
            final List<DeviceItem> deviceItems = event.getItems();

            Log.d(TAG, "onEvent: connInfoList.size()=" + connInfoList.size());
            Log.d(TAG, "onEvent: deviceItems.size()=" + deviceItems.size());

            if (connInfoList != null && connInfoList.size() > 0 &&
                    deviceItems != null && deviceItems.size() > 0) {

                Thread webConnectThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Log.d(TAG, "onEvent: mAutoConnectionRetryCount = " + mAutoConnectionRetryCount);
                            // Each pass walks the records from the first one, then waits one
                            // second. Once Wi-Fi is down or a socket is connected or connecting,
                            // the count is set to the max so the loop exits on the next check.
                            // Example: if the max were 3 and no host answered, three passes would
                            // run about a second apart.
                            while (mAutoConnectionRetryCount < ConnectionConstant.AUTO_CONNECTION_RETRY_MAX_COUNT) {
                                if (NetworkUtils.isWifiOnAndConnected() &&
                                        !WebSocketConnectionManager.isConnected() &&
                                        !WebSocketConnectionManager.isConnecting()) {
                                    connectToHost(0, deviceItems);
                                    mAutoConnectionRetryCount++;
                                    Thread.sleep(1000);
                                } else {
                                    mAutoConnectionRetryCount = ConnectionConstant.AUTO_CONNECTION_RETRY_MAX_COUNT;
                                }
                            }
                            Log.d(TAG, "onEvent: reset mAutoConnectionRetryCount");
                            mAutoConnectionRetryCount = 0;
                        } catch (Exception e) {
                            Log.w(TAG, "doWebSocketConnect: e = " + e);
                        }
                    }
                };
                webConnectThread.start();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: action=" + intent.getAction());

        String action = intent.getAction();

        if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)){
            if(null == intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO)){
                Log.d(TAG, "onReceive: EXTRA_WIFI_INFO is null");
            }else{
                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                Log.d(TAG, "---------------- Wifi Info ----------------");
                Log.d(TAG, "onReceive: wifiInfo.getSSID = " + NetworkUtils.getWifiSsid());
                Log.d(TAG, "onReceive: wifiInfo.getBSSID = " + wifiInfo.getBSSID());
                Log.d(TAG, "onReceive: wifiInfo.getSupplicantState = " + wifiInfo.getSupplicantState());
                Log.d(TAG, "onReceive: Wifi isOn = " + NetworkUtils.isWifiOn());
                Log.d(TAG, "onReceive: WifiOnAndConnected = " + NetworkUtils.isWifiOnAndConnected());
            }

            // A scan starts only when the broadcast carries Wi-Fi info, Wi-Fi is connected and no
            // socket is connected or connecting.
            if (null != intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO)
                    && NetworkUtils.isWifiOnAndConnected()
                    && !WebSocketConnectionManager.isConnected()
                    && !WebSocketConnectionManager.isConnecting()) {

                WifiInfo wifiInfo = NetworkUtils.getWifiInfo();

                if( null != wifiInfo ){
                    ConnInfoDao connInfoDao = new ConnInfoDao(context);
                    connInfoList = connInfoDao.queryConnInfoBySsidAndBssid(wifiInfo.getSSID(), wifiInfo.getBSSID());
                    if( null != connInfoList && connInfoList.size() > 0 ) {
                        // Registering before the scan starts means the done event cannot be
                        // missed, and the check avoids a double registration when broadcasts
                        // repeat.
                        if (!EventBus.getDefault().isRegistered(this)) {
                            EventBus.getDefault().register(this);
                        }
                        // Emptying the shared device list lets devices from an earlier scan be
                        // reported again, since addDevice drops entries already in it. The sniffer
                        // starts scanning from its constructor.
                        NetworkScanManager.getInstance().clearDevices();
                        new NetworkSniffer(GlobalApplication.getInstance(), ConnectionConstant.PORT_SCAN_FOR_DAILY_VR);
                    }
                }
            }else{
                Log.d(TAG, "onReceive : not to connect");
            }

        }else{
            // unhandle
            Log.d(TAG, "onReceive: unhandle event");
        }
    }
}
