/*
 * Stores and reads contact rows for the signed-in account in the SQLite table contactUserInfo,
 * through one shared instance whose public methods are all synchronized. Each method gets a
 * connection from DatabaseManager, works on it (writes are often wrapped in a transaction), then
 * ends any transaction and calls closeDatabase. Rows carry a myitel column set to the current
 * user's itel from UserInfoUtil, and most reads and deletes filter on it before mapping cursor
 * rows into ContactUserInfo objects. Writes also derive the letter columns firstletters,
 * fhorthandletters and spellingletters from the alias or nickname through PingYinUtil, and the
 * like-searches later match against those columns. Failures are mostly caught inside the methods,
 * which then return an empty list, null or false instead of throwing.
 */
package com.almetor.androidclient.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.almetor.androidclient.entity.ContactUserInfo;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.PingYinUtil;
import com.almetor.androidclient.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Instance methods lock on this single object, so calls from different threads run one after
 * another and never interleave on the shared db field.
 */
public class ContactUserInfoDB {

	/**
	 * Created lazily by getInstance and never reset here, so every caller after the first gets the
	 * same object.
	 */
	private static ContactUserInfoDB mInstance;
	/**
	 * Used by the methods that assign it instead of declaring a local variable; because those
	 * methods are synchronized on this instance, only one of them holds it at a time.
	 */
	private SQLiteDatabase db;

