/*
 * Tests of Report issues in the main menu: the storage permission request, the agreement screen
 * and its Agree and Cancel buttons. With the permission granted, Agree must send a chooser around
 * a SENDTO mail whose attachment is a content URI, readable through a granted URI permission,
 * holding the device profile; Cancel and a denied permission must start nothing. Each test boots
 * the device with Wi-Fi connected, because the expected log names the loopback address.
 */
package com.cyrevo.dailyvr;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.cyrevo.dailyvr.ui.activity.AgreementActivity;
import com.cyrevo.dailyvr.ui.activity.MainActivity;
import com.cyrevo.dailyvr.util.DeviceIdUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReportIssuesTest {
    private GlobalApplication app;

    @Before
    public void boot() throws Exception {
        app = Device.boot();
        Device.connectWifi();
    }

    /** Picks Report issues in the main menu and answers the storage permission request. */
    private MainActivity reportIssues(int answer) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_report_issues);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Request code 101, with the storage permission first.
        assertEquals(101, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Discards the intent recorded for the permission dialog, so the next read returns what
        // the app starts after the answer.
        shadowOf(main).getNextStartedActivity(); // the system's permission dialog
        main.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{answer});
        return main;
    }

    private AgreementActivity openAgreement() {
        // Once the permission is granted, the next intent from MainActivity opens the agreement
        // screen.
        Intent intent = shadowOf(reportIssues(PackageManager.PERMISSION_GRANTED)).getNextStartedActivity();
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
        WebView notice = agreement.findViewById(R.id.wv_agreement);
        // The shadow WebView records the HTML handed to loadData; the notice must mention Report
        // issues.
        assertTrue(shadowOf(notice).getLastLoadData().data.contains("Report issues"));
        return agreement;
    }

    @Test
    public void agreeMailsTheLogFileWithTheDeviceProfile() throws Exception {
        AgreementActivity agreement = openAgreement();
        agreement.findViewById(R.id.btn_agree).performClick();
        assertTrue(agreement.isFinishing());

        // The chooser is started through the Application, so it is read from the Application's
        // shadow, not the finished agreement's.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(app.getString(R.string.report_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is a content URI that also sits in the ClipData with the read grant flag,
        // so the mail app receiving it may read it.
        assertEquals("content", attached.getScheme());
        assertEquals(attached, mail.getClipData().getItemAt(0).getUri());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Read back through the app's own resolver, which must open the same URI.
        String log = new String(app.getContentResolver().openInputStream(attached).readAllBytes());
        assertTrue(log, log.contains("---------------- Device Profiles ----------------")
                && log.contains("GUID = " + DeviceIdUtil.getGuid(app))
                && log.contains("address = /127.0.0.1"));
    }

    @Test
    public void cancelClosesWithoutAReportAndADeniedPermissionOpensNothing() {
        AgreementActivity agreement = openAgreement();
        agreement.findViewById(R.id.btn_cancel).performClick();
        assertTrue(agreement.isFinishing());
        // Nothing is started through the Application after Cancel.
        assertNull(shadowOf(app).getNextStartedActivity());

        MainActivity main = reportIssues(PackageManager.PERMISSION_DENIED);
        // Runs the main looper so that the toast shown after the denial is there to read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(app.getString(R.string.no_permission_report_issues), ShadowToast.getTextOfLatestToast());
    }
}
