// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent): events are not sent
// anywhere; with LOG_ON they are only written to the app's logcat.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
    public static boolean LOG_ON = true;

    public static void init(Context context) {
    }

    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void onEvent(Context context, String eventId) {
        if (LOG_ON) {
            Log.d("TCAgent", "onEvent " + eventId);
        }
    }
}
