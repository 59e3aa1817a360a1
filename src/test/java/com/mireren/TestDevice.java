package com.mireren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * What the tests tell the stand-ins: the device shell's answers (stubs/bin/su), the commands it
 * saw, and the camera LAN's devices file (stubs/native).
 */
public class TestDevice {

    /** Lines "command\toutput" that the stand-in shell answers with. */
    public static void shellState(String... lines) throws Exception {
        // DEVICE_SHELL_STATE and DEVICE_SHELL_LOG must be set for the test run. Deleting the log
        // makes shellLog cover only what follows.
        Files.write(new File(System.getenv("DEVICE_SHELL_STATE")).toPath(), Arrays.asList(lines));
        new File(System.getenv("DEVICE_SHELL_LOG")).delete();
    }

    /** The commands that the stand-in shell read since the last shellState. */
    public static String shellLog() throws Exception {
        File log = new File(System.getenv("DEVICE_SHELL_LOG"));
        // With no log file the shell read no command, and this returns "".
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** A devices file of the test's own, which the camera stand-ins then read. */
    public static File devices(String... cameras) throws Exception {
        File file = File.createTempFile("devices", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(cameras));
        System.setProperty("ipc.devices", file.getPath());
        return file;
    }

    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds, at most ten seconds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // 500 rounds with a 20 ms sleep come to about ten seconds, plus the time idling and the
        // checks take.
        for (int i = 0; i < 500; i++) {
            // Idling first runs posted main-thread work, such as dismissals, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }
}
