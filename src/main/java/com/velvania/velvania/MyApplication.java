package com.velvania.velvania;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Stands in for the missing Application class. wasInBackground is true while at least one of the
 * app's activities is started, that is while the app is in the foreground: ServerComm,
 * ServerComm_Files and the HomeActivity and trip polls send only then.
 */
public class MyApplication extends Application {
    public static Boolean wasInBackground = false;
    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
                wasInBackground = startedActivities > 0;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                wasInBackground = startedActivities > 0;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
