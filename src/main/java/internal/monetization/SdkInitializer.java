/*
 * Runs SDK startup in order: it sets the global AppContext, records a start time, initializes
 * stats with the callback, starts the core service with the config, and schedules module init one
 * second later on the main looper. Each step is wrapped in a PerfTrace begin/end pair, but the
 * last pair only times the posting, not the delayed init. Always returns false.
 */
package internal.monetization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import internal.monetization.common.utils.PerfTrace;
import internal.monetization.tracker.CleanerTracker;

import mobi.melvono.AppContext;
import mobi.melvono.LocalConfig;
import mobi.melvono.MonService;
import mobi.melvono.MonSdk.EventCallback;

/**
 * SDK Initialization. <br>
 */

public class SdkInitializer {

    public static boolean initialize(Context context, LocalConfig localConfig, EventCallback eventCallback) {
        boolean isNeedDownloadRule = false;

        PerfTrace startTrace = PerfTrace.begin("AppGlobal SpRule");
        AppContext.init(context);

        CleanerTracker.recordStartTime(context, SystemClock.elapsedRealtime());
        PerfTrace.end(startTrace);

        PerfTrace statsTrace = PerfTrace.begin("DataReporter init");
        AdStats.init(eventCallback);
        PerfTrace.end(statsTrace);

        PerfTrace serviceTrace = PerfTrace.begin("MonService start");
        MonService.startCoreService(context, MonService.class, localConfig);
        PerfTrace.end(serviceTrace);

        PerfTrace modulesTrace = PerfTrace.begin("Registry init");

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // AppContext.get() is read when the runnable runs, so it relies on
                // AppContext.init(context) having run above.
                ModuleRegistry.initModules(AppContext.get());
            }
        }, 1000);

        PerfTrace.end(modulesTrace);
        return isNeedDownloadRule;
    }
}
