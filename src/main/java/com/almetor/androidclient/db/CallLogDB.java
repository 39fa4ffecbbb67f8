/*
 * Writes, updates, deletes and reads rows of the calllog table through the shared DatabaseManager
 * connection. getInstance must run first, because it creates the single instance and initializes
 * DatabaseManager with the context that every other method relies on. Each method opens the
 * database, does one insert, update, delete or query, and closes it again. All methods are
 * synchronized on that one instance, so calls from several threads run one at a time. Rows are
 * keyed by the pair itelnumber and myItelNumber, and the query methods sort by calldata
 * descending, which compares the varchar values as text.
 */
package com.almetor.androidclient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.almetor.androidclient.entity.CallLog;
import com.almetor.androidclient.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CallLogDB {
	/**
	 * Lazily created by getInstance and then shared for the life of the process.
	 */
	private static CallLogDB mInstance;

	public synchronized static CallLogDB getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CallLogDB();
			// Only the context passed on the very first call reaches DatabaseManager; later
			// contexts are ignored.
			DatabaseManager.initializeInstance(context);
		}
		return mInstance;
	}

	/**
	 * 增加通话记录数据
	 * 
	 * @param callLog
	 */
	public synchronized void add(CallLog callLog) {
		// Declared outside the try so the finally block can still end a transaction that was begun
		// before an exception.
		SQLiteDatabase db = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("imgUrl", callLog.getImgUrl());
			values.put("type", callLog.getType());
			values.put("calltime", callLog.getCalltime());
			values.put("nickname", callLog.getNickname());
			values.put("notename", callLog.getNotename());
			values.put("calldata", callLog.getCalldata());
			values.put("isstranger", callLog.getIsstranger());
			values.put("itelnumber", callLog.getItelnumber());
			values.put("myItelNumber", callLog.getMyItelNumber());
			// Optional profile fields are put only when StringUtil.isEmpty reports them non-empty;
			// skipped columns get NULL, since the schema declares no defaults.
			if (!StringUtil.isEmpty(callLog.getRecommend())) {
				values.put("recommend", callLog.getRecommend());
			}
			if (!StringUtil.isEmpty(callLog.getSex())) {
				values.put("sex", callLog.getSex());
			}
			if (!StringUtil.isEmpty(callLog.getBirthday())) {
				values.put("birthday", callLog.getBirthday());
			}
			if (!StringUtil.isEmpty(callLog.getArea_code())) {
				values.put("area_code", callLog.getArea_code());
			}
			if (!StringUtil.isEmpty(callLog.getMail())) {
				values.put("mail", callLog.getMail());
			}
			if (!StringUtil.isEmpty(callLog.getQq_num())) {
				values.put("qq_num", callLog.getQq_num());
			}
			if (!StringUtil.isEmpty(callLog.getPhone())) {
				values.put("phone", callLog.getPhone());
			}
			// Unlike the optional fields above, user_type is always written, as an empty string
			// when absent, so readers get "" rather than NULL.
			if (!StringUtil.isEmpty(callLog.getUser_type())) {
				values.put("user_type", callLog.getUser_type());
			} else {
				values.put("user_type", "");
			}
			db.insert("calllog", "_id", values);
			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			// inTransaction guards the case where openDatabase or beginTransaction threw, when
			// there is no transaction to end.
			if (db != null && db.inTransaction())
				db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}

	}

	/**
	 * Deletes every row for all myItelNumber values; any exception is swallowed and the method
	 * simply returns.
	 */
	public synchronized void empty() {
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			db.delete("calllog", null, null);
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {
		}
	}

	/**
	 * 删除通话记录数据
	 * 
	 * @param itel
	 * @param myItelNumber
	 */
	public synchronized void delete(String itel,String myItelNumber) {
		// Removes every row whose itelnumber and myItelNumber both match; matching no rows is not
		// an error.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String where = "itelnumber=? and myItelNumber=?";
		String[] whereValues = { itel,myItelNumber };
		try {
			db.delete("calllog", where, whereValues);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}

	}

	/**
	 * 更新陌生人
	 * 
	 * @param itel
	 *            设置陌生人不是陌生人了
	 */
	public synchronized void setItelNotStranger(String itel,String myitel,int isstranger) {
		SQLiteDatabase db = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("isstranger", isstranger);
			String where = "itelnumber=? and myItelNumber=?";
			String[] whereValue = { itel, myitel };
			db.update("calllog", values, where, whereValue);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.inTransaction())
				db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Returns one row per itelnumber for the given myItelNumber. logstatus 2 keeps only type=0
	 * rows; any other value keeps every type. SQLite picks the row shown for each group, because
	 * no aggregate chooses it, and the groups are then sorted by that row's calldata. For example,
	 * rows A/"5", A/"2" and B/"3" yield two entries, one for A and one for B.
	 */
	public synchronized List<CallLog> getOneList(String myItelNumber,
			int logstatus) {
		List<CallLog> list = new ArrayList<CallLog>();
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			String sql = "select * from calllog where myItelNumber=? group by itelnumber order by calldata desc";
			if(logstatus==2){
				sql = "select * from calllog where myItelNumber=? and type=0 group by itelnumber order by calldata desc";
			}
			Cursor mCursor = db.rawQuery(sql, new String[] { myItelNumber });
			while (mCursor.moveToNext()) {
				CallLog callLog = new CallLog();
				// Only the summary columns are copied here; myItelNumber and the profile fields
				// stay at CallLog's defaults.
				callLog.setId(mCursor.getInt(mCursor.getColumnIndex("_id")));
				callLog.setImgUrl(mCursor.getString(mCursor
						.getColumnIndex("imgUrl")));
				callLog.setType(mCursor.getInt(mCursor.getColumnIndex("type")));
				callLog.setCalltime(mCursor.getString(mCursor
						.getColumnIndex("calltime")));
				callLog.setNickname(mCursor.getString(mCursor
						.getColumnIndex("nickname")));
				callLog.setNotename(mCursor.getString(mCursor
						.getColumnIndex("notename")));
				callLog.setCalldata(mCursor.getString(mCursor
						.getColumnIndex("calldata")));
				callLog.setIsstranger(mCursor.getInt(mCursor
						.getColumnIndex("isstranger")));
				callLog.setItelnumber(mCursor.getString(mCursor
						.getColumnIndex("itelnumber")));
				list.add(callLog);
			}
			mCursor.close();
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {
		}
		// If any step throws, the rows built so far are returned, which may be an empty list.
		return list;
	}

	/**
	 * Reads every row of every account with no grouping, and, unlike getOneList, also fills
	 * myItelNumber.
	 */
	public synchronized List<CallLog> getList() {
		List<CallLog> list = new ArrayList<CallLog>();
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			Cursor mCursor = db.rawQuery(
					"select * from calllog order by calldata desc", null);
			while (mCursor.moveToNext()) {
				CallLog callLog = new CallLog();
				callLog.setId(mCursor.getInt(mCursor.getColumnIndex("_id")));
				callLog.setImgUrl(mCursor.getString(mCursor
						.getColumnIndex("imgUrl")));
				callLog.setType(mCursor.getInt(mCursor.getColumnIndex("type")));
				callLog.setCalltime(mCursor.getString(mCursor
						.getColumnIndex("calltime")));
				callLog.setNickname(mCursor.getString(mCursor
						.getColumnIndex("nickname")));
				callLog.setNotename(mCursor.getString(mCursor
						.getColumnIndex("notename")));
				callLog.setCalldata(mCursor.getString(mCursor
						.getColumnIndex("calldata")));
				callLog.setIsstranger(mCursor.getInt(mCursor
						.getColumnIndex("isstranger")));
				callLog.setItelnumber(mCursor.getString(mCursor
						.getColumnIndex("itelnumber")));
				callLog.setMyItelNumber(mCursor.getString(mCursor.getColumnIndex("myItelNumber")));
				list.add(callLog);
			}
			mCursor.close();
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Full history for one pair, including the profile columns that add writes only when they are
	 * non-empty.
	 */
	public synchronized List<CallLog> getItelList(String itel,String myItelNumber) {
		List<CallLog> list = new ArrayList<CallLog>();
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			Cursor mCursor = db
					.rawQuery(
							"select * from calllog where itelnumber=? and myItelNumber=? order by calldata desc",
							new String[] { itel,myItelNumber });
			while (mCursor.moveToNext()) {
				CallLog callLog = new CallLog();
				callLog.setId(mCursor.getInt(mCursor.getColumnIndex("_id")));
				callLog.setImgUrl(mCursor.getString(mCursor
						.getColumnIndex("imgUrl")));
				callLog.setType(mCursor.getInt(mCursor.getColumnIndex("type")));
				callLog.setCalltime(mCursor.getString(mCursor
						.getColumnIndex("calltime")));
				callLog.setNickname(mCursor.getString(mCursor
						.getColumnIndex("nickname")));
				callLog.setNotename(mCursor.getString(mCursor
						.getColumnIndex("notename")));
				callLog.setCalldata(mCursor.getString(mCursor
						.getColumnIndex("calldata")));
				callLog.setIsstranger(mCursor.getInt(mCursor
						.getColumnIndex("isstranger")));
				callLog.setItelnumber(mCursor.getString(mCursor
						.getColumnIndex("itelnumber")));
				callLog.setRecommend(mCursor.getString(mCursor
						.getColumnIndex("recommend")));
				// sex is declared integer, so it is read with getInt and turned back into a
				// String; a NULL sex left by add comes back as "0" on Android's cursor.
				callLog.setSex(mCursor.getInt(mCursor.getColumnIndex("sex"))
						+ "");
				callLog.setBirthday(mCursor.getString(mCursor
						.getColumnIndex("birthday")));
				callLog.setArea_code(mCursor.getString(mCursor
						.getColumnIndex("area_code")));
				callLog.setMail(mCursor.getString(mCursor.getColumnIndex("mail")));
				callLog.setQq_num(mCursor
						.getString(mCursor.getColumnIndex("qq_num")));
				callLog.setPhone(mCursor.getString(mCursor
						.getColumnIndex("phone")));
				callLog.setUser_type(mCursor.getString(mCursor
						.getColumnIndex("user_type")));
				list.add(callLog);
			}
			mCursor.close();
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * 获取itel的通话记录个人资料
	 * 
	 * @param itelnumber
	 * @return
	 */
	public synchronized  CallLog GetItelCallLog(String itelnumber) {
		// Filters by itelnumber alone, across every myItelNumber. Each pass of the loop replaces
		// callLog, so the last row wins: with calldata "9" and "3", the "3" row is returned.
		CallLog callLog = null;
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			Cursor mCursor = db
					.rawQuery(
							"select * from calllog where itelnumber=? order by calldata desc",
							new String[] { itelnumber });
			while (mCursor.moveToNext()) {
				callLog = new CallLog();
				callLog.setId(mCursor.getInt(mCursor.getColumnIndex("_id")));
				callLog.setImgUrl(mCursor.getString(mCursor
						.getColumnIndex("imgUrl")));
				callLog.setType(mCursor.getInt(mCursor.getColumnIndex("type")));
				callLog.setCalltime(mCursor.getString(mCursor
						.getColumnIndex("calltime")));
				callLog.setNickname(mCursor.getString(mCursor
						.getColumnIndex("nickname")));
				callLog.setNotename(mCursor.getString(mCursor
						.getColumnIndex("notename")));
				callLog.setCalldata(mCursor.getString(mCursor
						.getColumnIndex("calldata")));
				callLog.setIsstranger(mCursor.getInt(mCursor
						.getColumnIndex("isstranger")));
				callLog.setItelnumber(mCursor.getString(mCursor
						.getColumnIndex("itelnumber")));
				callLog.setRecommend(mCursor.getString(mCursor
						.getColumnIndex("recommend")));
				callLog.setSex(mCursor.getInt(mCursor.getColumnIndex("sex"))
						+ "");
				callLog.setBirthday(mCursor.getString(mCursor
						.getColumnIndex("birthday")));
				callLog.setArea_code(mCursor.getString(mCursor
						.getColumnIndex("area_code")));
				callLog.setMail(mCursor.getString(mCursor.getColumnIndex("mail")));
				callLog.setQq_num(mCursor
						.getString(mCursor.getColumnIndex("qq_num")));
				callLog.setPhone(mCursor.getString(mCursor
						.getColumnIndex("phone")));
				callLog.setUser_type(mCursor.getString(mCursor
						.getColumnIndex("user_type")));
			}
			mCursor.close();
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {
		}
		// null when no row matches or when the query throws before the first row is read.
		return callLog;
	}

}
