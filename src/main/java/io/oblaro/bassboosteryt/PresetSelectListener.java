/*
 * Tap handler for the main equalizer's preset list. It loads the chosen preset by its stored _id
 * when the equalizer is enabled, otherwise shows a short toast, and closes the popup in both
 * cases.
 */
package io.oblaro.bassboosteryt;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.util.ArrayList;

final class PresetSelectListener implements AdapterView.OnItemClickListener
{
    final EQ eq;
    final ArrayList presetIds;
    final Context context;
    final PopupWindow popup;
    
    PresetSelectListener(final EQ eqActivity, final ArrayList pIds, final Context context, final PopupWindow popupWind) {
        this.eq = eqActivity;
        this.presetIds = pIds;
        this.context = context;
        this.popup = popupWind;
    }
    
    public final void onItemClick(final AdapterView adapterView, final View v, final int position, final long id) {
        // Presets are applied only while the shared static MusicVolumeEQ.eqEnabled flag is set.
        if (MusicVolumeEQ.eqEnabled) {
            this.eq.loadPreset((int)this.presetIds.get(position));
        }
        else {
            final String disabledWarning = this.eq.getString(R.string.a17);
            Toast.makeText(context, disabledWarning, Toast.LENGTH_SHORT).show();
        }
        popup.dismiss();
    }
}
