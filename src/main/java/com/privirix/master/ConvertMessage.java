package com.privirix.master;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ConvertMessage {

	/**
	 * 将消息转换为带长度包头和结尾0字节的数据包
	 * @param stringMessage
	 * @return
	 */
	public static ByteBuffer ConvertMessage2ByteBuffer(String stringMessage) {

		ByteBuffer buf = null;
		L.i("发送的数据:"+stringMessage);
		
		// Null or empty input yields a null buffer, not an empty packet.
		if (TextUtils.isEmpty(stringMessage)) {
			L.e("数据为空");
		} else {
			// Uses the platform default charset. The header counts bytes, not characters.
			byte[] jsonData = stringMessage.getBytes();
			
			// 包头长度为 JSON 长度 +1
			short pkgLenth = (short) (jsonData.length + 1);

			ByteArrayOutputStream bRequestStream = new ByteArrayOutputStream();
			byte[] headBuf = new byte[2];
			// Length goes high byte first. For example, 300 JSON bytes give a length of 301 =
			// 0x012D, sent as 0x01 0x2D.
			headBuf[1] = (byte) (pkgLenth);
			headBuf[0] = (byte) (pkgLenth >> 8);
			// This zero byte is counted in the header length, which is why that length is the JSON
			// length plus one.
			byte[] endBuf = new byte[] { 0 };
			bRequestStream.write(headBuf, 0, headBuf.length);
			bRequestStream.write(jsonData, 0, pkgLenth - 1);
			bRequestStream.write(endBuf, 0, endBuf.length);
			// 发送包括头结尾包
			byte[] requestData = bRequestStream.toByteArray();
		

			if (bRequestStream != null) {
				try {
					bRequestStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			buf = ByteBuffer.wrap(requestData);
		}
		return buf;
	}

}
