/*
 * Stores, reads, lists and deletes rows of the presets table. open must be called first, because
 * it creates the helper and the writable database that every other method uses. Calling them
 * earlier throws NullPointerException. close releases the helper together with its database.
 */
package io.oblaro.bassboosteryt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class PresetStore {
    private SQLiteDatabase database;
    private PresetDbHelper dbHelper;
    private final Context context;
    
    public PresetStore(final Context context) {
        super();
        this.context = context;
    }
    
    public final long insertPreset(final String title, final String f60, final String f230, final String f910, final String f3, final String f14, final String bass, final String virt) {
        final ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("F60", f60);
        values.put("F230", f230);
        values.put("F910", f910);
        values.put("F3", f3);
        values.put("F14", f14);
        values.put("BASS", bass);
        values.put("VIRT", virt);
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return this.database.insert("presets", null, values);
    }
    
    public final PresetStore open() {
        this.dbHelper = new PresetDbHelper(this.context);
        this.database = this.dbHelper.getWritableDatabase();
        return this;
    }
    
    public final boolean deletePreset(long id) {
        // Returns true only when at least one row had this id.
        return this.database.delete("presets", "_id=" + id, null) > 0;
    }
    
    public final Cursor getPreset(long id) {
        // Runs a distinct query for one _id. When no row matches, moveToFirst leaves the returned
        // cursor empty, so callers must check its count before reading.
        final Cursor query = this.database.query(true, "presets", new String[] { "_id", "title", "F60", "F230", "F910", "F3", "F14", "BASS", "VIRT" }, "_id=" + id, null, null, null, null, null);
        if (query != null) {
            query.moveToFirst();
        }
        return query;
    }
    
    public final void close() {
        this.dbHelper.close();
    }
    
    public final Cursor getAllPresets() {
        // Returns every preset with no ORDER BY; the caller owns the cursor and must close it.
        return this.database.query("presets", new String[] { "_id", "title", "F60", "F230", "F910", "F3", "F14", "BASS", "VIRT" }, null, null, null, null, null);
    }
}
