/*
 * Builds a two-button AlertDialog whose click handlers read a listener field filled in when the
 * fragment attaches, so onAttach must run before any click arrives.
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
 * Asks before a poll's responses are cleared. The host activity is the listener, and each button
 * reports the click to it and passes this fragment along.
 */
public class ClearResponsesDialogFragment extends DialogFragment {

    /**
     * Interface of listener, which the host activity must implement
     */
    public interface ClearResponsesDialogListener {
        void onClearResponsesClick(DialogFragment dialog);
        /**
         * Reached only from the negative button; closing the dialog with back or an outside tap
         * does not call it.
         */
        void onCancelClick(DialogFragment dialog);
    }

    public ClearResponsesDialogListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException at attach time when the host activity lacks the
        // interface, so the failure shows before the dialog is built.
        listener = (ClearResponsesDialogListener) activity;
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        // Named reference that lets the anonymous handlers pass the fragment itself, not the
        // DialogInterface they receive.
        final ClearResponsesDialogFragment dialogFragment = this;
        builder.setMessage( R.string.clear_responses_dialog_message )
            .setTitle( R.string.clear_responses_dialog_title )
            .setPositiveButton(
                R.string.poll_activity_clear_response_menu_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int id ) {
                        // AlertDialog dismisses itself once this handler returns, so the listener
                        // need not close it.
                        dialogFragment.listener.onClearResponsesClick( dialogFragment );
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
