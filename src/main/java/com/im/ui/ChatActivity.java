/*
 * Runs a one-to-one chat screen for the number passed as the "destItel" extra. It loads history
 * from MessageUserInfoDB into arrayList, shows it through ChatAdapter in a pull-to-refresh list,
 * and sends text, photos and hold-to-talk voice clips. Changes to arrayList are followed by a
 * REFRESH post or an adapter notify on the main-thread handler, which also takes resend codes 202
 * and 203, picked-image paths and microphone level ticks. Photos and clips are first stored with a
 * local content prefix and uploaded over HTTP; only on success is the content rewritten to a
 * remote prefix and passed to MessageSendDispatch. The activity registers with
 * MessageReceiveDispatch in onCreate and clears that registration in onDestroy.
 */
package com.im.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.im.IMConfig;
import com.im.adapter.ChatAdapter;
import com.im.db.MessageUserInfoDB;
import com.im.entity.BaseJsonEntity;
import com.im.entity.FileUtilBean;
import com.im.entity.MessageUserInfo;
import com.im.handler.MessageReceiveDispatch;
import com.im.handler.MessageSendDispatch;
import com.im.http.JSON_ParseUtil;
import com.im.model.FileModel;
import com.im.onlisten.ChatListen;
import com.im.onlisten.MediaStop;
import com.im.util.AudioRecorder;
import com.im.util.InputMethodUtil;
import com.im.util.image.GetPictureBack;
import com.im.util.image.ImageUploadGetUrl;
import com.im.view.DropdownListView;
import com.almetor.androidclient.R;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.FileUtils;
import com.privirix.master.ItelPhone;
import com.privirix.master.L;
import com.privirix.master.S;
import com.privirix.master.T;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ChatListen so the dispatchers can push incoming messages and list reloads,
 * GetPictureBack for chosen image paths, and OnTouchListener for the hold-to-talk button.
 */
