/*
 * Thin wrappers over Android's Log.v: every method logs at verbose level, the one-argument forms
 * under the tag KSLog, and a null message is logged as the text "null".
 */
package com.belretro.kstool;

import android.util.Log;

public class KLog {
    public static final String TAG = "KSLog";

    public static void logV(String msg) {
        if (msg == null) msg = "null";
        KLog.logV(TAG, msg);
    }

    public static void log(String msg) {
        if (msg == null) msg = "null";
        KLog.logV(TAG, msg);
    }

    public static void logV(String t, String msg) {
        if (msg == null) msg = "null";
        Log.v(t, msg);
    }
	
	public static void log(String t, String msg) {
        if (msg == null) msg = "null";
        Log.v(t, msg);
    }
}
