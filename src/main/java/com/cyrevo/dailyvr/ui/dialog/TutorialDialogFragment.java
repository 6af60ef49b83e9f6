package com.cyrevo.dailyvr.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cyrevo.dailyvr.R;

/**
 * How to use the app, in a few lines; its one button closes it.
 */
public class TutorialDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.tutorial)
                .setPositiveButton(R.string.close, null)
                .create();
    }
}
