/*
 * Stand-in for the Getui push SDK's service manager. There is no push service to wake, so the
 * helper activity handed over is recorded and closed.
 */
package com.igexin.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class GTServiceManager {
    private static final GTServiceManager INSTANCE = new GTServiceManager();

    /** Class names of the activities handed over. */
    public final List<String> createdActivities = new ArrayList<>();

    public static GTServiceManager getInstance() {
        return INSTANCE;
    }

    public void onActivityCreate(Activity activity) {
        createdActivities.add(activity.getClass().getName());
        activity.finish();
    }
}
