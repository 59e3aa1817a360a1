/*
 * Writes a message to the verbose log under a fixed tag.
 */
package com.mireren.commtools;

import android.util.Log;

public class LogCatInit {

    public static void version(String msg) {
        Log.v("TAG", msg);
    }
}
