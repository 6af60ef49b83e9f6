/*
 * Hashes a string with a named MessageDigest algorithm and writes the bytes as lowercase hex.
 * digest returns null, with a log entry, for null input, a null or empty algorithm name, or an
 * unknown algorithm.
 */
package com.cyrevo.dailyvr.util;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    private static final String TAG = HashUtil.class.getSimpleName();

    // --- methods ---

    public static String digest(String src, String encName) {
        String result = null;

        if (src == null) {
            Log.e(TAG, "src is null");
        } else {
            // Uses the platform default charset to turn the text into bytes.
            byte[] src_bytes = src.getBytes();
            byte[] dst_bytes;
            try {
                if (encName != null && !encName.equals("")) {
                    MessageDigest md = MessageDigest.getInstance(encName);
                    md.update(src_bytes);
                    dst_bytes = md.digest();

                    result = bytesToHex(dst_bytes);

                    if (result == null || result.length() == 0) {
                        Log.e(TAG, "result is null");
                    }
                } else {
                    Log.e(TAG, "encName is null");
                }

            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return result;
    }


    public static String bytesToHex(byte[] bytes) {
        String result = "";
        String tmpHex;

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps a negative byte to 0 to 255, and a one-digit result gets a
            // leading zero, so each byte gives exactly two characters; e.g. -1 becomes "ff" and 10
            // becomes "0a".
            tmpHex = Integer.toHexString(bytes[i] & 0xFF);
            if (tmpHex.length() == 1) {
                result += "0";
            }
            result += tmpHex;
        }
        return result;
    }

}
