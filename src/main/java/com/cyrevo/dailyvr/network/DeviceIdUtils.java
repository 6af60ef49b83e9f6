package com.cyrevo.dailyvr.network;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the device ID from the telephony service.
 */
public class DeviceIdUtils {
    public static String getDeviceId(Context context) {
        String deviceId;
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Requires the READ_PHONE_STATE permission.
        deviceId = telephonyManager.getDeviceId();
        return  deviceId;
    }
}
