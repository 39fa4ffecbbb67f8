package com.im.onlisten;

import com.im.entity.MessageUserInfo;

/**
 * The open chat screen, called from the socket thread.
 */
public interface ChatListen {
	void onReceiveMessage(MessageUserInfo messageUserInfo);

	void onRefresh();

	void onLoginReq();

	void onGetMessageMyItelList();

	void onSendBack();
}
