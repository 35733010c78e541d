/*
 * Click handler that dismisses the AlertDialog it was built with; it stores the slider owner but
 * onClick never reads it.
 */
package io.oblaro.bassboosteryt;

import android.app.AlertDialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
    final AlertDialog dialog;
    final slider owner;

    DialogDismissListener(final slider owner, final AlertDialog dialog) {
        super();
        this.owner = owner;
        this.dialog = dialog;
    }

    public final void onClick(final View view) {
        this.dialog.dismiss();
    }
}
