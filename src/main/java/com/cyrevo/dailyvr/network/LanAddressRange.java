/*
 * Works out the block of addresses that shares its first prefix bits with a given address, using
 * the ints that IpUtils produces. start has the low 32 - prefix bits cleared, end is start plus
 * the block size and is exclusive, and getHostCount is that size.
 */
package com.cyrevo.dailyvr.network;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class LanAddressRange {

    public static final String TAG = LanAddressRange.class.getName();
    private InetAddress address;

    private int prefix;
    private int intAddress;
    private InetAddress start, end;

    public LanAddressRange(InetAddress address, int prefix) throws UnknownHostException {
        this.address = address;
        intAddress = toIntAddress();
        // prefix must be assigned before the start and end calls below, which shift by 32 -
        // prefix.
        this.prefix = prefix;
        this.start = IpUtils.intToInetAddress(this.getStartAddress());
        this.end = IpUtils.intToInetAddress(this.getEndAddress());
        Log.d(TAG, "LanInetAddress: start=" + start + " end=" + end + " prefix=" + prefix);
    }

    private int toIntAddress() {
        byte[] bytes = this.address.getAddress();
        return IpUtils.addressToInt(bytes);
    }

    public int getStartAddress() {
        int address = intAddress >>> (32 - prefix);
        address += 0;
        address = address << (32 - prefix);
        return address;
    }

    /**
     * Example: the int 0x0A000125 with prefix 24 shifts right to 0x0A0001, adds 1 and shifts back
     * to 0x0A000200, one past the last address 0x0A0001FF.
     */
    public int getEndAddress() {
        int address = intAddress >>> (32 - prefix);
        address += 1;
        address = address << (32 - prefix);
        return address;
    }

    public int getHostCount() {
        int hostCount = 1 << (32 - prefix);
        return hostCount;
    }
}
