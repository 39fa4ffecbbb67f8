/*
 * Imports the device phone contacts, asks the server which of their numbers belong to app users,
 * and stores the result as local contacts. add() stores the caller's Handler, builds a main-looper
 * Handler and starts an asynchronous contacts query; the query result, the server request and its
 * reply then pass through that Handler as messages 4, 2 and 1 in that order. Parsing the reply
 * runs on a ThreadPool task, which replaces the stored phone contacts and sends the list to the
 * caller's Handler as message 123456789, the same code the failure paths use to signal the end.
 */
package com.almetor.androidclient.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.data.RequestListener;
import com.almetor.androidclient.db.ContactUserInfoDB;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.ContactUserInfo;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.task.BaseTask;
import com.almetor.androidclient.util.task.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导入本地通讯录，向服务端查询其中的号码是否为ITEL用户
 * 
 */
public class AddPoneItelUtil implements RequestListener<BaseEntity> {
	private Context context;
	private Handler handler;
	/**
	 * map is keyed by "number&id", so one number under two contacts keeps both rows.
	 * firstLetterByNumber, contactIdByNumber and spellingByNumber are keyed by number alone, so a
	 * later row overwrites an earlier one.
	 */
	private HashMap<String, dataCon> map;
	private HashMap<String, String> firstLetterByNumber;// 首字母
	/**
	 * Holds the "number&id" keys in cursor order, so parseItelReply walks the contacts in sort-key
	 * order and finds each row in map.
	 */
	private ArrayList<String> listAllStr;
	/**
	 * Collects the numbers as a comma list; created in message 4 and consumed in message 2.
	 */
	StringBuilder sb;
	private AsyncQueryHandler asyncQuery;
	private Handler newsHandler;
	private HashMap<String, String> contactIdByNumber;
	private HashMap<String, String> spellingByNumber;

	/**
	 * The maps are created only here and never cleared, so a second add() on the same instance
	 * keeps entries from the first pass.
	 */
	public AddPoneItelUtil(Context context) {
		super();
		this.context = context;
		map = new HashMap<String, dataCon>();
		firstLetterByNumber = new HashMap<String, String>();
		asyncQuery = new MyAsyncQueryHandler(context.getContentResolver());
		contactIdByNumber = new HashMap<String, String>();
		spellingByNumber = new HashMap<String, String>();
	}

	private void init() {

		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// The projection order fixes the column indexes 0 to 4 read in message 4; sorting by the
		// primary sort key with localized collation yields rows grouped by first letter.
		String[] projection = { ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, "version",
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY };
		String sortOrder = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc";
		asyncQuery.startQuery(0, null, uri, projection, null, null, sortOrder);
	}

