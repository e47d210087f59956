package internal.monetization.activity;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import internal.monetization.AdStats;
import mobi.melvono.AppContext;

public class ActivityLauncher {

    public static boolean launchActivity(Context context, Class<? extends Activity> clz, String action, String placement, final LaunchCallbacks.Listener listener) {
        if (context == null) {
            AdStats.logLaunch("failed", placement, "Context is null");
            return false;
        }

        if (clz == null) {
            clz = AppContext.getDefaultActivity();
        }

        if (clz == null) {
            AdStats.logLaunch("failed", placement, "class is null");
            return false;
        }


        final Application application = (Application) context.getApplicationContext();
        final Class<? extends Activity> target = clz;

        Application.ActivityLifecycleCallbacks callbacks = new LaunchCallbacks() {

            @Override
            public void onActivityResumed(Activity activity) {
                if (target == activity.getClass()) {
                    if (listener != null) {
                        listener.onLaunched(activity);
                    }

                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }
        };

        try {
            Intent intent = new Intent(context, clz);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(action);

            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
            if (resolveInfo != null) {
                application.registerActivityLifecycleCallbacks(callbacks);

                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                pendingIntent.send();

                AdStats.logLaunch("success", placement, null);
                return true;
            } else {
                AdStats.logLaunch("failed", placement, "not found");

                return false;
            }
        } catch (Exception e) {
            application.unregisterActivityLifecycleCallbacks(callbacks);

            AdStats.logLaunch("failed", placement, e.getMessage());
            return false;
        }
    }
}
