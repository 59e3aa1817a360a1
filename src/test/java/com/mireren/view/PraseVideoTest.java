/*
 * Checks PraseVideo's static helpers one by one: reading format and colour values out of shell
 * output, turning digit strings into numbers, naming signal codes and sorting them into families,
 * range checks, and preview sizes. Each test only calls the helpers and compares their return
 * values, with no setup between calls.
 */
package com.mireren.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PraseVideoTest {

    @Test
    public void getFmtFromStringOffsetsEachMarker() {
        // A VideoFmt value comes back raw (0x25 stays 0x25), while the CvbsFmt and HdmiFmt markers
        // map to the PraseVideo constants. The marker may sit anywhere in the text.
        assertEquals(0x25, PraseVideo.getFmtFromString("VideoFmt=0x25\n"));
        assertEquals(PraseVideo.CVBS_P, PraseVideo.getFmtFromString("CvbsFmt=0x40"));
        assertEquals(PraseVideo.CVBS_N, PraseVideo.getFmtFromString("ret CvbsFmt=0x04 ok"));
        assertEquals(PraseVideo.HDMI_1080P, PraseVideo.getFmtFromString("HdmiFmt=0x0f"));
        // Text without any marker returns NOSIGNAL.
        assertEquals(PraseVideo.NOSIGNAL, PraseVideo.getFmtFromString("error"));
        // When VideoFmt and CvbsFmt both appear, the VideoFmt value is returned.
        assertEquals(0x21, PraseVideo.getFmtFromString("VideoFmt=0x21 CvbsFmt=0x40"));
    }

    @Test
    public void cvbsColourReadersTakeTheirMarkerOrZero() {
        assertEquals(0x80, PraseVideo.getCvbsBrightnessFromString("GetCvbsBrightness=0x80"));
        // Hex digits are read in either case, so 0x3C gives 0x3c.
        assertEquals(0x3c, PraseVideo.getCvbsContrastFromString("GetCvbsContrast=0x3C\n"));
        assertEquals(0x7f, PraseVideo.getCvbsSaturationFromString("GetCvbsSaturation=0x7f"));
        // Each colour reader looks only for its own marker and returns 0 when that marker is
        // absent.
        assertEquals(0, PraseVideo.getCvbsSaturationFromString("GetCvbsContrast=0x3c"));
    }

    @Test
    public void stringToIntStopsAtTheFirstForeignCharacter() {
        assertEquals(31, PraseVideo.stringToInt("1f", 16));
        assertEquals(31, PraseVideo.stringToInt("1F", 16));
        // The cases require that spaces before or between leading zeros are skipped (" 0 5" gives
        // 5), while a space after a non-zero digit ends the number ("12 34" gives 0x12).
        assertEquals(5, PraseVideo.stringToInt(" 0 5", 16));
        assertEquals(0x12, PraseVideo.stringToInt("12 34", 16));
        assertEquals(42, PraseVideo.stringToInt("42x9", 10));
        // An empty string gives 0 rather than an exception.
        assertEquals(0, PraseVideo.stringToInt("", 16));
    }

    @Test
    public void signalAndVideoTypesFollowTheCodes() {
        assertEquals("AHDSD_PAL", PraseVideo.getSignalType(PraseVideo.AHDSD_PAL));
        assertEquals("CVI_1920x1080P_30FPS", PraseVideo.getSignalType(PraseVideo.CVI1080P_30FPS));
        assertEquals("CVBS_P", PraseVideo.getSignalType(PraseVideo.CVBS_P));
        assertEquals("HDMI_1920x1080P", PraseVideo.getSignalType(PraseVideo.HDMI_1080P));
        // A code with no name, such as 0x99, returns the ERR_UNKNOWN string.
        assertEquals(PraseVideo.ERR_UNKNOWN, PraseVideo.getSignalType(0x99));

        assertEquals(PraseVideo.AHD, PraseVideo.getVideoType(PraseVideo.AHD1080P_30FPS));
        assertEquals(PraseVideo.CVI, PraseVideo.getVideoType(PraseVideo.CVI720P_25FPS));
        assertEquals(PraseVideo.TVI, PraseVideo.getVideoType(PraseVideo.TVISD_PAL));
        // UNSURPORT is sorted into the SDI family.
        assertEquals(PraseVideo.SDI, PraseVideo.getVideoType(PraseVideo.UNSURPORT));
        // 255 is reported as no signal, while 0x100 and -1 lie outside every family and give
        // ERR_UNKNOWN.
        assertEquals(PraseVideo.ERR_NOSIGNAL, PraseVideo.getVideoType(255));
        assertEquals(PraseVideo.ERR_UNKNOWN, PraseVideo.getVideoType(0x100));
        assertEquals(PraseVideo.ERR_UNKNOWN, PraseVideo.getVideoType(-1));
    }

    @Test
    public void signalChecksKeepTheirRanges() {
        assertTrue(PraseVideo.isNoSignal(PraseVideo.NOSIGNAL));
        assertTrue(PraseVideo.isNoSignal(PraseVideo.NOSIGNAL2));
        // UNSURPORT counts as no signal, but CVBS_NOSIGNAL does not.
        assertTrue(PraseVideo.isNoSignal(PraseVideo.UNSURPORT));
        assertFalse(PraseVideo.isNoSignal(PraseVideo.CVBS_NOSIGNAL));
        // The CVBS range is 255 to 510 inclusive; each bound and the value one past it are tested.
        assertTrue(PraseVideo.isValidCvbsFmt(255) && PraseVideo.isValidCvbsFmt(510));
        assertFalse(PraseVideo.isValidCvbsFmt(254) || PraseVideo.isValidCvbsFmt(511));
        assertTrue(PraseVideo.isValidHdmiFmt(512) && PraseVideo.isValidHdmiFmt(767));
        assertFalse(PraseVideo.isValidHdmiFmt(511) || PraseVideo.isValidHdmiFmt(768));
        // Video formats span 0 to 255 and HDMI formats 512 to 767, both inclusive. 255 is valid
        // both as a video format and as a CVBS format.
        assertTrue(PraseVideo.isValidVideoFmt(0) && PraseVideo.isValidVideoFmt(255));
        assertFalse(PraseVideo.isValidVideoFmt(-1) || PraseVideo.isValidVideoFmt(256));
    }

    @Test
    public void previewSizeIs1080pOrTheDefault720p() {
        PraseVideo.PreviewSize size = PraseVideo.getPreviewSize(PraseVideo.SDI1080I_50FPS);
        assertEquals(1920, size.getWidth());
        assertEquals(1080, size.getHeight());
        // Any format other than the 1080 ones, NOSIGNAL included, falls back to 1280x720.
        assertEquals(1280, PraseVideo.getPreviewSize(PraseVideo.NOSIGNAL).getWidth());
        assertEquals(720, PraseVideo.getPreviewSize(PraseVideo.SDI720P_60FPS).getHeight());
    }
}
