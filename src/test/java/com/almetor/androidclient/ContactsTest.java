package com.almetor.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.entity.ContactUserInfo;
import com.almetor.androidclient.ui.call.CallTabActivity;
import com.almetor.androidclient.ui.contacts.AddContactsCommunicationActivity;
import com.almetor.androidclient.ui.contacts.AddContactsItelActivity;
import com.almetor.androidclient.ui.contacts.AddSearchContactsActivity;
import com.almetor.androidclient.ui.contacts.ContactsDetailActivity;
import com.almetor.androidclient.ui.contacts.ItelPhoneActivity;
import com.almetor.androidclient.ui.contacts.UPremarksActivity;
import com.almetor.androidclient.ui.message.AddFriendsActivity;
import com.almetor.androidclient.ui.more.BlacklistActivity;
import com.almetor.androidclient.ui.more.MoreActivity;
import com.almetor.androidclient.ui.more.PrivacyAndSecurityActivity;
import com.almetor.androidclient.ui.view.MyLetterListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

public class ContactsTest extends AppTest {
	private Activity main;

	@Test
	public void listSortsIndexesSearchesAndDeletes() throws Exception {
		String a = user("Ann"), b = user("Bob"), z = user("张三");
		friends(a, b);
		friends(a, z);
		ListView lv = contacts(a, 2);
		assertEquals(List.of("B", "Bob", b, "iTel", "Delete", "Z", "张三", z, "iTel", "Delete"), app.texts().subList(1, 11));
		MyLetterListView bar = app.view(R.id.myLetterListView);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 26.5f / 27, 0));
		assertEquals(1, lv.getSelectedItemPosition());
		for (String[] q : new String[][] { { b.substring(4), b }, { "张", z }, { "zzz" }, { "", b, z } }) {
			app.type(R.id.content, q[0]);
			assertTrue(q[0], app.run(3000, () -> rows(lv).equals(List.of(q).subList(1, q.length))));
		}
		lv.getChildAt(0).findViewById(R.id.delete).performClick();
		assertTrue(app.run(10000, () -> rows(lv).equals(List.of(z))));
		assertFalse(Store.friends.get(a).containsKey(b));
	}

	@Test
	public void friendRequestAcceptedShowsBothInContacts() throws Exception {
		String a = user("Ann"), b = user("Bob");
		contacts(a, 0);
		search(b);
		openFound();
		app.click(R.id.btn_addContacts);
		assertTrue(app.run(5000, () -> "您已成功添加该用户到通信录".equals(dialog())));
		assertEquals(List.of(b), rows(contacts(null, 1)));
		// B, in a new start of the app, is shown the request on the contacts tab and accepts it
		AppDriver.app().getSharedPreferences("AUTOLOGIN", 0).edit().clear().commit();
		MasterApplication.ISINITITEL = false;
		app = new AppDriver();
		ListView list = contacts(b, 0);
		assertTrue(app.run(30000, () -> app.current instanceof AddFriendsActivity && ((ListView) app.view(R.id.message_list)).getCount() == 1));
		((ListView) app.view(R.id.message_list)).performItemClick(null, 0, 0);
		popup(R.id.pop_ok_btn);
		assertTrue(app.run(10000, () -> rows(list).equals(List.of(a))));
	}

	@Test
	public void profileTakesARemarkAndBlacklists() throws Exception {
		String a = user("Ann"), b = user("Bob");
		friends(a, b);
		ListView lv = contacts(a, 1);
		lv.performItemClick(null, 0, 0);
		app.runUntil(ContactsDetailActivity.class, 3000);
		assertTrue(app.texts().containsAll(List.of("Bob", b)));
		blacklist();
		app.click(R.id.title_right);
		popup(R.id.pop_up_remarks);
		app.runUntil(UPremarksActivity.class, 3000);
		for (String[] r : new String[][] { { "", "备注名不能为空！" }, { "B.b", "备注名不能包含特殊符号！" }, { "Bobby", "修改成功！" } }) {
			app.type(R.id.content, r[0]);
			app.click(R.id.btn_save);
			assertTrue(app.run(5000, () -> r[1].equals(toast())));
		}
		shadowOf(contacts(null, 1)).populateItems();
		assertTrue(app.texts().contains("Bobby(Bob)"));
		AppDriver.app().getSharedPreferences(Constant.MOREISSTART, 0).edit().putInt("type", 1).commit();
		main.findViewById(R.id.main_more).performClick();
		app.runUntil(MoreActivity.class, 3000);
		app.click(R.id.yinsi);
		app.runUntil(PrivacyAndSecurityActivity.class, 3000);
		app.click(R.id.blacklist);
		app.runUntil(BlacklistActivity.class, 3000);
		assertEquals(List.of(b), rows(app.view(R.id.black_list)));
	}

	@Test
	public void searchRulesAndAddAfterBlacklistOnOneProfile() throws Exception {
		user("Cid");
		contacts(user("Ann"), 0);
		for (String[] q : new String[][] { { "", "搜索内容不能够为空！" }, { "12", "搜索itel号码必须大于3位！" }, { "nobody", "没有匹配到相应的数据" } }) {
			search(q[0]);
			assertTrue(app.run(5000, () -> q[1].equals(toast())));
			assertEquals(0, ((ListView) app.view(R.id.call_addcontactsitel_list)).getCount());
		}
		search("Cid");
		openFound();
		blacklist();
		for (String m : new String[] { "您已成功添加该用户到通信录", "对不起，联系人不能重复添加！" }) {
			app.click(R.id.btn_addContacts);
			assertTrue(app.run(5000, () -> m.equals(dialog())));
		}
	}

	@Test
	public void phoneBookShowsInContactsAndItsItelUsersAreAddedOrInvited() throws Exception {
		String a = user("Ann"), c = user("Cid"), e = user("Eve"), dora = "13000000000";
		PhoneBook.rows = List.of(new String[] { "Carl", phone(c), "carl" }, new String[] { "Dora", "+86" + dora, "dora" }, new String[] { "Eva", "+86" + phone(e), "eva" });
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		// a returning user who answered the dial tab's question "import the phone book?" with yes
		AppDriver.app().getSharedPreferences("FIRSTSTARTSPF", 0).edit().putString("itelnumber", a).commit();
		AppDriver.app().getSharedPreferences("ISADDCONTACTS", 0).edit().putBoolean("ISADDCONTACTS", true).commit();
		ListView lv = contacts(a, 3);
		assertEquals(List.of(phone(c), dora, phone(e)), rows(lv));
		lv.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sendmess_txt).performClick();
		assertEquals("smsto:" + dora, shadowOf(AppDriver.app()).getNextStartedActivity().getDataString());
		lv.performItemClick(null, 0, 0);
		app.runUntil(ItelPhoneActivity.class, 3000);
		ListView itels = app.view(R.id.itelphone_list);
		assertTrue(app.run(5000, () -> itels.getCount() == 1));
		shadowOf(itels).populateItems();
		itels.getChildAt(0).findViewById(R.id.add_phone).performClick();
		assertTrue(app.run(5000, () -> "您已成功添加该用户到通信录".equals(dialog())));
		contacts(null, 4);
		app.click(R.id.add_search);
		app.runUntil(AddSearchContactsActivity.class, 3000);
		app.click(R.id.add_phone);
		app.runUntil(AddContactsCommunicationActivity.class, 3000);
		ListView book = app.view(R.id.call_AddContactsCommunication_list);
		assertTrue(app.run(5000, () -> buttons(book).equals("添加邀请添加")));
		book.getChildAt(2).findViewById(R.id.btn_add).performClick();
		assertTrue(app.run(5000, () -> "您已成功添加该用户到通信录".equals(dialog())));
		assertTrue(rows(contacts(null, 5)).contains(e));
	}

	private static String user(String nick) {
		String itel = newUser("pw");
		Store.user(itel).addProperty("nick_name", nick);
		return itel;
	}

	private static String phone(String itel) {
		return Store.user(itel).get("phone").getAsString();
	}

	private static void friends(String a, String b) {
		Store.friends.computeIfAbsent(a, k -> new ConcurrentHashMap<>()).put(b, "");
		Store.friends.computeIfAbsent(b, k -> new ConcurrentHashMap<>()).put(a, "");
	}

	/** Logs in (unless itel is null) and opens the contacts tab from the main screen; waits for its rows. */
	private ListView contacts(String itel, int rows) throws Exception {
		if (itel != null) {
			login(itel, "pw");
			main = app.current;
		}
		main.findViewById(R.id.main_con).performClick();
		app.runUntil(CallTabActivity.class, 5000);
		app.tab();
		ListView lv = app.view(R.id.call_communication_list);
		app.run(10000, () -> lv.getAdapter().getCount() == rows);
		shadowOf(lv).populateItems();
		return lv;
	}

	/** From the contacts tab, searches iTel users for the text. */
	private void search(String text) throws Exception {
		if (!(app.current instanceof AddContactsItelActivity)) {
			app.click(R.id.add_search);
			app.runUntil(AddSearchContactsActivity.class, 3000);
			app.click(R.id.add_itel);
			app.runUntil(AddContactsItelActivity.class, 3000);
		}
		app.type(R.id.content, text);
		app.click(R.id.add_search);
	}

	/** Opens the profile of the user found. */
	private void openFound() throws Exception {
		ListView found = app.view(R.id.call_addcontactsitel_list);
		assertTrue(app.run(5000, () -> found.getCount() == 1));
		found.performItemClick(null, 0, 0);
		app.runUntil(ContactsDetailActivity.class, 3000);
	}

	/** On a profile, blacklists the user through the menu. */
	private void blacklist() throws Exception {
		app.click(R.id.title_right);
		popup(R.id.btn_addItelBlack);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_txt).performClick();
		assertTrue(app.run(5000, () -> String.valueOf(dialog()).startsWith("已成功添加")));
	}

	private static void popup(int id) {
		shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** The message of the latest dialog. */
	private static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : d.findViewById(R.id.dialog_message_txt);
		return t == null || !d.isShowing() ? null : t.getText().toString();
	}

	/** The numbers of the list's rows (read from its adapter: the search fills it from a worker thread). */
	private static List<String> rows(ListView lv) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			ContactUserInfo c = (ContactUserInfo) lv.getAdapter().getItem(i);
			l.add(c.getItel() == null ? c.getPhone() : c.getItel());
		}
		return l;
	}

	private static String buttons(ListView lv) {
		shadowOf(lv).populateItems();
		String s = "";
		for (int i = 0; i < lv.getChildCount(); i++) s += ((Button) lv.getChildAt(i).findViewById(R.id.btn_add)).getText();
		return s;
	}

	/** The phone book: rows of display name, number and sort key, in the columns asked for. */
	public static class PhoneBook extends ContentProvider {
		static List<String[]> rows;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			List<String> cols = List.of("display_name", "data1", "sort_key");
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int r = 0; r < rows.size(); r++) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < row.length; i++) row[i] = cols.contains(projection[i]) ? rows.get(r)[cols.indexOf(projection[i])] : r + 1;
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
