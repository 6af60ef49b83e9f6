/*
 * Drives the main screen: it shows whether required permissions and Wi-Fi are in place, shows the
 * connection state to a PC host, and lists apps with switches whose changes are sent over a
 * WebSocket. In onCreate, when the connected Wi-Fi matches stored connection records, it clears
 * scanned devices and starts a LAN sniffer. The first scan-done event then starts a background
 * thread that tries to connect to a stored host also found on the LAN, retrying up to a fixed
 * count. onResume registers the connection-state callback and a Wi-Fi state receiver and refreshes
 * the tips and connection UI, and onPause unregisters the receiver. The static mIsPermissionReady
 * is shared with the adapter and gates both auto-connect and whether the app switches are enabled.
 */
package com.cyrevo.dailyvr.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrevo.dailyvr.GlobalApplication;
import com.cyrevo.dailyvr.R;
import com.cyrevo.dailyvr.connection.ConnectionConstant;
import com.cyrevo.dailyvr.connection.VRConnectionManager;
import com.cyrevo.dailyvr.connection.WebSocketConnectionManager;
import com.cyrevo.dailyvr.msg.control.ConnectionStateMessage;
import com.cyrevo.dailyvr.msg.control.SyncSettingByAppMessage;
import com.cyrevo.dailyvr.network.DeviceItem;
import com.cyrevo.dailyvr.network.LanNetworkScanEvent;
import com.cyrevo.dailyvr.network.NetworkChangeReceiver;
import com.cyrevo.dailyvr.network.NetworkScanManager;
import com.cyrevo.dailyvr.network.NetworkSniffer;
import com.cyrevo.dailyvr.network.NetworkUtils;
import com.cyrevo.dailyvr.notify.AppItem;
import com.cyrevo.dailyvr.notify.AppUtils;
import com.cyrevo.dailyvr.notify.NotifyAppManager;
import com.cyrevo.dailyvr.connectionrecord.ConnectionRecord;
import com.cyrevo.dailyvr.database.ConnInfoDao;
import com.cyrevo.dailyvr.syncsetting.SyncSetting;
import com.cyrevo.dailyvr.permission.PermissionManager;
import com.cyrevo.dailyvr.permission.item.PermissionItem;
import com.cyrevo.dailyvr.ui.activity.ChangePCActivity;

import java.util.List;

import de.greenrobot.event.EventBus;

import org.java_websocket.client.WebSocketClient;

