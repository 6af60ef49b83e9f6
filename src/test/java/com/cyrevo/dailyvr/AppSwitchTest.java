/*
 * Robolectric tests, run against PcTestBase's test PC, for flipping an app switch on the main page
 * during an open session. The first test shows an accepted change: the preference is stored, one
 * syncSettingByApp reaches the PC and no toast appears. The second installs WhatsApp after the
 * session began and shows a refused change: a failure toast, the preference and switch still on,
 * and com.whatsapp listed in the next session's sendInstalledPkg.
 */
package com.cyrevo.dailyvr;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.Switch;

import com.cyrevo.dailyvr.connection.WebSocketConnectionManager;
import com.cyrevo.dailyvr.prefs.PrefsHelper;
import com.cyrevo.dailyvr.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppSwitchTest extends PcTestBase {

    /**
     * Waits until the PC has received at least one syncSettings, so each test starts from an open
     * session.
     */
    private MainActivity openConnectedMainPage() throws InterruptedException {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(WebSocketConnectionManager.connect("wss://localhost:3001"));
        Device.await("the session", () -> received("syncSettings") > 0);
        return main;
    }

    private static Switch switchOf(MainActivity main, int row) {
        ListView apps = main.findViewById(R.id.lst_apps);
        // Builds a fresh row from the adapter, so the result reflects the adapter's current state;
        // rows go WhatsApp, LINE, PHONE, SMS, making 0 WhatsApp and 2 PHONE.
        return apps.getAdapter().getView(row, null, apps).findViewById(R.id.swtAppEnable);
    }

    @Test
    public void switchingPhoneOffStoresItAndThePcAcceptsIt() throws Exception {
        MainActivity main = openConnectedMainPage();
        Switch phone = switchOf(main, 2);
        assertTrue(phone.isEnabled() && phone.isChecked());

        phone.performClick();
        assertFalse(PrefsHelper.isPhoneEnabled());
        // Exactly one sync must arrive for the single click.
        Device.await("the setting to reach the PC", () -> received("syncSettingByApp") == 1);
        // The message carries only the changed item, keyed by its name, with enable false.
        assertTrue(pc.received.toString(), pc.received.toString().contains("\"apps\":{\"phone\":{\"name\":\"phone\",\"enable\":false}}"));
        // Gives a late failure toast half a second to appear before checking that none did.
        Device.pass(500);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(switchOf(main, 2).isChecked());
    }

    @Test
    public void switchingAnAppInstalledAfterTheSessionOpenedIsRefusedAndFlipsBack() throws Exception {
        MainActivity main = openConnectedMainPage();
        // Makes WhatsApp a launchable app only now, after the session has begun.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        packages.addActivityIfNotPresent(whatsapp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(whatsapp, launcher);
        Switch whatsappSwitch = switchOf(main, 0);
        assertTrue(whatsappSwitch.isEnabled() && whatsappSwitch.isChecked());

        // Flipping off must end in the failure toast.
        whatsappSwitch.performClick();
        Device.await("the failure toast", () -> app.getString(R.string.update_setting_failed)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The preference stays on after the refusal, and the rebuilt row shows the switch checked
        // again.
        assertTrue(PrefsHelper.isWhatsappEnabled());
        assertTrue(switchOf(main, 0).isChecked());
        // Only the one refused sync was sent.
        assertEquals(1, received("syncSettingByApp"));

        // Reconnecting opens a second session, which sends a second sendInstalledPkg.
        WebSocketConnectionManager.close();
        assertTrue(WebSocketConnectionManager.connect("wss://localhost:3001"));
        Device.await("the next session's apps", () -> received("sendInstalledPkg") == 2);
        // reduce keeps the last sendInstalledPkg message, which must list com.whatsapp.
        assertTrue(pc.received.toString(), pc.received.stream().filter(m -> m.contains("sendInstalledPkg"))
                .reduce((first, second) -> second).get().contains("\"com.whatsapp\""));
    }
}
