/*
 * Keeps bookmarks in a writable SQLite database of their own, each row a name and a path with no
 * key. open builds the helper, which creates the table on first use, and every later call runs
 * against mDb until close. Names are not unique, so fetchPath and DeleteBM act on every row that
 * shares a name.
 */
package com.renvatec.x.su.fbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookMarker {

	private static final String DATABASE_NAME = "SUFBSbMarkers";
	private static final String DATABASE_TABLE = "BookMark";
	private static final int DATABASE_VERSION = 1;

	private static final String BOOK_MARKER = "create table if not exists BookMark "
			+ "(bName text, bPath text);";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(BOOK_MARKER);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops the table and rebuilds it empty, so stored bookmarks are lost; with
			// the version fixed at 1 this runs only if that number is raised.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	public BookMarker(Context ctx) {
		this.mCtx = ctx;
	}

	public BookMarker open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Closing before open throws, since both fields are still null.
		mDb.close();
		mDbHelper.close();
	}

	//Create a Bookmark: the item's name and the folder it is in
	public long createBookMark(String markerName, String markerPath) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("bName", markerName);
		initialValues.put("bPath", markerPath);
		// insert returns the new rowid, or -1 when the row cannot be written; the same name and
		// path twice give two rows.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	//Return Bookmarks
	public Cursor fetchFavs() {
		Cursor mCursor = mDb.query(DATABASE_TABLE, null, null, null, null, null, null);
		// The cursor is placed on its first bookmark, or is empty when there are none, and the
		// caller must close it.
		mCursor.moveToFirst();
		return mCursor;
	}

	//Get Bookmark Path
	public Cursor fetchPath(String BMname) {
		Cursor mCursor = mDb.query(DATABASE_TABLE, null, "bName = ?",
				new String[] { BMname }, null, null, null);
		mCursor.moveToFirst();
		return mCursor;
	}

	//Delete Bookmarks
	public void DeleteBM(String BMname) {
		// Every row with this exact name is removed; an unknown name changes nothing.
		mDb.delete(DATABASE_TABLE, "bName = ?", new String[] { BMname });
	}
}
