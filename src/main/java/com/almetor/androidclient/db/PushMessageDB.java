/*
 * Keeps pushed messages in the SQLite table pushmessage and answers the queries the message
 * screens need: insert, delete, mark read, list and unread checks. Each method borrows the shared
 * database from DatabaseManager with openDatabase and hands it back with closeDatabase. All
 * instance methods are synchronized on the single instance, so the db field is used by one call at
 * a time. Messages fall into three categories by the prefix of their type code, and the same three
 * WHERE clauses recur in deleteOneClear, getTypeList and isRead.
 */
package com.almetor.androidclient.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.almetor.androidclient.entity.PushMessageBean;

import java.util.ArrayList;
import java.util.List;

public class PushMessageDB {
	private static PushMessageDB mInstance = null;
	/**
	 * Reassigned from DatabaseManager at the start of every method, so it holds no meaning between
	 * calls.
	 */
	private SQLiteDatabase db;

	/**
	 * Creates the instance on first use and initializes DatabaseManager with that first Context
	 * only; Contexts passed on later calls are ignored.
	 */
	public static synchronized PushMessageDB getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new PushMessageDB();
			DatabaseManager.initializeInstance(context);
		}
		return mInstance;
	}

	/**
	 * Stores the message as unread (isreadetype 0), which updatereadeType later sets to 1. Passing
	 * "_id" as the null-column hack lets insert work even if every value is null. Exceptions are
	 * caught and dropped, so the caller gets no sign of a failed insert.
	 */
	public synchronized void add(PushMessageBean pushMessageBean) {
		try {
			db = DatabaseManager.getInstance().openDatabase();

			db.beginTransaction();
			ContentValues contentValues = new ContentValues();
			contentValues.put("title", pushMessageBean.getTitle());
			contentValues.put("type", pushMessageBean.getType());
			contentValues.put("content", pushMessageBean.getContent());
			contentValues.put("time", pushMessageBean.getTime());
			contentValues.put("isreadetype", 0);
			contentValues.put("itel", pushMessageBean.getItel());
			db.insert("pushmessage", "_id", contentValues);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {

		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}

	}

	/**
	 * Deletes every row of pushmessage for every account, outside a transaction.
	 */
	public synchronized void empty() {
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.delete("pushmessage", null, null);
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {

		}

	}

	/**
	 * Removes one message by its _id, given as text for the bound where argument.
	 */
	public synchronized void deleteOne(String id) {
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			String whereClause = "_id=?";
			String[] whereArgs = { id };
			db.delete("pushmessage", whereClause, whereArgs);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {

		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Marks one message as read by setting isreadetype to 1; the int id is turned into text for
	 * the where argument.
	 */
	public synchronized void updatereadeType(int id) {
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			ContentValues contentValues = new ContentValues();
			contentValues.put("isreadetype", 1);
			String whereClause = "_id=?";
			String[] whereArgs = { id + "" };
			db.update("pushmessage", contentValues, whereClause, whereArgs);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {

		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Deletes all messages of one category for the account itel. Category 1 takes type codes
	 * starting with 0 except 01 (for example 02 or 05), category 2 takes exactly 01, and category
	 * 3 takes codes starting with 1 (for example 10). Any other value deletes nothing but still
	 * commits the empty transaction.
	 */
	public synchronized void deleteOneClear(int type, String itel) {
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			switch (type) {
			case 1:
				db.delete("pushmessage",
						"type like '0%' and itel=? and type <>'01'",
						new String[] { itel });
				break;
			case 2:
				db.delete("pushmessage", "type = '01' and itel=?",
						new String[] { itel });
				break;
			case 3:
				db.delete("pushmessage", "type like '1%' and itel=?",
						new String[] { itel });
				break;

			default:
				break;
			}

			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {

		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Returns the newest message of each type for itel, newest first. SQLite fills the bare
	 * columns of select * from the row that holds max(time) in each group, so with two type 02
	 * rows at times 1 and 5, only the row at time 5 comes back. On an error the rows read so far
	 * are returned.
	 */
	public synchronized List<PushMessageBean> getOneList(String itel) {
		List<PushMessageBean> message_list = new ArrayList<PushMessageBean>();
		try {
			db = DatabaseManager.getInstance().openDatabase();
			String sql = "select *, max(time) from pushmessage where itel=? group by type order by time desc";
			Cursor cursor = db.rawQuery(sql, new String[] { itel });
			while (cursor.moveToNext()) {
				PushMessageBean pushMessageBean = new PushMessageBean();
				pushMessageBean.setId(cursor.getInt(cursor
						.getColumnIndex("_id")));
				pushMessageBean.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				pushMessageBean.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				pushMessageBean.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				pushMessageBean.setTime(cursor.getString(cursor
						.getColumnIndex("time")));
				pushMessageBean.setItel(cursor.getString(cursor
						.getColumnIndex("itel")));
				pushMessageBean.setIsreadetype(cursor.getInt(cursor
						.getColumnIndex("isreadetype")));
				message_list.add(pushMessageBean);
			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {
		}
		return message_list;

	}

	/**
	 * Returns every stored message of every account in table order; the list is empty when the
	 * table is empty or the query fails.
	 */
	public synchronized List<PushMessageBean> getList() {
		List<PushMessageBean> message_list = new ArrayList<PushMessageBean>();
		try {
			db = DatabaseManager.getInstance().openDatabase();
			String sql = "select * from pushmessage";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				PushMessageBean pushMessageBean = new PushMessageBean();
				pushMessageBean.setId(cursor.getInt(cursor
						.getColumnIndex("_id")));
				pushMessageBean.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				pushMessageBean.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				pushMessageBean.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				pushMessageBean.setTime(cursor.getString(cursor
						.getColumnIndex("time")));
				pushMessageBean.setItel(cursor.getString(cursor
						.getColumnIndex("itel")));
				pushMessageBean.setIsreadetype(cursor.getInt(cursor
						.getColumnIndex("isreadetype")));
				message_list.add(pushMessageBean);
			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {
		}
		return message_list;

	}

	/**
	 * Lists the messages of one category for itel, newest first, using the same prefix rules as
	 * deleteOneClear. For types outside 1 to 3 no query runs and the empty list is returned.
	 */
	public synchronized List<PushMessageBean> getTypeList(int types, String itel) {
		List<PushMessageBean> message_list = new ArrayList<PushMessageBean>();
		try {
			db = DatabaseManager.getInstance().openDatabase();
			String sql = "";
			Cursor cursor = null;
			switch (types) {
			case 1:
				sql = "select * from pushmessage where type like '0%' and itel=? and type <>'01' order by time desc";
				cursor = db.rawQuery(sql, new String[] { itel });
				break;
			case 2:
				sql = "select * from pushmessage where type = '01' and itel=? order by time desc";
				cursor = db.rawQuery(sql, new String[] { itel });
				break;
			case 3:
				sql = "select * from pushmessage where type like '1%' and itel=? order by time desc";
				cursor = db.rawQuery(sql, new String[] { itel });
				break;

			default:
				break;
			}
			while (cursor.moveToNext()) {
				PushMessageBean pushMessageBean = new PushMessageBean();
				pushMessageBean.setId(cursor.getInt(cursor
						.getColumnIndex("_id")));
				pushMessageBean.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				pushMessageBean.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				pushMessageBean.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				pushMessageBean.setTime(cursor.getString(cursor
						.getColumnIndex("time")));
				pushMessageBean.setItel(cursor.getString(cursor
						.getColumnIndex("itel")));
				pushMessageBean.setIsreadetype(cursor.getInt(cursor
						.getColumnIndex("isreadetype")));
				message_list.add(pushMessageBean);
			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {
		}
		return message_list;

	}

	/**
	 * Returns true when every message of the category for itel has isreadetype 1, including when
	 * there are none. The loop stops at the first unread row, so rows read as 1, 1, 0 give false.
	 */
	public synchronized boolean isRead(int types, String itel) {
		Boolean flg = true;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			String sql = "";
			Cursor cursor = null;
			switch (types) {
			case 1:
				sql = "select isreadetype from pushmessage where type like '0%' and itel=? and type <>'01'";
				cursor = db.rawQuery(sql, new String[] { itel });
				break;
			case 2:
				sql = "select isreadetype from pushmessage where type = '01' and itel=?";
				cursor = db.rawQuery(sql, new String[] { itel });
				break;
			case 3:
				sql = "select isreadetype from pushmessage where type like '1%' and itel=?";
				cursor = db.rawQuery(sql, new String[] { itel });
				break;

			default:
				break;
			}
			while (cursor.moveToNext()) {
				int isreadetype = cursor.getInt(cursor
						.getColumnIndex("isreadetype"));
				if (isreadetype != 1) {
					flg = false;
					break;
				} else {
					flg = true;
				}
			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {
		}
		return flg;

	}

	/**
	 * Applies the same all-read test as isRead, but over every message of itel regardless of type.
	 * When the default preference itel_master_exit is true, no query runs and true is returned.
	 * The flag is read a second time just before the query, and a true value on either read skips
	 * it.
	 */
	public synchronized boolean isReadIntact(String itel, Context context) {
		Boolean flg = true;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			String sql = "";
			Cursor cursor = null;
			SharedPreferences spf = PreferenceManager
					.getDefaultSharedPreferences(context);
			boolean isMasterExit = spf.getBoolean("itel_master_exit", false);
			Log.i("test2", isMasterExit + "isReadIntact-->>add");
			if (isMasterExit) {
				// The database is handed back here because this early return skips the
				// closeDatabase call in the else branch.
				DatabaseManager.getInstance().closeDatabase();
				return flg;
			} else {
				sql = "select isreadetype from pushmessage where itel=?";
				boolean isMasterExitNow = spf.getBoolean("itel_master_exit", false);
				Log.i("test2", isMasterExitNow + "  isReadIntact-->>add");
				if (isMasterExitNow) {
					DatabaseManager.getInstance().closeDatabase();
					return flg;
				} else {
					cursor = db.rawQuery(sql, new String[] { itel });
					while (cursor.moveToNext()) {
						int isreadetype = cursor.getInt(cursor
								.getColumnIndex("isreadetype"));
						if (isreadetype != 1) {
							flg = false;
							break;
						} else {
							flg = true;
						}
					}
					cursor.close();
					DatabaseManager.getInstance().closeDatabase();
				}

			}

		} catch (Exception e) {
		}
		return flg;

	}
}
