package com.privirix.master;

import android.content.Context;
import android.preference.PreferenceManager;

import com.cyderex.InterAddr;

public class Constant {
	
	/***
	 * 单例操作
	 */
	private static Constant instance;
	
	public void syncMethod(Object type){
		synchronized (type) {
			
			
		}
	}
	
	public static Constant getInstance(){
		if(instance==null){
			instance = new Constant();
		}
		return instance;
	}
	
	//呼入好友信息[用于初始化流程如果UDP 打洞没有初始化 打洞唯一IP 接受信息数据中心临时存储]
	public static ResponseBean incomingResponse = null;
	//呼出好友信息[用于初始化流程如果UDP 打洞没有初始化 打洞唯一IP 接受信息数据中心临时存储]
	public static ResponseBean calloutResponse = null;
	//UDP 打洞唯一IP
	public static InterAddr mInterAddr = null;
	public static UDPBean udpBean;
	public static int selfNATType = 0;
	public static String myLocalIP = null;
	
	public static int mtype =-2;
	
	public static CalloutBean calloutQueryBean ;
	public static LoginBean   loginBean;
	
	public static String ringing_path="default";
	
	public static String myPhoneNum;
	public static String getMyPhoneNum(Context ctx) {
		if(myPhoneNum==null){
			// The "itel" preference is cached only once it is non-null, so a missing value is read
			// again on every call.
			myPhoneNum = PreferenceManager.getDefaultSharedPreferences(ctx).getString("itel", null);
		}
		return myPhoneNum;
	}

	/**
	 * @param myPhoneNum 本人手机号码
	 */
	public static void setMyPhoneNum(String myPhoneNum) {
		// Replaces only the cached number and does not write the preference. getMyPhoneNum returns
		// this value from then on.
		Constant.myPhoneNum = myPhoneNum;
	}

	// 呼入的应用layer
	public static String phone = null;
	
	// 统一状态设置
	public static boolean isCalling = false;

	private static CallState STATE = CallState.IDLE;

	/**
	 * Getter and setter lock on the class, so a state set on one thread is seen by readers on
	 * another.
	 */
	public static synchronized CallState getSTATE() {
		return STATE;
	}

	public static synchronized void setSTATE(CallState sTATE,String place) {
		S.o(place+"<<<   >>>设置通话状态:"+sTATE);
		STATE = sTATE;
		
	}

}
