/*
 * Converts IPv4 addresses between byte arrays, ints and InetAddress.
 */
package com.cyrevo.dailyvr.network;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * IPv4 addresses as big-endian ints: 192.168.1.2 is 0xC0A80102.
 */
public class IpUtils {

    public static int addressToInt(byte[] bytes) {
        int result = 0;
        for (byte b : bytes) {
            // Masking with 0xFF keeps a high byte positive, so 0xC0 (-64 as a Java byte) adds 192
            // instead of sign-extending over the bits already shifted in.
            result = (result << 8) | (b & 0xFF);
        }
        return result;
    }

    public static InetAddress intToInetAddress(int address) throws UnknownHostException {
        byte[] bytes = {(byte) (address >>> 24), (byte) (address >>> 16), (byte) (address >>> 8), (byte) address};
        return InetAddress.getByAddress(bytes);
    }
}
