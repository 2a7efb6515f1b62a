// Stand-in for Google Play services' SupportErrorDialogFragment: a dialog saying that Google Play
// services are unavailable, with the error code passed in the "error" argument.
package com.google.android.gms.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class SupportErrorDialogFragment extends DialogFragment {

    private static final String ARG_ERROR = "error";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String message = "Google Play services are unavailable on this device";
        if (args != null && args.containsKey(ARG_ERROR)) {
            message += " (error " + args.getInt(ARG_ERROR) + ")";
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("Google Play services")
                .setMessage(message + ".")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
