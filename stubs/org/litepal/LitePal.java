// Stand-in for the LitePal ORM's entry point org.litepal.LitePal: keeps the application context that
// DataSupport uses to open the database described by assets/litepal.xml.
package org.litepal;

import android.content.Context;

public class LitePal {

    private static Context context;

    /**
     * Called once from Application.onCreate. The database itself is opened lazily on the first
     * DataSupport call, so this does no disk work.
     */
    public static void initialize(Context context) {
        LitePal.context = context.getApplicationContext();
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        return context;
    }
}
