/*
 * Builds an OK/Cancel AlertDialog whose handlers forward to a listener set in onAttach, so the
 * fragment must be attached to its host before a button can be clicked.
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
 * Asks before the camera roll is turned by 90 degrees. The host activity is the listener, and each
 * button reports the click to it and passes this fragment along.
 */
public class RotateCameraRollDialogFragment extends DialogFragment {

    /**
     * Interface of listener, which the host activity must implement
     */
    public interface RotateCameraRollDialogListener {
        void onRotateCameraRollClick(DialogFragment dialog);
        /**
         * Only the negative button calls this; dismissing with back or a tap outside the dialog
         * skips it.
         */
        void onCancelClick(DialogFragment dialog);
    }

    public RotateCameraRollDialogListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the attaching activity does not implement the interface,
        // before any dialog exists.
        listener = (RotateCameraRollDialogListener) activity;
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        // Lets the anonymous click handlers hand over this fragment rather than the
        // DialogInterface passed to them.
        final RotateCameraRollDialogFragment dialogFragment = this;
        builder.setMessage( R.string.rotate_camera_dialog_message )
            .setTitle( R.string.rotate_camera_dialog_title )
            .setPositiveButton(
                android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int id ) {
                        // The dialog closes on its own after this returns, so the listener does
                        // not dismiss it.
                        dialogFragment.listener.onRotateCameraRollClick( dialogFragment );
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
