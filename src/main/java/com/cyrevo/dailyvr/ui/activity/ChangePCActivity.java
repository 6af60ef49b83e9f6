/*
 * Lists PCs found by a LAN scan on the DailyVR port and lets the user connect to one over a secure
 * WebSocket, or disconnect by tapping the host already connected. onCreate clears the scan
 * manager's devices, starts a NetworkSniffer and sets the static loading flag. The finished-scan
 * event from EventBus then refills HostAdapter through onEvent. A tap calls connectToHost, which
 * sets loading and does the socket work on a background thread, and the VR connection callback
 * onStatusChange then refreshes the list and clears loading. Both refreshes move the connected
 * host to the top and highlight it.
 */
package com.cyrevo.dailyvr.ui.activity;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrevo.dailyvr.GlobalApplication;
import com.cyrevo.dailyvr.R;
import com.cyrevo.dailyvr.connection.ConnectionConstant;
import com.cyrevo.dailyvr.connection.VRConnectionManager;
import com.cyrevo.dailyvr.connection.WebSocketConnectionManager;
import com.cyrevo.dailyvr.msg.control.ConnectionStateMessage;
import com.cyrevo.dailyvr.network.DeviceItem;
import com.cyrevo.dailyvr.network.LanNetworkScanEvent;
import com.cyrevo.dailyvr.network.NetworkScanManager;
import com.cyrevo.dailyvr.network.NetworkSniffer;

import java.util.List;

import org.java_websocket.client.WebSocketClient;

/**
 * Change PC Activity.
 */
public class ChangePCActivity extends Activity implements VRConnectionManager.VRConnectionCallback {
    private final static String TAG = ChangePCActivity.class.getSimpleName();

    /**
     * The views, adapter and loading flag are static so that the static connectToHost,
     * refreshLoadingState and the nested HostAdapter can reach them. They hold whatever the latest
     * initViews or onCreate set.
     */
    private static Button mBtnClose;
    private ListView mListViewHosts;
    private static HostAdapter mHostAdapter;
    private static SwipeRefreshLayout mSwipeRefreshLayout;
    private static RelativeLayout mRLProgress;
    /**
     * True while a scan or connection attempt runs. It shows the progress layout, disables refresh
     * and close, and makes row taps do nothing.
     */
    private static boolean mIsLoading = false;
    /**
     * Holds the list given to the adapter at startup; later lists go straight to the adapter
     * through setHostList.
     */
    private List<DeviceItem> mHostList;

    /**
     * Moves the currently connected host to the head of the list.
     */
    private List<DeviceItem> sortConnectedFirst(List<DeviceItem> hostList) {
        // Reorders the list in place and returns the same object. It changes only when a socket is
        // available and some item's hostname equals the socket URI's host. For example, with [A,
        // B, C] and C connected, remove(2) followed by add(0) gives [C, A, B], and the other items
        // keep their order.
        boolean isSortNeeded = false;
        Log.d(TAG, "rearrangeDeviceItems : in  hostList size = " + hostList.size());
        if (hostList != null && hostList.size() > 0) {
            if (WebSocketConnectionManager.isWebSocketAvailable()) {
                WebSocketClient webSockClient = WebSocketConnectionManager.getConnection();
                if (webSockClient != null) {
                    String host = webSockClient.getURI().getHost();

                    // 1. determine whether connected device item is in hostList
                    DeviceItem connectedDeviceItem = null;
                    // The loop stops at the first matching hostname. Without a match,
                    // connectedDeviceItem is left on the last item, but isSortNeeded stays false,
                    // so nothing moves.
                    for (int i = 0; i < hostList.size(); i++) {
                        connectedDeviceItem = hostList.get(i);

                        String hostname = connectedDeviceItem.getHostname();
                        if (host.equals(hostname)) {
                            // device item is in hostList, need to sort
                            isSortNeeded = true;
                            break;
                        }
                    }

                    // 2. move connected device item to head of list
                    if (isSortNeeded && connectedDeviceItem != null) {
                        int connectedDeviceItemIndex = hostList.indexOf(connectedDeviceItem);
                        Log.d(TAG, "rearrangeDeviceItems : connectedDeviceItemIndex = " + connectedDeviceItemIndex);
                        if (connectedDeviceItemIndex >= 0) {
                            // move connected device item to head of list
                            hostList.add(0, hostList.remove(connectedDeviceItemIndex));
                        }
                    }
                }

            }

        }
        return hostList;
    }

