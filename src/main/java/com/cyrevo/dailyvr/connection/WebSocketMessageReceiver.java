/*
 * Receives WebSocket connection events and moves the work onto one background HandlerThread, where
 * incoming JSON is sorted by its msg field into request, response and notify handling. When a
 * connection opens, the installed-package list and the settings map are pushed and resent until a
 * "0000" response, a used-up retry count or a close stops them, and the host is stored for the
 * current Wi-Fi. On an abnormal close, the stored hosts for that Wi-Fi are loaded and a LAN scan
 * starts; its result event then drives reconnect attempts over the stored hosts the scan found.
 */
package com.cyrevo.dailyvr.connection;

import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyrevo.dailyvr.GlobalApplication;
import com.cyrevo.dailyvr.database.ConnInfoDao;
import com.cyrevo.dailyvr.connectionrecord.ConnectionRecord;
import com.cyrevo.dailyvr.msg.MessageUtil;
import com.cyrevo.dailyvr.msg.control.ConnectionStateMessage;
import com.cyrevo.dailyvr.msg.control.SendInstalledPkgMessage;
import com.cyrevo.dailyvr.msg.control.SyncSettingsMessage;
import com.cyrevo.dailyvr.msg.status.ReturnMessage;
import com.cyrevo.dailyvr.network.DeviceItem;
import com.cyrevo.dailyvr.network.LanNetworkScanEvent;
import com.cyrevo.dailyvr.network.NetworkScanManager;
import com.cyrevo.dailyvr.network.NetworkSniffer;
import com.cyrevo.dailyvr.network.NetworkUtils;
import com.cyrevo.dailyvr.notify.AppUtils;
import com.cyrevo.dailyvr.syncsetting.SyncSetting;
import com.cyrevo.dailyvr.util.DeviceIdUtil;

import java.util.List;

import de.greenrobot.event.EventBus;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Receives the ConnectionCallback events that WebSocketNotificationClient forwards to each
 * registered callback.
 */
public class WebSocketMessageReceiver implements WebSocketConnectionManager.ConnectionCallback {
    public static final String TAG = WebSocketMessageReceiver.class.getSimpleName();
    /**
     * Delay between resends of the installed-package and settings pushes.
     */
    public static final long DELAY_COMMAND_RETRY_MILLISECOND = 3000;
    /**
     * These are the what codes of the handler's messages: handleMessage switches on them, and
     * removeEvent cancels pending messages by the same code.
     */
    public static final int CASE_SEND_INSTALLED_PKG = 1;
    public static final int CASE_SYNC_SETTINGS = 2;
    public static final int CASE_ON_MESSAGE = 3;
    public static final int CASE_SEND_MESSAGE = 4;

    /**
     * Counts reconnect attempts made by the thread that onEvent starts; that thread resets it to 0
     * when its loop ends.
     */
    private int mAutoConnectionRetryCount = 0;
    /**
     * Counts Wi-Fi checks in the thread that onClose starts; it is set to the max to end the loop
     * once a scan starts, and reset to 0 afterwards.
     */
    private int mAutoDetectWifiStatusRetryCount = 0;
    /**
     * Static, so each new instance replaces it with a handler on its own new thread, and every
     * static sendMsg and removeEvent uses the one set last; it is null until the first constructor
     * runs.
     */
    private static WebSocketMessageHandler mHandler;

    /**
     * Built once when the class loads; these objects only keep the retry count, which onOpen
     * resets for each new connection. Each attempt sends a new message with the current lists.
     */
    private static SendInstalledPkgMessage sendInstalledPkgMessage = new SendInstalledPkgMessage(AppUtils.listNotifiableApps());
    private static SyncSettingsMessage syncSettingsMessage = new SyncSettingsMessage(AppUtils.buildSettingsMap());
    /**
     * Stored hosts for the current Wi-Fi; the onClose thread fills it, and onEvent and
     * doWebSocketConnect read it later.
     */
    private List<ConnectionRecord> mConnInfoList;
    private static final String MSG_TAG_URL = "URL";
    /**
     * Bundle key under which sendMsg(int, String, long) stores the message text and handleMessage
     * reads it back.
     */
    private static final String MSG_JSON = "MSG_JSON";

