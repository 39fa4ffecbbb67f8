package com.privirix.master;

/**
 * Call phase set through Constant.setSTATE. CallBroadcast resets it to IDLE when it refuses a
 * call.
 */
public enum CallState {
    IDLE,         // 空闲
    DIALED_INCOMING_BUSY,  // 正在通话,来电品声界面
    DIALED_CALLOUT_BUSY,  // 去电品声界面
    CALL_OUT,     // 去电
    CALL_IN;      // 来电
}
