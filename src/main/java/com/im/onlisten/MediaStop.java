package com.im.onlisten;

/**
 * A voice recording long enough to send has stopped.
 */
public interface MediaStop {
	void medioStop();
}
