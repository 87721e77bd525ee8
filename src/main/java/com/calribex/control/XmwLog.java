/*
 * Writes info messages to the Android log under the tag XmwLog.
 */
package com.calribex.control;

import android.util.Log;

public class XmwLog {
    public static void i(String msg) {
        Log.i("XmwLog", msg);
    }
}
