/*
 * Shows the notification access step. Both buttons set the persisted notification-access flag. No
 * advances at once through the host PreCheckActivity, while Allow opens the system notification
 * listener settings. For Allow, the advance happens in onResume when the user comes back, because
 * the flag is already set by then. The host must be a PreCheckActivity, since each advance casts
 * getActivity() to it.
 */
package com.cyrevo.dailyvr.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyrevo.dailyvr.R;
import com.cyrevo.dailyvr.prefs.PrefsHelper;
import com.cyrevo.dailyvr.ui.activity.PreCheckActivity;

public class AskNotificationAccessFragment extends Fragment {
    private static final String TAG = AskNotificationAccessFragment.class.getSimpleName();
    private Button mBtnAllow;
    private Button mBtnNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "[onCreate] in");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView] in");
        View view = inflater.inflate(R.layout.fragment_ask_notification_access, container, false);
        mBtnNo = (Button) view.findViewById(R.id.btn_no);
        mBtnAllow = (Button) view.findViewById(R.id.btn_allow);

        mBtnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "[onCreateView]mBtnNo click : ");
                PrefsHelper.setNotificationAccessAsked(true);
                ((PreCheckActivity) getActivity()).checkRedirectProcess();
            }
        });

        mBtnAllow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "[onCreateView]mBtnAllow click : ");
                // The flag is set before leaving for Settings, so the return through onResume
                // advances the flow whether or not access was actually granted.
                PrefsHelper.setNotificationAccessAsked(true);
                getActivity().startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs when the fragment first appears. The flag is normally still false
        // then, so the prompt stays; once the flag is set, any resume replaces this fragment with
        // the next step.
        Log.d(TAG, "[onResume] in");
        // When user return form Settings page, 
        // it should check if need to ask a new permission directly.
        if (PrefsHelper.isNotificationAccessAsked()) {
            ((PreCheckActivity) getActivity()).checkRedirectProcess();
        }
    }
}
