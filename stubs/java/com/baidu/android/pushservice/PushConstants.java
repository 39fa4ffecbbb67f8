// Stands in for the push SDK's PushConstants (the login type startWork takes).
package com.baidu.android.pushservice;

public class PushConstants {
	public static final int LOGIN_TYPE_API_KEY = 0;
}
