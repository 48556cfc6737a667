/*
 * Sends messages to a Handler, optionally with an object and a delay in milliseconds.
 */
package com.belretro.kstool;

import android.os.Handler;
import android.os.Message;

public class KMessageUtil {
    public static void sendMessage(Handler h, int what, Object obj) {
        // A null obj sends an empty message with only what set. Otherwise a pooled Message from
        // obtainMessage carries obj.
        if (obj == null)
            h.sendEmptyMessage(what);
        else {
            Message msg = h.obtainMessage(what);
            msg.obj = obj;
            h.sendMessage(msg);
        }
    }

    public static void sendMessage(Handler h, int what) {
        h.sendEmptyMessage(what);
    }

    public static void sendMessage(Handler h, int what, Object obj, int delayed) {
        if (obj == null)
            h.sendEmptyMessageDelayed(what, delayed);
        else {
            Message msg = h.obtainMessage(what);
            msg.obj = obj;
            h.sendMessageDelayed(msg, delayed);
        }
    }

    public static void sendMessage(Handler h, int what, int delayed) {
        h.sendEmptyMessageDelayed(what, delayed);
    }

}
