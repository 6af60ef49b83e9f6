/*
 * Plays a bundled intro video full screen without a title bar, then opens the next screen when
 * playback ends. MainActivity opens only if the device is on a network and both the
 * notification-access and permission prompts have been asked before. Otherwise PreCheckActivity
 * opens to handle those checks. Playback starts in onResume rather than onCreate.
 */
package com.cyrevo.dailyvr.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cyrevo.dailyvr.R;
import com.cyrevo.dailyvr.network.NetworkUtils;
import com.cyrevo.dailyvr.prefs.PrefsHelper;

/**
 *  Landing Activity.
 */
public class LandingActivity extends Activity {
    private static final String TAG = LandingActivity.class.getSimpleName();
    private VideoView mVideoView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_landing);
        Log.d(TAG, "[onCreate] in");

        mVideoView = (VideoView) findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        mVideoView.setMediaController(mediaController);
        // A hidden controller is attached so no playback controls appear over the video.
        mediaController.setVisibility(View.INVISIBLE);
        // The video is addressed by its raw resource id inside this package.
        mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.dailyvr_app_landing));
        mVideoView.requestFocus();
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.d(TAG, "onCompletion : in ");

                // All three checks must pass; if any one fails, PreCheckActivity opens instead.
                if (NetworkUtils.isConnectedToNetwork() && PrefsHelper.isNotificationAccessAsked() && PrefsHelper.isPermissionsAsked()) {
                    Log.d(TAG, "onCompletion : start MainActivity");
                    // start Main Activity
                    getApplicationContext().startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    Log.d(TAG, "onCompletion : start PreCheckActivity");
                    // start Pre Check Activity
                    getApplicationContext().startActivity(new Intent(getApplicationContext(), PreCheckActivity.class).setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }

                // Finishing takes the landing screen off the back stack, so Back never replays the
                // video.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "[onResume] in");
        // Starts playback on the first resume, and again on later resumes whenever the video is
        // not playing.
        if (!mVideoView.isPlaying()) {
            mVideoView.start();
        }
    }
}
