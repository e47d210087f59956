package internal.monetization.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import internal.monetization.config.AdConfig;
import internal.monetization.config.ConfigApplier;

import java.lang.ref.WeakReference;

@android.common.log.LogTag(tag = "LifecycleMonitor")
public class LifecycleMonitor {

    private boolean monitorEnabled = false;

    private WeakReference<Activity> activityRef;

    private AdConfig adConfig;

    public LifecycleMonitor(Activity activity) {
        if (activity != null) {
            activityRef = new WeakReference<Activity>(activity);

            activity.getApplication().registerActivityLifecycleCallbacks(callbacks);

            adConfig = ConfigApplier.getConfig();
            if (adConfig != null && adConfig.getMonitorMode() == 1) {
                monitorEnabled = false;
            } else {
                monitorEnabled = true;
            }
        }
    }

    /**
     * @param monitorEnable whether to go home when the monitored activity stops
     */
    public void setMonitorEnabled(Boolean monitorEnable) {
        monitorEnabled = monitorEnable;
    }


    private Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {
            if ("AdActivity".equals(activity.getClass().getSimpleName())) {
                activity.finish();
            }
            Activity monitored = activityRef.get();
            if (monitored != null && activity.equals(monitored)) {
                android.common.log.Logger.log("onActivityPaused mMonitorEnable is true");
                activity.finish();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Activity monitored = activityRef.get();
            if (monitored != null && activity.equals(monitored)) {
                if (monitorEnabled) {
                    android.common.log.Logger.log("onActivityStopped mMonitorEnable is true");
                    goHome(activity);
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Activity monitored = activityRef.get();
            if (monitored != null && activity.equals(monitored)) {
                android.common.log.Logger.log("onActivityDestroyed mMonitorEnable is true");
                activity.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
            }
        }
    };

    public void goHome(Context context){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }
}
