/*
 * Shows the runtime permission step. No marks the step as asked and advances at once through the
 * host PreCheckActivity. Allow asks PermissionManager to request phone, SMS and contact
 * permissions for the host activity. This fragment does not advance on its own after Allow: the
 * host's onRequestPermissionsResult handles request code 100 by setting the flag and calling
 * checkRedirectProcess.
 */
package com.cyrevo.dailyvr.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyrevo.dailyvr.R;
import com.cyrevo.dailyvr.permission.PermissionManager;
import com.cyrevo.dailyvr.prefs.PrefsHelper;
import com.cyrevo.dailyvr.ui.activity.PreCheckActivity;

public class AskPermissionsFragment extends Fragment {
    private static final String TAG = AskPermissionsFragment.class.getSimpleName();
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
        View view = inflater.inflate(R.layout.fragment_ask_permissions, container, false);
        mBtnNo = (Button) view.findViewById(R.id.btn_no);
        mBtnAllow = (Button) view.findViewById(R.id.btn_allow);

        mBtnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "[onCreateView]mBtnNo click : ");
                PrefsHelper.setPermissionsAsked(true);
                ((PreCheckActivity) getActivity()).checkRedirectProcess();

            }
        });

        mBtnAllow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "[onCreateView]mBtnAllow click : ");
                // Passes the host activity, not the fragment, and nothing else happens here. The
                // flow moves on only when PreCheckActivity handles request code 100.
                PermissionManager.requestPhoneSmsContactPermissions(getActivity());

            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "[onDestroy] in");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "[onResume] in");
    }
}
