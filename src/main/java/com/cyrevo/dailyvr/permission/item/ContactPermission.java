/*
 * Describes the contacts-read permission under category "Contact" with return code 3, checked by
 * the base runtime check.
 */
package com.cyrevo.dailyvr.permission.item;

import android.Manifest;

public class ContactPermission extends PermissionItem {
    public ContactPermission(String description) {
        super("Contact", Manifest.permission.READ_CONTACTS, "com.google.android.contacts", description, 3);
    }

}
