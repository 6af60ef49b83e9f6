/*
 * Describes the phone-state read permission under category "Phone" with return code 1, checked by
 * the base runtime check.
 */
package com.cyrevo.dailyvr.permission.item;

import android.Manifest;

public class PhonePermission extends PermissionItem {

    public PhonePermission(String description) {
        super("Phone", Manifest.permission.READ_PHONE_STATE, "com.google.android.dialer", description, 1);
    }

}
