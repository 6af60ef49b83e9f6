/*
 * Notification item for an instant-messaging package. For the two packages listed in
 * NotifyAppManager.imAppPackages the enabled flag is read from and written to PrefsHelper, so it
 * survives restarts; any other package falls back to AppItem's in-memory flag, which resets to
 * true for every new instance.
 */
package com.cyrevo.dailyvr.notify;

import android.graphics.drawable.Drawable;

import com.cyrevo.dailyvr.prefs.PrefsHelper;

public class ImAppItem extends AppItem {

    public ImAppItem(String pkgName) {
        super(pkgName, true);
    }

    @Override
    public void setEnable(boolean enable) {
        if (pkgName.equals("com.whatsapp")) {
            PrefsHelper.setWhatsappEnabled(enable);
        } else if (pkgName.equals("jp.naver.line.android")) {
            PrefsHelper.setLineEnabled(enable);
        } else {
            super.setEnable(enable);
        }
    }

    @Override
    public boolean isEnable() {
        boolean isEnable;
        if (pkgName.equals("com.whatsapp")) {
            isEnable = PrefsHelper.isWhatsappEnabled();
        } else if (pkgName.equals("jp.naver.line.android")) {
            isEnable = PrefsHelper.isLineEnabled();
        } else {
            isEnable = super.isEnable();
        }
        return isEnable;
    }

    @Override
    public Drawable loadIcon() {
        // May fall back to a bundled drawable when the package is not installed, so an icon is
        // still available.
        return AppUtils.getAppIcon(pkgName);
    }

    @Override
    public String toString() {
        // Calls isEnable, so for the listed packages each toString reads the current preference
        // value.
        return "AppItem{" +
                "name='" + super.getName() + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", enable=" + isEnable() +
                '}';
    }
}
