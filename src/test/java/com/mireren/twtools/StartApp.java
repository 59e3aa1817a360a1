/*
 * Launches the main activity under Robolectric, waits until its refresh button is enabled, then
 * prints the title, login fields, device list and network fields as plain text. The wait loop and
 * the printing share only the activity's views. List rows are built straight from the list adapter
 * rather than read from laid-out children.
 */
package com.mireren.twtools;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the launcher activity in its host, Robolectric, on the cameras of the file named by
 * -Dipc.devices. It prints what the screen shows once the first scan has ended.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button refresh = (Button) activity.findViewById(R.id.refreshButton);
        // Polls at most 500 times with a 20 ms sleep, so it gives up after about 10 seconds. Each
        // pass idles the main looper so that anything the scan has posted to the UI thread runs
        // before the button is checked again.
        for (int i = 0; i < 500 && !refresh.isEnabled(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs any updates posted after the button was enabled, and it also runs
        // when the loop timed out.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(text(activity, R.id.title_name_word));
        System.out.println("User: " + text(activity, R.id.userEditText)
                + "   Password: " + text(activity, R.id.passwordEditText));
        System.out.println(text(activity, R.id.title_name_word1));
        ListView list = (ListView) activity.findViewById(R.id.listView2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Calling getView with a null convertView builds a fresh row for every index, so rows
            // outside the visible area are printed too.
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            StringBuilder line = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                // Each child is cast to TextView and padded to 20 columns, so a longer value
                // pushes the later columns to the right.
                line.append(String.format("%-20s", ((TextView) row.getChildAt(c)).getText()));
            }
            System.out.println(line);
        }
        System.out.println("IP: " + text(activity, R.id.localIPEditText)
                + "   Mask: " + text(activity, R.id.subnet_maskEditText)
                + "   Gateway: " + text(activity, R.id.gatewayEditText));
    }

    /**
     * EditText is a TextView, so one cast serves both labels and input fields; an id missing from
     * the layout fails with a NullPointerException.
     */
    private static String text(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
