/*
 * Plain holder of three public strings; address starts empty, ip and eth0 start null.
 */
package com.mireren.commtools;

public class EthInfor {
	  public	String address = "";
	  public String ip;
	  public String eth0;
}
