/*
 * Defines the schema of itelPhone.db as five tables and moves it between schema versions. onCreate
 * builds every table the first time the file is opened. When VERSION is raised, onUpgrade drops
 * each table that istable finds in sqlite_master and then rebuilds all of them, so any stored rows
 * are lost. getInstance hands out one shared helper.
 */
package com.almetor.androidclient.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privirix.master.L;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DBNAME = "itelPhone.db";
	/**
	 * Raising this number makes existing installs run onUpgrade, which drops and recreates every
	 * table.
	 */
	private static final int VERSION = 8;
	private static DBOpenHelper mInstance = null;
	private final String calllog = "calllog";
	private final String contactUserInfo = "contactUserInfo";
	private final String message = "message";
	private final String userInfo = "userInfo";
	private final String pushmessage = "pushmessage";

	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);

	}

	public static synchronized DBOpenHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBOpenHelper(context);
		}
		return mInstance;
	}

	/**
	 * Closes the shared helper; getInstance must have run before, since mInstance is used without
	 * a null check.
	 */
	public static synchronized void closeDBOpenHelper() {
		mInstance.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping must come first, because createTable issues plain create table statements that
		// fail if a table already exists.
		deleTab(db, oldVersion);
		createTable(db);
	}

	/**
	 * 创建表
	 * 
	 * @param db
	 */
	private void createTable(SQLiteDatabase db) {
		// Column names here must match the keys CallLogDB writes and reads, for example
		// itelnumber, myItelNumber and calldata.
		String calllogsql = "create table calllog"
				+ "(_id integer primary key autoincrement,"
				+ "imgUrl varchar(150)," + "type integer,"
				+ "calltime varchar(50)," + "nickname varchar(50),"
				+ "notename varchar(50)," + "calldata varchar(50),"
				+ "itelnumber varchar(50)," + "isstranger integer,"
				+ "myItelNumber varchar(50)," + "recommend varchar(150),"
				+ "sex integer ," + "birthday varchar(50),"
				+ "area_code varchar(50)," + "mail varchar(50),"
				+ "qq_num varchar(50)," + "phone varchar(50),"
				+ "user_type varchar(50)," + "phoneSecret integer)";
		// Here _id is a plain integer primary key without autoincrement, unlike the other tables.
		String callCommunicationLogSql = "create table contactUserInfo"
				+ "(_id integer primary key ," + "myitel carchar(50),"
				+ "itel varchar(50)," + "nickname varchar(50),"
				+ "photo_file_name varchar(150)," + "recommend varchar(150),"
				+ "sex integer," + "birthday varchar(50),"
				+ "area_code varchar(50)," + "mail varchar(50),"
				+ "qq_num varchar(50)," + "phone varchar(50),"
				+ "token varchar(50)," + "user_type varchar(50),"
				+ "phoneSecret integer," + "alias varchar(50),"
				+ "homepage varchar(50)," + "isFriend integer,"
				+ "isBlack integer ," + "userId integer,"
				+ "firstletters varchar(4)," + "fhorthandletters varchar(10),"
				+ "spellingletters varchar(50)," + "version integer)";
		String messagesql = "create table message"
				+ "(_id integer primary key autoincrement,"
				+ "nickname varchar(150)," + "data varchar(150),"
				+ "msg varchar(150)," + "hostUserItel varchar(50),"
				+ "targetItel varchar(50)," + "photo_file_name varchar(150),"
				+ "isRead integer)";
		String userInfosql = "create table userInfo"
				+ "(_id integer primary key autoincrement," + "itel varchar(50),"
				+ "password varchar(50)," + "photo_file_name varchar(150),"
				+ "newcolname varchar(2))";
		String pushmessagesql = "create table pushmessage"
				+ "(_id integer primary key autoincrement," +
				"title varchar(150)," +
				"content varchar(250)," +
				"type varchar(50) , " +
				"time  varchar(50), " +
				"itel varchar(50) , " +
				"isreadetype integer " +
				")";

		// The five statements run in sequence, and an exception in any one stops the ones after
		// it.
		db.execSQL(calllogsql);
		db.execSQL(callCommunicationLogSql);
		db.execSQL(messagesql);
		db.execSQL(userInfosql);
		db.execSQL(pushmessagesql);
	}

	private void deleTab(SQLiteDatabase db, int oldVersion) {
		if (istable(db, calllog)) {
			String delecalllogsql = "drop table calllog";
			db.execSQL(delecalllogsql);
		}
		if (istable(db, contactUserInfo)) {
			String delecontactUserInfosql = "drop table contactUserInfo";
			db.execSQL(delecontactUserInfosql);
		}
		if (istable(db, message)) {
			String delemessagesql = "drop table message";
			db.execSQL(delemessagesql);
		}
		if (istable(db, userInfo)) {
			String deleuserInfosql = "drop table userInfo";
			db.execSQL(deleuserInfosql);
		}
		
		if (istable(db, pushmessage)) {
			String delepushmessagesql = "drop table pushmessage";
			db.execSQL(delepushmessagesql);
		}
	}

	/**
	 * 判断表是否存在
	 * 
	 * @param db
	 * @param tableName
	 * @return
	 */
	private boolean istable(SQLiteDatabase db, String tableName) {
		boolean istable = false;
		// count(*) always returns exactly one row, so count > 0 means a table of that name exists.
		String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"
				+ tableName + "' ";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			int count = cursor.getInt(0);
			if (count > 0) {
				istable = true;
			} else {
				// Logs that the table does not exist; the caller then skips dropping it.
				L.e(tableName + "表不存在");
			}
		}
		cursor.close();
		return istable;
	}
}
