package com.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * One shared MESSAGEDB.db connection, counted: the last closeDatabase closes it.
 */
public class DatabaseManager {
	private static DatabaseManager instance;
	private static MessageDBOpenHelper mDatabaseHelper;
	private int mOpenCounter;
	private SQLiteDatabase mDatabase;

	public static synchronized void initializeInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager();
			mDatabaseHelper = MessageDBOpenHelper.getInstance(context);
		}
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DatabaseManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		if (++mOpenCounter == 1) {
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	public synchronized void closeDatabase() {
		if (mOpenCounter > 0 && --mOpenCounter == 0) {
			mDatabase.close();
		}
	}
}
