/*
 * Runs MainActivity under Robolectric against a devices file of four cameras, starting each test
 * with an empty shell log. The tests drive the buttons, the list and the dialogs. start builds the
 * activity, waits until the refresh button is enabled as the sign that the scan has ended, then
 * drops any activity starts queued so far. until idles the main looper between checks, so results
 * posted by background work get delivered. nextDialog and nextStarted wait for the next alert or
 * started activity, chooseDevices works the device chooser, and the saved user, password and
 * player mode live in the TWtools preferences.
 */
package com.mireren.twtools;

import static com.mireren.TestDevice.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireren.TestDevice;
import com.mireren.rtsp.RtspClass;
import com.mireren.tools.SaoInfor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's jobs, as a user runs them from the main screen, on a devices file of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each line holds a MAC, address, mask, gateway, a flag that becomes mDcActivated, the user
     * and password the camera accepts, and the stream size as width x height. Only the second line
     * has the flag set to 1.
     */
    private static final String[] CAMERAS = {
            "00:12:41:b0:00:08 198.51.100.8 255.255.255.0 198.51.100.1 0 admin admin1234 1920x1080",
            "00:12:41:b0:00:30 198.51.100.30 255.255.255.0 198.51.100.1 1 admin admin1234 1280x720",
            "00:12:41:b0:00:12 198.51.100.12 255.255.255.0 198.51.100.1 0 admin admin1234 2560x1440",
            "00:12:41:b0:00:40 198.51.100.40 255.255.255.0 198.51.100.1 0 admin admin1234 1920x1080",
    };
    private File devices;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test begins with the full four-camera file, even when an earlier test rewrote or
        // replaced it.
        devices = TestDevice.devices(CAMERAS);
        TestDevice.shellState();
    }

    private MainActivity start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The scan is still running when setup returns, so start waits for it before the list is
        // read.
        scanned();
        // Clearing here means nextStarted and peekNextStartedActivity see only the starts that a
        // test's own clicks cause.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private void scanned() throws Exception {
        // An enabled refresh button is taken to mean the scan is over.
        until(() -> view(R.id.refreshButton).isEnabled());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private ArrayList<SaoInfor> rows() {
        // The adapter holds the scanned rows in the order the list shows them.
        return ((TWAdapter) ((ListView) view(R.id.listView2)).getAdapter()).getList();
    }

    /**
     * Clicking at a position makes that row the selected camera, whose address, mask and gateway
     * then fill the fields.
     */
    private void select(int row) {
        ((ListView) view(R.id.listView2)).performItemClick(null, row, row);
    }

    private SharedPreferences preferences() {
        // This is the file the activity reads username, password and play from, so tests can set
        // them before start.
        return RuntimeEnvironment.getApplication().getSharedPreferences("TWtools", Context.MODE_PRIVATE);
    }

    /** Waits for an alert dialog other than previous to show. */
    private AlertDialog nextDialog(final AlertDialog previous) throws Exception {
        until(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is a subclass of AlertDialog, so the loading dialog is excluded here.
            // previous keeps an earlier dialog that is still showing from matching.
            return d != null && d != previous && d.isShowing() && !(d instanceof android.app.ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent nextStarted() throws Exception {
        // The check only peeks, so the started intent is taken off the queue once, and only after
        // it exists.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Ticks the rows of the device chooser and presses OK. */
    private void chooseDevices(int... chosen) throws Exception {
        AlertDialog chooser = nextDialog(null);
        // The title confirms that the dialog is the device chooser and not some other alert.
        assertEquals(activity.getString(R.string.hik_select2), shadowOf(chooser).getTitle().toString());
        ListView list = (ListView) shadowOf(chooser).getView();
        for (int row : chosen) {
            // Rows are ticked by position, in the chooser's order.
            list.performItemClick(null, row, row);
        }
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void assertSuccess(AlertDialog previous, int count) throws Exception {
        AlertDialog result = nextDialog(previous);
        // The message is the success text, a colon, then the number of cameras the job changed.
        assertEquals(activity.getString(R.string.osd_success) + ":" + count, shadowOf(result).getMessage().toString());
    }

    @Test
    public void startFillsUserAndPasswordForTheBuild() throws Exception {
        // With no saved settings and no user property, the fields get the default user and
        // password that the cameras accept.
        start();
        assertEquals("admin", text(R.id.userEditText));
        assertEquals("admin1234", text(R.id.passwordEditText));
        assertEquals(activity.getString(R.string.tw_appname), text(R.id.title_name_word));
        int[] bar = new int[2];
        int[] list = new int[2];
        view(R.id.title).getLocationInWindow(bar);
        view(R.id.listView2).getLocationInWindow(list);
        // The list must have a height and must start at or below the bottom of the title bar, so
        // the bar never covers it.
        assertTrue(view(R.id.listView2).getHeight() > 0);
        assertTrue(list[1] >= bar[1] + view(R.id.title).getHeight());

        // The user property INVID makes the build fill the password 123456 and the invid title.
        ShadowSystemProperties.override("persist.sys.wlt.user", "INVID");
        start();
        assertEquals("123456", text(R.id.passwordEditText));
        assertEquals(activity.getString(R.string.invid), text(R.id.title_name_word));

        // A saved user and password take precedence over the build's defaults.
        preferences().edit().putString("username", "operator").putString("password", "saved").commit();
        start();
        assertEquals("operator", text(R.id.userEditText));
        assertEquals("saved", text(R.id.passwordEditText));
    }

    @Test
    public void scanListsTheFileSortedAndSelectsRowZero() throws Exception {
        start();
        // The count line shows the detection text followed by the number of cameras found, here 4.
        assertEquals(activity.getString(R.string.detection) + "4", text(R.id.title_name_word1));
        // Rows sort by address as text: 12 < 30 < 40 < 8 compares character by character, so the
        // .8 camera comes last.
        String[] sorted = {"198.51.100.12", "198.51.100.30", "198.51.100.40", "198.51.100.8"};
        for (int i = 0; i < sorted.length; i++) {
            assertEquals(sorted[i], rows().get(i).mDcIp);
        }
        assertEquals(1, rows().get(1).mDcActivated);
        assertEquals("00:12:41:b0:00:12", rows().get(0).mDcMac);
        // Row 0 is selected after a scan, and its address, mask and gateway fill the three fields.
        assertEquals(0, ((TWAdapter) ((ListView) view(R.id.listView2)).getAdapter()).number);
        assertEquals("198.51.100.12", text(R.id.localIPEditText));
        assertEquals("255.255.255.0", text(R.id.subnet_maskEditText));
        assertEquals("198.51.100.1", text(R.id.gatewayEditText));

        // The file is replaced with two cameras and the list refreshed. The list is rebuilt rather
        // than extended, and .30 sorts before .8.
        TestDevice.devices(CAMERAS[0], CAMERAS[1]);
        view(R.id.refreshButton).performClick();
        scanned();
        assertEquals(2, rows().size());
        assertEquals("198.51.100.30", rows().get(0).mDcIp);
        assertEquals(activity.getString(R.string.detection) + "2", text(R.id.title_name_word1));
    }

    @Test
    public void inactiveCameraDisablesItsActions() throws Exception {
        start();
        int[] actions = {R.id.play, R.id.revise_name, R.id.restore_cButton, R.id.revise_ip};
        // Row 1 is the camera with the flag set to 1. Selecting it disables all four actions and
        // still fills its address.
        select(1);
        for (int id : actions) {
            assertFalse(view(id).isEnabled());
        }
        assertEquals("198.51.100.30", text(R.id.localIPEditText));
        // Selecting row 0, whose flag is 0, enables them again.
        select(0);
        for (int id : actions) {
            assertTrue(view(id).isEnabled());
        }
    }

    @Test
    public void showTogglesThePassword() throws Exception {
        start();
        EditText pass = (EditText) view(R.id.passwordEditText);
        // Each press switches between the visible and the hidden password input type, and swaps
        // the button text to match.
        view(R.id.showButton).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pass.getInputType());
        assertEquals(activity.getString(R.string.hide), text(R.id.showButton));
        view(R.id.showButton).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.getInputType());
        assertEquals(activity.getString(R.string.show), text(R.id.showButton));
    }

    private void pickPlayer(int mode) {
        // The player choice is the latest popup window, and its item 1 is the hik_ipc entry.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView choices = (ListView) popup.getContentView();
        assertEquals(activity.getString(R.string.hik_ipc), choices.getAdapter().getItem(1));
        // Clicking a mode must close the popup.
        choices.performItemClick(null, mode, mode);
        assertFalse(popup.isShowing());
    }

    @Test
    public void firstPlayAsksThePlayerThenPlaysTheRtspStream() throws Exception {
        start();
        // With no saved mode, the first press only asks for the player. Choosing mode 1 saves it
        // under play and starts nothing.
        view(R.id.play).performClick();
        pickPlayer(1);
        assertEquals(1, preferences().getInt("play", -1));
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // With mode 1 saved, play starts the TIGERTIAN action. The size field is split into its
        // width and height, so 2560x1440 gives 2560 and 1440, and the intent carries the main RTSP
        // stream on port 554 of the camera's address.
        view(R.id.play).performClick();
        Intent player = nextStarted();
        assertEquals("android.intent.action.TIGERTIAN", player.getAction());
        assertEquals("2560", player.getStringExtra("iStreamWidth"));
        assertEquals("1440", player.getStringExtra("iStreamHeight"));
        assertEquals("rtsp://198.51.100.12:554/live/main", player.getStringExtra("rtsp"));
        assertEquals("admin", player.getStringExtra("userName"));
        assertEquals("admin1234", player.getStringExtra("password"));

        // Row 2 is the .40 camera, so the size and the stream follow that row.
        select(2);
        view(R.id.play).performClick();
        player = nextStarted();
        assertEquals("1920", player.getStringExtra("iStreamWidth"));
        assertEquals("rtsp://198.51.100.40:554/live/main", player.getStringExtra("rtsp"));
    }

    @Test
    public void onvifModeStartsThePlayerPackage() throws Exception {
        // Registers a package with a launcher activity, so that mode 0 can start it.
        String pkg = "com.mireren.mutilvideoonvif";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, filter);
        // Mode 0 is saved before start, so the press skips the player question and starts that
        // package with the user, password and camera address as extras.
        preferences().edit().putInt("play", 0).commit();
        start();
        view(R.id.play).performClick();
        Intent player = nextStarted();
        assertEquals(pkg, player.getComponent().getPackageName());
        assertEquals("admin", player.getStringExtra("username"));
        assertEquals("admin1234", player.getStringExtra("password"));
        assertEquals("198.51.100.12", player.getStringExtra("addIp"));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStartsNothing() throws Exception {
        preferences().edit().putInt("play", 1).commit();
        start();
        ((EditText) view(R.id.passwordEditText)).setText("wrong");
        // A password the camera rejects leads to the name_password_error message and no player.
        view(R.id.play).performClick();
        AlertDialog error = nextDialog(null);
        assertEquals(activity.getString(R.string.name_password_error), shadowOf(error).getMessage().toString());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void anEmptyUserEndsTheLoadingWithAMessage() throws Exception {
        preferences().edit().putInt("play", 1).commit();
        start();
        ((EditText) view(R.id.userEditText)).setText("");
        // A loading dialog shows while the login is checked. By the time the error appears, the
        // loading dialog is gone.
        view(R.id.play).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        AlertDialog error = nextDialog(null);
        assertEquals(activity.getString(R.string.name_password_error), shadowOf(error).getMessage().toString());
        assertFalse(loading.isShowing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void longPressChoosesThePlayerAgain() throws Exception {
        preferences().edit().putInt("play", 0).commit();
        start();
        // A long press asks for the player again even with a mode saved. The new choice is both
        // saved and held in mPlayMode.
        view(R.id.play).performLongClick();
        pickPlayer(1);
        assertEquals(1, preferences().getInt("play", -1));
        assertEquals(1, activity.mPlayMode);
    }

    @Test
    public void modifyIpGivesCheckedCamerasConsecutiveAddresses() throws Exception {
        start();
        view(R.id.revise_ip).performClick();
        // Rows 0 and 3 are the .12 and .8 cameras, in that order.
        chooseDevices(0, 3);
        AlertDialog ipDialog = nextDialog(null);
        View form = shadowOf(ipDialog).getView();
        EditText ip = (EditText) form.findViewById(R.id.ip_kk);
        // The form suggests the selected camera's address plus one, so .12 gives .13.
        assertEquals("198.51.100.13", ip.getText().toString());
        ip.setText("203.0.113.150");
        // Typing an address refills the gateway with its first three parts and 1.
        assertEquals("203.0.113.1", ((EditText) form.findViewById(R.id.gateway_kk)).getText().toString());
        form.findViewById(R.id.subnet_kk).performClick();
        AlertDialog masks = nextDialog(ipDialog);
        // The mask list has 30 entries, and the one at index 15 is 255.255.0.0.
        assertEquals(30, shadowOf(masks).getItems().length);
        shadowOf(masks).clickOnItem(15);
        assertEquals("255.255.0.0", ((Button) form.findViewById(R.id.subnet_kk)).getText().toString());
        ipDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Two cameras changed, so the count is 2. The mask list was the last alert shown, so it is
        // passed as previous.
        assertSuccess(masks, 2);

        view(R.id.refreshButton).performClick();
        scanned();
        // After a rescan, the ticked cameras hold consecutive addresses in the order ticked, .150
        // and .151, and share the new mask and gateway. Row 3's MAC shows that the .8 camera took
        // .151.
        assertEquals("203.0.113.150", rows().get(2).mDcIp);
        assertEquals("203.0.113.151", rows().get(3).mDcIp);
        assertEquals("255.255.0.0", rows().get(3).mDcMask);
        assertEquals("203.0.113.1", rows().get(3).mDcGate);
        assertEquals("00:12:41:b0:00:08", rows().get(3).mDcMac);
    }

    @Test
    public void modifyIpWithABadAddressChangesNothing() throws Exception {
        start();
        String before = TestDevice.read(devices);
        view(R.id.revise_ip).performClick();
        chooseDevices(0);
        AlertDialog ipDialog = nextDialog(null);
        View form = shadowOf(ipDialog).getView();
        ((EditText) form.findViewById(R.id.ip_kk)).setText("198.51.100.300");
        form.findViewById(R.id.subnet_kk).performClick();
        AlertDialog masks = nextDialog(ipDialog);
        assertEquals(30, shadowOf(masks).getItems().length);
        // A part over 255 makes the address invalid. OK still reports success, but with a count of
        // 0 and the devices file unchanged byte for byte.
        ipDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertSuccess(masks, 0);
        assertEquals(before, TestDevice.read(devices));
    }

    @Test
    public void modifyUserGivesTheCameraTheNewAccount() throws Exception {
        start();
        view(R.id.revise_name).performClick();
        AlertDialog dialog = nextDialog(null);
        View form = shadowOf(dialog).getView();
        assertEquals("admin", ((EditText) form.findViewById(R.id.name_kk)).getText().toString());
        ((EditText) form.findViewById(R.id.name_kk)).setText("operator");
        ((EditText) form.findViewById(R.id.password_kk)).setText("n3w");
        // OK sends the new account, and idling the looper lets the change reach the camera.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The probe is expected to return 7 for the old account and 0 for the new one.
        assertEquals(7, RtspClass.rtspProbe("198.51.100.12", "admin", "admin1234"));
        assertEquals(0, RtspClass.rtspProbe("198.51.100.12", "operator", "n3w"));
    }

    @Test
    public void restoreResetsEachCheckedCamera() throws Exception {
        start();
        view(R.id.restore_cButton).performClick();
        // Rows 2 and 3 are the .40 and .8 cameras. No earlier alert is showing, so previous is
        // null.
        chooseDevices(2, 3);
        assertSuccess(null, 2);
        view(R.id.refreshButton).performClick();
        scanned();
        // After a rescan, both restored cameras have the flag set to 1, while row 0 keeps 0.
        assertEquals(0, rows().get(0).mDcActivated);
        assertEquals(1, rows().get(2).mDcActivated);
        assertEquals(1, rows().get(3).mDcActivated);
    }

    @Test
    public void webPageAndActivateOpenTheCameraPage() throws Exception {
        start();
        // brcast opens the selected camera's http page. It also runs the command that gives the
        // device .254 on the camera's /24, which the test waits for in the shell log.
        view(R.id.brcast).performClick();
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://198.51.100.12", page.getDataString());
        until(() -> TestDevice.shellLog().contains("ip addr add 198.51.100.254/24 dev eth0\n"));

        // jihuo starts nothing for row 0, whose flag is 0, and opens the page of row 1, whose flag
        // is 1.
        view(R.id.jihuo).performClick();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        select(1);
        view(R.id.jihuo).performClick();
        assertEquals("http://198.51.100.30", nextStarted().getDataString());
    }
}
