/*
 * Keeps one process-wide ConnectionStateMessage and pushes each replacement to a single registered
 * listener. All state is in static fields, so the lazily created instance holds nothing of its
 * own.
 */
package com.cyrevo.dailyvr.connection;

import com.cyrevo.dailyvr.msg.control.ConnectionStateMessage;

public class VRConnectionManager {

    private static VRConnectionManager mInstance;

    private static ConnectionStateMessage msg = new ConnectionStateMessage();

    public static ConnectionStateMessage getConnectionState() {
        return msg;
    }

    public static VRConnectionManager getInstance() {
        if (mInstance == null) {
            mInstance = new VRConnectionManager();
        }
        return mInstance;
    }

    /**
     * Reads the current message, so until setConnectionState runs it answers from a freshly
     * constructed ConnectionStateMessage.
     */
    public static boolean isServerConnected() {
        return msg.isDailyVR();
    }

    /**
     * The new state is stored before the listener runs, so a listener calling getConnectionState
     * sees the new message; with no listener the change is only stored.
     */
    public static void setConnectionState(ConnectionStateMessage msg) {
        VRConnectionManager.msg = msg;
        if (callback != null) {
            callback.onStatusChange(msg);
        }
    }

    private static VRConnectionCallback callback;
    /**
     * Only one listener is held: a second call replaces the first, and null stops notifications.
     */
    public static void registerConnectionStateCallback(VRConnectionCallback cb) {
        callback = cb;
    }

    public interface VRConnectionCallback {
        void onStatusChange(final ConnectionStateMessage msg);
    }
}
