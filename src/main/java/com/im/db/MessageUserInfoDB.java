package com.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.im.entity.MessageUserInfo;

import java.util.ArrayList;

public class MessageUserInfoDB {
	public String deitel;

	public void setDeitel(String deitel) {
		this.deitel = deitel;
	}

	public String getDeitel() {
		return deitel;
	}

	private static MessageUserInfoDB mInstance;

	public synchronized static MessageUserInfoDB getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new MessageUserInfoDB();
			DatabaseManager.initializeInstance(ctx);
		}

		return mInstance;
	}

	/***************************** 单条操作 *****************************/

	/**
	 * 添加一条数据
	 */
	public synchronized void add(MessageUserInfo messageUserInfo) {

		if (messageUserInfo != null) {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			ContentValues values = new ContentValues();
			values.put("type", messageUserInfo.getType());
			values.put("myItel", messageUserInfo.getMyItel());
			values.put("deItel", messageUserInfo.getDeItel());
			values.put("content", messageUserInfo.getContent());
			values.put("mesType", messageUserInfo.getMesType());
			values.put("time", messageUserInfo.getTime());
			values.put("unread", messageUserInfo.getUnread());
			values.put("msgid", messageUserInfo.getMsgid());
			values.put("myphotopic", messageUserInfo.getMyphotopic());
			values.put("dephotopic", messageUserInfo.getDephotopic());
			values.put("seq", messageUserInfo.getSeq());
			values.put("denickname", messageUserInfo.getDenickname());
			db.insert("messageuserinfo", "_id", values);
			DatabaseManager.getInstance().closeDatabase();
		}
	}
	public synchronized void deleteAll(String deitel){
		
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			String sql = "delete from messageuserinfo where msgid = 0 and deItel = ?";
			db.execSQL(sql, new Object[] { deitel });
			DatabaseManager.getInstance().closeDatabase();
		
	}
	public synchronized void deleteMyDeItel(String myitel,String deitel){
		
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			String sql = "delete from messageuserinfo where msgid = 0 and deItel = ? and myitel=?";
			db.execSQL(sql, new Object[] { deitel, myitel });
			DatabaseManager.getInstance().closeDatabase();
		
	}
	public synchronized void deleteAllMyDeItel(){
		
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			String sql = "delete from messageuserinfo where msgid = 0 ";
			db.execSQL(sql);
			DatabaseManager.getInstance().closeDatabase();
		
	}

	/**
	 * 添加多条数据
	 */
	public synchronized void add(ArrayList<MessageUserInfo> arrayList) {

		if (arrayList != null) {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			for (MessageUserInfo messageUserInfo : arrayList) {
				ContentValues values = new ContentValues();
				values.put("type", messageUserInfo.getType());
				values.put("myItel", messageUserInfo.getMyItel());
				values.put("deItel", messageUserInfo.getDeItel());
				values.put("content", messageUserInfo.getContent());
				values.put("mesType", messageUserInfo.getMesType());
				values.put("time", messageUserInfo.getTime());
				values.put("unread", messageUserInfo.getUnread());
				values.put("msgid", messageUserInfo.getMsgid());
				values.put("myphotopic", messageUserInfo.getMyphotopic());
				values.put("dephotopic", messageUserInfo.getDephotopic());
				values.put("seq", messageUserInfo.getSeq() + "");
				values.put("denickname", messageUserInfo.getDenickname());
				db.insert("messageuserinfo", "_id", values);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	public synchronized ArrayList<MessageUserInfo> getMyItelList(String myItel,
			String desItel) {
		ArrayList<MessageUserInfo> arrayList = new ArrayList<MessageUserInfo>();
		String sql = "select * from messageuserinfo where myItel=? and deItel=? order by time asc";
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(sql,
				new String[] { myItel, desItel });
		while (cursor.moveToNext()) {
			arrayList.add(getMessageUserinfo(cursor));
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return arrayList;
	}

	public synchronized boolean isSendOK(String myitel, String seq) {
		boolean issendOK = false;
		String sql = "select mesType from messageuserinfo where myItel=? and seq = ?";
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { myitel, seq });

		while (cursor.moveToNext()) {
			int meseType = cursor.getInt(cursor.getColumnIndex("mesType"));
			if (meseType != 3) {
				issendOK = true;
			}
		}

		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return issendOK;
	}

	public synchronized ArrayList<MessageUserInfo> getMyItelLastList(
			String myItel) {
		if (!TextUtils.isEmpty(myItel)) {
			ArrayList<MessageUserInfo> arrayList = new ArrayList<MessageUserInfo>();
			String sql = "select * from (select * from messageuserinfo where myItel=? order by time ) as msg group by msg.deItel";
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			Cursor cursor = db.rawQuery(sql, new String[] { myItel });
			while (cursor.moveToNext()) {
				arrayList.add(getMessageUserinfo(cursor));
			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
			return arrayList;
		} else {
			return null;
		}

	}

	public synchronized MessageUserInfo getLastUnread(String myItel,
			String itel) {
		if (!TextUtils.isEmpty(itel)) {
			MessageUserInfo msguserinfo = null;
			String sql = "select * from (select * from messageuserinfo where myItel=? order by time ) as msg where deItel = ? group by msg.deItel";
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			Cursor cursor = db.rawQuery(sql, new String[] { myItel,itel });
			while (cursor.moveToNext()) {
				msguserinfo = getMessageUserinfo(cursor);
			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
			return msguserinfo;
		} else {
			return null;
		}

	}

	public synchronized long allUnreadNum(String myItel) {
		if (!TextUtils.isEmpty(myItel)) {
			ArrayList<MessageUserInfo> arrayList = new ArrayList<MessageUserInfo>();
			String sql = "select unread from (select * from messageuserinfo where myItel=? order by time ) as msg group by msg.deItel";
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			Cursor cursor = db.rawQuery(sql, new String[] { myItel });
			long all = 0;
			while (cursor.moveToNext()) {
				int unread = cursor.getInt(cursor.getColumnIndex("unread"));
				all += unread;
			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
			return all;
		} else {
			return 0;
		}

	}

	public synchronized void setItelMessageunreadAll(String myItel,
			String desItel) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("unread", 0);
		db.update("messageuserinfo", values, "myItel=? and deItel=?",
				new String[] { myItel, desItel });
		DatabaseManager.getInstance().closeDatabase();

	}

	public synchronized void setItelNicknameAll(String myItel, String desItel,
			String nickname, String dephotopic) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("denickname", nickname);
		values.put("dephotopic", dephotopic);
		db.update("messageuserinfo", values, "myItel=? and deItel=?",
				new String[] { myItel, desItel });
		DatabaseManager.getInstance().closeDatabase();

	}
	public synchronized void setMSgwd(String myItel, String desItel){
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("mesType", 2);
		db.update("messageuserinfo", values, "myItel=? and deItel=? and mesType=?",
				new String[] { myItel, desItel,"3" });
		DatabaseManager.getInstance().closeDatabase();
	}

	public synchronized void setSeqmsgId(String myItel, long seq, int msgid) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("seq", seq + "");
		values.put("msgid", msgid);
		values.put("mesType", 1);
		db.update("messageuserinfo", values, "myItel=? and seq=?",
				new String[] { myItel, seq + "" });
		DatabaseManager.getInstance().closeDatabase();
	}

	public synchronized void setMSsgType(String myItel, long seq, int mesType) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("seq", seq + "");
		values.put("mesType", mesType);
		db.update("messageuserinfo", values, "myItel=? and seq=?",
				new String[] { myItel, seq + "" });
		DatabaseManager.getInstance().closeDatabase();
	}
	public synchronized void setMSsgType(String myItel,long seq,long shereseq, int mesType) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("seq", seq + "");
		values.put("mesType", mesType);
		db.update("messageuserinfo", values, "myItel=? and seq=?",
				new String[] { myItel, shereseq + "" });
		DatabaseManager.getInstance().closeDatabase();
	}

	public synchronized void setMSgTimeType(String myItel, String time,
			int mesType) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("mesType", mesType);
		db.update("messageuserinfo", values, "myItel=? and time=?",
				new String[] { myItel, time });
		DatabaseManager.getInstance().closeDatabase();
	}

	public synchronized void setMSgTimeTypeContent(String myItel, String time,
			int mesType, String Content) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("mesType", mesType);
		values.put("content", Content);
		db.update("messageuserinfo", values, "myItel=? and time=?",
				new String[] { myItel, time });
		DatabaseManager.getInstance().closeDatabase();
	}

	public synchronized void setMSgTimeType(String myItel, String time,
			int mesType, long seq) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("mesType", mesType);
		values.put("seq", seq + "");
		db.update("messageuserinfo", values, "myItel=? and time=?",
				new String[] { myItel, time });
		DatabaseManager.getInstance().closeDatabase();
	}

	public synchronized void setMSgContent(String myItel, String time,
			String content) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("content", content);
		db.update("messageuserinfo", values, "myItel=? and time=?",
				new String[] { myItel, time });
		DatabaseManager.getInstance().closeDatabase();
	}

	public synchronized int getIDNumber(String myItel, String desItel) {
		int number = 0;
		String sql = "select * from messageuserinfo where myItel=? and readeType = 0 and  deItel=? ";
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(sql,
				new String[] { myItel, desItel });
		while (cursor.moveToNext()) {
			number++;
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return number;
	}

	public synchronized boolean isMesgIdExist(String myItel, int msgID) {
		boolean isMesgIdExist = false;
		String sql = "select * from messageuserinfo where myItel=? and msgid=? ";
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { myItel, msgID + "" });
		if (cursor.moveToNext()) {
			isMesgIdExist = true;
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return isMesgIdExist;
	}

	private MessageUserInfo getMessageUserinfo(Cursor cursor) {
		MessageUserInfo messageUserInfo = new MessageUserInfo();
		int IDColumnIndex = cursor.getColumnIndex("_id");
		int id = cursor.getInt(IDColumnIndex);
		messageUserInfo.setId(id);
		int msgIdColumnIndex = cursor.getColumnIndex("msgid");
		int msgid = cursor.getInt(msgIdColumnIndex);
		messageUserInfo.setMsgid(msgid);
		int typeColumnIndex = cursor.getColumnIndex("type");
		int type = cursor.getInt(typeColumnIndex);
		messageUserInfo.setType(type);
		int mesTypeColumnIndex = cursor.getColumnIndex("mesType");
		int mesType = cursor.getInt(mesTypeColumnIndex);
		messageUserInfo.setMesType(mesType);
		int unreadColumnIndex = cursor.getColumnIndex("unread");
		int unread = cursor.getInt(unreadColumnIndex);
		messageUserInfo.setUnread(unread);
		int timeColumnIndex = cursor.getColumnIndex("time");
		String time = cursor.getString(timeColumnIndex);
		messageUserInfo.setTime(time);
		int myItelColumnIndex = cursor.getColumnIndex("myItel");
		String myItel = cursor.getString(myItelColumnIndex);
		messageUserInfo.setMyItel(myItel);
		int deItelColumnIndex = cursor.getColumnIndex("deItel");
		String deItel = cursor.getString(deItelColumnIndex);
		messageUserInfo.setDeItel(deItel);
		int contentColumnIndex = cursor.getColumnIndex("content");
		String content = cursor.getString(contentColumnIndex);
		messageUserInfo.setContent(content);
		int myphotoColumnIndex = cursor.getColumnIndex("myphotopic");
		messageUserInfo.setMyphotopic(cursor.getString(myphotoColumnIndex));
		int dephotoColumnIndex = cursor.getColumnIndex("dephotopic");
		messageUserInfo.setDephotopic(cursor.getString(dephotoColumnIndex));
		int denickColumnIndex = cursor.getColumnIndex("denickname");
		messageUserInfo.setDenickname(cursor.getString(denickColumnIndex));
		int seqColumnIndex = cursor.getColumnIndex("seq");
		String seq = cursor.getString(seqColumnIndex);
		messageUserInfo.setSeq(Long.valueOf(seq));
		return messageUserInfo;
	}
}
