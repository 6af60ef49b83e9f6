/*
 * Walks the user through setup steps before the main screen: WiFi, then notification access, then
 * runtime permissions, with one fragment per step in frame_main. initUI picks the first unfinished
 * step when the activity is created. After that, the step fragments and the permission result call
 * checkRedirectProcess, which rechecks only the two PrefsHelper flags, so the WiFi step can be
 * left behind without a connection. When both flags are set, MainActivity is started and this
 * activity finishes. Below 6.0 the permission flag is set in onCreate before initUI, so that step
 * never appears.
 */
package com.cyrevo.dailyvr.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.FrameLayout;

import com.cyrevo.dailyvr.R;
import com.cyrevo.dailyvr.prefs.PrefsHelper;
import com.cyrevo.dailyvr.util.SdkVersion;
import com.cyrevo.dailyvr.network.NetworkUtils;
import com.cyrevo.dailyvr.ui.main.AskNotificationAccessFragment;
import com.cyrevo.dailyvr.ui.main.AskPermissionsFragment;
import com.cyrevo.dailyvr.ui.main.AskWifiFragment;

public class PreCheckActivity extends FragmentActivity {
    private static final String TAG = PreCheckActivity.class.getSimpleName();

    /**
     * Fragment manager tags, one per step fragment placed in frame_main.
     */
    private String STATE_ASK_WIFI_TAG = "STATE_ASK_WIFI";
    private String STATE_ASK_NOTIFICATION_ACCESS_TAG = "STATE_ASK_NOTIFICATION_ACCESS";
    private String STATE_ASK_PERMISSIONS_TAG = "STATE_ASK_PERMISSIONS";

    private AskWifiFragment mAskWifiFragment;
    private AskNotificationAccessFragment mAskNotificationAccessFragment;
    private AskPermissionsFragment mAskPermissionsFragment;
    private FrameLayout mMainFrame;

    private void initUI() {
        mMainFrame = (FrameLayout) findViewById(R.id.frame_main);

        // check order: WiFi/ NotificationAccess/ Permission. if one is not complete, show the fragement.
        if (!NetworkUtils.isWifiOnAndConnected()) {
            Log.d(TAG, "[initUI]start AskWifiFragment");
            mAskWifiFragment = new AskWifiFragment();
            // replace, because a recreated activity already holds the step that the fragment
            // manager restored.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_main, mAskWifiFragment, STATE_ASK_WIFI_TAG)
                    .commitAllowingStateLoss();

        } else if (!PrefsHelper.isNotificationAccessAsked()) {
            Log.d(TAG, "[initUI]start AskNotificationAccessFragment");
            mAskNotificationAccessFragment = new AskNotificationAccessFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_main, mAskNotificationAccessFragment,
                            STATE_ASK_NOTIFICATION_ACCESS_TAG)
                    .commitAllowingStateLoss();

        } else if (!PrefsHelper.isPermissionsAsked()) {
            Log.d(TAG, "[initUI]start AskPermissionsFragment");
            mAskPermissionsFragment = new AskPermissionsFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_main, mAskPermissionsFragment, STATE_ASK_PERMISSIONS_TAG)
                    .commitAllowingStateLoss();

        } else {
            Log.d(TAG, "[initUI]start MainActivity");
            // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required to
            // start from it. CLEAR_TOP clears any activities above an existing MainActivity in its
            // task.
            getApplicationContext().startActivity(
                    new Intent(getApplicationContext(), MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK));
            // Finishing removes the checks from the back stack, so Back on the main screen does
            // not return here.
            finish();
        }

    }

    /**
     * Called from the pre-check fragments and after the permission request.
     */
    public void checkRedirectProcess() {
        // The checks run in the same order as initUI without the WiFi step. A user who taps Skip
        // on the WiFi screen reaches the notification step here even with WiFi off.
        Log.d(TAG, "[checkRedirectProcess] in");
        // Wifi is not checked again here, it may be skipped
        if (!PrefsHelper.isNotificationAccessAsked()) {
            Log.d(TAG,"[checkRedirectProcess]start AskNotificationAccessFragment");
            mAskNotificationAccessFragment = new AskNotificationAccessFragment();
            // commitAllowingStateLoss lets the swap go through instead of throwing when this runs
            // after the activity state has been saved, for example from a permission result.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_main, mAskNotificationAccessFragment,
                            STATE_ASK_NOTIFICATION_ACCESS_TAG)
                    .commitAllowingStateLoss();

        } else if (!PrefsHelper.isPermissionsAsked()) {
            Log.d(TAG,"[checkRedirectProcess]start AskPermissionsFragment");
            mAskPermissionsFragment = new AskPermissionsFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_main, mAskPermissionsFragment, STATE_ASK_PERMISSIONS_TAG)
                    .commitAllowingStateLoss();

        } else {
            // the last step of this activity.
            Log.d(TAG,"[checkRedirectProcess]start MainActivity");
            getApplicationContext().startActivity(
                    new Intent(getApplicationContext(), MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_check);
        Log.d(TAG,"[onCreate] in");
        // for no need to ask permission in Android version early than 6.0
        if (!SdkVersion.isAtLeastMarshmallow()) {
            // Runtime permissions exist only from 6.0 on, so the flag is set in advance and both
            // initUI and checkRedirectProcess skip the permission step.
            PrefsHelper.setPermissionsAsked(true);
        }
        
        initUI();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        Log.d(TAG, "[onRequestPermissionsResult] : requestCode = " + requestCode);

        switch (requestCode) {
            // request of the required permissions from AskPermissionsFragment
            case 100:
                // The flag is set whatever the grant results are, so denying the permissions still
                // moves the flow on instead of asking again.
                PrefsHelper.setPermissionsAsked(true);
                checkRedirectProcess();
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