	/**
	 * The first call also hands the context to DatabaseManager.initializeInstance, which the
	 * DatabaseManager.getInstance calls in every other method rely on; the context passed on later
	 * calls is ignored here.
	 */
	public static synchronized ContactUserInfoDB getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ContactUserInfoDB();
			DatabaseManager.initializeInstance(context);
		}
		return mInstance;
	}

	/**
	 * The regex [0-9]* must match the whole string, so digits-only text and also the empty string
	 * return true. For example "7" and "" give true, while "7a" gives false. The pattern is
	 * compiled again on every call.
	 */
	private boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * Shared cleanup for the batch writers. If setTransactionSuccessful was not reached,
	 * endTransaction rolls back everything done since beginTransaction. The connection is then
	 * released. A null database means openDatabase never succeeded, so nothing is ended or closed.
	 */
	private void finishTransaction(SQLiteDatabase database) {
		if (database != null) {
			if (database.inTransaction()) {
				database.endTransaction();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Backfills the two letter columns for rows matched by alias, computing each one only when the
	 * passed object has no value for it. The where clause uses alias alone, so every row with that
	 * alias is updated whatever its myitel. All rows are written in one transaction.
	 */
	public synchronized void updatePingYin(
			ArrayList<ContactUserInfo> arrayList) {
		SQLiteDatabase db = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			for (ContactUserInfo contactUrerInfo : arrayList) {
				// These empty defaults are never written as they stand, because each value is put
				// only under the same null check that computes it.
				String fhorthandletters = "";
				String spellingletters = "";
				if (contactUrerInfo.getFhorthandletters() == null) {
					fhorthandletters = PingYinUtil.converterToFirstSpell(
							contactUrerInfo.getAlias()).toLowerCase();
				}
				if (contactUrerInfo.getSpellingletters() == null) {
					spellingletters = PingYinUtil.getPingYin(contactUrerInfo
							.getAlias());
				}
				ContentValues values = new ContentValues();
				if (contactUrerInfo.getFhorthandletters() == null) {
					// The keys carry trailing spaces; SQLiteDatabase places them into the
					// generated SQL text, where the spaces are ignored, so they name the same
					// columns that the readers fetch without spaces.
					values.put("fhorthandletters  ", fhorthandletters);
				}
				if (contactUrerInfo.getSpellingletters() == null) {
					values.put("spellingletters ", spellingletters);
				}
				// When both values were already present, the ContentValues is empty, and
				// SQLiteDatabase.update rejects empty values with an exception that would abort
				// the whole batch; skipping the call avoids that.
				if (values.size() > 0) {
					db.update("contactUserInfo", values, "alias=?",
							new String[] { contactUrerInfo.getAlias() });
				}
			}
			Log.i("test", "修改完成");
			// The commit is marked only after the loop, so an exception on any item lands in catch
			// and finishTransaction rolls back the items already updated.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			finishTransaction(db);
		}
	}

	/**
	 * Like updatePingYin, but matches rows by phone and always rewrites alias and firstletters, so
	 * the ContentValues is never empty. Any exception is ignored without logging.
	 */
	public synchronized void update(ArrayList<ContactUserInfo> arrayCon) {
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			for (ContactUserInfo contactUrerInfo : arrayCon) {
				String fhorthandletters = "";
				String spellingletters = "";
				if (contactUrerInfo.getFhorthandletters() == null) {
					fhorthandletters = PingYinUtil.converterToFirstSpell(
							contactUrerInfo.getAlias()).toLowerCase();
				}
				if (contactUrerInfo.getSpellingletters() == null) {
					spellingletters = PingYinUtil.getPingYin(contactUrerInfo
							.getAlias());
				}
				ContentValues values = new ContentValues();
				if (contactUrerInfo.getFhorthandletters() == null) {
					values.put("fhorthandletters  ", fhorthandletters);
				}
				if (contactUrerInfo.getSpellingletters() == null) {
					values.put("spellingletters ", spellingletters);
				}
				// Because alias is always put, this update runs even when both letter columns were
				// already set on the object.
				values.put("alias", contactUrerInfo.getAlias());
				values.put("firstletters", contactUrerInfo.getFirstletters());
				// The phone is bound as a parameter. A null phone makes the binding throw, which
				// leaves the loop and goes to the empty catch.
				db.update("contactUserInfo", values, "phone=?",
						new String[] { contactUrerInfo.getPhone() });
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {

		}
	}

	/**
	 * Bulk insert of the basic columns, guarded by the itel_master_exit flag in the default shared
	 * preferences. The flag is checked once before opening and again before every insert. If it
	 * turns true partway, the early return skips setTransactionSuccessful, and finally's
	 * finishTransaction rolls back every row this call inserted.
	 */
	public synchronized void add(ArrayList<ContactUserInfo> arrayCon,
			Context context) {
		SQLiteDatabase db = null;
		try {
			boolean isMasterEXit = PreferenceManager
					.getDefaultSharedPreferences(context).getBoolean(
							"itel_master_exit", false);
			// Logging only; the message text has no effect on the result.
			Log.i("test2", isMasterEXit + "contactUserInfo-->>add");
			if (!isMasterEXit) {
				Log.i("test2", "增加通信录数据--》》" + arrayCon.size());
				db = DatabaseManager.getInstance().openDatabase();
				db.beginTransaction();
				// Read once per batch and stamped on each row so the account-scoped reads can find
				// it.
				String myItel = UserInfoUtil.getUserInfo(context).getItel();
				for (ContactUserInfo contactUserInfo : arrayCon) {
					String lettersStrNameone = contactUserInfo
							.getFirstletters();
					ContentValues values = new ContentValues();
					values.put("firstletters", lettersStrNameone);
					values.put("alias", contactUserInfo.getAlias());
					values.put("phone", contactUserInfo.getPhone());
					values.put("user_type", contactUserInfo.getUser_type());
					values.put("userId", contactUserInfo.getUserId());
					values.put("myitel", myItel);
					// Only spellingletters is copied here; fhorthandletters is not written by this
					// method.
					values.put("spellingletters ",
							contactUserInfo.getSpellingletters());
					values.put("version", contactUserInfo.getVersion());
					// stop as soon as the app is being exited
					boolean masterEXit = PreferenceManager
							.getDefaultSharedPreferences(context).getBoolean(
									"itel_master_exit", false);
					Log.i("test2", masterEXit + "contactUserInfo-->>add");
					if (masterEXit) {
						return;
					}
					// The "_id" argument only matters when values is empty, which cannot happen
					// here. insert reports a failure by returning -1 instead of throwing, so a
					// rejected row is skipped and the batch goes on.
					db.insert("contactUserInfo", "_id", values);
				}
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {

		} finally {
			finishTransaction(db);
		}
	}

	/**
	 * Inserts full contact rows in one transaction, deriving the letter columns when the object
	 * has no firstletters. The display name is the alias when it is non-empty, otherwise the
	 * nickname.
	 */
	public synchronized void addArraylist(ArrayList<ContactUserInfo> arrayCon,
			Context context) {
		SQLiteDatabase db = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			// Read once before the loop and stamped on every inserted row.
			String myItel = UserInfoUtil.getUserInfo(context).getItel();
			for (ContactUserInfo contactUserInfo : arrayCon) {
				ContentValues values = new ContentValues();
				String aliasORnickName = contactUserInfo.getNickname();
				if (!TextUtils.isEmpty(contactUserInfo.getAlias())) {
					aliasORnickName = contactUserInfo.getAlias();
				}
				values.put("myitel", myItel);
				String lettersStrNameone = "";
				// When firstletters is supplied, it is used as given and the two derived letter
				// columns are left out of the insert entirely.
				if (contactUserInfo.getFirstletters() != null) {
					lettersStrNameone = contactUserInfo.getFirstletters();
				} else {
					// The first letter comes from PingYinUtil.getPingyinOne and is lowercased; a
					// digits-only or empty result is replaced by "#". For example, a result of "5"
					// is stored as "#".
					if (!TextUtils.isEmpty(aliasORnickName)) {
						lettersStrNameone = PingYinUtil.getPingyinOne(
								aliasORnickName).toLowerCase();
						if (isNumeric(lettersStrNameone)) {
							lettersStrNameone = "#";
						}
					} else {
						// With no alias and no nickname, firstletters stays "" while the name
						// becomes "#", so the two derived columns below are computed from "#"
						// instead of from an empty string.
						aliasORnickName = "#";
					}
					String fhorthandletters = PingYinUtil
							.converterToFirstSpell(aliasORnickName)
							.toLowerCase();
					String spellingletters = PingYinUtil
							.getPingYin(aliasORnickName);
					values.put("fhorthandletters  ", fhorthandletters);
					values.put("spellingletters ", spellingletters);
				}
				values.put("firstletters", lettersStrNameone);
				values.put("userId", contactUserInfo.getUserId());
				// Each optional text field is put only when StringUtil.isEmpty says it has
				// content; omitted columns are simply absent from the insert.
				if (!StringUtil.isEmpty(contactUserInfo.getItel())) {
					values.put("itel", contactUserInfo.getItel());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getNickname())) {
					values.put("nickname", contactUserInfo.getNickname());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getPhoto_file_name())) {
					values.put("photo_file_name",
							contactUserInfo.getPhoto_file_name());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getRecommend())) {
					values.put("recommend", contactUserInfo.getRecommend());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getSex())) {
					values.put("sex", contactUserInfo.getSex());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getBirthday())) {
					values.put("birthday", contactUserInfo.getBirthday());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getArea_code())) {
					values.put("area_code", contactUserInfo.getArea_code());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getMail())) {
					values.put("mail", contactUserInfo.getMail());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getQq_num())) {
					values.put("qq_num", contactUserInfo.getQq_num());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getPhone())) {
					values.put("phone", contactUserInfo.getPhone());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getToken())) {
					values.put("token", contactUserInfo.getToken());
				}
				// An empty user_type is stored as "0". That matters because the readers and the
				// emptyPhone and emptyItel deletes select rows by user_type.
				if (!StringUtil.isEmpty(contactUserInfo.getUser_type())) {
					values.put("user_type", contactUserInfo.getUser_type());
				} else {
					values.put("user_type", "0");
				}
				// Booleans are stored as 1 or 0; the readers turn only an exact 1 back into true.
				if (contactUserInfo.isPhoneSecret()) {
					values.put("phoneSecret", 1);
				} else {
					values.put("phoneSecret", 0);
				}
				if (!StringUtil.isEmpty(contactUserInfo.getAlias())) {
					values.put("alias", contactUserInfo.getAlias());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getHomepage())) {
					values.put("homepage", contactUserInfo.getHomepage());
				}

				if (contactUserInfo.isFriend()) {
					values.put("isFriend", 1);
				} else {
					values.put("isFriend", 0);
				}
				if (contactUserInfo.isBlack()) {
					values.put("isBlack", 1);
				} else {
					values.put("isBlack", 0);
				}
				db.insert("contactUserInfo", "_id", values);
			}
			// Reached only when no exception was thrown, so a failure on any contact rolls back
			// the whole list in finishTransaction.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			finishTransaction(db);
		}
	}

	/**
	 * Inserts one contact with the same mapping as addArraylist, then calls
	 * CallLogDB.setItelNotStranger with flag 0 for its itel and the user's own itel. The inner try
	 * ends the transaction and closes the connection before that call. The outer catch silently
	 * absorbs failures from openDatabase and from the CallLogDB call.
	 */
	public synchronized void add(ContactUserInfo contactUserInfo, Context context) {
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			try {
				// Logging only; it concatenates nickname and phone, and null values print as
				// "null".
				Log.i("html", (contactUserInfo.getNickname()) + "增加数据：》》"
						+ contactUserInfo.getPhone());
				ContentValues values = new ContentValues();
				String aliasORnickName = contactUserInfo.getNickname();
				if (!TextUtils.isEmpty(contactUserInfo.getAlias())) {
					aliasORnickName = contactUserInfo.getAlias();
				}
				String myItel = UserInfoUtil.getUserInfo(context).getItel();
				values.put("myitel", myItel);
				// The derivation below matches addArraylist: use the supplied firstletters, or
				// else derive lowercase letters, with "#" for an empty or digits-only first
				// letter.
				String lettersStrNameone = "";
				if (contactUserInfo.getFirstletters() != null) {
					lettersStrNameone = contactUserInfo.getFirstletters();
				} else {
					if (!TextUtils.isEmpty(aliasORnickName)) {
						lettersStrNameone = PingYinUtil.getPingyinOne(
								aliasORnickName).toLowerCase();
						if (isNumeric(lettersStrNameone)) {
							lettersStrNameone = "#";
						}
					} else {
						aliasORnickName = "#";
					}
					String fhorthandletters = PingYinUtil
							.converterToFirstSpell(aliasORnickName)
							.toLowerCase();
					String spellingletters = PingYinUtil
							.getPingYin(aliasORnickName);
					values.put("fhorthandletters  ", fhorthandletters);
					values.put("spellingletters ", spellingletters);
				}
				values.put("firstletters", lettersStrNameone);
				values.put("userId", contactUserInfo.getUserId());
				if (!StringUtil.isEmpty(contactUserInfo.getItel())) {
					values.put("itel", contactUserInfo.getItel());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getNickname())) {
					values.put("nickname", contactUserInfo.getNickname());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getPhoto_file_name())) {
					values.put("photo_file_name",
							contactUserInfo.getPhoto_file_name());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getRecommend())) {
					values.put("recommend", contactUserInfo.getRecommend());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getSex())) {
					values.put("sex", contactUserInfo.getSex());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getBirthday())) {
					values.put("birthday", contactUserInfo.getBirthday());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getArea_code())) {
					values.put("area_code", contactUserInfo.getArea_code());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getMail())) {
					values.put("mail", contactUserInfo.getMail());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getQq_num())) {
					values.put("qq_num", contactUserInfo.getQq_num());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getPhone())) {
					values.put("phone", contactUserInfo.getPhone());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getToken())) {
					values.put("token", contactUserInfo.getToken());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getUser_type())) {
					values.put("user_type", contactUserInfo.getUser_type());
				} else {
					values.put("user_type", "0");
				}
				if (contactUserInfo.isPhoneSecret()) {
					values.put("phoneSecret", 1);
				} else {
					values.put("phoneSecret", 0);
				}
				if (!StringUtil.isEmpty(contactUserInfo.getAlias())) {
					values.put("alias", contactUserInfo.getAlias());
				}
				if (!StringUtil.isEmpty(contactUserInfo.getHomepage())) {
					values.put("homepage", contactUserInfo.getHomepage());
				}

				if (contactUserInfo.isFriend()) {
					values.put("isFriend", 1);
				} else {
					values.put("isFriend", 0);
				}
				if (contactUserInfo.isBlack()) {
					values.put("isBlack", 1);
				} else {
					values.put("isBlack", 0);
				}
				db.insert("contactUserInfo", "_id", values);
				// Marked successful only after the insert call returns; an exception from the
				// mapping above skips it, so the transaction rolls back.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs whether or not the insert succeeded, so the transaction is always closed
				// out before the connection is released.
				db.endTransaction();
				DatabaseManager.getInstance().closeDatabase();
			}
			// Runs even when the insert failed, because the inner catch has already absorbed that
			// error.
			CallLogDB.getInstance(context).setItelNotStranger(
					contactUserInfo.getItel(),
					UserInfoUtil.getUserInfo(context).getItel(), 0);
		} catch (Exception e) {

		}
	}

	/**
	 * Deletes rows whose user_type is neither '0' nor '1'. With no current itel the delete covers
	 * every account; otherwise it is limited to rows whose myitel equals the user's itel. No
	 * transaction is used, and errors are ignored.
	 */
	public synchronized void emptyPhone(Context context) {
		try {
			db = DatabaseManager.getInstance().openDatabase();
			String myItel = UserInfoUtil.getUserInfo(context).getItel();
			if (TextUtils.isEmpty(myItel)) {
				db.delete("contactUserInfo",
						"user_type <>'0' and user_type <>'1'", null);
			} else {
				db.delete("contactUserInfo",
						"user_type <>'0' and user_type <>'1' and myitel = "
								+ myItel, null);
			}
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {

		}
	}

	/**
	 * Mirrors emptyPhone but keeps the other group: deletes rows whose user_type is neither '2'
	 * nor '3', for all accounts when there is no current itel.
	 */
	public synchronized void emptyItel(Context context) {
		try {
			db = DatabaseManager.getInstance().openDatabase();
			String myItel = UserInfoUtil.getUserInfo(context).getItel();
			if (TextUtils.isEmpty(myItel)) {
				db.delete("contactUserInfo",
						"user_type <>'2' and user_type <>'3'", null);
			} else {
				db.delete("contactUserInfo",
						"user_type <>'2' and user_type <>'3'and myitel = "
								+ myItel, null);
			}
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {

		}
	}

	/**
	 * Removes every row of the table for all accounts, without a myitel filter.
	 */
	public synchronized void empty() {
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.delete("contactUserInfo", null, null);
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {

		}
	}

	/**
	 * Deletes this account's rows with the given itel inside a transaction, then calls
	 * CallLogDB.setItelNotStranger with flag 1. That call sits outside the try, so it runs even if
	 * the delete failed, and any exception it throws reaches the caller.
	 */
	public synchronized void delete(String itel, Context context) {
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			String myItel = UserInfoUtil.getUserInfo(context).getItel();
			// The itel is bound as a parameter, while myItel is appended into the SQL text.
			db.delete("contactUserInfo", "itel=? and myitel =" + myItel,
					new String[] { itel });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			finishTransaction(db);
		}
		CallLogDB.getInstance(context).setItelNotStranger(
				itel,
				UserInfoUtil.getUserInfo(context).getItel(), 1);
	}

	/**
	 * Renames a contact of this account and recomputes its letter columns from the new name.
	 * firstletters is the first character of spellingletters, or "#" when that is empty; for
	 * example, a spellingletters of "abc" stores "a". Unlike the add methods, this step neither
	 * lowercases the value nor applies the digits check.
	 */
	public synchronized void upAlias(String itel, String name, Context context) {
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			String myItel = UserInfoUtil.getUserInfo(context).getItel();
			String fhorthandletters = PingYinUtil.converterToFirstSpell(name)
					.toLowerCase();
			String spellingletters = PingYinUtil.getPingYin(name);
			ContentValues values = new ContentValues();
			values.put("fhorthandletters  ", fhorthandletters);
			values.put("spellingletters ", spellingletters);
			String lettersStrNameone;
			if (TextUtils.isEmpty(spellingletters)) {
				lettersStrNameone = "#";
			} else {
				lettersStrNameone = spellingletters.substring(0, 1);
			}
			values.put("firstletters", lettersStrNameone);
			values.put("alias", name);
			db.update("contactUserInfo", values, "itel=? and myitel ="
					+ myItel, new String[] { itel });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The transaction ends here, rolling back if it was not marked successful, and the
			// connection is released whether or not the update threw.
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Returns true when at least one row of this account has both the given phone and the given
	 * itel; the loop only notes that a row exists. Any error yields false.
	 */
	public synchronized boolean isiphoneItel(String iphone, String itel,
			Context context) {
		boolean exsit = false;
		try {
			String myItel = UserInfoUtil.getUserInfo(context).getItel();
			db = DatabaseManager.getInstance().openDatabase();
			Cursor cursor = db
					.rawQuery(
							"select itel from contactUserInfo where phone=? and itel=? and myitel = "
									+ myItel, new String[] { iphone, itel });
			while (cursor.moveToNext()) {
				exsit = true;
			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {

		}
		return exsit;
	}

	/**
	 * Returns this account's contacts sorted by firstletters ascending. The ISADDCONTACTS
	 * preference, false by default, decides the filter: when true every row is returned, and when
	 * false rows with user_type '2' or '3' are excluded. On failure the list holds whatever rows
	 * were mapped before the error, and it may be empty.
	 */
	public synchronized List<ContactUserInfo> getList(Context context) {
		List<ContactUserInfo> contactUserInfoList = new ArrayList<ContactUserInfo>();
		Cursor cursor = null;
		// Tracks whether a connection was actually obtained, so finally calls closeDatabase only
		// after a successful openDatabase.
		boolean opened = false;
		try {
			SharedPreferences share = context.getSharedPreferences(
					"ISADDCONTACTS", Context.MODE_WORLD_WRITEABLE);
			boolean falg = share.getBoolean("ISADDCONTACTS", false);
			String myItel = UserInfoUtil.getUserInfo(context).getItel();
			db = DatabaseManager.getInstance().openDatabase();
			opened = true;
			if (falg) {
				cursor = db
						.rawQuery(
								"select * from contactUserInfo where myitel="
										+ myItel + " order by firstletters asc ",
								null);
			} else {
				cursor = db
						.rawQuery(
								"select * from contactUserInfo where user_type <>'2' and user_type <>'3'and myitel ="
										+ myItel
										+ " order by firstletters asc", null);
			}
			while (cursor.moveToNext()) {
				ContactUserInfo contactUserInfo = new ContactUserInfo();
				contactUserInfo.setUserId(cursor.getInt(cursor
						.getColumnIndex("userId")));
				contactUserInfo.setItel(cursor.getString(cursor
						.getColumnIndex("itel")));
				contactUserInfo.setNickname(cursor.getString(cursor
						.getColumnIndex("nickname")));
				contactUserInfo.setPhoto_file_name(cursor.getString(cursor
						.getColumnIndex("photo_file_name")));
				contactUserInfo.setRecommend(cursor.getString(cursor
						.getColumnIndex("recommend")));
				// sex is read as an integer and turned back into decimal text; for example, a
				// stored 1 becomes "1".
				contactUserInfo
						.setSex(cursor.getInt(cursor.getColumnIndex("sex"))
								+ "");
				contactUserInfo.setBirthday(cursor.getString(cursor
						.getColumnIndex("birthday")));
				contactUserInfo.setArea_code(cursor.getString(cursor
						.getColumnIndex("area_code")));
				contactUserInfo.setMail(cursor.getString(cursor
						.getColumnIndex("mail")));
				contactUserInfo.setQq_num(cursor.getString(cursor
						.getColumnIndex("qq_num")));
				contactUserInfo.setPhone(cursor.getString(cursor
						.getColumnIndex("phone")));
				contactUserInfo.setToken(cursor.getString(cursor
						.getColumnIndex("token")));
				contactUserInfo.setUser_type(cursor.getString(cursor
						.getColumnIndex("user_type")));
				contactUserInfo.setVersion(cursor.getInt(cursor
						.getColumnIndex("version")));
				// Only an exact 1 maps to true; 0 or any other value maps to false. The same rule
				// applies to isFriend and isBlack below.
				int phoneSecret = cursor.getInt(cursor
						.getColumnIndex("phoneSecret"));
				if (phoneSecret == 1) {
					contactUserInfo.setPhoneSecret(true);
				} else {
					contactUserInfo.setPhoneSecret(false);
				}

				int isFriend = cursor.getInt(cursor.getColumnIndex("isFriend"));
				if (isFriend == 1) {
					contactUserInfo.setFriend(true);
				} else {
					contactUserInfo.setFriend(false);
				}
				int isBlack = cursor.getInt(cursor.getColumnIndex("isBlack"));
				if (isBlack == 1) {
					contactUserInfo.setBlack(true);
				} else {
					contactUserInfo.setBlack(false);
				}
				contactUserInfo.setAlias(cursor.getString(cursor
						.getColumnIndex("alias")));
				contactUserInfo.setHomepage(cursor.getString(cursor
						.getColumnIndex("homepage")));
				contactUserInfo.setFirstletters(cursor.getString(cursor
						.getColumnIndex("firstletters")));
				contactUserInfo.setFhorthandletters(cursor.getString(cursor
						.getColumnIndex("fhorthandletters")));
				contactUserInfo.setSpellingletters(cursor.getString(cursor
						.getColumnIndex("spellingletters")));
				contactUserInfoList.add(contactUserInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor and connection are released in finally, so they are freed even when
			// mapping a row throws.
			if (cursor != null) {
				cursor.close();
			}
			if (opened) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return contactUserInfoList;
	}

	/**
	 * 根据手机号码查询联系人信息
	 */
	public synchronized ContactUserInfo getList(String phone, Context context) {
		// Finds this account's contact by phone among rows whose user_type is neither '0' nor '1'.
		// Each matching row overwrites the previous one, so the last match is returned, or null
		// when there is none or an error occurs.
		ContactUserInfo contactUserInfo = null;
		try {
			SharedPreferences share = context.getSharedPreferences(
					"ISADDCONTACTS", Context.MODE_WORLD_WRITEABLE);
			// The preference value is read but not used; this lookup always applies the user_type
			// filter.
			share.getBoolean("ISADDCONTACTS", false);
			db = DatabaseManager.getInstance().openDatabase();
			String myItel = UserInfoUtil.getUserInfo(context).getItel();
			// The phone is bound as a parameter and myItel is appended after the trailing
			// "myitel=".
			String numberStr = "select * from contactUserInfo where user_type <>'0' and user_type <>'1' and phone=? and myitel=";
			Cursor cursor = db.rawQuery(numberStr + myItel,
					new String[] { phone });
			while (cursor.moveToNext()) {
				contactUserInfo = new ContactUserInfo();
				contactUserInfo.setUserId(cursor.getInt(cursor
						.getColumnIndex("userId")));
				contactUserInfo.setItel(cursor.getString(cursor
						.getColumnIndex("itel")));
				contactUserInfo.setNickname(cursor.getString(cursor
						.getColumnIndex("nickname")));
				contactUserInfo.setPhoto_file_name(cursor.getString(cursor
						.getColumnIndex("photo_file_name")));
				contactUserInfo.setRecommend(cursor.getString(cursor
						.getColumnIndex("recommend")));
				contactUserInfo
						.setSex(cursor.getInt(cursor.getColumnIndex("sex"))
								+ "");
				contactUserInfo.setBirthday(cursor.getString(cursor
						.getColumnIndex("birthday")));
				contactUserInfo.setArea_code(cursor.getString(cursor
						.getColumnIndex("area_code")));
				contactUserInfo.setMail(cursor.getString(cursor
						.getColumnIndex("mail")));
				contactUserInfo.setQq_num(cursor.getString(cursor
						.getColumnIndex("qq_num")));
				contactUserInfo.setPhone(cursor.getString(cursor
						.getColumnIndex("phone")));
				contactUserInfo.setToken(cursor.getString(cursor
						.getColumnIndex("token")));
				contactUserInfo.setUser_type(cursor.getString(cursor
						.getColumnIndex("user_type")));
				contactUserInfo.setVersion(cursor.getInt(cursor
						.getColumnIndex("version")));
				int phoneSecret = cursor.getInt(cursor
						.getColumnIndex("phoneSecret"));
				if (phoneSecret == 1) {
					contactUserInfo.setPhoneSecret(true);
				} else {
					contactUserInfo.setPhoneSecret(false);
				}

				int isFriend = cursor.getInt(cursor.getColumnIndex("isFriend"));
				if (isFriend == 1) {
					contactUserInfo.setFriend(true);
				} else {
					contactUserInfo.setFriend(false);
				}
				int isBlack = cursor.getInt(cursor.getColumnIndex("isBlack"));
				if (isBlack == 1) {
					contactUserInfo.setBlack(true);
				} else {
					contactUserInfo.setBlack(false);
				}
				contactUserInfo.setAlias(cursor.getString(cursor
						.getColumnIndex("alias")));
				contactUserInfo.setHomepage(cursor.getString(cursor
						.getColumnIndex("homepage")));
				contactUserInfo.setFirstletters(cursor.getString(cursor
						.getColumnIndex("firstletters")));
				contactUserInfo.setFhorthandletters(cursor.getString(cursor
						.getColumnIndex("fhorthandletters")));
				contactUserInfo.setSpellingletters(cursor.getString(cursor
						.getColumnIndex("spellingletters")));
			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {

		}
		return contactUserInfo;
	}

	/**
	 * Substring search on itel: likestr "12" becomes "%12%", which matches for example "3124". The
	 * ISADDCONTACTS preference switches the '2'/'3' user_type filter as in getList. Any % or _ in
	 * likestr acts as a LIKE wildcard. Unlike getList, the version field is not filled.
	 */
	public synchronized List<ContactUserInfo> getLikeList(String likestr,
			Context context) {
		List<ContactUserInfo> contactUserInfoList = new ArrayList<ContactUserInfo>();
		try {
			db = DatabaseManager.getInstance().openDatabase();
			SharedPreferences share = context.getSharedPreferences(
					"ISADDCONTACTS", Context.MODE_WORLD_WRITEABLE);
			boolean falg = share.getBoolean("ISADDCONTACTS", false);
			String myItel = UserInfoUtil.getUserInfo(context).getItel();
			Cursor cursor;
			// The preference is read after the connection is opened; an error here falls into the
			// catch, which does not release the connection.
			if (falg) {
				cursor = db
						.rawQuery(
								"select * from contactUserInfo where myitel ="
										+ myItel + " and itel like ?",
								new String[] { "%" + likestr + "%" });
			} else {
				cursor = db
						.rawQuery(
								"select * from contactUserInfo where  myitel ="
										+ myItel
										+ " and user_type <>'2' and (user_type <>'3' and itel like ?)",
								new String[] { "%" + likestr + "%" });
			}
			while (cursor.moveToNext()) {
				ContactUserInfo contactUserInfo = new ContactUserInfo();
				contactUserInfo.setUserId(cursor.getInt(cursor
						.getColumnIndex("userId")));
				contactUserInfo.setItel(cursor.getString(cursor
						.getColumnIndex("itel")));
				contactUserInfo.setNickname(cursor.getString(cursor
						.getColumnIndex("nickname")));
				contactUserInfo.setPhoto_file_name(cursor.getString(cursor
						.getColumnIndex("photo_file_name")));
				contactUserInfo.setRecommend(cursor.getString(cursor
						.getColumnIndex("recommend")));
				contactUserInfo
						.setSex(cursor.getInt(cursor.getColumnIndex("sex"))
								+ "");
				contactUserInfo.setBirthday(cursor.getString(cursor
						.getColumnIndex("birthday")));
				contactUserInfo.setArea_code(cursor.getString(cursor
						.getColumnIndex("area_code")));
				contactUserInfo.setMail(cursor.getString(cursor
						.getColumnIndex("mail")));
				contactUserInfo.setQq_num(cursor.getString(cursor
						.getColumnIndex("qq_num")));
				contactUserInfo.setPhone(cursor.getString(cursor
						.getColumnIndex("phone")));
				contactUserInfo.setToken(cursor.getString(cursor
						.getColumnIndex("token")));
				contactUserInfo.setUser_type(cursor.getString(cursor
						.getColumnIndex("user_type")));
				int phoneSecret = cursor.getInt(cursor
						.getColumnIndex("phoneSecret"));
				if (phoneSecret == 1) {
					contactUserInfo.setPhoneSecret(true);
				} else {
					contactUserInfo.setPhoneSecret(false);
				}

				int isFriend = cursor.getInt(cursor.getColumnIndex("isFriend"));
				if (isFriend == 1) {
					contactUserInfo.setFriend(true);
				} else {
					contactUserInfo.setFriend(false);
				}
				int isBlack = cursor.getInt(cursor.getColumnIndex("isBlack"));
				if (isBlack == 1) {
					contactUserInfo.setBlack(true);
				} else {
					contactUserInfo.setBlack(false);
				}
				contactUserInfo.setAlias(cursor.getString(cursor
						.getColumnIndex("alias")));
				contactUserInfo.setHomepage(cursor.getString(cursor
						.getColumnIndex("homepage")));
				contactUserInfo.setFirstletters(cursor.getString(cursor
						.getColumnIndex("firstletters")));
				contactUserInfo.setFhorthandletters(cursor.getString(cursor
						.getColumnIndex("fhorthandletters")));
				contactUserInfo.setSpellingletters(cursor.getString(cursor
						.getColumnIndex("spellingletters")));
				contactUserInfoList.add(contactUserInfo);

			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {

		}
		return contactUserInfoList;
	}

	/**
	 * Searches the letter columns with two patterns: fhorthandletters may contain likestr
	 * anywhere, while spellingletters must start with it. For example, with "ab" a
	 * fhorthandletters of "xaby" matches, but a spellingletters of "xab" does not, while "abc"
	 * does.
	 */
	public synchronized List<ContactUserInfo> getLikeListCon(String likestr,
			Context context) {
		List<ContactUserInfo> contactUserInfoList = new ArrayList<ContactUserInfo>();
		try {
			db = DatabaseManager.getInstance().openDatabase();
			SharedPreferences share = context.getSharedPreferences(
					"ISADDCONTACTS", Context.MODE_WORLD_WRITEABLE);
			boolean falg = share.getBoolean("ISADDCONTACTS", false);
			String myItel = UserInfoUtil.getUserInfo(context).getItel();
			Cursor cursor;
			if (falg) {
				cursor = db
						.rawQuery(
								"select * from contactUserInfo where myitel = "
										+ myItel
										+ " and (fhorthandletters  like ? or spellingletters like ?)",
								new String[] { "%" + likestr + "%",
										likestr + "%" });
			} else {
				cursor = db
						.rawQuery(
								"select * from contactUserInfo where myitel = "
										+ myItel
										+ " and user_type <>'2'  and  user_type <>'3' and (fhorthandletters  like ? or spellingletters like ?)",
								new String[] { "%" + likestr + "%",
										likestr + "%" });

			}
			while (cursor.moveToNext()) {
				ContactUserInfo contactUserInfo = new ContactUserInfo();
				contactUserInfo.setUserId(cursor.getInt(cursor
						.getColumnIndex("userId")));
				contactUserInfo.setItel(cursor.getString(cursor
						.getColumnIndex("itel")));
				contactUserInfo.setNickname(cursor.getString(cursor
						.getColumnIndex("nickname")));
				contactUserInfo.setPhoto_file_name(cursor.getString(cursor
						.getColumnIndex("photo_file_name")));
				contactUserInfo.setRecommend(cursor.getString(cursor
						.getColumnIndex("recommend")));
				contactUserInfo
						.setSex(cursor.getInt(cursor.getColumnIndex("sex"))
								+ "");
				contactUserInfo.setBirthday(cursor.getString(cursor
						.getColumnIndex("birthday")));
				contactUserInfo.setArea_code(cursor.getString(cursor
						.getColumnIndex("area_code")));
				contactUserInfo.setMail(cursor.getString(cursor
						.getColumnIndex("mail")));
				contactUserInfo.setQq_num(cursor.getString(cursor
						.getColumnIndex("qq_num")));
				contactUserInfo.setPhone(cursor.getString(cursor
						.getColumnIndex("phone")));
				contactUserInfo.setToken(cursor.getString(cursor
						.getColumnIndex("token")));
				contactUserInfo.setUser_type(cursor.getString(cursor
						.getColumnIndex("user_type")));

				int phoneSecret = cursor.getInt(cursor
						.getColumnIndex("phoneSecret"));
				if (phoneSecret == 1) {
					contactUserInfo.setPhoneSecret(true);
				} else {
					contactUserInfo.setPhoneSecret(false);
				}

				int isFriend = cursor.getInt(cursor.getColumnIndex("isFriend"));
				if (isFriend == 1) {
					contactUserInfo.setFriend(true);
				} else {
					contactUserInfo.setFriend(false);
				}
				int isBlack = cursor.getInt(cursor.getColumnIndex("isBlack"));
				if (isBlack == 1) {
					contactUserInfo.setBlack(true);
				} else {
					contactUserInfo.setBlack(false);
				}
				contactUserInfo.setAlias(cursor.getString(cursor
						.getColumnIndex("alias")));
				contactUserInfo.setHomepage(cursor.getString(cursor
						.getColumnIndex("homepage")));
				contactUserInfo.setFirstletters(cursor.getString(cursor
						.getColumnIndex("firstletters")));
				contactUserInfo.setFhorthandletters(cursor.getString(cursor
						.getColumnIndex("fhorthandletters")));
				contactUserInfo.setSpellingletters(cursor.getString(cursor
						.getColumnIndex("spellingletters")));
				contactUserInfoList.add(contactUserInfo);

			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {

		}
		return contactUserInfoList;
	}

	/**
	 * Matches contacts whose alias or nickname contains likestr, using the same ISADDCONTACTS
	 * switch for the '2'/'3' user_type filter; the version field is not filled.
	 */
	public synchronized List<ContactUserInfo> getLikeListNickName(
			String likestr, Context context) {
		List<ContactUserInfo> contactUserInfoList = new ArrayList<ContactUserInfo>();
		try {
			db = DatabaseManager.getInstance().openDatabase();
			SharedPreferences share = context.getSharedPreferences(
					"ISADDCONTACTS", Context.MODE_WORLD_WRITEABLE);
			boolean falg = share.getBoolean("ISADDCONTACTS", false);
			String myItel = UserInfoUtil.getUserInfo(context).getItel();
			Cursor cursor;
			if (falg) {
				cursor = db
						.rawQuery(
								"select * from contactUserInfo where myitel = "
										+ myItel
										+ " and (alias  like ? or nickname like ?)",
								new String[] { "%" + likestr + "%",
										"%" + likestr + "%" });
			} else {
				cursor = db
						.rawQuery(
								"select * from contactUserInfo where myitel = "
										+ myItel
										+ " and user_type <>'2' and user_type <>'3' "
										+ "and (alias like ? or nickname like ?)",
								new String[] { "%" + likestr + "%",
										"%" + likestr + "%" });
			}
			while (cursor.moveToNext()) {
				ContactUserInfo contactUserInfo = new ContactUserInfo();
				contactUserInfo.setUserId(cursor.getInt(cursor
						.getColumnIndex("userId")));
				contactUserInfo.setItel(cursor.getString(cursor
						.getColumnIndex("itel")));
				contactUserInfo.setNickname(cursor.getString(cursor
						.getColumnIndex("nickname")));
				contactUserInfo.setPhoto_file_name(cursor.getString(cursor
						.getColumnIndex("photo_file_name")));
				contactUserInfo.setRecommend(cursor.getString(cursor
						.getColumnIndex("recommend")));
				contactUserInfo
						.setSex(cursor.getInt(cursor.getColumnIndex("sex"))
								+ "");
				contactUserInfo.setBirthday(cursor.getString(cursor
						.getColumnIndex("birthday")));
				contactUserInfo.setArea_code(cursor.getString(cursor
						.getColumnIndex("area_code")));
				contactUserInfo.setMail(cursor.getString(cursor
						.getColumnIndex("mail")));
				contactUserInfo.setQq_num(cursor.getString(cursor
						.getColumnIndex("qq_num")));
				contactUserInfo.setPhone(cursor.getString(cursor
						.getColumnIndex("phone")));
				contactUserInfo.setToken(cursor.getString(cursor
						.getColumnIndex("token")));
				contactUserInfo.setUser_type(cursor.getString(cursor
						.getColumnIndex("user_type")));

				int phoneSecret = cursor.getInt(cursor
						.getColumnIndex("phoneSecret"));
				if (phoneSecret == 1) {
					contactUserInfo.setPhoneSecret(true);
				} else {
					contactUserInfo.setPhoneSecret(false);
				}

				int isFriend = cursor.getInt(cursor.getColumnIndex("isFriend"));
				if (isFriend == 1) {
					contactUserInfo.setFriend(true);
				} else {
					contactUserInfo.setFriend(false);
				}
				int isBlack = cursor.getInt(cursor.getColumnIndex("isBlack"));
				if (isBlack == 1) {
					contactUserInfo.setBlack(true);
				} else {
					contactUserInfo.setBlack(false);
				}
				contactUserInfo.setAlias(cursor.getString(cursor
						.getColumnIndex("alias")));
				contactUserInfo.setHomepage(cursor.getString(cursor
						.getColumnIndex("homepage")));
				contactUserInfo.setFirstletters(cursor.getString(cursor
						.getColumnIndex("firstletters")));
				contactUserInfo.setFhorthandletters(cursor.getString(cursor
						.getColumnIndex("fhorthandletters")));
				contactUserInfo.setSpellingletters(cursor.getString(cursor
						.getColumnIndex("spellingletters")));
				contactUserInfoList.add(contactUserInfo);

			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {

		}
		return contactUserInfoList;
	}

	/**
	 * 根据itel获取联系人
	 * */
	public synchronized ContactUserInfo getContactUrerInfo(String itel,
			Context context) {
		// Looks up this account's contact by itel with no user_type filter. The last matching row
		// wins, and null is returned when nothing matches or an error occurs. The version field is
		// not filled.
		ContactUserInfo contactUserInfo = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			String myItel = UserInfoUtil.getUserInfo(context).getItel();
			Cursor cursor = db.rawQuery(
					"select * from contactUserInfo where itel=? and myitel = "
							+ myItel, new String[] { itel });
			while (cursor.moveToNext()) {
				contactUserInfo = new ContactUserInfo();
				contactUserInfo.setUserId(cursor.getInt(cursor
						.getColumnIndex("userId")));
				contactUserInfo.setItel(cursor.getString(cursor
						.getColumnIndex("itel")));
				contactUserInfo.setNickname(cursor.getString(cursor
						.getColumnIndex("nickname")));
				contactUserInfo.setPhoto_file_name(cursor.getString(cursor
						.getColumnIndex("photo_file_name")));
				contactUserInfo.setRecommend(cursor.getString(cursor
						.getColumnIndex("recommend")));
				contactUserInfo
						.setSex(cursor.getInt(cursor.getColumnIndex("sex"))
								+ "");
				contactUserInfo.setBirthday(cursor.getString(cursor
						.getColumnIndex("birthday")));
				contactUserInfo.setArea_code(cursor.getString(cursor
						.getColumnIndex("area_code")));
				contactUserInfo.setMail(cursor.getString(cursor
						.getColumnIndex("mail")));
				contactUserInfo.setQq_num(cursor.getString(cursor
						.getColumnIndex("qq_num")));
				contactUserInfo.setPhone(cursor.getString(cursor
						.getColumnIndex("phone")));
				contactUserInfo.setToken(cursor.getString(cursor
						.getColumnIndex("token")));
				contactUserInfo.setUser_type(cursor.getString(cursor
						.getColumnIndex("user_type")));
				int phoneSecret = cursor.getInt(cursor
						.getColumnIndex("phoneSecret"));
				if (phoneSecret == 1) {
					contactUserInfo.setPhoneSecret(true);
				} else {
					contactUserInfo.setPhoneSecret(false);
				}

				int isFriend = cursor.getInt(cursor.getColumnIndex("isFriend"));
				if (isFriend == 1) {
					contactUserInfo.setFriend(true);
				} else {
					contactUserInfo.setFriend(false);
				}
				int isBlack = cursor.getInt(cursor.getColumnIndex("isBlack"));
				if (isBlack == 1) {
					contactUserInfo.setBlack(true);
				} else {
					contactUserInfo.setBlack(false);
				}
				contactUserInfo.setAlias(cursor.getString(cursor
						.getColumnIndex("alias")));
				contactUserInfo.setHomepage(cursor.getString(cursor
						.getColumnIndex("homepage")));
				contactUserInfo.setFirstletters(cursor.getString(cursor
						.getColumnIndex("firstletters")));
				contactUserInfo.setFhorthandletters(cursor.getString(cursor
						.getColumnIndex("fhorthandletters")));
				contactUserInfo.setSpellingletters(cursor.getString(cursor
						.getColumnIndex("spellingletters")));
			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		} catch (Exception e) {

		}
		return contactUserInfo;
	}
}
