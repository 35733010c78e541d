/*
 * Runs once the save-preset dialog appears. It gives the positive and negative buttons
 * SavePresetClickListener and CancelSaveClickListener, which both read eq, dialog, input and
 * context from this object.
 */
package io.oblaro.bassboosteryt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

final class SaveDialogShowListener implements DialogInterface.OnShowListener
{
    final EQ eq;
    final AlertDialog dialog;
    final EditText input;
    final Context context;
    
    SaveDialogShowListener(final EQ equalizerActivity, final AlertDialog dial, final EditText inp, final Context context) {
        this.eq = equalizerActivity;
        this.dialog = dial;
        this.input = inp;
        this.context = context;
    }
    
    public final void onShow(final DialogInterface dialog) {
        // getButton only returns buttons after the dialog is shown. A View click listener does not
        // close the dialog by itself, so the dialog can stay open, for example on an empty name.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SavePresetClickListener(this));
        this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new CancelSaveClickListener(this));
    }
}
