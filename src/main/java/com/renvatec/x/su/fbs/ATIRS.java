/*
 * Opens the assets.db file under the app's databases path read-only and looks up rows of its
 * assets table by one column. open must run before fetchCurrent, and close releases the handle.
 */
package com.renvatec.x.su.fbs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Reads the store's assets.db that SUFBS.Violation copies into the app's databases folder. */
public class ATIRS {

	private SQLiteDatabase mDb;

	private final Context mCtx;

	public ATIRS(Context ctx) {
		this.mCtx = ctx;
	}

	public ATIRS open() {
		// No create flag is passed, so opening fails if the file is not already in place.
		mDb = SQLiteDatabase.openDatabase(mCtx.getDatabasePath("assets.db").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		return this;
	}

	public void close() {
		mDb.close();
	}

	public Cursor fetchCurrent(String value, String column) {
		// Only value is bound through the placeholder; column is pasted into the SQL text, so it
		// must be an actual column name.
		Cursor mCursor = mDb.query("assets", null, column + " = ?",
				new String[] { value }, null, null, null);
		// The cursor comes back on its first row; with no match it is empty, and the caller owns
		// and closes it.
		mCursor.moveToFirst();
		return mCursor;
	}
}
