package com.org.wlt.appsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mireren.TestDevice;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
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
            String answer = app.posturl("camera 3 lost");
            assertTrue(answer, answer.startsWith("{\"status\":\"ok\",\"fields\":2,"));
            Map<String, String> fields = service.received().get(0);
            assertEquals("YOUR_DEVICE_ID", fields.get("DeviceId"));
            assertEquals("camera 3 lost", fields.get("Logs"));
        } finally {
            service.stop();
        }
        assertEquals("Fail to establish http connection!", app.posturl("camera 3 lost"));
    }

    @Test
    public void uncaughtExceptionIsSavedUploadedAndEndsTheProcess() throws Exception {
        File log = new File("/sdcard/crash/track.log");
        log.delete();
        CrashLogService service = new CrashLogService(80);
        try {
            ArrayList<String> command = new ArrayList<String>();
            command.add(System.getProperty("java.home") + "/bin/java");
            for (String key : new String[]{"robolectric.usePreinstrumentedJars", "java.io.tmpdir",
                    "java.library.path", "jdk.net.hosts.file"}) {
                command.add("-D" + key + "=" + System.getProperty(key));
            }
            command.add("-cp");
            command.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
            command.add("org.junit.runner.JUnitCore");
            command.add(CrashingApp.class.getName());
            Process child = new ProcessBuilder(command).inheritIO().start();
            assertTrue(child.waitFor(120, TimeUnit.SECONDS));
            assertEquals(1, child.exitValue());
            assertTrue(TestDevice.read(log).contains("java.lang.IllegalStateException: camera gone"));
            JSONObject request = new JSONObject(service.received().get(0).get("request"));
            assertEquals("YOUR_DEVICE_ID", request.getString("DeviceId"));
            assertEquals(TestDevice.read(log), request.getString("Logs"));
        } finally {
            service.stop();
            log.delete();
        }
    }
}
