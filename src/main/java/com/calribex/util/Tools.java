/*
 * Static helpers: one puts text on the system clipboard, and one reads a stream whole, as
 * AsyncHttpConnection does for answers.
 */
package com.calribex.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Tools {
    public static void copyToClipboard(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("xmw", text));
    }

    /** The stream's text as UTF-8, read to its end and closed; "" for no stream. */
    public static String readText(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Stops at -1, the end of the stream; until then, read with a 4096-byte buffer returns at
        // least one byte.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
