/*
 * Follows activity lifecycle callbacks to keep a foreground flag and to notify LandeTor: a resume
 * records the activity and calls onActivityResumed, and every stop asks LandeTor to save its data.
 */
package com.landetor.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.landetor.sdk.LandeTor;

/**
 * Activity lifecycle listener
 */
public class ActivityLyfecycleListener implements Application.ActivityLifecycleCallbacks {
    /**
     * Starts as foreground. A stop or destroy of the last resumed activity sets it false, and the
     * next resume sets it true.
     */
    private boolean _isForeground = true;
    /**
     * Compared by identity so that only the stop or destroy of this activity clears the foreground
     * flag.
     */
    private Activity resumedActivity;

    public boolean isForeground() {
        return _isForeground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            _isForeground = true;
            resumedActivity = activity;
            // Before the LandeTor instance exists, a resume only updates the flag.
            if(LandeTor.getInstance() != null)
                LandeTor.getInstance().onActivityResumed();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // With A and then B resumed, A stopping leaves the flag true because B is the recorded
        // activity.
        if(resumedActivity == null || activity == resumedActivity)
            _isForeground = false;
        if(LandeTor.getInstance() != null)
            LandeTor.getInstance().saveData(true);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if(resumedActivity == null || activity == resumedActivity) {
            _isForeground = false;
            // Clearing the reference makes the next stop of any activity count as leaving the
            // foreground.
            resumedActivity = null;
        }
    }
}
