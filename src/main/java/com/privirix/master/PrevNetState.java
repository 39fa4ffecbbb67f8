package com.privirix.master;

/**
 * route sets OTHER_LOGIN on head type 6.
 */
public enum PrevNetState {
	NONE,		//首次进入应用
	OFFLINE,	//当前网络在离线状态
	OTHER_LOGIN,//其它地方登陆了
	CHANGE		//切换了账户
}
