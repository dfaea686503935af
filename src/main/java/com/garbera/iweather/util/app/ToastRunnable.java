package com.garbera.iweather.util.app;

import android.app.Activity;
import android.widget.Toast;

/**
 * Posted to the UI thread by AppInfo.showToast. It keeps the activity reference until run, and a
 * null activity shows nothing.
 */
public final class ToastRunnable implements Runnable {

    private String message;

    private Activity activity;

    private int duration;

    /**
     * Constructor.
     *
     * @param activity the activity
     * @param message  The message that should be display in the toast
     * @param duration The time to display the toast
     */
    ToastRunnable(Activity activity, String message, int duration) {
        this.activity = activity;
        this.message = message;
        this.duration = duration;
    }

    public void run() {
        if (activity != null) {
            Toast.makeText(activity, message, duration).show();
        }
    }
}
