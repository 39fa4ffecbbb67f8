package com.im.onlisten;

/**
 * The conversation list was refreshed from the server.
 */
public interface InGetListLinsten {
	void relist();
}
