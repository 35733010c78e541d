/*
 * Opens or creates the SQLite file baza.db at schema version 1. It defines the presets table with
 * an autoincrement _id, a title and seven non-null text columns.
 */
package io.oblaro.bassboosteryt;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class PresetDbHelper extends SQLiteOpenHelper {
    PresetDbHelper(final Context context) {
        super(context, "baza.db", null, 1);
    }
    
    public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table presets (_id integer primary key autoincrement, title text not null, F60 text not null,F230 text not null,F910 text not null,F3 text not null,F14 text not null,BASS text not null,VIRT text not null);");
    }
    
    /**
     * The version is fixed at 1, so this empty body never runs. Raising the version would run it
     * and leave the existing schema unchanged.
     */
    public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
    }
}
