/*
 * Finds the installed package that carries the SDK service and wins a priority contest. It reads
 * the services of each package, keeps those that declare the SDK service, and picks the highest
 * priority, breaking ties by the earliest install.
 */
package internal.monetization.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public class AppUtils {

    /**
     * The SDK's service, declared by every app that carries the SDK.
     */
    private static final String SDK_SERVICE = "mobi.melvono.MonService";

    /**
     * The installed app carrying the SDK that shows its ads: the one with the highest priority. A
     * host knows only its own priority (the one given), so the other carriers count as priority 0;
     * a tie goes to the carrier installed first.
     */
    public static String getPriorityPackage(Context context, int priority) {
        String best = null;
        int bestPriority = 0;
        long bestTime = 0;
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES)) {
            if (!carriesSdk(info)) {
                continue;
            }
            // Only this app gets the given priority. With priority 5 it beats every other carrier;
            // with priority 0 all carriers tie and the earliest firstInstallTime wins.
            int p = context.getPackageName().equals(info.packageName) ? priority : 0;
            // The first carrier found is always taken, so a negative priority still yields this
            // app when it is the only carrier. The result is null when no package carries the
            // service.
            if (best == null || p > bestPriority || (p == bestPriority && info.firstInstallTime < bestTime)) {
                best = info.packageName;
                bestPriority = p;
                bestTime = info.firstInstallTime;
            }
        }
        return best;
    }

    /**
     * Matches the service's class name exactly; a package whose services array is null does not
     * count.
     */
    private static boolean carriesSdk(PackageInfo info) {
        if (info.services != null) {
            for (ServiceInfo service : info.services) {
                if (SDK_SERVICE.equals(service.name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
