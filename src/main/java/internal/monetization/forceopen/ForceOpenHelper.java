package internal.monetization.forceopen;

import android.content.Context;
import android.os.SystemClock;

import internal.monetization.AdStats;
import internal.monetization.common.utils.CollectionUtils;
import internal.monetization.config.ForceOpenState;
import internal.monetization.tracker.CleanerTracker;

import java.util.Map;

@android.common.log.LogTag(tag = "ForceOpenHelper")
public class ForceOpenHelper {
    private Map<String, ForceOpenConfig> entries;

    private ForceOpenHelper() {
        entries = CollectionUtils.newMap();
    }

    public static ForceOpenHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void register(String placement, ForceOpenConfig config) {
        if (!entries.containsKey(placement)) {
            entries.put(placement, config);
        }
    }

    public void checkAll(Context context) {
        if (entries != null && entries.size() > 0) {
            for (String placement : entries.keySet()) {
                ForceOpenConfig config = entries.get(placement);
                checkForceOpen(context, config);
            }
        }
    }

    public boolean hasDelay(ForceOpenConfig config) {
        return config != null && config.getDelay() > 0;
    }

    private void checkForceOpen(Context context, ForceOpenConfig config) {
        android.common.log.Logger.logFormat("checkForceOpen %s %s", config.getAdType(), config.getPlacement());
        if (!hasDelay(config) || ForceOpenState.isForced(config.getPlacement())) {
            return;
        }

        long now = SystemClock.elapsedRealtime();
        long forceTime = CleanerTracker.getForceTime(context, config.getAdType(), config.getPlacement());
        int forceCount = CleanerTracker.getForceCount(context, config.getAdType(), config.getPlacement());

        long delay;
        if (forceCount <= 0) {
            delay = config.getDelay();
        } else {
            delay = config.getForceDelay();
        }

        // 强打之前
        if (forceCount <= 0) {
            long lastShow = CleanerTracker.getLastActivityTime(context);
            if (now - lastShow > delay) {
                AdStats.recordForceOpen(config.getPlacement());
                markForced(config.getPlacement());
                CleanerTracker.setForceCount(context, config.getAdType(), config.getPlacement(), forceCount + 1);
            }
        } else {
            // 强打之后
            if (forceTime > 0 && (now - forceTime) > delay) {
                AdStats.recordForceOpen(config.getPlacement());

                markForced(config.getPlacement());
                CleanerTracker.setForceCount(context, config.getAdType(), config.getPlacement(), forceCount + 1);
            } else if (forceTime <= 0 || now - forceTime < 0) {
                CleanerTracker.setForceTime(context, config.getAdType(), config.getPlacement(), now);
            }
        }
    }

    private boolean markForced(String placement) {
        ForceOpenState.setForced(placement, true);
        return true;
    }

    private static class InstanceHolder {

        private static final ForceOpenHelper INSTANCE = new ForceOpenHelper();
    }
}
