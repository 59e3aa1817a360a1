/*
 * Plain record for one discovered device: its network settings, identity, version, ports and
 * status, filled by the XML parser and matched on mDcMac to avoid duplicates.
 */
package com.mireren.tools;

public class SaoInfor {
	
	public int mIndex; 

	public boolean isCheck;
	 
	public String mNetType;
	
	public String mAuth; 
	 
	public String mDcDhcp;
	public String mDcIp;
	public String mDcMask;
	public String mDcGate;
	public String mDcNs;
	public String mDcNs2;
	public String mDcSerial;
	public String mDcPTZPort;
	public String mDcRTPOverRTSP;
	public String mDcMac;
	
	public String mDcType;
	public String mDcVersion;
	public String mDcWEBPort;
	public String mDcVidePort;
	
	public int mDcActivated; 
	public String mResult;   
}
