/*
 * Stores per-connection bookmarks and home paths in a local SQLite database with two tables:
 * PCBookMark, keyed by bPath with bName and cName, and PCHOME, keyed by cName with hPath. open()
 * must run before any other method, because every query and write goes through the mDb handle it
 * sets, and close() releases that handle. Bookmark rows are added with insert and home rows with
 * replace. The fetch methods return cursors already moved to their first row.
 */
package com.renvatec.x.su.fbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PCBookMarker {

	public static final String KEY_ID = "PCMarksB";

	private static String TAG = "PCBM";

	private static final String DATABASE_NAME = "PCbMarkers";
	private static final String DATABASE_TABLE = "PCBookMark";
	private static final String HOME_TABLE = "PCHOME";
	/**
	 * Raising this number makes DatabaseHelper.onUpgrade run on existing installs, which drops
	 * both tables and loses every stored bookmark and home path.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * DropBooks reuses this statement after its drop, and IF NOT EXISTS keeps a repeat run from
	 * failing when the table is already there.
	 */
	private static final String BOOK_MARKER= "create table if not exists PCBookMark " +
	"(bPath text primary key, bName text secondary key, cName text);";

	private static final String HOME_MARKER= "create table if not exists PCHOME " +
	"(cName text primary key, hPath text secondary key);";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+HOME_TABLE);
			onCreate(db);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try { 
			db.execSQL(BOOK_MARKER);
			db.execSQL(HOME_MARKER);
			} catch (SQLException e) {
				e.printStackTrace();
			}	
		}

	}

	public PCBookMarker(Context ctx) {
		this.mCtx = ctx;
	}

	public PCBookMarker open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		// getWritableDatabase creates the database file and runs onCreate or onUpgrade as needed
		// before handing back the handle.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDb.close();
		mDbHelper.close();
	}

	//Create a Bookmark
	public long createBookMark(String connName, String markerName, String markerPath) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("cName", connName);
		initialValues.put("bName", markerName);
		initialValues.put("bPath", markerPath);
		// bPath is the primary key, so inserting a path that is already bookmarked fails and
		// insert returns -1 instead of a row id.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	///Return Bookmarks
	public Cursor fetchFavs() {

		Cursor mCursor =
			mDb.query(DATABASE_TABLE, null, null, null, null, null, null);

		if (mCursor != null) {
			// moveToFirst lets callers read columns at once; on an empty result it returns false,
			// so callers must check getCount before reading.
			mCursor.moveToFirst();
		}
		return mCursor;

	}
	public Cursor fetchFavs(String connName) {

		// Only rows whose cName equals connName are returned, giving the bookmarks of one
		// connection profile.
		Cursor mCursor =
			mDb.query(DATABASE_TABLE, null, "cName = ?", new String[] { String.valueOf(connName) }, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}
	//Delete Bookmarks
	public void DeleteBM(String Pname) 
	{
		// Rows are matched on bPath, the primary key, so at most one bookmark is removed.
		mDb.delete(DATABASE_TABLE, "bPath = ?", new String[] { String.valueOf(Pname) });		
	}

	//Get Bookmark Path
	public Cursor fetchPath(String BMname) {

		Cursor mCursor =
			mDb.query(DATABASE_TABLE, null, "cName = ?", new String[] { String.valueOf(BMname) }, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	//Drop Table
	public void DropBooks() {
		// Only the bookmark table is dropped and rebuilt empty; PCHOME keeps its rows.
		mDb.execSQL("DROP TABLE IF EXISTS PCBookMark");
		mDb.execSQL(BOOK_MARKER);
	} 

	//Create HOME

	public long createHome(String connName, String homePath) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("cName", connName);
		initialValues.put("hPath", homePath);
		// replace removes any row with the same cName before inserting, so each connection keeps
		// at most one home path and a second call overwrites it.
		return mDb.replace(HOME_TABLE, null, initialValues);
	}

	/**Delete HOME
	 * 
	 * @param Cname The connection profile name
	 */
	public void DeleteHOME(String Cname) 
	{
		mDb.delete(HOME_TABLE, "cName = ?", new String[] { String.valueOf(Cname) });		
	}

	 /**Get Home
	  * 
	  * @param Cname The connection profile name
	  * @return A cursor containing the SMB URL
	  */
	public Cursor fetchHome(String Cname) {
		Cursor mCursor =
			mDb.query(HOME_TABLE, null, "cName = ?", new String[] { String.valueOf(Cname) }, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}


}
