/*
 * Feeds SaxJson.getXML camera replies in the XML_TOPSEE form that reply builds, then checks the
 * list it fills. The list gains one SaoInfor for each MAC not seen before, with fields taken from
 * the reply's attributes.
 */
package com.mireren.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SaxJsonTest {
    /**
     * Only the MAC and the IP vary between replies. The fixed attributes let each field be matched
     * to one known value.
     */
    private static String reply(String mac, String ip) {
        return "<?xml version=\"1.0\"?><XML_TOPSEE><MESSAGE_BODY>"
                + "<DEVICE_TYPE DeviceType=\"IPC\"/><IPC_SERIALNUMBER SerialNumber=\"SN42\"/>"
                + "<LANConfig AllNetConnectEnable=\"1\" MacAddress=\"" + mac + "\" IPAddress=\"" + ip
                + "\" Netmask=\"255.255.255.0\" Gateway=\"198.51.100.1\" DNS1=\"198.51.100.2\" DNS2=\"198.51.100.3\"/>"
                + "<StreamAccess VideoPort=\"554\" Auth=\"digest\"/><VERSION FileSystemVersion=\"3.1\"/>"
                + "</MESSAGE_BODY></XML_TOPSEE>";
    }

    @Test
    public void replyBecomesOneDeviceUnlessItsMacIsListed() {
        ArrayList<SaoInfor> list = new ArrayList<SaoInfor>();
        SaxJson.getXML(reply("00:12:41:c0:00:01", "198.51.100.70"), list);
        assertEquals(1, list.size());
        SaoInfor d = list.get(0);
        assertEquals("IPC", d.mDcType);
        assertEquals("SN42", d.mDcSerial);
        // The network type field takes the value of AllNetConnectEnable.
        assertEquals("1", d.mNetType);
        assertEquals("198.51.100.70", d.mDcIp);
        assertEquals("255.255.255.0", d.mDcMask);
        assertEquals("198.51.100.1", d.mDcGate);
        assertEquals("198.51.100.3", d.mDcNs2);
        assertEquals("554", d.mDcVidePort);
        assertEquals("digest", d.mAuth);
        assertEquals("3.1", d.mDcVersion);

        // The same MAC with another address adds no row. A new MAC adds one.
        SaxJson.getXML(reply("00:12:41:c0:00:01", "198.51.100.71"), list);
        assertEquals(1, list.size());
        SaxJson.getXML(reply("00:12:41:c0:00:02", "198.51.100.71"), list);
        assertEquals(2, list.size());
        // With no list to fill, getXML returns null.
        assertNull(SaxJson.getXML(reply("x", "y"), null));
    }

    @Test
    public void aListedReplyWithoutLanConfigKeepsNoDeviceOut() {
        ArrayList<SaoInfor> list = new ArrayList<SaoInfor>();
        // This reply has no LANConfig yet still adds a row, so the next reply, with a new MAC,
        // lands at index 1.
        SaxJson.getXML("<XML_TOPSEE><DEVICE_TYPE DeviceType=\"IPC\"/></XML_TOPSEE>", list);
        SaxJson.getXML(reply("00:12:41:c0:00:03", "198.51.100.72"), list);
        assertEquals(2, list.size());
        assertEquals("198.51.100.72", list.get(1).mDcIp);
    }
}