public class MainPageFragment extends BaseTabFragment implements
        VRConnectionManager.VRConnectionCallback, NetworkChangeReceiver.Callback {
    private static final String TAG = MainPageFragment.class.getSimpleName();

    private TextView mTips;
    private TextView mTipsAction;
    private RelativeLayout mRlConnInfo;
    private TextView mConnectedPCInfo;
    private TextView mConnectedPCHost;
    private RelativeLayout mRlTips;
    private ImageView mImgConnState;
    private ListView mAppListViewApps;

    private AppsAdapter mAppsAdapter;
    /**
     * Static, so it outlives a single fragment instance; onPause unregisters it and sets it back
     * to null, and onResume creates a new one only when it is null.
     */
    private static NetworkChangeReceiver mNetworkChangeReceiver = null;
    private boolean mIsRegistered = false;

    /**
     * Selects what goToSettingNow opens: 1 requests phone/SMS/contact permissions, 2 opens
     * notification-listener settings, 3 opens Wi-Fi settings; the initial 0 opens nothing.
     */
    private int mRequirePermissionSettingType = 0;
    /**
     * Static so the nested AppsAdapter can read it; it is recomputed in
     * updateUIAndPermissionEnable and is also cleared when Wi-Fi is not connected, so true means
     * permissions granted and Wi-Fi up.
     */
    private static boolean mIsPermissionReady = true;
    private List<AppItem> mAppList;
    private List<PermissionItem> mPermissionItemList;
    /**
     * Stored records for the current SSID and BSSID, loaded in onCreate; it stays null when Wi-Fi
     * was not connected at that time, which keeps auto-connect from starting.
     */
    private List<ConnectionRecord> mConnInfoList;
    /**
     * Bottom margin taken from the layout, kept so updateServerStateUI can restore it before it
     * may shrink it to a quarter.
     */
    private int mRlConnInfoMarginBottom;
    /**
     * Set after the first scan-done event, so later scans never start another auto-connect thread
     * from this instance.
     */
    private boolean mIsTryToFirstAutoConnect = false;
    /**
     * Read and written by the background connect thread; it counts attempts up to
     * AUTO_CONNECTION_RETRY_MAX_COUNT and is set back to zero when the loop ends.
     */
    private int mAutoConnectionRetryCount = 0;

    public void showToast(String content) {
        showToastOnUi(content, Toast.LENGTH_SHORT);
    }

    /**
     * Posts the toast to the UI thread so it can be called from event or socket threads; the
     * fragment must be attached, since getActivity() is dereferenced directly.
     */
    public void showToastOnUi(final String content, final int duration) {
        this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getActivity(), content, duration).show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // Registered here and unregistered only in onDestroy, so the onEvent handlers keep firing
        // while the fragment is paused.
        EventBus.getDefault().register(this);
        PermissionManager.getInstance();
        mPermissionItemList = PermissionManager.getPermissionAppList();
        if (NetworkUtils.isWifiOnAndConnected()) {
            WifiInfo connectedWifiInfo = NetworkUtils.getWifiInfo();
            if (connectedWifiInfo != null) {
                // SSID and BSSID together select the records stored for this exact network.
                mConnInfoList = new ConnInfoDao(getContext()).queryConnInfoBySsidAndBssid
                        (connectedWifiInfo.getSSID(), connectedWifiInfo.getBSSID());
                if (mConnInfoList != null && mConnInfoList.size() > 0) {
                    // A scan starts only when this network has stored records; the sniffer is
                    // constructed on the fixed scan port and is not kept in a field.
                    NetworkScanManager.getInstance().clearDevices();
                    new NetworkSniffer(GlobalApplication.getInstance(), ConnectionConstant.PORT_SCAN_FOR_DAILY_VR);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        View rootView = inflater.inflate(R.layout.fragment_main_page, container, false);
        mRlTips = (RelativeLayout) rootView.findViewById(R.id.rl_tips);
        mRlConnInfo = (RelativeLayout) rootView.findViewById(R.id.rl_connected_pc_info);
        // Captures the layout's original bottom margin before any connection state changes it.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRlConnInfo.getLayoutParams();
        mRlConnInfoMarginBottom = lp.bottomMargin;
        mTips = (TextView) rootView.findViewById(R.id.txtTips);
        mTipsAction = (TextView) rootView.findViewById(R.id.txtTipsAction);
        mConnectedPCInfo = (TextView) rootView.findViewById(R.id.txt_connected_pc_info);
        mConnectedPCHost = (TextView) rootView.findViewById(R.id.txt_connected_pc_host);
        mImgConnState = (ImageView) rootView.findViewById(R.id.img_conn_state);
        // The adapter gets this same list instance, so changes the SyncSetting handler makes
        // through the adapter are changes to this list.
        mAppList = NotifyAppManager.getAppNotificationList();
        mAppListViewApps = (ListView) rootView.findViewById(R.id.lst_apps);

        mAppsAdapter = new AppsAdapter(this.getActivity(), mAppList);
        mAppListViewApps.setAdapter(mAppsAdapter);
        mTipsAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mTipsAction : click");
                goToSettingNow();

            }
        });
        // Tapping the state icon opens the PC-change screen; updateUIAndPermissionEnable disables
        // the icon while permissions or Wi-Fi are missing.
        mImgConnState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mChangePC : click");
                startActivity(new Intent(getActivity(), ChangePCActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
        Log.d(TAG, "onCreateView: rootView=" + rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each event is matched to an app by package name, and that item is set to the inverse of
     * event.isEnabled() before an update-failed toast is shown. For example, an event with
     * enabled=true turns the item's switch off. Only the first match changes; a missing adapter, a
     * null event or an unknown package changes nothing.
     */
    public void onEvent(final SyncSetting event) {
        Log.d(TAG, "onEvent: event =" + event);
        // Skipped when the fragment is detached, since there is no activity to post the work to.
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAppsAdapter == null || event == null) {
                        return;
                    }
                    List<AppItem> tempAppList = mAppsAdapter.appList;
                    for (int i = 0; i < tempAppList.size(); i++) {
                        if (tempAppList.get(i).getPkgName().equals(event.getName())) {
                            Log.d(TAG, "onEvent: found - " + event.getName());
                            tempAppList.get(i).setEnable(!event.isEnabled());
                            mAppsAdapter.notifyDataSetChanged();
                            showToast(getResources().getString(R.string.update_setting_failed));
                            break;
                        }
                    }
                }
            });
        }
    }

    public void onEvent(final LanNetworkScanEvent event) {
        Log.d(TAG, "onEvent: event=" + event);
        if (event.isScanningDone()) {
            Log.d(TAG, "onEvent: scan done, mIsTryToFirstAutoConnect = " + mIsTryToFirstAutoConnect);
            // Only the first scan-done event can start auto-connect; the flag is set even when
            // there are no records or devices, so a later scan does not try again.
            if (!mIsTryToFirstAutoConnect) {
                final List<DeviceItem> deviceItems = event.getItems();
                Log.d(TAG, "onEvent: connInfoList.size()=" + (mConnInfoList == null ? null : mConnInfoList.size()));
                Log.d(TAG, "onEvent: deviceItems.size()=" + deviceItems.size());
                if (mConnInfoList != null && mConnInfoList.size() > 0 &&
                        deviceItems != null && deviceItems.size() > 0) {
                    // A separate thread is used because the loop sleeps and calls connect, which
                    // would block the caller.
                    Thread doWebSocketConnect = new Thread() {
                        @Override
                        public void run() {
                            try {
                                Log.d(TAG, "onEvent: mAutoConnectionRetryCount = " + mAutoConnectionRetryCount);
                                // Each pass walks the stored hosts once through
                                // tryWebSocketConnect and then waits one second. When Wi-Fi drops
                                // or a connection exists or is in progress, the count jumps to the
                                // maximum, which ends the loop. Example with a maximum of 3 and no
                                // success: passes run at counts 0, 1 and 2, then the count is
                                // reset to 0.
                                while (mAutoConnectionRetryCount < ConnectionConstant.AUTO_CONNECTION_RETRY_MAX_COUNT) {
                                    if (NetworkUtils.isWifiOnAndConnected() && !WebSocketConnectionManager.isConnected() && !WebSocketConnectionManager.isConnecting()) {
                                        tryWebSocketConnect(0, deviceItems);
                                        mAutoConnectionRetryCount++;
                                        Thread.sleep(1000);
                                    } else {
                                        mAutoConnectionRetryCount = ConnectionConstant.AUTO_CONNECTION_RETRY_MAX_COUNT;
                                    }
                                }
                                Log.d(TAG, "onEvent: reset mAutoConnectionRetryCount");
                                mAutoConnectionRetryCount = 0;
                            } catch (Exception ex) {
                                Log.w(TAG, "doWebSocketConnect: e = " + ex);
                            }
                        }
                    };
                    doWebSocketConnect.start();
                }
                mIsTryToFirstAutoConnect = true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        if (mIsRegistered) {
            // Unregistered from the application context it was registered on, and nulled so the
            // next onResume builds a fresh receiver bound to this fragment.
            GlobalApplication.getInstance().unregisterReceiver(mNetworkChangeReceiver);
            mNetworkChangeReceiver = null;
            mIsRegistered = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");

        // Registered on every resume so onStatusChange receives connection state updates.
        VRConnectionManager.registerConnectionStateCallback(this);

        // The flag prevents a second registration if onResume runs again without an onPause in
        // between.
        if (!mIsRegistered) {
            if (mNetworkChangeReceiver == null) {
                mNetworkChangeReceiver = new NetworkChangeReceiver(this);
            }
            GlobalApplication.getInstance().registerReceiver(mNetworkChangeReceiver,
                    new IntentFilter(
                            WifiManager.NETWORK_STATE_CHANGED_ACTION));
            mIsRegistered = true;
        }
        // Tips, icon enablement and connection state are refreshed on every return to the screen.
        updateUIAndPermissionEnable();
    }

    @Override
    public void onStatusChange(ConnectionStateMessage msg) {
        Log.d(TAG, "onStatusChange: in");
        if (msg != null) {
            Log.d(TAG, "onStatusChange: msg.isMobile()=" + msg.isMobile());
            Log.d(TAG, "onStatusChange: msg.isDailyVR()=" + msg.isDailyVR());
            updateServerStateUI(msg.isMobile(), msg.isDailyVR());
        }
    }

    /**
     * Walks the stored records from index upward. It recurses to index + 1 when the stored host is
     * not among the scanned hostnames, when connect returns false, or when an exception is thrown.
     * It stops at the end of the list, or once Wi-Fi is off or a connection exists or is pending.
     * Example: records [A, B] and devices [B]: A is skipped and B is tried.
     */
    private void tryWebSocketConnect(int index, List<DeviceItem> deviceItems) {
        Log.d(TAG, "doWebSocketConnect: in");
        try {
            if (index < mConnInfoList.size() &&
                    NetworkUtils.isWifiOnAndConnected() && !WebSocketConnectionManager.isConnected() && !WebSocketConnectionManager.isConnecting()) {
                boolean isExist = false;
                Log.d(TAG, "doWebSocketConnect: index = " + index);
                Log.d(TAG, "doWebSocketConnect: connInfoList.get(index).getHost() = " + mConnInfoList.get(index).getHost());

                // Linear search; a stored host counts as present only if some scanned device's
                // hostname equals it exactly.
                for (int j = 0; j < deviceItems.size(); j++) {
                    if (mConnInfoList.get(index).getHost().equals(deviceItems.get(j).getHostname())) {
                        isExist = true;
                        break;
                    }
                }
                if (isExist) {
                    String webSocketAddress = "wss://" + mConnInfoList.get(index).getHost()
                            + ":" + mConnInfoList.get(index).getPort();
                    Log.d(TAG, "doWebSocketConnect: try to connect to (" + webSocketAddress
                            + ")");
                    // State is checked again right before connecting, since it may have changed
                    // since the outer test; missing permissions end the whole walk instead of
                    // moving on to the next host.
                    if (!mIsPermissionReady || !NetworkUtils.isWifiOnAndConnected() ||
                            WebSocketConnectionManager.isConnected() || WebSocketConnectionManager.isConnecting()) {
                        Log.d(TAG, "doWebSocketConnect: skip auto connect");
                        return;
                    }
                    // A false result moves on to the next record; a true result ends the walk.
                    boolean result = WebSocketConnectionManager.connect(webSocketAddress);
                    Log.d(TAG, "doWebSocketConnect: connect to (" + webSocketAddress
                            + "), result = " + result);
                    if (!result) {
                        Log.d(TAG, "doWebSocketConnect: connect failed, try next host");
                        tryWebSocketConnect(index + 1, deviceItems);
                    }
                } else {
                    Log.d(TAG, "doWebSocketConnect: not exist, try next host");
                    tryWebSocketConnect(index + 1, deviceItems);
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, "doWebSocketConnect: ex = " + ex);
            tryWebSocketConnect(index + 1, deviceItems);
        }
    }

    /**
     * First resets the panel to the not-connected text, a hidden empty host and the original
     * margin, then applies the state. When not mobile, only the mobile-disconnected icon is set.
     * When mobile and isDailyVR, it shows the connected icon and text. When mobile only, it shows
     * the problem icon and text and shrinks the bottom margin to a quarter.
     */
    private void updateServerStateUI(final boolean isMobile, final boolean isDailyVR) {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "updateServerStateUI: isMobile=" + isMobile);
                    Log.d(TAG, "updateServerStateUI: isDailyVR=" + isDailyVR);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRlConnInfo.getLayoutParams();
                    // Restoring the saved margin first keeps the quarter shrink from compounding
                    // over repeated calls.
                    lp.bottomMargin = mRlConnInfoMarginBottom;
                    mRlConnInfo.setLayoutParams(lp);
                    mConnectedPCInfo.setText(getString(R.string.dailyvr_is_not_connected));
                    mConnectedPCHost.setText("");
                    mConnectedPCHost.setVisibility(View.GONE);

                    if (isMobile) {
                        String hostName = "";
                        // The host name is filled in only when the socket is both connected and
                        // available; otherwise the host view is shown but empty.
                        if (WebSocketConnectionManager.isConnected() && WebSocketConnectionManager.isWebSocketAvailable()) {
                            WebSocketClient connection = WebSocketConnectionManager.getConnection();
                            if (connection != null) {
                                hostName = connection.getURI().getHost();
                            }
                        }
                        mConnectedPCHost.setVisibility(View.VISIBLE);
                        mConnectedPCHost.setText(hostName);
                        if (isDailyVR) {
                            mImgConnState.setImageDrawable
                                    (getResources().getDrawable(R.drawable.mobile_connect));
                            mConnectedPCInfo.setText(getString(R.string.dailyvr_is_connected));
                        } else {
                            mImgConnState.setImageDrawable
                                    (getResources().getDrawable(R.drawable.daily_vr_disconnect));
                            mConnectedPCInfo.setText(getString(R.string.dailyvr_has_problem));
                            lp = (RelativeLayout.LayoutParams) mRlConnInfo.getLayoutParams();
                            // Example: a 40px margin becomes (int)(40 * 0.25) = 10; any fraction
                            // is truncated.
                            lp.bottomMargin = Double.valueOf(lp.bottomMargin * 0.25).intValue();
                            mRlConnInfo.setLayoutParams(lp);
                        }
                    } else {
                        mImgConnState.setImageDrawable
                                (getResources().getDrawable(R.drawable.mobile_disconnect));
                    }
                }
            });
        }
    }

    /**
     * The first disabled permission sets the tip text and the settings type. If every permission
     * is granted, Wi-Fi becomes the next requirement (type 3). The tips bar shows whenever
     * something is missing, and the state icon is enabled only when nothing is.
     */
    private void updateUIAndPermissionEnable() {
        mIsPermissionReady = true;
        for (PermissionItem pm : mPermissionItemList) {
            if (!pm.isEnabled()) {
                mIsPermissionReady = false;
                Log.d(TAG, "updateUIAndPermissionEnable: " + pm.getPermName() + " is not enable");
                // Notification-listener access has its own system settings screen, so it gets type
                // 2; any other missing permission is requested in-app as type 1.
                if (pm.getPermName().equals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
                    mTips.setText(getString(R.string.notification_service_not_bind_tips));
                    mTipsAction.setText(getString(R.string.allow_now));
                    mRequirePermissionSettingType = 2;
                } else {
                    mTips.setText(getString(R.string.permissions_require_tips));
                    mTipsAction.setText(getString(R.string.allow_now));
                    mRequirePermissionSettingType = 1;
                }
                // Only the first missing permission is reported; an empty permission list counts
                // as ready.
                break;
            }
        }
        if (mIsPermissionReady) {
            if (!NetworkUtils.isWifiOnAndConnected()) {
                mIsPermissionReady = false;
                mTips.setText(getString(R.string.wifi_require_tips));
                mTipsAction.setText(getString(R.string.turn_on_wifi_now));
                mRequirePermissionSettingType = 3;
                mRlTips.setVisibility(View.VISIBLE);
            } else {
                mRlTips.setVisibility(View.GONE);
            }
        } else {
            mRlTips.setVisibility(View.VISIBLE);
        }
        if (mIsPermissionReady) {
            mImgConnState.setEnabled(true);
        } else {
            mImgConnState.setEnabled(false);
        }

        // The current state is read here as well as pushed through onStatusChange, so the panel is
        // correct right after a resume.
        ConnectionStateMessage msg = VRConnectionManager.getConnectionState();

        updateServerStateUI(msg.isMobile(), msg.isDailyVR());
        // Redraws the rows so switch enablement follows the new mIsPermissionReady.
        mAppsAdapter.notifyDataSetChanged();
    }

    /**
     * Acts on the type chosen by the last updateUIAndPermissionEnable; with type 0 the tap does
     * nothing.
     */
    private void goToSettingNow() {
        Log.d(TAG, "goToSettingNow : mRequirePermissionSettingType = " + mRequirePermissionSettingType);
        if (mRequirePermissionSettingType == 2) {
            getActivity().startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        } else if (mRequirePermissionSettingType == 1) {
            PermissionManager.requestPhoneSmsContactPermissions(this.getActivity());
        } else if (mRequirePermissionSettingType == 3) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    @Override
    public void onNetworkChanged() {
        Log.d(TAG, "updateStatus: ");
        if (NetworkUtils.isWifiOnAndConnected()) {
            updateUIAndPermissionEnable();
        }
    }

    /**
     * Binds each AppItem to a row with a title, an icon and a switch; a switch click stores the
     * new state on the item and sends it over the WebSocket. The list is the fragment's instance,
     * so the fragment's edits appear after notifyDataSetChanged.
     */
    public static class AppsAdapter extends BaseAdapter
            implements android.view.View.OnClickListener {

        List<AppItem> appList;
        Context context;
        static class ViewHolder {
            TextView title;
            ImageView icon;
            Switch enableSwitch;
        }

        /**
         * Static, so each new adapter replaces it with an inflater for its own context.
         */
        private static LayoutInflater mInflater = null;

        public AppsAdapter(Context context, List<AppItem> appList) {
            Log.d(TAG, "AppsAdapter: mContext=" + context + " mAPPist=" + appList);
            this.context = context;
            this.appList = appList;
            mInflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return this.appList.size();
        }

        @Override
        public Object getItem(int position) {
            Log.d(TAG, "getItem: item=" + String.valueOf(appList.get(position)));
            return appList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // View-holder recycling: a row view is inflated once, its child views are found once,
            // and they are reused through the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_app_control_item,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView
                        .findViewById(R.id.txtTitleName);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.imgLeftIcon);
                viewHolder.enableSwitch = (Switch) convertView.findViewById(R.id.swtAppEnable);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A row is enabled only when permissions and Wi-Fi are ready; the phone and sms
            // entries skip the install check and are shown upper-cased, e.g. sms becomes SMS.
            boolean isAppAvailable = mIsPermissionReady;
            AppItem item = appList.get(position);
            String itemName = item.getName();
            if (itemName.equals("phone") || itemName.equals("sms")) {
                itemName = itemName.toUpperCase();
            } else {
                if (isAppAvailable) {
                    isAppAvailable = AppUtils.isPackageInstalled(item.getPkgName());
                }
            }

            viewHolder.title.setText(itemName);
            // Replaced on every bind; it only logs the row title and also fires for the setChecked
            // call below on recycled rows.
            viewHolder.enableSwitch.setOnCheckedChangeListener
                    (new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Log.d(TAG, "onCheckedChanged: buttonView=" + buttonView
                                    + " isChecked=" + isChecked);

                            View row = (View) buttonView.getParent();
                            TextView tv = (TextView) row.findViewById(R.id.txtTitleName);
                            Log.d(TAG, "onCheckedChanged: text=" + tv.getText());
                        }
                    });
            viewHolder.enableSwitch.setChecked(item.isEnable());
            viewHolder.enableSwitch.setOnClickListener(this);
            // Storing the position in the tag lets onClick find the item; recycled views get this
            // tag overwritten on every bind.
            viewHolder.enableSwitch.setTag(position);
            viewHolder.enableSwitch.setEnabled(isAppAvailable);
            viewHolder.icon.setImageDrawable(item.loadIcon());

            return convertView;

        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick: v=" + v);
            // The tag holds the row position set in getView.
            AppItem app = (AppItem) getItem((Integer) v.getTag()); // get the current item in the listView
            Switch swt = (Switch) v.findViewById(R.id.swtAppEnable);
            Log.d(TAG, "onClick: swt.isChecked()" + swt.isChecked());
            // The item takes the switch's new checked state before anything is sent, so the sent
            // setting matches what the user sees; the id check below sends only for the switch.
            app.setEnable(swt.isChecked());
            switch (v.getId()) {
                case R.id.swtAppEnable:
                    Log.d(TAG, "onClick: appItem=" + app);
                    sendAppSetting(app);
                    break;
                default:
                    break;
            }
        }

        /**
         * Builds a SyncSettingByAppMessage from AppUtils.singletonSettingMap for this one item,
         * serializes it to JSON and sends it on the shared WebSocket connection.
         */
        private void sendAppSetting(AppItem appItem) {
            SyncSettingByAppMessage msg = new SyncSettingByAppMessage(
                    AppUtils.singletonSettingMap(appItem));
            String jsonData = msg.toJson();
            WebSocketConnectionManager.send(jsonData);
        }
    }


}
