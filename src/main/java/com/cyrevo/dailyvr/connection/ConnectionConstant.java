/*
 * Gathers the string keys, HTTP header names, URI prefixes and numeric limits that the connection
 * code reads as static constants. WebSocketConnectionManager takes its two handshake header names
 * and its connect timeout from here.
 */
package com.cyrevo.dailyvr.connection;

public class ConnectionConstant {

    public static final String COMMAND_TAG_API = "api";
    public static final String COMMAND_TAG_KEY = "key";
    public static final String KEY = "YOUR_API_KEY";

    public static final String COMMAND_TAG_VER = "ver";
    public static final String COMMAND_TAG_APPS = "apps";
    public static final String COMMAND_TAG_RESULT = "result";
    public static final String COMMAND_TAG_MSG = "msg";
    public static final String COMMAND_TAG_GUID = "guid";
    public static final String TAG_HTTP_HEADER_GUID = "HEADER_GUID";
    public static final String TAG_HTTP_HEADER_DEVICE_NAME = "HEADER_DEVICE_NAME";

    public static final String PROTOCOL_WS = "ws://";
    public static final String PROTOCOL_WSS = "wss://";
    public static final String CHAR_COLON = ":";

    /**
     * 1006 is the WebSocket close code for a connection that dropped without a close frame.
     */
    public static final int CODE_CONNECTION_CLOSED_ABNORMALLY = 1006;

    public static final int PORT_SCAN_FOR_DAILY_VR = 3001;
    /**
     * Passed as the connect timeout each time wsConnect or wssConnect builds a
     * WebSocketNotificationClient.
     */
    public static final int CONNECTION_TIMEOUT = 30000;
    public static final int AUTO_DETECT_WIFI_STATUS_RETRY_MAX_COUNT = 5;
    public static final int AUTO_CONNECTION_RETRY_MAX_COUNT = 3;
    public static final int MAX_API_RETRY_COUNT = 3;
}
