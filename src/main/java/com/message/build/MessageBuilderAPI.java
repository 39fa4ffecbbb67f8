/*
 * Declares natively implemented calls that return message strings for login, logout, query,
 * call-out, answer, refuse and UDP exchanges, plus a Java helper that strips whitespace.
 */
package com.message.build;

public class MessageBuilderAPI {
	/**
	 * Native methods have no Java body and fail with UnsatisfiedLinkError unless a library
	 * defining them has been loaded.
	 */
	public native void init();
	public native void terminate();

	public native String buildLoginMessage(String id);
	public native String buildLoginoutMessage(String id);
	public native String buildQueryMessage(String phone);
	
	public native String buildCalloutMessage(String from,String to,int errno,String seid,int cid,String ip,int port,String ip2,int port2,boolean offset,int stamp,int reqType);
	public native String buildCalloutMessageWithData(String param,String data);
	public native String buildAnswerMessage(String from,String to,String seid,int errno,String ip,int port,String ip2,int port2,boolean offset,int stamp,int avType);
	public native String buildAnswerMessageWithData(String param,String data);
	public native String buildRefuseMessage(String from,String to,String seid);
	public native String buildRefuseMessageWithData(String param,String data);
	public native String buildUDPMessage(int seid,String data);
	
	public String trim(String msg){
		
		// Deletes every newline, tab and space, including those inside field values; a null msg
		// throws NullPointerException.
		return msg.replace("\n", "").replace("\t", "").replace(" ", "");
	}
}
