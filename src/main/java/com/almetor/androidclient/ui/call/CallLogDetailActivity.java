package com.almetor.androidclient.ui.call;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.db.CallLogDB;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.CallLog;
import com.almetor.androidclient.entity.ContactUserInfo;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.DialogUtil;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;
import com.almetor.androidclient.util.image.ImageManager;
import com.almetor.androidclient.util.jump.JumpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privirix.master.ItelPhone;
import com.privirix.master.T;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** The calls with one iTel user (extra "itel"). Result code 1 when the log or the contact changed. */
public class CallLogDetailActivity extends BaseActivity {
	private String itel, myItel;
	private List<CallLog> list;
	private PopupWindow pop;
	private BaseDao dao;
	/** 1 adding to the blacklist, otherwise adding to the contacts. */
	private int type;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_calllog_detail);
	}

	@Override
	public void initWidget() {
		itel = getIntent().getStringExtra("itel");
		myItel = UserInfoUtil.getUserInfo(this).getItel();
		list = CallLogDB.getInstance(c).getItelList(itel, myItel);
		((TextView) findViewById(R.id.itel)).setText(itel);
		if (!list.isEmpty()) {
			CallLog head = list.get(0);
			((TextView) findViewById(R.id.username)).setText(
					TextUtils.isEmpty(head.getNotename()) ? head.getNickname() : head.getNotename());
			ImageLoader.getInstance().displayImage(head.getImgUrl(), (ImageView) findViewById(R.id.list_img),
					new ImageManager().options);
		}
		int[] ids = { R.id.title_left, R.id.title_right, R.id.call, R.id.video, R.id.message, R.id.intetnet };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		((ListView) findViewById(R.id.call_callogdetail_list)).setAdapter(new BaseAdapter() {
			public int getCount() {
				return list.size();
			}

			public Object getItem(int position) {
				return list.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(c).inflate(R.layout.listview_calllogdetail, null);
				}
				CallLog log = list.get(position);
				int[] icons = { R.drawable.weijie_little, R.drawable.yijie_little, R.drawable.yibo_little,
						R.drawable.jujie_little };
				((ImageView) convertView.findViewById(R.id.call_log)).setImageResource(icons[log.getType() & 3]);
				((TextView) convertView.findViewById(R.id.call_data)).setText(log.getCalldata());
				((TextView) convertView.findViewById(R.id.call_time)).setText(log.getCalltime());
				return convertView;
			}
		});
		View popView = LayoutInflater.from(this).inflate(R.layout.pop_set_calldetail, null);
		int[] popIds = { R.id.pop_addcon_btn, R.id.pop_addblack_btn, R.id.pop_deleLog_btn, R.id.pop_close_btn };
		for (int id : popIds) {
			popView.findViewById(id).setOnClickListener(this);
		}
		pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setOutsideTouchable(true);
		pop.setAnimationStyle(R.style.pop_anim);
		pop.setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			animFinish();
			break;
		case R.id.title_right:
			pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.call:
		case R.id.video:
			if (itel.equals(myItel)) {
				T.s(c, R.string.notitel);
			} else if (v.getId() == R.id.call) {
				ItelPhone.callVoice(itel, c);
			} else {
				ItelPhone.callVideo(itel, c);
			}
			break;
		case R.id.message:
			T.s(c, R.string.wait);
			break;
		case R.id.intetnet:
			new JumpUtil(this, "kuaiyu", itel).goJump(false);
			break;
		case R.id.pop_close_btn:
			pop.dismiss();
			break;
		case R.id.pop_addcon_btn:
		case R.id.pop_addblack_btn:
			pop.dismiss();
			if (itel.equals(myItel)) {
				T.s(c, "对不起，不能添加自己！");
				break;
			}
			type = v.getId() == R.id.pop_addblack_btn ? 1 : 0;
			UserInfo me = UserInfoUtil.getUserInfo(this);
			JSONObject json = new JSONObject();
			try {
				json.put("userId", me.getUserId());
				json.put("hostItel", me.getItel() + "");
				json.put("targetItel", itel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dao = new BaseDao(this, null, c, json);
			dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,
					type == 1 ? Constant.addItelBlack : Constant.ADD_APPLYITELFRIEND, "post", "true");
			MasterApplication.getInstanse().showLoadDataDialogUtil(this, type == 1 ? "正在添加黑名单" : "正在添加通信录", dao);
			break;
		case R.id.pop_deleLog_btn:
			pop.dismiss();
			DialogUtil dialog = new DialogUtil.Builder(this).setMessage("确定要删除该用户所有通话记录吗？").setTitle("清空记录")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							CallLogDB.getInstance(c).delete(itel, myItel);
							setResult(1);
							animFinish();
						}
					}).create();
			dialog.setCancelable(false);
			dialog.show();
			break;
		}
	}

	@Override
	public void onComplete(BaseEntity result) {
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if (result == null) {
			serverError();
		} else if (result.getRet() == 0) {
			if (type == 1) {
				ContactUserInfo black = new ContactUserInfo();
				black.setItel(itel);
				black.setNickname(((TextView) findViewById(R.id.username)).getText().toString());
				MasterApplication.LISTITELBLACK.add(black);
				T.s(c, "已成功添加，如需取消可以在“更多-通用设置-黑名单” 中取消！");
			} else {
				CallLogDB.getInstance(c).setItelNotStranger(itel, myItel, 0);
				setResult(1);
				T.s(c, "您已成功添加该用户到通信录");
			}
		} else if ("499".equals(result.getCode())) {
			new LoginDialogUtil().showResetLoginDialoghandler();
		} else {
			T.s(c, type == 1 ? "用户已在黑名单列表中！" : "对不起，联系人不能重复添加！");
		}
	}

	@Override
	public void getData() {
	}

	@Override
	public void onBegin() {
	}

	@Override
	public void onNetworkNotConnection() {
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		notnet();
	}

	@Override
	public void onChange(String type) {
	}
}
