package com.calribex.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class Tools {
    public static void copyToClipboard(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("xmw", text));
    }
}
