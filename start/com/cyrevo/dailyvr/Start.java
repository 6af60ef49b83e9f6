/*
 * Drives the app's screens inside a JVM test: the PcStandIn WebSocket server starts on loopback,
 * the Device boots and joins Wi-Fi, then LandingActivity launches. Each loop pass builds the
 * activity named by the pending intent, prints its visible texts and any showing dialog, ends the
 * landing clip, then follows the next activity the application started. The walk stops once no
 * started activity is queued.
 */
package com.cyrevo.dailyvr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyrevo.dailyvr.ui.activity.LandingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import pc.PcStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric. The PC stand-in comes up first, on loopback;
 * the device gets its Android ID and its Wi-Fi; then the launcher LandingActivity starts, its
 * clip completes as VideoView would, and each screen that the app reaches is printed with its
 * visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {

    @Test
    public void start() throws Exception {
        new PcStandIn("127.0.0.1").start();
        Device.boot();
        Device.connectWifi();

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(GlobalApplication.getInstance(), LandingActivity.class);
        while (intent != null) {
            // The class is loaded from the intent's component name, so any Activity subclass the
            // app starts can be built; setup() takes it through create, start and resume.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            System.out.println("SCREEN " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            // The latest dialog is tracked process-wide, so isShowing filters out one already
            // dismissed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  DIALOG");
                print(dialog.getWindow().getDecorView());
            }
            if (activity instanceof LandingActivity) {
                VideoView clip = activity.findViewById(R.id.videoView);
                // Calls VideoView's registered listener directly, as the end of playback would; no
                // MediaPlayer exists, hence null.
                shadowOf(clip).getOnCompletionListener().onCompletion(null);
            }
            // Pops the application's queue of started intents; null ends the loop.
            intent = shadowOf(GlobalApplication.getInstance()).getNextStartedActivity();
        }
    }

    private static void print(View view) {
        // A hidden or gone view prunes its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their non-empty text prints.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
