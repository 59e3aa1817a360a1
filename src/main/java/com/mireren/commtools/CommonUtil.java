package com.mireren.commtools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Shared helpers of the tools: system properties, the device's root shell, network addresses,
 * and the common dialogs.
 */
public class CommonUtil {
    /**
     * Created lazily by getInstance. Every caller shares it, and so shares the one progress dialog
     * held below.
     */
    private static CommonUtil commonUtil = null;
    /**
     * How many recent passwords setHistoryPass keeps.
     */
    private static final int HISTORY_SIZE = 10;
    private ProgressDialog progressDialog = null;

    public interface HandlerCmdText {
        void doHandler(String text);
    }

    public interface onBackEth0 {
        void onBack(String Ethernet0);
    }

    public static CommonUtil getInstance() {
        // The inner null test stops two threads that both pass the outer test from each creating
        // an instance.
        if (commonUtil == null) {
            synchronized (CommonUtil.class) {
                if (commonUtil == null) {
                    commonUtil = new CommonUtil();
                }
            }
        }
        return commonUtil;
    }

    /**
     * Reads an Android system property; def when it is unset, empty or cannot be read.
     */
    public String getProperty(String key, String def) {
        try {
            // SystemProperties is not public API, so it is reached by reflection. A missing class
            // or method, or a failed invoke, falls through to def.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            // An empty value counts as unset, so "" comes back only when def is "".
            if (value == null || value.length() == 0) {
                return def;
            }
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * True on the newer firmware, Android 7.0 and up.
     */
    public boolean isVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Starts the root shell (deadbeef on user builds, else su) and writes the command and exit to
     * it.
     */
    private Process openShell(String com) throws Exception {
        Process p;
        // A "user" build type runs deadbeef in place of su; both get the same input below.
        if (Build.TYPE.equals("user")) {
            p = Runtime.getRuntime().exec("deadbeef");
        } else {
            p = Runtime.getRuntime().exec("su");
        }
        DataOutputStream dos = new DataOutputStream(p.getOutputStream());
        // The trailing exit makes the shell end after the one command. Without it, waitFor and the
        // read loop in rootCmd2 would not return.
        dos.writeBytes(com + "\n");
        dos.writeBytes("exit\n");
        dos.flush();
        // Closing the stream also tells the shell its input has ended.
        dos.close();
        return p;
    }

    /**
     * Runs the command in the root shell and waits for the shell to end; its output is not read.
     */
    public void rootCmd(String com) {
        try {
            // Blocks the caller until the shell ends. Any exception, an interrupt included, is
            // only printed.
            openShell(com).waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the command in the root shell and hands each line of its output to the handler; it
     * returns when the shell has ended.
     */
    public void rootCmd2(String com, HandlerCmdText handler) {
        try {
            Process p = openShell(com);
            // Only standard output is read. Standard error goes to no handler.
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // With a null handler the output is still read to the end before waitFor.
                if (handler != null) {
                    handler.doHandler(line);
                }
            }
            p.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands back the current IPv4 address of eth0, "" when it has none.
     */
    public void addEth0(onBackEth0 back) {
        String address = "";
        try {
            NetworkInterface eth0 = NetworkInterface.getByName("eth0");
            if (eth0 != null) {
                // Only the first IPv4 address counts; IPv6 addresses are skipped.
                for (InetAddress a : Collections.list(eth0.getInetAddresses())) {
                    if (a instanceof Inet4Address) {
                        address = a.getHostAddress();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callback runs on the calling thread. It also runs when eth0 is missing or the lookup
        // failed, and then gets "".
        if (back != null) {
            back.onBack(address);
        }
    }

    private ArrayList<String> getLocalAddresses() {
        ArrayList<String> list = new ArrayList<String>();
        try {
            // A failure partway leaves the addresses gathered so far, which may be none.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                        list.add(a.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The first IPv4 address of the device that is not a loopback address, null when none.
     */
    public String getLocalIpAddress() {
        ArrayList<String> list = getLocalAddresses();
        // Which address comes first follows the order in which the system lists its interfaces.
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Binds the device to the camera's /24 by adding an address of it on eth0, unless the device
     * already has an address there. The added address is .254, or .253 for a camera at .254.
     */
    public void addNetWord(String ip) {
        // A malformed address changes nothing and runs no command.
        if (!checkIPFormat(ip)) {
            return;
        }
        String[] parts = ip.split("\\.");
        String prefix = parts[0] + "." + parts[1] + "." + parts[2] + ".";
        for (String local : getLocalAddresses()) {
            if (local.startsWith(prefix)) {
                return;
            }
        }
        String own = "254".equals(parts[3]) ? "253" : "254";
        rootCmd("ip addr add " + prefix + own + "/24 dev eth0");
    }

    /**
     * A dotted quad whose four parts are each 0 to 255.
     */
    public boolean checkIPFormat(String ip) {
        // The pattern allows exactly four groups of one to three digits, so parseInt below cannot
        // fail. "1.1.1", "1.1.1.1.1" and "a.1.1.1" stop here.
        if (ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return false;
        }
        for (String part : ip.split("\\.")) {
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    public void showDialog(Context context, int msgId, int titleId) {
        showDialog(context, context.getString(msgId), titleId);
    }

    public void showDialog(Context context, String msg, int titleId) {
        new AlertDialog.Builder(context).setTitle(titleId).setMessage(msg)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Shows the one progress dialog, replacing one that is still showing.
     */
    public void showLoading(Context context) {
        // The previous dialog is dismissed first, because a dialog only overwritten in the field
        // would stay on screen.
        ClearPro();
        progressDialog = new ProgressDialog(context);
        progressDialog.show();
    }

    /**
     * Dismisses the progress dialog, if one shows; from a worker thread the dismissal is posted
     * to the main thread.
     */
    public void ClearPro() {
        // The field is cleared before dismissing. A second call then does nothing, and a posted
        // dismissal cannot hit a dialog that showLoading made later.
        final ProgressDialog dialog = progressDialog;
        progressDialog = null;
        if (dialog == null) {
            return;
        }
        // Dismissal happens on the main thread. From any other thread it is posted and happens
        // after this returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dialog.dismiss();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }

    public void dismissKeyBoard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the decor view's window token, so it works whichever view has focus.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Keeps the recent passwords under key as a JSON array, newest first and without repeats.
     */
    public void setHistoryPass(SharedPreferences preferences, String key, String pass) {
        ArrayList<String> list = new ArrayList<String>();
        // The new password always goes first. For example, stored ["b","a"] with pass "a" becomes
        // ["a","b"].
        list.add(pass);
        try {
            // A missing key reads as an empty array. A stored value that is not a JSON array is
            // dropped, and only pass is saved.
            JSONArray old = new JSONArray(preferences.getString(key, "[]"));
            // The cap includes the new password, so at most HISTORY_SIZE entries stay and the
            // oldest fall off.
            for (int i = 0; i < old.length() && list.size() < HISTORY_SIZE; i++) {
                if (!pass.equals(old.getString(i))) {
                    list.add(old.getString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // commit writes synchronously, so a read right after sees the new list.
        preferences.edit().putString(key, new JSONArray(list).toString()).commit();
    }
}
