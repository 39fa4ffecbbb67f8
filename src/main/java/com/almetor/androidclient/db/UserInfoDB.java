/*
 * Stores accounts, each with itel, password and photo file name, in the SQLite table userInfo,
 * borrowing the database from DatabaseManager with the same open/close pairing as PushMessageDB. A
 * single lazily created instance serves every caller, and synchronized methods keep the shared db
 * field to one call at a time. Write methods print exceptions and carry on; getList returns what
 * it has read, and getUserInfo returns null on error.
 */
package com.almetor.androidclient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.almetor.androidclient.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDB {
	private static UserInfoDB mInstance = null;
	private SQLiteDatabase db;

	public static synchronized UserInfoDB getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new UserInfoDB();
			DatabaseManager.initializeInstance(context);
		}
		return mInstance;
	}

	/**
	 * Inserts a new row without looking for an existing row with the same itel. Repeated calls for
	 * one account add more rows, and getUserInfo then keeps the last matching row it reads.
	 */
	public synchronized void add(UserInfo userInfo) {

		try {
			db = DatabaseManager.getInstance().openDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("itel", userInfo.getItel());
			contentValues.put("photo_file_name", userInfo.getPhoto_file_name());
			contentValues.put("password", userInfo.getPassword());
			db.insert("userInfo", "_id", contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}

	}

	/**
	 * Overwrites itel, photo file name and password of the row with _id id. The inner finally ends
	 * the transaction even if update throws, so the change is rolled back unless
	 * setTransactionSuccessful was reached.
	 */
	public synchronized void update(UserInfo userInfo, String id) {
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			try {
				ContentValues contentValues = new ContentValues();
				contentValues.put("itel", userInfo.getItel());
				contentValues.put("photo_file_name", userInfo.getPhoto_file_name());
				contentValues.put("password", userInfo.getPassword());
				String whereClause = "_id=?";
				String[] whereArgs = { id + "" };
				db.update("userInfo", contentValues, whereClause, whereArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Deletes every stored account, outside a transaction.
	 */
	public synchronized void empty() {
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.delete("userInfo", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}

	}

	/**
	 * Uses the same inner finally as update, so a throwing delete rolls back instead of
	 * committing.
	 */
	public synchronized void delete(int id) {
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			try {
				String whereClause = "_id=?";
				String[] whereArgs = { id + "" };
				db.delete("userInfo", whereClause, whereArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Returns all accounts in table order. The cursor is closed in finally, so it is released even
	 * if reading a column fails.
	 */
	public synchronized List<UserInfo> getList() {
		List<UserInfo> userInfo_list = new ArrayList<UserInfo>();
		Cursor cursor = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			String sql = "select * from userInfo";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				UserInfo userInfo = new UserInfo();
				userInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				userInfo.setItel(cursor.getString(cursor.getColumnIndex("itel")));
				userInfo.setPassword(cursor.getString(cursor
						.getColumnIndex("password")));
				userInfo.setPhoto_file_name(cursor.getString(cursor
						.getColumnIndex("photo_file_name")));
				userInfo_list.add(userInfo);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
		return userInfo_list;

	}

	/**
	 * Looks up the account by itel. If several rows match, each pass overwrites the fields, so the
	 * last row read wins. With no match, a fresh UserInfo with no fields set is returned rather
	 * than null; only an exception yields null.
	 */
	public synchronized UserInfo getUserInfo(String itel) {
		UserInfo userInfo = new UserInfo();
		Cursor cursor = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			String sql = "select * from userInfo where itel = ?";
			cursor = db.rawQuery(sql, new String[] { itel });
			while (cursor.moveToNext()) {
				userInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				userInfo.setItel(cursor.getString(cursor.getColumnIndex("itel")));
				userInfo.setPassword(cursor.getString(cursor
						.getColumnIndex("password")));
				userInfo.setPhoto_file_name(cursor.getString(cursor
						.getColumnIndex("photo_file_name")));
			}
		} catch (Exception e) {
			userInfo = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}

		return userInfo;
	}

}
