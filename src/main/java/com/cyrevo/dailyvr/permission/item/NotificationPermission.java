/*
 * Describes notification-listener access, with return code 4.
 */
package com.cyrevo.dailyvr.permission.item;

import android.Manifest;

import com.cyrevo.dailyvr.GlobalApplication;
import com.cyrevo.dailyvr.permission.PermissionManager;

public class NotificationPermission extends PermissionItem {

    public NotificationPermission(String description) {
        super("Notification",
                Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE,
                "com.android.settings",
                description, 4);
    }

    /**
     * The user grants notification listener access in system settings, not through a runtime
     * permission grant, so this asks PermissionManager whether the app is an enabled listener.
     * Unlike the base method, it does not update the enable field.
     */
    @Override
    public boolean isEnabled() {
        return PermissionManager.isNotificationListenerEnabled(GlobalApplication.getInstance());
    }
}
