/*
 * Sends through TUdpSender to a UDP socket bound on loopback. It checks that unicast and broadcast
 * sends deliver the text unchanged, and that a broadcast to port -1 gives null.
 */
package com.mireren.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class TUdpSenderTest {

    private static String receive(DatagramSocket socket) throws Exception {
        // The 2048-byte buffer holds these short messages. The text is cut to the packet's length
        // before it is decoded as UTF-8.
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        socket.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), "UTF-8");
    }

    @Test
    public void unicastAndBroadcastReachTheListener() throws Exception {
        TUdpSender sender = new TUdpSender((WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE));
        // Port 0 lets the system pick a free port. The five-second timeout makes a lost datagram
        // fail the test instead of hanging it.
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        socket.setSoTimeout(5000);
        try {
            sender.DoSendMsg("127.0.0.1", socket.getLocalPort(), sender.sendString);
            assertEquals(sender.sendString, receive(socket));
            sender.DoSendBroadcast("127.0.0.1", socket.getLocalPort(), "search");
            assertEquals("search", receive(socket));
            assertNull(sender.DoSendBroadcast("127.0.0.1", -1, "search"));
        } finally {
            socket.close();
        }
    }
}
