/*
 * Stand-in for the ad network's native ad: a placeholder. show(container) inflates the loader's
 * layout into the container in place of what it held, writes a placeholder line into the layout's subtitle binding
 * (nad_native_ad_subtitle_text) when it has one, and reports a click on it to the listener.
 */
package mobi.melvono.nad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NativeAd {
    private final Context context;
    private final int layoutRes;
    private final AdLoader.AdLoadListener listener;

    NativeAd(Context context, int layoutRes, AdLoader.AdLoadListener listener) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.listener = listener;
    }

    public void show(ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(layoutRes, container, false);
        int subtitleId = context.getResources().getIdentifier("nad_native_ad_subtitle_text", "id", context.getPackageName());
        View subtitle = subtitleId == 0 ? null : view.findViewById(subtitleId);
        if (subtitle instanceof TextView) {
            ((TextView) subtitle).setText("Placeholder ad");
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        container.removeAllViews();
        container.addView(view);
    }

    /** Feature bits (download, app, web page); the placeholder has none. */
    public int getFeatures() {
        return 0;
    }
}
