/*
 * Robolectric tests of the main page's app list and tip bar, on a booted app with Wi-Fi connected.
 * The tip names the first missing requirement in the order runtime permissions, notification
 * access, then Wi-Fi, and its action opens the matching request or settings screen. Switches can
 * be tapped only once nothing is missing; WhatsApp's switch also needs its package installed, and
 * LINE stays off when LINE is not installed.
 */
package com.cyrevo.dailyvr;

import android.Manifest;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrevo.dailyvr.network.NetworkScanManager;
import com.cyrevo.dailyvr.notify.NotificationListener;
import com.cyrevo.dailyvr.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainPageTest {
    private GlobalApplication app;

    @Before
    public void boot() throws Exception {
        app = Device.boot();
        // Each test starts from a booted app with Wi-Fi connected.
        Device.connectWifi();
    }

    /** Each row's name and whether its switch can be tapped. */
    private static List<String> rows(MainActivity activity) {
        ListView list = activity.findViewById(R.id.lst_apps);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter, not read from the list's children.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.txtTitleName)).getText()
                    + (row.findViewById(R.id.swtAppEnable).isEnabled() ? " on" : " off"));
        }
        return rows;
    }

    private static String tip(MainActivity activity) {
        // null means the tip bar is hidden.
        if (activity.findViewById(R.id.rl_tips).getVisibility() != View.VISIBLE) {
            return null;
        }
        return ((TextView) activity.findViewById(R.id.txtTips)).getText().toString();
    }

    private String actionOfTip(MainActivity activity) {
        activity.findViewById(R.id.txtTipsAction).performClick();
        // Reports the action of the intent that tapping the tip started.
        return shadowOf(activity).getNextStartedActivity().getAction();
    }

    @Test
    public void listShowsTheAppsAndAMissingPermissionTipAsksForIt() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // Without permissions, every switch is off.
        assertEquals(Arrays.asList("WhatsApp off", "LINE off", "PHONE off", "SMS off"), rows(activity));
        assertEquals(app.getString(R.string.permissions_require_tips), tip(activity));
        activity.findViewById(R.id.txtTipsAction).performClick();
        // The permission request is made with request code 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void tipLeadsToNotificationAccessThenToWifi() {
        // With both runtime permissions granted, the next missing item is notification access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(app.getString(R.string.notification_service_not_bind_tips), tip(activity));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, actionOfTip(activity));

        // Putting the listener's flattened component name into enabled_notification_listeners is
        // how Android records notification access as granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        Device.wifiManager().setWifiEnabled(false);
        // Pause and resume make the page check again, now finding Wi-Fi off.
        controller.pause().resume();
        assertEquals(app.getString(R.string.wifi_require_tips), tip(activity));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, actionOfTip(activity));

        // Opens a second main page and posts a scan-done event; no entry logged under the tag
        // Event may carry an exception.
        Robolectric.setupActivity(MainActivity.class);
        NetworkScanManager.getInstance().notifyScanningDone(true);
        assertTrue(ShadowLog.getLogsForTag("Event").stream().noneMatch(log -> log.throwable != null));
    }

    @Test
    public void switchesAreEnabledWhenAllIsReadyAndTheAppIsInstalled() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // WhatsApp is installed, while LINE is not.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(null, tip(activity));
        // PHONE and SMS turn on with the permissions, WhatsApp turns on because it is installed,
        // and LINE stays off.
        assertEquals(Arrays.asList("WhatsApp on", "LINE off", "PHONE on", "SMS on"), rows(activity));
    }
}
