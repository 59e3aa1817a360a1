/*
 * Sends a text payload over UDP in one of three ways: plain unicast, through a multicast group, or
 * to a broadcast address. Each call opens a fresh socket and closes it before returning.
 * sendString holds an XML device-search request message, and groupPort defaults to 3000.
 */
package com.mireren.tools;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class TUdpSender {

	public String groupIp = ""; 
	public int groupPort = 3000;  
	public char sendbuff[]={};
	public String sendString = "<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n" +
							"<XML_TOPSEE>\n"+
							"<MESSAGE_HEADER\n"+
							"Msg_type=\"SYSTEM_SEARCHIPC_MESSAGE\"\n"+
							"Msg_code=\"1\"\n"+
							"Msg_flag=\"0\"\n"+
							"/>\n"+
							"<MESSAGE_BODY>\n"+
							"</MESSAGE_BODY>\n"+
							"</XML_TOPSEE>";
	
	WifiManager wifiManager;
	

    WifiManager.MulticastLock multicastLock;
    
    public TUdpSender(Activity activity){
    	wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
    }
    public TUdpSender(WifiManager w){
    	wifiManager = w; 
    }
 

    private void allowMulticast(){ 
    }
    
	/**
	 * Payload bytes use the platform default charset; any failure, including a host name that
	 * cannot be resolved, is dropped silently.
	 */
	public void DoSendMsg(String strIp, int iPort, String strString){
		allowMulticast();
		
		DatagramSocket mDatagramSocket = null;
		try {
			mDatagramSocket = new DatagramSocket();  
        	DatagramPacket mDatagramPacket = new DatagramPacket(strString.getBytes(), strString.getBytes().length, InetAddress.getByName(strIp), iPort);							
			mDatagramSocket.send(mDatagramPacket);  
			
		} catch (Exception e) {
			// send failures are ignored
		}
		finally{
			try {
				mDatagramSocket.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

    public void DoSendGroupMsg(String ip,int port, String min) {
    	allowMulticast();
    	
        MulticastSocket ms = null;
        try {
            ms = new MulticastSocket(port);

            ms.joinGroup(InetAddress.getByName(ip));
            // setLoopbackMode takes a disable flag, so passing false leaves loopback of this
            // host's own datagrams enabled.
            ms.setLoopbackMode(false);
            
            DatagramPacket p = new DatagramPacket(min.getBytes(), min.getBytes().length, InetAddress.getByName(ip), port);
            System.out.println(""+min.length());
            
            ms.send(p);
            
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
			try {
				ms.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
        }
    }

	/**
	 * On success the socket is already closed when it is returned; null is returned only when
	 * creating, resolving or sending throws.
	 */
	public DatagramSocket DoSendBroadcast(String ip, int port, String szMsg) {   
		
		DatagramSocket sock = null;
		try {
			sock = new DatagramSocket();
			DatagramPacket dp = new DatagramPacket(szMsg.getBytes(), szMsg.getBytes().length, InetAddress.getByName(ip), port);

			sock.send(dp);
			sock.disconnect();
			sock.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (sock != null) {
				sock.close();
			}
			return null;
		}
		
		return sock;
    }
	
	
}
