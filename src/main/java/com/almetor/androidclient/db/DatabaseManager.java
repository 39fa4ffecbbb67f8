package com.almetor.androidclient.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.almetor.androidclient.MasterApplication;

/**
 * One shared itelPhone.db connection, counted: the last closeDatabase closes it.
 */
public class DatabaseManager {
	private static DatabaseManager instance;
	private static DBOpenHelper mDatabaseHelper;
	private int mOpenCounter;
	private SQLiteDatabase mDatabase;

	public static synchronized void initializeInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager();
			mDatabaseHelper = DBOpenHelper.getInstance(context);
		}
	}

	public static synchronized DatabaseManager getInstance() {
		// LoadCityActivity opens without initializing: fall back to the application context.
		initializeInstance(MasterApplication.c);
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
