package com.privirix.master;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.privirix.delegate.ICallback;
import com.message.build.MessageBuilderAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 收到的消息分发，
 */
public class MessageDispatch {

	/**
	 * Each callback is one static slot: a setter replaces the previous holder, and when a slot is
	 * null that event is dropped silently.
	 */
	private static ICallback calloutBack;
	
	private static ICallback callingBack;
	
	private static ICallback calloutVFBack;
	
	private static ICallback noqueryNum;
	
	private static ICallback incomingCallback;
	
	public static void setCalloutBack(ICallback back) {
		calloutBack = back;
	}
	
	public static void setCallingBack(ICallback back){
		callingBack = back;
	}
	
	public static void setCalloutVFBack(ICallback back) {
		calloutVFBack = back;
	}
	
	public static void setNoqueryNum(ICallback back) {
		noqueryNum = back;
	}
	
	public static void setIncomingCallback(ICallback back) {
		incomingCallback = back;
	}
	
	/**
	 * Synchronized on the class, so messages and call-state changes are handled one at a time.
	 * Input that is not valid JSON, or lacks a key read with getInt or getString, lands in the
	 * JSONException catch and is dropped.
	 */
	public synchronized static void route(String msg, Context c){
		try {
			JSONObject jobj = new JSONObject(msg);
			/**
			 * 带Head的消息根据Head中的type进行解析，
			 * 不带Head的消息根据外层的type和当前通话状态进行处理
			 */
			if(!jobj.isNull("head")) {
				JSONObject jhead = jobj.getJSONObject("head");
				int type_head = jhead.getInt("type");
				switch(type_head){
				case Config.CMID_APP_LOGIN_SSS_RESP_TYPE:
					//解析JSON文件，处理拿到的数据
					try{
						Constant.loginBean = new Gson().fromJson(msg, LoginBean.class);
					}catch(Exception e){
						S.o(">>>Google解析JSON报错>>>"+msg);
					}
					// can_connect is set even when the Gson parse fails, so loginBean may still
					// hold an earlier value.
					Config.can_connect = true;
					S.o(">>>登录成功>>");
					break;
				case Config.SESSION_INIT_RES_TYPE:
					try {
						Constant.calloutQueryBean = new Gson().fromJson(msg, CalloutBean.class);
					} catch (Exception e) {
						e.printStackTrace();
						S.o(">>>Google解析JSON报错>>>"+msg);
						break;
					}
					S.o("==>"+Constant.calloutQueryBean.toString());
					// The order decides the result: description "1" gives "not_exists" even when
					// destaccount is present; "found" is sent only when both checks pass.
					if(!TextUtils.isEmpty(Constant.calloutQueryBean.getBody().getDescription()) && Constant.calloutQueryBean.getBody().getDescription().equals("1")) {
						if(noqueryNum!=null) {
							noqueryNum.finish("not_exists");/* 不存在 */
						}
						break;
					}else if(TextUtils.isEmpty(Constant.calloutQueryBean.getBody().getDestaccount())) {
						if(noqueryNum!=null) {
							noqueryNum.finish("not_found");	/* 没找到 */
						}
						break;
					}
					S.o("查询成功:"+msg);
					if(noqueryNum!=null) {
						noqueryNum.finish("found");
					}
					
					break;
				// Head types other than 65538, 65539 and 6 are ignored.
				case Config.SAME_NUMBER_OTHER_LOGIN:
					S.o("+_+_+_+_+_+账号在其它地方登录+_+_+_+_+_+_+_+_+");
					/**
					 * 记录账号在其它地方登录的状态
					 */
					Config.net_state = PrevNetState.OTHER_LOGIN;
					break;
				}
			}else {
				// Messages without a head must carry "type". Here 2048 ends a call, 4096 answers,
				// and 1024 is handled as an incoming request.
				int type = jobj.getInt("type");
				/**
				 * 如果CALLOUT中进行处理拨出相关请求
				 */
				if(Constant.getSTATE() == CallState.CALL_OUT) {
					// In CALL_OUT a message counts as coming from the dialled peer when
					// destaccount equals the action number or is empty. Anything else is refused
					// with busy, as is every message while the action number is null.
					if(MasterApplication.getInstanse().getAction_number()!=null && (MasterApplication.getInstanse().getAction_number().equals(jobj.getString("destaccount")) || TextUtils.isEmpty(jobj.getString("destaccount")))) {
						if(type == Config.SESSION_PERIOD_HALT_TYPE) {
							//对方挂断电话
							if(calloutBack!=null) {
								calloutBack.finish("endcall");
							}
						}else if(type == Config.SESSION_PERIOD_ANSWER) {
							if(calloutBack!=null) {
								try {
									Constant.calloutResponse = new Gson().fromJson(msg, ResponseBean.class);
								} catch (Exception e) {
									e.printStackTrace();
									S.o(">>>Google解析JSON报错>>>"+msg);
									return;
								}
								calloutBack.finish("answer");
							}
							//这种情况表示对方接听了请求
						}else if(type == Config.SESSION_PERIOD_PROCEED_TYPE) {
							/*
							 * 这种情况表示自动应答了
							 */
							Constant.calloutResponse = new Gson().fromJson(msg, ResponseBean.class);
							// isPush false means both sides dialled each other at once, so this
							// side refuses with busy.
							if(Constant.calloutResponse.isPush()) {
								if(calloutBack!=null) {
									calloutBack.finish("auto_answer");
								}
							}else {
								/**
								 * 这种情况是两个号码同时拨打电话
								 */
								S.o("两个号码同时互拨的情况");
								//客户端主动请求拒绝这次通话
								refusePeerWithBusy(jobj.getString("destaccount"));
							}
						}
					}else {
						//这种情况是当前处于呼出电话, 有其它进来的电话
						S.o("当前在呼出电话, 有其它电话进来");
						refusePeerWithBusy(jobj.getString("destaccount"));
					}
				}
				/**
				 * 这里处理接听中的情况
				 */
				else if(Constant.getSTATE() == CallState.DIALED_INCOMING_BUSY) {
					//这种情况是对方先挂断了电话, 但是没有解除状态
					if(MasterApplication.getInstanse().getAction_number()==null) {
						if(callingBack!=null) {
							S.o("对方先挂断， 我这里又点了接听，");
							callingBack.finish(null);
						}
					}else if(!MasterApplication.getInstanse().getAction_number().equals(jobj.getString("destaccount")) && !TextUtils.isEmpty(jobj.getString("destaccount"))) {
						//这种情况是在接听电话时, 又有其它电话进来, 我需要发出无法接听的标志
						S.o("有电话进来, 接听后, 有其它电话进来");
						refusePeerWithBusy(jobj.getString("destaccount"));
					}else if(type == Config.SESSION_PERIOD_HALT_TYPE) {
						if(callingBack!=null) {
							//这种情况是说对方主动挂断了电话
							callingBack.finish(null);
						}
					}
				}
				/**
				 * 这种情况是自己呼出电话, 对方已经接听后, 需要处理的操作
				 */
				else if(Constant.getSTATE() == CallState.DIALED_CALLOUT_BUSY) {
					// An empty destaccount counts as the current peer here.
					if(!MasterApplication.getInstanse().getAction_number().equals(jobj.getString("destaccount")) && !TextUtils.isEmpty(jobj.getString("destaccount"))) {
						//这种情况是此时是发现有其它电话进来
						S.o("呼出电话,对方接听,然后有其它电话进来");
						refusePeerWithBusy(jobj.getString("destaccount"));
					}else if(type == Config.SESSION_PERIOD_HALT_TYPE) {
						//这种情况是对方挂断了电话
						if(calloutVFBack!=null) {
							calloutVFBack.finish("endcall");
						}
					}
				}
				/**
				 * 电话接进来后, 的处理事件
				 */
				else if(Constant.getSTATE() == CallState.CALL_IN) {
					S.o("action_num:"+MasterApplication.getInstanse().getAction_number()+"   destaccount:"+jobj.getString("destaccount"));
					// Only the action number's own messages pass; an empty destaccount is refused
					// too.
					if(MasterApplication.getInstanse().getAction_number()!=null && !MasterApplication.getInstanse().getAction_number().equals(jobj.getString("destaccount"))) {
						//这种情况表示接进来一个电话后，又来了另一个电话，第三方的来电，不接听
						S.o("已经有电话呼入，有第三方电话进入");
						refusePeerWithBusy(jobj.getString("destaccount"));
					}else if(type == Config.SESSION_PERIOD_HALT_TYPE) {
						//只有在这里，对方调用回调取消，那么就取消了所以有的操作
						S.o("》》》对方挂断电话");
						// Ringing is stopped even when no incomingCallback is registered.
						Intent i = new Intent("com.almetor.stopmusic");
						c.sendBroadcast(i);
						if(incomingCallback!=null) {
							incomingCallback.finish(null);
						}else {
							S.o("对方挂电话<<<<<<没有任何反应<<<<<<");
						}
					}
				}
				/**
				 * 这种情况是完全空闲的状态
				 */
				else if(Constant.getSTATE() == CallState.IDLE) {
					if(type == Config.SESSION_PERIOD_HALT_TYPE) {
						Intent i = new Intent("com.almetor.stopmusic");
						c.sendBroadcast(i);
					}else if(type == Config.SESSION_PERIOD_PROCEED_TYPE) {
						try {
							Constant.incomingResponse = new Gson().fromJson(msg, ResponseBean.class);
						} catch (Exception e) {
							S.o(">>>Google解析JSON报错>>>"+msg);
							e.printStackTrace();
							return;
						}
						// Refused with endsession and returned before any state change, so the
						// state stays IDLE.
						if(Config.setting_enabale_harry || Constant.incomingResponse.isPush()) {
							S.o(">>>有来电， 设置了规定时间拒绝来电>>>");
							MessageBuilderAPI builder = new MessageBuilderAPI();
							String refuse = builder.buildRefuseMessage(Config.SESSION_HALT_FILED_ACTION_END, Constant.incomingResponse.getDestaccount(), Constant.incomingResponse.getSrcaccount());
							String trimmed = builder.trim(refuse);
							String wrapped = builder.buildRefuseMessageWithData(trimmed, Constant.incomingResponse.getDestaccount());
							String packet = builder.trim(wrapped);
							MasterApplication.getInstanse().sendMessage(packet);
							return;
						}
						// The state becomes CALL_IN before the relay lookup and goes back to IDLE
						// if it fails. The action number is set and ringing starts only on
						// success.
						Constant.setSTATE(CallState.CALL_IN, "MessageDispatch》来电请求");
						S.o("》》》空闲有电话进入");
						Intent i = new Intent("com.almetor.playmusic");
						// The local port is generated and the network opened before the address
						// lookup, and both stay in place when it fails.
						MasterApplication.getInstanse().generateLocalPort();
						MasterApplication.getInstanse().getmMultimediaHelper().OpenNetWork(Config.LOCAL_PORT);
						MasterApplication.getInstanse().getInterIp(Constant.incomingResponse.getRelayip(), Constant.incomingResponse.getBakport());
						// Only the relayport lookup decides; the bakport result above is not
						// checked.
						if(!MasterApplication.getInstanse().getInterIp(Constant.incomingResponse.getRelayip(), Constant.incomingResponse.getRelayport())) {
							S.o("没有获取到外网地址， 结束通话");
							Constant.setSTATE(CallState.IDLE, "没有获取到外网地址, 设置为空闲");
						}else {
							MasterApplication.getInstanse().setAction_number(Constant.incomingResponse.getDestaccount());
							MasterApplication.getInstanse().getNotifiContext().sendBroadcast(i);
						}
					}else if(type == Config.SESSION_PERIOD_ANSWER) {
						/**
						 * 本方已经空闲却收到对方接听，说明双方状态没有同步，拒绝这次通话
						 */
						ResponseBean rb = null;
						try {
							rb = new Gson().fromJson(msg, ResponseBean.class);
						} catch (Exception e) {
							e.printStackTrace();
							S.o(">>>Google解析JSON报错>>>"+msg);
							return;
						}
						MessageBuilderAPI builder = new MessageBuilderAPI();
						String refuse = builder.buildRefuseMessage(Config.SESSION_HALT_FILED_ACTION_END, rb.getDestaccount(), rb.getSrcaccount());
						String trimmed = builder.trim(refuse);
						String wrapped = builder.buildRefuseMessageWithData(trimmed, rb.getDestaccount());
						trimmed = builder.trim(wrapped);
						MasterApplication.getInstanse().sendMessage(trimmed);
						S.o("我当前已经空闲,收到同意接听, 证明数据没有同步,拒绝操作"+trimmed);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a busy refusal from this login account to destaccount. The steps run build, trim, wrap
	 * with data, then trim again.
	 */
	private static void refusePeerWithBusy(String destaccount) {
		MessageBuilderAPI builder = new MessageBuilderAPI();
		String mess = builder.buildRefuseMessage(Config.SESSION_HALT_FILED_ACTION_BUSY, destaccount, MasterApplication.getInstanse().getLogin_account());
		String trimmed = builder.trim(mess);
		String wrapped = builder.buildRefuseMessageWithData(trimmed, destaccount);
		trimmed = builder.trim(wrapped);
		//客户端主动请求拒绝这次通话
		MasterApplication.getInstanse().sendMessage(trimmed);
	}
}
