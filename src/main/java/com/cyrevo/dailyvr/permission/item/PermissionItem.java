package com.cyrevo.dailyvr.permission.item;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.cyrevo.dailyvr.GlobalApplication;

/**
 * Holds one permission's name, category, related package, description and return code, and checks
 * at call time whether the app holds that permission.
 */
public class PermissionItem {
    private static final String TAG = PermissionItem.class.getSimpleName();

    private String permName; // permission name
    private String category; // app category name
    private String pkgName; // package name
    private String description;
    private boolean enable;
    private int returnCode;

    public PermissionItem(String category, String permName, String pkgName, String description, int ret) {
        this.category = category;
        this.permName = permName;
        this.pkgName = pkgName;
        this.description = description;
        returnCode = ret;
    }

    /**
     * Checks with ContextCompat on every call, so a permission revoked later is noticed, and
     * stores the answer in enable.
     */
    public boolean isEnabled() {
        this.enable =
                ContextCompat.checkSelfPermission(GlobalApplication.getInstance(), this.permName) == PackageManager.PERMISSION_GRANTED;
        return this.enable;
    }

    public String getPermName() {
        return permName;
    }

    @Override
    public String toString() {
        // Calls isEnabled, so printing an item runs a live permission check and updates enable.
        // The category, package and return code are not printed.
        return "AppItem{" +
                "permName='" + permName + '\'' +
                ", description='" + description + '\'' +
                ", enable=" + isEnabled() +
                '}';
    }
}
