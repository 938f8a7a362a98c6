/*
 * Shows a two-button alert dialog built from string resources and passes the user's choice to a
 * listener. The positive button calls onUpdateClick and the negative button calls onCancelClick,
 * each with this fragment as the argument. The listener is read only when a button is clicked, so
 * it must be set through setListener or the public field before that.
 */
package com.ralvibex.client.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralvibex.client.android.R;

public class UpdateToViewQuestionDialogFragment extends DialogFragment {

    /**
     * Interface of listener, which must be designated for invoking fragment
     */
    public interface UpdateToViewQuestionDialogListener {
        void onUpdateClick(DialogFragment dialog);
        void onCancelClick(DialogFragment dialog);
    }

    /**
     * Public and read at click time, so assigning it after the dialog is created still takes
     * effect for later clicks.
     */
    public UpdateToViewQuestionDialogListener listener;

    public void setListener( UpdateToViewQuestionDialogListener listener ) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        // Keeps a final reference to the fragment so the anonymous click handlers can reach its
        // listener and pass the fragment back.
        final UpdateToViewQuestionDialogFragment dialogFragment = this;
        builder.setMessage( R.string.update_to_view_question_dialog_message )
            .setTitle( R.string.update_to_view_question_dialog_title )
            .setPositiveButton(
                R.string.update_to_view_question_dialog_update_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int id ) {
                        // user clicked this button
                        // inform the activity that it should perform some action
                        dialogFragment.listener.onUpdateClick( dialogFragment );
                    }
                })
            .setNegativeButton(
                R.string.update_to_view_question_dialog_dismiss_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int id ) {
                        // user clicked this button
                        // inform the activity that it should perform some action
                        dialogFragment.listener.onCancelClick( dialogFragment );
                    }
                }
            );
        // dialog with this builder
        return builder.create();
    }

}
