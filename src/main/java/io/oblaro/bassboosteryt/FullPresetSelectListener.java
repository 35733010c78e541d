/*
 * Tap handler for the full equalizer's preset list. It loads the chosen preset by its stored _id
 * while the equalizer is enabled; otherwise it shows a short toast. The popup closes either way.
 */
package io.oblaro.bassboosteryt;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.util.ArrayList;

final class FullPresetSelectListener implements AdapterView.OnItemClickListener
{
    final EQ_full fullEq;
    final ArrayList presetIds;
    final Context context;
    final PopupWindow popup;
    
    FullPresetSelectListener(final EQ_full fullEqActivity, final ArrayList pIds, final Context context, final PopupWindow popupWind) {
        this.fullEq = fullEqActivity;
        this.presetIds = pIds;
        this.context = context;
        this.popup = popupWind;
    }
    
    public final void onItemClick(final AdapterView adapterView, final View v, final int position, final long id) {
        // MusicVolumeEQ.eqEnabled is a shared static flag, and presets are applied only while it
        // is true.
        if (MusicVolumeEQ.eqEnabled) {
            this.fullEq.loadPreset((int)this.presetIds.get(position));
        }
        else {
            final String disabledWarning = this.fullEq.getString(R.string.a17);
            Toast.makeText(context, disabledWarning, Toast.LENGTH_SHORT).show();
        }
        popup.dismiss();
    }
}
