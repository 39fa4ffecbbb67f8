/*
 * Manages the SQLite database holding the messageuserinfo table of per-peer message rows. Callers
 * share one helper through getInstance; onCreate builds the table, and onUpgrade drops it when
 * present and builds it again, discarding stored rows whenever the stored version is older than
 * VERSION. closeDBOpenHelper closes the shared helper but keeps the same instance for later
 * getInstance calls.
 */
package com.im.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nostra13.universalimageloader.utils.L;

public class MessageDBOpenHelper extends SQLiteOpenHelper {
	private static final int VERSION = 2;// 数据库版本
	private static final String DBNAME = "MESSAGEDB.db";// 数据库名称
	/**
	 * Shared helper; getInstance keeps whichever Context was passed on its first call.
	 */
	private static MessageDBOpenHelper mInstance = null;

	public synchronized static MessageDBOpenHelper getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new MessageDBOpenHelper(ctx);
		}
		return mInstance;
	}

	public synchronized static void closeDBOpenHelper() {
		mInstance.close();
	}

	public MessageDBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int version, int newVersion) {
		// The existence check keeps a plain drop from failing when the table is absent.
		if (istable(db, "messageuserinfo")) {
			String delecalllogsql = "drop table messageuserinfo";
			db.execSQL(delecalllogsql);
		}
		createTable(db);
	}

	private void createTable(SQLiteDatabase db) {
		String sql = "create table messageuserinfo (_id integer primary key autoincrement,type integer,myItel varchar(50),deItel varchar(50),time varchar(50),content varchar(500),mesType integer,unread integer,msgid integer,myphotopic varchar(100),dephotopic varchar(100),seq varchar(100),denickname varchar(20))";
		db.execSQL(sql);

	}

	/**
	 * 判断数据库中表是否存在
	 */
	private boolean istable(SQLiteDatabase db, String tableName) {
		boolean flag = false;
		// Counts sqlite_master entries of type table with this name; since names are unique the
		// count is 0 or 1.
		String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"
				+ tableName + "' ";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			int count = cursor.getInt(0);
			if (count > 0) {
				flag = true;
			}else{
				L.e(tableName + "表不存在");
			}
		}
		cursor.close();
		return flag;
	}
}
