/*
 * Keeps remembered login accounts in the local SQLite table user_info, passing each password
 * through RGKeyStoreUtil.encrypt before it is written and through decrypt when it is read back.
 * insertUserRecord is the main entry: it asks existUserRecord, then updates the row or inserts a
 * new one, and always ends by trimming the table through deleteOldUsers. Every method opens the
 * database from the shared helper and closes it before returning, so no connection is held between
 * calls.
 */
package com.meltavex.platform.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;

/**
 * 
 * @ClassName: RGDao
 * @Description: User is saved in sqlite database or not , this class are designed to solve it.
 * 
 */
public class RGDao {

	private RGDBHelper theDbHelper;

	public RGDao(Context context) {
		theDbHelper = new RGDBHelper(context, "RGUser.db", null, 1);
	}

	/**
	 * user is saved in database or not
	 * 
	 * @param uid
	 * @return
	 */
	public synchronized boolean existUserRecord(String uid) {
		boolean flag = false;

		// A null uid skips the query and reports false.
		if (uid != null) {
			SQLiteDatabase sqLiteDatabase = theDbHelper.getReadableDatabase();
			String query = "select count(*) from user_info where uid=?";
			Cursor c = sqLiteDatabase.rawQuery(query, new String[] { uid });
			// count(*) always yields exactly one row, so moving to the first row cannot fail and
			// column 0 holds the number of matches.
			c.moveToFirst();
			int answer = c.getInt(0);
			c.close();
			sqLiteDatabase.close();
			if (answer > 0) {
				flag = true;
			} else {
				flag = false;
			}
		}

		return flag;
	}

	/**
	 * update uid corresponding password when login operation success
	 * 
	 * @param uid
	 * @param password
	 */
	public synchronized void updateUserRecord(String uid, String password) {
		if (uid == null || password == null) {
			return;
		}

		SQLiteDatabase sqLiteDatabase = theDbHelper.getReadableDatabase();
		sqLiteDatabase.beginTransaction();
		try {
			String sql = "update user_info set password=? where uid=?";
			// The password is encrypted before it is bound, and uid goes second to match the
			// placeholder order in the statement.
			Object[] obj = { RGKeyStoreUtil.encrypt(password), uid };
			sqLiteDatabase.execSQL(sql, obj);
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			Log.i(getClass().getName(), "Exception");
		}
		// If an exception skipped setTransactionSuccessful, ending the transaction here rolls the
		// update back.
		sqLiteDatabase.endTransaction();
		sqLiteDatabase.close();
	}

	/**
	 * insert uid password into the user_info table when uid is not saved in the
	 * database
	 * 
	 * @param uid
	 * @param password
	 */
	public void insertUserRecord(String uid, String password) {
		if ((uid == null) || (uid.equals(""))) {
			return;
		}

		// An existing uid takes the update path, so its row and _id stay the same and only new
		// users get a fresh row.
		if (existUserRecord(uid)) {
			updateUserRecord(uid, password);
		} else {

			SQLiteDatabase sqLiteDatabase = theDbHelper.getWritableDatabase();
			sqLiteDatabase.beginTransaction();
			try {
				String sql = "replace into user_info(uid,password) values (?,?)";
				Object[] obj = { uid, RGKeyStoreUtil.encrypt(password) };
				sqLiteDatabase.execSQL(sql, obj);
				sqLiteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				Log.i(getClass().getName(), "Exception");
			} finally {
				sqLiteDatabase.endTransaction();
			}
			sqLiteDatabase.close();
		}
		// Runs after every accepted insert or update, so the row limit is checked each time a user
		// is saved.
		deleteOldUsers();
	}

	/**
	 * when saved users number reach a max,delete the oldest user record
	 */
	private void deleteOldUsers() {
		SQLiteDatabase sqLiteDatabase = theDbHelper.getWritableDatabase();
		sqLiteDatabase.beginTransaction();
		Cursor c = null;
		try {
			c = sqLiteDatabase.query("user_info", null, null, null, null, null,
					null);
			if (c != null) {
				// keep at most 5 saved users
				if (c.getCount() > 5) {
					// Each call removes at most one row, the one with the smallest _id: with six
					// rows after an insert, the earliest-saved user is dropped and five remain.
					String sql = "delete from user_info where _id=(select _id from user_info order by _id limit 1)";
					sqLiteDatabase.execSQL(sql, new String[] {});
				}
			}
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			Log.i(getClass().getName(), "Exception");
		} finally {
			if (c != null) {
				c.close();
			}
		}
		sqLiteDatabase.endTransaction();
		sqLiteDatabase.close();
	}

	/**
	 * get saved user information
	 * 
	 * @return
	 */
	public HashMap<String, String> getSavedUserlist() {
		HashMap<String, String> savedUsers = new HashMap<String, String>();
		SQLiteDatabase sqLiteDatabase = theDbHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query("user_info", null, null, null,
				null, null, null);
		while (cursor.moveToNext()) {
			// Columns are read by position, index 1 as the map key and index 2 as the encrypted
			// password, so the result depends on the table's column order; an empty table gives an
			// empty map.
			savedUsers.put(cursor.getString(1),
					RGKeyStoreUtil.decrypt(cursor.getString(2)));
		}
		cursor.close();
		sqLiteDatabase.close();
		return savedUsers;
	}

	/**
	 * delete the user record with the given uid
	 * 
	 * @param uid
	 */
	public void deleteUserRecord(String uid) {
		SQLiteDatabase sqliteDatabase = theDbHelper.getReadableDatabase();
		sqliteDatabase.beginTransaction();
		try {
			// A uid that matches no row deletes nothing and the transaction still commits.
			sqliteDatabase.delete("user_info", "uid=?",
					new String[] { uid });
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			Log.i(getClass().getName(), "Exception");
		}
		sqliteDatabase.endTransaction();
		sqliteDatabase.close();
	}

	/**
	 * release sql data base resource
	 */
	public void closeDb() {
		theDbHelper.close();
	}
}
