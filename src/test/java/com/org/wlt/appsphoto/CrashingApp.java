package com.org.wlt.appsphoto;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Run in a child JVM by BugUpApplictionTest: the app with the storage state of the property
 * crash.storage (mounted when unset), and a thread that dies of an uncaught exception. The crash
 * report ends the process; exit code 3 says it did not.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashingApp {
    /**
     * Non-ASCII, '&' and '%' must pass through the upload unchanged; the parent test checks the
     * Logs field starts with this message.
     */
    public static final String MESSAGE = "camera gone: \u753b\u9762 & 100%";

    @Test
    public void crash() throws Exception {
        // Unset means mounted.
        ShadowEnvironment.setExternalStorageState(System.getProperty("crash.storage", Environment.MEDIA_MOUNTED));
        // The exception dies on a separate thread, so only the uncaught handler sees it.
        new Thread() {
            @Override
            public void run() {
                throw new IllegalStateException(MESSAGE);
            }
        }.start();
        // Time for the handler to save, upload and exit; exit code 3 is reached only if it did
        // not.
        Thread.sleep(30000);
        System.exit(3);
    }
}