    public WebSocketMessageReceiver() {
        WebSocketConnectionManager.register(this);

        // All handler work, such as sending the pushes and parsing incoming text, runs in queue
        // order on this one background thread rather than on the socket's callback thread.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mHandler = new WebSocketMessageHandler(thread.getLooper());
    }

    /**
     * Resets both retry counts, queues the installed-package and settings pushes at once, and
     * records this host for the current Wi-Fi.
     */
    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.d(TAG, "onOpen: handshakedata=" + handshakedata);
        sendInstalledPkgMessage.reset();
        syncSettingsMessage.reset();
        // Both are posted with no delay; after that, each handler send schedules its own resends.
        sendMsg(CASE_SEND_INSTALLED_PKG);
        sendMsg(CASE_SYNC_SETTINGS);
        // Runs on the callback's thread, not the handler thread, and reads and writes the database
        // directly.
        updateConnInfo();
    }

    @Override
    public void onMessage(String message) {
        Log.d(TAG, "onMessage: message=" + MessageUtil.hidePrivacyDataForLogs(message));
        // Hands the text to the handler thread, so parsing and dispatch happen there in arrival
        // order.
        sendMsg(CASE_ON_MESSAGE, message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.d(TAG, "onClose: code=" + code + " reason=" + reason + " remote=" + remote);
        // A new ConnectionStateMessage is published as the state after the close.
        VRConnectionManager.setConnectionState(new ConnectionStateMessage());
        // The pending resends end with the connection; onOpen queues them again.
        removeEvent(CASE_SEND_INSTALLED_PKG);
        removeEvent(CASE_SYNC_SETTINGS);
        // Abnormal closure: look up known hosts for the current Wi-Fi and rescan the LAN to reconnect
        if (code == ConnectionConstant.CODE_CONNECTION_CLOSED_ABNORMALLY){
            // A separate thread is used because the loop may sleep and query the database; it
            // makes at most AUTO_DETECT_WIFI_STATUS_RETRY_MAX_COUNT passes.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Log.d(TAG, "onClose: mAutoDetectWifiStatusRetryCount = " + mAutoDetectWifiStatusRetryCount);
                        // Each pass either finds stored hosts and ends the loop, or counts one
                        // try; only the Wi-Fi-off branch sleeps for 1 second, so a connected Wi-Fi
                        // with no stored hosts uses up the tries without waiting.
                        while(mAutoDetectWifiStatusRetryCount < ConnectionConstant.AUTO_DETECT_WIFI_STATUS_RETRY_MAX_COUNT) {
                            if (NetworkUtils.isWifiOnAndConnected()) {
                                WifiInfo curWifiInfo = NetworkUtils.getWifiInfo();
                                if (curWifiInfo != null) {
                                    ConnInfoDao connInfoDao = new ConnInfoDao(GlobalApplication.getInstance());
                                    // Looked up by the current SSID and BSSID; the result is kept
                                    // in mConnInfoList for onEvent and doWebSocketConnect.
                                    mConnInfoList = connInfoDao.queryConnInfoBySsidAndBssid(curWifiInfo.getSSID(), curWifiInfo.getBSSID());
                                    if (mConnInfoList != null && mConnInfoList.size() > 0) {
                                        // Registering lets EventBus deliver the
                                        // LanNetworkScanEvent to onEvent; the check avoids a
                                        // second registration, which EventBus rejects, while an
                                        // earlier one is still in place.
                                        if (!EventBus.getDefault().isRegistered(WebSocketMessageReceiver.this)) {
                                            EventBus.getDefault().register(WebSocketMessageReceiver.this);
                                        }
                                        // Devices kept from earlier scans are cleared before the
                                        // new scan starts.
                                        NetworkScanManager.getInstance().clearDevices();
                                        // The sniffer is not kept; the scan result comes back
                                        // through onEvent.
                                        new NetworkSniffer(GlobalApplication.getInstance(), ConnectionConstant.PORT_SCAN_FOR_DAILY_VR);
                                        // Setting the count to the max, together with the break,
                                        // ends the loop; the count is reset to 0 just below in
                                        // either case.
                                        mAutoDetectWifiStatusRetryCount = ConnectionConstant.AUTO_DETECT_WIFI_STATUS_RETRY_MAX_COUNT;

                                        break;
                                    }
                                }
                            }
                            else {
                                Log.d(TAG, "onClose: wifi is not ready, wait for 1 sec.");
                                Thread.sleep(1000);
                            }

                            mAutoDetectWifiStatusRetryCount++;
                        }
                        Log.d(TAG, "onClose: reset mAutoDetectWifiStatusRetryCount");
                        mAutoDetectWifiStatusRetryCount = 0;
                    } catch (Exception e) {
                        Log.w(TAG, "onClose: e = " + e);
                    }
                }
            }.start();
        }
    }

    @Override
    public void onError(Exception ex) {
        Log.d(TAG, "onError: ex=" + ex);
    }

    /**
     * Sends, then schedules itself again in 3000 ms until the retry count runs out. The resend
     * also stops when handleResponseCommand or onClose removes CASE_SEND_INSTALLED_PKG.
     */
    private static void handleSendInstalledPkg() {
        // Built on every attempt so that apps installed or removed since the class loaded are sent.
        WebSocketConnectionManager.send(new SendInstalledPkgMessage(AppUtils.listNotifiableApps()).toJson());
        // dec and isReachRetryMax act on the shared static object, whose count onOpen resets; the
        // message sent above is a separate new object.
        sendInstalledPkgMessage.dec();
        if (!sendInstalledPkgMessage.isReachRetryMax()) {
            sendMsg(CASE_SEND_INSTALLED_PKG, DELAY_COMMAND_RETRY_MILLISECOND);
        }
    }

    /**
     * Same send-and-reschedule cycle as handleSendInstalledPkg, but for the settings map; it stops
     * when the count is used up, or when handleResponseCommand or onClose removes
     * CASE_SYNC_SETTINGS.
     */
    private static void handleSyncSetting() {
        WebSocketConnectionManager.send(new SyncSettingsMessage(AppUtils.buildSettingsMap()).toJson());
        syncSettingsMessage.dec();
        if (!syncSettingsMessage.isReachRetryMax()) {
            sendMsg(CASE_SYNC_SETTINGS, DELAY_COMMAND_RETRY_MILLISECOND);
        }
    }

    /**
     * Removes every pending message with this what code from the queue; a message that is already
     * being handled is not affected.
     */
    private static void removeEvent(int what) {
        Log.d(TAG, "removeEvent: event=" + what);
        mHandler.removeMessages(what);
    }

    /**
     * Runs on the handler thread. It strips the text down to its JSON, reads ver, msg, api and
     * key, and dispatches on msg only when messageValidation accepts them; any other msg value is
     * dropped. Parse errors are caught and logged, so one bad message does not stop the handler.
     */
    private static void handleOnMessage(String message) {
        Log.d(TAG, "handleOnMessage: json=" + ((message == null) ? message : MessageUtil.hidePrivacyDataForLogs(message)));

        if (message != null) {
            String pureJsonData = MessageUtil.getPureJsonData(message);
            try {
                String ver = MessageUtil.getVer(pureJsonData);
                String msg = MessageUtil.getMsg(pureJsonData);
                String api = MessageUtil.getApi(pureJsonData);
                String key = MessageUtil.getKey(pureJsonData);
                if (MessageUtil.messageValidation(ver, msg, api, key)) {
                    if (msg.equals("request")) {
                        handleRequestCommand(api, pureJsonData);
                    } else if (msg.equals("response")) {
                        handleResponseCommand(api, pureJsonData);
                    } else if (msg.equals("notify")) {
                        handleNotifyCommand(api, pureJsonData);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "handleOnMessage JSON format error: e=" + e);
            }
        }
    }

    /**
     * Requests are only logged; no request api is acted on.
     */
    private static void handleRequestCommand(String api, String json) {
        Log.d(TAG, "handleRequestCommand: api=" + api + " json=" + MessageUtil.hidePrivacyDataForLogs(json));
    }

    /**
     * Only responses that carry this device's GUID are handled. Result "0000" counts as success.
     * For sendInstalledPkg and syncSettings, success or a used-up retry count cancels the pending
     * resend; otherwise the resend already scheduled still goes ahead. For syncSettingByApp, any
     * other result posts the app's setting back through EventBus.
     */
    private static void handleResponseCommand(String api, String json) {
        Log.d(TAG, "handleResponseCommand: api=" + api + " json=" + MessageUtil.hidePrivacyDataForLogs(json));
        String guid = MessageUtil.getGUID(json);
        if (guid.equals(DeviceIdUtil.getGuid(GlobalApplication.getInstance()))) {
            ReturnMessage returnMessage = new Gson().fromJson(json, ReturnMessage.class);
            if ("sendInstalledPkg".equals(api)) {
                if ("0000".equals(returnMessage.getResult()) || sendInstalledPkgMessage.isReachRetryMax()) {
                    removeEvent(CASE_SEND_INSTALLED_PKG);
                }
            } else if ("syncSettings".equals(api)) {
                if ("0000".equals(returnMessage.getResult()) || syncSettingsMessage.isReachRetryMax()) {
                    removeEvent(CASE_SYNC_SETTINGS);
                }
            } else if ("syncSettingByApp".equals(api)) {
                if (!"0000".equals(returnMessage.getResult())){
                    sendSyncSettingByAppFailedEvent(json);
                }
            } else {
                Log.d(TAG, "handleResponseCommand: un-handle command:" + api);
            }
        } else {
            Log.d(TAG, "handleResponseCommand: ignore msg");
        }
    }

    /**
     * Reads the apps object of the failed response. For the first notifiable app, in
     * listNotifiableApps order, found there, it posts a SyncSetting with that app's name and
     * enable flag; only one app is reported even if several are present. A missing key or wrong
     * type throws and is logged.
     */
    private static void sendSyncSettingByAppFailedEvent(String json) {
        Log.d(TAG, "sendSyncSettingByAppFailedEvent in");

        try {
            JsonObject jsonObj = new JsonParser().parse(json).getAsJsonObject();
            JsonObject apps = jsonObj.get("apps").getAsJsonObject();

            for(String appPkg : AppUtils.listNotifiableApps()) {

                if(apps.has(appPkg))
                {
                    JsonObject appSyncSetting = apps.get(appPkg).getAsJsonObject();
                    String name = appSyncSetting.get("name").getAsString();
                    boolean enable = appSyncSetting.get("enable").getAsBoolean();

                    SyncSetting syncSetting = new SyncSetting(name, enable);
                    EventBus.getDefault().post(syncSetting);

                    Log.d(TAG, "SyncSettingByAppFailedEvent : sent event : " + syncSetting.toString());

                    break;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "sendSyncSettingByAppFailedEvent failed : e =" + e);
        }
    }

    /**
     * Only connectionState is handled: Gson maps the JSON onto ConnectionStateMessage, which is
     * passed to VRConnectionManager; other notify apis are only logged.
     */
    private static void handleNotifyCommand(String api, String json) {
        Log.d(TAG, "handleNotifyCommand: api=" + api + " json=" + MessageUtil.hidePrivacyDataForLogs(json));
        if ("connectionState".equals(api)) {
            Gson gson = new Gson();
            ConnectionStateMessage msg = gson.fromJson(json, ConnectionStateMessage.class);
            VRConnectionManager.getInstance();
            VRConnectionManager.setConnectionState(msg);
        }
        else {

            Log.d(TAG, "handleNotifyCommand: un-handle command:" + api);
        }
    }

    /**
     * EventBus calls this with the scan result after onClose has registered this instance. Only
     * the final event (isScanningDone) acts. It unregisters, so later scans do not reach here
     * until onClose registers again. If there are both stored hosts and found devices, it starts a
     * thread that calls doWebSocketConnect up to AUTO_CONNECTION_RETRY_MAX_COUNT times, 1 second
     * apart.
     */
    public void onEvent(LanNetworkScanEvent event) {
        Log.d(TAG, "onEvent: event=" + event);
        if (event.isScanningDone()){
            EventBus.getDefault().unregister(this);
            final List<DeviceItem> deviceItems = event.getItems();
            Log.d(TAG, "onEvent: connInfoList.size()=" + mConnInfoList.size());
            Log.d(TAG, "onEvent: deviceItems.size()=" + deviceItems.size());
            if (mConnInfoList != null && mConnInfoList.size() > 0 && deviceItems != null && deviceItems.size() > 0)
            {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Log.d(TAG, "onEvent: mAutoConnectionRetryCount = " + mAutoConnectionRetryCount);
                            while(mAutoConnectionRetryCount < ConnectionConstant.AUTO_CONNECTION_RETRY_MAX_COUNT) {
                                // Example with a max of 3: attempt, sleep, attempt, sleep; if a
                                // connection is in progress by then, the else branch sets the
                                // count to 3 and the loop ends.
                                if (NetworkUtils.isWifiOnAndConnected() && !WebSocketConnectionManager.isConnected() && !WebSocketConnectionManager.isConnecting())
                                {
                                    // Each attempt starts again from the first stored host.
                                    doWebSocketConnect(0, deviceItems);
                                    mAutoConnectionRetryCount++;
                                    Thread.sleep(1000);
                                }
                                else {
                                    mAutoConnectionRetryCount = ConnectionConstant.AUTO_CONNECTION_RETRY_MAX_COUNT;
                                }
                            }
                            Log.d(TAG, "onEvent: reset mAutoConnectionRetryCount");
                            mAutoConnectionRetryCount = 0;
                        } catch (Exception e) {
                            Log.w(TAG, "doWebSocketConnect: e = " + e);
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Tries stored hosts from connInfoIndex onward, moving to the next index when the scan did not
     * find a host, connect returns false, or an exception is thrown. It stops at the end of the
     * list, when Wi-Fi is off, when a connection exists or is in progress, or after the first
     * connect that returns true. Example: with stored hosts A, B and C and only C found, A and B
     * are skipped and C is tried.
     */
    private void doWebSocketConnect(int connInfoIndex, List<DeviceItem> deviceItems) {
        Log.d(TAG, "doWebSocketConnect: in");
        try {
            if (connInfoIndex < mConnInfoList.size()) {
                if (NetworkUtils.isWifiOnAndConnected()) {
                    if (!WebSocketConnectionManager.isConnected() && !WebSocketConnectionManager.isConnecting()) {
                        Log.d(TAG, "doWebSocketConnect: index = " + connInfoIndex);
                        Log.d(TAG, "doWebSocketConnect: connInfoList.get(index).getHost() = " + mConnInfoList.get(connInfoIndex).getHost());
                        boolean isExist = false;
                        // A stored host counts only if it equals a scanned device's hostname
                        // exactly, compared as strings.
                        for (int j = 0; j < deviceItems.size(); j++) {
                            String device = deviceItems.get(j).getHostname();
                            if (mConnInfoList.get(connInfoIndex).getHost().equals(device)) {
                                isExist = true;
                                break;
                            }
                        }

                        if (isExist) {
                            String wssUrl = "wss://" + mConnInfoList.get(connInfoIndex).getHost() + ":" + mConnInfoList.get(connInfoIndex).getPort();
                            Log.d(TAG, "doWebSocketConnect: try to connect to (" + wssUrl + ")");
                            // State is checked again right before connecting, since it may have
                            // changed while the device list was searched.
                            if (NetworkUtils.isWifiOnAndConnected() && !WebSocketConnectionManager.isConnected() && !WebSocketConnectionManager.isConnecting()) {
                                boolean isSuccess = WebSocketConnectionManager.connect(wssUrl);
                                Log.d(TAG, "doWebSocketConnect: connect to (" + wssUrl + "), result = " + isSuccess);
                                if (!isSuccess) {
                                    Log.d(TAG, "doWebSocketConnect: connect failed, try next host");
                                    doWebSocketConnect(connInfoIndex + 1, deviceItems);
                                }
                            }
                        } else {
                            Log.d(TAG, "doWebSocketConnect: not exist, try next host");
                            doWebSocketConnect(connInfoIndex + 1, deviceItems);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "doWebSocketConnect: ex = " + e);
            // The recursion depth is at most the number of stored hosts, since each call raises
            // the index by one.
            doWebSocketConnect(connInfoIndex + 1, deviceItems);
        }
    }

    @Override
    public void onSend(String s) {
        Log.d(TAG, "onSend: s=" + MessageUtil.hidePrivacyDataForLogs(s));

        // Posts CASE_SEND_MESSAGE with no bundle, so handleMessage passes a null string to
        // handleOnMessage, which only logs it.
        sendMsg(WebSocketMessageReceiver.CASE_SEND_MESSAGE);
    }

    /**
     * The static overloads post an empty message with only a what code; the instance overloads
     * below add the text under MSG_JSON. All of them need a constructor to have set mHandler
     * first.
     */
    public static void sendMsg(int what) {
        sendMsg(what, 0);
    }

    public static void sendMsg(int what, long delayMillis) {
        // A delay of 0 queues the message behind any message already due.
        mHandler.sendEmptyMessageDelayed(what, delayMillis);
    }


    public void sendMsg(int what, String message) {
        sendMsg(what, message, 0);
    }

    public void sendMsg(int what, String message, long delayMillis) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        msg.what = what;
        bundle.putString(MSG_JSON, message);
        msg.setData(bundle);
        mHandler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Runs only while the socket is connected and available. It looks up a record by SSID, BSSID,
     * host and port. An existing record gets its last-connected time set to now; otherwise a new
     * record with those four values and the time is inserted. These records are what onClose later
     * finds for reconnecting.
     */
    private static void updateConnInfo() {
        if (WebSocketConnectionManager.isConnected() && WebSocketConnectionManager.isWebSocketAvailable()) {
            WebSocketClient conn = WebSocketConnectionManager.getConnection();
            if (conn != null) {
                WifiInfo curWifiInfo = NetworkUtils.getWifiInfo();
                if (curWifiInfo != null) {
                    ConnInfoDao connInfoDao = new ConnInfoDao(GlobalApplication.getInstance());
                    // The port is stored and matched as a string.
                    ConnectionRecord record = connInfoDao.findConnInfo(curWifiInfo.getSSID(), curWifiInfo.getBSSID(), conn.getURI().getHost(), String.valueOf(conn.getURI().getPort()));
                    if (record != null) {
                        Log.d(TAG, "connInfo = " + record.toString());
                        record.setLastConnectedTime(System.currentTimeMillis());
                        connInfoDao.updateConnInfo(record);
                    }
                    else {
                        Log.d(TAG, "no data : " + curWifiInfo.getSSID());
                        ConnectionRecord newRecord = new ConnectionRecord();
                        newRecord.setSsid(curWifiInfo.getSSID());
                        newRecord.setBssid(curWifiInfo.getBSSID());
                        newRecord.setHost(conn.getURI().getHost());
                        newRecord.setPort(String.valueOf(conn.getURI().getPort()));
                        newRecord.setLastConnectedTime(System.currentTimeMillis());
                        connInfoDao.insertConnInfo(newRecord);
                    }
                }
            }
        }
    }

    /**
     * Being a static nested class, it holds no reference to an outer instance; it calls only the
     * static handler methods.
     */
    public static class WebSocketMessageHandler extends Handler {
        public WebSocketMessageHandler(Looper looper) {
            super(looper);
            Log.d(TAG, "WebSocketMessageHandler: ");
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: msg.what=" + msg.what);
            // Codes not listed here go straight to the base Handler, which does nothing with them.
            switch (msg.what) {
                case CASE_SEND_INSTALLED_PKG:
                    handleSendInstalledPkg();
                    break;

                case CASE_SYNC_SETTINGS:
                    handleSyncSetting();
                    break;

                case CASE_ON_MESSAGE:
                    if (msg != null ) {
                        handleOnMessage(msg.getData().getString(MSG_JSON));
                    }
                    else {
                        return;
                    }
                    break;

                // Handled the same way as an incoming message, but onSend posts it with no text.
                case CASE_SEND_MESSAGE:
                    if (msg != null ) {
                        handleOnMessage(msg.getData().getString(MSG_JSON));
                    }
                    else {
                        return;
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    }
}
