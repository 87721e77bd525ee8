/*
 * Reads ANDROID_ID on each call. When that is null or empty, the fallback UUID is read from the
 * private preferences file xmw_device, or written there first.
 */
package com.calribex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/** The device's id: Android's ANDROID_ID, or where there is none, an id made once and kept. */
public class WKDevice {
    private final Context context;

    public WKDevice(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            SharedPreferences sp = context.getSharedPreferences("xmw_device", Context.MODE_PRIVATE);
            id = sp.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // commit writes synchronously, so the id is stored before it is returned, and
                // later calls read the same value.
                sp.edit().putString("device_id", id).commit();
            }
        }
        return id;
    }
}
