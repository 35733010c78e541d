/*
 * Confirmation handler that deletes one preset row by its _id from the presets table, using a
 * fresh PresetDatabase helper stored on the EQ screen and closed right after.
 */
package io.oblaro.bassboosteryt;

import android.content.Context;
import android.content.DialogInterface;

final class DeletePresetClickListener implements DialogInterface.OnClickListener
{
    final EQ eq;
    final Context context;
    final int presetId;
    final String presetName;
    
    DeletePresetClickListener(final EQ eqAct, final Context context, final int pID, final String pName) {
        this.eq = eqAct;
        this.context = context;
        this.presetId = pID;
        this.presetName = pName;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.eq.presetDbHelper = new PresetDatabase(this.context);
        this.eq.presetDb = this.eq.presetDbHelper.getWritableDatabase();
        this.eq.presetDb.delete("presets", "_id=" + this.presetId, null);
        this.eq.presetDbHelper.close();
        // The match is by name: if the deleted preset is the one shown on the preset label, the
        // label falls back to a fixed string resource.
        if (EQ.presetLabel.getText().toString().equals(this.presetName)) {
            EQ.presetLabel.setText(this.eq.getResources().getString(R.string.a55));
        }
    }
}
