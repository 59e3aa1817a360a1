package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;

/**
 * Stand-in for the device's config providers (authorities com.czm.desk.config.data,
 * com.czm.system.config.ip, com.jobs.config.path, com.wilson.show.app.config.data), which answer
 * through getType and delete. It keeps what is inserted, per authority: insert stores each value
 * under its key; getType returns the value stored under the URI's last path segment; delete
 * returns the number stored under the where argument (0 when none).
 */
public class ConfigProvider extends ContentProvider {
    private final HashMap<String, HashMap<String, String>> stored = new HashMap<String, HashMap<String, String>>();

    private HashMap<String, String> of(Uri uri) {
        HashMap<String, String> values = stored.get(uri.getAuthority());
        if (values == null) {
            values = new HashMap<String, String>();
            stored.put(uri.getAuthority(), values);
        }
        return values;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        for (String key : values.keySet()) {
            of(uri).put(key, values.getAsString(key));
        }
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return of(uri).get(uri.getLastPathSegment());
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        String value = of(uri).get(where);
        return value == null ? 0 : Integer.parseInt(value);
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] args, String sort) {
        return null;
    }
}
