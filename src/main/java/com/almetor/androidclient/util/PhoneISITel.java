/*
 * Syncs the device's phone contacts into the local contact table and asks the server which new
 * numbers belong to app users. init starts an async contacts query, and onQueryComplete posts the
 * cursor to newsHandler as what 3, which reads it on a pool thread. readContacts sorts rows into
 * new numbers (map, sb, listAllStr), renamed ones (arrayUPLocal) and others (arrayLocal), then
 * posts what 2. Case 2 either updates renamed rows locally or posts the new numbers to the server,
 * whose reply returns as what 1 for parseItelReply. Finished paths signal the caller with the
 * empty message handint; a null or empty contacts query signals nothing.
 */
package com.almetor.androidclient.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneISITel implements RequestListener<BaseEntity> {
	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * constructs PhoneISITel, and the steps in its cases run one at a time there.
	 */
	Handler newsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				parseItelReply((BaseEntity) msg.obj);
				break;
			case 2:
				// No new numbers but some renamed ones: only the renamed rows are updated in the
				// table before the caller is signalled, and the server is not asked.
				if (arrayUPLocal.size() != 0 && listAllStr.size() == 0) {
					ContactUserInfoDB.getInstance(context).update(arrayUPLocal);
					handler.sendEmptyMessage(handint);
					Log.i("html", "说明 用户改变过 资料");
				} else if (listAllStr.size() == 0) {
					handler.sendEmptyMessage(handint);
					Log.i("html", "说明 用户没改变过 资料");

				} else {
					// sb holds each new number followed by a comma; removing the last character
					// turns "a,b," into "a,b" for the phones field.
					if (sb.length() != 0) {
						sb.delete(sb.length() - 1, sb.length());
						JSONObject json = new JSONObject();
						try {
							json.put("phones", sb.toString());
							json.put("userId", UserInfoUtil
									.getUserInfo(context).getUserId() + "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 发请求，查询电话号码
						final BaseDao dao = new BaseDao(PhoneISITel.this, null,
								context, json);
						dao.executeOnExecutor(
								MyAsyncTask.THREAD_POOL_EXECUTOR,
								Constant.searchPhonesJson, "post", "true");
					} else {
						if (handler != null) {
							handler.sendEmptyMessage(handint);
						}
					}
				}
				break;
			case 3:
				// Contacts are read on a pool thread, not on the handler's thread; without a break
				// this falls into default, which only breaks.
				final Cursor cursor = (Cursor) msg.obj;
				ThreadPool.executeTask(new BaseTask("loadphone") {
					@Override
					public void onStart() {
						readContacts(cursor);
					}
				});

			default:
				break;
			}
		}
	};

	StringBuilder sb;

	private Context context;

	private AsyncQueryHandler asyncQuery;

	private ArrayList<ContactUserInfo> arrayLocal;

	private ArrayList<String> listAllStr;

	private Handler handler;
	private Map<String, ContactUserInfo> map;

	private ArrayList<ContactUserInfo> arrayUPLocal;

	public PhoneISITel(Context context, Handler handler) {
		this.context = context;
		// The query handler delivers onQueryComplete on the thread that creates it, so
		// construction needs a thread with a Looper.
		asyncQuery = new ContactsQueryHandler(context.getContentResolver());
		arrayLocal = new ArrayList<ContactUserInfo>();
		this.handler = handler;
		map = new HashMap<String, ContactUserInfo>();
		listAllStr = new ArrayList<String>();
		arrayUPLocal = new ArrayList<ContactUserInfo>();
	}

	public void init() {
		// 异步查询
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// The projection order fixes the column indexes used in readContacts: 0 _id, 1
		// display_name, 2 data1 (the number), 3 sort_key, 4 version.
		String[] projections = { "_id", "display_name", "data1", "sort_key",
				"version" };
		asyncQuery.startQuery(0, null, uri, projections, null, null,
				"sort_key COLLATE LOCALIZED asc");
	}

	private class ContactsQueryHandler extends AsyncQueryHandler {
		public ContactsQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor2) {
			// sb is created here, before readContacts appends to it; a null or empty cursor stops
			// the flow with no message to the caller.
			if (cursor2 != null && cursor2.getCount() > 0) {
				cursor2.moveToFirst();
				sb = new StringBuilder();
				Message msg = new Message();
				msg.obj = cursor2;
				msg.what = 3;
				newsHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * For each row the number is normalised, then looked up in the local table. Unknown numbers
	 * become entries in map, sb and listAllStr for the server. A known number with the same name
	 * is copied from the stored entry into arrayLocal. A renamed one gets a new first letter and
	 * goes into both arrayUPLocal and arrayLocal.
	 */
	private void readContacts(Cursor cursor2) {
		// 设置联系人数据
		for (int i = 0; i < cursor2.getCount(); i++) {
			cursor2.moveToPosition(i);
			String conName = cursor2.getString(1);
			String conNumber = cursor2.getString(2);
			int version = cursor2.getInt(4);
			String userId = cursor2.getString(0);
			conNumber = deletejiahao(conNumber);

			// 查询本地数据库有没有 这个号码
			ContactUserInfo localContactDb = ContactUserInfoDB.getInstance(
					context).getList(conNumber, context);
			if (localContactDb == null) {
				Log.i("html", conName + "用户资料新增过数据" + conNumber);
				ContactUserInfo local = new ContactUserInfo();
				local.setAlias(conName);
				local.setPhone(conNumber);
				local.setVersion(version);
				// userId here is the contacts row _id parsed as an int, not an app user id.
				local.setUserId(Integer.parseInt(userId));
				String firsstr = PhoneISITel.getSortKey(cursor2.getString(3))
						.toLowerCase();
				local.setFirstletters(firsstr);
				map.put(conNumber, local);
				sb.append(conNumber);
				sb.append(",");
				listAllStr.add(conNumber);
			} else {
				ContactUserInfo lcdb = new ContactUserInfo();
				if (conName.equals(localContactDb.getAlias())) {
					Log.i("PhoneISITel", "没发生变化");
					// 如果用户名没变化的话 直接使用本地数据
					lcdb.setAlias(localContactDb.getAlias());
					lcdb.setPhone(conNumber);
					lcdb.setFirstletters(localContactDb.getFirstletters());
					lcdb.setFhorthandletters(localContactDb
							.getFhorthandletters());
					lcdb.setSpellingletters(localContactDb.getSpellingletters());
					lcdb.setUser_type(localContactDb.getUser_type());
					lcdb.setUserId(localContactDb.getUserId());
				} else {
					String firsstr = PhoneISITel.getSortKey(
							cursor2.getString(3)).toLowerCase();
					lcdb.setFirstletters(firsstr);
					lcdb.setPhone(conNumber);
					lcdb.setAlias(conName);
					lcdb.setUserId(Integer.parseInt(userId));

					arrayUPLocal.add(lcdb);
					Log.i("html", localContactDb.getAlias() + "用户昵称 发生过变化为："
							+ conName);
				}
				arrayLocal.add(lcdb);
			}
		}
		cursor2.close();
		// The cursor is closed before control returns to newsHandler through case 2.
		newsHandler.sendEmptyMessage(2);
	}

	/**
	 * Message code sent to the caller's handler each time a run finishes.
	 */
	private int handint = 98732145;

	/**
	 * A null reply just signals the caller. Otherwise, on a pool thread, the reply's "data" object
	 * maps a phone number to a value. Each new number it contains gets an entry built from map,
	 * with user_type "3" if the value is "true" and "2" otherwise. Numbers left out of "data" are
	 * not written. For example, data {"12345678901":"true"} yields one type-3 entry. The table is
	 * then emptied and refilled with these entries plus arrayLocal.
	 */
	private void parseItelReply(BaseEntity res) {
		if (res == null) {
			handler.sendEmptyMessage(handint);
			return;
		}
		final BaseEntity result = res;
		Log.i("test", "AddPoneItelUtil-->>查询数据返回成功！" + res.toString());
		ThreadPool.executeTask(new BaseTask("loadfo2222") {
			@Override
			public void onStart() {
				JSONObject job;
				try {
					job = new JSONObject(result.getMessage());
					if (!job.isNull("data")) {
						JSONObject jobDta = new JSONObject(job
								.getString("data"));
						ContactUserInfo con;
						ArrayList<ContactUserInfo> localARR = new ArrayList<ContactUserInfo>();
						for (String str : listAllStr) {
							if (!jobDta.isNull(str)) {
								String phone = (String) jobDta.get(str);
								try {
									con = new ContactUserInfo();
									if (map != null) {
										try {
											ContactUserInfo datacon = map
													.get(str);
											String name = datacon.getAlias();
											int version = datacon.getVersion();
											con.setVersion(version);
											con.setAlias(name);
											con.setPhone(str);
											con.setUserId(datacon.getUserId());
											con.setFirstletters(datacon
													.getFirstletters());
											con.setFhorthandletters(datacon
													.getFhorthandletters());
											con.setSpellingletters(datacon
													.getSpellingletters());

										} catch (Exception e) {
											// If map has no entry for the number, getAlias throws
											// at once, leaving an entry with only "#" as first
											// letter and the user type.
											con.setFirstletters("#");
										}
									} else {
										con.setFirstletters("#");
									}
									if (phone.equals("true")) {
										con.setUser_type("3");
									} else {
										con.setUser_type("2");
									}
									localARR.add(con);
								} catch (Exception e) {
								}
							}
						}
						localARR.addAll(arrayLocal);
						ContactUserInfoDB.getInstance(context).emptyPhone(
								context);
						ContactUserInfoDB.getInstance(context).add(localARR,
								context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after a JSONException too, so the caller is signalled once parsing ends
				// either way.
				handler.sendEmptyMessage(handint);
			}
		});

	}

	/**
	 * Null gives "". A number with a "+" anywhere and more than three characters loses its first
	 * three, e.g. "+8612345678901" becomes "12345678901"; shorter ones are returned unchanged.
	 */
	private String deletejiahao(String iphone) {
		if (iphone == null) {
			return "";
		} else {
			if (iphone.indexOf("+") == -1) {
				return iphone;
			} else {
				if (iphone.length() > 3) {
					return iphone.substring(3, iphone.length());
				} else {
					return iphone;
				}
			}
		}

	}

	@Override
	public void onBegin() {

	}

	@Override
	public void onComplete(BaseEntity result) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = result;
		newsHandler.sendMessage(msg);

	}

	/**
	 * Uppercases the first character and keeps it only if it is A to Z: "zhang" gives "Z", a
	 * Chinese first character gives "#". An empty string throws.
	 */
	private static String getSortKey(String sortKeyString) {
		String key = sortKeyString.substring(0, 1).toUpperCase();
		if (key.matches("[A-Z]")) {
			return key;
		}
		return "#";
	}

	@Override
	public void onNetworkNotConnection() {
		handler.sendEmptyMessage(handint);
	}

}