    /**
     * Sets the loading views from mIsLoading. While it is true the progress layout is shown and
     * refresh and close are disabled; when it is false this is reversed. initViews must have set
     * the static views first.
     */
    private static void refreshLoadingState() {
        if (mIsLoading) {
            mRLProgress.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setEnabled(false);
            mBtnClose.setEnabled(false);
        } else {
            mRLProgress.setVisibility(View.GONE);
            mSwipeRefreshLayout.setEnabled(true);
            mBtnClose.setEnabled(true);
        }
    }

    private void initViews() {
        mBtnClose = (Button) findViewById(R.id.btn_close);
        mRLProgress = (RelativeLayout) findViewById(R.id.rl_progress);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mBtnClose click");
                finish();
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // A pull to refresh clears the stored devices and starts a new sniffer. Its completion
        // arrives in onEvent, which ends loading and stops the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG, "onRefresh: ");
                // scan LAN network
                NetworkScanManager.getInstance().clearDevices();
                new NetworkSniffer(GlobalApplication.getInstance(), ConnectionConstant.PORT_SCAN_FOR_DAILY_VR);
            }
        });
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(GlobalApplication.getInstance().getResources().getColor(R.color.dailyvr_app_switch_track_bk));
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // The initial list is whatever the scan manager holds when the views are built, with the
        // connected host moved first.
        mHostList = sortConnectedFirst(NetworkScanManager.getScannedDeviceList());

        mListViewHosts = (ListView) findViewById(R.id.lst_hosts);
        mHostAdapter = new HostAdapter(GlobalApplication.getInstance(), mHostList);
        mListViewHosts.setAdapter(mHostAdapter);
    }

    protected static void connectToHost(String hostname) {
        Log.d(TAG, "onConnectClick: isConnected= " + WebSocketConnectionManager.isConnected());
        final String address = "wss://" + hostname + ":" + ConnectionConstant.PORT_SCAN_FOR_DAILY_VR;
        Log.d(TAG, "onConnectClick: url=" + address);
        mIsLoading = true;
        refreshLoadingState();

        new Thread() {
            @Override
            public void run() {
                try {
                    if (WebSocketConnectionManager.isConnected()) {
                        if (WebSocketConnectionManager.isWebSocketAvailable()) {
                            WebSocketClient webSockClient = WebSocketConnectionManager.getConnection();
                            if (webSockClient != null) {
                                String host = webSockClient.getURI().getHost();
                                WebSocketConnectionManager.close();
                                Log.d(TAG, "onConnectClick: connection is closed. (" + host + ")");
                                // Comparing the old host with the tapped hostname decides between
                                // switching to another PC and only disconnecting.
                                if (! host.equals(hostname)) {
                                    Log.d(TAG, "onConnectClick: connect to " + address);
                                    WebSocketConnectionManager.connect(address);
                                }
                            }
                        }
                    } else {
                        Log.d(TAG, "onConnectClick: connect to " + address);
                        WebSocketConnectionManager.connect(address);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "onConnectClick: e = " + e);
                }
            }
        }.start();
    }

    /**
     * Adapter over the current host list. It is the click listener for each row and for the row's
     * two text views, and a tap connects to that row's host unless loading is in progress.
     */
    public static class HostAdapter extends BaseAdapter implements View.OnClickListener {
        private Context mContext;
        private List<DeviceItem> mHostList;
        private static LayoutInflater mInflater = null;

        public HostAdapter(Context context, final List<DeviceItem> hostList) {
            Log.d(TAG, "HostsAdapter: mContext=" + context + " mHostList=" + hostList);
            mContext = context;
            mHostList = hostList;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Only swaps the reference. Callers must then call notifyDataSetChanged, as onEvent and
         * updateHostListView do.
         */
        public void setHostList(final List<DeviceItem> hostList) {
            mHostList = hostList;
        }

        @Override
        public int getCount() {
            return mHostList.size();
        }

        @Override
        public Object getItem(int i) {
            return mHostList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are positions, so they change whenever the list is reordered.
            return i;
        }

        /**
         * The two row layouts of getView, so that the list recycles a row only for an item of its
         * own kind.
         */
        @Override
        public int getViewTypeCount() {
            // Returns 2 to match the two values getItemViewType returns.
            return 2;
        }

        @Override
        public int getItemViewType(int i) {
            DeviceItem deviceItem = mHostList.get(i);
            // Gives type 0 when the hostname equals the address text, for example a hostname that
            // is itself the dotted address, and such a row uses the one-row layout. Any other
            // hostname gives type 1.
            return deviceItem.getHostname().equals(deviceItem.getAddress().getHostAddress()) ? 0 : 1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DeviceItem deviceItem = mHostList.get(position);
            View view = convertView;
            final ViewHolder holder;
            // A new row gets a ViewHolder wrapped in a ViewTag, so the row carries both its child
            // views and its position. A recycled row only gets its position updated.
            if (convertView == null) {
                if (getItemViewType(position) == 0) {
                    view = mInflater.inflate(R.layout.list_scanned_device_item_one_row, null);
                } else {
                    view = mInflater.inflate(R.layout.list_scanned_device_item, null);
                }
                // Creates a ViewHolder and store references to the child views
                holder = new ViewHolder();
                holder.title = (TextView) view.findViewById(R.id.txtTitleName);
                holder.subtitle = (TextView) view.findViewById(R.id.txtSubTitleName);
                holder.leftIcon = (ImageView) view.findViewById(R.id.imgLeftIcon);
                holder.rightIcon = (ImageView) view.findViewById(R.id.imgRightIcon);

                ViewTag viewTag = new ViewTag();
                viewTag.holder = holder;
                viewTag.position = position;
                view.setTag(viewTag);
            } else {
                ViewTag viewTag = (ViewTag) view.getTag();
                holder = viewTag.holder;
                viewTag.position = position;
                view.setTag(viewTag);
            }

            // Every row is reset to the disconnected icon and the normal background before the
            // connected check, because a recycled row may still show another host's connected
            // look.
            holder.title.setText(deviceItem.getHostname());
            holder.subtitle.setText(deviceItem.getAddress().getHostAddress());

            // 將 primary/secondary tag position index 設到 text view 上,
            // 收到 on click event 後再從對應的 tag model 去取資料
            holder.title.setTag(position);
            holder.subtitle.setTag(position);

            holder.title.setOnClickListener(this);
            holder.subtitle.setOnClickListener(this);
            view.setOnClickListener(this);

            // change the background and icon
            holder.rightIcon.setImageResource(R.drawable.ic_action_disconnected);
            view.setBackgroundColor(GlobalApplication.getInstance().getResources().getColor(R.color.dailyvr_list_item_bk));

            // check item status
            if (WebSocketConnectionManager.isWebSocketAvailable()) {
                WebSocketClient webSockClient = WebSocketConnectionManager.getConnection();
                if (webSockClient != null) {
                    String host = webSockClient.getURI().getHost();
                    if (host.equals(deviceItem.getHostname())) {
                        // change the background and icon if the host is connected
                        holder.rightIcon.setImageResource(R.drawable.ic_action_connected);
                        view.setBackgroundColor(GlobalApplication.getInstance().getResources().getColor(R.color.dailyvr_server_connected_item_bk));
                    }
                }
            }

            return view;
        }

        /**
         * Caches a row's child views so that getView need not look them up again when the row is
         * reused.
         */
        static class ViewHolder {
            TextView title;
            TextView subtitle;
            ImageView leftIcon;
            ImageView rightIcon;
        }

        /**
         * Row tag holding the view holder and the position last bound, which onClick reads for
         * taps on the row itself.
         */
        static class ViewTag {
            ViewHolder holder;
            int position;
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick: v=" + v);
            DeviceItem item = null;
            // Text views carry an Integer position tag set in getView. Any other view is the row,
            // whose tag is a ViewTag.
            if (v instanceof TextView) {
                item = (DeviceItem) getItem((int)v.getTag());
            } else {
                ViewTag viewTag = (ViewTag) v.getTag();
                int position = viewTag.position;
                item = (DeviceItem) getItem(position);
            }
            Log.d(TAG, "onClick: item=" + item);
            // Taps during a scan or a connection attempt are ignored.
            if (! mIsLoading) {
                connectToHost(item.getHostname());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The scan starts and loading is set before the views exist, so the list, refresh and
        // close stay disabled until onEvent reports that the scan is done.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pc);
        Log.d(TAG, "[onCreate] in");

        // register VR SDK callback
        VRConnectionManager.registerConnectionStateCallback(this);
        // registered before the scan starts, so that a scan that ends before onResume is seen
        EventBus.getDefault().register(this);

        // scan LAN network
        NetworkScanManager.getInstance().clearDevices();
        new NetworkSniffer(GlobalApplication.getInstance(), ConnectionConstant.PORT_SCAN_FOR_DAILY_VR);
        mIsLoading = true;

        // initViews sets the static views that refreshLoadingState reads, so it must run first.
        initViews();
        refreshLoadingState();
    }

    /**
     * Called when a LAN network scan event is posted.
     */
    public void onEvent(final LanNetworkScanEvent event) {
        // greenrobot EventBus delivers onEvent on the posting thread, so the list and view updates
        // are posted to the UI thread. Only an event marking the scan as done changes anything.
        Log.d(TAG, "onEvent: event=" + event);
        if (event.isScanningDone()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mIsLoading = false;
                    refreshLoadingState();
                    if (mHostAdapter != null) {
                        // The event's items are sorted with the connected host first and replace
                        // the adapter's list.
                        final List<DeviceItem> hostList = sortConnectedFirst(event.getItems());
                        Log.d(TAG, "onEvent: hostList size = " + hostList.size());
                        Log.d(TAG, "onEvent: hostList = " + hostList);
                        mHostAdapter.setHostList(hostList);
                        mHostAdapter.notifyDataSetChanged();
                    }
                    // Stops the pull-to-refresh spinner, whether the scan came from onCreate or
                    // from a pull.
                    mSwipeRefreshLayout.setRefreshing(false);
                    Log.d(TAG, "onEvent: notifyDataSetChanged");
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregister EventBus here, not in onPause, so that a scan that ends while the screen is
        // paused still ends its loading state
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "[onResume] in");
        // register EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * On the UI thread, reloads the scan manager's stored list with the connected host sorted
     * first, then clears loading. It closes this screen when the message's isMobile() is true.
     */
    private void updateHostListView(final ConnectionStateMessage msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mHostAdapter != null) {
                    final List<DeviceItem> hostList = sortConnectedFirst(NetworkScanManager.getScannedDeviceList());
                    Log.d(TAG, "updateHostListView: hostList size = " + hostList.size());
                    Log.d(TAG, "updateHostListView: hostList = " + hostList);
                    mHostAdapter.setHostList(hostList);
                    mHostAdapter.notifyDataSetChanged();
                }
                ChangePCActivity.mIsLoading = false;
                refreshLoadingState();
                if (msg.isMobile()) {
                    // finish Change PC Activity
                    finish();
                }
            }
        });
    }

    @Override
    public void onStatusChange(final ConnectionStateMessage msg) {
        Log.d(TAG, "onStatusChange: in");
        updateHostListView(msg);
    }
}
