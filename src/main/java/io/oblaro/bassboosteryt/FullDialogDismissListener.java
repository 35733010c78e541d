/*
 * Click listener that dismisses the AlertDialog passed to its constructor, so any view it is
 * attached to closes that dialog when clicked.
 */
package io.oblaro.bassboosteryt;

import android.app.AlertDialog;
import android.view.View;

/**
 * Closes the given dialog. The owner is not used.
 */
final class FullDialogDismissListener implements View.OnClickListener {

	final slider_full owner;
	final AlertDialog dialog;

	FullDialogDismissListener(slider_full owner, AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
		
	}
}
