/*
 * One host found by the LAN scan: its address and the hostname the sniffer took from the address's
 * canonical host name. deviceType and connected are public, start at 0 and false, and toString
 * formats everything for logs.
 */
package com.cyrevo.dailyvr.network;

import java.net.InetAddress;

public class DeviceItem {
    public final static String TAG = DeviceItem.class.getSimpleName();

    private InetAddress address;
    private String hostname;
    public int deviceType;
    public boolean connected;

    public DeviceItem(InetAddress address, String hostname) {
        this.address = address;
        this.hostname = hostname;
    }

    public InetAddress getAddress() {
        return address;
    }

    public String getHostname() {
        return hostname;
    }

    @Override
    public String toString() {
        return "DeviceItem{" +
                "address=" + address +
                ", hostname='" + hostname + '\'' +
                ", deviceType=" + deviceType +
                ", isConnected=" + connected +
                '}';
    }
}
