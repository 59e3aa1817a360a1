/*
 * Drives the IpSetting singleton against a NetworkSettingsProvider registered under the
 * com.mireren.system.set.ip authority, and against scripted shell replies from TestDevice. Static,
 * DHCP and PPPoE settings are written through IpSetting and read back through the same resolver or
 * through the provider's public fields, with getMode checked after each write. Two tests switch
 * the build brand with ShadowBuild; that brand sends PPPoE credentials by broadcast and reads the
 * ppp0 addresses from getprop.
 */
package com.org.wlt.appsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;

import com.mireren.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

import stubs.NetworkSettingsProvider;

@RunWith(RobolectricTestRunner.class)
public class IpSettingTest {
    private NetworkSettingsProvider provider;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers the provider under the authority IpSetting queries, so each test works on its
        // own provider instance.
        provider = Robolectric.setupContentProvider(NetworkSettingsProvider.class, "com.mireren.system.set.ip");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void staticAddressIsSetAndReadBack() {
        // Before anything has been set, getIpString returns null rather than empty values.
        assertNull(IpSetting.Init().getIpString(resolver));
        ContentValues values = new ContentValues();
        values.put("ip", "198.51.100.9");
        values.put("gate", "198.51.100.1");
        values.put("mask", "255.255.255.0");
        values.put("dns", "198.51.100.2");
        values.put("other", "dropped");
        // Only the four keys ip, gate, mask and dns are read back; a static address sets mode 1.
        assertTrue(IpSetting.Init().setIp(values, resolver));
        ContentValues back = IpSetting.Init().getIpString(resolver);
        assertEquals("198.51.100.9", back.getAsString("ip"));
        assertEquals("255.255.255.0", back.getAsString("mask"));
        assertEquals("198.51.100.1", back.getAsString("gate"));
        assertEquals("198.51.100.2", back.getAsString("dns"));
        assertEquals(1, IpSetting.Init().getMode(resolver));
        // Null values are refused with false rather than throwing.
        assertFalse(IpSetting.Init().setIp(null, resolver));
    }

    @Test
    public void dhcpSetsTheMode() {
        // getMode reports back the number passed to setDHCP, here 0 and then 1.
        IpSetting.Init().setDHCP(resolver, 0);
        assertEquals(0, IpSetting.Init().getMode(resolver));
        IpSetting.Init().setDHCP(resolver, 1);
        assertEquals(1, IpSetting.Init().getMode(resolver));
    }

    @Test
    public void pppoeNeedsCredentialsAndHandsThemToTheProvider() {
        final int[] state = {0};
        IpSetting.Init().onConnectPPOE(null, "pw", RuntimeEnvironment.getApplication(), new IpSetting.CallBack() {
            @Override
            public void onCallBack(int s) {
                state[0] = s;
            }
        });
        // A missing user name stops the connection and reports -1 through the callback.
        assertEquals(-1, state[0]);
        // A null callback is accepted. With credentials given, the provider receives the user and
        // password, and the mode becomes 2.
        IpSetting.Init().onConnectPPOE("dsl-user", "dsl-pw", RuntimeEnvironment.getApplication(), null);
        assertEquals("dsl-user", provider.pppoeUser);
        assertEquals("dsl-pw", provider.pppoePassword);
        assertEquals(2, IpSetting.Init().getMode(resolver));
    }

    @Test
    public void a12PppoeCredentialsGoToTheSettingsAppAlone() {
        ShadowBuild.setBrand("Wlt-A12");
        // With this brand and no settings package providing the authority, no broadcast is sent at
        // all.
        IpSetting.Init().onConnectPPOE("dsl-user", "dsl-pw", RuntimeEnvironment.getApplication(), null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        // Registers the authority as belonging to the settings package, which is the condition for
        // the PPPoE broadcast.
        ProviderInfo settings = new ProviderInfo();
        settings.authority = "com.mireren.system.set.ip";
        settings.packageName = "com.mireren.sys.setting";
        settings.name = "IpProvider";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(settings);
        IpSetting.Init().onConnectPPOE("dsl-user", "dsl-pw", RuntimeEnvironment.getApplication(), null);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The broadcast is addressed to the settings package by name and carries the password as
        // an extra.
        assertEquals("com.mireren.action.pppoe", sent.get(0).getAction());
        assertEquals("com.mireren.sys.setting", sent.get(0).getPackage());
        assertEquals("dsl-pw", sent.get(0).getStringExtra("password"));
    }

    @Test
    public void a12ConnectedPppoeGivesThePpp0Addresses() throws Exception {
        ShadowBuild.setBrand("Wlt-A12");
        // Each entry pairs a command with its reply, separated by a tab. Both forms of the
        // connection check are answered, so either form reports a connected session.
        TestDevice.shellState("getprop net.pppoe.isConnected\ttrue",
                "getprop|grep net.pppoe.isConnected\t[net.pppoe.isConnected]: [true]",
                "getprop dhcp.ppp0.ipaddress\t203.0.113.9", "getprop dhcp.ppp0.mask\t255.255.255.255",
                "getprop dhcp.ppp0.gateway\t203.0.113.1", "getprop dhcp.ppp0.dns1\t203.0.113.2");
        // With a connected session under this brand, the addresses come from the ppp0 getprop
        // values rather than from the provider.
        ContentValues ppp0 = IpSetting.Init().getIpString(resolver);
        assertEquals("203.0.113.9", ppp0.getAsString("ip"));
        assertEquals("255.255.255.255", ppp0.getAsString("mask"));
        assertEquals("203.0.113.1", ppp0.getAsString("gate"));
        assertEquals("203.0.113.2", ppp0.getAsString("dns"));
        // An active PPPoE session is reported as mode 2.
        assertEquals(2, IpSetting.Init().getMode(resolver));
    }

    @Test
    public void shellCommandsGoThroughTheRootShell() throws Exception {
        // The ps output is scripted as three lines: a header row and two process rows.
        TestDevice.shellState("getprop|grep net.pppoe.isConnected\ttrue",
                "ps \tUSER PID PPID NAME", "ps \troot  812  1  /system/bin/pppd",
                "ps \troot  900  1  /system/bin/netd");
        assertEquals("true", IpSetting.Init().getComText("getprop|grep net.pppoe.isConnected"));
        // getPid returns the PID column of the row whose name matches; 812 belongs to the pppd
        // row.
        assertEquals("812", IpSetting.getPid("/system/bin/pppd"));
        // A process absent from the list returns null.
        assertNull(IpSetting.getPid("/system/bin/none"));
        IpSetting.rootCmd("run.sh");
        // rootCmd does not wait for the command, so the test polls until the shell log ends with
        // the command.
        TestDevice.until(() -> TestDevice.shellLog().endsWith("run.sh\n"));
    }
}
