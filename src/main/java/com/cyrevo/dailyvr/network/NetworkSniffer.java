/*
 * Scans the local subnet for hosts with a given TCP port open. Creating a NetworkSniffer starts a
 * SniffTask, whose constructor posts a not-done event through NetworkScanManager. The task's
 * background method then starts one thread per subnet address. Each thread tries a one-second
 * connect and reports an open host to NetworkScanManager, and the thread that finishes last posts
 * the done event that subscribers wait for.
 */
package com.cyrevo.dailyvr.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;

import com.cyrevo.dailyvr.GlobalApplication;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkSniffer {

    private final static String TAG = NetworkSniffer.class.getSimpleName();
    private int port;

    public static class SniffTask extends AsyncTask<Void, Void, Void> {
        private final static String TAG = SniffTask.class.getSimpleName();
        private WeakReference<Context> mContextRef;
        private final EventBus mEventBus;
        private LanNetworkScanEvent mEvent = new LanNetworkScanEvent();
        private int mPort;
        /**
         * count tracks finished probes and startedCount started ones; both are atomic because
         * every probe thread updates them.
         */
        private final AtomicInteger count = new AtomicInteger();
        private final AtomicInteger startedCount = new AtomicInteger();

        public SniffTask(Context context, int port) {
            this.mContextRef = new WeakReference<Context>(context);
            this.mEventBus = EventBus.getDefault();
            this.mPort = port;
            // Posting the not-done event here, on the caller's thread, empties the shared event's
            // list before any probe can add to it.
            NetworkScanManager.getInstance().notifyScanningDone(false);
        }

        /**
         * Returns true only if a TCP connect completes within 1000 ms. Refusal, timeout and
         * unreachable hosts all give false, and the socket is closed either way.
         */
        private boolean testPortOpen(String host, int port) {
            Log.d(TAG, "testPortOpen: host=" + host + " port=" + port);
            boolean isOpen = false;
            Socket socket = null;
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(host, port), 1000);
                isOpen = true;
            } catch (Exception e) {
                // port closed or host unreachable
            } finally {
                if (null != socket) {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        Log.d(TAG, "testPortOpen: e=" + e);
                    }
                }
            }
            return isOpen;
        }

        /**
         * The context is only checked for presence; the system services come from the application
         * context. If the context has been collected, nothing is scanned and no done event is
         * posted.
         */
        protected Void sniffNetwork(Void... arg0) {
            Log.d(TAG, "Let's sniff the network");
            try {
                Context context = mContextRef.get();
                if (null != context) {
                    ConnectivityManager connManager = (ConnectivityManager) GlobalApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

                    WifiManager wm = (WifiManager) GlobalApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    String ipString = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

                    if (null != activeNetwork) {
                        Log.d(TAG, "activeNetwork.getTypeName() = " + activeNetwork.getTypeName());
                        Log.d(TAG, "activeNetwork.getState() = " + activeNetwork.getState());
                        Log.d(TAG, "activeNetwork.getExtraInfo() = " + activeNetwork.getExtraInfo());
                    }else{
                        Log.d(TAG, "activeNetwork is null");
                    }

                    Log.d(TAG, "ipString: " + ipString);

                    // The string prefix, mask and netmask are only logged; the range comes from
                    // the local address and its prefix length.
                    String prefix = ipString.substring(0, ipString.lastIndexOf(".") + 1);
                    Log.d(TAG, "prefix: " + prefix);
                    InetAddress address = NetworkUtils.getLocalIpAddress();

                    short mask = NetworkUtils.getPrefixLength(address);

                    Log.d(TAG, "onCreate: mask=" + mask);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Log.d(TAG, "onCreate: netmask=" + NetworkUtils.getNetmask());
                    }

                    short prefixLength = NetworkUtils.getPrefixLength(address);

                    // For a /24 network this gives 256 addresses, from start through start + 255.
                    LanAddressRange lanAddressRange = new LanAddressRange(address, prefixLength);
                    // This pass only logs each address; probing happens in the next loop.
                    for (int i = lanAddressRange.getStartAddress(); i < lanAddressRange.getEndAddress(); i++) {
                        InetAddress inetAddress = IpUtils.intToInetAddress(i);
                        Log.d(TAG, "doInBackground: inetAddress=" + inetAddress);
                    }

                    CountDownLatch countDownLatch = new CountDownLatch(lanAddressRange.getHostCount());

                    // scan all ip in parallel
                    for (int i = lanAddressRange.getStartAddress(); i < lanAddressRange.getEndAddress(); i++) {
                        // Copied to a final local so that the anonymous thread can capture the
                        // loop value.
                        final int finalI = i;
                        Thread scanThread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Log.d(TAG, "doInBackground: startedCount=" + startedCount.incrementAndGet());

                                    InetAddress inetAddress = IpUtils.intToInetAddress(finalI);

                                    Log.d(TAG, "doInBackground: inetAddress=" + inetAddress);

                                    boolean isOpen = testPortOpen(inetAddress.getHostAddress(), mPort);

                                    Log.d(TAG, "doInBackground: testPortOpen= " + inetAddress.getHostAddress() + ":" + mPort + " " + isOpen);

                                    if (isOpen) {
                                        // The canonical host name becomes the device's hostname,
                                        // which the reconnect logic later compares against saved
                                        // hosts.
                                        String hostname = inetAddress.getCanonicalHostName();
                                        Log.i(TAG, "Host: " + hostname + "(" + inetAddress.getHostAddress() + ") is reachable!");
                                        DeviceItem deviceItem = new DeviceItem(inetAddress, hostname);
                                        NetworkScanManager.getInstance().addDevice(deviceItem);
                                        mEvent.addItem(deviceItem);
                                    }
                                } catch (Exception e) {
                                    Log.d(TAG, "exception " + "e=" + e);
                                } finally {
                                    // Counts every probe, one that threw included.
                                    int probed = count.incrementAndGet();
                                    Log.d(TAG, "doInBackground: count=" + probed);
                                    // The thread whose increment brings the count to the host
                                    // count posts the done event. Exactly one thread sees equality.
                                    if (probed == lanAddressRange.getHostCount()) {
                                        Log.d(TAG, "doInBackground: post");
                                        NetworkScanManager.getInstance().notifyScanningDone(true);
                                    }
                                }
                            }
                        };
                        scanThread.start();
                    }

                    Log.d(TAG, "doInBackground: end");
                }
            } catch (Throwable t) {
                Log.e(TAG, "Well that's not good.", t);
                NetworkScanManager.getInstance().notifyScanningDone(true);
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs on the AsyncTask background thread and returns once every probe thread has
            // started, not when they finish.
            return sniffNetwork(arg0);
        }
    }

    public NetworkSniffer(Context context, int port) {
        new SniffTask(context, port).execute();
    }
}
