/*
 * Stores, lists and deletes rows of the message table through DatabaseManager. getInstance must be
 * called first to initialize DatabaseManager with a context. Every method opens the database into
 * the shared db field, does its work and closes it again. Synchronization on the single instance
 * keeps two calls from using that field at the same time.
 */
package com.almetor.androidclient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.almetor.androidclient.entity.MessageBean;

import java.util.ArrayList;
import java.util.List;

public class MessageDB {
	private static MessageDB mInstance;
	/**
	 * Overwritten on every call; it only holds the connection of the call in progress.
	 */
	private SQLiteDatabase db;

	public synchronized static MessageDB getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MessageDB();
			DatabaseManager.initializeInstance(context);
		}
		return mInstance;
	}

	public synchronized void add(MessageBean info) {
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("nickname", info.getNickname());
			values.put("data", info.getData());
			values.put("msg", info.getMsg());
			values.put("hostUserItel", info.getHostUserItel());
			values.put("targetItel", info.getTargetItel());
			values.put("photo_file_name", info.getPhoto_file_name());
			// The boolean is stored as 1 or 0; getList maps 0 back to false and any other value to
			// true.
			if (info.isRead()) {
				values.put("isRead", 1);
			} else {
				values.put("isRead", 0);
			}
			db.insert("message", "_id", values);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}

	}

	public synchronized void empty() {
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.delete("message", null, null);
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {
		}

	}

	/**
	 * Deletes the single row with this _id; the int becomes the placeholder text, for example 42
	 * becomes "42".
	 */
	public synchronized void delete(int id) {
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			db.delete("message", "_id=?", new String[] { id + "" });
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	public synchronized List<MessageBean> getList() {
		List<MessageBean> list = new ArrayList<MessageBean>();
		try {
			db = DatabaseManager.getInstance().openDatabase();
			// With an autoincrement _id, descending order lists the most recently inserted message
			// first.
			Cursor mCursor = db.rawQuery("select * from message order by _id desc", null);
			while (mCursor.moveToNext()) {
				MessageBean info = new MessageBean();
				info.setNickname(mCursor.getString(mCursor
						.getColumnIndex("nickname")));
				info.setData(mCursor.getString(mCursor.getColumnIndex("data")));
				info.setMsg(mCursor.getString(mCursor.getColumnIndex("msg")));
				info.setNickname(mCursor.getString(mCursor
						.getColumnIndex("nickname")));
				info.setHostUserItel(mCursor.getString(mCursor
						.getColumnIndex("hostUserItel")));
				info.setTargetItel(mCursor.getString(mCursor
						.getColumnIndex("targetItel")));
				info.setPhoto_file_name(mCursor.getString(mCursor
						.getColumnIndex("photo_file_name")));
				int read = mCursor.getInt(mCursor.getColumnIndex("isRead"));
				if (read == 0) {
					info.setRead(false);
				} else {
					info.setRead(true);
				}
				list.add(info);
			}
			mCursor.close();
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {
		}
		return list;
	}

}
