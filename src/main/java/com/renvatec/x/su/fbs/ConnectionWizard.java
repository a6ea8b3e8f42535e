/*
 * Stores connection profiles and one error counter in a writable SQLite database with two tables.
 * profile builds each row and derives the unique Profid from the SSID and the host address.
 * Because of this, createSharedIPs overwrites a profile that has the same Profid instead of adding
 * a duplicate. Every query returns a cursor already moved to its first row. The counter lives in a
 * single row fixed at _id 1.
 */
package com.renvatec.x.su.fbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The PC connection profiles: one row a shared host on a Wi-Fi network. */
public class ConnectionWizard {

	private static final String DATABASE_NAME = "SUFBSconnections";
	private static final String DATABASE_TABLE = "SharedIPs";
	private static final String ERROR_TABLE = "Errors";
	private static final int DATABASE_VERSION = 1;

	private static final String SHARED_IPS = "create table if not exists SharedIPs "
			+ "(_id integer primary key autoincrement, Profid text unique, "
			+ "SSIDname text, SSIDip text, SSIDid text, SSIDpass text);";

	private static final String ERRORS = "create table if not exists Errors "
			+ "(_id integer primary key, ErrorCount integer);";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SHARED_IPS);
			db.execSQL(ERRORS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ERROR_TABLE);
			onCreate(db);
		}
	}

	public ConnectionWizard(Context ctx) {
		this.mCtx = ctx;
	}

	public ConnectionWizard open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDb.close();
		mDbHelper.close();
	}

	/** The profile's name: the SSID and the host's address, as newConn and PCview look it up. */
	private static ContentValues profile(String ssid, String ip, String uid, String pwd) {
		ContentValues values = new ContentValues();
		values.put("Profid", ssid + " ~ " + ip.replace("smb://", "").replace("/", ""));
		values.put("SSIDname", ssid);
		values.put("SSIDip", ip);
		values.put("SSIDid", uid);
		values.put("SSIDpass", pwd);
		return values;
	}

	private static Cursor first(Cursor mCursor) {
		mCursor.moveToFirst();
		return mCursor;
	}

	public long createSharedIPs(String ssid, String ip, String uid, String pwd) {
		// replace deletes any row holding the same Profid and inserts a fresh one with a new _id,
		// returning that rowid or -1 on failure.
		return mDb.replace(DATABASE_TABLE, null, profile(ssid, ip, uid, pwd));
	}

	public int replaceSharedIPs(String id, String profid, String ssid, String ip,
			String uid, String pwd) {
		// The row is changed only when both _id and the old Profid match, and the call returns how
		// many rows changed, 0 if none did.
		return mDb.update(DATABASE_TABLE, profile(ssid, ip, uid, pwd),
				"_id = ? AND Profid = ?", new String[] { id, profid });
	}

	public void DeleteSharedIPs(String profid) {
		mDb.delete(DATABASE_TABLE, "Profid = ?", new String[] { profid });
	}

	/** The profiles whose column holds value. */
	public Cursor fetchCurrent(String value, String column) {
		// As in the other queries, column goes into the SQL text unbound and must be a real column
		// name.
		return first(mDb.query(DATABASE_TABLE, null, column + " = ?",
				new String[] { String.valueOf(value) }, null, null, null));
	}

	public Cursor fetchProfiles() {
		// Ordering by Profid, which starts with the SSID, lists profiles grouped by network.
		return first(mDb.query(DATABASE_TABLE, null, null, null, null, null, "Profid"));
	}

	public Cursor fetchProfiles(String profid) {
		return fetchCurrent(profid, "Profid");
	}

	public Cursor fetchError() {
		// This cursor is empty until triggerError first runs, since onCreate inserts no counter
		// row.
		return first(mDb.query(ERROR_TABLE, null, null, null, null, null, null));
	}

	public long triggerError(int errorCount) {
		ContentValues values = new ContentValues();
		// Fixing _id at 1 makes replace keep exactly one row: triggerError(3) leaves the table
		// holding only (1, 3).
		values.put("_id", 1);
		values.put("ErrorCount", errorCount);
		return mDb.replace(ERROR_TABLE, null, values);
	}
}
