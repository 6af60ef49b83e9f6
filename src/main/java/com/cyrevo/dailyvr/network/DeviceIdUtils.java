/*
 * Reads the device ID from the platform TelephonyManager, obtained through the given context's
 * telephony service.
 */
package com.cyrevo.dailyvr.network;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceIdUtils {
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }
}
