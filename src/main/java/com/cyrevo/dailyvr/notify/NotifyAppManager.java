/*
 * Holds the fixed list of notification sources: one ImAppItem per entry of imAppPackages, then the
 * "phone" and "sms" items. The list is static but is filled only by the private constructor, so
 * the static readers see an empty list until getInstance has been called once. Each getInstance
 * construction path clears and rebuilds the list, keeping its order: IM packages first, phone,
 * then sms.
 */
package com.cyrevo.dailyvr.notify;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NotifyAppManager {

    public static final String TAG = NotifyAppManager.class.getSimpleName();

    /**
     * Read both by initList and by AppUtils.isImPackage for substring matching; it is public and
     * non-final, so changes after getInstance do not reach the already built list.
     */
    public static String[] imAppPackages = new String[] {
            "com.whatsapp",
            "jp.naver.line.android",
    };

    private static NotifyAppManager mInstance = null;

    private static List<AppItem> mAppNotificationList = new ArrayList<>();

    private NotifyAppManager() {
        initList();
    }

    public static NotifyAppManager getInstance() {
        if (mInstance == null) {
            mInstance = new NotifyAppManager();
        }
        return mInstance;
    }


    /**
     * True when the name equals an item's package exactly, including the keys "phone" and "sms";
     * the item's enabled state is not checked here.
     */
    public static boolean isAllowApp(String pkgName) {
        boolean isAllow = false;
        for (AppItem appItem : mAppNotificationList) {
            if (pkgName.equals(appItem.getPkgName())) {
                isAllow = true;
                break;
            }
        }
        Log.d(TAG, "isAllowApp: pkgName=" + pkgName + " isAllow =" + isAllow);
        return isAllow;
    }

    /**
     * Returns the live list itself, so changes made by a caller affect isAllowApp and dumpItems.
     */
    public static List<AppItem> getAppNotificationList() {
        return mAppNotificationList;
    }

    /**
     * Relies on each subclass's toString, which reads current enabled state; every item is
     * preceded by one space.
     */
    public static String dumpItems() {
        StringBuilder dumpMsg = new StringBuilder();
        for (AppItem appItem : mAppNotificationList) {
            dumpMsg.append(" ").append(appItem);
        }
        return dumpMsg.toString();
    }

    private void initList() {
        mAppNotificationList.clear();

        for ( String pkg :imAppPackages) {
            mAppNotificationList.add(new ImAppItem(pkg));
        }

        final PhoneAppItem phoneAppItem = new PhoneAppItem("phone");
        final SmsAppItem smsAppItem = new SmsAppItem("sms");
        mAppNotificationList.add(phoneAppItem);
        mAppNotificationList.add(smsAppItem);
    }
}
