/*
 * Declares static native methods bound to the tvt library, plus jniCallBack, the interface a
 * caller passes to setUpdateTimeCallback.
 */
package com.hello.jnitest;

public class Myclass {
	static {
		System.loadLibrary("tvt");
	}
	public interface jniCallBack
	{
		/**
		 * Receives an untyped Object, so implementations must cast it.
		 */
		void updateTime(Object obj);
	}
	public static  native void setUpdateTimeCallback(jniCallBack myclass);
	public static native void DiscoverIp(String pInitIP);
	public  static  native  int  ActiveDeviceConfig(int devID,  String usename,  String passwd);
	 public static  native void JavaCallJniRefresh();
	 public static  native  void  SetNetworkSetting(int nID, String  pAdapterName,String ipAddress,String gateWay, String  pNetMask,  String pMAC);
}
