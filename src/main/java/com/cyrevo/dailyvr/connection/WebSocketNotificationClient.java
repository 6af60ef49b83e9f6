/*
 * A WebSocket client with no handling of its own. Each open, message, close and error event is
 * logged and then passed, with the same arguments, to every callback in the list given at
 * construction, in list order. The list is kept as passed rather than copied, so callbacks added
 * to it later also receive events.
 */
package com.cyrevo.dailyvr.connection;

import android.util.Log;

import com.cyrevo.dailyvr.msg.MessageUtil;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketNotificationClient extends WebSocketClient {
    public static final String TAG = WebSocketNotificationClient.class.getSimpleName();
    /**
     * Shared with whoever passed it in; an exception thrown by one callback ends the loop before
     * the later callbacks run.
     */
    List<WebSocketConnectionManager.ConnectionCallback> mCallbackList;

    public WebSocketNotificationClient(URI serverUri, List<WebSocketConnectionManager.ConnectionCallback> callbackList) {
        super(serverUri);

        mCallbackList = callbackList;
    }

    public WebSocketNotificationClient(URI serverUri, Draft protocolDraft, List<WebSocketConnectionManager.ConnectionCallback> callbackList) {
        super(serverUri, protocolDraft);

        mCallbackList = callbackList;
    }

    public WebSocketNotificationClient(URI serverUri, Draft protocolDraft, Map<String, String> headers, int connectTimeout, List<WebSocketConnectionManager.ConnectionCallback> callbackList) {
        super(serverUri, protocolDraft, headers, connectTimeout);

        mCallbackList = callbackList;

        // Logs how many callbacks were given, which shows whether a receiver was registered before
        // the client was built.
        Log.d(TAG, "WebSocketNotificationClient: mCallbackList size=" + mCallbackList.size());
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.d(TAG, "onOpen: handshakedata=" + handshakedata);

        for (WebSocketConnectionManager.ConnectionCallback callback : mCallbackList){
            callback.onOpen(handshakedata);
        }
    }

    @Override
    public void onMessage(String message) {
        Log.d(TAG, "onMessage: message=" + MessageUtil.hidePrivacyDataForLogs(message));

        for (WebSocketConnectionManager.ConnectionCallback callback : mCallbackList){
            callback.onMessage(message);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.d(TAG, "onClose: code=" + code + " reason=" + reason + "remote=" + remote);

        // Every callback sees the same close code; WebSocketMessageReceiver compares it with
        // CODE_CONNECTION_CLOSED_ABNORMALLY to decide whether to try reconnecting.
        for (WebSocketConnectionManager.ConnectionCallback callback : mCallbackList){
            callback.onClose(code, reason, remote);
        }
    }

    @Override
    public void onError(Exception ex) {
        Log.d(TAG, "onError: ex=" + ex);

        for (WebSocketConnectionManager.ConnectionCallback callback : mCallbackList){
            callback.onError(ex);
        }
    }
}
