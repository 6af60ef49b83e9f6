/*
 * Keeps a static list of the phone, contact and notification-listener permission items, and
 * requests runtime permissions from an Activity. It also checks whether this app is one of the
 * enabled notification listeners by parsing a secure setting. Only the constructor fills the list.
 * getInstance creates an instance lazily, but getPermissionAppList reads the static list directly,
 * so the list is empty until some instance exists. Each further call to the public constructor
 * appends the three items again.
 */
package com.cyrevo.dailyvr.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.cyrevo.dailyvr.GlobalApplication;
import com.cyrevo.dailyvr.permission.item.ContactPermission;
import com.cyrevo.dailyvr.permission.item.NotificationPermission;
import com.cyrevo.dailyvr.permission.item.PermissionItem;
import com.cyrevo.dailyvr.permission.item.PhonePermission;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    private static final String TAG = PermissionManager.class.getSimpleName();
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    /**
     * Shared by all instances, in the order phone, contact, notification as the constructor adds
     * them.
     */
    private static List<PermissionItem> mPermissionAppList = new ArrayList<>();
    private static AlertDialog enableNotificationListenerAlertDialog;
    private static PermissionManager mInstance = null;

    public PermissionManager() {
        // init permission list
        mPermissionAppList.add(new PhonePermission(""));
        mPermissionAppList.add(new ContactPermission(""));
        mPermissionAppList.add(new NotificationPermission(""));
    }

    public static List<PermissionItem> getPermissionAppList() {
        return mPermissionAppList;
    }

    /**
     * Asks for phone state, contacts and incoming SMS in one request. The result arrives in the
     * activity's permission-result callback with request code 100. A null activity does nothing.
     */
    public static void requestPhoneSmsContactPermissions(Activity activity) {

        if (activity != null) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE
                            , Manifest.permission.READ_CONTACTS
                            , Manifest.permission.RECEIVE_SMS}
                    , 100);
        }
    }

    /**
     * Request code 101 lets the result callback tell the storage request apart from the phone, SMS
     * and contact request.
     */
    public static void requestStoragePermission(Activity activity) {

        if (activity != null) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    , 101);
        }
    }

    /**
     * Is Notification Service Enabled.
     * Verifies if the notification listener service is enabled.
     *
     * @return True if enabled, false otherwise.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        // The package name comes from the application instance; context only supplies the content
        // resolver.
        String pkgName = GlobalApplication.getInstance().getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                ENABLED_NOTIFICATION_LISTENERS);
        // The setting holds flattened component names separated by colons; e.g.
        // "a.b/a.b.Svc:c.d/c.d.L" splits into two names. A match on the package alone counts,
        // whatever the service class. Entries that can't be unflattened are skipped, and an empty
        // or missing setting gives false.
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Creates the instance on the first call, which also fills the static permission list.
     */
    public static PermissionManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionManager();
        }

        return mInstance;
    }

}
