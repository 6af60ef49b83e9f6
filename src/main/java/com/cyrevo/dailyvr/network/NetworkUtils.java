package com.cyrevo.dailyvr.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.cyrevo.dailyvr.GlobalApplication;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Wi-Fi and network state, read from WifiManager and ConnectivityManager. Addresses come from the
 * Wi-Fi's connection and DHCP info only.
 */
public class NetworkUtils {

    private static WifiManager getWifiManager() {
        return (WifiManager) GlobalApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiOn() {
        return getWifiManager().isWifiEnabled();
    }

    /**
     * Wi-Fi is enabled and joined to a network (a network id is set).
     */
    public static boolean isWifiOnAndConnected() {
        if (isWifiOn()) {
            WifiInfo wifiInfo = getWifiInfo();
            return wifiInfo != null && wifiInfo.getNetworkId() != -1;
        }
        return false;
    }

    public static boolean isConnectedToNetwork() {
        ConnectivityManager connManager = (ConnectivityManager) GlobalApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static WifiInfo getWifiInfo() {
        return getWifiManager().getConnectionInfo();
    }

    public static String getWifiSsid() {
        WifiInfo wifiInfo = getWifiInfo();
        return (wifiInfo == null) ? null : wifiInfo.getSSID();
    }

    /**
     * The Wi-Fi's own IPv4 address. WifiInfo keeps it as an int with the first octet lowest.
     */
    public static InetAddress getLocalIpAddress() throws UnknownHostException {
        int ip = getWifiInfo().getIpAddress();
        return IpUtils.intToInetAddress(Integer.reverseBytes(ip));
    }

    /**
     * Prefix length of the Wi-Fi's DHCP netmask; 32, the address alone, when no netmask is set.
     */
    public static short getPrefixLength(InetAddress address) {
        int netmask = getWifiManager().getDhcpInfo().netmask;
        return (short) ((netmask == 0) ? 32 : Integer.bitCount(netmask));
    }

    public static String getNetmask() {
        return Formatter.formatIpAddress(getWifiManager().getDhcpInfo().netmask);
    }
}
