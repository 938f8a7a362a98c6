/*
 * Builds the confirmation AlertDialog, with handlers that reach the host through the listener
 * field set in onAttach, which therefore has to run before either button is used.
 */
package com.ralvibex.client.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralvibex.client.android.R;

/**
 * Asks to confirm signing out. Each button reports the click to the host activity, which must
 * implement SignoutDialogListener, and passes this fragment along.
 */
public class SignoutDialogFragment extends DialogFragment {

    public interface SignoutDialogListener {
        void onSignoutClick(DialogFragment dialog);
        /**
         * Called only by the negative button; back or an outside tap closes the dialog without it.
         */
        void onCancelClick(DialogFragment dialog);
    }

    public SignoutDialogListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails here with ClassCastException when the
        // fragment attaches.
        listener = (SignoutDialogListener) activity;
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        // Gives the anonymous handlers this fragment to pass on instead of the DialogInterface
        // they get.
        final SignoutDialogFragment dialogFragment = this;
        builder.setMessage( R.string.signout_message )
            .setTitle( R.string.signout_title )
            .setPositiveButton(
                R.string.action_signout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int id ) {
                        // AlertDialog dismisses itself after this handler returns.
                        dialogFragment.listener.onSignoutClick( dialogFragment );
                    }
                })
            .setNegativeButton(
                android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int id ) {
                        dialogFragment.listener.onCancelClick( dialogFragment );
                    }
                }
            );
        return builder.create();
    }

}
