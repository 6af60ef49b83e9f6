/*
 * Static helpers read single fields out of raw JSON text, rebuild message objects with Gson, check
 * an incoming envelope, mask private fields before logging, and read device identifiers. Most
 * field readers go through getJsonByKey, which catches every error and returns null, so callers
 * must check for null. hidePrivacyDataForLogs applies three steps in turn to one string: it trims
 * the text to its JSON part, masks the key, then masks fields according to the api.
 */
package com.cyrevo.dailyvr.msg;

import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaredrummler.android.device.DeviceName;
import com.cyrevo.dailyvr.GlobalApplication;
import com.cyrevo.dailyvr.network.DeviceIdUtils;

public class MessageUtil {

    public static final String TAG = MessageUtil.class.getSimpleName();
    private static final String SYMBOL_JSON_BEGIN = "{";

    /**
     * Reads the secure ANDROID_ID setting through the application's content resolver.
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(GlobalApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getApi(String data) {
        return getJsonByKey(data, "api");
    }

    public static String getDeviceName() {
        return DeviceName.getDeviceName();
    }

    public static String getGUID(String data) {
        return getJsonByKey(data, "guid");
    }

    /**
     * Returns "" if getDeviceId throws.
     */
    public static String getImei() {
        String result = "";

        try {
            // This uses network.DeviceIdUtils, a different class from the util.DeviceIdUtil used
            // for the guid.
            result = DeviceIdUtils.getDeviceId(GlobalApplication.getInstance());
        } catch (Exception e) {
            Log.d(TAG, "getImei: e=" + e);
        }

        return result;
    }

    /**
     * Parses data as a JSON object and returns the value of key as a string. Several cases end in
     * the catch and return null: data that is null or not an object, a missing key (get returns
     * null, so getAsString throws), or a value that can't be read as a string. E.g.
     * "{\"api\":\"x\"}" with key "ver" returns null.
     */
    public static String getJsonByKey(String data, String key) {
        String result = null;
        try {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = jsonParser.parse(data).getAsJsonObject();
            result = jsonObject.get(key).getAsString();
        } catch (Exception e) {
            Log.d(TAG, "getJsonByKey: key= " + key + " e=" + e);
        }

        return result;
    }

    public static String getKey(String data) {
        return getJsonByKey(data, "key");
    }

    /**
     * The cast is unchecked: the caller chooses T. A mismatch with c appears as a
     * ClassCastException at the caller's assignment, not here.
     */
    public static <T> T getMsg(String data, Class c) {
        return (T) (new Gson().fromJson(data, c));
    }

    public static String getMsg(String data) {
        return getJsonByKey(data, "msg");
    }

    public static String getPureJsonData(String data) {
        return getPureJsonData(data, SYMBOL_JSON_BEGIN);
    }

    /**
     * Drops any text before the first startAt; e.g. "abc{\"a\":1}" becomes "{\"a\":1}". Input
     * without startAt is returned unchanged, and null data throws NullPointerException.
     */
    private static String getPureJsonData(String data, String startAt) {
        String result = data;

        if (data.indexOf(startAt) != -1) {
            result = data.substring(data.indexOf(startAt));
        }

        return result;
    }

    public static String getResult(String data) {
        return getJsonByKey(data, "result");
    }

    public static String getVer(String data) {
        return getJsonByKey(data, "ver");
    }

    /**
     * Returns "null" for null input. Otherwise each step overwrites result, so an exception leaves
     * the last good stage, for example the key-masked text when later JSON parsing fails.
     */
    public static String hidePrivacyDataForLogs(String payloadData) {
        String result = "null";

        if (payloadData != null) {
            result = payloadData;

            try {
                // Remove characters before JSON data begins
                payloadData = getPureJsonData(payloadData);

                // Replace the KEY data.
                result = payloadData.replaceAll("YOUR_API_KEY", "*" + ".<");

                String msg = getMsg(result);
                String api = getApi(result);
                // A missing msg or api field makes these null, so equals throws; the catch then
                // returns the key-masked text.
                if (msg.equals("request")) {
                    if (api.equals("sendInstalledPkg")) {
                        JsonElement jsonElement = (new JsonParser()).parse(result);
                        JsonArray apps = jsonElement.getAsJsonObject().get("apps").getAsJsonArray();
                        int size = apps.size();
                        // Replaces the apps array with its element count; e.g. an array of 12 apps
                        // becomes "*** 12 ***".
                        jsonElement.getAsJsonObject().addProperty("apps", "*** " + size + " ***");
                        result = jsonElement.toString();
                    } else if (api.equals("sendMobileNotification")) {
                        JsonElement jsonElement = (new JsonParser()).parse(result);
                        // Gson leaves out null fields (a phone message has no group_name, and the
                        // img may be missing), so only the fields present are masked.
                        for (String field : new String[]{"title", "group_name", "content", "img"}) {
                            JsonElement value = jsonElement.getAsJsonObject().remove(field);
                            if (value != null) {
                                // toString of a JSON string includes its two quotes, hence the
                                // minus 2; e.g. "hi" becomes "*** 2 ***". Characters that need
                                // escaping count at their escaped length.
                                jsonElement.getAsJsonObject().addProperty(field, "*** " + (value.toString().length() - 2) + " ***");
                            }
                        }
                        result = jsonElement.toString();
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "hidePrivacyDataForLogs: e=" + e);
            }
        }

        return result;
    }

    /**
     * Only title and content are checked, so empty strings pass; a null argument throws
     * NullPointerException.
     */
    public static boolean isValidImMessage(MobileNotificationMsg imMsg) {
        if (imMsg.getTitle() == null || imMsg.getContent() == null) {
            return false;
        }

        return true;
    }

    /**
     * Valid only when all four are non-null, ver is "1.0", key matches, msg is request, response
     * or notify, and api is non-empty.
     */
    public static boolean messageValidation(String ver, String msg, String api, String key) {
        boolean result = false;
        Log.i(TAG, "messageValidation in");

        // All comparisons are case-sensitive, so "Request" fails. An api made only of spaces
        // passes, since only "" is rejected.
        if (ver != null && msg != null && api != null && key != null) {
            boolean isValidVer = ver.equals("1.0");
            boolean isValidApiKey = key.equals("YOUR_API_KEY");
            boolean isValidMsgType = msg.equals("request") || msg.equals("response") || msg.equals("notify");

            if (isValidVer && isValidApiKey && isValidMsgType) {
                if (!api.equals("")) {
                    result = true;
                }
            }
        }

        Log.d(TAG, "messageValidation : isValid =" + result);
        return result;
    }

}
