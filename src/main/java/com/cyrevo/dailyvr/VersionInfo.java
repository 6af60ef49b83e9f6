package com.cyrevo.dailyvr;

import android.content.pm.PackageManager;

public class VersionInfo {

    /**
     * The versionName from the manifest, or "" if the package lookup fails.
     */
    public static String getVersion() {
        GlobalApplication app = GlobalApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
