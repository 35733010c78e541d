/*
 * Dialog button handler that requests the RECORD_AUDIO permission for the Start activity with
 * request code 0, then dismisses the dialog. The answer is delivered to that activity's
 * onRequestPermissionsResult.
 */
package io.oblaro.bassboosteryt;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionDialogListener implements DialogInterface.OnClickListener {
    final Start activity;

    PermissionDialogListener(final Start activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialogInterface, final int which) {
        ActivityCompat.requestPermissions(this.activity, new String[] { Manifest.permission.RECORD_AUDIO }, 0);
        dialogInterface.dismiss();
    }
}
