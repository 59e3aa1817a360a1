/*
 * Drives HdVideo's static board calls. The system property hdvideo.signal gives the signal as
 * comma-separated values: format code, format name, width, height, rate and quality. Calls return
 * 0 on success and -1 after Destroy, or when they cannot take the static semaphore mSemaphore in
 * time. GetFmtInfo gives null before a source is set or while the lock is held, a NOSIGNAL info
 * when the property is unset, and a placeholder after Destroy. The last test checks FmtInfo's own
 * rules for validity, quality, type name and equality.
 */
package com.mireren.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Semaphore;

/**
 * HdVideo on the capture board's stand-in, whose input signal is the property hdvideo.signal.
 */
@RunWith(RobolectricTestRunner.class)
public class HdVideoTest {

    @After
    public void tearDown() {
        // Clearing the signal after each test keeps one test's property out of the next.
        System.clearProperty("hdvideo.signal");
    }

    private static int power() {
        // Read by reflection. The tests expect 1 after power on, 0 after power off and -1 after
        // Destroy.
        return ReflectionHelpers.callStaticMethod(HdVideo.class, "GetHdVideoPower");
    }

    @Test
    public void boardReportsTheSignalOfTheSourceSet() {
        assertEquals(0, HdVideo.Create());
        // The board is created but no source is set yet, so there is no format to report.
        assertNull(HdVideo.GetFmtInfo());
        System.setProperty("hdvideo.signal", "3,PAL,720,576,25,80");
        assertEquals(0, HdVideo.InitVideoSource(HdVideo.CVBS));
        FmtInfo info = HdVideo.GetFmtInfo();
        assertEquals(720, info.GetWidth());
        assertEquals(576, info.GetHeight());
        assertEquals(25, info.GetHz());
        // The fields follow the property: format code 3, name PAL, 720 by 576 at 25, quality 80.
        // The video type is the source passed to InitVideoSource.
        assertEquals(3, info.GetFmt());
        assertEquals("PAL", info.GetFmtName());
        assertEquals(HdVideo.CVBS, info.GetVideoType());
        assertEquals(80, info.GetQuality());
        // Create2 switches the source, so the same signal now reports HDMI as its type.
        assertEquals(0, HdVideo.Create2(HdVideo.HDMI));
        assertEquals(HdVideo.HDMI, HdVideo.GetFmtInfo().GetVideoType());

        // With the property gone, the board reports NOSIGNAL and the info is not valid.
        System.clearProperty("hdvideo.signal");
        info = HdVideo.GetFmtInfo();
        assertEquals("NOSIGNAL", info.GetFmtName());
        assertFalse(info.IsValid());
    }

    @Test
    public void powerOutputPtzAndDebugReachTheBoard() {
        HdVideo.Create2(HdVideo.HDMI);
        assertEquals(0, HdVideo.SetHdVideoPowerON());
        assertEquals(1, power());
        assertEquals(0, HdVideo.SetHdVideoPowerOFF());
        assertEquals(0, power());
        assertEquals(0, HdVideo.VideoOutputEnable(true));
        assertEquals(0, HdVideo.PtzCmdAction(2));
        assertEquals(0, HdVideo.PtzCmdParameter(1, 2, 3, 4, 5, 6));
        assertEquals(0, HdVideo.PtzCmdActionWithParameter(2, 1, 2, 3, 4, 5, 6));
        assertEquals(0, HdVideo.Debug(true));
    }

