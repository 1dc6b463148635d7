package com.lanbero.gamesdk.common.network.lifecycle;

import android.app.Activity;

/**
 * The activity a request is made for.
 */
public class ActivityLifecycle {

    private final Activity activity;

    public ActivityLifecycle(Activity activity) {
        this.activity = activity;
    }
}
