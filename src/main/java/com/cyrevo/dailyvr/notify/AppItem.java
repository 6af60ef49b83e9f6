/*
 * Base type for one notification source in the app list, carrying its package key, display label,
 * icon and an enabled flag. The constructor sets pkgName first and then calls getAppLabel and
 * loadIcon, so subclass overrides run before the subclass's own fields are set and may use only
 * pkgName. Subclasses may replace the in-memory enable flag with persisted preferences.
 */
package com.cyrevo.dailyvr.notify;

import android.graphics.drawable.Drawable;
import android.util.Log;

public abstract class AppItem {
    private static final String TAG = AppItem.class.getSimpleName();

    protected String pkgName;

    /**
     * In-memory default; it starts true for every new instance and is lost when the instance is
     * dropped.
     */
    private boolean enable = true;
    private boolean isImApp;
    private String name;
    private Drawable icon;

    public AppItem(String pkgName, boolean imApp) {
        this.pkgName = pkgName;
        isImApp = imApp;
        name = getAppLabel();
        icon = loadIcon();
    }

    public String getName() {
        return name;
    }

    public void setEnable(boolean enable) {
        Log.d(TAG, "setEnable: pkgName=" + this.pkgName + " enable=" + enable);
        this.enable = enable;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getAppLabel() {
        return AppUtils.getAppLabel(pkgName);
    }

    public boolean isEnable() {
        return enable;
    }

    abstract public Drawable loadIcon();
}