	/**
	 * Has to run before any callback, since it sets handler and newsHandler that they use. Without
	 * user info the query never starts and the caller's handler gets no message.
	 */
	public void add(final Handler handler) {
		this.handler = handler;
		newsHandler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					parseItelReply((BaseEntity) msg.obj);
					break;
				case 2:
					// Drops the trailing comma, e.g. "123,456," becomes "123,456", then posts it
					// as phones with the logged-in user id.
					if (sb.length() != 0) {
						sb.delete(sb.length() - 1, sb.length());
						JSONObject json = new JSONObject();
						try {
							json.put("phones", sb.toString());
							json.put("userId", (UserInfoUtil.getUserInfo(context).getUserId()) + "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						BaseDao dao = new BaseDao(AddPoneItelUtil.this, null, context, json);
						dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, Constant.searchPhonesJson, "post", "true");
					} else {
						if (handler != null) {
							handler.sendEmptyMessage(123456789);
						}
					}
					break;

				case 4:
					Cursor cursor = (Cursor) msg.obj;
					sb = new StringBuilder(cursor.getCount());
					listAllStr = new ArrayList<String>();
					// 遍历所有联系人
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						String id = cursor.getString(0);
						String name = cursor.getString(1);
						String number = cursor.getString(2);
						// parseItelReply looks numbers up in the server reply under this same
						// normalized form.
						number = deletejiahao(number);
						String strcur3 = cursor.getString(3);
						// First letter of the sort key, e.g. "zhang san" gives "z"; anything not
						// starting with A to Z gives "#".
						String pa = getSortKey(strcur3).toLowerCase();
						int version = cursor.getInt(4);
						contactIdByNumber.put(number, id);
						firstLetterByNumber.put(number, pa);
						contactIdByNumber.put(number, id);
						if (!TextUtils.isEmpty(strcur3)) {
							try {
								// Spaces go first, then countChar. Any failure leaves spellingByNumber without
								// an entry for this number.
								spellingByNumber.put(number, countChar(strcur3.replaceAll(" ", "")).toLowerCase());
							} catch (Exception e) {
							}
						}
						sb.append(number);
						sb.append(",");

						dataCon datacon = new dataCon();
						datacon.name = name;
						datacon.number = number;
						datacon.version = version;
						map.put(number + "&" + id, datacon);

						listAllStr.add(number + "&" + id);
					}
					cursor.close();
					// The cursor is read to the end and closed before message 2 builds the request
					// from sb.
					newsHandler.sendEmptyMessage(2);
					break;
				}
			}
		};
		if (UserInfoUtil.getUserInfo(context) != null) {
			init();
		}
	}

	// 获得首字母
	private static String getSortKey(String sortKeyString) {
		String key = sortKeyString.substring(0, 1).toUpperCase();
		if (key.matches("[A-Z]")) {
			return key;
		}
		return "#";
	}

	// 去除字符串中的汉字、'-'和','
	private static String countChar(String itemlife) throws Exception {
		// The '-' after the range is literal, so characters from U+4E00 to U+9FA5 and every '-'
		// and ',' are removed; "ab-c,d" gives "abcd".
		String regEx = "[\\u4e00-\\u9fa5-,]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(itemlife);
		return m.replaceAll("");
	}

	// 号码含加号时去掉前三位
	private String deletejiahao(String iphone) {
		// A '+' anywhere removes the first three characters (the "+86" prefix) when the length is
		// over 3, e.g. "+8612345" becomes "12345".
		if (iphone == null)
			return "";
		if (iphone.indexOf("+") != -1) {
			if (iphone.length() > 3) {
				iphone = iphone.substring(3, iphone.length());
			}
		}
		return iphone;
	}

	@Override
	public void onBegin() {

	}

	@Override
	public void onComplete(BaseEntity result) {
		Log.i("test", "onComplete");
		// A null result or non-zero ret ends the import at once with 123456789; only a success
		// goes on through newsHandler message 1.
		if (result != null) {
			if (result.getRet() != 0) {
				Log.e("test", "通信录导入异常：》》" + result.getMsg());
				handler.sendEmptyMessage(123456789);
			} else {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				newsHandler.sendMessage(msg);
			}

		} else {
			handler.sendEmptyMessage(123456789);
		}

	}

	private void parseItelReply(final BaseEntity result) {
		Log.i("test", "AddPoneItelUtil-->>查询通信录数据返回成功！");
		// Parsing and the database writes run on a pool thread, off the main looper.
		BaseTask loadfo = new BaseTask("loadfo2222666") {
			@Override
			public void onStart() {
				try {
					JSONObject job = new JSONObject(result.getMessage());
					if (!job.isNull("data")) {
						// data maps each normalized number to a string; "true" marks an app user
						// (user_type 3) and any other value gives user_type 2. Numbers missing
						// from data are left out.
						JSONObject jobDta = new JSONObject(job.getString("data"));
						ArrayList<ContactUserInfo> localList = new ArrayList<ContactUserInfo>();
						for (String str : listAllStr) {
							String name = "";
							String phoneStr = "";
							int version = 0;
							if (map != null) {
								dataCon datacon = map.get(str);
								name = datacon.name;
								version = datacon.version;
								phoneStr = datacon.number;
							}
							if (!jobDta.isNull(phoneStr)) {
								String ISItel = (String) jobDta.get(phoneStr);
								
								ContactUserInfo contactUserInfo = null;
								// Any exception while filling a row, such as a number with no
								// spellingByNumber entry or an id that is not an integer, drops
								// that row through continue.
								try {
									contactUserInfo = new ContactUserInfo();
									contactUserInfo.setPhone(phoneStr);
									if (ISItel.equals("true")) {
										contactUserInfo.setUser_type("3");
									} else {
										contactUserInfo.setUser_type("2");
									}
									contactUserInfo.setVersion(version);
									contactUserInfo.setAlias(name);
									if (firstLetterByNumber != null) {
										if (firstLetterByNumber.containsKey(phoneStr)) {
											contactUserInfo.setFirstletters(firstLetterByNumber.get(phoneStr));
										} else {
											contactUserInfo.setFirstletters("#");
										}
									}
									if (contactIdByNumber != null) {
										// userId here holds the contacts-provider Phone row _ID
										// read in message 4.
										contactUserInfo.setUserId(Integer.parseInt(contactIdByNumber.get(phoneStr).toString()));
									}
									if (spellingByNumber != null) {
										contactUserInfo.setSpellingletters(spellingByNumber.get(phoneStr).toString());
									}
									localList.add(contactUserInfo);
								} catch (Exception e) {
									continue;
								}
							}

						}
						
						// Stored phone contacts are removed first; the new list is written only
						// while itel_master_exit is false, yet the caller receives the list either
						// way.
						ContactUserInfoDB.getInstance(context).emptyPhone(context);
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
						if (!sp.getBoolean("itel_master_exit", false))
							ContactUserInfoDB.getInstance(context).add(localList, context);
						Message msg = new Message();
						msg.obj = localList;
						msg.what = 123456789;
						handler.sendMessage(msg);
					} else {
						// With no data, the caller's handler gets 123456789 without a list.
						handler.sendEmptyMessage(123456789);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(123456789);
				}
			}
		};
		ThreadPool.executeTask(loadfo);
	}

	@Override
	public void onNetworkNotConnection() {
		if (handler != null)
			handler.sendEmptyMessage(123456789);

	}

	/**
	 * One cursor row: normalized number, display name and the version column.
	 */
	class dataCon {
		String number;
		String name;
		int version;
	}

	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

			// A null or empty cursor ends the import with 123456789; otherwise the open cursor
			// goes to newsHandler, which reads and closes it.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst(); // 游标移动到第一项
				Message msg = new Message();
				msg.obj = cursor;
				msg.what = 4;
				newsHandler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(123456789);
			}
		}
	}

}
