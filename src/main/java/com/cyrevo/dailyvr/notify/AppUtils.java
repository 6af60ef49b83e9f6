/*
 * Static helpers that query the package manager for launcher activities and turn them into
 * notification settings, labels and icons. The notify list is built from launcher apps whose
 * package names match NotifyAppManager.imAppPackages, plus the fixed keys "phone" and "sms".
 * Labels and icons fall back to bundled string and drawable resources for the two listed IM
 * packages when the package manager cannot provide them.
 */
package com.cyrevo.dailyvr.notify;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.cyrevo.dailyvr.GlobalApplication;
import com.cyrevo.dailyvr.R;
import com.cyrevo.dailyvr.msg.control.AppSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Wraps one item's current package and enabled state in a one-entry map keyed by package name,
     * the same shape buildSettingsMap returns.
     */
    public static HashMap<String, AppSetting> singletonSettingMap(AppItem appItem) {
        HashMap<String, AppSetting> singletonSettingMap = new HashMap<>();
        final AppSetting appSetting = new AppSetting(appItem.getPkgName(), appItem.isEnable());
        singletonSettingMap.put(appItem.getPkgName(), appSetting);
        return singletonSettingMap;
    }

    /**
     * Asks for activities matching MAIN plus LAUNCHER, so the result has one entry per launcher
     * activity and a package with two such activities appears twice.
     */
    public static List<ResolveInfo> queryLaunchableActivities() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final PackageManager packageManager = GlobalApplication.getInstance().getPackageManager();
        List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);
        return pkgAppsList;
    }

    /**
     * Any package the manager can resolve counts as installed; only NameNotFoundException makes it
     * false.
     */
    public static boolean isPackageInstalled(String  packagename) {
        boolean ret = true;
        final PackageManager packageManager = GlobalApplication.getInstance().getPackageManager();
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Scans launcher activities and returns the first matching entry's label. If none matches, the
     * two IM packages get a bundled string and any other name, including "phone" or "sms", comes
     * back unchanged.
     */
    public static String getAppLabel(String packageName) {
        String appLabel = packageName;
        final List<ResolveInfo> infoList = queryLaunchableActivities();
        for (ResolveInfo resolveInfo : infoList) {
            if (packageName.equals(resolveInfo.activityInfo.packageName)) {
                appLabel = resolveInfo.loadLabel(GlobalApplication.getInstance().getPackageManager()).toString();
                return appLabel;
            }
        }
        // Fallback labels for IM apps without a launcher entry
        if (packageName.equals("com.whatsapp")) {
            appLabel = GlobalApplication.getInstance().getResources().getString(R.string.whatsapp);
        }else if (packageName.equals("jp.naver.line.android")) {
            appLabel = GlobalApplication.getInstance().getResources().getString(R.string.line);
        }
        return appLabel;
    }



    /**
     * Collects IM packages found among launcher activities, then always appends "phone" and "sms".
     * A package with several launcher activities is added once per activity, so the list can hold
     * duplicates.
     */
    public static ArrayList<String> listNotifiableApps() {
        final ArrayList<String> notifiableApps = new ArrayList<>();
        final List<ResolveInfo> infoList = queryLaunchableActivities();
        for (ResolveInfo resolveInfo : infoList) {
            final String packageName = resolveInfo.activityInfo.packageName;
            if (isImPackage(packageName)) {
                notifiableApps.add(packageName);
            }
        }
        notifiableApps.add("phone");
        notifiableApps.add("sms");
        return notifiableApps;
    }



    /**
     * Uses the installed app's icon; if the package isn't found, the two IM packages get bundled
     * drawables and anything else gets the app logo.
     */
    public static Drawable getAppIcon(String pkgName) {
        Drawable icon;
        try {
            Context context = GlobalApplication.getInstance();
            icon = context.getPackageManager().getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            if (pkgName.equals("com.whatsapp")) {
                icon = GlobalApplication.getInstance().getResources().getDrawable(R.drawable.whatsapp);
            } else if (pkgName.equals("jp.naver.line.android")) {
                icon = GlobalApplication.getInstance().getResources().getDrawable(R.drawable.line);
            } else {
                icon = GlobalApplication.getInstance().getResources().getDrawable(R.mipmap.app_logo);
            }
        }
        return icon;
    }

    /**
     * Builds the default settings map from the same sources as listNotifiableApps, but duplicates
     * collapse because entries are keyed by package. Each ImAppItem created here runs the label
     * lookup and icon load in AppItem's constructor, repeating the launcher query once per
     * matching activity.
     */
    public static HashMap<String, AppSetting> buildSettingsMap() {
        final HashMap<String, AppSetting> initSettingMap = new HashMap<>();
        final List<ResolveInfo> infoList = queryLaunchableActivities();
        for (ResolveInfo resolveInfo : infoList) {
            final String packageName = resolveInfo.activityInfo.packageName;
            if (isImPackage(packageName)) {
                AppItem localItem = new ImAppItem(packageName);
                AppSetting localSetting = new AppSetting(packageName, localItem.isEnable());
                initSettingMap.put(packageName, localSetting);
            }
        }
        // Enabled state for "phone" and "sms" comes from their PrefsHelper-backed isEnable
        // overrides, not from the AppItem default.
        AppItem localItem = new PhoneAppItem("phone");
        AppSetting localSetting = new AppSetting("phone", localItem.isEnable());
        initSettingMap.put("phone", localSetting);

        localItem = new SmsAppItem("sms");
        localSetting = new AppSetting("sms", localItem.isEnable());
        initSettingMap.put("sms", localSetting);


        return initSettingMap;
    }

    /**
     * Substring match, not equality: if an entry were "a.b", the package "a.b.beta" would also
     * count as IM.
     */
    private static boolean isImPackage(String packageName) {
        boolean isImCondition = false;
        for ( String imPkg :NotifyAppManager.imAppPackages) {
            if (packageName.contains(imPkg)) {
                isImCondition = true;
                break;
            }
        }
        return isImCondition;
    }

}
