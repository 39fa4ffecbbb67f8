package com.im.http;

public interface IRequestBasetListener {
	void onSuccess(String result);

	void onFailure(String msg);
}
