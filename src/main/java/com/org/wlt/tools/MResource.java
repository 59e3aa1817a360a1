package com.org.wlt.tools;

import android.content.Context;

public class MResource {

    /**
     * Returns the id of the resource of that type and name in the app's own package, 0 when
     * there is none.
     */
    public static int getIdByName(Context context, String type, String name) {
        // Uses the application's package name, so the lookup finds the app's own resources.
        return context.getResources().getIdentifier(name, type,
                context.getApplicationContext().getPackageName());
    }
}
