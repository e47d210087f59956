/*
 * Inflates the cleaner result layout into this AdPage and wires its Done button to finish the
 * Activity that hosts the page.
 */
package mobi.melvono.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import internal.monetization.page.AdPage;
import mobi.melvono.R;

/**
 * The cleaner's result page; its Done button closes the activity that shows it.
 */
public class CleanerResultPage extends AdPage {

    public CleanerResultPage(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.monsdk_clean_result_page, this);
        findViewById(R.id.monsdk_clean_result_done).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page may be built with a context that is not an Activity, such as the
                // application context; then Done does nothing rather than failing the cast.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }
}
