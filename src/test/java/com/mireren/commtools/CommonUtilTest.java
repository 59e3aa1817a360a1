/*
 * Checks CommonUtil against the device shell that TestDevice sets up and against Robolectric's
 * system properties. The tests cover root commands and their output lines, the rule for binding
 * eth0 to a camera's /24, IP format checking, the fallback for property values, and the password
 * history.
 */
package com.mireren.commtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.mireren.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void rootCmd2HandsEachOutputLineAndReturnsAfterTheShell() throws Exception {
        // Each entry is a command, a tab, then one output line. Both entries answer the same
        // command, so running it yields two lines.
        TestDevice.shellState("ip rule show\t0: from all lookup local", "ip rule show\t1: from all unreachable");
        final ArrayList<String> lines = new ArrayList<String>();
        CommonUtil.getInstance().rootCmd2("ip rule show", new CommonUtil.HandlerCmdText() {
            @Override
            public void doHandler(String text) {
                lines.add(text);
            }
        });
        // rootCmd2 returns only after the shell has ended, so both lines are already collected
        // here without any waiting.
        assertEquals(2, lines.size());
        assertEquals("1: from all unreachable", lines.get(1));
        CommonUtil.getInstance().rootCmd("wlt_misc cvbs_en_w 0");
        // The log lists the commands of both calls, one per line, in the order they were run.
        assertEquals("ip rule show\nwlt_misc cvbs_en_w 0\n", TestDevice.shellLog());
    }

    @Test
    public void addNetWordBindsOnlyASubnetTheDeviceLacks() throws Exception {
        TestDevice.shellState();
        // The last part is 7, not 254, so the device takes .254 on that /24.
        CommonUtil.getInstance().addNetWord("198.51.100.7");
        // The assertion expects a second add, so the first add is not seen by getLocalAddresses
        // here. A camera at .254 makes the device take .253 instead.
        CommonUtil.getInstance().addNetWord("198.51.100.254");
        // Three parts fail checkIPFormat, so nothing reaches the shell.
        CommonUtil.getInstance().addNetWord("198.51.100");
        String own = CommonUtil.getInstance().getLocalIpAddress();
        // The host's own first address already lies in its own /24, so addNetWord returns before
        // running any command.
        if (own != null) {
            CommonUtil.getInstance().addNetWord(own);
        }
        assertEquals("ip addr add 198.51.100.254/24 dev eth0\nip addr add 198.51.100.253/24 dev eth0\n",
                TestDevice.shellLog());
    }

    @Test
    public void checkIPFormatTakesFourPartsOfZeroTo255() {
        CommonUtil util = CommonUtil.getInstance();
        assertTrue(util.checkIPFormat("0.0.0.0"));
        assertTrue(util.checkIPFormat("255.255.255.255"));
        // A part of 256 passes the regex's one to three digits but fails the 255 bound. The other
        // false cases fail the regex or the null check.
        assertFalse(util.checkIPFormat("256.1.1.1"));
        assertFalse(util.checkIPFormat("1.1.1"));
        assertFalse(util.checkIPFormat("1.1.1.1.1"));
        assertFalse(util.checkIPFormat("a.1.1.1"));
        assertFalse(util.checkIPFormat(null));
    }

    @Test
    public void getPropertyFallsBackWhenUnsetOrEmpty() {
        // getPropertyFallsBackWhenUnsetOrEmpty reads these overrides through its reflective call.
        // An empty value must fall back just as an unset one does.
        ShadowSystemProperties.override("persist.sys.wlt.user", "INVID");
        ShadowSystemProperties.override("wlt.statusbar.version", "");
        assertEquals("INVID", CommonUtil.getInstance().getProperty("persist.sys.wlt.user", ""));
        assertEquals("false", CommonUtil.getInstance().getProperty("wlt.statusbar.version", "false"));
        assertEquals("def", CommonUtil.getInstance().getProperty("no.such.property", "def"));
    }

    @Test
    public void setHistoryPassKeepsNewestFirstWithoutRepeats() {
        SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences("history", Context.MODE_PRIVATE);
        // Adding a again moves it to the front and drops its older copy, so three calls leave two
        // entries.
        CommonUtil.getInstance().setHistoryPass(sp, "h", "a");
        CommonUtil.getInstance().setHistoryPass(sp, "h", "b");
        CommonUtil.getInstance().setHistoryPass(sp, "h", "a");
        assertEquals("[\"a\",\"b\"]", sp.getString("h", null));
    }
}
