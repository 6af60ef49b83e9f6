/*
 * Robolectric tests of the main menu's About and Help entries, each run on a booted device with
 * Wi-Fi connected. The About test takes the intent that the menu click records, builds
 * AboutPageActivity from it, checks the version text, then clicks the logo and the link and reads
 * the ACTION_VIEW intents they record. The Help test first dismisses the tutorial that
 * MainActivity shows on its first start, then picks Help and expects a showing dialog with the
 * tutorial text under the same fragment tag.
 */
package com.cyrevo.dailyvr;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.cyrevo.dailyvr.ui.activity.AboutPageActivity;
import com.cyrevo.dailyvr.ui.activity.MainActivity;
import com.cyrevo.dailyvr.ui.dialog.TutorialDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MenuTest {
    /**
     * Kept from boot so that expected strings are read from the same Application resources that
     * the activities use.
     */
    private GlobalApplication app;

    @Before
    public void boot() throws Exception {
        // Boot comes first: it clears the statics left by earlier tests and sets the Android ID
        // before the lazily loaded Application is returned, and connectWifi reads that
        // Application's system services.
        app = Device.boot();
        Device.connectWifi();
    }

    @Test
    public void aboutShowsTheVersionAndItsLinksOpenTheBrowser() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_about);
        // The menu click only records the intent and launches nothing, so the About screen is
        // built by hand from exactly that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        AboutPageActivity about = Robolectric.buildActivity(AboutPageActivity.class, intent).setup().get();

        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_product_version)).getText().toString());
        // Each getNextStartedActivity call takes the oldest recorded intent, so the intents are
        // read back in the order of the clicks: logo first, then the EULA link.
        about.findViewById(R.id.ico_tm_xr_lab_logo).performClick();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app.getString(R.string.tm_xr_lab_home), browser.getDataString());
        about.findViewById(R.id.tv_link).performClick();
        assertEquals(app.getString(R.string.eula_link), shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void helpShowsTheTutorialThatTheFirstStartShowed() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The tutorial is looked up by its class-name tag rather than created here, so finding it
        // proves that MainActivity's start showed it.
        DialogFragment tutorial = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(TutorialDialogFragment.class.getName());
        assertTrue(tutorial.getDialog().isShowing());
        ((AlertDialog) tutorial.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the button click posted to the main looper, so the dismissal has
        // happened before the dialog is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A dismissed DialogFragment may no longer hold a dialog, so either null or not showing
        // counts as closed.
        assertFalse(tutorial.getDialog() != null && tutorial.getDialog().isShowing());

        shadowOf(main).clickMenuItem(R.id.action_help);
        // Lets the fragment transaction started by Help commit, so the lookup by tag finds the new
        // tutorial.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment help = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(TutorialDialogFragment.class.getName());
        AlertDialog dialog = (AlertDialog) help.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.tutorial),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
