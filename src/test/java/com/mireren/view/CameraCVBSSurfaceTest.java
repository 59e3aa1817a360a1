/*
 * Exercises CameraCVBSSurface's signal polling, preview sizing, photo capture and recording
 * against scripted shell replies. setUp registers a camera and a camcorder profile, attaches the
 * surface and records every signal callback. Each test then scripts the CvbsFmt reply through
 * TestDevice, starts polling with openGetSignle and uses until to wait for the private camera
 * field to reach the expected preview size or to close. tearDown stops polling, releases the
 * camera and clears the hdvideo.signal property so the next test starts from nothing.
 */
package com.mireren.view;

import static com.mireren.TestDevice.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import com.mireren.TestDevice;
import com.mireren.service.HdVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The CVBS preview in an activity: the input format comes from the device shell's stand-in
 * (wlt_misc CvbsFmt 0) or, on w169, from the capture board's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraCVBSSurfaceTest {
    /**
     * Set in setUp and reached through reflection by camera(); its camera field is null whenever
     * no preview is open.
     */
    private CameraCVBSSurface surface;
    /**
     * Callbacks arrive from the polling side while the test thread reads the list, so a
     * copy-on-write list keeps contains() free of concurrent-modification errors.
     */
    private final List<String> signals = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() {
        // Registers a back-facing camera 0 with the shadow, so the surface has a camera to open in
        // the test environment.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // Adds a QUALITY_HIGH camcorder profile for camera 0 at 720x576, so a lookup of that
        // profile during recording finds one.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_HIGH, 2, 2, 2000000, 25,
                        720, 576, 3, 64000, 8000, 1));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        surface = new CameraCVBSSurface(activity);
        activity.setContentView(surface);
        // Called by hand because nothing drives the holder's callbacks here; without this call the
        // surface would not act as created.
        surface.surfaceCreated(surface.getHolder());
        // Each callback is stored as "isSingle err". For example, a callback with false and 319 is
        // stored as "false 319", which is the exact string the tests search for.
        surface.addOnsignle((isSingle, err) -> signals.add(isSingle + " " + err));
    }

    @After
    public void tearDown() {
        // Stops polling before releasing the camera, so a poll still in flight cannot reopen the
        // camera after tearDown.
        surface.stopGetSignle();
        surface.onCameraEixt();
        System.clearProperty("hdvideo.signal");
    }

    private Camera camera() {
        return ReflectionHelpers.getField(surface, "camera");
    }

    /**
     * Returns false while no camera is open, so until() keeps waiting rather than failing on a
     * null camera.
     */
    private boolean previewIs(int width, int height) {
        Camera camera = camera();
        if (camera == null) {
            return false;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        return size != null && size.width == width && size.height == height;
    }

    private static int polls() throws Exception {
        // Counts how many times the CvbsFmt query was sent. Splitting with limit -1 keeps trailing
        // empty pieces, so a log holding the command twice yields 3 pieces and a count of 2, even
        // when the log ends with the command.
        return TestDevice.shellLog().split("wlt_misc CvbsFmt 0\n", -1).length - 1;
    }

    @Test
    public void pollingFollowsTheCvbsSignal() throws Exception {
        // A CvbsFmt of 0x40 parses to CVBS_P and must open a 720x576 preview. In each step the
        // expected callback code is 255 more than the raw value: 0x40 gives 319, 0x04 gives 259,
        // 0x00 gives 255 and 0x80 gives 383.
        TestDevice.shellState("wlt_misc CvbsFmt 0\tCvbsFmt=0x40");
        surface.openGetSignle();
        until(() -> previewIs(720, 576));
        assertTrue(signals.contains("false 319"));

        TestDevice.shellState("wlt_misc CvbsFmt 0\tCvbsFmt=0x04");
        until(() -> previewIs(720, 480));
        assertTrue(signals.contains("true 259"));

        // With a value of 0x00 the camera must close, and polling must go on: at least five
        // queries must have been logged.
        TestDevice.shellState("wlt_misc CvbsFmt 0\tCvbsFmt=0x00");
        until(() -> camera() == null);
        assertTrue(polls() >= 5);
        assertTrue(signals.contains("false 255"));

        TestDevice.shellState("wlt_misc CvbsFmt 0\tCvbsFmt=0x40");
        until(() -> previewIs(720, 576));
        // A value of 0x80 also closes the camera, and this case also writes "wlt_misc cvbs_en_w 0"
        // to the shell.
        TestDevice.shellState("wlt_misc CvbsFmt 0\tCvbsFmt=0x80");
        until(() -> camera() == null);
        assertTrue(TestDevice.shellLog().contains("wlt_misc cvbs_en_w 0\n"));
        assertTrue(signals.contains("false 383"));

        surface.stopGetSignle();
        // The 700 ms sleep lets a poll already in progress finish before the count is taken. An
        // unchanged count 1300 ms later shows that stopGetSignle ended the polling.
        Thread.sleep(700);
        int polled = polls();
        Thread.sleep(1300);
        assertEquals(polled, polls());
        assertNull(camera());
    }

    @Test
    public void pollingStartsAgainOnANewSurface() throws Exception {
        TestDevice.shellState("wlt_misc CvbsFmt 0\tCvbsFmt=0x40");
        surface.openGetSignle();
        until(() -> previewIs(720, 576));
        // Destroying the surface must release the camera at once. Polling then restarts only after
        // a new surfaceCreated is followed by openGetSignle.
        surface.surfaceDestroyed(surface.getHolder());
        assertNull(camera());
        Thread.sleep(700);
        surface.surfaceCreated(surface.getHolder());
        surface.openGetSignle();
        until(() -> previewIs(720, 576));
    }

    @Test
    public void photoAndRecordingUseTheOpenCamera() throws Exception {
        TestDevice.shellState("wlt_misc CvbsFmt 0\tCvbsFmt=0x40");
        surface.openGetSignle();
        until(() -> previewIs(720, 576));
        File photo = File.createTempFile("photo", ".jpg");
        // The temporary file is deleted first, so exists() can only pass if takePhoto wrote the
        // photo itself.
        photo.delete();
        final String[] taken = {null};
        surface.takePhoto(photo.getPath(), path -> taken[0] = path);
        assertEquals(photo.getPath(), taken[0]);
        assertTrue(photo.exists());

        File video = File.createTempFile("video", ".mp4");
        surface.openRecoder(video.getPath());
        MediaRecorder recorder = ReflectionHelpers.getField(surface, "mMediaRecorder");
        assertNotNull(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertEquals(video.getPath(), shadowOf(recorder).getOutputPath());
        // A second openRecoder call with a recording running stops it and clears mMediaRecorder
        // rather than starting another recording.
        surface.openRecoder(video.getPath());
        assertNull(ReflectionHelpers.getField(surface, "mMediaRecorder"));
        photo.delete();
        video.delete();
    }

    @Test
    public void w169PollsTheBoardAndOpensAtItsSize() throws Exception {
        // Called with no entries, so no CvbsFmt reply is scripted; on the w169 path the signal
        // comes from HdVideo and the hdvideo.signal property instead.
        TestDevice.shellState();
        HdVideo.Create();
        ShadowSystemProperties.override("wlt.cvbs.path", "w169");
        System.setProperty("hdvideo.signal", "3,PAL,960,576,25,80");
        surface.openGetSignle();
        // The preview must open at 960x576, and the board check must leave "wlt_misc W168Verify
        // 0xd8" in the shell log.
        until(() -> previewIs(960, 576));
        assertTrue(signals.contains("false 319"));
        assertTrue(TestDevice.shellLog().contains("wlt_misc W168Verify 0xd8\n"));
        surface.surfaceDestroyed(surface.getHolder());
        // The camera on this path is checked only after a 1.5 s pause, so its release is awaited
        // rather than expected at once.
        Thread.sleep(1500);
        assertNull(camera());
    }
}
