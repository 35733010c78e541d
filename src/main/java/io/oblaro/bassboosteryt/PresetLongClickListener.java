/*
 * Long-press handler for the main equalizer's preset list. It looks up the title of the pressed
 * preset by its _id, asks EQ to show a delete warning for that _id and title, and closes the
 * popup.
 */
package io.oblaro.bassboosteryt;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import java.util.ArrayList;

final class PresetLongClickListener implements AdapterView.OnItemLongClickListener
{
    final EQ eq;
    final Context context;
    final ArrayList presetIds;
    final PopupWindow popup;
    
    PresetLongClickListener(final EQ eqActivity, final Context context, final ArrayList pIds, final PopupWindow popupWind) {
        this.eq = eqActivity;
        this.context = context;
        this.presetIds = pIds;
        this.popup = popupWind;
    }
    
    public final boolean onItemLongClick(final AdapterView adapterView, final View v, final int position, final long id) {
        this.eq.presetDbHelper = new PresetDatabase(this.context);
        this.eq.presetDb = this.eq.presetDbHelper.getWritableDatabase();
        // presetIds holds database _id values in list order, so the clicked position picks the row
        // to query.
        final String query = "SELECT * FROM presets WHERE _id=" + this.presetIds.get(position);
        final Cursor cursor = this.eq.presetDb.rawQuery(query, null);
        String label = "";
        // The loop runs from the last row to the first, leaving label as the first row's title;
        // with no matching row, label stays an empty string.
        if (cursor != null && cursor.moveToLast()) {
            do {
                label = cursor.getString(cursor.getColumnIndex("title"));
            } while (cursor.moveToPrevious());
            cursor.close();
        }
        this.eq.presetDbHelper.close();
        this.eq.dialogWarn(this.context, eq.getResources().getString(R.string.Delete), (int) this.presetIds.get(position), label);
        this.popup.dismiss();
        // Returning true marks the long press as handled, so no item click fires after it.
        return true;
    }
}
