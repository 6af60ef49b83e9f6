/*
 * Derives a device identifier and caches it. getGuid reads it from the "guid" preferences file or,
 * on first use, builds it through getMd5DeviceId. That method hashes the output of getDeviceId
 * with MD5 into 32 hex characters. getDeviceId prefers the ANDROID_ID setting, shaped by
 * normalizeId, and otherwise uses the Wi-Fi MAC address reordered by assembleImei. Both helpers
 * pad ids shorter than 15 characters with leading zeros and cut ids longer than 32.
 */
package com.cyrevo.dailyvr.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import java.util.regex.Pattern;

public class DeviceIdUtil {
    private static final String TAG = DeviceIdUtil.class.getSimpleName();

    private static final String DELIMITER_PERIOD = ".";
    private static final String DELIMITER_COLON = ":";

    /**
     * The placeholder MAC that recent Android versions report in place of the real address; it is
     * treated as having no MAC.
     */
    private static final String macAddressException = "02:00:00:00:00:00";

    public static String getGuid(Context context) {
        // Writes the value with commit only when it is non-null, so a failed derivation is tried
        // again on the next call.
        SharedPreferences settings = context.getSharedPreferences("guid", Context.MODE_PRIVATE);
        String deviceId = settings.getString("guid", null);

        // reload the Device ID if it is not cached
        if (deviceId == null) {
            deviceId = getMd5DeviceId(context);

            if (deviceId != null) {
                // cache the Device ID for preferences
                settings.edit().putString("guid", deviceId).commit();
            }
        }

        if (deviceId != null) {
            Log.d(TAG, "GUID:" + deviceId);
        } else {
            Log.e(TAG, "GUID is null");
        }

        return deviceId;
    }

    /**
     * Returns null for null or empty input. Ids shorter than 15 get leading zeros and masked
     * letters; e.g. "a1g" becomes "000000000000a10". Ids longer than 32 are masked and cut to
     * their first 32 characters. Ids of 15 to 32 characters pass through unchanged, letters
     * included.
     */
    public static String normalizeId(String id) {
        int i;
        String deviceId = null;
        StringBuffer sb = new StringBuffer();
        if (id == null || id.equals("")) {
            // id is null or empty
        } else {
            if (id.length() < 15) {
                // if the length is less then 15, fill the gap with '0'
                for (i = 0; i < (15 - id.length()); i++) {
                    sb.append('0');
                }

                sb.append(maskLetters(id));
                deviceId = sb.toString();
            } else if (id.length() > 32) {
                // cut strings longer then 32
                deviceId = maskLetters(id).substring(0, 32);
            } else {
                // leave others as is
                deviceId = id;
            }
        }

        return deviceId;
    }

    /**
     * Returns null when no raw id exists, otherwise the MD5 of the raw id as lowercase hex.
     */
    public static String getMd5DeviceId(Context context) {
        String md5DeviceId = null;
        String deviceId = getDeviceId(context);

        if (deviceId != null) {
            md5DeviceId = HashUtil.digest(deviceId, "MD5");
        }

        return md5DeviceId;
    }

    // --- private methods ---

    private static String assembleImei(String id) {
        // Splits on ':' or else on '.', joins the parts in reverse order, trims, appends "000",
        // then pads to 15 or masks and cuts to 32. E.g. "12:34:56:78:9a:bc" gives
        // "bc9a78563412000", which is 15 characters and kept as is. Null or empty input, or input
        // with neither delimiter, returns null.
        String[] strAry = null;
        String deviceId = "";
        StringBuffer sb = new StringBuffer();
        int i;

        if (id == null || id.equals("")) {
            deviceId = null;
        } else {
            if (id.contains(DELIMITER_COLON)) {
                strAry = id.split(DELIMITER_COLON);
            } else if (id.contains(DELIMITER_PERIOD)) {
                strAry = id.split(Pattern.quote(DELIMITER_PERIOD));
            }

            if (strAry != null) {
                for (i = 0; i < strAry.length; i++) {
                    deviceId = strAry[i] + deviceId;
                }

                deviceId = deviceId.trim() + "000";

                sb = new StringBuffer();
                if (deviceId.length() < 15) {
                    // if the length is less then 15
                    // fill the gap with '0'
                    for (i = 0; i < (15 - deviceId.length()); i++) {
                        sb.append('0');
                    }
                    sb.append(maskLetters(deviceId));
                    deviceId = sb.toString();
                } else if (deviceId.length() > 32) {
                    deviceId = maskLetters(deviceId).substring(0, 32);
                }
                Log.d(TAG, "asseble imei : " + deviceId);
            } else {
                deviceId = null;
            }
        }

        return deviceId;
    }

    public static String getDeviceId(Context context) {
        String androidId = getAndroidId(context);
        String deviceId;

        // ANDROID_ID is used whenever the setting is non-null; the Wi-Fi path runs only when it is
        // null.
        if (androidId != null) {
            // Use Android ID
            deviceId = normalizeId(androidId);
        } else {
            // Make Device Id with WIFI Mac
            String wifiMacAddress = getWifiMacAddress(context);

            // A null or placeholder MAC falls back to reading ANDROID_ID again. If that is still
            // null, normalizeId returns null, and so do getMd5DeviceId and getGuid.
            if (wifiMacAddress != null
                    && !wifiMacAddress.equals(macAddressException)) {
                deviceId = assembleImei(wifiMacAddress);
            } else {
                // fall back to the Android_ID if no equipment available
                deviceId = normalizeId(getAndroidId(context));
            }
        }

        return deviceId;
    }

    private static String maskLetters(String str) {
        // Only g to z and G to Z become '0', so hex digits survive; e.g. "a1Gz" becomes "a100".
        return str.replaceAll("[g-z]", "0").replaceAll("[G-Z]", "0");
    }

    private static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return androidId;
    }

    private static String getWifiMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // When the connection info is null, the MAC is null and getDeviceId takes its fallback.
        WifiInfo info = wifiManager.getConnectionInfo();

        return (info == null ? null : info.getMacAddress());
    }
}
