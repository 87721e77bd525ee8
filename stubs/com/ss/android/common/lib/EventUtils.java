// Stand-in for the app-log SDK's event helper, which no registry serves: it logs what it is given and sends nothing.
package com.ss.android.common.lib;

import android.util.Log;

public class EventUtils {
    public static void setRegister(String method, boolean success) {
        Log.i("EventUtils", "setRegister " + method + " " + success);
    }
}
