/*
 * Tests BugUpAppliction's crash reporting against a local CrashLogService listening on port 80.
 * posturl is called in-process. The uncaught-exception path runs CrashingApp in a child JVM,
 * because the crash report ends the process and would otherwise end the test run as well. crash()
 * returns the JSON request the service received, and the two storage tests check what was left in
 * the track log.
 */
package com.org.wlt.appsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.mireren.TestDevice;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.CrashLogService;

@RunWith(RobolectricTestRunner.class)
public class BugUpApplictionTest {

    @Test
    public void posturlPostsTheLogOrSaysTheServiceIsDown() throws Exception {
        BugUpAppliction app = (BugUpAppliction) RuntimeEnvironment.getApplication();
        CrashLogService service = new CrashLogService(80);
        try {
            // While the service runs, the reply is its JSON status and must report the two posted
            // fields, DeviceId and Logs.
            String answer = app.posturl("camera 3 lost");
            assertTrue(answer, answer.startsWith("{\"status\":\"ok\",\"fields\":2,"));
            Map<String, String> fields = service.received().get(0);
            assertEquals("YOUR_DEVICE_ID", fields.get("DeviceId"));
            assertEquals("camera 3 lost", fields.get("Logs"));
        } finally {
            service.stop();
        }
        // Once the service has stopped, posturl returns a fixed failure message rather than
        // throwing.
        assertEquals("Fail to establish http connection!", app.posturl("camera 3 lost"));
    }

    /** Runs CrashingApp in a child JVM on that storage state; the request the service got. */
    private static JSONObject crash(String storage) throws Exception {
        CrashLogService service = new CrashLogService(80);
        try {
            ArrayList<String> command = new ArrayList<String>();
            // Starts the same Java runtime and forwards four properties, so the child uses the
            // same Robolectric jars, temp directory, native library path and hosts file as this
            // JVM.
            command.add(System.getProperty("java.home") + "/bin/java");
            for (String key : new String[]{"robolectric.usePreinstrumentedJars", "java.io.tmpdir",
                    "java.library.path", "jdk.net.hosts.file"}) {
                command.add("-D" + key + "=" + System.getProperty(key));
            }
            command.add("-Dcrash.storage=" + storage);
            command.add("-cp");
            // Under Surefire the test class path is taken from surefire.test.class.path; otherwise
            // java.class.path is used.
            command.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
            command.add("org.junit.runner.JUnitCore");
            command.add(CrashingApp.class.getName());
            Process child = new ProcessBuilder(command).inheritIO().start();
            // The child must end within two minutes with exit code 1. CrashingApp exits with 3 if
            // the crash report did not end the process, so that case fails here.
            assertTrue(child.waitFor(120, TimeUnit.SECONDS));
            assertEquals(1, child.exitValue());
            // The uncaught-exception report arrives as one JSON "request" field rather than the
            // separate fields posturl sends.
            JSONObject request = new JSONObject(service.received().get(0).get("request"));
            assertEquals("YOUR_DEVICE_ID", request.getString("DeviceId"));
            // The full CrashingApp.MESSAGE, followed by a newline, must open the logs, so any
            // change to the text on its way to the service fails this check.
            assertTrue(request.getString("Logs").startsWith("java.lang.IllegalStateException: " + CrashingApp.MESSAGE + "\n"));
            return request;
        } finally {
            service.stop();
        }
    }

    @Test
    public void uncaughtExceptionIsSavedUploadedAndEndsTheProcess() throws Exception {
        File log = new File("/sdcard/crash/track.log");
        // The old log is deleted first, so the content check can only pass on what this crash
        // wrote.
        log.delete();
        try {
            crash(Environment.MEDIA_MOUNTED);
            assertTrue(TestDevice.read(log).startsWith("java.lang.IllegalStateException: camera gone"));
        } finally {
            log.delete();
        }
    }

    @Test
    public void unmountedStorageStillUploadsTheCurrentCrash() throws Exception {
        File log = new File("/sdcard/crash/track.log");
        log.getParentFile().mkdirs();
        // An earlier entry is written first. With storage unmounted, this file must stay unchanged
        // while crash() still checks that the current crash was uploaded.
        Files.write(log.toPath(), "an earlier crash".getBytes());
        try {
            crash(Environment.MEDIA_UNMOUNTED);
            assertEquals("an earlier crash", TestDevice.read(log));
        } finally {
            log.delete();
        }
    }
}
