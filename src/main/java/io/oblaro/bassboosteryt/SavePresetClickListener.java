/*
 * Save-button handler for the preset dialog. An empty name shows a toast and leaves the dialog
 * open. A name that searchPresets finds opens an overwrite confirmation handled by
 * OverwritePresetClickListener. Otherwise a new row is inserted with the current band label texts
 * and bass and virtualizer levels, the preset label takes the new name, and the keyboard and
 * dialog are closed.
 */
package io.oblaro.bassboosteryt;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

final class SavePresetClickListener implements View.OnClickListener
{
    final SaveDialogShowListener saveDialog;
    
    SavePresetClickListener(final SaveDialogShowListener saveDialSh) {
        this.saveDialog = saveDialSh;
    }
    
    public final void onClick(final View v) {
        final Editable name = this.saveDialog.input.getText();
        // Only a zero-length name is rejected; a name of spaces has length above zero and is
        // saved.
        if (name.length() > 0) {
            if (this.saveDialog.eq.searchPresets(name.toString())) {
                // Cancel has a null listener, so it closes only the confirmation and leaves the
                // save dialog open for another name.
                new AlertDialog.Builder(new ContextThemeWrapper(this.saveDialog.context, R.style.CustomDialogTheme)).setTitle(R.string.Overwrite).setMessage(R.string.a20).setPositiveButton(R.string.Overwrite, new OverwritePresetClickListener(this, name)).setNegativeButton(R.string.Cancel, null).show();
            }
            else {
                this.saveDialog.eq.presetDbHelper = new PresetDatabase(this.saveDialog.context);
                this.saveDialog.eq.presetDb = this.saveDialog.eq.presetDbHelper.getWritableDatabase();
                // insertPreset is static, so the helper instance only supplies the call; the row
                // goes into the database just opened.
                this.saveDialog.eq.presetDbHelper.insertPreset(this.saveDialog.eq.presetDb, name.toString(), EQ.label60.getText().toString(), EQ.label230.getText().toString(), EQ.label910.getText().toString(), EQ.label3.getText().toString(), EQ.label14.getText().toString(), Integer.toString(MusicVolumeEQ.bassLevel), Integer.toString(MusicVolumeEQ.virtLevel));
                this.saveDialog.eq.presetDbHelper.close();
                EQ.presetLabel.setText(name.toString());
                ((InputMethodManager)this.saveDialog.eq.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.saveDialog.input.getWindowToken(), 0);
                this.saveDialog.dialog.dismiss();
                ((InputMethodManager)this.saveDialog.eq.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.saveDialog.input.getWindowToken(), 0);
                this.saveDialog.dialog.dismiss();
            }
        }
        else {
            final String emptyNameWarning = this.saveDialog.eq.getString(R.string.a22);
            Toast.makeText(this.saveDialog.context, emptyNameWarning, Toast.LENGTH_SHORT).show();
        }
    }
}
