/*
 * Builds a HeadView in a bare activity whose content is a RelativeLayout, with the device shell
 * given no answers unless a test sets some. The tests cover three things: the update-count
 * broadcast reaching the listener, the exit click and unregistering on a device whose shell
 * reports two ethernet ports, and the card icon for an empty card folder.
 */
package com.mireren.commtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.mireren.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.ArrayList;

/**
 * The title bar in an activity of its own: the status receivers, the exit button and the card icon.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadViewTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts with no shell answers. This also deletes the command log of the
        // previous test.
        TestDevice.shellState();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private HeadView head() {
        RelativeLayout bar = new RelativeLayout(activity);
        activity.setContentView(bar);
        return new HeadView(activity, bar, null);
    }

    @Test
    public void updateCountBroadcastReachesTheListener() {
        final ArrayList<Integer> counts = new ArrayList<Integer>();
        head().setOnUpdate(new HeadView.OnUpate() {
            @Override
            public void updateCount(int count) {
                counts.add(count);
            }

            @Override
            public void onConnectState(int status) {
            }
        });
        // The count travels in the _count extra. Idling the main looper delivers the broadcast to
        // the receiver that the view registered.
        activity.sendBroadcast(new Intent("com.mireren.new.update.date.infor").putExtra("_count", 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[3]", counts.toString());
    }

    @Test
    public void exitThenUnregisterOnTwoPorts() throws Exception {
        // The shell answers 2 to the port query, and the assertion below expects that answer to
        // register the second network receiver.
        TestDevice.shellState("getprop wlt.ethernet.pn\t2");
        HeadView head = head();
        assertNotNull(head.netWork2BroadcastReceiver);
        head.outButton.performClick();
        // The test passes when the exit click and the unregistering both run without throwing.
        head.onUnregisterReceiver(activity);
    }

    @Test
    public void anEmptyCardFolderShowsNoCard() {
        // This brand, together with an existing but empty folder, selects the not_sdcard drawable.
        // The drawables are compared by constant state because getDrawable returns a new object
        // each time.
        ShadowBuild.setBrand("Wlt-K3");
        File folder = new File("/mnt/external_sd");
        folder.mkdirs();
        try {
            assertEquals(activity.getDrawable(R.drawable.not_sdcard).getConstantState(),
                    head().sdcardView.getBackground().getConstantState());
        } finally {
            // The folder is deleted in finally, so later tests never see it.
            folder.delete();
        }
    }
}
