/*
 * Shows a long or short toast from a text or a string resource id. makeText needs a thread with a
 * Looper, usually the main thread.
 */
package com.belretro.kstool;

import android.content.Context;
import android.widget.Toast;

public class KToast {
    public static void showLong(Context c, String msg) {
        Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
    }

    public static void showLong(Context c, int id) {
        Toast.makeText(c, id, Toast.LENGTH_LONG).show();
    }

    public static void showShort(Context c, String msg) {
        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context c, int id) {
        Toast.makeText(c, id, Toast.LENGTH_SHORT).show();
    }
}
