/*
 * Declares instance methods with no Java bodies; each call runs code in a native library, which
 * MasterApplication's static initializer loads as AVInterface, and calling one before that library
 * is loaded throws UnsatisfiedLinkError. Arguments and outputs travel through the small holder
 * classes in this package. Under standard JNI naming, each method binds to a symbol derived from
 * the package, class and method name, so renaming any of them breaks the link unless the library
 * registers its methods explicitly.
 */
package com.cyderex;

import android.content.Context;

// JNI bindings to the native AVInterface media library
public class AVInterfaceAPI 
{
	public native int MediaInit(Context context , int screenheight );
	public native int ConnectCaptureDevice( );
	public native int StartCamera ( int cameraindex );
	public native int VieAddRemoteRender( Object glview ,float LocalLeft , float LocalTop ,
			float LocalRight , float LocalBttom , float RemoteToLocalMultiples);
	public native int GetNatType( String ipstring );
	public native int GetP2PPeer(P2PPeerParameters ppparameters, boolean ownscoketisready);
	public native boolean OpenNetWork( int localprot );
	public native int GetSelfInterAddr( String ip , int port, InterAddr interad );
	public native int SendUserData(byte[] userdata , int bytestolen , String ip , int port);
	public native boolean StartVoeMedia( String  ip , int port , TVoeConfigInfo vinfo );
	public native boolean StartVieMedia( String  ip , int port , TVideoConfigInfo infoparameters ,
			TVoeConfigInfo voeparm );
	public native int StopDetect( );
	public native boolean StopVoeMedia( );
	public native boolean StopVieMedia( );
	public native boolean CloseNetWork(  );
	public native int SetMuteEnble( int cameraindex , boolean onoff);
	public native boolean Terminate(  );
	public native int SwitchCamera ( int cameraindex );
	public native int StopCamera ( );
	public native int VieGetCameraOrientation ( int cameraindex );
	public native int VieSetRotation (  int rotate ); 
	public native int SetVoEControlParameters (  VoEControlParameters voeparameters   ); 
	public native int GetTopMediaDataSize (   ); 
}
