package com.org.wlt.appsphoto;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Run in a child JVM by BugUpApplictionTest: the app with mounted storage, and a thread that dies
 * of an uncaught exception. The crash report ends the process; exit code 3 says it did not.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashingApp {

    @Test
    public void crash() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new Thread() {
            @Override
            public void run() {
                throw new IllegalStateException("camera gone");
            }
        }.start();
        Thread.sleep(30000);
        System.exit(3);
    }
}
