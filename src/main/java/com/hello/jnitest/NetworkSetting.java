/*
 * Mutable holder for one network configuration; every value, including ports and enable flags, is
 * kept as a String.
 */
package com.hello.jnitest;

public class NetworkSetting {
	public String discoveryMode;
	public String ipAddress;
	public String subMask;
	public String gateway;
	public String dns;
	public String dhcp;
	public String ntp;
	public String rtspEnable;
	public String rtspPort;
	public String httpEnable;
	public String httpPort;
	public String httpsEnable;
	public String httpsPort;
	public String hostName;
}
