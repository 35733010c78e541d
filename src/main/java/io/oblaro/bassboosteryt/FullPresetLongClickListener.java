/*
 * Long-press handler for the full equalizer's preset list. It reads the title of the pressed
 * preset from the database, asks EQ_full to show a delete warning for that _id and title, and
 * closes the popup.
 */
package io.oblaro.bassboosteryt;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import java.util.ArrayList;

final class FullPresetLongClickListener implements AdapterView.OnItemLongClickListener
{
    final EQ_full fullEq;
    final Context context;
    final ArrayList presetIds;
    final PopupWindow popup;
    
    FullPresetLongClickListener(final EQ_full fullEqActivity, final Context context, final ArrayList pIds, final PopupWindow popupWind) {
        this.fullEq = fullEqActivity;
        this.context = context;
        this.presetIds = pIds;
        this.popup = popupWind;
    }
    
    public final boolean onItemLongClick(final AdapterView adapterView, final View v, final int position, final long id) {
        this.fullEq.dbHelper = new PresetDatabase(this.context);
        this.fullEq.db = this.fullEq.dbHelper.getWritableDatabase();
        // presetIds maps list positions to database _id values, so the position indexes it
        // directly.
        final String query = "SELECT * FROM presets WHERE _id=" + this.presetIds.get(position);
        final Cursor cursor = this.fullEq.db.rawQuery(query, null);
        String label = "";
        // The cursor is walked from its last row back to its first, so label ends as the first
        // row's title; with no matching row, label stays empty.
        if (cursor != null && cursor.moveToLast()) {
            do {
                label = cursor.getString(cursor.getColumnIndex("title"));
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        this.fullEq.dbHelper.close();
        this.fullEq.dialogWarn(this.context, fullEq.getResources().getString(R.string.Delete), (int) this.presetIds.get(position), label);
        this.popup.dismiss();
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
