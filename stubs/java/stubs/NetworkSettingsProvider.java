package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for the device's network-settings provider (authority com.mireren.system.set.ip), with
 * the meaning IpSetting gives it on Android 7 and up: insert of ip, gate, mask and dns sets static
 * addressing (mode 1); insert of ip "pppoe" with username and password keeps the PPPoE account
 * (mode 2); update of "mode" sets the mode; getType returns "ip,mask,gate,dns" of the current
 * addressing (null before any); delete returns the mode.
 */
public class NetworkSettingsProvider extends ContentProvider {
    private String addressing = null;
    private int mode = 0;
    public String pppoeUser = null;
    public String pppoePassword = null;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if ("pppoe".equals(values.getAsString("ip"))) {
            pppoeUser = values.getAsString("username");
            pppoePassword = values.getAsString("password");
            mode = 2;
        } else {
            addressing = values.getAsString("ip") + "," + values.getAsString("mask") + ","
                    + values.getAsString("gate") + "," + values.getAsString("dns");
            mode = 1;
        }
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        if (values.containsKey("mode")) {
            mode = values.getAsInteger("mode");
            return 1;
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return addressing;
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        return mode;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] args, String sort) {
        return null;
    }
}
