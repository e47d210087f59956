/*
 * Singleton that maps an ad id to a weak reference to the view or Activity showing it, so that
 * display can later be closed or queried. Puts are first-write-wins: a second put for the same id
 * is ignored until the entry is removed. removeView() first tries to finish a live Activity and
 * falls back to removing the view through the WindowManager; isViewAttached() checks in the same
 * Activity-then-view order. Weak references let a collected view or Activity read as absent.
 */
package internal.monetization;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import mobi.melvono.AppContext;

public class WindowRegistry {

    /**
     * Both maps are created lazily on the first put, so every getter and remover tolerates a null
     * map.
     */
    private HashMap<String, WeakReference<View>> viewRefs;

    private HashMap<String, WeakReference<Activity>> activityRefs;

    public static WindowRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final WindowRegistry INSTANCE = new WindowRegistry();
    }

    private WindowRegistry() {
    }

    public void putView(String adId, View view) {
        if (null == viewRefs) {
            viewRefs = new HashMap<String, WeakReference<View>>();
        }

        // Keeps the first view for an id. A cleared reference still holds the key, so a new view
        // for that id is ignored until removeViewRef runs.
        if (!viewRefs.containsKey(adId)) {
            viewRefs.put(adId, new WeakReference<View>(view));
        }
    }

    public void putActivity(final String adId, final Activity activity) {
        if (null == activityRefs) {
            activityRefs = new HashMap<String, WeakReference<Activity>>();
        }

        if (!activityRefs.containsKey(adId)) {
            activityRefs.put(adId, new WeakReference<Activity>(activity));
        }
    }

    /**
     * Tries to finish a live Activity first, and removes the view only if none was finished. The
     * view's entry is dropped only after the WindowManager removed it.
     */
    public boolean removeView(final String adId) {
        if (finishActivity(adId)) {
            return true;
        } else {
            View view = getView(adId);
            if (view == null) {
                return false;
            } else if (view.getParent() == null) {
                return false;
            } else {
                try {
                    // Removal goes through the application context's WindowManager.
                    getWindowManager().removeView(view);
                } catch (Exception e) {
                    // On failure the entry stays, so a later call can try again.
                    return false;
                }

                removeViewRef(adId);
                return true;
            }
        }
    }

    /**
     * A missing or dead Activity returns false and keeps its entry; only a finished Activity's
     * entry is removed.
     */
    public boolean finishActivity(String adId) {
        Activity activity = getActivity(adId);

        if (activity == null) {
            return false;
        }

        if (isActivityAlive(adId)) {
            activity.finish();
            removeActivityRef(adId);
            return true;
        }

        return false;
    }

    public boolean isViewAttached(final String adId) {
        if (isActivityAlive(adId)) {
            return true;
        } else {
            View view = getView(adId);
            if (view == null) {
                return false;
            } else {
                if (view.getParent() == null) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    private boolean isActivityAlive(final String adId) {
        Activity activity = getActivity(adId);

        if (activity == null) {
            return false;
        }

        // On API 17 and lower only isFinishing() is checked.
        return (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())
                &&
                !activity.isFinishing();
    }

    private void removeViewRef(final String adId) {
        if (viewRefs != null) {
            viewRefs.remove(adId);
        }
    }

    private void removeActivityRef(String adId) {
        if (activityRefs != null) {
            activityRefs.remove(adId);
        }
    }

    private View getView(String adId) {
        // A null map, a missing key and a cleared reference all give null.
        return viewRefs == null ? null : viewRefs.get(adId) == null ? null : viewRefs.get(adId).get();
    }

    private Activity getActivity(String adId) {
        return activityRefs == null ? null : activityRefs.get(adId) == null ? null : activityRefs.get(adId).get();
    }

    private WindowManager getWindowManager() {
        return (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
    }

}
