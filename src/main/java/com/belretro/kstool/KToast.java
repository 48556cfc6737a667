package com.belretro.kstool;

import android.content.Context;
import android.widget.Toast;

/**
 * Must be called on a thread with a Looper, normally the UI thread. The int overloads take string
 * resource ids.
 */
public class KToast {
    public static void showLong(Context c, String msg) {
        Toast t = Toast.makeText(c, msg, Toast.LENGTH_LONG);
        t.show();
    }

    public static void showLong(Context c, int id) {
        Toast t = Toast.makeText(c, id, Toast.LENGTH_LONG);
        t.show();
    }

    public static void showShort(Context c, String msg) {
        Toast t = Toast.makeText(c, msg, Toast.LENGTH_SHORT);
        t.show();
    }

    public static void showShort(Context c, int id) {
        Toast t = Toast.makeText(c, id, Toast.LENGTH_SHORT);
        t.show();
    }
}
