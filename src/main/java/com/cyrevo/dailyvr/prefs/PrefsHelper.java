/*
 * Stores app settings as strings in one private SharedPreferences file named by
 * GlobalApplication.getPrefsName. initPrefs must run before any other method: the others use the
 * static prefs field and throw NullPointerException while it is unset. Booleans are stored as
 * "true" or "false". The four source toggles count as on when unset, while the tutorial and
 * first-time-asked flags count as off.
 */
package com.cyrevo.dailyvr.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrevo.dailyvr.GlobalApplication;

public class PrefsHelper {
    private static final String TAG = PrefsHelper.class.getSimpleName();
    private static SharedPreferences prefs;

    public static String getValue(String key) {
        // A missing key reads as "", which the is methods use to tell an unset value from a stored
        // "false".
        return prefs.getString(key, "");
    }

    public static void initPrefs() {
        prefs = GlobalApplication.getInstance().getSharedPreferences(GlobalApplication.getPrefsName(),
                Context.MODE_PRIVATE);
    }

    // Setter and Getter
    public static void putValue(String key, String value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following getValue already sees the value.
        prefs.edit().putString(key, value).apply();
    }

    public static void setWhatsappEnabled(boolean isWhatsappEnabled) {
        PrefsHelper.putValue("SETTING_WHATSAPP_ENABLED", isWhatsappEnabled ? "true" : "false");
    }

    public static void setLineEnabled(boolean isLineEnabled) {
        PrefsHelper.putValue("SETTING_LINE_ENABLED", isLineEnabled ? "true" : "false");
    }

    /**
     * An unset value counts as enabled, and only a stored value other than "true" turns this off;
     * e.g. a fresh install returns true, and after setWhatsappEnabled(false) it returns false.
     */
    public static boolean isWhatsappEnabled() {
        return ("true".equals(PrefsHelper.getValue("SETTING_WHATSAPP_ENABLED"))
                || "".equals(PrefsHelper.getValue("SETTING_WHATSAPP_ENABLED")));
    }

    public static void setPhoneEnabled(boolean isPhoneEnabled) {
        PrefsHelper.putValue("SETTING_PHONE_ENABLED", isPhoneEnabled ? "true" : "false");
    }

    /**
     * Same default-on rule as isWhatsappEnabled.
     */
    public static boolean isLineEnabled() {
        return ("true".equals(PrefsHelper.getValue("SETTING_LINE_ENABLED"))
                || "".equals(PrefsHelper.getValue("SETTING_LINE_ENABLED")));
    }

    public static void setSmsEnabled(boolean isSmsEnabled) {
        PrefsHelper.putValue("SETTING_SMS_ENABLED", isSmsEnabled ? "true" : "false");
    }

    /**
     * Same default-on rule as isWhatsappEnabled.
     */
    public static boolean isPhoneEnabled() {
        return ("true".equals(PrefsHelper.getValue("SETTING_PHONE_ENABLED"))
                || "".equals(PrefsHelper.getValue("SETTING_PHONE_ENABLED")));
    }

    public static void setTutorialShown(boolean isTutorialShown) {
        // The key must stay identical to the one read in isTutorialShown, or a stored flag would
        // no longer be found.
        PrefsHelper.putValue("IS_USER_TURORIAL_SHOWN", isTutorialShown ? "true" : "false");
    }

    /**
     * Same default-on rule as isWhatsappEnabled.
     */
    public static boolean isSmsEnabled() {
        return ("true".equals(PrefsHelper.getValue("SETTING_SMS_ENABLED"))
                || "".equals(PrefsHelper.getValue("SETTING_SMS_ENABLED")));
    }

    public static void setNotificationAccessAsked(boolean isAsked) {
        PrefsHelper.putValue("IS_ASKED_NOTIFICATION_ACCESS_FOR_FIRST_TIME_USER", isAsked ? "true" : "false");
    }

    /**
     * Off by default: only a stored "true" counts, so a fresh install reads false.
     */
    public static boolean isTutorialShown() {
        return "true".equals(PrefsHelper.getValue("IS_USER_TURORIAL_SHOWN"));
    }

    public static void setPermissionsAsked(boolean isAsked) {
        PrefsHelper.putValue("IS_ASKED_PERMISSIONS_FOR_FIRST_TIME_USER", isAsked ? "true" : "false");
    }

    public static boolean isNotificationAccessAsked() {
        return "true".equals(PrefsHelper.getValue("IS_ASKED_NOTIFICATION_ACCESS_FOR_FIRST_TIME_USER"));
    }

    public static boolean isPermissionsAsked() {
        return "true".equals(PrefsHelper.getValue("IS_ASKED_PERMISSIONS_FOR_FIRST_TIME_USER"));
    }

}
