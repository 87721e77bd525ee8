package com.calribex.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Keeps a text file in the app's own files, where no other app can read the saved accounts. */
public class FileService {
    private final Context context;

    public FileService(Context context) {
        this.context = context;
    }

    public void saveToSDCard(String fileName, String content) {
        File file = new File(context.getFilesDir(), fileName);
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            Log.e("FileService", context.getPackageName() + " can't write " + file, e);
        }
    }

    /** The file's text, or null when there is none. */
    public String readFromSDCard(String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.isFile()) {
            return null;
        }
        try {
            return Tools.readText(new FileInputStream(file));
        } catch (IOException e) {
            Log.e("FileService", context.getPackageName() + " can't read " + file, e);
            return null;
        }
    }
}
