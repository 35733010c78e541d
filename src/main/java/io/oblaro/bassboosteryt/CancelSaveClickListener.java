/*
 * Cancel-button handler for the save-preset dialog: it hides the soft keyboard attached to the
 * dialog's input field, then dismisses the dialog without saving anything.
 */
package io.oblaro.bassboosteryt;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class CancelSaveClickListener implements View.OnClickListener
{
    final SaveDialogShowListener parent;
    
    CancelSaveClickListener(final SaveDialogShowListener parentListener) {
        this.parent = parentListener;
    }
    
    public final void onClick(final View v) {
        ((InputMethodManager)this.parent.eq.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.parent.input.getWindowToken(), 0);
        this.parent.dialog.dismiss();
    }
}
