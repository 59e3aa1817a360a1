/*
 * Parses one device reply in XML into a new SaoInfor and appends it to the caller's list unless an
 * entry with the same MAC is already there. The pull parser acts on start tags only. Each
 * recognised tag name copies a fixed set of its attributes into the record, and a later tag with
 * the same name overwrites earlier values. Parse errors are printed and swallowed, so the list
 * comes back without the new record.
 */
package com.mireren.tools;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class SaxJson {
	public static ArrayList<SaoInfor> getXML(String xmlsource,ArrayList<SaoInfor> ret) {
		// A null list yields null and nothing is parsed.
		if( ret==null){
			return null;
		}
		
		SaoInfor target = new SaoInfor(); 
		
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xmlsource));
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					if ("DEVICE_TYPE".equals(parser.getName())) {
						target.mDcType = parser.getAttributeValue(null,
								"DeviceType");
					} else if ("IPC_SERIALNUMBER".equals(parser.getName())) {
						target.mDcSerial = parser.getAttributeValue(null,
								"SerialNumber");
					} else if ("LANConfig".equals(parser.getName())) {
						target.mNetType = parser.getAttributeValue(null,
								"AllNetConnectEnable");
						
						target.mDcMac = parser.getAttributeValue(null,
								"MacAddress");
						target.mDcDhcp = parser.getAttributeValue(null,
								"");
						target.mDcIp = parser.getAttributeValue(null,
								"IPAddress");
						target.mDcMask = parser.getAttributeValue(null,
								"Netmask");
						target.mDcGate = parser.getAttributeValue(null,
								"Gateway");
						target.mDcNs = parser.getAttributeValue(null,
								"DNS1");
						target.mDcNs2 = parser.getAttributeValue(null,
								"DNS2");
					} else if ("StreamAccess".equals(parser.getName())) {
						target.mDcWEBPort = parser.getAttributeValue(null,
								"");
						
						target.mDcVidePort = parser.getAttributeValue(null,
								"VideoPort"); 
						target.mDcRTPOverRTSP = parser.getAttributeValue(null,
								"");
						target.mDcPTZPort = parser.getAttributeValue(null,
								"");
						target.mAuth = parser.getAttributeValue(null,
								"Auth");
					} else if ("VERSION".equals(parser.getName())) {
						target.mDcVersion = parser.getAttributeValue(null,
								"FileSystemVersion");
					}
					break;
				}

				type = parser.next();
			}
			
			// The match requires a non-null stored MAC, so a reply without a MacAddress attribute
			// never matches any entry and is added on every call.
			boolean isexit = false;
			for(SaoInfor infor : ret){
				if(infor.mDcMac != null && infor.mDcMac.equals(target.mDcMac)){
					isexit = true;
					break;
				}
			}
			if( !isexit){
				ret.add(target);
			} 

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
