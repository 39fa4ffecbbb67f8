package com.im.onlisten;

/**
 * Handed to the heartbeat; it calls nothing on it.
 */
public interface MessageListen {
}
