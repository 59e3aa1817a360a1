/*
 * Checks that CopyFileFromAssets copies an asset into a folder that does not yet exist, leaves an
 * existing copy untouched, and reads an asset's text back, giving null for a missing asset.
 */
package com.mireren.commtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.mireren.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CopyFileFromAssetsTest {
    private static final String ASSET = "A line of the test's own asset.\n";

    @Test
    public void copyWritesTheAssetOnceAndReadReturnsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The copy subfolder does not exist yet, so copy must create it.
        File dir = new File(Files.createTempDirectory("assets").toFile(), "copy");
        CopyFileFromAssets.copy(context, "sample.txt", dir.getPath(), "sample.txt");
        File copied = new File(dir, "sample.txt");
        assertEquals(ASSET, TestDevice.read(copied));
        // The copy is overwritten first, so the check below shows that a second copy call keeps
        // the existing file as it is.
        Files.write(copied.toPath(), "kept".getBytes());
        CopyFileFromAssets.copy(context, "sample.txt", dir.getPath(), "sample.txt");
        assertEquals("kept", TestDevice.read(copied));

        assertEquals(ASSET, CopyFileFromAssets.getAssertData(context, "sample.txt").toString());
        assertNull(CopyFileFromAssets.getAssertData(context, "none.txt"));
    }
}
