/*
 * SQLite helper for the on-device file baza.db, which holds saved equalizer presets. Its one
 * presets table has an autoincrement _id, a title, five band columns, a BASS and a VIRT column,
 * all non-null text. Static helpers insert a row or fetch one row by _id on a database the caller
 * opens and closes.
 */
package io.oblaro.bassboosteryt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class PresetDatabase extends SQLiteOpenHelper {
	Context context;

	public PresetDatabase(Context context) {
		super(context, "baza.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("create table presets (_id integer primary key autoincrement, "
				+ "title text not null, F60 text not null,F230 text not null,F910 text not null,F3 text not null,F14 text not null,BASS text not null,VIRT text not null"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	public static long insertPreset(SQLiteDatabase db, String title, String F60, String F230, String F910, String F3, String F14, String BASS, String VIRT) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("title", title);
		initialValues.put("F60", F60);
		initialValues.put("F230", F230);
		initialValues.put("F910", F910);
		initialValues.put("F3", F3);
		initialValues.put("F14", F14);
		initialValues.put("BASS", BASS);
		initialValues.put("VIRT", VIRT);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		return db.insert("presets", null, initialValues);
	}

	public static Cursor queryPreset(SQLiteDatabase db, long rowId) {
		Cursor mCursor =
				db.query(true, "presets", new String[] {
								"_id", "title", "F60", "F230", "F910", "F3", "F14", "BASS", "VIRT" }, "_id=" + rowId, null,
						null, null, null, null);
		if (mCursor != null) {
			// The cursor is moved to its first row so callers can read columns at once; when no
			// row matches, the move fails and the cursor is empty.
			mCursor.moveToFirst();
		}
		return mCursor;
	}
}
