/*
 * Shows a long toast on the thread of the looper it was built with, so any thread can post a
 * message carrying the text.
 */
package com.ixdarel.util.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Handle UI tasks deferred to another Thread.
 */
public final class UIHandler extends Handler {

    public static final int DISPLAY_UI_TOAST = 0;
    public static final int DISPLAY_UI_DIALOG = 1;

    private Context _context;

    public UIHandler(Looper looper, Context context) {
        super(looper);
        _context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is ignored.
        switch(msg.what) {
            case DISPLAY_UI_TOAST:
                // msg.obj must be a String, or the cast throws ClassCastException on the looper's
                // thread.
                Toast t = Toast.makeText(_context, (String) msg.obj, Toast.LENGTH_LONG);
                t.show();
                break;
        }
    }
}
