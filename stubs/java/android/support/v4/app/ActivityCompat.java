package android.support.v4.app;

import android.app.Activity;
import android.os.Build;

/**
 * Stand-in for the support library's ActivityCompat, which no reachable registry serves in a
 * version that has this member: only the one call the project makes, handed on to the platform.
 */
public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
