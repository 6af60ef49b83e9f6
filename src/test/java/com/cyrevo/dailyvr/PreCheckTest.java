/*
 * Tests of PreCheckActivity's steps: Wi-Fi, then notification access, then permissions, then
 * MainActivity. Each step is a fragment in frame_main; step idles the main looper so that pending
 * transactions commit before the lookup, and click presses a button inside the current step. The
 * tests move on by button, by a Wi-Fi broadcast, by a pause and resume and by a permission result,
 * and check that a recreated screen shows its step once.
 */
package com.cyrevo.dailyvr;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.cyrevo.dailyvr.ui.activity.MainActivity;
import com.cyrevo.dailyvr.ui.activity.PreCheckActivity;
import com.cyrevo.dailyvr.ui.main.AskNotificationAccessFragment;
import com.cyrevo.dailyvr.ui.main.AskPermissionsFragment;
import com.cyrevo.dailyvr.ui.main.AskWifiFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PreCheckTest {
    /**
     * Kept so that tests can pause, resume or recreate the activity that start built.
     */
    private ActivityController<PreCheckActivity> controller;

    @Before
    public void boot() throws Exception {
        Device.boot();
    }

    private PreCheckActivity start() {
        controller = Robolectric.buildActivity(PreCheckActivity.class).setup();
        return controller.get();
    }

    private static Fragment step(PreCheckActivity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    private static void click(PreCheckActivity activity, int id) {
        // The button is looked up in the current step's view, so an id that step lacks throws a
        // NullPointerException.
        step(activity).getView().findViewById(id).performClick();
    }

    private static String nextStarted(PreCheckActivity activity) {
        // An activity may be started through the Application or through the activity, and each
        // records its own intents, so both are checked, the Application first.
        Intent intent = shadowOf(GlobalApplication.getInstance()).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // An explicit intent gives its class name, an implicit one its action, such as
        // ACTION_WIFI_SETTINGS.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void allowingEachStepLeadsToMain() {
        PreCheckActivity activity = start();
        assertTrue(step(activity) instanceof AskWifiFragment);
        click(activity, R.id.btn_enalbe);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(activity));
        // Wi-Fi is still not connected in this test, yet Skip moves on to the next step.
        click(activity, R.id.btn_skip);

        assertTrue(step(activity) instanceof AskNotificationAccessFragment);
        click(activity, R.id.btn_allow);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted(activity));
        // A pause and resume stands for coming back from the settings screen; after it the
        // permissions step must show.
        controller.pause().resume();

        assertTrue(step(activity) instanceof AskPermissionsFragment);
        click(activity, R.id.btn_allow);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 100 with the three permissions in this order.
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS}, request.requestedPermissions);
        // All three are denied, yet MainActivity still starts and the screen finishes: a denial
        // does not hold the app at this step.
        activity.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertEquals(MainActivity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecreatedScreenShowsItsStepOnce() {
        start();
        // Recreation destroys and rebuilds the activity, which must not add a second Wi-Fi
        // fragment: frame_main has to hold one child.
        PreCheckActivity recreated = controller.recreate().get();
        assertTrue(step(recreated) instanceof AskWifiFragment);
        assertEquals(1, ((android.view.ViewGroup) recreated.findViewById(R.id.frame_main)).getChildCount());
        controller.pause();
    }

    @Test
    public void wifiConnectBroadcastAndNoButtonsGoOn() throws Exception {
        PreCheckActivity activity = start();
        assertTrue(step(activity) instanceof AskWifiFragment);
        // connectWifi sets the Wi-Fi state and returns its info, which the broadcast carries; the
        // Wi-Fi step must then move on with no button pressed.
        Device.broadcastWifiConnected(Device.connectWifi());

        assertTrue(step(activity) instanceof AskNotificationAccessFragment);
        // No also moves on, from this step and from the next.
        click(activity, R.id.btn_no);
        assertTrue(step(activity) instanceof AskPermissionsFragment);
        click(activity, R.id.btn_no);

        assertEquals(MainActivity.class.getName(), nextStarted(activity));
    }
}
