/*
 * Mutable record of one device: index, int activation flag, address strings.
 */
package com.hello.jnitest.DevInfo;

public class DevListInfo {

	  public int index;
	  public  int isActivate;
	  public  String ipAddr;
	  public  String macAddr;
	  public  String GateWayAddr;
	  public  String SubMaskAddr;
}
