package com.ralvibex.client.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.ralvibex.client.android.R;

/**
 * Tells that the network request failed, with one OK button.
 */
public class NetworkErrorDialogFragment extends DialogFragment {

    private static final String TAG = "NetworkErrorDialogFragment";

    /**
     * Shows the dialog unless one is already in this fragment manager, so errors reported twice
     * (by a screen and by its base activity) give one dialog.
     */
    public static void createAndShow( FragmentManager fragmentManager ) {
        if ( fragmentManager.findFragmentByTag( TAG ) == null ) {
            new NetworkErrorDialogFragment().show( fragmentManager, TAG );
            // Added now rather than on a later loop pass, so the next call already finds it.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        builder.setMessage( R.string.error_network_message )
            .setTitle( R.string.error_network_title )
            .setNeutralButton( android.R.string.ok, null );
        return builder.create();
    }

}
