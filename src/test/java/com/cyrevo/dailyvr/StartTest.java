/*
 * Tests of where the landing clip leads when it ends: to PreCheckActivity without a network, or
 * when the notification access question or the permissions question is still unasked, and to
 * MainActivity when Wi-Fi is connected and both have been asked. screenAfterClip ends the clip
 * through its completion listener and reads the class of the next activity started through the
 * Application.
 */
package com.cyrevo.dailyvr;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.VideoView;

import com.cyrevo.dailyvr.prefs.PrefsHelper;
import com.cyrevo.dailyvr.ui.activity.LandingActivity;
import com.cyrevo.dailyvr.ui.activity.MainActivity;
import com.cyrevo.dailyvr.ui.activity.PreCheckActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

    @Before
    public void boot() throws Exception {
        Device.boot();
    }

    /** Plays the landing clip to its end and returns the screen that it opens. */
    private static String screenAfterClip() {
        LandingActivity landing = Robolectric.setupActivity(LandingActivity.class);
        VideoView clip = landing.findViewById(R.id.videoView);
        // Calls the completion listener directly with no MediaPlayer, as if the clip had played to
        // its end.
        shadowOf(clip).getOnCompletionListener().onCompletion(null);
        assertTrue(landing.isFinishing());
        // The next screen is started through the Application, so it is read from the Application's
        // shadow.
        Intent next = shadowOf(GlobalApplication.getInstance()).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void clipEndOpensPreCheckWithoutNetwork() {
        PrefsHelper.setNotificationAccessAsked(true);
        PrefsHelper.setPermissionsAsked(true);
        // Both questions are marked asked, so only the missing network, with Wi-Fi off and no
        // active network, can lead to PreCheck.
        Device.wifiManager().setWifiEnabled(false);
        ConnectivityManager connectivity = (ConnectivityManager) GlobalApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        assertEquals(PreCheckActivity.class.getName(), screenAfterClip());
    }

    @Test
    public void clipEndOpensMainOnlyWhenConnectedAndBothQuestionsAsked() throws Exception {
        Device.connectWifi();
        PrefsHelper.setNotificationAccessAsked(true);
        // Connected but with only notification access asked, the clip still leads to PreCheck;
        // once permissions are also marked asked, a second clip leads to MainActivity.
        assertEquals(PreCheckActivity.class.getName(), screenAfterClip());

        PrefsHelper.setPermissionsAsked(true);
        assertEquals(MainActivity.class.getName(), screenAfterClip());
    }
}
