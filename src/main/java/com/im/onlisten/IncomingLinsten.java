package com.im.onlisten;

/**
 * A message arrived while no chat screen is open (main thread).
 */
public interface IncomingLinsten {
	void outMessage();
}
