package com.cyrevo.dailyvr.notify;

import android.graphics.drawable.Drawable;

import com.cyrevo.dailyvr.GlobalApplication;
import com.cyrevo.dailyvr.R;
import com.cyrevo.dailyvr.prefs.PrefsHelper;

/**
 * Item for incoming calls, keyed by "phone" rather than a real package. Enabled state lives only
 * in PrefsHelper, so AppItem's own flag and its log are bypassed. Its label comes from
 * AppUtils.getAppLabel, which returns the key unchanged unless a launcher package of that name
 * exists.
 */
public class PhoneAppItem extends AppItem {
    public PhoneAppItem(String pkgName) {
        super(pkgName, false);
    }

    @Override
    public void setEnable(boolean enable) {
        PrefsHelper.setPhoneEnabled(enable);
    }

    @Override
    public boolean isEnable() {
        return PrefsHelper.isPhoneEnabled();
    }

    @Override
    public Drawable loadIcon() {
        return GlobalApplication.getInstance().getResources().getDrawable(R.drawable.phone_icon);
    }

    @Override
    public String toString() {
        return "AppItem{" +
                "name='" + super.getName() + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", enable=" + isEnable() +
                '}';
    }

}
