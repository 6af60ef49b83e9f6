/*
 * Mutable holder for one earlier server connection: the Wi-Fi network identifiers, the server host
 * and port, an integer id and a last-connected time. No setter validates its input, so strings
 * stay null and numbers zero until set. toString lists every field for logging.
 */
package com.cyrevo.dailyvr.connectionrecord;

public class ConnectionRecord {
    private int mID;
    private String mSSID;
    private String mBSSID;
    private String mHost;
    /**
     * Kept as text, e.g. "3001", with no range or format check.
     */
    private String mPort;
    /**
     * Stored exactly as passed; nothing here sets a unit or converts it.
     */
    private long mLastConnectedTime;

    public int getId() {
        return mID;
    }

    public void setId(int id) {
        mID = id;
    }

    public void setLastConnectedTime(long time) {
        mLastConnectedTime = time;
    }

    public void setSsid(String ssid) {
        mSSID = ssid;
    }

    public String getSsid() {
        return mSSID;
    }

    public void setBssid(String bssid) {
        mBSSID = bssid;
    }

    public String getBssid() {
        return mBSSID;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public String getHost() {
        return mHost;
    }

    public void setPort(String port) {
        mPort = port;
    }

    public String getPort() {
        return mPort;
    }

    public long getLastConnectedTime() {
        return mLastConnectedTime;
    }

    @Override
    public String toString() {
        // Field labels use the internal names, and unset strings print as "null".
        return "mID=" + mID + ", " + "mSSID=" + mSSID + ", " + "mBSSID=" + mBSSID + ", " +
                "mHost=" + mHost + ", " + "mPort=" + mPort + ", " + "mLastConnectedTime=" + mLastConnectedTime;
    }
}
