/*
 * Tells whether the device runs API level 23 (Marshmallow) or later.
 */
package com.cyrevo.dailyvr.util;

import android.os.Build;

public class SdkVersion {
    public static boolean isAtLeastMarshmallow() {
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M));
    }
}
