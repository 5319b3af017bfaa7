/*
 * Opens the saved-accounts database under the name and version the caller passes, and creates its
 * single table when the database file is first made.
 */
package com.meltavex.platform.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved accounts: table user_info(_id, uid, password).
 */
public class RGDBHelper extends SQLiteOpenHelper {

	public RGDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// uid is unique, so a second row for the same account violates the constraint.
		db.execSQL("create table user_info(_id integer primary key autoincrement,"
				+ " uid text unique, password text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
