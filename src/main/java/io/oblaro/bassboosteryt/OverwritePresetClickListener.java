/*
 * Confirms overwriting a preset. It deletes the row whose _id is EQ.presetId, then inserts a new
 * row with the typed name, the current band label texts and the bass and virtualizer levels.
 * Afterwards it updates the preset label, hides the keyboard and closes the save dialog.
 */
package io.oblaro.bassboosteryt;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.inputmethod.InputMethodManager;

final class OverwritePresetClickListener implements DialogInterface.OnClickListener
{
    final SavePresetClickListener parent;
    final Editable name;
    
    OverwritePresetClickListener(final SavePresetClickListener parentListener, final Editable n) {
        this.parent = parentListener;
        this.name = n;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.parent.saveDialog.eq.presetDbHelper = new PresetDatabase(this.parent.saveDialog.context);
        this.parent.saveDialog.eq.presetDb = this.parent.saveDialog.eq.presetDbHelper.getWritableDatabase();
        // Overwriting is a delete followed by an insert, so the saved preset gets a new
        // autoincrement _id instead of keeping the old one.
        this.parent.saveDialog.eq.presetDb.delete("presets", "_id=" + this.parent.saveDialog.eq.presetId, null);
        this.parent.saveDialog.eq.presetDbHelper.close();
        this.parent.saveDialog.eq.presetDbHelper = new PresetDatabase(this.parent.saveDialog.context);
        this.parent.saveDialog.eq.presetDb = this.parent.saveDialog.eq.presetDbHelper.getWritableDatabase();
        // Band values are stored as the visible label text, matching the text columns of the
        // presets table; bass and virtualizer levels are turned into strings for the same reason.
        this.parent.saveDialog.eq.presetDbHelper.insertPreset(this.parent.saveDialog.eq.presetDb, this.name.toString(), EQ.label60.getText().toString(), EQ.label230.getText().toString(), EQ.label910.getText().toString(), EQ.label3.getText().toString(), EQ.label14.getText().toString(), Integer.toString(MusicVolumeEQ.bassLevel), Integer.toString(MusicVolumeEQ.virtLevel));
        this.parent.saveDialog.eq.presetDbHelper.close();
        EQ.presetLabel.setText(this.name.toString());
        ((InputMethodManager)this.parent.saveDialog.eq.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.parent.saveDialog.input.getWindowToken(), 0);
        this.parent.saveDialog.dialog.dismiss();
    }
}