public class ChatActivity extends Activity implements View.OnClickListener,
		ChatListen, GetPictureBack, View.OnTouchListener {

	private ChatAdapter chatAdapter;
	private DropdownListView dropdownListView;
	private EditText message_content_edit;
	/**
	 * Paging window for history requests: start is the offset, reset to the current list size
	 * before each pull-down, and limit is the page size of 10.
	 */
	private int start = 0, limit = 10;
	private String destItel;
	/** 文件类型 0图片 1音频 */
	private int filetype;
	/**
	 * Messages in display order; resent or failed messages are removed and re-added, so they move
	 * to the end.
	 */
	private ArrayList<MessageUserInfo> arrayList;
	/**
	 * Handler codes; 201, 202 and 203 are used as bare numbers for the level tick, the text resend
	 * and the file re-upload.
	 */
	private static final int REFRESH = 272;
	private static final int REFRESH_DATE = 274;
	private static final int IMG_LOAD = 275;
	private ImageUploadGetUrl imageUploadGetUrl;

	private static final String TAG = "ChatActivity";

	private TextView tv_spk;
	/**
	 * True while the text keyboard layout is selected, false while the hold-to-talk button is
	 * shown.
	 */
	private boolean isspeak = true;
	private TextView message_send_btn;
	private ImageView message_jianpan, message_yuyin, message_add_btn, dialog_img;
	private LinearLayout input_ll;
	private boolean isoneStart = true;
	private MediaPlayer mMediaPlayer;

	private int recordState = 0; // 录音状态
	private float downY;
	private double voiceValue = 0.0; // 麦克风获取的音量值
	private static final int RECORD_ON = 1; // 已开始录音
	private static final int RECORD_OFF = 0; // 未开始录音
	private static final int MIN_INTERVAL_TIME = 900;
	private static final int MIN_RECORD_TIME = 1;
	/**
	 * Set while the finger has slid more than 100 pixels above the press point; the release then
	 * discards the recording.
	 */
	private boolean moveState = false;
	private  AudioRecorder audioRecorder;
	private 	RelativeLayout  re_img;
	
	/**
	 * 0 when the attachment panel re_img is hidden and 1 when it is shown; typing, tapping the
	 * list or pulling it down resets it to 0.
	 */
	private int showtype;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		arrayList = new ArrayList<MessageUserInfo>();
		message_send_btn=(TextView) findViewById(R.id.message_send_btn);
		// Without a target number the activity finishes, and the early return skips all view
		// wiring.
		destItel = getIntent().getStringExtra("destItel");
		if(TextUtils.isEmpty(destItel)){
			T.s(this, "对方未开通itel号码");
			this.finish();
			return;
		}
		MessageUserInfoDB.getInstance(ChatActivity.this).setDeitel(destItel);
		tv_titleContent = (TextView) findViewById(R.id.tv_titleContent);
		tv_titleContent.setText("与" + destItel + "聊天");
		// Registers for incoming messages and reload callbacks; cleared again in onDestroy.
		MessageReceiveDispatch.setChatListen(this);
		// Marks this conversation's messages read locally and then tells the server, before init
		// loads the history.
		MessageUserInfoDB.getInstance(ChatActivity.this)
				.setItelMessageunreadAll(IMConfig.getItel(ChatActivity.this),
						destItel);
		MessageUserInfoDB.getInstance(ChatActivity.this).setMSgwd(
				IMConfig.getItel(this), destItel);
		MessageSendDispatch.setDeAccountRead(this, destItel);
		init();
		setOnClickListener();
	}

	TextView tv_titleContent;

	private void init() {
		message_jianpan = (ImageView) findViewById(R.id.message_jianpan);
		message_yuyin = (ImageView) findViewById(R.id.message_yuyin);
		message_add_btn = (ImageView) findViewById(R.id.message_add_btn);
		message_jianpan.setOnClickListener(this);
		message_yuyin.setOnClickListener(this);
		input_ll = (LinearLayout) findViewById(R.id.input_ll);
		tv_spk = (TextView) findViewById(R.id.tv_spk);

		
		re_img = (RelativeLayout) findViewById(R.id.re_img);
		
		dropdownListView = (DropdownListView) findViewById(R.id.message_chat_listview);
		// Tapping a message closes the attachment panel and the soft keyboard.
		dropdownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showtype=0;
				re_img.setVisibility(View.GONE);
				showkey(false);
			}
		});
		// The adapter is given this activity's handler, through which codes such as 202 and 203
		// can reach handleMessage.
		chatAdapter = new ChatAdapter(ChatActivity.this, handler);
		dropdownListView.setAdapter(chatAdapter);
		setItelImg(destItel);
		// Shows what the database holds now, then requests the first page with start 0 and limit
		// 10 from the server.
		refreshData();
		MessageSendDispatch.getMyItelMessageList(this, destItel, start, limit);
		message_content_edit = (EditText) findViewById(R.id.message_content_edit);
		message_content_edit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Any edit closes the attachment panel and swaps between the send and add buttons
			// depending on whether text remains.
			public void afterTextChanged(Editable s) {
				if(showtype==1){
					showtype=0;
					re_img.setVisibility(View.GONE);
				}
				showsendbtn();
			}
		});

		dropdownListView.setOnViewDown(new DropdownListView.OnViewDown() {

			@Override
			public void ondown() {
				if(showtype==1){
					showtype=0;
					re_img.setVisibility(View.GONE);
				}
				showkey(false);
			}
		});
		dropdownListView
				.setOnRefreshListenerHead(new DropdownListView.OnRefreshListenerHeader() {

					@Override
					public void onRefresh() {
						// Pauses one second off the main thread, then the handler ends the header
						// spinner; start becomes the current list size so the next page begins
						// after the messages already held. Example: with 25 messages loaded, the
						// request asks for offset 25 and limit 10.
						new Thread() {
							public void run() {
								try {
									sleep(1000);
									handler.sendEmptyMessage(REFRESH_DATE);
									start = arrayList.size();
									MessageSendDispatch.getMyItelMessageList(
											ChatActivity.this, destItel, start,
											limit);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							};
						}.start();
					}
				});

		tv_spk.setOnTouchListener(this);
	}

	/**
	 * Rebuilds arrayList from the database rows for this pair of numbers rather than merging; the
	 * REFRESH post redraws and scrolls to the last row.
	 */
	private void refreshData() {
		if (arrayList != null) {
			arrayList.clear();
		} else {
			arrayList = new ArrayList<MessageUserInfo>();
		}
		ArrayList<MessageUserInfo> arrayListDate = MessageUserInfoDB
				.getInstance(ChatActivity.this).getMyItelList(
						IMConfig.getItel(ChatActivity.this), destItel);
		arrayList.addAll(arrayListDate);
		handler.sendEmptyMessage(REFRESH);
	}

	private void setOnClickListener() {
		findViewById(R.id.message_send_btn).setOnClickListener(this);
		findViewById(R.id.message_add_btn).setOnClickListener(this);
		findViewById(R.id.tv_paizhao).setOnClickListener(this);
		findViewById(R.id.tv_xiangce).setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.tv_shipin).setOnClickListener(this);
		findViewById(R.id.tv_yuyincall).setOnClickListener(this);
		message_content_edit.setOnClickListener(this);
	}

	/**
	 * Builds an outgoing text message, appends it and redraws before handing it to
	 * MessageSendDispatch. With oldMessage set this is a resend: the new object keeps the old
	 * sequence number, the old entry is removed so the copy appears last, and isagain is true.
	 */
	private void sendStrMSG(String content, MessageUserInfo oldMessage) {

		MessageUserInfo messageUserInfo = new MessageUserInfo();
		boolean isagain = false;
		if (oldMessage != null) {
			messageUserInfo.setSeq(oldMessage.getSeq());
			isagain = true;
			arrayList.remove(oldMessage);
		}
		messageUserInfo.setContent(content);
		messageUserInfo.setDeItel(destItel);
		// 3 is the type given before sending; failure paths in this class set 2.
		messageUserInfo.setMesType(3);
		messageUserInfo.setMyItel(IMConfig.getItel(ChatActivity.this));
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
		messageUserInfo.setTime(time);
		messageUserInfo.setType(2);
		messageUserInfo.setUnread(0);

		arrayList.add(messageUserInfo);
		handler.sendEmptyMessage(REFRESH);
		MessageSendDispatch.sendMessage(ChatActivity.this, content, destItel,
				messageUserInfo, ChatActivity.this, isagain);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			this.finish();
			break;
		case R.id.message_jianpan:
			isspeak = true;
			setspeaktype();
			break;
		case R.id.message_yuyin:
			isspeak = false;
			setspeaktype();
			break;
		case R.id.message_content_edit:
			dropdownListView.setSelection(arrayList.size() - 1);
			break;
		case R.id.message_add_btn:
			setShowPice();
			break;
		case R.id.message_send_btn:
			String content = message_content_edit.getText().toString();
			// Empty text is rejected before the box is cleared, so nothing typed is lost.
			if (TextUtils.isEmpty(content)) {
				T.s(ChatActivity.this, "消息不能够为空");
				return;
			}
			message_content_edit.setText("");
			InputMethodUtil.hideInputMethod(this, message_content_edit);// 隐藏输入法
			sendStrMSG(content, null);
			break;
		case R.id.tv_paizhao:
			dropdownListView.setSelection(arrayList.size() - 1);
			// A fresh ImageUploadGetUrl is kept in a field because onActivityResult forwards the
			// camera or gallery result to it.
			imageUploadGetUrl = new ImageUploadGetUrl(ChatActivity.this);
			imageUploadGetUrl.showCameraAction(ChatActivity.this);
			break;
		case R.id.tv_xiangce:
			dropdownListView.setSelection(arrayList.size() - 1);
			imageUploadGetUrl = new ImageUploadGetUrl(ChatActivity.this);
			imageUploadGetUrl.showSelectAction(ChatActivity.this);
			break;
		case R.id.tv_shipin:
			// Calling one's own number is refused with a toast.
			if (destItel.equals(UserInfoUtil.getUserInfo(this).getItel())) {
				T.s(this, R.string.notitel);
				break;
			}
			if (!TextUtils.isEmpty(destItel)) {
				ItelPhone.callVideo(destItel, ChatActivity.this);
			}
			break;
		case R.id.tv_yuyincall:
			if (destItel.equals(UserInfoUtil.getUserInfo(this).getItel())) {
				T.s(this, R.string.notitel);
				break;
			}
			if (!TextUtils.isEmpty(destItel)) {
				ItelPhone.callVoice(destItel, ChatActivity.this);
			}
			break;
		default:
			break;
		}
	}

	// 只是更改键盘界面
	private void setspeaktype() {
		// Keyboard mode shows the input row and lets showsendbtn choose send or add; voice mode
		// hides the keyboard and input row and shows the add button next to the talk button.
		if (isspeak) {
			showkey(true);
			message_jianpan.setVisibility(View.GONE);
			message_yuyin.setVisibility(View.VISIBLE);
			input_ll.setVisibility(View.VISIBLE);
			tv_spk.setVisibility(View.GONE);
			showsendbtn();
		} else {
			showkey(false);
			message_send_btn.setVisibility(View.GONE);
			message_add_btn.setVisibility(View.VISIBLE);
			message_jianpan.setVisibility(View.VISIBLE);
			message_yuyin.setVisibility(View.GONE);
			input_ll.setVisibility(View.GONE);
			tv_spk.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Showing requests focus and then toggles the soft keyboard; hiding passes the window token
	 * with flag 2, the value of InputMethodManager.HIDE_NOT_ALWAYS.
	 */
	private void showkey(boolean ishow) {

		if (ishow) {
			message_content_edit.requestFocus();
			InputMethodManager imm = (InputMethodManager)message_content_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			InputMethodManager imm = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					message_content_edit.getApplicationWindowToken(), 2); // 第一个参数为EditText控件
		}
	}

	/**
	 * Closes the keyboard and flips showtype, so each tap on the add button opens or closes the
	 * attachment panel.
	 */
	private void setShowPice() {
		this.showkey(false);
		if(showtype==0){
			showtype=1;
			re_img.setVisibility(View.VISIBLE);
		}else{
			showtype=0;
			re_img.setVisibility(View.GONE);;
		}
	}

	// 根据 输入框设置发送按钮隐藏
	private void showsendbtn() {
		String content = message_content_edit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			message_send_btn.setVisibility(View.GONE);
			message_add_btn.setVisibility(View.VISIBLE);
		} else {
			message_send_btn.setVisibility(View.VISIBLE);
			message_add_btn.setVisibility(View.GONE);
		}

	}

	/**
	 * Background threads such as the record poller and the pull-down thread post codes here so
	 * view and list updates happen on the main thread.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				// REFRESH pushes the list to the adapter and jumps to the last row; REFRESH_DATE
				// does not scroll, so the view stays where the user pulled.
				chatAdapter.refresh(arrayList);
				dropdownListView.setSelection(arrayList.size() - 1);
				isoneStart = false;
				dropdownListView.refreshDrawableState();
				break;
			case REFRESH_DATE:
				chatAdapter.refresh(arrayList);
				dropdownListView.onRefreshCompleteHeader();
				break;

			// 重发文本消息
			case 202:
				MessageUserInfo retryMessage = (MessageUserInfo) msg.obj;
				// The failed text is resent through sendStrMSG, which replaces the old entry in
				// the list.
				sendStrMSG(retryMessage.getContent(), retryMessage);
				break;
			// 重新上传图片或语音，arg1 为 0 表示图片
			case 203:
				// Marks the message as type 3 in memory and in the database, moves it to the end,
				// then re-uploads its local file with isagain true.
				MessageUserInfo messageUserInfo = (MessageUserInfo) msg.obj;
				messageUserInfo.setMesType(3);
				MessageUserInfoDB.getInstance(ChatActivity.this)
						.setMSgTimeType(messageUserInfo.getMyItel(),
								messageUserInfo.getTime(), 3);
				arrayList.remove(messageUserInfo);
				arrayList.add(messageUserInfo);
				chatAdapter.notifyDataSetChanged();
				String localurl;
				if (msg.arg1 == 0) {
					localurl = messageUserInfo.getContent();
					localurl = localurl.replace("file://", "");
					uploadFile(new File(localurl), null, msg.arg1,
							messageUserInfo, true);
				}

				else {
					// Voice content is prefix + path + "time" + seconds, and the path is cut
					// between the first "]" and "time". Example: "[voice_local]/sd/a.amrtime7"
					// gives "/sd/a.amr", and getvoicetime returns "7".
					localurl = messageUserInfo.getContent();
					localurl = localurl.substring(localurl.indexOf("]") + 1,
							localurl.indexOf("time"));
					uploadFile(new File(localurl),
							getvoicetime(messageUserInfo.getContent()),
							msg.arg1, messageUserInfo, true);

				}

				break;
			case IMG_LOAD:

				// The path comes from getBack.
				String path = (String) msg.obj;
				File file = new File(path);
				if (file == null) {
					L.i("文件上传失败，请重新上传！");
					return;
				}

				// Builds a picture message whose content is PIC_MSG_LOCAL followed by the local
				// path, shows and stores it, then uploads it with isagain false, so a failure
				// leaves that content unchanged.
				MessageUserInfo messageUserInfo1 = new MessageUserInfo();
				String localurl1 = PIC_MSG_LOCAL + path;
				messageUserInfo1.setContent(localurl1);
				messageUserInfo1.setDeItel(destItel);
				messageUserInfo1.setMesType(3);
				messageUserInfo1.setMyItel(IMConfig.getItel(ChatActivity.this));
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date());
				messageUserInfo1.setTime(time);
				messageUserInfo1.setType(2);
				messageUserInfo1.setUnread(0);

				arrayList.add(messageUserInfo1);
				handler.sendEmptyMessage(REFRESH);
				message_content_edit.setText("");
				MessageUserInfoDB.getInstance(ChatActivity.this).add(
						messageUserInfo1);
				filetype = 0;
				uploadFile(file, null, filetype, messageUserInfo1, false);
				break;
			// Level tick from recordThread, applied to the dialog on the main thread.
			case  201:
				setDialogImage();
				break;
			}
		}

	};
	private Dialog dialog;
	private Thread mRecordThread;

	@Override
	public void onReceiveMessage(MessageUserInfo messageUserInfo) {
		String srcaccount = messageUserInfo.getDeItel();
		if (srcaccount.equals(destItel)) {
			arrayList.add(messageUserInfo);
			handler.sendEmptyMessage(REFRESH);
		} else {
			Log.d(TAG, "收到消息--与接收方不一致" + srcaccount);
		}
	}

	@Override
	public void onRefresh() {
		refreshData();
	}

	@Override
	public void onLoginReq() {
		MessageSendDispatch.getMyItelMessageList(ChatActivity.this, destItel,
				0, 20);
	}

	@Override
	public void onGetMessageMyItelList() {
		// Marks everything from this partner read again, then reloads the list from the database.
		MessageUserInfoDB.getInstance(ChatActivity.this).setItelMessageunreadAll(
				IMConfig.getItel(ChatActivity.this), destItel);
		refreshData();
		
	}

	@Override
	public void onSendBack() {
		refreshData();

	}

	private String getIMgURl(String content) {

		String url = "";
		int index = content.indexOf(IMAGE_PLATFORM);
		if (index == -1) {
			int index1 = content.indexOf(PIC_MSG_LOCAL);
			if (index1 != -1) {
				index = index1 + PIC_MSG_LOCAL.length();
				int contentleng = content.length();
				url = "file://" + content.substring(index, contentleng);
			}
		} else {
			index = index + IMAGE_PLATFORM.length();
			int contentleng = content.length();
			url = content.substring(index, contentleng);

		}
		return url;
	}

	/**
	 * Returns what follows the first "time" in the content, or an empty string when it is absent.
	 */
	private String getvoicetime(String content) {
		String voiceTime = "";
		int index = content.indexOf("time");
		if (index != -1) {
			voiceTime = content.substring(index + "time".length(),
					content.length());
		}
		return voiceTime;
	}

	/**
	 * Uploads one file as a multipart POST and returns the request handle. Type 0 sends an image;
	 * any other type sends audio plus the duration as "parameter". On success the content is
	 * rewritten to a remote address in the database and the message is sent; on failure it is
	 * marked type 2, moved to the end and redrawn. isagain tells it to restore the local prefix
	 * that the retry path stripped.
	 */
	public HttpHandler uploadFile(File file, final String time, final int type,
			final MessageUserInfo messageUserInfo, final boolean isagain) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String httpurl = "";
		if (type == 0) {
			params.addBodyParameter("file", file);
			httpurl = "http://account.chat-service.example/Platform-ecommerce/commonUploadMultiplePictures.do";
		} else {
			params.addBodyParameter("file", file);
			params.addBodyParameter("parameter", time);
			httpurl = "http://account.chat-service.example/Platform-ecommerce/uploadMutipleFileWithSuffix.json";
		}
		HttpHandler httpHandler = http.send(HttpRequest.HttpMethod.POST, httpurl, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(
							ResponseInfo<String> stringResponseInfo) {

						try {
							BaseJsonEntity baseJsonBean = JSON_ParseUtil
									.parse(stringResponseInfo.result);
							if (type == 0) {
								// Only ret 0 counts as success; the thumbnail name parsed by
								// FileModel becomes the sent content behind IMAGE_PLATFORM.
								if (baseJsonBean.getRet() == 0) {
									FileUtilBean fileUtilBean = new FileModel(
											ChatActivity.this, null)
											.analyzeJson(baseJsonBean
													.getMessage());
									if (fileUtilBean != null) {
										String sendurl = IMAGE_PLATFORM
												+ fileUtilBean.getThumb();
										// setMSgContent receives the sender number and message
										// time along with the remote content before the send;
										// sendMessage is called with isagain true.
										MessageUserInfoDB
												.getInstance(ChatActivity.this)
												.setMSgContent(
														messageUserInfo
																.getMyItel(),
														messageUserInfo
																.getTime(),
														sendurl);
										MessageSendDispatch.sendMessage(
												ChatActivity.this, sendurl,
												destItel, messageUserInfo,
												ChatActivity.this, true);
									} else {
										// No file data could be parsed, so the message gets the
										// same failure handling as a non-zero ret.
										messageUserInfo.setMesType(2);
										arrayList.remove(messageUserInfo);
										if (type == 0) {
											if (isagain) {
												String content = messageUserInfo
														.getContent().replace(
																"file://", "");
												String localurl = PIC_MSG_LOCAL
														+ content;
												messageUserInfo
														.setContent(localurl);
											}
											MessageUserInfoDB
													.getInstance(
															ChatActivity.this)
													.setMSgTimeType(
															messageUserInfo
																	.getMyItel(),
															messageUserInfo
																	.getTime(),
															2);
										}
										arrayList.add(messageUserInfo);
										chatAdapter.notifyDataSetChanged();
									}
								} else {
									// A rejected image becomes type 2, a retry gets its
									// PIC_MSG_LOCAL prefix back, the database type is updated, and
									// the message moves to the end.
									messageUserInfo.setMesType(2);
									arrayList.remove(messageUserInfo);
									if (type == 0) {
										if (isagain) {
											String content = messageUserInfo
													.getContent().replace(
															"file://", "");
											String localurl = PIC_MSG_LOCAL
													+ content;
											messageUserInfo
													.setContent(localurl);
										}
										MessageUserInfoDB.getInstance(
												ChatActivity.this)
												.setMSgTimeType(
														messageUserInfo
																.getMyItel(),
														messageUserInfo
																.getTime(), 2);
									}
									arrayList.add(messageUserInfo);
									chatAdapter.notifyDataSetChanged();
								}

							} else {
								if (baseJsonBean.getRet() == 0) {
									// Audio replies nest a JSON string under "data" holding
									// filePath and parameter; the sent content is VOICE_PLATFORM +
									// filePath + "time" + parameter, the same shape getvoicetime
									// parses.
									JSONObject jsonObject = new JSONObject(
											baseJsonBean.getMessage());
									JSONObject jsonObject2 = new JSONObject(
											jsonObject.getString("data"));
									String filePath = jsonObject2
											.getString("filePath");
									String parameter = jsonObject2
											.getString("parameter");
									// An empty filePath leaves the message untouched.
									if (!TextUtils.isEmpty(filePath)) {
										String sendurl = VOICE_PLATFORM
												+ filePath + "time" + parameter;
										MessageUserInfoDB.getInstance(
												ChatActivity.this)
												.setMSgContent(
														messageUserInfo
																.getMyItel(),
														messageUserInfo
																.getTime(),
														sendurl);
										MessageSendDispatch.sendMessage(
												ChatActivity.this, sendurl,
												destItel, messageUserInfo,
												ChatActivity.this, true);

									}
								} else {
									// On retry, a rejected clip gets VOICE_LOCAL put back in front
									// of its content.
									messageUserInfo.setMesType(2);
									arrayList.remove(messageUserInfo);
									if (isagain) {
										String localurl = VOICE_LOCAL
												+ messageUserInfo.getContent();
										messageUserInfo.setContent(localurl);
									}
									MessageUserInfoDB.getInstance(
											ChatActivity.this)
											.setMSgTimeType(
													messageUserInfo.getMyItel(),
													messageUserInfo.getTime(), 2);
									arrayList.add(messageUserInfo);
									chatAdapter.notifyDataSetChanged();
								}

							}

						} catch (JSONException e) {
							// Parse errors are routed to onFailure, so a bad reply is shown as a
							// failed message just like a network error.
							e.printStackTrace();
							onFailure(null, e.getMessage());
						} catch (IOException e) {
							e.printStackTrace();
							onFailure(null, e.getMessage());
						}

					}

					@Override
					public void onFailure(HttpException e, String s) {
						// Removes the message, marks it type 2 in memory and in the database,
						// restores the local prefix when this was a retry, and re-adds it last so
						// it moves to the bottom.
						arrayList.remove(messageUserInfo);
						messageUserInfo.setMesType(2);
						if (isagain) {
							if (type == 0) {
								String content = messageUserInfo.getContent()
										.replace("file://", "");
								String localurl = PIC_MSG_LOCAL + content;
								messageUserInfo.setContent(localurl);
							} else {
								String content = messageUserInfo.getContent()
										.replace("file://", "");
								String localurl = VOICE_LOCAL + content;
								messageUserInfo.setContent(localurl);
							}
						}
						MessageUserInfoDB
								.getInstance(ChatActivity.this)
								.setMSgTimeType(messageUserInfo.getMyItel(),
										messageUserInfo.getTime(), 2);
						arrayList.add(messageUserInfo);
						chatAdapter.notifyDataSetChanged();
					}
				});
		return httpHandler;

	}

	/**
	 * Maps the last amplitude to one of five microphone icons while the dialog is open. Example:
	 * 2500 lies between 1800 and 3000 and shows icon_ht_03, while 9000 shows icon_ht_05.
	 */
	void setDialogImage() {
		if (dialog_img != null &&dialog!=null&&dialog.isShowing()) {
			if (voiceValue < 1200.0) {
				dialog_img.setImageResource(R.drawable.icon_ht_01);

			} else if (voiceValue > 1200.0 && voiceValue < 1800) {
				dialog_img.setImageResource(R.drawable.icon_ht_02);

			} else if (voiceValue > 1800 && voiceValue < 3000) {
				dialog_img.setImageResource(R.drawable.icon_ht_03);
			} else if (voiceValue > 3000 && voiceValue < 8000) {
				dialog_img.setImageResource(R.drawable.icon_ht_04);
			} else if (voiceValue >= 8000) {
				dialog_img.setImageResource(R.drawable.icon_ht_05);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the dispatcher stops calling into a destroyed activity.
		MessageReceiveDispatch.setChatListen(null);
	}

	/**
	 * Prefixes that tag message content: remote image, remote voice, local voice file and local
	 * picture.
	 */
	private static final String IMAGE_PLATFORM = "[image_platform]";
	private static final String VOICE_PLATFORM = "[voice_platform]";
	private static final String VOICE_LOCAL = "[voice_local]";
	private static final String PIC_MSG_LOCAL = "[pic_msg_local]";

	@Override
	public void getBack(String url) {
		if (!TextUtils.isEmpty(url)) {
			Message msg = new Message();
			msg.what = IMG_LOAD;
			msg.obj = url;
			handler.sendMessage(msg);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the last ImageUploadGetUrl, since it started the camera or gallery
		// request.
		if (imageUploadGetUrl != null)
			imageUploadGetUrl.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Fills the title and avatar. The cached nickname and photo from the latest unread-message
	 * record are used first, and a stored photo ends the method without a network call. Otherwise
	 * it POSTs the number and uses data.photo_file_name and data.nick_name to update the adapter,
	 * the title and the stored nickname; the nickname is saved only when a photo name is present.
	 */
	public void setItelImg(String itel) {
		MessageUserInfo messageUserInfo = MessageUserInfoDB.getInstance(this)
				.getLastUnread(IMConfig.getItel(this), destItel);
		if (messageUserInfo != null) {
			String nickname = messageUserInfo.getDenickname();
			if (!TextUtils.isEmpty(nickname)) {
				tv_titleContent.setText(nickname);
			}
			String imgurl = messageUserInfo.getDephotopic();
			if (!TextUtils.isEmpty(imgurl)) {
				chatAdapter.refresh(imgurl);
				MessageUserInfoDB.getInstance(ChatActivity.this)
						.setItelNicknameAll(IMConfig.getItel(ChatActivity.this),
								destItel, nickname, imgurl);
				return;
			}
		}

		com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("itel", itel);
		http.send(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
				"http://account.chat-service.example/CloudCommunity/user/getphoto.json",
				params, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
						String data = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(data);
							// A null data field means no profile, and nothing changes.
							if (!jsonObject.isNull("data")) {
								JSONObject jsonObject2 = new JSONObject(jsonObject
										.getString("data"));
								String photo_file_name = jsonObject2
										.getString("photo_file_name");
								if (!TextUtils.isEmpty(photo_file_name)) {
									if (chatAdapter != null) {
										chatAdapter.refresh(photo_file_name);
									}

									String nick_name = jsonObject2
											.getString("nick_name");
									if (!TextUtils.isEmpty(nick_name)) {
										tv_titleContent.setText(nick_name);
										MessageUserInfoDB
												.getInstance(ChatActivity.this)
												.setItelNicknameAll(
														IMConfig.getItel(ChatActivity.this),
														destItel, nick_name,
														photo_file_name);
									}
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {

						S.o("ChatActivity:" + msg);
					}
				});
	}


	/**
	 * Starts the polling thread and keeps its handle so ACTION_UP can interrupt it.
	 */
	void recordTimethread(){
		mRecordThread = new Thread(recordThread);
		mRecordThread.start();
	}
	private Runnable recordThread = new Runnable() {
		
		@Override
		public void run() {
			// Polls every 150 ms until recordState leaves RECORD_ON. While the finger is in the
			// cancel position the level is not read, so the cancel icon stays in the dialog.
			while (recordState == RECORD_ON) {
				try {
					Thread.sleep(150);
					if (!moveState) {
						voiceValue    = audioRecorder.getAmplitude();
						handler.sendEmptyMessage(201);
					}} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}

		};
	};
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (chatAdapter != null) {
				// Stops any clip being played before recording starts.
				chatAdapter.stopVoice();
			}
			if (recordState != RECORD_ON) {
				// Recording needs a save location; without one the press is ignored.
				if (!FileUtils.checkSaveLocationExists()) {
					Log.e("MyLog", "无SD卡，无法录音");
					break;
				}
				audioRecorder = new AudioRecorder();
				downY = event.getY();
				// Set before start so a failing start can reset it to RECORD_OFF and skip the
				// dialog.
				recordState = RECORD_ON;
				try {
					audioRecorder.start(ChatActivity.this);
					tv_spk.setText("松开 结束");
					tv_spk.setBackgroundResource(R.drawable.msg_speak_anzhu_bg_per);
					recordTimethread();
				} catch (Exception e) {
					e.printStackTrace();
					recordState = RECORD_OFF;
					break;
				}

				showdia(1);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (recordState == RECORD_ON) {
				recordState = RECORD_OFF;
				// Copied into a final local because the stop callback may run after moveState is
				// reset to false below.
				final boolean cancel = moveState;
				try {
					// Interrupting ends any sleep in the poller; the loop also exits because
					// recordState is already off.
					mRecordThread.interrupt();
					voiceValue    = 0.0;
					tv_spk.setText("按住 说话");
					tv_spk.setBackgroundResource(R.drawable.msg_speak_anzhu_bg);
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					audioRecorder.stop(new MediaStop() {
						
						@Override
						public void medioStop() {
							if (!cancel)
								sendVoice();
						}
					}, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				moveState = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (recordState != RECORD_ON)
				break;
			float moveY = event.getY();
			float regulation_upStopY = moveY - downY;
			// Y grows downward, so a negative difference is an upward slide. Example: pressed at
			// 500 and moved to 380 gives -120, which cancels; moving back to 450 gives -50 and
			// restores the normal prompt.
			if ((moveY - downY) < -100) {
				moveState = true;
				showdia(2);
			}
			if ((moveY - downY) > -100) {
				moveState = false;
				showdia(1);
			}
			break;
		}
		return true;
	}
	


	/**
	 * Builds a voice message whose content is VOICE_LOCAL + file path + "time" + recorded time,
	 * then appends and stores it and uploads it as type 1 with the time as parameter. Nothing is
	 * sent if the recorded file does not exist.
	 */
	private void sendVoice() {
		if(audioRecorder!=null){
			File file = new File(audioRecorder.getSanitizePath());
			if(file!=null&&file.exists()){
				MessageUserInfo messageUserInfo = new MessageUserInfo();
				String time = audioRecorder.getRecordTime()+"";
				String localurl = VOICE_LOCAL +audioRecorder.getSanitizePath()+ "time"+time;
				messageUserInfo.setContent(localurl);
				messageUserInfo.setDeItel(destItel);
				messageUserInfo.setMesType(3);
				messageUserInfo.setMyItel(IMConfig.getItel(ChatActivity.this));
				String time1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date());
				messageUserInfo.setTime(time1);
				messageUserInfo.setType(2);
				messageUserInfo.setUnread(0);

				arrayList.add(messageUserInfo);
				handler.sendEmptyMessage(REFRESH);
				message_content_edit.setText("");
				MessageUserInfoDB.getInstance(ChatActivity.this).add(
						messageUserInfo);
				filetype = 1;
				uploadFile(file, time+"", filetype, messageUserInfo, false);
			}
			}	
	}
	
	/**
	 * Creates the recording dialog once and reuses it. Type 1 shows the slide-up hint with the
	 * normal icon; type 2 shows the red cancel warning and also puts it on the talk button.
	 */
	private void showdia(int type) {
		if(dialog==null){
			dialog = new Dialog(this,R.style.dialog_yuyin);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.setContentView(R.layout.dialog_chat);
			dialog_img = (ImageView)dialog.findViewById(R.id.dialog_img);
		}
		
		TextView tv_dialog_chat_content = (TextView) dialog.findViewById(R.id.tv_dialog_chat_content);
		switch (type) {
		case 1:
			tv_dialog_chat_content.setText("手指上滑，取消发送");
			tv_dialog_chat_content.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			dialog_img.setImageResource(R.drawable.icon_ht_01);
			break;
		case 2:
			tv_dialog_chat_content.setBackgroundColor(getResources().getColor(
					com.privirix.master.R.color.red));
			tv_dialog_chat_content.setText("松开手指，取消发送");
			dialog_img.setImageResource(R.drawable.icon_huatong_cal);
			tv_spk.setText("松开手指，取消发送");
			break;
		}
		dialog.show();
	}

}
