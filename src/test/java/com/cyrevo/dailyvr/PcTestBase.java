package com.cyrevo.dailyvr;

import android.Manifest;
import android.content.ComponentName;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.cyrevo.dailyvr.notify.NotificationListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import pc.PcStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * A device that is ready (permissions granted, notification access on, Wi-Fi on loopback) and
 * the PC stand-in listening on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class PcTestBase {
    protected GlobalApplication app;
    protected PcStandIn pc;

    @Before
    public void bootReadyDeviceAndPc() throws Exception {
        app = Device.boot();
        Device.connectWifi();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS);
        // Lists the app's NotificationListener under the secure setting that holds the enabled
        // notification listeners, flattened to package/class form.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        pc = startPc();
    }

    protected PcStandIn startPc() throws Exception {
        PcStandIn standIn = new PcStandIn("127.0.0.1");
        standIn.start();
        // Blocks until the server listens, so a test's connect cannot run ahead of it.
        standIn.listening.await();
        return standIn;
    }

    @After
    public void stopPc() throws Exception {
        // Stops the current pc, which includes one that a test swapped in for the default.
        pc.stop();
    }

    /** How many messages of this api the PC has received. */
    protected long received(String api) {
        // Counts by substring on "api":"name" with no spaces, so it finds the api field only in
        // that compact JSON form.
        return pc.received.stream().filter(m -> m.contains("\"api\":\"" + api + "\"")).count();
    }

    protected static String text(View view, int id) {
        // The view under the id must be a TextView, or the cast throws.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