    @Test
    public void destroyShutsEveryCallUntilCreate() {
        HdVideo.Create();
        HdVideo.InitVideoSource(HdVideo.SDI);
        assertEquals(0, HdVideo.Destroy());
        // A second Destroy also fails, and so does each call below until Create runs again.
        assertEquals(-1, HdVideo.Destroy());
        assertEquals(-1, HdVideo.SetHdVideoPowerON());
        assertEquals(-1, HdVideo.InitVideoSource(HdVideo.SDI));
        assertEquals(-1, HdVideo.VideoOutputEnable(true));
        assertEquals(-1, HdVideo.PtzCmdAction(1));
        assertEquals(-1, HdVideo.Debug(false));
        assertEquals(-1, power());
        // After Destroy, GetFmtInfo gives a zero-width placeholder named Hdvideo rather than null.
        FmtInfo placeholder = HdVideo.GetFmtInfo();
        assertEquals(0, placeholder.GetWidth());
        assertEquals("Hdvideo", placeholder.GetFmtName());
        assertEquals(0, HdVideo.Create());
        assertEquals(0, HdVideo.SetHdVideoPowerON());
    }

    @Test
    public void callsThatWaitPastTheLockTimeoutLeaveTheBoardAlone() {
        HdVideo.Create2(HdVideo.HDMI);
        // The test takes the free permit itself, so HdVideo's calls time out waiting for it.
        Semaphore lock = ReflectionHelpers.getStaticField(HdVideo.class, "mSemaphore");
        assertTrue(lock.tryAcquire());
        try {
            assertEquals(-1, HdVideo.Create());
            assertEquals(-1, HdVideo.Create2(HdVideo.SDI));
            assertNull(HdVideo.GetFmtInfo());
            // The timed-out calls neither took nor released the permit, so the count is still 0.
            assertEquals(0, lock.availablePermits());
        } finally {
            lock.release();
        }
        // Once the permit is released, calls succeed again.
        assertEquals(0, HdVideo.Create());
    }

    @Test
    public void fmtInfoValidityTypeNameAndEquality() {
        // For this AHD info, quality 20 is valid while 19 and 101 are not.
        assertTrue(new FmtInfo(576, 720, 3, "PAL", HdVideo.AHD, 25, 20).IsValid());
        assertFalse(new FmtInfo(576, 720, 3, "PAL", HdVideo.AHD, 25, 19).IsValid());
        assertFalse(new FmtInfo(576, 720, 3, "PAL", HdVideo.AHD, 25, 101).IsValid());
        // This SDI info counts as valid with quality 5, and GetQuality reports 100 for it.
        FmtInfo sdi = new FmtInfo(1080, 1920, 0x65, "SDI", HdVideo.SDI, 25, 5);
        assertTrue(sdi.IsValid());
        assertEquals(100, sdi.GetQuality());
        // This HDMI info is valid with quality 0. A zero rate or a zero height makes an info
        // invalid.
        assertTrue(new FmtInfo(1080, 1920, 0x20f, "HDMI", HdVideo.HDMI, 60, 0).IsValid());
        assertFalse(new FmtInfo(1080, 1920, 1, "x", HdVideo.SDI, 0, 100).IsValid());
        assertFalse(new FmtInfo(0, 1920, 1, "x", HdVideo.SDI, 25, 100).IsValid());

        assertEquals("SDI", sdi.GetVideoTypeName());
        assertEquals("CVI", new FmtInfo(1, 1, 1, "", HdVideo.CVI, 1, 1).GetVideoTypeName());
        assertEquals("TVI", new FmtInfo(1, 1, 1, "", HdVideo.TVI, 1, 1).GetVideoTypeName());
        // CVBS has no name in GetVideoTypeName and gets its error text.
        assertEquals("ERROR TYPE !", new FmtInfo(1, 1, 1, "", HdVideo.CVBS, 1, 1).GetVideoTypeName());

        // Sizes, name, type, rate and quality all differ here, yet the infos are equal because the
        // format codes match. Codes that differ by one are not equal, and a String never equals an
        // info.
        assertTrue(sdi.equals(new FmtInfo(720, 1280, 0x65, "other", HdVideo.TVI, 30, 90)));
        assertFalse(sdi.equals(new FmtInfo(1080, 1920, 0x66, "SDI", HdVideo.SDI, 25, 5)));
        assertFalse(sdi.equals("SDI"));
    }
}
