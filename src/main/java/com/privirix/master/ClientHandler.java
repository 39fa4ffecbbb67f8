package com.privirix.master;

import android.content.Context;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.channels.ClosedChannelException;

import org.xsocket.MaxReadSizeExceededException;
import org.xsocket.connection.IConnectHandler;
import org.xsocket.connection.IDataHandler;
import org.xsocket.connection.IDisconnectHandler;
import org.xsocket.connection.INonBlockingConnection;

/**
 * Description ：处理响应
 */
public class ClientHandler implements IDataHandler, IConnectHandler, IDisconnectHandler {

	private Context c;
	
	public static boolean online = false;
	
	private boolean disconnect=false;
	/**
	 * 初始化处理者
	 * @param ctx
	 */
	public ClientHandler(Context ctx) {
		this.c=ctx;
		
	}

	/**
	 * 连接服务器唯一标识
	 * @param nbc
	 * @return
	 * @throws IOException
	 */
	@Override
	public boolean onConnect(INonBlockingConnection nbc) throws IOException,
			BufferUnderflowException, MaxReadSizeExceededException {	
		String remoteName = nbc.getRemoteAddress().getHostName();
		S.o(">>>remoteName："+remoteName+" 连接成功<<<");
		return true;
	}

	@Override
	public boolean onDisconnect(INonBlockingConnection nbc) throws IOException {
		S.o(">>>xSocket连接断开>>");
		// Allows one reconnect per two seconds. Further disconnect callbacks inside that window
		// are only logged.
		if(!disconnect){
			disconnect=true;
			S.o(">>>重新连接<<");
			MasterApplication.getInstanse().reConnected(null, "onDisconnect");
			new Thread(){
				
				@Override
				public void run() {
					
					try {
						sleep(2000);
						disconnect=false;
						S.o(">>>恢复可重新连接>>");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}
				
			}.start();
			
		}else{
			S.o("<<<正在处理断开连接，收到断开消息<<");
		}
		
		return false;
	}

	@Override
	public boolean onData(INonBlockingConnection nbc) throws IOException,
			BufferUnderflowException, ClosedChannelException,
			MaxReadSizeExceededException {
		int len = nbc.available(); // 接包内容所有长度
		
		byte[] bytes = nbc.readBytesByLength(len);
		if (bytes == null || bytes.length < 2) {
			return true;
		}
		byte x1 = bytes[0];
		byte x2 = bytes[1];
		// Payload length from the two header bytes, high byte first. For example, 0x01 0x02 gives
		// 258.
		int intLen = ((x1 & 0xff) << 8) | (x2 & 0xff);
		// A frame declaring zero length, or more bytes than were read, is dropped without closing
		// the connection.
		if (intLen < 1 || intLen > bytes.length - 2) {
			return true;
		}
		String data = new String(bytes, 0, intLen + 2);
		if (data.length() < 3) {
			return true;
		}

		// Drops the two header characters and the last one, which holds the trailing zero byte
		// that ConvertMessage appends.
		data = data.substring(2, data.length() - 1);

		// 连接到服务器的消息
		MessageDispatch.route(data, c);
		return true;
	}

}
