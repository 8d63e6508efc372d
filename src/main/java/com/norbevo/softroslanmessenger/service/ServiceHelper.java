/*
 * Starts the service, then runs a follow-up on the activity's UI thread; when the caller is
 * already on that thread, runOnUiThread runs it at once.
 */
package com.norbevo.softroslanmessenger.service;

import android.app.Activity;

public final class ServiceHelper {
    private ServiceHelper() {
    }

    /**
     * Starts SLMService (only the first call in a process does) and then runs {@code then} on the
     * activity's UI thread.
     */
    public static void start(Activity activity, Runnable then) {
        SLMService.start(activity);
        activity.runOnUiThread(then);
    }
}
