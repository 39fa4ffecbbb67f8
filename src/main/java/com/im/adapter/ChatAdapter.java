/*
 * Binds a list of MessageUserInfo rows to a chat list, drawing a row in the left column when its
 * type is 1 and in the right column otherwise, and choosing text, image or voice display from
 * prefixes in the content. Tapping a voice bubble runs downloadVoice, then playVoice, then play: a
 * remote clip is downloaded to external storage and cached by URL in map, a CountDownTimer cycles
 * the bubble icon, and one shared MediaPlayer plays the clip. Tapping the error icon posts a
 * Message to the caller's Handler for re-sending. The two refresh methods replace the rows or set
 * the peer avatar, and stopVoice halts playback and animation.
 */
package com.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.im.IMConfig;
import com.im.entity.MessageUserInfo;
import com.im.ui.ImageOneActivity;
import com.almetor.androidclient.R;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.LoadImageUtil;
import com.almetor.androidclient.util.image.ImageManager;
import com.privirix.master.T;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ChatAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private ArrayList<MessageUserInfo> arrayList;
	private Context context;
	private String deImgUrl;
	private String myImgUrl;
	private Handler handler;
	private CountDownTimer countDownTimer;
	private HttpHandler httpHandler;
	/**
	 * True from a successful start until completion, a stop or a failure; play reads it to decide
	 * between starting and stopping.
	 */
	private boolean playState = false;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Frame index 0, 1 or 2 of the voice animation, shared by all bubbles, so a new playback
	 * continues from the frame the previous one left.
	 */
	private int indexImg;
	/**
	 * Path of the clip last passed to play, used to tell a second tap on the same clip from a tap
	 * on a different one.
	 */
	private String indexfileurl;
	/**
	 * Maps a remote voice URL to its downloaded local file path, so each remote clip is downloaded
	 * once per adapter instance.
	 */
	private HashMap<String, String> map;
	Drawable drawable;

	public ChatAdapter(Context context, Handler handler) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		arrayList = new ArrayList<MessageUserInfo>();
		map = new HashMap<String, String>();
		this.handler = handler;
		// The own avatar is read once here; changes to the stored user info afterwards are not
		// shown until a new adapter is built.
		myImgUrl = UserInfoUtil.getUserInfo(context).getPhoto_file_name();
		drawable = context.getResources().getDrawable(R.drawable.icon_default_img);
	}

	/**
	 * Sets the peer avatar URL used by every left-side row and redraws.
	 */
	public void refresh(String deimg) {
		deImgUrl = deimg;

		notifyDataSetChanged();
	}

	/**
	 * Rows are copied into the adapter's own list, so later changes to the caller's list appear
	 * only after the next refresh; a null argument leaves the current rows unchanged.
	 */
	public void refresh(ArrayList<MessageUserInfo> arrayList) {
		if (arrayList != null) {
			this.arrayList.clear();
			this.arrayList.addAll(arrayList);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The player is stopped but not released; play releases it on the next start. Redrawing resets
	 * bubble icons to their static frame.
	 */
	public void stopVoice() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			playState = false;
		}
		if (countDownTimer != null)
			countDownTimer.cancel();
		notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_chat, null);
			holder = new ViewHolder();
			holder.chat_left = (LinearLayout) convertView
					.findViewById(R.id.chat_left);
			holder.chart_right = (RelativeLayout) convertView
					.findViewById(R.id.chart_right);
			holder.loading = (ProgressBar) convertView
					.findViewById(R.id.loading);
			holder.tv_right_content = (TextView) convertView
					.findViewById(R.id.tv_right_content);
			holder.tv_left_content = (TextView) convertView
					.findViewById(R.id.tv_left_content);
			holder.chat_time = (TextView) convertView
					.findViewById(R.id.chat_time);
			holder.left_img_content = (ImageView) convertView
					.findViewById(R.id.left_img_content);
			holder.right_img_content = (ImageView) convertView
					.findViewById(R.id.right_img_content);
			holder.iv_meserr = (ImageView) convertView
					.findViewById(R.id.iv_meserr);
			holder.my_img = (ImageView) convertView.findViewById(R.id.my_img);
			holder.de_img = (ImageView) convertView.findViewById(R.id.de_img);
			holder.right_img_voice = (ImageView) convertView
					.findViewById(R.id.right_img_voice);
			holder.tv_right_img_voice = (TextView) convertView
					.findViewById(R.id.tv_right_img_voice);
			holder.left_img_voice = (ImageView) convertView
					.findViewById(R.id.left_img_voice);
			holder.tv_left_voice = (TextView) convertView
					.findViewById(R.id.tv_left_voice);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// Left-side voice and image views are hidden up front because a recycled row may still
		// show them from an earlier voice or image message; right-side voice views are reset in
		// the own-message branch.
		holder.tv_left_voice.setVisibility(View.GONE);
		holder.left_img_voice.setVisibility(View.GONE);
		holder.left_img_content.setVisibility(View.GONE);
		MessageUserInfo messageinfo = arrayList.get(position);
		String content = messageinfo.getContent();
		// Null or empty content becomes "" so the indexOf-based prefix checks below always get a
		// string.
		if(TextUtils.isEmpty(content)){
			content="";
		}
		boolean isimg = isIMG(content);
		String time = messageinfo.getTime();
		holder.chat_time.setText(time);
		int mesType = messageinfo.getMesType();
		// Type 1 rows use the left column and peer avatar; every other type uses the right column,
		// the user's own avatar and a send-status indicator.
		if (messageinfo.getType() == 1) {// 对方
			holder.chat_left.setVisibility(View.VISIBLE);
			holder.chart_right.setVisibility(View.GONE);
			new LoadImageUtil().loadImgNew(context, holder.de_img, deImgUrl, drawable);
			if (!isimg) {// 不是图片(可能语音或者文字)
				boolean isvoice = isvoice(content);
				if (isvoice) {// 语音
					// The duration is everything after the first "time" in the content, e.g.
					// "[voice_local]/sdcard/a.aactime5" shows 5".
					holder.tv_left_voice.setText(getvoicetime(content) + "\"");
					holder.left_img_voice.setVisibility(View.VISIBLE);
					holder.tv_left_voice.setVisibility(View.VISIBLE);
					holder.left_img_content.setVisibility(View.GONE);
					holder.tv_left_content.setVisibility(View.GONE);
					holder.left_img_voice
							.setImageResource(R.drawable.icon_left_img_voice_03);
					// A new listener is set on each bind so the captured position matches the row
					// currently shown in this recycled view.
					holder.left_img_voice
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ImageView imageView = (ImageView) v;
									downloadVoice(imageView, position, 0);
								}
							});
				} else {// 文本
					holder.tv_left_content.setText(content);
					holder.left_img_content.setVisibility(View.GONE);
					holder.tv_left_content.setVisibility(View.VISIBLE);
				}
			} else {// 图片
				holder.left_img_content.setVisibility(View.VISIBLE);
				holder.tv_left_content.setVisibility(View.GONE);
				String url=getIMgURl(content);
				// The URL is stored in the view tag so the click handler opens the image of the
				// current bind, not one from an earlier use of this recycled view.
				holder.left_img_content.setTag(url);
				ImageLoader.getInstance().displayImage(url, holder.left_img_content, new ImageManager().options);
				holder.left_img_content.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ImageOneActivity.class);
						intent.putExtra("phoneurl", v.getTag().toString());
						context.startActivity(intent);
					}
				});
			}

		} else {// 自己
			holder.chart_right.setVisibility(View.VISIBLE);
			holder.chat_left.setVisibility(View.GONE);
			// Text is set before the kind is known; the voice and image branches below hide this
			// view again.
			holder.tv_right_content.setText(content);
			// 默认隐藏语音
			holder.right_img_voice.setVisibility(View.GONE);
			holder.tv_right_img_voice.setVisibility(View.GONE);
			new LoadImageUtil().loadImgNew(context, holder.my_img, myImgUrl, drawable);
			if (!isimg) {
				boolean isvoice = isvoice(content);
				if (isvoice) {// 语音
					holder.tv_right_img_voice.setText(getvoicetime(content)+"\"");
					holder.right_img_voice.setVisibility(View.VISIBLE);
					holder.tv_right_img_voice.setVisibility(View.VISIBLE);
					holder.right_img_content.setVisibility(View.GONE);
					holder.tv_right_content.setVisibility(View.GONE);
					holder.right_img_voice
							.setImageResource(R.drawable.icon_right_img_voice_03);
					holder.right_img_voice
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ImageView imageView = (ImageView) v;
									downloadVoice(imageView, position, 1);

								}
							});
				} else {
					holder.tv_right_content.setText(content);
					holder.right_img_content.setVisibility(View.GONE);
					holder.tv_right_content.setVisibility(View.VISIBLE);
				}
			} else {
				holder.right_img_content.setVisibility(View.VISIBLE);
				holder.tv_right_content.setVisibility(View.GONE);
				String url=getIMgURl(content);
				holder.right_img_content.setTag(url);
				ImageLoader.getInstance().displayImage(url, holder.right_img_content, new ImageManager().options);
				holder.right_img_content
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										ImageOneActivity.class);
								intent.putExtra("phoneurl", v.getTag().toString());
								context.startActivity(intent);
							}
						});
			}
			// mesType 1 hides both the progress bar and the error icon, 2 shows the error icon and
			// 3 shows the progress bar; any other value leaves both as the recycled view last had
			// them.
			switch (mesType) {
			case 1:
				// 成功
				holder.loading.setVisibility(View.GONE);
				holder.iv_meserr.setVisibility(View.GONE);
				break;
			case 2:
				// 失败
				holder.loading.setVisibility(View.GONE);
				holder.iv_meserr.setVisibility(View.VISIBLE);
				break;
			case 3:
				// 发送中
				holder.loading.setVisibility(View.VISIBLE);
				holder.iv_meserr.setVisibility(View.GONE);
				break;
			}

		}
		// The listener is attached on every row, but the error icon only becomes visible in
		// own-message rows with mesType 2.
		holder.iv_meserr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 1.该条消息是图片 如果是本地的的 请求发送图片
				// 2.语音 请求发送语音
				// 3.文字的 请求发送
				Message msg = new Message();
				MessageUserInfo user = arrayList.get(position);
				String content = user.getContent();
				boolean isimg = isIMG(content);
				// Platform images, platform voice and plain text are posted as what 202 with
				// content unchanged; local images and local voice are posted as what 203 with arg1
				// 0 for an image and 1 for voice.
				if (isimg) {// 图片
					boolean ishttpimg = isHttpIMG(content);
					if (ishttpimg) {// 网络图片，直接发送
						msg.what = 202;
						msg.obj = user;
					} else {// 本地的图片
						String imgurl = getIMgURl(content);
						user.setContent(imgurl);
						msg.what = 203;
						msg.arg1 = 0;
						msg.obj = user;
					}
				} else {// 不是图片（文字或者语音）
					boolean isvoice = isvoice(content);
					if (isvoice) {// 语音
						boolean ishttpvoice = isHttpvoive(content);
						if (ishttpvoice) {// 平台语音
							msg.what = 202;
							msg.obj = user;
						} else {// 本地
							// Only the local-voice prefix is removed, so the content keeps the
							// path followed by "time" and the duration.
							user.setContent(content.replace(IMConfig.voice_local, ""));
							msg.what = 203;
							msg.arg1 = 1;
							msg.obj = user;
						}
					} else {// 文本
						msg.what = 202;
						msg.obj = user;
					}
				}
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	/**
	 * 播放语音
	 * @param position
	 */
	private void downloadVoice(final ImageView iv, final int position, final int type) {
		// The clip path is the text between the first "]" and the first "time", e.g.
		// "[voice_platform]u/x.aactime7" gives "u/x.aac". A cached download is played directly,
		// content containing "voice_local" is played from its own path, and anything else is
		// downloaded first.
		MessageUserInfo info = arrayList.get(position);
		final String content = info.getContent();
		if (type == 0) {
			iv.setImageResource(R.drawable.icon_left_img_voice_03);
		} else {
			iv.setImageResource(R.drawable.icon_right_img_voice_03);
		}

		// Cancelling the earlier timer and download first means a tap stops the previous animation
		// and abandons any unfinished download, even when the content turns out to have no
		// playable path.
		if (countDownTimer != null)
			countDownTimer.cancel();
		if (httpHandler != null)
			httpHandler.cancel(true);
		if (content.indexOf("]") == -1 || content.indexOf("time") == -1) {
			return;
		}
		final String fileurl = content.substring(content.indexOf("]") + 1,
				content.indexOf("time"));
		if (map.get(fileurl) != null) {
			playVoice(iv, map.get(fileurl), type);
		} else {
			if(content.indexOf("voice_local")!=-1){//本地发送语音情况
				playVoice(iv, fileurl, type);
			}else{
				HttpUtils http = new HttpUtils();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				String viceurl = "/itel/viceurl";
				// The file name uses a timestamp with one-second resolution, saved under
				// /itel/viceurl on external storage with an .aac extension.
				String fileName = "/viceurl-" + sdf.format(new Date());
				String saveurl = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + viceurl + fileName + ".aac";;
				httpHandler = http.download(fileurl, saveurl, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						String fileurl = responseInfo.result.getPath();
						if (!TextUtils.isEmpty(fileurl)) {
							// The cache key comes from the row's content as it was when tapped.
							String url = content.substring(content.indexOf("]") + 1,
									content.indexOf("time"));
							map.put(url, fileurl);
							playVoice(iv, fileurl, type);
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure only a toast is shown; the bubble keeps the static icon set
						// at the start of downloadVoice.
						T.s(context, "语音下载失败");
					}
				});
			}
					
		}

	}

	/**
	 * 播放语音并显示播放动画
	 * @param iv
	 * @param fileurl
	 * @param type
	 */
	private void playVoice(final ImageView iv, String fileurl, final int type) {
		// The timer lasts up to 1,000,000 ms and ticks every 400 ms, so the three frames cycle
		// every 1.2 s; it is normally ended by cancel from completion, stopVoice, a failure or the
		// next tap.
		countDownTimer = new CountDownTimer(1000000, 400) {
			@Override
			public void onTick(long millisUntilFinished) {
				switch (indexImg) {
				case 0:
					if (type == 0) {
						iv.setImageResource(R.drawable.icon_left_img_voice_01);
					} else {
						iv.setImageResource(R.drawable.icon_right_img_voice_01);
					}
					indexImg = 1;
					break;
				case 1:
					if (type == 0) {
						iv.setImageResource(R.drawable.icon_left_img_voice_02);
					} else {
						iv.setImageResource(R.drawable.icon_right_img_voice_02);
					}
					indexImg = 2;
					break;
				case 2:
					indexImg = 0;
					if (type == 0) {
						iv.setImageResource(R.drawable.icon_left_img_voice_03);
					} else {
						iv.setImageResource(R.drawable.icon_right_img_voice_03);
					}
					break;
				}
			}

			@Override
			public void onFinish() {
				if (type == 0) {
					iv.setImageResource(R.drawable.icon_left_img_voice_03);
				} else {
					iv.setImageResource(R.drawable.icon_right_img_voice_03);
				}

			}
		};
		countDownTimer.start();
		// The timer starts before play, so when play stops a clip that is already playing it
		// cancels this newly started timer and no animation remains.
		play(fileurl, iv, type);
	}
	/**
	 * 判断是图片
	 * @param content
	 * @return
	 * true 是
	 * false 否
	 */
	private boolean isIMG(String content) {
		
		// True when either the platform image prefix or the local image prefix appears anywhere in
		// the content.
		boolean isimg = true;
		int index = content.indexOf(IMConfig.MSG_PIC_HEADER);
		if (index == -1) {
			int index1=content.indexOf(IMConfig.MSG_PIC_LOCAL);
			if(index1==-1){//不是图片
				isimg = false;
			}
		}
		return isimg;
	}

	/**
	 * 判断是网络图片
	 * @param content
	 * @return
	 * true 是
	 * false 否
	 */
	private boolean isHttpIMG(String content) {
		// Only the platform image prefix counts; local image content returns false.
		boolean isimg = true;
		int index = content.indexOf(IMConfig.MSG_PIC_HEADER);
		if (index == -1) {
			isimg = false;
		}
		return isimg;
	}
	/**
	 * 判断是网络语音
	 * @param content
	 * @return
	 * true 是
	 * false 否
	 */
	private boolean isHttpvoive(String content) {
		// Only the platform voice prefix counts; local voice content returns false.
		boolean isimg = true;
		int index = content.indexOf(IMConfig.voice_platform);
		if (index == -1) {
			isimg = false;
		}
		return isimg;
	}

	/**
	 * 获取图片路径
	 * @param content
	 * @return
	 */
	private String getIMgURl(String content) {
		String url = "";
		int index = content.indexOf(IMConfig.MSG_PIC_HEADER);
		if (index == -1) {
			int index1=content.indexOf(IMConfig.MSG_PIC_LOCAL);
			if(index1!=-1){
				index=index1+IMConfig.MSG_PIC_LOCAL.length();
				int contentleng = content.length();
				url = "file://"+content.substring(index, contentleng);
			}
		} else {
			index = index + IMConfig.MSG_PIC_HEADER.length();
			int contentleng = content.length();
			url = content.substring(index, contentleng);
		}
		return url;
	}
	/**
	 * 判断是语音
	 * @param content
	 * @return
	 * true 是
	 * false 否
	 */
	private boolean isvoice(String content) {
		// True when either the platform or the local voice prefix appears anywhere in the content.
		boolean isimg = true;
		int index = content.indexOf(IMConfig.voice_platform);
		if (index == -1) {
			int index1=content.indexOf(IMConfig.voice_local);
			if(index1==-1){//不是语音
				isimg = false;
			}
		}
		return isimg;
	}
	/**
	 * 语音时长
	 * @param content
	 * @return
	 */
	private String getvoicetime(String content) {
		// Returns "" when there is no "time" marker, so the bubble then shows only the quote mark.
		String str = "";
		int index = content.indexOf("time");
		if (index != -1) {
			index = index+("time").length();
			int contentleng = content.length();
			str = content.substring(index, contentleng);
		}
		return str;
	}

	/**
	 * 播放或停止语音
	 * @param fileurl
	 * @param iv
	 * @param type
	 */
	private void play(String fileurl, final ImageView iv, final int type) {
		// When a different clip than the last one is tapped while playing, the old playback stops
		// first; the old bubble's icon is restored by the redraw that notifyDataSetChanged
		// triggers.
		if (!TextUtils.isEmpty(indexfileurl)) {
			if (indexfileurl.equals(fileurl)) {
				
			} else {
				if (playState) {
					if (type == 0) {
						iv.setImageResource(R.drawable.icon_left_img_voice_03);
					} else {
						iv.setImageResource(R.drawable.icon_right_img_voice_03);
					}
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
						notifyDataSetChanged();
					}
					playState = false;
				}
			}
		}
		// With nothing playing, any earlier player is released and a new one is prepared
		// synchronously and started; with playback still running the same clip was tapped again,
		// so the else branch stops it.
		indexfileurl = fileurl;
		if (!playState) {
			if (mMediaPlayer != null)
				mMediaPlayer.release();
			mMediaPlayer = new MediaPlayer();
			try {
				mMediaPlayer.setDataSource(fileurl);
				mMediaPlayer.prepare();
				playState = true;// 点击之后播放，播放状态改为true
				mMediaPlayer.start();
				// On natural completion playState is cleared and the animation stops, so the next
				// tap on the bubble starts playback again instead of stopping it.
				mMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								if (playState) {
									playState = false;
									if (countDownTimer != null)
										countDownTimer.cancel();
									if (type == 0) {
										iv.setImageResource(R.drawable.icon_left_img_voice_03);
									} else {
										iv.setImageResource(R.drawable.icon_right_img_voice_03);
									}
								}

							}
						});
				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {


					}
				});
			} catch (IllegalArgumentException e) {
				// Any failure cancels the animation and leaves playState false, so the next tap
				// tries to play again.
				e.printStackTrace();
				if (countDownTimer != null)
					countDownTimer.cancel();
				playState = false;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				if (countDownTimer != null)
					countDownTimer.cancel();
				playState = false;
			} catch (IOException e) {
				if (countDownTimer != null)
					countDownTimer.cancel();
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					if (type == 0) {
						iv.setImageResource(R.drawable.icon_left_img_voice_03);
					} else {
						iv.setImageResource(R.drawable.icon_right_img_voice_03);
					}
					playState = false;
				}else
					playState = false;
			}
		} else {// 播放中，停止播放
			// Second tap on the playing clip: stop the animation and playback and reset the icon,
			// leaving the player to be released on the next start.
			if (countDownTimer != null)
				countDownTimer.cancel();
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();

				if (type == 0) {
					iv.setImageResource(R.drawable.icon_left_img_voice_03);
				} else {
					iv.setImageResource(R.drawable.icon_right_img_voice_03);
				}
				playState = false;
			}else
				playState = false;
		}
	}

	/**
	 * Caches the view lookups of one inflated row; it is stored in the row's tag and reused when
	 * the row is recycled.
	 */
	private class ViewHolder {
		LinearLayout chat_left;
		RelativeLayout chart_right;
		TextView tv_left_content;
		TextView tv_left_voice;
		TextView tv_right_content;
		TextView tv_right_img_voice;
		ProgressBar loading;
		TextView chat_time;
		ImageView left_img_content;
		ImageView right_img_content;
		ImageView iv_meserr;
		ImageView my_img;
		ImageView de_img;
		ImageView left_img_voice;
		ImageView right_img_voice;
	}

}
