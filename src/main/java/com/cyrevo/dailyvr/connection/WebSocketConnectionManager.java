/*
 * Owns one static WebSocket client and a shared list of ConnectionCallback listeners for the whole
 * app. connect parses a URI string and, by its scheme, builds the client through wsConnect or
 * wssConnect; each attaches GUID and device-name headers and blocks until the connect attempt
 * ends. The same callback list object is handed to each newly built client, and both send
 * overloads report every outgoing payload to those callbacks after writing it. register has to run
 * at least once before send, isRegister or unregister touch the list, because the list is only
 * created there.
 */
package com.cyrevo.dailyvr.connection;

import android.util.Base64;
import android.util.Log;

import com.cyrevo.dailyvr.GlobalApplication;
import com.cyrevo.dailyvr.util.DeviceIdUtil;
import com.cyrevo.dailyvr.msg.MessageUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnectionManager {
    public static final String TAG = WebSocketConnectionManager.class.getSimpleName();

    /**
     * Replaced on every wsConnect or wssConnect call and null before the first one; the status
     * checks treat null as not connected.
     */
    private static WebSocketNotificationClient mWebSocketClient;
    private static WebSocketMessageReceiver mWebSocketMessageReceiver;
    private static ConnectionCallback mFragConnectionCallback;
    /**
     * Assigned by connect before the open-or-connecting check, so a call that is then ignored
     * still changes what getURI returns.
     */
    private static URI mUri;
    /**
     * Cleared and refilled by initHeader before each client is built.
     */
    private static Map<String, String> mHttpHeaders = new HashMap<String, String>();
    private static List<ConnectionCallback> mCallbackList;

    /**
     * Building an instance only replaces the static message receiver; every other member is
     * static.
     */
    public WebSocketConnectionManager() {
        mWebSocketMessageReceiver = new WebSocketMessageReceiver();
    }

    /**
     * Waits for the close handshake; any exception, including the one raised when no client was
     * ever built, is only logged.
     */
    public static void close() {

        Log.d(TAG, "close: ");
        try {
            mWebSocketClient.closeBlocking();
        }
        catch (Exception e) {
            Log.d(TAG, "close: e = " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns true when a client is already open or connecting, the blocking connect result for
     * "ws" and "wss", and false for a URI that fails to parse.
     */
    public static boolean connect(String uriString) {
        boolean isConnecting = true;

        try {
            mUri = new URI(uriString);
            Log.d(TAG, "connect: uri.getScheme()" + mUri.getScheme());

            // A live or pending client is kept and reported as connecting, so no second client is
            // built.
            if (isConnected() || isConnecting()) {
                Log.d(TAG, "ignore connect");
                return isConnecting;
            }
            switch (mUri.getScheme()) {
                case "ws":
                    isConnecting = wsConnect(mUri);
                    break;
                case "wss":
                    isConnecting = wssConnect(mUri);
                    break;
                default:
                    Log.d(TAG, "connect: ");
                    break;
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            isConnecting = false;
        }
        return isConnecting;
    }

    public void open(ServerHandshake serverHandshake) {
        Log.d(TAG, "open: ");
    }

    public static WebSocketClient getConnection() {
        return mWebSocketClient;
    }

    public static URI getURI() {
        return mUri;
    }

    public void setUri(URI uri) {
        mUri = uri;
    }

    /**
     * Handshake headers: the device GUID from DeviceIdUtil and the device name from MessageUtil,
     * under the two header names in ConnectionConstant.
     */
    private static Map<String, String> initHeader() {
        mHttpHeaders.clear();
        mHttpHeaders.put(ConnectionConstant.TAG_HTTP_HEADER_GUID,
                DeviceIdUtil.getGuid(GlobalApplication.getInstance()));
        mHttpHeaders.put(ConnectionConstant.TAG_HTTP_HEADER_DEVICE_NAME,
                MessageUtil.getDeviceName());

        return mHttpHeaders;
    }

    public static boolean isConnected() {
        return (mWebSocketClient != null && mWebSocketClient.isOpen());
    }

    public static boolean isConnecting() {
        return (mWebSocketClient != null && mWebSocketClient.isConnecting());
    }

    /**
     * Uses List.contains, so a callback registered twice still reports true after one unregister.
     */
    public static boolean isRegister(ConnectionCallback callback) {
        return mCallbackList.contains(callback);
    }

    /**
     * Same answer as isConnected; both send overloads gate on it, so anything sent while closed or
     * still connecting is dropped without notice.
     */
    public static boolean isWebSocketAvailable() {
        return mWebSocketClient != null && isConnected();
    }

    /**
     * Creates the shared list on first use and allows duplicates: registering one callback twice
     * makes each send call onSend on it twice.
     */
    public static void register(ConnectionCallback callback) {
        if (mCallbackList == null) {
            mCallbackList = new ArrayList<>();
        }
        mCallbackList.add(callback);
        Log.d(TAG, "register: callback=" + callback + " size=" + mCallbackList.size());
    }

    /**
     * The socket write comes first, then each non-null callback gets the same text;
     * hidePrivacyDataForLogs changes only the log line, not the payload.
     */
    public static void send(String string) {
        if (isWebSocketAvailable()) {
            Log.d(TAG, "send: string=" + MessageUtil.hidePrivacyDataForLogs(string));
            mWebSocketClient.send(string);
            for (ConnectionCallback callback : mCallbackList) {
                if (callback != null) {
                    callback.onSend(string);
                }
            }
        }
    }

    /**
     * Callbacks get the bytes as Base64.DEFAULT text, which wraps lines and ends with a newline,
     * so {1, 2, 3} reaches onSend as "AQID\n".
     */
    public static void send(byte[] data) {
        if (isWebSocketAvailable()) {
            Log.d(TAG, "send: data(base64)=" + Base64.encodeToString(data, Base64.DEFAULT));
            mWebSocketClient.send(data);
            for (ConnectionCallback callback : mCallbackList) {
                if (callback != null) {
                    callback.onSend(Base64.encodeToString(data, Base64.DEFAULT));
                }
            }
        }
    }

    /**
     * Also adds the callback to the shared list; setting another one later leaves the earlier one
     * registered.
     */
    public static void setConnectionCallback(ConnectionCallback callback) {
        mFragConnectionCallback = callback;

        register(mFragConnectionCallback);
    }

    /**
     * List.remove drops only the first matching entry per call.
     */
    public static void unregister(ConnectionCallback callback) {
        mCallbackList.remove(callback);
        Log.d(TAG, "unregister: callback=" + callback + " size=" + mCallbackList.size());
    }

    /**
     * Builds a fresh client, replacing the earlier reference, then waits in connectBlocking; any
     * exception leaves the result false.
     */
    public static boolean wsConnect(URI uri) {
        Log.d(TAG, "wsConnect: uri=" + uri);

        boolean result = false;

        try {
            mWebSocketClient = new WebSocketNotificationClient(
                    uri,
                    new Draft_6455(),
                    initHeader(),
                    ConnectionConstant.CONNECTION_TIMEOUT,
                    mCallbackList);
            result = mWebSocketClient.connectBlocking();
        } catch (Exception e) {
            Log.d(TAG, "WebSocketConnectionManager return: e" + e);
        }

        Log.d(TAG, "wsConnect: result=" + result);

        return result;
    }

    /**
     * Like wsConnect but attaches a TLS socket first; a failure building the client returns false
     * at once, while a TLS or connect failure is logged and also yields false.
     */
    public static boolean wssConnect(URI uri) {
        Log.d(TAG, "wssConnect: uri=" + uri);

        boolean result = false;

        try {
            mWebSocketClient = new WebSocketNotificationClient(
                    uri,
                    new Draft_6455(),
                    initHeader(),
                    ConnectionConstant.CONNECTION_TIMEOUT,
                    mCallbackList);
        } catch (Exception e) {
            Log.d(TAG, "WebSocketConnectionManager return: e" + e);
            return false;
        }

        // Accepts any server certificate (e.g. self-signed ones)
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }

            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType) {
            }
        }
        };

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());

            SSLSocketFactory factory = sc.getSocketFactory();
            // The socket has to be set before connectBlocking, because the client connects over
            // the socket it holds at that moment.
            mWebSocketClient.setSocket(factory.createSocket());
            result = mWebSocketClient.connectBlocking();
        } catch (Exception e) {
            Log.d(TAG, "wssConnect: e = " + e.toString());
            e.printStackTrace();
        }

        Log.d(TAG, "wssConnect: result=" + result);

        return result;
    }

    /**
     * Within this class only onSend is invoked, from both send overloads, with the sent text or
     * its Base64 form; the list holding these callbacks is also passed to each
     * WebSocketNotificationClient.
     */
    public interface ConnectionCallback {
        void onOpen(ServerHandshake serverHandshake);

        void onMessage(String message);

        void onError(Exception e);

        void onClose(int code, String reason, boolean remote);

        void onSend(String message);
    }

    public interface HistoryCallback {
        void onHistoryChange();
    }
}
