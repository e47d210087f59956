/*
 * Stand-in for the ad network's native-ad loader (not served, and no network here). load(n) asks
 * nothing of any server: on the main thread it hands the listener one placeholder NativeAd built on
 * the loader's layout, and keeps it in AdCacheManager for the placement. A null listener only fills
 * the cache (a pre-load).
 */
package mobi.melvono.nad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdLoader {
    private final Context context;
    private final String placementId;
    private final int layoutRes;
    private AdLoadListener listener;

    public AdLoader(Context context, String placementId, int layoutRes) {
        this.context = context;
        this.placementId = placementId;
        this.layoutRes = layoutRes;
    }

    public void setAdListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public void load(int count) {
        final AdLoadListener target = listener;
        final NativeAd ad = new NativeAd(context, layoutRes, target);
        AdCacheManager.getInstance().put(placementId, ad);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onAdLoaded(ad);
                }
            }
        });
    }

    public interface AdLoadListener {
        void onAdLoaded(NativeAd ad);

        void onError(AdError error);

        void onAdClicked();
    }
}
