package com.im.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.im.IMConfig;
import com.im.handler.MessageReceiveDispatch;
import com.im.handler.MessageSendDispatch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xsocket.connection.IDataHandler;
import org.xsocket.connection.INonBlockingConnection;
import org.xsocket.connection.NonBlockingConnection;

/**
 * Owns the chat socket. A frame is [u16 big-endian L][JSON, UTF-8][0x00], L counting the JSON and
 * the 0. Connects and writes run in order on one thread; reads are buffered, so a frame split
 * across reads or several frames in one read are all routed.
 */
public class MessageManager implements IDataHandler {

	private static final String TAG = "MessageManager";
	private static MessageManager instance;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private volatile INonBlockingConnection connection;
	private String loginItel;
	private Context context;

	public static synchronized MessageManager getInstance() {
		if (instance == null) {
			instance = new MessageManager();
		}
		return instance;
	}

	public boolean isOpenSocket() {
		INonBlockingConnection c = connection;
		return c != null && c.isOpen();
	}

	/**
	 * Connects to the chat server and logs in as itel; nothing is done when already logged in as
	 * itel on an open socket.
	 */
	public void initSocket(Context ctx, final String itel) {
		context = ctx.getApplicationContext();
		IMConfig.ISOPENSOCKET = true;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (isOpenSocket() && TextUtils.equals(itel, loginItel)) {
					return;
				}
				closeConnection();
				try {
					synchronized (buffer) {
						buffer.reset();
					}
					INonBlockingConnection c = new NonBlockingConnection(IMConfig.SOCKET_IP, IMConfig.SOCKET_PORT, MessageManager.this);
					c.setConnectionTimeoutMillis(Long.MAX_VALUE);
					c.setEncoding("UTF-8");
					c.setAutoflush(true);
					connection = c;
					loginItel = itel;
					MessageSendDispatch.sendLogin(context, itel);
				} catch (IOException e) {
					Log.e(TAG, "连接聊天服务器失败", e);
				}
			}
		});
	}

	/**
	 * Frames and writes json; dropped when the socket is closed.
	 */
	public void sendMessage(final String json) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				INonBlockingConnection c = connection;
				if (c == null || !c.isOpen()) {
					Log.e(TAG, "未连接，丢弃消息: " + json);
					return;
				}
				byte[] data = json.getBytes(StandardCharsets.UTF_8);
				ByteBuffer frame = ByteBuffer.allocate(data.length + 3);
				frame.putShort((short) (data.length + 1)).put(data).put((byte) 0).flip();
				try {
					c.write(frame);
				} catch (IOException e) {
					Log.e(TAG, "发送失败", e);
				}
			}
		});
	}

	public void close() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				closeConnection();
			}
		});
	}

	private void closeConnection() {
		INonBlockingConnection c = connection;
		connection = null;
		loginItel = null;
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onData(INonBlockingConnection nbc) throws IOException {
		synchronized (buffer) {
			int available = nbc.available();
			if (available > 0) {
				buffer.write(nbc.readBytesByLength(available));
			}
			byte[] bytes = buffer.toByteArray();
			int pos = 0;
			while (bytes.length - pos >= 2) {
				int len = ((bytes[pos] & 0xff) << 8) | (bytes[pos + 1] & 0xff);
				if (bytes.length - pos - 2 < len) {
					break;
				}
				if (len > 1) {
					String json = new String(bytes, pos + 2, len - 1, StandardCharsets.UTF_8);
					try {
						new MessageReceiveDispatch().route(json, context);
					} catch (RuntimeException e) {
						Log.e(TAG, "处理消息失败: " + json, e);
					}
				}
				pos += 2 + len;
			}
			buffer.reset();
			buffer.write(bytes, pos, bytes.length - pos);
		}
		return true;
	}
}
